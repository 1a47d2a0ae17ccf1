/*
 * Main screen host that starts with MainFragment and swaps in editing, photo and extra pages as
 * fragments in response to PhotoEditCallback calls. Callbacks that return from a sub-page pop the
 * back stack first and then pass the result to the EditFragment found by tag, doing nothing when
 * it is absent. Opening the word-cloud editor loads the stored setting and passes it to
 * DrawCloudActivity as the "_data" extra.
 */
package com.lordavia.wordcloud.component;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.lordavia.watermark.component.edit.EditFragment;
import com.lordavia.watermark.component.edit.TextMarkEditFragment;
import com.lordavia.watermark.entity.BaseMark;
import com.lordavia.watermark.entity.TextMark;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.component.fragment.GetMoreFragment;
import com.lordavia.wordcloud.component.fragment.MainFragment;
import com.lordavia.wordcloud.component.fragment.PhotoPagerFragment;
import com.lordavia.wordcloud.dblib.WordCloudDao;
import com.lordavia.wordcloud.dblib.WordCloudSetting;

public class MainActivity extends WordCloudActivity implements PhotoEditCallback {

    private View pageContainer;

    /**
     * Returns the fragment tagged "EditFragment" when it has that type, or null.
     */
    private EditFragment getEditFragment() {
        Fragment fragment = findFragment("EditFragment");
        if (fragment != null && fragment instanceof EditFragment) {
            return (EditFragment) fragment;
        } else {
            return null;
        }
    }

    @Override
    public void createWordCloud(Uri imageUri) {
        // The editor is put on the back stack so popping returns to the previous page.
        replaceFragment(EditFragment.newInstance(imageUri), "EditFragment", true);
    }

    @Override
    public void addMark(BaseMark watermark) {
        // The picker on top is popped before the mark goes to the editor, so the editor is the
        // visible page when it receives it.
        popToBackStack();
        EditFragment fragment = getEditFragment();
        if (fragment != null) {
            fragment.selectSticker(watermark);
        }
    }

    @Override
    public void showMainPage() {
    }

    @Override
    public void openPhoto(int code) {
        replaceFragment(PhotoPagerFragment.newInstance(code), "GifViewPagerFragment", true);
    }

    @Override
    public void editMark(BaseMark watermark) {
        // Only marks whose type is 0 are handled, and they are cast to TextMark; other types open
        // nothing.
        if (watermark.getType() == 0) {
            addFragment(R.id.page_container, TextMarkEditFragment.newInstance((TextMark) watermark), "TextMarkEditFragment", true, true);
        }
    }

    @Override
    public void onImageSelected(String path) {
        popToBackStack();
        EditFragment fragment = getEditFragment();
        if (fragment != null) {
            fragment.loadImage(path);
        }
    }

    @Override
    public void showGetMore() {
        replaceFragment(GetMoreFragment.newInstance(), "GetMoreFragment", true);
    }

    @Override
    public void updateMark(BaseMark watermark) {
        popToBackStack();
        EditFragment fragment = getEditFragment();
        if (fragment != null) {
            fragment.updateSticker(watermark);
        }
    }

    @Override
    public void openWordCloudEditor() {
        // The setting read from the database goes into the "_data" extra that
        // DrawCloudActivity.initSetting reads.
        WordCloudSetting setting = WordCloudDao.getInstance(this).getSetting();
        Intent intent = new Intent(this, DrawCloudActivity.class);
        intent.putExtra("_data", setting);
        startActivity(intent);
    }

    @Override
    public void showTextEditor(int type) {
        // The type is not used. A text mark editor opens with no mark.
        addFragment(R.id.page_container, TextMarkEditFragment.newInstance(null), "TextMarkEditFragment", true, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void clearBackStack() {
        // Passing a null name with the inclusive flag pops every back-stack entry, returning to
        // the root fragment.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageContainer = findViewById(R.id.page_container);
        // On a restore the fragment manager brings back its fragments, so MainFragment is added
        // only on a fresh start to avoid a duplicate.
        if (savedInstanceState == null) {
            addFragment(R.id.page_container, MainFragment.newInstance(), "MainFragment", false, false);
        }
    }
}
