// Stand-in for the in-app billing helper's Purchase: a bought item and its payload.
package com.lordalin.tinyhope.billing;

public class Purchase {
    private String sku;
    private String developerPayload;

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
