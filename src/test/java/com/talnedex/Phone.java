package com.talnedex;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

import com.talnedex.game.Sprite;

/**
 * Drives a MIDlet in MicroEmulator, headless: starts it as the README does, presses keys as a
 * player would and reads the screen. One MIDlet a JVM: the game keeps its state in statics.
 */
public final class Phone {

    public static final String NOKIA = "com.talnedex.acl.GameMIDlet";
    public static final String MIDP2 = "com.talnedex.game.GameMIDlet";
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;

    /** The class of the started MIDlet's canvas. */
    public static Class screen;

    private Phone() {
    }

    /** Starts a MIDlet: the Nokia build on a 128x160 device, the MIDP 2 build on the large one. */
    public static void start(String midlet) {
        try {
            screen = Class.forName(midlet.replace("GameMIDlet", "GameScreen"));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        Headless.main(midlet.equals(NOKIA)
                ? new String[] {"--resizableDevice", "128", "160", "--appclassloader", "system", midlet}
                : new String[] {"--device", "org/microemu/device/large/device.xml", "--appclassloader", "system", midlet});
    }

    /** First run: picks the language (0 English, 1 Deutsch) and answers the sound prompt. */
    public static void answerPrompts(int language, boolean sound) {
        // state -2 loads the font and the menu art first; keys pressed before that are lost
        waitUntil("the language picker", 10000, () -> num("imageCount") == 50);
        for (int i = 0; i < language; i++) {
            pressAction(Canvas.DOWN);
        }
        press(LEFT_SOFT);
        waitUntil("the sound prompt", 5000, () -> num("state") == -1);
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        waitUntil("the title", 10000, () -> num("state") == 2);
    }

    /** Presses a key on the title until its wipe is over and the loading leads to the menu. */
    public static void passTitle() {
        waitUntil("the main menu", 30000, () -> {
            press('5');
            return num("state") == 4;
        });
    }

    /** From the MIDlet's start with empty record stores to the main menu. */
    public static void toMainMenu(String midlet, int language, boolean sound) {
        start(midlet);
        answerPrompts(language, sound);
        passTitle();
    }

    /** Moves the menu cursor down by steps and selects. */
    public static void choose(int steps) {
        for (int i = 0; i < steps; i++) {
            pressAction(Canvas.DOWN);
        }
        press(LEFT_SOFT);
    }

    /** From the main menu: PLAY, then the game (0 seesaw, 1 balloons, 2 balance) up to its state. */
    public static void play(int game, int state) {
        choose(0);
        choose(game);
        waitUntil("game " + game, 8000, () -> num("state") == state);
    }

    /** Walks the cat off the seesaw until the game is over. */
    public static void walkOffToGameOver() {
        waitUntil("game over", 40000, () -> {
            hold(keyCode(Canvas.RIGHT), 1000);
            return num("state") == 23;
        });
    }

    /**
     * Plays a game as a player would: steers the cat under the nearest item that is within reach
     * pixels of where the cat starts (for the seesaw, the plank), else back there, until the
     * condition holds.
     */
    public static void chaseItems(String playerField, String itemsField, int reach, long ms, BooleanSupplier until) {
        int held = 0;
        int home = ((Sprite) get(playerField)).x >> 13;
        long end = System.currentTimeMillis() + ms;
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                release(held);
                throw new AssertionError("timed out chasing items");
            }
            int x = ((Sprite) get(playerField)).x >> 13;
            Sprite[] items = (Sprite[]) get(itemsField);
            int target = home;
            int nearest = Integer.MAX_VALUE;
            for (int i = 0; i < 4; i++) {
                int itemX = (items[i].x >> 13) - 4;
                if (items[i].state != 0 && Math.abs(itemX - home) <= reach && Math.abs(itemX - x) < nearest) {
                    nearest = Math.abs(itemX - x);
                    target = itemX;
                }
            }
            int want = Math.abs(target - x) <= 2 ? 0 : target > x ? Canvas.RIGHT : Canvas.LEFT;
            if (want != held) {
                release(held);
                if (want != 0) {
                    display().keyPressed(keyCode(want));
                }
                held = want;
            }
            sleep(50);
        }
        release(held);
    }

    private static void release(int gameAction) {
        if (gameAction != 0) {
            display().keyReleased(keyCode(gameAction));
        }
    }

    /** A static field of the game's canvas, numbers and booleans as ints. */
    public static int num(String field) {
        Object value = get(field);
        return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : ((Number) value).intValue();
    }

    public static Object get(String field) {
        try {
            Field f = screen.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The game clock in seconds, from the minutes and seconds both builds keep. */
    public static int clock() {
        return num("minutes") * 60 + num("seconds");
    }

    /** On the name entry: up once and next, up twice and next, next saves the name BCA. */
    public static void enterNameBCA() {
        pressAction(Canvas.UP);
        press(LEFT_SOFT);
        pressAction(Canvas.UP);
        pressAction(Canvas.UP);
        press(LEFT_SOFT);
        press(LEFT_SOFT);
    }

    /** After game over: on to the score page, through the name entry when the score ranks. */
    public static void toScorePage() {
        waitUntil("the score page or the name entry", 10000, () -> num("state") == 11 || num("state") == 13);
        if (num("state") == 13) {
            enterNameBCA();
        }
        waitUntil("the score page", 10000, () -> num("state") == 11);
    }

    /** A row's score in the VCL record: 24 three-letter names, then 24 little-endian ints. */
    public static int savedScore(String vcl, int row) {
        int at = 72 + row * 4;
        return vcl.charAt(at) | vcl.charAt(at + 1) << 8 | vcl.charAt(at + 2) << 16 | vcl.charAt(at + 3) << 24;
    }

    /** Record 1 of a record store, as text. */
    public static String record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return new String(rs.getRecord(1), "ISO-8859-1");
        } finally {
            rs.closeRecordStore();
        }
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Holds a key long enough for the 50 ms game loop to see it, then lets it go. */
    public static void press(int key) {
        hold(key, 150);
    }

    public static void hold(int key, long ms) {
        display().keyPressed(key);
        sleep(ms);
        display().keyReleased(key);
        sleep(150);
    }

    /** Presses the key that the canvas maps to a game action (Canvas.UP, FIRE, ...). */
    public static void pressAction(int gameAction) {
        press(keyCode(gameAction));
    }

    public static int keyCode(int gameAction) {
        return ((Canvas) display().getCurrent()).getKeyCode(gameAction);
    }

    public static void waitUntil(String what, long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Whether any pixel of the phone's screen has this RGB colour. */
    public static boolean shows(int rgb) {
        // read the image itself: MutableImage.getData grabs the pixels only once
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) ((J2SEDeviceDisplay) DeviceFactory.getDevice()
                .getDeviceDisplay()).getDisplayImage()).getImage();
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) == rgb) {
                return true;
            }
        }
        return false;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
