package com.talnedex.acl;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
	static GameScreen controller;
	
	/**
	 * The GameScreen is built once here and kept in a static field, so startApp and the static
	 * showPauseAlert calls share it.
	 */
	public GameMIDlet()	{
		controller = new GameScreen(this);
	}
	
    public final void pauseApp()
    {
		GameScreen.showPauseAlert();
    }

    public final void startApp()
    {
        Display.getDisplay(this).setCurrent(controller);
        controller.start();
    }

    public final void destroyApp(boolean unconditional)
    {
    	GameScreen.showPauseAlert();
    }

    public final void exitApp()
    {
        // The game is paused before the platform is told the MIDlet is finished.
        destroyApp(false);
        notifyDestroyed();
    }

}
