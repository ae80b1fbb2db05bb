package unnamed;

public interface ScreenHandler {
    void onFire();

    void onRelease();

    void showMessage(String s, int i);

    void showDialog(String s, int i);

    void setBusy(boolean enabled);

    void onCancel();

    void onBack();

    void onConfirm();

    void onReset2();

    void setScene(int scene);

    void onTick();

    void selectItem(int i);
}
