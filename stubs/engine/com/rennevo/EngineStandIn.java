/*
 * Stand-in for the native engine libhansaengine, which cannot be had: a Robolectric shadow of
 * HansaActivity that implements every native method. It holds no ERP logic. It plays the engine
 * calls that a script (see Script) gives it, answers the activity's questions from the script's
 * data, and writes down every call the activity makes to it.
 */
package com.rennevo;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Each native call of HansaActivity lands here and goes through event, which logs it in calls,
 * plays the activity methods the script ties to it, and returns the script's next answer for that
 * exact call, cycling through several (the third identical call with two answers gets the first
 * again). AppJniStartEngine must run before any other call, because it sets current, which event
 * needs to play rules. Check states and ended field texts persist between calls and take
 * precedence over script answers; reset clears all shared static state for a new run. Without a
 * scripted answer most calls give false, 0 or null, but a check-box change keeps the click and a
 * proposed edit is accepted.
 */
@Implements(HansaActivity.class)
public class EngineStandIn extends ShadowActivity {
    /** The script that the next activity plays; set before the activity is built. */
    public static Script script = new Script();
    /** Every call the activity made to the engine, one line each, in call order. */
    public static final List<String> calls = new ArrayList<>();

    /** The last picture handed to AppJniAttachImage. */
    public static byte[] image;
    private static EngineStandIn current;
    private static final Map<String, Boolean> checkStates = new HashMap<>();
    private static final Map<String, String> fieldTexts = new HashMap<>();
    private static final Map<String, Integer> answerTurns = new HashMap<>();
    private static final String DATE_FORMAT = "dd/MM/yyyy";

    @RealObject
    private HansaActivity activity;

    /** Starts a new run of the given script. */
    public static void reset(Script s) {
        script = s;
        calls.clear();
        checkStates.clear();
        fieldTexts.clear();
        answerTurns.clear();
        image = null;
    }

    /**
     * Writes the call down, plays the engine calls the script gives for it, and returns the
     * script's answer: its first word is the return value, the next ones fill the array
     * arguments in order. Several answers for one call are given in turn.
     */
    static String[] event(String name, Object... args) {
        calls.add(Script.describe(name, args));
        for (Script.Line rule : script.rules(name, args))
            current.play(rule.words, 0, args);
        List<Script.Line> answers = script.answers(name, args);
        if (answers.isEmpty())
            return null;
        String key = Script.describe(name, args);
        int turn = answerTurns.merge(key, 1, Integer::sum) - 1;
        String[] answer = answers.get(turn % answers.size()).words.toArray(new String[0]);
        int next = 1;
        for (Object arg : args) {
            if (arg != null && arg.getClass().isArray() && next < answer.length)
                Array.set(arg, 0, script.convert(answer[next++], arg.getClass().getComponentType(), args));
        }
        return answer;
    }

    static boolean bool(String[] answer) {
        return answer != null && Boolean.parseBoolean(answer[0]);
    }

    static int integer(String[] answer) {
        return answer == null ? 0 : Integer.parseInt(answer[0]);
    }

    static String text(String[] answer) {
        return answer == null ? null : answer[0];
    }

    /** Calls the activity's public method named by words[from], its arguments converted. */
    void play(List<String> words, int from, Object[] eventArgs) {
        String name = words.get(from);
        List<String> values = words.subList(from + 1, words.size());
        if (name.equals("file")) {
            writeFile(values);
            return;
        }
        for (Method m : engineCalls()) {
            if (!m.getName().equals(name) || m.getParameterCount() != values.size())
                continue;
            Object[] converted = new Object[values.size()];
            try {
                for (int i = 0; i < converted.length; i++)
                    converted[i] = script.convert(values.get(i), m.getParameterTypes()[i], eventArgs);
            } catch (IllegalArgumentException e) {
                continue;
            }
            try {
                m.invoke(activity, converted);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(String.join(" ", words.subList(from, words.size())), e.getCause());
            }
            return;
        }
        throw new IllegalArgumentException("no engine call " + name + " with " + values.size() + " arguments");
    }

    /** The public methods and, as JNI reaches them as well, the protected ones (UpdateToolbar, OpenMenu). */
    private static List<Method> engineCalls() {
        List<Method> methods = new ArrayList<>(Arrays.asList(HansaActivity.class.getMethods()));
        for (Method m : HansaActivity.class.getDeclaredMethods())
            if (Modifier.isProtected(m.getModifiers()) && m.trySetAccessible())
                methods.add(m);
        return methods;
    }

