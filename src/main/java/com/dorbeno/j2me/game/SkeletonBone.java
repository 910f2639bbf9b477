package com.dorbeno.j2me.game;

/**
 * One bone of a skeleton. Before setPosition x and y are the bone's offset from its parent; after
 * it they are its position in the skeleton.
 */
final class SkeletonBone extends Anchor {
   public String name;
   public int depth;
   public SkeletonBone parent;
   /**
    * Room for four children; setPosition skips the empty slots.
    */
   public SkeletonBone children[] = new SkeletonBone[4];
   public boolean interpolate;

   public SkeletonBone(String name, int depth) {
      this.name = name;
      this.depth = depth;
   }

   /**
    * The bone's interpolate flag: it moves between keys only while this is set.
    */
   public final boolean isInterpolated() {
      return interpolate;
   }

   /**
    * Adds the parent's position (px, py) to the bone's offset and passes the result on to the
    * children.
    */
   public final void setPosition(int px, int py) {
      // Call this once per pose: a second call adds the parent's position again, since x and y no
      // longer hold the offset.
      x += px;
      y += py;
      for (int i = 0; i < children.length; i++)
         if (children[i] != null)
            children[i].setPosition(x, y);
   }
}
