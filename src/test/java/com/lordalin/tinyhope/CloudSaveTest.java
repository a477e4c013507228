/*
 * Tests the cloud save tied to Play Games sign-in, keeping saved games in SnapshotsClient's
 * committed store by account and snapshot name and emptying it after each test. signIn answers the
 * sign-in activity the game started for a result, with or without an account. The tests cover a
 * download into the level pages and preferences, an upload after a won level that stops once
 * signed out, and a cancelled sign-in that saves nothing.
 */
package com.lordalin.tinyhope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.SnapshotsClient;
import com.lordalin.tinyhope.util.Constants;
import com.lordalin.tinyhope.util.ControlManager;

import org.junit.After;
import org.junit.Test;

public class CloudSaveTest extends GameTestBase {

    private static final String PLAYER = "player@example.com";
    private static final String SAVE = "SAVED_GAME_SNAPSHOT";

    @After
    public void forgetSaves() {
        SnapshotsClient.clearCommitted();
    }

    /**
     * Pops the activity the game started for a result, so it must come after the game has launched
     * sign-in; a null account sends RESULT_OK with no account extra.
     */
    private void signIn(String account) {
        Intent result = new Intent();
        if (account != null) {
            result.putExtra(GoogleSignIn.EXTRA_ACCOUNT, account);
        }
        Intent signIn = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        shadowOf(host.activity).receiveResult(signIn, Activity.RESULT_OK, result);
    }

    @Test
    public void signInDownloadsTheSavedGameIntoTheLevelPages() throws Exception {
        // The stored save marks levels 1, 2 and 3 won and plant 2 found.
        SnapshotsClient.putCommitted(PLAYER, SAVE, "{\"levels\":[1,2,3],\"plants\":[2]}".getBytes());
        host = GameHost.startToMenu();
        host.tap(host.findDrawing("menu_btn_play"));
        signIn(PLAYER);
        // One frame lets the downloaded save reach the preferences and the level buttons.
        host.frame();

        assertTrue(prefs().getBoolean(Constants.PREF_LEVEL_MADE + 3));
        assertTrue(prefs().getBoolean(Constants.PREF_PLANT_NAME + 2));
        ImageButton four = host.find("4");
        // With levels 1 to 3 won, the button for level 4 is drawn with the level_box region.
        assertEquals("level_box", ((AtlasRegion) ((TextureRegionDrawable) four.getStyle().imageUp).getRegion()).name);
    }

    @Test
    public void aWonLevelIsSavedToTheCloudUntilThePlayerSignsOut() throws Exception {
        // Touch control is stored before start so winLevel's hold on the right edge moves the
        // blob.
        storedPrefs().putString(ControlManager.PREF_CONTROL_TYPE, "Touch").commit();
        host = GameHost.startToMenu();
        signIn(PLAYER);
        winLevel(1);
        // The upload holds exactly level 1 and an empty plant list.
        assertEquals("{\"levels\":[1],\"plants\":[]}", new String(SnapshotsClient.getCommitted(PLAYER, SAVE)));

        host.activity.googleSignOut();
        // Clearing the store after signing out makes the null below show that the second win
        // uploaded nothing.
        SnapshotsClient.clearCommitted();
        winLevel(1);
        assertNull(SnapshotsClient.getCommitted(PLAYER, SAVE));
    }

    @Test
    public void aCancelledSignInLeavesThePlayerSignedOut() throws Exception {
        host = GameHost.startToMenu();
        signIn(null);
        host.frame();
        assertFalse(host.activity.isSignedIn());
        // Asking for a save while signed out must leave the store empty.
        host.activity.saveGame();
        assertNull(SnapshotsClient.getCommitted(PLAYER, SAVE));
    }
}
