package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Translucent fills and transformed image regions on GameScreen.graphics.
public final class HudBar {
    private static int[] band;
    private static int bandColor = -1;

    public static void init() {
        if (band == null) {
            band = new int[240 * 16];
        }
    }

    public static void drawFadeOverlay(int x, int y, int w, int h, int rgb, int alphaPercent) {
        if (w <= 0 || h <= 0 || alphaPercent <= 0) {
            return;
        }
        init();
        Graphics g = GameScreen.graphics;
        if (alphaPercent >= 100) {
            g.setColor(rgb);
            g.fillRect(x, y, w, h);
            return;
        }
        int argb = (alphaPercent * 255 / 100) << 24 | (rgb & 0xFFFFFF);
        if (argb != bandColor) {
            for (int i = 0; i < band.length; i++) {
                band[i] = argb;
            }
            bandColor = argb;
        }
        if (x < 0) {
            w += x;
            x = 0;
        }
        if (w > 240) {
            w = 240;
        }
        for (int row = 0; row < h; row += 16) {
            g.drawRGB(band, 0, w, x, y + row, w, Math.min(16, h - row), true);
        }
    }

    public static void drawImageAlpha(Image img, int x, int y, int srcX, int srcY, int w, int h, int anchor, int transform) {
        if (w <= 0 || h <= 0) {
            return;
        }
        GameScreen.graphics.drawRegion(img, srcX, srcY, w, h, transform, x, y, anchor);
    }
}
