/*
 * Base for watermark kinds: each gets a random UUID id on creation and a type code set by its
 * subclass, and must render itself to a bitmap.
 */
package com.lordavia.watermark.entity;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.UUID;

public abstract class BaseMark {

    private String markId;

    private boolean dirty = false;

    protected int type;

    public BaseMark() {
        markId = UUID.randomUUID().toString();
    }

    public abstract Bitmap render(Context context);

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public int getType() {
        return type;
    }
}
