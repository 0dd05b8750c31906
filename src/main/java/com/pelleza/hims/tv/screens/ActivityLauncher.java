/*
 * Fullscreen TV launcher home screen: it shows a horizontal menu (Apps, Hotel, saved favourite
 * apps, Add) and runs a chain of asynchronous login and preparation steps that ends on
 * MainActivity. With a saved token, device info is sent with that token; if that fails, the saved
 * credentials fetch a new token, and if that fails too the login dialog opens. Without a token, a
 * check request to the default server returns credentials that are turned into a token. Every
 * success path goes through performPrepareProcesses (optional APK update check), then
 * performSendApplications, then one of the welcome-preparation chains, and only then to the main
 * screen and the onSuccess callback. The static methods take any Activity, so other screens can
 * rerun the same chain; each step starts from the previous step's callback.
 */
package com.pelleza.hims.tv.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.BaseActivity;
import com.common.NetworkUtils;
import com.common.SystemUtils;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.adapters.MainMenuAdapter;
import com.pelleza.hims.tv.api.APKsInfo;
import com.pelleza.hims.tv.api.ApplicationInfo;
import com.pelleza.hims.tv.api.CommonRequest;
import com.pelleza.hims.tv.api.InitLoginData;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.pelleza.hims.tv.widgets.LoginAlertDialog;
import com.pelleza.hims.tv.widgets.NetworkStateWidget;
import com.pelleza.hims.tv.widgets.TimeWidget;
import com.pelleza.hims.tv.widgets.USBStateWidget;
import com.pelleza.hims.tv.widgets.UnfocusAbleRecycledView;
import com.alvetor.LP;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen of the app; the back key is swallowed, so the user leaves it only through menu
 * actions or a finished login chain.
 */
public class ActivityLauncher extends BaseActivity {

