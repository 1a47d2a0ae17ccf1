/*
 * A View that draws one bitmap through a Matrix and lets the user move, rotate, scale, flip and
 * delete it. originalPoints holds the bitmap's four corners and center in its own coordinates, and
 * mappedPoints holds the same points after the matrix; onDraw recomputes them each frame, and
 * every hit test and gesture reads them. While the view is selected, a dashed outline and four
 * icons are drawn at the corners. dispatchTouchEvent picks a gesture on ACTION_DOWN, applies it on
 * ACTION_MOVE and fires icon actions on ACTION_UP, while StickerOptions records scale,
 * translation, rotation and flips so setBitmapWithOptions can rebuild the same placement.
 */
package com.lordavia.watermark.widget;

import base.util.common.GeometryUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import android.support.annotation.NonNull;

import com.lordavia.wordcloud.R;

public class StickerView extends View {
    /**
     * Ten floats: x,y pairs for top-left, top-right, bottom-right and bottom-left, then the center
     * at indices 8 and 9.
     */
    private float originalPoints[]; // 原始锚点
    private float[] mappedPoints; // 映射锚点
    private boolean deletePressed = false;
    private boolean drawBorder = true;
    private boolean dragging;
    private boolean flipHorizontalPressed;
    private boolean flipVerticalPressed;
    private boolean transforming;
    private Bitmap bitmap;
    private Paint bitmapPaint;
    private Paint borderPaint;
    private Matrix matrix;
    private Path drawPath;
    private RectF viewBounds;
    /**
     * Keyed 1 for resize and rotate, 2 for delete, 3 for horizontal flip, 4 for vertical flip.
     */
    private SparseArray<StickerIcon> mIcons = null;
    private StickerListener listener;
    private boolean allowEdit = true;
    private StickerOptions options = new StickerOptions();

    public StickerView(Context context) {
        super(context);
        init();
    }

