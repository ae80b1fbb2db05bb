/*
 * Copies a square colour mask into a buffer padded by one cell on each side and paints outline
 * cells beside opaque pixels. Results are read from the shared static cells and width after each
 * spreadOutline call.
 */
package unnamed;

// Builds a 1-cell-padded grid for color-block rendering (e.g. mask outlines).
final class CellGrid {
    static int[] cells;
    static int width;
    private static int outlineColor = 0xff000000;

    // Copy a square mask into the padded buffer and mark transparent neighbour cells
    // on the given side (0-3: one diagonal, 4: all four sides) with the outline colour.
    public static void spreadOutline(int[] source, int size, int side) {
        // Sized on the first call only; later calls reuse width, so they need the same size.
        if (cells == null) {
            width = size + 2;
            cells = new int[width * width];
        }
        for (int i = 0; i < cells.length; i++) {
            cells[i] = 0;
        }
        int sourceIndex = 0;
        // Starts at row 1, column 1 of the padded grid, so offsets of ±1 and ±width stay inside
        // the buffer.
        int cursor = width + 1;
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                // A source value of 0 counts as empty and is not copied.
                if (source[sourceIndex + col] == 0)
                    continue;
                cells[cursor + col] = source[sourceIndex + col];
                if (side == 4) {
                    colorIfTransparent(cursor + col - 1);
                    colorIfTransparent(cursor + col + 1);
                    colorIfTransparent(cursor + col - width);
                    colorIfTransparent(cursor + col + width);
                    continue;
                }
                if (side == 0) {
                    colorIfTransparent(cursor + col + width + 1);
                    continue;
                }
                if (side == 1) {
                    colorIfTransparent(cursor + col + width - 1);
                    continue;
                }
                if (side == 2) {
                    colorIfTransparent(cursor + col - width - 1);
                    continue;
                }
                if (side != 3)
                    continue;
                colorIfTransparent(cursor + col - width + 1);
            }

            sourceIndex += size;
            cursor += width;
        }

    }

    /**
     * Only cells with a zero alpha byte take the outline colour, so copied pixels are kept; a
     * later opaque source pixel can still overwrite an outline cell.
     */
    private static void colorIfTransparent(int index) {
        if ((cells[index] & 0xff000000) == 0)
            cells[index] = outlineColor;
    }
}
