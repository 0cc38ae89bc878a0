package com.rennevo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rennevo.aos.stderp.uk.v80.R;

public class HansaActivity extends AppCompatActivity {

	private HansaViewSwitcher	viewSwitcher = null;
	private final HansaLayout[]	layouts;

	private static class Pixel {
		private static int Dimen(Activity a, int id) {
			return a.getResources().getDimensionPixelOffset(id);
		}
		private static float GetDensity(Activity a) {
			return g_metrics.density;
		}

	private static int FromM4(Activity a, int m4) {
		return (int)(m4 * GetDensity(a));
	}

	private static int FromDP(Activity a, int dp) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, g_metrics);
	}

	private static int FromPT(Activity a, int pt) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, g_metrics);
	}

	private static int FromSP(Activity a, int sp) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, g_metrics);
	}

	}

	private class HtmlEditFieldJS {
		public String	content;
		public boolean	donef = false;
		public HansaActivity ha;

		@android.webkit.JavascriptInterface
		public void GetHTML(final String html) {
			if (html != null) {
				donef = true;
				content = html;
			}
		}
	}

	private static class HansaProgressBar extends android.widget.ProgressBar implements HansaControl {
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
		public int getControlType() { return 11; }
		@Override
		public int getFn() { return -1; }
		public HansaProgressBar(HansaActivity context, int wn, int tn, int cn) {
			super(context, null, android.R.attr.progressBarStyleHorizontal);
			this.wn = wn;
			this.tn = tn;
			this.cn = cn;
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
		public int getControlType() { return 9; }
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
		public int getControlType() { return 8; }
		@Override
		public int getFn() { return -1; }
	}

	public boolean CreateWebView(int wn, int tn, int cn, int x, int y, int w, int h) {
		ViewGroup vg = GetLayout(wn, tn);
		if (vg != null) {
			ViewGroup lv;
			int width, height, lm, tm;

			// set the views size
			width = w < 0 ? -1 : (int)((float)(w - x) * Pixel.GetDensity(this));
			height = h < 0 ? -1 : (int)((float)(h - y) * Pixel.GetDensity(this));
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
				lwv.setId(10000 + cn);
				lv = (ViewGroup)GetControl(wn, 0, 70000 + tn);
				lv.addView(lwv, Helpers.LinearLayoutParamsMW());
				return true;
			}

			// create the web view and set its arguments
			android.webkit.WebView wv = new android.webkit.WebView(this);
			wv.setId(10000 + cn);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
			rlp.leftMargin = lm;
			rlp.topMargin = tm;
			if (h < 0)
				rlp.bottomMargin = (int)((float)(-h) * Pixel.GetDensity(this));
			if (w < 0)
				rlp.rightMargin = (int)((float)(-w) * Pixel.GetDensity(this));
			wv.setLayoutParams(rlp);

			vg.addView(wv, rlp);
			return true;
		}
		return false;
	}

	public void SetWebPageData(int wn, int tn, int cn, String data) {
		final android.webkit.WebView wv = (android.webkit.WebView)GetLayout(wn, tn).findViewById(10000 + cn);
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
			wv.addJavascriptInterface(new HansaJavascriptInterface(wn), "RenneVo");

			wv.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
		}
	}

	public void SetWebPageURL(int wn, int tn, int cn, String url) {
		ViewGroup vg = GetLayout(wn, tn);
		boolean about_blank = url.equals("about:blank");

		final android.webkit.WebView wv = (android.webkit.WebView)vg.findViewById(10000 + cn);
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
		public int getControlType() { return 1; }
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
			width = w < 0 ? -1 : (int)((float)(w - x) * Pixel.GetDensity(this));
			height = h < 0 ? -1 : (int)((float)(h - y) * Pixel.GetDensity(this));
			lm = Pixel.FromM4(this, x);
			tm = Pixel.FromM4(this, y);

			if (IsNewControlListControl(wn, tn, cn)) {
				android.util.Log.w("HansaActivity", "CreateAttachDisplay wn="+wn+" tn="+tn+" cn="+cn);
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
				rlp.leftMargin = lm;
				rlp.topMargin = tm;
				HansaListAttachDisplay lad = HansaListAttachDisplay.createFromResource(this, wn, tn, cn);
				lad.setId(10000 + cn);
				lv = (ViewGroup)GetControl(wn, 0, 70000 + tn);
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
			Bitmap resize_bm = Bitmap.createScaledBitmap(bm, 200, 200, false);
			resize_bm.setDensity(Bitmap.DENSITY_NONE);
			lad.setImageBitmap(resize_bm);
		}
	}

	public boolean CreateHtmlEditField(int wn, int tn, int cn, int x, int y, int w, int h) {
		ViewGroup vg = GetLayout(wn, tn);
		if (vg != null) {
			// set the views size
			int width = w < 0 ? -1 : (int)((float)(w - x) * Pixel.GetDensity(this));
			int height = h < 0 ? -1 : (int)((float)(h - y) * Pixel.GetDensity(this));
			int lm = Pixel.FromM4(this, x);
			int tm = Pixel.FromM4(this, y);

			// webview for editing, js callback to get updates
			final android.webkit.WebView wv = new android.webkit.WebView(this);
			wv.setId(10000 + cn);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
			rlp.leftMargin = lm;
			rlp.topMargin = tm;
			if (h < 0)
				rlp.bottomMargin = (int)((float)(-h) * Pixel.GetDensity(this));
			if (w < 0)
				rlp.rightMargin = (int)((float)(-w) * Pixel.GetDensity(this));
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
		final android.webkit.WebView wv = (android.webkit.WebView)GetLayout(wn, tn).findViewById(10000 + cn);
		if (wv != null) {
			wv.loadDataWithBaseURL("file:///android_res/drawable/", data, "text/html", "utf-8", null);
		}
	}

	public String GetHTMLEditFieldText(int wn, int tn, int cn) {
		int webviewid = 10000 + cn;
		ViewGroup vg = GetLayout(wn, tn);
		if (IsControlListControl(wn, tn, cn) || IsNewControlListControl(wn, tn, cn))
			return "";
		View v = vg.findViewById(webviewid);
		if (v != null) {
			String textdata = null;
			android.webkit.WebView wv = (android.webkit.WebView)v;
			wv.evaluateJavascript("HtmlEditFieldJS.GetHTML(document==null ? null : document.documentElement.outerHTML);", null);
			// wait for the javascript callback to deliver the content
			while (!layouts[wn].hefjs.donef) {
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
			HansaListRadioButtonGroup hcb = (HansaListRadioButtonGroup)GetControl(wn, tn, cn);
			if (hcb != null) {
				hcb.setValue(AppJniGetSelectedRadioButtonValue(wn, cn));
			}
		}
	}

	public void UpdateIconPushButton(int wn, int tn, int cn, String title, int pix) {
		ViewGroup vg = GetLayout(wn, tn);
		if (vg != null) {
			View v = GetControl(wn, tn, 10000 + cn);
			ImageButton btn = null;
			if (v instanceof android.widget.ImageButton)
				btn = (android.widget.ImageButton)v;
			TextView tv = (TextView)vg.findViewById(20000 + cn);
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
		View v = ll.findViewById(30026);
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

		navView.setId(30026);

		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)viewSwitcher.getLayoutParams();
		params2.weight = 1;
		params2.height = 0;

		viewSwitcher.setLayoutParams(params2);

		ll.addView(navView, Helpers.LinearLayoutParamsMW());

		return true;
	}

	public void AddModeNavigatorButton(String title, int pix, String action) {
		LinearLayout ll = (LinearLayout)viewSwitcher.getParent();
		BottomNavigationView navView = (BottomNavigationView)ll.findViewById(30026);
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
		BottomNavigationView navView = (BottomNavigationView)ll.findViewById(30026);
		if (navView == null)
			return;
		if (0 < navView.getMenu().size())
			navView.setSelectedItemId(0);
	}
}
