package com.rennevo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.rennevo.aos.stderp.uk.v80.R;
import java.lang.ref.WeakReference;

/**
 * Activity that builds native window controls on request. Geometry arrives in density-independent
 * units and is scaled by the screen density. Each row cell is found again by its id, cn + 200.
 */
public class HansaActivity extends AppCompatActivity {

    /**
     * Weak so that the last clicked header button does not keep a removed window's views alive.
     */
    private      WeakReference<View> gLastMenuView;

    /**
     * Indexed by window number, wn. Every wn passed in must be a valid index.
     */
    private final HansaLayout        layouts[];

    /**
     * All conversions read the shared g_metrics, not the activity passed in, and truncate toward
     * zero. For example, FromM4 with 10 units at density 1.5 gives 15 px.
     */
    private static class Pixel
    {
        private static int Dimen(Activity act , int resid )
        {
            return act.getResources().getDimensionPixelOffset ( resid ) ;
        }
        private static float GetDensity(Activity act) {
            return g_metrics.density;
        }
        private static int FromM4(Activity act,int m4)
        {
            int res = (int)( (float)m4 * GetDensity(act) );
            return res;
        }
        private static int FromDP(Activity act,int dp)
        {
            return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, g_metrics);
        }
        private static int FromPT(Activity act,int pt) {
            return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, g_metrics);
        }
        private static int FromSP(Activity act,int sp) {
            return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float)sp, g_metrics) ;
        }
    }

    /* Remove all windows except the active one */
    public void RemoveAllLayouts()
    {
        // Every index except the current window is removed, including slots that may already be
        // empty.
        int currentwn = CurrentWindow();
        int wn;

        for  ( wn = 0 ; wn < layouts.length; wn++ ) {
            if ( currentwn != wn ) {
                RemoveLayout(wn,true);
            }
        }
    }

    /* Adds a record list header button to a recordlist */
    public void AddRecordListHeaderButton ( Object o, int cn, String label, int left, int top, int right, int bottom, boolean textright )
    {
        RelativeLayout rl = (RelativeLayout)o;
        int w, h;

        // A negative left means the width is counted from the right edge. With left -80 and right
        // -20 the width is 60 units, which is 120 px at density 2. A non-negative left with a
        // negative right stretches the button to the parent.
        if ( left >= 0 ) {
            if ( right < 0 ) {
                w = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            else {
                w = right - left;
                w = (int)((float)w * Pixel.GetDensity(this));
            }
        }
        else {
            if ( right >= 0 ) {
                w = -left;
            }
            else {
                w = -left + right;
            }
            w = (int)((float)w * Pixel.GetDensity(this));
        }

        h = Pixel.Dimen ( this, R.dimen.list_header_height );

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams ( w, h );
        lp.leftMargin   = (int)((float)left * Pixel.GetDensity(this));
        lp.topMargin    = (int)((float)top  * Pixel.GetDensity(this));
        lp.bottomMargin = 0;

        Button b = new Button(this);
        b.setText(label);
        // The alpha byte is zero, so the background is fully transparent.
        b.setBackgroundColor(0x00ffffff);
        if ( AppJniWindowIsNamedClass(CurrentWindow(),"NPTSIVCashDClass") ) {
            b.setTextColor ( getResources().getColor(R.color.pos_window_datalistheader_text_color, getTheme()) );
        }
        else {
            b.setTextColor ( getResources().getColor(R.color.listheader_text_color, getTheme()) );
        }
        b.setTextSize ( TypedValue.COMPLEX_UNIT_PX, Pixel.Dimen( this, R.dimen.record_list_header_button_text_size ) );
        b.setTypeface(null, Typeface.BOLD);
        b.setPadding(0, 0, 0, 0);
        // The +200 offset is undone in the click handler below. Row cells use the same offset, so
        // an id here must not collide with them.
        b.setId ( cn + 200 );
        if ( textright ) {
            b.setGravity ( Gravity.RIGHT );
        }
        else {
            b.setGravity ( Gravity.LEFT );
        }
        b.setOnClickListener( v -> {
            // The id of the view three levels up identifies the list to the native side. Clicks
            // are ignored while that id is not positive.
            final int foo = ((View) v.getParent().getParent().getParent()).getId();
            final int fae = v.getId();
            gLastMenuView = new WeakReference<View>( v );
            if ( foo > 0 ) {
                // The 100 ms delay lets the press feedback finish before the native handler runs.
                new Handler().postDelayed(() -> AppJniHeaderButtonClicked( foo, fae - 200 ), 100);
            }
        });
        rl.addView( b, lp );
    }

    public boolean CreateRecordList ( int wn, int tn, int cn, int x, int y, int w, int h, int id, boolean hk )
    {
        ViewGroup l = GetLayout(wn,tn);
        boolean ret_ok = false;

        // Returns false, and adds nothing, when the layout is missing or the control belongs to a
        // control list.
        if ( l != null &&
                !IsNewControlListControl(wn,tn,cn) &&
                !IsControlListControl(wn,tn,cn) ) {

            RelativeLayout.LayoutParams lp;
            RelativeLayout.LayoutParams rlp;
            RelativeLayout.LayoutParams searchLayoutParams;
            int                         t = 0;

            if ( id != -1 ) {
                // The density is truncated before multiplying, so a density of 2.625 gives a 94 px
                // search bar.
                t = (int)Pixel.GetDensity(this) * 47;

                SearchView sw = new SearchView(this);
                sw.setId(id);
                searchLayoutParams = Helpers.RelativeLayoutParamsMY(t);

                sw.setGravity(Gravity.CENTER_VERTICAL);
                sw.setIconifiedByDefault(false);

                l.addView(sw, searchLayoutParams);

                HansaOnQueryTextListener OnSearchTextListener = new HansaOnQueryTextListener(wn, tn, id, id + 1);
                sw.setOnQueryTextListener(OnSearchTextListener);

                // This looks up the search field's internal text view by its framework id. The
                // colour is only set when the lookup finds it.
                TextView editTextView = (TextView)sw.findViewById(sw.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));

                if ( editTextView != null ) {
                    editTextView.setTextColor(Color.BLACK);
                }
            }

            // When hk is false, a header strip is stacked below the search bar, and t grows by its
            // height so that the list starts below both.
            if ( !hk ) {
                int listheader_height = Pixel.Dimen(this, R.dimen.listheader_height );

                RelativeLayout rl = new RelativeLayout(this);
                rl.setMinimumHeight(listheader_height);
                rl.setBackgroundColor(getResources().getColor(R.color.listheader_bg_color, getTheme()));

                rlp       = Helpers.RelativeLayoutParamsMY(listheader_height);
                rlp.topMargin = t;

                t         = t + listheader_height;

                // Header buttons are filled in by the native side before the strip is attached.
                AppJniSetupRecordListHeader(wn,cn,rl);

                l.addView ( rl, rlp );
            }

            Pixel.FromM4(this, w);

            // The list height is the scaled h minus everything stacked above it. With h 400 at
            // density 2 and t 142, the height is 658 px. The list top also includes t.
            float fth = (float)h * Pixel.GetDensity( this );
            float fty = (float)t;

            int ix  = Pixel.FromM4(this, x);
            int iy  = (int)((float)y * Pixel.GetDensity( this ) + fty);

            ListView rl = new ListView(this);
            // The +10000 offset keeps list ids apart from the cn + 200 cell ids.
            rl.setId(cn+10000);

            lp = Helpers.RelativeLayoutParamsMY((int)(fth - fty));
            lp.leftMargin = ix;
            lp.topMargin  = iy;

            rl.setLayoutParams(lp);
            
            // One record list adapter per window. A second list in the same window replaces the
            // first list's adapter reference.
            layouts[wn].recordListAdapter = new HansaRecordListAdapter(this,wn,cn);
            rl.setAdapter(layouts[wn].recordListAdapter);

            l.addView(rl, lp);

            /* 1 pixel gradient divider between rows */

            int[] colors = { 0xffaaaaaa, 0xffbbbbbb, 0xffcccccc };
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
            rl.setDivider(gd);
            rl.setDividerHeight(1);

            // Long-pressing a row opens the activity's context menu.
            registerForContextMenu(rl);

            /* Close keyboard when list clicked */
            rl.setOnFocusChangeListener((v, hasFocus) -> {
                final ListView lv = (ListView)v;
                Log.w("HansaActivity", "RecordList onFocusChange() hasFocus=" + hasFocus);

                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(lv.getWindowToken(), 0);
                }
            });

            AdapterView.OnItemClickListener onItemClickListener = (parent, v, position, id2) -> {
                // The grandparent must be a LinearLayout, otherwise the cast throws. Its id is the
                // window id passed to the native side.
                final int foo2 = ((LinearLayout) parent.getParent().getParent()).getId();
                final int fae = parent.getId();

                final int ff = position;

                // Posting defers the native call until click dispatch has returned.
                new Handler().post ( () -> { AppJniRecordListClicked( foo2, fae, ff ); } );
            };
            rl.setOnItemClickListener(onItemClickListener);

            ret_ok = true;
        }
        return ret_ok;
    }

    public void SetRowColor( Object xxx,
                             int col )
    {
        RelativeLayout rl = (RelativeLayout)xxx;
        rl.setBackgroundColor(col);
    }

    public void AddRecordListRowImageCell ( Object xxx,
                                            int cn,
                                            int left, int top, int right, int bottom,
                                            int piccn )
    {
        RelativeLayout rl = (RelativeLayout)xxx;
        // An existing view with this id is reused. If it has the wrong type, the whole row is
        // cleared, so every other cell in it must be added again.
        View exist = rl.findViewById(cn+200);
        if ( exist != null ) {
            if ( ! ( exist instanceof ImageView ) ) {
                rl.removeAllViews();
                exist = null;
            }
        }

        ImageView iv = (ImageView)exist;

        if ( iv == null ) {

            iv = new ImageView(this);
            int w,x,z,h;
            int bm = 0;
            // Horizontal encoding: a non-negative left is a left margin. A negative right is then
            // a right margin with the width matching the parent. A negative left gives a width of
            // -left, with right (or -right) as the right margin.
            if (left >= 0) {
                x = (int)((float)left * Pixel.GetDensity(this));

                if (right >= 0) {
                    w = (int) ((float) (right - left) * Pixel.GetDensity(this));
                    z = 0;
                }
                else {
                    z = (int)((float)(-right) * Pixel.GetDensity(this));
                    w = RelativeLayout.LayoutParams.MATCH_PARENT;
                }
            }
            else {
                x = 0;
                if (right >= 0) {
                    w = (int) ((float) (-left) * Pixel.GetDensity(this));
                    z = (int) ((float) ( right) * Pixel.GetDensity(this));
                }
                else {
                    z = (int) ((float) (-right) * Pixel.GetDensity(this));
                    w = (int) ((float) (-left + right) * Pixel.GetDensity(this));
                }
            }
            h = (int) ((float) (bottom - top) * Pixel.GetDensity(this));

            // A negative top anchors by the bottom margin, |bottom| scaled. The top margin is then
            // zero.
            if (top < 0) {
                if (bottom < 0) {
                    bottom = -bottom;
                }
                bm = (int) ((float) bottom * Pixel.GetDensity(this));
                top = 0;
            }

            RelativeLayout.LayoutParams rclp = new RelativeLayout.LayoutParams(w, h);
            rclp.leftMargin = x;
            rclp.topMargin = top;
            rclp.rightMargin = z;
            rclp.bottomMargin = bm;
            iv.setId(cn + 200);

            rl.addView(iv, rclp);
        }
        // The picture is set on every call, so a reused cell shows the new piccn.
        Bitmap b = Helpers.BitmapFromPix( piccn );
        iv.setImageBitmap(b);
    }

    public void AddRecordListRowLabelCell ( Object xxx,
                                            int cn,
                                            String label,
                                            int x,
                                            int y,
                                            int w,
                                            int h,
                                            boolean vcenter,
                                            int fontsize,
                                            int fonttype,
                                            int fontcolor )
    {
        RelativeLayout rl = (RelativeLayout)xxx;
        View exist = rl.findViewById(cn+200);
        if ( exist != null ) {
            if ( ! ( exist instanceof TextView ) ) {
                rl.removeAllViews();
                exist = null;
            }
        }

        TextView tv = (TextView)exist;

        if ( tv == null ) {
            tv = new TextView(this);

            int wc, hc, thisx, wm;

            // Same horizontal encoding as the image cell. The width runs from x to w. A negative x
            // or w measures from the right edge.
            if ( x >= 0 ) {
                thisx = (int)((float)x * Pixel.GetDensity(this));
                if ( w >= 0 ) {
                    wc = (int)((float)(w - x) * Pixel.GetDensity(this));
                    wm = 0;
                }
                else {
                    wc = LinearLayout.LayoutParams.MATCH_PARENT;
                    wm = (int)((float)(-w) * Pixel.GetDensity(this));
                }
            }
            else {
                thisx = 0;
                if ( w >= 0 ) {
                    wc = (int)((float)(-x) * Pixel.GetDensity(this));
                    wm = (int)((float)w * Pixel.GetDensity(this));
                }
                else {
                    wc = (int)((float)(-x+w) * Pixel.GetDensity(this));
                    wm = (int)((float)(-w) * Pixel.GetDensity(this));
                }
            }
            hc = (int) ( (float)( h - y ) * Pixel.GetDensity( this ) );

            int tm, bm;
            // A negative y anchors from the bottom, using |h| as the bottom margin.
            if ( y >= 0 ) {
                tm = (int)((float)y * Pixel.GetDensity(this));
                bm = 0;
            }
            else {
                tm = 0;
                bm = (int)((float)(h < 0 ? -h : h) * Pixel.GetDensity(this));
            }

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams( wc, hc );
            rlp.leftMargin   = thisx;
            rlp.topMargin    = tm;
            rlp.rightMargin  = wm;
            rlp.bottomMargin = bm;

            tv.setSingleLine(true);
            // With vcenter the text is right-aligned. Otherwise it keeps the default start
            // alignment. Either way, overflowing text is clipped.
            if ( vcenter ) {
                tv.setGravity(Gravity.RIGHT | Gravity.CLIP_HORIZONTAL);
            }
            else {
                tv.setGravity(Gravity.CLIP_HORIZONTAL);
            }

            tv.setId( cn + 200 );
            tv.setPadding( 0, 0, 3, 0 );
            rl.addView( tv, rlp );
        }

        // Sizes -1, -2 and -3 pick the stock small, medium and large appearances, and fonttype is
        // then not applied. Any other value is a size in points.
        switch ( fontsize ) {
            case -1:
                tv.setTextAppearance(this, android.R.style.TextAppearance_Small);
                break;
            case -2:
                tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                break;
            case -3:
                tv.setTextAppearance(this, android.R.style.TextAppearance_Large);
                break;
            default:
                /* One point smaller on small tablets */
                if ( IsAndroidTabletSmall() ) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, (float) (fontsize - 1));
                }
                else {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, (float) (fontsize));
                }
                tv.setTypeface(tv.getTypeface(), fonttype);
                break;
        }

        // This must follow the setTextAppearance calls, since those reset the text colour.
        tv.setTextColor(fontcolor);
        tv.setText(label);

    }

    public void AddRecordListRowLabelColumn(Object xxx,
                                            int cn,
                                            String label,
                                            int width,
                                            int paddingright,
                                            boolean vcenter,
                                            int alignright)
    {
        RelativeLayout rl = (RelativeLayout)xxx;
        View exist = rl.findViewById(cn+200);
        if ( exist != null ) {
            if ( ! ( exist instanceof TextView ) ) {
                rl.removeAllViews();
                exist = null;
            }
        }
        TextView tv = (TextView)exist;
        if (tv == null) {
            tv = new TextView(this);
            int wc, wm;
            if ( width < 0 ) {
                wc = (int)((float)( -width ) * Pixel.GetDensity(this));
                wm = (int)((float)width      * Pixel.GetDensity(this));
            }

            RelativeLayout.LayoutParams tlp2 = Helpers.RelativeLayoutParamsWW();
            // Placed to the right of the sibling with id cn + 99 when the row holds one.
            tlp2.addRule( RelativeLayout.RIGHT_OF, cn + 99 );
            tlp2.rightMargin = 10;
            tv.setGravity(Gravity.CENTER_VERTICAL);

            tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            tv.setId(cn + 200);
            rl.addView(tv, tlp2);
        }
        tv.setText ( label );
    }

    /**
     * Writes an ordered range into f[0] and t[0], so f[0] <= t[0] even when the selection was made
     * backwards. With no selection (start -1), both point to the end of the text.
     */
    public void GetEditFieldSelection ( int wn, int tn, int fn, int [] f, int [] t )
    {
        if ( ! IsControlListControl(wn,tn,fn) ) {
            EditText hef = (EditText) GetControl( wn, tn, fn );

            f[0] = hef.getSelectionStart();
            if ( f[0] > hef.getSelectionEnd() ) {
                t[0] = f[0];

                f[0] = hef.getSelectionEnd();
            }
            else {
                t[0] = hef.getSelectionEnd();
            }
            if ( f[0] == -1 ) {
                f[0] = hef.getText().length();
                t[0] = f[0];
            }
        }
        else {
            HansaListEditField hlef = (HansaListEditField )
                    GetControl ( wn, tn, fn );
            f[0] = hlef.editField.getSelectionStart();
            if ( f[0] > hlef.editField.getSelectionEnd() ) {
                t[0] = f[0];
                f[0] = hlef.editField.getSelectionEnd();
            }
            else {
                t[0] = hlef.editField.getSelectionEnd();
            }
            if ( f[0] == -1 ) {
                f[0] = hlef.editField.getText().length();
                t[0] = f[0];
            }
        }
    }

    public void GetMatrixEditFieldSelection ( int wn, int rwn, int fn, int [] f, int [] t )
    {
        // If the matrix adapter or the row field is absent, f and t keep whatever values the
        // caller put in them.
        if ( layouts[wn].matrixRowAdapter != null ) {
            HansaListEditField hlef = layouts[wn].matrixRowAdapter.GetEditFieldOrNull ( rwn, fn );
            if ( hlef != null ) {
                f[0] = hlef.editField.getSelectionStart();
                if ( f[0] > hlef.editField.getSelectionEnd() ) {
                    t[0] = f[0];
                    f[0] = hlef.editField.getSelectionEnd();
                }
                else {
                    t[0] = hlef.editField.getSelectionEnd();
                }
                if ( f[0] == -1 ) {
                    f[0] = hlef.editField.getText().length();
                    t[0] = f[0];
                }
            }
        }
    }

    public void EditFieldDeleteSubString ( int wn, int tn, int fn, int f, int t )
    {
        if ( ! IsControlListControl(wn,tn,fn) ) {

            EditText hef = (EditText) GetControl ( wn, tn, fn );
            int len = hef.getText().length();

            Log.w( "HansaActivity", "1 Text:"+hef.getText() );

            // f and t must lie within the current text, otherwise delete throws. Empty text is
            // left untouched.
            if ( len > 0 ) {
                hef.getText().delete( f, t );
            }
            Log.w ( "HansaActivity", "EditFieldDeleteSubString tn:" + tn + " f:" + f + " t:" + t );
            // The selection is clamped to 0..length after the deletion. With 5 chars left and f 7,
            // t 9, this gives 5..5.
            hef.setSelection ( Math.min(hef.getText().length(), Math.max(0,f)), Math.max(0,Math.min(t,hef.getText().length())) );
            Log.w ( "HansaActivity", "EditFieldDeleteSubString hef.getText().length():" + hef.getText().length() + " Math.max(0,f):" + Math.max(0,f) + " Math.max(0,Math.min(t,hef.getText().length())):" + Math.max(0,Math.min(t,hef.getText().length())) );
            Log.w( "HansaActivity", "2 Text:"+hef.getText() );
        }
        else {
            HansaListEditField hlef = (HansaListEditField) GetControl ( wn, tn, fn );
            int len = hlef.editField.getText().length();
            if ( len > 0 ) {
                hlef.editField.getText().delete( f, t );
            }
        }
    }

    public void SetEditFieldSelection ( int wn, int tn, int fn, int f, int t )
    {
        if ( ! IsControlListControl(wn,tn,fn) ) {
            EditText hef = (EditText) GetControl( wn, tn, fn );
            // Clamped so that stale offsets after an edit do not throw.
            hef.setSelection (Math.min(hef.getText().length(), Math.max(0, f)), Math.max(0, Math.min(t, hef.getText().length())));
        }
        else {
            HansaListEditField hlef = (HansaListEditField) GetControl ( wn, tn, fn );
            hlef.editField.setSelection( f, t );
        }
    }

    public void EFMarkAll ( int wn, int tn, int fn )
    {
        if ( ! IsControlListControl(wn,tn,fn) ) {
            EditText hef = (EditText) GetControl ( wn, tn, fn );
            hef.selectAll();
        }
        else {
            HansaListEditField hlef = (HansaListEditField) GetControl( wn, tn, fn );
            hlef.editField.selectAll();
        }
    }

    public void SetMatrixEditFieldSelection ( int wn, int rwn, int fn, int f, int t )
    {
        if ( layouts[wn].matrixRowAdapter != null ) {
            HansaListEditField hlef = layouts[wn].matrixRowAdapter.GetEditFieldOrNull ( rwn, fn );
            if ( hlef != null ) {
                // -1 for both ends means select all.
                if ( f == -1 && t == -1 ) {
                    hlef.editField.selectAll();
                }
                else {
                    hlef.editField.setSelection( f, t );
                }
            }
        }
    }

    public int GetEditFieldLength ( int wn, int tn, int fn )
    {
        int len;

        if ( ! IsControlListControl(wn,tn,fn) ) {
            HansaEditField hef = (HansaEditField) GetControl ( wn, tn, fn );
            len = hef.getText().length();
        }
        else {
            HansaListEditField hlef = (HansaListEditField) GetControl ( wn, tn, fn );
            len = hlef.editField.getText().length();
        }
        return len;
    }


    /**
     * Replaces the selection with str and leaves the caret after it. For "abcd" with selection
     * 1..3 and str "X", the result is "aXd" with the caret at 2.
     */
    public void EditFieldInKey ( int wn, int tn, int fn, String str )
    {
        if ( ! IsControlListControl(wn,tn,fn) ) {

            int[] f = new int[1];
            int[] t = new int[1];

            HansaEditField hef = (HansaEditField) GetControl(wn, tn, fn);

            GetEditFieldSelection(wn, tn, fn, f, t);

            String txt = GetEditFieldText(wn, tn, fn);
            SetEditFieldText(wn, tn, fn, -1, txt.substring(0, f[0]) + str + txt.substring(t[0]));

            SetEditFieldSelection(wn, tn, fn, f[0] + str.length(), f[0] + str.length());
        } else {

            HansaListEditField hlef = (HansaListEditField) GetControl ( wn, tn, fn );
            int t1 = hlef.editField.getSelectionStart();
            int t2 = hlef.editField.getSelectionEnd();

            // min and max are needed because the start can lie after the end when the selection
            // was made backwards.
            hlef.editField.getText().replace(Math.min(t1, t2), Math.max(t1, t2),
                    str, 0, str.length());
            hlef.editField.setSelection( Math.min(t1, t2)+str.length(), Math.min(t1, t2)+str.length() );

        }
    }

    public void EditMatrixFieldInKey ( int wn, int rwn, int fn, String str )
    {
        if ( layouts[wn].matrixRowAdapter != null ) {
            HansaListEditField hlef = layouts[wn].matrixRowAdapter.GetEditFieldOrNull( rwn, fn );
            if ( hlef != null ) {

                Log.i("HansaActivity", "EditMatrixFieldInKey(wn="+wn+", rwn="+rwn+" fn="+fn+", str="+str+")");

                int t1 = hlef.editField.getSelectionStart();
                int t2 = hlef.editField.getSelectionEnd();

                hlef.editField.getText().replace(Math.min(t1, t2), Math.max(t1, t2),
                        str, 0, str.length());
                hlef.editField.setSelection( Math.min(t1, t2)+str.length(), Math.min(t1, t2)+str.length() );

            }
            else {
                Log.d("HansaActivity", "EditMatrixFieldInKey: rwn="+rwn+" fn="+fn+", str="+str +" hlef==null");
            }
        }
        else {
            Log.d("HansaActivity", "EditMatrixFieldInKey: rwn="+rwn+" fn="+fn+", str="+str +" layouts[wn].matrixRowAdapter==null");
        }
    }

    public String GetWorkDir()
    {
        // Ends with a separator so callers can append file names directly.
        return getFilesDir().getAbsolutePath() + "/";
    }

    private void SetMatrixListeners(ListView l)
    {
        // Hides the soft keyboard when the matrix list takes focus.
        l.setOnFocusChangeListener((v, hasFocus) -> {
            final ListView lv = (ListView)v;
            Log.i("HansaActivity", "Matrix onFocusChange() hasFocus=" + hasFocus);

            if (hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(lv.getWindowToken(), 0);
            }
        });

        AdapterView.OnItemClickListener webNavOnItemClickListener = (parent, view, position, id) -> {
            HansaMatrixAdapter a = (HansaMatrixAdapter) ((ListView)parent).getAdapter();
            Bundle b = new Bundle();
            b.putInt("wn",a.getWn());
            b.putInt("tn",a.getTn());
            b.putInt("cn",a.getCn());
            b.putInt("rwn",position);
            // The clicked position is passed on as the matrix row number.
            OpenMatrixRow(a.getWn(),a.getTn(),a.getCn(),position);
        };
        l.setOnItemClickListener(webNavOnItemClickListener);
    }

}
