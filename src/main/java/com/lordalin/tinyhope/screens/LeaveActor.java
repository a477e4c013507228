/*
 * Plays Spine animations from spine/leave.json with regions from gameplay_modals.atlas, scaled
 * with Tools.dipToPixel instead of the game-world scale the other skeleton actors use. The
 * constructor sets no animation, so the skeleton shows its setup pose until setAnimation puts one
 * on track 0.
 */
package com.lordalin.tinyhope.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.Tools;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

public class LeaveActor extends Actor {

    private SkeletonRenderer mSkeletonRenderer;
    private Skeleton mSpineSkeleton;
    private AnimationState mAnimationState;

    public LeaveActor() {
        TextureAtlas textureAtlas = AssetsHandler.getAtlas("gameplay_modals.atlas");
        SkeletonJson skeletonJson = new SkeletonJson(textureAtlas);
        skeletonJson.setScale(Tools.dipToPixel(0.6f));
        mSkeletonRenderer = new SkeletonRenderer();

        SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("spine/leave.json"));

        mSpineSkeleton = new Skeleton(skeletonData);
        mSpineSkeleton.setToSetupPose();
        mSpineSkeleton.updateWorldTransform();

        AnimationStateData animationStateData = new AnimationStateData(skeletonData);
        mAnimationState = new AnimationState(animationStateData);
    }

    public void setAnimation(String animName, boolean loop) {
        mAnimationState.setAnimation(0, animName, loop);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The animation advances inside draw rather than act, so it only moves on frames where
        // this actor is drawn.
        mAnimationState.update(Gdx.graphics.getDeltaTime());
        float x = getX() - getOriginX();
        float y = getY() - getOriginY();

        // Each frame, the actor's rotation is copied to the root bone and the skeleton is placed
        // at the actor's position minus its origin. Both happen before apply and the
        // world-transform update.
        mSpineSkeleton.getRootBone().setRotation(getRotation());
        mSpineSkeleton.setX(x);
        mSpineSkeleton.setY(y);
        mAnimationState.apply(mSpineSkeleton);
        mSpineSkeleton.updateWorldTransform();
        mSkeletonRenderer.draw(batch, mSpineSkeleton);
        super.draw(batch, parentAlpha);
    }

}
