/*
 * A Scene2D group that draws one texture region sized in world units, shifted from its position by
 * mOffset and rotated and scaled about mCenter, and then draws its children. Width and height
 * always come from the region's pixel size times the world scale.
 */
package com.lordalin.tinyhope.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.tinyhope.util.Tools;

public class GameActor extends Group {

    private TextureRegion mTextureRegion;
    private Vector2 mOffset;
    private Vector2 mCenter;

    public GameActor(TextureRegion region) {
        mOffset = new Vector2();
        mCenter = new Vector2();
        mTextureRegion = region;
        // The region must be set before this, because getWidth and getHeight read it. Both vectors
        // default to half the size, so for a 100x50 region at scale s they are (50s, 25s) and the
        // image is centered on the position.
        mOffset.x = getWidth() / 2;
        mOffset.y = getHeight() / 2;
        mCenter.x = getWidth() / 2;
        mCenter.y = getHeight() / 2;
    }

    public GameActor(TextureRegion region, Vector2 offset) {
        mTextureRegion = region;
        mOffset = offset;
        // Offset and center share one vector, so a change made through getCenter also moves the
        // draw offset.
        mCenter = offset;
    }

    public GameActor(TextureRegion region, Vector2 offset, Vector2 center) {
        mTextureRegion = region;
        mOffset = offset;
        mCenter = center;
    }

    @Override
    public void draw(Batch batch, float alpha) {
        Color color = getColor();
        // The tint's alpha is multiplied by the parent alpha, and the batch color stays set after
        // the draw.
        batch.setColor(color.r, color.g, color.b, color.a * alpha);
        float x = getX() - mOffset.x;
        float y = getY() - mOffset.y;
        float rotationAngle = getRotation();
        batch.draw(mTextureRegion, x, y, mCenter.x, mCenter.y, getWidth(), getHeight(), getScaleX(),
                getScaleY(), rotationAngle);
        super.draw(batch, alpha);
    }

    public void setTextureRegion(TextureRegion textureRegion) {
        mTextureRegion = textureRegion;
    }

    /**
     * This returns the vector itself, not a copy, so changes made by a caller affect drawing.
     */
    public Vector2 getCenter() {
        return mCenter;
    }

    @Override
    public float getHeight() {
        return mTextureRegion.getRegionHeight() * Tools.GAMEWORLD_SCALE;
    }

    @Override
    public float getWidth() {
        return mTextureRegion.getRegionWidth() * Tools.GAMEWORLD_SCALE;
    }
}
