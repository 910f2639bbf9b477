package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.gfx.GameCanvas;
import com.dorbeno.j2me.lib.gfx.SpriteBank;
import com.dorbeno.j2me.lib.gfx.SpriteSheet;
import com.dorbeno.j2me.lib.gui.BitmapFont;
import com.dorbeno.j2me.lib.gui.layout.Layout;
import com.dorbeno.j2me.lib.gui.layout.Screen;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.NumberText;
import com.dorbeno.j2me.lib.util.LocalizedStrings;

import javax.microedition.lcdui.Graphics;

/**
 * The hunt scene. The world has three zones at fixed depths, zone 0 nearest; a point's x is
 * across the view and centred on 0, its height is above the ground, all in 16.16 world units.
 * The scene projects the hunt onto the screen, feeds it the player's aim and shots, and shows
 * what it reports.
 */
public final class GameScreen extends Layout {
   /**
    * In 16.16, 8.0 is 8 << 16 = 524288.
    */
   public static int zoneDepths[] = { NumberText.parse("8.0"), NumberText.parse("10.0"), NumberText.parse("14.0") };
   // Small animals are not seen in the far zone.
   private static final int MAX_ZONES[] = { 2, 2, 2, 2, 2, 1, 1, 2, 2, 2 };

   public static int upgradeLevels[] = new int[8];
   public static int bonusTimer;
   public static boolean resetAmmo;
   /**
    * 0 animals, 1 pop-up targets, 2 flying targets.
    */
   public static int sceneType;
   /**
    * Milliseconds left in a timed hunt.
    */
   public static int timeRemaining;
   public static final int HUNT_TIME = 60000;
   public static final int ANIMAL_SCORE = 100, TARGET_SCORE = 50;
   /**
    * Two pop-up targets in each of the three zones.
    */
   private static final int TARGETS = 6;
   /**
    * Milliseconds. The blink in paintHud toggles every 250, so a blinking banner flashes four
    * times.
    */
   private static final int MESSAGE_TIME = 2000;

   public static EffectManager effects;
   public static int hitResult, hitAnimal, hitPart, hitZone;
   public static int score;
   /**
    * Set when the mission's quarry is down.
    */
   public static boolean quarryDown;

   private static String message, messageDetail;
   private static int messageTimer;
   private static boolean messageAlert, messageBlink;

   public HuntManager hunt;
   /**
    * One slot per animal; hunt.animalCount must not exceed 15.
    */
   public SkeletonAnimation animalAnims[] = new SkeletonAnimation[15];
   public int animSpeeds[] = new int[15];
   public int animFlags[] = new int[15];
   /**
    * Crosshair in screen pixels.
    */
   public int crossX, crossY;
   /**
    * Last HUD status, as HuntManager.getStatusName takes it.
    */
   public int status;

   /**
    * Loaded once as a template. onEnter copies it for each animal.
    */
   private SkeletonAnimation skeleton = new SkeletonAnimation();
   private SpriteBank animalBank;
   private SpriteSheet crosshairs[] = new SpriteSheet[3], weapons[] = new SpriteSheet[3];
   private SpriteSheet targetSheet, flyingTargetSheet;
   /**
    * Reused on every paint so that drawing a target allocates nothing.
    */
   private int clip[] = new int[4];

   public GameScreen(SpriteBank hud) {
      effects = new EffectManager();
      animalBank = new SpriteBank("/animals.is", true);
      skeleton.load("animal", animalBank);
      for (int i = 0; i < 3; i++) {
         crosshairs[i] = hud.getSheet(HuntManager.crosshairSprites[i]);
         weapons[i] = hud.getSheet(HuntManager.weaponSprites[i]);
      }
      targetSheet = hud.getSheet("target");
      flyingTargetSheet = hud.getSheet("flying-target");
      hunt = new HuntManager();
   }

   //===========================================================================
   //                                  World
   //===========================================================================
   /**
    * The view is as wide as it is deep, so zone 1, 10.0 deep, is 10.0 wide.
    */
   public static final int widthAtDepth(int depth) {
      return depth;
   }

