/*
 * Builds the game's main menu and its level picker as two scene2d stages and switches drawing and
 * input between them. The main stage holds the title art, a rotating Spine globe, a tip bar,
 * sound, Google Play, remove-ads and plants buttons. The levels stage holds a horizontal sliding
 * pane of level boxes, with arrows, page dots and a forest/lab background. The render loop watches
 * the pane's current section to swap background, title, promo banner and dot highlight. In-app
 * purchase results come back through a callback that writes a preference and hides the remove-ads
 * button.
 */
package com.lordalin.tinyhope.screens;

import static com.lordalin.tinyhope.util.AssetsHandler.findRegion;
import static com.lordalin.tinyhope.util.Constants.PREFS_NAME;
import static com.lordalin.tinyhope.util.Constants.PREF_LAST_LEVEL_MADE;
import static com.lordalin.tinyhope.util.ListenersUtil.getSoundsListener;
import static com.lordalin.tinyhope.util.Tools.BASELINE_HEIGHT;
import static com.lordalin.tinyhope.util.Tools.BASELINE_WIDTH;
import static com.lordalin.tinyhope.util.Tools.LEVELS_PER_LINE;
import static com.lordalin.tinyhope.util.Tools.LEVELS_PER_PAGE;
import static com.lordalin.tinyhope.util.Tools.MAX_WIDTH;
import static com.lordalin.tinyhope.util.Tools.dipToPixel;
import static com.lordalin.tinyhope.util.Tools.getPreferences;
import static com.lordalin.tinyhope.util.Tools.getQuoteForBound;
import static com.lordalin.tinyhope.util.Tools.isLevelCompleted;
import static com.lordalin.tinyhope.util.Tools.isLimitedLevel;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton.ImageTextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.lordalin.tinyhope.Callback;
import com.lordalin.tinyhope.GamePlayScreen;
import com.lordalin.tinyhope.enums.InApp;
import com.lordalin.tinyhope.enums.Provider;
import com.lordalin.tinyhope.model.FadeMusic;
import com.lordalin.tinyhope.model.Level;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.Configuration;
import com.lordalin.tinyhope.util.Constants;
import com.lordalin.tinyhope.util.LanguagesManager;
import com.lordalin.tinyhope.util.LevelsManager;
import com.lordalin.tinyhope.util.ModalsHelper;
import com.lordalin.tinyhope.util.MusicTweenAccessor;
import com.lordalin.tinyhope.util.NotificationService;
import com.lordalin.tinyhope.util.ScreenManager;
import com.lordalin.tinyhope.util.SoundsPlayer;
import com.lordalin.tinyhope.util.Tools;
import com.esotericsoftware.spine.AnimationState.AnimationStateListener;
import com.esotericsoftware.spine.Event;

/**
 * Every stage change must update mStageRender and the input processor together, as goToLevels and
 * backToMain do.
 */
public class MenuScreen implements Screen {

	/**
	 * mStageRender never owns a stage of its own; it aliases whichever of the other two is drawn
	 * and receives input.
	 */
	private Stage mStageMain, mStageLevels, mStageRender;
	private Label lblAds;
	/**
	 * Section index last handled by render; -1 before the first frame, and reset to 0 by show and
	 * reloadLevels so the next differing section reruns the background, promo and dot updates.
	 */
	private int mPreviousSection = -1;

	/**
	 * Package-private and only created on Android and desktop, so code that uses them must run
	 * only there.
	 */
	ImageTextButton btnGooglePlay;
	Label lblGoogle;
	private ImageButton btnAds;

	/**
	 * These names tie actors created in the populate methods to the findActor lookups in listeners
	 * and render.
	 */
	private static final String SLIDING_PANEL = "slidingMenu";
	private static final String BTN_GPLAY = "btn_gplay";
	private static final String BTN_LEFT = "btn_left";
	private static final String BTN_RIGHT = "btn_right";
	private static final String BG_LAB = "bgLab";
	private static final String BTN_ACHIVEMENTS = "btn_achivements";