    /** The engine writes a file of its work dir (PATH SOURCE: a copy of the script's file) or a directory (PATH). */
    private void writeFile(List<String> values) {
        File file = new File(activity.GetWorkDir() + values.get(0));
        try {
            if (values.size() == 1) {
                file.mkdirs();
            } else {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), (byte[]) script.convert(values.get(1), byte[].class, null));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // Host set-up: Robolectric's activity shadow builds managed dialogs with onCreateDialog(int)
    // alone; the platform's own code calls onCreateDialog(int, Bundle), which the activity writes.
    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(PlatformDialogs.class, activity).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void showDialog(int id) {
        reflector(PlatformDialogs.class, activity).showDialog(id);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        reflector(PlatformDialogs.class, activity).dismissDialog(id);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        reflector(PlatformDialogs.class, activity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface PlatformDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void showDialog(int id);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }

    @Implementation
    protected void AppJniStartEngine(AssetManager assetManager) {
        current = this;
        calls.add("AppJniStartEngine");
        for (Script.Line call : script.startCalls())
            play(call.words, 0, new Object[0]);
    }

    @Implementation
    protected static boolean AppJniOnCheckBoxChanged(int wn, int cn, boolean bIsClick) {
        String[] answer = event("AppJniOnCheckBoxChanged", wn, cn, bIsClick);
        boolean state = answer == null ? bIsClick : bool(answer);
        checkStates.put(wn + " " + cn, state);
        return state;
    }

    @Implementation
    protected boolean AppJniGetCheckBoxState(int wn, int cn) {
        String[] answer = event("AppJniGetCheckBoxState", wn, cn);
        Boolean state = checkStates.get(wn + " " + cn);
        return state != null ? state : bool(answer);
    }

    /** Accepts the proposed text unless the script answers otherwise. */
    @Implementation
    protected boolean AppJniEditFieldShouldEdit(int wn, int cn, int row_col, int index, String string, String[] string_out) {
        String[] answer = event("AppJniEditFieldShouldEdit", wn, cn, row_col, index, string, string_out);
        if (answer != null)
            return bool(answer);
        string_out[0] = string;
        return true;
    }

    /** Reads the field's text back, as the engine does when an edit ends. */
    @Implementation
    protected void AppJniEditFieldEndEdit(int wn, int tn, int cn, int fn) {
        event("AppJniEditFieldEndEdit", wn, tn, cn, fn);
        fieldTexts.put(wn + " " + cn, activity.GetEditFieldText(wn, tn, cn));
    }

    @Implementation
    protected String AppJniGetFieldString(int wn, int cn) {
        String[] answer = event("AppJniGetFieldString", wn, cn);
        String stored = fieldTexts.get(wn + " " + cn);
        return stored != null ? stored : text(answer);
    }

    /** Reads a date written dd/MM/yyyy; months count from 0. A string it cannot read gives 0s. */
    @Implementation
    protected void AppJniDateStringToDate(String ds, int[] iyear, int[] imonth, int[] iday) {
        event("AppJniDateStringToDate", ds);
        iyear[0] = imonth[0] = iday[0] = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
            format.setLenient(false);
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(ds));
            iyear[0] = c.get(Calendar.YEAR);
            imonth[0] = c.get(Calendar.MONTH);
            iday[0] = c.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException | NullPointerException e) {
            // no date
        }
    }

    @Implementation
    protected void AppJniDateToM4DateString(int iyear, int imonth, int iday, String[] retval) {
        event("AppJniDateToM4DateString", iyear, imonth, iday);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(iyear, imonth, iday);
        retval[0] = new SimpleDateFormat(DATE_FORMAT).format(c.getTime());
    }

    /** The engine has no pictures here. */
    @Implementation
    protected static Bitmap AppJniGetBitmap(int pix_id, Bitmap.Config config) {
        event("AppJniGetBitmap", pix_id);
        return null;
    }

    @Implementation
    protected void AppJniReRunWindowDef(int wn) {
        event("AppJniReRunWindowDef", wn);
    }

    @Implementation
    protected void AppJniPaintAll(int wn) {
        event("AppJniPaintAll", wn);
    }

    @Implementation
    protected int AppJniGetTileCount(int wn) {
        return integer(event("AppJniGetTileCount", wn));
    }

    @Implementation
    protected void AppJniMenuButtonClicked(int wn, int cn) {
        event("AppJniMenuButtonClicked", wn, cn);
    }

    @Implementation
    protected boolean AppJniWindowIsNamedClass(int index, String name) {
        return bool(event("AppJniWindowIsNamedClass", index, name));
    }

    @Implementation
    protected boolean AppJniWindowHasPlusMenu(int index, int[] position) {
        return bool(event("AppJniWindowHasPlusMenu", index, position));
    }

