/*
 * A full-screen rating dialog. It has a RatingBar that starts at 5 and that left and right keys
 * move in whole steps, optional custom title and description texts, and an OK button that closes
 * the dialog and passes the rating to a RatingAlertListener. startDialog stores the custom texts
 * on the instance before show(). show() triggers onCreate, which applies them.
 */
package com.pelleza.hims.tv.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.common.BaseDialog;
import com.pelleza.hims.tv.R;

public class RatingAlertDialog extends BaseDialog {
    RatingBar ratingBar;
    Button okButton;
    RatingAlertListener listener;
    Context context;
    String customTitle;
    String customDesc;
    TextView rateTitle;
    TextView rateDesc;

    /**
     * This class calls it only from the OK button, once per press, with the bar's current value.
     */
    public interface RatingAlertListener{
        void onRatingSelected(float rating);
    }

    public RatingAlertDialog(@NonNull Context context, RatingAlertListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
    }

    public static void startDialog( Context context, RatingAlertListener listener)
    {
        // Passing null for both texts keeps whatever the layout defines.
        startDialog( context, listener, null, null );
    }

    public static void startDialog( Context context, RatingAlertListener listener ,String customTitle, String customDesc)
    {
        RatingAlertDialog dialog = new RatingAlertDialog(context, listener);
        dialog.customTitle = customTitle;
        dialog.customDesc = customDesc;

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
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Left and right move the rating by one inside the range 1 to 5. From 5, LEFT gives 4.
        // Pressing LEFT at 1, or RIGHT at 5, falls through to super, so the key is not consumed
        // here.
        if( keyCode == KeyEvent.KEYCODE_DPAD_LEFT && ratingBar.getRating() > 1)
        {
            ratingBar.setRating( ratingBar.getRating() - 1 );
            return true;
        }else if( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && ratingBar.getRating() < 5)
        {
            ratingBar.setRating( ratingBar.getRating() + 1 );
            return true;
        }else
            return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rating_alert_dialog);
        ratingBar = (RatingBar)findViewById( R.id.ratingBar );

        // Starts at 5, the same upper bound onKeyUp uses, so pressing OK with no key presses
        // reports the preset value.
        ratingBar.setRating(5);

        rateTitle = (TextView)findViewById( R.id.rateTitle );
        rateDesc = (TextView)findViewById( R.id.rateDesc );

        if( customTitle != null )
            rateTitle.setText( customTitle );

        if( customDesc != null )
            rateDesc.setText( customDesc );

        okButton = (Button)findViewById( R.id.okButton );
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is read after dismiss(). The bar is still held in the field, so its
                // value is still available.
                dismiss();
                listener.onRatingSelected( ratingBar.getRating() );
            }
        });
    }



}
