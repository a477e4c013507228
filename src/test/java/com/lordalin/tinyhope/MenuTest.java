/*
 * Tests the main menu page reached through GameHost.startToMenu: the quote text, the sound toggle
 * cycle, signing in and out, the remove-ads purchase that the store answers as unpaid, and the
 * plants, rate and exit modals. It also covers a modal built from notification data. Texts are
 * read from fixed child positions inside each modal group, so these tests depend on the order of
 * those children. NotificationService is a shared instance whose notificationData one test sets,
 * so forgetNotification clears it after every test.
 */
package com.lordalin.tinyhope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.JsonReader;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.Constants;
import com.lordalin.tinyhope.util.LanguagesManager;
import com.lordalin.tinyhope.util.NotificationService;

import org.junit.After;
import org.junit.Test;

public class MenuTest extends GameTestBase {

    @After
    public void forgetNotification() {
        // Clearing the data after each test keeps one test's notification modal out of the menus
        // started by later tests.
        NotificationService.getInstance().notificationData = null;
    }

    private static String text(Actor label) {
        return ((Label) label).getText().toString();
    }

    /**
     * The sign-in label is the sibling placed right after the btn_gplay button in its parent
     * group.
     */
    private Label signInLabel() {
        Actor button = host.find("btn_gplay");
        Group group = button.getParent();
        // indexOf with identity true compares by reference; a button missing from the group would
        // give -1 and so return child 0.
        return (Label) group.getChildren().get(group.getChildren().indexOf(button, true) + 1);
    }

    @Test
    public void mainPageShowsAQuoteOrAdvice() throws Exception {
        host = GameHost.startToMenu();
        // The quote is taken from child 1 of the page group, which is child 1 of the stage root.
        Group page = (Group) host.stage().getRoot().getChildren().get(1);
        String quote = text(page.getChildren().get(1));

        boolean known = false;
        // The text must equal one of water_advice_1 to 60 or water_quote_1 to 5 in lower case. The
        // failure message is the quote itself.
        for (int i = 1; i <= 60; i++) {
            known |= quote.equals(LanguagesManager.getInstance().getString("water_advice_" + i).toLowerCase());
        }
        for (int i = 1; i <= 5; i++) {
            known |= quote.equals(LanguagesManager.getInstance().getString("water_quote_" + i).toLowerCase());
        }
        assertTrue(quote, known);
    }

    @Test
    public void soundButtonGoesThroughOnFxOnlyAndOffAndStoresIt() throws Exception {
        host = GameHost.startToMenu();
        Music theme = AssetsHandler.assetManager.get("mfx/menu_theme.mp3", Music.class);
        assertTrue(theme.isPlaying());

        // Each tap steps ON to FX to OFF and back to ON, storing the state's name under
        // sounds_state. FX stops the theme and ON plays it again.
        host.tap(host.find("menu_btn_sound"));
        assertEquals("FX", prefs().getString("sounds_state"));
        assertNotNull(host.findDrawing("btncloud_sound_fx"));
        assertFalse(theme.isPlaying());

        host.tap(host.find("menu_btn_sound"));
        assertEquals("OFF", prefs().getString("sounds_state"));
        assertNotNull(host.findDrawing("btncloud_sound_off"));

        host.tap(host.find("menu_btn_sound"));
        assertEquals("ON", prefs().getString("sounds_state"));
        assertTrue(theme.isPlaying());
    }

    @Test
    public void signInButtonSignsInAndOutAndShowsWhichItWillDo() throws Exception {
        host = GameHost.startToMenu();
        assertEquals("Sign in", text(signInLabel()));

        host.tap(host.find("btn_gplay"));
        // The sign-in activity is answered with RESULT_OK and an account extra, and one frame then
        // lets the menu update.
        Intent signIn = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        shadowOf(host.activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, "player@example.com"));
        host.frame();
        assertTrue(host.activity.isSignedIn());
        assertEquals("Sign out", text(signInLabel()));
        assertTrue(prefs().getBoolean("gplaysign"));

