/*
 * Full-screen preview of one image with delete and share actions; it reuses PhotoFragment's
 * loadPhoto and shows a progress view while loading. Delete runs DeletePhotoTask in the
 * background. The task finds the MediaStore row whose DATA equals the URI's path, removes that
 * row, its thumbnails and the file, then broadcasts photo_add and pops back.
 */
package com.lordavia.wordcloud.component.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lordavia.util.TaskRunner;
import com.lordavia.utils.ShareUtil;
import com.lordavia.wordcloud.R;

import java.io.File;

public class PhotoPreviewFragment extends PhotoFragment {
	private View progressView;
	
	public static final Fragment newInstance(Uri photoPath, boolean showEditAgain) {
		Fragment fragment = new PhotoPreviewFragment();
		Bundle args = new Bundle();
		args.putParcelable("photoUri", photoPath);
		args.putBoolean("allow_edit_again", showEditAgain);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_preview;
	}
	
	@Nullable
	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		setTitleRes(R.string.share);
		View btn = addActionButton(R.drawable.ic_delete_white);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each click creates a new task, because an AsyncTask instance can run only once.
				AsyncTask deleteTask = new DeletePhotoTask(photoUri);
				TaskRunner.execute(deleteTask);
			}
		});
		btn = addActionButton(R.drawable.ic_share);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shares the URI passed in the arguments, not a MediaStore content URI.
				ShareUtil.shareImage(photoUri,
						getString(R.string.share),getActivity());
			}
		});
		progressView = findViewByIdCompat(R.id.progress1);
		loadPhoto(photoUri);
	}
	
	@Override
	protected void showLoading() {
		progressView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void hideLoading() {
	    progressView.setVisibility(View.GONE);
    }
	
	@Override
	protected boolean shouldAdjustStatusBar() {
		return true;
	}
	
	/**
	 * Keeps the URI given at click time and reads getContext() from the enclosing fragment on both
	 * threads.
	 */
	private final class DeletePhotoTask extends AsyncTask<Object, Object, Object> {
		Uri photoUri;
		
		DeletePhotoTask(Uri photoUri) {
			this.photoUri = photoUri;
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			// The URI's path must match DATA exactly, so a file that the media store has not
			// indexed yields no row.
			Cursor cursor = getContext().getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{
							MediaStore.Images.Media._ID,
					},
					MediaStore.Images.ImageColumns.DATA + "=?",
					new String[]{
							photoUri.getPath(),
					}, null);
			// -1 stands for "no row found". In that case nothing is deleted, not even the file,
			// yet the broadcast and the pop still happen.
			long id = -1;
			if (cursor != null && cursor.moveToNext()) {
				id = cursor.getLong(0);
			}
			if (cursor != null) {
				cursor.close();
			}
			
			if (id != -1) {
				getContext().getContentResolver().delete(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?",
						new String[]{
								Long.toString(id)
						}
				);
				
				getContext().getContentResolver().delete(
						MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
						new String[]{
								Long.toString(id)
						}
				);
				
				File file = new File(photoUri.getPath());
				file.delete();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object o) {
			// PhotoPagerFragment's receiver listens for this action and marks its list for reload
			// when it is next shown.
			getContext().sendBroadcast(new Intent("com.lordavia.wordcloud.action.photo_add"));
			if (getListener() != null) {
				getListener().popToBackStack();
			}
		}
	}
}
