/*
 * Lets the user restyle one word and see the result in a preview text view. A two-tab pager holds
 * a color picker and a page with the font list and text-style radio group. Each control writes its
 * choice into the shared wordInfo and then calls applyPreviewStyle, which rebuilds the preview
 * from that object alone. Color changes go through one Handler and one reused RedrawTask, so a
 * drag across the picker applies only its last color. initView must run first, because the helpers
 * read the views, adapter and wordInfo it sets.
 */
package com.lordavia.wordcloud.component.fragment;

import app.common.util.FontManager;
import app.graphics.color.ColorUtils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.google.android.material.tabs.TabLayout;
import com.lordavia.wordcloud.adapter.BaseRecyclerViewHolder;
import com.lordavia.wordcloud.adapter.FontAdapter;
import com.lordavia.wordcloud.font.FontCatalog;
import com.lordavia.wordcloud2.WordInfo;
import com.lordavia.wordclouds.R;

import java.util.List;

/**
 * Edits the style of a single WordInfo taken from the arguments. Every change is written into that
 * same instance, and the save button hands it to getCallback().onWordStyleSaved.
 */
public class WordStyleDesignFragment extends BaseDrawCloudFragment {


    /**
     * Posts RedrawTask with a delay; scheduleColorUpdate and onDestroyView cancel the pending post
     * through this same handler.
     */
    private Handler handler = new Handler();
    /**
     * A single reused instance, so removeCallbacks can find and cancel the pending run by
     * identity.
     */
    private RedrawTask redrawTask = new RedrawTask();
    private ViewPager viewPager;
    private ColorPickerView colorPicker;
    private WordInfo wordInfo;
    private TextView previewText;
    private FontAdapter fontAdapter;
    private RadioGroup textStyleGroup;

    /**
     * The keys "_word" and "_first" must match the ones initView reads back from the arguments.
     */
    public static Fragment newInstance(WordInfo wordInfo, boolean approved) {
        Fragment fragment = new WordStyleDesignFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("_word", wordInfo);
        bundle.putBoolean("_first", approved);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each call cancels the pending redraw and reschedules it 300 ms out. For changes at 0, 100
     * and 250 ms, only the color from 250 ms is applied, at 550 ms.
     */
    private void scheduleColorUpdate(int color) {
        handler.removeCallbacks(redrawTask);
        redrawTask.setColor(color);
        handler.postDelayed(redrawTask, 300);
    }


    /**
     * Loads the full catalog into the adapter and marks the row whose name equals the word's font
     * name. With fonts [A, B, C] and name "B", currPos is 1. An empty name, or one not in the
     * catalog, leaves currPos at -1 and no row selected. notifyDataSetChanged runs either way so
     * the new items show.
     */
    private void selectCurrentFont() {
        String fontName = wordInfo.getFontName();
        List<FontCatalog.FontItem> fontItemList = FontCatalog.getFonts();
        fontAdapter.setItems(fontItemList);
        int currPos = -1;
        if (!TextUtils.isEmpty(fontName)) {
            int i = 0;
            for (FontCatalog.FontItem item : fontItemList) {
                if (fontName.equals(item.name)) {
                    currPos = i;
                    break;
                }
                i++;
            }
        }
        if (currPos != -1) fontAdapter.toggleSelection(currPos);
        fontAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds every part of the preview from wordInfo, so it can be called after any single field
     * changes. A stored color of 0 is treated as unset and shown as dark grey.
     */
    private void applyPreviewStyle() {
        previewText.setText(wordInfo.getText());
        int color = Color.DKGRAY;
        if (wordInfo.getColor() != 0) {
            color = wordInfo.getColor();
        }
        previewText.setTextColor(color);
        // Sizes below 20 keep the layout's size. Larger ones are applied as raw pixels, so 48
        // means 48 px, not 48 sp.
        if (wordInfo.getTextSize() >= 20) {
            previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, wordInfo.getTextSize());
        }

        double grey = ColorUtils.calculateBrightness(color);

        int background = R.color.preview_mark_background_light;

        // Very light text, with brightness 0.8 or more, gets the dark background so it stays
        // visible in the preview.
        if (grey >= 0.8) {
            background = R.color.preview_mark_background_dark;
        }
        previewText.setBackgroundColor(ResourcesCompat.getColor(getResources(), background, null));
        // Update the typeface
        Typeface tf;
        int textStyle = 0;
        // Any stored style other than the three non-normal Typeface constants falls back to 0, the
        // normal style.
        if (wordInfo.getTextStyle() == Typeface.BOLD
                || wordInfo.getTextStyle() == Typeface.ITALIC
                || wordInfo.getTextStyle() == Typeface.BOLD_ITALIC) {
            textStyle = wordInfo.getTextStyle();
        }
        // The named family from FontManager is combined with the style, so the font and style
        // choices show together.
        tf = Typeface.create(FontManager.getInstance().getTypeface(wordInfo.getFontName()), textStyle);
        previewText.setTypeface(tf);
    }

    /**
     * Moves the picker to the stored color only when one is set; a color of 0 leaves the picker
     * where it is.
     */
    private void refreshColorPicker() {
        if (wordInfo.getColor() != 0) {
            colorPicker.setColor(wordInfo.getColor());
        }
        applyPreviewStyle();
    }

    @Nullable
    @Override
    protected void initView(Bundle savedInstanceState) {
        wordInfo = getArguments().getParcelable("_word");
        boolean first = getArguments().getBoolean("_first");

        setTitleRes(R.string.single_word_style);

        // Hands over the same wordInfo the editors have been writing into; there is no separate
        // copy to commit.
        addActionButton(R.drawable.ic_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCallback().onWordStyleSaved(wordInfo);
            }
        });

