package unnamed;

public interface LifecycleListener {
    void onShow();

    void onHide();

    void onReset();
}
