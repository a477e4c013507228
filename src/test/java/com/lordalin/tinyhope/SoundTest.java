/*
 * Checks the music and effect handling of SoundsPlayer, both through a played level and by calling
 * the shared player directly. The direct test uses a proxy Sound that counts its play calls. The
 * saved state decides what plays: FX lets effects play but not music, and OFF blocks effects too.
 */
package com.lordalin.tinyhope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.ControlManager;
import com.lordalin.tinyhope.util.SoundsPlayer;
import com.lordalin.tinyhope.util.SoundsPlayer.SoundsState;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

public class SoundTest extends GameTestBase {

    private Music theme(String name) {
        return AssetsHandler.assetManager.get("mfx/" + name + ".mp3", Music.class);
    }

    @Test
    public void gameplayMusicFadesInAndFollowsTheScenario() throws Exception {
        storedPrefs().putString(ControlManager.PREF_CONTROL_TYPE, "Touch").commit();
        host = GameHost.startToMenu();
        playLevel(2);
        Music forest = theme("forest_theme");
        assertTrue(forest.isPlaying());
        // The forest theme starts below half volume and reaches full volume, within 0.001, after
        // one second.
        assertTrue(forest.getVolume() < 0.5f);
        host.seconds(1);
        assertEquals(1, forest.getVolume(), 0.001f);

        // Playing level 40 switches to the lab theme.
        playLevel(40);
        assertTrue(theme("lab_theme").isPlaying());
    }

    @Test
    public void soundStatesGateMusicAndEffects() throws Exception {
        host = GameHost.startToMenu();
        AtomicInteger plays = new AtomicInteger();
        Sound effect = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] { Sound.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("play")) plays.incrementAndGet();
                    // Methods returning long get 1, so unboxing to a primitive does not fail on
                    // null; every other method gets null.
                    return method.getReturnType() == long.class ? 1L : null;
                });
        SoundsPlayer player = SoundsPlayer.getInstance();
        Music forest = theme("forest_theme");

        // The first effect plays in the state the player starts with.
        player.playSound(effect);
        assertEquals(1, plays.get());

        player.saveState(SoundsState.FX);
        player.playSound(effect);
        assertEquals(2, plays.get());
        player.playMusic(forest);
        // In FX, neither playMusic nor playFadeMusic starts the forest theme.
        player.playFadeMusic(forest);
        assertFalse(forest.isPlaying());

        player.saveState(SoundsState.OFF);
        player.playSound(effect);
        // In OFF the play count stays at 2.
        assertEquals(2, plays.get());
    }
}
