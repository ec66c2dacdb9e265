package com.talnedex.game;

/**
 * A gridWidth by gridHeight window, placed at originX/originY, over a larger tile map that is
 * rowStride bytes wide.
 */
public final class TileGrid {

    public byte tiles[];
    public int rowStride;
    public int originX;
    public int originY;
    public int gridWidth;
    public int gridHeight;
    byte[] dirty;
    int cellX;
    int cellY;

    public TileGrid(int stride, int rows, int width, int height) {
        rowStride = stride;
        gridWidth = width;
        gridHeight = height;
        tiles = new byte[rowStride * rows];
        dirty = new byte[gridWidth * gridHeight];
        reset(true);
    }

    /**
     * Returns the next cell in row order, packed as tile | column << 6 | row << 18 with bit 31 set
     * if the cell was dirty; returns -1 once every cell has been visited. For example, tile 3 at
     * column 2, row 1 gives 3 | 128 | 262144 = 262275.
     */
    public final int next() {
        boolean d = false;
        int t = -1;

        // A cellX of -1 means reset was called and the walk starts at the window origin.
        if (cellX == -1) {
            cellX = originX;
            cellY = originY;
            t = tiles[cellY * rowStride + cellX] | (cellX - originX) << 6 | (cellY - originY) << 18;

        } else {
            cellX++;

            if ((cellX - originX) == gridWidth) {
                cellX = originX;
                cellY++;
            }

            // Past the last row: nothing is read and the dirty check is skipped.
            if ((cellY - originY) == gridHeight) {
                t = -1;

            } else {
                t = tiles[cellY * rowStride + cellX] | (cellX - originX) << 6 | (cellY - originY) << 18;
            }
        }

        if (t != -1) {
            // Reading a dirty flag clears it, so each mark is reported only once.
            if (dirty[(cellY - originY) * gridWidth + (cellX - originX)] != 0) {
                d = true;
                dirty[(cellY - originY) * gridWidth + (cellX - originX)] = 0;
            }
        }

        // With t = -1, OR-ing in bit 31 still leaves -1, so the end marker is kept.
        return t | ((d == true ? 1 : 0) << 31);
    }

    /**
     * Restarts the walk; with true, every cell is reported dirty on the next pass.
     */
    public final void reset(boolean dirty_tiles) {
        cellY = -1;
        cellX = -1;
        if (dirty_tiles) {
            for (int i = 0; i < gridWidth * gridHeight; i++) {
                dirty[i] = 1;
            }
        }
    }

    /**
     * Marks the cells touched by a pixel rectangle. With size 16, x1 = 20 and x2 = 40, columns 1
     * and 2 are marked. The upper bound gets +1 because the loop bound is exclusive.
     */
    public final void markDirty(int x1, int y1, int x2, int y2, int size) {
        int s1 = x1 / size;
        int s2 = y1 / size;
        int s3 = x2 / size + 1;
        int s4 = y2 / size + 1;

        // Clamps to the grid, so rectangles that lie partly outside never index past the dirty
        // array.
        if (s1 < 0) {
            s1 = 0;
        }
        if (s2 < 0) {
            s2 = 0;
        }
        if (s3 > gridWidth) {
            s3 = gridWidth;
        }
        if (s4 > gridHeight) {
            s4 = gridHeight;
        }

        for (int i = s2; i < s4; i++) {
            for (int j = s1; j < s3; j++) {
                dirty[i * gridWidth + j] = 1;
            }
        }
    }
}
