package com.rennevo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TwoLineListItem;
import androidx.appcompat.app.AppCompatActivity;
import com.rennevo.aos.stderp.uk.v80.R;
import java.util.ArrayList;

public class HansaActivity extends AppCompatActivity
{
    /**
     * Converts sizes to pixels with g_metrics. Only Dimen uses the activity argument, and every
     * result is truncated toward zero by the int cast.
     */
    private static class Pixel
    {
        private static int Dimen(Activity activity, int res)
        {
            // getDimensionPixelOffset truncates the scaled value, e.g. a 10dp dimen at density
            // 2.625 gives 26.
            return activity.getResources().getDimensionPixelOffset(res);
        }
        private static float GetDensity(Activity activity)
        {
            return g_metrics.density;
        }
        private static int FromM4(Activity activity, int m4)
        {
            // Scales by density with no unit lookup, e.g. an m4 of 10 at density 2.625 gives 26.
            return (int) (m4*GetDensity(activity));
        }
        private static int FromDP(Activity activity, int dp)
        {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, g_metrics);
        }
        private static int FromPT(Activity activity, int pt)
        {
            // A point is 1/72 inch and uses the horizontal dpi, e.g. 12pt at an xdpi of 320 gives
            // 53.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, g_metrics);
        }
        private static int FromSP(Activity activity, int sp)
        {
            // This uses scaledDensity, so the user's font size setting changes the result.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, g_metrics);
        }
    }
    /**
     * Every list control implements this interface. Each class returns a fixed getControlType
     * value, and getFn returns -1 where the class keeps no fn.
     */
    private interface HansaControl
    {
        int getCn();
        int getControlType();
        int getFn();
        int getTn();
        int getWn();
    }
    /**
     * Exactly one of htf and hef is set, depending on which constructor was used; the other is
     * null.
     */
    private abstract class HansaInputFilter implements InputFilter
    {
        public HansaTextField htf;
        public HansaEditField hef;

        public HansaInputFilter(HansaTextField MyTF)
        {
            hef=null;
            htf=MyTF;
        }
        public HansaInputFilter(HansaEditField MyTF)
        {
            htf=null;
            hef=MyTF;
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
            return (long) position;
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
    public static class HansaListAttachDisplay extends ImageView implements HansaControl
    {
        private int wn=-1;
        private int tn=-1;
        private int cn=-1;

        public HansaListAttachDisplay(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }
        private static HansaListAttachDisplay createFromResource(HansaActivity ha, int wn, int tn, int cn)
        {
            // The layout is inflated with no parent, so layout_ attributes on its root are not
            // applied here. The root must be a HansaListAttachDisplay for the cast to hold. The
            // ids are set after inflation because the inflater uses the two-argument constructor.
            HansaListAttachDisplay hld=(HansaListAttachDisplay) ha.getLayoutInflater().inflate(R.layout.list_attachdisplay, null);

            hld.wn=wn;
            hld.tn=tn;
            hld.cn=cn;

            return hld;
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
            return 8;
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
            return 1;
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
                hlef.label.setTextSize(TypedValue.COMPLEX_UNIT_PT, (float)text_size);
            }

            hlef.psbtn=(ImageButton)hlef.findViewById(R.id.imgbutton);
            // Alpha 0x00 makes the background fully transparent. INVISIBLE, unlike GONE, keeps the
            // button's space in the row.
            hlef.psbtn.setBackgroundColor(0x00ffffff);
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
                hlef.editField.setTextSize(TypedValue.COMPLEX_UNIT_PT, (float)(text_size));
            }

            hlef.editField.setBackgroundColor(0x00000000);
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
            return 2;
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
            hled.textField.setId(cn+10000);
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
            return 4;
        }
    }

    public static class HansaListLabel extends TextView implements HansaControl
    {
        private int wn=-1;
        private int tn=-1;
        private int cn=-1;

        public HansaListLabel(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }
        private static HansaListLabel createFromResource(HansaActivity ha, int wn, int tn, int cn)
        {
            HansaListLabel hll=(HansaListLabel) ha.getLayoutInflater().inflate(R.layout.list_label, null);;
            hll.wn=wn;
            hll.tn=tn;
            hll.cn=cn;
            return hll;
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
            return 7;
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
            return 5;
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
    private static class HansaListView extends ListView
    {
        private final HansaActivity ha;

        public HansaListView(HansaActivity ha)
        {
            super(ha);
            this.ha=ha;
        }
    }

    private static class HansaListPushButton extends Button implements HansaControl
    {
        private int wn=-1;
        private int tn=-1;
        private int cn=-1;

        public HansaListPushButton(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }
        public HansaListPushButton(HansaActivity ha, int wn, int tn, int cn)
        {
            super(ha);
            this.wn=wn;
            this.tn=tn;
            this.cn=cn;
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
            return 6;
        }
    }
    public static class HansaListWebView extends WebView implements HansaControl
    {
        private int wn=-1;
        private int tn=-1;
        private int cn=-1;

        public HansaListWebView(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }
        private static HansaListWebView createFromResource(HansaActivity ha, int wn, int tn, int cn)
        {
            HansaListWebView hlwv=(HansaListWebView) ha.getLayoutInflater().inflate(R.layout.list_webview, null);;
            hlwv.wn=wn;
            hlwv.tn=tn;
            hlwv.cn=cn;
            return hlwv;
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
            return 9;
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
                final HansaListRadioButton mhlcb=(HansaListRadioButton) v.getParent().getParent().getParent();
                new Handler().post(() ->
                {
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
            return 1;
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
            return 3;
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

        public int LastSelectedDataListView=-1;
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
    private class HansaJavascriptInterface
    {
        /**
         * wn is fixed at construction, so every call from the page passes this wn on.
         */
        public int wn;
        public HansaJavascriptInterface(int parent_wn)
        {
            wn=parent_wn;
        }
        @JavascriptInterface
        public void trace(String msg)
        {
            Log.d("HansaActivity", msg);
        }
        @JavascriptInterface
        public void callHal(String hal, String parameters)
        {
            AppJniJavascriptCallHal(hal, parameters, wn);
        }
        @JavascriptInterface
        public void repDbl(String formId, String recId, String linConNo)
        {
            AppJniRepDbl(wn, formId, recId, linConNo);
        }
    }

    private class HtmlEditFieldJS
    {
        public String content;
        public boolean donef=false;
        public HansaActivity ha;

        /**
         * This is also called on the WebView's thread. A null param is ignored and leaves donef
         * and content unchanged.
         */
        @JavascriptInterface
        public void GetHTML(String param)
        {
            if (param!=null)
            {
                donef=true;
                content=param;
            }
        }
    }
}
