// Stand-in for AdColony's AdColonyAppOptions: keeps the GDPR settings it is given.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private String gdprConsentString;
    private boolean gdprRequired;

    public void setGDPRConsentString(String consentString) {
        gdprConsentString = consentString;
    }

    public String getGDPRConsentString() {
        return gdprConsentString;
    }

    public void setGDPRRequired(boolean required) {
        gdprRequired = required;
    }

    public boolean getGDPRRequired() {
        return gdprRequired;
    }
}
