/*
 * Captures the host activity as a WordCloudFragmentCallback when attached, leaving host null if it
 * does not implement that interface, and gives subclasses empty text, word and colour hooks to
 * override.
 */
package com.lordavia.wordcloud.component.fragment;

import android.content.Context;

import com.lordavia.wordcloud.component.WordCloudFragmentCallback;
import com.lordavia.wordcloud.dblib.ColorPlate;
import com.lordavia.wordcloud2.WordInfo;

/**
 * 具备与Activity通信
 */
public abstract class BaseCallbackFragment extends BaseFragment
{
    protected WordCloudFragmentCallback host;

    @Override
    public void onTextConfirmed(String text, boolean isNew) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof WordCloudFragmentCallback){
            host = (WordCloudFragmentCallback)context;
        }
    }

    public WordCloudFragmentCallback getCallback(){
        return host;
    }

    public void onWordSelected(WordInfo word) {
    }

    public void onColorSaved(ColorPlate colorPlate, boolean group) {
    }
}
