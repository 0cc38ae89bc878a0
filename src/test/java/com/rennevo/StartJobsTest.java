package com.rennevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;
import com.rennevo.aos.stderp.uk.v80.R;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

/** Jobs 1-6: start and life cycle. */
public class StartJobsTest extends ScriptRun {
    /** The splash under the two toolbars; Continue shows window 1 once the engine has built it. */
    @Test
    public void start() throws Exception {
        play("start");
        View splash = person.activity.findViewById(R.id.splash_rel_layout);
        assertTrue(person.activity.findViewById(R.id.primary_toolbar).isShown());
        assertTrue(splash.findViewById(R.id.progress_bar).isShown());
        assertTrue(splash.findViewById(R.id.continue_button).isShown());
        assertEquals(null, person.activity.findViewById(1));
        person.act(Arrays.asList("tap", "Continue"));
        assertFalse(splash.isShown());
        assertTrue(person.activity.findViewById(1).isShown());
    }

    /** The engine's progress moves the splash bar and hides Continue; at total window 1 shows. */
    @Test
    public void splashProgress() throws Exception {
        play("splash");
        ProgressBar bar = person.activity.findViewById(R.id.progress_bar);
        assertEquals(2, bar.getProgress());
        assertEquals(4, bar.getMax());
        assertFalse(person.activity.findViewById(R.id.continue_button).isShown());
        person.activity.CreateProgressDialog(4, 4, "Loading");
        person.idle();
        assertFalse(bar.isShown());
        assertTrue(person.activity.findViewById(1).isShown());
    }

    /** Ticks reach OnAppTimer; paused, the next tick waits the background interval. */
    @Test
    public void timerAndPause() throws Exception {
        play("timer");
        assertEquals(2, Collections.frequency(EngineStandIn.calls, "OnAppTimer 7"));
        person.act(Arrays.asList("pause"));
        assertTrue(EngineStandIn.calls.contains("AppJniPauseEngine"));
        person.act(Arrays.asList("wait", "59000"));
        assertEquals(3, Collections.frequency(EngineStandIn.calls, "OnAppTimer 7"));
        person.act(Arrays.asList("resume"));
        person.act(Arrays.asList("wait", "500"));
        assertEquals(4, Collections.frequency(EngineStandIn.calls, "OnAppTimer 7"));
    }

    /** Back the engine consumes goes to window 1; back it does not consume quits. */
    @Test
    public void back() throws Exception {
        play("back");
    }

    /** With a matrix row open, back only ends the row edit. */
    @Test
    public void backWithMatrixRow() throws Exception {
        play("back-matrix-row");
        assertEquals(null, person.activity.findViewById(30025));
    }

    /** Rotation re-runs the definition of each open window. */
    @Test
    public void rotation() throws Exception {
        play("rotate");
    }

    /** ProcessEvents returns to its caller; the server-running dialog's Stop quits. */
    @Test
    public void processEventsAndServerDialog() throws Exception {
        play("process-events");
        assertEquals("Saved", ((android.widget.TextView) person.activity.findViewById(R.id.primary_toolbar_title)).getText().toString());
    }

    /** After the splash, progress shows as a strip with its message in the current window. */
    @Test
    public void progressStrip() throws Exception {
        play("progress-strip");
        assertTrue(person.screen().contains("\"Saving\""));
        ProgressBar strip = (ProgressBar) ((android.view.ViewGroup) person.view("Saving").getParent()).getChildAt(1);
        assertTrue(strip.isShown());
        assertEquals(1, ((View) strip.getParent().getParent().getParent()).getId());
    }

    /** Later calls move the strip on with their message; at total it goes, and the next operation
     *  gets a strip again. */
    @Test
    public void progressStripSteps() throws Exception {
        play("progress-steps");
        View strip = (View) person.view("Posting totals").getParent();
        person.activity.CreateProgressDialog(8, 8, "Posting totals");
        assertFalse(strip.isShown());
        person.activity.CreateProgressDialog(2, 5, "Reimporting");
        assertTrue(person.view("Reimporting").isShown());
    }
}
