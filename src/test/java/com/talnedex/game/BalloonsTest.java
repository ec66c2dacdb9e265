/*
 * Plays the balloons game on MIDP2. After the player sprite reaches state 5, it checks that left
 * and then right move the cat, then waits for the grey and yellow colours that the wait labels as
 * items and spiked blocks.
 */
package com.talnedex.game;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BalloonsTest {

    @Test
    public void theCatFliesAmongSpikedBlocksAndItems() {
        toMainMenu(MIDP2, 0, false);
        play(1, 22);
        waitUntil("the entry drop", 8000, () -> ((Sprite) get("player")).state == 5);
        int x = ((Sprite) get("player")).x;
        // held until the cat stops at the left edge, so no drift is left
        hold(keyCode(Canvas.LEFT), 2000);
        assertTrue(((Sprite) get("player")).x < x);
        x = ((Sprite) get("player")).x;
        hold(keyCode(Canvas.RIGHT), 500);
        assertTrue(((Sprite) get("player")).x > x);
        // Only the two screen colours are polled here; the bonus sprites are not inspected.
        waitUntil("items and spiked blocks", 15000, () -> shows(0xA0A0A0) && shows(0xFFFF00));
    }
}