        host.tap(host.find("btn_gplay"));
        assertFalse(host.activity.isSignedIn());
        assertEquals("Sign in", text(signInLabel()));
        // The default of true makes this assert prove that false was stored, not just that the key
        // is absent.
        assertFalse(prefs().getBoolean("gplaysign", true));
    }

    @Test
    public void removeAdsAsksTheStoreWhichAnswersUnpaid() throws Exception {
        host = GameHost.startToMenu();
        Actor buy = host.findDrawing("menu_btnbuy");
        host.tap(buy);
        assertNotNull(host.find("modal_remove_ads"));

        // After OK the store answers unpaid. The info modal shows transaction_failed as child 3 of
        // its dialog, nothing is stored as purchased and the buy button stays visible.
        host.tap(host.findDrawing("menu_modal_btn_ok"));
        host.frame();
        assertNull(host.find("modal_remove_ads"));
        Group info = host.find("modal_info");
        assertNotNull(info);
        Group dialog = (Group) info.getChildren().get(1);
        assertEquals(LanguagesManager.getInstance().getString("transaction_failed").toLowerCase(),
                text(dialog.getChildren().get(3)));
        assertEquals("", prefs().getString("prefs_purchased"));
        assertTrue(buy.isVisible());

        // One BACK closes the info modal without also opening the exit modal that BACK shows on
        // the bare menu.
        host.key(Input.Keys.BACK);
        assertNull(host.find("modal_info"));
        assertNull(host.find("modal_exit"));
    }

    @Test
    public void plantsModalShowsTheSavedPlants() throws Exception {
        // Only plant 3 is saved, so its big image is drawn and plant 1's is not.
        storedPrefs().putBoolean(Constants.PREF_PLANT_NAME + 3, true).commit();
        host = GameHost.startToMenu();

        host.tap(host.findDrawing("menu_btnleaf"));
        assertNotNull(host.find("modal_plants"));
        assertNotNull(host.findDrawing("big_plant_t3"));
        assertNull(host.findDrawing("big_plant_t1"));

        host.key(Input.Keys.BACK);
        assertNull(host.find("modal_plants"));
    }

    @Test
    public void rateModalShowsOnEveryThirdLaunchAndRatingOpensTheStore() throws Exception {
        // A stored play counter of 2 brings up the rate modal on this launch and raises its
        // appearance count to 1.
        storedPrefs().putInt(Constants.PREF_COUNTER_PLAYED, 2).commit();
        host = GameHost.startToMenu();
        Group rate = host.find("modal_rate");
        assertNotNull(rate);
        assertEquals("rate it on google play and help us make more levels.",
                text(((Group) rate.getChildren().get(1)).getChildren().peek()));
        assertEquals(1, prefs().getInteger(Constants.PREF_COUNTER_RATE_MODAL_APPEARANCES));

        host.tap(host.findDrawing("menu_modal_btn_ok"));
        // OK opens the store page for the free package and stores the rated flag.
        assertEquals("market://details?id=com.lordalin.tinyhope.free",
                openedUri());
        assertTrue(prefs().getBoolean(Constants.PREF_STORE_RATED));
        assertNull(host.find("modal_rate"));
    }

    @Test
    public void rateModalStaysAwayOnOtherLaunchesOrOnceRated() throws Exception {
        // Counters of 3, and then 5 with rated stored, both launch without the modal. host.finish
        // ends the first launch so the second one reads the new values.
        storedPrefs().putInt(Constants.PREF_COUNTER_PLAYED, 3).commit();
        host = GameHost.startToMenu();
        assertNull(host.find("modal_rate"));
        host.finish();

        storedPrefs().putInt(Constants.PREF_COUNTER_PLAYED, 5).putBoolean(Constants.PREF_STORE_RATED, true).commit();
        host = GameHost.startToMenu();
        assertNull(host.find("modal_rate"));
    }

    @Test
    public void backShowsTheExitModalWhoseOkLeavesTheGame() throws Exception {
        host = GameHost.startToMenu();
        // The first BACK opens the exit modal and the second closes it; only OK on that modal
        // finishes the activity.
        host.key(Input.Keys.BACK);
        assertNotNull(host.find("modal_exit"));
        host.key(Input.Keys.BACK);
        assertNull(host.find("modal_exit"));

        host.key(Input.Keys.BACK);
        host.tap(host.findDrawing("menu_modal_btn_ok"));
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void notificationShowsItsFirstNewModalOnlyAndStoresItsPreference() throws Exception {
        // The three modal entries differ only by hash and are followed by a pref entry that sets
        // adProvider to the string admob.
        String entry = "{\"type\":\"modal\",\"body\":\"New levels are out\",\"hash\":\"%s\","
                + "\"option\":[{\"type\":\"link\",\"href\":\"http://example.org/news\"},{\"type\":\"cancel\"}]},";
        NotificationService.getInstance().notificationData = new JsonReader().parse("{\"signal\":["
                + String.format(entry, "n0") + String.format(entry, "n1") + String.format(entry, "n2")
                + "{\"type\":\"pref\",\"key\":\"adProvider\",\"var\":\"str\",\"value\":\"admob\"}]}");
        // Hash n0 is stored as false, and n1 is the modal shown. After OK, n1 is stored as false
        // while n2 stays unstored and reads the default of true.
        storedPrefs().putBoolean("n0", false).commit();
        host = GameHost.startToMenu();
        host.frame();
        assertEquals("admob", prefs().getString("adProvider"));
        Group modal = host.find("modal_generic");
        assertNotNull(modal);

        host.tap(host.findDrawing("menu_modal_btn_ok"));
        // OK on the generic modal opens the href of its link option.
        assertEquals("http://example.org/news", openedUri());
        assertNull(host.find("modal_generic"));
        assertFalse(prefs().getBoolean("n1", true));
        assertTrue(prefs().getBoolean("n2", true));
    }
}
