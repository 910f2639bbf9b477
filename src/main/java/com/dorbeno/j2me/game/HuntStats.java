package com.dorbeno.j2me.game;

/**
 * What the player did in the current mission.
 */
public final class HuntStats {
   public static int shots, hits;
   /**
    * Indexed by type, so a type must be 0 to 9; a larger type throws in recordKill.
    */
   public static int kills[] = new int[10];
   public static int cleanKills[] = new int[10];

   public static final void reset() {
      shots = hits = 0;
      for (int i = 0; i < kills.length; i++)
         kills[i] = cleanKills[i] = 0;
   }

   /**
    * Counts a kill of the type; a clean kill is a head shot.
    */
   public static final void recordKill(int type, boolean clean) {
      kills[type]++;
      if (clean)
         cleanKills[type]++;
   }
}
