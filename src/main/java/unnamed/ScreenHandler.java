/*
 * Declares drawing hooks for a backdrop, table, labels and tabs, a busy flag, and the back,
 * confirm, onReset2, showScreen and startGame actions.
 */
package unnamed;

public interface ScreenHandler {
    void drawOnlineBackdrop();

    void drawTable();

    void drawLeftLabel(String text, int y);

    void drawRightLabel(String text, int y);

    void setBusy(boolean enabled);

    void backToTable();

    void onBack();

    void onConfirm();

    void onReset2();

    void showScreen(int screenId);

    void startGame();

    void drawTab(int index);
}
