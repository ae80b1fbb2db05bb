/*
 * Checks what the loading screen leaves behind once the game is booted: the text tables are read
 * over the rows their readers index, the bitmap font is checked for a glyph for every character
 * the raw entries and the source files can show, and the text loader is fed a stream that returns
 * at most four bytes per read. The first two tests call Phone.boot because the tables and the font
 * are only filled by that loading pass.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The font and the raw entries, as the loading screen (GameCanvas.loadFontAndData) reads them. */
public class ResourceDataTest {

    /**
     * A row counts as usable only if it is non-null, non-empty and not the "无" placeholder.
     */
    private static boolean usable(String s) {
        return s != null && s.length() > 0 && !s.equals("无");
    }

    @Test
    public void rawEntriesFillTheTablesTheirReadersIndex() {
        Phone.boot();
        assertEquals(11, DataTables.messages.length);
        for (int i = 0; i < 11; i++) {
            assertTrue("message " + i, usable(DataTables.messages[i]));
        }
        for (int i = 0; i < 10; i++) {
            assertTrue("caption " + i, usable(DataTables.captions[i]));
        }
        assertEquals(6, DataTables.trophyNames.length);
        for (int i = 0; i < 6; i++) {
            assertTrue(usable(LevelStatus.getName(i)) && usable(LevelStatus.getDescription(i)));
            // Strictly ascending from above zero: threshold 0 must exceed 0, and each later one
            // must exceed the one before it, so equal neighbours fail.
            assertTrue("trophy thresholds ascend", LevelStatus.getThreshold(i) > (i == 0 ? 0 : LevelStatus.getThreshold(i - 1)));
        }
        // TextLookup draws from three rows a star and loops until a usable one comes up
        assertEquals(30, DataTables.labels.length);
        for (int i = 0; i < 30; i++) {
            assertTrue("star line " + i, usable(DataTables.labels[i]) && usable(DataTables.hints[i])
                    && usable(DataTables.tags[i]) && usable(DataTables.notes[i]));
        }
        for (int star = 0; star < 10; star++) {
            // The update jumps from 0 straight to 3, so each star is checked with kinds 0, 3, 4
            // and 5 only, giving 40 calls over the ten stars.
            for (int kind = 0; kind < 6; kind = kind == 0 ? 3 : kind + 1) {
                assertTrue(usable(TextLookup.pickLine(star, kind)));
            }
        }
        // the card table's tables: every row parsed to its last column
        assertEquals(10, DataTables.levels.length);
        for (int i = 0; i < 10; i++) {
            assertTrue(usable(DataTables.extras[i]));
        }
        String[][] lastColumns = { DataTables.names, DataTables.texts, DataTables.codeNames };
        for (int t = 0; t < lastColumns.length; t++) {
            assertTrue(lastColumns[t].length > 0);
            for (int i = 0; i < lastColumns[t].length; i++) {
                assertTrue("table " + t + " row " + i, usable(lastColumns[t][i]));
            }
        }
    }

    @Test
    public void fontHoldsEveryCharacterShown() throws Exception {
        Phone.boot();
        BitmapFont font = TextBox.font;
        assertTrue(font.loaded);
        // Strict comparison, so a duplicated character fails as well as one out of order.
        for (int i = 1; i < font.charTable.length; i++) {
            assertTrue("chars ascend for the binary search", font.charTable[i - 1] < font.charTable[i]);
        }
        StringBuffer missing = new StringBuffer();
        // Raw entries 0 to 9 each go into a fresh TextBox and must yield at least one line; every
        // line's characters go through the same glyph check as the sources.
        ResourceFile raw = ResourceFile.open("raw", 0);
        for (int n = 0; n < 10; n++) {
            TextBox box = new TextBox();
            box.loadText(raw.openStream(n));
            assertTrue("raw " + n, box.lineCount > 0);
            for (int i = 0; i < box.lineCount; i++) {
                collectMissing(font, box.getLine(i), missing);
            }
        }
        // the UI strings: every character of the sources, unicode escapes decoded (as tools/FontGen.java takes them)
        Pattern escape = Pattern.compile("\\\\u+([0-9a-fA-F]{4})");
        String[] roots = { "src/main/java", "stubs" };
        for (int r = 0; r < roots.length; r++) {
            Object[] files = Files.walk(Paths.get(roots[r])).filter(p -> p.toString().endsWith(".java")).toArray();
            for (int f = 0; f < files.length; f++) {
                String text = new String(Files.readAllBytes((Path) files[f]), "UTF-8");
                Matcher m = escape.matcher(text);
                while (m.find()) {
                    collectMissing(font, String.valueOf((char) Integer.parseInt(m.group(1), 16)), missing);
                }
                collectMissing(font, text, missing);
            }
        }
        assertEquals("characters missing from /font (rerun java tools/FontGen.java)", "", missing.toString());
    }

    @Test
    public void textLoadsFromAStreamThatDeliversAFewBytesAtATime() throws Exception {
        // Six bytes for the two CJK characters plus three for "abc" give a 9-byte UTF-8 body.
        byte[] utf8 = "\u4f60\u597dabc".getBytes("UTF-8");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header as the assertions split it: a count of 2 lines, then 2 and 3 characters for each
        // line, then the byte length and the bytes.
        out.writeShort(2);
        out.writeByte(2);
        out.writeByte(3);
        out.writeInt(utf8.length);
        out.write(utf8);
        TextBox box = new TextBox();
        // Each read returns at most 4 bytes, so the 9-byte body arrives as 4, 4 and 1, cutting the
        // second character's UTF-8 sequence across reads; loadText passes only if it keeps reading
        // until it has the whole body.
        box.loadText(new DataInputStream(new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                return super.read(b, off, Math.min(len, 4));
            }
        }));
        assertEquals("\u4f60\u597d", box.getLine(0));
        assertEquals("abc", box.getLine(1));
    }

    private static void collectMissing(BitmapFont font, String s, StringBuffer missing) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Codes below 32 (line breaks, tabs) need no glyph; a width of 0 or less means the
            // font lacks the character, and the indexOf check reports each one once.
            if (c >= 32 && font.getCharWidth(c) <= 0 && missing.toString().indexOf(c) < 0) {
                missing.append(c);
            }
        }
    }
}