   /**
    * Picks the depth nearest to pos[1]; a tie goes to the nearer zone. Depth 12.0 is 2.0 from both
    * 10.0 and 14.0, so it lands in zone 1.
    */
   public static final int zoneOf(int pos[]) {
      int zone = 0;
      for (int z = 1; z < zoneDepths.length; z++)
         if (Math.abs(pos[1] - zoneDepths[z]) < Math.abs(pos[1] - zoneDepths[zone]))
            zone = z;
      return zone;
   }

   public static final int minZone(int type) {
      // Every type may use zone 0.
      return 0;
   }

   public static final int maxZone(int type) {
      return MAX_ZONES[type];
   }

   /**
    * Top of a zone's ground band on screen; zone 2's top is the horizon.
    */
   static final int bandTop(int zone) {
      // The tops must fall from zone 0 to zone 2 down the screen; zoneAt and paint depend on that
      // order.
      return GameCanvas.scaleY(zone == 0 ? 220 : zone == 1 ? 160 : 110);
   }

   /**
    * Where the animals of a zone stand on screen.
    */
   static final int groundY(int zone) {
      return GameCanvas.scaleY(zone == 0 ? 290 : zone == 1 ? 210 : 150);
   }

   static final int screenX(int pos[]) {
      // The long product avoids overflow. With a 240-pixel screen, an int would overflow past x of
      // about 136.0. At depth 10.0, x 2.5 gives 120 + 60 = 180.
      return (GameCanvas.screenWidth >> 1) + (int) ((long) pos[0] * GameCanvas.screenWidth / widthAtDepth(pos[1]));
   }

   /**
    * Height is drawn smaller with depth: a height of 10.0 at depth 10.0 is 40 pixels above the
    * ground.
    */
   static final int screenY(int pos[]) {
      // The drop is divided by the depth, so pos[1] must not be 0.
      return groundY(zoneOf(pos)) - (int) ((long) pos[2] * GameCanvas.scaleY(40) / pos[1]);
   }

   /**
    * The zone whose ground holds screen row y, or -1 above the horizon.
    */
   static final int zoneAt(int y) {
      // Band tops fall from zone 0 to zone 2, so the first top at or above y gives the zone. Rows
      // above bandTop(2) return -1.
      for (int zone = 0; zone < 3; zone++)
         if (y >= bandTop(zone))
            return zone;
      return -1;
   }

   /**
    * True when the animal at pos is on screen or within range pixels of it.
    */
   public final boolean isInRange(int zone, int pos[], int range) {
      // Only the x position is checked: range pixels of slack on each side.
      int x = screenX(pos);
      return x >= -range && x <= GameCanvas.screenWidth + range;
   }

   //===========================================================================
   //                                 Messages
   //===========================================================================
   public static final void showMessage(String text) {
      show(text, null, false, false);
   }

   /**
    * A banner in the alert colour; flag makes it blink.
    */
   public static final void showAlert(String text, boolean flag) {
      show(text, null, true, flag);
   }

   public static final void showHitMessage(String text, String health) {
      show(text, health, false, false);
   }

   private static void show(String text, String detail, boolean alert, boolean blink) {
      message = text;
      messageDetail = detail;
      messageAlert = alert;
      messageBlink = blink;
      // Each call replaces any banner still showing and restarts the full timer.
      messageTimer = MESSAGE_TIME;
   }

   public static final boolean isShowingMessage() {
      return messageTimer > 0;
   }

