/*
 * Plain holder for a mask image: the path to its data, a thumbnail reference and a selection flag;
 * WordCloudDao saves it to and loads it from the t_mask table.
 */
package com.lordavia.wordcloud.dblib;

public class Mask{

    private String dataPath;
    private String thumbnail;

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    private boolean selected = false;
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public boolean isSelected() {
        return selected;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getDataPath() {
        return dataPath;
    }
}
