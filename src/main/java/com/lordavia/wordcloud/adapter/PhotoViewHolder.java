/*
 * Holder for list photo rows that finds the thumbnail, check mark, delete button and PNG badge in
 * the item view when it is built; PhotoAdapter binds all of these except deleteButton.
 */
package com.lordavia.wordcloud.adapter;

import android.view.View;
import android.widget.ImageView;

import com.lordavia.wordcloud.R;

public class PhotoViewHolder extends BaseViewHolder {

    ImageView thumbnail = findView(R.id.thumbnail);
    View checkedView = findView(R.id.img_checked);
    View deleteButton = findView(R.id.item_delete) ;
    View pngView = findView(R.id.tv_png);

    public PhotoViewHolder(View itemView) {
        super(itemView);
    }
}
