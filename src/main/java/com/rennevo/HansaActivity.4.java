package com.rennevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

public class HansaActivity extends AppCompatActivity {
	
	private AlertDialog datePickerDialog;
	private AlertDialog editFieldDialog;
	/**
	 * Indexed by window number. Most callers use layouts[wn] without a null check, so the entry
	 * must exist when controls are created.
	 */
	private final HansaLayout layouts[];
	
	private static class Pixel {
		private static int Dimen(Activity activity, int id) {
			return activity.getResources().getDimensionPixelOffset(id);
		}

		private static float GetDensity(Activity activity) {
			return g_metrics.density;
		}

		// from M4
		private static int FromM4(Activity activity, int value) {
			return (int)(value * GetDensity(activity));
		}

		// from DP
		private static int FromDP(Activity activity, int value) {
			return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)value, g_metrics);
		}

		// from PT
		private static int FromPT(Activity activity, int value) {
			return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, (float)value, g_metrics);
		}

		// from SP
		private static int FromSP(Activity activity, int value) {
			return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float)value, g_metrics);
		}
	}

	private interface HansaControl {
		int getCn();

		int getControlType();

		int getFn();

		int getTn();

		int getWn();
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
			ViewGroup linearLayoutMain = (ViewGroup)GetControl(wn, 0, tn+70000);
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
		else if (tn != -1) {
			if (IsMatrixRowControl(wn, tn, cn)) {
				// Matrix rows pass true and use the plain tablet check, without the small-tablet
				// exclusion used by the list branches.
				hlef = HansaListEditField.createFromResource(this, wn, tn, cn, fn, type, caption, keyboard_type, passwdf, reflist, true, IsAndroidTablet(), immutablef, fonttype, colour);
				layouts[wn].matrixRowAdapter.controls.add(hlef);
			}
			else {
				final int LABEL_BACKGROUND = 0x00000000;	// Transparent
				final int PASTE_BACKGROUND = 0x00000000;	// Transparent

				///////////////////////////////////////////////
				// Create the field
				///////////////////////////////////////////////

				FrameLayout.LayoutParams pasterllp   = null;
				FrameLayout field_container = new FrameLayout(this);
				FrameLayout.LayoutParams fieldcontainerllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				fieldcontainerllp.setMargins(0,0,Pixel.FromPT(this, 16),0);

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
				DisplayMetrics defaultDisplay = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(defaultDisplay);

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
				lbllp.rightMargin = defaultDisplay.widthPixels - leftpx + fonttype/2;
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
								b.putInt("keyboard_type", 5);
								b.putBoolean("passwdf", false);
								b.putCharSequence("label", caption);
								b.putCharSequence("text", org);
								showDialog(1, b);							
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
						b.putInt("keyboard_type", 5);
						b.putBoolean("passwdf", false);
						b.putCharSequence("label", helef.getLabel());
						b.putCharSequence("text", helef.getValue());
						showDialog(1, b);							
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
		field.setTextColor(0xFF000000);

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
	
	/**
	 * Only one of hef and htf is set, depending on the constructor used. The other stays null.
	 */
	private abstract class HansaInputFilter implements InputFilter {
		public HansaEditField hef = null;
		public HansaTextField htf = null;
		public HansaInputFilter(HansaEditField hef) {
			this.hef = hef;
		}
		public HansaInputFilter(HansaTextField htf) {
			this.htf = htf;
		}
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
			ViewGroup linearLayoutMain = (ViewGroup)GetControl(wn, 0, tn+70000);
			linearLayoutMain.addView(hltf, Helpers.LinearLayoutParamsMW());
			return false;
		}
		/////////////////////////////////////////////////////
		
		final HansaTextField field = new HansaTextField(this, wn, tn, cn, fn, text);
		field.setText(text);
		// Controls use view id cn+10000. Labels use cn+5000 and list containers tn+70000.
		field.setId(cn+10000);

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
			checkbox.setTextColor(0xFF000000);
			checkbox.setId(cn+10000);
			checkbox.setLayoutParams(Helpers.LinearLayoutParamsMW());
			checkbox.setPadding(10, 20, 0, 20);
			ViewGroup linearLayoutMain = (ViewGroup)GetControl(wn, 0, tn+70000);
			linearLayoutMain.addView(checkbox, Helpers.LinearLayoutParamsMW());
			// The native answer becomes the checked state. It is called after the click, with the
			// negation of isChecked() at that moment.
			checkbox.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					final HansaListCheckBox xcheckbox = (HansaListCheckBox)v; 
					new Handler().post(new Runnable() {
							public void run() {
								xcheckbox.setChecked(AppJniOnCheckBoxChanged(xcheckbox.getWn(), xcheckbox.getCn(), (xcheckbox.isChecked() == false) ? true : false));
							}
					});
			    }
			});
			return true;
		}
		if (IsControlListControl(wn, tn, cn)) {
			HansaListCheckBox checkbox = HansaListCheckBox.createFromResource(this, wn, tn, cn);
			checkbox.setText(caption);
			checkbox.setTextColor(0xFF000000);
			checkbox.setId(cn+10000);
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
		checkbox.setId(cn+10000);
		RelativeLayout.LayoutParams rllp = Helpers.RelativeLayoutParamsWW();
		rllp.leftMargin = leftpx;
		rllp.topMargin = toppx;
		checkbox.setLayoutParams(rllp);
		checkbox.setTextColor(0xFF000000);
		layout.addView(checkbox, rllp);
		
		
		// When the native side refuses, setChecked re-fires this listener with the corrected
		// state, which is reported once more. The box settles when native and view agree.
		checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				new Handler();
				final HansaControl controlFormButton = (HansaControl)buttonView; 
				final boolean allowed = AppJniOnCheckBoxChanged(controlFormButton.getWn(), controlFormButton.getCn(), buttonView.isChecked());
				if (buttonView.isChecked() != allowed) {
					buttonView.setChecked(allowed);
				}
			}
		});
		
		return true;
	}

	private static class HansaCheckBox extends CheckBox implements HansaControl {
		private int wn;
		private int tn;
		private int cn;
		public HansaCheckBox(HansaActivity context, int wn, int tn, int cn) {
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
			// Check boxes report control type 1, and radio buttons use 10.
			return 1;
		}
		@Override
		public int getFn() {
			// These controls have no field number, so -1 is returned.
			return -1;
		}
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
			radioButton.setTextColor(0xFF000000);
			radioButton.setId(cn+10000);
			radioButton.setLayoutParams(Helpers.LinearLayoutParamsMW());
			radioButton.setPadding(10, 20, 0, 20);
			ViewGroup linearLayoutMain = (ViewGroup)GetControl(wn, 0, tn+70000);
			linearLayoutMain.addView(radioButton, Helpers.LinearLayoutParamsMW());			
			return true;
		}
		if (IsControlListControl(wn, tn, cn)) {
			HansaListRadioButton radioButton = HansaListRadioButton.createFromResource(this, wn, tn, cn);
			radioButton.setText(caption);
			radioButton.setTextColor(0xFF000000);
			radioButton.setId(cn+10000);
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
		radioButton.setId(cn+10000);
		RelativeLayout.LayoutParams rllp = Helpers.RelativeLayoutParamsWW();
		rllp.leftMargin = leftpx;
		rllp.topMargin = toppx;
		radioButton.setLayoutParams(rllp);
		radioButton.setTextColor(0xFF000000);
		layout.addView(radioButton, rllp);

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
			return 10;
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
		archiveList.setId(cn+10000);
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
		taskManagerList.setId(cn+10000);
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
				final int xpm = ((LinearLayout) parent.getParent().getParent()).getId();
				final int xcm = parent.getId();
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						AppJniTaskManagerClicked(xpm,xcm,position);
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
			listView.setId(cn+10000);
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

}
