/*
 * Plays keyframed skeleton animations: per-key bone depths, image indices and offsets sit in flat
 * arrays from SkeletonLoader, and each clip's keys index into them by key start. play selects a
 * clip and resets timing; advance moves time forward, enters new keys, places every bone from
 * scaled and optionally interpolated offsets, and recomputes the bounding box that hitTestBone
 * checks first. draw paints bones in depth order through a SpriteLayer built on the bank's brush
 * sheet. Values use 16.16 fixed point; load or copyFrom supplies clips and bones before play, and
 * loadImages supplies the brush renderer.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.sys.NumberText;

import com.dorbeno.j2me.lib.gfx.SpriteBank;
import com.dorbeno.j2me.lib.gfx.SpriteSheet;

import javax.microedition.lcdui.Graphics;

final class SkeletonAnimation {
   public boolean interpolate = false;
   /**
    * With NumberText.parse giving 16.16 values, as the multiplies here assume, 320.0 is 20971520 and
    * this is 73728, or 1.125.
    */
   public static final int baseScale = (int) (1546188226560L / NumberText.parse("320.0"));
   /**
    * Starts at baseScale; setScale multiplies baseScale, not the current scale, by a 16.16 factor.
    */
   public int scale = SkeletonAnimation.baseScale;
   public String skeletonFile = "skeleton.txt";
   public SpriteBank imageSource;
   public SpriteLayer brushRenderer;
   public SkeletonBone[] bones;
   public int[] rootBones;
   public SkeletonClip[] clips;
   /**
    * Per-key bone data, each indexed by curKeyStart or nextKeyStart plus the bone index.
    */
   public byte[] boneDepth;
   public short[] boneImageIndex;
   public short[] xOffsets;
   public short[] yOffsets;
   public int version = 0;
   /**
    * Stays -1 until play accepts an index; advance and draw do nothing while it is -1.
    */
   public int clipIndex = -1;
   public int frameCount;
   public int frameDuration;
   public int playFlags;
   public int elapsed;
   public int frameStep;
   /**
    * Progress toward the next key in 16.16, clamped to 0..65536 and passed to NumberText.lerp.
    */
   public int blend;
   public int frameIndex;
   public int nextFrameIndex;
   public short loopsLeft;
   public short curKeyStart;
   public short boneCount;
   public short nextKeyStart;
   public short nextBoneCount;
   public int minX = 0, maxX = 0;
   public int minY = 0, maxY = 0;

   /**
    * Scratch for SpriteLayer.computeBounds results as x, y, width, height; static, so all
    * instances share it.
    */
   private static int tmpBounds[] = new int[4];
   public boolean mirrored = false;

   /**
    * Ignores an out-of-range index. A clip with flag bit 1 loops with 32767 loops left, otherwise
    * loops sets the count; key 0 is entered and bones posed at once.
    */
   public final void play(int idx, short loops) {
      if (idx < 0 || idx >= clips.length)
         return;
      clipIndex = idx;
      frameCount = clips[clipIndex].keyStarts.length;
      frameDuration = clips[clipIndex].duration;
      playFlags = clips[clipIndex].playFlags;
      frameIndex = 0;
      elapsed = 0;
      blend = 0;
      // Time per key is 65536 divided by the clip's duration, then scaled by 1.135 below; a
      // duration of 0 throws ArithmeticException. If parse gives 74383, duration 4 yields 16384,
      // then 18595.
      frameStep = 65536 / frameDuration;
      int f = NumberText.parse("1.135");
      // 16.16 fixed-point multiply
      if (0 != (0x8000000 & (frameStep ^ f)))
         frameStep = -(int) ((long) -frameStep * f >> 16);
      else
         frameStep = (int) ((long) frameStep * f >> 16);
      // Bit 1 of playFlags marks looping; a positive loops count also sets it so enterKey will
      // wrap.
      if (0 != (playFlags & 1))
         loopsLeft = 32767;
      else {
         if (loops > 0)
            playFlags |= 1;
         loopsLeft = loops;
      }
      // enterKey(0) loads key 0's data and advance(0) places the bones without moving time.
      enterKey(0);
      advance(0);
   }

   public final int findClip(String clip) {
      if (null == clips)
         return -1;
      for (int i = 0; i < clips.length; i++)
         if (clips[i].name.compareTo(clip) == 0)
            return i;
      return -1;
   }

   public final void setScale(int factor) {
      if (0 != (0x8000000 & (SkeletonAnimation.baseScale ^ factor)))
         scale = -(int) ((long) -SkeletonAnimation.baseScale * factor >> 16);
      else
         scale = (int) ((long) SkeletonAnimation.baseScale * factor >> 16);
   }

   public final void loadImages(SpriteBank images) {
      imageSource = images;
      SpriteSheet brushSheet = imageSource.getSheet("brush");

      this.brushRenderer = null;
      this.brushRenderer = new SpriteLayer(brushSheet);
   }

   /**
    * Returns the ORed enterKey results for every key entered during dt. Bone positions are
    * assigned before setPosition(0, 0) is called on each root bone.
    */
   public final int advance(int dt) {
      if (clipIndex == -1)
         return 0;
      int result = advanceTime(dt);
      // Copies the skeleton-wide interpolate setting onto every bone before isInterpolated is
      // read.
      for (int i = 0; i < boneCount; i++)
         bones[i].interpolate = this.interpolate;
      for (int i = 0; i < boneCount; i++) {
         bones[i].x = boneX(i, bones[i].isInterpolated());
         bones[i].y = boneY(i, bones[i].isInterpolated());
      }
      for (int i = 0; i < rootBones.length; i++) {
         SkeletonBone bone = bones[rootBones[i]];
         bone.setPosition(0, 0);
      }
      computeBounds();
      return result;
   }

   /**
    * Enters one key per whole frameStep elapsed, so a large dt can pass several keys. Example:
    * frameStep 18595, elapsed 0 and dt 40000 enter two keys and leave 2810.
    */
   private int advanceTime(int dt) {
      elapsed += dt;
      int result = 0;
      while (elapsed >= frameStep) {
         elapsed -= frameStep;
         result |= enterKey(this.frameIndex + 1);
      }
      // The leftover time times the clip duration gives blend, clamped at 0 and 65536.
      blend = elapsed * frameDuration;
      blend = blend < 0 ? 0 : blend > 65536 ? 65536 : blend;
      return result;
   }

   // returns the key's event in the high half and end (1) / loop (2) flags in the low bits
   private int enterKey(int keyIndex) {
      // keyFlags collects the loop flag; the event byte is added on return.
      int keyFlags = 0;
      // Past the last key a non-looping or exhausted clip stops: it takes the next key's start and
      // bone count, reports 1 and leaves frameIndex alone. Otherwise it wraps to key 0, flags a
      // loop and spends one loop.
      if (keyIndex >= frameCount) {
         if (0 == (playFlags & 1) || loopsLeft <= 0) {
            curKeyStart = nextKeyStart;
            boneCount = nextBoneCount;
            return 1;
         }
         frameIndex = 0;
         keyFlags |= 2;
         loopsLeft--;
      } else {
         frameIndex = keyIndex;
      }
      // The next key wraps to 0 only while another loop remains; on a final key it repeats the
      // current key so interpolation holds still.
      if (frameIndex + 1 >= frameCount) {
         if (0 != (playFlags & 1) && loopsLeft > 0)
            this.nextFrameIndex = 0;
         else
            this.nextFrameIndex = frameIndex;
      } else {
         this.nextFrameIndex = frameIndex + 1;
      }
      curKeyStart = clips[clipIndex].keyStarts[frameIndex];
      boneCount = clips[clipIndex].boneCounts[frameIndex];
      nextKeyStart = clips[clipIndex].keyStarts[nextFrameIndex];
      nextBoneCount = clips[clipIndex].boneCounts[nextFrameIndex];
      // The event byte is shifted into bits 16 and up; a negative byte sign-extends across the
      // whole high half.
      byte keyEvent = clips[clipIndex].events[frameIndex];
      return (keyEvent << 16) | keyFlags;
   }

   /**
    * Min starts at 65536 and max at 0, then widen over each bone with a valid image index; with no
    * such bone the box stays inverted and hitTestBone rejects every point. An exception ends the
    * scan and keeps what was gathered.
    */
   private void computeBounds() {
      try {
         this.minX = 1 << 16;
         this.maxX = 0;
         this.minY = 1 << 16;
         this.maxY = 0;
         for (int i = 0; i < boneCount; i++) {
            SkeletonBone bone = bones[i];
            int imgIdx = boneImageIndex[i + curKeyStart];
            if (imgIdx < 0 || imgIdx >= brushRenderer.frameCount)
               continue;
            brushRenderer.computeBounds(bone, imgIdx, tmpBounds);
            if (tmpBounds[0] < minX)
               minX = tmpBounds[0];
            if (tmpBounds[0] + tmpBounds[2] > maxX)
               maxX = tmpBounds[0] + tmpBounds[2];
            if (tmpBounds[1] < minY)
               minY = tmpBounds[1];
            if (tmpBounds[1] + tmpBounds[3] > maxY)
               maxY = tmpBounds[1] + tmpBounds[3];
         }
      } catch (Exception e) {
      }
   }

   /**
    * Checks the overall box, then bones from highest depth down, so the bone drawn on top wins;
    * depths at or above boneCount never match. Bones 0 to 31 are skipped unless their bit is set
    * in mask, and higher bones are always tested. Points on an edge count as hits.
    */
   public final int hitTestBone(int tx, int ty, int mask) {
      if (tx < minX || tx > maxX || ty < minY || ty > maxY)
         return -1;
      for (int z = boneCount - 1; z >= 0; z--) {
         for (int i = 0; i < boneCount; i++) {
            byte depth = boneDepth[i + curKeyStart];
            if (depth != z)
               continue;
            SkeletonBone bone = bones[i];

            if (i <= 31 && 0 == (mask & (1 << i)))
               continue;
            int imgIdx = boneImageIndex[i + curKeyStart];
            if (imgIdx < 0 || imgIdx >= brushRenderer.frameCount)
               continue;
            brushRenderer.computeBounds(bone, imgIdx, tmpBounds);
            if (tx < tmpBounds[0] || tx > tmpBounds[0] + tmpBounds[2])
               continue;
            if (ty < tmpBounds[1] || ty > tmpBounds[1] + tmpBounds[3])
               continue;
            return i;
         }
      }
      return -1;
   }

   /**
    * Splits each bone's box into a gW by gH grid and tests only cell (col, row); bones 0 to 31
    * other than activeBone are skipped, and the overall box is not checked. Example: a 40x20 box
    * with gW 4, gH 2, col 1, row 1 tests x+10..x+20, y+10..y+20. A gW or gH of 0 throws.
    */
   public final int hitTestBoneScaled(int tx, int ty, int activeBone, int gW, int gH, int col, int row) {
      for (int z = boneCount - 1; z >= 0; z--) {
         for (int i = 0; i < boneCount; i++) {
            byte depth = boneDepth[i + curKeyStart];
            if (depth != z)
               continue;
            SkeletonBone bone = bones[i];
            if (i <= 31 && activeBone != i)
               continue;
            int imgIdx = boneImageIndex[i + curKeyStart];
            if (imgIdx < 0 || imgIdx >= brushRenderer.frameCount)
               continue;
            brushRenderer.computeBounds(bone, imgIdx, tmpBounds);
            int width = tmpBounds[2];
            int height = tmpBounds[3];
            width /= gW;
            height /= gH;
            int cx = tmpBounds[0] + col * width;
            int cy = tmpBounds[1] + row * height;
            if (tx < cx || tx > cx + width)
               continue;
            if (ty < cy || ty > cy + height)
               continue;
            return i;
         }
      }
      return -1;
   }

   public final int findBone(String bone) {
      for (int i = 0; i < bones.length; i++) {
         if (bone.compareTo(bones[i].name) == 0)
            return i;
      }
      return -1;
   }

   /**
    * Returns scale times the key's x offset with the 16.16 fraction dropped, negated when
    * mirrored; e.g. scale 73728 and offset 10 give 737280 >> 16 = 11, or -11 mirrored.
    */
   public final int boneX(int index, boolean interpolated) {
      int value;
      // Lerps toward the next key only when interpolate and the bone's own flag are both set.
      if (interpolate) {
         int a = 0;
         if (interpolated)
            a = NumberText.lerp(blend, xOffsets[curKeyStart + index], xOffsets[nextKeyStart + index]);
         else
            a = xOffsets[curKeyStart + index];
         // The sign test below shifts the magnitude so negatives round toward zero: -737280 gives
         // -11, where a plain shift gives -12.
         value = scale * a;
         if (!mirrored)
            return value < 0 ? -(-value >> 16) : value >> 16;
         else
            return -value < 0 ? -(-(-value) >> 16) : (-value) >> 16;
      } else if (!mirrored)
         return scale * xOffsets[curKeyStart + index] < 0 ? -(-(scale * xOffsets[curKeyStart + index]) >> 16) : (scale * xOffsets[curKeyStart + index]) >> 16;
      else
         return -scale * xOffsets[curKeyStart + index] < 0 ? -(-(-scale * xOffsets[curKeyStart + index]) >> 16) : (-scale * xOffsets[curKeyStart + index]) >> 16;
   }

   /**
    * Works like boneX but is never mirrored, since mirroring flips x only.
    */
   public final int boneY(int index, boolean interpolated) {
      int value;
      if (interpolate) {
         int s = 0;
         if (interpolated)
            s = NumberText.lerp(blend, yOffsets[curKeyStart + index], yOffsets[nextKeyStart + index]);
         else
            s = yOffsets[curKeyStart + index];
         value = scale * s;
         return value < 0 ? -(-value >> 16) : value >> 16;
      } else
         return scale * yOffsets[curKeyStart + index] < 0 ? -(-(scale * yOffsets[curKeyStart + index]) >> 16) : (scale * yOffsets[curKeyStart + index]) >> 16;
   }

   /**
    * Paints from depth 0 upward so higher depths land on top, the reverse of hitTestBone's search;
    * image indices of -1 or past the brush frame count are skipped. An exception stops the
    * remaining draws silently.
    */
   public final void draw(Graphics g, int x, int y, boolean overlay) {
      if (clipIndex == -1)
         return;
      try {
         for (int z = 0; z < boneCount; z++) {
            for (int i = 0; i < boneCount; i++) {
               byte depth = boneDepth[i + curKeyStart];
               if (depth != z)
                  continue;
               SkeletonBone b = bones[i];
               int imgIdx = boneImageIndex[i + curKeyStart];
               if (imgIdx >= brushRenderer.frameCount || imgIdx == -1)
                  continue;
               brushRenderer.draw(g, imgIdx, b, x, y, overlay, mirrored);
            }
         }
      } catch (Exception e) {
      }
   }

   /**
    * Reads file + ".bin" for clips and per-key arrays, then parses the skeleton text named inside
    * it for bones. Any exception leaves fields partly set with no report.
    */
   public final void load(String file, SpriteBank img) {
      try {
         SkeletonLoader loader = new SkeletonLoader();
         loader.readBinary(file + ".bin");
         clips = loader.clips;
         boneDepth = loader.boneDepths;
         boneImageIndex = loader.boneImages;
         xOffsets = loader.xOffsets;
         yOffsets = loader.yOffsets;
         skeletonFile = loader.name;
         loader.parseSkeleton(loader.name);
         bones = loader.bones;
         rootBones = loader.rootBones;
         loadImages(img);
      } catch (Exception e) {
      }
   }

   /**
    * Shares the other animation's clip and per-key arrays by reference but parses its own bones,
    * since advance writes positions into them. imageSource and brushRenderer are not copied, so
    * loadImages is still needed before bounds or drawing.
    */
   public final void copyFrom(SkeletonAnimation animation) {
      try {
         clips = animation.clips;
         boneDepth = animation.boneDepth;
         boneImageIndex = animation.boneImageIndex;
         xOffsets = animation.xOffsets;
         yOffsets = animation.yOffsets;
         SkeletonLoader loader = new SkeletonLoader();
         skeletonFile = animation.skeletonFile;
         loader.parseSkeleton(skeletonFile);
         bones = loader.bones;
         rootBones = loader.rootBones;
         version = animation.version;
      } catch (Exception e) {
      }
   }
}
