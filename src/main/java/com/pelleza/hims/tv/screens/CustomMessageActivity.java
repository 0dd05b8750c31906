/*
 * Full-screen message screen whose title and text come from the intent extras ARG_TITLE and
 * ARG_MESSAGE. Its one button finishes it. Like the other screens, it registers with
 * NetworkService and applies the optional background image.
 */
package com.pelleza.hims.tv.screens;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.common.BaseActivity;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.api.NetworkService;
import com.dalvivio.ImageUtils;

public class CustomMessageActivity extends BaseActivity {

    /**
     * Intent extra keys a caller sets before starting this activity.
     */
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_MESSAGE = "arg_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_message);
        // make full screen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);


        // initialize widgets
        TextView alertTitle = (TextView) findViewById(R.id.alertTitle);
        TextView alertMessage = (TextView) findViewById(R.id.alertMessage);
        // The view with id confirmButton acts as the close button.
        Button cancelButton = (Button) findViewById(R.id.confirmButton);

        // handle click of the cancel button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomMessageActivity.this.finish();
            }
        });

        // A missing extra yields null, which TextView.setText shows as empty text.
        String titleString = getIntent().getStringExtra(ARG_TITLE);
        String messageString = getIntent().getStringExtra(ARG_MESSAGE);

        // set title and message
        alertTitle.setText(titleString);
        alertMessage.setText(messageString);

        // The background is applied only when layoutsInfo and its image URL are both present.
        if (StaticMemory.instance().layoutsInfo != null && StaticMemory.instance().layoutsInfo.backgroundAdditionalImage != null){
            ImageUtils.runLoadURLToViewBackground(this, StaticMemory.instance().layoutsInfo.backgroundAdditionalImage, findViewById(R.id.mainView), 0f);
        }
    }
}
