/*
 * Lists color themes to pick from, built-in defaults first and then themes read from the database,
 * with null rows standing for section headers and for a placeholder row shown when the database
 * has none. loadColors fills the ColorPalletAdapter and preselects the theme whose id came in the
 * "_data" argument. The add button, the placeholder row and each row's edit button open
 * ColorEditFragment through the listener, and updateColor then patches or appends the edited theme
 * in place. Delete removes a row from both the adapter and the database, and save hands the
 * selected theme to the callback.
 */
package com.lordavia.wordcloud.component.fragment;

import app.common.utils.TaskRunner;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.wordcloud.adapter.BaseRecyclerViewAdapter;
import com.lordavia.wordcloud.adapter.BaseRecyclerViewHolder;
import com.lordavia.wordcloud.adapter.ColorPalletAdapter;
import com.lordavia.wordcloud.dblib.ColorGroup;
import com.lordavia.wordclouds.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColorsFragment extends BaseDrawCloudFragment {
    private ColorPalletAdapter colorAdapter;
    private RecyclerView recyclerView;

    /**
     * Id of the theme to preselect, read from the arguments in initView; -1 when none was given.
     */
    private int selectedId = -1;
    /**
     * Adapter position of the row whose delete button was tapped, kept in a field so the dialog's
     * OK handler can read it later; -1 until a delete is tapped.
     */
    private int deletePosition = -1;

    /**
     * Stores the theme id under "_data", which initView reads back with -1 as the default.
     */
    public static Fragment newInstance(int selectColorId) {
        ColorsFragment fragment = new ColorsFragment();
        Bundle args = new Bundle();
        args.putInt("_data", selectColorId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing -1 opens the editor for a new theme, as the add button and the placeholder row do;
     * otherwise it is the id of an existing theme. Nothing happens without a listener.
     */
    private void openEditor(int id) {
        if(getListener() != null){
            getListener().switchFragment(ColorEditFragment.newInstance(id), "ColorEditFragment", true);
        }
    }

    private void confirmDelete() {
        new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setMessage(R.string.confirm_to_delete)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Position 0 is the leading header row inserted by loadColors, so only
                        // later in-range rows are removed; the initial -1 also fails this check.
                        if (deletePosition > 0 && deletePosition < colorAdapter.getItemCount()) {
                            // The item is fetched before removal so its id is still at hand for
                            // the database delete that follows.
                            ColorGroup colorGroup = colorAdapter.getItem(deletePosition);
                            colorAdapter.removeItemAt(deletePosition);
                            colorAdapter.notifyDataSetChanged();
                            // delete from database
                            getDatabase().delete(colorGroup.getId());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Reads saved themes on a background thread and builds the list on the main thread. Example,
     * if getDefaults gave three themes and two are saved: header at 0, defaults at 1 to 3, a
     * second null row at 4, saved themes at 5 and 6; with none saved, index 5 holds the
     * placeholder row instead.
     */
    private void loadColors() {
        TaskRunner.execute(new AsyncTask<Object, Object, List<ColorGroup>>() {
            @Override
            protected void onPostExecute(List<ColorGroup> colorGroups) {
                // A new ArrayList is needed because a list from Arrays.asList has a fixed size and
                // the adds below would throw on it.
                List<ColorGroup> items = new ArrayList<>(Arrays.asList(ColorGroup.getDefaults()));

                // section header above the default colors
                items.add(0, null);
                // Each null row is registered with addSectionPosition as it is added, so its index
                // must be taken before the next add.
                colorAdapter.addSectionPosition(0); // section

                items.add(null);
                colorAdapter.addSectionPosition(items.size() - 1); // section

                if (colorGroups.size() == 0) {
                    // placeholder item that opens the editor
                    items.add(null);
                    colorAdapter.addSectionPosition(items.size() -1); // section
                } else {
                    items.addAll(colorGroups);
                }

                colorAdapter.setItems(items);

                // Selects the first non-null row whose id equals selectedId; null rows are
                // skipped, and when nothing matches no row is selected.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) != null && items.get(i).getId() == selectedId) {
                        colorAdapter.toggleSelection(i);
                        break;
                    }
                }
                colorAdapter.notifyDataSetChanged();
            }

            @Override
            protected List<ColorGroup> doInBackground(Object... params) {
                return getDatabase().getAll();
            }
        });
    }

    @Nullable
    @Override
    protected void initView(Bundle savedInstanceState) {
        selectedId = getArguments().getInt("_data", -1);
        setTitleRes(R.string.themes);
        setSubtitleRes(R.string.pallet_tips);
        addActionButton(R.drawable.ic_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(-1);
            }
        });
        addActionButton(R.drawable.ic_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getCallback() != null){
                    // The row at the selected position is sent only when it is non-null, so header
                    // and placeholder rows never reach onColorSelected.
                    ColorGroup colorGroup = colorAdapter.getItem(colorAdapter.getSelectedPosition());

                    if(colorGroup != null){
                        getCallback().onColorSelected(colorGroup);
                    }
                }
            }
        });
        recyclerView = (RecyclerView) findView(R.id.list1);
        // With item animations off, the notify calls in this class redraw rows without animating
        // them.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        colorAdapter = new ColorPalletAdapter();
        recyclerView.setAdapter(colorAdapter);
        colorAdapter.setItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter position is read from the clicked row view itself rather than from
                // the position argument.
                int adapterPosition = recyclerView.getChildAdapterPosition(view);
                // A null row with view type 2 is the placeholder; every other row, null headers
                // included, goes to toggleSelection.
                if (colorAdapter.getItem(adapterPosition) == null
                        && colorAdapter.getItemViewType(adapterPosition) == 2) {
                    // placeholder item, opens the editor for a new theme
                    openEditor(-1);
                } else {
                    colorAdapter.toggleSelection(adapterPosition);
                }
            }
        });
        colorAdapter.setViewClickListener(new BaseRecyclerViewAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (view.getId() == R.id.item_delete) {
                    // The delete and edit buttons are children of the row view, so their parent
                    // gives the row's adapter position.
                    deletePosition = recyclerView.getChildAdapterPosition((View) view.getParent());
                    confirmDelete();
                } else if (view.getId() == R.id.item_edit) {
                    int position = recyclerView.getChildAdapterPosition((View) view.getParent());
                    int colorId = colorAdapter.getItem(position).getId();
                    openEditor(colorId);
                }
            }
        });
        loadColors();
        showFloatAd((ViewGroup) findView(R.id.ad_float));
    }

    /**
     * Called with the theme the editor saved. For an edited theme, the row with the same id gets
     * the new name and colors copied into it in place and is redrawn. For a new theme, a trailing
     * placeholder row is dropped first, then the theme is appended, selected and announced as
     * inserted.
     */
    @Override
    public void updateColor(ColorGroup colorGroup, boolean isNew) {
        if (!isNew) {
            List<ColorGroup> colorGroups = colorAdapter.getItems();
            // find out which color is edited, modify it
            int index;
            for (index = 0; index < colorGroups.size(); index++) {
                if (colorGroups.get(index) != null
                        && colorGroups.get(index).getId() == colorGroup.getId()) {
                    break;
                }
            }
            ColorGroup newClrGroup = colorGroups.get(index);
            newClrGroup.setName(colorGroup.getName());
            newClrGroup.setColors(colorGroup.getColors());
            colorAdapter.notifyItemChanged(index);
        } else {
            // remove the trailing placeholder item
            int lastItemPos = colorAdapter.getItemCount() -1;
            if (colorAdapter.getItem(lastItemPos) == null && colorAdapter.getItemViewType(lastItemPos) == 2) {
                // section
                colorAdapter.removeItemAt(lastItemPos);
                colorAdapter.notifyItemRemoved(lastItemPos);
                // The new theme is appended at this same index, so the placeholder's section
                // registration is dropped, or the new row would sit at a registered section
                // position.
                colorAdapter.removeSectionPosition(lastItemPos);
            }

            colorAdapter.addItem(colorGroup);
            colorAdapter.toggleSelection(colorAdapter.getItemCount() -1); // make new adding color selected
            colorAdapter.notifyItemInserted(colorAdapter.getItemCount() -1);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_custom;
    }
}