	public MenuScreen() {
		LevelsManager.initialize();

		// Registering the accessor lets Tween animate FadeMusic objects; it runs before any stage
		// is built.
		Tween.registerAccessor(FadeMusic.class, new MusicTweenAccessor());

		// Catching the back key keeps Android from leaving the app, so the stage's keyDown
		// override below handles it instead.
		Gdx.input.setCatchBackKey(true);
		mStageMain = new Stage(new ExtendViewport(BASELINE_WIDTH,
				BASELINE_HEIGHT, MAX_WIDTH, BASELINE_HEIGHT)) {
			public boolean keyDown(int keyCode) {
				// DEL also counts as back, so desktop backspace behaves like the Android back key.
				if (keyCode == Keys.BACK || keyCode == Keys.DEL) {
					// The modals are checked in a fixed order and only the first one found is
					// hidden, so one press closes one modal; with none open, the exit modal is
					// shown.
					if (getRoot().findActor("modal_controls") != null) {
						ModalsHelper.hideControlsModal(mStageMain, null);
					} else if (getRoot().findActor("modal_plants") != null) {
						ModalsHelper.hidePlantsModal(mStageMain);
					} else if (getRoot().findActor("modal_generic") != null) {
						ModalsHelper.hideGenericModal(mStageMain);
					} else if (getRoot().findActor("modal_exit") != null) {
						ModalsHelper.hideExitModal(mStageMain);
					} else if (getRoot().findActor("modal_info") != null) {
						ModalsHelper.hideInfoModal(mStageMain);
					} else if (getRoot().findActor("modal_remove_ads") != null) {
						ModalsHelper.hideRemoveAdsModal(mStageMain);
					} else {
						ModalsHelper.showExitModal(mStageMain);
					}
				}
				// Falling through to super still dispatches the key to the stage's own listeners.
				return super.keyDown(keyCode);
			}
		};
		
		mStageLevels = new Stage(new ExtendViewport(BASELINE_WIDTH,
				BASELINE_HEIGHT, MAX_WIDTH, BASELINE_HEIGHT)) {
			// On the levels stage, back simply returns to the main stage.
			public boolean keyDown(int keyCode) {
				if (keyCode == Keys.BACK || keyCode == Keys.DEL) {
					backToMain();
				}
				return super.keyDown(keyCode);
			}
		};
		
		// The screen starts on the main stage; show later hands it to the input system.
		mStageRender = mStageMain;
		
		// Both stages must exist first, because listeners created here capture mStageMain and
		// mStageLevels, and populateStageLevels ends by positioning the pane.
		populateStageMain();
		populateStageLevels();

		// When the rate modal is shown, the notification message is skipped, so at most one of the
		// two opens at construction.
		if (!checkRateModal()) {
			NotificationService.getInstance().proccessNotificationMessage(mStageMain);
		}
	}
	
