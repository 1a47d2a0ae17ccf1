/*
 * Base activity that sets its content view from the subclass's getLayoutResId, draws it under a
 * transparent status bar, and adds or re-shows fragments by tag. commitFragment either shows an
 * existing fragment with the tag or adds the given one, optionally onto the back stack under the
 * same tag and with slide animations. An interstitial ad is requested only when a new fragment is
 * added with animation. When an ad closes, the splash activity is started with a resume action.
 */
package com.lordavia.wordcloud.component;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lordavia.ad.AdManager;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.wordclouds.R;

public abstract class BaseAppCompatActivity extends AdBaseActivity {

    /**
     *
     * @param containerId 容器ID
     * @param fragment 如果加载的fragment不存在，则需要传入，否则不需要
     */
    private void commitFragment(int containerId, Fragment fragment, String tag, boolean addToBackStack, boolean animated, boolean pop) {
        // A fragment that already exists under the tag is only shown, so the passed fragment, back
        // stack and interstitial are ignored for it. fragment may be null when the tag is known to
        // exist, and if neither exists nothing is committed.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fg = fm.findFragmentByTag(tag);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        //设置动画时从右侧往左滑出和从左侧往右侧滑入
        if (animated) {
            // By default a new fragment slides in from the right while the current one slides out
            // to the left, and on back this is reversed. The pop variant slides the new one up
            // from the bottom while the covered page fades toward the centre, and reverses that on
            // back.
            int enterAnim = R.anim.slide_in_from_right, popExitAnim = R.anim.slide_out_to_left, popEnterAnim = R.anim.slide_in_from_left, exitAnim = R.anim.slide_out_to_right;
            if (pop) {
                enterAnim = R.anim.slide_pop_in_from_bottom;
                popExitAnim = R.anim.fade_pop_out_to_center;
                popEnterAnim = R.anim.fade_pop_in_from_center;
                exitAnim = R.anim.slide_pop_out_to_bottom;
            }
            ft.setCustomAnimations(enterAnim, popExitAnim, popEnterAnim, exitAnim);
        }
        if (fg != null) {
            ft.show(fg).commitAllowingStateLoss();
        } else if (fragment != null) {
            //加载Fragment并显示
            if (animated)
                AdManager.getInstance().showInterstitial(this, null);
            ft.add(containerId, fragment, tag);
            if (addToBackStack) {
                // The tag is also the back-stack entry name, which lets a back handler find the
                // top fragment by name.
                ft.addToBackStack(tag);
            }
            // commitAllowingStateLoss lets this run even after state is saved, but the change may
            // be lost if the activity is restored.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 插入到回退栈中
     */
    protected void addFragment(int containerId, Fragment fragment, String tag) {
        // Shorthand that always uses the back stack, animation and the pop-style animations.
        commitFragment(containerId, fragment, tag, true, true, true);
    }

    protected void addFragment(int containerId, Fragment fragment, String tag, boolean addToBackStack, boolean animated) {
        commitFragment(containerId, fragment, tag, addToBackStack, animated, false);
    }

    /**
     * 根据tag查找Fragment
     */
    protected Fragment findFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        if(fragment != null){
            return fragment;
        }
        return null;
    }

    protected <V extends View> V findView(@IdRes int id) {
        return (V) findViewById(id);
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        openSplash();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set first because setTransparentStatusBar reads its first child.
        setContentView(getLayoutResId());
        setTransparentStatusBar(true);
    }

    protected abstract int getLayoutResId();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void openSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");

        startActivity(intent);
    }

    private void setTransparentStatusBar(boolean transparent) {
        Window window = getWindow();
        // First child of the content frame, which is the root of the layout set in onCreate; it is
        // null if no layout was inflated.
        View contentView = ((ViewGroup)window.findViewById(android.R.id.content)).getChildAt(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (transparent) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                // Layout-fullscreen lets content draw under the now transparent status bar, and
                // clearing fitsSystemWindows on the root stops it from being padded for the bar.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        |View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            if (contentView != null) {
                ViewCompat.setFitsSystemWindows(contentView, false);
                ViewCompat.requestApplyInsets(contentView);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // android4.4以上及android5.0以下
            // 设置透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (contentView != null) {
                ViewCompat.setFitsSystemWindows(contentView, false);
            }

        }
    }

}
