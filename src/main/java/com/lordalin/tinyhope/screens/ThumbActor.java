/*
 * Shows a thumb hint from a Spine skeleton, optionally mirrored, that idles on the "static"
 * animation and can be switched to the looping "tap" animation and back. It works like the tap
 * hint: act advances the animation state, and draw places the skeleton at the actor's position
 * minus its origin, applies the animation and renders it. turnOn and turnOff may be called at any
 * time, and each replaces the animation on track 0.
 */
package com.lordalin.tinyhope.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.Tools;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

public class ThumbActor extends Group {

    private AnimationState mAnimationState;
    private Skeleton mSpineSkeleton;
    private SkeletonRenderer mSkeletonRenderer;

    public ThumbActor() {
        this(false);
    }

    public ThumbActor(boolean flip) {
        TextureAtlas atlas = AssetsHandler.getAtlas("help.atlas");

        SkeletonJson skeletonJson = new SkeletonJson(atlas);
        skeletonJson.setScale(Tools.dipToPixel(0.75f));

        mSkeletonRenderer = new SkeletonRenderer();

        SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("spine/help_thumb.json"));

        mSpineSkeleton = new Skeleton(skeletonData);
        // The flip is set before the setup pose and world transform are computed, so the first
        // pose is already mirrored.
        mSpineSkeleton.setFlipX(flip);
        mSpineSkeleton.setToSetupPose();
        mSpineSkeleton.updateWorldTransform();

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        mAnimationState = new AnimationState(stateData);
        mAnimationState.setAnimation(0, "static", true);
    }

    @Override
    public void act(float delta) {
        mAnimationState.update(Gdx.graphics.getDeltaTime());
        super.act(delta);
    }

    @Override
    public void draw(Batch spriteBatch, float parentAlpha) {
        float objectX = getX() - getOriginX();
        float objectY = getY() - getOriginY();

        // The 10 degree tilt of the root bone is reapplied every frame before the animation is
        // applied, so it holds even after turnOn or turnOff reset the setup pose.
        mSpineSkeleton.getRootBone().setRotation(10);
        mSpineSkeleton.setX(objectX);
        mSpineSkeleton.setY(objectY);
        mAnimationState.apply(mSpineSkeleton);
        mSpineSkeleton.updateWorldTransform();
        mSkeletonRenderer.draw(spriteBatch, mSpineSkeleton);

        super.draw(spriteBatch, parentAlpha);
    }

    public void turnOn() {
        // Resetting to the setup pose first clears bone values left by the previous animation that
        // the new one does not key.
        mSpineSkeleton.setToSetupPose();
        mAnimationState.setAnimation(0, "tap", true);
    }

    public void turnOff() {
        mSpineSkeleton.setToSetupPose();
        mAnimationState.setAnimation(0, "static", true);
    }

}
