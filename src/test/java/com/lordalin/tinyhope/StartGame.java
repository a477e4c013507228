package com.lordalin.tinyhope;

import static org.junit.Assert.assertTrue;

import com.lordalin.tinyhope.screens.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game from its launcher, MainActivity, under Robolectric and runs it to the menu,
 * printing the game's log. Run it with `mvn test -Dtest=StartGame`; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        GameHost host = GameHost.startToMenu();
        host.seconds(2);
        System.out.println("Showing " + host.screen().getClass().getSimpleName());
        assertTrue(host.screen() instanceof MenuScreen);
        host.finish();
    }
}
