package com.rennevo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;
import com.rennevo.aos.stderp.uk.v80.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class HansaActivity extends AppCompatActivity
{
    // layouts indexed by window number
    private final HansaLayout[] layouts;

    private static class Pixel
    {
        private static int Dimen(Activity ha, int rid)
        {
            return ha.getResources().getDimensionPixelOffset(rid);
        }

        private static float GetDensity(Activity ha)
        {
            return HansaActivity.g_metrics.density;
        }

        /**
         * The size is scaled by screen density and truncated. 10 at density 2.0 gives 20, and 10
         * at 1.5 gives 15.
         */
        private static int FromM4(Activity ha, int size)
        {
            return (int) (size * GetDensity(ha));
        }

        /**
         * The result is truncated rather than rounded. For example, 12 dp at density 1.5 gives 18
         * px.
         */
        private static int FromDP(Activity ha, int size)
        {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, g_metrics);
        }

        private static int FromPT(Activity ha, int size)
        {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, size, g_metrics);
        }

        private static int FromSP(Activity ha, int size)
        {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, g_metrics);
        }
    }

/*****************************************************************************************************************
 * Extended and adjusted controls
 *****************************************************************************************************************/

    private interface HansaControl
    {
        int getWn();
        int getTn();
        int getCn();
        int getFn();
        int getControlType();
    }

    private class HansaControlListAdapter extends BaseAdapter
    {
        public ArrayList<View> controls;
        private boolean isClosing;
        private final int wn;
        private final Context context;

        public HansaControlListAdapter(Activity context, int wn)
        {
            controls = new ArrayList<View>();
            isClosing = false;
            this.context = context;
            this.wn = wn;
        }

        public int getCount()
        {
            return controls.size();
        }

        public Object getItem(int position)
        {
            // Items carry no data of their own; the position stands in for both item and id.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = controls.get(position);
            HansaControl hc = (HansaControl) v;

            switch (hc.getControlType())
            {
                case 2:     // edit field
                {
                    HansaListEditField hlef = (HansaListEditField) hc;
                    // Edit fields, check boxes and radio groups are refreshed from the native side
                    // each time they are shown, except while closing. The other types are returned
                    // unchanged.
                    if (!isClosing)
                    {
                        hlef.setValue(AppJniGetFieldString(hlef.getWn(), hlef.getCn()));
                    }
                    break;
                }
                case 1:     // check box
                {
                    HansaListCheckBox hcb = (HansaListCheckBox) hc;
                    if (!isClosing) {
                        hcb.setChecked(AppJniGetCheckBoxState(hcb.getWn(), hcb.getCn()));
                        hcb.setTextColor(Color.BLACK);
                    }
                    break;
                }
                case 3:     // radio button group
                {
                    HansaListRadioButtonGroup hrb = (HansaListRadioButtonGroup) hc;
                    if (!isClosing) {
                        hrb.setValue(AppJniGetSelectedRadioButtonValue(hrb.getWn(), hrb.getCn()));
                        hrb.label.setTextColor(Color.BLACK);
                        hrb.value.setTextColor(Color.BLACK);
                    }
                    break;
                }
                case 5:     // matrix
                {
                    HansaListMatrix hlm = (HansaListMatrix) hc;
                    break;
                }
                case 9:     // web view
                {
                    HansaListWebView hwv = (HansaListWebView) hc;
                    break;
                }
                case 8:     // attach display
                {
                    HansaListAttachDisplay hla = (HansaListAttachDisplay) hc;
                    break;
                }
                case 6:     // push button
                {
                    HansaListPushButton hpb = (HansaListPushButton) hc;
                    break;
                }
                case 7:     // label
                {
                    HansaListLabel hll = (HansaListLabel) hc;
                    break;
                }
                // Unknown type codes are logged and the view is still shown.
                default:
                    Log.e("HansaActivity", "HansaControlListAdapter Unknown control type: " + hc.getControlType());
                    break;
            }

            return v;
        }
    }

    private static class HansaListPushButton extends Button implements HansaControl
    {
        private int wn;
        private int tn;
        private int cn;

        public HansaListPushButton(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            // -1 marks a button inflated from XML that is not yet bound to a window, tab or
            // control.
            wn = -1;
            tn = -1;
            cn = -1;
        }

        public HansaListPushButton(HansaActivity context, int wn, int tn, int cn)
        {
            super(context);
            this.wn = wn;
            this.tn = tn;
            this.cn = cn;
        }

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
            // Buttons, labels, attach displays, web views and check boxes are not bound to a
            // field, so this is always -1.
            return -1;
        }

        @Override
        public int getControlType()
        {
            return 6;
        }
    }

    public static class HansaListLabel extends TextView implements HansaControl
    {
        private int wn, tn, cn;

        public HansaListLabel(Context context, AttributeSet attributeSet)
        {
            super(context, attributeSet);
            wn = -1;
            tn = -1;
            cn = -1;
        }

        private static HansaListLabel createFromResource(HansaActivity ha, int wn, int tn, int cn)
        {
            // The inflated view holds -1 ids from its XML constructor until they are set here.
            HansaListLabel hll = (HansaListLabel) ha.getLayoutInflater().inflate(R.layout.list_label, null);
            hll.wn = wn;
            hll.tn = tn;
            hll.cn = cn;

            return hll;
        }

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

    public static class HansaListAttachDisplay extends ImageView implements HansaControl
    {
        private int wn, tn, cn;

        public HansaListAttachDisplay(Context context, AttributeSet attributeSet)
        {
            super(context, attributeSet);
            wn = -1;
            tn = -1;
            cn = -1;
        }

        private static HansaListAttachDisplay createFromResource(HansaActivity ha, int wn, int tn, int cn)
        {
            HansaListAttachDisplay hla = (HansaListAttachDisplay) ha.getLayoutInflater().inflate(R.layout.list_attachdisplay, null);
            hla.wn = wn;
            hla.tn = tn;
            hla.cn = cn;

            return hla;
        }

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

    public static class HansaListWebView extends WebView implements HansaControl
    {
        private int wn, tn, cn;

        public HansaListWebView(Context context, AttributeSet attributeSet)
        {
            super(context, attributeSet);
            wn = -1;
            tn = -1;
            cn = -1;
        }

        private static HansaListWebView createFromResource(HansaActivity ha, int wn, int tn, int cn)
        {
            HansaListWebView hwv = (HansaListWebView) ha.getLayoutInflater().inflate(R.layout.list_webview, null);
            hwv.wn = wn;
            hwv.tn = tn;
            hwv.cn = cn;

            return hwv;
        }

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

/*****************************************************************************************************************
 * Data list adapters
 *****************************************************************************************************************/

    private class HansaArchiveListAdapter extends BaseAdapter
    {
        private final Activity context;
        private int last_length;
        private boolean isClosing;

            private final int wn;
            private final int cn;

        public HansaArchiveListAdapter(Activity context, int wn, int cn)
        {
            isClosing = false;
            this.context = context;
            this.wn = wn;
            this.cn = cn;
            last_length = 0;
        }

        @Override
        public int getCount()
        {
            // While closing, the length last read is returned instead of asking the native side.
            if (!isClosing)
                last_length = AppJniArchiveListLength(this.wn);
            return last_length;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View imageView, ViewGroup viewGroup)
        {
            // While closing, an empty cell is returned and the native side is not called.
            if (isClosing)
            {
                if (imageView == null)
                    imageView = new RelativeLayout(context);
                return imageView;
            }

            if (imageView == null)
            {
                imageView = new RelativeLayout(context);

                RelativeLayout pg = (RelativeLayout) imageView;
                pg.setMinimumHeight(Pixel.Dimen(context, R.dimen.list_item_height));
                pg.setPadding(Pixel.FromDP(context, 12), 0, Pixel.FromDP(context, 14), 0);
                pg.setId(position);
            }
            else
            {
                RelativeLayout pg = (RelativeLayout) imageView;
                pg.removeAllViews();
            }

            AppJniSetupArchiveListCell(this.wn, this.cn, position, imageView);
            return imageView;
        }
   }

    private class HansaDataListAdapter extends BaseAdapter
    {
        private final Activity context;

        private final int wn;
        private final int cn;

        public ListView lv;
        private boolean isClosing;

        private int last_length;

        public HansaDataListAdapter(Activity context, int wn, int cn)
        {
            isClosing = false;
            this.context = context;
            this.wn = wn;
            this.cn = cn;
        }

        @Override
        public int getCount()
        {
            if (!isClosing)
                last_length = AppJniDataListLength(this.wn);
            return last_length;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View imageView, ViewGroup viewGroup)
        {
            if (isClosing)
            {
                if (imageView == null)
                    imageView = new RelativeLayout(context);
                return imageView;
            }

            if (imageView == null)
            {
                imageView = new RelativeLayout(context);

                RelativeLayout pg = (RelativeLayout) imageView;

                AppJniWindowIsNamedClass(wn, "NPTSIVCashDClass");
                pg.setMinimumHeight(Pixel.Dimen(context, R.dimen.list_item_height));
                pg.setId(position);

                pg.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_bg));
            }
            else
            {
                RelativeLayout pg = (RelativeLayout) imageView;
                pg.removeAllViews();
            }

            AppJniSetupDataListCell(this.wn, this.cn, position, imageView);

            // A rebuilt view loses its checked state, so the last selected row is re-checked
            // whenever its cell is set up.
            if (position == layouts[wn].LastSelectedDataListView)
                layouts[wn].dataListAdapter.lv.setItemChecked(layouts[wn].LastSelectedDataListView, true);

            return imageView;
        }
   }

/*****************************************************************************************************************/

    private static class HansaCheckBox extends CheckBox implements HansaControl
    {
        private int wn, tn, cn;
        public HansaCheckBox(HansaActivity ha, int wn, int tn, int cn)
        {
            super(ha);
            this.wn = wn;
            this.tn = tn;
            this.cn = cn;
        }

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
    }

    public static class HansaEditField extends EditText implements HansaControl
    {
        private int wn = -1;
        private int tn = -1;
        private int cn = -1;
        private int fn = -1;

        private String original_text;

        public boolean selfsettingvaluef = false;
        public boolean viewonlyf = false;

        public HansaEditField(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        public HansaEditField(HansaActivity ha, int wn, int tn, int cn, int fn, CharSequence text)
        {
            super(ha);
            initialize(wn, tn, cn, fn, text);
        }

        /**
         * original_text is set only here, so restoreOriginalText depends on initialize having been
         * called. text must not be null.
         */
        public void initialize(int wn, int tn, int cn, int fn, CharSequence text)
        {
            this.wn = wn;
            this.tn = tn;
            this.cn = cn;
            this.fn = fn;
            this.original_text = text.toString();
        }

        public void restoreOriginalText()
        {
            setText(original_text);
        }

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
    }

    private static class HansaDatePicker extends LinearLayout
    {
        public final static int TEXT_VIEW = 1;
        public final static int DATE_PICKER = 2;

        private final HansaActivity hansaActivity;
        private final int Wn, Tn, Cn, Fn;
        private LinearLayout linearLayout;
        private final DatePicker datePicker;
        private final TextView textView;

        public HansaDatePicker(HansaActivity ha, final int Wn, final int Tn, final int Cn, final int Fn,
                               int type, CharSequence text)
        {
            super(ha);

            // One-element arrays receive the native routine's output values.
            int i[] = new int[1];
            int m[] = new int[1];
            int d[] = new int[1];
            String s1[] = new String[1];

            int pad = Pixel.Dimen(ha, R.dimen.grid_item_padding);

            hansaActivity = ha;
            this.Wn = Wn;
            this.Tn = Tn;
            this.Cn = Cn;
            this.Fn = Fn;

            textView = new TextView(ha);
            textView.setId(TEXT_VIEW);
            textView.setTextColor(Color.BLACK);

            datePicker = new DatePicker(ha);
            datePicker.setId(DATE_PICKER);
            datePicker.setCalendarViewShown(true);

            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            setPadding(pad, pad, pad, pad);

            addView(datePicker);

            ha.AppJniDateStringToDate(text.toString(), i, m, d);
            // If any part of the date is 0, it is treated as no date, and today is used instead.
            // Calendar.MONTH is zero-based, as DatePicker.init expects.
            if (i[0] == 0 || m[0] == 0 || d[0] == 0)
            {
                GregorianCalendar gc = new GregorianCalendar();
                i[0] = gc.get(Calendar.YEAR);
                m[0] = gc.get(Calendar.MONTH);
                d[0] = gc.get(Calendar.DAY_OF_MONTH);

                ha.AppJniDateToM4DateString(i[0], m[0], d[0], s1);
                textView.setText(s1[0]);
            }

            // Every date the user picks is converted by the native side into the text view, which
            // getText reports.
            datePicker.init(i[0], m[0], d[0], (view, year, month, day) ->
            {
                String s2[] = new String[1];
                hansaActivity.AppJniDateToM4DateString(year, month, day, s2);
                String x = s2[0];
                textView.setText(x);
            });
        }

        public CharSequence getText()
        {
            return textView.getText();
        }

        public TextView getTextView()
        {
            return textView;
        }

        public int getWn()
        {
            return Wn;
        }

        public int getTn()
        {
            return Tn;
        }

        public int getCn()
        {
            return Cn;
        }

        public int getFn()
        {
            return Fn;
        }
    }
/*****************************************************************************************************************/

    public class FormEditor extends View implements
            GestureDetector.OnGestureListener,
            GestureDetector.OnDoubleTapListener
    {
        private final HansaActivity ha;
        private final int wn;
        private final GestureDetectorCompat mDetector;
        float[] dirty = new float[4];
        Matrix ctm = new Matrix();
        Matrix ictm = new Matrix();
        float X0, X1, Y0, Y1, initial_scale = 1.0f;
        boolean scaling = false, dragging = false, multi = false;

        public FormEditor(HansaActivity ha, int wn)
        {
            super(ha);
            this.ha = ha;
            this.wn = wn;
            mDetector = new GestureDetectorCompat(getContext(),this);
        }

        @Override
        public boolean onDown(MotionEvent event)
        {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                               float velocityY)
        {
            // A fling ends a pan that is in progress. ACTION_UP then finds dragging already false
            // and does not end it twice.
            if (dragging)
            {
                AppJniDocEndPan1(wn, dirty);
                dragging = false;
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event)
        {
            Log.i("HansaActivity", "onLongPress: ");
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
                                float distanceY)
        {
            float p[] = new float[2];
            // The first scroll of a gesture starts the pan at the down position in document
            // coordinates and passes the current scale, m[0]. Later scrolls only move it.
            if (!dragging)
            {
                float m[] = new float[9];
                p[0] = event1.getX(0);
                p[1] = event1.getY(0);
                ictm.mapPoints(p);
                ctm.getValues(m);
                AppJniDocBeginPan1(wn, p[0], p[1], m[0], dirty);
                dragging = true;
            }
            p[0] = event2.getX(0);
            p[1] = event2.getY(0);
            ictm.mapPoints(p);
            AppJniDocPan1(wn, p[0], p[1], dirty);
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event)
        {
            Log.i("HansaActivity", "onShowPress: ");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event)
        {
            float p[] = new float[2];
            p[0] = event.getX(0);
            p[1] = event.getY(0);
            ictm.mapPoints(p);
            AppJniDocTap1(wn, p[0], p[1], dirty);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event)
        {
            Log.i("HansaActivity", "onDoubleTap: ");
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event)
        {
            Log.i("HansaActivity", "onDoubleTapEvent: ");
            AppJniDocTap2(wn);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event)
        {
            Log.i("HansaActivity", "onSingleTapConfirmed: ");
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float p[] = new float[9];
            float m[] = new float[2];
            boolean consumed = false;
            float x0, y0, x1, y1, z, zx, zy;
            int pointCount = event.getPointerCount();
            // Only left and top are zeroed here. The native calls below fill the rectangle in
            // document coordinates.
            dirty[0] = dirty[1] = 0;

            if (!multi)
            {
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        m[0] = event.getX(0);
                        m[1] = event.getY(0);
                        ictm.mapPoints(m);
                        X0 = m[0];
                        Y0 = m[1];
                        consumed = mDetector.onTouchEvent(event);
                        break;

                    case MotionEvent.ACTION_UP:
                        consumed = mDetector.onTouchEvent(event);
                        // If the detector did not report a fling, an active pan is ended here.
                        if (!consumed && dragging)
                        {
                            AppJniDocEndPan1(wn, dirty);
                            consumed = true;
                        }
                        multi = false;
                        dragging = false;
                        scaling = false;
                        break;

                    // X0/Y0 from ACTION_DOWN and X1/Y1 here are the document points under the two
                    // fingers. They stay fixed as the zoom anchors until multi-touch ends.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        m[0] = event.getX(1);
                        m[1] = event.getY(1);
                        ictm.mapPoints(m);
                        X1 = m[0];
                        Y1 = m[1];
                        ctm.getValues(p);
                        initial_scale = p[0];
                        // A zero scale would make the ratio test below divide by zero.
                        if (initial_scale == 0f)
                            initial_scale = 1f;
                        scaling = false;
                        multi = true;
                        consumed = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        consumed = mDetector.onTouchEvent(event);
                        break;

                }
            }
            else
            {
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_MOVE:
                        if (pointCount == 2)
                        {
                            x0 = event.getX(0);
                            y0 = event.getY(0);
                            x1 = event.getX(1);
                            y1 = event.getY(1);
                            // The zoom factor is the ratio of the fingers' current screen spacing
                            // to their document spacing at touch-down. For example, 200 px now
                            // over 100 document units gives 2. Equal anchors would divide by zero,
                            // so that axis gets 0 and borrows the other axis's factor below.
                            if (X1 != X0)
                                zx = (x1 - x0) / (X1 - X0);
                            else
                                zx = 0;
                            if (Y1 != Y0)
                                zy = (y1 - y0) / (Y1 - Y0);
                            else
                                zy = 0;
                            // take absolute factors; a zero factor falls back to the other axis
                            if (zx < 0)
                                zx = -zx;
                            else
                                if (zx == 0)
                                    zx = zy;
                            if (zy < 0)
                                zy = -zy;
                            else
                                if (zy == 0)
                                    zy = zx;
                            if (zx > zy)
                                z = zx;
                            else
                                z = zy;
                            // ignore small zoom changes until scaling has started
                            if (!scaling)
                                if (z / initial_scale < 0.8f || z / initial_scale > 1.25f)
                                    scaling = true;
                                else
                                    z = initial_scale;

                            // z is 0 only when both axes had no spacing to compare; the matrix is
                            // then left as it was.
                            if (z != 0)
                            {
                                p[0] = z;
                                p[3] = 0;
                                p[6] = 0;
                                p[1] = 0;
                                p[4] = z;
                                p[7] = 0;
                                // Translation is the mean of the two pointers' offsets, so both
                                // anchor points land under their fingers. With X0=100, X1=200,
                                // x0=50, x1=250 and z=2: ((50-200)+(250-400))/2 = -150, and
                                // 100*2-150=50, 200*2-150=250.
                                p[2] = ((x0 - X0 * z) + (x1 - X1 * z)) / 2;
                                p[5] = ((y0 - Y0 * z) + (y1 - Y1 * z)) / 2;
                                p[8] = 1;
                                ctm.setValues(p);
                            // ictm must stay the inverse of ctm, because every touch point is
                            // mapped to document coordinates through it.
                            ctm.invert(ictm);
                            invalidate();
                            }
                        }
                        dragging = true;

                        consumed = true;
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // The pointer count still includes the pointer going up. Multi-touch
                        // therefore only ends on the last lift, and a pan begun while zooming is
                        // ended then.
                        if (pointCount <= 1)
                        {
                            if (dragging)
                                AppJniDocEndPan1(wn, dirty);
                            multi = false;
                            dragging = false;
                            scaling = false;
                        }
                        consumed = true;
                        break;
                }
            }

            // Repaint only a non-empty dirty rectangle. Its two corners are mapped to screen and
            // widened by 2 px left and top and 3 px right and bottom to cover rounding. For
            // example, 10.6..20.2 becomes 8..23.
            if (dirty[0] < dirty[2] && dirty[1] < dirty[3])
            {
                ctm.mapPoints(dirty);
                invalidate((int) dirty[0] - 2, (int) dirty[1] - 2, (int) (dirty[2] + 3), (int) (dirty[3] + 3));
            }

            // For a non-clickable View, returning false from ACTION_DOWN stops the rest of the
            // gesture being delivered. onDown therefore returns true.
            if (!consumed)
                return super.onTouchEvent(event);

            return consumed;
        }

        @Override
        public void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            // Painting is skipped while IsPainting() is true. The canvas is registered only for
            // the length of the native paint and cleared after it.
            if (!ha.IsPainting())
            {
                ha.setCurCanvas(canvas, true, false);
                canvas.getMatrix();
                // Applying ctm lets the native code paint in document coordinates under the
                // current zoom and pan.
                canvas.concat(ctm);
                AppJniPaintAll(wn);
                canvas.setMatrix(ctm);

                ha.setCurCanvas(null, false, false);
            }
        }
    }
}
