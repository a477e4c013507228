/*
 * Tracks which Play Games snapshot names are open, so that a second open of the same name can wait
 * until the first one closes. open marks the name and then starts the client's open. A failed open
 * unmarks the name and rethrows; a successful one stays marked until commitAndClose finishes,
 * whether or not that commit succeeds. waitForClosed hands out tasks that complete with null when
 * the name is unmarked, or at once if it is not marked. The map is guarded by the instance lock,
 * but waiters are completed outside it.
 */
package com.lordalin.tinyhope.util;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.SnapshotsClient.DataOrConflict;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps snapshots from being opened twice at once: it remembers which snapshot names are open,
 * from open until commitAndClose (or a failed open), and waitForClosed gives a task that completes
 * when a name is closed.
 */
public class SnapshotCoordinator {

	/**
	 * Created on the first getInstance call and kept from then on.
	 */
	private static SnapshotCoordinator instance;

	/**
	 * A key being present means that name is open; its list holds the sources to complete at
	 * close, and an empty list means open with no one waiting.
	 */
	private final Map<String, List<TaskCompletionSource<Result>>> mOpen = new HashMap<String, List<TaskCompletionSource<Result>>>();

	public static SnapshotCoordinator getInstance() {
		if (instance == null) {
			instance = new SnapshotCoordinator();
		}
		return instance;
	}

	public synchronized Task<Result> waitForClosed(String name) {
		List<TaskCompletionSource<Result>> waiting = mOpen.get(name);
		if (waiting == null) {
			// A name that is not open gives an already completed task, so callers can chain on the
			// result either way.
			return Tasks.forResult(null);
		}
		TaskCompletionSource<Result> source = new TaskCompletionSource<Result>();
		waiting.add(source);
		return source.getTask();
	}

	public Task<DataOrConflict<Snapshot>> open(SnapshotsClient client, String name, boolean createIfNotFound) {
		// The name is marked before the client call, so a waitForClosed made while the open is
		// still in flight already waits.
		setOpen(name);
		return closeOnFailure(name, client.open(name, createIfNotFound));
	}

	public Task<DataOrConflict<Snapshot>> open(SnapshotsClient client, SnapshotMetadata metadata) {
		setOpen(metadata.getUniqueName());
		return closeOnFailure(metadata.getUniqueName(), client.open(metadata));
	}

	public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		final String name = snapshot.getMetadata().getUniqueName();
		return client.commitAndClose(snapshot, change).continueWith(new Continuation<SnapshotMetadata, SnapshotMetadata>() {
			@Override
			public SnapshotMetadata then(Task<SnapshotMetadata> task) throws Exception {
				// This runs whether the commit succeeded or failed; for a failed commit, getResult
				// then throws after the name has been released.
				setClosed(name);
				return task.getResult();
			}
		});
	}

	private synchronized void setOpen(String name) {
		// Opening a name that is already open keeps its existing waiters instead of dropping them.
		if (!mOpen.containsKey(name)) {
			mOpen.put(name, new ArrayList<TaskCompletionSource<Result>>());
		}
	}

	private void setClosed(String name) {
		List<TaskCompletionSource<Result>> waiting;
		synchronized (this) {
			// The list is removed under the lock and completed outside it, so setResult and
			// anything it triggers run without the lock held.
			waiting = mOpen.remove(name);
		}
		if (waiting != null) {
			for (TaskCompletionSource<Result> source : waiting) {
				source.setResult(null);
			}
		}
	}

	private <T> Task<T> closeOnFailure(final String name, Task<T> task) {
		return task.continueWith(new Continuation<T, T>() {
			@Override
			public T then(Task<T> openTask) throws Exception {
				if (!openTask.isSuccessful()) {
					setClosed(name);
					// Rethrowing keeps the returned task failed with the original exception, after
					// the name has been released.
					throw openTask.getException();
				}
				return openTask.getResult();
			}
		});
	}
}
