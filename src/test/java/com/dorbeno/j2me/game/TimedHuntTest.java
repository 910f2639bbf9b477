/*
 * Tests the timed hunt through the one booted MIDlet, starting a fresh hunt from menu item 0
 * before each test. aimAt and aimAtBody park one animal still in zone 0 and aim the crosshair at a
 * bone taken from its posed skeleton. Other animals are moved far out of the way, so the next shot
 * can only land on the aimed one. The tests then check damage, messages, effects, reloads, the
 * combo and animal speeds through the static fields that GameScreen and HuntManager share.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.*;

import com.dorbeno.j2me.lib.gui.layout.Screen;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.util.LocalizedStrings;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TimedHuntTest {
   GameScreen scene;
   HuntManager hunt;

   @BeforeClass
   public static void boot() throws Exception {
      Phone.boot();
   }

   /**
    * From the menu, the first item starts a timed hunt of animals.
    */
   @Before
   public void startTimedHunt() {
      scene = Phone.startHunt(0);
      hunt = scene.hunt;
   }

   /**
    * Stops animal a in zone 0 at x and puts the crosshair on its bone.
    */
   void aimAt(int a, int x, String bone) {
      hunt.animalPos[a][0] = x;
      hunt.animalPos[a][1] = GameScreen.zoneDepths[0];
      hunt.animalPos[a][2] = 0;
      hunt.animalVel[a][0] = 0;
      scene.onAnimalZoneChanged(a);
      // One frame turns it to face its velocity, the next poses it so.
      Phone.frames(2);
      SkeletonBone b = scene.animalAnims[a].bones[scene.animalAnims[a].findBone(bone)];
      scene.crossX = GameScreen.screenX(hunt.animalPos[a]) + b.x;
      scene.crossY = GameScreen.screenY(hunt.animalPos[a]) + b.y;
      // Everyone else far off to the side.
      for (int i = 0; i < hunt.animalCount; i++)
         if (i != a)
            hunt.animalPos[i][0] = 1 << 24;
   }

   @Test
   public void aShotAnimalDiesScoresAndTheHuntEndsWithTheResult() {
      // The hunt spawns as many animals as spawnCounts gives for scene 0.
      assertEquals(HuntManager.spawnCounts[0], hunt.animalCount);
      int before = GameScreen.timeRemaining;
      // Four frames must take time off the clock.
      Phone.frames(4);
      assertTrue(GameScreen.timeRemaining < before);

      aimAt(0, 0, "head");
      Phone.shoot();
      // A head shot leaves the animal in state 1 and scores one ANIMAL_SCORE, and it costs one
      // round of the rifle's magazine.
      assertEquals(1, hunt.animalState[0]);
      assertEquals(GameScreen.ANIMAL_SCORE, GameScreen.score);
      assertEquals(HuntManager.weaponMagazine[0] - 1, hunt.ammoCounts[0]);
      assertTrue(GameScreen.isShowingMessage());
      // Its body fades and the slot comes back as a new animal.
      Phone.frames(80);
      assertTrue(hunt.isAlive(0));
      assertTrue(hunt.animalHealth[0] > 0);

      // The time runs out and the result box offers the menu.
      Phone.endHunt();
   }

   @Test
   public void backDuringTheHuntReturnsToTheMenu() {
      // The right soft key leaves a running hunt straight back to the menu.
      Phone.press(Phone.SOFT_RIGHT);
      Phone.frames(2);
      assertSame(GameApp.menu, Screen.currentScreen);
   }

   /**
    * Aims at a point of animal a's body, given from the body's centre.
    */
   void aimAtBody(int a, int dx, int dy) {
      aimAt(a, 0, "body");
      scene.crossX += dx;
      scene.crossY += dy;
   }

   @Test
   public void eachHitPartDealsItsDamageAndMessage() {
      int rifle = HuntManager.weaponDamage[0];
      int health = hunt.animalHealth[0];
      aimAt(0, 0, "front-right-leg");
      Phone.shoot();
      // A leg takes half the rifle's damage, halved with integer division, so an odd damage value
      // rounds down.
      assertEquals(health - rifle / 2, hunt.animalHealth[0]);
      assertEquals(LocalizedStrings.getString(140), messageOf());

      health = hunt.animalHealth[1];
      // Six pixels above the body's centre is outside the vital cell, so the hit deals the rifle's
      // full damage.
      aimAtBody(1, 0, -6);
      Phone.shoot();
      assertEquals(health - rifle, hunt.animalHealth[1]);
      assertEquals(LocalizedStrings.getString(139), messageOf());

      // The vital cell is the lower third of the body on the side it faces (left, here).
      aimAtBody(2, -14, 4);
      assertTrue(scene.animalAnims[2].mirrored);
      Phone.shoot();
      // The test expects hitPart 999 for the vital cell, and that hit kills outright.
      assertEquals(999, GameScreen.hitPart);
      assertEquals(1, hunt.animalState[2]);
      assertEquals(LocalizedStrings.getString(8), messageOf());

      aimAt(3, 0, "neck");
      Phone.shoot();
      assertEquals(1, hunt.animalState[3]);
      assertEquals(LocalizedStrings.getString(7), messageOf());

      // Each shotgun pellet deals its own half damage to a leg: 64 of them at one point kill.
      Phone.press(Phone.STAR);
      HuntManager.weaponSpread[1] = 0;
      try {
         aimAt(0, 0, "front-right-leg");
         Phone.shoot();
      } finally {
         // Spread is a static shared by every later test, so it is restored to 80 in a finally
         // block even if the shot fails.
         HuntManager.weaponSpread[1] = 80;
      }
      assertEquals(1, hunt.animalState[0]);
   }

   @Test
   public void hitsBleedAndMissesRicochetEachThroughItsFrames() {
      EffectManager effects = GameScreen.effects;
      aimAtBody(0, 0, 0);
      Phone.shoot();
      // A body hit must leave an effect of type 3 on layer 0.
      int blood = slotOf(effects, 3);
      assertTrue(blood != -1);
      assertEquals(0, effects.layer[blood]);

      // (20, 40) is away from every animal, so this shot misses and must leave a type 4 effect.
      // After 8 frames, both effects must be gone.
      scene.crossX = 20;
      scene.crossY = 40;
      Phone.shoot();
      assertTrue(slotOf(effects, 4) != -1);
      Phone.frames(8);
      assertEquals(-1, slotOf(effects, 3));
      assertEquals(-1, slotOf(effects, 4));
   }

   static int slotOf(EffectManager effects, int type) {
      // Returns the first active slot of that type, or -1 if none is active.
      for (int i = 0; i < effects.active.length; i++)
         if (effects.active[i] != 0 && effects.types[i] == type)
            return i;
      return -1;
   }

   @Test
   public void theMagazineEmptiesIntoAReloadAndShotsWaitTheirInterval() {
      Phone.press(Phone.STAR);
      assertEquals(1, GameApp.currentWeapon);
      scene.crossX = 120;
      scene.crossY = 40;
      // A plain key press fires without Phone.shoot's cooldown reset, so the shot interval is
      // really waited out here. After one shot, canShoot stays false until 13 frames have passed.
      Phone.press(Phone.SOFT_LEFT);
      assertEquals(HuntManager.weaponMagazine[1] - 1, hunt.ammoCounts[1]);
      assertFalse(hunt.canShoot());
      Phone.frames(13);
      assertTrue(hunt.canShoot());
      Phone.press(Phone.SOFT_LEFT);
      // The first shot left magazine - 1 rounds, and this second one leaves 0, so the shotgun
      // holds 2.
      assertEquals(0, hunt.ammoCounts[1]);
      assertTrue(hunt.isReloading());
      assertEquals(1, scene.status);
      // 12 frames are not enough to reload. After 22 more, 34 in all, the magazine is full again
      // and status turns from 1 to 2.
      Phone.frames(12);
      assertFalse(hunt.canShoot());
      Phone.frames(22);
      assertFalse(hunt.isReloading());
      assertEquals(HuntManager.weaponMagazine[1], hunt.ammoCounts[1]);
      assertEquals(2, scene.status);
      assertTrue(hunt.canShoot());
   }

   @Test
   public void quickKillsRaiseTheComboUntilItLapses() {
      for (int a = 0; a < 3; a++) {
         aimAt(a, 0, "head");
         Phone.shoot();
      }
      // Three quick head kills score at multipliers 1, 2 and 4, so the total is ANIMAL_SCORE * 7
      // and the multiplier ends at 4.
      assertEquals(4, hunt.comboMultiplier);
      assertEquals(GameScreen.ANIMAL_SCORE * (1 + 2 + 4), GameScreen.score);
      // The multiplier still holds after 100 frames and has fallen back to 1 within 25 more: at 50
      // ms a frame, the lapse comes between 5 and 6.25 seconds.
      Phone.frames(100);
      assertEquals(4, hunt.comboMultiplier);
      Phone.frames(25);
      assertEquals(1, hunt.comboMultiplier);
   }

   @Test
   public void aTimedHuntCannotEndWhileTimeRemains() {
      // Asking for phase 3 early must leave the hunt in phase 2 on the same screen.
      hunt.setPhase(3);
      assertEquals(2, hunt.phase);
      assertSame(scene, Screen.currentScreen);
   }

   /**
    * Left alone for the whole minute, the animals keep crossing the view: none runs off for good.
    */
   @Test
   public void unshotAnimalsStayWithinReachOfTheViewAllHunt() {
      // The loop stops at 1000 left on the clock, then lets endHunt run out the rest.
      while (GameScreen.timeRemaining > 1000) {
         Phone.frames(1);
         for (int a = 0; a < hunt.animalCount; a++) {
            // One frame's travel at the type's top run speed. The long product keeps speed times
            // frame time from overflowing int before the shift back.
            int oneFrame = (int) ((long) hunt.runSpeedMax[hunt.animalType[a]] * Application.frameTime >> 16);
            if (hunt.isAlive(a))
               assertTrue(Math.abs(hunt.animalPos[a][0]) <= hunt.getAnimalRadius(a) + oneFrame);
         }
      }
      Phone.endHunt();
   }

   @Test
   public void walkAndRunSpeedsSpanTheirMinimumToMaximum() {
      int type = hunt.animalType[0];
      boolean belowWalkMax = false, belowRunMax = false;
      // 50 draws must all fall within each range. At least one must be below the maximum, showing
      // the speed is not always the top of the range.
      for (int i = 0; i < 50; i++) {
         hunt.setWalkVelocity(0, 1);
         int walk = hunt.animalVel[0][0];
         assertTrue(walk >= hunt.walkSpeedMin[type] && walk <= hunt.walkSpeedMax[type]);
         belowWalkMax |= walk < hunt.walkSpeedMax[type];
         hunt.setRunVelocity(0, 1);
         int run = hunt.animalVel[0][0];
         assertTrue(run >= hunt.runSpeedMin[type] && run <= hunt.runSpeedMax[type]);
         belowRunMax |= run < hunt.runSpeedMax[type];
      }
      assertTrue(belowWalkMax && belowRunMax);
   }

   static String messageOf() {
      try {
         // The message is a static field of GameScreen read by reflection. setAccessible allows
         // the read whatever its access, and get(null) is used because the field is static.
         java.lang.reflect.Field f = GameScreen.class.getDeclaredField("message");
         f.setAccessible(true);
         return (String) f.get(null);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }
}
