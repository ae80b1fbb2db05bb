package unnamed;

// 牌桌状态：LandlordGame 继承的公共字段（各座位的手牌数、出牌数、叫分、得分、地主座位、倍数等）。
public class GameModel {
    public byte[] data;
    public int[] ys;
    public int[] xs;
    public int[] indices;
    public int[] lengths;
    public int[] offsets;
    public int[] table;
    public int count;
    public int cursor;
    public int width;
    public int height;
    public int originX;
    public int originY;
    public int state;
    public int bombCount;
    public int rocketCount;

    public GameModel() {
    }
}
