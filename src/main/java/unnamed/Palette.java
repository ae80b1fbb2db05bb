package unnamed;

// The text colours of the |NN codes (|02 normal, |03 highlight).
public final class Palette {
    public static int[] primaryColors = {0x000000, 0xFFFFFF, 0xFFF799, 0xFFCC00, 0xFF3300, 0x66FF66};
}
