/*
 * Plays chosen levels with touch controls and checks each kind of level element by what happens
 * over frames: buttons that drive joint motors, keys, robots, lasers, wind, magnets, clone zones
 * and repeated textures. The helpers read the game screen's private lists of level bodies and
 * joints through reflection and find bodies by a name prefix. holdUntil keeps fingers down until a
 * condition holds and fails after 600 frames. Positions are compared in world units from the
 * blob's centre point.
 */
package com.lordalin.tinyhope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.lordalin.tinyhope.model.BodyObject;
import com.lordalin.tinyhope.model.ExpressionsManager;
import com.lordalin.tinyhope.model.ExpressionsManager.ExpressionType;
import com.lordalin.tinyhope.model.LevelBodyElement;
import com.lordalin.tinyhope.model.LevelElement;
import com.lordalin.tinyhope.model.RepActor;
import com.lordalin.tinyhope.screens.LaserActor;
import com.lordalin.tinyhope.screens.RobotActor;
import com.lordalin.tinyhope.util.ControlManager;
import com.lordalin.tinyhope.util.LevelsManager;
import com.lordalin.tinyhope.util.Tools;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class ElementsTest extends GameTestBase {

    /**
     * Runs before every test; the control type must be in the stored preferences before the game
     * starts so it is read at start-up.
     */
    @Before
    public void startWithTouch() throws Exception {
        storedPrefs().putString(ControlManager.PREF_CONTROL_TYPE, "Touch").commit();
        host = GameHost.startToMenu();
    }

    /** The first level body whose user data or actor name starts so. */
    private BodyObject body(String name) throws Exception {
        List<BodyObject> bodies = field(host.screen(), "mLevelBodies");
        for (BodyObject bo : bodies) {
            // String.valueOf turns null user data or a null name into "null" instead of throwing,
            // and && binds before ||, so the actor test applies only when there is an actor.
            if (String.valueOf(bo.mBody.getUserData()).startsWith(name)
                    || bo.mActor != null && String.valueOf(bo.mActor.getName()).startsWith(name)) {
                return bo;
            }
        }
        return null;
    }

    private int count(String userData) throws Exception {
        int count = 0;
        for (BodyObject bo : GameTestBase.<List<BodyObject>>field(host.screen(), "mLevelBodies")) {
            // Only exact user-data matches count, so every clone that shares its source's user
            // data adds one.
            count += userData.equals(bo.mBody.getUserData()) ? 1 : 0;
        }
        return count;
    }

    private Joint joint() throws Exception {
        Map<LevelElement, Joint> joints = field(host.screen(), "mLevelJoints");
        // Gives whichever joint the map yields first and throws NoSuchElementException if the
        // level has none, so it only says something on a level with one joint.
        return joints.values().iterator().next();
    }

    private String region(BodyObject bo) throws Exception {
        return GameTestBase.<AtlasRegion>field(bo.mActor, "mTextureRegion").name;
    }

    private float x() {
        return character().mStateOfMatter.getCenterPoint().x;
    }

    /**
     * Finger values are view x positions: the right edge is the view width minus 5 and the left
     * edge is 5; the fingers are released only after the condition holds.
     */
    private void holdUntil(BooleanSupplier condition, float... fingers) throws Exception {
        host.hold(fingers);
        host.until(condition, 600);
        host.release(fingers);
    }


    @Test
    public void pushButtonRunsItsJointWhileABoxPressesIt() throws Exception {
        playLevel(3);
        PrismaticJoint lift = (PrismaticJoint) joint();
        // Before anything presses the button, the lift's motor runs at -2.
        assertEquals(-2, lift.getMotorSpeed(), 0.001f);

        // Two seconds, which is 120 frames, for the box to land on the button, which flips the
        // speed to +2.
        host.seconds(2);
        assertEquals(2, lift.getMotorSpeed(), 0.001f);
        assertTrue(lift.isMotorEnabled());
        assertEquals("push_button_base_on", region(body("PUSH_BUTTON_BASE_")));
    }

    @Test
    public void switchButtonTogglesWhenTheBlobPushesDownOnIt() throws Exception {
        playLevel(7);
        RevoluteJoint wheel = (RevoluteJoint) joint();
        assertEquals(0, wheel.getMotorSpeed(), 0.001f);
        float width = host.view.getWidth();
        // Moving right until the blob's centre passes x 29 puts it over the switch.
        holdUntil(() -> x() > 29, width - 5);

        // Holding both edges at once is the press the test uses to push down on the switch, which
        // starts the wheel at speed 2.
        holdUntil(() -> wheel.getMotorSpeed() != 0, 5, width - 5);
        assertEquals(2, wheel.getMotorSpeed(), 0.001f);
    }

    @Test
    public void keyButtonTakesTheKeyOfItsColourAndTurnsItsTargetOn() throws Exception {
        playLevel(13);
        PrismaticJoint platform = (PrismaticJoint) joint();
        float width = host.view.getWidth();
        host.seconds(1);
        // One second lets the level settle; then both edges are held until the blob picks up a
        // key.
        holdUntil(() -> character().hasInnerBody(), 5, width - 5);
        BodyObject key = body("key_red");
        // The picked-up key's body becomes the blob's inner body.
        assertTrue(key.mBody == character().mInnerBody);

        // Moving right until the key's actor is hidden means the key went into its button, which
        // then deactivates the key's body and enables the platform's motor.
        holdUntil(() -> !key.mActor.isVisible(), width - 5);
        assertFalse(character().hasInnerBody());
        assertFalse(key.mBody.isActive());
        assertTrue(platform.isMotorEnabled());

        // Once a key is in its button, the next pickup is held as the blob moves on.
        playLevel(40);
        holdUntil(() -> x() > 11, width - 5);
        holdUntil(() -> character().hasInnerBody(), 5, width - 5);
        BodyObject blueKey = body("key_blue");
        holdUntil(() -> !blueKey.mActor.isVisible(), width - 5);
        holdUntil(() -> x() > 28, width - 5);
        holdUntil(() -> character().hasInnerBody(), 5, width - 5);
        float pickup = x();
        // Holding only the left edge walks back six units from the pickup point, and the plant
        // must still be the inner body.
        holdUntil(() -> x() < pickup - 6, 5);
        assertTrue(body("plant_t9").mBody == character().mInnerBody);
    }

    @Test
    public void robotsPatrolTheirLedgesAndTurnAtTheEnds() throws Exception {
        playLevel(6);
        RobotActor robot = (RobotActor) body("ROBOT").mActor;
        float start = robot.getX();
        boolean flipped = false;
        // Polls at most eight half-second steps (four seconds), stopping at the first flipped
        // skeleton.
        for (int i = 0; i < 8 && !flipped; i++) {
            host.seconds(0.5f);
            flipped = GameTestBase.<com.esotericsoftware.spine.Skeleton>field(robot, "mSpineSkeleton").getFlipX();
        }
        // With a 0.5 delta this passes only if the robot moved more than half a unit from its
        // start.
        assertNotEquals(start, robot.getX(), 0.5f);
        assertTrue(flipped);
    }

    @Test
    public void lasersKillOnTouchAndTheirButtonSwitchesThemOff() throws Exception {
        playLevel(39);
        host.frames(2);
        // Two frames first; the laser body's actor is a Group whose first child is the LaserActor.
        LaserActor laser = (LaserActor) ((com.badlogic.gdx.scenes.scene2d.Group) body("laser").mActor).getChildren().get(0);
        assertTrue(GameTestBase.<Boolean>field(laser, "mIsOn"));

        // fieldOf is used because a BooleanSupplier can't throw; the beam going off while the blob
        // moves right means it reached the laser's button, past x 20.
        holdUntil(() -> !GameTestBase.<Boolean>fieldOf(laser, "mIsOn"), host.view.getWidth() - 5);
        assertTrue(x() > 20);

        // The blob looks scared once its danger sensor is on a beam, before the beam reaches it.
        playLevel(39);
        host.hold(5);
        // The scared expression must come while the lose modal is still absent, and the modal must
        // follow while the left edge is held.
        host.until(() -> fieldOf(ExpressionsManager.getInstance(), "mCurrentExpression") == ExpressionType.SCARE, 600);
        assertNull(host.find("modal_lose"));
        host.until(() -> host.find("modal_lose") != null, 600);
        host.release(5);
    }

    @Test
    public void coolerWindLiftsTheBlob() throws Exception {
        playLevel(38);
        host.seconds(1);
        // One second lets the blob settle, and its centre y then marks the ground.
        float ground = character().mStateOfMatter.getCenterPoint().y;
        // Holding the left edge must lift the blob more than 3 units while it stays left of x 15.
        holdUntil(() -> character().mStateOfMatter.getCenterPoint().y > ground + 3, 5);
        assertTrue(x() < 15);
    }

    @Test
    public void magnetPullsTheMetalBoxUp() throws Exception {
        playLevel(37);
        BodyObject box = body("box_wood_metal");
        float start = box.mBody.getPosition().y;
        host.seconds(2);
        // Two seconds of pull must raise the box by more than 2 units.
        assertTrue(box.mBody.getPosition().y > start + 2);
    }

    @Test
    public void cloneZoneMakesANewBoxOnceTheLastOneHasLeft() throws Exception {
        playLevel(41);
        // The level starts with exactly one body carrying the clone zone's user data.
        assertEquals(1, count("CLONE_ZONE_X"));
        host.seconds(2);
        // The zone counts real seconds, as a device's clock does.
        Thread.sleep(3200);
        host.frames(2);
        assertTrue(count("CLONE_ZONE_X") > 1);
        assertNotNull(body("CLONE_ZONE_X"));

        // A shaped body with a clone time has its spawn place too.
        for (LevelElement element : LevelsManager.getLevelByNumber(5).getComponents()) {
            // This changes the loaded level object that playLevel then uses, so level 5's cloves
            // get a clone time of 3.
            if ("cloves".equals(element.elementTypeKey)) {
                ((LevelBodyElement) element).cloneTime = 3;
            }
        }
        playLevel(5);
        host.frame();
        // A body that can be cloned keeps its starting position to spawn clones at.
        assertNotNull(body("cloves").mInitPosition);
    }

    @Test
    public void sizedBodiesAreRepeatedTexturesThatCropTheirTopRow() throws Exception {
        // A sized body is only drawn, whatever its body settings say.
        for (LevelElement element : LevelsManager.getLevelByNumber(1).getComponents()) {
            // Elements with a positive desired height are the sized ones; turning
            // frictionAtMovement off must not change how they are drawn.
            if (element.desiredHeight > 0) {
                ((LevelBodyElement) element).frictionAtMovement = false;
            }
        }
        playLevel(1);
        host.frame();

        RepActor grass = null;
        for (Actor actor : GameTestBase.<Stage>field(host.screen(), "mStageLevel").getActors()) {
            // Keeps the last RepActor in the stage's actor order.
            grass = actor instanceof RepActor ? (RepActor) actor : grass;
        }
        TextureRegion region = field(grass, "mTexReg");
        Mesh mesh = field(grass, "mMesh");
        // Each vertex has five floats; index 1 is y and index 4 is v.
        float[] vertices = mesh.getVertices(new float[mesh.getNumVertices() * 5]);
        float top = grass.getY();
        float topV = 0;
        // Finds the highest vertex and keeps its v coordinate.
        for (int i = 0; i < vertices.length; i += 5) {
            if (vertices[i + 1] > top) {
                top = vertices[i + 1];
                topV = vertices[i + 4];
            }
        }
        // The top row shows the lower part of its tile, as much of it as the row is high.
        float tile = region.getRegionHeight() * Tools.GAMEWORLD_SCALE;
        // For example, with a tile 1 unit high and a top 2.5 units above the actor, kept is 0.5
        // and the top v is V2 minus half the region's height in v.
        float kept = (top - grass.getY()) % tile / tile;
        assertEquals(region.getV2() - (region.getV2() - region.getV()) * kept, topV, 0.0001f);
    }
}
