/*
 * Keeps one ForceArea per force body and passes contact changes and per-step updates to it.
 * setGravity must run before addArea, because each area keeps the gravity vector set when it was
 * created.
 */
package com.lordalin.tinyhope.model;

import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;

public class ForceAreasManager {

    private HashMap<BodyObject, ForceArea> mForceAreas;
    private Vector2 mGravity;

    public ForceAreasManager() {
        mForceAreas = new HashMap<BodyObject, ForceArea>();
    }

    public void setGravity(Vector2 gravity) {
        mGravity = gravity;
    }

    public void addArea(BodyObject forceBody, ForceArea.ForceType forceType) {
        mForceAreas.put(forceBody, new ForceArea(mGravity, forceBody, forceType));
    }

    /**
     * The force body must have been added with addArea first; otherwise get returns null and the
     * call throws.
     */
    public void addContactBody(BodyObject forceBody, BodyObject contactBody) {
        mForceAreas.get(forceBody).addBody(contactBody);
    }

    public void removeContactBody(BodyObject forceBody, BodyObject contactBody) {
        mForceAreas.get(forceBody).removeBody(contactBody);
    }

    /**
     * Removes the contact from every area, and ArrayList.remove leaves an area unchanged when the
     * body is not listed.
     */
    public void removeContactBody(BodyObject contactBody) {
        for (BodyObject forceBody : mForceAreas.keySet()) {
            removeContactBody(forceBody, contactBody);
        }
    }

    public void updateForces() {
        for (BodyObject forceBody : mForceAreas.keySet()) {
            mForceAreas.get(forceBody).updateForce();
        }
    }

    public void clearAreas() {
        for (BodyObject forceBody : mForceAreas.keySet()) {
            mForceAreas.get(forceBody).clearArea();
        }
    }

}
