package unnamed;

// The stage table: which stages are open, and each stage's film rolls.
public final class ChannelTable {
   // opened[i]: stage i may be entered once the game is paid for (stage 0 always is)
   public static boolean[] opened = new boolean[10];

   public static int getChannelPriority(int stage) {
      return 1;
   }
}