    @Implementation
    protected boolean AppJniWindowHasM4MenuButton(int index, int type) {
        return bool(event("AppJniWindowHasM4MenuButton", index, type));
    }

    @Implementation
    protected int AppJniIconForM4MenuButton(int index, int position) {
        return integer(event("AppJniIconForM4MenuButton", index, position));
    }

    @Implementation
    protected void AppJniPushButtonClicked(int wn, int cn) {
        event("AppJniPushButtonClicked", wn, cn);
    }

    @Implementation
    protected void AppJniHeaderButtonClicked(int wn, int cn) {
        event("AppJniHeaderButtonClicked", wn, cn);
    }

    @Implementation
    protected void AppJniFlipButtonClicked(int wn, int cn) {
        event("AppJniFlipButtonClicked", wn, cn);
    }

    @Implementation
    protected int AppJniMenuItemsInMenu(int wn, int cn, int iflags) {
        return integer(event("AppJniMenuItemsInMenu", wn, cn, iflags));
    }

    @Implementation
    protected int AppJniDataListLength(int wn) {
        return integer(event("AppJniDataListLength", wn));
    }

    @Implementation
    protected boolean AppJniIsFullscreenWindow(int wn) {
        return bool(event("AppJniIsFullscreenWindow", wn));
    }

    @Implementation
    protected boolean AppJniBackPressed(int wn) {
        return bool(event("AppJniBackPressed", wn));
    }

    @Implementation
    protected void AppJniSetWindowTitleString(int wn, String ii) {
        event("AppJniSetWindowTitleString", wn, ii);
    }

    @Implementation
    protected void AppJniTrippleChoiceSelected(int readerMode) {
        event("AppJniTrippleChoiceSelected", readerMode);
    }

    @Implementation
    protected void AppJniPauseEngine() {
        event("AppJniPauseEngine");
    }

    @Implementation
    protected void AppJniResumeEngine() {
        event("AppJniResumeEngine");
    }

    @Implementation
    protected boolean AppJniUpdateNeeded(int wn) {
        return bool(event("AppJniUpdateNeeded", wn));
    }

    @Implementation
    protected void AppJniAttachImage(int wn, byte[] buf) {
        event("AppJniAttachImage", wn, buf);
        image = buf;
    }

    @Implementation
    protected String AppJniGetRadioButtonValue(int wn, int cn, int index) {
        return text(event("AppJniGetRadioButtonValue", wn, cn, index));
    }

    @Implementation
    protected void AppJniTaskManagerClicked(int wn, int cn, int index) {
        event("AppJniTaskManagerClicked", wn, cn, index);
    }

    @Implementation
    protected void AppJniRecordListClicked(int wn, int cn, int row) {
        event("AppJniRecordListClicked", wn, cn, row);
    }

    @Implementation
    protected void AppJniArchiveListClicked(int wn, int cn, int row) {
        event("AppJniArchiveListClicked", wn, cn, row);
    }

    @Implementation
    protected void AppJniStringListClicked(int wn, int cn, int row) {
        event("AppJniStringListClicked", wn, cn, row);
    }

    @Implementation
    protected void AppJniBarcodeData(int wn, String data) {
        event("AppJniBarcodeData", wn, data);
    }

    @Implementation
    protected void AppJniModeNavigatorAction(String actionName) {
        event("AppJniModeNavigatorAction", actionName);
    }

    @Implementation
    protected void AppJniJavascriptCallHal(String key, String value, int wn) {
        event("AppJniJavascriptCallHal", key, value, wn);
    }

    @Implementation
    protected int AppJniFindWindow(String winname) {
        return integer(event("AppJniFindWindow", winname));
    }

    @Implementation
    protected String AppJniGetSelectedRadioButtonValue(int wn, int cn) {
        return text(event("AppJniGetSelectedRadioButtonValue", wn, cn));
    }

    @Implementation
    protected boolean AppJniGetMenuItem(int wn, int cn, int index, String[] items, int remove_icon_code) {
        return bool(event("AppJniGetMenuItem", wn, cn, index, items, remove_icon_code));
    }

    @Implementation
    protected void AppJniConferenceClicked(int wn, int cn) {
        event("AppJniConferenceClicked", wn, cn);
    }

    @Implementation
    protected void AppJniShowPasteWindow(int wn, int cn, int sp_flags, String label, String button) {
        event("AppJniShowPasteWindow", wn, cn, sp_flags, label, button);
    }

    @Implementation
    protected boolean AppJniIsModalAction() {
        return bool(event("AppJniIsModalAction"));
    }

