/*
 * Runs the card table. mode, set through goToState, chooses what advance does with the last key
 * and what paintScene draws: the stage select (33), the in-game menu (10), a round (9), the
 * stage-cleared photo (39), the photo album (44), the locked-stage offer (48) and the trophy
 * banner (57). Progress sits in static fields that loadGame reads and save writes through
 * GameScreen's bit store. In mode 9 a round moves through phase, and turn names the seat to act.
 * Seats 1 and 2 act for the two stars through LandlordGame once hold and delay reach zero, and
 * seat 0 follows the player's keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The card table, GameCanvas state 6: the stage select, rounds of Dou Dizhu against two stars,
// the stars' photos, trophies and the in-game menu.
//
// The tables it reads (tools/raw/<n>.txt, loaded into DataTables by GameCanvas.loadFontAndData):
//  7  one row a stage, title|description|subtitle|level|kind|extra|cost|power: the stage's title and
//     subtitle (read by nobody), the star's greeting shown at the stage select (descriptions), the
//     rounds to win to clear it (levels), its star, an Actor type 0-9 (kinds; the second star at the
//     table is the next stage's), that star's name (extras), its rolls of film, 20 rounds a roll
//     (costs, read through ChannelTable.getFilmRolls), the daily prize won there (powers);
//  1  the rank table, code|size|name: a level, the lowest score of that level, its title (getRankName);
//  3  the bid labels by bid 0-3 (不叫, 1分, 2分, 3分);
//  9  the name of a play by its classifyPattern kind 0-14 (0 = 不出).
// Also table 8 (DataTables.messages: the table's messages) and table 4 (the stars' lines, TextLookup).
public final class BattleScreen {
   /**
    * Current stage row 0-9 into the stage tables; it is clamped to that range on load.
    */
   public static int stage;
   /**
    * Rounds won so far in the current stage; the stage clears when this reaches winsNeeded(stage).
    */
   public static int round;
   /**
    * The round count at the moment the table last ran out of film.
    */
   public static int roundAtRefill;
   public static int bombCount;
   /**
    * Film in thousandths of a round: each spending deal takes 1000 and the screens show filmLeft /
    * 1000, so 40000 is 40 rounds.
    */
   public static int filmLeft;
   public static int rewardCount;
   /**
    * Reward waiting to be added; goToState folds it into rewardCount and saves.
    */
   public static int reward;
   /**
    * One-based trophy index waiting for the banner in mode 57, or 0 when none is waiting.
    */
   public static int lastCup;
   /**
    * Stage whose daily prize was last won, or -1 before any.
    */
   public static int prizeStage = -1;
   /**
    * Stored inverted: a save bit of 0 means the game has not been played yet.
    */
   public static boolean firstPlay = true;
   /**
    * The daily prize has already been taken today. It is persisted as the day of the month, so it
    * lapses when the day changes.
    */
   public static boolean bonusLocked;
   /**
    * Points summed over all rounds; getLevel turns them into a rank level.
    */
   static int score;
   static int totalWins;
   /**
    * One bit for each cleared stage row, with bit 0 for stage 1.
    */
   static int clearedMask;
   /**
    * Frames the table waits, shared by all instances and set by startDelay; advance counts it
    * down.
    */
   private static int delay;
   public int mode;
   /**
    * Mode to resume after the trophy banner: 39 after a stage clear, 9 after a plain round, and 52
    * after a challenge round, which becomes mode 12.
    */
   public int returnMode;
   /**
    * Set when a stage is cleared and reset when the photo screen is dismissed.
    */
   public boolean clearPending;
   // the stage-select cursor
   public int stageCursor;
   public ScreenHandler callback;
   private GameCanvas owner;
   LandlordGame game;
   /**
    * One star per seat. Seat 0 is the player and stays null, so talk skips it.
    */
   private Actor[] stars = new Actor[3];
   /**
    * Star figures for the photo screens, indexed by star and made lazily.
    */
   private Actor[] album;
   // the round's step in mode 9: 0 none, 1 before a deal, 2 dealing, 3 bidding, 4 playing, 5 result, 6 out of film
   int phase;
   /**
    * Seat to act: 0 is the player, 1 and 2 are the stars. Seats follow each other as (seat + 1) %
    * 3.
    */
   int turn;
   /**
    * Frames before a star acts or a result can be dismissed. It is set after each bid and play so
    * the move stays visible.
    */
   private int hold;
   /**
    * Card index in the player's hand during a round, or the star index in the album.
    */
   private int cursor;
   /**
    * Bid chosen by the player, from 0 (pass) to 3.
    */
   private int bidCursor;
   private int menuIndex;
   /**
    * Frames drawn in the current mode; paintScene advances it on the photo screen.
    */
   private int timer;
   /**
    * The next deal gives the player a bomb hand; useBomb sets it.
    */
   private boolean bombHand;
   /**
    * The bomb offer has already been made for this deal, so it appears only once.
    */
   private boolean asked;
   /**
    * The round was entered from canvas states 60000 and up: no film is spent, no stage progress is
    * made, and results go to startChallenge.
    */
   private boolean challenge;
   /**
    * Text shown in each seat's play area: its bid label while bidding, or the pass name after a
    * pass.
    */
   private final String[] labels = new String[3];
   private final String[] lines = new String[3];
   /**
    * Painted frames for which each seat's line stays on screen; paintTable counts them down.
    */
   private final int[] lineTimers = new int[3];
   /**
    * Frame of the effect image flashed over the table; effectTimer counts its painted frames.
    */
   private int effect = -1;
   private int effectTimer;
   /**
    * Where each seat's played cards and labels go: seat 0 low in the centre, seat 1 on the right
    * and seat 2 on the left, matching where the stars' names are drawn.
    */
   private static final int[] PLAY_X = {120, 170, 70};
   private static final int[] PLAY_Y = {182, 118, 118};

   public BattleScreen(GameCanvas owner) {
      this.owner = owner;
      this.game = new LandlordGame();
   }

   // save bytes: 4 stage, 5 played before, 6-9 score, 10-11 opened stages, 12-13 cleared stages,
   // 14-15 rounds won, 16-19 rewards, 20 day of the daily prize;
   // GameCanvas's own: 43-48 trophies, 49-50 round, 51-54 film, 56-59 bombs
   public final void loadGame() {
      stage = Math.max(0, Math.min(9, GameScreen.readBits(65, 0)));
      firstPlay = GameScreen.readBits(81, 0) == 0;
      score = GameScreen.readBits(100, 0);
      // Bit i set means stage i is opened; stage 0 counts as opened whatever its bit says.
      int opened = GameScreen.readBits(162, 0);
      clearedMask = GameScreen.readBits(194, 0) & 1023;
      totalWins = GameScreen.readBits(226, 0);
      rewardCount = GameScreen.readBits(260, 0);
      // Only a stored day equal to today's day of the month keeps the prize locked, so a new day
      // frees it.
      bonusLocked = GameScreen.readBits(321, 0) == this.owner.getDayOfMonth();
      round = GameScreen.readBits(786, 0);
      filmLeft = GameScreen.readBits(820, 0);
      bombCount = GameScreen.readBits(900, 0);
      for (int i = 0; i < 10; ++i) {
         ChannelTable.opened[i] = i == 0 || (opened >> i & 1) != 0;
      }
      for (int i = 0; i < 6; ++i) {
         // One bit per trophy, at the same position with index i.
         LevelStatus.unlocked[i] = GameScreen.readBits(689, i) == 1;
      }
   }

   /**
    * Writes every persisted field back in the layout loadGame reads, then commits the record.
    * Callers save after any change that has to outlive the session.
    */
   private void save() {
      // Opened stages are packed one bit per stage, the reverse of loadGame's unpacking.
      int opened = 0;
      for (int i = 0; i < 10; ++i) {
         if (ChannelTable.opened[i]) {
            opened |= 1 << i;
         }
      }
      GameScreen.writeBits(stage, 65, 0);
      GameScreen.writeBits(firstPlay ? 0 : 1, 81, 0);
      GameScreen.writeBits(score, 100, 0);
      GameScreen.writeBits(opened, 162, 0);
      GameScreen.writeBits(clearedMask, 194, 0);
      GameScreen.writeBits(totalWins, 226, 0);
      GameScreen.writeBits(rewardCount, 260, 0);
      // The day is stored only while the prize is locked, and 0 otherwise.
      GameScreen.writeBits(bonusLocked ? this.owner.getDayOfMonth() : 0, 321, 0);
      GameScreen.writeBits(round, 786, 0);
      GameScreen.writeBits(filmLeft, 820, 0);
      GameScreen.writeBits(bombCount, 900, 0);
      for (int i = 0; i < 6; ++i) {
         GameScreen.writeBits(LevelStatus.unlocked[i] ? 1 : 0, 689, i);
      }
      GameScreen.saveRecord();
   }

   /**
    * Entry from the canvas. A first play starts stage 1 at once, and canvas states 60000 and up go
    * straight to a challenge round. Anything else opens the stage select; if the saved stage is
    * under way, popup 17 offers to continue or restart it.
    */
   public final void begin() {
      if (firstPlay) {
         firstPlay = false;
         this.startStage(0);
         return;
      }
      if (GameCanvas.currentState >= 60000) {
         this.enterTable();
         return;
      }
      this.goToState(33);
      if (this.started(stage)) {
         PopupDialog.showConfirm(17, "第" + (stage + 1) + "关还没有完成，是否继续？", "继续", "重新开始");
      }
   }

   /**
    * Switches mode, resets timer and sets up the new mode. Any pending reward is banked and saved
    * first, so it is kept whichever mode follows.
    */
   public final void goToState(int next) {
      if (reward > 0) {
         rewardCount += reward;
         reward = 0;
         this.save();
      }
      this.mode = next;
      this.timer = 0;
      switch (next) {
      case 9:
         // Phase is kept unless the table is idle, so coming back from the menu or banner resumes
         // the round where it stood. A fresh table starts at phase 1, the deal.
         if (this.phase == 0) {
            this.phase = 1;
         }
         Sound.playLoop(6);
         break;
      case 10:
         this.menuIndex = 0;
         break;
      case 33:
         // Going to the stage select ends any round on screen, and the cursor starts on the saved
         // stage.
         this.phase = 0;
         this.stageCursor = stage;
         Sound.playLoop(6);
         break;
      case 44:
         this.cursor = 0;
         Sound.playLoop(6);
         break;
      case 57:
         // The banner's fade fields are reset so drawBanner starts its display from the beginning.
         GameCanvas.fadeStep = 0;
         GameCanvas.fadeCount = 0;
         GameCanvas.bannerClosing = false;
         break;
      default:
         break;
      }
   }

   /**
    * Answer to popup 17. It returns to canvas state 6 first, then either resumes the saved stage
    * with its rounds and film or restarts it from zero.
    */
   public final void confirmChoice(boolean resume) {
      GameCanvas.setState(6);
      if (resume) {
         this.enterTable();
      } else {
         this.startStage(stage);
      }
   }

   /**
    * The same choice for the stage under the stage-select cursor; restarting there switches to
    * that stage.
    */
   public final void openStage(boolean resume) {
      if (resume) {
         this.enterTable();
      } else {
         this.startStage(this.stageCursor);
      }
   }

   // out of film: popup 22 offers a refill (option 3) or the way back
   private void askRefill() {
      PopupDialog.showConfirm(22, DataTables.messages[10] + "补满底片继续本关？", "补满", "返回");
   }

   public final void leaveRound() {
      this.save();
      this.goToState(33);
   }

   /**
    * Spends one bomb on the next deal. The save happens at once, so the bomb is gone even if the
    * round is left.
    */
   public final void useBomb() {
      if (bombCount > 0) {
         --bombCount;
         this.bombHand = true;
         this.save();
      }
   }

   public final void retryStage() {
      this.startStage(stage);
   }

   /**
    * Begins a stage from zero, with no rounds won and a full load of film, and saves before the
    * table opens.
    */
   private void startStage(int next) {
      stage = next;
      round = 0;
      filmLeft = film(next);
      this.save();
      this.enterTable();
   }

   /**
    * Sets up the table for the current stage. The stage's star sits in seat 2 and the next stage's
    * star in seat 1, drawn flipped; after stage 10 the next star wraps to stage 1's. goToState(9)
    * turns phase 0 into 1, so the next advance deals.
    */
   private void enterTable() {
      this.challenge = GameCanvas.currentState >= 60000;
      this.stars[2] = new Actor((byte) starOf(stage));
      this.stars[1] = new Actor((byte) starOf((stage + 1) % 10));
      this.stars[1].setFlipped(true);
      this.stars[1].loadBank();
      this.stars[2].loadBank();
      this.phase = 0;
      this.asked = false;
      this.game.resetRound();
      this.goToState(9);
   }

   /**
    * Star of a stage row; without tables, each row's star is its own number.
    */
   static int starOf(int row) {
      return DataTables.kinds == null ? row : DataTables.kinds[row];
   }

   /**
    * First stage row whose star is star, or 0 when none matches. It is the inverse of starOf when
    * each star appears once.
    */
   private static int rowOf(int star) {
      for (int i = 0; i < 10; ++i) {
         if (starOf(i) == star) {
            return i;
         }
      }
      return 0;
   }

   private static String nameOf(int star) {
      return DataTables.extras == null ? "" : DataTables.extras[rowOf(star)];
   }

   /**
    * Full film for a stage is rolls × 20 rounds × 1000, so 2 rolls give 40000, shown as 40.
    */
   private static int film(int row) {
      return ChannelTable.getFilmRolls(row) * 20 * 1000;
   }

   /**
    * Rounds to win, or 1 when the tables are absent.
    */
   private static int winsNeeded(int row) {
      return DataTables.levels == null ? 1 : DataTables.levels[row];
   }

   /**
    * Only the saved stage can be under way. It counts once a round is won, or once some but not
    * all of its film is spent. With 40000 as the full load, 39000 left counts, while 40000 or 0
    * left with no wins does not.
    */
   private boolean started(int row) {
      return row == stage && (round > 0 || filmLeft > 0 && filmLeft < film(row));
   }

   /**
    * Stage 1 is always open; every other stage needs both the purchase and its opened flag.
    */
   private static boolean locked(int row) {
      return row != 0 && !(GameCanvas.purchased && ChannelTable.opened[row]);
   }

   /**
    * Level for a score. It scans every rank row and keeps the code of the last row whose lowest
    * score is reached. With sizes {0, 100, 300} and codes {1, 2, 3}, a score of 150 gives 2.
    * Without the table the level is 0.
    */
   static int getLevel(int points) {
      int level = 0;
      for (int i = 0; DataTables.sizes != null && i < DataTables.sizes.length; ++i) {
         if (points >= DataTables.sizes[i]) {
            level = DataTables.codes[i];
         }
      }
      return level;
   }

   /**
    * Title of a level. An unknown level of 0 or more gets the last title; a negative level or a
    * missing table gets the empty string.
    */
   public static String getRankName(int level) {
      for (int i = 0; DataTables.codes != null && i < DataTables.codes.length; ++i) {
         if (DataTables.codes[i] == level) {
            return DataTables.names[i];
         }
      }
      return DataTables.names == null || level < 0 ? "" : DataTables.names[DataTables.names.length - 1];
   }

   public static void startDelay(int frames) {
      delay = frames;
   }

   /**
    * Keys -5 and -6 and the 5 key (53) all confirm.
    */
   private static boolean isConfirm(int key) {
      return key == -5 || key == 53 || key == -6;
   }

   /**
    * Per-call step: counts hold and delay down, then acts on the last key for the current mode,
    * unless a popup or screen transition holds the input.
    */
   public final void advance() {
      if (this.hold > 0) {
         --this.hold;
      }
      if (delay > 0) {
         --delay;
      }
      // hold and delay keep counting under a popup, but keys are left to the popup.
      if (PopupDialog.isActive() || ScreenTransition.isActive()) {
         return;
      }
      int key = GameScreen.lastKeyCode;
      switch (this.mode) {
      case 9:
         this.playTable(key);
         return;
      case 10:
         if (key == -1 || key == 50) {
            // (i + 3) % 4 steps back one place with wrap-around, so item 0 goes to item 3.
            this.menuIndex = (this.menuIndex + 3) % 4;
            GameCanvas.playSoundForKey(0);
         } else if (key == -2 || key == 56) {
            this.menuIndex = (this.menuIndex + 1) % 4;
            GameCanvas.playSoundForKey(0);
         } else if (key == -7 || isConfirm(key) && this.menuIndex == 0) {
            GameCanvas.playSoundForKey(1);
            this.goToState(33);
         } else if (isConfirm(key)) {
            GameCanvas.playSoundForKey(1);
            GameCanvas.fromMainMenu = false;
            // Item 3 saves before its transition. Items 1 and 2 start transitions 3 and 13, and
            // item 3 starts transition 2.
            if (this.menuIndex == 3) {
               this.save();
            }
            ScreenTransition.startAt(this.menuIndex == 1 ? 3 : this.menuIndex == 2 ? 13 : 2);
         }
         return;
      case 12:
         // Mode 12 only hands control back to canvas state 2 on the next call.
         GameCanvas.setState(2);
         return;
      case 33:
         this.pickStage(key);
         return;
      case 39:
         // The first eight painted frames are the fade from white, so a key pressed during the
         // fade is ignored.
         if (this.timer > 8 && isConfirm(key)) {
            this.clearPending = false;
            this.goToState(33);
         }
         return;
      case 44:
         if (key == -3 || key == 52) {
            this.cursor = (this.cursor + 9) % 10;
         } else if (key == -4 || key == 54) {
            this.cursor = (this.cursor + 1) % 10;
         } else if (key == -7) {
            GameCanvas.playSoundForKey(1);
            ScreenTransition.startAt(2);
         }
         return;
      case 48:
         if (isConfirm(key)) {
            // Confirm starts the SMS purchase; the right soft key goes back to the stage select.
            this.owner.startSmsPurchase((byte) 0, (byte) 0);
         } else if (key == -7) {
            this.goToState(33);
         }
         return;
      default:
         return;
      }
   }

   /**
    * Stage-select keys: they move the cursor and open the bomb and trophy offers. On confirm they
    * decide what entering the chosen stage means for the stage already under way.
    */
   private void pickStage(int key) {
      switch (key) {
      case -3:
      case 52:
         this.stageCursor = (this.stageCursor + 9) % 10;
         GameCanvas.playSoundForKey(0);
         return;
      case -4:
      case 54:
         this.stageCursor = (this.stageCursor + 1) % 10;
         GameCanvas.playSoundForKey(0);
         return;
      case -1:
      case 50:
      case -2:
      case 56:
         // The heads sit in two rows of five, so up and down jump five places: cursor 2 goes to 7,
         // and 7 goes back to 2.
         this.stageCursor = (this.stageCursor + 5) % 10;
         GameCanvas.playSoundForKey(0);
         return;
      case -7:
         this.goToState(10);
         return;
      // The # key (35) offers bombs; the * key (42) offers the trophies unless all are already
      // open.
      case 35:
         PopupDialog.showConfirm(24, "现有炸弹" + bombCount + "枚。购买99枚炸弹，发牌前使用可得一手炸弹牌？", "购买", "取消");
         return;
      case 42:
         if (LevelStatus.allUnlocked()) {
            PopupDialog.showMessage("奖杯已全部开启", 15);
         } else {
            PopupDialog.showConfirm(25, "立即开启全部奖杯？", "开启", "取消");
         }
         return;
      default:
         break;
      }
      if (!isConfirm(key)) {
         return;
      }
      GameCanvas.playSoundForKey(1);
      int row = this.stageCursor;
      if (locked(row)) {
         // The message names the stage before the chosen one: row 3 is stage 4, and the text asks
         // to pass stage 3 first. Without the purchase, the locked-stage offer (mode 48) is shown
         // instead.
         if (GameCanvas.purchased) {
            PopupDialog.showMessage("请先通过第" + row + "关", 15);
         } else {
            this.goToState(48);
         }
      } else if (this.started(stage) && row != stage) {
         PopupDialog.showConfirm(14, "进入新关卡将放弃第" + (stage + 1) + "关的进度，确定？", "确定", "取消");
      } else if (this.started(row) && filmLeft < 1000) {
         PopupDialog.showConfirm(26, DataTables.messages[10] + "是否重新开始本关？", "重新开始", "返回");
      } else if (this.started(row)) {
         PopupDialog.showList(13, "第" + (row + 1) + "关", new String[]{"继续游戏", "重新开始"});
      } else {
         this.startStage(row);
      }
   }

   /**
    * One round step for mode 9, run on each advance. Star seats act only when nothing is waiting;
    * the player's seat acts on the key.
    */
   private void playTable(int key) {
      boolean waiting = this.hold > 0 || delay > 0;
      if (key == 35) {
         if (bombCount > 0) {
            PopupDialog.showMessage("还有" + bombCount + "枚炸弹，发牌前可以使用", 15);
         } else {
            PopupDialog.showConfirm(23, "炸弹已用完，购买99枚炸弹？", "购买", "取消");
         }
         return;
      }
      // The right soft key asks to leave, except on the result and out-of-film steps. It also does
      // not on the player's own turn when following a play, where playerKey takes the key as a
      // pass.
      if (key == -7 && this.phase != 5 && this.phase != 6 && !(this.phase == 4 && this.turn == 0 && !this.leading())) {
         PopupDialog.showConfirm(11, "离开本局，返回选关？本局不计成绩。", "离开", "继续");
         return;
      }
      switch (this.phase) {
      case 1:
         // Challenge rounds deal without spending film and without the bomb offer. Stage rounds
         // need at least 1000 film; otherwise they stop at phase 6 and offer a refill.
         if (this.challenge) {
            this.deal(false);
         } else if (filmLeft < 1000) {
            roundAtRefill = round;
            this.phase = 6;
            this.askRefill();
         } else if (bombCount > 0 && !this.asked) {
            this.asked = true;
            PopupDialog.showConfirm(16, "使用一枚炸弹，本局拿一手炸弹牌？（剩余" + bombCount + "枚）", "使用", "不用");
         } else {
            this.deal(true);
         }
         return;
      case 2:
         // Deal animation: each call adds one card to every seat's count until the player holds
         // 17. Bidding then starts after a short hold.
         if (this.game.handSizes[0] < 17) {
            this.game.restoreOneCard();
            for (int s = 0; s < 3; ++s) {
               ++this.game.handSizes[s];
            }
            return;
         }
         this.game.encodeHand();
         this.phase = 3;
         this.turn = this.game.firstBidder;
         this.bidCursor = 0;
         this.hold = 6;
         return;
      case 3:
         if (this.turn != 0) {
            if (!waiting) {
               // A star's bid comes from rateSeat, which fills bids[turn].
               this.game.rateSeat(this.turn);
               this.bid(this.turn, this.game.bids[this.turn]);
            }
            return;
         }
         // The allowed bids are pass (0) or anything above the highest bid so far; with a highest
         // bid of 1, least is 2.
         int least = this.highestBid() + 1;
         if (key == -3 || key == 52 || key == -4 || key == 54) {
            do {
               // Left steps back (+3 mod 4) and right steps forward, skipping values below least.
               // From 0 with least 2, right skips 1 and lands on 2.
               this.bidCursor = (this.bidCursor + (key == -3 || key == 52 ? 3 : 1)) % 4;
            } while (this.bidCursor != 0 && this.bidCursor < least);
         } else if (isConfirm(key)) {
            this.bid(0, this.bidCursor);
         } else if (key >= 48 && key <= 51 && (key == 48 || key - 48 >= least)) {
            this.bid(0, key - 48);
         }
         return;
      case 4:
         if (this.turn != 0) {
            if (!waiting) {
               // When neither other seat has cards out, this star leads, so the previous trick's
               // pass labels are cleared.
               if (!this.game.hasPlayed((this.turn + 1) % 3) && !this.game.hasPlayed((this.turn + 2) % 3)) {
                  this.newTrick();
               }
               this.game.actSeat((byte) this.turn, 0, false);
               this.game.actSeat((byte) this.turn, 1, false);
               this.game.actSeat((byte) this.turn, 2, false);
               this.played(this.turn);
            }
            return;
         }
         this.playerKey(key);
         return;
      case 5:
         if (!waiting && isConfirm(key)) {
            this.nextRound();
         }
         return;
      case 6:
         // A refill taken from popup 22 raises filmLeft, and the round resumes with a deal.
         if (filmLeft >= 1000) {
            this.phase = 1;
         } else if (isConfirm(key)) {
            this.askRefill();
         } else if (key == -7) {
            this.leaveRound();
         }
         return;
      default:
         return;
      }
   }

   /**
    * Starts a new deal: a bomb hand if one was bought with useBomb, a normal deal otherwise.
    * bombHand and asked are cleared so the next deal offers again. With spend set, one round of
    * film is taken and saved before play, so leaving the round still costs it. The redeal after
    * all seats pass uses spend false.
    */
   private void deal(boolean spend) {
      this.game.resetRound();
      if (this.bombHand) {
         this.game.generateHand(false, false, 4, 0, 0, 0, 0, 0);
      } else {
         this.game.dealCards(0);
      }
      this.bombHand = false;
      this.asked = false;
      if (spend) {
         filmLeft -= 1000;
         this.save();
      }
      this.game.encodeHand();
      this.game.shuffleBackup();
      for (int s = 0; s < 3; ++s) {
         this.labels[s] = null;
         if (this.stars[s] != null) {
            this.stars[s].setState((byte) 1);
         }
      }
      this.cursor = 0;
      this.phase = 2;
   }

   /**
    * Highest bid so far. Seats that have not bid hold values below 0, since bid counts only values
    * of 0 and up, and they count as 0 here.
    */
   private int highestBid() {
      int best = 0;
      for (int s = 0; s < 3; ++s) {
         best = Math.max(best, this.game.bids[s]);
      }
      return best;
   }

   /**
    * Records a bid, then either passes the turn on or settles the landlord. Bidding ends when a 3
    * is bid or all three seats have bid. The landlord is the lowest-numbered seat with the top
    * bid. For example, seats bidding 1, 0 and 2 make seat 2 the landlord after the third bid. If
    * every bid is 0, the hand is redealt without spending film.
    */
   private void bid(int seat, int value) {
      this.game.bids[seat] = value;
      this.labels[seat] = DataTables.texts[value];
      if (seat != 0) {
         this.talk(seat, 0);
      }
      this.hold = 8;
      int best = -1;
      int landlord = -1;
      int bids = 0;
      for (int s = 0; s < 3; ++s) {
         if (this.game.bids[s] >= 0) {
            ++bids;
         }
         // The strict > keeps the lowest seat on a tie.
         if (this.game.bids[s] > best) {
            best = this.game.bids[s];
            landlord = s;
         }
      }
      if (value < 3 && bids < 3) {
         this.turn = (seat + 1) % 3;
         return;
      }
      if (best <= 0) {
         PopupDialog.showMessage(DataTables.messages[7], 15);
         this.deal(false);
         return;
      }
      // The landlord leads the first trick. A star landlord acts through playTable; the player's
      // turn is set up here.
      this.game.leader = landlord;
      this.game.finishRound();
      for (int s = 0; s < 3; ++s) {
         this.labels[s] = null;
         if (this.stars[s] != null) {
            this.stars[s].setState((byte) 1);
         }
      }
      this.show(landlord == 0 ? 8 : 9);
      this.phase = 4;
      this.turn = landlord;
      if (landlord == 0) {
         this.startTurn();
      }
   }

   private boolean leading() {
      return !this.game.hasPlayed(1) && !this.game.hasPlayed(2);
   }

   /**
    * Prepares the player's turn. It clears the table when the player leads, refreshes the hand,
    * drops the marks and keeps cursor inside the hand. When following with nothing that can
    * counter, message 4 is shown.
    */
   private void startTurn() {
      if (this.leading()) {
         this.game.clearPlayedMasks();
         this.newTrick();
      }
      this.game.refreshSeat(0);
      this.unmark();
      this.labels[0] = null;
      this.cursor = Math.max(0, Math.min(this.cursor, this.game.handSizes[0] - 1));
      if (!this.leading() && !this.game.canCounter()) {
         PopupDialog.showMessage(DataTables.messages[4], 12);
      }
   }

   // a seat leads: the last trick's 不出 labels go
   private void newTrick() {
      for (int s = 0; s < 3; ++s) {
         this.labels[s] = null;
      }
   }

   /**
    * A mark is held in a card byte's sign, with marked cards negative; clearFlag clears it on
    * every entry of data.
    */
   private void unmark() {
      for (int i = 0; i < this.game.data.length; ++i) {
         this.game.data[i] = LandlordGame.clearFlag(this.game.data[i]);
      }
   }

   /**
    * The player's keys on their turn. Left and right move over the hand with wrap-around, 5 or
    * fire toggles a mark, 2 asks for a hint and 8 clears the marks. The left soft key plays the
    * marked cards and the right soft key passes.
    */
   private void playerKey(int key) {
      LandlordGame g = this.game;
      int n = g.handSizes[0];
      switch (key) {
      case -3:
      case 52:
         this.cursor = (this.cursor + n - 1) % n;
         return;
      case -4:
      case 54:
         this.cursor = (this.cursor + 1) % n;
         return;
      case -5:
      case 53:
         if (g.data[this.cursor] < 0) {
            g.data[this.cursor] = LandlordGame.clearFlag(g.data[this.cursor]);
         } else {
            g.data[this.cursor] = LandlordGame.setFlag(g.data[this.cursor]);
            // Only marking calls choosePlay; unmarking just clears the flag.
            g.choosePlay(this.leading(), this.cursor);
         }
         return;
      case -1:
      case 50:
         this.unmark();
         g.refreshSeat(0);
         g.playBestMove();
         this.cursor = g.findBeatingIndex();
         g.data[this.cursor] = LandlordGame.setFlag(g.data[this.cursor]);
         g.choosePlay(this.leading(), this.cursor);
         // a hint the rules refuse (nothing beats the play): no hint; canLeadPlay's counts are put back
         long shown = g.playedMasks[0];
         int bombs = g.bombCount;
         int rockets = g.rocketCount;
         g.decodePlayed();
         boolean legal = g.canLeadPlay();
         g.playedMasks[0] = shown;
         g.bombCount = bombs;
         g.rocketCount = rockets;
         if (!legal) {
            this.unmark();
            PopupDialog.showMessage(DataTables.messages[4], 12);
         }
         return;
      case -2:
      case 56:
         this.unmark();
         return;
      case -6:
         g.decodePlayed();
         // decodePlayed turns the marks into playedMasks[0]; with nothing marked, message 2 is
         // shown.
         if (g.playedMasks[0] == 0L) {
            PopupDialog.showMessage(DataTables.messages[2], 12);
         } else if (g.canLeadPlay()) {
            g.commitSeat(0);
            g.encodeHand();
            // The hand has shrunk, so the cursor is pulled back inside it.
            this.cursor = Math.max(0, Math.min(this.cursor, g.handSizes[0] - 1));
            this.played(0);
         } else {
            int kind = g.classifyPlayed(0);
            g.clearPlayed(0);
            this.unmark();
            // Message 0 appears when the cards form no play or when the player is leading; message
            // 1 appears when they form a play that canLeadPlay refuses.
            PopupDialog.showMessage(DataTables.messages[kind < 0 || this.leading() ? 0 : 1], 12);
         }
         return;
      case -7:
         // Passing commits nothing; played(0) then shows the pass label.
         g.clearPlayed(0);
         g.commitSeat(0);
         this.unmark();
         this.played(0);
         return;
      default:
         return;
      }
   }

   // after seat's play or pass: bombs and rockets double the stake, an empty hand ends the round
   private void played(int seat) {
      this.labels[seat] = null;
      if (this.game.hasPlayed(seat)) {
         ++this.game.playCounts[seat];
         int kind = this.game.classifyPlayed(seat);
         // Kinds are reduced to 0-15, with a non-play counted as 0. Kinds 13 and above double the
         // stake, so a bomb and a rocket turn a multiplier of 1 into 4.
         kind = kind < 0 ? 0 : kind & 15;
         if (kind >= 13) {
            this.game.multiplier <<= 1;
            Sound.playShortSound(8);
         }
         if (kind >= 8 && seat != 0) {
            this.talk(seat, 3);
         }
         // Effect frames by kind: 13 gives 0, 14 gives 1, 8-10 give 4, 6 gives 5, 7 gives 6 and 4
         // gives 7. Other kinds flash nothing.
         this.show(kind == 13 ? 0 : kind == 14 ? 1 : kind >= 8 && kind <= 10 ? 4 : kind == 6 ? 5 : kind == 7 ? 6 : kind == 4 ? 7 : -1);
      } else {
         // A pass shows the play name of kind 0.
         this.labels[seat] = DataTables.codeNames[0];
      }
      if (!this.game.hasCards(seat)) {
         this.endRound(seat);
         return;
      }
      // hold gives the next star eight frames before it acts.
      this.turn = (seat + 1) % 3;
      this.hold = 8;
      if (this.turn == 0) {
         this.startTurn();
      }
   }

   /**
    * Scores the finished round; the player wins when their score change is positive. The stars
    * react to their own results, and springs flash an effect. A win always counts toward totalWins
    * and the trophies, but counts toward stage rounds and the once-a-day prize only outside
    * challenges. Phase 5 with hold 10 keeps the result up before confirm is taken.
    */
   private void endRound(int winner) {
      LandlordGame g = this.game;
      g.scoreSeat(winner);
      boolean won = g.scoreChanges[0] > 0;
      score += g.scoreChanges[0];
      for (int s = 1; s < 3; ++s) {
         this.talk(s, g.scoreChanges[s] > 0 ? 4 : 5);
      }
      this.show(g.spring > 0 ? 2 : g.spring < 0 ? 3 : -1);
      if (won) {
         ++totalWins;
         if (!this.challenge) {
            ++round;
            if (GameCanvas.purchased && !bonusLocked) {
               int prize = DataTables.powers[stage];
               rewardCount += prize;
               bonusLocked = true;
               prizeStage = stage;
               PopupDialog.showMessage("|03每日大奖|02：获得奖励" + prize, 25);
            }
         }
         for (int i = 0; i < 6; ++i) {
            // Every trophy whose threshold is reached unlocks, but lastCup keeps only the first
            // one, the lowest index, and only while no trophy is pending.
            if (!LevelStatus.unlocked[i] && totalWins >= LevelStatus.getThreshold(i)) {
               LevelStatus.unlocked[i] = true;
               if (lastCup == 0) {
                  lastCup = i + 1;
               }
            }
         }
         Sound.playShortSound(5);
      }
      this.phase = 5;
      this.hold = 10;
      this.save();
   }

   /**
    * After the result: a challenge round hands score, level and wins to startChallenge, and a
    * stage with enough wins is cleared. Otherwise the next deal follows, after the trophy banner
    * if one is pending.
    */
   private void nextRound() {
      if (this.challenge) {
         this.challenge = false;
         this.phase = 0;
         this.returnMode = 52;
         this.owner.gameView.startChallenge(score, "" + getLevel(score), "" + totalWins);
         return;
      }
      if (round >= winsNeeded(stage)) {
         int star = starOf(stage);
         // Clearing takes and stores the star's photo and opens the next stage (none after stage
         // 10). It also resets the stage to no wins and full film.
         this.snapPhoto(star);
         clearedMask |= 1 << stage;
         if (stage < 9) {
            ChannelTable.opened[stage + 1] = true;
         }
         round = 0;
         filmLeft = film(stage);
         this.phase = 0;
         this.clearPending = true;
         this.returnMode = 39;
         this.save();
         this.owner.gameView.startChallenge(score, "" + getLevel(score), "" + totalWins);
         return;
      }
      this.phase = 1;
      if (lastCup > 0) {
         this.returnMode = 9;
         this.goToState(57);
      }
   }

   // seat's star takes Actor state kind (0 bidding, 3 a big play, 4 won, 5 lost) and says a line of that kind
   private void talk(int seat, int kind) {
      if (this.stars[seat] == null) {
         return;
      }
      this.stars[seat].setState((byte) kind);
      if (DataTables.labels != null) {
         this.lines[seat] = TextLookup.pickLine(this.stars[seat].getType(), kind);
         // Lines stay for 30 painted frames.
         this.lineTimers[seat] = 30;
      }
   }

   /**
    * Flashes effect frame which for 14 painted frames; -1 keeps whatever is showing.
    */
   private void show(int which) {
      if (which >= 0) {
         this.effect = which;
         this.effectTimer = 14;
      }
   }

   // the star's figure (its stand group) drawn off screen; its Actor.boxes region is the photo
   private void snapPhoto(int star) {
      Actor actor = new Actor((byte) star);
      actor.loadBank();
      Image image = Image.createImage(200, 200);
      // GameScreen.graphics is pointed at the image so drawing through it lands off screen, and it
      // is restored afterwards.
      Graphics saved = GameScreen.graphics;
      GameScreen.graphics = image.getGraphics();
      // This first draw only sets up the renderer origin read below. The image is then cleared to
      // white and the figure drawn at that origin.
      actor.draw(GameScreen.graphics, 0, 0);
      int x = Actor.renderer.getOriginX();
      int y = Actor.renderer.getOriginY();
      GameScreen.graphics.setColor(16777215);
      GameScreen.graphics.fillRect(0, 0, 200, 200);
      actor.draw(GameScreen.graphics, x, y);
      GameScreen.graphics = saved;
      int[] box = Actor.boxes[star];
      int[] rgb = new int[box[2] * box[3]];
      image.getRGB(rgb, 0, box[2], box[0], box[1], box[2], box[3]);
      SaveSlot slot = new SaveSlot(star);
      slot.load();
      // Byte 0 set to 1 marks a stored photo. Pixels follow from byte 5 as red, green and blue, so
      // pixel 2 fills bytes 11-13, and alpha is dropped.
      slot.data[0] = 1;
      for (int i = 0; i < rgb.length; ++i) {
         slot.data[5 + i * 3] = (byte) (rgb[i] >> 16);
         slot.data[6 + i * 3] = (byte) (rgb[i] >> 8);
         slot.data[7 + i * 3] = (byte) rgb[i];
      }
      slot.save(true);
      // Set at once so the album shows the photo without a reload.
      Actor.sprites[star] = Image.createRGBImage(rgb, box[2], box[3], false);
   }

   /**
    * Rebuilds a stored photo as an opaque image; returns null when the slot is empty, too short or
    * not marked with 1.
    */
   private static Image loadPhoto(int star) {
      SaveSlot slot = new SaveSlot(star);
      slot.load();
      byte[] data = slot.data;
      if (data == null || data.length < slot.recordSize || data[0] != 1) {
         return null;
      }
      int[] box = Actor.boxes[star];
      int[] rgb = new int[box[2] * box[3]];
      for (int i = 0; i < rgb.length; ++i) {
         // & 255 undoes Java's signed bytes, so a stored 0x80 read back as -128 becomes 128 again.
         rgb[i] = (data[5 + i * 3] & 255) << 16 | (data[6 + i * 3] & 255) << 8 | data[7 + i * 3] & 255;
      }
      return Image.createRGBImage(rgb, box[2], box[3], false);
   }

   /**
    * Prepares the album: a figure for each of the ten stars, and a photo only for stars whose
    * stage is cleared.
    */
   public final void loadAllSprites() {
      this.album = new Actor[10];
      for (int i = 0; i < 10; ++i) {
         this.album[i] = new Actor((byte) i);
         this.album[i].loadBank();
         Actor.sprites[i] = (clearedMask >> rowOf(i) & 1) != 0 ? loadPhoto(i) : null;
      }
   }

   public final void releaseImages() {
      Images.releasePlayBgImage();
   }

   /**
    * Draws the current mode. In modes 39 and 57 it also moves state: the photo fade counts timer
    * here, and the banner takes its confirm key here.
    */
   public final void paintScene(Graphics g) {
      switch (this.mode) {
      case 9:
         this.paintTable(g);
         this.drawRoundPanel(g);
         break;
      case 10:
         this.drawStages(g);
         // The menu is drawn over a dimmed stage select.
         GameCanvas.drawFadeOverlay(0, 0, 240, 320, 0, 50);
         Images.loadGameMenuImage();
         g.drawImage(Images.gameMenuImage.getFrame(0), 120, 160, 3);
         for (int i = 0; i < 4; ++i) {
            Image item = Images.gameMenuImage.getFrame(i + 1);
            g.drawImage(item, 120, 118 + i * 28, 3);
            if (i == this.menuIndex) {
               g.setColor(16774149);
               g.drawRect(119 - item.getWidth() / 2, 117 + i * 28 - item.getHeight() / 2, item.getWidth() + 1, item.getHeight() + 1);
            }
         }
         GameCanvas.drawSoftKeyBar(true, true, "确定", "返回", GameCanvas.isLeftKey(), GameCanvas.isRightKey());
         break;
      case 33:
         this.drawStages(g);
         GameCanvas.drawSoftKeyBar(true, true, "进入", "菜单", GameCanvas.isLeftKey(), GameCanvas.isRightKey());
         break;
      case 39:
         GameCanvas.drawBackdrop(g);
         this.drawPhoto(g, starOf(stage), "恭喜过关！获得" + nameOf(starOf(stage)) + "的大头贴");
         if (this.timer < 8) {
            // The white overlay starts at 100 and drops 12 a frame (100, 88 … 16 at timer 7), then
            // stops.
            GameCanvas.drawFadeOverlay(0, 0, 240, 320, 16777215, 100 - this.timer * 12);
         }
         ++this.timer;
         GameCanvas.drawSoftKeyBar(true, false, "确定", "", GameCanvas.isLeftKey(), false);
         break;
      case 44: {
         GameCanvas.drawBackdrop(g);
         GameCanvas.drawOutlinedTextPlain(g, "大头贴乐园", 120, 8, 17, 16773376, 1441870);
         boolean has = Actor.sprites[this.cursor] != null;
         this.drawPhoto(g, this.cursor, has ? nameOf(this.cursor) + "（" + (this.cursor + 1) + "/10）" : "通过第" + (rowOf(this.cursor) + 1) + "关获得");
         GameCanvas.drawArrow(g, 15, 160, 3, 0);
         GameCanvas.drawArrow(g, 225, 160, 3, 1);
         GameCanvas.drawSoftKeyBar(false, true, "", "返回", false, GameCanvas.isRightKey());
         break;
      }
      case 48: {
         GameCanvas.drawBackdrop(g);
         GameCanvas.drawFramedPanel(g, 15, 70, 210, 150);
         String[] text = TextBox.splitTextWrapped("试玩关卡已结束。激活全部关卡，10大明星角色陪你欢乐斗地主，更有每日大奖等你拿！", "\n", 186, false);
         for (int i = 0; i < text.length; ++i) {
            GameCanvas.drawOutlinedTextPlain(g, text[i], 27, 88 + i * 20, 20, 16773376, 1441870);
         }
         GameCanvas.drawSoftKeyBar(true, true, "激活", "返回", GameCanvas.isLeftKey(), GameCanvas.isRightKey());
         break;
      }
      case 57:
         this.paintTable(g);
         // The banner frame is 3 + lastCup. Once drawBanner returns true with closing set, the
         // trophy is cleared and the saved return mode resumes; 52 becomes mode 12, which hands
         // back to canvas state 2.
         if (GameCanvas.drawBanner(g, 120, 182, 240, 3, 3 + lastCup)) {
            if (GameCanvas.bannerClosing) {
               lastCup = 0;
               GameCanvas.bannerClosing = false;
               this.goToState(this.returnMode == 52 ? 12 : this.returnMode);
            } else {
               GameCanvas.drawOutlinedTextPlain(g, "获得奖杯：" + LevelStatus.getName(lastCup - 1), 120, 212, 17, 16773376, 1441870);
               GameCanvas.drawOutlinedTextPlain(g, LevelStatus.getDescription(lastCup - 1), 120, 232, 17, 16777215, 1441870);
               GameCanvas.drawSoftKeyBar(true, false, "确定", "", GameCanvas.isLeftKey(), false);
               if (!PopupDialog.isActive() && isConfirm(GameScreen.lastKeyCode)) {
                  GameCanvas.bannerClosing = true;
               }
            }
         }
         break;
      default:
         GameScreen.fillScreen(0);
         break;
      }
   }

   /**
    * Draws the snap frame with the star's figure centred and a caption. The figure shows the photo
    * when one is stored (mode 2) and the bare pose otherwise (mode 1).
    */
   private void drawPhoto(Graphics g, int star, String caption) {
      Images.loadSnapImage();
      g.drawImage(Images.snapImage.getFrame(0), 120, 150, 3);
      // Made here when loadAllSprites has not run.
      if (this.album == null) {
         this.album = new Actor[10];
      }
      if (this.album[star] == null) {
         this.album[star] = new Actor((byte) star);
         this.album[star].loadBank();
      }
      Actor actor = this.album[star];
      actor.setMode(Actor.sprites[star] != null ? 2 : 1);
      // the photo area (Actor.boxes) centred in the snap frame; the pose groups' origin is (50,110)
      int[] box = Actor.boxes[star];
      // With a box at (10, 20) measuring 100 × 120, the figure is drawn at (110, 180).
      actor.draw(g, 170 - box[0] - box[2] / 2, 260 - box[1] - box[3] / 2);
      GameCanvas.drawOutlinedTextPlain(g, caption, 120, 240, 17, 16773376, 1441870);
   }

   // the stage select: the star under the cursor, its stage, and the ten stars' heads
   private void drawStages(Graphics g) {
      GameCanvas.drawBackdrop(g);
      Images.loadChooseImage();
      Images.loadBodyImage();
      Images.loadHeadImage();
      int row = this.stageCursor;
      int star = starOf(row);
      Actor.drawBody(g, 62, 0, 0, star, false, true);
      GameCanvas.drawOutlinedTextPlain(g, "第" + (row + 1) + "关  " + nameOf(star), 125, 40, 20, 16773376, 1441870);
      // At most three lines of the greeting are shown, wrapped to 108 pixels.
      String[] text = TextBox.splitTextWrapped(DataTables.descriptions[row], "\n", 108, false);
      for (int i = 0; i < text.length && i < 3; ++i) {
         GameCanvas.drawOutlinedTextPlain(g, text[i], 125, 62 + i * 18, 20, 16777215, 1441870);
      }
      // In progress takes precedence over cleared, locked and the wins needed.
      String state = this.started(row) ? "进行中 " + round + "/" + winsNeeded(row) : (clearedMask >> row & 1) != 0 ? "已通关" : locked(row) ? "未开放" : "赢" + winsNeeded(row) + "局过关";
      GameCanvas.drawOutlinedTextPlain(g, state, 125, 120, 20, 16773376, 1441870);
      GameCanvas.drawOutlinedTextPlain(g, "积分" + score, 125, 142, 20, 16777215, 1441870);
      GameCanvas.drawOutlinedTextPlain(g, getRankName(getLevel(score)), 125, 162, 20, 16773376, 1441870);
      GameCanvas.drawOutlinedTextPlain(g, "底片" + filmLeft / 1000 + "  #炸弹" + bombCount + "  *奖杯" + this.cups() + "/6", 120, 187, 17, 16777215, 1441870);
      for (int i = 0; i < 10; ++i) {
         // Five heads a row, 48 pixels apart, in two rows 44 apart; pickStage's jump of five
         // follows this layout.
         int x = 24 + i % 5 * 48;
         int y = 230 + i / 5 * 44;
         g.drawImage(Images.chooseImage.getFrame(9), x, y, 3);
         Actor.drawIcon(g, x, y, 3, starOf(i));
         if (locked(i)) {
            g.drawImage(Images.chooseImage.getFrame(11), x, y + 20, 33);
         } else if ((clearedMask >> i & 1) != 0) {
            g.drawImage(Images.chooseImage.getFrame(12), x, y + 20, 33);
         }
         if (i == row) {
            g.drawImage(Images.chooseImage.getFrame(10), x, y, 3);
         }
      }
   }

   private int cups() {
      int n = 0;
      for (int i = 0; i < 6; ++i) {
         if (LevelStatus.unlocked[i]) {
            ++n;
         }
      }
      return n;
   }

   // the table without input (also behind ChallengeRankScreen's upload screens)
   public final void paintTable(Graphics g) {
      LandlordGame game = this.game;
      Images.loadPlayBgImage();
      g.drawImage(Images.playBgImage.getFrame(0), 0, 0, 20);
      Image back = Images.effectImage.getFrame(13);
      // After bidding, the landlord's extra cards are shown face up; while dealing and bidding,
      // three backs stand for them.
      if (game.leader >= 0) {
         game.paintHandGrid(g, 0, 120, 2, game.unusedMask, 3, 0, false, false, false);
      } else if (this.phase == 2 || this.phase == 3) {
         for (int i = 0; i < 3; ++i) {
            g.drawImage(back, 97 + i * 10, 2, 20);
         }
      }
      GameCanvas.drawOutlinedTextPlain(g, "第" + (stage + 1) + "关", 4, 2, 20, 16773376, 1441870);
      GameCanvas.drawOutlinedTextPlain(g, this.challenge ? "挑战赛" : "胜" + round + "/" + winsNeeded(stage), 4, 20, 20, 16777215, 1441870);
      GameCanvas.drawOutlinedTextPlain(g, "底片" + filmLeft / 1000, 236, 2, 24, 16773376, 1441870);
      GameCanvas.drawOutlinedTextPlain(g, "倍数" + game.multiplier, 236, 20, 24, 16777215, 1441870);
      for (int s = 1; s < 3; ++s) {
         if (this.stars[s] != null) {
            this.stars[s].update(0, 0);
            String name = nameOf(this.stars[s].getType()) + (game.leader == s ? "(地主)" : "");
            g.drawImage(back, s == 1 ? 236 : 4, 160, s == 1 ? 24 : 20);
            GameCanvas.drawOutlinedTextPlain(g, "" + game.handSizes[s], s == 1 ? 223 : 17, 170, 17, 16777215, 0);
            GameCanvas.drawOutlinedTextPlain(g, name, s == 1 ? 206 : 34, 172, s == 1 ? 24 : 20, 16777215, 0);
            if (this.lineTimers[s] > 0) {
               --this.lineTimers[s];
               GameCanvas.drawOutlinedTextPlain(g, this.lines[s], s == 1 ? 236 : 4, 42, s == 1 ? 24 : 20, 16777215, 0);
            }
         }
      }
      for (int s = 0; s < 3; ++s) {
         if (game.hasPlayed(s)) {
            game.paintHandRows(g, 0, PLAY_X[s], PLAY_Y[s], game.playedMasks[s], 8, 0, false, false);
         } else if (this.labels[s] != null) {
            GameCanvas.drawOutlinedTextPlain(g, this.labels[s], PLAY_X[s], PLAY_Y[s] + 12, 17, 16773376, 0);
         }
      }
      if (game.leader == 0) {
         GameCanvas.drawOutlinedTextPlain(g, "地主", 4, 232, 20, 16773376, 0);
      }
      boolean mine = this.mode == 9 && this.phase == 4 && this.turn == 0;
      int n = Math.min(game.handSizes[0], 20);
      // Cards overlap to fit: gap is at most 18 and at most 208/(n-1), and the row, gap×(n-1)+26
      // wide, is centred on 120. For 17 cards gap is 13 and the row starts at x 3.
      int gap = n > 1 ? Math.min(18, 208 / (n - 1)) : 0;
      int x = 120 - (gap * (n - 1) + 26) / 2;
      for (int i = 0; i < n; ++i) {
         byte card = game.data[i];
         if (card != 0) {
            // The low three bits are the suit and the next four are the rank plus one. Suits 4 and
            // 5 are drawn as rank 13 with suits 1 and 0. Marked cards, which are negative bytes,
            // sit 10 pixels higher.
            int suit = card & 7;
            GameCanvas.drawCard(g, 0, suit >= 4 ? 5 - suit : suit, suit >= 4 ? 13 : (card >> 3 & 15) - 1, x + i * gap, card < 0 ? 248 : 258, mine && i == this.cursor);
         }
      }
      if (mine && n > 0) {
         GameCanvas.drawArrow(g, x + this.cursor * gap + 13, game.data[this.cursor] < 0 ? 246 : 256, 33, 3);
      }
      if (this.effectTimer > 0) {
         --this.effectTimer;
         g.drawImage(Images.effectImage.getFrame(this.effect), 120, 150, 3);
      }
   }

   // what mode 9 shows over the table for the step of the round
   private void drawRoundPanel(Graphics g) {
      LandlordGame game = this.game;
      String left = "";
      String right = "离开";
      Images.loadChooseImage();
      if (this.phase == 3 && this.turn == 0) {
         int least = this.highestBid() + 1;
         for (int v = 0; v < 4; ++v) {
            // Bids the player may not make (above pass but not above the highest bid) are drawn
            // faded, at 40 instead of 100.
            Image button = Images.chooseImage.getImage(v, (byte) -1, v == 0 || v >= least ? 100 : 40);
            g.drawImage(button, 30 + v * 60, 230, 3);
            if (v == this.bidCursor) {
               g.setColor(16774149);
               g.drawRect(29 + v * 60 - button.getWidth() / 2, 229 - button.getHeight() / 2, button.getWidth() + 1, button.getHeight() + 1);
            }
         }
         left = "叫分";
      } else if (this.phase == 4 && this.turn == 0) {
         g.drawImage(Images.chooseImage.getFrame(6), 60, 230, 3);
         g.drawImage(Images.chooseImage.getFrame(7), 180, 230, 3);
         // Labels for the hint (2) and clear (8) keys.
         GameCanvas.drawOutlinedTextPlain(g, "2", 30, 230, 3, 16777215, 0);
         GameCanvas.drawOutlinedTextPlain(g, "8", 150, 230, 3, 16777215, 0);
         left = "出牌";
         // The right soft key reads pass only when following, matching playTable and playerKey.
         right = this.leading() ? "离开" : "不出";
      } else if (this.phase == 5) {
         boolean won = game.scoreChanges[0] > 0;
         GameCanvas.drawFramedPanel(g, 20, 60, 200, 160);
         g.drawImage(Images.effectImage.getFrame(won ? 10 : 11), 120, 86, 3);
         for (int s = 0; s < 3; ++s) {
            String name = s == 0 ? "我" : nameOf(this.stars[s].getType());
            GameCanvas.drawOutlinedTextPlain(g, name + (s == game.leader ? "(地主)" : ""), 35, 110 + s * 22, 20, 16777215, 1441870);
            GameCanvas.drawOutlinedTextPlain(g, (game.scoreChanges[s] > 0 ? "+" : "") + game.scoreChanges[s], 205, 110 + s * 22, 24, 16773376, 1441870);
         }
         // The base is the landlord's bid, at least 1.
         GameCanvas.drawOutlinedTextPlain(g, "底分" + Math.max(1, game.bids[game.leader]) + "  倍数" + game.multiplier + "  积分" + score, 120, 178, 17, 16777215, 1441870);
         if (game.spring != 0) {
            GameCanvas.drawOutlinedTextPlain(g, DataTables.messages[game.spring > 0 ? 8 : 9], 120, 198, 17, 16773376, 1441870);
         }
         left = "继续";
         right = "";
      } else if (this.phase == 6) {
         GameCanvas.drawFramedPanel(g, 20, 110, 200, 60);
         GameCanvas.drawOutlinedTextPlain(g, DataTables.messages[10], 120, 130, 17, 16773376, 1441870);
         left = "补满";
         right = "返回";
      }
      GameCanvas.drawSoftKeyBar(left.length() > 0, right.length() > 0, left, right, GameCanvas.isLeftKey(), GameCanvas.isRightKey());
   }

   /**
    * A framed panel 30 pixels high at the given place and width.
    */
   public final void drawNameBox(Graphics g, int x, int y, int w) {
      GameCanvas.drawFramedPanel(g, x, y, w, 30);
   }
}
