// Stand-in for the Spine runtime (old 1.x API), written for this game.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.attachments.Attachment;

/** A posable instance of SkeletonData: bones, slots (in draw order), position and flips. */
public class Skeleton {
    final Bone[] bones;
    final Slot[] slots;
    float x, y;
    boolean flipX, flipY;

    static class Slot {
        final SkeletonData.SlotData data;
        final Bone bone;
        final Color color = new Color();
        Attachment attachment;

        Slot(SkeletonData.SlotData data, Bone bone) {
            this.data = data;
            this.bone = bone;
        }
    }

    public Skeleton(SkeletonData data) {
        bones = new Bone[data.bones.size()];
        for (int i = 0; i < bones.length; i++) {
            SkeletonData.BoneData b = data.bones.get(i);
            bones[i] = new Bone(b, b.parent < 0 ? null : bones[b.parent]);
        }
        slots = new Slot[data.slots.size()];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot(data.slots.get(i), bones[data.slots.get(i).bone]);
        }
        setToSetupPose();
    }

    public void setToSetupPose() {
        for (Bone bone : bones) bone.setToSetupPose();
        setSlotsToSetupPose();
    }

    public void setSlotsToSetupPose() {
        for (Slot slot : slots) {
            slot.attachment = slot.data.attachment;
            slot.color.set(slot.data.color);
        }
    }

    public void updateWorldTransform() {
        for (Bone bone : bones) bone.updateWorldTransform();
    }

    /** The first bone of the file, or null if there are no bones. */
    public Bone getRootBone() {
        return bones.length == 0 ? null : bones[0];
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * The flag is only stored and read back by getFlipX: updateWorldTransform passes it to no
     * bone, whereas Spine mirrors each bone's world transform when the skeleton is flipped.
     */
    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public boolean getFlipX() {
        return flipX;
    }
}
