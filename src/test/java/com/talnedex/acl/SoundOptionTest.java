/*
 * In the sound options (state 8), choosing item 0 stores 1 under aclsfx and starts the tune with
 * the player enabled. Choosing item 1 stores 0 and stops the tune, and the right soft key returns
 * to the options, state 6.
 */
package com.talnedex.acl;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundOptionTest {

    @Test
    public void onStartsTheTuneAndOffStopsIt() throws Exception {
        toMainMenu(NOKIA, 0, false);
        choose(1);
        choose(0);
        waitUntil("the sound options", 3000, () -> GameScreen.state == 8);
        choose(0);
        // the game thread stores the choice, then starts the tune
        waitUntil("the tune", 10000, () -> SoundPlayer.songPlaying);
        assertEquals("1", record("aclsfx"));
        assertTrue(SoundPlayer.enabled);
        choose(1);
        waitUntil("the tune to stop", 3000, () -> !SoundPlayer.songPlaying);
        assertEquals("0", record("aclsfx"));
        press(RIGHT_SOFT);
        waitUntil("the options", 3000, () -> GameScreen.state == 6);
    }
}
