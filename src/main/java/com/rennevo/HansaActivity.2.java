package com.rennevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.rennevo.aos.stderp.uk.v80.R;

public class HansaActivity extends AppCompatActivity {

    private final Handler timerHandler;
    private final Runnable timerTask;
    private int    foregroundInterval;
    private int    backgroundInterval;
    private int    timerInterval;
    private long   appTimerFunc;

    private Handler startEngineHandler;
    private final Runnable startEngineTask;

    /**
     * Unit conversions to pixels. All of them read the shared g_metrics rather than the activity
     * passed in, and the cast to int drops any fraction.
     */
    private static class Pixel  {

        private static int Dimen(final Activity activity, int id)  {
            return activity.getResources().getDimensionPixelOffset(id);
        }

        private static float GetDensity(final Activity activity) {
            return g_metrics.density;
        }

        private static int FromM4(final Activity activity, int value) {
            // Truncates toward zero, e.g. 10 at density 2.75 gives 27.
            return (int) (value * GetDensity(activity));
        }

        private static int FromDP(final Activity activity, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, g_metrics);
        }

        private static int FromPT(final Activity activity, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, value, g_metrics);
        }

        private static int FromSP(final Activity activity, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, g_metrics);
        }
    }

    private interface HansaControl {
        int getCn();

        int getControlType();

        int getFn();

        int getTn();

        int getWn();
    }

    private LinearLayout splashLayout = null;

    private LinearLayout rootLayout = null;

    @Override
    protected Dialog onCreateDialog(int id, Bundle args)  {
        // 5 dp in pixels, used as the padding around the edit field in dialog 3.
        final int space_1dp = HansaActivity.Pixel.FromDP(this, 5);
        
        Dialog dialog = null;

        switch(id) {
            case 1:
                {
                    HansaDatePicker datePicker = new HansaDatePicker(
                            this,
                            args.getInt  ("wn"),
                            args.getInt  ("tn"),
                            args.getInt  ("cn"),
                            args.getInt  ("fn"),
                            args.getInt  ("rwn"),
                            args.getCharSequence("text")
                    );

                    // The id lets the button handlers find the picker again through
                    // datePickerDialog.
                    datePicker.setId(1);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setView(datePicker);

                    builder.setTitle(args.getCharSequence("label"));

                    builder.setInverseBackgroundForced(true);

                    builder.setPositiveButton(
                                android.R.string.ok,
                                (DialogInterface dialogx, int buton) -> {
                                    HansaDatePicker datePickerx = datePickerDialog.findViewById(1);
                                    // The soft keyboard is hidden before the dialog goes away,
                                    // while the text view still has a window token.
                                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    mgr.hideSoftInputFromWindow(datePickerx.getTextView().getWindowToken(), 0);
                                    Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + datePickerx.getWn() + "), HansaEditField text=" + datePickerx.getText());
                                    // The picker's text is sent between AppJniEditFieldBeginEdit
                                    // and AppJniEditFieldEndEdit, and the window's lists are
                                    // reloaded only after the edit is closed.
                                    AppJniEditFieldBeginEdit(datePickerx.getWn(), datePickerx.getTn(), datePickerx.getCn(), datePickerx.getFn());
                                    SetEditFieldText(datePickerx.getWn(), datePickerx.getTn(), datePickerx.getCn(), datePickerx.getFn(), datePickerx.getText().toString());
                                    AppJniEditFieldEndEdit(datePickerx.getWn(), datePickerx.getTn(), datePickerx.getCn(), datePickerx.getFn());
                                    // removeDialog drops the managed dialog, so the next
                                    // showDialog(1) builds a new one from fresh args instead of
                                    // reusing this one.
                                    removeDialog(1);
                                    datePickerDialog = null;
                                    ReloadLists(datePickerx.getWn());
                                }
                            );

                    // Cancel and back only close the picker; no text reaches the edit field.
                    builder.setNegativeButton(
                                android.R.string.cancel,
                                (DialogInterface dialogx, int button) -> {
                                    HansaDatePicker datePickerx = datePickerDialog.findViewById(1);
                                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    mgr.hideSoftInputFromWindow(datePickerx.getTextView().getWindowToken(), 0);
                                    removeDialog(1);
                                    datePickerDialog = null;
                                }
                            );

                    builder.setOnCancelListener((DialogInterface dialogx) -> {
                        HansaDatePicker datePickerx = datePickerDialog.findViewById(1);
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(datePickerx.getTextView().getWindowToken(), 0);
                        removeDialog (1);
                        datePickerDialog = null;
                    });

                    datePickerDialog = builder.create()	;

                    dialog = datePickerDialog;

                    datePickerDialog.show();
                    return dialog;
                }

            case 2:
                AlertDialog.Builder builderServerRunning = new AlertDialog.Builder (this);

                builderServerRunning.setCancelable ( true );
                builderServerRunning.setMessage    ( "Server running" );

                // Both cancelling and Stop quit the app. serverRunningDialog is cleared so
                // CreateServerRunningDialog can show the dialog again.
                builderServerRunning.setOnCancelListener(dialogInterface -> {
                    OnAppQuit();
                    serverRunningDialog = null;
                });

                builderServerRunning.setNegativeButton(
                        "Stop",
                        (DialogInterface dialogInterface, int i) ->  {
                            OnAppQuit();
                            serverRunningDialog.dismiss();
                            serverRunningDialog = null;
                        }
                );

                serverRunningDialog = builderServerRunning.show();

                dialog = serverRunningDialog;
                return dialog;

            case 3:
                {
                    LinearLayout editFieldLayout = new LinearLayout(this);

                    editFieldLayout.setOrientation  (LinearLayout.VERTICAL);

                    editFieldLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                    editFieldLayout.setPadding(space_1dp, space_1dp, space_1dp, space_1dp);

                    // password text is kept out of the log
                    final boolean passwdf = args.getBoolean("passwdf");

                    HansaEditField editField = DoCreateEditField(
                            args.getInt       ("wn"),
                            args.getInt       ("tn"),
                            args.getInt       ("cn"),
                            args.getInt       ("fn"),
                            args.getCharSequence("text"),
                            args.getInt       ("keyboard_type"),
                            args.getBoolean   ("passwdf"),
                            null,
                            false
                    );
                    // The edit field has id 1 and its layout id 2; the handlers below look the
                    // field up by id 1 through editFieldDialog.
                    editField.setId(1);

                    editFieldLayout.setId(2);

                    editFieldLayout.addView(editField);

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

                    builder2.setView(editFieldLayout);

                    builder2.setTitle(args.getCharSequence("label"));

                    builder2.setInverseBackgroundForced(true);

                    builder2.setPositiveButton(
                              android.R.string.ok,
                              (DialogInterface dialogInterface, int i) -> {
                                      HansaEditField editFieldx = editFieldDialog.findViewById(1);
                                      InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                      mgr.hideSoftInputFromWindow(editFieldx.getWindowToken(), 0);
                                      Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + editFieldx.wn + "), HansaEditField text=" + (passwdf ? "(hidden)" : editFieldx.getText()));
                                      // The OK path only ends the edit; the text typed into the
                                      // field is left as it is.
                                      AppJniEditFieldEndEdit(editFieldx.wn, editFieldx.tn, editFieldx.cn, editFieldx.fn);
                                      removeDialog(3);
                                      editFieldDialog = null;
                                      ReloadLists(editFieldx.getWn());
                                  }
                            );

                    builder2.setNegativeButton(
                              android.R.string.cancel,
                              (DialogInterface dialogInterface, int i) -> {
                                      HansaEditField editFieldx = editFieldDialog.findViewById(1);
                                      // The original text is restored before the edit is ended, so
                                      // AppJniEditFieldEndEdit sees the value from before the
                                      // dialog.
                                      editFieldx.restoreOriginalText();
                                      InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                      mgr.hideSoftInputFromWindow(editFieldx.getWindowToken(), 0);
                                      Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + editFieldx.wn + "), HansaEditField text=" + (passwdf ? "(hidden)" : editFieldx.getText()));
                                      AppJniEditFieldEndEdit(editFieldx.wn, editFieldx.tn, editFieldx.cn, editFieldx.fn);
                                      removeDialog(3);
                                      editFieldDialog = null;
                                  }
                             );

                    builder2.setOnCancelListener((DialogInterface dialogInterface) -> {
                        HansaEditField editFieldx = editFieldDialog.findViewById(1);
                        editFieldx.restoreOriginalText();
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(editFieldx.getWindowToken(), 0);
                        Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + editFieldx.wn + "), HansaEditField text=" + (passwdf ? "(hidden)" : editFieldx.getText()));
                        AppJniEditFieldEndEdit(editFieldx.wn, editFieldx.tn, editFieldx.cn, editFieldx.fn);
                        removeDialog(3);
                        editFieldDialog = null;
                    });

                    editFieldDialog = builder2.create()	;

                    dialog = editFieldDialog;

                    editFieldDialog.show();

                    return dialog;
                }

            case 4:
                AlertDialog.Builder builder4 = new AlertDialog.Builder(this);

                builder4.setTitle(args.getCharSequence("label"));

                builder4.setInverseBackgroundForced(true);

                CharSequence[] radioButtonItems = GetRadioButtonListItems(
                        args.getInt ("wn"),
                        args.getInt ("cn"),
                        args.getInt ("item_count")
                );

                int radioButtonIndex = GetIndexInArrayOf(
                        radioButtonItems,
                        args.getCharSequence("value")
                    );

                // The group is looked up in the layout of wn and tn under cn plus 10000, e.g. cn 7
                // becomes 10007. It is kept so the OK handler knows which group to update.
                radioButtonDialogOwner = (HansaListRadioButtonGroup) GetLayout(
                        args.getInt("wn"),
                        args.getInt("tn")
                    ).findViewById(
                        args.getInt("cn") + 10000
                    );

                // A checked index of -1 leaves no item preselected.
                builder4.setSingleChoiceItems(
                        radioButtonItems,
                        radioButtonIndex,

                        //
                        //  The choice is read when OK is pressed:
                        //
                        (DialogInterface dialogInterface, int i) -> { }
                    );

                builder4.setPositiveButton(
                        android.R.string.ok,
                        (DialogInterface dialogInterface, int i) -> {
                            AlertDialog alertDialog = (AlertDialog) dialogInterface;
                            // getCheckedItemPosition() returns -1 when nothing is checked, and
                            // that value is passed on as it is.
                            AppJniSetSelectedRadioButton(
                                    radioButtonDialogOwner.getWn  (),
                                    radioButtonDialogOwner.getCn  (),
                                    alertDialog.getListView().getCheckedItemPosition()
                                );
                            removeDialog(4);
                            // Cleared on every exit path, so no group is held after the dialog
                            // closes.
                            radioButtonDialogOwner = null;
                        }
                    );

                builder4.setNegativeButton(
                        android.R.string.cancel,
                        (DialogInterface dialogInterface, int i) -> {
                            removeDialog(4);
                            radioButtonDialogOwner = null;
                        }
                    );

                builder4.setOnCancelListener((DialogInterface dialogInterface) -> {
                    removeDialog(4);
                    radioButtonDialogOwner = null;
                });

                dialog = builder4.create();

                dialog.show();
                return dialog;

            case 5:
                AlertDialog.Builder builder5 = new AlertDialog.Builder(this);

                builder5.setInverseBackgroundForced(true);

                CreateMatrixRow(
                        args.getInt ("wn" ),
                        args.getInt ("tn" ),
                        args.getInt ("cn" ),
                        args.getInt ("rwn")
                );

                // The list comes from layouts[wn].matrixRowAdapter, which must be set by the time
                // this runs.
                builder5.setAdapter(
                        layouts[ args.getInt ("wn") ].matrixRowAdapter,

                        (DialogInterface dialogInterface, int i) -> {
                            HansaControl control = (HansaControl)layouts[ CurrentWindow() ].matrixRowAdapter.controls.get (i);

                            // Only control type 2 is handled; the cast to HansaListEditField below
                            // depends on this check.
                            if (control.getControlType() != 2) {
                                return;
                            }

                            HansaListEditField editField = (HansaListEditField) control;

                            removeDialog(5);

                            // The adapter is cleared before the next dialog opens.
                            layouts[ CurrentWindow() ].matrixRowAdapter = null;

                            // A paste window named PASTECURDATE, in any letter case, opens the
                            // date picker (dialog 1) with keyboard type 5 and no password masking.
                            if (editField.getPasteWindowName ()	!= null
                                    && editField.getPasteWindowName ().toString().compareToIgnoreCase("PASTECURDATE")== 0)  {
                                Bundle dbundle = new Bundle();

                                dbundle.putInt    ("wn"      , control.getWn());
                                dbundle.putInt    ("tn"      , control.getTn());
                                dbundle.putInt    ("cn"      , control.getCn());
                                dbundle.putInt    ("fn"      , control.getFn());
                                dbundle.putInt    ("keyboard_type"  , 5   );
                                dbundle.putBoolean  ("passwdf"  , false                     );
                                dbundle.putCharSequence ("label"  , editField.getLabel ()       );
                                dbundle.putCharSequence ("text"     , editField.getValue() );

                                showDialog (1, dbundle);
                        } else if (editField.getPasteWindowName () != null) {
                                // Any other paste window gets the field's value, with the field's
                                // text selected first.
                                editField.editField            .selectAll                                      (                                   );
                                AppJniShowPasteWindow          (control.getWn ()                   , control.getCn(), control.getFn(), editField.getPasteWindowName ().toString(), editField.getValue ().toString()   );
                        reverse_next_animation =true;
                        } else {
                                // Without a paste window the field is edited in dialog 3 with its
                                // own keyboard type and password flag.
                                Bundle dbundle = new Bundle();

                                dbundle.putInt    ("wn"      , control.getWn());
                                dbundle.putInt    ("tn"      , control.getTn());
                                dbundle.putInt    ("cn"      , control.getCn());
                                dbundle.putInt    ("fn"      , control.getFn());
                                dbundle.putInt    ("keyboard_type"  , editField.getKeyboardType()                 );
                                dbundle.putBoolean  ("passwdf"  , editField.IsPasswordField()           );
                                dbundle.putCharSequence ("label"  , editField.getLabel()                );
                                dbundle.putCharSequence ("text"     , editField.getValue()          );

                                showDialog (3, dbundle);
                            }
                        }
                    );

            builder5.setPositiveButton (
                    android.R.string.ok,
                 (DialogInterface dialogInterface, int which) -> {
            AlertDialog alertDialog = (AlertDialog) dialogInterface;
            removeDialog (5);

            layouts[ CurrentWindow() ].matrixRowAdapter = null;
                    }
                );

            builder5.setNegativeButton(android.R.string.cancel,
                (DialogInterface dialogInterface, int i) -> {
                    removeDialog(5);

            layouts[ CurrentWindow() ].matrixRowAdapter = null;
               }
            );

            builder5.setOnCancelListener(
                     (DialogInterface dialogInterface) -> {
                                    removeDialog(5);
                                    layouts[ CurrentWindow() ].matrixRowAdapter = null;
                            }
            );

            dialog = builder5.create();

            dialog.show();
            return dialog;

            case 6:
            builder5 = new AlertDialog.Builder (this);

            builder5.setTitle   (args.getCharSequence ("title"));
            builder5.setMessage (args.getCharSequence ("str" ));

                    // Each button is added only when its label is non-empty. str1, str2 and str4
                    // must all be present in args, because a missing key gives null and length()
                    // then throws.
                    if (args.getCharSequence    ("str1").length () > 0)
                     { builder5.setPositiveButton (
                args.getCharSequence("str1"),

                     (DialogInterface dialogInterface, int i) -> {
                                     // The number passed back tells which button was chosen: 1, 2
                                     // or 4.
                                     AppJniTrippleChoiceSelected(1);
                                     removeDialog (6);
                        });
                }

                if (args.getCharSequence  ("str2").length () > 0)
                    { builder5.setNegativeButton (
                            args.getCharSequence ("str2"),
                         (DialogInterface dialogInterface, int i) -> {
                                    AppJniTrippleChoiceSelected(2);
                                    removeDialog (6);
                                   }
                           );
                }

                if (args.getCharSequence  ("str4").length () > 0)
                    { builder5.setNeutralButton (
                        args.getCharSequence ("str4"),

                         (DialogInterface dialogInterface, int i) -> {
                                    AppJniTrippleChoiceSelected(4);
                                    removeDialog (6);
                                   }
                              );
            }

            dialog = builder5.create();

            // Neither back nor an outside touch closes this dialog, so it closes only through one
            // of its buttons.
            dialog.setCancelable          (false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();

            return dialog;

            case 7:
                builder5 = new AlertDialog.Builder(this);

                builder5.setTitle (args.getCharSequence("title"));

                    if (args.getCharSequence("str1").length() > 0)  {
                        final int wn = args.getInt("wn");
                        builder5.setPositiveButton(
                                args.getCharSequence("str1"),

                                (DialogInterface dialogInterface, int i) -> {
                                    // Picker choice 0 belongs to the str1 button and 1 to the str2
                                    // button.
                                    DoImagePickerSelected(wn, 0);
                                    removeDialog(7);
                               });
                }

                if (args.getCharSequence("str2").length() > 0) {
                    final int wn = args.getInt("wn");
                    builder5.setNeutralButton(
                            args.getCharSequence("str2"),

                            (DialogInterface dialogInterface, int i) -> {
                            DoImagePickerSelected(wn, 1);
                            removeDialog (7);
                           }
                    );
                }

                dialog = builder5.create();

                dialog.setCancelable (false);
                dialog.setCanceledOnTouchOutside(false);

                dialog.show();

            return dialog;

            case 8:

                final int windowId = args.getInt("wn");

                builder5 = new AlertDialog.Builder(this);

                // The window's own layout becomes the dialog content, so it must have no other
                // parent at this point.
                builder5.setView(layouts[windowId].layout);

                    builder5.setOnCancelListener(
                        (DialogInterface dialogInterface) -> {
                                    removeDialog(8);

                                    // Back on the dialog is passed to the window only while the
                                    // window is not already closing.
                                    if (!layouts[windowId].isClosing)  {
                                        AppJniBackPressed(windowId);
                                    }
                               }
                            );

                            dialog = builder5.create();

                            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

                            // Starts from the dialog's current window attributes, so fields not
                            // set here keep their values.
                            wmlp.copyFrom(dialog.getWindow().getAttributes());

                            wmlp.gravity = Gravity.TOP | Gravity.LEFT;

                            dialog.show();

                            // The window is placed at the layout's x and y from the top-left
                            // corner and made at least as large as the layout's w and h.
                            wmlp.x = layouts[windowId].x;
                            wmlp.y = layouts[windowId].y;

                            wmlp.width = Math.max(wmlp.width, layouts[windowId].w);
                            wmlp.height = Math.max(wmlp.height, layouts[windowId].h);

                            dialog.getWindow().setAttributes(wmlp);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            return dialog;
                    }

            // Any other id gives no dialog.
            return null;
    }

    private class IdleHandler implements MessageQueue.IdleHandler {
        private final Looper looper;

        protected IdleHandler (Looper looper)  {
            this.looper = looper;
        }

        @Override
        public boolean queueIdle() {
            // A new Handler replaces uiEventsHandler on every idle call; it is bound to the looper
            // captured when ProcessEvents started.
            uiEventsHandler = new Handler(looper);
            uiEventsHandler.post(uiEventsTask);

            // Returning false removes this handler from the queue after its first call, so each
            // ProcessEvents call posts uiEventsTask once.
            return false;
        }
    }

    /**
     * True while a non-modal ProcessEvents loop is running.
     */
    private boolean processingEventsf ;

    public void ProcessEvents (boolean force) {
        final boolean wasProcessing = processingEventsf;

        // While events are being processed, a further call returns at once unless force is set; a
        // forced call nests another loop.
        if (wasProcessing && !force) {
                return;
            }

        final Looper queueLooper = Looper.myLooper();

        // The idle handler fires once the nested loop has drained its queue, then posts
        // uiEventsTask, so that task runs inside the loop started below.
        Looper.myQueue().addIdleHandler(
                new HansaActivity.IdleHandler(queueLooper)
        );

        // During a modal action the flag keeps its old value, so calls made from inside the loop
        // are not turned away by the check above.
        if (!AppJniIsModalAction()) {
                processingEventsf = true;
            }

        // Looper.loop() runs a nested message loop on this thread and returns only when the looper
        // quits or a dispatched message throws. A RuntimeException is caught here so that it ends
        // the nested loop and control goes back to the caller.
        try {
            Looper.loop();
        } catch (RuntimeException re) { }

        // Restores the caller's state rather than clearing it, so an outer ProcessEvents still
        // counts as processing after a nested one returns.
        processingEventsf = wasProcessing;
    }

    private final HansaLayout [] layouts;

    private AlertDialog editFieldDialog;

    private AlertDialog datePickerDialog;

    private AlertDialog serverRunningDialog;

    private HansaListRadioButtonGroup radioButtonDialogOwner;

    private boolean reverse_next_animation;

    public void CreateProgressDialog(int value, int total, String msg) {
        if (splashLayout != null)  {
            final View loadinglayout = splashLayout.findViewById(R.id.splash_rel_layout);

            ((Button) loadinglayout.findViewById(R.id.continue_button)).setVisibility(View.INVISIBLE);

            final ProgressBar pb = (ProgressBar) splashLayout.findViewById(R.id.splash_rel_layout).findViewById(R.id.progress_bar);

            pb.setMax(total);

            int p;

            // Steps the bar one unit at a time from its current progress up to value. If value is
            // below the current progress nothing changes, so the splash bar never moves backwards.
            for (p=pb.getProgress(); p<=value; p++)  {
                pb.setProgress(p);
            }

            // Once value reaches total the splash is dropped for good and later calls take the
            // branch below. Window 2 is shown before window 1, and only if it exists.
            if (value >= total)  {
                pb.setVisibility(View.INVISIBLE);
                splashLayout = null;

                if (layouts[2] != null)  {
                    ShowLayout(2, true);
                }
                ShowLayout(1, true);
            }
        } else if (gpb==null && CurrentWindow()>0)  {
                // Reached only when no splash is shown, no bar is active and CurrentWindow() is
                // above 0; while gpb is set, later calls leave the bar as it is.
                final ViewGroup layout     = GetLayout (CurrentWindow(), 0);

                gpb = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);

                if (layout != null)  {
                    final float DENSITY  = HansaActivity.Pixel.GetDensity(this);

                    RelativeLayout barLayout = new RelativeLayout(this);
                        barLayout.setBackgroundColor(
                                getResources().getColor(
                                    R.color.window_bg_color,
                                    getTheme()
                                )
                            );

                    // The strip size is 180 scaled by density and truncated, e.g. 495 px at
                    // density 2.75.
                    RelativeLayout.LayoutParams barParams = Helpers.RelativeLayoutParamsMY((int)(180 * DENSITY));
                        barParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    barParams.leftMargin  = Pixel.FromM4(this, 10);
                    barParams.rightMargin = Pixel.FromM4(this, 10);

                    layout.addView(barLayout, barParams);

                    TextView progressLabel = new TextView (this);

                    progressLabel.setFocusable (false);
                    progressLabel.setSingleLine(true);
                    progressLabel.setText      (msg);

                    RelativeLayout.LayoutParams labelParams = Helpers.RelativeLayoutParamsMY((int)(50 * DENSITY));
                        labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    progressLabel.setLayoutParams (labelParams);

                    barLayout.addView(progressLabel, labelParams);

                    progressLabel.setTextAppearance (this, android.R.style.TextAppearance_Large);
                    progressLabel.setGravity(Gravity.CENTER);

                    RelativeLayout.LayoutParams centerParams = Helpers.RelativeLayoutParamsMY((int)(150 * DENSITY));

                    centerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    gpb.setMinimumHeight(30);
                    gpb.setMinimumWidth(180);

                    gpb.setLayoutParams (centerParams);

                    barLayout.addView(gpb, centerParams);
                }

                gpb.setProgress     (0      );
                // Every new bar starts as an indeterminate bar on a 0 to 100 scale.
                gpb.setMax          (100    );
                gpb.setIndeterminate(true   );


                if (total > 0)  {
                    // Integer percentage, e.g. value 3 of total 8 gives 37. With total 0 or less
                    // this step is skipped, so there is no division by zero.
                    gpb.setProgress (100 * value / total);

                    ((RelativeLayout) gpb.getParent()).setVisibility(View.VISIBLE);
                    gpb.setVisibility( View.VISIBLE);
                    }

                // At or past total the bar and its strip are hidden and gpb is cleared, so the
                // next call builds a new bar.
                if (value >= total)  {
                ((RelativeLayout) gpb.getParent()).setVisibility(View.INVISIBLE);
                gpb.setVisibility( View.INVISIBLE);
                gpb = null;
                    }
                }

    }

    private ProgressBar       gpb                      = null;

    public void CreateServerRunningDialog() {
        // Dialog 2 is shown only while no server-running dialog is open.
        if (serverRunningDialog == null)  {
            showDialog(2);
        }
    }

