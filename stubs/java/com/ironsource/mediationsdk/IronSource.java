// Stand-in for IronSource's SDK entry point: keeps the consent it is given; lifecycle calls do nothing.
package com.ironsource.mediationsdk;

import android.app.Activity;

public final class IronSource {
    private static volatile boolean consent;

    private IronSource() { }

    public static void setConsent(boolean given) {
        consent = given;
    }

    public static boolean getConsent() {
        return consent;
    }

    public static void onResume(Activity activity) { }

    public static void onPause(Activity activity) { }
}
