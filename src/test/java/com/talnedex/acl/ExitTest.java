/*
 * Chooses EXIT, item 3 of PLAY, OPTIONS, HELP, EXIT, and waits up to five seconds until the
 * emulator no longer holds a GameMIDlet.
 */
package com.talnedex.acl;

import static com.talnedex.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheMIDlet() {
        toMainMenu(NOKIA, 0, false);
        choose(3);
        waitUntil("the MIDlet to end", 5000, () -> !(MIDletBridge.getMIDletAccess().midlet instanceof GameMIDlet));
    }
}
