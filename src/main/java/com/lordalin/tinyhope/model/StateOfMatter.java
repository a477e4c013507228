/*
 * Is the shared base of the character's physics states, holding the world and the camera. A state
 * builds its bodies at a start point and can switch them on at a position and velocity or off. It
 * also reports its centre and velocity, moves on actions, and draws itself.
 */
package com.lordalin.tinyhope.model;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Disposable;
import com.lordalin.tinyhope.enums.ActionResponse;

import java.util.ArrayList;

public abstract class StateOfMatter implements Disposable {

    public StateOfMatter(World world, OrthographicCamera camera) {
        mWorld = world;
        mCamera = camera;
    }

    protected World mWorld;
    protected OrthographicCamera mCamera;

    public abstract void render();

    public abstract void destroyPhysics();

    /**
     * Called once per state in MainCharacter's constructor, before any activate or deactivate.
     */
    public abstract void createPhysics(Vector2 start);

    public abstract void moveAction(ActionResponse action);

    public abstract void moveTo(Vector2 pos);

    public abstract Vector2 getCenterPoint();

    public abstract ArrayList<Body> getBodies();

    public abstract void activateBodies(Vector2 pos, Vector2 vel);

    public abstract void deactivateBodies();

    public abstract Vector2 getVelocity();
}
