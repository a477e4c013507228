/*
 * Drives gameplay through GameHost as a player would. Each test writes the stored preferences,
 * starts the game to the menu, opens a level with playLevel, then taps, holds, tilts or presses
 * keys while stepping frames or seconds. It then checks the character, private fields of the
 * screen, modals found by name and the preferences the game saved. Every helper uses the host
 * field inherited from GameTestBase, so host must be set first, as startWithTouch does.
 * Preferences passed to storedPrefs are written before the start, while prefs reads back what the
 * game wrote.
 */
package com.lordalin.tinyhope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lordalin.tinyhope.screens.MenuScreen;
import com.lordalin.tinyhope.util.Constants;
import com.lordalin.tinyhope.util.ControlManager;
import com.lordalin.tinyhope.util.LevelsManager;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class GameplayTest extends GameTestBase {

    /**
     * Stores Touch as the chosen control and marks level 1 as made before starting. Tests using it
     * therefore begin with a control already chosen, unlike the first test, which gets the
     * controls modal.
     */
    private void startWithTouch() throws Exception {
        storedPrefs().putString(ControlManager.PREF_CONTROL_TYPE, "Touch").putBoolean(Constants.PREF_LEVEL_MADE + 1, true).commit();
        host = GameHost.startToMenu();
    }

    /**
     * Returns the atlas region name drawn by the thermometer's indicator image, which is compared
     * against thermo_iso_gas, thermo_iso_solid and thermo_iso_blob. The casts assume a
     * TextureRegionDrawable backed by an AtlasRegion and throw ClassCastException otherwise.
     */
    private String iso() {
        Image iso = host.find("thermo_iso");
        return ((AtlasRegion) ((TextureRegionDrawable) iso.getDrawable()).getRegion()).name;
    }

    /**
     * Reads the screen's private mPaused flag by reflection through GameTestBase.field. The
     * explicit type argument is needed because the value is returned directly rather than assigned
     * to a typed variable.
     */
    private boolean paused() throws Exception {
        return GameTestBase.<Boolean>field(host.screen(), "mPaused");
    }

    /** Holds the right side of the screen until the blob is past x, in world units. */
    private void moveRightTo(float x) throws Exception {
        // Five pixels in from the right edge keeps the touch on the right side of the view.
        float right = host.view.getWidth() - 5;
        host.hold(right);
        // The wait is bounded by 600, and the touch is released after it so later holds start with
        // no finger down.
        host.until(() -> character().mStateOfMatter.getCenterPoint().x > x, 600);
        host.release(right);
    }

    /** The modal's overlay covers the stage below it, and takes the touches on the play area. */
    private void assertOverlayCoversTheStage(String modal) {
        // The overlay is searched for only inside the named modal's group, so another modal's
        // overlay cannot satisfy the check.
        Actor overlay = ((Group) host.find(modal)).findActor("overlayer");
        Stage stage = overlay.getStage();
        // The hit is taken at the middle of the stage's width, one unit above its bottom, with
        // touchable true. It must return the overlay itself, so no other actor there catches the
        // touch.
        assertSame(overlay, stage.hit(stage.getWidth() / 2, 1, true));
    }

    @Test
    public void firstLevelPlayedAsksForTheControlsAndWaitsForTheChoice() throws Exception {
        // Nothing is stored before this start, so no control type is chosen and level 1 is not
        // made.
        host = GameHost.startToMenu();
        playLevel(1);
        host.frames(2);
        assertNotNull(host.find("modal_controls"));
        assertTrue(paused());

        host.tap(host.findDrawing("modal_controls_accel"));
        assertNull(host.find("modal_controls"));
        // The choice is saved under the same key that startWithTouch and the tilt test write.
        assertEquals("Accelerometer", prefs().getString(ControlManager.PREF_CONTROL_TYPE));
        assertFalse(paused());
        // With the accelerometer chosen, the help stage holds a cellphone actor rather than the
        // thumbs seen under touch control.
        Stage help = field(host.screen(), "mStageHelp");
        assertNotNull(help.getRoot().findActor("cellphone"));
    }

    @Test
    public void tiltAndArrowKeysMoveTheBlobWhenTheyAreTheChosenControls() throws Exception {
        // Each control type needs its own launch, because the control type is read from the
        // preferences stored before the start. host.finish ends the first launch before the second
        // value is written.
        storedPrefs().putString(ControlManager.PREF_CONTROL_TYPE, "Accelerometer").commit();
        host = GameHost.startToMenu();
        playLevel(2);
        host.seconds(1);
        float start = character().mStateOfMatter.getCenterPoint().x;
        // This tilt reading must carry the blob more than 3 world units to the right within one
        // second.
        host.tilt(0, 4, 9);
        host.seconds(1);
        assertTrue(character().mStateOfMatter.getCenterPoint().x > start + 3);
        host.finish();

        storedPrefs().putString(ControlManager.PREF_CONTROL_TYPE, "Keys").commit();
        host = GameHost.startToMenu();
        playLevel(2);
        host.seconds(1);
        start = character().mStateOfMatter.getCenterPoint().x;
        host.keyDown(Input.Keys.RIGHT);
        host.seconds(1);
        assertTrue(character().mStateOfMatter.getCenterPoint().x > start + 3);
        // Another arrow pressed and let go gives the move back to the one still held: the blob
        // speeds up again instead of rolling out.
        host.key(Input.Keys.LEFT);
        // The speed is sampled right after the left tap and again after half a second with right
        // still held. The second reading is taken just after right is released, so a gain of more
        // than 1 shows that right took over again.
        float speed = character().mStateOfMatter.getVelocity().x;
        host.seconds(0.5f);
        host.keyUp(Input.Keys.RIGHT);
        assertTrue(character().mStateOfMatter.getVelocity().x > speed + 1);
    }

    @Test
    public void thermometerAndNumberKeysChangeTheStateOfMatter() throws Exception {
        startWithTouch();
        playLevel(2);
        host.seconds(1);

        host.tap(host.find("thermo_gas"));
        assertTrue(character().isGas());
        assertEquals("thermo_iso_gas", iso());

        host.tap(host.find("thermo_solid"));
        assertTrue(character().isSolid());
        assertEquals("thermo_iso_solid", iso());

        // The number keys map 1 to gas, 2 to blob and 3 to solid, and each change also swaps the
        // indicator region.
        host.key(Input.Keys.NUM_2);
        assertTrue(character().isBlob());
        assertEquals("thermo_iso_blob", iso());

        host.key(Input.Keys.NUM_1);
        assertTrue(character().isGas());
        host.key(Input.Keys.NUM_3);
        assertTrue(character().isSolid());
    }

    @Test
    public void helpOnTheFirstLevelFollowsThePlayer() throws Exception {
        startWithTouch();
        playLevel(1);
        Stage help = field(host.screen(), "mStageHelp");
        assertNotNull(help.getRoot().findActor("thumbRight"));
        assertNotNull(help.getRoot().findActor("signRight"));
        // At the start only the right sign is shown; the left one must appear after the blob
        // passes x 30 and two more frames run.
        assertNull(help.getRoot().findActor("signLeft"));

        moveRightTo(30);
        host.frames(2);
        assertNotNull(help.getRoot().findActor("signLeft"));
    }

    @Test
    public void pauseResumesReloadsAndGoesBackToTheLevels() throws Exception {
        startWithTouch();
        // The banner view is read from the activity's private field. It is VISIBLE while paused
        // and GONE once play resumes.
        View banner = field(host.activity, "adUsedView");
        host.tap(host.findDrawing("menu_btn_play"));
        // Levels are opened by tapping the actor named with the level's number.
        host.tap(host.find("2"));
        // The screen is kept so the reload can be shown to build a new GamePlayScreen rather than
        // reuse this one.
        GamePlayScreen level = (GamePlayScreen) host.screen();
        host.seconds(1);

        host.tap(host.findDrawing("hud_pause"));
        assertNotNull(host.find("modal_pause"));
        assertTrue(paused());
        assertEquals(View.VISIBLE, banner.getVisibility());

        // BACK on the pause modal resumes the game, and a second of frames passes before the
        // checks.
        host.key(Input.Keys.BACK);
        host.seconds(1);
        assertNull(host.find("modal_pause"));
        assertFalse(paused());
        assertEquals(View.GONE, banner.getVisibility());

        // Each pause shows a quote or advice drawn at random.
        Set<String> advice = new HashSet<>();
        // Up to ten pauses are sampled, stopping as soon as two different texts are seen. The text
        // is read from the last child of the titlebar group.
        for (int i = 0; i < 10 && advice.size() < 2; i++) {
            host.tap(host.findDrawing("hud_pause"));
            advice.add(((Label) ((Group) host.find("titlebar")).getChildren().peek()).getText().toString());
            host.key(Input.Keys.BACK);
            host.seconds(1);
        }
        assertEquals(2, advice.size());

        host.tap(host.findDrawing("hud_pause"));
        host.seconds(1);
        host.tap(host.findDrawing("gameplay_modals_btnreload"));
        assertTrue(host.screen() instanceof GamePlayScreen);
        assertNotSame(level, host.screen());
        assertEquals(2, LevelsManager.getCurrentLevel().getNumber());

        host.seconds(1);
        host.tap(host.findDrawing("hud_pause"));
        host.seconds(1);
        // The levels button returns to MenuScreen, where level box 1 is found again.
        host.tap(host.findDrawing("gameplay_modals_btnlevels"));
        assertTrue(host.screen() instanceof MenuScreen);
        assertNotNull(host.find("1"));
    }

    @Test
    public void losingShowsTheLoseModalAndRetryPlaysTheLevelAgain() throws Exception {
        startWithTouch();
        playLevel(37);
        GamePlayScreen level = (GamePlayScreen) host.screen();
        // The hold sits five pixels from the left edge until the lose modal appears, bounded by
        // 600. Level 37 must be lost this way.
        host.hold(5);
        host.until(() -> host.find("modal_lose") != null, 600);
        host.release(5);
        // The win modal must not show together with the lose modal.
        assertNull(host.find("modal_win"));

        host.seconds(1);
        assertOverlayCoversTheStage("modal_lose");
        host.tap(host.findDrawing("gameplay_modals_btnreload"));
        assertTrue(host.screen() instanceof GamePlayScreen);
        assertNotSame(level, host.screen());
        assertEquals(37, LevelsManager.getCurrentLevel().getNumber());
        assertNull(host.find("modal_lose"));
    }

    @Test
    public void winningWithThePlantSavesBothAndNextPlaysTheNextLevelAfterTheAd() throws Exception {
        startWithTouch();
        playLevel(10);
        // The right thumb's height is recorded before moving, so its return to that height can be
        // checked after the plant is taken.
        Actor thumb = GameTestBase.<Stage>field(host.screen(), "mStageHelp").getRoot().findActor("thumbRight");
        float parked = thumb.getY();
        moveRightTo(28);
        float width = host.view.getWidth();
        // Both edges are held at once until the character has an inner body, bounded by 120.
        host.hold(5, width - 5);
        host.until(() -> character().hasInnerBody(), 120);
        host.release(5, width - 5);
        // The help's thumbs came up at the plant and go back down once it is taken.
        host.seconds(2);
        // After two seconds the thumb must be back within 0.5 units of its starting y.
        assertEquals(parked, thumb.getY(), 0.5f);

        host.hold(width - 5);
        host.until(() -> host.find("modal_win") != null, 600);
        host.release(width - 5);
        // Winning level 10 stores it as made and as the last level made, and marks plant 1 as
        // saved.
        assertTrue(prefs().getBoolean(Constants.PREF_LEVEL_MADE + 10));
        assertEquals(10, prefs().getInteger(Constants.PREF_LAST_LEVEL_MADE));
        assertTrue(prefs().getBoolean(Constants.PREF_PLANT_NAME + 1));
        host.seconds(1);
        assertOverlayCoversTheStage("modal_win");
        // The last child of the win modal must be a LeaveActor.
        Actor leaf = ((com.badlogic.gdx.scenes.scene2d.Group) host.find("modal_win")).getChildren().peek();
        assertTrue(leaf instanceof com.lordalin.tinyhope.screens.LeaveActor);

        host.tap(host.findDrawing("gameplay_modals_btnnext"));
        // Right after the tap the current level is still 10, and it only moves on after the pause
        // and resume.
        assertEquals(10, LevelsManager.getCurrentLevel().getNumber());
        // The interstitial covers the game; when it closes the game resumes on the next level.
        host.pauseAndResume();
        assertTrue(host.screen() instanceof GamePlayScreen);
        assertEquals(11, LevelsManager.getCurrentLevel().getNumber());
    }
}
