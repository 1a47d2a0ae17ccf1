/*
 * Declares the navigation actions a screen host offers to its fragments: back-stack popping,
 * fragment replacement, album, photo and image pages, color picking, text confirmation, and
 * app-level pages such as the editor and sharing.
 */
package com.lordavia.wordcloud.component;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.lordavia.wordcloud.model.AlbumItem;

public interface WordCloudNavigator {

    void popToBackStack();

    void showAlbum(int requestCode);

    void pickColor(int color, String tag);

    void openImage(Uri imageUri, boolean isFromLocal);

    void replaceFragment(Fragment fragment, String tag, boolean addToBackStack);

    void openAlbum(AlbumItem album, int type);

    void onTextConfirmed(String tag, String text, boolean isNew);

    void showMainPage();

    void openPhoto(int position);

    void showGetMore();

    void openWordCloudEditor();

    void shareApp();

}
