/*
 * Maps each robot kind to its sample name, JSON data file and main animation, and finds a kind by
 * its sample name.
 */
package com.lordalin.tinyhope.enums;

public enum RobotType {

	AXBOT("axbot_sample", "axbot.json", "walking"),
	SAWBOT("sawbot_sample", "sawbot.json", "walking"),
	BEETLE("beetle_sample", "beetle.json", "walking"),
	NIKO("niko_sample", "niko.json", "walking"),
	/**
	 * This sample name is bomb_sample, not bombot_sample, so lookups must use that exact string.
	 */
	BOMBOT("bomb_sample", "bombot.json", "flying"),
	SHELLBOT("shellbot_sample", "shellbot.json", "flying");

	public String mSampleName;
	public String mDataFilename;
	public String mMainAnimation;

	RobotType(String name, String dataFilename, String mainAnimation) {
		mSampleName = name;
		mDataFilename = dataFilename;
		mMainAnimation = mainAnimation;
	}

	/**
	 * Scans all six constants for an exact, case-sensitive sample-name match and returns null if
	 * none matches, including when the argument is null.
	 */
	public static RobotType getByName(String robotName) {
		for (RobotType type : RobotType.values()) {
			if (type.mSampleName.equals(robotName))
				return type;
		}
		return null;
	}
}
