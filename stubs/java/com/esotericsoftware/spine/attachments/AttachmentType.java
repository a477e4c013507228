// Stand-in for the Spine runtime (old 1.x API), written for this game.
package com.esotericsoftware.spine.attachments;

/** Attachment kinds; the names are the "type" values of the skeleton JSON. */
public enum AttachmentType {
    region, regionsequence, boundingbox
}
