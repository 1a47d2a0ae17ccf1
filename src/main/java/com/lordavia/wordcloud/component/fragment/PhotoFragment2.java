/*
 * Lists images from the device media store in a grid: one album folder by path prefix or, with no
 * path and in types 11 and 12, any path containing WordCloud, with an optional ad row first and a
 * null footer last. initViews reads the arguments, builds adapter and layout, registers a
 * broadcast receiver and, once storage is readable, calls reloadPhotos, whose task runs compute
 * (loadPhotos) and passes the list to onResult and showPhotos. Type 11 adds long-press editing and
 * deletion, 12 reports a picked path, 13 a picked item. Delete and add broadcasts update the list
 * and flag a reload for when the page is next shown.
 */
package com.lordavia.wordcloud.component.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.display.AdDisplayer;
import com.lordavia.ad.display.AdLoader;
import com.lordavia.core.config.AppConfig;
import com.lordavia.util.DisplayUtil;
import com.lordavia.util.Logger;
import com.lordavia.util.PermissionUtils;
import com.lordavia.util.TaskRunner;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.adapter.BaseViewHolder;
import com.lordavia.wordcloud.adapter.PhotoAdapter;
import com.lordavia.wordcloud.adapter.PhotoBaseAdapter;
import com.lordavia.wordcloud.adapter.PhotoGridAdapter;
import com.lordavia.wordcloud.model.AlbumItem;
import com.lordavia.wordcloud.model.MediaEntry;
import com.lordavia.wordcloud.model.PhotoItem;
import com.lordavia.wordcloud.component.PhotoEditCallback;
import com.lordavia.wordcloud.component.WordCloudFragmentCallback;
import com.lordavia.wordcloud.task.BackgroundTask;
import com.lordavia.wordcloud.widget.SpaceItemDecoration;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表
 */
public class PhotoFragment2 extends BaseFragment implements BackgroundTask.Callback {
    private RecyclerView recyclerView;
    private PhotoBaseAdapter adapter;
    private String albumName;
    private String albumPath;
    private String albumDesc;
    /**
     * Request type from the arguments, 11 when none is given; 11 and 12 get two columns, every
     * other value three, and 11 alone turns on artwork mode.
     */
    private int requestType = 11;
    /**
     * Set in initViews when the type is 11; it enables long-press editing and the empty-state
     * tips.
     */
    private boolean artWorkMode = false;
    private TextView emptyTips;
    /**
     * Column count read by the span lookup; 2 by default, and initViews changes it to 3 for types
     * other than 11 and 12 before the layout manager is built.
     */
    private int spanCount = 2;

    private PhotoEditCallback selectionCallback;
    private WordCloudFragmentCallback itemClickListener;

    /**
     * The three edit buttons stay null in types 12 and 13, where initViews adds none, so every use
     * checks for null.
     */
    private View deleteButton;
    private View cancelButton;
    private View manageButton;
    /**
     * Set by every broadcast received and cleared in setUserVisibleHint, which reloads when the
     * page becomes visible.
     */
    private boolean pendingReload = false;
    /**
     * Receives the delete and add broadcasts; registered in initViews and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.lordavia.wordcloud.action.photo_delete".equals(action)) {
                // photo_index counts photos only, without the ad row; a missing extra gives -1,
                // which the check below ignores.
                int position = intent.getIntExtra("photo_index", -1);
                if (position >= 0 && adapter != null && adapter.getItemCount() > position) {
                    boolean haveAd = AdManager.getInstance().isAdEnabled() && AdManager.getInstance().getAdCount() > 0;
                    // With an ad row at adapter position 0, photo index i sits at i + 1, so an
                    // index of 2 removes adapter position 3. The earlier bound check uses the
                    // unshifted index, which is why the bounds are checked again after the shift.
                    int adOffset = haveAd ? 1 : 0;
                    position += adOffset;
                    if (position >= 0 && position < adapter.getItemCount()) {
                        adapter.removeItem(position);
                        adapter.notifyItemRemoved(position);
                    }
                    if (emptyTips != null && artWorkMode) {
                        // The adapter always ends with the null footer and also holds the ad row
                        // when ads show, so more items than that means at least one photo remains:
                        // ad, one photo and footer make 3 > 2, and the tips hide.
                        int matchedSize = haveAd ? 2 : 1;
                        emptyTips.setVisibility(adapter.getItemCount() > matchedSize ? View.GONE : View.VISIBLE);
                    }
                }
            } else if ("com.lordavia.wordcloud.action.photo_add".equals(action)) {
                // An added photo reloads the whole list from the media store instead of inserting
                // one item.
                reloadPhotos();
            }

            // Runs for every action, including an add that has just reloaded, so the next
            // setUserVisibleHint(true) loads once more.
            pendingReload = true;
        }
    };

    /**
     * With a null album only the request type is stored, so initViews leaves name, path and
     * description null and loadPhotos falls back to the WordCloud match for types 11 and 12, or an
     * empty list for other types.
     */
    public static Fragment newInstance(AlbumItem albumItem, int type) {
        Fragment fragment = new PhotoFragment2();
        Bundle bundle = new Bundle();
        if (albumItem != null) {
            bundle.putString("album_name", albumItem.getName());
            bundle.putString("album_desc", albumItem.getDescription());
            bundle.putString("album_path", albumItem.getPath());
        }
        bundle.putInt("request_type", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setEditMode(true);
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            confirmDelete();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setEditMode(false);
        }
    };

