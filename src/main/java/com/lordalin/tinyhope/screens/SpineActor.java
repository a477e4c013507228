/*
 * Generic Spine actor that loads skeleton data from any internal path and plays one animation on
 * track 0. Attachments are resolved through a MultiAtlasAttachmentLoader built from the given
 * atlases. act advances the animation, and draw copies position minus origin, rotation and the
 * stored flip flags onto the skeleton before rendering. Callers can swap animations, optionally
 * with a listener, restart the current one and poll whether it has completed.
 */
package com.lordalin.tinyhope.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.lordalin.tinyhope.util.MultiAtlasAttachmentLoader;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

public class SpineActor extends Actor {

  private SkeletonRenderer mSkeletonRenderer;
  private Skeleton mSpineSkeleton;
  private AnimationState mAnimationState;
  private boolean mFlipX;
  private boolean mFlipY;

  /**
   * Shorthand for scale 1 and a non-looping animation.
   */
  public SpineActor(String dataPath, String animation, TextureAtlas... atlases) {
    this(dataPath, animation, 1f, false, atlases);
  }

  public SpineActor(String dataPath, String animation, float scale, boolean loop, TextureAtlas... atlases) {
    SkeletonJson skeletonJson = new SkeletonJson(new MultiAtlasAttachmentLoader(atlases));
    skeletonJson.setScale(scale);

    SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal(dataPath));
    mSkeletonRenderer = new SkeletonRenderer();

    mSpineSkeleton = new Skeleton(skeletonData);
    mSpineSkeleton.setToSetupPose();
    mSpineSkeleton.updateWorldTransform();

    AnimationStateData animationStateData = new AnimationStateData(skeletonData);
    mAnimationState = new AnimationState(animationStateData);
    mAnimationState.setAnimation(0, animation, loop);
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

    mSpineSkeleton.getRootBone().setRotation(getRotation());
    mSpineSkeleton.setX(x);
    mSpineSkeleton.setY(y);
    // The flip flags are kept in fields and pushed onto the skeleton on every draw, so setFlipX
    // and setFlipY take effect on the next drawn frame.
    mSpineSkeleton.setFlipX(mFlipX);
    mSpineSkeleton.setFlipY(mFlipY);
    mAnimationState.apply(mSpineSkeleton);
    mSpineSkeleton.updateWorldTransform();
    mSkeletonRenderer.draw(batch, mSpineSkeleton);
  }

  public void setFlipX(boolean flipX) {
    mFlipX = flipX;
  }

  public void setFlipY(boolean flipY) {
    mFlipY = flipY;
  }

  public void reset() {
    // Rewinds the current track-0 entry to its start without replacing it, so its loop setting and
    // listener are kept.
    mAnimationState.getCurrent(0).setTime(0);
  }

  public void setAnimation(String animationName, boolean loop) {
    mAnimationState.setAnimation(0, animationName, loop);
  }

  public void setAnimation(String animationName, boolean loop, AnimationState.AnimationStateListener listener) {
    mAnimationState.setAnimation(0, animationName, loop);
    // The listener is attached to the new track entry only, so the next setAnimation call leaves
    // it behind.
    mAnimationState.getCurrent(0).setListener(listener);
  }

  public boolean isComplete() {
    return mAnimationState.getCurrent(0).isComplete();
  }
}
