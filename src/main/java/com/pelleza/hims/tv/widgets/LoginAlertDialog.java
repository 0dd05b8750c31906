/*
 * A two-step login flow for the TV app. startDialog opens PrepareAlertDialog, which takes a server
 * address, turns it into a base URL, asks that server for its auth type and then opens
 * LoginAlertDialog for that server. LoginAlertDialog shows a password field only for the ADVANCED
 * type and runs the login through NetworkService. On success it saves the address, credentials,
 * token and room number, sends device info and finally runs the caller's success Runnable. A
 * progress dialog covers each network step and is hidden on both success and failure.
 */
package com.pelleza.hims.tv.widgets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.common.BaseDialog;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.AuthType;
import com.pelleza.hims.tv.api.InitLoginData;
import com.pelleza.hims.tv.api.NetworkService;
import com.alvetor.LP;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginAlertDialog extends BaseDialog {

    EditText roomNumberEditText;
    EditText passwordEditText;
    LinearLayout passwordSection;
    Button loginButton;

    /**
     * Runs once login and the device-info step finish; when it is null, a plain success alert is
     * shown instead.
     */
    Runnable onSuccessLogin;

    Activity context;

    /**
     * Auth type text from the server; an empty value keeps the password section hidden.
     */
    String loginType;
    /**
     * Base URL built by PrepareAlertDialog, used both for NetworkService and for saving to
     * preferences.
     */
    final String ipAddess;

    public LoginAlertDialog(Activity context, String ipAddess, String loginType, Runnable onSuccessLogin){
        super(context);
        this.onSuccessLogin = onSuccessLogin;
        this.context = context;
        this.ipAddess = ipAddess;
        this.loginType = loginType;
    }


    /**
     * Entry point. It opens the address step, not this dialog; onSuccessLogin is carried through
     * to the LoginAlertDialog opened later.
     */
    public static void startDialog(Activity context, Runnable onSuccessLogin){
        PrepareAlertDialog dialog = new PrepareAlertDialog(context, onSuccessLogin);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams newWindowLayoutParams = new WindowManager.LayoutParams();
        newWindowLayoutParams.copyFrom(dialog.getWindow().getAttributes());
        newWindowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        newWindowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;


        // Show, hide the system bars in sticky immersive mode, make the window focusable, then
        // stretch it to full screen.
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setAttributes(newWindowLayoutParams);

    }

    /**
     * Prefills the room number from saved preferences and starts with the password section hidden
     * until prepareGUIForAuthType decides.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_alert_dialog);
        roomNumberEditText = (EditText) findViewById(R.id.roomNumberEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);

        roomNumberEditText.setMaxLines(1);
        // IME_ACTION_NEXT makes the keyboard's action key move to the next field instead of
        // finishing input.
        roomNumberEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        roomNumberEditText.setText( PrefUtils.getRoomNumber(context) );

        passwordEditText.setMaxLines(1);
        passwordEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        passwordSection = findViewById(R.id.passwordSection);
        passwordSection.setVisibility(View.GONE);

        loginButton = (Button) findViewById(R.id.loginButton);
        // Hides the soft keyboard as soon as D-pad focus reaches the button, so it does not stay
        // open after the user leaves the fields.
        loginButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runLogin();
            }
        });

        prepareGUIForAuthType();
    }

    private void prepareGUIForAuthType(){
        // An empty type returns early, leaving the section GONE as set in onCreate.
        if( loginType.isEmpty() ){
            return;
        }
        // Only the exact text ADVANCED shows the password field; any other type hides it.
        if( loginType.equals("ADVANCED") ){
            passwordSection.setVisibility(View.VISIBLE);
        } else {
            passwordSection.setVisibility(View.GONE);
        }
    }

    private void runLogin(){
        // The password is read even when its section is hidden; it is then whatever the field
        // holds, which is empty unless something was typed.
        String roomNumber = roomNumberEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        NetworkService networkService = NetworkService.getInstance(ipAddess);
        // Shown before the request and hidden in both onDeviceInfoSended and onError.
        ProgressDialog progressDialog = CommonAlerts.showProgressDialog(context, LP.tr("logining", R.string.logining));

        networkService.runLoginProcess(context, ipAddess, roomNumber, password, new NetworkService.LoginProcessListener() {
            @Override
            public void onTokenGetted(String token, InitLoginData.Credentials credentials) {
                // The token is set on the shared service and, together with the address,
                // credentials and room number, saved to preferences before the device-info step
                // starts.
                networkService.setToken(token);
                PrefUtils.saveIpAddress(context, ipAddess);
                PrefUtils.saveCredentials(context, credentials);
                PrefUtils.saveToken(context, token);
                PrefUtils.saveRoomNumber(context, roomNumber);

                // Passes this same listener on to the device-info step.
                networkService.runDeviceInfosProccess(context, this);
            }

            @Override
            public void onDeviceInfoSended() {
                CommonAlerts.hideProgressDialog(progressDialog);

                if (onSuccessLogin != null) {
                    onSuccessLogin.run();
                } else {
                    CommonAlerts.showSimpleAlert(context, "Success Login");
                }
            }

            @Override
            public void onError(String error) {
                // Every error, whatever its text, is shown as Room not found.
                CommonAlerts.hideProgressDialog(progressDialog);

                CommonAlerts.showSimpleAlert(context, "Room not found");
            }

        });
    }

    /**
     * First step: asks for the server address and resolves its auth type. runLoginRunable is the
     * success action handed on to LoginAlertDialog.
     */
    static class PrepareAlertDialog extends BaseDialog {

        EditText ipAddessEditText;
        Button prepareButton;
        Activity context;

        Runnable runLoginRunable;

        public PrepareAlertDialog(Activity context, Runnable runLoginRunable){
            super(context);
            this.runLoginRunable = runLoginRunable;
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.prepare_login_alert_dialog);
            ipAddessEditText = (EditText) findViewById(R.id.ipAddessEditText);

            ipAddessEditText.setMaxLines(1);
            ipAddessEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            prepareButton = (Button) findViewById(R.id.prepareButton);
            prepareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkParams())
                        prepareLogin();
                }
            });
            prepareButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // hide keyboard
                        InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });

            // The field starts empty each time the dialog is created.
            ipAddessEditText.setText("");
        }

        boolean checkParams(){
            String input = ipAddessEditText.getText().toString();

            Pattern nonAlphanumeric = Pattern.compile("[^a-zA-Z0-9]");

            if( input.startsWith("http://") || input.startsWith("https://") ){
                return true;
            }

            if( nonAlphanumeric.matcher(input).find() ){
                return true;
            }


            CommonAlerts.showSimpleAlert(context, LP.tr("invalid_server_address", R.string.invalid_server_address));
            return false;
        }
        private void prepareLogin(){
            String serverAddress;
            Pattern nonAlphanumeric = Pattern.compile("[^a-zA-Z0-9]");

            // The text is read again from the field for each test.
            if( ipAddessEditText.getText().toString().startsWith("http://") || ipAddessEditText.getText().toString().startsWith("https://") ){
                serverAddress = ipAddessEditText.getText().toString();
            } else if( !nonAlphanumeric.matcher(ipAddessEditText.getText().toString()).find() ){
                // a plain alphanumeric name is treated as a cloud subdomain
                serverAddress = "https://"+ipAddessEditText.getText().toString()+".tvcloud.example";
            } else {
                serverAddress ="https://"+ipAddessEditText.getText().toString();
            }

            NetworkService networkService = NetworkService.getInstance(serverAddress);
            ProgressDialog progressDialog = CommonAlerts.showProgressDialog(context, LP.tr("logining", R.string.logining));


            // Asks the chosen server for its auth type; the progress dialog is hidden on either
            // outcome.
            networkService.getHimsJSONApi().getAuthType().enqueue(new Callback<AuthType>() {
                @Override
                public void onResponse(Call<AuthType> call, Response<AuthType> response) {
                    CommonAlerts.hideProgressDialog(progressDialog);
                    AuthType authType = response.body();
                    // A null body, which Retrofit returns for a non-success HTTP status, is
                    // treated as a failed connection.
                    if( authType == null ){
                        CommonAlerts.showSimpleAlert(context, "Failed to connect to middleware server" );
                        return;
                    }
                    // The same server address built above goes to the login dialog, so login talks
                    // to the server that answered.
                    runLoginDialog( serverAddress, authType.type );

                }
                @Override
                public void onFailure(Call<AuthType> call, Throwable t) {
                    CommonAlerts.hideProgressDialog(progressDialog);
                    // Network and conversion failures end here, with the exception message shown.
                    CommonAlerts.showSimpleAlert(context, "runLoginProcess failed by 1: " + t.getMessage() );
                }
            });


        }

        /**
         * Opens the second step full screen by applying the MATCH_PARENT size after show; it does
         * not change the system bar flags.
         */
        private void runLoginDialog(String server, String authType ) {
            LoginAlertDialog loginDialog = new LoginAlertDialog(context, server, authType, runLoginRunable);

            loginDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams newWindowLayoutParams = new WindowManager.LayoutParams();
            newWindowLayoutParams.copyFrom(loginDialog.getWindow().getAttributes());
            newWindowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            newWindowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

            loginDialog.show();
            loginDialog.getWindow().setAttributes(newWindowLayoutParams);
        }
    }

}
