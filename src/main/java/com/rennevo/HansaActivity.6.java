package com.rennevo;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.sip.SipAudioCall;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.rennevo.aos.stderp.uk.v80.R;
import java.util.ArrayList;
import java.util.Locale;

public class HansaActivity extends AppCompatActivity {

    private final ArrayList<HansaMenuItem>[] actionmenus;
    private final HansaLayout[] layouts;

    private HansaViewSwitcher viewSwitcher = null;
    private final HansaMasterListAdapter masterListAdapter = null;

    private boolean reverse_next_animation;

    public static DisplayMetrics g_metrics;
    public static Window g_window;
    public static Rect g_wrt;

    private LinearLayout rootLayout = null;
    private LinearLayout splashLayout = null;

    private int timerInterval;
    private int backgroundInterval;
    private int foregroundInterval;
    private final Handler timerHandler;
    private final Runnable timerTask;

    public SipManager gSipManager = null;
    public SipProfile gSipProfile = null;
    public IncomingCallReceiver gCallReceiver = null;

    public class IncomingCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("HansaActivity", "SIP: IncomingCallReceiver: Action: " + intent.getAction());
            try {
                SipAudioCall.Listener listener = new SipAudioCall.Listener() {
                    @Override
                    public void onRinging(SipAudioCall call, SipProfile caller) {
                        try {
                            Log.d("HansaActivity", "SIP: onRinging answercall");
                            // Answers again if the taken call reports ringing.
                            call.answerCall(30);
                        } catch (Exception e)
                        {
                            Log.e("HansaActivity", "SIP: onRinging SipException " + e);
                        }
                    }
                };
                // A null gSipManager or a failed take ends here as an exception that is only
                // logged. The call is answered with a 30 second timeout, audio is started and the
                // call is unmuted.
                SipAudioCall call = gSipManager.takeAudioCall(intent, listener);
                call.answerCall(30);
                call.startAudio();
                if (call.isMuted())
                {
                    call.toggleMute();
                }
            } catch (Exception e)
            {
                Log.e("HansaActivity", "SIP: incomingcall SipException " + e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a profile that was opened on an existing manager is closed. A failure is logged and
        // does not stop teardown.
        if ((gSipManager != null) && (gSipProfile != null))
        {
            Log.e("HansaActivity", "SIP on destroy");
            try {
                gSipManager.close(gSipProfile.getUriString());
            } catch (Exception e)
            {
                Log.e("HansaActivity", "SIP on destroy Exception " + e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // The theme has to be set before super.onCreate so that AppCompat and the inflated
            // views pick it up.
            setTheme(R.style.RenneVoTheme);

            super.onCreate(savedInstanceState);

            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            IntentFilter filter = new IntentFilter();
            filter.addAction("android.HansaActivity.INCOMING_CALL");
            gCallReceiver = new IncomingCallReceiver();
            // Not exported, so only broadcasts from this app's own package reach the SIP receiver.
            registerReceiver(gCallReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

            if (PackageManager.PERMISSION_GRANTED != getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName())) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            }
        }
        catch( SecurityException se )
        {
            SysErrStr("This application is not supported on your device.\n\nTechnical error information follows:\n" + se.getLocalizedMessage());
        }
        catch( Exception e )
        {
            SysErrStr("This application is not supported on your device.\n\nTechnical error information follows:\n" + e.getLocalizedMessage());
        }
        catch( java.lang.Throwable t )
        {
            SysErrStr("This application is not supported on your device.\n\nTechnical error information follows:\n" + t.getLocalizedMessage());
        }

        // Runs in its own try so the engine still starts when setup above has failed and already
        // shown an error.
        try {
            StartEngine();
        }
        catch( SecurityException se )
        {
            SysErrStr("This application encountered an error while running.\n\nTechnical error information follows:\n" + se.getLocalizedMessage());
        }
        catch( Exception e )
        {
            SysErrStr("This application encountered an error while running.\n\nTechnical error information follows:\n" + e.getLocalizedMessage());
        }
        catch( java.lang.Throwable t )
        {
            SysErrStr("This application encountered an error while running.\n\nTechnical error information follows:\n" + t.getLocalizedMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppJniPauseEngine();
        // A non-positive interval leaves the current one in place. No timer is reposted here, so
        // the new interval applies from the next scheduling.
        if (backgroundInterval > 0)
        {
            timerInterval = backgroundInterval;
        }
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppJniResumeEngine();
        if (foregroundInterval > 0)
        {
            timerInterval = foregroundInterval;
            if (timerHandler != null)
            {
                // Removing before posting keeps at most one pending timer run.
                timerHandler.removeCallbacks(timerTask);
                timerHandler.postDelayed(timerTask, timerInterval);
            }
        }
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // keeps the saved state bundle from being empty
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState.isEmpty()) {
            savedInstanceState.putBoolean("bug_19917:fix", true);
        }
    }

    @Override
    public void onBackPressed() {
        final Handler handler = new Handler();
        // Posted so the back handling runs after the current input event has finished.
        handler.post(() -> {
            AppJniDeselectWindow(CurrentWindow());
            // Window 0 is excluded. A window with a matrix row open only ends the row edit and
            // does not navigate back.
            if (CurrentWindow() > 0 && layouts[CurrentWindow()].matrixRowAdapter != null) {
                DoEndEditMatrixRow(CurrentWindow());
            } else {
                // Set before the engine handles back so the next view change animates in reverse.
                reverse_next_animation = true;
                if (!AppJniBackPressed(CurrentWindow())) {
                    // The engine did not consume back, so the task goes to the background and the
                    // app quit handler runs.
                    moveTaskToBack(true);
                    OnAppQuit();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (int i = 0; i < layouts.length; i++)
        {
            // Every open window re-runs its definition so controls are laid out for the new
            // configuration.
            if (layouts[i] != null)
            {
                AppJniReRunWindowDef(i);
            }
        }
    }

    private boolean CreateRootLayout()
    {
        // getMetrics and getWindowVisibleDisplayFrame fill existing objects. g_metrics and g_wrt
        // must therefore be allocated before this runs. Every Pixel helper depends on g_metrics.
        getWindowManager().getDefaultDisplay().getMetrics(g_metrics);
        g_window = this.getWindow();
        g_window.getDecorView().getWindowVisibleDisplayFrame(g_wrt);

        splashLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.welcome_screen, null);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        setContentView(layout, Helpers.LinearLayoutParamsMM());

        Toolbar primaryToolbar = (Toolbar) getLayoutInflater().inflate(R.layout.primary_toolbar, null);
        // Must come before getSupportActionBar below, which otherwise has no bar to return.
        setSupportActionBar(primaryToolbar);
        layout.addView(primaryToolbar);
        View primaryToolbarView = getLayoutInflater().inflate(R.layout.primary_toolbar_view, null);
        primaryToolbar.addView(primaryToolbarView, Helpers.RelativeLayoutParamsMM());

        View view = new View(this);
        view.setBackgroundColor(getResources().getColor(R.color.toolbar_separator_color, getTheme()));
        view.setId(R.id.primary_toolbar_separator);
        layout.addView(view, Helpers.LinearLayoutParamsMY(Pixel.FromDP(this, 1)));

        Toolbar secondaryToolbar = (Toolbar) getLayoutInflater().inflate(R.layout.secondary_toolbar, null);
        layout.addView(secondaryToolbar);
        View secondaryToolbarView = getLayoutInflater().inflate(R.layout.secondary_toolbar_view, null);
        secondaryToolbar.addView(secondaryToolbarView, Helpers.RelativeLayoutParamsMM());

        view = new View(this);
        view.setBackgroundColor(getResources().getColor(R.color.toolbar_separator_color, getTheme()));
        view.setId(R.id.secondary_toolbar_separator);
        layout.addView(view, Helpers.LinearLayoutParamsMY(Pixel.FromDP(this, 1)));

        UpdateToolbarVisibility();

        viewSwitcher = new HansaViewSwitcher(this);
        viewSwitcher.setLayoutParams(Helpers.LinearLayoutParamsMM());
        layout.addView((View) viewSwitcher, Helpers.LinearLayoutParamsMM());

        viewSwitcher.addView(splashLayout, Helpers.RelativeLayoutParamsMM());

        // The splash screen stays the root layout until the continue button is pressed. Its
        // handler clears splashLayout and shows window 1.
        rootLayout = splashLayout;

        View splashScreenLayout = rootLayout.findViewById(R.id.splash_rel_layout);

        final Button continueButton = (Button) splashScreenLayout.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(v -> {
            splashLayout = null;
            ShowLayout(1, true);
        });

        // hide the default action bar elements
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        // enable custom actionBar view items
        actionBar.setDisplayShowCustomEnabled(true);

        ProcessEvents(false);
        return true;
    }

    // =====================================================================
    // #region //// Active window dimensions ////

    public int GetCurrentLayoutHeight() {
        // 1/160 is 0.00625, so this is pixels divided by the density factor, rounded half up. For
        // example, 1201 px at density 2.0 gives 1201 / 0.0125 * 0.00625 + 0.5 = 601.
        return (int) ((float) ((rootLayout.getChildAt(0).getHeight()) / (Pixel.GetDensity(this) / 160.0f)) *  0.00625f + 0.5f );
    }

    public int GetCurrentLayoutWidth() {
        return (int) ((float) ((rootLayout.getChildAt(0).getWidth()) / (Pixel.GetDensity(this) / 160.0f)) *  0.00625f + 0.5f );
    }

    // #endregion
    // =====================================================================
    // #region //// Support ////

    public void GetLayoutSize(int wn, int tn, int[] outputWidth, int[] outputHeight) {
        ViewGroup layout = GetLayout(wn, tn);

        // g_window must already be set by CreateRootLayout. Each output array needs at least one
        // slot.
        outputWidth[0] = g_window.findViewById(android.R.id.content).getWidth();
        // Any tab (tn >= 0) reports the content view height. Otherwise the window layout's own
        // height is used, and a missing layout gives 0.
        if (tn >= 0) {
            outputHeight[0] = g_window.findViewById(android.R.id.content).getHeight();
        }
        else if (layout == null) {
            outputHeight[0] = 0;
        }
        else {
            outputHeight[0] = layout.getHeight();
        }

        // Converts pixels to density-independent units, rounding half up. For example, 1080 px at
        // density 2.625 becomes 411.
        outputHeight[0] = (int) (outputHeight[0] / Pixel.GetDensity(this) + 0.5f);
        outputWidth[0] = (int) (outputWidth[0] / Pixel.GetDensity(this) + 0.5f);

    }

    public void InvalidateLayout(int wn) {
        ViewGroup layout;
        layout = GetLayout(wn, 0);
        if (layout == null) return;
        if (layouts[wn] == null) return;

        HansaPaintView paintView;
        // The paint view, if any, has fixed id 60000 and is redrawn along with the window layout.
        paintView = layout.findViewById(60000);
        if (paintView != null) paintView.invalidate();

        layouts[wn].layout.invalidate();
    }

    public void Log( String msg ) {
        Log.i("HansaActivity", msg);
    }

    public void LogError( String msg ) {
        Log.e("HansaActivity", msg);
    }

    public String GetDeviceLanguage() {
        return Locale.getDefault().toString();
    }

    public void GetStringSize(String text, int font, int pt, int[] outWidth, int[] outHeight) {
        TextView myTextView;
        int fontSize = pt;

        myTextView = new TextView(this);
        final Rect bounds = new Rect();

        // Fonts 2, 3, 4, 6, 8, 9 and 12 are measured at a fixed 9 pt. All other codes keep the
        // requested pt, including the ones only logged here.
        switch (font) {
            case 0:
            case 1:
                break;
            case 2:
            case 3:
            case 4:
            case 6:
            case 8:
            case 9:
            case 12:
                fontSize = 9;
                break;
            case 5:    // kGuiFontFrameLabel;
                Log.e("HansaActivity", "GetStringSize: Request for unimplemented font kGuiFontFrameLabel");
                break;
            case 7:    // kGuiFontLargeEdit;
                Log.e("HansaActivity", "GetStringSize: Request for unimplemented font kGuiFontLargeEdit");
                break;
            case 10:    // kGuiFontSmall;
                Log.e("HansaActivity", "GetStringSize: Request for unimplemented font kGuiFontSmall");
                break;
            case 11:
                break;
            case 13:    // kGuiFontNewLabelBold;
                Log.e("HansaActivity", "GetStringSize: Request for unimplemented font kGuiFontNewLabelBold");
                break;
        }

        myTextView.setTextAppearance(this, android.R.style.TextAppearance_Small);
        myTextView.setTextSize(TypedValue.COMPLEX_UNIT_PT, fontSize);
        myTextView.getPaint().getTextBounds(text, 0, text.length(), bounds);
        // Width is divided by density and truncated. Height stays in pixels.
        outWidth[0] = (int) (bounds.width() / Pixel.GetDensity(this));
        outHeight[0] = bounds.height();
    }

    public void SetWindowTitle(int wn, String title) {
        if (wn == CurrentWindow()) {
            ((TextView) findViewById(R.id.primary_toolbar_title)).setText(title);
            UpdateToolbarVisibility();
        }
    }

    public void ReloadLists(int wn) {
        // Refresh is skipped while the window is closing or moving focus.
        if (layouts[wn] == null || layouts[wn].isClosing || layouts[wn].isMovingFocus) return;

        // An open matrix row takes over the whole refresh. The other adapters are left untouched.
        // Clearing last_length makes the adapter recompute it.
        if (layouts[wn].matrixRowAdapter != null) {
            layouts[wn].matrixRowAdapter.notifyDataSetChanged();
            layouts[wn].matrixRowAdapter.last_length = null;
            return;
        }

        if (layouts[wn].stringListAdapter != null) layouts[wn].stringListAdapter.notifyDataSetChanged();

        if (layouts[wn].workflowManagerAdapter != null) layouts[wn].workflowManagerAdapter.notifyDataSetChanged();

        if (layouts[wn].controlListAdapter != null) layouts[wn].controlListAdapter.notifyDataSetChanged();
        if (layouts[wn].recordListAdapter != null) layouts[wn].recordListAdapter.notifyDataSetChanged();
        if (layouts[wn].dataListAdapter != null) layouts[wn].dataListAdapter.notifyDataSetChanged();
        if (layouts[wn].matrixAdapter != null) {
            layouts[wn].matrixAdapter.notifyDataSetChanged();
            layouts[wn].matrixAdapter.last_length = null;
        }
        if (layouts[wn].archiveListAdapter != null) layouts[wn].archiveListAdapter.notifyDataSetChanged();
        if (layouts[wn].taskManagerAdapter != null) layouts[wn].taskManagerAdapter.notifyDataSetChanged();
        if (layouts[wn].masterGridListAdapter != null) layouts[wn].masterGridListAdapter.notifyDataSetChanged();

        if (layouts[wn].tileListAdapter != null) {
            // Walks all 20 tile adapter slots.
            for (int i = 0; i < 20; i++)
                layouts[wn].tileListAdapter.get(i).notifyDataSetChanged();
        }
    }

    // returns true only when the layout was already closing
    public boolean RemoveLayout(int wn, final boolean isClosing)
    {
        boolean orientation_backup = false;

        // Checked against the current window before any slot is cleared. When it matches,
        // orientation is returned to full user rotation on every exit path.
        if (AppJniWindowIsNamedClass(CurrentWindow(), "NPTSIVCashDClass") || AppJniWindowIsNamedClass(CurrentWindow(), "RestAccDClass"))
        {
            orientation_backup = true;
        }

        if (layouts[wn] == null)
        {
            if (orientation_backup)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            }
            return false;
        }
        if (layouts[wn].isClosing)
        {
            if (orientation_backup)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            }
            return true;
        }

        // The flag is set before DoEndEditMatrixRow so the row edit ends knowing whether the
        // window is closing.
        layouts[wn].isClosing = isClosing;
        DoEndEditMatrixRow(wn);

        // An overlay window owns dialog 8, which goes with it.
        if (layouts[wn].overlayf)
        {
            removeDialog(8);
        }

        if (layouts[wn].stringListAdapter != null)
            layouts[wn].stringListAdapter.isClosing = isClosing;

        if (layouts[wn].workflowManagerAdapter != null)
            layouts[wn].workflowManagerAdapter.isClosing = isClosing;

        if (layouts[wn].controlListAdapter != null)
            layouts[wn].controlListAdapter.isClosing = isClosing;
        if (layouts[wn].recordListAdapter != null)
            layouts[wn].recordListAdapter.isClosing = isClosing;
        if (layouts[wn].matrixAdapter != null)
            layouts[wn].matrixAdapter.isClosing = isClosing;
        if (layouts[wn].matrixRowAdapter != null)
            layouts[wn].matrixRowAdapter.isClosing = isClosing;
        if (layouts[wn].archiveListAdapter != null)
            layouts[wn].archiveListAdapter.isClosing = isClosing;
        if (layouts[wn].taskManagerAdapter != null)
            layouts[wn].taskManagerAdapter.isClosing = isClosing;
        if (layouts[wn].masterGridListAdapter != null)
            layouts[wn].masterGridListAdapter.isClosing = isClosing;
        if (layouts[wn].dataListAdapter != null)
            layouts[wn].dataListAdapter.isClosing = isClosing;

        if (layouts[wn].tileListAdapter != null)
            for (int i = 0; i < 20; i++)
                if (layouts[wn].tileListAdapter.get(i) != null)
                    layouts[wn].tileListAdapter.get(i).isClosing = isClosing;

        // The slot and its action menu are cleared together. A later call for the same wn then
        // returns false at the null check.
        layouts[wn] = null;
        actionmenus[wn] = null;
        // When the current window closes, no window is current afterwards.
        if (isClosing && wn == CurrentWindow())
        {
            SetCurrentWindow(-1);
        }

        if (masterListAdapter != null)
        {
            if (masterListAdapter.wn == wn)
            {
                if (AppJniWindowIsNamedClass(wn, "MasterWClass"))
                {
                    masterListAdapter.isClosing = isClosing;
                    masterListAdapter.wn = -1;
                }
            }
        }

        if (orientation_backup)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }
        return false;
    }

    public void DisposeControls(int wn)
    {
        // Recreates the window's layout in its disposed form via CreateLayout.
        CreateLayout(wn, true, false);
    }

    // #endregion

    // =====================================================================
    // #region //// Selection Support ////

    public void SelectEditField( int wn, int tn, int cn, int postUpdateSelectAll ) {
        TextView fp;
        // Control views use id 10000 + cn. The same scheme is used by SetEditFieldText and
        // CreateProgressBar.
        int id = 10000 + cn;
        View v;
        ViewGroup layout = GetLayout(wn, tn);

        if (layout != null) {
            v = layout.findViewById(id);
            if (v != null) {
                fp = (TextView) v;
                // Focus is requested only when missing, so an already focused field keeps its
                // selection.
                if (!fp.hasFocus())
                    fp.requestFocus();
            }
        }
    }

    public void SetEditFieldText( int wn, int tn, int cn, int index, String val ) {
        int id = 10000 + cn;
        View v;

        ViewGroup layout = GetLayout(wn, tn);

        // Unlike SelectEditField, there is no null check for the layout here. GetLayout must find
        // it.
        v = layout.findViewById(id);
        if (v != null) {
            // Matrix row controls are shared by every row. The text goes to the edit field of row
            // index in the adapter's rwn window instead of the found view.
            if (IsMatrixRowControl(wn, tn, cn))
            {
                HansaListEditField field = layouts[wn].matrixRowAdapter.GetEditFieldOrNull(layouts[wn].matrixRowAdapter.rwn, index);
                if (field != null) field.editField.setText(val);
            }
            else ((TextView) v).setText(val);
        }
    }

    // #endregion

    private static class Pixel {
        private static int Dimen(Activity activity, int dimenId) {
            return activity.getResources().getDimensionPixelOffset(dimenId);
        }

        private static float GetDensity(Activity activity) {
            // Reads the shared metrics and ignores the activity argument.
            return g_metrics.density;
        }

        private static int FromM4(Activity activity, int m4) {
            // Truncates. For example, 10 units at density 2.0 give 20 px, and 3 units at density
            // 1.5 give 4 px.
            return (int) (m4 * GetDensity(activity));
        }

        private static int FromDP(Activity activity, int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, g_metrics);
        }

        private static int FromPT(Activity activity, int pt) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, g_metrics);
        }

        private static int FromSP(Activity activity, int sp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, g_metrics);
        }
    }

    // ViewSwitcher that never hands focus to its children
    private static class HansaViewSwitcher extends ViewSwitcher {

        public HansaViewSwitcher(Context context) {
            super(context);
        }

        /**
         * Adds nothing, so focus search never finds a view inside the switcher.
         */
        @Override
        public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        }

        @Override
        protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
            return true;
        }

        @Override
        public void focusableViewAvailable(View view) {
        }

        @Override
        public ArrayList<View> getFocusables(int direction) {
            return new ArrayList<>();
        }
    }

    private static class HansaProgressBar extends ProgressBar implements HansaControl {

        private int wn;
        private int tn;
        private int cn;

        public HansaProgressBar(HansaActivity p_context, int p_wn, int p_tn, int p_cn) {
            super(p_context, null, android.R.attr.progressBarStyleHorizontal);
            this.wn = p_wn;
            this.tn = p_tn;
            this.cn = p_cn;
        }

        @Override
        public int getWn() {
            return wn;
        }

        @Override
        public int getTn() {
            return tn;
        }

        @Override
        public int getCn() {
            return cn;
        }

        @Override
        public int getControlType() {
            return 11;
        }

        @Override
        public int getFn() {
            return -1;
        }
    }

    public boolean CreateProgressBar (int wn, int tn, int cn, int x, int y, int width, int height) {
        ProgressBar progressBar;
        ViewGroup layout = GetLayout(wn, tn);
        if (layout == null) return false;

        int w = Pixel.FromM4(HansaActivity.this, width);
        // Height is at least 10 units before scaling.
        int h = Pixel.FromM4(HansaActivity.this, Math.max(height, 10));
        int x_coord = Pixel.FromM4(HansaActivity.this, x);
        int y_coord = Pixel.FromM4(HansaActivity.this, y);

        // List, control-list, matrix row and tn == -1 controls get no view of their own. They
        // still report success. false is returned only when the layout is missing.
        if ((IsNewControlListControl(wn, tn, cn) && !AppJniIsMatrixControl(wn, cn))) return true;
        if (IsControlListControl(wn, tn, cn)) return true;
        if (tn == -1 || IsMatrixRowControl(wn, tn, cn)) return true;

        progressBar = new HansaProgressBar(this, wn, tn, cn);
        progressBar.setId(10000+cn);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        // Indeterminate, so the 0 of 100 progress is not drawn while this flag stays set.
        progressBar.setIndeterminate(true);

        if (AppJniWindowIsNamedClass(wn, "SetupHostingWClass"))
        {
            // Both drawables are tinted so the bar is white whichever mode is shown.
            progressBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        // Margins position the bar absolutely, in the same scaled units as its size.
        final RelativeLayout.LayoutParams lp = Helpers.RelativeLayoutParamsXY(w, h);

        lp.leftMargin = x_coord;
        lp.topMargin  = y_coord;

        progressBar.setLayoutParams(lp);

        layout.addView(progressBar, lp);

        return true;
    }
}
