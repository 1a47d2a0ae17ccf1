/*
 * Each test takes WordCloudDao from the application and works on a database of its own, because
 * DatabaseSingletonReset clears the DAO singletons before every test's application is set up. The
 * tests are round trips: save, read back field by field, then check the listing order, which entry
 * comes back selected, and what a delete leaves. Two cases follow editor flows. In one, typefaces
 * are saved under a new setting's id. In the other, the stored setting goes through a Parcel.
 */
package com.lordavia.wordcloud.dblib;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;

import com.lordavia.wordcloud2.WordInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * WordCloudDao as the editor's pages use it: word history, colour plates, masks, the setting and
 * its typefaces.
 */
@RunWith(RobolectricTestRunner.class)
public class WordCloudDaoTest {
    private WordCloudDao dao;

    @Before
    public void setUp() {
        // Because the singletons are cleared first, this instance is bound to this test's
        // application and its empty database.
        dao = WordCloudDao.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets every field that the assertions below read back, so a column the DAO drops or mixes up
     * fails the test.
     */
    private static WordInfo word(String text, int color, int style, float weight) {
        WordInfo word = new WordInfo(text);
        word.setColor(color);
        word.setTextStyle(style);
        word.setWeight(weight);
        word.setFontName("assets:///fonts/HuaiKangWaWa.ttf");
        return word;
    }

    @Test
    public void wordGroupsAreSavedListedAndDeleted() {
        WordGroup group = new WordGroup();
        // The list is copied into an ArrayList because Arrays.asList has a fixed size, and one
        // word is removed from it further down.
        group.setWords(new ArrayList<>(Arrays.asList(word("cloud", Color.RED, Typeface.BOLD, 40), word("word", 0, 0, 0))));
        int first = dao.saveWordGroup(group);
        WordGroup other = new WordGroup();
        other.setWords(new ArrayList<>(Arrays.asList(word("other", 0, 0, 0))));
        int second = dao.saveWordGroup(other);
        assertNotEquals(first, second);

        List<WordGroup> groups = dao.getWordGroups();
        assertEquals(2, groups.size());
        // The first group saved is listed first.
        assertEquals(first, groups.get(0).getGroupId());
        WordInfo saved = groups.get(0).getWords().get(0);
        assertEquals("cloud", saved.getWord());
        assertEquals(Color.RED, saved.getColor());
        assertEquals(Typeface.BOLD, saved.getTextStyle());
        assertEquals(40f, saved.getWeight(), 0f);
        assertEquals("assets:///fonts/HuaiKangWaWa.ttf", saved.getFontName());
        assertEquals("word", groups.get(0).getWords().get(1).getWord());

        // Saving an edited group again replaces its words under the id it returns.
        group.setGroupId(first);
        group.getWords().remove(1);
        // The re-save may return a new id or keep the old one. The asserts below accept both.
        int edited = dao.saveWordGroup(group);
        // Still two groups, so re-saving replaces the group's words rather than adding a group.
        assertEquals(2, dao.getWordGroups().size());
        assertEquals(1, dao.getWordsByGroup(edited).size());
        // When the id changed, the old id must hold no words. When it did not change, -1 is
        // queried, which matches no group and so also gives 0.
        assertEquals(0, dao.getWordsByGroup(first == edited ? -1 : first).size());

        dao.deleteWordGroup(edited);
        dao.deleteWordGroup(second);
        assertTrue(dao.getWordGroups().isEmpty());
    }

    @Test
    public void colorPlatesAreSavedReplacedAndDeleted() {
        ColorPlate plate = new ColorPlate(0, Color.WHITE, new Integer[]{Color.RED, Color.BLUE});
        int id = dao.saveColorPlate(plate);
        // Plate ids start at 100 or above, saveColorPlate writes the id back into the plate, and
        // the next plate gets id + 1.
        assertTrue(id >= 100);
        assertEquals(id, plate.getGroupId());
        int next = dao.saveColorPlate(new ColorPlate(0, Color.BLACK, new Integer[]{Color.GREEN}));
        assertEquals(id + 1, next);

        ColorPlate read = dao.getColorPlate(id);
        assertEquals(Color.WHITE, read.getBackgroundColor());
        assertEquals(Arrays.asList(Color.RED, Color.BLUE), read.getColors());

        // Saving under an existing id replaces that plate's colours.
        dao.saveColorPlate(new ColorPlate(id, Color.GRAY, new Integer[]{Color.YELLOW}));
        read = dao.getColorPlate(id);
        assertEquals(Color.GRAY, read.getBackgroundColor());
        assertEquals(Arrays.asList(Color.YELLOW), read.getColors());

        List<ColorPlate> plates = dao.getColorPlates();
        assertEquals(2, plates.size());
        assertEquals(id, plates.get(0).getGroupId());
        // The first plate listed comes back marked selected.
        assertTrue(plates.get(0).isSelected());
        assertEquals(Arrays.asList(Color.GREEN), plates.get(1).getColors());

        dao.deleteColorPlate(id);
        assertEquals(1, dao.getColorPlates().size());
        // After the delete, getColorPlate still returns a plate object, but its colour list is
        // null rather than empty.
        assertNull(dao.getColorPlate(id).getColors());
    }

    @Test
    public void masksSettingAndTypefacesAreKept() {
        Mask mask = new Mask();
        mask.setThumbnail("thumb:///7/0");
        mask.setDataPath("file:///sdcard/a.png");
        dao.saveMask(mask);
        // Saving the same mask twice must not add a row: with the newer mask there are two masks,
        // not three.
        dao.saveMask(mask);
        Mask newer = new Mask();
        newer.setThumbnail("thumb:///8/0");
        newer.setDataPath("file:///sdcard/b.png");
        dao.saveMask(newer);
        List<Mask> masks = dao.getMasks();
        assertEquals(2, masks.size());
        // The most recently saved mask is listed first and is the selected one.
        assertEquals("file:///sdcard/b.png", masks.get(0).getDataPath());
        assertTrue(masks.get(0).isSelected());
        dao.deleteMask(masks.get(0));
        assertEquals("file:///sdcard/a.png", dao.getMasks().get(0).getDataPath());
        assertEquals(1, dao.getMasks().size());

        // A fresh database holds no setting, so the result is null.
        assertNull(dao.getSetting());
        WordCloudSetting setting = new WordCloudSetting();
        setting.setShapeName("file:///android_asset/mask/love.png");
        setting.setWordGroupId(3);
        setting.setColorGroupId(100);
        setting.setBackgroundColor(Color.BLACK);
        setting.setTextLayoutStyle(2);
        setting.setKeywordTextSize(60);
        setting.setMediaContentId("content://media/external/images/media/5");
        dao.saveSetting(setting);
        setting.setTextLayoutStyle(1);
        // The second save updates the stored setting rather than adding one, so the read below
        // shows layout style 1.
        dao.saveSetting(setting);
        WordCloudSetting read = dao.getSetting();
        assertEquals("file:///android_asset/mask/love.png", read.getShapeName());
        assertEquals(3, read.getWordGroupId());
        assertEquals(100, read.getColorGroupId());
        assertEquals(Color.BLACK, read.getBackgroundColor());
        assertEquals(1, read.getTextLayoutStyle());
        assertEquals(60, read.getKeywordTextSize());
        assertEquals("content://media/external/images/media/5", read.getMediaContentId());

        dao.saveTypefaces(read.getSettingId(), Arrays.asList("assets:///fonts/HuaiKangWaWa.ttf", "sans-serif"));
        assertEquals(Arrays.asList("assets:///fonts/HuaiKangWaWa.ttf", "sans-serif"), dao.getTypefaces(read.getSettingId()));
        // Typefaces are kept per setting id, and an id with none gives an empty list, not null.
        assertTrue(dao.getTypefaces(read.getSettingId() + 1).isEmpty());
    }

    @Test
    public void fontsOfANewSettingAreFoundUnderItsSavedId() {
        // The editor saves a new setting, the font page then saves under setting.getSettingId(),
        // and the next start reads the typefaces under the stored setting's id.
        WordCloudSetting setting = new WordCloudSetting();
        // saveSetting must put the new row's id into the object, because the next line uses
        // setting.getSettingId() without reading the setting back.
        dao.saveSetting(setting);
        dao.saveTypefaces(setting.getSettingId(), Arrays.asList("sans-serif"));
        assertEquals(Arrays.asList("sans-serif"), dao.getTypefaces(dao.getSetting().getSettingId()));
    }

    @Test
    public void theStoredSettingKeepsItsOverrideBackgroundThroughAParcel() {
        // As MainActivity hands the stored setting to the editor in an intent.
        WordCloudSetting setting = new WordCloudSetting();
        setting.setOverrideBackground(true);
        dao.saveSetting(setting);
        Parcel parcel = Parcel.obtain();
        dao.getSetting().writeToParcel(parcel, 0);
        // Rewinding to position 0 lets createFromParcel read from the start of what writeToParcel
        // wrote.
        parcel.setDataPosition(0);
        assertTrue(WordCloudSetting.CREATOR.createFromParcel(parcel).isOverrideBackground());
        parcel.recycle();
    }
}
