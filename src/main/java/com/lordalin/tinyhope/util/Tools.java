/*
 * Gathers static helpers shared across the game: screen and world scaling values, angle math,
 * choosing theme music and localized quote text, level-completion and purchase flags kept in
 * preferences, and MD5 hex hashing. Preference access goes through getPreferences, which chooses a
 * desktop-specific store or the libGDX one, while hasPurchased and restore call
 * Gdx.app.getPreferences directly. The scaling fields are computed once when the class loads, so a
 * later change to usedDensity alters dipToPixel and toGameWorldScale but not the derived sizes.
 */
package com.lordalin.tinyhope.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.lordalin.tinyhope.enums.Provider;

import java.security.MessageDigest;

public class Tools {

    public static float HIDEF_DENSITY = 1f;
    public static float LOWDEF_DENSITY = 0.5f;
    public static final int GAME_PLAYED_RATE_MODAL = 3;
    public static final int MAX_RATE_MODAL_APPEARANCES = 2;

    /**
     * With a density of 1, the baseline is 1200 by 800, the maximum width is 1440 and the aspect
     * ratio is 1.5.
     */
    public static float usedDensity = HIDEF_DENSITY;
    public static float BASELINE_WIDTH = 1200 * usedDensity;
    public static float BASELINE_HEIGHT = 800 * usedDensity;
    public static float MAX_WIDTH = 1440 * usedDensity;
    public static float ASPECT_RATIO = BASELINE_WIDTH / BASELINE_HEIGHT;

    /**
     * The world is 32 units high, 48 wide at the baseline and 57.6 wide at most (1440/800*32). The
     * scale is 0.04 world units per pixel, and its inverse is 25.
     */
    public static float GAMEWORLD_HEIGHT = 32;
    public static float GAMEWORLD_WIDTH = GAMEWORLD_HEIGHT * ASPECT_RATIO;
    public static float GAMEWORLD_MAXWIDTH = (MAX_WIDTH / BASELINE_HEIGHT) * GAMEWORLD_HEIGHT;
    public static float GAMEWORLD_SCALE = GAMEWORLD_HEIGHT / BASELINE_HEIGHT;
    public static float REALWORLD_SCALE = 1/GAMEWORLD_SCALE;

    public static int LEVELS_PER_LINE = 6;
    /**
     * Three rows of 6 give 18 levels per page.
     */
    public static int LEVELS_PER_PAGE = 3 * LEVELS_PER_LINE;
    public static int interAdsCounter = 1;

    public static float dipToPixel(float dip){
        return dip * usedDensity;
    }

    public static float toGameWorldScale(float input){
        // For example, 100 dip at density 1 gives 100*0.04 = 4 world units.
        return input * usedDensity * GAMEWORLD_SCALE;
    }

    public static boolean keepAspectRatio(){
        // Width and height are cast to float so the ratio keeps its fraction. For example,
        // 1920x1080 gives 1.78 (true) and 1024x768 gives 1.33 (false). The threshold of 1.5 equals
        // the baseline 1200/800.
        float aspectRatio = (float)Gdx.graphics.getWidth() / (float)Gdx.graphics.getHeight();
        return aspectRatio >= 1.5f;
    }

    public static float getAngle(Vector3 first, Vector3 second){
        // Gives the direction from second to first, measured clockwise from straight up, in [0,
        // 2π). If first is right of second, atan2 gives 0, then -π/2, so the result is π/2. If
        // first is left, atan2 gives π, then π/2, so the result is 2π-π/2 = 3π/2. If first is
        // directly above, the result is 0.
        float angle = MathUtils.atan2(first.y - second.y, first.x - second.x);
        angle -= MathUtils.HALF_PI;
        if (angle <= 0){
            return Math.abs(angle);
        }
        else {
            return (MathUtils.PI2 - angle);
        }
    }

    public static float getAngle(Vector2 first, Vector2 second){
        // Same computation as the Vector3 overload, which ignores z.
        float angle = MathUtils.atan2(first.y - second.y, first.x - second.x);
        angle -= MathUtils.HALF_PI;
        if (angle <= 0){
            return Math.abs(angle);
        }
        else {
            return (MathUtils.PI2 - angle);
        }
    }

    public static Music getThemeGameplayMusic(){
        Music music = null;
        // Levels up to 36 use the forest theme and later levels use the lab theme. The asset must
        // already be loaded into the asset manager, or get throws.
        if (LevelsManager.getCurrentLevel().getNumber() <= 36){
            music = AssetsHandler.assetManager.get("mfx/forest_theme.mp3", Music.class);
        }
        else {
            music = AssetsHandler.assetManager.get("mfx/lab_theme.mp3", Music.class);
        }
        return music;
    }

    public static String getQuoteOrAdvice(){
        // Get a random to know if we have a quote or an advice string
        String resourceString = "";
        // There is a 10% chance of one of the quote keys 1 to 5; otherwise one of the 60 advice
        // keys is used. MathUtils.random bounds are inclusive.
        if (MathUtils.randomBoolean(0.10f)){
            resourceString = "water_quote_" + MathUtils.random(1, 5);
        }
        else {
            resourceString = "water_advice_" + MathUtils.random(1, 60);
        }
        LanguagesManager lm = LanguagesManager.getInstance();
        return lm.getString(resourceString).toLowerCase();
    }

