package com.lordavia.wordcloud.model;

/**
 * An image of the media store: its row id and its file URI.
 */
public interface MediaEntry {
    long getId();

    String getPath();
}
