/*
 * Pages through saved word-cloud images. A background query asks MediaStore for images whose path
 * contains "WordCloud", newest first, and the result fills a FragmentStatePagerAdapter. The delete
 * and share action buttons act on the page that is showing. A delete removes the MediaStore rows
 * and the file, broadcasts photo_delete, then either pops back if that was the last photo or drops
 * the page. The broadcast receiver only sets pendingReload, and the reload runs the next time the
 * fragment becomes visible to the user. currentPosition carries the page to select across async
 * loads.
 */
package com.lordavia.wordcloud.component.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.util.DisplayUtil;
import com.lordavia.util.TaskRunner;
import com.lordavia.utils.ShareUtil;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.model.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPagerFragment extends HostFragment {
	
	/**
	 * Argument key for the page to show first, read once in initViews.
	 */
	public static String EXTRA_START_POSITION = "start_position";
	
	private ViewPager viewPager;
	private PhotoPagerAdapter adapter;
	/**
	 * Page selected after each load in applyPhotos. It starts from the argument, moves back after
	 * a delete and resets to 0 on a reload.
	 */
	private int currentPosition = 0;
	/**
	 * Set by the receiver and consumed by setUserVisibleHint. A change that arrives while the
	 * pager is visible waits until it becomes visible again.
	 */
	private boolean pendingReload = false;
	
	private BroadcastReceiver photoChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			pendingReload = true;
		}
	};
	
	/**
	 * Delete asks for confirmation first, and cancelling or dismissing the dialog keeps the photo.
	 */
	private View.OnClickListener onDeleteImage = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			new AlertDialog.Builder(getActivity())
					.setCancelable(true)
					.setMessage(R.string.confirm_to_delete)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							deleteCurrentPhoto();
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		}
	};
	
	private View.OnClickListener onShareImage = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Shares whatever page is showing; with no photo (none loaded yet) it does nothing.
			if (adapter.getCount() == 0) {
				return;
			}
			PhotoItem photoItem = adapter.getPhoto(viewPager.getCurrentItem());
			ShareUtil.shareImage(Uri.parse(photoItem.getFileUri()),
					getString(R.string.share),getContext());
		}
	};
	
	public static Fragment newInstance(int startPosition) {
		Bundle args = new Bundle();
		args.putInt(EXTRA_START_POSITION,startPosition);
		Fragment fragment = new PhotoPagerFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in initViews.
		getContext().unregisterReceiver(photoChangeReceiver);
		super.onDestroy();
	}
	
	private void deleteCurrentPhoto() {
		// With no photo (none loaded yet) there is nothing to delete.
		if (adapter.getCount() == 0) {
			return;
		}
		deletePhoto(adapter.getPhoto(viewPager.getCurrentItem()));
		// This fragment's own receiver also gets this action, so its own delete sets pendingReload
		// too.
		Intent photoDeleteIntent = new Intent("com.lordavia.wordcloud.action.photo_delete");
		photoDeleteIntent.putExtra("photo_index", viewPager.getCurrentItem());
		getContext().sendBroadcast(photoDeleteIntent);
		
		final int currentIndex = viewPager.getCurrentItem();
		// Deleting the only photo leaves the screen through popToBackStack rather than showing an
		// empty pager. With no listener, the else branch removes the page instead.
		if (adapter.getCount() == 1 && getListener() != null) {
			getListener().popToBackStack();
		} else {
			adapter.removePhoto(currentIndex);
			// Moves to the previous page. Deleting index 2 selects 1, while deleting index 0 gives
			// -1, which is clamped to 0, the slot that now holds the former second photo.
			int newPos = currentIndex - 1;
			if (newPos == -1) newPos = 0;
			currentPosition = newPos;
			viewPager.setCurrentItem(newPos);
		}
	}
	
	/**
	 * The row id is the last segment of the content URI: ".../media/42" gives "42". An empty
	 * content URI skips both row deletes. The file is deleted in any case.
	 */
	private void deletePhoto(PhotoItem photoItem) {
		String filePath = photoItem.getContentUri();
		if (!TextUtils.isEmpty(filePath)) {
			Uri uri = Uri.parse(filePath);
			String id = uri.getLastPathSegment();
			getContext().getContentResolver().delete(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.ImageColumns._ID + "=?",
					new String[]{ id }
			);
			getContext().getContentResolver().delete(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
					new String[]{ id }
			);
		}
		
		File file = new File(Uri.parse(photoItem.getFileUri()).getPath());
		file.delete();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_photo_pager;
	}
	
	@Nullable
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitleRes(R.string.my_art_works);
		View btn = addActionButton(R.drawable.ic_delete_white);
		btn.setOnClickListener(onDeleteImage);
		btn = addActionButton(R.drawable.ic_share);
		btn.setOnClickListener(onShareImage);
		
		currentPosition = getArguments().getInt(EXTRA_START_POSITION);
		viewPager = (ViewPager) findViewByIdCompat(R.id.pager);
		// Keeps one page alive on each side of the current one.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setPageMargin(DisplayUtil.dpToPx(getContext(), 4));
		// The child fragment manager ties the page fragments to this fragment's lifecycle and
		// state saving.
		adapter = new PhotoPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		// The receiver is registered here as PhotoFragment2 does, paired with onDestroy.
		IntentFilter filter = new IntentFilter("com.lordavia.wordcloud.action.photo_delete");
		filter.addAction("com.lordavia.wordcloud.action.photo_add");
		getContext().registerReceiver(photoChangeReceiver, filter);
		// First load; the adapter stays empty until applyPhotos runs.
		loadPhotos();
	}
	
	/**
	 * queryPhotos runs in doInBackground through TaskRunner, and AsyncTask delivers the list to
	 * applyPhotos on the main thread.
	 */
	private void loadPhotos() {
		AsyncTask loadTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				return queryPhotos();
			}
			
			@Override
			protected void onPostExecute(Object o) {
				applyPhotos((List<PhotoItem>) o);
			}
		};
		TaskRunner.execute(loadTask);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the fragment is shown again after a change, it reloads and goes to the first page.
		// currentPosition becomes 0 before the async result arrives, so applyPhotos selects page
		// 0. Otherwise the hint is passed on to the current page fragment if that fragment is
		// still added. Before initViews the adapter is null, so only super records the hint.
		if (isVisibleToUser && pendingReload) {
			pendingReload = false;
			loadPhotos();
			currentPosition = 0;
		} else if (adapter != null) {
			Fragment fragment = adapter.getFragment(viewPager.getCurrentItem());
			if (fragment != null && fragment.isAdded()) {
				fragment.setUserVisibleHint(isVisibleToUser);
			}
		}
	}
	
	private List<PhotoItem> queryPhotos() {
		List<PhotoItem> photos = new ArrayList<>();
		// A screen left before the query runs has no context, and gets an empty list.
		Context context = getContext();
		if (context == null) {
			return photos;
		}
		Cursor cursor = null;
		try {
			// Reads _ID, DATA (the file path) and ORIENTATION for images whose DATA contains
			// "WordCloud", ordered by DATE_TAKEN newest first.
			cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{
							MediaStore.Images.ImageColumns._ID,
							MediaStore.Images.ImageColumns.DATA,
							MediaStore.Images.ImageColumns.ORIENTATION
					},
					MediaStore.Images.ImageColumns.DATA + " like ?",
					new String[]{
							"%WordCloud%",
					},
					MediaStore.Images.Media.DATE_TAKEN + " desc");
			while (cursor != null && cursor.moveToNext()) {
				String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
				int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
				PhotoItem photoItem = new PhotoItem();
				photoItem.setId(id);
				// The content URI ends with the row id, which is the form deletePhoto parses back
				// out.
				photoItem.setContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + id);
				photoItem.setFileUri("file://" + filePath);
				photoItem.setOrientation(orientation);
				photos.add(photoItem);
			}
		} finally {
			// Runs even if reading a column throws, so the cursor is always closed.
			if (cursor != null) cursor.close();
		}
		return photos;
	}
	
	/**
	 * setPhotos notifies the pager before setCurrentItem runs. A stale position beyond the new
	 * count is clamped by ViewPager to the last page.
	 */
	protected void applyPhotos(List<PhotoItem> photoItems) {
		adapter.setPhotos(photoItems);
		viewPager.setCurrentItem(currentPosition);
	}
	
	/**
	 * Creates one PhotoPageFragment per photo and keeps live fragments by position, so
	 * setUserVisibleHint can reach the page that is showing.
	 */
	private final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		private List<PhotoItem> photos = new ArrayList<>();
		/**
		 * Filled in instantiateItem and cleared in destroyItem, so it holds only the pages the
		 * pager currently keeps.
		 */
		private SparseArray<PhotoPageFragment> fragmentsByPosition = new SparseArray<>();
		
		PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		PhotoItem getPhoto(int position) {
			return photos.get(position);
		}
		
		public void setPhotos(List<PhotoItem> photos) {
			// Copies the entries into the adapter's own list, so later changes to the caller's
			// list do not reach the pager.
			this.photos.clear();
			this.photos.addAll(photos);
			this.notifyDataSetChanged();
		}
		
		void removePhoto(int position) {
			photos.remove(position);
			fragmentsByPosition.remove(position);
			this.notifyDataSetChanged();
		}
		
		public PhotoPageFragment getFragment(int position) {
			return fragmentsByPosition.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			fragmentsByPosition.remove(position);
			super.destroyItem(container, position, object);
		}
		
		@Override
		public int getCount() {
			return photos.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			return PhotoPageFragment.newInstance(Uri.parse(photos.get(position).getFileUri()));
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes each notifyDataSetChanged rebuild every page. This way, after a
			// removal, the pages shift instead of keeping the fragments of deleted photos.
			return PagerAdapter.POSITION_NONE;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns either a restored or a new fragment, and getItem always builds a
			// PhotoPageFragment, so the cast holds.
			PhotoPageFragment fragment = (PhotoPageFragment) super.instantiateItem(container, position);
			fragmentsByPosition.put(position, fragment);
			return fragment;
		}
		
	}
}
