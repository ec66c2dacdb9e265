/*
 * Runs the pause check on MIDP2, where running is read as a number. Pausing the MIDlet mid-game
 * must show the Paused alert with running 0 and a clock that stands still. Dismissing the alert
 * returns to the running game in state 20.
 */
package com.talnedex.game;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseAlertTest {

    @Test
    public void hidingTheGameShowsPausedAndDismissingReturnsToIt() {
        toMainMenu(MIDP2, 0, false);
        play(0, 20);
        waitUntil("the clock", 5000, () -> clock() < 120);
        // the phone pauses the MIDlet, as for an incoming call
        MIDletBridge.getMIDletAccess().pauseApp();
        waitUntil("the alert", 3000, () -> display().getCurrent() instanceof Alert);
        Displayable alert = display().getCurrent();
        assertEquals("Paused...", ((Alert) alert).getString());
        assertEquals(0, num("running"));
        // behind the alert the game stands still: the clock does not run down
        sleep(200);
        int clock = clock();
        sleep(1500);
        assertEquals(clock, clock());
        // DISMISS_COMMAND is the command MIDP delivers when an alert is dismissed, so this acts as
        // the user closing it.
        display().commandAction(Alert.DISMISS_COMMAND, alert);
        waitUntil("the game", 3000, () -> display().getCurrent() instanceof GameScreen);
        waitUntil("the game running", 3000, () -> num("running") == 1);
        assertEquals(20, num("state"));
    }
}
