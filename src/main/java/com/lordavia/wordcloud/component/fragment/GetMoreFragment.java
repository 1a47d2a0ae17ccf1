/*
 * Shows a page of extra actions (direct download, another app, rating and feedback) plus one ad
 * view. The first two buttons are shown or hidden by app config flags, and all four route to the
 * shared onClick. The ad view comes from the first enabled ad provider; it is built in initViews
 * and destroyed in onDestroy.
 */
package com.lordavia.wordcloud.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.view.AdView;
import com.lordavia.core.config.AppConfig;
import com.lordavia.core.rate.RateHelper;
import com.lordavia.wordcloud.R;

/**
 * More...
 */
public class GetMoreFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Null when no provider yields a view or creation throws; onDestroy checks for that.
     */
    private AdView adView;

    public static final Fragment newInstance(){
        return new GetMoreFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_get_more;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleRes(R.string.get_more);

        View downloadLayout = findViewByIdCompat(R.id.btn_download_directly);
        View appLayout = findViewByIdCompat(R.id.btn_get_more_app);
        boolean downloadEnabled = AppConfig.getInstance().isDownloadEnabled();
        boolean moreAppEnabled = AppConfig.getInstance().isMoreAppEnabled();
        // Each button ends up visible exactly when its own flag is on; for example, download off
        // and more-app on shows only the app button.
        if(downloadEnabled && moreAppEnabled){
            downloadLayout.setVisibility(View.VISIBLE);
            appLayout.setVisibility(View.VISIBLE);
        }else if(downloadEnabled){
            downloadLayout.setVisibility(View.VISIBLE);
            appLayout.setVisibility(View.GONE);
        }else {
            downloadLayout.setVisibility(View.GONE);
            appLayout.setVisibility(moreAppEnabled ? View.VISIBLE : View.GONE);
        }

        downloadLayout.setOnClickListener(this);
        appLayout.setOnClickListener(this);
        findViewByIdCompat(R.id.btn_rate).setOnClickListener(this);
        findViewByIdCompat(R.id.btn_feedback).setOnClickListener(this);

        ViewGroup frameLayout = (ViewGroup) findViewByIdCompat(R.id.ad_container);
        AdManager adManager = AdManager.getInstance();
        // Providers are checked in a fixed order and the first enabled one wins, with the default
        // provider as the last branch. Any exception is printed, and the page stays usable without
        // an ad.
        try {
            if(AppConfig.getInstance().isFacebookAdEnabled()){
                String placeId = adManager.getProvider("facebook").getPlacementId("setting_page");
                adView = adManager.createAdView("facebook", getActivity(), placeId);
                adView.setAdCount(4);
            }else if(AppConfig.getInstance().isQqAdEnabled()){
                String placeId = adManager.getProvider("qq").getDefaultPlacementId();
                adView = AdManager.getInstance().getAdView("qq", getActivity(), placeId);
            }else if(AppConfig.getInstance().isXiaomiAdEnabled()){
                String placeId = adManager.getProvider("xiaomi").getPlacementId("setting_page");
                adView = adManager.createAdView("xiaomi", getActivity(), placeId);
            }else{
                String placeId = adManager.getDefaultProvider().getDefaultPlacementId();
                adView = adManager.getDefaultAdView(getActivity(), placeId);
            }
            if(adView != null) {
                // Whichever provider built the view, it gets the same placement name before being
                // added to the container.
                adView.setPlacement("setting_page");
                adView.showIn(frameLayout);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The ids match the four buttons wired in initViews; any other id does nothing.
        if(v.getId() == R.id.btn_download_directly){
            AppConfig.getInstance().downloadDirectly(getContext(), "com.lordavia.wordcloud.pro");
        }else if(v.getId() == R.id.btn_get_more_app){
            AppConfig.getInstance().openOtherApp(getContext(), "M.T Player");
        }else if(v.getId() == R.id.btn_rate){
            RateHelper.goToRate(getContext());
        }else if(v.getId() == R.id.btn_feedback){
            // Hands a fixed recipient, the localized subject strings and fixed version values to
            // the config's feedback helper.
            AppConfig.getInstance().sendFeedback(getActivity(), "feedback@app.example", getString(R.string.send_mail), getString(R.string.app_name), Integer.toString(12), "1.11");
        }
    }

    @Override
    public void onDestroy() {
        if(adView != null) {
            // Released before super.onDestroy runs.
            adView.destroy();
        }
        super.onDestroy();
    }
}
