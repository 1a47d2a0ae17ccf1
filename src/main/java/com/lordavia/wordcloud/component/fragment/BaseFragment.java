/*
 * Base for the app's pages: it inflates the subclass layout, and once the view exists it paints
 * the background, makes the root clickable, installs a toolbar as the support action bar when the
 * layout has one, binds the optional header views and back button, calls initViews, then sizes a
 * fake status bar. Title and subtitle go to the action bar when there is one, otherwise to the
 * header text views. It also offers action buttons, a header colour and a WordCloud folder under
 * the public Pictures directory.
 */
package com.lordavia.wordcloud.component.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.component.WordCloudNavigator;
import com.lordavia.wordcloud.dblib.WordCloudDao;

import java.io.File;

public abstract class BaseFragment extends Fragment {
    protected WordCloudNavigator listener;
    protected TextView titleView;
    protected TextView subtitleView;
    protected ViewGroup actionContainer;

    /**
     * Reads the platform's status_bar_height dimension; returns 0 when the identifier is not
     * found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = this.getResources().
                getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    protected abstract int getLayoutId();
    @Nullable
    protected abstract void initViews(Bundle savedInstanceState);

    /**
     * Override to change the page background painted in onViewCreated.
     */
    protected int getBackgroundColorRes() {
        return R.color.page_background;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener stays null when the activity does not implement WordCloudNavigator, so callers
        // check getListener() for null.
        if(context instanceof WordCloudNavigator){
            listener = (WordCloudNavigator)context;
        }
    }

    public void onIndexChanged(int currentIndex) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable root consumes touches, so taps do not pass through to views lying underneath
        // this page.
        if(this.getView() != null) {
            this.getView().setBackgroundColor(ResourcesCompat.getColor(getResources(), getBackgroundColorRes(), null));
            this.getView().setClickable(true);
        }
        View toolbarView = findViewByIdCompat(R.id.toolbar);
        // Once the toolbar is the support action bar, setTitle and setSubtitle write to it
        // instead of titleView and subtitleView.
        if(toolbarView != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) toolbarView);
            // The host activity must be an AppCompatActivity; after setSupportActionBar the action
            // bar is non-null.
            this.getActionBar().setDisplayShowHomeEnabled(false);
        }

        actionContainer = findViewByIdCompat(R.id.action_container);
        // Each lookup returns null when the layout lacks that id; setTitle and setSubtitle check
        // for null.
        titleView = findViewByIdCompat(R.id.action_title);
        subtitleView = findViewByIdCompat(R.id.action_sub_title);

        View backButton = (View)findViewByIdCompat(R.id.action_back);
        if(backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back is delivered as a back key press to the activity, with a null event.
                    getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
            });
        }

        // Runs after the toolbar and header views are bound, so subclasses can set titles and add
        // action buttons here.
        initViews(savedInstanceState);

        final View fakeStatusBar = findViewByIdCompat(R.id.fake_status_bar);
        // Only on KitKat and later, and subclasses can opt out through shouldAdjustStatusBar.
        if(fakeStatusBar != null && shouldAdjustStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            final ViewGroup.LayoutParams p = fakeStatusBar.getLayoutParams();
            // The placeholder view takes the real status bar height, 0 when that dimension is
            // missing.
            p.height = getStatusBarHeight();
            fakeStatusBar.setLayoutParams(p);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected boolean shouldAdjustStatusBar() {
        return true;
    }
    protected void setTransparentHeader() {
        setHeaderColor(android.R.color.transparent);
    }

    /**
     * Requires app_bar_layout in the layout; on Lollipop and later elevation is zeroed so no
     * shadow is drawn under the header.
     */
    protected void setHeaderColor(int colorId) {
        AppBarLayout appBar = findViewByIdCompat(R.id.app_bar_layout);
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            appBar.setElevation(0);
        }
        appBar.setBackgroundColor(ContextCompat.getColor(this.getContext(), colorId));
    }

    /**
     * Builds a square button, actionbar_height on each side, and appends it to actionContainer,
     * which must exist in the layout.
     */
    protected ImageButton addActionButton(int resId) {
        ImageButton ib = new ImageButton(this.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int size = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
        lp.width = lp.height = size;
        ib.setLayoutParams(lp);
        ib.setImageResource(resId);
        ViewCompat.setBackground(ib, ResourcesCompat.getDrawable(getResources(), android.R.drawable.list_selector_background, getContext().getTheme()));
        this.actionContainer.addView(ib);
        return ib;
    }

    protected void setTitleRes(int resId) {
        this.setTitle(getString(resId));
    }

    /**
     * The action bar wins when present; titleView is used only when there is no action bar.
     */
    protected void setTitle(String str) {
        if (this.getActionBar() != null) {
            this.getActionBar().setTitle(str);
        } else if (this.titleView != null) {
            this.titleView.setText(str);
        }
    }

    protected void setSubtitleRes(int resId) {
        this.setSubtitle(getString(resId));
    }

    protected void setSubtitle(String str) {
        if (this.getActionBar() != null) {
            this.getActionBar().setSubtitle(str);
        } else if (this.subtitleView != null) {
            // The subtitle view is made visible when text is set.
            this.subtitleView.setVisibility(View.VISIBLE);
            this.subtitleView.setText(str);
        }
    }

    /**
     * Valid only after onCreateView returned a view; the cast to V is unchecked, so a wrong type
     * fails where the result is used.
     */
    protected <V extends View> V findViewByIdCompat(@IdRes int rId) {
        return (V)getView().findViewById(rId);
    }

    protected WordCloudNavigator getListener() {
        return listener;
    }

    /**
     * Requires the host activity to be an AppCompatActivity.
     */
    protected ActionBar getActionBar() {
        return ((AppCompatActivity)getActivity()).getSupportActionBar();
    }

    public WordCloudDao getDatabase() {
        return WordCloudDao.getInstance(getContext());
    }

    /**
     * Returns Pictures/WordCloud, creating it if needed; null when storage is not mounted or the
     * folder cannot be made.
     */
    protected File getPicturesDir() {
        File f = null;
        if (isExternalStorageReady()) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WordCloud");
            if (dir.exists() || dir.mkdirs()) {
                f = dir;
            }
        }
        return f;
    }

    protected boolean isExternalStorageReady() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isFeatureEnabled() {
        return true;
    }


    public void onTextConfirmed(String text, boolean isNew) {

    }

}
