/*
 * Runs one hunt: animals, the player's weapon, hunters that animals can attack, and two kinds of
 * practice targets. Animals live in slots 0 to animalCount-1 of parallel per-slot arrays (type,
 * position, velocity, health, state code), and targets use 10 slots of their own. Each frame
 * update adds frame time to elapsed and steps each animal through the handler for its state code,
 * where start methods set state, substate, target x and velocity. It then runs pop-up or flying
 * targets depending on GameScreen.sceneType, ends a stale combo, and in phase 2 counts down weapon
 * timers. shootAt turns a screen point into pellets, asks the scene's hitTest what each one
 * struck, and damages, kills, startles or scares animals. Positions, velocities, timers and speeds
 * are 16.16 fixed point, where 65536 is 1.0, and much of the state is static and shared, including
 * the random source each constructor replaces.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.gfx.GameCanvas;
import com.dorbeno.j2me.lib.snd.Sound;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.NumberText;
import com.dorbeno.j2me.lib.util.LocalizedStrings;
import com.dorbeno.j2me.lib.util.RandomSource;
import com.dorbeno.j2me.lib.util.TableLoader;

import java.util.Vector;

/**
 * Animal data uses 15 slots and target data 10. Slots are reused rather than freed: clearAnimals
 * only zeroes the counts, and each spawn overwrites the next slot in full.
 */
public final class HuntManager {

