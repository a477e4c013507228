/*
 * Draws one texture region twice, side by side at its pixel size, using nearest-neighbour
 * filtering for those two draws only.
 */
package com.lordalin.tinyhope.screens;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class CloudActor extends Actor {

  private TextureRegion mTextureRegion;

  public CloudActor(float x, float y, TextureRegion textureRegion) {
    setPosition(x, y);
    mTextureRegion = textureRegion;
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    Texture texture = mTextureRegion.getTexture();
    Texture.TextureFilter minFilter = texture.getMinFilter();
    Texture.TextureFilter magFilter = texture.getMagFilter();

    // The filter belongs to the whole texture and takes effect when the batch flushes. So the
    // batch is ended before the filter changes and ended again before the saved filters come back;
    // otherwise other sprites sharing the texture would draw with the wrong filter.
    batch.end();
    texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
    batch.begin();

    batch.draw(mTextureRegion, getX(), getY(),
            mTextureRegion.getRegionWidth(), mTextureRegion.getRegionHeight());
    batch.draw(mTextureRegion, getX() + mTextureRegion.getRegionWidth(), getY(),
            mTextureRegion.getRegionWidth(), mTextureRegion.getRegionHeight());

    batch.end();

    texture.setFilter(minFilter, magFilter);
    batch.begin();
  }
}
