package com.lordalin.tinyhope;

import static org.junit.Assert.assertTrue;

import com.lordalin.tinyhope.screens.MenuScreen;
import com.lordalin.tinyhope.util.AssetsHandler;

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
        GameHost host = GameHost.start();
        int shown = -1;
        // This loop has no time limit, so the test never ends if the menu never shows.
        while (!(host.screen() instanceof MenuScreen)) {
            // Rounds down to 25% steps. For example, progress 0.6 gives (int) 2.4 = 2, which
            // prints 50%.
            int loaded = (int) (AssetsHandler.assetManager.getProgress() * 4) * 25;
            if (loaded != shown) {
                System.out.println("Splash: " + loaded + "% of the assets loaded");
                shown = loaded;
            }
            host.frame();
            Thread.sleep(1);
        }
        host.seconds(2);
        System.out.println("Showing " + host.screen().getClass().getSimpleName());
        assertTrue(host.screen() instanceof MenuScreen);
        host.finish();
    }
}
