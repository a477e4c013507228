/*
 * Drives the main character's face as a set of Spine animations held by a lazily created
 * singleton, with one Expression built for each ExpressionType. initManager must supply the
 * character before update runs, because update reads its body state every frame. When no
 * expression is playing, update picks one in priority order: pushing against a wall, then a random
 * blink, then an idle animation after the character stays still, and otherwise a static or turning
 * face chosen by sideways motion. A completed animation becomes the previous expression and clears
 * the current slot, so the next frame chooses again. A shared listener turns animation events into
 * sounds and restarts the idle wait after an idle animation ends.
 */
package com.lordalin.tinyhope.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.lordalin.tinyhope.util.FxHelper;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.HashMap;

public class ExpressionsManager {
    private static ExpressionsManager instance = null;

    /**
     * PUSH_TIME is the seconds of pushing needed before the push face starts. MIN_SIDE_VEL is the
     * horizontal speed above which the face counts as sideways. MAX_VEL_DIST divides horizontal
     * velocity into a position offset for the face; for example, vel.x 8.5 shifts it 0.5 units.
     */
    private final static float PUSH_TIME = 0.5f;
    private final static float MIN_SIDE_VEL = 4f;
    private final static float MAX_VEL_DIST = 17;


    private SkeletonRenderer mSkeletonRenderer;
    private SpriteBatch mSpriteBatch;
    /**
     * A null current expression means nothing is playing and update will choose one. The previous
     * expression drives turn choices, the flip state and the render fallback.
     */
    private ExpressionType mCurrentExpression;
    private ExpressionType mPrevExpression;

    private HashMap<ExpressionType, Expression> mExpressions;
    private MainCharacter mMainCharacter;

    private float blinkTime;
    private static final float MIN_BLINK_TIME = 4;
    private static final float MAX_BLINK_TIME = 8;

    /**
     * idleTime counts the seconds the center point has not moved. firstIdle stays true until an
     * idle animation completes, and after that the idle threshold is doubled.
     */
    private float idleTime;
    private boolean firstIdle;
    private static final float MIN_IDLE_TIME = 6;
    private static final float MAX_IDLE_TIME = 12;

    /**
     * scareTime holds the totalTime at which the scare last started, and 0 means it has never
     * played.
     */
    private float pushTime;
    private float scareTime;
    private static final float MIN_SCARE_TIME = 30;
    private float totalTime;

    private Vector2 prevCenterPoint;

    private AnimationState.AnimationStateListener mExpressionListener = new AnimationState.AnimationStateListener() {

        @Override
        public void start(int trackIndex) {
        }

        @Override
        public void event(int trackIndex, Event event) {
            // Event names come from the animation data, and any name not listed here is ignored.
            String eventName = event.getData().getName();
            if ("sound-in".equals(eventName)) {
                FxHelper.voxSnoreIn();
            } else if ("sound-out".equals(eventName)) {
                FxHelper.voxSnoreOut();
            } else if ("sound-mocking".equals(eventName)) {
                FxHelper.voxMocking();
            } else if ("sound-deny".equals(eventName)) {
                FxHelper.voxDenying();
            } else if ("sound-scream".equals(eventName)) {
                FxHelper.voxScary();
            } else if ("sound-push".equals(eventName)) {
                FxHelper.voxPushing();
            }
        }

        @Override
        public void complete(int trackIndex, int loopCount) {
            // Resetting here makes the next idle wait start from zero with a doubled threshold,
            // until movement sets firstIdle back to true.
            if (mCurrentExpression == ExpressionType.IDLE1
                    || mCurrentExpression == ExpressionType.IDLE3
                    || mCurrentExpression == ExpressionType.IDLE4) {
                idleTime = 0;
                firstIdle = false;
            }
        }

        @Override
        public void end(int trackIndex) {
        }
    };

    /**
     * Building every Expression up front means a lookup for any non-null type always finds an
     * entry.
     */
    private ExpressionsManager() {
        mSkeletonRenderer = new SkeletonRenderer();
        mSpriteBatch = new SpriteBatch();
        mExpressions = new HashMap<ExpressionType, Expression>();
        for (ExpressionType expressionType : ExpressionType.values()) {
            mExpressions.put(expressionType, new Expression(expressionType));
        }
    }

