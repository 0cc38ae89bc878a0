package com.rennevo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.rennevo.aos.stderp.uk.v80.R;
import java.util.ArrayList;
import java.util.Map;

public class HansaActivity extends AppCompatActivity {
    private final HansaMasterListAdapter masterListAdapter = null;
    private LinearLayout rootLayout = null;
    //Render/input functions
    private final ArrayList<HansaMenuItem> actionmenus[];
    private final HansaLayout layouts[];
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
            LinearLayout.LayoutParams linearLayoutParams = Helpers.LinearLayoutParamsXY(w, h);
            rootLayout.setLayoutParams(linearLayoutParams);
        } else rootLayout = layouts[wantedActiveWn].layout;
        // Clearing first keeps the children at indices 0, 1 and 2, which GetLayout relies on even
        // when an existing layout is rebuilt.
        rootLayout.removeAllViews();
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout decor_view = new RelativeLayout(this);
        rootLayout.addView(decor_view, 0, Helpers.LinearLayoutParamsMW());
        RelativeLayout contentview = new RelativeLayout(this);
        LinearLayout.LayoutParams lpScrollView = Helpers.LinearLayoutParamsMW();
        // Weight 1 gives the content view the height left between the decor view and the bottom
        // bar.
        lpScrollView.weight = 1.0f;
        contentview.setBackgroundColor(getResources().getColor(R.color.window_bg_color, getTheme()));
        rootLayout.addView(contentview, 1, lpScrollView);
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
            } else if (tableno == -4 || tableno == -1) {
                layout = (ViewGroup) layouts[wn].layout.getChildAt(0);
            } else if (tableno == -3) {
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
        boolean iscontrollistit = false;
        // layouts[wn] must be non-null here, because it is not checked.
        if (layouts[wn].matrixRowAdapter != null && tn >= 0)
            iscontrollistit = true;
        return iscontrollistit;
    }

    private boolean IsNewControlListControl(int wn, int tn, int cn) {
        boolean iscontrollistit = false;
        // A control numbered 70000 on table 0 switches the window to the newer list form. Each
        // table tn then has its container at control number tn + 70000.
        if ((wn > 0 && layouts[wn] != null && tn >= 0 && HasControl(wn, 0, 70000)))
            iscontrollistit = true;
        return iscontrollistit;
    }

    private boolean IsControlListControl(int wn, int tn, int cn) {
        boolean iscontrollistit = false;
        // This excludes the newer-list case, so at most one of the two list tests is true. Only
        // the first control with a matching number is checked. Type 5 makes it false, and no match
        // leaves it true.
        if (!(wn > 0 && layouts[wn] != null && tn >= 0 && HasControl(wn, 0, 70000)) && wn > 0 && layouts[wn] != null && layouts[wn].controlListAdapter != null && tn >= 0) {
            iscontrollistit = true;
            if (tn == 0) {
                for (int i = 0; i < layouts[wn].controlListAdapter.controls.size(); i++) {
                    final HansaControl hc = (HansaControl) layouts[wn].controlListAdapter.controls.get(i);
                    if (hc.getCn() == cn) {
                        if (hc.getControlType() == 5) {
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
                        if (hc.getControlType() == 5) {
                            return false;
                        }
                        break;
                    }
                }
            }
        }
        return iscontrollistit;
    }

    public boolean CreatePullDownMenu(int wn, int tn, int cn, String label, int iconn, int submenu) {
        // Only a missing layout returns false. Tables other than -1 add nothing here.
        if (GetLayout(wn, tn) == null) return false;
        if (tn == -1) {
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
        if (tn == -1) {
            if (actionmenus[wn] == null) actionmenus[wn] = new ArrayList<>();
            actionmenus[wn].add(new HansaMenuItem(cn, label, iconn, -1));
        } else if (IsNewControlListControl(wn, tn, cn)) {
            HansaListPushButton button = new HansaListPushButton(this, wn, tn, cn);
            if (imageDrawable == null) button.setText(label);
            // Buttons and fields use cn + 10000 as view id, and icon labels use cn + 20000. The id
            // is what clicks report back.
            button.setId(cn + 10000);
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
            ((ViewGroup) GetControl(wn, 0, tn + 70000)).addView(button, Helpers.LinearLayoutParamsMW());
        } else if (IsControlListControl(wn, tn, cn)) {
            HansaListPushButton button = new HansaListPushButton(this, wn, tn, cn);
            if (imageDrawable == null) button.setText(label);
            button.setId(cn + 10000);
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
            button.setId(cn + 10000);
            if (imageDrawable != null) {
                button.setBackgroundDrawable(imageDrawable);
            } else if (colorf) {
                button.setBackgroundColor(color);
            }
            if (tn == -3) {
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
        button.setBackgroundColor(0x00FFFFFF);
        iconLayout.addView(button, Helpers.LinearLayoutParamsWW());
        TextView labelView = new TextView(this);
        labelView.setFocusable(false);
        labelView.setSingleLine(false);
        labelView.setText(label);
        labelView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        labelView.setTextColor(getResources().getColor(R.color.iconbutton_text_color, getTheme()));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pixel.Dimen(this, R.dimen.grid_item_text_size));
        labelView.setId(cn + 20000);
        iconLayout.addView(labelView, Helpers.LinearLayoutParamsWW());
        button.setId(cn + 10000);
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
        editField.setId(cn + 10000);
        editField.viewonlyf = viewonlyf;
        // View-only fields take focus without opening the soft keyboard, and they also skip the
        // native edit check.
        if (viewonlyf) editField.setShowSoftInputOnFocus(false);
        switch (type) {
            case 1:
                editField.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:
                editField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 3:
                editField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case 4:
                editField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
            case 5:
                editField.setInputType(InputType.TYPE_CLASS_DATETIME);
                break;
            case 6:
                editField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case 7:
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
            HansaEditField focused = (HansaEditField) view;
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
                // A false answer replaces the incoming text with nothing.
                return editf ? result[0] : "";
            }
        }});
        return editField;
    }

    private class HansaMenuItem {
        public int cn;
        public String label;
        public int iconn;
        public int submenu;
        public HansaMenuItem(int cn, String label, int iconn, int submenu) {
            this.cn = cn;
            this.label = label;
            this.iconn = iconn;
            this.submenu = submenu;
        }
    }
    private static class Pixel {
        @SuppressWarnings("SameParameterValue")
        private static int Dimen(Activity activity, int dimen) {
            return activity.getResources().getDimensionPixelOffset(dimen);
        }
        private static float GetDensity(Activity activity) {
            return g_metrics.density;
        }
        private static int FromM4(Activity activity, int value) {
            // For example, value 50 at density 1.5 gives 75 px, truncated toward zero.
            return (int) (GetDensity(activity) * value);
        }
        private static int FromDP(Activity activity, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, g_metrics);
        }
        private static int FromPT(Activity activity, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, value, g_metrics);
        }
        private static int FromSP(Activity activity, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, g_metrics);
        }
    }

    private interface HansaControl {
        int getWn();
        int getTn();
        int getCn();
        int getFn();
        int getControlType();
    }

    private static class HansaListPushButton extends Button implements HansaControl {
        private int wn = -1;
        private int tn = -1;
        private int cn = -1;

        public HansaListPushButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public HansaListPushButton(HansaActivity hansaActivity, int wn, int tn, int cn) {
            super(hansaActivity);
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
        public int getFn() {
            return -1;
        }
        public int getControlType() {
            // Only type 5 is excluded from control lists, so these buttons count as list controls.
            return 6;
        }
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
}