   //===========================================================================
   //                              Hunt events
   //===========================================================================
   public final void onEnter() {
      // Only a timed hunt (mode 0) gets a clock. At 0, tick never counts down.
      timeRemaining = HuntSession.mode == 0 ? HUNT_TIME : 0;
      score = 0;
      quarryDown = false;
      messageTimer = 0;
      status = 0;
      crossX = GameCanvas.screenWidth >> 1;
      crossY = GameCanvas.screenHeight >> 1;
      effects.clearAll();
      for (int i = 0; i < hunt.targetState.length; i++)
         hunt.targetState[i] = 0;

      hunt.reset();
      // Cleared only after hunt.reset() has run, so a menu choice lasts one entry.
      resetAmmo = false;
      if (HuntSession.mode == 0) {
         // The spawn count depends on the scene type.
         hunt.spawnMultiple(0, HuntManager.spawnCounts[sceneType]);
      } else {
         HuntStats.reset();
         hunt.spawnFromCounts(HuntSession.current.mission.counts);
         hunt.updateHunters(HuntSession.current.mission.hunterStrength);
      }
      if (sceneType == 1) {
         // Two targets a zone, a quarter of the zone's width either side of the middle.
         for (int i = 0; i < TARGETS; i++) {
            // i >> 1 puts targets 0 and 1 in zone 0, 2 and 3 in zone 1, and 4 and 5 in zone 2.
            int depth = zoneDepths[i >> 1];
            hunt.targetState[i] = 1;
            hunt.targetProgress[i] = 0;
            // In zone 1, 10.0 deep, the pair stands at x -2.5 and 2.5.
            hunt.targetPos[i][0] = (i & 1) == 0 ? -(widthAtDepth(depth) >> 2) : widthAtDepth(depth) >> 2;
            hunt.targetPos[i][1] = depth;
            hunt.targetPos[i][2] = 0;
         }
         hunt.targetCount = TARGETS;
      }
      for (int i = 0; i < hunt.animalCount; i++) {
         // Every entry builds fresh animations, copied from the template with their own images and
         // sprites.
         animalAnims[i] = new SkeletonAnimation();
         animalAnims[i].copyFrom(skeleton);
         animalAnims[i].loadImages(animalBank);
         hunt.loadSprites(hunt.animalType[i], animalAnims[i]);
         // Sets each animal's scale before the first draw.
         onAnimalZoneChanged(i);
      }
      hunt.updateAnimalVisuals();
      hunt.queueNextAction(2);
   }

   public final void onAnimalKilled(int animal, boolean byPlayer) {
      if (HuntSession.mode == 0) {
         if (byPlayer)
            score += ANIMAL_SCORE * hunt.comboMultiplier;
      } else if (HuntSession.current.mission.isTarget(hunt.animalType[animal])) {
         // The switch waits a moment, so the shot that killed is counted before the result.
         quarryDown = true;
         hunt.queueNextAction(3);
      }
   }

   /**
    * Scales the skeleton to the animal's depth: 1.0 in zone 0, smaller further away.
    */
   public final void onAnimalZoneChanged(int animal) {
      // The scale is 8.0 over the depth, in 16.16. At depth 14.0 it is 8 * 65536 / 14 = 37449,
      // about 0.57. The long keeps the doubled shift from overflowing.
      animalAnims[animal].setScale((int) (((long) zoneDepths[0] << 16) / hunt.animalPos[animal][1]));
   }

   /**
    * Phase 3 ends the hunt: the result in a message box whose OK returns to the menu.
    */
   public final void onPhaseChanged(int phase) {
      if (phase != 3)
         return;
      StringBuffer text = new StringBuffer(LocalizedStrings.getString(17)).append('\n');
      if (HuntSession.mode == 0) {
         text.append(LocalizedStrings.getString(14)).append(": ").append(score);
         // The check comes before the insert; the new entry gets name string 23.
         if (GameApp.scores.qualifies(sceneType, score)) {
            GameApp.scores.insert(sceneType, score, LocalizedStrings.getString(23));
            text.append('\n').append(LocalizedStrings.getString(22));
         }
      } else {
         int kills = 0, clean = 0;
         for (int type = 0; type < HuntStats.kills.length; type++) {
            kills += HuntStats.kills[type];
            clean += HuntStats.cleanKills[type];
         }
         if (quarryDown)
            text.append(LocalizedStrings.getString(25)).append('\n');
         text.append(LocalizedStrings.getString(18)).append(": ").append(HuntStats.shots).append('\n');
         text.append(LocalizedStrings.getString(19)).append(": ").append(HuntStats.hits).append('\n');
         text.append(LocalizedStrings.getString(20)).append(": ").append(kills).append('\n');
         text.append(LocalizedStrings.getString(21)).append(": ").append(clean);
      }
      // A cancel action of -1 leaves the box with only an OK button.
      Screen.instance.showMessage(text.toString(), GameApp.ACTION_MENU, -1, false);
   }

   public final void onReloadStarted() {
      status = 1;
   }

