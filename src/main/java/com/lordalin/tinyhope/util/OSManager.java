/*
 * Shared holder for an achievement manager and a config manager; getInstance creates it on demand,
 * and both getters return null until initialize stores them.
 */
package com.lordalin.tinyhope.util;

public class OSManager {
	
	private static OSManager instance;
	
	private AchievementManager achievementManager;
	private ConfigManager configManager;
	
	public static OSManager getInstance() {
		if (instance == null) {
			instance = new OSManager();
		}
		return instance;
	}
	
	public void initialize(AchievementManager achievementManager, ConfigManager configManager){
		this.achievementManager = achievementManager;
		this.configManager = configManager;
	}
	
	public AchievementManager getAchievementManager() {
		return achievementManager;
	}
	
	public ConfigManager getConfigManager() {
		return configManager;
	}

}
