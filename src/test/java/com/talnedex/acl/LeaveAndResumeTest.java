package com.talnedex.acl;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LeaveAndResumeTest {

    @Test
    public void rightSoftLeavesAndContinueResumesWithScoreAndClock() {
        toMainMenu(NOKIA, 0, false);
        play(0, 20);
        chaseItems("playerSprite", "bonusSprites", 32, 40000, () -> GameScreen.score > 0);
        press(RIGHT_SOFT);
        waitUntil("the main menu", 3000, () -> GameScreen.state == 4);
        assertEquals(20, GameScreen.resumeState);
        assertEquals(5, GameScreen.menuItemCount);
        int score = GameScreen.score;
        int clock = clock();
        // Options and BACK on the way must not change where the game returns to
        choose(1);
        waitUntil("the options", 3000, () -> GameScreen.state == 6);
        press(RIGHT_SOFT);
        waitUntil("the main menu", 3000, () -> GameScreen.state == 4);
        sleep(2000);
        choose(1);
        waitUntil("the seesaw again", 3000, () -> GameScreen.state == 20);
        // an item may land in the moments after the resume
        assertTrue("the score goes on", GameScreen.score >= score);
        assertTrue("the clock stood still in the menu", Math.abs(clock - clock()) <= 1);
        // walking off three times ends the game; its table (after the name entry if the score
        // ranks) then leads back to the main menu
        waitUntil("game over", 30000, () -> {
            hold(keyCode(Canvas.RIGHT), 1000);
            return GameScreen.state == 23;
        });
        toScorePage();
        sleep(500);
        press('5');
        waitUntil("the main menu", 3000, () -> GameScreen.state == 4);
    }
}