    public static ExpressionsManager getInstance() {
        if (instance == null) {
            instance = new ExpressionsManager();
        }
        return instance;
    }

    /**
     * Releases the batch and drops the reference; the next getInstance builds a fresh manager with
     * new renderer and batch, and initManager must be called again.
     */
    public static void dispose() {
        if (instance != null) {
            instance.mSpriteBatch.dispose();
        }
        instance = null;
    }

    public void initManager(MainCharacter character) {
        mMainCharacter = character;
    }

    public enum ExpressionType {
            STATIC_CENTER("static-center"), 
            STATIC_SIDE("static-side"), 
            TURN_CENTER_TO_LEFT("turn-center-to-left"), 
            TURN_LEFT_TO_CENTER("turn-left-to-center"), 
            BLINK_CENTER("blink-center"),
            BLINK_SIDE("blink-side"), 
            PUSH("push"), 
            SCARE("scare"), 
            IDLE1("idle-01"), 
            IDLE3("idle-03"), 
            IDLE4("idle-04"),
            DENY("deny"), 
            DEATH1("death-01"), 
            DEATH2("death-02"),
            DEATH3("death-03"),
            WIN("win");

        public String prefixSrc;

        /**
         * This no-arg constructor leaves prefixSrc null, and no constant here uses it.
         */
        private ExpressionType() {

        }

        private ExpressionType(String src) {
            prefixSrc = src;
        }
    }

    public void changeExpression(ExpressionType expType) {
        changeExpression(expType, mExpressionListener);
    }

    /**
     * Each call resets the skeleton to its setup pose and restarts track 0 with the non-looping
     * animation named "animation". The listener is attached to that track entry, so it only sees
     * this play. For the scare cooldown: a scare at totalTime 40 blocks one at 60 (20 is not over
     * 30), and one at 71 is allowed.
     */
    public void changeExpression(ExpressionType expType, AnimationState.AnimationStateListener listener) {
        if (expType == ExpressionType.SCARE) {
            // the scare expression is shown at most once every MIN_SCARE_TIME seconds
            if (scareTime != 0 && !(totalTime - scareTime > MIN_SCARE_TIME)) {
                return;
            }
            scareTime = totalTime;
        }
        mCurrentExpression = expType;
        mExpressions.get(mCurrentExpression).mSpineSkeleton.setToSetupPose();
        mExpressions.get(mCurrentExpression).mAnimationState.setAnimation(0, "animation", false);
        mExpressions.get(mCurrentExpression).mAnimationState.getCurrent(0).setListener(listener);
    }

    /**
     * This only clears the slot so the next update picks a new face; the idle animation's own
     * state is left as it is.
     */
    public void cancelIdleExpression() {
        if (mCurrentExpression == ExpressionType.IDLE1
                || mCurrentExpression == ExpressionType.IDLE3
                || mCurrentExpression == ExpressionType.IDLE4) {
            mCurrentExpression = null;
        }
    }

    private boolean isSideWay(MainCharacter character) {
        Vector2 vel = character.mStateOfMatter.getVelocity();
        // The face counts as sideways while a left or right action is held or the horizontal speed
        // is above MIN_SIDE_VEL.
        return (character.isActionLeft() || character.isActionRight() || Math.abs(vel.x) > MIN_SIDE_VEL);
    }

