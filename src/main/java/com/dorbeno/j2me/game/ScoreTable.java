/*
 * Holds several high-score lists, each a Vector of ScoreEntry objects. The constructor seeds every
 * row with five zero-score entries, fill replaces rows with given names and scores in input order,
 * and insert overwrites a row's last entry and shell-sorts the row highest score first. qualifies,
 * findInsertIndex and the accessors read a row without changing it. The static sorted flag is set
 * true after each change, and rowCount holds the row count of the most recently built table.
 */
package com.dorbeno.j2me.game;

import java.util.Vector;

final class ScoreTable {
   public static boolean sorted = false;
   public static int rowCount = 0;

   private Vector[] rows = null;

   /**
    * Gaps halve from size/2 down to 1; the final gap-1 pass is a plain insertion sort, so the
    * whole vector ends ordered. Empty and one-element vectors skip the loop.
    */
   public static final void shellSort(Vector v) {
      for (int inc = v.size() / 2; inc > 0; inc /= 2)
         for (int i = 0; i < inc; i++)
            gapInsertSort(v, inc, i);
   }

   /**
    * Insertion-sorts the elements at from, from+inc, from+2*inc and so on, walking each one back
    * while it belongs before its predecessor.
    */
   private static void gapInsertSort(Vector v, int inc, int from) {
      for (int i = from + inc; i < v.size(); i += inc)
         for (int j = i; j >= inc; j -= inc) {
            ScoreEntry current = (ScoreEntry) v.elementAt(j);
            ScoreEntry previous = (ScoreEntry) v.elementAt(j - inc);
            // compare returns previous.score minus current.score, so current moves ahead when it
            // scores at least as high; e.g. 40 after 25 gives -15 and swaps, leaving rows highest
            // first. Equal scores also swap.
            if (current.compare(previous) <= 0)
               swap(v, j, j - inc);
            else
               break;
         }
   }

   private static void swap(Vector v, int lhs, int rhs) {
      Object held = v.elementAt(lhs);
      v.setElementAt(v.elementAt(rhs), lhs);
      v.setElementAt(held, rhs);
   }

   /**
    * Each row starts with five entries of score 0; no name is set here.
    */
   public ScoreTable(int count) {
      rowCount = count;
      rows = new Vector[rowCount];
      for (int i = 0; i < rowCount; i++) {
         rows[i] = new Vector();

         for (int j = 0; j < 5; j++) {
            ScoreEntry entry = new ScoreEntry() {
               { score = 0; }
               public final int compare(Object other) {
                  ScoreEntry right = (ScoreEntry) other;
                  return right.score - score;
               }
            };
            rows[i].addElement(entry);
         }
      }

      sorted = true;
   }

   /**
    * Rebuilds the first numRows rows with one entry per name, scored from scores[row][i]; entries
    * keep the input order and are not sorted here. Each scores[row] needs at least names.length
    * values.
    */
   public final void fill(int numRows, String[] names, int[][] scores) {
      for (int row = 0; row < numRows; row++) {
         rows[row].removeAllElements();

         for (int i = 0; i < names.length; i++) {
            // Copied into a final local so the anonymous class initializer can read it.
            final int value = scores[row][i];
            ScoreEntry entry = new ScoreEntry() {
               { score = value; }
               public final int compare(Object other) {
                  ScoreEntry right = (ScoreEntry) other;
                  return right.score - score;
               }
            };
            entry.name = names[i];
            rows[row].addElement(entry);
         }
      }
      sorted = true;
   }

   public final int rowSize(int i) {
      return rows[i].size();
   }

   public final int scoreAt(int row, int col) {
      ScoreEntry entry = (ScoreEntry) rows[row].elementAt(col);
      return entry.score;
   }

   public final String nameAt(int row, int col) {
      ScoreEntry entry = (ScoreEntry) rows[row].elementAt(col);
      return entry.name;
   }

   /**
    * True only when score is strictly above the row's last entry, the lowest once sorted; a tie
    * does not qualify. An empty row throws because index -1 is read.
    */
   public final boolean qualifies(int row, int score) {
      if (score > scoreAt(row, rowSize(row) - 1))
         return true;
      return false;
   }

   /**
    * Returns the first position holding a strictly lower score, e.g. 30 in [50, 30, 10] gives 2;
    * -1 when no score is lower.
    */
   public final int findInsertIndex(int row, int score) {
      for (int i = 0; i < rowSize(row); i++)
         if (score > scoreAt(row, i))
            return i;
      return -1;
   }

   /**
    * Overwrites the last entry in place and re-sorts, so the lowest score drops out and the row
    * size stays the same. The row must not be empty.
    */
   public final void insert(int row, int score, String name) {
      qualifies(row, score);
      ScoreEntry entry = (ScoreEntry) rows[row].elementAt(rowSize(row) - 1);
      entry.score = score;
      entry.name = name;
      shellSort(rows[row]);
      ScoreTable.sorted = true;
   }
}
