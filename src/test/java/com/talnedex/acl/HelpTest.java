/*
 * Walks the help from the main menu. The intro runs to two pages, then each game text is shown at
 * helpPageIndex 1 to 3, and one more '5' returns to the main menu with the index reset to 0. It
 * then calls the private static wrapText by reflection to check where a page break falls between
 * two strings.
 */
package com.talnedex.acl;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class HelpTest {

    @Test
    public void theFourHelpTextsShowPageByPage() throws Exception {
        toMainMenu(NOKIA, 0, false);
        choose(2);
        waitUntil("the help", 3000, () -> GameScreen.state == 14 && GameScreen.helpPage != null);
        assertTrue(GameScreen.helpPage.startsWith("THE CAT"));
        assertTrue("the intro takes two pages", GameScreen.helpHasMore);
        String first = GameScreen.helpPage;
        press('5');
        waitUntil("the second page", 3000, () -> GameScreen.helpPage != null && !GameScreen.helpPage.equals(first));
        assertFalse(GameScreen.helpHasMore);
        String[] starts = {"SEESAW", "BALLOONS", "BALANCE"};
        for (int i = 0; i < 3; i++) {
            press('5');
            // Text i of starts is expected at helpPageIndex i + 1, because index 0 is the two-page
            // intro; the copy is effectively final so the lambda can read it.
            int table = i + 1;
            waitUntil("help text " + table, 3000, () -> GameScreen.helpPageIndex == table && GameScreen.helpPage != null);
            assertTrue(GameScreen.helpPage.startsWith(starts[i]));
        }
        press('5');
        waitUntil("the main menu", 3000, () -> GameScreen.state == 4);
        assertEquals(0, GameScreen.helpPageIndex);

        // a text of two strings whose first page ends at the first string's last word: the next
        // page starts with that word, then the second string from its start
        Method wrapText = GameScreen.class.getDeclaredMethod("wrapText", int.class, int.class, String[].class);
        wrapText.setAccessible(true);
        String[] text = {"AAA BBB CCC DDD EEE", "FFF GGG"};
        // Each row is the font image height plus 2, so a font 8 pixels high gives 2 * 10 = 20.
        int twoRows = 2 * (GameScreen.images[GameScreen.fontBase].getHeight() + 2);
        // wrapText returns true while text is left for another page and false on the last one.
        // Each page is left in helpPage, with the pound sign ending each row in these
        // expectations.
        assertTrue((Boolean) wrapText.invoke(null, 60, twoRows, text));
        assertEquals("AAA BBB\u00a3CCC DDD", GameScreen.helpPage);
        assertFalse((Boolean) wrapText.invoke(null, 60, twoRows, text));
        assertEquals("EEE \u00a3FFF GGG \u00a3", GameScreen.helpPage);
    }
}