public void StartTimer (int foreground, long function) {
    foregroundInterval = foreground;
    // The background interval is 120 times the foreground one, e.g. 500 ms gives 60000 ms.
    backgroundInterval = foreground * 120;
    timerInterval      = foreground;

    // Without a timerHandler the intervals are still stored, but nothing is scheduled and function
    // is not kept.
    if (timerHandler != null)	{
        // Pending runs are removed first so repeated calls keep a single scheduled run; the first
        // run comes after the foreground interval.
        timerHandler.removeCallbacks(timerTask);
        timerHandler.postDelayed(timerTask, timerInterval);

        appTimerFunc      = function;
    }
}

private void StartEngine  () {
    // Starts only once. new Handler() binds to the calling thread's looper, and the task is posted
    // to it rather than run here.
    if (startEngineHandler == null) {
        startEngineHandler = new Handler();  startEngineHandler.post   ( startEngineTask );
    }
}

    private void StopEngine()   {
        AppJniStopEngine();
    }

    //
    //  Builds the window's root layout: top bar, content area and bottom bar.
    //  An existing layout is reused unless rebuild is set.
    //
    public boolean CreateLayout(int wn, boolean rebuild, boolean makeCurrent) {
        // wn indexes layouts directly and must lie within the array.
        HansaLayout existingLayout = layouts[wn];
        boolean created = false;

        // With rebuild set, layouts[wn] must already exist, because its layout is reused and
        // cleared.
        if (existingLayout != null && !rebuild)  {
            Log.w("HansaActivity", "CreateLayout(" + wn + ") - Reused");
        } else {
            if (makeCurrent)  {
                SetCurrentWindow(wn);
            }

            if (!rebuild)  {
                rootLayout = new LinearLayout(this);
            } else {
                rootLayout = layouts[wn].layout;
                rootLayout.removeAllViews();
            }

            rootLayout.setOrientation(LinearLayout.VERTICAL);

            RelativeLayout topLayout = new RelativeLayout(this);
            // The children go at fixed indexes: top bar 0, content 1, bottom bar 2.
            rootLayout.addView(topLayout, 0, Helpers.LinearLayoutParamsMW());

            RelativeLayout contentLayout = new RelativeLayout(this);
            LinearLayout.LayoutParams contentParams = Helpers.LinearLayoutParamsMW();
            // Weight 1 lets the content area take all the height the bars leave free.
            contentParams.weight = 1.0F;

            contentLayout.setBackgroundColor(getResources().getColor(R.color.window_bg_color, getTheme()));

            if (AppJniWindowIsNamedClass(wn, "SetupHostingWClass"))  {
                contentLayout.setBackgroundColor(getResources().getColor(R.color.brand_color_dark, getTheme()));
            }

            if (AppJniWindowIsNamedClass(wn, "NPTSIVCashDClass"))  {
                // This window class is locked to portrait and gets a 40 dp top strip. The
                // separator 390 dp from the left is added only when GetDeviceOrientation() returns
                // 0.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                View topView = new View(this);
                topView.setId(R.id.pos_top_view);
                topView.setBackgroundColor(getResources().getColor(R.color.pos_window_top_color, getTheme()));
                contentLayout.addView(topView, Helpers.RelativeLayoutParamsMY(Pixel.FromDP(this, 40)));

                if (GetDeviceOrientation() == 0)  {
                    View separatorView = new View(this);
                    separatorView.setId(R.id.pos_top_separator);
                    separatorView.setBackgroundColor(getResources().getColor(R.color.pos_window_separator_color, getTheme()));

                    RelativeLayout.LayoutParams separatorParams = Helpers.RelativeLayoutParamsXW(Pixel.FromDP(this, 1));
                    separatorParams.leftMargin = Pixel.FromDP(this, 390);
                    contentLayout.addView(separatorView, separatorParams);
                }
            }

            rootLayout.addView(contentLayout, 1, contentParams);

            RelativeLayout bottomBar = (RelativeLayout) getLayoutInflater().inflate(R.layout.bottombar, null);
            // The bottom bar starts with zero height.
            LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            rootLayout.addView(bottomBar, 2, bottomParams);

            LinearLayout buttonRow = new LinearLayout(this);
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);

            RelativeLayout.LayoutParams rowParams = Helpers.RelativeLayoutParamsWW();
            rowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomBar.addView(buttonRow, rowParams);

            rootLayout.setId(wn);

            // A new HansaLayout is registered only on a first build; a rebuild keeps the existing
            // entry.
            if (!rebuild)  {
                layouts[wn] = new HansaLayout(wn, rootLayout);
            }

            // overlayf is reset on both a first build and a rebuild.
            layouts[wn].overlayf = false;
            created = true;
        }

        // True when the layout was built or rebuilt, false when an existing one was reused.
        return created;
    }

}