    public void update(float delta) {
        totalTime += delta;
        Vector2 centerPoint = mMainCharacter.mStateOfMatter.getCenterPoint();
        Vector2 vel = mMainCharacter.mStateOfMatter.getVelocity();

        // Pushing only counts for a solid state that touches a wall on the side the player is
        // pressing toward.
        if ((mMainCharacter.mStateOfMatter instanceof Solid)
                && ((mMainCharacter.mLeftContact > 0 && mMainCharacter.isActionLeft()) || (mMainCharacter.mRightContact > 0 && mMainCharacter
                        .isActionRight()))) {
            pushTime += Gdx.graphics.getDeltaTime();
        } else {
            pushTime = 0;
            // Stopping the push ends the push face at once instead of waiting for its animation to
            // complete.
            if (mCurrentExpression == ExpressionType.PUSH) {
                mCurrentExpression = null;
            }
        }

        if (mCurrentExpression == null && pushTime > PUSH_TIME) {
            changeExpression(ExpressionType.PUSH);
        }

        if (mCurrentExpression == null) {
            // The threshold is drawn anew on each frame between 4 and 8 seconds, so the blink
            // timing varies.
            if (blinkTime < MathUtils.random(MIN_BLINK_TIME, MAX_BLINK_TIME)) {
                blinkTime += Gdx.graphics.getDeltaTime();
            } else {
                blinkTime = 0;
                if (isSideWay(mMainCharacter)) {
                    changeExpression(ExpressionType.BLINK_SIDE);
                } else {
                    changeExpression(ExpressionType.BLINK_CENTER);
                }
            }
        }

        // Movement under 0.001 units counts as standing still. On the first frame prevCenterPoint
        // is null, so the idle wait resets.
        if (centerPoint != null && prevCenterPoint != null
                && centerPoint.dst(prevCenterPoint) < 0.001f) {
            idleTime += Gdx.graphics.getDeltaTime();
        } else {
            idleTime = 0;
            firstIdle = true;
        }
        float idleTimeMax;
        // For example, a draw of 9 means a 9 second wait, or 18 seconds once an idle animation has
        // played and the character has not moved since.
        idleTimeMax = MathUtils.random(MIN_IDLE_TIME, MAX_IDLE_TIME);
        if (!firstIdle) {
            idleTimeMax *= 2;
        }
        if (mCurrentExpression == null && idleTime > idleTimeMax) {
            // MathUtils.random(int, int) includes both ends. It relies on IDLE1, IDLE3 and IDLE4
            // being declared next to each other, so reordering the enum would pick other
            // expressions.
            int idleOrdinal = MathUtils.random(ExpressionType.IDLE1.ordinal(), ExpressionType.IDLE4.ordinal());
            changeExpression(ExpressionType.values()[idleOrdinal]);
        }

        if (mCurrentExpression == null) {
            if (isSideWay(mMainCharacter)) {
                // Moving from a center face plays the turn first. Once the turn completes, the
                // previous expression is the turn itself, so the next frame settles on
                // STATIC_SIDE. The same happens in reverse for TURN_LEFT_TO_CENTER.
                if (mPrevExpression == ExpressionType.STATIC_CENTER) {
                    changeExpression(ExpressionType.TURN_CENTER_TO_LEFT);
                } else {
                    changeExpression(ExpressionType.STATIC_SIDE);
                }
            } else {
                if (mPrevExpression == ExpressionType.STATIC_SIDE) {
                    changeExpression(ExpressionType.TURN_LEFT_TO_CENTER);
                } else {
                    changeExpression(ExpressionType.STATIC_CENTER);
                }
            }
        }
        boolean prevFlip = false;
        if (mPrevExpression != null) {
            prevFlip = mExpressions.get(mPrevExpression).mSpineSkeleton.getFlipX();
        }
        // Moving right faster than 1 flips the face, and inside the dead zone from -1 to 1 the
        // previous flip is kept. For example, vel.x 0.5 keeps a flipped face flipped, and vel.x -2
        // unflips it.
        boolean flipX = vel.x > 1 || (prevFlip && vel.x >= -1 && vel.x <= 1);
        float velOffset = vel.x / MAX_VEL_DIST;

        Expression curExp = mExpressions.get(mCurrentExpression);
        // The slot is cleared before curExp is updated, so this frame still advances it, and
        // render falls back to mPrevExpression, which is this same expression.
        if (curExp.mAnimationState.getCurrent(0).isComplete()) {
            mPrevExpression = mCurrentExpression;
            mCurrentExpression = null;
        }
        // The face sits 0.3 units above the center point and leans ahead by the velocity offset.
        curExp.update(delta, centerPoint.x + velOffset, centerPoint.y + 0.3f, flipX, false);

        // A copy is stored so the next frame compares against this frame's position even if the
        // returned vector is reused.
        prevCenterPoint = centerPoint.cpy();
    }

    public void render(Camera camera) {
        mSpriteBatch.setProjectionMatrix(camera.combined);
        mSpriteBatch.begin();
        // When update has just cleared the current expression, the previous one is drawn instead.
        Expression exp = mExpressions.get(mCurrentExpression);
        if (exp == null) {
            exp = mExpressions.get(mPrevExpression);
        }
        mSkeletonRenderer.draw(mSpriteBatch, exp.mSpineSkeleton);
        mSpriteBatch.end();
    }
}
