/*
 * Walks a rectangular window of a tile map and tracks which cells of that window need redrawing.
 * tiles is row-major with rowStride bytes per row, and originX and originY place a gridWidth by
 * gridHeight window on it. dirty holds one flag per window cell. reset restarts the walk, next
 * returns the cells in row order, and markDirty flags the cells under a pixel rectangle.
 */
package com.talnedex.game;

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
     * The tile sits in the low bits, the window column starts at bit 6 and the row at bit 18; tile
     * 5 at column 2, row 1 gives 262277. Bit 31 is set when the cell was dirty, and that flag is
     * cleared. -1 ends the walk.
     */
    public final int next() {
        boolean wasDirty = false;
        int t = -1;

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

            if ((cellY - originY) == gridHeight) {
                t = -1;

            } else {
                t = tiles[cellY * rowStride + cellX] | (cellX - originX) << 6 | (cellY - originY) << 18;
            }
        }

        if (t != -1) {
            if (dirty[(cellY - originY) * gridWidth + (cellX - originX)] != 0) {
                wasDirty = true;
                dirty[(cellY - originY) * gridWidth + (cellX - originX)] = 0;
            }
        }

        return t | ((wasDirty ? 1 : 0) << 31);
    }

    public final void reset(boolean allDirty) {
        cellY = -1;
        cellX = -1;
        if (allDirty) {
            for (int i = 0; i < gridWidth * gridHeight; i++) {
                dirty[i] = 1;
            }
        }
    }

    /**
     * Pixels become cells by dividing by size, and the rectangle's right and bottom edges are
     * inclusive: x1 0, x2 16, size 16 marks columns 0 and 1.
     */
    public final void markDirty(int x1, int y1, int x2, int y2, int size) {
        int firstColumn = x1 / size;
        int firstRow = y1 / size;
        int endColumn = x2 / size + 1;
        int endRow = y2 / size + 1;

        if (firstColumn < 0) {
            firstColumn = 0;
        }
        if (firstRow < 0) {
            firstRow = 0;
        }
        if (endColumn > gridWidth) {
            endColumn = gridWidth;
        }
        if (endRow > gridHeight) {
            endRow = gridHeight;
        }

        for (int i = firstRow; i < endRow; i++) {
            for (int j = firstColumn; j < endColumn; j++) {
                dirty[i * gridWidth + j] = 1;
            }
        }
    }
}
