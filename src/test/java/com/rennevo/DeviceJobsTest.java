/*
 * Plays device and outside-service scripts through ScriptRun.play, which checks each script's
 * expect lines against EngineStandIn.calls. Each test then checks what the script left behind:
 * picture bytes, intents started on the activity's shadow, notifications, the Bluetooth adapter,
 * the SIP manager, wake locks and files in the work dir. The class runs in native graphics mode,
 * so decoded bitmaps report their real size. Each getNextStartedActivity call removes one intent
 * from the shadow's queue in start order, so the assertions must follow the order in which the
 * script starts activities. NoModuleCheck replaces ModuleInstall.getClient only in the test that
 * lists it in @Config.
 */
package com.rennevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.sip.SipAudioCall;
import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/** Jobs 42-52: device and outside services. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobsTest extends ScriptRun {
    /**
     * Builds a path in the same folder that ScriptRun.play reads, but it adds no .script suffix,
     * so it serves the fixture PDFs.
     */
    private static File script(String name) {
        return new File("src/test/scripts/" + name);
    }

    /** Camera, then gallery: each picture reaches the engine shrunk under 1,000,000 bytes. */
    @Test
    public void imagePicker() throws Exception {
        play("dev-picker");
        // decodeByteArray returns null for bytes that are not an image, so a broken hand-off fails
        // on the next line with a NullPointerException rather than an assertion.
        Bitmap last = BitmapFactory.decodeByteArray(EngineStandIn.image, 0, EngineStandIn.image.length);
        assertEquals(1000, last.getWidth());
        // The message argument puts the real byte count into the failure text, so a picture of,
        // say, 1,200,000 bytes reports that number.
        assertTrue(EngineStandIn.image.length + " bytes", EngineStandIn.image.length < 1000000);
    }

    @Test
    public void cancelledCamera() throws Exception {
        play("dev-camera-cancelled");
        // Collections.frequency counts equal strings, so this call must appear exactly once: a
        // second call makes the count 2 and no call makes it 0.
        assertEquals(1, Collections.frequency(EngineStandIn.calls, "AppJniAttachImage 1"));
    }

    @Test
    public void barcodeScan() throws Exception {
        // Only the script's own expect lines are checked here; the same script runs again below
        // with the module check failing.
        play("dev-scan");
    }

    /** Without Play services the scanner's module check fails; the scans still go on. */
    @Test
    @Config(shadows = NoModuleCheck.class)
    public void barcodeScanWithoutModuleCheck() throws Exception {
        // This plays the same script as barcodeScan, so every expect line in it must also hold
        // when the module check fails.
        play("dev-scan");
    }

    @Implements(ModuleInstall.class)
    public static class NoModuleCheck {
        @Implementation
        protected static ModuleInstallClient getClient(Activity activity) {
            // The client comes from PlayServices.answering, which is given the method name
            // areModulesAvailable and a supplier of a task that has already failed with
            // IllegalStateException.
            return PlayServices.answering(ModuleInstallClient.class, "areModulesAvailable",
                    () -> Tasks.forException(new IllegalStateException("no Play services")));
        }
    }

    /** The terminal's intents carry the request and the service; the answers reach the engine. */
    @Test
    public void paymentTerminal() throws Exception {
        play("dev-pay");
        // The refund is started first, so it is popped first; the payment intent checked on the
        // last line comes after it.
        Intent refund = shadowOf(person.activity).getNextStartedActivity();
        assertEquals("com.worldline.payment.action.PROCESS_TRANSACTION", refund.getAction());
        assertEquals("WPI_SVC_REFUND", refund.getStringExtra("WPI_SERVICE_TYPE"));
        // The request extra is compared as exact text, so any change in spacing, quoting or number
        // format fails.
        assertEquals("{\"amount\":\"2.00\"}", refund.getStringExtra("WPI_REQUEST"));
        assertEquals("WPI_SVC_PAYMENT", shadowOf(person.activity).getNextStartedActivity().getStringExtra("WPI_SERVICE_TYPE"));
    }

    /** Each notification keeps its own id, so the second does not replace the first. */
    @Test
    public void notifications() throws Exception {
        play("dev-notify");
        // Ids 1 and 2 are looked up separately; had the second notification reused id 1,
        // getNotification(1) would give the later title.
        NotificationManager manager = (NotificationManager) person.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Order 1001", shadowOf(shadowOf(manager).getNotification(1)).getContentTitle());
        assertEquals("Order 1002", shadowOf(shadowOf(manager).getNotification(2)).getContentTitle());
    }

    /** The bytes written to the connected printer come back through ReadBluetoothCommData. */
    @Test
    public void bluetooth() throws Exception {
        play("dev-bluetooth");
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // Five bytes are asked for, the length of PING plus its newline, and exactly those bytes
        // must come back.
        assertArrayEquals("PING\n".getBytes(), person.activity.ReadBluetoothCommData(5));
    }

    /** A paired device whose service UUIDs are not cached gives no connection. */
    @Test
    public void bluetoothDeviceWithoutServices() throws Exception {
        play("dev-bluetooth-bare");
        // The device is created and bonded only after the script has run, with no service UUIDs
        // set on it, so ConnectBluetoothDevice must return false.
        BluetoothDevice scale = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(scale));
        assertFalse(person.activity.ConnectBluetoothDevice("00:11:22:33:44:66"));
    }

    @Test
    public void refusedBluetoothPermission() throws Exception {
        play("dev-bluetooth-refused");
        // Once the permission is refused, the adapter must not be discovering when the script
        // ends.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    /**
     * The profile is open, with a pending intent that the SIP service may fill in (Android 12 takes
     * none without its mutability); the last incoming call is answered, with its audio on and unmuted.
     */
    @Test
    public void sip() throws Exception {
        play("dev-sip");
        // FLAG_NO_CREATE makes getBroadcast return only a pending intent that already exists for
        // this action; if there is none it gives null, and the next line fails.
        PendingIntent incoming = PendingIntent.getBroadcast(person.activity, 0,
                new Intent("android.HansaActivity.INCOMING_CALL"), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // The flags are read from the pending intent that was found, so this shows FLAG_MUTABLE
        // was set on the registered intent.
        assertTrue((shadowOf(incoming).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
        assertTrue(person.activity.gSipManager.isOpened("sip:alice@sip.example.org"));
        // getLastCall gives only the most recent call, so with several incoming calls only the
        // last one's peer and state are checked.
        SipAudioCall call = person.activity.gSipManager.getLastCall();
        assertEquals("sip:carol@example.org", call.getPeerUri());
        assertTrue(call.isInCall());
        assertFalse(call.isMuted());
    }

    @Test
    public void print() throws Exception {
        // printed is a static list, so it is cleared before the script runs; jobs left from
        // another test would shift the indexes used below.
        PrintSpooler.printed.clear();
        play("dev-print");
        // Exactly two jobs must be printed, and each is compared byte for byte, in print order,
        // with its fixture PDF.
        assertEquals(2, PrintSpooler.printed.size());
        assertArrayEquals(Files.readAllBytes(script("dev-invoice.pdf").toPath()), PrintSpooler.printed.get(0));
        assertArrayEquals(Files.readAllBytes(script("dev-note.pdf").toPath()), PrintSpooler.printed.get(1));
    }

    /** Files go out as FileProvider content with their type, the URL as it is. */
    @Test
    public void openFileAndUrl() throws Exception {
        play("dev-open");
        // Intents are popped in start order: the URL first, then the text file, then the PDF.
        Intent url = shadowOf(person.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://example.com/orders", url.getDataString());
        assertEquals("text/plain", shadowOf(person.activity).getNextStartedActivity().getType());
        Intent pdf = shadowOf(person.activity).getNextStartedActivity();
        // The expected URI joins the package's fileprovider authority with a path under the work
        // dir's tmp folder, so changing either breaks this check.
        assertEquals("content://com.rennevo.aos.stderp.uk.v80.fileprovider/work/tmp/report.pdf", pdf.getDataString());
        assertEquals("application/pdf", pdf.getType());
    }

    @Test
    public void fileOfNoKnownType() throws Exception {
        play("dev-open-unknown");
        // A file of no known type starts no activity, so the shadow's queue of started intents is
        // empty and returns null.
        assertNull(shadowOf(person.activity).getNextStartedActivity());
    }

    /** Assets land in the work dir (.mp3 dropped, the old journal gone); the installer gets the APK. */
    @Test
    public void assetsAndInstaller() throws Exception {
        play("dev-assets");
        // The asset files are read straight from the directory that GetWorkDir names.
        File work = new File(person.activity.GetWorkDir());
        assertEquals("HDB 8.5 demo company\n", Files.readString(new File(work, "HANSA.HDB").toPath()));
        assertEquals("server=demo\nlanguage=en\n", Files.readString(new File(work, "hansa.ini").toPath()));
        assertTrue(new File(work, "apk.copied.1").exists());
        assertFalse(new File(work, "journal").exists());
        Intent installer = shadowOf(person.activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://com.rennevo.aos.stderp.uk.v80.fileprovider/work/tmp/update.apk", installer.getDataString());
        // After handing the APK to the installer, the activity must be finishing.
        assertTrue(person.activity.isFinishing());
    }

    @Test
    public void storedPassword() throws Exception {
        play("dev-password");
        // GetPassword reports through a one-element array; it starts false so that the check shows
        // the method set it to true.
        boolean[] found = {false};
        assertEquals("second", person.activity.GetPassword(found));
        assertTrue(found[0]);
    }

    @Test
    public void noStoredPassword() throws Exception {
        play("dev-password-none");
        // The flag starts true, the reverse of storedPassword, so the check shows the method
        // cleared it rather than leaving it alone.
        boolean[] found = {true};
        assertNull(person.activity.GetPassword(found));
        assertFalse(found[0]);
    }

    /** A phone in portrait, xhdpi, English (US), online; awake while the engine asks for it. */
    @Test
    public void deviceFacts() throws Exception {
        play("dev-facts");
        HansaActivity a = person.activity;
        // ShadowPowerManager keeps the latest wake lock: it must be held after the script and
        // released once SetAllowStandby(true) is called at the end.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("en_US", a.GetDeviceLanguage());
        assertEquals("US", a.GetDeviceCountry());
        assertEquals("15", a.GetDeviceOSVersion());
        assertFalse(a.IsAndroidTablet() || a.IsAndroidTabletSmall());
        assertTrue(a.IsHighResScreen());
        // The expected 1 goes with the port qualifier set in ScriptRun's @Config.
        assertEquals(1, a.GetDeviceOrientation());
        // The work dir ends in a slash, so a file name can be appended to it directly.
        assertEquals(a.getFilesDir().getAbsolutePath() + "/", a.GetWorkDir());
        assertTrue(a.IsNetworkAvailable());
        assertTrue(a.GridItemsPerRow() > 1);
        // Only an entry logged at ERROR level counts; the same text logged at a lower level fails
        // the check.
        assertTrue(ShadowLog.getLogsForTag("HansaActivity").stream().anyMatch(l -> l.msg.equals("no facts lost") && l.type == android.util.Log.ERROR));
        a.SetAllowStandby(true);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** A file whose name gives no type opens by its content. */
    @Test
    public void fileTypeByContent() throws Exception {
        play("dev-open-content");
        // The type must come from the file's content, since the name gives none.
        assertEquals("image/png", shadowOf(person.activity).getNextStartedActivity().getType());
    }
}
