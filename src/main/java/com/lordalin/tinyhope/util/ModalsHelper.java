/*
 * Builds the game's modal dialogs on a scene2d Stage and removes them again. Each show method
 * builds a Group with a unique name and adds it to the stage last, so it draws above everything
 * else. The group holds either a half-black overlay with a centred panel, or a title bar that
 * slides down from the top. The matching hide method, or canBacktoMenu and isWinShown, looks that
 * group up by name on the stage root. Shared static listeners on the pause, win and lose bars go
 * back to the level list, reload the level, or go to the next level, possibly after an ad.
 */
package com.lordalin.tinyhope.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.tinyhope.Callback;
import com.lordalin.tinyhope.GamePlayScreen;
import com.lordalin.tinyhope.model.Level;
import com.lordalin.tinyhope.screens.LeaveActor;
import com.lordalin.tinyhope.screens.OverlayerActor;

/**
 * Holds only static methods and listeners, so the same listener objects are shared by every pause,
 * win and lose bar built here.
 */
public class ModalsHelper
{
	/**
	 * Shared by the levels button of the pause, win and lose bars; it leaves gameplay by popping
	 * the current screen off ScreenManager's stack.
	 */
	private static ClickListener mLevelsListener = new ClickListener()
	{
		public void clicked(InputEvent event, float x, float y)
		{
			ScreenManager.getInstance().popScreen();
		}
	};
	/**
	 * Restarts the level by building a new GamePlayScreen for whatever LevelsManager reports as
	 * current and swapping it in with changeScreen. It does not reuse the running screen. It is
	 * public, so code outside this helper can attach the same reload behaviour.
	 */
	public static ClickListener mReloadLevelListener = new ClickListener()
	{
		public void clicked(InputEvent event, float x, float y)
		{
			Level currentLevel = LevelsManager.getCurrentLevel();
			ScreenManager.getInstance().changeScreen(new GamePlayScreen(currentLevel));
		}
	};
	/**
	 * Decides between showing an ad and advancing. When ads are allowed, showInterAds picks which
	 * ad type to try first, and the other type is tried if the first returns false. For example,
	 * with instant off, no purchase and showInterAds true, a failed interstitial falls back to a
	 * rewarded ad. If either ad reports shown, this listener does not call goToNextLevel itself.
	 */
	private static ClickListener mNextLevelListener = new ClickListener()
	{
		public void clicked(InputEvent event, float x, float y)
		{
			boolean shown = false;
	
			// The whole ad branch is skipped in instant mode or after a purchase, leaving shown
			// false.
			if (!Configuration.instant  && !Tools.hasPurchased())
			{
				if (Tools.showInterAds())
				{
					shown = ScreenManager.getInstance().showInterAd();
					Gdx.app.log("ADS", "Showing interstitial");
					if (!shown)
					{
						shown = ScreenManager.getInstance().showRewardedAd();
						Gdx.app.log("ADS", "Showing rewarded (inter failed)");
					}
				}
				else
				{
					shown = ScreenManager.getInstance().showRewardedAd();
					Gdx.app.log("ADS", "Showing rewarded");
					
					if (!shown)
					{
						shown = ScreenManager.getInstance().showInterAd();
						Gdx.app.log("ADS", "Showing intersrtitial (rewarded failed)");
					}
				}
			}
			
			// goToNextLevel runs when no ad was shown, including the purchased case where shown
			// never left false, or whenever instant mode is on.
			if (!shown || Configuration.instant)
			{
				ScreenManager.getInstance().goToNextLevel();
			}
		}
	};
	/**
	 * Removes the "modal_controls" group if one is on the stage. It then fires pCloseCallback
	 * whether or not a group was found, so the callback also runs when the modal was never shown.
	 */
	public static void hideControlsModal(Stage pStage, Callback<Void> pCloseCallback)
	{
		Actor modalActor = pStage.getRoot().findActor("modal_controls");
		
		if (modalActor != null) modalActor.remove();
		if (pCloseCallback != null) pCloseCallback.onCallback(null);
	}
	/**
	 * Shows the control-scheme chooser. Both choice buttons save their control type and close the
	 * modal through hideControlsModal, so the close callback fires after the new type is stored.
	 * The corner close button is added only when pHideModalsOnClose is true; otherwise the player
	 * must pick a scheme to dismiss it.
	 */
	public static void showControlsModal(final Stage pStage, boolean pHideModalsOnClose, final Callback<Void> pCloseCallback)
	{
		// Read once when the modal opens, only to decide which choice button starts in its checked
		// look.
		final ControlManager.ControlType controlType = ControlManager.getInstance().getControlType();
		Group modalGroup = new Group();
		modalGroup.setName("modal_controls");
		
		// Full-stage overlay at half-alpha black that dims the screen behind the panel.
		OverlayerActor overlayerActor = new OverlayerActor(0,0,pStage.getWidth(),pStage.getHeight(),
			new Color(0f,0f,0f,0.5f));
		modalGroup.addActor(overlayerActor);
		
		Image bkgImage = new Image(AssetsHandler.findRegion("menu_modal_bkg"));
		
		ImageButton accelButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("modal_controls_accel")),
			new TextureRegionDrawable(AssetsHandler.findRegion("modal_controls_accel_over")),
			new TextureRegionDrawable(AssetsHandler.findRegion("modal_controls_accel_sel")));
		// ImageButton takes up, down and checked drawables in that order, so a checked button
		// shows its "_sel" region. This marks the currently saved scheme.
		accelButton.setChecked(ControlManager.ControlType.Accelerometer == controlType);
		accelButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// Saving must come before the hide, because hideControlsModal fires the caller's
				// callback, which may read the new control type.
				ControlManager.getInstance().saveControlType(ControlManager.ControlType.Accelerometer);
				
				ModalsHelper.hideControlsModal(pStage, pCloseCallback);
			}
		});
		// These coordinates are relative to groupToFocus, the centred panel group, not to the
		// stage.
		accelButton.setPosition(Tools.dipToPixel(100),Tools.dipToPixel(170));
		
		ImageButton touchButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("modal_controls_touch")),
			new TextureRegionDrawable(AssetsHandler.findRegion("modal_controls_touch_over")),
			new TextureRegionDrawable(AssetsHandler.findRegion("modal_controls_touch_sel")));
		touchButton.setChecked(ControlManager.ControlType.Touch == controlType);
		touchButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				ControlManager.getInstance().saveControlType(ControlManager.ControlType.Touch);
				
				ModalsHelper.hideControlsModal(pStage, pCloseCallback);
			}
		});
		touchButton.setPosition(Tools.dipToPixel(440),Tools.dipToPixel(147));
		
		// Centres the panel on the stage. For example, a 1280x720 stage with an 800x500 background
		// gives an offset of 240, 110. The buttons and labels keep panel-local positions because
		// they are children of this group.
		float offsetX = pStage.getWidth() / 2.0f - bkgImage.getWidth() / 2.0f;
		float offsetY = pStage.getHeight() / 2.0f - bkgImage.getHeight() / 2.0f;
		Group groupToFocus = new Group();
		groupToFocus.setPosition(offsetX, offsetY);
		groupToFocus.addActor(bkgImage);
		groupToFocus.addActor(accelButton);
		groupToFocus.addActor(touchButton);
		
		// Without this close button, only the two choice buttons can dismiss the modal.
		if (pHideModalsOnClose)
		{
			ImageButton closeButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_close")),
					new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_close_over")));
			closeButton.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					ModalsHelper.hideControlsModal(pStage, pCloseCallback);
				}
			});
			// bkgImage sits at 0,0 inside the group, so getRight and getTop equal its width and
			// height. The button lands 70 dip in from the panel's top-right corner.
			closeButton.setPosition(bkgImage.getRight() - Tools.dipToPixel(70), bkgImage.getTop() - Tools.dipToPixel(70));
			groupToFocus.addActor(closeButton);
		}

		// All modal text is lowercased before display, presumably to suit the fonts used.
		String tilte = LanguagesManager.getInstance().getString("modal_controls").toLowerCase();
		BitmapFont framesFont = AssetsHandler.getFont("huggable_stroke_100.fnt");
		Label.LabelStyle labelStyle = new Label.LabelStyle(framesFont, Color.WHITE);
		Label titleLabel = new Label(tilte,labelStyle);
		titleLabel.setFontScale(0.75f);
		// Label's constructor sizes it at scale 1, and setFontScale does not resize it.
		// Multiplying getWidth by the scale therefore gives the drawn width. For example, a
		// 400-wide title at 0.75 draws 300 wide, so x = panel width / 2 - 150.
		titleLabel.setPosition(bkgImage.getWidth() / 2 - titleLabel.getWidth() * titleLabel.getFontScaleX() / 2, 
			bkgImage.getTop() - Tools.dipToPixel(150));
		// Disabled so taps on the title fall through to actors under it instead of being
		// swallowed.
		titleLabel.setTouchable(Touchable.disabled);
		groupToFocus.addActor(titleLabel);

		String accelDesc = LanguagesManager.getInstance().getString("control_accel").toLowerCase();
		Label accelLabel = new Label(accelDesc,labelStyle);
		accelLabel.setFontScale(0.35f);
		// Each description is offset from its own button's x but shares a fixed baseline 85 dip
		// above the panel bottom.
		accelLabel.setPosition(accelButton.getX() + Tools.dipToPixel(13),Tools.dipToPixel(85));
		groupToFocus.addActor(accelLabel);
		
		String touchDesc = LanguagesManager.getInstance().getString("control_touch").toLowerCase();
		Label touchLabel = new Label(touchDesc,labelStyle);
		touchLabel.setFontScale(0.35f);
		touchLabel.setPosition(touchButton.getX() + Tools.dipToPixel(60),Tools.dipToPixel(85));
		groupToFocus.addActor(touchLabel);

		modalGroup.addActor(groupToFocus);

		// Added to the stage last, so the whole modal draws over, and receives touches before, the
		// actors already on the stage.
		pStage.addActor(modalGroup);
	}
	/**
	 * Removes the exit modal by name; does nothing if none is shown.
	 */
	public static void hideExitModal(Stage pStage)
	{
		Actor modalActor = pStage.getRoot().findActor("modal_exit");
		
		if (modalActor != null) modalActor.remove();
	}
	/**
	 * Removes the remove-ads modal by name; does nothing if none is shown.
	 */
	public static void hideRemoveAdsModal(Stage pStage)
	{
		Actor modalActor = pStage.getRoot().findActor("modal_remove_ads");
		
		if (modalActor != null) modalActor.remove();
	}
	/**
	 * Shows the remove-ads prompt. The ok button runs the caller's pBuyCallback and cancel hides
	 * the modal. Nothing here hides it after the buy button is pressed, so the modal stays up
	 * unless pBuyCallback or other code calls hideRemoveAdsModal.
	 */
	public static void showRemoveAdsModal(final Stage pStage, ClickListener pBuyCallback)
	{
		final ClickListener cancelListener = new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				ModalsHelper.hideRemoveAdsModal(pStage);				
			}
		};
		Group modalGroup = new Group();
		modalGroup.setName("modal_remove_ads");
		
		OverlayerActor overlayerActor = new OverlayerActor(0,0,pStage.getWidth(),pStage.getHeight(),
			new Color(0f,0f,0f,0.5f));
		modalGroup.addActor(overlayerActor);
		
		Image bkgImage = new Image(AssetsHandler.findRegion("menu_modal_bkg"));
		
		ImageButton removeAdsButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_ok")),
			new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_ok_over")));
		removeAdsButton.setPosition(Tools.dipToPixel(150),Tools.dipToPixel(100));
		// scene2d's addListener rejects a null listener, so pBuyCallback must be non-null here.
		removeAdsButton.addListener(pBuyCallback);
		
		ImageButton cancelButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_cancel")),
			new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_cancel_over")));
		cancelButton.setPosition(Tools.dipToPixel(410),Tools.dipToPixel(100));
		cancelButton.addListener(cancelListener);
		
		float offsetX = pStage.getWidth() / 2.0f - bkgImage.getWidth() / 2.0f;
		float offsetY = pStage.getHeight() / 2.0f - bkgImage.getHeight() / 2.0f;
		Group groupToFocus = new Group();
		groupToFocus.setPosition(offsetX, offsetY);
		groupToFocus.addActor(bkgImage);
		groupToFocus.addActor(removeAdsButton);
		groupToFocus.addActor(cancelButton);

		String messageText = LanguagesManager.getInstance().getString("remove_ads_content").toLowerCase();
		BitmapFont framesFont = AssetsHandler.getFont("huggable_clear_56.fnt");
		Label.LabelStyle labelStyle = new Label.LabelStyle(framesFont, Color.WHITE);
		Label messageLabel = new Label(messageText,labelStyle);
		// The message box is inset 50 dip on each side (width minus 100). It runs from 85 dip,
		// above the button row, to the panel top, and wrapping with centre alignment keeps long
		// translations inside it.
		messageLabel.setBounds(Tools.dipToPixel(50),Tools.dipToPixel(85),bkgImage.getWidth() - Tools.dipToPixel(100),bkgImage.getHeight() - Tools.dipToPixel(85));
		messageLabel.setAlignment(Align.center);
		messageLabel.setTouchable(Touchable.disabled);
		messageLabel.setWrap(true);
		
		groupToFocus.addActor(messageLabel);
		
		modalGroup.addActor(groupToFocus);
		
		pStage.addActor(modalGroup);
	}
	/**
	 * Shows the quit confirmation. Ok ends the application through Gdx.app.exit, while cancel only
	 * removes the "modal_exit" group.
	 */
	public static void showExitModal(final Stage pStage)
	{
		final ClickListener exitListener = new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// Asks the libGDX backend to close the application; no state is saved here first.
				Gdx.app.exit();
			}
		};
		final ClickListener cancelListener = new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// Cancel just removes the group, leaving the underlying screen as it was.
				ModalsHelper.hideExitModal(pStage);				
			}
		};
		Group modalGroup = new Group();
		modalGroup.setName("modal_exit");
		
		OverlayerActor overlayerActor = new OverlayerActor(0,0,pStage.getWidth(),pStage.getHeight(),
			new Color(0f,0f,0f,0.5f));
		modalGroup.addActor(overlayerActor);
		
		Image bkgImage = new Image(AssetsHandler.findRegion("menu_modal_bkg"));
		
		ImageButton exitButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_ok")),
			new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_ok_over")));
		exitButton.setPosition(Tools.dipToPixel(150),Tools.dipToPixel(100));
		exitButton.addListener(exitListener);
		
		ImageButton cancelButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_cancel")),
			new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_cancel_over")));
		cancelButton.setPosition(Tools.dipToPixel(410),Tools.dipToPixel(100));
		cancelButton.addListener(cancelListener);
		
		float offsetX = pStage.getWidth() / 2.0f - bkgImage.getWidth() / 2.0f;
		float offsetY = pStage.getHeight() / 2.0f - bkgImage.getHeight() / 2.0f;
		Group groupToFocus = new Group();
		groupToFocus.setPosition(offsetX, offsetY);
		groupToFocus.addActor(bkgImage);
		groupToFocus.addActor(exitButton);
		groupToFocus.addActor(cancelButton);

		String messageText = LanguagesManager.getInstance().getString("exit_message").toLowerCase();
		BitmapFont framesFont = AssetsHandler.getFont("huggable_clear_56.fnt");
		Label.LabelStyle labelStyle = new Label.LabelStyle(framesFont, Color.WHITE);
		Label messageLabel = new Label(messageText,labelStyle);
		messageLabel.setBounds(Tools.dipToPixel(50),Tools.dipToPixel(85),bkgImage.getWidth() - Tools.dipToPixel(100),bkgImage.getHeight() - Tools.dipToPixel(85));
		messageLabel.setAlignment(Align.center);
		messageLabel.setTouchable(Touchable.disabled);
		messageLabel.setWrap(true);
		
		groupToFocus.addActor(messageLabel);
		
		modalGroup.addActor(groupToFocus);
		
		pStage.addActor(modalGroup);
	}
	/**
	 * Removes the info modal by name; does nothing if none is shown.
	 */
	public static void hideInfoModal(Stage pStage)
	{
		Actor modalActor = pStage.getRoot().findActor("modal_info");
		
		if (modalActor != null) modalActor.remove();
	}
	/**
	 * Shows a caller-supplied message with a centred ok button and a corner close button. Both
	 * buttons simply hide the modal. pMessage must be non-null because it is lowercased before
	 * display.
	 */
	public static void showInfoModal(final Stage pStage, String pMessage)
	{
		final ClickListener okListener = new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				ModalsHelper.hideInfoModal(pStage);
			}
		};
		final ClickListener closeListener = new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				ModalsHelper.hideInfoModal(pStage);
			}
		};
		Group modalGroup = new Group();
		modalGroup.setName("modal_info");
		
		OverlayerActor overlayerActor = new OverlayerActor(0,0,pStage.getWidth(),pStage.getHeight(),
			new Color(0f,0f,0f,0.5f));
		modalGroup.addActor(overlayerActor);
		
		Image bkgImage = new Image(AssetsHandler.findRegion("menu_modal_bkg"));
		
		ImageButton closeButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_close")),
			new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_close_over")));
		closeButton.addListener(closeListener);
		closeButton.setPosition(bkgImage.getRight() - Tools.dipToPixel(70), bkgImage.getTop() - Tools.dipToPixel(70));
		
		ImageButton okButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_ok")),
			new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_ok_over")));
		// Centred horizontally because this modal has a single action button instead of the
		// ok/cancel pair used elsewhere.
		okButton.setPosition(bkgImage.getWidth() / 2 - okButton.getWidth() / 2, Tools.dipToPixel(100));
		okButton.addListener(okListener);
		
		float offsetX = pStage.getWidth() / 2.0f - bkgImage.getWidth() / 2.0f;
		float offsetY = pStage.getHeight() / 2.0f - bkgImage.getHeight() / 2.0f;
		Group groupToFocus = new Group();
		groupToFocus.setPosition(offsetX, offsetY);
		groupToFocus.addActor(bkgImage);
		groupToFocus.addActor(closeButton);
		groupToFocus.addActor(okButton);

		BitmapFont framesFont = AssetsHandler.getFont("huggable_clear_56.fnt");
		Label.LabelStyle labelStyle = new Label.LabelStyle(framesFont, Color.WHITE);
		Label messageLabel = new Label(pMessage.toLowerCase(),labelStyle);
		// Uses narrower 10 dip side margins and a 0.8 font scale, giving free-form messages more
		// room than the fixed prompts get.
		messageLabel.setBounds(Tools.dipToPixel(10),Tools.dipToPixel(85),bkgImage.getWidth() - Tools.dipToPixel(20),bkgImage.getHeight() - Tools.dipToPixel(85));
		messageLabel.setTouchable(Touchable.disabled);
		messageLabel.setWrap(true);
		messageLabel.setAlignment(Align.center);
		messageLabel.setFontScale(0.8f);
		
		groupToFocus.addActor(messageLabel);
		
		modalGroup.addActor(groupToFocus);
		
		pStage.addActor(modalGroup);
	}
	/**
	 * Removes the rate modal by name; does nothing if none is shown.
	 */
	public static void hideRateModal(Stage pStage)
	{
		Actor modalActor = pStage.getRoot().findActor("modal_rate");
		
		if (modalActor != null) modalActor.remove();
	}
	/**
	 * Shows the store-rating prompt. Ok opens the provider's store URI, records in preferences
	 * that the player rated, and hides the modal. The close and "not now" buttons share one
	 * listener that only hides it, so no flag is written and the prompt can be shown again.
	 */
	public static void showRateModal(final Stage pStage)
	{
		final ClickListener rateListener = new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				Gdx.net.openURI(Tools.getProviderUri());
				
				Preferences preferences = Gdx.app.getPreferences(Constants.PREFS_NAME);
				preferences.putBoolean(Constants.PREF_STORE_RATED, true);
				// flush writes the flag to storage immediately, so it survives even if the app is
				// closed right after leaving for the store.
				preferences.flush();
				
				ModalsHelper.hideRateModal(pStage);
			}
		};
		final ClickListener closeListener = new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				ModalsHelper.hideRateModal(pStage);
			}
		};
		Group modalGroup = new Group();
		modalGroup.setName("modal_rate");
		
		OverlayerActor overlayerActor = new OverlayerActor(0,0,pStage.getWidth(),pStage.getHeight(),
			new Color(0f,0f,0f,0.5f));
		modalGroup.addActor(overlayerActor);
		
		Image bkgImage = new Image(AssetsHandler.findRegion("menu_modal_bkg"));
		ImageButton closeButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_close")),
			new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_close_over")));
		closeButton.addListener(closeListener);
		closeButton.setPosition(bkgImage.getRight() - Tools.dipToPixel(70), bkgImage.getTop() - Tools.dipToPixel(70));
		
		ImageButton okButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_ok")),
			new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_ok_over")));
		okButton.setPosition(Tools.dipToPixel(150),Tools.dipToPixel(100));
		okButton.addListener(rateListener);
		
		ImageButton notNowButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_cancel")),
			new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_cancel_over")));
		notNowButton.setPosition(Tools.dipToPixel(410),Tools.dipToPixel(100));
		notNowButton.addListener(closeListener);
		
		float offsetX = pStage.getWidth() / 2.0f - bkgImage.getWidth() / 2.0f;
		float offsetY = pStage.getHeight() / 2.0f - bkgImage.getHeight() / 2.0f;
		Group groupToFocus = new Group();
		groupToFocus.setPosition(offsetX, offsetY);
		groupToFocus.addActor(bkgImage);
		groupToFocus.addActor(closeButton);
		groupToFocus.addActor(okButton);
		groupToFocus.addActor(notNowButton);

		BitmapFont framesFont = AssetsHandler.getFont("huggable_clear_56.fnt");
		Label.LabelStyle labelStyle = new Label.LabelStyle(framesFont, Color.WHITE);
		
		String message1Text = LanguagesManager.getInstance().getString("modal_rate_title").toLowerCase();
		Label message1Label = new Label(message1Text,labelStyle);
		// A height of 0 with centre alignment centres the single title line vertically on y, which
		// sits 100 dip below the panel top.
		message1Label.setBounds(Tools.dipToPixel(10),bkgImage.getHeight() - Tools.dipToPixel(100),bkgImage.getWidth() - Tools.dipToPixel(20),0);
		message1Label.setTouchable(Touchable.disabled);
		message1Label.setAlignment(Align.center);
		groupToFocus.addActor(message1Label);
		
		// The body string takes the configured provider's name as a format argument, so the text
		// names the right store.
		String message2Text = LanguagesManager.getInstance().getString("modal_rate_body", Configuration.provider.name).toLowerCase();
		Label message2Label = new Label(message2Text,labelStyle);
		message2Label.setBounds(Tools.dipToPixel(10),Tools.dipToPixel(85),bkgImage.getWidth() - Tools.dipToPixel(20),bkgImage.getHeight() - Tools.dipToPixel(85));
		message2Label.setTouchable(Touchable.disabled);
		message2Label.setWrap(true);
		message2Label.setAlignment(Align.center);
		message2Label.setFontScale(0.8f);
		
		groupToFocus.addActor(message2Label);
		
		modalGroup.addActor(groupToFocus);
		
		pStage.addActor(modalGroup);
	}
	/**
	 * Removes the plants modal by name; does nothing if none is shown.
	 */
	public static void hidePlantsModal(Stage pStage)
	{
		Actor modalActor = pStage.getRoot().findActor("modal_plants");
		
		if (modalActor != null) modalActor.remove();
	}
	/**
	 * Shows the collected-plants panel. For each of ten numbered slots whose preference key
	 * exists, it layers that plant's large image onto the panel, so only saved plants appear. The
	 * close button is the only way to dismiss it.
	 */
	public static void showPlantsModal(final Stage pStage)
	{
		Group modalGroup = new Group();
		modalGroup.setName("modal_plants");
		
		OverlayerActor overlayerActor = new OverlayerActor(0,0,pStage.getWidth(),pStage.getHeight(),
			new Color(0f,0f,0f,0.5f));
		modalGroup.addActor(overlayerActor);
		
		Image bkgImage = new Image(AssetsHandler.findRegion("modal_plants_bkg"));
		ImageButton closeButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_close")),
			new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_close_over")));
		closeButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				ModalsHelper.hidePlantsModal(pStage);
			}
		});
		closeButton.setPosition(bkgImage.getRight() - Tools.dipToPixel(70), bkgImage.getTop() - Tools.dipToPixel(70));
		
		float offsetX = pStage.getWidth() / 2.0f - bkgImage.getWidth() / 2.0f;
		float offsetY = pStage.getHeight() / 2.0f - bkgImage.getHeight() / 2.0f;
		Group groupToFocus = new Group();
		groupToFocus.setPosition(offsetX, offsetY);
		groupToFocus.addActor(bkgImage);
		groupToFocus.addActor(closeButton);
		
		// Slots are numbered 1 to 10. For example, i = 0 checks the key PREF_PLANT_NAME + "1" and,
		// if present, draws region "big_plant_t1".
		for (int i = 0; i < 10; i++)
		{
			String preferenceKey = Constants.PREF_PLANT_NAME + (i+1);
			Preferences prefs = Tools.getPreferences(Constants.PREFS_NAME);
			
			// Only the presence of the key counts; its stored value is never read here.
			if (prefs.contains(preferenceKey))
			{
				TextureAtlas.AtlasRegion region = AssetsHandler.findRegion("big_plant_t" + (i+1));
				
				Image plantImage = new Image(region);
				// Each plant is placed at its atlas region's offsetX/offsetY. This is where the
				// packer's trimmed image sat inside the untrimmed original, so the plants line up
				// with the panel like layers of one full-size picture.
				plantImage.setPosition(region.offsetX, region.offsetY);
				groupToFocus.addActor(plantImage);
			}
		}
		
		String tilte = LanguagesManager.getInstance().getString("save_species").toLowerCase();
		BitmapFont framesFont = AssetsHandler.getFont("huggable_stroke_100.fnt");
		Label.LabelStyle labelStyle = new Label.LabelStyle(framesFont, Color.WHITE);
		Label titleLabel = new Label(tilte,labelStyle);
		titleLabel.setFontScale(0.6f);
		titleLabel.setTouchable(Touchable.disabled);
		// Centred with the same scaled-width rule as the controls title, here at scale 0.6.
		titleLabel.setPosition(bkgImage.getWidth() / 2 - titleLabel.getWidth() * titleLabel.getFontScaleX() / 2, 
			bkgImage.getTop() - Tools.dipToPixel(150));
		groupToFocus.addActor(titleLabel);

		modalGroup.addActor(groupToFocus);
		
		pStage.addActor(modalGroup);
	}
	/**
	 * Removes the generic modal by name; does nothing if none is shown.
	 */
	public static void hideGenericModal(Stage pStage)
	{
		Actor modalActor = pStage.getRoot().findActor("modal_generic");
		
		if (modalActor != null) modalActor.remove();
	}
	/**
	 * Shows a message with optional buttons. None of the buttons hides the modal by itself, so the
	 * callbacks must call hideGenericModal when the modal should close. If both callbacks are
	 * null, no button is added and the modal cannot be dismissed from its own controls.
	 */
	public static void showGenericModal(final Stage pStage, String pMessage, ClickListener pOkCallback, ClickListener pCloseCallback)
	{
		Group modalGroup = new Group();
		modalGroup.setName("modal_generic");
		
		OverlayerActor overlayerActor = new OverlayerActor(0,0,pStage.getWidth(),pStage.getHeight(),
				new Color(0f,0f,0f,0.5f));
		modalGroup.addActor(overlayerActor);
		
		Image bkgImage = new Image(AssetsHandler.findRegion("menu_modal_bkg"));
		
		ImageButton btnok = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_ok")),
			new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_ok_over")));
		btnok.setPosition(Tools.dipToPixel(150),Tools.dipToPixel(100));
		// A null callback is never attached, since scene2d's addListener rejects null.
		if (pOkCallback != null) btnok.addListener(pOkCallback);
		
		ImageButton btncancel = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_cancel")),
			new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_cancel_over")));
		btncancel.setPosition(Tools.dipToPixel(410),Tools.dipToPixel(100));
		if (pCloseCallback != null) btncancel.addListener(pCloseCallback);
		
		ImageButton btnclose = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_close")),
			new TextureRegionDrawable(AssetsHandler.findRegion("menu_modal_btn_close_over")));
		// pCloseCallback serves both cancel and the corner close button, so both behave the same.
		if (pCloseCallback != null) btnclose.addListener(pCloseCallback);
		btnclose.setPosition(bkgImage.getRight() - Tools.dipToPixel(70), bkgImage.getTop() - Tools.dipToPixel(70));
		
		
		float offsetX = pStage.getWidth() / 2.0f - bkgImage.getWidth() / 2.0f;
		float offsetY = pStage.getHeight() / 2.0f - bkgImage.getHeight() / 2.0f;
		Group groupToFocus = new Group();
		groupToFocus.setPosition(offsetX, offsetY);
		groupToFocus.addActor(bkgImage);
		if (pOkCallback != null) groupToFocus.addActor(btnok);
		// With a close callback, the panel shows ok (if any), cancel and close at their
		// left/right/corner spots. Without one, ok is moved to the centre because it is the only
		// button left; if ok is also null, that move has no visible effect.
		if (pCloseCallback != null)
		{
			groupToFocus.addActor(btncancel);
			groupToFocus.addActor(btnclose);
		}
		else btnok.setPosition(bkgImage.getWidth() / 2 - btnok.getWidth() / 2, Tools.dipToPixel(100));

		String messageText = pMessage.toLowerCase();
		BitmapFont framesFont = AssetsHandler.getFont("huggable_clear_56.fnt");
		Label.LabelStyle labelStyle = new Label.LabelStyle(framesFont, Color.WHITE);
		Label messageLabel = new Label(messageText,labelStyle);
		// The message area starts 120 dip up, higher than the 85 dip used by the other message
		// modals.
		messageLabel.setBounds(Tools.dipToPixel(50),Tools.dipToPixel(120),bkgImage.getWidth() - Tools.dipToPixel(100),bkgImage.getHeight() - Tools.dipToPixel(80));
		messageLabel.setAlignment(Align.center);
		messageLabel.setTouchable(Touchable.disabled);
		messageLabel.setWrap(true);
		
		groupToFocus.addActor(messageLabel);
		
		modalGroup.addActor(groupToFocus);
		
		pStage.addActor(modalGroup);
	}
	/**
	 * Resumes the gameplay theme and fades the "overlayer" actor to clear over 0.5 s. It slides
	 * the "titlebar" group off the top, and only when that slide finishes removes "modal_pause"
	 * and fires pCloseCallback. If no "titlebar" is found, the pause group stays and the callback
	 * never runs.
	 */
	public static void hidePauseModal(Stage pStage, final Callback<Void> pCloseCallback)
	{
		Music themeMusic = Tools.getThemeGameplayMusic();
		SoundsPlayer.getInstance().playMusic(themeMusic);
		
		Actor overlayerActor = pStage.getRoot().findActor("overlayer");
		
		// Color.CLEAR has zero alpha, so this fades the dim layer out in step with the bar's
		// slide.
		if (overlayerActor != null) overlayerActor.addAction(Actions.color(Color.CLEAR,0.5f));
		
		Actor modalActor = pStage.getRoot().findActor("titlebar");
		// Captured as final for the Runnable below. Removal waits until the slide ends so the bar
		// stays visible while it moves.
		final Actor modalPause = pStage.getRoot().findActor("modal_pause");

		if (modalActor != null)
		{
			modalActor.addAction(Actions.sequence(
				Actions.moveTo(0, pStage.getHeight() + 90, 0.5f),
				Actions.run(new Runnable()
				{
					public void run()
					{
						modalPause.remove();
						if (pCloseCallback != null) pCloseCallback.onCallback(null);
					}
				}))
			);
		}
	}
	/**
	 * Shows the pause bar. It pauses the gameplay theme, fades a full-stage overlay from clear to
	 * half black, and slides the title bar down from above the stage over 0.5 s. Tapping the
	 * overlay or the bar's close button runs hidePauseModal with the same callback, so both exits
	 * resume music identically.
	 */
	public static void showPauseModal(final Stage pStage, final Callback<Void> pCloseCallback)
	{
		float margin = Tools.dipToPixel(90);
		float centerX = pStage.getWidth() / 2;
        
		Group modalGroup = new Group();
		modalGroup.setName("modal_pause");
		
		Music themeMusic = Tools.getThemeGameplayMusic();
		SoundsPlayer.getInstance().pauseMusic(themeMusic);

		OverlayerActor overlayerActor = new OverlayerActor(0,0,pStage.getWidth(),pStage.getHeight(),
			Color.CLEAR);
		// hidePauseModal finds this actor by the name "overlayer" to fade it out, so the name must
		// not change.
		overlayerActor.setName("overlayer");
		overlayerActor.addAction(Actions.color(new Color(0f,0f,0f,0.5f), 0.5f));
		// Tapping the dimmed area outside the bar closes the pause just like the close button.
		overlayerActor.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				ModalsHelper.hidePauseModal(pStage, pCloseCallback);
			}
		});
		modalGroup.addActor(overlayerActor);

		Group titlebarGroup = new Group();
		// hidePauseModal looks up "titlebar" to slide it away; without this name the pause modal
		// could not be closed.
		titlebarGroup.setName("titlebar");
		
		TextureAtlas.AtlasRegion bkgRegion = AssetsHandler.findRegion("gameplay_modals_bkg");
		// The nine-patch has 2 px fixed caps left and right and none top or bottom. Stretching it
		// to the stage width therefore widens only its middle and keeps the edges sharp.
		NinePatch bkgPatch = new NinePatch(bkgRegion,2,2,0,0);
		NinePatchDrawable bkgDrawable = new NinePatchDrawable(bkgPatch);
		Image bkgImage = new Image(bkgDrawable);
		bkgImage.setWidth(pStage.getWidth());
		titlebarGroup.addActor(bkgImage);
		
		TextureAtlas.AtlasRegion barRegion = AssetsHandler.findRegion("gameplay_modals_titlebar");
		Image barImage = new Image(barRegion);
		// Centred horizontally with its top flush with the background's top.
		barImage.setPosition(bkgImage.getWidth()/2 - barImage.getWidth()/2,bkgImage.getHeight() - barImage.getHeight());
		titlebarGroup.addActor(barImage);
		
		TextureAtlas.AtlasRegion drop1Region = AssetsHandler.findRegion("gameplay_modals_drops1");
		Image drop1Image = new Image(drop1Region);
		drop1Image.setPosition(Tools.dipToPixel(60), Tools.dipToPixel(120));
		titlebarGroup.addActor(drop1Image);
		
		TextureAtlas.AtlasRegion drop2Region = AssetsHandler.findRegion("gameplay_modals_drops2");
		Image drop2Image = new Image(drop2Region);
		drop2Image.setPosition(bkgImage.getWidth() - Tools.dipToPixel(180), Tools.dipToPixel(40));
		titlebarGroup.addActor(drop2Image);
		
		TextureAtlas.AtlasRegion levelsRegion = AssetsHandler.findRegion("gameplay_modals_btnlevels");
		TextureRegionDrawable levelsDrawable = new TextureRegionDrawable(levelsRegion);
		TextureAtlas.AtlasRegion levelsRegionOver = AssetsHandler.findRegion("gameplay_modals_btnlevels_over");
		TextureRegionDrawable levelsDrawableOver = new TextureRegionDrawable(levelsRegionOver);
		ImageButton levelsButton = new ImageButton(levelsDrawable, levelsDrawableOver);
		levelsButton.addListener(mLevelsListener);
		// Buttons are spaced around the stage centre (-285, -55, +175 dip). Their y of -margin
		// hangs them 90 dip below the group's origin, under the background strip.
		levelsButton.setPosition(centerX - Tools.dipToPixel(285), -margin);
		titlebarGroup.addActor(levelsButton);
		
		// The sound button's region name ends with the sound player's current state lowercased, so
		// every state needs a matching region and "_over" variant in the atlas.
		String soundName = "gameplay_modals_btnsound" + SoundsPlayer.getInstance().getState().toString().toLowerCase();
		
		TextureAtlas.AtlasRegion soundRegion = AssetsHandler.findRegion(soundName);
		TextureRegionDrawable soundDrawable = new TextureRegionDrawable(soundRegion);
		TextureAtlas.AtlasRegion soundRegionOver = AssetsHandler.findRegion(soundName + "_over");
		TextureRegionDrawable soundDrawableOver = new TextureRegionDrawable(soundRegionOver);
		ImageButton soundButton = new ImageButton(soundDrawable, soundDrawableOver);
		soundButton.addListener(ListenersUtil.getSoundsListener("gameplay_modals_btnsound"));
		soundButton.setPosition(centerX - Tools.dipToPixel(55), -margin);
		titlebarGroup.addActor(soundButton);
		
		TextureAtlas.AtlasRegion reloadRegion = AssetsHandler.findRegion("gameplay_modals_btnreload");
		TextureRegionDrawable reloadDrawable = new TextureRegionDrawable(reloadRegion);
		TextureAtlas.AtlasRegion reloadRegionOver = AssetsHandler.findRegion("gameplay_modals_btnreload_over");
		TextureRegionDrawable reloadDrawableOver = new TextureRegionDrawable(reloadRegionOver);
		ImageButton reloadButton = new ImageButton(reloadDrawable, reloadDrawableOver);
		reloadButton.addListener(mReloadLevelListener);
		reloadButton.setPosition(centerX + Tools.dipToPixel(175), -margin);
		titlebarGroup.addActor(reloadButton);

		TextureAtlas.AtlasRegion closeRegion = AssetsHandler.findRegion("gameplay_modals_btnclose");
		TextureRegionDrawable closeDrawable = new TextureRegionDrawable(closeRegion);
		TextureAtlas.AtlasRegion closeRegionOver = AssetsHandler.findRegion("gameplay_modals_btnclose_over");
		TextureRegionDrawable closeDrawableOver = new TextureRegionDrawable(closeRegionOver);
		ImageButton closeButton = new ImageButton(closeDrawable, closeDrawableOver);
		closeButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				ModalsHelper.hidePauseModal(pStage, pCloseCallback);
			}
		});
		// Placed flush in the background's top-right corner using the button's own size.
		closeButton.setPosition(bkgImage.getRight() - closeButton.getWidth(), 
			bkgImage.getTop() - closeButton.getHeight());
		titlebarGroup.addActor(closeButton);
		
		Level currentLevel = LevelsManager.getCurrentLevel();
		String scenarioName = LevelsManager.getScenarioKeyName();
		// Header reads "<scenario name> - <level number>". LevelsManager must have a current
		// level, because getNumber is called on it directly.
		String headerText = LanguagesManager.getInstance().getString(scenarioName) + " - " + currentLevel.getNumber();
		BitmapFont framesFont = AssetsHandler.getFont("huggable_shadow_40.fnt");
		Label.LabelStyle labelStyle = new Label.LabelStyle(framesFont, Color.WHITE);
		Label headerLabel = new Label(headerText,labelStyle);
        headerLabel.setPosition(barImage.getX(),barImage.getY());
        headerLabel.setWidth(barImage.getWidth());
        headerLabel.setAlignment(Align.center);
        headerLabel.setColor(new Color(0.83f, 0.74f, 0.83f, 1f));
		titlebarGroup.addActor(headerLabel);
		
        ////////////// texto ////////////////////
		String adviceValue = Tools.getQuoteOrAdvice();
		// The advice or quote text reuses the header's style and wraps within a box 200 dip in
		// from each side of the stage.
		Label messageLabel = new Label(adviceValue,labelStyle);
		messageLabel.setBounds(Tools.dipToPixel(200), Tools.dipToPixel(50), pStage.getWidth() - Tools.dipToPixel(400), Tools.dipToPixel(250));
		messageLabel.setWrap(true);
		messageLabel.setAlignment(Align.center);
		messageLabel.setTouchable(Touchable.disabled);
		titlebarGroup.addActor(messageLabel);
		
		// Starting at stage height plus margin puts even the buttons, which hang margin below the
		// origin, just above the visible area. The move then lands the background flush with the
		// top. For example, with a 720 stage and 300 background, y goes from 810 to 420.
		titlebarGroup.setY(pStage.getHeight() + margin);
		titlebarGroup.addAction(Actions.moveTo(0, pStage.getHeight() - bkgImage.getHeight(), 0.5f));
		modalGroup.addActor(titlebarGroup);
		
		pStage.addActor(modalGroup);
	}
	/**
	 * Shows the level-complete bar. Unlike pause, the overlay lives inside the sliding group
	 * itself, which is named "modal_win", and has no click listener, so tapping outside does
	 * nothing. There are four buttons, including next level. After the slide, a leaf animation is
	 * added when pHasPlant is non-null.
	 */
	public static void showWinModal(final Stage pStage, Level pCurrentLevel, final Boolean pHasPlant)
	{
		float margin = Tools.dipToPixel(90);
		float centerX = pStage.getWidth() / 2;
        
		// Final so the Runnable that runs after the slide can add the leaf actor to it.
		final Group titlebarGroup = new Group();
		titlebarGroup.setName("modal_win");
		
		Music themeMusic = Tools.getThemeGameplayMusic();
		SoundsPlayer.getInstance().pauseMusic(themeMusic);

		OverlayerActor overlayerActor = new OverlayerActor(0,0,pStage.getWidth(),pStage.getHeight(),
			Color.CLEAR);
		overlayerActor.setName("overlayer");
		overlayerActor.addAction(Actions.color(new Color(0f,0f,0f,0.5f), 0.5f));
		// Being a child of the group, the overlay slides along with it. With a 720 stage and 300
		// background, its y of -420 ends at stage y 0 once the group stops at 420.
		titlebarGroup.addActor(overlayerActor);
		
		NinePatchDrawable bkgDrawable = new NinePatchDrawable(new NinePatch(AssetsHandler.findRegion("gameplay_modals_bkg"),2,2,0,0));
		Image bkgImage = new Image(bkgDrawable);
		bkgImage.setWidth(pStage.getWidth());
		titlebarGroup.addActor(bkgImage);
		// The group ends at the top of the stage, so the overlay sits below it to cover the stage.
		overlayerActor.setY(bkgImage.getHeight() - pStage.getHeight());
		
		Image barImage = new Image(AssetsHandler.findRegion("gameplay_modals_titlebar"));
		barImage.setPosition(bkgImage.getWidth()/2 - barImage.getWidth()/2,bkgImage.getHeight() - barImage.getHeight());
		titlebarGroup.addActor(barImage);
		
		Image drop1Image = new Image(AssetsHandler.findRegion("gameplay_modals_drops1"));
		drop1Image.setPosition(Tools.dipToPixel(60), Tools.dipToPixel(120));
		titlebarGroup.addActor(drop1Image);
		
		Image drop2Image = new Image(AssetsHandler.findRegion("gameplay_modals_drops2"));
		drop2Image.setPosition(bkgImage.getWidth() - Tools.dipToPixel(180), Tools.dipToPixel(40));
		titlebarGroup.addActor(drop2Image);
		
		ImageButton levelsButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("gameplay_modals_btnlevels")),
			new TextureRegionDrawable(AssetsHandler.findRegion("gameplay_modals_btnlevels_over")));
		levelsButton.addListener(mLevelsListener);
		// Four buttons are spread around the centre (-423, -213, -3, +207 dip), wider than the
		// three-button layout of the pause and lose bars.
		levelsButton.setPosition(centerX - Tools.dipToPixel(423), -margin);
		titlebarGroup.addActor(levelsButton);
		
		String soundName = "gameplay_modals_btnsound" + SoundsPlayer.getInstance().getState().toString().toLowerCase();
		ImageButton soundButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion(soundName)),
			new TextureRegionDrawable(AssetsHandler.findRegion(soundName + "_over")));
		soundButton.addListener(ListenersUtil.getSoundsListener("gameplay_modals_btnsound"));
		soundButton.setPosition(centerX - Tools.dipToPixel(213), -margin);
		titlebarGroup.addActor(soundButton);
		
		ImageButton reloadButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("gameplay_modals_btnreload")),
			new TextureRegionDrawable(AssetsHandler.findRegion("gameplay_modals_btnreload_over")));
		reloadButton.addListener(mReloadLevelListener);
		reloadButton.setPosition(centerX - Tools.dipToPixel(3), -margin);
		titlebarGroup.addActor(reloadButton);
		
		ImageButton nextButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("gameplay_modals_btnnext")),
			new TextureRegionDrawable(AssetsHandler.findRegion("gameplay_modals_btnnext_over")));
		// Next level goes through the shared ad-then-advance listener.
		nextButton.addListener(mNextLevelListener);
		nextButton.setPosition(centerX + Tools.dipToPixel(207), -margin);
		titlebarGroup.addActor(nextButton);
		
		///////////// texto /////////////////////
		String messageKey = "modal_win";
		String messageValue = LanguagesManager.getInstance().getString(messageKey).toLowerCase();
		BitmapFont framesFont = AssetsHandler.getFont("huggable_yellow_90.fnt");
		Label.LabelStyle labelStyle = new Label.LabelStyle(framesFont, Color.WHITE);
		Label winLabel = new Label(messageValue,labelStyle);
		// The win title spans the full stage width, centred, 190 dip up inside the bar.
		winLabel.setPosition(0, Tools.dipToPixel(190));
        winLabel.setWidth(pStage.getWidth());
        winLabel.setAlignment(Align.center);
		titlebarGroup.addActor(winLabel);
		
        ///////// levels ///////////////
		Level currentLevel = LevelsManager.getCurrentLevel();
		String scenarioName = LevelsManager.getScenarioKeyName();
		String headerText = LanguagesManager.getInstance().getString(scenarioName) + " - " + currentLevel.getNumber();
		BitmapFont levelsFont = AssetsHandler.getFont("huggable_shadow_40.fnt");
		Label.LabelStyle labelsStyle = new Label.LabelStyle(levelsFont, Color.WHITE);
		Label headerLabel = new Label(headerText,labelsStyle);
        headerLabel.setPosition(barImage.getX(),barImage.getY());
        headerLabel.setWidth(barImage.getWidth());
        headerLabel.setAlignment(Align.center);
        headerLabel.setColor(new Color(0.83f, 0.74f, 0.83f, 1f));
		titlebarGroup.addActor(headerLabel);
		
        ////////////// texto ////////////////////
		String adviceValue = Tools.getQuoteForBound(levelsFont, pStage.getWidth() - Tools.dipToPixel(600), Tools.dipToPixel(100));
		// The quote is chosen by getQuoteForBound with the font and a 100 dip high box, 600 dip
		// narrower than the stage. It is shown in a wrapped label 400 dip narrower than the stage.
		Label messageLabel = new Label(adviceValue,labelsStyle);
		messageLabel.setBounds(Tools.dipToPixel(200), Tools.dipToPixel(5), pStage.getWidth() - Tools.dipToPixel(400), Tools.dipToPixel(230));
		messageLabel.setWrap(true);
		messageLabel.setAlignment(Align.center);
		messageLabel.setTouchable(Touchable.disabled);
		titlebarGroup.addActor(messageLabel);
		
		
		titlebarGroup.setY(pStage.getHeight() + margin);
		// The leaf is added only after the slide completes, so it appears at its final spot
		// instead of moving in with the bar.
		titlebarGroup.addAction(Actions.sequence(
			Actions.moveTo(0,pStage.getHeight() - bkgImage.getHeight(),0.5f),
			Actions.run(new Runnable() 
			{
				public void run()
				{
					// Null means no leaf. Boolean.TRUE plays the "green" animation and
					// Boolean.FALSE plays "red", each with a different second flag.
					if (pHasPlant != null)
					{
						LeaveActor leaveActor = new LeaveActor();
						leaveActor.setPosition(pStage.getWidth() - Tools.dipToPixel(250), Tools.dipToPixel(250));

						if (pHasPlant == Boolean.TRUE) leaveActor.setAnimation("green", false);
						else if (pHasPlant == Boolean.FALSE) leaveActor.setAnimation("red", true);

						titlebarGroup.addActor(leaveActor);
					}
				}
			})));
		
		pStage.addActor(titlebarGroup);
	}
	/**
	 * Shows the level-failed bar. It is built like the win bar: overlay inside a group named
	 * "modal_lose", no tap-to-close. It has only levels, sound and reload buttons at the pause
	 * bar's offsets and no leaf step after the slide.
	 */
	public static void showLoseModal(final Stage pStage, Level pCurrentLevel)
	{
		float margin = Tools.dipToPixel(90);
		float centerX = pStage.getWidth() / 2;
        
		Group titlebarGroup = new Group();
		titlebarGroup.setName("modal_lose");
		
		Music themeMusic = Tools.getThemeGameplayMusic();
		SoundsPlayer.getInstance().pauseMusic(themeMusic);

		OverlayerActor overlayerActor = new OverlayerActor(0,0,pStage.getWidth(),pStage.getHeight(),
			Color.CLEAR);
		overlayerActor.setName("overlayer");
		overlayerActor.addAction(Actions.color(new Color(0f,0f,0f,0.5f), 0.5f));
		titlebarGroup.addActor(overlayerActor);
		
		NinePatchDrawable bkgDrawable = new NinePatchDrawable(new NinePatch(AssetsHandler.findRegion("gameplay_modals_bkg"),2,2,0,0));
		Image bkgImage = new Image(bkgDrawable);
		bkgImage.setWidth(pStage.getWidth());
		titlebarGroup.addActor(bkgImage);
		// The group ends at the top of the stage, so the overlay sits below it to cover the stage.
		overlayerActor.setY(bkgImage.getHeight() - pStage.getHeight());
		
		Image barImage = new Image(AssetsHandler.findRegion("gameplay_modals_titlebar"));
		barImage.setPosition(bkgImage.getWidth()/2 - barImage.getWidth()/2,bkgImage.getHeight() - barImage.getHeight());
		titlebarGroup.addActor(barImage);
		
		Image drop1Image = new Image(AssetsHandler.findRegion("gameplay_modals_drops1"));
		drop1Image.setPosition(Tools.dipToPixel(60), Tools.dipToPixel(120));
		titlebarGroup.addActor(drop1Image);
		
		Image drop2Image = new Image(AssetsHandler.findRegion("gameplay_modals_drops2"));
		drop2Image.setPosition(bkgImage.getWidth() - Tools.dipToPixel(180), Tools.dipToPixel(40));
		titlebarGroup.addActor(drop2Image);
		
		ImageButton levelsButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("gameplay_modals_btnlevels")),
			new TextureRegionDrawable(AssetsHandler.findRegion("gameplay_modals_btnlevels_over")));
		levelsButton.addListener(mLevelsListener);
		levelsButton.setPosition(centerX - Tools.dipToPixel(285), -margin);
		titlebarGroup.addActor(levelsButton);
		
		String soundName = "gameplay_modals_btnsound" + SoundsPlayer.getInstance().getState().toString().toLowerCase();
		ImageButton soundButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion(soundName)),
			new TextureRegionDrawable(AssetsHandler.findRegion(soundName + "_over")));
		soundButton.addListener(ListenersUtil.getSoundsListener("gameplay_modals_btnsound"));
		soundButton.setPosition(centerX - Tools.dipToPixel(55), -margin);
		titlebarGroup.addActor(soundButton);
		
		ImageButton reloadButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("gameplay_modals_btnreload")),
			new TextureRegionDrawable(AssetsHandler.findRegion("gameplay_modals_btnreload_over")));
		reloadButton.addListener(mReloadLevelListener);
		reloadButton.setPosition(centerX + Tools.dipToPixel(175), -margin);
		titlebarGroup.addActor(reloadButton);
		
		///////////// texto /////////////////////
		String messageKey = "modal_lose";
		String messageValue = LanguagesManager.getInstance().getString(messageKey).toLowerCase();
		BitmapFont framesFont = AssetsHandler.getFont("huggable_yellow_90.fnt");
		Label.LabelStyle labelStyle = new Label.LabelStyle(framesFont, Color.WHITE);
		Label loseLabel = new Label(messageValue,labelStyle);
		loseLabel.setPosition(0, Tools.dipToPixel(190));
		loseLabel.setWidth(pStage.getWidth());
		loseLabel.setAlignment(Align.center);
		titlebarGroup.addActor(loseLabel);

       ///////// levels ///////////////
		Level currentLevel = LevelsManager.getCurrentLevel();
		String scenarioName = LevelsManager.getScenarioKeyName();
		String headerText = LanguagesManager.getInstance().getString(scenarioName) + " - " + currentLevel.getNumber();
		BitmapFont levelsFont = AssetsHandler.getFont("huggable_shadow_40.fnt");
		Label.LabelStyle labelsStyle = new Label.LabelStyle(levelsFont, Color.WHITE);
		Label headerLabel = new Label(headerText,labelsStyle);
		headerLabel.setPosition(barImage.getX(),barImage.getY());
		headerLabel.setWidth(barImage.getWidth());
		headerLabel.setAlignment(Align.center);
		headerLabel.setColor(new Color(0.83f, 0.74f, 0.83f, 1f));
		titlebarGroup.addActor(headerLabel);
		
		////////////// texto ////////////////////
		String adviceValue = Tools.getQuoteForBound(levelsFont, pStage.getWidth() - Tools.dipToPixel(600), Tools.dipToPixel(100));
		Label messageLabel = new Label(adviceValue,labelsStyle);
		messageLabel.setBounds(Tools.dipToPixel(200), Tools.dipToPixel(5), pStage.getWidth() - Tools.dipToPixel(400), Tools.dipToPixel(230));
		messageLabel.setWrap(true);
		messageLabel.setAlignment(Align.center);
		messageLabel.setTouchable(Touchable.disabled);
		titlebarGroup.addActor(messageLabel);
		
		
		titlebarGroup.setY(pStage.getHeight() + margin);
		// A one-step sequence; the group just slides into place with no follow-up action.
		titlebarGroup.addAction(Actions.sequence(
			Actions.moveTo(0,pStage.getHeight() - bkgImage.getHeight(),0.5f)));
		
		pStage.addActor(titlebarGroup);
	}
	/**
	 * True when a win or lose bar is on the stage. The pause modal is not checked, so it alone
	 * does not make this true.
	 */
	public static boolean canBacktoMenu(final Stage pStage)
	{
		boolean win = pStage.getRoot().findActor("modal_win") != null;
		boolean lose = pStage.getRoot().findActor("modal_lose") != null;
		
		return win || lose;
	}
	/**
	 * Looks up the "modal_win" group by name, so it stays true until that group is removed from
	 * the stage.
	 */
	public static boolean isWinShown(final Stage pStage)
	{
		return pStage.getRoot().findActor("modal_win") != null;
	}

}
