package com.talnedex.game;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundOptionTest {

    @Test
    public void onStartsTheTuneAndOffStopsIt() throws Exception {
        toMainMenu(MIDP2, 0, false);
        choose(1);
        choose(0);
        waitUntil("the sound options", 3000, () -> num("state") == 8);
        choose(0);
        assertEquals("1", record("aclsfx"));
        assertTrue(SoundPlayer.enabled);
        assertTrue(SoundPlayer.playing);
        choose(1);
        assertEquals("0", record("aclsfx"));
        assertFalse(SoundPlayer.playing);
        press(RIGHT_SOFT);
        waitUntil("the options", 3000, () -> num("state") == 6);
    }
}
