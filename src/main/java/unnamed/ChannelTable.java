package unnamed;

// The stage table: which stages are open, and each stage's rolls of film.
public final class ChannelTable {
   // opened[i]: stage i has been reached (stage i-1 cleared); stage 0 always is. Stages 1-9 are
   // played only when the game is paid for as well (GameCanvas.purchased).
   public static boolean[] opened = new boolean[10];

   // the rolls of film of a stage (raw 7, column cost); a roll lasts 20 rounds
   public static int getFilmRolls(int stage) {
      // With no cost table loaded, every stage gets one roll, that is 20 rounds.
      return DataTables.costs == null ? 1 : DataTables.costs[stage];
   }
}
