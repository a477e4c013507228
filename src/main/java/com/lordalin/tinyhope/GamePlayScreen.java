/*
 * Runs one level of the game. The constructor builds a Box2D world, four scene2d stages and a
 * thermometer HUD from the Level's element list, and registers a contact listener that tracks the
 * character's sensors, feeds force areas and ends the level. Each frame, render passes input to
 * the character, steps physics at a fixed rate, blends actor poses between steps, then updates the
 * camera, triggers, joints and forces. Elements find each other by id: triggers hold target ids,
 * mLevelBodies pairs bodies with actors and ids, and mLevelJoints maps joint elements to their
 * joints. lostGame and winGame both set mFrozenGame, so only the first outcome takes effect.
 */
package com.lordalin.tinyhope;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.PulleyJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.lordalin.tinyhope.enums.ActionResponse;
import com.lordalin.tinyhope.enums.RobotType;
import com.lordalin.tinyhope.model.Blob;
import com.lordalin.tinyhope.model.BodyObject;
import com.lordalin.tinyhope.model.ElementType;
import com.lordalin.tinyhope.model.ExpressionsManager;
import com.lordalin.tinyhope.model.ForceArea;
import com.lordalin.tinyhope.model.ForceAreasManager;
import com.lordalin.tinyhope.model.GameActor;
import com.lordalin.tinyhope.model.Level;
import com.lordalin.tinyhope.model.LevelBodyElement;
import com.lordalin.tinyhope.model.LevelElement;
import com.lordalin.tinyhope.model.LevelJointElement;
import com.lordalin.tinyhope.model.LevelTriggerElement;
import com.lordalin.tinyhope.model.MainCharacter;
import com.lordalin.tinyhope.model.RepActor;
import com.lordalin.tinyhope.model.ToxicWaterActor;
import com.lordalin.tinyhope.screens.CheckpointActor;
import com.lordalin.tinyhope.screens.CoolerActor;
import com.lordalin.tinyhope.screens.LaserActor;
import com.lordalin.tinyhope.screens.MagnetActor;
import com.lordalin.tinyhope.screens.OverlayerActor;
import com.lordalin.tinyhope.screens.RobotActor;
import com.lordalin.tinyhope.screens.SpineActor;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.BodyEditorLoader;
import com.lordalin.tinyhope.util.ButtonQueryCallback;
import com.lordalin.tinyhope.util.Configuration;
import com.lordalin.tinyhope.util.Constants;
import com.lordalin.tinyhope.util.ControlManager;
import com.lordalin.tinyhope.util.FxHelper;
import com.lordalin.tinyhope.util.HelpManager;
import com.lordalin.tinyhope.util.LevelsManager;
import com.lordalin.tinyhope.util.ModalsHelper;
import com.lordalin.tinyhope.util.ScreenManager;
import com.lordalin.tinyhope.util.SoundsPlayer;
import com.lordalin.tinyhope.util.Tools;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GamePlayScreen implements Screen {

    /**
     * Selects the branch in process: when true, physics advances in whole FIXED_TIMESTEP steps and
     * actor poses are blended between them; when false, exactly one step runs per frame whatever
     * time has passed.
     */
    private boolean useFixedTimeStep = true;
    /**
     * Length of one physics step in seconds, 1/60 s, used by both branches of process.
     */
    private float FIXED_TIMESTEP = 1f / 60f;
    /**
     * Box2D solver iterations handed to World.step on each step; more iterations solve contacts
     * and joints more accurately at a higher cost per step.
     */
    private static final int velocityIterations = 8;
    private static final int positionIterations = 3;
    /**
     * Real time not yet turned into physics steps. After process subtracts the whole steps it
     * stays below one FIXED_TIMESTEP, and steps above the per-frame cap are dropped, not carried
     * over.
     */
    private float fixedTimestepAccumulator = 0;
    /**
     * Leftover time as a fraction of one step, in [0, 1); smoothStates uses it as the weight of
     * the newest body pose.
     */
    private float fixedTimestepAccumulatorRatio = 0;

    /**
     * Level being played; its component list is scanned by id lookups and walked every frame by
     * updateComponents.
     */
    private Level mLevel;
    private MainCharacter mMainCharacter;
    private Box2DDebugRenderer mDebugRenderer;
    /**
     * Camera of the level stage; updateCamera moves only its x position to follow the character.
     */
    private OrthographicCamera mCamera;
    /**
     * Stays null until the player picks a control scheme; while it is null, render keeps forcing
     * mPaused to true.
     */
    private ControlManager.ControlType mControlType;
    private World mWorld;
    /**
     * Stage for level actors, drawn through mCamera in game-world units.
     */
    private Stage mStageLevel;
    /**
     * Background stage with its own viewport, so it does not scroll with mCamera.
     */
    private Stage mStageBackground;
    /**
     * HUD stage in baseline pixel units; it holds the buttons, the thermometer and every modal,
     * and gets input first.
     */
    private Stage mStageHUD;
    private Stage mStageHelp;

    /**
     * mPaused stops input handling, physics and actor updates; mFrozenGame, set on win or loss,
     * stops only physics so the end animations still run.
     */
    private boolean mPaused;
    private boolean mFrozenGame;

    /**
     * Every BodyObject created for the level, clones and push-button parts included. Lookups scan
     * it in order and stop at the first match, so later entries with the same id are never
     * returned.
     */
    private ArrayList<BodyObject> mLevelBodies = new ArrayList<>();
    /**
     * Joints keyed by their level element; filled only after every body exists, and read by
     * updateMovingJoints, turnOnJoint and turnOffJoint.
     */
    private HashMap<LevelElement, Joint> mLevelJoints = new HashMap<>();
    /**
     * Latch shared by all switch buttons, so that holding push-down toggles a switch once instead
     * of once per frame.
     */
    private boolean mPushDownOneTime = false;
    /**
     * Holds the wind, water and magnet areas; the contact listener adds and removes the bodies
     * inside each area, and render applies the forces after drawing.
     */
    private ForceAreasManager mForceAreasManager = new ForceAreasManager();
    /**
     * Ids of trigger targets that can be switched; createLevelElements turns each one off after
     * setup, so they start inactive.
     */
    private ArrayList<Long> mTurnableIds = new ArrayList<>();
    /**
     * Ids of buttons whose level data says they start on; they are turned on without sound effects
     * once setup is done.
     */
    private ArrayList<Long> mButtonsIdOn = new ArrayList<>();

    /**
     * Null until createHelp runs, which happens only once a control type is known; every use
     * checks for null.
     */
    private HelpManager mHelpManager;

    /**
     * Builds the whole level. The body editor loader must be set before createLevelElements,
     * because complex elements and engines read their fixtures from it. createHUD runs before the
     * level elements, so the HUD actors exist before any help or modal is added.
     */
    public GamePlayScreen(Level level) {
        mLevel = level;
        // Draws bodies and inactive bodies only; render uses it only in test mode.
        mDebugRenderer = new Box2DDebugRenderer(true, false, false, true, false, false);
        mCamera = new OrthographicCamera(Tools.GAMEWORLD_WIDTH, Tools.GAMEWORLD_HEIGHT);
        // Gravity of 10 units per second squared pointing down along y; the second argument lets
        // resting bodies sleep.
        mWorld = new World(new Vector2(0, -10f), true);
        // process can step the world several times per frame and clears forces once at the end, so
        // forces applied before stepping act on every sub-step.
        mWorld.setAutoClearForces(false);
        mForceAreasManager.setGravity(mWorld.getGravity());
        // Only the level stage's viewport uses mCamera, so moving the camera scrolls the level
        // while the background stage keeps its own fixed camera.
        ExtendViewport port = new ExtendViewport(Tools.GAMEWORLD_WIDTH, Tools.GAMEWORLD_HEIGHT, Tools.GAMEWORLD_MAXWIDTH, Tools.GAMEWORLD_HEIGHT);
        port.setCamera(mCamera);
        mStageLevel = new Stage(port);

        mStageBackground = new Stage(new ExtendViewport(Tools.GAMEWORLD_WIDTH, Tools.GAMEWORLD_HEIGHT, Tools.GAMEWORLD_MAXWIDTH, Tools.GAMEWORLD_HEIGHT));
        // Keyboard shortcuts are handled before normal stage dispatch, so they work even when no
        // HUD actor has keyboard focus.
        mStageHUD = new Stage(new ExtendViewport(Tools.BASELINE_WIDTH, Tools.BASELINE_HEIGHT, Tools.MAX_WIDTH, Tools.BASELINE_HEIGHT)){
            @Override
            public boolean keyDown(int keyCode) {
                resolveKeyDown(keyCode);
                return super.keyDown(keyCode);
            }
        };
        mStageHelp = new Stage(new ExtendViewport(Tools.BASELINE_WIDTH, Tools.BASELINE_HEIGHT, Tools.MAX_WIDTH, Tools.BASELINE_HEIGHT));
        // Starts centred on the first screen width; updateCamera treats this exact x as never
        // placed and jumps straight to the character instead of easing.
        mCamera.position.set(Tools.GAMEWORLD_WIDTH / 2, Tools.GAMEWORLD_HEIGHT / 2, 0);
        AssetsHandler.bodyEditorLoader = new BodyEditorLoader(Gdx.files.internal("data/physics.json"));
        createBackground();
        createHUD();
        createLevelElements();
        createSounds();
        // With no saved control type, checkControl shows the controls modal instead, and that
        // modal's callback creates the help.
        if (ControlManager.getInstance().getControlType() != null) {
            createHelp();
        }
        checkControl();
        if (!Configuration.instant) {
            ScreenManager.getInstance().loadInterAd();
        }
        mWorld.setContactListener(new ContactListener() {
            // Number of blob-on-blob contacts touching right now: beginContact adds one and
            // endContact removes one.
            private int blobContactCounter = 0;

            @Override
            public void preSolve(Contact contact, Manifold oldManifold) {
                // Box2D calls preSolve only for touching, non-sensor fixtures. Here a blob that is
                // pushing down and holds nothing takes a plant or key as its inner body.
                Body a = contact.getFixtureA().getBody();
                Body b = contact.getFixtureB().getBody();
                // Non-null only when one body is BLOB and the other has user data containing
                // "plant" or "key".
                Body inner = getInnerElement(a, b);
                if (inner != null) {
                    if (mMainCharacter.mStateOfMatter instanceof Blob) {
                        if (mMainCharacter.isPushingDown()) {
                            if (mMainCharacter.mInnerBody == null) {
                                mMainCharacter.mInnerBody = inner;
                                if (mHelpManager != null) {
                                    mHelpManager.collectBody();
                                }
                            }
                        }
                    }
                    // The character can ask to pass through collectibles; disabling the contact in
                    // preSolve lasts only for the current step, so this must run on every step.
                    if (mMainCharacter.disabledContact) {
                        contact.setEnabled(false);
                    }
                }
            }

            public void postSolve(Contact contact, ContactImpulse impulse) {
            }

            // Called once when two fixtures start to overlap. The checks run in order, and the
            // crush check returns early, so the flag and scare checks are skipped on that call.
            public void beginContact(Contact contact) {
                Body a = contact.getFixtureA().getBody();
                Body b = contact.getFixtureB().getBody();
                if (mHelpManager != null) {
                    mHelpManager.beginContacts(a, b);
                }

                FxHelper.beginContact(a, b);
                if (mMainCharacter != null) {
                    // Each counter grows by one per solid, non-blob, non-collectible body touching
                    // that sensor; endContact subtracts the same amount, so a counter equals the
                    // number of such bodies overlapping that side.
                    mMainCharacter.mTopContact += checkContact(a, b, "SENSOR_TOP");
                    mMainCharacter.mBottomContact += checkContact(a, b, "SENSOR_BOTTOM");
                    mMainCharacter.mLeftContact += checkContact(a, b, "SENSOR_LEFT");
                    mMainCharacter.mRightContact += checkContact(a, b, "SENSOR_RIGHT");
                }
                if (isLoserElement(a, b)) {
                    lostGame(false);
                }
                // When one body is a force area, the other goes into that area's contact set.
                // Bodies not in mLevelBodies, such as the character's, get a fresh wrapper from
                // getBodyObjectByBody. If both bodies are areas, only a is treated as the area.
                if ("WIND".equals(a.getUserData()) || "WATER".equals(a.getUserData()) || "MAGNET".equals(a.getUserData())) {
                    BodyObject bo = getBodyObjectByBody(a);
                    BodyObject other = getBodyObjectByBody(b);
                    mForceAreasManager.addContactBody(bo, other);
                } else if ("WIND".equals(b.getUserData()) || "WATER".equals(b.getUserData()) || "MAGNET".equals(b.getUserData())) {
                    BodyObject bo = getBodyObjectByBody(b);
                    BodyObject other = getBodyObjectByBody(a);
                    mForceAreasManager.addContactBody(bo, other);
                }
                // The blob falling onto the sensor strip below the level counts as a normal loss.
                if ("LEVEL_BOTTOM".equals(a.getUserData()) && "BLOB".equals(b.getUserData()) ||
                        "LEVEL_BOTTOM".equals(b.getUserData()) && "BLOB".equals(a.getUserData())) {
                    lostGame(false);
                }
                // A sixth blob-on-blob contact while not paused (counter 6 > 5) counts as being
                // crushed and ends the level with the hard loss.
                if ("BLOB".equals(a.getUserData()) && "BLOB".equals(b.getUserData()) ||
                        "BLOB".equals(b.getUserData()) && "BLOB".equals(a.getUserData())) {
                    blobContactCounter++;
                    if (blobContactCounter > 5 && !mPaused) {
                        lostGame(true);
                        return;
                    }
                }
                // Touching the checkpoint flag wins. A checkpoint that starts switched off has its
                // body deactivated, so it cannot be touched until a trigger turns it on.
                if ("FLAG".equals(a.getUserData()) && "BLOB".equals(b.getUserData()) ||
                        "FLAG".equals(b.getUserData()) && "BLOB".equals(a.getUserData())) {
                    winGame();
                }
                if ("ROBOT".equals(a.getUserData()) && "SENSOR_DANGER".equals(b.getUserData()) ||
                        "ROBOT".equals(b.getUserData()) && "SENSOR_DANGER".equals(a.getUserData())) {
                    ExpressionsManager.getInstance().changeExpression(ExpressionsManager.ExpressionType.SCARE);
                }
            }

            // Mirrors beginContact: it takes bodies out of force areas, lowers the blob counter,
            // informs the help and takes back the sensor counts added on begin.
            public void endContact(Contact contact) {
                Body a = contact.getFixtureA().getBody();
                Body b = contact.getFixtureB().getBody();
                if ("WIND".equals(a.getUserData()) || "WATER".equals(a.getUserData()) || "MAGNET".equals(a.getUserData())) {
                    BodyObject bo = getBodyObjectByBody(a);
                    BodyObject other = getBodyObjectByBody(b);
                    mForceAreasManager.removeContactBody(bo, other);
                } else if ("WIND".equals(b.getUserData()) || "WATER".equals(b.getUserData()) || "MAGNET".equals(b.getUserData())) {
                    BodyObject bo = getBodyObjectByBody(b);
                    BodyObject other = getBodyObjectByBody(a);
                    mForceAreasManager.removeContactBody(bo, other);
                }
                if ("BLOB".equals(a.getUserData()) && "BLOB".equals(b.getUserData()) ||
                        "BLOB".equals(b.getUserData()) && "BLOB".equals(a.getUserData())) {
                    blobContactCounter--;
                }

                if (mHelpManager != null) {
                    mHelpManager.endContacts(a, b);
                }
                if (mMainCharacter != null) {
                    mMainCharacter.mTopContact -= checkContact(a, b, "SENSOR_TOP");
                    mMainCharacter.mBottomContact -= checkContact(a, b, "SENSOR_BOTTOM");
                    mMainCharacter.mLeftContact -= checkContact(a, b, "SENSOR_LEFT");
                    mMainCharacter.mRightContact -= checkContact(a, b, "SENSOR_RIGHT");
                }
            }
        });
        // The multiplexer asks the HUD stage first and stops at the first processor that handles
        // the event, so buttons, the thermometer and modals take precedence over the control
        // manager.
        ControlManager cm = ControlManager.getInstance();
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(mStageHUD);
        multiplexer.addProcessor(cm);
        Gdx.input.setInputProcessor(multiplexer);
    }

    /**
     * Returns 1 when one body carries the given sensor user data and the other is not BLOB, has a
     * non-sensor first fixture, and has no user data or user data without "plant" or "key";
     * otherwise 0. For example, SENSOR_BOTTOM against a plain box gives 1, but against a key it
     * gives 0. Only the first fixture of the other body is looked at.
     */
    private int checkContact(Body a, Body b, String sensor) {
        int result = 0;
        if (sensor.equals(a.getUserData()) && !"BLOB".equals(b.getUserData())) {
            if (!b.getFixtureList().get(0).isSensor()) {
                String userData = (String) b.getUserData();
                if (userData == null || !userData.contains("plant") && !userData.contains("key")) {
                    result = 1;
                }
            }
        } else if (sensor.equals(b.getUserData()) && !"BLOB".equals(a.getUserData()) && !a.getFixtureList().get(0).isSensor()) {
            String userData = (String) a.getUserData();
            if (userData == null || !userData.contains("plant") && !userData.contains("key")) {
                result = 1;
            }
        }

        return result;
    }

    /**
     * A single actor at the origin of the background stage, using the region named by the level.
     */
    private void createBackground() {
        GameActor bck = new GameActor(AssetsHandler.findRegion(mLevel.getBckgName()), new Vector2(0, 0));
        mStageBackground.addActor(bck);
    }

    /**
     * Builds the HUD: pause and reload buttons at the top left, the thermometer used to switch
     * states on the right, and a black overlay that fades in the scene.
     */
    private void createHUD() {
        final ClickListener pauseListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                pauseGamePlay();
            }
        };
        final ClickListener reloadListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Reload replaces this screen with a fresh one built from the level manager's
                // current level, not from this screen's own level.
                mLevel = LevelsManager.getCurrentLevel();
                ScreenManager.getInstance().changeScreen(new GamePlayScreen(mLevel));
            }
        };
        TextureRegionDrawable pause = new TextureRegionDrawable(AssetsHandler.findRegion("hud_pause"));
        TextureRegionDrawable pauseOver = new TextureRegionDrawable(AssetsHandler.findRegion("hud_pause_over"));
        ImageButton pauseBtn = new ImageButton(pause, pauseOver);
        // Buttons are placed 20 dip from the top-left corner, the reload button 120 dip from the
        // left edge.
        pauseBtn.setPosition(Tools.dipToPixel(20), mStageHUD.getHeight() - pauseBtn.getHeight() - Tools.dipToPixel(20));
        pauseBtn.addListener(pauseListener);
        mStageHUD.addActor(pauseBtn);
        TextureRegionDrawable reload = new TextureRegionDrawable(AssetsHandler.findRegion("hud_reload"));
        TextureRegionDrawable reloadOver = new TextureRegionDrawable(AssetsHandler.findRegion("hud_reload_over"));
        ImageButton reloadBtn = new ImageButton(reload, reloadOver);
        reloadBtn.setPosition(Tools.dipToPixel(120), mStageHUD.getHeight() - reloadBtn.getHeight() - Tools.dipToPixel(20));
        reloadBtn.addListener(reloadListener);
        mStageHUD.addActor(reloadBtn);
        // The name lets resolveKeyDown find the group for keyboard state changes.
        Group thermoGroup = new Group();
        thermoGroup.setName("thermoGroup");
        Image rearLayer = new Image(AssetsHandler.findRegion("thermo_rearlayer"));
        rearLayer.setTouchable(Touchable.disabled);
        thermoGroup.addActor(rearLayer);
        TextureAtlas.AtlasRegion tr = AssetsHandler.findRegion("thermo_feed_gas");
        Image fgas = new Image(tr);
        fgas.setName("thermo_gas");
        // Every layer uses the same formula based on the atlas offsets, so all regions line up
        // inside the rear layer's frame.
        fgas.setPosition(tr.offsetX, rearLayer.getHeight() + tr.offsetY - tr.getRegionHeight());
        // The three feed images are the touch targets; they start fully transparent, and
        // chooseState makes the one under the finger white.
        fgas.setColor(Color.CLEAR);
        thermoGroup.addActor(fgas);
        tr = AssetsHandler.findRegion("thermo_feed_blob");
        Image fblob = new Image(tr);
        fblob.setName("thermo_blob");
        fblob.setPosition(tr.offsetX, rearLayer.getHeight() + tr.offsetY - tr.getRegionHeight());
        fblob.setColor(Color.CLEAR);
        thermoGroup.addActor(fblob);
        tr = AssetsHandler.findRegion("thermo_feed_solid");
        Image fsolid = new Image(tr);
        fsolid.setName("thermo_solid");
        fsolid.setPosition(tr.offsetX, rearLayer.getHeight() + tr.offsetY - tr.getRegionHeight());
        fsolid.setColor(Color.CLEAR);
        thermoGroup.addActor(fsolid);
        thermoGroup.addListener(new ClickListener() {
            // Last feed image highlighted during the current touch, so dragging switches state
            // only when the finger enters a different image.
            private Actor mPreActor = null;

            private void chooseState(InputEvent event, float x, float y) {
                Group parent = (Group) event.getListenerActor();
                // Hit returns the touchable child under the point, or null; every other layer is
                // set untouchable, so only the feed images are returned.
                Actor a = parent.hit(x, y, true);
                // After a win or loss touches are ignored and the highlight stays as it was.
                if (mFrozenGame) {
                    return;
                }
                // Leaving an image, or moving onto empty space, clears the old highlight.
                if (mPreActor != null && mPreActor != a) {
                    mPreActor.setColor(Color.CLEAR);
                }
                // The state switch runs only when a new image is entered, not on every drag event
                // over the same one.
                if (a != null && a != mPreActor) {
                    a.setColor(Color.WHITE);
                    if ("thermo_gas".equals(a.getName())) {
                        switchToGas(parent);
                    } else if ("thermo_blob".equals(a.getName())) {
                        switchToBlob(parent);
                    } else if ("thermo_solid".equals(a.getName())) {
                        switchToSolid(parent);
                    }
                }
                mPreActor = a;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                chooseState(event, x, y);
                // Returning true claims the touch, so drag and touch-up events reach this
                // listener.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                chooseState(event, x, y);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Releasing the touch clears the highlight; the chosen state stays.
                if (mPreActor != null) {
                    mPreActor.setColor(Color.CLEAR);
                    mPreActor = null;
                }
            }
        });
        // Mercury layers show the current state: solid is never faded, blob and gas are faded in
        // and out by the switch methods.
        tr = AssetsHandler.findRegion("thermo_merc_solid");
        Image merc_solid = new Image(tr);
        merc_solid.setName("thermo_merc_solid");
        merc_solid.setTouchable(Touchable.disabled);
        merc_solid.setPosition(tr.offsetX, rearLayer.getHeight() + tr.offsetY - tr.getRegionHeight());
        thermoGroup.addActor(merc_solid);
        tr = AssetsHandler.findRegion("thermo_merc_blob");
        Image merc_blob = new Image(tr);
        merc_blob.setName("thermo_merc_blob");
        merc_blob.setTouchable(Touchable.disabled);
        merc_blob.setPosition(tr.offsetX, rearLayer.getHeight() + tr.offsetY - tr.getRegionHeight());
        thermoGroup.addActor(merc_blob);
        tr = AssetsHandler.findRegion("thermo_merc_gas");
        Image merc_gas = new Image(tr);
        merc_gas.setName("thermo_merc_gas");
        merc_gas.setTouchable(Touchable.disabled);
        merc_gas.setPosition(tr.offsetX, rearLayer.getHeight() + tr.offsetY - tr.getRegionHeight());
        thermoGroup.addActor(merc_gas);
        // Gas mercury starts transparent while blob mercury is opaque, which matches the display
        // shown for the blob state.
        merc_gas.setColor(new Color(1, 1, 1, 0));
        // The tube image is added after the mercury, so it is drawn on top of it.
        tr = AssetsHandler.findRegion("thermo_tube");
        Image tube = new Image(tr);
        tube.setTouchable(Touchable.disabled);
        tube.setPosition(tr.offsetX, rearLayer.getHeight() + tr.offsetY - tr.getRegionHeight());
        thermoGroup.addActor(tube);
        // The indicator image whose drawable the switch methods replace with the region for the
        // new state.
        tr = AssetsHandler.findRegion("thermo_iso_blob");
        Image iso = new Image(tr);
        iso.setName("thermo_iso");
        iso.setTouchable(Touchable.disabled);
        iso.setPosition(tr.offsetX, rearLayer.getHeight() + tr.offsetY - tr.getRegionHeight());
        thermoGroup.addActor(iso);
        // The group is right-aligned on the HUD, 400 dip above the bottom.
        thermoGroup.setPosition(mStageHUD.getWidth() - rearLayer.getWidth(), Tools.dipToPixel(400));
        mStageHUD.addActor(thermoGroup);

        OverlayerActor ola = new OverlayerActor(0, 0, mStageHUD.getWidth(), mStageHUD.getHeight(), new Color(0, 0, 0, 1));
        // Fades from opaque black to clear in 0.75 s, then removes itself.
        ola.addAction(Actions.sequence(Actions.fadeOut(0.75f), Actions.removeActor()));
        mStageHUD.addActor(ola);
    }

    /**
     * Makes actors and bodies for each level element by type. Joints are held back until all
     * bodies exist. Afterwards turnable targets are switched off, buttons marked as initially on
     * are applied, and the ceiling and bottom boundary are added.
     */
    private void createLevelElements() {
        List<LevelElement> elements = mLevel.getComponents();
        List<LevelJointElement> joints = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            final LevelElement mle = elements.get(i);
            // Each blob element creates a MainCharacter; if there are several, the field keeps the
            // last one made.
            if (mle.getElementType().isBlob()) {
                float x, y;
                x = Tools.toGameWorldScale(mle.x);
                y = Tools.toGameWorldScale(mle.y);
                mMainCharacter = new MainCharacter(mWorld, mCamera, new Vector2(x, y));
                mStageLevel.addActor(mMainCharacter);
            } else if (mle.getElementType().isCooler()) {
                createCooler(mle);
            } else if (mle.getElementType().isMagnet()) {
                createMagnet(mle);
            } else if (mle.getElementType().isCheckpoint()) {
                createCheckpoint(mle);
            } else if (mle.getElementType().isToxicWater()) {
                createToxicWater(mle);
            } else if (mle.getElementType().isRobot()) {
                createRobot(mle);
            } else if (mle.getElementType().isLaser()) {
                createLaser((LevelBodyElement) mle);
            } else if (mle.getElementType().isEngine()) {
                createEngine(mle);
            } else if (mle.getElementType().mCategory == ElementType.ElementCategory.JOINT) {
                joints.add((LevelJointElement) mle);
            } else if (mle.getElementType().mCategory == ElementType.ElementCategory.TRIGGER) {
                LevelTriggerElement lte = (LevelTriggerElement) mle;
                if (mle.getElementType().isPushButton()) {
                    createPushButton(lte);
                } else if (mle.getElementType().isSwitchButton()) {
                    createSwitchButton(lte);
                } else if (mle.getElementType().isKeyButton()) {
                    createKeyButton(lte);
                }
                // Runs for every trigger, even one that matches none of the three button types.
                checkTurnables(lte);
            } else if (mle.getElementType().mCategory == ElementType.ElementCategory.BODY) {
                // A body element with a set size is drawn only as a repeated texture; it gets no
                // physics body and no BodyObject.
                if (mle.desiredWidth > 0 || mle.desiredHeight > 0) {
                    float x = mle.x * Tools.GAMEWORLD_SCALE;
                    float y = mle.y * Tools.GAMEWORLD_SCALE;
                    TextureAtlas.AtlasRegion tex = AssetsHandler.findRegion(mle.getElementType().mKeyTexReg);
                    RepActor tp = new RepActor(mCamera, tex, x, y, mle.desiredWidth, mle.desiredHeight);
                    mStageLevel.addActor(tp);
                } else {
                    if (mle.getElementType().isComplex()) {
                        LevelBodyElement lbe = (LevelBodyElement) mle;
                        BodyObject bo = createComplexElement(lbe);
                        mLevelBodies.add(bo);
                    } else if (!mle.getElementType().isComplex()) {
                        BodyObject bo = createBoxElement((LevelBodyElement) mle);
                        mLevelBodies.add(bo);
                    }
                }
            }
            // Light overlay: a child image named lightOn, fully transparent, which turnOn and
            // turnOff fade. Subtracting the actor's centre places the image relative to the
            // actor's drawing origin. This needs a BodyObject whose actor is a GameActor.
            if (mle.getElementType().hasLight()) {
                TextureAtlas.AtlasRegion tex = AssetsHandler.findRegion(mle.getElementType().mKey + "_on");
                GameActor bodyActor = (GameActor) getBodyObjectById(mle.id).mActor;
                Image light = new Image(tex);
                light.setName("lightOn");
                light.setPosition(-bodyActor.getCenter().x + tex.offsetX * Tools.GAMEWORLD_SCALE, -bodyActor.getCenter().y + tex.offsetY * Tools.GAMEWORLD_SCALE);
                light.setScale(Tools.GAMEWORLD_SCALE);
                light.setColor(1, 1, 1, 0);
                bodyActor.addActor(light);
            }
        }
        // Every body now exists, so joint bodies can be found by id.
        for (LevelJointElement lje : joints) {
            Joint joint = createJoint(lje);
            mLevelJoints.put(lje, joint);
        }
        // Targets start switched off. An id with no BodyObject is taken as a joint and given its
        // off action. A checkpoint body is deactivated so the flag cannot be reached; coolers and
        // magnets are marked inactive and their actors turned off; lasers turn off the LaserActor
        // child.
        for (Long id : mTurnableIds) {
            BodyObject bo = getBodyObjectById(id);
            if (bo == null) {
                LevelElement lelm = getLevelElement(id);
                turnOffJoint(lelm);
                continue;
            }
            if (bo.mActor instanceof CheckpointActor) {
                bo.mBody.setActive(false);
                CheckpointActor ca = (CheckpointActor) bo.mActor;
                ca.setTurnable();
            } else if (bo.mActor instanceof CoolerActor) {
                bo.mActive = false;
                CoolerActor ca = (CoolerActor) bo.mActor;
                ca.turnOff();
            } else if (bo.mActor instanceof MagnetActor) {
                bo.mActive = false;
                MagnetActor ma = (MagnetActor) bo.mActor;
                ma.turnOff();
            } else if (bo.mActor.getName() != null && bo.mActor.getName().contains("laser")) {
                Group agp = (Group) bo.mActor;
                LaserActor la = (LaserActor) agp.getChildren().get(0);
                la.turnOff();
            } else {
                bo.mActive = false;
            }
        }
        // Initial-on buttons are applied without sound effects; this also raises each target's
        // triggerCounter as a real press would.
        for (Long idI : mButtonsIdOn) {
            turnOn((LevelTriggerElement) getLevelElement(idI), false);
        }
        createTopAndBottom();
    }

    private void createHelp() {
        // The help manager gets the help stage and the world, and builds its content from the
        // level.
        mHelpManager = new HelpManager(mStageHelp, mWorld);
        mHelpManager.createHelp(mLevel);
    }

    private void createSounds() {
        SoundsPlayer.getInstance().playFadeMusic(Tools.getThemeGameplayMusic());
    }

    /**
     * Records each target of this trigger that is a joint, checkpoint, cooler, magnet or laser. A
     * target shared by several triggers is added once per trigger, and the switch-off loop simply
     * handles it again.
     */
    private void checkTurnables(LevelTriggerElement lte) {
        for (Long idI : lte.mElementsIds) {
            LevelElement lelm = getLevelElement(idI);
            if (lelm.getElementType().mCategory == ElementType.ElementCategory.JOINT ||
                    lelm.getElementType().isCheckpoint() ||
                    lelm.getElementType().isCooler() ||
                    lelm.getElementType().isMagnet() ||
                    lelm.getElementType().isLaser()) {
                mTurnableIds.add(lelm.id);
            }
        }
    }

    /**
     * Builds a box body sized to an atlas region at level coordinates plus the region's pixel
     * offsets, with a matching GameActor on the level stage. The caller sets the id and user data
     * and adds the result to mLevelBodies.
     */
    private BodyObject createShape(String atlReg, BodyDef.BodyType bodyType, float x, float y, float angle, boolean sensor) {
        BodyObject bodyObj = new BodyObject();
        TextureAtlas.AtlasRegion tex = AssetsHandler.findRegion(atlReg);
        x += tex.offsetX;
        y += tex.offsetY;
        float tWidth = tex.getRegionWidth();
        float tHeight = tex.getRegionHeight();

        PolygonShape shape = new PolygonShape();
        // setAsBox takes half-extents centred on the body, so the body is placed half a box up and
        // right of the corner; a 100x40 px region gives half-extents of 50 and 20 times
        // GAMEWORLD_SCALE. mInitPosition keeps the lower-left corner.
        float hwidth = tWidth * Tools.GAMEWORLD_SCALE / 2;
        float hheight = tHeight * Tools.GAMEWORLD_SCALE / 2;
        shape.setAsBox(hwidth, hheight);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = bodyType;
        bodyDef.position.x = hwidth + Tools.toGameWorldScale(x);
        bodyDef.position.y = hheight + Tools.toGameWorldScale(y);
        bodyDef.angle = angle * MathUtils.degreesToRadians;

        bodyObj.mBody = mWorld.createBody(bodyDef);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.isSensor = sensor;
        fixtureDef.shape = shape;

        bodyObj.mBody.createFixture(fixtureDef);
        // The fixture holds its own copy of the shape, so the shape can be disposed right after
        // createFixture.
        shape.dispose();

        bodyObj.mInitPosition = new Vector2(Tools.toGameWorldScale(x), Tools.toGameWorldScale(y));
        bodyObj.mActor = new GameActor(tex);
        mStageLevel.addActor(bodyObj.mActor);

        return bodyObj;
    }

    /**
     * Builds a single-box body for a plain level element. Clone elements come through here as
     * well, both at load time and each time updateComponents spawns a copy.
     */
    private BodyObject createBoxElement(LevelBodyElement lbe) {
        BodyObject bodyObj = new BodyObject();
        bodyObj.mId = lbe.id;
        // The region is copied, so flipping it does not change the shared atlas region; flip
        // toggles the flag, so it is asked for only when the element wants a flip the region does
        // not have yet.
        TextureRegion tex = new TextureRegion(AssetsHandler.findRegion(lbe.getElementType().mKeyTexReg));
        tex.flip((lbe.flipX && !tex.isFlipX()), (lbe.flipY && !tex.isFlipY()));
        float tWidth = tex.getRegionWidth();
        float tHeight = tex.getRegionHeight();

        PolygonShape shape = new PolygonShape();
        float hwidth = tWidth * Tools.GAMEWORLD_SCALE / 2;
        float hheight = tHeight * Tools.GAMEWORLD_SCALE / 2;
        shape.setAsBox(hwidth, hheight);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = lbe.bodyType;
        bodyDef.position.x = hwidth + Tools.toGameWorldScale(lbe.x);
        bodyDef.position.y = hheight + Tools.toGameWorldScale(lbe.y);
        bodyDef.angle = lbe.angle * MathUtils.degreesToRadians;
        bodyDef.fixedRotation = lbe.fixedRotation;

        bodyObj.mBody = mWorld.createBody(bodyDef);
        // The element key becomes the user data that contact checks compare against, such as
        // "cloves" or "lab_spike". Clone elements replace it with CLONE_ZONE_X, so the spawn-area
        // query in updateComponents can see a copy still sitting there.
        bodyObj.mBody.setUserData(lbe.getElementType().mKey);
        if (lbe.cloneTime > -1) {
            bodyObj.mBody.setUserData("CLONE_ZONE_X");
        }
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = lbe.density;
        fixtureDef.friction = lbe.friction;
        fixtureDef.restitution = lbe.restitution;
        // Non-colliding elements become sensors: they report contacts but do not push bodies.
        fixtureDef.isSensor = !lbe.collider;
        // Box2D collision filter bits are 16-bit, hence the casts to short.
        fixtureDef.filter.categoryBits = (short) lbe.getElementType().mCategoryBits;
        fixtureDef.filter.maskBits = (short) lbe.getElementType().mMaskBits;
        bodyObj.mBody.createFixture(fixtureDef);
        shape.dispose();

        bodyObj.mInitPosition = new Vector2(Tools.toGameWorldScale(lbe.x), Tools.toGameWorldScale(lbe.y));
        bodyObj.mActor = new GameActor(tex);
        mStageLevel.addActor(bodyObj.mActor);

        return bodyObj;
    }

    /**
     * Builds a body whose polygon fixtures come from the body editor data, scaled to the region
     * width in world units, and an actor that shares the same origin, so the sprite and fixtures
     * line up.
     */
    private BodyObject createComplexElement(LevelBodyElement lbe) {
        BodyObject bodyObj = new BodyObject();
        bodyObj.mId = lbe.id;
        TextureRegion tex = new TextureRegion(AssetsHandler.findRegion(lbe.getElementType().mKeyTexReg));
        tex.flip((lbe.flipX && !tex.isFlipX()), (lbe.flipY && !tex.isFlipY()));
        // The sign follows the region's final flip state; a negative scale passed to attachFixture
        // mirrors the fixtures on that axis.
        int flipX = (!tex.isFlipX()) ? 1 : -1;
        int flipY = (!tex.isFlipY()) ? 1 : -1;
        float tWidth = tex.getRegionWidth() * Tools.GAMEWORLD_SCALE;
        // The loader's origin is in world units for the given width; placing the body at level
        // position plus origin puts the sprite's lower-left corner at the level position.
        Vector2 origin = new Vector2(AssetsHandler.bodyEditorLoader.getOrigin(lbe.getElementType().mKeyFixture, tWidth).cpy());

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = lbe.bodyType;
        bodyDef.position.x = origin.x + Tools.toGameWorldScale(lbe.x);
        bodyDef.position.y = origin.y + Tools.toGameWorldScale(lbe.y);
        bodyDef.angle = lbe.angle * MathUtils.degreesToRadians;
        bodyDef.fixedRotation = lbe.fixedRotation;
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = lbe.density;
        fixtureDef.friction = lbe.friction;
        fixtureDef.restitution = lbe.restitution;
        fixtureDef.isSensor = !lbe.collider;
        fixtureDef.filter.categoryBits = (short) lbe.getElementType().mCategoryBits;
        fixtureDef.filter.maskBits = (short) lbe.getElementType().mMaskBits;
        bodyObj.mBody = mWorld.createBody(bodyDef);
        bodyObj.mBody.setAngularDamping(lbe.angularDamping);
        bodyObj.mBody.setUserData(lbe.getElementType().mKey);
        AssetsHandler.bodyEditorLoader.attachFixture(bodyObj.mBody, lbe.getElementType().mKeyFixture, fixtureDef,
                tWidth * flipX, tWidth * flipY);
        bodyObj.mInitPosition = new Vector2(Tools.toGameWorldScale(lbe.x), Tools.toGameWorldScale(lbe.y));
        bodyObj.mActor = new GameActor(tex, origin);
        mStageLevel.addActor(bodyObj.mActor);

        return bodyObj;
    }

    /**
     * Joins the bodies with ids compAId and compBId at the centre of the joint's own texture.
     * Returns null for joint types not handled here.
     */
    private Joint createJoint(LevelJointElement lje) {
        Body bodyA = getBodyById(lje.compAId);
        Body bodyB = getBodyById(lje.compBId);
        Sprite tex = new Sprite(AssetsHandler.findRegion(lje.getElementType().mKeyTexReg));
        float x = Tools.toGameWorldScale(lje.x) + (tex.getWidth() * Tools.GAMEWORLD_SCALE / 2);
        float y = Tools.toGameWorldScale(lje.y) + (tex.getHeight() * Tools.GAMEWORLD_SCALE / 2);
        //static sensor body as anchor when there is no second body
        if (bodyB == null) {
            // When there is no second body, a 1x1 static sensor at the joint centre serves as the
            // fixed anchor.
            PolygonShape shape = new PolygonShape();
            shape.setAsBox(0.5f, 0.5f);
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;
            bodyDef.position.x = x;
            bodyDef.position.y = y;
            bodyB = mWorld.createBody(bodyDef);
            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;
            fixtureDef.isSensor = true;
            bodyB.createFixture(fixtureDef);
            shape.dispose();
        }
        Joint joint = null;
        if (lje.jointType == LevelJointElement.JointType.ANGULAR) {
            RevoluteJointDef jointDef = new RevoluteJointDef();
            // The revolute anchor is the joint centre; limits are stored in degrees and converted
            // to radians.
            jointDef.initialize(bodyA, bodyB, new Vector2(x, y));
            jointDef.enableLimit = lje.limit;
            jointDef.enableMotor = lje.motor;
            jointDef.lowerAngle = lje.limitLower * MathUtils.degreesToRadians;
            jointDef.upperAngle = lje.limitUpper * MathUtils.degreesToRadians;
            jointDef.maxMotorTorque = lje.motorForce;
            jointDef.motorSpeed = lje.motorSpeed;
            joint = mWorld.createJoint(jointDef);
        } else if (lje.jointType == LevelJointElement.JointType.LINEAR) {
            // The -90 offset makes angle 0 point down: cos(-90) = 0 and sin(-90) = -1 give axis
            // (0, -1), while angle 90 gives (1, 0). Translation limits are used as stored.
            final float offSetAngle = -90;
            float axisX = MathUtils.cosDeg(lje.angle + offSetAngle);
            float axisY = MathUtils.sinDeg(lje.angle + offSetAngle);
            PrismaticJointDef jointDef = new PrismaticJointDef();
            jointDef.initialize(
                    bodyA, bodyB, new Vector2(x, y),
                    new Vector2(axisX, axisY));
            jointDef.enableLimit = lje.limit;
            jointDef.enableMotor = lje.motor;
            jointDef.lowerTranslation = lje.limitLower;
            jointDef.upperTranslation = lje.limitUpper;
            jointDef.maxMotorForce = lje.motorForce;
            jointDef.motorSpeed = lje.motorSpeed;
            joint = mWorld.createJoint(jointDef);
        } else if (lje.jointType == LevelJointElement.JointType.PULLEY) {
            // Each pulley ground anchor sits above its body's centre, at the joint's height, with
            // a ratio of 1, so rope gained on one side is lost on the other.
            Vector2 anchorA = bodyA.getWorldCenter();
            Vector2 anchorB = bodyB.getWorldCenter();
            Vector2 groundA = new Vector2(anchorA.x, y);
            Vector2 groundB = new Vector2(anchorB.x, y);
            PulleyJointDef jointDef = new PulleyJointDef();
            jointDef.initialize(
                    bodyA, bodyB, groundA,
                    groundB, anchorA, anchorB, 1);
            joint = mWorld.createJoint(jointDef);
        }

        return joint;
    }

    /**
     * Makes a push button from two sensor bodies: a dynamic "_over" part carrying the trigger id,
     * and a static "_base" part tagged PUSH_BUTTON_BASE_ plus the id, which turnOn and turnOff
     * look up by user data to swap its texture. Presses are detected by the area query in
     * updateComponents, not by this joint.
     */
    private void createPushButton(LevelTriggerElement lte) {
        BodyObject overB = createShape(lte.getElementType().mKey + "_over", BodyDef.BodyType.DynamicBody, lte.x, lte.y, lte.angle, true);
        overB.mId = lte.id;
        mLevelBodies.add(overB);

        BodyObject baseB = createShape(lte.getElementType().mKey + "_base", BodyDef.BodyType.StaticBody, lte.x, lte.y, lte.angle, true);
        baseB.mBody.setUserData("PUSH_BUTTON_BASE_" + lte.id);
        mLevelBodies.add(baseB);

        final float offSetAngle = -90;
        float axisX = MathUtils.cosDeg(lte.angle + offSetAngle);
        float axisY = MathUtils.sinDeg(lte.angle + offSetAngle);
        PrismaticJointDef jointDef = new PrismaticJointDef();
        jointDef.initialize(
                overB.mBody, baseB.mBody, overB.mBody.getWorldCenter(),
                new Vector2(axisX, axisY));
        // The motor, speed 0.5 and at most force 100, drives the translation toward the upper
        // limit of 0; the limit allows 0.2 of travel, down to -0.2.
        jointDef.motorSpeed = 0.5f;
        jointDef.maxMotorForce = 100;
        jointDef.enableMotor = true;
        jointDef.upperTranslation = 0;
        jointDef.lowerTranslation = -0.2f;
        jointDef.enableLimit = true;
        lte.mButtonJoint = (PrismaticJoint) mWorld.createJoint(jointDef);
        if (lte.initStateOn) {
            mButtonsIdOn.add(lte.id);
        }
    }

    /**
     * Static sensor with no user data; updateComponents finds presses with an area query over its
     * initial rectangle. Unlike createShape, atlas offsets are not added to the position.
     */
    private void createSwitchButton(LevelTriggerElement lte) {
        BodyObject bodyObj = new BodyObject();
        bodyObj.mId = lte.id;
        TextureAtlas.AtlasRegion tex = AssetsHandler.findRegion(lte.getElementType().mKeyTexReg);
        float x = lte.x;
        float y = lte.y;
        float angle = lte.angle;
        float tWidth = tex.getRegionWidth();
        float tHeight = tex.getRegionHeight();

        PolygonShape shape = new PolygonShape();
        float hwidth = tWidth * Tools.GAMEWORLD_SCALE / 2;
        float hheight = tHeight * Tools.GAMEWORLD_SCALE / 2;
        shape.setAsBox(hwidth, hheight);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.x = hwidth + Tools.toGameWorldScale(x);
        bodyDef.position.y = hheight + Tools.toGameWorldScale(y);
        bodyDef.angle = angle * MathUtils.degreesToRadians;

        bodyObj.mBody = mWorld.createBody(bodyDef);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;
        bodyObj.mBody.createFixture(fixtureDef);
        shape.dispose();

        bodyObj.mInitPosition = new Vector2(Tools.toGameWorldScale(x), Tools.toGameWorldScale(y));
        bodyObj.mActor = new GameActor(tex);
        mStageLevel.addActor(bodyObj.mActor);
        mLevelBodies.add(bodyObj);
        if (lte.initStateOn) {
            mButtonsIdOn.add(lte.id);
        }
    }

    /**
     * Same static sensor as a switch button, plus a hidden lightOn child that turnOn and turnOff
     * fade when a matching key is delivered.
     */
    private void createKeyButton(LevelTriggerElement lte) {
        BodyObject bodyObj = new BodyObject();
        bodyObj.mId = lte.id;
        TextureAtlas.AtlasRegion tex = AssetsHandler.findRegion(lte.getElementType().mKeyTexReg);
        float x = lte.x;
        float y = lte.y;
        float angle = lte.angle;
        float tWidth = tex.getRegionWidth();
        float tHeight = tex.getRegionHeight();

        PolygonShape shape = new PolygonShape();
        float hwidth = tWidth * Tools.GAMEWORLD_SCALE / 2;
        float hheight = tHeight * Tools.GAMEWORLD_SCALE / 2;
        shape.setAsBox(hwidth, hheight);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.x = hwidth + Tools.toGameWorldScale(x);
        bodyDef.position.y = hheight + Tools.toGameWorldScale(y);
        bodyDef.angle = angle * MathUtils.degreesToRadians;

        bodyObj.mBody = mWorld.createBody(bodyDef);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;
        bodyObj.mBody.createFixture(fixtureDef);
        shape.dispose();

        bodyObj.mInitPosition = new Vector2(Tools.toGameWorldScale(x), Tools.toGameWorldScale(y));
        GameActor ga = new GameActor(tex);
        TextureAtlas.AtlasRegion tex2 = AssetsHandler.findRegion(lte.getElementType().mKeyTexReg + "_on");
        Image ion = new Image(tex2);
        ion.setName("lightOn");
        // Placed relative to the actor's centre and scaled to world units, the same way as the
        // light overlays in createLevelElements.
        ion.setPosition(-ga.getCenter().x + tex2.offsetX * Tools.GAMEWORLD_SCALE, -ga.getCenter().y + tex2.offsetY * Tools.GAMEWORLD_SCALE);
        ion.setScale(Tools.GAMEWORLD_SCALE);
        ion.setColor(1, 1, 1, 0);
        ga.addActor(ion);
        bodyObj.mActor = ga;
        mStageLevel.addActor(bodyObj.mActor);
        mLevelBodies.add(bodyObj);
        if (lte.initStateOn) {
            mButtonsIdOn.add(lte.id);
        }
    }

    /**
     * Places a WIND sensor area, half-extents 2.5 by 10, beside the cooler along its rotated up
     * direction. At angle 0, xOff = sin(0)*10 = 0 and yOff = cos(0)*10 = 10, so the area's centre
     * is 10 above the cooler's centre and its lower edge sits there. At angle 90, xOff = -10, so
     * the area lies to the left.
     */
    private void createCooler(LevelElement lelm) {
        BodyObject bodyObj = new BodyObject();
        bodyObj.mId = lelm.id;
        CoolerActor actor = new CoolerActor();
        float halfWidth = actor.getOriginalWidth() / 2;
        float halfHeight = actor.getOriginalHeight() / 2;
        Vector2 center = new Vector2(halfWidth, halfHeight);
        Vector2 anchor = new Vector2(Tools.toGameWorldScale(lelm.x), Tools.toGameWorldScale(lelm.y));
        // Added before its body is set; the list holds the same object, so later fields still show
        // up in lookups.
        mLevelBodies.add(bodyObj);
        //wind area
        float width = 2.5f;
        float height = 10f;
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(width, height);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyObj.mBody = mWorld.createBody(bodyDef);
        bodyObj.mBody.setUserData("WIND");
        float xOff = MathUtils.sinDeg(-lelm.angle) * 10;
        float yOff = MathUtils.cosDeg(-lelm.angle) * 10;
        bodyObj.mBody.setTransform(anchor.x + center.x + xOff, anchor.y + center.y + yOff, lelm.angle * MathUtils.degreesToRadians);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 1.0f;
        fixtureDef.isSensor = true;
        bodyObj.mBody.createFixture(fixtureDef);

        shape.dispose();

        actor.setRotation(lelm.angle);
        // The actor's centre gets the same offset as the body, so the drawn wind matches the area.
        actor.setCenter(new Vector2(center.x + xOff, center.y + yOff));
        bodyObj.mActor = actor;
        mStageLevel.addActor(bodyObj.mActor);
        // Registered as a wind area; while its BodyObject is marked inactive it is left off by the
        // switch-on logic.
        mForceAreasManager.addArea(bodyObj, ForceArea.ForceType.WIND);
    }

    /**
     * One body with two fixtures: a MAGNET sensor field, half-extents 2.5 by 10, and a solid base,
     * half-extents 2.5 by 1, centred 9 below the body origin, so the base covers the lower end of
     * the field from -10 to -8. The body is moved by the same rotated offset as a cooler.
     */
    private void createMagnet(LevelElement lelm) {
        LevelBodyElement lbe = (LevelBodyElement) lelm;
        BodyObject bodyObj = new BodyObject();
        bodyObj.mId = lelm.id;
        mLevelBodies.add(bodyObj);
        //magnetic area
        float width = 2.5f;
        float height = 10f;
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(width, height);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = lbe.bodyType;
        bodyObj.mBody = mWorld.createBody(bodyDef);
        bodyObj.mBody.setUserData("MAGNET");
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = lbe.density;
        fixtureDef.friction = lbe.friction;
        fixtureDef.restitution = lbe.restitution;
        fixtureDef.isSensor = true;
        bodyObj.mBody.createFixture(fixtureDef);

        shape.dispose();
        //solid base
        PolygonShape ps2 = new PolygonShape();
        ps2.setAsBox(2.5f, 1f, new Vector2(0, -9f), 0f);
        FixtureDef fixtureDef2 = new FixtureDef();
        fixtureDef2.shape = ps2;
        fixtureDef2.friction = 0.25f;
        fixtureDef2.density = 0;
        bodyObj.mBody.createFixture(fixtureDef2);
        ps2.dispose();
        TextureRegion tex = new TextureRegion(AssetsHandler.findRegion(lelm.getElementType().mKeyTexReg));
        width = tex.getRegionWidth() / 2 * Tools.GAMEWORLD_SCALE;
        height = tex.getRegionHeight() / 2 * Tools.GAMEWORLD_SCALE;
        Vector2 center = new Vector2(width, height);
        Vector2 anchor = new Vector2(Tools.toGameWorldScale(lelm.x), Tools.toGameWorldScale(lelm.y));
        float xOff = MathUtils.sinDeg(-lelm.angle) * 10;
        float yOff = MathUtils.cosDeg(-lelm.angle) * 10;
        bodyObj.mBody.setTransform(anchor.x + center.x + xOff, anchor.y + center.y + yOff, lelm.angle * MathUtils.degreesToRadians);
        MagnetActor ma = new MagnetActor();
        // The actor's origin is set to the offset used for the body.
        ma.setOrigin(xOff, yOff);
        bodyObj.mActor = ma;
        mStageLevel.addActor(bodyObj.mActor);
        mForceAreasManager.addArea(bodyObj, ForceArea.ForceType.MAGNET);
    }

    /**
     * The actor is placed at the element's centre. The FLAG sensor is 1.5 units narrower on each
     * side than the texture, so the blob must move well onto the checkpoint before beginContact
     * calls winGame.
     */
    private void createCheckpoint(LevelElement lelm) {
        CheckpointActor cpa = new CheckpointActor(lelm.elementTypeKey);
        TextureAtlas.AtlasRegion tex = AssetsHandler.findRegion(lelm.getElementType().mKeyTexReg);
        float width = tex.getRegionWidth() * Tools.GAMEWORLD_SCALE;
        float height = tex.getRegionHeight() * Tools.GAMEWORLD_SCALE;
        float halfWidth = (width / 2);
        float halfHeight = (height / 2);
        cpa.setPosition(Tools.toGameWorldScale(lelm.x) + halfWidth, Tools.toGameWorldScale(lelm.y) + halfHeight);
        mStageLevel.addActor(cpa);

        PolygonShape shape = new PolygonShape();
        shape.setAsBox(halfWidth - 1.5f, halfHeight);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.x = halfWidth + Tools.toGameWorldScale(lelm.x);
        bodyDef.position.y = halfHeight + Tools.toGameWorldScale(lelm.y);
        bodyDef.angle = lelm.angle * MathUtils.degreesToRadians;

        Body bodyFlag = mWorld.createBody(bodyDef);
        bodyFlag.setUserData("FLAG");
        BodyObject bodyObj = new BodyObject();
        bodyObj.mId = lelm.id;
        bodyObj.mBody = bodyFlag;
        bodyObj.mActor = cpa;
        mLevelBodies.add(bodyObj);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;
        bodyFlag.createFixture(fixtureDef);
        shape.dispose();
    }

    /**
     * The drawn water is sized from the level's set width and height. The sensor is 1.35 dip
     * shorter, so its top edge sits just below the drawn surface. WATER user data makes it both a
     * loss on blob contact and a water force area.
     */
    private void createToxicWater(LevelElement lelm) {
        float x, y;
        x = Tools.toGameWorldScale(lelm.x);
        y = Tools.toGameWorldScale(lelm.y);
        ToxicWaterActor tw = new ToxicWaterActor(mCamera, x, y, lelm.desiredWidth, lelm.desiredHeight);
        mStageLevel.addActor(tw);
        BodyObject bodyObj = new BodyObject();
        bodyObj.mId = lelm.id;
        bodyObj.mActor = tw;

        float realWidth = tw.getWidth();
        float realHeight = tw.getHeight() - Tools.dipToPixel(1.35f);
        PolygonShape shape = new PolygonShape();
        float hwidth = realWidth / 2;
        float hheight = realHeight / 2;
        shape.setAsBox(hwidth, hheight);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.x = hwidth + Tools.toGameWorldScale(lelm.x);
        bodyDef.position.y = hheight + Tools.toGameWorldScale(lelm.y);
        bodyDef.angle = lelm.angle * MathUtils.degreesToRadians;

        bodyObj.mBody = mWorld.createBody(bodyDef);
        bodyObj.mBody.setUserData("WATER");
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;
        bodyObj.mBody.createFixture(fixtureDef);
        shape.dispose();
        mLevelBodies.add(bodyObj);
        mForceAreasManager.addArea(bodyObj, ForceArea.ForceType.WATER);
    }

    /**
     * The robot body has ROBOT user data: blob contact loses, a danger sensor contact triggers the
     * scare face, and when a reversing prismatic joint has it as body A, updateMovingJoints flips
     * the actor.
     */
    private void createRobot(LevelElement lelm) {
        LevelBodyElement lbe = (LevelBodyElement) lelm;
        RobotType robotType = RobotType.getByName(lelm.getElementType().mKey);
        RobotActor ra = new RobotActor(robotType);
        if (lbe.flipX) {
            ra.flipX();
        }
        TextureAtlas.AtlasRegion tex = AssetsHandler.findRegion(lelm.getElementType().mKeyTexReg);
        float width = tex.getRegionWidth() * Tools.GAMEWORLD_SCALE;
        float height = tex.getRegionHeight() * Tools.GAMEWORLD_SCALE;
        float halfWidth = (width / 2);
        float halfHeight = (height / 2);
        ra.setPosition(Tools.toGameWorldScale(lelm.x) + halfWidth, Tools.toGameWorldScale(lelm.y) + halfHeight);
        // Origin y at half the height, matching the actor being placed at the body's centre.
        ra.setOriginY(halfHeight);
        mStageLevel.addActor(ra);

        PolygonShape shape = new PolygonShape();
        shape.setAsBox(halfWidth, halfHeight);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = lbe.bodyType;
        bodyDef.position.x = halfWidth + Tools.toGameWorldScale(lelm.x);
        bodyDef.position.y = halfHeight + Tools.toGameWorldScale(lelm.y);
        bodyDef.angle = lelm.angle * MathUtils.degreesToRadians;
        bodyDef.fixedRotation = lbe.fixedRotation;

        Body robotBody = mWorld.createBody(bodyDef);
        robotBody.setUserData("ROBOT");
        BodyObject bodyObj = new BodyObject();
        bodyObj.mId = lelm.id;
        bodyObj.mBody = robotBody;
        bodyObj.mActor = ra;
        mLevelBodies.add(bodyObj);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = lbe.density;
        fixtureDef.friction = lbe.friction;
        fixtureDef.restitution = lbe.restitution;
        fixtureDef.isSensor = !lbe.collider;
        fixtureDef.filter.categoryBits = (short) lbe.getElementType().mCategoryBits;
        fixtureDef.filter.maskBits = (short) lbe.getElementType().mMaskBits;
        robotBody.createFixture(fixtureDef);
        shape.dispose();
    }

    /**
     * Builds a laser body with a group actor named "laser". The LaserActor must remain the first
     * child, because the switch-off loop, turnOn and turnOff all take child 0; the support image
     * is added after it.
     */
    private void createLaser(LevelBodyElement lbe) {
        BodyObject bodyObj = new BodyObject();
        bodyObj.mId = lbe.id;
        TextureRegion tex = new TextureRegion(AssetsHandler.findRegion(lbe.getElementType().mKeyTexReg));
        tex.flip((lbe.flipX && !tex.isFlipX()), (lbe.flipY && !tex.isFlipY()));
        float tWidth = tex.getRegionWidth();
        float tHeight = tex.getRegionHeight();

        PolygonShape shape = new PolygonShape();
        float hwidth = tWidth * Tools.GAMEWORLD_SCALE / 2;
        float hheight = tHeight * Tools.GAMEWORLD_SCALE / 2;
        shape.setAsBox(hwidth, hheight);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = lbe.bodyType;
        bodyDef.position.x = hwidth + Tools.toGameWorldScale(lbe.x);
        bodyDef.position.y = hheight + Tools.toGameWorldScale(lbe.y);
        bodyDef.angle = lbe.angle * MathUtils.degreesToRadians;
        bodyDef.fixedRotation = lbe.fixedRotation;

        bodyObj.mBody = mWorld.createBody(bodyDef);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = lbe.density;
        fixtureDef.friction = lbe.friction;
        fixtureDef.restitution = lbe.restitution;
        fixtureDef.isSensor = !lbe.collider;
        fixtureDef.filter.categoryBits = (short) lbe.getElementType().mCategoryBits;
        fixtureDef.filter.maskBits = (short) lbe.getElementType().mMaskBits;
        bodyObj.mBody.createFixture(fixtureDef);
        shape.dispose();

        GameActor ga = new GameActor(tex);
        ga.setName("laser");
        bodyObj.mActor = ga;
        mStageLevel.addActor(bodyObj.mActor);
        mLevelBodies.add(bodyObj);
        // Colour is picked from the element key: "blue", then "green", otherwise red.
        Color c = Color.RED;
        if (lbe.getElementType().mKey.contains("blue")) {
            c = Color.BLUE;
        } else if (lbe.getElementType().mKey.contains("green")) {
            c = Color.GREEN;
        }

        // The first callback shows the scare face; the second ends the level with a normal loss.
        LaserActor la = new LaserActor(mWorld, c, new Callback<Void>() {
            @Override
            public void onCallback(Void param) {
                ExpressionsManager.getInstance().changeExpression(ExpressionsManager.ExpressionType.SCARE);
            }
        }, new Callback<Void>() {
            @Override
            public void onCallback(Void param) {
                lostGame(false);
            }
        });
        ga.addActor(la);

        GameActor support = new GameActor(AssetsHandler.findRegion("lab_laser_support_over"));
        ga.addActor(support);
    }

    /**
     * Pairs a looping Spine animation actor with a body whose fixtures come from the body editor
     * data, not mirrored. Because the BodyObject holds the Spine actor, smoothStates moves the
     * animation with the body.
     */
    private void createEngine(LevelElement lelm) {
        LevelBodyElement lbe = (LevelBodyElement) lelm;
        TextureAtlas.AtlasRegion tex = AssetsHandler.findRegion(lelm.getElementType().mKeyTexReg);
        float width = tex.getRegionWidth() * Tools.GAMEWORLD_SCALE;
        float height = tex.getRegionHeight() * Tools.GAMEWORLD_SCALE;
        TextureAtlas atl = AssetsHandler.getAtlas("elements_lab.atlas");
        SpineActor sa = new SpineActor("spine/engine.json", "animation", Tools.toGameWorldScale(1.0f), true, new TextureAtlas[]{atl});
        sa.setPosition(width / 2 + lelm.x * Tools.GAMEWORLD_SCALE, height / 2 + lelm.y * Tools.GAMEWORLD_SCALE);
        mStageLevel.addActor(sa);
        float tWidth = tex.getRegionWidth() * Tools.GAMEWORLD_SCALE;
        Vector2 origin = new Vector2(AssetsHandler.bodyEditorLoader.getOrigin(lbe.getElementType().mKeyFixture, tWidth).cpy());

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = lbe.bodyType;
        bodyDef.position.x = origin.x + Tools.toGameWorldScale(lbe.x);
        bodyDef.position.y = origin.y + Tools.toGameWorldScale(lbe.y);
        bodyDef.angle = lbe.angle * MathUtils.degreesToRadians;
        bodyDef.fixedRotation = lbe.fixedRotation;
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = lbe.density;
        fixtureDef.friction = lbe.friction;
        fixtureDef.restitution = lbe.restitution;
        fixtureDef.isSensor = !lbe.collider;
        fixtureDef.filter.categoryBits = (short) lbe.getElementType().mCategoryBits;
        fixtureDef.filter.maskBits = (short) lbe.getElementType().mMaskBits;
        Body b = mWorld.createBody(bodyDef);
        BodyObject bodyObj = new BodyObject();
        bodyObj.mId = lbe.id;
        bodyObj.mBody = b;
        bodyObj.mActor = sa;
        mLevelBodies.add(bodyObj);

        AssetsHandler.bodyEditorLoader.attachFixture(b, lbe.getElementType().mKeyFixture, fixtureDef, tWidth, tWidth);
    }

    /**
     * Adds two static bodies as wide as the level, with collision category 2. A solid ceiling is
     * centred at y 32.8 (spanning 31.8 to 33.8), and a sensor strip tagged LEVEL_BOTTOM is centred
     * at y -0.8 (spanning -1.8 to 0.2). The shape and fixture definition are reused, so setAsBox
     * and isSensor are changed before the second fixture is made.
     */
    private void createTopAndBottom() {
        float width = mLevel.getWidth() * Tools.GAMEWORLD_SCALE;
        PolygonShape shape = new PolygonShape();
        float hwidth = width / 2;
        float hheight = 1;

        FixtureDef fdef = new FixtureDef();
        fdef.shape = shape;
        fdef.filter.categoryBits = 2;
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;

        shape.setAsBox(hwidth, hheight, new Vector2(hwidth, 32.8f), 0f);
        Body b = mWorld.createBody(bodyDef);
        b.createFixture(fdef);

        fdef.isSensor = true;
        shape.setAsBox(hwidth, hheight, new Vector2(hwidth, -0.8f), 0f);
        b = mWorld.createBody(bodyDef);
        b.createFixture(fdef);
        b.setUserData("LEVEL_BOTTOM");

        shape.dispose();
    }

    /**
     * First body whose BodyObject has this id, or null. Joints and sized repeated textures have no
     * entry; clones share their source's id but come later in the list, so the original is
     * returned.
     */
    private Body getBodyById(long id) {
        Body result = null;
        for (BodyObject bo : mLevelBodies) {
            if (bo.mId == id) {
                result = bo.mBody;
                break;
            }
        }

        return result;
    }

    private BodyObject getBodyObjectById(long id) {
        BodyObject result = null;
        for (BodyObject bo : mLevelBodies) {
            if (bo.mId == id) {
                result = bo;
                break;
            }
        }

        return result;
    }

    /**
     * First BodyObject whose body user data equals the argument; used to find push-button bases.
     */
    private BodyObject getBodyObjectByUserData(String userData) {
        BodyObject result = null;
        for (BodyObject bo : mLevelBodies) {
            if (userData.equals(bo.mBody.getUserData())) {
                result = bo;
                break;
            }
        }

        return result;
    }

    /**
     * Never returns null: an unknown body is wrapped in a new BodyObject with no id or actor, and
     * the wrapper is not added to mLevelBodies.
     */
    private BodyObject getBodyObjectByBody(Body b) {
        BodyObject result = null;
        for (BodyObject bo : mLevelBodies) {
            if (b.equals(bo.mBody)) {
                result = bo;
                break;
            }
        }
        if (result == null) {
            result = new BodyObject();
            result.mBody = b;
        }

        return result;
    }

    /**
     * Scans the level's components for the id; null if absent.
     */
    private LevelElement getLevelElement(long id) {
        LevelElement result = null;
        for (LevelElement le : mLevel.getComponents()) {
            if (le.id == id) {
                result = le;
                break;
            }
        }

        return result;
    }

    /**
     * Only joints with the REVERSE limit action are handled: their motor reverses when the joint
     * has stalled or passed the limit in the direction it is moving, giving back-and-forth motion.
     * A motor speed of 0 never counts as stalled or at a limit, so a stopped joint stays stopped.
     */
    private void updateMovingJoints(LevelElement lelm) {
        if (lelm instanceof LevelJointElement) {
            LevelJointElement lje = (LevelJointElement) lelm;
            boolean velNearZero, posNearLimit;
            if (lje.actionLimit == LevelJointElement.ActionLimit.REVERSE) {
                Joint joint = mLevelJoints.get(lelm);
                // turnOnJoint marks a joint ON_NOW; skipping one check right after it is switched
                // on keeps a joint that starts at a limit from being reversed at once.
                if ("ON_NOW".equals(joint.getUserData())) {
                    joint.setUserData(null);
                    return;
                }
                if (joint instanceof PrismaticJoint) {
                    PrismaticJoint pj = (PrismaticJoint) joint;
                    // The stall threshold grows with motor force: motorForce 1000 gives 0.05, so
                    // the joint counts as stalled once its speed is at most 5% of the motor speed;
                    // motorForce 10000 gives 0.5.
                    float factorForce = (lje.motorForce / 10000) * 0.5f;
                    velNearZero = (Math.abs(pj.getMotorSpeed()) > 0) && (Math.abs(pj.getJointSpeed()) <= Math.abs(pj.getMotorSpeed()) * factorForce);
                    boolean descending = (pj.getMotorSpeed() < 0 && pj.getJointTranslation() <= pj.getLowerLimit());
                    boolean ascending = (pj.getMotorSpeed() > 0 && pj.getJointTranslation() >= pj.getUpperLimit());
                    posNearLimit = descending || ascending;
                    if (velNearZero || posNearLimit) {
                        pj.setMotorSpeed(-pj.getMotorSpeed());
                        // A robot carried by the joint turns to face its new direction.
                        if ("ROBOT".equals(joint.getBodyA().getUserData())) {
                            BodyObject bo = getBodyObjectByBody(joint.getBodyA());
                            RobotActor ra = (RobotActor) bo.mActor;
                            ra.flipX();
                        }
                    }
                } else if (joint instanceof RevoluteJoint) {
                    RevoluteJoint rj = (RevoluteJoint) joint;
                    // Revolute joints use a fixed threshold: stalled below half the motor speed.
                    velNearZero = (Math.abs(rj.getMotorSpeed()) > 0) && (Math.abs(rj.getJointSpeed()) < Math.abs(rj.getMotorSpeed()) * 0.5f);
                    boolean down = (rj.getMotorSpeed() < 0 && rj.getJointAngle() <= rj.getLowerLimit());
                    boolean up = (rj.getMotorSpeed() > 0 && rj.getJointAngle() >= rj.getUpperLimit());
                    posNearLimit = down || up;
                    if (velNearZero || posNearLimit) {
                        rj.setMotorSpeed(-rj.getMotorSpeed());
                    }
                }
            }
        }
    }

    /**
     * Each frame: input, physics and actor updates unless paused; then the stages are drawn; then
     * the camera, triggers, joints and force areas are updated, so their changes show on the next
     * frame.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        //Actors Control
        if (!mPaused) {
            // The character's centre is turned into screen x, so ControlManager can resolve touch
            // input against the character's place on screen.
            float x = mStageLevel.stageToScreenCoordinates(mMainCharacter.mStateOfMatter.getCenterPoint()).x;
            ActionResponse response = ControlManager.getInstance().resolve(mControlType, x);
            if (mMainCharacter != null) {
                mMainCharacter.moveAction(response);
            }
            //Physics bodies and actors
            if (!mFrozenGame) {
                // After a win or loss physics stops, but the stages keep acting, so the end
                // animations keep playing.
                process(delta);
            }
            mStageBackground.act(delta);
            mStageLevel.act(delta);
            mStageHelp.act(delta);
        }
        // The HUD always acts, so the pause, lose and win modals animate while the game is paused.
        mStageHUD.act(delta);
        mStageBackground.draw();
        mStageLevel.draw();
        // When paused, the HUD is drawn last so its modals cover the help; otherwise the help is
        // drawn over the HUD.
        if (mPaused) {
            mStageHelp.draw();
            mStageHUD.draw();
        } else {
            mStageHUD.draw();
            mStageHelp.draw();
        }
        if (!mPaused) {
            updateCamera();
            updateComponents();
            mForceAreasManager.updateForces();
        }
        SoundsPlayer.getInstance().updateTween(delta);
        // Until a control type exists the game stays paused; checkControl's modal callback clears
        // mPaused once one is chosen.
        if (mControlType == null) {
            mPaused = true;
        }
        if (Configuration.testMode) {
            mDebugRenderer.render(mWorld, mCamera.combined);
        }
    }

    /**
     * Uses the raw frame time and ignores deltaTime. Example: accumulator 0.005 s plus a 0.030 s
     * frame gives 0.035 s, which is 2 steps of 1/60 s with 0.001667 s left, a ratio of 0.1. Two
     * steps run, actor poses are saved before the second, and smoothStates then blends 10% of the
     * new body pose with 90% of the saved pose.
     */
    public void process(float deltaTime) {
        if (useFixedTimeStep) {
// fixed time step
// max frame time to avoid spiral of death (on slow devices)
            fixedTimestepAccumulator += Gdx.graphics.getRawDeltaTime();
            // Whole steps owed, rounded down; the remainder stays for the next frame.
            int steps = MathUtils.floor(fixedTimestepAccumulator / FIXED_TIMESTEP);
            if (steps > 0) {
                fixedTimestepAccumulator -= steps * FIXED_TIMESTEP;
            }
            fixedTimestepAccumulatorRatio = fixedTimestepAccumulator / FIXED_TIMESTEP;
            // At most 5 steps per frame; after a 0.2 s stall, 12 steps are owed but only 5 run,
            // and the other 7 are dropped, since the accumulator was already reduced.
            int maxSteps = Math.min(steps, 5);
            for (int i = 0; i < maxSteps; i++) {
                // Poses are saved right before the last step, so actors hold the previous pose for
                // blending. With zero steps nothing is saved, and smoothStates moves the actors
                // further toward the current body pose.
                if (i == maxSteps - 1) {
// last step in this frame - remember states for interpolation
                    resetSmoothStates();
                }
// step simulation
                singleStep(FIXED_TIMESTEP);
            }
            // Forces are cleared once per frame, since automatic clearing is off.
            mWorld.clearForces();
// update actors states (interpolated)
            smoothStates();
        } else {
// remember states for interpolation
            resetSmoothStates();
// step simulation
            singleStep(FIXED_TIMESTEP);
            // The variable-step branch still steps by the fixed length, once per frame.
            mWorld.clearForces();
        }
    }

    /**
     * Character sensors are updated before every step, not once per frame.
     */
    private void singleStep(float deltaTime) {
        mMainCharacter.updateSensors();
        // step simulation
        mWorld.step(deltaTime, velocityIterations, positionIterations);
    }

    /**
     * Linear blend of body and actor pose by the accumulator ratio. Example: ratio 0.25, body x 10
     * and actor x 8 give 0.25*10 + 0.75*8 = 8.5. Angles are blended in degrees.
     */
    private void smoothStates() {
        float oneMinusRatio = 1.0f - fixedTimestepAccumulatorRatio;
        for (BodyObject bo : mLevelBodies) {
            Vector2 pos = bo.mBody.getPosition();
            float smoothX = fixedTimestepAccumulatorRatio * pos.x + bo.mActor.getX() * oneMinusRatio;
            float smoothY = fixedTimestepAccumulatorRatio * pos.y + bo.mActor.getY() * oneMinusRatio;
            float smoothAngle = bo.mBody.getAngle() * MathUtils.radiansToDegrees * fixedTimestepAccumulatorRatio + bo.mActor.getRotation() * oneMinusRatio;
            bo.mActor.setPosition(smoothX, smoothY);
            bo.mActor.setRotation(smoothAngle);
        }
    }

    /**
     * Snaps every actor to its body's current position and angle in degrees.
     */
    private void resetSmoothStates() {
        for (BodyObject bo : mLevelBodies) {
            bo.mActor.setPosition(bo.mBody.getPosition().x, bo.mBody.getPosition().y);
            bo.mActor.setRotation(bo.mBody.getAngle() * MathUtils.radiansToDegrees);
        }
    }

    /**
     * Per-frame update over all level elements: joint reversal, spawning clones, dropping
     * friction, and checking trigger presses.
     */
    private void updateComponents() {
        for (LevelElement lelm : mLevel.getComponents()) {
            updateMovingJoints(lelm);
            if (lelm instanceof LevelBodyElement) {
                final LevelBodyElement lbe = (LevelBodyElement) lelm;
                final BodyObject bo = getBodyObjectById(lelm.id);
                // A body with a set size is only a repeated texture, with no BodyObject to update.
                if (bo == null) {
                    continue;
                }
                //clone x element
                if (lbe.cloneTime > -1) {
                    // Clone spawner: the spawn area is the element's initial lower-left corner
                    // plus its actor size. Any CLONE_ZONE_X body found there resets lastTouchTime.
                    // Once the area has been empty for cloneTime seconds (cloneTime 3 means 3000
                    // ms), a new body is built with createBoxElement; it is tagged CLONE_ZONE_X
                    // again and resets the timer while it stays in place. The first update starts
                    // the timer.
                    if (lbe.lastTouchTime == 0) {
                        lbe.lastTouchTime = System.currentTimeMillis();
                    }
                    lbe.hit = false;
                    QueryCallback qCall = new QueryCallback() {
                        @Override
                        public boolean reportFixture(Fixture fixture) {
                            lbe.hit = "CLONE_ZONE_X".equals(fixture.getBody().getUserData());
                            // Returning false stops the query at the first match.
                            return !lbe.hit;
                        }
                    };
                    float x, y, wd, hg;
                    x = bo.mInitPosition.x;
                    y = bo.mInitPosition.y;
                    wd = bo.mActor.getWidth();
                    hg = bo.mActor.getHeight();
                    Vector2 ll = new Vector2(x, y);
                    Vector2 ur = new Vector2(x + wd, y + hg);
                    mWorld.QueryAABB(qCall, ll.x, ll.y, ur.x, ur.y);
                    if (lbe.hit) {
                        lbe.lastTouchTime = System.currentTimeMillis();
                    }
                    if ((System.currentTimeMillis() - lbe.lastTouchTime) >= (lbe.cloneTime * 1000)) {
                        // Clones are always plain boxes and are appended, so lookups by id still
                        // find the original.
                        BodyObject nbo = createBoxElement(lbe);
                        mLevelBodies.add(nbo);
                    }
                }
                //move without friction
                if (!lbe.frictionAtMovement && Math.abs(bo.mBody.getLinearVelocity().x) > 1) {
                    // For an element that should slide, every contact touching its body has its
                    // friction set to 0 while the body moves faster than 1 unit per second
                    // horizontally; the whole world contact list is scanned for each such element.
                    Array<Contact> cts = mWorld.getContactList();
                    for (Contact c : cts) {
                        Body ba = c.getFixtureA().getBody();
                        Body bb = c.getFixtureB().getBody();
                        if (bo.mBody.equals(ba) || bo.mBody.equals(bb)) {
                            c.setFriction(0f);
                        }
                    }
                }
            } else if (lelm instanceof LevelTriggerElement) {
                //we treat trigger elements with ids to turn on/off joints
                final LevelTriggerElement lte = (LevelTriggerElement) lelm;
                // For a push button this is the "_over" part, the part created with the trigger
                // id; ButtonQueryCallback sets mHit according to the element type.
                final BodyObject bo = getBodyObjectById(lelm.id);
                ButtonQueryCallback qCall = new ButtonQueryCallback(lte.getElementType());
                float xb, yb, wdb, hgb;
                xb = bo.mInitPosition.x;
                yb = bo.mInitPosition.y;
                wdb = bo.mActor.getWidth() / 2;
                hgb = bo.mActor.getHeight() / 2;
                //basic snippet to get the right margins of AABB with any obb angle
                Vector2 pos1 = new Vector2(0.8f - wdb, 1.7f - hgb).rotate(lelm.angle);
                Vector2 pos2 = new Vector2(wdb - 0.7f, hgb - 0.1f).rotate(lelm.angle);
                // Only a margin-trimmed strip of the button is queried: in the button's frame, 0.8
                // in from the left, 1.7 up from the bottom, 0.7 in from the right and 0.1 down
                // from the top, rotated by the element angle around its centre. At angle 0 with
                // half-size 2x1 at the origin, the corners are (0.8, 1.7) and (3.3, 1.9); taking
                // the min and max keeps the corners in order even when rotation swaps them.
                pos1.add(xb + wdb, yb + hgb);
                pos2.add(xb + wdb, yb + hgb);
                Vector2 ll = new Vector2(pos1.x < pos2.x ? pos1.x : pos2.x, pos1.y < pos2.y ? pos1.y : pos2.y);
                Vector2 ur = new Vector2(pos1.x > pos2.x ? pos1.x : pos2.x, pos1.y > pos2.y ? pos1.y : pos2.y);

                mWorld.QueryAABB(qCall, ll.x, ll.y, ur.x, ur.y);

                // Push buttons react only to edges: entering the pressed state turns the targets
                // on, and leaving it turns them off. A button marked initially on does the
                // opposite. triggered holds the current pressed state.
                if (lte.getElementType().isPushButton()) {
                    if (qCall.mHit) {
                        if (!lte.triggered) {
                            lte.triggered = true;
                            lte.triggerOn();
                            if (!lte.initStateOn) {
                                turnOn(lte);
                            } else {
                                turnOff(lte);
                            }
                        }
                    } else {
                        if (lte.triggered) {
                            lte.triggered = false;
                            lte.triggerOff();
                            if (!lte.initStateOn) {
                                turnOff(lte);
                            } else {
                                turnOn(lte);
                            }
                        }
                    }
                } else if (lte.getElementType().isSwitchButton()) {
                    // Toggles once per push-down while overlapping; the latch is released only
                    // when the character stops pushing down while still over some switch.
                    if (qCall.mHit) {
                        if (!mPushDownOneTime && mMainCharacter.isPushingDown()) {
                            mPushDownOneTime = true;
                            toggleSwitchButton(lelm);
                        } else if (!mMainCharacter.isPushingDown()) {
                            mPushDownOneTime = false;
                        }
                    }
                } else if (lte.getElementType().isKeyButton()) {
                    // A carried key or plant works only when button and carried user data share
                    // one of the four colour words. The delivery switches the targets (on, or off
                    // for an initially-on button), hides the carried actor and drops it from the
                    // character.
                    if (qCall.mHit && mMainCharacter.hasInnerBody()) {
                        String button = lte.getElementType().mKey;
                        String carried = (String) mMainCharacter.mInnerBody.getUserData();
                        if ((button.contains("red") && carried.contains("red")) ||
                                (button.contains("blue") && carried.contains("blue")) ||
                                (button.contains("green") && carried.contains("green")) ||
                                (button.contains("yellow") && carried.contains("yellow"))) {
                            if (!lte.initStateOn) {
                                turnOn(lte);
                            } else {
                                turnOff(lte);
                            }
                            getBodyObjectByBody(mMainCharacter.mInnerBody).mActor.setVisible(false);
                            mMainCharacter.removeInnerBody();
                        }
                    }
                }
            }
        }
    }

    /**
     * Flips the stored state and applies it. It is also called on switches that are targets of
     * other triggers, so triggers can chain.
     */
    private void toggleSwitchButton(LevelElement lelm) {
        final LevelTriggerElement lte = (LevelTriggerElement) lelm;
        lte.triggered = !lte.triggered;
        if (lte.triggered) {
            turnOn(lte);
        } else {
            turnOff(lte);
        }
    }

    /**
     * Normal switch-on with sound effects.
     */
    private void turnOn(LevelTriggerElement lte) {
        turnOn(lte, true);
    }

    /**
     * Swaps the button's own look to on, then raises each target's triggerCounter and activates
     * it. With effect false (used during setup) sound effects are skipped, but the checkpoint help
     * still runs.
     */
    private void turnOn(LevelTriggerElement lte, boolean effect) {
        //first we change the button texture (off to on)
        if (lte.getElementType().isPushButton()) {
            TextureAtlas.AtlasRegion tex = AssetsHandler.findRegion(lte.getElementType().mKey + "_base_on");
            GameActor base = (GameActor) getBodyObjectByUserData("PUSH_BUTTON_BASE_" + lte.id).mActor;
            base.setTextureRegion(tex);
        } else if (lte.getElementType().isSwitchButton()) {
            TextureAtlas.AtlasRegion tex = AssetsHandler.findRegion(lte.getElementType().mKey + "_on");
            GameActor base = (GameActor) getBodyObjectById(lte.id).mActor;
            base.setTextureRegion(tex);
        } else if (lte.getElementType().isKeyButton()) {
            Image light = (Image) ((GameActor) getBodyObjectById(lte.id).mActor).findActor("lightOn");
            light.addAction(Actions.fadeIn(0.5f));
        }
        for (Long id : lte.mElementsIds) {
            LevelElement lelm = getLevelElement(id);
            // Counts triggers currently holding this target on; turnOff uses it for push buttons.
            lelm.triggerCounter++;
            if (lelm instanceof LevelJointElement) {
                turnOnJoint(lelm);
            } else if (lelm instanceof LevelBodyElement) {
                if (lelm.getElementType().hasLight()) {
                    Image light = (Image) ((GameActor) getBodyObjectById(lelm.id).mActor).findActor("lightOn");
                    light.addAction(Actions.fadeIn(0.5f));
                } else if (lelm.getElementType().isCooler()) {
                    BodyObject bo = getBodyObjectById(lelm.id);
                    bo.mActive = true;
                    CoolerActor ca = (CoolerActor) bo.mActor;
                    ca.turnOn();
                    if (effect) {
                        FxHelper.fanOn();
                    }
                } else if (lelm.getElementType().isLaser()) {
                    Group agp = (Group) getBodyObjectById(lelm.id).mActor;
                    LaserActor la = (LaserActor) agp.getChildren().get(0);
                    la.turnOn();
                    if (effect) {
                        FxHelper.laserOn();
                    }
                } else if (lelm.getElementType().isMagnet()) {
                    BodyObject bo = getBodyObjectById(lelm.id);
                    bo.mActive = true;
                    MagnetActor ma = (MagnetActor) bo.mActor;
                    ma.turnOn();
                    if (effect) {
                        FxHelper.magnetOn();
                    }
                } else if (lelm.getElementType().isCheckpoint()) {
                    BodyObject bo = getBodyObjectById(lelm.id);
                    bo.mBody.setActive(true);
                    CheckpointActor cpa = (CheckpointActor) bo.mActor;
                    cpa.turnOn();
                    if (effect) {
                        FxHelper.checkpointOn();
                    }
                    if (mHelpManager != null) {
                        mHelpManager.turnOnCheckpoint();
                    }
                }
                if (lelm.getElementType().isGateLight() && effect) {
                    FxHelper.openDoor();
                }
            } else if (lelm instanceof LevelTriggerElement) {
                // A switch target is toggled, not forced on, so a switch that is already on turns
                // off.
                if (lelm.getElementType().isSwitchButton()) {
                    toggleSwitchButton(lelm);
                }
            }
        }
    }

    /**
     * Mirror of turnOn, always with sound effects. For a push button, a target stays on while
     * other triggers still hold it: with two buttons on one gate, both pressed gives 2, releasing
     * one leaves 1 and skips the target, and releasing the other reaches 0 and turns it off.
     */
    private void turnOff(LevelTriggerElement lte) {
        //first we change the button texture (on to off)
        if (lte.getElementType().isPushButton()) {
            TextureAtlas.AtlasRegion tex = AssetsHandler.findRegion(lte.getElementType().mKey + "_base");
            Actor base = getBodyObjectByUserData("PUSH_BUTTON_BASE_" + lte.id).mActor;
            ((GameActor) base).setTextureRegion(tex);
        } else if (lte.getElementType().isSwitchButton()) {
            TextureAtlas.AtlasRegion tex = AssetsHandler.findRegion(lte.getElementType().mKey);
            GameActor base = (GameActor) getBodyObjectById(lte.id).mActor;
            base.setTextureRegion(tex);
        } else if (lte.getElementType().isKeyButton()) {
            Image light = (Image) ((GameActor) getBodyObjectById(lte.id).mActor).findActor("lightOn");
            light.addAction(Actions.fadeOut(0.5f));
        }
        for (Long id : lte.mElementsIds) {
            LevelElement lelm = getLevelElement(id);
            lelm.triggerCounter--;
            if (lte.getElementType().isPushButton() && lelm.triggerCounter > 0) {
                continue;
            }
            if (lelm instanceof LevelJointElement) {
                turnOffJoint(lelm);
            } else if (lelm instanceof LevelBodyElement) {
                if (lelm.getElementType().hasLight()) {
                    Image light = (Image) ((GameActor) getBodyObjectById(lelm.id).mActor).findActor("lightOn");
                    light.addAction(Actions.fadeOut(0.5f));
                } else if (lelm.getElementType().isCooler()) {
                    BodyObject bo = getBodyObjectById(lelm.id);
                    bo.mActive = false;
                    CoolerActor ca = (CoolerActor) bo.mActor;
                    ca.turnOff();
                    FxHelper.fanOff();
                } else if (lelm.getElementType().isLaser()) {
                    Group agp = (Group) getBodyObjectById(lelm.id).mActor;
                    LaserActor la = (LaserActor) agp.getChildren().get(0);
                    la.turnOff();
                    FxHelper.laserOff();
                } else if (lelm.getElementType().isMagnet()) {
                    BodyObject bo = getBodyObjectById(lelm.id);
                    bo.mActive = false;
                    MagnetActor ma = (MagnetActor) bo.mActor;
                    ma.turnOff();
                    FxHelper.magnetOff();
                } else if (lelm.getElementType().isCheckpoint()) {
                    BodyObject bo = getBodyObjectById(lelm.id);
                    bo.mBody.setActive(false);
                    CheckpointActor cpa = (CheckpointActor) bo.mActor;
                    cpa.turnOff();
                }
                if (lelm.getElementType().isGateLight()) {
                    FxHelper.closeDoor();
                }
            } else if (lelm instanceof LevelTriggerElement) {
                if (lelm.getElementType().isSwitchButton()) {
                    toggleSwitchButton(lelm);
                }
            }
        }
    }

    /**
     * Turns the motor on, at the speed saved by a STOP switch-off if one is stored as a Float,
     * otherwise at the level speed, then marks the joint ON_NOW. That mark replaces the saved
     * speed, so the next STOP saves a fresh one.
     */
    private void turnOnJoint(LevelElement lelm) {
        LevelJointElement lje = (LevelJointElement) lelm;
        Joint joint = mLevelJoints.get(lelm);
        if (joint instanceof RevoluteJoint) {
            RevoluteJoint rj = (RevoluteJoint) joint;
            rj.enableMotor(true);
            Object stopSpeed = rj.getUserData();
            if (stopSpeed instanceof Float) {
                rj.setMotorSpeed((float) stopSpeed);
            } else {
                rj.setMotorSpeed(lje.motorSpeed);
            }
        } else if (joint instanceof PrismaticJoint) {
            PrismaticJoint pj = (PrismaticJoint) joint;
            pj.enableMotor(true);
            Object stopSpeed = pj.getUserData();
            if (stopSpeed instanceof Float) {
                pj.setMotorSpeed((float) stopSpeed);
            } else {
                pj.setMotorSpeed(lje.motorSpeed);
            }
        }
        joint.setUserData("ON_NOW");
    }

    /**
     * Applies the joint's off action: MUTE frees the joint by disabling the motor; STOP saves the
     * current speed in the user data and holds the joint still with a zero-speed motor; REVERSE
     * runs at the negated level speed. Any other action leaves the joint unchanged.
     */
    private void turnOffJoint(LevelElement lelm) {
        LevelJointElement lje = (LevelJointElement) lelm;
        Joint joint = mLevelJoints.get(lelm);
        if (joint instanceof RevoluteJoint) {
            RevoluteJoint rj = (RevoluteJoint) joint;
            if (lje.actionOff == LevelJointElement.ActionOff.MUTE) {
                rj.enableMotor(false);
            } else if (lje.actionOff == LevelJointElement.ActionOff.STOP) {
                rj.setUserData(rj.getMotorSpeed());
                rj.setMotorSpeed(0f);
            } else if (lje.actionOff == LevelJointElement.ActionOff.REVERSE) {
                rj.setMotorSpeed(-lje.motorSpeed);
            }
        } else if (joint instanceof PrismaticJoint) {
            PrismaticJoint pj = (PrismaticJoint) joint;
            if (lje.actionOff == LevelJointElement.ActionOff.MUTE) {
                pj.enableMotor(false);
            } else if (lje.actionOff == LevelJointElement.ActionOff.STOP) {
                pj.setUserData(pj.getMotorSpeed());
                pj.setMotorSpeed(0f);
            } else if (lje.actionOff == LevelJointElement.ActionOff.REVERSE) {
                pj.setMotorSpeed(-lje.motorSpeed);
            }
        }
    }

    /**
     * Horizontal follow only; y never changes. In a level wider than the view, the target is
     * clamped so the view stays inside: with a view 20 wide and a level 50 wide, the target stays
     * within [10, 40]. Otherwise the target is half the larger of the level width and
     * GAMEWORLD_WIDTH, which centres the level. The camera closes 10% of the gap each frame, so a
     * gap of 5 moves it 0.5.
     */
    private void updateCamera() {
        float mx = Tools.GAMEWORLD_WIDTH / 2;
        float gwWidth = 0;
        if (mMainCharacter != null) {
            mx = mMainCharacter.mStateOfMatter.getCenterPoint().x;
            gwWidth = Tools.toGameWorldScale(mLevel.getWidth());
            float difWidth = (gwWidth - mCamera.viewportWidth);
            if (difWidth > 0) {
                if (mx < (mCamera.viewportWidth / 2)) {
                    mx = mCamera.viewportWidth / 2;
                }
                if (mx > (gwWidth - mCamera.viewportWidth / 2)) {
                    mx = gwWidth - mCamera.viewportWidth / 2;
                }
            } else {
                mx = mCamera.viewportWidth / 2;
                difWidth = (gwWidth < Tools.GAMEWORLD_WIDTH ? Tools.GAMEWORLD_WIDTH : gwWidth);
                mx -= (mCamera.viewportWidth - difWidth) / 2;
            }

            if (mCamera.position.x == Tools.GAMEWORLD_WIDTH / 2) {
                mCamera.position.x = mx;
            } else {
                mCamera.position.x += (mx - mCamera.position.x) * 0.1f;
            }
        }
    }

    /**
     * True when one body is the blob and the other is a spike, a spiked box, water or a robot;
     * only exact user data matches count.
     */
    private boolean isLoserElement(Body a, Body b) {
        boolean blob = "BLOB".equals(a.getUserData()) || "BLOB".equals(b.getUserData());
        if (blob) {
            if ("cloves".equals(a.getUserData()) || "cloves".equals(b.getUserData())) {
                return true;
            } else if ("lab_spike".equals(a.getUserData()) || "lab_spike".equals(b.getUserData())) {
                return true;
            } else {
                String userData_a = (String) a.getUserData();
                String userData_b = (String) b.getUserData();
                if ("forest_box_spiked".equals(userData_a) || "forest_box_spiked".equals(userData_b)) {
                    return true;
                } else if ("WATER".equals(userData_a) || "WATER".equals(userData_b)) {
                    return true;
                } else if ("ROBOT".equals(userData_a) || "ROBOT".equals(userData_b)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The blob's partner when the partner's user data contains "plant" or "key", otherwise null.
     * If both bodies are blobs, b is returned and checked.
     */
    private Body getInnerElement(Body a, Body b) {
        Body result;
        if ("BLOB".equals(a.getUserData())) {
            result = b;
        } else if ("BLOB".equals(b.getUserData())) {
            result = a;
        } else {
            return null;
        }
        String userData = (String) result.getUserData();
        if (userData != null && (userData.contains("plant") || userData.contains("key"))) {
            return result;
        }

        return null;
    }

    /**
     * Acts only during normal play. Ads show only for players who have not purchased; the modal's
     * callback unpauses and hides ads, and held control input is cleared.
     */
    private void pauseGamePlay() {
        if (!mPaused && !mFrozenGame) {
            mPaused = true;
            if (!Tools.hasPurchased()) {
                ScreenManager.getInstance().showAds(true);
            }
            ModalsHelper.showPauseModal(mStageHUD, new Callback<Void>() {
                @Override
                public void onCallback(Void param) {
                    mPaused = false;
                    ScreenManager.getInstance().showAds(false);
                }
            });
            ControlManager.getInstance().clearControl();
        }
    }

    /**
     * mPaused is cleared only in the callback, once the pause modal is hidden.
     */
    private void resumeGamePlay() {
        ModalsHelper.hidePauseModal(mStageHUD, new Callback<Void>() {
            @Override
            public void onCallback(Void param) {
                mPaused = false;
                ScreenManager.getInstance().showAds(false);
            }
        });
    }

    /**
     * Only the first outcome counts. Physics stops at once, and the lose modal opens only when the
     * death animation completes. A hard loss uses DEATH2 and the crushed voice; a normal one picks
     * at random among the expression ordinals from DEATH1 to DEATH3, both included, which needs
     * those entries to be contiguous in the enum.
     */
    private void lostGame(boolean hard) {
        if (mFrozenGame) {
            return;
        }
        mFrozenGame = true;
        ExpressionsManager.ExpressionType type = ExpressionsManager.ExpressionType.DEATH2;
        if (!hard) {
            int entry = MathUtils.random(ExpressionsManager.ExpressionType.DEATH1.ordinal(),
                    ExpressionsManager.ExpressionType.DEATH3.ordinal());
            type = ExpressionsManager.ExpressionType.values()[entry];
            FxHelper.voxDying();
        } else {
            FxHelper.voxCrushed();
        }
        ExpressionsManager.getInstance().changeExpression(type, new AnimationState.AnimationStateListener() {
            public void start(int trackIndex) {

            }

            public void end(int trackIndex) {

            }

            public void complete(int trackIndex, int loopCount) {
                mPaused = true;
                ModalsHelper.showLoseModal(mStageHUD, mLevel);
                if (!Tools.hasPurchased()) {
                    ScreenManager.getInstance().showAds(true);
                }
            }

            public void event(int trackIndex, Event event) {
            }
        });
    }

    /**
     * Only the first outcome counts. When the win animation completes, the game pauses, the level
     * is saved as completed and the win modal opens. A spine event named "sound-yeah" plays the
     * cheer during the animation.
     */
    private void winGame() {
        if (mFrozenGame) {
            return;
        }
        mFrozenGame = true;
        ExpressionsManager.getInstance().changeExpression(ExpressionsManager.ExpressionType.WIN, new AnimationState.AnimationStateListener() {
            public void start(int trackIndex) {

            }

            public void end(int trackIndex) {

            }

            public void complete(int trackIndex, int loopCount) {
                mPaused = true;
                // The plant flag for the win modal: null when the level has no plant, false when
                // it has one not delivered, and true when the carried body's user data contains
                // "plant", which also stores "save_" plus that user data in preferences.
                Boolean plant = mLevel.hasPlant() ? false : null;
                if (mMainCharacter.hasInnerBody()) {
                    String plantUd = (String) mMainCharacter.mInnerBody.getUserData();
                    if (plantUd.contains("plant")) {
                        plant = true;
                        Preferences prefs = Gdx.app.getPreferences(Constants.PREFS_NAME);
                        String key = "save_" + plantUd;
                        prefs.putBoolean(key, true);
                        prefs.flush();
                    }
                }
                Tools.saveLevelCompleted(mLevel.getNumber());
                ModalsHelper.showWinModal(mStageHUD, mLevel, plant);
                if (!Tools.hasPurchased()) {
                    ScreenManager.getInstance().showAds(true);
                }
            }

            public void event(int trackIndex, Event event) {
                String soundName = "sound-yeah";
                if (soundName.equals(event.getData().getName())) {
                    FxHelper.voxYeah();
                }
            }
        });
    }

    /**
     * With no control type chosen yet, the controls modal is shown; its callback creates the help,
     * reads the chosen type and unpauses.
     */
    private void checkControl() {
        mControlType = ControlManager.getInstance().getControlType();
        if (mControlType == null) {
            Callback<Void> callback = new Callback<Void>() {
                @Override
                public void onCallback(Void param) {
                    createHelp();
                    mControlType = ControlManager.getInstance().getControlType();
                    mPaused = false;
                }
            };
            ModalsHelper.showControlsModal(mStageHUD, false, callback);
        }
    }

    /**
     * Acts only if the character is not already gas and its own switch succeeds. The indicator
     * changes, and both gas and blob mercury are shown, so the column is at its highest.
     */
    private void switchToGas(Group parent) {
        if (!mMainCharacter.isGas()) {
            if (mMainCharacter.switchToGas()) {
                Image iso = (Image) parent.findActor("thermo_iso");
                TextureRegion trInt = AssetsHandler.findRegion("thermo_iso_gas");
                iso.setDrawable(new TextureRegionDrawable(trInt));
                Actor merc = parent.findActor("thermo_merc_gas");
                merc.addAction(Actions.fadeIn(0.3f));
                merc = parent.findActor("thermo_merc_blob");
                merc.addAction(Actions.fadeIn(0.3f));
                FxHelper.airState();
            }
        }
    }

    /**
     * Blob shows blob mercury and hides gas mercury, giving a middle column height.
     */
    private void switchToBlob(Group parent) {
        if (!mMainCharacter.isBlob()) {
            if (mMainCharacter.switchToBlob()) {
                Image iso = (Image) parent.findActor("thermo_iso");
                TextureRegion trInt = AssetsHandler.findRegion("thermo_iso_blob");
                iso.setDrawable(new TextureRegionDrawable(trInt));
                Actor merc = parent.findActor("thermo_merc_gas");
                merc.addAction(Actions.fadeOut(0.3f));
                merc = parent.findActor("thermo_merc_blob");
                merc.addAction(Actions.fadeIn(0.3f));
                FxHelper.waterState();
            }
        }
    }

    /**
     * Solid hides both gas and blob mercury, leaving only the solid layer.
     */
    private void switchToSolid(Group parent) {
        if (!mMainCharacter.isSolid()) {
            if (mMainCharacter.switchToSolid()) {
                Image iso = (Image) parent.findActor("thermo_iso");
                TextureRegion trInt = AssetsHandler.findRegion("thermo_iso_solid");
                iso.setDrawable(new TextureRegionDrawable(trInt));
                Actor merc = parent.findActor("thermo_merc_gas");
                merc.addAction(Actions.fadeOut(0.3f));
                merc = parent.findActor("thermo_merc_blob");
                merc.addAction(Actions.fadeOut(0.3f));
                FxHelper.iceState();
            }
        }
    }

    /**
     * Keys 1 to 3 switch state unless the level has ended. BACK or DEL goes to the menu when the
     * current modal allows it, otherwise pauses, or resumes if paused and the level has not ended.
     * ENTER or SPACE moves on only when the win modal is shown.
     */
    private void resolveKeyDown(int keyCode) {
        if (keyCode == Input.Keys.NUM_1 && !mFrozenGame) {
            switchToGas((Group) mStageHUD.getRoot().findActor("thermoGroup"));
        } else if (keyCode == Input.Keys.NUM_2 && !mFrozenGame) {
            switchToBlob((Group) mStageHUD.getRoot().findActor("thermoGroup"));
        } else if (keyCode == Input.Keys.NUM_3 && !mFrozenGame) {
            switchToSolid((Group) mStageHUD.getRoot().findActor("thermoGroup"));
        } else if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.DEL) {
            if (ModalsHelper.canBacktoMenu(mStageHUD)) {
                ScreenManager.getInstance().popScreen();
            } else if (!mPaused) {
                pauseGamePlay();
            } else if (!mFrozenGame) {
                resumeGamePlay();
            }
        } else if (keyCode == Input.Keys.ENTER || keyCode == Input.Keys.SPACE) {
            if (ModalsHelper.isWinShown(mStageHUD)) {
                ScreenManager.getInstance().goToNextLevel();
            }
        }
    }

    /**
     * true re-centres each stage camera on its world; for the level stage that camera is mCamera,
     * which updateCamera then moves back toward the character.
     */
    @Override
    public void resize(int width, int height) {
        mStageLevel.getViewport().update(width, height, true);
        mStageBackground.getViewport().update(width, height, true);
        mStageHUD.getViewport().update(width, height, true);
        mStageHelp.getViewport().update(width, height, true);
    }

    @Override
    public void show() {

    }

    /**
     * Cancels the idle expression and hides ads when leaving this screen.
     */
    @Override
    public void hide() {
        ExpressionsManager.getInstance().cancelIdleExpression();
        ScreenManager.getInstance().showAds(false);
    }

    /**
     * On devices other than desktop, an app pause opens the pause modal.
     */
    @Override
    public void pause() {
        if (!Tools.isDesktop()) {
            pauseGamePlay();
        }
    }

    /**
     * Coming back from an interstitial ad moves on to the next level.
     */
    @Override
    public void resume() {
        if (ScreenManager.getInstance().resumeFromInterAd) {
            ScreenManager.getInstance().resumeFromInterAd = false;
            ScreenManager.getInstance().goToNextLevel();
        }
    }

    /**
     * Level actors that own resources are disposed first, then the world with all its bodies and
     * joints, the debug renderer and the stages.
     */
    @Override
    public void dispose() {
        for (Actor a : mStageLevel.getActors()) {
            if (a instanceof Disposable) {
                ((Disposable) a).dispose();
            }
        }
        mWorld.dispose();
        mDebugRenderer.dispose();
        mStageLevel.dispose();
        mStageBackground.dispose();
        mStageHUD.dispose();
        mStageHelp.dispose();
    }
}
