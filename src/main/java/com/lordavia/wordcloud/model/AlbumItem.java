package com.lordavia.wordcloud.model;

/**
 * An image folder of the media store (or a named set of photos such as "my art works"): name, folder
 * path, image count and the thumbnail URI of its cover image.
 */
public class AlbumItem extends GalleryItem {
    private String name;
    private String path;
    private String description;
    private String cover;
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The album's title is its name.
     */
    public void setTitle(String title) {
        setName(title);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The thumbnail is the cover shown in the album list.
     */
    public void setThumbnail(String thumbnail) {
        this.cover = thumbnail;
    }

    public String getCover() {
        return cover;
    }
}