    /**
     * Switches the adapter between browsing and selecting and swaps the manage button for delete
     * and cancel. Leaving edit mode also hides the subtitle that selectItem fills with the
     * selected count.
     */
    private void setEditMode(boolean editable) {
        if (adapter != null) {
            adapter.setEditMode(editable);
            adapter.notifyDataSetChanged();
        }

        if (manageButton != null) {
            manageButton.setVisibility(editable ? View.GONE : View.VISIBLE);
        }

        if (deleteButton != null) {
            deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        }

        if (cancelButton != null) {
            cancelButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        }

        if (subtitleView != null && !editable) {
            subtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles one raw adapter position, ad row included, and shows the new selected count in the
     * subtitle.
     */
    private void selectItem(int position) {
        adapter.toggleSelection(position);

        setSubtitle(getString(R.string.item_selected, adapter.getSelectedCount()));
        adapter.notifyItemChanged(position);

    }

    /**
     * compute removes each selected photo's image and thumbnail rows from the media store and its
     * file from disk; onResult then drops the selection from the adapter and leaves edit mode.
     * Both steps read the adapter's current selection, so it must not change between them.
     */
    private void deletePhoto() {
        BackgroundTask.Callback<Object> callback = new BackgroundTask.Callback<Object>() {
            @Override
            public void onResult(Object result) {
                // 更新adapter
                adapter.removeSelectedItems();
                // 退出编辑模式
                setEditMode(false);
                adapter.notifyDataSetChanged();
            }

            @Override
            public Object compute() {
                List<MediaEntry> list = adapter.getSelectedItems();
                for (MediaEntry item : list) {
                    // The image row is deleted by the photo's id, and its thumbnail rows by their
                    // IMAGE_ID.
                    getContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{Long.toString(item.getId())});
                    getContext().getContentResolver().delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[]{Long.toString(item.getId())});
                    // File(URI) accepts only an absolute file: URI, so the item's path must have
                    // that form.
                    new File(URI.create(item.getPath())).delete();
                }
                return null;
            }
        };

        BackgroundTask task = new BackgroundTask(callback);
        TaskRunner.execute(task);
    }

