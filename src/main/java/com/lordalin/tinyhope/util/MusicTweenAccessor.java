/*
 * Lets the tween engine read and set a FadeMusic's volume as one value under tween type VOLUME;
 * other types report zero values and change nothing.
 */
package com.lordalin.tinyhope.util;

import aurelienribon.tweenengine.TweenAccessor;

import com.lordalin.tinyhope.model.FadeMusic;

public class MusicTweenAccessor implements TweenAccessor<FadeMusic> {

	public static final int VOLUME = 0;

	@Override
	public int getValues(FadeMusic target, int tweenType, float[] returnValues) {
		switch (tweenType) {
		case VOLUME:
			returnValues[0] = target.getVolume();
			return 1;
		default:
			return 0;
		}
	}

	@Override
	public void setValues(FadeMusic target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case VOLUME:
			target.setVolume(newValues[0]);
			break;
		default:
			break;
		}
	}
}
