/*
 * Fills rectangles with a colour at a given opacity, and draws a rectangle cut from an image, onto
 * the shared GameScreen.graphics. A translucent fill is built from 240x16 ARGB tiles, cached per
 * colour and alpha in a Hashtable created lazily by init, and repeated across the area under a
 * temporary clip. Full opacity skips the cache and uses fillRect.
 */
package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Translucent fills and transformed image regions on GameScreen.graphics.
public final class HudBar {
    // 240x16 translucent tiles by ARGB colour (drawn with drawImage, which blends and clips)
    private static Hashtable bands;

    public static void init() {
        if (bands == null) {
            bands = new Hashtable();
        }
    }

    public static void drawFadeOverlay(int x, int y, int w, int h, int rgb, int alphaPercent) {
        if (w <= 0 || h <= 0 || alphaPercent <= 0) {
            return;
        }
        Graphics g = GameScreen.graphics;
        if (alphaPercent >= 100) {
            g.setColor(rgb);
            g.fillRect(x, y, w, h);
            return;
        }
        init();
        // Alpha percent is scaled to 0-255 in the top byte, so 50% of red 0xFF0000 gives
        // (50*255/100)=127, key 0x7FFF0000; the whole ARGB value is the cache key.
        Integer key = new Integer((alphaPercent * 255 / 100) << 24 | (rgb & 0xFFFFFF));
        Image band = (Image) bands.get(key);
        if (band == null) {
            int[] argb = new int[240 * 16];
            for (int i = 0; i < argb.length; i++) {
                argb[i] = key.intValue();
            }
            band = Image.createRGBImage(argb, 240, 16, true);
            bands.put(key, band);
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // clipRect intersects with the caller's clip, so the last tile in each row and column,
        // drawn whole, is cut to w by h; the saved clip is restored afterwards.
        g.clipRect(x, y, w, h);
        // Tiles step 240 across and 16 down, anchored top-left (20): w=500, h=20 draws columns at
        // 0, 240, 480 and rows at 0, 16, six tiles in all.
        for (int row = 0; row < h; row += 16) {
            for (int col = 0; col < w; col += 240) {
                g.drawImage(band, x + col, y + row, 20);
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static void drawRegion(Image img, int x, int y, int srcX, int srcY, int w, int h, int anchor, int transform) {
        // A zero or negative width or height draws nothing.
        if (w <= 0 || h <= 0) {
            return;
        }
        GameScreen.graphics.drawRegion(img, srcX, srcY, w, h, transform, x, y, anchor);
    }
}