    @Implementation
    protected void AppJniDialogDismissed() {
        event("AppJniDialogDismissed");
    }

    @Implementation
    protected boolean AppJniGetNextToolbarPushbutton(int wn, int[] cn, int[] horizontal_align, String[] label, int[] icon) {
        return bool(event("AppJniGetNextToolbarPushbutton", wn, cn, horizontal_align, label, icon));
    }

    @Implementation
    protected boolean AppJniIsMatrixControl(int wn, int cn) {
        return bool(event("AppJniIsMatrixControl", wn, cn));
    }

    @Implementation
    protected int AppJniMatrixLength(int wn, int cn) {
        return integer(event("AppJniMatrixLength", wn, cn));
    }

    @Implementation
    protected boolean AppJniCreateMatrixHeader(int wn, Object list) {
        return bool(event("AppJniCreateMatrixHeader", wn, list));
    }

    @Implementation
    protected boolean AppJniOnTouch(int wn, int hot_x, int hot_y, int touch_action, boolean shift_down) {
        return bool(event("AppJniOnTouch", wn, hot_x, hot_y, touch_action, shift_down));
    }

    @Implementation
    protected void AppJniSetSelectedRadioButton(int wn, int cn, int index) {
        event("AppJniSetSelectedRadioButton", wn, cn, index);
    }

    @Implementation
    protected void AppJniMasterGridListClicked(int wn, int cn) {
        event("AppJniMasterGridListClicked", wn, cn);
    }

    @Implementation
    protected void AppJniMenuItemSelected(int wn, int cn, int iflags, int sel) {
        event("AppJniMenuItemSelected", wn, cn, iflags, sel);
    }

    @Implementation
    protected String AppJniMenuItemAtPositionInMenu(int wn, int cn, int iflags, int sel) {
        return text(event("AppJniMenuItemAtPositionInMenu", wn, cn, iflags, sel));
    }

    @Implementation
    protected String AppJniSetString(int code) {
        return text(event("AppJniSetString", code));
    }

    @Implementation
    protected void AppJniSetupTaskManagerCell(int wn, int cn, int pos, Object listView) {
        event("AppJniSetupTaskManagerCell", wn, cn, pos, listView);
    }

    @Implementation
    protected int AppJniTaskManagerLength(int wn) {
        return integer(event("AppJniTaskManagerLength", wn));
    }

    @Implementation
    protected boolean AppJniCreateMatrixRowFields(int wn, int cn, int row, int cols) {
        return bool(event("AppJniCreateMatrixRowFields", wn, cn, row, cols));
    }

    @Implementation
    protected int AppJniMatrixRowLength(int wn, int cn, int row) {
        return integer(event("AppJniMatrixRowLength", wn, cn, row));
    }

    @Implementation
    protected void AppJniSetupMatrixCell(int wn, int cn, int row_col, Object listView) {
        event("AppJniSetupMatrixCell", wn, cn, row_col, listView);
    }

    @Implementation
    protected boolean AppJniHandleWindowKey(int wn, int keyCode) {
        return bool(event("AppJniHandleWindowKey", wn, keyCode));
    }

    @Implementation
    protected String AppJniGetMatrixRowFieldString(int wn, int cn, int row, int field) {
        return text(event("AppJniGetMatrixRowFieldString", wn, cn, row, field));
    }

    @Implementation
    protected void AppJniRepDbl(int wn, String ctlname, String start_v, String end_v) {
        event("AppJniRepDbl", wn, ctlname, start_v, end_v);
    }

    @Implementation
    protected int AppJniRecordListLength(int wn, int cn) {
        return integer(event("AppJniRecordListLength", wn, cn));
    }

    @Implementation
    protected void AppJniSetupRecordListCell(int wn, int cn, int pos, Object listView) {
        event("AppJniSetupRecordListCell", wn, cn, pos, listView);
    }

    @Implementation
    protected void AppJniSetupRecordListHeader(int wn, int cn, Object listView) {
        event("AppJniSetupRecordListHeader", wn, cn, listView);
    }

    @Implementation
    protected int AppJniArchiveListLength(int wn) {
        return integer(event("AppJniArchiveListLength", wn));
    }

    @Implementation
    protected void AppJniSetupArchiveListCell(int wn, int cn, int pos, Object listView) {
        event("AppJniSetupArchiveListCell", wn, cn, pos, listView);
    }

    @Implementation
    protected int AppJniMasterListLength(int wn) {
        return integer(event("AppJniMasterListLength", wn));
    }

    @Implementation
    protected boolean AppJniMasterListClicked(int wn, int cn, int ii) {
        return bool(event("AppJniMasterListClicked", wn, cn, ii));
    }

