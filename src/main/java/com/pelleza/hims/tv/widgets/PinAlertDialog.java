/*
 * A full-screen PIN entry dialog. Digits come from on-screen buttons or from number keys, and the
 * apply button checks the text either through CommonRequest.runCheckPin or against a PIN the
 * caller supplied. startDialog is the entry point, and it skips the dialog entirely while the last
 * PIN accepted by runCheckPin is still within its grace period. That time is kept in a static
 * field shared by all instances. On success the caller's Runnable runs and the dialog closes; on
 * failure a toast appears and the entered text is kept.
 */
package com.pelleza.hims.tv.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.common.BaseDialog;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.CommonRequest;
import com.alvetor.LP;

public class PinAlertDialog extends BaseDialog {

    Button applyPin;
    TextView pinTextView;
    Runnable onPinEnteredSuccess;
    Context context;
    /**
     * When non-null, the apply button compares the entry with this value directly instead of
     * calling runCheckPin. In that case the grace period is neither used nor renewed.
     */
    String waitingCustomPin = null;

    /**
     * Time in milliseconds of the last PIN accepted by runCheckPin. It is static, so it covers
     * every dialog. It starts at 0, so the dialog is shown until a PIN has been accepted.
     */
    static long lastPinEnterdDate = 0;

    /**
     * Grace period in milliseconds, found by multiplying the minutes by 60000; for example, 5
     * minutes gives 300000 ms.
     */
    final static long enterPinDalay = AppDecisionConfig.defaultPinDelayMin * 60000;

    public PinAlertDialog(@NonNull Context context, Runnable onPinEnteredSuccess) {
        super(context);
        this.onPinEnteredSuccess = onPinEnteredSuccess;
        this.context = context;
    }

    public static void startDialog( Context context, Runnable onPinEnteredSuccess)
    {
        startDialog( context, null, onPinEnteredSuccess);
    }

    public static void startDialog( Context context, String waitingCustomPin, Runnable onPinEnteredSuccess)
    {
        // Only the runCheckPin path can skip the dialog. With no custom PIN and a 300000 ms
        // period, a call 100000 ms after the last accepted PIN runs the callback at once, while a
        // call 400000 ms after shows the dialog.
        if( waitingCustomPin == null &&  (System.currentTimeMillis() < lastPinEnterdDate + enterPinDalay) )
        {
            onPinEnteredSuccess.run();
        }else {
            PinAlertDialog dialog = new PinAlertDialog(context, onPinEnteredSuccess);
            dialog.waitingCustomPin = waitingCustomPin;


            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The window's attributes are copied and widened to MATCH_PARENT in both directions
            // here. They are applied only after show() and after the system-UI changes below.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

            dialog.show();

            {
                View decorView = dialog.getWindow().getDecorView();
                // Hides the status and navigation bars in sticky immersive mode. Clearing
                // FLAG_NOT_FOCUSABLE then lets the dialog window take key input, which the number
                // keys and D-pad need.
                int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                decorView.setSystemUiVisibility(uiOptions);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }

            dialog.getWindow().setAttributes(lp);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // KEYCODE_0..KEYCODE_9 are consecutive, so keyCode - KEYCODE_0 is the digit, e.g. KEYCODE_5
        // appends "5". Digits and delete are consumed on key up; other keys go to super.
        if ((KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9) || keyCode == KeyEvent.KEYCODE_DEL) {
            if (keyCode == KeyEvent.KEYCODE_DEL)
                onTextErase();
            else {
                String text = "" + pinTextView.getText() + (keyCode - KeyEvent.KEYCODE_0);
                pinTextView.setText(text);
            }
            return true;
        }else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if a feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pin_alert_dialog);

        pinTextView = findViewById( R.id.pinTextView );
        applyPin = (Button)findViewById( R.id.applyPin );

        applyPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two checking paths. Without a custom PIN, runCheckPin decides which of the two
                // lambdas runs. With a custom PIN, the check is a plain string comparison in this
                // method.
                if( waitingCustomPin == null ) {
                    CommonRequest.runCheckPin(context, pinTextView.getText().toString(),
                            ()->{  // PIN RIGHT
                                // Recording the time before running the callback opens the grace
                                // period that startDialog checks, so another startDialog call
                                // within it skips the dialog.
                                lastPinEnterdDate = System.currentTimeMillis();
                                onPinEnteredSuccess.run();
                                dismiss();
                            },
                            ()->{  // PIN WRONG
                                Toast.makeText(context, LP.tr("wrongpin", R.string.wrongpin), Toast.LENGTH_LONG).show();
                            }
                    );
                }else{
                    // Only an exact match succeeds; on a mismatch the entered text is left in
                    // place so it can be edited.
                    if( waitingCustomPin.equals( pinTextView.getText().toString() ) ) {
                        onPinEnteredSuccess.run();
                        dismiss();
                    }else{
                        Toast.makeText(context, LP.tr("wrongpin", R.string.wrongpin), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        findViewById( R.id.pinButtonB0 ).setOnClickListener( pinButtonListener );
        Button pinButton1 = findViewById( R.id.pinButtonB1 );
        pinButton1.setOnClickListener( pinButtonListener );
        // Button 1 gets the initial focus, so D-pad navigation starts on the keypad.
        pinButton1.requestFocus();
        findViewById( R.id.pinButtonB2 ).setOnClickListener( pinButtonListener );
        findViewById( R.id.pinButtonB3 ).setOnClickListener( pinButtonListener );
        findViewById( R.id.pinButtonB4 ).setOnClickListener( pinButtonListener );
        findViewById( R.id.pinButtonB5 ).setOnClickListener( pinButtonListener );
        findViewById( R.id.pinButtonB6 ).setOnClickListener( pinButtonListener );
        findViewById( R.id.pinButtonB7 ).setOnClickListener( pinButtonListener );
        findViewById( R.id.pinButtonB8 ).setOnClickListener( pinButtonListener );
        findViewById( R.id.pinButtonB9 ).setOnClickListener( pinButtonListener );

        findViewById( R.id.pinButtonB0 ).setOnClickListener( pinButtonListener );

        findViewById( R.id.pinButtonErrase ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTextErase();
                    }
                });
    }

    /**
     * Shared by the digit buttons. It appends the clicked button's label, so each button's text is
     * what gets entered; for example, a button labelled 7 turns 12 into 127.
     */
    View.OnClickListener pinButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String label = ((Button)v).getText().toString();

            String text = pinTextView.getText() + label;

            pinTextView.setText(text);
        }
    };

    /**
     * Drops the last character, and on empty text it sets the empty string again. Both the erase
     * button and the delete key use it.
     */
    private void onTextErase() {
        String text = pinTextView.getText().toString();
        if( text.length() > 0 )
            text = text.substring(0, text.length() - 1);
        pinTextView.setText(text);
    }

}
