package com.dorbeno.j2me.game;

/**
 * The kind of hunt being played and, for a mission, what it asks for.
 */
public final class HuntSession {
   /**
    * 0 timed hunt, 1 mission.
    */
   public static int mode = 0;
   /**
    * Until another session is set, the mission is after type 0, with a count for each of ten types
    * and hunter strength 10.
    */
   public static HuntSession current = new HuntSession(new Mission(0, new int[] {1, 1, 0, 2, 0, 1, 0, 0, 0, 0}, 10));

   public Mission mission;

   public HuntSession(Mission mission) {
      this.mission = mission;
   }

   /**
    * The animals a mission spawns (a count per type), the type it is after and the strength of
    * the hunters standing in zone 1.
    */
   public static final class Mission {
      public int quarry;
      public int counts[];
      public int hunterStrength;

      public Mission(int quarry, int counts[], int hunterStrength) {
         this.quarry = quarry;
         // The array is stored as given, so later changes to it show in the mission.
         this.counts = counts;
         this.hunterStrength = hunterStrength;
      }

      public final boolean isTarget(int type) {
         return type == quarry;
      }
   }
}
