package com.lordavia.wordcloud.component;

import android.net.Uri;

import com.lordavia.watermark.entity.BaseMark;

/**
 * Photo and watermark editing operations a host exposes, added to WordCloudNavigator.
 */
public interface PhotoEditCallback extends com.lordavia.wordcloud.component.WordCloudNavigator
{
	void setPhotoUri(Uri uri);
	void setWatermark(BaseMark watermark);
	void addWatermark(BaseMark watermark);
	void setWatermarkText(String text);
	void removeWatermark(BaseMark watermark);
	void setOpacity(int alpha);
}
