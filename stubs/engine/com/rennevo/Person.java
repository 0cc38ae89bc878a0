/*
 * Part of the engine stand-in (see EngineStandIn): starts HansaActivity under Robolectric as the
 * launcher does, plays what the person does (the script's "do" lines), and shows the screen as
 * text and as a PNG. Actions ("do" lines); a view is named by its id or by the text it shows, and
 * a view inside the one with id OUTER as OUTER/INNER (10005/2131231123):
 *   tap V, longpress V, type V TEXT, enter V, leave V (focus goes), row LIST POSITION,
 *   menu ITEMID (options menu), dialog positive|negative|neutral (the last alert dialog),
 *   dialog back (back on the last dialog), pick TEXT (the entry showing TEXT in the pop-up or
 *   context menu),
 *   touch V down|move|up X Y, back, rotate, pause, resume, wait MS,
 *   result CODE [KEY=VALUE...] (to the last activity started for a result),
 *   broadcast ACTION [KEY=VALUE...],
 *   photo W H (the camera or gallery started for a result hands back a W x H picture of a busy
 *   scene), permissions grant|deny (the last permission request), bluetooth ADDRESS NAME [paired]
 *   (a device comes in range; paired: already bonded, with a serial port), scan CODE (the code
 *   held in front of the scanner's camera)
 */
package com.rennevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

public class Person {
    public final ActivityController<HansaActivity> controller;
    public final HansaActivity activity;

