/*
 * Lets the user create or edit a text watermark and see a live preview while changing it.
 * initViews reads an optional TextMark from the arguments, wires the views, builds the font list,
 * then fills the controls from the mark. Text edits, size choices, font clicks and color picks
 * each rebuild the preview by rendering the shared mark field. buildMark copies the controls'
 * state into that same object, and saveMark hands it to the photo-edit callback as an update when
 * a mark was passed in, or as a new mark otherwise. setupFontList must run before bindMark, which
 * selects the mark's font in the adapter.
 */
package com.lordavia.watermark.component.edit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.flask.colorpicker.Utils;
import com.lordavia.ad.AdManager;
import com.lordavia.util.KeyboardUtils;
import com.lordavia.watermark.entity.TextMark;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.adapter.BaseViewHolder;
import com.lordavia.wordcloud.adapter.FontAdapter;
import com.lordavia.wordcloud.data.FontRepository;
import com.lordavia.wordcloud.data.font.FontItem;
import com.lordavia.wordcloud.component.fragment.HostFragment;

import java.util.List;

public class TextMarkEditFragment extends HostFragment implements View.OnClickListener {

    /**
     * Bundle key for the mark being edited; when it is absent, a new mark is created instead.
     */
    private final static String ARG_TEXT_MARK = "arg_text_mark";
    private EditText textInput;
    private RadioGroup sizeGroup;
    private ImageView previewImage;
    private View colorView;
    /**
     * The single mark this screen edits; the preview, buildMark and the color picker all read and
     * change this same object.
     */
    private TextMark mark;
    /**
     * True when a mark arrived in the arguments; it chooses the title, whether the keyboard opens,
     * and whether saving updates or adds.
     */
    private boolean editingExisting = false;
    private FontAdapter fontAdapter = null;

