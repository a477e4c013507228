/*
 * Plays sound effects. beginContact inspects the string user data of two touching physics bodies
 * and picks a box or rubber-ball sound from their speeds, while the remaining public methods each
 * play one fixed clip. Every clip is fetched by path from the shared asset manager and handed to
 * the sounds player.
 */
package com.lordalin.tinyhope.util;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;

public class FxHelper {

	private static void playSound(String pSoundId) {
		// The sound must already be loaded in the asset manager; get fails for a path that was
		// never loaded.
		final Sound sound = AssetsHandler.assetManager.get(pSoundId, Sound.class);
		SoundsPlayer.getInstance().playSound(sound);
	}

	public static void beginContact(Body pBodyA, Body pBodyB) {

		String id_a = (String) pBodyA.getUserData();
		String id_b = (String) pBodyB.getUserData();

		// Bodies without user data make no sound; ids are matched by substring, not equality.
		if (id_a == null || id_b == null) {
			return;
		}

		// ============ FX && sound ===============//
		if ((id_a.contains("box"))) {
			hitBox(pBodyA, pBodyB);
			draggingBox(pBodyA, pBodyB);
		} else if ((id_b.contains("box"))) {
			hitBox(pBodyB, pBodyA);
			draggingBox(pBodyB, pBodyA);
		}

		// The box and ball checks are independent, so one contact can play both sounds; in each
		// check body A is tested first.
		if ((id_a.contains("rubber_ball"))) {
			bouncyBall(pBodyA, pBodyB);
		} else if (id_b.contains("rubber_ball")) {
			bouncyBall(pBodyB, pBodyA);
		}
	}

	private static boolean draggingBox(Body pBox, Body pElement) {
		// Plays only for a box on a platform moving sideways faster than 5 while turning slower
		// than 0.1, that is sliding rather than tumbling.
		if (((String) pElement.getUserData()).contains("platform")) {
			if (Math.abs(pBox.getLinearVelocity().x) > 5f) {
				if(Math.abs(pBox.getAngularVelocity()) < 0.1f) {
					playSound("sfx/box_dragging.mp3");
					return true;
				}
			}
		}
		return false;
	}

	private static boolean hitBox(Body pBox, Body pElement) {
		// Water takes precedence over speed: it plays even for slow contacts and returns false;
		// otherwise a vertical speed above 6 plays the floor hit.
		if (((String) pElement.getUserData()).contains("WATER")) {
			playSound("sfx/box_hit_water.mp3");
		} else if (Math.abs(pBox.getLinearVelocity().y) > 6f) {
			playSound("sfx/box_hit_floor.mp3");
			return true;
		}
		return false;
	}

	private static void bouncyBall(Body pRubberBall, Body pElement) {
		if (Math.abs(pRubberBall.getLinearVelocity().y) > 3f) {
			playSound("sfx/ball_bouncing.mp3");
		}
	}

	/////////////////////////////SOUNDS ONLY/////////////////////////

	public static void airState() {
		playSound("sfx/air_state.mp3");
	}

	public static void waterState() {
		playSound("sfx/water_state.mp3");
	}

	public static void iceState() {
		playSound("sfx/ice_state.mp3");
	}

	public static void openDoor() {
		playSound("sfx/door_open.mp3");
	}

	public static void closeDoor() {
		playSound("sfx/door_close.mp3");
	}

	public static void fanOn() {
		playSound("sfx/fan_on.mp3");
	}

	public static void fanOff() {
		playSound("sfx/fan_off.mp3");
	}

	public static void magnetOn() {
		playSound("sfx/magnet_on.mp3");
	}

	public static void magnetOff() {
		playSound("sfx/magnet_off.mp3");
	}

	public static void laserOn() {
		playSound("sfx/laser_on.mp3");
	}

	public static void laserOff() {
		playSound("sfx/laser_off.mp3");
	}

	public static void checkpointOn() {
		playSound("sfx/checkpoint_on.mp3");
	}

	public static void idleRobot() {
		String[] randomSound = { "sfx/idle_robot_1.mp3", "sfx/idle_robot_2.mp3", "sfx/idle_robot_3.mp3" };
		// MathUtils.random(int) includes both ends, so the index is 0, 1 or 2.
		playSound(randomSound[MathUtils.random(randomSound.length - 1)]);
	}

	public static void waterSplash() {
		playSound("sfx/water_splash.mp3");
	}

	public static void voxMocking() {
		playSound("sfx/vox_mocking.mp3");
	}

	public static void voxSnoreIn() {
		playSound("sfx/vox_snore_in.mp3");
	}

	public static void voxSnoreOut() {
		playSound("sfx/vox_snore_out.mp3");
	}

	public static void voxDenying() {
		playSound("sfx/vox_denying.mp3");
	}

	public static void voxScary() {
		playSound("sfx/vox_scary.mp3");
	}

	public static void voxDying() {
		playSound("sfx/vox_dying.mp3");
	}

	public static void voxPushing() {
		playSound("sfx/vox_pushing.mp3");
	}

	public static void voxCrushed() {
		playSound("sfx/vox_crushed.mp3");
	}

	public static void voxYeah() {
		playSound("sfx/vox_yeah.mp3");
	}

}
