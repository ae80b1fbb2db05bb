import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Writes src/main/resources/font, the bitmap font GameCanvas.loadFontAndData reads:
 * u8 version, u8 flags (bit0 fixed width: 0), s32 size, u8 spacing, s32 count, count x u8 width,
 * count x u16 char (ascending), count x size u16 rows (bit cx = pixel in column cx).
 * It holds printable ASCII and every character (\\u escapes decoded) of the sources in src/main/java
 * and stubs and of tools/raw/*.txt, rescanned on each run: rerun it after adding shown text.
 * Run from the project root: java tools/FontGen.java (needs a CJK font: fonts-wqy-zenhei).
 */
public class FontGen {
    static final int SIZE = 12;     // glyph cell SIZE x SIZE; TextBox line height = SIZE + 5
    static final int BASELINE = 10; // baseline row in the cell
    static final Pattern ESCAPE = Pattern.compile("\\\\u+([0-9a-fA-F]{4})");
    static final String[] FONTS = { "WenQuanYi Zen Hei Sharp", "WenQuanYi Zen Hei", "Dialog" };

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        TreeSet<Character> chars = new TreeSet<>();
        for (char c = 32; c < 127; c++) chars.add(c);
        List<Path> sources = files("src/main/java", ".java");
        sources.addAll(files("stubs", ".java"));
        sources.addAll(files("tools/raw", ".txt"));
        for (Path p : sources) {
            Matcher m = ESCAPE.matcher(read(p)); // unicode escapes as the characters they stand for
            StringBuffer text = new StringBuffer();
            while (m.find()) m.appendReplacement(text, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
            m.appendTail(text);
            for (int i = 0; i < text.length(); i++) chars.add(text.charAt(i));
        }
        chars.removeIf(c -> c < 32 || c == 127 || Character.isSurrogate(c));

        BufferedImage img = new BufferedImage(2 * SIZE, 2 * SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        Font[] fonts = new Font[FONTS.length];
        for (int i = 0; i < fonts.length; i++) fonts[i] = new Font(FONTS[i], Font.PLAIN, SIZE);
        if (!fonts[0].getFamily().equals(FONTS[0]))
            System.err.println("warning: " + FONTS[0] + " missing (apt-get install -y fonts-wqy-zenhei)");

        ByteArrayOutputStream widths = new ByteArrayOutputStream(), codes = new ByteArrayOutputStream(),
                rows = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(widths), k = new DataOutputStream(codes), r = new DataOutputStream(rows);
        for (char c : chars) {
            Font f = fonts[fonts.length - 1];
            for (Font each : fonts) if (each.canDisplay(c)) { f = each; break; }
            if (!f.canDisplay(c)) System.err.println("warning: no glyph for U+" + Integer.toHexString(c));
            g.setColor(Color.BLACK);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.setColor(Color.WHITE);
            g.setFont(f);
            // BitmapFont.drawString draws A-Z and a-z 2 pixels lower: lift them here so baselines meet.
            boolean letter = c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
            g.drawString(String.valueOf(c), 0, BASELINE - (letter ? 2 : 0));
            w.writeByte(Math.min(g.getFontMetrics().charWidth(c), 255));
            k.writeChar(c);
            for (int y = 0; y < SIZE; y++) {
                int bits = 0;
                for (int x = 0; x < SIZE; x++)
                    if ((img.getRGB(x, y) & 0xff) > 127) bits |= 1 << x;
                r.writeShort(bits);
            }
        }
        DataOutputStream out = new DataOutputStream(new FileOutputStream("src/main/resources/font"));
        out.writeByte(1);          // version
        out.writeByte(0);          // flags: proportional
        out.writeInt(SIZE);        // <= 16: 16-bit rows
        out.writeByte(1);          // spacing
        out.writeInt(chars.size());
        widths.writeTo(out);
        codes.writeTo(out);
        rows.writeTo(out);
        out.close();
        System.out.println("font: " + chars.size() + " chars, " + new File("src/main/resources/font").length() + " bytes");
    }

    static List<Path> files(String root, String ext) throws IOException {
        try (Stream<Path> s = Files.walk(Paths.get(root))) {
            return s.filter(p -> p.toString().endsWith(ext)).sorted().collect(Collectors.toList());
        }
    }

    static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }
}
