/*
 * Exercises Sprite.animate, which steps frame and returns 1 on a wrap or at the end, and
 * collidesWith, which compares boxes made by box().
 */
package com.talnedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpriteTest {

    @Test
    public void modeZeroLoopsAndReportsTheWrap() {
        Sprite s = new Sprite();
        s.frame = 7;
        // Frame 7 lies outside 0 to 2, so animate restarts at 0 and reports no wrap.
        assertEquals(0, s.animate(0, 2, 40, 100, 0));
        assertEquals("out of range restarts at frame1", 0, s.frame);
        s.animate(0, 2, 40, 100, 0);
        // The three calls add up to 40 + 40 + 40 = 120, which reaches the duration of 100 and
        // advances to frame 1.
        assertEquals(0, s.animate(0, 2, 40, 100, 0));
        assertEquals("time adds up to the duration", 1, s.frame);
        assertEquals(0, s.animate(0, 2, 100, 100, 0));
        assertEquals(2, s.frame);
        // From frame 2, a further 100 wraps back to 0 and returns 1.
        assertEquals(1, s.animate(0, 2, 100, 100, 0));
        assertEquals(0, s.frame);
    }

    @Test
    public void modeTwoPlaysOnceAndStops() {
        Sprite s = new Sprite();
        assertEquals(0, s.animate(0, 2, 100, 100, 2));
        assertEquals(0, s.animate(0, 2, 100, 100, 2));
        assertEquals(2, s.frame);
        // At the last frame mode 2 returns 1 on each call and leaves frame at 2.
        assertEquals(1, s.animate(0, 2, 100, 100, 2));
        assertEquals(1, s.animate(0, 2, 100, 100, 2));
        assertEquals(2, s.frame);
    }

    static Sprite box(int x, int y, int size) {
        Sprite s = new Sprite();
        s.x = x;
        s.y = y;
        s.boxRight = size;
        s.boxBottom = size;
        return s;
    }

    @Test
    public void boxesTouchingAtAnEdgeCollide() {
        Sprite a = box(0, 0, 10);
        // The boxes span 0 to 10 and 10 to 20, so they share the corner (10, 10), which counts as
        // a hit.
        assertTrue(a.collidesWith(box(10, 10, 10), false, 0));
        assertFalse(a.collidesWith(box(11, 0, 10), false, 0));
        assertFalse("the offset insets the corners", a.collidesWith(box(10, 10, 10), false, 1));
        Sprite fixed = box(10 << 13, 10 << 13, 10);
        // 10 << 13 is 81920, which shifts back to 10 and gives the same touching corner.
        assertTrue("positions in 13-bit fixed point", box(0, 0, 10).collidesWith(fixed, true, 0));
    }
}
