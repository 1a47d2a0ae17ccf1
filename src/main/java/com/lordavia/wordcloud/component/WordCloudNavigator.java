package com.lordavia.wordcloud.component;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.lordavia.wordcloud.model.AlbumItem;

/**
 * Navigation a host activity provides: back stack handling, page switching, opening images and
 * routes, and the word cloud editor.
 */
public interface WordCloudNavigator {

    void popToBackStack();

    void showPage(int itemId);

    void showPageWithTag(int itemId, String tag);

    void openImage(Uri imageUri, boolean isFromLocal);

    void replaceFragment(Fragment fragment, String tag, boolean addToBackStack);

    void applyStyle(AlbumItem photoItem, int type);

    void openRoute(String route, String type, boolean isFromLocal);

    void showMainPage();

    void setCurrentTab(int type);

    void showGetMore();

    void openWordCloudEditor();

    void shareApp();

}
