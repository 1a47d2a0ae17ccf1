/*
 * Lists color palettes for selecting, editing, adding and deleting. loadPalettes reads the saved
 * palettes from the database on a background thread, then merges them on the main thread behind
 * the predefined ones, with null entries marking section rows. The palette whose group id equals
 * the argument is preselected. Save sends the selected palette to the callback, edit and add open
 * ColorEditFragment, and onColorSaved folds the editor's result back into the adapter.
 */
package com.lordavia.wordcloud.component.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordavia.util.TaskRunner;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.adapter.BaseRecyclerAdapter;
import com.lordavia.wordcloud.adapter.BaseViewHolder;
import com.lordavia.wordcloud.adapter.ColorPalletAdapter;
import com.lordavia.wordcloud.dblib.ColorPlate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 色板
 */
public class PaletteFragment extends BaseCallbackFragment {
    private RecyclerView listView;
    private ColorPalletAdapter adapter;
    /**
     * Group id from the arguments, -1 if absent; used only to preselect after loading.
     */
    private int selectedId = -1;

    public static Fragment newInstance(int colorPlateId){
        Fragment fragment = new PaletteFragment();
        Bundle args = new Bundle();
        args.putInt("_data", colorPlateId);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_custom;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        selectedId = getArguments().getInt("_data", -1);
        setTitleRes(R.string.themes);
        setSubtitleRes(R.string.pallet_tips);
        addActionButton(R.drawable.ic_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 asks the editor for a new palette.
                openColorEditor(-1);
            }
        });
        addActionButton(R.drawable.ic_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    // Nothing is sent when the selected position holds no palette.
                    ColorPlate plate = adapter.getItem(adapter.getSelectedPosition());
                    if (plate != null) {
                        getCallback().onColorSelected(plate);
                    }
                }
            }
        });
        listView = (RecyclerView) findViewByIdCompat(R.id.list1);
        // With no item animator, notifyItemChanged and similar calls redraw rows without
        // animation.
        listView.setItemAnimator(null);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new ColorPalletAdapter();
        listView.setAdapter(adapter);
        adapter.setItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is read from the clicked view as it sits in the list.
                int realPosition = listView.getChildAdapterPosition(view);
                // an empty item of view type 2 is the "add" entry
                if (adapter.getItem(realPosition) == null && adapter.getItemViewType(realPosition) == 2) {
                    openColorEditor(-1);
                } else {
                    adapter.toggleSelection(realPosition);
                }
            }
        });
        adapter.setChildClickListener(new BaseRecyclerAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(View view) {
                if (view.getId() == R.id.item_delete) {
                    // Kept in a field because the dialog acts later, once the user confirms.
                    pendingDeletePosition = listView.getChildAdapterPosition((View) view.getParent());
                    showDeleteDialog();
                } else if (view.getId() == R.id.item_edit) {
                    int realPosition = listView.getChildAdapterPosition((View) view.getParent());
                    // The edit button sits on a palette row, so the item here is a palette; its
                    // group id goes to the editor.
                    ColorPlate plate = (ColorPlate) adapter.getItem(realPosition);
                    int plateId = plate.getGroupId();
                    openColorEditor(plateId);
                }
            }
        });
        loadPalettes();
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setMessage(R.string.confirm_to_delete)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Position 0 is the first section row, so it and any out-of-range position
                        // are ignored.
                        if (pendingDeletePosition > 0 && pendingDeletePosition < adapter.getItemCount()) {
                            ColorPlate plate = adapter.getItem(pendingDeletePosition);
                            // Removed from the adapter first, then deleted in the database by
                            // group id.
                            adapter.removeItem(pendingDeletePosition);
                            adapter.notifyDataSetChanged();
                            getDatabase().deleteColorPlate(plate.getGroupId());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void loadPalettes(){
        // The database read runs off the main thread; the merge runs in onPostExecute back on it.
        TaskRunner.execute(new AsyncTask<Object, Void, java.util.List<ColorPlate>>() {
            @Override
            protected List<ColorPlate> doInBackground(Object... params) {
                return getDatabase().getColorPlates();
            }

            @Override
            protected void onPostExecute(List<ColorPlate> plates) {
                // combine list with predefined palettes
                List<ColorPlate> allPlates = new ArrayList<ColorPlate>(Arrays.asList(ColorPlate.getPalettes()));
                // With, say, 5 predefined palettes and none saved, the list becomes [null, p1..p5,
                // null, null] with sections at 0, 6 and 7; with 2 saved it becomes [null, p1..p5,
                // null, s1, s2] with sections at 0 and 6.
                allPlates.add(0, null);
                adapter.addSectionPosition(0);
                allPlates.add(null);
                adapter.addSectionPosition(allPlates.size()-1);
                if(plates.size() == 0){
                    allPlates.add(null);
                    adapter.addSectionPosition(allPlates.size()-1);
                }else{
                    allPlates.addAll(plates);
                }
                adapter.setItems(allPlates);
                // Selects only the first match, skipping null rows.
                for (int i = 0; i < allPlates.size(); i++) {
                    if(allPlates.get(i) != null && allPlates.get(i).getGroupId() == selectedId){
                        adapter.toggleSelection(i);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void openColorEditor(int plateId){
        // Without a listener, nothing opens.
        if (getListener() != null) {
            getListener().replaceFragment(ColorEditFragment.newInstance(plateId), "ColorEditFragment", true);
        }
    }
    /**
     * -1 until a delete button is tapped.
     */
    private int pendingDeletePosition = -1;

    @Override
    public void onColorSaved(ColorPlate plate, boolean isNewGroup) {
        // An edit updates the matching row in place; a new palette is appended and selected.
        if(!isNewGroup){
            // edited
            List<ColorPlate> plateList = adapter.getItems();
            int editPosition = 0;
            // Finds the first row with the same group id, skipping null section rows.
            for (ColorPlate myPlate : plateList) {
                if (myPlate != null && myPlate.getGroupId() == plate.getGroupId()) {
                    break;
                }
                editPosition++;
            }
            ColorPlate targetPlate = plateList.get(editPosition);
            // Colors and background are copied onto the listed object, so the row keeps its object
            // and only that row is refreshed.
            targetPlate.setColors(plate.getColors());
            targetPlate.setBackgroundColor(plate.getBackgroundColor());
            adapter.notifyItemChanged(editPosition);
        }else {
            // newly added
            int index = adapter.getItemCount() - 1;
            // A trailing placeholder entry (type 2) exists only when no saved palettes were loaded.
            // It is removed, along with its marked position, before the new palette is appended.
            if(adapter.getItem(index) == null && adapter.getItemViewType(index) == 2){
                adapter.removeItem(index);
                adapter.notifyItemRemoved(index);
                adapter.removeSectionPosition(index);
            }
            // Appended after the last row, then selected and announced as inserted at the new last
            // index.
            adapter.addItem(plate);
            adapter.toggleSelection(adapter.getItemCount() - 1);
            adapter.notifyItemInserted(adapter.getItemCount() - 1);
        }
    }
}
