/*
 * Base for dialog fragments: the content comes from the subclass's getLayoutId, initViews runs
 * once that view exists, the dialog window has no title, and on start the window background is
 * cleared unless isFullscreen returns true. A host activity that implements WordCloudNavigator is
 * kept as callback on attach, otherwise callback stays null.
 */
package com.lordavia.wordcloud.component.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.component.WordCloudNavigator;

public abstract class BaseDialogFragment extends DialogFragment {
    protected WordCloudNavigator callback;

    @Override
    public int getTheme() {
        return R.style.AppCompatAlertDialogStyle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof WordCloudNavigator){
            callback = (WordCloudNavigator)context;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses get the inflated root here, after onCreateView, so they can look up child
        // views.
        initViews(view);
    }


    protected abstract int getLayoutId();
    protected abstract void initViews(View rootView);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);

        // Requested on the freshly built dialog, before any content is set on its window.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, after the dialog exists and its window is available.
        applyWindowStyle(getDialog());
    }

    protected void applyWindowStyle(Dialog dialog) {
        if(dialog != null){
            Window w = dialog.getWindow();
            if( w != null && !isFullscreen()) {
                // A null background lets the inflated layout's own background and shape show
                // instead of the theme's window frame.
                w.setBackgroundDrawable(null);
            }
        }
    }


    /**
     * Override to keep the dialog window's background instead of clearing it.
     */
    protected boolean isFullscreen() {
        return false;
    }

}
