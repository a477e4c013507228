/*
 * Simulates a soft, ring-shaped body. createPhysics places 30 small dynamic boxes on a circle of
 * radius 2, hinges each box to its neighbour with an angle-limited revolute joint and braces the
 * ring with spring distance joints, then loads the mesh and shader. Each render call advances any
 * fade, steers toward a point set by moveTo, rebuilds a textured triangle fan around the segments'
 * mean position and draws it. moveAction moves the ring with forces instead, while activateBodies
 * snaps it back into a perfect circle. createPhysics must run before the other methods, because it
 * creates the lists, mesh and shader they use.
 */
package com.lordalin.tinyhope.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.lordalin.tinyhope.enums.ActionResponse;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.Tools;

import java.util.ArrayList;

public class Blob extends StateOfMatter {

	/**
	 * Count of ring bodies and of outer fan vertices; the loops in the class run to this constant
	 * rather than to the list size.
	 */
	public static final int BLOB_SEGMENTS = 30;
	/**
	 * Vertex capacity of the mesh; the fan needs only BLOB_SEGMENTS + 2 = 32 vertices.
	 */
	public static final int BLOB_SIZE = 150;

	/**
	 * Offsets inside one vertex of the float array (x, y, packed colour, u, v), so each vertex
	 * takes VERTEX_SIZE = 5 floats.
	 */
	public static final int VERTEX_INDEX_X = 0;
	public static final int VERTEX_INDEX_Y = 1;
	public static final int COLOR_INDEX = 2;
	public static final int TEXTURECOORDINATES_INDEX_U = 3;
	public static final int TEXTURECOORDINATES_INDEX_V = 4;
	public static final int VERTEX_SIZE = 5;

	/**
	 * Segment bodies in ring order; segment i starts at angle i * 2π/30, measured from +y toward
	 * +x.
	 */
	private ArrayList<Body> mBlobSegments;
	/**
	 * Holds only the inner distance joints; the revolute joints are kept only by the world.
	 */
	private ArrayList<Joint> mJoints;

	private Mesh mMesh;
	private TextureRegion mTexRegBlob;

	/**
	 * Copied so that fades change this blob's colour and not the shared Color.WHITE constant.
	 */
	private Color mColor = Color.WHITE.cpy();
	/**
	 * World-unit distance that each outer vertex is moved away from the centre when the mesh is
	 * built.
	 */
	private static float maxDistGlow = 0.5f;
	/**
	 * Ring radius used both at creation and when updateCenter rebuilds the circle.
	 */
	private static float radius = 2.0f;

	private ShaderProgram mShader;

	/**
	 * True between createPhysics and destroyPhysics; render draws nothing while it is false.
	 */
	private boolean mUpdate;
	/**
	 * Target set by moveTo; only its x is followed, and it is cleared once reached.
	 */
	private Vector2 mToPoint;
	private AlphaAction mAlphaAction;

	/**
	 * The blob texture must already be loaded in the asset manager; no bodies, mesh or shader
	 * exist until createPhysics.
	 */
	public Blob(World world, OrthographicCamera camera) {

		super(world, camera);
		
		Texture textureBlob = AssetsHandler.assetManager.get("gfx/blob.png");
		
		mTexRegBlob = new TextureRegion(textureBlob);
	}

