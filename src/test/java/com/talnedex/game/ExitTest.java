/*
 * Chooses EXIT, item 3 of the main menu, on MIDP2 and waits up to five seconds until the
 * emulator's MIDlet is no longer a GameMIDlet.
 */
package com.talnedex.game;

import static com.talnedex.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheMIDletThroughTheWrapper() {
        toMainMenu(MIDP2, 0, false);
        choose(3);
        waitUntil("the MIDlet to end", 5000, () -> !(MIDletBridge.getMIDletAccess().midlet instanceof GameMIDlet));
    }
}
