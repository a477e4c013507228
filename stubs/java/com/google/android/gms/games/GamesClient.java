// Stand-in for Play Games' GamesClient: there are no popups to place.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    GamesClient() { }

    public void setViewForPopups(View view) { }

    public void setGravityForPopups(int gravity) { }
}
