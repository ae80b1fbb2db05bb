package unnamed;

public interface SpriteDrawer {

        void drawPart(int x, int y, int screenX, int screenY, int cellX, boolean flipX, int flags);
}
