/*
 * Carries the choices for one word cloud: shape name, palette group id, background color and
 * override flag, layout style, keyword text size, media id, word group id, and output width and
 * height, plus in-memory word and typeface lists. WordCloudDao saves and loads it as the single
 * t_setting row, and its Parcelable methods let it travel inside a Parcel. The parcel form leaves
 * out the word and typeface lists.
 */
package com.lordavia.wordcloud.dblib;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud2.WordInfo;

import java.util.ArrayList;
import java.util.List;

public class WordCloudSetting implements Parcelable {
    private int settingId;
    private String shapeName;
    private int colorGroupId;
    private int backgroundColor;
    /**
     * Output size defaults to 1024 by 1024 and is kept only in memory and in parcels, not in
     * t_setting.
     */
    private int width = 1024;
    private int height = 1024;

    public void setTextLayoutStyle(int textLayoutStyle) {
        this.textLayoutStyle = textLayoutStyle;
    }

    private int textLayoutStyle = 0;
    private String mediaContentId;
    private int wordGroupId;
    private int keywordTextSize = 0;
    private boolean overrideBackground = false;
    private List<WordInfo> words;
    private List<String> typefaces;


    /**
     * Starts with the built-in default palette's group id, which ColorPlate sets to 5; the null
     * check covers that palette being unset.
     */
    public WordCloudSetting() {
        if (ColorPlate.getDefaultPalette() != null) {
            this.colorGroupId = ColorPlate.getDefaultPalette().getGroupId();
        }
    }

    public static List<WordInfo> loadSampleWords(Context context) {
        // Each line of the sample_words string resource becomes one word; String.split drops
        // trailing empty strings but keeps empty lines in between, which become empty words.
        String words = context.getString(R.string.sample_words);
        String[] split = words.split("\n");
        List<WordInfo> res = new ArrayList<WordInfo>();
        for (String item : split) {
            res.add(new WordInfo(item));
        }
        return res;
    }

    public int getTextLayoutStyle() {
        return textLayoutStyle;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    public void setTypefaces(List<String> typefaces) {
        this.typefaces = typefaces;
    }

    public void setOverrideBackground(boolean overrideBackground) {
        this.overrideBackground = overrideBackground;
    }

    public int getSettingId() {
        return this.settingId;
    }


    public void setSettingId(int settingId) {
        this.settingId = settingId;
    }

    public void setMediaContentId(String mediaContentId) {
        this.mediaContentId = mediaContentId;
    }

    public void setWords(List<WordInfo> words) {
        this.words = words;
    }

    public int getWordGroupId() {
        return wordGroupId;
    }

    public void setWordGroupId(int wordGroupId) {
        this.wordGroupId = wordGroupId;
    }

    public String getShapeName() {
        return shapeName;
    }


    public void setColorGroupId(int colorGroupId) {
        this.colorGroupId = colorGroupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getColorGroupId() {
        return colorGroupId;
    }


    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    public boolean isOverrideBackground() {
        return overrideBackground;
    }

    public int getWidth() {
        return width;
    }

    public void setKeywordTextSize(int keywordTextSize) {
        this.keywordTextSize = keywordTextSize;
    }

    public int getHeight() {
        return height;
    }

    public String getMediaContentId() {
        return mediaContentId;
    }

    public List<String> getTypefaces() {
        return typefaces;
    }

    public List<WordInfo> getWords() {
        return words;
    }

    public int getKeywordTextSize() {
        return keywordTextSize;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back in the same
     * order, so adding a field means changing both together. The boolean goes as a byte, 1 for
     * true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(settingId);
        parcel.writeString(shapeName);
        parcel.writeInt(colorGroupId);
        parcel.writeInt(backgroundColor);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeString(mediaContentId);
        parcel.writeInt(textLayoutStyle);
        parcel.writeInt(wordGroupId);
        parcel.writeInt(keywordTextSize);
        parcel.writeByte((byte) (overrideBackground ? 1 : 0));
    }

    /**
     * Reads exactly what writeToParcel wrote, in the same order; words and typefaces are not in
     * the parcel and come back null.
     */
    protected WordCloudSetting(Parcel in) {
        settingId = in.readInt();
        shapeName = in.readString();
        colorGroupId = in.readInt();
        backgroundColor = in.readInt();
        width = in.readInt();
        height = in.readInt();
        mediaContentId = in.readString();
        textLayoutStyle = in.readInt();
        wordGroupId = in.readInt();
        keywordTextSize = in.readInt();
        overrideBackground = in.readByte() != 0;
    }

    /**
     * Creator that the Parcelable contract requires for rebuilding instances from a Parcel.
     */
    public static final Creator<WordCloudSetting> CREATOR = new Creator<WordCloudSetting>() {
        @Override
        public WordCloudSetting createFromParcel(Parcel in) {
            return new WordCloudSetting(in);
        }

        @Override
        public WordCloudSetting[] newArray(int size) {
            return new WordCloudSetting[size];
        }
    };
}
