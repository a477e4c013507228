/*
 * Runs the libGDX game inside an Android activity and answers the game's requests for banner,
 * interstitial and rewarded ads, Google Play Games sign-in and cloud saves. onCreate sets consent
 * flags on several ad networks, sets up a fullscreen landscape window, builds the sign-in client,
 * hands platform utilities and a billing helper to the game, then places the game view and a
 * banner in one RelativeLayout. Ad calls from the game are posted as integer messages to a
 * Handler, which does the view and ad work on the thread that built the activity. A successful
 * sign-in creates a SnapshotsClient, and its presence is the signed-in test for both loading and
 * saving. Saves go through SnapshotCoordinator, which waits for the snapshot file to close before
 * reopening it.
 */
package com.lordalin.tinyhope.free;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.lordalin.tinyhope.TinyHopeGame;
import com.lordalin.tinyhope.billing.AndroidBillingHelper;
import com.lordalin.tinyhope.screens.MenuScreen;
import com.lordalin.tinyhope.util.AndroidPlatformUtils;
import com.lordalin.tinyhope.util.Configuration;
import com.lordalin.tinyhope.util.Constants;
import com.lordalin.tinyhope.util.IActivityRequestHandler;
import com.lordalin.tinyhope.util.SaveGame;
import com.lordalin.tinyhope.util.ScreenManager;
import com.lordalin.tinyhope.util.ServicesManager;
import com.lordalin.tinyhope.util.SnapshotCoordinator;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.SnapshotsClient.DataOrConflict;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;

import java.io.IOException;
import java.util.Calendar;

public class MainActivity extends AndroidApplication implements IActivityRequestHandler {
		
	private static final String TAG = "TinyHope";

    protected Handler handler;
    /**
     * Message codes read by the Handler below; showAds maps true to SHOW_ADS and false to
     * HIDE_ADS.
     */
    private final int HIDE_ADS = 0;
    private final int SHOW_ADS = 1;
    private final int SHOW_INTER = 2;
    private final int SHOW_REWARDED = 3;
    
	
	/**
	 * Becomes true only in onAdLoaded and false on close or load failure, so showInterAd never
	 * queues a show for an ad that has not finished loading.
	 */
	private InterstitialAd interstitial; 
	private boolean interAdReceived=false;
	
	/**
	 * Set by createAndLoadRewardedAd; its paired flag follows the load callbacks and is cleared by
	 * every outcome of a show.
	 */
	private RewardedAd rewardedAd;
	private boolean rewardedAdReceived=false;
	
	/**
	 * Holds the banner AdView from setupAdmob once onCreate has run; onDestroy casts it back to
	 * AdView.
	 */
	private View adUsedView;
	private RelativeLayout mLayout;
	private static final String defaultProvider = "amazon";
	
	private AndroidBillingHelper mInAppHelper;
    public AndroidBillingHelper inAppHelper;
    
    
    //Snapshots
    AndroidPlatformUtils platformUtils;
	ProgressDialog mLoadingDialog = null;
	/**
	 * Null means not signed in: onAccountChanged sets it, onDisconnected clears it, and
	 * isSignedIn, downloadSavedGameData and saveSnapshot all test it.
	 */
	private SnapshotsClient mSnapshotsClient = null;
	/**
	 * Replaced whenever snapshot bytes are loaded, and asked to reload its data just before each
	 * write.
	 */
	SaveGame mSaveGame = new SaveGame();
	/**
	 * Compared by reference in onConnected to decide whether a new snapshots client is needed.
	 */
	GoogleSignInAccount mSignedInAccount = null;
    /**
     * Single snapshot name used by both the load path and the save path.
     */
    private String mCurrentSaveName = "SAVED_GAME_SNAPSHOT";
    /**
     * Passed as the request code to processOpenDataOrConflict during a save.
     */
    private static final int RC_SAVE_SNAPSHOT = 9004;
    private static final int RC_LOAD_SNAPSHOT = 9005;
    private static final int RC_SAVED_GAMES = 9009;
    
    // Client used to sign in with Google APIs
    private GoogleSignInClient mGoogleSignInClient;

    // request code we use when invoking other Activities to complete the
    // sign-in flow.
    private static final int RC_SIGN_IN = 9001;
    
