/*
 * Lets the user pick fonts from a list and a text size, then saves the font names for a setting id
 * and passes the names and the size to the callback. The seek bar covers 0 to 130 and maps to
 * sizes of 20 to 150 px by adding 20. A size of 0 means no size is chosen, and the label is then
 * empty. Fonts named in the arguments are preselected once the list is loaded.
 */
package com.lordavia.wordcloud.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.adapter.BaseViewHolder;
import com.lordavia.wordcloud.adapter.FontAdapter;
import com.lordavia.wordcloud.data.FontRepository;
import com.lordavia.wordcloud.data.font.FontItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FontFragment extends BaseCallbackFragment {
    private FontAdapter fontAdapter;
    /**
     * -1 when the argument is missing; passed unchanged to saveTypefaces.
     */
    private int settingId = -1;
    private SeekBar sizeSeekBar;
    private TextView minText;
    private TextView maxText;
    private TextView valueText;
    /**
     * 0 means no size; otherwise the seek bar keeps it between 20 and 150.
     */
    private int textSize = 0;
    /**
     * Skips the one listener callback caused by the reset button's setProgress(0).
     */
    private boolean ignoreProgress = false;
    public static Fragment newInstance(int settingId, int textSizeTotal, ArrayList<String> typefaceNames){
        Fragment fragment = new FontFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("settingId", settingId);
        bundle.putInt("keyword_textSize", textSizeTotal);
        if(typefaceNames != null) {
            bundle.putStringArrayList("typefaces", typefaceNames);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fonts;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        settingId = getArguments().getInt("settingId", -1);
        textSize = getArguments().getInt("keyword_textSize", 0);
        setTitleRes(R.string.font_family);
        addActionButton(R.drawable.ic_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    List<String> fontNames = new ArrayList<String>();
                    // Names follow the order of getSelectedPositions; the size sent is 0 after a
                    // reset.
                    for (Integer value : fontAdapter.getSelectedPositions()) {
                        FontItem font = fontAdapter.getItem(value);
                        fontNames.add(font.fontName);
                    }
                    getDatabase().saveTypefaces(settingId, fontNames);
                    getCallback().onFontsSelected(textSize, fontNames);
                }
            }
        });
        fontAdapter = new FontAdapter(getContext(), true);
        RecyclerView listView = (RecyclerView) findViewByIdCompat(R.id.list1);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listView.setAdapter(fontAdapter);
        fontAdapter.setItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(fontAdapter.getItem(position) != null){
                    fontAdapter.toggleSelection(position);
                }
            }
        });
        sizeSeekBar = (SeekBar) findViewByIdCompat(R.id.seek_bar_size);
        // A range of 0 to 130, so progress + 20 spans 20 to 150 px.
        sizeSeekBar.setMax(150-20);
        minText = (TextView) findViewByIdCompat(R.id.text_seek_min);
        maxText = (TextView) findViewByIdCompat(R.id.text_seek_max);
        valueText = (TextView) findViewByIdCompat(R.id.text_seek_value);
        if(textSize > 0){
            // Runs before the listener is attached, so it fires no callback. Sizes below 20 clamp
            // to progress 0: for example, 45 gives 25 and 10 gives 0.
            sizeSeekBar.setProgress((textSize > 20 ? textSize : 20) - 20);
        }
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(!ignoreProgress) {
                    textSize = seekBar.getProgress() + 20;
                    updateSizeLabel();
                }
                // Cleared after every callback, so only the first change after a reset is skipped.
                ignoreProgress = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        maxText.setText(String.format(Locale.getDefault(),"%dpx", 150));
        minText.setText(String.format(Locale.getDefault(),"%dpx", 20));
        findViewByIdCompat(R.id.btn_resize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only set when setProgress below will call back, that is when the bar is not at 0.
                ignoreProgress = sizeSeekBar.getProgress() != 0;
                // Without the flag, the listener would turn progress 0 into size 20; with it, the
                // size stays 0 and the label empties.
                textSize = 0;
                updateSizeLabel();
                sizeSeekBar.setProgress(textSize);
            }
        });
        updateSizeLabel();
        loadFonts();
    }

    private void updateSizeLabel() {
        if(textSize > 0){
            // Sizes from 1 to 19 are shown as 20px, matching the lowest point of the bar.
            valueText.setText(String.format(Locale.getDefault(), "%dpx", textSize > 20 ? textSize : 20));
        }else{
            valueText.setText("");
        }
    }

    private void loadFonts(){
        List<String> typefaceNames = null;
        if (getArguments().containsKey("typefaces")) {
            typefaceNames = getArguments().getStringArrayList("typefaces");
        }
        List<FontItem> fontList = FontRepository.getFontItems();
        fontAdapter.setItems(fontList);
        if (typefaceNames != null && typefaceNames.size() > 0) {
            int index = 0;
            // index tracks each font's position in fontList, so selection works on list positions;
            // a font is preselected when its name appears anywhere in the argument list.
            for (FontItem font : fontList) {
                if (typefaceNames.contains(font.fontName)) {
                    fontAdapter.toggleSelection(index);
                }
                index++;
            }
        }
        // One refresh covers both the new items and all the preselections.
        fontAdapter.notifyDataSetChanged();
    }
}
