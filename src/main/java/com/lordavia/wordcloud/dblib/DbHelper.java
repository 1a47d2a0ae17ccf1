/*
 * Opens and creates the app's SQLite database through SQLiteOpenHelper, with five tables for color
 * palettes, words, the setting, masks and typefaces. getInstance hands out one shared helper per
 * process, built on the application context, and WordCloudDao uses it for every query. onCreate
 * gives a fresh install the version 2 schema directly, while onUpgrade brings a version 1 database
 * up to it.
 */
package com.lordavia.wordcloud.dblib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    private static String databaseName = "wordcloud.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older database is
     * opened.
     */
    private static int databaseVersion = 2;
    private static DbHelper instance;

    public DbHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    public static DbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the shared helper does not hold on to an activity
            // or another short-lived context.
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table t_colorPlate(" +
                "_id integer PRIMARY KEY AUTOINCREMENT, " +
                "group_id integer, " +
                "_color integer " +
                ")");

        db.execSQL("create table t_word(" +
                "_id integer PRIMARY KEY AUTOINCREMENT, " +
                "group_id integer, " +
                "_word varchar(255), " +
                "_color integer, " +
                "typeface_path varchar(255), " +
                "text_size NUMERIC ," +
                "text_style INTEGER " +
                ")");
        db.execSQL("create table t_setting(" +
                "_id integer PRIMARY KEY AUTOINCREMENT, " +
                "word_group_id text," +
                "shape_name varchar(50), " +
                "color_group_id integer ," +
                "background_color integer ," +
                "override_background integer," +
                "text_layout_style integer," +
                "media_content_id integer, " +
                "keyword_text_size integer" +
                ")");
        db.execSQL("create table t_mask(" +
                "_id integer PRIMARY KEY AUTOINCREMENT, " +
                "_thumbnail varchar(50)," +
                "_data varchar(255) " +
                ")");

        db.execSQL("create table t_typeface(" +
                "_id integer PRIMARY KEY AUTOINCREMENT, " +
                "setting_id integer, " +
                "typeface_path integer " +
                ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled; the column added here is already in the onCreate
        // schema, so fresh installs never run it.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("ALTER TABLE t_word ADD COLUMN text_style integer;");
        }
    }
}