    /**
     * randomRange and randomBool are static but read this field, which stays null until a
     * HuntManager has been constructed. Constructing another one replaces it for every user.
     */
    public static RandomSource random;
    /**
     * The constructor writes 3 directly, without setPhase, so the scene gets no phase callback
     * then. In phase 2 update runs the weapon cooldowns, and flying targets only spawn while the
     * phase is not 3.
     */
    public int phase;
    /**
     * Adds up frame time since the last setPhase call, which zeroes it.
     */
    public int elapsed;
    /**
     * Per-type sizes in 16.16 (163840 is 2.5, 262144 is 4.0, 98304 is 1.5). getAnimalRadius adds
     * them to half the zone width so an animal can sit fully past an edge. startApproachAnimal and
     * startApproachHunter use them to space bodies apart.
     */
    public static int[] animalSizes = {163840, 262144, 163840, 163840, 196608, 98304, 98304, 131072, 131072, 163840};
    // animal type each animal type goes after, -1 for none
    public static int[] preyType = {-1, 3, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Per-type damage taken from an opponent's health on each fight hit in updateFight, and from a
     * hunter's hunterActive counter in updateAttackHunter. The flier types 5, 7 and 8 deal 0.
     */
    public static int[] attackDamage = {3, 5, 1, 3, 3, 0, 1, 0, 0, 3};
    /**
     * Base damage of one pellet for weapons 0 to 2. shootAt triples it for weapon 1, so its 1
     * becomes 3, and then scales it by the body part that was hit.
     */
    public static short[] weaponDamage = {8, 1, 4};
    public static short[] weaponStats = {500, 330, 200};
    /**
     * getWeaponSpread multiplies these by 655, about 0.01 in 16.16, so 80 becomes 52400 (about
     * 0.8). A spread of 0 puts every pellet exactly on the aim point.
     */
    public static short[] weaponSpread = {0, 80, 0};
    /**
     * Pellets per shot. shootAt multiplies weapon 1's count by 4, so its 16 becomes 64 hit tests
     * per trigger pull.
     */
    public static short[] weaponBurst = {1, 16, 1};
    /**
     * getShotInterval divides 60.0 by this rate, so a larger value gives a shorter delay between
     * shots.
     */
    public static short[] weaponRate = {5, 100, 200};
    /**
     * Rounds loaded by refillAmmo, by a finished reload and by reset in mode 0. fire starts a
     * reload by itself when the count reaches 0.
     */
    public static short[] weaponMagazine = {6, 2, 30};
    /**
     * getReloadTime multiplies these by 66, so 1500 becomes 99000 before any upgrade divisor.
     */
    public static short[] weaponReload = {800, 1000, 1500};
    /**
     * getStaminaCost scales these by 6 and then by 655, after upgrade reductions.
     */
    public static short[] staminaGain = {5, 2, 10};
    public static short[] scentStrength = {20, 15, 25};
    public static String[] weaponSprites = {"weapon-rifle", "weapon-shotgun", "weapon-crossbow"};
    public static String[] crosshairSprites = {"crosshair-rifle", "crosshair-shotgun", "crosshair-crossbow"};
    public static short[] animalWeight = {102, 77, 116};
    public static short[] spawnCounts = {5, 0, 0};
    public static short[] fleeDistance = {80, 90, 80};
    public static short[] alertDistance = {80, 90, 80};
    /**
     * Caps the span getShotProgress measures. The shot bar is full once 0.25 has passed, even for
     * a weapon whose real delay is longer.
     */
    public static final int maxShotBarTime = NumberText.parse("0.25");
    /**
     * shootAt multiplies each pellet's random offset by these scaled pixel sizes and shifts by 16,
     * so an offset of 1.0 moves the pellet 20 scaled pixels.
     */
    public static final int spreadX = GameCanvas.scaleX(20);
    public static final int spreadY = GameCanvas.scaleY(20);
    /**
     * Counts down from the interval set by fire. It must reach 0 before canShoot allows a shot and
     * before updateCooldowns lets a reload progress.
     */
    public int shotTimer;
    /**
     * The starting value of the current shot delay, kept so getShotProgress can tell how much of
     * it has passed.
     */
    private int maxShotTimer;
    /**
     * Remaining reload time. While it is above 0 canShoot refuses, and when it reaches 0
     * updateCooldowns refills the current weapon.
     */
    private int reloadTimer;
    /**
     * Divisor in getReloadProgress. init sets it to 1.0, so the division has a nonzero divisor
     * before the first reload.
     */
    private int maxReloadTimer;
    /**
     * Loaded rounds for each weapon index, not the rounds the player has in reserve.
     */
    public int[] ammoCounts = new int[3];
    /**
     * The first weaponCount entries list the weapon indices that had ammo when
     * updateAvailableWeapons last ran.
     */
    public int[] availableWeapons = new int[3];
    /**
     * updateCooldowns calls the scene's onOutOfAmmo on every frame in which this is 0.
     */
    public int weaponCount;
    /**
     * These eight per-type tables are filled from /animals.bin by loadAnimalData. Speeds are
     * stored as table value times 327, while health values are copied unscaled.
     */
    public int[] walkSpeedMin = new int[10];
    public int[] walkSpeedMax = new int[10];
    public int[] walkSpeedBase = new int[10];
    public int[] runSpeedMin = new int[10];
    public int[] runSpeedMax = new int[10];
    public int[] runSpeedBase = new int[10];
    public int[] healthMin = new int[10];
    public int[] healthMax = new int[10];
    /**
     * Animal slot arrays, indexed by slot number from 0 to animalCount-1.
     */
    public int[] animalType = new int[15];
    /**
     * The other slot in a fight. The attacker points at its prey and the prey points back at the
     * attacker.
     */
    public int[] opponent = new int[15];
    /**
     * Index into hunterPos and hunterActive, set by startApproachHunter from findNearestHunter.
     */
    public int[] targetHunter = new int[15];
    /**
     * Drawn between the type's healthMin and healthMax at init. Fights and shots lower it, and a
     * kill clamps it at 0.
     */
    public int[] animalHealth = new int[15];
    private int[] animalCalm = new int[15];
    /**
     * Grows from 0 to 1.0 in updateDying once a dead animal is on the ground. Reaching 1.0
     * respawns the animal in mode 0 and hides it otherwise.
     */
    public int[] fadeProgress = new int[15];
    public int animalCount;
    /**
     * Frame time since death, reset by killAnimal. The death sound plays when it first reaches
     * 8192 (0.125), so it plays at most once per death.
     */
    public int[] deathSoundTimer = new int[15];
    /**
     * Added per unit of frame time to fadeProgress, so a corpse fades out after 2.5 units.
     */
    public static final int FADE_RATE = NumberText.parse("0.4");
    /**
     * Radius in x around a killed animal. Other animals at the same depth inside it are sent to
     * retarget.
     */
    public static final int SEPARATION_DIST = NumberText.parse("8.0");
    /**
     * Radius in x around a missed shot's point. Animals in the hit zone inside it are sent to
     * retarget.
     */
    public static final int ALERT_RADIUS = NumberText.parse("4.0");
    /**
     * State codes follow the updateAnimals switch: 1 dying, 2 grazing, 3 arriving, 4 leaving, 5
     * startled, 6 waiting, 7 removed, 8 approaching an animal, 9 fighting, 10 threatened, 11
     * approaching a hunter, 12 attacking a hunter, 13 scared. initAnimal writes 0, and resetAnimal
     * replaces it at once.
     */
    public int[] animalState = new int[15];
    /**
     * 1 selects the walk clip and walk base speed in updateAnimalSpeed, and 2 the run clip and run
     * base speed. 0 leaves the clip to the state handler.
     */
    private int[] animalSubState = new int[15];
    /**
     * In grazing, the time until the next walk or graze decision. In waiting, the time left before
     * nextState and nextSubState take over.
     */
    private int[] stateTimer = new int[15];
    private int[] nextState = new int[15];
    private int[] nextSubState = new int[15];
    /**
     * The x that moveToTarget drives the animal to, set by the arrive and approach starters.
     */
    private int[] targetX = new int[15];
    /**
     * Each slot holds x, depth and height. Depth is always taken from a GameScreen.zoneDepths
     * entry, so equal depths mean the same zone. Height is nonzero only for fliers.
     */
    public int[][] animalPos = new int[15][3];
    public int[][] animalVel = new int[15][3];
    /**
     * Set by scareAll and cleared by calmAll. While it is set, a startled animal whose clip ends
     * turns scared (13) instead of running or arriving.
     */
    private boolean allScared = false;
    /**
     * Index into animationNames of the clip last started by playAnimation, or -1 after
     * updateAnimalVisuals. Handlers compare it to tell which step of a sequence just ended.
     */
    private int[] currentAnimation = new int[15];
    /**
     * The position in this array is the animation number used everywhere: 0 walk, 2 run, 3, 4 and
     * 10 the grazing start, loop and end, 5 startled, 1 and 6 death, 7 and 8 attack, 9 being hit.
     */
    public static String[] animationNames = {
        "walk",          "shot",             "run-12fps",        "grazin-beginning",
        "grazin-loop",  "startled",         "shot2",           "attack",
        "attack-loop",  "hit-by-animal", "grazin-end"
    };
    /**
     * Per type, the clip id for each of the 11 animation numbers, filled once by loadSprites.
     * Entries of -1 are treated as absent.
     */
    public static int[][] animalClips = new int[10][];
    /**
     * Bone ids per type that shootAt compares with the part hit to pick the damage rule. Neither
     * antlerBones nor frontRightLegBones is compared there, so those hits take the halved default
     * damage.
     */
    public static int[] headBones = new int[10];
    public static int[] neckBones = new int[10];
    public static int[] bodyBones = new int[10];
    public static int[] frontRightLegBones = new int[10];
    public static int[] antlerBones = new int[10];
    /**
     * Target slot arrays, laid out like the animal ones with x, depth and height.
     */
    public int[][] targetPos = new int[10][3];
    public int[][] targetVel = new int[10][3];
    /**
     * Flying targets count it up and wrap it each 0.5 while on screen. Pop-up targets count it
     * down through standTime while standing.
     */
    public int[] targetTimer = new int[10];
    /**
     * Fade level of a pop-up target, from 0 hidden to 1.0 fully shown.
     */
    public int[] targetProgress = new int[10];
    /**
     * For flying targets, the number of slots in use. For pop-up targets, updatePopUpTargets scans
     * only slots below it.
     */
    public int targetCount;
    /**
     * With a rate of 10.0, a full fade in or out takes 0.1 of frame time.
     */
    public static int fadeInRate = NumberText.parse("10.0");
    public static int fadeOutRate = NumberText.parse("10.0");
    /**
     * 0 means free. Flying targets use 1 and 2; pop-up targets cycle through 1 to 4 as
     * raiseTarget, standTarget, lowerTarget and resetTarget set them.
     */
    public int[] targetState = new int[10];
    /**
     * Shared by both target kinds as the countdown to the next spawn. clearAnimals sets it to 1.0.
     */
    private int spawnTimer;
    /**
     * Hunter x positions, computed by updateHunters only when hunters are switched on.
     */
    public int[] hunterPos = new int[2];
    /**
     * Above 0 means the hunter is active. The value also works as hit points: updateAttackHunter
     * subtracts attack damage and clears it at 0.
     */
    public int[] hunterActive = new int[2];
    /**
     * Hunter offsets, read as parts of 640 across the zone width by updateHunters.
     */
    private static final int[] DISTANCE_LIMITS = {200, 400};
    /**
     * A phase change is queued in these three static fields. queueNextAction sets actionState to
     * 2, and updateActionTimer fills actionTimer to 16384 (0.25) before switching to nextAction.
     */
    public static int nextAction = -1;
    public static int actionState = 1;
    public static int actionTimer = 0;
    /**
     * Shared by all animals in state 13. Each such animal adds 1 per frame, so several scared
     * animals reach the limit of 500 sooner.
     */
    private int idleTimer = 0;
    /**
     * Percent thresholds tested against a 1 to 100 roll in changeZone. A value of 100 passes on 99
     * of the 100 rolls.
     */
    private static int chaseChanceA = 10;
    private static int chaseChanceB = 5;
    private static int chaseDistA = 100;
    private static int chaseDistB = 100;
    private static int fleeDistA = 50;
    private static int fleeDistB = 50;
    private static int stepDistA = 80;
    /**
     * In mode 0, the run of shots that hit anything. A shot that hits nothing resets it to 0.
     */
    private int consecutiveHits;
    /**
     * In mode 0, the run of hitting shots that struck a head. A hitting shot with no head hit
     * resets it to 0.
     */
    private int streakCount;
    /**
     * GameScreen.timeRemaining at the last kill counted by updateCombo, or 0 when none has been
     * counted.
     */
    private int lastShotTime;
    /**
     * Runs 1, 2, 4, 6, 8, 10. updateCombo raises it and update resets it to 1 after 6000 of
     * timeRemaining pass without a combo kill.
     */
    public int comboMultiplier;
    /**
     * Scratch list rebuilt every frame by updatePopUpTargets, holding the slots currently waiting
     * in state 1.
     */
    private int[] waitingTargets = new int[10];
    /**
     * Pop-up targets in states 2 to 4 must number fewer than this for a new one to rise.
     */
    public static int maxSimultaneous = 3;
    public static int spawnInterval = NumberText.parse("2.0");
    public static int standTime = NumberText.parse("12.0");
    /**
     * Subtracted from a flying target's vertical velocity per unit of frame time.
     */
    public static int gravity = 0x10000;
    /**
     * Static, so its value lasts across instances until clearAnimals sets it back to true. True
     * means the next flying target launches from the left.
     */
    private static boolean lastSpawnWasLeft = true;

    /**
     * Seeds the shared random source with the clock cut to an int, so runs differ. The animal
     * tables are loaded here, so /animals.bin must be readable before any animal spawns.
     */
    public HuntManager() {
        phase = 3;
        consecutiveHits = 0;
        streakCount = 0;
        lastShotTime = 0;
        comboMultiplier = 1;
        random = new RandomSource();
        int seed = (int) System.currentTimeMillis();
        random.setSeed(seed);
        loadAnimalData();
    }

    public final int getWeaponDamage(int weapon) {
        return weaponDamage[weapon];
    }

    public final int getWeaponSpread(int weapon) {
        // Converts table units to 16.16: 80 times 655 gives 52400, about 0.8.
        return weaponSpread[weapon] * 655;
    }

    public final int getWeaponBurst(int weapon) {
        return weaponBurst[weapon];
    }

    public final int getShotInterval(int weapon) {
        int value = weaponRate[weapon];
        if (GameApp.currentWeapon == 2) {
            // Crossbow upgrade levels 1 to 3 multiply the rate by 2, 3 or 4, which divides the
            // shot interval by the same factor.
            if (GameScreen.upgradeLevels[6] == 1) value *= 2;
            else if (GameScreen.upgradeLevels[6] == 2) value *= 3;
            else if (GameScreen.upgradeLevels[6] == 3) value *= 4;
        }
        // 3932160 is 60 << 16, so the interval is 60/rate in 16.16. A rate of 5 gives 786432
        // (12.0) and 200 gives 19660.
        return 3932160 / value;
    }

    public final int getMagazineSize(int weapon) {
        return weaponMagazine[weapon];
    }

    public final int getReloadTime(int weapon) {
        short value = weaponReload[weapon];
        // The reload table value times 66 gives the reload time. For example, 800 becomes 52800. For
        // the crossbow this is divided by upgrade level + 1, so level 3 quarters it.
        int result = value * 66;
        if (GameApp.currentWeapon == 2) {
            result = value * 66 / (GameScreen.upgradeLevels[6] + 1);
        }
        return result;
    }

    public final boolean isCrossbow(int weapon) {
        if (weapon == 2) return true;
        return false;
    }

    /**
     * Cost is table value times 6, reduced by a quarter, a third or a half at upgrade level 1, 2
     * or 3, then scaled by 655. For weapon 0 at level 3, 5 times 6 is 30, minus 15 is 15, and 15
     * times 655 is 9825.
     */
    public final int getStaminaCost(int weapon) {
        int cost = staminaGain[weapon] * 6;
        // Integer division rounds each reduction down: at level 1, 30 minus 30/4 (7) leaves 23.
        if (GameApp.currentWeapon == 0) {
            if (GameScreen.upgradeLevels[2] == 1) cost -= cost / 4;
            else if (GameScreen.upgradeLevels[2] == 2) cost -= cost / 3;
            else if (GameScreen.upgradeLevels[2] == 3) cost -= cost / 2;
        } else if (GameApp.currentWeapon == 1) {
            if (GameScreen.upgradeLevels[3] == 1) cost -= cost / 4;
            else if (GameScreen.upgradeLevels[3] == 2) cost -= cost / 3;
            else if (GameScreen.upgradeLevels[3] == 3) cost -= cost / 2;
        } else if (GameApp.currentWeapon == 2) {
            if (GameScreen.upgradeLevels[5] == 1) cost -= cost / 4;
            else if (GameScreen.upgradeLevels[5] == 2) cost -= cost / 3;
            else if (GameScreen.upgradeLevels[5] == 3) cost -= cost / 2;
        }
        return cost * 655;
    }

    public final int getScentStrength(int animal) {
        return scentStrength[animal] * 655;
    }

    /**
     * Looks up the display name by weapon index. Any other index gives an empty string.
     */
    public static final String getWeaponName(int weapon) {
        switch (weapon) {
            case 0: return LocalizedStrings.getString(128);
            case 1: return LocalizedStrings.getString(129);
            case 2: return LocalizedStrings.getString(130);
            default:break;
        }
        return "";
    }

    /**
     * Same lookup shape as getWeaponName, for the crosshair name.
     */
    public static final String getCrosshairName(int weapon) {
        switch (weapon) {
            case 0: return LocalizedStrings.getString(133);
            case 1: return LocalizedStrings.getString(134);
            case 2: return LocalizedStrings.getString(135);
            default:break;
        }
        return "";
    }

    /**
     * Returns a value from min to max inclusive. randomRange(1, 100) gives 1 to 100, so a test "<
     * 75" passes for 74 of the 100 values.
     */
    public static final int randomRange(int min, int max) {
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    /**
     * Uses the lowest bit of the next random int.
     */
    public static final boolean randomBool(){
        if((random.nextInt() & 1) == 1) return true;
        else return false;
    }

    /**
     * Goes through setPhase, so it clears any queued action and notifies the scene.
     */
    public final void enterPhaseTwo() {
        setPhase(2);
    }

    /**
     * Restarts the hunt: empties animals and targets, refills weapons in init, switches hunters
     * off and ends any combo. Callers spawn animals again afterwards.
     */
    public final void reset() {
        clearAnimals();
        init();
        if (GameScreen.bonusTimer > 0) {
            GameScreen.bonusTimer = 0;
        }
        // A value of 0 makes every hunter inactive and leaves hunterPos unchanged.
        updateHunters(0);
        lastShotTime = 0;
        comboMultiplier = 1;
        streakCount = 0;
        // In mode 0 the current weapon's magazine is filled here as well as in init.
        if (HuntSession.mode == 0)
            ammoCounts[GameApp.currentWeapon] = getMagazineSize(GameApp.currentWeapon);
    }

    /**
     * Writes value into every hunter slot, as its activity and hit points. Positions are
     * recomputed only when value is above 0.
     */
    public final void updateHunters(int value) {
        for(int h = 0; h < hunterActive.length; ++h)
            hunterActive[h] = value;
        if (value > 0) {
            // Hunters stand at zone 1's depth, which matches hasHunters accepting only zone 1.
            int range = GameScreen.widthAtDepth(GameScreen.zoneDepths[1]);
            for(int j = 0; j < DISTANCE_LIMITS.length; ++j) {
                // hunter offset as a fraction of the zone width (16.16 fixed point)
                int offset = (int) (((long) (DISTANCE_LIMITS[j] < 0 ? -(-DISTANCE_LIMITS[j] << 16) : DISTANCE_LIMITS[j] << 16) << 16) / 41943040L);
                // offset times range, less half the range, gives an x centred on 0. For 200,
                // offset is 20480 (0.3125), so the hunter stands at 0.3125 of the range minus 0.5
                // of it, which is 0.1875 of the width left of centre. For 400, offset 40960 puts
                // the hunter 0.125 of the width right of centre.
                hunterPos[j] = (((offset ^ range) & 0x8000000) != 0 ? -(int) ((long) -offset * range >> 16) : (int) ((long) offset * range >> 16))
                        - (range >> 1);
            }
        }
    }

    /**
     * In mode 0 a request for phase 3 is dropped while GameScreen.timeRemaining is above 0,
     * leaving phase, timers and queued action as they were. Otherwise it resets the action timer
     * and state, which cancels any queued action.
     */
    public final void setPhase(int newPhase) {
        if (HuntSession.mode == 0 && GameScreen.timeRemaining > 0
            && newPhase == 3)
                return;
        actionTimer = 0;
        actionState = 0;
        phase = newPhase;
        elapsed = 0;
        switch(phase) {
            // Entering phase 2 stops sound channels 0 and 1.
            case 2: Sound.stop(1);
                Sound.stop(0);
                break;
            default:
                break;
        }
        GameApp.scene.onPhaseChanged(newPhase);
        GameApp.invalidate();
    }

    /**
     * Animals move before targets and weapon timers, so a shot fired later in the frame is tested
     * against positions updated this frame.
     */
    public final void update() {
        int delta = Application.frameTime;
        elapsed += delta;
        updateAnimals();
        if (GameScreen.sceneType == 1) {
            updatePopUpTargets();
        }
        else if (GameScreen.sceneType == 2) {
            updateFlyingTargets();
        }
        if (HuntSession.mode == 0 && comboMultiplier > 1) {
            int now = GameScreen.timeRemaining;
            // timeRemaining counts down, so lastShotTime - now is the time since the last combo
            // kill. For example, 60000 then 53000 gives 7000, which is over 6000, so the
            // multiplier drops to 1.
            if (lastShotTime != 0 && lastShotTime - now > 6000)
                comboMultiplier = 1;
        }
        switch (phase) {
            case 2: updateCooldowns(); break;
            default: break;
        }
    }

    /**
     * Keys are cleared on every call, even a request that is ignored. A repeat of the queued
     * action is ignored, and so is a request for the current phase when nothing is queued.
     */
    public final void queueNextAction(int action) {
        Application.clearKeys();
        if (actionState == 2 && nextAction == action)
            return;
        if (actionState != 2 && phase == action)
            return;
        nextAction = action;
        actionState = 2;
        GameApp.invalidate();
    }

    /**
     * The timer is clamped to 0..16384, so one long frame cannot overshoot it.
     */
    public final void updateActionTimer() {
        if (actionState != 0) {
            actionTimer = actionTimer + Application.frameTime < 0 ?
            0 : actionTimer + Application.frameTime > 16384 ?
            16384 : actionTimer + Application.frameTime;
            if (actionTimer >= 16384) {
                actionTimer = 0;
                // When a queued action is waiting, the phase switches now. setPhase zeroes
                // actionState, so it is set to 1 afterwards, and the timer then runs one more 0.25
                // before the state returns to 0.
                if (actionState == 2) {
                    setPhase(nextAction);
                    actionState = 1;
                    return;
                }
                actionState = 0;
            }
        }
    }

    /**
     * TableLoader.load returns the column names and fills the vector with their data, so each
     * name's index i is also its data index. A name missing from the file leaves its buffer null,
     * so all eight columns must be present, each with at least 10 values.
     */
    public final void loadAnimalData() {
        short[] buffer_walkSpeedMin = null,
                buffer_walkSpeedMax = null,
                buffer_walkSpeedBase = null,
                buffer_runSpeedMin = null,
                buffer_runSpeedMax = null,
                buffer_runSpeedBase = null,
                buffer_healthMin = null,
                buffer_healthMax = null;
        Vector vector = new Vector();
        String[] buffer = TableLoader.load("/animals.bin", vector);
        for(int i = 0; i < buffer.length; ++i) {
            if (buffer[i].compareTo("WalkSpeedMin") == 0) {
                buffer_walkSpeedMin = TableLoader.getShorts(vector, i);
            } else
            if (buffer[i].compareTo("WalkSpeedMax") == 0) {
                buffer_walkSpeedMax = TableLoader.getShorts(vector, i);
            } else
            if (buffer[i].compareTo("WalkSpeedBase") == 0) {
                buffer_walkSpeedBase = TableLoader.getShorts(vector, i);
            } else
            if (buffer[i].compareTo("RunSpeedMin") == 0) {
                buffer_runSpeedMin = TableLoader.getShorts(vector, i);
            } else
            if (buffer[i].compareTo("RunSpeedMax") == 0) {
                buffer_runSpeedMax = TableLoader.getShorts(vector, i);
            } else
            if (buffer[i].compareTo("RunSpeedBase") == 0) {
                buffer_runSpeedBase = TableLoader.getShorts(vector, i);
            } else
            if (buffer[i].compareTo("HealthMin") == 0) {
                buffer_healthMin = TableLoader.getShorts(vector, i);
            } else
            if (buffer[i].compareTo("HealthMax") == 0)
                buffer_healthMax = TableLoader.getShorts(vector, i);
        }
        // The raw shorts are already copied into the local buffers, so the vector can be emptied.
        vector.removeAllElements();
        for(int i = 0; i < 10; ++i) {
            // The factor 327 turns table units into 16.16, about 0.005 each: 100 becomes 32700,
            // about 0.5 per unit of frame time.
            walkSpeedMin[i] = buffer_walkSpeedMin[i] * 327;
            walkSpeedMax[i] = buffer_walkSpeedMax[i] * 327;
            walkSpeedBase[i] = buffer_walkSpeedBase[i] * 327;
            runSpeedMin[i] = buffer_runSpeedMin[i] * 327;
            runSpeedMax[i] = buffer_runSpeedMax[i] * 327;
            runSpeedBase[i] = buffer_runSpeedBase[i] * 327;
            healthMin[i] = buffer_healthMin[i];
            healthMax[i] = buffer_healthMax[i];
        }
    }

    /**
     * Types 5, 7 and 8 fly. They keep a height, fall when killed and get a minimum playback speed
     * of 1.0.
     */
    private boolean isFlier(int type) {
        if (type != 5 && type != 8 && type != 7) {
            return false;
        }
        return true;
    }

    /**
     * Callers pass the zone index as variant. A flier in zone 0 gets a height from 5.0 to 12.0 and
     * one in any other zone from 15.0 to 25.0. Ground animals get 0.
     */
    private int randomHeight(int variant, int type) {
        if (isFlier(type)) {
            if (variant == 0) {
                return randomRange(327680, 786432);
            }
            return randomRange(983040, 1638400);
        }
        return 0;
    }

    /**
     * Does nothing when all 15 slots are in use. Otherwise it places the new animal in a random
     * zone allowed for its type, at a random x anywhere across that depth's width.
     */
    public final void spawnAnimal(int type) {
        if (animalCount >= 15) {
            return;
        }
        // The type is written first because initAnimal and randomHeight read it.
        animalType[animalCount] = type;
        int zone = randomRange(GameScreen.minZone(type), GameScreen.maxZone(type));
        int dist = GameScreen.zoneDepths[zone];
        int half = GameScreen.widthAtDepth(dist) >> 1;
        animalPos[animalCount][0] = randomRange(-half, half);
        animalPos[animalCount][1] = dist;
        animalPos[animalCount][2] = randomHeight(zone, type);
        initAnimal(animalCount);
        animalCount++;
    }

    /**
     * Stops the animal, gives it fresh health and fade, then hands it to resetAnimal. Velocity is
     * zeroed first, so the startArrive call in resetAnimal sees x velocity 0 and sends the animal
     * to the right edge.
     */
    public final void initAnimal(int animal) {
        int type = animalType[animal];
        animalVel[animal][0] = 0;
        animalVel[animal][1] = 0;
        animalVel[animal][2] = 0;
        animalState[animal] = 0;
        animalHealth[animal] = randomRange(healthMin[type], healthMax[type]);
        animalCalm[animal] = randomRange(32768, 16384);
        fadeProgress[animal] = 0;
        resetAnimal(animal);
    }

    /**
     * Slots that would pass 15 are dropped without notice by spawnAnimal.
     */
    public final void spawnMultiple(int type, int count) {
        for(int i = 0; i < count; ++i)
            spawnAnimal(type);
    }

    /**
     * The array index is the animal type and the value the number to spawn.
     */
    public final void spawnFromCounts(int[] counts) {
        for(int type = 0; type < counts.length; ++type)
            if (counts[type] > 0) spawnMultiple(type, counts[type]);
    }

    /**
     * Places the animal just past a random side edge in a random allowed zone. The scene hears of
     * it only if the depth changed, and then the animal is fully reinitialised.
     */
    public final void respawnAnimal(int animal) {
        int oldDist = animalPos[animal][1];
        int type = animalType[animal];
        int zone = randomRange(GameScreen.minZone(type), GameScreen.maxZone(type));
        int dist = GameScreen.zoneDepths[zone];
        int radius = getAnimalRadius(animal);
        animalPos[animal][0] = randomBool() ? radius : -radius;
        animalPos[animal][1] = dist;
        animalPos[animal][2] = randomHeight(zone, type);
        if (animalPos[animal][1] != oldDist)
            GameApp.scene.onAnimalZoneChanged(animal);
        initAnimal(animal);
    }

    /**
     * Half the visible width at the animal's depth plus its size. For a width of 40.0 and size 4.0
     * it is 24.0 (1572864), and an x beyond it is past an edge for bounceAtEdge and the arrive
     * target.
     */
    final int getAnimalRadius(int animal) {
        int dist = animalPos[animal][1];
        int type = animalType[animal];
        return (GameScreen.widthAtDepth(dist) >> 1) + animalSizes[type];
    }

    /**
     * States 8, 9 and 10 are animal fights. While any fight runs, findPrey finds no prey, so
     * at most one fight starts at a time.
     */
    public final boolean isAnyAnimalAttacking() {
        for(int animal = 0; animal < animalCount; ++animal)
            if (isAlive(animal)
                && (animalState[animal] == 8
                    || animalState[animal] == 9
                    || animalState[animal] == 10))
                        return true;
        return false;
    }

    /**
     * Only mode 1 looks for prey of the type in the zone, and only grazing (state 2) animals
     * within 40 scaled pixels count.
     */
    public final int findPrey(int type, int zone) {
        int animal;
        if (isAnyAnimalAttacking())
            return -1;
        if (HuntSession.mode == 1) {
            for(animal = 0; animal < animalCount; ++animal) {
                if (GameScreen.zoneOf(animalPos[animal]) == zone)
                    if (type == animalType[animal] && isAlive(animal)
                        && animalState[animal] == 2
                        && GameApp.scene.isInRange(zone, animalPos[animal],
                            GameCanvas.scaleX(40)))
                                return animal;
            }
        }
        return -1;
    }

    /**
     * True when at least one hunter has a counter above 0.
     */
    public final boolean anyHunterActive() {
        for(int hunter = 0; hunter < hunterActive.length; ++hunter)
            if (hunterActive[hunter] > 0)
                return true;
        return false;
    }

    /**
     * Hunters only exist in zone 1. Other zones report none, even when hunters are active.
     */
    public final boolean hasHunters(int zone) {
        if (zone != 1) return false;
        return anyHunterActive();
    }

    /**
     * Sprite lookups are cached per type in static arrays and filled only once. A part or
     * animation not found stays at whatever findClip or findBone returned, which hasClip
     * treats as absent when it is -1.
     */
    public final void loadSprites(int type, SkeletonAnimation sprites) {
        if (animalClips[type] == null) {
            animalClips[type] = new int[11];
            for(int i = 0; i < 11; ++i)
                animalClips[type][i] = sprites.findClip(animationNames[i]);
            headBones[type] = sprites.findBone("head");
            neckBones[type] = sprites.findBone("neck");
            bodyBones[type] = sprites.findBone("body");
            antlerBones[type] = sprites.findBone("antlers");
            frontRightLegBones[type] = sprites.findBone("front-right-leg");
        }
    }

    /**
     * animalClips[type] stays null until loadSprites has run for that type, so it must be called
     * first.
     */
    public final boolean hasClip(int type, int animation) {
        if (animalClips[type][animation] != -1) return true;
        else           return false;
    }

    /**
     * The looping attack clip 8 is preferred over 7. A type with neither gives -1, which
     * playAnimation ignores.
     */
    public final int getAttackAnimation(int animal) {
        int type = animalType[animal];
        if (hasClip(type, 8)) return 8;
        if (hasClip(type, 7))return 7;
                              return -1;
    }

    public final void updateAnimalVisuals() {
        for(int animal = 0; animal < animalCount; ++animal) {
            // A velocity of zero or less faces the sprite left, and each frame starts at animation
            // speed 1.0. currentAnimation is cleared so the next playAnimation call always starts
            // fresh.
            GameApp.scene.animalAnims[animal].mirrored = animalVel[animal][0] <= 0;
            GameApp.scene.animSpeeds[animal] = 65536;
            currentAnimation[animal] = -1;
        }
    }

    /**
     * A missing clip leaves the current clip and currentAnimation unchanged. Callers pass 32767
     * loops for walking, running and the graze loop, and 0 for one-off clips.
     */
    public final void playAnimation(int animal, int animation, int loops) {
        int type = animalType[animal];
        int clip = animalClips[type][animation];
        if (clip == -1) return;
        GameApp.scene.animalAnims[animal].play(clip, (short) loops);
        // The state code checks currentAnimation to know which clip is running.
        currentAnimation[animal] = animation;
        // Clearing the flags clears the bit isMoving reads, so handlers waiting on that bit wait
        // for the new clip instead of reacting to the old one.
        GameApp.scene.animFlags[animal] = 0;
    }

    /**
     * Fliers are never slowed below 1.0, so their flight cycle keeps playing.
     */
    public final void setAnimalSpeed(int animal, int speed) {
        GameApp.scene.animSpeeds[animal] = speed;
        if (isFlier(animalType[animal])
            && GameApp.scene.animSpeeds[animal] < 65536)
                GameApp.scene.animSpeeds[animal] = 65536;
    }

    public final boolean isMoving(int animal) {
        if ((GameApp.scene.animFlags[animal] & 1) != 0) return true;
        else                            return false;
    }

    /**
     * Mirrors the sprite by x velocity, then in walk or run substate starts that clip if it is not
     * already running. Playback speed follows how fast the animal moves.
     */
    public final void updateAnimalSpeed(int animal) {
        int type = animalType[animal];
        GameApp.scene.animalAnims[animal].mirrored = animalVel[animal][0] <= 0;
        int anim = -1;
        int base = 0;
        switch(animalSubState[animal]) {
            case 1: anim = 0;
                    base = walkSpeedBase[type];
                    break;
            case 2: anim = 2;
                    base = runSpeedBase[type];
                    break;
            default:
                break;
        }
        if (anim != -1 && anim != currentAnimation[animal])
            playAnimation(animal, anim, 32767);
        if(anim != -1) {
            // Speed is |x velocity| / base speed in 16.16, so moving at twice the type's base
            // speed plays the clip at 2.0.
            GameApp.scene.animSpeeds[animal] = (int)(((long)Math.abs(animalVel[animal][0]) << 16) / base);
            if (isFlier(animalType[animal])
                && GameApp.scene.animSpeeds[animal] < 65536)
                    GameApp.scene.animSpeeds[animal] = 65536;
        }
    }

    /**
     * Only the counts and spawn state are reset. Slot data stays until the next spawn overwrites
     * it.
     */
    public final void clearAnimals() {
        animalCount = 0;
        targetCount = 0;
        spawnTimer = 65536;
        lastSpawnWasLeft = true;
    }

    /**
     * The velocity is reversed only when the animal is past an edge and still heading outward, so
     * on later frames it walks back in without flipping again. A true result makes updateGrazing
     * try a zone change.
     */
    private boolean bounceAtEdge(int animal) {
        int radius = getAnimalRadius(animal);
        if (animalPos[animal][0] < -radius && animalVel[animal][0] < 0) {
            animalVel[animal][0] = -animalVel[animal][0];
            return true;
        }
        if (animalPos[animal][0] > radius && animalVel[animal][0] > 0) {
            animalVel[animal][0] = -animalVel[animal][0];
            return true;
        }
        // This floor on flier height at 1.0 is applied only on frames without a bounce.
        if (isFlier(animalType[animal]) && animalPos[animal][2] < 65536) {
            animalPos[animal][2] = 65536;
        }
        return false;
    }

    /**
     * Only dying (1) and removed (7) count as not alive, so the initial state 0 counts as alive.
     */
    public final boolean isAlive(int animal) {
        if (animalState[animal] != 1 && animalState[animal] != 7) {
            return true;
        }
        return false;
    }

    public final boolean isRemoved(int animal) {
        if (animalState[animal] == 7) {
            return true;
        }
        return false;
    }

    /**
     * Removed animals skip updateAnimalSpeed, so their sprite state is left alone. Dying animals
     * still get it, but with substate 0 only the mirroring changes.
     */
    private void updateAnimals() {
        for (int animal = 0; animal < animalCount; animal++) {
            switch (animalState[animal]) {
                case 1:
                    updateDying(animal);
                    break;
                case 2:
                    updateGrazing(animal);
                    break;
                case 3:
                    updateArriving(animal);
                    break;
                case 4:
                    updateLeaving(animal);
                    break;
                case 5:
                    updateStartled(animal);
                    break;
                case 6:
                    updateWaiting(animal);
                    break;
                case 8:
                    updateApproachAnimal(animal);
                    break;
                case 9:
                    updateFight(animal);
                    break;
                case 10:
                    updateThreatened(animal);
                    break;
                case 11:
                    updateApproachHunter(animal);
                    break;
                case 12:
                    updateAttackHunter(animal);
                    break;
                case 13:
                    updateScared(animal);
                    break;
                default:
                    break;
            }
            if (animalState[animal] != 7) {
                updateAnimalSpeed(animal);
            }
        }
    }

    /**
     * Maps animal type to a sound index for Sound.play. Types 0, 6 and 9 share one sound, and
     * unknown types fall back to 0.
     */
    private int getDeathSound(int animal) {
        switch (animalType[animal]) {
            case 0:
            case 6:
            case 9:
                return 2;
            case 1:
                return 0;
            case 2:
                return 7;
            case 3:
                return 1;
            case 4:
                return 6;
            case 5:
                return 3;
            case 7:
                return 5;
            case 8:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * A dead animal first falls while it has height. After that it fades once its death clip
     * reports done, and it is respawned or hidden when the fade completes. Separately, its death
     * sound is scheduled.
     */
    private void updateDying(int animal) {
        // 16.16 fixed point: fliers fall until they reach the ground
        if (animalPos[animal][2] > 0) {
            // The 9.0 (589824) factor scales vertical speed by itself each frame, so a falling
            // flier speeds up from the small -655 set in killAnimal. Height is then clamped at 0.
            int fall = ((Application.frameTime ^ 0x90000) & 0x8000000) != 0 ? -(int) (-Application.frameTime * 589824L >> 16)
                    : (int) (Application.frameTime * 589824L >> 16);
            animalVel[animal][2] += ((animalVel[animal][2] ^ fall) & 0x8000000) != 0 ? -(int) ((long) -animalVel[animal][2] * fall >> 16)
                    : (int) ((long) animalVel[animal][2] * fall >> 16);
            animalPos[animal][0] = animalPos[animal][0] + (((animalVel[animal][0] ^ Application.frameTime) & 0x8000000) != 0
                    ? -(int) ((long) -animalVel[animal][0] * Application.frameTime >> 16)
                    : (int) ((long) animalVel[animal][0] * Application.frameTime >> 16));
            animalPos[animal][1] = animalPos[animal][1] + (((animalVel[animal][1] ^ Application.frameTime) & 0x8000000) != 0
                    ? -(int) ((long) -animalVel[animal][1] * Application.frameTime >> 16)
                    : (int) ((long) animalVel[animal][1] * Application.frameTime >> 16));
            animalPos[animal][2] = animalPos[animal][2] + (((animalVel[animal][2] ^ Application.frameTime) & 0x8000000) != 0
                    ? -(int) ((long) -animalVel[animal][2] * Application.frameTime >> 16)
                    : (int) ((long) animalVel[animal][2] * Application.frameTime >> 16));
            if (animalPos[animal][2] < 0) {
                animalPos[animal][2] = 0;
            }
        } else if (isMoving(animal) || fadeProgress[animal] > 0) {
            // With FADE_RATE 0.4, fadeProgress reaches 1.0 after 2.5 units of frame time.
            fadeProgress[animal] += ((FADE_RATE ^ Application.frameTime) & 0x8000000) != 0 ? -(int) ((long) -FADE_RATE * Application.frameTime >> 16)
                    : (int) ((long) FADE_RATE * Application.frameTime >> 16);
            if (fadeProgress[animal] > 65536) {
                fadeProgress[animal] = 65536;
                if (HuntSession.mode == 0) {
                    respawnAnimal(animal);
                } else {
                    hideAnimal(animal);
                }
            }
        }
        int sound = getDeathSound(animal);
        int playing = Sound.getPlaying();
        // The sound plays once when the timer crosses 8192, unless that same sound is already
        // playing. The last argument is 25 in zone 2, 50 in zone 1 and 100 otherwise.
        if (deathSoundTimer[animal] < 8192) {
            deathSoundTimer[animal] += Application.frameTime;
            if (deathSoundTimer[animal] >= 8192 && playing != sound) {
                int zone = GameScreen.zoneOf(animalPos[animal]);
                Sound.play(1, sound, false, 10, zone == 2 ? 25 : zone == 1 ? 50 : 100);
            }
        }
    }

    /**
     * Steps x by velocity times frame time and clamps it onto targetX once it passes. The velocity
     * must already point toward the target. Arrival is reported on the frame after x lands exactly
     * on targetX, when the else branch finds x equal to it.
     */
    private boolean moveToTarget(int animal) {
        int delta = Application.frameTime;
        if (animalPos[animal][0] < targetX[animal]) {
            animalPos[animal][0] += ((animalVel[animal][0] ^ delta) & 0x8000000) != 0 ? -(int) ((long) -animalVel[animal][0] * delta >> 16)
                    : (int) ((long) animalVel[animal][0] * delta >> 16);
            if (animalPos[animal][0] >= targetX[animal]) {
                animalPos[animal][0] = targetX[animal];
            }
        } else {
            if (animalPos[animal][0] <= targetX[animal]) {
                return true;
            }
            animalPos[animal][0] += ((animalVel[animal][0] ^ delta) & 0x8000000) != 0 ? -(int) ((long) -animalVel[animal][0] * delta >> 16)
                    : (int) ((long) animalVel[animal][0] * delta >> 16);
            if (animalPos[animal][0] <= targetX[animal]) {
                animalPos[animal][0] = targetX[animal];
            }
        }
        return false;
    }

    /**
     * Returns the closest active hunter by x, with ties going to the lower index, or -1 when none
     * is active.
     */
    private int findNearestHunter(int animal) {
        int best = Integer.MAX_VALUE;
        int nearest = -1;
        for (int hunter = 0; hunter < hunterPos.length; hunter++) {
            int distance = Math.abs(hunterPos[hunter] - animalPos[animal][0]);
            if (hunterActive[hunter] > 0 && distance < best) {
                best = distance;
                nearest = hunter;
            }
        }
        return nearest;
    }

    /**
     * Each time a clip ends: the end of the first clip 3 only starts clip 4. Every later end deals
     * the type's damage and replays clip 4. When the hunter's counter drops to 0 or below it is
     * set to 0 and the animal goes back to running. With a counter of 10 and damage 5, the hunter
     * falls on the second hit.
     */
    private void updateAttackHunter(int animal) {
        if (isMoving(animal)) {
            if (currentAnimation[animal] == 3) {
                playAnimation(animal, 4, 0);
                return;
            }
            int hunter = targetHunter[animal];
            hunterActive[hunter] -= attackDamage[animalType[animal]];
            if (hunterActive[hunter] > 0) {
                playAnimation(animal, 4, 0);
                return;
            }
            hunterActive[hunter] = 0;
            startRun(animal);
        }
    }

    /**
     * Walks to the stop point beside the hunter, then begins the attack.
     */
    private void updateApproachHunter(int animal) {
        if (moveToTarget(animal)) {
            startAttackHunter(animal);
        }
    }

    /**
     * Runs to the stop point beside the prey, then begins the fight.
     */
    private void updateApproachAnimal(int animal) {
        if (moveToTarget(animal)) {
            startFight(animal);
        }
    }

    /**
     * Only the attacker is in state 9, so this runs once per frame per fight. Each round waits
     * until both fighters' clips have ended. Whoever was playing its attack clip deals damage, and
     * a kill sends the survivor back to running.
     */
    private void updateFight(int animal) {
        int other = opponent[animal];
        int type = animalType[animal];
        int otherType = animalType[other];
        int attackAnim = getAttackAnimation(animal);
        int otherAttackAnim = getAttackAnimation(other);
        if (isMoving(animal) && isMoving(other)) {
            if (currentAnimation[animal] == attackAnim) {
                animalHealth[other] -= attackDamage[type];
                if (animalHealth[other] <= 0) {
                    killAnimal(other, false);
                    startRun(animal);
                }
            } else if (currentAnimation[other] == otherAttackAnim) {
                animalHealth[animal] -= attackDamage[otherType];
                if (animalHealth[animal] <= 0) {
                    killAnimal(animal, false);
                    startRun(other);
                }
            }
            // If neither died, a new round starts. The attacker strikes when the roll is below 75
            // (74 of 100 values) and the other plays its hit clip 9; otherwise the roles swap.
            if (animalState[animal] != 1 && animalState[other] != 1) {
                if (randomRange(1, 100) < 75) {
                    playAnimation(animal, attackAnim, 0);
                    playAnimation(other, 9, 0);
                    return;
                }
                playAnimation(other, otherAttackAnim, 0);
                playAnimation(animal, 9, 0);
            }
        }
    }

    /**
     * The prey stays threatened while its attacker is approaching (8) or fighting (9). When the
     * attacker leaves those states, the prey runs.
     */
    private void updateThreatened(int animal) {
        int other = opponent[animal];
        if (animalState[other] != 8 && animalState[other] != 9) {
            startRun(animal);
        }
    }

    /**
     * Counts calls, not frame time. Once the shared counter passes 500, calmAll releases every
     * scared animal at once and the counter restarts.
     */
    private void updateScared(int animal) {
        if (idleTimer > 500) {
            calmAll();
            idleTimer = 0;
            return;
        }
        idleTimer++;
    }

    /**
     * Walking (substate 1) moves the animal. At an edge it may change zone; otherwise a predator
     * may start a fight, or a ground animal in a hunter zone may go after a hunter. Not walking,
     * it steps through the graze clips 3, 4 and 10. A timer of 3.0 to 6.0 decides when to start or
     * end grazing.
     */
    private void updateGrazing(int animal) {
        int delta = Application.frameTime;
        int type = animalType[animal];
        int zone = GameScreen.zoneOf(animalPos[animal]);
        if (animalSubState[animal] == 1) {
            animalPos[animal][0] = animalPos[animal][0] + (((animalVel[animal][0] ^ Application.frameTime) & 0x8000000) != 0
                    ? -(int) ((long) -animalVel[animal][0] * Application.frameTime >> 16)
                    : (int) ((long) animalVel[animal][0] * Application.frameTime >> 16));
            animalPos[animal][1] = animalPos[animal][1] + (((animalVel[animal][1] ^ Application.frameTime) & 0x8000000) != 0
                    ? -(int) ((long) -animalVel[animal][1] * Application.frameTime >> 16)
                    : (int) ((long) animalVel[animal][1] * Application.frameTime >> 16));
            animalPos[animal][2] = animalPos[animal][2] + (((animalVel[animal][2] ^ Application.frameTime) & 0x8000000) != 0
                    ? -(int) ((long) -animalVel[animal][2] * Application.frameTime >> 16)
                    : (int) ((long) animalVel[animal][2] * Application.frameTime >> 16));
            if (bounceAtEdge(animal)) {
                changeZone(animal);
            } else {
                int prey;
                // findPrey returns -1 while any fight is running, so a predator only starts a
                // fight when none is in progress.
                if (preyType[type] != -1 && (prey = findPrey(preyType[type], zone)) != -1) {
                    startApproachAnimal(animal, prey);
                    startThreatened(prey, animal);
                }
                // Rechecking state 2 keeps an animal that just began a fight from also approaching
                // a hunter.
                if (animalState[animal] == 2 && !isFlier(type) && hasHunters(zone)) {
                    startApproachHunter(animal);
                }
            }
        } else if (currentAnimation[animal] == 3) {
            // When the graze-start clip ends, the loop clip plays at a random 1.75 to 3.5 speed.
            if (isMoving(animal)) {
                playAnimation(animal, 4, 32767);
                setAnimalSpeed(animal, randomRange(114688, 229376));
            }
        } else if (currentAnimation[animal] == 10 && isMoving(animal)) {
            // When the graze-end clip ends, the animal walks again in its old direction.
            animalSubState[animal] = 1;
            setWalkVelocity(animal, 2);
        }
        stateTimer[animal] -= delta;
        if (stateTimer[animal] <= 0) {
            stateTimer[animal] = randomRange(196608, 393216);
            // A walking ground animal stops to graze on half of the timer expiries. A walking
            // flier instead reverses its vertical velocity and skips the rest of the frame.
            if (animalSubState[animal] == 1) {
                if (randomBool() && !isFlier(animalType[animal])) {
                    animalSubState[animal] = 0;
                    playAnimation(animal, 3, 0);
                    setAnimalSpeed(animal, randomRange(65536, 81920));
                }
                if (isFlier(type)) {
                    animalVel[animal][2] = -animalVel[animal][2];
                    return;
                }
            } else if (currentAnimation[animal] != 10 && randomBool()) {
                playAnimation(animal, 10, 0);
            }
        }
    }

    /**
     * At the edge target the animal may move to another zone. Unless it was removed, it then heads
     * back toward the centre at walking speed and waits 2.0 before entering state 4 with walking
     * substate.
     */
    private void updateArriving(int animal) {
        if (moveToTarget(animal)) {
            animalPos[animal][0] = targetX[animal];
            changeZone(animal);
            if (animalState[animal] != 7) {
                setWalkVelocity(animal, 3);
                startWait(animal, 131072, 4, 1);
            }
        }
    }

    private void updateLeaving(int animal) {
        int radius = getAnimalRadius(animal);
        if (animalPos[animal][0] <= -radius && animalPos[animal][0] >= radius) {
            int delta = Application.frameTime;
            animalPos[animal][0] += ((animalVel[animal][0] ^ delta) & 0x8000000) != 0 ? -(int) ((long) -animalVel[animal][0] * delta >> 16)
                    : (int) ((long) animalVel[animal][0] * delta >> 16);
            animalPos[animal][1] += ((animalVel[animal][1] ^ delta) & 0x8000000) != 0 ? -(int) ((long) -animalVel[animal][1] * delta >> 16)
                    : (int) ((long) animalVel[animal][1] * delta >> 16);
            return;
        }
        // startRun turns it into an arriving animal in mode 0 and a walking grazer otherwise.
        startRun(animal);
    }

    /**
     * Acts once the startle clip ends. With allScared set the animal turns scared. Otherwise
     * upgradeLevels[1] decides: level 0 sends every animal to the edge it faces, level 1 sends
     * even slots there and odd slots back to running, and higher levels send all back to running.
     */
    private void updateStartled(int animal) {
        if (isMoving(animal)) {
            if (allScared) {
                startScared(animal);
                return;
            }
            if (GameScreen.upgradeLevels[1] == 0) {
                startArrive(animal, animalVel[animal][0] >= 0);
                return;
            }
            if (GameScreen.upgradeLevels[1] == 1) {
                if (animal % 2 == 0) {
                    startArrive(animal, animalVel[animal][0] >= 0);
                    return;
                }
                startRun(animal);
                return;
            }
            startRun(animal);
        }
    }

    /**
     * Counts down, then applies the stored state and substate. The velocity set before the wait is
     * kept.
     */
    private void updateWaiting(int animal) {
        stateTimer[animal] -= Application.frameTime;
        if (stateTimer[animal] <= 0) {
            stateTimer[animal] = 0;
            animalState[animal] = nextState[animal];
            animalSubState[animal] = nextSubState[animal];
        }
    }

    /**
     * One roll from 1 to 100 decides whether the animal moves to the next zone index up or down.
     * If it moves, it is placed at the new depth just past the same side edge; if not, a flier
     * picks a new height.
     */
    private void changeZone(int animal) {
        boolean moved = false;
        int type = animalType[animal];
        int zone = GameScreen.zoneOf(animalPos[animal]);
        int minZone = GameScreen.minZone(type);
        int maxZone = GameScreen.maxZone(type);
        int roll = randomRange(1, 100);
        // The move is skipped only when all of these hold: mode 1, already in the type's top zone,
        // a ground animal of a mission target type, no hunter active, and the roll passes
        // chaseChanceA when running or chaseChanceB when walking.
        if (HuntSession.mode != 1 || zone != maxZone || isFlier(type) || !HuntSession.current.mission.isTarget(type) || anyHunterActive()
                || (animalSubState[animal] != 2 || roll >= chaseChanceA) && (animalSubState[animal] != 1 || roll >= chaseChanceB)) {
            // It goes up a zone when not at its top zone, its zone has no hunters, and either the
            // next zone has hunters or the roll is under chaseDistA (running) or chaseDistB
            // (walking). A walking animal in zone 0 of 0 to 2 that rolls 37 moves to zone 1, since
            // 37 < 100.
            if (maxZone > zone && !hasHunters(zone) && (hasHunters(zone + 1)
                    || animalSubState[animal] == 2 && roll < chaseDistA || animalSubState[animal] == 1 && roll < chaseDistB)) {
                zone++;
                moved = true;
            } else if (minZone < zone && !hasHunters(zone)
                    && (hasHunters(zone - 1) && roll < stepDistA || animalSubState[animal] == 2 && roll < fleeDistA
                    || animalSubState[animal] == 1 && roll < fleeDistB)) {
                zone--;
                moved = true;
            }
        }
        if (moved) {
            animalPos[animal][1] = GameScreen.zoneDepths[zone];
            animalPos[animal][0] = animalPos[animal][0] > 0 ? getAnimalRadius(animal) : -getAnimalRadius(animal);
            GameApp.scene.onAnimalZoneChanged(animal);
            return;
        }
        if (isFlier(type)) {
            animalPos[animal][2] = randomHeight(zone, type);
        }
    }

    /**
     * Clears the wait data, then starts the animal: mode 0 sends it to an edge, other modes let it
     * walk and graze.
     */
    public final void resetAnimal(int animal) {
        stateTimer[animal] = 0;
        nextState[animal] = 0;
        if (HuntSession.mode == 0) {
            startArrive(animal, animalVel[animal][0] >= 0);
            return;
        }
        startRun(animal);
    }

    /**
     * The attacker enters state 9; the prey stays in state 10. The x velocity of ±16 only sets
     * facing, since the fight handlers never move either animal. A type that has clip 8 opens with
     * clip 7.
     */
    public final void startFight(int animal) {
        animalState[animal] = 9;
        animalSubState[animal] = 0;
        if (hasClip(animalType[animal], 8)) {
            playAnimation(animal, 7, 0);
        }
        int other = opponent[animal];
        if (hasClip(animalType[other], 8)) {
            playAnimation(other, 7, 0);
        }
        boolean toRight = animalPos[other][0] > animalPos[animal][0];
        animalVel[animal][0] = toRight ? 16 : -16;
        if (phase == 2) {
            // Only during phase 2 is the fight announced.
            GameScreen.showAlert(LocalizedStrings.getString(6), false);
        }
    }

    /**
     * Stops beside the prey, with a gap of both sizes on the near side. For sizes 4.0 and 2.5 with
     * the prey to the right, it stops 6.5 left of the prey, running toward that point.
     */
    public final void startApproachAnimal(int animal, int other) {
        opponent[animal] = other;
        int type = animalType[animal];
        int otherType = animalType[other];
        boolean toRight = animalPos[other][0] > animalPos[animal][0];
        animalSubState[animal] = 2;
        animalState[animal] = 8;
        int gap = animalSizes[type] + animalSizes[otherType];
        targetX[animal] = animalPos[other][0] + (toRight ? -gap : gap);
        setRunVelocity(animal, targetX[animal] > animalPos[animal][0] ? 1 : 0);
    }

    /**
     * The prey stays put, faces its attacker through the sign of a ±16 velocity, and plays the
     * startle clip.
     */
    public final void startThreatened(int animal, int attacker) {
        opponent[animal] = attacker;
        boolean toRight = animalPos[attacker][0] > animalPos[animal][0];
        animalState[animal] = 10;
        animalVel[animal][0] = toRight ? 16 : -16;
        animalSubState[animal] = 0;
        playAnimation(animal, 5, 0);
    }

    /**
     * Picks the nearest active hunter and walks to a point 2.0 to 2.0 plus the animal's size short
     * of it, on the side the animal comes from. Needs at least one active hunter, since an index
     * of -1 would fail in hunterPos.
     */
    public final void startApproachHunter(int animal) {
        animalState[animal] = 11;
        animalSubState[animal] = 1;
        targetHunter[animal] = findNearestHunter(animal);
        int hunter = targetHunter[animal];
        boolean toRight = hunterPos[hunter] > animalPos[animal][0];
        int gap = randomRange(131072, 131072 + animalSizes[animalType[animal]]);
        targetX[animal] = hunterPos[hunter] + (toRight ? -gap : gap);
        setWalkVelocity(animal, targetX[animal] > animalPos[animal][0] ? 1 : 0);
    }

    /**
     * Clip 3 is the opening move. updateAttackHunter switches to clip 4 when it ends and deals
     * damage on each later end.
     */
    public final void startAttackHunter(int animal) {
        animalState[animal] = 12;
        animalSubState[animal] = 0;
        playAnimation(animal, 3, 0);
    }

    public final void startScared(int animal) {
        animalState[animal] = 13;
        animalSubState[animal] = 0;
    }

    /**
     * Plays death clip 6 on a coin flip when the type has it, otherwise clip 1, slowed to 0.75 to
     * 1.0. The scene is told before the state becomes 1, so it still sees the old state. Fliers
     * get a small downward speed, and neighbours at the same depth within SEPARATION_DIST react.
     */
    public final void killAnimal(int animal, boolean byPlayer) {
        if (hasClip(animalType[animal], 6) && randomBool()) {
            playAnimation(animal, 6, 0);
        } else {
            playAnimation(animal, 1, 0);
        }
        setAnimalSpeed(animal, randomRange(49152, 65536));
        GameApp.scene.onAnimalKilled(animal, byPlayer);
        animalState[animal] = 1;
        animalSubState[animal] = 0;
        if (isFlier(animalType[animal])) {
            animalVel[animal][2] = -655;
        }
        deathSoundTimer[animal] = 0;
        scareNearby(animal, SEPARATION_DIST);
    }

    /**
     * Mode 0 has no grazing: the animal heads for the edge it faces. Otherwise a living animal
     * walks on in its old direction and makes its first graze decision within 0 to 2.0.
     */
    public final void startRun(int animal) {
        if (HuntSession.mode == 0) {
            startArrive(animal, animalVel[animal][0] >= 0);
            return;
        }
        if (animalState[animal] != 1) {
            animalState[animal] = 2;
            animalSubState[animal] = 1;
            setWalkVelocity(animal, 2);
            stateTimer[animal] = randomRange(0, 131072);
        }
    }

    /**
     * Dying animals are left alone. Others run toward a point just past the chosen edge: the right
     * edge when right is true.
     */
    public final void startArrive(int animal, boolean right) {
        if (animalState[animal] != 1) {
            animalState[animal] = 3;
            animalSubState[animal] = 2;
            int radius = getAnimalRadius(animal);
            targetX[animal] = right ? radius : -radius;
            setRunVelocity(animal, right ? 1 : 0);
        }
    }

    /**
     * Plays the startle clip. updateStartled decides what comes next when it ends.
     */
    public final void startStartle(int animal) {
        animalState[animal] = 5;
        animalSubState[animal] = 0;
        playAnimation(animal, 5, 0);
    }

    /**
     * Dying animals are left alone. Substate 0 keeps updateAnimalSpeed from changing clips during
     * the wait.
     */
    public final void startWait(int animal, int time, int state, int subState) {
        if (animalState[animal] != 1) {
            animalState[animal] = 6;
            animalSubState[animal] = 0;
            stateTimer[animal] = time;
            nextState[animal] = state;
            nextSubState[animal] = subState;
        }
    }

    /**
     * The slot stays counted in animalCount but drops out of speed updates, is reported by
     * isRemoved and is no longer alive.
     */
    public final void hideAnimal(int animal) {
        animalState[animal] = 7;
    }

    public final void setWalkVelocity(int animal, int direction) {
        int type = animalType[animal];
        boolean left = false;
        switch (direction) {
            case 0:
                left = true;
                break;
            case 1:
                left = false;
                break;
            case 2:
                left = animalVel[animal][0] < 0;
                break;
            case 3:
                left = animalPos[animal][0] > 0;
                break;
            case 4:
                left = animalPos[animal][0] < 0;
                break;
            case 5:
                left = randomBool();
                break;
            default:
                break;
        }
        // Walk speed is drawn from the type's walkSpeedMin..walkSpeedMax.
        // Direction codes: 0 left, 1 right, 2 keep, 3 toward centre from the right, 4 toward
        // centre from the left, 5 random.
        animalVel[animal][0] = randomRange(walkSpeedMin[type], walkSpeedMax[type]);
        // Depth velocity is always cleared. Only fliers get a vertical drift, from -1.5 to 1.5.
        animalVel[animal][1] = 0;
        animalVel[animal][2] = 0;
        if (left) {
            animalVel[animal][0] = -animalVel[animal][0];
        }
        if (isFlier(type)) {
            animalVel[animal][2] = randomRange(-98304, 98304);
        }
    }

    /**
     * Uses the same direction codes as setWalkVelocity, but draws from the run range and clears
     * vertical velocity, so running fliers hold their height.
     */
    public final void setRunVelocity(int animal, int direction) {
        int type = animalType[animal];
        boolean left = false;
        switch (direction) {
            case 0:
                left = true;
                break;
            case 1:
                left = false;
                break;
            case 2:
                left = animalVel[animal][0] < 0;
                break;
            case 3:
                left = animalPos[animal][0] > 0;
                break;
            case 4:
                left = animalPos[animal][0] < 0;
                break;
            case 5:
                left = randomBool();
                break;
            default:
                break;
        }
        animalVel[animal][0] = randomRange(runSpeedMin[type], runSpeedMax[type]);
        animalVel[animal][1] = 0;
        animalVel[animal][2] = 0;
        if (left) {
            animalVel[animal][0] = -animalVel[animal][0];
        }
    }

    /**
     * Timers are cleared and the progress divisors set to 1.0. In mode 1 without
     * GameScreen.resetAmmo, ammo and the available-weapon list carry over as they are.
     */
    public final void init() {
        shotTimer = 0;
        reloadTimer = 0;
        maxShotTimer = 65536;
        maxReloadTimer = 65536;
        if (HuntSession.mode == 1 && !GameScreen.resetAmmo) {
            return;
        }
        for (int weapon = 0; weapon < 3; weapon++) {
            refillAmmo(weapon);
        }
        updateAvailableWeapons();
    }

    public final void refillAmmo(int weapon) {
        ammoCounts[weapon] = getMagazineSize(weapon);
    }

    public final void selectWeapon(int weapon) {
        GameApp.currentWeapon = weapon;
        shotTimer = 0;
    }

    /**
     * Packs the indices of weapons with ammo to the front. Ammo {0, 2, 30} gives {1, 2} and a
     * count of 2. Only init calls it, so fire and reloads do not change the list.
     */
    public final void updateAvailableWeapons() {
        int count = 0;
        for (int weapon = 0; weapon < 3; weapon++) {
            if (ammoCounts[weapon] > 0) {
                availableWeapons[count++] = weapon;
            }
        }
        weaponCount = count;
    }

    /**
     * The reload only counts down once the shot delay is over. When it finishes it fills the
     * weapon selected at that moment.
     */
    private void updateCooldowns() {
        shotTimer -= Application.frameTime;
        if (shotTimer < 0) {
            shotTimer = 0;
        }
        if (shotTimer > 0) {
            return;
        }
        if (reloadTimer > 0) {
            reloadTimer -= Application.frameTime;
            if (reloadTimer <= 0) {
                reloadTimer = 0;
                ammoCounts[GameApp.currentWeapon] = getMagazineSize(GameApp.currentWeapon);
                GameApp.scene.onReloadFinished();
            }
        }
        if (weaponCount == 0) {
            GameApp.scene.onOutOfAmmo();
        }
    }

    /**
     * All three are needed: no shot delay left, no reload running, and ammo in the current weapon.
     */
    public final boolean canShoot() {
        if (shotTimer == 0 && reloadTimer == 0 && ammoCounts[GameApp.currentWeapon] > 0) {
            return true;
        }
        return false;
    }

    /**
     * Starts a full reload of the current weapon whatever its ammo, and restarts one already
     * running.
     */
    public final void startReload() {
        reloadTimer = getReloadTime(GameApp.currentWeapon);
        maxReloadTimer = reloadTimer;
        GameApp.scene.onReloadStarted();
    }

    /**
     * Callers check canShoot first, since fire itself does not. Emptying the magazine starts the
     * reload at once, but updateCooldowns only begins counting it after the shot delay.
     */
    public final void fire() {
        shotTimer = getShotInterval(GameApp.currentWeapon);
        maxShotTimer = shotTimer;
        ammoCounts[GameApp.currentWeapon]--;
        if (ammoCounts[GameApp.currentWeapon] <= 0) {
            reloadTimer = getReloadTime(GameApp.currentWeapon);
            maxReloadTimer = reloadTimer;
            GameApp.scene.onReloadStarted();
        }
    }

    public final boolean isReloading() {
        if (reloadTimer > 0) {
            return true;
        }
        return false;
    }

    /**
     * Goes from 0 to 1.0 as the reload runs. With 13200 of 52800 left it gives 65536 - 16384 =
     * 49152, that is 0.75.
     */
    public final int getReloadProgress() {
        return 65536 - (int) (((long) reloadTimer << 16) / maxReloadTimer);
    }

    /**
     * The bar measures against the shorter of the shot interval and maxShotBarTime. With a limit
     * of 0.25 and 0.125 passed it reads 0.5, and any time beyond the limit reads 1.0.
     */
    public final int getShotProgress() {
        int passed = maxShotTimer - shotTimer;
        int limit = getShotInterval(GameApp.currentWeapon) < maxShotBarTime ? getShotInterval(GameApp.currentWeapon) : maxShotBarTime;
        return (int) (((long) (passed < limit ? passed : limit) << 16) / limit);
    }

    public final void shootAt(int screenX, int screenY) {
        int weapon = GameApp.currentWeapon;
        // Each pellet is hit-tested on its own, so one shot can hit several animals or the same
        // one more than once.
        int pellets = getWeaponBurst(weapon);
        int spread = getWeaponSpread(weapon);
        int pelletDamage = getWeaponDamage(weapon);
        // For weapon 1 with table values, that is 64 pellets, spread 104800 (about 1.6) and 3
        // damage each.
        if (weapon == 1) {
            pellets *= 4;
            spread *= 2;
            pelletDamage *= 3;
        }
        boolean anyHit = false;
        boolean killed = false;
        for (int i = 0; i < pellets; ++i) {
            int px = screenX;
            int py = screenY;
            // For weapon 1, a roll above 50 (50 of the 101 values) sets spread to 0.
            if (weapon == 1 && randomRange(0, 100) > 50)
                spread = 0;
            // Each offset uses a random angle rx and a random length rnd, with the y part using rx
            // plus a quarter of the 16777216 range rx is drawn from. Each product is multiplied by
            // spreadX or spreadY, then shifted right by 16 with rounding toward zero.
            if (spread != 0) {
                int rx = randomRange(0, 16777215);
                int rnd = randomRange(0, spread);
                if (GameApp.currentWeapon == 1)
                    rnd = randomRange(0, 65536 + spread >> 1);
                px += (((rnd ^ NumberText.sin(rx)) & 0x8000000) != 0
                        ? -(int) ((long) -rnd * NumberText.sin(rx) >> 16)
                        : (int) ((long) rnd * NumberText.sin(rx) >> 16)) * spreadX < 0
                        ? -(-((((rnd ^ NumberText.sin(rx)) & 0x8000000) != 0
                        ? -(int) ((long) -rnd * NumberText.sin(rx) >> 16)
                        : (int) ((long) rnd * NumberText.sin(rx) >> 16)) * spreadX) >> 16)
                        : (((rnd ^ NumberText.sin(rx)) & 0x8000000) != 0
                        ? -(int) ((long) -rnd * NumberText.sin(rx) >> 16)
                        : (int) ((long) rnd * NumberText.sin(rx) >> 16)) * spreadX >> 16;
                py += (((rnd ^ NumberText.sin(rx + 4194304)) & 0x8000000) != 0
                        ? -(int) ((long) -rnd * NumberText.sin(rx + 4194304) >> 16)
                        : (int) ((long) rnd * NumberText.sin(rx + 4194304) >> 16)) * spreadY < 0
                        ? -(-((((rnd ^ NumberText.sin(rx + 4194304)) & 0x8000000) != 0
                        ? -(int) ((long) -rnd * NumberText.sin(rx + 4194304) >> 16)
                        : (int) ((long) rnd * NumberText.sin(rx + 4194304) >> 16)) * spreadY) >> 16)
                        : (((rnd ^ NumberText.sin(rx + 4194304)) & 0x8000000) != 0
                        ? -(int) ((long) -rnd * NumberText.sin(rx + 4194304) >> 16)
                        : (int) ((long) rnd * NumberText.sin(rx + 4194304) >> 16)) * spreadY >> 16;
            }
            // A result of 0 means an animal was hit. -1 and 1 go to the miss branch, and any other
            // result neither damages nor scares.
            GameScreen.hitResult = GameApp.scene.hitTest(px, py);
            if (GameScreen.hitResult != -1 && GameScreen.hitResult != 1) {
                if (GameScreen.hitResult == 0) {
                    int hitIdx = GameScreen.hitAnimal;
                    int hitFrame = GameScreen.hitPart;
                    anyHit = true;
                    GameScreen.effects.spawn(3, px, py, GameScreen.hitZone);
                    // A pellet that hits a dying animal still shows the impact effect but does
                    // nothing else.
                    if (animalState[hitIdx] != 1) {
                        int hitType = animalType[hitIdx];
                        // Each pellet starts from the weapon's damage.
                        int damage = pelletDamage;
                        String msg;
                        // Head, part 999 and neck hits double weapon 1's pellet damage, while
                        // other weapons take the animal's whole remaining health. Only a head hit
                        // sets killed.
                        if (hitFrame == headBones[hitType]) {
                            killed = true;
                            if (GameApp.currentWeapon == 1) damage <<= 1;
                            else             damage = animalHealth[hitIdx];
                            msg = LocalizedStrings.getString(138);
                        } else if (hitFrame == 999) {
                            if (GameApp.currentWeapon == 1) damage <<= 1;
                            else             damage = animalHealth[hitIdx];
                            msg = LocalizedStrings.getString(8);
                        } else if (hitFrame == neckBones[hitType]) {
                            if (GameApp.currentWeapon == 1) damage <<= 1;
                            else             damage = animalHealth[hitIdx];
                            msg = LocalizedStrings.getString(7);
                        } else if (hitFrame == bodyBones[hitType]) {
                            msg = LocalizedStrings.getString(139);
                        } else {
                            // Hits on parts other than head, 999, neck or body do half damage: a
                            // weapon 0 pellet of 8 does 4.
                            damage >>= 1;
                            msg = LocalizedStrings.getString(140);
                        }
                        animalHealth[hitIdx] -= damage;
                        // Fliers die from any hit.
                        if (isFlier(hitType))
                            animalHealth[hitIdx] = 0;
                        GameScreen.showHitMessage(msg, getHealthDescription(hitIdx));
                        // A kill ends the pellet loop, so the remaining pellets of this shot are
                        // not tested. A surviving ground animal reacts through retarget.
                        if (animalHealth[hitIdx] <= 0) {
                            animalHealth[hitIdx] = 0;
                            if (animalState[hitIdx] != 1) {
                                if (HuntSession.mode == 0)
                                    updateCombo();
                                killAnimal(hitIdx, true);
                                if (HuntSession.mode == 1)
                                    HuntStats.recordKill(hitType, killed);
                                break;
                            }
                        } else
                            retarget(hitIdx, false);
                    }
                }
            } else if (GameScreen.hitZone != -1) {
                // A miss inside a zone shows the effect there and scares animals in that zone
                // within ALERT_RADIUS of px. A miss with no zone draws the effect in zone 2.
                GameScreen.effects.spawn(4, px, py, GameScreen.hitZone);
                scareAlongLine(px, GameScreen.hitZone, ALERT_RADIUS);
            } else
                GameScreen.effects.spawn(4, px, py, 2);
        }
        // Mode 0 updates the hit run and head streak; mode 1 records hits and shots in HuntStats.
        if (0 == HuntSession.mode) {
            if (anyHit) {
                consecutiveHits++;
                if (killed) {
                    streakCount++;
                } else
                    streakCount = 0;
            } else
                consecutiveHits = 0;
        }
        if (1 == HuntSession.mode) {
            if (anyHit)
                HuntStats.hits++;
            HuntStats.shots++;
        }
    }

    /**
     * A kill within 6000 of timeRemaining after the previous one raises the multiplier. Going from
     * 50000 to 47000 is 3000, so 1 becomes 2, later kills add 2, and it stops at 10. Each kill
     * becomes the new reference, even when it came too late to count.
     */
    private void updateCombo() {
        int now = GameScreen.timeRemaining;
        if (lastShotTime != 0
            && lastShotTime - now < 6000) {
            if (comboMultiplier < 10) {
                if (comboMultiplier == 1)
                    comboMultiplier++;
                else
                    comboMultiplier += 2;
            }
        }
        lastShotTime = now;
    }

    private boolean isGroundAnimal(int type) {
        if (!isFlier(type)) return true;
        else         return false;
    }

    /**
     * Only ground animals that are grazing, leaving, or approaching or attacking a hunter react.
     * Playing clip 3 or 4 they startle first; otherwise, or when forced, they run for the edge
     * they face.
     */
    private void retarget(int animal, boolean force) {
        if (isGroundAnimal(animalType[animal])) {
            switch(animalState[animal]) {
                case 2:
                case 4:
                case 11:
                case 12:
                {
                    int hitPart;
                    if ((hitPart = currentAnimation[animal]) != 3
                        && hitPart != 4 || force) {
                        startArrive(animal, animalVel[animal][0] >= 0);
                    } else {
                        startStartle(animal);
                        return;
                    }
                    break;
                }
                default:
                break;
            }
        }
    }

    /**
     * Living ground animals that are not grazing and not removed return to running. In mode 0 that
     * sends them to the edge they face. Dying animals are left alone by startRun.
     */
    public final void calmAll() {
        allScared = false;
        for(int animal = 0; animal < animalCount; ++animal)
            if (animalState[animal] != 2 && !isRemoved(animal) && !isFlier(animalType[animal]))
                startRun(animal);
    }

    /**
     * Startles every living, present ground animal not already startled. allScared then turns each
     * one scared when its startle clip ends.
     */
    public final void scareAll() {
        allScared = true;
        for(int animal = 0; animal < animalCount; ++animal)
            if (animalState[animal] != 5 && !isRemoved(animal)
                && animalState[animal] != 1 && !isFlier(animalType[animal]))
                    startStartle(animal);
    }

    /**
     * Only animals at exactly the same depth count, since depth is always a zoneDepths value, and
     * only those closer than radius in x.
     */
    private void scareNearby(int animal, int radius) {
        int x = animalPos[animal][0];
        int y = animalPos[animal][1];
        for(int other = 0; other < animalCount; ++other)
            if (other != animal && animalPos[other][1] == y
                && Math.abs(x - animalPos[other][0]) < radius)
                    retarget(other, false);
    }

    /**
     * Matches animals by zone and x distance. Dead or removed ones pass the test but retarget
     * ignores their states.
     */
    private void scareAlongLine(int pos, int zone, int range) {
        for(int other = 0; other < animalCount; ++other)
            if (GameScreen.zoneOf(animalPos[other]) == zone
                && Math.abs(pos - animalPos[other][0]) < range)
                    retarget(other, false);
    }

    /**
     * Returns the lowest free slot, or -1 when all 10 are in use.
     */
    private int findFreeSlot() {
        for(int i = 0; i < 10; ++i)
            if (targetState[i] == 0) return i;
        return -1;
    }

    /**
     * Marks the slot in use and counts it, so updateFlyingTargets moves it from the next frame on.
     */
    public final void launchTarget(boolean rightward) {
        int slot = findFreeSlot();
        // With all 10 target slots busy, the request is ignored.
        if (slot == -1) return;
        int dist = GameScreen.zoneDepths[0];
        int half = GameScreen.widthAtDepth(dist) >> 1;
        targetState[slot] = 1;
        targetPos[slot][0] = rightward ? half : -half;
        targetPos[slot][1] = dist;
        targetPos[slot][2] = randomRange(327680, 458752);
        // Targets start at an edge of zone 0, 5.0 to 7.0 high. They move inward at 8.0 to 10.0
        // from the right or 10.0 to 12.0 from the left, and rise at 2.0 to 3.0 against gravity.
        targetVel[slot][0] = rightward
            ? -randomRange(524288, 655360)
            : randomRange(655360, 786432);
        targetVel[slot][1] = 0;
        targetVel[slot][2] = randomRange(131072, 196608);
        targetTimer[slot] = 0;
        targetCount++;
    }

    /**
     * Each active target falls under gravity and moves by its velocity. A target is freed once it
     * leaves the zone width, or 0.5 after it enters state 2. The spawn timer keeps running while
     * spawning is paused.
     */
    private void updateFlyingTargets() {
        int half = GameScreen.widthAtDepth(GameScreen.zoneDepths[0]) >> 1;
        for(int target = 0; target < 10; ++target) {
            if (targetState[target] != 0) {
                // Gravity is multiplied by frame time as a 16.16 product. The two branches differ
                // only in the direction of rounding, not in sign.
                targetVel[target][2] -= ((gravity ^ Application.frameTime) & 0x8000000) != 0
                    ? -(int) ((long) -gravity * Application.frameTime >> 16)
                    : (int) ((long) gravity * Application.frameTime >> 16);
                targetPos[target][0] = targetPos[target][0] + (((targetVel[target][0] ^ Application.frameTime) & 0x8000000) != 0
                    ? -(int) ((long) -targetVel[target][0] * Application.frameTime >> 16)
                    : (int) ((long) targetVel[target][0] * Application.frameTime >> 16));
                targetPos[target][1] = targetPos[target][1] + (((targetVel[target][1] ^ Application.frameTime) & 0x8000000) != 0
                    ? -(int) ((long) -targetVel[target][1] * Application.frameTime >> 16)
                    : (int) ((long) targetVel[target][1] * Application.frameTime >> 16));
                targetPos[target][2] = targetPos[target][2] + (((targetVel[target][2] ^ Application.frameTime) & 0x8000000) != 0
                    ? -(int) ((long) -targetVel[target][2] * Application.frameTime >> 16)
                    : (int) ((long) targetVel[target][2] * Application.frameTime >> 16));
                // Targets wrap their timer every 0.5 while on screen and are freed as soon as they
                // leave the zone width.
                if (targetPos[target][0] <= half
                    && targetPos[target][0] >= -half) {
                    targetTimer[target] += Application.frameTime;
                    if (targetState[target] == 2 && targetTimer[target] > 32768) {
                        targetState[target] = 0;
                        targetCount--;
                    } else if (targetState[target] == 1
                        && targetTimer[target] > 32768) {
                            targetTimer[target] -= 32768;
                    }
                } else {
                    targetState[target] = 0;
                    targetCount--;
                }
            }
        }
        spawnTimer -= Application.frameTime;
        if (phase != 3
            && !GameScreen.isShowingMessage()) {
            // With no targets present, one enters from the left with a message. The next waits
            // spawnInterval and enters from the right, so the two sides alternate.
            if (targetCount == 0 && spawnTimer <= 0 && lastSpawnWasLeft) {
                launchTarget(false);
                spawnTimer = 131072;
                GameScreen.showMessage(LocalizedStrings.getString(13));
                lastSpawnWasLeft = false;
            } else if (spawnTimer <= 0 && !lastSpawnWasLeft) {
                launchTarget(true);
                spawnTimer = spawnInterval;
                lastSpawnWasLeft = true;
            }
        }
    }

    /**
     * Nothing happens when targetCount is 0, and even the spawn timer stays frozen then.
     */
    private void updatePopUpTargets() {
        if (targetCount == 0) return;
        int waitingCount = 0;
        int activeCount = 0;
        // Only the first targetCount slots are scanned. Waiting targets (state 1) are gathered so
        // one can be picked at random.
        for(int target = 0; target < targetCount; ++target) {
            switch(targetState[target]) {
                case 1: waitingTargets[waitingCount++] = target;
                        break;
                case 2: activeCount++;
                        updateFadeIn(target);
                        break;
                case 3: activeCount++;
                        updateWaitTimer(target);
                        break;
                case 4: activeCount++;
                        updateFadeOut(target);
                        break;
                default: break;
            }
        }
        spawnTimer -= Application.frameTime;
        if (spawnTimer <= 0) {
            spawnTimer = 0;
            // A new target starts only when at least one is waiting and fewer than maxSimultaneous
            // are active. After that, the timer restarts at spawnInterval.
            if (waitingCount > 0
                && activeCount < maxSimultaneous) {
                // The waiting target to raise is picked at random from the list, with each one
                // equally likely.
                raiseTarget(waitingTargets[randomRange(0, waitingCount - 1)]);
                spawnTimer = spawnInterval;
            }
        }
    }

    /**
     * Targets cycle through states 2 (fade in at 10.0), 3 (stand for standTime, 12.0), 4 (fade out)
     * and back to 1 (waiting). They are never freed here.
     */
    private void updateFadeIn(int target) {
        targetProgress[target] += ((fadeInRate ^ Application.frameTime) & 0x8000000) != 0
            ? -(int) ((long) -fadeInRate * Application.frameTime >> 16)
            : (int) ((long) fadeInRate * Application.frameTime >> 16);
        if (targetProgress[target] >= 65536) {
            standTarget(target);
        }
    }

    /**
     * Standing targets lower once standTime has run out.
     */
    private void updateWaitTimer(int target) {
        targetTimer[target] -= Application.frameTime;
        if (targetTimer[target] <= 0) {
            lowerTarget(target);
        }
    }

    /**
     * A full fade out takes 0.1 at fadeOutRate 10.0. The target then waits again in state 1.
     */
    private void updateFadeOut(int target) {
        targetProgress[target] -= ((fadeOutRate ^ Application.frameTime) & 0x8000000) != 0
            ? -(int) ((long) -fadeOutRate * Application.frameTime >> 16)
            : (int) ((long) fadeOutRate * Application.frameTime >> 16);
        if (targetProgress[target] <= 0) {
            resetTarget(target);
        }
    }

    /**
     * Starts a fade in from 0. updatePopUpTargets counts the target as active from the next frame.
     */
    private void raiseTarget(int target) {
        targetState[target] = 2;
        targetProgress[target] = 0;
    }

    /**
     * Progress is set to exactly 1.0, so the later fade out starts from full.
     */
    private void standTarget(int target) {
        targetState[target] = 3;
        targetProgress[target] = 65536;
        targetTimer[target] = standTime;
    }

    private void lowerTarget(int target) {
        targetState[target] = 4;
    }

    private void resetTarget(int target) {
        targetState[target] = 1;
    }

    /**
     * Maps status 0 to 9 to localized strings, and any other value to an empty string.
     */
    public static final String getStatusName(int status) {
        switch (status) {
            case 0: return LocalizedStrings.getString(104);
            case 1: return LocalizedStrings.getString(105);
            case 2: return LocalizedStrings.getString(106);
            case 3: return LocalizedStrings.getString(107);
            case 4: return LocalizedStrings.getString(108);
            case 5: return LocalizedStrings.getString(109);
            case 6: return LocalizedStrings.getString(110);
            case 7: return LocalizedStrings.getString(111);
            case 8: return LocalizedStrings.getString(112);
            case 9: return LocalizedStrings.getString(114);
            default:break;
        }
        return "";
    }

    /**
     * Gives health as a share of the type's healthMax. Health 30 of a max of 50 is 60 percent,
     * above 50, so the second band's string is used. Health of 0 or below always gives the last
     * string, whatever the percentage.
     */
    public final String getHealthDescription(int animal) {
        int health = animalHealth[animal];
        int percent = health * 100 / healthMax[animalType[animal]];
        if (health <= 0)
            return LocalizedStrings.getString(145);
        if (percent > 75)
            return LocalizedStrings.getString(141);
        if (percent > 50)
            return LocalizedStrings.getString(142);
        if (percent > 25)
            return LocalizedStrings.getString(143);
        return LocalizedStrings.getString(144);
    }
}
