/*
 * Keeps the host activity as a PhotoEditCallback when attached; the getter returns null when the
 * host does not implement it.
 */
package com.lordavia.wordcloud.component.fragment;

import android.content.Context;

import com.lordavia.wordcloud.component.PhotoEditCallback;

public abstract class HostFragment extends BaseFragment
{
    private PhotoEditCallback host;

    public PhotoEditCallback getPhotoEditCallback() {
        return host;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof PhotoEditCallback){
            host = (PhotoEditCallback)context;
        }
    }

}
