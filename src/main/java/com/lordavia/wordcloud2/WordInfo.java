/*
 * Holds one word's text, position, font name, color, weight and text style, and travels between
 * components as a Parcelable. Position is neither parceled nor copied by the copy constructor, so
 * it reads 0 after either path until setPosition is called.
 */
package com.lordavia.wordcloud2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelled fields must be read back in the same order they are written: word, fontName, color,
 * weight, textStyle.
 */
public class WordInfo implements Parcelable{
    private String word;
    private int position = 0;
    private String fontName = null;
    private int color = 0;
    private float weight = 0;
    private int textStyle = 0;

    public WordInfo(String word) {
        this.word = word;
    }

    protected WordInfo(Parcel in) {
        word = in.readString();
        fontName = in.readString();
        color = in.readInt();
        weight = in.readFloat();
        textStyle = in.readInt();
    }

    /**
     * Android rebuilds instances from a Parcel through this public static field, delegating to the
     * Parcel constructor.
     */
    public static final Creator<WordInfo> CREATOR = new Creator<WordInfo>() {
        @Override
        public WordInfo createFromParcel(Parcel in) {
            return new WordInfo(in);
        }

        @Override
        public WordInfo[] newArray(int size) {
            return new WordInfo[size];
        }
    };

    /**
     * Field-by-field copy in which the String fields share references and position stays 0.
     */
    public WordInfo(WordInfo word) {
        this.word = word.getWord();
        this.weight = word.getWeight();
        this.fontName = word.getFontName();
        this.color = word.getColor();
        this.textStyle = word.getTextStyle();
    }

    /**
     * Leaves word null until setWord is called.
     */
    public WordInfo() {

    }

    public String getWord() {
        return word;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getFontName() {
        return fontName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getColor() {
        return color;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public float getWeight() {
        return weight;
    }

    @Override
    public int describeContents() {
        // Zero because none of the parceled fields are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(word);
        dest.writeString(fontName);
        dest.writeInt(color);
        dest.writeFloat(weight);
        dest.writeInt(textStyle);
    }

    public int getPosition() {
        return position;
    }

    public int getTextStyle() {
        return textStyle;
    }
}
