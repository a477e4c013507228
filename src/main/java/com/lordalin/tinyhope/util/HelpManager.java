/*
 * Shows step-by-step tutorial hints for levels 1, 2, 3, 7, 10 and 13. createHelp places named sign
 * groups, thumb, tap or spine actors on the help stage, and adds static sensor bodies to the Box2D
 * world, each tagged with a string in its user data. Later, contact callbacks, checkpoints and
 * collected bodies advance a per-level step counter. At each step the matching actor is found by
 * name and faded, slid away, removed or replaced. mLevel and mHelpStep are the shared state, and
 * createHelp must run before any other public method, because each of them reads
 * mLevel.getNumber().
 */
package com.lordalin.tinyhope.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.tinyhope.model.Level;
import com.lordalin.tinyhope.screens.SpineActor;
import com.lordalin.tinyhope.screens.TapActor;
import com.lordalin.tinyhope.screens.ThumbActor;

public class HelpManager {
	
	/**
	 * Stage that holds every help actor. Handlers find actors again through getRoot().findActor by
	 * the names set here, which returns the first match, so names such as "thumbRight" must not be
	 * reused for other actors on this stage.
	 */
	private Stage mStageHelp;
	/**
	 * Box2D world that receives the help sensor bodies. Nothing here destroys those bodies.
	 */
	private World mWorld;
	/**
	 * Progress through the current level's hints. createHelp resets it to 0. Each handler acts
	 * only at one exact value and then increments it, so the hints run in order. Level 7 also uses
	 * 10 as a final value and can go back to 0.
	 */
	private int mHelpStep;
	/**
	 * Level whose number selects every handler. It stays null until createHelp runs.
	 */
	private Level mLevel;
	/**
	 * Horizontal shift that centres a BASELINE_WIDTH-wide layout on the stage. For example, a
	 * stage 1920 wide with a baseline of 1280 gives (1920 - 1280) / 2 = 320. Signs tied to level
	 * geometry (levels 2, 3 and 7) add it to their x.
	 */
	private float mXOffset;
	
	public HelpManager(Stage stageHelp, World world)
	{
		mStageHelp = stageHelp;
		mWorld = world;		
		// Computed once, from the stage width at construction.
		mXOffset = (mStageHelp.getWidth() - Tools.BASELINE_WIDTH) / 2f;
	}
	
	/**
	 * Sets up the hints for a level and resets the step to 0. Any level number other than the six
	 * listed creates nothing, and the later callbacks also ignore such levels.
	 */
	public void createHelp(Level level)
	{
		mLevel = level;
		mHelpStep = 0;
		
		if(mLevel.getNumber() == 1)
		{
			createHelpLevel1();
		}
		else if(mLevel.getNumber() == 2)
		{
			createHelpLevel2();
		}
		else if(mLevel.getNumber() == 3)
		{
			createHelpLevel3();
		}
		else if(mLevel.getNumber() == 7)
		{
			createHelpLevel7();
		}
		else if(mLevel.getNumber() == 10)
		{
			createHelpLevel10();
		}
		else if(mLevel.getNumber() == 13)
		{
			createHelpLevel13();
		}
	}
	
	/**
	 * The level 1 hints depend on the current control type. If it is neither Touch nor
	 * Accelerometer, nothing is created here, and beginContactsLevel1 also does nothing.
	 */
	private void createHelpLevel1()
	{
		ControlManager.ControlType currentControl = ControlManager.getInstance().getControlType();
		if(ControlManager.ControlType.Touch == currentControl)
		{	
			createHelpTouchLevel1();
		}
		else if(ControlManager.ControlType.Accelerometer == currentControl)
		{
			createHelpAccelLevel1();
		}
	}
	
