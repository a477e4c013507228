/*
 * Draws a looping frame animation from the "cooler" atlas regions, rotated with the actor,
 * together with a wind particle effect aimed along that rotation. act advances the frame clock
 * only while running but always updates the particles. After turnOff the sprite freezes on its
 * current frame while particles already emitted finish. draw places the frame relative to the
 * center given to setCenter, which must be called before the first draw.
 */
package com.lordalin.tinyhope.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.Tools;

public class CoolerActor extends Actor implements Disposable {

  private Animation mAnimation;
  private ParticleEffect mParticleEffect;
  private float mTime;
  private boolean mRunning = true;
  private Vector2 mCenter;

  public CoolerActor() {
    mAnimation = new Animation<TextureRegion>(0.05f, AssetsHandler.findRegions("cooler"));
    mParticleEffect = new ParticleEffect();
    mParticleEffect.load(Gdx.files.internal("pfx/wind_particle.p"), Gdx.files.internal("data"));
  }

  public void setCenter(Vector2 center) {
    mCenter = center;
  }

  @Override
  public void act(float delta) {
    mTime += mRunning ? delta : 0;
    mParticleEffect.update(delta);
    super.act(delta);
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    float x = getX() - mCenter.x;
    float y = getY() - mCenter.y;
    float rotation = getRotation();

    // Frames are atlas regions, so their trim offsets and original sizes are available. offsetX
    // and offsetY, scaled to world units, put a trimmed frame back where it sat in the untrimmed
    // image.
    TextureAtlas.AtlasRegion region = (TextureAtlas.AtlasRegion) mAnimation.getKeyFrame(mTime, true);
    float offsetX = region.offsetX * Tools.GAMEWORLD_SCALE;
    float offsetY = region.offsetY * Tools.GAMEWORLD_SCALE;

    batch.draw(region,
            x + offsetX, y + offsetY,
            region.getRegionWidth() * Tools.GAMEWORLD_SCALE / 2,
            region.getRegionHeight() * Tools.GAMEWORLD_SCALE / 2,
            region.getRegionWidth() * Tools.GAMEWORLD_SCALE,
            region.getRegionHeight() * Tools.GAMEWORLD_SCALE,
            1, 1, rotation);

    // Example of the emitter placement: rotation 0 gives angle 90, so distX = 1*2+2.4 = 4.4 and
    // distY = 0.9-0*2 = 0.9. The spawn width is then -4, the spawn height 0 and the emission angle
    // 90.
    float angle = rotation + 90;
    float distX = MathUtils.sinDeg(angle) * 2f + 2.4f;
    float distY = 0.9f - MathUtils.cosDeg(angle) * 2f;
    mParticleEffect.setPosition(distX + x + offsetX, distY + y + offsetY);
    float spawnWidth = -MathUtils.sinDeg(angle) * 4f;
    float spawnHeight = MathUtils.cosDeg(angle) * 4f;
    ParticleEmitter emitter = mParticleEffect.getEmitters().first();
    emitter.getSpawnWidth().setHigh(spawnWidth);
    emitter.getSpawnHeight().setHigh(spawnHeight);
    emitter.getAngle().setHigh(angle);
    mParticleEffect.draw(batch);
  }

  public void turnOn() {
    mRunning = true;
    mParticleEffect.start();
  }

  public void turnOff() {
    mRunning = false;
    mParticleEffect.allowCompletion();
  }

  /**
   * Width of the first frame before trimming, in world units; getOriginalHeight does the same for
   * height.
   */
  public float getOriginalWidth() {
    TextureAtlas.AtlasRegion region = (TextureAtlas.AtlasRegion) mAnimation.getKeyFrame(0);
    return region.originalWidth * Tools.GAMEWORLD_SCALE;
  }

  public float getOriginalHeight() {
    TextureAtlas.AtlasRegion region = (TextureAtlas.AtlasRegion) mAnimation.getKeyFrame(0);
    return region.originalHeight * Tools.GAMEWORLD_SCALE;
  }

  @Override
  public void dispose() {
    mParticleEffect.dispose();
  }
}
