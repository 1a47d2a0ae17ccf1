/*
 * Screen for creating or editing one TextMark: it reads an optional mark from the arguments, fills
 * an EditText, a size RadioGroup, a color button and a font list from it, and renders a preview
 * bitmap. Typing reposts a delayed preview, while size, font and color changes rebuild the mark
 * from the form and render at once. Every path writes into the one mark field, so the object
 * passed in is the object that gets edited and handed back. Saving sends it to the host callback
 * as edited or created, depending on whether a mark came in.
 */
package com.lordavia.watermark.component.fragment;

import base.graphics.color.ColorUtils;
import base.util.common.KeyboardUtils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.ad.AdManager;
import com.lordavia.watermark.entity.TextMark;
import com.lordavia.wordcloud.adapter.BaseRecyclerViewHolder;
import com.lordavia.wordcloud.adapter.FontAdapter;
import com.lordavia.wordcloud.component.fragment.BaseStickerFragment;
import com.lordavia.wordcloud.data.FontCatalog;
import com.lordavia.wordclouds.R;

import java.util.List;

public class TextMarkEditFragment extends BaseStickerFragment implements View.OnClickListener {

    private EditText textInput;
    private RadioGroup sizeGroup;
    private ImageView previewView;
    private TextMark mark;
    private View colorButton;
    private boolean editMode = false;
    private FontAdapter fontAdapter = null;
    /**
     * Created with no Looper argument, so it runs previewUpdater on the thread that built the
     * fragment.
     */
    private final Handler handler = new Handler();
    /**
     * Only the text is copied into the mark here; size and font reach the mark through
     * buildMarkFromForm on the other paths.
     */
    private final Runnable previewUpdater = new Runnable() {
        @Override
        public void run() {
            if (mark == null) {
                return;
            }
            mark.setText(textInput.getText().toString());
            renderPreview(mark);
        }
    };

