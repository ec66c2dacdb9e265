package com.talnedex.game;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NameEntryTest {

    static final int MARKER = 0xC8C8FF;

    @Test
    public void aRankingScoreIsNamedSavedAndShownInItsTable() throws Exception {
        toMainMenu(MIDP2, 0, false);
        // a first game that does not rank shows the seesaw table; the right soft key leaves it
        play(0, 20);
        walkOffToGameOver();
        waitUntil("the seesaw table", 10000, () -> num("state") == 11);
        assertEquals(0, num("scoreTable"));
        sleep(500);
        press(RIGHT_SOFT);
        waitUntil("the main menu", 3000, () -> num("state") == 4);

        // balloons: catching items until the lives or the clock run out
        play(1, 22);
        waitUntil("the entry drop", 8000, () -> ((Sprite) get("player")).state == 5);
        chaseItems("player", "bonuses", 240, 150000, () -> num("state") == 23);
        int score = num("score");
        assertTrue("a ranking score", score > 300);
        waitUntil("the name entry", 5000, () -> num("state") == 13);
        sleep(300);
        assertFalse(shows(MARKER));
        enterNameBCA();
        waitUntil("the balloons table", 3000, () -> num("state") == 11);
        // the balloons table holds rows 8 to 15
        int row = 8 + num("highlightRank");
        assertEquals("BCA", ((String[]) get("scoreNames"))[row]);
        String saved = record("VCL");
        assertEquals("BCA", saved.substring(row * 3, row * 3 + 3));
        assertEquals(score, savedScore(saved, row));
        waitUntil("the table with the new row marked", 2000, () -> shows(MARKER));
    }
}
