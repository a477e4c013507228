/*
 * Holds the player character as a scene2d actor whose physics changes between three states of
 * matter: blob, gas and solid. All three states are built at the start point and then switched
 * off. Only the current one, kept in mStateOfMatter, has active bodies. A switch is refused when
 * contact counters on opposite sides are both positive; otherwise the old bodies are turned off
 * and the new state's bodies are placed at a nudged centre. Five sensor bodies are moved to the
 * current centre by updateSensors. Each render step also advances the capture or release of an
 * optional inner body.
 */
package com.lordalin.tinyhope.model;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;
import com.lordalin.tinyhope.enums.ActionResponse;

public class MainCharacter extends Actor implements Disposable {

    /**
     * Body being pulled in, held or spat out; null means none, and updateInnerBody returns at once
     * in that case.
     */
    public Body mInnerBody;

    /**
     * True while an inner body is still being pulled in, or after it is spat out until it is 4
     * units away; false once it is held.
     */
    public boolean disabledContact = false;

    /**
     * Read by checkLimits, where any value above zero counts as touching on that side.
     */
    public int mLeftContact, mRightContact, mTopContact, mBottomContact;

    public StateOfMatter mStateOfMatter;

    /**
     * mPrevDown keeps the last frame's DOWN state so a spit fires only on a new press; mIsInside
     * is set once the inner body comes within 1 unit; mSpitInnerBody stays true from a spit until
     * the body is more than 4 units away.
     */
    private boolean mPrevDown = false, mIsInside = false, mSpitInnerBody = false;

    private World mWorld;
    private OrthographicCamera mCamera;

    private Body mSensorTop, mSensorBottom, mSensorLeft, mSensorRight, mSensorDanger;

    private StateOfMatter mBlob, mGas, mSolid;

    private ActionResponse mActionResponse;

    public MainCharacter(World world, OrthographicCamera camera, Vector2 start) {

        //Save reference of the world
        mWorld = world;
        mCamera = camera;

        // setAsBox takes half-extents, so the top sensor is 2 by 1 world units, the side sensors
        // 1.5 by 2 and the danger sensor 10 by 5.
        mSensorTop = createSensorBody("SENSOR_TOP", 1f, 0.5f);
        mSensorBottom = createSensorBody("SENSOR_BOTTOM", 1f, 0.5f);
        mSensorLeft = createSensorBody("SENSOR_LEFT", 0.75f, 1f);
        mSensorRight = createSensorBody("SENSOR_RIGHT", 0.75f, 1f);
        mSensorDanger = createSensorBody("SENSOR_DANGER", 5f, 2.5f);

        //Create the 3 different phisics for each phase
        mBlob = new Blob(mWorld, mCamera);
        // Building every state up front means a later switch only moves and re-enables existing
        // bodies.
        mBlob.createPhysics(start);
        mBlob.deactivateBodies();
        mGas = new Gas(mWorld, mCamera);
        mGas.createPhysics(start);
        mGas.deactivateBodies();
        mSolid = new Solid(mWorld, mCamera);
        mSolid.createPhysics(start);
        mSolid.deactivateBodies();

        //The main character starts by being blob
        mStateOfMatter = mBlob;
        mStateOfMatter.activateBodies(start, new Vector2());

        ExpressionsManager.getInstance().initManager(this);
    }

    private Body createSensorBody(String sensorId, float sizeX, float sizeY){

        BodyDef bodyDef = new BodyDef();
        PolygonShape dynamicBox = new PolygonShape();

        bodyDef.type = BodyDef.BodyType.DynamicBody;

        Body sensor = mWorld.createBody(bodyDef);
        // Define a box shape for our dynamic body.
        dynamicBox.setAsBox(sizeX, sizeY);
        Fixture f = sensor.createFixture(dynamicBox, 1f);
        dynamicBox.dispose();
        sensor.setUserData(sensorId);
        f.setSensor(true);

        return sensor;
    }

    /**
     * Returns null when squeezed between opposite contacts; otherwise the centre moves one unit
     * away from each touching side, e.g. top and left contact turn (3,3) into (4,2).
     */
    private Vector2 checkLimits() {

        if ((mTopContact > 0 && mBottomContact > 0) || (mLeftContact > 0 && mRightContact > 0)) {
            return null;
        }

        Vector2 sprite_center = mStateOfMatter.getCenterPoint();

        if (mTopContact > 0) {
            sprite_center.add(0, -1);
        } else if (mBottomContact > 0) {
            sprite_center.add(0, 1);
        }

        if (mLeftContact > 0) {
            sprite_center.add(1, 0);
        } else if (mRightContact > 0) {
            sprite_center.add(-1, 0);
        }

        return sprite_center;
    }

    /**
     * Any inner body is spat before the change, and the velocity is halved and lifted by 4: (6,-2)
     * becomes (3,3).
     */
    public boolean switchToGas() {

        Vector2 sprite_center = checkLimits();

        if (sprite_center == null) {
            denyingChange();
            return false;
        }

        if (hasInnerBody()) {
            spitInnerBody();
        }

        Vector2 currVel = mStateOfMatter.getVelocity();
        currVel.scl(0.5f);
        currVel.y += 4f;

        // The old state's bodies are switched off before the new ones are activated at the same
        // centre.
        mStateOfMatter.deactivateBodies();
        mStateOfMatter = mGas;
        mStateOfMatter.activateBodies(sprite_center, currVel);
        return true;
    }

    /**
     * Unlike the other switches, this keeps any inner body and carries the velocity over
     * unchanged.
     */
    public boolean switchToBlob() {

        Vector2 sprite_center = checkLimits();

        if (sprite_center == null) {
            denyingChange();
            return false;
        }

        Vector2 currVel = mStateOfMatter.getVelocity();

        mStateOfMatter.deactivateBodies();
        mStateOfMatter = mBlob;
        mStateOfMatter.activateBodies(sprite_center, currVel);
        return true;
    }

