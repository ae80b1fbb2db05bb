/*
 * Lets a caller receive an integer result code through onResult.
 */
package unnamed;

public interface Callback {
    void onResult(int resultCode);
}
