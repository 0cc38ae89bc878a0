/*
 * The start command (see README): HansaActivity under Robolectric, driven by the engine stand-in
 * with the script named by -Dscript. Prints every call the activity made to the engine, then the
 * screen as text, and writes the screen as a PNG (-Dpng, target/screen.png by default).
 */
package com.rennevo;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class Start {
    @Test
    public void run() throws Exception {
        Person person = Person.start(Script.read(new File(System.getProperty("script", "stubs/start.script")))).play();
        System.out.println(String.join("\n", EngineStandIn.calls));
        System.out.println();
        System.out.print(person.screen());
        File png = new File(System.getProperty("png", "target/screen.png"));
        person.png(png);
        System.out.println("\nscreen: " + png);
    }
}
