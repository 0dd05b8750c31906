/*
 * Turns a chosen main-menu item into navigation on the host activity. onItemRun branches on the
 * item's MenuType and does one of three things: starts another screen by intent, shows an alert,
 * or calls a method that only MainActivity has. It reports false when the host already is the
 * target screen, when a MainActivity-only type is picked on another screen, or when the type is
 * not listed. The only state is the host activity given at construction. That activity serves as
 * the Context for every intent and alert, and as the object tested with instanceof. The helpers
 * that start a screen return without doing anything when the host already is that screen.
 */
package com.pelleza.hims.tv.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.common.SystemUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.adapters.MainMenuAdapter;
import com.pelleza.hims.tv.api.MenuInfo;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.alvetor.LP;

public class StandartMainMenuListener implements MainMenuAdapter.CommonListener {

    /**
     * Host screen. It is the Context for intents and alerts, and the instanceof checks on it
     * decide whether an item applies here or is already open.
     */
    Activity activity;

    public StandartMainMenuListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemRun(MenuInfo item) {
        Context ctx = activity;
        // Example: choosing OPEN_CHANNELS while the host is ActivityChannelsCatalog returns false
        // and creates no intent, so the catalog is not stacked on itself. The same check guards
        // libraries, VOD, sights and flights.
        if (item.getType() == MenuInfo.MenuType.OPEN_CHANNELS) {
            if (activity instanceof  ActivityChannelsCatalog)
                return false;
            Intent intent = new Intent(ctx, ActivityChannelsCatalog.class);
            activity.startActivity(intent);
            return true;
        } else if (item.getType() == MenuInfo.MenuType.OPEN_LIBRARIES) {
            if (activity instanceof  ActivityLibrary)
                return false;
            Intent intent = new Intent(ctx, ActivityLibrary.class);
            activity.startActivity(intent);
            return true;
        } else if (item.getType() == MenuInfo.MenuType.SUBMENU) {
            // Sub-menus are shown by MainActivity only, as the items below.
            if (activity instanceof MainActivity) {
                goToSubMenu(item.id);
                return true;
            }
        } else if (item.getType() == MenuInfo.MenuType.OPEN_PAGE) {
            // Here targetId names the page to show, whereas SUBMENU uses the item's id.
            goToPageActivity(item.targetId);
            return true;
        } else  if (item.getType() == MenuInfo.MenuType.OPEN_APPLICATIONS) {
            showApplicationsWindow();
            return true;
        }

        else  if (item.getType() == MenuInfo.MenuType.RUN_APPLICATION) {
            // targetId holds the package name of the app to start. A failed launch is reported by
            // an alert inside the helper, so the result stays true.
            tryToOpenApplication(item);
            return true;
        } else if (item.getType() == MenuInfo.MenuType.OPEN_VODS) {
            if (activity instanceof ActivityVodCatalog)
                return false;
            Intent intent = new Intent(ctx, ActivityVodCatalog.class);
            activity.startActivity(intent);
            return true;
        } else if (item.getType() == MenuInfo.MenuType.OPEN_SIGHTS) {
            if (activity instanceof ActivitySigths)
                return false;
            Intent intent = new Intent(ctx, ActivitySigths.class);
            activity.startActivity(intent);
            return true;
        } else if (item.getType() == MenuInfo.MenuType.OPEN_BROWSER) {
            // targetId is the URL. The host is passed in explicitly, and showBrowser uses that
            // parameter for its instanceof check.
            showBrowser(activity, item.targetId);
            return true;
        } else  if (item.getType() == MenuInfo.MenuType.OPEN_FLIGHTS) {
            if (activity instanceof ActivityFligths)
                return false;
            Intent intent = new Intent(ctx, ActivityFligths.class);
            activity.startActivity(intent);
            return true;
        } else if (item.getType() == MenuInfo.MenuType.LOGOUT) {
                    // The logout and the jump to the launcher live in the Runnable handed to the
                    // confirm alert, so neither happens during this call.
                    CommonAlerts.showConfirmAlert(ctx, LP.tr("logout_confirm",R.string.logout_confirm), new Runnable() {
                        @Override
                        public void run() {
                            NetworkService.logout(ctx);
                            goToLauncherActivity();
                        }
                    },null);
                    return true;
        } else if (item.getType() == MenuInfo.MenuType.OPEN_BILLING_SIMPLE) {
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).showBilledSimple();
                return true;
            }
        } else if (item.getType() == MenuInfo.MenuType.OPEN_BILLING_DETAIL) {
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).showBilledDetails();
                return true;
            }
        } else if (item.getType() == MenuInfo.MenuType.OPEN_EMERGENCY) {
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).showEmergency(true);
                return true;
            }
        } else if (item.getType() == MenuInfo.MenuType.LANGUAGE) {
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).showLanguages();
                return true;
            }
        } else if (item.getType() == MenuInfo.MenuType.OPEN_AREA_GROUP) {
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).showAreasGroup(item.targetId);
                return true;
            }
        } else if (item.getType() == MenuInfo.MenuType.OPEN_AREA) {
            // findFragmentByTag returns null when no fragment carries MainMenuFragmentTag, and in
            // that case the null is passed on to onSelectArea.
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).onSelectArea(item.targetId,((MainActivity) activity).getSupportFragmentManager().findFragmentByTag(MainActivity.MainMenuFragmentTag));
                return true;
            }
        } else if (item.getType() == MenuInfo.MenuType.EXPRESS_CHECKOUT) {
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).showExpressCheckout();
                return true;
            }
        } else if (item.getType() == MenuInfo.MenuType.CLEANING) {
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).showCleaningOrdering();
                return true;
            }
        } else if (item.getType() == MenuInfo.MenuType.WAKEUP) {
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).showWakeUpSettings();
                return true;
            }
        } else if (item.getType() == MenuInfo.MenuType.OPEN_VIDEO) {
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).showSingleVideoActity(item.targetId);
                return true;
            }
        } else if (item.getType() == MenuInfo.MenuType.OPEN_WIRELESS) {
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).showWireLessInfo();
                return true;
            }
        }

        // Reached for MainActivity-only types chosen on another host, and for any type without a
        // branch above.
        return false;
    }

    private void goToLauncherActivity() {
        if (activity instanceof ActivityLauncher)
            return;
        Intent intent = new Intent(activity, ActivityLauncher.class);
        // NEW_TASK together with CLEAR_TASK replaces the whole task, so Back cannot return to
        // screens from the session that just ended.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * The parameter shadows the field. The instanceof test reads the parameter, while the intent
     * is built from this.activity; onItemRun passes the same object for both.
     */
    private void showBrowser(Activity activity, String url) {

        if (activity instanceof ActivityBrowser)
            return;

        Bundle bundle = new Bundle();
        bundle.putString(ActivityBrowser.ARG_URL, url);
        Intent intent = new Intent(this.activity, ActivityBrowser.class);
        intent.putExtras(bundle);
        this.activity.startActivity(intent);

    }

    /**
     * Two failures lead to the same alert: SystemUtils reporting that the package cannot be run,
     * and launchApp throwing any Throwable.
     */
    private void tryToOpenApplication(MenuInfo item) {
        String pkgname = item.targetId;
        if (!SystemUtils.isApplicationRunable(pkgname, activity)) {
            CommonAlerts.showSimpleAlert(activity, LP.tr("application_not_insalled", R.string.application_not_insalled));
            return;
        }
        try {
            SystemUtils.launchApp(pkgname, activity);
        } catch (Throwable e)  {
            CommonAlerts.showSimpleAlert(activity, LP.tr("application_not_insalled", R.string.application_not_insalled));
        }
    }

    private void showApplicationsWindow() {
        if (activity instanceof ActivityApplications)
            return;

        // These extras open ActivityApplications with the add flag off and the allow flag on.
        Bundle bundle = new Bundle();
        bundle.putBoolean(ActivityApplications.ARG_FOR_ADD_FLAG,false);
        bundle.putBoolean(ActivityApplications.ARG_FOR_ALLOW_FLAG,true);
        Intent intent = new Intent(activity, ActivityApplications.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * When the host is already an ActivityPage, the requested page id is dropped rather than
     * opening a second page screen.
     */
    private void goToPageActivity(String item_id) {

        if (activity instanceof ActivityPage)
            return;

        Bundle bundle = new Bundle();
        bundle.putString(ActivityPage.ARG_ITEM_ID, item_id);
        Intent intent = new Intent(activity, ActivityPage.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);

    }

    /**
     * The host must be a MainActivity; onItemRun checks it first. The submenu is chosen by
     * item.id, not targetId.
     */
    void goToSubMenu(String submenuId) {
        ((MainActivity)activity).showSubMenu(submenuId);
    }

}
