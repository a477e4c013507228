// Stand-in for the Spine runtime (old 1.x API), written for this game (no mixing).
package com.esotericsoftware.spine;

/** The skeleton data an AnimationState plays animations from. */
public class AnimationStateData {
    final SkeletonData skeletonData;

    public AnimationStateData(SkeletonData skeletonData) {
        this.skeletonData = skeletonData;
    }
}
