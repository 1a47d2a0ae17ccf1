/*
 * Edits a colour palette: the plate for the group id is loaded in the background, its colours fill
 * a horizontal list and its background colour fills a swatch. In mode 1 the picker edits the
 * selected list colour, in mode 2 the swatch, and picker changes are applied after a 300 ms pause
 * through one reusable runnable. Save builds a new ColorPlate from the swatch and list, stores it
 * in the database and reports it to the host callback.
 */
package com.lordavia.wordcloud.component.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.lordavia.util.TaskRunner;
import com.lordavia.util.Toaster;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.adapter.BaseRecyclerAdapter;
import com.lordavia.wordcloud.adapter.BaseViewHolder;
import com.lordavia.wordcloud.adapter.ColorAdapter;
import com.lordavia.wordcloud.dblib.ColorPlate;

import java.util.List;

public class ColorEditFragment extends BaseCallbackFragment implements View.OnClickListener {
    private RecyclerView colorList;
    private ColorPickerView colorPicker;
    private ColorAdapter colorAdapter;
    private View currentColorView;
    // 1: editing the selected palette color, 2: editing the background color
    private int mode = 1;
    /**
     * Group ids below 99 name built-in palettes; 99 and above are read from the database.
     */
    private int groupId = 0;
    /**
     * A single runnable instance lets removeCallbacks cancel the pending preview before a new one
     * is posted.
     */
    private ColorApplyRunnable applyRunnable = new ColorApplyRunnable();
    private Handler handler = new Handler();

    /**
     * Ends by selecting the first colour, which also switches back to mode 1.
     */
    private void applyTheme(ColorPlate plate) {
        currentColorView.setBackgroundColor(plate.getBackgroundColor());
        colorAdapter.setItems(plate.getColors());
        colorAdapter.notifyDataSetChanged();
        selectColor(0);
    }

    public static Fragment newInstance(int gid) {
        Fragment f = new ColorEditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("group_id", gid);
        f.setArguments(bundle);
        return f;
    }

    private void loadColors() {
        LoadThemeTask task = new LoadThemeTask(groupId);
        TaskRunner.execute(task);
    }

    /**
     * Mode 2 marks the swatch's parent as selected and clears the list selection, so the preview
     * runnable writes only to the swatch.
     */
    private void setMode(int mode) {
        this.mode = mode;
        if(mode == 1) {
            ((View)currentColorView.getParent()).setSelected(false);
        } else if(mode == 2) {
            ((View)currentColorView.getParent()).setSelected(true);
            colorAdapter.toggleSelection(-1);
        }
    }

    /**
     * Keeps at least one colour. After removal the previous item is selected: deleting position 2
     * of 3 selects 1, deleting position 0 selects 0.
     */
    private void deleteColor(int position) {
        if(colorAdapter.getItemCount() > 1) {
            colorAdapter.removeItem(position);
            colorAdapter.notifyDataSetChanged();

            if(colorAdapter.getItemCount() > 0) {
                position--;
                if(position < 0) {
                    position = 0;
                }
                selectColor(position);
            }
        } else {
            Toaster.show(getContext(),R.string.at_least_keep_one, Toast.LENGTH_SHORT);
        }
    }

    private void onColorPreview(int color) {
        schedulePreview(color);
    }

    /**
     * Debounce: each change cancels the pending apply and reschedules it, so during a drag only
     * the colour left for 300 ms is applied.
     */
    private void schedulePreview(int color) {
        handler.removeCallbacks(applyRunnable);
        applyRunnable.setColor(color);
        handler.postDelayed(applyRunnable, 300);
    }