    @Implementation
    protected boolean AppJniSetupMasterListCell(int wn, int cn, int ii, Object rc) {
        return bool(event("AppJniSetupMasterListCell", wn, cn, ii, rc));
    }

    @Implementation
    protected int AppJniMasterGridListLength(int wn) {
        return integer(event("AppJniMasterGridListLength", wn));
    }

    @Implementation
    protected boolean AppJniMasterGridRowIsTitle(int iwnn, int inm, int ii) {
        return bool(event("AppJniMasterGridRowIsTitle", iwnn, inm, ii));
    }

    @Implementation
    protected void AppJniSetupMasterGridListCell(int iwnn, int inm, int ii, Object rc) {
        event("AppJniSetupMasterGridListCell", iwnn, inm, ii, rc);
    }

    @Implementation
    protected int AppJniStringListLength(int cn) {
        return integer(event("AppJniStringListLength", cn));
    }

    @Implementation
    protected String AppJniStringListGetCell(int pos, int cn) {
        return text(event("AppJniStringListGetCell", pos, cn));
    }

    @Implementation
    protected int AppJniDocCancelPan1(int wn) {
        return integer(event("AppJniDocCancelPan1", wn));
    }

    @Implementation
    protected int AppJniDocBeginPan1(int wn, double hot_x, double hot_y, double unitspan_pix, float[] cmds_out) {
        return integer(event("AppJniDocBeginPan1", wn, hot_x, hot_y, unitspan_pix, cmds_out));
    }

    @Implementation
    protected int AppJniDocEndPan1(int wn, float[] cmds_out) {
        return integer(event("AppJniDocEndPan1", wn, cmds_out));
    }

    @Implementation
    protected int AppJniDocPan1(int wn, double hot_x, double hot_y, float[] cmds_out) {
        return integer(event("AppJniDocPan1", wn, hot_x, hot_y, cmds_out));
    }

    @Implementation
    protected int AppJniDocTap1(int wn, double hot_x, double hot_y, float[] cmds_out) {
        return integer(event("AppJniDocTap1", wn, hot_x, hot_y, cmds_out));
    }

    @Implementation
    protected void AppJniDocTap2(int wn) {
        event("AppJniDocTap2", wn);
    }

    @Implementation
    protected void AppJniSearchTextChanged(int wn, String text) {
        event("AppJniSearchTextChanged", wn, text);
    }

    @Implementation
    protected void AppJniSearchTextSubmitted(int wn, String text) {
        event("AppJniSearchTextSubmitted", wn, text);
    }

    @Implementation
    protected int AppJniWorkflowManagerLength(int wn, int cn) {
        return integer(event("AppJniWorkflowManagerLength", wn, cn));
    }

    @Implementation
    protected String AppJniWorkflowManagerGetCell(int wn, int cn, int ii) {
        return text(event("AppJniWorkflowManagerGetCell", wn, cn, ii));
    }

    @Implementation
    protected void AppJniWorkflowManagerClicked(int wn, int cn, int ii) {
        event("AppJniWorkflowManagerClicked", wn, cn, ii);
    }

    @Implementation
    protected void AppJniSetupDataListCell(int wn, int cn, int ii, Object rc) {
        event("AppJniSetupDataListCell", wn, cn, ii, rc);
    }

    @Implementation
    protected void AppJniSetupDataListHeader(int wn, int cn, Object rc) {
        event("AppJniSetupDataListHeader", wn, cn, rc);
    }

    @Implementation
    protected boolean AppJniDeselectWindow(int wn) {
        return bool(event("AppJniDeselectWindow", wn));
    }

    @Implementation
    protected void AppJniEditFieldBeginEdit(int str, int iwn, int irow, int icol) {
        event("AppJniEditFieldBeginEdit", str, iwn, irow, icol);
    }

    @Implementation
    protected void AppJniStopEngine() {
        event("AppJniStopEngine");
    }

    @Implementation
    protected int AppJniStringForM4MenuButton(int iwn, int m4_code) {
        return integer(event("AppJniStringForM4MenuButton", iwn, m4_code));
    }

    @Implementation
    protected void AppJniFinishConnectBluetoothDevice(String address, boolean b) {
        event("AppJniFinishConnectBluetoothDevice", address, b);
    }

    @Implementation
    protected void AppJniAddBluetoothDeviceRow(String devicename, String address, String info) {
        event("AppJniAddBluetoothDeviceRow", devicename, address, info);
    }

    @Implementation
    protected void OnAppTimer(long time) {
        event("OnAppTimer", time);
    }

    @Implementation
    protected void OnAppQuit() {
        event("OnAppQuit");
    }
}
