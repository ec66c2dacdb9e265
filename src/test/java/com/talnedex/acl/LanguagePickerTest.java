/*
 * Reaches the main menu through toMainMenu with 1 and true, then checks the stored DE, SPIELEN as
 * the first menu item and languageIndex 1.
 */
package com.talnedex.acl;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguagePickerTest {

    @Test
    public void firstRunStoresTheChosenLanguageAndLoadsItsTable() throws Exception {
        toMainMenu(NOKIA, 1, true);
        assertEquals("DE", record("acllang"));
        assertEquals("SPIELEN", GameScreen.mainMenuItems[0]);
        assertEquals(1, GameScreen.languageIndex);
    }
}
