/*
 * Checks, on a fresh Box2D world per test, how BodyEditorLoader places, scales and mirrors the
 * wedge shape from a JSON file and rejects an unknown name, and which bodies a ButtonQueryCallback
 * counts as working a button. Button checks hand one fixture straight to the callback and read its
 * mHit flag.
 */
package com.lordalin.tinyhope.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.lordalin.tinyhope.model.ElementType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The rules the level bodies rest on: shapes from the Box2D Editor file, and what works a button.
 */
public class PhysicsRulesTest {

    private World world;
    private BodyEditorLoader loader;

    @Before
    public void setUp() {
        // Loads the Box2D native library; the World must not be built before this.
        Box2D.init();
        world = new World(new Vector2(0, -10), true);
        // A FileHandle built from a bare path is resolved against the working directory, so these
        // tests must run from the project root.
        loader = new BodyEditorLoader(new FileHandle("src/test/resources/physics-rules.json"));
    }

    @After
    public void tearDown() {
        // Frees the world's native memory, and with it every body the test made.
        world.dispose();
    }

    private Body body(BodyDef.BodyType type, Object userData, boolean sensor) {
        BodyDef def = new BodyDef();
        def.type = type;
        Body body = world.createBody(def);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(1, 1);
        body.createFixture(shape, 1).setSensor(sensor);
        // Box2D copies the shape into the fixture, so the shape can be freed right away.
        shape.dispose();
        body.setUserData(userData);
        return body;
    }

    private Set<Vector2> vertices(Body body) {
        PolygonShape shape = (PolygonShape) body.getFixtureList().first().getShape();
        Set<Vector2> vertices = new HashSet<>();
        for (int i = 0; i < shape.getVertexCount(); i++) {
            Vector2 v = new Vector2();
            shape.getVertex(i, v);
            // Rounds to three decimals so that float noise from scaling, say 2.9999998 becoming
            // 3.0, and a -0.0 from mirroring turned into 0.0, can't break exact Vector2 equality;
            // the set also ignores vertex order.
            vertices.add(new Vector2(Math.round(v.x * 1000) / 1000f, Math.round(v.y * 1000) / 1000f));
        }
        return vertices;
    }

    private Body shaped(float scaleX, float scaleY) {
        Body body = world.createBody(new BodyDef());
        loader.attachFixture(body, "wedge", new FixtureDef(), scaleX, scaleY);
        return body;
    }

    @Test
    public void shapesAreScaledByTheImageWidthAroundTheirOriginAndMirroredByANegativeScale() {
        assertEquals(new Vector2(1, 0), loader.getOrigin("wedge", 4));

        Body wedge = shaped(4, 4);
        assertEquals(new HashSet<>(Arrays.asList(new Vector2(-1, 0), new Vector2(3, 0), new Vector2(-1, 2))), vertices(wedge));
        CircleShape circle = (CircleShape) wedge.getFixtureList().get(1).getShape();
        assertEquals(new Vector2(2, 1), circle.getPosition());
        assertEquals(1, circle.getRadius(), 1e-5f);

        // A scaleX of -4 negates every x against the run above: (3,0) becomes (-3,0) and the
        // circle centre (2,1) becomes (-2,1), with the radius unchanged.
        Body mirrored = shaped(-4, 4);
        assertEquals(new HashSet<>(Arrays.asList(new Vector2(1, 0), new Vector2(-3, 0), new Vector2(1, 2))), vertices(mirrored));
        circle = (CircleShape) mirrored.getFixtureList().get(1).getShape();
        assertEquals(new Vector2(-2, 1), circle.getPosition());
        assertEquals(1, circle.getRadius(), 1e-5f);
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownShapeIsAnError() {
        loader.getOrigin("no_such_shape", 1);
    }

    private boolean hit(String buttonKey, Body body) {
        ElementType type = new ElementType();
        type.mKey = buttonKey;
        ButtonQueryCallback query = new ButtonQueryCallback(type);
        // The boolean that reportFixture returns is ignored; only the mHit it sets counts.
        query.reportFixture(body.getFixtureList().first());
        return query.mHit;
    }

    @Test
    public void theBlobWorksEveryButtonAndBoxesOnlyPushButtons() {
        Body blob = body(BodyDef.BodyType.DynamicBody, "BLOB", false);
        Body box = body(BodyDef.BodyType.DynamicBody, "box_wood", false);
        Body wall = body(BodyDef.BodyType.StaticBody, "forest_ground", false);
        Body sensor = body(BodyDef.BodyType.DynamicBody, "SENSOR_BOTTOM", true);

        assertTrue(hit("push_button", blob));
        assertTrue(hit("switch_button", blob));
        assertTrue(hit("key_button_red", blob));
        assertTrue(hit("push_button", box));
        assertFalse(hit("switch_button", box));
        // Static ground and the dynamic sensor both fail, so being dynamic alone does not press a
        // push button.
        assertFalse(hit("push_button", wall));
        assertFalse(hit("push_button", sensor));
    }
}
