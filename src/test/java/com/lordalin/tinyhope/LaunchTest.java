package com.lordalin.tinyhope;

import static org.junit.Assert.assertTrue;

import com.lordalin.tinyhope.screens.MenuScreen;
import com.lordalin.tinyhope.util.AssetsHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private GameHost host;

    @After
    public void tearDown() throws Exception {
        if (host != null) host.finish();
    }

    @Test
    public void launcherShowsTheMenuAfterTheSplashLoadedEverything() throws Exception {
        host = GameHost.startToMenu();
        assertTrue(host.screen() instanceof MenuScreen);
        assertTrue(AssetsHandler.assetManager.isFinished());
    }
}
