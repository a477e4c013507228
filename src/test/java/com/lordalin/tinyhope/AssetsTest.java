/*
 * Checks, on a game started to its menu, that asset loading picks the graphics folder and density
 * for the screen size and leaves every listed atlas, font, texture, sound and music file in the
 * asset manager. The two screen-size tests share assertLoadedAt, which compares the sizes Tools
 * derives from the density and then calls assertEverythingLoaded. A third test walks the levels in
 * number order. For each one it checks the background region and the scenario, that every element
 * has a known type, and that there is exactly one blob and one checkpoint. Afterwards every
 * element type must appear in some level, have its atlas region and, when complex, a physics
 * shape.
 */
package com.lordalin.tinyhope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.lordalin.tinyhope.model.ElementType;
import com.lordalin.tinyhope.model.Level;
import com.lordalin.tinyhope.model.LevelElement;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.BodyEditorLoader;
import com.lordalin.tinyhope.util.ElementTypesManager;
import com.lordalin.tinyhope.util.LevelsManager;
import com.lordalin.tinyhope.util.Tools;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

public class AssetsTest extends GameTestBase {

    /**
     * Atlases and fonts are keyed by the density folder, shared textures by their bare path, and
     * sounds and music by "sfx/" or "mfx/" plus the name plus ".mp3"; libGDX's AssetManager.get
     * throws for an asset that isn't loaded, so a missing file fails here even before
     * assertNotNull.
     */
    private void assertEverythingLoaded() {
        String folder = AssetsHandler.getGfxFolder();
        for (String atlas : AssetsHandler.ATLASES) {
            assertNotNull(AssetsHandler.assetManager.get(folder + atlas, TextureAtlas.class));
        }
        for (String font : AssetsHandler.FONTS) {
            assertNotNull(AssetsHandler.assetManager.get(folder + font, BitmapFont.class));
        }
        for (String texture : AssetsHandler.TEXTURES) {
            assertNotNull(AssetsHandler.getTexture(texture));
        }
        for (String texture : AssetsHandler.SHARED_TEXTURES) {
            assertNotNull(AssetsHandler.assetManager.get(texture, Texture.class));
        }
        for (String sound : AssetsHandler.SOUNDS) {
            assertNotNull(AssetsHandler.assetManager.get("sfx/" + sound + ".mp3", Sound.class));
        }
        for (String music : AssetsHandler.MUSIC) {
            assertNotNull(AssetsHandler.assetManager.get("mfx/" + music + ".mp3", Music.class));
        }
    }

    /** The density's folder is loaded whole, and the sizes follow it while the world keeps its scale. */
    private void assertLoadedAt(String folder, float density) {
        assertEquals(folder, AssetsHandler.getGfxFolder());
        assertEquals(density, Tools.usedDensity, 0);
        // At density 0.5 the baseline width is 600 and the world scale is 0.04 / 0.5 = 0.08; at
        // density 1 they are 1200 and 0.04.
        assertEquals(1200 * density, Tools.BASELINE_WIDTH, 0);
        assertEquals(0.04f / density, Tools.GAMEWORLD_SCALE, 1e-6f);
        // Whatever the density, 100 converts to 4 world units, so level positions mean the same
        // place with either folder loaded.
        assertEquals(4, Tools.toGameWorldScale(100), 1e-4f);
        assertEverythingLoaded();
    }

    @Test
    public void smallScreensLoadTheLowDensityGraphicsAtTheSameWorldScale() throws Exception {
        // With Robolectric's default device configuration the game is expected to choose the
        // low-density folder.
        host = GameHost.startToMenu();
        assertLoadedAt("gfx/ld/", 0.5f);
    }

    @Test
    @Config(qualifiers = "w1000dp-h700dp-land")
    public void largeScreensLoadTheHighDensityGraphics() throws Exception {
        host = GameHost.startToMenu();
        assertLoadedAt("gfx/hd/", 1);
    }

    @Test
    public void everyLevelPlacesKnownElementsWithTheirArtAndShapes() throws Exception {
        host = GameHost.startToMenu();
        BodyEditorLoader shapes = new BodyEditorLoader(Gdx.files.internal("data/physics.json"));
        // Proves the shape file parsed before any type's fixture is looked up in it.
        assertNotNull(shapes.getOrigin("ice", 1));
        Set<String> placed = new HashSet<>();
        // A lower bound on the level count keeps the loop from passing on a short or empty level
        // list.
        assertTrue(LevelsManager.getCountLevels() > 54);
        for (int n = 1; n <= LevelsManager.getCountLevels(); n++) {
            Level level = LevelsManager.getLevelByNumber(n);
            assertNotNull("level " + n, AssetsHandler.findRegion(level.getBckgName()));
            // The scenario is read right after fetching level n, so the test expects it to follow
            // that level: forest up to 36, lab from 37 on.
            assertEquals(n > 36 ? "scenario_lab" : "scenario_forest", LevelsManager.getScenarioKeyName());
            int blobs = 0;
            int goals = 0;
            for (LevelElement element : level.getComponents()) {
                ElementType type = element.getElementType();
                assertNotNull("level " + n + " " + element.elementTypeKey, type);
                placed.add(type.mKey);
                blobs += type.isBlob() ? 1 : 0;
                goals += type.isCheckpoint() ? 1 : 0;
            }
            assertEquals("level " + n, 1, blobs);
            assertEquals("level " + n, 1, goals);
        }
        // The placed set spans all levels, so a type that no level uses fails here.
        for (ElementType type : ElementTypesManager.getInstance().mElementTypes) {
            assertTrue(type.mKey, placed.contains(type.mKey));
            assertNotNull(type.mKeyTexReg, AssetsHandler.findRegion(type.mKeyTexReg));
            if (type.isComplex()) {
                assertNotNull(shapes.getOrigin(type.mKeyFixture, 1));
            }
        }
    }
}
