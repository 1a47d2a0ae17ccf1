/*
 * Edits the colour, font and text style of one word, shows each change in a preview text view, and
 * hands the edited word to the callback's onWordSelected when the user saves. Font and style
 * choices are written into the word and previewed straight away. Picker colours are debounced:
 * each change reschedules a single WordColorUpdater on the handler, and only the last colour is
 * written after 300 ms. Both pager pages are views already in the layout, so the pager adapter
 * looks them up instead of inflating them. onDestroyView cancels any pending colour update.
 */
package com.lordavia.wordcloud.component.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flask.colorpicker.Utils;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.lordavia.common.TypefaceManager;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.adapter.BaseViewHolder;
import com.lordavia.wordcloud.adapter.FontAdapter;
import com.lordavia.wordcloud.data.FontRepository;
import com.lordavia.wordcloud.data.font.FontItem;
import com.lordavia.wordcloud2.WordInfo;

import java.util.List;

/**
 * 编辑单个文字的颜色、字体和样式
 */
public class WordStyleFragment extends BaseCallbackFragment {

	/**
	 * The word whose color and typeface style this page edits.
	 */
	private WordInfo wordInfo;
	private boolean firstTime = false;
	private Handler handler = new Handler();
	/**
	 * One updater instance is reused so that removeCallbacks can cancel the pending run.
	 */
	private WordColorUpdater colorUpdater = new WordColorUpdater();

	public static Fragment newInstance(WordInfo word, boolean first) {
		Fragment fragment = new WordStyleFragment();
		Bundle args = new Bundle();
		args.putParcelable("_word", word);
		args.putBoolean("_first", first);
		fragment.setArguments(args);
		return fragment;
	}

