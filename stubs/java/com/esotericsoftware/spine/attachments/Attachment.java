// Stand-in for the Spine runtime (old 1.x API), written for this game.
package com.esotericsoftware.spine.attachments;

/** Something a slot can show, created by SkeletonJson or an AttachmentLoader. */
public abstract class Attachment {
    private final String name;

    protected Attachment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
