// Stand-in for the Spine runtime (old 1.x API), written for this game.
package com.esotericsoftware.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.AttachmentType;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.RegionSequenceAttachment;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads skeleton files like this one (numbers optional; x, y, width, height are multiplied by the
 * scale; degrees counterclockwise; seconds):
 * <pre>
 * { "bones": [ {"name": "root"},                                // first bone = root
 *     {"name": "body", "parent": "root", "x": 0, "y": 0, "rotation": 0, "scaleX": 1, "scaleY": 1} ],
 *   "slots": [ {"name": "body", "bone": "body", "attachment": "face", "color": "rrggbbaa"} ],
 *   "skins": { "default": { "body": { "face": {"type": "region", "name": "face_region",
 *     "x": 0, "y": 0, "rotation": 0, "scaleX": 1, "scaleY": 1, "width": 100, "height": 100} } } },
 *   "events": { "sound-yeah": {} },
 *   "animations": { "animation": {
 *     "bones": { "body": { "rotate": [{"time": 0, "angle": 10}], "translate": [{"time": 0, "x": 0, "y": 0}],
 *       "scale": [{"time": 0, "x": 1, "y": 1}] } },
 *     "slots": { "body": { "attachment": [{"time": 0.5, "name": "face"}] } },  // null name hides
 *     "events": [ {"time": 0.5, "name": "sound-yeah"} ] } } }
 * </pre>
 * Parents precede children; slots draw in file order; only the "default" skin is read. "type" is
 * region (default), regionsequence or boundingbox; "name" (default: the key) names the region;
 * width/height default to the region's size. Keys must be in time order; interpolation is linear; an
 * attachment key holds until the next (before the first, the slot is left as is). An animation
 * lasts until its last key or event.
 */
public class SkeletonJson {
    private final AttachmentLoader loader;
    private float scale = 1;

    /** Region attachments take the atlas region named like the attachment; a missing one is an error. */
    public SkeletonJson(TextureAtlas atlas) {
        this((skin, type, name) -> {
            if (type == AttachmentType.boundingbox) return new BoundingBoxAttachment(name);
            AtlasRegion region = atlas.findRegion(name);
            if (region == null) throw new SerializationException("Region not found in atlas: " + name);
            RegionAttachment attachment = type == AttachmentType.region ? new RegionAttachment(name) : new RegionSequenceAttachment(name);
            attachment.setRegion(region);
            return attachment;
        });
    }

