// Stand-in for the Spine runtime (old 1.x API), written for this game.
package com.esotericsoftware.spine;

import com.esotericsoftware.spine.attachments.Attachment;
import java.util.HashMap;
import java.util.Map;

/** Attachments keyed by "slotIndex:name"; a null value is one the loader skipped. */
public class Skin {
    final Map<String, Attachment> attachments = new HashMap<>();
}
