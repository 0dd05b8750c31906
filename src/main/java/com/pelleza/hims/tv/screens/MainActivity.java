/*
 * Hosts the TV app's single fullscreen screen, swapping fragments in R.id.container to move
 * between the welcome, benefits, main menu and feature screens. onCreate registers this activity
 * with NetworkService and starts its automatic requests, then runs a three-step chain of
 * CommonRequest loads; onCompleteLoading then picks the first screen. Most feature screens are
 * added above the main menu, which is hidden and recorded on the back stack, so Back pops them and
 * shows the menu again. The main menu and emergency fragments are found by fixed tags, and
 * onBackPressed uses them to block Back or to ask before exiting.
 */
package com.pelleza.hims.tv.screens;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.common.BaseActivity;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.adapters.CartDetailsAdapter;
import com.pelleza.hims.tv.api.CommonRequest;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.widgets.CommonNotifyChecker;
import com.pelleza.hims.tv.widgets.CustomAlertDialog;
import com.pelleza.hims.tv.widgets.CustomTimePickerDialog;
import com.pelleza.hims.tv.widgets.MiltiFunctionalBackground;
import com.pelleza.hims.tv.widgets.RatingAlertDialog;
import com.demo.EpgFragment;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.prideto.mtvplay.tvapi.K_TvCommonManager;
import com.alvetor.LP;

