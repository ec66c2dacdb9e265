/*
 * Checks that TileGrid.next walks the visible window cell by cell and packs each result, and that
 * markDirty flags the cells a rectangle covers.
 */
package com.talnedex.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TileGridTest {

    static TileGrid grid() {
        // The grid has 12 cells, 4 per row. Its window is 2 by 2 from column 1, row 1, so the walk
        // starts at cell 5.
        TileGrid g = new TileGrid(4, 3, 2, 2);
        for (int i = 0; i < g.tiles.length; i++) {
            g.tiles[i] = (byte) i;
        }
        g.originX = 1;
        g.originY = 1;
        return g;
    }

    @Test
    public void nextWalksTheWindowPackedAndEndsWithMinusOne() {
        TileGrid g = grid();
        // all cells start dirty: bit 31 set
        assertEquals(5 | 1 << 31, g.next());
        // Bit 6 carries the window column and bit 18 the window row. The low bits match both the
        // cell index and its tile, since the fill wrote each index into its tile.
        assertEquals(6 | 1 << 6 | 1 << 31, g.next());
        assertEquals(9 | 1 << 18 | 1 << 31, g.next());
        assertEquals(10 | 1 << 6 | 1 << 18 | 1 << 31, g.next());
        assertEquals(-1, g.next());
        g.reset(false);
        assertEquals("reading a dirty flag clears it", 5, g.next());
    }

    @Test
    public void markDirtyMarksTouchedCellsAndClamps() {
        TileGrid g = new TileGrid(4, 3, 4, 3);
        // one pass reads every flag, which clears it
        for (int i = 0; i < 12; i++) {
            g.next();
        }
        g.reset(false);
        // With a cell size of 16, x 20 to 40 covers columns 20/16 = 1 and 40/16 = 2 of row 0.
        g.markDirty(20, 0, 40, 0, 16);
        int[] dirty = new int[12];
        for (int i = 0; i < 12; i++) {
            // The unsigned shift keeps only the dirty bit, 0 or 1.
            dirty[i] = g.next() >>> 31;
        }
        assertEquals("[0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0]", java.util.Arrays.toString(dirty));
        g.reset(false);
        // A rectangle far outside the grid clamps to every cell.
        g.markDirty(-100, -100, 1000, 1000, 16);
        for (int i = 0; i < 12; i++) {
            assertEquals(1, g.next() >>> 31);
        }
    }
}
