/*
 * Wraps a Music track and remembers the last volume set, starting at 1, so callers can read it
 * back and change it step by step.
 */
package com.lordalin.tinyhope.model;

import com.badlogic.gdx.audio.Music;

public class FadeMusic {

    private Music mMusic;
    private float mVolume;

    public FadeMusic(Music music) {
        mVolume = 1;
        mMusic = music;
    }

    public void setVolume(float volume) {
        mVolume = volume;
        mMusic.setVolume(volume);
    }

    public float getVolume() {
        return mVolume;
    }

    public void play() {
        mMusic.play();
    }

    public void pause() {
        mMusic.pause();
    }
}