    public SkeletonJson(AttachmentLoader loader) {
        this.loader = loader;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public SkeletonData readSkeletonData(FileHandle file) {
        try {
            return read(new JsonReader().parse(file));
        } catch (RuntimeException ex) {
            throw new SerializationException("Error reading skeleton file " + file.path() + ": " + ex.getMessage(), ex);
        }
    }

    private SkeletonData read(JsonValue root) {
        SkeletonData data = new SkeletonData();
        Map<String, Integer> bones = new HashMap<>(), slots = new HashMap<>();
        for (JsonValue b : child(root, "bones")) {
            String parent = b.getString("parent", null);
            data.bones.add(new SkeletonData.BoneData(b, parent == null ? -1 : find(bones, parent, "Bone"), scale));
            bones.put(b.getString("name"), bones.size());
        }
        for (JsonValue s : child(root, "slots")) {
            String color = s.getString("color", null);
            data.slots.add(new SkeletonData.SlotData(find(bones, s.getString("bone"), "Bone"),
                    color == null ? Color.WHITE : Color.valueOf(color)));
            slots.put(s.getString("name"), slots.size());
        }
        Skin skin = new Skin();
        for (JsonValue slot : child(child(root, "skins"), "default")) {
            for (JsonValue a : slot) skin.attachments.put(find(slots, slot.name, "Slot") + ":" + a.name, readAttachment(skin, a));
        }
        for (JsonValue s : child(root, "slots")) {
            int slot = slots.get(s.getString("name"));
            data.slots.get(slot).attachment = attachment(skin, slot, s.getString("attachment", null));
        }
        Map<String, EventData> events = new HashMap<>();
        for (JsonValue e : child(root, "events")) events.put(e.name, new EventData(e.name));
        for (JsonValue a : child(root, "animations")) data.animations.put(a.name, readAnimation(a, bones, slots, skin, events));
        return data;
    }

    private Attachment readAttachment(Skin skin, JsonValue map) {
        Attachment attachment = loader.newAttachment(skin, AttachmentType.valueOf(map.getString("type", "region")),
                map.getString("name", map.name));
        if (attachment instanceof RegionAttachment) {
            RegionAttachment r = (RegionAttachment) attachment;
            TextureRegion region = r.getRegion();
            AtlasRegion atlasRegion = region instanceof AtlasRegion ? (AtlasRegion) region : null;
            r.x = map.getFloat("x", 0) * scale;
            r.y = map.getFloat("y", 0) * scale;
            r.rotation = map.getFloat("rotation", 0);
            r.scaleX = map.getFloat("scaleX", 1);
            r.scaleY = map.getFloat("scaleY", 1);
            r.width = map.getFloat("width", region == null ? 0 : atlasRegion != null ? atlasRegion.originalWidth : region.getRegionWidth()) * scale;
            r.height = map.getFloat("height", region == null ? 0 : atlasRegion != null ? atlasRegion.originalHeight : region.getRegionHeight()) * scale;
        }
        return attachment;
    }

    private Animation readAnimation(JsonValue map, Map<String, Integer> bones, Map<String, Integer> slots, Skin skin,
            Map<String, EventData> events) {
        Animation animation = new Animation(map.name);
        for (JsonValue bone : child(map, "bones")) {
            for (JsonValue timeline : bone) {
                int type = Arrays.asList("rotate", "translate", "scale").indexOf(timeline.name);
                if (type < 0) throw new SerializationException("Unknown bone timeline: " + timeline.name);
                Animation.Timeline t = new Animation.Timeline(type, find(bones, bone.name, "Bone"), timeline);
                float byDefault = type == Animation.SCALE ? 1 : 0, s = type == Animation.TRANSLATE ? scale : 1;
                for (int k = 0; k < t.times.length; k++) {
                    t.a[k] = timeline.get(k).getFloat(type == Animation.ROTATE ? "angle" : "x", byDefault) * s;
                    t.b[k] = timeline.get(k).getFloat("y", byDefault) * s;
                }
                animation.add(t);
            }
        }
        // Only a slot's "attachment" keys are read; a "color" timeline is ignored here, unlike the
        // Spine runtime, which animates the slot colour.
        for (JsonValue slot : child(map, "slots")) {
            JsonValue keys = child(slot, "attachment");
            Animation.Timeline t = new Animation.Timeline(Animation.ATTACHMENT, find(slots, slot.name, "Slot"), keys);
            for (int k = 0; k < keys.size; k++) t.attachments[k] = attachment(skin, t.index, keys.get(k).getString("name", null));
            animation.add(t);
        }
        for (JsonValue e : child(map, "events")) {
            EventData eventData = events.get(e.getString("name"));
            if (eventData == null) throw new SerializationException("Event not found: " + e.getString("name"));
            animation.events.add(new Event(eventData, e.getFloat("time", 0)));
        }
        animation.events.sort((e1, e2) -> Float.compare(e1.time, e2.time));
        for (Event e : animation.events) animation.duration = Math.max(animation.duration, e.time);
        return animation;
    }

    /** The skin's attachment for a slot: null for a null name or one the loader skipped. */
    private static Attachment attachment(Skin skin, int slot, String name) {
        if (name == null) return null;
        if (!skin.attachments.containsKey(slot + ":" + name)) throw new SerializationException("Attachment not found in default skin: " + name);
        return skin.attachments.get(slot + ":" + name);
    }

    private static int find(Map<String, Integer> indices, String name, String what) {
        Integer index = indices.get(name);
        if (index == null) throw new SerializationException(what + " not found: " + name);
        return index;
    }

    /** The named child, or an empty array if there is none. */
    private static JsonValue child(JsonValue map, String name) {
        JsonValue child = map.get(name);
        return child != null ? child : new JsonValue(JsonValue.ValueType.array);
    }
}
