/*
 * Renders placeholder images from tools/images.txt, one PNG per non-comment line. main splits each
 * line into fields. draw paints the background shape and then a grid of text cells, and cell fits
 * each string into its cell. indexed then turns the result into a palette image when it holds at
 * most 256 distinct colours.
 */
import java.awt.*;
import java.awt.image.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

// Writes the placeholder PNGs src/main/resources/<bank>/<index>.png from tools/images.txt.
// Run from the repository root: java tools/ImageGen.java  (headless; rerunnable, overwrites).
// Line format: bank index width height bg fg style [text]   (see tools/images.txt)
public class ImageGen {
    // 3x5 digits for cells too small for a font (e.g. qqpic 10)
    static final int[] DIGITS = {0x7B6F, 0x2C97, 0x73E7, 0x72CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int n = 0;
        for (String line : java.nio.file.Files.readAllLines(new File("tools/images.txt").toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // The limit of 8 keeps the text field whole, spaces included, and a missing text
            // becomes an empty string.
            String[] f = line.split("\\s+", 8);
            BufferedImage img = draw(Integer.parseInt(f[2]), Integer.parseInt(f[3]), color(f[4]), f[5], f[6], f.length > 7 ? f[7] : "");
            File out = new File("src/main/resources/" + f[0] + "/" + f[1] + ".png");
            out.getParentFile().mkdirs();
            ImageIO.write(indexed(img), "png", out);
            n++;
        }
        System.out.println(n + " images written");
    }

    static Color color(String s) {
        // '-' stands for no colour; any other value is hex RGB made fully opaque, e.g. ff0000 for
        // red.
        return s.equals("-") ? null : new Color(Integer.parseInt(s, 16));
    }

    static BufferedImage draw(int w, int h, Color bg, String fg, String style, String text) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        // With no background the image stays fully transparent and the style is never checked.
        if (bg != null) {
            g.setColor(bg);
            switch (style) {
                case "box": g.fillRect(0, 0, w, h); g.setColor(bg.darker().darker()); g.drawRect(0, 0, w - 1, h - 1); break;
                case "flat": g.fillRect(0, 0, w, h); break;
                case "line": g.drawRect(0, 0, w - 1, h - 1); break;
                case "edge": g.fillRect(0, 0, w, 2); g.fillRect(0, 0, 2, h); break; // top-left quarter of a frame
                case "oval": g.fillOval(0, 0, w, h); break;
                // Odd widths give the extra column to the darker right half: w 7 fills 3 columns,
                // then 4.
                case "split": g.fillRect(0, 0, w / 2, h); g.setColor(bg.darker().darker()); g.fillRect(w / 2, 0, w - w / 2, h); break;
                case "left": g.fillPolygon(new int[]{0, w, w}, new int[]{h / 2, 0, h}, 3); break;
                case "right": g.fillPolygon(new int[]{0, w, 0}, new int[]{0, h / 2, h}, 3); break;
                case "up": g.fillPolygon(new int[]{0, w / 2, w}, new int[]{h, 0, h}, 3); break;
                case "down": g.fillPolygon(new int[]{0, w / 2, w}, new int[]{0, h, 0}, 3); break;
                case "bars": // five bars 4 wide on a 5 pitch, each 5 shorter than the next (the volume meter)
                    // Bar i starts 5*(4-i) down and reaches the bottom, so with h 25 the heights
                    // run 5, 10, 15, 20, 25.
                    for (int i = 0; i < 5; i++) g.fillRect(i * 5, 5 * (4 - i), 4, h - 5 * (4 - i));
                    break;
                default: throw new IllegalArgumentException("style " + style);
            }
        }
        if (!text.isEmpty()) {
            // '/' separates rows and '|' separates columns; limit -1 keeps empty cells so
            // positions stay aligned.
            String[] rows = text.split("/", -1);
            String[] fgs = fg.split(",");
            for (int r = 0; r < rows.length; r++) {
                String[] cols = rows[r].split("\\|", -1);
                for (int c = 0; c < cols.length; c++) {
                    // Column c takes the c-th foreground, and the last one repeats for extra
                    // columns. '-' picks white on dark or missing backgrounds and black otherwise.
                    String s = fgs[Math.min(c, fgs.length - 1)];
                    g.setColor(s.equals("-") ? (bg == null || lum(bg) < 128 ? Color.WHITE : Color.BLACK) : color(s));
                    // Integer division can leave a strip empty: w 50 over 3 columns gives 16-pixel
                    // cells and 2 unused pixels.
                    int cw = w / cols.length, ch = h / rows.length;
                    cell(g, cols[c], c * cw, r * ch, cw, ch);
                }
            }
        }
        g.dispose();
        return img;
    }

