/*
 * Prompts the viewer to install a pending update whose data sits in StaticMemory. The screen
 * closes at once when there is no such data. Otherwise it shows the saved logo and a button that
 * passes that update data to FileUtility.runUpdateApplication. Back is ignored while
 * AppDecisionConfig.forgidExitFromUpdateActivity is set, so the prompt can be made impossible to
 * leave.
 */
package com.pelleza.hims.tv.screens;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.common.BaseActivity;
import com.common.FileUtility;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.api.NetworkService;
import com.dalvivio.ImageUtils;

public class ActivityHaveUpdates extends BaseActivity {

    Button download_and_install;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_have_updates);
        if(StaticMemory.instance().layoutsInfo != null && StaticMemory.instance().layoutsInfo.backgroundAdditionalImage != null)
            ImageUtils.runLoadURLToViewBackground(ActivityHaveUpdates.this, StaticMemory.instance().layoutsInfo.backgroundAdditionalImage, findViewById(R.id.mainView), 0);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Without update data the button has nothing to install, so the screen closes before
        // anything else is wired up.
        if(StaticMemory.instance().updatesMetta == null)
        {
            finish();
            return;
        }
        try {
            NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);
        }
        catch (Throwable t)
        {

        }
        ImageView logoImageView = (ImageView) findViewById(R.id.logoImageView);
        String lastLogoImageUrl = PrefUtils.getSavedLogoImageUrl(ActivityHaveUpdates.this);
        // A null or empty saved URL leaves the logo that the layout defines.
        if(lastLogoImageUrl != null && !lastLogoImageUrl.isEmpty()) {
            ImageUtils.runLoadURLToImageView(ActivityHaveUpdates.this, lastLogoImageUrl, logoImageView);
        }
        download_and_install = (Button) findViewById(R.id.download_and_install);
        // Reads the update data from StaticMemory again at click time, not a copy taken in
        // onCreate.
        download_and_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // download
                FileUtility.runUpdateApplication(ActivityHaveUpdates.this, StaticMemory.instance().updatesMetta);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);
    }

    @Override
    public void onBackPressed() {
        // With the flag set, back is swallowed and the screen stays; otherwise the normal back
        // handling closes it.
        if(!AppDecisionConfig.forgidExitFromUpdateActivity)
            super.onBackPressed();
    }
}