    /**
     * Mirrors the pixels, not the matrix, so width, height and originalPoints stay valid while the
     * new bitmap replaces the field. The option flag is left alone: ACTION_UP toggles it, while
     * replaceBitmap and setBitmapWithOptions call this to apply a flag that is already set.
     */
    private void flipHorizontal(boolean invalidate) {
        Matrix matrix = new Matrix();
        matrix.setValues(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1});
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        flipHorizontalPressed = false;
        if (invalidate) {
            invalidate();
        }
    }

    /**
     * Mirrors the y axis the same way, so the top row of pixels becomes the bottom row.
     */
    private void flipVertical(boolean invalidate) {
        Matrix matrix = new Matrix();
        matrix.setValues(new float[]{1, 0, 0, 0, -1, 0, 0, 0, 1});
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        flipVerticalPressed = false;
        if (invalidate) {
            invalidate();
        }
    }

    /**
     * The bitmap is recycled and nulled before the listener is told, so from then on onDraw draws
     * nothing.
     */
    private void deleteSticker() {
        recycleBitmap();
        if (listener != null) {
            listener.onStickerDeleted(this);
        }
    }

    /**
     * Tests where the center would land after a move of (toMoveX, toMoveY); a drag step is refused
     * once the center would leave viewBounds.
     */
    private boolean containsPoint(float toMoveX, float toMoveY) {
        float x = mappedPoints[8] + toMoveX;
        float y = mappedPoints[9] + toMoveY;
        return viewBounds.contains(x, y);
    }

    private void init() {
        mIcons = new SparseArray<>();

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);

        borderPaint = new Paint(bitmapPaint);
        // A 10 px dashed stroke, 20 on and 5 off; hitsBody also uses this width as a margin.
        borderPaint.setStrokeWidth(10f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.DKGRAY);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{20, 5}, 0));

        // Icons sit on corner indices into mappedPoints: delete at top-left (0), horizontal flip
        // at top-right (2), resize at bottom-right (4).
        StickerIcon deleteIcon = new StickerIcon(R.drawable.sticker_delete, 0);
        mIcons.put(2, deleteIcon);

        StickerIcon rotateIcon = new StickerIcon(R.drawable.sticker_resize, 4);
        mIcons.put(1, rotateIcon);

        StickerIcon flipHorizontalIcon = new StickerIcon(R.drawable.sticker_flip, 2);
        mIcons.put(3, flipHorizontalIcon);

        // copy() carries only width and height, so the point index and a bitmap rotated 90 degrees
        // are set here; the vertical flip icon sits at the bottom-left corner (6).
        StickerIcon flipVerticalIcon = flipHorizontalIcon.copy();
        flipVerticalIcon.pointIndex = 6;
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        flipVerticalIcon.bitmap = Bitmap.createBitmap(flipHorizontalIcon.bitmap, 0, 0, flipHorizontalIcon.width,
                flipHorizontalIcon.height, matrix, true);
        mIcons.put(4, flipVerticalIcon);

        drawPath = new Path();

        setFocusable(true);
    }

    private boolean hitsDelete(float x, float y) {
        return hitsIcon(x, y, 2);
    }

    private boolean hitsBody(float x, float y) {
        PointF p1 = new PointF(mappedPoints[0], mappedPoints[1]);
        PointF p2 = new PointF(mappedPoints[2], mappedPoints[3]);
        PointF p3 = new PointF(mappedPoints[4], mappedPoints[5]);
        PointF p4 = new PointF(mappedPoints[6], mappedPoints[7]);
        PointF p = new PointF(x, y);

        // 触点到上下两边的距离之和不能超过高度
        double t1 = GeometryUtils.distanceToLine(p1, p2, p);
        double t2 = GeometryUtils.distanceToLine(p3, p4, p);
        // Each side gets twice the stroke width as slack. For an unrotated sticker 100 px high,
        // height becomes 120: a touch 10 px above the top edge gives 10 + 110 = 120 and counts as
        // a hit, while 15 px above gives 130 and misses.
        double height = GeometryUtils.distance(p1, p4) + borderPaint.getStrokeWidth() * 2;

        if (t1 > height || t2 > height || t1 + t2 > height) {
            return false;
        }

        // 触点到左右两边的距离之和不能超过宽度
        double s1 = GeometryUtils.distanceToLine(p1, p4, p);
        double s2 = GeometryUtils.distanceToLine(p2, p3, p);
        double width = GeometryUtils.distance(p1, p2) + borderPaint.getStrokeWidth() * 2;

        if (s1 > width || s2 > width || s1 + s2 > width) {
            return false;
        } else {
            return true;
        }
    }

    private boolean hitsIcon(float x, float y, int position) {
        // Icons are drawn only while selected, so they can be hit only then.
        if (!isSelected()) {
            return false;
        }

        StickerIcon icon = mIcons.get(position);
        float pointX = mappedPoints[icon.pointIndex];
        float pointY = mappedPoints[icon.pointIndex + 1];

        // The hit area is the icon's own size centered on its corner, matching where drawIcon
        // places it.
        RectF iconRect = new RectF(pointX - icon.width / 2, pointY - icon.height / 2, pointX + icon.width / 2, pointY + icon.height / 2);

        return iconRect.contains(x, y);
    }

    private boolean hitsResize(float x, float y) {
        return hitsIcon(x, y, 1);
    }

    private boolean hitsFlipHorizontal(float x, float y) {
        return hitsIcon(x, y, 3);
    }

    private boolean hitsFlipVertical(float x, float y) {
        return hitsIcon(x, y, 4);
    }

    private void setTextColor(int color) {
        if (bitmapPaint != null)
            bitmapPaint.setColor(color);
    }

    /**
     * With copy false, the caller gets the live bitmap that this view draws and may recycle. With
     * copy true, it gets a new mutable bitmap of the same pixels.
     */
    public Bitmap copyBitmap(boolean copy) {
        return copy ? bitmap.copy(bitmap.getConfig(), true) : bitmap;
    }

    public void recycleBitmap() {
        // Once the field is null, onDraw skips drawing until a new bitmap is set.
        bitmap.recycle();
        bitmap = null;
    }

    /**
     * Ignored unless the size matches, because originalPoints and the matrix were built for the
     * current dimensions. The new bitmap gets the flips the options hold.
     */
    public void replaceBitmap(Bitmap b) {
        if (b.getWidth() != bitmap.getWidth() || b.getHeight() != bitmap.getHeight()) {
            return;
        }
        // The field is set before the flips because the flip helpers read and replace it.
        bitmap = b;
        if (options.flippedHorizontally) {
            flipHorizontal(false);
        }
        if (options.flippedVertically) {
            flipVertical(false);
        }
        invalidate();
    }

    public void setBitmapCentered(@NonNull Bitmap bmp, int canvasWidth, int canvasHeight, float scale) {
        options.scale = scale;
        // Centers the scaled size: a canvas 1000 wide, a bitmap 400 wide and scale 1.5 give x =
        // (1000 - 600) / 2 = 200.
        float x = (canvasWidth - bmp.getWidth() * scale) / 2;
        float y = (canvasHeight - bmp.getHeight() * scale) / 2;
        options.translateX = x;
        options.translateY = y;
        // Passing null means the current options object, now holding this scale and offset, drives
        // the matrix, and its flip flags are not applied to the new bitmap.
        setBitmapWithOptions(bmp, null);
    }

    public void setBitmapWithOptions(@NonNull Bitmap b, StickerOptions opt) {
        bitmap = b;
        boolean newOptions = opt != null;
        StickerOptions localOptions = newOptions ? opt : options;

        // A supplied options object has its flip flags applied to the pixels and then replaces the
        // field as the same reference.
        if (newOptions) {
            if (localOptions.flippedHorizontally) {
                flipHorizontal(false);
            }
            // Both flips apply when both are on.
            if (localOptions.flippedVertically) {
                flipVertical(false);
            }
            options = opt;
        }

        setFocusable(true);

        float w = bitmap.getWidth();
        float h = bitmap.getHeight();

        // Rebuilt from the new bitmap's size, so the corners and center follow it.
        originalPoints = new float[]{0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        mappedPoints = new float[10];

        if (matrix != null) {
            matrix.reset();
        } else {
            matrix = new Matrix();
        }

        // Scale first, then translate: the translation is worked out on the scaled size.
        if (localOptions.scale != 1)
            matrix.postScale(localOptions.scale, localOptions.scale);
        matrix.postTranslate(localOptions.translateX, localOptions.translateY);

        matrix.mapPoints(mappedPoints, originalPoints);
        // Rotation goes last, about the scaled and translated center; mappedPoints here are still
        // unrotated, and onDraw remaps them.
        matrix.postRotate(localOptions.rotation, mappedPoints[8], mappedPoints[9]);

        invalidate();
    }

    private float distanceToCenter(float x, float y) {
        float x2 = x - mappedPoints[8];
        float y2 = y - mappedPoints[9];
        return (float) Math.sqrt(x2 * x2 + y2 * y2);
    }

    /**
     * Degrees from atan2, between -180 and 180, measured around the center with y growing
     * downward.
     */
    private float angleFromCenter(float x, float y) {
        y = y - this.mappedPoints[9];
        x = x - this.mappedPoints[8];
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Built once from the measured size on the first touch and kept afterward.
        if (viewBounds == null) {
            viewBounds = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }

        float evX = event.getX();
        float evY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The order settles overlaps: resize beats delete, and every icon beats the body,
                // while icon checks pass only when selected. The body starts a drag only when
                // allowEdit is set, and it reports selection to the listener.
                if (hitsResize(evX, evY)) {
                    transforming = true;
                    options.lastTouchX = evX;
                    options.lastTouchY = evY;
                } else if (hitsDelete(evX, evY)) {
                    deletePressed = true;
                } else if (hitsFlipHorizontal(evX, evY)) {
                    flipHorizontalPressed = true;
                } else if (hitsFlipVertical(evX, evY)) {
                    flipVerticalPressed = true;
                } else if (hitsBody(evX, evY) && allowEdit) {
                    if (listener != null) {
                        listener.onStickerSelected(this);
                    }
                    options.lastTouchX = evX;
                    options.lastTouchY = evY;
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (transforming) {
                    // The resize icon both rotates and scales: the angle the finger has turned
                    // around the center since the last event is added to the matrix and to
                    // options.rotation.
                    float currentAngle = rotationDelta(event);
                    matrix.postRotate(currentAngle, mappedPoints[8], mappedPoints[9]);
                    options.rotation += currentAngle;
                    // Only values at or above 360 are wrapped, so 370 becomes 10.
                    if (options.rotation >= 360) {
                        options.rotation %= 360f;
                    }
                    // Corner 0 is used although the handle is at corner 4, because in a rectangle
                    // every corner is the same distance from the center. The ratio of finger
                    // distance to corner distance is the step scale: a corner 100 px away and a
                    // finger 150 px away give 1.5.
                    float lastDistance = distanceToCenter(mappedPoints[0], mappedPoints[1]);
                    float currentDistance = distanceToCenter(event.getX(), event.getY());
                    double dist = Math.sqrt((lastDistance - currentDistance) * (lastDistance - currentDistance));
                    if (dist > 0) {
                        float scale = currentDistance / lastDistance;
                        float newScale = options.scale * scale;
                        // A step that would take the total outside 0.4 to 3.2 is dropped whole (a
                        // total of 2.4 times 1.5 = 3.6 is refused), while the rotation still
                        // applies.
                        if (newScale >= 0.4f && newScale <= 3.2f) {
                            matrix.postScale(scale, scale, mappedPoints[8], mappedPoints[9]);
                            options.scale = newScale;
                        }
                    }
                    invalidate();
                    options.lastTouchX = evX;
                    options.lastTouchY = evY;
                } else if (dragging) {
                    float dx = evX - options.lastTouchX;
                    float dy = evY - options.lastTouchY;
                    transforming = false;
                    double dm = Math.sqrt(dx * dx + dy * dy);
                    // Moves of 2 px or less are skipped without updating the last touch, so they
                    // add up until the finger has gone more than 2 px.
                    if (dm > 2.0 && containsPoint(dx, dy)) {
                        matrix.postTranslate(dx, dy);
                        options.translateX += dx;
                        options.translateY += dy;
                        postInvalidate();
                        options.lastTouchX = evX;
                        options.lastTouchY = evY;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // An icon action fires only if the finger lifts over the same icon it went down
                // on; flips toggle their flag after changing the pixels.
                if (deletePressed && hitsDelete(evX, evY)) {
                    deleteSticker();
                } else if (flipHorizontalPressed && hitsFlipHorizontal(evX, evY)) {
                    flipHorizontal(true);
                    options.flippedHorizontally = !options.flippedHorizontally;
                } else if (flipVerticalPressed && hitsFlipVertical(evX, evY)) {
                    flipVertical(true);
                    options.flippedVertically = !options.flippedVertically;
                }
                resetTouchState();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetTouchState();
                break;
        }

        // Any active gesture consumes the event; otherwise the normal View dispatch runs.
        if (dragging || transforming || deletePressed || flipVerticalPressed || flipHorizontalPressed) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    public Bitmap getBitmap() {
        // Renders the whole view at its own size with drawBorder off, so the result holds the
        // transformed sticker without outline or icons.
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas  = new Canvas(result);
        drawBorder = false;
        this.draw(canvas);
        drawBorder = true;
        canvas.save();
        return result;
    }

    public Bitmap getInnerBitmap() {
        return copyBitmap(false);
    }

    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    public StickerOptions getOptions() {
        return options;
    }

    public int getStickerAlpha() {
        // Falls back to 255, fully opaque, when the paint is null.
        return bitmapPaint == null ? 255 : bitmapPaint.getAlpha();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap == null || matrix == null) {
            return;
        }

        // Mapped points are refreshed every frame, so touch handling always uses the corners last
        // drawn.
        matrix.mapPoints(mappedPoints, originalPoints);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);

        if (drawBorder && isSelected()) {
            drawPath.reset();

            drawPath.moveTo(mappedPoints[0], mappedPoints[1]);
            drawPath.lineTo(mappedPoints[2], mappedPoints[3]);
            drawPath.lineTo(mappedPoints[4], mappedPoints[5]);
            drawPath.lineTo(mappedPoints[6], mappedPoints[7]);
            drawPath.close();
            canvas.drawPath(drawPath, borderPaint);

            // Drawn in this order, so a later icon covers an earlier one where they overlap.
            drawIcon(canvas, 2);
            drawIcon(canvas, 3);
            drawIcon(canvas, 1);
            drawIcon(canvas, 4);
        }
    }

    private void drawIcon(Canvas canvas, int position) {
        StickerIcon icon = mIcons.get(position);
        // Drawn with borderPaint, centered on its corner.
        canvas.drawBitmap(icon.bitmap,
                mappedPoints[icon.pointIndex] - (icon.width / 2),
                mappedPoints[icon.pointIndex + 1] - (icon.height / 2),
                borderPaint
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void resetTouchState() {
        transforming = false;
        dragging = false;
        deletePressed = false;
        flipHorizontalPressed = false;
        flipVerticalPressed = false;
    }

    private float rotationDelta(MotionEvent ev) {
        // The turn is the difference of the two angles: a last touch at 10 degrees and a current
        // one at 40 give a 30 degree turn.
        float previousRotation = angleFromCenter(options.lastTouchX, options.lastTouchY);
        float currentRotation = angleFromCenter(ev.getX(), ev.getY());

        return currentRotation - previousRotation;
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    public void setStickerListener(StickerListener l) {
        listener = l;
    }

    public void setStickerAlpha(int alpha) {
        // Skips the redraw when the alpha is unchanged.
        if (alpha == this.bitmapPaint.getAlpha()) {
            return;
        }
        bitmapPaint.setAlpha(alpha);
        invalidate();
    }

    /**
     * onStickerSelected comes on a body touch-down when editing is allowed; onStickerDeleted comes
     * after the bitmap has been recycled.
     */
    public interface StickerListener {
        void onStickerSelected(View any);

        void onStickerDeleted(View any);
    }

    /**
     * Placement of one sticker: the scale, offset and rotation that setBitmapWithOptions uses, the
     * flip flags reapplied to new bitmaps, and the last touch point of the running gesture. copy
     * builds a separate object holding all eight fields.
     */
    @SuppressWarnings("unused")
    public static final class StickerOptions {
        boolean flippedHorizontally;
        boolean flippedVertically = false;
        float lastTouchX = 0;
        float lastTouchY = 0;
        float rotation = 0;
        float translateX = 0;
        float translateY = 0;
        float scale = 1.0f;

        public StickerOptions copy() {
            StickerOptions opt = new StickerOptions();
            opt.flippedVertically = this.flippedVertically;
            opt.flippedHorizontally = this.flippedHorizontally;
            opt.lastTouchY = this.lastTouchY;
            opt.lastTouchX = this.lastTouchX;
            opt.rotation = this.rotation;
            opt.translateY = this.translateY;
            opt.translateX = this.translateX;
            opt.scale = this.scale;
            return opt;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setTranslateX(float translateX) {
            this.translateX = translateX;
        }

        public void setTranslateY(float translateY) {
            this.translateY = translateY;
        }
    }

    private final class StickerIcon {
        Bitmap bitmap;
        int pointIndex = 0;
        int width, height;

        /**
         * A res of -1 decodes nothing and leaves the bitmap null and the size zero.
         */
        StickerIcon(int res, int pointIndex) {
            this.pointIndex = pointIndex;
            if (res != -1) {
                bitmap = BitmapFactory.decodeResource(getResources(), res);
                this.width = bitmap.getWidth();
                this.height = bitmap.getHeight();
            }
        }

        StickerIcon copy() {
            // Uses the empty constructor, so the copy has no bitmap and point index 0 until the
            // caller sets them.
            StickerIcon icon = new StickerIcon();
            icon.width = this.width;
            icon.height = this.height;
            return icon;
        }

        StickerIcon() {

        }
    }
}
