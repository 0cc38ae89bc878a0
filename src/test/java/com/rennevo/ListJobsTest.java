package com.rennevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 29-37: lists. Native graphics, as on a device: a missing picture is drawn as its number. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListJobsTest extends ScriptRun {
    private void idle() {
        person.act(Arrays.asList("wait", "10"));
    }

    /** Taps the picture button beside the label showing text. */
    private void tapButtonBeside(String text) {
        ViewGroup cell = (ViewGroup) person.view(text).getParent();
        for (int i = 0; i < cell.getChildCount(); i++)
            if (cell.getChildAt(i) instanceof ImageButton)
                cell.getChildAt(i).performClick();
        idle();
    }

    private void search(SearchView sv, String text, boolean submit) {
        sv.setQuery(text, submit);
        idle();
    }

    private List<String> callsAfter(String call) {
        return EngineStandIn.calls.subList(EngineStandIn.calls.lastIndexOf(call) + 1, EngineStandIn.calls.size());
    }

    /** Rows, header, selection, search; the picture sits 4 units (8 px at xhdpi) below the row top. */
    @Test
    public void recordList() throws Exception {
        play("list-record");
        ListView list = (ListView) person.view("10005");
        assertTrue(list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() >= 15);
        View picture = list.getChildAt(0).findViewById(202);
        assertEquals(8, ((RelativeLayout.LayoutParams) picture.getLayoutParams()).topMargin);
        list.setSelection(0);
        idle();
        assertEquals(-256, ((ColorDrawable) ((View) person.view("Jones").getParent()).getBackground()).getColor());
        search((SearchView) person.view("900"), "Jo", true);
        assertTrue(EngineStandIn.calls.contains("AppJniSearchTextChanged 1 Jo"));
        assertTrue(callsAfter("AppJniSearchTextSubmitted 1 Jo").contains("AppJniRecordListLength 1 5"));
    }

    /** The tapped item stays checked; the engine scrolls the list. */
    @Test
    public void dataList() throws Exception {
        play("list-data");
        ListView list = (ListView) person.view("10004");
        assertEquals(1, list.getCheckedItemPosition());
        assertTrue(list.getLastVisiblePosition() >= 25);
    }

    /** The search field above the list passes the text on. */
    @Test
    public void stringList() throws Exception {
        play("list-string");
        ViewGroup column = (ViewGroup) person.view("10003").getParent();
        search((SearchView) ((ViewGroup) column.getChildAt(0)).getChildAt(0), "Ri", false);
        assertTrue(EngineStandIn.calls.contains("AppJniSearchTextChanged 1 Ri"));
    }

    @Test
    public void archiveList() throws Exception {
        play("list-archive");
        tapButtonBeside("Orders");
        assertTrue(EngineStandIn.calls.contains("AppJniArchiveListClicked 1 10006 32"));
    }

    @Test
    public void taskManager() throws Exception {
        play("list-taskmanager");
    }

    @Test
    public void masterGrid() throws Exception {
        play("list-mastergrid");
        tapButtonBeside("Orders");
        assertTrue(EngineStandIn.calls.contains("AppJniMasterGridListClicked 1 12"));
    }

    /** The master list fills its window; a record row gets padding, a register row none. */
    @Test
    public void masterList() throws Exception {
        play("list-masterlist");
        assertEquals(0, ((View) person.view("Orders").getParent()).getPaddingTop());
        assertTrue(((View) person.view("Order 7").getParent()).getPaddingTop() > 0);
    }

    @Test
    public void workflowManager() throws Exception {
        play("list-workflow");
    }

    /** The engine reads and edits the open row's quantity, ends the row, then opens a new one. */
    @Test
    public void matrix() throws Exception {
        play("list-matrix");
        HansaActivity a = person.activity;
        assertEquals("10", a.GetMatrixFieldText(1, 1, 2));
        a.SetMatrixEditFieldSelection(1, 1, 2, -1, -1);
        a.EditMatrixFieldInKey(1, 1, 2, "125");
        assertEquals(3, a.GetEditFieldLengthMat(1, 1, 2));
        int[] f = {0}, t = {0};
        a.GetMatrixEditFieldSelection(1, 1, 2, f, t);
        assertEquals(3, f[0]);
        a.DoEndEditMatrixRow(1);
        assertNull(a.findViewById(30025));
        a.NewMatrixRow(1);
        idle();
        assertNotNull(a.findViewById(30025));
        assertTrue(EngineStandIn.calls.contains("AppJniCreateMatrixRowFields 1 0 5 3"));
    }

    /** An empty list: selecting in it and scrolling a data list the window lacks do nothing. */
    @Test
    public void emptyList() throws Exception {
        play("list-empty");
        assertEquals(0, ((ListView) person.view("10005")).getChildCount());
    }

    /** A tap while the window closes: the list asks for no more rows, a search is not passed on. */
    @Test
    public void tapWhileClosing() throws Exception {
        play("list-closing");
        search((SearchView) person.view("900"), "Sm", false);
        List<String> after = callsAfter("AppJniRecordListClicked 1 10005 0");
        assertFalse(after.toString(), after.contains("AppJniSetupRecordListCell 1 5 1"));
        assertFalse(EngineStandIn.calls.contains("AppJniSearchTextChanged 1 Sm"));
    }

    /** Each label column stands right of the cell or column before it. */
    @Test
    public void recordListColumns() throws Exception {
        play("list-columns");
        View cell = person.view("Oak board");
        View count = ((View) cell.getParent()).findViewById(202), currency = person.view("EUR");
        assertTrue(count.getLeft() >= cell.getRight());
        assertTrue(currency.getLeft() >= count.getRight());
    }
}
