/*
 * Keeps a selection index and a window of visibleRows rows starting at topIndex over itemCount
 * items. moveUp and moveDown change the selection, then showSelected shifts topIndex just far
 * enough to keep it in view. draw walks only the rows inside that window and hands each cell's
 * position and width to the SpriteDrawer.
 */
package unnamed;

/*
 * A paged list of rows and columns. The owner (a SpriteDrawer) draws each visible cell in
 * drawPart(x, y, cellWidth, row, column, selected, layer); column widths are percents of the
 * list's width, and the rows share the height left after the padding between them.
 */
public final class ListView {

  private SpriteDrawer drawer;
  private int layer;
  private int x;
  private int y;
  private int width;
  private int height;
  private int columns;
  private int[] columnWidths;
  private int padding;
  private int visibleRows = 1;
  private int itemCount;
  private int topIndex;
  private int selectedIndex;

  public ListView(int layer, int rows, int columns, SpriteDrawer drawer) {
    this.layer = layer;
    this.drawer = drawer;
    setGrid(rows, columns);
  }

  public final void setGrid(int rows, int columns) {
    visibleRows = rows;
    this.columns = columns;
    // Every column is reset to an equal share, rounded down: 3 columns get 33% each and 1% of the
    // width stays unused, so custom widths must be set after each setGrid.
    columnWidths = new int[columns];
    for (int i = 0; i < columns; i++)
      columnWidths[i] = 100 / columns;
  }

  public final void setBounds(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public final void setColumnWidth(int column, int percent) {
    columnWidths[column] = percent;
  }

  public final void setPadding(int padding) {
    this.padding = padding;
  }

  public final void setVisibleRows(int rows) {
    visibleRows = rows;
  }

  public final void setItemCount(int count) {
    itemCount = count;
  }

  public final int getItemCount() {
    return itemCount;
  }

  public final void setTopIndex(int index) {
    topIndex = index;
  }

  public final void setSelectedIndex(int index) {
    selectedIndex = index;
  }

  public final int getSelectedIndex() {
    // With no items the selection reads as -1, whatever selectedIndex holds.
    return itemCount == 0 ? -1 : selectedIndex;
  }

  public final boolean canScrollUp() {
    return topIndex > 0;
  }

  public final boolean canScrollDown() {
    // True while rows remain below the window: top 2, 4 visible rows and 7 items gives 6 < 7.
    return topIndex + visibleRows < itemCount;
  }

  public final void moveUp(boolean wrap) {
    // At the top, wrap jumps to the last item; without wrap, or with no items, the index stays
    // put.
    if (selectedIndex > 0)
      selectedIndex--;
    else if (wrap && itemCount > 0)
      selectedIndex = itemCount - 1;
    showSelected();
  }

  public final void moveDown(boolean wrap) {
    // At the last item, wrap returns to 0; with no items the test 0 < -1 fails, so wrap also sets
    // 0.
    if (selectedIndex < itemCount - 1)
      selectedIndex++;
    else if (wrap)
      selectedIndex = 0;
    showSelected();
  }

  private void showSelected() {
    // Scrolls by the least amount: selection 9 with top 3 and 5 visible rows (3-7) moves top to 5,
    // putting the selection on the bottom row.
    if (selectedIndex < topIndex)
      topIndex = selectedIndex;
    else if (selectedIndex >= topIndex + visibleRows)
      topIndex = selectedIndex - visibleRows + 1;
  }

  public final void draw() {
    // Padding only sits between rows: height 100, padding 4 and 3 rows give (100-8)/3 = 30 per
    // row, at y, y+34 and y+68.
    int rowHeight = (height - padding * (visibleRows - 1)) / visibleRows;
    for (int row = topIndex; row < topIndex + visibleRows && row < itemCount; row++) {
      int cellY = y + (row - topIndex) * (rowHeight + padding);
      int cellX = x;
      for (int column = 0; column < columns; column++) {
        // Each width is rounded down from its percent and cellX accumulates them, so rounding
        // losses gather at the right edge.
        int cellWidth = width * columnWidths[column] / 100;
        drawer.drawPart(cellX, cellY, cellWidth, row, column, row == selectedIndex, layer);
        cellX += cellWidth;
      }
    }
  }
}
