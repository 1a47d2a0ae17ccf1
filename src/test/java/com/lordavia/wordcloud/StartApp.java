/*
 * Walks through the app's screens one after another inside a Robolectric sandbox, at a fixed
 * 360x640dp xhdpi display with native graphics so real pixels are drawn. start gets the launch
 * intent from the package manager, builds and sets up that activity, idles the main looper and
 * saves a picture of it. It then answers any permission request as granted, advances the clock and
 * follows the next activity the current one started. The loop stops once no activity is started or
 * the started one belongs to another package. write renders the decor view off-screen and numbers
 * the files through the shared screens counter.
 */
package com.lordavia.wordcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start runner (not a test: `mvn -o test -Dtest=StartApp`): runs the app from the launcher
 * activity the manifest names, allows the permissions the splash asks for, follows each screen the
 * app opens (splash, then the main screen) and writes a PNG of each to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * The build.dir system property chooses the output root; without it the pictures go under
     * target/screens, relative to the working directory.
     */
    private final File dir = new File(System.getProperty("build.dir", "target"), "screens");
    private int screens;

    @Test
    public void start() throws Exception {
        // The media provider is registered under the media authority before any activity starts,
        // so media queries made by the screens have a provider to resolve to.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        dir.mkdirs();
        while (intent != null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(pkg)) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            write(activity);
            if (shadowOf(activity).getLastRequestedPermission() != null) { // the user allows them
                String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
                shadowOf(activity.getApplication()).grantPermissions(asked);
                int[] granted = new int[asked.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                // Consuming the permission activity here keeps it from being read as the next
                // screen at the end of the loop.
                shadowOf(activity).getNextStartedActivity(); // the system's permission screen
                activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
            }
            // Six seconds of looper time let delayed posts run before the next started activity is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private void write(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        // Measuring and laying out at exactly the display size makes the drawn view fill the whole
        // bitmap.
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The pre-incremented counter is used as a prefix, as in 1-X.png and then 2-Y.png, so the
        // files sort in the order the screens were visited.
        File file = new File(dir, (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
