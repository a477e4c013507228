package com.lordalin.tinyhope.util;

import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.lordalin.tinyhope.model.ElementType;

/**
 * Box2D query run over a button's area. mHit tells whether something that works a button of the
 * given element type is there: the character for every button, and for push buttons also any
 * solid dynamic body such as a box or a ball. The button's own parts are sensors and never count.
 */
public class ButtonQueryCallback implements QueryCallback {

	/**
	 * Never reset here: use a new instance, or clear it, before each query.
	 */
	public boolean mHit;

	private ElementType mElementType;

	public ButtonQueryCallback(ElementType elementType) {
		mElementType = elementType;
	}

	@Override
	public boolean reportFixture(Fixture fixture) {
		if (fixture.isSensor()) {
			// Returning true goes on to the next fixture.
			return true;
		}
		if ("BLOB".equals(fixture.getBody().getUserData())) {
			mHit = true;
		} else if (mElementType.isPushButton()) {
			// Overwriting is harmless: the query stops at the first hit, so mHit was still false
			// here.
			mHit = fixture.getBody().getType() == BodyType.DynamicBody;
		}
		// The query stops at the first hit.
		return !mHit;
	}
}
