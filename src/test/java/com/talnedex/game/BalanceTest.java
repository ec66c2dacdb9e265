/*
 * Runs the balance scenario on MIDP2, where GameScreen's fields are read by name through get and
 * num. It checks the CATCH hint, state 18, pivotX moving left under a held left key, the hand
 * colour and a lost life.
 */
package com.talnedex.game;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BalanceTest {

    @Test
    public void hintThenTheHandSwingsTheCatAndLivesAreLost() {
        toMainMenu(MIDP2, 0, false);
        play(2, 17);
        assertEquals("CATCH", ((String[]) get("hintStrings"))[0]);
        sleep(500);
        press('5');
        waitUntil("the balance", 3000, () -> num("state") == 18);
        int x = num("pivotX");
        hold(keyCode(Canvas.LEFT), 400);
        assertTrue(num("pivotX") < x);
        assertTrue("the hand is drawn", shows(0xFFC8A0));
        waitUntil("a life lost", 20000, () -> num("lives") < 2);
    }
}
