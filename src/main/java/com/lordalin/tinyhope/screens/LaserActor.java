package com.lordalin.tinyhope.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.lordalin.tinyhope.Callback;
import com.lordalin.tinyhope.util.AssetsHandler;

/**
 * Laser beam cast along the parent's facing with Box2D ray casts; its length is cut at the nearest
 * non-sensor fixture, the blob's danger sensor on the beam fires the danger callback, and
 * touching a "BLOB" body fires the lose callback once.
 */
public class LaserActor extends Actor {

  private World mWorld;
  /**
   * Beam length and hit distances are in world units; 100 means nothing was hit.
   */
  private float MAX_DISTANCE = 100;
  private float LASER_WIDTH = 1.5F;
  /**
   * Centers the beam horizontally on the actor and starts it one unit behind it.
   */
  private float X_OFFSET = -LASER_WIDTH / 2;
  private float Y_OFFSET = -1;

  private Sprite mSpriteLaser;
  private Sprite mSpriteLaserOverlay;
  private float laserDistance;
  private float dangerSensorDistance;
  private float characterDistance;
  private boolean mIsOn = true;
  private Color mColor;
  private Callback<Void> mDangerCallback;
  private Callback<Void> mLoseCallback;

  public LaserActor(World world, Color color, Callback<Void> dangerCallback,
                    Callback<Void> loseCallback) {
    mWorld = world;
    mColor = color;
    mDangerCallback = dangerCallback;
    mLoseCallback = loseCallback;
    mSpriteLaser = new Sprite(AssetsHandler.findRegion("laser"));
    mSpriteLaserOverlay = new Sprite(AssetsHandler.findRegion("laserOverlayStatic"));
    mSpriteLaser.setColor(mColor);
    mSpriteLaser.setPosition(X_OFFSET, Y_OFFSET);
    mSpriteLaserOverlay.setPosition(X_OFFSET, Y_OFFSET);
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    // While off, nothing is ray cast, so neither callback can fire.
    if (!mIsOn) {
      return;
    }

    update();

    // Additive blending (SRC_ALPHA, ONE) applies only to the beam sprites; the batch is flushed
    // around it and standard alpha blending is restored afterward.
    batch.end();
    batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
    batch.begin();
    mSpriteLaser.draw(batch);
    mSpriteLaserOverlay.draw(batch);
    batch.end();
    batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    batch.begin();
  }

  private void update() {
    // Distances are reset each frame so a cleared obstruction lengthens the beam again.
    laserDistance = MAX_DISTANCE;
    dangerSensorDistance = MAX_DISTANCE;
    characterDistance = MAX_DISTANCE;
    // Start point is one unit from the parent position along its facing, taken from the negated
    // rotation.
    float x = getParent().getX() - MathUtils.sinDeg(-getParent().getRotation()) * 1F;
    float y = getParent().getY() - MathUtils.cosDeg(-getParent().getRotation()) * 1F;
    final Vector2 vFrom = new Vector2(x, y);
    Vector2 vTo = new Vector2(vFrom.x + MAX_DISTANCE * MathUtils.sinDeg(-getParent().getRotation()),
        vFrom.y + MAX_DISTANCE * MathUtils.cosDeg(-getParent().getRotation()));

    final RayCastCallback rayCallback = new RayCastCallback() {
      @Override
      public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
        float distance = vFrom.dst(point);
        if (!fixture.isSensor() && distance < laserDistance) {
          laserDistance = distance;
        }
        if ("SENSOR_DANGER".equals(fixture.getBody().getUserData())
                && distance < dangerSensorDistance) {
          dangerSensorDistance = distance;
        }
        if ("BLOB".equals(fixture.getBody().getUserData())
                && distance < characterDistance) {
          characterDistance = distance;
        }

        // Returning 1 continues the cast over every fixture on the ray, so the minimum distances
        // are computed by this callback rather than by Box2D clipping.
        return 1;
      }
    };

    mWorld.rayCast(rayCallback, vFrom, vTo);

    // When nothing is hit, the sprite keeps its previous size from the last frame that hit
    // something.
    if (laserDistance < MAX_DISTANCE) {
      // Cast a second ray, slightly offset sideways
      Vector2 offset = new Vector2(0.1f, 0).rotate(getParent().getRotation());
      // add mutates vFrom and vTo; distances from the second cast are measured from the
      // shifted start, since the callback reads vFrom.
      mWorld.rayCast(rayCallback, vFrom.add(offset), vTo.add(offset));

      mSpriteLaser.setSize(LASER_WIDTH, laserDistance);
      mSpriteLaserOverlay.setSize(LASER_WIDTH, laserDistance);
      // Fires once: the callback is cleared so a character staying in the beam does not trigger
      // repeated losses.
      if (characterDistance <= laserDistance) {
        if (mLoseCallback != null) {
          mLoseCallback.onCallback(null);
          mLoseCallback = null;
        }
      }
      if (dangerSensorDistance <= laserDistance && mDangerCallback != null) {
        mDangerCallback.onCallback(null);
      }
    }
  }

  public void turnOn() {
    mIsOn = true;
  }

  public void turnOff() {
    mIsOn = false;
  }

  public boolean isOn() {
    return mIsOn;
  }
}
