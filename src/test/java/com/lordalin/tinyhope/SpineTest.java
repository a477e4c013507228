/*
 * Walks the menu stage to the first Spine actor and checks that track 0 plays start, turns to loop
 * within 1.2 seconds, and is still looping, not complete, five seconds on.
 */
package com.lordalin.tinyhope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.lordalin.tinyhope.screens.SpineActor;

import org.junit.Test;

/**
 * How the game's Spine actors time their animations.
 */
public class SpineTest extends GameTestBase {

    /**
     * Names track 0's current animation; throws NullPointerException if that track has no entry.
     */
    private static String playing(SpineActor actor) throws Exception {
        AnimationState state = field(actor, "mAnimationState");
        return state.getCurrent(0).getAnimation().getName();
    }

    /**
     * Depth-first: the actor itself wins, then its children in order; null when no Spine actor is
     * found.
     */
    private static SpineActor findSpine(Actor actor) {
        if (actor instanceof SpineActor) return (SpineActor) actor;
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                SpineActor found = findSpine(child);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void menuWorldTurnsFromItsStartToItsLoopWhenTheStartCompletes() throws Exception {
        host = GameHost.startToMenu();
        SpineActor world = findSpine(host.stage().getRoot());
        assertEquals("start", playing(world));
        host.seconds(1.2f);
        assertEquals("loop", playing(world));
        host.seconds(5);
        assertEquals("loop", playing(world));
        assertFalse(world.isComplete());
    }
}
