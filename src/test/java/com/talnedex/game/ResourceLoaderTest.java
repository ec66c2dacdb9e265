/*
 * Checks ResourceLoader against the /gfx.res pack. loadEntry copies a named entry into the static
 * loadBuffer and returns its length, and release drops cached packs by a bit mask. The tests share
 * ResourceLoader's static fields, so each sets currentPath before loading and reads lastLength,
 * loaded and loadedTotal right after the call that set them.
 */
package com.talnedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResourceLoaderTest {

    static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};

    /**
     * Fails on the first byte of loadBuffer from offset at that differs from expected, and names
     * that absolute offset.
     */
    static void assertBytes(byte[] expected, int at) {
        for (int i = 0; i < expected.length; i++) {
            assertEquals("byte " + (at + i), expected[i], ResourceLoader.loadBuffer[at + i]);
        }
    }

    @Test
    public void anEntryIsCopiedWholeAndAMissIsMinusOne() {
        ResourceLoader loader = new ResourceLoader(null);
        ResourceLoader.currentPath = "/gfx.res";
        int length = loader.loadEntry("ready.png", (byte) 8, true);
        assertEquals(length, ResourceLoader.lastLength);
        assertBytes(SIGNATURE, 0);
        // A PNG ends with the IEND type and a 4-byte CRC, so IEND sits 8 bytes before the end only
        // if the whole entry was copied.
        assertBytes("IEND".getBytes(), length - 8);
        assertEquals(-1, loader.loadEntry("ready.gif", (byte) 8, true));
        // 33 is the 8 signature bytes plus one 25-byte chunk: 4 length, 4 type, 13 data, 4 CRC.
        assertEquals(8 + 25, loader.loadEntry("1000.ihdr", (byte) 0, true));
        assertBytes(SIGNATURE, 0);
        assertBytes(new byte[] {0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 30}, 8);
    }

    @Test
    public void releaseDropsOnlyTheMaskedPacks() {
        ResourceLoader loader = new ResourceLoader(null);
        ResourceLoader.currentPath = "/gfx.res";
        int length = loader.loadEntry("hint.png", (byte) 8, true);
        assertTrue("the first entry reads the pack", ResourceLoader.loaded);
        // Mask 2 zeroes loadedTotal but keeps gfx.res, which mask 1 drops.
        ResourceLoader.release(2);
        assertEquals(0, ResourceLoader.loadedTotal);
        loader.loadEntry("hint.png", (byte) 8, true);
        assertFalse("gfx.res stays cached", ResourceLoader.loaded);
        assertEquals(length, ResourceLoader.loadedTotal);
        ResourceLoader.release(1);
        loader.loadEntry("hint.png", (byte) 8, true);
        assertTrue("gfx.res is read again", ResourceLoader.loaded);
    }
}
