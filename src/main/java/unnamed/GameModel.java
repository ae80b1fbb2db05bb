/*
 * Holds per-seat arrays and round-wide counters as public fields, with no behaviour of its own;
 * the constructor allocates nothing, so every array stays null until other code assigns it.
 */
package unnamed;

// 牌桌状态：LandlordGame 继承的公共字段（各座位的手牌数、出牌数、叫分、得分、地主座位、倍数等）。
public class GameModel {
    public byte[] data;
    public int[] handSizes;
    public int[] pickSizes;
    public int[] bids;
    public int[] scoreChanges;
    public int[] playCounts;
    public int[] table;
    public int leader;
    public int spring;
    public int multiplier;
    public int cardsPerSeat;
    public int originX;
    public int firstBidder;
    public int state;
    public int bombCount;
    public int rocketCount;

    public GameModel() {
    }
}