    /**
     * Without a mark no arguments are set, which initView takes as create mode.
     */
    public static final Fragment newInstance(TextMark mark) {
        Fragment fragment = new TextMarkEditFragment();
        if (mark != null) {
            Bundle args = new Bundle();
            args.putParcelable("arg_text_mark", mark);
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void renderPreview(TextMark mark) {
        // The delayed preview can run after the fragment is detached; this check keeps getContext
        // and getResources from being used with no host.
        if (!isAdded()) {
            return;
        }
        Bitmap bmp = mark.createBitmap(getContext());
        previewView.setImageBitmap(bmp);
        int bgColor = mark.getColor();
        int selectedBg;
        // A light mark color gets the dark backdrop and anything else the light one, so the text
        // stays visible against it; a luminance of 0.9 picks dark, 0.5 picks light.
        if (ColorUtils.getLuminance(bgColor) >= 0.8D) {
            selectedBg = R.color.preview_mark_background_dark;
        } else {
            selectedBg = R.color.preview_mark_background_light;
        }
        previewView.setBackgroundColor(ResourcesCompat.getColor(getResources(), selectedBg, null));
    }

    private void bindMark(TextMark mark) {
        if (mark == null) {
            return;
        }
        textInput.setText(mark.getText());
        // Stored sizes map to the three buttons by range: up to 50 is small, 51 to 75 middle,
        // above 75 bigger. A stored 60 shows as middle and is saved back as 75.
        if (mark.getSize() <= 50) {
            sizeGroup.check(R.id.radio_size_small);
        } else if (mark.getSize() > 50 && mark.getSize() <= 75) {
            sizeGroup.check(R.id.radio_size_middle);
        } else {
            sizeGroup.check(R.id.radio_size_bigger);
        }
        colorButton.setBackgroundColor(mark.getColor());
        // Needs fontAdapter, so setupFontList has to run before this.
        fontAdapter.selectFont(mark.getFont());
        renderPreview(mark);
    }

    private void schedulePreview() {
        // Removing first makes this a debounce: each keystroke restarts the 1000 ms wait, so the
        // preview renders once, one second after typing stops.
        handler.removeCallbacks(previewUpdater);
        handler.postDelayed(previewUpdater, 1000L);
    }

    private TextMark buildMarkFromForm() {
        String text = textInput.getText().toString();
        // Empty text returns null, so callers neither preview nor save, and the mark field keeps
        // its old text.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        mark.setText(text);
        // The default 50 stays when no size button is checked.
        int size = 50;
        switch (sizeGroup.getCheckedRadioButtonId()) {
            case R.id.radio_size_small:
                size = 50;
                break;
            case R.id.radio_size_middle:
                size = 75;
                break;
            case R.id.radio_size_bigger:
                size = 100;
                break;
        }
        mark.setSize(size);
        mark.setFont(fontAdapter.getSelectedFontName());
        return mark;
    }

    /**
     * 初始化字体列表
     */
    private void setupFontList() {
        List<FontCatalog.FontItem> fonts = FontCatalog.getFonts();
        fontAdapter = new FontAdapter(getContext(), false);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.text_style_fonts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(fontAdapter);
        fontAdapter.setItems(fonts);
        // With ads enabled a null entry is added at the end; the click listener below ignores null
        // items, so that entry can never be selected.
        if (AdManager.getInstance().isAdEnabled()) {
            fontAdapter.addItem(null);
        }
        fontAdapter.notifyDataSetChanged();
        fontAdapter.setItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Object data = fontAdapter.getItem(position);
                if (data != null) {
                    fontAdapter.toggleSelection(position);
                    refreshPreview();
                }
            }
        });
    }

    /**
     * Unlike the delayed runner, this path reads size and font as well as text, so button and font
     * changes show at once.
     */
    private void refreshPreview() {
        TextMark mark = buildMarkFromForm();
        if (mark == null) {
            return;
        }
        renderPreview(mark);
    }

    /**
     * Empty text saves nothing. The keyboard is hidden before the host is told. No callback is
     * made when getCallback() returns null.
     */
    private void saveMark() {
        TextMark mark = buildMarkFromForm();
        if (mark == null) {
            return;
        }
        KeyboardUtils.hideKeyboard(getContext(), textInput);
        if (getCallback() != null) {
            if (editMode) {
                getCallback().onMarkEdited(mark);
            } else {
                getCallback().onMarkCreated(mark);
            }
        }
    }

    @Nullable
    @Override
    protected void initView(Bundle savedInstanceState) {
        addActionButton(R.drawable.ic_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMark();
            }
        });

        // 获取传递的文字标记
        if (getArguments() != null && getArguments().containsKey("arg_text_mark")) {
            // editMode is worked out before the default mark is made, so it is true only when the
            // caller supplied a mark.
            mark = getArguments().getParcelable("arg_text_mark");
        }
        editMode = mark != null;
        setTitleRes(!editMode ? R.string.create_text_mark : R.string.edit_text_mark);
        if (mark == null) {
            mark = new TextMark();
            mark.setText(getString(R.string.app_name));
        }

        // 初始化控件
        textInput = (EditText) findView(R.id.tv_mark);
        // Added before bindMark, so the setText there also schedules a preview one second later.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                schedulePreview();
            }
        });
        sizeGroup = (RadioGroup) findView(R.id.radio_text_size);
        previewView = (ImageView) findView(R.id.image_preview);
        colorButton = findView(R.id.img_text_color);
        colorButton.setOnClickListener(this);
        setupFontList();
        bindMark(mark);

        // Attached only after bindMark has checked the initial size button, so that first check
        // does not trigger a refresh.
        RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refreshPreview();
            }
        };
        sizeGroup.setOnCheckedChangeListener(changeListener);

        // The keyboard opens on its own only when creating.
        if (!editMode) {
            KeyboardUtils.showKeyboard(getContext(), textInput);
        }
        showFloatAd((ViewGroup) findView(R.id.ad_float));
    }

    @Override
    public void onIndexChanged(int index) {
        // The value is used directly as the mark's color and as the button background, then the
        // preview is rebuilt from the rest of the form.
        mark.setColor(index);
        colorButton.setBackgroundColor(index);
        refreshPreview();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mark_text_edit;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_text_color:
                // The host's color picker is opened with the mark's current color and this
                // fragment's tag string.
                getCallback().showColorPicker(mark.getColor(), "TextMarkEditFragment");
                break;
        }
    }

    @Override
    public boolean isAllowed() {
        // The keyboard is hidden before the base class decides, whatever it returns.
        KeyboardUtils.hideKeyboard(getContext(), textInput);
        return super.isAllowed();
    }


}
