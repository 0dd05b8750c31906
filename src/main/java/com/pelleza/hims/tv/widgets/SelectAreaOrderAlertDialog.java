/*
 * A full-screen dialog offering up to two actions, orderInRoom and reserveTable, each supplied as
 * a Runnable. startDialog creates and shows it with the same immersive, focusable, full-screen
 * window setup as the other dialogs. onCreate shows a button only when its Runnable is non-null,
 * and a click closes the dialog first and then runs the chosen action.
 */
package com.pelleza.hims.tv.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.common.BaseDialog;
import com.pelleza.hims.tv.R;

public class SelectAreaOrderAlertDialog extends BaseDialog {
    Runnable orderInRoom;
    Runnable reserveTable;
    Context context;
    Button orderInRoomButton;
    Button reserveTableButton;

    public SelectAreaOrderAlertDialog(@NonNull Context context, Runnable orderInRoom, Runnable reserveTable) {
        super(context);
        this.context = context;
        this.reserveTable = reserveTable;
        this.orderInRoom = orderInRoom;
    }

    /**
     * Either Runnable may be null; with both null, neither of the two buttons is shown.
     */
    public static void startDialog( Context context, Runnable orderInRoom, Runnable reserveTable)
    {
        SelectAreaOrderAlertDialog dialog = new SelectAreaOrderAlertDialog(context, orderInRoom, reserveTable);

        // The attributes are copied and widened here, but they are set on the window only after
        // show() and the system-UI changes.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();

        {
            View decorView = dialog.getWindow().getDecorView();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_area_order_alert_dialog);

        orderInRoomButton = (Button)findViewById( R.id.orderInRoomButton );
        // Hiding the button for a null action keeps the click handlers below from running a null
        // Runnable.
        orderInRoomButton.setVisibility( orderInRoom != null ? View.VISIBLE: View.GONE );

        reserveTableButton = (Button)findViewById( R.id.reserveTableButton );
        reserveTableButton.setVisibility( reserveTable != null ? View.VISIBLE: View.GONE );

        orderInRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() comes before run(), so the dialog is already closed even if the action
                // throws.
                dismiss();
                orderInRoom.run();
            }
        });

        reserveTableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                reserveTable.run();
            }
        });
    }
}
