/*
 * Drives the startup screens through GameCanvas state numbers and the static loadStage. While
 * loadStage is non-negative, GameScreen.paint calls drawLogo, which steps through stages and ends
 * by setting state 5 and loadStage -1. State 5 shows a tips screen with a progress overlay while
 * advanceLoading starts one LoaderThread at a time and waits for threadIdle before moving on. At
 * progress 120 it switches to state 4 and sets loadStage -100. State 4 is a two-choice sound
 * prompt leading to state 0, and state 1 is a shrinking-square wipe to state 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageController {
    private static GameCanvas controller;
    private static ResourceFile sprites;
    private static ResourceFile menuSprites;
    private int stateTick = 0;
    /**
     * Selects the state 5 phase (0 for the intro animation, otherwise the tips screen) and counts
     * frames for the state 1 wipe.
     */
    private int subTick = 0;
    /**
     * Non-negative during the logo, -1 during loading and -100 afterwards; GameScreen.paint and
     * runLoad branch on it.
     */
    public static int loadStage = 0;
    private int[] picks;
    // packed offsets: low 16 bits x, high 16 bits y
    private int[] offsetsA = {
            5898289, 2293861, 1835040, 4259920
    };

    private int[] offsetsB = {
            5374004, 2424927, 2293796, 4259913
    };

    /**
     * Indexed by stateTick / 3 for stateTick 0..21. Bits 0..3 enable parts 0..3, bit i + 4 is part
     * i's image index, and bit i + 8 picks offsetsB over offsetsA. Bits 12 + 2i and 13 + 2i choose
     * which 4-bit field of colorBits goes to getImage.
     */
    private int[] masks = {
            360449, 360451, 372755, 340019, 340023, 340031, 602367, 1048575
    };

    private int[] positions = {
            3801145, 3932220, 5111869, 2752585, 2490440
    };

    private int colorBits = 12816;
    /**
     * Vertical bob offsets for the state 4 sprite; frame runs 0..15, so each value is held for two
     * frames.
     */
    private final byte[] wobble = {
            0, 1, 2, 3, 4, 3, 2, 1
    };

    private int frame;
    private static int threadTarget = 0;
    private static boolean threadIdle = true;
    private static LoaderThread loader;
    /**
     * Loading counter. It starts at -1 and advances by 5, so it alternates between odd and even
     * values.
     */
    private static int progress = 0;
    private static Image logoImage;
    private static Image logoFlash;

    public StageController(GameCanvas canvas) {
        controller = canvas;
        loadStage = 0;
    }

    public final void onEnterState() {
        switch (GameCanvas.currentState) {
            case 4:
                menuSprites = ResourceFile.open("ask", -1);
                break;

            case 5:
                controller.loadFontAndData();
                GameCanvas.initInfoBox();
                HudBar.init();
                Images.loadCommonImages();
                picks = new int[5];
                for (int i = 0; i < picks.length; i++) {
                    picks[i] = GameScreen.randomRange(0, 9);
                    // On a duplicate, a new value is drawn and j = -1 restarts the scan at 0 after
                    // the increment. All five end up distinct, and the loop ends because at least
                    // 5 of the 10 values are always free.
                    for (int j = 0; j < i; j++) {
                        if (picks[i] == picks[j]) {
                            picks[i] = GameScreen.randomRange(0, 9);
                            j = -1;
                        }
                    }
                }
                stateTick = 0;
                subTick = 1;
                try {
                    sprites = ResourceFile.open("load", 2);
                } catch (Exception e) {
                }
                // Two negative ticks give two black frames first, and subTick 1 selects the tips
                // screen.
                stateTick = -2;
                progress = -1;
                break;
        }
    }

    public final void paintState() {
        switch (GameCanvas.currentState) {
            case 1:
                GameScreen.fillScreen(0xFFFFFF);
                GameScreen.graphics.setColor(0x000000);
                int allDone = 1;
                for (int j = 0; j < 9; j++) {
                    for (int k = 0; k < 11; k++) {
                        // Each cell of a 9 x 11 grid of 30 x 32 cells gets a centered rectangle 33
                        // + j + k - subTick wide, capped at 30. A cell is skipped once that width
                        // goes negative. At subTick 40, cell (8, 10) is 11 x 13 and cell (0, 0) is
                        // gone; at subTick 52 all are gone and the state becomes 0.
                        int size1 = 3 + (j + k + 30 - subTick);
                        int size2 = 3 + (j + k + 32 - subTick);
                        if (size1 < 0 || size2 < 0) {
                            continue;
                        }
                        if (size1 > 30) {
                            size1 = 30;
                        }
                        if (size2 > 32) {
                            size2 = 32;
                        }
                        GameScreen.graphics.fillRect(j * 30 + ((30 - size1) >> 1), (k << 5) + ((32 - size2) >> 1), size1, size2);
                        allDone = 0;
                    }

                }

                subTick++;
                if (allDone != 0) {
                    GameCanvas.setState(0);
                }
                break;

            case 4:
                Graphics g = GameScreen.graphics;
                GameScreen.fillScreen(0);
                GameCanvas.drawBackdrop(g);
                menuSprites.getFrame(0);
                g.drawImage(menuSprites.image, 120, 100 - wobble[frame / 2], 3);
                menuSprites.getFrame(1);
                g.drawImage(menuSprites.image, 130, 152, 3);
                frame = (frame + 1) % (wobble.length << 1);
                GameCanvas.drawSoftKeyBar(true, true, "是", "否", GameCanvas.isConfirmKey(), GameCanvas.isRightKey());
                // Once a choice is made, later frames skip key handling until the state change
                // takes effect.
                if (GameCanvas.transitionDelayed) {
                    break;
                }
                switch (GameScreen.lastKeyCode) {
                    case -7:
                        GameCanvas.transitionDelayed = true;
                        GameScreen.soundGain = 0;
                        Sound.setVolume(0, 0);
                        GameCanvas.setState(0);
                        break;
                    case -6:
                    // Keys -6, -5 and 53 turn sound on, restore a gain of 20 if it was 0, and play
                    // sound 42; key -7 above sets gain and volume to 0.
                    case -5:
                    case 53:
                        GameCanvas.transitionDelayed = true;
                        if (GameScreen.soundGain == 0) {
                            GameScreen.soundGain = 20;
                        }
                        Sound.setVolume(GameScreen.soundGain, GameScreen.soundGain);
                        Sound.playShortSound(42);
                        GameCanvas.setState(0);
                        new StringBuffer().append("GCanvas.soundGain = ").append(GameScreen.soundGain).toString();
                        break;
                }
                break;

            case 5:
                Graphics g2 = GameScreen.graphics;
                GameScreen.fillScreen(0);
                if (stateTick < 0) {
                    GameScreen.fillScreen(0);
                    stateTick++;
                    break;
                }
                if (subTick == 0) {
                    GameScreen.fillScreen(0);
                    if (stateTick < 22) {
                        for (int i = 0; i < 4; i++) {
                            if ((masks[stateTick / 3] >> i & 1) == 0) {
                                continue;
                            }
                            sprites.getImage(masks[stateTick / 3] >> i + 4 & 1, (byte) (colorBits >> ((masks[stateTick / 3] >> (12 + (i << 1)) & 3) << 2) & 0xf));
                            int off = (masks[stateTick / 3] >> i + 8 & 1) == 0 ? offsetsA[i] : offsetsB[i];
                            // For example, offsetsA[0] = 5898289 = 90 * 65536 + 49 gives x 49 and
                            // y 90, so the part is centered at (107, 172).
                            g2.drawImage(sprites.image, 58 + (off & 0xFFFF), 82 + (off >> 16) & 0xFFFF, 3);
                        }

                    } else {
                        sprites.getFrame(2);
                        g2.drawImage(sprites.image, 58 + (positions[0] & 0xFFFF), 82 + (positions[0] >> 16 & 0xffff), 3);
                        // Exactly at tick 22 the screen is filled white over frame 2, giving one
                        // white frame.
                        if (stateTick <= 22) {
                            GameScreen.fillScreen(0xffffff);
                        }
                        if (stateTick > 22) {
                            // From tick 23, frames 5 and 6 alternate every three ticks: 23 shows
                            // 6, 24..26 show 5 and 27..29 show 6.
                            int idx = stateTick / 3 % 2 == 0 ? 5 : 6;
                            sprites.getFrame(idx);
                            g2.drawImage(sprites.image, 58 + (positions[idx - 2] & 0xFFFF), 82 + (positions[idx - 2] >> 16 & 0xffff), 3);
                            sprites.getFrame(3);
                            g2.drawImage(sprites.image, 58 + (positions[1] & 0xFFFF), 82 + (positions[1] >> 16 & 0xffff), 3);
                            sprites.getFrame(4);
                            g2.drawImage(sprites.image, 58 + (positions[2] & 0xFFFF), 82 + (positions[2] >> 16 & 0xffff), 3);
                        }
                    }
                    if (++stateTick > 36) {
                        stateTick = 0;
                        subTick = 1;
                        break;
                    }
                    break;
                } else {
                    GameCanvas.drawBackdrop(g2);
                    GameCanvas.drawOutlinedText(g2, "小贴士", 120, 25, 17, 0xFFF799, 0x3466, true);
                    if (GameCanvas.infoBox.lineCount == 1) {
                        GameCanvas.infoBox.drawLinesWithOptions(120, 65, 17, true, 3, true, false, 0, null);
                    } else {
                        GameCanvas.infoBox.drawLinesWithOptions(10, 65, 20, true, 3, true, false, 0, null);
                    }
                    sprites.getFrame(1);
                    sprites.image.getWidth();
                    g2.drawImage(sprites.image, 120, 275, 33);
                    sprites.getFrame(0);
                    // Shows 0 to 3 dots, one more per 15 points of progress mod 60; for example,
                    // progress 49 shows 3.
                    int dots = progress % 60 / 15;
                    for (int i = 0; i < dots; i++) {
                        g2.drawImage(sprites.image, 171 + i * 20, 275, 36);
                    }

                    GameCanvas.drawPatternBand(g2, 0, 155, 240);
                    for (int i = 0; i < picks.length; i++) {
                        // Icons are spaced 46 px apart and centered on x 120, so five picks sit at
                        // x 28, 74, 120, 166 and 212.
                        Actor.drawIcon(g2, 120 - 46 * picks.length / 2 + 23 + i * 46, 186, 3, picks[i]);
                    }

                    // The overlay starts at x = progress * 240 / 100 and spans the rest of the 240
                    // px band; at progress 50 it covers x 120 to 240.
                    HudBar.drawFadeOverlay(progress * 240 / 100, 155, 240 - progress * 240 / 100, 62, 0, 50);
                    advanceLoading();
                }
                break;
        }
    }

    /**
     * Keyed on GameCanvas.previousState. It drops that state's ResourceFile, and for state 5 also
     * the head image, calling System.gc() if sprites was open.
     */
    public final void onExitState() {
        switch (GameCanvas.previousState) {
            case 4:
                if (menuSprites != null) {
                    menuSprites.setTransparent(true);
                    menuSprites = null;
                }
                break;

            case 5:
                Images.releaseHeadImage();
                if (sprites != null) {
                    sprites.setTransparent(true);
                    sprites = null;
                    System.gc();
                }
                break;
        }
    }

    public static void drawPause() {
        GameScreen.graphics.setColor(0);
        GameScreen.graphics.fillRect(0, 0, 240, 320);
        GameScreen.graphics.setColor(0xffffff);
        GameScreen.graphics.drawString("游戏暂停中...", 120, 151, 17);
        GameCanvas.drawLeftSoftLabel("继续游戏", 0xFFFFF);
    }

    /**
     * Marks the loader busy before the thread starts, so advanceLoading sees threadIdle false
     * immediately.
     */
    private static synchronized void startLoader(int target) {
        threadTarget = target;
        threadIdle = false;
        loader = new LoaderThread();
        new Thread(loader).start();
    }

    public static synchronized void stopLoader() {
        threadIdle = true;
        threadTarget = -1;
        loader = null;
    }

    public static final synchronized void runLoad() {
        // Runs onPhaseChange for the current threadTarget only while loadStage >= -1, so nothing
        // runs once loading has set it to -100. Holding the class lock keeps it from overlapping
        // startLoader and stopLoader.
        if (loadStage >= -1) {
            try {
                controller.onPhaseChange(threadTarget);
            } catch (Exception e) {
                new StringBuffer().append("loading err in loadByThread!!!").append(e.getMessage()).toString();
            }
        }
    }

    /**
     * Acts only on even animFrame values. Trace: -1 advances to 4; at 4 startLoader(4) runs and
     * progress becomes 9. At 9 it returns each time until threadIdle is set, then moves to 14 and
     * starts the next loader.
     */
    private static void advanceLoading() {
        if (GameCanvas.animFrame % 2 == 0) {
            try {
                if (progress % 2 == 0) {
                    startLoader(progress);
                } else if (!threadIdle) {
                    return;
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        if (progress >= 120) {
            GameCanvas.setState(4);
            loadStage = -100;
        }
        if (GameCanvas.animFrame % 2 == 0) {
            progress += 5;
        }
    }

    /**
     * Loads both logo frames on first use. It then draws the logo on a solid fill every frame
     * before running the current stage's step.
     */
    public static void drawLogo() {
        try {
            if (logoImage == null) {
                ResourceFile file = ResourceFile.open("logo", 0);
                logoImage = file.getFrame(0);
                logoFlash = file.getFrame(1);
            }
            GameScreen.graphics.setClip(0, 0, 240, 320);
            GameScreen.fillScreen(0xFF9100);
            GameScreen.graphics.drawImage(logoImage, 120, 160, 3);
            // Stages run in the order 0, 10, 1, 20, 2. Stage 10 lasts 26 frames (animFrame from 25
            // down past 0), stage 1 shows the flash on white for 6 frames, and stage 20 lasts one
            // frame. Stage 2 lasts until transitionTimer reaches 10.
            switch (loadStage) {
                case 0:
                    loadStage = 10;
                    GameCanvas.animFrame = 25;
                    break;

                case 1:
                    GameScreen.fillScreen(0xffffff);
                    GameScreen.graphics.drawImage(logoFlash, 120, 160, 3);
                    if (--GameCanvas.animFrame < 0) {
                        loadStage = 20;
                    }
                    break;

                case 2:
                    GameScreen.fillScreen(0xffffff);
                    GameScreen.graphics.drawImage(logoFlash, 120, 160, 3);
                    if (++GameCanvas.transitionTimer == 10) {
                        logoImage = null;
                        logoFlash = null;
                        System.gc();
                        GameCanvas.setState(5);
                        loadStage = -1;
                    }
                    break;

                case 10:
                    if (--GameCanvas.animFrame < 0) {
                        GameCanvas.animFrame = 5;
                        loadStage = 1;
                    }
                    break;

                case 20:
                    GameScreen.fillScreen(0xffffff);
                    GameScreen.graphics.drawImage(logoFlash, 120, 160, 3);
                    loadStage = 2;
                    break;
            }
        } catch (Exception e) {
            new StringBuffer().append("Loading Err @ ").append(loadStage).toString();
        }
    }
}
