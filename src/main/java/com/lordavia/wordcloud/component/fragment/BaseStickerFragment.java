package com.lordavia.wordcloud.component.fragment;

import android.content.Context;

import com.lordavia.wordcloud.component.FragmentCallback;

public abstract class BaseStickerFragment extends BaseFragment {
    private FragmentCallback listener2;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentCallback)
            listener2 = (FragmentCallback) context;
    }

    /**
     * Returns the host as FragmentCallback, or null if it does not implement it.
     */
    public FragmentCallback getStatusBarHeight() {
        return listener2;
    }
}
