package com.lordavia.wordcloud.component;

import android.graphics.Bitmap;

import com.lordavia.wordcloud.model.PhotoItem;
import com.lordavia.wordcloud.dblib.ColorPlate;
import com.lordavia.wordcloud2.WordInfo;

import java.io.File;
import java.util.List;

/**
 * Adds word-cloud editing operations to WordCloudNavigator for a host to expose to its fragments.
 */
public interface WordCloudFragmentCallback
		extends com.lordavia.wordcloud.component.WordCloudNavigator
{
	void showTags(int index, List<String> tagList);

	void applyStyle(PhotoItem photo);

	void setWordSet(ColorPlate set);

	void setWordSet(ColorPlate set, boolean b);

	void addWord(WordInfo wordInfo);

	void updateWord(WordInfo word, boolean reset);

	void saveImage(File file, Bitmap bitmap);

	void showWords(boolean keepWords,int index,List<WordInfo> list);

	void setColor(int color);

	void setFontName(String fontName);

	void setLoading(boolean loading);
}
