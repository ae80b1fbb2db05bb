package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleScreen {
   public static int stage;
   public static int round;
   public static int confirmPressed;
   public static int bombCount;
   public static int bonusCountB;
   public static int rewardCount;
   public static int reward;
   public static int lastCup;
   public static int currentLevel = -1;
   public static boolean firstPlay = true;
   public static boolean bonusLocked;
   public int mode;
   public int returnMode;
   public boolean dirty;
   public int cursor2;
   public ScreenHandler callback;
   private GameCanvas owner;

   public BattleScreen(GameCanvas owner) {
      this.owner = owner;
   }

   public final void loadGame() {
   }

   public final void begin() {
   }

   public final void goToState(int next) {
      this.mode = next;
   }

   public final void confirmChoice(boolean resume) {
   }

   public final void openStage(boolean resume) {
   }

   public final void enterStage() {
   }

   public final void activate() {
   }

   public final void retryStage() {
   }

   public final void render() {
   }

   public final void paintScene(Graphics g) {
   }

   public final void paintOverlay(Graphics g) {
   }

   public final void releaseImages() {
   }

   public final void loadAllSprites() {
   }

   public final void drawNameBox(Graphics g, int x, int y, int w) {
   }

   public static String getRankName(int level) {
      return "";
   }

   public static void startDelay(int frames) {
   }
}
