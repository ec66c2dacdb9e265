/*
 * Plays short tone effects and a tune through the Nokia Sound API. The constructor builds four
 * tone sounds from the embedded byte arrays and stores them statically, so it must run before
 * playSfx is used. playSong finds the song's byte count in songSizes, reads twice that many hex
 * characters from the path plus ".txt", turns each pair into a byte and plays the result. stopSong
 * stops and drops that tune.
 */
package com.talnedex.acl;

import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SoundPlayer {
	
	static Sound currentSound;
	public static boolean songPlaying;
	static int songStart;
	public static boolean enabled = true;
	
	// the sfx sounds
	byte sfx0Data [] = { 2, 74, 58, 64, 4, 0, 37, 34, -94, 44, 73, 118, 27, 97, 86, 25, 97, 54, 23, 97, 22, 21, 98, 13, -79, 36, -40, -125,  45,  0,  }; 
	byte sfx1Data [] = { 2, 74, 58, 64, 4, 0, 23, 28, -126, 52,  45,  68, -111, -95,  90,  40,  -75,  22,  70,  -128,  0,  }; 
	byte sfx2Data [] = { 2, 74, 58, 64, 4, 0, 25, 26,  82,  -88,  55,  68, -109, -86,  13,  81,  36,  -86, -125,  52,  0,  }; 
	byte sfx3Data [] = { 2, 74, 58, 64, 4, 0, 19, 30, -94, 48,  73, -118, 22, -127,  24,  32,  -117,  0,  0,  }; 
	
	static Sound[] sfxSounds;
	static final String songPaths[] = { "/s40"};


	static final short songSizes[] = { 88};

	
	public SoundPlayer() {
		// start with no song playing
		songPlaying = false;
		
		
		// create the sound objects
		sfxSounds = new Sound[4];
		
		// set the data
		sfxSounds[0] = new Sound(sfx0Data,Sound.FORMAT_TONE);
		sfxSounds[1] = new Sound(sfx1Data,Sound.FORMAT_TONE);
		sfxSounds[2] = new Sound(sfx2Data,Sound.FORMAT_TONE);
		sfxSounds[3] = new Sound(sfx3Data,Sound.FORMAT_TONE);
		
	}
	
	/**
	 * id must index sfxSounds, 0 to 3; every effect is stopped first, so a new one cuts off any
	 * still sounding.
	 */
	public static void playSfx( int id ) {
		// stop all existing sounds
		for ( int i = 0; i < sfxSounds.length; i++ ) {
			sfxSounds[i].stop();
		}
		
		// play the sfx sound
		sfxSounds[id].play(1);
		
	}
	
	public final void playSong( String fileName, int songStartTime ) {
		
		if ( !enabled ) return;
		
		System.out.println("loading song " + fileName );
		
		songStart = songStartTime;
		
		// get the size of the new song data.
		int songIndex;
		
		// Matching compares references, so the caller must pass the songPaths constant itself; an
		// equal but distinct string finds no match.
		for ( songIndex = 0; fileName != SoundPlayer.songPaths[songIndex]; songIndex++ ) {
		}
		
		int songSize = SoundPlayer.songSizes[songIndex];
		
		// allocate the memory for the song data
		byte songData[] = new byte[songSize];
		
		// open the stream
		try {
			
			InputStream s = getClass().getResourceAsStream(fileName+".txt");
			DataInputStream dis = new DataInputStream(s);
			
			// load the song data
			StringBuffer hex = new StringBuffer();
			char one = 0;
			char two = 0;

			// Each byte takes two characters, so a size of 88 reads 176 characters.
			for ( int i = 0; i < songSize; i++ ) {
				
				one = (char)dis.readByte();
				two = (char)dis.readByte();							
				
				hex.append(one);
				hex.append(two);
				// For example, the characters '4' and 'A' form "4A", parsed in base 16 to 74.
				songData[i] = (byte) Integer.parseInt( hex.toString(), 16 );
				hex.delete( 0, hex.length() );
				
			}	
			
			dis.close();
			dis = null;
			s = null;
			System.gc();
			
		} catch ( IOException iox ) {
			
		}
		
		System.out.println("Song loaded");
		currentSound = new Sound( songData, Sound.FORMAT_TONE );
		
		// start the song
		if ( songStart < 0 ) songStart = 0;
		
		// songStart has been clamped above, so it is zero or more here.
		currentSound.play( songStart );
		
		songPlaying = true;
		
		songData = null;
		System.gc();
		
		songPlaying = true;
		
	}
	
	public static void stopSong() {
		
		// Returning early when no song has started keeps currentSound from being used while null.
		if ( !songPlaying ) return;
		
		currentSound.stop();
		currentSound = null;
		System.gc();
		songPlaying = false;
		
	}

}
