package com.rennevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.rennevo.aos.stderp.uk.v80.R;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Jobs 13-28: controls in a window, in the new and old control lists and in the matrix row. */
public class ControlJobsTest extends ScriptRun {
    private String text(int wn, int id) {
        return ((TextView) person.activity.GetLayout(wn, 0).findViewById(id)).getText().toString();
    }

    @Test
    public void pushButtons() throws Exception {
        play("ctl-button");
        assertEquals("Inbox", text(1, 20007));
    }

    @Test
    public void editFields() throws Exception {
        play("ctl-edit");
        assertEquals("Xdef", text(1, 10006));
        assertEquals(4, person.activity.GetEditFieldLength(1, 0, 6));
    }

    @Test
    public void emptyFieldStaysEmpty() throws Exception {
        play("ctl-empty");
        assertEquals("", person.activity.GetEditFieldText(1, 0, 5));
    }

    @Test
    public void datePicker() throws Exception {
        play("ctl-date");
        assertEquals("05/01/2026", text(1, 10005));
    }

    @Test
    public void unreadableDateGivesToday() throws Exception {
        play("ctl-date-bad");
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(1, 10005));
    }

    @Test
    public void textFields() throws Exception {
        play("ctl-text");
        assertEquals("!Call", text(1, 10005));
    }

    @Test
    public void checkBoxes() throws Exception {
        play("ctl-check");
        ViewGroup w1 = person.activity.GetLayout(1, 0);
        assertEquals(true, ((CompoundButton) w1.findViewById(10005)).isChecked());
        assertEquals(true, ((CompoundButton) w1.findViewById(10006)).isChecked());
        assertEquals(true, ((CompoundButton) person.view("10008/2131230837")).isChecked());
    }

    @Test
    public void refusedCheck() throws Exception {
        play("ctl-refused");
        assertEquals(false, ((CompoundButton) person.view("10005")).isChecked());
    }

    /** A deletion and a replacement that the engine refuses leave the field's text as it was. */
    @Test
    public void refusedEdit() throws Exception {
        play("ctl-edit-refused");
        EditText field = (EditText) person.view("10005");
        field.requestFocus();
        field.getText().delete(1, 3);
        field.getText().replace(0, 1, "Z");
        assertEquals("Smith", field.getText().toString());
    }

    @Test
    public void radioButtons() throws Exception {
        play("ctl-radio");
    }

    @Test
    public void buttonFrames() throws Exception {
        play("ctl-frame");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void labels() throws Exception {
        play("ctl-label");
        assertEquals("Total", text(1, 20005));
        assertEquals("Amount", text(1, 20006));
        int[] w = new int[1], h = new int[1], w2 = new int[1];
        person.activity.GetStringSize("Total", 2, 12, w, h);
        person.activity.GetStringSize("Total amount", 2, 12, w2, h);
        assertEquals(true, w2[0] > w[0]);
    }

    @Test
    public void progressBars() throws Exception {
        play("ctl-progress");
        ProgressBar bar = (ProgressBar) person.view("10005");
        assertEquals(75, bar.getProgress());
        assertEquals(false, bar.isIndeterminate());
        assertEquals(true, ((ProgressBar) person.view("10006")).isIndeterminate());
    }

    /**
     * In the new list the main tile ends above the tabs and the tile shown stands below them (the
     * main tile's list and scroll view start at the window's top); a tab shows its tile alone.
     */
    @Test
    public void tiles() throws Exception {
        play("ctl-tiles");
        ViewGroup l1 = person.activity.GetLayout(1, 0), l2 = person.activity.GetLayout(2, 0);
        View main = l1.findViewById(71000), tab = l1.findViewById(2), tile = l1.findViewById(71002);
        assertTrue(main.getBottom() <= tab.getTop());
        assertTrue(tile.getTop() >= tab.getBottom() && tile.getHeight() > 0);
        assertEquals(View.INVISIBLE, l1.findViewById(71001).getVisibility());
        assertEquals(View.VISIBLE, l1.findViewById(71002).getVisibility());
        assertEquals(View.INVISIBLE, l2.findViewById(30002).getVisibility());
        assertEquals(View.VISIBLE, l2.findViewById(30003).getVisibility());
    }

    /** What the page's script calls: a method of the interface the activity gave the web view. */
    private void js(WebView page, String method, String... args) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("RenneVo");
        Method m = bridge.getClass().getMethod(method, Arrays.stream(args).map(a -> String.class).toArray(Class[]::new));
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    /**
     * The page's title reaches the window (Robolectric's web view gives its URL as the title), its
     * bridge calls the engine, and its console messages the log. A finished page, and a followed
     * link once it has finished, are not loaded again.
     */
    @Test
    public void webViews() throws Exception {
        play("ctl-web");
        WebView page = (WebView) person.view("10005"), offer = (WebView) person.activity.GetLayout(2, 0).findViewById(10006);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/faq.html");
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/faq.html");
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        js(page, "callHal", "Save", "1");
        js(offer, "repDbl", "Offer", "Price", "3");
        shadowOf(offer).getWebChromeClient().onConsoleMessage(new ConsoleMessage("ready", "page", 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals(true, EngineStandIn.calls.containsAll(Arrays.asList("AppJniSetWindowTitleString 1 file:///android_asset/help.html",
                "AppJniJavascriptCallHal Save 1 1", "AppJniRepDbl 2 Offer Price 3")));
        assertEquals(true, ShadowLog.getLogsForTag("HansaActivity").stream().anyMatch(l -> l.msg.equals("ready")));
    }

    /** The report goes to the last report view, framed as a report page with the bridge. */
    @Test
    public void reportViews() throws Exception {
        play("ctl-report");
        WebView sales = (WebView) person.activity.GetLayout(1, 0).findViewById(10005), stock = (WebView) person.view("10006");
        assertEquals(true, shadowOf(sales).getLastLoadDataWithBaseURL().data.contains("<div class=\"k4HansaReport\"><p>Sales</p></div>"));
        assertEquals(true, shadowOf(stock).getLastLoadDataWithBaseURL().data.contains("<div class=\"k4HansaReport\"><p>Stock</p></div>"));
        assertEquals(true, shadowOf(stock).getJavascriptInterface("RenneVo") != null);
    }

    /** Each read gives the HTML loaded last, also after the engine loaded new HTML. */
    @Test
    public void htmlEditFields() throws Exception {
        play("ctl-html");
        assertEquals("<p>First</p>", person.activity.GetHTMLEditFieldText(1, 0, 5));
        person.activity.SetHtmlEditFieldData(1, 0, 5, "<p>Second</p>");
        assertEquals("<p>Second</p>", person.activity.GetHTMLEditFieldText(1, 0, 5));
        assertEquals("<p>Other</p>", person.activity.GetHTMLEditFieldText(2, 0, 6));
        // No page answers the field without HTML: the read gives up with no text.
        assertEquals("", person.activity.GetHTMLEditFieldText(3, 0, 7));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void attachDisplays() throws Exception {
        play("ctl-attach");
        assertEquals(200, ((android.graphics.drawable.BitmapDrawable) ((ImageView) person.view("10006")).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void conferenceIcons() throws Exception {
        play("ctl-conf");
        // Each icon shares its id with its label, so the taps go to the icons by position.
        ViewGroup icons = (ViewGroup) person.view("30024");
        icons.getChildAt(1).performClick();
        icons.getChildAt(3).performClick();
        person.idle();
        assertEquals(true, EngineStandIn.calls.containsAll(Arrays.asList("AppJniConferenceClicked 1 501", "AppJniConferenceClicked 1 502")));
        assertEquals(null, person.activity.findViewById(30023));
    }

    /** The paste button of a focused field in the new control list shows a picture. */
    @Test
    public void pasteButtonShows() throws Exception {
        play("ctl-paste-button");
        person.view("10006").requestFocus();
        person.idle();
        ImageView button = (ImageView) person.view(String.valueOf(R.id.imgbutton));
        assertTrue(button.isShown());
        assertNotNull(button.getDrawable());
    }
}
