#!/usr/bin/env bash
# Links the app's resources with those of the AARs (Debian's aapt2, framework-res.apk), pinning the
# ids of the committed R.java, and puts the AARs' classes on the class path. Run by Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
R=src/main/java/com/rennevo/aos/stderp/uk/v80/R.java
rm -rf $T/aar $T/generated-sources/r && mkdir -p $T/aar $T/classes $T/generated-sources/r
links=() packages=()
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        aapt2 compile --dir "$d/res" -o "$d.zip"
        links+=(-R "$d.zip")
    fi
done
aapt2 compile --dir src/main/res -o $T/app-res.zip
# One line "package:type/name = id" per R field; a style field takes its dotted name from the res files.
styles=$(grep -rho '<style name="[^"]*"' src/main/res | sed 's/<style name="//; s/"//')
awk -v styles="$styles" '
    BEGIN { n = split(styles, s, "\n"); for (i = 1; i <= n; i++) { f = s[i]; gsub(/\./, "_", f); style[f] = s[i] } }
    /static final class/ { type = $5 }
    /public static int/ { name = $4; if (type == "style" && name in style) name = style[name]
                          sub(/;/, "", $6); print "com.rennevo.aos.stderp.uk.v80:" type "/" name " = " $6 }
' $R > $T/stable-ids.txt
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link --manifest src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    "${links[@]}" -R $T/app-res.zip -A stubs/assets --auto-add-overlay --stable-ids $T/stable-ids.txt \
    --java $T/r-java --extra-packages "$extra" -o $T/resources.ap_
rm -rf $T/r-java/com/rennevo
cp -r $T/r-java/. $T/generated-sources/r/ && rm -rf $T/r-java
