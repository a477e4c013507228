// Stand-in for the Spine runtime (old 1.x API), written for this game.
package com.esotericsoftware.spine;

import com.badlogic.gdx.math.MathUtils;

/** Local pose and world transform in skeleton space; rotation and scale accumulate (no shear). */
public class Bone {
    final SkeletonData.BoneData data;
    final Bone parent;
    float x, y, rotation, scaleX, scaleY;
    float worldX, worldY, worldRotation, worldScaleX, worldScaleY, m00, m01, m10, m11;

    Bone(SkeletonData.BoneData data, Bone parent) {
        this.data = data;
        this.parent = parent;
        setToSetupPose();
    }

    void setToSetupPose() {
        x = data.x;
        y = data.y;
        rotation = data.rotation;
        scaleX = data.scaleX;
        scaleY = data.scaleY;
    }

    /**
     * Takes no flip flags, unlike Spine's updateWorldTransform(flipX, flipY), so a flipped
     * skeleton's bones are never mirrored here.
     */
    void updateWorldTransform() {
        if (parent == null) {
            worldX = x;
            worldY = y;
            worldRotation = rotation;
            worldScaleX = scaleX;
            worldScaleY = scaleY;
        } else {
            worldX = parent.worldX + parent.m00 * x + parent.m01 * y;
            worldY = parent.worldY + parent.m10 * x + parent.m11 * y;
            worldRotation = parent.worldRotation + rotation;
            worldScaleX = parent.worldScaleX * scaleX;
            worldScaleY = parent.worldScaleY * scaleY;
        }
        float cos = MathUtils.cosDeg(worldRotation), sin = MathUtils.sinDeg(worldRotation);
        m00 = cos * worldScaleX;
        m01 = -sin * worldScaleY;
        m10 = sin * worldScaleX;
        m11 = cos * worldScaleY;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
