/*
 * Shows the fixed subscription-not-found layout and keeps the screen on. When
 * AppDecisionConfig.logActivityRun is set, it also writes a debug line naming the activity and
 * application.
 */
package com.pelleza.hims.tv.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.R;

public class ActivitySubscriptionNotFound extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (AppDecisionConfig.logActivityRun) {
            Log.d("LogActivityRun", "OnCreate Activity:" + getLocalClassName() + " App: " + getApplication());
        }

        setContentView(R.layout.activity_subscription_not_found);
    }
}
