// Stand-in for Play Games' Games: entry points to the in-memory Play Games stand-ins.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {
    public static final Achievements Achievements = new Achievements();

    private Games() { }

    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        return new GamesClient();
    }

    /** A client on the snapshots saved for the account's email. */
    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
        return new SnapshotsClient(account.getEmail());
    }
}
