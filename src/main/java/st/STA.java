package st;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

public class STA extends MIDlet {
    public static STA a;
    public static STA instance;
    public static Displayable b;
    public static Display c;

    protected void startApp() {
        if (b == null) {
            a = instance = this;
            c = Display.getDisplay(this);
            b = new GameScreen();
            c.setCurrent(b);
            new Thread((GameScreen) b).start();
        } else {
            c.setCurrent(b);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameScreen.requestStop();
    }

    public static void a(String url, boolean exit) {
        try {
            a.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (exit) {
            a.notifyDestroyed();
        }
    }
}
