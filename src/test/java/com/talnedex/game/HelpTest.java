/*
 * Pages through the four help texts on MIDP2 by helpIndex 0 to 3, each drawn with no menu-item
 * colour showing, until a fifth '5' returns to the main menu with helpIndex reset to 0. It then
 * calls the private wrapText by reflection on a two-string text to check the page break.
 */
package com.talnedex.game;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HelpTest {

    @Test
    public void theFourHelpTextsShowPageByPage() throws Exception {
        toMainMenu(MIDP2, 0, false);
        choose(2);
        String[] starts = {"THE CAT", "SEESAW", "BALLOONS", "BALANCE"};
        for (int i = 0; i < 4; i++) {
            int table = i;
            // Each text is expected at the helpIndex equal to its place in starts; here the intro
            // takes no separate second page.
            waitUntil("help text " + table, 3000, () -> num("state") == 14 && num("helpIndex") == table && get("pendingText") != null);
            assertTrue(((String) get("pendingText")).startsWith(starts[i]));
            sleep(300);
            assertTrue("the page is drawn over the menu", shows(0xFFFFFF) && !shows(0xC8C8FF));
            press('5');
        }
        waitUntil("the main menu", 3000, () -> num("state") == 4);
        assertEquals(0, num("helpIndex"));

        // a text of two strings whose first page ends at the first string's last word: the next
        // page starts with that word, then the second string from its start
        Method wrapText = GameScreen.class.getDeclaredMethod("wrapText", int.class, int.class, String[].class);
        wrapText.setAccessible(true);
        String[] text = {"AAA BBB CCC DDD EEE", "FFF GGG"};
        // Each row is the font image height plus 2, so a font 8 pixels high gives 20.
        int twoRows = 2 * (((Image[]) get("images"))[num("fontBase")].getHeight() + 2);
        // The width is 70 here against 60 in the Nokia test, with the same expected rows. Each
        // call returns true while another page is left.
        assertTrue((Boolean) wrapText.invoke(null, 70, twoRows, text));
        assertEquals("AAA BBB\u00a3CCC DDD", get("pendingText"));
        assertFalse((Boolean) wrapText.invoke(null, 70, twoRows, text));
        assertEquals("EEE \u00a3FFF GGG \u00a3", get("pendingText"));
    }
}
