package com.rennevo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import com.rennevo.aos.stderp.uk.v80.R;
import java.util.Arrays;
import org.junit.Test;

/** Jobs 1-6: start and life cycle. */
public class StartJobsTest extends ScriptRun {
    /** The splash under the two toolbars; Continue shows window 1 once the engine has built it. */
    @Test
    public void start() throws Exception {
        play("start");
        View splash = person.activity.findViewById(R.id.splash_rel_layout);
        assertEquals(View.VISIBLE, person.activity.findViewById(R.id.primary_toolbar).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.continue_button).getVisibility());
        assertEquals(true, splash.isShown());
        person.act(Arrays.asList("tap", "Continue"));
        assertEquals(false, splash.isShown());
        assertEquals(true, person.activity.findViewById(1).isShown());
    }
}
