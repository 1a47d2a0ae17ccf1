/*
 * Shared view-type constants for subclasses: ordinary items are 0, ad views 1, footers 2.
 */
package com.lordavia.wordcloud.adapter;

public abstract class BaseAdViewAdapter extends BaseRecyclerViewAdapter {
    protected static final int ADVIEW_VIEWTYPE = 1;
    protected static final int ITEM_VIEWTYPE = 0;
    protected static final int FOOTER_VIEWTYPE=2;
}
