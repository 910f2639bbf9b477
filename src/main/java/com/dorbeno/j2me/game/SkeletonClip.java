package com.dorbeno.j2me.game;

/**
 * One animation of a skeleton: per key its first record (keyStarts), its bone count and its event,
 * then the keys a second (duration) and the play flags (bit 0 loops).
 */
abstract class SkeletonClip {
   public String name;
   /**
    * These three arrays hold one entry per key, so they share a length.
    */
   public short keyStarts[];
   public byte boneCounts[];
   public byte events[];
   public int duration;
   public int playFlags;
}
