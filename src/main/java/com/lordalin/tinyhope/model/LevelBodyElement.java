/*
 * Holds the physics settings of a body element. Both constructors give the same defaults: density
 * 1, friction 0.5, restitution 0.3, a static body, cloneTime −1 and frictionAtMovement on. The
 * no-argument one leaves the id at 0.
 */
package com.lordalin.tinyhope.model;

import com.badlogic.gdx.physics.box2d.BodyDef;

public class LevelBodyElement extends LevelElement {

    public float      density;
    public float      friction;
    public float      restitution;
    public BodyDef.BodyType   bodyType;
    
    public boolean    fixedRotation;
    public float      angularDamping;
    
    public float      cloneTime = -1;
    public boolean    frictionAtMovement;
    
    public long       lastTouchTime;
    
    public LevelBodyElement() {
        density = 1;
        friction = 0.5f;
        restitution = 0.3f;
        bodyType = BodyDef.BodyType.StaticBody; //Default
        frictionAtMovement = true; //Default
    }
    
    public LevelBodyElement(long id) {
        super(id);
        this.density = 1;
        this.friction = 0.5f;
        this.restitution = 0.3f;
        this.bodyType = BodyDef.BodyType.StaticBody; //Default
        this.cloneTime = -1;
        this.frictionAtMovement = true; //Default
    }
}
