/*
 * Implements AchievementManager on top of Google Play Games through a shared GameHelper. Unlocking
 * and the sign-in state both depend on the helper's signed-in state. Sign-in and sign-out are
 * posted with Gdx.app.postRunnable, so they run later on the libGDX application thread rather than
 * in the caller. Save, restore and clear have no behaviour of their own here.
 */
package com.lordalin.tinyhope.util;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.games.Games;

public class PlayAchievementManager implements
		AchievementManager {

	private GameHelper	mGameHelper = null;
	
	public PlayAchievementManager(GameHelper helper)
	{
		mGameHelper = helper;
	}
	
	@Override
	public void init() {
		

	}

	@Override
	public void clearAchivements() {

	}

	@Override
	public boolean saveAchievement(Achivements achievement) {
		// The unlock is sent only when signed in, and false is returned either way.
		if (mGameHelper.isSignedIn())
		{
			Games.Achievements.unlock(
	                		mGameHelper.getApiClient(), achievement.getGooglePlayID());
		}
		return false;
	}

	@Override
	public void saveGame() {

	}

	@Override
	public int restoreGame() {
		return 1;
	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean isSignIn() {
		return mGameHelper.isSignedIn();
	}

	@Override
	public void signIn() {
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				mGameHelper.beginUserInitiatedSignIn();				
			}
		});
		
		
	}

	@Override
	public void signOut() {
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				mGameHelper.signOut();				
			}
		});
		
	}

	@Override
	public void showAchivements() {
		    	// The API client's context is cast to AndroidApplication to start the achievements
		    	// activity with request code 101.
		    	Intent intent = Games.Achievements.getAchievementsIntent(mGameHelper.getApiClient());
		        ((AndroidApplication)mGameHelper.getApiClient().getContext()).startActivityForResult(intent, 101);
		
	}

}
