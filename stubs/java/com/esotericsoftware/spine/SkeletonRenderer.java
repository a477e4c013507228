// Stand-in for the Spine runtime (old 1.x API), written for this game.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.attachments.RegionAttachment;

/** Draws slots' region attachments in slot order; flips mirror around the skeleton position. */
public class SkeletonRenderer {
    private final Color tint = new Color();

    public void draw(Batch batch, Skeleton skeleton) {
        float fx = skeleton.flipX ? -1 : 1, fy = skeleton.flipY ? -1 : 1;
        Color batchColor = tint.set(batch.getColor());
        float packedColor = batch.getPackedColor();
        for (Skeleton.Slot slot : skeleton.slots) {
            if (!(slot.attachment instanceof RegionAttachment)) continue;
            RegionAttachment a = (RegionAttachment) slot.attachment;
            TextureRegion region = a.getRegion();
            if (region == null) continue;
            Bone bone = slot.bone;
            // Part drawn (atlas whitespace stripped) within the attachment's rectangle.
            float w = a.width, h = a.height, left = 0, bottom = 0, dw = w, dh = h;
            if (region instanceof AtlasRegion) {
                AtlasRegion r = (AtlasRegion) region;
                float sx = w / r.originalWidth, sy = h / r.originalHeight;
                left = r.offsetX * sx;
                bottom = r.offsetY * sy;
                dw = r.packedWidth * sx;
                dh = r.packedHeight * sy;
            }
            float cx = bone.worldX + bone.m00 * a.x + bone.m01 * a.y;
            float cy = bone.worldY + bone.m10 * a.x + bone.m11 * a.y;
            float originX = w / 2 - left, originY = h / 2 - bottom;
            Color c = slot.color;
            batch.setColor(batchColor.r * c.r, batchColor.g * c.g, batchColor.b * c.b, batchColor.a * c.a);
            batch.draw(region, skeleton.x + fx * cx - originX, skeleton.y + fy * cy - originY, originX, originY,
                    dw, dh, fx * bone.worldScaleX * a.scaleX, fy * bone.worldScaleY * a.scaleY,
                    fx * fy * (bone.worldRotation + a.rotation));
        }
        batch.setPackedColor(packedColor);
    }
}
