/*
 * Lists images from the media store in a grid, either those under an album path or, for request
 * types 11 and 12 without a path, those whose path contains a fixed folder name, and hands a
 * tapped image to the listener that matches the request type. initView reads the arguments, builds
 * the toolbar buttons, adapter and grid, registers a broadcast receiver and calls reloadPhotos
 * once storage permission is held. reloadPhotos runs an AlbumLoadTask through TaskRunner; its
 * loadPhotos calls queryPhotos, and onPhotosLoaded fills the adapter. Edit mode lives in the
 * adapter and lets the user select items, which deletePhotos removes through the content resolver
 * in a second task. Broadcasts remove single rows or trigger a reload, and they also set a flag
 * that reloads the page when it next becomes visible.
 */
package com.lordavia.wordcloud.component.fragment;

import app.common.utils.DimenUtils;
import app.common.utils.PermissionUtils;
import app.common.utils.TaskRunner;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.ad.AdManager;
import com.lordavia.wordcloud.model.AlbumItem;
import com.lordavia.wordcloud.model.EditableItem;
import com.lordavia.wordcloud.model.PhotoItem;
import com.lordavia.wordcloud.adapter.BaseEditAdapter;
import com.lordavia.wordcloud.adapter.BaseRecyclerViewHolder;
import com.lordavia.wordcloud.adapter.PhotoAdapter;
import com.lordavia.wordcloud.adapter.PhotoGridAdapter;
import com.lordavia.wordcloud.task.AlbumLoadTask;
import com.lordavia.wordcloud.component.DrawCloudListener;
import com.lordavia.wordcloud.component.FragmentCallback;
import com.lordavia.wordcloud.widget.GridSpacingItemDecoration;
import com.lordavia.wordclouds.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册或前景图片选择fragment
 */
public class PhotosFragment extends BaseFragment implements AlbumLoadTask.LoadCallback<List<PhotoItem>> {
    /**
     * Set from the arguments in initView or by setAlbum; a non-null albumPath becomes the LIKE
     * prefix in queryPhotos.
     */
    private String albumName;
    private String albumPath;
    private String albumDesc;
    
    /**
     * Chooses both the query and what a tap does. Types 11 and 12 get the grid adapter and the
     * fixed-folder fallback query, 11 also gets long-press editing and the empty tips, 12 reports
     * a Uri to callback and gets a sample item when nothing is found, and 13 passes the PhotoItem
     * to pickerListener. Defaults to 11 when the arguments carry none.
     */
    private int requestType = 11;
    private BaseEditAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Set in onAttach only when the host activity implements the interface, so either one may stay
     * null.
     */
    private FragmentCallback callback;
    private DrawCloudListener pickerListener;
    private boolean isArtworkMode = false;

    private TextView emptyTips;

    /**
     * Grid columns: initView raises this to 3 for types other than 11 and 12, and each cell is the
     * screen width divided by it.
     */
    private int spanCount = 2;

    /**
     * Set by every broadcast and cleared in setUserVisibleHint after the reload it triggers.
     */
    private boolean needsReload = false;

    /**
     * Created only outside mask mode (types 12 and 13), so they stay null there, which is why
     * setEditMode checks each one.
     */
    private View deleteButton;
    private View cancelButton;
    private View manageButton;

