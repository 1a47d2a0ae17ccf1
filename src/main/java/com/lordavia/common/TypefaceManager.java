package com.lordavia.common;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;

import com.lordavia.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces by name and keeps them: "assets:///fonts/X.ttf" from the app's assets (init must
 * have been given a Context), "file:///path" or "/path" from a file, anything else as a family
 * name such as "sans-serif". Gives null for an empty name or a font that cannot be loaded.
 */
public class TypefaceManager {
    private static final String ASSETS = "assets:///";
    private static TypefaceManager instance;

    private Context context;
    private Map<String, Typeface> typefaces = new HashMap<>();

    public static synchronized TypefaceManager getInstance() {
        if (instance == null) {
            instance = new TypefaceManager();
        }
        return instance;
    }

    /**
     * Called once by the application, so that asset fonts can be read.
     */
    public static void init(Context context) {
        getInstance().context = context.getApplicationContext();
    }

    public synchronized Typeface getTypeface(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            try {
                if (name.startsWith(ASSETS)) {
                    if (context != null) {
                        typeface = Typeface.createFromAsset(context.getAssets(), name.substring(ASSETS.length()));
                    }
                } else if (name.startsWith("file://")) {
                    typeface = Typeface.createFromFile(Uri.parse(name).getPath());
                } else if (name.startsWith("/")) {
                    typeface = Typeface.createFromFile(name);
                } else {
                    typeface = Typeface.create(name, Typeface.NORMAL);
                }
            } catch (RuntimeException e) {
                Logger.error("TypefaceManager", "load " + name + ": " + e.getMessage());
            }
            if (typeface != null) {
                typefaces.put(name, typeface);
            }
        }
        return typeface;
    }
}
