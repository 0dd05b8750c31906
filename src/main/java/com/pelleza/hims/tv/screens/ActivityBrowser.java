/*
 * Provides a full-screen in-app browser that loads the URL from the arg_url intent extra into a
 * WebView, with refresh, back and forward buttons. Both link-loading overrides load the new URL
 * into the same WebView and return true, so navigation stays inside it. A cancelable progress
 * dialog appears when each page starts and closes when it finishes. JavaScript and DOM storage are
 * enabled, requests that hit an SSL error are cancelled, and onDestroy closes the dialog and
 * destroys the WebView.
 */
package com.pelleza.hims.tv.screens;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.common.BaseActivity;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.SystemWebView;

public class ActivityBrowser extends BaseActivity {

    public static String TAG = "ActivityBrowser";
    public static final String ARG_URL = "arg_url";

    WebView                                  browserWebview;
    ImageButton                              refreshButton;
    ImageButton                              leftButton;
    ImageButton                              rightButton;
    String                                   url;
    ProgressDialog                           pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so it happens before the layout creates the WebView.
        SystemWebView.HookWebView();

        setContentView(R.layout.activity_browser);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        url = getIntent().getStringExtra(ARG_URL);

        refreshButton = findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reloads the URL from the intent, not whatever page the user has navigated to
                // since.
                browserWebview.loadUrl(url);
            }
        });

        leftButton = findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                browserWebview.goBack();
            }
        });

        rightButton = findViewById(R.id.rightButton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                browserWebview.goForward();
            }
        });

        // Looked up after the button listeners are attached; they read this field only when
        // clicked, by which time it is set.
        browserWebview = findViewById(R.id.browserWebview);

        // Indeterminate and shown before the first load; setCancelable lets the back key dismiss
        // it.
        pd = ProgressDialog.show(this, "", "Loading...", true);
        pd.setCancelable(true);

        // Wide viewport together with overview mode lays the page out at its declared width and
        // zooms out to fit the screen.
        browserWebview.getSettings().setLoadWithOverviewMode(true);
        browserWebview.getSettings().setUseWideViewPort(true);
        browserWebview.getSettings().setBuiltInZoomControls(true);
        browserWebview.getSettings().setJavaScriptEnabled(true);
        browserWebview.getSettings().setDomStorageEnabled(true);
        browserWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps the link inside this WebView; this
                // is the older overload used below API 24.
                view.loadUrl(url);

                Log.i(TAG, "loading: deprecation");
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());

                Log.i(TAG, "loading: build.VERSION_CODES.N");

                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the same dialog again for each new page, not just the first.
                pd.show();


                Log.i(TAG, "page started:" + url);

                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                pd.dismiss();


                Log.i(TAG, "page finished:" + url);
            }

            public  void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
                // Cancels on any certificate error, so the page is not loaded.
                handler.cancel() ;
            }

        });

        browserWebview.loadUrl(url);
        // Initial focus goes to the refresh button rather than the WebView.
        refreshButton.requestFocus();

    }

    @Override
    protected void onDestroy() {
        // A page still loading would otherwise show the dialog again on the closed screen.
        pd.dismiss();
        browserWebview.destroy();
        super.onDestroy();
    }
}
