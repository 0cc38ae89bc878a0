package com.rennevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import com.rennevo.aos.stderp.uk.v80.R;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7-12: windows, overlay, title bar, toolbars, mode navigator, menus. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WindowJobsTest extends ScriptRun {
    private View shown(int id) {
        return person.activity.findViewById(id);
    }

    /** Two windows shown in turn, sizes in dp; the other windows removed, window 1 disposed. */
    @Test
    public void window() throws Exception {
        play("win-window");
        HansaActivity a = person.activity;
        assertTrue(shown(1).isShown());
        assertFalse(shown(2).isShown());
        assertNull(shown(10005));
        int[] w = {0}, h = {0};
        a.GetLayoutSize(1, 0, w, h);
        assertEquals(411, w[0]);
        assertTrue(h[0] > 300);
        assertEquals(411, a.GetCurrentLayoutWidth());
        assertFalse(a.ShowLayout(3, true));
    }

    /** Overlay windows show as dialog 8; back on the dialog reaches the engine. */
    @Test
    public void overlay() throws Exception {
        play("win-overlay");
        assertEquals(2, new HashSet<>(ShadowDialog.getShownDialogs()).size());
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d.isShowing());
    }

    /**
     * The shown window's title bar takes the new title; the indicator turns for the current window.
     * A title bar whose right picture is not there still gets its indicator.
     */
    @Test
    public void titleBar() throws Exception {
        play("win-titlebar");
        assertEquals(View.VISIBLE, shown(1).findViewById(R.layout.activity_indicator).getVisibility());
        assertEquals(View.INVISIBLE, shown(2).findViewById(R.layout.activity_indicator).getVisibility());
        assertNotNull(person.activity.GetLayout(3, -1).findViewById(R.layout.activity_indicator));
    }

    /** Menu buttons and window push buttons reach the engine; a full-screen window hides the bars,
     *  back on it shows them again. */
    @Test
    public void toolbars() throws Exception {
        play("win-toolbar");
        assertEquals(View.GONE, shown(R.id.primary_toolbar).getVisibility());
        assertEquals(View.GONE, shown(R.id.secondary_toolbar).getVisibility());
        person.act(Arrays.asList("back"));
        assertEquals(View.VISIBLE, shown(R.id.primary_toolbar).getVisibility());
        assertEquals(View.VISIBLE, shown(R.id.secondary_toolbar).getVisibility());
        assertEquals(3, ((ViewGroup) shown(R.id.secondary_toolbar_view_right)).getChildCount());
    }

    /** The navigator's Stock button reaches the engine; a full-screen window hides the navigator. */
    @Test
    public void modeNavigator() throws Exception {
        play("win-navigator");
        assertEquals(View.GONE, shown(30026).getVisibility());
    }

    /** Action menu, context menu and pop-up menu items reach the engine. */
    @Test
    public void menus() throws Exception {
        play("win-menus");
        assertFalse(person.screen().contains("\"Save\""));
    }

    /** Engine calls for a window with no layout change nothing. */
    @Test
    public void windowWithoutLayout() throws Exception {
        play("win-nolayout");
        assertTrue(shown(1).isShown());
        assertNull(shown(10005));
        assertEquals("", person.activity.<android.widget.TextView>findViewById(R.id.primary_toolbar_title).getText().toString());
    }

    /** Separators add no menu entry. */
    @Test
    public void separators() throws Exception {
        play("win-separator");
        assertEquals(1, person.screen().split("ActionMenuItemView").length - 1);
    }

    /** A window's definition re-run after its controls are disposed keeps one set of actions. */
    @Test
    public void actionMenuAfterReRun() throws Exception {
        play("win-rerun");
        assertEquals(2, person.screen().split("ActionMenuItemView").length - 1);
    }
}