	@Override
	public void createPhysics(Vector2 position) {

		mBlobSegments = new ArrayList<Body>();
		mJoints = new ArrayList<Joint>();

		// Creates mesh for rendering
		mMesh = new Mesh(false, BLOB_SIZE, 0, new VertexAttribute(
				Usage.Position, 2, "a_position"), new VertexAttribute(
				Usage.ColorPacked, 4, "a_color"), new VertexAttribute(
				Usage.TextureCoordinates, 2, "a_texCoords"));

		PolygonShape shape = new PolygonShape();
		// Half-extents, so each box is 0.4 by 0.1; the circumference 2π·2 ≈ 12.57 split over 30
		// segments gives about 0.42 between centres, so neighbouring boxes almost touch.
		shape.setAsBox(0.2f, 0.05f);

		float increment = (float) (Math.PI * 2 / BLOB_SEGMENTS);
		float angle;

		for (int i = 0; i < BLOB_SEGMENTS; i++) {

			angle = i * increment;

			BodyDef bd = new BodyDef();
			bd.type = BodyType.DynamicBody;
			// Rotating by -angle aligns the box's local x axis with the circle's tangent, pointing
			// toward the next segment.
			bd.angle = -angle;

			// Sine for x and cosine for y put segment 0 straight above the position and continue
			// clockwise.
			bd.position.x = position.x + MathUtils.sin(angle) * radius;
			bd.position.y = position.y + MathUtils.cos(angle) * radius;

			Body body = mWorld.createBody(bd);
			body.setUserData("BLOB");

			FixtureDef fixtureDef = new FixtureDef();
			fixtureDef.filter.categoryBits = 4;
			fixtureDef.shape = shape;
			fixtureDef.density = 1;

			body.createFixture(fixtureDef);

			mBlobSegments.add(body);
		}

		// Fixtures keep their own copy of the shape, so the native shape can be released once the
		// loop is done.
		shape.dispose();

		// Create all the outer joints
		for (int i = 0; i < BLOB_SEGMENTS; i++) {

			// Wraps the last index to 0 so the 30 revolute joints close the ring.
			int next = i == BLOB_SEGMENTS - 1 ? 0 : i + 1;

			Body a = mBlobSegments.get(i);
			Body b = mBlobSegments.get(next);

			RevoluteJointDef def = new RevoluteJointDef();
			// Local point (0.2, 0) is the box's leading end, in the gap between this segment and
			// the next, and it becomes the hinge.
			def.initialize(a, b, a.getWorldPoint(new Vector2(0.2f, 0f)));
			def.lowerAngle = -0.2617994f;
			def.upperAngle = 0.2617994f;
			def.enableLimit = true;

			mWorld.createJoint(def);
		}

		// Inner distance joints that keep the blob's shape
		for (int i = 0; i < BLOB_SEGMENTS; i++) {
			// Pairs segment i with i+2, i+6, i+10 and so on; since k > i each pair is joined once,
			// giving 112 braces (7 for each of i = 0–3, down to 1 for each of i = 24–27).
			for (int k = i + 2; k < BLOB_SEGMENTS; k += 4) {
				Body a = mBlobSegments.get(i);
				Body b = mBlobSegments.get(k);

				// Soft springs at 0.9 Hz with damping ratio 0.5 let the ring squash and recover
				// instead of staying rigid.
				DistanceJointDef def = jointParts(a, b, 0.9f, 0.5f);

				Joint j = mWorld.createJoint(def);
				mJoints.add(j);
			}
		}

		// Program flag
		mUpdate = true;

		// Load shader
		FileHandle vertexShader = Gdx.files.internal("shaders/default.vert");
		FileHandle fragmentShader = Gdx.files.internal("shaders/default.frag");

		// A failed compile is only logged; render still uses the program.
		mShader = new ShaderProgram(vertexShader, fragmentShader);

		if (!mShader.isCompiled()) {
			Gdx.app.log("Problem loading shader:", mShader.getLog());
		}
	}

	@Override
	public void destroyPhysics() {

		// Cleared first so that render stops reading the bodies that are about to be destroyed.
		mUpdate = false;

		for (int i = 0; i < BLOB_SEGMENTS; i++) {

			Body body = mBlobSegments.get(i);
			// Box2D also destroys each joint attached to a body when that body is destroyed.
			mWorld.destroyBody(body);
		}
	}

	/**
	 * Rest length is the centre distance at creation, so the braces keep the initial circle's
	 * proportions.
	 */
	private DistanceJointDef jointParts(Body a, Body b, float frequency,
			float damping) {

		DistanceJointDef def = new DistanceJointDef();
		def.initialize(a, b, a.getWorldCenter(), b.getWorldCenter());
		def.frequencyHz = frequency;
		def.dampingRatio = damping;
		return def;
	}

	public void update() {
	}

	@Override
	public void moveAction(ActionResponse actionResponse) {

		float amountX = 0;
		float amountY = 0;

		if (actionResponse == ActionResponse.LEFT) {
			amountX = -actionResponse.val;
		} else if (actionResponse == ActionResponse.RIGHT) {
			amountX = actionResponse.val;
		}

		if (actionResponse == ActionResponse.DOWN) {
			amountY = -1f;
		}

		if (amountX == 0 && amountY == 0) {
			return;
		}

		// outer joints
		for (int i = 0; i < BLOB_SEGMENTS; i++) {

			int next = i == BLOB_SEGMENTS - 1 ? 0 : i + 1;

			Body a = mBlobSegments.get(i);
			Body b = mBlobSegments.get(next);

			// Unit vector from this segment to the next, which is the clockwise tangent.
			float diffx = b.getPosition().x - a.getPosition().x;
			float diffy = b.getPosition().y - a.getPosition().y;
			float div = (float) Math.sqrt(diffx * diffx + diffy * diffy);
			// Avoids dividing by zero when two neighbours overlap.
			if (div < 1E-4f) {
				div = 1;
			}

			diffx /= div;
			diffy /= div;

			// With amountX = val, the top segment (tangent about (1, 0)) gets about 2·val
			// sideways, the bottom one gets about 0 and side segments get ±val vertically, which
			// rolls the ring. Force is applied only while |vx| ≤ 25 or when it opposes the current
			// motion, so braking still works at speed, while a DOWN push (amountX 0) is skipped
			// above that speed.
			if (Math.abs(a.getLinearVelocity().x) <= 25) {
				a.applyForceToCenter(amountX + diffx * amountX, amountY + diffy
						* amountX, true);
			} else if (a.getLinearVelocity().x * amountX < 0) {
				a.applyForceToCenter(amountX + diffx * amountX, amountY + diffy
						* amountX, true);
			}
		}
	}

