package scratch;

import android.graphics.Bitmap;
import com.lordavia.wordcloud.dblib.WordCloudSetting;
import com.lordavia.wordcloud2.WordCloudGenerator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenScratchTest {
    @Test
    public void gen() throws Exception {
        WordCloudSetting s = new WordCloudSetting();
        s.setWidth(512); s.setHeight(512);
        s.setShapeName("file:///android_asset/mask/love.png");
        s.setTypefaces(new ArrayList<>(Arrays.asList("assets:///fonts/HuaiKangWaWa.ttf")));
        s.setBackgroundColor(0xFF000000);
        s.setWords(WordCloudSetting.loadSampleWords(RuntimeEnvironment.getApplication()));
        long t = System.currentTimeMillis();
        Bitmap b = WordCloudGenerator.getInstance().generate(RuntimeEnvironment.getApplication(), s);
        System.out.println("GEN " + (System.currentTimeMillis() - t) + "ms " + (b == null ? null : b.getWidth() + "x" + b.getHeight()));
        if (b != null) try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/sample512.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