    static int lum(Color c) {
        // Brightness weights the channels 3:6:1 on a 0-255 scale; pure blue gives 25, so its text
        // is white.
        return (c.getRed() * 3 + c.getGreen() * 6 + c.getBlue()) / 10;
    }

    static void cell(Graphics2D g, String s, int x, int y, int w, int h) {
        if (s.isEmpty()) return;
        // Cells under 8 pixels tall use the 3x5 patterns, which are indexed by the digit value, so
        // their text must be digits.
        if (h < 8) { // pixel digits
            // Digits sit 4 pixels apart with one blank column between them, so k digits span 4k-1
            // pixels, centred in the cell.
            int x0 = x + (w - (s.length() * 4 - 1)) / 2, y0 = y + (h - 5) / 2;
            for (int k = 0; k < s.length(); k++) {
                int d = DIGITS[s.charAt(k) - '0'];
                // Bit 14 is the top-left pixel, and each following bit moves right across 3
                // columns, then down a row, for 5 rows.
                for (int b = 0; b < 15; b++) if ((d >> (14 - b) & 1) != 0) g.fillRect(x0 + k * 4 + b % 3, y0 + b / 3, 1, 1);
            }
            return;
        }
        // The size starts at the cell height capped at 24 and shrinks by one until the glyphs fit
        // with a margin. Because of the pre-decrement, the smallest font tried is 7.
        int size = Math.min(h, 24);
        Font font;
        java.awt.geom.Rectangle2D b;
        do { // the largest font whose drawn glyphs fit the cell
            font = new Font("WenQuanYi Zen Hei Sharp", Font.PLAIN, size);
            b = font.createGlyphVector(g.getFontRenderContext(), s).getVisualBounds();
        } while ((b.getWidth() > w - 2 || b.getHeight() > h - 1) && --size > 6);
        g.setFont(font);
        g.drawString(s, (float) (x + (w - b.getWidth()) / 2 - b.getX()), (float) (y + (h - b.getHeight()) / 2 - b.getY()));
    }

    // to an 8-bit palette PNG when the image has at most 256 colours
    static BufferedImage indexed(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        LinkedHashMap<Integer, Integer> pal = new LinkedHashMap<>();
        for (int i = 0; i < px.length; i++) {
            // Every fully transparent pixel becomes 0, so they all share one palette entry.
            if ((px[i] >>> 24) == 0) px[i] = 0;
            if (!pal.containsKey(px[i])) pal.put(px[i], pal.size());
            // Past 256 colours the ARGB image is returned unchanged.
            if (pal.size() > 256) return img;
        }
        int n = pal.size();
        byte[] r = new byte[n], gr = new byte[n], b = new byte[n], a = new byte[n];
        for (Map.Entry<Integer, Integer> e : pal.entrySet()) {
            int c = e.getKey(), k = e.getValue();
            a[k] = (byte) (c >>> 24); r[k] = (byte) (c >> 16); gr[k] = (byte) (c >> 8); b[k] = (byte) c;
        }
        IndexColorModel cm = new IndexColorModel(8, n, r, gr, b, a);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, cm);
        WritableRaster ras = out.getRaster();
        for (int i = 0; i < px.length; i++) ras.setSample(i % w, i / w, 0, pal.get(px[i]));
        return out;
    }
}
