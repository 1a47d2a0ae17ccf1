/*
 * Keeps the hosting activity as a DrawCloudListener on attach and supplies no-op status and
 * color-group handlers that subclasses may override.
 */
package com.lordavia.wordcloud.component.fragment;

import android.content.Context;

import com.lordavia.wordcloud.component.DrawCloudListener;
import com.lordavia.wordcloud.dblib.ColorGroup;

public abstract class BaseDrawCloudFragment extends BaseFragment {
    protected DrawCloudListener host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Otherwise host stays null, so getCallback returns null.
        if (context instanceof DrawCloudListener)
            host = (DrawCloudListener) context;
    }

    @Override
    public void onStatusChanged(String text, boolean canUndo) {
    }

    public void onColorGroupSaved(ColorGroup colorGroup, boolean isNew) {
    }

    public DrawCloudListener getCallback() {
        return host;
    }
}
