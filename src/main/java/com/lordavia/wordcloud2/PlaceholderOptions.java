/*
 * Holds no state; WordCloudConfig creates one as its extras field.
 */
package com.lordavia.wordcloud2;

public class PlaceholderOptions {
}
