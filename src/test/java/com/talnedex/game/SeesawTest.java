/*
 * Plays a round on the emulated phone and checks that the cat is drawn, that collecting the first
 * bonus scores 100, and that holding right costs a life.
 */
package com.talnedex.game;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SeesawTest {

    @Test
    public void theCatWalksPicksUpItemsAndFallsOff() {
        toMainMenu(MIDP2, 0, false);
        play(0, 20);
        assertEquals(2, num("lives"));
        sleep(1000);
        assertTrue("the cat is drawn", shows(0xFFA000));
        chaseItems("player", "bonuses", 60, 40000, () -> num("score") > 0);
        assertEquals(100, num("score"));
        assertTrue(clock() < 120);
        // The lambda needs an effectively final copy of the count taken before the walk.
        int lives = num("lives");
        hold(keyCode(Canvas.RIGHT), 3000);
        waitUntil("a life lost", 10000, () -> num("lives") < lives);
    }
}
