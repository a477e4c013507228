/*
 * Root libGDX application object. On create it resolves asset definitions, gives itself to the
 * screen manager and pushes a splash screen as the first screen. On dispose it releases the screen
 * stack, the shared asset manager and several static managers. Every platform action (ads,
 * purchase, saved games, sign-in, logging) is forwarded unchanged to the request handler stored at
 * construction, so a null handler makes each of those calls throw NullPointerException.
 */
package com.lordalin.tinyhope;

import com.badlogic.gdx.Game;
import com.lordalin.tinyhope.model.ExpressionsManager;
import com.lordalin.tinyhope.screens.SplashScreen;
import com.lordalin.tinyhope.util.AchievementManager;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.ConfigManager;
import com.lordalin.tinyhope.util.ControlManager;
import com.lordalin.tinyhope.util.IActivityRequestHandler;
import com.lordalin.tinyhope.util.IPlatformUtils;
import com.lordalin.tinyhope.util.LanguagesManager;
import com.lordalin.tinyhope.util.OSManager;
import com.lordalin.tinyhope.util.ScreenManager;

public class TinyHopeGame extends Game {

	private IActivityRequestHandler mRequestHandler;

	/**
	 * Also initializes the OS manager singleton with the achievement and config managers.
	 */
	public TinyHopeGame(IActivityRequestHandler requestHandler, AchievementManager achievementManager, ConfigManager configManager) {
		super();
		this.mRequestHandler = requestHandler;
		OSManager.getInstance().initialize(achievementManager, configManager);
	}
	
	/**
	 * Leaves the OS manager singleton untouched.
	 */
	public TinyHopeGame(IActivityRequestHandler requestHandler) {
		super();
		this.mRequestHandler = requestHandler;
	}

	@Override
	public void create () {
		// Runs before the splash screen below is constructed.
		AssetsHandler.resolveDef();
        
		// Initialized with this game before the first pushScreen call.
		ScreenManager.getInstance().initialize(this);
		ScreenManager.getInstance().pushScreen(new SplashScreen());
	}

	public IPlatformUtils platformUtils;
	
	@Override
	public void dispose () {
		// Game.dispose hides the current screen before the managers are torn down.
		super.dispose();

		ScreenManager.getInstance().dispose();

		AssetsHandler.assetManager.dispose();
		ExpressionsManager.dispose();
		LanguagesManager.dispose();
		ControlManager.dispose();

	}

	/**
	 * Each method below only delegates; boolean results come straight from the handler.
	 */
	public void showAds(boolean show){
		this.mRequestHandler.showAds(show);
	}
	
	public void loadInterAd() {
		this.mRequestHandler.loadInterAd();
	}
	
	public void loadRewardedAd() {
		this.mRequestHandler.loadRewardedAd();
	}
	
	public boolean showInterAd() {
		return this.mRequestHandler.showInterAd();
	}
	
	public boolean showRewardedAd() {
		return this.mRequestHandler.showRewardedAd();
	}
	
	public boolean purchase() {
		return this.mRequestHandler.purchase();
	}
	
	public void showSavedGamesUI() {
		this.mRequestHandler.showSavedGamesUI();
	}
	
	public void saveGame() {
		this.mRequestHandler.saveGame();
	}
	
	public void log(String text) {
		this.mRequestHandler.log(text);
	}

	public void googleSignIn() {
		this.mRequestHandler.googleSignIn();
	}

	public void googleSignOut() {
		this.mRequestHandler.googleSignOut();
	}
	
	public boolean isSignedIn() {
		return this.mRequestHandler.isSignedIn();
	}
	
}