   public final void onReloadFinished() {
      status = 2;
   }

   public final void onOutOfAmmo() {
      status = 3;
   }

   //===========================================================================
   //                              Hit testing
   //===========================================================================
   /**
    * What is under a screen point: 0 an animal (hitAnimal, hitPart the bone or 999 for the vital
    * cell of its body, hitZone its zone), 2 a target, which scores and leaves, -1 nothing (hitZone
    * the zone whose ground holds y, -1 above the horizon).
    */
   public final int hitTest(int x, int y) {
      // Cleared so that a miss leaves both at -1.
      hitAnimal = -1;
      hitPart = -1;
      for (int i = 0; i < hunt.targetState.length; i++) {
         // Targets are checked before animals, so a target wins where the two overlap. Scene type
         // 0 has no targets.
         if (sceneType == 0 || !isTargetUp(i) || !isOnTarget(i, x, y))
            continue;
         hitZone = zoneOf(hunt.targetPos[i]);
         if (sceneType == 1) {
            // isTargetUp excludes the new state, so each target scores only once.
            hunt.targetState[i] = 4;
         } else {
            hunt.targetState[i] = 2;
            hunt.targetTimer[i] = 0;
         }
         // Only timed hunts keep a score.
         if (HuntSession.mode == 0)
            score += TARGET_SCORE;
         return 2;
      }
      // Nearest zone first, so an animal in front hides the ones behind it.
      for (int zone = 0; zone < 3; zone++) {
         for (int a = 0; a < hunt.animalCount; a++) {
            if (hunt.isRemoved(a) || zoneOf(hunt.animalPos[a]) != zone)
               continue;
            SkeletonAnimation s = animalAnims[a];
            // Offsets from the animal's drawing point, as paint places it.
            int tx = x - screenX(hunt.animalPos[a]);
            int ty = y - screenY(hunt.animalPos[a]);
            int bone = s.hitTestBone(tx, ty, -1);
            if (bone == -1)
               continue;
            // The vital cell is the lower front third of the body.
            int body = HuntManager.bodyBones[hunt.animalType[a]];
            // Facing decides the front: a mirrored animal's front cell is column 0 rather than
            // column 2.
            if (bone == body && s.hitTestBoneScaled(tx, ty, body, 3, 2, s.mirrored ? 0 : 2, 1) == body)
               bone = 999;
            hitAnimal = a;
            hitPart = bone;
            hitZone = zone;
            return 0;
         }
      }
      // Nothing was hit; only the zone under y is reported.
      hitZone = zoneAt(y);
      return -1;
   }

   /**
    * A pop-up target is up while it rises or stands; a flying target while it flies.
    */
   private boolean isTargetUp(int i) {
      return sceneType == 1 ? hunt.targetState[i] == 2 || hunt.targetState[i] == 3 : hunt.targetState[i] == 1;
   }

   private boolean isOnTarget(int i, int x, int y) {
      SpriteSheet sheet = sceneType == 1 ? targetSheet : flyingTargetSheet;
      int w = sheet.getWidth(0), h = sheet.getHeight(0);
      int left = screenX(hunt.targetPos[i]) - (w >> 1);
      // A pop-up target stands on the ground, a flying one is centred on its point.
      int top = screenY(hunt.targetPos[i]) - (sceneType == 1 ? h : h >> 1);
      // Half-open: a 16-pixel target with its left edge at 100 covers x 100 to 115.
      return x >= left && x < left + w && y >= top && y < top + h;
   }