    /**
     * Switches the adapter and toolbar between browsing and selecting: manage shows only outside
     * edit mode, cancel and delete only inside it. Leaving edit mode hides the subtitle, because
     * selectItem wrote the selection count there.
     */
    private void setEditMode(boolean isEditing) {
        if(adapter != null) {
            adapter.setEditMode(isEditing);
            adapter.notifyDataSetChanged();
        }
        if(manageButton != null) {
            manageButton.setVisibility(isEditing ? View.GONE : View.VISIBLE);
        }
        if(cancelButton != null) {
            cancelButton.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        }
        if(deleteButton != null) {
            deleteButton.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        }

        if(subTitleView != null && !isEditing) {
            subTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Packs the album fields and request type into arguments that initView reads back; a null
     * album leaves the strings unset, so albumPath stays null and queryPhotos falls back by
     * request type.
     */
    public static Fragment newInstance(AlbumItem album, int requestType) {
        Fragment fragment = new PhotosFragment();
        Bundle bundle = new Bundle();
        if(album != null) {
            bundle.putString("album_name", album.getName());
            bundle.putString("album_desc", album.getDesc());
            bundle.putString("album_path", album.getPath());
        }
        bundle.putInt("request_type", requestType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Flips one item's selection, writes the new selected count into the subtitle through
     * item_selected, and rebinds only that row.
     */
    private void selectItem(int position) {
        adapter.toggleSelection(position);
        setSubtitle(getString(R.string.item_selected, adapter.getSelectedCount()));
        adapter.notifyItemChanged(position);
    }

    /**
     * Only the positive button starts deletion; cancel just closes the dialog.
     */
    private void showDeleteConfirm() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.confirm_to_delete)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deletePhotos();
                    }
                })
                .show();
    }

    /**
     * loadPhotos deletes each selected item's Uri through the content resolver and collects only
     * those whose delete did not throw; onPhotosLoaded then removes just those from the adapter
     * and leaves edit mode, so a failed delete keeps its row on screen. The local callback hides
     * the field of the same name.
     */
    private void deletePhotos() {
        AlbumLoadTask.LoadCallback<List<EditableItem>> callback = new AlbumLoadTask.LoadCallback<List<EditableItem>>() {
            @Override
            public void onPhotosLoaded(List<EditableItem> result) {
                adapter.deleteItems(result);
                setEditMode(false);
                adapter.notifyDataSetChanged();
            }

            @Override
            public List<EditableItem> loadPhotos() {
                List<EditableItem> selectedList = adapter.getSelectedItems();
                List<EditableItem> deleted = new ArrayList<>();
                for (EditableItem item:selectedList) {
                    try {
                        getContext().getContentResolver().delete(item.getUri(), null, null);
                        deleted.add(item);
                    } catch (Exception e) {
                        Log.e("deletePhotos", "delete " + item.getUri() + " faild.", e);
                    }
                }
                return deleted;
            }
        };
        AlbumLoadTask task = new AlbumLoadTask(callback);
        TaskRunner.execute(task);
    }
    
    /**
     * Queries external images whose DATA matches a LIKE pattern, newest DATE_TAKEN first. With
     * albumPath "/sdcard/DCIM" the pattern is "/sdcard/DCIM%", which matches "/sdcard/DCIM/a.jpg";
     * types 11 and 12 without a path match the fixed folder name anywhere in the path; any other
     * case returns an empty list without querying.
     */
    private List<PhotoItem> queryPhotos(){
        String[] projection = new String[]{MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION,MediaStore.Images.Media.WIDTH,MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.SIZE};
        String selection = MediaStore.Images.Media.DATA + " like ?";
        String[] selectionArgs;
        List<PhotoItem> photoItems = new ArrayList<>();
        boolean isCloudPic = (requestType == 11 || requestType == 12);
        if(albumPath != null){
            selectionArgs = new String[]{albumPath + "%"};
        } else if(isCloudPic) {
            selectionArgs = new String[]{"%" + "WordCloud" + "%"};
        } else {
            return photoItems;
        }
        // A page left before the query runs has no context, and gets an empty list.
        Context context = getContext();
        if(context == null){
            return photoItems;
        }
        Cursor cursor = null;
        try{
            // The cursor may be null, which the loop condition treats as no rows.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " desc");
            while(cursor != null && cursor.moveToNext()){
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));;
                int width = 0;
                int height = 0;
                // For types 11 and 12, width and height come from the file name, and only when the
                // parent folder equals the fixed name ignoring case. For "a_b_640_480.png" the
                // extension is stripped and splitting on "_" gives four segments, so width is 640
                // and height 480. Fewer than four segments leaves both at 0, and so does a
                // non-numeric part, because the catch resets width.
                if(isCloudPic) {
                    String[] pathList = path.split("/");
                    if (pathList.length >= 2) {
                        if(pathList.length >= 2 ? pathList[pathList.length - 2].equalsIgnoreCase("WordCloud") : false){
                            String fileName = pathList[pathList.length - 1];
                            if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
                                String[] segments = fileName.substring(0, fileName.lastIndexOf(".")).split("_");
                                if (segments.length >= 4) {
                                    try {
                                        width = Integer.parseInt(segments[segments.length-2]);
                                        height = Integer.parseInt(segments[segments.length-1]);
                                    } catch (NumberFormatException e) {
                                        width = 0;
                                    }
                                }
                            }
                        }
                    }
                }
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                PhotoItem item = new PhotoItem();
                item.setId(id);
                // The path holds the content Uri text built from the id, not the file path read
                // from DATA.
                item.setPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + id);
                item.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                item.setOrientation(orientation);;
                // PNG detection uses the DATA file extension, ignoring case.
                item.setPng(path.toLowerCase().endsWith(".png"));
                item.setWidth(width);
                item.setHeight(height);
                item.setSize(size);

                photoItems.add(item);
            }
        } finally {
            // Runs even when reading a column throws, so the cursor is closed on every exit.
            if(cursor != null){
                cursor.close();
            }
        }
        // Type 12 with no matches gets one placeholder item: a file Uri built from a bundled
        // drawable's resource id, with that id also used as the item id.
        if(requestType == 12 && photoItems.size() == 0){
            PhotoItem item = new PhotoItem();
            item.setUri(Uri.parse("file:///android_drawable/" + R.drawable.alpha_mask_sample));
            item.setId(R.drawable.alpha_mask_sample);
            photoItems.add(item);
        }


        return photoItems;
    }

    /**
     * Handles the delete and add actions. A delete removes the row at the extra's index, shifted
     * when ads are on and re-checked against the item count after the shift. An add reloads at
     * once. Either way needsReload is set, so the page reloads again when it next becomes visible.
     */
    private BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.lordavia.wordcloud.action.photo_delete".equals(action)){
                int position = intent.getIntExtra("photo_index", -1);
                if(position >=0 && adapter != null && adapter.getItemCount() > position) {
                    boolean isShowAd = AdManager.getInstance().isShowAd();
                    // when ads are shown the list holds one extra leading item
                    int positionToDel = isShowAd ? position + 1 : position;
                    if (positionToDel >= 0 && positionToDel < adapter.getItemCount()) {
                        adapter.removeItemAt(positionToDel);
                        adapter.notifyItemRemoved(positionToDel);
                    }
                    if (emptyTips != null && isArtworkMode) {
                        // The count includes the trailing null footer from onPhotosLoaded, plus
                        // one more row when ads are on. With ads on, a count of 2 therefore means
                        // no photos, and the tips show.
                        int offset = isShowAd ? 2 : 1;
                        emptyTips.setVisibility(adapter.getItemCount() > offset ? View.GONE : View.VISIBLE);
                    }
                }
            } else if("com.lordavia.wordcloud.action.photo_add".equals(action)){
                reloadPhotos();
            }
            needsReload = true;
        }
    };

    @Override
    @Nullable
    protected void initView(Bundle savedInstanceState) {
        if(getArguments() != null){
            albumName = getArguments().getString("album_name");
            albumPath = getArguments().getString("album_path");
            albumDesc = getArguments().getString("album_desc");
            requestType = getArguments().getInt("request_type", 11);
        }
        setTitle(albumName);
        // The choose_photo prompt replaces the subtitle only in mask mode and only when the album
        // description is empty.
        boolean isMaskMode = requestType == 13 || requestType == 12;
        setSubtitle(TextUtils.isEmpty(albumDesc) && isMaskMode ? getString(R.string.choose_photo) : albumDesc);

        // The edit buttons exist only outside mask mode; setEditMode(false) then sets their first
        // visibility, with only manage showing.
        if (!isMaskMode) {
            deleteButton = addActionButton(R.drawable.ic_delete_white);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirm();
                }
            });
            cancelButton = addActionButton(R.drawable.ic_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEditMode(false);
                }
            });
            manageButton = addActionButton(R.drawable.ic_manage);
            manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEditMode(true);
                }
            });
            setEditMode(false);
        }

        recyclerView = (RecyclerView) findView(R.id.list1);
        // Types 11 and 12 use PhotoGridAdapter with the default 2 columns; every other type uses
        // PhotoAdapter with 3.
        boolean needGrid = requestType == 12 || requestType == 11 ;
        if(!needGrid){
            spanCount = 3;
            adapter = new PhotoAdapter(getContext(), DimenUtils.getScreenWidth(getActivity())/spanCount);
        }else{
            adapter = new PhotoGridAdapter(getContext(), DimenUtils.getScreenWidth(getActivity())/spanCount);
        }
        
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        // The last position is the null footer appended in onPhotosLoaded, so it spans the full
        // row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == adapter.getItemCount() - 1) {
                    return spanCount;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount,10,false));
        recyclerView.setItemAnimator(null);

        // In edit mode a tap toggles selection for every type; otherwise it goes to the handler
        // for the request type, and types with no matching listener ignore the tap.
        adapter.setItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (adapter.isEditMode()) {
                    selectItem(position);
                } else if(requestType == 11) {
                    getListener().openPhoto(position);
                } else if(requestType == 12 && callback != null){
                    callback.onImageSelected(((PhotoItem)adapter.getItem(position)).getUri());
                }else if(requestType == 13 && pickerListener != null){
                    pickerListener.onPhotoSelected((PhotoItem)adapter.getItem(position));
                }
            }
        });
        isArtworkMode = requestType == 11;
        if (isArtworkMode) {
            // A long press starts edit mode with the pressed item selected. It returns true even
            // when already editing, so the press is consumed either way.
            adapter.setItemLongClickListener(new BaseRecyclerViewHolder.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(View view, int position) {
                    if (!adapter.isEditMode()) {
                        setEditMode(true);
                        selectItem(position);
                    }
                    return true;
                }
            });
        }

        IntentFilter filter = new IntentFilter("com.lordavia.wordcloud.action.photo_delete");
        filter.addAction("com.lordavia.wordcloud.action.photo_add");
        // Registered here and unregistered in onDestroy.
        getContext().registerReceiver(photoReceiver, filter);

        if (isArtworkMode) {
            emptyTips = (TextView) findView(R.id.btn_empty_tips);;
            emptyTips.setText(R.string.art_work_tips);
            emptyTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().startDrawing();
                    }
                }
            });
        }

        // needPermission ends up true when the permission is held. On API 16 and up, a missing
        // write-storage permission is requested with code 10 and the load is skipped; below 16 the
        // page loads directly.
        boolean needPermission = true;
        if(Build.VERSION.SDK_INT >= 16) {
            needPermission = PermissionUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(!needPermission){
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        10);
            }
        }
        if(needPermission)
            reloadPhotos();
    }

    /**
     * Changes only the query inputs and reloads; the adapter, grid, title and buttons chosen in
     * initView stay as they were.
     */
    public void setAlbum(AlbumItem albumItem, int requestType) {
        this.albumName = albumItem.getName();
        this.albumDesc = albumItem.getDesc();
        this.albumPath = albumItem.getPath();
        this.requestType = requestType;
        reloadPhotos();
    }



    /**
     * Ignores results that arrive after the fragment is detached, or that are null. Otherwise it
     * replaces the items and appends a null footer, which the span lookup stretches across the
     * row.
     */
    @Override
    public void onPhotosLoaded(List<PhotoItem> result) {
        if(!isAdded() || result == null) return;
        AdManager.getInstance();
        adapter.setItems(result);
        adapter.addItem(null);
        adapter.notifyDataSetChanged();
        if(emptyTips != null && isArtworkMode) {
            int offset = AdManager.getInstance().isShowAd() ? 2 : 1;
            emptyTips.setVisibility(adapter.getItemCount() > offset ? View.GONE:View.VISIBLE);
        }
    }

    @Override
    public List<PhotoItem> loadPhotos() {
        return queryPhotos();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_custom;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
        if(context instanceof FragmentCallback){
            callback = ((FragmentCallback) context);
        }
        if(context instanceof DrawCloudListener){
            pickerListener = ((DrawCloudListener) context);
        }
    }
    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(photoReceiver);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showFloatAd((ViewGroup) findView(R.id.ad_float));
    }

    /**
     * While editing (except for type 13), a call only leaves edit mode and returns false; the next
     * call defers to the base class.
     */
    @Override
    public boolean isAllowed() {
        if(adapter.isEditMode() && requestType != 13) {
            setEditMode(false);
            return false;
        }
        return super.isAllowed();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && needsReload){
            needsReload = false;
            reloadPhotos();
        }
    }
    /**
     * Each call starts a new AlbumLoadTask with this fragment as its callback.
     */
    public void reloadPhotos(){
        AlbumLoadTask task = new AlbumLoadTask(this);
        TaskRunner.execute(task);
    }
}
