// Stand-in for the Spine runtime (old 1.x API), written for this game.
package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** A region drawn centred at (x, y) in bone space (fields set by SkeletonJson); none: not drawn. */
public class RegionAttachment extends Attachment {
    public float x, y, rotation, scaleX = 1, scaleY = 1, width, height;
    private TextureRegion region;

    public RegionAttachment(String name) {
        super(name);
    }

    public void setRegion(TextureRegion region) {
        this.region = region;
    }

    public TextureRegion getRegion() {
        return region;
    }
}
