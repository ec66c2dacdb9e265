/*
 * Chooses the second entry in the language options (state 9). It checks that the choice is stored
 * as DE under acllang, that the main menu's first item turns to SPIELEN, and that languageIndex
 * becomes 1.
 */
package com.talnedex.acl;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageOptionTest {

    @Test
    public void theMenusSwitchAtOnceAndTheChoiceIsStored() throws Exception {
        toMainMenu(NOKIA, 0, false);
        assertEquals("PLAY", GameScreen.mainMenuItems[0]);
        choose(1);
        choose(1);
        waitUntil("the language options", 3000, () -> GameScreen.state == 9);
        choose(1);
        // the game thread stores the choice, then loads the tables, this one after the menu's
        waitUntil("the German tables", 3000, () -> "ZURUECK".equals(GameScreen.languageMenuItems[2]));
        assertEquals("DE", record("acllang"));
        assertEquals("SPIELEN", GameScreen.mainMenuItems[0]);
        assertEquals(1, GameScreen.languageIndex);
    }
}
