/*
 * Draws a checkpoint as a Spine skeleton. The skeleton comes from spine/<assetName>.json with
 * regions from checkpoint.atlas, scaled to game-world units at half size. act advances the
 * animation state, and draw places the skeleton at the actor's position minus its origin, applies
 * the state and renders it before any child actors. Track 0 starts out looping "glow". setTurnable
 * and turnOff loop "static", while turnOn plays "turn_on" once and draw switches back to looping
 * "glow" when it finishes.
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

public class CheckpointActor extends Group {

    private SkeletonRenderer mSkeletonRenderer;
    private Skeleton mSpineSkeleton;
    private AnimationState mAnimationState;

    public CheckpointActor(String assetName) {
        TextureAtlas textureAtlas = AssetsHandler.getAtlas("checkpoint.atlas");
        SkeletonJson skeletonJson = new SkeletonJson(textureAtlas);
        skeletonJson.setScale(Tools.toGameWorldScale(0.5f));
        mSkeletonRenderer = new SkeletonRenderer();

        SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("spine/" + assetName + ".json"));

        mSpineSkeleton = new Skeleton(skeletonData);
        mSpineSkeleton.setToSetupPose();
        mSpineSkeleton.updateWorldTransform();

        AnimationStateData animationStateData = new AnimationStateData(skeletonData);
        mAnimationState = new AnimationState(animationStateData);
        mAnimationState.setAnimation(0, "glow", true);
    }

    @Override
    public void act(float delta) {
        mAnimationState.update(Gdx.graphics.getDeltaTime());
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float x = getX() - getOriginX();
        float y = getY() - getOriginY();
        mSpineSkeleton.setX(x);
        mSpineSkeleton.setY(y);
        mAnimationState.apply(mSpineSkeleton);

        // This is polled on every draw, and getCurrent(0) always has an entry here because the
        // constructor and every setter put one on track 0. Once the one-shot "turn_on" has reached
        // its end, slots are reset and "glow" loops again, so the switch shows on the next drawn
        // frame.
        if (mAnimationState.getCurrent(0).getAnimation().getName().equals("turn_on")
                && mAnimationState.getCurrent(0).isComplete()) {
            mSpineSkeleton.setSlotsToSetupPose();
            mAnimationState.setAnimation(0, "glow", true);
        }

        // World transforms are recomputed after the position change and apply; without this the
        // renderer would draw bone positions from the previous frame.
        mSpineSkeleton.updateWorldTransform();
        mSkeletonRenderer.draw(batch, mSpineSkeleton);
        super.draw(batch, parentAlpha);
    }

    public void setTurnable() {
        mAnimationState.setAnimation(0, "static", true);
    }

    public void turnOn() {
        // Resetting slots clears attachments left by "static" before "turn_on" plays once; draw
        // then goes back to looping "glow".
        mSpineSkeleton.setSlotsToSetupPose();
        mAnimationState.setAnimation(0, "turn_on", false);
    }

    public void turnOff() {
        mAnimationState.setAnimation(0, "static", true);
    }
}