    public MainActivity() {
        // The no-argument Handler binds to the looper of the constructing thread, the main thread
        // for an activity, so game-thread calls to showAds, showInterAd and showRewardedAd do
        // their view and ad work there.
        handler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		switch (msg.what) {
        		case HIDE_ADS:{
                    // GONE takes the banner out of the layout, so the game view gets the space
                    // back.
                    adUsedView.setVisibility(View.GONE);
                    refreshAd();
                    break;
        		}
        		case SHOW_ADS:{
                    adUsedView.setVisibility(View.VISIBLE);
                    break;
        		}
        		case SHOW_INTER:{
        			// Reached only through showInterAd, which posts SHOW_INTER only when
        			// interstitial is non-null and loaded.
        			interstitial.show();
        			break;
        		}
        		case SHOW_REWARDED:{
        			// A new callback is made for each show. Every outcome clears
        			// rewardedAdReceived, so showRewardedAd returns false until a fresh ad
        			// finishes loading.
        			RewardedAdCallback adCallback = new RewardedAdCallback() {
        	            @Override
        	            public void onRewardedAdOpened() {
        	              // Ad opened.
        	            	rewardedAdReceived = false;
        	            	Log.i("ADS", "REWARDED onRewardedAdOpened: ");
        	            }

        	            @Override
        	            public void onRewardedAdClosed() {
        	              // Ad closed.
        	            	rewardedAd = createAndLoadRewardedAd();
        	            	rewardedAdReceived = false;
        	            	Log.i("ADS", "REWARDED onRewardedAdClosed: ");
        	            }

        	            @Override
        	            public void onUserEarnedReward(@NonNull RewardItem reward) {
        	              // User earned reward.
        	            	rewardedAdReceived = false;
        	            	Log.i("ADS", "REWARDED onUserEarnedReward: ");
        	            }

        	            @Override
        	            public void onRewardedAdFailedToShow(int errorCode) {
        	              // Ad failed to display.
        	            	rewardedAdReceived = false;
        	            	Log.i("ADS", "REWARDED onRewardedAdFailedToShow: ");
        	            }
        	          };
        	          
        	          rewardedAd.show(MainActivity.this, adCallback);
        	          
        	          
        			break;
        		}
	        	}
        	}
        };
                
    }
	
    /**
     * adUsedView set here is overwritten in onCreate by the banner built in setupAdmob.
     */
    public MainActivity(View adsView) {
		this();
		adUsedView = adsView;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// All consent settings are applied before MobileAds.initialize and before any ad request
		// made later in onCreate.
		AdColonyAppOptions adColonyAppOptions = AdColonyMediationAdapter.getAppOptions();
		final boolean userHasConsented = true;
		adColonyAppOptions.setGDPRConsentString("1");
		adColonyAppOptions.setGDPRRequired(userHasConsented);

		IronSource.setConsent(true);
		
		AppLovinPrivacySettings.setIsAgeRestrictedUser(true, this);
		AppLovinPrivacySettings.setHasUserConsent(true, this );
		
		MetaData gdprMetaData = new MetaData(this);
		gdprMetaData.set("gdpr.consent", true);
		gdprMetaData.commit();
		
		// Locks to landscape but lets the sensor choose between normal and reversed landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		Log.i(TAG, "onCreate");
		// Window features must be requested before setContentView, which runs later in
		// initializeWithAds; any exception here is swallowed so startup continues with the default
		// window.
		try{ 
		 //request No Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);              
		//request Fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//Hide Statusbar
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		catch(Exception e){
		}

		// Create the client used to sign in.
		mGoogleSignInClient = GoogleSignIn.getClient(this, 
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
						.requestScopes(Drive.SCOPE_APPFOLDER)
								.build());
		// Mobile Ads is initialized before setupAdmob issues the first banner request.
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        
		// The wakelock keeps the screen on during play; immersive mode hides the system bars.
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useWakelock = true;
		cfg.useImmersiveMode=true;
		TinyHopeGame game = new TinyHopeGame(this);
		
		//Snapshot 
		ServicesManager.getInstance().platformUtils = platformUtils = new AndroidPlatformUtils(this);
		game.platformUtils = ServicesManager.getInstance().platformUtils;
		// Created before the game starts so onActivityResult can forward purchase results to it.
		mInAppHelper = new AndroidBillingHelper(this);
		platformUtils.inAppHelper=this.mInAppHelper;
		
		// initializeForView inside this call sets up Gdx.app, so the preference read below must
		// come after it.
		initializeWithAds(game, cfg);
		
		// sign in GPLAY
		boolean GPLaySign = Gdx.app.getPreferences(Constants.PREFS_NAME).getBoolean("gplaysign", true);
		if (GPLaySign) this.googleSignIn();
		
	}

    
    private void updateGooglePlayButtons(){
		// check if we are in the menu screen
		Screen scr = ScreenManager.getInstance().getActualScreen();
		// Only the menu screen shows Google Play buttons; any other current screen is left alone.
		if (scr instanceof MenuScreen)
		{
			((com.lordalin.tinyhope.screens.MenuScreen)scr).updateGooglePlayButtons();
		}
    }

    /**
     * Handle Google Play Sign-in
     */
    
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
		// Play Games popups are attached to the activity's content view and shown at top center.
		Log.d(TAG, "onConnected(): connected to Google APIs");
		Games.getGamesClient(this.getContext(), googleSignInAccount)
				.setViewForPopups(this.findViewById(android.R.id.content));
		Games.getGamesClient(this, googleSignInAccount)
				.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // A different account object gets a new snapshots client; the same object only logs the
        // current save. Both cases then download the save and refresh the menu.
        if (mSignedInAccount != googleSignInAccount) {
            mSignedInAccount = googleSignInAccount;
            onAccountChanged(googleSignInAccount);
        }
        else {
        	//caso reconnexion...
       	 this.updateUi();
        }
        
      this.downloadSavedGameData();
      // update the Menu Screen
      updateGooglePlayButtons();
	}
    
 // Log the current save data
    void updateUi() {
        Log.i(TAG, "********* updateUi **********");
        Log.i(TAG, " mSaveGame.level: " + mSaveGame.levels);
    }
    
    /**
     * Creating the snapshots client is what makes isSignedIn return true.
     */
    private void onAccountChanged(GoogleSignInAccount googleSignInAccount) {
		// update the clients
		mSnapshotsClient = Games.getSnapshotsClient(this, googleSignInAccount);
	}

    private void onDisconnected() {
		Log.d(TAG, "onDisconnected()");
		mSnapshotsClient = null;
		// update the Menu Screen
		updateGooglePlayButtons();
	}


    
 // Retrieve the saved game data from Snapshot
    public void downloadSavedGameData() {
        Log.d(TAG, "downloadSavedGameData() ");

        // Returns at once when signed out, so no task chain is started.
        if (mSnapshotsClient == null) {
            // We're not signed in, so we can't load.
            return;
        }

        // The true flag creates the snapshot when none exists yet; conflicts are resolved by
        // keeping the most recently modified version, so getData returns the resolved snapshot.
        mSnapshotsClient.open(mCurrentSaveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
            .addOnFailureListener(new OnFailureListener() {
                @Override
				public void onFailure(@NonNull Exception e) {
                    Log.e(TAG, "Error while opening snapshot: ", e);
                }
            }).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
		        @Override
				public byte[] then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
		            // getResult throws if the open failed, which fails this continuation and leads
		            // to the else branch of onComplete.
		            Snapshot snapshot = task.getResult().getData();
		
		            try {
		                byte[] content = snapshot.getSnapshotContents().readFully();
		                // Discarding closes the snapshot without committing, which frees it for
		                // the next open.
		                mSnapshotsClient.discardAndClose(snapshot);
		                //Extract savegame from content
		                mSaveGame = new SaveGame(content);
		                //refresh the menuscreen
		                
		                Screen scr = ScreenManager.getInstance().getActualScreen();
		                if (scr instanceof MenuScreen){
		                	((MenuScreen)scr).reloadLevels();
		                }
		                
		                // On IOException or NullPointerException the method returns null instead,
		                // so the task still succeeds with null data.
		                return content;
		            } catch (IOException e) {
		                Log.e(TAG, "Error while reading snapshot: ",e);
		            } catch (NullPointerException e) {
		                Log.e(TAG, "Error while reading snapshot: ",e);
		            }
		            return null;
		        }
            }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
	        @Override
	    	public void onComplete(@NonNull Task<byte[]> task) {
	            // The same bytes are parsed a second time here; if parsing throws, mSaveGame keeps
	            // the value set in the continuation.
	            if (task.isSuccessful()) {
	                byte[] data = task.getResult();
	                try {
	                    mSaveGame = new SaveGame(data);
	                } catch (Exception e) {
	                    // can't deserialize, so this must be bad/unrecognized data.
	                    Log.d(TAG, "Failed to deserialize save game data: " + e.getMessage());
	                    return;
	                }
	             } else {
	                Exception e = task.getException();
	                // getException may be null, shown as UNKNOWN.
	                Log.d(TAG, "Failed to load saved game data: " + (e == null ? "UNKNOWN" : e.getMessage()));
	            }
	        }
	    });
    }
    


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// getResult throws ApiException when sign-in fails or is cancelled; it is caught silently,
		// onConnected is skipped and the signed-in state stays as it was.
		if (requestCode == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				GoogleSignInAccount account = task.getResult(ApiException.class);
				onConnected(account);
			} catch (ApiException apiException) {
			}
		}
		// Every result, including sign-in results, is passed to the billing helper whatever its
		// request code.
		if (mInAppHelper != null){
	    	mInAppHelper.helper.handleActivityResult(requestCode, resultCode, data);
	    }
    
    }

    @Override
    public void saveGame() {
        Log.d(TAG, "******** saveGame() ********");
        // Exceptions are swallowed; saveSnapshot itself does nothing when signed out.
        try{
        	saveSnapshot(null);
        }
        catch (Exception e) { }
    }
        
    // GOOGLE PLAY
    @Override
	public void googleSignIn() {
		// sign in to GPlay
		startSignInIntent();
	}
    
    @Override
    public boolean isSignedIn() {
         return mSnapshotsClient != null;
     }

    @Override
    public void log(String message) {
    	Log.d(TAG, message);
    }

    
    /**
     *  google play save game functions
     */
    
    @Override
	public void googleSignOut() {
		// onDisconnected runs whether or not sign-out succeeded, so the local signed-in state is
		// always cleared. The listener is scoped to this activity.
		mGoogleSignInClient.signOut().addOnCompleteListener(MainActivity.this, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				if (task.isSuccessful()) {
					Log.d(TAG, "signOut(): success");
				} else {
					handleException(task.getException(), "signOut() failed!");
				}

				onDisconnected();
			}
		});

    }


    /**
     * Replaces mSaveGame with the snapshot's bytes and leaves the snapshot open.
     */
    private void readSavedGame(Snapshot snapshot) throws IOException {
   	 	mSaveGame=new SaveGame(snapshot.getSnapshotContents().readFully());

    }

	private void handleException(Exception exception, String message) {
		Log.e(TAG, message, exception);
	}

	@Override
	public void showSavedGamesUI() {
	}


	/**
	 * Null metadata means the snapshot is opened by mCurrentSaveName. Returns early when signed
	 * out.
	 */
	void saveSnapshot(SnapshotMetadata metadata) {
        Log.d(TAG, "saveSnapshot: " + metadata);
        if (!isSignedIn()){
			return;
		}

    	waitForClosedAndOpen(metadata)
        .addOnCompleteListener(new OnCompleteListener<DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
				try {
					// getResult throws if waitForClosedAndOpen failed; the catch below ends the
					// save.
					SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
					// getData is null when the result holds a conflict, and then the save ends
					// without writing.
					Snapshot snapshot = processOpenDataOrConflict(RC_SAVE_SNAPSHOT, result, 0);

					if (snapshot == null) {
						return;
					}

					Log.d(TAG, "Writing data to snapshot: " + snapshot.getMetadata().getUniqueName());
					writeSnapshot(snapshot)
							.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
								@Override
								public void onComplete(@NonNull Task<SnapshotMetadata> task) {
									if (task.isSuccessful()) {
										Log.i(TAG, "Snapshot saved!");
									} else {
										// Write failures are logged with the localized error text
										// and nothing is retried.
										handleException(task.getException(), getString(R.string.write_snapshot_error));
									}
								}
							});
				}
				catch (Exception e){}
            }
        });
    }
    
    @Override
	public boolean purchase() {
    	// Reports success at once without starting a purchase flow.
    	return true;
 
    }


  

	private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot) {
        // Save game data
        mSaveGame.loadData();// reload game data before saving...
        snapshot.getSnapshotContents().writeBytes(mSaveGame.toBytes());

        // The description is the current time formatted by Date.toString.
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().setDescription("Modified data at: " + Calendar.getInstance().getTime()).build();

        // Commit goes through the coordinator so the file is marked closed again for later opens.
        return SnapshotCoordinator.getInstance().commitAndClose(mSnapshotsClient, snapshot, metadataChange);
        
    }

	private Task<DataOrConflict<Snapshot>> waitForClosedAndOpen(final SnapshotMetadata snapshotMetadata) {
	    // Metadata is used only when it and its unique name are both present; otherwise the file
	    // is opened by mCurrentSaveName.
	    final boolean useMetadata = (snapshotMetadata != null && snapshotMetadata.getUniqueName() != null);

	    if(useMetadata){
	    	Log.i(TAG, "Opening snapshot using metadata: " + snapshotMetadata);
	    }else{
	    	Log.i(TAG, "Opening snapshot using currentSaveName: " + mCurrentSaveName);
	    }

	    final String filename = mCurrentSaveName;

	    // Use the data from the specified snapshot.
	    return SnapshotCoordinator.getInstance().waitForClosed(filename).addOnFailureListener(new OnFailureListener() {
	        @Override
	        public void onFailure(@NonNull Exception e) {
	            handleException(e, "There was a problem waiting for the file to close!");
	        }
	    }).continueWithTask(new Continuation<Result, Task<DataOrConflict<Snapshot>>>() {
	        @Override
	        public Task<DataOrConflict<Snapshot>> then(@NonNull Task<Result> task) throws Exception {
	            // Opening by name passes true so a missing snapshot is created.
	            Task<DataOrConflict<Snapshot>> openTask = useMetadata
	            		? SnapshotCoordinator.getInstance().open(mSnapshotsClient, snapshotMetadata)
	            		: SnapshotCoordinator.getInstance().open(mSnapshotsClient, filename, true);
	            return openTask.addOnFailureListener(new OnFailureListener() {
	                @Override
	                public void onFailure(@NonNull Exception e) {
	                    handleException(e, useMetadata
	                    					? getString(R.string.error_opening_metadata)
	                    					: getString(R.string.error_opening_filename));
	                }
	            });
	        }
	    });
	}
	

	Snapshot processOpenDataOrConflict(int requestCode, SnapshotsClient.DataOrConflict<Snapshot> result, int retryCount) {
		
	    // Returns the resolved snapshot, or null when the result holds a conflict.
	    return result.getData();
	}



	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// IronSource is told about resume and pause so its SDK follows the activity lifecycle.
		IronSource.onResume(this);
	}


	
	@Override
	public void onPause() {
		super.onPause();
		IronSource.onPause(this);
	}

	// Here RelativeLayout container will be obtained then we will add game in it and
	// then we will add adview in the container to show advertisement as banner ad.

	private void initializeWithAds(ApplicationListener listener,AndroidApplicationConfiguration cfg) {
		//container for admob ads
		mLayout = new RelativeLayout(this);
		// Requested again here because setContentView follows in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, 0);
		String adProvider = sharedPreferences.getString("adProvider", defaultProvider);
		// The banner view exists before the game view is created and stays GONE until the game
		// calls showAds(true).
		adUsedView = setupAdmob();
		// Do the stuff that initialize() would do for you
		View gameView = initializeForView(listener, cfg);
		//hide ads before the first one loads
		adUsedView.setVisibility(View.GONE);
		// Add the libgdx view
		mLayout.addView(gameView);
		// Add the AdMob view
		mLayout.addView(adUsedView);
		// Add the layout to the activity
		setContentView(mLayout);

		// In instant mode neither the interstitial nor the rewarded ad is created, so showInterAd
		// returns false and loadInterAd does nothing.
		if (!Configuration.instant) {
			setupInterstitialAd();
			// Create the Rewarded AD
			loadRewardedAd();

		}

	}


	@Override
	public void showAds(boolean show) {
		// The visibility change is posted to the Handler, not applied here, so it runs on the
		// Handler's thread.
		if (adUsedView!=null)
	        handler.sendEmptyMessage(show ? SHOW_ADS : HIDE_ADS);
		
	}

	
	/* (non-Javadoc)
	 * @see com.lordalin.tinyhope.util.IActivityRequestHandler#showInterAd()
	 */
	@Override
	public boolean showInterAd() {
		// Returns whether a show was queued, so the game knows whether an interstitial will
		// appear.
		if (interstitial!=null && interAdReceived)
		{
			handler.sendEmptyMessage(SHOW_INTER);
			return true;
		}
		else
			return false;
		
	}
	@Override
	public boolean showRewardedAd() {
		// Returns false while a rewarded ad is still loading or has already been shown.
		if (rewardedAd!=null && rewardedAdReceived)
		{
			handler.sendEmptyMessage(SHOW_REWARDED);
			return true;
		}
		else
			return false;
		
	}

	
	/**
	 * Builds a smart banner anchored bottom center and requests an ad at once; its listener only
	 * logs.
	 */
	private View setupAdmob() {
		AdSize adSize = AdSize.SMART_BANNER;
		//Admob ads view setup
		AdView adView = new AdView(this);
		adView.setAdSize(adSize);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.loadAd(new AdRequest.Builder().build());
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(AdView.LayoutParams.WRAP_CONTENT, AdView.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adView.setLayoutParams(adParams);
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				Log.i("ADS", "BANNER onAdLoaded");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.i("ADS", "BANNER onAdFailedToLoad: "+ errorCode);
			}

			@Override
			public void onAdOpened() {
				Log.i("ADS", "BANNER onAdOpened");
			} 
			@Override
			public void onAdLeftApplication() {
				Log.i("ADS", "BANNER onAdLeftApplication");
			}
			@Override
			public void onAdClosed() {
				Log.i("ADS", "BANNER onAdClosed");
			}
		});
		return adView; 
	}

	
	/**
	 * Only creates and configures the interstitial; loadInterAd requests its content.
	 */
	private void setupInterstitialAd() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				interAdReceived=false;
				Log.i("ADS", "INTER onAdClosed");
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				interAdReceived=false;
				Log.i("ADS", "INTER onAdFailedToLoad: "+errorCode);
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdOpened() {
				 Log.i("ADS", "INTER onAdOpened");
				super.onAdOpened();
			}

			@Override
			public void onAdLeftApplication() {
				 Log.i("ADS", "INTER onAdLeftApplication");
				super.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				 Log.i("ADS", "INTER onAdLoaded");
				interAdReceived=true;
			}

		});

	}


	private void refreshAd() {
	}


	@Override
	public void loadInterAd() {
		// Loading runs on the UI thread through runOnUiThread; nothing happens before
		// setupInterstitialAd has run.
		if (interstitial!=null)
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                AdRequest adRequest = new AdRequest.Builder().build();
					interstitial.loadAd(adRequest);
	            }
	        });
		
	}


	@Override
	public void loadRewardedAd() {

		Log.i("ADS", "IN ACTIVITY, ABOUT TO LOAD loadRewardedAd");
		Log.i("ADS", "rewardedAd: "+rewardedAd);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replaces any previous rewarded ad, which can no longer be shown, until the new
				// load reports back.
				rewardedAdReceived = false;
				rewardedAd = createAndLoadRewardedAd();
			}
		});

	}
	
	/**
	 * Creates a RewardedAd and starts its load; the callbacks set rewardedAdReceived to true on
	 * load and false on failure.
	 */
	public RewardedAd createAndLoadRewardedAd() {
	    RewardedAd rwAd = new RewardedAd(this, "ca-app-pub-0000000000000000/0000000002");

	    
	    RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
	        @Override
	        public void onRewardedAdLoaded() {
	            // Ad successfully loaded.
	        	rewardedAdReceived=true;
	        	Log.i("ADS", "onRewardedAdLoaded");
	        }

	        @Override
	        public void onRewardedAdFailedToLoad(int errorCode) {
	            // Ad failed to load.
	        	rewardedAdReceived=false;
	        	Log.i("ADS", "onRewardedAdFailedToLoad: "+errorCode);
	        }
	    };
	    rwAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
	    return rwAd;
	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cast holds because adUsedView comes from setupAdmob; destroying it releases the
		// banner.
		if (adUsedView != null) {
            ((AdView) adUsedView).destroy();
		}
		
	}
	

	// Starts an intent to sign in the player.
	public void startSignInIntent() {
		// The result comes back to onActivityResult under RC_SIGN_IN.
		startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
	}
	 
}
