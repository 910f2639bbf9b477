package com.dorbeno.j2me.game;

/**
 * One line of the high score table.
 */
abstract class ScoreEntry {
   public int score;
   public String name;

   /**
    * Each subclass decides how it orders against another entry.
    */
   public abstract int compare(Object other);
}
