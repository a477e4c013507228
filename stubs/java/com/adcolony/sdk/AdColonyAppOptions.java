// Stand-in for AdColony's AdColonyAppOptions: keeps the GDPR consent string it is given.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private String gdprConsentString;

    public void setGDPRConsentString(String consentString) {
        gdprConsentString = consentString;
    }

    public String getGDPRConsentString() {
        return gdprConsentString;
    }

    /**
     * This stub drops the flag, whereas AdColony's class stores it in its options.
     */
    public void setGDPRRequired(boolean required) {
    }
}
