/*
 * Shows mask shapes five to a row, database masks first and then mask files bundled as assets, and
 * selects the one whose data path matches the name given to newInstance. loadShapes reads the
 * database in an AsyncTask and fills the adapter when it completes. The save button reports the
 * selected shape's path to the callback, and addShape puts a new shape first and selects it.
 */
package com.lordavia.wordcloud.component.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.lordavia.util.DisplayUtil;
import com.lordavia.util.TaskRunner;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.adapter.BaseRecyclerAdapter;
import com.lordavia.wordcloud.adapter.BaseViewHolder;
import com.lordavia.wordcloud.adapter.ShapeAdapter;
import com.lordavia.wordcloud.dblib.Mask;
import com.lordavia.wordcloud2.util.MaskUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  形状选择页
 */
public class ShapeFragment extends BaseCallbackFragment {
    private RecyclerView recyclerView;
    private ShapeAdapter adapter;
    private String shapeName = null;

    /**
     * An empty or null name stores no arguments, so initViews reads shapeName as null and nothing
     * is preselected.
     */
    public static Fragment newInstance(String shapeName) {
        Fragment fragment = new ShapeFragment();
        if (!TextUtils.isEmpty(shapeName)) {
            Bundle bundle = new Bundle();
            bundle.putString("shape_name", shapeName);
            fragment.setArguments(bundle);
        }
        return fragment;
    }


    private void loadShapes() {
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                List<Mask> list = loadMasks(params);
                return list;
            }

            protected List<Mask> loadMasks(Object[] params) {
                return getDatabase().getMasks();
            }

            @Override
            protected void onPostExecute(Object o) {
                List<Mask> list = (List<Mask>) o;
                applyMasks(list);
            }

            protected void applyMasks(List<Mask> list) {
                List<Mask> items = new ArrayList<>();
                items.addAll(list);
                for (String item : MaskUtils.getMaskFiles()) {
                    Mask mask = new Mask();
                    mask.setDataPath("file:///android_asset/mask/" + item);
                    items.add(mask);
                }
                // 选中当前项
                int position = 0;

                // Selects the first item whose data path equals shapeName. With no match, or a
                // null shapeName, position ends at items.size() and nothing is selected. Every
                // data path must be non-null.
                for (Mask mask : items) {
                    if (mask.getDataPath().equals(shapeName)) {
                        break;
                    }
                    position++;
                }

                adapter.setItems(items);
                // Example: a shapeName equal to the third item's path stops the loop at 2, and
                // position 2 is selected.
                if (position < items.size()) {
                    adapter.toggleSelection(position);
                }
                adapter.notifyDataSetChanged();
            }
        };

        TaskRunner.execute(task);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_custom;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {

        shapeName = getArguments() != null ? getArguments().getString("shape_name") : null;
        setTitleRes(R.string.shapes);
        // The add button asks the listener to show an album with request type 13.
        addActionButton(R.drawable.ic_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().showAlbum(13);
                }
            }
        });
        addActionButton(R.drawable.ic_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no shape selected nothing is reported.
                if (getCallback() != null && adapter.getSelectedPosition() >= 0) {
                    getCallback().onShapeSelected(((Mask) adapter.getItem(adapter.getSelectedPosition())).getDataPath());
                }
            }
        });

        recyclerView = (RecyclerView) findViewByIdCompat(R.id.list1);

        // 每行5列
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        // Cell size is screen width over the five columns, e.g. 1080 px / 5 = 216 px.
        int size = DisplayUtil.getScreenWidth(getActivity()) / 5;

        adapter = new ShapeAdapter(getContext(), size);


        adapter.setItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is taken from the clicked view rather than from the argument.
                position = recyclerView.getChildAdapterPosition(view);
                adapter.toggleSelection(position);
            }
        });

        adapter.setChildClickListener(new BaseRecyclerAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(View view) {
                // The clicked child sits directly in the item view, so its parent gives the
                // adapter position. Only a selected mask is deleted from the database; any clicked
                // item leaves the list.
                int position = recyclerView.getChildAdapterPosition((View) view.getParent());
                Mask mask = (Mask) adapter.getItem(position);
                if (mask.isSelected()) {
                    // 删除数据库数据
                    getDatabase().deleteMask(mask);
                }
                adapter.removeItem(position);
                adapter.notifyItemRemoved(position);
            }
        });

        recyclerView.setAdapter(adapter);

        // Loading starts after the adapter is set, since applyMasks fills it.
        loadShapes();
    }

    /**
     * Every later position shifts and the selection moves, so the whole list is refreshed.
     */
    public void addShape(Mask mask) {
        adapter.insertItem(0, mask);
        // The new shape is selected.
        adapter.toggleSelection(0);
        adapter.notifyDataSetChanged();
    }
}
