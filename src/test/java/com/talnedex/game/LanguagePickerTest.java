/*
 * Reaches the main menu on MIDP2 through toMainMenu with 1 and true, then checks the stored DE,
 * SPIELEN as the first menu item and langIndex 1.
 */
package com.talnedex.game;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguagePickerTest {

    @Test
    public void firstRunStoresTheChosenLanguageAndLoadsItsTable() throws Exception {
        toMainMenu(MIDP2, 1, true);
        assertEquals("DE", record("acllang"));
        assertEquals("SPIELEN", ((String[]) get("mainmenuStrings"))[0]);
        assertEquals(1, num("langIndex"));
    }
}
