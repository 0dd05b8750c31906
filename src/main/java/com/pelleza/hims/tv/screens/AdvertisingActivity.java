/*
 * Hosts FragmentAdvertise full screen, registers itself as NetworkService's activity listener and
 * adds the optional background image. It routes input to the fragment. Back is ignored until the
 * fragment's countdown allows closing, and D-pad center opens the ad's URL when the ad has one.
 * Returning from any activity started from here closes the ad screen.
 */
package com.pelleza.hims.tv.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.common.BaseActivity;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.api.NetworkService;
import com.dalvivio.ImageUtils;

public class AdvertisingActivity extends BaseActivity {

    FragmentAdvertise fragmentAdvertize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advertise);
        // make full screen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registers this screen as the NetworkService activity listener, as the other full-screen
        // screens do.
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);

        fragmentAdvertize = new FragmentAdvertise();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out)
                .replace(R.id.container, fragmentAdvertize, "stuff")
                .commit();

        if (StaticMemory.instance().layoutsInfo != null && StaticMemory.instance().layoutsInfo.backgroundAdditionalImage != null){
            ImageUtils.runLoadURLToViewBackground(this, StaticMemory.instance().layoutsInfo.backgroundAdditionalImage,
                    findViewById(R.id.mainView), 0f);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the fragment says its close countdown has not run out.
        if(fragmentAdvertize != null && fragmentAdvertize.canCloseAdByBackButton() == false){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result closes the ad, including the one from the browser the fragment opens;
        // requestCode and resultCode are not checked.
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Handled only when the ad has a URL; otherwise the key falls through to default
                // handling.
                if(fragmentAdvertize.advertising.url != null){
                    fragmentAdvertize.onKeyDpadCenter();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
