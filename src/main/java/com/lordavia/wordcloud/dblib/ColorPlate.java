/*
 * Holds a color palette: one background color, a list of text colors, a numeric group id and a
 * selection flag. A static initializer builds seven built-in palettes with group ids 1 to 7 when
 * the class loads, so getPalettes and getDefaultPalette can return them without any setup.
 * Palettes read from or written to the database go through WordCloudDao, which stores the
 * background as the first color row of a group.
 */
package com.lordavia.wordcloud.dblib;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColorPlate {
    /**
     * Group id 0 marks a palette not yet stored; WordCloudDao.saveColorPlate assigns a new id to
     * any plate whose id is not positive.
     */
    private int groupId = 0;
    private List<Integer> colors;
    private int backgroundColor;
    /**
     * Selection state only; it is never written to the database.
     */
    private boolean selected = false;
    private static ColorPlate[] palettes = null;
    public static ColorPlate colorfulPalette = null;
    public static ColorPlate blackWhitePalette = null;
    public static ColorPlate monokaiPalette = null;
    public static ColorPlate warmPalette = null;
    public static ColorPlate defaultPalette = null;
    public static ColorPlate navyPalette = null;
    public static ColorPlate bluePalette = null;

    static {
        colorfulPalette = new ColorPlate(1, Color.WHITE,
                new Integer[]{
                Color.argb(255, 67, 141, 156),
                Color.argb(255, 232, 166, 100),
                Color.argb(255, 156, 96, 67),
                Color.argb(255, 23, 23, 23),
                Color.argb(204, 00, 00, 01)
        });
        // String palettes put the background first: here the first of eight strings becomes the
        // background and the other seven become text colors.
        blackWhitePalette = new ColorPlate(2, new String[]{
                "#000000",
                "#FFFFFF",
                "#E55B3F",
                "#EFBA43",
                "#F6BA78",
                "#EA8032",
                "#C6312D",
                "#F28791",
        });
        monokaiPalette = new ColorPlate(3, new String[]{
                "#272822",
                "#66d9ef",
                "#a6e22d",
                "#fd9720",
                "#a6e22a",
                "#a581ff",
                "#f92772"
        });
        warmPalette = new ColorPlate(4, new String[]{
                "#edd1a4",
                "#c30000",
                "#c37a00",
                "#650281",
                "#de3333",
                "#de5c5c",
                "#7e602c",
                "#633e00",
                "#481e53"
        });
        defaultPalette = new ColorPlate(5, new String[]{
                "#00262626",
                "#3498db",
                "#d90000",
                "#ff2d00",
                "#ff8c00",
                "#04756f"
        });
        navyPalette = new ColorPlate(6, new String[]{
                "#091c2b",
                "#edecf2",
                "#c1d4f2",
                "#6d98ba",
                "#3669a2",
                "#8793dd",
        });
        bluePalette = new ColorPlate(7, new String[]{
                "#FFFFFF",
                "#03318c",
                "#021f59",
                "#61a2ca",
                "#30588c",
                "#32628c",
        });
    }

    public ColorPlate() {
    }

    /**
     * Builds the array once, on the first call, in group id order 1 to 7, and then returns that
     * same array every time.
     */
    public static ColorPlate[] getPalettes() {
        if (palettes == null) {
            palettes = new ColorPlate[]{colorfulPalette, blackWhitePalette, monokaiPalette, warmPalette, defaultPalette, navyPalette, bluePalette};
        }
        return palettes;
    }

    public static ColorPlate getDefaultPalette() {
        return defaultPalette;
    }

    /**
     * Copies the array into an ArrayList so the color list can grow; Arrays.asList alone would
     * give a fixed-size view.
     */
    public ColorPlate(int groupId, int backgroundColor, Integer[] colors) {
        this.groupId = groupId;
        this.backgroundColor = backgroundColor;
        this.colors = new ArrayList(Arrays.asList(colors));
    }

    /**
     * The first color string is the background, the rest are the text colors.
     */
    public ColorPlate(int groupId, String[] strColors) {
        // One slot fewer than there are strings, since the first string is the background; an
        // empty array fails here with a negative array size.
        Integer[] colors = new Integer[strColors.length - 1];
        int bg = 0;
        int index = 0;
        for (String strColor : strColors) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // one bad entry stops the whole constructor.
            int color = Color.parseColor(strColor);
            // index counts from 1, so the second string lands in colors[0], the third in
            // colors[1], and so on.
            index++;
            if (index == 1) {
                bg = color;
            } else {
                colors[index - 2] = color;
            }
        }
        this.groupId = groupId;
        this.backgroundColor = bg;
        this.colors = new ArrayList(Arrays.asList(colors));
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to that list show in this
     * palette.
     */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public int getGroupId() {
        return groupId;
    }
}
