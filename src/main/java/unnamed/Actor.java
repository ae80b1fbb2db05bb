/*
 * Actor animates one of ten character types by walking an absolute frame id through a start-to-end
 * span chosen by its state, and it paints that frame through the shared static renderer. setState
 * picks the span from frameRanges, or from fixed spans when stunned[type] is set. update paints at
 * fixed anchors and steps frames on the cycle table. draw and drawOverlay paint variants at caller
 * positions. Every paint first selects a group with renderer.getGroup, and origin and box queries
 * are read after that call. The static arrays stunned, hidden and sprites are indexed by type and
 * shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Actor: an animated character with frame cycling, state changes and drawing.
public final class Actor {
    /**
     * Per-type flag, indexed 0 to 9. When set, setState swaps in fixed spans, update neither
     * paints nor advances, and drawOverlay (together with hidden) hands off to draw.
     */
    public static boolean[] stunned = new boolean[10];
    /**
     * Read only together with stunned, in drawOverlay.
     */
    public static boolean[] hidden = new boolean[10];
    /**
     * Per-type image that draw paints behind the body in mode 2; a null entry skips it.
     */
    public static Image[] sprites = new Image[10];
    /**
     * Index 0 to 9 into every per-type table; any other value makes the table lookups throw.
     */
    private byte type;
    /**
     * Current state 0 to 5; doubled, it indexes the start and end pair in frameRanges. The
     * constructor's setState(1) sets it again.
     */
    private byte state = 1;
    /**
     * Shared by every Actor and dereferenced without checks, so it must be assigned before any
     * paint method runs.
     */
    public static SpriteGroupCache renderer;
    /**
     * Absolute frame id, used both as a renderer group and as an index into cycle; it briefly
     * exceeds endFrame right after a step, until the wrap handling resets it.
     */
    private int frame;
    /**
     * Counts calls between frame steps; reset by setState and by update on each step, but only
     * incremented by draw.
     */
    private int tick;
    private int startFrame;
    private int endFrame;
    private boolean flipped;
    private boolean highlighted;
    /**
     * offsetX and offsetY depend only on the type (offsetX 0 or 1, offsetY 0 to 3) and are only
     * read through the getters.
     */
    private int offsetX;
    private int offsetY;
    /**
     * In draw, modes 1 and 2 pick the second of the type's two spriteIds, and mode 2 also paints
     * sprites[type].
     */
    private int mode;

    /**
     * Per-type bank number handed to SpriteGroup.loadBank.
     */
    private static int[] bankIds = {9, 18, 4, 12, 14, 16, 1, 22, 7, 24};

    private static int[] speeds = {18, 20, 1, 5, 9, 4, 3, 6, 7, 6};

    /**
     * Two group ids per type, at 2*type and 2*type+1; e.g. type 2 uses 1101 in mode 0 and 1102 in
     * modes 1 and 2.
     */
    private static int[] spriteIds = {1105, 1106, 1113, 1114, 1101, 1102, 1107, 1108, 1109, 1110, 1111, 1112,
            1099, 1100, 1115, 1116, 1103, 1104, 1117, 1118};

    /**
     * Per-type {x, y, width, height}. draw places sprites[type] at x, y from the body origin, or
     * at box width - x - width when mirrored.
     */
    public static final int[][] boxes = {{20, 2, 78, 106}, {15, 27, 68, 92}, {14, 33, 80, 100}, {8, 32, 79, 96},
            {24, 29, 81, 109}, {16, 51, 80, 85}, {21, 25, 80, 96}, {23, 32, 77, 99}, {42, 33, 77, 99}, {26, 39, 78, 92}};
    /**
     * Frame ids on which update calls BattleScreen.startDelay with cycle[frame] + 2.
     */
    private static final int[] pauseFrames = {69, 71, 392, 394, 605, 607};
    /**
     * Hold count per absolute frame id: update steps after cycle[frame] + 1 calls, so 0 steps
     * every call and 5 every sixth call. Every frame id update reaches, including one past a
     * span's end, must be a valid index here.
     */
    private static final byte[] cycle = {5, 1, 1, 1, 1, 1, 5, 1, 1, 1, 3, 1, 1, 5, 5, 5, 1, 1, 1, 1, 10, 5, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 5, 5, 4, 2, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 3, 2, 5, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 5, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 5, 1,
            1, 1, 1, 2, 2, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 10, 1, 1, 1, 1, 1, 10, 1, 1,
            2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 5, 2, 10, 1, 2, 5, 5, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5,
            10, 1, 5, 1, 2, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 10, 10, 1, 1, 1, 1, 1, 1, 1, 1, 4, 1, 1, 1,
            1, 5, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 10, 5, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 3, 1, 1, 5, 10, 1,
            1, 1, 10, 2, 2, 5, 1, 1, 1, 1, 1, 5, 2, 10, 10, 5, 2, 5, 8, 3, 2, 2, 2, 2, 2, 2, 2, 2, 5, 5, 2, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 5, 5, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 5, 1, 1, 1, 1, 1, 5,
            1, 1, 1, 3, 1, 1, 5, 10, 0, 0, 0, 0, 0, 0, 5, 2, 2, 2, 3, 1, 1, 1, 1, 1, 1, 1, 5, 10, 1, 1, 5, 5, 5, 8, 1,
            1, 5, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0, 0, 3, 0, 0, 0, 10, 5, 1, 1, 1, 1, 1, 1, 1, 1, 5, 3,
            2, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 3, 2, 1, 1, 1, 1, 0, 0, 0, 0, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 10, 1, 1, 1, 1, 1, 10, 1, 1, 2, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 5, 10, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 10, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 10, 10, 1, 1, 1, 1, 1, 1, 1, 1, 4, 1, 2, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 10, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 10, 1, 1, 1, 1, 1, 1, 10, 1, 1, 0, 0, 0, 5, 1,
            1, 1, 1, 0, 0, 10, 1, 1, 2, 5, 4, 0, 0, 0, 3, 5, 2, 10, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 10, 1, 1, 1, 1, 1, 1, 1, 1, 4, 0, 0, 0, 5, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 10, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 10, 1, 1, 1, 1, 1, 1, 10, 1,
            1, 1, 4, 1, 1, 1, 1, 1, 10, 2, 1, 1, 3, 1, 5, 1, 1, 1, 1, 1, 1, 1, 5, 10, 10, 1, 5, 1, 1, 1, 1, 1, 1, 6, 1,
            1, 10, 10, 1, 1, 1, 1, 1, 1, 1, 1, 4, 0, 0, 3, 8, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10,
            5, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 3, 1, 1, 5, 5, 1, 2, 1, 2, 5, 2, 2, 0, 0, 0, 0, 0, 0, 0, 5, 5, 2, 5, 1, 5,
            1, 8, 1, 8, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 10, 5, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 3, 1, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 10, 5, 1, 1, 1, 1, 10, 2, 5, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 10, 1, 5, 1, 5, 1, 1, 1, 1, 1, 1, 1,
            5, 5, 10, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1,
            1, 1, 1, 1, 1, 10, 10, 1, 1, 1, 1, 1, 1, 1, 1, 4, 0, 0, 1, 1, 4, 0, 0, 0, 3, 0, 0, 3, 1, 1, 0, 0, 0, 0, 0,
            10, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 6, 10, 1, 1, 1, 10, 1, 1, 1, 1, 8, 1, 1, 10, 5, 2, 5,
            0, 0, 5, 0, 0, 0, 0, 0, 5, 0, 5, 2, 10, 1, 4, 1, 1, 1, 1, 1, 2, 1, 2, 3, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 10, 10, 1, 1, 1, 1, 1, 1, 1, 1, 4, 5, 0, 0, 0, 5, 1, 1, 1, 1, 2, 1, 5, 0, 0, 0, 0,
            0, 0, 10, 0, 0, 0, 0, 0, 1};
    /**
     * How far update jumps back from endFrame when state 4 runs past its end.
     */
    private static final int[] lateFrames = {7, 7, 7, 7, 5, 0, 1, 1, 10, 9};
    /**
     * How far update jumps back from endFrame when state 5 runs past its end.
     */
    private static final int[] endFrames = {12, 5, 6, 5, 17, 18, 11, 6, 17, 7};
    /**
     * State 0 end behaviour in update: 0 holds on endFrame, 1 alternates between endFrame - 1 and
     * endFrame.
     */
    private static final int[] loopFlags = {0, 0, 1, 0, 0, 1, 0, 0, 0, 1};
    /**
     * Six start and end pairs per type, one per state; e.g. type 0 in state 1 spans 353 to 359
     * (indices 2 and 3).
     */
    private static final int[][] frameRanges = {{339, 352, 353, 359, 360, 372, 373, 381, 382, 405, 406, 438},
            {770, 784, 785, 789, 790, 800, 801, 809, 810, 839, 840, 864},
            {110, 124, 125, 130, 131, 146, 147, 168, 169, 190, 191, 221},
            {439, 456, 457, 462, 463, 480, 481, 502, 503, 532, 533, 556},
            {557, 578, 579, 585, 586, 598, 599, 610, 611, 640, 641, 673},
            {674, 690, 691, 697, 698, 707, 708, 723, 724, 736, 737, 769},
            {0, 13, 14, 19, 20, 31, 32, 49, 50, 84, 85, 109},
            {865, 878, 879, 884, 885, 900, 901, 914, 915, 954, 955, 984},
            {222, 236, 237, 240, 241, 252, 253, 267, 268, 305, 306, 338},
            {985, 1002, 1003, 1006, 1007, 1014, 1015, 1030, 1031, 1063, 1064, 1098}};

    /**
     * setState(1) sets frame, startFrame and endFrame, replacing the zeros assigned before it.
     * stunned[type] is read at that moment. A type outside 0 to 9 throws from setState before the
     * offset switch runs.
     */
    public Actor(byte actorType) {
        type = actorType;
        frame = 0;
        tick = 0;
        endFrame = 0;
        startFrame = 0;
        flipped = false;
        setState((byte) 1);
        new StringBuffer().append("CYCLE.length = ").append(cycle.length).toString();
        // Types 0 and 5 share offsets (0, 1), and types 4 and 9 share (1, 1).
        switch (actorType) {
            case 0:
                offsetX = 0;
                offsetY = 1;
                break;

            case 1:
                offsetX = 1;
                offsetY = 0;
                break;

            case 2:
                offsetX = 0;
                offsetY = 3;
                break;

            case 3:
                offsetX = 1;
                offsetY = 2;
                break;

            case 4:
                offsetX = 1;
                offsetY = 1;
                break;

            case 5:
                offsetX = 0;
                offsetY = 1;
                break;

            case 6:
                offsetX = 0;
                offsetY = 2;
                break;

            case 7:
                offsetX = 0;
                offsetY = 0;
                break;

            case 8:
                offsetX = 1;
                offsetY = 3;
                break;

            case 9:
                offsetX = 1;
                offsetY = 1;
                break;
        }
    }

    public final int getOffsetX() {
        return offsetX;
    }

    public final int getOffsetY() {
        return offsetY;
    }

    public final ResourceFile loadBank() {
        return SpriteGroup.loadBank(bankIds[type]);
    }

    public final int getSpeed() {
        return speeds[type];
    }

    /**
     * The four box getters return the type's row in boxes: x, y, width and height.
     */
    public final int getBoxX() {
        return boxes[type][0];
    }

    public final int getBoxY() {
        return boxes[type][1];
    }

    public final int getBoxW() {
        return boxes[type][2];
    }

    public final int getBoxH() {
        return boxes[type][3];
    }

    public final void setMode(int actorMode) {
        mode = actorMode;
    }

    /**
     * Paints the body group at drawX, drawY, the sprites[type] image in mode 2, and in states 0,
     * 3, 4 and 5 an effect frame placed beside the body. Only in those states does it advance
     * frame, once every second call. It never reads cycle, so its timing is separate from
     * update's.
     */
    public final void draw(Graphics graphics, int drawX, int drawY) {
        // Only types 1, 2 and 8 mirror the body; for other types flipped changes only the effect
        // placement.
        boolean mirrored = (flipped) && mirrorsWhenFlipped();
        // type << 1 selects the type's pair of group ids; modes 1 and 2 take the second entry.
        int groupId = spriteIds[(type << 1) + ((mode == 1 || mode == 2) ? 1 : 0)];
        // Selects the body group so the origin and box width read below refer to it.
        renderer.getGroup(groupId);
        if (mode == 2 && sprites[type] != null) {
            if (!mirrored) {
                graphics.drawImage(sprites[type], (drawX - renderer.getOriginX()) + boxes[type][0],
                        (drawY - renderer.getOriginY()) + boxes[type][1], Graphics.LEFT | Graphics.TOP);
            } else {
                // Mirrored placement measures x from the right edge of the box; e.g. type 0 with a
                // 100-wide box gives drawX - originX + (100 - 20 - 78) = drawX - originX + 2.
                GameScreen.drawMirroredX(sprites[type], ((drawX - renderer.getOriginX()) +
                        ((renderer.getBoxWidth() - boxes[type][0]) - boxes[type][2])),
                        (drawY - renderer.getOriginY()) + boxes[type][1], Graphics.LEFT | Graphics.TOP);
            }
        }
        // Flag 0x02 requests the mirrored paint; highlighted passes -1 instead of 100 as the last
        // argument.
        renderer.paintWithAlpha(drawX - renderer.getOriginX(),
                drawY - renderer.getOriginY(), mirrored ? 0x02 : 0x00, highlighted ? -1 : 100);
        // Keeps the body's origin Y, because renderer.getGroup(frame) below replaces the current
        // group before the effect is placed.
        int heightOffset = renderer.getOriginY();
        boolean drawEffect = false;
        int effectX = 0;
        int effectY = 0;
        // Effect offsets per state; states 1 and 2 keep 0, 0 and draw no effect.
        switch (state) {
            default:
                break;

            case 0:
                effectX = 20;
                effectY = 50 - ((type == 0) ? 15 : 0);
                break;

            case 5:
                effectX = 30;
                effectY = heightOffset - 70;
                break;

            case 4:
                effectX = 0;
                // e.g. type 1 with body origin Y 100 gives effectY = 100 - 75 + 24 = 49.
                int yBase = (type == 0) ? 80 :
                        ((type == 1) ? 75 : ((type == 8) ? 90 : 95));
                effectY = (heightOffset - yBase) + 24;
                break;

            case 3:
                effectX = 30;
                effectY = 80;
                break;
        }
        // When flipped, the effect sits left of drawX and is painted unmirrored; otherwise it sits
        // to the right with flag 2.
        switch (state) {
            case 0:
            case 5:
            case 4:
            case 3:
                drawEffect = true;
                renderer.getGroup(frame);
                renderer.paint((flipped) ? ((drawX - effectX) - renderer.getOriginX()) :
                                (drawX + effectX - (renderer.getBoxWidth() - renderer.getOriginX())),
                        ((drawY - heightOffset) + effectY - renderer.getOriginY()),
                        flipped ? 0 : 2);
                break;
        }
        // tick is never reset here, so it keeps growing between setState calls and changes
        // update's modulo test below.
        if (drawEffect) {
            tick++;
            if (tick % 2 == 0) {
                frame++;
                if (frame > endFrame) {
                    // States 1 and 2 can't reach this point, since they set no effect. States 0
                    // and 3 move to state 1 when randomRange gives at most 75, otherwise to state
                    // 2, and setState restarts frame.
                    switch (state) {
                        default:
                            break;

                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            byte randomState = ((GameScreen.randomRange(1, 100) <= 75) ? (byte) 1 : (byte) 2);
                            setState(randomState);
                            break;

                        // States 4 and 5 replay the whole span here, whereas update jumps back
                        // only partway.
                        case 4:
                            frame = startFrame;
                            break;

                        case 5:
                            frame = startFrame;
                            break;
                    }
                }
            }
        }
    }

    /**
     * Shifts type 3 by 10 toward the other anchor: subtracted from the 190 anchor when flipped,
     * added to the 50 anchor otherwise.
     */
    private int getSpecialOffset() {
        switch (type) {
            case 3:
                return 10;
        }
        return 0;
    }

    /**
     * Lowers the baseline by 2 for types 0 and 5.
     */
    private int getDrawOffset() {
        switch (type) {
            case 0:
                return 2;

            case 5:
                return 2;
        }
        return 0;
    }

    /**
     * Paints the current frame without advancing it, at the anchors update uses (x 50, or 190 when
     * flipped; baseline 160) plus the offsets given. The offsetX and offsetY parameters shadow the
     * fields of the same name. When hidden and stunned are both set, it uses draw instead, which
     * can advance effect frames.
     */
    public final void drawOverlay(Graphics g, int offsetX, int offsetY) {
        if (hidden[type] && stunned[type]) {
            draw(g, 50 + ((flipped) ? 140 : 0) + offsetX, 160 + offsetY);
            return;
        }
        renderer.getGroup(frame);
        // For mirrored paints the right-side distance (box width - origin X) replaces origin X.
        // E.g. flipped type 1 with box width 80 and origin 30 gives 190 - (80 - 30) = 140.
        int drawX = (flipped ? ((mirrorsWhenFlipped() ? 190 - (renderer.getBoxWidth() - renderer.getOriginX()) : 190 - renderer.getOriginX()) - getSpecialOffset()) :
                (mirrorsUnflipped() ? 50 - (renderer.getBoxWidth() - renderer.getOriginX())
                        : 50 - renderer.getOriginX()) + getSpecialOffset());
        // Flag 2 mirrors types 1, 2 and 8 when flipped, and types 3 and 6 when not flipped.
        renderer.paintUnflagged(drawX + offsetX,
                (160 + offsetY - renderer.getOriginY() + getDrawOffset()),
                ((flipped && mirrorsWhenFlipped()) || (!flipped && mirrorsUnflipped())) ? 2 : 0);
        // Frames 6 to 20 past startFrame index the 15-entry path tables at frame - startFrame - 6.
        // Frames up to 12 take bank frame 0, later ones take frame 1.
        if (type == 2 && state == 3) {
            int bufferFrame = frame - startFrame;
            if (bufferFrame >= 6 && bufferFrame <= 20) {
                SpriteGroup.loadBank(5).getFrame((bufferFrame <= 12) ? 0 : 1);
                int[] bufferX = {45, 50, 55, 60, 55, 50, 60, 70, 78, 68, 57, 50, 42, 50, 58};
                int[] bufferY = {42, 47, 52, 57, 62, 67, 72, 80, 90, 100, 110, 118, 126, 134, 142};
                // The path is mirrored around the anchors; e.g. bufferFrame 8 (index 2) draws at
                // offsetX + 50 + 55, or offsetX + 190 - 55 when flipped, 52 above the baseline.
                g.drawImage(SpriteGroup.loadBank(5).image, flipped ? (((offsetX + 190) - bufferX[bufferFrame - 6]))
                        : ((offsetX + 50 + bufferX[bufferFrame - 6])),
                        (offsetY + 160 - bufferY[bufferFrame - 6]),
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /**
     * Paints like drawOverlay but through paintFlagged, then counts ticks and steps frame every
     * cycle[frame] + 1 calls. While stunned[type] is set the actor is neither painted nor advanced
     * here.
     */
    public final void update(int offsetX, int offsetY) {
        if (stunned[type]) {
            return;
        }
        renderer.getGroup(frame);
        renderer.paintFlagged((flipped ? (mirrorsWhenFlipped() ? 190 - (renderer.getBoxWidth() - renderer.getOriginX()) : 190 - renderer.getOriginX()) - getSpecialOffset() : (mirrorsUnflipped() ? 50 - (renderer.getBoxWidth() - renderer.getOriginX()) : 50 - renderer.getOriginX()) + getSpecialOffset()) + offsetX, 160 + offsetY - renderer.getOriginY() + getDrawOffset(), flipped && mirrorsWhenFlipped() || !flipped && mirrorsUnflipped() ? 2 : 0);
        // e.g. cycle 5 gives i = 6, so frame steps when tick reaches 5, on every sixth call.
        int i = cycle[frame] + 1;
        // Since tick resets on each step, the modulo matters only when tick starts larger, e.g.
        // after draw has incremented it.
        if (tick % i == i - 1) {
            tick = 0;
            frame++;
            // This check runs before the end-of-span handling, so it may see a frame just past
            // endFrame.
            for (int j = 0; j < pauseFrames.length; j++) {
                if (pauseFrames[j] == frame) {
                    BattleScreen.startDelay(cycle[frame] + 2);
                    break;
                }
            }

            // Example: type 0 in state 5 spans 406 to 438, and endFrames[0] is 12, so stepping
            // past 438 jumps to 426 and frames 426 to 438 repeat.
            if (frame > endFrame) {
                switch (state) {
                    default:
                        break;

                    case 0:
                        frame = endFrame - loopFlags[type];
                        break;

                    case 1:
                    case 2:
                    case 3:
                        byte randomState = ((GameScreen.randomRange(1, 100) <= 75) ? (byte) 1 : (byte) 2);
                        setState(randomState);
                        break;

                    case 4:
                        frame = endFrame - lateFrames[type];
                        break;

                    case 5:
                        frame = endFrame - endFrames[type];
                        break;
                }
            }
        } else {
            tick++;
        }
    }

    /**
     * Types 1, 2 and 8 are painted mirrored when flipped.
     */
    private boolean mirrorsWhenFlipped() {
        switch (type) {
            default:
                return false;

            case 1:
            case 2:
            case 8:
                return true;
        }
    }

    /**
     * Types 3 and 6 are painted mirrored only when not flipped.
     */
    private boolean mirrorsUnflipped() {
        switch (type) {
            default:
                return false;

            case 3:
            case 6:
                return true;
        }
    }

    /**
     * Changes the last argument draw passes to renderer.paintWithAlpha.
     */
    public final void setHighlighted(boolean flag) {
        highlighted = flag;
    }

    public final boolean isHighlighted() {
        return highlighted;
    }

    public final void setFlipped(boolean flag) {
        flipped = flag;
    }

    /**
     * Restarts the animation by resetting tick and setting frame to the state's start. When
     * stunned[type] is set, states 0, 3, 4 and 5 use fixed spans shared by all types (e.g. state 4
     * plays 1130 to 1131), while states 1 and 2 keep their normal spans. nextState must be 0 to 5,
     * because (state << 1) + 1 indexes a 12-entry row.
     */
    public final void setState(byte nextState) {
        state = nextState;
        tick = 0;
        startFrame = frameRanges[type][state << 1];
        endFrame = frameRanges[type][(state << 1) + 1];
        frame = startFrame;
        if (stunned[type]) {
            switch (state) {
                default:
                    break;

                case 0:
                    startFrame = 1119;
                    endFrame = 1129;
                    break;

                case 5:
                    startFrame = 1137;
                    endFrame = 1144;
                    break;

                case 4:
                    startFrame = 1130;
                    endFrame = 1131;
                    break;

                case 3:
                    startFrame = 1132;
                    endFrame = 1136;
                    break;
            }
            frame = startFrame;
        }
    }

    public final byte getState() {
        return state;
    }

    public final byte getType() {
        return type;
    }

    /**
     * Draws the head frame for a type, centred on drawX, drawY (anchor 3 is HCENTER | VCENTER),
     * and 5 lower for type 3. Types 0 to 5 map to frames 1, 5, 0, 2, 3, 4; types 6 to 9 keep their
     * own index; any other type falls back to frame 0.
     */
    public static void drawIcon(Graphics graphics, int drawX, int drawY, int extra, int iconType) {
        int iconIndex = 0;
        switch (iconType) {
            case 0:
                iconIndex = 1;
                break;

            case 1:
                iconIndex = 5;
                break;

            case 2:
                iconIndex = 0;
                break;

            case 3:
                iconIndex = 2;
                break;

            case 4:
                iconIndex = 3;
                break;

            case 5:
                iconIndex = 4;
                break;

            case 6:
                iconIndex = 6;
                break;

            case 7:
                iconIndex = 7;
                break;

            case 8:
                iconIndex = 8;
                break;

            case 9:
                iconIndex = 9;
                break;
        }
        graphics.drawImage(Images.headImage.getFrame(iconIndex), drawX, drawY + (iconType == 3 ? 5 : 0),
                3);
    }

    /**
     * Uses drawIcon's type-to-frame mapping on the body image; toggle chooses 100 or -1 as
     * getImage's second argument. Anchor 0x21 (HCENTER | BOTTOM) puts the bottom centre at drawX
     * and a fixed y of 185. When unmirrored is false, it paints through GameScreen.drawMirroredX.
     */
    public static void drawBody(Graphics graphics, int drawX, int drawY, int extra, int iconType, boolean toggle, boolean unmirrored) {
        int iconIndex = 0;
        switch (iconType) {
            case 0:
                iconIndex = 1;
                break;

            case 1:
                iconIndex = 5;
                break;

            case 2:
                iconIndex = 0;
                break;

            case 3:
                iconIndex = 2;
                break;

            case 4:
                iconIndex = 3;
                break;

            case 5:
                iconIndex = 4;
                break;

            case 6:
                iconIndex = 6;
                break;

            case 7:
                iconIndex = 7;
                break;

            case 8:
                iconIndex = 8;
                break;

            case 9:
                iconIndex = 9;
                break;
        }
        Images.bodyImage.getImage(iconIndex, toggle ? (byte) 100 : (byte) -1);
        if (unmirrored) {
            graphics.drawImage(Images.bodyImage.image, drawX,
                    185, 0x21);
        } else {
            GameScreen.drawMirroredX(Images.bodyImage.image, drawX,
                    185, 0x21);
        }
    }

}
