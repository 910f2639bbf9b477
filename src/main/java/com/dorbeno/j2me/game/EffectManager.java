/*
 * Keeps a fixed pool of ten short-lived sprite effects (muzzle flashes, blood splatter, ricochets)
 * drawn from one sprite bank, with each slot's state spread across parallel arrays by index. spawn
 * claims the first free slot, update counts each active slot's timer down by Application.deltaTime
 * and steps its frame, freeing the slot after the last frame, and render draws the active slots of
 * one layer. findFrame maps an effect type and layer to its sheet for all three. pause and resume
 * drop and reload the bank's images.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.sys.Application;

import com.dorbeno.j2me.lib.gfx.SpriteBank;
import com.dorbeno.j2me.lib.gfx.SpriteSheet;

import javax.microedition.lcdui.Graphics;

public final class EffectManager {
   /**
    * findFrame returns null for any layer at or above this value, so usable layers are 0 to 2,
    * matching LAYER_COUNT.
    */
   public static final int FRAME_FLAT         = 3;

   private static final int TOTAL_EFFECTS     = 5;
   private static final int LAYER_COUNT       = 3;
   private static final int MAX_PARTICLES     = 10;

   public static SpriteBank effectBank;

   /**
    * Indexed by effect type: multi-frame types hold one sheet per layer, the rest a single sheet
    * at index 0.
    */
   private SpriteSheet frames[][] = new SpriteSheet[TOTAL_EFFECTS][];
   /**
    * The order here sets the type numbers callers pass to spawn; type 3 is bloodsplatter.
    */
   private String effectNames[] = { "muzzleflash-rifle", "muzzleflash-shotgun", "muzzleflash-m16", "bloodsplatter", "ricochet" };
   private String frameSuffixes[] = { "", "-mid", "-far", "" };
   /**
    * Per-type flags indexed like effectNames: multiFrame selects per-layer sheets, and centered
    * anchors the sprite on its middle instead of its bottom-left corner.
    */
   static final boolean multiFrame[] = { false, false, false, true, true };
   static final boolean centered[] = { false, false, true, true, true };

   /**
    * Parallel per-slot arrays; active[i] of 0 marks a free slot, and the other arrays only matter
    * while it is nonzero.
    */
   int posX[] = new int[MAX_PARTICLES];
   int posY[] = new int[MAX_PARTICLES];
   int types[] = new int[MAX_PARTICLES];
   int active[] = new int[MAX_PARTICLES];
   int frameIndex[] = new int[MAX_PARTICLES];
   int frameTimer[] = new int[MAX_PARTICLES];
   int frameDelay[] = new int[MAX_PARTICLES];
   int layer[] = new int[MAX_PARTICLES];

   public EffectManager() {
      // The bank is static, so constructing a second manager replaces the bank that pause and
      // resume act on.
      effectBank = new SpriteBank("/effects.is", false);

      for (int i = 0; i < TOTAL_EFFECTS; i++) {
         if (multiFrame[i]) {
            frames[i] = new SpriteSheet[LAYER_COUNT];
            for (int j = 0; j < LAYER_COUNT; j++) {
               // Only the first LAYER_COUNT suffixes are used, e.g. "ricochet", "ricochet-mid",
               // "ricochet-far".
               String name = effectNames[i] + frameSuffixes[j];
               frames[i][j] = effectBank.getSheet(name);
            }
         } else {
            frames[i] = new SpriteSheet[1];
            frames[i][0] = effectBank.getSheet(effectNames[i]);
         }
      }

      // Initial values only; spawn resets index, delay and timer for each slot it claims.
      for (int i = 0; i < MAX_PARTICLES; i++) {
         frameIndex[i] = 0;
         frameTimer[i] = 0;
         frameDelay[i] = 3276;
      }

      clearAll();
   }

   /**
    * Takes the first slot whose active flag is 0; if all ten are busy the request is dropped
    * silently. Example: type 4 at (100, 50) with a 10x10 first frame is centered and stored at
    * (95, 45).
    */
   public final void spawn(int type, int x, int y, int lyr) {
      int slot = 0;

      while (true) {
         if (slot >= active.length)
            return;
         if (0 == active[slot])
            break;
         slot++;
      }

      active[slot] = 1;
      posX[slot] = x;
      posY[slot] = y;
      types[slot] = type;
      frameIndex[slot] = 0;
      frameDelay[slot] = 3276;
      layer[slot] = lyr;

      /* only blood splatter keeps its layer */
      if (3 != type)
         layer[slot] = 0;
      // Sizes come from frame 0 of the sheet chosen by the requested lyr.
      SpriteSheet fr = findFrame(type, lyr);
      if (null != fr) {
         /* default is top-left anchor, so shift as required */
         if (centered[type]) {
            posX[slot] -= fr.getWidth(0) >> 1;
            posY[slot] -= fr.getHeight(0) >> 1;
         } else
            posY[slot] -= fr.getHeight(0);
         // A single-frame sheet gets the longer delay, so it stays on screen for one longer timer
         // period before update frees it.
         if (1 == fr.frameCount)
            frameDelay[slot] = 9828;
      }
      // The first frame shows for a full delay before update advances it.
      frameTimer[slot] = frameDelay[slot];
   }

   /**
    * Only resets the active flags; the other per-slot arrays keep old values until spawn
    * overwrites them.
    */
   public final void clearAll() {
      for (int i = 0; i < active.length; i++)
         active[i] = 0;
   }

   public final void update() {
      SpriteSheet fr = null;

      for (int i = 0; i < active.length; i++) {
         if (0 != active[i]) {
            fr = findFrame(types[i], layer[i]);
            // An effect with no frame to show frees its slot at once.
            if (null == fr) {
               active[i] = 0;
               continue;
            }
            // Subtracts the elapsed time clamped at 0; e.g. timer 100 with deltaTime 150 becomes 0
            // and the frame advances this call. At most one frame is stepped per call however
            // large deltaTime is.
            frameTimer[i] = 0 > frameTimer[i] - Application.deltaTime ? 0 : frameTimer[i] - Application.deltaTime;
            if (0 < frameTimer[i])
               continue;
            frameTimer[i] = frameDelay[i];
            frameIndex[i]++;
            // Once the index passes the sheet's last frame the slot is freed, so a three-frame
            // sheet lives for three delays.
            if (frameIndex[i] >= fr.frameCount)
               active[i] = 0;
         }
      }
   }

   /**
    * Releases the shared bank's images; resume reloads all of them.
    */
   public final void pause() {
      effectBank.unload();
   }

   public final void resume() {
      effectBank.loadAllImages();
   }

   /**
    * Returns null for out-of-range types or layers 3 and up; update frees slots that get null and
    * render skips them.
    */
   private SpriteSheet findFrame(int type, int lyr) {
      if (type >= TOTAL_EFFECTS)
         return null;
      if (lyr >= FRAME_FLAT)
         return null;
      // A multi-frame effect has a sheet per layer.
      if (multiFrame[type])
         return frames[type][lyr];
      if (lyr == FRAME_FLAT)
         return null;
      return frames[type][0];
   }

   /**
    * Draws only slots whose stored layer equals renderLayer; every type except blood splatter is
    * stored in layer 0.
    */
   public final void render(Graphics g, int renderLayer) {
      SpriteSheet fr = null;
      for (int i = 0; i < active.length; i++) {
         if (0 == active[i] || layer[i] != renderLayer) {
            continue;
         }
         fr = findFrame(types[i], layer[i]);
         if (null != fr)
            fr.draw(g, frameIndex[i], posX[i], posY[i]);
      }
   }
}