        previewText = findView(R.id.tv_text);

        viewPager = findView(R.id.pager);
        StylePagerAdapter adapter = new StylePagerAdapter(2);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = findView(R.id.sliding_tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);

        fontAdapter = new FontAdapter(getContext(), false);

        RecyclerView fontList = findView(R.id.list1);
        fontList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        fontList.setAdapter(fontAdapter);

        fontAdapter.setItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The font name written back comes from the adapter's selection after toggling,
                // not directly from the clicked position.
                fontAdapter.toggleSelection(position);
                wordInfo.setFontName(fontAdapter.getSelectedFontName());
                applyPreviewStyle();
            }
        });

        colorPicker = findView(R.id.colorpickerview__color_picker_view);
        colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int newColor) {
                // The color is not applied here; scheduleColorUpdate delays it so rapid picker
                // changes collapse into one redraw.
                scheduleColorUpdate(newColor);
            }
        });
        textStyleGroup = findView(R.id.radio_text_style);
        textStyleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the three styled buttons, including none, falls back
                // to NORMAL.
                int checkedRadioButtonId = textStyleGroup.getCheckedRadioButtonId();
                int style = Typeface.NORMAL;
                if(checkedRadioButtonId == R.id.radio_text_style_bold) {
                    style = Typeface.BOLD;
                } else if (checkedRadioButtonId == R.id.radio_text_style_italic) {
                    style = Typeface.ITALIC;
                } else if (checkedRadioButtonId == R.id.radio_text_style_bold_italic) {
                    style = Typeface.BOLD_ITALIC;
                }
                wordInfo.setTextStyle(style);
                applyPreviewStyle();
            }
        });
        // Runs after all listeners and adapters are set, so the word's initial font selection and
        // color appear in the preview.
        selectCurrentFont();
        refreshColorPicker();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_word_style_desgin;
    }

    @Override
    public void onDestroyView() {
        // A color update still pending is dropped with the view it would preview in.
        handler.removeCallbacks(redrawTask);
        super.onDestroyView();
    }

    /**
     * Serves pages that already exist in the layout. instantiateItem only looks up the child view
     * by id instead of inflating it, and that view is itself the page key compared in
     * isViewFromObject.
     */
    private final class StylePagerAdapter extends PagerAdapter {
        int count = 2;


        StylePagerAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.choose_color);
                case 1:
                    return getString(R.string.font_family);
            }
            // Positions past 1 have no title.
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            int resId = -1;
            switch (position) {
                case 0:
                    resId = R.id.colorpickerview__color_picker_view;
                    break;
                case 1:
                    resId = R.id.layout_text_style;
                    break;
            }
            return collection.findViewById(resId);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }
    }

    /**
     * Holds the latest color from scheduleColorUpdate. When run, it writes that color into
     * wordInfo and refreshes the preview.
     */
    private final class RedrawTask implements Runnable {

        int color = 0;

        void setColor(int color) {
            this.color = color;
        }

        @Override
        public void run() {
            wordInfo.setColor(color);
            applyPreviewStyle();
        }
    }
}
