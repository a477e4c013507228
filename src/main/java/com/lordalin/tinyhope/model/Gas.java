/*
 * Simulates a floating soft body made of thirty small dynamic Box2D boxes set on a circle of
 * radius 2. Neighbouring boxes are chained by angle-limited revolute joints, and soft distance
 * joints brace the ring across its middle. The body is drawn as a textured triangle fan that
 * follows the boxes. createPhysics must run first, because it builds the body list, mesh and
 * shader that every other method uses; mUpdate then lets render draw until destroyPhysics clears
 * it. activateBodies and deactivateBodies switch the bodies in and out of the simulation, and
 * activateBodies re-lays the ring at a given place and speed on the way in.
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
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.lordalin.tinyhope.enums.ActionResponse;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.Tools;

import java.util.ArrayList;

public class Gas extends StateOfMatter {

	/**
	 * Rebuilt from the bodies' positions on every render; it is created non-static in
	 * createPhysics so its vertices can be replaced each frame.
	 */
	private Mesh mMesh;
	private ArrayList<Body> mBlobSegments;
	/**
	 * Mesh capacity in vertices (150); updateVertices fills only 32 of them: one center, thirty
	 * rim and one closing vertex.
	 */
	public static final int BLOB_SIZE = 6 * 25;
	/**
	 * Floats per vertex: x and y, one float holding the packed RGBA colour, then u and v, matching
	 * the three attributes built in createPhysics.
	 */
	public static final int VERTEX_SIZE = 2 + 1 + 2;
	public static final int VERTEX_INDEX_X = 0;
	public static final int VERTEX_INDEX_Y = 1;
	public static final int COLOR_INDEX = 2;
	public static final int TEXTURECOORDINATES_INDEX_U = 3;
	public static final int TEXTURECOORDINATES_INDEX_V = 4;
	/**
	 * Number of boxes in the ring and the loop bound in every per-body method, so mBlobSegments
	 * must hold exactly this many bodies once created.
	 */
	public static final int BLOB_SEGMENTS = 30;
	/**
	 * Distance each rim vertex is pushed from its body, so the texture spreads past the physical
	 * ring.
	 */
	private static float maxDistGlow = 0.5f;
	/**
	 * Shared by createPhysics and updateCenter, so a re-laid ring matches the spring rest lengths
	 * fixed at creation.
	 */
	private static float radius = 2.0f;

	private ShaderProgram mShader;
	private TextureRegion mTexRegBlob;

	/**
	 * Holds only the distance joints; the revolute ring joints are created but not kept.
	 */
	private ArrayList<Joint> mJoints;

	public boolean mPushDown;
	float time;

	/**
	 * True from createPhysics until destroyPhysics; render draws nothing while it is false.
	 */
	private boolean mUpdate;

	/**
	 * Expects gfx/cloud_2.png to be loaded in the asset manager already; no bodies, mesh or shader
	 * exist until createPhysics runs.
	 */
	public Gas(World pWorld, OrthographicCamera pCamera) {
		super(pWorld, pCamera);

		Texture tex = AssetsHandler.assetManager.get("gfx/cloud_2.png");
		mTexRegBlob = new TextureRegion(tex);
	}

	@Override
	public void createPhysics(Vector2 pPosition) {

		mBlobSegments = new ArrayList<Body>();

		mJoints = new ArrayList<Joint>();

		VertexAttribute[] attributes = { new VertexAttribute(Usage.Position, 2, "a_position"),
				new VertexAttribute(Usage.ColorPacked, 4, "a_color"),
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoords") };

		mMesh = new Mesh(false, BLOB_SIZE, 0, attributes);

		// create blob segments
		PolygonShape shape = new PolygonShape();
		// These are half extents, so each segment is 0.4 by 0.1; the ring's circumference of about
		// 12.57 divided by 30 leaves about 0.42 between centers, so neighbouring boxes almost
		// touch.
		shape.setAsBox(0.2f, 0.05f);
		for (int i = 0; i < BLOB_SEGMENTS; i++) {
			// Each step is 12 degrees; using sin for x and cos for y starts at the top and goes
			// clockwise, e.g. i = 0 sits at (x, y + 2) and i = 15 at (x, y − 2).
			float angle = i * ((360.0f / BLOB_SEGMENTS) * MathUtils.degreesToRadians);
			BodyDef bd = new BodyDef();
			bd.type = BodyDef.BodyType.DynamicBody;
			// Rotating by the negative angle keeps each box's long side tangent to the circle.
			bd.angle = -angle;
			// Here's the bit for positioning blobs in a circle
			bd.position.x = pPosition.x + MathUtils.sin(angle) * radius;
			bd.position.y = pPosition.y + MathUtils.cos(angle) * radius;
			Body body = mWorld.createBody(bd);
			// A negative scale makes gravity act upward at a fifth of its strength, so the ring
			// rises.
			body.setGravityScale(-0.2f);
			body.setUserData("BLOB");

			FixtureDef fd = new FixtureDef();
			fd.filter.categoryBits = 4;
			fd.shape = shape;
			fd.density = 1.0f;

			body.createFixture(fd);

			mBlobSegments.add(body);
		}
		// Box2D copies the shape into each fixture, so one shape serves all thirty boxes and can
		// be freed afterwards.
		shape.dispose();

		// create joints around the blob
		for (int i = 0; i < BLOB_SEGMENTS; i++) {
			// The last segment links back to segment 0, closing the ring.
			int joinTo = i == BLOB_SEGMENTS - 1 ? 0 : i + 1;
			Body bodyA = mBlobSegments.get(i);
			Body bodyB = mBlobSegments.get(joinTo);
			RevoluteJointDef rjd = new RevoluteJointDef();
			// The anchor is local (0.2, 0), the end of the box facing the next segment; the ±15
			// degree limits stop the ring from folding.
			rjd.initialize(bodyA, bodyB, bodyA.getWorldPoint(new Vector2(0.2f, 0f)));
			rjd.lowerAngle = -15 * MathUtils.degreesToRadians;
			rjd.upperAngle = 15 * MathUtils.degreesToRadians;
			rjd.enableLimit = true;
			mWorld.createJoint(rjd);
		}

		// create internal joints
		for (int i = 0; i < BLOB_SEGMENTS; i++) {
			// From each segment, links go to every fourth segment starting two ahead, e.g. i = 0
			// links to 2, 6, 10, 14, 18, 22 and 26, while i = 28 and 29 start past the end and add
			// none.
			for (int j = i + 2; j < BLOB_SEGMENTS; j += 4) {
				Body bodyA = mBlobSegments.get(i);
				Body bodyB = mBlobSegments.get(j);
				// A frequency of 0.6 Hz with 0.5 damping gives soft springs whose rest length is
				// the distance between centers at creation.
				DistanceJointDef djd = jointParts(bodyA, bodyB, 0.6f, 0.5f);
				mJoints.add(mWorld.createJoint(djd));
			}
		}

		mUpdate = true;

		// create shader

		FileHandle vertexShader = Gdx.files.internal("shaders/default.vert");
		FileHandle fragmentShader = Gdx.files.internal("shaders/default.frag");
		mShader = new ShaderProgram(vertexShader, fragmentShader);

		// A failed compile is only logged; createPhysics still completes.
		if (!mShader.isCompiled()) {
			Gdx.app.log("Problem loading shader:", mShader.getLog());
		}

	}

	@Override
	public void destroyPhysics() {
		// Cleared first so render stops reading bodies that are about to be destroyed.
		mUpdate = false;
		for (int i = 0; i < BLOB_SEGMENTS; i++) {
			Body body = mBlobSegments.get(i);
			mWorld.destroyBody(body);
		}
	}

	// joins together points in the blob
	private DistanceJointDef jointParts(Body pBodyA, Body pBodyB, float pHz, float pDamp) {
		DistanceJointDef djd = new DistanceJointDef();
		djd.initialize(pBodyA, pBodyB, pBodyA.getWorldCenter(), pBodyB.getWorldCenter());
		djd.frequencyHz = pHz;
		djd.dampingRatio = pDamp;
		return djd;
	}

	@Override
	public void moveAction(ActionResponse pMoveAction) {
		// Only LEFT and RIGHT give a force, with the action's val as magnitude; any other action
		// returns with no effect.
		float xForce = 0;
		if (pMoveAction == ActionResponse.LEFT) {
			xForce = -pMoveAction.val;
		} else if (pMoveAction == ActionResponse.RIGHT) {
			xForce = pMoveAction.val;
		}

		if (xForce == 0) {
			return;
		}

		for (int i = 0; i < BLOB_SEGMENTS; i++) {
			Body body = mBlobSegments.get(i);
			// A segment is pushed while its horizontal speed is at most 10; above that, only a
			// force opposing the motion is applied, e.g. at vx = 12 a rightward push is skipped
			// but a leftward one is applied.
			if (Math.abs(body.getLinearVelocity().x) <= 10f)
				body.applyForceToCenter(xForce, 0.0f, true);
			else if (body.getLinearVelocity().x * xForce < 0f) {
				body.applyForceToCenter(xForce, 0.0f, true);

			}
		}
	}

	@Override
	public void render() {

		if (!mUpdate)
			return;

		Gdx.gl.glEnable(GL20.GL_BLEND);

		// render texture
		mTexRegBlob.getTexture().bind();
		mMesh.setVertices(updateVertices());

		time += Gdx.graphics.getDeltaTime();

		mShader.begin();
		mShader.setUniformMatrix("u_worldView", mCamera.combined);
		mShader.setUniformi("u_texture", 0);
		// The fan uses vertex 0 as the hub and ends on the repeated first rim vertex, closing the
		// outline.
		mMesh.render(mShader, GL20.GL_TRIANGLE_FAN);
		mShader.end();
	}

	@Override
	public Vector2 getCenterPoint() {
		Vector2 ret = new Vector2();
		float x = 0;
		float y = 0;
		for (int i = 0; i < BLOB_SEGMENTS; i++) {
			// With 30 segments, opposite is i + 15 wrapped, e.g. 20 pairs with 5; each body
			// appears in two pairs, so the result equals the plain mean of all thirty positions.
			int opposite = (i + BLOB_SEGMENTS / 2) % BLOB_SEGMENTS;
			x += (mBlobSegments.get(i).getPosition().x + mBlobSegments.get(opposite).getPosition().x) / 2.0f;
			y += (mBlobSegments.get(i).getPosition().y + mBlobSegments.get(opposite).getPosition().y) / 2.0f;
		}
		ret.x = x / BLOB_SEGMENTS;
		ret.y = y / BLOB_SEGMENTS;
		return ret;
	}

	private float[] updateVertices() {
		// Thirty rim vertices plus the center and the closing vertex make 32 vertices of 5 floats,
		// 160 floats.
		float[] polygonVertices = new float[BLOB_SEGMENTS * VERTEX_SIZE + 2 * VERTEX_SIZE];

		// Coordinates below are scaled by the region's size, so they stay inside the region even
		// when it is part of a larger texture.
		float texWidth = mTexRegBlob.getU2() - mTexRegBlob.getU();
		float texHeight = mTexRegBlob.getV2() - mTexRegBlob.getV();

		// mid point
		Vector2 center = getCenterPoint();
		polygonVertices[0] = center.x;
		polygonVertices[1] = center.y;
		polygonVertices[2] = Color.WHITE.toFloatBits();
		polygonVertices[3] = mTexRegBlob.getU() + texWidth * 0.5f;
		polygonVertices[4] = mTexRegBlob.getV() + texHeight * 0.5f;

		double increments = 2.0 * Math.PI / BLOB_SEGMENTS;
		for (int i = 0; i < BLOB_SEGMENTS; i++) {
			Vector2 pos = new Vector2(mBlobSegments.get(i).getPosition());
			// The rim vertex is offset from its body by maxDistGlow along the angle Tools.getAngle
			// gives for the body relative to the center.
			float angle = Tools.getAngle(pos, center);
			pos.x += MathUtils.sin(angle) * maxDistGlow;
			pos.y += MathUtils.cos(angle) * maxDistGlow;
			// assign positions
			polygonVertices[(i + 1) * VERTEX_SIZE + VERTEX_INDEX_X] = pos.x;
			polygonVertices[(i + 1) * VERTEX_SIZE + VERTEX_INDEX_Y] = pos.y;
			polygonVertices[(i + 1) * VERTEX_SIZE + COLOR_INDEX] = Color.WHITE.toFloatBits();
			// assign texture coordinates
			float u = (float) Math.sin(i * increments) * 0.5f + 0.5f;
			float v = (float) Math.cos(i * increments) * 0.5f + 0.5f;
			polygonVertices[(i + 1) * VERTEX_SIZE + TEXTURECOORDINATES_INDEX_U] = mTexRegBlob.getU() + u * texWidth;
			polygonVertices[(i + 1) * VERTEX_SIZE + TEXTURECOORDINATES_INDEX_V] = mTexRegBlob.getV() + v * texHeight;
		}
		// rejoins the end of the blob to the start
		polygonVertices[(BLOB_SEGMENTS + 1) * VERTEX_SIZE + VERTEX_INDEX_X] = polygonVertices[1 * VERTEX_SIZE
				+ VERTEX_INDEX_X];
		polygonVertices[(BLOB_SEGMENTS + 1) * VERTEX_SIZE + VERTEX_INDEX_Y] = polygonVertices[1 * VERTEX_SIZE
				+ VERTEX_INDEX_Y];
		polygonVertices[(BLOB_SEGMENTS + 1) * VERTEX_SIZE + COLOR_INDEX] = polygonVertices[1 * VERTEX_SIZE
				+ COLOR_INDEX];
		polygonVertices[(BLOB_SEGMENTS + 1) * VERTEX_SIZE + TEXTURECOORDINATES_INDEX_U] = polygonVertices[1
				* VERTEX_SIZE + TEXTURECOORDINATES_INDEX_U];
		polygonVertices[(BLOB_SEGMENTS + 1) * VERTEX_SIZE + TEXTURECOORDINATES_INDEX_V] = polygonVertices[1
				* VERTEX_SIZE + TEXTURECOORDINATES_INDEX_V];
		return polygonVertices;
	}

	@Override
	public void moveTo(Vector2 pPosition) {
	}

	/**
	 * Puts every segment back on the creation circle around pPosition at its creation angle, all
	 * moving at veloc with no spin; since the layout matches createPhysics, the distance joints
	 * start at their rest lengths.
	 */
	public void updateCenter(Vector2 pPosition, Vector2 veloc) {

		// Recalculate segments positions
		for (int i = 0; i < BLOB_SEGMENTS; i++) {
			float angle = i * ((360.0f / BLOB_SEGMENTS) * MathUtils.degreesToRadians);
			Body bd = mBlobSegments.get(i);
			bd.setTransform(pPosition.x + MathUtils.sin(angle) * radius, pPosition.y + MathUtils.cos(angle) * radius,
					-angle);
			bd.setLinearVelocity(veloc);
			bd.setAngularVelocity(0f);
		}

	}

	@Override
	public ArrayList<Body> getBodies() {

		// Returns the live list, so a caller's changes affect this blob.
		return mBlobSegments;
	}

	@Override
	public void activateBodies(Vector2 pPosition, Vector2 linearVelocity) {
		// The bodies are moved before being activated, so they enter the simulation at the new
		// place and speed.
		updateCenter(pPosition, linearVelocity);

		for (int i = 0; i < BLOB_SEGMENTS; i++) {
			Body bd = mBlobSegments.get(i);
			bd.setActive(true);
		}

	}

	@Override
	public void deactivateBodies() {
		// The bodies are kept, not destroyed, so activateBodies can bring them back.
		for (int i = 0; i < BLOB_SEGMENTS; i++) {

			Body bd = mBlobSegments.get(i);

			bd.setActive(false);
		}
	}

	@Override
	public Vector2 getVelocity() {
		// The mean of the thirty linear velocities.
		Vector2 ret = new Vector2();
		for (int i = 0; i < BLOB_SEGMENTS; i++) {

			Body bd = mBlobSegments.get(i);

			ret.x += bd.getLinearVelocity().x;
			ret.y += bd.getLinearVelocity().y;
		}

		ret.x /= BLOB_SEGMENTS;
		ret.y /= BLOB_SEGMENTS;

		return ret;
	}

	@Override
	public void dispose() {

		// Only the mesh and shader are released; the texture came from the asset manager and is
		// left to it.
		mMesh.dispose();
		mShader.dispose();
	}

}
