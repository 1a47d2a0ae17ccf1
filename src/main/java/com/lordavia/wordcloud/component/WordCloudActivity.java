/*
 * Abstract host screen that implements the navigator by stacking fragments in page_container. It
 * shows a banner ad and routes back presses, color-picker results and the storage permission
 * answer to fragments found by tag. Fragments go through BaseActivity.addFragment with the slide
 * animation, so a fragment already under the same tag is shown rather than duplicated. The banner
 * is created in onCreate and follows the activity's resume, stop and destroy. The back key is
 * always consumed: an entry is popped only when its fragment reports its feature enabled, and with
 * an empty stack the subclass type chooses between an exit dialog and finishing.
 */
package com.lordavia.wordcloud.component;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.view.BannerAdView;
import com.lordavia.core.config.AppConfig;
import com.lordavia.core.rate.RateHelper;
import com.lordavia.watermark.component.ColorPickerActivity;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.model.AlbumItem;
import com.lordavia.wordcloud.component.fragment.AlbumFragment;
import com.lordavia.wordcloud.component.fragment.BaseFragment;
import com.lordavia.wordcloud.component.fragment.GetMoreFragment;
import com.lordavia.wordcloud.component.fragment.PhotoFragment2;
import com.lordavia.wordcloud.component.fragment.PhotoPreviewFragment;

/**
 * 具有文字云功能的活动页面
 *
 */

