/*
 * Plays the closing story as a timed chain of scene2d actions, then lets the player leave. show
 * starts part one, starts the theme music and routes input to the stage. Part one schedules part
 * two after 14 seconds, and the butterfly in part two triggers the end part midway through its
 * flight. Touches and the back keys reach endStory through the stage overrides, but they pop the
 * screen only once the end part has set mIsEnded, so earlier input does nothing. hide stops the
 * same track that show started.
 */
package com.lordalin.tinyhope.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.ScreenManager;
import com.lordalin.tinyhope.util.SoundsPlayer;
import com.lordalin.tinyhope.util.Tools;

public class StoryEndScreen extends ScreenAdapter {
    private Stage mStage;

    private boolean mIsEnded;

    public StoryEndScreen() {
        // Both overrides call endStory first and then let the stage dispatch the event as usual;
        // BACK and BACKSPACE cover the Android back button and the desktop key.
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
    }

    /**
     * Pops back to the previous screen only after startEndPart has run; before that it does
     * nothing.
     */
    private void endStory() {
        //check if btn clicked before story end
        if (mIsEnded) {
            ScreenManager.getInstance().popScreen();
        }
    }

    @Override
    public void show() {
        startPartOne();

        SoundsPlayer.getInstance().playMusic(AssetsHandler.assetManager.get("mfx/story_end_theme.mp3", Music.class));

        Gdx.input.setInputProcessor(mStage);
    }

    @Override
    public void hide() {
        SoundsPlayer.getInstance().stopMusic(AssetsHandler.assetManager.get("mfx/story_end_theme.mp3", Music.class));
    }

    @Override
    public void resize(int width, int height) {
        mStage.getViewport().update(width, height, true);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        mStage.act(delta);
        mStage.draw();
    }

    @Override
    public void dispose() {
        mStage.dispose();
    }

    /**
     * Runs a fixed timeline on the stage: the jumping actor plays from the start, the water
     * appears at 5 seconds and part two begins at 14 seconds. Actors from this part are never
     * removed, so part two is layered over them.
     */
    private void startPartOne() {
        TextureAtlas atlas = AssetsHandler.getAtlas("story_end_1.atlas");
        SpineActor spineActor = new SpineActor("spine/story_end_1.json", "jumping",
                Tools.dipToPixel(0.625f), false, atlas);
        spineActor.setPosition(mStage.getWidth() / 2, mStage.getHeight() / 2);
        mStage.addActor(spineActor);

        //add water actor
        final SpineActor waterActor = new SpineActor("spine/story_end_water.json", "animation",
                Tools.dipToPixel(0.625f), false, atlas);
        waterActor.setPosition(mStage.getWidth() / 2, 0f);

        NinePatchDrawable npd = new NinePatchDrawable(new NinePatch(AssetsHandler.findRegion("water"), 2, 2, 2, 2));
        final Image waterFillImg = new Image(npd);
        // The fill is a stage-sized nine-patch placed so only its top 25 dip show above the bottom
        // edge. Moving it up by the height minus 25 dip leaves it at y 0, covering the stage. Its
        // move runs only once the actor is on the stage, so it plays from 5 to 12.25 seconds.
        waterFillImg.setBounds(0f, -mStage.getHeight() + Tools.dipToPixel(25f), mStage.getWidth(), mStage.getHeight());
        waterFillImg.addAction(Actions.moveBy(0f, mStage.getHeight() - Tools.dipToPixel(25f), 7.25f));

        mStage.addAction(Actions.sequence(
                Actions.delay(5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        mStage.addActor(waterFillImg);
                        mStage.addActor(waterActor);
                    }
                }),
                Actions.delay(9f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        startPartTwo();
                    }
                }))
        );
    }

    private void startPartTwo() {

        TextureAtlas atlas = AssetsHandler.getAtlas("story_end_2.atlas");

        // The image is widened to the stage, keeps the drawable's own height and is aligned to the
        // stage's top edge.
        NinePatchDrawable patchDrawable = new NinePatchDrawable(new NinePatch(AssetsHandler.findRegion("story_end_2_bg"), 2, 2, 0, 0));
        final Image bgImg = new Image(patchDrawable);
        bgImg.setWidth(mStage.getWidth());
        bgImg.setY(mStage.getHeight() - bgImg.getHeight());

        final SpineActor partTwoActor = new SpineActor("spine/story_end_2.json", "history_end_2",
                Tools.dipToPixel(1f), false, atlas);
        partTwoActor.setPosition(mStage.getWidth() / 2, mStage.getHeight() / 2);

        final SpineActor butterflyActor = new SpineActor("spine/story_end_butterfly.json", "flying",
                Tools.dipToPixel(1f), true, atlas);
        butterflyActor.setPosition(Tools.dipToPixel(-100f), Tools.dipToPixel(100f));
        // The butterfly flies up and right for 8 seconds, calls startEndPart, then keeps flying
        // down and right for 4 more. It starts acting when it is added, about 1 second into part
        // two, so the end part begins about 9 seconds after part two starts.
        butterflyActor.addAction(Actions.sequence(
                Actions.parallel(Actions.moveBy(Tools.dipToPixel(1200f), Tools.dipToPixel(500f), 8f),
                        Actions.rotateBy(-40f, 5f)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        startEndPart();
                    }
                }),
                Actions.parallel(Actions.moveBy(Tools.dipToPixel(650f), Tools.dipToPixel(-300f), 4f),
                        Actions.rotateBy(-50f, 2.5f))));

        // A white overlay fades in over 1 second to hide the switch. The part-two actors are added
        // while it is fully opaque, and it then fades out over 1 second to reveal them.
        final OverlayerActor overlayerActor = new OverlayerActor(0f, 0f, mStage.getWidth(), mStage.getHeight(), new Color(1f, 1f, 1f, 0f));
        overlayerActor.addAction(Actions.sequence(
                Actions.color(new Color(1f, 1f, 1f, 1f), 1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        mStage.addActor(bgImg);
                        mStage.addActor(partTwoActor);
                        mStage.addActor(butterflyActor);

                        //set overlayer on top of partTwoActor to make it visible
                        overlayerActor.setZIndex(100);
                    }
                }),
                Actions.color(new Color(1f, 1f, 1f, 0f), 1f)));
        mStage.addActor(overlayerActor);
    }

    private void startEndPart() {
        // From here on, touches and back keys leave the screen.
        mIsEnded = true;

        //show end label
        BitmapFont font = AssetsHandler.getFont("huggable_stroke_100.fnt");

        // Dims the whole scene to half-opaque black over 1 second, behind the label.
        OverlayerActor blackOverlayerActor = new OverlayerActor(0f, 0f, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0f));
        blackOverlayerActor.addAction(Actions.color(new Color(0, 0, 0, 0.5f), 1f));
        mStage.addActor(blackOverlayerActor);

        Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);
        Label endLabel = new Label("the end", labelStyle);
        endLabel.setFontScale(1.5f);
        // The label starts fully transparent, so the fade-in takes it from zero to full alpha over
        // 1 second.
        endLabel.setColor(new Color(1f, 1f, 1f, 0f));
        endLabel.addAction(Actions.fadeIn(1f));
        endLabel.setPosition(mStage.getWidth() / 2 - endLabel.getWidth() / 2, mStage.getHeight() / 2 - endLabel.getHeight() / 2);
        endLabel.setAlignment(Align.center);
        mStage.addActor(endLabel);
    }
}
