/*
 * Polls every 10 seconds on the main looper for due reminders. On the first hit it either launches
 * WakeUpActivity or asks whether to switch to a program airing now. The constructor starts the
 * loop, and updateTask runs checkNotifications, which tries wake-up items before EPG program
 * reminders. Only a pass with no hit schedules the next one. For EPG reminders a No answer chains
 * into a second yes/no dialog whose callbacks re-arm the timer.
 */
package com.pelleza.hims.tv.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.WakeUpItem;
import com.pelleza.hims.tv.screens.ActivityChannelsCatalog;
import com.pelleza.hims.tv.screens.WakeUpActivity;
import com.alvetor.LP;

public class CommonNotifyChecker {
    Activity activity;
    long updateTimerDelay = 10*1000;
    volatile Handler updateTimerHandler = new Handler(Looper.getMainLooper());
    /**
     * The loop re-arms only when nothing matched. After a hit, or an exception, polling resumes
     * only through initUpdate or the answer to the reminder follow-up dialog. It ends once the
     * activity is destroyed.
     */
    volatile Runnable updateTask = new Runnable(){public void run() {
        if (activity.isDestroyed()) return;
        try {
            if (!checkNotifications()) {
                updateTimerInit();
            }
        } catch (Throwable th) {

        }
   }};

    public CommonNotifyChecker(Activity activity)
    {
        this.activity = activity;
        initUpdate();
    }

    public void initUpdate()
    {
        updateTimerInit();
    }

    /**
     * Any pending run is cancelled before posting, so repeated calls leave exactly one task queued
     * 10 s out.
     */
    private void updateTimerInit() {
        updateTimerHandler.removeCallbacks(updateTask);
        updateTimerHandler.postDelayed(updateTask, updateTimerDelay);
    }
    private void updateTimerStop()
    {
        updateTimerHandler.removeCallbacks(updateTask);
    }

    private boolean checkNotifications() {
        if (checkWakeUPNotifications()) {
            return true;
        }
        if (checkEpgProgramNotifications()) {
            return true;
        }
        return false;
    }

    private boolean checkWakeUPNotifications() {
        // Only the first showable item fires per pass. It is marked via onShown, and the list is
        // saved before WakeUpActivity starts with originalTimeInMilisec under the key
        // arg_time_as_item_id.
        for (WakeUpItem item: PrefUtils.loadWakeUpItemsIfNeed(activity)) {
            if (item.canShow()) {
                item.onShown();
                PrefUtils.saveWakeUpItems(activity);
                startWakeUpNotifiActivity(item);
                return true;
            }
        }
        return false;
    }

    private void startWakeUpNotifiActivity(WakeUpItem item) {
        Intent intent = new Intent(activity, WakeUpActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("arg_time_as_item_id", item.originalTimeInMilisec);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private boolean checkEpgProgramNotifications() {
        // EPG times are in seconds, so now is converted from milliseconds. A program matches only
        // strictly inside its slot and only when nofiable is set. With fromAt 1000 and toAt 2000,
        // now 1500 matches but now 1000 or 2000 does not.
        long now = System.currentTimeMillis() / 1000;
        for (PrefUtils.EpgProgramNotify programNotify: PrefUtils.loadEpgNotifyItemsIfNeed(activity)) {
            if (programNotify.epgProgram.epgItem.fromAt < now && programNotify.epgProgram.epgItem.toAt > now) {
                //show notification
                if (programNotify.epgProgram.epgItem.nofiable) {
                    startConfirmDialogForProgram(programNotify);
                    return true;
                }
            }
        }
        return false;
    }

    private void startConfirmDialogForProgram(final PrefUtils.EpgProgramNotify programNotify) {
        // The program title fills the translated format string. Yes opens ActivityChannelsCatalog
        // on the program's channel, and No leads to the follow-up dialog. Dismissing with back
        // runs neither.
        CommonAlerts.showConfirmAlert(activity, String.format(LP.tr("epg_notify_confirm", R.string.epg_notify_confirm), programNotify.epgProgram.epgItem.title),
                new Runnable() {
                    @Override
                    public void run() {
                        goToPlayerWithProgram(programNotify);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        showForgotNotificationAlert(programNotify);
                    }
                });
    }

    private void goToPlayerWithProgram(PrefUtils.EpgProgramNotify programNotify) {
        Intent intent = new Intent(activity, ActivityChannelsCatalog.class);
        Bundle bundle = new Bundle();
        bundle.putString("ARG_INIT_CHANNEL_ID", programNotify.channelID);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Yes removes this program's stored reminder before re-arming. No only re-arms, so a program
     * still airing is offered again about 10 s later.
     */
    private void showForgotNotificationAlert(final PrefUtils.EpgProgramNotify programNotify) {
        CommonAlerts.showConfirmAlert(activity, String.format(LP.tr("forgot_epg_notify_confirm", R.string.forgot_epg_notify_confirm), programNotify.epgProgram.epgItem.title),
                new Runnable() {
                    @Override
                    public void run() {
                        PrefUtils.removeEpgItemNatification(activity, programNotify.channelID, programNotify.epgProgram);
                        updateTimerInit();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        updateTimerInit();
                    }
                });
    }
}
