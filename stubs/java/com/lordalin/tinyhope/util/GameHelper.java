// Stand-in for the Play Games GameHelper (BaseGameUtils): signs in at once, with no UI and no server.
package com.lordalin.tinyhope.util;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    private final GoogleApiClient apiClient;
    private volatile boolean signedIn;

    public GameHelper(Activity activity) {
        apiClient = new GoogleApiClient(activity);
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    /** The same client for the helper's life; its context is the activity. */
    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public void beginUserInitiatedSignIn() {
        // Sets the flag only; no listener hears onSignInSucceeded.
        signedIn = true;
    }

    public void signOut() {
        signedIn = false;
    }
}
