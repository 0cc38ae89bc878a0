package com.rennevo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.ParcelFileDescriptor;
import android.os.ParcelUuid;
import android.os.PowerManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TwoLineListItem;
import android.widget.ViewSwitcher;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.FileProvider;
import androidx.core.view.GestureDetectorCompat;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.rennevo.aos.stderp.uk.v80.R;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class HansaActivity extends AppCompatActivity
{
    static { System.loadLibrary("hansaengine"); }

	static private final int kStringOffset = 50000;
	static private final int kColOffset = 200;
	static private final int kMenuOffset = 40000;
	static private final int InvisbleMenu = 99;
	static private final int SpecMenu = 100;
	static private final int kMenuNrMultplier = 50;
	static private final int kTileControlListTag = 30001;
    static private final int kModeNavigatorTag = 30026;
    static private final int kControlListTag = 30000;
    static private final int kMasterControlList = -119;
    static private final int kControlTagOffset = 10000;
	static private final int kLabelTagOffset = 20000;
	static private final int kNewControlListTag = 70000;
	static private final int kNewControlListTileOffset = 1000;
	static private final int kDatePickerTagOffset = 25000;
    static private final int kMatrixRowListTag = 30025;
    static private final int kPaintViewTag = 60000;
    static private final int k4NoTile = -100;
    static private final int k4BottomBarTile = -3;
    static private final int k4TitleBarTile = -4;
    static private final int k4ToolBarTile = -1;
    static private final int k4DrawerTile = -2;
    static private final int k4MainTile = 0;
    static private final int k4MatrixRowTile = 0;
    static private final int k4ToDoActivitiesTile = 1;
    static private final int k4ToDoFilterTile = 2;
    static private final int MaxWTiles = 20;
    public static final int PERMISSION_ASK = 1001;
	public static DisplayMetrics g_metrics;
	public static Window g_window;
	public static Rect g_wrt;
    private WebView reportWebView;
    private AlertDialog serverRunningDialog;
    final static private int kServerRunningDialog = 2;
    private AlertDialog datePickerDialog;
    final static private int kDatePickerDialog = 1;
    private AlertDialog editFieldDialog;
    final static private int kEditFieldDialog = 3;
    private HansaListRadioButtonGroup radioButtonDialogOwner;
    final static private int kRadioButtonDialog = 4;
    final static private int kMatrixRowDialog = 5;
    final static private int kTrippleChoiceDialog = 6;
	final static private int kCameraDialog = 7;
    final static private int kOverlayWindow = 8;
    final static private int kAttachDisplay = 8;
    private static final int kWebView = 9;
    private static final int kCheckBox = 1;
    private static final int kEditField = 2;
    private static final int kTextField = 4;
    private static final int kLabel = 7;
    private static final int kRadioButtonGroup = 3;
    private static final int kPushButton = 6;
    private static final int kProgressBar = 11;
    private static final int kRadioButton = 10;
    private static final int kNavigationMenu = 15;
	private int timerInterval;
	final private HansaActivity activity = this;
	private ProgressBar gpb = null;
	private Menu optionsMenu;
	private WeakReference<View> gLastMenuView;
	private boolean editGainedFocus = false;
	private boolean getEditGainedFocus() { return editGainedFocus; }
	private int getEditGainedFocusFn() { return editGainedFocusFn; }
	private int getEditLostFocusFn() { return editLostFocusFn; }
	/**
	 * A true flag stores fn as the gained-focus function and a false flag as the lost-focus one,
	 * so each keeps its last value independently.
	 */
	private void setEditGainedFocus(boolean f, int fn) {
		editGainedFocus = f;
		if (f)
			editGainedFocusFn = fn;
		else
			editLostFocusFn = fn;
	}
	private int editGainedFocusFn = -1;
	private int editLostFocusFn = -1;
	private BroadcastReceiver gBroadcastReceiver = null;
	private BluetoothDevice gBTDevice = null;
	private BluetoothSocket gBTSocket = null;
	private boolean gDiscoverBluetoothDevices = false;
	private static final int kBluetoothRequestEnable = 2;
    private InputStream btInStream = null;
    private OutputStream btOutStream = null;
    private Bitmap curDrawBm;
	private Canvas curCanvas;
	private int curPointH = 0;
	private int curPointV = 0;
	private final int curContextMenuId;
	private final boolean show_activity_indicator;
    private final Handler timerHandler = new Handler();
	private int foregroundInterval = 0;
	private int backgroundInterval = 0;
    private long appTimerFunc = 0;
	public SipManager gSipManager = null;
	public SipProfile gSipProfile = null;
	public IncomingCallReceiver gCallReceiver = null;
	private static final int kExtendedPlusMenu = 24;

    private int mainTileHeight() {
        return IsAndroidTablet() ? 400 : 200;
    }

    private int tileBarHeight() {
        return IsAndroidTablet() ? 80 : 70;
    }
    private HansaMasterListAdapter masterListAdapter = null;
    private HansaViewSwitcher viewSwitcher = null;
    private LinearLayout rootLayout = null;
    private LinearLayout splashLayout = null;
	private Handler uiEventsHandler = null;
	private boolean processingEventsf = false;
	private boolean lockControlListFocusChangesf = false;
	private Handler startEngineHandler = null;
	PowerManager.WakeLock wakeLock = null;
	private final Runnable timerTask;
	private final Runnable uiEventsTask;
	private final Runnable startEngineTask;

	public HansaActivity() {
		curContextMenuId = -1;
		reverse_next_animation = false;
		show_activity_indicator = false;
		// Launchers are registered in the constructor because AndroidX accepts registration only
		// before the activity is started.
		worldlineLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				// Only an OK result with data is forwarded. A missing WPI_RESPONSE extra reaches
				// the engine as null.
				if (result.getResultCode() == RESULT_OK) {
					Intent data = result.getData();
					if (data != null) {
						String response = data.getStringExtra("WPI_RESPONSE");
						AppJniJavascriptCallHal("WorldlinePayOnResponse", response, -1);
					}
				}
			}
		});
		autoupdateLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				result -> finish());
		g_metrics = new DisplayMetrics();
		g_wrt = new Rect();
		timerTask = new Runnable() {
			@Override
			public void run() {
				// The engine tick is skipped, not queued, while events are being processed.
				// Rescheduling still happens, so the timer keeps running.
				if (!processingEventsf)
					OnAppTimer(appTimerFunc);
				// Removing before reposting keeps at most one pending run, even if the task was
				// also posted elsewhere.
				timerHandler.removeCallbacks(this);
				timerHandler.postDelayed(HansaActivity.this.timerTask, timerInterval);
			}
		};
		uiEventsTask = new Runnable() {
			@Override
			public void run() {
				// Quits the looper of the thread running this task, which ends its Looper.loop()
				// call. The handler is then dropped, so a new one is needed for the next run.
				Looper.myLooper().quit();
				uiEventsHandler.removeCallbacks(this);
				uiEventsHandler = null;
			}
		};
		startEngineTask = () -> {
			// The root layout is built first. The engine start is posted as a separate message, so
			// it runs only after this message finishes and the layout exists.
			CreateRootLayout();
			new Handler().post(() -> AppJniStartEngine(activity.getAssets()));
			startEngineHandler = null;
		};
	}

	public void lockControlListFocusChanges() {
		Log.d("HansaActivity", "lockControlListFocusChanges");
		lockControlListFocusChangesf = true;
	}

	public void unlockControlListFocusChanges() {
		lockControlListFocusChangesf = false;
	}

	/**
	 * Rebuilds appMenu from actionmenus[whichMenu]. whichMenu must stay below 100. A positive
	 * index with no list leaves the menu empty. Zero or below gets a single blank placeholder with
	 * id -1. Labels "(-" add no item.
	 */
	private void setupMenu(int whichMenu, Menu appMenu) {
		int numItems;
		ArrayList<HansaMenuItem> this_menu = null;
		int menuId = 0;
		Bitmap this_icon_bm = null;
		BitmapDrawable this_icon_bmd = null;
		String[] hansaString = new String[1];

		appMenu.clear();
		if (whichMenu > 0)
			this_menu = actionmenus[whichMenu];
		if (this_menu != null) {
			numItems = this_menu.size();
			for (int i = 0; i < numItems; i++) {
				// An icon number of 0 means the entry has no icon.
				if (this_menu.get(i).iconn != 0)
					this_icon_bm = Helpers.BitmapFromPix(this_menu.get(i).iconn);
				else
					this_icon_bm = null;
				if (this_icon_bm != null)
					this_icon_bmd = new BitmapDrawable(getResources(), this_icon_bm);
				else
					this_icon_bmd = null;
				// submenu below zero makes an always-shown action with id cn plus 10000. Zero
				// makes an overflow item. A positive value makes a submenu filled from the engine.
				if (this_menu.get(i).submenu > -1) {
					if (this_menu.get(i).submenu != 0) {
						SubMenu mi = appMenu.addSubMenu(0, this_menu.get(i).cn, i, this_menu.get(i).label);
						if (this_icon_bmd != null)
							mi.setIcon(this_icon_bmd);
						// Asks the engine for entries until it returns false. hansaString[0]
						// carries each label back.
						for (int j = 0; AppJniGetMenuItem(whichMenu, j, this_menu.get(i).submenu, hansaString, -1); j++) {
							if (!hansaString[0].equals("(-")) {
								// Ids are 40000 + submenu*50 + j + 1. For example, submenu 2,
								// entry 3 gives 40104. Ids stay unique while each submenu has at
								// most 50 entries.
								MenuItem m = mi.add(0, kMenuOffset + j + (this_menu.get(i).submenu * kMenuNrMultplier) + 1, j, hansaString[0]);
								m.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
							}
						}
					} else {
						if (!this_menu.get(i).label.equals("(-")) {
							if (this_icon_bmd == null) {
								// Overflow ids are 40701 plus menuId. For example, the third
								// counted entry gets 40703.
								MenuItem m = appMenu.add(0, menuId + kMenuOffset + 701, i, this_menu.get(i).label);
								m.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
							} else {
								MenuItem m = appMenu.add(0, menuId + kMenuOffset + 701, i, this_menu.get(i).label);
								m.setIcon(this_icon_bmd);
								m.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
							}
						}
					}
					// Counts every entry with submenu of 0 or more, separators included, so ids
					// follow position among those entries.
					menuId++;
				} else {
					if (!this_menu.get(i).label.equals("(-")) {
						if (this_icon_bmd != null) {
							MenuItem mi = appMenu.add(0, this_menu.get(i).cn + kControlTagOffset, i, this_menu.get(i).label);
							mi.setIcon(this_icon_bmd);
							mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
						} else {
							MenuItem m = appMenu.add(0, this_menu.get(i).cn + kControlTagOffset, i, this_menu.get(i).label);
							m.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
						}
					}
				}
			}
		} else if (whichMenu < 1) {
			MenuItem mi = appMenu.add(0, -1, 0, "");
			mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

    /**
     * nr_items must not be negative. Each value is fetched from the engine in order 0 to
     * nr_items-1.
     */
    public CharSequence[] GetRadioButtonListItems(int window_nr, int radio_button_nr, int nr_items) {
        CharSequence[] items = new CharSequence[nr_items];

        for (int i = 0; i < nr_items; i++)
            items[i] = AppJniGetRadioButtonValue(window_nr, radio_button_nr, i);
        return items;
    }

	/**
	 * Returns the first matching index or -1. A null element throws. The element's equals is used,
	 * so a String never matches another CharSequence type holding the same text.
	 */
	public int GetIndexInArrayOf(CharSequence[] theCSArray, CharSequence theCS) {
		for (int i = 0; i < theCSArray.length; i++) {
			if (theCSArray[i].equals(theCS))
				return i;
		}
		return -1;
	}
	private static final int kOpenWindowsMenu = 21;
	private static final int kContextMenu = 22;
	private static final int kRLHeaderMenu = 23;
	private static final int kMakeCallMenu = 26;
	private static final int kStringListRowMenu = 13;
	private static final int kSubPlusMenu = 20;
	private static final int kRegPlusListMenu = 25;
	private static final int kPlusMenuTypeButton = 0;
	private static final int kPlusMenuTypeMenu = 1;
	private static final int kPlusMenuTypeNavCenter = 2;
	private static final int kSubHelpMenu = 19;
	private static final int kScreenOptionsMenu = 18;
	private static final int kRecordActionsMenu = 17;
	private static final int kShareAndPrintMenu = 16;
	private static final int kToolsMenu = 14;
	private static final int kMatrixRowMenu = 12;
	private static final int kRecordListRowMenu = 11;
	private static final int kLanguageMenu = 8;
	private static final int AppleMenu = 1;
	private static final int FileMenu = 2;
	private static final int EditMenu = 3;
	private static final int CmdMenu = 4;
	private static final int WCMenu = 5;
	private static final int HelpMenu = 6;
	private static final int kArchivePlusMenu = 7;
	private static final int kArchiveRowMenu = 10;
	/**
	 * submenu selects how setupMenu builds the entry. Below zero is an action button, zero an
	 * overflow item, above zero a submenu number passed to the engine. cn is used in ids only for
	 * action buttons and submenus.
	 */
	private class HansaMenuItem {
		public int cn;
		public String label;
		public int iconn;
		public int submenu;
		public HansaMenuItem(int acn, String alabel, int aicon, int asubmenu) {
			cn = acn;
			label = alabel;
			iconn = aicon;
			submenu = asubmenu;
		}
	}
	private static final int kMatrix = 5;
	private static final int kNumMenus = 6;
	private static final int kImagePickerCamera = 0;
	private static final int kImagePickerAlbum = 1;
	private static final int kSettingsMenu = 9;
	private static final int kKeyboardTypeNumeric = 1;
	private static final int kKeyboardTypeDecimal = 2;
	private static final int kKeyboardTypeAlphabetic = 3;
	private static final int kKeyboardTypeURL = 4;
	private static final int kKeyboardTypeDateTime = 5;
	private static final int kKeyboardTypeEmail = 6;
	private static final int kKeyboardTypeNone = 7;
	private static final int kGuiFontNone = 1;
	private static final int kGuiFontNormal = 2;
	private static final int kGuiFontEdit = 3;
	private static final int kGuiFontFixed = 4;
	private static final int kGuiFontFrameLabel = 5;
	private static final int kGuiFontLabel = 6;
	private static final int kGuiFontLargeEdit = 7;
	private static final int kGuiFontMatLabel = 8;
	private static final int kGuiFontReport = 9;
	private static final int kGuiFontSmall = 10;
	private static final int kGuiFontCustom = 11;
	private static final int kGuiFontNewLabel = 12;
	private static final int kGuiFontNewLabelBold = 13;
	private static final int kTransparentColor = 0xFFFFFF;
	private static final int kDarkBackground = 0xFF04537F;
	private static final int kLightBackground = 0xFFE7EFF7;
	private static final int kHeaderBackgroundColor = 0xFF306000;
	private static final int kFontSizeSmall = -1;
	private static final int kFontSizeMedium = -2;
	private static final int kFontSizeLarge = -3;
    private static final int kHTabToolbarTag = 30022;
    private static final int kScrollViewTag = 30023;
    private static final int kScrollViewLayoutTag = 30024;
	private static final int kMasterListWidth = 320;
	@SuppressWarnings("unchecked")
	final private ArrayList<HansaMenuItem>[] actionmenus = new ArrayList[100];
    final private HansaLayout[] layouts = new HansaLayout[100];

	private ActivityResultLauncher<Intent> autoupdateLauncher;
	private ActivityResultLauncher<Intent> worldlineLauncher;

    private static final int kToolbarButtonLinkCentral = 2000;
    private static final int kToolbarButtonWorkflowManager = 2001;
    private static final int kToolbarButtonCommunicator = 2002;
    private static final int kToolbarButtonShareAndPrint = 2003;
    private static final int kToolbarButtonWorkFlowAttachments = 2004;
    private static final int kToolbarButtonChangeModule = 2005;
    private static final int kToolbarButtonToDoFilters = 2006;
    private static final int kToolbarButtonSave = 2007;
    private static final int kToolbarButtonRecordActions = 2008;
    private static final int kToolbarButtonConnect = 2009;
    private static final int kToolbarButtonRun = 2010;
    private static final int kToolbarButtonDone = 2011;
    private static final int kToolbarButtonCamera = 2012;
    private static final int kToolbarItemTagStart = 1000;

    private int curWn = -1;

    @Override
    protected Dialog onCreateDialog(int id, Bundle args)  {
        // 5 dp in pixels, used as the padding around the edit field in dialog 3.
        final int editFieldPadding = HansaActivity.Pixel.FromDP(this, 5);
        
        Dialog dialog = null;

        switch(id) {
            case kDatePickerDialog:
                {
                    HansaDatePicker datePicker = new HansaDatePicker(
                            this,
                            args.getInt  ("wn"),
                            args.getInt  ("tn"),
                            args.getInt  ("cn"),
                            args.getInt  ("fn"),
                            args.getInt  ("rwn"),
                            args.getCharSequence("text")
                    );

                    // The id lets the button handlers find the picker again through
                    // datePickerDialog.
                    datePicker.setId(1);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setView(datePicker);

                    builder.setTitle(args.getCharSequence("label"));

                    builder.setInverseBackgroundForced(true);

                    builder.setPositiveButton(
                                android.R.string.ok,
                                (DialogInterface dialogx, int which) -> {
                                    HansaDatePicker datePickerx = datePickerDialog.findViewById(1);
                                    // The soft keyboard is hidden before the dialog goes away,
                                    // while the text view still has a window token.
                                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    mgr.hideSoftInputFromWindow(datePickerx.getTextView().getWindowToken(), 0);
                                    Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + datePickerx.getWn() + "), HansaEditField text=" + datePickerx.getText());
                                    // The picker's text is sent between AppJniEditFieldBeginEdit
                                    // and AppJniEditFieldEndEdit, and the window's lists are
                                    // reloaded only after the edit is closed.
                                    AppJniEditFieldBeginEdit(datePickerx.getWn(), datePickerx.getTn(), datePickerx.getCn(), datePickerx.getFn());
                                    SetEditFieldText(datePickerx.getWn(), datePickerx.getTn(), datePickerx.getCn(), datePickerx.getFn(), datePickerx.getText().toString());
                                    AppJniEditFieldEndEdit(datePickerx.getWn(), datePickerx.getTn(), datePickerx.getCn(), datePickerx.getFn());
                                    // removeDialog drops the managed dialog, so the next
                                    // showDialog(1) builds a new one from fresh args instead of
                                    // reusing this one.
                                    removeDialog(kDatePickerDialog);
                                    datePickerDialog = null;
                                    ReloadLists(datePickerx.getWn());
                                }
                            );

                    // Cancel and back only close the picker; no text reaches the edit field.
                    builder.setNegativeButton(
                                android.R.string.cancel,
                                (DialogInterface dialogx, int button) -> {
                                    HansaDatePicker datePickerx = datePickerDialog.findViewById(1);
                                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    mgr.hideSoftInputFromWindow(datePickerx.getTextView().getWindowToken(), 0);
                                    removeDialog(kDatePickerDialog);
                                    datePickerDialog = null;
                                }
                            );

                    builder.setOnCancelListener((DialogInterface dialogx) -> {
                        HansaDatePicker datePickerx = datePickerDialog.findViewById(1);
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(datePickerx.getTextView().getWindowToken(), 0);
                        removeDialog (kDatePickerDialog);
                        datePickerDialog = null;
                    });

                    datePickerDialog = builder.create()	;

                    dialog = datePickerDialog;

                    datePickerDialog.show();
                    return dialog;
                }

            case kServerRunningDialog:
                AlertDialog.Builder builderServerRunning = new AlertDialog.Builder (this);

                builderServerRunning.setCancelable ( true );
                builderServerRunning.setMessage    ( "Server running" );

                // Both cancelling and Stop quit the app. serverRunningDialog is cleared so
                // CreateServerRunningDialog can show the dialog again.
                builderServerRunning.setOnCancelListener(dialogInterface -> {
                    OnAppQuit();
                    serverRunningDialog = null;
                });

                builderServerRunning.setNegativeButton(
                        "Stop",
                        (DialogInterface dialogInterface, int i) ->  {
                            OnAppQuit();
                            serverRunningDialog.dismiss();
                            serverRunningDialog = null;
                        }
                );

                serverRunningDialog = builderServerRunning.show();

                dialog = serverRunningDialog;
                return dialog;

            case kEditFieldDialog:
                {
                    LinearLayout editFieldLayout = new LinearLayout(this);

                    editFieldLayout.setOrientation  (LinearLayout.VERTICAL);

                    editFieldLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                    editFieldLayout.setPadding(editFieldPadding, editFieldPadding, editFieldPadding, editFieldPadding);

                    // password text is kept out of the log
                    final boolean passwdf = args.getBoolean("passwdf");

                    HansaEditField editField = DoCreateEditField(
                            args.getInt       ("wn"),
                            args.getInt       ("tn"),
                            args.getInt       ("cn"),
                            args.getInt       ("fn"),
                            args.getCharSequence("text"),
                            args.getInt       ("keyboard_type"),
                            args.getBoolean   ("passwdf"),
                            null,
                            false
                    );
                    // The edit field has id 1 and its layout id 2; the handlers below look the
                    // field up by id 1 through editFieldDialog.
                    editField.setId(1);

                    editFieldLayout.setId(2);

                    editFieldLayout.addView(editField);

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

                    builder2.setView(editFieldLayout);

                    builder2.setTitle(args.getCharSequence("label"));

                    builder2.setInverseBackgroundForced(true);

                    builder2.setPositiveButton(
                              android.R.string.ok,
                              (DialogInterface dialogInterface, int i) -> {
                                      HansaEditField editFieldx = editFieldDialog.findViewById(1);
                                      InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                      mgr.hideSoftInputFromWindow(editFieldx.getWindowToken(), 0);
                                      Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + editFieldx.wn + "), HansaEditField text=" + (passwdf ? "(hidden)" : editFieldx.getText()));
                                      // The OK path only ends the edit; the text typed into the
                                      // field is left as it is.
                                      AppJniEditFieldEndEdit(editFieldx.wn, editFieldx.tn, editFieldx.cn, editFieldx.fn);
                                      removeDialog(kEditFieldDialog);
                                      editFieldDialog = null;
                                      ReloadLists(editFieldx.getWn());
                                  }
                            );

                    builder2.setNegativeButton(
                              android.R.string.cancel,
                              (DialogInterface dialogInterface, int i) -> {
                                      HansaEditField editFieldx = editFieldDialog.findViewById(1);
                                      // The original text is restored before the edit is ended, so
                                      // AppJniEditFieldEndEdit sees the value from before the
                                      // dialog.
                                      editFieldx.restoreOriginalText();
                                      InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                      mgr.hideSoftInputFromWindow(editFieldx.getWindowToken(), 0);
                                      Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + editFieldx.wn + "), HansaEditField text=" + (passwdf ? "(hidden)" : editFieldx.getText()));
                                      AppJniEditFieldEndEdit(editFieldx.wn, editFieldx.tn, editFieldx.cn, editFieldx.fn);
                                      removeDialog(kEditFieldDialog);
                                      editFieldDialog = null;
                                  }
                             );

                    builder2.setOnCancelListener((DialogInterface dialogInterface) -> {
                        HansaEditField editFieldx = editFieldDialog.findViewById(1);
                        editFieldx.restoreOriginalText();
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(editFieldx.getWindowToken(), 0);
                        Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + editFieldx.wn + "), HansaEditField text=" + (passwdf ? "(hidden)" : editFieldx.getText()));
                        AppJniEditFieldEndEdit(editFieldx.wn, editFieldx.tn, editFieldx.cn, editFieldx.fn);
                        removeDialog(kEditFieldDialog);
                        editFieldDialog = null;
                    });

                    editFieldDialog = builder2.create()	;

                    dialog = editFieldDialog;

                    editFieldDialog.show();

                    return dialog;
                }

            case kRadioButtonDialog:
                AlertDialog.Builder builder4 = new AlertDialog.Builder(this);

                builder4.setTitle(args.getCharSequence("label"));

                builder4.setInverseBackgroundForced(true);

                CharSequence[] radioButtonItems = GetRadioButtonListItems(
                        args.getInt ("wn"),
                        args.getInt ("cn"),
                        args.getInt ("item_count")
                );

                int radioButtonIndex = GetIndexInArrayOf(
                        radioButtonItems,
                        args.getCharSequence("value")
                    );

                // The group is looked up in the layout of wn and tn under cn plus 10000, e.g. cn 7
                // becomes 10007. It is kept so the OK handler knows which group to update.
                radioButtonDialogOwner = (HansaListRadioButtonGroup) GetLayout(
                        args.getInt("wn"),
                        args.getInt("tn")
                    ).findViewById(
                        args.getInt("cn") + kControlTagOffset
                    );

                // A checked index of -1 leaves no item preselected.
                builder4.setSingleChoiceItems(
                        radioButtonItems,
                        radioButtonIndex,

                        //
                        //  The choice is read when OK is pressed:
                        //
                        (DialogInterface dialogInterface, int i) -> { }
                    );

                builder4.setPositiveButton(
                        android.R.string.ok,
                        (DialogInterface dialogInterface, int i) -> {
                            AlertDialog alertDialog = (AlertDialog) dialogInterface;
                            // getCheckedItemPosition() returns -1 when nothing is checked, and
                            // that value is passed on as it is.
                            AppJniSetSelectedRadioButton(
                                    radioButtonDialogOwner.getWn  (),
                                    radioButtonDialogOwner.getCn  (),
                                    alertDialog.getListView().getCheckedItemPosition()
                                );
                            removeDialog(kRadioButtonDialog);
                            // Cleared on every exit path, so no group is held after the dialog
                            // closes.
                            radioButtonDialogOwner = null;
                        }
                    );

                builder4.setNegativeButton(
                        android.R.string.cancel,
                        (DialogInterface dialogInterface, int i) -> {
                            removeDialog(kRadioButtonDialog);
                            radioButtonDialogOwner = null;
                        }
                    );

                builder4.setOnCancelListener((DialogInterface dialogInterface) -> {
                    removeDialog(kRadioButtonDialog);
                    radioButtonDialogOwner = null;
                });

                dialog = builder4.create();

                dialog.show();
                return dialog;

            case kMatrixRowDialog:
                AlertDialog.Builder builder5 = new AlertDialog.Builder(this);

                builder5.setInverseBackgroundForced(true);

                CreateMatrixRow(
                        args.getInt ("wn" ),
                        args.getInt ("tn" ),
                        args.getInt ("cn" ),
                        args.getInt ("rwn")
                );

                // The list comes from layouts[wn].matrixRowAdapter, which must be set by the time
                // this runs.
                builder5.setAdapter(
                        layouts[ args.getInt ("wn") ].matrixRowAdapter,

                        (DialogInterface dialogInterface, int i) -> {
                            HansaControl control = (HansaControl)layouts[ CurrentWindow() ].matrixRowAdapter.controls.get (i);

                            // Only control type 2 is handled; the cast to HansaListEditField below
                            // depends on this check.
                            if (control.getControlType() != kEditField) {
                                return;
                            }

                            HansaListEditField editField = (HansaListEditField) control;

                            removeDialog(kMatrixRowDialog);

                            // The adapter is cleared before the next dialog opens.
                            layouts[ CurrentWindow() ].matrixRowAdapter = null;

                            // A paste window named PASTECURDATE, in any letter case, opens the
                            // date picker (dialog 1) with keyboard type 5 and no password masking.
                            if (editField.getPasteWindowName ()	!= null
                                    && editField.getPasteWindowName ().toString().compareToIgnoreCase("PASTECURDATE")== 0)  {
                                Bundle dbundle = new Bundle();

                                dbundle.putInt    ("wn"      , control.getWn());
                                dbundle.putInt    ("tn"      , control.getTn());
                                dbundle.putInt    ("cn"      , control.getCn());
                                dbundle.putInt    ("fn"      , control.getFn());
                                dbundle.putInt    ("keyboard_type"  , kKeyboardTypeDateTime   );
                                dbundle.putBoolean  ("passwdf"  , false                     );
                                dbundle.putCharSequence ("label"  , editField.getLabel ()       );
                                dbundle.putCharSequence ("text"     , editField.getValue() );

                                showDialog (kDatePickerDialog, dbundle);
                        } else if (editField.getPasteWindowName () != null) {
                                // Any other paste window gets the field's value, with the field's
                                // text selected first.
                                editField.editField            .selectAll                                      (                                   );
                                AppJniShowPasteWindow          (control.getWn ()                   , control.getCn(), control.getFn(), editField.getPasteWindowName ().toString(), editField.getValue ().toString()   );
                        reverse_next_animation =true;
                        } else {
                                // Without a paste window the field is edited in dialog 3 with its
                                // own keyboard type and password flag.
                                Bundle dbundle = new Bundle();

                                dbundle.putInt    ("wn"      , control.getWn());
                                dbundle.putInt    ("tn"      , control.getTn());
                                dbundle.putInt    ("cn"      , control.getCn());
                                dbundle.putInt    ("fn"      , control.getFn());
                                dbundle.putInt    ("keyboard_type"  , editField.getKeyboardType()                 );
                                dbundle.putBoolean  ("passwdf"  , editField.IsPasswordField()           );
                                dbundle.putCharSequence ("label"  , editField.getLabel()                );
                                dbundle.putCharSequence ("text"     , editField.getValue()          );

                                showDialog (kEditFieldDialog, dbundle);
                            }
                        }
                    );

            builder5.setPositiveButton (
                    android.R.string.ok,
                 (DialogInterface dialogInterface, int which) -> {
            removeDialog (kMatrixRowDialog);

            layouts[ CurrentWindow() ].matrixRowAdapter = null;
                    }
                );

            builder5.setNegativeButton(android.R.string.cancel,
                (DialogInterface dialogInterface, int i) -> {
                    removeDialog(kMatrixRowDialog);

            layouts[ CurrentWindow() ].matrixRowAdapter = null;
               }
            );

            builder5.setOnCancelListener(
                     (DialogInterface dialogInterface) -> {
                                    removeDialog(kMatrixRowDialog);
                                    layouts[ CurrentWindow() ].matrixRowAdapter = null;
                            }
            );

            dialog = builder5.create();

            dialog.show();
            return dialog;

            case kTrippleChoiceDialog:
            builder5 = new AlertDialog.Builder (this);

            builder5.setTitle   (args.getCharSequence ("title"));
            builder5.setMessage (args.getCharSequence ("str" ));

                    // Each button is added only when its label is non-empty. str1, str2 and str4
                    // must all be present in args, because a missing key gives null and length()
                    // then throws.
                    if (args.getCharSequence    ("str1").length () > 0)
                     { builder5.setPositiveButton (
                args.getCharSequence("str1"),

                     (DialogInterface dialogInterface, int i) -> {
                                     // The number passed back tells which button was chosen: 1, 2
                                     // or 4.
                                     AppJniTrippleChoiceSelected(1);
                                     removeDialog (kTrippleChoiceDialog);
                        });
                }

                if (args.getCharSequence  ("str2").length () > 0)
                    { builder5.setNegativeButton (
                            args.getCharSequence ("str2"),
                         (DialogInterface dialogInterface, int i) -> {
                                    AppJniTrippleChoiceSelected(2);
                                    removeDialog (kTrippleChoiceDialog);
                                   }
                           );
                }

                if (args.getCharSequence  ("str4").length () > 0)
                    { builder5.setNeutralButton (
                        args.getCharSequence ("str4"),

                         (DialogInterface dialogInterface, int i) -> {
                                    AppJniTrippleChoiceSelected(4);
                                    removeDialog (kTrippleChoiceDialog);
                                   }
                              );
            }

            dialog = builder5.create();

            // Neither back nor an outside touch closes this dialog, so it closes only through one
            // of its buttons.
            dialog.setCancelable          (false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();

            return dialog;

            case kCameraDialog:
                builder5 = new AlertDialog.Builder(this);

                builder5.setTitle (args.getCharSequence("title"));

                    if (args.getCharSequence("str1").length() > 0)  {
                        final int wn = args.getInt("wn");
                        builder5.setPositiveButton(
                                args.getCharSequence("str1"),

                                (DialogInterface dialogInterface, int i) -> {
                                    // Picker choice 0 belongs to the str1 button and 1 to the str2
                                    // button.
                                    DoImagePickerSelected(wn, kImagePickerCamera);
                                    removeDialog(kCameraDialog);
                               });
                }

                if (args.getCharSequence("str2").length() > 0) {
                    final int wn = args.getInt("wn");
                    builder5.setNeutralButton(
                            args.getCharSequence("str2"),

                            (DialogInterface dialogInterface, int i) -> {
                            DoImagePickerSelected(wn, kImagePickerAlbum);
                            removeDialog (kCameraDialog);
                           }
                    );
                }

                dialog = builder5.create();

                dialog.setCancelable (false);
                dialog.setCanceledOnTouchOutside(false);

                dialog.show();

            return dialog;

            case kOverlayWindow:

                final int windowId = args.getInt("wn");

                builder5 = new AlertDialog.Builder(this);

                // The window's own layout becomes the dialog content, so it must have no other
                // parent at this point.
                builder5.setView(layouts[windowId].layout);

                    builder5.setOnCancelListener(
                        (DialogInterface dialogInterface) -> {
                                    removeDialog(kOverlayWindow);

                                    // Back on the dialog is passed to the window only while the
                                    // window is not already closing.
                                    if (!layouts[windowId].isClosing)  {
                                        AppJniBackPressed(windowId);
                                    }
                               }
                            );

                            dialog = builder5.create();

                            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

                            // Starts from the dialog's current window attributes, so fields not
                            // set here keep their values.
                            wmlp.copyFrom(dialog.getWindow().getAttributes());

                            wmlp.gravity = Gravity.TOP | Gravity.LEFT;

                            dialog.show();

                            // The window is placed at the layout's x and y from the top-left
                            // corner and made at least as large as the layout's w and h.
                            wmlp.x = layouts[windowId].x;
                            wmlp.y = layouts[windowId].y;

                            wmlp.width = Math.max(wmlp.width, layouts[windowId].w);
                            wmlp.height = Math.max(wmlp.height, layouts[windowId].h);

                            dialog.getWindow().setAttributes(wmlp);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            return dialog;
                    }

            // Any other id gives no dialog.
            return null;
    }

    private class IdleHandler implements MessageQueue.IdleHandler {
        private final Looper looper;

        protected IdleHandler (Looper looper)  {
            this.looper = looper;
        }

        @Override
        public boolean queueIdle() {
            // A new Handler replaces uiEventsHandler on every idle call; it is bound to the looper
            // captured when ProcessEvents started.
            uiEventsHandler = new Handler(looper);
            uiEventsHandler.post(uiEventsTask);

            // Returning false removes this handler from the queue after its first call, so each
            // ProcessEvents call posts uiEventsTask once.
            return false;
        }
    }

    public void ProcessEvents (boolean force) {
        final boolean wasProcessing = processingEventsf;

        // While events are being processed, a further call returns at once unless force is set; a
        // forced call nests another loop.
        if (wasProcessing && !force) {
                return;
            }

        final Looper queueLooper = Looper.myLooper();

        // The idle handler fires once the nested loop has drained its queue, then posts
        // uiEventsTask, so that task runs inside the loop started below.
        Looper.myQueue().addIdleHandler(
                new HansaActivity.IdleHandler(queueLooper)
        );

        // During a modal action the flag keeps its old value, so calls made from inside the loop
        // are not turned away by the check above.
        if (!AppJniIsModalAction()) {
                processingEventsf = true;
            }

        // Looper.loop() runs a nested message loop on this thread and returns only when the looper
        // quits or a dispatched message throws. A RuntimeException is caught here so that it ends
        // the nested loop and control goes back to the caller.
        try {
            Looper.loop();
        } catch (RuntimeException re) { }

        // Restores the caller's state rather than clearing it, so an outer ProcessEvents still
        // counts as processing after a nested one returns.
        processingEventsf = wasProcessing;
    }

    public void CreateProgressDialog(int value, int total, String msg) {
        if (splashLayout != null)  {
            final View loadinglayout = splashLayout.findViewById(R.id.splash_rel_layout);

            ((Button) loadinglayout.findViewById(R.id.continue_button)).setVisibility(View.INVISIBLE);

            final ProgressBar pb = (ProgressBar) splashLayout.findViewById(R.id.splash_rel_layout).findViewById(R.id.progress_bar);

            pb.setMax(total);

            int p;

            // Steps the bar one unit at a time from its current progress up to value. If value is
            // below the current progress nothing changes, so the splash bar never moves backwards.
            for (p=pb.getProgress(); p<=value; p++)  {
                pb.setProgress(p);
            }

            // Once value reaches total the splash is dropped for good and later calls take the
            // branch below. Window 2 is shown before window 1, and only if it exists.
            if (value >= total)  {
                pb.setVisibility(View.INVISIBLE);
                splashLayout = null;

                if (layouts[2] != null)  {
                    ShowLayout(2, true);
                }
                ShowLayout(1, true);
            }
        } else if (CurrentWindow()>0)  {
            // Reached only when no splash is shown and CurrentWindow() is above 0. The strip is
            // built only while no bar is active; every call shows its message and progress on it.
            if (gpb==null)  {
                final ViewGroup layout     = GetLayout (CurrentWindow(), 0);

                gpb = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);

                if (layout != null)  {
                    final float DENSITY  = HansaActivity.Pixel.GetDensity(this);

                    RelativeLayout barLayout = new RelativeLayout(this);
                        barLayout.setBackgroundColor(
                                getResources().getColor(
                                    R.color.window_bg_color,
                                    getTheme()
                                )
                            );

                    // The strip size is 180 scaled by density and truncated, e.g. 495 px at
                    // density 2.75.
                    RelativeLayout.LayoutParams barParams = Helpers.RelativeLayoutParamsMY((int)(180 * DENSITY));
                        barParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    barParams.leftMargin  = Pixel.FromM4(this, 10);
                    barParams.rightMargin = Pixel.FromM4(this, 10);

                    layout.addView(barLayout, barParams);

                    TextView progressLabel = new TextView (this);

                    progressLabel.setFocusable (false);
                    progressLabel.setSingleLine(true);
                    progressLabel.setText      (msg);

                    RelativeLayout.LayoutParams labelParams = Helpers.RelativeLayoutParamsMY((int)(50 * DENSITY));
                        labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    progressLabel.setLayoutParams (labelParams);

                    barLayout.addView(progressLabel, labelParams);

                    progressLabel.setTextAppearance (this, android.R.style.TextAppearance_Large);
                    progressLabel.setGravity(Gravity.CENTER);

                    RelativeLayout.LayoutParams centerParams = Helpers.RelativeLayoutParamsMY((int)(150 * DENSITY));

                    centerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    gpb.setMinimumHeight(30);
                    gpb.setMinimumWidth(180);

                    gpb.setLayoutParams (centerParams);

                    barLayout.addView(gpb, centerParams);
                }

                gpb.setProgress     (0      );
                // Every new bar starts as an indeterminate bar on a 0 to 100 scale.
                gpb.setMax          (100    );
                gpb.setIndeterminate(true   );
            }

                if (total > 0)  {
                    // Integer percentage, e.g. value 3 of total 8 gives 37. With total 0 or less
                    // this step is skipped, so there is no division by zero.
                    gpb.setProgress (100 * value / total);

                    ((TextView) ((RelativeLayout) gpb.getParent()).getChildAt(0)).setText(msg);
                    ((RelativeLayout) gpb.getParent()).setVisibility(View.VISIBLE);
                    gpb.setVisibility( View.VISIBLE);
                    }

                // At or past total the bar and its strip are hidden and gpb is cleared, so the
                // next call builds a new bar.
                if (value >= total)  {
                ((RelativeLayout) gpb.getParent()).setVisibility(View.INVISIBLE);
                gpb.setVisibility( View.INVISIBLE);
                gpb = null;
                    }
                }

    }

    public void CreateServerRunningDialog() {
        // Dialog 2 is shown only while no server-running dialog is open.
        if (serverRunningDialog == null)  {
            showDialog(kServerRunningDialog);
        }
    }