	/**
	 * Touch tutorial for level 1. The right thumb rises and the sign points right. The left thumb
	 * waits off screen until the blob reaches the right edge sensor; beginContactsTouchLevel1 then
	 * raises it.
	 */
	private void createHelpTouchLevel1()
	{
		LanguagesManager languagesManager = LanguagesManager.getInstance();
		
		final ThumbActor thumbRight = new ThumbActor();
		thumbRight.setName("thumbRight");
		// Starts below the stage at y -400. The 430 move in the next line ends it at y 30, and
		// turnOn runs only after that move finishes.
		thumbRight.setPosition(mStageHelp.getWidth() - Tools.dipToPixel(160), Tools.dipToPixel(-400));
		thumbRight.addAction(Actions.sequence(Actions.moveBy(0, Tools.dipToPixel(430), 1.5f, Interpolation.sineOut), Actions.run(new Runnable() {
			@Override
			public void run() {
				thumbRight.turnOn();
			}
		})));
    	mStageHelp.addActor(thumbRight);
	
		// Parked at y -400 with no action, so it stays hidden until step 0 of
		// beginContactsTouchLevel1 raises it by 430.
		final ThumbActor thumbLeft = new ThumbActor(true);
		thumbLeft.setName("thumbLeft");
		thumbLeft.setPosition(Tools.dipToPixel(150), Tools.dipToPixel(-400));
		mStageHelp.addActor(thumbLeft);
		
		// Uses the default maximum text width from the three-argument createSign.
		Group signRightGroup = createSign(languagesManager.getString("help_right"), Tools.dipToPixel(20), Tools.dipToPixel(15));
		signRightGroup.setName("signRight");
		signRightGroup.setPosition(mStageHelp.getWidth() - Tools.dipToPixel(560), Tools.dipToPixel(450));
    	// The CLEAR colour sets the group's alpha to 0, so the following fadeIn brings it from
    	// invisible to opaque.
    	signRightGroup.setColor(Color.CLEAR);
    	signRightGroup.addAction(Actions.fadeIn(0.5f));
    	// Bobbing loop. Each cycle waits 2 s, then moves up 25 and back down twice at 0.4 s per
    	// move, so one cycle lasts 3.6 s. The net offset is zero, so the sign always returns to
    	// its set position.
    	signRightGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(2f), 
    			Actions.repeat(2, Actions.sequence(Actions.moveBy(0,  Tools.dipToPixel(25), 0.4f, Interpolation.sineOut), Actions.moveBy(0,  Tools.dipToPixel(-25), 0.4f, Interpolation.sineOut))))));
    	// Hangs the arrow under the sign's right end. Its x is 350 minus the arrow width minus 30,
    	// and y = -height + 1 leaves a one-pixel overlap with the bottom of the sign.
    	Image arrowRight = (Image)signRightGroup.findActor("arrow");
    	arrowRight.setPosition(Tools.dipToPixel(350) - arrowRight.getWidth() - Tools.dipToPixel(30), - arrowRight.getHeight() + 1);
    	mStageHelp.addActor(signRightGroup);
    	
    	// Create sensor
    	PolygonShape groundPoly = new PolygonShape();
		// Half-extents of 10 and half the world height, centred at (GAMEWORLD_WIDTH - 10,
		// GAMEWORLD_HEIGHT / 2). This covers x from WIDTH - 20 to WIDTH over the full height: a
		// strip along the right world edge.
		groundPoly.setAsBox(10, Tools.GAMEWORLD_HEIGHT / 2, new Vector2(Tools.GAMEWORLD_WIDTH - 10, Tools.GAMEWORLD_HEIGHT / 2), 0);
		
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.StaticBody;
		Body groundBody = mWorld.createBody(bodyDef);
		// The contact handlers recognise this sensor only by this string.
		groundBody.setUserData("HELP_1_RIGHT");
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = groundPoly;
		// As a sensor it reports contacts without any collision response, so the blob passes
		// through it.
		fixtureDef.isSensor = true;
		groundBody.createFixture(fixtureDef);
		
		// The fixture keeps its own copy of the shape data, so the shape can be disposed once
		// createFixture has run.
		groundPoly.dispose();
		
		// Create sensor
    	PolygonShape groundPoly2 = new PolygonShape();
		// Mirror of the right strip, covering x from 0 to 20 along the left world edge.
		groundPoly2.setAsBox(10, Tools.GAMEWORLD_HEIGHT / 2, new Vector2(10, Tools.GAMEWORLD_HEIGHT / 2), 0);
	
		BodyDef bodyDef2 = new BodyDef();
		bodyDef2.type = BodyType.StaticBody;
		Body groundBody2 = mWorld.createBody(bodyDef2);
		groundBody2.setUserData("HELP_1_LEFT");
		FixtureDef fixtureDef2 = new FixtureDef();
		fixtureDef2.shape = groundPoly2;
		fixtureDef2.isSensor = true;
		groundBody2.createFixture(fixtureDef2);
		
		groundPoly2.dispose();
	}
	
	/**
	 * Accelerometer tutorial for level 1. A spine animation of a phone plays 180 below the stage
	 * centre. It uses the same two edge sensors and user-data strings as the touch variant, so
	 * beginContactsAccelLevel1 can share the step logic.
	 */
	private void createHelpAccelLevel1()
	{
		TextureAtlas atlasHelp = AssetsHandler.getAtlas("help.atlas");
		// The actor is built from the help atlas, playing the "action_2" animation at a scale of
		// Tools.dipToPixel(0.75f).
		SpineActor cellphoneActor = new SpineActor("spine/help_gyro.json", "action_2", Tools.dipToPixel(0.75f), true, atlasHelp);
		cellphoneActor.setName("cellphone");
		cellphoneActor.setPosition(mStageHelp.getWidth() / 2f,  mStageHelp.getHeight() / 2f - Tools.dipToPixel(180));
		mStageHelp.addActor(cellphoneActor);
		
		// Create sensor
    	PolygonShape groundPoly = new PolygonShape();
		groundPoly.setAsBox(10, Tools.GAMEWORLD_HEIGHT / 2, new Vector2(Tools.GAMEWORLD_WIDTH - 10, Tools.GAMEWORLD_HEIGHT / 2), 0);
		
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.StaticBody;
		Body groundBody = mWorld.createBody(bodyDef);
		groundBody.setUserData("HELP_1_RIGHT");
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = groundPoly;
		fixtureDef.isSensor = true;
		groundBody.createFixture(fixtureDef);
		
		groundPoly.dispose();
		
		// Create sensor
    	PolygonShape groundPoly2 = new PolygonShape();
		groundPoly2.setAsBox(10, Tools.GAMEWORLD_HEIGHT / 2, new Vector2(10, Tools.GAMEWORLD_HEIGHT / 2), 0);
	
		BodyDef bodyDef2 = new BodyDef();
		bodyDef2.type = BodyType.StaticBody;
		Body groundBody2 = mWorld.createBody(bodyDef2);
		groundBody2.setUserData("HELP_1_LEFT");
		FixtureDef fixtureDef2 = new FixtureDef();
		fixtureDef2.shape = groundPoly2;
		fixtureDef2.isSensor = true;
		groundBody2.createFixture(fixtureDef2);
		
		groundPoly2.dispose();
	}
	
	/**
	 * Level 2 hints. One sign points at a target area. A second sign and a tap marker point at a
	 * control near the right edge. Two sensors, "HELP_2_GAS" and "HELP_2_SOLID", drive the two
	 * steps in beginContactsLevel2.
	 */
	private void createHelpLevel2()
	{
		LanguagesManager languagesManager = LanguagesManager.getInstance();
		
		Group signMarkGroup = createSign(languagesManager.getString("help_gethere"), Tools.dipToPixel(20), Tools.dipToPixel(15));
		signMarkGroup.setName("signMark");
		// Placed relative to mXOffset, so it stays over the same spot of the centred level layout
		// on any stage width.
		signMarkGroup.setPosition(mXOffset + Tools.dipToPixel(200), Tools.dipToPixel(550));
    	signMarkGroup.setColor(Color.CLEAR);
    	signMarkGroup.addAction(Actions.fadeIn(0.5f));
    	signMarkGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(2f), 
    			Actions.repeat(2, Actions.sequence(Actions.moveBy(0,  Tools.dipToPixel(25), 0.4f, Interpolation.sineOut), Actions.moveBy(0,  Tools.dipToPixel(-25), 0.4f, Interpolation.sineOut))))));
    	Image arrowMark = (Image)signMarkGroup.findActor("arrow");
    	arrowMark.setPosition(signMarkGroup.getWidth() - arrowMark.getWidth() - Tools.dipToPixel(30), - arrowMark.getHeight() + 1);
    	mStageHelp.addActor(signMarkGroup);
    	
    	// On desktop the text key gets the suffix "_desktop", giving "help_cloud_desktop".
    	String strSignGas = "help_cloud";
    	if(true == Tools.isDesktop())
    	{
    		strSignGas = strSignGas + "_desktop";
    	}
    	// Uses an explicit maximum text width of 250, narrower than the default of 300.
    	Group signGasGroup = createSign(languagesManager.getString(strSignGas), Tools.dipToPixel(250), Tools.dipToPixel(20), Tools.dipToPixel(15));
    	signGasGroup.setName("signGas");
    	signGasGroup.setColor(Color.CLEAR);
    	signGasGroup.addAction(Actions.fadeIn(0.5f));
    	// This sign bobs sideways rather than vertically, in the direction its rotated arrow
    	// points.
    	signGasGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(2f), 
    			Actions.repeat(2, Actions.sequence(Actions.moveBy(Tools.dipToPixel(25), 0, 0.4f, Interpolation.sineOut), Actions.moveBy(Tools.dipToPixel(-25), 0, 0.4f, Interpolation.sineOut))))));
    	Image arrowGas = (Image)signGasGroup.findActor("arrow");
    	// The rotation is 90 degrees counter-clockwise about the image's bottom-left origin, so
    	// the image now spans x from -height to 0 relative to its position.
    	arrowGas.setRotation(90f);
    	// Adding the arrow height to the group width moves the rotated footprint to x from width -
    	// 1 to width + height - 1. The arrow sticks out of the right side with a one-pixel
    	// overlap, 60 above the group's bottom.
    	arrowGas.setPosition(signGasGroup.getWidth() + arrowGas.getHeight() - 1, Tools.dipToPixel(60));
    	// The group is positioned only after its width is known. The right edge of the sign lands
    	// 220 in from the stage's right edge.
    	signGasGroup.setPosition(mStageHelp.getWidth() - signGasGroup.getWidth() - Tools.dipToPixel(220), Tools.dipToPixel(580));
    	mStageHelp.addActor(signGasGroup);
    	
    	TapActor tapActor = new TapActor();
    	tapActor.setName("tapGas");
		// The tap marker sits 30 in from the right edge at y 682, at the height the gas sign's
		// arrow points to.
		tapActor.setPosition(mStageHelp.getWidth() - Tools.dipToPixel(30), Tools.dipToPixel(682));
		mStageHelp.addActor(tapActor);
		
		// Create sensor
    	PolygonShape groundPoly = new PolygonShape();
		// 8 / 2 is integer division and gives 4. The box is therefore 10 wide and 8 tall, centred
		// at world point (6, 23).
		groundPoly.setAsBox(5, 8 / 2, new Vector2(6f, 23f), 0);
		
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.StaticBody;
		Body groundBody = mWorld.createBody(bodyDef);
		groundBody.setUserData("HELP_2_GAS");
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = groundPoly;
		fixtureDef.isSensor = true;
		groundBody.createFixture(fixtureDef);
		
		groundPoly.dispose();
		
		// Create sensor
    	PolygonShape groundPoly2 = new PolygonShape();
		// A box of the same size, centred at world point (27, 23).
		groundPoly2.setAsBox(5, 8 / 2, new Vector2(27f, 23f), 0);
	
		BodyDef bodyDef2 = new BodyDef();
		bodyDef2.type = BodyType.StaticBody;
		Body groundBody2 = mWorld.createBody(bodyDef2);
		groundBody2.setUserData("HELP_2_SOLID");
		FixtureDef fixtureDef2 = new FixtureDef();
		fixtureDef2.shape = groundPoly2;
		fixtureDef2.isSensor = true;
		groundBody2.createFixture(fixtureDef2);
		
		groundPoly2.dispose();
	}
	
	/**
	 * Level 3 hint. A sign with its arrow at the left end, and one sensor that the step handler
	 * triggers with any body whose string user data contains "box", not with the blob.
	 */
	private void createHelpLevel3()
	{
		LanguagesManager languagesManager = LanguagesManager.getInstance();
		
		Group signPressGroup = createSign(languagesManager.getString("help_pressbutton"), Tools.dipToPixel(20), Tools.dipToPixel(15));
		signPressGroup.setName("signPress");
		signPressGroup.setPosition(mXOffset + Tools.dipToPixel(190), Tools.dipToPixel(260));
    	signPressGroup.setColor(Color.CLEAR);
    	signPressGroup.addAction(Actions.fadeIn(0.5f));
    	signPressGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(2f), 
    			Actions.repeat(2, Actions.sequence(Actions.moveBy(0,  Tools.dipToPixel(25), 0.4f, Interpolation.sineOut), Actions.moveBy(0,  Tools.dipToPixel(-25), 0.4f, Interpolation.sineOut))))));
    	Image arrowButton = (Image)signPressGroup.findActor("arrow");
    	// Moves the arrow to the sign's left end, 30 in, hanging below the bottom edge.
    	arrowButton.setPosition(Tools.dipToPixel(30), - arrowButton.getHeight() + 1);
    	mStageHelp.addActor(signPressGroup);
		
		// Create sensor
    	PolygonShape groundPoly = new PolygonShape();
		// Half-extents of 6 and 4 (8 / 2 in integers), centred at (12, 11): a box 12 wide and 8
		// tall.
		groundPoly.setAsBox(6, 8 / 2, new Vector2(12f, 11f), 0);
		
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.StaticBody;
		Body groundBody = mWorld.createBody(bodyDef);
		groundBody.setUserData("HELP_3_PRESS");
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = groundPoly;
		fixtureDef.isSensor = true;
		groundBody.createFixture(fixtureDef);
		
		groundPoly.dispose();
	}
	
	/**
	 * Level 7 hint. A sign over the switch area and a sensor at (36, 11). On non-desktop
	 * platforms, both thumbs are parked off screen with no action; beginContactsLevel7 raises them
	 * when the blob reaches the sensor.
	 */
	private void createHelpLevel7()
	{
		LanguagesManager languagesManager = LanguagesManager.getInstance();
		
		Group signSwitchGroup = createSign(languagesManager.getString("help_switchbutton"), Tools.dipToPixel(20), Tools.dipToPixel(15));
		signSwitchGroup.setName("signSwitch");
		// The x of 840 is measured on the centred baseline layout. endContactsLevel7 recreates the
		// sign at exactly this position, so the two must stay in sync.
		signSwitchGroup.setPosition(mXOffset + Tools.dipToPixel(840), Tools.dipToPixel(240));
    	signSwitchGroup.setColor(Color.CLEAR);
    	signSwitchGroup.addAction(Actions.fadeIn(0.5f));
    	signSwitchGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(2f), 
    			Actions.repeat(2, Actions.sequence(Actions.moveBy(0,  Tools.dipToPixel(25), 0.4f, Interpolation.sineOut), Actions.moveBy(0,  Tools.dipToPixel(-25), 0.4f, Interpolation.sineOut))))));
    	Image arrowButton = (Image)signSwitchGroup.findActor("arrow");
    	arrowButton.setPosition(Tools.dipToPixel(30), - arrowButton.getHeight() + 1);
    	mStageHelp.addActor(signSwitchGroup);
    	
		// Create sensor
    	PolygonShape groundPoly = new PolygonShape();
		groundPoly.setAsBox(4, 8 / 2, new Vector2(36f, 11f), 0);
		
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.StaticBody;
		Body groundBody = mWorld.createBody(bodyDef);
		// The string is "HELP_4_SWITCH" even on level 7. Both level 7 handlers match this exact
		// string.
		groundBody.setUserData("HELP_4_SWITCH");
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = groundPoly;
		fixtureDef.isSensor = true;
		groundBody.createFixture(fixtureDef);
	
		groundPoly.dispose();
		
		if(!Tools.isDesktop())
		{
			final ThumbActor thumbRight = new ThumbActor();
			thumbRight.setName("thumbRight");
			thumbRight.setPosition(mStageHelp.getWidth() - Tools.dipToPixel(30), Tools.dipToPixel(-400));
	    	mStageHelp.addActor(thumbRight);
		
			final ThumbActor thumbLeft = new ThumbActor(true);
			thumbLeft.setName("thumbLeft");
			thumbLeft.setPosition(Tools.dipToPixel(25), Tools.dipToPixel(-400));
			mStageHelp.addActor(thumbLeft);
		}
	}
	
	/**
	 * Level 10 hint. The plant sign starts fully transparent and gets no fade-in here;
	 * beginContactsLevel10 fades it in once the blob reaches the sensor at (35, 7.5). The bob loop
	 * starts at once, so the sign is already moving when it appears.
	 */
	private void createHelpLevel10()
	{
		LanguagesManager languagesManager = LanguagesManager.getInstance();
		
		String strPlant = "help_plant";
		if(true == Tools.isDesktop())
		{
			strPlant = strPlant + "_desktop";
		}
		Group signPlantGroup = createSign(languagesManager.getString(strPlant), Tools.dipToPixel(20), Tools.dipToPixel(15));
		signPlantGroup.setName("signPlant");
		// Centres the sign horizontally and keeps its top 30 below the top of the stage, so this
		// needs the group size from createSign.
		signPlantGroup.setPosition(mStageHelp.getWidth() / 2f - signPlantGroup.getWidth() / 2f, mStageHelp.getHeight() - signPlantGroup.getHeight() - Tools.dipToPixel(30));
		signPlantGroup.setColor(Color.CLEAR);
		signPlantGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(2f), 
	    			Actions.repeat(2, Actions.sequence(Actions.moveBy(0,  Tools.dipToPixel(25), 0.4f, Interpolation.sineOut), Actions.moveBy(0,  Tools.dipToPixel(-25), 0.4f, Interpolation.sineOut))))));
		Image arrowPlant = (Image)signPlantGroup.findActor("arrow");
    	// This sign has no pointer. The arrow is hidden rather than removed, so findActor("arrow")
    	// still finds it.
    	arrowPlant.setVisible(false);
    	mStageHelp.addActor(signPlantGroup);
    	
    	if(!Tools.isDesktop())
		{
	    	final ThumbActor thumbRight = new ThumbActor();
			thumbRight.setName("thumbRight");
			thumbRight.setPosition(mStageHelp.getWidth() - Tools.dipToPixel(30), Tools.dipToPixel(-400));
	    	mStageHelp.addActor(thumbRight);
		
			final ThumbActor thumbLeft = new ThumbActor(true);
			thumbLeft.setName("thumbLeft");
			thumbLeft.setPosition(Tools.dipToPixel(25), Tools.dipToPixel(-400));
			mStageHelp.addActor(thumbLeft);
		}
    	
		// Create sensor
    	PolygonShape groundPoly = new PolygonShape();
		groundPoly.setAsBox(4, 8 / 2, new Vector2(35f, 7.5f), 0);
		
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.StaticBody;
		Body groundBody = mWorld.createBody(bodyDef);
		groundBody.setUserData("HELP_10_PLANT");
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = groundPoly;
		fixtureDef.isSensor = true;
		groundBody.createFixture(fixtureDef);
		
		groundPoly.dispose();
	}
	
	/**
	 * Level 13 hint. Unlike the other levels, the key sign is not set to CLEAR, so it is visible
	 * immediately, and on non-desktop platforms the thumbs rise and turn on straight away.
	 * collectBodyLevel13 advances step 0 to 1, then beginContactsLevel13 advances step 1 to 2.
	 */
	private void createHelpLevel13()
	{
		LanguagesManager languagesManager = LanguagesManager.getInstance();
		
		Group signKeyGroup = createSign(languagesManager.getString("help_key"), Tools.dipToPixel(20), Tools.dipToPixel(15));
		signKeyGroup.setName("signKey");
		// Centred horizontally, 90 above the bottom of the stage.
		signKeyGroup.setPosition(mStageHelp.getWidth() / 2f - signKeyGroup.getWidth() / 2f, Tools.dipToPixel(90));
		signKeyGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(2f), 
	    			Actions.repeat(2, Actions.sequence(Actions.moveBy(0,  Tools.dipToPixel(25), 0.4f, Interpolation.sineOut), Actions.moveBy(0,  Tools.dipToPixel(-25), 0.4f, Interpolation.sineOut))))));
		Image arrowKey = (Image)signKeyGroup.findActor("arrow");
    	arrowKey.setVisible(false);
    	mStageHelp.addActor(signKeyGroup);
    	
    	if(!Tools.isDesktop())
		{
    		final ThumbActor thumbRight = new ThumbActor();
			thumbRight.setName("thumbRight");
			thumbRight.setPosition(mStageHelp.getWidth() - Tools.dipToPixel(30), Tools.dipToPixel(-400));
			// From y -400, the move of 400 ends at y 0 before turnOn runs.
			thumbRight.addAction(Actions.sequence(Actions.moveBy(0, Tools.dipToPixel(400), 1.5f, Interpolation.sineOut), Actions.run(new Runnable() {
				@Override
				public void run() {
					thumbRight.turnOn();
				}
			})));
	    	mStageHelp.addActor(thumbRight);
		
			final ThumbActor thumbLeft = new ThumbActor(true);
			thumbLeft.setName("thumbLeft");
			thumbLeft.setPosition(Tools.dipToPixel(25), Tools.dipToPixel(-400));
			thumbLeft.addAction(Actions.sequence(Actions.moveBy(0, Tools.dipToPixel(400), 1.5f, Interpolation.sineOut), Actions.run(new Runnable() {
				@Override
				public void run() {
					thumbLeft.turnOn();
				}
			})));
			mStageHelp.addActor(thumbLeft);
		}
		
		// Create sensor
    	PolygonShape groundPoly = new PolygonShape();
		// A box 8 wide and 8 tall (half-extents 4 and 8 / 2 = 4), centred at (9, 8.5).
		groundPoly.setAsBox(4, 8 / 2, new Vector2(9f, 8.5f), 0);
		
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.StaticBody;
		Body groundBody = mWorld.createBody(bodyDef);
		groundBody.setUserData("HELP_13_KEY");
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = groundPoly;
		fixtureDef.isSensor = true;
		groundBody.createFixture(fixtureDef);
		
		groundPoly.dispose();
	}
	
	/**
	 * Called with the two bodies of a Box2D begin contact and routed by level number. Every
	 * handler checks both argument orders, so the order the bodies arrive in does not matter.
	 */
	public void beginContacts(Body body1, Body body2)
	{
		if(mLevel.getNumber() == 1)
		{
			beginContactsLevel1(body1, body2);
		}
		else if(mLevel.getNumber() == 2)
		{
			beginContactsLevel2(body1, body2);
		}
		else if(mLevel.getNumber() == 3)
		{
			beginContactsLevel3(body1, body2);
		}
		else if(mLevel.getNumber() == 7)
		{
			beginContactsLevel7(body1, body2);
		}
		else if(mLevel.getNumber() == 10)
		{
			beginContactsLevel10(body1, body2);
		}
		else if(mLevel.getNumber() == 13)
		{
			beginContactsLevel13(body1, body2);
		}
	}
	
	/**
	 * Uses the same control-type split as createHelpLevel1, so the step logic runs against the
	 * actors that variant created.
	 */
	private void beginContactsLevel1(Body body1, Body body2)
	{
		ControlManager.ControlType currentControl = ControlManager.getInstance().getControlType();
		if(ControlManager.ControlType.Touch == currentControl)
		{
			beginContactsTouchLevel1(body1, body2);
		}
		else if(ControlManager.ControlType.Accelerometer == currentControl)
		{
			beginContactsAccelLevel1(body1, body2);
		}
	}
	
	/**
	 * Two steps. At step 0, the blob entering the right strip retires the right thumb and the
	 * right sign, shows a new left sign and raises the left thumb. At step 1, the blob entering
	 * the left strip retires both. Touching the left strip first does nothing, because step 1 can
	 * only follow step 0.
	 */
	private void beginContactsTouchLevel1(Body body1, Body body2)
	{
		if(mHelpStep == 0 && (("HELP_1_RIGHT".equals(body1.getUserData()) && "BLOB".equals(body2.getUserData())) || ("HELP_1_RIGHT".equals(body2.getUserData()) && "BLOB".equals(body1.getUserData()))))
		{
			final ThumbActor thumbRight = (ThumbActor)mStageHelp.getRoot().findActor("thumbRight");
			// Switched off before it slides back down 430, to its start at y -400.
			thumbRight.turnOff();
			thumbRight.addAction(Actions.moveBy(0, Tools.dipToPixel(-430), 1.5f, Interpolation.sineOut));
			
			Group signRightGroup = (Group)mStageHelp.getRoot().findActor("signRight");
			// Only faded. The group stays on the stage at alpha 0 and its bob loop keeps running.
			signRightGroup.addAction(Actions.fadeOut(0.5f));
			
			LanguagesManager languagesManager = LanguagesManager.getInstance();
			Group signLeftGroup = createSign(languagesManager.getString("help_left"), Tools.dipToPixel(20), Tools.dipToPixel(15));
			signLeftGroup.setName("signLeft");
			// Fixed stage coordinates, not shifted by mXOffset, like the right sign created in
			// createHelpTouchLevel1.
			signLeftGroup.setPosition(Tools.dipToPixel(200), Tools.dipToPixel(450));
			signLeftGroup.setColor(Color.CLEAR);
			signLeftGroup.addAction(Actions.fadeIn(0.5f));
			signLeftGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(2f), 
		    			Actions.repeat(2, Actions.sequence(Actions.moveBy(0,  Tools.dipToPixel(25), 0.4f, Interpolation.sineOut), Actions.moveBy(0,  Tools.dipToPixel(-25), 0.4f, Interpolation.sineOut))))));
			Image arrowLeft = (Image)signLeftGroup.findActor("arrow");
	    	// The arrow sits at the sign's left end, 30 in, mirroring the right sign's arrow.
	    	arrowLeft.setPosition(Tools.dipToPixel(30), - arrowLeft.getHeight() + 1);
	    	mStageHelp.addActor(signLeftGroup);
			
			final ThumbActor thumbLeft = (ThumbActor)mStageHelp.getRoot().findActor("thumbLeft");
			thumbLeft.addAction(Actions.sequence(Actions.moveBy(0, Tools.dipToPixel(430), 1.5f, Interpolation.sineOut), Actions.run(new Runnable() {
				@Override
				public void run() {
					thumbLeft.turnOn();
				}
			})));
	    	
	    	mHelpStep++;
		}
		else if(mHelpStep == 1 && (("HELP_1_LEFT".equals(body1.getUserData()) && "BLOB".equals(body2.getUserData())) || ("HELP_1_LEFT".equals(body2.getUserData()) && "BLOB".equals(body1.getUserData()))))
		{
			final ThumbActor thumbLeft = (ThumbActor)mStageHelp.getRoot().findActor("thumbLeft");
			thumbLeft.turnOff();
			thumbLeft.addAction(Actions.moveBy(0, Tools.dipToPixel(-430), 1.5f, Interpolation.sineOut));
			
			Group signLeftGroup = (Group)mStageHelp.getRoot().findActor("signLeft");
			signLeftGroup.addAction(Actions.fadeOut(0.5f));
			
			mHelpStep++;
		}
	}
	
	/**
	 * Accelerometer version of the same two steps. At step 0 the phone animation is restarted
	 * mirrored and moved above the centre. At step 1 it is removed for good.
	 */
	private void beginContactsAccelLevel1(Body body1, Body body2)
	{
		if(mHelpStep == 0 && (("HELP_1_RIGHT".equals(body1.getUserData()) && "BLOB".equals(body2.getUserData())) || ("HELP_1_RIGHT".equals(body2.getUserData()) && "BLOB".equals(body1.getUserData()))))
		{
			SpineActor cellphoneActor = (SpineActor)mStageHelp.getRoot().findActor("cellphone");
			// Removing and re-adding appends the actor to the end of the stage's children, so it
			// is drawn after the other help actors. reset and setFlipX take effect before it
			// reappears.
			cellphoneActor.remove();
			cellphoneActor.reset();
			cellphoneActor.setFlipX(true);
			// Moves from 180 below the stage centre to 180 above it. x keeps its centred value.
			cellphoneActor.setY(mStageHelp.getHeight() / 2f + Tools.dipToPixel(180));
			mStageHelp.addActor(cellphoneActor);
			mHelpStep++;
		}
		else if(mHelpStep == 1 && (("HELP_1_LEFT".equals(body1.getUserData()) && "BLOB".equals(body2.getUserData())) || ("HELP_1_LEFT".equals(body2.getUserData()) && "BLOB".equals(body1.getUserData()))))
		{
			SpineActor cellphoneActor = (SpineActor)mStageHelp.getRoot().findActor("cellphone");
			cellphoneActor.remove();
			mHelpStep++;
		}
	}
	
	/**
	 * Level 2 steps. At step 0, the blob at the gas sensor fades the target sign, removes the gas
	 * tap marker at once, fades and removes the gas sign, and shows an ice sign with its own tap
	 * marker. At step 1, the blob at the solid sensor removes both of those.
	 */
	private void beginContactsLevel2(Body body1, Body body2)
	{
		if(mHelpStep == 0 && (("HELP_2_GAS".equals(body1.getUserData()) && "BLOB".equals(body2.getUserData())) || ("HELP_2_GAS".equals(body2.getUserData()) && "BLOB".equals(body1.getUserData()))))
		{
			Group signMarkGroup = (Group)mStageHelp.getRoot().findActor("signMark");
			// Only faded, so the target sign stays on the stage, transparent, for the rest of the
			// level.
			signMarkGroup.addAction(Actions.fadeOut(0.5f));
			
			Actor tapGas = mStageHelp.getRoot().findActor("tapGas");
			tapGas.remove();
			
			Group signGasGroup = (Group)mStageHelp.getRoot().findActor("signGas");
			// removeActor runs after the fade finishes, so the sign disappears smoothly and then
			// leaves the stage.
			signGasGroup.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
			
			LanguagesManager languagesManager = LanguagesManager.getInstance();
			// On desktop the text key becomes "help_ice_desktop".
			String strSignIce = "help_ice";
	    	if(true == Tools.isDesktop())
	    	{
	    		strSignIce = strSignIce + "_desktop";
	    	}
			// The vertical padding of 10 is smaller than the 15 the other signs use.
			Group signSolidGroup = createSign(languagesManager.getString(strSignIce), Tools.dipToPixel(20), Tools.dipToPixel(10));
			signSolidGroup.setName("signSolid");
			signSolidGroup.setColor(Color.CLEAR);
			signSolidGroup.addAction(Actions.fadeIn(0.5f));
			signSolidGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(2f), 
		    			Actions.repeat(2, Actions.sequence(Actions.moveBy(Tools.dipToPixel(25), 0, 0.4f, Interpolation.sineOut), Actions.moveBy(Tools.dipToPixel(-25), 0, 0.4f, Interpolation.sineOut))))));
			Image arrowSolid = (Image)signSolidGroup.findActor("arrow");
			arrowSolid.setRotation(90f);
			// Same rotation placement as the gas sign's arrow: it sticks out of the right edge,
			// here 30 above the sign's bottom.
			arrowSolid.setPosition(signSolidGroup.getWidth() + arrowSolid.getHeight() - 1, Tools.dipToPixel(30));
			signSolidGroup.setPosition(mStageHelp.getWidth() - signSolidGroup.getWidth() - Tools.dipToPixel(220), Tools.dipToPixel(400));
			mStageHelp.addActor(signSolidGroup);
	    	
	    	TapActor tapActor = new TapActor();
	    	tapActor.setName("tapSolid");
			// The tap marker is 30 in from the right edge at y 438, below the first one at y 682.
			tapActor.setPosition(mStageHelp.getWidth() - Tools.dipToPixel(30), Tools.dipToPixel(438));
			mStageHelp.addActor(tapActor);
	    	
	    	mHelpStep++;
		}
		else if(mHelpStep == 1 && (("HELP_2_SOLID".equals(body1.getUserData()) && "BLOB".equals(body2.getUserData())) || ("HELP_2_SOLID".equals(body2.getUserData()) && "BLOB".equals(body1.getUserData()))))
		{
			Actor tapSolid = mStageHelp.getRoot().findActor("tapSolid");
			// The marker was added directly to the stage, so it is a child of the root and can be
			// removed from it there.
			mStageHelp.getRoot().removeActor(tapSolid);
			
			Group signSolidGroup = (Group)mStageHelp.getRoot().findActor("signSolid");
			signSolidGroup.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
			
			mHelpStep++;
		}
	}
	
	/**
	 * Level 3 has a single step: any contact between the press sensor and a body whose user data
	 * is a String containing "box" fades out the sign. The instanceof test also rejects null or
	 * non-string user data before the cast.
	 */
	private void beginContactsLevel3(Body body1, Body body2)
	{
		if(mHelpStep == 0 && ((("HELP_3_PRESS".equals(body1.getUserData()) && body2.getUserData() instanceof String && ((String)body2.getUserData()).contains("box"))) || ("HELP_3_PRESS".equals(body2.getUserData()) && body1.getUserData() instanceof String && ((String)body1.getUserData()).contains("box"))))
		{
			Group signPressGroup = (Group)mStageHelp.getRoot().findActor("signPress");
			signPressGroup.addAction(Actions.fadeOut(0.5f));
			
			mHelpStep++;
		}
	}
	
	/**
	 * Entering the switch sensor at step 0 fades out the switch sign, shows a double-touch sign if
	 * none is present, and raises the thumbs. The null checks matter because the thumbs exist only
	 * on non-desktop platforms, and the signs come and go as this cycle repeats.
	 */
	private void beginContactsLevel7(Body body1, Body body2)
	{
		if(mHelpStep == 0 && (("HELP_4_SWITCH".equals(body1.getUserData()) && "BLOB".equals(body2.getUserData())) || ("HELP_4_SWITCH".equals(body2.getUserData()) && "BLOB".equals(body1.getUserData()))))
		{
			Group signSwitchGroup = (Group)mStageHelp.getRoot().findActor("signSwitch");
			if(null != signSwitchGroup)
			{
				signSwitchGroup.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
			}
			
			// Creates this sign only when none is already on the stage, so repeated cycles never
			// stack copies.
			if(null == mStageHelp.getRoot().findActor("signDoubleTouch"))
			{
				String strSwitchThumbs = "help_switchfingers";
				if(true == Tools.isDesktop())
		    	{
					strSwitchThumbs = strSwitchThumbs + "_desktop";
		    	}
				
		    	LanguagesManager languagesManager = LanguagesManager.getInstance();
				Group signDoubleTouchGroup = createSign(languagesManager.getString(strSwitchThumbs), Tools.dipToPixel(20), Tools.dipToPixel(15));
				signDoubleTouchGroup.setName("signDoubleTouch");
				// Centred horizontally, 10 above the bottom of the stage.
				signDoubleTouchGroup.setPosition(mStageHelp.getWidth() / 2f - signDoubleTouchGroup.getWidth() / 2f, Tools.dipToPixel(10));
				signDoubleTouchGroup.setColor(Color.CLEAR);
				signDoubleTouchGroup.addAction(Actions.fadeIn(0.5f));
				signDoubleTouchGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(2f), 
			    			Actions.repeat(2, Actions.sequence(Actions.moveBy(0,  Tools.dipToPixel(25), 0.4f, Interpolation.sineOut), Actions.moveBy(0,  Tools.dipToPixel(-25), 0.4f, Interpolation.sineOut))))));
				Image arrowDoubleTouch = (Image)signDoubleTouchGroup.findActor("arrow");
		    	arrowDoubleTouch.setVisible(false);
				mStageHelp.addActor(signDoubleTouchGroup);
			}
			
			final ThumbActor thumbRight = (ThumbActor)mStageHelp.getRoot().findActor("thumbRight");
			if(null != thumbRight)
			{
				// From y -400, the move of 400 ends at y 0, and the thumb turns on after it
				// arrives.
				thumbRight.addAction(Actions.sequence(Actions.moveBy(0, Tools.dipToPixel(400), 1.5f, Interpolation.sineOut), Actions.run(new Runnable() {
					@Override
					public void run() {
						thumbRight.turnOn();
					}
				})));
			}
			
			final ThumbActor thumbLeft = (ThumbActor)mStageHelp.getRoot().findActor("thumbLeft");
			if(null != thumbLeft)
			{
				thumbLeft.addAction(Actions.sequence(Actions.moveBy(0, Tools.dipToPixel(400), 1.5f, Interpolation.sineOut), Actions.run(new Runnable() {
					@Override
					public void run() {
						thumbLeft.turnOn();
					}
				})));
			}
			
			mHelpStep++;
		}
	}
	
	private void beginContactsLevel10(Body body1, Body body2)
	{
		if(mHelpStep == 0 && (("HELP_10_PLANT".equals(body1.getUserData()) && "BLOB".equals(body2.getUserData())) || ("HELP_10_PLANT".equals(body2.getUserData()) && "BLOB".equals(body1.getUserData()))))
		{
			Group signPlantGroup = (Group)mStageHelp.getRoot().findActor("signPlant");
			signPlantGroup.addAction(Actions.fadeIn(0.5f));
			
			final ThumbActor thumbRight = (ThumbActor)mStageHelp.getRoot().findActor("thumbRight");
			if(null != thumbRight)
			{
				thumbRight.addAction(Actions.sequence(Actions.moveBy(0, Tools.dipToPixel(400), 1.5f, Interpolation.sineOut), Actions.run(new Runnable() {
					@Override
					public void run() {
						thumbRight.turnOn();
					}
				})));
			}
			
			final ThumbActor thumbLeft = (ThumbActor)mStageHelp.getRoot().findActor("thumbLeft");
			if(null != thumbLeft)
			{
				thumbLeft.addAction(Actions.sequence(Actions.moveBy(0, Tools.dipToPixel(400), 1.5f, Interpolation.sineOut), Actions.run(new Runnable() {
					@Override
					public void run() {
						thumbLeft.turnOn();
					}
				})));
			}
			
			mHelpStep++;
		}
	}
	
	private void beginContactsLevel13(Body body1, Body body2)
	{
		if( mHelpStep == 1 && ((("HELP_13_KEY".equals(body1.getUserData()) && body2.getUserData() instanceof String && ((String)body2.getUserData()).contains("key"))) || ("HELP_13_KEY".equals(body2.getUserData()) && body1.getUserData() instanceof String && ((String)body1.getUserData()).contains("key"))))
		{
			Group signDropKeyGroup = (Group)mStageHelp.getRoot().findActor("signDropKey");
			signDropKeyGroup.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
			
			mHelpStep++;
		}
	}
	
	/**
	 * Called with the two bodies of a Box2D end contact. Only level 7 reacts.
	 */
	public void endContacts(Body body1, Body body2)
	{
		if(mLevel.getNumber() == 7)
		{
			endContactsLevel7(body1, body2);
		}
	}
	
	/**
	 * Leaving the switch sensor at step 1 hides the double-touch sign and lowers the thumbs,
	 * giving step 2. Begin contacts are ignored at step 2. The next time the blob leaves the
	 * sensor, the switch sign is recreated and the step goes back to 0, so the whole cycle can
	 * repeat. Step 10, set by a checkpoint, matches neither branch.
	 */
	private void endContactsLevel7(Body body1, Body body2)
	{
		if( mHelpStep == 1 && (("HELP_4_SWITCH".equals(body1.getUserData()) && "BLOB".equals(body2.getUserData())) || ("HELP_4_SWITCH".equals(body2.getUserData()) && "BLOB".equals(body1.getUserData()))))
		{
			Group signDoubleTouchGroup = (Group)mStageHelp.getRoot().findActor("signDoubleTouch");
			if(null != signDoubleTouchGroup)
			{
				signDoubleTouchGroup.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
			}
			
			final ThumbActor thumbRight = (ThumbActor)mStageHelp.getRoot().findActor("thumbRight");
			if(null != thumbRight)
			{
				thumbRight.turnOff();
				// Moves down 400, back to its parked y of -400.
				thumbRight.addAction(Actions.moveBy(0,  Tools.dipToPixel(-400), 1.5f, Interpolation.sineOut));
			}
			
			final ThumbActor thumbLeft = (ThumbActor)mStageHelp.getRoot().findActor("thumbLeft");
			if(null != thumbLeft)
			{
				thumbLeft.turnOff();
				thumbLeft.addAction(Actions.moveBy(0,  Tools.dipToPixel(-400), 1.5f, Interpolation.sineOut));
			}
			
			mHelpStep++;
		}
		else if(mHelpStep == 2 && (("HELP_4_SWITCH".equals(body1.getUserData()) && "BLOB".equals(body2.getUserData())) || ("HELP_4_SWITCH".equals(body2.getUserData()) && "BLOB".equals(body1.getUserData()))))
		{
			if(mHelpStep != 10 && null == mStageHelp.getRoot().findActor("signSwitch"))
			{
				LanguagesManager languagesManager = LanguagesManager.getInstance();
				Group signSwitchGroup = createSign(languagesManager.getString("help_switchbutton"), Tools.dipToPixel(20), Tools.dipToPixel(15));
				signSwitchGroup.setName("signSwitch");
				signSwitchGroup.setPosition(mXOffset + Tools.dipToPixel(840), Tools.dipToPixel(240));
		    	signSwitchGroup.setColor(Color.CLEAR);
		    	signSwitchGroup.addAction(Actions.fadeIn(0.5f));
		    	signSwitchGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(2f), 
		    			Actions.repeat(2, Actions.sequence(Actions.moveBy(0,  Tools.dipToPixel(25), 0.4f, Interpolation.sineOut), Actions.moveBy(0,  Tools.dipToPixel(-25), 0.4f, Interpolation.sineOut))))));
		    	Image arrowButton = (Image)signSwitchGroup.findActor("arrow");
		    	arrowButton.setPosition(Tools.dipToPixel(30), - arrowButton.getHeight() + 1);
		    	mStageHelp.addActor(signSwitchGroup);
		    	// Back to step 0, so the next entry into the sensor runs beginContactsLevel7
		    	// again. This happens only when a new switch sign was actually created.
		    	mHelpStep = 0;
			}
		}
	}
	
	/**
	 * Checkpoint hook. Only level 7 reacts.
	 */
	public void turnOnCheckpoint()
	{
		if(mLevel.getNumber() == 7)
		{
			turnCheckpointLevel7();
		}	
	}
	
	/**
	 * Reaching a checkpoint on level 7 hides the double-touch sign and lowers the thumbs, then
	 * sets step 10. None of the level 7 contact branches matches 10, so the hints stay off until
	 * createHelp resets the step.
	 */
	private void turnCheckpointLevel7()
	{    	
		// Stops a second checkpoint from lowering already-parked thumbs another 400 and from
		// queuing more fades.
		if(mHelpStep == 10)
		{
			return;
		}
		
		Group signDoubleTouchGroup = (Group)mStageHelp.getRoot().findActor("signDoubleTouch");
		if(null != signDoubleTouchGroup)
		{
			signDoubleTouchGroup.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
		}
		
		final ThumbActor thumbRight = (ThumbActor)mStageHelp.getRoot().findActor("thumbRight");
		if(null != thumbRight)
		{
			thumbRight.turnOff();
			thumbRight.addAction(Actions.moveBy(0,  Tools.dipToPixel(-400), 1.5f, Interpolation.sineOut));
		}
		
		final ThumbActor thumbLeft = (ThumbActor)mStageHelp.getRoot().findActor("thumbLeft");
		if(null != thumbLeft)
		{
			thumbLeft.turnOff();
			thumbLeft.addAction(Actions.moveBy(0,  Tools.dipToPixel(-400), 1.5f, Interpolation.sineOut));
		}
		
		mHelpStep = 10;
	}
	
	/**
	 * Hook for a collected body. Only levels 10 and 13 react.
	 */
	public void collectBody()
	{
		if(mLevel.getNumber() == 10)
		{
			collectBodyLevel10();
		}
		else if(mLevel.getNumber() == 13)
		{
			collectBodyLevel13();
		}
	}
	
	/**
	 * Acts only at step 1, after the blob has reached the plant sensor. A collect before that is
	 * ignored, so the plant sign and thumbs stay as they are.
	 */
	private void collectBodyLevel10()
	{
		if(mHelpStep == 1)
		{
			Group signPlantGroup = (Group)mStageHelp.getRoot().findActor("signPlant");
			signPlantGroup.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
			
			final ThumbActor thumbRight = (ThumbActor)mStageHelp.getRoot().findActor("thumbRight");
			if(null != thumbRight)
			{
				thumbRight.turnOff();
				thumbRight.addAction(Actions.moveBy(0,  Tools.dipToPixel(-400), 1.5f, Interpolation.sineOut));
			}
			
			final ThumbActor thumbLeft = (ThumbActor)mStageHelp.getRoot().findActor("thumbLeft");
			if(null != thumbLeft)
			{
				thumbLeft.turnOff();
				thumbLeft.addAction(Actions.moveBy(0,  Tools.dipToPixel(-400), 1.5f, Interpolation.sineOut));
			}
			
			mHelpStep++;
		}
	}
	
	/**
	 * The first collect on level 13 removes the key sign, lowers the thumbs, and shows a drop-key
	 * sign. That moves the level to step 1, which beginContactsLevel13 waits for.
	 */
	private void collectBodyLevel13()
	{
		if(mHelpStep == 0)
		{
			Group signKeyGroup = (Group)mStageHelp.getRoot().findActor("signKey");
			signKeyGroup.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
			
			final ThumbActor thumbRight = (ThumbActor)mStageHelp.getRoot().findActor("thumbRight");
			if(null != thumbRight)
			{
				thumbRight.turnOff();
				thumbRight.addAction(Actions.moveBy(0, Tools.dipToPixel(-400), 1.5f, Interpolation.sineOut));
			}
			
			final ThumbActor thumbLeft = (ThumbActor)mStageHelp.getRoot().findActor("thumbLeft");
			if(null != thumbLeft)
			{
				thumbLeft.turnOff();
				thumbLeft.addAction(Actions.moveBy(0, Tools.dipToPixel(-400), 1.5f, Interpolation.sineOut));
			}
			
			LanguagesManager languagesManager = LanguagesManager.getInstance();
			// Passes 300 explicitly as the maximum width, the same value the short overload uses.
			Group signDropKeyGroup = createSign(languagesManager.getString("help_dropkey"), Tools.dipToPixel(300), Tools.dipToPixel(20), Tools.dipToPixel(15));
			signDropKeyGroup.setName("signDropKey");
			signDropKeyGroup.setColor(Color.CLEAR);
			signDropKeyGroup.addAction(Actions.fadeIn(0.5f));
			signDropKeyGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(2f), 
		    			Actions.repeat(2, Actions.sequence(Actions.moveBy(Tools.dipToPixel(25), 0, 0.4f, Interpolation.sineOut), Actions.moveBy(Tools.dipToPixel(-25), 0, 0.4f, Interpolation.sineOut))))));
			Image arrowKey = (Image)signDropKeyGroup.findActor("arrow");
			// Rotated 90 degrees clockwise about its bottom-left origin, the image spans x from 0
			// to its height and y from minus its width to 0, relative to its position.
			arrowKey.setRotation(-90f);
	    	// Shifts the rotated arrow left by its width, minus 8. Its tip ends up on the sign's
	    	// left side, with its top edge 70 above the sign's bottom.
	    	arrowKey.setPosition(-arrowKey.getWidth() + Tools.dipToPixel(8), Tools.dipToPixel(70));
	    	// Fixed stage coordinates (320, 150), not shifted by mXOffset.
	    	signDropKeyGroup.setPosition(Tools.dipToPixel(320), Tools.dipToPixel(150));
	    	mStageHelp.addActor(signDropKeyGroup);
	    	
	    	mHelpStep++;
		}
	}
	
	/**
	 * Convenience overload that wraps text at a default maximum width of 300.
	 */
	private Group createSign(String text, float offsetX, float offsetY)
	{
		return createSign(text, Tools.dipToPixel(300), offsetX, offsetY);
	}
	
	/**
	 * Builds a sign group. The nine-patch background is sized to the wrapped text plus padding,
	 * there is an arrow image named "arrow" that callers move, rotate or hide, and a label named
	 * "label". Each padding gets 10 added, so an offsetX of 20 with text 300 wide gives a
	 * background 300 + 30 * 2 = 360 wide.
	 */
	private Group createSign(String text, float maxWidth, float offsetX, float offsetY)
	{
		Group group = new Group();
		offsetX += Tools.dipToPixel(10);
		offsetY += Tools.dipToPixel(10);
		
		BitmapFont font = AssetsHandler.getFont("huggable_clear_56.fnt");
		// Sets the line spacing on the font before measuring, so the GlyphLayout height and the
		// label's own layout use the same spacing.
		font.getData().lineHeight = Tools.dipToPixel(55);
		font.getData().down = -Tools.dipToPixel(50);
		
		// Determine text size to size the sign background
		Color textColor = Color.WHITE;
		GlyphLayout layout = new GlyphLayout();
		// Wraps at maxWidth with centred lines. The resulting width and height size both the label
		// and the background.
		layout.setText(font, text, textColor, maxWidth, Align.center, true);
		
		Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);
		Label label = new Label(text, labelStyle);
		label.setName("label");
		label.setSize(layout.width, layout.height);
		label.setAlignment(Align.center);
		label.setWrap(true);
		
		// The 12-pixel borders on each side stay unscaled while the centre stretches to the text
		// size.
		NinePatchDrawable npd = new NinePatchDrawable(new NinePatch(AssetsHandler.findRegion("help_sign"), 12, 12, 12, 12));
		Image back = new Image(npd);
		// Children are added in the order background, arrow, label, so the label is drawn on top
		// of both.
		back.setSize(layout.width + offsetX * 2, layout.height + offsetY * 2);
		group.addActor(back);
		
		Image arrow = new Image(AssetsHandler.findRegion("help_sign_arrow"));
		arrow.setName("arrow");
		group.addActor(arrow);
		
		// Multiplying offsetY by 1.25 lifts the text above the centre of the padding. With an
		// offsetY of 25, the label sits at y 31.25 while the top padding shrinks to 18.75.
		label.setPosition(back.getX() + offsetX, back.getY() + offsetY * 1.25f);
		// The group takes the background's size. Callers that centre or right-align by getWidth
		// therefore ignore the arrow, which hangs outside those bounds.
		group.setSize(back.getWidth(), back.getHeight());
		group.addActor(label);
		
		return group;
	}

}
