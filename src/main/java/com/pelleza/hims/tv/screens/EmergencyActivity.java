/*
 * Full-screen host for FragmentEmergency, with the same slide animations, NetworkService
 * registration and optional background as the other screens. Back is swallowed, so the screen
 * closes only when code finishes it.
 */
package com.pelleza.hims.tv.screens;

import android.os.Bundle;
import android.view.WindowManager;

import com.common.BaseActivity;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.api.NetworkService;
import com.dalvivio.ImageUtils;

public class EmergencyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_emergency);
        // make full screen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);


        // Replaces whatever is in the container and tags the fragment "Emergency".
        FragmentEmergency fragmentEmergency = new FragmentEmergency();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out)
                .replace(R.id.container, fragmentEmergency, "Emergency")
                .commit();

        if (StaticMemory.instance().layoutsInfo != null && StaticMemory.instance().layoutsInfo.backgroundAdditionalImage != null){
            ImageUtils.runLoadURLToViewBackground(this, StaticMemory.instance().layoutsInfo.backgroundAdditionalImage,
                    findViewById(R.id.mainView), 0f);
        }
    }

    /**
     * Left empty on purpose: not calling super keeps the activity open.
     */
    @Override
    public void onBackPressed() {
        // don't allow back button
    }
}
