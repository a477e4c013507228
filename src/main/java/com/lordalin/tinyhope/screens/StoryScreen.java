/*
 * Plays the intro story animation with music and, when the animation completes, fades in a check
 * icon in the bottom-right corner. Any touch or back key, at any time, ends the story. With no
 * level given it pops back to the previous screen; otherwise it replaces itself with gameplay for
 * that level. The story actor is created in show, so render skips the completion check until then.
 */
package com.lordalin.tinyhope.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.lordalin.tinyhope.GamePlayScreen;
import com.lordalin.tinyhope.model.Level;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.ScreenManager;
import com.lordalin.tinyhope.util.SoundsPlayer;
import com.lordalin.tinyhope.util.Tools;

public class StoryScreen extends ScreenAdapter {

    private Stage mStage;

    private Level mNextLevel;

    private boolean mHasEnded;
    private SpineActor mStoryActor;

    /**
     * With no next level, ending the story returns to whatever screen lies below.
     */
    public StoryScreen() {
        this(null);
    }

    public StoryScreen(Level nextLevel) {
        mStage = new Stage(new ExtendViewport(Tools.BASELINE_WIDTH, Tools.BASELINE_HEIGHT, Tools.MAX_WIDTH, Tools.BASELINE_HEIGHT)) {

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                endStory();
                return super.touchUp(screenX, screenY, pointer, button);
            }

            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK ||
                        keyCode == Input.Keys.BACKSPACE) {
                    endStory();
                }
                return super.keyDown(keyCode);
            }

        };

        mNextLevel = nextLevel;
    }

    /**
     * There is no completion guard here, so the story can be skipped before it finishes.
     */
    private void endStory() {
        if (mNextLevel == null) {
            ScreenManager.getInstance().popScreen();
        } else {
            ScreenManager.getInstance().changeScreen(new GamePlayScreen(mNextLevel));
        }
    }

    private void addCheckIcon() {

        ImageButton storyEndCheckBtn = new ImageButton(new TextureRegionDrawable(AssetsHandler.findRegion("story_check")),
                new TextureRegionDrawable(AssetsHandler.findRegion("story_check_over")));
        storyEndCheckBtn.setColor(new Color(1f, 1f, 1f, 0f));
        // The icon is offset one unit right and one unit down so it sits flush against the
        // bottom-right corner.
        storyEndCheckBtn.setPosition(mStage.getWidth() - storyEndCheckBtn.getWidth() + 1, -1);
        storyEndCheckBtn.addAction(Actions.fadeIn(0.5f));
        mStage.addActor(storyEndCheckBtn);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        mStage.act(delta);
        mStage.draw();

        // mHasEnded makes sure the icon is added only once, on the first frame the animation
        // reports complete, after that frame has been drawn.
        if (!mHasEnded && mStoryActor != null) {
            if (mStoryActor.isComplete()) {
                mHasEnded = true;
                addCheckIcon();
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        mStage.getViewport().update(width, height, true);
    }

    @Override
    public void show() {
        TextureAtlas atlas1 = AssetsHandler.getAtlas("story_1.atlas");
        TextureAtlas atlas2 = AssetsHandler.getAtlas("story_2.atlas");

        mStoryActor = new SpineActor("spine/story.json", "2", Tools.dipToPixel(0.6633f), false, atlas1, atlas2);
        // The actor is placed 20 dip right of the stage centre; its completion drives the check
        // icon in render.
        mStoryActor.setPosition(mStage.getWidth() / 2 + Tools.dipToPixel(20f), mStage.getHeight() / 2);
        mStage.addActor(mStoryActor);

        // Reuses the ending theme; hide stops the same track.
        SoundsPlayer.getInstance().playMusic(AssetsHandler.assetManager.get("mfx/story_end_theme.mp3", Music.class));

        Gdx.input.setInputProcessor(mStage);
    }

    @Override
    public void hide() {
        SoundsPlayer.getInstance().stopMusic(AssetsHandler.assetManager.get("mfx/story_end_theme.mp3", Music.class));
    }

    @Override
    public void dispose() {
        mStage.dispose();
    }

}
