/*
 * Base for the editing screens: it implements Navigator by stacking fragments into page_container,
 * ties a banner ad to the activity lifecycle, and routes results back to fragments by tag. The
 * colour picker is started with request code 20 and the caller's tag, and onActivityResult hands
 * the picked colour to the fragment with that tag. Storage permission results for request code 10
 * either reload the photos fragment or point the user to app settings. The back key is always
 * consumed and handed to handleBack, which only pops or finishes when the top fragment allows it.
 */
package com.lordavia.wordcloud.component;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.AdView;
import com.lordavia.ad.AdViewFactory;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.rate.AppRater;
import com.lordavia.watermark.component.ColorPickerActivity;
import com.lordavia.wordcloud.model.AlbumItem;
import com.lordavia.wordcloud.component.fragment.AlbumFragment;
import com.lordavia.wordcloud.component.fragment.BaseFragment;
import com.lordavia.wordcloud.component.fragment.GetMoreFragment;
import com.lordavia.wordcloud.component.fragment.PhotoPreviewFragment;
import com.lordavia.wordcloud.component.fragment.PhotosFragment;
import com.lordavia.wordclouds.R;

public abstract class BaseEditActivity extends BaseAppCompatActivity implements Navigator {

    private AdView bannerAd;

    @Override
    public void showAlbum(int requestCode) {
        showFragment(AlbumFragment.newInstance(requestCode), "AlbumFragment", true);
    }

    @Override
    public void pickColor(int color, String tag) {
        Intent intent = new Intent(this, ColorPickerActivity.class);
        intent.putExtra("output_color", color);
        intent.putExtra("_caller", tag);
        // Request code 20 and the _caller extra are read back in onActivityResult.
        startActivityForResult(intent, 20);
    }

    @Override
    public void showPhotoPreview(Uri uri, boolean deletable) {
        showFragment(PhotoPreviewFragment.newInstance(uri, deletable), "EditPhotoFragment", true);
    }

    protected void loadBannerAd(ViewGroup container) {
        AdStrategy strategy = AdManager.getInstance().getStrategy("main_banner");
        // The banner container is shown only when a main_banner strategy exists and allows
        // showing. Otherwise it is hidden and bannerAd stays null, which the lifecycle methods
        // check for.
        if (strategy != null && strategy.isShow()) {
            container.setVisibility(View.VISIBLE);
            bannerAd = AdViewFactory.create(strategy);
            bannerAd.load(com.lordavia.core.config.Config.getInstance().getAdUnitId());
            bannerAd.attachTo(container);
        }else {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        // Every Navigator page is animated with the sideways slide animations, never the pop
        // style.
        addFragment(R.id.page_container, fragment, tag, addToBackStack, true);
    }

    @Override
    public void showPhotos(AlbumItem albumBucket, int index) {
        // An existing photos fragment is reused: the top back-stack entry is popped asynchronously
        // and the same instance gets the new album and index. Otherwise a new one is added under
        // the tag PhotoFragment.
        Fragment fragment = findFragment("PhotoFragment");
        if (fragment != null) {
            popFragment();
            ((PhotosFragment) fragment).setAlbum(albumBucket, index);
        } else {
            showFragment(PhotosFragment.newInstance(albumBucket, index), "PhotoFragment", true);
        }
    }

    @Override
    public void notifyFragment(String tag, String name, boolean adding) {
        Fragment fragment = findFragment(tag);
        // Only a fragment that is added and extends BaseFragment receives the status change; any
        // other is skipped silently.
        if (fragment != null && fragment.isAdded() && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onStatusChanged(name, adding);
        }
    }

    @Override
    public void onPhotosCleared() {
    }

    @Override
    public void showGetMore() {
        addFragment(R.id.page_container, GetMoreFragment.newInstance(), "GetMoreFragment", true, true);
    }

    @Override
    public void onAlbumOpened() {
    }

    @Override
    public void popFragment() {
        popBackStack(true);
    }

    @Override
    public void onSelectionChanged(int count) {
    }

    public void popBackStack(boolean async) {
        // Does nothing when the back stack is empty. The async path queues the pop, while
        // popBackStackImmediate runs it before returning.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (async)
                getSupportFragmentManager().popBackStack();
            else
                getSupportFragmentManager().popBackStackImmediate();
        }
    }

    public void popAllFragments() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving only the activity's
        // own layout.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                result = handleBack();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
                // An empty grantResults means the request was interrupted, so nothing happens;
                // only the first result is checked.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Fragment fragment = findFragment("PhotoFragment");
                        if (fragment != null && fragment instanceof PhotosFragment) {
                            ((PhotosFragment) fragment).reloadPhotos();
                        }
                    } else {
                        // When no rationale is offered after a denial, the system will not ask
                        // again, so the dialog's OK opens this app's settings page for a manual
                        // grant.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            new AlertDialog.Builder(this).setTitle(R.string.permission_read_storage)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                                            startActivity(intent);
                                        }
                                    })
                                    .show();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped before data is read.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 20:
                Bundle bundle = data.getExtras();
                // The _caller extra holds the tag given to pickColor, so the colour reaches the
                // fragment that asked for it, through onIndexChanged.
                final Fragment fragment = findFragment(bundle.getString("_caller"));
                if (fragment != null && fragment instanceof BaseFragment) {
                    int color = bundle.getInt("output_color", 0);
                    ((BaseFragment) fragment).onIndexChanged(color);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate has set the layout, so the layout must contain banner_ad.
        ViewGroup container = findViewById(R.id.banner_ad);
        loadBannerAd(container);
    }

    @Override
    protected void onDestroy() {
        if(bannerAd != null){
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void onResume() {
        // The banner is resumed before the activity resumes, and it is paused on stop rather than
        // on pause.
        if(bannerAd != null){
            bannerAd.resume();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if(bannerAd != null){
            bannerAd.pause();
        }
        super.onStop();
    }

    protected boolean handleBack() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // With no back-stack entries, the main screen shows the rate dialog and the draw screen
        // finishes only when its display fragment allows it; other screens ignore the key.
        if (count == 0) {
            final Activity activity = BaseEditActivity.this;
            if (activity instanceof MainActivity) {
                AppRater.showRateDialog(this);
            }else if(activity instanceof DrawCloudActivity){
                Fragment fragment = findFragment("DrawCloudDisplayFragment");
                if(fragment.isAdded() && fragment instanceof BaseFragment && ((BaseFragment) fragment).isAllowed()){
                    finish();
                }
            }
        } else {
            // The top entry's name is the tag it was added with, which finds its fragment; the pop
            // happens only if that fragment's isAllowed() returns true.
            String name = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
            Fragment fragment = findFragment(name);
            if (fragment != null && fragment instanceof BaseFragment && ((BaseFragment) fragment).isAllowed()) {
                getSupportFragmentManager().popBackStack();
            }
        }
        // Returning true consumes the back key in every case, so the default back behaviour never
        // runs.
        return true;
    }
}
