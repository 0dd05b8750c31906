/*
 * Creates, starts and resumes ActivitySubscriptionNotFound, then gathers every text under its
 * decor view with AppDriver.collectTexts and expects "Subscription not found" among them.
 */
package com.pelleza.hims.tv.screens;

import static org.junit.Assert.assertTrue;

import com.pelleza.hims.tv.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivitySubscriptionNotFoundTest {

    @Test
    public void showsTheSubscriptionMessage() {
        ActivitySubscriptionNotFound activity = Robolectric.buildActivity(ActivitySubscriptionNotFound.class).setup().get();
        List<String> texts = new ArrayList<>();
        AppDriver.collectTexts(activity.getWindow().getDecorView(), texts);
        // The collected list is the failure message, so a failing run shows which texts were
        // actually present.
        assertTrue(texts.toString(), texts.contains("Subscription not found"));
    }
}
