/*
 * Stores Touch as the control type, wins level 56, taps the gameplay_modals_btnnext drawing and,
 * after a pause and resume, expects the story-end screen; a centre touch at five seconds keeps it,
 * and only once the screen's mIsEnded field reads true does a touch lead to the menu.
 */
package com.lordalin.tinyhope;

import static org.junit.Assert.assertTrue;

import com.lordalin.tinyhope.screens.MenuScreen;
import com.lordalin.tinyhope.screens.StoryEndScreen;
import com.lordalin.tinyhope.util.ControlManager;

import org.junit.Test;

public class StoryEndTest extends GameTestBase {

    @Test
    public void lastLevelWonLeadsToTheEndingStoryAndBackToTheMenu() throws Exception {
        storedPrefs().putString(ControlManager.PREF_CONTROL_TYPE, "Touch").commit();
        host = GameHost.startToMenu();
        winLevel(56);
        host.seconds(1);
        host.tap(host.findDrawing("gameplay_modals_btnnext"));
        host.pauseAndResume();
        assertTrue(host.screen() instanceof StoryEndScreen);

        host.seconds(5);
        host.touch(host.view.getWidth() / 2f, host.view.getHeight() / 2f);
        assertTrue(host.screen() instanceof StoryEndScreen);

        host.until(() -> GameTestBase.<Boolean>fieldOf(host.screen(), "mIsEnded"), 1800);
        host.touch(host.view.getWidth() / 2f, host.view.getHeight() / 2f);
        assertTrue(host.screen() instanceof MenuScreen);
    }
}
