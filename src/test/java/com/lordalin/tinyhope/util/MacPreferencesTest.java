package com.lordalin.tinyhope.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MacPreferencesTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private String realHome;

    @Before
    public void setUp() {
        realHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.setProperty("user.home", realHome);
    }

    @Test
    public void flushedValuesAreReadBackFromTheUsersPreferencesFolder() {
        Preferences prefs = new MacPreferences(Constants.PREFS_NAME);
        prefs.putBoolean("made", true).putInteger("level", 7).putString("state", "FX").putFloat("volume", 0.5f);
        assertEquals(7, prefs.getInteger("level"));
        prefs.flush();
        assertTrue(home.getRoot().toPath().resolve("Library/Preferences/" + Constants.PREFS_NAME).toFile().exists());

        Preferences again = new MacPreferences(Constants.PREFS_NAME);
        assertTrue(again.getBoolean("made"));
        assertEquals(7, again.getInteger("level"));
        assertEquals("FX", again.getString("state", "ON"));
        assertEquals(0.5f, again.getFloat("volume"), 0);
        assertEquals(3, again.getInteger("missing", 3));

        again.remove("made");
        assertFalse(again.contains("made"));
        again.clear();
        assertEquals("", again.getString("state"));
    }
}
