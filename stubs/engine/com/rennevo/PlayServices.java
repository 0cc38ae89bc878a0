/*
 * Stand-in for Google Play services on the device, which a Robolectric device lacks: ModuleInstall
 * (the code scanner's module is always there) and the code scanner (GmsBarcodeScanning). A scan
 * waits until the person holds a code in front of the camera (Person's "scan" action, see show).
 */
package com.rennevo;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GmsBarcodeScanning.class)
public class PlayServices {
    private static final BlockingQueue<TaskCompletionSource<Barcode>> scans = new LinkedBlockingQueue<>();
    private static final Map<Object, Thread> scanners = new ConcurrentHashMap<>();

    @Implementation
    protected static GmsBarcodeScanner getClient(Context context) {
        return answering(GmsBarcodeScanner.class, "startScan", () -> {
            TaskCompletionSource<Barcode> scan = new TaskCompletionSource<>();
            scanners.put(scan, Thread.currentThread());
            scans.add(scan);
            return scan.getTask();
        });
    }

    /** The person holds the code in front of the camera; waits for the scan's end. */
    public static void show(String code) throws InterruptedException {
        TaskCompletionSource<Barcode> scan = scans.poll(5, TimeUnit.SECONDS);
        scan.setResult(new Barcode(answering(BarcodeSource.class, "getRawValue", () -> code)));
        scanners.remove(scan).join(5000);
    }

    /** An object of the interface that answers the one method, and null or 0 to any other. */
    static <T> T answering(Class<T> type, String method, java.util.function.Supplier<Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) ->
                m.getName().equals(method) ? answer.get() : m.getReturnType() == int.class ? (Object) 0 : null));
    }

    @Implements(ModuleInstall.class)
    public static class Modules {
        @Implementation
        protected static ModuleInstallClient getClient(Activity activity) {
            return getClient((Context) activity);
        }

        @Implementation
        protected static ModuleInstallClient getClient(Context context) {
            return answering(ModuleInstallClient.class, "areModulesAvailable", () -> Tasks.forResult(new ModuleAvailabilityResponse(true, 0)));
        }
    }
}