    public static String getQuoteForBound(BitmapFont font, float maxWidth, float maxHeight){
        String text = "";
        GlyphLayout glyphLayout = new GlyphLayout();
        // New text is drawn until its layout, wrapped and centered at maxWidth, is no taller than
        // maxHeight. The loop has no other exit, so it returns only once some drawn text fits.
        do {
            text = getQuoteOrAdvice();
            glyphLayout.setText(font, text, Color.WHITE, maxWidth, Align.center, true);
        } while (glyphLayout.height > maxHeight);
        return text;
    }


    public static void saveLevelCompleted(int levelNumber){
        // The key is the prefix followed by the level number. The level is also recorded as the
        // last one made, and the preferences are flushed before saveGame runs.
        String levelCompleted = Constants.PREF_LEVEL_MADE + levelNumber;
        Preferences prefs = Tools.getPreferences(Constants.PREFS_NAME);
        prefs.putBoolean(levelCompleted, true);
        prefs.putInteger(Constants.PREF_LAST_LEVEL_MADE, levelNumber);
        prefs.flush();
        ScreenManager.getInstance().saveGame();
    }

    public static boolean isLevelCompleted(int levelNumber){
        String levelCompleted = Constants.PREF_LEVEL_MADE + levelNumber;
        Preferences prefs = Tools.getPreferences(Constants.PREFS_NAME);
        // Checks only that the key is present, not the boolean stored under it.
        return prefs.contains(levelCompleted);
    }

    public static String getProviderUri(){
        return Configuration.provider.uriFree;
    }

    // To know if we have a store to rate the game, in function of the
    // provider used for the game
    public static boolean isRateableStore() {
        return
                Configuration.provider == Provider.GOOGLE_PLAY ||
                Configuration.provider == Provider.IOS_APPSTORE ||
                Configuration.provider == Provider.MAC_APPSTORE;
    }

    static public String MD5(String text) {
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            // With ISO-8859-1 each char becomes one byte, so text.length() matches the byte count.
            // Any exception makes the method return null, so callers must handle null.
            md.update(text.getBytes("iso-8859-1"), 0, text.length());
            byte[] md5hash = md.digest();
            return convertToHex(md5hash);
        } catch (Exception e) {
            return null;
        }
    }

    static private String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Each byte becomes two lowercase hex digits, high nibble first: 0xA3 gives 'a' then
            // '3'. The mask after >>> drops the sign-extended bits of negative bytes. The loop
            // runs exactly twice, because two_halfs tests 0<1 and then 1<1.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    // No level is limited at the moment
    public static boolean isLimitedLevel(int levelNumber){
        boolean limited = false;
        if (!Configuration.fullVersion && Configuration.provider != Provider.GOOGLE_PLAY && Configuration.provider != Provider.AMAZON_APPSTORE
                && Configuration.provider == Provider.IOS_APPSTORE){
        }

        return limited;
    }

    public static Preferences getPreferences(String name){
        Preferences prefs = null;
        // Desktop uses MacPreferences; every other platform uses the libGDX preferences store.
        if (isDesktop()){
            prefs = new MacPreferences(name);
        }
        else{
            prefs = Gdx.app.getPreferences(name);
        }
        return prefs;
    }

    public static boolean isDesktop(){
        if (Gdx.app.getType() == Application.ApplicationType.Desktop){
            return true;
        }
        return false;
    }

    public static boolean isIOS(){
        if (Gdx.app.getType() == Application.ApplicationType.iOS){
            return true;
        }
        return false;
    }

    public static boolean hasPurchased(){
        boolean hasIt = false;
        try {
            Preferences prefs = Gdx.app.getPreferences(Constants.PREFS_NAME);
            // Compares the stored prefs_purchased value with the MD5 hex of a fixed literal, or
            // with the literal itself if MD5 returns null. A missing key reads as an empty string
            // and gives false, as does any exception.
            String id = MD5("1912");
            String savedId = prefs.getString("prefs_purchased", "");
            if (id != null){
                hasIt = savedId.equals(id);
            }
            else{
                hasIt = savedId.equals("1912");
            }
        } catch (Exception e) {
            hasIt = false;
        }
        return hasIt;
    }

    public static void restore(){
        String restoreCode = "";
        // Writes exactly the value hasPurchased looks for, in the same Gdx.app preferences, so
        // hasPurchased returns true afterward.
        String id = Tools.MD5("1912");
        if (id != null){
            restoreCode = id;
        }
        else {
            restoreCode = "1912";
        }
        Preferences prefs = Gdx.app.getPreferences(Constants.PREFS_NAME);
        prefs.putString("prefs_purchased", restoreCode);
        prefs.flush();
    }

    public static float scaleValue(float minSrcInterval, float maxSrcInterval, float srcValueToScale){
        // Maps the value to 0..1 within the range: with min 0 and max 10, a value of 5 gives 0.5.
        // Values outside the range give results below 0 or above 1. Equal min and max divide by
        // zero, which gives infinity or NaN under float rules.
        return (srcValueToScale -  minSrcInterval) / (maxSrcInterval - minSrcInterval);
    }

    public static boolean showInterAds(){
        return true;
    }
}
