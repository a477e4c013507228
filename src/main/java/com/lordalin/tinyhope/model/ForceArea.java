/*
 * Applies a force on each step to the bodies listed as touching one force body, and its type
 * selects the kind of force. Wind pushes along the source's rotated up direction and weakens with
 * vertical distance. Water adds lift and damping that grow with depth. A magnet pulls two kinds of
 * box toward a pole below the body. The contact list is filled and emptied from outside through
 * addBody, removeBody and clearArea, and updateForce applies the force. Gravity is only read, and
 * it is copied before scaling.
 */
package com.lordalin.tinyhope.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import java.util.ArrayList;

public class ForceArea {

    private Vector2 mGravity;
    private BodyObject mForceBody;
    private ArrayList<BodyObject> mContactBodies;

    public enum ForceType {
            WIND, WATER, MAGNET
    }

    private ForceType mForceType;

    public ForceArea(Vector2 gravity, BodyObject forceBody, ForceType forceType) {
        mContactBodies = new ArrayList<BodyObject>();
        mGravity = gravity;
        mForceBody = forceBody;
        mForceType = forceType;
    }

    public void addBody(BodyObject newBody) {
        mContactBodies.add(newBody);
    }

    public void removeBody(BodyObject body) {
        mContactBodies.remove(body);
    }

    public void clearArea() {
        mContactBodies.clear();
    }

    public void updateForce() {
        if (mForceType == ForceType.WIND) {
            applyWindForce();
        } else if (mForceType == ForceType.WATER) {
            applyWaterForce();
        } else if (mForceType == ForceType.MAGNET) {
            applyMagnetForce();
        }
    }

    private void applyWindForce() {
        if (!mForceBody.mActive) {
            return;
        }
        Body forceBody = mForceBody.mBody;
        for (BodyObject bodyObj : mContactBodies) {
            Body body = bodyObj.mBody;
            float offset = 1;
            float windHeightFactor = 1;
            // Removing an entry inside the for-each loop and then returning avoids a
            // ConcurrentModificationException. The bodies after it get no wind on this step.
            if (!body.isActive()) {
                removeBody(bodyObj);
                return;
            }
            String userData = (String) body.getUserData();
            // Blob and sensor bodies get a factor of 1 and an offset of 1. Other bodies get 50
            // times the force, and their offset is half the actor's height.
            if (userData != null && ("BLOB".equals(userData) || userData.startsWith("SENSOR"))) {
                windHeightFactor = 1;
                offset = 1;
            } else {
                windHeightFactor = 50;
                offset = bodyObj.mActor.getHeight() / 2;
            }
            Vector2 bodyCenter = body.getWorldCenter().cpy();
            // The source point is 5 units below the force body's origin in its local frame. Both x
            // values are zeroed, so only the vertical distance counts.
            Vector2 forceBodyCenter = forceBody.getWorldPoint(new Vector2(0, -5f));
            bodyCenter.x = 0;
            forceBodyCenter.x = 0;
            // strength fades linearly with the vertical distance to the wind source
            float windStrength = 1f - (bodyCenter.dst(forceBodyCenter) - offset) / 10f;
            if (!(windStrength > 0)) {
                windStrength = 0;
            }
            // The direction (sin(-a), cos(-a)) points straight up, (0, 1), when the source is not
            // rotated.
            body.applyForceToCenter(MathUtils.sin(-forceBody.getAngle()) * windStrength * windHeightFactor,
                    windStrength * MathUtils.cos(-forceBody.getAngle()) * windHeightFactor, true);
        }
    }

    private void applyWaterForce() {
        Body forceBody = mForceBody.mBody;
        for (BodyObject bodyObj : mContactBodies) {
            Body body = bodyObj.mBody;
            if (!body.isAwake()) {
                continue;
            }
            float drag = 1.5f;
            float objHeight = 1;

            String userData = (String) body.getUserData();
            if (userData != null && ("BLOB".equals(userData) || userData.startsWith("SENSOR"))) {
                objHeight = 1;
                drag = 0.1f;
            } else {
                drag = 1.5f;
                objHeight = bodyObj.mActor.getHeight();
            }
            // The object's bottom edge is measured against the water's top edge, and their
            // absolute gap serves as depth.
            float objHeightFromCenter = body.getWorldCenter().y - objHeight / 2;

            float waterHeight = mForceBody.mActor.getHeight();
            float waterHeightFromCenter = forceBody.getWorldCenter().y + waterHeight / 2;
            float submerged = Math.abs(objHeightFromCenter - waterHeightFromCenter);

            Vector2 velocity = body.getLinearVelocity().cpy();
            // Gravity and velocity are each scaled by -drag times depth, so lift and damping grow
            // with depth. For example, drag 1.5 at depth 2 pushes with -3 times gravity.
            Vector2 gravityForce = mGravity.cpy().scl(-drag * submerged);
            body.applyForceToCenter(gravityForce, true);
            body.applyForceToCenter(velocity.scl(-drag * submerged), true);
            // The spin is damped by torque proportional to inertia over mass, times angular
            // velocity and depth.
            float invInertia = -body.getInertia() / body.getMass();
            body.applyTorque(invInertia * body.getAngularVelocity() * submerged * drag, true);
        }
    }

    private void applyMagnetForce() {
        if (!mForceBody.mActive) {
            return;
        }
        Body forceBody = mForceBody.mBody;
        for (BodyObject bodyObj : mContactBodies) {
            Body body = bodyObj.mBody;
            String userData = (String) body.getUserData();
            if (!"box_wood_metal".equals(userData) && !"box_heavy".equals(userData)) {
                continue;
            }
            Vector2 bodyCenter = body.getWorldCenter().cpy();
            // The pole is 10 units below the local origin. The strength is the distance from a
            // point 10 units above the origin, so bodies farther away are pulled harder.
            Vector2 magnetPole = forceBody.getWorldPoint(new Vector2(0, -10f)).cpy();
            float magnetStrength = (forceBody.getWorldPoint(new Vector2(0, 10f)).cpy()).dst(bodyCenter);
            Vector2 magneticProjection = (magnetPole.sub(bodyCenter)).nor().scl(magnetStrength);
            Vector2 attractionForce = magneticProjection.scl(body.getMass() * 3);
            // Half of gravity is cancelled, scaled by mass, so that boxes lift more easily.
            Vector2 antiGravityForce = mGravity.cpy().scl(-body.getMass() * 0.5f);
            body.applyForceToCenter(attractionForce.x + antiGravityForce.x,
                    attractionForce.y + antiGravityForce.y, true);
        }
    }
}
