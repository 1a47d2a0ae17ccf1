/*
 * Shows an exit sheet at the bottom of the screen with a banner ad in it. newInstance stores the
 * ad unit in the fragment's arguments, and onCreateView builds the view, creates the banner and
 * starts loading it. onStart then pins the dialog window to the bottom at full width, and
 * onDestroyView releases the banner.
 */
package com.lordavia.core.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.view.BannerAdView;
import com.lordavia.wordcloud.R;

/**
 * The exit sheet at the bottom of the screen: an ad of the given unit, "exit" finishes the
 * activity, "cancel" closes the sheet.
 */
public class BottomExitDialogFragment extends DialogFragment implements View.OnClickListener {
    private BannerAdView adView;

    /**
     * The ad unit is kept in the arguments bundle under "ad_unit", which the framework restores
     * when it recreates the fragment, so onCreateView can still read it then.
     */
    public static BottomExitDialogFragment newInstance(String adUnit) {
        BottomExitDialogFragment fragment = new BottomExitDialogFragment();
        Bundle args = new Bundle();
        args.putString("ad_unit", adUnit);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title bar is dropped here, before the fragment gives the dialog its content, because
        // a window feature cannot be requested after that.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_bottom_exit, container, false);
        view.findViewById(R.id.btn_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        adView = AdManager.getInstance().createBanner(getContext());
        ((ViewGroup) view.findViewById(R.id.ad_container)).addView(adView);
        adView.loadAd(getArguments().getString("ad_unit"));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size and gravity are set in onStart, once the dialog window exists, so the sheet
        // spans the screen width and sits on the bottom edge.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_exit) {
            // Exit also finishes the host activity; both buttons then dismiss the sheet.
            getActivity().finish();
        }
        dismiss();
    }

    @Override
    public void onDestroyView() {
        // The banner made in onCreateView is destroyed with that view, so each new view creates
        // and loads its own banner.
        adView.destroy();
        super.onDestroyView();
    }
}
