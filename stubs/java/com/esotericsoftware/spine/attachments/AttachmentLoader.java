// Stand-in for the Spine runtime (old 1.x API), written for this game.
package com.esotericsoftware.spine.attachments;

import com.esotericsoftware.spine.Skin;

/** Creates the attachments SkeletonJson reads; may return null to skip one. */
public interface AttachmentLoader {
    Attachment newAttachment(Skin skin, AttachmentType type, String name);
}
