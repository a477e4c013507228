// Stand-in for AppLovin's AppLovinPrivacySettings: keeps the privacy flags it is given.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private static volatile boolean ageRestrictedUser;
    private static volatile boolean userConsent;

    private AppLovinPrivacySettings() { }

    public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
        ageRestrictedUser = restricted;
    }

    public static boolean isAgeRestrictedUser() {
        return ageRestrictedUser;
    }

    public static void setHasUserConsent(boolean consent, Context context) {
        userConsent = consent;
    }

    public static boolean hasUserConsent() {
        return userConsent;
    }
}
