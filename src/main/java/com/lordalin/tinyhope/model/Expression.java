/*
 * Loads one Spine skeleton for an expression type from spine/<prefixSrc>.json with images from
 * character.atlas, scaled for the game world, and queues its single animation on track 0 to play
 * without looping. update must be called every frame to place, flip and advance the skeleton
 * before it is drawn.
 */
package com.lordalin.tinyhope.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.Tools;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class Expression {
	
	public AnimationState mAnimationState;
	
	public Skeleton mSpineSkeleton;
	

	public Expression(ExpressionsManager.ExpressionType expressionType) {
		
		// The JSON loader multiplies bone lengths and offsets by this factor.
		float scale = Tools.toGameWorldScale(1);
		
		TextureAtlas atlas = AssetsHandler.getAtlas("character.atlas");
		
		SkeletonJson json = new SkeletonJson(atlas);
		json.setScale(scale);

		SkeletonData skeletonData = json.readSkeletonData(Gdx.files
				.internal("spine/" + expressionType.prefixSrc + ".json"));

		AnimationStateData animationStateData = new AnimationStateData(
				skeletonData); // Defines mixing (crossfading) between animations.
		
		mAnimationState = new AnimationState(animationStateData);
		mAnimationState.setAnimation(0, "animation", false);

		mSpineSkeleton = new Skeleton(skeletonData);
		// Computes bone world transforms so the skeleton has a valid pose before the first update.
		mSpineSkeleton.updateWorldTransform();		
	}
	
	public void update(float delta, float x, float y, boolean flipX, boolean flipY) {

		mSpineSkeleton.setX(x);
		mSpineSkeleton.setY(y);
		mSpineSkeleton.setFlipX(flipX);
		mSpineSkeleton.setFlipY(flipY);
		// The order matters: time is advanced, the animation poses the skeleton, then world
		// transforms are recomputed; otherwise drawing would use the previous pose.
		mAnimationState.update(delta);
		mAnimationState.apply(mSpineSkeleton);
		mSpineSkeleton.updateWorldTransform();		
	}
}
