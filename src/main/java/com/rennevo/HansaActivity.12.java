package com.rennevo;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.rennevo.aos.stderp.uk.v80.R;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

//---------------------------------------------------------------------------------------------------------------------------------------

public class HansaActivity extends AppCompatActivity {
    private final HansaLayout[] layouts;

    private WeakReference<View> gLastMenuView;
    private Paint curPaint;
    private Canvas curCanvas;

    private BluetoothDevice gBTDevice = null;
    private BluetoothSocket gBTSocket = null;
    private BroadcastReceiver gBroadcastReceiver = null;
    private boolean gDiscoverBluetoothDevices = false;

    private ActivityResultLauncher<Intent> worldlineLauncher;

    //-----------------------------------------------------------------------------------------------------------------------------------

    private static class Pixel {
        ///
        //Get Dimension in pixels from an activity's resources
        ///

        private static int Dimen(final Activity con, final int aDimenID) {
            Resources res = con.getResources();
            int width = res.getDimensionPixelOffset(aDimenID);

            return width;
        }

        ///
        //Get the device's pixel density
        ///

        private static float GetDensity(final Activity con) {
            return g_metrics.density;
        }

        ///
        //Convert a value from M4 to pixels
        ///

        @SuppressWarnings("UnusedDeclaration")
        private static int FromM4(final Activity con, final int value) {
            return (int) (value * GetDensity(con));
        }

        ///
        //Convert a value in DP to pixels
        ///

        private static int FromDP(final Activity con, final int value) {
            final int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, g_metrics);
            return p;
        }

        ///
        //Convert a value in PT to pixels
        ///

