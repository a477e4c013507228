/*
 * Opens level 1 from the menu, which shows the story screen first, and checks both ways on: the
 * story_check drawing, absent after one second and then awaited with host.until, starts gameplay
 * at level 1, while a touch at the view's centre skips straight to gameplay.
 */
package com.lordalin.tinyhope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordalin.tinyhope.screens.StoryScreen;
import com.lordalin.tinyhope.util.LevelsManager;

import org.junit.Test;

public class StoryTest extends GameTestBase {

    /**
     * Goes menu, play button, the actor found by "1", then checks that the story screen is showing
     * before any test step runs.
     */
    private void openFirstLevel() throws Exception {
        host = GameHost.startToMenu();
        host.tap(host.findDrawing("menu_btn_play"));
        host.tap(host.find("1"));
        assertTrue(host.screen() instanceof StoryScreen);
    }

    @Test
    public void storyPlaysBeforeTheFirstLevelThenItsCheckStartsTheLevel() throws Exception {
        openFirstLevel();
        host.seconds(1);
        assertNull(host.findDrawing("story_check"));

        host.until(() -> host.findDrawing("story_check") != null, 600);
        host.tap(host.findDrawing("story_check"));
        assertTrue(host.screen() instanceof GamePlayScreen);
        assertEquals(1, LevelsManager.getCurrentLevel().getNumber());
    }

    @Test
    public void aTouchSkipsTheStory() throws Exception {
        openFirstLevel();
        host.touch(host.view.getWidth() / 2f, host.view.getHeight() / 2f);
        assertTrue(host.screen() instanceof GamePlayScreen);
    }
}
