// Stand-in for the Spine runtime (old 1.x API), written for this game.
package com.esotericsoftware.spine.attachments;

/** A bounding box; read from the data but never drawn. */
public class BoundingBoxAttachment extends Attachment {
    public BoundingBoxAttachment(String name) {
        super(name);
    }
}
