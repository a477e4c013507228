/*
 * Renders a magnet as a Spine skeleton from spine/magnet.json and elements_lab.atlas at game-world
 * scale. It loops "on" from construction, and turnOn and turnOff switch between looping "on" and
 * "off". act advances the animation, while draw copies position and rotation onto the skeleton and
 * draws it before any child actors.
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

public class MagnetActor extends Group {

    private SkeletonRenderer mSkeletonRenderer;
    private Skeleton mSpineSkeleton;
    private AnimationState mAnimationState;

    public MagnetActor() {
        TextureAtlas textureAtlas = AssetsHandler.getAtlas("elements_lab.atlas");
        SkeletonJson skeletonJson = new SkeletonJson(textureAtlas);
        skeletonJson.setScale(Tools.toGameWorldScale(1f));
        mSkeletonRenderer = new SkeletonRenderer();

        SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("spine/magnet.json"));

        mSpineSkeleton = new Skeleton(skeletonData);
        mSpineSkeleton.setToSetupPose();
        mSpineSkeleton.updateWorldTransform();

        AnimationStateData animationStateData = new AnimationStateData(skeletonData);
        mAnimationState = new AnimationState(animationStateData);
        mAnimationState.setAnimation(0, "on", true);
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

        // The 180-degree offset turns the skeleton upside down relative to the actor: an actor
        // rotation of 30 puts the root bone at 210.
        mSpineSkeleton.getRootBone().setRotation(getRotation() + 180);
        mSpineSkeleton.setX(x);
        mSpineSkeleton.setY(y);
        mAnimationState.apply(mSpineSkeleton);
        mSpineSkeleton.updateWorldTransform();
        mSkeletonRenderer.draw(batch, mSpineSkeleton);
        super.draw(batch, parentAlpha);
    }

    public void turnOn() {
        // Slot attachments and colors return to the setup pose first, so values "off" set on slots
        // that "on" does not key are not carried into "on".
        mSpineSkeleton.setSlotsToSetupPose();
        mAnimationState.setAnimation(0, "on", true);
    }

    public void turnOff() {
        mAnimationState.setAnimation(0, "off", true);
    }
}
