/*
 * Drives the running game from Phone.boot by key presses and frame steps. It reads BattleScreen's
 * mode, phase and turn and its static counters to check payment, a full round, film refill, stage
 * clearing, the in-game menu and saving. All tests share one GameCanvas and BattleScreen through
 * static fields, so each inherits the state the previous one left. The helpers wait on popups and
 * transitions with bounded frame loops, and startStage resets the stage counters before opening a
 * round directly.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The card table played through the running game by key codes. Runs in name order: the
// unpaid checks come before the one test that pays (its own GameCanvas.onResult(1)).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleScreenTest {
    static GameCanvas gc;
    static BattleScreen m;

    /**
     * Looks only in the object's own class, since getDeclaredField does not see inherited fields.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @BeforeClass
    public static void boot() throws Exception {
        // The battle screen is reached through the canvas's private battleScreen field.
        gc = Phone.boot();
        m = (BattleScreen) field(gc, "battleScreen");
        // bombCount is static, so it is zeroed here; f_progressSurvivesSaveAndLoad sets it to 7
        // and zeroes it again at its end.
        BattleScreen.bombCount = 0;
    }

    // waits for a popup to open and answers it with key
    static int answer(int key) {
        // Waits up to 30 frames for a popup, then 8 more frames; the popup id is taken before the
        // key is pressed.
        for (int i = 0; i < 30 && !PopupDialog.isActive(); i++) {
            Phone.frames(1);
        }
        Phone.frames(8);
        int id = PopupDialog.getResultId();
        Phone.press(key);
        settle();
        return id;
    }

    static void settle() {
        // Steps up to 100 frames while a transition or popup is still running; it stops early once
        // both are idle and does not fail on timeout.
        for (int i = 0; i < 100 && (ScreenTransition.isActive() || PopupDialog.isActive()); i++) {
            Phone.frames(1);
        }
    }

    // the main menu's 进入游戏 (item 0), as the player confirms it
    static void enterGame() throws Exception {
        // State 2 is the main menu, which e_inGameMenuRoundTrip also expects after leaving through
        // the menu; item 0 is selected by reflection before FIRE.
        GameCanvas.setState(2);
        Phone.frames(3);
        Field f = GameCanvas.class.getDeclaredField("selectedIndex");
        f.setAccessible(true);
        f.set(gc, new Integer(0));
        Phone.press(Phone.FIRE);
        Phone.frames(8);
        settle();
    }

    // plays on until the player's turn to play (bidding 3 when asked)
    static void toMyTurn() {
        // Up to 500 steps: key 51 is pressed when it is the player's turn in phase 3, otherwise a
        // frame passes, until phase 4 on turn 0 with no popup.
        for (int i = 0; i < 500 && !(m.phase == 4 && m.turn == 0 && !PopupDialog.isActive()); i++) {
            if (m.phase == 3 && m.turn == 0 && !PopupDialog.isActive()) {
                Phone.press(51);
            } else {
                Phone.frames(1);
            }
        }
        assertEquals(4, m.phase);
    }

    // the player is left with one card and leads it: the round is won
    static void winNow() {
        toMyTurn();
        // Leaves the player only bit 53, the big joker as LandlordGameTest.h maps it, re-encodes
        // the hand and clears every played mask, so nothing is on the table to beat.
        m.game.handMasks[0] = 1L << 53;
        m.game.encodeHand();
        m.game.handSizes[0] = 1;
        m.game.clearPlayedMasks();
        // Key 50 then the left soft key plays the card; an empty hand ends the round at phase 5.
        Phone.press(50);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(5, m.phase);
        // won on the first turn: the stars played nothing (春天) or the landlord star once (反春)
        assertTrue(m.game.spring != 0);
        settle();
        Phone.frames(12);
    }

    // at the stage select: the next stage entered, its round begun
    static void enterNextStage(int stage) {
        // Key -4 then FIRE takes the next stage from the stage select; mode 9 is where a round
        // starts, as b_roundByKeysFromDealToScore also asserts.
        Phone.press(-4);
        Phone.press(Phone.FIRE);
        assertEquals(9, m.mode);
        assertEquals(stage, BattleScreen.stage);
    }

    /**
     * Opens a round of the given stage with film units of film, round and lastCup at 0, every
     * level unlocked and the stage marked opened before openStage(true).
     */
    static void startStage(int stage, int film) {
        BattleScreen.stage = stage;
        BattleScreen.round = 0;
        BattleScreen.filmLeft = film;
        BattleScreen.lastCup = 0;
        LevelStatus.unlockAll();
        ChannelTable.opened[stage] = true;
        GameCanvas.setState(6);
        m.openStage(true);
        settle();
    }

    /**
     * Stage 1 is opened but unpaid: choosing it gives mode 48, the left soft key raises popup 18,
     * then popup 21 is declined, leaving purchased false and mode 33. A second try, paid directly
     * through onResult(1), shows popup 20 and then lets stage 1 be entered.
     */
    @Test
    public void a_lockedStageRefusedUnpaidOpenedWhenPaid() throws Exception {
        GameCanvas.setState(6);
        m.goToState(33);
        ChannelTable.opened[1] = true;
        BattleScreen.stage = 0;
        BattleScreen.round = 0;
        BattleScreen.filmLeft = 0;
        Phone.frames(2);
        Phone.press(-4);
        Phone.press(Phone.FIRE);
        assertEquals(48, m.mode);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(18, answer(Phone.LEFT_SOFT));
        // Popup 21 is awaited with up to 100 frames, each followed by a 30 ms sleep.
        for (int i = 0; i < 100 && PopupDialog.getResultId() != 21; i++) {
            Phone.frames(1);
            Thread.sleep(30);
        }
        assertEquals(21, answer(Phone.RIGHT_SOFT));
        settle();
        assertFalse(GameCanvas.purchased);
        assertEquals(33, m.mode);
        Phone.press(-4);
        Phone.press(Phone.FIRE);
        assertEquals(48, m.mode);
        GameCanvas.selectedOption = 0;
        // onResult(1) with selectedOption 0 sets purchased at once, as the next assert checks.
        gc.onResult(1);
        assertTrue(GameCanvas.purchased);
        assertEquals(20, answer(Phone.RIGHT_SOFT));
        settle();
        assertEquals(33, m.mode);
        enterNextStage(1);
    }

    /**
     * Enters stage 0 from a fresh start and makes every player decision by keys. It presses 48
     * when bidding. To play it presses 50 and the left soft key, then the right soft key if the
     * turn is still the player's, then 56, FIRE and left soft as a last try. Up to 3000 steps are
     * allowed to reach phase 5.
     */
    @Test
    public void b_roundByKeysFromDealToScore() throws Exception {
        BattleScreen.stage = 0;
        BattleScreen.round = 0;
        BattleScreen.filmLeft = 0;
        BattleScreen.firstPlay = true;
        enterGame();
        assertEquals(6, GameCanvas.currentState);
        assertEquals(9, m.mode);
        assertFalse(BattleScreen.firstPlay);
        // One round costs 1000 film: rolls times 20 rounds times 1000, less 1000 after this round;
        // with 1 roll that is 20000, then 19000.
        int film = ChannelTable.getFilmRolls(0) * 20 * 1000;
        int score = BattleScreen.score;
        for (int i = 0; i < 3000 && m.phase != 5; i++) {
            if (PopupDialog.isActive()) {
                Phone.frames(1);
            } else if (m.phase == 3 && m.turn == 0) {
                Phone.press(48);
            } else if (m.phase == 4 && m.turn == 0) {
                Phone.press(50);
                Phone.press(Phone.LEFT_SOFT);
                settle();
                if (m.phase == 4 && m.turn == 0) {
                    Phone.press(Phone.RIGHT_SOFT);
                    settle();
                }
                if (m.phase == 4 && m.turn == 0) {
                    Phone.press(56);
                    Phone.press(Phone.FIRE);
                    Phone.press(Phone.LEFT_SOFT);
                }
            } else {
                Phone.frames(1);
            }
        }
        LandlordGame g = m.game;
        assertEquals(5, m.phase);
        assertEquals(film - 1000, BattleScreen.filmLeft);
        assertTrue(g.leader >= 0 && g.playCounts[g.leader] > 0);
        assertTrue(g.handSizes[0] == 0 || g.handSizes[1] == 0 || g.handSizes[2] == 0);
        // The changes sum to zero and the leader's is minus twice a farmer's, e.g. +8 against -4
        // and -4. Only seat 0's change reaches BattleScreen.score, and round becomes 1 only on a
        // win.
        assertEquals(0, g.scoreChanges[0] + g.scoreChanges[1] + g.scoreChanges[2]);
        assertEquals(-2 * g.scoreChanges[(g.leader + 1) % 3], g.scoreChanges[g.leader]);
        assertEquals(score + g.scoreChanges[0], BattleScreen.score);
        assertEquals(g.scoreChanges[0] > 0 ? 1 : 0, BattleScreen.round);
        settle();
        Phone.frames(12);
        Phone.press(Phone.FIRE);
        assertTrue(m.phase == 1 || m.phase == 2);
    }

    /**
     * Stage 2 starts with exactly 1000 film, so the won round uses it all. FIRE brings popup 22,
     * and the right soft key records roundAtRefill 1 and returns to mode 33. Choosing again and
     * accepting popup 26 restarts at round 0 with full film.
     */
    @Test
    public void c_outOfFilmOffersRefillOrBack() throws Exception {
        startStage(2, 1000);
        winNow();
        assertEquals(0, BattleScreen.filmLeft);
        Phone.press(Phone.FIRE);
        assertEquals(22, answer(Phone.RIGHT_SOFT));
        assertEquals(1, BattleScreen.roundAtRefill);
        settle();
        assertEquals(33, m.mode);
        Phone.press(Phone.FIRE);
        assertEquals(26, answer(Phone.LEFT_SOFT));
        assertEquals(9, m.mode);
        assertEquals(0, BattleScreen.round);
        assertEquals(ChannelTable.getFilmRolls(2) * 20 * 1000, BattleScreen.filmLeft);
    }

    @Test
    public void d_stageClearedSavesPhotoAndOpensNextStage() throws Exception {
        // Stage 3's star sprite is emptied so that a later check can see it filled again.
        int star = BattleScreen.starOf(3);
        Actor.sprites[star] = null;
        ChannelTable.opened[4] = false;
        startStage(3, 20000);
        // Starting on the last round (levels[3] - 1) makes this win clear the stage, raising the
        // state to 60000 or more and opening stage 4.
        BattleScreen.round = DataTables.levels[3] - 1;
        winNow();
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.currentState >= 60000);
        assertTrue(ChannelTable.opened[4]);
        assertTrue(m.clearPending);
        // Up to 200 right soft presses walk back to state 6; mode 57, if reached, is passed with
        // up to 40 FIRE presses.
        for (int i = 0; i < 200 && GameCanvas.currentState != 6; i++) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        Phone.frames(10);
        if (m.mode == 57) {
            for (int i = 0; i < 40 && m.mode == 57; i++) {
                Phone.press(Phone.FIRE);
            }
        }
        assertEquals(39, m.mode);
        assertNotNull(Actor.sprites[star]);
        // a one-colour photo shows through its frame, in the middle of the snap frame
        int[] box = Actor.boxes[star];
        // The photo becomes a solid magenta image sized from the box's third and fourth entries;
        // the single pixel read at 120,150 must come out magenta once alpha is masked off.
        int[] rgb = new int[box[2] * box[3]];
        java.util.Arrays.fill(rgb, 0xFF00FF);
        Actor.sprites[star] = Image.createRGBImage(rgb, box[2], box[3], false);
        Phone.frames(10);
        Phone.screen().getRGB(rgb, 0, 1, 120, 150, 1, 1);
        assertEquals(0xFF00FF, rgb[0] & 0xFFFFFF);
        Phone.press(Phone.FIRE);
        assertEquals(33, m.mode);
        assertFalse(m.clearPending);
        Actor.sprites[star] = null;
        // Emptying the slot and reloading all sprites must fill it again, which is how the stored
        // photo is checked.
        m.loadAllSprites();
        assertNotNull(Actor.sprites[star]);
        enterNextStage(4);
    }

    /**
     * From a round, the right soft key and popup 11 answered with left soft lead to mode 33, and
     * right soft there opens the menu (mode 10). Counted from each return, presses of 56 add up to
     * 1, 2 and 3 before FIRE, giving states 3, 13 and finally 2; the first two are left with right
     * soft, back to state 6 and mode 10.
     */
    @Test
    public void e_inGameMenuRoundTrip() throws Exception {
        startStage(0, 20000);
        Phone.frames(5);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(11, answer(Phone.LEFT_SOFT));
        assertEquals(33, m.mode);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(10, m.mode);
        int[] states = {3, 13};
        for (int k = 0; k < 2; k++) {
            Phone.press(56);
            Phone.press(Phone.FIRE);
            settle();
            assertEquals(states[k], GameCanvas.currentState);
            Phone.press(Phone.RIGHT_SOFT);
            settle();
            assertEquals(6, GameCanvas.currentState);
            assertEquals(10, m.mode);
            for (int i = 0; i <= k; i++) {
                Phone.press(56);
            }
        }
        Phone.press(56);
        Phone.press(Phone.FIRE);
        settle();
        assertEquals(2, GameCanvas.currentState);
    }

    /**
     * Progress is set, written by leaveRound, wiped from memory, then read back by loadRecord and
     * loadGame. Every value must return, including a negative score and the stage 4 flags, and
     * firstPlay must be false.
     */
    @Test
    public void f_progressSurvivesSaveAndLoad() throws Exception {
        startStage(5, 9000);
        BattleScreen.round = 2;
        BattleScreen.bombCount = 7;
        BattleScreen.score = -35;
        LevelStatus.unlocked[4] = true;
        ChannelTable.opened[4] = true;
        m.leaveRound();
        BattleScreen.stage = 0;
        BattleScreen.round = 0;
        BattleScreen.filmLeft = 0;
        BattleScreen.bombCount = 0;
        BattleScreen.score = 0;
        LevelStatus.unlocked[4] = false;
        ChannelTable.opened[4] = false;
        GameScreen.loadRecord();
        m.loadGame();
        assertEquals(5, BattleScreen.stage);
        assertEquals(2, BattleScreen.round);
        assertEquals(9000, BattleScreen.filmLeft);
        assertEquals(7, BattleScreen.bombCount);
        assertEquals(-35, BattleScreen.score);
        assertTrue(LevelStatus.unlocked[4]);
        assertTrue(ChannelTable.opened[4]);
        assertFalse(BattleScreen.firstPlay);
        BattleScreen.bombCount = 0;
    }
}
