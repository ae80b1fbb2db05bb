/*
 * Reads signed bytes, 32-bit ints and 16-bit chars in big-endian order from a byte array, moving
 * one position cursor that starts at zero.
 */
package unnamed;

// Big-endian reader over a byte array (the font).
public final class ByteReader {
    public byte[] data;
    private int pos;

    public ByteReader(byte[] bytes) {
        data = bytes;
        pos = 0;
    }

    public final int readByte() {
        return data[pos++];
    }

    public final int readInt() {
        // Masking with 0xff stops sign extension; bytes 01 02 03 04 give 0x01020304.
        int v = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
        pos += 4;
        return v;
    }

    public final char readChar() {
        char c = (char) ((data[pos] & 0xff) << 8 | (data[pos + 1] & 0xff));
        pos += 2;
        return c;
    }
}
