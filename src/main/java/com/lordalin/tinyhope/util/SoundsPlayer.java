/*
 * Keeps one shared sound controller whose mode (ON, FX or OFF) is stored in the app preferences as
 * the enum constant's name. Every play call reads the saved mode again before it decides anything,
 * so a change made with saveState or saveNextState takes effect on the next call. Fades run as
 * tweens on a private TweenManager that moves only when updateTween is called, so callers must
 * pass it the frame delta for any fade to progress.
 */
package com.lordalin.tinyhope.util;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.lordalin.tinyhope.model.FadeMusic;

public class SoundsPlayer {

    /**
     * playSound is silent only in OFF, while playFadeMusic and the one-argument playMusic need ON.
     * saveNextState steps through the modes in declaration order.
     */
    public enum SoundsState {
        ON,FX,OFF
    }

    /**
     * Created lazily by getInstance, so every caller shares this one instance and the tween
     * manager it holds.
     */
    private static SoundsPlayer sInstance;
    private TweenManager tweenManager;
    private static String PREF_SOUND_STATE = "sounds_state";

    private SoundsPlayer() {
        tweenManager = new TweenManager();
    }


    public static SoundsPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new SoundsPlayer();
        }

        return sInstance;
    }

    public SoundsState getState(){
        // A missing key counts as ON. valueOf throws IllegalArgumentException if the stored text
        // is not one of the three constant names.
        return SoundsState.valueOf(Tools.getPreferences(Constants.PREFS_NAME)
                .getString(PREF_SOUND_STATE, SoundsState.ON.toString()));
    }

    public void saveState(SoundsState newState){
        Preferences prefs = Tools.getPreferences(Constants.PREFS_NAME);
        prefs.putString(PREF_SOUND_STATE,newState.toString());
        prefs.flush();
    }

    public SoundsState saveNextState(){
        // Next step
        Preferences prefs = Tools.getPreferences(Constants.PREFS_NAME);
        // The mode cycles ON to FX to OFF and back to ON. For example, a stored FX is saved and
        // returned as OFF, and an absent key counts as ON, so the first call gives FX.
        SoundsState newSoundsState = SoundsState.valueOf(prefs.getString(PREF_SOUND_STATE, SoundsState.ON.toString()));
        if (newSoundsState == SoundsState.ON){
            newSoundsState = SoundsState.FX;
        }
        else if (newSoundsState == SoundsState.FX){
            newSoundsState = SoundsState.OFF;
        }
        else if (newSoundsState == SoundsState.OFF){
            newSoundsState = SoundsState.ON;
        }
        // Save the new settings
        prefs.putString(PREF_SOUND_STATE, newSoundsState.toString());
        prefs.flush();
        return newSoundsState;
    }


    public void playMusic(Music music){
        playMusic(music, SoundsState.ON);
    }


    /**
     * Play a looping music if needed
     * @param music
     */
    public void playMusic(Music music, SoundsState minimumStateNeeded){
        // This is exact equality, not a threshold: if FX is passed, music plays only while the
        // mode is FX and stays silent under ON.
        if (minimumStateNeeded != getState()){
            return;
        }
        // Skipping music that is already playing keeps it from restarting. A null music is
        // ignored.
        if (music != null && !music.isPlaying()){
            music.setLooping(true);
            music.play();
        }
    }


    /**
     * Pause a playing music
     */
    public void pauseMusic(Music music) {
        // On iOS the music is stopped instead of paused, so a later play starts from the beginning
        // rather than resuming.
        if (Tools.isIOS()) {
            stopMusic(music);
        } else if (music != null && music.isPlaying()) {
            music.pause();
        }
    }

    /**
     * Stop the music playing
     */
    public void stopMusic(Music music) {
        if (music != null && music.isPlaying()) {
            music.stop();
        }
    }


    /**
     * Play a music with a fade in at start
     */
    public void playFadeMusic(Music music){
        if (SoundsState.ON == getState()){
            FadeMusic fadeMusic = new FadeMusic(music);
            music.setLooping(true);
            fadeMusic.setVolume(0);
            fadeMusic.play();
            // The volume reaches 1 only after 0.5 seconds of deltas have been fed through
            // updateTween. Without those updates it stays at 0.
            Tween.to(fadeMusic, MusicTweenAccessor.VOLUME, 0.5f).target(1).start(tweenManager);
        }
    }

    /**
     * Pause a music with a fade out
     */
    public void pauseFadeMusic(final Music music){
        final FadeMusic fadeMusic = new FadeMusic(music);
        // No sound-mode check here. The callback tests the COMPLETE bit, so the pause happens only
        // once the volume has reached 0, after 0.5 seconds of updates.
        Tween.to(fadeMusic, MusicTweenAccessor.VOLUME, 0.5f).target(0).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                if ((i & TweenCallback.COMPLETE) != 0){
                    fadeMusic.pause();
                }
            }
        }).start(tweenManager);
    }

    public void updateTween(float delta){
        tweenManager.update(delta);
    }

    public void playSound(Sound sound){
        // Effects play in both ON and FX.
        if(SoundsState.OFF != getState()){
            sound.play();
        }
    }
}
