/*
 * Runs a full-screen wipe. start() arms it, and each draw() grows a grid of black squares by 2
 * steps until the screen is covered. At that point it calls owner.refresh() once, then shrinks the
 * squares back and deactivates. owner must be set before a transition reaches full cover.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenTransition {
    static Refreshable owner;
    static boolean active;
    static boolean closing;
    static int step;
    static int targetId;
    static int targetType;

    public static boolean isActive() {
        return active;
    }

    public static void startAt(int id) {
        start(id, 0);
    }

    public static void start(int id, int type) {
        targetId = id;
        targetType = type;
        active = true;
        closing = true;
        step = 0;
    }

    public static void draw(Graphics g) {
        if (!active) {
            return;
        }
        g.setColor(0);
        // Column i gets squares of side min(step - i, 10) on a 10 px grid. At step 12, column 0
        // has side 10, column 5 has side 7 and column 12 has none.
        for (int i = 0; i < 25; i++) {
            if (i <= step) {
                int w = step - i;
                int h = step - i;
                if (w >= 10) {
                    w = 10;
                }
                if (h >= 10) {
                    h = 10;
                }
                if (i < 25) {
                    for (int j = 0; j < 33; j++) {
                        g.fillRect(i * 10 - (w >> 1), j * 10 - (h >> 1), w, h);
                    }
                }
            }
        }
        if (closing) {
            step += 2;
            if (step >= 35) {
                step = 35;
                owner.refresh();
                closing = false;
            }
        } else {
            step -= 2;
            if (step <= 0) {
                step = 0;
                active = false;
            }
        }
    }
}
