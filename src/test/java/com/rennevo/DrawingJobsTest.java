package com.rennevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 38-41: paint view, form editor, error alert, three-way choice. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingJobsTest extends ScriptRun {
    /** The engine's drawing shows in the paint view (and the PNG); touches reach it in dp. */
    @Test
    public void paint() throws Exception {
        play("draw-paint");
        View paintView = person.view("60000");
        Bitmap b = Bitmap.createBitmap(paintView.getWidth(), paintView.getHeight(), Bitmap.Config.ARGB_8888);
        paintView.draw(new Canvas(b));
        assertEquals(Color.RED, b.getPixel(100, 100));
        assertEquals(Color.GREEN, b.getPixel(300, 100));
        assertEquals(Color.BLUE, b.getPixel(500, 100));
    }

    /** Pan, tap and double tap on the form editor reach the engine, the double tap once. */
    @Test
    public void formEditor() throws Exception {
        play("draw-form");
        assertEquals(1, Collections.frequency(EngineStandIn.calls, "AppJniDocTap2 1"));
    }

    /** OK on each of two error alerts reaches the engine and closes that alert. */
    @Test
    public void errorAlert() throws Exception {
        play("draw-alert");
        assertFalse(person.screen().contains("Disk full"));
        assertFalse(person.screen().contains("Printer offline"));
    }

    /** Each button gives its number; a button with an empty label is left out. */
    @Test
    public void threeWayChoice() throws Exception {
        play("draw-choice");
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, second.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, second.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    /** Drawing calls while nothing is being painted are ignored. */
    @Test
    public void drawingWithoutCanvas() throws Exception {
        play("draw-nocanvas");
    }
}
