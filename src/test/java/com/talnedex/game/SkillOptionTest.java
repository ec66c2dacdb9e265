/*
 * Sets the skill option to its third entry through the menus, then checks that the choice is
 * stored and that the first bonus scores 300.
 */
package com.talnedex.game;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SkillOptionTest {

    @Test
    public void hardIsStoredAndTriplesTheScore() throws Exception {
        toMainMenu(MIDP2, 0, false);
        choose(1);
        choose(2);
        // State 10 is reached from the main menu by the second entry and then its third.
        waitUntil("the skill options", 3000, () -> num("state") == 10);
        choose(2);
        press(RIGHT_SOFT);
        // the game thread has stored the choice by the time it leaves the skill options
        waitUntil("the options", 3000, () -> num("state") == 6);
        assertEquals("2", record("aclskill"));
        press(RIGHT_SOFT);
        waitUntil("the main menu", 3000, () -> num("state") == 4);
        play(0, 20);
        chaseItems("player", "bonuses", 60, 40000, () -> num("score") > 0);
        // SeesawTest's round scores 100 for the same bonus.
        assertEquals(300, num("score"));
    }
}
