package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import st.STA;

/**
 * Test harness: boots the game's MIDlet st.STA in MicroEmulator's headless device (memory record
 * store), stops its frame thread, and lets a test drive the game one frame at a time.
 */
public final class Phone {
    /**
     * Key codes the game reads for the left soft key, the right soft key and fire.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5;
    private static Image screen;

    /** Boots once, to the main menu (GameCanvas state 2). */
    public static synchronized GameCanvas boot() {
        // A null screen means the game has not booted yet. Every later call reuses the same
        // emulator, MIDlet and record store.
        if (screen == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "st.STA"});
            // Gives the MIDlet 20 seconds to set STA.screen.
            long deadline = System.currentTimeMillis() + 20000;
            while (STA.screen == null && System.currentTimeMillis() < deadline) {
                sleep(20);
            }
            // Stops the game's own frame thread so that only frames() paints. The sleep lets that
            // thread end first.
            GameScreen.requestStop();
            sleep(300);
            screen = Image.createImage(240, 320);
            // logo, sound question (right soft key: no), loading (its own thread), intro (skip): the main menu
            for (int i = 0; i < 3000 && GameCanvas.currentState != 2; i++) {
                if (GameCanvas.currentState == 5) {
                    frames(1);
                    sleep(5);
                } else {
                    press(RIGHT_SOFT);
                }
            }
        }
        return canvas();
    }

    public static GameCanvas canvas() {
        try {
            Field f = GameScreen.class.getDeclaredField("engine");
            f.setAccessible(true);
            return (GameCanvas) f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** One frame of the game's loop, as GameScreen's thread would run it. */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            GameScreen.setSuspended(true);
            ((GameScreen) STA.screen).paint(screen.getGraphics());
        }
    }

    /** A key pressed for one frame, then released. */
    public static void press(int keyCode) {
        GameScreen s = (GameScreen) STA.screen;
        s.keyPressed(keyCode);
        frames(1);
        s.keyReleased(keyCode);
        frames(1);
    }

    public static Image screen() {
        return screen;
    }

    /**
     * Interrupts are ignored. The wait is cut short, not retried.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
