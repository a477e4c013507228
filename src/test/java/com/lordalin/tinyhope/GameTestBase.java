package com.lordalin.tinyhope;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.lordalin.tinyhope.model.MainCharacter;
import com.lordalin.tinyhope.util.Constants;
import com.lordalin.tinyhope.util.LevelsManager;
import com.lordalin.tinyhope.util.ScreenManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * A test that runs the game from MainActivity through GameHost and finishes it afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected GameHost host;

    @After
    public void finishGame() throws Exception {
        // Nothing to finish when the test never started the game.
        if (host != null) {
            host.finish();
        }
    }

    /** The game's preferences, as stored before the game starts. */
    protected static SharedPreferences.Editor storedPrefs() {
        // Written through Android before launch. Changes need commit() to be seen by the game when
        // it starts.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit();
    }

    protected static Preferences prefs() {
        // Read through libGDX, so only usable after the game has started.
        return Gdx.app.getPreferences(Constants.PREFS_NAME);
    }

    /** Opens a level as the level pages do, and shows its first frame. */
    protected void playLevel(int number) throws Exception {
        // Pushes the level screen directly, without the level pages' navigation.
        ScreenManager.getInstance().pushScreen(new GamePlayScreen(LevelsManager.getLevelByNumber(number)));
        host.frame();
    }

    /** Plays the level by holding the right side of the screen until the win modal shows. */
    protected void winLevel(int number) throws Exception {
        playLevel(number);
        host.hold(host.view.getWidth() - 5);
        // Up to 600 frames, 10 s at 60 fps.
        host.until(() -> host.find("modal_win") != null, 600);
        host.release(host.view.getWidth() - 5);
    }

    protected MainCharacter character() {
        return fieldOf(host.screen(), "mMainCharacter");
    }

    /** The address of the last page the game opened in a browser or store, or null. */
    protected String openedUri() {
        String uri = null;
        Intent intent;
        // Drains every started activity, so a later call sees only pages opened after this one.
        while ((intent = shadowOf(host.activity).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                uri = intent.getDataString();
            }
        }
        return uri;
    }

    /** field() for conditions, which can't throw. */
    protected static <T> T fieldOf(Object owner, String name) {
        try {
            return field(owner, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a private field, for what the player sees but the game keeps to itself. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        // Walks up the class chain; a field in a subclass hides one of the same name above it. A
        // wrong T fails only at the caller's cast.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
