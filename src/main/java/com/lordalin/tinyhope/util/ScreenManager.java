package com.lordalin.tinyhope.util;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.lordalin.tinyhope.GamePlayScreen;
import com.lordalin.tinyhope.TinyHopeGame;
import com.lordalin.tinyhope.model.Level;
import com.lordalin.tinyhope.screens.StoryEndScreen;

import java.util.Stack;

/**
 * Singleton holding a stack of libGDX screens on top of the Game passed to initialize. pushScreen
 * keeps the current screen under the new one, changeScreen replaces the top, and popScreen returns
 * to the screen below. A screen is disposed only after setScreen has switched away from it, so the
 * Game calls its hide before dispose. The remaining methods cast the game to TinyHopeGame and
 * forward to it, so initialize must receive that type first.
 */
public class ScreenManager 
{
	private static ScreenManager instance = null;
	private Stack<Screen> 	mScreens	= new Stack<Screen>();
	private Game 			mGame 		= null;
	public boolean resumeFromInterAd;
	
	public static ScreenManager getInstance()
	{
		if (instance == null)
		{
			instance = new ScreenManager();
		}
		return instance;
	}
	
	public Screen getActualScreen()
	{
		if (!mScreens.empty())
		{
			return mScreens.peek();
		}
		
		return null;
	}
	
	public  IPlatformUtils getPlatformUtils()
	{
		return ((TinyHopeGame)mGame).platformUtils;
	}
	
	public void initialize(Game game)
	{
		mGame = game;
	}

	/**
	 * Before initialize, pushes and changes are ignored entirely and nothing is added to the
	 * stack.
	 */
	public void pushScreen(Screen screen)
	{
		if (mGame == null)
			return;
	
		mScreens.push(screen); 
		mGame.setScreen(screen);
	}
	
	public void changeScreen(Screen screen)
	{
		if (mGame == null)
			return;
		
		Screen deadscreen = null;
		if (!mScreens.empty())
		{
			deadscreen = mScreens.pop();
		}
		
		mScreens.push(screen);
		mGame.setScreen(screen);
		if (deadscreen != null)
			deadscreen.dispose();
	}
	
	public void popScreen()
	{
		Screen deadscreen = null;
		if (!mScreens.empty())
		{
			deadscreen = mScreens.pop();
		}
		
		
		
		// Popping the last screen leaves the game showing it even though it is disposed below.
		if (!mScreens.empty())
		{
			mGame.setScreen(mScreens.peek());
		}
		
		if (deadscreen != null)
			deadscreen.dispose();
	}
	
	public void dispose()
	{
		while (!mScreens.empty())
		{
			Screen deadCandidate = mScreens.pop();
			deadCandidate.dispose();
		}
		
		// Clearing the instance means the next getInstance builds a fresh manager that needs
		// initialize again.
		instance = null;
	}
	
	public Game getGame()
	{
		return mGame;
	}

	public void showAds(boolean show) {
		Gdx.app.log("showAds config ad:", ""+Configuration.ADS_ON);
		// With && binding tighter than ||, ads are forwarded when not in instant mode, or in
		// instant mode only when ADS_ON is set.
		if (Configuration.ADS_ON && Configuration.instant || !Configuration.instant)
			((TinyHopeGame)mGame).showAds(show);
	}
	
	public void loadInterAd(){
		((TinyHopeGame)mGame).loadInterAd();
	}
	public void showSavedGamesUI() {
		((TinyHopeGame)mGame).showSavedGamesUI();
	}

	public boolean isSignedIn() {
		return ((TinyHopeGame)mGame).isSignedIn();
	}

	public void saveGame() {
		((TinyHopeGame)mGame).saveGame();
		
	}

	public void googleSignIn() {
		((TinyHopeGame)mGame).googleSignIn();
	}

	public void googleSignOut() {
		((TinyHopeGame)mGame).googleSignOut();
		
	}

	public void log(String msg) {
		((TinyHopeGame)mGame).log(msg);
	}

	public void purchase() {
		((TinyHopeGame)mGame).purchase();
	}

	public void loadRewardedAd() {
		((TinyHopeGame)mGame).loadRewardedAd();
		
	}

	public boolean showInterAd() {
		// The game's result is kept in resumeFromInterAd as well as returned.
		resumeFromInterAd = ((TinyHopeGame)mGame).showInterAd();
		return resumeFromInterAd;
	}
	public boolean showRewardedAd() {
		resumeFromInterAd = ((TinyHopeGame)mGame).showRewardedAd();
		return resumeFromInterAd;
	}

	/**
	 * No next level ends on the story screen. A limited level number pops back to the screen
	 * underneath instead of opening it. Otherwise the current screen is replaced by the next
	 * level.
	 */
	public void goToNextLevel() {
		Level nextLevel = LevelsManager.getNextLevel();
		if (nextLevel == null)
		{
			changeScreen(new StoryEndScreen());
		}
		else
		{
			
			if (Tools.isLimitedLevel(nextLevel.getNumber()))
				popScreen();
			else
				changeScreen(new GamePlayScreen(nextLevel));
		}
		
		
	}
	
}
