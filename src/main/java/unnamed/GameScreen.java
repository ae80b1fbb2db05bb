/*
 * Owns the canvas, the frame loop, key input, the drawing helpers, random numbers and the save
 * buffer that the rest of the program uses. run() repaints about every 70 ms until requestStop,
 * then calls notifyDestroyed on STA.instance. Each paint does one of three things: it draws the
 * pause screen, draws StageController's logo while loadStage is non-negative, or hands the frame
 * to GameCanvas. The key callbacks only record codes and bitmasks; paint latches and clears them
 * once per frame, so game code sees stable input. The static draw helpers use the Graphics of the
 * current paint, and loadRecord must run before readBits, writeBits or saveRecord.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import st.STA;

public final class GameScreen extends FullCanvas implements Runnable {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int fontHeight = font.getHeight();

    /**
     * Read from getWidth once, at construction; the drawing helpers use a fixed 240 x 320 area
     * instead.
     */
    public static int screenWidth;

    public static int lastKeyCode;

    public static int pressedKey;
    public static int releasedKey;
    /**
     * Counts frames painted on the game path since the last key press; keyPressed resets it to 0.
     */
    public static int idleFrames;
    private static int currentKey;
    private static GameCanvas engine;

    /**
     * Holds one bit per key index from GameCanvas.keyToBit. A bit is set on press and cleared only
     * at the end of the frame after its release, so a tap shorter than one frame still reads as
     * held for that frame.
     */
    public static int heldKeys;
    private static int pressedMask;
    private static int releasedMask;

    private static boolean stopRequested;
    private static boolean paused;
    private static boolean suspended;
    /**
     * Set only for the length of a paint and nulled at its end, so fillScreen and every draw
     * helper must be called from inside paint.
     */
    public static Graphics graphics;
    private static Sprite sprite;
    private static Image blankImage;

    public static int soundGain = 100;

    private static Random random;

    private static byte[] saveData;

    public GameScreen() {
        engine = new GameCanvas(this);
        // 268435455 marks "no key"
        lastKeyCode = 268435455;
        pressedKey = 268435455;
        releasedKey = 268435455;
        currentKey = 268435455;
        idleFrames = 0;
        heldKeys = 0;
        pressedMask = 0;
        releasedMask = 0;
        stopRequested = false;
        random = new Random(System.currentTimeMillis());
        // The pause screen appears only while suspended and paused are both true; hideNotify is
        // what sets paused.
        setSuspended(true);
        screenWidth = getWidth();
        getHeight();
    }

    public static void requestStop() {
        stopRequested = true;
    }

    public final synchronized void run() {
        try {
            while (!stopRequested) {
                // The deadline is taken before repaint, so painting time counts toward the roughly
                // 70 ms frame. The inner loop then sleeps 10 ms at a time until the deadline
                // passes.
                long deadline = (System.currentTimeMillis() + 70L);
                repaint();
                while (deadline > System.currentTimeMillis()) {
                        try {
                                Thread.sleep(10L);
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }
            }
        } catch(Exception e) {
        }
        STA.instance.notifyDestroyed();
    }

    public final void showNotify() {
    }

    public static void setSuspended(boolean value) {
        suspended = value;
        // Clearing paused here drops a pending pause screen without calling engine.onResume.
        paused = false;
    }

    public final void hideNotify() {
        // Repeated hides while already paused do nothing. So onPause runs once per pause, until
        // key -6 on the pause screen or setSuspended clears paused.
        if (paused) {
            return;
        }
        paused = true;
        if (engine != null) {
            engine.onPause();
        }
    }

    protected final void keyPressed(int keyCode) {
        currentKey = keyCode;
        pressedKey = keyCode;
        idleFrames = 0;
        int digit = GameCanvas.keyToBit(keyCode);
        // keyToBit returns -1 for keys with no bit; those keys still update the key-code fields
        // above.
        if (digit > -1) {
            pressedMask |= 1 << digit;
            heldKeys |= 1 << digit;
        }
    }

    protected final void keyReleased(int keyCode) {
        releasedKey = keyCode;
        int digit = GameCanvas.keyToBit(keyCode);
        if (digit > -1) {
            releasedMask |= 1 << digit;
        }
    }

    public final void paint(Graphics g) {
        graphics = g;
        // The shared sprite is created lazily with a blank 10x10 image because the rotate and
        // mirror helpers reuse it.
        if (sprite == null) {
            blankImage = Image.createImage(10, 10);
            sprite = new Sprite(blankImage);
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(font);
        if (paused && suspended) {
            StageController.drawPause();
            // Only key code -6 leaves the pause. The resets below discard every other key, and the
            // game is not updated while paused.
            if (currentKey == -6) {
                paused = false;
                if (engine != null) {
                    engine.onResume();
                }
            }
            currentKey = 268435455;
            releasedKey = 268435455;
            pressedKey = 268435455;
            return;
        }
        if (StageController.loadStage < 0) {

            engine.applyPendingState();
            // currentKey is latched into lastKeyCode and cleared before paintScreen, so each press
            // is seen by exactly one frame.
            lastKeyCode = currentKey;
            currentKey = 268435455;
            for (int i = 0; i < 20; i++) {
                // -1 - (1 << i) equals ~(1 << i), so this clears bit i for bits 0..19.
                pressedMask &= -1 - (1 << i);
            }
            engine.paintScreen(graphics);
            idleFrames += 1;
            if (releasedKey != 268435455) {
                releasedKey = 268435455;
                pressedKey = 268435455;
            }
            for (int i = 0; i < 20; i++) {
                // Held bits for keys released since the last frame are dropped only here, after
                // paintScreen has seen them.
                if ((releasedMask >> i & 1) > 0) {
                    releasedMask &= -1 - (1 << i);
                    heldKeys &= -1 - (1 << i);
                }
            }
        } else {
            lastKeyCode = currentKey;
            currentKey = 268435455;
            try {
                // In this logo phase drawLogo advances loadStage itself and moves paint to the
                // game path by setting it to -1.
                StageController.drawLogo();
            } catch (Exception e) {
                new StringBuffer().append("Loading Err @ ").append(StageController.loadStage).toString();
            }
            if (releasedKey != 268435455) {
                releasedKey = 268435455;
                pressedKey = 268435455;
            }
        }
        graphics = null;
    }

    public static void fillScreen(int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * rotation is a Sprite transform constant and anchor uses Graphics anchor bits. The position
     * is converted to the sprite's top-left corner. Example: a 20x10 image with anchor 33 (HCENTER
     * | BOTTOM) and TRANS_ROT90 (5) is drawn 10 wide and 20 tall, so x moves left by 5 and y moves
     * up by 20.
     */
    public static void drawRotated(Image img, int dx, int dy, int anchor, int rotation) {
        if (rotation == 0) {
            graphics.drawImage(img, dx, dy, anchor);
            return;
        }
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        // anchor & 0xD keeps the HCENTER, LEFT and RIGHT bits, and anchor & 0x32 keeps VCENTER,
        // TOP and BOTTOM. LEFT and TOP need no shift.
        int adjustedX = dx;
        int adjustedY = dy;
        // transforms 4..7 swap width and height
        switch (anchor & 0xD) {
            case 1:
                adjustedX -= (rotation >= 4 ? imgH >> 1 : imgW >> 1);
                break;
            case 8:
                adjustedX -= (rotation >= 4 ? imgH : imgW);
                break;
        }
        switch (anchor & 0x32) {
            case 2:
                adjustedY -= (rotation >= 4 ? imgW >> 1 : imgH >> 1);
                break;
            case 32:
                adjustedY -= (rotation >= 4 ? imgW : imgH);
                break;
        }
        sprite.setImage(img, imgW, imgH);
        sprite.setTransform(rotation);
        sprite.setPosition(adjustedX, adjustedY);
        sprite.paint(graphics);
        // Restoring the blank image and TRANS_NONE returns the shared sprite to the state every
        // helper starts from.
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(Sprite.TRANS_NONE);
    }

    public static void drawAnchored(Image img, int dx, int dy, int rotation) {
        // 20 is TOP | LEFT, so dx, dy is the image's top-left corner.
        drawRotated(img, dx, dy, 20, rotation);
    }

    /**
     * TRANS_MIRROR flips left to right and keeps width and height, so the anchor shift uses the
     * unrotated size.
     */
    public static void drawMirroredX(Image img, int dx, int dy, int anchor) {
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        int adjustedX = dx;
        int adjustedY = dy;
        sprite.setImage(img, imgW, imgH);
        switch (anchor & 0xD) {
            case 1:
                adjustedX -= (imgW >> 1);
                break;
            case 8:
                adjustedX -= imgW;
                break;
        }
        switch (anchor & 0x32) {
            case 2:
                adjustedY -= (imgH >> 1);
                break;
            case 32:
                adjustedY -= imgH;
                break;
        }
        sprite.setTransform(Sprite.TRANS_MIRROR);
        sprite.setPosition(adjustedX, adjustedY);
        sprite.paint(graphics);
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(Sprite.TRANS_NONE);
    }

    public static void drawMirroredY(Image img, int dx, int dy, int anchor) {
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        int adjustedX = dx;
        int adjustedY = dy;
        sprite.setImage(img, imgW, imgH);
        switch (anchor & 0xD) {
            case 1:
                adjustedX -= (imgW >> 1);
                break;
            case 8:
                adjustedX -= imgW;
                break;
        }
        switch (anchor & 0x32) {
            case 2:
                adjustedY -= (imgH >> 1);
                break;
            case 32:
                adjustedY -= imgH;
                break;
        }
        // TRANS_MIRROR_ROT180 gives a top-to-bottom flip.
        sprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
        sprite.setPosition(adjustedX, adjustedY);
        sprite.paint(graphics);
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(Sprite.TRANS_NONE);
    }

    public static int randomRange(int min, int max) {
        // Both ends are inclusive, and max must be at least min. For example, (0, 9) reduces the
        // random value mod 10 to get 0..9.
        return (Math.abs(random.nextInt()) % (max - min + 1) + min);
    }

    public static int wrapUp(int i, int max, boolean wrapAround) {
        // Steps forward within 0..max-1. At the end it wraps to 0 or stays put: (4, 5, true) gives
        // 0 and (4, 5, false) gives 4.
        int next = i + 1;
        if (next >= max) {
            next = (wrapAround ? 0 : max - 1);
        }
        return next;
    }

    public static int wrapDown(int i, int max, boolean wrapAround) {
        // Steps backward: (0, 5, true) gives 4 and (0, 5, false) gives 0.
        int next = i - 1;
        if (next < 0) {
            next = (wrapAround ? max - 1 : 0);
        }
        return next;
    }

    public static void saveRecord() {
        RecordStore record;
        try {
            record = RecordStore.openRecordStore("starlord2012_v19", true);
            if (record == null) {
                return;
            }
            // Overwrites record 1, which loadRecord creates on first run. saveData must already be
            // filled by loadRecord, and any failure is ignored.
            record.setRecord(1, saveData, 0, saveData.length);
            if (record != null) {
                record.closeRecordStore();
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void loadRecord() {
        RecordStore record;
        try {
            record = RecordStore.openRecordStore("starlord2012_v19", true);
            if (record == null) {
                return;
            }
            // An empty store gets one all-zero 141-byte record. It becomes record 1, the id every
            // later read and write uses.
            if (record.getNumRecords() == 0) {
                saveData = null;
                saveData = new byte[141];
                record.addRecord(saveData, 0, 141);
            } else {
                saveData = null;
                saveData = record.getRecord(1);
            }
            if (record != null) {
                record.closeRecordStore();
            }
        } catch (Exception e) {
            return;
        }
    }

    // config: low 4 bits = field width in bytes, upper bits = base offset
    public static int readBits(int config, int index) {
        int numBytes = config & 0xf;
        int offset = config >> 4;
        // Fields are stored little-endian at offset + index * width. For example, config (10 << 4)
        // | 2 = 162 with index 3 reads bytes 16 and 17. A read that starts at byte 141 or later
        // returns 0, and a field that crosses the end is cut short.
        int start = offset + index * numBytes;
        if (start >= 141) {
            return 0;
        }
        int result = 0;
        int pos = start;
        for (int i = 0; pos < 141 && i < numBytes; i++, pos++) {
            result |= (0xff & saveData[pos]) << (i << 3);
        }
        // One- and two-byte fields are sign-extended, so a stored byte 0xFF reads back as -1;
        // four-byte fields return the raw int.
        if (numBytes <= 1) {
            return (byte) result;
        }
        if (numBytes <= 2) {
            return (short) result;
        }
        return result;
    }

    public static void markSaveDirty(byte type, int config) {
        // Only sets byte 3 of the in-memory buffer; nothing reaches the record store until
        // saveRecord.
        saveData[3] = 1;
    }

    public static void writeBits(int value, int config, int index) {
        int numBytes = config & 0xf;
        int offset = config >> 4;
        // Uses the same layout as readBits, least significant byte first. Bytes beyond the width
        // are dropped, so 300 in a one-byte field stores 44. Changes stay in memory until
        // saveRecord.
        int start = offset + index * numBytes;
        if (start >= 141) {
            return;
        }
        int pos = start;
        for (int i = 0; pos < 141 && i < numBytes; i++, pos++) {
            saveData[pos] = (byte) (0xff & value);
            value >>= 8;
        }
    }}