import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends BaseActivity {

    /**
     * Tag under which showMainMenu registers the menu; the feature screens look it up by this tag
     * to hide it and to name their back stack entry.
     */
    static final String MainMenuFragmentTag = "MainMenu";
    /**
     * Tag that lets showEmergency refuse a second copy and lets onBackPressed find the emergency
     * screen.
     */
    static final String EmergencyFragmentTag = "Emergency";
    /**
     * Set in onCreate; its pause and resume follow this activity's lifecycle, and it receives the
     * layout info once loading completes.
     */
    MiltiFunctionalBackground miltiFunctionalBackground;
    private View decorView;
    /**
     * Created in onCreate, so onResume can rely on it being non-null when it calls initUpdate.
     */
    CommonNotifyChecker commonNotifyChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registers this activity before the automatic requests start, so their callbacks have a
        // listener from the first request on.
        NetworkService.getInstance(
                PrefUtils.getIpAddress(this)).setActivityListener(this);

        NetworkService.getInstance(
                PrefUtils.getIpAddress(this)).initAllAutoRequests();

        decorView = getWindow().getDecorView();
        // Visibility 0 means the system bars came back, so the hide flags are applied again at
        // once.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == 0) {
                    decorView.setSystemUiVisibility(hideSystemBars());
                }
            }
        });
        // Window-level fullscreen flag; the decor view flags from hideSystemBars handle the
        // navigation bar and immersive mode on top of it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        miltiFunctionalBackground = new MiltiFunctionalBackground(
                this, findViewById(R.id.multiFunctionalBackground));
        // Starts the async load; the first screen is chosen only when the whole chain calls back,
        // so the container stays empty until then.
        runPrepareDataMainView();

        commonNotifyChecker = new CommonNotifyChecker(this);

        // Switch the TV to input source 34 if another one is active
        try{
            // Any Throwable from the TV manager is dropped, so onCreate still finishes on hardware
            // without this API.
            if(K_TvCommonManager.getInstance().K_getCurrentTvInputSource() != 34)
                K_TvCommonManager.getInstance().K_setInputSource(34);
        }catch (Throwable t){}
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Regaining focus, for example after a dialog closes, can leave the bars visible, so
            // the flags are set again here.
            decorView.setSystemUiVisibility(hideSystemBars());
        }
    }

    // Restarts the application once if the device has rebooted since the last restart
    void checkElapsedTimeAfterReboot(){
        // Wall-clock moment of boot: with now at 1,000,000 ms and 400,000 ms since boot, the
        // device booted at 600,000.
        long rebootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        long lastTimeRestartApp = PrefUtils.getLastTimeRestartAppByResolveRebootCase(this);
        // A stored restart time of 500,000 is before that boot at 600,000, so no restart has
        // happened since booting and one is scheduled.
        if(rebootTime > lastTimeRestartApp){
            // Stored before the delay starts, so the next call sees the boot at 600,000 as earlier
            // than 1,000,000 and does not restart again.
            PrefUtils.setLastTimeRestartAppByResolveRebootCase(this, System.currentTimeMillis());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    makeRestartApplication();
                }
            }, 3000);
        }
    }

    private void makeRestartApplication(){
        Context context = this;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT replaces any pending intent left under request code 123456, so only
        // this restart's intent fires.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The launch intent fires 200 ms from now on the wall clock; it needs no live process, so
        // it survives the exit below.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, mPendingIntent);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // finishAffinity is used on API 16 to 20 and finishAndRemoveTask from API 21, which
            // also removes the task from recents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                activity.finishAffinity();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.finishAndRemoveTask();
            } else {
                activity.finish();
            }
        }
        // Ends the process so the alarm starts a fresh one rather than reusing this process's
        // static state.
        Runtime.getRuntime().exit(0);
        System.exit(0);
    }

    private void showTestCalendar() {
        // One Calendar collects both picks: the date listener sets year, month and day, and the
        // time listener later adds hour and minute with seconds at 0.
        Calendar calendar = Calendar.getInstance();
        CustomTimePickerDialog.startDialogDayTime(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    }
                },
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);
                        LP.dfFull().format(calendar.getTime());
                    }
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (miltiFunctionalBackground != null)
            miltiFunctionalBackground.onPause();
    }

    @Override
    protected void onStop() {
        // Paused before super.onStop, matching onPause; the background may be paused twice in a
        // row.
        if (miltiFunctionalBackground != null)
            miltiFunctionalBackground.onPause();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (miltiFunctionalBackground != null)
            miltiFunctionalBackground.onResume();
        commonNotifyChecker.initUpdate();
        // Set again on every resume, so NetworkService callbacks go to this activity whenever it
        // returns to the foreground.
        NetworkService.getInstance(
                PrefUtils.getIpAddress(this)).setActivityListener(this);
    }

    public void showMainMenu() {
        String type = StaticMemory.instance().layoutsInfo.type;
        FragmentMainMenu fragMainMenu = new FragmentMainMenu(type);
        // replace removes whatever is in the container, such as the welcome or benefits screen,
        // and nothing goes on the back stack, so Back cannot return to it.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.right_enter, R.anim.left_out)
                .replace(R.id.container, fragMainMenu, MainMenuFragmentTag)
                .runOnCommit(new Runnable() {
                    @Override
                    public void run() {
                        // Runs once the menu is committed and findable by tag, so
                        // onLanguageUpdated reloads data and calls prepareView on it.
                        onLanguageUpdated();
                    }
                })
                .commit();
    }

    public void showWelcome() {
        FragmentWelcome fragWelcome = new FragmentWelcome();
        // Replaced without a back stack entry, so it becomes the bottom screen; showBenefis works
        // the same way.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.right_enter, R.anim.left_out)
                .replace(R.id.container, fragWelcome, "stuff")
                .commit();
    }

    public void showBenefis() {
        FragmentBenefits fragBenefits = new FragmentBenefits();
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.right_enter, R.anim.left_out)
                .replace(R.id.container, fragBenefits, "stuff")
                .commit();
    }

    public void showBilledSimple() {
        FragmentBillingSimple fragBilledSimple = new FragmentBillingSimple();
        // Added above the main menu rather than replacing it, so the hidden menu keeps its state;
        // popping the entry removes this screen and reverses the hide with the left_enter and
        // right_out animations.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.right_enter, R.anim.left_out,
                        R.anim.left_enter, R.anim.right_out)
                .add(R.id.container, fragBilledSimple, "stuff")
                .hide(getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag))
                .addToBackStack(
                        getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag)
                                .getClass().getName())
                .commit();
    }

    public void showWireLessInfo() {
        FragmentWirelessInfo fragWirelessInfo = new FragmentWirelessInfo();
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.right_enter, R.anim.left_out,
                        R.anim.left_enter, R.anim.right_out)
                .add(R.id.container, fragWirelessInfo, "stuff")
                .hide(getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag))
                .addToBackStack(
                        getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag)
                                .getClass().getName())
                .commit();
    }

    public void showBilledDetails() {
        FragmentBillingDetails fragBilledDetails = new FragmentBillingDetails();
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(
                        R.anim.right_enter, R.anim.left_out,
                        R.anim.left_enter, R.anim.right_out)
                .add(R.id.container, fragBilledDetails, "stuff")
                .hide(getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag))
                .addToBackStack(
                        getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag)
                                .getClass().getName())
                .commit();
    }

    public void showEmergency() {
        showEmergency(false);
    }

    /**
     * Only one emergency screen is shown at a time. Over the welcome or benefits screen there is no
     * main menu to hide. Any failure is dropped silently. isTestMode decides whether Back may
     * close it.
     */
    public void showEmergency(boolean isTestMode) {
        try {
            // A second call while the emergency screen is up returns early instead of stacking
            // another copy.
            if (getSupportFragmentManager().findFragmentByTag(EmergencyFragmentTag) != null)
                return;

            FragmentEmergency fragEmergency = new FragmentEmergency();
            fragEmergency.setTestMode(isTestMode);

            Fragment fragMain = getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag);
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack(null)
                    .setCustomAnimations(
                            R.anim.right_enter, R.anim.left_out,
                            R.anim.left_enter, R.anim.right_out)
                    .add(R.id.container, fragEmergency, EmergencyFragmentTag);
            // Over welcome or benefits no menu is tagged, so the emergency screen is only added
            // and nothing is hidden.
            if (fragMain != null)
                transaction.hide(fragMain)
                        .addToBackStack(fragMain.getClass().getName());
            transaction.commit();
        } catch (Throwable t) {
        }
    }

    public void showLanguages() {
        FragmentLanguages fragLanguage = new FragmentLanguages();
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(
                        R.anim.right_enter, R.anim.left_out,
                        R.anim.left_enter, R.anim.right_out)
                .add(R.id.container, fragLanguage, "stuff")
                .hide(getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag))
                .addToBackStack(
                        getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag)
                                .getClass().getName())
                .commit();
    }

    public void showWakeUpSettings() {
        FragmentWakeUpSet fragWakeUpSet = new FragmentWakeUpSet();
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(
                        R.anim.right_enter, R.anim.left_out,
                        R.anim.left_enter, R.anim.right_out)
                .add(R.id.container, fragWakeUpSet, "stuff")
                .hide(getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag))
                .addToBackStack(
                        getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag)
                                .getClass().getName())
                .commit();
    }

    private void runPrepareDataMainView() {
        // Each request starts the next from its completion callback, so layout info, then widget
        // info, then menu info load in that order before onCompleteLoading runs.
        CommonRequest.runPreparetLayoutInfo(this, new Runnable() {
            @Override
            public void run() {
                CommonRequest.runPrepareLayoutWidgetsInfo(MainActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        CommonRequest.runPrepareMenuInfos(MainActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                onCompleteLoading();
                            }
                        });
                    }
                });
            }
        });
    }

    void onCompleteLoading() {
        if (miltiFunctionalBackground != null) {
            miltiFunctionalBackground.setLayoutsInfo(StaticMemory.instance().layoutsInfo);
        }
        // With useRedirects on, the choice is made from redirectsInfo; for example,
        // isIntroductionVideo true with showIntroductionVideo on opens the video activity, while
        // forceShowBenefisAndWelcome on picks welcome, so the benefits branch can only run when
        // the force flag is off.
        if (AppDecisionConfig.useRedirects) {
            if (StaticMemory.instance().redirectsInfo.isIntroductionVideo && AppDecisionConfig.showIntroductionVideo) {
                showIntroductionVideo();
            } else if (AppDecisionConfig.forceShowBenefisAndWelcome || StaticMemory.instance().redirectsInfo.isIntroductionWelcome) {
                showWelcome();
            } else if (AppDecisionConfig.forceShowBenefisAndWelcome || StaticMemory.instance().redirectsInfo.isIntroductionBenefits) {
                showBenefis();
            } else
                showMainMenu();
        } else {
            // Without redirects, the same order is used with flags read from welcomeInfo and
            // benefisInfo, and no video is considered.
            if (AppDecisionConfig.forceShowBenefisAndWelcome || StaticMemory.instance().welcomeInfo.isIntroductionWelcome) {
                showWelcome();
            } else if (AppDecisionConfig.forceShowBenefisAndWelcome || StaticMemory.instance().benefisInfo.isIntroductionBenefits) {
                showBenefis();
            } else
                showMainMenu();
        }
    }

    private void showIntroductionVideo() {
        // Opens a separate activity; no fragment is put into the container on this path.
        startActivity(new Intent(this, ActivityIntroductionVideo.class));
    }

    public void showAreasGroup(String menuID) {
        FragmentAreasGroup fragAreasGroup = new FragmentAreasGroup(menuID);
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(
                        R.anim.right_enter, R.anim.left_out,
                        R.anim.left_enter, R.anim.right_out)
                .add(R.id.container, fragAreasGroup, "stuff")
                .hide(getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag))
                .addToBackStack(
                        getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag)
                                .getClass().getName())
                .commit();
    }

    /**
     * Hides the caller's fragment rather than the main menu, so Back returns to the screen the
     * area was opened from.
     */
    public void showArea(String menuID, Fragment fragCurrent) {
        FragmentAreaSingle fragAreaSingle = new FragmentAreaSingle(menuID);
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(
                        R.anim.right_enter, R.anim.left_out,
                        R.anim.left_enter, R.anim.right_out)
                .add(R.id.container, fragAreaSingle, "stuff")
                .hide(fragCurrent)
                .addToBackStack(fragCurrent.getClass().getName())
                .commit();
    }

    /**
     * Stacks checkout on the single-area screen; the cart items go straight into the checkout
     * fragment's constructor.
     */
    public void showAreasCheckup(String menuID, ArrayList<CartDetailsAdapter.CartAreaItem> cartAreaItems,
                                 FragmentAreaSingle fragAreaSingle) {
        FragmentAreasCheckout fragAreasCheckout = new FragmentAreasCheckout(menuID, cartAreaItems);
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(
                        R.anim.right_enter, R.anim.left_out,
                        R.anim.left_enter, R.anim.right_out)
                .add(R.id.container, fragAreasCheckout, "stuff")
                .hide(fragAreaSingle)
                .addToBackStack(fragAreaSingle.getClass().getName())
                .commit();
    }

    public void showEpg() {
        // ThreeTenABP must be initialised before EpgFragment uses its date-time classes.
        AndroidThreeTen.init(this);
        EpgFragment fragEpg = new EpgFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(
                        R.anim.right_enter, R.anim.left_out,
                        R.anim.left_enter, R.anim.right_out)
                .add(R.id.container, fragEpg, "stuff")
                .hide(getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag))
                .addToBackStack(
                        getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag)
                                .getClass().getName())
                .commit();
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1500);
    }

    public void onSelectArea(final String name, final Fragment fragSingle) {
        CommonRequest.prepareAndSelectArea(this, name, fragSingle);
    }


    @Override
    public void onBackPressed() {
        // An emergency screen outside test mode swallows Back entirely, so it cannot be dismissed
        // from the remote.
        Fragment fragEmergency = getSupportFragmentManager().findFragmentByTag(EmergencyFragmentTag);
        if (fragEmergency != null && !((FragmentEmergency) fragEmergency).getTestMode())
            return;
        Fragment fragMain = getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag);
        // A visible main menu is the bottom screen, so Back goes to the exit prompt instead of the
        // default handling; when the prompt is turned off, Back there does nothing.
        if (fragMain != null && fragMain.isAdded()) {
            boolean isHidden = fragMain.isHidden();
            if (!isHidden) {
                showFinishAlertIfNeed();
                return;
            }
        }
        // Any other case pops the top back stack entry, which closes the current feature screen
        // and shows the screen it hid.
        super.onBackPressed();
    }

    void showFinishAlertIfNeed() {
        // With the flag off no dialog is built and Back on the main menu is ignored.
        if (!AppDecisionConfig.exitApplicaionOnPressBackButton) return;
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through OK, which ends the activity by API
        // level, or Cancel, which does nothing.
        alert.setTitle(LP.tr("closeAplication", R.string.closeAplication))
                .setCancelable(false)
                .setPositiveButton(LP.tr("ok", R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            finishAffinity();
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }
                    }
                })
                .setNegativeButton(LP.tr("cancel", R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    public void showExpressCheckout() {
        RatingAlertDialog.startDialog(this, new RatingAlertDialog.RatingAlertListener() {
            @Override
            public void onRatingSelected(float rating) {
                // The rating is cut to an int before sending: 4.5 becomes 4.
                CommonRequest.runExpressCheckout(MainActivity.this, (int) rating, new Runnable() {
                    @Override
                    public void run() {
                        // On success, either logs out and restarts at the launcher, or stays here
                        // and shows a confirmation dialog.
                        if (AppDecisionConfig.checkoutMakeLogout) {
                            NetworkService.logout(MainActivity.this);
                            goToLauncherActivity();
                        } else {
                            CustomAlertDialog.startDialog(MainActivity.this,
                                    LP.tr("express_check_out", R.string.express_check_out),
                                    LP.tr("express_check_out_success", R.string.express_check_out_success),
                                    LP.tr("submitted_order_ok_button", R.string.submitted_order_ok_button), null);
                        }
                    }
                });
            }
        });
    }

    public void showCleaningOrdering() {
        CommonRequest.prepareAndOrderCleaning(this);
    }

    private void goToLauncherActivity() {
        Intent launcherIntent = new Intent(this, ActivityLauncher.class);
        // NEW_TASK with CLEAR_TASK empties the current task, so this activity and its fragments
        // are dropped and Back cannot return to them.
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launcherIntent);
    }

    private int hideSystemBars() {
        // The LAYOUT flags keep content laid out as if the bars were hidden, so the layout does
        // not jump; IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing the hide
        // flags.
        return View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    public void onLanguageUpdated() {
        // Does nothing when no main menu is present; otherwise the same three-step load as at
        // startup reruns and then rebuilds the menu view that was found at call time.
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(MainMenuFragmentTag);
        if (fragment != null) {
            FragmentMainMenu fragmentMainMenu = (FragmentMainMenu) fragment;
            CommonRequest.runPreparetLayoutInfo(this, new Runnable() {
                @Override
                public void run() {
                    CommonRequest.runPrepareLayoutWidgetsInfo(MainActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            CommonRequest.runPrepareMenuInfos(MainActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    fragmentMainMenu.prepareView();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    public void showSingleVideoActity(String videoUrl) {
        Bundle bundle = new Bundle();
        // The URL travels as an intent extra under the key ActivitySinglePlayer defines.
        bundle.putString(ActivitySinglePlayer.ARG_VIDEO_URL, videoUrl);
        Intent intent = new Intent(this, ActivitySinglePlayer.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Fixed tag so hideSubMenu can find the fragment added by showSubMenu.
     */
    String subMenuTag = "subMenuTagMenuID";

    public void showSubMenu(String menuID) {
        FragmentSubMenu fragSubMenu = new FragmentSubMenu(menuID);
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(
                        R.anim.right_enter, R.anim.left_out,
                        R.anim.left_enter, R.anim.right_out)
                .add(R.id.container, fragSubMenu, subMenuTag)
                .hide(getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag))
                .addToBackStack(
                        getSupportFragmentManager().findFragmentByTag(MainMenuFragmentTag)
                                .getClass().getName())
                .commit();
    }

    /**
     * Removes the sub menu, then pops the back stack asynchronously; the top entry must be the one
     * showSubMenu pushed, so the pop shows the main menu again.
     */
    public void hideSubMenu() {
        Fragment fragSubMenu = getSupportFragmentManager().findFragmentByTag(subMenuTag);
        if(fragSubMenu != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragSubMenu)
                    .commit();
            getSupportFragmentManager().popBackStack();
        }
    }
}
