package com.rennevo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.rennevo.aos.stderp.uk.v80.R;

public class HansaActivity extends AppCompatActivity {

    /**
     * Indexed by window number. Entries can be null, and only ScrollListView checks for that, so
     * the other methods need the window's layout to exist.
     */
    private final HansaLayout[] layouts;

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
            return 7;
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
            int wi = Pixel.FromM4(this, right);
            int he = Pixel.FromM4(this, bottom);
            int le = Pixel.FromM4(this, left);
            int to = Pixel.FromM4(this, top);

            int lbheight = Pixel.Dimen(this, R.dimen.listheader_height);  // height of label bars (header & footer)

            String windowClass = "NPTSIVCashDClass";
            RelativeLayout listheader = new RelativeLayout(this);

            listheader.setMinimumHeight(lbheight);
            // 0xffffff has a zero alpha byte, so these windows get a transparent header, not a
            // white one.
            if(AppJniWindowIsNamedClass(wn, windowClass) || AppJniWindowIsNamedClass(wn, "RestAccDClass"))
                listheader.setBackgroundColor(0xffffff);
            else
                listheader.setBackgroundColor(getResources().getColor(R.color.listheader_bg_color, getTheme()));

            RelativeLayout.LayoutParams hlp = Helpers.RelativeLayoutParamsMY(lbheight);
            hlp.topMargin = 0;

            AppJniSetupDataListHeader(wn, cn, listheader);

            // a negative extent fills the parent
            int lw = wi < 0 ? -1 : wi - le;
            int lh = he < 0 ? -1 : he - to;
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
            lv.setId(cn + 10000);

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
                layouts[wn1].LastSelectedDataListView = position;

                // The native call is posted rather than made inline, so the click handler returns
                // first, and the checked row and LastSelectedDataListView are already updated when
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
        tv.setId(FnCn + 200);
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
        button.setBackgroundColor(0xffffff);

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
            bm = Bitmap.createScaledBitmap(bm, dim, dim,false);
            bm.setDensity(Bitmap.DENSITY_NONE);
        }
        else
            bm = Helpers.BitmapFromPix(res);

        if(bm !=null)
            button.setImageBitmap(bm);

        button.setBackgroundColor(0xffffff);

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
            lv.setId(tn + 10000);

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
        int numberedlbl = ln + 20000;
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
        if(ln == 50000)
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
                tv.setTextColor(0xff000000);
                ln += 10000;
                tv.setId(ln);

                LinearLayout.LayoutParams llp = Helpers.LinearLayoutParamsMW();

                tv.setLayoutParams(llp);

                tv.setPadding(10, 20, 0,20);
                if(rightalign)
                    tv.setGravity(Gravity.RIGHT);

                View o = GetControl(wn, 0, 70000 + overlap);
                ViewGroup vg = (ViewGroup)o;
                vg.addView(tv, Helpers.LinearLayoutParamsMW());

            }
            else
            if(instringlist && IsControlListControl(wn, overlap, ln))
            {   // this is a control list control
                HansaListLabel hlc_rs = HansaListLabel.createFromResource(this, wn, overlap, ln);

                TextView tv = hlc_rs;

                tv.setText(label);
                tv.setTextColor(0xff000000);
                ln += 10000;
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

                // 0xffffffff is -1, the value of View.NO_ID, so the search view carries no id.
                sv.setId(0xffffffff);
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
            lv.setId(idn + 10000);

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

    // ------------------------------------------------------------------------------------
    // class Pixel

    private static class Pixel {

        private static int Dimen(Activity me, int pixid)
        {
            // getDimensionPixelOffset truncates the scaled dimension to an int.
            return me.getResources().getDimensionPixelOffset(pixid);
        }

        // current display density
        private static float GetDensity(Activity me)
        {
            // Reads the shared g_metrics and ignores the activity, so g_metrics must be filled
            // before any layout is built.
            return HansaActivity.g_metrics.density;
        }

        // pixels from M4 units
        private static int FromM4(Activity me, int x)
        {
            float currentDensity = GetDensity(me);
            // Truncates toward zero: density 2.625 with x 10 gives 26, and with x -10 gives -26.
            return (int)(currentDensity * x);
        }

        private static int FromDP(Activity me, int x)
        {
            // The cast truncates, e.g. 3 dp at density 2.625 is 7.875 and becomes 7.
            return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, HansaActivity.g_metrics);
        }

        private static int FromPT(Activity me, int x)
        {
            return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, x, HansaActivity.g_metrics);
        }

        private static int FromSP(Activity me, int x)
        {
            return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, x, HansaActivity.g_metrics);
        }

    }
}
