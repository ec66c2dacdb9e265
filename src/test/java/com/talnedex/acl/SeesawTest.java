/*
 * Plays the seesaw game with 2 lives and checks the cat's colour on screen. It chases bonus
 * sprites until the first catch scores exactly 100 with the clock running, then holds right for
 * three seconds so the cat walks off and a life is lost.
 */
package com.talnedex.acl;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SeesawTest {

    @Test
    public void theCatWalksPicksUpItemsAndFallsOff() {
        toMainMenu(NOKIA, 0, false);
        play(0, 20);
        assertEquals(2, GameScreen.lives);
        sleep(1000);
        assertTrue("the cat is drawn", shows(0xFFA000));
        chaseItems("playerSprite", "bonusSprites", 32, 40000, () -> GameScreen.score > 0);
        assertEquals(100, GameScreen.score);
        assertTrue(clock() < 120);
        hold(keyCode(Canvas.RIGHT), 3000);
        waitUntil("a life lost", 10000, () -> GameScreen.lives == 1);
    }
}
