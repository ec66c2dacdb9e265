/*
 * Opens the credits from the options on MIDP2 and checks the TALNEDEX first line and that white
 * shows with no menu-item colour left. It then presses '5' and expects the options, state 6, to
 * return.
 */
package com.talnedex.game;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CreditsTest {

    @Test
    public void creditsShowUntilAnyKey() {
        toMainMenu(MIDP2, 0, false);
        choose(1);
        choose(4);
        waitUntil("the credits", 3000, () -> num("state") == 12);
        assertEquals("TALNEDEX", ((String[]) get("creditsStrings"))[0]);
        sleep(300);
        assertTrue("the credits are drawn over the menu", shows(0xFFFFFF) && !shows(0xC8C8FF));
        press('5');
        waitUntil("the options", 3000, () -> num("state") == 6);
    }
}
