/*
 * Stand-in for the outside exit wrapper that takes over once the MIDlet is destroyed: it tells
 * the platform the MIDlet has ended.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class WRAPPER {

    public static void launch(MIDlet app) {
        app.notifyDestroyed();
    }
}