    /**
     * With a null mark no arguments are set, so initViews starts a new mark with the app name as
     * sample text.
     */
    public final static Fragment newInstance(TextMark mark) {
        TextMarkEditFragment fragment = new TextMarkEditFragment();
        if (mark != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(ARG_TEXT_MARK, mark);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    private void bindMark(TextMark mark) {
        if (mark != null) {
            // setText fires the text watcher already attached in initViews, so a delayed preview
            // is queued as well.
            textInput.setText(mark.getText());
            // Maps a stored size to a radio button: up to 50 is small, 51 to 75 is middle, above
            // 75 is bigger. A size of 60 selects middle and is saved back as 75 by buildMark.
            if (mark.getTextSize() <= 50) {
                sizeGroup.check(R.id.radio_size_small);
            } else if (mark.getTextSize() > 50 && mark.getTextSize() <= 75) {
                sizeGroup.check(R.id.radio_size_middle);
            } else {
                sizeGroup.check(R.id.radio_size_bigger);
            }
            colorView.setBackgroundColor(mark.getTextColor());

            // Needs fontAdapter, so setupFontList has to run before this.
            fontAdapter.selectFont(mark.getFontPath());
            updatePreview(mark);
        }
    }

    private final Handler handler = new Handler();
    /**
     * Only copies the typed text into the mark before rendering; size and font stay as the mark
     * last held them.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mark != null) {
                mark.setText(textInput.getText().toString());
                updatePreview(mark);
            }
        }
    };

    // 输入停止 1 秒后再刷新预览
    private void schedulePreview() {
        // Dropping any pending run first makes each keystroke restart the wait, so only the last
        // edit renders.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 1000);
    }

    private void updatePreview(TextMark mark) {
        // Guards against a delayed run landing after the fragment is detached, when getResources
        // would throw.
        if (isAdded()) {
            Bitmap bitmap = mark.render(getContext());
            previewImage.setImageBitmap(bitmap);
            // A value of 0.8 or more from Utils.lightnessOfColor selects the dark preview
            // background, otherwise the light one.
            float lightness = Utils.lightnessOfColor(mark.getTextColor());
            int backgroundRes = lightness >= 0.8 ? R.color.preview_mark_background_dark : R.color.preview_mark_background_light;
            previewImage.setBackgroundColor(ResourcesCompat.getColor(getResources(), backgroundRes, null));
        }
    }

    private void setupFontList() {
        List<FontItem> fonts = FontRepository.getFontItems();
        fontAdapter = new FontAdapter(getContext(), false);
        RecyclerView view = (RecyclerView) findViewByIdCompat(R.id.text_style_fonts);
        view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        view.setAdapter(fontAdapter);
        fontAdapter.setItems(fonts);
        // With ads on and a nonzero ad type, a null entry is appended to the list; the click
        // handler below ignores null entries.
        if (AdManager.getInstance().isAdEnabled() && AdManager.getInstance().getAdType() != 0) {
            fontAdapter.addItem(null);
        }
        fontAdapter.notifyDataSetChanged();
        fontAdapter.setItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View convertView, int position) {
                if (fontAdapter.getItem(position) != null) {
                    fontAdapter.toggleSelection(position);
                    refreshPreview();
                }
            }
        });
    }

    /**
     * Does nothing while the text box is empty, because buildMark then returns null, so the last
     * preview stays shown.
     */
    private void refreshPreview() {
        TextMark mark = buildMark();
        if (mark != null) {
            updatePreview(mark);
        }
    }

    /**
     * Writes the current text, size and selected font into the shared mark and returns it, or
     * returns null for empty text without touching the mark. Color is not read here, because
     * onIndexChanged writes it directly.
     */
    private TextMark buildMark() {
        String text = textInput.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        TextMark mark = this.mark;
        mark.setText(text);

        // Any other checked id, including -1 when nothing is checked, falls back to small, 50.
        switch (sizeGroup.getCheckedRadioButtonId()) {
            case R.id.radio_size_small:
                mark.setTextSize(50);
                break;
            case R.id.radio_size_middle:
                mark.setTextSize(75);
                break;
            case R.id.radio_size_bigger:
                mark.setTextSize(100);
                break;
            default:
                mark.setTextSize(50);
                break;
        }
        String fontPath = fontAdapter.getSelectedFontName();
        mark.setFontPath(fontPath);
        return mark;

    }

    private void saveMark() {
        TextMark mark = buildMark();
        // Empty text makes buildMark return null, so saving does nothing and the keyboard stays
        // up.
        if (mark != null) {
            KeyboardUtils.hideKeyboard(getContext(), textInput);
            // Without a callback the keyboard is still hidden, but the mark is not passed
            // anywhere.
            if (getPhotoEditCallback() != null) {
                if (editingExisting) {
                    getPhotoEditCallback().updateMark(mark);
                } else {
                    getPhotoEditCallback().addMark(mark);
                }
            }

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mark_text_edit;
    }

    @Override
    public void onIndexChanged(int index) {
        // The picked value is used as the color itself: it is stored in the mark and shown on the
        // swatch before the preview is rebuilt.
        mark.setTextColor(index);
        colorView.setBackgroundColor(index);
        refreshPreview();
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        addActionButton(R.drawable.ic_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMark();
            }
        });
        if (getArguments() != null && getArguments().containsKey(ARG_TEXT_MARK)) {
            mark = getArguments().getParcelable(ARG_TEXT_MARK);
        }
        editingExisting = mark != null;// 判定是编辑已有水印还是新建水印
        setTitleRes(!editingExisting ? R.string.create_text_mark : R.string.edit_text_mark);
        // A new mark keeps TextMark's defaults: size 50, white text, no font path.
        if (mark == null) {
            mark = new TextMark();
            mark.setText(getString(R.string.app_name));//默认显示的Demo标记
        }
        textInput = (EditText) findViewByIdCompat(R.id.tv_mark);
        // The watcher is attached before bindMark, so filling in the mark's text also schedules a
        // preview.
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
        sizeGroup = (RadioGroup) findViewByIdCompat(R.id.radio_text_size);
        previewImage = (ImageView) findViewByIdCompat(R.id.image_preview);
        colorView = findViewByIdCompat(R.id.img_text_color);
        colorView.setOnClickListener(this);
        // Must come before bindMark, which calls fontAdapter.selectFont.
        setupFontList();
        bindMark(mark);

        // Registered after bindMark, so checking the button for the stored size does not trigger a
        // rebuild through buildMark.
        sizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refreshPreview();
            }
        });

        if (!editingExisting) {
            KeyboardUtils.showKeyboard(getContext(), textInput);
        }
    }

    @Override
    public boolean isFeatureEnabled() {
        // Closes the keyboard before the host's own check runs.
        KeyboardUtils.hideKeyboard(getContext(), textInput);
        return super.isFeatureEnabled();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_text_color) {
            // Opens the picker at the mark's current color and passes the class name string as a
            // tag.
            getListener().pickColor(mark.getTextColor(), "TextMarkEditFragment");
        }
    }
}
