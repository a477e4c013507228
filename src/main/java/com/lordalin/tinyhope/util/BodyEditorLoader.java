package com.lordalin.tinyhope.util;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the fixtures of a Box2D Editor JSON file. Each rigid body has a name, an origin, convex
 * polygons and circles, all in units of the body's width, so a scale of the image's width in
 * world units gives the fixture its size.
 */
public class BodyEditorLoader {

	private final Map<String, JsonValue> mBodies = new HashMap<String, JsonValue>();

	public BodyEditorLoader(FileHandle file) {
		JsonValue root = new JsonReader().parse(file);
		// A repeated name replaces the earlier body.
		for (JsonValue body : root.get("rigidBodies")) {
			mBodies.put(body.getString("name"), body);
		}
	}

	public Vector2 getOrigin(String name, float scale) {
		JsonValue origin = getBody(name).get("origin");
		return new Vector2(origin.getFloat("x"), origin.getFloat("y")).scl(scale);
	}

	/**
	 * Adds one fixture per polygon and circle, placed so that the body's position is its origin. A
	 * negative scale mirrors the shapes on that axis.
	 */
	public void attachFixture(Body body, String name, FixtureDef fd, float scaleX, float scaleY) {
		JsonValue rigidBody = getBody(name);
		JsonValue origin = rigidBody.get("origin");
		float originX = origin.getFloat("x");
		float originY = origin.getFloat("y");

		for (JsonValue polygon : rigidBody.get("polygons")) {
			Vector2[] vertices = new Vector2[polygon.size];
			for (int i = 0; i < polygon.size; i++) {
				JsonValue v = polygon.get(i);
				// Subtracting the origin puts it at the body's position. With origin (0.5, 0), a
				// vertex at (1, 1) and scale 2, the result is (1, 2).
				vertices[i] = new Vector2((v.getFloat("x") - originX) * scaleX, (v.getFloat("y") - originY) * scaleY);
			}
			PolygonShape shape = new PolygonShape();
			// Box2D wants convex polygons of at most 8 vertices.
			shape.set(vertices);
			// fd is reused for every fixture, and after the call it still points at a disposed
			// shape.
			fd.shape = shape;
			body.createFixture(fd);
			// Box2D copies the shape into the fixture, so it can be disposed at once.
			shape.dispose();
		}

		for (JsonValue circle : rigidBody.get("circles")) {
			CircleShape shape = new CircleShape();
			shape.setPosition(new Vector2((circle.getFloat("cx") - originX) * scaleX, (circle.getFloat("cy") - originY) * scaleY));
			// A circle cannot be stretched, so only the x scale sets the radius and scaleY is
			// ignored.
			shape.setRadius(circle.getFloat("r") * Math.abs(scaleX));
			fd.shape = shape;
			body.createFixture(fd);
			shape.dispose();
		}
	}

	private JsonValue getBody(String name) {
		JsonValue body = mBodies.get(name);
		if (body == null) {
			// An unknown name is an error, not an empty result.
			throw new IllegalArgumentException("Name '" + name + "' was not found in the physics file.");
		}
		return body;
	}
}
