package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** The resource layer and the placeholders as the main menu draws them (intro groups, zdh frames, HudBar). */
public class ResourceLayerTest {

    @Test
    public void mainMenuDrawsAndMovesThroughItsTenItems() throws Exception {
        GameCanvas gc = Phone.boot();
        for (int i = 0; i < 3000 && GameCanvas.currentState != 2; i++) {
            if (GameCanvas.currentState == 5) {
                Phone.frames(1);
                Thread.sleep(5);
            } else {
                Phone.press(Phone.RIGHT_SOFT);
            }
        }
        for (int i = 0; i < 50 && (PopupDialog.isActive() || ScreenTransition.isActive()); i++) {
            Phone.press(Phone.FIRE);
        }
        Field f = GameCanvas.class.getDeclaredField("selectedIndex");
        f.setAccessible(true);
        int start = ((Integer) f.get(gc)).intValue();
        // each move slides the label rows of zdh 4 for 6 frames; the slider arrows cut zdh 15/16 every 10 frames
        for (int i = 1; i <= 10; i++) {
            Phone.press(54);
            Phone.frames(10);
            assertEquals(2, GameCanvas.currentState);
            assertEquals((start + i) % 10, ((Integer) f.get(gc)).intValue());
        }
    }
}
