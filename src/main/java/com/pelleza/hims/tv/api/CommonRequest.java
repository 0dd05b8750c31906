/*
 * Sends asynchronous Retrofit requests to a server whose address is read from preferences on each
 * call. Each result becomes shared state, saved preferences, a dialog or a callback. The loaders
 * store the decoded body in the StaticMemory singleton and then run the caller's Runnable. On an
 * empty body or a transport failure they instead show an alert and pass that Runnable to it. The
 * ordering flows first ask for a time with pickers, turn it into epoch seconds, and then send a
 * cleaning order or an area reservation. The remaining helpers compare server APK lists with
 * installed versions, check a PIN, load translations and set the device clock and time zone.
 */
package com.pelleza.hims.tv.api;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.common.FileUtility;
import com.common.SystemUtils;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.BuildConfig;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.screens.ActivityHaveUpdates;
import com.pelleza.hims.tv.screens.EmergencyActivity;
import com.pelleza.hims.tv.screens.MainActivity;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.pelleza.hims.tv.widgets.CustomAlertDialog;
import com.pelleza.hims.tv.widgets.CustomTimePickerDialog;
import com.pelleza.hims.tv.widgets.SelectAreaOrderAlertDialog;
import com.dalvivio.ImageUtils;
import com.alvetor.LP;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static helpers and no fields. Each callback keeps the Context it was given and uses
 * it later, after the response arrives, for alerts, preferences and image preloading.
 */
public class CommonRequest {

    /**
     * Fetches redirect info and stores it as StaticMemory's redirectsInfo. On success, complete
     * runs only after the new object is stored, so the caller can read it. On an empty body or a
     * network failure nothing is stored, and complete is handed to showSimpleAlert together with
     * -1 instead of being run here. A null complete is accepted on the success path.
     */
    public static void runGetRedirects(final Context context, final Runnable complete) {
        NetworkService.getInstance(PrefUtils.getIpAddress(context)).getHimsJSONApi().getRedirects().enqueue(new Callback<RedirectsInfo>() {
            @Override
            public void onResponse(Call<RedirectsInfo> call, Response<RedirectsInfo> response) {
                // Retrofit's response.body() is null for any non-2xx reply, so this one check also
                // catches HTTP errors; formatError builds the alert text from the response itself.
                RedirectsInfo infoObj = response.body();
                if (infoObj == null) {
                    CommonAlerts.showSimpleAlert(context, "getRedirects failed by: " +
                            NetworkService.formatError(response), complete,-1);
                } else {
                    // The user-data cleanup runs before the new info replaces the old one, so code
                    // reading redirectsInfo afterwards sees state for the new guest only.
                    if (infoObj.isNewGuest) {
                        // new guest: clear data left by the previous one
                        PrefUtils.cleanUpUserData(context);
                        SystemUtils.clearSecondSideUserApplicationsData(context);
                    }
                    Log.i("PPP_TESTER", "UPDATE REDIRECTS INFO");
                    // Replaces the previous object as a whole; nothing is merged with earlier
                    // redirect info.
                    StaticMemory.instance().redirectsInfo = infoObj;
                    if (complete!= null) complete.run();
                }
            }

            @Override
            public void onFailure(Call<RedirectsInfo> call, Throwable t) {
                // onFailure covers transport errors such as no connection or a timeout, and body
                // conversion errors. getMessage() can be null, in which case string concatenation
                // puts the text "null" into the alert.
                CommonAlerts.showSimpleAlert(context, "getRedirects failed by: " + t.getMessage(), complete,-1);
            }
        });
    }

    /**
     * Same flow as runGetRedirects for the welcome info, stored as welcomeInfo. A failure leaves
     * the previously stored value in place.
     */
    public static void runPrepareWelcomeText(final Context context, final Runnable complete) {
        NetworkService.getInstance(PrefUtils.getIpAddress(context)).getHimsJSONApi().getWelcomeInfo().enqueue(new Callback<WelcomeInfo>() {
            @Override
            public void onResponse(Call<WelcomeInfo> call, Response<WelcomeInfo> response) {
                WelcomeInfo infoObj = response.body();
                if (infoObj == null) {
                    CommonAlerts.showSimpleAlert(context, "getWelcomeInfo failed by: " +
                            NetworkService.formatError(response), complete,-1);
                } else {
                    StaticMemory.instance().welcomeInfo = infoObj;
                    if (complete!= null) complete.run();
                }
            }

            @Override
            public void onFailure(Call<WelcomeInfo> call, Throwable t) {
                CommonAlerts.showSimpleAlert(context, "getWelcomeInfo failed by: " + t.getMessage(), complete,-1);
            }
        });
    }

