/*
 * Describes one kind of level element by its lookup key, texture and fixture keys, collision
 * filter bits and category. Its predicates classify the element by substrings of the key, so one
 * key may satisfy several of them.
 */
package com.lordalin.tinyhope.model;

import com.lordalin.tinyhope.enums.RobotType;

public class ElementType {

	public enum ElementCategory {
		BODY, TRIGGER, JOINT
	};

	public ElementCategory mCategory = ElementCategory.BODY;

	public String mKey;
	
	public String mKeyTexReg;
	
	public String mKeyFixture;

	public int mCategoryBits = 1;

	/**
	 * Mask -1 sets all bits, so by default the element collides with every category.
	 */
	public int mMaskBits = -1;

	public boolean isComplex() {

		// Any other value, null included, counts as complex.
		if ("".equals(mKeyFixture)) {
			return false;
		}
		
		return true;
	}

	public boolean isBlob() {
		return mKey.contains("blob");
	}

	public boolean isPushButton() {
		return mKey.contains("push_button");
	}

	public boolean isSwitchButton() {
		return mKey.contains("switch_button");
	}

	public boolean isKeyButton() {
		return mKey.contains("key_button");
	}

	public boolean isGateLight() {
		return mKey.contains("gate_light");
	}

	public boolean isCooler() {
		// Keys containing cooler_ground are excluded even though they also contain cooler.
		return mKey.contains("cooler")
				&& !mKey.contains("cooler_ground");
	}

	public boolean isMagnet() {
		return mKey.contains("magnet");
	}

	public boolean isCheckpoint() {
		return mKey.contains("checkpoint");
	}

	public boolean isToxicWater() {
		return mKey.contains("toxic_water");
	}

	public boolean isRobot() {
		return RobotType.getByName(mKey) != null;
	}

	public boolean hasLight() {
		return isGateLight() || mKey.contains("pillar")
				|| mKey.contains("boxlight") || mKey.contains("locking_base");
	}

	public boolean isLaser() {
		return mKey.contains("laser_support");
	}
	
	public boolean isEngine() {
		return mKey.contains("engine");
	}
}
