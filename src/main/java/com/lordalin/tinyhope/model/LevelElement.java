/*
 * Holds the placement and state shared by all level elements, in public fields for direct reads
 * and writes. getElementType looks the type up by key through ElementTypesManager on every call.
 */
package com.lordalin.tinyhope.model;

import com.lordalin.tinyhope.util.ElementTypesManager;

public class LevelElement {
	
	public float x;
	public float y;
	public float angle;
	public String elementTypeKey;
	public int zIndex;	
	public boolean collider = true; //Default value
	
	public boolean flipX;
	public boolean flipY;
	
	public int triggerCounter;
	public boolean hit;
		 
	public long id;
	
	public float desiredWidth;
	public float desiredHeight;
	
	/**
	 * Starts empty rather than null.
	 */
	public String groupKey = new String();
	
	public LevelElement(long pId) {
		id = pId;
	}
	
	public LevelElement() {
	}
	
	public ElementType getElementType() {
		return ElementTypesManager.getInstance().getElementType(elementTypeKey);
	}

	public void reset() {
		// Clears only runtime trigger state; placement is untouched.
		triggerCounter = 0;
		hit = false;
	}
}
