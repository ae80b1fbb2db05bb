/*
 * Opens image banks lazily into the shared Images.images table and reuses a bank once it is open.
 * Release clears the cached images of every opened bank at once.
 */
package unnamed;

// The star banks (Images.imageNames), opened once into Images.images.
public final class SpriteGroup {
    public static ResourceFile loadBank(int i) {
        if (Images.images[i] == null) {
            Images.images[i] = ResourceFile.open(Images.imageNames[i], -1);
        }
        return Images.images[i];
    }

    public static void releaseAll() {
        // Does nothing before Images.images exists.
        if (Images.images == null) {
            return;
        }
        for (int i = 0; i < Images.images.length; i++) {
            if (Images.images[i] != null) {
                Images.images[i].release();
            }
        }
    }
}
