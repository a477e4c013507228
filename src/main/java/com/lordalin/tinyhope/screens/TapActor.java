/*
 * Draws a looping tap hint animation from a Spine skeleton as a scene2d group. The constructor
 * loads the skeleton with help.atlas, poses it and starts the looping "tap" animation on track 0.
 * act advances the animation state. draw places the skeleton at the actor's position minus its
 * origin, applies the current animation and renders it before drawing any children.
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

public class TapActor extends Group {

    private AnimationState mAnimationState;
    private Skeleton mSpineSkeleton;
    private SkeletonRenderer mSkeletonRenderer;

    public TapActor() {
        TextureAtlas atlas = AssetsHandler.getAtlas("help.atlas");

        SkeletonJson skeletonJson = new SkeletonJson(atlas);
        skeletonJson.setScale(Tools.dipToPixel(1f));

        mSkeletonRenderer = new SkeletonRenderer();

        SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("spine/help_tap.json"));

        mSpineSkeleton = new Skeleton(skeletonData);
        // Setting the setup pose and world transform here gives the bones a valid pose before the
        // first draw.
        mSpineSkeleton.setToSetupPose();
        mSpineSkeleton.updateWorldTransform();

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        mAnimationState = new AnimationState(stateData);
        mAnimationState.setAnimation(0, "tap", true);
    }

    @Override
    public void act(float delta) {
        // Advances by the frame time from Gdx.graphics rather than by the delta argument.
        mAnimationState.update(Gdx.graphics.getDeltaTime());
        super.act(delta);
    }

    @Override
    public void draw(Batch spriteBatch, float parentAlpha) {
        float objectX = getX() - getOriginX();
        float objectY = getY() - getOriginY();

        mSpineSkeleton.setX(objectX);
        mSpineSkeleton.setY(objectY);
        // The order matters: the animation sets bone-local values, updateWorldTransform turns them
        // into world positions, and only then can the renderer draw the attachments.
        mAnimationState.apply(mSpineSkeleton);
        mSpineSkeleton.updateWorldTransform();
        mSkeletonRenderer.draw(spriteBatch, mSpineSkeleton);

        super.draw(spriteBatch, parentAlpha);
    }
}
