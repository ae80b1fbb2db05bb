package unnamed;

/**
 * Picks a random non-empty text for an index from one of the
 * static text tables in {@link DataTables}.
 */
public final class TextLookup {

    /**
     * The position of an index in this map selects its text bucket. For example, index 7 sits at
     * position 2.
     */
    private static final int[] indexMap = new int[] { 0, 2, 7, 6, 5, 1, 8, 9, 3, 4 };

    public static String pickLine(int index, int kind) {
        // Valid indexes are 0..9, because the map has ten entries.
        if (index < 0 || index > indexMap.length - 1) {
            return null;
        }

        String answer = "";
        int location = 0;
        for (int i = 0; i < indexMap.length; i++) {
            if (index == indexMap[i]) {
                location = i;
                break;
            }
        }

        // Each index owns a bucket of three consecutive entries.
        int finalLocation = location * 3;
        String[] stringArray = new String[3];
        // Only kinds 0, 3, 4 and 5 select a text table.
        switch (kind) {
        case 0:
            stringArray = DataTables.hints;
            break;
        case 3:
            stringArray = DataTables.labels;
            break;
        case 4:
            stringArray = DataTables.tags;
            break;
        case 5:
            stringArray = DataTables.notes;
            break;
        default:
            break;
        }
        // Draws repeat until a non-empty entry other than "无" is found. Each bucket therefore
        // needs at least one usable entry, or the loop never ends.
        while (answer == null || answer.equals("") || answer.equals("无")) {
            // For example, index 7 maps to position 2, so the draw is taken from entries starting
            // at 6.
            int idx = finalLocation + GameScreen.randomRange(0, 2);
            answer = stringArray[idx];
        }
        return answer;
    }
}
