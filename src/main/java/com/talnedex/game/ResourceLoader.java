package com.talnedex.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads named entries out of packed resource files held in memory. Results are static, and entries
 * are copied into the shared loadBuffer.
 */
public final class ResourceLoader {

    static final int[] pngSignature = {137, 80, 78, 71, 13, 10, 26, 10};
    GameScreen canvas;
    /**
     * if true, the canvas is repainted while loading
     */
    public static boolean paintDuringLoad;
    static int pos;
    static int entryStart; // start of the index entry last examined
    int currentIndex;
    static byte[][] packs;
    static final String[] resourceNames = new String[]{"/gfx.res", "/font.res"};
    /* connect resource names with their unpacked sizes */
    static final int[] resourceSizes = new int[]{26641, 3590};
    public static int loadCount;
    public static int loadedTotal;
    /**
     * shared memory to unpack data, ie to load data
     */
    public static byte[] loadBuffer;
    /**
     * stores the last loaded data length
     */
    public static int lastLength;
    static int[] entryOffsets; // data offset
    static short[] entrySizes;
    static byte[] entryFlags; // 0 for image (PNG signature is prepended), otherwise raw data
    static int indexEnd; // length of index bytes at start of memory
    static char[] nameBuf;
    /**
     * indicate that the loader is loading
     */
    public static boolean busy;
    /**
     * true if the last call read a pack from its file
     */
    public static boolean loaded;
    public static String currentPath;

    public ResourceLoader(GameScreen canvas) {
        this.canvas = canvas;

        packs = new byte[resourceNames.length][];
        loadBuffer = new byte[2800];

        loaded = false;
        currentPath = new String();
    }

    /**
     * Each set bit i frees pack i; 0 frees none but still clears the counters and the search
     * position.
     */
    public static void release(int bitmask) {
        loadCount = 0;
        loadedTotal = 0;
        pos = entryStart = 0;
        if (bitmask != 0) {
            for (int i = 0; i < packs.length; i++) {
                if (((bitmask >> i) & 1) != 0) {
                    packs[i] = null;
                }
            }
        }
        System.gc();
        busy = false;
        loaded = false;
    }

    /**
     * Copies the entry called name from the pack named by currentPath into loadBuffer and returns
     * its length, or -1 if it is not found. A type of 0 prepends the 8-byte PNG signature.
     */
    public final int loadEntry(String name, byte type, boolean openNewPack) {
        boolean reloading = false;
        busy = true;

        if (entryOffsets == null) {
            entryOffsets = new int[127];
            entrySizes = new short[127];
            entryFlags = new byte[127];
        }

        for (int i = 0; i < resourceNames.length; i++) {
            // Compares references, so currentPath must be the very String object held in
            // resourceNames; an equal copy does not match.
            if (currentPath == resourceNames[i]) {
                currentIndex = i;
                // connect currentIndex with packs
                if (packs[i] == null) { // not loaded yet
                    // The size comes from resourceSizes, and readFully needs the file to hold at
                    // least that many bytes.
                    packs[currentIndex] = new byte[resourceSizes[i]];
                } else {
                    reloading = true;
                }
                break;
            }
        }
        loaded = false;

        //***** load the resource pack which is in use

        if (!reloading) {
            loaded = true;
            busy = true;
            /* show loading screen if needed */
            if (paintDuringLoad) {
                canvas.paint(GameScreen.screenGraphics);
                canvas.flushGraphics();
            }

            // A read error is ignored, so the pack may stay partly filled with zeros.
            try {
                InputStream in = getClass().getResourceAsStream(currentPath);
                DataInputStream stream = new DataInputStream(in);
                stream.readFully(packs[currentIndex]);
                stream.close();
            } catch (IOException ioe) {
            }
        }

        // clear previous index info
        if (openNewPack) {
            pos = 0;

            // The first 4 bytes give the index length in little-endian order; the + 256 and & 0xFF
            // turn signed bytes into unsigned values.
            indexEnd = (packs[currentIndex][0] + 256) & 0xFF | ((packs[currentIndex][1] + 256) & 0xFF) << 8 | ((packs[currentIndex][2] + 256) & 0xFF) << 16 | ((packs[currentIndex][3] + 256) & 0xFF) << 24;

            pos += 4;
        }

        // allocate buffer to store file names, for comparison
        if (nameBuf == null) {
            nameBuf = new char[16];
        } else {
            for (int i = 0; i < 16; i++) {
                nameBuf[i] = '0';
            }
        }

        // reset head data pointer for continuation of the last search when using sequential search
        if (!openNewPack) {
            // Without a new pack, the search resumes at the start of the entry last examined.
            // After a hit that is the found entry, so entries requested in index order are found
            // quickly.
            pos = entryStart;
        }

        // get the data name and size
        for (int i = 0; i < indexEnd; i += 20) {
            // get the entry name
            boolean equal = true;
            int len = 0;


            entryStart = pos;
            for (int j = 0; j < 16; j++) {
                nameBuf[j] = (char) packs[currentIndex][pos];
                pos++;

                // Counts the nonzero chars, so names must not hold zeros inside them.
                if (nameBuf[j] != 0) {

                    len++;
                }
            }
            if (len == name.length()) {
                // compare the names
                for (int j = 0; j < len; j++) {
                    if (nameBuf[j] != name.charAt(j)) {
                        equal = false;
                        break;
                    }
                }
            } else {
                equal = false;
            }

            if (equal) {
                // get the entry size
                entrySizes[0] = (short) ((packs[currentIndex][pos] + 256) & 0xFF | ((packs[currentIndex][pos + 1] + 256) & 0xFF) << 8);
                pos += 2;

                // get the entry offset, to follow offset field at packs
                entryOffsets[0] = (packs[currentIndex][pos] + 256) & 0xFF | ((packs[currentIndex][pos + 1] + 256) & 0xFF) << 8;
                pos += 2;
                // The offset is relative to the data after the index. With indexEnd 200 and a
                // stored offset 10, data starts at byte 214.
                entryOffsets[0] += indexEnd + 4; // +4 is the index length field at the beginning

                entryFlags[0] = type;

                int offset = 0;
                /* non data, fix the image by inserting the PNG signature */
                if (entryFlags[0] == 0) {
                    lastLength = entrySizes[0] + 8;

                    // copy the PNG sign first

                    for (int j = 0; j < pngSignature.length; j++) {
                        loadBuffer[j] = (byte) pngSignature[j];
                    }

                    offset += pngSignature.length;

                } else {
                    lastLength = entrySizes[0];
                }

                // unpack *and* buffer this image's data
                pos = entryOffsets[0];

                // loadBuffer is 2800 bytes, so an entry plus its signature must fit in that space.
                System.arraycopy(packs[currentIndex], pos, loadBuffer, offset, entrySizes[0]);

                pos += entrySizes[0]; // move location on the original data

                // running total of loaded bytes
                loadedTotal += entrySizes[0];

                /* show loading screen */
                if (paintDuringLoad) {
                    canvas.paint(GameScreen.screenGraphics);
                    canvas.flushGraphics();
                }
                return lastLength;

            } else {
                // Skips the size and offset fields of a non-matching entry; the name was already
                // read.
                pos += 4;/*entry idx size*/
            }

        }
        return -1; // not found
    }
}
