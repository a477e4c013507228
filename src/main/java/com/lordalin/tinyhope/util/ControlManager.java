/*
 * Turns player input into a movement ActionResponse for the chosen control scheme, which is kept
 * in preferences. As an input listener it records held touch pointers and the last direction key.
 * resolve reads that state, or the accelerometer, and returns LEFT, RIGHT, DOWN or null, with a
 * strength in val. One shared instance comes from getInstance until dispose drops it.
 */
package com.lordalin.tinyhope.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Preferences;
import com.lordalin.tinyhope.enums.ActionResponse;

import java.util.ArrayList;

public class ControlManager extends InputAdapter {

	public static String PREF_CONTROL_TYPE = "control_type";

	public enum ControlType {
		Touch, Accelerometer, Keys
	};

	private static ControlManager instance;

	/**
	 * Pointer ids currently down, in press order; emptied by touchUp or clearControl.
	 */
	private ArrayList<Integer> mTouchIndex = new ArrayList<Integer>();
	private ActionResponse mKeysResponse = null;

	public static ControlManager getInstance() {
		if (instance == null) {
			instance = new ControlManager();
		}
		return instance;
	}

	public static void dispose() {
		instance = null;
	}

	private ControlType getDefaultControl() {
		if(Tools.isDesktop()) {
			return ControlType.Keys;
		} 
		// On a device nothing is chosen until the player picks touch or tilt in the controls
		// modal, which the first level played shows.
		return null;
	}
	
	public ControlType getControlType() {
		Preferences pref = Tools.getPreferences(Constants.PREFS_NAME);
		String pref_control = pref.getString(PREF_CONTROL_TYPE);
		// A saved name is turned back into the enum, so it must be one written by saveControlType;
		// with nothing saved the platform default applies, which may be null.
		if (!"".equals(pref_control)) {
			return ControlType.valueOf(pref_control);
		}

		return getDefaultControl();
	}

	public void saveControlType(ControlType pControlType) {
		Preferences pref = Tools.getPreferences(Constants.PREFS_NAME);
		pref.putString(ControlManager.PREF_CONTROL_TYPE, pControlType.toString());
		pref.flush();

	}

	/**
	 * Touch and key responses are forced to full strength 1, while tilt keeps its own val; a null
	 * or unrecognised scheme gives null.
	 */
	public ActionResponse resolve(ControlType pControlType, float pTouchMiddle) {
		if (pControlType == ControlType.Touch) {
			ActionResponse response = resolveTouch(pTouchMiddle);
			if (response != null) {
				response.val = 1;
			}
			return response;
		} else if (pControlType == ControlType.Accelerometer) {
			return resolveAccelerometer();
		} else if (pControlType == ControlType.Keys) {
			if (mKeysResponse != null) {
				mKeysResponse.val = 1;
			}
			return mKeysResponse;
		}

		return null;
	}

	private ActionResponse resolveTouch(float pTouchMiddle) {
		ActionResponse response = null;

		if (mTouchIndex.size() >= 2) {

			float middle = Gdx.graphics.getWidth() / 2;
			ActionResponse tmpResponse;

			for (int i = 0; i < mTouchIndex.size(); i++) {

				if (Gdx.input.getX(mTouchIndex.get(i)) > middle) {
					tmpResponse = ActionResponse.RIGHT;
				} else {
					tmpResponse = ActionResponse.LEFT;
				}

				if (response == null) {
					response = tmpResponse;
					continue;
				}

				// Two or more fingers: all on one side give that side and fingers on both sides
				// give DOWN, e.g. on a 1000 px screen touches at 100 and 900 give DOWN.
				if (response != tmpResponse) {
					response = ActionResponse.DOWN;
					break;
				}
			}
		} else if (mTouchIndex.size() == 1) {
			// One finger: x below 20% or above 80% of the width always steers that way, e.g. below
			// 200 or above 800 on 1000 px; between them the side of pTouchMiddle decides.
			float leftBorder = Gdx.graphics.getWidth() * .2f;
			float rightBorder = Gdx.graphics.getWidth() * .8f;
			float x = Gdx.input.getX(mTouchIndex.get(0));
			if (x < leftBorder) {
				response = ActionResponse.LEFT;
			} else if (x > rightBorder) {
				response = ActionResponse.RIGHT;
			} else if (x > pTouchMiddle) {
				response = ActionResponse.RIGHT;
			} else {
				response = ActionResponse.LEFT;
			}

		}

		return response;
	}

	private ActionResponse resolveAccelerometer() {

		ActionResponse response = null;

		// In tilt mode any touch means DOWN.
		if (mTouchIndex.size() >= 1) {
			return ActionResponse.DOWN;
		}

		float direction = 1;

		if (Gdx.input.getRotation() == 270) {
			direction = -1;
		}

		float accely = Gdx.input.getAccelerometerY() * direction;

		// Readings within 0.5 of zero give null; beyond that val is |accely|/3 capped at 1, so 1.5
		// gives 0.5 and 4.5 gives 1, and it is written onto the shared constant.
		if (accely > 0.5f) {
			response = ActionResponse.RIGHT;
			float tmpval = (accely / 3);
			response.val = (tmpval > 1 ? 1 : tmpval);
		} else if (accely < -0.5f) {
			response = ActionResponse.LEFT;
			float tmpval = (-accely / 3);
			response.val = (tmpval > 1 ? 1 : tmpval);
		}

		return response;
	}

	public void clearControl() {
		if (getControlType() != ControlType.Keys) {
			mTouchIndex.clear();
		}
	}

	// LISTENER////////////////////////////////////////////////

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.LEFT) {
			mKeysResponse = ActionResponse.LEFT;
		} else if (keycode == Keys.RIGHT) {
			mKeysResponse = ActionResponse.RIGHT;
		} else if (keycode == Keys.DOWN) {
			mKeysResponse = ActionResponse.DOWN;
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		mKeysResponse = null;
		// A direction key that is still held takes over again.
		for (int key : new int[] { Keys.LEFT, Keys.RIGHT, Keys.DOWN }) {
			// Keys are replayed in the order LEFT, RIGHT, DOWN, so when several are still held the
			// later one in that order wins.
			if (key != keycode && Gdx.input.isKeyPressed(key)) {
				keyDown(key);
			}
		}
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		mTouchIndex.add(pointer);
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// The cast picks remove(Object), so the pointer id itself is removed, not the element at
		// that index.
		mTouchIndex.remove((Integer) pointer);
		return false;
	}

}
