/*
 * Builds the photo album list for picking an image: a query of the media store's images, newest
 * taken first, is folded into one AlbumItem per parent folder name, with a count and that folder's
 * newest image as thumbnail. initViews sets up the list and item clicks, then starts loading only
 * when reading external storage is already permitted. loadAlbums hands a BackgroundTask this
 * fragment as its callback, whose compute runs queryAlbums and whose onResult passes the list to
 * showAlbums. showAlbums fills the adapter, inserts ad placeholder items at positions chosen per
 * ad network, appends a trailing null item and binds the ad listener to the list; onDestroy
 * releases that listener.
 */
package com.lordavia.wordcloud.component.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.AdListener;
import com.lordavia.ad.base.AdUnit;
import com.lordavia.util.Logger;
import com.lordavia.util.PermissionUtils;
import com.lordavia.util.TaskRunner;
import com.lordavia.core.config.AppConfig;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.adapter.AlbumAdapter;
import com.lordavia.wordcloud.adapter.BaseViewHolder;
import com.lordavia.wordcloud.model.AlbumItem;
import com.lordavia.wordcloud.task.BackgroundTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlbumFragment extends BaseFragment implements BackgroundTask.Callback {
    private AlbumAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Default request type, replaced in initViews by the "request_type" argument and passed
     * unchanged to openAlbum when an album is tapped.
     */
    private int requestType = 11;


    /**
     * 查询在媒体库中的所有图片
     */
    private List<AlbumItem> queryAlbums() {
        // A page left before the query runs has no context, and gets no albums.
        Context context = getContext();
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        // Keyed by folder name alone, so folders with the same name under different parents merge
        // into one item whose path comes from the first image seen. LinkedHashMap keeps first-seen
        // order, and because rows arrive newest first, albums are ordered by their newest photo.
        Map<String, AlbumItem> map = new LinkedHashMap<>();
        try {
            // No selection is given, so every image row in external storage is read, sorted by
            // DATE_TAKEN descending.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION},
                    null, null, MediaStore.Images.Media.DATE_TAKEN + " desc");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));

                // Example: "/sdcard/DCIM/Camera/a.jpg" splits into "", "sdcard", "DCIM", "Camera",
                // "a.jpg"; the key is "Camera" and setPath gets "/sdcard/DCIM/Camera". A path with
                // no slash yields one part and is skipped.
                String parts[] = path.split("/");
                if (parts.length >= 2) {
                    String key = parts[parts.length - 2];
                    if (!map.containsKey(key)) {
                        AlbumItem info = new AlbumItem();

                        // Only the first, newest image of a folder supplies the thumbnail; later
                        // images just raise the count.
                        info.setThumbnail(buildThumbUri(Long.toString(id), orientation));
                        info.setCount(1);
                        info.setName(key);
                        info.setPath(path.substring(0, path.lastIndexOf("/")));

                        map.put(key, info);
                    } else {
                        AlbumItem info = map.get(key);
                        info.setCount(info.getCount() + 1);
                    }
                }
            }
        } finally {
            // Runs even when the query or a column read throws, so the cursor is closed before the
            // exception leaves the method.
            if (cursor != null) {
                cursor.close();
            }
        }

        List<AlbumItem> list = new ArrayList<>();
        for(AlbumItem item : map.values()) {
            if(item.getCount() > 0) {
                list.add(item);
            }
        }
        return list;
    }

    private String buildThumbUri(String id, int orientation) {
        return "thumb:///" + id + "/" + orientation;
    }

    /**
     * The fragment must be created here: initViews reads getArguments() without a null check.
     */
    public static final Fragment newInstance(int requestType) {
        Fragment f = new AlbumFragment();
        Bundle args = new Bundle();
        args.putInt("request_type", requestType);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_custom;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleRes(R.string.system_album);
        setSubtitleRes(R.string.choose_photo);

        requestType = this.getArguments().getInt("request_type", 11);

        recyclerView = findViewByIdCompat(R.id.list1);
        adapter = new AlbumAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Ad placeholders are ignored, and nothing happens when the host activity is not a
        // WordCloudNavigator.
        adapter.setItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                AlbumItem item = adapter.getItem(position);
                if (getListener() != null && !item.isAd()) {
                    getListener().openAlbum(item, requestType);
                }
            }
        });

        // Below Jelly Bean the permission is not checked and is treated as held; otherwise a
        // missing permission triggers a request with code 10 and loadAlbums is not called here.
        boolean hasPermission = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hasPermission  = PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!hasPermission) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
            }
        }
        if(hasPermission){
            this.loadAlbums();
        }
    }

    @Override
    public void onResult(Object o) {
        // The object is whatever compute returned, a list or null from queryAlbums.
        List<AlbumItem> albumItems = (List<AlbumItem>) o;
        showAlbums(albumItems);
    }

    public void showAlbums(List<AlbumItem> albumItems) {
        // The result can arrive after the fragment is detached, or be null when queryAlbums found
        // no context; both cases leave the list untouched.
        if(!isAdded()) return;
        if (albumItems == null) return;

        AdManager adManager = AdManager.getInstance();
        adapter.setItems(albumItems);

        // Default placement is a single ad at the top; only the QQ branch computes several
        // positions.
        int[] adIndexes = {0};
        AdListener listener;
        if(AppConfig.getInstance().isFacebook()) {
            String placementId = adManager.getNetwork("facebook").getConfig("item_list");
            listener = adManager.createAd("facebook", getActivity(), placementId);
        } else if(AppConfig.getInstance().isQq()) {
            // Example: 10 albums with interval 4 gives count ceil(10 / 4) = 3 and indexes 0, 5,
            // 10. Adding i accounts for placeholders already inserted, so after inserts at 0 and 5
            // the albums sit at 1 to 4 and 6 to 9, four between ads.
            int count = (int) Math.ceil((float) adapter.getItemCount()  / (float) adManager.getInterval());
            adIndexes = new int[count];
            for(int i = 0 ; i < count; i++) {
                adIndexes[i] = i * adManager.getInterval() + i;
            }
            String placementId = adManager.getNetwork("qq").getPlacementId();
            listener = adManager.createNetworkAd("qq", getActivity(), placementId);
        } else if(AppConfig.getInstance().isXiaomi()) {
            String placementId = adManager.getNetwork("xiaomi").getConfig("item_list");
            listener = adManager.createAd("xiaomi", getActivity(), placementId);
        } else {
            String placementId = adManager.getDefaultNetwork().getPlacementId();
            listener = adManager.createDefaultAd(getActivity(), placementId);
        }
        listener.setPlacement("item_list");

        // Placeholders are inserted and bound only when ads are enabled and the interval is
        // non-zero; the listener is still created and set on the adapter either way.
        boolean hasAd = adManager.isAdEnabled() && adManager.getInterval() != 0;
        if (hasAd) { //按广告位置插入占位项
            for(int i = 0; i < adIndexes.length; i++) {
                int position = adIndexes[i];
                // Indexes ascend, so once one falls at or past the current end the rest do too. In
                // the example, 10 is below the 12 items present after two inserts, so all three go
                // in.
                if(position >= adapter.getItemCount()) break;
                AlbumItem item = new AlbumItem();
                // Keys number the placeholders from 1 in insertion order: "_AD_1", "_AD_2", and so
                // on.
                item.setKey("_AD_" + (i + 1));
                item.setAd(true);
                adapter.insertItem(position, item);
            }
        }

        adapter.setAdListener(listener);

        // Added after the ad placeholders so it stays last and does not shift any computed ad
        // position.
        adapter.addItem(null);

        // One full refresh covers setItems, every insert and the appended entry.
        adapter.notifyDataSetChanged();

        if (hasAd) {//初始化广告ViewBinder
            try {
                // Passes the number of computed slots, adIndexes.length; any exception from
                // binding is only logged and the album list stays shown.
                listener.bindTo(recyclerView, adIndexes.length);
                listener.setAdStateListener(new AdUnit.AdStateListener() {
                    @Override
                    public void onStateChanged(int status) {
                        // Only status -1 triggers a full refresh of the adapter; other states are
                        // ignored.
                        if(status == -1) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            } catch (Exception e) {
                Logger.error("AlbumFragment", e.getMessage());
            }
        }
    }

    /**
     * Work is handed to TaskRunner; this fragment's compute and onResult form the two halves of
     * the task.
     */
    public void loadAlbums() {
        TaskRunner.execute(new BackgroundTask(this));
    }

    @Override
    public Object compute() {
        return getAlbums();
    }

    public List<AlbumItem> getAlbums() {
        return queryAlbums();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item added to the menu so this page shows no options.
        menu.clear();
    }


    @Override
    public void onDestroy() {
        // The adapter may be null if the view was never built, and the listener null if showAlbums
        // never ran.
        if(adapter != null && adapter.getAdListener() != null) {
            adapter.getAdListener().release();
        }
        super.onDestroy();
    }

}