	@Override
	public void render() {

		if (!mUpdate) {
			return;
		}

		// Blending must be on for the colour's alpha, and so the fades, to show.
		Gdx.gl.glEnable(GL20.GL_BLEND);

		// Modify alpha according to action
		if (mAlphaAction != null) {
			// Advances the fade by the frame time; the action writes its alpha into the Color
			// given to it in setFade.
			mAlphaAction.act(Gdx.graphics.getDeltaTime());
			mColor = mAlphaAction.getColor();
		}

		// Steering runs here, once per drawn frame, before the vertices are read.
		updateToPoint();

		mMesh.setVertices(updateVertices());

		mTexRegBlob.getTexture().bind();

		mShader.begin();
		mShader.setUniformMatrix("u_worldView", mCamera.combined);
		mShader.setUniformi("u_texture", 0);

		// Fan order: the centre vertex, then 30 ring vertices with the first repeated, which draws
		// 30 triangles.
		mMesh.render(mShader, GL20.GL_TRIANGLE_FAN);

		mShader.end();
	}

	@Override
	public Vector2 getCenterPoint() {

		Vector2 v = new Vector2();

		float x = 0;
		float y = 0;

		for (int i = 0; i < BLOB_SEGMENTS; i++) {

			int opposite = (i + (BLOB_SEGMENTS / 2)) % BLOB_SEGMENTS;
			x += (mBlobSegments.get(i).getPosition().x + mBlobSegments.get(
					opposite).getPosition().x) * 0.5f;
			y += (mBlobSegments.get(i).getPosition().y + mBlobSegments.get(
					opposite).getPosition().y) * 0.5f;
		}

		v.x = x / BLOB_SEGMENTS;
		v.y = y / BLOB_SEGMENTS;

		return v;
	}

	/**
	 * Builds 32 vertices (160 floats) for the triangle fan from the current body positions.
	 */
	private float[] updateVertices() {

		// Center vertex, one per segment, and the first segment repeated to close the fan
		float[] vertices = new float[(BLOB_SEGMENTS + 2) * VERTEX_SIZE];

		// Size of the texture region in UV space; halfWidth and halfHeight are fractions of it, so
		// the centre vertex maps to the region's middle.
		float width = mTexRegBlob.getU2() - mTexRegBlob.getU();
		float height = mTexRegBlob.getV2() - mTexRegBlob.getV();
		float halfWidth = 0.5f;
		float halfHeight = 0.5f;

		// Body center
		Vector2 centerPoint = getCenterPoint();

		vertices[VERTEX_INDEX_X] = centerPoint.x;
		vertices[VERTEX_INDEX_Y] = centerPoint.y;
		vertices[COLOR_INDEX] = mColor.toFloatBits();
		vertices[TEXTURECOORDINATES_INDEX_U] = halfWidth * width + mTexRegBlob.getU();
		vertices[TEXTURECOORDINATES_INDEX_V] = halfHeight * height + mTexRegBlob.getV();

		// Outer vertices, one per segment
		for (int i = 0; i < BLOB_SEGMENTS; i++) {

			// Verts
			Vector2 v = mBlobSegments.get(i).getPosition().cpy();

			// Direction from the center to the segment
			float angle = Tools.getAngle(v, centerPoint);

			// Push the vertex outwards to leave room for the glow
			v.x += MathUtils.sin(angle) * maxDistGlow;
			v.y += MathUtils.cos(angle) * maxDistGlow;

			vertices[(i + 1) * VERTEX_SIZE + VERTEX_INDEX_X] = v.x;
			vertices[(i + 1) * VERTEX_SIZE + VERTEX_INDEX_Y] = v.y;

			// Colour
			vertices[(i + 1) * VERTEX_SIZE + COLOR_INDEX] = mColor.toFloatBits();

			// U, V
			double increment = (Math.PI * 2) / BLOB_SEGMENTS;

			// Segment i was placed at angle i, so its texture coordinate uses the same angle.
			float u = ((float) Math.sin(increment * i) * halfWidth) + halfWidth;
			// UVs follow the starting angle, not the current position, so the image stays fixed to
			// the same segments as the ring rolls or deforms; segment 0 gets u 0.5, v 1 (the
			// region's V2 edge) and segment 15 gets u 0.5, v 0.
			float v2 = ((float) Math.cos(increment * i) * halfHeight) + halfHeight;

			vertices[(i + 1) * VERTEX_SIZE + TEXTURECOORDINATES_INDEX_U] = mTexRegBlob
					.getU() + u * width;
			vertices[(i + 1) * VERTEX_SIZE + TEXTURECOORDINATES_INDEX_V] = mTexRegBlob
					.getV() + v2 * height;
		}

		// Complete mesh (repeat first)
		vertices[vertices.length - 5] = vertices[5];
		// Together with the line above, copies vertex 1 (floats 5–9) into floats 155–159, so the
		// fan ends where its ring began.
		vertices[vertices.length - 4] = vertices[6];
		vertices[vertices.length - 3] = vertices[7];
		vertices[vertices.length - 2] = vertices[8];
		vertices[vertices.length - 1] = vertices[9];

		return vertices;
	}

