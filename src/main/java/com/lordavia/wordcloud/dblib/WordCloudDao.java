/*
 * Reads and writes the app's saved data through one shared SQLiteOpenHelper: word groups, color
 * palettes, masks, typefaces and a single setting row. Words and palette colors are stored one row
 * per item, tagged with a group_id, and the load methods rebuild groups by walking rows ordered by
 * group_id and then _id. Palettes keep their background color as the first row of their group, so
 * saveColorPlate and the two palette loaders depend on that row order. Word and typeface saves,
 * and palette saves with a positive id, first delete the old rows and then insert the new ones one
 * row at a time.
 */
package com.lordavia.wordcloud.dblib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordavia.wordcloud2.WordInfo;

import java.util.ArrayList;
import java.util.List;

public class WordCloudDao {
    private SQLiteOpenHelper openHelper;
    private static WordCloudDao instance;

    public WordCloudDao(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    /**
     * Returns the largest group_id in the given table; callers pass fixed table names, which are
     * joined into the SQL text. An aggregate query returns a row even on an empty table, so the -1
     * start value is kept only if the cursor yields no row at all.
     */
    private int queryMaxId(String table) {
        Cursor cursor = getOpenHelper().getReadableDatabase().rawQuery("select max(group_id) from " + table, null);//获得当前最大分组Id
        int maxGroupId = -1;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                maxGroupId = cursor.getInt(0);
            }
            cursor.close();
        }
        return maxGroupId;
    }

    /**
     * Lazily creates one shared DAO around the shared DbHelper; later calls ignore the context
     * argument.
     */
    public static final WordCloudDao getInstance(Context context) {
        if (instance == null) {
            instance = new WordCloudDao(DbHelper.getInstance(context));
        }
        return instance;
    }

    private SQLiteOpenHelper getOpenHelper() {
        return openHelper;
    }

    /**
     * Replaces a word group by deleting its rows and storing its words under a fresh id, one above
     * the current maximum. That id is returned but not set on the WordGroup, so callers must use
     * the return value. Example: with groups 1, 2 and 3 saved, saving group 2 deletes it, finds
     * max 3 and stores the words as group 4.
     */
    public int saveWordGroup(WordGroup wordGroup) {
        ContentValues values;
        int groupId = wordGroup.getGroupId();
        getOpenHelper().getWritableDatabase().delete("t_word", "group_id=?", new String[]{Integer.toString(groupId)});

        groupId = queryMaxId("t_word");

        // One ContentValues is reused for all words; every key is set again on each pass, so no
        // value carries over from the previous word.
        values = new ContentValues();
        groupId += 1;
        for (WordInfo wordInfo : wordGroup.getWords()) {
            values.put("group_id", groupId);
            values.put("_word", wordInfo.getWord());
            values.put("_color", wordInfo.getColor());
            // The word's weight is stored in the text_size column, and the loaders read it back
            // into weight.
            values.put("text_size", wordInfo.getWeight());
            values.put("typeface_path", wordInfo.getFontName());
            values.put("text_style", wordInfo.getTextStyle());
            getOpenHelper().getWritableDatabase().insert("t_word", null, values);
        }
        return groupId;

    }

    /**
     * Stores a palette as one row per color under its group id and returns that id. A plate with a
     * positive id replaces its old rows; any other plate gets a new id, which is also set on the
     * plate.
     */
    public int saveColorPlate(ColorPlate colorPlate) {
        ContentValues values;

        int groupId = colorPlate.getGroupId();
        if (colorPlate.getGroupId() > 0) {
            getOpenHelper().getWritableDatabase().delete("t_colorPlate", "group_id=?", new String[]{String.valueOf(groupId)});
        } else {
            // user palettes get ids above 99
            groupId = queryMaxId("t_colorPlate");
            // Example: with a maximum of 5 (only built-in ids) the id becomes 99 and then 100;
            // with a maximum of 120 it becomes 121.
            if (groupId < 99) {
                groupId = 99;
            }
            groupId += 1;
            colorPlate.setGroupId(groupId);
        }
        // the background color is stored as the first row of the group
        List<Integer> colors = new ArrayList<>(colorPlate.getColors());
        colors.add(0, colorPlate.getBackgroundColor());
        for (Integer color : colors) {
            values = new ContentValues();
            values.put("group_id", colorPlate.getGroupId());
            values.put("_color", color);
            getOpenHelper().getWritableDatabase().insert("t_colorPlate", null, values);
        }
        return colorPlate.getGroupId();
    }


    public List<WordGroup> getWordGroups() {
        // Ordering by group_id then _id keeps each group's rows together and in insertion order,
        // which the loop needs so that it starts a new group only when the id changes.
        Cursor query = getOpenHelper().getReadableDatabase().rawQuery("select * from t_word order by group_id,_id", null);
        WordGroup wordGroup = null;
        int lastGroupId = -1;
        List<WordGroup> groups = new ArrayList<>();
        if (query != null) {
            while (query.moveToNext()) {
                int groupId = query.getInt(query.getColumnIndex("group_id"));
                String word = query.getString(query.getColumnIndex("_word"));
                int color = query.getInt(query.getColumnIndex("_color"));
                float size = query.getFloat(query.getColumnIndex("text_size"));
                String fontPath = query.getString(query.getColumnIndex("typeface_path"));
                int textStyle = query.getInt(query.getColumnIndex("text_style"));
                if (lastGroupId != groupId) {
                    wordGroup = new WordGroup();
                    wordGroup.setGroupId(groupId);
                    lastGroupId = groupId;
                    wordGroup.setWords(new ArrayList<WordInfo>());
                    groups.add(wordGroup);
                }
                if (wordGroup != null) {
                    WordInfo wordInfo = new WordInfo();
                    wordInfo.setColor(color);
                    wordInfo.setWord(word);
                    wordInfo.setWeight(size);
                    wordInfo.setFontName(fontPath);
                    wordInfo.setTextStyle(textStyle);
                    wordGroup.getWords().add(wordInfo);
                }
            }
            query.close();
        }
        return groups;
    }


    public List<WordInfo> getWordsByGroup(int wordGroupId) {
        // Returns the words of one group in insertion order; an unknown id gives an empty list,
        // not null.
        Cursor query = getOpenHelper().getReadableDatabase().rawQuery("select * from t_word where group_id=? order by _id", new String[]{Integer.toString(wordGroupId)});
        List<WordInfo> words = new ArrayList<>();
        if (query != null) {
            while (query.moveToNext()) {
                String word = query.getString(query.getColumnIndex("_word"));
                int color = query.getInt(query.getColumnIndex("_color"));
                float size = query.getFloat(query.getColumnIndex("text_size"));
                String fontPath = query.getString(query.getColumnIndex("typeface_path"));
                int textStyle = query.getInt(query.getColumnIndex("text_style"));

                WordInfo wordInfo = new WordInfo();
                wordInfo.setColor(color);
                wordInfo.setWord(word);
                wordInfo.setWeight(size);
                wordInfo.setFontName(fontPath);
                wordInfo.setTextStyle(textStyle);
                words.add(wordInfo);
            }
            query.close();
        }
        return words;
    }

    /**
     * Clears the whole t_typeface table, not only the rows for settingId, and then stores the
     * given paths, so only the list from the latest call remains.
     */
    public void saveTypefaces(int settingId, List<String> typefaces) {
        ContentValues values;
        getOpenHelper().getWritableDatabase().delete("t_typeface", null, null);
        for (String typeface : typefaces) {
            values = new ContentValues();
            values.put("setting_id", settingId);
            values.put("typeface_path", typeface);
            getOpenHelper().getWritableDatabase().insert("t_typeface", null, values);
        }

    }

    /**
     * t_setting is kept to one row: once a row with a positive _id exists it is updated, and
     * otherwise a first row is inserted and its id set on the setting. Width, height, typefaces and
     * words are not written here.
     */
    public void saveSetting(WordCloudSetting setting) {
        ContentValues values;
        // max(_id) finds the existing setting row, which is the only row as long as rows are
        // written through this method.
        Cursor cursor = getOpenHelper().getReadableDatabase().rawQuery("select max(_id) from t_setting", null);
        int maxId = -1;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                maxId = cursor.getInt(0);
            }
            cursor.close();
        }

        values = new ContentValues();
        values.put("word_group_id", setting.getWordGroupId());
        values.put("shape_name", setting.getShapeName());
        values.put("color_group_id", setting.getColorGroupId());
        values.put("background_color", setting.getBackgroundColor());
        values.put("override_background", setting.isOverrideBackground() ? 1 : 0);
        values.put("text_layout_style", setting.getTextLayoutStyle());
        values.put("media_content_id", setting.getMediaContentId());
        values.put("keyword_text_size", setting.getKeywordTextSize());
        // On the update path the setting's own id is left as it was.
        if (maxId > 0) {
            getOpenHelper().getWritableDatabase().update("t_setting", values, "_id=?", new String[]{String.valueOf(maxId)});
        } else {
            // insert returns the new row id as a long, or -1 on failure, and it is cast to int
            // here.
            setting.setSettingId((int) getOpenHelper().getWritableDatabase().insert("t_setting", null, values));
        }
    }

    /**
     * Adds a mask unless a row with the same data path already exists; an existing row is left
     * unchanged, thumbnail included.
     */
    public void saveMask(Mask mask) {
        ContentValues values = new ContentValues();
        values.put("_thumbnail", mask.getThumbnail());
        values.put("_data", mask.getDataPath());

        boolean exists = false;
        Cursor query = getOpenHelper().getReadableDatabase().rawQuery("select count(1) from t_mask where _data=?", new String[]{mask.getDataPath()});
        if (query != null) {
            if (query.moveToNext()) {
                exists = query.getInt(0) > 0;
            }
            query.close();
        }
        if (!exists) {
            getOpenHelper().getWritableDatabase().insert("t_mask", null, values);
        }
    }

    public List<Mask> getMasks() {
        // Newest masks come first, by descending _id, and each loaded mask is marked selected.
        Cursor query = getOpenHelper().getReadableDatabase().rawQuery("select * from t_mask order by _id desc", null);
        List<Mask> masks = new ArrayList<>();
        if (query != null) {
            while (query.moveToNext()) {
                String thumbnail = query.getString(query.getColumnIndex("_thumbnail"));
                String dataPath = query.getString(query.getColumnIndex("_data"));

                Mask mask = new Mask();
                mask.setSelected(true);
                mask.setThumbnail(thumbnail);
                mask.setDataPath(dataPath);
                masks.add(mask);
            }
            query.close();
        }
        return masks;
    }


    public void deleteWordGroup(int wordGroupId) {
        getOpenHelper().getWritableDatabase().delete("t_word", "group_id=?", new String[]{Integer.toString(wordGroupId)});
    }

    /**
     * Rows are matched by thumbnail, so every mask row sharing that thumbnail is removed.
     */
    public void deleteMask(Mask mask) {
        getOpenHelper().getWritableDatabase().delete("t_mask", "_thumbnail=?", new String[]{mask.getThumbnail()});
    }

    /**
     * Rebuilds all stored palettes: the first row of each group becomes the background and the
     * rest become text colors, matching the order saveColorPlate writes. Each loaded palette is
     * marked selected.
     */
    public List<ColorPlate> getColorPlates() {
        Cursor query = getOpenHelper().getReadableDatabase().rawQuery("select * from t_colorPlate order by group_id,_id", null);
        ColorPlate colorPlate = null;
        int lastGroupId = -1;
        List<ColorPlate> groups = new ArrayList<>();
        if (query != null) {
            while (query.moveToNext()) {
                int groupId = query.getInt(query.getColumnIndex("group_id"));
                int color = query.getInt(query.getColumnIndex("_color"));
                if (lastGroupId != groupId) {
                    colorPlate = new ColorPlate();
                    colorPlate.setSelected(true);
                    colorPlate.setGroupId(groupId);
                    colorPlate.setBackgroundColor(color);
                    lastGroupId = groupId;

                    colorPlate.setColors(new ArrayList<Integer>());
                    groups.add(colorPlate);
                } else if (colorPlate != null) {
                    colorPlate.getColors().add(color);
                }
            }
            query.close();
        }
        return groups;
    }

    public void deleteColorPlate(int groupId) {
        getOpenHelper().getWritableDatabase().delete("t_colorPlate", "group_id=?", new String[]{Integer.toString(groupId)});
    }

    /**
     * Loads the row with the highest _id, or returns null when t_setting is empty; width, height,
     * words and typefaces keep their defaults.
     */
    public WordCloudSetting getSetting() {
        Cursor query = getOpenHelper().getReadableDatabase().rawQuery("select * from t_setting order by _id desc ", null);
        WordCloudSetting wordCloudSetting = null;
        if (query != null) {
            if (query.moveToNext()) {

                int id = query.getInt(query.getColumnIndex("_id"));
                String shapeName = query.getString(query.getColumnIndex("shape_name"));
                int wordGroupID = query.getInt(query.getColumnIndex("word_group_id"));
                int colorPlateId = query.getInt(query.getColumnIndex("color_group_id"));
                int backgroundColor = query.getInt(query.getColumnIndex("background_color"));
                int overrideBg = query.getInt(query.getColumnIndex("override_background"));
                String mediaContentId = query.getString(query.getColumnIndex("media_content_id"));
                int textLayoutStyle = query.getInt(query.getColumnIndex("text_layout_style"));
                int keywordTextSize = query.getInt(query.getColumnIndex("keyword_text_size"));

                wordCloudSetting = new WordCloudSetting();
                wordCloudSetting.setSettingId(id);
                wordCloudSetting.setShapeName(shapeName);
                wordCloudSetting.setWordGroupId(wordGroupID);
                wordCloudSetting.setColorGroupId(colorPlateId);
                wordCloudSetting.setBackgroundColor(backgroundColor);
                wordCloudSetting.setOverrideBackground(overrideBg > 0);
                wordCloudSetting.setMediaContentId(mediaContentId);
                wordCloudSetting.setTextLayoutStyle(textLayoutStyle);
                wordCloudSetting.setKeywordTextSize(keywordTextSize);
            }
            query.close();
        }
        return wordCloudSetting;
    }

    /**
     * Loads one palette by group id and takes the first returned row as its background. When no
     * row matches, the plate still comes back with the requested id, background 0 and a null color
     * list.
     */
    public ColorPlate getColorPlate(int id) {
        Cursor query = getOpenHelper().getReadableDatabase().rawQuery("select * from t_colorPlate where group_id=?", new String[]{Integer.toString(id)});
        List<Integer> colors = null;
        int i = 0;
        ColorPlate colorPlate = new ColorPlate();
        if (query != null) {
            while (query.moveToNext()) {
                int color = query.getInt(query.getColumnIndex("_color"));
                i++;
                if (i == 1) {
                    colorPlate.setBackgroundColor(color);
                    colors = new ArrayList<>();
                } else if (colors != null) {
                    colors.add(color);
                }
            }
            query.close();
        }
        colorPlate.setGroupId(id);
        colorPlate.setColors(colors);
        return colorPlate;
    }


    /**
     * Returns the typeface paths stored for settingId, or an empty list.
     */
    public List<String> getTypefaces(int settingId) {
        Cursor query = getOpenHelper().getReadableDatabase().rawQuery("select typeface_path from t_typeface where setting_id=?", new String[]{Integer.toString(settingId)});
        List<String> typefaces = new ArrayList<>();
        if (query != null) {
            while (query.moveToNext()) {
                String typeface_path = query.getString(0);
                typefaces.add(typeface_path);
            }
            query.close();
        }
        return typefaces;
    }
}
