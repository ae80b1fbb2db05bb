package unnamed;

import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The sprite groups of a data bank ("rdata"): entry 0 holds every group (see tools/rdata.txt).
// A group is a box (origin x/y, width) and a list of parts, each a frame of a star bank
// (Images.imageNames) at an offset from the box's top-left; part flags: 2 mirrored, 1 never mirrored.
public final class SpriteGroupCache {
    private short[] originX;
    private short[] originY;
    private short[] widths;
    private int[] firstPart;
    private byte[] partBank;
    private short[] partFrame;
    private short[] partX;
    private short[] partY;
    private byte[] partFlags;
    private int current;

    public SpriteGroupCache(String name, int n) {
        try {
            // Layout: group count and part count as unsigned shorts. Each group has origin x, y
            // and width as shorts, then a part-count byte. Each part is a bank byte, frame, x and
            // y shorts, and a flags byte.
            DataInputStream in = ResourceFile.open(name, n).openStream(0);
            int groups = in.readUnsignedShort();
            int parts = in.readUnsignedShort();
            originX = new short[groups];
            originY = new short[groups];
            widths = new short[groups];
            // There is one slot past the last group. Group g's parts run from firstPart[g] up to
            // firstPart[g + 1], so the last group needs an end mark.
            firstPart = new int[groups + 1];
            partBank = new byte[parts];
            partFrame = new short[parts];
            partX = new short[parts];
            partY = new short[parts];
            partFlags = new byte[parts];
            int p = 0;
            for (int g = 0; g < groups; g++) {
                originX[g] = in.readShort();
                originY[g] = in.readShort();
                widths[g] = in.readShort();
                // A group holds at most 255 parts. Counts that add up past the total read above
                // overflow the arrays and drop to the empty fallback.
                int count = in.readUnsignedByte();
                firstPart[g] = p;
                for (int k = 0; k < count; k++, p++) {
                    partBank[p] = in.readByte();
                    partFrame[p] = in.readShort();
                    partX[p] = in.readShort();
                    partY[p] = in.readShort();
                    partFlags[p] = in.readByte();
                }
            }
            firstPart[groups] = p;
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            // After a failed read there are no groups, so getGroup always clears the selection and
            // paint draws nothing.
            originX = new short[0];
            firstPart = new int[1];
        }
        current = -1;
    }

    public final void getGroup(int i) {
        // An out-of-range index selects nothing. The getters then return 0 and paint returns at
        // once.
        current = i >= 0 && i < originX.length ? i : -1;
    }

    // the x of the group's origin in its box
    public final int getOriginX() {
        return current < 0 ? 0 : originX[current];
    }

    // the y of the group's origin in its box
    public final int getOriginY() {
        return current < 0 ? 0 : originY[current];
    }

    // the width of the group's box
    public final int getBoxWidth() {
        return current < 0 ? 0 : widths[current];
    }

    public final void paint(int x, int y, int flags) {
        paintWithAlpha(x, y, flags, 100);
    }

    public final void paintUnflagged(int x, int y, int flags) {
        paintWithAlpha(x, y, flags, 100);
    }

    public final void paintFlagged(int x, int y, int flags) {
        paintWithAlpha(x, y, flags, 100);
    }

    // flags 2 mirrors the group in its box (a part flagged 1 keeps its image unmirrored, e.g. a name);
    // alpha 0-99 draws it translucent, other values opaque.
    public final void paintWithAlpha(int x, int y, int flags, int alpha) {
        if (current < 0) {
            return;
        }
        Graphics g = GameScreen.graphics;
        for (int p = firstPart[current]; p < firstPart[current + 1]; p++) {
            // A part with a missing image is skipped on its own; the other parts still draw.
            Image img = SpriteGroup.loadBank(partBank[p]).getImage(partFrame[p], (byte) -1, alpha);
            if (img == null) {
                continue;
            }
            // When mirrored, offsets count from the box's right edge. For a box 100 wide, a part
            // at x 10 that is 30 wide lands at x + 60.
            int dx = (flags & 2) != 0 ? x + widths[current] - partX[p] - img.getWidth() : x + partX[p];
            // Flag 2 on both the call and the part cancels out. Flag 1 on the part forbids any
            // flip.
            boolean mirror = ((flags ^ partFlags[p]) & 2) != 0 && (partFlags[p] & 1) == 0;
            // Transform 2 is Sprite.TRANS_MIRROR; anchor 20 is top left.
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), mirror ? 2 : 0, dx, y + partY[p], 20);
        }
    }
}
