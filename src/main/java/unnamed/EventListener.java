/*
 * Callback for a numbered event with an optional payload object.
 */
package unnamed;

public interface EventListener {
    void onEvent(int eventDef, Object obj);
}