    /**
     * test cases for autologin
     */
    static boolean isFirstTest = true;
    /**
     * When true, forTestTokenCasesOrNull appends a fixed suffix to the saved token before device
     * info is sent, so the token actually used differs from the stored one.
     */
    static boolean testOldTokenAndOldLogin = false;
    /**
     * When true (and the flag above false), forTestTokenCasesOrNull sets isFirstTest to false; the
     * token itself is left as stored.
     */
    static boolean testOldToken = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        // Fullscreen is applied to the window after the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The shared network service is bound to the saved server IP, told that this activity is
        // its listener, and has its automatic requests stopped; any Throwable is ignored so the
        // menu is still built.
        try{
            NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(this));
            networkService.setActivityListener(this);
            networkService.stopAllAutoRequests();
        }
        catch (Throwable t){}

        weaverImageView = (ImageView)findViewById(R.id.weaverImageView);
        weaverTextView = (TextView)findViewById(R.id.weaverTextView);
        timeWidgetUpdater = new TimeWidget(this, findViewById(R.id.timeWidget));
        networkStateWidget = new NetworkStateWidget(this, findViewById(R.id.networkWidget));
        usbStateWidget = new USBStateWidget(this, findViewById(R.id.usbImageView));

        mainMenuListView = (UnfocusAbleRecycledView)findViewById(R.id.mainMenuListView);
        // initMainMenuView must run first: it creates the adapter whose item list
        // initMainMenuItems fills.
        initMainMenuView();
        initMainMenuItems();

        // Auto-login starts only after the menu exists, so the user can still use the menu while
        // requests are in flight.
        runAutoLoginIfNeed();

        // Focus is set after the items are added so there is an item to focus.
        mainMenuListView.manualSetFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // Registers again on every resume, so after returning from another screen this
            // activity is the listener once more.
            NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);
        }
        catch (Throwable t){}
    }

    /**
     * Does nothing unless the config flag is on. A non-empty token is tried first as is
     * (retry=false), and only on error are the stored credentials used, with the login dialog as
     * the last fallback. A null or empty token skips both and asks the default server for
     * credentials.
     */
    private void runAutoLoginIfNeed() {
        if (AppDecisionConfig.useAutoLoginInLauncherPage){
            String token = PrefUtils.getToken(this);

            if (token != null && !token.isEmpty()){
                prepareForShowOTTMainMenu(ActivityLauncher.this, false, new Runnable() {
                    @Override
                    public void run() {
                        tryToLoginByOldCredentials(ActivityLauncher.this, new Runnable() {
                            @Override
                            public void run() {
                                runLoginDialog();
                            }
                        });
                    }
                });
            }
            else{
                tryToDefaultLogin();
            }
        }
    }

    /**
     * Dialog-free fallback used by tryToLogin: stored credentials get a new token, which is saved
     * and tried with retry=true, so a second failure restarts the launcher instead of coming back
     * here. A token error falls through to the default-server check.
     */
    private void tryToLoginByOldCredentials2(){
        final ActivityLauncher context = ActivityLauncher.this;

        NetworkService.getInstance(PrefUtils.getIpAddress(this)).runTokenRequest(PrefUtils.getCredentials(this), new NetworkService.LoginProcessListener() {

            @Override
            public void onTokenGetted(String token, InitLoginData.Credentials credentials) {
                PrefUtils.saveToken(context, token);
                tryToLogin(true);
            }

            @Override
            public void onDeviceInfoSended() {
            }

            @Override
            public void onError(String errorMessage) {
                tryToDefaultLogin();
            }
        });
    }

    /**
     * main menu
     */
    ImageView weaverImageView;
    /**
     * Fields are found in onCreate.
     */
    TextView weaverTextView;

    TimeWidget timeWidgetUpdater;
    NetworkStateWidget networkStateWidget;
    USBStateWidget usbStateWidget;

    /**
     * Menu list; initMainMenuView attaches mainMenuAdapter to it.
     */
    UnfocusAbleRecycledView mainMenuListView;

    /**
     * Created in initMainMenuView; its items list is cleared and rebuilt by refreshButtonList.
     */
    MainMenuAdapter mainMenuAdapter;

    private void initMainMenuView() {

        mainMenuAdapter = new MainMenuAdapter(this, R.layout.launcher_menu_list_item, R.layout.launcher_menu_list_item_selected);
        // Keeps the per-item design on for this menu.
        mainMenuAdapter.diableItemDesign = false;
        // Zero dp, so item gradients have square corners.
        mainMenuAdapter.gradientCornerRadius = SystemUtils.dpInPX(this, 0);

        mainMenuListView.setAdapter(mainMenuAdapter);

        MainMenuAdapter.prepareDPADHorizontal(mainMenuAdapter, mainMenuListView);
    }

    /**
     * Walks the installed-app list and keeps only packages whose name is in the saved favourites,
     * so entries appear in installed-list order, not in favourites order. A favourite that is no
     * longer installed simply produces no item.
     */
    void addFavoritesApplications(){

        final List<PackageInfo> packageInfos = SystemUtils.initApplicationsList(this);
        ArrayList<String> favoritesApps = PrefUtils.loadFavoritesApplication(this);

        for (final PackageInfo packageInfo : packageInfos){

            if (favoritesApps.indexOf(packageInfo.packageName) == -1){
                continue;
            }

            String appLabel = null;
            Drawable appIcon = null;
            // An entry with this package name gets a translated label and the platform preferences
            // icon instead of what the package manager reports for it.
            if (packageInfo.packageName.equals("android.settings.SETTINGS")){
                appLabel = LP.tr("settings", R.string.settings);
                appIcon = getResources().getDrawable(android.R.drawable.ic_menu_preferences);
            }
            else{
                appLabel = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                appIcon = packageInfo.applicationInfo.loadIcon(getPackageManager());
            }

            // Arguments are label, tile colour string, icon, click action and caption colour; the
            // colours are read as strings from colour resources.
            MainMenuAdapter.MainMenuItem item = new MainMenuAdapter.MainMenuItem(appLabel,
                    getResources().getString(R.color.colorCommonDimGray),
                    appIcon,
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A launch failure is only printed, so the menu stays usable.
                                SystemUtils.performLaunchApp(packageInfo.packageName, ActivityLauncher.this);
                            }
                            catch (Throwable t){
                                t.printStackTrace();
                            }
                        }
                    }, getResources().getString(R.color.colorTextCaption));

            mainMenuAdapter.items.add(item);
        }

    }

    /**
     * Builds the menu in a fixed order: Apps, Hotel, favourites, Add. refreshButtonList calls this
     * again after clearing, so every item must be created here.
     */
    private void initMainMenuItems() {

        MainMenuAdapter.MainMenuItem appsMenuItem = new MainMenuAdapter.MainMenuItem(LP.tr("apps", R.string.apps), "#B59A56",
                getResources().getDrawable(R.drawable.ic_apps),
                new Runnable() {
                    @Override
                    public void run() {

                            showApplicationsList(false);
                        }
                }, getResources().getString(R.color.colorTextCaption));
        mainMenuAdapter.items.add(appsMenuItem);

        // Hotel runs the same token-then-credentials chain as auto-login, but with no token it
        // opens the login dialog directly rather than asking the default server.
        MainMenuAdapter.MainMenuItem hotelMenuItem = new MainMenuAdapter.MainMenuItem(LP.tr("hotel", R.string.hotel), "#BFA563",
                getResources().getDrawable(R.drawable.ic_hotel_building),
                new Runnable() {
                    @Override
                    public void run() {

                        final String token = PrefUtils.getToken(ActivityLauncher.this);

                        if (token != null && !token.isEmpty()){
                            prepareForShowOTTMainMenu(ActivityLauncher.this, false, new Runnable() {
                                @Override
                                public void run() {
                                    tryToLoginByOldCredentials(ActivityLauncher.this, new Runnable() {
                                        @Override
                                        public void run() {
                                            runLoginDialog();
                                        }
                                    });
                                }
                            });
                        }
                        else{
                            runLoginDialog();
                        }
                    }
                }, getResources().getString(R.color.colorTextCaption));
        mainMenuAdapter.items.add(hotelMenuItem);

        addFavoritesApplications();

        MainMenuAdapter.MainMenuItem addMenuItem = new MainMenuAdapter.MainMenuItem(LP.tr("add", R.string.add), "#2C2C2C",
                getResources().getDrawable(R.drawable.ic_app),
                new Runnable() {
                    @Override
                    public void run() {

                        // Add opens the same application screen as Apps, with the add flag set.
                        showApplicationsList(true);
                    }
                }, getResources().getString(R.color.colorTextCaption));
        mainMenuAdapter.items.add(addMenuItem);


    }

    /**
     * Returns a suffix that prepareForShowOTTMainMenu appends to the stored token; only
     * testOldTokenAndOldLogin changes the token, and testOldToken only clears isFirstTest.
     */
    static String forTestTokenCasesOrNull(){
        if (testOldTokenAndOldLogin){
            return "for_failed";
        }
        else{
            if (testOldToken){
                isFirstTest = false;
            }
            return "";
        }
    }

    /**
     * Variant without a success callback.
     */
    public static void prepareForShowOTTMainMenu(Activity activity, boolean retry, final Runnable onFail){
        prepareForShowOTTMainMenu(activity, retry, onFail, null);
    }

    /**
     * Sends device info using the stored token, with a progress dialog shown meanwhile. On success
     * it continues into performPrepareProcesses with onSuccess; on error it hides the dialog and
     * runs onFail. retry is false on a first attempt with the saved token and true after
     * tryToLoginByOldCredentials fetched a fresh one; it only picks which optional alert text is
     * shown.
     */
    public static void prepareForShowOTTMainMenu(final Activity activity, final boolean retry, final Runnable onFail, final Runnable onSuccess){

        NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(activity));
        // The token must be set before runDeviceInfosProccess so the request carries it.
        networkService.setToken(PrefUtils.getToken(activity) + forTestTokenCasesOrNull());

        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(activity, LP.tr("logining", R.string.logining));

        networkService.runDeviceInfosProccess(activity, new NetworkService.LoginProcessListener() {
            @Override
            public void onTokenGetted(String token, InitLoginData.Credentials credentials) {
                CommonAlerts.hideProgressDialog(progressDialog);
            }

            @Override
            public void onDeviceInfoSended() {
                try {
                    CommonAlerts.hideProgressDialog(progressDialog);

                    // Alerts appear only when showLoginsAlerts is on; the try/catch keeps a
                    // failing alert from stopping the chain.
                    if (retry){
                        if (AppDecisionConfig.showLoginsAlerts){
                            CommonAlerts.showSimpleAlert(activity, "Reloginned!");
                        }
                    }
                    else{
                        if (AppDecisionConfig.showLoginsAlerts){
                            CommonAlerts.showSimpleAlert(activity, "Already loginned!");
                        }
                    }
                }
                catch (Throwable t){
                }

                // Runs outside the try block, so preparation continues even if hiding the dialog
                // or showing an alert throws.
                performPrepareProcesses(activity, onSuccess);
            }

            @Override
            public void onError(String errorMessage) {
                CommonAlerts.hideProgressDialog(progressDialog);
                // onFail runs before the optional alert; in the launcher callers this falls back
                // to stored credentials.
                if (onFail != null){
                    onFail.run();
                }

                if (retry){
                    if (AppDecisionConfig.showLoginsAlerts){
                        CommonAlerts.showSimpleAlert(activity, "runDeviceInfosProccess failed by: " + errorMessage);
                    }
                }
            }
        });
    }

    /**
     * Variant without a success callback.
     */
    public static void tryToLoginByOldCredentials(Activity activity, final Runnable onFail){
        tryToLoginByOldCredentials(activity, onFail, null);
    }

    /**
     * Requests a new token with the credentials saved by an earlier login, saves it, and retries
     * device info with retry=true. The same onFail is passed on, so it runs whether the token
     * request fails here or the retry with the new token fails later.
     */
    public static void tryToLoginByOldCredentials(final Activity activity, final Runnable onFail, final Runnable onSuccess){
        NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(activity));

        InitLoginData.Credentials oldCredentials = PrefUtils.getCredentials(activity);

        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(activity, LP.tr("logining", R.string.logining));

        networkService.runTokenRequest(oldCredentials, new NetworkService.LoginProcessListener() {

            @Override
            public void onTokenGetted(String token, InitLoginData.Credentials credentials) {
                CommonAlerts.hideProgressDialog(progressDialog);
                PrefUtils.saveToken(activity, token);
                // The token is saved before prepareForShowOTTMainMenu, which reads it back from
                // preferences.
                prepareForShowOTTMainMenu(activity, true, onFail, onSuccess);
            }

            @Override
            public void onDeviceInfoSended() {
                CommonAlerts.hideProgressDialog(progressDialog);
            }

            @Override
            public void onError(String errorMessage) {
                CommonAlerts.hideProgressDialog(progressDialog);
                if (AppDecisionConfig.showLoginsAlerts){
                    CommonAlerts.showSimpleAlert(activity, "runTokenRequest failed by: " + errorMessage);
                }
                if (onFail != null){
                    onFail.run();
                }
            }
        });
    }

    /**
     * Identifies the device to the fixed default server by device ID and Ethernet and Wi-Fi MAC
     * addresses; the response carries credentials. A null body or a network failure ends the chain
     * silently, and the launcher stays on screen.
     */
    private void tryToDefaultLogin(){
        String serverIP = AppDecisionConfig.DefaultIPForLoginCheckRequest;

        NetworkService netService = NetworkService.getInstance(serverIP);
        String ethernetMac = NetworkUtils.getEthernetMacAddress(this);
        String wifiMac = NetworkUtils.getWifiMacAddress(this);

        String deviceId = SystemUtils.getDeviceID(this);

        final InitLoginData.CheckRequest checkRequest = new InitLoginData.CheckRequest(deviceId, ethernetMac, wifiMac);

        final ActivityLauncher context = ActivityLauncher.this;

        netService.getHimsJSONApi().check(checkRequest).enqueue(new Callback<InitLoginData.CheckRespond>() {
            @Override
            public void onResponse(Call<InitLoginData.CheckRespond> call, Response<InitLoginData.CheckRespond> response) {
                InitLoginData.CheckRespond checkRespond = response.body();


                if (checkRespond == null){

                    return;
                }

                // The default IP is saved only once it has answered, and before
                // tryToLoginByCredentialsFromCheck, because that method and every later request
                // pick their server from the saved IP.
                PrefUtils.saveIpAddress(context, serverIP);

                tryToLoginByCredentialsFromCheck(checkRespond);
            }

            @Override
            public void onFailure(Call<InitLoginData.CheckRespond> call, Throwable t) {
            }
        });

    }

    /**
     * Restarts this activity in a fresh task, clearing the current one; onCreate then runs the
     * auto-login decision again. Static fields such as countOfInstallationRun keep their values
     * across the restart.
     */
    private void runLauncher2(){
        Intent intent = new Intent(this, ActivityLauncher.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Both the token and the credentials from the check response are saved, so later logins can
     * use tryToLoginByOldCredentials without another check.
     */
    private void tryToLoginByCredentialsFromCheck(InitLoginData.CheckRespond checkRespond){
        final ActivityLauncher context = ActivityLauncher.this;

        InitLoginData.Credentials credentials = new InitLoginData.Credentials(checkRespond.username, checkRespond.password);
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).runTokenRequest(credentials, new NetworkService.LoginProcessListener() {

            @Override
            public void onTokenGetted(String token, InitLoginData.Credentials credentials) {
                PrefUtils.saveToken(context, token);
                PrefUtils.saveCredentials(context, credentials);
                tryToLogin(true);
            }

            @Override
            public void onDeviceInfoSended() {
            }

            @Override
            public void onError(String errorMessage) {
                runLauncher2();
            }
        });
    }

    /**
     * Sends device info with the saved token; success finishes login. On error, retry=true
     * restarts the launcher and retry=false falls back to tryToLoginByOldCredentials2, which
     * itself calls back with retry=true, so this fallback happens at most once per chain.
     */
    private void tryToLogin(final boolean retry){
        NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(this));

        String token = PrefUtils.getToken(this);

        networkService.setToken(token);

        networkService.runDeviceInfosProccess(this, new NetworkService.LoginProcessListener() {
            @Override
            public void onTokenGetted(String token, InitLoginData.Credentials credentials) {
            }

            @Override
            public void onDeviceInfoSended() {
                onSuccessLogin();
            }

            @Override
            public void onError(String errorMessage) {
                if (retry){
                    runLauncher2();
                }
                else{
                    tryToLoginByOldCredentials2();
                }
            }
        });
    }

    /**
     * The dialog's success callback continues into the same preparation chain as an automatic
     * login.
     */
    private void runLoginDialog(){
        LoginAlertDialog.startDialog(this, new Runnable() {
            @Override
            public void run() {
                onSuccessLogin();
            }
        });
    }


    /**
     * Finishes the launcher only once the chain has reached its final step, so it stays visible
     * while preparation requests run.
     */
    private void onSuccessLogin(){
        performPrepareProcesses(ActivityLauncher.this, new Runnable() {
            @Override
            public void run() {
                ActivityLauncher.this.finish();
            }
        });
    }

    /**
     * Variant without a success callback.
     */
    public static void performPrepareProcesses(Activity activity){

        performPrepareProcesses(activity, null);
    }

    /**
     * Counts install activities started from performPrepareProcesses; it is static and never reset
     * here, so it accumulates for the life of the process.
     */
    static int countOfInstallationRun = 0;

    /**
     * With the update flag off, goes straight to sending the application list. Otherwise it starts
     * the time-zone and remote-map requests without waiting for them, then fetches the APK list. A
     * missing body or a failure continues the chain. If an update of this app is needed, the
     * installer is opened and the chain stops there, so onSuccess does not run.
     */
    public static void performPrepareProcesses(final Activity activity, final Runnable onSuccess){

        if (!AppDecisionConfig.tryToUpdateApkFromLoginProcess){

            performSendApplications(activity, onSuccess);
        }
        else{

            CommonRequest.runTimeZoneUpdate(activity.getApplicationContext());
            CommonRequest.runGetRemoteMap(activity.getApplicationContext());

            final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(activity, LP.tr("check_updates", R.string.check_updates));

            NetworkService.getInstance(PrefUtils.getIpAddress(activity)).getHimsJSONApi().getAPKs().enqueue(new Callback<APKsInfo.APKsInfoArray>() {
                @Override
                public void onResponse(Call<APKsInfo.APKsInfoArray> call, Response<APKsInfo.APKsInfoArray> response) {
                    CommonAlerts.hideProgressDialog(progressDialog);

                    APKsInfo.APKsInfoArray apKsInfoArray = response.body();

                    if (apKsInfoArray == null){
                        performSendApplications(activity, onSuccess);
                    }
                    else{
                        // The APK list is stored globally before deciding, so the install activity
                        // can read it.
                        StaticMemory.instance().updatesMetta = apKsInfoArray;

                        if (CommonRequest.checkForNeedUpdate(apKsInfoArray)){
                            CommonRequest.runInstallApplicationActivity(activity);
                        }
                        else {

                            // Looks for another listed application that needs an update; null
                            // means nothing to install, and the chain continues.
                            APKsInfo apKInfo = CommonRequest.findSecondSideApplicationForUpdate(apKsInfoArray, activity);

                            if (apKInfo != null){

                                // stop retrying once every listed package has had an install attempt
                                if (countOfInstallationRun >= apKsInfoArray.size()){
                                    performSendApplications(activity, onSuccess);
                                }
                                else{
                                    // run update!
                                    boolean result = CommonRequest.runInstallApplicationActivity(activity);

                                    if (!result){
                                        performSendApplications(activity, onSuccess);
                                    }
                                    else{
                                        // Example: with 2 APKs listed, two started installs bring
                                        // the counter to 2, and the next pass that finds an update
                                        // sends applications instead of opening the installer
                                        // again.
                                        countOfInstallationRun++;
                                    }
                                }
                            }
                            else{
                                performSendApplications(activity, onSuccess);
                            }
                        }


                    }
                }

                @Override
                public void onFailure(Call<APKsInfo.APKsInfoArray> call, Throwable t) {
                    CommonAlerts.hideProgressDialog(progressDialog);

                    performSendApplications(activity, onSuccess);

                }
            });
        }



    }

    /**
     * Posts the device's system application list, then runs the redirect-based or the older
     * welcome chain depending on useRedirects. With showLoginsAlerts on, a missing body only shows
     * an alert and the chain stops; with it off, the chain continues anyway. A network failure
     * always stops the chain, with at most an alert.
     */
    static public void performSendApplications(final Activity activity, final Runnable onSuccess){
        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(activity, LP.tr("prepare", R.string.prepare));

        ApplicationInfo.ApplicationInfoArray applicationInfoArray = SystemUtils.getSystemApplicationInfoArray(activity);

        NetworkService.getInstance(PrefUtils.getIpAddress(activity)).getHimsJSONApi().sendApplications(applicationInfoArray).enqueue(new Callback<NetworkService.CommonRespond>() {
            @Override
            public void onResponse(Call<NetworkService.CommonRespond> call, Response<NetworkService.CommonRespond> response) {
                CommonAlerts.hideProgressDialog(progressDialog);

                NetworkService.CommonRespond commonRespond = response.body();

                if (commonRespond == null){

                    if (AppDecisionConfig.showLoginsAlerts){
                        CommonAlerts.showSimpleAlert(activity, "sendApplications failed by: " + NetworkService.formatError(response));
                    }
                    else{
                        if (AppDecisionConfig.useRedirects){
                            runCheckForRunWelcome(activity, onSuccess);
                        }
                        else{
                            runCheckForRunWelcomeOld(activity, onSuccess);
                        }
                    }
                    return;
                }

                if (AppDecisionConfig.useRedirects){
                    runCheckForRunWelcome(activity, onSuccess);
                }
                else{
                    runCheckForRunWelcomeOld(activity, onSuccess);
                }

            }

            @Override
            public void onFailure(Call<NetworkService.CommonRespond> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);

                if (AppDecisionConfig.showLoginsAlerts){
                    CommonAlerts.showSimpleAlert(activity, "sendApplications failed by: " + t.getMessage());
                }
            }
        });
    }

    /**
     * A no-op from the launcher itself; from any other screen it opens the launcher in a fresh
     * task, clearing the previous screens.
     */
    public static void runLauncher(Activity activity){
        if (activity instanceof ActivityLauncher){
            return;
        }

        Intent intent = new Intent(activity, ActivityLauncher.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        activity.startActivity(intent);
    }

    /**
     * Variant without a success callback.
     */
    private static void runCheckForRunWelcome(final Activity activity){
        runCheckForRunWelcome(activity, null);
    }

    /**
     * Fetches redirect flags first. If neither introduction flag is set, it prepares only
     * emergency info and the application list and opens the main screen; if either is set, the
     * full older chain runs, including welcome text and benefits.
     */
    private static void runCheckForRunWelcome(final Activity activity, final Runnable onSuccess){
        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(activity, LP.tr("prepare", R.string.prepare));

        CommonRequest.runGetRedirects(activity, new Runnable() {
            @Override
            public void run() {

                // Without redirect info the user is sent back to the launcher instead of the main
                // screen, and onSuccess still runs, unless the launcher itself is the screen that
                // stays.
                if (StaticMemory.instance().redirectsInfo == null){
                    CommonAlerts.hideProgressDialog(progressDialog);
                    runLauncher(activity);
                    if (onSuccess != null && !(activity instanceof ActivityLauncher)){
                        onSuccess.run();
                    }
                    return;
                }

                boolean showAll = StaticMemory.instance().redirectsInfo.isIntroductionBenefits || StaticMemory.instance().redirectsInfo.isIntroductionWelcome;

                if (!showAll){
                    CommonRequest.runPrepareEmergencyInfo(activity.getApplicationContext(), new Runnable() {
                        @Override
                        public void run() {
                            CommonRequest.prepareApplicationList(activity.getApplicationContext(), new Runnable() {
                                @Override
                                public void run() {
                                    CommonAlerts.hideProgressDialog(progressDialog);
                                    goToMainScreen(activity);
                                    if (onSuccess != null){
                                        onSuccess.run();
                                    }
                                }
                            });
                        }
                    });
                }
                else{
                    runCheckForRunWelcomeOld(activity, onSuccess);
                }
            }
        });
    }


    /**
     * Runs four preparation requests strictly one after another (welcome text, emergency info,
     * application list, benefits), each started from the previous one's callback. The progress
     * dialog stays until the last one completes, then the main screen opens and onSuccess runs.
     */
    private static void runCheckForRunWelcomeOld(final Activity activity, final Runnable onSuccess){
        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(activity, LP.tr("prepare", R.string.prepare));

        CommonRequest.runPrepareWelcomeText(activity, new Runnable() {
            @Override
            public void run() {
                CommonRequest.runPrepareEmergencyInfo(activity.getApplicationContext(), new Runnable() {
                    @Override
                    public void run() {

                        CommonRequest.prepareApplicationList(activity.getApplicationContext(), new Runnable() {
                            @Override
                            public void run() {
                                CommonRequest.runPrepareBenefitsData(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonAlerts.hideProgressDialog(progressDialog);
                                        goToMainScreen(activity);
                                        if (onSuccess != null){
                                            onSuccess.run();
                                        }
                                    }
                                });

                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The flags clear the whole task, so the launcher and any login screens are removed from the
     * back stack.
     */
    private static void goToMainScreen(Activity activity){
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        activity.startActivity(intent);
    }

    /**
     * forAdd tells the applications screen whether it was opened from Add (true) or Apps (false);
     * the security flag is always false from here.
     */
    private void showApplicationsList(boolean forAdd){
        Bundle args = new Bundle();
        args.putBoolean(ActivityApplications.ARG_FOR_ADD_FLAG, forAdd);
        args.putBoolean(ActivityApplications.ARG_FOR_SHOW_SECURITY, false);

        Intent intent = new Intent(ActivityLauncher.this, ActivityApplications.class);
        intent.putExtras(args);

        startActivityForResult(intent, APPLICATION_RESULT);
    }

    /**
     * Request code for the applications screen; onActivityResult does not check it.
     */
    static final int APPLICATION_RESULT = 342;

    /**
     * Rebuilds the menu on any result code, so favourites added or removed there show up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        refreshButtonList();
    }

    /**
     * Rebuilds all items and keeps the previously focused index, clamped to the new list. Example:
     * focus at index 5 with 4 items now gives index 3; an empty list would give -1, which is
     * raised to 0.
     */
    private void refreshButtonList(){

        mainMenuAdapter.items.clear();
        initMainMenuItems();

        int index = mainMenuAdapter.getFocusedItem();

        if (index >= mainMenuAdapter.items.size()){
            index = mainMenuAdapter.items.size() - 1;

            if (index < 0){
                index = 0;
            }
        }

        mainMenuAdapter.setFocusedItem(index);
    }

    /**
     * Empty on purpose so the back key cannot close the home screen.
     */
    @Override
    public void onBackPressed() {
    }
}