    /**
     * Same flow for the benefits data, stored under the field name benefisInfo.
     */
    public static void runPrepareBenefitsData(final Context context, final Runnable complete) {
        NetworkService.getInstance(PrefUtils.getIpAddress(context)).getHimsJSONApi().getBenefitsInfo().enqueue(new Callback<BenefisInfo>() {
            @Override
            public void onResponse(Call<BenefisInfo> call, Response<BenefisInfo> response) {
                BenefisInfo infoObj = response.body();
                if (infoObj == null) {
                    CommonAlerts.showSimpleAlert(context, "getBenefisInfo failed by: " +
                            NetworkService.formatError(response), complete,-1);
                } else {
                    StaticMemory.instance().benefisInfo = infoObj;
                    if (complete!= null) complete.run();
                }
            }

            @Override
            public void onFailure(Call<BenefisInfo> call, Throwable t) {
                CommonAlerts.showSimpleAlert(context, "getBenefisInfo failed by: " + t.getMessage(), complete,-1);
            }
        });
    }

    /**
     * Same flow for the emergency info. Here the map image preload is started after storing, and
     * complete runs once that preload call returns.
     */
    public static void runPrepareEmergencyInfo(final Context context, final Runnable complete) {
        NetworkService.getInstance(PrefUtils.getIpAddress(context)).getHimsJSONApi().getEmergencyInfo().enqueue(new Callback<EmergencyInfo>() {
            @Override
            public void onResponse(Call<EmergencyInfo> call, Response<EmergencyInfo> response) {
                EmergencyInfo infoObj = response.body();
                if (infoObj == null) {
                    CommonAlerts.showSimpleAlert(context, "getEmergencyInfo failed by: " +
                            NetworkService.formatError(response), complete,-1);
                } else {
                    StaticMemory.instance().emergencyInfo = infoObj;
                    // preload map image
                    ImageUtils.runPreloadImageByUrl(context, infoObj.mapImage);
                    if (complete!= null) complete.run();
                }
            }

            @Override
            public void onFailure(Call<EmergencyInfo> call, Throwable t) {
                CommonAlerts.showSimpleAlert(context, "getEmergencyInfo failed by: " + t.getMessage(), complete,-1);
            }
        });
    }

    /**
     * Fetches the application list and stores the whole array as StaticMemory's applications,
     * without filtering.
     */
    public static void prepareApplicationList(final Context context, final Runnable complete) {
        NetworkService.getInstance(PrefUtils.getIpAddress(context)).getHimsJSONApi().getApplications().enqueue(new Callback<ApplicationInfo.ApplicationInfoArray>() {
            @Override
            public void onResponse(Call<ApplicationInfo.ApplicationInfoArray> call, Response<ApplicationInfo.ApplicationInfoArray> response) {
                ApplicationInfo.ApplicationInfoArray infoObjArray = response.body();
                if (infoObjArray == null) {
                    CommonAlerts.showSimpleAlert(context, "getApplications failed by: " +
                            NetworkService.formatError(response), complete,-1);
                } else {
                    StaticMemory.instance().applications = infoObjArray;
                    if (complete!= null) complete.run();
                }

            }

            @Override
            public void onFailure(Call<ApplicationInfo.ApplicationInfoArray> call, Throwable t) {
                CommonAlerts.showSimpleAlert(context, "getApplications failed by: " + t.getMessage(), complete,-1);
            }
        });
    }