   //===========================================================================
   //                                  Update
   //===========================================================================
   public final void tick() {
      hunt.updateActionTimer();
      // The clock runs only in the playing phase. Once it reaches 0, phase 3 starts and the rest
      // of this tick is skipped.
      if (HuntSession.mode == 0 && hunt.phase == 2 && timeRemaining > 0) {
         timeRemaining -= Application.deltaMs;
         if (timeRemaining <= 0) {
            timeRemaining = 0;
            hunt.setPhase(3);
            return;
         }
      }
      if (messageTimer > 0)
         messageTimer -= Application.deltaMs;

      for (int a = 0; a < hunt.animalCount; a++) {
         if (hunt.isRemoved(a))
            continue;
         // The speed is 16.16: 0x10000 plays at frame time, 0x8000 at half.
         int dt = (int) ((long) Application.frameTime * animSpeeds[a] >> 16);
         if ((animalAnims[a].advance(dt) & 3) != 0)
            animFlags[a] |= 1;
      }
      hunt.update();
      effects.update();

      // Aiming and shooting work only in phase 2.
      if (hunt.phase != 2)
         return;
      // With frameTime 0x10000 the step is 160 pixels. Below 410 it rounds to 0.
      int step = 160 * Application.frameTime >> 16;
      if (isKeyDown(1))
         crossY -= step;
      if (isKeyDown(8))
         crossY += step;
      if (isKeyDown(2))
         crossX -= step;
      if (isKeyDown(4))
         crossX += step;
      // Clamped so the crosshair stays on the screen.
      crossX = crossX < 0 ? 0 : crossX > GameCanvas.screenWidth - 1 ? GameCanvas.screenWidth - 1 : crossX;
      crossY = crossY < 0 ? 0 : crossY > GameCanvas.screenHeight - 1 ? GameCanvas.screenHeight - 1 : crossY;

      // A pointer press moves the aim to the pointer, then fires. else-if allows at most one shot
      // per tick.
      if (wasKeyPressed(2048)) {
         crossX = GameCanvas.pointerX;
         crossY = GameCanvas.pointerY;
         shoot();
      } else if (wasKeyPressed(32768)) {
         shoot();
      }
      if (wasKeyPressed(16))
         nextWeapon();
   }

   /**
    * Fires at the crosshair, with a flash at the muzzle.
    */
   public final void shoot() {
      if (!hunt.canShoot())
         return;
      // A shot clears any reload or ammo status shown in the HUD.
      status = 0;
      hunt.fire();
      hunt.shootAt(crossX, crossY);
      // The flash appears at the top of the weapon sprite, where paint draws it.
      effects.spawn(GameApp.currentWeapon, GameCanvas.screenWidth * 2 / 3, GameCanvas.screenHeight - weapons[GameApp.currentWeapon].getHeight(0), 0);
   }

   /**
    * Changes to the next weapon that has ammo.
    */
   public final void nextWeapon() {
      // If the current weapon is not listed, this falls back to entry 0. The last entry wraps to
      // 0.
      int next = 0;
      for (int i = 0; i < hunt.weaponCount; i++)
         if (hunt.availableWeapons[i] == GameApp.currentWeapon)
            next = (i + 1) % hunt.weaponCount;
      hunt.selectWeapon(hunt.availableWeapons[next]);
   }

   //===========================================================================
   //                                  Paint
   //===========================================================================
   public final void paint(Graphics g) {
      int w = GameCanvas.screenWidth, h = GameCanvas.screenHeight;
      if (SpriteSheet.clipDirty) {
         g.setClip(0, 0, w, h);
         SpriteSheet.clipDirty = false;
      }
      g.setColor(0x6080C0);
      // Sky from the top of the screen down to the horizon.
      g.fillRect(0, 0, w, bandTop(2));
      for (int zone = 2; zone >= 0; zone--) {
         g.setColor(zone == 2 ? 0x406030 : zone == 1 ? 0x3A5A2A : 0x305020);
         // Each band runs from its own top to the top of the nearer band; zone 0 runs to the
         // bottom of the screen.
         int bottom = zone == 0 ? h : bandTop(zone - 1);
         g.fillRect(0, bandTop(zone), w, bottom - bandTop(zone));
      }
      // Far to near, so nearer things cover further ones.
      for (int zone = 2; zone >= 0; zone--) {
         for (int a = 0; a < hunt.animalCount; a++)
            if (!hunt.isRemoved(a) && zoneOf(hunt.animalPos[a]) == zone)
               animalAnims[a].draw(g, screenX(hunt.animalPos[a]), screenY(hunt.animalPos[a]), false);
         for (int i = 0; i < hunt.targetState.length; i++)
            if (sceneType != 0 && hunt.targetState[i] != 0 && zoneOf(hunt.targetPos[i]) == zone)
               paintTarget(g, i);
         // Effects of a zone are drawn over its animals and targets, and under nearer zones.
         effects.render(g, zone);
      }

      SpriteSheet cross = crosshairs[GameApp.currentWeapon];
      // Centred on the aim point.
      cross.draw(g, 0, crossX - (cross.getWidth(0) >> 1), crossY - (cross.getHeight(0) >> 1));
      SpriteSheet weapon = weapons[GameApp.currentWeapon];
      weapon.draw(g, 0, w * 2 / 3 - (weapon.getWidth(0) >> 1), h - weapon.getHeight(0));
      paintHud(g);
   }

