package com.lordalin.tinyhope.util;

import com.badlogic.gdx.utils.TimeUtils;

/**
 * Play-time clock of the instant build, started by the splash.
 */
public class Timer {

	private static Timer instance;

	private long mStartTime;

	public static Timer getInstance() {
		if (instance == null) {
			instance = new Timer();
		}
		return instance;
	}

	public void Start() {
		// Milliseconds of the wall clock; calling Start again restarts the count.
		mStartTime = TimeUtils.millis();
	}
}
