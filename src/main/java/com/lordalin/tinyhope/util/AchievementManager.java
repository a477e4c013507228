package com.lordalin.tinyhope.util;

/**
 * Achievements and cloud saves of a platform's game service.
 */
public interface AchievementManager {

	public void init();

	public void clearAchivements();

	public boolean saveAchievement(Achivements achievement);

	public void saveGame();

	public int restoreGame();

	public void dispose();

	public boolean isSignIn();

	public void signIn();

	public void signOut();

	public void showAchivements();
}
