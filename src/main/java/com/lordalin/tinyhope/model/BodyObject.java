/*
 * Bundles a physics body with its actor, id, starting position and active flag; equality depends
 * only on the body.
 */
package com.lordalin.tinyhope.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class BodyObject {

	public Body mBody;
	
	public Actor mActor;

	public long mId = -1;
	
	public Vector2 mInitPosition;
	
	public boolean mActive = true;

	@Override
	public boolean equals(Object object) {

		if (object instanceof BodyObject) {
			BodyObject other = (BodyObject) object;

			return mBody.equals(other.mBody);
		} else {

			return false;
		}
	}
}
