/*
 * Loads every level listed in levels/levels.xml and keeps a current-level cursor; each getter
 * moves or reads that cursor and resets the level before returning it. initialize must run before
 * any other method.
 */
package com.lordalin.tinyhope.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.lordalin.tinyhope.model.Level;

import java.util.ArrayList;

public class LevelsManager {

	private static ArrayList<Level> mLevels;

	private static int currentLevelIndex;

	public static void initialize() {
		FileHandle xmlHandle = Gdx.files.internal("levels/levels.xml");
		try {
			mLevels = new ArrayList<Level>();
			XmlReader xml = new XmlReader();
			Element root = xml.parse(xmlHandle);
			for (int i = 0; i < root.getChildCount(); i++) {
				// Each child's src plus .lev names a JSON level file, numbered from 1 by its
				// position; an error stops the loop but keeps the levels loaded so far.
				String levelfile = root.getChild(i).get("src") + ".lev";
				FileHandle lev = Gdx.files.internal("levels/" + levelfile);
				Json json = new Json();
				Level level = json.fromJson(Level.class, lev.readString());
				level.setNumber(i+1);
				mLevels.add(level);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Level getLevelByNumber(int number) {
		currentLevelIndex = number - 1;
		Level levelObj = mLevels.get(currentLevelIndex);
		levelObj.reset();
		return levelObj;
	}

	public static Level getCurrentLevel() {
		Level levelObj = mLevels.get(currentLevelIndex);
		levelObj.reset();
		return levelObj;
	}

	public static Level getNextLevel() {

		// At the last level null is returned and the cursor stays put.
		if (currentLevelIndex + 1 < getCountLevels()) {
			currentLevelIndex++;
			Level levelObj = mLevels.get(currentLevelIndex);
			levelObj.reset();
			return levelObj;
		} else {
			return null;
		}
	}

	public static int getCountLevels() {
		return mLevels.size();
	}

	public static String getScenarioKeyName() {
		int levelNumber = currentLevelIndex + 1;
		// Index 36 is level 37, the first lab level.
		if (levelNumber > 36) { // 36 levels in "forest" scenario
			return "scenario_lab";
		} else {
			return "scenario_forest";
		}
	}
	
	
}
