/*
 * Opens the credits from the options menu and checks their first line and white text on screen,
 * then presses '5' and expects the options, state 6, to return.
 */
package com.talnedex.acl;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CreditsTest {

    @Test
    public void creditsShowUntilAnyKey() {
        toMainMenu(NOKIA, 0, false);
        choose(1);
        choose(4);
        waitUntil("the credits", 3000, () -> GameScreen.state == 12);
        assertEquals("TALNEDEX", GameScreen.creditsLines[0]);
        sleep(300);
        assertTrue("the credits are drawn", shows(0xFFFFFF));
        press('5');
        waitUntil("the options", 3000, () -> GameScreen.state == 6);
    }
}
