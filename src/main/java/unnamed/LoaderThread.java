package unnamed;

// Runs one loading step off the paint thread.
public final class LoaderThread implements Runnable {
    public final void run() {
        StageController.runLoad();
        StageController.stopLoader();
    }
}
