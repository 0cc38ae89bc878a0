package com.rennevo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs a script of src/test/scripts from the start, as the start command does, and checks its
 * expect lines: "expect" calls in that order, "expectNot" calls never made, "expectScreen" text on
 * the screen at the end (without quotes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public abstract class ScriptRun {
    protected Person person;

    /**
     * Runs what a test's last direct calls left on the main looper: a layout pass left pending keeps
     * its sync barrier into the next test, whose posted messages then never run.
     */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Person play(String name) throws IOException {
        Script script = Script.read(new File("src/test/scripts/" + name + ".script"));
        person = Person.start(script).play();
        List<String> calls = EngineStandIn.calls;
        String screen = person.screen().replace("\"", "");
        int at = 0;
        for (Script.Line l : script.lines) {
            String line = Script.describe(l.words.get(0), l.words.subList(1, l.words.size()).toArray());
            if (l.kind.equals("expect")) {
                int found = calls.subList(at, calls.size()).indexOf(line);
                if (found < 0)
                    fail("no call " + line + " after call " + at + " in:\n" + String.join("\n", calls));
                at += found + 1;
            } else if (l.kind.equals("expectNot")) {
                assertTrue("unexpected call " + line + " in:\n" + String.join("\n", calls), !calls.contains(line));
            } else if (l.kind.equals("expectScreen")) {
                String text = String.join(" ", l.words);
                assertTrue("no \"" + text + "\" on screen:\n" + screen, screen.contains(text));
            }
        }
        return person;
    }
}