    private void selectColor(int position) {
        colorAdapter.toggleSelection(position);
        Integer color = colorAdapter.getItem(position);
        colorPicker.setColor(color);
        setMode(1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_color;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        groupId = this.getArguments().getInt("group_id", -1);
        setTitleRes(R.string.themes);

        ImageButton btnSave = addActionButton(R.drawable.ic_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getCallback() != null) {
                    // Non-ColorDrawable backgrounds are saved as black.
                    int color = currentColorView.getBackground() instanceof ColorDrawable ? ((ColorDrawable) currentColorView.getBackground()).getColor() : Color.BLACK;
                    List<Integer> colors = colorAdapter.getItems();

                    int id = groupId;
                    // Built-in palettes are saved under id -1 and reported with group true; e.g.
                    // groupId 5 gives id -1, groupId 120 keeps 120 and reports false.
                    if(groupId < 99) id = -1;

                    ColorPlate colorPlate = new ColorPlate(id, color, colors.toArray(new Integer[0]));
                    colorPlate.setSelected(true);

                    // Stored before the callback is told, so the host is notified only after
                    // saveColorPlate returns.
                    getDatabase().saveColorPlate(colorPlate);

                    getCallback().onColorSaved(colorPlate, id == -1);
                }
            }
        });

        // This read, defaulting to 0 when no argument is present, is the value groupId holds when
        // loadColors and the save button use it.
        this.groupId = this.getArguments().getInt("group_id", 0);
        colorPicker = findViewByIdCompat(R.id.colorpickerview__color_picker_view);
        colorList = findViewByIdCompat(R.id.list_colors);
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ColorAdapter();
        colorAdapter.setItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                selectColor(position);
            }

        });
        colorAdapter.setChildClickListener(new BaseRecyclerAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(View view) {
                switch (view.getId()) {
                    case R.id.item_delete:
                        // The delete button must be a direct child of the item view for its
                        // parent's adapter position to be found.
                        int position = colorList.getChildAdapterPosition((View) view.getParent());
                        deleteColor(position);
                        break;
                }
            }
        });
        colorList.setAdapter(colorAdapter);
        colorList.setItemAnimator(null);

        findViewByIdCompat(R.id.btn_add_color).setOnClickListener(this);

        colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int newColor) {
                onColorPreview(newColor);
            }
        });


        currentColorView = findViewByIdCompat(R.id.item_background_color);
        currentColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a plain colour background can be loaded into the picker; clicking then
                // switches to mode 2.
                if(v.getBackground() instanceof ColorDrawable) {
                    int color = ((ColorDrawable) v.getBackground()).getColor();
                    colorPicker.setColor(color);
                    setMode(2);
                }
            }
        });

        //load colors
        loadColors();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_color:
                    // New colours start as black and are selected at once so the picker edits
                    // them; the list scrolls to the new last item.
                    colorAdapter.addItem(Color.BLACK);
                    int position = colorAdapter.getItemCount() - 1;
                    selectColor(position);
                    colorAdapter.notifyItemInserted(position);

                    colorList.scrollToPosition(position);
                break;
        }

    }

    private final class ColorApplyRunnable implements Runnable {
        int color = 0;

        void setColor(int color) {
            this.color = color;
        }

        @Override
        public void run() {
            // Mode 1 with a selection writes the colour into the selected slot of the adapter's
            // list; mode 1 with nothing selected does nothing.
            if(mode == 1 && colorAdapter.getSelectedPosition() != -1) {
                colorAdapter.notifyItemChanged(colorAdapter.getSelectedPosition());

                int position = colorAdapter.getSelectedPosition();

                List<Integer> colors = colorAdapter.getItems();
                colors.set(position, color);
            } else if(mode == 2) {
                currentColorView.setBackgroundColor(color);
            }
        }
    }

    private final class LoadThemeTask extends AsyncTask<Object, Object, ColorPlate> {
        private int groupId;

        LoadThemeTask(int groupId) {
            this.groupId = groupId;
        }

        protected ColorPlate loadTheme(Object... params) {
            ColorPlate plate = null;
            // Built-in palettes are matched by group id; ids of 99 and above go to the database.
            if(groupId < 99) {
                for(ColorPlate item : ColorPlate.getPalettes()) {
                    if(item.getGroupId() == groupId ) {
                        plate = item;
                        break;
                    }
                }
            } else if (groupId != -1) {
                plate = getDatabase().getColorPlate(groupId);
            }

            // A missing or empty plate falls back to the default palette.
            if(plate == null || plate.getColors().size() == 0) {
                plate = ColorPlate.getDefaultPalette();
            }

            return plate;
        }

        protected void onThemeLoaded(ColorPlate plate) {
            applyTheme(plate);
        }

        /**
         * As an AsyncTask, loading runs on a worker thread and onPostExecute applies the plate on
         * the main thread.
         */
        @Override
        protected ColorPlate doInBackground(Object[] params)
        {
            return loadTheme(params);
        }

        @Override
        protected void onPostExecute(ColorPlate colorPlate)
        {
            onThemeLoaded(colorPlate);
        }
    }
}
