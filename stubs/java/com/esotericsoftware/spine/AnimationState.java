// Stand-in for the Spine runtime (old 1.x API), written for this game.
package com.esotericsoftware.spine;

import java.util.ArrayList;
import java.util.List;

/** Plays one animation per track (no mixing); listeners may call setAnimation. */
public class AnimationState {
    private final AnimationStateData data;
    private final List<TrackEntry> tracks = new ArrayList<>();

    public interface AnimationStateListener {
        void start(int trackIndex);
        void end(int trackIndex);
        void complete(int trackIndex, int loopCount);
        void event(int trackIndex, Event event);
    }

    public static class TrackEntry {
        private final Animation animation;
        private final boolean loop;
        private AnimationStateListener listener;
        private float time;
        private int loops;
        private boolean started;

        TrackEntry(Animation animation, boolean loop) {
            this.animation = animation;
            this.loop = loop;
        }

        public Animation getAnimation() {
            return animation;
        }

        public void setListener(AnimationStateListener listener) {
            this.listener = listener;
        }

        /** Restarts timing (and completion) from the given time. */
        public void setTime(float time) {
            this.time = time;
            loops = 0;
        }

        public boolean isComplete() {
            return time >= animation.duration;
        }
    }

    public AnimationState(AnimationStateData data) {
        this.data = data;
    }

    public TrackEntry setAnimation(int trackIndex, String animationName, boolean loop) {
        Animation animation = data.skeletonData.animations.get(animationName);
        if (animation == null) throw new IllegalArgumentException("Animation not found: " + animationName);
        TrackEntry old = getCurrent(trackIndex), entry = new TrackEntry(animation, loop);
        while (tracks.size() <= trackIndex) tracks.add(null);
        tracks.set(trackIndex, entry);
        if (old != null && old.listener != null) old.listener.end(trackIndex);
        return entry;
    }

    public TrackEntry getCurrent(int trackIndex) {
        return trackIndex < tracks.size() ? tracks.get(trackIndex) : null;
    }

    public void update(float delta) {
        TrackEntry[] entries = tracks.toArray(new TrackEntry[0]);
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null && getCurrent(i) == entries[i]) update(i, entries[i], delta);
        }
    }

    private void update(int track, TrackEntry e, float delta) {
        // In this stub, start fires on the entry's first update, whereas Spine fires it while
        // setAnimation runs.
        if (!e.started) {
            e.started = true;
            if (e.listener != null) e.listener.start(track);
            if (getCurrent(track) != e) return;
        }
        float d = e.animation.duration, from = e.time, to = from + delta;
        // A non-looping entry stops here after its one completion, with its time held at the
        // duration, whereas Spine keeps adding delta to a finished track's time.
        if (e.loop ? d <= 0 : e.loops > 0) return;
        while (to >= d) {
            if (!fireEvents(track, e, from, d, true)) return;
            e.time = e.loop ? to - d : d;
            e.loops++;
            if (e.listener != null) e.listener.complete(track, e.loops);
            if (!e.loop || getCurrent(track) != e) return;
            from = 0;
            to -= d;
        }
        e.time = to;
        fireEvents(track, e, from, to, false);
    }

    /** Fires the events in [from, to) or [from, to]; returns false if the entry got replaced. */
    private boolean fireEvents(int track, TrackEntry e, float from, float to, boolean inclusive) {
        for (Event event : e.animation.events) {
            if (event.time < from || event.time > to || event.time == to && !inclusive) continue;
            if (e.listener != null) e.listener.event(track, event);
            if (getCurrent(track) != e) return false;
        }
        return true;
    }

    public void apply(Skeleton skeleton) {
        for (TrackEntry e : tracks) {
            if (e != null) e.animation.apply(skeleton, e.time);
        }
    }
}
