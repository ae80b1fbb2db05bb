/*
 * Runs the front end of a card game on a 240×320 MIDP canvas. An integer state machine decides
 * which screen paintScreen draws each frame, and each screen reads GameScreen.lastKeyCode in that
 * same pass. setState only records a pending state. applyPendingState later swaps it in, tears
 * down the old screen and prepares the new one, with the stage controller's exit and enter hooks
 * around that work. Popup answers, screen transitions, SMS purchase results and pause/resume
 * events arrive through the callback methods and mostly become setState calls or BattleScreen
 * state changes. Static helpers draw clipped image regions, outlined text, digit-strip numbers,
 * cards, banners and confetti for other screens.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import st.STA;

public final class GameCanvas implements Updatable, Callback, ScreenHandler, Refreshable, LifecycleListener {
   /**
    * Gets the exit and enter hooks around every applied state change and a paint hook every frame.
    * It is built in the constructor with this canvas as its owner.
    */
   private StageController stageController;
   /**
    * Game-table screen, created in phase group 0 of onPhaseChange. While currentState is 6 it
    * advances and paints every frame.
    */
   private BattleScreen battleScreen;
   /**
    * Screen drawn by paintScreen. It is -1 until the first applyPendingState, so the first swap
    * records previousState as -1.
    */
   public static int currentState;
   /**
    * State waiting for applyPendingState; -1 means nothing is pending. Several setState calls in
    * one frame overwrite each other, so only the last one takes effect.
    */
   private static int pendingState = -1;
   /**
    * State that was active before the last swap. The about screen (14) returns to it on the right
    * soft key.
    */
   public static int previousState = -1;
   /**
    * Frame counter shared by many screens. applyPendingState zeroes it on every swap, and each
    * screen wraps it its own way: mod 8 on the intro prompt, mod 9 on the menu, 0..200 in drawTab.
    */
   public static int animFrame;
   /**
    * Drives the tile dissolve of the promo picture in state 118. It is reset on every swap and
    * each time the promo switches to another picture.
    */
   public static int transitionTimer;
   /**
    * Set on entering the menu (state 2). The help and sound screens use it to choose between
    * returning to the menu and going back into the game.
    */
   public static boolean fromMainMenu = false;
   public static int difficulty;
   /**
    * Indexed by glowIndex / 3 in drawIntroScreen, so each entry lasts three frames and the glow
    * level rises and falls over a 12-frame cycle.
    */
   public static final int[] glowFrames = {0, 1, 2, 1};
   public static final int[] blinkFrames = {0, 1, 2, 3, 2, 1};
   private Calendar calendar;
   private Date now;
   /**
    * Shared text box built by initInfoBox from the first caption, wrapped at 220 px.
    */
   public static TextBox infoBox;
   /**
    * Index of the widest line of the about text. loadFontAndData finds it, and state 14 centers
    * the whole block on that line.
    */
   private int aboutLine;
   /**
    * Sound ids preloaded in phase group 2 of onPhaseChange.
    */
   private final int[] soundIds;
   /**
    * When false, the next applyPendingState swaps the state but skips the exit, setup and enter
    * work, then sets the flag back to true. queueState always sets it to true.
    */
   private static boolean runStateChange = true;
   /**
    * Tells the menu to recompute the badge blink for the selected item on its first frame after
    * entering state 2.
    */
   private boolean needsInit;
   /**
    * While set, setState only stores its target in queuedState. paintScreen queues that state
    * after five more frames and then clears this flag.
    */
   public static boolean transitionDelayed;
   private static int transitionFrames;
   private static int queuedState;
   /**
    * Blink phase of the selected page dot in drawPageDots. It cycles 0..7, and the dot shows on
    * 0..3.
    */
   private static int selectorFrame;
   /**
    * Names indexed by the bit positions that keyToBit returns. The key test screen lists the names
    * of the held keys.
    */
   private String[] keyNames;
   /**
    * introPhase counts intro steps 0..106. Past 106 it jumps back to 89, so the tail of the intro
    * loops, and introDone marks that the loop has been reached.
    */
   private int introFrame;
   private int introPhase;
   private boolean introDone;
   /**
    * Counts 0..11 while the intro loops and picks the glow frame through glowFrames.
    */
   private int glowIndex;
   private static int colorIndex;
   /**
    * Cleared on every frame of the sound settings screen.
    */
   private int menuCursor;
   private TextBox textBox;
   private TextBox aboutText;
   private int scrollPos;
   private int listTop;
   /**
    * Cumulative pixel edges for the menu arrow sweep. Step n reveals the strip between entries n-1
    * and n; for example, step 4 reveals 5 px, from 12 to 17.
    */
   private final int[] arrowSweep;
   /**
    * Position in the ten-item menu. It changes only when a slide animation ends.
    */
   private int selectedIndex;
   private int cursorTick;
   /**
    * isMoving and moveStep run the six-frame slide between menu items. moveDir holds the key that
    * started it: 52 for left, 54 for right, 53 for confirm.
    */
   private boolean isMoving;
   private int moveStep;
   private int moveDir;
   private int slideOffset;
   /**
    * blinkOn marks that the selected menu item carries an animated badge, blinkState picks the
    * badge artwork, and blinkCount is the badge's frame count since it appeared.
    */
   private int blinkCount;
   private int blinkState;
   private boolean blinkOn;
   /**
    * True until the first-run notice is shown. It is loaded from record bit 2065 and written back
    * as soon as the notice appears.
    */
   private boolean firstRun;
   /**
    * confirming and confirmTimer hold a menu choice for six blinking frames before it is acted on.
    */
   private boolean confirming;
   private int confirmTimer;
   private int pulse;
   private int gridX;
   private int gridY;
   private int rotateIndex;
   /**
    * Anchor test tables. alignFlags and anchorFlags hold the MIDP Graphics LEFT, HCENTER, RIGHT
    * and TOP, VCENTER, BOTTOM values in the same order as the name arrays. rotateModes holds
    * Sprite transform values ordered to match transformNames.
    */
   private int[] alignFlags;
   private int[] anchorFlags;
   private String[] hAlignNames;
   private String[] vAlignNames;
   private int[] rotateModes;
   private String[] transformNames;
   /**
    * screenHeight and fontHeight are edited on the debug panel; editTarget picks which of the two
    * the up and down keys change.
    */
   private int screenHeight;
   private int fontHeight;
   private int editTarget;
   private int stepSize;
   private int blinkTick;
   public static int keyMode;
   public static ImageUtil[] presets;
   private String payText;
   private String buyText;
   private Image splashImage;
   /**
    * Checked on the activation result screen (120) when choosing where a confirm key leads.
    */
   private static byte lastResult;
   private TextBox dialog;
   private int dialogTick;
   private boolean waitingRequest;
   private boolean gameCenterOpened;
   private String gameCenterUrl;
   /**
    * Full-version flag. It is loaded from record bit 2049 and set, then saved, by a successful
    * option-0 SMS purchase. The menu uses it to unlock item 2.
    */
   public static boolean purchased;
   /**
    * Purchase offer in progress, 0 to 3, or -1 for none. Popup callbacks read it to route the
    * player's answer.
    */
   public static byte selectedOption;
   /**
    * Last step run by startSmsPurchase: 0 offer, 1 sending, 2 partly sent, 3 failed, 4 succeeded.
    */
   public static byte smsMode;
   public ChallengeRankScreen gameView;
   private AppHost appHost;
   public static boolean isVersusRound;
   private final String[] friendLabels;
   private static int nameBoxY;
   /**
    * Offsets for the tab arrows' wobble. Each entry lasts wobbleDivisor frames, and drawTab
    * doubles the value.
    */
   private int[] wobbleOffsets;
   private int wobbleDivisor;
   /**
    * Left edge of the promo ticker. It starts off-screen at the right and returns to 240 after
    * scrolling fully past the left edge.
    */
   private int logoScrollX;
   /**
    * Promo images. They are opened on entering state 118, dropped on entering state 6, and
    * released when the promo exits to the menu.
    */
   private static ResourceFile resourceImages;
   /**
    * 1 or 2 pushes the left or right promo arrow out by 5 px. It is cleared each frame before keys
    * are read, so a press shows for exactly one frame.
    */
   private static int arrowDir;
   /**
    * When true, leaving the promo screen ends the application instead of returning to the menu.
    * The menu's exit entry sets it.
    */
   private boolean exitAfterPromo;
   /**
    * Which of the three promos is shown, 1 to 3. It also picks the picture, title, blurb and
    * download property.
    */
   private int logoVariant;
   /**
    * Cycles 0..3 on the promo screen. The ticker moves only when it is 0, and the button art
    * shifts on values 2 and 3.
    */
   private int animPhase;
   /**
    * Counts 0..20 after entering the promo and sets the slide-in position of the corner art.
    */
   private int ticks;
   private String[][] promoBlurbs;
   /**
    * Box around the promo picture, set once when pathPoints is built. The snake of dots turns at
    * its edges.
    */
   private int bannerLeft;
   private int bannerTop;
   private int bannerRight;
   private int bannerBottom;
   /**
    * Sixteen points of the snake that circles the promo picture, head first. pathDx and pathDy are
    * the head's step per move.
    */
   private int[][] pathPoints;
   private int pathDx;
   private int pathDy;
   /**
    * Makes drawBanner shrink back instead of growing. Popup answer 15 sets it, and each state swap
    * clears it.
    */
   public static boolean bannerClosing;
   /**
    * fadeStep is drawBanner's animation step, and fadeCount counts its calls. Both are zeroed on
    * each swap.
    */
   public static int fadeCount;
   public static int fadeStep;
   /**
    * Cycles 0..3 in drawConfettiPiece. The top piece is raised 3 px on phases 0 and 1.
    */
   private static int flashPhase;
   /**
    * Offsets for three confetti frames, measured from x 120 and the given cy. Entries 0-7 belong
    * to frame 0, 8-15 to frame 1 and 16-21 to frame 2.
    */
   private static final int[] confettiX;
   private static final int[] confettiY;
   /**
    * confettiFrame steps 0..2 while confettiActive is true. drawConfetti clears the flag after
    * frame 2.
    */
   private static int confettiFrame;
   private static boolean confettiActive;

   static {
      keyMode = 0;
      presets = new ImageUtil[]{new ImageUtil(new int[]{10812, 4892}, new int[]{4194424, 1900854}),
            new ImageUtil(new int[]{10812, 4892}, new int[]{7209472, 2098176}),
            new ImageUtil(new int[]{10812, 4892}, new int[]{5719296, 2233344}),
            new ImageUtil(new int[]{10812, 4892}, new int[]{10812, 4892}), new ImageUtil(16777215)};
      lastResult = -1;
      GameScreen.font.stringWidth("正");
      purchased = false;
      selectedOption = -1;
      smsMode = -1;
      nameBoxY = 35;
      arrowDir = 0;
      confettiX = new int[]{-59, -26, -38, 35, 69, 66, 12, 33, -68, -32, -42, 38, 75, 72, 8, 31, -46, -51, 37, 72, 69, 24};
      confettiY = new int[]{-21, -21, 19, -19, -16, -1, 19, 21, -25, -27, 24, -23, -23, -5, 28, 27, -34, 27, -29, -27, -10, 28};
   }

   public GameCanvas(GameScreen screen) {
      this.soundIds = new int[]{0, 42, 43, 76, 77, 8, 5};
      this.keyNames = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#", "s1", "s2", "s3", "左", "右", "上", "下"};
      this.arrowSweep = new int[]{0, 4, 8, 12, 17};
      this.firstRun = true;
      this.alignFlags = new int[]{4, 1, 8};
      this.anchorFlags = new int[]{16, 2, 32};
      this.hAlignNames = new String[]{"LEFT", "HCENTER", "RIGHT"};
      this.vAlignNames = new String[]{"TOP", "VCENTER", "BOTTOM"};
      this.rotateModes = new int[]{0, 5, 3, 6, 2, 7, 1, 4};
      this.transformNames = new String[]{"NONE", "ROT90", "ROT180", "ROT270", "MIRROR", "MIRROR_90", "MIRROR_180", "MIRROR_270"};
      this.stepSize = 10;
      this.payText = "试玩结束。获得《明星拖拉机（升级）2011新版》游戏完整版，只须激活费用" + 12 + "元，一次激活终身使用（需要使用CMWAP 联网，如果您以前成功激活了本游戏，则本次激活不会收费)！";
      this.buyText = "尊敬的客户，您即将购买：\n游戏名称：明星拖拉机（升级）2011新版\n服务提供商：示例科技\n\n资费说明：" + 12 + "元\n\n点击“确认”按钮确认购买。\n中国移动";
      this.dialogTick = 0;
      this.gameCenterUrl = "http://portal.example/gamecms/go/jpgd";
      this.friendLabels = new String[]{"好友", "仇家", "相近", "高手"};
      this.wobbleOffsets = new int[]{0, 1, 2, 1, 0};
      this.wobbleDivisor = 3;
      this.logoScrollX = 206;
      this.exitAfterPromo = false;
      this.logoVariant = 1;
      this.promoBlurbs = new String[][]{{"酷炫玩法，劲爆", "连击，更多精彩", "等你来发现"}, {"黄金、钻石、宝物，", "还有靓丽美女，", "随便抓噢！"}, {"三国、塔防，缔造", "超视觉震撼的", "塔防游戏"}};
      this.bannerLeft = 0;
      this.bannerTop = 0;
      this.bannerRight = 0;
      this.bannerBottom = 0;
      this.pathDx = 0;
      this.pathDy = 0;
      // Marks that no screen has been applied yet.
      currentState = -1;
      // The controller needs this canvas, so it is created here, before any state is applied.
      this.stageController = new StageController(this);
      this.calendar = Calendar.getInstance();
      this.now = new Date();
      checkDebugBuild();
   }

   private static void checkDebugBuild() {
      if ("starlord2012_v19".equals("gamename_v1")) {
         for (int i = 0; i < 50; ++i) {
            System.out.println("注意修改RMS名字!!!!!");
         }
      }
   }

   /**
    * Refreshes the shared Date and Calendar to the current time. Calendar.MONTH counts from 0, so
    * January returns 1 and December returns 12.
    */
   public final int getMonth() {
      this.now.setTime(System.currentTimeMillis());
      this.calendar.setTime(this.now);
      return this.calendar.get(Calendar.MONTH) + 1;
   }

   public final int getDayOfMonth() {
      this.now.setTime(System.currentTimeMillis());
      this.calendar.setTime(this.now);
      return this.calendar.get(Calendar.DAY_OF_MONTH);
   }

   /**
    * Runs the action that ScreenTransition has queued. Type 0 switches the canvas state, type 1
    * switches the battle screen state, type 2 does nothing, and type 3 selects one of four
    * game-entry actions by id.
    */
   public final void refresh() {
      switch (ScreenTransition.targetType) {
      case 0:
         setState(ScreenTransition.targetId);
         return;
      case 1:
         this.battleScreen.goToState(ScreenTransition.targetId);
         return;
      case 2:
         return;
      case 3:
         switch (ScreenTransition.targetId) {
         case 0:
            // For id 0, when stage 0's channel 1 is closed and a round is already under way, the
            // choice goes to battleScreen.confirmChoice(true) and loop 6 restarts. Otherwise the
            // canvas enters the game state and the battle screen begins.
            if (BattleScreen.stage == 0 && !ChannelTable.opened[1] && BattleScreen.round != 0) {
               this.battleScreen.confirmChoice(true);
               Sound.playLoop(6);
               return;
            }
            setState(6);
            this.battleScreen.begin();
            return;
         case 1:
            // For id 1, the canvas enters the game in battle state 44 and loads every sprite up
            // front.
            setState(6);
            this.battleScreen.goToState(44);
            this.battleScreen.loadAllSprites();
            return;
         case 2:
            this.battleScreen.openStage(true);
            return;
         case 3:
            this.battleScreen.openStage(false);
            return;
         default:
            return;
         }
      default:
         break;
      }
   }

   /**
    * Handles the left soft key on a popup. The result id is the one given to
    * PopupDialog.showConfirm; for example, 10 comes from menu item 3, 18 from a purchase offer, 21
    * from a failed send and 27 from the promo download prompt.
    */
   public final void onLeftPicked() {
      switch (PopupDialog.getResultId()) {
      case 0:
         setState(2);
         return;
      case 1:
         PopupDialog.showMessage(new StringBuffer().append("你选择的索引：").append(PopupDialog.getSelectedIndex()).toString(), 15);
         return;
      case 2:
         PopupDialog.showMessage(new StringBuffer().append("你选择的数值：").append(PopupDialog.getCounterValue()).toString(), 15);
         return;
      case 10:
         Sound.stopAll();
         // Result 10 stops all sound and enters state 125, whose setup opens the game center and
         // ends the application.
         setState(125);
         return;
      case 11:
         this.battleScreen.leaveRound();
         return;
      case 12:
         GameScreen.requestStop();
         return;
      case 13:
         // Stage picker: index 0 and index 1 start type-3 transitions 2 and 3; any other index is
         // ignored.
         switch (PopupDialog.getSelectedIndex()) {
         case 0:
            ScreenTransition.start(2, 3);
            return;
         case 1:
            ScreenTransition.start(3, 3);
            break;
         default:
            break;
         }
         return;
      case 14:
         this.battleScreen.openStage(false);
         return;
      case 15:
         bannerClosing = true;
         return;
      case 16:
         this.battleScreen.useBomb();
         return;
      case 17:
         this.battleScreen.confirmChoice(true);
         return;
      case 18:
         // Accepting an offer moves the purchase to the sending step, with the same option.
         startSmsPurchase((byte) 1, selectedOption);
         return;
      case 21:
         // Retrying after a failed send: option 0 sends the battle screen to state 48, and options
         // 1 to 3 return to the offer step.
         switch (selectedOption) {
         case 0:
            this.battleScreen.goToState(48);
            return;
         case 1:
         case 2:
         case 3:
            startSmsPurchase((byte) 0, selectedOption);
            break;
         default:
            break;
         }
         return;
      // Ids 22 to 25 fix which offer is shown before opening it. Ids 23 and 24 both choose option
      // 2.
      case 22:
         selectedOption = 3;
         startSmsPurchase((byte) 0, selectedOption);
         return;
      case 23:
         selectedOption = 2;
         startSmsPurchase((byte) 0, selectedOption);
         return;
      case 24:
         selectedOption = 2;
         startSmsPurchase((byte) 0, selectedOption);
         return;
      case 25:
         selectedOption = 1;
         startSmsPurchase((byte) 0, selectedOption);
         return;
      case 26:
         this.battleScreen.retryStage();
         return;
      case 27:
         // Opens the download address in the app property "Tj<variant>Url", so variant 2 reads
         // Tj2Url. exitAfterPromo is passed along.
         STA.openUrl(STA.instance.getAppProperty("Tj" + this.logoVariant + "Url"), this.exitAfterPromo);
         break;
      default:
         break;
      }
   }

   /**
    * Handles the right soft key on a popup, usually the decline or continue answer. Ids with no
    * case here do nothing.
    */
   public final void onRightPicked() {
      switch (PopupDialog.getResultId()) {
      case 11:
         this.battleScreen.goToState(9);
         return;
      case 13:
         return;
      case 17:
         this.battleScreen.confirmChoice(false);
         return;
      case 18:
         // Declined offer: options 0 and 3 leave through a type-1 transition, while options 1 and
         // 2 only restart loop 6 and stay on the current screen.
         switch (selectedOption) {
         case 0:
         case 3:
            ScreenTransition.start(33, 1);
            break;
         case 1:
            Sound.playLoop(6);
            return;
         case 2:
            Sound.playLoop(6);
            return;
         default:
            break;
         }
         return;
      // Id 20 is the purchase-success dialog, which has only the right button. Play continues by
      // option, then the purchase image that startSmsPurchase loaded is released.
      case 20:
         switch (selectedOption) {
         case 0:
            // clearPending picks battle state 39 instead of 33.
            this.battleScreen.goToState(this.battleScreen.clearPending ? 39 : 33);
            break;
         case 1:
         case 2:
            Sound.playLoop(6);
            break;
         case 3:
            ScreenTransition.start(2, 3);
            break;
         default:
            break;
         }
         Images.releaseActiveImage();
         return;
      case 21:
         switch (selectedOption) {
         case 0:
            ScreenTransition.start(33, 1);
            break;
         default:
            break;
         }
         return;
      case 22:
         ScreenTransition.start(33, 1);
         break;
      default:
         break;
      }
   }

   public final void onMessagesDone() {
      switch (PopupDialog.getActionId()) {
      case 3:
         setState(2);
         break;
      default:
         break;
      }
   }

   /**
    * Needs DataTables.captions, which loadFontAndData fills. Later calls reuse the same static box
    * and only replace its text and wrapping.
    */
   public static void initInfoBox() {
      String content = DataTables.captions[0];
      if (infoBox == null) {
         infoBox = new TextBox();
      }

      infoBox.setText(content);
      infoBox.rewrapText(220, true, null, null, false, false);
      infoBox.defaultColor = 16775065;
      infoBox.setSize(240, 320);
   }

   /**
    * Loads the bitmap font once, then always rereads the text sections of the "raw" resource into
    * the about, help and DataTables stores. Errors are printed and skipped, so a broken section
    * leaves later fields unset rather than stopping the load.
    */
   public final void loadFontAndData() {
      if (TextBox.font == null) {
         TextBox.font = new BitmapFont();

         try {
            BitmapFont font = TextBox.font;
            InputStream in = STA.instance.getClass().getResourceAsStream("/font");
            // The buffer is sized from available() and then filled in one readFully call.
            byte[] data = new byte[in.available()];
            new DataInputStream(in).readFully(data);
            in.close();
            ByteReader reader = null;
            try {
               reader = new ByteReader(data);
               // Header order: version byte, flags byte (bit 0 means fixed width), int height,
               // spacing byte, int character count. Widths follow only for proportional fonts,
               // then the character table and the glyph rows.
               byte version = (byte) reader.readByte();
               font.fixedWidth = (reader.readByte() & 1) != 0;
               font.charHeight = reader.readInt();
               font.useShortGlyphs = font.charHeight <= 16;
               font.spacing = (byte) reader.readByte();
               int charCount = reader.readInt();
               // Per-character widths are only stored for proportional fonts
               if (!font.fixedWidth) {
                  font.charWidths = new byte[charCount];
                  for (int i = 0; i < charCount; i++) {
                     font.charWidths[i] = (byte) reader.readByte();
                  }
               }
               System.out.println(new StringBuffer().append("version=0x").append(Integer.toHexString(version))
                     .append(",fontSize=").append(font.charHeight).append(",charCount=").append(charCount).toString());
               font.charTable = new char[charCount];
               for (int i = 0; i < charCount; i++) {
                  font.charTable[i] = reader.readChar();
               }
               // One glyph row per character per pixel line. A 12 px font with 3000 characters
               // gives 36000 rows, stored as shorts because 12 is at most 16; taller fonts use
               // ints.
               int rowCount = charCount * font.charHeight;
               if (font.useShortGlyphs) {
                  font.glyphData16 = new short[rowCount];
               } else {
                  font.glyphData32 = new int[rowCount];
               }
               for (int i = 0; i < rowCount; i++) {
                  if (font.useShortGlyphs) {
                     font.glyphData16[i] = (short) reader.readChar();
                  } else {
                     font.glyphData32[i] = reader.readInt();
                  }
               }
               // Scratch buffer with one int per pixel of a square glyph cell, for example 256 for
               // a 16 px font.
               font.glyphBuffer = new int[font.charHeight * font.charHeight];
               font.loaded = true;
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
               reader.data = null;
            }
            System.out.println("picFont load....");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      try {
         // Section indexes: 0 about text, 6 help text, 8 message and caption tables, and 7, 1, 3,
         // 2, 4, 9 the other DataTables loads.
         ResourceFile raw = ResourceFile.open("raw", 0);
         this.aboutText = new TextBox();
         this.aboutText.loadText(raw.openStream(0));
         this.aboutText.rewrapText(200, true, "/", "|", false, false);
         // Keeps the first widest line. Only a strictly wider line replaces it, so ties stay at
         // the earlier index.
         int maxLen = TextBox.getStringWidth(this.aboutText.getLine(0), true);

         for (int i = 0; i < this.aboutText.lineCount; ++i) {
            if (TextBox.getStringWidth(this.aboutText.getLine(i), true) > maxLen) {
               maxLen = TextBox.getStringWidth(this.aboutText.getLine(i), true);
               this.aboutLine = i;
            }
         }

         this.textBox = new TextBox();
         this.textBox.loadText(raw.openStream(6));
         this.textBox.rewrapText(200, true, "/", "|", false, false);
         DataInputStream texts = raw.openStream(8);

         try {
            TextBox cacheBox = new TextBox();
            cacheBox.loadText(texts);
            texts.close();
            // Section 8 holds 11 messages followed by 10 captions. The captions begin at record
            // 11, which is the length of the message array.
            DataTables.messages = new String[11];
            DataTables.fillFromRecords(DataTables.messages, cacheBox, 0);
            int offset = DataTables.messages.length;
            DataTables.captions = new String[10];
            DataTables.fillFromRecords(DataTables.captions, cacheBox, offset);
         } catch (Exception e) {
            e.printStackTrace();
         }

         DataTables.loadTitles(raw.openStream(7));
         DataTables.loadCodes(raw.openStream(1));
         DataTables.loadTexts(raw.openStream(3));
         DataTables.loadTrophies(raw.openStream(2));
         DataTables.loadLabels(raw.openStream(4));
         DataTables.loadCodeNames(raw.openStream(9));
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Startup callback. phase / 10 groups the calls, so phases 0-9 create objects, 10-19 load the
    * save, and 20-29 load sounds. Later phases are ignored.
    */
   public final void onPhaseChange(int phase) {
      switch (phase / 10) {
      case 0:
         this.battleScreen = new BattleScreen(this);
         // The popup and the screen transition both report back to this canvas, so they must be
         // bound before any screen runs.
         PopupDialog.init(this);
         ScreenTransition.owner = this;
         ScreenTransition.closing = false;
         ScreenTransition.active = true;
         ScreenTransition.step = 0;
         // Image slots are allocated only once, one per image name.
         if (Images.images == null) {
            Images.images = new ResourceFile[Images.imageNames.length];
         }

         if (Actor.renderer == null) {
            Actor.renderer = new SpriteGroupCache("rdata", 100);
         }
         break;
      case 1:
         GameScreen.loadRecord();
         GameScreen.writeBits(-1, 2081, 0);
         // These bits are written by the purchase and first-run code, so the flags survive
         // restarts.
         purchased = GameScreen.readBits(2049, 0) == 1;
         this.firstRun = GameScreen.readBits(2065, 0) == 0;
         this.battleScreen.loadGame();
         Images.loadEffectImages();
         // Gain is stored in record bits 17. A stored 0 is read back as 20, so a muted setting
         // returns at the lowest audible step.
         GameScreen.soundGain = GameScreen.readBits(17, 0);
         if (GameScreen.soundGain == 0) {
            GameScreen.soundGain = 20;
         }

         // Difficulty and gain are both written back when the sound screen is left.
         difficulty = GameScreen.readBits(33, 0);
         break;
      case 2:
         Sound.loadSoundBank();
         Sound.preloadSounds(this.soundIds);
         break;
      default:
         break;
      }
   }

   /**
    * In game state 6, battle mode 45 with a callback set, resuming the app is forwarded to
    * callback.onConfirm, and pausing to onBack.
    */
   public final void onResume() {
      Sound.showNotify();
      if (currentState == 6 && this.battleScreen != null && this.battleScreen.mode == 45 && this.battleScreen.callback != null) {
         this.battleScreen.callback.onConfirm();
      }
   }

   public final void onPause() {
      Sound.hideNotify();
      if (currentState == 6 && this.battleScreen != null && this.battleScreen.mode == 45 && this.battleScreen.callback != null) {
         this.battleScreen.callback.onBack();
      }
   }

   /**
    * Maps a key code to a bit index that matches keyNames. KEY_NUM0..KEY_NUM9 are consecutive
    * codes, so KEY_NUM7 gives 7. Soft and navigation codes give 12 to 18, for example -3 gives 15,
    * named left. '*' and '#' give 10 and 11; anything else gives -1.
    */
   public static int keyToBit(int keyCode) {
      if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
         return keyCode - Canvas.KEY_NUM0;
      } else {
         switch (keyCode) {
         case -7:
            return 13;
         case -6:
            return 12;
         case -5:
            return 14;
         case -4:
            return 16;
         case -3:
            return 15;
         case -2:
            return 18;
         case -1:
            return 17;
         case Canvas.KEY_POUND:
            return 11;
         case Canvas.KEY_STAR:
            return 10;
         default:
            return -1;
         }
      }
   }

   /**
    * Applies a state recorded by setState. Order: update state fields, reset shared animation
    * counters, exit hook, work for the state being left, setup for the new state, gameView notice,
    * enter hook. Nothing happens when no state is pending.
    */
   public final void applyPendingState() {
      if (pendingState < 0) {
         return;
      }
      previousState = currentState;
      currentState = pendingState;
      pendingState = -1;
      if (!runStateChange) {
         runStateChange = true;
         return;
      }
      // Per-screen animation counters start from zero on every screen.
      fadeStep = 0;
      fadeCount = 0;
      bannerClosing = false;
      animFrame = 0;
      transitionTimer = 0;
      this.stageController.onExitState();
      // Leaving the intro stops its music.
      switch (previousState) {
      case 0:
         Sound.stopAll();
         break;
      default:
         break;
      }

      switch (currentState) {
      case 2:
         this.waitingRequest = false;
         this.splashImage = null;
         break;
      // States 119, 120 and 122 share one lazily created dialog box and set its text colour, text,
      // size and scroll bar before use.
      case 119:
         if (this.dialog == null) {
            this.dialog = new TextBox();
         }
         this.dialog.defaultColor = 0;
         this.dialog.setText(this.buyText);
         this.dialog.setMultilineText(220, 280);
         this.dialog.scrollBarWidth = 8;
         break;
      case 120:
         if (this.dialog == null) {
            this.dialog = new TextBox();
         }
         this.dialog.defaultColor = 16777215;
         this.dialog.setText(((HttpRequest) null).getResponse());
         this.dialog.setMultilineText(220, 280);
         this.dialog.scrollBarWidth = 8;
         break;
      case 121: {
         // Fills the activation request with fixed fields and the app property "key", starts it,
         // and restarts the dot animation used by state 121.
         HttpRequest httpRequest = null;
         httpRequest.clearParams();
         httpRequest.addParam("sender", "202");
         httpRequest.addParam("cpId", "YOUR_CP_ID");
         httpRequest.addParam("cpServiceId", "YOUR_CP_SERVICE_ID");
         httpRequest.addParam("fid", "1000");
         httpRequest.addParam("key", STA.instance.getAppProperty("key"));
         httpRequest.start2();
         this.dialogTick = 0;
         break;
      }
      case 122:
         Sound.stopAll();
         if (this.dialog == null) {
            this.dialog = new TextBox();
         }
         this.dialog.defaultColor = 16777215;
         this.dialog.setText(this.payText);
         this.dialog.setMultilineText(220, 280);
         this.dialog.scrollBarWidth = 8;
         break;
      case 123:
         Sound.stopAll();
         // The closing splash image is loaded once. If loading fails, the screen draws without it.
         if (this.splashImage == null) {
            try {
               this.splashImage = Image.createImage("/logo2/last.png");
            } catch (Exception e) {
            }
         }
         break;
      case 124:
         Sound.stopAll();
         break;
      case 125:
         GameScreen.setSuspended(false);
         Sound.stopAll();
         // Leaves the game for the game center; openGameCenter ends the application.
         this.openGameCenter();
         break;
      default:
         break;
      }

      switch (currentState) {
      case 0:
         Sound.playLoop(1);
         this.introPhase = 0;
         this.introDone = false;
         break;
      case 2:
         // Returning from the game screen frees its image banks
         if (previousState == 6) {
            this.battleScreen.releaseImages();
            Images.releaseSnapImage();
            Images.releaseBodyImage();
            Images.releaseChooseImage();
            Images.releaseHeadImage();
            Images.releaseGameMenuImage();
            SpriteGroup.releaseAll();
            Images.paiImage.release();
            Images.effectImage.release();
            Images.smallImage.release();
            Images.backImage.release();
         }

         Sound.playLoop(1);
         // gameView is created once with the soft key codes -6 and -7 and the full 240×320 area.
         // appHost is created and launched once.
         fromMainMenu = true;
         if (this.gameView == null) {
            this.gameView = new ChallengeRankScreen(STA.instance, STA.display, STA.screen, -6, -7, 240, 320, 20, 55, this);
         }

         if (this.appHost == null) {
            this.appHost = new AppMain(this);
            this.appHost.launchApp(STA.instance);
         }

         // Makes the menu recompute its badge on the next frame.
         this.needsInit = true;
         this.blinkCount = 0;
         // First-run notice: select item 1, save record bit 2065 so firstRun loads as false next
         // time, and show the notice once.
         if (!BattleScreen.firstPlay && this.firstRun) {
            this.selectedIndex = 1;
            this.firstRun = false;
            GameScreen.writeBits(1, 2065, 0);
            GameScreen.saveRecord();
            PopupDialog.showMessage("|03大头贴乐园|02已开放", -1);
         }
         break;
      case 3:
         Sound.playLoop(3);
         this.listTop = 0;
         break;
      case 6:
         // Entering the game drops the promo images and frees sprite groups and the backdrop.
         if (resourceImages != null) {
            resourceImages.setTransparent(true);
            resourceImages = null;
         }

         SpriteGroup.releaseAll();
         Images.backImage.release();
         break;
      case 11:
         this.textBox.defaultColor = 16777215;
         // Wraps the help text to the screen height minus two font lines; with fontHeight 16 that
         // is 288 px.
         this.textBox.setWrappedText(220, 320 - (GameScreen.fontHeight << 1), "\\", "|", false, true);
         this.textBox.scrollBarWidth = 5;
         break;
      case 13:
         Sound.playLoop(3);
         break;
      case 14:
         this.listTop = 0;
         Sound.playLoop(3);
         break;
      case 118:
         Sound.stopAll();

         try {
            // Opens the promo images on first entry. Ticks and the ticker restart, and the promo
            // begins at variant 1.
            if (resourceImages == null) {
               resourceImages = ResourceFile.open("qqpic", -1);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.logoVariant = 1;
         this.ticks = 0;
         this.logoScrollX = 206;
         break;
      default:
         break;
      }

      if (this.gameView != null) {
         this.gameView.onStateChanged(currentState);
      }

      this.stageController.onEnterState();
   }

   /**
    * Records a state change for applyPendingState. During a delayed transition only the last
    * requested state is kept, and it is applied five frames later.
    */
   public static void setState(int newState) {
      if (transitionDelayed) {
         queuedState = newState;
         return;
      }
      queueState(newState, true);
   }

   /**
    * Always marks the change to run its full exit and enter work. The immediate flag is not read.
    */
   private static void queueState(int newState, boolean immediate) {
      runStateChange = true;
      pendingState = newState;
   }

   /**
    * Draws six page dots spaced 10 px apart, centered on x 120, and blinks the one at index. Each
    * frame holds two dots side by side: the left half is the selected dot, the right half the
    * plain one. With a half width of 8, the dots start at x 91.
    */
   public static void drawPageDots(Graphics graphics, int y, int x, int index) {
      Images.smallImage.getFrame(86);
      int w = Images.smallImage.image.getWidth() / 2;
      int h = Images.smallImage.image.getHeight();
      int startX = 120 - (w + 50) / 2;
      for (int i = 0; i < 6; i++) {
         drawImageRegion(graphics, Images.smallImage.image, startX + i * 10, y, w, 0, w, h, 20);
      }
      if (selectorFrame < 4) {
         drawImageRegion(graphics, Images.smallImage.image, startX + index * 10, y, 0, 0, w, h, 20);
      }
      selectorFrame = (selectorFrame + 1) % 8;
   }

   /**
    * Side 0 draws the arrow as is, side 1 mirrored, and sides 2 and 3 rotated. Styles 4 and 6 add
    * one half of frame 6 on top, shifted 2 px for style 4.
    */
   public static void drawTabArrow(Graphics g, int x, int y, int side, int style) {
      Images.smallImage.getFrame(1);
      switch (side) {
      case 0:
         g.drawImage(Images.smallImage.image, x, y, 3);
         break;
      case 1:
         GameScreen.drawMirroredX(Images.smallImage.image, x, y, 3);
         break;
      case 2:
         GameScreen.drawRotated(Images.smallImage.image, x, y, 33, 5);
         break;
      case 3:
         GameScreen.drawRotated(Images.smallImage.image, x, y, 17, 6);
         break;
      default:
         break;
      }

      if (style == 4 || style == 6) {
         Images.smallImage.getFrame(6);
         int sw = Images.smallImage.image.getWidth() / 2;
         int sh = Images.smallImage.image.getHeight();
         drawImageRegion(g, Images.smallImage.image, x + (style == 4 ? 2 : 0), y, style == 4 ? 0 : sw, 0, sw, sh, 3);
      }
   }

   /**
    * Draws at the fixed height 62. Direction 0 mirrors the image, and styles 1 and 3 add the left
    * or right half of frame 3, shifted 2 px inward or outward.
    */
   public static void drawSpinner(Graphics g, int x, int y, int dir, int style) {
      Images.smallImage.getFrame(2);
      switch (dir) {
      case 0:
         GameScreen.drawMirroredX(Images.smallImage.image, x, 62, 3);
         break;
      case 1:
         g.drawImage(Images.smallImage.image, x, 62, 3);
         break;
      default:
         break;
      }

      if (style == 1 || style == 3) {
         Images.smallImage.getFrame(3);
         int sw = Images.smallImage.image.getWidth() / 2;
         int sh = Images.smallImage.image.getHeight();
         drawImageRegion(g, Images.smallImage.image, x + (style == 1 ? -2 : 2), 61, style == 1 ? 0 : sw, 0, sw, sh, 3);
      }
   }

   /**
    * Soft key frame at the bottom-left corner: the body is stretched to (width - 2) * 15 px and
    * the cap is drawn after it. A two-character label gets no stretch, and a four-character label
    * gets 30 px. highlight chooses frame 109 over 110.
    */
   private static void drawLeftFrame(boolean highlight, int width) {
      if (!highlight) {
         Images.smallImage.getFrame(110);
         if (width > 2) {
            drawImageRegion(GameScreen.graphics, Images.smallImage.image, 0, 320, 0, 0, (width - 2) * 15, Images.smallImage.image.getHeight(), 36);
         }

         GameScreen.graphics.drawImage(Images.smallImage.image, 0 + (width - 2) * 15, 320, 36);
         return;
      }
      Images.smallImage.getFrame(109);
      if (width > 2) {
         drawImageRegion(GameScreen.graphics, Images.smallImage.image, 0, 320, 0, 0, (width - 2) * 15, Images.smallImage.image.getHeight(), 36);
      }

      GameScreen.graphics.drawImage(Images.smallImage.image, 0 + (width - 2) * 15, 320, 36);
   }

   /**
    * Same as the left frame but anchored at the bottom-right and mirrored, so it grows leftward
    * from x 240.
    */
   private static void drawRightFrame(boolean highlight, int width) {
      if (!highlight) {
         Images.smallImage.getFrame(110);
         if (width > 2) {
            drawImageRegion(GameScreen.graphics, Images.smallImage.image, 240, 320, 0, 0, (width - 2) * 15, Images.smallImage.image.getHeight(), 40);
         }

         GameScreen.drawMirroredX(Images.smallImage.image, 240 - (width - 2) * 15, 320, 40);
         return;
      }
      Images.smallImage.getFrame(109);
      if (width > 2) {
         drawImageRegion(GameScreen.graphics, Images.smallImage.image, 240, 320, 0, 0, (width - 2) * 15, Images.smallImage.image.getHeight(), 40);
      }

      GameScreen.drawMirroredX(Images.smallImage.image, 240 - (width - 2) * 15, 320, 40);
   }

   /**
    * Left soft key, fire, or KEY_NUM5 (code 53).
    */
   public static boolean isConfirmKey() {
      return GameScreen.lastKeyCode == -6 || GameScreen.lastKeyCode == -5 || GameScreen.lastKeyCode == 53;
   }

   public static boolean isLeftKey() {
      return GameScreen.lastKeyCode == -6;
   }

   public static boolean isRightKey() {
      return GameScreen.lastKeyCode == -7;
   }

   /**
    * Draws the bottom soft key bar. Each frame width is the label length, at least 2. Frames are
    * drawn once in the opposite highlight under the tiled strip and again above it with the label,
    * so the strip sits between the two layers.
    */
   public static void drawSoftKeyBar(boolean showLeft, boolean showRight, String leftLabel, String rightLabel, boolean leftActive, boolean rightActive) {
      int leftWidth = 2;
      int rightWidth = 2;
      if (showLeft && leftLabel != null) {
         leftWidth = leftLabel.length();
      }

      if (leftWidth < 2) {
         leftWidth = 2;
      }

      if (showRight && rightLabel != null) {
         rightWidth = rightLabel.length();
      }

      if (rightWidth < 2) {
         rightWidth = 2;
      }

      if (showLeft) {
         drawLeftFrame(!leftActive, leftWidth);
      }

      if (showRight) {
         drawRightFrame(!rightActive, rightWidth);
      }

      Graphics g = GameScreen.graphics;
      Images.smallImage.getImage(18, (byte) -1, 40);
      int w = Images.smallImage.image.getWidth();
      int h = Images.smallImage.image.getHeight();
      g.setClip(0, 320 - h, 240, h);

      // Covers 240 px with whole tiles, rounding up; a 50 px tile needs 5.
      for (int i = 0; i < 240 / w + (240 % w != 0 ? 1 : 0); ++i) {
         g.drawImage(Images.smallImage.image, 0 + w * i, 320, 36);
      }

      g.setClip(0, 0, 240, 320);
      if (showLeft) {
         drawLeftFrame(leftActive, leftWidth);
         drawOutlinedText(GameScreen.graphics, leftLabel, 5, 318, 36, 13238031, 2032485, true);
      }

      if (showRight) {
         drawRightFrame(rightActive, rightWidth);
         drawOutlinedText(GameScreen.graphics, rightLabel, 235, 318, 40, 13238031, 2032485, true);
      }
   }

   public static void drawLeftSoftLabel(String text, int color) {
      GameScreen.graphics.setColor(color);
      GameScreen.graphics.drawString(text, 6, 301, 20);
   }

   private static void drawRightSoftLabel(String text, int color) {
      GameScreen.graphics.setColor(color);
      GameScreen.graphics.drawString(text, 234, 301, 24);
   }

   /**
    * Four copies offset by one pixel in the outline colour, then the text in the fill colour on
    * top. The useFont argument is not read.
    */
   public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int fillColor, int outlineColor, boolean useFont) {
      g.setColor(outlineColor);
      TextBox.drawText(text, x - 1, y, anchor, true);
      TextBox.drawText(text, x + 1, y, anchor, true);
      TextBox.drawText(text, x, y - 1, anchor, true);
      TextBox.drawText(text, x, y + 1, anchor, true);
      g.setColor(fillColor);
      TextBox.drawText(text, x, y, anchor, true);
   }

   public static void drawOutlinedTextPlain(Graphics g, String text, int x, int y, int anchor, int fillColor, int outlineColor) {
      g.setColor(outlineColor);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.drawString(text, x, y + 1, anchor);
      g.setColor(fillColor);
      g.drawString(text, x, y, anchor);
   }

   /**
    * Draws and runs one frame. gameView takes the whole frame while it is active. Otherwise the
    * current state draws and handles its keys, then follow the shared layers: gameView and stage
    * paints, the delayed-state countdown, a dim layer behind in-game popups, the popup, and the
    * transition on top.
    */
   public final void paintScreen(Graphics graphics) {
      if (this.gameView != null && this.gameView.active) {
         this.gameView.drawMessage(graphics);
         return;
      }

      switch (currentState) {
      case 119:
         graphics.setColor(15265527);
         graphics.fillRect(0, 0, 240, 320);
         this.dialog.drawLines(5, 10, false, 2);
         drawLeftSoftLabel("确认", 0);
         drawRightSoftLabel("返回", 0);
         // Keys are handled in the paint pass: the right soft key goes to the pay text, and the
         // left one resumes and starts activation.
         switch (GameScreen.lastKeyCode) {
         case -7:
            setState(122);
            break;
         case -6:
            GameScreen.setSuspended(false);
            setState(121);
            break;
         default:
            break;
         }
         break;
      case 120:
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         this.dialog.drawLines(5, 10, false, 2);
         // The labels and the confirm action depend on HttpRequest.busy. When it is set, confirm
         // leads to the menu if lastResult is 2 and into the game otherwise, and the dialog box is
         // dropped.
         if (HttpRequest.busy) {
            drawLeftSoftLabel("继续", 16777215);
         } else {
            drawLeftSoftLabel("重试", 16777215);
            drawRightSoftLabel("返回", 16777215);
         }

         switch (GameScreen.lastKeyCode) {
         case -7:
            if (!HttpRequest.busy) {
               setState(2);
            }
            break;
         case -6:
         case -5:
         case 53:
            if (HttpRequest.busy) {
               if (lastResult == 2) {
                  setState(2);
               } else {
                  setState(6);
                  this.battleScreen.goToState(9);
               }

               this.dialog = null;
               break;
            }
            setState(122);
            break;
         default:
            break;
         }
         break;
      case 121: {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         graphics.setColor(16777215);
         int lineHeight = GameScreen.fontHeight;
         int textY = 160 - lineHeight;
         graphics.drawString("激活中", 120, textY, 17);
         // dialogTick runs 0..29, and tick / 5 draws up to five dots 8 px apart; for example, tick
         // 17 shows three.
         ++this.dialogTick;
         this.dialogTick %= 30;

         for (int i = 0; i < this.dialogTick / 5; ++i) {
            graphics.fillRect(103 + (i << 3), textY + lineHeight + 5, 2, 2);
         }
         break;
      }
      case 122:
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         this.dialog.drawLines(5, 10, false, 2);
         drawLeftSoftLabel("确认", 16777215);
         drawRightSoftLabel("返回", 16777215);
         switch (GameScreen.lastKeyCode) {
         case -7:
            setState(2);
            break;
         case -6:
            setState(119);
            break;
         default:
            break;
         }
         break;
      case 123:
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         if (this.splashImage != null) {
            graphics.drawImage(this.splashImage, 120, 0, 17);
         }

         graphics.setColor(16777215);
         graphics.drawString("wap.example", 120, 161, 17);
         graphics.drawString("尽在游戏频道", 120, 133, 17);
         graphics.drawString("更多精彩游戏", 120, 115, 17);
         drawRightSoftLabel("退出", 16777215);
         switch (GameScreen.lastKeyCode) {
         case -7:
            GameScreen.requestStop();
            break;
         default:
            break;
         }
         break;
      case 124:
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         graphics.setColor(16777215);
         graphics.drawString("确认退出？", 120, 151, 17);
         drawLeftSoftLabel("是", 16777215);
         drawRightSoftLabel("否", 16777215);
         switch (GameScreen.lastKeyCode) {
         case -7:
            setState(2);
            break;
         case -6:
         case -5:
         case 53:
            setState(123);
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

      switch (currentState) {
      case 0:
         this.drawIntroScreen(GameScreen.graphics);
         if (this.introDone) {
            // Once the intro loops, any key value other than 268435455 opens the menu.
            if (GameScreen.lastKeyCode != 268435455) {
               setState(2);
            }

            // The key prompt shows on frames 0..3 of every 8.
            if (animFrame < 4) {
               GameScreen.graphics.drawImage(SpriteGroup.loadBank(Images.menuBank).getFrame(19), 120, 270, 17);
            }

            animFrame = ++animFrame & 7;
            break;
         }
         Images.smallImage.getFrame(58);
         GameScreen.graphics.drawImage(Images.smallImage.image, 240, 320, 40);
         // The right soft key skips straight to the looping part of the intro.
         if (GameScreen.lastKeyCode == -7) {
            this.introDone = true;
            this.introPhase = 89;
         }
         break;
      case 2: {
         // Items map one-to-one to row numbers in the menu strip and to the actions below.
         int[] items = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
         if (this.needsInit) {
            // The badge blinks on item 1, and on item 2 once purchased or item 0 before. Item 1
            // uses badge art 0, and the others use art 3.
            this.blinkOn = items[this.selectedIndex] == 1 || (purchased ? items[this.selectedIndex] == 2 : items[this.selectedIndex] == 0);
            this.blinkState = items[this.selectedIndex] == 1 ? 0 : 3;
            this.needsInit = false;
         }

         int count = items.length;
         int chosen = -1;
         // Keys are ignored while a popup, transition, confirm blink or slide is running, so a
         // slide always completes before the next one starts.
         if (!PopupDialog.isActive() && !ScreenTransition.isActive() && !this.confirming && !this.isMoving) {
            switch (GameScreen.lastKeyCode) {
            case -7:
               Sound.stopAll();
               setState(118);
               this.exitAfterPromo = false;
               break;
            case -6:
            case -5:
            case 53:
               playSoundForKey(1);
               this.moveDir = 53;
               this.confirming = true;
               this.confirmTimer = 0;
               break;
            case -4:
            case 54: {
               playSoundForKey(0);
               this.isMoving = true;
               this.moveDir = 54;
               // The badge for the item the slide will reach is computed now. Adding count before
               // the modulo keeps index 0 minus 1 at 9.
               int next = (this.selectedIndex + 1 + count) % count;
               this.blinkOn = items[next] == 1 || (purchased ? items[next] == 2 : items[next] == 0);
               this.blinkState = items[next] == 1 ? 0 : 3;
               this.blinkCount = 0;
               break;
            }
            case -3:
            case 52: {
               playSoundForKey(0);
               this.isMoving = true;
               this.moveDir = 52;
               int next = (this.selectedIndex - 1 + count) % count;
               this.blinkOn = items[next] == 1 || (purchased ? items[next] == 2 : items[next] == 0);
               this.blinkState = items[next] == 1 ? 0 : 3;
               this.blinkCount = 0;
               break;
            }
            default:
               break;
            }
         }

         // A choice is acted on after six frames, so the confirm blink is always seen first.
         if (this.confirming) {
            ++this.confirmTimer;
            if (this.confirmTimer >= 6) {
               this.confirming = false;
               chosen = this.selectedIndex;
            }
         }

         if (chosen != -1) {
            // Item 5 opens settings (13), 7 help (3) and 8 about (14). Item 9 shows the promo with
            // exitAfterPromo set. Items 1 and 2 first need the first game played or the purchase
            // made.
            switch (items[chosen]) {
            case 0:
               ScreenTransition.start(0, 3);
               break;
            case 1:
               if (BattleScreen.firstPlay) {
                  PopupDialog.showMessage("请先选择|03进入游戏|02开始体验", -1);
                  break;
               }
               ScreenTransition.start(1, 3);
               break;
            case 2:
               if (!purchased) {
                  PopupDialog.showMessage("请先选择|03进入游戏|02开始体验", -1);
                  break;
               }
               Sound.stopAll();
               this.gameView.openChallenge();
               break;
            case 3:
               PopupDialog.showConfirm(10, "连接QQ游戏中心会退出游戏，确定？", "确定", "取消");
               break;
            case 4:
               Sound.stopAll();
               this.gameView.openRankList(0);
               break;
            case 5:
               ScreenTransition.startAt(13);
               break;
            case 6:
               Sound.stopAll();
               this.gameView.openForum(0);
               break;
            case 7:
               ScreenTransition.startAt(3);
               break;
            case 8:
               ScreenTransition.startAt(14);
               break;
            case 9:
               Sound.stopAll();
               setState(118);
               this.exitAfterPromo = true;
               break;
            case 10:
               setState(125);
               break;
            default:
               break;
            }
         }

         GameScreen.fillScreen(0);
         this.drawIntroScreen(graphics);
         // Before frame 3 the badge is drawn under the menu frame, and from frame 3 over it.
         if (this.blinkOn && this.blinkCount <= 2) {
            drawMenuBadge(graphics, this.blinkCount, this.blinkState);
         }

         drawMirroredQuarters(graphics, Images.images[Images.menuBank].getFrame(11), 120, 263);
         // Running light of colored dots around the menu frame
         if (!this.confirming || this.confirmTimer % 2 != 0) {
            // The base colour shifts by animFrame / 3. With animFrame 0..8, the three-colour
            // pattern moves one dot every three frames.
            int colorStep = animFrame / 3;
            boolean allLit = this.confirming && this.confirmTimer % 2 == 1;
            // The lights go clockwise around a frame from (65, 247): 16 dots along the top, a
            // corner, 3 down the right, a corner, 16 along the bottom, a corner, 3 up the left and
            // a last corner. The x and y arithmetic walks that path.
            int x = 65;
            int y = 247;

            for (int i = 0; i < 16; ++i) {
               fillColorRect(graphics, x, 247, 5, 2, pickStripeColor(colorStep, allLit));
               ++colorStep;
               x += 7;
            }

            drawCornerMarks(graphics, x, 247, 5, 5, pickStripeColor(colorStep, allLit), 0);
            ++colorStep;
            x += 4;
            y += 7;

            for (int i = 0; i < 3; ++i) {
               fillColorRect(graphics, x, y, 2, 5, pickStripeColor(colorStep, allLit));
               ++colorStep;
               y += 7;
            }

            x -= 4;
            drawCornerMarks(graphics, x, 275, 5, 5, pickStripeColor(colorStep, allLit), 3);
            ++colorStep;
            x -= 7;
            y += 3;

            for (int i = 0; i < 16; ++i) {
               fillColorRect(graphics, x, 278, 5, 2, pickStripeColor(colorStep, allLit));
               ++colorStep;
               x -= 7;
            }

            y -= 3;
            drawCornerMarks(graphics, x, 275, 5, 5, pickStripeColor(colorStep, allLit), 2);
            ++colorStep;
            --x;
            y -= 7;

            for (int i = 0; i < 3; ++i) {
               fillColorRect(graphics, x, y, 2, 5, pickStripeColor(colorStep, allLit));
               ++colorStep;
               y -= 7;
            }

            ++x;
            drawCornerMarks(graphics, x, 247, 5, 5, pickStripeColor(colorStep, allLit), 1);
         }

         // cursorTick / 2 gives sweep steps 0..4. An arrow shows fully pressed for the first three
         // frames of a slide in its direction.
         this.drawSoftSlider(graphics, 43, 263, 0, this.cursorTick / 2, this.isMoving && this.moveDir == 52 && this.moveStep <= 2);
         this.drawSoftSlider(graphics, 197, 263, 1, this.cursorTick / 2, this.isMoving && this.moveDir == 54 && this.moveStep <= 2);
         if (this.blinkOn && this.blinkCount >= 3) {
            drawMenuBadge(graphics, this.blinkCount, this.blinkState);
         }

         if (this.blinkOn) {
            ++this.blinkCount;
         }

         // Frame 4 stacks 11 item labels; the selected item's row is cut out at row * rowHeight.
         Image image = Images.images[Images.menuBank].getFrame(4);
         int width = image.getWidth();
         int rowHeight = image.getHeight() / 11;
         if (!this.isMoving) {
            if (!this.confirming || this.confirmTimer % 2 != 0) {
               drawImageRegion(graphics, image, 120, 263, 0, items[this.selectedIndex] * rowHeight, width, rowHeight, 3);
            }
         } else {
            // During a slide the current label and its neighbour are drawn inside the menu window,
            // each clipped to its own label cell.
            graphics.setClip(59, 244, 122, 39);

            for (int i = 0; i < 2; ++i) {
               // The neighbour starts one label width plus 35 px to the side and moves in with
               // slideOffset. With a width of 80, the offset moves 20 px a frame and stops at
               // ±115.
               int x = 120 + (this.moveDir == 54 ? i * (width + 35) : -i * (width + 35)) + this.slideOffset;
               int offsetY = items[(this.selectedIndex + (this.moveDir == 52 ? -i : i) + count) % count] * rowHeight;
               int clipX = graphics.getClipX();
               int clipY = graphics.getClipY();
               int clipWidth = graphics.getClipWidth();
               int clipHeight = graphics.getClipHeight();
               int left = x - (width >> 1);
               int top = 263 - (rowHeight >> 1);
               graphics.clipRect(left, top, width, rowHeight);
               graphics.drawImage(image, left, top - offsetY, 20);
               graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }

            graphics.setClip(0, 0, 240, 320);
            if (this.moveDir == 54) {
               this.slideOffset -= width / 4;
               if (this.slideOffset <= -(width + 35)) {
                  this.slideOffset = -(width + 35);
               }
            } else {
               this.slideOffset += width / 4;
               if (this.slideOffset >= width + 35) {
                  this.slideOffset = width + 35;
               }
            }
         }

         // After six frames the slide ends and the index wraps.
         if (this.isMoving) {
            ++this.moveStep;
            if (this.moveStep >= 6) {
               this.isMoving = false;
               this.moveStep = 0;
               this.slideOffset = 0;
               if (this.moveDir == 52) {
                  this.selectedIndex = GameScreen.wrapDown(this.selectedIndex, count, true);
               } else {
                  this.selectedIndex = GameScreen.wrapUp(this.selectedIndex, count, true);
               }
            }
         }

         this.cursorTick = (this.cursorTick + 1) % 10;
         animFrame = ++animFrame % 9;
         Image corner = Images.images[Images.menuBank].getFrame(9);
         int cornerWidth = corner.getWidth();
         int cornerHeight = corner.getHeight();
         graphics.drawImage(corner, 240, 320, 40);
         // The corner highlight shows for 3 frames of every 6.
         if (this.pulse % 6 < 3) {
            drawMirroredQuarters(graphics, Images.images[Images.menuBank].getFrame(10), 240 - cornerWidth / 2, 320 - cornerHeight / 2);
         }

         ++this.pulse;
         break;
      }
      case 3: {
         drawBackdrop(graphics);
         drawTopBanner();
         drawHeaderBar(graphics, 1);
         graphics.setClip(0, 65, 240, 215);
         // Whole lines that fit in the 215 px text area; with 20 px lines that is 10.
         int pageLines = 215 / TextBox.getDefaultLineHeight(true);
         graphics.setColor(16777215);

         for (int i = this.listTop; i < Math.min(pageLines + this.listTop, this.textBox.getLineCount()); ++i) {
            TextBox.drawText(this.textBox.getLine(i), 20, 65 + (i - this.listTop) * TextBox.getDefaultLineHeight(true), 20, true);
         }

         graphics.setClip(0, 0, 240, 320);
         int barHeight = pageLines * TextBox.getDefaultLineHeight(true);
         graphics.setColor(9987788);
         graphics.drawRect(224, 65, 9, barHeight);
         // Thumb position and size are proportional. With 10 lines a page and a 200 px bar, 40
         // lines at listTop 15 give the top 66 + 75 = 141 and a height of 50.
         graphics.fillRect(226, 66 + barHeight * this.listTop / this.textBox.getLineCount(), 6, barHeight * pageLines / this.textBox.getLineCount());
         drawArrow(graphics, 228, 70, 33, 2);
         drawArrow(graphics, 228, barHeight + 65 - 5, 17, 3);
         drawSoftKeyBar(false, true, "确定", "返回", isConfirmKey(), isRightKey());
         if (!ScreenTransition.isActive()) {
            // After more than 5 idle frames the held key is used, so holding up or down scrolls
            // every frame; otherwise only fresh presses count.
            switch (GameScreen.idleFrames > 5 ? GameScreen.pressedKey : GameScreen.lastKeyCode) {
            case -2:
            case 56:
               ++this.listTop;
               if (this.listTop > this.textBox.getLineCount() - pageLines) {
                  this.listTop = this.textBox.getLineCount() - pageLines;
               }
               break;
            case -1:
            case 50:
               --this.listTop;
               if (this.listTop < 0) {
                  this.listTop = 0;
               }
               break;
            default:
               break;
            }

            switch (GameScreen.lastKeyCode) {
            case -7:
               playSoundForKey(1);
               // Reached from the menu, it transitions back there. Otherwise it returns to the
               // game in battle state 10.
               if (fromMainMenu) {
                  ScreenTransition.startAt(2);
                  break;
               }
               setState(6);
               this.battleScreen.goToState(10);
               break;
            case -4:
            case 54:
               this.scrollPos = GameScreen.wrapUp(this.scrollPos, 0, false);
               break;
            case -3:
            case 52:
               this.scrollPos = GameScreen.wrapDown(this.scrollPos, 0, false);
               break;
            default:
               break;
            }
         }
         break;
      }
      case 6:
         this.battleScreen.advance();
         this.battleScreen.paintScene(graphics);
         break;
      case 7:
         this.drawAnchorTestScreen(graphics);
         break;
      case 8:
         this.drawKeyTestScreen(graphics);
         break;
      case 9:
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         graphics.setColor(16777215);
         graphics.drawString("7,9,*,0,#测试", 120, 160, 17);
         drawRightSoftLabel("返回", 16777215);
         PopupDialog.handleKeyState();
         if (!PopupDialog.isActive()) {
            switch (GameScreen.lastKeyCode) {
            case -7:
               PopupDialog.dismiss();
               setState(2);
               break;
            default:
               break;
            }
         }
         break;
      case 10:
         this.drawDebugPanel(graphics);
         break;
      case 11:
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         graphics.setColor(16777215);
         this.textBox.drawLinesAligned(10, GameScreen.fontHeight, 20, false, true, 2, null);
         switch (GameScreen.lastKeyCode) {
         case -7:
            setState(2);
            break;
         default:
            break;
         }
         break;
      case 13: {
         this.menuCursor = 0;
         drawBackdrop(graphics);
         drawTopBanner();
         drawHeaderBar(graphics, 2);
         Images.smallImage.getFrame(108);
         int height = Images.smallImage.image.getHeight();

         for (int i = 0; i < 1; ++i) {
            graphics.drawImage(Images.smallImage.image, 60, 135 + 0, 17);
         }

         int barBottom = height + 135 - 1;
         graphics.setColor(47086);
         // Gain moves in steps of 20 from 0 to 100, so 60 fills three bars.
         int filledBars = GameScreen.soundGain / 20;

         for (int i = 0; i < 5; ++i) {
            // Outline heights are 6, 11, 16, 21 and 26 px, all resting on barBottom.
            graphics.drawRect(132 + i * 10, barBottom - 26 + (4 - i) * 5, 4, 26 - (4 - i) * 5);
         }

         if (GameScreen.soundGain > 0) {
            Images.smallImage.getFrame(112);

            for (int i = 0; i < filledBars; ++i) {
               drawImageRegion(graphics, Images.smallImage.image, 132 + i * 10, barBottom, i * 5, 0, 5, Images.smallImage.image.getHeight(), 36);
            }
         }

         // Each arrow moves 3 px outward on the frame its key is pressed.
         drawArrow(graphics, 120 - (GameScreen.lastKeyCode != 52 && GameScreen.lastKeyCode != -3 ? 0 : 3), 135 + height / 2 + 0 * (height + 65), 10, 0);
         drawArrow(graphics, 190 + (GameScreen.lastKeyCode != 54 && GameScreen.lastKeyCode != -4 ? 0 : 3), 135 + height / 2 + 0 * (height + 65), 6, 1);
         drawSoftKeyBar(false, true, "", "返回", isConfirmKey(), isRightKey());
         if (!ScreenTransition.isActive()) {
            switch (GameScreen.lastKeyCode) {
            case -7:
               playSoundForKey(1);
               if (fromMainMenu) {
                  ScreenTransition.startAt(2);
               } else {
                  setState(6);
                  this.battleScreen.goToState(10);
               }

               // Leaving saves difficulty and gain to the same bits onPhaseChange reads.
               GameScreen.writeBits(difficulty, 33, 0);
               GameScreen.writeBits(GameScreen.soundGain, 17, 0);
               GameScreen.saveRecord();
               break;
            case -4:
            case 54: {
               int oldGain = GameScreen.soundGain;
               GameScreen.soundGain += 20;
               if (GameScreen.soundGain >= 100) {
                  GameScreen.soundGain = 100;
               }

               Sound.setVolume(GameScreen.soundGain, GameScreen.soundGain);
               // Music restarts only when the sound goes up from mute.
               if (oldGain == 0) {
                  Sound.playLoop(3);
               }

               break;
            }
            case -3:
            case 52:
               GameScreen.soundGain -= 20;
               if (GameScreen.soundGain <= 0) {
                  GameScreen.soundGain = 0;
               }

               Sound.setVolume(GameScreen.soundGain, GameScreen.soundGain);
               break;
            default:
               break;
            }
         }
         break;
      }
      case 14: {
         drawBackdrop(graphics);
         drawTopBanner();
         drawHeaderBar(graphics, 0);
         // Every line starts at the x that centers the widest line.
         int textX = 120 - TextBox.getStringWidth(this.aboutText.getLine(this.aboutLine), true) / 2;
         graphics.setClip(0, 65, 240, 215);
         int pageLines = 215 / TextBox.getDefaultLineHeight(true);
         graphics.setColor(16777215);

         for (int i = this.listTop; i < Math.min(pageLines + this.listTop, this.aboutText.getLineCount()); ++i) {
            TextBox.drawText(this.aboutText.getLine(i), textX, 65 + (i - this.listTop) * TextBox.getDefaultLineHeight(true), 20, true);
         }

         graphics.setClip(0, 0, 240, 320);
         int barHeight = pageLines * TextBox.getDefaultLineHeight(true);
         // The scroll bar and downward scrolling exist only when the text is longer than one page.
         if (pageLines < this.aboutText.getLineCount()) {
            graphics.setColor(9987788);
            graphics.drawRect(224, 65, 9, barHeight);
            graphics.fillRect(226, 66 + barHeight * this.listTop / this.aboutText.getLineCount(), 6, Math.min(barHeight * pageLines / this.aboutText.getLineCount(), barHeight));
            drawArrow(graphics, 228, 70, 33, 2);
            drawArrow(graphics, 228, barHeight + 65 - 5, 17, 3);
         }

         drawSoftKeyBar(false, true, "确定", "返回", isConfirmKey(), isRightKey());
         if (!ScreenTransition.isActive()) {
            switch (GameScreen.idleFrames > 5 ? GameScreen.pressedKey : GameScreen.lastKeyCode) {
            case -2:
            case 56:
               if (pageLines < this.aboutText.getLineCount()) {
                  ++this.listTop;
                  if (this.listTop > this.aboutText.getLineCount() - pageLines) {
                     this.listTop = this.aboutText.getLineCount() - pageLines;
                  }
               }
               break;
            case -1:
            case 50:
               --this.listTop;
               if (this.listTop < 0) {
                  this.listTop = 0;
               }
               break;
            default:
               break;
            }

            switch (GameScreen.lastKeyCode) {
            case -7:
               playSoundForKey(1);
               // Goes back to whichever screen opened the about page.
               ScreenTransition.startAt(previousState);
               break;
            default:
               break;
            }
         }
         break;
      }
      case 118: {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         graphics.drawImage(resourceImages.getFrame(3), 0, 0, 20);
         graphics.drawImage(resourceImages.getFrame(2), 0, 320, 36);
         graphics.drawImage(resourceImages.getFrame(5), 239, 320 - resourceImages.getFrame(2).getHeight(), 40);
         graphics.drawRegion(resourceImages.getFrame(5), 0, 0, resourceImages.getFrame(5).getWidth(), resourceImages.getFrame(5).getHeight(), 2, 1,
               320 - resourceImages.getFrame(2).getHeight(), 36);
         graphics.drawImage(resourceImages.getFrame(11), 1, 22, 17);
         graphics.drawImage(resourceImages.getFrame(11), 239, 22, 24);
         Image ticker = resourceImages.getFrame(19);
         graphics.setClip(0, 5, 240, ticker.getHeight());
         graphics.setColor(16777215);
         graphics.drawImage(ticker, this.logoScrollX, 5, 20);
         // Moves 2 px once every four frames, because animPhase is 0 only one frame in four.
         if (this.animPhase == 0) {
            this.logoScrollX -= 2;
         }

         if (this.logoScrollX < -ticker.getWidth()) {
            this.logoScrollX = 240;
         }

         graphics.setClip(0, 0, 240, 320);
         // ticks stops at 20. The corner art slides in at ticks 5 and 10, and the overlay skips
         // ticks 12 and 15 to flicker.
         if (this.ticks < 20) {
            ++this.ticks;
         }

         if (this.ticks < 5) {
            graphics.drawImage(resourceImages.getFrame(15), 19, -49, 20);
         } else if (this.ticks < 10) {
            graphics.drawImage(resourceImages.getFrame(15), 4, -34, 20);
         } else {
            graphics.drawImage(resourceImages.getFrame(15), -16, -14, 20);
            if (this.ticks != 12 && this.ticks != 15) {
               graphics.drawImage(resourceImages.getFrame(16), 3, 3, 20);
               graphics.drawImage(resourceImages.getFrame(16), 3, 3, 20);
            }
         }

         ++this.animPhase;
         this.animPhase &= 3;
         graphics.drawRegion(resourceImages.getFrame(8), 0, this.animPhase < 2 ? 0 : resourceImages.getFrame(8).getHeight() / 2, resourceImages.getFrame(8).getWidth(),
               resourceImages.getFrame(8).getHeight() / 2, 0, 0, 320, 36);
         graphics.drawImage(resourceImages.getFrame(7), 1 + (this.animPhase < 2 ? 0 : 2), 313, 36);
         graphics.drawImage(resourceImages.getFrame(9), 21, 314 + (this.animPhase < 2 ? 0 : 2), 36);
         graphics.drawRegion(resourceImages.getFrame(17), this.exitAfterPromo ? resourceImages.getFrame(17).getWidth() / 2 : 0, 0, resourceImages.getFrame(17).getWidth() / 2,
               resourceImages.getFrame(17).getHeight(), 0, 236, 316, 40);
         drawOutlinedTextPlain(graphics,
               this.logoVariant == 1 ? "新宠物连连看2012"
               : this.logoVariant == 2 ? "黄金矿工2"
               : this.logoVariant == 3 ? "三国塔防-曹操传" : "", 120, 37, 17, 4390656, 1441870);
         Image picture = resourceImages.getFrame(12 + this.logoVariant - 1);
         int width = picture.getWidth();
         int height = picture.getHeight();
         graphics.drawImage(picture, 120, 70, 17);
         graphics.setClip(120 - width / 2, 70, width, height);
         graphics.setColor(0);
         // Dissolve the picture in 30x32 tiles as the timer advances
         int tilesX = width / 30 + (width % 30 != 0 ? 1 : 0);
         int tilesY = height / 32 + (height % 32 != 0 ? 1 : 0);

         for (int tx = 0; tx < tilesX; ++tx) {
            for (int ty = 0; ty < tilesY; ++ty) {
               // Black tiles shrink as the timer grows, and tiles further down and right last
               // longer. Tile (0, 0) is full until timer 3, 23 px wide at timer 10, and gone at
               // 33.
               int tileW = tx + ty + 30 - transitionTimer + 3;
               int tileH = tx + ty + 32 - transitionTimer + 3;
               if (tileW >= 0 && tileH >= 0) {
                  if (tileW > 30) {
                     tileW = 30;
                  }

                  if (tileH > 32) {
                     tileH = 32;
                  }

                  graphics.fillRect((240 - width) / 2 + tx * 30 + (30 - tileW >> 1), 70 + (ty << 5) + (32 - tileH >> 1), tileW, tileH);
               }
            }
         }

         graphics.setClip(0, 0, 240, 320);
         ++transitionTimer;
         // The snake and its box are set up once, from the first picture's size, with every point
         // at the top-left corner.
         if (this.pathPoints == null) {
            this.pathPoints = new int[16][2];
            this.pathDx = 0;
            this.pathDy = 2;
            this.bannerLeft = (240 - picture.getWidth()) / 2 - 3;
            this.bannerTop = 67;
            this.bannerRight = (240 + picture.getWidth()) / 2;
            this.bannerBottom = 70 + picture.getHeight();

            for (int i = 0; i < this.pathPoints.length; ++i) {
               this.pathPoints[i][0] = (240 - picture.getWidth()) / 2 - 3;
               this.pathPoints[i][1] = 67;
            }
         }

         // Snake of dots running around the picture frame
         for (int step = 0; step < 3; ++step) {
            // Turn rules: near the top-left corner go down, at the bottom go right, at the right
            // edge go up, and along the top go left. The head circles the picture
            // counterclockwise, three 2 px moves per frame.
            if (this.pathPoints[0][0] < this.bannerLeft + 2 && this.pathPoints[0][1] < this.bannerTop + 10) {
               this.pathDx = 0;
               this.pathDy = 2;
            } else if (this.pathPoints[0][1] <= this.bannerTop && this.pathPoints[0][0] < this.bannerRight + 10) {
               this.pathDx = -2;
               this.pathDy = 0;
            }

            if (this.pathPoints[0][0] >= this.bannerRight && this.pathPoints[0][1] > this.bannerBottom - 10) {
               this.pathDx = 0;
               this.pathDy = -2;
            } else if (this.pathPoints[0][1] >= this.bannerBottom && this.pathPoints[0][0] > this.bannerLeft - 10) {
               this.pathDx = 2;
               this.pathDy = 0;
            }

            this.pathPoints[0][0] += this.pathDx;
            this.pathPoints[0][1] += this.pathDy;

            // Each point takes the place of the one ahead, so the body trails the head by one move
            // per point.
            for (int i = this.pathPoints.length - 1; i >= 1; --i) {
               this.pathPoints[i][0] = this.pathPoints[i - 1][0];
               this.pathPoints[i][1] = this.pathPoints[i - 1][1];
            }

            // The tail's position shows which sides are finished, and those sides are painted
            // solid: the left side first, then the bottom, the right, and part of the top.
            int[] tail = this.pathPoints[this.pathPoints.length - 1];
            if (tail[0] == this.bannerLeft) {
               graphics.setColor(16737843);
               graphics.fillRect(this.bannerLeft, this.bannerTop, 2, tail[1] - this.bannerTop);
            } else if (tail[1] == this.bannerBottom + 1) {
               graphics.setColor(16737843);
               graphics.fillRect(this.bannerLeft, this.bannerTop, 2, this.bannerBottom + 1 - this.bannerTop);
               graphics.fillRect(this.bannerLeft, this.bannerBottom + 1, tail[0] - this.bannerLeft, 2);
            } else if (tail[0] == this.bannerRight + 1) {
               graphics.setColor(16737843);
               graphics.fillRect(this.bannerLeft, this.bannerTop, 2, this.bannerBottom + 1 - this.bannerTop);
               graphics.fillRect(this.bannerLeft, this.bannerBottom + 1, this.bannerRight + 3 - this.bannerLeft, 2);
               graphics.fillRect(this.bannerRight + 1, tail[1], 2, this.bannerBottom + 1 - tail[1]);
            } else if (tail[1] == this.bannerTop) {
               graphics.setColor(16737843);
               graphics.fillRect(this.bannerLeft, this.bannerTop, 2, this.bannerBottom + 1 - this.bannerTop);
               graphics.fillRect(this.bannerLeft, this.bannerBottom + 1, this.bannerRight + 3 - this.bannerLeft, 2);
               graphics.fillRect(this.bannerRight + 1, this.bannerTop, 2, this.bannerBottom + 1 - this.bannerTop);
               graphics.fillRect(tail[0], this.bannerTop, this.bannerRight + 3 - tail[0], 2);
            }

            for (int i = 0; i < this.pathPoints.length; ++i) {
               // The colour offset steps once per two points from the tail toward the head.
               graphics.setColor(16737843 + (this.pathPoints.length - i) / 2 * 4864);
               graphics.fillRect(this.pathPoints[i][0], this.pathPoints[i][1], 2, 2);
            }

            // While the head is within the first 18 px past the top-left corner, a double white
            // frame flashes.
            if (this.pathPoints[0][0] >= this.bannerLeft + 2 && this.pathPoints[0][0] <= this.bannerLeft + 20 && this.pathPoints[0][1] < this.bannerTop + 10) {
               graphics.setColor(16777215);
               graphics.drawRect((240 - picture.getWidth()) / 2 - 2, 68, picture.getWidth() + 1 + 2, picture.getHeight() + 1 + 2);
               graphics.drawRect((240 - picture.getWidth()) / 2 - 3, 67, picture.getWidth() + 5, picture.getHeight() + 5);
            }

            // When a lap ends at the top-left, the next promo starts and the dissolve restarts; 3
            // wraps to 1.
            if (!PopupDialog.isActive() && this.pathPoints[0][0] == this.bannerLeft + 2 && this.pathPoints[0][1] < this.bannerTop + 10) {
               this.logoVariant = this.logoVariant == 3 ? 1 : this.logoVariant + 1;
               transitionTimer = 0;
            }
         }

         graphics.setColor(16777215);
         graphics.fillRect(this.bannerLeft + 2, this.bannerBottom - 10, 56, 10);
         Image digits = resourceImages.getFrame(10);

         // Three indicator boxes at an 18 px pitch. The current one is coloured and marked, and
         // digit frame 10 supplies 4 px glyphs at column i * 4.
         for (int i = 0; i < 3; ++i) {
            if (this.logoVariant - 1 == i) {
               graphics.setColor(16711680);
            } else {
               graphics.setColor(3355443);
            }

            graphics.fillRect(this.bannerLeft + i * 18 + 4, this.bannerBottom - 9, 17, 8);
            if (this.logoVariant - 1 == i) {
               graphics.drawImage(resourceImages.getFrame(18), this.bannerLeft + i * 18 + 10, this.bannerBottom - 9, 36);
            }

            drawImageRegion(graphics, digits, this.bannerLeft + i * 18 + 10, this.bannerBottom - 7, i << 2, 0, 4, 5, 20);
         }

         graphics.setColor(16777215);
         graphics.drawRect((240 - picture.getWidth()) / 2 - 1, 69, picture.getWidth() + 1, picture.getHeight() + 1);
         graphics.drawRect((240 - picture.getWidth()) / 2 - 4, 66, picture.getWidth() + 7, picture.getHeight() + 7);
         int leftX = (240 - picture.getWidth()) / 2 - 5;
         int rightX = (240 + picture.getWidth()) / 2 + 5;
         int arrowY = 70 + picture.getHeight() / 2;
         graphics.drawImage(resourceImages.getFrame(1), leftX - (arrowDir == 1 ? 5 : 0), arrowY, 10);
         graphics.drawRegion(resourceImages.getFrame(1), 0, 0, resourceImages.getFrame(1).getWidth(), resourceImages.getFrame(1).getHeight(), 3,
               rightX + (arrowDir == 2 ? 5 : 0), arrowY, 6);
         graphics.drawRegion(resourceImages.getFrame(0), 0, 0, resourceImages.getFrame(0).getWidth() / 2, resourceImages.getFrame(0).getHeight(), 0,
               leftX - (arrowDir == 1 ? 5 : 0) - 5, arrowY, 10);
         graphics.drawRegion(resourceImages.getFrame(0), resourceImages.getFrame(0).getWidth() / 2, 0, resourceImages.getFrame(0).getWidth() / 2,
               resourceImages.getFrame(0).getHeight(), 0, rightX + (arrowDir == 2 ? 5 : 0) + 5, arrowY, 6);
         int lineY = 70 + resourceImages.getFrame(12).getHeight() + 15;

         for (int i = 0; i < 3; ++i) {
            drawOutlinedTextPlain(graphics, this.promoBlurbs[this.logoVariant - 1][i], 120, lineY, 17, 16773376, 1441870);
            lineY = lineY + 18 + 5;
         }

         // The arrow offset from a key press takes effect on the next frame, then clears.
         arrowDir = 0;
         if (!PopupDialog.isActive()) {
            switch (GameScreen.lastKeyCode) {
            case -7:
               // Opened from the menu's exit entry, the right soft key ends the application.
               // Otherwise it returns to the menu and releases the promo images.
               if (this.exitAfterPromo) {
                  STA.instance.notifyDestroyed();
                  break;
               }
               setState(2);
               resourceImages.release();
               break;
            case -6:
               openDownloadPage();
               break;
            case -5:
            case 53:
               openDownloadPage();
               break;
            case -4:
            case 54:
               // Manual switching moves the snake head back to the top-left corner and restarts
               // the dissolve; left from 1 wraps to 3.
               this.logoVariant = this.logoVariant == 3 ? 1 : this.logoVariant + 1;
               arrowDir = 2;
               this.pathPoints[0][0] = (240 - picture.getWidth()) / 2 - 3;
               this.pathPoints[0][1] = this.bannerTop;
               this.pathDx = 0;
               this.pathDy = 2;
               transitionTimer = 0;
               break;
            case -3:
            case 52:
               this.logoVariant = this.logoVariant == 1 ? 3 : this.logoVariant - 1;
               arrowDir = 1;
               this.pathPoints[0][0] = (240 - picture.getWidth()) / 2 - 3;
               this.pathPoints[0][1] = this.bannerTop;
               this.pathDx = 0;
               this.pathDy = 2;
               transitionTimer = 0;
               break;
            default:
               break;
            }
         }
         break;
      }
      default:
         break;
      }

      if (this.gameView != null) {
         this.gameView.paintState(currentState, graphics);
      }

      this.stageController.paintState();
      // A delayed setState takes effect on the fifth frame after the delay started.
      if (transitionDelayed && ++transitionFrames >= 5) {
         transitionFrames = 0;
         transitionDelayed = false;
         queueState(queuedState, true);
      }

      // In the game, except battle mode 48, the screen is dimmed behind an open popup.
      if (currentState != 2 && currentState == 6 && this.battleScreen.mode != 48 && PopupDialog.isActive()) {
         drawFadeOverlay(0, 0, 240, 320, 0, 50);
      }

      PopupDialog.render(graphics);
      ScreenTransition.draw(graphics);
      this.now.setTime(System.currentTimeMillis());
      this.calendar.setTime(this.now);
      // Daily reset at midnight
      if (this.calendar.get(Calendar.HOUR_OF_DAY) == 0 && this.calendar.get(Calendar.MINUTE) == 0 && this.calendar.get(Calendar.SECOND) == 0 && this.calendar.get(Calendar.AM_PM) == 0) {
         // Runs on every frame painted during the first second after midnight. It clears the bonus
         // lock and prize stage and puts the stage cursor back to 0.
         BattleScreen.bonusLocked = false;
         BattleScreen.prizeStage = -1;
         this.battleScreen.stageCursor = 0;
      }
   }

   public static void drawFadeOverlay(int x, int y, int width, int height, int color, int alpha) {
      HudBar.drawFadeOverlay(x, y, width, height, color, alpha);
   }

   /**
    * Draws a width × height window of image, starting at source (offsetX, offsetY), at a position
    * resolved from a Graphics anchor. With anchor 3 at (120, 263), a 60×20 window with offset (0,
    * 40) is clipped at (90, 253), and the image is drawn at (90, 213). The clip is always reset to
    * the full screen afterwards.
    */
   public static void drawImageRegion(Graphics g, Image image, int x, int y, int offsetX, int offsetY, int width, int height, int anchor) {
      int drawX = x;
      int drawY = y;
      if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
         drawX = x - width;
      }

      if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
         drawY = y - height;
      }

      if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
         drawX -= width >> 1;
      }

      if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
         drawY -= height >> 1;
      }

      g.setClip(drawX, drawY, width, height);
      g.drawImage(image, drawX - offsetX, drawY - offsetY, 20);
      g.setClip(0, 0, 240, 320);
   }

   /**
    * Debug screen that shows the pressed key code and the names of every held key, using the bit
    * positions from keyToBit. KEY_NUM0 (code 48) goes back to the menu.
    */
   private void drawKeyTestScreen(Graphics graphics) {
      GameScreen.fillScreen(0);
      graphics.setColor(16777215);
      graphics.drawString(new StringBuffer().append("键值：").append(GameScreen.pressedKey).toString(), 120, 20, 17);
      String s = "";

      for (int i = 0; i < 20; ++i) {
         if ((GameScreen.heldKeys >> i & 1) > 0 && i < this.keyNames.length) {
            s = new StringBuffer().append(s).append(this.keyNames[i]).append(",").toString();
         }
      }

      graphics.drawString(s, 120, 160, 17);
      switch (GameScreen.lastKeyCode) {
      case 48:
         setState(2);
         break;
      default:
         break;
      }
   }

   /**
    * Clears the screen, draws the backdrop and the sprite frame for the current intro phase, masks
    * everything outside a spotlight, applies a white flash, then advances one phase. The glow
    * starts only once the intro loops.
    */
   private void drawIntroScreen(Graphics graphics) {
      clearAndDrawBackdrop(graphics);
      if (this.introDone) {
         Image glow = SpriteGroup.loadBank(Images.menuBank).getImage(12, (byte) -1, (glowFrames[this.glowIndex / 3] + 1) * 10);
         graphics.drawImage(glow, 120, 0, 24);
         GameScreen.drawMirroredX(glow, 120, 0, 20);
         this.glowIndex = (this.glowIndex + 1) % 12;
      }

      // Sprite groups are numbered from 1176, one per phase.
      Actor.renderer.getGroup(1176 + this.introPhase);
      Actor.renderer.paint(0, 0, 0);
      Image img = SpriteGroup.loadBank(Images.menuBank).getFrame(24);
      int w = img.getWidth();
      int h = img.getHeight();
      int posX = 0;
      int posY = 0;
      // These phases clear the whole screen to the mask colour between spotlight runs.
      if (this.introPhase == 0 || this.introPhase == 13 || this.introPhase == 21 || this.introPhase == 35 || this.introPhase == 51) {
         graphics.setColor(1048606);
         graphics.fillRect(0, 0, 240, 320);
      }

      // Each phase range puts the spotlight in a different corner: bottom-left, top-left,
      // bottom-right, top-right, then bottom-left again.
      if (this.introPhase >= 1 && this.introPhase <= 12) {
         posX = w;
         posY = 320 - h;
      } else if (this.introPhase >= 14 && this.introPhase <= 20) {
         posX = w;
         posY = h;
      } else if (this.introPhase >= 22 && this.introPhase <= 34) {
         posX = 240 - w;
         posY = 320 - h;
      } else if (this.introPhase >= 36 && this.introPhase <= 50) {
         posX = 240 - w;
         posY = h;
      } else if (this.introPhase >= 52 && this.introPhase <= 64) {
         posX = w;
         posY = 320 - h;
      }

      // Mask everything outside the spotlight image
      if (posX != 0) {
         graphics.setColor(1048606);
         // The four fills leave a 2w × 2h hole centered on the spotlight. With w 40, h 30 and the
         // center at (40, 290), the hole covers x 0..80, y 260..320.
         graphics.fillRect(0, 0, 240, posY - h);
         graphics.fillRect(0, posY + h, 240, 320 - posY - h);
         graphics.fillRect(0, 0, posX - w, 320);
         graphics.fillRect(posX + w, 0, 240 - posX - w, 320);
         drawMirroredQuarters(graphics, img, posX, posY);
      }

      boolean flash = true;
      int alpha = 0;
      // Flash strength in percent by phase; all other phases draw no flash.
      switch (this.introPhase) {
      case 62:
         alpha = 25;
         break;
      case 63:
         alpha = 50;
         break;
      case 64:
         alpha = 75;
         break;
      case 65:
         alpha = 100;
         break;
      case 66:
         alpha = 50;
         break;
      case 72:
         alpha = 100;
         break;
      case 85:
         alpha = 35;
         break;
      case 86:
         alpha = 70;
         break;
      case 87:
         alpha = 35;
         break;
      case 88:
         alpha = 20;
         break;
      default:
         flash = false;
         break;
      }

      if (flash) {
         drawFadeOverlay(0, 0, 240, 320, 16777215, alpha);
      }

      ++this.introFrame;
      ++this.introPhase;
      // From here the intro repeats phases 89..106.
      if (this.introPhase >= 107) {
         this.introDone = true;
         this.introPhase = 89;
      }
   }

   public static void drawOnlineBackdrop(Graphics graphics) {
      Images.backImage.getFrame(0);
      graphics.drawImage(Images.backImage.image, 120, 0, 17);
   }

   private static void clearAndDrawBackdrop(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      Images.backImage.getFrame(1);
      graphics.drawImage(Images.backImage.image, 120, 0, 17);
   }

   public static void drawBackdrop(Graphics graphics) {
      clearAndDrawBackdrop(graphics);
   }

   /**
    * Tiles frame 51 across the full width at y and again with its bottom at y + 62. Frame 48
    * pieces fill the middle outward from x 120, alternating plain and mirrored. The halfWidth
    * argument is not read.
    */
   public static void drawPatternBand(Graphics graphics, int x, int y, int halfWidth) {
      Images.smallImage.getFrame(51);
      int w = Images.smallImage.image.getWidth();

      for (int i = 0; i < 240 / w + (240 % w != 0 ? 1 : 0); ++i) {
         graphics.drawImage(Images.smallImage.image, 0 + i * w, y, 20);
         graphics.drawImage(Images.smallImage.image, 0 + i * w, y + 62, 36);
      }

      Images.smallImage.getFrame(48);
      w = Images.smallImage.image.getWidth();

      for (int i = 0; i < 120 / w + (120 % w != 0 ? 1 : 0); ++i) {
         if (i % 2 == 0) {
            graphics.drawImage(Images.smallImage.image, 120 - w * i, y + 31, 10);
         } else {
            GameScreen.drawMirroredX(Images.smallImage.image, 120 - w * i, y + 31, 10);
         }

         if (i % 2 == 1) {
            graphics.drawImage(Images.smallImage.image, 120 + w * i, y + 31, 6);
         } else {
            GameScreen.drawMirroredX(Images.smallImage.image, 120 + w * i, y + 31, 6);
         }
      }
   }

   /**
    * Always drawn at (120, 269): frame 49 above the point, a mirrored copy below it, and frame 50
    * as four quarters around it. x and y are not read.
    */
   public static void drawCenterBadge(Graphics graphics, int x, int y) {
      Images.smallImage.getFrame(49);
      graphics.drawImage(Images.smallImage.image, 120, 269, 33);
      GameScreen.drawMirroredY(Images.smallImage.image, 120, 269, 17);
      drawMirroredQuarters(graphics, Images.smallImage.getFrame(50), 120, 269);
   }

   /**
    * Direction 0 draws the arrow as is, 1 mirrored, 2 and 3 rotated with transforms 5 and 6.
    */
   public static void drawArrow(Graphics graphics, int x, int y, int anchor, int direction) {
      Images.smallImage.getFrame(59);
      switch (direction) {
      case 0:
         graphics.drawImage(Images.smallImage.image, x, y, anchor);
         return;
      case 1:
         GameScreen.drawMirroredX(Images.smallImage.image, x, y, anchor);
         return;
      case 2:
         GameScreen.drawRotated(Images.smallImage.image, x, y, anchor, 5);
         return;
      case 3:
         GameScreen.drawRotated(Images.smallImage.image, x, y, anchor, 6);
         break;
      default:
         break;
      }
   }

   /**
    * Outlines a box with cut corners using doubled lines, plus short diagonal strokes inside each
    * corner.
    */
   public static void drawDecorLines(Graphics graphics, int x, int y, int width, int height) {
      graphics.setColor(colorIndex < 3 ? 3013374 : (colorIndex < 6 ? 16411951 : 9711102));
      graphics.drawLine(x + 4, y, x + 4 + width - 9, y);
      graphics.drawLine(x + 2, y + 1, x + width - 3, y + 1);
      graphics.drawLine(x + 4, y + height - 1, x + 4 + width - 9, y + height - 1);
      graphics.drawLine(x + 2, y + height - 2, x + width - 3, y + height - 2);
      graphics.drawLine(x, y + 3, x, y + 3 + height - 7);
      graphics.drawLine(x + 1, y + 2, x + 1, y + 2 + height - 5);
      graphics.drawLine(x + width - 1, y + 3, x + width - 1, y + 3 + height - 7);
      graphics.drawLine(x + width - 2, y + 2, x + width - 2, y + 2 + height - 5);
      graphics.drawLine(x + 2, y + 2, x + 2 + 3, y + 2);
      graphics.drawLine(x + 2, y + 3, x + 3, y + 3);
      graphics.drawLine(x + width - 2, y + 2, x + width - 2 - 3, y + 2);
      graphics.drawLine(x + width - 2, y + 3, x + width - 3, y + 3);
      graphics.drawLine(x + 2, y + height - 3, x + 2 + 3, y + height - 3);
      graphics.drawLine(x + 2, y + height - 4, x + 3, y + height - 4);
      graphics.drawLine(x + width - 2, y + height - 3, x + width - 2 - 3, y + height - 3);
      graphics.drawLine(x + width - 2, y + height - 4, x + width - 3, y + height - 4);
      // The colour changes every three calls and goes through its three colours every nine calls.
      colorIndex = ++colorIndex % 9;
   }

   /**
    * Frame 53 stacks three headers. select picks the third to show: the help screen uses 1,
    * settings 2 and about 0.
    */
   private static void drawHeaderBar(Graphics g, int select) {
      Images.smallImage.getFrame(53);
      int w = Images.smallImage.image.getWidth();
      int h = Images.smallImage.image.getHeight();
      drawImageRegion(g, Images.smallImage.image, 120, 20, 0, select * h / 3, w, h / 3, 17);
   }

   private static void drawTopBanner() {
      drawFadeOverlay(0, 0, 240, 50, 3670122, 50);
   }

   /**
    * Side 0 draws the left arrow and side 1 its mirror. When pressed, frame 16 covers the arrow
    * completely. Otherwise step n reveals one strip of frame 16. At step 2 that strip is 4 px
    * wide, taken from source x w - 8, so the highlight sweeps outward over steps 1 to 4.
    */
   private void drawSoftSlider(Graphics g, int x, int y, int side, int step, boolean pressed) {
      Image cur = Images.images[Images.menuBank].getFrame(15);
      Image next = Images.images[Images.menuBank].getFrame(16);
      int w = cur.getWidth();
      int h = cur.getHeight();
      switch (side) {
      case 0:
         g.drawImage(cur, x, 263, 10);
         if (pressed) {
            g.drawImage(next, x, 263, 10);
            return;
         }
         if (step >= 1) {
            drawImageRegion(g, next, x - this.arrowSweep[step], 263, w - this.arrowSweep[step], 0, this.arrowSweep[step] - this.arrowSweep[step - 1], h, 6);
            return;
         }
         break;
      case 1:
         GameScreen.drawMirroredX(cur, x, 263, 6);
         if (pressed) {
            GameScreen.drawMirroredX(next, x, 263, 6);
            return;
         }
         if (step >= 1) {
            HudBar.drawRegion(next, x + this.arrowSweep[step - 1], 263, w - this.arrowSweep[step], 0, this.arrowSweep[step] - this.arrowSweep[step - 1], h, 6, 2);
         }
         break;
      default:
         break;
      }
   }

   /**
    * The badge position depends on its frame: (168, 244) at frame 0, (175, 229) at 2, (174, 233)
    * at 4, and (173, 234) on other frames. From frame 6 an overlay blinks for 3 frames of every 6.
    * kind 0 selects the first art set, and other values the second.
    */
   private static void drawMenuBadge(Graphics g, int frame, int kind) {
      int x = 168;
      int y = 244;
      switch (frame) {
      case 0:
         break;
      case 2:
         x += 7;
         y -= 15;
         break;
      case 4:
         x += 6;
         y -= 11;
         break;
      default:
         x += 5;
         y -= 10;
         break;
      }
      g.drawImage(Images.images[Images.menuBank].getFrame(kind == 0 ? 2 : 22), x, y, 3);
      if (frame > 5 && frame % 6 < 3) {
         g.drawImage(Images.images[Images.menuBank].getFrame(kind == 0 ? 3 : 14), x, y - (kind == 0 ? 1 : 0), 3);
      }

      g.drawImage(Images.images[Images.menuBank].getFrame(kind == 0 ? 1 : 13), x, y, 3);
   }

   /**
    * 0 plays the move sound and 1 the confirm sound; other values play nothing.
    */
   public static void playSoundForKey(int dir) {
      switch (dir) {
      case 0:
         Sound.playShortSound(76);
         return;
      case 1:
         Sound.playShortSound(42);
         break;
      default:
         break;
      }
   }

   /**
    * Debug screen for anchors and transforms. Up, down, left and right cycle the anchor flags with
    * wrap-around. Keys 1 and 3 step through the eight transforms. The active names are printed at
    * the top right.
    */
   private void drawAnchorTestScreen(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.drawLine(0, 160, 240, 160);
      graphics.drawLine(120, 0, 120, 320);
      GameScreen.drawRotated(null, 120, 160, this.alignFlags[this.gridX] | this.anchorFlags[this.gridY], this.rotateModes[this.rotateIndex]);
      graphics.setColor(16776960);
      graphics.drawString(new StringBuffer().append(this.hAlignNames[this.gridX]).append(" | ").append(this.vAlignNames[this.gridY]).toString(), 240, 0, 24);
      graphics.drawString(this.transformNames[this.rotateIndex], 240, GameScreen.fontHeight, 24);
      graphics.setColor(16776960);
      graphics.drawString("1,3翻转", 0, 0, 20);
      graphics.drawString("2,4,6,8锚点", 0, GameScreen.fontHeight, 20);
      drawRightSoftLabel("返回", 16777215);
      switch (GameScreen.lastKeyCode) {
      case -7:
         setState(2);
         return;
      case -4:
      case 54:
         ++this.gridX;
         if (this.gridX > this.alignFlags.length - 1) {
            this.gridX = 0;
         }
         break;
      case -3:
      case 52:
         --this.gridX;
         if (this.gridX < 0) {
            this.gridX = this.alignFlags.length - 1;
         }
         break;
      case -2:
      case 56:
         ++this.gridY;
         if (this.gridY > this.anchorFlags.length - 1) {
            this.gridY = 0;
         }
         break;
      case -1:
      case 50:
         --this.gridY;
         if (this.gridY < 0) {
            this.gridY = this.anchorFlags.length - 1;
         }
         break;
      case 49:
         --this.rotateIndex;
         if (this.rotateIndex < 0) {
            this.rotateIndex = this.rotateModes.length - 1;
         }
         break;
      case 51:
         ++this.rotateIndex;
         if (this.rotateIndex > this.rotateModes.length - 1) {
            this.rotateIndex = 0;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Debug panel that paints a white band screenHeight pixels tall and a cyan band fontHeight
    * pixels tall. Key codes 100/101 pick which value to edit and 1000-1002 pick a step of 1, 10 or
    * 100. Keys 2 and 8 decrease and increase the value. Screen height stays in 0..1000, font
    * height has no upper limit, and font steps are capped at 10.
    */
   private void drawDebugPanel(Graphics graphics) {
      graphics.setClip(0, 0, GameScreen.screenWidth, 1000);
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameScreen.screenWidth, 1000);
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, GameScreen.screenWidth, this.screenHeight);
      if (this.screenHeight > 0) {
         graphics.setColor(16711935);
         if (this.blinkTick % 10 <= 5) {
            graphics.drawLine(0, this.screenHeight - 1, GameScreen.screenWidth, this.screenHeight - 1);
         }

         ++this.blinkTick;
      }

      int labelWidth = GameScreen.font.stringWidth("屏幕");
      graphics.setColor(1868026);
      graphics.fillRect(GameScreen.screenWidth - labelWidth, 30 * this.editTarget, labelWidth, GameScreen.fontHeight);
      graphics.setColor(16711680);
      graphics.drawString("屏幕", GameScreen.screenWidth, 0, 24);
      graphics.drawString("字体", GameScreen.screenWidth, 30, 24);
      int unitWidth = GameScreen.font.stringWidth("100");
      graphics.setColor(1868026);
      graphics.fillRect(GameScreen.screenWidth - unitWidth, 100 + 30 * (this.stepSize == 1 ? 0 : (this.stepSize == 10 ? 1 : 2)), unitWidth, GameScreen.fontHeight);
      graphics.setColor(16711680);
      graphics.drawString("单位", GameScreen.screenWidth, 70, 24);
      graphics.drawString("1", GameScreen.screenWidth - unitWidth / 2, 100, 17);
      graphics.drawString("10", GameScreen.screenWidth - unitWidth / 2, 130, 17);
      graphics.drawString("100", GameScreen.screenWidth - unitWidth / 2, 160, 17);
      graphics.setColor(65535);
      graphics.fillRect(GameScreen.screenWidth / 2 - 80, 80, 160, this.fontHeight);
      graphics.setColor(16711935);
      graphics.drawString(new StringBuffer().append("屏幕H:").append(this.screenHeight).toString(), GameScreen.screenWidth / 2, 50, 17);
      graphics.drawString(new StringBuffer().append("字体H:").append(this.fontHeight).toString(), GameScreen.screenWidth / 2, 80, 17);
      graphics.setColor(16739328);
      graphics.drawRect(GameScreen.screenWidth / 2 - 30, 0, 60, 50);
      graphics.drawRect(GameScreen.screenWidth / 2 - 30, 110, 60, 50);
      graphics.drawString("-", GameScreen.screenWidth / 2, 15, 17);
      graphics.drawString("+", GameScreen.screenWidth / 2, 125, 17);
      switch (GameScreen.lastKeyCode) {
      case -7:
         setState(2);
         return;
      case 50:
         switch (this.editTarget) {
         case 0:
            this.screenHeight -= this.stepSize;
            if (this.screenHeight < 0) {
               this.screenHeight = 0;
            }
            break;
         case 1:
            // Font height never moves more than 10 at once, even with step 100.
            this.fontHeight -= Math.min(10, this.stepSize);
            if (this.fontHeight < 0) {
               this.fontHeight = 0;
            }
            break;
         default:
            break;
         }
         return;
      case 56:
         switch (this.editTarget) {
         case 0:
            this.screenHeight += this.stepSize;
            if (this.screenHeight > 1000) {
               this.screenHeight = 1000;
            }
            break;
         case 1:
            this.fontHeight += Math.min(10, this.stepSize);
            break;
         default:
            break;
         }
         return;
      case 100:
         this.editTarget = 0;
         return;
      case 101:
         this.editTarget = 1;
         return;
      case 1000:
         this.stepSize = 1;
         return;
      case 1001:
         this.stepSize = 10;
         return;
      case 1002:
         this.stepSize = 100;
         break;
      default:
         break;
      }
   }

   /**
    * Saves the record first if a request is busy, then suspends the game and shows the activation
    * result screen.
    */
   public final void update() {
      if (HttpRequest.busy) {
         GameScreen.markSaveDirty((byte) 1, 49);
         GameScreen.saveRecord();
      }

      GameScreen.setSuspended(true);
      setState(120);
   }

   /**
    * Requests the URL in the "GameCenterUrl" app property and then ends the application. A failed
    * request is ignored, and the application still ends.
    */
   private void openGameCenter() {
      this.gameCenterOpened = false;

      try {
         this.gameCenterUrl = STA.instance.getAppProperty("GameCenterUrl");
         STA.instance.platformRequest(this.gameCenterUrl);
      } catch (Exception e) {
      }

      this.gameCenterOpened = true;
      STA.instance.notifyDestroyed();
   }

   /**
    * Runs one step of an SMS purchase. Mode 0 shows the offer for the option, mode 1 sends, mode 2
    * reports a partial send, mode 3 asks to retry, and mode 4 applies the reward and saves it.
    * onResult and the popup callbacks pick the next mode.
    */
   public final void startSmsPurchase(byte mode, byte option) {
      Images.loadActiveImage();
      smsMode = mode;
      selectedOption = option;
      // Loads the purchase image that the success dialog's continue handler releases.
      PopupDialog.setIconMode(true);
      switch (smsMode) {
      case 0:
         Sound.stopAll();
         if (selectedOption == 0) {
            PopupDialog.setOffset(2, 30);
            PopupDialog.showConfirm(18, "激活全部关卡，|0310大明星角色|02陪你欢乐斗地主，更有|03每日大奖|02等你拿！只需支付信息费2元，需发送一条短信，2元/条（不含通信费）。", "确定", "返回");
            return;
         }
         if (selectedOption == 1) {
            PopupDialog.showConfirm(18, "立即开启全部奖杯，助您在牌桌上大杀四方！只需支付信息费2元，需发送一条短信，2元/条（不含通信费）。", "确定", "返回");
            return;
         }
         if (selectedOption == 2) {
            PopupDialog.showConfirm(18, "立即获得99枚炸弹，助您在牌桌上横扫一切！只需支付信息费2元，需发送一条短信，2元/条（不含通信费）。", "确定", "返回");
            return;
         }
         if (selectedOption == 3) {
            PopupDialog.showConfirm(18, "眼见胜利在望，无奈底片不足？立即补满底片数量，延续当前关卡进程，只需支付信息费2元，需发送一条短信，2元/条（不含通信费）。", "确定", "返回");
            return;
         }
         break;

      case 1:
         GameScreen.setSuspended(false);
         switch (selectedOption) {
         case 0:
            // Which send call is used depends on how many records appHost already holds: none or
            // one. With two or more, nothing is sent, but the waiting message still shows.
            if (this.appHost.getRecordCount() == 0) {
               this.appHost.saveRecordAt(2, "01", "01");
               break;
            }
            if (this.appHost.getRecordCount() == 1) {
               this.appHost.saveRecord("SMS_NUMBER", "SMS_CODE_1");
            }
            break;
         case 1:
            if (this.appHost.getRecordCount() == 0) {
               this.appHost.saveRecordAt(2, "10", "02");
               break;
            }
            if (this.appHost.getRecordCount() == 1) {
               this.appHost.saveRecord("SMS_NUMBER", "SMS_CODE_3");
            }
            break;
         case 2:
            if (this.appHost.getRecordCount() == 0) {
               this.appHost.saveRecordAt(2, "04", "03");
               break;
            }
            if (this.appHost.getRecordCount() == 1) {
               this.appHost.saveRecord("SMS_NUMBER", "SMS_CODE_2");
            }
            break;
         case 3:
            if (this.appHost.getRecordCount() == 0) {
               this.appHost.saveRecordAt(2, "03", "04");
               break;
            }
            if (this.appHost.getRecordCount() == 1) {
               this.appHost.saveRecord("SMS_NUMBER", "SMS_CODE_2");
            }
            break;
         default:
            break;
         }
         if (selectedOption == 0) {
            PopupDialog.setOffset(2, 30);
         }
         PopupDialog.showMessage("发送中，请稍候", -1);
         return;

      case 2:
         // Shown with showChoice, so the answer carries no result id.
         PopupDialog.showChoice("发送成功，已发送1条，还需发送1条，2元/条（不含通信费）。", "确定", "取消");
         return;

      case 3:
         PopupDialog.showConfirm(21, "短信发送失败，是否重试？", "确定", "取消");
         return;

      case 4: {
         String message = "";
         switch (selectedOption) {
         // Option 0 unlocks the full version and saves bit 2049, the bit onPhaseChange reads into
         // purchased.
         case 0:
            if (selectedOption == 0) {
               PopupDialog.setOffset(2, 30);
            }
            message = "激活全部关卡及全明星角色成功，已自动存档。\\|03联网挑战|02中可以向其他玩家发起挑战，现在就赶快去试试吧！";
            purchased = true;
            GameScreen.writeBits(1, 2049, 0);
            GameScreen.saveRecord();
            break;
         case 1:
            message = "发送成功，解锁全部奖杯成功，已自动存档。";
            // Each trophy's unlock flag is saved at its own index under bit 689.
            LevelStatus.unlockAll();
            for (int i = 0; i < LevelStatus.unlocked.length; i++) {
               GameScreen.writeBits(LevelStatus.unlocked[i] ? 1 : 0, 689, i);
            }
            GameScreen.saveRecord();
            break;
         case 2:
            message = "发送成功，已获得99枚炸弹，已自动存档。";
            BattleScreen.bombCount = 99;
            GameScreen.writeBits(99, 900, 0);
            GameScreen.saveRecord();
            break;
         case 3:
            message = "发送成功，已补满底片，已自动存档，请继续本关游戏。";
            // Refills film to rolls × 20 × 1000; a stage with 3 rolls gets 60000. The round goes
            // back to the one recorded at refill time, and both values are saved.
            BattleScreen.filmLeft = ChannelTable.getFilmRolls(BattleScreen.stage) * 20 * 1000;
            BattleScreen.round = BattleScreen.roundAtRefill;
            new StringBuffer().append("Buy time success : round = ").append(BattleScreen.round).toString();
            GameScreen.writeBits(BattleScreen.round, 786, 0);
            GameScreen.writeBits(BattleScreen.filmLeft, 820, 0);
            GameScreen.saveRecord();
            break;
         default:
            break;
         }
         // The dialog's only button is "continue", handled as result 20 in onRightPicked.
         PopupDialog.showConfirm(20, message, "", "继续");
         Sound.playSound(7);
         break;
      }
      default:
         break;
      }
   }

   /**
    * Send result: -1 shows the retry prompt and 1 applies the reward. Any other code only suspends
    * the game.
    */
   public final void onResult(int resultCode) {
      GameScreen.setSuspended(true);
      switch (resultCode) {
      case -1:
         startSmsPurchase((byte) 3, selectedOption);
         return;
      case 1:
         startSmsPurchase((byte) 4, selectedOption);
         break;
      default:
         break;
      }
   }

   public final void drawOnlineBackdrop() {
      drawOnlineBackdrop(GameScreen.graphics);
   }

   public final void drawTable() {
      this.battleScreen.paintTable(GameScreen.graphics);
   }

   /**
    * drawLeftLabel and drawRightLabel always draw at y 301 with black text and a white outline.
    * The y argument is not read.
    */
   public final void drawLeftLabel(String text, int y) {
      drawOutlinedTextPlain(GameScreen.graphics, text, 6, 301, 20, 0, 16777215);
   }

   public final void drawRightLabel(String text, int y) {
      drawOutlinedTextPlain(GameScreen.graphics, text, 234, 301, 24, 0, 16777215);
   }

   public final void setBusy(boolean busy) {
      GameScreen.setSuspended(busy);
   }

   /**
    * Returning from an online screen: return mode 52 marks a versus round and goes to battle state
    * 12. Any other mode is used as the battle state, except that a positive lastCup always goes to
    * state 57.
    */
   public final void backToTable() {
      setState(6);
      GameScreen.setSuspended(true);
      if (this.battleScreen.returnMode == 52) {
         isVersusRound = true;
      } else {
         isVersusRound = false;
      }

      if (BattleScreen.lastCup > 0) {
         this.battleScreen.goToState(57);
      } else {
         this.battleScreen.goToState(this.battleScreen.returnMode == 52 ? 12 : this.battleScreen.returnMode);
      }
   }

   public final void onBack() {
      GameScreen.setSuspended(true);
      setState(2);
   }

   public final void onConfirm() {
      GameScreen.setSuspended(true);
      setState(6);
      this.battleScreen.goToState(10);
   }

   public final void onReset2() {
      onResult(1);
   }

   public final void showScreen(int sceneId) {
      setState(sceneId);
   }

   public final void startGame() {
      GameScreen.setSuspended(true);
      ScreenTransition.start(0, 3);
   }

   /**
    * A negative index draws a wider box without arrows or a label. Otherwise the friend label is
    * centered between two wobbling arrows.
    */
   public final void drawTab(int index) {
      int boxWidth = 90;
      int boxY = nameBoxY;
      if (index < 0) {
         boxWidth = 112;
      }

      this.battleScreen.drawNameBox(GameScreen.graphics, (240 - boxWidth) / 2, boxY, boxWidth);
      if (index >= 0 && index < this.friendLabels.length) {
         if (++animFrame > 200) {
            animFrame = 0;
         }

         // With animFrame 7, 7 / 3 = 2 picks offset 2, so each arrow moves 4 px outward.
         drawTabArrow(GameScreen.graphics, (240 - boxWidth) / 2 - 25 - (this.wobbleOffsets[animFrame / this.wobbleDivisor % 5] << 1), boxY + 14, 0, 4);
         drawTabArrow(GameScreen.graphics, (boxWidth + 240) / 2 + 25 + (this.wobbleOffsets[animFrame / this.wobbleDivisor % 5] << 1), boxY + 14, 1, 6);
         drawOutlinedTextPlain(GameScreen.graphics, this.friendLabels[index], 120, boxY + 5, 17, 16305661, 6291857);
      }
   }

   private static void openDownloadPage() {
      PopupDialog.showConfirm(27, "免费下载游戏，可能需要退出游戏，请确定", "是", "否");
   }

   /**
    * Ranks 0 to 12 are drawn as normal cards. The rank face comes from a 2 × 13 grid, column 0 for
    * suits 0 and 2 and column 1 for the others, and the suit symbol from a 4-column strip. Size 0
    * is the large card and 1 the small one (see getCardSize). The selected flag changes only the
    * large card's art.
    */
   public static void drawCard(Graphics g, int size, int suit, int rank, int x, int y, boolean selected) {
      if (rank < 13) {
         int column;
         if (suit != 0 && suit != 2) {
            column = 1;
         } else {
            column = 0;
         }
         switch (size) {
         case 0: {
            g.drawImage(Images.paiImage.getFrame(selected ? 5 : 4), x, y, 20);
            Image face = Images.paiImage.getFrame(10);
            drawImageRegion(g, face, x + 2, y + 3, column * face.getWidth() / 2, rank * face.getHeight() / 13,
                  face.getWidth() / 2, face.getHeight() / 13, 20);
            Image body = Images.paiImage.getFrame(selected ? 8 : 7);
            drawImageRegion(g, body, x + 4, y + 17, suit * body.getWidth() / 4, 0, body.getWidth() / 4,
                  body.getHeight(), 20);
            return;
         }
         case 1: {
            g.drawImage(Images.paiImage.getFrame(6), x, y, 20);
            Image face = Images.paiImage.getFrame(11);
            drawImageRegion(g, face, x + 2, y + 3, column * face.getWidth() / 2, rank * face.getHeight() / 13,
                  face.getWidth() / 2, face.getHeight() / 13, 20);
            Image body = Images.paiImage.getFrame(9);
            drawImageRegion(g, body, x + 7, y + 13, suit * body.getWidth() / 4, 0, body.getWidth() / 4,
                  body.getHeight(), 20);
            break;
         }
         default:
            break;
         }
         return;
      }

      // Ranks of 13 and above use a two-column joker strip, with suit choosing the half.
      switch (size) {
      case 0:
         Images.paiImage.getFrame(selected ? 5 : 4);
         g.drawImage(Images.paiImage.image, x, y, 20);
         Images.paiImage.getFrame(12);
         drawImageRegion(g, Images.paiImage.image, x, y, suit * Images.paiImage.image.getWidth() / 2, 0, Images.paiImage.image.getWidth() / 2,
               Images.paiImage.image.getHeight(), 20);
         return;
      case 1:
         Images.paiImage.getFrame(13);
         drawImageRegion(g, Images.paiImage.image, x, y, suit * Images.paiImage.image.getWidth() / 2, 0, Images.paiImage.image.getWidth() / 2,
               Images.paiImage.image.getHeight(), 20);
         break;
      default:
         break;
      }
   }

   public static void drawCard(Graphics graphics, int size, int suit, int rank, int x, int y) {
      drawCard(graphics, size, suit, rank, x, y, false);
   }

   /**
    * Width and height of the large (0) and small (1) cards; any other size returns zeros.
    */
   public static int[] getCardSize(int size) {
      int[] result = new int[2];
      switch (size) {
      case 0:
         result[0] = 26;
         result[1] = 39;
         break;
      case 1:
         result[0] = 21;
         result[1] = 26;
         break;
      default:
         break;
      }

      return result;
   }

   /**
    * Returns 1 for kinds 0 and 1 and 0 otherwise. width is not read.
    */
   public static int resolveFlag(int width, int kind) {
      int flag = 0;
      switch (kind) {
      case 0:
         flag = 1;
         break;
      case 1:
         flag = 1;
         break;
      default:
         break;
      }

      return flag;
   }

   /**
    * Builds a symmetric picture from one quarter drawn four times around (x, y). The plain copy is
    * anchored bottom-right, so it sits above-left of the point. The copies anchored bottom-left,
    * top-right and top-left fill the other three quadrants, using both mirrors and transform 3.
    */
   public static void drawMirroredQuarters(Graphics g, Image image, int x, int y) {
      g.drawImage(image, x, y, 40);
      GameScreen.drawMirroredX(image, x, y, 36);
      GameScreen.drawMirroredY(image, x, y, 24);
      GameScreen.drawRotated(image, x, y, 20, 3);
   }

   /**
    * Draws with one row and the sign always off, whatever withSign says.
    */
   public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int anchor, boolean withSign, int cols) {
      drawNumberSmall(g, digits, 1, 0, value, x, y, anchor, false, cols);
   }

   /**
    * Draws a number from a digits image of cols columns and rows rows. Digit d is column d, and
    * the last two columns hold the plus and minus signs. Zero never gets a sign.
    */
   public static void drawNumberSmall(Graphics g, Image digits, int rows, int row, int value, int x, int y, int anchor, boolean withSign,
         int cols) {
      boolean isPositive = value > 0;
      if (value == 0) {
         withSign = false;
      }

      int absValue = Math.abs(value);
      int digitW = digits.getWidth() / cols;
      int digitH = digits.getHeight() / rows;
      int digitCount = ("" + absValue).length() + (withSign ? 1 : 0);
      int totalW = digitCount * digitW;
      int startX = x;
      int startY = y;
      // Anchoring uses the total width of sign plus digits. For -45 with 10 px digits that is 30
      // px, so HCENTER at x 100 starts at 85.
      if ((anchor & Graphics.HCENTER) != 0) {
         startX = x - totalW / 2;
      } else if ((anchor & Graphics.RIGHT) != 0) {
         startX = x - totalW;
      }

      if ((anchor & Graphics.VCENTER) != 0) {
         startY = y - digitH / 2;
      } else if ((anchor & Graphics.BOTTOM) != 0) {
         startY = y - digitH;
      }

      // The last two columns hold the plus and minus signs
      if (withSign) {
         drawImageRegion(g, digits, startX, startY, (isPositive ? cols - 2 : cols - 1) * digitW, row * digitH, digitW, digitH, 20);
         startX += digitW;
      }

      int numberDigits = digitCount - (withSign ? 1 : 0);

      // Digits are drawn from the right, one per pass. For 45 the 5 goes at startX + 10 and the 4
      // at startX.
      for (int i = 0; i < numberDigits; ++i) {
         drawImageRegion(g, digits, startX + (numberDigits - 1) * digitW - i * digitW, startY, absValue % 10 * digitW, row * digitH, digitW, digitH, 20);
         absValue /= 10;
      }
   }

   /**
    * Like drawNumberSmall, but on an 11-column strip: digit d is column d, a positive sign uses
    * column 10, and the number is always centered on x.
    */
   public static void drawNumberSigned(Graphics g, Image digits, int value, int x, int y, int anchor, boolean withSign, int cols, int rows,
         int row) {
      boolean isPositive = value > 0;
      if (value == 0) {
         withSign = false;
      }

      int absValue = Math.abs(value);
      int digitW = digits.getWidth() / 11;
      int height = digits.getHeight();
      int digitCount = ("" + absValue).length() + (withSign ? 1 : 0);
      int totalW = digitCount * digitW;
      int startX = x - totalW / 2;
      if (withSign) {
         drawImageRegion(g, digits, startX, y, (isPositive ? 10 : 0) * digitW, 0, digitW, height, 20);
         startX += digitW;
      }

      int numberDigits = digitCount - (withSign ? 1 : 0);

      for (int i = 0; i < numberDigits; ++i) {
         drawImageRegion(g, digits, startX + (numberDigits - 1) * digitW - i * digitW, y, absValue % 10 * digitW, 0, digitW, height, 20);
         absValue /= 10;
      }
   }

   /**
    * Draws frame 41 twice, mirrored, to the left and right of x. Frame 42 hangs below it, 6 px to
    * the right when tailRight and 6 px to the left otherwise.
    */
   public static void drawBigNumberTag(Graphics g, int x, int y, boolean tailRight, int frame) {
      Images.smallImage.getImage(41, (byte) -1, frame);
      int h = Images.smallImage.image.getHeight();
      g.drawImage(Images.smallImage.image, x, y, 24);
      GameScreen.drawMirroredX(Images.smallImage.image, x, y, 20);
      Images.smallImage.getImage(42, (byte) -1, frame);
      if (tailRight) {
         GameScreen.drawMirroredX(Images.smallImage.image, x + 6, y + h, 24);
         return;
      }
      g.drawImage(Images.smallImage.image, x - 6, y + h, 20);
   }

   public static void drawRoundBadge(Graphics g, int x, int y, int level) {
      Images.smallImage.getFrame(level + 20);
      int w = Images.smallImage.image.getWidth();
      int h = Images.smallImage.image.getHeight();
      drawImageRegion(g, Images.smallImage.image, 120, 182, 0, 0, w, h, 10);
      HudBar.drawRegion(Images.smallImage.image, 120, 182, 0, 0, w, h, 6, 2);
   }

   /**
    * Grows a banner outward from (x, y) over several calls and returns true when it has finished
    * opening or closing. Half-width is min(fadeStep - 1, steps) × width / steps / 2; width 200,
    * steps 5, fadeStep 3 gives 40 px on each side. With an icon, it stops at steps + 4, and
    * confetti starts at steps + 2. Without an icon, it stops at steps + 1. While bannerClosing, it
    * shrinks back to 0.
    */
   public static boolean drawBanner(Graphics g, int x, int y, int width, int steps, int iconType) {
      Image frameImg = Images.smallImage.getFrame(20 + Math.min(fadeStep - 1, steps));
      int totalH = frameImg.getHeight();
      int w = Math.min(fadeStep - 1, steps) * width / steps;
      // On the two steps before the banner is full, the icon is drawn under the dim layer. From
      // steps + 2 it is drawn above, dropped 8 px on its first frame.
      if (iconType != -1 && fadeStep >= steps && fadeStep <= steps + 1) {
         drawGameIcon(g, x, y - totalH / 2, fadeStep == steps ? 3 : 33, iconType);
      }

      HudBar.drawFadeOverlay(x - 120, 0, 240, 320, 0, 60);
      if (fadeStep >= 1) {
         drawImageRegion(g, frameImg, x, y, 0, 0, w / 2, totalH, 10);
         HudBar.drawRegion(frameImg, x, y, 0, 0, w / 2, totalH, 6, 2);
      }

      if (iconType != -1 && fadeStep >= steps + 2) {
         drawGameIcon(g, x, y - totalH / 2 + (fadeStep == steps + 2 ? 8 : 0), fadeStep == steps + 2 ? 33 : 3, iconType);
         drawConfetti(g, 120, y - totalH / 2);
      }

      ++fadeCount;
      if (!bannerClosing) {
         ++fadeStep;
         if (iconType != -1 && fadeStep == steps + 2) {
            startConfetti();
         }

         if (iconType == -1 && fadeStep >= steps + 1) {
            fadeStep = steps + 1;
            return true;
         }

         if (fadeStep >= steps + 4) {
            fadeStep = steps + 4;
            return true;
         }
      } else if (--fadeStep <= 0) {
         fadeStep = 0;
         return true;
      }

      return false;
   }

   /**
    * Draws one of twelve icon types. Type 1 draws the reward icon and writes
    * BattleScreen.rewardCount beside it with a 10-column digit strip. Unknown types draw nothing.
    */
   private static void drawGameIcon(Graphics g, int x, int y, int anchor, int type) {
      switch (type) {
      case 0:
         Images.smallImage.getFrame(132);
         g.drawImage(Images.smallImage.image, x, y, anchor);
         return;
      case 1: {
         Images.smallImage.getFrame(78);
         int w = Images.smallImage.image.getWidth();
         int h = Images.smallImage.image.getHeight();
         g.drawImage(Images.smallImage.image, x + w / 2 - 10, y, anchor);
         Images.smallImage.getFrame(79);
         // Number width is the digit count times one tenth of the strip width; 120 → 3 digits × 12
         // px = 36 px for a 10-digit strip of width 120.
         int numberWidth = ("" + BattleScreen.rewardCount).length() * Images.smallImage.image.getWidth() / 10;
         int h2 = Images.smallImage.image.getHeight();
         drawNumber(g, Images.smallImage.image, BattleScreen.rewardCount, x - numberWidth / 2 - 30, y - ((anchor & Graphics.BOTTOM) > 0 ? (h - h2) / 2 : 0), anchor,
               false, 10);
         return;
      }
      case 2:
         Images.smallImage.getFrame(70);
         g.drawImage(Images.smallImage.image, x, y, anchor);
         return;
      case 3:
         Images.smallImage.getFrame(128);
         g.drawImage(Images.smallImage.image, x, y, anchor);
         return;
      case 4:
         Images.smallImage.getFrame(124);
         g.drawImage(Images.smallImage.image, x, y, anchor);
         return;
      case 5:
         Images.smallImage.getFrame(121);
         g.drawImage(Images.smallImage.image, x, y, anchor);
         return;
      case 6:
         Images.smallImage.getFrame(125);
         g.drawImage(Images.smallImage.image, x, y, anchor);
         return;
      case 7:
         Images.smallImage.getFrame(120);
         g.drawImage(Images.smallImage.image, x, y, anchor);
         return;
      case 8:
         Images.smallImage.getFrame(119);
         g.drawImage(Images.smallImage.image, x, y, anchor);
         return;
      case 9:
         Images.smallImage.getFrame(123);
         g.drawImage(Images.smallImage.image, x, y, anchor);
         return;
      case 10:
         Images.smallImage.getFrame(127);
         g.drawImage(Images.smallImage.image, x, y, anchor);
         return;
      case 11:
         Images.smallImage.getFrame(129);
         g.drawImage(Images.smallImage.image, x, y, anchor);
         break;
      default:
         break;
      }
   }

   /**
    * Draws nothing when either side is under 30 px. It fills a tinted inset, then draws four
    * corner copies, top and bottom edges built from a left half and a right half of frame 117, and
    * sides built from two halves of frame 118.
    */
   public static void drawFramedPanel(Graphics g, int x, int y, int w, int h) {
      if (w >= 30 && h >= 30) {
         drawFadeOverlay(x + 3, y + 3, w - 6, h - 6, 14185, 85);
         g.setClip(0, 0, 240, 320);
         Images.smallImage.getFrame(116);
         int cw = Images.smallImage.image.getWidth();
         int ch = Images.smallImage.image.getHeight();
         g.drawImage(Images.smallImage.image, x, y, 20);
         GameScreen.drawMirroredX(Images.smallImage.image, x + w, y, 24);
         GameScreen.drawMirroredY(Images.smallImage.image, x, y + h, 36);
         GameScreen.drawRotated(Images.smallImage.image, x + w, y + h, 40, 3);
         Images.smallImage.getFrame(117);
         int mw = Images.smallImage.image.getWidth();
         int mh = Images.smallImage.image.getHeight();
         drawImageRegion(g, Images.smallImage.image, x + cw, y, 0, 0, w / 2 - cw, mh, 20);
         drawImageRegion(g, Images.smallImage.image, x + w - cw, y, mw - w / 2 + cw, 0, w / 2 - cw, mh, 24);
         drawImageRegion(g, Images.smallImage.image, x + cw, y + h, 0, 0, w / 2 - cw, mh, 36);
         drawImageRegion(g, Images.smallImage.image, x + w - cw, y + h, mw - w / 2 + cw, 0, w / 2 - cw, mh, 40);
         Images.smallImage.getFrame(118);
         int sw = Images.smallImage.image.getWidth();
         int sh = Images.smallImage.image.getHeight();
         // For odd heights the upper side piece gets the extra pixel; with h 61 the upper half is
         // 31 - ch and the lower half 30 - ch.
         int correction = h % 2;
         drawImageRegion(g, Images.smallImage.image, x, y + ch, 0, 0, sw, h / 2 - ch + correction, 20);
         drawImageRegion(g, Images.smallImage.image, x, y + h - ch, 0, sh - h / 2 + ch, sw, h / 2 - ch, 36);
         drawImageRegion(g, Images.smallImage.image, x + w, y + ch, 0, 0, sw, h / 2 - ch + correction, 24);
         drawImageRegion(g, Images.smallImage.image, x + w, y + h - ch, 0, sh - h / 2 + ch, sw, h / 2 - ch, 40);
      }
   }

   /**
    * Draws a stacked piece from frames 81 and 80 at (x, y). Its top bobs up 3 px on two of every
    * four calls, and typeIndex 0 chooses the left half of frame 80.
    */
   public static void drawConfettiPiece(Graphics g, int x, int y, int typeIndex) {
      Images.smallImage.getFrame(81);
      drawImageRegion(g, Images.smallImage.image, x, y, 0, 11, 16, 15, 33);
      drawImageRegion(g, Images.smallImage.image, x, y - 15 - (flashPhase / 2 == 0 ? 3 : 0), 0, 0, 16, 11, 33);
      flashPhase = (flashPhase + 1) % 4;
      Images.smallImage.getFrame(80);
      drawImageRegion(g, Images.smallImage.image, x, y - 3, typeIndex == 0 ? 0 : Images.smallImage.image.getWidth() / 2, 0, Images.smallImage.image.getWidth() / 2,
            Images.smallImage.image.getHeight(), 33);
   }

   public static void startConfetti() {
      confettiActive = true;
      confettiFrame = 0;
   }

   /**
    * Draws one confetti frame per call while active. Frames 0 and 1 have eight pieces and frame 2
    * has six, all offset from x 120 and y cy. After frame 2 it turns itself off.
    */
   public static void drawConfetti(Graphics g, int cx, int cy) {
      if (!confettiActive) {
         return;
      }
      Images.smallImage.getFrame(82);
      int frame = confettiFrame;
      int pieces = frame == 2 ? 6 : 8;

      for (int i = 0; i < pieces; ++i) {
         g.drawImage(Images.smallImage.image, confettiX[frame * 8 + i] + 120, confettiY[frame * 8 + i] + cy, 3);
      }

      if (++confettiFrame > 2) {
         confettiFrame = 0;
         confettiActive = false;
      }
   }

   private static void fillColorRect(Graphics g, int x, int y, int w, int h, int color) {
      g.setColor(color);
      g.fillRect(x, y, w, h);
   }

   /**
    * Corners 0 and 2 draw a three-line diagonal from top-left to bottom-right, and corners 1 and 3
    * the opposite diagonal. The w and h arguments are not read; the marks are 5 px.
    */
   private static void drawCornerMarks(Graphics g, int x, int y, int w, int h, int color, int corner) {
      g.setColor(color);
      switch (corner) {
      case 0:
      case 2:
         g.drawLine(x + 1, y, x + 5 - 1, y + 5 - 2);
         g.drawLine(x, y, x + 5 - 1, y + 5 - 1);
         g.drawLine(x, y + 1, x + 5 - 2, y + 5 - 1);
         return;
      case 1:
      case 3:
         g.drawLine(x, y + 5 - 2, x + 5 - 2, y);
         g.drawLine(x, y + 5 - 1, x + 5 - 1, y);
         g.drawLine(x + 1, y + 5 - 1, x + 5 - 1, y + 1);
         break;
      default:
         break;
      }
   }

   /**
    * All-lit returns the first colour. Otherwise the colour cycles over level % 3, so neighbouring
    * dots differ and the pattern repeats every three dots.
    */
   private static int pickStripeColor(int level, boolean allLit) {
      if (allLit) {
         return 16774149;
      }
      if (level % 3 == 0) {
         return 16774149;
      }
      if (level % 3 == 1) {
         return 309495;
      }
      return 14942218;
   }
}
