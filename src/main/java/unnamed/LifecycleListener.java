/*
 * Callbacks for a left or right pick and for messages finishing.
 */
package unnamed;

public interface LifecycleListener {
    void onLeftPicked();

    void onRightPicked();

    void onMessagesDone();
}
