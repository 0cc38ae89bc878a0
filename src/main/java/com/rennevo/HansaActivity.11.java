package com.rennevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import com.rennevo.aos.stderp.uk.v80.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;

public class HansaActivity extends AppCompatActivity {

	private final HansaLayout layouts[];
	private boolean lockControlListFocusChangesf;
	private AlertDialog editFieldDialog;
	private AlertDialog datePickerDialog;
	PowerManager.WakeLock wl;
	public SipManager gSipManager = null;
	public SipProfile gSipProfile = null;
	private Canvas curCanvas;
	private Paint curPaint;
	private final HansaActivity thisClass;
	private WeakReference<View> gLastMenuView;
	private ActivityResultLauncher<Intent> autoupdateLauncher;

	private static class Pixel
	{
		private static int Dimen(Activity a, int d)
		{
			return a.getResources().getDimensionPixelOffset(d);
		}
		
		private static float GetDensity(Activity a)
		{
			// Reads the shared g_metrics; the Activity argument is not used.
			return g_metrics.density;
		}
		
		private static int FromM4(Activity a, int pix)
		{
			// Truncates toward zero, e.g. pix 10 at density 2.625 gives 26.
			return (int) (pix * GetDensity(a));
		}
		
		private static int FromDP(Activity a, int dp)
		{
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, g_metrics);
		}

		private static int FromPT(Activity a, int pt)
		{
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, g_metrics);
		}
		
		private static int FromSP(Activity a, int sp)
		{
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, g_metrics);
		}

}	

	public void DrawM4Rect (int a, int b, int c, int d) {
		if (curCanvas != null) {
			// The paint is copied so setting the stroke style leaves curPaint unchanged.
			Paint p = new Paint(curPaint);
			p.setStyle(Paint.Style.STROKE);
			curCanvas.drawRect(Pixel.FromM4(this, a), Pixel.FromM4(this, b), Pixel.FromM4(this, c), Pixel.FromM4(this, d), p);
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
		if (wl == null) {
			// Created on first use and kept for later calls.
			wl = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "HansaActivity");
		}

		if (bf) { // if allow standby set
			Log.d("HansaActivity", "SetAllowStandby Release wake lock");
			// Releasing a wake lock that is not held throws, so release is guarded.
			if (wl.isHeld()) {
				wl.release(); // release lock - to allow standby
			}
		} else { // do no allow standby set
			Log.d("HansaActivity", "SetAllowStandby acquire wake lock");
			wl.acquire(); // acquire lock - to stop standby
		}
	}

	private int curWn = -1;

	public int CurrentWindow() {
		return curWn;
	}

	public void SetCurrentWindow(int cw) {
	    curWn = cw;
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
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 2);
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
		showDialog(7, b);
	}

	private Uri CameraURI() {
		File file = new File(GetWorkDir() + "tmp/camera.jpg");
		Uri imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);

		return imageUri;
	}

	public void DoImagePickerSelected(int wn, int rslt) {
		// Request codes 0 (camera) and 1 (gallery) must match the branches in onActivityResult.
		if (rslt == 0) { // Camera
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
		if (rslt == 1) { // Gallery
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
				int idItem = (40000 + i + (wc * 50)) + 1;
				menu1.add(Menu.NONE, idItem, i, item);
			}
		}
	}

	protected void DoOpenMenu(int wn, int wc, View v) {
		PopupMenu popup = new PopupMenu(thisClass.getSupportActionBar().getThemedContext(), v);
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
		final int offset = 1000;
		// Button views are found again by the id wc + 1000, so one window may have only one button
		// per wc.
		final View theView = v.findViewById(wc + offset);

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
					theImageButton.setBackgroundColor(0x00ffffff);
					theImageButton.setId(wc + offset);

					v.addView(theImageButton, buttonParams);

					theImageButton.setOnClickListener(vl -> {
						gLastMenuView = new WeakReference<>(vl);
						// For wc 2007, when the current window has a matrix row adapter, the click
						// ends the matrix row edit instead of reporting the button. The check on
						// CurrentWindow() > 0 keeps the layouts index in range.
						if (wc == 2007 && CurrentWindow() > 0 && layouts[CurrentWindow()].matrixRowAdapter != null) {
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
					theTextButton.setBackgroundColor(0x00ffffff);
					theTextButton.setTextColor(getResources().getColor(R.color.toolbarbutton_text_color, getTheme()));
					theTextButton.setId(wc + offset);

					v.addView(theTextButton, buttonParams);

					theTextButton.setOnClickListener(view -> {
						gLastMenuView = new WeakReference<>(view);
						if (wc == 2007 && CurrentWindow() > 0 && layouts[CurrentWindow()].matrixRowAdapter != null) {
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

}
