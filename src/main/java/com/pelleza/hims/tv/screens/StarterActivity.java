/*
 * Startup screen that obtains storage permission, then logs the device in before handing over.
 * onCreate stops NetworkService auto requests, may show a saved logo, and asks for
 * WRITE_EXTERNAL_STORAGE. Login then starts from onResume, from the permission callback, or from
 * onActivityResult. The chain is as follows. With a saved address and token, the device info is
 * sent. If that fails, a fresh token is requested with the saved credentials. If that fails too, a
 * check request goes to a fixed default host, and the username and password it returns yield a
 * token and a second device-info attempt. Success runs ActivityLauncher.performPrepareProcesses
 * and finishes this screen, while each dead end starts ActivityLauncher on a cleared task. The
 * steps share state only through PrefUtils (address, token, credentials) and NetworkService
 * instances obtained for the saved address.
 */
package com.pelleza.hims.tv.screens;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.common.BaseActivity;
import com.common.NetworkUtils;
import com.common.SystemUtils;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.SystemWebView;
import com.pelleza.hims.tv.api.InitLoginData;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.dalvivio.ImageUtils;
import com.justadeveloper96.permissionhelper.PermissionHelper;
import com.alvetor.LP;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StarterActivity extends BaseActivity {

    /**
     * Created in onCreate. runProcessPermissions, the result forwarding and onDestroy all use it,
     * so each of them relies on onCreate having run first.
     */
    PermissionHelper permissionHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_starter);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Any Throwable thrown while getting or setting up the service is swallowed, so the screen
        // still opens.
        try {
            NetworkService service = NetworkService.getInstance(PrefUtils.getIpAddress(this));
            service.setActivityListener(this);
            service.stopAllAutoRequests();
        } catch (Throwable e) {

        }

        SystemWebView.HookWebView();
        ImageView image = (ImageView)findViewById(R.id.imageLogo);

        // The logo is loaded only when the config flag is on and a non-empty path has been saved.
        if (AppDecisionConfig.useDownloadedLogoInStartActivity) {
            String imagePath = PrefUtils.getSavedLogoImageUrl(this);
            if (imagePath != null && !imagePath.isEmpty())
                ImageUtils.runLoadURLToImageView(this, imagePath, image);
        }

        // When the permission is granted, login starts, from onResume when the system's prompt
        // holds this screen paused. After repeated rejection, the alert's callback asks again, so
        // the app keeps asking until it is granted.
        permissionHelper = new PermissionHelper(this).setListener(new PermissionHelper.PermissionsListener() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                    runAutoLoginIfNeed();
            }

            @Override
            public void onPermissionRejectedManyTimes(List<String> rejectedPerms, int requestCode) {
                CommonAlerts.showSimpleAlert(StarterActivity.this, LP.tr("application_need_permissions",R.string.application_need_permissions),
                        new Runnable() {
                            @Override
                            public void run() {
                                runProcessPermissions();
                            }
                        },-1);
            }
        });

        // If the permission is already granted, nothing is requested here, and login waits for
        // onResume.
        if (!isStoragePermissionGranted())
            runProcessPermissions();

    }

    void runProcessPermissions() {
        String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 100 goes to the helper. The listener methods receive it but do not look at
        // it.
        permissionHelper.requestPermission(permissions, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Forwards the system's answer so the helper can call the listener set in onCreate.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        permissionHelper.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume while the permission is held, so coming back to this screen
        // starts the login chain again.
        if (isStoragePermissionGranted())
            runAutoLoginIfNeed();

    }


    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("1111", "Permission is granted");
                return true;
            } else {
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("1111", "Permission is granted");
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result and request codes are ignored, and super is not called. Any returning activity
        // restarts login.
        runAutoLoginIfNeed();
    }

    /**
     * Logs in with the saved address and token, or falls back to the default login
     */
    private void runAutoLoginIfNeed(){

        String ip = PrefUtils.getIpAddress(this);
        String token = null;

        // Example: a saved address with an empty token goes to the default login. A saved address
        // with a non-empty token goes to tryToLogin(false). No saved address also goes to the
        // default login.
        if (ip != null && !ip.isEmpty() ) {
            token = PrefUtils.getToken(this);
            if (token != null && !token.isEmpty()) {
                // This catch only sees exceptions thrown while the request is being started.
                // Failures reported later arrive through the listener's onError.
                try {
                    tryToLogin(false);
                } catch (Throwable e) {
                    tryToDefaultLogin();
                }
                return;
            }
        }

        tryToDefaultLogin();
    }


    /**
     * For check if current token is acessible
     * @param isSecondAttemp if true, and current token is not acesible, just  launch next activity
     */
    private void tryToLogin(boolean isSecondAttemp) {

        NetworkService service = NetworkService.getInstance(PrefUtils.getIpAddress(this));
        // The saved token is set on the service before device info is sent, so the request runs
        // under that token.
        service.setToken(PrefUtils.getToken(this));

        service.runDeviceInfosProccess(this, new NetworkService.LoginProcessListener() {
            @Override
            public void onTokenGetted(String token, InitLoginData.Credentials credentials) {

            }

            @Override
            public void onDeviceInfoSended() {
                onSuccessLogin();
            }

            @Override
            public void onError(String message) {
                // This bounds the retries. A first-attempt failure refreshes the token from saved
                // credentials, whose success calls back with true, and a second failure ends at
                // the launcher.
                if (isSecondAttemp)
                    runLauncher();
                else
                    tryToLoginByOldCredentials();
            }
        });
    }

    /**
     * Launch here, if no configuration is in system
     */
    private void tryToDefaultLogin() {
        // Used when no usable address and token are saved. The host is only stored into PrefUtils
        // once the check actually returns a body.
        String host = AppDecisionConfig.DefaultIPForLoginCheckRequest;
        final NetworkService service = NetworkService.getInstance(host);

        String ethernetMac = NetworkUtils.getEthernetMacAddress(this);
        String wifiMac = NetworkUtils.getWifiMacAddress(this);
        String serialNumber = SystemUtils.getDeviceID(this);

        final StarterActivity context = this;

        InitLoginData.CheckRequest checkRequest =
                new InitLoginData.CheckRequest(serialNumber, ethernetMac, wifiMac);

        // enqueue runs the check asynchronously. The outcome arrives in onResponse or onFailure,
        // not on this call's stack.
        service.getHimsJSONApi().check(checkRequest).enqueue(new Callback<InitLoginData.CheckRespond>() {
            @Override
            public void onResponse(Call<InitLoginData.CheckRespond> call,
                                   Response<InitLoginData.CheckRespond> response) {
                InitLoginData.CheckRespond respond = response.body();

                // Retrofit's body() is null for unsuccessful HTTP statuses as well as for an empty
                // body, and both cases go to the launcher.
                if (respond == null)
                    runLauncher();
                else {
                    // Saving the host first matters because tryToLoginByCredentialsFromCheck and
                    // the later tryToLogin read the address back from PrefUtils.
                    PrefUtils.saveIpAddress(context, host);
                    tryToLoginByCredentialsFromCheck(respond);
                }
            }

            @Override
            public void onFailure(Call<InitLoginData.CheckRespond> call, Throwable t) {
                runLauncher();
            }
        });

    }

    /**
     * Uses the username and password from the check. Both the token and the credentials are saved
     * so later startups can use tryToLoginByOldCredentials. It then retries with true, so a
     * further device-info failure stops at the launcher.
     */
    private void tryToLoginByCredentialsFromCheck(InitLoginData.CheckRespond respond){

        NetworkService service = NetworkService.getInstance(PrefUtils.getIpAddress(this));
        InitLoginData.Credentials credentials = new InitLoginData.Credentials(respond.username, respond.password);
        final StarterActivity context = this;


        service.runTokenRequest(credentials, new NetworkService.LoginProcessListener() {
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
            public void onError(String message) {
                runLauncher();
            }
        });
    }

    /**
     * Only the new token is saved here, not the credentials. An error falls back to the default
     * login. Worst case: device info fails, the saved credentials fail, the check succeeds, and
     * the second device-info attempt fails, which ends at the launcher.
     */
    private void tryToLoginByOldCredentials() {
        NetworkService service = NetworkService.getInstance(PrefUtils.getIpAddress(this));
        InitLoginData.Credentials credentials = PrefUtils.getCredentials(this);
        final StarterActivity context = this;

        service.runTokenRequest(credentials, new NetworkService.LoginProcessListener() {
            @Override
            public void onTokenGetted(String token, InitLoginData.Credentials credentials) {
                PrefUtils.saveToken(context, token);
                tryToLogin(true);
            }

            @Override
            public void onDeviceInfoSended() {

            }

            @Override
            public void onError(String message) {
                tryToDefaultLogin();
            }
        });
    }

    private void runLauncher() {
        Intent intent = new Intent(this, ActivityLauncher.class);
        // This screen is not finished explicitly; CLEAR_TASK removes it together with the rest of
        // the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    private void onSuccessLogin() {
        // This screen is closed only when the prepare process runs the given Runnable.
        ActivityLauncher.performPrepareProcesses(this, new Runnable() {
            @Override
            public void run() {
                StarterActivity.this.finish();
            }
        });
    }

}
