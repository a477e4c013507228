/*
 * Gives the character a single rigid body whose fixture comes from the body editor shape "ice",
 * sized from the "solid" region's width in world units. It draws with its own SpriteBatch,
 * rotating the sprite with the body. Movement pushes on a point above and beside the centre so the
 * body tips and rolls.
 */
package com.lordalin.tinyhope.model;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.lordalin.tinyhope.enums.ActionResponse;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.Tools;

import java.util.ArrayList;

public class Solid extends StateOfMatter {

    private TextureRegion mTexReg;
    private SpriteBatch mSpriteBatch;

    public Body mBody;

    /**
     * Only written by moveAction, where it is the point the force is applied to.
     */
    private Vector2 forcePoint;

    public Solid(World world, OrthographicCamera camera) {
        super(world, camera);
        mTexReg = AssetsHandler.findRegion("solid");
    }

    @Override
    public void createPhysics(Vector2 start) {

        mSpriteBatch = new SpriteBatch();

        //Remember dimensions are in world scale, not pixel
        float scale = mTexReg.getRegionWidth() * Tools.GAMEWORLD_SCALE;

        //Define body
        BodyDef bodyDef = new BodyDef();
        // The body's origin goes half the size left and below start; the same size is passed for
        // both fixture axes.
        bodyDef.position.set(start.x - (scale / 2f), start.y - (scale / 2f));
        bodyDef.type = BodyDef.BodyType.DynamicBody;

        //Define physic properties
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 0.5f;
        fixtureDef.friction = 0.5f;
        fixtureDef.restitution = 0.3f;

        mBody = mWorld.createBody(bodyDef);
        mBody.setUserData("BLOB");

        // Category bit 4 is what collision filters of other fixtures can match against.
        fixtureDef.filter.categoryBits = 4;
        AssetsHandler.bodyEditorLoader.attachFixture(mBody, "ice", fixtureDef, scale, scale);
    }

    @Override
    public void destroyPhysics() {
        mWorld.destroyBody(mBody);
    }

    /**
     * LEFT or RIGHT sets factor to ∓val or ±val; any other action, including null, leaves 0 but
     * still pushes down by 25. With val 1 and RIGHT, a force of (90,-25) acts 1.5 right and 1
     * above the centre.
     */
    @Override
    public void moveAction(ActionResponse action) {

        float factor = 0;

        if (action == ActionResponse.LEFT) {
            factor = -action.val;
        } else if (action == ActionResponse.RIGHT) {
            factor = action.val;
        }

        forcePoint = mBody.getWorldCenter().cpy().add(factor * 1.5f, 1f);
        final Vector2 force = new Vector2(factor * 90,-25);
        mBody.applyForce(force, forcePoint, true);

        //This is useful for not go getting too unco if we are moving too much!
        mBody.setAngularDamping(1.5f);
    }

    /**
     * The solid state ignores moveTo.
     */
    @Override
    public void moveTo(Vector2 pos) {
    }

    @Override
    public Vector2 getCenterPoint() {
        // A copy, so callers such as checkLimits can shift it without moving the body.
        return mBody.getWorldCenter().cpy();
    }

    @Override
    public void render() {

        //Angle in Degrees!

        float cx = mTexReg.getRegionWidth();
        float cy = mTexReg.getRegionHeight();

        float s = Tools.GAMEWORLD_SCALE;

        float hw = cx / 2f;
        float hy = cy / 2f;

        mSpriteBatch.setProjectionMatrix(mCamera.combined);
        mSpriteBatch.begin();
        // The sprite is drawn at its pixel size and scaled by GAMEWORLD_SCALE around its centre.
        mSpriteBatch.draw(mTexReg, mBody.getWorldCenter().x - hw, mBody.getWorldCenter().y - hy, hw, hy, cx, cy, s, s, MathUtils.radiansToDegrees * mBody.getAngle());
        mSpriteBatch.end();
    }

    @Override
    public void dispose() {
        mSpriteBatch.dispose();
    }

    public void updateCenter(Vector2 center, Vector2 vel) {
        // Shifts the body 2 units left and down from center, clears its rotation and spin, and
        // gives it vel.
        mBody.setTransform(center.x-2.0f, center.y-2.0f, 0);
        mBody.setLinearVelocity(vel);
        mBody.setAngularVelocity(0);
    }

    @Override
    public ArrayList<Body> getBodies() {
        ArrayList<Body> list = new ArrayList<Body>();
        list.add(mBody);
        return list;
    }

    @Override
    public void activateBodies(Vector2 pos, Vector2 vel) {
        updateCenter(pos, vel);
        mBody.setActive(true);
    }

    @Override
    public void deactivateBodies() {
        mBody.setActive(false);
    }

    @Override
    public Vector2 getVelocity() {
        // Returns the body's own velocity vector rather than a copy made here.
        return mBody.getLinearVelocity();
    }
}
