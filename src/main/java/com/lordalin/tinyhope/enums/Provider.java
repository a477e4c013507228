/*
 * Pairs each storefront with a display name and two store links, one for the free edition and one
 * for the full edition.
 */
package com.lordalin.tinyhope.enums;

public enum Provider {
    GOOGLE_PLAY("Google Play", "market://details?id=com.lordalin.tinyhope.free", "market://details?id=com.lordalin.tinyhope"),
    AMAZON_APPSTORE("Amazon", "http://www.amazon.com/gp/mas/dl/android?p=com.lordalin.tinyhope.free", "http://www.amazon.com/gp/mas/dl/android?p=com.lordalin.tinyhope"),
    IOS_APPSTORE("iTunes Store", "https://itunes.apple.com/us/app/tiny-hope-free/id770882507?ls=1&mt=8", "https://itunes.apple.com/us/app/tiny-hope/id770855435?ls=1&mt=8"),
    MAC_APPSTORE("App Store", "https://itunes.apple.com/us/app/tiny-hope/id773642884?ls=1&mt=12", "https://itunes.apple.com/us/app/tiny-hope/id773642884?ls=1&mt=12");

    /**
     * These fields are public and non-final, so a change here is seen by every user of that
     * constant.
     */
    public String uriFree;
    public String uriFull;
    public String name;

    /**
     * Arguments come in the order name, free link, full link; swapping the two links would point
     * users at the wrong edition.
     */
    Provider(String name, String uriFree, String uriFull) {
        this.uriFree = uriFree;
        this.uriFull = uriFull;
        this.name = name;
    }
}
