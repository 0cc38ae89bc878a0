/*
 * The engine stand-in's input (see EngineStandIn): one text file, one line each.
 *   CreateLayout 1 false true           an engine call, played at AppJniStartEngine
 *   file tmp/printtmp.pdf report.pdf    the engine writes that file of its work dir (a copy of
 *                                       the script's file; without one: makes that directory)
 *   on AppJniPushButtonClicked 1 10005: ShowLayout 2 true
 *                                       an engine call played when that event comes; $n is the
 *                                       event's n-th argument, * matches any argument
 *   answer AppJniBackPressed 1: true    the engine's answer to that event (return value, then the
 *                                       array arguments in order); several are given in turn
 *   do tap 10005                        what the person does after the start (see Person)
 *   expect AppJniPushButtonClicked 1 10005
 *   expectScreen Button 10005 "OK"      what a run must show: calls in this order, screen text
 * Words are split at blanks; "..." keeps blanks (\n is a new line), null is no string, and a
 * byte[] argument names a file beside the script.
 */
package com.rennevo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Script {
    public static class Line {
        public final String kind;
        public final List<String> words;
        final List<String> pattern;

        Line(String kind, List<String> pattern, List<String> words) {
            this.kind = kind;
            this.pattern = pattern;
            this.words = words;
        }
    }

    public final List<Line> lines = new ArrayList<>();
    private File dir = new File(".");

    public static Script read(File file) throws IOException {
        Script s = parse(Files.readString(file.toPath()));
        s.dir = file.getAbsoluteFile().getParentFile();
        return s;
    }

    public static Script parse(String text) {
        Script s = new Script();
        for (String raw : text.split("\n")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            List<String> words = split(line);
            String kind = words.get(0);
            if (kind.equals("on") || kind.equals("answer")) {
                int colon = line.indexOf(':');
                List<String> head = split(line.substring(0, colon));
                s.lines.add(new Line(kind, head.subList(1, head.size()), split(line.substring(colon + 1))));
            } else if (kind.equals("do") || kind.startsWith("expect")) {
                s.lines.add(new Line(kind, null, words.subList(1, words.size())));
            } else {
                s.lines.add(new Line("call", null, words));
            }
        }
        return s;
    }

    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder w = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"') {
                    quoted = false;
                } else if (c == '\\' && i + 1 < line.length()) {
                    char n = line.charAt(++i);
                    w.append(n == 'n' ? '\n' : n);
                } else {
                    w.append(c);
                }
            } else if (c == '"') {
                quoted = true;
                if (w == null)
                    w = new StringBuilder();
            } else if (Character.isWhitespace(c)) {
                if (w != null)
                    words.add(w.toString());
                w = null;
            } else {
                if (w == null)
                    w = new StringBuilder();
                w.append(c);
            }
        }
        if (w != null)
            words.add(w.toString());
        return words;
    }

    public List<Line> of(String kind) {
        List<Line> found = new ArrayList<>();
        for (Line l : lines)
            if (l.kind.equals(kind))
                found.add(l);
        return found;
    }

    List<Line> startCalls() {
        return of("call");
    }

    List<Line> rules(String event, Object[] args) {
        return matching("on", event, args);
    }

    List<Line> answers(String event, Object[] args) {
        return matching("answer", event, args);
    }

    private List<Line> matching(String kind, String event, Object[] args) {
        List<Line> found = new ArrayList<>();
        List<String> values = scalars(args);
        for (Line l : of(kind)) {
            if (!l.pattern.get(0).equals(event) || l.pattern.size() - 1 > values.size())
                continue;
            boolean match = true;
            for (int i = 1; i < l.pattern.size(); i++)
                match &= l.pattern.get(i).equals("*") || l.pattern.get(i).equals(values.get(i - 1));
            if (match)
                found.add(l);
        }
        return found;
    }

    private static List<String> scalars(Object[] args) {
        List<String> values = new ArrayList<>();
        for (Object a : args)
            if (a == null || a instanceof CharSequence || a instanceof Number || a instanceof Boolean)
                values.add(String.valueOf(a));
        return values;
    }

    /** The call as one line: its name and its plain arguments (numbers, flags, strings). */
    static String describe(String name, Object[] args) {
        StringBuilder b = new StringBuilder(name);
        for (String v : scalars(args))
            b.append(' ').append(v.isEmpty() || v.matches(".*[\\s\"].*") ? '"' + v.replace("\"", "\\\"").replace("\n", "\\n") + '"' : v);
        return b.toString();
    }

    /** Converts one word of the script to a parameter of the given type. */
    Object convert(String word, Class<?> type, Object[] eventArgs) {
        Object value = word;
        if (word != null && word.matches("\\$\\d+")) {
            value = eventArgs[Integer.parseInt(word.substring(1)) - 1];
            if (type.isInstance(value))
                return value;
            value = String.valueOf(value);
        }
        String s = (String) value;
        if (type == int.class || type == Integer.class)
            return (int) Long.decode(s).longValue();
        if (type == long.class)
            return Long.decode(s);
        if (type == short.class)
            return Short.decode(s);
        if (type == byte.class)
            return Byte.decode(s);
        if (type == float.class)
            return Float.parseFloat(s);
        if (type == double.class)
            return Double.parseDouble(s);
        if (type == boolean.class) {
            if (!s.equals("true") && !s.equals("false"))
                throw new IllegalArgumentException("not a flag: " + s);
            return Boolean.parseBoolean(s);
        }
        if (type == String.class || type == CharSequence.class || type == Object.class)
            return s.equals("null") ? null : s;
        if (type == String[].class)
            return new String[] {s.equals("null") ? null : s};
        if (type == int[].class) {
            String[] parts = s.split(",");
            int[] a = new int[parts.length];
            for (int i = 0; i < a.length; i++)
                a[i] = Integer.decode(parts[i].trim());
            return a;
        }
        if (type == byte[].class) {
            if (s.equals("null"))
                return null;
            try {
                return Files.readAllBytes(new File(dir, s).toPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no conversion to " + type.getSimpleName());
    }
}
