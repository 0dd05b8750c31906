/*
 * Shows a benefits page as HTML in a WebView, plus an image that explains the remote, with one
 * button back to the main menu. The data is loaded by CommonRequest.runPrepareBenefitsData into
 * shared StaticMemory, and the callback then reads it from there to fill the views.
 */
package com.pelleza.hims.tv.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.SystemWebView;
import com.pelleza.hims.tv.api.BenefisInfo;
import com.pelleza.hims.tv.api.CommonRequest;
import com.dalvivio.ImageUtils;

public class FragmentBenefits extends Fragment {
    Button benefisButton;
    WebView benefisWebview;
    ImageView benefisRemoteManualImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs in onCreate, before onCreateView inflates the layout that holds the WebView.
        SystemWebView.HookWebView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_benefis, container, false);

        // prepare webview
        benefisWebview = view.findViewById(R.id.benefisWebview);
        benefisWebview.getSettings();
        // A transparent WebView lets the layout background show behind the page.
        benefisWebview.setBackgroundColor(Color.TRANSPARENT);

        // buttons
        benefisButton = view.findViewById(R.id.benefisButton);

        benefisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).showMainMenu();
            }
        });

        // The return button has focus when the screen opens.
        benefisButton.requestFocus();

        benefisRemoteManualImage = view.findViewById(R.id.benefisRemoteManualImage);

        runPrepareBenefitsData();

        return view;
    }

    private void runPrepareBenefitsData() {
        // The callback reads the result from StaticMemory, not from a parameter, so it shows
        // whatever benefits data is stored there when it runs.
        CommonRequest.runPrepareBenefitsData(getActivity(),  new Runnable() {
            @Override
            public void run() {
                BenefisInfo info = StaticMemory.instance().benefisInfo;
                updateBenefisData(info);

            }
        });
    }

    private void updateBenefisData(BenefisInfo info) {

        // With no data yet, the WebView and image are left untouched.
        if (info == null) return;

        // When the flag is set, the content is wrapped in a full page whose body text is white,
        // for a dark background.
        if (AppDecisionConfig.forceUseWhiteColorForBenefisWeb) {
            String summary = "<html><head><style type=\"text/css\">body{color: #fff; }</style></head><body>" + info.benefits.content + "</body></html>";
            // A null base URL loads the HTML as a standalone document.
            benefisWebview.loadDataWithBaseURL(null, summary, "text/html; charset=utf-8", "utf-8", null);
        } else {
            benefisWebview.loadDataWithBaseURL(null, info.benefits.content, "text/html; charset=utf-8", "UTF-8", null);
        }

        // The image is fetched from the URL in info.remote.image.
        ImageUtils.runLoadURLToImageView(getContext(), info.remote.image, benefisRemoteManualImage);
    }
}
