/*
 * Checks that SnapshotCoordinator treats a snapshot name as open from a successful open until
 * commitAndClose succeeds: waitForClosed gives an already complete task before and after, and a
 * pending one in between that completes with the commit. A failed open leaves the name closed.
 */
package com.lordalin.tinyhope.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import org.junit.After;
import org.junit.Test;

public class SnapshotCoordinatorTest {

    private final SnapshotsClient client = Games.getSnapshotsClient(null, new GoogleSignInAccount("coordinator@example.com"));
    /**
     * getInstance hands both tests the same coordinator, which is why each test works on its own
     * snapshot name.
     */
    private final SnapshotCoordinator coordinator = SnapshotCoordinator.getInstance();

    @After
    public void forgetSaves() {
        SnapshotsClient.clearCommitted();
    }

    @Test
    public void aNameIsClosedFromOpenUntilItsCommit() {
        assertTrue(coordinator.waitForClosed("slot").isComplete());

        // Reads the result straight away, so this relies on the open task being complete on
        // return.
        Snapshot snapshot = coordinator.open(client, "slot", true).getResult().getData();
        Task<Result> closed = coordinator.waitForClosed("slot");
        assertFalse(closed.isComplete());

        snapshot.getSnapshotContents().writeBytes(new byte[] { 1 });
        assertTrue(coordinator.commitAndClose(client, snapshot, new SnapshotMetadataChange.Builder().build()).isSuccessful());
        assertTrue(closed.isComplete());
        assertTrue(coordinator.waitForClosed("slot").isComplete());
    }

    @Test
    public void aFailedOpenLeavesTheNameClosed() {
        Task<?> open = coordinator.open(client, "missing", false);
        assertFalse(open.isSuccessful());
        assertTrue(coordinator.waitForClosed("missing").isComplete());
    }
}