        private static int FromPT(final Activity con, final int value) {
            final int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, value, g_metrics);
            return p;
        }

        ///
        //Convert a value in SP to pixels. SP and DP typically
        //bear the same value, but the former scales with the
        //user's font size of choice
        ///

        @SuppressWarnings("UnusedDeclaration")
        private static int FromSP(final Activity con, final int value) {
            final int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, g_metrics);
            return p;
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------------

    protected void AddWindowPushbuttonsToToolbar(final int aWinNr, final ViewGroup bar) {
        int[] btypeThere = {-1};
        int[] bnrThere = {0};
        int[] imgid = {-1};
        String[] bnameThere = new String[1];

        while (AppJniGetNextToolbarPushbutton(aWinNr, btypeThere, bnrThere, bnameThere, imgid)) {
            if (imgid[0] > 0) {
                ImageButton ib = (ImageButton) bar.findViewById(bnrThere[0] + 10000);
                if (ib == null) {
                    Log.d("HansaActivity", "AddWindowPushbuttonsToToolbar ib==null");
                    ib = new ImageButton(HansaActivity.this);

                    ib.setImageBitmap(Helpers.BitmapFromPix(imgid[0]));

                    ib.setBackgroundColor(0x00FFFFFF);
                    ib.setId(bnrThere[0] + 10000);
                    bar.addView(ib, Helpers.LinearLayoutParamsWW());
                    ib.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View vv) {
                            final int button_type = vv.getId();
                            final int win_nr = HansaActivity.this.CurrentWindow();

                            gLastMenuView = new WeakReference(vv);

                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    HansaActivity.this.AppJniPushButtonClicked(win_nr, button_type);
                                }
                            });
                        }
                    });
                } else {
                    Log.d("HansaActivity", "AddWindowPushbuttonsToToolbar ib!=null");
                    ib.setImageBitmap(Helpers.BitmapFromPix(imgid[0]));
                }
            } else {
                Button but = (Button) bar.findViewById(bnrThere[0] + 10000);
                if (but == null) {
                    but = new Button(HansaActivity.this);
                    but.setText(bnameThere[0]);
                    but.setBackgroundColor(0x00FFFFFF);
                    but.setTextColor(getResources().getColor((R.color.toolbarbutton_text_color), getTheme()));
                    but.setId(bnrThere[0] + 10000);
                    bar.addView(but, Helpers.LinearLayoutParamsWW());
                    but.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View vv) {
                            final int button_type = vv.getId();
                            final int win_nr = HansaActivity.this.CurrentWindow();

                            gLastMenuView = new WeakReference(vv);

                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    HansaActivity.this.AppJniPushButtonClicked(win_nr, button_type);
                                }
                            });
                        }
                    });
                } else {
                    but.setText(bnameThere[0]);
                }
                bnameThere[0] = null;
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------------

    protected void UpdateToolbar(int aWinNr) {
        if (aWinNr != this.CurrentWindow()) {
            return;
        }

        ViewGroup primary_left = (ViewGroup) HansaActivity.this.findViewById(R.id.primary_toolbar_view_left);
        if (primary_left != null) {
            primary_left.removeAllViews();
            UpdateToolbarButton(aWinNr, primary_left, 21);
            UpdateToolbarButton(aWinNr, primary_left, 14);
        }

        ViewGroup primary_right = (ViewGroup) HansaActivity.this.findViewById(R.id.primary_toolbar_view_right);
        if (primary_right != null) {
            primary_right.removeAllViews();
            UpdateToolbarButton(aWinNr, primary_right, 8);
            UpdateToolbarButton(aWinNr, primary_right, 20);
            UpdateToolbarButton(aWinNr, primary_right, 24);
            UpdateToolbarButton(aWinNr, primary_right, 25);
            UpdateToolbarButton(aWinNr, primary_right, 19);
        }

        ViewGroup secondary_left = (ViewGroup) HansaActivity.this.findViewById(R.id.secondary_toolbar_view_left);
        if (secondary_left != null) {
            secondary_left.removeAllViews();
            UpdateToolbarButton(aWinNr, secondary_left, 2000);
            UpdateToolbarButton(aWinNr, secondary_left, 2001);
            UpdateToolbarButton(aWinNr, secondary_left, 2002);
            UpdateToolbarButton(aWinNr, secondary_left, 2003);
            UpdateToolbarButton(aWinNr, secondary_left, 2004);
            UpdateToolbarButton(aWinNr, secondary_left, 2005);
        }

        ViewGroup secondary_right = (ViewGroup) HansaActivity.this.findViewById(R.id.secondary_toolbar_view_right);
        if (secondary_right != null) {
            secondary_right.removeAllViews();
            UpdateToolbarButton(aWinNr, secondary_right, 2012);
            UpdateToolbarButton(aWinNr, secondary_right, 2010);
            UpdateToolbarButton(aWinNr, secondary_right, 2009);
            UpdateToolbarButton(aWinNr, secondary_right, 2007);
            UpdateToolbarButton(aWinNr, secondary_right, 2008);
        }

        // window specific pushbuttons go to the secondary toolbar's right side
        AddWindowPushbuttonsToToolbar(aWinNr, secondary_right);
        UpdateToolbarVisibility();
    }

    protected boolean IsHighResScreen() {
        float density = Pixel.GetDensity(this);
        return (density >= 2);
    }

    protected int GetDeviceOrientation() {
        Display d = this.getWindowManager().getDefaultDisplay();

        if ((d.getWidth() != d.getHeight()) &&
                (d.getWidth() < d.getHeight()))
            return 1;
        else {
            return 0;
        }
    }

    public int WorldlinePay(String worldline_request, int transaction_type, String[] worldline_response, int win_cookie) {
        String service_type = "";
        switch (transaction_type) {
            case 0:
                service_type = "WPI_SVC_PAYMENT";
                break;
            case 1:
                service_type = "WPI_SVC_REFUND";
                break;
            case 2:
                service_type = "WPI_SVC_CANCEL_PAYMENT";
                break;
        }

        startTransactionIntent(worldline_request, service_type, "WorldlinePayOnResponse", win_cookie);
        worldline_response[0] = "hello world";
        return 0;
    }

    private void startTransactionIntent(String transactionPayload, String serviceType, String hansaCallback, int win_nr) {
        Intent intent = new Intent("com.worldline.payment.action.PROCESS_TRANSACTION");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("RENNEVO_CALLBACK", hansaCallback);
        intent.putExtra("RENNEVO_WN", win_nr);
        intent.putExtra("WPI_SERVICE_TYPE", serviceType);
        intent.putExtra("WPI_REQUEST", transactionPayload);
        intent.putExtra("WPI_VERSION", 1);
        intent.putExtra("WPI_SENDER", "com.rennevo.enterprise.ON_TRANSACTION_RESPONSE");

        worldlineLauncher.launch(intent);
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    // install GoogleApi for barcode if not already installed
    // always returns true
    boolean InstallBarcode() {
        ModuleInstallClient moduleInstallClient = ModuleInstall.getClient(this);
        GmsBarcodeScanner gmsBarcodeScanner = GmsBarcodeScanning.getClient(this);
        Task<ModuleAvailabilityResponse> moduleDownloadTask = moduleInstallClient.areModulesAvailable(gmsBarcodeScanner);

        try {
            Tasks.await(moduleDownloadTask);
        } catch (Exception ignored) {

        }

        boolean installed = moduleDownloadTask.getResult().areModulesAvailable();
        if (installed)
            return true;

        ModuleInstallRequest moduleInstallRequest =
                ModuleInstallRequest.newBuilder()
                        .addApi(gmsBarcodeScanner)
                        .build();


        Task<ModuleInstallResponse> moduleInstallResponseTask = moduleInstallClient.installModules(moduleInstallRequest);
        try {
            Tasks.await(moduleInstallResponseTask);
        } catch (Exception ignored) {

        }

        return true;
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    // Runs on a separate thread (see ScanBarcode): makes sure the scanner module is installed,
    // then waits for the scan and passes the result on.
    public void DoScanBarcode(int aWinNr) {
        InstallBarcode();

        GmsBarcodeScanner scanner = GmsBarcodeScanning.getClient(this);

        Task<Barcode> scanner_task = scanner.startScan();
        // execute task synchronously. We're already doing all this in separate thread.
        try {
            Tasks.await(scanner_task);
        } catch (Exception ignored) {

        }

        if (scanner_task.isSuccessful()) {
            Barcode barcode = scanner_task.getResult();
            AppJniBarcodeData(aWinNr, barcode.getRawValue());
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    public void ScanBarcode(int aWinNr) {
        Runnable scan_barcode = () -> DoScanBarcode(aWinNr);

        Thread thread = new Thread(scan_barcode);
        thread.start();
    }


    //---------------------------------------------------------------------------------------------------------------------------------

    ///
    //Returns how many grid items we can fit in the display
    ///

    protected int GridItemsPerRow() {
        Display displays = getWindowManager().getDefaultDisplay();
        Point display_size = new Point();
        displays.getSize(display_size);

        return ((display_size.x - Pixel.Dimen(this, R.dimen.grid_item_indent) - 20) / Pixel.Dimen(this, R.dimen.grid_item_width));
    }

    //---------------------------------------------------------------------------------------------------------------------------------

    public void FillM4Oval(int x, int y, int w, int h, int r, int g, int b, boolean a_pen) {
        RectF rcl = new RectF(Pixel.FromM4(this, x), Pixel.FromM4(this, y),
                Pixel.FromM4(this, w), Pixel.FromM4(this, h));

        if (this.curCanvas != null) {
            r = r >> 8;
            g = g >> 8;
            b = b >> 8;

            Paint P;
            if (a_pen) {
                P = new Paint(this.curPaint);
            } else {
                P = new Paint();
                P.setARGB(0xff, r, g, b);
            }
            P.setStyle(Paint.Style.FILL);
            this.curCanvas.drawOval(rcl, P);
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------

    public void ShowNotification(String atitle, String amsg, int aId) {
        try {

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(atitle)
                    .setContentText(amsg);

            Intent resultIntent = new Intent(this, HansaActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.setAction(Intent.ACTION_MAIN);
            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(HansaActivity.class);
            stackBuilder.addNextIntent(resultIntent);

            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.notify(0, mBuilder.build());
        } catch (Exception e){ }
    }

    public String GetDeviceCountry() {
        String country;
        try {
            Locale current_locale = getResources().getConfiguration().locale;
            country = current_locale.getCountry();
        } catch (Exception ignored) {
            return "";
        }
        if (!"".equals(country))
            return country;

        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String sim_country = tm.getSimCountryIso();
            if (sim_country != null && sim_country.length() == 2)
                return sim_country; // 2-letter code for country

            String network_country = tm.getNetworkCountryIso();
            if (network_country != null && network_country.length() == 2)
                return network_country; // 2-letter code for country
        } catch (Exception ignored) {
        }
        return country;
    }

    //---------------------------------------------------------------------------------------------------------------------------------

    private boolean isBluetoothPermissionGranted() {

        int permissionCheck_BLUETOOTH = 0;
        int permissionCheck_BLUETOOTH_ADMIN = 0;
        int permissionCheck_BLUETOOTH_CONNECT = 0;
        int permissionCheck_BLUETOOTH_SCAN = 0;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            permissionCheck_BLUETOOTH = checkSelfPermission(Manifest.permission.BLUETOOTH);
            permissionCheck_BLUETOOTH_ADMIN = checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN);
            permissionCheck_BLUETOOTH_CONNECT = checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT);
            permissionCheck_BLUETOOTH_SCAN = checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN);
        }
        boolean permissionsGranted = permissionCheck_BLUETOOTH == PackageManager.PERMISSION_GRANTED
                && permissionCheck_BLUETOOTH_ADMIN == PackageManager.PERMISSION_GRANTED
                && permissionCheck_BLUETOOTH_CONNECT == PackageManager.PERMISSION_GRANTED
                && permissionCheck_BLUETOOTH_SCAN == PackageManager.PERMISSION_GRANTED;
        if (!permissionsGranted) {
            List<String> permissionsToRequest = new ArrayList<>();

            if (permissionCheck_BLUETOOTH != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.BLUETOOTH);
            }
            if (permissionCheck_BLUETOOTH_ADMIN != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.BLUETOOTH_ADMIN);
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                if (permissionCheck_BLUETOOTH_CONNECT != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(Manifest.permission.BLUETOOTH_CONNECT);
                }
                if (permissionCheck_BLUETOOTH_SCAN != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(Manifest.permission.BLUETOOTH_SCAN);
                }
            }
            requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 1001);
        }
        return permissionsGranted;
    }


    //---------------------------------------------------------------------------------------------------------------------------------
    private void startBroadcastReceiver() {
        gBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.d("HansaActivity", "RegisterForBluetoothActions::onReceive() got '" + device.getName() + "','" + device.getAddress() + "'");
                    AppJniAddBluetoothDeviceRow(device.getAddress(), device.getName(), device.getAddress());
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    // preload already bonded devices
                    if (mBluetoothAdapter != null) {
                        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                        if (pairedDevices.size() > 0) {
                            // There are paired devices. Get the name and address of each paired device.
                            for (BluetoothDevice device : pairedDevices) {
                                if (device.getName().length() > 0) {
                                    AppJniAddBluetoothDeviceRow(device.getAddress(), device.getName(), device.getAddress());
                                }
                                Log.d("HansaActivity", "RegisterForBluetoothActions::onReceive() got already paired device '" + device.getName() + "','" + device.getAddress() + "'");

                            }
                        }
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    Log.d("HansaActivity", "RegisterForBluetoothActions::onReceive() discovery finished");
                    if (gDiscoverBluetoothDevices) {
                        new Handler().postDelayed(() -> {
                            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            if (bluetoothAdapter != null) {
                                bluetoothAdapter.startDiscovery();
                            }
                        }, 1000);
                    }
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    switch (mDevice.getBondState()) {
                        case BluetoothDevice.BOND_NONE:
                            Log.d("HansaActivity", "RegisterForBluetoothActions::onReceive()  device pairing cancelled");
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            Log.d("HansaActivity", "RegisterForBluetoothActions::onReceive()  device is pairing");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            Log.d("HansaActivity", "RegisterForBluetoothActions::onReceive()  device is paired");
                            HansaActivity.this.ConnectBluetoothDevice(mDevice.getAddress());
                            break;
                    }
                }
            }
        };
        // Register the broadcast receiver so that onReceive is called when something is discovered
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(gBroadcastReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1001: {
                boolean permissionsGranted = true;
                for (int loop_grantresults = 0; loop_grantresults < grantResults.length; loop_grantresults++) {
                    if (grantResults[loop_grantresults] != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false;
                    }
                }

                if (permissionsGranted) {
                    // permission was granted
                    startBroadcastReceiver();
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter != null) {
                        gDiscoverBluetoothDevices = true;
                        bluetoothAdapter.startDiscovery();
                    }
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    //---------------------------------------------------------------------------------------------------------------------------------
    // true if the broadcast receiver is registered
    private boolean RegisterForBluetoothActions() {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        boolean permissionsGranted = isBluetoothPermissionGranted();

        if (gBroadcastReceiver == null && permissionsGranted) {
            startBroadcastReceiver();
        }

        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBTIntent, 2);
            }
        }

        return gBroadcastReceiver != null;
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    public void StartScanForBluetoothDevices() {
        boolean ok = RegisterForBluetoothActions();
        if (ok) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                gDiscoverBluetoothDevices = true;
                bluetoothAdapter.startDiscovery();
            }
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    public void StopScanForBluetoothDevices() {
        boolean ok = RegisterForBluetoothActions();
        if (ok) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                gDiscoverBluetoothDevices = false;
                bluetoothAdapter.cancelDiscovery();
                Log.d("HansaActivity", "StopScanForBluetoothDevices cancelled discovery");
            }
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    public void ClearPaintView(int aWinNr) {
        ViewGroup vg = this.GetLayout(aWinNr, 0);
        if (vg != null && layouts[aWinNr] != null) {
            HansaPaintView hpv = (HansaPaintView) vg.findViewById(60000);
            if (hpv != null) {
                if (curCanvas != null) {
                    curCanvas.drawColor(getResources().getColor((R.color.window_bg_color), getTheme()));
                }
            }
        }
    }

    public boolean ConnectBluetoothDevice(String id1) {
        BluetoothAdapter.getDefaultAdapter();

        RegisterForBluetoothActions();

        gBTDevice = GetPairedDevice(id1);
        if (gBTDevice == null) {
            PairBluetoothDevice(id1);
            return false;
        }

        if (gBTSocket != null && gBTSocket.isConnected()) {
            return true;
        }

        gBTSocket = null;
        try {
            UUID uuid = gBTDevice.getUuids()[0].getUuid();
            gBTSocket = gBTDevice.createRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            Log.d("HansaActivity", "ConnectBluetoothDevice create exception", e);
            return false;
        }
        try {
            // Connect the device through the socket. This will block
            // until it succeeds or throws an exception
            gBTSocket.connect();
            AppJniFinishConnectBluetoothDevice(id1, true);
        } catch (IOException connectException) {
            Log.d("HansaActivity", "ConnectBluetoothDevice connect exception", connectException);
// Unable to connect; close the socket and get out
            try {
                gBTSocket.close();
            } catch (IOException closeException) {
                Log.d("HansaActivity", "ConnectBluetoothDevice close exception", closeException);
            }
            return false;
        }

        Log.d("HansaActivity", "ConnectBluetoothDevice connected to device serial socket");

        return true;
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    private void PairBluetoothDevice(String id1) {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        boolean already_paired = false;
// check if already paired
        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            // There are paired devices. Get the name and address of each paired device.
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equals(id1)) {
                    Log.d("HansaActivity", "ConnectBluetoothDevice using already paired device");
                    already_paired = true;
                }
            }
        }
        if (!already_paired) {
            BluetoothDevice pairDevice = btAdapter.getRemoteDevice(id1);
            if (pairDevice == null) {
                Log.d("HansaActivity", "PairBluetoothDevice device with id '" + id1 + "' couldn't be found");
                return;
            }

            if (!pairDevice.createBond()) {
                Log.d("HansaActivity", "PairBluetoothDevice can't pair with device '" + id1 + "'");
            } else {
                Log.d("HansaActivity", "PairBluetoothDevice requesting pairing with device '" + id1 + "'");
            }
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    private BluetoothDevice GetPairedDevice(String id) {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice ret = null;

// check if already paired
        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            // There are paired devices. Get the name and address of each paired device.
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equals(id)) {
                    Log.d("HansaActivity", "GetPairedDevice found paired device");
                    ret = device;
                }
            }
        }
        return ret;
    }
}
