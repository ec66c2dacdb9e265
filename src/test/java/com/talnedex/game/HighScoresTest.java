/*
 * Opens the high scores on MIDP2 and checks the first seeded row, COM with 1000. It then pages
 * through scoreTable 0 to 2 with '5', each drawn with no menu-item colour showing, until the
 * options, state 6, return.
 */
package com.talnedex.game;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoresTest {

    /**
     * Menu-item colour; its absence shows the table covers the menu.
     */
    static final int MENU_ITEM = 0xC8C8FF;

    @Test
    public void theThreeTablesShowPageByPage() {
        toMainMenu(MIDP2, 0, false);
        choose(1);
        choose(3);
        waitUntil("the high scores", 3000, () -> num("state") == 11);
        assertEquals("COM", ((String[]) get("scoreNames"))[0]);
        assertEquals(1000, ((int[]) get("scores"))[0]);
        for (int page = 0; page < 3; page++) {
            int table = page;
            waitUntil("table " + table, 3000, () -> num("scoreTable") == table);
            sleep(300);
            assertTrue("the table is drawn", shows(0xFFFFFF) && !shows(MENU_ITEM));
            press('5');
        }
        waitUntil("the options", 3000, () -> num("state") == 6);
    }
}
