/*
 * Draws a robot as a Spine skeleton whose data file and looping main animation come from the given
 * RobotType, with regions from robots.atlas at game-world scale. It also plays an idle robot sound
 * at random intervals. act advances the animation and the sound countdown, draw copies position,
 * origin and rotation onto the skeleton, and flipX mirrors it horizontally.
 */
package com.lordalin.tinyhope.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.tinyhope.enums.RobotType;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.FxHelper;
import com.lordalin.tinyhope.util.Tools;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

public class RobotActor extends Group {

    private SkeletonRenderer mSkeletonRenderer;
    private Skeleton mSpineSkeleton;
    private AnimationState mAnimationState;
    /**
     * The countdown is static, so every RobotActor shares one. Each act call on any robot takes
     * one off it, so with three robots on stage it drops by three per stage act.
     */
    private static float mlastSoundCounter = MathUtils.random(250, 500);

    public RobotActor(RobotType robotType) {
        TextureAtlas textureAtlas = AssetsHandler.getAtlas("robots.atlas");
        SkeletonJson skeletonJson = new SkeletonJson(textureAtlas);
        skeletonJson.setScale(Tools.toGameWorldScale(1f));
        mSkeletonRenderer = new SkeletonRenderer();

        SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("spine/"
                + robotType.mDataFilename));

        mSpineSkeleton = new Skeleton(skeletonData);
        mSpineSkeleton.setToSetupPose();
        mSpineSkeleton.updateWorldTransform();

        AnimationStateData animationStateData = new AnimationStateData(skeletonData);
        mAnimationState = new AnimationState(animationStateData);
        mAnimationState.setAnimation(0, robotType.mMainAnimation, true);
    }

    @Override
    public void act(float delta) {
        mAnimationState.update(Gdx.graphics.getDeltaTime());

        // MathUtils.random with int bounds returns whole numbers, so decrementing by one reaches
        // exactly 0.0. For example, a start of 300 plays the sound on the 301st act call, and the
        // countdown then restarts between 600 and 1200.
        if (mlastSoundCounter == 0.0f) {
            FxHelper.idleRobot();
            mlastSoundCounter = MathUtils.random(600, 1200);
        } else {
            mlastSoundCounter--;
        }

        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float x = getX() - getOriginX();
        float y = getY() - getOriginY();

        mSpineSkeleton.getRootBone().setRotation(getRotation());

        mSpineSkeleton.setX(x);
        mSpineSkeleton.setY(y);
        mAnimationState.apply(mSpineSkeleton);
        mSpineSkeleton.updateWorldTransform();
        mSkeletonRenderer.draw(batch, mSpineSkeleton);
        super.draw(batch, parentAlpha);
    }

    public void flipX() {
        mSpineSkeleton.setFlipX(!mSpineSkeleton.getFlipX());
    }
}
