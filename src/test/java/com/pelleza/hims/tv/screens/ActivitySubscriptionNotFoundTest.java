package com.pelleza.hims.tv.screens;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitySubscriptionNotFoundTest {

    @Test
    public void showsTheSubscriptionMessage() {
        ActivitySubscriptionNotFound activity = Robolectric.buildActivity(ActivitySubscriptionNotFound.class).setup().get();
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.toString().contains("Subscription not found"));
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
