// Stand-in for Play Games' Achievements API: unlocks are kept in memory per api client.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class Achievements {
    /**
     * Unlocks vanish with their client, unlike Play Games, which keeps them.
     */
    private final Map<GoogleApiClient, Set<String>> unlocked = new WeakHashMap<>();

    public synchronized void unlock(GoogleApiClient client, String id) {
        unlocked.computeIfAbsent(client, c -> new LinkedHashSet<>()).add(id);
    }

    /** The ids unlocked through the client, in unlock order. */
    public synchronized List<String> getUnlocked(GoogleApiClient client) {
        return List.copyOf(unlocked.getOrDefault(client, Set.of()));
    }

    /** An ordinary intent that no activity answers. */
    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}