    /**
     * Layout info loader, and the first of the helpers that show a progress dialog while the
     * request runs. The dialog is created before enqueue and hidden as the first step of both
     * callbacks, so it is already gone by the time an alert appears or complete runs.
     */
    public static void runPreparetLayoutInfo(final Context context, final Runnable complete) {
        NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(context));
        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));
        networkService.getHimsJSONApi().getLayoutInfo().enqueue(new Callback<LayoutsInfo>() {
            @Override
            public void onResponse(Call<LayoutsInfo> call, Response<LayoutsInfo> response) {
                CommonAlerts.hideProgressDialog(progressDialog);
                LayoutsInfo infoObj = response.body();
                if (infoObj == null) {
                    CommonAlerts.showSimpleAlert(context, "getLayoutInfo failed by: " +
                            NetworkService.formatError(response), complete,-1);
                } else {
                    // After storing, the background preload, the logo URL and the system manager
                    // PIN are each applied only when their field is non-null. A layout without a
                    // logo or PIN leaves the previously saved preference value untouched.
                    StaticMemory.instance().layoutsInfo = infoObj;
                    // preload background image
                    if (StaticMemory.instance().layoutsInfo != null && StaticMemory.instance().layoutsInfo.backgroundAdditionalImage != null) {
                        ImageUtils.runPreloadImageByUrl(context, StaticMemory.instance().layoutsInfo.backgroundAdditionalImage);
                    }
                    if (infoObj !=  null && infoObj.logo != null) {
                        PrefUtils.saveLogoImageUrl(context, infoObj.logo);
                    }
                    if (infoObj !=  null && infoObj.systemManagerPinCode != null) {
                        PrefUtils.saveSystemManagerPinCode(context, infoObj.systemManagerPinCode);
                    }
                    // complete runs after the preference writes, so the next step can already read
                    // the saved logo URL and PIN.
                    if (complete!= null) complete.run();
                }
            }

            @Override
            public void onFailure(Call<LayoutsInfo> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "getLayoutInfo failed by: " + t.getMessage(), complete,-1);
            }
        });
    }

    /**
     * Layout widgets loader, with the same progress dialog and failure handling as
     * runPreparetLayoutInfo; the result is stored as layoutWidgetsInfo.
     */
    public static void runPrepareLayoutWidgetsInfo(final Context context, final Runnable complete) {
        NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(context));
        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));
        networkService.getHimsJSONApi().getLayoutWidgetsInfo().enqueue(new Callback<LayoutWidgetsInfo>() {
            @Override
            public void onResponse(Call<LayoutWidgetsInfo> call, Response<LayoutWidgetsInfo> response) {
                CommonAlerts.hideProgressDialog(progressDialog);
                LayoutWidgetsInfo infoObj = response.body();
                if (infoObj == null) {
                    CommonAlerts.showSimpleAlert(context, "getLayoutWidgetsInfo failed by: " +
                            NetworkService.formatError(response), complete,-1);
                } else {
                    StaticMemory.instance().layoutWidgetsInfo = infoObj;
                    if (complete!= null) complete.run();
                }
            }

            @Override
            public void onFailure(Call<LayoutWidgetsInfo> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "getLayoutWidgetsInfo failed by: " + t.getMessage(), complete,-1);
            }
        });
    }

    /**
     * Menu loader, with the same dialog and failure handling; the whole array is stored as
     * menuInfoArray.
     */
    public static void runPrepareMenuInfos(final Context context, final Runnable complete) {
        NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(context));
        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));
        networkService.getHimsJSONApi().getMenuInfos().enqueue(new Callback<MenuInfo.MenuInfoArray>() {
            @Override
            public void onResponse(Call<MenuInfo.MenuInfoArray> call, Response<MenuInfo.MenuInfoArray> response) {
                CommonAlerts.hideProgressDialog(progressDialog);
                MenuInfo.MenuInfoArray infoObj = response.body();
                if (infoObj == null) {
                    CommonAlerts.showSimpleAlert(context, "getMenuInfos failed by: " +
                            NetworkService.formatError(response), complete,-1);
                } else {
                    StaticMemory.instance().menuInfoArray = infoObj;
                    if (complete!= null) complete.run();
                }
            }

            @Override
            public void onFailure(Call<MenuInfo.MenuInfoArray> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "getMenuInfos failed by: " + t.getMessage(), complete,-1);
            }
        });
    }

    /**
     * Opens a 24-hour time picker that starts at the current hour and minute, then orders cleaning
     * for the confirmed time. If the listener never fires, no request is sent.
     */
    public static void prepareAndOrderCleaning(final Context context) {
        Calendar calendar = Calendar.getInstance();
        CustomTimePickerDialog.startDialogTime(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                        // A fresh Calendar is taken when the time is confirmed, and only its hour
                        // and minute are replaced. The date therefore stays today, and the seconds
                        // and milliseconds are those of the moment of confirmation. A time earlier
                        // than now gives a moment earlier today.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                        calendar.set(Calendar.MINUTE, selectedMinute);
                        long timeToBuy = calendar.getTimeInMillis();
                        // Integer division turns milliseconds since the epoch into whole seconds
                        // and truncates, so 90,999 ms becomes 90.
                        CommonRequest.performOrderCleaning(context, timeToBuy / 1000);
                    }
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
    }

    /**
     * Sends the cleaning order with the time, in epoch seconds, wrapped in BuyParams. Any non-null
     * body counts as success and opens the submitted-order dialog; the fields of CommonRespond are
     * not checked. Unlike the loaders, the failure alert here carries no callback.
     */
    private static void performOrderCleaning(final Context context, long toTime) {
        NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(context));
        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));
        networkService.getHimsJSONApi().orderCleaning(new BuyParams(toTime)).enqueue(new Callback<NetworkService.CommonRespond>() {
            @Override
            public void onResponse(Call<NetworkService.CommonRespond> call, Response<NetworkService.CommonRespond> response) {
                CommonAlerts.hideProgressDialog(progressDialog);
                NetworkService.CommonRespond respond = response.body();
                if (respond != null) {
                    CustomAlertDialog.startDialog(context,
                            LP.tr("submitted_order_title", R.string.submitted_order_title),
                            LP.tr("submitted_order_desc", R.string.submitted_order_desc),
                            LP.tr("submitted_order_ok_button", R.string.submitted_order_ok_button), null);
                } else {
                    CommonAlerts.showSimpleAlert(context, "orderCleaning failed by: " +
                            NetworkService.formatError(response));
                }
            }

            @Override
            public void onFailure(Call<NetworkService.CommonRespond> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "orderCleaning failed by: " + t.getMessage());
            }
        });
    }

    /**
     * Callback for the buy flows. toTime is in epoch seconds, or 0 when no time is chosen.
     */
    public interface PrepareBuyItemListener {
        void performToBuyItem(long toTime);
    }

    /**
     * Picks how the purchase time is obtained, based on actionType. DEFAULT calls complete at once
     * with 0. TIME asks for a time of day today. DAYTIME asks for a date and then a time. Any
     * other type returns without calling complete, so the caller gets no callback at all. complete
     * is used without a null check on every path that calls it.
     */
    public static void prepareAndBuyItem(final Context context, PageInfo.BuyActionType actionType, final PrepareBuyItemListener complete) {
        if (actionType == PageInfo.BuyActionType.DEFAULT) {
            complete.performToBuyItem(0);
            return;
        }

        if (actionType == PageInfo.BuyActionType.TIME) {
            Calendar calendar = Calendar.getInstance();
            CustomTimePickerDialog.startDialogTime(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                            // Same derivation as in prepareAndOrderCleaning. Choosing 18:45 when
                            // the clock reads 10:12:33 gives today at 18:45:33, which is then
                            // divided down to seconds.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                            calendar.set(Calendar.MINUTE, selectedMinute);
                            long timeToBuy = calendar.getTimeInMillis();
                            complete.performToBuyItem(timeToBuy / 1000);
                        }
                    },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), true);
            return;
        }

        if (actionType == PageInfo.BuyActionType.DAYTIME) {
            // Both listeners share one Calendar. The date listener writes year, month and day into
            // it; the time listener writes the time and then reads the whole value. If the time is
            // confirmed before any date listener call, the calendar still holds today's date.
            final Calendar calendar = Calendar.getInstance();

            CustomTimePickerDialog.startDialogDayTime(context,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // The picker passes a zero-based month, the same scheme Calendar.MONTH
                            // uses, so it is stored without adjustment.
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        }
                    },
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                            calendar.set(Calendar.MINUTE, selectedMinute);
                            // Seconds are set to zero here, unlike on the TIME path. Milliseconds
                            // stay from when the calendar was created, but the division by 1000
                            // below drops them, so the result is exactly the start of the chosen
                            // minute.
                            calendar.set(Calendar.SECOND, 0);
                            long timeToBuy = calendar.getTimeInMillis();
                            complete.performToBuyItem(timeToBuy / 1000);
                        }
                    },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    true);
            return;
        }
    }

    /**
     * Decides what to do with an area. orderRunable opens the area screen with previousFragment.
     * reservRunable runs prepareAndBuyItem with the area's reserve type, then sends the
     * reservation with the resulting time. A chooser dialog can offer both.
     */
    public static void onAreaSelection(final MainActivity context, final AreaInfo areaInfo, final Fragment previousFragment) {
        final Runnable reservRunable = new Runnable() {
            @Override
            public void run() {
                // An UNKNOWN reserve type skips the reservation without any message. For types
                // that prepareAndBuyItem does not handle, the listener is never called and no
                // request is sent.
                if (areaInfo.getActionReserveType() != PageInfo.BuyActionType.UNKNOWN) {
                    CommonRequest.prepareAndBuyItem(context, areaInfo.getActionReserveType(), new PrepareBuyItemListener() {
                        @Override
                        public void performToBuyItem(long toTime) {
                            CommonRequest.performReservItem(context, areaInfo, toTime);
                        }
                    });
                }
            }
        };

        final Runnable orderRunable = new Runnable() {
            @Override
            public void run() {
                context.showArea(areaInfo.id, previousFragment);
            }
        };

        // When both flags are set, the chooser always appears. Otherwise the config flag decides.
        // If it is on, the chooser is shown with null in place of the missing option. If it is
        // off, the single available action runs directly, and an area with neither flag does
        // nothing.
        if (areaInfo.isOrder && areaInfo.isReserve) {
            SelectAreaOrderAlertDialog.startDialog(context, orderRunable, reservRunable);
        } else if (AppDecisionConfig.showOrderChooserForEvenOneVariant) {
            SelectAreaOrderAlertDialog.startDialog(context, areaInfo.isOrder ? orderRunable : null, areaInfo.isReserve ? reservRunable : null);
        } else {
            // Both flags cannot be true here, because the first branch already took that case, so
            // at most one runnable runs.
            if (areaInfo.isOrder)  orderRunable.run();
            if (areaInfo.isReserve)  reservRunable.run();
        }
    }

    /**
     * Reserves the area by its id at the chosen time, in epoch seconds or 0 for DEFAULT. Success
     * and failure are shown as in performOrderCleaning, with the same submitted-order texts.
     */
    private static void performReservItem(final Context context, AreaInfo areaInfo, long toTime) {
        NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(context));
        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));
        networkService.getHimsJSONApi().reserveArea(areaInfo.id, new BuyParams(toTime)).enqueue(new Callback<NetworkService.CommonRespond>() {
            @Override
            public void onResponse(Call<NetworkService.CommonRespond> call, Response<NetworkService.CommonRespond> response) {
                CommonAlerts.hideProgressDialog(progressDialog);
                NetworkService.CommonRespond respond = response.body();
                if (respond != null) {
                    CustomAlertDialog.startDialog(context,
                            LP.tr("submitted_order_title", R.string.submitted_order_title),
                            LP.tr("submitted_order_desc", R.string.submitted_order_desc),
                            LP.tr("submitted_order_ok_button", R.string.submitted_order_ok_button), null);
                } else {
                    CommonAlerts.showSimpleAlert(context, "reserveArea failed by: " +
                            NetworkService.formatError(response));
                }
            }

            @Override
            public void onFailure(Call<NetworkService.CommonRespond> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "reserveArea failed by: " + t.getMessage());
            }
        });
    }

    /**
     * Loads the full AreaInfo for areaId and passes it to onAreaSelection. On failure only an
     * alert is shown, and there is no navigation.
     */
    public static void prepareAndSelectArea(final MainActivity context, String areaId, final Fragment previousFragment) {
        NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(context));
        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));
        networkService.getHimsJSONApi().getAreaInfo(areaId).enqueue(new Callback<AreaInfo>() {
            @Override
            public void onResponse(Call<AreaInfo> call, Response<AreaInfo> response) {
                CommonAlerts.hideProgressDialog(progressDialog);
                AreaInfo areaInfo = response.body();
                if (areaInfo != null) {
                    CommonRequest.onAreaSelection(context, areaInfo, previousFragment);
                } else {
                    CommonAlerts.showSimpleAlert(context, "getAreaInfo failed by: " +
                            NetworkService.formatError(response));
                }
            }

            @Override
            public void onFailure(Call<AreaInfo> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "getAreaInfo failed by: " + t.getMessage());
            }
        });
    }

    /**
     * Sends the rating with the express checkout request. onFinished runs on every outcome:
     * success, empty body and network failure, in each case after any alert is started. It is
     * called without a null check, so it must not be null.
     */
    public static void runExpressCheckout(final MainActivity context, int ratingNumber, final Runnable onFinished) {
        NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(context));
        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));
        networkService.getHimsJSONApi().expressCheckout(new RatingInfo(ratingNumber)).enqueue(new Callback<NetworkService.CommonRespond>() {
            @Override
            public void onResponse(Call<NetworkService.CommonRespond> call, Response<NetworkService.CommonRespond> response) {
                CommonAlerts.hideProgressDialog(progressDialog);
                NetworkService.CommonRespond respond = response.body();
                if (respond == null) {
                    CommonAlerts.showSimpleAlert(context, "expressCheckout failed by: " + NetworkService.formatError(response));
                }
                onFinished.run();
            }

            @Override
            public void onFailure(Call<NetworkService.CommonRespond> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "expressCheckout failed by: " + t.getMessage());
                onFinished.run();
            }
        });
    }

    /**
     * Checks the PIN on the server. onSuccess runs only when a body arrives and its statusCode is
     * not 400. An empty body, a 400 in the body, or a network failure runs onFailure instead.
     * Either callback may be null.
     */
    public static void runCheckPin(Context context, String pinCode, final Runnable onSuccess, final Runnable onFailure) {
        NetworkService.getInstance(PrefUtils.getIpAddress(context)).getHimsJSONApi().checkPin(new NetworkService.CheckPinParams(pinCode)).enqueue(new Callback<NetworkService.CheckPinResult>() {
            @Override
            public void onResponse(Call<NetworkService.CheckPinResult> call, Response<NetworkService.CheckPinResult> response) {
                NetworkService.CheckPinResult respond = response.body();
                if (respond == null) {
                    if (onFailure != null) onFailure.run();
                    return;
                }
                // The status is read from the JSON body, not from HTTP. An HTTP error reply has a
                // null body and is already handled by the check above. Any other body value, for
                // example 200 or 500, leads to onSuccess.
                if(respond.statusCode == 400) {
                    if (onFailure != null) onFailure.run();
                    return;
                }

                if (onSuccess != null) onSuccess.run();
            }

            @Override
            public void onFailure(Call<NetworkService.CheckPinResult> call, Throwable t) {
                if (onFailure != null) onFailure.run();
            }
        });
    }

    /**
     * Starts the update screen for a result, unless the current activity already is that screen or
     * the emergency screen, or FileUtility's flag is set. Returns true only when the activity was
     * started. The result comes back to the caller's onActivityResult with request code 123.
     */
    public static boolean runInstallApplicationActivity(Activity context) {
        if (context instanceof ActivityHaveUpdates) return false;
        if (context instanceof EmergencyActivity) return false;
        if (FileUtility.activityForInstallProccessNotFoundExceptionAppeared) return false;
        Intent intent = new Intent(context, ActivityHaveUpdates.class);
        context.startActivityForResult(intent, 123);
        return true;
    }

    /**
     * Compares the device's API level with the package's minimumSDK; equal levels count as
     * supported.
     */
    static boolean packageSupportedByOS(APKsInfo packageInfo) {
        // current android SDK check
        return Build.VERSION.SDK_INT >= packageInfo.minimumSDK;
    }

    /**
     * Returns the first entry, in list order, that still needs installing. The entry must be
     * supported by this Android level and must not be this app. It must also be either not
     * installed or installed with a lower versionCode. Returns null when the config flag turns
     * this off or when no entry qualifies. For example, installed versionCode 5 against an entry
     * with 6 returns that entry; 6 against 6 is skipped.
     */
    public static APKsInfo findSecondSideApplicationForUpdate(APKsInfo.APKsInfoArray list, Context context) {
        if (!AppDecisionConfig.tryToUpdateSecondSizeApplications) return null;
        // The installed applications are read once, before the loop, and reused for every lookup.
        ApplicationInfo.ApplicationInfoArray applications = SystemUtils.getSystemApplicationInfoArray(context);
        for (APKsInfo apk: list) {
            // current os version check
            if (!packageSupportedByOS(apk)) continue;
            ApplicationInfo foundApp = applications.findByPackageID(apk.appId);
            // This app's own package is skipped here; its update is decided by checkForNeedUpdate.
            if (apk.appId.equals(BuildConfig.APPLICATION_ID)) continue;
            if (foundApp == null) {
                return apk;
            } else {
                if (foundApp.versionCode < apk.versionCode) {
                    return apk ;
                }
            }
        }
        return null;
    }

    /**
     * True when the list holds this app's package with a versionCode above this build's, or when
     * the test flag is set. The flag only matters if such an entry exists; a null or empty list is
     * always false.
     */
    public static boolean checkForNeedUpdate(APKsInfo.APKsInfoArray list) {
        if (list == null) return false;
        if (list.size() == 0) return false;
        for (APKsInfo apk: list) {
            if (!BuildConfig.APPLICATION_ID.equals(apk.appId)) continue;
            // Example: with VERSION_CODE 10, an entry of 11 returns true, and an entry of 10
            // returns false unless the test flag is set. A matching entry that is not newer does
            // not end the loop, so a later entry for the same package can still return true.
            if (apk.versionCode > BuildConfig.VERSION_CODE || AppDecisionConfig.forceRunUpdateForTest)
                return true;
        }
        return false;
    }

    /**
     * Downloads the translations as a raw String and passes it to LP.initTranslates. complete runs
     * on every path, so this step never stops a chain of calls. An unsuccessful HTTP reply is
     * skipped without an alert.
     */
    public static void runGetTranslates(final Context context, final Runnable complete) {
        NetworkService.getInstance(PrefUtils.getIpAddress(context)).getHimsJSONApi().getTranslates().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // translates stays null for a non-2xx reply, so initTranslates is not called at
                // all in that case.
                String translates = null;
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        CommonAlerts.showSimpleAlert(context, "getTranslates failed by: " +
                                NetworkService.formatError(response));
                        if (complete != null) complete.run();
                        return;
                    }
                    translates = response.body();
                }
                if (translates != null) LP.initTranslates(translates);
                if (complete != null) complete.run();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                CommonAlerts.showSimpleAlert(context, "getTranslates failed by: " + t.getMessage());
                if (complete != null) complete.run();
            }
        });
    }

    /**
     * Overload without a completion callback.
     */
    public static void runTimeZoneUpdate(final Context context) {
        runTimeZoneUpdate(context, null);
    }

    /**
     * Fetches the server's time and time zone and applies both to the device through SystemUtils.
     * completeRunable may be null and runs on every path; an empty body or a failure is swallowed
     * with no alert.
     */
    public static void runTimeZoneUpdate(final Context context, final Runnable completeRunable) {
        NetworkService.getInstance(PrefUtils.getIpAddress(context)).getHimsJSONApi().getTimeZone().enqueue(new Callback<TimeZoneInfo>() {
            @Override
            public void onResponse(Call<TimeZoneInfo> call, Response<TimeZoneInfo> response) {
                TimeZoneInfo info = response.body();
                if (info == null) {
                    if (completeRunable != null) completeRunable.run();
                    return;
                }
                // dateTime is converted from seconds to milliseconds, and the long literal 1000L
                // keeps the multiplication in long arithmetic. For example, 1,000,000,000 s
                // becomes 1,000,000,000,000 ms.
                SystemUtils.updateTimeAndTimeZone(context, info.dateTime * 1000L, info.timeZone);
                if (completeRunable != null) completeRunable.run();
            }

            @Override
            public void onFailure(Call<TimeZoneInfo> call, Throwable t) {
                if (completeRunable != null) completeRunable.run();
            }
        });
    }

    /**
     * Fetches the custom remote mapping and stores it as StaticMemory's customRemoteMap. There is
     * no callback: an empty body or a failure quietly keeps the previous map, and callers cannot
     * tell when the new one is in place.
     */
    public static void runGetRemoteMap(final Context context) {
        NetworkService.getInstance(PrefUtils.getIpAddress(context)).getHimsJSONApi().getRemoteMapInfo().enqueue(new Callback<RemoteMapInfo.List>() {
            @Override
            public void onResponse(Call<RemoteMapInfo.List> call, Response<RemoteMapInfo.List> response) {
                RemoteMapInfo.List info = response.body();
                if (info == null) return;
                StaticMemory.instance().customRemoteMap = info;
                CommonRequest.addTestItemsInCustomRemoteMap();
            }

            @Override
            public void onFailure(Call<RemoteMapInfo.List> call, Throwable t) {
            }
        });
    }

    static void addTestItemsInCustomRemoteMap() {
    }

}
