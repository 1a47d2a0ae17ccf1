/*
 * Keeps the hosting activity as a FragmentCallback on attach and returns it from getCallback.
 */
package com.lordavia.wordcloud.component.fragment;

import android.content.Context;

import com.lordavia.wordcloud.component.FragmentCallback;

public abstract class BaseStickerFragment extends BaseFragment {
    private FragmentCallback host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Otherwise host stays null, so getCallback returns null.
        if (context instanceof FragmentCallback)
            host = (FragmentCallback) context;
    }

    public FragmentCallback getCallback() {
        return host;
    }
}
