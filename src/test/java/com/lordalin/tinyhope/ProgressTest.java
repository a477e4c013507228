/*
 * Checks that completed levels and saved plants survive a round trip from the preferences through
 * SaveGame into bytes and back, and that bad save text restores nothing. loadData reads the
 * current preferences, toBytes encodes them, and the byte constructor writes them back into
 * preferences that have been cleared.
 */
package com.lordalin.tinyhope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.lordalin.tinyhope.util.Constants;
import com.lordalin.tinyhope.util.SaveGame;
import com.lordalin.tinyhope.util.Tools;

import org.junit.Test;

public class ProgressTest extends GameTestBase {

    @Test
    public void progressGoesFromThePreferencesToJsonBytesAndBack() throws Exception {
        host = GameHost.start();
        Tools.saveLevelCompleted(3);
        Tools.saveLevelCompleted(71);
        // Level 72 is marked made directly, yet it is not among the loaded levels and is not
        // restored later.
        prefs().putBoolean(Constants.PREF_LEVEL_MADE + 72, true).putBoolean(Constants.PREF_PLANT_NAME + 10, true).flush();

        SaveGame save = new SaveGame();
        save.loadData();
        assertArrayEquals(new int[] { 3, 71 }, save.levels);
        assertArrayEquals(new int[] { 10 }, save.plants);
        byte[] bytes = save.toBytes();

        Preferences prefs = prefs();
        // The preferences are cleared and flushed so the checks below can only pass through the
        // restore.
        prefs.clear();
        prefs.flush();
        SaveGame restored = new SaveGame(bytes);
        assertArrayEquals(new int[] { 3, 71 }, restored.levels);
        assertTrue(Tools.isLevelCompleted(3));
        assertTrue(Tools.isLevelCompleted(71));
        assertFalse(Tools.isLevelCompleted(72));
        assertTrue(prefs().getBoolean(Constants.PREF_PLANT_NAME + 10));
    }

    @Test
    public void missingBlankOrBrokenSavesRestoreNothing() throws Exception {
        host = GameHost.start();
        SaveGame save = new SaveGame();
        assertNull(save.loadFromJsonString(null));
        assertNull(save.loadFromJsonString(""));
        // Text with plants but no levels array is rejected, while empty levels and plants arrays
        // are accepted. None of these cases stores a plant.
        assertNull(save.loadFromJsonString("{\"plants\":[1]}"));
        assertNull(save.loadFromJsonString("not json"));
        assertNotNull(save.loadFromJsonString("{\"levels\":[],\"plants\":[]}"));
        assertFalse(prefs().contains(Constants.PREF_PLANT_NAME + 1));
    }
}
