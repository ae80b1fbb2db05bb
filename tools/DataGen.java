/*
 * Parses tools/rdata.txt into per-group box values and part lists keyed by group index. It writes
 * them as a dense big-endian table, where groups missing from the text get zero boxes and no
 * parts. It then writes the same short silent WAV under tsnd for each listed sound id.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

// Writes src/main/resources/rdata/0 from tools/rdata.txt and the silent placeholder sounds tsnd/<id>.
// Run from the repository root: java tools/DataGen.java  (rerunnable, overwrites).
public class DataGen {
    // Images.imageNames: a part's bank is stored as its index here
    static final List<String> BANKS = Arrays.asList("an", "an1", "an2", "cl", "cl1", "cl2", "ds", "ds1", "gy", "gy1", "gy2",
        "lxr", "lxr2", "lyf", "lyf1", "lzx", "lzx1", "sq", "sq1", "tx", "tx1", "xtf", "xtf1", "ym", "ym1", "zaf", "zdh");
    // the tsnd ids the code plays (Sound.playLoop/playSound/playShortSound, GameCanvas.soundIds); add ids here
    static final int[] SOUNDS = {0, 1, 3, 5, 6, 7, 8, 42, 43, 76, 77};

    public static void main(String[] args) throws Exception {
        TreeMap<Integer, int[]> boxes = new TreeMap<>();
        TreeMap<Integer, List<int[]>> parts = new TreeMap<>();
        int partCount = 0;
        // A line reads 'first[-last] a b c : bank frame x y flags; ...'; blank and # lines are
        // skipped.
        for (String line : Files.readAllLines(new File("tools/rdata.txt").toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] half = line.split(":");
            String[] h = half[0].trim().split("\\s+");
            String[] range = h[0].split("-");
            // A single number makes first equal last, since range[range.length - 1] is then
            // range[0].
            int first = Integer.parseInt(range[0]), last = Integer.parseInt(range[range.length - 1]);
            List<int[]> ps = new ArrayList<>();
            for (String p : half[1].split(";")) {
                String[] f = p.trim().split("\\s+");
                int bank = BANKS.indexOf(f[0]);
                if (bank < 0) throw new IllegalArgumentException("no bank " + f[0]);
                ps.add(new int[]{bank, Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4])});
            }
            // Every group in a range shares one part list, and partCount adds its size once per
            // group, matching what is written.
            for (int g = first; g <= last; g++) {
                boxes.put(g, new int[]{Integer.parseInt(h[1]), Integer.parseInt(h[2]), Integer.parseInt(h[3])});
                parts.put(g, ps);
                partCount += ps.size();
            }
        }
        // The table spans 0 to the highest group, so text starting at group 5 still writes groups
        // 0-4 empty. An empty text makes lastKey throw.
        int groups = boxes.lastKey() + 1;
        File out = new File("src/main/resources/rdata/0");
        out.getParentFile().mkdirs();
        try (DataOutputStream o = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(out)))) {
            // u16 groups, u16 parts; per group: s16 originX, s16 originY, s16 width, u8 n,
            // n x (u8 bank, s16 frame, s16 x, s16 y, u8 flags)
            o.writeShort(groups);
            o.writeShort(partCount);
            for (int g = 0; g < groups; g++) {
                int[] b = boxes.containsKey(g) ? boxes.get(g) : new int[3];
                List<int[]> ps = parts.containsKey(g) ? parts.get(g) : new ArrayList<int[]>();
                o.writeShort(b[0]);
                o.writeShort(b[1]);
                o.writeShort(b[2]);
                // The count is stored in one byte that keeps its low 8 bits, so a group holds at
                // most 255 parts.
                o.writeByte(ps.size());
                for (int[] p : ps) {
                    o.writeByte(p[0]);
                    o.writeShort(p[1]);
                    o.writeShort(p[2]);
                    o.writeShort(p[3]);
                    o.writeByte(p[4]);
                }
            }
        }
        System.out.println("rdata/0: " + groups + " groups, " + partCount + " parts");
        // 0.1 s of silence: 8 kHz, 8-bit, mono WAV
        new File("src/main/resources/tsnd").mkdirs();
        for (int id : SOUNDS) {
            // n is the data size in bytes, one per 8-bit mono sample.
            int n = 800;
            try (DataOutputStream o = new DataOutputStream(new FileOutputStream("src/main/resources/tsnd/" + id))) {
                // WAV fields are little-endian while DataOutputStream writes big-endian, hence
                // reverseBytes. The RIFF size 36 + n covers WAVE, the 24-byte fmt chunk, the
                // 8-byte data header and the samples.
                o.writeBytes("RIFF"); o.writeInt(Integer.reverseBytes(36 + n)); o.writeBytes("WAVEfmt ");
                // fmt chunk: size 16, PCM format 1, one channel, rate 8000, byte rate 8000 (rate
                // times 1 byte), block align 1, 8 bits.
                o.writeInt(Integer.reverseBytes(16)); o.writeShort(Short.reverseBytes((short) 1)); o.writeShort(Short.reverseBytes((short) 1));
                o.writeInt(Integer.reverseBytes(8000)); o.writeInt(Integer.reverseBytes(8000));
                o.writeShort(Short.reverseBytes((short) 1)); o.writeShort(Short.reverseBytes((short) 8));
                o.writeBytes("data"); o.writeInt(Integer.reverseBytes(n));
                // 8-bit WAV samples are unsigned, so 0x80 is the zero level.
                for (int i = 0; i < n; i++) o.writeByte(0x80);
            }
        }
        System.out.println("tsnd: " + SOUNDS.length + " silent sounds");
    }
}
