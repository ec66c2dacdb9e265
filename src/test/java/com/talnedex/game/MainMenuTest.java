/*
 * On MIDP2, answers the start-up prompts with 0 and true and checks that the tune plays with sound
 * stored as 1 and skill as 0. It then checks that the title with white text gives way to a menu of
 * tiles and items.
 */
package com.talnedex.game;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest {

    /**
     * Screen colours the checks use for the title, the menu background tiles and the menu items.
     */
    static final int TITLE = 0x000080, TILES = 0x285A28, MENU_ITEM = 0xC8C8FF;

    @Test
    public void logoThenTitleThenLoadingLeadToTheMainMenu() throws Exception {
        start(MIDP2);
        answerPrompts(0, true);
        assertTrue(SoundPlayer.playing);
        assertEquals("1", record("aclsfx"));
        assertEquals("0", record("aclskill"));
        waitUntil("the title and its any-key text", 8000, () -> shows(TITLE) && shows(0xFFFFFF));
        passTitle();
        sleep(500);
        assertTrue(shows(TILES));
        assertTrue(shows(MENU_ITEM));
        assertFalse(shows(TITLE));
        // no game to resume: PLAY, OPTIONS, HELP, EXIT
        assertEquals(4, num("menuItemCount"));
    }
}
