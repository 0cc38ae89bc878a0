package com.rennevo;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.sip.SipAudioCall;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import com.rennevo.aos.stderp.uk.v80.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class HansaActivity extends AppCompatActivity {
	public static DisplayMetrics g_metrics;

	private static class Toggles {
		private static final boolean  ANDROID_LABELS_LEFTALIGNED = true;
		private static final boolean  ANDROID_LISTS_2018_LOOK = true;
		private static final boolean  ANDROID_PASTE_SPECIAL_HIDE = true;
	}

	private static class Pixel {
		private static int Dimen(Activity act, int id) {
			return act.getResources().getDimensionPixelOffset(id);
		}

		/**
		 * Ignores act and reads g_metrics, which must be assigned before any Pixel conversion
		 * runs.
		 */
		private static float GetDensity(Activity act) {
			return HansaActivity.g_metrics.density;
		}
		/**
		 * Truncates toward zero: 10 px at density 2.75 gives 27, not 28.
		 */
		private static int FromM4(Activity act, int pix) {
			float density = GetDensity(act);
			return (int)(pix * density);
		}
		/**
		 * 12 dp at density 2.0 gives 24 px, truncated like the other conversions.
		 */
		private static int FromDP(Activity act, int dp) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, HansaActivity.g_metrics);
		}

		/**
		 * Points are 1/72 inch on the horizontal dpi: 72 pt at xdpi 320 gives 320 px.
		 */
		private static int FromPT(Activity act, int pt) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, HansaActivity.g_metrics);
		}

		/**
		 * Uses scaledDensity, so the result follows the user's font size setting.
		 */
		private static int FromSP(Activity act, int sp) {
			return (int) TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP,sp, HansaActivity.g_metrics);
		}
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

	private BluetoothSocket gBTSocket = null;
	private InputStream btInStream = null;
	private OutputStream btOutStream = null;

	public SipManager gSipManager = null;

	public boolean CreateMasterList(int iwn, int ir2, int ir1, int ic2, int ic1) {
		return false;
	}
	public native void OnAppTimer(long time);
	public native void OnAppQuit();

	public void ShowIndeterminateProgress(boolean b) {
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
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	private Handler uiEventsHandler;

	private final Runnable uiEventsTask;

	/**
	 * Basically an onIdle() callback. 
	 */
	private class IdleHandler implements MessageQueue.IdleHandler {
		private final Looper looper;

		protected IdleHandler(Looper looper) {
			this.looper = looper;
		}

		/**
		 * Returning false removes this handler after its first run, so uiEventsTask is posted
		 * once. The Handler is built on the given looper, so the task runs on that looper's
		 * thread.
		 */
		@Override
		public boolean queueIdle() {
			uiEventsHandler = new Handler(looper);
			uiEventsHandler.post(uiEventsTask);
			return false; // runs only on the first idle
		}
	}

	public void OpenFile(String _file_name) {
		final String file_name = _file_name;
		// Plain concatenation: GetWorkDir() must end with a separator, or the name is glued onto
		// the last directory.
		final String final_filename = GetWorkDir() + file_name;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			// Lets the receiving app read the content URI without holding storage permission
			// itself.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			final InputStream in = new FileInputStream(final_filename);

			// Content sniffing comes first and the file extension second. If both give null,
			// nothing is started and the user gets no message.
			String contentType = URLConnection.guessContentTypeFromStream(in);
			if (contentType == null) contentType = URLConnection.guessContentTypeFromName(final_filename);

			if (contentType != null) {
				// This authority must match a FileProvider declared in the manifest, and the file
				// must lie under one of its configured paths, or getUriForFile throws.
				String intent_authority = getApplicationContext().getPackageName() + ".fileprovider";

				Uri fileURI = FileProvider.getUriForFile(this, intent_authority, new File(final_filename));

				intent.setDataAndType(fileURI, contentType);
				startActivity(intent);
			}
			in.close();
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

		private static LinearLayout.LayoutParams LinearLayoutParamsMY(int xsize) {
			return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, xsize);
		}
		private static LinearLayout.LayoutParams LinearLayoutParamsXY(int xsize, int ysize) {
			return new LinearLayout.LayoutParams(xsize, ysize);
		}
		private static LinearLayout.LayoutParams LinearLayoutParamsWY(int xsize) {
			return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, xsize);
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
		private static RelativeLayout.LayoutParams RelativeLayoutParamsMY(int xsize) {
			return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, xsize);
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

	public int GetEditFieldLengthMat(int iwn, int ir1, int ic1) { return -1; }

	public void OSM4FillBgRect(int ix1, int iy1, int ix2, int iy2, int icolor){}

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
							call.answerCall(30);
						} catch (Exception e) {
							Log.e("HansaActivity", "SIP: onRinging SipException " + e);
						}
					}
				};
				// Any exception, including a null gSipManager, is logged and the call is dropped.
				// The call is answered with a 30-second timeout and unmuted if it starts muted.
				SipAudioCall incomingCall = gSipManager.takeAudioCall(intent, listener);
				incomingCall.answerCall(30);
				incomingCall.startAudio();
				if (incomingCall.isMuted()) {
					incomingCall.toggleMute();
				}
			} catch (Exception e) {
				Log.e("HansaActivity", "SIP: incomingcall SipException " + e);
			}
		}
	}

	private class HtmlEditFieldJS {
		public String content;
		public boolean donef = false;
		public HansaActivity ha;
		/**
		 * Called from JavaScript on a WebView thread, not the UI thread. A null html leaves donef
		 * false and content unchanged.
		 */
		@JavascriptInterface
		public void GetHTML(String html) {
			if (html != null) {
				donef = true;
				content = html;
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

			int master_rec_id = i;
			int index = i;
			Log.d("HansaActivity", "HansaWorkflowManagerAdapter getView position:" + master_rec_id + " id:" + index);

			tv.setText(AppJniWorkflowManagerGetCell(wn, cn, i));
			Log.d("HansaActivity", "HansaWorkflowManagerAdapter getView tv.getText:" + tv.getText());
			return rowView;
		}
	}
}