	private TextView previewText;
	private ViewPager pager;
	private ColorPickerView colorPicker;
	private FontAdapter fontAdapter;
	private RadioGroup styleGroup;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_word_style_desgin;
	}

	@SuppressWarnings("ConstantConditions")
	@Nullable
	@Override
	protected void initViews(@Nullable Bundle savedInstanceState) {
		wordInfo = getArguments().getParcelable("_word");
		firstTime = getArguments().getBoolean("_first");

		setTitleRes(R.string.single_word_style);

		addActionButton(R.drawable.ic_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCallback().onWordSelected(wordInfo);
			}
		});

		previewText = findViewByIdCompat(R.id.tv_text);

		pager = findViewByIdCompat(R.id.pager);
		StylePagerAdapter adapter = new StylePagerAdapter(2);
		pager.setAdapter(adapter);
		// With a limit of 2 and only two pages, the pager keeps both pages off-screen-alive.
		pager.setOffscreenPageLimit(2);
		TabLayout tabLayout = findViewByIdCompat(R.id.sliding_tabs);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabLayout.setupWithViewPager(pager);

		// 字体
		fontAdapter = new FontAdapter(getContext(), false);
		RecyclerView rv1 = findViewByIdCompat(R.id.list1);
		rv1.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
		rv1.setAdapter(fontAdapter);
		fontAdapter.setItemClickListener(new BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				fontAdapter.toggleSelection(position);
				// The font name selected after toggling is stored in the word, and then the
				// preview is refreshed.
				wordInfo.setFontName(fontAdapter.getSelectedFontName());
				updatePreview();
			}
		});
		// 颜色
		colorPicker = findViewByIdCompat(R.id.colorpickerview__color_picker_view);
		colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int newColor) {
				scheduleColorUpdate(newColor);
			}
		});
		// 样式
		styleGroup = findViewByIdCompat(R.id.radio_text_style);
		styleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int style = Typeface.NORMAL;
				// The checked id is read from the group; an id that matches no option leaves the
				// style NORMAL.
				int id = styleGroup.getCheckedRadioButtonId();
				if (id == R.id.radio_text_style_normal) style = Typeface.NORMAL;
				else if (id == R.id.radio_text_style_italic) style = Typeface.ITALIC;
				else if (id == R.id.radio_text_style_bold) style = Typeface.BOLD;
				else if (id == R.id.radio_text_style_bold_italic) style = Typeface.BOLD_ITALIC;
				wordInfo.setTextStyle(style);
				updatePreview();
			}
		});

		loadFonts();
		refreshColor();
	}

	/**
	 * Repeated changes push the update back: colours picked at 0, 100 and 250 ms lead to one
	 * update, at about 550 ms, with the last colour.
	 */
	private void scheduleColorUpdate(int color) {
		handler.removeCallbacks(colorUpdater);
		colorUpdater.setColor(color);
		handler.postDelayed(colorUpdater, 300);
	}

	@Override
	public void onDestroyView() {
		// A color update still pending is dropped with the view it would preview in.
		handler.removeCallbacks(colorUpdater);
		super.onDestroyView();
	}

	private void refreshColor() {
		// A colour of 0 counts as unset, so the picker keeps its own colour, but the preview is
		// still drawn.
		if (wordInfo.getColor() != 0)
			colorPicker.setColor(wordInfo.getColor());
		updatePreview();
	}

	private void updatePreview() {
		previewText.setText(wordInfo.getWord());
		// An unset colour is previewed as dark grey.
		int color = Color.DKGRAY;
		if (wordInfo.getColor() != 0) {
			color = wordInfo.getColor();
		}
		previewText.setTextColor(color);
		// Weights below 20 leave the preview at its layout text size.
		if (wordInfo.getWeight() >= 20) {
			previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, wordInfo.getWeight());
		}
		// Colours with a lightness of at least 0.8 get the dark background, so light text stays
		// readable.
		int backRes = Utils.lightnessOfColor(color) >= 0.8 ? R.color.preview_mark_background_dark : R.color.preview_mark_background_light;
		previewText.setBackgroundColor(ResourcesCompat.getColor(getResources(), backRes, null));
		int style = Typeface.NORMAL;
		// Only BOLD, ITALIC and BOLD_ITALIC are kept; any other stored value is previewed as
		// NORMAL.
		switch (wordInfo.getTextStyle()) {
			case Typeface.BOLD:
			case Typeface.BOLD_ITALIC:
			case Typeface.ITALIC:
				style = wordInfo.getTextStyle();
				break;
		}
		previewText.setTypeface(Typeface.create(TypefaceManager.getInstance().getTypeface(wordInfo.getFontName()), style));
	}

	private void loadFonts() {
		String fontName = wordInfo.getFontName();
		List<FontItem> datas = FontRepository.getFontItems();
		fontAdapter.setItems(datas);
		// An empty font name, or a name that is not in the repository, leaves no font selected.
		if (!TextUtils.isEmpty(fontName)) {
			int i = 0;
			for (FontItem item : datas) {
				if (fontName.equals(item.fontName)) {
					fontAdapter.toggleSelection(i);
					break;
				}
				i += 1;
			}
		}
		// The adapter is notified after the selection is toggled, so the first draw already shows
		// the selected font.
		fontAdapter.notifyDataSetChanged();
	}

	final private class StylePagerAdapter extends PagerAdapter {

		int pageCount = 2;

		StylePagerAdapter(int numOfPages) {
			pageCount = numOfPages;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions other than 0 and 1 get an empty title.
			String title = "";
			switch (position) {
				case 0:
					title = getString(R.string.choose_color);
					break;
				case 1:
					title = getString(R.string.font_family);
					break;
			}
			return title;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Page 0 is the colour picker and page 1 is the text style layout; both views are
			// found inside the pager container.
			int viewId = -1;
			switch (position) {
				case 0:
					viewId = R.id.colorpickerview__color_picker_view;
					break;
				case 1:
					viewId = R.id.layout_text_style;
					break;
			}
			return container.findViewById(viewId);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are identified by their views, since instantiateItem returns the views
			// themselves.
			return (view == (View) object);
		}
	}

	/**
	 * Holds the latest picker color; run stores it in the word and refreshes the preview.
	 */
	final private class WordColorUpdater implements Runnable {
		int color = 0;

		void setColor(int color) {
			this.color = color;
		}

		@Override
		public void run() {
			// Runs on the handler's thread when the delay ends, writing the latest colour and
			// redrawing the preview.
			WordStyleFragment.this.wordInfo.setColor(color);
			WordStyleFragment.this.updatePreview();
		}
	}
}
