package com.talnedex.acl;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

public final class ResourceLoader {

	// resource-data
	static byte resData[][];
	static final String resNames[] = { "/font.res", "/gen.res", "/balance.res", "/balloon.res", "/seesaw.res" };
	static final int resSizes[] = { 3453, 13872, 1878, 4807, 2206 };
	int resIndex;

	// loaded and released bytes count
	public static int loadCount;
	public static int totalBytes;

	// we read into that a chunk at a time
	public static byte buffer[];

	// the length of the resource
	public static int resultLength;

	public static String currentName;

	public static boolean repaintEnabled;

	public static boolean busy;
	public static boolean loaded;
	
	static int dataSize;
	static int markPos;
	static int readPos;

	static final int pngSignature[] = { 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, };

	static int[] chunkOffsets;
	static short[] chunkSizes;
	static byte[] chunkFlags;

	static char[] nameBuf;
	
	GameScreen canvas;
	public ResourceLoader(GameScreen canvas) {
		this.canvas = canvas;
		resData = new byte[resNames.length][];
		buffer = new byte[1200];
		loaded = false;
		
		currentName = new String();
	}

	/**
	 * Bit i of mask drops cached resource i, so 0b101 frees the first and third; a mask of 0 keeps
	 * every cache and only resets the counters.
	 */
	public static void releaseResources( int mask) {

		// reset data counts
		loadCount = 0;
		totalBytes = 0;
		readPos = 0;
		markPos = 0;
		// drop the cached arrays selected by the mask bits
		if ( mask != 0 ) {
			for (int i = 0; i < resData.length; i++) {
	
				if (((mask >> i) & 1) != 0) {
					resData[i] = null;
				}
			}
		}

		// run the GC
		System.gc();

		busy = false;
		loaded = false;
		
	}

	/**
	 * Returns the byte count placed in buffer, or -1 when no entry has that name.
	 */
	public final int loadEntry(String name, byte type, boolean openNewPack) {
		
		busy = true;
		
		if (chunkOffsets == null) {
			chunkOffsets = new int[127];
			chunkSizes = new short[127];
			chunkFlags = new byte[127];
		}
		
		// is the resource already loaded?
		boolean dontLoad = false;
		for (int i = 0; i < resNames.length; i++) {
			// Compared with == rather than equals, so only the same String instance as a table
			// entry is found; an equal string built at run time matches nothing and resIndex keeps
			// its last value.
			if (currentName == resNames[i]) {
				// found the resource in the table.
				resIndex = i;

				if (resData[i] == null) {
					// allocate the array.
					resData[resIndex] = new byte[resSizes[i]];
				} else {
					// already cached
					dontLoad = true;
				}
				break;
			}
		}

		loaded = false;
		
		if (!dontLoad) {
			
			loaded = true;
			busy = true;
			
			// let the screen show the loading state.

			if (repaintEnabled) {
				canvas.repaint();
				canvas.serviceRepaints();
			}

			try {
				// open a stream. all resources are in the root.
				InputStream is = getClass().getResourceAsStream(currentName);
				DataInputStream dis = new DataInputStream(is);

				dis.readFully(resData[resIndex]);

				// close the stream.
				dis.close();
			} catch (IOException ex) {
			}
			
		}

		if (openNewPack) {
			readPos = 0;

			// read the number of bytes in the res header.
			dataSize = (resData[resIndex][0] + 256) & 0xFF
					| ((resData[resIndex][1] + 256) & 0xFF) << 8
					| ((resData[resIndex][2] + 256) & 0xFF) << 16
					| ((resData[resIndex][3] + 256) & 0xFF) << 24;

			// move past that lot.
			readPos += 4;

		}

		if (nameBuf == null) {
			nameBuf = new char[16];
		} else {
			for (int i = 0; i < 16; i++) {
				nameBuf[i] = '0';
			}
		}

		// make the res pos point to the start of the
		// current res header in the resdata buffer
		if (!openNewPack)
			readPos = markPos;

		// loop through each res entry in the header.
		for (int i = 0; i < dataSize; i += 20) {

			// loop through, checking the filename of each
			byte nameLength = 0;
			markPos = readPos;

			// loop through, copying the entry name into
			// the name buffer.
			for (int j = 0; j < 16; j++) {
				nameBuf[j] = (char) resData[resIndex][readPos++];

				// count up the length

				if (nameBuf[j] != 0) {
					nameLength++;
				}

			}

			// assume this is the name
			boolean thisOne = true;

			if (nameLength == name.length()) {
				// the length is correct.
				// lets test the characters.
				// if the name length is the same as the length of the
				// name we want, we check the elements.

				for (int j = 0; j < nameLength; j++) {
					// loop through, testing each character.

					if (nameBuf[j] != name.charAt(j)) {
						// found one that doesn't match
						thisOne = false;
						break;
					}

				}
			} else {
				// wrong name length - not this one.
				thisOne = false;
			}

			if (thisOne) {
				// read and store the entry into the index 0
				chunkSizes[0] = (short) ((resData[resIndex][readPos] + 256) & 0xFF
						| ((resData[resIndex][readPos + 1] + 256) & 0xFF) << 8);
				readPos += 2;
				chunkOffsets[0] = (resData[resIndex][readPos] + 256) & 0xFF
						| ((resData[resIndex][readPos + 1] + 256) & 0xFF) << 8;
				readPos += 2;
				// Stored offsets count from the end of the header, so the 4 count bytes and
				// dataSize are added; with dataSize 100 and offset 10 the chunk starts at byte
				// 114.
				chunkOffsets[0] += dataSize + 4;
				chunkFlags[0] = type;

				// record the length for later access.
				resultLength = chunkSizes[0];
				
				// branch off - are we extracting a png?
				int bufPos = 0;

				// a flag of 0 means we must make a png header.

				if (chunkFlags[0] == 0) {
					// The returned length includes the 8 signature bytes, so a 500-byte chunk
					// yields 508.
					resultLength += 8;
					// copy each byte of the signature
					for (int k = 0; k < 8; k++) {
						buffer[k] = (byte) pngSignature[k];
					}

					// set it to be after the signature
					bufPos += 8;
				}

				// make readpos point to the current chunk
				readPos = chunkOffsets[0];

				// copy the data directly into the buffer.
				System.arraycopy(resData[resIndex], readPos, buffer, bufPos,
						chunkSizes[0]);
				readPos += chunkSizes[0];

				totalBytes += chunkSizes[0];

				// yay got the resource.
				if (repaintEnabled) {
					canvas.repaint();
					canvas.serviceRepaints();
				}

				return resultLength;
			}

			readPos += 4;

		}

		// No entry name matched the requested name.
		return -1;

	}

}
