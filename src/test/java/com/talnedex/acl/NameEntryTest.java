/*
 * Plays a balance game that does not rank and leaves its table with the right soft key. It then
 * plays a seesaw game scored past 300 so that it ranks. The name BCA is entered and checked in
 * scoreNames, in the VCL record, and by the marker colour on the table.
 */
package com.talnedex.acl;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class NameEntryTest {

    /**
     * Colour that must be absent during name entry and then appear on the table to mark the new
     * row.
     */
    static final int MARKER = 0xC8C8FF;

    @Test
    public void aRankingScoreIsNamedSavedAndShownInItsTable() throws Exception {
        toMainMenu(NOKIA, 0, false);
        // a first game that does not rank shows the balance table; the right soft key leaves it
        play(2, 17);
        sleep(500);
        press('5');
        waitUntil("the balance table", 40000, () -> GameScreen.state == 11);
        assertEquals(2, GameScreen.scorePage);
        sleep(500);
        press(RIGHT_SOFT);
        waitUntil("the main menu", 3000, () -> GameScreen.state == 4);

        play(0, 20);
        chaseItems("playerSprite", "bonusSprites", 32, 60000, () -> GameScreen.score > 300);
        walkOffToGameOver();
        waitUntil("the name entry", 5000, () -> GameScreen.state == 13);
        int score = GameScreen.score;
        sleep(300);
        assertFalse(shows(MARKER));
        enterNameBCA();
        waitUntil("the seesaw table", 3000, () -> GameScreen.state == 11);
        int rank = GameScreen.scoreRank;
        assertEquals("BCA", GameScreen.scoreNames[rank]);
        String saved = record("VCL");
        // Names sit at three characters per row from the start of the VCL record, so rank 2's name
        // is at characters 6 to 8; savedScore reads that row's score from the same string.
        assertEquals("BCA", saved.substring(rank * 3, rank * 3 + 3));
        assertEquals(score, savedScore(saved, rank));
        waitUntil("the table with the new row marked", 2000, () -> shows(MARKER));
    }
}
