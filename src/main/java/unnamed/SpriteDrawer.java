/*
 * Draws one part at x, y from a cell width, row, column, selection flag and layer.
 */
package unnamed;

public interface SpriteDrawer {

        void drawPart(int x, int y, int cellWidth, int row, int column, boolean selected, int layer);
}
