/*
 * Renders a word cloud into a new bitmap the same size as a source image by packing words onto a
 * grid of square cells. generate builds the grid and, unless ignoreShape is set, blocks every cell
 * where the source is transparent. For each word, placeWord has createPlacement draw it once at
 * its rotation into a private bitmap to learn which cells its ink covers. It then walks rings
 * outward from the center until fitsAt finds all those cells free, and drawWord paints the word
 * onto the shared canvas while occupyCells marks the cells. The occupancy grid, the spiral and
 * typeface caches and textPaint are shared state that generate sets up before these steps read
 * them.
 */
package com.lordavia.wordcloud2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lordavia.common.TypefaceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WordCloudRenderer {

    /**
     * Supplies the output size and config and, unless ignoreShape is set, the mask of usable
     * cells. generate recycles it and sets it to null, so generate works only once per instance.
     */
    private Bitmap sourceBitmap;
    private WordCloudConfig config;

    //每个像素整数倍，大于1的整数
    private int cellSize = 4;
    //实际使用的网格边长（除去间隔）
    private float boxSize = cellSize - 0.3f;
    /**
     * Grid size in cells, set by generate as the pixel size divided by cellSize and rounded up, so
     * a partial cell at the right or bottom edge still counts. A 1000 by 600 bitmap with cellSize
     * 4 gives 250 by 150.
     */
    private int gridWidth;
    private int gridHeight;

    //网格占用情况，1为空闲，0为已占用
    private int[][] occupancy;
    /**
     * Largest ring index placeWord tries: the grid diagonal in cells, rounded down. For 250 by 150
     * this is floor(291.5) = 291, so 292 rings are tried including the center.
     */
    private int maxSteps;

    /**
     * Set in generate just before the first word is placed, so config.timeLimit counts placement
     * time only, not grid setup.
     */
    private long startTime;

    //布局角度范围
    private float angleRange = 180;
    /**
     * Number of evenly spaced angles randomAngle picks from; zero means any angle in the range.
     */
    private double angleSteps = 0;
    private float startAngle = -90;

    /**
     * Search center in cell units, not pixels; getSpiralPoints reads it, so generate sets it
     * before any word is placed.
     */
    private double[] center = new double[2];
    //缓存螺旋线上的点，重用
    private SparseArray<List<Double[]>> spiralCache = new SparseArray<List<Double[]>>();
    /**
     * Font sizes below this are drawn at a larger scaleFactor and shrunk back; see
     * findScaleFactor.
     */
    private int minTextSize = 10;

    //缓存字体，重用
    private SparseArray<Typeface> typefaceCache = new SparseArray<Typeface>();
    /**
     * Shared by createPlacement and drawWord, which each set size, typeface and color before
     * drawing.
     */
    private Paint textPaint = null;
    private Paint highlightPaint = null;
    /**
     * Bound to the result bitmap by generate; drawWord and occupyCell draw on it.
     */
    private Canvas canvas;
    private ColorGenerator colorSource;



    /**
     * Only copies settings, and no grid or bitmap work happens until generate. boxSize subtracts
     * config.spacingRatio from the cell side, leaving a gap between highlight squares. angleSteps
     * is the floored absolute rotationStep, so 2.7 becomes 2.
     */
    public WordCloudRenderer(Bitmap bitmap, WordCloudConfig config) {
        this.config = config;
        sourceBitmap = bitmap;

        canvas = new Canvas();
        cellSize = config.cellSize;
        boxSize = (cellSize - config.spacingRatio);


        angleRange = Math.abs(config.maxRotation - config.minRotation);

        angleSteps = Math.abs(Math.floor(config.rotationStep));
        startAngle = Math.min(config.maxRotation, config.minRotation);


        this.colorSource = config.colorGenerator;
    }

    //当字大小 * 比例scaleFactor < minTextSize时
    private int findScaleFactor(float weight) {
        // Returns the smallest even multiple that lifts the size to at least minTextSize: weight 3
        // gives 2*3=6, then 4*3=12, so 4.
        int scaleFactor = 2;
        while (scaleFactor * weight < minTextSize) {
            scaleFactor += 2;
        }
        return scaleFactor;
    }

    /**
     * Measures a word at a given rotation and returns the grid cells its ink touches, relative to
     * the top-left of its rotated box. Returns null when the weight is not above minWeight, the
     * box rounds to zero cells, or time ran out.
     */
    private PlacementState createPlacement(WordInfo wordInfo, float rotation) {
        PlacementState placement=null;
        float weight = wordInfo.getWeight();
        // Words whose weight is not above config.minWeight get no placement and are never drawn.
        if (weight > this.config.minWeight) {
            int scaleFactor = 1;

            //消除时放大画布，使得小字能再绘制能更清晰
            if (weight < minTextSize) {
                scaleFactor = findScaleFactor(weight);
            }

            if (textPaint == null) {
                textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }

            Typeface tempTypeface = null;
            // A named font wins over the config's provider. With neither, Typeface.create gets
            // null and uses the default family with the chosen style.
            if (wordInfo.getFontName() != null) {
                tempTypeface = TypefaceManager.getInstance().getTypeface(wordInfo.getFontName());
            } else if (this.config.fontProvider != null) {
                tempTypeface = this.config.fontProvider.getTypeface();
            }

            int fontStyle = Typeface.NORMAL;

            // Only the three styled constants are kept; any other value draws as NORMAL.
            switch (wordInfo.getTextStyle()) {
                case Typeface.BOLD:
                    fontStyle = Typeface.BOLD;
                    break;
                case Typeface.BOLD_ITALIC:
                    fontStyle = Typeface.BOLD_ITALIC;
                    break;
                case Typeface.ITALIC:
                    fontStyle = Typeface.ITALIC;
                    break;
            }

            // Cached by word position so drawWord uses the same typeface the word was measured
            // with.
            typefaceCache.put(wordInfo.getPosition(), Typeface.create(tempTypeface, fontStyle));

            textPaint.setTypeface(typefaceCache.get(wordInfo.getPosition()));
            textPaint.setTextSize(weight * scaleFactor);

            Rect bounds = new Rect();
            textPaint.getTextBounds(wordInfo.getWord(), 0, wordInfo.getWord().length(), bounds);

            // Bounds were measured at the enlarged size. Both operands are ints, so the quotient
            // is truncated, e.g. 45 / 4 gives 11.
            float width = bounds.width() / scaleFactor;
            float height = bounds.height() / scaleFactor;

            //字块占用的格子数（含缓冲）
            int individualWidth = (int) Math.floor((double) (height * 2 + width) / cellSize);
            int individualHeight = (int) Math.floor((double) (height * 3) / cellSize);

            //字块的像素宽高
            double fontWidth = individualWidth * cellSize;
            double fontHeight = individualHeight * cellSize;

            //偏移量
            float dx = -width / 2f;
            float dy = -height * 0.4f;

            //旋转后高度占用的格子数
            int finalWordHeight = (int) Math.floor((Math.abs(Math.sin(Math.toRadians(rotation))) * fontWidth + Math.abs(Math.cos(Math.toRadians(rotation))) * fontHeight) / cellSize);

            //新的宽度跨数
            int finalWordWidth = (int) Math.floor((fontWidth * Math.abs(Math.cos(Math.toRadians(rotation))) + fontHeight * Math.abs(Math.sin(Math.toRadians(rotation)))) / cellSize);

            if (finalWordWidth == 0 || finalWordHeight == 0) {
                return null;
            }

            //求宽、高实际像素
            int pixelWidth = finalWordWidth * cellSize;
            int pixelHeight = finalWordHeight * cellSize;

            // Draws the word in black into a bitmap the exact size of its rotated box, rotated
            // about the middle, with the same offsets drawWord uses. This makes the cells found
            // below match where the word will be painted.
            Bitmap wordBitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(wordBitmap);


            //draw the text at the correct position and rotation. Reduced by scaleFactor
            tempCanvas.scale(1f / scaleFactor, 1f / scaleFactor);
            tempCanvas.translate(pixelWidth * scaleFactor / 2f, pixelHeight * scaleFactor / 2f);
            tempCanvas.rotate(rotation);


            textPaint.setColor(Color.BLACK);
            float px = dx * scaleFactor;
            float py = (dy + weight * 0.5f) * scaleFactor;//bottom -> baseline
            tempCanvas.drawText(wordInfo.getWord(), px, py, textPaint);


            if (isTimedOut()) {
                return null;
            }

            List<Integer[]> cells = new ArrayList<Integer[]>();

            // A cell counts as used if any one of its pixels has nonzero alpha, and the labeled
            // break stops scanning that cell at the first hit. Offsets are stored as {column, row}
            // inside the box.
            for (int i = finalWordWidth; i-- > 0; ) {
                for (int j = finalWordHeight; j-- > 0; ) {

                    OUT:
                    for (int ci = cellSize; ci-- > 0; ) {
                        for (int cj = cellSize; cj-- > 0; ) {
                            int x = i * cellSize + ci;
                            int y = j * cellSize + cj;

                            int c = wordBitmap.getPixel(x, y);

                            if (c != 0) {
                                int alpha = Color.alpha(c);
                                if (alpha > 0) {
                                    cells.add(new Integer[]{i, j});
                                    break OUT;
                                }
                            }
                        }
                    }
                }
            }

            placement = new PlacementState();
            placement.scaleFactor = scaleFactor;
            placement.cells = cells;
            placement.spanWidth = finalWordWidth;
            placement.spanHeight = finalWordHeight;
            placement.dx = dx;
            placement.dy = dy;
            placement.textWidth = width;
            placement.textHeight = height;
            placement.fontSize = weight;
        }

        return placement;
    }

    /**
     * Ring number index of the search, with 8*index points at radius index cells. Ring 0 is only
     * the center. The vertical offset is scaled by ellipticity, and the third entry is the angle.
     * Rings are cached until generate clears them, so center must be set before the first call.
     */
    private List<Double[]> getSpiralPoints(int index) {

        List<Double[]> linePoints;
        if (spiralCache.get(index) == null) {

            double N = 8 * index;
            linePoints = new ArrayList<Double[]>();
            // For ring 0, N is 0, so the loop below adds nothing and only the center remains.
            if (index == 0) {
                linePoints.add(new Double[]{center[0], center[1], 0D});
            }

            int i = (int) N;
            while (i-- > 0) {
                // Ring 2 has 16 points at radius 2 cells, spaced 22.5 degrees apart. The stored
                // third value has the opposite sign of the angle used for the position.
                linePoints.add(new Double[]{
                        center[0] + index * Math.cos(-i / N * 2 * Math.PI),
                        center[1] + index * Math.sin(-i / N * 2 * Math.PI) * this.config.ellipticity,
                        i / N * 2 * Math.PI});

            }

            // placeWord may shuffle this same list in place, so with shuffle on, the cached order
            // changes from word to word.
            spiralCache.append(index, linePoints);
        } else {
            linePoints = spiralCache.get(index);
        }
        return linePoints;
    }

    /**
     * Marks one cell taken and ignores coordinates outside the grid. With highlightCells it also
     * fills the cell on the output canvas with a square from 0.3 px to boxSize, so neighbouring
     * squares show a gap.
     */
    private void occupyCell(int x, int y) {

        if (x >= gridWidth || y >= gridHeight || x < 0 || y < 0) {
            return;
        }

        occupancy[x][y] = 0;

        if (config.highlightCells) {

            // Built once, so the highlight color is read from config only on first use.
            if (highlightPaint == null) {
                highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                highlightPaint.setStyle(Paint.Style.FILL);
                highlightPaint.setColor(config.highlightColor);
            }

            canvas.save();
            canvas.translate(cellSize * x, cellSize * y);

            canvas.drawRect(0.3f, 0.3f, boxSize, boxSize, highlightPaint);

            canvas.restore();
        }
    }

    /**
     * Paints the word onto the output canvas with the same scale, center and offsets as
     * createPlacement, so its pixels land on the measured cells. x and y are the box's top-left
     * cell.
     */
    private void drawWord(int x, int y, PlacementState placement, WordInfo wordInfo, int index, float angle, float rotation) {

        Canvas pctx = canvas;
        float weight = placement.fontSize;

        int color = 0;
        // A nonzero word color is used directly; otherwise the generator supplies one.
        if (wordInfo.getColor() != 0) {
            color = wordInfo.getColor();
        } else {
            color = colorSource.getColor();
        }

        int scaleFactor = placement.scaleFactor;

        //scale factor is for rendering tiny fonts
        pctx.save();
        pctx.scale(1f / scaleFactor, 1f / scaleFactor);


        if (textPaint == null) {
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        textPaint.setTextSize(weight * scaleFactor);

        // If no typeface is cached for this position, textPaint keeps whatever typeface it last
        // held.
        if (typefaceCache != null && typefaceCache.get(wordInfo.getPosition()) != null) {
            textPaint.setTypeface(typefaceCache.get(wordInfo.getPosition()));
        }

        textPaint.setColor(color);

        // Box center in cells. The canvas is scaled down by scaleFactor, so the translation is
        // multiplied back up: x 10 with spanWidth 15 gives 17.5 cells, i.e. 70 px at cellSize 4.
        float dx = x + placement.spanWidth / 2f * 1;
        float dy = y + placement.spanHeight / 2f * 1;

        pctx.translate(dx * cellSize * scaleFactor, dy * cellSize * scaleFactor);
        if (rotation != 0) {
            pctx.rotate(rotation);
        }
        float px = placement.dx * scaleFactor;
        float py = (placement.dy + weight * 0.5f) * scaleFactor;
        pctx.drawText(wordInfo.getWord(), px, py, textPaint);

        pctx.restore();
    }

    /**
     * 所有格子都空闲时才能放下
     */
    private boolean fitsAt(int x, int y, List<Integer[]> rects) {

        int i = rects.size();
        while (i-- > 0) {
            int cx = x + rects.get(i)[0];
            int cy = y + (rects.get(i)[1]);
            // Cells past the grid edge fail the test unless allowOutOfBounds is set, in which case
            // they are skipped. An empty cell list always fits.
            if (cx >= gridWidth || cy >= gridHeight || cx < 0 || cy < 0) {
                if (!this.config.allowOutOfBounds) {
                    return false;
                }
            } else if (occupancy[cx][cy] == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Places and draws one word, returning false if it has no placement, time ran out, or no ring
     * up to maxSteps has a free spot. Rings are tried from the center outward, and the first
     * fitting point of a ring wins.
     */
    private boolean placeWord(WordInfo wordInfo) {

        //randomAngle按配置返回随机旋转角度
        float rotation = wordInfo.getPosition() == 0 ? 0 : randomAngle();

        PlacementState placement = createPlacement(wordInfo, rotation);

        if (placement == null) {
            return false;
        }

        if (isTimedOut()) {
            return false;
        }

        int iterSteps = maxSteps + 1;
        boolean pointOk = false;

        int index, linePointIndex;
        /*
         * 从中心开始，沿逐渐变大的螺旋线寻找可以放下的位置
         */
        while (iterSteps-- > 0) {

            index = maxSteps - iterSteps;

            List<Double[]> linePoints = getSpiralPoints(index);

            if (config.shuffle) {
                Collections.shuffle(linePoints);
            }

            pointOk = false;
            linePointIndex = 0;
            Double[] linePoint;
            while (linePointIndex < linePoints.size()) {
                linePoint = linePoints.get(linePointIndex);

                //字块左上角所在的格子
                int x = (int) Math.floor(linePoint[0] - placement.spanWidth / 2d);
                int y = (int) Math.floor(linePoint[1] - placement.spanHeight / 2d);

                if (fitsAt(x, y, placement.cells)) {
                    pointOk = true;
                    drawWord(x, y, placement, wordInfo, index, (float) linePoint[2].doubleValue(), rotation);
                    // Cells are marked only after drawing, so with highlightCells the highlight
                    // squares are painted over the word.
                    occupyCells(x, y, placement.cells);
                    break;
                }

                linePointIndex++;
            }

            if (pointOk) {
                break;
            }

        }

        if (!pointOk) {
            return false;
        }

        return true;
    }


    /**
     * Marks each cell of a placed word; cells outside the grid, possible with allowOutOfBounds,
     * are skipped.
     */
    private void occupyCells(int x, int y, List<Integer[]> rects) {
        int counter = rects.size();
        while (counter-- > 0) {
            int cx = x + rects.get(counter)[0];
            int cy = y + (rects.get(counter)[1]);
            if (cx >= gridWidth || cy >= gridHeight || cx < 0 || cy < 0) {
                continue;
            }
            occupyCell(cx, cy);
        }
    }


    private boolean isTimedOut() {
        // config.timeLimit is in milliseconds counted from startTime. Zero or less disables it.
        return config.timeLimit > 0 && System.currentTimeMillis() - startTime > config.timeLimit;
    }

    /**
     * Math.random() lies in [0,1), so a rotationChance of 1 or more rotates every word.
     */
    private float randomAngle() {
        // config.rotationChance is the chance of rotating a word; 0 means never rotate.
        if (config.rotationChance == 0 || (Math.random() > config.rotationChance)) {
            return 0;
        } else {
            // When min and max rotation are equal, every rotated word gets that one angle.
            if (angleRange == 0) {
                return startAngle;
            }

            if (angleSteps > 0) {
                // Picks one of angleSteps evenly spaced angles. With range 180, start -90 and 3
                // steps the results are -90, 0 or 90; one step gives -90.
                return startAngle + (float) (Math.floor(Math.random() * angleSteps) * angleRange / Math.max(1, angleSteps - 1));
            } else {
                // Without steps the angle is uniform in [startAngle, startAngle + angleRange).
                return startAngle + (float) (Math.random() * angleRange);
            }
        }
    }

    /**
     * Builds the grid and places words in list order, so earlier words land nearer the center.
     * Returns the new bitmap and recycles the source bitmap, so it can run only once per instance.
     */
    public Bitmap generate() {
        Canvas pctx = canvas;
        // The result takes only the size and config of the source, not its pixels.
        Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        canvas.setBitmap(result);

        gridWidth = (int) Math.ceil(pctx.getWidth() / (double) cellSize);
        gridHeight = (int) Math.ceil(pctx.getHeight() / (double) cellSize);

        // origin gives the center in pixels, converted here to cells. Without it the grid middle
        // is used.
        center = this.config.origin != null ?
                new double[]{this.config.origin[0] / (double) cellSize, this.config.origin[1] / (double) cellSize}
                : new double[]{gridWidth / 2d, gridHeight / 2d};

        maxSteps = (int) Math.floor(Math.sqrt(gridWidth * gridWidth + gridHeight * gridHeight));

        // Every cell starts free (1); the shape pass below may then block some.
        occupancy = new int[gridWidth][gridHeight];
        int tempWidth = gridWidth;
        while (tempWidth-- > 0) {
            int tempHeight = gridHeight;
            while (tempHeight-- > 0) {
                occupancy[tempWidth][tempHeight] = 1;
            }
        }

        // A cell is blocked if any of its pixels inside the source is fully transparent. Pixels
        // past the source edge in a partial last cell are skipped.
        if (!config.ignoreShape) {
            //源图透明的地方不能放字
            int tempGridWidth = gridWidth;
            while (tempGridWidth-- > 0) {
                int tempGridHeigh = gridHeight;
                while (tempGridHeigh-- > 0) {
                    int cy = cellSize;
                    YY:
                    while (cy-- > 0) {
                        int cx = cellSize;
                        while (cx-- > 0) {
                            int x = tempGridWidth * cellSize + cx;
                            int y = tempGridHeigh * cellSize + cy;
                            if (x >= sourceBitmap.getWidth() || y >= sourceBitmap.getHeight()) {
                                continue;
                            }
                            if (Color.alpha(sourceBitmap.getPixel(x, y)) == 0) {
                                occupancy[tempGridWidth][tempGridHeigh] = 0;
                                break YY;
                            }
                        }
                    }
                }
            }
        } else {
            // Without a shape mask the whole output is cleared and filled with backgroundColor; in
            // shape mode no background is drawn here.
            pctx.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            pctx.drawColor(this.config.backgroundColor);
        }

        // The grid is built by this point, so the source pixels are no longer read.
        sourceBitmap.recycle();
        sourceBitmap = null;


        startTime = System.currentTimeMillis();

        for (int word = 0; word < this.config.words.size(); word++) {
            WordInfo wordInfo = this.config.words.get(word);
            // Empty words are skipped. placeWord's result is not checked, so words that fail to
            // fit are left out.
            if (TextUtils.isEmpty(wordInfo.getWord())) {
                continue;
            }

            placeWord(wordInfo);
        }

        //free temp variables
        occupancy = null;
        typefaceCache.clear();
        spiralCache.clear();

        return result;
    }


}