	/**
	 * Teleports every segment onto a circle of radius 2 around center, discarding any deformation,
	 * and gives them the same velocity with no spin.
	 */
	private void updateCenter(Vector2 center, Vector2 velocity) {

		float angle;
		float increment = (float) (Math.PI * 2 / BLOB_SEGMENTS);

		for (int i = 0; i < BLOB_SEGMENTS; i++) {

			angle = i * increment;
			Body b = mBlobSegments.get(i);
			b.setTransform(center.x + MathUtils.sin(angle) * radius, center.y
					+ MathUtils.cos(angle) * radius, -angle);
			b.setLinearVelocity(velocity);
			b.setAngularVelocity(0);
		}
	}

	@Override
	public ArrayList<Body> getBodies() {

		return mBlobSegments;
	}

	@Override
	public void activateBodies(Vector2 position, Vector2 velocity) {

		updateCenter(position, velocity);

		for (int i = 0; i < BLOB_SEGMENTS; i++) {
			mBlobSegments.get(i).setActive(true);
		}
	}

	@Override
	public void deactivateBodies() {

		for (int i = 0; i < BLOB_SEGMENTS; i++) {
			mBlobSegments.get(i).setActive(false);
		}
	}

	@Override
	public Vector2 getVelocity() {

		Vector2 velocity = new Vector2();

		// Center velocity
		for (int i = 0; i < BLOB_SEGMENTS; i++) {

			Body b = mBlobSegments.get(i);

			velocity.x += b.getLinearVelocity().x;
			velocity.y += b.getLinearVelocity().y;
		}

		velocity.x /= BLOB_SEGMENTS;
		velocity.y /= BLOB_SEGMENTS;

		return velocity;
	}

	@Override
	public void moveTo(Vector2 touchWorldCoord) {

		mToPoint = touchWorldCoord;
	}

	/**
	 * Sets every segment's velocity to (±10, 0) toward the target x, which also cancels vertical
	 * motion each frame; for example, centre x 5 and target x 8 give diffX -3 and velocity +10.
	 * Within 0.2 of the target, all segments are stopped and the target is cleared.
	 */
	private void updateToPoint() {

		Vector2 position = getCenterPoint();

		if (mToPoint != null) {

			float diffX = position.x - mToPoint.x;

			float velocityX = 10;

			if (diffX > 0) {
				velocityX = -10;
			}

			if (Math.abs(diffX) < 0.2f) {

				mToPoint = null;

				for (int i = 0; i < BLOB_SEGMENTS; i++) {
					mBlobSegments.get(i).setLinearVelocity(0, 0);
				}

				return;
			}

			for (int i = 0; i < BLOB_SEGMENTS; i++) {
				mBlobSegments.get(i).setLinearVelocity(velocityX, 0);
			}

		}
	}

	/**
	 * Replaces any running fade; the new action moves mColor's alpha to the given value over
	 * duration seconds, and render drives it.
	 */
	public void setFade(float alpha, float duration) {

		mAlphaAction = Actions.alpha(alpha, duration);
		mAlphaAction.setColor(mColor);
	}

	@Override
	public void dispose() {

		mMesh.dispose();
		mShader.dispose();
	}
}
