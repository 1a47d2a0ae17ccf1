/*
 * Builds the home screen: the four main buttons share one click handler, and setupButtons shows or
 * hides the "more", ad and help buttons from AppConfig flags before the header is made
 * transparent. The shared onClick routes each button by view id to the host listener from
 * getListener() or to the photo-edit callback, and it does nothing while getListener() returns
 * null. The help button opens a video in the YouTube app and falls back to a browser URL.
 */
package com.lordavia.wordcloud.component.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lordavia.ad.AdManager;
import com.lordavia.core.config.AppConfig;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.model.AlbumItem;

public class MainFragment extends HostFragment implements View.OnClickListener{
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // These four buttons go through this fragment's onClick, which tells them apart by view
        // id.
        findViewByIdCompat(R.id.btn_generate_word_cloud).setOnClickListener(this);
        findViewByIdCompat(R.id.btn_my_works).setOnClickListener(this);
        findViewByIdCompat(R.id.btn_create_your_own).setOnClickListener(this);
        findViewByIdCompat(R.id.btn_share).setOnClickListener(this);
        // Passing false lets the ad button show whenever ads are enabled and either ad channel
        // flag is true.
        setupButtons(false);
        setTransparentHeader();
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }

    /**
     * btnMore is null-checked and shown only if the layout has it. The ad button is VISIBLE only
     * when supportInvisible is false, ads are enabled and the primary or secondary channel flag is
     * set; otherwise it is GONE. Its own listener calls AdManager directly, so it works even when
     * getListener() is null. Help visibility depends on isHelpEnabled alone.
     */
    private void setupButtons(boolean supportInvisible) {
        View btnMore = findViewByIdCompat(R.id.btn_more);
        if (btnMore != null) {
            btnMore.setVisibility(View.VISIBLE);
            btnMore.setOnClickListener(this);
        }

        View btnAd = findViewByIdCompat(R.id.btn_ad);
        if (supportInvisible == false && AppConfig.getInstance().isAdEnabled()
                && (AppConfig.getInstance().isPrimaryAdChannel() || AppConfig.getInstance().isSecondaryAdChannel())) {
            btnAd.setVisibility(View.VISIBLE);
            btnAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdManager.getInstance().showAd(getActivity());
                }
            });
        } else {
            btnAd.setVisibility(View.GONE);
        }

        View btnHelp = findViewByIdCompat(R.id.btn_help);
        if (AppConfig.getInstance().isHelpEnabled()) {
            btnHelp.setVisibility(View.VISIBLE);
            btnHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideo();
                }
            });
        } else {
            btnHelp.setVisibility(View.GONE);
        }
    }

    private void openVideo() {
        // The app-scheme intent is tried first, and the web URL is used only when no activity can
        // handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:pYGVP0qGdYM"));
        Intent intentBrowser = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=pYGVP0qGdYM"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // no YouTube app installed, fall back to the browser
            startActivity(intentBrowser);
        }
    }

    @Override
    public void onClick(View view) {
        // Returning early here means that every click routed through this method is ignored while
        // no listener is set, the ad branch included.
        if(getListener()==null) return;

        if (view.getId() == R.id.btn_share) {
            getListener().shareApp();
        } else if (view.getId() == R.id.btn_more) {
            getListener().showGetMore();
        } else if (view.getId() == R.id.btn_ad) {
            AdManager.getInstance().showAd(getActivity());
        } else if (view.getId() == R.id.btn_generate_word_cloud) {
            getPhotoEditCallback().openWordCloudEditor();
        } else if (view.getId() == R.id.btn_my_works) {
            // "My works" opens an album entry whose title comes from the my_art_works string, and
            // 11 is passed to openAlbum as it stands.
            AlbumItem item = new AlbumItem();
            item.setTitle(getString(R.string.my_art_works));
            getListener().openAlbum(item, 11);
        } else if (view.getId() == R.id.btn_create_your_own) {
            // The cast makes null a Uri, as createWordCloud takes.
            getPhotoEditCallback().createWordCloud((Uri)null);
        }
    }

    /**
     * Plain factory that sets no arguments.
     */
    public static final Fragment newInstance(){
        return new MainFragment();
    }
}
