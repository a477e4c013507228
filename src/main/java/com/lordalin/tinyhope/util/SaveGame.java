/*
 * Moves progress between local preferences and a JSON form of two int arrays, finished level
 * numbers and unlocked plant numbers. loadData fills the arrays from preference flags, and getJson
 * or toBytes then serialise them. The byte-array constructor and loadFromJsonString do the
 * reverse: they parse JSON, copy the arrays into this object and set the matching preference flags
 * to true. Restoring only adds flags and never clears any.
 */
package com.lordalin.tinyhope.util;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import java.util.ArrayList;
import java.util.List;

public class SaveGame {
	public int levels [];
	public int plants [];
	

	/**
	 * Returns null on null or blank input and on any parse failure. A JSON object without a
	 * "levels" or "plants" array leaves that field null, and the loop over it then throws into the
	 * catch below.
	 */
	public SaveGame loadFromJsonString(String json){
		
		ScreenManager.getInstance().log("loadFromJsonString: " + json);
		Preferences preferences = Tools.getPreferences(Constants.PREFS_NAME);
		if (json == null || json.equals("")){
			ScreenManager.getInstance().log("json is null or blank");
			return null;
		}
		
		try
		{
			Json savedGameIn = new Json();
			savedGameIn.setOutputType(JsonWriter.OutputType.json);
			
			SaveGame savedGame = savedGameIn.fromJson(SaveGame.class, json);
			this.levels = savedGame.levels;
			this.plants = savedGame.plants;
			
			for (int i : this.levels)
			{
				preferences.putBoolean(Constants.PREF_LEVEL_MADE + (i) , true);
				preferences.flush();
			}
			
			for (int i : this.plants)
			{
				preferences.putBoolean(Constants.PREF_PLANT_NAME + (i), true);
				preferences.flush();
			}
			ScreenManager.getInstance().log("RESTORING INFO");
			
			for (int i : this.levels)
				ScreenManager.getInstance().log("Restored level: "+i);
			
			for (int i : this.plants)
				ScreenManager.getInstance().log("Restored plant: "+i);
			return savedGame;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * The bytes are decoded with the platform default charset, the same one toBytes uses to encode
	 * them.
	 */
	public SaveGame(byte[] data){
		if (data == null)
			return;
			
		String json = new String(data);
		loadFromJsonString(json);
		
	}
	
	/**
	 * The no-argument constructor is what libGDX Json uses to create the instance it fills in
	 * fromJson.
	 */
	public SaveGame(){
	
	}
	
	public String getJson()
	{
		Json savedGameOut = new Json();
		savedGameOut.setOutputType(JsonWriter.OutputType.json);
		
		return savedGameOut.toJson(this);
	}
	
	public byte[] toBytes(){
		return getJson().getBytes();
	}
	
	public void loadData(){
		List<Integer> levelsList 	= new ArrayList<Integer>();
		List<Integer> plantsList 	= new ArrayList<Integer>();
		
		Preferences preferences = Tools.getPreferences(Constants.PREFS_NAME);

		// Level flags are checked for numbers 0 to 71.
		for (int i=0;i<72;i++)
		{
			if (preferences.getBoolean(Constants.PREF_LEVEL_MADE + (i), false)){
				levelsList.add(i);
			}
			
		}
		
		// Plant preferences are numbered from 1
		for (int i=0;i<10;i++)
		{
			if (preferences.getBoolean(Constants.PREF_PLANT_NAME + (i + 1), false)){
				plantsList.add(i + 1);
			}
		}
		ScreenManager.getInstance().log("SAVING INFO TO CLOUD");
		for (Integer i : levelsList)
			ScreenManager.getInstance().log("Saved level: "+i);
		
		for (Integer i : plantsList)
			ScreenManager.getInstance().log("Saved plant: "+i);
		
		this.levels = toIntArray(levelsList);
		this.plants = toIntArray(plantsList);
	}
	
	int[] toIntArray(List<Integer> list)  
	{
	    int[] ret = new int[list.size()];
	    for(int i = 0;i < ret.length;i++)
	        ret[i] = list.get(i);
	    return ret;
	}
}
