// Stand-in for the Spine runtime (old 1.x API), written for this game.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;
import com.esotericsoftware.spine.attachments.Attachment;
import java.util.ArrayList;
import java.util.List;

/** Keyframed bone and slot timelines plus events, read by SkeletonJson. */
public class Animation {
    static final int ROTATE = 0, TRANSLATE = 1, SCALE = 2, ATTACHMENT = 3;

    private final String name;
    final List<Timeline> timelines = new ArrayList<>();
    final List<Event> events = new ArrayList<>(); // sorted by time
    float duration;

    /** Keys sorted by time: angle or x, y in a, b; or attachments. index: bone, or slot for ATTACHMENT. */
    static class Timeline {
        final int type, index;
        final float[] times, a, b;
        final Attachment[] attachments;

        /** Reads the key times; the caller fills in the values. */
        Timeline(int type, int index, JsonValue keys) {
            this.type = type;
            this.index = index;
            times = new float[keys.size];
            a = new float[keys.size];
            b = new float[keys.size];
            attachments = new Attachment[keys.size];
            for (int k = 0; k < keys.size; k++) {
                times[k] = keys.get(k).getFloat("time", 0);
                if (k > 0 && times[k] < times[k - 1]) throw new SerializationException("Keys out of time order: " + keys.parent.name + "/" + keys.name);
            }
        }
    }

    Animation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    void add(Timeline t) {
        if (t.times.length == 0) return;
        timelines.add(t);
        duration = Math.max(duration, t.times[t.times.length - 1]);
    }

    /** Poses the keyed bones and slots for the given time. */
    void apply(Skeleton skeleton, float time) {
        for (Timeline t : timelines) {
            int n = t.times.length, i = 0; // i: first key after time
            while (i < n && t.times[i] <= time) i++;
            if (t.type == ATTACHMENT) {
                if (i > 0) skeleton.slots[t.index].attachment = t.attachments[i - 1];
                continue;
            }
            int k0 = Math.max(i - 1, 0), k1 = Math.min(i, n - 1);
            float p = k0 == k1 ? 0 : (time - t.times[k0]) / (t.times[k1] - t.times[k0]);
            // Values always run in a straight line between keys, with no curves and no wrapping of
            // angles. Keys 170 and -170 pass through 0 here, where Spine's runtime turns through
            // 180.
            float a = t.a[k0] + (t.a[k1] - t.a[k0]) * p, b = t.b[k0] + (t.b[k1] - t.b[k0]) * p;
            Bone bone = skeleton.bones[t.index];
            SkeletonData.BoneData d = bone.data;
            if (t.type == ROTATE) {
                bone.rotation = d.rotation + a;
            } else if (t.type == TRANSLATE) {
                bone.x = d.x + a;
                bone.y = d.y + b;
            } else {
                bone.scaleX = d.scaleX * a;
                bone.scaleY = d.scaleY * b;
            }
        }
    }
}
