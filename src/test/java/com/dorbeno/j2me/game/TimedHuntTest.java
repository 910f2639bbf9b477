package com.dorbeno.j2me.game;

import static org.junit.Assert.*;

import com.dorbeno.j2me.lib.gui.layout.MessageBox;
import com.dorbeno.j2me.lib.gui.layout.Screen;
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
      GameApp app = Phone.menu();
      GameApp.menu.focusIndex = 0;
      GameApp.currentWeapon = 0;
      Phone.press(Phone.SOFT_LEFT);
      scene = GameApp.scene;
      hunt = scene.hunt;
      assertSame(scene, Screen.currentScreen);
      Phone.frames(6);
      assertEquals(2, hunt.phase);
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

   void shoot() {
      hunt.shotTimer = 0;
      Phone.press(Phone.SOFT_LEFT);
   }

   @Test
   public void aShotAnimalDiesScoresAndTheHuntEndsWithTheResult() {
      assertEquals(HuntManager.spawnCounts[0], hunt.animalCount);
      int before = GameScreen.timeRemaining;
      Phone.frames(4);
      assertTrue(GameScreen.timeRemaining < before);

      aimAt(0, 0, "head");
      shoot();
      assertEquals(1, hunt.animalState[0]);
      assertEquals(GameScreen.ANIMAL_SCORE, GameScreen.score);
      assertEquals(HuntManager.weaponAimTime[0] - 1, hunt.ammoCounts[0]);
      assertTrue(GameScreen.isShowingMessage());

      // The time runs out and the result box offers the menu.
      GameScreen.timeRemaining = 60;
      Phone.frames(3);
      assertEquals(3, hunt.phase);
      assertTrue(Screen.currentScreen instanceof MessageBox);
      Phone.press(Phone.SOFT_LEFT);
      Phone.frames(2);
      assertSame(GameApp.menu, Screen.currentScreen);
   }

   @Test
   public void backDuringTheHuntReturnsToTheMenu() {
      Phone.press(Phone.SOFT_RIGHT);
      Phone.frames(2);
      assertSame(GameApp.menu, Screen.currentScreen);
   }

   @Test
   public void eachHitPartDealsItsDamageAndMessage() {
      int health = hunt.animalHealth[0];
      aimAt(0, 0, "front-right-leg");
      shoot();
      assertEquals(health - HuntManager.weaponCapacity[0] / 2, hunt.animalHealth[0]);
      assertEquals(LocalizedStrings.getString(140), messageOf());

      health = hunt.animalHealth[1];
      aimAt(1, 0, "neck");
      shoot();
      assertEquals(1, hunt.animalState[1]);
      assertEquals(LocalizedStrings.getString(7), messageOf());
   }

   static String messageOf() {
      try {
         java.lang.reflect.Field f = GameScreen.class.getDeclaredField("message");
         f.setAccessible(true);
         return (String) f.get(null);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }
}
