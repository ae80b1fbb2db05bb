/*
 * Parses pipe-separated text resources into static parallel arrays with one entry per line, so
 * index i in every array of a table describes the same row. Each loader reads the whole stream
 * through TextBox.loadText and closes it. It then sizes its arrays from lineCount, splits each
 * line with TextBox.splitText on "|" and stores the fields by position. A loader must run before
 * its arrays are read; until then they are null.
 */
package unnamed;

import java.io.DataInputStream;

public final class DataTables {
    public static byte[] codes;
    public static short[] sizes;
    public static String[] names;
    public static String[] trophyNames;
    public static String[] trophyDescriptions;
    public static byte[] trophyThresholds;
    public static String[] texts;
    public static String[] labels;
    public static String[] hints;
    public static String[] tags;
    public static String[] notes;
    private static String[] titles;
    public static String[] descriptions;
    private static String[] subtitles;
    public static short[] levels;
    public static byte[] kinds;
    public static String[] extras;
    public static byte[] costs;
    public static short[] powers;
    public static String[] messages;
    public static String[] captions;
    public static String[] codeNames;

    /**
     * For example the line "3|120|abc" gives codes[i] = 3, sizes[i] = 120 and names[i] = "abc";
     * any fields after the third are ignored.
     */
    public static void loadCodes(DataInputStream ds) {
try {
int i = 0;
TextBox dialog = new TextBox();
dialog.loadText(ds);
ds.close();
                // The arrays are replaced before parsing. A bad line, such as one with too few
                // fields or 200 in a byte field, ends the loop at that row. The exception is only
                // printed, and the rows after it stay null or 0.
                codes = new byte[dialog.lineCount];
sizes = new short[dialog.lineCount];
names = new String[dialog.lineCount];
for (i = 0; i < codes.length; i++) {
String[] strs = TextBox.splitText(dialog.getLine(i), "|");
codes[i] = Byte.parseByte(strs[0]);
sizes[i] = Short.parseShort(strs[1]);
names[i] = strs[2];
}
} catch(Exception e) {
e.printStackTrace();
}
}

    public static void loadTrophies(DataInputStream ds) {
try {
int i = 0;
TextBox dialog = new TextBox();
dialog.loadText(ds);
ds.close();
trophyNames = new String[dialog.lineCount];
trophyDescriptions = new String[dialog.lineCount];
trophyThresholds = new byte[dialog.lineCount];
for (i = 0; i < trophyNames.length; i++) {
String[] strs = TextBox.splitText(dialog.getLine(i), "|");
trophyNames[i] = strs[0];
trophyDescriptions[i] = strs[1];
trophyThresholds[i] = Byte.parseByte(strs[2]);
}
} catch(Exception e) {
e.printStackTrace();
}
}

    public static void loadTexts(DataInputStream ds) {
try {
int i = 0;
TextBox dialog = new TextBox();
dialog.loadText(ds);
ds.close();
texts = new String[dialog.lineCount];
for (i = 0; i < texts.length; i++) {
String[] strs = TextBox.splitText(dialog.getLine(i), "|");
texts[i] = strs[0];
}
} catch(Exception e) {
e.printStackTrace();
}
}

    public static void loadLabels(DataInputStream ds) {
try {
int i = 0;
TextBox dialog = new TextBox();
dialog.loadText(ds);
ds.close();
labels = new String[dialog.lineCount];
hints = new String[dialog.lineCount];
tags = new String[dialog.lineCount];
notes = new String[dialog.lineCount];
for (i = 0; i < labels.length; i++) {
String[] strs = TextBox.splitText(dialog.getLine(i), "|");
labels[i] = strs[0];
hints[i] = strs[1];
tags[i] = strs[2];
notes[i] = strs[3];
}
} catch(Exception e) {
e.printStackTrace();
}
}

    public static void loadTitles(DataInputStream ds) {
try {
int i = 0;
TextBox dialog = new TextBox();
dialog.loadText(ds);
ds.close();
titles = new String[dialog.lineCount];
descriptions = new String[dialog.lineCount];
subtitles = new String[dialog.lineCount];
levels = new short[dialog.lineCount];
kinds = new byte[dialog.lineCount];
extras = new String[dialog.lineCount];
costs = new byte[dialog.lineCount];
powers = new short[dialog.lineCount];
// Each row has eight fields in this order: three strings, a short, a byte, a string, a byte and a
// short.
for (i = 0; i < titles.length; i++) {
String[] strs = TextBox.splitText(dialog.getLine(i), "|");
titles[i] = strs[0];
descriptions[i] = strs[1];
subtitles[i] = strs[2];
levels[i] = Short.parseShort(strs[3]);
kinds[i] = Byte.parseByte(strs[4]);
extras[i] = strs[5];
costs[i] = Byte.parseByte(strs[6]);
powers[i] = Short.parseShort(strs[7]);
}
} catch(Exception e) {
e.printStackTrace();
}
}

    /**
     * Copies lines offset through offset + target.length - 1 of an already loaded TextBox into
     * target without splitting them. The length of target, not the box's lineCount, sets how many
     * lines are read.
     */
    public static void fillFromRecords(String[] target, TextBox box, int offset) {
        for (int i = 0; i < target.length; i++) {
target[i] = box.getLine(offset + i);
}
}

    public static void loadCodeNames(DataInputStream ds) {
try {
int i = 0;
TextBox dialog = new TextBox();
dialog.loadText(ds);
ds.close();
codeNames = new String[dialog.lineCount];
for (i = 0; i < codeNames.length; i++) {
String[] strs = TextBox.splitText(dialog.getLine(i), "|");
codeNames[i] = strs[0];
}
} catch(Exception e) {
e.printStackTrace();
}
}

}
