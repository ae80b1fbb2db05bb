/*
 * MIDlet entry point: the first startApp builds the single GameScreen, shows it and starts it on
 * its own thread, and later calls only show it again. destroyApp asks the game to stop, and
 * openUrl hands a URL to the platform.
 */
package st;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

public class STA extends MIDlet {
    public static STA instance;
    public static Displayable screen;
    public static Display display;

    protected void startApp() {
        // screen doubles as the started flag, so resuming after pauseApp does not start a second
        // game thread.
        if (screen == null) {
            instance = this;
            display = Display.getDisplay(this);
            screen = new GameScreen();
            display.setCurrent(screen);
            new Thread((GameScreen) screen).start();
        } else {
            display.setCurrent(screen);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameScreen.requestStop();
    }

    public static void openUrl(String url, boolean exit) {
        try {
            instance.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With exit set the MIDlet ends even when the platform request failed.
        if (exit) {
            instance.notifyDestroyed();
        }
    }
}
