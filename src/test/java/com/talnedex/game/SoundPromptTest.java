/*
 * Checks that reaching the main menu with false as the third argument leaves sound off: aclsfx
 * holds "0" and no tune plays.
 */
package com.talnedex.game;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SoundPromptTest {

    @Test
    public void noIsStoredAndNoTunePlays() throws Exception {
        toMainMenu(MIDP2, 0, false);
        assertEquals("0", record("aclsfx"));
        assertFalse(SoundPlayer.enabled);
        assertFalse(SoundPlayer.playing);
    }
}
