/*
 * A watermark backed by a ready-made bitmap, which render returns unchanged; it has type code 1
 * and an optional label.
 */
package com.lordavia.watermark.entity;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapMark extends BaseMark {

    private Bitmap bitmap;
    private String label;

    public BitmapMark() {
        initialize();
    }

    public BitmapMark(Bitmap originBitmap) {
        initialize();
        setBitmap(originBitmap);
    }

    @Override
    public Bitmap render(Context context) {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    void initialize() {
        setDirty(false);
        type = 1;
    }

    /**
     * The copy keeps the id and label but not the bitmap, which is left null.
     */
    public BitmapMark copy() {
        BitmapMark mark = new BitmapMark();
        mark.setMarkId(getMarkId());
        mark.setLabel(getLabel());
        mark.setBitmap(null);
        return mark;
    }
}
