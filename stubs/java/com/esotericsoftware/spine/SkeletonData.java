// Stand-in for the Spine runtime (old 1.x API), written for this game.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.attachments.Attachment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Setup pose and animations read by SkeletonJson; bones are ordered parents first. */
public class SkeletonData {
    final List<BoneData> bones = new ArrayList<>();
    final List<SlotData> slots = new ArrayList<>();
    final Map<String, Animation> animations = new HashMap<>();

    static class BoneData {
        final int parent; // index in bones, -1 for none
        final float x, y, rotation, scaleX, scaleY;

        BoneData(JsonValue map, int parent, float scale) {
            this.parent = parent;
            x = map.getFloat("x", 0) * scale;
            y = map.getFloat("y", 0) * scale;
            rotation = map.getFloat("rotation", 0);
            scaleX = map.getFloat("scaleX", 1);
            scaleY = map.getFloat("scaleY", 1);
        }
    }

    static class SlotData {
        final int bone;
        final Color color;
        Attachment attachment; // setup attachment, may be null

        SlotData(int bone, Color color) {
            this.bone = bone;
            this.color = color;
        }
    }
}
