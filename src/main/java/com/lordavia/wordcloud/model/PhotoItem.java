package com.lordavia.wordcloud.model;

/**
 * An image of the media store. contentUri is its media-store URI ("content://media/external/images/
 * media/<id>"); fileUri is "file://" + its path (or "file:///android_drawable/<resId>" for a
 * built-in sample), which getPath and getDataPath return too.
 */
public class PhotoItem extends GalleryItem implements MediaEntry {
    private long id;
    private int orientation;
    private boolean png;
    private int width;
    private int height;
    private long size;
    private String contentUri;
    private String fileUri;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isPng() {
        return png;
    }

    public void setPng(boolean png) {
        this.png = png;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The tag of a row is its key.
     */
    public void setTag(String tag) {
        setKey(tag);
    }

    public String getContentUri() {
        return contentUri;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public void setUri(String uri) {
        setContentUri(uri);
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public void setThumbnailUri(String fileUri) {
        setFileUri(fileUri);
    }

    @Override
    public String getPath() {
        return fileUri;
    }

    public String getDataPath() {
        return fileUri;
    }

    /**
     * The media store's thumbnail of this image, served by ImageDownloader.
     */
    public String getThumbnail() {
        return "thumb:///" + id + "/" + orientation;
    }
}
