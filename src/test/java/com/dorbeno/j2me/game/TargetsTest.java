/*
 * Tests the two target scenes, the pop-up range (item 1) and the flying targets (item 2), plus the
 * high-score table the range feeds. Each test starts its scene through Phone.startHunt. It then
 * watches or edits the targetState, targetPos and targetVel slots of the shared HuntManager while
 * stepping frames. Each test ends with Phone.endHunt, so the next one starts again from the menu.
 * Frame counts are turned into time with FRAME.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.*;

import com.dorbeno.j2me.lib.gfx.SpriteBank;
import com.dorbeno.j2me.lib.gui.image.TextLabel;
import com.dorbeno.j2me.lib.gui.layout.Screen;
import com.dorbeno.j2me.lib.gui.layout.TableLayout;
import com.dorbeno.j2me.lib.util.LocalizedStrings;

import org.junit.BeforeClass;
import org.junit.Test;

public class TargetsTest {
   /**
    * One 50 ms frame in 16.16 fixed-point seconds: 50 * 65536 / 1000 = 3276, the .8 cut off by
    * integer division.
    */
   static final int FRAME = (50 << 16) / 1000;
   GameScreen scene;
   HuntManager hunt;

   @BeforeClass
   public static void boot() throws Exception {
      Phone.boot();
   }

   /**
    * From the menu, item 1 starts the target range and item 2 the flying targets.
    */
   void startHunt(int item) {
      scene = Phone.startHunt(item);
      hunt = scene.hunt;
      // The menu item's index also serves as the scene type.
      assertEquals(item, GameScreen.sceneType);
   }

   void shootAt(int x, int y) {
      scene.crossX = x;
      scene.crossY = y;
      Phone.shoot();
   }

   /**
    * Steps frames until a target is in the state, and returns its slot.
    */
   int waitFor(int state, int maxFrames) {
      // A matching slot is checked for before any frame is stepped, so a target already in that
      // state returns with no frame run.
      for (int n = 0; n < maxFrames; n++) {
         for (int i = 0; i < hunt.targetState.length; i++)
            if (hunt.targetState[i] == state)
               return i;
         Phone.frames(1);
      }
      fail("no target in state " + state);
      return -1;
   }

   @Test
   public void aTargetShotInEachSceneScores() {
      startHunt(1);
      assertEquals(6, hunt.targetCount);
      int t = waitFor(3, 30);
      // The target sprite's height from the HUD bank shifts the aim up by half the sprite.
      int h = new SpriteBank("/hud.is", true).getSheet("target").getHeight(0);
      shootAt(GameScreen.screenX(hunt.targetPos[t]), GameScreen.screenY(hunt.targetPos[t]) - h / 2);
      // A hit gives hitResult 2 and one TARGET_SCORE, and puts the target in state 4.
      assertEquals(2, GameScreen.hitResult);
      assertEquals(GameScreen.TARGET_SCORE, GameScreen.score);
      assertEquals(4, hunt.targetState[t]);
      // It fades out and waits to rise again.
      Phone.frames(3);
      assertEquals(1, hunt.targetState[t]);
      Phone.endHunt();

      startHunt(2);
      // A new flying target in state 1 starts at -half, the left edge of zone 0's width.
      t = waitFor(1, 30);
      int half = GameScreen.widthAtDepth(GameScreen.zoneDepths[0]) >> 1;
      assertEquals(-half, hunt.targetPos[t][0]);
      assertTrue(GameScreen.isShowingMessage());
      Phone.frames(4);
      // Held still in the air, so only the timer can free it.
      hunt.targetVel[t][0] = 0;
      hunt.targetVel[t][2] = 0;
      int height = hunt.targetPos[t][2];
      shootAt(GameScreen.screenX(hunt.targetPos[t]), GameScreen.screenY(hunt.targetPos[t]));
      assertEquals(2, GameScreen.hitResult);
      assertEquals(GameScreen.TARGET_SCORE, GameScreen.score);
      assertEquals(2, hunt.targetState[t]);
      // 32768 / 3276 = 10 frames, or 32760 in fixed-point time. That is just short of the 0.5 s
      // timer, so the target is still falling in state 2. The next frame frees it.
      Phone.frames(32768 / FRAME);
      assertEquals(2, hunt.targetState[t]);
      assertTrue(hunt.targetPos[t][2] < height);
      Phone.frames(1);
      assertEquals(0, hunt.targetState[t]);
      assertEquals(0, hunt.targetCount);
      Phone.endHunt();
   }

   @Test
   public void aQualifyingScoreEntersItsRowInOrderAndALowerOneDoesNot() {
      String names[] = { "A", "B", "C", "D", "E" };
      // Three rows of five scores. The range's row is the second one, {1000, 800, 600, 400, 200}.
      GameApp.scores.fill(3, names, new int[][] { { 1500, 1200, 900, 600, 300 }, { 1000, 800, 600, 400, 200 },
            { 1000, 800, 600, 400, 200 } });
      startHunt(1);
      // 700 enters between 800 and 600 and pushes out the 200. The later 300 no longer beats the
      // lowest score, 400.
      GameScreen.score = 700;
      Phone.endHunt();
      // 300 would have beaten the 200 that the first game pushed out.
      startHunt(1);
      GameScreen.score = 300;
      Phone.endHunt();

      // Menu item 4 opens the score table. Up to 10 frames are allowed for it to appear.
      GameApp.menu.focusIndex = 4;
      Phone.press(Phone.SOFT_LEFT);
      for (int n = 0; n < 10 && !(Screen.currentScreen instanceof TableLayout); n++)
         Phone.frames(1);
      assertTrue(Screen.currentScreen instanceof TableLayout);
      TableLayout table = (TableLayout) Screen.currentScreen;
      String player = LocalizedStrings.getString(23);
      String rows[][] = { { "A", "1000" }, { "B", "800" }, { player, "700" }, { "C", "600" }, { "D", "400" },
            // The other scene's row is untouched.
            { "A", "1000" }, { "B", "800" }, { "C", "600" }, { "D", "400" }, { "E", "200" } };
      assertEquals(LocalizedStrings.getString(1), label(table, 6, 0));
      for (int i = 0; i < rows.length; i++) {
         // Cell (6, 0) holds the heading, and the first block fills rows 7 to 11. From i = 5, i /
         // 5 adds one, so the second block starts at row 13 and one row between the blocks is
         // skipped.
         int row = 7 + i + i / 5;
         assertEquals(rows[i][0], label(table, row, 0));
         assertEquals(rows[i][1], label(table, row, 1));
      }

      Phone.idle();
      // The right soft key leaves the table once it is idle and takes input.
      Phone.press(Phone.SOFT_RIGHT);
      Phone.frames(4);
      assertSame(GameApp.menu, Screen.currentScreen);
   }

   static String label(TableLayout table, int row, int col) {
      return ((TextLabel) table.cells[row][col]).text;
   }

   @Test
   public void popUpTargetsRiseAtTheSpawnIntervalAndNoMoreThanTheCapAtOnce() {
      startHunt(1);
      int last = -1, most = 0, activations = 0;
      int was[] = new int[hunt.targetState.length];
      // 340 frames is 17 seconds. A target counts as up in states 2 to 4, and a rise is a change
      // from 1 to 2 between frames.
      for (int frame = 0; frame < 340; frame++) {
         System.arraycopy(hunt.targetState, 0, was, 0, was.length);
         Phone.frames(1);
         int up = 0;
         boolean rose = false;
         for (int i = 0; i < was.length; i++) {
            if (hunt.targetState[i] >= 2 && hunt.targetState[i] <= 4)
               up++;
            if (was[i] == 1 && hunt.targetState[i] == 2)
               rose = true;
         }
         assertTrue(up <= HuntManager.maxSimultaneous);
         most = Math.max(most, up);
         if (rose) {
            if (last >= 0) {
               // Two rises must be at least spawnInterval apart. Until the cap has risen once,
               // each rise must also come at the first frame the interval allows.
               assertTrue((frame - last) * FRAME >= HuntManager.spawnInterval);
               if (activations < HuntManager.maxSimultaneous)
                  assertTrue((frame - last - 1) * FRAME < HuntManager.spawnInterval);
            }
            last = frame;
            activations++;
         }
      }
      // The cap must actually be reached, not just respected.
      assertEquals(HuntManager.maxSimultaneous, most);
      // One went back down after holding and another rose in its place.
      assertTrue(activations > HuntManager.maxSimultaneous);
      Phone.endHunt();
   }

   @Test
   public void aFlyingTargetIsFreedWhenItLeavesTheZoneWidth() {
      startHunt(2);
      int t = waitFor(1, 30);
      int half = GameScreen.widthAtDepth(GameScreen.zoneDepths[0]) >> 1;
      // The slot's vertical velocity is saved before the flight so the gravity steps can be
      // counted.
      int vz = hunt.targetVel[t][2], n = 0, x = 0;
      // Each loop step records x before the frame, so the final step shows the target crossing
      // from at or inside +half to beyond it. It must leave within 40 frames.
      while (hunt.targetState[t] == 1) {
         assertTrue(++n < 40);
         x = hunt.targetPos[t][0];
         Phone.frames(1);
      }
      assertTrue(x <= half && hunt.targetPos[t][0] > half);
      assertEquals(0, hunt.targetCount);
      // It flew past the timer's 0.5 s wrap, under gravity.
      assertTrue(n * FRAME > 32768);
      // Vertical velocity drops by the same whole step, gravity * FRAME >> 16, on every frame, so
      // n frames subtract exactly n such steps.
      assertEquals(vz - n * (HuntManager.gravity * FRAME >> 16), hunt.targetVel[t][2]);
      // The next one comes from the right.
      t = waitFor(1, 60);
      // The target after one that left on the right starts at +half.
      assertEquals(half, hunt.targetPos[t][0]);
      Phone.endHunt();
   }
}