    /**
     * Nothing is deleted until the positive button is pressed; cancel only closes the dialog and
     * edit mode stays on.
     */
    private void confirmDelete() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.confirm_to_delete)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePhoto();
                    }
                })
                .show();
    }

    /**
     * Queries id, path, orientation, width, height and size, newest DATE_TAKEN first, and builds
     * one PhotoItem per row. An album path filters by prefix (path + "%"); without one, types 11
     * and 12 match any path containing WordCloud and other types return an empty list at once.
     */
    private List<PhotoItem> loadPhotos() {
        List<PhotoItem> list = new ArrayList<>();
        // Only these two types parse the image size from the file name.
        boolean album = requestType == 11 || requestType == 12;
        String where;
        String[] selectionArgs;
        if (albumPath != null) {
            selectionArgs = new String[]{albumPath + "%"};
            where = MediaStore.Images.Media.DATA + " like ?";
        } else if (album) {
            selectionArgs = new String[]{"%WordCloud%"};
            where = MediaStore.Images.Media.DATA + " like ?";
        } else {
            return list;
        }
        // A page left before the query runs has no context, and gets an empty list.
        Context context = getContext();
        if (context == null) {
            return list;
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT, MediaStore.Images.ImageColumns.SIZE}, where, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " desc");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                int width = 0;
                int height = 0;
                if (album) {
                    // 文件名末尾两段为宽和高
                    String[] paths = path.split("/");
                    if (paths.length >= 2) {
                        // Only files directly inside a folder named WordCloud, in any letter case,
                        // are parsed; in /sdcard/WordCloud/a.png the second-to-last segment is
                        // WordCloud.
                        boolean matched = paths.length >= 2 && paths[paths.length - 2].equalsIgnoreCase("WordCloud");
                        if (matched) {
                            String name = paths[paths.length - 1];
                            name = name.substring(0, Math.max(0, name.lastIndexOf(".")));
                            paths = name.split("_");
                            // Example: "wc_12_800_600.png" gives "wc_12_800_600", which splits
                            // into 4 parts, so width 800 and height 600. Names with fewer than 4
                            // parts, with no dot, or whose last two parts are not numbers keep
                            // 0 x 0.
                            if (paths.length >= 4) {
                                try {
                                    width = Integer.parseInt(paths[paths.length - 2]);
                                    height = Integer.parseInt(paths[paths.length - 1]);
                                } catch (NumberFormatException e) {
                                    // Either failing parse leaves both sizes 0: width is reset
                                    // here, and height is never set when the width parse fails
                                    // first.
                                    width = 0;
                                }
                            }

                        }
                    }
                }
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));

                PhotoItem item = new PhotoItem();
                item.setId(id);
                // The item's uri points at its media store row (base uri + "/" + id), while the
                // thumbnail reads the file path directly.
                item.setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + id);
                item.setThumbnailUri("file://" + path);
                item.setOrientation(orientation);
                // The PNG flag comes from the extension alone, in any letter case.
                boolean png = path.toLowerCase().endsWith(".png");
                item.setPng(png);
                item.setWidth(width);
                item.setHeight(height);
                item.setSize(size);

                list.add(item);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        // 列表为空时放一个占位项
        if (requestType == 12 && list.size() == 0) {
            // The placeholder has a fixed id and a drawable uri but no path or size, so type 12
            // never shows an empty list.
            PhotoItem item = new PhotoItem();
            item.setThumbnailUri("file:///android_drawable/2130837717");
            item.setId(2130837717L);
            list.add(item);
        }

        return list;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_custom;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (getArguments() != null) {
            albumName = getArguments().getString("album_name");
            albumPath = getArguments().getString("album_path");
            albumDesc = getArguments().getString("album_desc");
            requestType = getArguments().getInt("request_type", 11);
        }

        setTitle(albumName);

        boolean grid = requestType == 13 || requestType == 12;
        // Types 12 and 13 with no description show the choose_photo hint; otherwise the
        // description is shown, null included.
        setSubtitle(TextUtils.isEmpty(albumDesc) && grid ? getString(R.string.choose_photo) : albumDesc);

        // 添加编辑相关按钮：删除、取消、管理
        if (!grid) {
            deleteButton = addActionButton(R.drawable.ic_delete_white);
            deleteButton.setOnClickListener(deleteClickListener);

            cancelButton = addActionButton(R.drawable.ic_cancel);
            cancelButton.setOnClickListener(cancelClickListener);

            manageButton = addActionButton(R.drawable.ic_manage);
            manageButton.setOnClickListener(editClickListener);

            // Starts outside edit mode, so only the manage button is visible.
            setEditMode(false);
        }

        recyclerView = (RecyclerView) findViewByIdCompat(R.id.list1);

        // Types 11 and 12 use the two-column PhotoGridAdapter; every other type switches to three
        // columns with PhotoAdapter. Cell width is screen width over the column count, e.g. 1080
        // px / 3 = 360 px.
        boolean singleColumn = false;
        if (requestType == 12 || requestType == 11) {
            singleColumn = true;
        }
        if (!singleColumn) {
            spanCount = 3;
            adapter = new PhotoAdapter(getContext(), DisplayUtil.getScreenWidth(getActivity()) / spanCount);
        } else {
            adapter = new PhotoGridAdapter(getContext(), DisplayUtil.getScreenWidth(getActivity()) / spanCount);
        }
        GridLayoutManager lm = new GridLayoutManager(getContext(), spanCount);
        // The ad row at 0 and the last item, the null footer appended in showPhotos, each fill a
        // whole row; every other item takes one span.
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0 && AdManager.getInstance().isAdEnabled() && AdManager.getInstance().getAdCount() != 0) { // 第一个是广告
                    return spanCount;
                } else if (position == adapter.getItemCount() - 1) { // 最后一项占满一行
                    return spanCount;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spanCount, 10, false));
        // With no item animator, removals and changes apply without animation.
        recyclerView.setItemAnimator(null);

        adapter.setItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // In edit mode a tap toggles selection whatever the type; otherwise the type picks
                // the action.
                if (adapter.isEditMode()) {
                    selectItem(position);
                } else {
                    if (requestType == 11) {
                        // openPhoto takes a photo index, so the ad row is subtracted: adapter
                        // position 1 becomes photo 0 when ads show, the reverse of the offset the
                        // delete broadcast adds.
                        if (AdManager.getInstance().isAdEnabled() && (AdManager.getInstance().getAdCount() != 0)) {
                            position -= 1;
                        }
                        getListener().openPhoto(position);
                    } else if (requestType == 12 && selectionCallback != null) {
                        // Types 12 and 13 pass the adapter position to getItem with no ad
                        // adjustment.
                        selectionCallback.onImageSelected(((PhotoItem) adapter.getItem(position)).getPath());
                    } else if (requestType == 13 && itemClickListener != null) {
                        itemClickListener.onPhotoSelected((PhotoItem) adapter.getItem(position));

                    }
                }
            }
        });

        artWorkMode = requestType == 11;
        if (artWorkMode) {
            adapter.setItemLongClickListener(new BaseViewHolder.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(View view, int position) {
                    // A long press while browsing enters edit mode and selects the pressed item;
                    // in edit mode it is consumed and changes nothing.
                    if (!adapter.isEditMode()) {
                        setEditMode(true);
                        // 选中长按的项
                        selectItem(position);
                    }
                    return true;
                }
            });
        }

        IntentFilter filter = new IntentFilter("com.lordavia.wordcloud.action.photo_delete");
        filter.addAction("com.lordavia.wordcloud.action.photo_add");
        // Paired with the unregister call in onDestroy.
        getContext().registerReceiver(photoReceiver, filter);

        if (artWorkMode) {
            // The tips view opens the word cloud editor through the listener; showPhotos and the
            // receiver show it when no photo is listed.
            emptyTips = (TextView) findViewByIdCompat(R.id.btn_empty_tips);
            emptyTips.setText(R.string.art_work_tips);
            emptyTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().openWordCloudEditor();
                    }
                }
            });
        }


        boolean externalStorageGranted = true;
        // From API 16 read access is checked and, when missing, requested with request code 10;
        // older versions count as granted. When not granted, no load starts here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            externalStorageGranted = PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

            if (!externalStorageGranted) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
            }
        }

        if (externalStorageGranted) {
            reloadPhotos();
        }

    }

    @Override
    public void onResult(Object result) {
        // Receives the list that compute returned from queryPhotos.
        List list = (List) result;
        showPhotos(list);
    }

    /**
     * Adapter order is: ad placeholder at 0 (only when ads are enabled and available), then the
     * photos, then a null item; the ad displayer attaches itself to the list. The list passed in
     * is changed in place by the insert at 0. Returns without effect when the fragment is detached
     * or the list is null.
     */
    public void showPhotos(List<PhotoItem> list) {
        if (!isAdded() || list == null) return;

        AdManager manager = AdManager.getInstance();
        // Same condition as the span lookup and the click handler, so the ad row at 0 lines up
        // with their offsets.
        if (manager.isAdEnabled() && manager.getAdCount() != 0) {
            // 首个位置放广告
            PhotoItem adItem = new PhotoItem();
            adItem.setTag("_AD_1");
            adItem.setAd(true);
            list.add(0, adItem);
        }

        adapter.setItems(list);
        // The null footer is always last; the span lookup gives it a full row and the empty-tips
        // counts include it.
        adapter.addItem(null);
        adapter.notifyDataSetChanged();

        AdDisplayer displayer = null;
        // The build channel picks the ad platform and where its placement id comes from: an
        // item_list entry for facebook and xiaomi, the app id for qq and for the default config.
        if (AppConfig.getInstance().isFacebookChannel()) {
            String key = "facebook";
            String placementId = manager.getPlatformConfig(key).getString("item_list");
            displayer = manager.loadNativeAd(key, getActivity(), placementId);
        } else if (AppConfig.getInstance().isQqChannel()) {
            String key = "qq";
            String placementId = manager.getPlatformConfig(key).getAppId();
            displayer = manager.loadAd(key, getActivity(), placementId);
        } else if (AppConfig.getInstance().isXiaomiChannel()) {
            // 小米
            String key = "xiaomi";
            String placementId = manager.getPlatformConfig(key).getString("item_list");
            displayer = manager.loadAd(key, getActivity(), placementId);
        } else {
            String placementId = manager.getDefaultConfig().getAppId();
            displayer = manager.loadDefaultAd(getActivity(), placementId);
        }
        // The displayer attaches itself to the list below.
        // A null displayer also ends up in this catch. Ad failures are logged and never stop the
        // photo list from showing.
        try {
            displayer.attachTo(recyclerView, 1);
            displayer.setOnAdLoadListener(new AdLoader.OnAdLoadListener() {
                @Override
                public void onAdLoaded(int resCode) {
                    if (resCode == -1) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            Logger.error("PhotoFragment", e.getMessage());
        }

        if (emptyTips != null && artWorkMode) {
            // One for the footer plus one for the ad row: with ads, three items (ad, photo,
            // footer) hide the tips and two show them.
            int matchedSize = 1;
            if (manager.isAdEnabled() && manager.getAdCount() > 0) {
                matchedSize += 1;
            }
            emptyTips.setVisibility(adapter.getItemCount() > matchedSize ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Replaces album and type and reloads; the adapter, columns and buttons built in initViews
     * stay as they were, and title and subtitle are not updated. ai must not be null.
     */
    public void setAlbum(AlbumItem ai, int type) {
        this.albumName = ai.getName();
        this.albumDesc = ai.getDescription();
        this.albumPath = ai.getPath();

        this.requestType = type;
        reloadPhotos();
    }

    public List<PhotoItem> queryPhotos() {
        return loadPhotos();
    }

    /**
     * While selecting, outside type 13, this leaves edit mode and returns false without asking the
     * base class; otherwise it defers to super. The adapter must already exist, so initViews must
     * have run.
     */
    @Override
    public boolean isFeatureEnabled() {
        boolean result = false;
        if (adapter.isEditMode() && requestType != 13) {
            setEditMode(false);
        } else {
            result = super.isFeatureEnabled();
        }

        return result;
    }

    /**
     * The fragment is its own task callback: compute loads the list and onResult shows it. Each
     * call starts a new task.
     */
    public void reloadPhotos() {
        BackgroundTask task = new BackgroundTask(this);
        TaskRunner.execute(task);
    }

    @Override
    public Object compute() {
        return queryPhotos();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
        if (context instanceof PhotoEditCallback) {
            selectionCallback = (PhotoEditCallback) context;
        }
        if (context instanceof WordCloudFragmentCallback) {
            itemClickListener = (WordCloudFragmentCallback) context;
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in initViews, then cancels the adapter's loader if it has
        // one.
        getContext().unregisterReceiver(photoReceiver);
        if (adapter != null && adapter.getLoader() != null)
            adapter.getLoader().cancel();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // One reload per pending flag, when the page turns visible.
        if (isVisibleToUser && pendingReload) {
            pendingReload = false;
            reloadPhotos();
        }
    }
}
