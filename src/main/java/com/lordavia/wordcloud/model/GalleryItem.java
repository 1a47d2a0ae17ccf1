package com.lordavia.wordcloud.model;

/**
 * A row of the album and photo lists: an album, a photo or an ad placeholder (isAd, key "_AD_n").
 */
public class GalleryItem {
    private String key;
    private boolean ad;

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }
}
