/*
 * Holds the settings of one text watermark and draws them into a bitmap. render measures each line
 * with a paint set from the mark's size, color and typeface, sizes the bitmap to the widest line
 * plus margins capped at maxWidth, and lets a DynamicLayout wrap and align the text into it.
 * loadTypeface turns the font path into a Typeface from a family name, a file or an app asset. The
 * Parcelable methods write and read the same fields in one fixed order, so the mark can travel in
 * a Bundle.
 */
package com.lordavia.watermark.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.lordavia.wordcloud.R;

public class TextMark extends BaseMark implements Parcelable {

    private String text;
    private int alignment = 0;// 0: left, 1: right; 2, center;
    private int textSize = 50;
    private int typefaceStyle = 0;
    private int textColor = 0xFFFFFFFF;
    private boolean visible = true;
    private boolean locked = true;
    private String fontPath;//字体路径（支持内部和外部地址）
    private int maxWidth = 900;//限制自动换行

    public TextMark() {
        // Text marks use type 0; BitmapMark uses 1.
        type = 0;
        setDirty(true);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one must be
     * mirrored in the other. The mark id is not in the parcel, so the result keeps the fresh id
     * from BaseMark's constructor.
     */
    protected TextMark(Parcel in) {
        this();
        text = in.readString();
        alignment = in.readInt();
        textSize = in.readInt();
        typefaceStyle = in.readInt();
        textColor = in.readInt();
        fontPath = in.readString();
        visible = in.readByte() != 0;
        locked = in.readByte() != 0;
        type = in.readInt();
        maxWidth = in.readInt();
    }

    /**
     * Copies text, alignment, size, color, font path and max width; typeface style, visible and
     * locked keep their defaults.
     */
    private void readFrom(TextMark r) {
        setText(r.getText());
        setAlignment(r.getAlignment());
        setTextSize(r.getTextSize());
        setTextColor(r.getTextColor());
        setFontPath(r.getFontPath());
        setMaxWidth(r.getMaxWidth());
    }

    public TextMark(TextMark r) {
        this();
        readFrom(r);
    }

    /**
     * Returns Typeface.DEFAULT for an empty path or an unknown scheme, and keeps it when creation
     * throws a RuntimeException.
     */
    public static Typeface loadTypeface(Context context, String fontPath, int style) {
        Typeface typeface = Typeface.DEFAULT;
        if (!TextUtils.isEmpty(fontPath)) {
            Uri uri = Uri.parse(fontPath);
            String scheme = uri.getScheme();
            try {
                if (TextUtils.isEmpty(scheme) && !fontPath.startsWith("/")) {
                    // A family name from the font list (sans-serif, serif ...), not a file.
                    typeface = Typeface.create(fontPath, Typeface.NORMAL);
                } else if (TextUtils.isEmpty(scheme) || scheme.equals("file")) {
                    // Plain absolute paths such as /sdcard/fonts/a.ttf and file URIs both load
                    // from the file system through the URI path.
                    typeface = Typeface.createFromFile(uri.getPath());
                } else if (scheme.equals("assets")) {
                    // Without a context, asset fonts cannot be opened and the default face stays.
                    if (context != null) {
                        String path = uri.getPath();
                        if (path.indexOf("/") == 0) {
                            path = path.substring(1);
                        }
                        typeface = Typeface.createFromAsset(context.getAssets(), path);
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // The style is applied even when loading failed, deriving it from the default face.
            if (style != Typeface.NORMAL) {
                typeface = Typeface.create(typeface, style);
            }
        }
        return typeface;
    }

    @Override
    public Bitmap render(Context context) {
        String[] split = getText().split("\n");// 按行拆分以测量最宽的一行
        TextPaint paint = new TextPaint();
        paint.setTextSize(getTextSize());
        paint.setColor(getTextColor());
        paint.setAntiAlias(true);

        // Alignment values other than 0, 1 and 2 fall back to center.
        Layout.Alignment layoutAlignment = Layout.Alignment.ALIGN_CENTER;
        if (getAlignment() == 1) {
            layoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (getAlignment() == 0) {
            layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (getAlignment() == 2) {
            layoutAlignment = Layout.Alignment.ALIGN_CENTER;
        }
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(loadTypeface(context, getFontPath(), getTypefaceStyle()));
        float bitmapWidth = 0;
        // The bitmap width comes from the widest single line.
        for (String st : split) {
            bitmapWidth = Math.max(bitmapWidth, paint.measureText(st));
        }
        int offset = context.getResources().getDimensionPixelSize(R.dimen.text_mark_bitmap_margin);
        bitmapWidth += (offset * 2);//给文本两侧添加边距
        // Shifts the drawn text so the margins match the alignment: left text moves right by the
        // margin, centered text stays put, and right text moves left.
        int x = offset;
        if (getAlignment() == 2) {// center
            x = 0;
        } else if (getAlignment() == 1) {
            x = -offset;//右对齐时偏移量为负数
        }

        // The wrapping width is the padded width capped at maxWidth: a 300 px line with a 20 px
        // margin gives 340, while a 1000 px line gives 1040, which is capped at 900, so the layout
        // wraps it.
        float width = Math.min(bitmapWidth, getMaxWidth());
        DynamicLayout layout = new DynamicLayout(getText(), paint, (int) width, layoutAlignment, 1.0f, 0.0f, false);
        // The bitmap is as wide as the layout, and its height adds the margin above and below the
        // wrapped text.
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight() + 2 * offset, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(x, offset);// translate的目的是修正水印的显示偏移量
        layout.draw(canvas);
        return bitmap;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTypefaceStyle() {
        return typefaceStyle;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getFontPath() {
        return fontPath;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here defines the parcel format that the Parcel constructor reads back.
        dest.writeString(text);
        dest.writeInt(alignment);
        dest.writeInt(textSize);
        dest.writeInt(typefaceStyle);
        dest.writeInt(textColor);
        dest.writeString(fontPath);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeInt(type);
        dest.writeInt(maxWidth);
    }

    public static final Parcelable.Creator<TextMark> CREATOR = new Parcelable.Creator<TextMark>() {
        @Override
        public TextMark createFromParcel(Parcel source) {
            return new TextMark(source);
        }

        @Override
        public TextMark[] newArray(int size) {
            return new TextMark[size];
        }
    };
}
