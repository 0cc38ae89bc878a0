package com.rennevo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import androidx.appcompat.app.AppCompatActivity;
import com.rennevo.aos.stderp.uk.v80.R;
import java.util.ArrayList;

public class HansaActivity extends AppCompatActivity {
    private final HansaMasterListAdapter masterListAdapter = null;
    private final HansaLayout[] layouts;

    /**
     * Every method except Dimen converts through the shared g_metrics rather than the passed
     * activity. The casts truncate, so 10 dp at density 2.75 gives 27 px.
     */
    private static class Pixel {
        private static int FromDP(Activity activity, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, g_metrics);
        }
        private static int FromPT(Activity activity, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, value, g_metrics);
        }
        private static int Dimen(Activity activity, int id) {
            return activity.getResources().getDimensionPixelOffset(id);
        }
        private static int FromSP(Activity activity, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, g_metrics);
        }
        /**
         * This is plain multiplication by density with truncation, so it matches FromDP whenever
         * g_metrics uses the same density.
         */
        private static int FromM4(Activity activity, int value) {
            return (int) (value * GetDensity(activity));
        }
        private static float GetDensity(Activity activity) {
            return g_metrics.density;
        }
    }

    private interface HansaControl {
        int getWn();
        int getTn();
        int getCn();
        int getFn();
        int getControlType();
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
            // A recorded URL that is not the same reference as prevUrl is loaded explicitly.
            // prevUrl is updated before loadUrl so that the page-finished event of that load does
            // not trigger it again.
            if (prevUrl != redirectUrl) {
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
        public void addFocusables(ArrayList<View> vviews, int direction, int focusableMode) {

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
        public int getControlType() { return 4; }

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
            return ((ListView)layouts[wn].layout.findViewById(cn+10000));
        }

        public HansaRecordListAdapter(Activity _context, int _wn, int _cn) {
            super();
            context = _context;
            wn = _wn;
            cn = _cn;
            last_length = 0;
        }
    }

    private static class HansaRadioButton extends RadioButton implements HansaControl {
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
        public int getFn() {
            // Radio buttons and progress bars carry no field number, so they always report -1.
            return -1;
        }
        public int getControlType() { return 10; }

        private int wn, tn, cn;
        public HansaRadioButton(HansaActivity ha, int _wn, int _tn, int _cn) {
            super(ha);
            wn = _wn;
            tn = _tn;
            cn = _cn;
        }

    }

    private static class HansaProgressBar extends ProgressBar implements HansaControl {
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
        public int getFn() {
            return -1;
        }
        public int getControlType() { return 11; }

        private int wn, tn, cn;
        public HansaProgressBar(HansaActivity ha, int _wn, int _tn, int _cn) {
            // There are no attributes, and the horizontal progress bar style is passed as the
            // default style attribute.
            super(ha,null,android.R.attr.progressBarStyleHorizontal);
            wn = _wn;
            tn = _tn;
            cn = _cn;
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
                    final int wn_ = wn;
                    final int motionAction = motionEvent.getAction();
                    // Release events are posted to run after the current event has been handled,
                    // and the handler returns true at once. The action and coordinates are copied
                    // into finals first because the MotionEvent may be recycled before the posted
                    // code runs.
                    new Handler().post(() -> HansaActivity.this.AppJniOnTouch(wn_, x, y, motionAction, false));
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

    private class HansaMenuItem {
        public int cn, iconn;
        public String label;
        public int submenu;
        public HansaMenuItem(int _cn, String _label, int _iconn, int _submenu) {
            cn = _cn; label = _label; iconn = _iconn; submenu = _submenu;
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
            if (control.getControlType() == 2) {
                HansaListEditField hanuf = (HansaListEditField) control;
                String text = AppJniGetMatrixRowFieldString(hanuf.getWn(),cn,rwn,position);
                // While closing, the native text is still read but not applied to the field.
                if(!isClosing) {
                    hanuf.setValue(text);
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
                    HansaListEditField _hanuf = (HansaListEditField) controls.get(i);
                    if (_hanuf.getFn() == fn) ret = _hanuf;
                }
            return  ret;
        }

        public void ReloadControls() {
            // The control list is emptied before AppJniCreateMatrixRowFields runs. last_length is
            // then cleared so the next getCount counts the list again.
            controls.clear();
            AppJniCreateMatrixRowFields(wn,tn,cn,rwn);
            notifyDataSetChanged();
            last_length = null;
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
                                masterListAdapter.notifyDataSetChanged();
                                masterListAdapter.last_length = null;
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

}
