/*
 * Checks the Play Games achievement path on a host started to the menu. The game constructor
 * registers the achievement and config managers with OSManager, an unlock before sign-in records
 * nothing, and sign-in, showing the list and sign-out work through the helper.
 */
package com.lordalin.tinyhope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.Games;
import com.lordalin.tinyhope.util.Achivements;
import com.lordalin.tinyhope.util.ConfigManager;
import com.lordalin.tinyhope.util.GameHelper;
import com.lordalin.tinyhope.util.OSManager;
import com.lordalin.tinyhope.util.PlayAchievementManager;

import org.junit.Test;

import java.util.Collections;

public class AchievementsTest extends GameTestBase {

    @Test
    public void playAchievementsUnlockOnlyWhenSignedInThroughTheHelper() throws Exception {
        host = GameHost.startToMenu();
        GameHelper helper = new GameHelper(host.activity);
        PlayAchievementManager achievements = new PlayAchievementManager(helper);
        ConfigManager config = new ConfigManager() { };
        // Built only for its constructor's effect of handing both managers to OSManager.
        new TinyHopeGame(host.activity, achievements, config);
        assertSame(achievements, OSManager.getInstance().getAchievementManager());
        assertSame(config, OSManager.getInstance().getConfigManager());

        achievements.saveAchievement(Achivements.FOREST_COMPLETED);
        // Not signed in yet, so the save must leave the unlocked list empty.
        assertEquals(Collections.emptyList(), Games.Achievements.getUnlocked(helper.getApiClient()));

        achievements.signIn();
        // One frame lets the sign-in finish before isSignIn is read.
        host.frame();
        assertTrue(achievements.isSignIn());
        achievements.saveAchievement(Achivements.FOREST_COMPLETED);
        assertEquals(Collections.singletonList("achievement_forest_completed"),
                Games.Achievements.getUnlocked(helper.getApiClient()));

        achievements.showAchivements();
        // The achievements list opens as an activity for result with request code 101.
        assertEquals(101, shadowOf(host.activity).getNextStartedActivityForResult().requestCode);

        achievements.signOut();
        host.frame();
        assertFalse(achievements.isSignIn());
    }
}
