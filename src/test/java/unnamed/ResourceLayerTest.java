/*
 * Drives the one booted game, held in the static gc, through the main menu and the screens it
 * opens, using key presses and single frames, and checks the state numbers, private fields read by
 * reflection and saved settings; it also checks Trig's fixed-point values and the pause on
 * hideNotify. The toMenu, open and back helpers bring each test back to the main menu (state 2),
 * so a test starts there whatever the one before left behind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import st.STA;

/** The resource layer and the placeholders as the main menu and its screens draw them (intro groups, zdh, small, qqpic, raw). */
public class ResourceLayerTest {
    private static GameCanvas gc;

    @BeforeClass
    public static void boot() {
        gc = Phone.boot();
    }

    private static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static int get(String name) throws Exception {
        return field(GameCanvas.class, name).getInt(gc);
    }

    /** The main menu, popups answered and the transition run out. */
    private static void toMenu() {
        if (GameCanvas.currentState != 2) {
            GameCanvas.setState(2);
            Phone.frames(3);
        }
        // At most 50 presses, so a dialog that never closes ends in a failed assertion instead of
        // a hang.
        for (int i = 0; i < 50 && (PopupDialog.isActive() || ScreenTransition.isActive()); i++) {
            Phone.press(Phone.FIRE);
        }
    }

    /** Main menu item, picked with the fire key as the player does: the screen it opens. */
    private static void open(int item, int state) throws Exception {
        toMenu();
        field(GameCanvas.class, "selectedIndex").setInt(gc, item);
        Phone.press(Phone.FIRE);
        // Up to 60 frames for the menu to leave state 2 and for any transition to finish before
        // the state is compared.
        for (int i = 0; i < 60 && (GameCanvas.currentState == 2 || ScreenTransition.isActive()); i++) {
            Phone.frames(1);
        }
        assertEquals(state, GameCanvas.currentState);
    }

    /** The right soft key: back to the main menu. */
    private static void back() {
        Phone.press(Phone.RIGHT_SOFT);
        for (int i = 0; i < 60 && ScreenTransition.isActive(); i++) {
            Phone.frames(1);
        }
        assertEquals(2, GameCanvas.currentState);
    }

    @Test
    public void mainMenuDrawsAndMovesThroughItsTenItems() throws Exception {
        toMenu();
        // The starting index is read rather than assumed; ten presses of key 6 (MIDP code 54) must
        // step it forward and wrap modulo 10, so a start of 7 gives 2 after five presses and 7
        // again after ten.
        int start = get("selectedIndex");
        // each move slides the label rows of zdh 4 for 6 frames; the slider arrows cut zdh 15/16 every 10 frames
        for (int i = 1; i <= 10; i++) {
            Phone.press(54);
            Phone.frames(10);
            assertEquals(2, GameCanvas.currentState);
            assertEquals((start + i) % 10, get("selectedIndex"));
        }
    }

    @Test
    public void helpScrollsWith8And2AndGoesBack() throws Exception {
        // In state 3, two presses of 8 (code 56) and one of 2 (code 50) should leave listTop at 0
        // + 2 - 1 = 1.
        open(7, 3);
        Phone.press(56);
        Phone.press(56);
        Phone.press(50);
        assertEquals(1, get("listTop"));
        back();
    }

    @Test
    public void aboutShowsItsTextAndGoesBack() throws Exception {
        open(8, 14);
        assertEquals("明星斗地主2012", ((TextBox) field(GameCanvas.class, "aboutText").get(gc)).getLine(0));
        back();
    }

    @Test
    public void volumeMovesWith4And6AndIsSaved() throws Exception {
        // The expected 40 holds only if six presses of 4 (code 52) reach the same low end whatever
        // volume was saved before; the two presses of 6 then count up from there.
        open(5, 13);
        for (int i = 0; i < 6; i++) {
            Phone.press(52);
        }
        Phone.press(54);
        Phone.press(54);
        assertEquals(40, GameScreen.soundGain);
        back();
        // Clearing the in-memory bits before loadRecord means the 40 read back can only come from
        // the record written when back() left the screen.
        GameScreen.writeBits(0, 17, 0);
        GameScreen.loadRecord();
        assertEquals(40, GameScreen.readBits(17, 0));
    }

    @Test
    public void exitShowsMoreGamesAndLeftSoftKeyAsksToDownload() throws Exception {
        open(9, 118);
        Phone.frames(5);
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(8);
        assertTrue(PopupDialog.isActive());
        assertEquals(27, PopupDialog.getResultId());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(8);
        assertEquals(118, GameCanvas.currentState);
        // its right soft key ends the program (STA.instance.notifyDestroyed): played, not run here
        toMenu();
    }

    @Test
    public void trigGivesSineAndCosineOfDegreesTimes1024() {
        // Angles cover every quadrant and both axes; the values are scaled by 1024 with a
        // tolerance of 1, so sin 30 must come out within 1 of 512.
        int[] angles = {0, 30, 90, 150, 180, 270, 300};
        for (int i = 0; i < angles.length; i++) {
            double r = Math.toRadians(angles[i]);
            assertEquals("sin " + angles[i], 1024 * Math.sin(r), Trig.sin(angles[i]), 1.0);
            assertEquals("cos " + angles[i], 1024 * Math.cos(r), Trig.cos(angles[i]), 1.0);
        }
    }

    @Test
    public void hiddenGamePausesUntilLeftSoftKey() throws Exception {
        toMenu();
        GameScreen s = (GameScreen) STA.screen;
        // paint is called directly, with no frame helper between, so that a single paint after
        // hideNotify sets the static paused flag, and the left soft key pressed across one paint
        // clears it.
        s.hideNotify();
        s.paint(Phone.screen().getGraphics());
        Field paused = field(GameScreen.class, "paused");
        assertTrue(paused.getBoolean(null));
        s.keyPressed(Phone.LEFT_SOFT);
        s.paint(Phone.screen().getGraphics());
        s.keyReleased(Phone.LEFT_SOFT);
        assertTrue(!paused.getBoolean(null));
        Phone.frames(3);
        assertEquals(2, GameCanvas.currentState);
    }
}
