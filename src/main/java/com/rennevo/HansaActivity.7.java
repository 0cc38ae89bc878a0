package com.rennevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.rennevo.aos.stderp.uk.v80.R;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class HansaActivity extends AppCompatActivity {
    private AlertDialog datePickerDialog;
    private WebView reportWebView;
    private HansaViewSwitcher viewSwitcher = null;
    private LinearLayout rootLayout = null;
    private LinearLayout splashLayout = null;

    private final HansaLayout[] layouts;

    private boolean reverse_next_animation = false;
    private class HansaJavascriptInterface {
        public int wn;

        public HansaJavascriptInterface(int wn) {
            super();
            this.wn = wn;
        }

        @JavascriptInterface
        public void callHal(String cmd,String args) {
            AppJniJavascriptCallHal(cmd,args,wn);
        }

        @JavascriptInterface
        public void repDbl(String rep, String row, String val) {
            AppJniRepDbl(wn,rep,row,val);
        }

        @JavascriptInterface
        public void trace(String val) {
            Log.d("HansaActivity",val);
        }

    }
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
        int tag = cn + 10000;
        ViewGroup vg = GetLayout(wn,tn);
        if (layouts[wn] != null && layouts[wn].isClosing == false) {
            if (IsControlListControl(wn,tn,cn)) {
                kle = (HansaListEditField) GetControl(wn,tn,cn);
                if (datePickerDialog != null && datePickerDialog.findViewById(cn + 25000) != null) {
                    String res = ((HansaDatePicker)datePickerDialog.findViewById(1)).getText().toString();
                    return res;
                }
                return kle.editField.getText().toString();
            } else if (IsNewControlListControl(wn,tn,cn)) {
                HansaControl ctrl = (HansaControl) GetControl(wn,tn,cn);
                if (ctrl.getControlType() == 2) {
                    Log.d("HansaActivity", "HansaListEditField GetEditFieldText: cn=" + cn + " k4EditField");
                    HansaEditField hef;
                    if (datePickerDialog != null && datePickerDialog.findViewById(cn + 25000) != null) {
                        Log.d("HansaActivity", "HansaListEditField GetEditFieldText: cn=" + cn + " datePickerDialog");
                        hef = ((HansaEditField) datePickerDialog.findViewById(1));
                    } else {
                        hef = (HansaEditField) ctrl;
                    }
                    String res = hef.getText().toString();
                    Log.d("HansaActivity", "HansaListEditField GetEditFieldText: cn=" + cn + " res=" + res);
                    return res;
                } else if (ctrl.getControlType() == 4) {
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
        if (cn < 10000)
            cn += 10000;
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
            if (cn < 10000)
                cn += 10000;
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
        AbsListView.OnItemClickListener OnItemClickListenerImpl = (parent,view, position, id) -> {
            HansaControl ctrl = (HansaControl) view;
            switch (ctrl.getControlType()) {
                case 5:
                    break;
                case 4: // text field
                    break;
                case 3: // radio button group
                    HansaListRadioButtonGroup hlrbg = (HansaListRadioButtonGroup) ctrl;
                    Bundle b = new Bundle();
                    b.putInt("wn", ctrl.getWn());
                    b.putInt("tn", ctrl.getTn());
                    b.putInt("cn", ctrl.getCn());
                    b.putInt("item_count", hlrbg.getItemCount());
                    b.putCharSequence("label", hlrbg.getLabel());
                    b.putCharSequence("value", hlrbg.getValue());
                    showDialog(4, b);
                    break;
                case 2: // edit field
                    HansaListEditField hlef = (HansaListEditField) ctrl;
                    if (hlef.getPasteWindowName() != null && hlef.getPasteWindowName().toString().compareToIgnoreCase("PASTECURDATE") == 0) {
                        b = new Bundle();
                        b.putInt("wn", ctrl.getWn());
                        b.putInt("tn", ctrl.getTn());
                        b.putInt("cn", ctrl.getCn());
                        b.putInt("fn", ctrl.getFn());
                        b.putInt("keyboard_type", 5);
                        b.putBoolean("passwdf", false);
                        b.putCharSequence("label", hlef.getLabel());
                        b.putCharSequence("text", hlef.getValue());
                        showDialog(1, b);
                    } else if (hlef.getPasteWindowName() != null) {
                        hlef.editField.selectAll();
                        AppJniShowPasteWindow(ctrl.getWn(), ctrl.getCn(), ctrl.getFn(), hlef.getPasteWindowName().toString(), hlef.getValue().toString());
                        reverse_next_animation = true;
                    }
                    break;
                case 1: // check box
                    // toggle the checkbox
                    new Handler().post(() -> {
                        HansaListCheckBox hlcb = (HansaListCheckBox) ctrl;
                        hlcb.setChecked(AppJniOnCheckBoxChanged(ctrl.getWn(),ctrl.getCn(),!hlcb.isChecked()));
                    });
                    break;
                case 6: // push button
                    Log.d("HansaActivity","HansaListPushButton wn=" + ctrl.getWn() + " tag=" + ctrl.getCn());
            }
        };
        lv.setOnItemClickListener(OnItemClickListenerImpl);
    }

    private ViewGroup CreateOneNewControlList(RelativeLayout.LayoutParams rlp, int i) {
        ScrollView sv = new ScrollView(this);
        sv.setFillViewport(true);
        sv.setLayoutParams(rlp);
        sv.setId(i + 71000);
        LinearLayout l69999 = new LinearLayout(this);
        l69999.setClickable(false);
        l69999.setOrientation(LinearLayout.VERTICAL);
        l69999.setScrollContainer(false);
        l69999.setId(70000 + i);
        l69999.setLayoutParams(rlp);
        sv.addView(l69999,rlp);
        return sv;
    }

    public boolean CreateNewControlList(int wn, int tn, boolean multitile) {
        ViewGroup vg = GetLayout(wn,tn);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) Helpers.RelativeLayoutParamsMM();
        ScrollView sv = new ScrollView(this);
        sv.setFillViewport(true);
        sv.setLayoutParams(rlp);
        sv.setId(70999);
        LinearLayout l69999 = new LinearLayout(this);
        l69999.setOrientation(LinearLayout.VERTICAL);
        l69999.setScrollContainer(false);
        l69999.setId(69999);
        l69999.setLayoutParams(rlp);
        sv.addView(l69999,rlp);
        vg.addView(sv,rlp);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Helpers.RelativeLayoutParamsMM();
        l69999.addView(CreateOneNewControlList(lp,0), lp);
        layouts[wn].tiles = new ArrayList<>();
        if (multitile) {
            for (int i = 1; i <= AppJniGetTileCount(wn); i++) {
                final int mth = (int) (mainTileHeight() * Pixel.GetDensity(this));
                final int tbh = (int) (tileBarHeight() * Pixel.GetDensity(this));

                lp = (RelativeLayout.LayoutParams) Helpers.RelativeLayoutParamsMM();
                ViewGroup l71009 = CreateOneNewControlList(lp,i);
                layouts[wn].tiles.add(l71009);
                l69999.addView(l71009, lp);
            }
        }
        return true;
    }

    public boolean CreateControlList(int wn, int tn, boolean multitile) {
        ViewGroup vg = GetLayout(wn,tn);
        int tag = 30000;
        if (vg != null) {
            ListView lv = new HansaListView(this);
            lv.setDividerHeight(1);
            lv.setId(tag);
            RelativeLayout.LayoutParams lp;
            if (multitile)
                lp = (RelativeLayout.LayoutParams) Helpers.RelativeLayoutParamsMY((int) (mainTileHeight() * Pixel.GetDensity(this)));
            else
                lp = (RelativeLayout.LayoutParams) Helpers.RelativeLayoutParamsMM();
            lv.setLayoutParams(lp);

            layouts[wn].controlListAdapter = new HansaControlListAdapter(this, wn);

            lv.setAdapter(layouts[wn].controlListAdapter);
            vg.addView(lv,lp);
            setupListView(lv);

            layouts[wn].tileListAdapter = new ArrayList<>();
            for (int i=0; i<20; i++) {
                layouts[wn].tileListAdapter.add(new HansaControlListAdapter(this, wn));

                if (multitile) {
                    lv = new HansaListView(this);
                    lv.setDividerHeight(1);
                    lv.setId(tag + i + 1);
                    final int mth = (int) ((mainTileHeight() + tileBarHeight()) * Pixel.GetDensity(this));
                    lp = (RelativeLayout.LayoutParams) Helpers.RelativeLayoutParamsMM();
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


    private static class Pixel {

        private static int Dimen(Activity ha,int which) {
            return ha.getResources().getDimensionPixelOffset(which);
        }

        private static float GetDensity(Activity ha) {
            return g_metrics.density;
        }

        private static int FromM4(Activity ha, int v) {
            final float scale = GetDensity(ha);
            return (int) (v * scale);
        }

        private static int FromDP(Activity ha, int v) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    v, g_metrics);
        }

        private static int FromPT(Activity ha, int v) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
                    v, g_metrics);
        }

        private static int FromSP(Activity ha, int v) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    v, g_metrics);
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
            LinearLayout llrp101 = (LinearLayout) view.getParent().getParent().getParent().getParent();
            final int layoutid = llrp101.getId();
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
                LinearLayout llrp106 = (LinearLayout) view.getParent().getParent();
                final int layoutid = llrp106.getId();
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
        boolean hasTiles = HasControl(wn, 0, 70000);

        if (l != null) {
            for (int i=1; i<=AppJniGetTileCount(wn); i++) {
                int tag = i + 30001;
                if (hasTiles)
                    tag = i + 31001;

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
            showDialog(8,b);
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
                final HansaListRadioButtonGroup l141 = HansaListRadioButtonGroup.createFromResource(this, wn,tn,cn,title,value,i);

                l141.setLabel(title);
                l141.setValue(value);
                l141.setId(cn+10000);

                l141.label.setTextColor(Color.BLACK);
                l141.value.setTextColor(Color.BLACK);


                ViewGroup l70000;
                l70000 = (ViewGroup)GetControl(wn,0,tn + 70000);
                l70000.addView(l141, Helpers.LinearLayoutParamsMW());

                l141.setOnClickListener(view -> {
                    final HansaListRadioButtonGroup lrbg = (HansaListRadioButtonGroup) view;
                    new Handler().post(() -> {
                        Bundle b = new Bundle();
                        b.putInt("wn", lrbg.getWn());
                        b.putInt("tn", lrbg.getTn());
                        b.putInt("cn", lrbg.getCn());
                        b.putInt("item_count", lrbg.getItemCount());
                        b.putCharSequence("label", lrbg.getLabel());
                        b.putCharSequence("value", lrbg.getValue());
                        showDialog(4, b);
                    });
                });
            } else if (IsControlListControl(wn, tn, cn)) {
                final HansaListRadioButtonGroup l141 = HansaListRadioButtonGroup.createFromResource(this, wn,tn,cn,title,value,i);

                l141.setLabel(title);
                l141.setValue(value);

                l141.setId(cn+10000);

                layouts[wn].controlListAdapter.controls.add(l141);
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
            int tag = cn + 10000;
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
            fe.setId(cn + 10000);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
            p.leftMargin = x1;
            p.topMargin = y1;
            fe.setLayoutParams(p);
            vg.addView(fe,p);
            return true;
        }
        return false;
    }

}
