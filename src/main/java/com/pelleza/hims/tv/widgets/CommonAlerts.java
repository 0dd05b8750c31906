/*
 * Static helpers that build the app's styled dialogs: a spinner that appears only if work is still
 * running after one second, one-button and yes/no alerts, a full-screen list picker, and a check
 * that sends the user to the subscription screen on an HTTP 406 reply. The two text alerts are
 * always built and shown on the main looper. They run directly when already on it and are posted
 * otherwise. They style their buttons through customButton only after show. The spinner and
 * hideProgressDialog share state through the dialog's max value, which hideProgressDialog sets to
 * DO_NOT_SHOW_PROGRESS so that a pending delayed show turns into a dismiss.
 */
package com.pelleza.hims.tv.widgets;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.InsetDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.common.SystemUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.adapters.SimpleSelectFromListAdapter;
import com.pelleza.hims.tv.api.SimpleNameIconItem;
import com.pelleza.hims.tv.screens.ActivitySubscriptionNotFound;
import com.pelleza.hims.tv.screens.SimpleSelectItemDialog;
import com.alvetor.LP;

import java.util.ArrayList;

import retrofit2.Response;

public class CommonAlerts {
    /**
     * Marker stored in a ProgressDialog's max to record that the dialog was hidden; the delayed
     * task in showProgressDialog reads it back instead of showing.
     */
    static int DO_NOT_SHOW_PROGRESS = 666;