public abstract class WordCloudActivity
		extends com.lordavia.wordcloud.component.BaseActivity
		implements com.lordavia.wordcloud.component.WordCloudNavigator
{


	/**
	 * Created in onCreate; the lifecycle methods check it for null before use.
	 */
	private BannerAdView adBanner;

	@Override
	public void popToBackStack()
	{
		// Asynchronous pop: the back stack changes on a later main-thread pass, not before this
		// returns.
		this.popFragment(true);
	}


	@Override
	public void showAlbum(int requestCode)
	{
		Fragment firstPhotoFragment = AlbumFragment.newInstance(requestCode);
		this.replaceFragment(firstPhotoFragment, "AlbumFragment", true);
	}


	@Override
	public void pickColor(int color,String tag)
	{
		Intent intent = new Intent(this, ColorPickerActivity.class);
		intent.putExtra("output_color", color);
		intent.putExtra("_caller", tag);
		// Request code 20 pairs with onActivityResult, and the _caller extra carries the asking
		// fragment's tag so the result can be sent back to it.
		startActivityForResult(intent, 20);
	}

	@Override
	public void openImage(Uri uri, boolean recycle)
	{
		Fragment editPhotoFragment = PhotoPreviewFragment.newInstance(uri, recycle);
		this.replaceFragment(editPhotoFragment, "EditPhotoFragment",  true);
	}

	@Override
	public void replaceFragment(Fragment fragment, String tag, boolean addToBack)
	{
		// Adds on top of page_container rather than replacing what is there, using the sideways
		// slide animations.
		this.addFragment(R.id.page_container, fragment, tag, addToBack, true);
	}

	@Override
	public void openAlbum(AlbumItem albumItem, int index)
	{
		// Reuses an existing PhotoFragment. The top entry is popped asynchronously and the album
		// and index are set on the existing fragment; otherwise a new one is added under that tag.
		Fragment photoFragment = findFragment("PhotoFragment");
		if (photoFragment != null)
		{
			this.popToBackStack();
			((PhotoFragment2) photoFragment).setAlbum(albumItem,index);
		}else
			this.replaceFragment(PhotoFragment2.newInstance(albumItem,index), "PhotoFragment", true);
	}

	@Override
	public void onTextConfirmed(String fragmentTag, String text, boolean isNew)
	{
		Fragment fragment = findFragment(fragmentTag);
		// The text is dropped unless the fragment is attached and is a BaseFragment.
		if (fragment != null && fragment.isAdded())
		{
			if (fragment instanceof BaseFragment)
			{
				((BaseFragment) fragment).onTextConfirmed(text, isNew);
			}
		}
	}

	/**
	 * Does nothing when the back stack is empty. popBackStackImmediate runs pending transactions
	 * and pops before returning; popBackStack only schedules the pop.
	 */
	public void popFragment(boolean async)
	{
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
		{
			if (async)
			{
				getSupportFragmentManager().popBackStack();
			} else
			{
				getSupportFragmentManager().popBackStackImmediate();
			}
		}
	}

	/**
	 * Empty here; subclasses may override.
	 */
	@Override
	public void showMainPage()
	{
	}

	@Override
	public void openPhoto(int position)
	{
	}

	@Override
	public void showGetMore()
	{
		// Added to the back stack with sideways slides, the same way replaceFragment adds.
		Fragment wordCloudListFragment = GetMoreFragment.newInstance();
		this.addFragment(R.id.page_container, wordCloudListFragment, "GetMoreFragment", true,true);
	}

	@Override
	public void openWordCloudEditor()
	{
	}


	@Override
	public void shareApp()
	{
		// Shares a plain-text store link built from this app's package name.
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
		startActivity(intent);
	}

	@Override
	protected int getLayoutId()
	{
		return 0;
	}

	public void clearBackStack()
	{
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	/**
	 * Always returns true, so onKeyDown reports the back key as handled even when nothing changes.
	 * Example: with two entries, the entry at index 1 is read and its name is used as the fragment
	 * tag. It is popped only if that fragment is a BaseFragment whose isFeatureEnabled is true.
	 */
	protected boolean handleBack()
	{
		int     backCount     = getSupportFragmentManager().getBackStackEntryCount();
		if (backCount == 0)
		{
			// With an empty stack, the main screen shows the exit dialog with an ad unit chosen by
			// channel, falling back to the configured exit unit. The drawing screen finishes only
			// when its display fragment is attached and enabled. Other subclasses do nothing.
			if (this instanceof com.lordavia.wordcloud.component.MainActivity)
			{
				/*---------------Exit work----------------*/
				RateHelper.showExitDialog(this,
						AppConfig.getInstance().isFacebookChannel() ? AdManager.getInstance().getProvider("facebook").getAdUnit("exit_menu")
						: AppConfig.getInstance().isQqChannel() ? AdManager.getInstance().getProvider("qq").getAdUnit("exit_menu")
						: AppConfig.getInstance().isXiaomiChannel() ? AdManager.getInstance().getProvider("xiaomi").getAdUnit("exit_menu")
						: AdManager.getInstance().getConfig().getExitUnit());
			}else if(this instanceof com.lordavia.wordcloud.component.DrawCloudActivity)
			{
				Fragment displayFragment = findFragment("DrawCloudDisplayFragment");
				if (displayFragment.isAdded() && displayFragment instanceof BaseFragment && ((BaseFragment) displayFragment)
						.isFeatureEnabled())
				{
					this.finish();
				}
			}
		} else
		{
			// Entry names match fragment tags because commitFragment passes the tag to
			// addToBackStack.
			FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(backCount - 1);
			String                         tag   = entry.getName();
			Fragment                       fragment;
			fragment = findFragment(tag);
			if (fragment != null && fragment instanceof BaseFragment && ((BaseFragment) fragment)
					.isFeatureEnabled())
			{
				getSupportFragmentManager().popBackStack();
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only successful color picks are handled. The picked color arrives as output_color,
		// defaulting to 0, and goes to onIndexChanged of the BaseFragment whose tag was sent as
		// _caller.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 20)
			{
				Bundle extras = data.getExtras();
				Fragment fragment= findFragment(extras.getString("_caller"));
				if (fragment != null && fragment instanceof BaseFragment)
				{
					int position = extras.getInt("output_color",0);
					BaseFragment itemBaseFragment = (BaseFragment) fragment;
					itemBaseFragment.onIndexChanged(position);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//banner ad
		LinearLayout bannerContainer = (LinearLayout) this.findViewById(R.id.banner_ad);
		adBanner = AdManager.getInstance().createBanner((Context) this);
		bannerContainer.addView(adBanner);
		adBanner.loadAd(AdManager.getInstance().getConfig().getBannerUnit());
	}

	@Override
	protected void onDestroy()
	{
		// The ad is released before super.onDestroy.
		if (adBanner != null)
		{
			adBanner.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key never reaches super, so the default finish does not happen; handleBack
			// decides what back does.
			return handleBack();
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			// Request code 10 is answered here by reloading photos in PhotoFragment2 and the albums
			// in AlbumFragment when granted.
			// grantResults is empty when the request was interrupted, and only the first result is
			// checked.
			case 10:
				if (grantResults.length > 0)
				{
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						Fragment photoFragment = findFragment("PhotoFragment");
						if (photoFragment != null && photoFragment instanceof PhotoFragment2)
						{
							((PhotoFragment2) photoFragment).reloadPhotos();
						}
						// The album list asks with code 10 too, and is loaded once it is granted.
						Fragment albumFragment = findFragment("AlbumFragment");
						// instanceof is false for null, so a missing album fragment is skipped.
						if (albumFragment instanceof AlbumFragment)
						{
							((AlbumFragment) albumFragment).loadAlbums();
						}
					} else
					{
						// Only the storage read permission's rationale is checked, whichever
						// permissions were asked for.
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.READ_EXTERNAL_STORAGE))
						{
							// 用户选择了禁止不再询问
							AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.permission_read_storage).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Opens this app's details page in system settings, addressed
									// by a package URI, where the permission can be granted by
									// hand.
									Intent intent = new Intent();
									intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", getPackageName(), null);
									intent.setData(uri);
									WordCloudActivity.this.startActivity(intent);
								}
							});

							builder.show();
						}
					}

				}
				break;
		}
	}

	@Override
	protected void onResume()
	{
		// The banner resumes before super.onResume and is paused in onStop.
		if (adBanner != null)
			adBanner.resume();
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		if (adBanner != null)
		{
			adBanner.pause();
		}
		super.onStop();
	}
}
