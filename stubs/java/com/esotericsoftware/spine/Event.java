// Stand-in for the Spine runtime (old 1.x API), written for this game.
package com.esotericsoftware.spine;

/** An event keyed at a time within an animation. */
public class Event {
    private final EventData data;
    final float time;

    Event(EventData data, float time) {
        this.data = data;
        this.time = time;
    }

    public EventData getData() {
        return data;
    }
}
