/*
 * Chooses the third skill option (state 10) and leaves with the right soft key, then checks that
 * the choice is stored as 2 under aclskill. It then plays the seesaw and expects the first item to
 * score 300, against the 100 seen at skill 0.
 */
package com.talnedex.acl;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SkillOptionTest {

    @Test
    public void hardIsStoredAndTriplesTheScore() throws Exception {
        toMainMenu(NOKIA, 0, false);
        choose(1);
        choose(2);
        waitUntil("the skill options", 3000, () -> GameScreen.state == 10);
        choose(2);
        press(RIGHT_SOFT);
        // the game thread has stored the choice by the time it leaves the skill options
        waitUntil("the options", 3000, () -> GameScreen.state == 6);
        assertEquals("2", record("aclskill"));
        press(RIGHT_SOFT);
        waitUntil("the main menu", 3000, () -> GameScreen.state == 4);
        play(0, 20);
        chaseItems("playerSprite", "bonusSprites", 32, 40000, () -> GameScreen.score > 0);
        assertEquals(300, GameScreen.score);
    }
}