    public static ProgressDialog showProgressDialog(Context context, final String title)
    {
        return showProgressDialog(context, title, null, null);
    }
    public static ProgressDialog showProgressDialog(Context context, final String title, final Runnable operation, final Runnable cancelAction)
    {
        // The dialog is returned before it is on screen; hideProgressDialog closes it whether or
        // not the one-second show has happened yet.
        final ProgressDialog progressDialogFinal = new ProgressDialog(context, R.style.progressDialogStyle);
        progressDialogFinal.setMessage(title);
        progressDialogFinal.setIndeterminate(true);
        progressDialogFinal.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialogFinal.setCancelable(false);
        progressDialogFinal.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        if (cancelAction != null) {
            progressDialogFinal.setButton(DialogInterface.BUTTON_NEGATIVE, LP.tr("cancel", R.string.cancel), new DialogInterface.OnClickListener(){
                @ Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
        }

        // Showing is deferred by 1000 ms on the main looper so short operations never flash the
        // spinner. Example: hideProgressDialog at 300 ms sets the marker and dismisses the
        // still-hidden dialog; at 1000 ms this task sees the marker and dismisses again instead of
        // showing.
        Handler handler=new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {@Override public void run() {
            try {
                if (progressDialogFinal.getMax() != DO_NOT_SHOW_PROGRESS) {
                    progressDialogFinal.show();
                } else {
                    progressDialogFinal.dismiss();
                }
            }catch (Throwable t)
            {
            }
        }}, 1000);

        // The operation is posted to the calling thread's looper rather than run inline, so it
        // starts after this method has returned the dialog; the calling thread needs a Looper.
        if (operation != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    operation.run();
                }
            });
        }
        return progressDialogFinal;
    }

    public static void showSimpleAlert(final Context context, final String alertText)
    {
        showSimpleAlert(context, alertText, null, -1);
    }

    /**
     * actionOnOk may be null and runs after OK closes the dialog; an iconRes of -1 means no icon.
     * Callable from any thread.
     */
    public static void showSimpleAlert(final Context context, final String alertText, final Runnable actionOnOk, final int iconRes)
    {
        final Runnable showTask = new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.progressDialogStyle);
                    builder.setTitle(" ")
                            .setMessage(alertText)
                            .setCancelable(false)
                            .setPositiveButton(LP.tr("ok", R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (actionOnOk != null) {
                                                actionOnOk.run();
                                            }
                                        }
                                    });
                    if (iconRes != -1) {
                        builder.setIcon(iconRes);
                    }
                    AlertDialog alert = builder.create();
                    // Setting the default InsetDrawable background's alpha to 0 makes the frame
                    // behind the content transparent. If the background is another type, the cast
                    // throws, the catch logs it, and the dialog is never shown.
                    InsetDrawable d = ( InsetDrawable )( alert.getWindow().getDecorView().getBackground() );
                    d.setAlpha( 0 );
                    alert.show();

                    // getButton returns the button only once the dialog is shown, so styling has
                    // to follow show().
                    Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    customButton(context, okButton);
                }catch (Throwable th)
                {
                    Log.e("TAG", th.toString());
                }
            }
        };
        // On the main thread the dialog exists when this method returns; from another thread it
        // appears later, when the posted task runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // UI thread
            showTask.run();
        } else {
            // not UI thread
            new Handler(Looper.getMainLooper()).post(showTask);
        }
    }

    /**
     * Unlike showSimpleAlert this dialog is cancelable, and cancelling with back runs neither
     * action, so a caller that relies on one of the two callbacks gets neither.
     */
    public static void showConfirmAlert(final Context context, final String alertText, final Runnable actionOnOk, final Runnable actionNO)
    {
        final Runnable showTask = new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.progressDialogStyle);
                    builder.setTitle(" ")
                            .setMessage(alertText)
                            .setCancelable(true)
                            .setPositiveButton(LP.tr("yes", R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (actionOnOk != null) {
                                                actionOnOk.run();
                                            }
                                        }
                                    })
                            .setNegativeButton(LP.tr("no", R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (actionNO != null) {
                                                actionNO.run();
                                            }
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    InsetDrawable d = ( InsetDrawable )alert.getWindow().getDecorView().getBackground();
                    d.setAlpha( 0 );
                    alert.show();

                    Button cancelButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    customButton(context, cancelButton);
                    Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    customButton(context, okButton);

                }catch (Throwable th)
                {
                    Log.e("TAG", th.toString());
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // UI thread
            showTask.run();
        } else {
            // not UI thread
            new Handler(Looper.getMainLooper()).post(showTask);
        }
    }

    /**
     * Gives a shown dialog button the frame drawable, the caption text color and left and right
     * margins from SystemUtils.dpInPX(context, 10). The cast assumes a LinearLayout parent; any
     * failure is swallowed and leaves the remaining steps undone.
     */
    static void customButton(Context context, Button button)
    {
        try {
            if (button != null && context != null) {
                button.setBackgroundResource(R.drawable.dialog_button_frames);
                button.setTextColor(context.getResources().getColor(R.color.colorTextCaption));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
                int margin = SystemUtils.dpInPX(context, 10);
                params.setMargins(margin, 0, margin, 0);
                button.setLayoutParams(params);
            }
        } catch (Throwable th)
        {
        }
    }

    /**
     * The marker is set first so a show still pending from showProgressDialog becomes a dismiss. A
     * visible dialog is dismissed 500 ms later on the main looper, and a not-yet-shown one is
     * dismissed at once.
     */
    public static void hideProgressDialog(final ProgressDialog progressDialog)
    {
        try {
            progressDialog.setMax(DO_NOT_SHOW_PROGRESS);
            if (progressDialog.isShowing()) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDialog.dismiss();
                        } catch (Throwable error) {
                            error.printStackTrace();
                        }
                    }
                }, 500);
            } else {
                progressDialog.dismiss();
            }
        } catch (final Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * Shows SimpleSelectItemDialog full-screen with a transparent background. A selection first
     * dismisses the dialog, then forwards item and index to selectItemListener, which must not be
     * null. The returned dialog lets the caller close it without a selection.
     */
    public static Dialog showSelectFromListDialog(Context context, ArrayList<SimpleNameIconItem> items, String caption, SimpleSelectFromListAdapter.SelectItemListener selectItemListener)
    {
        final SimpleSelectItemDialog simpleSelectItemDialog = new SimpleSelectItemDialog(context);
        simpleSelectItemDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); //setup fullscreen dialog
        // Copying the current attributes means only width and height change when they are applied
        // after show.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(simpleSelectItemDialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        simpleSelectItemDialog.show();
        simpleSelectItemDialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // Clearing FLAG_NOT_FOCUSABLE lets the window take focus and key events.
        simpleSelectItemDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        simpleSelectItemDialog.getWindow().setAttributes(wmlp);
        //END:setup fullscreen dialog
        simpleSelectItemDialog.setParams(items, caption, new SimpleSelectFromListAdapter.SelectItemListener() {
            @Override
            public void onSelectItem(SimpleNameIconItem v1, int index) {
                simpleSelectItemDialog.dismiss();
                selectItemListener.onSelectItem(v1, index);
            }
        });
        return simpleSelectItemDialog;
    }

    /**
     * Returns true only for HTTP 406, after opening ActivitySubscriptionNotFound and finishing the
     * activity, so callers should stop handling the response. Example: 406 returns true and closes
     * the screen; 401 or 500 return false with no side effect.
     */
    public static boolean isShownSpecialErrorWindow(AppCompatActivity activity, Response<?> response) {
        if (response.code() == 406/*NOT_ACCEPTABLE*/) {
            //show screen SubscriptionNotFound
            Intent intent = new Intent(activity, ActivitySubscriptionNotFound.class);
            activity.startActivity(intent);
            activity.finish();
            return true;
        }
        return false;
    }

}
