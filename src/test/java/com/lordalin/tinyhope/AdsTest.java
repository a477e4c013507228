/*
 * Drives the free build's ads through ScreenManager on a host started to the menu, reading
 * MainActivity's private ad fields by reflection. It checks that the banner view follows showAds,
 * that each interstitial load allows exactly one show, and that a shown rewarded ad is swapped for
 * a new one. It also checks how the next button after a won level chooses between showing an ad
 * and opening the next level.
 */
package com.lordalin.tinyhope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lordalin.tinyhope.free.MainActivity;
import com.lordalin.tinyhope.util.ControlManager;
import com.lordalin.tinyhope.util.LevelsManager;
import com.lordalin.tinyhope.util.ScreenManager;

import org.junit.Test;

import java.lang.reflect.Field;

public class AdsTest extends GameTestBase {

    @Test
    public void bannerShowsAndHidesThroughTheHandler() throws Exception {
        host = GameHost.startToMenu();
        View banner = field(host.activity, "adUsedView");
        assertEquals(View.GONE, banner.getVisibility());

        ScreenManager.getInstance().showAds(true);
        // showAds reaches the view through the activity's handler, so the looper must run before
        // the visibility changes.
        host.idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        ScreenManager.getInstance().showAds(false);
        host.idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void anInterstitialShowsOnceAfterEachLoad() throws Exception {
        host = GameHost.startToMenu();
        ScreenManager.getInstance().loadInterAd();
        host.idle();
        assertTrue(ScreenManager.getInstance().showInterAd());
        host.idle();
        // The first show used up the loaded interstitial, so a second show fails until loadInterAd
        // runs again.
        assertFalse(ScreenManager.getInstance().showInterAd());

        ScreenManager.getInstance().loadInterAd();
        host.idle();
        assertTrue(ScreenManager.getInstance().showInterAd());
    }

    @Test
    public void aShownRewardedAdIsReplacedByANewOneWhenItCloses() throws Exception {
        host = GameHost.startToMenu();
        RewardedAd first = field(host.activity, "rewardedAd");
        assertTrue(ScreenManager.getInstance().showRewardedAd());
        host.idle();
        assertNotSame(first, field(host.activity, "rewardedAd"));
        assertTrue(ScreenManager.getInstance().showRewardedAd());
    }

    @Test
    public void nextLevelShowsTheRewardedAdWhenNoInterstitialIsReadyAndNoAdOffline() throws Exception {
        // Stored before the host starts so the game reads it at startup.
        storedPrefs().putString(ControlManager.PREF_CONTROL_TYPE, "Touch").commit();
        host = GameHost.startToMenu();
        winLevel(1);
        // One second lets the win modal appear before its next button is looked up.
        host.seconds(1);
        // Showing the interstitial here uses it up, so none is ready at the next tap.
        assertTrue(ScreenManager.getInstance().showInterAd());
        host.idle();

        RewardedAd rewarded = field(host.activity, "rewardedAd");
        host.tap(host.findDrawing("gameplay_modals_btnnext"));
        // Next showed the rewarded ad instead, and that ad was replaced; the level stays at 1
        // until the game is paused and resumed after the ad.
        assertNotSame(rewarded, field(host.activity, "rewardedAd"));
        assertEquals(1, LevelsManager.getCurrentLevel().getNumber());
        host.pauseAndResume();
        assertEquals(2, LevelsManager.getCurrentLevel().getNumber());

        // Offline neither ad loads: next opens the level at once, and coming back to the game
        // stays on it.
        winLevel(2);
        host.seconds(1);
        // With both received flags false, neither ad counts as loaded, so next cannot show one.
        for (String received : new String[] { "interAdReceived", "rewardedAdReceived" }) {
            Field field = MainActivity.class.getDeclaredField(received);
            field.setAccessible(true);
            field.setBoolean(host.activity, false);
        }
        host.tap(host.findDrawing("gameplay_modals_btnnext"));
        assertEquals(3, LevelsManager.getCurrentLevel().getNumber());
        host.pauseAndResume();
        assertEquals(3, LevelsManager.getCurrentLevel().getNumber());
    }
}
