package com.talnedex.game;

import static com.talnedex.Phone.*;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class ScratchTest {
    static byte st() { try { java.lang.reflect.Field f = GameScreen.class.getDeclaredField("state"); f.setAccessible(true); return f.getByte(null);} catch (Exception e) { throw new RuntimeException(e);} }
    @Test
    public void explore() {
        start("com.talnedex.game.GameMIDlet");
        sleep(1500);
        System.out.println("STATE " + st() + " cur=" + display().getCurrent());
        Canvas c = (Canvas) display().getCurrent();
        System.out.println("W " + c.getWidth() + "x" + c.getHeight());
        press(LEFT_SOFT);
        sleep(1500);
        System.out.println("STATE " + st());
        press(LEFT_SOFT);
        for (int i = 0; i < 30; i++) { sleep(500); System.out.println("STATE " + st()); press('5'); if (st() == 3 || st() == 4) break; }
        sleep(3000); System.out.println("STATE " + st());
        press(LEFT_SOFT); sleep(2000); System.out.println("STATE " + st());
        pressAction(Canvas.DOWN); pressAction(Canvas.DOWN);
        press(LEFT_SOFT); for (int i = 0; i < 20; i++) { sleep(500); System.out.println("STATE " + st()); }
    }
}
