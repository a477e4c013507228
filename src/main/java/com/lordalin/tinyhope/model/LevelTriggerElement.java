/*
 * Trigger element holding a list of element ids and its on/off state. triggerOn and triggerOff run
 * the button's prismatic joint motor at −2 or 2, and do nothing while no joint is set.
 */
package com.lordalin.tinyhope.model;

import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;

import java.util.ArrayList;

public class LevelTriggerElement extends LevelElement
{
    public ArrayList<Long>   mElementsIds = new ArrayList<Long>();

    public boolean triggered;
    public boolean initStateOn; //For switch
    
    public PrismaticJoint mButtonJoint;

    public LevelTriggerElement(){	
    }

    public LevelTriggerElement(long id) {
    	super(id);
    }

    public void triggerOn() {
    	if(mButtonJoint != null) {
    		mButtonJoint.setMotorSpeed(-2);
    	}
    }
    
    public void triggerOff() {
    	if(mButtonJoint != null) {
    		mButtonJoint.setMotorSpeed(2);
    	}
    }
	
	@Override
	public void reset() {
		super.reset();
		// Switch buttons return to their configured initial state; every other trigger resets to
		// off.
		if(getElementType().isSwitchButton()) {
			this.triggered = initStateOn;
		}
		else {
			this.triggered = false;
		}
	}
}
