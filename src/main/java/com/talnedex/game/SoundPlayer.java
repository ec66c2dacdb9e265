/*
 * Plays MIDI tracks from the application's resources through one shared static Player. Any running
 * player is closed before the next one starts. play loads the track with ".mid" appended,
 * prefetches it, sets the loop count and a fixed volume of 50, then starts it. playing records
 * whether the last start succeeded, and stop releases the player and clears that flag.
 */
package com.talnedex.game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    static Player player;
    public static boolean playing;
    static int loopCount;
    /**
     * When false, play returns at once and leaves any current player untouched.
     */
    public static boolean enabled = true;

    public SoundPlayer() {
        playing = false;
    }

    public final void play(String track, int loop) {
        if (!enabled) {
            return;
        }
        System.out.println("loading song " + track);
        loopCount = loop;

        if (playing) {
            if (player != null) {
                try {
                    player.stop();
                    player.close();
                } catch (MediaException ex) {
                }
            }
            player = null;
        }

        // For example, track "/title" is read from "/title.mid".
        InputStream in = getClass().getResourceAsStream(track + ".mid");
        try {
            player = Manager.createPlayer(in, "audio/midi");
            player.prefetch();
            player.setLoopCount(loopCount);
            VolumeControl volume = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
            volume.setLevel(50);
            player.start();
            playing = true;

        } catch (MediaException me) {
            // Media and I/O errors are swallowed; the only sign of failure is that playing stays
            // false.
            playing = false;
        } catch (IOException ioe) {
            playing = false;
        }
    }

    public static void stop() {
        if (player != null) {
            try {
                player.stop();
                player.close();
            } catch (MediaException ex) {
            }
        }
        player = null;
        playing = false;
    }
}
