/*
 * Connects the MIDlet lifecycle to the game: the constructor builds the GameScreen, start runs its
 * canvas, and pause or destroy pause the game.
 */
package com.talnedex.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    static GameScreen game;

    public GameMIDlet() {
	game = new GameScreen(this, Display.getDisplay(this));
    }
    public final void pauseApp() {
	GameScreen.pauseGame();
    }
    public final void startApp() {
	game.startCanvas();
    }
    public final void destroyApp(boolean unconditional) {
	GameScreen.pauseGame();
	SoundPlayer.stop();
    }
    public final void quit() {
	SoundPlayer.stop();
	// Sound is stopped here and again in destroyApp before the platform is told the application
	// has ended.
	destroyApp(false);
	notifyDestroyed();
    }
}
