package com.talnedex.game;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

    @Test
    public void theFourHelpTextsShowPageByPage() {
        toMainMenu(MIDP2, 0, false);
        choose(2);
        String[] starts = {"THE CAT", "SEESAW", "BALLOONS", "BALANCE"};
        for (int i = 0; i < 4; i++) {
            int table = i;
            waitUntil("help text " + table, 3000, () -> num("state") == 14 && num("helpIndex") == table && get("pendingText") != null);
            assertTrue(((String) get("pendingText")).startsWith(starts[i]));
            sleep(300);
            assertTrue("the page is drawn over the menu", shows(0xFFFFFF) && !shows(0xC8C8FF));
            press('5');
        }
        waitUntil("the main menu", 3000, () -> num("state") == 4);
        assertEquals(0, num("helpIndex"));
    }
}
