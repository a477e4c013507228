/*
 * Tests the level-select pages opened with the menu's play button: level boxes drawn from stored
 * progress, the HorizontalSlidingPane turned by arrows, swipes and a held press, the page titles,
 * the free build's promo, and BACK returning to the main page. openLevels starts the menu and taps
 * play, so a test's stored preferences must be written before calling it. pane and box read state
 * straight from actors found by name.
 */
package com.lordalin.tinyhope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lordalin.tinyhope.screens.HorizontalSlidingPane;
import com.lordalin.tinyhope.screens.MenuScreen;
import com.lordalin.tinyhope.util.Constants;

import org.junit.Test;

public class LevelPagesTest extends GameTestBase {

    private HorizontalSlidingPane pane() {
        return host.find("slidingMenu");
    }

    /**
     * Returns the atlas region name of a level button's up image, which tells made, open and
     * locked boxes apart. It throws ClassCastException if the actor is not an ImageButton backed
     * by an atlas region.
     */
    private static String box(Actor level) {
        return ((AtlasRegion) ((TextureRegionDrawable) ((ImageButton) level).getStyle().imageUp).getRegion()).name;
    }

    private void openLevels() throws Exception {
        host = GameHost.startToMenu();
        host.tap(host.findDrawing("menu_btn_play"));
    }

    @Test
    public void levelBoxesShowMadeNextAndLockedLevelsFromTheSavedProgress() throws Exception {
        // With levels 1 and 2 made, those two show as made, 3 and 4 as open, and 5 as locked. Two
        // levels past the last made are therefore open.
        storedPrefs().putBoolean(Constants.PREF_LEVEL_MADE + 1, true).putBoolean(Constants.PREF_LEVEL_MADE + 2, true).commit();
        openLevels();

        assertEquals("level_box_made", box(host.find("1")));
        assertEquals("level_box_made", box(host.find("2")));
        assertEquals("level_box", box(host.find("3")));
        assertEquals("level_box", box(host.find("4")));
        assertEquals("level_box_locked", box(host.find("5")));

        // Tapping the locked box stays on the menu, while tapping an open box starts the level.
        host.tap(host.find("5"));
        assertTrue(host.screen() instanceof MenuScreen);
        host.tap(host.find("4"));
        assertTrue(host.screen() instanceof GamePlayScreen);
    }

    @Test
    public void arrowsAndFlingsTurnThePagesAndTheLabPagesChangeTheTitle() throws Exception {
        openLevels();
        HorizontalSlidingPane pane = pane();
        // The pane has four pages numbered from 1, and the left arrow is hidden on page 1.
        assertEquals(4, pane.getSectionsCount());
        assertEquals(1, pane.calculateCurrentSection());
        assertFalse(host.find("btn_left").isVisible());

        // A drag from 0.8 to 0.5 of the width turns forward to page 2, and the reverse drag from
        // 0.3 to 0.6 turns back to page 1.
        host.swipe(host.view.getWidth() * 0.8f, host.view.getWidth() * 0.5f);
        host.seconds(1);
        assertEquals(2, pane.calculateCurrentSection());
        assertTrue(host.find("btn_left").isVisible());

        host.swipe(host.view.getWidth() * 0.3f, host.view.getWidth() * 0.6f);
        host.seconds(1);
        assertEquals(1, pane.calculateCurrentSection());

        host.tap(host.find("btn_right"));
        host.seconds(1);
        host.tap(host.find("btn_right"));
        host.seconds(1);
        assertEquals(3, pane.calculateCurrentSection());
        // Page 3 carries the Laboratory title and page 2 carries Forest, so the title follows the
        // page shown.
        assertEquals("Laboratory", ((Label) host.find("labelTitle")).getText().toString());

        host.tap(host.find("btn_left"));
        host.seconds(1);
        assertEquals(2, pane.calculateCurrentSection());
        assertEquals("Forest", ((Label) host.find("labelTitle")).getText().toString());
    }

    @Test
    public void aSlowDragSettlesOnTheNearestPage() throws Exception {
        openLevels();
        float width = host.view.getWidth();
        // A press held for ten frames and released at the same x, with no movement, leaves the
        // pane on page 1.
        host.hold(width * 0.6f);
        host.frames(10);
        host.release(width * 0.6f);
        host.seconds(1);
        assertEquals(1, pane().calculateCurrentSection());
    }

    @Test
    public void freeBuildShowsItsPromoOnTheLastPagesAndItOpensTheFullVersion() throws Exception {
        // A stored last level made of 55 opens the pane on page 4, where the promo image is
        // visible.
        storedPrefs().putInt(Constants.PREF_LAST_LEVEL_MADE, 55).commit();
        openLevels();
        assertEquals(4, pane().calculateCurrentSection());
        Actor promo = host.find("imgPromo");
        assertTrue(promo.isVisible());

        host.tap(promo);
        // Tapping the promo opens the store page for the full version's package.
        assertEquals("market://details?id=com.lordalin.tinyhope", openedUri());

        host.tap(host.find("btn_left"));
        host.seconds(1);
        host.tap(host.find("btn_left"));
        host.seconds(1);
        assertEquals(2, pane().calculateCurrentSection());
        assertFalse(promo.isVisible());
    }

    @Test
    public void backOnTheLevelPagesReturnsToTheMainPage() throws Exception {
        openLevels();
        ImageButton level = host.find("1");
        assertNotNull(level);
        host.key(com.badlogic.gdx.Input.Keys.BACK);
        // The sound button only exists on the main page, so finding it shows BACK left the level
        // pages. The exact class check shows the screen is still MenuScreen.
        assertNotNull(host.find("menu_btn_sound"));
        assertSame(MenuScreen.class, host.screen().getClass());
    }
}
