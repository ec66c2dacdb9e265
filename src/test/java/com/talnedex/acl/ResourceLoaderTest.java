/*
 * Checks ResourceLoader on two packed resource files. A raw entry comes out whole, an unknown name
 * gives -1, flag 0 puts the PNG signature before a chunk, and a lookup can continue from the
 * previous hit. Each result is read from the static buffer and resultLength.
 */
package com.talnedex.acl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourceLoaderTest {

    /**
     * The eight-byte signature that starts every PNG file.
     */
    static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};

    /**
     * Compares expected byte for byte with buffer from offset at, naming the failing buffer offset
     * in the message.
     */
    static void assertBytes(byte[] expected, byte[] buffer, int at) {
        for (int i = 0; i < expected.length; i++) {
            assertEquals("byte " + (at + i), expected[i], buffer[at + i]);
        }
    }

    @Test
    public void anEntryIsCopiedWholeAndAMissIsMinusOne() {
        ResourceLoader loader = new ResourceLoader(null);
        ResourceLoader.currentName = "/gen.res";
        int length = loader.loadEntry("hint.png", (byte) 8, true);
        assertEquals(length, ResourceLoader.resultLength);
        // a raw entry: the whole PNG file, from its signature to its IEND chunk
        assertBytes(SIGNATURE, ResourceLoader.buffer, 0);
        // The IEND type lies 8 bytes before the end, followed only by its 4-byte CRC.
        assertBytes("IEND".getBytes(), ResourceLoader.buffer, length - 8);
        assertEquals(-1, loader.loadEntry("hint.gif", (byte) 8, true));
    }

    @Test
    public void flagZeroPutsThePngSignatureBeforeTheChunk() {
        ResourceLoader loader = new ResourceLoader(null);
        ResourceLoader.currentName = "/font.res";
        // 8 signature bytes plus the 25-byte IHDR chunk: 4 length, 4 type, 13 data and 4 CRC.
        assertEquals(8 + 25, loader.loadEntry("font.ihdr", (byte) 0, true));
        assertBytes(SIGNATURE, ResourceLoader.buffer, 0);
        assertBytes(new byte[] {0, 0, 0, 13, 'I', 'H', 'D', 'R'}, ResourceLoader.buffer, 8);
        // the next entry is found from the last hit on
        assertEquals(15, loader.loadEntry("font.plte", (byte) 1, false));
        assertBytes("PLTE".getBytes(), ResourceLoader.buffer, 4);
    }
}
