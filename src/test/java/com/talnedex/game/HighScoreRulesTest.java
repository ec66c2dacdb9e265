/*
 * Checks the score-table rules on MIDP2 by calling GameScreen's private findScoreRank, insertScore
 * and loadScores on the current screen. A score equal to a row ranks below it, and an insert
 * shifts later rows down within its own eight-row table only.
 */
package com.talnedex.game;

import static com.talnedex.Phone.*;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

public class HighScoreRulesTest {

    /**
     * Invokes the named private method on the displayed screen, so a GameScreen must be current.
     */
    static Object call(String name, Class[] types, Object[] args) throws Exception {
        Method m = GameScreen.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(display().getCurrent(), args);
    }

    static int rank(int score) throws Exception {
        return ((Integer) call("findScoreRank", new Class[] {int.class}, new Object[] {score})).intValue();
    }

    @Test
    public void aScoreRanksAboveTheFirstLowerRowAndShiftsTheRestDown() throws Exception {
        toMainMenu(MIDP2, 0, false);
        // the seesaw table starts at 1000, 900, ... 300
        assertEquals("a tie with the last row does not enter", -1, rank(300));
        assertEquals("a tie goes below the row it equals", 1, rank(1000));
        assertEquals(0, rank(1001));
        assertEquals(7, rank(301));
        // 550 lies between 600 at row 4 and 500 at row 5 of 1000, 900, ... 300, so it takes rank
        // 5.
        assertEquals(5, rank(550));
        call("insertScore", new Class[] {String.class, int.class, int.class}, new Object[] {"XYZ", 550, 5});
        call("loadScores", new Class[0], new Object[0]);
        String[] names = (String[]) get("scoreNames");
        int[] scores = (int[]) get("scores");
        assertEquals("XYZ", names[5]);
        assertEquals(550, scores[5]);
        assertEquals(500, scores[6]);
        // The old 500 moves to row 6 and 400 to row 7, so 300 drops out. Row 8 starts the next
        // table, and row 23 ends the third.
        assertEquals("the lowest row drops out", 400, scores[7]);
        assertEquals("the other tables stay", 1000, scores[8]);
        assertEquals(300, scores[23]);
    }
}
