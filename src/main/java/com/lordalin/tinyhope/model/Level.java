/*
 * Holds one level: its background name, width, number and an ordered list of element records. The
 * no-argument constructor uses the "forest-0" background and Tools.BASELINE_WIDTH, and reset
 * passes down to every element.
 */
package com.lordalin.tinyhope.model;

import com.lordalin.tinyhope.util.Tools;

import java.util.ArrayList;

public class Level
{
	
	public static final String BCKG_NAME_DEFAULT = "forest-0";
	private int                        number;
	private ArrayList<LevelElement>	   components;
    private String					   bckgName;
	private float                      width;

	public Level()
	{
		this(BCKG_NAME_DEFAULT, Tools.BASELINE_WIDTH);
	}
	
	public Level(final String pBckgName, final float pWidth)
	{
		bckgName = pBckgName;
		width = pWidth;		
		components = new ArrayList<LevelElement>();
	}
	
	public void addComponent(LevelElement pComponent)
	{
		components.add(pComponent);
	}

	public ArrayList<LevelElement> getComponents()
	{
		// Returns the live list, so changes made through it change the level.
		return components;
	}

	public void setNumber(int pNumber)
	{
		number = pNumber;
	}
	
	public int getNumber() 
	{
		return number;
	}	
	
	public String getBckgName() 
	{
		return bckgName;
	}	
	
	public float getWidth() {
		return width;
	}

	public void reset()	{
		for (LevelElement levelElement : components) {
			levelElement.reset();
		}
	}

	/**
	 * True when any element's type key contains "plant"; the loop stops at the first match, and an
	 * empty level gives false.
	 */
	public boolean hasPlant() {
		boolean hasPlant = false;
		for (LevelElement levelElement : components) {
			if(levelElement.elementTypeKey.contains("plant")){
				hasPlant = true;
				break;
			}
		}
		return hasPlant;
	}  
	
}
