package com.dorbeno.j2me.game;

/**
 * A point that a sprite layer draws around.
 */
class Anchor {
   /**
    * Public mutable fields: every holder of this Anchor sees each change.
    */
   public int x, y;
}
