/*
 * Drives mission mode end to end through the one booted MIDlet: each test starts from the mission
 * that startMission opens from the menu, then edits animals, hunters and the crosshair directly in
 * the shared GameScreen and HuntManager state before stepping frames with Phone. The helpers
 * first, only and place pick an animal by type, hide the rest and re-seat one animal walking in a
 * zone. fight and walkOffTheEdge build longer scenarios on top of them. HuntSession, GameScreen
 * and HuntStats hold static state that outlives each test, so startMission resets it before every
 * mission starts. Random zone rolls are steered by reseeding HuntManager.random.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.*;

import com.dorbeno.j2me.lib.gui.image.TextLabel;
import com.dorbeno.j2me.lib.gui.layout.Flow;
import com.dorbeno.j2me.lib.gui.layout.MessageBox;
import com.dorbeno.j2me.lib.gui.layout.Screen;
import com.dorbeno.j2me.lib.util.LocalizedStrings;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MissionTest {
   /**
    * Animal counts indexed by type: one of type 0 (the quarry), one of type 1, two of type 3 and
    * one of type 5, five animals in all. The first test tallies the spawned types against this
    * array.
    */
   static final int COUNTS[] = { 1, 1, 0, 2, 0, 1, 0, 0, 0, 0 };
   GameScreen scene;
   HuntManager hunt;

   @BeforeClass
   public static void boot() throws Exception {
      // Phone.boot returns at once after its first call, so every test class shares one running
      // MIDlet.
      Phone.boot();
   }

   /**
    * From the menu, item 3 starts a mission after the quarry, type 0; a timed hunt's mode, drained
    * ammo and old counts are left behind.
    */
   @Before
   public void startMission() {
      // The mission must be in place before menu item 3 is pressed. It gets a clone, so the array
      // the first test checks against is a separate copy from the one the session holds.
      HuntSession.current = new HuntSession(new HuntSession.Mission(0, COUNTS.clone(), 10));
      // The four stale values set here are checked after the start: mode reads 1, ammo is back to
      // the full magazine, and two shots give a count of 2, not 9.
      HuntSession.mode = 0;
      GameScreen.resetAmmo = false;
      Arrays.fill(GameApp.scene.hunt.ammoCounts, 0);
      HuntStats.shots = 7;
      // startHunt has already asserted phase 2, so every test begins with the hunt running.
      scene = Phone.startHunt(3);
      hunt = scene.hunt;
   }

   /**
    * Returns the lowest slot holding that type. It throws instead of returning -1, so a missing
    * type fails the test at once rather than indexing out of bounds.
    */
   int first(int type) {
      for (int a = 0; a < hunt.animalCount; a++)
         if (hunt.animalType[a] == type)
            return a;
      throw new AssertionError("no animal of type " + type);
   }

   /**
    * Takes every animal but a and b out of the scene.
    */
   void only(int a, int b) {
      // Passing the same slot twice, as only(q, q), keeps a single animal.
      for (int i = 0; i < hunt.animalCount; i++)
         if (i != a && i != b)
            hunt.hideAnimal(i);
   }

   /**
    * Sets animal a wandering (state 2, walking) at x in the zone, even one that an earlier fight
    * left dying.
    */
   void place(int a, int zone, int x) {
      // Hiding first clears whatever state the animal was in. Its position is written while it is
      // out, startRun then sets it moving, and onAnimalZoneChanged comes last so the scene sees
      // the new depth.
      hunt.hideAnimal(a);
      hunt.animalPos[a][0] = x;
      hunt.animalPos[a][1] = GameScreen.zoneDepths[zone];
      // Index 2 is the height; 0 puts the animal on the ground.
      hunt.animalPos[a][2] = 0;
      hunt.startRun(a);
      scene.onAnimalZoneChanged(a);
   }

   @Test
   public void theMissionItemStartsAMissionThatTheQuarrysHeadShotEndsWithItsResult() {
      // mode was set to 0 before the start, so reading 1 shows the mission start sets it.
      assertEquals(1, HuntSession.mode);
      assertEquals(0, GameScreen.sceneType);
      int types[] = new int[10];
      for (int a = 0; a < hunt.animalCount; a++)
         types[hunt.animalType[a]]++;
      assertArrayEquals(COUNTS, types);
      // ammoCounts was zeroed before the start; matching the rifle's magazine shows that starting
      // refills it.
      assertEquals(HuntManager.weaponMagazine[0], hunt.ammoCounts[0]);
      assertEquals(10, hunt.hunterActive[0]);
      assertEquals(10, hunt.hunterActive[1]);

      // The quarry stands still in zone 0 with the crosshair on its head.
      int q = first(0);
      only(q, q);
      hunt.animalPos[q][0] = 0;
      hunt.animalPos[q][1] = GameScreen.zoneDepths[0];
      hunt.startWait(q, 10 << 16, 2, 1);
      // Zero velocity keeps the quarry from walking out from under the crosshair between frames.
      hunt.animalVel[q][0] = 0;
      hunt.playAnimation(q, 0, 32767);
      scene.onAnimalZoneChanged(q);
      // Two frames let the pose settle before the head bone's offset is read.
      Phone.frames(2);
      SkeletonBone head = scene.animalAnims[q].bones[scene.animalAnims[q].findBone("head")];
      // A miss into the sky, then the head shot.
      scene.crossX = GameScreen.screenX(hunt.animalPos[q]) + head.x;
      // Half of band 2's top edge is above the animal, so this first shot can only miss.
      scene.crossY = GameScreen.bandTop(2) / 2;
      Phone.shoot();
      scene.crossY = GameScreen.screenY(hunt.animalPos[q]) + head.y;
      Phone.shoot();
      // State 1 is the state a shot or beaten animal ends in throughout these tests.
      assertEquals(1, hunt.animalState[q]);
      // Two shots and one hit: the miss counts as a shot but not as a hit.
      assertEquals(2, HuntStats.shots);
      assertEquals(1, HuntStats.hits);
      assertEquals(1, HuntStats.kills[0]);
      assertEquals(1, HuntStats.cleanKills[0]);

      // Up to 40 frames pass before the result box must be showing.
      for (int i = 0; i < 40 && !(Screen.currentScreen instanceof MessageBox); i++)
         Phone.frames(1);
      assertEquals(3, hunt.phase);
      assertTrue(Screen.currentScreen instanceof MessageBox);
      Flow flow = ((MessageBox) Screen.currentScreen).content;
      // The result text is the concatenation of every label in the box's flow; splitting it on
      // newlines gives one entry per result line.
      StringBuffer text = new StringBuffer();
      for (int i = 0; i < flow.children.size(); i++)
         text.append(((TextLabel) flow.children.elementAt(i)).text);
      List<String> lines = Arrays.asList(text.toString().split("\n"));
      assertTrue(lines.toString(), lines.contains(LocalizedStrings.getString(25)));
      // Each stat line is its localized label, then ": ", then the count. The expected counts are
      // the 2 shots and the single hit, kill and clean kill asserted above.
      assertTrue(lines.toString(), lines.contains(LocalizedStrings.getString(18) + ": 2"));
      assertTrue(lines.toString(), lines.contains(LocalizedStrings.getString(19) + ": 1"));
      assertTrue(lines.toString(), lines.contains(LocalizedStrings.getString(20) + ": 1"));
      assertTrue(lines.toString(), lines.contains(LocalizedStrings.getString(21) + ": 1"));

      // The left soft key confirms the box.
      Phone.press(Phone.SOFT_LEFT);
      Phone.frames(2);
      assertSame(GameApp.menu, Screen.currentScreen);
   }

   @Test
   public void aPredatorOnScreenFightsGrazingPreyAndTheLoserDies() {
      // Type 1 acts as the predator and type 3 as the prey; health 1000 against 1 decides the
      // outcome.
      int p = first(1), prey = first(3);
      // The weaker prey loses.
      assertEquals(prey, fight(p, prey, 1000, 1));
   }

   /**
    * Runs a fight of predator p and prey in zone 0 with the health given and returns the animal
    * that dies; the other one runs off.
    */
   int fight(int p, int prey, int predatorHealth, int preyHealth) {
      // A message left over from a start or an earlier shot must clear first. Otherwise the
      // isShowingMessage check below would pass without the fight raising its own message.
      for (int i = 0; i < 100 && GameScreen.isShowingMessage(); i++)
         Phone.frames(1);
      only(p, prey);
      // Prey at x = 1 and predator at x = -2, both in zone 0, three units apart.
      place(prey, 0, 1 << 16);
      place(p, 0, -2 << 16);
      hunt.animalHealth[p] = predatorHealth;
      hunt.animalHealth[prey] = preyHealth;
      Phone.frames(1);
      // One frame is enough for the predator to enter state 8 and the prey state 10.
      assertEquals(8, hunt.animalState[p]);
      assertEquals(10, hunt.animalState[prey]);
      // The predator must leave state 8 within 100 frames, and the state it reaches must be 9,
      // with a message on screen.
      for (int i = 0; i < 100 && hunt.animalState[p] == 8; i++)
         Phone.frames(1);
      assertEquals(9, hunt.animalState[p]);
      assertTrue(GameScreen.isShowingMessage());
      // The fight is stepped until either animal reaches state 1, for at most 600 frames.
      for (int i = 0; i < 600 && hunt.animalState[p] != 1 && hunt.animalState[prey] != 1; i++)
         Phone.frames(1);
      // The loser is the one whose health fell to zero or below. It must be in state 1, and the
      // winner back in state 2, walking.
      int loser = hunt.animalHealth[p] <= 0 ? p : prey, winner = loser == p ? prey : p;
      assertEquals("health " + hunt.animalHealth[loser], 1, hunt.animalState[loser]);
      assertEquals(2, hunt.animalState[winner]);
      return loser;
   }

   @Test
   public void anAnimalReachesAnActiveHunterAndWearsItDown() {
      // The animal starts in zone 1, three units right of hunter 1.
      int a = first(3);
      only(a, a);
      place(a, 1, hunt.hunterPos[1] + (3 << 16));
      Phone.frames(1);
      // After one frame it is in state 11, heading for the hunter stored in targetHunter.
      assertEquals(11, hunt.animalState[a]);
      int h = hunt.targetHunter[a];
      boolean attacked = false;
      // The loop runs up to 400 frames while that hunter is still active, noting whether state 12
      // was ever seen on the way.
      for (int i = 0; i < 400 && hunt.hunterActive[h] > 0; i++) {
         Phone.frames(1);
         attacked |= hunt.animalState[a] == 12;
      }
      assertTrue(attacked);
      // The targeted hunter is worn down to 0, while the other one, 1 - h, keeps the 10 it started
      // with.
      assertEquals(0, hunt.hunterActive[h]);
      assertEquals(10, hunt.hunterActive[1 - h]);
   }

   @Test
   public void theDeepestZoneRollKeepsTheQuarryButMovesOthers() {
      // The roll only keeps the quarry while no hunter stands.
      hunt.updateHunters(0);
      int q = first(0), other = first(3);
      only(q, q);
      // Both types may reach zone 2, so only the quarry rule can explain the different outcomes
      // below.
      assertEquals(2, GameScreen.maxZone(0));
      assertEquals(2, GameScreen.maxZone(3));
      assertEquals(GameScreen.zoneDepths[2], walkOffTheEdge(q));
      // q is hidden so the second walk runs with the other animal alone, as the first ran with q
      // alone.
      hunt.hideAnimal(q);
      assertEquals(GameScreen.zoneDepths[1], walkOffTheEdge(other));
   }

   /**
    * Walks animal a out past the right edge of zone 2 with a roll of 1 to 4 for its zone change,
    * below chaseChanceB (5, walking), and returns its depth after.
    */
   int walkOffTheEdge(int a) {
      // Starts at x 0 in zone 2, then moves one unit past the radius with a rightward velocity, so
      // the next frame takes it over the edge.
      place(a, 2, 0);
      hunt.animalPos[a][0] = hunt.getAnimalRadius(a) + 1;
      hunt.animalVel[a][0] = Math.abs(hunt.animalVel[a][0]);
      // Searches upward for the first seed whose first roll of randomRange(1, 100) is below 5. For
      // example, were seed 1 to roll 37 and seed 2 to roll 3, the loop would stop at 2.
      int seed = 0;
      do
         HuntManager.random.setSeed(++seed);
      while (HuntManager.randomRange(1, 100) >= 5);
      // Reseeding with the found seed makes the frame's own roll repeat that value.
      HuntManager.random.setSeed(seed);
      Phone.frames(1);
      // Leaving the edge must either turn the animal back or change its depth; the returned depth
      // tells which zone it went to.
      assertTrue(hunt.animalVel[a][0] < 0 || hunt.animalPos[a][1] != GameScreen.zoneDepths[2]);
      return hunt.animalPos[a][1];
   }

   @Test
   public void aHiddenAnimalStaysOutWhenTheOthersAreScaredOrCalmed() {
      int a = first(3);
      // A hidden animal must stay removed through both a scare and a calm of the whole herd.
      hunt.hideAnimal(a);
      hunt.scareAll();
      assertTrue(hunt.isRemoved(a));
      hunt.calmAll();
      assertTrue(hunt.isRemoved(a));
   }

   @Test
   public void anAnimalGoesForTheNearestHunterByDistance() {
      // With the hunters updated, hunter 0 stands left of hunter 1, which the assertion below
      // requires.
      hunt.updateHunters(10);
      assertTrue(hunt.hunterPos[0] < hunt.hunterPos[1]);
      int a = first(3);
      only(a, a);
      // Two units right of hunter 1 picks hunter 1; two units left of hunter 0 then picks hunter
      // 0. The choice follows position.
      place(a, 1, hunt.hunterPos[1] + (2 << 16));
      hunt.startApproachHunter(a);
      assertEquals(11, hunt.animalState[a]);
      assertEquals(1, hunt.targetHunter[a]);
      place(a, 1, hunt.hunterPos[0] - (2 << 16));
      hunt.startApproachHunter(a);
      assertEquals(0, hunt.targetHunter[a]);
   }
}