	public void populateStageMain() {
		// The sky nine-patch is stretched to the full stage size, which the ExtendViewport may
		// widen past BASELINE_WIDTH.
		NinePatch npSky = new NinePatch(findRegion("bckg_sky"), 2, 2, 0, 0);
		Image imageBg = new Image(npSky);
		imageBg.setSize(mStageMain.getWidth(), mStageMain.getHeight());
		mStageMain.addActor(imageBg);
		
		Group group = new Group();
		group.setSize(BASELINE_WIDTH, mStageMain.getHeight());
		// Margin is the extra width on each side of the centred baseline-width group, e.g. a stage
		// 200 units wider than BASELINE_WIDTH gives a margin of 100; buttons placed at -margin + x
		// are therefore anchored to the stage's left edge rather than the group's.
		float margin = (mStageMain.getWidth() - group.getWidth()) / 2;
		group.setPosition(margin, 0);
		mStageMain.addActor(group);
		
		Image imageDiduknow = new Image(findRegion("diduknow_bar"));
		imageDiduknow.setPosition(
				(group.getWidth() - imageDiduknow.getWidth()) / 2,
				group.getHeight() - imageDiduknow.getHeight());
		imageDiduknow.setScaleY(imageDiduknow.getScaleY() * 1);
		imageDiduknow.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// The tint on press and the reset on release give touch feedback to the tip bar.
				event.getListenerActor().setColor(1, 0.90f, 0.78f, 1);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				event.getListenerActor().setColor(1, 1, 1, 1);
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The generic modal gets two listeners: the first opens an external page in the
				// browser and closes the modal, the second only closes it.
				ModalsHelper.showGenericModal(mStageMain,
						LanguagesManager.getInstance().getString("modal_staytuned"), 
						new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x,
									float y) {
								Gdx.net.openURI("http://www.facebook.com/examplegame");
								ModalsHelper.hideGenericModal(mStageMain);
							}
						}, new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x,
									float y) {
								ModalsHelper.hideGenericModal(mStageMain);
							}
						});
			}
		});
		group.addActor(imageDiduknow);
		BitmapFont bpFont = AssetsHandler.getFont("huggable_clear_30.fnt");
		LabelStyle lblStyleWhite = new LabelStyle(bpFont, Color.WHITE);
		// getQuoteForBound picks the tip text for a box 120 dip narrower than the bar and 65 dip
		// high; the label is then inset 40 dip from the bar's left and 45 dip from its bottom.
		String text = getQuoteForBound(bpFont, imageDiduknow.getWidth()
				- Tools.dipToPixel(120), dipToPixel(65));
		Label didYouKnow = new Label(text, lblStyleWhite);
		didYouKnow.setBounds(imageDiduknow.getX() + dipToPixel(40),
				imageDiduknow.getY() + dipToPixel(45),
				imageDiduknow.getWidth() - dipToPixel(80),
				imageDiduknow.getHeight() - dipToPixel(40));		
		didYouKnow.setWrap(true);
		didYouKnow.setAlignment(Align.center);
		// Touch is disabled so taps pass through the text to the bar's click listener underneath.
		didYouKnow.setTouchable(Touchable.disabled);
		didYouKnow.setColor(new Color(0.14f, 0.23f, 0.31f, 1));
		group.addActor(didYouKnow);

		Image imageTitle = new Image(AssetsHandler.findRegion("tinyhope_title"));
		imageTitle.setPosition(dipToPixel(25), dipToPixel(280));
		group.addActor(imageTitle);

		final TextureAtlas world_atlas = AssetsHandler.getAtlas("world.atlas");

		// The globe spins -10 degrees per second forever through the scene2d action, independently
		// of its Spine animation.
		final SpineActor worldActor = new SpineActor("spine/world.json", "start", dipToPixel(0.35f), false, world_atlas);
		worldActor.setPosition(dipToPixel(950), dipToPixel(320));
		worldActor.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-10, 1)));
		// The "start" animation plays once; its complete callback then switches the actor to the
		// looping "loop" animation.
		worldActor.setAnimation("start", false, new AnimationStateListener() {
			@Override
			public void event(int trackIndex, Event event) {
			}
			
			@Override
			public void end(int trackIndex) {
			}
			
			@Override
			public void complete(int trackIndex, int loopCount) {
				worldActor.setAnimation("loop",  true);
			}
			
			@Override
			public void start(int trackIndex) {
			}
		});
		group.addActor(worldActor);

		// The texture name is built from the lowercased SoundsPlayer state, so each state needs a
		// matching region and an "_over" variant in the atlas.
		String texName = "btncloud_sound_" + SoundsPlayer.getInstance().getState().toString().toLowerCase();
		ImageButton btnSound = new ImageButton(
				new TextureRegionDrawable(findRegion(texName)),
				new TextureRegionDrawable(findRegion(texName + "_over")));
		// The name lets updateSoundButton find this button again to swap its textures.
		btnSound.setName("menu_btn_sound");
		btnSound.addListener(getSoundsListener("btncloud_sound_",
				getThemeMusic()));
		btnSound.setPosition(-margin + dipToPixel(330), dipToPixel(70));
		group.addActor(btnSound);

		// The Google Play button and its label are only created on Android and desktop; other
		// platforms leave btnGooglePlay and lblGoogle null.
		if (Gdx.app.getType() == ApplicationType.Android
				|| Gdx.app.getType() == ApplicationType.Desktop) {
			ImageTextButtonStyle btnStyleGplay = new ImageTextButtonStyle(
					new TextureRegionDrawable(findRegion("btn_gplay")),
					new TextureRegionDrawable(findRegion("btn_gplay_feed")),
					null, bpFont);
			btnGooglePlay = new ImageTextButton("", btnStyleGplay);
			btnGooglePlay.setName(BTN_GPLAY);
			// The top padding of 125 pushes the button's own (empty) text cell below the icon.
			btnGooglePlay.getLabelCell().pad(125, 0, 0, 15);
			btnGooglePlay.setPosition(-margin + dipToPixel(170),
					dipToPixel(75));
			btnGooglePlay.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					clickGooglePlayButton();
				};
			});
			group.addActor(btnGooglePlay);
			lblGoogle = new Label(
					LanguagesManager.getInstance().getString("menu.gplay.signin"),
					lblStyleWhite);
			// The label is 100 units wider than the button and sits 60 units below it, so the
			// sign-in text wraps centred under the icon.
			lblGoogle.setBounds(btnGooglePlay.getX() - 50, btnGooglePlay.getY()
					- 60, btnGooglePlay.getWidth() + 100,
					btnGooglePlay.getHeight());
			lblGoogle.setWrap(true);
			lblGoogle.setAlignment(Align.center);
			lblGoogle.setTouchable(Touchable.disabled);
			lblGoogle.setColor(Color.WHITE);
			lblGoogle.setFontScale(0.9f);
			group.addActor(lblGoogle);
			// Only Android queries the live sign-in state; desktop keeps the default sign-in text.
			if (Gdx.app.getType() == ApplicationType.Android) {
				updateGooglePlayButtons();
			}
		}
		
		btnAds = new ImageButton(new TextureRegionDrawable(
				AssetsHandler.findRegion("menu_btnbuy")),
				new TextureRegionDrawable(AssetsHandler.findRegion("menu_btnbuy_over")));
		btnAds.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				doInApp();
			};
		});
		// The group sits at x = margin, so this group-relative x puts the button's right edge on
		// the stage's right edge.
		btnAds.setPosition(mStageMain.getWidth() - btnAds.getWidth() -margin,
				dipToPixel(565));
		group.addActor(btnAds);
		lblAds = new Label(LanguagesManager.getInstance().getString("remove_ads"), lblStyleWhite);
		lblAds.setFontScale(1.2f);
		// The remove-ads text is added as a child of the button, so it moves and hides with it,
		// inset 10 dip on each side.
		lblAds.setBounds(dipToPixel(10), dipToPixel(6), btnAds.getWidth()-dipToPixel(20), btnAds.getHeight());
		lblAds.setWrap(true);
		lblAds.setAlignment(Align.center);
		btnAds.addActor(lblAds);
		// Players who already purchased never see the remove-ads button.
		if(Tools.hasPurchased()) {
			btnAds.setVisible(false);
			lblAds.setVisible(false);
		}

		ImageButton btnPlants = new ImageButton(new TextureRegionDrawable(
				AssetsHandler.findRegion("menu_btnleaf")),
				new TextureRegionDrawable(AssetsHandler.findRegion("menu_btnleaf_over")));
		btnPlants.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				ModalsHelper.showPlantsModal(mStageMain);
			};
		});
		btnPlants.setPosition(-margin, dipToPixel(20));
		group.addActor(btnPlants);

		// Play switches to the already-built levels stage rather than creating a new screen.
		final ClickListener listener = new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				goToLevels();
			};
		};
		ImageButton btnPlay = new ImageButton(new TextureRegionDrawable(
				findRegion("menu_btn_play")), new TextureRegionDrawable(
				findRegion("menu_btn_play_over")));
		btnPlay.setPosition(dipToPixel(880), dipToPixel(255));
		btnPlay.addListener(listener);
		group.addActor(btnPlay);

	}

	/**
	 * Rebuilds the level boxes from current progress; resetting mPreviousSection makes render
	 * refresh the section visuals afterwards.
	 */
	public void reloadLevels() {
		mPreviousSection = 0;
		mStageLevels.clear();
		populateStageLevels();
	}

	/**
	 * Toggles the account state: signed out starts sign-in, signed in signs out and resets the
	 * label; the sign-in branch leaves the label to updateGooglePlayButtons or
	 * updateGoogleSignedIn.
	 */
	private void clickGooglePlayButton() {
		if (!ScreenManager.getInstance().isSignedIn()) {
			ScreenManager.getInstance().googleSignIn();
		} else {
			ScreenManager.getInstance().googleSignOut();
			signOutGooglePlay();
		}
	}

	/**
	 * Stores "gplaysign" as false and restores the sign-in text; lblGoogle must already exist, so
	 * this runs only on Android or desktop.
	 */
	private void signOutGooglePlay() {
		Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
		prefs.putBoolean("gplaysign", false);
		prefs.flush();
		String text = LanguagesManager.getInstance().getString("menu.gplay.signin");
		lblGoogle.setText(text);
	}

	/**
	 * Refreshes the label from ScreenManager's live sign-in state; like the helpers below, it
	 * requires lblGoogle to have been created.
	 */
	public void updateGooglePlayButtons() {
		if (ScreenManager.getInstance().isSignedIn()) {
			updateGoogleSignedIn();
		} else {
			updateGoogleSignedOut();
		}
	}

	/**
	 * Besides showing the sign-out text, this stores "gplaysign" as true, while
	 * updateGoogleSignedOut leaves that preference unchanged.
	 */
	public void updateGoogleSignedIn() {
		String text = LanguagesManager.getInstance().getString("menu.gplay.signout");
		lblGoogle.setText(text);
		Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
		prefs.putBoolean("gplaysign", true);
		prefs.flush();

	}

	public void updateGoogleSignedOut() {
		String text = LanguagesManager.getInstance().getString("menu.gplay.signin");
		lblGoogle.setText(text);
	}
	
	/**
	 * The callback is registered with the platform utilities before the modal appears, so the
	 * purchase started from the modal reports back here.
	 */
	private void doInApp() {
		Callback inAppCallback = new Callback() {
			@Override
			public void onCallback(Object object) {
				try{
					Gdx.app.log("INAPP", "inAppCallback: "+object);
					// The callback's object is cast to InApp; a PURCHASE result runs
					// updateToPremium and then falls through to restorePremium, while
					// ALREADY_PURCHASED and RESTORE run restorePremium alone.
					InApp inApp = (InApp)object;
					switch(inApp) {
						case PURCHASE:
							updateToPremium();
						case ALREADY_PURCHASED:
						case RESTORE:	
							restorePremium();
						break;
						case CANCEL:
						case ERROR:
							showErrorInappModal();
							break;
					}
				}catch (Exception e) {
					
				}
			}
		};

		ScreenManager.getInstance().getPlatformUtils().setInAppCallback(inAppCallback);

		ClickListener purchaseListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The modal is hidden before requestPurchase, so the platform's purchase flow is
				// not shown over it.
				ModalsHelper.hideRemoveAdsModal(mStageMain);
				try {
					ScreenManager.getInstance().getPlatformUtils().requestPurchase();
				} catch (Exception e) {
					
				}
			}
		};

		ClickListener restoreListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ModalsHelper.hideRemoveAdsModal(mStageMain);
			}
		};

		ModalsHelper.showRemoveAdsModal(mStageMain, purchaseListener);
	}
	
	/**
	 * Delegates the stored purchase state to Tools.restore, then hides the remove-ads button and
	 * its label.
	 */
	protected void restorePremium() {
		Gdx.app.log("INAPP", "restorePremium: ");
		Tools.restore();
		btnAds.setVisible(false);
		lblAds.setVisible(false);
	}
	
	private void showErrorInappModal() {
		// Posting the runnable defers building the modal to the render thread, where scene2d
		// changes are made.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				ModalsHelper.showInfoModal(mStageMain,
						LanguagesManager.getInstance().getString("transaction_failed"));
			}
		});
	}

	private void updateToPremium() {
		Gdx.app.log("INAPP", "updateToPremium: ");
		// Stores the MD5 of a fixed string under "prefs_purchased"; if Tools.MD5 returns null, the
		// plain string is stored instead.
		String md5 = Tools.MD5("1912");
		String hash = md5 != null ? md5 : "1912";
		Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
		prefs.putString("prefs_purchased", hash);
		prefs.flush();
		btnAds.setVisible(false);
		lblAds.setVisible(false);

		// The confirmation modal is posted to the render thread, the same way as the error modal.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				ModalsHelper.showInfoModal(mStageMain,
						LanguagesManager.getInstance().getString("modal_purchase_exit_body"));
			}
		});
	}

	public void populateStageLevels() {
		BitmapFont bpFont = AssetsHandler.getFont("huggable_clear_80.fnt");

		// A single listener serves every box; it reads the level number back from the box's actor
		// name, set from the level value further down.
		ClickListener lstClickNumber = new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				HorizontalSlidingPane pane = (HorizontalSlidingPane) mStageLevels
						.getRoot().findActor(SLIDING_PANEL);
				// Clicks that arrive while the pane is panning are ignored, so a drag that ends on
				// a box does not start a level.
				if (pane.isPanning()) {
					return;
				}

				SoundsPlayer.getInstance().pauseMusic(getThemeMusic());
				int number = Integer.valueOf(event.getListenerActor().getName());
				Level level = LevelsManager.getLevelByNumber(number);

				// Level 1 opens StoryScreen before play, and every other level goes straight to
				// GamePlayScreen; the theme music is paused first in both cases.
				if (number == 1) {
					ScreenManager.getInstance().pushScreen(new StoryScreen(level));
				} else {
					ScreenManager.getInstance().pushScreen(new GamePlayScreen(level));
				}
			};
		};

		Image imgForest = new Image(findRegion("bckg_forest"));
		imgForest.setPosition(
				(mStageLevels.getWidth() - imgForest.getWidth()) / 2, 0);
		imgForest.setHeight(mStageLevels.getHeight());
		mStageLevels.addActor(imgForest);

		Image imgLab = new Image(findRegion("bckg_lab"));
		float margin = (mStageLevels.getWidth() - imgLab.getWidth()) / 2;
		imgLab.setName(BG_LAB);
		// The lab background starts fully transparent; render fades it in once the pane reaches
		// section 3 or beyond.
		imgLab.setColor(1, 1, 1, 0.0f);
		imgLab.setPosition(margin, 0);
		imgLab.setHeight(mStageLevels.getHeight());
		mStageLevels.addActor(imgLab);

		Group menuGroup = new Group();
		menuGroup.setSize(BASELINE_WIDTH, BASELINE_HEIGHT);
		menuGroup.setPosition((mStageLevels.getWidth() - menuGroup.getWidth()) / 2, 0);
		mStageLevels.addActor(menuGroup);

		int levels = LevelsManager.getCountLevels();
		// Pages round up, e.g. 31 levels at 15 per page give ceil(2.07) = 3 pages.
		int pages = MathUtils.ceil((float) levels / LEVELS_PER_PAGE);
		int columns = LEVELS_PER_LINE;

		// The pane reports section changes to updateArrows, which shows or hides the page arrows.
		HorizontalSlidingPane slidingPane = new HorizontalSlidingPane(
				mStageLevels.getWidth(), mStageLevels.getHeight(),
				new Callback<Integer>() {
					@Override
					public void onCallback(Integer section) {
						updateArrows(section);
					}
				});
		slidingPane.setName(SLIDING_PANEL);
		slidingPane.setSpeed(dipToPixel(2500));
		slidingPane.setFlingSpeed(dipToPixel(500));

		for (int i = 0; i < pages; i++) {			
			// Every page builds a full LEVELS_PER_PAGE boxes, the last one included.
			int pageLevelsCount = LEVELS_PER_PAGE;
			
			int pos = i * LEVELS_PER_PAGE;
			Group group = new Group();
			for (int j = 0; j < pageLevelsCount; j++) {

				// Boxes fill rows left to right, e.g. with 5 per line, slot j = 7 lands at col 2,
				// row 1, and on page i = 1 with 15 per page it is level 15 + 7 + 1 = 23.
				int col = j % columns;
				int row = j / columns;

				int level = pos + j + 1;
				// A level opens when it is level 1, completed, or one of the two before it is
				// completed; with levels 1 to 4 completed, levels 5 and 6 open and 7 stays locked.
				boolean isAccessible = level == 1
						|| isLevelCompleted(level)
						|| isLevelCompleted(level - 1)
						|| isLevelCompleted(level - 2);

				String texName = "level_box_locked";
				if (isLevelCompleted(level)) {
					texName = "level_box_made";
				} else if (level == 1 || isLevelCompleted(level - 1)
						|| isLevelCompleted(level - 2)) {
					texName = "level_box";
				}
				
				// Limited levels override both the texture and the access check, so they are
				// always shown locked and get no click listener.
				if (isLimitedLevel(level)) {
					texName = "level_box_locked";
					isAccessible = false;
				}
				
				// Locked boxes reuse the same texture for the pressed state, so pressing them
				// shows no feedback.
				String texOverName = isAccessible ? texName + "_over"
						: texName;
				ImageButton boxNumber = new ImageButton(
						new TextureRegionDrawable(findRegion(texName)),
						new TextureRegionDrawable(findRegion(texOverName)));
				
				float minX = dipToPixel(125);
				float minY = BASELINE_HEIGHT - dipToPixel(160)
						- (boxNumber.getHeight() + dipToPixel(15)) * (row + 1);
				float x = minX + (boxNumber.getWidth() + dipToPixel(15)) * (col);
				float y = minY;

				boxNumber.setName(String.valueOf(level));
				boxNumber.setPosition(x, y);
				if (isAccessible) {
					boxNumber.addListener(lstClickNumber);
				}

				LabelStyle lblStyle = new LabelStyle(bpFont, Color.WHITE);
				Label lblNumber = new Label(String.valueOf(level), lblStyle);
				lblNumber.setPosition(0, dipToPixel(55));
				lblNumber.setAlignment(Align.center);
				lblNumber.setWidth(dipToPixel(130));
				boxNumber.addActor(lblNumber);
				group.addActor(boxNumber);
			}
			slidingPane.addWidget(group);
		}
		
		menuGroup.addActor(slidingPane);

		ImageButton btnBack = new ImageButton(new TextureRegionDrawable(
				findRegion("menu_btn_back")), new TextureRegionDrawable(
				findRegion("menu_btn_back_over")));
		btnBack.setPosition(dipToPixel(20), dipToPixel(20));
		btnBack.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				backToMain();
			};
		});
		menuGroup.addActor(btnBack);

		BitmapFont bpTitleFont = AssetsHandler
				.getFont("huggable_stroke_100.fnt");
		LabelStyle lblStyleTitle = new LabelStyle(bpTitleFont, Color.WHITE);
		Label lblTitle = new Label(LanguagesManager.getInstance().getString("scenario_forest"), lblStyleTitle);
		lblTitle.setName("labelTitle");
		lblTitle.setPosition(0, dipToPixel(675));
		lblTitle.setWidth(menuGroup.getWidth());
		lblTitle.setAlignment(Align.center);
		lblTitle.setTouchable(Touchable.disabled);
		menuGroup.addActor(lblTitle);

		ImageButton btnLeft = new ImageButton(new TextureRegionDrawable(
				findRegion("menu_btn_left")),
				new TextureRegionDrawable(findRegion("menu_btn_left_over")));
		// Named so updateArrows can toggle visibility per section.
		btnLeft.setName(BTN_LEFT);
		btnLeft.setPosition(dipToPixel(20), dipToPixel(650));
		btnLeft.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// The left arrow passes two less than the current section to setStopSection, while
				// the right arrow passes the section itself; the pane decides where to stop from
				// that value.
				HorizontalSlidingPane pane = (HorizontalSlidingPane) mStageRender
						.getRoot().findActor(SLIDING_PANEL);
				int section = pane.calculateCurrentSection();
				pane.setStopSection(section - 2);
			};
		});
		menuGroup.addActor(btnLeft);

		ImageButton btnRight = new ImageButton(new TextureRegionDrawable(
				findRegion("menu_btn_right")),
				new TextureRegionDrawable(findRegion("menu_btn_right_over")));
		btnRight.setName(BTN_RIGHT);
		btnRight.setPosition(dipToPixel(1097), dipToPixel(650));
		btnRight.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				HorizontalSlidingPane pane = (HorizontalSlidingPane) mStageRender
						.getRoot().findActor(SLIDING_PANEL);
				int section = pane.calculateCurrentSection();
				pane.setStopSection(section);
			};
		});
		menuGroup.addActor(btnRight);

		// The promo banner exists only in the non-full version; it starts hidden, and
		// isPromoSection decides when it shows.
		if (Configuration.fullVersion == false) {
			Image imgPromo = new Image(AssetsHandler.findRegion("promo_full"));
			imgPromo.setName("imgPromo");
			imgPromo.addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					event.getListenerActor()
							.setColor(0.58f, 0.81f, 0.92f, 1f);
					return super.touchDown(event, x, y, pointer, button);
				}

				@Override
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					event.getListenerActor().setColor(1, 1, 1, 1);
					super.touchUp(event, x, y, pointer, button);
				}

				@Override
				public void clicked(InputEvent event, float x, float y) {
					Gdx.net.openURI(Configuration.provider.uriFull);
				}
			});
			imgPromo.setVisible(false);
			imgPromo.setPosition(dipToPixel(110), dipToPixel(120));
			menuGroup.addActor(imgPromo);
		}

		// One dot per page, 45 dip apart from x = 500 dip, named menu_dot_1 upward so render can
		// swap their drawables.
		for (int i = 0; i < pages; i++) {
			Image imageDot = new Image(AssetsHandler.findRegion("menu_dot_small"));
			imageDot.setName("menu_dot_" + (i+1));
			imageDot.setPosition(dipToPixel(i * 45 + 500), dipToPixel(90));
			menuGroup.addActor(imageDot);
		}

		// This must run last, since it looks up the pane, lab background, title and promo that
		// were added above.
		goToLastLevelMade();
	}

	/**
	 * Both arrows are shown, then the left one is hidden on the first section and the right one on
	 * the last; with a single page both are hidden.
	 */
	private void updateArrows(int section) {
		HorizontalSlidingPane pane = (HorizontalSlidingPane) mStageLevels
				.getRoot().findActor(SLIDING_PANEL);

		Actor btnLeft = mStageLevels.getRoot().findActor(BTN_LEFT);
		Actor btnRight = mStageLevels.getRoot().findActor(BTN_RIGHT);
		btnLeft.setVisible(true);
		btnRight.setVisible(true);
		
		if (section == 0) {
			btnLeft.setVisible(false);
		}

		if (section == pane.getSectionsCount() - 1) {
			
			btnRight.setVisible(false);
		}
	}

	/**
	 * Full versions never show the promo; Google Play and Amazon builds show it from section 3,
	 * iOS from section 2, and other providers never.
	 */
	private boolean isPromoSection(int section) {
		return Configuration.fullVersion ? false : (Configuration.provider == Provider.GOOGLE_PLAY || Configuration.provider == Provider.AMAZON_APPSTORE ? section >= 3 : (Configuration.provider == Provider.IOS_APPSTORE ? section >= 2 : false));
	}

	private void goToLevels() {
		mStageRender = mStageLevels;
		Gdx.input.setInputProcessor(mStageRender);
	}

	/**
	 * Jumps the pane to the page of the level after the last one completed: with 15 per page,
	 * levelMade 15 gives ceil(16 / 15) = 2 and page index 1, while 0 gives page index 0.
	 */
	private void goToLastLevelMade() {
		HorizontalSlidingPane pane = (HorizontalSlidingPane) mStageLevels
				.getRoot().findActor(SLIDING_PANEL);
		int levelMade = getPreferences(PREFS_NAME).getInteger(
				PREF_LAST_LEVEL_MADE, 0);
		int section = MathUtils.ceil((float) (levelMade + 1)
				/ LEVELS_PER_PAGE);
		// If the computed page is beyond the pane's count, the pane is left where it was.
		if (section <= pane.getSectionsCount()) {
			pane.setDirectSection(section - 1);
		}

		// Pages 3 and 4 show the lab theme immediately, setting the background to opaque without a
		// fade and switching the title.
		if (section == 3 || section == 4) {
			Image imgLab = (Image) mStageLevels.getRoot().findActor(BG_LAB);
			Label lblTitle = (Label) mStageLevels.getRoot().findActor("labelTitle");
			imgLab.setColor(1, 1, 1, 1);
			lblTitle.setText(LanguagesManager.getInstance().getString("scenario_lab"));
		}
		if (isPromoSection(section)) {
			Image imgPromo = (Image) mStageLevels.getRoot().findActor("imgPromo");
			if (imgPromo != null)
				imgPromo.setVisible(true);
		}
	}

	/**
	 * Jumps straight to page index 2, or 1 on iOS, and switches to the levels stage.
	 */
	private void goToPromoPage() {
		HorizontalSlidingPane pane = (HorizontalSlidingPane) mStageLevels
				.getRoot().findActor(SLIDING_PANEL);
		int section = 2;
		if (Configuration.provider == Provider.IOS_APPSTORE)
			section = 1;
		pane.setDirectSection(section);

		mStageRender = mStageLevels;
		Gdx.input.setInputProcessor(mStageRender);
	}

	/**
	 * If the promo is showing when leaving, the pane is first sent back to the last-played page.
	 */
	private void backToMain() {
		Image imgPromo = (Image) mStageLevels.getRoot().findActor("imgPromo");
		if (imgPromo != null && imgPromo.isVisible()) {
			goToLastLevelMade();
		}

		mStageRender = mStageMain;
		Gdx.input.setInputProcessor(mStageRender);
	}

	/**
	 * The theme must already be loaded in the asset manager; each call looks it up again.
	 */
	private Music getThemeMusic() {
		return AssetsHandler.assetManager.get("mfx/menu_theme.mp3",
				Music.class);
	}

	/**
	 * Prompts for a rating only in rateable stores, only when the player has not rated, only when
	 * the play counter (default 1) is a multiple of 3, and at most twice: with the counter at 3
	 * and no prior appearances, the modal shows and the stored count becomes 1.
	 */
	private boolean checkRateModal() {
		if (Tools.isRateableStore() == false)
			return false;

		Preferences prefs = Tools.getPreferences(Constants.PREFS_NAME);
		boolean rated = prefs.getBoolean(Constants.PREF_STORE_RATED, false);
		int counterPlayed = prefs.getInteger(Constants.PREF_COUNTER_PLAYED,
				1);
		int rateModalAppearances = prefs.getInteger(
				Constants.PREF_COUNTER_RATE_MODAL_APPEARANCES, 0);

		if (!rated && counterPlayed % 3 == 0 && rateModalAppearances < 2) {
			ModalsHelper.showRateModal(mStageMain);
			prefs.putInteger(Constants.PREF_COUNTER_RATE_MODAL_APPEARANCES,
					++rateModalAppearances);
			prefs.flush();
			return true;
		}

		return false;

	}

	/**
	 * Rebuilds the style from the current sound state, so show reflects sound changes made on
	 * other screens; only the image up and down slots are set, with no background drawables.
	 */
	private void updateSoundButton() {
		String texName = "btncloud_sound_" + SoundsPlayer.getInstance().getState().toString().toLowerCase();
		TextureRegionDrawable drawableUp = new TextureRegionDrawable(
				findRegion(texName));
		TextureRegionDrawable drawableOver = new TextureRegionDrawable(
				findRegion(texName + "_over"));
		ImageButtonStyle style = new ImageButtonStyle(null, null, null,
				drawableUp, drawableOver, null);
		ImageButton btnSound = ((ImageButton) mStageMain.getRoot()
				.findActor("menu_btn_sound"));
		btnSound.setStyle(style);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		mStageRender.act(delta);
		mStageRender.draw();

		// Only the levels stage holds the sliding pane, so on the main stage the lookup returns
		// null and the section logic is skipped.
		HorizontalSlidingPane pane = (HorizontalSlidingPane) mStageRender
				.getRoot().findActor(SLIDING_PANEL);

		if (pane != null) {
			int currentSection = pane.calculateCurrentSection();

			if (mPreviousSection != currentSection) {
				// Sections 0 to 2 use the forest theme and 3 upward the lab theme; the fade and
				// title change run only when a move crosses that boundary.
				if (currentSection <= 2 && mPreviousSection >= 3) {
					((Image) mStageRender.getRoot().findActor(BG_LAB))
							.addAction(Actions.fadeOut(0.5f));
					((Label) mStageRender.getRoot().findActor("labelTitle"))
							.setText(LanguagesManager.getInstance().getString("scenario_forest"));
				} else if (currentSection >= 3 && mPreviousSection <= 2) {
					((Image) mStageRender.getRoot().findActor(BG_LAB))
							.addAction(Actions.fadeIn(0.5f));
					((Label) mStageRender.getRoot().findActor("labelTitle"))
							.setText(LanguagesManager.getInstance().getString("scenario_lab"));
				}			

				if (isPromoSection(currentSection)) {
					Image imgPromo = (Image) mStageRender.getRoot().findActor(
							"imgPromo");
					if (imgPromo != null)
						imgPromo.setVisible(true);
				} else {
					Image imgPromo = (Image) mStageRender.getRoot().findActor(
							"imgPromo");
					if (imgPromo != null)
						imgPromo.setVisible(false);
				}

				// Every dot is reset to small, then the dot named after the current section is
				// made big.
				for (int i = 1; i <= pane.getSectionsCount(); i++) {
					Image imgDot = (Image) mStageRender.getRoot().findActor("menu_dot_" + i);
					if(imgDot != null)
						imgDot.setDrawable(new TextureRegionDrawable(AssetsHandler.findRegion("menu_dot_small")));		  
				}
				Image imgDot = (Image) mStageRender.getRoot().findActor("menu_dot_"+currentSection);
				if(imgDot != null)
					imgDot.setDrawable(new TextureRegionDrawable(AssetsHandler.findRegion("menu_dot_big")));
				
				// Recording the section means this block runs only on frames where the section
				// changed.
				mPreviousSection = currentSection;
			}
		}
	}

	@Override
	public void resize(int width, int height) {
		// Both viewports are updated, so the hidden stage is already sized correctly when it is
		// switched in.
		mStageMain.getViewport().update(width, height, true);
		mStageLevels.getViewport().update(width, height, true);
	}

	@Override
	public void show() {
		// The stage that was active when the screen was left receives input again.
		Gdx.input.setInputProcessor(mStageRender);
		SoundsPlayer.getInstance().playMusic(getThemeMusic());
		updateSoundButton();
		mPreviousSection = 0;

		// The levels stage is rebuilt on every show so box states reflect progress made while away
		// from the menu.
		mStageLevels.clear();
		populateStageLevels();
	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {
		// The theme pauses with the app and restarts in resume.
		SoundsPlayer.getInstance().pauseMusic(getThemeMusic());
	}

	@Override
	public void resume() {
		SoundsPlayer.getInstance().playMusic(getThemeMusic());
	}

	@Override
	public void dispose() {
		// mStageRender aliases one of these two stages, so disposing both covers it.
		mStageMain.dispose();
		mStageLevels.dispose();
	}
}
