/*
 * Extends the navigator with photo-editing calls: make a word cloud from a URI, take a picked
 * image path, add, edit or update marks, and open a text editor by type.
 */
package com.lordavia.wordcloud.component;

import android.net.Uri;

import com.lordavia.watermark.entity.BaseMark;

public interface PhotoEditCallback extends com.lordavia.wordcloud.component.WordCloudNavigator
{
	void createWordCloud(Uri uri);
	void addMark(BaseMark mark);
	void editMark(BaseMark mark);
	void onImageSelected(String path);
	void updateMark(BaseMark mark);
	void showTextEditor(int type);
}
