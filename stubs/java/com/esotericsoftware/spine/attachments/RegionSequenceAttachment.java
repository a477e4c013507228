// Stand-in for the Spine runtime (old 1.x API), written for this game.
package com.esotericsoftware.spine.attachments;

/** Treated exactly like a RegionAttachment (a single region; no frame sequence). */
public class RegionSequenceAttachment extends RegionAttachment {
    public RegionSequenceAttachment(String name) {
        super(name);
    }
}