    private Person(ActivityController<HansaActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Opens the activity as the launcher does, with the script as the engine's input. */
    public static Person start(Script script) {
        EngineStandIn.reset(script);
        // FileProvider keeps the roots it has read; each run has a new files dir.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Person p = new Person(Robolectric.buildActivity(HansaActivity.class).setup());
        p.idle();
        return p;
    }

    /** Plays every "do" line of the script. */
    public Person play() {
        for (Script.Line l : EngineStandIn.script.of("do"))
            act(l.words);
        return this;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void act(List<String> w) {
        String action = w.get(0);
        switch (action) {
            case "tap":
                view(w.get(1)).performClick();
                break;
            case "type": {
                EditText field = (EditText) view(w.get(1));
                field.requestFocus();
                idle();
                field.getText().insert(field.getSelectionStart() < 0 ? field.length() : field.getSelectionStart(), w.get(2));
                break;
            }
            case "enter":
                key(view(w.get(1)), KeyEvent.KEYCODE_ENTER);
                break;
            case "leave":
                view(w.get(1)).clearFocus();
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "rotate": {
                boolean land = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
                controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
                break;
            }
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w.get(1))));
                break;
            case "longpress":
                view(w.get(1)).performLongClick();
                break;
            case "row": {
                AdapterView<?> list = (AdapterView<?>) view(w.get(1));
                int pos = Integer.parseInt(w.get(2));
                list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
                break;
            }
            case "menu":
                shadowOf(activity).clickMenuItem(Integer.parseInt(w.get(1)));
                break;
            case "dialog": {
                List<Dialog> shown = ShadowDialog.getShownDialogs();
                Dialog last = shown.get(shown.size() - 1);
                if (w.get(1).equals("back")) {
                    last.onBackPressed();
                    break;
                }
                int which = w.get(1).equals("positive") ? DialogInterface.BUTTON_POSITIVE
                        : w.get(1).equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
                ((AlertDialog) last).getButton(which).performClick();
                break;
            }
            case "pick": {
                View row = null;
                for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews())
                    row = row != null || !root.isShown() ? row : withText(root, w.get(1));
                while (!(row.getParent() instanceof AdapterView))
                    row = (View) row.getParent();
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                break;
            }
            case "touch": {
                int act = w.get(2).equals("down") ? MotionEvent.ACTION_DOWN : w.get(2).equals("up") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), act, Float.parseFloat(w.get(3)), Float.parseFloat(w.get(4)), 0);
                view(w.get(1)).dispatchTouchEvent(e);
                e.recycle();
                break;
            }
            case "result": {
                Intent data = extras(new Intent(), w.subList(2, w.size()));
                ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                shadowOf(activity).receiveResult(started.intent, Integer.parseInt(w.get(1)), data);
                break;
            }
            case "broadcast":
                activity.sendBroadcast(extras(new Intent(w.get(1)).setPackage(activity.getPackageName()), w.subList(2, w.size())));
                break;
            case "photo": {
                Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
                Bitmap scene = Bitmap.createBitmap(Integer.parseInt(w.get(1)), Integer.parseInt(w.get(2)), Bitmap.Config.ARGB_8888);
                int[] pixels = new Random(8).ints(scene.getWidth() * scene.getHeight(), 0xff000000, 0xffffffff).toArray();
                scene.setPixels(pixels, 0, scene.getWidth(), 0, 0, scene.getWidth(), scene.getHeight());
                File picture = new File(activity.getCacheDir(), "picture.jpg");
                Uri to = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
                try (OutputStream out = to != null ? activity.getContentResolver().openOutputStream(to) : new FileOutputStream(picture)) {
                    scene.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                shadowOf(activity).receiveResult(started, Activity.RESULT_OK, to != null ? null : new Intent().setData(Uri.fromFile(picture)));
                break;
            }
            case "permissions": {
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                int[] results = new int[asked.requestedPermissions.length];
                Arrays.fill(results, w.get(1).equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (w.get(1).equals("grant"))
                    shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                break;
            }
            case "bluetooth": {
                BluetoothDevice device = ShadowBluetoothDevice.newInstance(w.get(1));
                shadowOf(device).setName(w.get(2));
                if (w.size() > 3) {
                    shadowOf(device).setUuids(new ParcelUuid[] {ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")});
                    Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
                    bonded.add(device);
                    shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
                }
                activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
                break;
            }
            case "scan":
                try {
                    PlayServices.show(w.get(1));
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
        idle();
    }

    /** Adds each key=value word as a string extra. */
    static Intent extras(Intent intent, List<String> pairs) {
        for (String pair : pairs)
            intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        return intent;
    }

    static void key(View v, int code) {
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** The windows on screen: the activity's and every dialog that shows. */
    List<View> windows() {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                roots.add(d.getWindow().getDecorView());
        return roots;
    }

    /** The view with that id, or else the one showing that text; the last window first. */
    public View view(String idOrText) {
        if (idOrText.matches("-?\\d+/.+")) {
            View outer = view(idOrText.substring(0, idOrText.indexOf('/')));
            String inner = idOrText.substring(idOrText.indexOf('/') + 1);
            return inner.matches("-?\\d+") ? outer.findViewById(Integer.parseInt(inner)) : withText(outer, inner);
        }
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = idOrText.matches("-?\\d+") ? roots.get(i).findViewById(Integer.parseInt(idOrText)) : withText(roots.get(i), idOrText);
            if (v != null)
                return v;
        }
        throw new IllegalArgumentException("no view " + idOrText + " on screen:\n" + screen());
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The view trees of the windows: class, id, text, checked state, visibility. */
    public String screen() {
        StringBuilder b = new StringBuilder();
        for (View root : windows())
            dump(root, 0, b);
        return b.toString();
    }

    private static void dump(View v, int depth, StringBuilder b) {
        b.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID)
            b.append(' ').append(v.getId());
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            b.append(" \"").append(((TextView) v).getText().toString().replace("\n", "\\n")).append('"');
        if (v instanceof Checkable)
            b.append(((Checkable) v).isChecked() ? " checked" : " unchecked");
        if (v.getVisibility() != View.VISIBLE)
            b.append(v.getVisibility() == View.GONE ? " gone" : " invisible");
        b.append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(((ViewGroup) v).getChildAt(i), depth + 1, b);
    }

    /** Draws the activity's window, and each dialog on it in the middle, to a PNG file. */
    public void png(File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows()) {
            canvas.save();
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