public void StartTimer (int foreground, long function) {
    foregroundInterval = foreground;
    // The background interval is 120 times the foreground one, e.g. 500 ms gives 60000 ms.
    backgroundInterval = foreground * 120;
    timerInterval      = foreground;

    // Without a timerHandler the intervals are still stored, but nothing is scheduled and function
    // is not kept.
    if (timerHandler != null)	{
        // Pending runs are removed first so repeated calls keep a single scheduled run; the first
        // run comes after the foreground interval.
        timerHandler.removeCallbacks(timerTask);
        timerHandler.postDelayed(timerTask, timerInterval);

        appTimerFunc      = function;
    }
}

private void StartEngine  () {
    // Starts only once. new Handler() binds to the calling thread's looper, and the task is posted
    // to it rather than run here.
    if (startEngineHandler == null) {
        startEngineHandler = new Handler();  startEngineHandler.post   ( startEngineTask );
    }
}

    private void StopEngine()   {
        AppJniStopEngine();
    }

    //
    //  Builds the window's root layout: top bar, content area and bottom bar.
    //  An existing layout is reused unless rebuild is set.
    //
    public boolean CreateLayout(int wn, boolean rebuild, boolean makeCurrent) {
        // wn indexes layouts directly and must lie within the array.
        HansaLayout existingLayout = layouts[wn];
        boolean created = false;

        // With rebuild set, layouts[wn] must already exist, because its layout is reused and
        // cleared.
        if (existingLayout != null && !rebuild)  {
            Log.w("HansaActivity", "CreateLayout(" + wn + ") - Reused");
        } else {
            if (makeCurrent)  {
                SetCurrentWindow(wn);
            }

            if (!rebuild)  {
                rootLayout = new LinearLayout(this);
            } else {
                rootLayout = layouts[wn].layout;
                rootLayout.removeAllViews();
            }

            rootLayout.setOrientation(LinearLayout.VERTICAL);

            RelativeLayout topLayout = new RelativeLayout(this);
            // The children go at fixed indexes: top bar 0, content 1, bottom bar 2.
            rootLayout.addView(topLayout, 0, Helpers.LinearLayoutParamsMW());

            RelativeLayout contentLayout = new RelativeLayout(this);
            LinearLayout.LayoutParams contentParams = Helpers.LinearLayoutParamsMW();
            // Weight 1 lets the content area take all the height the bars leave free.
            contentParams.weight = 1.0F;

            contentLayout.setBackgroundColor(getResources().getColor(R.color.window_bg_color, getTheme()));

            if (AppJniWindowIsNamedClass(wn, "SetupHostingWClass"))  {
                contentLayout.setBackgroundColor(getResources().getColor(R.color.brand_color_dark, getTheme()));
            }

            if (AppJniWindowIsNamedClass(wn, "NPTSIVCashDClass"))  {
                // This window class is locked to portrait and gets a 40 dp top strip. The
                // separator 390 dp from the left is added only when GetDeviceOrientation() returns
                // 0.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                View topView = new View(this);
                topView.setId(R.id.pos_top_view);
                topView.setBackgroundColor(getResources().getColor(R.color.pos_window_top_color, getTheme()));
                contentLayout.addView(topView, Helpers.RelativeLayoutParamsMY(Pixel.FromDP(this, 40)));

                if (GetDeviceOrientation() == 0)  {
                    View separatorView = new View(this);
                    separatorView.setId(R.id.pos_top_separator);
                    separatorView.setBackgroundColor(getResources().getColor(R.color.pos_window_separator_color, getTheme()));

                    RelativeLayout.LayoutParams separatorParams = Helpers.RelativeLayoutParamsXW(Pixel.FromDP(this, 1));
                    separatorParams.leftMargin = Pixel.FromDP(this, 390);
                    contentLayout.addView(separatorView, separatorParams);
                }
            }

            rootLayout.addView(contentLayout, 1, contentParams);

            RelativeLayout bottomBar = (RelativeLayout) getLayoutInflater().inflate(R.layout.bottombar, null);
            // The bottom bar starts with zero height.
            LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            rootLayout.addView(bottomBar, 2, bottomParams);

            LinearLayout buttonRow = new LinearLayout(this);
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);

            RelativeLayout.LayoutParams rowParams = Helpers.RelativeLayoutParamsWW();
            rowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomBar.addView(buttonRow, rowParams);

            rootLayout.setId(wn);

            // A new HansaLayout is registered only on a first build; a rebuild keeps the existing
            // entry.
            if (!rebuild)  {
                layouts[wn] = new HansaLayout(wn, rootLayout);
            }

            // overlayf is reset on both a first build and a rebuild.
            layouts[wn].overlayf = false;
            created = true;
        }

        // True when the layout was built or rebuilt, false when an existing one was reused.
        return created;
    }
    public boolean CreateOverlayLayout(int wantedActiveWn, boolean defaultf, int x, int y, int w, int h) {
        if (layouts[wantedActiveWn] != null && !defaultf) {
            Log.w("HansaActivity", "CreateOverlayLayout(" + wantedActiveWn + ") - Reused");
            return false;
        }
        // Negative inputs mean "keep the stored value" at the checks below. At density 1 or above,
        // scaling keeps them negative; for example, -1 at density 2 becomes -2.
        x = (int) (x * Pixel.GetDensity(this));
        y = (int) (y * Pixel.GetDensity(this));
        w = (int) (w * Pixel.GetDensity(this));
        h = (int) (h * Pixel.GetDensity(this));
        SetCurrentWindow(wantedActiveWn);
        if (!defaultf) {
            rootLayout = new LinearLayout(this);
            rootLayout.setLayoutParams(Helpers.LinearLayoutParamsXY(w, h));
        } else rootLayout = layouts[wantedActiveWn].layout;
        // Clearing first keeps the children at indices 0, 1 and 2, which GetLayout relies on even
        // when an existing layout is rebuilt.
        rootLayout.removeAllViews();
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout decor_view = new RelativeLayout(this);
        rootLayout.addView(decor_view, 0, Helpers.LinearLayoutParamsMW());
        RelativeLayout contentview = new RelativeLayout(this);
        LinearLayout.LayoutParams lpContentView = Helpers.LinearLayoutParamsMW();
        // Weight 1 gives the content view the height left between the decor view and the bottom
        // bar.
        lpContentView.weight = 1.0f;
        contentview.setBackgroundColor(getResources().getColor(R.color.window_bg_color, getTheme()));
        rootLayout.addView(contentview, 1, lpContentView);
        Log.w("HansaActivity", "CreateOverlayLayout(" + wantedActiveWn + ") creating new layout, main contentview=" + contentview);
        RelativeLayout bottom_bar = (RelativeLayout) getLayoutInflater().inflate(R.layout.bottombar, null);
        LinearLayout.LayoutParams lpBottomBar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        rootLayout.addView(bottom_bar, 2, lpBottomBar);
        LinearLayout listOfButtons = new LinearLayout(this);
        listOfButtons.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams lpListOfButtons = Helpers.RelativeLayoutParamsWW();
        lpListOfButtons.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottom_bar.addView(listOfButtons, lpListOfButtons);
        // Click listeners read this id back as the window number, so it must stay the same as the
        // layouts index.
        rootLayout.setId(wantedActiveWn);
        // With defaultf the existing HansaLayout is kept, but in both cases it is marked as an
        // overlay.
        if (!defaultf) layouts[wantedActiveWn] = new HansaLayout(wantedActiveWn,rootLayout);
        layouts[wantedActiveWn].overlayf = true;
        if (x > -1) layouts[wantedActiveWn].x = x;
        if (y > -1) layouts[wantedActiveWn].y = y;
        if (w > -1) layouts[wantedActiveWn].w = w;
        if (h > -1) layouts[wantedActiveWn].h = h;
        Log.w("HansaActivity", "CreateOverlayLayout x:" + x + " y:" + y + " w:" + w + " h:" + h);
        return true;
    }

    // Children of a window layout: 0 = decor view, 1 = content view, 2 = bottom bar
    public ViewGroup GetLayout(int wn, int tableno) {
        ViewGroup layout = null;
        // Table numbers 0 and up map to the content view, -1 and -4 to the decor view, and -3 to
        // the bottom-bar button row. Any other value, or a missing layout, returns null and logs
        // an error.
        if (!(masterListAdapter != null && masterListAdapter.wn == wn) && layouts[wn] != null) {
            if (tableno >= 0){
                layout = (ViewGroup) layouts[wn].layout.getChildAt(1);
            } else if (tableno == k4TitleBarTile || tableno == k4ToolBarTile) {
                layout = (ViewGroup) layouts[wn].layout.getChildAt(0);
            } else if (tableno == k4BottomBarTile) {
                layout = (ViewGroup) layouts[wn].layout.getChildAt(2);
                // The button row added in CreateOverlayLayout is expected at index 0 of the bottom
                // bar.
                layout = (ViewGroup)layout.getChildAt(0);
            } else if (tableno == 0) {
                layout = layouts[wn].layout;
            }
        }

        if (layout == null) Log.e("HansaActivity","GetLayout("+ wn +","+ tableno +") failed");
        return layout;
    }

    private boolean IsMatrixRowControl(int wn, int tn, int cn) {
        boolean isMatrixRow = false;
        // layouts[wn] must be non-null here, because it is not checked.
        if (layouts[wn].matrixRowAdapter != null && tn >= 0)
            isMatrixRow = true;
        return isMatrixRow;
    }

    private boolean IsNewControlListControl(int wn, int tn, int cn) {
        boolean isNewListControl = false;
        // A control numbered 70000 on table 0 switches the window to the newer list form. Each
        // table tn then has its container at control number tn + 70000.
        if ((wn > 0 && layouts[wn] != null && tn >= 0 && HasControl(wn, 0, kNewControlListTag)))
            isNewListControl = true;
        return isNewListControl;
    }

    private boolean IsControlListControl(int wn, int tn, int cn) {
        boolean isListControl = false;
        // This excludes the newer-list case, so at most one of the two list tests is true. Only
        // the first control with a matching number is checked. Type 5 makes it false, and no match
        // leaves it true.
        if (!(wn > 0 && layouts[wn] != null && tn >= 0 && HasControl(wn, 0, kNewControlListTag)) && wn > 0 && layouts[wn] != null && layouts[wn].controlListAdapter != null && tn >= 0) {
            isListControl = true;
            if (tn == 0) {
                for (int i = 0; i < layouts[wn].controlListAdapter.controls.size(); i++) {
                    if (!(layouts[wn].controlListAdapter.controls.get(i) instanceof HansaControl)) continue;
                    final HansaControl hc = (HansaControl) layouts[wn].controlListAdapter.controls.get(i);
                    if (hc.getCn() == cn) {
                        if (hc.getControlType() == kMatrix) {
                            return false;
                        }
                        break;
                    }
                }
            } else {
                // For tn > 0, tileListAdapter must already hold an entry for tn.
                for (int i = 0; i < layouts[wn].tileListAdapter.get(tn).controls.size(); i++) {
                    final HansaControl hc = (HansaControl) layouts[wn].tileListAdapter.get(tn).controls.get(i);
                    if (hc.getCn() == cn) {
                        if (hc.getControlType() == kMatrix) {
                            return false;
                        }
                        break;
                    }
                }
            }
        }
        return isListControl;
    }

    public boolean CreatePullDownMenu(int wn, int tn, int cn, String label, int iconn, int submenu) {
        // Only a missing layout returns false. Tables other than -1 add nothing here.
        if (GetLayout(wn, tn) == null) return false;
        if (tn == k4ToolBarTile) {
            if (actionmenus[wn] == null) actionmenus[wn] = new ArrayList<>();
            // Items labelled "(-" are not added.
            if (actionmenus[wn] != null && !label.equals("(-")) {
                // A submenu of -1 is stored as 0, while push-button menu items are stored with -1,
                // so the two stay distinguishable.
                if (submenu == -1) {
                    actionmenus[wn].add(new HansaMenuItem(cn, label, iconn, 0));
                } else {
                    actionmenus[wn].add(new HansaMenuItem(cn, label, iconn, submenu));
                }
            }
        }
        return true;
    }

    public boolean CreatePushButton(int wn, int tn, int cn, String label, int x, int y, int w, int h, int iconn,
            int color, boolean colorf, byte[] image) {
        ViewGroup layout = GetLayout(wn, tn);
        // For example, at density 2 this gives 10 px.
        int padding = (int) (Pixel.GetDensity(this) * 5.0f);
        // This is set only on the plain Button path. Menu and list paths return false even after
        // adding an item.
        boolean createdf = false;
        BitmapDrawable imageDrawable = null;
        // The image is decoded before the layout check and scaled to w by h raw pixels, without
        // density conversion.
        if (image != null && image.length > 0) {
            Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(image, 0, image.length), w, h, false);
            // With no density on the bitmap, BitmapDrawable does not rescale it for the screen.
            bitmap.setDensity(Bitmap.DENSITY_NONE);
            imageDrawable = new BitmapDrawable(getResources(), bitmap);
        }
        if (layout == null) return false;
        if (tn == k4ToolBarTile) {
            if (actionmenus[wn] == null) actionmenus[wn] = new ArrayList<>();
            actionmenus[wn].add(new HansaMenuItem(cn, label, iconn, -1));
        } else if (IsNewControlListControl(wn, tn, cn)) {
            HansaListPushButton button = new HansaListPushButton(this, wn, tn, cn);
            if (imageDrawable == null) button.setText(label);
            // Buttons and fields use cn + 10000 as view id, and icon labels use cn + 20000. The id
            // is what clicks report back.
            button.setId(cn + kControlTagOffset);
            if (imageDrawable != null) {
                button.setBackgroundDrawable(imageDrawable);
            } else if (colorf) {
                button.setBackgroundColor(color);
            }
            // List buttons carry their own window number instead of relying on the parent chain.
            button.setOnClickListener(view -> {
                HansaListPushButton clicked = (HansaListPushButton) view;
                int buttonWn = clicked.getWn();
                int buttonId = clicked.getId();
                // Posting defers the native call until the click dispatch has returned.
                new Handler().post(() -> AppJniPushButtonClicked(buttonWn, buttonId));
            });
            ((ViewGroup) GetControl(wn, 0, tn + kNewControlListTag)).addView(button, Helpers.LinearLayoutParamsMW());
        } else if (IsControlListControl(wn, tn, cn)) {
            HansaListPushButton button = new HansaListPushButton(this, wn, tn, cn);
            if (imageDrawable == null) button.setText(label);
            button.setId(cn + kControlTagOffset);
            if (imageDrawable != null) {
                button.setBackgroundDrawable(imageDrawable);
            } else if (colorf) {
                button.setBackgroundColor(color);
            }
            if (tn == 0) {
                // List buttons go only into the adapter's control list, not into a view here.
                layouts[wn].controlListAdapter.controls.add(button);
            } else {
                layouts[wn].tileListAdapter.get(tn).controls.add(button);
            }
            button.setOnClickListener(view -> {
                HansaListPushButton clicked = (HansaListPushButton) view;
                int buttonWn = clicked.getWn();
                int buttonId = clicked.getId();
                new Handler().post(() -> AppJniPushButtonClicked(buttonWn, buttonId));
            });
        } else {
            Button button = new Button(this);
            if (imageDrawable == null) button.setText(label);
            button.setId(cn + kControlTagOffset);
            if (imageDrawable != null) {
                button.setBackgroundDrawable(imageDrawable);
            } else if (colorf) {
                button.setBackgroundColor(color);
            }
            if (tn == k4BottomBarTile) {
                // Bottom bar button
                LinearLayout.LayoutParams lpButton = Helpers.LinearLayoutParamsXW((int) (w / 0.00625f
                        * (Pixel.GetDensity(this) / 160.0f)));
                button.setLayoutParams(lpButton);
                layout.addView(button, lpButton);
                // The bottom bar was added with zero height, so it stays hidden until its first
                // button arrives and these params replace that.
                layouts[wn].layout.getChildAt(2).setLayoutParams(Helpers.LinearLayoutParamsMW());
                button.setOnClickListener(view -> {
                    // Three parents up from a bottom-bar button is the window's root layout:
                    // button, button row, bottom bar, root. The root's id is the window number set
                    // in CreateOverlayLayout.
                    int windowId = ((LinearLayout) view.getParent().getParent().getParent()).getId();
                    int buttonId = view.getId();
                    new Handler().post(() -> AppJniPushButtonClicked(windowId, buttonId));
                });
                button.setOnFocusChangeListener((view, hasFocus) -> {
                    Button focused = (Button) view;
                    Log.w("HansaActivity", "PushButton onFocusChange() hasFocus=" + hasFocus);
                    if (hasFocus) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(focused.getWindowToken(), 0);
                    }
                });
            } else {
                int width = Pixel.FromM4(this, w);
                int height = Pixel.FromM4(this, h);
                int left = Pixel.FromM4(this, x);
                int top = Pixel.FromM4(this, y);
                button.setOnClickListener(view -> {
                    // Two parents up from a content button is the root layout, whose id is the
                    // window number.
                    int windowId = ((LinearLayout) view.getParent().getParent()).getId();
                    int buttonId = view.getId();
                    new Handler().post(() -> AppJniPushButtonClicked(windowId, buttonId));
                });
                if (IsControlListControl(wn, tn, cn)) {
                    layouts[wn].controlListAdapter.controls.add(button);
                } else if (!IsMatrixRowControl(wn, tn, cn)) {
                    RelativeLayout.LayoutParams lpButton = new RelativeLayout.LayoutParams(width, height);
                    lpButton.leftMargin = left;
                    lpButton.topMargin = top;
                    button.setPadding(padding, padding, padding, padding);
                    button.setLayoutParams(lpButton);
                    layout.addView(button, lpButton);
                }
            }
            createdf = true;
        }
        return createdf;
    }

    public boolean CreateIconPushButton(int wn, int tn, int cn, String label, int x, int y, int w, int h, int pix) {
        ViewGroup layout = GetLayout(wn, tn);
        if (layout == null) return false;
        LinearLayout iconLayout = new LinearLayout(this);
        iconLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        iconLayout.setOrientation(LinearLayout.VERTICAL);
        ImageButton button = new ImageButton(this);
        button.setImageBitmap(Helpers.BitmapFromPix(pix));
        // Alpha 0 makes the button background fully transparent.
        button.setBackgroundColor(kTransparentColor);
        iconLayout.addView(button, Helpers.LinearLayoutParamsWW());
        TextView labelView = new TextView(this);
        labelView.setFocusable(false);
        labelView.setSingleLine(false);
        labelView.setText(label);
        labelView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        labelView.setTextColor(getResources().getColor(R.color.iconbutton_text_color, getTheme()));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pixel.Dimen(this, R.dimen.grid_item_text_size));
        labelView.setId(cn + kLabelTagOffset);
        iconLayout.addView(labelView, Helpers.LinearLayoutParamsWW());
        button.setId(cn + kControlTagOffset);
        button.setOnClickListener(view -> {
            // Three parents up: icon button, icon column, content view, root layout.
            int windowId = ((LinearLayout) view.getParent().getParent().getParent()).getId();
            int buttonId = view.getId();
            new Handler().post(() -> AppJniPushButtonClicked(windowId, buttonId));
        });
        if (IsControlListControl(wn, tn, cn)) {
            layouts[wn].controlListAdapter.controls.add(iconLayout);
        } else if (!IsMatrixRowControl(wn, tn, cn)) {
            // The width adds 70 dp and the height adds the label text size plus 30 dp. For
            // example, at density 2 with w = 40, the width is 80 + 140 = 220 px.
            RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(Pixel.FromM4(this, w)
                    + Pixel.FromDP(this, 70),
                    Pixel.FromM4(this, h) + Pixel.Dimen(this, R.dimen.grid_item_text_size) + Pixel.FromDP(this, 30));
            lpIcon.leftMargin = Pixel.FromM4(this, x);
            lpIcon.topMargin = Pixel.FromM4(this, y);
            iconLayout.setLayoutParams(lpIcon);
            layout.addView(iconLayout);
        }
        return true;
    }

    private static void LogStackTrace() {
        Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
        for (Thread thread : allStackTraces.keySet()) {
            Log.d("HansaActivity", "Thread " + thread.getName());
            StackTraceElement[] elements = allStackTraces.get(thread);
            // Skip the innermost frames
            for (int i = 0; i < elements.length; i++) {
                // Indices 0 to 3 are dropped, which is four frames per thread.
                if (i > 3) Log.d("HansaActivity", elements[i].toString());
            }
        }
    }

    private HansaEditField DoCreateEditField(int wn, int tn, int cn, int fn, CharSequence text, int type, boolean passwordf,
            HansaEditField field, boolean viewonlyf) {
        HansaEditField editField = field;
        // A field passed in is reconfigured in place instead of being recreated.
        if (editField == null) editField = new HansaEditField(this, wn, tn, cn, fn, text);
        editField.setFocusable(true);
        editField.setSingleLine(true);
        editField.setText(text);
        editField.setTextAppearance(this, android.R.style.TextAppearance_Small);
        editField.setTextColor(Color.BLACK);
        editField.setHintTextColor(Color.BLACK);
        editField.setId(cn + kControlTagOffset);
        editField.viewonlyf = viewonlyf;
        // View-only fields take focus without opening the soft keyboard, and they also skip the
        // native edit check.
        if (viewonlyf) editField.setShowSoftInputOnFocus(false);
        switch (type) {
            case kKeyboardTypeNumeric:
                editField.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case kKeyboardTypeDecimal:
                editField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case kKeyboardTypeAlphabetic:
                editField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case kKeyboardTypeURL:
                editField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
            case kKeyboardTypeDateTime:
                editField.setInputType(InputType.TYPE_CLASS_DATETIME);
                break;
            case kKeyboardTypeEmail:
                editField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case kKeyboardTypeNone:
                // Without a key listener the text cannot be typed, though the field stays
                // focusable.
                editField.setKeyListener(null);
                break;
            default:
                editField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
        }
        editField.setImeOptions(EditorInfo.IME_ACTION_NONE);
        editField.setOnKeyListener((view, keyCode, event) -> {
            int fieldWn = ((HansaEditField) view).getWn();
            // Reacting only to ACTION_DOWN sends one key per press, and returning true stops the
            // single-line field from handling Enter itself.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Forward Enter to the window as a carriage return
                new Handler().post(() -> AppJniHandleWindowKey(fieldWn, 13));
                return true;
            }
            return false;
        });
        editField.setOnFocusChangeListener((view, hasFocus) -> {
            DoFocusChange(view, hasFocus);
        });
        if (passwordf) editField.setTransformationMethod(new PasswordTransformationMethod());
        editField.setFilters(new InputFilter[]{new HansaInputFilter(editField) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The native side may supply replacement text in result[0]; null keeps the input as typed
                String[] result = new String[1];
                String typed = source.subSequence(start, end).toString();
                boolean editf = true;
                // The native side is asked only for user edits that insert or replace something.
                // Text set by the code itself and view-only fields pass unchecked.
                if (!hef.selfsettingvaluef && !hef.viewonlyf && (start != end || dstart != dend)) {
                    editf = HansaActivity.this.AppJniEditFieldShouldEdit(hef.wn, hef.tn, hef.cn, hef.fn, typed, result);
                }
                // A false answer keeps the text that the edit would have replaced.
                return editf ? result[0] : dest.subSequence(dstart, dend);
            }
        }});
        return editField;
    }

    /**
     * Each filter holds either a text field or an edit field, and the other reference stays null.
     */
    private abstract class HansaInputFilter implements InputFilter {
        public HansaTextField htf = null;
        public HansaEditField hef = null;
        public HansaInputFilter(HansaTextField htf) {
            this.htf = htf;
        }
        public HansaInputFilter(HansaEditField hef) {
            this.hef = hef;
        }
    }

	public boolean CreateEditField(int wn, int tn, int cn, int fn, String type, String caption, int tabindex, int tabspacing, int width, int height,
			int keyboard_type, boolean passwdf, String reflist, boolean immutablef, int fonttype, int colour, boolean onepixedborderf, int alignment
			) {
		
		ViewGroup layout = GetLayout(wn, tn);
		if (layout == null)
		{
			return false;
		}

		// Here tabindex and tabspacing act as the left and top offsets.
		int widthpx  = Pixel.FromM4(this, width);
		int heightpx = Pixel.FromM4(this, height);
		int leftpx   = Pixel.FromM4(this, tabindex);
		int toppx    = Pixel.FromM4(this, tabspacing);
		
		HansaListEditField hlef = null;

		///////////////////////////////////////////////////
		if (IsNewControlListControl(wn, tn, cn) && !AppJniIsMatrixControl(wn, cn)) {
			hlef = HansaListEditField.createFromResource(this, wn, tn, cn, fn, type, caption, keyboard_type, passwdf, reflist, false, IsAndroidTablet() && !IsAndroidTabletSmall(), immutablef, fonttype, colour);
			hlef.setLayoutParams(Helpers.LinearLayoutParamsMW());
			// The list container of each new-style list is looked up under id tn+70000 in control
			// level 0 of window wn. It must already exist and be a ViewGroup.
			ViewGroup linearLayoutMain = (ViewGroup)GetControl(wn, 0, tn+kNewControlListTag);
			linearLayoutMain.addView(hlef, Helpers.LinearLayoutParamsMW());
		}
		else if (IsControlListControl(wn, tn, cn)) {
			hlef = HansaListEditField.createFromResource(this, wn, tn, cn, fn, type, caption, keyboard_type, passwdf, reflist, false, IsAndroidTablet() && !IsAndroidTabletSmall(), immutablef, fonttype, colour);
			// tn 0 feeds the window's control list; any other tn feeds the tile adapter stored
			// under that tn.
			if (tn == 0) {
				layouts[wn].controlListAdapter.controls.add(hlef);
			} else {
				layouts[wn].tileListAdapter.get(tn).controls.add(hlef);
			}
		}
		else if (tn != k4ToolBarTile) {
			if (IsMatrixRowControl(wn, tn, cn)) {
				// Matrix rows pass true and use the plain tablet check, without the small-tablet
				// exclusion used by the list branches.
				hlef = HansaListEditField.createFromResource(this, wn, tn, cn, fn, type, caption, keyboard_type, passwdf, reflist, true, IsAndroidTablet(), immutablef, fonttype, colour);
				layouts[wn].matrixRowAdapter.controls.add(hlef);
			}
			else {
				final int LABEL_BACKGROUND = Color.TRANSPARENT;
				final int PASTE_BACKGROUND = Color.TRANSPARENT;

				///////////////////////////////////////////////
				// Create the field
				///////////////////////////////////////////////

				FrameLayout.LayoutParams pasterllp   = null;
				FrameLayout field_container = new FrameLayout(this);

				HansaEditField field = DoCreateEditField(wn, tn, cn, fn, type, keyboard_type, passwdf, null, immutablef);

				field.setTextColor(colour);

				if (alignment == 1) {
					field.setGravity(Gravity.END);
				}
				
				// Text size
				if (fonttype > 0) {
					field.setTextSize(TypedValue.COMPLEX_UNIT_PT, fonttype);
				}
					
				///////////////////////////////////////////////
				// Get Width of the screen
				///////////////////////////////////////////////
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

				///////////////////////////////////////////////
				// Create a label and add to parent layout
				///////////////////////////////////////////////
				RelativeLayout.LayoutParams lbllp  = Helpers.RelativeLayoutParamsMW();
				TextView label = null;
				int labelwidth = GetCurrentLayoutWidth() - leftpx;
				boolean isNewlabel[] = new boolean[1];
				// The label is 2 px shorter than the requested height.
				heightpx -= 2;
				// The label uses id cn+5000 so it does not collide with the field id. CreateLabel2
				// may return an existing label, and isNewlabel[0] tells whether it still has to be
				// added.
				label = CreateLabel2(wn, tn, cn+5000, caption, fonttype, labelwidth, toppx, Gravity.BOTTOM, heightpx, colour, false, true, isNewlabel, lbllp);
				label.setBackgroundColor(LABEL_BACKGROUND);
				lbllp.rightMargin = displayMetrics.widthPixels - leftpx + fonttype/2;
				lbllp.width = 200;
				if (isNewlabel[0]) {
					layout.addView(label, lbllp);
				}
				
				///////////////////////////////////////////////
				// No background for one-pixel-border fields
				///////////////////////////////////////////////
				HansaEditField f = field;
				if (onepixedborderf) {
					// A one-pixel-border field has its background drawable removed.
					f.setBackgroundDrawable(null);
				}
				
				// Immutable fields never get focus or the soft keyboard.
				if (immutablef) {
					f.setShowSoftInputOnFocus(false);
					f.setFocusable(false);
					f.setFocusableInTouchMode(false);
				}

				///////////////////////////////////////////////
				// Set padding
				///////////////////////////////////////////////
				f.setPadding(f.getPaddingStart(), 0, f.getPaddingEnd(), Pixel.FromPT(this, 2)); 
				f.setIncludeFontPadding(false);

				///////////////////////////////////////////////
				// Height from the font metrics and padding
				///////////////////////////////////////////////
				Paint vPaint = new Paint();
				vPaint.setTextSize(f.getTextSize());
				vPaint.setTypeface(f.getTypeface());
				// Line height is font bottom minus top plus vertical padding, so this must stay
				// after the setPadding and setIncludeFontPadding calls. Example: top -28.5, bottom
				// 7.5, bottom padding 6 gives 42.0, so 42 px.
				float fontSize = vPaint.getFontMetrics().bottom - vPaint.getFontMetrics().top + f.getPaddingBottom() + f.getPaddingTop();

				///////////////////////////////////////////////
				// Position relative to top of the page
				///////////////////////////////////////////////
				RelativeLayout.LayoutParams rllp   = new RelativeLayout.LayoutParams(widthpx, (int) fontSize);
				rllp.leftMargin = leftpx;
				rllp.topMargin = toppx;
				
				///////////////////////////////////////////////
				// Paste button?
				///////////////////////////////////////////////
				boolean hasPasteButton = (reflist != null && reflist.length() > 0);
				if (hasPasteButton) {
					///////////////////////////////////////////////
					// Create a button for pasting
					///////////////////////////////////////////////
					Button btn = new Button(this);
					pasterllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					pasterllp.gravity = Gravity.END;
					btn.setGravity(Gravity.BOTTOM | Gravity.END);
					btn.setLayoutParams(pasterllp);
					// The paste button text is a single emoji written as a UTF-16 surrogate pair.
					btn.setText("\ud83d\udd0e");
					// The button text is four fifths of the field font, using integer division:
					// fonttype 10 gives 10 - 2 = 8 pt.
					btn.setTextSize(TypedValue.COMPLEX_UNIT_PT, fonttype-fonttype/5);
					if (PASTE_BACKGROUND != -1) {
						btn.setBackgroundColor(PASTE_BACKGROUND);
					}
					
					///////////////////////////////////////////////
					// Stack the field and the button in the container
					///////////////////////////////////////////////
					FrameLayout rl = field_container;
					rl.setPadding(0,  0,  0,  0);
					btn.setPadding(0,  0,  0, Pixel.FromPT(this, 5));
					
					// The button is added after the field, so it draws on top at the container's
					// end edge.
					rl.addView(field);
					rl.addView(btn);
					
					// The container takes the field's position and size, and both children sit
					// inside it.
					rl.setLayoutParams(rllp);
					layout.addView(rl, rllp);

					btn.setOnClickListener(new View.OnClickListener() {	
					    public void onClick(View v) {
					    	// The field text is read at click time and passed to the paste window
					    	// or dialog.
					    	final String org = f.getText().toString(); 
							// "PASTECURDATE", in any case, opens dialog 1 with keyboard type 5
							// instead of the native paste window.
							if (reflist != null && reflist.toString().compareToIgnoreCase("PASTECURDATE") == 0) {
								Bundle b = new Bundle();
								b.putInt("wn", wn);
								b.putInt("tn", tn);
								b.putInt("cn", cn);
								b.putInt("fn", fn);
								b.putInt("keyboard_type", kKeyboardTypeDateTime);
								b.putBoolean("passwdf", false);
								b.putCharSequence("label", caption);
								b.putCharSequence("text", org);
								showDialog(kDatePickerDialog, b);							
							}
							else {
								// Posting runs the native paste window after this click has
								// finished dispatching.
								new Handler().post(new Runnable() {
										public void run() {
											AppJniShowPasteWindow(wn, cn, fn, reflist, org);
										}
								});
							}
					    }
					});	
				}
				else {
					f.setLayoutParams(rllp);
	
					///////////////////////////////////////////////
					// Add directly to layout
					///////////////////////////////////////////////
					layout.addView(field, rllp);					
				}
			}
		}

		if (hlef != null) {
			hlef.getPasteButton().setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					// The paste button must sit exactly two levels below its HansaListEditField.
					// Ids are read from that view, not from the creating call.
					HansaListEditField helef = (HansaListEditField)v.getParent().getParent();
					final int xwn = helef.getWn();
					final int xcn = helef.getCn();
					final int xfn = helef.getFn();
					helef.getTn();
					final String ls = helef.getPasteWindowName().toString();
					final String rs = helef.getValue().toString(); 
					if (helef.getPasteWindowName() != null && helef.getPasteWindowName().toString().compareToIgnoreCase("PASTECURDATE") == 0) {
						Bundle b = new Bundle();
						b.putInt("wn", xwn);
						b.putInt("tn", helef.getTn());
						b.putInt("cn", xcn);
						b.putInt("fn", xfn);
						b.putInt("keyboard_type", kKeyboardTypeDateTime);
						b.putBoolean("passwdf", false);
						b.putCharSequence("label", helef.getLabel());
						b.putCharSequence("text", helef.getValue());
						showDialog(kDatePickerDialog, b);							
					}
					else {
						new Handler().post(new Runnable() {
								public void run() {
									AppJniShowPasteWindow(xwn, xcn, xfn, ls, rs);
								}
						});
					}
			    }
			});	
		}
		
		// True is returned even on the tn == -1 path where nothing was created.
		return true;
	}

	public void SetupTextField(HansaTextField field) {
		field.setFocusable(true);
		field.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
		field.setTextColor(Color.BLACK);

		field.setOnFocusChangeListener(new View.OnFocusChangeListener() {						
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final HansaTextField field = (HansaTextField)v;
				// Focus changes for a window with no layout or one that is closing are ignored, so
				// no native begin or end edit runs during teardown.
				if (layouts[field.wn] == null || layouts[field.wn].isClosing) {
					return;
				}
				
				// The gained-focus state is stored first, and begin-edit needs both hasFocus and
				// the stored flag. Whenever the stored flag is false, edit ends, even if hasFocus
				// is true.
				setEditGainedFocus(hasFocus, field.fn);
				if (hasFocus && getEditGainedFocus()) {
					Log.i("HansaActivity", "onFocusChange(HansaTextField) BeginEdit: wn="+field.wn+" tn="+field.tn+" cn="+field.cn+" fn="+field.fn);
					AppJniEditFieldBeginEdit(field.wn, field.tn, field.cn, field.fn);
					
					// The soft keyboard is force-shown while an edit or date dialog is open, or
					// when the field sits in a list or matrix row.
					if (editFieldDialog != null || datePickerDialog != null || IsControlListControl(field.wn, field.tn, field.cn) || IsMatrixRowControl(field.wn, field.tn, field.cn) || IsNewControlListControl(field.wn, field.tn, field.cn)) {
						InputMethodManager imgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
				}
				else if (getEditGainedFocus() == false) {
					// While the date picker is open, or for control-list fields, focus and
					// keyboard are left alone. End-edit is still sent.
					if (datePickerDialog == null && !IsControlListControl(field.wn, field.tn, field.cn)) {
						field.clearFocus();
						InputMethodManager imgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						imgr.hideSoftInputFromWindow(field.getWindowToken(), 0);
					}
					Log.i("HansaActivity", "onFocusChange(HansaTextField) EndEdit: wn="+field.wn+" tn="+field.tn+" cn="+field.cn+" fn="+field.fn);
					AppJniEditFieldEndEdit(field.wn, field.tn, field.cn, field.fn);
				}
			}
		});

		field.setScrollContainer(false);

		// This filter is built from the text field, so it reads htf and hef stays null.
		field.setFilters(new InputFilter[]{new HansaInputFilter(field) {
			@Override
			public CharSequence filter(final CharSequence source, final int start, final int end, Spanned dest, int dstart, int dend) {
				final String filterStr[] = new String[1];
				boolean filterStrAllowChanging;
				final String xSource = source.subSequence(start, end).toString();

				// Self-setting, immutable fields and empty changes are accepted as they are
				if (htf.selfsettingvaluef || htf.viewonlyf == true || (start == end && dstart == dend)) {
					filterStrAllowChanging = true;
				}
				else {
					filterStrAllowChanging = AppJniEditFieldShouldEdit(htf.wn, htf.tn, htf.cn, htf.fn, xSource, filterStr);
				}
				
				// A null result keeps the source unchanged
				if (filterStrAllowChanging) {
					// filterStr[0] is filled only by the native call, so on the bypass path it
					// stays null and the source is kept. When the native side allows the edit, its
					// replacement text (or null) is used.
					return filterStr[0];
				}
				// Rejection returns "", which replaces dest[dstart, dend] with nothing. A typed
				// insertion is dropped, but a deletion or a selected range still goes.
				return "";
			}
		}});
	}

	public boolean CreateTextField(int wn, int tn, int cn, int fn, String text, int left, int top, int width, int height) {
		
		ViewGroup layout = GetLayout(wn, tn);
		if (layout == null)
		{
			return false;
		}
		
		int widthpx  = Pixel.FromM4(this, width);
		int heightpx = Pixel.FromM4(this, height);
		int leftpx   = Pixel.FromM4(this, left);
		int toppx    = Pixel.FromM4(this, top);

		/////////////////////////////////////////////////////
		if (IsNewControlListControl(wn, tn, cn)) {
			HansaListTextField hltf = HansaListTextField.createFromResource(this, wn, tn, cn, fn, text, IsAndroidTablet() && !IsAndroidTabletSmall(), false);
			hltf.setLayoutParams(Helpers.LinearLayoutParamsMW());
			hltf.setScrollContainer(false);
			ViewGroup linearLayoutMain = (ViewGroup)GetControl(wn, 0, tn+kNewControlListTag);
			linearLayoutMain.addView(hltf, Helpers.LinearLayoutParamsMW());
			return true;
		}
		/////////////////////////////////////////////////////
		
		final HansaTextField field = new HansaTextField(this, wn, tn, cn, fn, text);
		field.setText(text);
		// Controls use view id cn+10000. Labels use cn+5000 and list containers tn+70000.
		field.setId(cn+kControlTagOffset);

		field.setGravity(Gravity.LEFT | Gravity.TOP);

		// The text appearance is set before SetupTextField, so its black text colour wins over the
		// style's colour.
		field.setTextAppearance(this, android.R.style.TextAppearance_Small);

		SetupTextField(field);
		
		///////////////////////////////////////////////
		// Position relative to top of the page
		///////////////////////////////////////////////
		RelativeLayout.LayoutParams rllp   = new RelativeLayout.LayoutParams(widthpx, heightpx);
		rllp.leftMargin = leftpx;
		rllp.topMargin = toppx;

		field.setLayoutParams(rllp);
		
		///////////////////////////////////////////////
		// Just add the directly to the layout
		///////////////////////////////////////////////
		layout.addView(field, rllp);
		return true;
	}
	
	public boolean CreateCheckBox(int wn, int tn, int cn, String caption, int left, int top, int width, int height) {
		
		ViewGroup layout = GetLayout(wn, tn);
		if (layout == null)
			return false;

		int widthpx  = Pixel.FromM4(this, width);
		int heightpx = Pixel.FromM4(this, height);
		int leftpx   = Pixel.FromM4(this, left);
		int toppx    = Pixel.FromM4(this, top);
		
		/////////////////////////////////////////////////////
		if (IsNewControlListControl(wn, tn, cn)) {
			HansaListCheckBox checkbox = HansaListCheckBox.createFromResource(this, wn, tn, cn);
			checkbox.setText(caption);
			checkbox.setTextColor(Color.BLACK);
			checkbox.setId(cn+kControlTagOffset);
			checkbox.setLayoutParams(Helpers.LinearLayoutParamsMW());
			checkbox.setPadding(10, 20, 0, 20);
			ViewGroup linearLayoutMain = (ViewGroup)GetControl(wn, 0, tn+kNewControlListTag);
			linearLayoutMain.addView(checkbox, Helpers.LinearLayoutParamsMW());
			// The native answer becomes the checked state. It is called after the click, with the
			// negation of isChecked() at that moment.
			checkbox.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					final HansaListCheckBox xcheckbox = (HansaListCheckBox)v; 
					new Handler().post(new Runnable() {
							public void run() {
								xcheckbox.setChecked(AppJniOnCheckBoxChanged(xcheckbox.getWn(), xcheckbox.getCn(), !xcheckbox.isChecked()));
							}
					});
			    }
			});
			return true;
		}
		if (IsControlListControl(wn, tn, cn)) {
			HansaListCheckBox checkbox = HansaListCheckBox.createFromResource(this, wn, tn, cn);
			checkbox.setText(caption);
			checkbox.setTextColor(Color.BLACK);
			checkbox.setId(cn+kControlTagOffset);
			layouts[wn].controlListAdapter.controls.add(checkbox);
			return true;
		}
		// Matrix row check boxes create no view but still report success.
		if (IsMatrixRowControl(wn, tn, cn)) {
			return true;
		}
		/////////////////////////////////////////////////////
		
		final HansaCheckBox checkbox = new HansaCheckBox(this, wn, tn, cn);
		checkbox.setText(caption);
		checkbox.setId(cn+kControlTagOffset);
		RelativeLayout.LayoutParams rllp = Helpers.RelativeLayoutParamsWW();
		rllp.leftMargin = leftpx;
		rllp.topMargin = toppx;
		checkbox.setLayoutParams(rllp);
		checkbox.setTextColor(Color.BLACK);
		layout.addView(checkbox, rllp);
		
		
		// When the native side refuses, setChecked re-fires this listener with the corrected
		// state, which is reported once more. The box settles when native and view agree.
		checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				final HansaControl control = (HansaControl)buttonView; 
				final boolean allowed = AppJniOnCheckBoxChanged(control.getWn(), control.getCn(), buttonView.isChecked());
				if (buttonView.isChecked() != allowed) {
					buttonView.setChecked(allowed);
				}
			}
		});
		
		return true;
	}
	
	public boolean CreateRadioButton(int wn, int tn, int cn, String caption, int left, int top, int width, int height) {

		ViewGroup layout = GetLayout(wn, tn);
		if (layout == null)
			return false;

		int widthpx  = Pixel.FromM4(this, width);
		int heightpx = Pixel.FromM4(this, height);
		int leftpx   = Pixel.FromM4(this, left);
		int toppx    = Pixel.FromM4(this, top);

		/////////////////////////////////////////////////////
		if (IsNewControlListControl(wn, tn, cn)) {
			HansaListRadioButton radioButton = HansaListRadioButton.createFromResource(this, wn, tn, cn);
			radioButton.setText(caption);
			radioButton.setTextColor(Color.BLACK);
			radioButton.setId(cn+kControlTagOffset);
			radioButton.setLayoutParams(Helpers.LinearLayoutParamsMW());
			radioButton.setPadding(10, 20, 0, 20);
			ViewGroup linearLayoutMain = (ViewGroup)GetControl(wn, 0, tn+kNewControlListTag);
			linearLayoutMain.addView(radioButton, Helpers.LinearLayoutParamsMW());			
			return true;
		}
		if (IsControlListControl(wn, tn, cn)) {
			HansaListRadioButton radioButton = HansaListRadioButton.createFromResource(this, wn, tn, cn);
			radioButton.setText(caption);
			radioButton.setTextColor(Color.BLACK);
			radioButton.setId(cn+kControlTagOffset);
			layouts[wn].controlListAdapter.controls.add(radioButton);
			return true;
		}
		// Matrix row radio buttons create no view but still report success.
		if (IsMatrixRowControl(wn, tn, cn)) {
			return true;
		}
		/////////////////////////////////////////////////////
		
		final HansaRadioButton radioButton = new HansaRadioButton(this, wn, tn, cn);
		radioButton.setText(caption);
		radioButton.setId(cn+kControlTagOffset);
		RelativeLayout.LayoutParams rllp = Helpers.RelativeLayoutParamsWW();
		rllp.leftMargin = leftpx;
		rllp.topMargin = toppx;
		radioButton.setLayoutParams(rllp);
		radioButton.setTextColor(Color.BLACK);
		layout.addView(radioButton, rllp);

		// A tap is reported as for the plain check box; a refused state is put back.
		radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
			final boolean allowed = AppJniOnCheckBoxChanged(wn, cn, buttonView.isChecked());
			if (buttonView.isChecked() != allowed)
				buttonView.setChecked(allowed);
		});

		return true;
	}

	private static class HansaRadioButton extends RadioButton implements HansaControl {
		private int wn;
		private int tn;
		private int cn;
		public HansaRadioButton(HansaActivity context, int wn, int tn, int cn) {
			super(context);
			this.wn = wn;
			this.tn = tn;
			this.cn = cn;
		}
		public int getWn() {
			return wn;
		}
		public int getTn() {
			return tn;
		}
		public int getCn() {
			return cn;
		}
		@Override
		public int getControlType() {
			return kRadioButton;
		}
		@Override
		public int getFn() {
			return -1;
		}
	}

	public boolean CreateArchiveList(int wn, int tn, int cn, int left, int top, int width, int height) {
		ViewGroup layout = GetLayout(wn, tn);
		if (layout == null) {
			return false;
		}

		int widthpx  = Pixel.FromM4(this, width);
		int heightpx = Pixel.FromM4(this, height);
		int leftpx   = Pixel.FromM4(this, left);
		int toppx    = Pixel.FromM4(this, top);
		final ListView archiveList = new ListView(this);
		archiveList.setDividerHeight(1);
		archiveList.setId(cn+kControlTagOffset);
		RelativeLayout.LayoutParams rllp = Helpers.RelativeLayoutParamsMY(heightpx);
		rllp.leftMargin = leftpx;
		rllp.topMargin = toppx;
		archiveList.setLayoutParams(rllp);
		// The window's archive adapter is replaced, so only the last archive list of a window
		// stays bound to layouts[wn].
		layouts[wn].archiveListAdapter = new HansaArchiveListAdapter(this, wn, cn);
		archiveList.setAdapter(layouts[wn].archiveListAdapter);
		layout.addView(archiveList, rllp);
		archiveList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				ListView myList = (ListView)v;
				
				Log.w("HansaActivity", "ArchiveList onFocusChange() hasFocus="+hasFocus);
				
		        // A focused list hides the soft keyboard left open by a previous edit field.
		        if (hasFocus) {
		        	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(myList.getWindowToken(), 0);
		        }
			}
		});

		return true;
	}

	public boolean CreateTaskManager(int wn, int tn, int cn, int left, int top, int width, int height) {
		ViewGroup layout = GetLayout(wn, tn);
		if (layout == null) {
			return false;
		}

		int widthpx  = Pixel.FromM4(this, width);
		int heightpx = Pixel.FromM4(this, height);
		int leftpx   = Pixel.FromM4(this, left);
		int toppx    = Pixel.FromM4(this, top);
		final ListView taskManagerList = new ListView(this);
		taskManagerList.setDividerHeight(1);
		taskManagerList.setId(cn+kControlTagOffset);
		RelativeLayout.LayoutParams rllp = Helpers.RelativeLayoutParamsMY(heightpx);
		rllp.leftMargin = leftpx;
		rllp.topMargin = toppx;
		taskManagerList.setLayoutParams(rllp);
		layouts[wn].taskManagerAdapter = new HansaTaskManagerAdapter(this, wn, cn);
		taskManagerList.setAdapter(layouts[wn].taskManagerAdapter);
		layout.addView(taskManagerList, rllp);
		taskManagerList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				ListView myList = (ListView)v;
				
				Log.w("HansaActivity", "TaskManager onFocusChange() hasFocus="+hasFocus);
				
		        if (hasFocus) {
		        	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(myList.getWindowToken(), 0);
		        }
			}
		});

		taskManagerList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// The grandparent of the list must be a LinearLayout, and its id is passed as the
				// first key to the native click handler.
				final int windowId = ((LinearLayout) parent.getParent().getParent()).getId();
				final int listId = parent.getId();
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						AppJniTaskManagerClicked(windowId,listId,position);
					}});
			}});
		return true;
	}

	public boolean CreateMasterGridList(int wn, int tn, int cn, int left, int top, int width, int height) {
		ViewGroup layout = GetLayout(wn, tn);
		if (layout == null) {
			return false;
		}
		
		// A grid is created only once per cn. Later calls leave the existing one and still return
		// true.
		if (GetControl(wn, tn, cn) == null) {

			int widthpx  = Pixel.FromM4(this, width);
			int heightpx = Pixel.FromM4(this, height);
			int leftpx   = Pixel.FromM4(this, left);
			int toppx    = Pixel.FromM4(this, top);
			final ListView listView = new ListView(this);
			listView.setDividerHeight(0);
			listView.setId(cn+kControlTagOffset);
			RelativeLayout.LayoutParams rllp = Helpers.RelativeLayoutParamsMY(heightpx);
			rllp.leftMargin = leftpx;
			rllp.topMargin = toppx;
			listView.setLayoutParams(rllp);
			layouts[wn].masterGridListAdapter = new HansaMasterGridListAdapter(this, wn, cn);
			listView.setAdapter(layouts[wn].masterGridListAdapter);
			layout.addView(listView, rllp);
			listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					ListView myList = (ListView)v;
					
					Log.w("HansaActivity", "MasterGridList onFocusChange() hasFocus="+hasFocus);
					
			        if (hasFocus) {
			        	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			            imm.hideSoftInputFromWindow(myList.getWindowToken(), 0);
			        }
				}
			});
		}
		return true;
	}

    // ------------------------------------------------------------------------------------
    // class HansaListLabel

    // a label placed inside a control list
    public static class HansaListLabel extends TextView implements HansaControl {
        /**
         * These stay -1 until createFromResource fills them.
         */
        private int wn = -1;
        private int tn = -1;
        private int cn = -1;

        public HansaListLabel(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private static HansaListLabel createFromResource(HansaActivity activity, int wn, int tn, int cn) {
            // Inflating with a null root drops the layout attributes of the XML root, so callers
            // set the layout params themselves.
            HansaListLabel label = (HansaListLabel)activity.getLayoutInflater().inflate(R.layout.list_label, null);
            label.wn = wn;
            label.tn = tn;
            label.cn = cn;
            return label;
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
            return kLabel;
        }

        @Override
        public int getFn() {
            return -1;
        }
    }

    public void ScrollListView(int wn, int pos)
    {
        // Does nothing when the window has no layout or no data list yet. wn itself must be within
        // the array.
        ListView lv = (layouts[wn] != null && layouts[wn].dataListAdapter != null) ? layouts[wn].dataListAdapter.lv:null;

        if(lv!=null)
        {
            lv.smoothScrollToPosition(pos);
        }
    }

    public boolean CreateDataListView(int wn, int overlap, int cn, int left, int top, int right, int bottom)
    {
        boolean b_res = false;
        ViewGroup parent = GetLayout(wn, overlap);

        if (parent != null)
        {
            int rightpx = Pixel.FromM4(this, right);
            int bottompx = Pixel.FromM4(this, bottom);
            int le = Pixel.FromM4(this, left);
            int to = Pixel.FromM4(this, top);

            int lbheight = Pixel.Dimen(this, R.dimen.listheader_height);  // height of label bars (header & footer)

            String windowClass = "NPTSIVCashDClass";
            RelativeLayout listheader = new RelativeLayout(this);

            listheader.setMinimumHeight(lbheight);
            // 0xffffff has a zero alpha byte, so these windows get a transparent header, not a
            // white one.
            if(AppJniWindowIsNamedClass(wn, windowClass) || AppJniWindowIsNamedClass(wn, "RestAccDClass"))
                listheader.setBackgroundColor(kTransparentColor);
            else
                listheader.setBackgroundColor(getResources().getColor(R.color.listheader_bg_color, getTheme()));

            RelativeLayout.LayoutParams hlp = Helpers.RelativeLayoutParamsMY(lbheight);
            hlp.topMargin = 0;

            AppJniSetupDataListHeader(wn, cn, listheader);

            // a negative extent fills the parent
            int lw = rightpx < 0 ? -1 : rightpx - le;
            int lh = bottompx < 0 ? -1 : bottompx - to;
            // Sizes are right minus left and bottom minus top in pixels, e.g. left 20 and right
            // 300 give 280, while -1 is MATCH_PARENT.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(lw, lh);

            LinearLayout tv_list = new LinearLayout(this);
            tv_list.setOrientation(LinearLayout.VERTICAL);

            lp.leftMargin = le;
            lp.topMargin = to;
            tv_list.setLayoutParams(lp);

            parent.addView(tv_list, lp);

            tv_list.addView(listheader, hlp);

            ListView lv = new ListView(this);
            lv.setDividerHeight(1);
            // List ids are the control number plus 10000, and the click handlers read them back
            // with getId.
            lv.setId(cn + kControlTagOffset);

            RelativeLayout.LayoutParams wlp = Helpers.RelativeLayoutParamsMY(lh);
            wlp.leftMargin = le;
            wlp.topMargin = to;
            lv.setLayoutParams(wlp);

            // Each window has one data list. This replaces any earlier adapter, and ScrollListView
            // and the click handler reach the list only through it.
            layouts[wn].dataListAdapter = new HansaDataListAdapter(this, wn, cn);
            layouts[wn].dataListAdapter.lv = lv;
            lv.setAdapter(layouts[wn].dataListAdapter);

            int[] colors = {0xFFAAAAAA, 0xFFBBBBBB, 0xFFCCCCCC};
            GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
            lv.setDivider(g);
            lv.setDividerHeight(1);
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            tv_list.addView(lv, Helpers.LinearLayoutParamsMM());

            // Only windows of this class get a context menu on the list.
            if(AppJniWindowIsNamedClass(wn, windowClass))
                registerForContextMenu(lv);

            lv.setOnItemClickListener((parent1, sv, position, id) -> {
                // The click walks three parents up: the ListView, then the column LinearLayout,
                // then the layer from GetLayout, then the window, whose id is taken as the window
                // number. Changing the nesting built above breaks this cast.
                LinearLayout ll2 = (LinearLayout)parent1.getParent().getParent().getParent();

                int wn1 = ll2.getId();
                // This is the list view's own id, which is cn + 10000 as set on lv, not the bare
                // cn.
                int cn1 = parent1.getId();   // 0..

                // setItemChecked only shows a selection because the list was put in
                // CHOICE_MODE_SINGLE above.
                layouts[wn1].dataListAdapter.lv.setItemChecked(position, true);
                layouts[wn1].LastSelectedDataListPosition = position;

                // The native call is posted rather than made inline, so the click handler returns
                // first, and the checked row and LastSelectedDataListPosition are already updated when
                // the call runs.
                new Handler().post(()->AppJniStringListClicked(wn1, cn1, position));
            });

            b_res = true;
        }
        return b_res;
    }

    public void AddMasterListRowLabelCell(Object parentobj, int FnCn, String text, int align, int W, int H, int vpos, boolean incolumn, int latebindn, int styleflag)
    {
        LinearLayout ll = (LinearLayout)parentobj;

        TextView tv = new TextView(this);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pixel.Dimen(this, R.dimen.grid_title_text_size));
        tv.setTextColor(getResources().getColor(R.color.grid_title_text_color, getTheme()));

        tv.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams llp = Helpers.LinearLayoutParamsMW();
        llp.gravity = Gravity.BOTTOM;
        tv.setLayoutParams(llp);

        // Row label ids are FnCn offset by 200.
        tv.setId(FnCn + kColOffset);
        tv.setText(text);

        // Only -1 gives bold; every other flag, listed or not, gives normal.
        switch(styleflag)
        {
            case -4:
                tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.NORMAL);
                break;
            case -1:
                tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.BOLD);
                break;
            case -2:
                tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.NORMAL);
                break;
            case -3:
                tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.NORMAL);
                break;
            default:
                tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.NORMAL);
                break;
        }
        ll.addView(tv);
    }


    public void AddMasterGridButton(Object o, int wn, int FnCn, int place, int resource, String text, int number)
    {
        LinearLayout ll_container = (LinearLayout)o;

        LinearLayout ll_button = new LinearLayout(this);

        int marg = Pixel.FromDP(this, 3);
        ll_button.setOrientation(LinearLayout.VERTICAL);
        ll_button.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
        ll_button.setMinimumWidth(Pixel.Dimen(this, R.dimen.grid_item_width));

        ll_button.setLayoutParams(Helpers.LinearLayoutParamsXWW(0));

        ll_container.addView(ll_button);

        // The empty cell is added before this check, so a slot with no button still takes its
        // minimum width in the row.
        if(FnCn == -1 || "".equals(text))
            return;

        ImageButton button = new ImageButton(this);
        button.setImageBitmap(Helpers.BitmapFromPix(resource));
        // A zero alpha byte makes the button background transparent.
        button.setBackgroundColor(kTransparentColor);

        // Both axes use the same dimension, so the icon scales uniformly. View scale changes only
        // the drawing, not the space the layout gives it.
        float fx = Helpers.Float(this, R.dimen.grid_icon_scale);
        float fy = Helpers.Float(this, R.dimen.grid_icon_scale);

        button.setScaleX(fx);
        button.setScaleY(fy);

        ll_button.addView(button,  Helpers.LinearLayoutParamsWY(Pixel.Dimen(this, R.dimen.grid_item_icon_height)));

        TextView tv = new TextView(this);
        tv.setFocusable(false);
        tv.setSingleLine(false);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
        tv.setTextColor(getResources().getColor(R.color.iconbutton_text_color, getTheme()));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pixel.Dimen(this, R.dimen.grid_item_text_size));
        tv.setId(FnCn);

        LinearLayout.LayoutParams llp = Helpers.LinearLayoutParamsWW();
        llp.setMargins(marg , Pixel.Dimen(this, R.dimen.grid_item_text_vertical_offset), marg, 0);
        ll_button.addView(tv, llp);

        button.setOnClickListener(view -> new Handler().post(()->AppJniMasterGridListClicked(wn, FnCn)));
    }

    public void AddArchiveButton(Object o, int wn, int idn, int left, int res, String text, byte[] custom)
    {
        RelativeLayout rl = (RelativeLayout)o;

        if(IsAndroidTabletSmall())
        {
            // This is applied before both conversions, so the label and the button shift together.
            left -= 260;
        }

        ImageButton button = new ImageButton(this);
        button.setId(idn);

        // The label is 104 units wide and starts 15 units left of the 74-unit button, so 15 + 74 +
        // 15 = 104 centres it under the icon.
        int fixw = (int)(104 * Pixel.GetDensity(this)) ;
        int left1 = (int)((left - 15) * Pixel.GetDensity(this)) ;
        int top1 = (int)((IsAndroidTablet() ? 75 : 65) * Pixel.GetDensity(this)) ;

        TextView tv = new TextView(this);
        tv.setFocusable(false);
        tv.setSingleLine(false);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,Pixel.Dimen(this, R.dimen.iconbutton_label_size)) ;
        // The label and the button share idn.
        tv.setId(idn);
        RelativeLayout.LayoutParams lp = Helpers.RelativeLayoutParamsXW(fixw);
        lp.leftMargin = left1;
        lp.topMargin = top1;
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setLayoutParams(lp);
        rl.addView(tv, lp);

        Bitmap bm;
        if(custom != null)
        {
            // Custom images are scaled to 74 by 74 pixels, and DENSITY_NONE stops the system
            // rescaling them for the screen density.
            final int dim = 74;
            bm = BitmapFactory.decodeByteArray(custom, 0, custom.length);
            if (bm != null) {
                bm = Bitmap.createScaledBitmap(bm, dim, dim,false);
                bm.setDensity(Bitmap.DENSITY_NONE);
            }
        }
        else
            bm = Helpers.BitmapFromPix(res);

        if(bm !=null)
            button.setImageBitmap(bm);

        button.setBackgroundColor(kTransparentColor);

        int mpx = Pixel.FromM4(this, 74);
        int mpy = Pixel.FromM4(this, 74);

        int left2 = Pixel.FromM4(this, left);
        int top2 = Pixel.FromM4(this, 5);

        button.setOnClickListener(view ->
        {
            // Assumes the button sits in a row two levels below a ListView and four below the
            // window. The ListView id is passed as tn and the button id as cn.
            LinearLayout window = (LinearLayout)view.getParent().getParent().getParent().getParent();
            int wn1 = window.getId();
            int cn = view.getId();

            ListView lv = (ListView)view.getParent().getParent();
            int tn = lv.getId();
            new Handler().post(()->AppJniArchiveListClicked(wn1, tn, cn));
        });

        lp = new RelativeLayout.LayoutParams(mpx, mpy);
        lp.leftMargin = left2;
        lp.topMargin = top2;
        button.setLayoutParams(lp);
        rl.addView(button, lp);
    }

    public boolean CreateWorkflowManagerView(int wn, int overlap, int tn, int left, int top, int W, int H)
    {
        boolean b_res = false;
        ViewGroup parent = GetLayout(wn, overlap);

        if (parent != null) {

            int c = Pixel.FromM4(this, H);

            int le, to;
            le = Pixel.FromM4(this, left);
            to = Pixel.FromM4(this, top);

            ListView lv = new ListView(this);

            b_res = true;
            lv.setDividerHeight(1);
            lv.setId(tn + kControlTagOffset);

            RelativeLayout.LayoutParams wlp = Helpers.RelativeLayoutParamsMY(c);
            wlp.leftMargin = le;
            wlp.topMargin = to;
            lv.setLayoutParams(wlp);

            layouts[wn].workflowManagerAdapter = new HansaWorkflowManagerAdapter(this, wn, tn);
            lv.setAdapter(layouts[wn].workflowManagerAdapter);

            int[] colors = {0xFFAAAAAA, 0xFFBBBBBB, 0xFFCCCCCC};
            GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
            lv.setDivider(g);
            lv.setDividerHeight(1);

            parent.addView(lv, wlp);

            lv.setOnItemClickListener((parent1, sv, position, id) -> {
                // Only two levels up here, because this ListView is added straight to the layer,
                // so the next parent is taken as the window.
                LinearLayout ll = (LinearLayout)parent1.getParent().getParent();
                int wn1 = ll.getId();
                int cn = parent1.getId();   // 0..
                int idn = sv.getId();
                new Handler().post(()->AppJniWorkflowManagerClicked(wn1, cn, idn));
            });
        }
        return b_res;
    }

    public TextView CreateLabel2(int wn, int overlap, int ln, String label, int txflags, int left, int top, int W, int H, int textcolor, boolean instringlist, boolean rightalign, boolean[] created, RelativeLayout.LayoutParams WH)
    {
        int numberedlbl = ln + kLabelTagOffset;
        TextView tv = (TextView)GetControl(wn, overlap, numberedlbl); // reuse an existing one if present

        if(tv == null) {
            tv = new TextView(this);
            // created[0] is only ever set here, so the caller must pass it in as false to learn
            // whether the view is new.
            created[0] =true;
        }

        tv.setFocusable(false);
        tv.setSingleLine(true);
        tv.setText(label);

        // The text appearance also sets size and colour, so it must come before setTextSize and
        // setTextColor, or it would override them.
        tv.setTextAppearance(this, android.R.style.TextAppearance_Small);
        // txflags is used as the text size in points.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, txflags);

        tv.setId(numberedlbl);
        tv.setTextColor(textcolor);

        if(rightalign)
            tv.setGravity(Gravity.RIGHT);

        // negative offsets are measured from the right / bottom edge
        if (left >= 0)
        {
            // With rightalign, a non-negative left becomes a right margin without aligning to the
            // parent's right edge. For left = -30 the else branch gives rightMargin 30 from the
            // parent's right edge.
            if(rightalign)
                WH.rightMargin = left;
            else
                WH.leftMargin = left;
        }
        else
        {
            WH.rightMargin = -left;
            WH.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        if (top >= 0)
            WH.topMargin = top;
        else
        {
            WH.bottomMargin = -top;
            WH.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        return tv;
    }

    public boolean CreateLabel(int wn, int overlap, int ln, String label, int txflags, int left, int top, int W, int H, int textcolor, boolean instringlist, boolean rightalign)
    {
        ViewGroup parent = GetLayout(wn, overlap);

        boolean[] created = { false };

        // A label number of 50000 asks for an automatic number. The window counter is added and
        // advances by one on every such call, even when GetLayout returns null and no label is
        // made.
        if(ln == kStringOffset)
            ln += layouts[wn].nextstringcn++;

        boolean b_res = false;
        if (parent != null) {

            b_res = true;       // we successfully created a label

            int w, h, l, t;

            w = Pixel.FromM4(this, W);
            h = Pixel.FromM4(this, H);
            l = Pixel.FromM4(this, left);
            t = Pixel.FromM4(this, top);

            // There are two kinds of control list label. New style ones go straight into the
            // container with id 70000 + overlap on layer 0. Old style ones are queued in the
            // control list adapter for it to show.
            if(instringlist && IsNewControlListControl(wn, overlap, ln))
            {   // this is a control list control
                // The label keeps the unshifted ln as its cn; only its view id gets the 10000
                // offset below.
                HansaListLabel hlc_rs = HansaListLabel.createFromResource(this, wn, overlap, ln);

                TextView tv = hlc_rs;

                tv.setText(label);
                tv.setTextColor(Color.BLACK);
                ln += kControlTagOffset;
                tv.setId(ln);

                LinearLayout.LayoutParams llp = Helpers.LinearLayoutParamsMW();

                tv.setLayoutParams(llp);

                tv.setPadding(10, 20, 0,20);
                if(rightalign)
                    tv.setGravity(Gravity.RIGHT);

                ViewGroup vg = (ViewGroup)GetControl(wn, 0, kNewControlListTag + overlap);
                vg.addView(tv, Helpers.LinearLayoutParamsMW());

            }
            else
            if(instringlist && IsControlListControl(wn, overlap, ln))
            {   // this is a control list control
                HansaListLabel hlc_rs = HansaListLabel.createFromResource(this, wn, overlap, ln);

                TextView tv = hlc_rs;

                tv.setText(label);
                tv.setTextColor(Color.BLACK);
                ln += kControlTagOffset;
                tv.setId(ln);

                if(rightalign)
                    tv.setGravity(Gravity.RIGHT);

                layouts[wn].controlListAdapter.controls.add(hlc_rs);
            }
            else
            {
                RelativeLayout.LayoutParams llp = Helpers.RelativeLayoutParamsMW();
                TextView tv = CreateLabel2(wn, overlap, ln, label, txflags, l, t, w, h, textcolor, instringlist, rightalign, created, llp);

                // A reused label is already in the layout and adding it again would throw, so only
                // a new one is added.
                if(created[0])
                {
                    parent.addView(tv, llp);
                }
                else
                    tv.setLayoutParams(llp);
            }
        }
        return b_res;
    }

    public boolean CreateListView(int wn, int overlap, int idn, int li, int toppc100i, int H, int Wpc100, boolean searchfield)
    {
        ViewGroup parent = GetLayout(wn, overlap);

        boolean b_res = false;

        if (parent != null)
        {
            b_res = true;       // we successfully created a listview
            int c, le, to;

            c = Pixel.FromM4(this, Wpc100);

            le = Pixel.FromM4(this, li);
            to = Pixel.FromM4(this, toppc100i);

            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);

            RelativeLayout.LayoutParams rlp = Helpers.RelativeLayoutParamsMY(c);
            rlp.leftMargin = le;
            rlp.topMargin = to;

            ll.setLayoutParams(rlp);

            parent.addView(ll, rlp);

            if(searchfield)
            {
                LinearLayout llh = new LinearLayout(this);
                llh.setOrientation(LinearLayout.HORIZONTAL);

                SearchView sv = new SearchView(this);

                sv.setId(View.NO_ID);
                sv.setGravity(Gravity.CENTER_VERTICAL);

                sv.setIconifiedByDefault(false);
                sv.setOnQueryTextListener(new HansaOnQueryTextListener(wn));

                LinearLayout.LayoutParams wlp = Helpers.LinearLayoutParamsMW();

                wlp.gravity = Gravity.CENTER_VERTICAL;

                llh.addView(sv, wlp);
                ll.addView(llh, wlp);
            }

            ListView lv = new ListView(this);

            lv.setDividerHeight(1);
            lv.setId(idn + kControlTagOffset);

            RelativeLayout.LayoutParams wlp = Helpers.RelativeLayoutParamsMY(c);

            wlp.leftMargin = le;
            wlp.topMargin = to;

            lv.setLayoutParams(wlp);

            layouts[wn].stringListAdapter = new HansaStringListAdapter(this, wn, searchfield);
            lv.setAdapter(layouts[wn].stringListAdapter);

            int[] colors = { 0xFFAAAAAA, 0xFFBBBBBB, 0xFFCCCCCC };
            GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
            lv.setDivider(g);
            lv.setDividerHeight(1);

            ll.addView(lv, Helpers.LinearLayoutParamsMM());

            lv.setOnItemClickListener((parent1, sv, position, id) -> {
                // Three levels up: the ListView, its wrapping LinearLayout, the layer, then the
                // window. Unlike the data list, this passes the row view's id rather than its
                // position.
                LinearLayout ll2 = (LinearLayout)parent1.getParent().getParent().getParent();

                int wn1 = ll2.getId();
                int cn = parent1.getId();
                int itemn = sv.getId();

                new Handler().post(()->AppJniStringListClicked(wn1, cn, itemn));
            });
        }
        return b_res;
    }

    public boolean CreateTitleBar(int wn, int overlap, int ln
            , int background_res
            , int leftparticle_source
            , int rightparticle_source
            , String title )
    {
        ViewGroup parent = GetLayout(wn, overlap);

        int bh = 0;     // the titlebar height so that we can position the label bar and whichever follows
        Log.i("HansaActivity", "CreateTitleBar");

        boolean b_res = false;

        if (parent != null) {

            Bitmap bm = Helpers.BitmapFromPix(background_res);

            // Without a background bitmap bh stays 0, and everything below is placed from the top
            // edge.
            if(bm!=null)
            {
                bm.setDensity(Bitmap.DENSITY_NONE);
                bh = bm.getHeight();

                ImageView imageView = new ImageView(this);
                imageView.setImageBitmap(bm);

                int l = 0, t = 0;

                RelativeLayout.LayoutParams wlp = Helpers.RelativeLayoutParamsMW();
                wlp.leftMargin = l;
                wlp.topMargin = t;

                imageView.setLayoutParams(wlp);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                parent.addView(imageView, wlp);
            }

            Bitmap bmc = Helpers.BitmapFromPix(leftparticle_source);

            // The method returns true and creates the prompt and indicator only when the left
            // particle loads.
            if(bmc!=null)
            {
                bmc.setDensity(Bitmap.DENSITY_NONE);

                ImageView imageView = new ImageView(this);
                imageView.setImageBitmap(bmc);

                // For example, a 60 pixel bar and a 40 pixel image give a top margin of 10.
                int t = (bh - bmc.getHeight()) / 2;     // centred vertically in the titlebar

                RelativeLayout.LayoutParams wlp = Helpers.RelativeLayoutParamsWW();
                wlp.topMargin = t;
                wlp.addRule(RelativeLayout.CENTER_HORIZONTAL);

                imageView.setLayoutParams(wlp);
                parent.addView(imageView, wlp);

                if(rightparticle_source != -1)
                {
                    int l, t2;

                    Bitmap bmb = Helpers.BitmapFromPix(rightparticle_source);

                    if (bmb != null)
                        bmb.setDensity(Bitmap.DENSITY_NONE);
                    ImageView imageView2 = new ImageView(this);
                    imageView2.setImageBitmap(bmb);

                    l = 0;
                    // The right particle image sits directly under the bar. The title overlaps it
                    // by 3 pixels, and the indicator sits 2 pixels below the bar.
                    t2 = bh;

                    RelativeLayout.LayoutParams wlp2 = Helpers.RelativeLayoutParamsMW();
                    wlp2.leftMargin = l;
                    wlp2.topMargin = t2;

                    imageView2.setLayoutParams(wlp2);
                    imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
                    parent.addView(imageView2, wlp2);

                    TextView tv = new TextView(this);
                    tv.setFocusable(false);
                    tv.setSingleLine(true);

                    tv.setText(title);
                    tv.setTextAppearance(this, android.R.style.TextAppearance_WindowTitle);

                    RelativeLayout.LayoutParams wheight = Helpers.RelativeLayoutParamsWW();
                    wheight.topMargin = bh - 3;
                    wheight.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    tv.setLayoutParams(wheight);

                    parent.addView(tv, wheight);
                    layouts[wn].prompt = tv;

                    ProgressBar pb;
                    pb = (ProgressBar) getLayoutInflater().inflate(R.layout.activity_indicator, null);

                    pb.setVisibility(View.INVISIBLE);

                    // The layout resource id doubles as the indicator's view id in both branches.
                    pb.setId(R.layout.activity_indicator);

                    RelativeLayout.LayoutParams wlp3 = Helpers.RelativeLayoutParamsWW();
                    bh += 2;
                    wlp3.topMargin =  bh;
                    wlp3.rightMargin = 4;
                    wlp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    parent.addView(pb, wlp3);

                    layouts[wn].activity_indicator = pb;
                }
                else
                {
                    // With no right particle, the indicator goes on the window's layer 0 instead
                    // of this overlap layer.
                    ViewGroup window = GetLayout(wn, 0);

                    ProgressBar pb = (ProgressBar) getLayoutInflater().inflate(R.layout.activity_indicator, null);
                    pb.setId(R.layout.activity_indicator);
                    pb.setVisibility(View.INVISIBLE);

                    RelativeLayout.LayoutParams wlp3 = Helpers.RelativeLayoutParamsWW();
                    wlp3.topMargin = 4;
                    wlp3.rightMargin = 4;
                    wlp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    window.addView(pb, wlp3);

                    layouts[wn].activity_indicator = pb;
                }

                b_res = true;
            }
        }
        return b_res;
    }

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
        if (gCallReceiver != null)
            unregisterReceiver(gCallReceiver);
        if (gBroadcastReceiver != null)
            unregisterReceiver(gBroadcastReceiver);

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
        layout.addView(viewSwitcher, Helpers.LinearLayoutParamsMM());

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
        return (int) (((rootLayout.getChildAt(0).getHeight()) / (Pixel.GetDensity(this) / 160.0f)) *  0.00625f + 0.5f );
    }

    public int GetCurrentLayoutWidth() {
        return (int) (((rootLayout.getChildAt(0).getWidth()) / (Pixel.GetDensity(this) / 160.0f)) *  0.00625f + 0.5f );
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
        paintView = layout.findViewById(kPaintViewTag);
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
            case kGuiFontNone:
                break;
            case kGuiFontNormal:
            case kGuiFontEdit:
            case kGuiFontFixed:
            case kGuiFontLabel:
            case kGuiFontMatLabel:
            case kGuiFontReport:
            case kGuiFontNewLabel:
                fontSize = 9;
                break;
            case kGuiFontFrameLabel:
                Log.e("HansaActivity", "GetStringSize: Request for unimplemented font kGuiFontFrameLabel");
                break;
            case kGuiFontLargeEdit:
                Log.e("HansaActivity", "GetStringSize: Request for unimplemented font kGuiFontLargeEdit");
                break;
            case kGuiFontSmall:
                Log.e("HansaActivity", "GetStringSize: Request for unimplemented font kGuiFontSmall");
                break;
            case kGuiFontCustom:
                break;
            case kGuiFontNewLabelBold:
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
            for (int i = 0; i < MaxWTiles; i++)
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
            removeDialog(kOverlayWindow);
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
            for (int i = 0; i < MaxWTiles; i++)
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
        // Recreates the window's layout in its disposed form via CreateLayout. The action menu
        // goes with the controls, as RemoveLayout clears it with the layout.
        actionmenus[wn] = null;
        CreateLayout(wn, true, false);
    }

    // #endregion

    // =====================================================================
    // #region //// Selection Support ////

    public void SelectEditField( int wn, int tn, int cn, int postUpdateSelectAll ) {
        TextView fp;
        // Control views use id 10000 + cn. The same scheme is used by SetEditFieldText and
        // CreateProgressBar.
        int id = kControlTagOffset + cn;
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
        int id = kControlTagOffset + cn;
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
            return kProgressBar;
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
        if (tn == k4ToolBarTile || IsMatrixRowControl(wn, tn, cn)) return true;

        progressBar = new HansaProgressBar(this, wn, tn, cn);
        progressBar.setId(kControlTagOffset+cn);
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

    private boolean reverse_next_animation = false;
    private interface HansaControl {
        public int getControlType();
        public int getWn();
        public int getTn();
        public int getCn();
        public int getFn();
    }

    public String GetEditFieldText(final int wn, final int tn, final int cn) {
        View e;
        HansaListEditField kle;
        int tag = cn + kControlTagOffset;
        ViewGroup vg = GetLayout(wn,tn);
        if (layouts[wn] != null && layouts[wn].isClosing == false) {
            if (IsControlListControl(wn,tn,cn)) {
                kle = (HansaListEditField) GetControl(wn,tn,cn);
                if (datePickerDialog != null && datePickerDialog.findViewById(cn + kDatePickerTagOffset) != null) {
                    return ((HansaDatePicker)datePickerDialog.findViewById(1)).getText().toString();
                }
                return kle.editField.getText().toString();
            } else if (IsNewControlListControl(wn,tn,cn)) {
                HansaControl ctrl = (HansaControl) GetControl(wn,tn,cn);
                if (ctrl.getControlType() == kEditField) {
                    Log.d("HansaActivity", "HansaListEditField GetEditFieldText: cn=" + cn + " k4EditField");
                    HansaEditField hef;
                    if (datePickerDialog != null && datePickerDialog.findViewById(cn + kDatePickerTagOffset) != null) {
                        Log.d("HansaActivity", "HansaListEditField GetEditFieldText: cn=" + cn + " datePickerDialog");
                        hef = ((HansaEditField) datePickerDialog.findViewById(1));
                    } else {
                        hef = (HansaEditField) ctrl;
                    }
                    String res = hef.getText().toString();
                    Log.d("HansaActivity", "HansaListEditField GetEditFieldText: cn=" + cn + " res=" + res);
                    return res;
                } else if (ctrl.getControlType() == kTextField) {
                    String res = ((HansaTextField)ctrl).getText().toString();
                    Log.d("HansaActivity", "HansaListTextField GetEditFieldText: cn=" + cn + " res=" + res);
                    return res;
                }
            } else {
                e = vg.findViewById(tag);
                if (e != null)
                    return ((TextView)e).getText().toString();
            }
        }
        return "";
    }

    public String GetMatrixFieldText(int wn,int rwn,int fn) {
        if (layouts[wn].matrixRowAdapter != null) {
            if (datePickerDialog != null) {
                String res = ((HansaDatePicker)datePickerDialog.findViewById(1)).getText().toString();
                Log.d("HansaActivity", "GetMatrixFieldText: rwn=" + rwn + " fn=" + fn + " res=" + res + " from date picker");
                return res;
            }
            HansaListEditField hlef = layouts[wn].matrixRowAdapter.GetEditFieldOrNull(rwn,fn);
            if (hlef != null) {
                String res = hlef.editField.getText().toString();
                Log.d("HansaActivity", "GetMatrixFieldText: rwn=" + rwn + " fn=" + fn + " res=" + res);
                return res;
            }
            Log.d("HansaActivity", "GetMatrixFieldText: rwn=" + rwn + " fn=" + fn + " hlef==null");
        } else {
            Log.d("HansaActivity", "GetMatrixFieldText: rwn=" + rwn + " fn=" + fn + " layouts[wn].matrixRowAdapter==null");
        }
        return "";
    }

    public boolean HasControl(int wn, int tn, int cn) {
        if (cn < kControlTagOffset)
            cn += kControlTagOffset;
        ViewGroup vg = GetLayout(wn,tn);
        if (vg != null) {
            return vg.findViewById(cn) != null;
        }
        return false;
    }

    public View GetControl(int wn, int tn, int cn) {
        View v = null;
        if (IsControlListControl(wn,tn,cn)) {
            if (layouts[wn] != null && layouts[wn].controlListAdapter != null) {
                if (tn == 0) {
                    for (int i = 0; i < layouts[wn].controlListAdapter.controls.size(); i++) {
                        if (!(layouts[wn].controlListAdapter.controls.get(i) instanceof HansaControl)) continue;
                        HansaControl ctrl = (HansaControl) layouts[wn].controlListAdapter.controls.get(i);
                        if (ctrl.getCn() == cn)
                            return (View) ctrl;
                    }
                } else {
                    for (int i = 0; i < layouts[wn].tileListAdapter.get(tn).controls.size(); i++) {
                        HansaControl ctrl = (HansaControl) layouts[wn].tileListAdapter.get(tn).controls.get(i);
                        if (ctrl.getCn() == cn)
                            return (View) ctrl;
                    }
                }
            }
        } else {
            if (cn < kControlTagOffset)
                cn += kControlTagOffset;
            ViewGroup vg = GetLayout(wn, tn);
            if (vg != null) {
                v = vg.findViewById(cn);
            }
        }
        return v;
    }

    public void CreateMatrixRow(int wn, int tn, int rowheight, int gridlines) {
        layouts[wn].matrixRowAdapter = new HansaMatrixRowAdapter(this,wn,rowheight,gridlines,tn);
        AppJniCreateMatrixRowFields(wn,tn,rowheight,gridlines);
        layouts[wn].matrixRowAdapter.notifyDataSetChanged();
        layouts[wn].matrixRowAdapter.last_length = null;
    }

    private void setupListView(ListView lv) {
        lv.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        lv.setItemsCanFocus(true);
        lv.setOnItemClickListener((parent,view, position, id) -> {
            HansaControl ctrl = (HansaControl) view;
            switch (ctrl.getControlType()) {
                case kMatrix:
                    break;
                case kTextField: // text field
                    break;
                case kRadioButtonGroup: // radio button group
                    HansaListRadioButtonGroup hlrbg = (HansaListRadioButtonGroup) ctrl;
                    Bundle b = new Bundle();
                    b.putInt("wn", ctrl.getWn());
                    b.putInt("tn", ctrl.getTn());
                    b.putInt("cn", ctrl.getCn());
                    b.putInt("item_count", hlrbg.getItemCount());
                    b.putCharSequence("label", hlrbg.getLabel());
                    b.putCharSequence("value", hlrbg.getValue());
                    showDialog(kRadioButtonDialog, b);
                    break;
                case kEditField: // edit field
                    HansaListEditField hlef = (HansaListEditField) ctrl;
                    if (hlef.getPasteWindowName() != null && hlef.getPasteWindowName().toString().compareToIgnoreCase("PASTECURDATE") == 0) {
                        b = new Bundle();
                        b.putInt("wn", ctrl.getWn());
                        b.putInt("tn", ctrl.getTn());
                        b.putInt("cn", ctrl.getCn());
                        b.putInt("fn", ctrl.getFn());
                        b.putInt("keyboard_type", kKeyboardTypeDateTime);
                        b.putBoolean("passwdf", false);
                        b.putCharSequence("label", hlef.getLabel());
                        b.putCharSequence("text", hlef.getValue());
                        showDialog(kDatePickerDialog, b);
                    } else if (hlef.getPasteWindowName() != null) {
                        hlef.editField.selectAll();
                        AppJniShowPasteWindow(ctrl.getWn(), ctrl.getCn(), ctrl.getFn(), hlef.getPasteWindowName().toString(), hlef.getValue().toString());
                        reverse_next_animation = true;
                    }
                    break;
                case kCheckBox: // check box
                    // toggle the checkbox
                    new Handler().post(() -> {
                        HansaListCheckBox hlcb = (HansaListCheckBox) ctrl;
                        hlcb.setChecked(AppJniOnCheckBoxChanged(ctrl.getWn(),ctrl.getCn(),!hlcb.isChecked()));
                    });
                    break;
                case kPushButton: // push button
                    Log.d("HansaActivity","HansaListPushButton wn=" + ctrl.getWn() + " tag=" + ctrl.getCn());
            }
        });
    }

    private ViewGroup CreateOneNewControlList(RelativeLayout.LayoutParams rlp, int i) {
        ScrollView sv = new ScrollView(this);
        sv.setFillViewport(true);
        sv.setLayoutParams(rlp);
        sv.setId(kNewControlListTag + kNewControlListTileOffset + i);
        LinearLayout listContainer = new LinearLayout(this);
        listContainer.setClickable(false);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setScrollContainer(false);
        listContainer.setId(kNewControlListTag + i);
        listContainer.setLayoutParams(rlp);
        sv.addView(listContainer,rlp);
        return sv;
    }

    public boolean CreateNewControlList(int wn, int tn, boolean multitile) {
        ViewGroup vg = GetLayout(wn,tn);
        RelativeLayout.LayoutParams rlp = Helpers.RelativeLayoutParamsMM();
        ScrollView sv = new ScrollView(this);
        sv.setFillViewport(true);
        sv.setLayoutParams(rlp);
        sv.setId(70999);
        LinearLayout mainColumn = new LinearLayout(this);
        mainColumn.setOrientation(LinearLayout.VERTICAL);
        mainColumn.setScrollContainer(false);
        mainColumn.setId(69999);
        mainColumn.setLayoutParams(rlp);
        sv.addView(mainColumn,rlp);
        vg.addView(sv,rlp);

        // With tiles, the main tile keeps to the top; each tile stands below the tabs (CreateHTab)
        // in the window itself, and only tile 1 is seen until a tab is tapped (ReTileTo).
        final int mth = (int) (mainTileHeight() * Pixel.GetDensity(this));
        final int tbh = (int) (tileBarHeight() * Pixel.GetDensity(this));
        RelativeLayout.LayoutParams lp = multitile ? Helpers.RelativeLayoutParamsMY(mth) : Helpers.RelativeLayoutParamsMM();
        mainColumn.addView(CreateOneNewControlList(lp,0), lp);
        layouts[wn].tiles = new ArrayList<>();
        if (multitile) {
            for (int i = 1; i <= AppJniGetTileCount(wn); i++) {
                lp = Helpers.RelativeLayoutParamsMM();
                ViewGroup tileScrollView = CreateOneNewControlList(lp,i);
                lp.topMargin = mth + tbh; // after the tile's list took its copy of lp
                tileScrollView.setVisibility(i == 1 ? View.VISIBLE : View.INVISIBLE);
                layouts[wn].tiles.add(tileScrollView);
                vg.addView(tileScrollView, lp);
            }
        }
        return true;
    }

    public boolean CreateControlList(int wn, int tn, boolean multitile) {
        ViewGroup vg = GetLayout(wn,tn);
        int tag = kControlListTag;
        if (vg != null) {
            ListView lv = new HansaListView(this);
            lv.setDividerHeight(1);
            lv.setId(tag);
            RelativeLayout.LayoutParams lp;
            if (multitile)
                lp = Helpers.RelativeLayoutParamsMY((int) (mainTileHeight() * Pixel.GetDensity(this)));
            else
                lp = Helpers.RelativeLayoutParamsMM();
            lv.setLayoutParams(lp);

            layouts[wn].controlListAdapter = new HansaControlListAdapter(this, wn);

            lv.setAdapter(layouts[wn].controlListAdapter);
            vg.addView(lv,lp);
            setupListView(lv);

            layouts[wn].tileListAdapter = new ArrayList<>();
            for (int i=0; i<MaxWTiles; i++) {
                layouts[wn].tileListAdapter.add(new HansaControlListAdapter(this, wn));

                if (multitile) {
                    lv = new HansaListView(this);
                    lv.setDividerHeight(1);
                    lv.setId(tag + i + 1);
                    final int mth = (int) ((mainTileHeight() + tileBarHeight()) * Pixel.GetDensity(this));
                    lp = Helpers.RelativeLayoutParamsMM();
                    lp.topMargin = mth;
                    lv.setLayoutParams(lp);

                    lv.setAdapter(layouts[wn].tileListAdapter.get(i));
                    vg.addView(lv, lp);
                    if (i == 1)
                        lv.setVisibility(View.VISIBLE);
                    else
                        lv.setVisibility(View.INVISIBLE);

                    setupListView(lv);
                }
            }
            Log.i("HansaActivity", "CreateControlList wn=" + wn + " vg=" + vg);
            return true;
        }
        return false;
    }

    private static class HansaListView extends ListView {
        private final HansaActivity ha;

        public HansaListView(HansaActivity ha) {
            super(ha);
            this.ha = ha;
        }
    }

    public boolean CreateVTab(Object parent,int wn,int tn,String title) {
        final LinearLayout llrp = (LinearLayout) parent;
        final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                Pixel.Dimen(this, R.dimen.list_item_height),
                Pixel.Dimen(this,R.dimen.list_item_height));
        final Button b = new Button(this);
        b.setText(title);

        b.setId(tn);

        llrp.addView(b,p);

        b.setOnClickListener(view -> {
            LinearLayout window = (LinearLayout) view.getParent().getParent().getParent().getParent();
            final int layoutid = window.getId();
            int buttonid = view.getId();
            new Handler().post(() -> {
                AppJniFlipButtonClicked(layoutid,buttonid);
                layouts[layoutid].matrixRowAdapter.ReloadControls();
            });
        });
        return false;
    }

    public boolean CreateHTab(int wn,int tn,int cn, String title) {
        ViewGroup l = GetLayout(wn,0);
        if (l != null) {
            final int mth = (int) (tileBarHeight() * Pixel.GetDensity(this));
            final int btw = (int) (95 * Pixel.GetDensity(this));
            final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(btw,mth);
            final int mrg = (int) (mainTileHeight() * Pixel.GetDensity(this));
            final int mrg2 = (int) ((cn -1) * 95 * Pixel.GetDensity(this));
            p.topMargin = mrg;
            p.leftMargin = mrg2;
            final Button b = new Button(this);
            b.setText(title);
            b.setId(cn);
            b.setOnClickListener(view -> {
                LinearLayout window = (LinearLayout) view.getParent().getParent();
                final int layoutid = window.getId();
                int buttonid = view.getId();
                ReTileTo(layoutid,buttonid);
            });
            b.setLayoutParams(p);
            l.addView(b,p);
            return true;
        }
        return false;
    }

    public void ReTileTo(int wn,int cn) {
        ViewGroup l = GetLayout(wn,0);
        boolean hasTiles = HasControl(wn, 0, kNewControlListTag);

        if (l != null) {
            for (int i=1; i<=AppJniGetTileCount(wn); i++) {
                int tag = kTileControlListTag + i;
                if (hasTiles)
                    tag = kNewControlListTag + kNewControlListTileOffset + i;

                ViewGroup v = l.findViewById(tag);
                if (i != cn)
                    v.setVisibility(View.INVISIBLE);
                else
                    v.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean ShowLayout(int wn,boolean animate) {
        if (splashLayout != null && splashLayout.isShown()) {
            splashLayout.setVisibility(View.INVISIBLE);
        }
        if (layouts[wn] != null && layouts[wn].overlayf == false) {
            if (animate) {
                SetCurrentWindow(wn);
                rootLayout = layouts[wn].layout;
                boolean first = false;
                if (viewSwitcher.getChildCount() == 2) {
                    viewSwitcher.removeViewAt(0); // remove the older view
                } else {
                    first = true;
                }

                if (rootLayout.getParent() == null)
                    viewSwitcher.addView(rootLayout);

                if (reverse_next_animation) {
                    viewSwitcher.setInAnimation(null);
                    viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_fade_out));
                }
                viewSwitcher.showNext();
                if (reverse_next_animation || first) {
                    viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_grow_fade_in_from_bottom));
                    viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_fade_out));
                    reverse_next_animation = false;
                }
            } else {
                Log.e("HansaActivity", "ShowLayout(" + wn + ") - NOOP didn't get animate");
            }
            new Handler().post(() -> {
                ReloadLists(wn);
                InvalidateLayout(wn);
            });
            return true;
        } else if (layouts[wn] != null && layouts[wn].overlayf == true) {
            final Bundle b = new Bundle();
            b.putInt("wn", wn);
            showDialog(kOverlayWindow,b);
            ReloadLists(wn);
        } else {
            Log.e("HansaActivity", "ShowLayout(" + wn + ") - NOOP didn't get layout");
        }
        return false;
    }

    public boolean CreateListButtonFrame(int wn,int tn,int cn,String title,String value,int i) {
        ViewGroup vg = GetLayout(wn,tn);
        if (vg != null) {
            if (IsNewControlListControl(wn, tn, cn)) {
                final HansaListRadioButtonGroup buttonFrame = HansaListRadioButtonGroup.createFromResource(this, wn,tn,cn,title,value,i);

                buttonFrame.setLabel(title);
                buttonFrame.setValue(value);
                buttonFrame.setId(cn+kControlTagOffset);

                buttonFrame.label.setTextColor(Color.BLACK);
                buttonFrame.value.setTextColor(Color.BLACK);


                ViewGroup newControlList = (ViewGroup)GetControl(wn,0,tn + kNewControlListTag);
                newControlList.addView(buttonFrame, Helpers.LinearLayoutParamsMW());

                buttonFrame.setOnClickListener(view -> {
                    final HansaListRadioButtonGroup lrbg = (HansaListRadioButtonGroup) view;
                    new Handler().post(() -> {
                        Bundle b = new Bundle();
                        b.putInt("wn", lrbg.getWn());
                        b.putInt("tn", lrbg.getTn());
                        b.putInt("cn", lrbg.getCn());
                        b.putInt("item_count", lrbg.getItemCount());
                        b.putCharSequence("label", lrbg.getLabel());
                        b.putCharSequence("value", lrbg.getValue());
                        showDialog(kRadioButtonDialog, b);
                    });
                });
            } else if (IsControlListControl(wn, tn, cn)) {
                final HansaListRadioButtonGroup buttonFrame = HansaListRadioButtonGroup.createFromResource(this, wn,tn,cn,title,value,i);

                buttonFrame.setLabel(title);
                buttonFrame.setValue(value);

                buttonFrame.setId(cn+kControlTagOffset);

                layouts[wn].controlListAdapter.controls.add(buttonFrame);
            }
            return true;
        }
        return false;
    }

    public boolean CreateReportView(int wn,int tn,int cn,int x,int y,int w,int h) {
        final ViewGroup vg = GetLayout(wn,tn);
        if (vg != null && !IsControlListControl(wn,tn,cn)) {
            int width = RelativeLayout.LayoutParams.MATCH_PARENT;
            int height = RelativeLayout.LayoutParams.MATCH_PARENT;
            if (w >= 0)
                width = Pixel.FromM4(this,w);
            if (h >= 0)
                height = Pixel.FromM4(this,h);
            int x1 = Pixel.FromM4(this,x);
            int y1 = Pixel.FromM4(this,y);
            int tag = cn + kControlTagOffset;
            WebView wv = (WebView) GetControl(wn,tn,tag);
            final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width,height);
            p.leftMargin = x1;
            p.topMargin = y1;
            if (wv == null) {
                wv = new WebView(this);
                wv.setId(tag);

                vg.addView(wv, p);
                reportWebView = wv;
            }
            wv.setLayoutParams(p);
            return true;
        }
        return false;
    }

    public void SetReportViewData(int wn,String repstringdat) {
        if (reportWebView != null) {
            String data = "<html><head>" +
                    "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">" +
                    "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/css/android.css\">" +
                    "<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery-3.6.1.min.js\"></script>" +
                    "<script type=\"text/javascript\" src=\"file:///android_asset/js/android.js\"></script>" +
                    "</head><body>" +
                    "<div class=\"k4HansaReport\">" +
                    repstringdat +
                    "</div>" +
                    "</body></html>";

            WebSettings settings = reportWebView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setJavaScriptEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            settings.setLoadWithOverviewMode(true);
            reportWebView.addJavascriptInterface(new HansaJavascriptInterface(wn), "RenneVo");
            reportWebView.setInitialScale(0);
            reportWebView.loadDataWithBaseURL("file:///android_asset/",data,"text/html","utf-8", null);
        }
    }

    public boolean CreateFormEditorView(int wn,int tn,int cn,int x,int y,int w,int h) {
        ViewGroup vg = GetLayout(wn,tn);
        if (vg != null && !IsControlListControl(wn,tn,cn)) {
            int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            if (w >= 0)
                width = Pixel.FromM4(this, w);
            if (h >= 0)
                height = Pixel.FromM4(this, h);
            int x1 = Pixel.FromM4(this,x);
            int y1 = Pixel.FromM4(this,y);
            FormEditor fe = new FormEditor(this,wn);
            fe.setId(cn + kControlTagOffset);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
            p.leftMargin = x1;
            p.topMargin = y1;
            fe.setLayoutParams(p);
            vg.addView(fe,p);
            return true;
        }
        return false;
    }

	private class HtmlEditFieldJS {
		public volatile String	content;
		public volatile boolean	donef = false;
		public HansaActivity ha;

		@android.webkit.JavascriptInterface
		public void GetHTML(final String html) {
			// A page without a document answers null, which ends the wait as well.
			content = html;
			donef = true;
		}
	}

	public static class HansaListWebView extends android.webkit.WebView implements HansaControl {
		private int	wn = -1;
		private int	tn = -1;
		private int	cn = -1;
		public HansaListWebView(final Context context, final AttributeSet attrs) {
			super(context,attrs);
		}
		private static HansaListWebView createFromResource(HansaActivity context, int wn, int tn, int cn) {
			LayoutInflater inflater =  context.getLayoutInflater();
			HansaListWebView lwv = (HansaListWebView)inflater.inflate(R.layout.list_webview, null);
			lwv.wn = wn;
			lwv.tn = tn;
			lwv.cn = cn;
			return lwv;
		}
		@Override
		public int getWn() { return wn; }
		@Override
		public int getTn() { return tn; }
		@Override
		public int getCn() { return cn; }
		@Override
		public int getControlType() { return kWebView; }
		@Override
		public int getFn() { return -1; }
	}

	public static class HansaListAttachDisplay extends android.widget.ImageView implements HansaControl {
		private int	wn = -1;
		private int	tn = -1;
		private int	cn = -1;
		public HansaListAttachDisplay(final Context context, final AttributeSet attrs) {
			super(context,attrs);
		}
		private static HansaListAttachDisplay createFromResource(HansaActivity context, int wn, int tn, int cn) {
			LayoutInflater inflater =  context.getLayoutInflater();
			HansaListAttachDisplay lad = (HansaListAttachDisplay)inflater.inflate(R.layout.list_attachdisplay, null);
			lad.wn = wn;
			lad.tn = tn;
			lad.cn = cn;
			return lad;
		}
		@Override
		public int getWn() { return wn; }
		@Override
		public int getTn() { return tn; }
		@Override
		public int getCn() { return cn; }
		@Override
		public int getControlType() { return kAttachDisplay; }
		@Override
		public int getFn() { return -1; }
	}

	public boolean CreateWebView(int wn, int tn, int cn, int x, int y, int w, int h) {
		ViewGroup vg = GetLayout(wn, tn);
		if (vg != null) {
			ViewGroup lv;
			int width, height, lm, tm;

			// set the views size
			width = w < 0 ? -1 : (int)((w - x) * Pixel.GetDensity(this));
			height = h < 0 ? -1 : (int)((h - y) * Pixel.GetDensity(this));
			lm = Pixel.FromM4(this, x);
			tm = Pixel.FromM4(this, y);

			if (IsNewControlListControl(wn, tn, cn)) {
				android.util.Log.w("HansaActivity", "CreateWebView wn="+wn+" tn="+tn+" cn="+cn);
				RelativeLayout.LayoutParams rlp;
				rlp = new RelativeLayout.LayoutParams(width, height);
				rlp.leftMargin = lm;
				rlp.topMargin = tm;
				HansaListWebView lwv;
				lwv = HansaListWebView.createFromResource(this, wn, tn, cn);
				lwv.setId(kControlTagOffset + cn);
				lv = (ViewGroup)GetControl(wn, 0, kNewControlListTag + tn);
				lv.addView(lwv, Helpers.LinearLayoutParamsMW());
				return true;
			}

			// create the web view and set its arguments
			android.webkit.WebView wv = new android.webkit.WebView(this);
			wv.setId(kControlTagOffset + cn);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
			rlp.leftMargin = lm;
			rlp.topMargin = tm;
			if (h < 0)
				rlp.bottomMargin = (int)(-h * Pixel.GetDensity(this));
			if (w < 0)
				rlp.rightMargin = (int)(-w * Pixel.GetDensity(this));
			wv.setLayoutParams(rlp);

			vg.addView(wv, rlp);
			return true;
		}
		return false;
	}

	public void SetWebPageData(int wn, int tn, int cn, String data) {
		final android.webkit.WebView wv = (android.webkit.WebView)GetLayout(wn, tn).findViewById(kControlTagOffset + cn);
		if (wv != null) {
			final android.webkit.WebSettings settings = wv.getSettings();
			settings.setUseWideViewPort(true); // enable automatic scaling of webpages.
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setJavaScriptEnabled(true);
			settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
			settings.setLoadWithOverviewMode(true);
			wv.setInitialScale(0);
			wv.setWebViewClient(new HansaWebViewClient(null));
			wv.setWebChromeClient(new HansaWebChromeClient());
			wv.addJavascriptInterface(new HansaJavascriptInterface(wn), "RenneVo");

			wv.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
		}
	}

	public void SetWebPageURL(int wn, int tn, int cn, String url) {
		ViewGroup vg = GetLayout(wn, tn);
		boolean about_blank = url.equals("about:blank");

		final android.webkit.WebView wv = (android.webkit.WebView)vg.findViewById(kControlTagOffset + cn);
		if (wv != null && !about_blank) {
			final android.webkit.WebSettings settings = wv.getSettings();
			android.webkit.CookieSyncManager.getInstance().sync();
			settings.setUseWideViewPort(true); // enable automatic scaling of webpages.
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setJavaScriptEnabled(true);
			settings.setPluginState(android.webkit.WebSettings.PluginState.ON);
			settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
			settings.setLoadWithOverviewMode(true);
			wv.setInitialScale(0);
			wv.setWebViewClient(new HansaWebViewClient(url));
			wv.setWebChromeClient(new HansaWebChromeClient());
			wv.addJavascriptInterface(new HansaJavascriptInterface(wn), "RenneVo");

			wv.loadUrl(url);
		}
	}

	private class HansaJavascriptInterface {
		public int wn;
		public HansaJavascriptInterface(int wn) {
			this.wn = wn;
		}
		@android.webkit.JavascriptInterface
		public void trace(final String str) {
			android.util.Log.d("HansaActivity", str);
		}
		@android.webkit.JavascriptInterface
		public void callHal(final String alt, final String params) {
			AppJniJavascriptCallHal(alt, params, wn);
		}
		@android.webkit.JavascriptInterface
		public void repDbl(final String form, final String repprop, final String startrow)  {
			AppJniRepDbl(wn, form, repprop, startrow);
		}
	}

	private static class HansaCheckBox extends CheckBox implements HansaControl {
		private int	wn;
		private int	tn;
		private int	cn;
		@Override
		public int getWn() { return wn; }
		@Override
		public int getTn() { return tn; }
		@Override
		public int getCn() { return cn; }
		@Override
		public int getControlType() { return kCheckBox; }
		@Override
		public int getFn() { return -1; }
		public HansaCheckBox(HansaActivity context, int wn, int tn, int cn) {
			super(context);
			this.wn = wn;
			this.tn = tn;
			this.cn = cn;
		}
	}

	public boolean CreateAttachDisplay(int wn, int tn, int cn, int x, int y, int w, int h) {
		ViewGroup vg = GetLayout(wn, tn);
		if (vg != null) {
			ViewGroup lv;
			int width, height, lm, tm;

			// set the views size
			width = w < 0 ? -1 : (int)((w - x) * Pixel.GetDensity(this));
			height = h < 0 ? -1 : (int)((h - y) * Pixel.GetDensity(this));
			lm = Pixel.FromM4(this, x);
			tm = Pixel.FromM4(this, y);

			if (IsNewControlListControl(wn, tn, cn)) {
				android.util.Log.w("HansaActivity", "CreateAttachDisplay wn="+wn+" tn="+tn+" cn="+cn);
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
				rlp.leftMargin = lm;
				rlp.topMargin = tm;
				HansaListAttachDisplay lad = HansaListAttachDisplay.createFromResource(this, wn, tn, cn);
				lad.setId(kControlTagOffset + cn);
				lv = (ViewGroup)GetControl(wn, 0, kNewControlListTag + tn);
				lv.addView(lad, Helpers.LinearLayoutParamsMW());
				return true;
			}
		}
		return false;
	}

	public void UpdateAttachDisplay(int wn, int tn, int cn, byte [] photo) {
		if (IsNewControlListControl(wn, tn, cn)) {
			HansaListAttachDisplay lad = (HansaListAttachDisplay)GetControl(wn, tn, cn);
			android.util.Log.w("HansaActivity", "UpdateAttachDisplay wn="+wn+" tn="+tn+" cn="+cn+" hlad="+lad);
			Bitmap bm = BitmapFactory.decodeByteArray(photo, 0, photo.length);
			if (bm == null || lad == null)
				return;
			Bitmap resize_bm = Bitmap.createScaledBitmap(bm, 200, 200, false);
			resize_bm.setDensity(Bitmap.DENSITY_NONE);
			lad.setImageBitmap(resize_bm);
		}
	}

	public boolean CreateHtmlEditField(int wn, int tn, int cn, int x, int y, int w, int h) {
		ViewGroup vg = GetLayout(wn, tn);
		if (vg != null) {
			// set the views size
			int width = w < 0 ? -1 : (int)((w - x) * Pixel.GetDensity(this));
			int height = h < 0 ? -1 : (int)((h - y) * Pixel.GetDensity(this));
			int lm = Pixel.FromM4(this, x);
			int tm = Pixel.FromM4(this, y);

			// webview for editing, js callback to get updates
			final android.webkit.WebView wv = new android.webkit.WebView(this);
			wv.setId(kControlTagOffset + cn);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
			rlp.leftMargin = lm;
			rlp.topMargin = tm;
			if (h < 0)
				rlp.bottomMargin = (int)(-h * Pixel.GetDensity(this));
			if (w < 0)
				rlp.rightMargin = (int)(-w * Pixel.GetDensity(this));
			wv.setLayoutParams(rlp);
			wv.setFocusable(true);

			layouts[wn].hefjs = new HtmlEditFieldJS();
			layouts[wn].hefjs.ha = this;
			final android.webkit.WebSettings settings = wv.getSettings();
			settings.setUseWideViewPort(true); // enable automatic scaling of webpages.
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setJavaScriptEnabled(true);
			settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
			settings.setTextSize(android.webkit.WebSettings.TextSize.LARGEST);
			android.util.Log.d("HansaActivity", "CreateHtmlEditField: wn=" + wn);
			wv.addJavascriptInterface(layouts[wn].hefjs, "HtmlEditFieldJS");
			wv.setInitialScale(0);
			wv.setWebViewClient(new android.webkit.WebViewClient() {
				@Override
				public void onPageFinished(android.webkit.WebView view, String url) {
				}
			});
			
			wv.setOnFocusChangeListener((View v, boolean hasFocus) -> {
				WebView web = (WebView)v;
				android.util.Log.w("HansaActivity", "WebView onFocusChange() hasFocus=" + hasFocus);
				setEditGainedFocus(hasFocus, 1 + cn);
				if (hasFocus && getEditGainedFocus()) {
					String result[] = new String[1];
					if (AppJniEditFieldShouldEdit(wn, tn, cn, 1 + cn, "", result)) {
						web.evaluateJavascript("if (document!=null) document.designMode='On';", null);
						// begin the edit from a posted message, after the pending events
						new android.os.Handler().post(() -> AppJniEditFieldBeginEdit(wn, tn, cn, cn + 1));
					}
				} else if (!getEditGainedFocus()) {
					AppJniEditFieldEndEdit(wn, tn, cn, 1 + cn);
				}
			});

			vg.addView(wv, rlp);

			return true;
		}
		return false;
	}

	public void SetHtmlEditFieldData(int wn, int tn, int cn, String data) {
		final android.webkit.WebView wv = (android.webkit.WebView)GetLayout(wn, tn).findViewById(kControlTagOffset + cn);
		if (wv != null) {
			wv.loadDataWithBaseURL("file:///android_res/drawable/", data, "text/html", "utf-8", null);
		}
	}

	public String GetHTMLEditFieldText(int wn, int tn, int cn) {
		int webviewid = kControlTagOffset + cn;
		ViewGroup vg = GetLayout(wn, tn);
		if (IsControlListControl(wn, tn, cn) || IsNewControlListControl(wn, tn, cn))
			return "";
		View v = vg.findViewById(webviewid);
		if (v != null) {
			String textdata = null;
			android.webkit.WebView wv = (android.webkit.WebView)v;
			layouts[wn].hefjs.donef = false;
			wv.evaluateJavascript("HtmlEditFieldJS.GetHTML(document==null ? null : document.documentElement.outerHTML);", null);
			// wait for the javascript callback to deliver the content, at most 5 seconds
			for (int tries = 0; !layouts[wn].hefjs.donef && tries < 500; tries++) {
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					android.util.Log.w("HansaActivity", "Sleep failed");
				}
			}
			if (layouts[wn].hefjs.donef)
				textdata = layouts[wn].hefjs.content;
			if (textdata != null)
				return textdata;
		}
		return "";
	}

	public void UpdateEditField(int wn, int tn, int cn, String value) {
		HansaLayout layout = layouts[wn];
		if (layout == null || layout.isClosing)
			return;
		if (IsControlListControl(wn, tn, cn))
			return;
		HansaEditField hef = (HansaEditField)GetControl(wn, tn, cn);
		if (hef != null)
			hef.setText(value);
	}

	public void UpdateTextField(int wn, int tn, int cn, String value) {
		HansaLayout layout = layouts[wn];
		if (layout == null || layout.isClosing)
			return;
		if (IsControlListControl(wn, tn, cn) || IsNewControlListControl(wn, tn, cn))
			return;
		HansaTextField htf = (HansaTextField)GetControl(wn, tn, cn);
		if (htf != null)
			htf.setText(value);
		android.util.Log.i("HansaActivity", "UpdateTextField wn="+wn+" cn="+cn+" value="+value);
	}

	public void SetTextFieldVisibility(int wn, int tn, int cn, boolean visible) {
		HansaLayout layout = layouts[wn];
		if (layout == null || layout.isClosing)
			return;
		if (IsControlListControl(wn, tn, cn) || IsNewControlListControl(wn, tn, cn))
			return;
		View v = GetControl(wn, tn, cn);
		if (v instanceof HansaTextField) {
			HansaTextField htf = (HansaTextField)v;
			if (visible)
				htf.setVisibility(View.VISIBLE);
			else
				htf.setVisibility(View.GONE);
		}
	}

	public void UpdateCheckBox(int wn, int tn, int cn, boolean checked) {

		if (IsNewControlListControl(wn, tn, cn)) {
			HansaListCheckBox hcb = (HansaListCheckBox)GetControl(wn, tn, cn);
			if (hcb == null)
				android.util.Log.e("HansaActivity", "UpdateCheckBox new controllist control missing wn="+wn+", tn="+tn+", cn="+cn);
			else
				hcb.setChecked(checked);
		}

		if (IsControlListControl(wn, tn, cn) || IsNewControlListControl(wn, tn, cn))
			return;
		HansaCheckBox hcb = (HansaCheckBox)GetControl(wn, tn, cn);
		if (hcb == null)
			android.util.Log.e("HansaActivity", "UpdateCheckBox control missing wn="+wn+", tn="+tn+", cn="+cn);
		else
			hcb.setChecked(checked);

	}

	public void SetRadioButtonColour(int wn, int tn, int cn, int colour) {
		Button button = (Button)GetControl(wn, tn, cn);
		if (button == null)
			android.util.Log.e("HansaActivity", "SetRadioButtonState control missing wn="+wn+", tn="+tn+", cn="+cn);
		else
			button.setBackgroundColor(colour);
	}

	public void UpdateButtonFrame(int wn, int tn, int cn) {
		if (IsNewControlListControl(wn, tn, cn)) {
			HansaListRadioButtonGroup hlrbg = (HansaListRadioButtonGroup)GetControl(wn, tn, cn);
			if (hlrbg != null) {
				hlrbg.setValue(AppJniGetSelectedRadioButtonValue(wn, cn));
			}
		}
	}

	public void UpdateIconPushButton(int wn, int tn, int cn, String title, int pix) {
		ViewGroup vg = GetLayout(wn, tn);
		if (vg != null) {
			View v = GetControl(wn, tn, kControlTagOffset + cn);
			ImageButton btn = null;
			if (v instanceof android.widget.ImageButton)
				btn = (android.widget.ImageButton)v;
			TextView tv = (TextView)vg.findViewById(kLabelTagOffset + cn);
			if (tv != null)
				tv.setText(title);
			if (btn != null) {
				if (title != null && title.length() > 0) {
					Bitmap bm = Helpers.BitmapFromPix(pix);
					if (bm != null) {
						bm.setDensity(Bitmap.DENSITY_NONE);
						if (!IsAndroidTablet()) {
							Bitmap resize_bm = Bitmap.createScaledBitmap(bm, bm.getWidth()/2, bm.getHeight()/2, false);
							resize_bm.setDensity(Bitmap.DENSITY_NONE);
							btn.setImageBitmap(resize_bm);
						} else
							btn.setImageBitmap(bm);
					}
					btn.setVisibility(View.VISIBLE);
				} else {
					btn.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public void UpdateTitleBar(int wn, int tn, String title) {
		HansaLayout layout = layouts[wn];
		if (layout == null || layout.prompt == null)
			return;
		layouts[wn].prompt.setText(title);
	}

	public void UpdateProgressBar(int wn, int tn, int cn, int cur, int limit) {
		if (!IsNewControlListControl(wn, tn, cn) && !IsControlListControl(wn, tn, cn)) {
			HansaProgressBar hpb = (HansaProgressBar)GetControl(wn, tn, cn);
			if (hpb == null)
				android.util.Log.e("HansaActivity", "UpdateProgressBar control missing wn=" + wn + ", tn=" + tn + ", cn=" + cn);
			else {
				if (cur == -1 && limit == -1) {
					hpb.setIndeterminate(true);
					hpb.setProgress(0);
					hpb.setMax(100);
				} else {
					hpb.setIndeterminate(false);
					hpb.setProgress(limit != 0 ? cur * 100 / limit : 0);
				}
			}
		}
		ProcessEvents(false);
	}

	public boolean CreateModeNavigatorIfNeeded(int wn) {
		LinearLayout ll = (LinearLayout)viewSwitcher.getParent();
		View v = ll.findViewById(kModeNavigatorTag);
		if (v != null)
			return false; // already exists

		BottomNavigationView navView = new BottomNavigationView(this);
		RelativeLayout.LayoutParams params = Helpers.RelativeLayoutParamsMW();
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		navView.setLayoutParams(params);

		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(0xFFF6F6FF));
		states.addState(new int[] { }, new ColorDrawable(0xFFF6F6FF));
		navView.setItemBackground(states);

		int[][] states2 = new int [][] {
			new int [] {android.R.attr.state_selected},
			new int [] {}
		};
		int colours2[] = new int[] {
			0xFF04537F,	// selected
			0xFF96969F  // not selected
		};
		android.content.res.ColorStateList csl = new android.content.res.ColorStateList(states2, colours2);
		navView.setItemIconTintList(csl);

		int colours3[] = new int[] {
			0xFF04537F,	// selected
			0xFF96969F  // not selected
		};
		android.content.res.ColorStateList csl2 = new android.content.res.ColorStateList(states2, colours3);
		navView.setItemTextColor(csl2);

		navView.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED);

		navView.setId(kModeNavigatorTag);

		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)viewSwitcher.getLayoutParams();
		params2.weight = 1;
		params2.height = 0;

		viewSwitcher.setLayoutParams(params2);

		ll.addView(navView, Helpers.LinearLayoutParamsMW());

		return true;
	}

	public void AddModeNavigatorButton(String title, int pix, String action) {
		LinearLayout ll = (LinearLayout)viewSwitcher.getParent();
		BottomNavigationView navView = (BottomNavigationView)ll.findViewById(kModeNavigatorTag);
		if (navView == null)
			return;

		Menu menu = navView.getMenu();
		if (menu.size() >= 5) // BottomNavigationView() no more then 5 items
			return;

		Bitmap bm = Helpers.BitmapFromPix(pix);
		menu.add(0, menu.size(), 0, title)
			.setIcon(new BitmapDrawable(getResources(), bm))
			.setOnMenuItemClickListener((MenuItem item) -> {
				new android.os.Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						AppJniModeNavigatorAction(action);
					}
				}, 10);
				item.setChecked(true);
				return true;
			});

		if (menu.size() == 1)
			navView.setSelectedItemId(0);
	}

	public void SetNavigationMode(int wn) {
		LinearLayout ll = (LinearLayout)viewSwitcher.getParent();
		BottomNavigationView navView = (BottomNavigationView)ll.findViewById(kModeNavigatorTag);
		if (navView == null)
			return;
		if (0 < navView.getMenu().size())
			navView.setSelectedItemId(0);
	}

    /* Remove all windows except the active one */
    public void RemoveAllLayouts()
    {
        // Every index except the current window is removed, including slots that may already be
        // empty.
        int currentwn = CurrentWindow();
        int wn;

        for  ( wn = 0 ; wn < layouts.length; wn++ ) {
            if ( currentwn != wn ) {
                RemoveLayout(wn,true);
            }
        }
    }

    /* Adds a record list header button to a recordlist */
    public void AddRecordListHeaderButton ( Object o, int cn, String label, int left, int top, int right, int bottom, boolean textright )
    {
        RelativeLayout rl = (RelativeLayout)o;
        int w, h;

        // A negative left means the width is counted from the right edge. With left -80 and right
        // -20 the width is 60 units, which is 120 px at density 2. A non-negative left with a
        // negative right stretches the button to the parent.
        if ( left >= 0 ) {
            if ( right < 0 ) {
                w = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            else {
                w = right - left;
                w = (int)(w * Pixel.GetDensity(this));
            }
        }
        else {
            if ( right >= 0 ) {
                w = -left;
            }
            else {
                w = -left + right;
            }
            w = (int)(w * Pixel.GetDensity(this));
        }

        h = Pixel.Dimen ( this, R.dimen.list_header_height );

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams ( w, h );
        lp.leftMargin   = (int)(left * Pixel.GetDensity(this));
        lp.topMargin    = (int)(top  * Pixel.GetDensity(this));
        lp.bottomMargin = 0;

        Button b = new Button(this);
        b.setText(label);
        // The alpha byte is zero, so the background is fully transparent.
        b.setBackgroundColor(kTransparentColor);
        if ( AppJniWindowIsNamedClass(CurrentWindow(),"NPTSIVCashDClass") ) {
            b.setTextColor ( getResources().getColor(R.color.pos_window_datalistheader_text_color, getTheme()) );
        }
        else {
            b.setTextColor ( getResources().getColor(R.color.listheader_text_color, getTheme()) );
        }
        b.setTextSize ( TypedValue.COMPLEX_UNIT_PX, Pixel.Dimen( this, R.dimen.record_list_header_button_text_size ) );
        b.setTypeface(null, Typeface.BOLD);
        b.setPadding(0, 0, 0, 0);
        // The +200 offset is undone in the click handler below. Row cells use the same offset, so
        // an id here must not collide with them.
        b.setId ( cn + kColOffset );
        if ( textright ) {
            b.setGravity ( Gravity.RIGHT );
        }
        else {
            b.setGravity ( Gravity.LEFT );
        }
        b.setOnClickListener( v -> {
            // The id of the view three levels up identifies the list to the native side. Clicks
            // are ignored while that id is not positive.
            final int windowId = ((View) v.getParent().getParent().getParent()).getId();
            final int buttonId = v.getId();
            gLastMenuView = new WeakReference<View>( v );
            if ( windowId > 0 ) {
                // The 100 ms delay lets the press feedback finish before the native handler runs.
                new Handler().postDelayed(() -> AppJniHeaderButtonClicked( windowId, buttonId - kColOffset ), 100);
            }
        });
        rl.addView( b, lp );
    }

    public boolean CreateRecordList ( int wn, int tn, int cn, int x, int y, int w, int h, int id, boolean hk )
    {
        ViewGroup l = GetLayout(wn,tn);
        boolean ret_ok = false;

        // Returns false, and adds nothing, when the layout is missing or the control belongs to a
        // control list.
        if ( l != null &&
                !IsNewControlListControl(wn,tn,cn) &&
                !IsControlListControl(wn,tn,cn) ) {

            RelativeLayout.LayoutParams lp;
            RelativeLayout.LayoutParams rlp;
            RelativeLayout.LayoutParams searchLayoutParams;
            int                         t = 0;

            if ( id != -1 ) {
                // The density is truncated before multiplying, so a density of 2.625 gives a 94 px
                // search bar.
                t = (int)Pixel.GetDensity(this) * 47;

                SearchView sw = new SearchView(this);
                sw.setId(id);
                searchLayoutParams = Helpers.RelativeLayoutParamsMY(t);

                sw.setGravity(Gravity.CENTER_VERTICAL);
                sw.setIconifiedByDefault(false);

                l.addView(sw, searchLayoutParams);

                sw.setOnQueryTextListener(new HansaOnQueryTextListener(wn, tn, id, id + 1));

                // This looks up the search field's internal text view by its framework id. The
                // colour is only set when the lookup finds it.
                TextView editTextView = (TextView)sw.findViewById(sw.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));

                if ( editTextView != null ) {
                    editTextView.setTextColor(Color.BLACK);
                }
            }

            // When hk is false, a header strip is stacked below the search bar, and t grows by its
            // height so that the list starts below both.
            if ( !hk ) {
                int listheader_height = Pixel.Dimen(this, R.dimen.listheader_height );

                RelativeLayout rl = new RelativeLayout(this);
                rl.setMinimumHeight(listheader_height);
                rl.setBackgroundColor(getResources().getColor(R.color.listheader_bg_color, getTheme()));

                rlp       = Helpers.RelativeLayoutParamsMY(listheader_height);
                rlp.topMargin = t;

                t         = t + listheader_height;

                // Header buttons are filled in by the native side before the strip is attached.
                AppJniSetupRecordListHeader(wn,cn,rl);

                l.addView ( rl, rlp );
            }

            Pixel.FromM4(this, w);

            // The list height is the scaled h minus everything stacked above it. With h 400 at
            // density 2 and t 142, the height is 658 px. The list top also includes t.
            float fth = h * Pixel.GetDensity( this );
            float fty = t;

            int ix  = Pixel.FromM4(this, x);
            int iy  = (int)(y * Pixel.GetDensity( this ) + fty);

            ListView rl = new ListView(this);
            // The +10000 offset keeps list ids apart from the cn + 200 cell ids.
            rl.setId(cn+kControlTagOffset);

            lp = Helpers.RelativeLayoutParamsMY((int)(fth - fty));
            lp.leftMargin = ix;
            lp.topMargin  = iy;

            rl.setLayoutParams(lp);
            
            // One record list adapter per window. A second list in the same window replaces the
            // first list's adapter reference.
            layouts[wn].recordListAdapter = new HansaRecordListAdapter(this,wn,cn);
            rl.setAdapter(layouts[wn].recordListAdapter);

            l.addView(rl, lp);

            /* 1 pixel gradient divider between rows */

            int[] colors = { 0xffaaaaaa, 0xffbbbbbb, 0xffcccccc };
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
            rl.setDivider(gd);
            rl.setDividerHeight(1);

            // Long-pressing a row opens the activity's context menu.
            registerForContextMenu(rl);

            /* Close keyboard when list clicked */
            rl.setOnFocusChangeListener((v, hasFocus) -> {
                final ListView lv = (ListView)v;
                Log.w("HansaActivity", "RecordList onFocusChange() hasFocus=" + hasFocus);

                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(lv.getWindowToken(), 0);
                }
            });

            AdapterView.OnItemClickListener onItemClickListener = (parent, v, position, id2) -> {
                // The grandparent must be a LinearLayout, otherwise the cast throws. Its id is the
                // window id passed to the native side.
                final int windowId = ((LinearLayout) parent.getParent().getParent()).getId();
                final int listId = parent.getId();

                // Posting defers the native call until click dispatch has returned.
                new Handler().post ( () -> { AppJniRecordListClicked( windowId, listId, position ); } );
            };
            rl.setOnItemClickListener(onItemClickListener);

            ret_ok = true;
        }
        return ret_ok;
    }

    public void SetRowColor( Object row,
                             int col )
    {
        RelativeLayout rl = (RelativeLayout)row;
        rl.setBackgroundColor(col);
    }

    public void AddRecordListRowImageCell ( Object row,
                                            int cn,
                                            int left, int top, int right, int bottom,
                                            int piccn )
    {
        RelativeLayout rl = (RelativeLayout)row;
        // An existing view with this id is reused. If it has the wrong type, the whole row is
        // cleared, so every other cell in it must be added again.
        View exist = rl.findViewById(cn+kColOffset);
        if ( exist != null ) {
            if ( ! ( exist instanceof ImageView ) ) {
                rl.removeAllViews();
                exist = null;
            }
        }

        ImageView iv = (ImageView)exist;

        if ( iv == null ) {

            iv = new ImageView(this);
            int w,x,z,h;
            int bm = 0;
            // Horizontal encoding: a non-negative left is a left margin. A negative right is then
            // a right margin with the width matching the parent. A negative left gives a width of
            // -left, with right (or -right) as the right margin.
            if (left >= 0) {
                x = (int)(left * Pixel.GetDensity(this));

                if (right >= 0) {
                    w = (int) ((right - left) * Pixel.GetDensity(this));
                    z = 0;
                }
                else {
                    z = (int)(-right * Pixel.GetDensity(this));
                    w = RelativeLayout.LayoutParams.MATCH_PARENT;
                }
            }
            else {
                x = 0;
                if (right >= 0) {
                    w = (int) (-left * Pixel.GetDensity(this));
                    z = (int) (right * Pixel.GetDensity(this));
                }
                else {
                    z = (int) (-right * Pixel.GetDensity(this));
                    w = (int) ((-left + right) * Pixel.GetDensity(this));
                }
            }
            h = (int) ((bottom - top) * Pixel.GetDensity(this));

            // A negative top anchors by the bottom margin, |bottom| scaled. The top margin is then
            // zero.
            if (top < 0) {
                if (bottom < 0) {
                    bottom = -bottom;
                }
                bm = (int) (bottom * Pixel.GetDensity(this));
                top = 0;
            }

            RelativeLayout.LayoutParams rclp = new RelativeLayout.LayoutParams(w, h);
            rclp.leftMargin = x;
            rclp.topMargin = (int) (top * Pixel.GetDensity(this));
            rclp.rightMargin = z;
            rclp.bottomMargin = bm;
            iv.setId(cn + kColOffset);

            rl.addView(iv, rclp);
        }
        // The picture is set on every call, so a reused cell shows the new piccn.
        Bitmap b = Helpers.BitmapFromPix( piccn );
        iv.setImageBitmap(b);
    }

    public void AddRecordListRowLabelCell ( Object row,
                                            int cn,
                                            String label,
                                            int x,
                                            int y,
                                            int w,
                                            int h,
                                            boolean vcenter,
                                            int fontsize,
                                            int fonttype,
                                            int fontcolor )
    {
        RelativeLayout rl = (RelativeLayout)row;
        View exist = rl.findViewById(cn+kColOffset);
        if ( exist != null ) {
            if ( ! ( exist instanceof TextView ) ) {
                rl.removeAllViews();
                exist = null;
            }
        }

        TextView tv = (TextView)exist;

        if ( tv == null ) {
            tv = new TextView(this);

            int wc, hc, thisx, wm;

            // Same horizontal encoding as the image cell. The width runs from x to w. A negative x
            // or w measures from the right edge.
            if ( x >= 0 ) {
                thisx = (int)(x * Pixel.GetDensity(this));
                if ( w >= 0 ) {
                    wc = (int)((w - x) * Pixel.GetDensity(this));
                    wm = 0;
                }
                else {
                    wc = LinearLayout.LayoutParams.MATCH_PARENT;
                    wm = (int)(-w * Pixel.GetDensity(this));
                }
            }
            else {
                thisx = 0;
                if ( w >= 0 ) {
                    wc = (int)(-x * Pixel.GetDensity(this));
                    wm = (int)(w * Pixel.GetDensity(this));
                }
                else {
                    wc = (int)((-x+w) * Pixel.GetDensity(this));
                    wm = (int)(-w * Pixel.GetDensity(this));
                }
            }
            hc = (int) ( ( h - y ) * Pixel.GetDensity( this ) );

            int tm, bm;
            // A negative y anchors from the bottom, using |h| as the bottom margin.
            if ( y >= 0 ) {
                tm = (int)(y * Pixel.GetDensity(this));
                bm = 0;
            }
            else {
                tm = 0;
                bm = (int)((h < 0 ? -h : h) * Pixel.GetDensity(this));
            }

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams( wc, hc );
            rlp.leftMargin   = thisx;
            rlp.topMargin    = tm;
            rlp.rightMargin  = wm;
            rlp.bottomMargin = bm;

            tv.setSingleLine(true);
            // With vcenter the text is right-aligned. Otherwise it keeps the default start
            // alignment. Either way, overflowing text is clipped.
            if ( vcenter ) {
                tv.setGravity(Gravity.RIGHT | Gravity.CLIP_HORIZONTAL);
            }
            else {
                tv.setGravity(Gravity.CLIP_HORIZONTAL);
            }

            tv.setId( cn + kColOffset );
            tv.setPadding( 0, 0, 3, 0 );
            rl.addView( tv, rlp );
        }

        // Sizes -1, -2 and -3 pick the stock small, medium and large appearances, and fonttype is
        // then not applied. Any other value is a size in points.
        switch ( fontsize ) {
            case kFontSizeSmall:
                tv.setTextAppearance(this, android.R.style.TextAppearance_Small);
                break;
            case kFontSizeMedium:
                tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                break;
            case kFontSizeLarge:
                tv.setTextAppearance(this, android.R.style.TextAppearance_Large);
                break;
            default:
                /* One point smaller on small tablets */
                if ( IsAndroidTabletSmall() ) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, fontsize - 1);
                }
                else {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, fontsize);
                }
                tv.setTypeface(tv.getTypeface(), fonttype);
                break;
        }

        // This must follow the setTextAppearance calls, since those reset the text colour.
        tv.setTextColor(fontcolor);
        tv.setText(label);

    }

    public void AddRecordListRowLabelColumn(Object row,
                                            int cn,
                                            String label,
                                            int width,
                                            int paddingright,
                                            boolean vcenter,
                                            int alignright)
    {
        RelativeLayout rl = (RelativeLayout)row;
        View exist = rl.findViewById(cn+kColOffset);
        if ( exist != null ) {
            if ( ! ( exist instanceof TextView ) ) {
                rl.removeAllViews();
                exist = null;
            }
        }
        TextView tv = (TextView)exist;
        if (tv == null) {
            tv = new TextView(this);
            int wc, wm;
            if ( width < 0 ) {
                wc = (int)(-width * Pixel.GetDensity(this));
                wm = (int)(width      * Pixel.GetDensity(this));
            }

            RelativeLayout.LayoutParams tlp2 = Helpers.RelativeLayoutParamsWW();
            // Placed right of the previous cell or column (the id of cn - 1) when the row holds one.
            tlp2.addRule( RelativeLayout.RIGHT_OF, cn - 1 + kColOffset );
            tlp2.rightMargin = 10;
            tv.setGravity(Gravity.CENTER_VERTICAL);

            tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            tv.setId(cn + kColOffset);
            rl.addView(tv, tlp2);
        }
        tv.setText ( label );
    }

    /**
     * Writes an ordered range into f[0] and t[0], so f[0] <= t[0] even when the selection was made
     * backwards. With no selection (start -1), both point to the end of the text.
     */
    public void GetEditFieldSelection ( int wn, int tn, int fn, int [] f, int [] t )
    {
        if ( ! IsControlListControl(wn,tn,fn) ) {
            EditText hef = (EditText) GetControl( wn, tn, fn );

            f[0] = hef.getSelectionStart();
            if ( f[0] > hef.getSelectionEnd() ) {
                t[0] = f[0];

                f[0] = hef.getSelectionEnd();
            }
            else {
                t[0] = hef.getSelectionEnd();
            }
            if ( f[0] == -1 ) {
                f[0] = hef.getText().length();
                t[0] = f[0];
            }
        }
        else {
            HansaListEditField hlef = (HansaListEditField )
                    GetControl ( wn, tn, fn );
            f[0] = hlef.editField.getSelectionStart();
            if ( f[0] > hlef.editField.getSelectionEnd() ) {
                t[0] = f[0];
                f[0] = hlef.editField.getSelectionEnd();
            }
            else {
                t[0] = hlef.editField.getSelectionEnd();
            }
            if ( f[0] == -1 ) {
                f[0] = hlef.editField.getText().length();
                t[0] = f[0];
            }
        }
    }

    public void GetMatrixEditFieldSelection ( int wn, int rwn, int fn, int [] f, int [] t )
    {
        // If the matrix adapter or the row field is absent, f and t keep whatever values the
        // caller put in them.
        if ( layouts[wn].matrixRowAdapter != null ) {
            HansaListEditField hlef = layouts[wn].matrixRowAdapter.GetEditFieldOrNull ( rwn, fn );
            if ( hlef != null ) {
                f[0] = hlef.editField.getSelectionStart();
                if ( f[0] > hlef.editField.getSelectionEnd() ) {
                    t[0] = f[0];
                    f[0] = hlef.editField.getSelectionEnd();
                }
                else {
                    t[0] = hlef.editField.getSelectionEnd();
                }
                if ( f[0] == -1 ) {
                    f[0] = hlef.editField.getText().length();
                    t[0] = f[0];
                }
            }
        }
    }

    public void EditFieldDeleteSubString ( int wn, int tn, int fn, int f, int t )
    {
        if ( ! IsControlListControl(wn,tn,fn) ) {

            EditText hef = (EditText) GetControl ( wn, tn, fn );
            int len = hef.getText().length();

            Log.w( "HansaActivity", "1 Text:"+hef.getText() );

            // f and t must lie within the current text, otherwise delete throws. Empty text is
            // left untouched.
            if ( len > 0 ) {
                hef.getText().delete( f, t );
            }
            Log.w ( "HansaActivity", "EditFieldDeleteSubString tn:" + tn + " f:" + f + " t:" + t );
            // The selection is clamped to 0..length after the deletion. With 5 chars left and f 7,
            // t 9, this gives 5..5.
            hef.setSelection ( Math.min(hef.getText().length(), Math.max(0,f)), Math.max(0,Math.min(t,hef.getText().length())) );
            Log.w ( "HansaActivity", "EditFieldDeleteSubString hef.getText().length():" + hef.getText().length() + " Math.max(0,f):" + Math.max(0,f) + " Math.max(0,Math.min(t,hef.getText().length())):" + Math.max(0,Math.min(t,hef.getText().length())) );
            Log.w( "HansaActivity", "2 Text:"+hef.getText() );
        }
        else {
            HansaListEditField hlef = (HansaListEditField) GetControl ( wn, tn, fn );
            int len = hlef.editField.getText().length();
            if ( len > 0 ) {
                hlef.editField.getText().delete( f, t );
            }
        }
    }

    public void SetEditFieldSelection ( int wn, int tn, int fn, int f, int t )
    {
        if ( ! IsControlListControl(wn,tn,fn) ) {
            EditText hef = (EditText) GetControl( wn, tn, fn );
            // Clamped so that stale offsets after an edit do not throw.
            hef.setSelection (Math.min(hef.getText().length(), Math.max(0, f)), Math.max(0, Math.min(t, hef.getText().length())));
        }
        else {
            HansaListEditField hlef = (HansaListEditField) GetControl ( wn, tn, fn );
            hlef.editField.setSelection( f, t );
        }
    }

    public void EFMarkAll ( int wn, int tn, int fn )
    {
        if ( ! IsControlListControl(wn,tn,fn) ) {
            EditText hef = (EditText) GetControl ( wn, tn, fn );
            hef.selectAll();
        }
        else {
            HansaListEditField hlef = (HansaListEditField) GetControl( wn, tn, fn );
            hlef.editField.selectAll();
        }
    }

    public void SetMatrixEditFieldSelection ( int wn, int rwn, int fn, int f, int t )
    {
        if ( layouts[wn].matrixRowAdapter != null ) {
            HansaListEditField hlef = layouts[wn].matrixRowAdapter.GetEditFieldOrNull ( rwn, fn );
            if ( hlef != null ) {
                // -1 for both ends means select all.
                if ( f == -1 && t == -1 ) {
                    hlef.editField.selectAll();
                }
                else {
                    hlef.editField.setSelection( f, t );
                }
            }
        }
    }

    public int GetEditFieldLength ( int wn, int tn, int fn )
    {
        int len;

        if ( ! IsControlListControl(wn,tn,fn) ) {
            HansaEditField hef = (HansaEditField) GetControl ( wn, tn, fn );
            len = hef.getText().length();
        }
        else {
            HansaListEditField hlef = (HansaListEditField) GetControl ( wn, tn, fn );
            len = hlef.editField.getText().length();
        }
        return len;
    }


    /**
     * Replaces the selection with str and leaves the caret after it. For "abcd" with selection
     * 1..3 and str "X", the result is "aXd" with the caret at 2.
     */
    public void EditFieldInKey ( int wn, int tn, int fn, String str )
    {
        if ( ! IsControlListControl(wn,tn,fn) ) {

            int[] f = new int[1];
            int[] t = new int[1];

            HansaEditField hef = (HansaEditField) GetControl(wn, tn, fn);

            GetEditFieldSelection(wn, tn, fn, f, t);

            String txt = GetEditFieldText(wn, tn, fn);
            SetEditFieldText(wn, tn, fn, -1, txt.substring(0, f[0]) + str + txt.substring(t[0]));

            SetEditFieldSelection(wn, tn, fn, f[0] + str.length(), f[0] + str.length());
        } else {

            HansaListEditField hlef = (HansaListEditField) GetControl ( wn, tn, fn );
            int t1 = hlef.editField.getSelectionStart();
            int t2 = hlef.editField.getSelectionEnd();

            // min and max are needed because the start can lie after the end when the selection
            // was made backwards.
            hlef.editField.getText().replace(Math.min(t1, t2), Math.max(t1, t2),
                    str, 0, str.length());
            hlef.editField.setSelection( Math.min(t1, t2)+str.length(), Math.min(t1, t2)+str.length() );

        }
    }

    public void EditMatrixFieldInKey ( int wn, int rwn, int fn, String str )
    {
        if ( layouts[wn].matrixRowAdapter != null ) {
            HansaListEditField hlef = layouts[wn].matrixRowAdapter.GetEditFieldOrNull( rwn, fn );
            if ( hlef != null ) {

                Log.i("HansaActivity", "EditMatrixFieldInKey(wn="+wn+", rwn="+rwn+" fn="+fn+", str="+str+")");

                int t1 = hlef.editField.getSelectionStart();
                int t2 = hlef.editField.getSelectionEnd();

                hlef.editField.getText().replace(Math.min(t1, t2), Math.max(t1, t2),
                        str, 0, str.length());
                hlef.editField.setSelection( Math.min(t1, t2)+str.length(), Math.min(t1, t2)+str.length() );

            }
            else {
                Log.d("HansaActivity", "EditMatrixFieldInKey: rwn="+rwn+" fn="+fn+", str="+str +" hlef==null");
            }
        }
        else {
            Log.d("HansaActivity", "EditMatrixFieldInKey: rwn="+rwn+" fn="+fn+", str="+str +" layouts[wn].matrixRowAdapter==null");
        }
    }

    public String GetWorkDir()
    {
        // Ends with a separator so callers can append file names directly.
        return getFilesDir().getAbsolutePath() + "/";
    }

    private void SetMatrixListeners(ListView l)
    {
        // Hides the soft keyboard when the matrix list takes focus.
        l.setOnFocusChangeListener((v, hasFocus) -> {
            final ListView lv = (ListView)v;
            Log.i("HansaActivity", "Matrix onFocusChange() hasFocus=" + hasFocus);

            if (hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(lv.getWindowToken(), 0);
            }
        });

        AdapterView.OnItemClickListener matrixItemClickListener = (parent, view, position, id) -> {
            HansaMatrixAdapter a = (HansaMatrixAdapter) ((ListView)parent).getAdapter();
            Bundle b = new Bundle();
            b.putInt("wn",a.getWn());
            b.putInt("tn",a.getTn());
            b.putInt("cn",a.getCn());
            b.putInt("rwn",position);
            // The clicked position is passed on as the matrix row number.
            OpenMatrixRow(a.getWn(),a.getTn(),a.getCn(),position);
        };
        l.setOnItemClickListener(matrixItemClickListener);
    }
	
	public boolean CreateMatrix(int wn, int tn, int cn, int l, int t, int w, int h) {
		boolean ret = false;
		
		ViewGroup vLayout = GetLayout(wn, tn);

		if (vLayout != null) {
			if(IsNewControlListControl(wn, tn, cn)) {
				Display display = getWindowManager().getDefaultDisplay();

				final int screen_width = display.getWidth();
				HansaListMatrix lv = new HansaListMatrix(this, wn, tn, cn, screen_width);

				lv.setDividerHeight(1);
				// List views get the control number offset by 10000 as their id
				lv.setId(cn + kControlTagOffset);

				// Each matrix replaces the window's adapter, so only the last matrix created in a
				// window is tracked.
				layouts[wn].matrixAdapter = new HansaMatrixAdapter(this, wn, tn, cn);

				lv.setAdapter(layouts[wn].matrixAdapter);
				registerForContextMenu(lv);

				// Control 70000 + tn is the container that holds new-style matrix lists for tile
				// tn.
				ViewGroup lc = (ViewGroup)GetControl(wn, 0, kNewControlListTag + tn);
				lc.addView(lv, Helpers.LinearLayoutParamsMW());
				ret = true;

				SetMatrixListeners(lv);
			} else if(IsControlListControl(wn, tn, cn)) {
				Display display = getWindowManager().getDefaultDisplay();

				final int screen_width = display.getWidth();
				HansaListMatrix lv = new HansaListMatrix(this, wn, tn, cn, screen_width);

				lv.setDividerHeight(1);
				lv.setId(cn + kControlTagOffset);

				layouts[wn].matrixAdapter = new HansaMatrixAdapter(this, wn, tn, cn);

				lv.setAdapter(layouts[wn].matrixAdapter);
				registerForContextMenu(lv);

				// Tile 0 belongs to the window's control list; any other tile uses that tile's
				// adapter. The list is registered there rather than added to a parent view.
				if(tn == 0) {
					layouts[wn].controlListAdapter.controls.add(lv);
				} else {
					layouts[wn].tileListAdapter.get(tn).controls.add(lv);
				}

				ret = true;
				
				SetMatrixListeners(lv);
			}else
			{
				if(w==-1){
					Display display = getWindowManager().getDefaultDisplay();
					display.getWidth();
				}
				else
				{
					Pixel.FromM4(this, w);
				}
				// A negative size becomes -1, which LayoutParams treats as MATCH_PARENT.
				if(w<0)w=-1;
				else w = Pixel.FromM4(this, w);

				if( h <0)h = -1;
				else h = Pixel.FromM4(this, h);

				int actualLeft   = Pixel.FromM4(this, l);
				int actualTop    = Pixel.FromM4(this, t);

				ListView lv = new ListView(this);

				lv.setDividerHeight(1);

				lv.setId(cn + kControlTagOffset);

				layouts[wn].matrixAdapter = new HansaMatrixAdapter(this, wn, tn, cn);

				lv.setAdapter(layouts[wn].matrixAdapter);

				registerForContextMenu(lv);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
					lp.leftMargin = actualLeft;
					lp.topMargin = actualTop;
					lv.setLayoutParams(lp);
					ret = true;

					vLayout.addView(lv, lp);
					SetMatrixListeners(lv);

			}
		}

		return ret;
	}
	
	public boolean IsAndroidTablet() {
		Configuration config = getResources().getConfiguration();
		// Both large and xlarge screen layouts count as tablets.
		return (((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
				|| ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE));
	}

	public static boolean IsAndroidTabletSmall(Context c) {
		Configuration config = c.getResources().getConfiguration();
		return ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	
	public boolean IsAndroidTabletSmall() {
		return IsAndroidTabletSmall(this);
	}
	
	public void SysErrStr(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				AppJniDialogDismissed();
				}
				
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// This reverses the offset of 10000 that CreateMatrix adds to a list's control number.
		final int controlId = v.getId() - kControlTagOffset;
		int wn = CurrentWindow();
		// Window numbers of zero or below get no context menu.
		if(wn <= 0) {
			return;
		}
		// Archive list windows use menu command 100 instead of 22.
		int cmd = kContextMenu;
		if(layouts[wn].archiveListAdapter != null) {
			cmd = SpecMenu;
		}
		CreateMenu(wn, cmd, controlId, menu);
		gLastMenuView = new WeakReference<>(v);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		final int wn = CurrentWindow();
		final int item_id = menuItem.getItemId();

		// This stays -1 when the menu did not come from an adapter view.
		int index = -1;
		android.view.ContextMenu.ContextMenuInfo contextMenuInfo = menuItem.getMenuInfo();

		if( contextMenuInfo instanceof android.widget.AdapterView.AdapterContextMenuInfo){
			android.widget.AdapterView.AdapterContextMenuInfo adapterMenuInfo =
					( android.widget.AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
			index = adapterMenuInfo.position;
		}

		final int i2 = index;

		// The native call runs 100 ms later rather than inside the menu callback. The window, item
		// and position are fixed now, at selection time.
		Handler h = new Handler();
		h.postDelayed(
			new Runnable() {
				public void run() {
					View lastView = gLastMenuView.get();
					// The view is weakly held; if it has been collected, -1 is sent as the
					// control.
					AppJniMenuItemSelected(wn, item_id, lastView != null ? lastView.getId() - kControlTagOffset : -1, i2);
				}
			},
			100);
		return true;
	}

	public boolean CreateConferenceIcon(int wn, int pix, String label, int x, int y, int w) {
		boolean ret = true;
        ViewGroup vLayout = GetLayout(wn, 0);
        
        Display display = getWindowManager().getDefaultDisplay(); 
        final int nActualHeight =  display.getHeight();
        
        if (vLayout != null) {
        	// The scroll view and its inner layout are built once per window and reused, so every
        	// later icon goes into the same RelativeLayout. ClearConferences removes them, and the
        	// next call builds them again.
        	ScrollView sv = (ScrollView)vLayout.findViewById(kScrollViewTag);
        	RelativeLayout rl = null;
        	if( sv == null) {
        		sv = new ScrollView(this);
            sv.setId(kScrollViewTag);
            sv.setLayoutParams(Helpers.RelativeLayoutParamsMY(nActualHeight));   
            
            rl = new RelativeLayout(this);
            rl.setId(kScrollViewLayoutTag);
    		rl.setLayoutParams(Helpers.RelativeLayoutParamsMW());    			
            
    		sv.addView(rl, Helpers.RelativeLayoutParamsMW());
        	vLayout.addView(sv);
        	} else {
        		rl = (RelativeLayout)sv.findViewById(kScrollViewLayoutTag);
        	}
        	ImageButton ic = new ImageButton(this);
        	// Here w is the conference id, not a width. The icon and its label both take it, and a
        	// click reports it to the native side.
        	ic.setId(w);
        	registerForContextMenu(ic);
        	// kTransparentColor is 0x00FFFFFF, which has alpha zero, so the background is fully
        	// transparent.
        	ic.setBackgroundColor(kTransparentColor);
    		int iconSize = (int) (94 * Pixel.GetDensity(this));
    		int iconLabelHeight = (int) (40 * Pixel.GetDensity(this));
    		
    		// The label sits below the icon, shifted left to center it
    		int labelx = x - 15;
    		// Tablets put the label 70 units below the icon top; other devices use 60.
    		int labely = y + (!IsAndroidTablet() ? 60 : 70);
    		// This scales by density only. For example, with density 2 and x = 100, the label's
    		// left edge is 2 * 85 = 170 px.
    		int actualx = (int)(Pixel.GetDensity(this) * labelx);
    		int actualy = (int)(Pixel.GetDensity(this) * labely);  
    		
    		TextView iconLabel = new TextView(this);
    		iconLabel.setFocusable(false);
    		iconLabel.setSingleLine(false);
    		iconLabel.setText(label);
    		iconLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pixel.Dimen(this, R.dimen.iconbutton_label_size));
    		iconLabel.setId(w);
    		
        	RelativeLayout.LayoutParams lpLabel = new RelativeLayout.LayoutParams(iconSize, iconLabelHeight);
    		lpLabel.leftMargin = actualx;
    		lpLabel.topMargin = actualy;
    		iconLabel.setGravity(Gravity.CENTER_HORIZONTAL);
    		iconLabel.setLayoutParams(lpLabel);
    		

    		rl.addView(iconLabel, lpLabel);
    		
        	Bitmap pic = Helpers.BitmapFromPix(pix);
        	if( pic != null) {
        		pic.setDensity(Bitmap.DENSITY_NONE);
        		ic.setImageBitmap(pic);
        	}
    		int iwidth = Pixel.FromM4(this, 64);
    		int iheight = Pixel.FromM4(this, 64);
    		int xpos = Pixel.FromM4(this, x);
    		int ypos = Pixel.FromM4(this, y); 

	    	ic.setOnClickListener(new View.OnClickListener(){
	    		public void onClick(final View v) {
	    			// The window number is read from the id of the icon's fourth ancestor: button,
	    			// the RelativeLayout 30024, the ScrollView 30023, the window layout, then its
	    			// parent. That parent must be a LinearLayout, so any change to this nesting
	    			// breaks the cast and the id.
	    			final int iconWn = ((LinearLayout)v.getParent().getParent().getParent().getParent()).getId();
	    			final int iconId = v.getId();
	    			
		    		Handler h = new Handler();
		    		h.post(new Runnable() {	
	    			public void run() {
	    				AppJniConferenceClicked(iconWn, iconId);
	    			}
	    		});
	    		}
	    	});
	    	
    		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(iwidth, iheight);
    		lp1.leftMargin = xpos;
    		lp1.topMargin = ypos;
    		ic.setLayoutParams(lp1);
    		rl.addView(ic, lp1);
		} else
			ret = false;
        
        
		return ret;
	}
	
	public boolean ClearConferences(int wn) {
		boolean ret = false;
        ViewGroup vLayout = GetLayout(wn, 0);
        
        if (vLayout != null) {
		vLayout.removeAllViews();
		
		ret = true;
		}
        return ret;
	}
	
	public void OpenMatrixRow(int wn, int tn, int cn, int rwn) {
		ViewGroup vLayout = GetLayout(wn, 0);
		
		if (vLayout != null) {

			HansaListView lv = new HansaListView(this);

			final ColorDrawable transparent = new ColorDrawable(kTransparentColor);
			lv.setDivider(transparent);
			lv.setDividerHeight(1);

			// DoEndEditMatrixRow finds the row editor by this id.
			lv.setId(kMatrixRowListTag);

			lv.setLayoutParams(Helpers.RelativeLayoutParamsMM());

			layouts[wn].matrixRowAdapter = new HansaMatrixRowAdapter(this, wn, cn, rwn, tn);

			int rowHeight = Pixel.Dimen(this, R.dimen.matrix_row_height);

			final LinearLayout adapterRow = (LinearLayout) getLayoutInflater().inflate(R.layout.matrix_header, null);

			adapterRow.setMinimumHeight(rowHeight);
			boolean createdMatrix = AppJniCreateMatrixHeader(wn, adapterRow);
			// A header is added only when the native side built one.
			if( createdMatrix) {
			lv.addHeaderView(adapterRow);
			}

			lv.setAdapter(layouts[wn].matrixRowAdapter);
			vLayout.addView(lv, Helpers.RelativeLayoutParamsMM());
			setupListView(lv);

			lv.setBackgroundColor(getResources().getColor(R.color.window_bg_color, getTheme()));
		}
		// Row fields are requested even when the window has no layout.
		AppJniCreateMatrixRowFields(wn, tn, cn, rwn);
		
		if( layouts[wn] != null && layouts[wn].matrixRowAdapter != null && layouts[wn].matrixAdapter != null) {
			layouts[wn].matrixRowAdapter.notifyDataSetChanged();
			// Clearing last_length makes the adapters drop their cached length after the refresh.
			layouts[wn].matrixRowAdapter.last_length = null;
			layouts[wn].matrixAdapter.notifyDataSetChanged();
			layouts[wn].matrixAdapter.last_length = null;

		}
	}

	public void NewMatrixRow(int wn) {
		HansaMatrixAdapter matrix = layouts[wn].matrixAdapter;
		// Any open row editor is closed first. The new row then opens at index getCount(), one
		// past the last, so 5 rows open row 5.
		DoEndEditMatrixRow(wn);
		
		Bundle d = new Bundle();
		d.putInt("wn", matrix.getWn());
		d.putInt("tn", matrix.getTn());
		d.putInt("cn", matrix.getCn());
		d.putInt("rwn", matrix.getCount());

	    OpenMatrixRow(matrix.getWn(), matrix.getTn(), matrix.getCn(), matrix.getCount());
	}

	public void DoEndEditMatrixRow(int wn) {
		ViewGroup vLayout = GetLayout(wn, 0);
		
		if (vLayout != null) {
			
			HansaListView lv = (HansaListView)vLayout.findViewById(kMatrixRowListTag);
			// The row adapter is cleared even when no editor view is found.
			layouts[wn].matrixRowAdapter = null;
			if( lv != null) {
				vLayout.removeView(lv);
				layouts[wn].matrixAdapter.notifyDataSetChanged();
				layouts[wn].matrixAdapter.last_length=null;
			}
		}
	}
	
	public boolean OpenURL(String url) {
		Log.d("HansaActivity", "AppJniOpenURL url: " + url);
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
		// This returns false even after the activity has been started.
		return false;
	}
	
	public void TrippleChoice(int nidtype, String str, String title, String str1, String str2, String str4) {
		Bundle args = new Bundle();
		args.putCharSequence("str", str);
		args.putCharSequence("title", title);
		args.putCharSequence("str1", str1);
		args.putCharSequence("str2", str2);
		args.putCharSequence("str4", str4);
		showDialog(kTrippleChoiceDialog, args);
	}
	
	public boolean PrintDocEndJob() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // The work directory is joined with no separator added, so it must end with one. A print
        // failure gives false.
        String outputFile = GetWorkDir() + "tmp/printtmp.pdf";
        try {
            printManager.print("Document", new PdfDocumentAdapter(outputFile),
                    new PrintAttributes.Builder().build());
        } catch (Exception e) {
            return false;
        }
        
        return true;
	}
	private Paint curPaint, curTextPaint;

	public boolean IsPainting() { return curPaint != null; }

	/**
	 * Paints are recreated on every call, so the pen and text colours go back to their defaults. A
	 * null canvas clears both paints, which makes IsPainting false.
	 */
	public void setCurCanvas(Canvas canvas, boolean bUnlock, boolean bLock) {
		if( bUnlock) {
			curDrawBm = null;
		}
			
	
		curCanvas = canvas;
		
		if(curCanvas != null) {
			// Draw into an offscreen bitmap that DrawOnCanvas copies to the view
			if( bLock && curDrawBm == null) {
				curDrawBm = Bitmap.createBitmap(curCanvas.getWidth(), curCanvas.getHeight(), Bitmap.Config.ARGB_8888);
				curCanvas = new Canvas(curDrawBm);
			}
			curPaint = new Paint();
			curTextPaint = new Paint();
		}else{
			curPaint = null;
			curTextPaint = null;
		}
	}

	public void DrawOnCanvas(Canvas canvas) {
		
		if( curDrawBm != null)
			canvas.drawBitmap(curDrawBm, 0, 0, null);
		
	}

	public void StartPainting(int wn) {
		ViewGroup windowLayout = GetLayout(wn, 0);

		if(wn <=0) return;

			// A paint view is added only to plain windows: those with no control list and no
			// container 70000.
			if(!( wn <= 0
					|| layouts[wn] == null
					|| layouts[wn].controlListAdapter != null
					|| HasControl(wn, 0, kNewControlListTag)))
				if (windowLayout != null) {
				// The fixed id 60000 keeps one paint view per window, so repeat calls only redraw
				// it.
				HansaPaintView hpv = (HansaPaintView) windowLayout.findViewById(kPaintViewTag);
				if(hpv ==null)
				{ 
					Log.i("HansaActivity", "StartPainting wn=" + wn);
					hpv = new HansaPaintView(this, wn);
					hpv.setId(kPaintViewTag);
					hpv.setLayoutParams(Helpers.RelativeLayoutParamsMM());
					hpv.setOnTouchListener(new HansaOnTouchListener(wn, this));
					windowLayout.addView(hpv, Helpers.RelativeLayoutParamsMM());
				}
				hpv.invalidate();
			}
	}

	public void ToggleNavigatorIfNeeded(int wn) {

		if(viewSwitcher!=null) {
			LinearLayout viewSwitcherParent = (LinearLayout) viewSwitcher.getParent();
			BottomNavigationView navigator = (BottomNavigationView) viewSwitcherParent.findViewById(kModeNavigatorTag);
			if( navigator != null) {
				if (AppJniIsFullscreenWindow(wn))
					navigator.setVisibility(View.GONE);
				else
					navigator.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void FillM4Rect(int l, int t, int r, int b, int f1, int f2, int f3, boolean bUse) {
		if (curCanvas != null) {
			Paint p;
			
			// Colour parts arrive as 16-bit values and keep their high byte, so 0xFFFF becomes 255
			// and 0x8000 becomes 128. When bUse is set, the current pen is copied and f1 to f3 are
			// ignored.
			f1 >>= 8;
			f2 >>= 8;
			f3 >>= 8;
			
			if(bUse) {
				p = new Paint(curPaint);
			} else {
				p = new Paint();
				p.setARGB(255, f1, f2, f3);
			Log("r="+f1+",g="+f2+", b="+f3);
			}
			p.setStyle(Paint.Style.FILL);

			curCanvas.drawRect(Pixel.FromM4(this, l), Pixel.FromM4(this, t), Pixel.FromM4(this, r), Pixel.FromM4(this, b), p);
		}
	}

	public void MarkM4Rect(int l, int t, int r, int b, int f1, int f2, int f3, boolean bUse) {
		if (curCanvas != null) {
			Paint p;

			f1 >>= 8;
			f2 >>= 8;
			f3 >>= 8;

			if(bUse) {
				p = new Paint(curPaint);
			}else{
				p = new Paint();
				p.setARGB(255, f1, f2, f3);
			}
			p.setStyle(Paint.Style.FILL);

			curCanvas.drawRect(Pixel.FromM4(this, l), Pixel.FromM4(this, t), Pixel.FromM4(this, r), Pixel.FromM4(this, b), p);
		}
	}

	public  void MoveM4To(int h, int v) {
		if (curCanvas != null) {
			curPointH = Pixel.FromM4(this, h);  
			curPointV = Pixel.FromM4(this, v);
		}
	}

	public void LineM4To(int h, int v) {
		if (curCanvas != null) {
			curCanvas.drawLine(curPointH, curPointV, Pixel.FromM4(this, h), Pixel.FromM4(this, v), curPaint);
			
			curPointH = Pixel.FromM4(this, h);
			curPointV = Pixel.FromM4(this, v);
		}
	}
		
	public void PenM4Pat(int r, int g, int b) {
		if (curPaint != null) {
			curPaint.setARGB(255, r >> 8 , g >> 8 , b >> 8 );
		}
	}

	public  void PenM4Color(int a, int r, int g, int b) {
		if (curPaint != null) {
			// Alpha uses the same 16-bit scale as the colours.
			curPaint.setARGB(a >> 8, r >> 8 , g >> 8 , b >> 8);
		}
	}
	
	
	public  void SetTextColor(int r, int g, int b) {
		if (curTextPaint != null) {
			curTextPaint.setARGB(255, r >> 8 , g >> 8 , b >> 8);
		}
	}

	/**
	 * Here 1 means right, and both -1 and 255 mean center. Any other value leaves left.
	 */
	private Paint.Align RjToAlign(int imrj) {
		
		Paint.Align a = Paint.Align.LEFT;
		
		switch(imrj)
		{
		case 0:
			a = Paint.Align.LEFT;
			break;
		case 1:
			a = Paint.Align.RIGHT;
			break;
		case -1:
		case 255:
			a = Paint.Align.CENTER;
			break;
		default:
			break;
		}
		
		return a;
	}
	
	/**
	 * Unlike RjToAlign, 1 here means center and 2 means right.
	 */
	private Paint.Align AdjToAlign(int adj) {
		
		Paint.Align a = Paint.Align.LEFT;
		
		switch(adj)
		{
		case 0:
			a = Paint.Align.LEFT;
			break;
		case 1:
			a = Paint.Align.CENTER;
			break;
		case 2:
			a = Paint.Align.RIGHT;
			break;
		}
		
		return a;
	}


	public void DrawM4LabelString(int wn, int h, int v, String s, int rjusti) {
		if (curCanvas != null) {
			
			curTextPaint.setTextAlign(RjToAlign(rjusti) );
			// This size is in raw pixels and is not scaled by density.
			curTextPaint.setTextSize(28);
			curCanvas.drawText(s, Pixel.FromM4(this, h), Pixel.FromM4(this, v), curTextPaint);
		}
	}

	public void DrawM4IconString(int wn, int left, int top, String str, int rjusti, int r, int g, int b) {
		if (curCanvas != null) {
			Paint curTextPaint = new Paint();
			curTextPaint.setARGB(255, r >> 8 , g >> 8 , b >> 8);
			
			curTextPaint.setTextAlign(RjToAlign(rjusti) );
			curTextPaint.setTextSize(28);
			
			curCanvas.drawText(str, Pixel.FromM4(this, left), Pixel.FromM4(this, top), curTextPaint);
		}		
	}

	public void DrawM4StringInRect(int wn, int l, int t, int r, int b, String s, int fSize, int rjusti, int f1, int f2, int f3) {
		if (curCanvas != null) {
			TextPaint p = new TextPaint();

			p.setARGB(255, f1 >> 8 , f2 >> 8 , f3 >> 8);

			p.setTextAlign(RjToAlign(rjusti) );
			p.setTextSize(fSize);

			String os = s;

			StaticLayout layout;

			CharSequence cs = s;

			layout = new StaticLayout(cs, p, Pixel.FromM4(this, r - l),
					Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
			int hi = layout.getHeight();

			// Drop trailing characters until the text fits the rectangle height
			while (hi > Pixel.FromM4(this, b - t) && os.length() > 0)
			{
				os = os.substring(0, os.length() - 1);
				cs = os;
				layout = new StaticLayout(cs, p, Pixel.FromM4(this, r - l),
						Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
				hi = layout.getHeight();
			}
			layout = new StaticLayout(os, p, Pixel.FromM4(this, r - l),
					Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
			curCanvas.save();
			
			curCanvas.translate(Pixel.FromM4(this, l), Pixel.FromM4(this, t));
			
			layout.draw(curCanvas);
			curCanvas.restore();
		}
	}

	public void DrawM4String(int wn, int left, int top, int rjust, String st, int justi, int pointSize, int r, int g, int b) {
		if (curCanvas != null) {

			TextPaint p = new TextPaint();
			
			Rect rect = new Rect();
			p.setARGB(255, r >> 8 , g >> 8 , b >> 8);
			p.setTextAlign(AdjToAlign(rjust));
			
			// The point size goes through FromPT, unlike the fixed pixel sizes used elsewhere.
			p.setTextSize(Pixel.FromPT(this, pointSize));
			p.setAntiAlias(true);
			
			p.getTextBounds(st, 0 ,st.length(), rect);
			float wi = p.measureText(st);
			
			// The layout is as wide as the measured text, so a single line does not wrap.
			StaticLayout layout2 = new StaticLayout(st, p, (int) Math.ceil(wi),
					Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
	    curCanvas.save();
	    // Shift up so that the given point is the text baseline
	    curCanvas.translate(Pixel.FromM4(this, left), Pixel.FromM4(this, top) - rect.height() - p.descent() +1);
	    layout2.draw(curCanvas);
	    curCanvas.restore();
		}
	}	

	public void DrawM4Rect (int left, int top, int right, int bottom) {
		if (curCanvas != null) {
			// The paint is copied so setting the stroke style leaves curPaint unchanged.
			Paint p = new Paint(curPaint);
			p.setStyle(Paint.Style.STROKE);
			curCanvas.drawRect(Pixel.FromM4(this, left), Pixel.FromM4(this, top), Pixel.FromM4(this, right), Pixel.FromM4(this, bottom), p);
		}
	}

	public boolean DrawM4Pix3 (int v1, int pix, int x, int y) {
		if (curCanvas != null) {
			Bitmap bm = Helpers.BitmapFromPix(pix);
			if (bm != null) {
				Paint p = new Paint();
				curCanvas.drawBitmap(bm, Pixel.FromM4(this, x), Pixel.FromM4(this, y), p);
			}
		}
		// Always returns false, whether or not a bitmap was drawn.
		return false;
	}

	private boolean AlwaysCopyLocalAssets() {
		AssetManager assetManager = getAssets();
		InputStream in;
		boolean found = false;
	    try {
	        in = assetManager.open("force-refresh.mp3");
	        found = true;
	        if(in != null) {
	        	in.close();
	        }
	    } catch (IOException ignore) { }
		return found;
	}

	public void CopyAssetsToLocalStorage(int v) {
		try {
			if (getAssets() == null) {
				Log.e("HansaActivity", "NULL asset manager");
			}
			// Paths are built by plain concatenation, so GetWorkDir() must end with a separator.
			File f = new File(GetWorkDir() + "apk.copied." + v);
			// The marker makes the copy run once per v. Copy failures are logged inside the copy
			// routines and never reach here, so the marker is written even when some files failed.
			// The force-refresh asset makes every call copy again.
			if (!f.exists() || AlwaysCopyLocalAssets()) {
				CopyFileOrDir(""); // copy all files and folders in assets
				f.createNewFile();
			}
		} catch (IOException e) {
			Log.e("HansaActivity", "I/O Exception", e);
		} catch (SecurityException e2) {
			Log.e("HansaActivity", "Security Exception", e2);
		}
	}

	private void CopyFileOrDir(String path) {
		AssetManager assetManager = this.getAssets();
		String assets[] = null;
		try {
			assets = assetManager.list(path);
			// An empty listing is treated as a file, so an empty asset directory also goes to
			// CopyFile.
			if (assets.length == 0) {
				CopyFile(path);
			} else {
				String fullPath = GetWorkDir() + path;
				File dir = new File(fullPath);
				// Trees under images, sounds and webkit get no directory and no recursion below,
				// so none of their files are copied.
				if (!dir.exists() && !path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit")) {
					if (!dir.mkdirs()) {
						Log.e("HansaActivity", "Couldn't create dir: " + fullPath);
					}
				}
				for (int i = 0; i < assets.length; ++i) {
					String p;
					if (path.equals("")) {
						p = "";
					} else {
						p = path + "/";
					}
					if (!path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit")) {
						CopyFileOrDir(p + assets[i]);
					}
				}
			}
		} catch(IOException e) {
			Log.e("HansaActivity", "I/O Exception", e);
		}
	}

	private void CopyFile(String filename) {
		AssetManager assetManager = this.getAssets();

		InputStream in = null;
		OutputStream out = null;
		String newFileName = null;
		try {
			in = assetManager.open(filename);
			// The .mp3 suffix is dropped on copy, e.g. "HANSA.HDB.mp3" becomes "HANSA.HDB" in the
			// work dir.
			if (filename.endsWith(".mp3")) {
				newFileName = GetWorkDir() + filename.substring(0, filename.length() - 4);
			} else {
				newFileName = GetWorkDir() + filename;
			}
			out = new FileOutputStream(newFileName);

			byte[] buffer = new byte[0xffff];
			int read;
			// Events are processed around every 65535-byte block so a long copy does not stall the
			// event loop.
			while((read = in.read(buffer)) != -1){
				ProcessEvents(false);
				out.write(buffer, 0, read);
				ProcessEvents(false);
			}
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
			// After the database is replaced, the journal file in the work dir is deleted so it
			// does not sit beside the fresh copy.
			if (filename.endsWith("HANSA.HDB.mp3")) {
				File journal = new File(GetWorkDir() + "journal");
				journal.delete();
			}
		} catch(Exception e) {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException ignored) {
			}
			Log.e("HansaActivity", "Exception in CopyFile() of " + newFileName);
			Log.e("HansaActivity", "Exception in CopyFile() " + e);
		}

	}

	public boolean RunInstaller(String path) {
		Log.d("HansaActivity", "RunInstaller " + GetWorkDir() + path);
		boolean ok = false;
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			File ff = new File(GetWorkDir() + path);
			// Only checks that the length fits in an int. A larger file throws
			// NumberFormatException, which is reported through SysErrStr and returns false.
			Integer.parseInt(String.valueOf(ff.length()));
			i.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", ff), "application/vnd.android.package-archive");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

			autoupdateLauncher.launch(i);
			ok = true;
		} catch (Exception t) {
			String msg = "This application encountered an error while updating.\n\nTechnical error information follows:\n" + t.getLocalizedMessage();
			SysErrStr(msg);
		}
		return ok;
	}

	public void SetAllowStandby(boolean bf) {
		if (wakeLock == null) {
			// Created on first use and kept for later calls.
			wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "HansaActivity");
			// One release undoes any number of acquires.
			wakeLock.setReferenceCounted(false);
		}

		if (bf) { // if allow standby set
			Log.d("HansaActivity", "SetAllowStandby Release wake lock");
			// Releasing a wake lock that is not held throws, so release is guarded.
			if (wakeLock.isHeld()) {
				wakeLock.release(); // release lock - to allow standby
			}
		} else { // do no allow standby set
			Log.d("HansaActivity", "SetAllowStandby acquire wake lock");
			wakeLock.acquire(); // acquire lock - to stop standby
		}
	}

	public int CurrentWindow() {
		return curWn;
	}

	public void SetCurrentWindow(int cw) {
	    curWn = cw;
	    // The options menu follows the current window's action menu.
	    invalidateOptionsMenu();
	}

	public String GetPassword(boolean[] found) {
		// found[0] separates a missing key from a stored null. The caller must pass an array of at
		// least one element.
		found[0] = false;
		if (getPreferences(MODE_PRIVATE).contains("RenneVo")) {
			String s = getPreferences(MODE_PRIVATE).getString("RenneVo", null);
			found[0] = true;
			return s;
		}
		return null;
	}

	public boolean StorePassword(String password) {
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putString("RenneVo", password);
		// commit() writes synchronously, so the password is stored before true is returned.
		editor.commit();
		return true;
	}

	public void DeletePassword() {
		if (getPreferences(MODE_PRIVATE).contains("RenneVo")) {
			SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
			editor.remove("RenneVo");
			editor.commit();
		}
	}

	public void RLAddNoSelected (int wn, final int fn) {
		if (layouts[wn] != null && ! layouts[wn].isClosing && layouts[wn].recordListAdapter != null) {
			final ListView lst = layouts[wn].recordListAdapter.getListView();
			if (lst != null) {
				Handler h = new Handler();
				// The selection is applied 100 ms later, not at once.
				h.postDelayed(() -> lst.setSelection(fn), 100);
			}
		}
	}

	public void SetPasteButtonVisibility(HansaEditField v, int state) {
		if (v.getParent().getParent() instanceof HansaListEditField) {
			HansaListEditField llay = (HansaListEditField) v.getParent().getParent();
			if (llay.getPasteWindowName() != null) {
				llay.psbtn.setVisibility(state);
			}
		}
	}

	public void DoFocusChange(View v, boolean hasFocus) {
		HansaEditField tv = ((HansaEditField) v);
		// Recorded synchronously, before the posted block runs, so that block can tell whether
		// another edit field has gained focus in the meantime.
		setEditGainedFocus(hasFocus, tv.fn);

		Handler h = new Handler();
		h.post(() -> {
			if (layouts[tv.wn] != null && ! layouts[tv.wn].isClosing && ! lockControlListFocusChangesf) {
				if (layouts[tv.wn] != null) {
					if (! hasFocus) {
						SetPasteButtonVisibility(tv, View.INVISIBLE);
					}
					if (hasFocus && getEditGainedFocus() && getEditGainedFocusFn() == tv.fn) {
						AppJniEditFieldBeginEdit(tv.wn, tv.tn, tv.cn, tv.fn);
						if (editFieldDialog != null || datePickerDialog != null || IsControlListControl(tv.wn, tv.tn, tv.cn) || IsNewControlListControl(tv.wn, tv.tn, tv.cn)) {
							final InputMethodManager imm = (InputMethodManager) getSystemService(HansaActivity.this.INPUT_METHOD_SERVICE);
							SetPasteButtonVisibility(tv, View.VISIBLE);
						}
					} else if (! hasFocus && getEditLostFocusFn() == tv.fn && datePickerDialog == null && ! IsControlListControl(tv.wn, tv.tn, tv.cn) && ! IsMatrixRowControl(tv.wn, tv.tn, tv.cn)) {
						v.clearFocus();
					}
				}
			}
			// Hide the keyboard when focus left this field and no edit field gained it
			if (getEditLostFocusFn() == tv.fn && ! getEditGainedFocus()) {
				InputMethodManager imm = (InputMethodManager) getSystemService(HansaActivity.this.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
			}
			if (! hasFocus && layouts[tv.wn] != null) {
				// The flag is set only for the duration of the end-edit call.
				layouts[tv.wn].isMovingFocus = true;
				AppJniEditFieldEndEdit(tv.wn, tv.tn, tv.cn, tv.fn);
				layouts[tv.wn].isMovingFocus = false;
			}
		});
	}

	public String GetDeviceOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public boolean InitSIP(String user, String pass, String domain) {
		Log.d("HansaActivity", "SIP: InitSIP " + user + "@" + domain);
		if (gSipManager == null) {
			Log.d("HansaActivity", "SIP: New SipManager");
			gSipManager = SipManager.newInstance(this);
		}
		try {
			SipProfile.Builder builder = new SipProfile.Builder(user, domain);
			builder.setPassword(pass);
			gSipProfile = builder.build();

			Intent intent = new Intent();
			intent.setAction("android.HansaActivity.INCOMING_CALL");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 2 | PendingIntent.FLAG_MUTABLE);
			try {
				Log.d("HansaActivity", "SIP: setRegistrationListener");
				SipRegistrationListener listener = new SipRegistrationListener() {
					public void onRegistering(String localProfileUri) {
						Log.e("HansaActivity", "SIP: Registering with SIP Server...");
					}
					public void onRegistrationDone(String localProfileUri, long expiryTime) {
						Log.e("HansaActivity", "SIP: Registered with SIP Server...");
					}
					public void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage) {
						Log.e("HansaActivity", "SIP: Error registering: errorCode: " + errorCode + " msg: " + errorMessage);
					}
				};
				if (gSipManager != null && gSipProfile != null && pendingIntent != null) {
					Log.d("HansaActivity", "SIP: SipManager.open");
					gSipManager.open(gSipProfile, pendingIntent, listener);
					// True only when the SIP manager opened the profile. The listener just logs
					// registration results.
					return true;
				} else {
					Log.d("HansaActivity", "SIP: gSipManager or parameter null");
				}
			} catch (SipException e) {
				Log.e("HansaActivity", "SIP: SipException " + e);
			}
		} catch (ParseException e) {
			Log.e("HansaActivity", "SIP: ParseException " + e);
		}
		return false;
	}

	public void DoImagePicker(int wn) {
		Bundle b = new Bundle();
		b.putCharSequence("title", "Select Source");
		b.putCharSequence("str1", "Camera");
		b.putCharSequence("str2", "Gallery");
		b.putInt("wn", wn);
		showDialog(kCameraDialog, b);
	}

	private Uri CameraURI() {
		File file = new File(GetWorkDir() + "tmp/camera.jpg");
		return FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
	}

	public void DoImagePickerSelected(int wn, int rslt) {
		// Request codes 0 (camera) and 1 (gallery) must match the branches in onActivityResult.
		if (rslt == kImagePickerCamera) { // Camera
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				// The camera writes to tmp/camera.jpg. onActivityResult reads the picture back
				// from the same URI.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, CameraURI());
				startActivityForResult(cameraIntent, 0);
			} catch (Exception e) {
				Log.e("HansaActivity", "DoImagePickerSelected", e);
			}
		}
		if (rslt == kImagePickerAlbum) { // Gallery
			Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickIntent, 1);
		}
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		byte[] imageBytes = null;
		byte[] buf = new byte[1024];
		int len;
		Bitmap theImage = null;
		Log.d("HansaActivity", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) { // Camera
				ByteArrayOutputStream out = new ByteArrayOutputStream(); 
				try {
					InputStream inStream = getContentResolver().openInputStream(CameraURI());
					while ((len = inStream.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					inStream.close();
					imageBytes = out.toByteArray();
					theImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
				} catch (Exception e) {
					Log.e("HansaActivity", "openInputStream", e);
				}
			} else if (requestCode == 1) { // Gallery
				// The gallery returns the picked image's URI in the result intent.
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream(); 
					try {
						InputStream inStream = getContentResolver().openInputStream(selectedImage);
						while ((len = inStream.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
						inStream.close();
						imageBytes = out.toByteArray();
						theImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					} catch (Exception e) {
						Log.e("HansaActivity", "openInputStream", e);
					}
				}
			}
			if (theImage != null) {
				// Lower the JPEG quality until the image fits the size limit
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Quality steps down by a tenth with integer truncation: 100, 90, 81, 72, 64, 57,
				// 51 and so on. The loop stops once the JPEG is at most 1,000,000 bytes or once
				// quality 2 has been tried (2 * 9 / 10 = 1), so the final image can still exceed
				// the limit.
				int o = 100;
				do {
					stream.reset();
					theImage.compress(Bitmap.CompressFormat.JPEG, o, stream);
					o = (o * 9) / 10;
				} while (stream.size() > 1000000 && o > 1);

				byte[] image = stream.toByteArray();
				AppJniAttachImage(CurrentWindow(), image);
			}
		}
		super.onActivityResult(requestCode, resultCode, data); 
	}

	protected void OpenMenu(int wn, int wc) {
		// The view comes from the last toolbar button click or the last DoOpenMenu. Being weak, it
		// can be null.
		View v = gLastMenuView.get();
		DoOpenMenu(wn, wc, v);
	}

	protected void CreateMenu(int wn, int wc, int pos, Menu menu1) {

		int num = AppJniMenuItemsInMenu(wn, wc, pos);
		for (int i = 0; i < num; ++i) {
			String item = AppJniMenuItemAtPositionInMenu(wn, wc, pos, i);
			if (! item.equals("(-")) {
				// Ids are 40001 + i + wc * 50, e.g. wc 3, i 0 gives 40151. Separators are skipped
				// but still use up their index, so an id keeps matching its position. Ids stay
				// unique only while a menu has at most 50 items.
				int idItem = kMenuOffset + i + (wc * kMenuNrMultplier) + 1;
				menu1.add(Menu.NONE, idItem, i, item);
			}
		}
	}

	protected void DoOpenMenu(int wn, int wc, View v) {
		PopupMenu popup = new PopupMenu(activity.getSupportActionBar().getThemedContext(), v);
		popup.getMenuInflater().inflate(R.menu.menu_stub, popup.getMenu());
		CreateMenu(wn, wc, -1, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(android.view.MenuItem item) {
				final int item1 = item.getItemId();
				Handler handler = new Handler();
				// Selection is reported 100 ms later rather than inside the click callback.
				handler.postDelayed(() -> AppJniMenuItemSelected(wn, item1, -1, -1), 100);
				return true;
			}
		});
		gLastMenuView = new WeakReference<>(v);
		popup.show();
	}

	private void UpdateToolbarButton(int wn, ViewGroup v, int wc) {
		final int icon = AppJniIconForM4MenuButton(wn, wc);
		final int str = AppJniStringForM4MenuButton(wn, wc);
		final boolean hasButtonf = AppJniWindowHasM4MenuButton(wn, wc);
		// Button views are found again by the id wc + 1000, so one window may have only one button
		// per wc.
		final View theView = v.findViewById(wc + kToolbarItemTagStart);

		boolean isTextButton = false;
		boolean isImgButton = false;
		Button theTextButton = null;
		ImageButton theImageButton = null;
		if (theView instanceof Button) {
			theTextButton = (Button) theView;
			isTextButton = true;
		} else if (theView instanceof ImageButton) {
			theImageButton = (ImageButton) theView;
			isImgButton = true;
		}

		if (hasButtonf) {
			LinearLayout.LayoutParams buttonParams = Helpers.LinearLayoutParamsWY(Pixel.FromDP(this, 35));
			if (icon > 0) {
				if (! isImgButton) {
					theImageButton = new ImageButton(HansaActivity.this);
					theImageButton.setImageBitmap(Helpers.BitmapFromPix(icon));
					theImageButton.setBackgroundColor(kTransparentColor);
					theImageButton.setId(wc + kToolbarItemTagStart);

					v.addView(theImageButton, buttonParams);

					theImageButton.setOnClickListener(vl -> {
						gLastMenuView = new WeakReference<>(vl);
						// For wc 2007, when the current window has a matrix row adapter, the click
						// ends the matrix row edit instead of reporting the button. The check on
						// CurrentWindow() > 0 keeps the layouts index in range.
						if (wc == kToolbarButtonSave && CurrentWindow() > 0 && layouts[CurrentWindow()].matrixRowAdapter != null) {
							AppJniDeselectWindow(CurrentWindow());
							DoEndEditMatrixRow(CurrentWindow());
						} else {
							AppJniMenuButtonClicked(wn, wc);
						}
					});
				}
				theImageButton.setVisibility(View.VISIBLE);
			} else {
				if (! isTextButton) {
					theTextButton = new Button(HansaActivity.this);
					String buttonStr = AppJniSetString(str);
					theTextButton.setText(buttonStr);
					theTextButton.setBackgroundColor(kTransparentColor);
					theTextButton.setTextColor(getResources().getColor(R.color.toolbarbutton_text_color, getTheme()));
					theTextButton.setId(wc + kToolbarItemTagStart);

					v.addView(theTextButton, buttonParams);

					theTextButton.setOnClickListener(view -> {
						gLastMenuView = new WeakReference<>(view);
						if (wc == kToolbarButtonSave && CurrentWindow() > 0 && layouts[CurrentWindow()].matrixRowAdapter != null) {
							AppJniDeselectWindow(CurrentWindow());
							DoEndEditMatrixRow(CurrentWindow());
						} else {
							AppJniMenuButtonClicked(wn, wc);
						}
					});
				}
				theTextButton.setVisibility(View.VISIBLE);
			}
		} else {
			// Called whether or not the view exists.
			v.removeView(theView);
		}
	}

	protected void UpdateToolbarVisibility() {
		ViewGroup v = findViewById(R.id.primary_toolbar_view_left);
		boolean left = false;
		if (v != null && v.getChildCount() > 0) {
			left = true;
		}
		TextView tt = findViewById(R.id.primary_toolbar_title);
		boolean title = false;
		if (tt != null && ! tt.getText().equals("")) {
			title = true;
		}
		v = findViewById(R.id.primary_toolbar_view_right);
		boolean right = false;
		if (v != null && v.getChildCount() > 0) {
			right = true;
		}
		Toolbar tb = findViewById(R.id.primary_toolbar);
		View sep = findViewById(R.id.primary_toolbar_separator);

		// A SetupHostingWClass window hides the primary toolbar and separator regardless of
		// content.
		boolean isSetup = AppJniWindowIsNamedClass(CurrentWindow(), "SetupHostingWClass");
		if (isSetup) {
			tb.setVisibility(View.GONE);
			sep.setVisibility(View.GONE);
		} else if ((! left && ! title && ! right)|| AppJniIsFullscreenWindow(CurrentWindow()) ) {
			tb.setVisibility(View.GONE);
			sep.setVisibility(View.GONE);
		} else {
			tb.setVisibility(View.VISIBLE);
			sep.setVisibility(View.VISIBLE);
		}

		left = right = false;
		v = findViewById(R.id.secondary_toolbar_view_left);
		if (v != null && v.getChildCount() > 0) {
			left = true;
		}
		v = findViewById(R.id.secondary_toolbar_view_right);
		if (v != null && v.getChildCount() > 0) {
			right = true;
		}
		tb = findViewById(R.id.secondary_toolbar);
		sep = findViewById(R.id.secondary_toolbar_separator);
		// The secondary toolbar has no title, so only its left and right areas count.
		if ((! left && ! right) || AppJniIsFullscreenWindow(CurrentWindow()) ) {
			tb.setVisibility(View.GONE);
			sep.setVisibility(View.GONE);
		} else {
			tb.setVisibility(View.VISIBLE);
			sep.setVisibility(View.VISIBLE);
		}
	}

    //-----------------------------------------------------------------------------------------------------------------------------------

    private static class Pixel {
        ///
        //Get Dimension in pixels from an activity's resources
        ///

        private static int Dimen(final Activity con, final int aDimenID) {
            Resources res = con.getResources();
            return res.getDimensionPixelOffset(aDimenID);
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
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, g_metrics);
        }

        ///
        //Convert a value in PT to pixels
        ///

        private static int FromPT(final Activity con, final int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, value, g_metrics);
        }

        ///
        //Convert a value in SP to pixels. SP and DP typically
        //bear the same value, but the former scales with the
        //user's font size of choice
        ///

        @SuppressWarnings("UnusedDeclaration")
        private static int FromSP(final Activity con, final int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, g_metrics);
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
                ImageButton ib = (ImageButton) bar.findViewById(bnrThere[0] + kControlTagOffset);
                if (ib == null) {
                    Log.d("HansaActivity", "AddWindowPushbuttonsToToolbar ib==null");
                    ib = new ImageButton(HansaActivity.this);

                    ib.setImageBitmap(Helpers.BitmapFromPix(imgid[0]));

                    ib.setBackgroundColor(kTransparentColor);
                    ib.setId(bnrThere[0] + kControlTagOffset);
                    bar.addView(ib, Helpers.LinearLayoutParamsWW());
                    ib.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View vv) {
                            final int buttonId = vv.getId();
                            final int win_nr = HansaActivity.this.CurrentWindow();

                            gLastMenuView = new WeakReference(vv);

                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    HansaActivity.this.AppJniPushButtonClicked(win_nr, buttonId);
                                }
                            });
                        }
                    });
                } else {
                    Log.d("HansaActivity", "AddWindowPushbuttonsToToolbar ib!=null");
                    ib.setImageBitmap(Helpers.BitmapFromPix(imgid[0]));
                }
            } else {
                Button but = (Button) bar.findViewById(bnrThere[0] + kControlTagOffset);
                if (but == null) {
                    but = new Button(HansaActivity.this);
                    but.setText(bnameThere[0]);
                    but.setBackgroundColor(kTransparentColor);
                    but.setTextColor(getResources().getColor((R.color.toolbarbutton_text_color), getTheme()));
                    but.setId(bnrThere[0] + kControlTagOffset);
                    bar.addView(but, Helpers.LinearLayoutParamsWW());
                    but.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View vv) {
                            final int buttonId = vv.getId();
                            final int win_nr = HansaActivity.this.CurrentWindow();

                            gLastMenuView = new WeakReference(vv);

                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    HansaActivity.this.AppJniPushButtonClicked(win_nr, buttonId);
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
            UpdateToolbarButton(aWinNr, primary_left, kOpenWindowsMenu);
            UpdateToolbarButton(aWinNr, primary_left, kToolsMenu);
        }

        ViewGroup primary_right = (ViewGroup) HansaActivity.this.findViewById(R.id.primary_toolbar_view_right);
        if (primary_right != null) {
            primary_right.removeAllViews();
            UpdateToolbarButton(aWinNr, primary_right, kLanguageMenu);
            UpdateToolbarButton(aWinNr, primary_right, kSubPlusMenu);
            UpdateToolbarButton(aWinNr, primary_right, kExtendedPlusMenu);
            UpdateToolbarButton(aWinNr, primary_right, kRegPlusListMenu);
            UpdateToolbarButton(aWinNr, primary_right, kSubHelpMenu);
        }

        ViewGroup secondary_left = (ViewGroup) HansaActivity.this.findViewById(R.id.secondary_toolbar_view_left);
        if (secondary_left != null) {
            secondary_left.removeAllViews();
            UpdateToolbarButton(aWinNr, secondary_left, kToolbarButtonLinkCentral);
            UpdateToolbarButton(aWinNr, secondary_left, kToolbarButtonWorkflowManager);
            UpdateToolbarButton(aWinNr, secondary_left, kToolbarButtonCommunicator);
            UpdateToolbarButton(aWinNr, secondary_left, kToolbarButtonShareAndPrint);
            UpdateToolbarButton(aWinNr, secondary_left, kToolbarButtonWorkFlowAttachments);
            UpdateToolbarButton(aWinNr, secondary_left, kToolbarButtonChangeModule);
        }

        ViewGroup secondary_right = (ViewGroup) HansaActivity.this.findViewById(R.id.secondary_toolbar_view_right);
        if (secondary_right != null) {
            secondary_right.removeAllViews();
            UpdateToolbarButton(aWinNr, secondary_right, kToolbarButtonCamera);
            UpdateToolbarButton(aWinNr, secondary_right, kToolbarButtonRun);
            UpdateToolbarButton(aWinNr, secondary_right, kToolbarButtonConnect);
            UpdateToolbarButton(aWinNr, secondary_right, kToolbarButtonSave);
            UpdateToolbarButton(aWinNr, secondary_right, kToolbarButtonRecordActions);
        }

        // window specific pushbuttons go to the secondary toolbar's right side
        if (secondary_right != null)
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

        boolean installed = moduleDownloadTask.isSuccessful() && moduleDownloadTask.getResult().areModulesAvailable();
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

    public void FillM4Oval(int left, int top, int right, int bottom, int r, int g, int b, boolean a_pen) {
        RectF rcl = new RectF(Pixel.FromM4(this, left), Pixel.FromM4(this, top),
                Pixel.FromM4(this, right), Pixel.FromM4(this, bottom));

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
            mNotificationManager.notify(aId, mBuilder.build());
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
            requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), PERMISSION_ASK);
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
                                if (device.getName() != null && device.getName().length() > 0) {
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
                            // Connecting blocks, so it runs off the main thread.
                            new Thread(() -> HansaActivity.this.ConnectBluetoothDevice(mDevice.getAddress())).start();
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
            case PERMISSION_ASK: {
                boolean permissionsGranted = true;
                for (int loop_grantresults = 0; loop_grantresults < grantResults.length; loop_grantresults++) {
                    if (grantResults[loop_grantresults] != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false;
                    }
                }

                if (permissionsGranted) {
                    // permission was granted
                    if (gBroadcastReceiver == null)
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
                startActivityForResult(enableBTIntent, kBluetoothRequestEnable);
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
            HansaPaintView hpv = (HansaPaintView) vg.findViewById(kPaintViewTag);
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
            ParcelUuid[] uuids = gBTDevice.getUuids();
            if (uuids == null || uuids.length == 0)
                throw new IOException("no service UUIDs cached for " + id1);
            UUID uuid = uuids[0].getUuid();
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

	private static class Toggles {
		private static final boolean  ANDROID_LABELS_LEFTALIGNED = true;
		private static final boolean  ANDROID_LISTS_2018_LOOK = true;
		private static final boolean  ANDROID_PASTE_SPECIAL_HIDE = true;
	}

	public static native boolean  AppJniOnCheckBoxChanged(int wn, int cn, boolean bIsClick) ;
	public native void  AppJniReRunWindowDef(int wn);
	public static native Bitmap AppJniGetBitmap(int pix_id, Bitmap.Config config);
	public native void AppJniPaintAll(int wn);

	public native int AppJniGetTileCount(int wn);
	public native void AppJniMenuButtonClicked(int wn, int cn);
	public native boolean AppJniWindowIsNamedClass(int index, String name);
	public native boolean AppJniWindowHasPlusMenu(int index, int position[]);
	public native boolean AppJniWindowHasM4MenuButton(int index, int type);
	public native int  AppJniIconForM4MenuButton(int index, int position);
	public native void AppJniPushButtonClicked(int wn, int cn);
	public native void AppJniHeaderButtonClicked(int wn, int cn);
	public native void AppJniFlipButtonClicked(int wn, int cn);
	public native int  AppJniMenuItemsInMenu(int wn, int cn, int iflags);
	public native int  AppJniDataListLength(int wn);
	public native boolean AppJniIsFullscreenWindow(int wn);
	public native boolean AppJniBackPressed(int wn);
	public native void AppJniSetWindowTitleString(int wn, String ii);
	public native void AppJniTrippleChoiceSelected(int readerMode);
	public native void AppJniPauseEngine();
	public native void AppJniResumeEngine();
	public native boolean AppJniUpdateNeeded(int wn);

	public native void AppJniAttachImage(int wn, byte[] buf);
	public native String AppJniGetRadioButtonValue(int wn, int cn, int index);
	public native void AppJniTaskManagerClicked(int wn, int cn, int index);
	public native void AppJniRecordListClicked(int wn, int cn, int row);
	public native void AppJniArchiveListClicked(int wn, int cn, int row);
	public native void AppJniStringListClicked(int wn, int cn, int row);
	public native void AppJniBarcodeData(int wn, String data);
	public native void AppJniModeNavigatorAction(String actionName);
	public native void AppJniJavascriptCallHal(String key, String value, int wn);

	public native int  AppJniFindWindow(String winname);
	public native String AppJniGetSelectedRadioButtonValue(int wn, int cn);
	public native boolean AppJniGetMenuItem(int wn, int cn, int index, String[] items, int remove_icon_code);

	public native void AppJniConferenceClicked(int wn, int cn);
	public native void AppJniShowPasteWindow(int wn, int cn, int sp_flags, String label, String button);

	public native boolean AppJniIsModalAction();
	public native void AppJniDialogDismissed();
	public native boolean AppJniGetNextToolbarPushbutton(int wn, int[]cn, int[]horizontal_align, String[]label, int[]icon);
	public native boolean AppJniIsMatrixControl(int wn, int cn);
	public native int  AppJniMatrixLength(int wn, int cn);
	public native boolean AppJniCreateMatrixHeader(int wn, Object list);
	public native boolean AppJniOnTouch(int wn, int hot_x, int hot_y, int touch_action, boolean shift_down);
	public native void AppJniSetSelectedRadioButton(int wn, int cn, int index);
	public native void AppJniMasterGridListClicked(int wn, int cn);
	public native void AppJniMenuItemSelected(int wn, int cn, int iflags, int sel);
	public native String AppJniMenuItemAtPositionInMenu(int wn, int cn, int iflags, int sel);
	public native String AppJniSetString(int code);
	public native void AppJniSetupTaskManagerCell(int wn, int cn, int pos, Object listView);
	public native int AppJniTaskManagerLength(int wn);
	public native boolean  AppJniCreateMatrixRowFields(int wn, int cn, int row, int cols);
	public native int AppJniMatrixRowLength(int wn, int cn, int row);
	public native void  AppJniSetupMatrixCell(int wn, int cn, int row_col, Object listView);
	public native boolean AppJniGetCheckBoxState(int wn, int cn);
	public native String AppJniGetFieldString(int wn, int cn);
	public native boolean AppJniHandleWindowKey(int wn, int keyCode);

	public native boolean AppJniEditFieldShouldEdit(int wn, int cn, int row_col,int index, String string, String[] string_out);
	public native String AppJniGetMatrixRowFieldString(int wn, int cn, int row, int field);
	public native void AppJniDateStringToDate(String ds, int[] iyear, int[] imonth, int[] iday);
	public native void AppJniDateToM4DateString(int iyear, int imonth, int iday, String[] retval);
	public native void AppJniRepDbl(int wn, String ctlname, String start_v, String end_v);
	public native int  AppJniRecordListLength(int wn, int cn);
	public native void AppJniSetupRecordListCell(int wn, int cn, int pos, Object listView);
	public native void AppJniSetupRecordListHeader(int wn, int cn, Object listView);
	public native int  AppJniArchiveListLength(int wn);
	public native void AppJniSetupArchiveListCell(int wn, int cn, int pos, Object listView);
	public native int  AppJniMasterListLength(int wn);
	public native boolean AppJniMasterListClicked(int wn, int cn, int ii);
	public native boolean AppJniSetupMasterListCell(int wn, int cn, int ii, Object rc);
	public native int  AppJniMasterGridListLength(int wn);
	public native boolean AppJniMasterGridRowIsTitle(int iwnn, int inm, int ii);
	public native void AppJniSetupMasterGridListCell(int iwnn, int inm, int ii, Object rc);
	public native int AppJniStringListLength(int cn);
	public native String AppJniStringListGetCell(int pos, int cn);
	public native int  AppJniDocCancelPan1(int wn);
	public native int AppJniDocBeginPan1(int wn,double hot_x, double hot_y,double unitspan_pix, float[]cmds_out);
	public native int AppJniDocEndPan1(int wn, float[] cmds_out);
	public native int AppJniDocPan1(int wn, double hot_x, double hot_y, float[] cmds_out);
	public native int  AppJniDocTap1(int wn, double hot_x, double hot_y,float []cmds_out);
	public native void AppJniDocTap2(int wn);

	public native void AppJniSearchTextChanged(int wn, String text);
	public native void AppJniSearchTextSubmitted(int wn, String text);

	public native int  AppJniWorkflowManagerLength(int wn, int cn);
	public native String AppJniWorkflowManagerGetCell(int wn, int cn, int ii);
	public native void AppJniWorkflowManagerClicked(int wn, int cn, int ii);

	public native void AppJniSetupDataListCell(int wn, int cn, int ii, Object rc);
	public native void AppJniSetupDataListHeader(int wn, int cn, Object rc);
	public native boolean AppJniDeselectWindow(int wn);
	public native void AppJniEditFieldEndEdit(int ireturn, int iwn, int irow, int icol);
	public native void AppJniEditFieldBeginEdit(int str, int iwn, int irow, int icol);
	public native void AppJniStartEngine(AssetManager assetManager);
	public native void AppJniStopEngine();
	public native int AppJniStringForM4MenuButton(int iwn, int m4_code);
	public native void AppJniFinishConnectBluetoothDevice(String address, boolean b);
	public native void AppJniAddBluetoothDeviceRow(String devicename, String address, String info);

	public boolean CreateMasterList(int iwn, int ir2, int ir1, int ic2, int ic1) {
		ViewGroup layout = GetLayout(iwn, 0);
		if (layout == null) {
			return false;
		}
		final ListView masterList = new ListView(this);
		masterList.setId(10000);
		RelativeLayout.LayoutParams rllp = Helpers.RelativeLayoutParamsMY(Pixel.FromM4(this, ir2 - ir1));
		rllp.leftMargin = Pixel.FromM4(this, ic1);
		rllp.topMargin = Pixel.FromM4(this, ir1);
		// Set after GetLayout: from now on GetLayout gives no layout for the master list's window.
		masterListAdapter = new HansaMasterListAdapter(this, iwn, 0);
		masterList.setAdapter(masterListAdapter);
		layout.addView(masterList, rllp);
		masterList.setOnItemClickListener((parent, view, position, id) -> new Handler().post(() -> AppJniMasterListClicked(masterListAdapter.wn, masterListAdapter.cn, position)));
		return true;
	}
	public native void OnAppTimer(long time);
	public native void OnAppQuit();

	public void ShowIndeterminateProgress(boolean b) {
		// Shows or hides the activity indicator that CreateTitleBar gave the current window.
		if (CurrentWindow() > 0 && layouts[CurrentWindow()] != null && layouts[CurrentWindow()].activity_indicator != null)
			layouts[CurrentWindow()].activity_indicator.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Returns an empty array, not null, when fewer than expectedLength bytes are buffered, when
	 * the stream can't be opened, or when reading fails, so callers must treat length 0 as
	 * "nothing yet". available() is checked first so the read does not wait on the socket.
	 * gBTSocket must be set before the first call; only IOException is caught here.
	 */
	public byte [] ReadBluetoothCommData(int expectedLength) {
		byte[] result = new byte[0];
		if (btInStream == null) {
			try {
				btInStream = gBTSocket.getInputStream();
			} catch (IOException e) {
				Log.d("HansaActivity", "ReadBluetoothCommData getInputStream exception", e);
			}
		}
		if (btInStream != null) {
			try {
				if (btInStream.available() >= expectedLength) {
					result = new byte[expectedLength];
					btInStream.read(result, 0, expectedLength);
				}
			} catch (IOException e) {
				Log.d("HansaActivity", "ReadBluetoothCommData read exception", e);
			}
		} else Log.e("HansaActivity","ReadBluetoothCommData didn't get any stream");
		return result;
	}
	/**
	 * False when data is null, the stream can't be opened, or the write fails. The stream is
	 * fetched once and cached.
	 */
	public boolean OutBluetoothCommData(byte[] data) {
		boolean result = false;
		if (btOutStream == null) {
			try {
				btOutStream = gBTSocket.getOutputStream();
			} catch (IOException e) {
				Log.d("HansaActivity", "OutBluetoothCommData getOutputStream exception", e);
			}
		}
		if (btOutStream != null && data != null) {
			try {
				btOutStream.write(data);
				result = true;
			} catch (IOException e) {
				Log.d("HansaActivity", "OutBluetoothCommData write exception", e);
			}
		}
		return result;
	}

	
	public void CloseDrawer() {}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The toolbar is the action bar: it shows the current window's action menu.
		setupMenu(CurrentWindow(), menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int wn = CurrentWindow();
		final int item_id = item.getItemId();
		// 40000-range ids are reported as the pop-up menu reports its items, push-button items
		// (cn + 10000) as the push button reports its clicks.
		if (item_id >= kMenuOffset)
			new Handler().postDelayed(() -> AppJniMenuItemSelected(wn, item_id, -1, -1), 100);
		else if (item_id >= kControlTagOffset)
			new Handler().post(() -> AppJniPushButtonClicked(wn, item_id));
		return true;
	}

	public void OpenFile(final String file_name) {
		// Plain concatenation: GetWorkDir() must end with a separator, or the name is glued onto
		// the last directory.
		final String final_filename = GetWorkDir() + file_name;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			// Lets the receiving app read the content URI without holding storage permission
			// itself.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// Buffered, since content sniffing needs a stream that supports marks.
			final InputStream in = new BufferedInputStream(new FileInputStream(final_filename));

			// Content sniffing comes first and the file extension second. If both give null,
			// nothing is started and the user gets no message.
			String contentType = URLConnection.guessContentTypeFromStream(in);
			if (contentType == null) contentType = URLConnection.guessContentTypeFromName(final_filename);
			in.close();

			if (contentType != null) {
				// This authority must match a FileProvider declared in the manifest, and the file
				// must lie under one of its configured paths, or getUriForFile throws.
				String intent_authority = getApplicationContext().getPackageName() + ".fileprovider";

				Uri fileURI = FileProvider.getUriForFile(this, intent_authority, new File(final_filename));

				intent.setDataAndType(fileURI, contentType);
				startActivity(intent);
			}
		}
		catch (ActivityNotFoundException ex) {
			SysErrStr(AppJniSetString(28713));
		}
		catch (IOException exe) {
			Log.e("HansaActivity","OpenFile failed: " + exe.getMessage());
		}
	}

	/**
	 * False when the service is missing or there is no active network. True only if the active
	 * network reports connected.
	 */
	public boolean IsNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				return activeNetworkInfo.isConnected();
			} else {
				// Internet connection is not present
				return false;
			}
		} else return false;
	}

	/**
	 * Layout-params factories. The first letter after the type is the width and the second is the
	 * height: M is MATCH_PARENT, W is WRAP_CONTENT, and X or Y take the given size. The trailing W
	 * in XWW adds weight 1.
	 */
	private static class Helpers {

		private static LinearLayout.LayoutParams LinearLayoutParamsMY(int ysize) {
			return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ysize);
		}
		private static LinearLayout.LayoutParams LinearLayoutParamsXY(int xsize, int ysize) {
			return new LinearLayout.LayoutParams(xsize, ysize);
		}
		private static LinearLayout.LayoutParams LinearLayoutParamsWY(int ysize) {
			return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ysize);
		}
		private static LinearLayout.LayoutParams LinearLayoutParamsXW(int xsize) {
			return new LinearLayout.LayoutParams(xsize, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		private static LinearLayout.LayoutParams LinearLayoutParamsXWW(int xsize) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(xsize, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			return params;
		}
		private static LinearLayout.LayoutParams LinearLayoutParamsXM(int xsize) {
			return new LinearLayout.LayoutParams(xsize, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		private static LinearLayout.LayoutParams LinearLayoutParamsMW() {
			return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		private static LinearLayout.LayoutParams LinearLayoutParamsMM() {
			return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		private static LinearLayout.LayoutParams LinearLayoutParamsWM() {
			return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		private static LinearLayout.LayoutParams LinearLayoutParamsWW() {
			return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		private static RelativeLayout.LayoutParams RelativeLayoutParamsXY(int xsize, int ysize) {
			return new RelativeLayout.LayoutParams(xsize, ysize);
		}
		private static RelativeLayout.LayoutParams RelativeLayoutParamsMY(int ysize) {
			return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ysize);
		}
		private static RelativeLayout.LayoutParams RelativeLayoutParamsXW(int xsize) {
			return  new RelativeLayout.LayoutParams(xsize, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		private static RelativeLayout.LayoutParams RelativeLayoutParamsMW() {
			return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		private static RelativeLayout.LayoutParams RelativeLayoutParamsMM() {
			return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		private static RelativeLayout.LayoutParams RelativeLayoutParamsWM() {
			return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		private static RelativeLayout.LayoutParams RelativeLayoutParamsWW() {
			return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		/**
		 * The resource must be of float type. Reference chains are resolved first.
		 */
		private static float Float(Activity act, int resourceId) {
			TypedValue typedValue = new TypedValue();
			act.getResources().getValue(resourceId, typedValue, true);
			return typedValue.getFloat();
		}
		/**
		 * Returns null when native code has no bitmap and icn is 0 or negative. For a positive id,
		 * the number is drawn as a red text bitmap so the missing icon can be seen.
		 */
		private static Bitmap BitmapFromPix(int icn) {
			Bitmap map = AppJniGetBitmap(icn, Bitmap.Config.ARGB_8888);
			if (map == null) {
				if (icn > 0) {
					// no bitmap available: draw the id as red text instead
					String sbuf = "" + icn;
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setTextSize(12);
					paint.setColor(Color.RED);
					paint.setTextAlign(Paint.Align.LEFT);
					float baseline = -paint.ascent(); // ascent() is negative
					// Sized to the text: a width of 20.3 rounds to 20 and 20.6 to 21. The height
					// runs from the ascent to the descent.
					map = Bitmap.createBitmap((int) (paint.measureText(sbuf) + 0.5f), (int) (baseline + paint.descent() + 0.5f), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(map);
					canvas.drawText(sbuf, 0, baseline, paint);
				}
			}
			return map;
		}
	}

	public int GetEditFieldLengthMat(int iwn, int ir1, int ic1) {
		HansaListEditField hlef = layouts[iwn].matrixRowAdapter != null ? layouts[iwn].matrixRowAdapter.GetEditFieldOrNull(ir1, ic1) : null;
		return hlef != null ? hlef.editField.getText().length() : -1;
	}

	public void OSM4FillBgRect(int ix1, int iy1, int ix2, int iy2, int icolor){
		if (curCanvas != null) {
			Paint p = new Paint();
			p.setColor(icolor);
			p.setStyle(Paint.Style.FILL);
			curCanvas.drawRect(Pixel.FromM4(this, ix1), Pixel.FromM4(this, iy1), Pixel.FromM4(this, ix2), Pixel.FromM4(this, iy2), p);
		}
	}

	public class PdfDocumentAdapter extends PrintDocumentAdapter {
		String localfile;

		public PdfDocumentAdapter(String localfile) {
			this.localfile = localfile;
		}

		@Override
		public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
				PrintDocumentAdapter.LayoutResultCallback callback, Bundle extras) {
			if (cancellationSignal.isCanceled()) {
				callback.onLayoutCancelled();
			} else {
				PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder(" file name");
				builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build();
				// Reports a layout change only when the attributes differ, so the framework asks
				// for a fresh write on a change and skips it otherwise.
				callback.onLayoutFinished(builder.build(), !newAttributes.equals(oldAttributes));
			}
		}

		@Override
		public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
				PrintDocumentAdapter.WriteResultCallback callback) {
			InputStream input = null;
			OutputStream output = null;
			try {
				File file = new File(localfile);
				input = new FileInputStream(file);
				output = new FileOutputStream(destination.getFileDescriptor());

				byte[] buf = new byte[16384];
				int bytesRead;
				// The requested page ranges are ignored and the whole file is copied. Cancellation
				// is checked only between 16 KiB chunks, so one chunk may still be written after
				// cancel.
				while ((bytesRead = input.read(buf)) >= 0 && !cancellationSignal.isCanceled()) {
					output.write(buf, 0, bytesRead);
				}

				if (cancellationSignal.isCanceled()) {
					callback.onWriteCancelled();
				} else {
					// The result must say ALL_PAGES because every page was written, whatever was
					// asked for.
					callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
				}
			} catch (Exception e) {
				callback.onWriteFailed(e.getMessage());
			} finally {
				try {
					if (input != null) input.close();
					if (output != null) output.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private class HansaWorkflowManagerAdapter extends BaseAdapter {
		private final Activity context;
		private boolean isClosing = false;
		private final int wn;
		private final int cn;
		private int last_length;

		public HansaWorkflowManagerAdapter(Activity context, int _wn, int _cn) {
			this.context = context;
			this.wn = _wn;
			this.cn = _cn;
		}
		@Override
		public int getCount() { // how many objects should we create
			// While closing, the last count is kept and native code is not queried, so the list
			// keeps its size during teardown.
			if (!isClosing) last_length = AppJniWorkflowManagerLength(wn,cn);
			return last_length;
		}

		@Override
		public Object getItem(int i) {
			// assume index (i) is the same as the ItemId (i)
			return i;
		}

		@Override
		public long getItemId(int i) {
			// assume index (i) is the same as the ItemId (i)
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// While closing, placeholder views are returned instead of asking native code for cell
			// text.
			if (isClosing) {
				if (view == null) return new RelativeLayout(context);
				else return view;
			}
			// A new row is built on every call and the recycled view is not reused. Row and text
			// ids equal the position.
			LinearLayout rowView = new LinearLayout(context);
			rowView.setOrientation(LinearLayout.HORIZONTAL);

			TextView tv = new TextView(context);
			tv.setId(i);
			tv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			tv.setPadding(Pixel.FromDP(context,12), 0, Pixel.FromDP(context,14), 0);
			LinearLayout.LayoutParams ll = HansaActivity.Helpers.LinearLayoutParamsMW();
			ll.gravity = Gravity.CENTER_VERTICAL;
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextColor(Color.BLACK);
			tv.setMinHeight(Pixel.Dimen(context, R.dimen.list_item_height));
			rowView.addView(tv, ll);
			rowView.setId(i);
			rowView.setTag(tv);

			Log.d("HansaActivity", "HansaWorkflowManagerAdapter getView position:" + i + " id:" + i);

			tv.setText(AppJniWorkflowManagerGetCell(wn, cn, i));
			Log.d("HansaActivity", "HansaWorkflowManagerAdapter getView tv.getText:" + tv.getText());
			return rowView;
		}
	}

    private class HansaWebViewClient extends WebViewClient {
        private String prevUrl;
        private String redirectUrl;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Cookies are synced before navigating and again when a page finishes.
            CookieSyncManager.getInstance().sync();
            // The requested URL is only recorded here. Returning false lets the WebView load it
            // itself.
            redirectUrl = url;
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            int wn = CurrentWindow();
            CookieSyncManager.getInstance().sync();
            // The page title is copied to the activity and the native window only for WebPageClass
            // windows.
            if (AppJniWindowIsNamedClass(wn, "WebPageClass")) {
                setTitle(view.getTitle());
                AppJniSetWindowTitleString(wn, view.getTitle());
            }
            super.onPageFinished(view, url);
            // A recorded URL that is neither the page that finished nor prevUrl is loaded
            // explicitly. prevUrl is updated before loadUrl so that the page-finished event of that
            // load does not trigger it again.
            if (redirectUrl != null && !redirectUrl.equals(url) && !redirectUrl.equals(prevUrl)) {
                prevUrl = redirectUrl;
                view.loadUrl(redirectUrl);
            }
        }

        public HansaWebViewClient(String _prevUrl) {
            super();
            prevUrl = _prevUrl;
        }
    }

    private class HansaWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage (ConsoleMessage consoleMessage) {
            Log.d("HansaActivity","onConsoleMessage");
            Log.d("HansaActivity",consoleMessage.message());
            // Returning true marks the console message as handled after it has been logged here.
            return true;
        }
    }

    /**
     * This switcher keeps focus out of its children. It claims descendant focus as handled,
     * reports and adds no focusables, and ignores focusable views that become available.
     */
    private static class HansaViewSwitcher extends ViewSwitcher {

        public HansaViewSwitcher(Context context) {
            super(context);
        }

        @Override
        protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
            return true;
        }

        @Override
        public ArrayList<View> getFocusables(int direction) {
            return new ArrayList<View>();
        }

        @Override
        public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {

        }

        @Override
        public void focusableViewAvailable(View view) {
            return;
        }
    }

    private static class HansaTextField extends EditText implements HansaControl {
        /**
         * The value -1 marks ids that were never set, as with the XML constructor, which does not
         * call initialize.
         */
        private int wn = -1, tn = -1, cn = -1, fn = -1;
        public boolean selfsettingvaluef = false;
        public boolean viewonlyf = false;

        private String original_text;

        /**
         * The text must be non-null because it is converted to a String here. It is kept so
         * restoreOriginalText can reset the field.
         */
        public void initialize(int _wn, int _tn, int _cn, int _fn, CharSequence text) {
            wn = _wn;
            tn = _tn;
            cn = _cn;
            fn = _fn;
            original_text = text.toString();
        }

        public void restoreOriginalText() {
            setText(original_text);
        }


        public int getWn() { return wn; }

        public int getTn() { return tn; }

        public int getCn() { return cn; }

        @Override
        public int getFn() {
            return fn;
        }

        /**
         * This is a fixed type code read by the matrix row adapter, which handles only code 2.
         */
        public int getControlType() { return kTextField; }

        public HansaTextField(HansaActivity context, int _wn, int _tn, int _cn, int _fn, CharSequence text) {
            super(context);
            initialize(_wn,_tn,_cn,_fn,text);
        }

        public HansaTextField(Context context, AttributeSet attrs) {
            super(context,attrs);
        }
    }

    private class HansaTaskManagerAdapter extends BaseAdapter {
        private final Activity context;
        private final int wn;
        private final int cn;
        private boolean isClosing = false;

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public int getCount() {
            // While closing, the native length is not queried and the last known count is
            // returned, so the list never asks a closing window for data.
            if (!isClosing) last_length = AppJniTaskManagerLength(wn);
            return last_length;
        }

        private int last_length;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            // A closing adapter hands back an empty row without calling native code.
            if (isClosing) {
                if (convertView == null) row = new RelativeLayout(context);
                else row = convertView;
               return row;
            }
            if (convertView == null) {
                 row = new RelativeLayout(context);
                 row.setMinimumHeight(Pixel.Dimen(context, R.dimen.list_item_height));
                 row.setPadding(Pixel.FromDP(context,12), 0, Pixel.FromDP(context,14), 0);
                row.setId(position);
            } else {
                ((RelativeLayout) (row = convertView)).removeAllViews();
            }
            AppJniSetupTaskManagerCell(wn,cn,position,row);
            return row;
        }

        public HansaTaskManagerAdapter(Activity _context, int _wn, int _cn) {
            super();
            context = _context; wn = _wn; cn = _cn;
            last_length = 0;
        }
    }

    private class HansaStringListAdapter extends BaseAdapter {
        private final Activity context;
        private final int wn;
        private final boolean filterf;
        private boolean isClosing = false;

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public int getCount() {
            if (!isClosing) {
                last_length = AppJniStringListLength(wn);
                // With filterf, row 0 is a search box and every string shifts down by one. For
                // example, 5 strings give a count of 6, and position 3 shows string 2.
                if (filterf) ++last_length;
            }
            return last_length;
        }

        private int last_length;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            if (isClosing) {
                if (convertView == null) row = new RelativeLayout(context);
                else row = convertView;
                return row;
            }
            // String rows are built new on every call, so a recycled convertView is never reused
            // for them.
            if ( !filterf || position != 0) {
                if(filterf) position--;
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation( LinearLayout.HORIZONTAL);
                row = layout;

                TextView tv = new TextView(context);
                tv.setId(position);
                tv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                tv.setPadding(Pixel.FromDP(context,12), 0, Pixel.FromDP(context,14), 0);

                LinearLayout.LayoutParams lp = Helpers.LinearLayoutParamsMW();
                lp.gravity = Gravity.CENTER_VERTICAL;
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextColor(Color.BLACK);
                tv.setMinHeight(Pixel.Dimen(context, R.dimen.list_item_height));

                layout.addView(tv, lp);

                layout.setId(position);

                row.setTag(tv);
                tv.setText(AppJniStringListGetCell(wn,position));
            } else { // filterf and position == 0
                if (convertView == null) {
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    row = layout;

                    SearchView searchView = new SearchView(context);
                    // The id -1 keeps the search view apart from string cells, whose ids are
                    // indices of 0 or more.
                    searchView.setId(-1);
                    LinearLayout.LayoutParams lp = Helpers.LinearLayoutParamsMW();

                    lp.gravity = Gravity.CENTER_VERTICAL;
                    searchView.setGravity(Gravity.CENTER_VERTICAL);
                    searchView.setIconifiedByDefault(false);
                    layout.addView(searchView, lp);
                    searchView.setOnQueryTextListener(new HansaOnQueryTextListener(wn));

                    row.setTag(searchView);
                } else
                    row = convertView;
            }

            return row;
        }

        public HansaStringListAdapter(Activity _context, int _wn, boolean _filterf) {
            super();
            context = _context; wn = _wn; filterf = false;
        }
    }

    private class HansaRecordListAdapter extends BaseAdapter {
        private final Activity context;
        private final int wn;
        private final int cn;
        private boolean isClosing = false;

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            if (!isClosing) last_length = AppJniRecordListLength(wn, cn);
            return last_length;
        }

        private int last_length;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            if (isClosing) {
                if (convertView == null) row = new RelativeLayout(context);
                else row = convertView;
                return row;
            }
            if (convertView == null) {
                row = new RelativeLayout(context);
                row.setMinimumHeight(Pixel.Dimen(context, R.dimen.list_item_height));
                row.setId(position);

            } else {
                ((RelativeLayout) (row = convertView)).removeAllViews();
            }
            AppJniSetupRecordListCell(wn, cn, position, row);
            return row;
        }

        public ListView getListView() {
            // List views use cn + 10000 as their view id, so cn 5 is looked up as 10005.
            return ((ListView)layouts[wn].layout.findViewById(cn+kControlTagOffset));
        }

        public HansaRecordListAdapter(Activity _context, int _wn, int _cn) {
            super();
            context = _context;
            wn = _wn;
            cn = _cn;
            last_length = 0;
        }
    }

    private class HansaPaintView extends View {
        private final int wn;
        private final HansaActivity ha;

        public HansaPaintView(HansaActivity _ha, int _wn) {
            super(_ha);
            ha = _ha;
            wn = _wn;
        }
        public HansaPaintView(HansaActivity _ha, AttributeSet attr, int _wn) {
            super(_ha,attr);
            ha = _ha;
            wn = _wn;
        }
        public HansaPaintView(HansaActivity _ha, AttributeSet attr, int defStyle, int _wn) {
            super(_ha,attr,defStyle);
            ha = _ha;
            wn = _wn;
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Drawing is skipped while a paint is already in progress. The canvas is handed over
            // only for the length of this call and cleared again afterwards, because a Canvas
            // passed to onDraw is only valid during that call.
            if (!ha.IsPainting()) {
                // A full native repaint happens only when the window reports that an update is
                // needed. Otherwise only the content already recorded is drawn.
                if (AppJniUpdateNeeded(wn)) {
                    ha.setCurCanvas(canvas,true,true);
                    AppJniPaintAll(wn);
                } else {
                    ha.setCurCanvas(canvas,false,true);
                }
                ha.DrawOnCanvas(canvas);
                ha.setCurCanvas(null,false,true);
            }
        }
    }

    private class HansaOnTouchListener implements View.OnTouchListener {
        private final int wn;
        private final HansaActivity ha;
        public HansaOnTouchListener(int _wn, HansaActivity _ha) {
            wn = _wn;
            ha = _ha;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            try {
                if (motionEvent.getAction() != MotionEvent.ACTION_POINTER_UP && motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    // Coordinates are divided by the display density before they reach
                    // AppJniOnTouch. For example, with density 2.0 a touch at 300 px becomes 150.
                    // The cast truncates, so 301 px also becomes 150.
                    final int x = (int) (motionEvent.getX() / Pixel.GetDensity(ha));
                    final int y = (int) (motionEvent.getY() / Pixel.GetDensity(ha));
                    // Non-release actions are delivered at once, and the native return value
                    // decides whether the event counts as consumed.
                    return AppJniOnTouch(wn, x, y, motionEvent.getAction(), false);
                } else {
                    // Release events are handed over after the current event has been processed
                    final int x = (int) (motionEvent.getX() / Pixel.GetDensity(ha));
                    final int y = (int) (motionEvent.getY() / Pixel.GetDensity(ha));
                    final int motionAction = motionEvent.getAction();
                    // Release events are posted to run after the current event has been handled,
                    // and the handler returns true at once. The action and coordinates are copied
                    // into finals first because the MotionEvent may be recycled before the posted
                    // code runs.
                    new Handler().post(() -> HansaActivity.this.AppJniOnTouch(wn, x, y, motionAction, false));
                    return true;
                }
            } catch (RuntimeException e) {
                return false;
            }
        }
    }

    private class HansaOnQueryTextListener implements SearchView.OnQueryTextListener {
        private int wn,tn,cn,fn;
        private void Init(int _wn, int _tn, int _cn, int _fn) {
            wn = _wn;
            tn = _tn;
            cn = _cn;
            fn = _fn;
        }

        public HansaOnQueryTextListener(int _wn,int _tn, int _cn, int _fn) {
            Init(_wn,_tn,_cn,_fn);
        }
        public HansaOnQueryTextListener(int _wn) {
            Init(_wn,-1,-1,-1);
        }

        @Override
        public boolean onQueryTextChange(String s) {
            new Handler().post(() -> {
                // The window can close between posting and running, so the layout is checked again
                // inside the runnable before anything is touched.
                if (layouts[wn] == null || layouts[wn].isClosing) return;
                if (cn >= 0) {
                    String[] replacement_value = new String[1];
                    // The one-element array is the out-slot this call expects for a replacement
                    // value.
                    AppJniEditFieldShouldEdit(wn, tn, cn, fn, s, replacement_value);
                    if (layouts[wn].stringListAdapter != null) {
                        AppJniSearchTextChanged(wn, s);
                        layouts[wn].stringListAdapter.notifyDataSetChanged();
                    }
                    if (layouts[wn].recordListAdapter != null) {
                        AppJniSearchTextChanged(wn, s);
                        layouts[wn].recordListAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (layouts[wn].stringListAdapter != null) {
                        AppJniSearchTextChanged(wn, s);
                        layouts[wn].stringListAdapter.notifyDataSetChanged();
                    }
                    if (layouts[wn].recordListAdapter != null) {
                        AppJniSearchTextChanged(wn, s);
                        layouts[wn].recordListAdapter.notifyDataSetChanged();
                    }
                }
            });
            return true;
        }
        @Override
        public boolean onQueryTextSubmit(String s) {
            new Handler().post(() -> {
                if (layouts[wn] == null || layouts[wn].isClosing) return;
                if (layouts[wn].recordListAdapter != null) {
                    AppJniSearchTextSubmitted(wn, s);
                    // Submitting reloads lists only when the window has a record list, while text
                    // changes also refresh string lists.
                    ReloadLists(wn);
                }
            });
            return true;
        }
    }

    private class HansaMatrixRowAdapter extends BaseAdapter {
        private final int wn;
        private final int tn;
        private final int cn;
        private final int rwn;
        private final Context context;
        public boolean flipsf;
        private boolean isClosing = false;

        public ArrayList<View> controls = new ArrayList<>();

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public Object getItem(int position) {
            return position;
        }

        private Integer last_length;
        @Override
        public int getCount() {
            // A null last_length means the controls have not been counted since the last reload.
            // Once set, the count stays fixed until ReloadControls clears it.
            if (!isClosing && last_length == null) {
                last_length = controls.size();
            }
            return last_length != null ? last_length : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            row = controls.get(position);

            // Every control must implement HansaControl. Only type 2 is filled from native data,
            // and any other type is logged and returned unchanged.
            HansaControl control = (HansaControl) row;
            if (control.getControlType() == kEditField) {
                HansaListEditField editField = (HansaListEditField) control;
                String text = AppJniGetMatrixRowFieldString(editField.getWn(),cn,rwn,position);
                // While closing, the native text is still read but not applied to the field.
                if(!isClosing) {
                    editField.setValue(text);
                }
            } else {
                Log.e("HansaActivity","HansaMatrixRowAdapter Unknown control type: " + control.getControlType());
            }

            return row;
        }

        public HansaListEditField GetEditFieldOrNull(int _rwn, int fn) {
            HansaListEditField ret = null;
            int len = controls.size();
            // Returns null when rwn differs or when no control has the requested fn. Every control
            // is cast to HansaListEditField, so the list must hold only that type.
            if (rwn == _rwn)
                for (int i = 0; ret == null && i < len; ++i) {
                    HansaListEditField field = (HansaListEditField) controls.get(i);
                    if (field.getFn() == fn) ret = field;
                }
            return  ret;
        }

        public void ReloadControls() {
            // The control list is emptied before AppJniCreateMatrixRowFields runs. last_length is
            // cleared before the change is announced, so the list counts the new controls.
            controls.clear();
            AppJniCreateMatrixRowFields(wn,tn,cn,rwn);
            last_length = null;
            notifyDataSetChanged();
        }

        public HansaMatrixRowAdapter(Activity _context, int _wn, int _cn, int _rwn, int _tn) {
            super();
            context = _context; wn = _wn; tn = _tn; cn = _cn; rwn = _rwn;
            last_length = null;
        }
    }

    private class HansaMatrixAdapter extends BaseAdapter {
        private final HansaActivity context;
        private final int wn;
        private final int tn;
        private final int cn;
        private boolean isClosing = false;

        public Integer last_length;
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public int getCount() {
            // The matrix length is fetched only once per reset, and only while this window has no
            // matrix row adapter.
            if (!isClosing && last_length == null && layouts[wn].matrixRowAdapter == null) {
                last_length = AppJniMatrixLength(wn, cn);
            }
            // If last_length is null, for example while a matrix row adapter is active, the last
            // count returned is reported again instead of 0. Every non-null result is stored in
            // last_res_length for that case.
            return last_length != null ? last_res_length = last_length : last_res_length;
        }

        private int last_res_length;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            if (isClosing) {
                if (convertView == null) row = new RelativeLayout(context);
                else row = convertView;
               return row;
            }
            if (convertView == null) {
                row = new RelativeLayout(context);
					if(AppJniWindowIsNamedClass(wn,"MailDClass") || AppJniWindowIsNamedClass(wn,"HtmlMailDClass"))  {
						// Rows in MailDClass and HtmlMailDClass windows are 40 density units high
						// with 3 dp side padding. Other rows are 64 units high with 12 and 14 dp
						// padding. At density 2 that is 80 px against 128 px.
						row.setMinimumHeight((int) (40 * Pixel.GetDensity(context)));
						row.setPadding(Pixel.FromDP(context,3), 0, Pixel.FromDP(context,3), 0);
					} else {
						row.setMinimumHeight((int) (64 * Pixel.GetDensity(context)));
						row.setPadding(Pixel.FromDP(context, 12), 0, Pixel.FromDP(context, 14), 0);
					}
                  row.setId(position);
            } else {
                row = convertView;
            }
            AppJniSetupMatrixCell(wn,cn,position,row);
            return row;
        }

        public HansaMatrixAdapter(HansaActivity _context, int _wn, int _tn, int _cn) {
            super();
            context = _context; wn = _wn; tn = _tn; cn = _cn;
            last_length = null;
        }
        public int getWn() {
            return wn;
        }
        public int getTn() {
            return tn;
        }
        public int getCn() {
            return cn;
        }
    }

    private class HansaMasterListAdapter extends BaseAdapter {
        public int wn;
        private final int cn;
        private final Activity context;
        private boolean isClosing = false;

        public HansaMasterListAdapter(Activity _context, int _wn, int _cn) {
            super();
            context = _context; wn = _wn; cn = _cn;
            last_length = null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public Object getItem(int position) {
            return position;
        }

        private Integer last_length;
        @Override
        public int getCount() {
            if(wn > 0) {
                // When this window is gone, rebind to the first open master window
                if (layouts[wn] == null || layouts[wn].isClosing)
                    for (int i = 1; i < 100; ++i)
                        if (AppJniWindowIsNamedClass(i, "MasterWClass")) {
                            if (masterListAdapter.wn != i) {
                                masterListAdapter.wn = i;
                                masterListAdapter.last_length = null;
                                masterListAdapter.notifyDataSetChanged();
                                isClosing = false;
                            }
                            break;
                        }
                // The master list length is fetched once and cached until last_length is cleared.
                if (!isClosing && last_length == null) {
                    last_length = new Integer(AppJniMasterListLength(wn));
                }
            }
            // A window number of 0 or less never queries native code, and the count stays 0 unless
            // one was cached earlier.
            return last_length != null ? last_length : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (isClosing) {
                if (convertView == null) return  new RelativeLayout(context);
                return convertView;
            } else {
                RelativeLayout row;
                // Master rows are built new on every call, so padding is always set explicitly for
                // both kinds of cell.
                row = new RelativeLayout(context);
                row.setId(position);

                boolean isrecord = AppJniSetupMasterListCell(wn,cn,position,row);

                // Cells that native setup reports as records get 2 dp side padding and 4 dp top
                // and bottom padding. Other cells get none.
                if (isrecord)
                    row.setPadding(Pixel.FromDP(context,2),Pixel.FromDP(context,4),Pixel.FromDP(context,2),Pixel.FromDP(context,4));
                else
                    row.setPadding(0, 0, 0, 0);
                return row;
            }
        }

    }
    private class HansaMasterGridListAdapter extends BaseAdapter
    {
        private final Activity context;
        private final int wn;
        private final int cn;
        private int last_length;

        private boolean isClosing=false;
        public HansaMasterGridListAdapter(Activity context, int wn, int cn)
        {
            this.context=context;
            this.wn=wn;
            this.cn=cn;
            this.last_length=0;
        }
        @Override
        public int getCount()
        {
            // The live length is cached so that, once isClosing is set, the list keeps seeing the
            // last count instead of calling AppJniMasterGridListLength again.
            if (!isClosing)
            {
                last_length=AppJniMasterGridListLength(wn);
                return last_length;
            }
            else
            {
                // while closing, report the last known length
                return last_length;
            }
        }
        @Override
        public Object getItem(int position)
        {
            // The position itself is the item, boxed to Integer.
            return position;
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        @Override
        public View getView(int position, View oldView, ViewGroup parent)
        {
            View rowView = oldView;
            // While closing, no row is built or filled. A recycled view is returned as is;
            // otherwise an empty placeholder is returned.
            if (isClosing)
            {
                return rowView==null ? new RelativeLayout(context) : rowView;
            }
            // Height, padding and id are set only when a row is first built. A recycled row keeps
            // those of the position it was first made for.
            if (rowView==null)
            {
                LinearLayout row = new LinearLayout(context);

                if (AppJniMasterGridRowIsTitle(wn, cn, position))
                {
                    row.setMinimumHeight(Pixel.Dimen(context, R.dimen.grid_title_height));
                    row.setPadding(Pixel.Dimen(context, R.dimen.grid_title_indent), Pixel.Dimen(context, R.dimen.grid_title_topmargin), 0, 0);
                }
                else
                {
                    // The 4 px side padding is raw pixels, not scaled by density.
                    row.setPadding(4, Pixel.Dimen(context, R.dimen.grid_item_topmargin), 4, 0);
                }
                row.setId(position);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.LEFT | Gravity.TOP);
                rowView = row;
            }
            else
            {
                ((LinearLayout)rowView).removeAllViews();
            }
            // A recycled row has its children removed first, so this call always fills the row
            // from empty.
            AppJniSetupMasterGridListCell(wn, cn, position, rowView);
            return rowView;
        }
    }
    public static class HansaListCheckBox extends LinearLayout implements HansaControl
    {
        private CheckBox cb;
        private TextView tv;

        private int wn=-1;
        private int tn=-1;
        private int cn=-1;

        private boolean checkedf=false;
        private HansaActivity ha=null;

        public HansaListCheckBox(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }
        private static HansaListCheckBox createFromResource(HansaActivity ha, int wn, int tn, int cn)
        {
            // The root of list_checkbox must be a HansaListCheckBox holding views with ids text1
            // and check1.
            HansaListCheckBox hlcb=(HansaListCheckBox) ha.getLayoutInflater().inflate(R.layout.list_checkbox, null);;

            hlcb.ha=ha;
            hlcb.wn=wn;
            hlcb.tn=tn;
            hlcb.cn=cn;

            hlcb.tv=(TextView) hlcb.findViewById(android.R.id.text1);
            hlcb.cb=(CheckBox) hlcb.findViewById(R.id.check1);
            hlcb.cb.setOnClickListener((View v) ->
            {
                // The CheckBox must sit three levels below the HansaListCheckBox in list_checkbox,
                // or this cast fails.
                final HansaListCheckBox mhlcb=(HansaListCheckBox) v.getParent().getParent().getParent();
                // The post goes to the clicking thread's looper, so it runs after the CheckBox has
                // toggled itself. setChecked then replaces that toggle with the value
                // AppJniOnCheckBoxChanged returns, which is given the inverse of the stored
                // checkedf.
                new Handler().post(() ->
                {
                    mhlcb.setChecked(AppJniOnCheckBoxChanged(mhlcb.getWn(), mhlcb.getCn(),
                            !mhlcb.isChecked()));
                });
            });
            return hlcb;
        }

        // for interface HansaControl
        @Override
        public int getWn()
        {
            return wn;
        }
        @Override
        public int getTn()
        {
            return tn;
        }
        @Override
        public int getCn()
        {
            return cn;
        }
        @Override
        public int getFn()
        {
            return -1;
        }
        @Override
        public int getControlType()
        {
            return kCheckBox;
        }

        // others
        void setChecked(boolean b)
        {
            // This always pushes checkedf to the widget, even when it is unchanged, so the stored
            // flag decides what is shown, not the widget's own toggle.
            if (checkedf!=b)
            {
                checkedf=b;
            }
            cb.setChecked(checkedf);
        }
        void setTextColor(int i)
        {
            tv.setTextColor(i);
        }
        void setText(CharSequence s)
        {
            tv.setText(s);
        }
        boolean isChecked()
        {
            return checkedf;
        }
    }
    private static class HansaListEditField extends LinearLayout implements HansaControl
    {
        private TextView label;
        private HansaEditField editField;

        private boolean matrixf;
        private boolean passwdf;

        private int keyboard_type;
        private CharSequence psname;

        private int wn=-1;
        private int tn=-1;
        private int cn=-1;
        private int fn=-1;

        private ImageButton psbtn=null;

        public HansaListEditField(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }
        private static HansaListEditField createFromResource(HansaActivity ha, int wn, int tn, int cn, int fn, String name, String label, int keyboard_type, boolean passwordf, String pastename, boolean enabledf)
        {
            // This shorter form means no matrix and not read-only. A text_size of -1 keeps the
            // dimen sizes, and a text_color of -1 is 0xFFFFFFFF, opaque white.
            return createFromResource(ha, wn, tn, cn, fn, name, label, keyboard_type, passwordf, pastename, false, enabledf, false, -1, -1);
        }
        private static HansaListEditField createFromResource(HansaActivity mha, int wn, int tn, int cn, int fn, String name, String label, int keyboard_type, boolean passwordf, String pastename, boolean matrixf, boolean enabledf, boolean read_only, int text_size, int text_color)
        {
            // The root of list_inplaceeditfield2018 must be a HansaListEditField holding views
            // with ids text1, imgbutton and field1.
            HansaListEditField hlef=(HansaListEditField) mha.getLayoutInflater().inflate(R.layout.list_inplaceeditfield2018, null);;

            hlef.wn=wn;
            hlef.tn=tn;
            hlef.cn=cn;
            hlef.fn=fn;

            hlef.keyboard_type=keyboard_type;
            hlef.passwdf=passwordf;

            hlef.matrixf=matrixf;
            hlef.label=(TextView) hlef.findViewById(android.R.id.text1);
            hlef.label.setSingleLine(true);
            hlef.label.setText(label);
            hlef.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pixel.Dimen(mha, R.dimen.listeditfield_label_size));
            // 0xff999999 is an opaque mid grey.
            hlef.label.setTextColor(0xff999999);

            hlef.label.setGravity(Gravity.LEFT);

            // This runs after the pixel size above, so a positive text_size in points wins. Zero
            // or a negative value keeps the dimen size.
            if (text_size>0)
            {
                hlef.label.setTextSize(TypedValue.COMPLEX_UNIT_PT, text_size);
            }

            hlef.psbtn=(ImageButton)hlef.findViewById(R.id.imgbutton);
            // Alpha 0x00 makes the background fully transparent. INVISIBLE, unlike GONE, keeps the
            // button's space in the row.
            hlef.psbtn.setBackgroundColor(kTransparentColor);
            hlef.psbtn.setVisibility(View.INVISIBLE);

            // An empty or null pastename leaves psname null.
            if (pastename!=null&&pastename.length()>0)
            {
                hlef.psname=pastename;
            }
            hlef.editField=(HansaEditField) hlef.findViewById(R.id.field1);
            hlef.editField.initialize(wn, tn, cn, fn, name);
            // DoCreateEditField may hand back a different view than the inflated one. editField is
            // reassigned so every later call acts on the returned field.
            hlef.editField=mha.DoCreateEditField(wn, tn, cn, fn, name, keyboard_type, passwordf, hlef.editField, read_only);
            hlef.editField.setFocusable(true);
            hlef.editField.setFocusableInTouchMode(true);
            hlef.editField.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pixel.Dimen(mha, R.dimen.listeditfield_text_size));
            hlef.editField.setTextColor(text_color);
            // Same order as for the label: a positive text_size in points replaces the dimen size
            // set just above.
            if (text_size>0)
            {
                hlef.editField.setTextSize(TypedValue.COMPLEX_UNIT_PT, text_size);
            }

            hlef.editField.setBackgroundColor(Color.TRANSPARENT);
            hlef.label.setOnClickListener((View v) ->{
                TextView tv = (TextView) v;
                // The label must sit two levels below its HansaListEditField in the inflated
                // layout for this cast to hold.
                HansaListEditField mhlef = (HansaListEditField) tv.getParent().getParent();
                mhlef.editField.requestFocus();
            });
            return hlef;
        }

        ImageButton getPasteButton()
        {
            return psbtn;
        }

        // for interface HansaControl
        @Override
        public int getWn()
        {
            return wn;
        }
        @Override
        public int getTn()
        {
            return tn;
        }
        @Override
        public int getCn()
        {
            return cn;
        }
        @Override
        public int getFn()
        {
            return fn;
        }
        @Override
        public int getControlType()
        {
            return kEditField;
        }

        // others
        public int getKeyboardType()
        {
            return keyboard_type;
        }
        public void setKeyboardType(int t)
        {
            keyboard_type=t;
        }
        public boolean IsPasswordField()
        {
            return passwdf;
        }
        public void setPasswordField(boolean f)
        {
            passwdf=f;
        }
        public CharSequence getLabel()
        {
            return label.getText();
        }
        public void setLabel(CharSequence s)
        {
            label.setText(s);
        }
        public CharSequence getValue()
        {
            return editField.getText();
        }
        /**
         * selfsettingvaluef is true only while setText runs, so listeners called synchronously
         * from setText can tell that the change came from here.
         */
        public void setValue(CharSequence s)
        {
            editField.selfsettingvaluef=true;
            editField.setText(s);
            editField.selfsettingvaluef=false;
        }
        public CharSequence getPasteWindowName()
        {
            return psname;
        }
        /**
         * Null clears the name, but an empty string keeps the previous one.
         */
        public void setPasteWindowName(CharSequence pastename)
        {
            if (pastename!=null&&pastename.length()>0)
            {
                psname=pastename;
            }
            if (pastename==null)
            {
                psname=null;
            }
        }
    }
    private static class HansaListTextField extends LinearLayout implements HansaControl
    {
        private TextView label;
        private HansaTextField textField;

        private int wn=-1;
        private int tn=-1;
        private int cn=-1;
        private int fn=-1;

        public HansaListTextField(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }
        private static HansaListTextField createFromResource(HansaActivity ha, int wn, int tn, int cn, int fn, String label, boolean link, boolean enabledf)
        {
            HansaListTextField hled=(HansaListTextField) ha.getLayoutInflater().inflate(R.layout.list_inplacetextfield, null);;

            hled.wn=wn;
            hled.tn=tn;
            hled.cn=cn;
            hled.fn=fn;

            hled.textField=(HansaTextField) hled.findViewById(R.id.field1);
            hled.textField.initialize(wn, tn, cn, fn, label);
            // The id is offset by 10000, e.g. a cn of 5 gives an id of 10005.
            hled.textField.setId(cn+kControlTagOffset);
            ha.SetupTextField(hled.textField);
            hled.textField.setFocusableInTouchMode(true);

            // setTextAppearance also applies the style's text colour, so black is set after it to
            // take effect.
            hled.textField.setTextAppearance(ha, android.R.style.TextAppearance_Medium);
            hled.setValue(label);

            hled.textField.setTextColor(Color.BLACK);
            Log.d("HansaActivity", "HansaListTextField createFromResource text:" + label + "res.textField=" + hled.textField);
            return hled;
        }



        // others
        public CharSequence getValue()
        {
            return textField.getText();
        }
        public void setValue(CharSequence s)
        {
            textField.selfsettingvaluef=true;
            textField.setText(s);
            textField.selfsettingvaluef=false;
        }
        // for interface HansaControl
        @Override
        public int getWn()
        {
            return wn;
        }
        @Override
        public int getTn()
        {
            return tn;
        }
        @Override
        public int getCn()
        {
            return cn;
        }
        @Override
        public int getFn()
        {
            return fn;
        }
        @Override
        public int getControlType()
        {
            return kTextField;
        }
    }
    private static class HansaListMatrix extends ListView implements HansaControl
    {
        private int wn=-1;
        private int tn=-1;
        private int cn=-1;
        private int w=-1;
        private HansaActivity ha=null;

        public HansaListMatrix(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }
        /**
         * Only this constructor sets w and ha, which onMeasure relies on.
         */
        public HansaListMatrix(HansaActivity ha, int wn, int tn, int cn, int width)
        {
            super(ha);
            this.wn=wn;
            this.tn=tn;
            this.cn=cn;
            this.w=width;
            this.ha=ha;
        }

        // for interface HansaControl
        @Override
        public int getWn()
        {
            return wn;
        }
        @Override
        public int getTn()
        {
            return tn;
        }
        @Override
        public int getCn()
        {
            return cn;
        }
        @Override
        public int getFn()
        {
            return -1;
        }
        @Override
        public int getControlType()
        {
            return kMatrix;
        }

        /**
         * Width is always w from the constructor, whatever the spec. Height gives one row per
         * adapter item and is never below one row or the suggested minimum. At density 2.0 a row
         * is 128 px, so 5 items give 640 px and an empty adapter gives at least 128. An adapter
         * must be set before the first measure.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // each row is 64 density-independent pixels high
            int R_height=(int) (Pixel.GetDensity(ha)*64.0f);
            int minheight=Math.max(getSuggestedMinimumHeight(), R_height);
            int maxheight=Math.max(getAdapter().getCount()*R_height, minheight);
            setMeasuredDimension(w, maxheight);
        }
    }

    public static class HansaListRadioButton extends LinearLayout implements HansaControl
    {
        private RadioButton rb;
        private TextView tv;

        private int wn=-1;
        private int tn=-1;
        private int cn=-1;

        private boolean checkedf=false;
        private HansaActivity ha=null;

        public HansaListRadioButton(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }
        private static HansaListRadioButton createFromResource(HansaActivity ha, int wn, int tn, int cn)
        {
            HansaListRadioButton hlrb=(HansaListRadioButton) ha.getLayoutInflater().inflate(R.layout.list_radiobutton, null);

            hlrb.ha=ha;
            hlrb.wn=wn;
            hlrb.tn=tn;
            hlrb.cn=cn;

            hlrb.tv=(TextView) hlrb.findViewById(android.R.id.text1);
            hlrb.rb=(RadioButton) hlrb.findViewById(R.id.radio1);
            hlrb.rb.setOnClickListener((View v) ->
            {
                // The RadioButton must sit three levels below the HansaListRadioButton in
                // list_radiobutton for this cast to hold.
                final HansaListRadioButton mhlrb=(HansaListRadioButton) v.getParent().getParent().getParent();
                new Handler().post(() ->
                {
                    mhlrb.setChecked(AppJniOnCheckBoxChanged(mhlrb.getWn(), mhlrb.getCn(),
                            !mhlrb.isChecked()));
                });
            });
            return hlrb;
        }

        // for interface HansaControl
        @Override
        public int getWn()
        {
            return wn;
        }
        @Override
        public int getTn()
        {
            return tn;
        }
        @Override
        public int getCn()
        {
            return cn;
        }
        @Override
        public int getFn()
        {
            return -1;
        }
        @Override
        public int getControlType()
        {
            return kRadioButton;
        }

        // others
        void setChecked(boolean b)
        {
            // As in HansaListCheckBox, the stored checkedf is always pushed to the widget,
            // overriding the RadioButton's own toggle.
            if (checkedf!=b)
            {
                checkedf=b;
            }
            rb.setChecked(checkedf);
        }
        void setTextColor(int i)
        {
            tv.setTextColor(i);
        }
        void setText(CharSequence s)
        {
            tv.setText(s);
        }
        boolean isChecked()
        {
            return checkedf;
        }
    }
    private static class HansaListRadioButtonGroup extends TwoLineListItem implements HansaControl
    {
        private TextView label;
        private TextView value;

        private int wn=-1;
        private int tn=-1;
        private int cn=-1;

        private int item_count;

        public HansaListRadioButtonGroup(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }
        /**
         * item_count is only stored here. The two text views show the label and the value in
         * black, each on a single line.
         */
        private static HansaListRadioButtonGroup createFromResource(HansaActivity ha, int wn, int tn, int cn, String alabel, String value, int nitems)
        {
            Log.i("HansaActivity", "HansaListRadioButtonGroup createFromResource acn=" + cn + ", nitems=" + nitems + ", alabel=" + alabel);
            HansaListRadioButtonGroup hlrbg=(HansaListRadioButtonGroup) ha.getLayoutInflater().inflate(R.layout.list_radiobuttongroup, null);

            hlrbg.wn=wn;
            hlrbg.tn=tn;
            hlrbg.cn=cn;
            hlrbg.item_count=nitems;

            hlrbg.label=(TextView) hlrbg.findViewById(android.R.id.text1);
            hlrbg.label.setSingleLine(true);
            hlrbg.label.setText(alabel);
            hlrbg.label.setTextColor(Color.BLACK);

            hlrbg.value=(TextView) hlrbg.findViewById(android.R.id.text2);
            hlrbg.value.setSingleLine(true);
            hlrbg.value.setText(value);
            hlrbg.value.setTextColor(Color.BLACK);

            return hlrbg;
        }

        // for interface HansaControl
        @Override
        public int getWn()
        {
            return wn;
        }
        @Override
        public int getTn()
        {
            return tn;
        }
        @Override
        public int getCn()
        {
            return cn;
        }
        @Override
        public int getFn()
        {
            return -1;
        }
        @Override
        public int getControlType()
        {
            return kRadioButtonGroup;
        }

        // others
        public int getItemCount()
        {
            return item_count;
        }
        public void setItemCount(int i)
        {
            item_count=i;
        }
        public CharSequence getLabel()
        {
            return label.getText();
        }
        public void setLabel(CharSequence s)
        {
            label.setText(s);
        }
        public CharSequence getValue()
        {
            return value.getText();
        }
        public void setValue(CharSequence s)
        {
            value.setText(s);
        }
    }
    /**
     * The constructor starts with isClosing false and sets every adapter, the prompt and the
     * activity indicator to null.
     */
    private class HansaLayout
    {
        private boolean overlayf=false;

        private int x=-1;
        private int y=-1;
        private int w=-1;
        private int h=-1;

        private int Wn;

        public int LastSelectedDataListPosition=-1;
        private boolean isMovingFocus;
        private int nextstringcn=0;
        private LinearLayout layout;
        private HansaMatrixRowAdapter matrixRowAdapter;
        private HansaControlListAdapter controlListAdapter;
        private boolean isClosing;
        private ArrayList<ViewGroup> tiles;
        private ArrayList<HansaControlListAdapter> tileListAdapter;
        private HansaRecordListAdapter recordListAdapter;
        private HansaStringListAdapter stringListAdapter;
        private HansaWorkflowManagerAdapter workflowManagerAdapter;
        private HansaTaskManagerAdapter taskManagerAdapter;
        private HansaArchiveListAdapter archiveListAdapter;
        private HansaMasterGridListAdapter masterGridListAdapter;
        private HansaDataListAdapter dataListAdapter;
        private HansaMatrixAdapter matrixAdapter;
        private TextView prompt;
        private ProgressBar activity_indicator;
        private HtmlEditFieldJS hefjs;

        private HansaLayout(int wn, LinearLayout layout)
        {
            Wn=wn;
            this.layout=layout;
            isClosing=false;
            stringListAdapter=null;
            workflowManagerAdapter=null;
            controlListAdapter=null;
            tileListAdapter=null;
            recordListAdapter=null;
            matrixAdapter=null;
            matrixRowAdapter=null;
            archiveListAdapter=null;
            masterGridListAdapter=null;
            activity_indicator=null;
            taskManagerAdapter=null;
            dataListAdapter=null;
            prompt=null;
        }
    }

    private class HansaControlListAdapter extends BaseAdapter
    {
        public ArrayList<View> controls;
        private boolean isClosing;
        private final int wn;
        private final Context context;

        public HansaControlListAdapter(Activity context, int wn)
        {
            controls = new ArrayList<View>();
            isClosing = false;
            this.context = context;
            this.wn = wn;
        }

        public int getCount()
        {
            return controls.size();
        }

        public Object getItem(int position)
        {
            // Items carry no data of their own; the position stands in for both item and id.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = controls.get(position);
            // An icon push button is a plain layout and is shown as it is.
            if (!(v instanceof HansaControl)) return v;
            HansaControl hc = (HansaControl) v;

            switch (hc.getControlType())
            {
                case kEditField:     // edit field
                {
                    HansaListEditField hlef = (HansaListEditField) hc;
                    // Edit fields, check boxes and radio groups are refreshed from the native side
                    // each time they are shown, except while closing. The other types are returned
                    // unchanged.
                    if (!isClosing)
                    {
                        hlef.setValue(AppJniGetFieldString(hlef.getWn(), hlef.getCn()));
                    }
                    break;
                }
                case kCheckBox:     // check box
                {
                    HansaListCheckBox hcb = (HansaListCheckBox) hc;
                    if (!isClosing) {
                        hcb.setChecked(AppJniGetCheckBoxState(hcb.getWn(), hcb.getCn()));
                        hcb.setTextColor(Color.BLACK);
                    }
                    break;
                }
                case kRadioButtonGroup:     // radio button group
                {
                    HansaListRadioButtonGroup hlrbg = (HansaListRadioButtonGroup) hc;
                    if (!isClosing) {
                        hlrbg.setValue(AppJniGetSelectedRadioButtonValue(hlrbg.getWn(), hlrbg.getCn()));
                        hlrbg.label.setTextColor(Color.BLACK);
                        hlrbg.value.setTextColor(Color.BLACK);
                    }
                    break;
                }
                case kMatrix:     // matrix
                {
                    HansaListMatrix hlm = (HansaListMatrix) hc;
                    break;
                }
                case kWebView:     // web view
                {
                    HansaListWebView hwv = (HansaListWebView) hc;
                    break;
                }
                case kAttachDisplay:     // attach display
                {
                    HansaListAttachDisplay hla = (HansaListAttachDisplay) hc;
                    break;
                }
                case kPushButton:     // push button
                {
                    HansaListPushButton hpb = (HansaListPushButton) hc;
                    break;
                }
                case kLabel:     // label
                {
                    HansaListLabel hll = (HansaListLabel) hc;
                    break;
                }
                // Unknown type codes are logged and the view is still shown.
                default:
                    Log.e("HansaActivity", "HansaControlListAdapter Unknown control type: " + hc.getControlType());
                    break;
            }

            return v;
        }
    }

    private static class HansaListPushButton extends Button implements HansaControl
    {
        private int wn;
        private int tn;
        private int cn;

        public HansaListPushButton(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            // -1 marks a button inflated from XML that is not yet bound to a window, tab or
            // control.
            wn = -1;
            tn = -1;
            cn = -1;
        }

        public HansaListPushButton(HansaActivity context, int wn, int tn, int cn)
        {
            super(context);
            this.wn = wn;
            this.tn = tn;
            this.cn = cn;
        }

        @Override
        public int getWn()
        {
            return wn;
        }

        @Override
        public int getTn()
        {
            return tn;
        }

        @Override
        public int getCn()
        {
            return cn;
        }

        @Override
        public int getFn()
        {
            // Buttons, labels, attach displays, web views and check boxes are not bound to a
            // field, so this is always -1.
            return -1;
        }

        @Override
        public int getControlType()
        {
            return kPushButton;
        }
    }

/*****************************************************************************************************************
 * Data list adapters
 *****************************************************************************************************************/

    private class HansaArchiveListAdapter extends BaseAdapter
    {
        private final Activity context;
        private int last_length;
        private boolean isClosing;

            private final int wn;
            private final int cn;

        public HansaArchiveListAdapter(Activity context, int wn, int cn)
        {
            isClosing = false;
            this.context = context;
            this.wn = wn;
            this.cn = cn;
            last_length = 0;
        }

        @Override
        public int getCount()
        {
            // While closing, the length last read is returned instead of asking the native side.
            if (!isClosing)
                last_length = AppJniArchiveListLength(this.wn);
            return last_length;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View imageView, ViewGroup viewGroup)
        {
            // While closing, an empty cell is returned and the native side is not called.
            if (isClosing)
            {
                if (imageView == null)
                    imageView = new RelativeLayout(context);
                return imageView;
            }

            if (imageView == null)
            {
                imageView = new RelativeLayout(context);

                RelativeLayout pg = (RelativeLayout) imageView;
                pg.setMinimumHeight(Pixel.Dimen(context, R.dimen.list_item_height));
                pg.setPadding(Pixel.FromDP(context, 12), 0, Pixel.FromDP(context, 14), 0);
                pg.setId(position);
            }
            else
            {
                RelativeLayout pg = (RelativeLayout) imageView;
                pg.removeAllViews();
            }

            AppJniSetupArchiveListCell(this.wn, this.cn, position, imageView);
            return imageView;
        }
   }

    private class HansaDataListAdapter extends BaseAdapter
    {
        private final Activity context;

        private final int wn;
        private final int cn;

        public ListView lv;
        private boolean isClosing;

        private int last_length;

        public HansaDataListAdapter(Activity context, int wn, int cn)
        {
            isClosing = false;
            this.context = context;
            this.wn = wn;
            this.cn = cn;
        }

        @Override
        public int getCount()
        {
            if (!isClosing)
                last_length = AppJniDataListLength(this.wn);
            return last_length;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View imageView, ViewGroup viewGroup)
        {
            if (isClosing)
            {
                if (imageView == null)
                    imageView = new RelativeLayout(context);
                return imageView;
            }

            if (imageView == null)
            {
                imageView = new RelativeLayout(context);

                RelativeLayout pg = (RelativeLayout) imageView;

                AppJniWindowIsNamedClass(wn, "NPTSIVCashDClass");
                pg.setMinimumHeight(Pixel.Dimen(context, R.dimen.list_item_height));
                pg.setId(position);

                pg.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_bg));
            }
            else
            {
                RelativeLayout pg = (RelativeLayout) imageView;
                pg.removeAllViews();
            }

            AppJniSetupDataListCell(this.wn, this.cn, position, imageView);

            // A rebuilt view loses its checked state, so the last selected row is re-checked
            // whenever its cell is set up.
            if (position == layouts[wn].LastSelectedDataListPosition)
                layouts[wn].dataListAdapter.lv.setItemChecked(layouts[wn].LastSelectedDataListPosition, true);

            return imageView;
        }
   }

    public static class HansaEditField extends EditText implements HansaControl
    {
        private int wn = -1;
        private int tn = -1;
        private int cn = -1;
        private int fn = -1;

        private String original_text;

        public boolean selfsettingvaluef = false;
        public boolean viewonlyf = false;

        public HansaEditField(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        public HansaEditField(HansaActivity ha, int wn, int tn, int cn, int fn, CharSequence text)
        {
            super(ha);
            initialize(wn, tn, cn, fn, text);
        }

        /**
         * original_text is set only here, so restoreOriginalText depends on initialize having been
         * called. text must not be null.
         */
        public void initialize(int wn, int tn, int cn, int fn, CharSequence text)
        {
            this.wn = wn;
            this.tn = tn;
            this.cn = cn;
            this.fn = fn;
            this.original_text = text.toString();
        }

        public void restoreOriginalText()
        {
            setText(original_text);
        }

        @Override
        public int getWn()
        {
            return wn;
        }

        @Override
        public int getTn()
        {
            return tn;
        }

        @Override
        public int getCn()
        {
            return cn;
        }

        @Override
        public int getFn()
        {
            return fn;
        }

        @Override
        public int getControlType()
        {
            return kEditField;
        }
    }

    private static class HansaDatePicker extends LinearLayout
    {
        public final static int TEXT_VIEW = 1;
        public final static int DATE_PICKER = 2;

        private final HansaActivity hansaActivity;
        private final int Wn, Tn, Cn, Fn;
        private LinearLayout linearLayout;
        private final DatePicker datePicker;
        private final TextView textView;

        public HansaDatePicker(HansaActivity ha, final int Wn, final int Tn, final int Cn, final int Fn,
                               int type, CharSequence text)
        {
            super(ha);

            // One-element arrays receive the native routine's output values.
            int y[] = new int[1];
            int m[] = new int[1];
            int d[] = new int[1];
            String s1[] = new String[1];

            int pad = Pixel.Dimen(ha, R.dimen.grid_item_padding);

            hansaActivity = ha;
            this.Wn = Wn;
            this.Tn = Tn;
            this.Cn = Cn;
            this.Fn = Fn;

            textView = new TextView(ha);
            textView.setId(TEXT_VIEW);
            textView.setTextColor(Color.BLACK);

            datePicker = new DatePicker(ha);
            datePicker.setId(DATE_PICKER);
            datePicker.setCalendarViewShown(true);

            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            setPadding(pad, pad, pad, pad);

            addView(datePicker);

            textView.setText(text);
            ha.AppJniDateStringToDate(text.toString(), y, m, d);
            // A year or day of 0 is treated as no date, and today is used instead. A month of 0 is
            // January: Calendar.MONTH is zero-based, as DatePicker.init expects.
            if (y[0] == 0 || d[0] == 0)
            {
                GregorianCalendar gc = new GregorianCalendar();
                y[0] = gc.get(Calendar.YEAR);
                m[0] = gc.get(Calendar.MONTH);
                d[0] = gc.get(Calendar.DAY_OF_MONTH);

                ha.AppJniDateToM4DateString(y[0], m[0], d[0], s1);
                textView.setText(s1[0]);
            }

            // Every date the user picks is converted by the native side into the text view, which
            // getText reports.
            datePicker.init(y[0], m[0], d[0], (view, year, month, day) ->
            {
                String s2[] = new String[1];
                hansaActivity.AppJniDateToM4DateString(year, month, day, s2);
                textView.setText(s2[0]);
            });
        }

        public CharSequence getText()
        {
            return textView.getText();
        }

        public TextView getTextView()
        {
            return textView;
        }

        public int getWn()
        {
            return Wn;
        }

        public int getTn()
        {
            return Tn;
        }

        public int getCn()
        {
            return Cn;
        }

        public int getFn()
        {
            return Fn;
        }
    }
/*****************************************************************************************************************/

    public class FormEditor extends View implements
            GestureDetector.OnGestureListener,
            GestureDetector.OnDoubleTapListener
    {
        private final HansaActivity ha;
        private final int wn;
        private final GestureDetectorCompat mDetector;
        float[] dirty = new float[4];
        Matrix ctm = new Matrix();
        Matrix ictm = new Matrix();
        float X0, X1, Y0, Y1, initial_scale = 1.0f;
        boolean scaling = false, dragging = false, multi = false;

        public FormEditor(HansaActivity ha, int wn)
        {
            super(ha);
            this.ha = ha;
            this.wn = wn;
            mDetector = new GestureDetectorCompat(getContext(),this);
        }

        @Override
        public boolean onDown(MotionEvent event)
        {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                               float velocityY)
        {
            // A fling ends a pan that is in progress. ACTION_UP then finds dragging already false
            // and does not end it twice.
            if (dragging)
            {
                AppJniDocEndPan1(wn, dirty);
                dragging = false;
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event)
        {
            Log.i("HansaActivity", "onLongPress: ");
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
                                float distanceY)
        {
            float p[] = new float[2];
            // The first scroll of a gesture starts the pan at the down position in document
            // coordinates and passes the current scale, m[0]. Later scrolls only move it.
            if (!dragging)
            {
                float m[] = new float[9];
                p[0] = event1.getX(0);
                p[1] = event1.getY(0);
                ictm.mapPoints(p);
                ctm.getValues(m);
                AppJniDocBeginPan1(wn, p[0], p[1], m[0], dirty);
                dragging = true;
            }
            p[0] = event2.getX(0);
            p[1] = event2.getY(0);
            ictm.mapPoints(p);
            AppJniDocPan1(wn, p[0], p[1], dirty);
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event)
        {
            Log.i("HansaActivity", "onShowPress: ");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event)
        {
            float p[] = new float[2];
            p[0] = event.getX(0);
            p[1] = event.getY(0);
            ictm.mapPoints(p);
            AppJniDocTap1(wn, p[0], p[1], dirty);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event)
        {
            Log.i("HansaActivity", "onDoubleTap: ");
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event)
        {
            Log.i("HansaActivity", "onDoubleTapEvent: ");
            // Called for the down, each move and the up of the second tap: reported once, at the up.
            if (event.getActionMasked() == MotionEvent.ACTION_UP)
                AppJniDocTap2(wn);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event)
        {
            Log.i("HansaActivity", "onSingleTapConfirmed: ");
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float p[] = new float[9];
            float m[] = new float[2];
            boolean consumed = false;
            float x0, y0, x1, y1, z, zx, zy;
            int pointCount = event.getPointerCount();
            // The whole rectangle is zeroed here. The native calls below fill it in document
            // coordinates.
            dirty[0] = dirty[1] = dirty[2] = dirty[3] = 0;

            if (!multi)
            {
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        m[0] = event.getX(0);
                        m[1] = event.getY(0);
                        ictm.mapPoints(m);
                        X0 = m[0];
                        Y0 = m[1];
                        consumed = mDetector.onTouchEvent(event);
                        break;

                    case MotionEvent.ACTION_UP:
                        consumed = mDetector.onTouchEvent(event);
                        // If the detector did not report a fling, an active pan is ended here.
                        if (!consumed && dragging)
                        {
                            AppJniDocEndPan1(wn, dirty);
                            consumed = true;
                        }
                        multi = false;
                        dragging = false;
                        scaling = false;
                        break;

                    // X0/Y0 from ACTION_DOWN and X1/Y1 here are the document points under the two
                    // fingers. They stay fixed as the zoom anchors until multi-touch ends.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        m[0] = event.getX(1);
                        m[1] = event.getY(1);
                        ictm.mapPoints(m);
                        X1 = m[0];
                        Y1 = m[1];
                        ctm.getValues(p);
                        initial_scale = p[0];
                        // A zero scale would make the ratio test below divide by zero.
                        if (initial_scale == 0f)
                            initial_scale = 1f;
                        scaling = false;
                        multi = true;
                        consumed = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        consumed = mDetector.onTouchEvent(event);
                        break;

                }
            }
            else
            {
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_MOVE:
                        if (pointCount == 2)
                        {
                            x0 = event.getX(0);
                            y0 = event.getY(0);
                            x1 = event.getX(1);
                            y1 = event.getY(1);
                            // The zoom factor is the ratio of the fingers' current screen spacing
                            // to their document spacing at touch-down. For example, 200 px now
                            // over 100 document units gives 2. Equal anchors would divide by zero,
                            // so that axis gets 0 and borrows the other axis's factor below.
                            if (X1 != X0)
                                zx = (x1 - x0) / (X1 - X0);
                            else
                                zx = 0;
                            if (Y1 != Y0)
                                zy = (y1 - y0) / (Y1 - Y0);
                            else
                                zy = 0;
                            // take absolute factors; a zero factor falls back to the other axis
                            if (zx < 0)
                                zx = -zx;
                            else
                                if (zx == 0)
                                    zx = zy;
                            if (zy < 0)
                                zy = -zy;
                            else
                                if (zy == 0)
                                    zy = zx;
                            if (zx > zy)
                                z = zx;
                            else
                                z = zy;
                            // ignore small zoom changes until scaling has started
                            if (!scaling)
                                if (z / initial_scale < 0.8f || z / initial_scale > 1.25f)
                                    scaling = true;
                                else
                                    z = initial_scale;

                            // z is 0 only when both axes had no spacing to compare; the matrix is
                            // then left as it was.
                            if (z != 0)
                            {
                                p[0] = z;
                                p[3] = 0;
                                p[6] = 0;
                                p[1] = 0;
                                p[4] = z;
                                p[7] = 0;
                                // Translation is the mean of the two pointers' offsets, so both
                                // anchor points land under their fingers. With X0=100, X1=200,
                                // x0=50, x1=250 and z=2: ((50-200)+(250-400))/2 = -150, and
                                // 100*2-150=50, 200*2-150=250.
                                p[2] = ((x0 - X0 * z) + (x1 - X1 * z)) / 2;
                                p[5] = ((y0 - Y0 * z) + (y1 - Y1 * z)) / 2;
                                p[8] = 1;
                                ctm.setValues(p);
                            // ictm must stay the inverse of ctm, because every touch point is
                            // mapped to document coordinates through it.
                            ctm.invert(ictm);
                            invalidate();
                            }
                        }
                        dragging = true;

                        consumed = true;
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // The pointer count still includes the pointer going up. Multi-touch
                        // therefore only ends on the last lift, and a pan begun while zooming is
                        // ended then.
                        if (pointCount <= 1)
                        {
                            if (dragging)
                                AppJniDocEndPan1(wn, dirty);
                            multi = false;
                            dragging = false;
                            scaling = false;
                        }
                        consumed = true;
                        break;
                }
            }

            // Repaint only a non-empty dirty rectangle. Its two corners are mapped to screen and
            // widened by 2 px left and top and 3 px right and bottom to cover rounding. For
            // example, 10.6..20.2 becomes 8..23.
            if (dirty[0] < dirty[2] && dirty[1] < dirty[3])
            {
                ctm.mapPoints(dirty);
                invalidate((int) dirty[0] - 2, (int) dirty[1] - 2, (int) (dirty[2] + 3), (int) (dirty[3] + 3));
            }

            // For a non-clickable View, returning false from ACTION_DOWN stops the rest of the
            // gesture being delivered. onDown therefore returns true.
            if (!consumed)
                return super.onTouchEvent(event);

            return consumed;
        }

        @Override
        public void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            // Painting is skipped while IsPainting() is true. The canvas is registered only for
            // the length of the native paint and cleared after it.
            if (!ha.IsPainting())
            {
                ha.setCurCanvas(canvas, true, false);
                canvas.getMatrix();
                // Applying ctm lets the native code paint in document coordinates under the
                // current zoom and pan.
                canvas.concat(ctm);
                AppJniPaintAll(wn);
                canvas.setMatrix(ctm);

                ha.setCurCanvas(null, false, false);
            }
        }
    }
}
