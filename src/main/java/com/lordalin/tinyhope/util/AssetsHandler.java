package com.lordalin.tinyhope.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;

/**
 * The game's assets. Graphics come in two densities, one folder each; resolveDef picks the one
 * that suits the screen before anything is laid out, and loadAll queues everything the screens
 * later take from the asset manager.
 */
public class AssetsHandler {

	/** Screens shorter than this get the low density graphics. */
	public static final int LOWDEF_MAX_HEIGHT = 600;

	public static final String[] ATLASES = { "menu.atlas", "menu_levels.atlas", "world.atlas", "gameplay.atlas",
			"gameplay_modals.atlas", "help.atlas", "character.atlas", "robots.atlas", "checkpoint.atlas",
			"elements_forest.atlas", "elements_lab.atlas", "story_1.atlas", "story_2.atlas",
			"story_end_1.atlas", "story_end_2.atlas" };

	public static final String[] FONTS = { "huggable_clear_30.fnt", "huggable_clear_56.fnt",
			"huggable_clear_80.fnt", "huggable_stroke_100.fnt", "huggable_shadow_40.fnt",
			"huggable_yellow_90.fnt" };

	public static final String[] TEXTURES = { "toxic_water.png", "toxic_water_displ.jpg" };

	public static final String[] SHARED_TEXTURES = { "gfx/blob.png", "gfx/cloud_2.png" };

	public static final String[] SOUNDS = { "box_dragging", "box_hit_water", "box_hit_floor",
			"ball_bouncing", "air_state", "water_state", "ice_state", "door_open", "door_close", "fan_on",
			"fan_off", "magnet_on", "magnet_off", "laser_on", "laser_off", "checkpoint_on", "idle_robot_1",
			"idle_robot_2", "idle_robot_3", "water_splash", "vox_mocking", "vox_snore_in", "vox_snore_out",
			"vox_denying", "vox_scary", "vox_dying", "vox_pushing", "vox_crushed", "vox_yeah" };

	public static final String[] MUSIC = { "menu_theme", "forest_theme", "lab_theme", "story_end_theme" };

	public static AssetManager assetManager;

	public static BodyEditorLoader bodyEditorLoader;

	/**
	 * HD until resolveDef runs.
	 */
	private static String gfxFolder = "gfx/hd/";

	/**
	 * Picks the density for this screen and sets the sizes in Tools that depend on it, so the game
	 * world keeps its size in world units while the graphics and the stages scale.
	 */
	public static void resolveDef() {
		// The shorter side is used, so orientation does not matter. 1024x600 gets HD and 960x540
		// gets LD.
		boolean lowDef = Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) < LOWDEF_MAX_HEIGHT;
		Tools.usedDensity = lowDef ? Tools.LOWDEF_DENSITY : Tools.HIDEF_DENSITY;
		gfxFolder = lowDef ? "gfx/ld/" : "gfx/hd/";

		// These sizes scale with the density while GAMEWORLD_HEIGHT stays fixed. Halving the
		// density halves BASELINE_HEIGHT and doubles GAMEWORLD_SCALE.
		Tools.BASELINE_WIDTH = 1200 * Tools.usedDensity;
		Tools.BASELINE_HEIGHT = 800 * Tools.usedDensity;
		Tools.MAX_WIDTH = 1440 * Tools.usedDensity;
		Tools.GAMEWORLD_SCALE = Tools.GAMEWORLD_HEIGHT / Tools.BASELINE_HEIGHT;
		Tools.REALWORLD_SCALE = 1 / Tools.GAMEWORLD_SCALE;
	}

	public static String getGfxFolder() {
		return gfxFolder;
	}

	/**
	 * Paths take gfxFolder at call time, so resolveDef must run first. The getters below use the
	 * folder as it is then, so changing the density after loading makes them miss. This only
	 * queues the assets: they can be read once the manager has finished loading.
	 */
	public static void loadAll() {
		assetManager = new AssetManager();
		for (String atlas : ATLASES) {
			assetManager.load(gfxFolder + atlas, TextureAtlas.class);
		}
		for (String font : FONTS) {
			assetManager.load(gfxFolder + font, BitmapFont.class);
		}
		for (String texture : TEXTURES) {
			assetManager.load(gfxFolder + texture, Texture.class);
		}
		for (String texture : SHARED_TEXTURES) {
			// Shared textures carry their own path and are the same for both densities.
			assetManager.load(texture, Texture.class);
		}
		for (String sound : SOUNDS) {
			// Sounds and music are mp3 files named without the extension, in sfx/ and mfx/.
			assetManager.load("sfx/" + sound + ".mp3", Sound.class);
		}
		for (String music : MUSIC) {
			assetManager.load("mfx/" + music + ".mp3", Music.class);
		}
	}

	public static TextureAtlas getAtlas(String name) {
		// AssetManager.get throws when the asset is not loaded.
		return assetManager.get(gfxFolder + name, TextureAtlas.class);
	}

	public static BitmapFont getFont(String name) {
		return assetManager.get(gfxFolder + name, BitmapFont.class);
	}

	public static Texture getTexture(String name) {
		return assetManager.get(gfxFolder + name, Texture.class);
	}

	/**
	 * Searches every loaded atlas; null when none has the region.
	 */
	public static AtlasRegion findRegion(String name) {
		// When several atlases have a region of this name, the manager's iteration order decides
		// which one wins.
		for (TextureAtlas atlas : assetManager.getAll(TextureAtlas.class, new Array<TextureAtlas>())) {
			AtlasRegion region = atlas.findRegion(name);
			if (region != null) {
				return region;
			}
		}
		return null;
	}

	/**
	 * The numbered frames of an animation, from the first atlas that has them.
	 */
	public static Array<AtlasRegion> findRegions(String name) {
		for (TextureAtlas atlas : assetManager.getAll(TextureAtlas.class, new Array<TextureAtlas>())) {
			Array<AtlasRegion> regions = atlas.findRegions(name);
			// findRegions gives an empty array, not null, when the atlas has no such frames.
			if (regions.size > 0) {
				return regions;
			}
		}
		// Never null: callers get an empty array when no atlas has the frames.
		return new Array<AtlasRegion>();
	}
}
