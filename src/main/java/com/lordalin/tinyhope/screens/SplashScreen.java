/*
 * Shows a splash image while every game asset loads in the background, then hands over to the
 * menu. The constructor records one more play in preferences, starts asset loading and builds a
 * stage holding the splash and a translucent loading bar. Each render call advances the asset
 * manager. Until loading reports done, the bar slides in from the left by the loading progress;
 * once it is done, the screen manager switches to a new MenuScreen.
 */
package com.lordalin.tinyhope.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.Configuration;
import com.lordalin.tinyhope.util.Constants;
import com.lordalin.tinyhope.util.NotificationService;
import com.lordalin.tinyhope.util.ScreenManager;
import com.lordalin.tinyhope.util.Timer;
import com.lordalin.tinyhope.util.Tools;

public class SplashScreen implements Screen {

    private Stage mStage;
    private TextureAtlas mTextureAtlas;
    private OverlayerActor loadingBar;

    public SplashScreen() {
        Gdx.app.log("TinyHope", "SplashScreen");
        Configuration.ADS_ON = false;
        if (Configuration.instant) {
            Timer.getInstance().Start();
        }

        Preferences prefs = Tools.getPreferences(Constants.PREFS_NAME);

        // A missing key reads as 1, so the first launch stores 2 and passes 2 to the notification
        // service, the next launch stores 3, and so on.
        int counter = prefs.getInteger(Constants.PREF_COUNTER_PLAYED, 1);
        prefs.putInteger(Constants.PREF_COUNTER_PLAYED, counter + 1);
        prefs.flush();

        //Run notifications service
        NotificationService.getInstance().runNotificationService(counter + 1);

        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            if (!Configuration.fullVersion) {
            }
        }

        // The height is fixed at the baseline while the world width may extend up to the max
        // width, so the stage width used below depends on the screen's aspect ratio.
        mStage = new Stage(new ExtendViewport(Tools.BASELINE_WIDTH, Tools.BASELINE_HEIGHT, Tools.MAX_WIDTH, Tools.BASELINE_HEIGHT));
        mTextureAtlas = new TextureAtlas(AssetsHandler.getGfxFolder() + "splash.atlas");

        //initialize splash
        Image splashImg = new Image(mTextureAtlas.findRegion("splash_lordalin"));

        //center splash
        splashImg.setPosition((mStage.getWidth() - splashImg.getWidth()) / 2, 0);
        mStage.addActor(splashImg);

        //load all assets
        AssetsHandler.loadAll();

        // The bar is as wide as the stage and starts one full stage width to the left, so at
        // progress 0 it is entirely off screen.
        loadingBar = new OverlayerActor(-mStage.getWidth(), Tools.dipToPixel(50f),
                mStage.getWidth(), Tools.dipToPixel(7f), new Color(1f, 1f, 1f, 0.5f));
        mStage.addActor(loadingBar);
    }

    @Override
    public void render(float delta) {
        //if resources loaded
        if (AssetsHandler.assetManager.update()) {
            // On the frame loading finishes, the screen changes without clearing or drawing.
            ScreenManager.getInstance().changeScreen(new MenuScreen());
        } else {
            //Move loading bar by progress
            float loadProgress = AssetsHandler.assetManager.getProgress();
            // Progress 0 puts the bar at -width and progress 1 puts it at 0. For example, at 0.25
            // on a 1000 unit wide stage it sits at -750.
            loadingBar.setX(mStage.getWidth() * (-1f + loadProgress));

            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            mStage.act(delta);
            mStage.draw();
        }
    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        mStage.dispose();
        mTextureAtlas.dispose();
    }

    @Override
    public void show() {

    }

    @Override
    public void resize(int width, int height) {
        mStage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

}
