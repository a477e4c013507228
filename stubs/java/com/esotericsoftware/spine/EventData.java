// Stand-in for the Spine runtime (old 1.x API), written for this game.
package com.esotericsoftware.spine;

/** An event declared in the skeleton file's "events" map. */
public class EventData {
    private final String name;

    EventData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
