/*
 * Plays the balloons game on the Nokia profile. After the entry drop (player sprite state 5), it
 * checks that the cat moves left and then right, and it waits for an active bonus sprite together
 * with the grey and yellow colours that the wait labels as items and spiked blocks.
 */
package com.talnedex.acl;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BalloonsTest {

    @Test
    public void theCatFliesAmongSpikedBlocksAndItems() {
        toMainMenu(NOKIA, 0, false);
        play(1, 22);
        waitUntil("the entry drop", 8000, () -> GameScreen.playerSprite.state == 5);
        int x = GameScreen.playerSprite.x;
        // held until the cat stops at the left edge, so no drift is left
        hold(keyCode(Canvas.LEFT), 1500);
        assertTrue(GameScreen.playerSprite.x < x);
        x = GameScreen.playerSprite.x;
        hold(keyCode(Canvas.RIGHT), 500);
        assertTrue(GameScreen.playerSprite.x > x);
        // The poll passes only when, in the same check, at least one bonus sprite has a non-zero
        // state and both colours are on screen.
        waitUntil("items and spiked blocks", 15000, () -> {
            boolean item = false;
            for (int i = 0; i < GameScreen.bonusSprites.length; i++) {
                item |= GameScreen.bonusSprites[i].state != 0;
            }
            return item && shows(0xA0A0A0) && shows(0xFFFF00);
        });
    }
}