   /**
    * A pop-up target rises out of the ground by its progress; a flying target is drawn at its
    * point.
    */
   private void paintTarget(Graphics g, int i) {
      int x = screenX(hunt.targetPos[i]), y = screenY(hunt.targetPos[i]);
      if (sceneType == 1) {
         int height = targetSheet.getHeight(0);
         // Only rows above the ground line are drawn, so the part of a rising target still below
         // ground is hidden.
         clip[0] = 0;
         clip[1] = 0;
         clip[2] = GameCanvas.screenWidth;
         clip[3] = y;
         // Progress is 16.16: at 0x8000, a 32-pixel target shows 16 pixels.
         int top = y - (int) ((long) height * hunt.targetProgress[i] >> 16);
         targetSheet.drawFrameClipped(g, 0, x - (targetSheet.getWidth(0) >> 1), top, clip);
      } else {
         flyingTargetSheet.draw(g, 0, x - (flyingTargetSheet.getWidth(0) >> 1), y - (flyingTargetSheet.getHeight(0) >> 1));
      }
   }

   private void paintHud(Graphics g) {
      BitmapFont font = Screen.defaultTextStyle;
      int line = font.getHeight() + 2;
      int w = GameCanvas.screenWidth;
      g.setColor(0x000000);
      // A black strip behind the two HUD text lines.
      g.fillRect(0, 0, w, 2 * line + 2);

      int weapon = GameApp.currentWeapon;
      font.drawString(g, HuntManager.getWeaponName(weapon) + " " + LocalizedStrings.getString(15) + " " + hunt.ammoCounts[weapon], 2, 2, GameCanvas.screenClip);
      String right;
      if (HuntSession.mode == 0)
         right = LocalizedStrings.getString(12) + " " + (timeRemaining + 999) / 1000 + "  " + LocalizedStrings.getString(14) + " " + score;
      else
         right = LocalizedStrings.getString(16) + " " + (quarryDown ? "0" : "1");
      font.drawString(g, right, w - font.measure(right) - 2, 2, GameCanvas.screenClip);
      font.drawString(g, HuntManager.getStatusName(status), 2, 2 + line, GameCanvas.screenClip);

      // Reload progress, else the time since the last shot.
      int progress = hunt.isReloading() ? hunt.getReloadProgress() : hunt.getShotProgress();
      int barWidth = w / 3;
      g.setColor(0x808080);
      g.drawRect(w - barWidth - 2, 2 + line, barWidth, line - 4);
      g.setColor(hunt.isReloading() ? 0xE04040 : 0x40E040);
      // Progress is 16.16. With an 80-pixel bar, 0x8000 fills 39 pixels and 0x10000 fills 79.
      g.fillRect(w - barWidth - 1, 3 + line, (int) ((long) (barWidth - 1) * progress >> 16), line - 5);

      // A blinking banner hides while messageTimer / 250 is odd: shown at 2000, hidden from 1999
      // to 1750.
      if (messageTimer > 0 && message != null && !(messageBlink && (messageTimer / 250 & 1) != 0)) {
         int y = GameCanvas.screenHeight / 3;
         int rows = messageDetail == null ? 1 : 2;
         g.setColor(messageAlert ? 0x802020 : 0x202020);
         // Starts 2 pixels above the text and is one line tall per text row.
         g.fillRect(0, y - 2, w, rows * line + 2);
         font.drawString(g, message, (w - font.measure(message)) >> 1, y, GameCanvas.screenClip);
         if (messageDetail != null)
            font.drawString(g, messageDetail, (w - font.measure(messageDetail)) >> 1, y + line, GameCanvas.screenClip);
      }
   }
}
