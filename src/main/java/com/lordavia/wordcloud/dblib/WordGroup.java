/*
 * Holds a group of words with its group id and can be passed in a Parcel. WordCloudDao builds
 * these when it loads words, and saveWordGroup writes one back under a new id.
 */
package com.lordavia.wordcloud.dblib;

import android.os.Parcel;
import android.os.Parcelable;

import com.lordavia.wordcloud2.WordInfo;

import java.util.ArrayList;
import java.util.List;

public class WordGroup implements Parcelable {
    /**
     * Stays -1 until setGroupId is called.
     */
    private int groupId = -1;
    private List<WordInfo> words;

    public WordGroup() {
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setWords(List<WordInfo> words) {
        this.words = words;
    }

    public List<WordInfo> getWords() {
        return words;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        // A presence byte comes before the list, so a null list comes back as null rather than as
        // an empty list.
        if (words == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(words);
        }
    }

    protected WordGroup(Parcel in) {
        groupId = in.readInt();
        if (in.readByte() == 0x01) {
            words = new ArrayList<WordInfo>();
            // The WordInfo class loader lets the Parcel rebuild the stored WordInfo objects.
            in.readList(words, WordInfo.class.getClassLoader());
        } else {
            words = null;
        }
    }

    public static final Creator<WordGroup> CREATOR = new Creator<WordGroup>() {
        @Override
        public WordGroup createFromParcel(Parcel in) {
            return new WordGroup(in);
        }

        @Override
        public WordGroup[] newArray(int size) {
            return new WordGroup[size];
        }
    };
}
