/*
 * Holds the settings of a joint element. Both constructors set a motor force of 10000 and default
 * to an angular joint, MUTE when off and STOP at the limit. Motor speed, both limits and the motor
 * and limit flags start at zero or false.
 */
package com.lordalin.tinyhope.model;

public class LevelJointElement extends LevelElement {
    
    public static enum JointType {
        ANGULAR, LINEAR, PULLEY 
    }

    public static enum ActionOff {
        MUTE,
        STOP,
        REVERSE
    }
    
    public static enum ActionLimit {
        STOP, 
        REVERSE
    }
    
	public long compAId;
	public long compBId;
	
	public float motorForce;
	public float motorSpeed;
	public float limitLower;
	public float limitUpper;
	public boolean motor;
	public boolean limit;
	
    public JointType jointType;
    public ActionOff actionOff;
    public ActionLimit actionLimit;
    
    public LevelJointElement() {
        this.motorForce = 10000f;
        this.jointType = JointType.ANGULAR; //Default
        this.actionOff = ActionOff.MUTE; //Default
        this.actionLimit = ActionLimit.STOP; //Default
    }
    
    public LevelJointElement(long pId) {
        super(pId);
        this.motorForce = 10000f;
        this.jointType = JointType.ANGULAR; //Default
        this.actionOff = ActionOff.MUTE; //Default
        this.actionLimit = ActionLimit.STOP; //Default
    }
}
