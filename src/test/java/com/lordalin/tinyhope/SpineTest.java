package com.lordalin.tinyhope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationState.AnimationStateListener;
import com.esotericsoftware.spine.Event;
import com.lordalin.tinyhope.screens.SpineActor;
import com.lordalin.tinyhope.util.AssetsHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * How the game's Spine actors time their animations: completion, loops and events.
 */
public class SpineTest extends GameTestBase {

    private final List<String> heard = new ArrayList<>();

    private final AnimationStateListener recorder = new AnimationStateListener() {
        public void start(int trackIndex) {
            heard.add("start");
        }

        public void end(int trackIndex) {
            heard.add("end");
        }

        public void complete(int trackIndex, int loopCount) {
            heard.add("complete " + loopCount);
        }

        public void event(int trackIndex, Event event) {
            heard.add(event.getData().getName());
        }
    };

    private static String playing(SpineActor actor) throws Exception {
        AnimationState state = field(actor, "mAnimationState");
        return state.getCurrent(0).getAnimation().getName();
    }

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

    @Test
    public void aPlayOnceAnimationFiresItsEventsThenCompletesAndResetReplaysIt() throws Exception {
        host = GameHost.startToMenu();
        SpineActor win = new SpineActor("spine/win.json", "animation", 1f, false, AssetsHandler.getAtlas("character.atlas"));
        win.setAnimation("animation", false, recorder);
        host.stage().addActor(win);

        host.seconds(0.5f);
        assertEquals(List.of("start", "sound-yeah"), heard);
        assertFalse(win.isComplete());
        host.seconds(1);
        assertEquals(List.of("start", "sound-yeah", "complete 1"), heard);
        assertTrue(win.isComplete());

        win.reset();
        assertFalse(win.isComplete());
        host.seconds(1);
        assertTrue(win.isComplete());
    }

    @Test
    public void aLoopingAnimationCompletesEachRoundAndNeverStops() throws Exception {
        host = GameHost.startToMenu();
        SpineActor butterfly = new SpineActor("spine/story_end_butterfly.json", "flying", 1f, true,
                AssetsHandler.getAtlas("story_end_2.atlas"));
        butterfly.setAnimation("flying", true, recorder);
        host.stage().addActor(butterfly);

        host.seconds(1.3f);
        assertEquals(List.of("start", "complete 1", "complete 2"), heard);
        assertFalse(butterfly.isComplete());

        butterfly.setAnimation("flying", false);
        assertEquals("end", heard.get(heard.size() - 1));
    }
}
