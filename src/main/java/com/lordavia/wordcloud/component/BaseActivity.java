/*
 * Sets up each screen by inflating the layout a subclass names, then making the status bar
 * transparent so content can draw under it. It also shows or adds support-library fragments, with
 * optional slide animations. onCreate calls setContentView before setImmersiveStatusBar, because
 * the latter reads the first child of the content view. Both addFragment overloads go through
 * commitFragment, which reuses a fragment already registered under the tag instead of adding a
 * second one.
 */
package com.lordavia.wordcloud.component;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lordavia.core.base.BaseCompatActivity;
import com.lordavia.wordcloud.R;

/**
 * activity的基类
 *
 */
public abstract class BaseActivity
		extends BaseCompatActivity
{
	/**
	 * Becomes true once onDestroy has run, after the superclass call; it is false before that.
	 */
	private boolean destroyed = false;

	@Override
	protected void onSetup()
	{

	}

	/**
	 * 获取layout
	 *
	 * @return
	 */
	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// Runs after setContentView because it reads the first child of android.R.id.content; with
		// no child yet, root would be null and the fits-system-windows change would be skipped.
		setImmersiveStatusBar(true);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		destroyed = true;
	}

	/**
	 * If a fragment already has this tag, that one is only shown and the fragment argument is
	 * ignored. Otherwise the new fragment is added to container and, when addToBack is set, put on
	 * the back stack under the same name, so back handling can find it by entry name. With both
	 * null, nothing is committed. Committing with state loss allowed means a commit after state is
	 * saved is not rejected, but it may be lost on restore.
	 */
	private void commitFragment(int container, Fragment fragment, String tag, boolean addToBack, boolean animSlide, boolean
			popBack)
	{
		Fragment f            = getSupportFragmentManager().findFragmentByTag(tag);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (animSlide)
		{
			int enterAnim    =R.anim.slide_in_from_right;;
			int exitAnim     =R.anim.slide_out_to_left;
			int popEnterAnim =R.anim.slide_in_from_left;;
			int popExitAnim  =R.anim.slide_out_to_right;;
			// popBack swaps the sideways slides for a rise from the bottom paired with a fade
			// toward the center; only the three-argument addFragment sets it.
			if (popBack)
			{
				enterAnim    =R.anim.slide_pop_in_from_bottom;;
				exitAnim     =R.anim.fade_pop_out_to_center;
				popEnterAnim =R.anim.fade_pop_in_from_center;;
				popExitAnim  =R.anim.slide_pop_out_to_bottom;;
			}
			fragmentTransaction.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
		}
		if (f != null)
		{
			fragmentTransaction.show(f).commitAllowingStateLoss();
		} else if (fragment != null)
		{
			fragmentTransaction.add(container, fragment, tag);
			if (addToBack) fragmentTransaction.addToBackStack(tag);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * 沉浸式状态栏，使状态栏透明，以不占用空间的方式浮在页面上，方便沉浸式UI
	 *
	 * @param enabled
	 */
	private void setImmersiveStatusBar(boolean enabled)
	{
		Window      window      = this.getWindow();
		ViewGroup   rootView    = (ViewGroup) window.findViewById(android.R.id.content);
		View        root        = rootView.getChildAt(0);
		// On 5.0 and later the bar gets a transparent color and layout flags let content sit under
		// it. On 4.4 the translucent flag gives a similar effect. Older versions are left
		// unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// 5.0 以上 透明状态栏
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			if (enabled)
			{
				// setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set
				// and FLAG_TRANSLUCENT_STATUS cleared, so the order here matters.
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setStatusBarColor(Color.TRANSPARENT);
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			} else
			{
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.getDecorView().setSystemUiVisibility(0);
			}
			if (root != null)
			{
				ViewCompat.setFitsSystemWindows(root, false);
				// Asks for insets to be dispatched again, so the changed fits-system-windows
				// setting applies to the current layout.
				ViewCompat.requestApplyInsets(root);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// 4.4 -- 5.0 透明状态栏
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (root != null)
			{
				ViewCompat.setFitsSystemWindows(root, false);
			}
		}
	}

	/**
	 * Returns the fragment registered under tag, or null; the tags are the ones passed to
	 * addFragment.
	 */
	protected Fragment findFragment(String tag)
	{
		Fragment f            = getSupportFragmentManager().findFragmentByTag(tag);
		return f == null ? null : f;
	}

	/**
	 * Always adds to the back stack, using the bottom-pop animation set.
	 */
	protected void addFragment(int container, Fragment fragment, String tag)
	{
		commitFragment(container, fragment, tag, true, true, true);
	}

	/**
	 * Uses the sideways slide set when animSlide is true; no animation otherwise.
	 */
	protected void addFragment(int container, Fragment fragment, String tag, boolean addToBack, boolean animSlide)
	{
		commitFragment(container, fragment, tag, addToBack, animSlide, false);
	}

	/**
	 * The generic return lets callers assign without a cast; a wrong target type throws
	 * ClassCastException at the assignment.
	 */
	protected <V extends View> V findView(@IdRes int id)
	{
		return (V) findViewById(id);
	}
}
