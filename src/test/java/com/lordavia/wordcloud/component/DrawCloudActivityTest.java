package com.lordavia.wordcloud.component;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.android.providers.media.MediaProvider;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.dblib.WordCloudDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawCloudActivityTest {
    private DrawCloudActivity activity;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Starts the editor as MainActivity.openWordCloudEditor does. */
    private DrawCloudActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DrawCloudActivity.class);
        intent.putExtra("_data", WordCloudDao.getInstance(app).getSetting());
        activity = Robolectric.buildActivity(DrawCloudActivity.class, intent).setup().get();
        return activity;
    }

    static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private Bitmap preview() {
        ImageView v = activity.findViewById(R.id.img_preview);
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    @Test
    public void firstRenderShowsCloud() {
        open();
        waitUntil(() -> preview() != null);
        Bitmap b = preview();
        System.out.println("preview " + b.getWidth() + "x" + b.getHeight());
        activity.findViewById(R.id.tv_tips).performClick();
        waitUntil(() -> preview() != b);
        long t = System.currentTimeMillis();
        Bitmap c = preview();
        System.out.println("render " + c.getWidth() + "x" + c.getHeight());
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/editor-render.png")) { c.compress(Bitmap.CompressFormat.PNG, 100, o); } catch (Exception e) { throw new RuntimeException(e); }
    }
}
