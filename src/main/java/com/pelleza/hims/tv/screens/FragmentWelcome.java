package com.pelleza.hims.tv.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.api.WelcomeInfo;

/**
 * Shows the welcome title and description that the prepare chain stored. The single button goes
 * on as the first start does after the welcome: to the benefits when they are asked for, else to
 * the main menu.
 */
public class FragmentWelcome extends Fragment {
    TextView welcomeTitle;
    TextView welcomeDescription;
    Button welcomeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        welcomeTitle = view.findViewById(R.id.welcomeTitle);
        welcomeDescription = view.findViewById(R.id.welcomeDescription);
        welcomeButton = view.findViewById(R.id.welcomeButton);

        WelcomeInfo info = StaticMemory.instance().welcomeInfo;
        if (info != null) {
            welcomeTitle.setText(info.title);
            welcomeDescription.setText(info.description);
        }

        welcomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (isBenefitsAskedFor())
                    activity.showBenefis();
                else
                    activity.showMainMenu();
            }
        });
        welcomeButton.requestFocus();
        return view;
    }

    /**
     * The same choice MainActivity.onCompleteLoading makes for the benefits.
     */
    private boolean isBenefitsAskedFor() {
        StaticMemory memory = StaticMemory.instance();
        if (AppDecisionConfig.forceShowBenefisAndWelcome)
            return true;
        if (AppDecisionConfig.useRedirects)
            return memory.redirectsInfo.isIntroductionBenefits;
        return memory.benefisInfo != null && memory.benefisInfo.isIntroductionBenefits;
    }
}
