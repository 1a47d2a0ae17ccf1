/*
 * Shows one page of the photo pager. It loads the "photoUri" argument through the PhotoFragment
 * base once its views exist, and it shows no loading indicator.
 */
package com.lordavia.wordcloud.component.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.lordavia.wordcloud.R;

/**
 * show single photo file
 */
public class PhotoPageFragment extends PhotoFragment {
	public static Fragment newInstance(Uri photoPath) {
		Fragment fragment = new PhotoPageFragment();
		Bundle args = new Bundle();
		args.putParcelable("photoUri",photoPath);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_photo_page;
	}
	
	@Nullable
	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		loadPhoto(photoUri);
	}
	
	/**
	 * Both loading hooks are left empty, so a page never shows a progress view.
	 */
	@Override
	protected void showLoading() {
	
	}
	
	@Override
	protected void hideLoading() {
	
	}
}
