package com.rennevo;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.sip.SipAudioCall;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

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
	final private HansaActivity thisClass = this;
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
    private Paint curPaint;
    private Paint curTextPaint;
	private int curPointH = 0;
	private int curPointV = 0;
	private final int curContextMenuId;
	private boolean reverse_next_animation;
	private final boolean show_activity_indicator;
    private final Handler timerHandler = new Handler();
	private int foregroundInterval = 0;
	private int backgroundInterval = 0;
    private long appTimerFunc = 0;
	public SipManager gSipManager = null;
	public SipProfile gSipProfile = null;
	public IncomingCallReceiver gCallReceiver = null;
	/**
	 * Answers every incoming SIP call right away and turns audio on. gSipManager must be set
	 * before a broadcast arrives. Any failure is only logged and the call is left as it is.
	 */
	public class IncomingCallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("HansaActivity", "SIP: IncomingCallReceiver: Action: "+intent.getAction());
			try {
				SipAudioCall.Listener listener = new SipAudioCall.Listener() {
					@Override
					public void onRinging(SipAudioCall call, SipProfile caller) {
						try {
							Log.d("HansaActivity", "SIP: onRinging answercall");
							// The argument is a timeout in seconds.
							call.answerCall(30);
						} catch (Exception e) {
							Log.e("HansaActivity", "SIP: onRinging SipException "+e);
						}
					}
				};
				SipAudioCall call = gSipManager.takeAudioCall(intent, listener);
				call.answerCall(30);
				call.startAudio();
				// The call is unmuted so that audio flows both ways once answered.
				if (call.isMuted()) {
					call.toggleMute();
				}
			} catch (Exception e) {
				Log.e("HansaActivity", "SIP: incomingcall SipException "+e);
			}
		}
	}
	private static final int kExtendedPlusMenu = 24;

    private int mainTileHeight() {
        return IsAndroidTablet() ? 400 : 200;
    }

    private int tileBarHeight() {
        return IsAndroidTablet() ? 80 : 70;
    }
    /**
     * Reports no focusable children and claims focus requests itself, so no view inside the
     * switcher can take focus.
     */
    private static class HansaViewSwitcher extends ViewSwitcher {
        public HansaViewSwitcher(Context c) {
            super(c);
        }

        @Override
        public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        }

        @Override
        public void focusableViewAvailable(View v) {
        }

        @Override
        public ArrayList<View> getFocusables(int direction) {
            return new ArrayList<View>();
        }

        // report focus as handled so that no child takes it
        @Override
        protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
            return true;
        }

    }
    private final HansaMasterListAdapter masterListAdapter = null;
    private HansaViewSwitcher viewSwitcher = null;
    private LinearLayout rootLayout = null;
    private LinearLayout splashLayout = null;
	private Handler uiEventsHandler = null;
	private boolean processingEventsf = false;
	private boolean lockControlListFocusChangesf = false;
	private Handler startEngineHandler = null;
	PowerManager.WakeLock wl = null;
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
			new Handler().post(() -> AppJniStartEngine(thisClass.getAssets()));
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
							if (this_icon_bmd != null) {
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
        CharSequence[] tempCharSequenceArray = new CharSequence[nr_items];

        for (int i = 0; i < nr_items; i++)
            tempCharSequenceArray[i] = AppJniGetRadioButtonValue(window_nr, radio_button_nr, i);
        return tempCharSequenceArray;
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
}