    public boolean switchToSolid() {

        Vector2 sprite_center = checkLimits();

        if (sprite_center == null) {
            denyingChange();
            return false;
        }

        if (hasInnerBody()) {
            spitInnerBody();
        }

        Vector2 currVel = mStateOfMatter.getVelocity();

        mStateOfMatter.deactivateBodies();
        mStateOfMatter = mSolid;
        mStateOfMatter.activateBodies(sprite_center, currVel);

        return true;
    }

    private void denyingChange() {
        ExpressionsManager.getInstance().changeExpression(ExpressionsManager.ExpressionType.DENY);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        ExpressionsManager.getInstance().update(delta);
    }

    /**
     * The batch is not used for drawing; render() draws with the states' own renderers, and
     * afterwards the batch is reset to its default shader.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        render();
        batch.setShader(null);
    }

    /**
     * Top and bottom sensors sit 1.5 units above and below the centre, the side sensors 1.75 units
     * to each side, and the danger sensor on the centre.
     */
    public void updateSensors() {

        Vector2 sprite_center = mStateOfMatter.getCenterPoint();

        mSensorTop.setTransform(sprite_center.x, sprite_center.y + 1.5f, 0);
        mSensorBottom.setTransform(sprite_center.x, sprite_center.y - 1.5f, 0);
        mSensorLeft.setTransform(sprite_center.x - 1.75f, sprite_center.y, 0);
        mSensorRight.setTransform(sprite_center.x + 1.75f, sprite_center.y, 0);
        mSensorDanger.setTransform(sprite_center.x, sprite_center.y, 0);
    }

    public void render() {
        // The inner body is updated before drawing so the blob's fade set this frame is already
        // applied.
        updateInnerBody();
        mStateOfMatter.render();
        ExpressionsManager.getInstance().render(mCamera);
    }

    /**
     * A null action still reaches the state and is stored, so isPushingDown and the direction
     * checks all turn false.
     */
    public void moveAction(ActionResponse action) {
        if (action != null) {
            ExpressionsManager.getInstance().cancelIdleExpression();
        }
        mStateOfMatter.moveAction(action);
        mActionResponse = action;
    }

    public boolean isPushingDown(){
        return mActionResponse == ActionResponse.DOWN;
    }

    public boolean isActionLeft() {
        return mActionResponse == ActionResponse.LEFT;
    }

    public boolean isActionRight() {
        return mActionResponse == ActionResponse.RIGHT;
    }

    public boolean isBlob() {
        return mStateOfMatter instanceof Blob;
    }

    public boolean isGas() {
        return mStateOfMatter instanceof Gas;
    }

    public boolean isSolid() {
        return mStateOfMatter instanceof Solid;
    }

    public void moveTo(Vector2 pos){
        mStateOfMatter.moveTo(pos);
    }

    /**
     * Runs in three phases: pulling the body in, holding it, and waiting for a spat body to drift
     * off. While pulling, the force is (centre − body centre) × mass × 10, so a body of mass 0.5
     * that is 2 units away gets a pull of 10.
     */
    private void updateInnerBody(){

        if (mInnerBody == null) return;

        if (!mSpitInnerBody) {
            if (!mIsInside){
                boolean innerHolded = mStateOfMatter.getCenterPoint().dst(mInnerBody.getWorldCenter()) < 1f;
                disabledContact = !innerHolded;

                if (innerHolded){
                    mIsInside = true;
                    if (mStateOfMatter instanceof Blob) {
                        ((Blob) mStateOfMatter).setFade(0.5f, 0.75f);
                    }
                }
            }

            if (!mIsInside) {
                final Vector2 centerForce = mStateOfMatter.getCenterPoint().cpy().sub(mInnerBody.getWorldCenter()).scl(mInnerBody.getMass() * 10f);
                mInnerBody.applyForceToCenter(centerForce, false);
            } else if (isPushingDown() && !mPrevDown){
                spitInnerBody();
            }

        } else {
            // Once the spat body is more than 4 units from the centre, all capture state resets
            // and the reference is dropped.
            float d = mStateOfMatter.getCenterPoint().dst(mInnerBody.getWorldCenter());
            if (d > 4f){
                mSpitInnerBody = false;
                disabledContact = false;
                mIsInside = false;
                mInnerBody = null;
            }
        }

        // Stored after the checks so the next frame can detect a new press.
        mPrevDown = isPushingDown();
    }

    public boolean hasInnerBody(){
        return mInnerBody != null;
    }

    /**
     * Only flags the release; the reference stays set until updateInnerBody sees the body more
     * than 4 units away.
     */
    public void spitInnerBody(){
        mSpitInnerBody = true;
        disabledContact = true;
        if (mStateOfMatter instanceof Blob){
            ((Blob)mStateOfMatter).setFade(1f, 0.75f);
        }
    }

    /**
     * Unlike a spit, this deactivates the inner body at once, and resets the same state as a
     * finished spit.
     */
    public void removeInnerBody(){
        if (mInnerBody != null){
            mInnerBody.setActive(false);
            mInnerBody = null;
            mSpitInnerBody = false;
            disabledContact = false;
            mIsInside = false;

            if (mStateOfMatter instanceof Blob){
                ((Blob)mStateOfMatter).setFade(1f, 0.75f);
            }
        }
    }

    @Override
    public void dispose() {
        // Only the three states are disposed here.
        mBlob.dispose();
        mGas.dispose();
        mSolid.dispose();
    }
}
