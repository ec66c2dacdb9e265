/*
 * Opens the high scores from the options menu and checks the first seeded row, COM with 1000. It
 * then pages through tables 0 to 2 with '5', after which the options, state 6, return.
 */
package com.talnedex.acl;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoresTest {

    @Test
    public void theThreeTablesShowPageByPage() {
        toMainMenu(NOKIA, 0, false);
        choose(1);
        choose(3);
        waitUntil("the high scores", 3000, () -> GameScreen.state == 11);
        assertEquals("COM", GameScreen.scoreNames[0]);
        assertEquals(1000, GameScreen.scores[0]);
        for (int page = 0; page < 3; page++) {
            int table = page;
            waitUntil("table " + table, 3000, () -> GameScreen.scorePage == table);
            // The pause gives the newly selected table time to be drawn before its white text is
            // looked for.
            sleep(300);
            assertTrue("the table is drawn", shows(0xFFFFFF));
            press('5');
        }
        waitUntil("the options", 3000, () -> GameScreen.state == 6);
    }
}
