/*
 * Shows a one-button dialog with a title, a message and a confirm label, full-screen over a
 * transparent background, through startDialog. The constructor only stores the texts and the
 * callback. onCreate runs when the dialog is first shown; it inflates custom_alert_dialog, binds
 * the views and fills them.
 */
package com.pelleza.hims.tv.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.common.BaseDialog;
import com.pelleza.hims.tv.R;

public class CustomAlertDialog extends BaseDialog {
    String title;
    String desc;
    String button;
    Runnable onConfirm;

    TextView alertTitle;
    TextView alertMessage;
    Button confirmButton;
    Context context;

    public CustomAlertDialog(Context context, String title, String desc, String button, Runnable onConfirm) {
        super(context);
        this.title = title;
        this.desc = desc;
        this.button = button;
        this.onConfirm = onConfirm;
        this.context = context;
    }

    /**
     * Shows the dialog, then widens its window to MATCH_PARENT both ways. It hides the system bars
     * in sticky immersive mode and clears FLAG_NOT_FOCUSABLE so the dialog can take key focus. The
     * attributes are copied first so only the size changes.
     */
    public static void startDialog(Context context, String title, String desc, String button, Runnable onConfirm) {
        CustomAlertDialog dialog = new CustomAlertDialog(context, title, desc, button, onConfirm);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LOW_PROFILE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setAttributes(wmlp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which would otherwise
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_alert_dialog);

        alertTitle = (TextView) findViewById(R.id.alertTitle);
        alertMessage = (TextView) findViewById(R.id.alertMessage);
        confirmButton = (Button) findViewById(R.id.confirmButton);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before onConfirm runs; a null onConfirm just closes it.
                dismiss();
                if(onConfirm != null)
                    onConfirm.run();
            }
        });

        alertTitle.setText(title);
        alertMessage.setText(desc);
        confirmButton.setText(button);
    }
}
