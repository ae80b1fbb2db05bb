/*
 * Counts the set bits of a long mask, either across the whole value or within a half-open bit
 * range.
 */
package unnamed;

// 位计数：手牌掩码中置位的张数。
public class BitCounter {
    public static int countSetBits(long m) {
        int n = 0;
        while (m != 0L) {
            // m & (m - 1) clears the lowest set bit, so 0b1011 loops three times.
            m &= m - 1L;
            n++;
        }
        return n;
    }

    // 统计第 from 位到第 to-1 位中置位的个数
    public static int countSetBitsInRange(long m, int from, int to) {
        int n = 0;
        for (int i = from; i < to; i++) {
            if ((m >>> i & 1L) != 0L) {
                n++;
            }
        }
        return n;
    }
}
