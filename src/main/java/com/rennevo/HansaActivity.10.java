package com.rennevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rennevo.aos.stderp.uk.v80.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HansaActivity extends AppCompatActivity {

	private WeakReference<View> gLastMenuView;
	private int curPointH=0;
	private int curPointV=0; 

	private HansaViewSwitcher viewSwitcher = null;

	private final HansaLayout[] layouts;

	// Converts the various units used by the native side into device pixels
	private static class Pixel {
		private static int Dimen(Activity activity, int id) {
			return activity.getResources().getDimensionPixelOffset(id);
		}

		/**
		 * The activity argument is unused; density always comes from the shared metrics.
		 */
		private static float GetDensity(Activity activity) {
			return HansaActivity.g_metrics.density;
		}

		/**
		 * The result is truncated toward zero. For example, with density 2.75, 10 units give 27
		 * px.
		 */
		private static int FromM4(Activity activity, int m4) {
			return (int)(m4 * GetDensity(activity));
		}

		private static int FromDP(Activity activity, int dp) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, HansaActivity.g_metrics);
		}

		private static int FromPT(Activity activity, int pt) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, HansaActivity.g_metrics);
		}

		private static int FromSP(Activity activity, int sp) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, HansaActivity.g_metrics);
		}
	}

	// A ViewSwitcher that never hands focus to its children
	private static class HansaViewSwitcher extends ViewSwitcher
	{
		public HansaViewSwitcher(Context context) {
			super(context);
		}

		@Override
		public ArrayList<View> getFocusables(int direction) {
			return new ArrayList<View>();
		}

		@Override
		protected boolean onRequestFocusInDescendants(int direction,
													  Rect previouslyFocusedRect) {
			return true;
		}

		@Override
		public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
		}

		@Override
		public void focusableViewAvailable(View v) {
		}
	}

	private static class HansaListView extends ListView {
		private final HansaActivity ha;

		public HansaListView(HansaActivity ha) {
			super(ha);
			this.ha = ha;
		}
	}
	
	public boolean CreateMatrix(int wn, int tn, int cn, int l, int t, int w, int h) {
		boolean ret = false;
		
		ViewGroup vLayout = GetLayout(wn, tn);

		if (vLayout != null) {
			if(IsNewControlListControl(wn, tn, cn)) {
				Display display = getWindowManager().getDefaultDisplay();

				final int screen_width = display.getWidth();
				HansaListMatrix lv = new HansaListMatrix(this, wn, tn, cn, screen_width);

				lv.setDividerHeight(1);
				// List views get the control number offset by 10000 as their id
				lv.setId(cn + 10000);

				// Each matrix replaces the window's adapter, so only the last matrix created in a
				// window is tracked.
				layouts[wn].matrixAdapter = new HansaMatrixAdapter(this, wn, tn, cn);

				lv.setAdapter(layouts[wn].matrixAdapter);
				registerForContextMenu(lv);

				// Control 70000 + tn is the container that holds new-style matrix lists for tile
				// tn.
				ViewGroup lc = (ViewGroup)GetControl(wn, 0, 70000 + tn);
				lc.addView(lv, Helpers.LinearLayoutParamsMW());
				ret = true;

				SetMatrixListeners(lv);
			} else if(IsControlListControl(wn, tn, cn)) {
				Display display = getWindowManager().getDefaultDisplay();

				final int screen_width = display.getWidth();
				HansaListMatrix lv = new HansaListMatrix(this, wn, tn, cn, screen_width);

				lv.setDividerHeight(1);
				lv.setId(cn + 10000);

				layouts[wn].matrixAdapter = new HansaMatrixAdapter(this, wn, tn, cn);

				lv.setAdapter(layouts[wn].matrixAdapter);
				registerForContextMenu(lv);

				// Tile 0 belongs to the window's control list; any other tile uses that tile's
				// adapter. The list is registered there rather than added to a parent view.
				if(tn == 0) {
					layouts[wn].controlListAdapter.controls.add(lv);
				} else {
					layouts[wn].tileListAdapter.get(tn).controls.add(lv);
				}

				ret = true;
				
				SetMatrixListeners(lv);
			}else
			{
				if(w==-1){
					Display display = getWindowManager().getDefaultDisplay();
					display.getWidth();
				}
				else
				{
					Pixel.FromM4(this, w);
				}
				// A negative size becomes -1, which LayoutParams treats as MATCH_PARENT.
				if(w<0)w=-1;
				else w = Pixel.FromM4(this, w);

				if( h <0)h = -1;
				else h = Pixel.FromM4(this, h);

				int actualLeft   = Pixel.FromM4(this, l);
				int actualTop    = Pixel.FromM4(this, t);

				ListView lv = new ListView(this);

				lv.setDividerHeight(1);

				lv.setId(cn + 10000);

				layouts[wn].matrixAdapter = new HansaMatrixAdapter(this, wn, tn, cn);

				lv.setAdapter(layouts[wn].matrixAdapter);

				registerForContextMenu(lv);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
					lp.leftMargin = actualLeft;
					lp.topMargin = actualTop;
					lv.setLayoutParams(lp);
					ret = true;

					vLayout.addView(lv, lp);
					SetMatrixListeners(lv);

			}
		}

		return ret;
	}
	
	public boolean IsAndroidTablet() {
		Configuration config = getResources().getConfiguration();
		// Both large and xlarge screen layouts count as tablets.
		return (((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
				|| ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE));
	}

	public static boolean IsAndroidTabletSmall(Context c) {
		Configuration config = c.getResources().getConfiguration();
		return ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	
	public boolean IsAndroidTabletSmall() {
		return IsAndroidTabletSmall(this);
	}
	
	public void SysErrStr(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				AppJniDialogDismissed();
				}
				
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// This reverses the offset of 10000 that CreateMatrix adds to a list's control number.
		final int controlId = v.getId() - 10000;
		int wn = CurrentWindow();
		// Window numbers of zero or below get no context menu.
		if(wn <= 0) {
			return;
		}
		// Archive list windows use menu command 100 instead of 22.
		int cmd = 22;
		if(layouts[wn].archiveListAdapter != null) {
			cmd = 100;
		}
		CreateMenu(wn, cmd, controlId, menu);
		gLastMenuView = new WeakReference<>(v);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		final int wn = CurrentWindow();
		final int item_id = menuItem.getItemId();

		// This stays -1 when the menu did not come from an adapter view.
		int index = -1;
		android.view.ContextMenu.ContextMenuInfo contextMenuInfo = menuItem.getMenuInfo();

		if( contextMenuInfo instanceof android.widget.AdapterView.AdapterContextMenuInfo){
			android.widget.AdapterView.AdapterContextMenuInfo adapterMenuInfo =
					( android.widget.AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
			index = adapterMenuInfo.position;
		}

		final int i2 = index;

		// The native call runs 100 ms later rather than inside the menu callback. The window, item
		// and position are fixed now, at selection time.
		Handler h = new Handler();
		h.postDelayed(
			new Runnable() {
				public void run() {
					View lastView = gLastMenuView.get();
					// The view is weakly held; if it has been collected, -1 is sent as the
					// control.
					AppJniMenuItemSelected(wn, item_id, lastView != null ? lastView.getId() - 10000 : -1, i2);
				}
			},
			100);
		return true;
	}

	public boolean CreateConferenceIcon(int wn, int pix, String label, int x, int y, int w) {
		boolean ret = true;
        ViewGroup vLayout = GetLayout(wn, 0);
        
        Display display = getWindowManager().getDefaultDisplay(); 
        final int nActualHeight =  display.getHeight();
        
        if (vLayout != null) {
        	// The scroll view and its inner layout are built once per window and reused, so every
        	// later icon goes into the same RelativeLayout. ClearConferences removes them, and the
        	// next call builds them again.
        	ScrollView sv = (ScrollView)vLayout.findViewById(30023);
        	RelativeLayout rl = null;
        	if( sv == null) {
        		sv = new ScrollView(this);
            sv.setId(30023);
            sv.setLayoutParams(Helpers.RelativeLayoutParamsMY(nActualHeight));   
            
            rl = new RelativeLayout(this);
            rl.setId(30024);
    		rl.setLayoutParams(Helpers.RelativeLayoutParamsMW());    			
            
    		sv.addView(rl, Helpers.RelativeLayoutParamsMW());
        	vLayout.addView(sv);
        	} else {
        		rl = (RelativeLayout)sv.findViewById(30024);
        	}
        	ImageButton ic = new ImageButton(this);
        	// Here w is the conference id, not a width. The icon and its label both take it, and a
        	// click reports it to the native side.
        	ic.setId(w);
        	registerForContextMenu(ic);
        	// 16777215 is 0x00FFFFFF, which has alpha zero, so the background is fully
        	// transparent.
        	ic.setBackgroundColor(16777215);
    		int iconSize = (int) (94 * Pixel.GetDensity(this));
    		int iconLabelHeight = (int) (40 * Pixel.GetDensity(this));
    		
    		// The label sits below the icon, shifted left to center it
    		int labelx = x - 15;
    		// Tablets put the label 70 units below the icon top; other devices use 60.
    		int labely = y + (!IsAndroidTablet() ? 60 : 70);
    		// This scales by density only. For example, with density 2 and x = 100, the label's
    		// left edge is 2 * 85 = 170 px.
    		int actualx = (int)(Pixel.GetDensity(this) * labelx);
    		int actualy = (int)(Pixel.GetDensity(this) * labely);  
    		
    		TextView iconLabel = new TextView(this);
    		iconLabel.setFocusable(false);
    		iconLabel.setSingleLine(false);
    		iconLabel.setText(label);
    		iconLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pixel.Dimen(this, R.dimen.iconbutton_label_size));
    		iconLabel.setId(w);
    		
        	RelativeLayout.LayoutParams lpLabel = new RelativeLayout.LayoutParams(iconSize, iconLabelHeight);
    		lpLabel.leftMargin = actualx;
    		lpLabel.topMargin = actualy;
    		iconLabel.setGravity(Gravity.CENTER_HORIZONTAL);
    		iconLabel.setLayoutParams(lpLabel);
    		

    		rl.addView(iconLabel, lpLabel);
    		
        	Bitmap pic = Helpers.BitmapFromPix(pix);
        	if( pic != null) {
        		pic.setDensity(Bitmap.DENSITY_NONE);
        		ic.setImageBitmap(pic);
        	}
    		int iwidth = Pixel.FromM4(this, 64);
    		int iheight = Pixel.FromM4(this, 64);
    		int xpos = Pixel.FromM4(this, x);
    		int ypos = Pixel.FromM4(this, y); 

	    	ic.setOnClickListener(new View.OnClickListener(){
	    		public void onClick(final View v) {
	    			// The window number is read from the id of the icon's fourth ancestor: button,
	    			// the RelativeLayout 30024, the ScrollView 30023, the window layout, then its
	    			// parent. That parent must be a LinearLayout, so any change to this nesting
	    			// breaks the cast and the id.
	    			final int iconWn = ((LinearLayout)v.getParent().getParent().getParent().getParent()).getId();
	    			final int iconId = v.getId();
	    			
		    		Handler h = new Handler();
		    		h.post(new Runnable() {	
	    			public void run() {
	    				AppJniConferenceClicked(iconWn, iconId);
	    			}
	    		});
	    		}
	    	});
	    	
    		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(iwidth, iheight);
    		lp1.leftMargin = xpos;
    		lp1.topMargin = ypos;
    		ic.setLayoutParams(lp1);
    		rl.addView(ic, lp1);
		}
        
        
		return ret;
	}
	
	public boolean ClearConferences(int wn) {
		boolean ret = false;
        ViewGroup vLayout = GetLayout(wn, 0);
        
        if (vLayout != null) {
		vLayout.removeAllViews();
		
		ret = true;
		}
        return ret;
	}
	
	public void OpenMatrixRow(int wn, int tn, int cn, int rwn) {
		ViewGroup vLayout = GetLayout(wn, 0);
		
		if (vLayout != null) {

			HansaListView lv = new HansaListView(this);

			final ColorDrawable transparent = new ColorDrawable(16777215);
			lv.setDivider(transparent);
			lv.setDividerHeight(1);

			// DoEndEditMatrixRow finds the row editor by this id.
			lv.setId(30025);

			lv.setLayoutParams(Helpers.RelativeLayoutParamsMM());

			layouts[wn].matrixRowAdapter = new HansaMatrixRowAdapter(this, wn, cn, rwn, tn);

			int rowHeight = Pixel.Dimen(this, R.dimen.matrix_row_height);

			final LinearLayout adapterRow = (LinearLayout) getLayoutInflater().inflate(R.layout.matrix_header, null);

			adapterRow.setMinimumHeight(rowHeight);
			boolean createdMatrix = AppJniCreateMatrixHeader(wn, adapterRow);
			// A header is added only when the native side built one.
			if( createdMatrix) {
			lv.addHeaderView(adapterRow);
			}

			lv.setAdapter(layouts[wn].matrixRowAdapter);
			vLayout.addView(lv, Helpers.RelativeLayoutParamsMM());
			setupListView(lv);

			lv.setBackgroundColor(getResources().getColor(R.color.window_bg_color, getTheme()));
		}
		// Row fields are requested even when the window has no layout.
		AppJniCreateMatrixRowFields(wn, tn, cn, rwn);
		
		if( layouts[wn] != null && layouts[wn].matrixRowAdapter != null && layouts[wn].matrixAdapter != null) {
			layouts[wn].matrixRowAdapter.notifyDataSetChanged();
			// Clearing last_length makes the adapters drop their cached length after the refresh.
			layouts[wn].matrixRowAdapter.last_length = null;
			layouts[wn].matrixAdapter.notifyDataSetChanged();
			layouts[wn].matrixAdapter.last_length = null;

		}
	}

	public void NewMatrixRow(int wn) {
		HansaMatrixAdapter matrix = layouts[wn].matrixAdapter;
		// Any open row editor is closed first. The new row then opens at index getCount(), one
		// past the last, so 5 rows open row 5.
		DoEndEditMatrixRow(wn);
		
		Bundle d = new Bundle();
		d.putInt("wn", matrix.getWn());
		d.putInt("tn", matrix.getTn());
		d.putInt("cn", matrix.getCn());
		d.putInt("rwn", matrix.getCount());

	    OpenMatrixRow(matrix.getWn(), matrix.getTn(), matrix.getCn(), matrix.getCount());
	}

	public void DoEndEditMatrixRow(int wn) {
		ViewGroup vLayout = GetLayout(wn, 0);
		
		if (vLayout != null) {
			
			HansaListView lv = (HansaListView)vLayout.findViewById(30025);
			// The row adapter is cleared even when no editor view is found.
			layouts[wn].matrixRowAdapter = null;
			if( lv != null) {
				vLayout.removeView(lv);
				layouts[wn].matrixAdapter.notifyDataSetChanged();
				layouts[wn].matrixAdapter.last_length=null;
			}
		}
	}
	
	public boolean OpenURL(String url) {
		Log.d("HansaActivity", "AppJniOpenURL url: " + url);
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
		// This returns false even after the activity has been started.
		return false;
	}
	
	public void TrippleChoice(int nidtype, String str, String title, String str1, String str2, String str4) {
		Bundle args = new Bundle();
		CharSequence cstr = str;
		args.putCharSequence("str", cstr);
		CharSequence ctitle = title;
		args.putCharSequence("title", ctitle);
		CharSequence cstr1 = str1;
		args.putCharSequence("str1", cstr1);
		CharSequence cstr2 = str2;
		args.putCharSequence("str2", cstr2);
		CharSequence cstr4 = str4;
		args.putCharSequence("str4", cstr4);
		showDialog(6, args);
	}
	
	public boolean PrintDocEndJob() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // The work directory is joined with no separator added, so it must end with one. Print
        // failures are ignored, and the result is always true.
        String outputFile = GetWorkDir() + "tmp/printtmp.pdf";
        try {
            printManager.print("Document", new PdfDocumentAdapter(outputFile),
                    new PrintAttributes.Builder().build());
        } catch (Exception e) {
        }
        
        return true;
	}
	private Canvas curCanvas;
	private Bitmap curDrawBm;
	private Paint curPaint, curTextPaint;

	public boolean IsPainting() { return curPaint != null; }

	/**
	 * Paints are recreated on every call, so the pen and text colours go back to their defaults. A
	 * null canvas clears both paints, which makes IsPainting false.
	 */
	public void setCurCanvas(Canvas canvas, boolean bUnlock, boolean bLock) {
		if( bUnlock) {
			curDrawBm = null;
		}
			
	
		curCanvas = canvas;
		
		if(curCanvas != null) {
			// Draw into an offscreen bitmap that DrawOnCanvas copies to the view
			if( bLock && curDrawBm == null) {
				curDrawBm = Bitmap.createBitmap(curCanvas.getWidth(), curCanvas.getHeight(), Bitmap.Config.ARGB_8888);
				curCanvas = new Canvas(curDrawBm);
			}
			curPaint = new Paint();
			curTextPaint = new Paint();
		}else{
			curPaint = null;
			curTextPaint = null;
		}
	}

	public void DrawOnCanvas(Canvas canvas) {
		
		if( curDrawBm != null)
			canvas.drawBitmap(curDrawBm, 0, 0, null);
		
	}

	public void StartPainting(int wn) {
		ViewGroup windowLayout = GetLayout(wn, 0);

		if(wn <=0) return;

			// A paint view is added only to plain windows: those with no control list and no
			// container 70000.
			if(!( wn <= 0
					|| layouts[wn] == null
					|| layouts[wn].controlListAdapter != null
					|| HasControl(wn, 0, 70000)))
				if (windowLayout != null) {
				// The fixed id 60000 keeps one paint view per window, so repeat calls only redraw
				// it.
				HansaPaintView hpv = (HansaPaintView) windowLayout.findViewById(60000);
				if(hpv ==null)
				{ 
					Log.i("HansaActivity", "StartPainting wn=" + wn);
					hpv = new HansaPaintView(this, wn);
					hpv.setId(60000);
					hpv.setLayoutParams(Helpers.RelativeLayoutParamsMM());
					hpv.setOnTouchListener(new HansaOnTouchListener(wn, this));
					windowLayout.addView(hpv, Helpers.RelativeLayoutParamsMM());
				}
				hpv.invalidate();
			}
	}

	public void ToggleNavigatorIfNeeded(int wn) {

		if(viewSwitcher!=null) {
			LinearLayout viewSwitcherParent = (LinearLayout) viewSwitcher.getParent();
			BottomNavigationView navigator = (BottomNavigationView) viewSwitcherParent.findViewById(30026);
			if( navigator != null) {
				if (AppJniIsFullscreenWindow(wn))
					navigator.setVisibility(View.GONE);
				else
					navigator.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void FillM4Rect(int l, int t, int r, int b, int f1, int f2, int f3, boolean bUse) {
		if (curCanvas != null) {
			Paint p;
			
			// Colour parts arrive as 16-bit values and keep their high byte, so 0xFFFF becomes 255
			// and 0x8000 becomes 128. When bUse is set, the current pen is copied and f1 to f3 are
			// ignored.
			f1 >>= 8;
			f2 >>= 8;
			f3 >>= 8;
			
			if(bUse) {
				p = new Paint(curPaint);
			} else {
				p = new Paint();
				p.setARGB(255, f1, f2, f3);
			Log("r="+f1+",g="+f2+", b="+f3);
			}
			p.setStyle(Paint.Style.FILL);

			curCanvas.drawRect(Pixel.FromM4(this, l), Pixel.FromM4(this, t), Pixel.FromM4(this, r), Pixel.FromM4(this, b), p);
		}
	}

	public void MarkM4Rect(int l, int t, int r, int b, int f1, int f2, int f3, boolean bUse) {
		if (curCanvas != null) {
			Paint p;

			f1 >>= 8;
			f2 >>= 8;
			f3 >>= 8;

			if(bUse) {
				p = new Paint(curPaint);
			}else{
				p = new Paint();
				p.setARGB(255, f1, f2, f3);
			}
			p.setStyle(Paint.Style.FILL);

			curCanvas.drawRect(Pixel.FromM4(this, l), Pixel.FromM4(this, t), Pixel.FromM4(this, r), Pixel.FromM4(this, b), p);
		}
	}

	public  void MoveM4To(int h, int v) {
		if (curCanvas != null) {
			curPointH = Pixel.FromM4(this, h);  
			curPointV = Pixel.FromM4(this, v);
		}
	}

	public void LineM4To(int h, int v) {
		if (curCanvas != null) {
			curCanvas.drawLine(curPointH, curPointV, Pixel.FromM4(this, h), Pixel.FromM4(this, v), curPaint);
			
			curPointH = Pixel.FromM4(this, h);
			curPointV = Pixel.FromM4(this, v);
		}
	}
		
	public void PenM4Pat(int r, int g, int b) {
		if (curPaint != null) {
			curPaint.setARGB(255, r >> 8 , g >> 8 , b >> 8 );
		}
	}

	public  void PenM4Color(int a, int r, int g, int b) {
		if (curPaint != null) {
			// Alpha uses the same 16-bit scale as the colours.
			curPaint.setARGB(a >> 8, r >> 8 , g >> 8 , b >> 8);
		}
	}
	
	
	public  void SetTextColor(int r, int g, int b) {
		if (curTextPaint != null) {
			curTextPaint.setARGB(255, r >> 8 , g >> 8 , b >> 8);
		}
	}

	/**
	 * Here 1 means right, and both -1 and 255 mean center. Any other value leaves left.
	 */
	private Paint.Align RjToAlign(int imrj) {
		
		Paint.Align a = Paint.Align.LEFT;
		
		switch(imrj)
		{
		case 0:
			a = Paint.Align.LEFT;
			break;
		case 1:
			a = Paint.Align.RIGHT;
			break;
		case -1:
		case 255:
			a = Paint.Align.CENTER;
			break;
		default:
			break;
		}
		
		return a;
	}
	
	/**
	 * Unlike RjToAlign, 1 here means center and 2 means right.
	 */
	private Paint.Align AdjToAlign(int adj) {
		
		Paint.Align a = Paint.Align.LEFT;
		
		switch(adj)
		{
		case 0:
			a = Paint.Align.LEFT;
			break;
		case 1:
			a = Paint.Align.CENTER;
			break;
		case 2:
			a = Paint.Align.RIGHT;
			break;
		}
		
		return a;
	}


	public void DrawM4LabelString(int wn, int h, int v, String s, int rjusti) {
		if (curCanvas != null) {
			
			curTextPaint.setTextAlign(RjToAlign(rjusti) );
			// This size is in raw pixels and is not scaled by density.
			curTextPaint.setTextSize(28);
			curCanvas.drawText(s, Pixel.FromM4(this, h), Pixel.FromM4(this, v), curTextPaint);
		}
	}

	public void DrawM4IconString(int wn, int left, int top, String str, int rjusti, int r, int g, int b) {
		if (curCanvas != null) {
			Paint curTextPaint = new Paint();
			curTextPaint.setARGB(255, r >> 8 , g >> 8 , b >> 8);
			
			curTextPaint.setTextAlign(RjToAlign(rjusti) );
			curTextPaint.setTextSize(28);
			
			curCanvas.drawText(str, Pixel.FromM4(this, left), Pixel.FromM4(this, top), curTextPaint);
		}		
	}

	public void DrawM4StringInRect(int wn, int l, int t, int r, int b, String s, int fSize, int rjusti, int f1, int f2, int f3) {
		if (curCanvas != null) {
			TextPaint p = new TextPaint();

			p.setARGB(255, f1 >> 8 , f2 >> 8 , f3 >> 8);

			p.setTextAlign(RjToAlign(rjusti) );
			p.setTextSize(fSize);

			String os = s;

			StaticLayout layout;

			CharSequence cs = s;

			layout = new StaticLayout(cs, p, Pixel.FromM4(this, r - l),
					Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
			int hi = layout.getHeight();

			// Drop trailing characters until the text fits the rectangle height
			while (hi > Pixel.FromM4(this, b - t) && os.length() > 0)
			{
				os = os.substring(0, os.length() - 1);
				cs = os;
				layout = new StaticLayout(cs, p, Pixel.FromM4(this, r - l),
						Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
				hi = layout.getHeight();
			}
			layout = new StaticLayout(os, p, Pixel.FromM4(this, r - l),
					Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
			curCanvas.save();
			
			curCanvas.translate(Pixel.FromM4(this, l), Pixel.FromM4(this, t));
			
			layout.draw(curCanvas);
			curCanvas.restore();
		}
	}

	public void DrawM4String(int wn, int left, int top, int rjust, String st, int justi, int pointSize, int r, int g, int b) {
		if (curCanvas != null) {

			TextPaint p = new TextPaint();
			
			Rect rect = new Rect();
			p.setARGB(255, r >> 8 , g >> 8 , b >> 8);
			p.setTextAlign(AdjToAlign(rjust));
			
			// The point size goes through FromPT, unlike the fixed pixel sizes used elsewhere.
			p.setTextSize(Pixel.FromPT(this, pointSize));
			p.setAntiAlias(true);
			
			p.getTextBounds(st, 0 ,st.length(), rect);
			String os = st;

			CharSequence cs = os;
			float wi = p.measureText(os);
			
			// The layout is as wide as the measured text, so a single line does not wrap.
			StaticLayout layout2 = new StaticLayout(cs, p, (int)(wi),
					Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
	    curCanvas.save();
	    // Shift up so that the given point is the text baseline
	    curCanvas.translate(Pixel.FromM4(this, left), Pixel.FromM4(this, top) - rect.height() - p.descent() +1);
	    layout2.draw(curCanvas);
	    curCanvas.restore();
		}
	}

}
