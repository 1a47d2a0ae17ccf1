/*
 * Extends the navigator with the callbacks word-cloud fragments use to report choices to their
 * host: fonts with a text size, a photo, a color plate and its saving, a word and its design,
 * layout style, shape, whether a sample was used, saving a bitmap to a file, and saving a word
 * list with its group id.
 */
package com.lordavia.wordcloud.component;

import android.graphics.Bitmap;

import com.lordavia.wordcloud.model.PhotoItem;
import com.lordavia.wordcloud.dblib.ColorPlate;
import com.lordavia.wordcloud2.WordInfo;

import java.io.File;
import java.util.List;

public interface WordCloudFragmentCallback
		extends com.lordavia.wordcloud.component.WordCloudNavigator
{
	void onFontsSelected(int textSize, List<String> fontNames);

	void onPhotoSelected(PhotoItem photo);

	void onColorSelected(ColorPlate colorPlate);

	void onColorSaved(ColorPlate colorPlate, boolean isNew);

	void onWordSelected(WordInfo wordInfo);

	void onDesignWord(WordInfo word, boolean isNew);

	void saveImage(File file, Bitmap bitmap);

	void onWordsSaved(boolean keepWords,int wordGroupId,List<WordInfo> list);

	void onStyleSelected(int textLayoutStyle);

	void onShapeSelected(String shapeName);

	void onSampleUsed(boolean sampleUsed);
}
