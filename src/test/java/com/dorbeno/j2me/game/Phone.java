package com.dorbeno.j2me.game;

import static org.junit.Assert.*;

import com.dorbeno.j2me.lib.gui.layout.MessageBox;
import com.dorbeno.j2me.lib.gui.layout.Screen;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.util.LocalizedStrings;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Boots the real MIDlet once in this JVM through MicroEmulator's headless host, stops its frame
 * thread and lets tests press keys and step frames themselves.
 */
final class Phone {
   /**
    * SOFT_LEFT fires, selects and confirms; SOFT_RIGHT goes back; STAR changes the weapon.
    */
   static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = Canvas.KEY_STAR;
   private static boolean booted;

   /**
    * Every test class calls this; the MIDlet boots only once per JVM.
    */
   static synchronized void boot() throws Exception {
      if (booted)
         return;
      // A phone sets its locale; the system class loader leaves it unset.
      System.setProperty("microedition.locale", "en");
      // Record stores live in memory: they last across restart() but not into the next test run.
      Headless.main(new String[] { "--usesystemclassloader", "--device", "org/microemu/device/large/device.xml",
            "--rms", "memory", "com.dorbeno.j2me.lib.sys.Application" });
      takeFrames();
      // Set last, so a boot that throws is tried again on the next call.
      booted = true;
   }

   /**
    * Ends the running MIDlet and starts a new one on the same host, as the phone would. A phone
    * starts it in a new VM, so the static state its start reads is reset first: the language
    * index, which must come from the saved choice or the locale.
    */
   static void restart() throws Exception {
      Application.quit();
      LocalizedStrings.languageIndex = -1;
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      takeFrames();
   }

   /**
    * Waits for the MIDlet's frame thread and stops it, so frames run only when a test steps them,
    * and for the host to tell the canvases that they are shown or hidden.
    */
   private static void takeFrames() throws Exception {
      // Waits up to 500 × 10 ms = 5 s for the thread to exist and run.
      for (int i = 0; i < 500 && (Application.frameThread == null || !Application.running); i++)
         Thread.sleep(10);
      // Clearing the flag ends the thread's loop; the join makes sure no frame runs alongside a
      // test.
      Application.running = false;
      Application.frameThread.join();
      settle();
      frames(2);
   }

   /**
    * Each step is 50 ms: FRAME in TargetsTest, 3276 in 16.16 seconds.
    */
   static void frames(int n) {
      for (int i = 0; i < n; i++)
         Application.frame(50);
   }

   static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   /**
    * Waits until the host has delivered the input events sent before.
    */
   static void settle() {
      final CountDownLatch delivered = new CountDownLatch(1);
      Display.getDisplay(Application.midlet).callSerially(new Runnable() {
         public void run() {
            delivered.countDown();
         }
      });
      try {
         // After 5 s it goes on without failing, even if the runnable never ran.
         delivered.await(5, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * A key pressed and released, then one frame.
    */
   static void press(int keyCode) {
      display().keyPressed(keyCode);
      display().keyReleased(keyCode);
      settle();
      frames(1);
   }

   /**
    * Fires at the crosshair with select, the weapon's cooldown skipped.
    */
   static void shoot() {
      GameApp.scene.hunt.shotTimer = 0;
      press(SOFT_LEFT);
   }

   static void tap(int x, int y) {
      display().pointerPressed(x, y);
      display().pointerReleased(x, y);
      settle();
      frames(1);
   }

   /**
    * Returns to the menu and lets the state settle.
    */
   static GameApp menu() {
      // The current Screen instance must be the GameApp.
      GameApp app = (GameApp) Screen.instance;
      app.showMenu();
      frames(2);
      idle();
      return app;
   }

   /**
    * Starts the hunt of menu item i from the menu, with the rifle, and waits until it runs.
    */
   static GameScreen startHunt(int item) {
      menu();
      GameApp.menu.focusIndex = item;
      // Weapon 0 is the rifle; tests switch to weapon 1 with STAR.
      GameApp.currentWeapon = 0;
      press(SOFT_LEFT);
      assertSame(GameApp.scene, Screen.currentScreen);
      // The hunt must reach phase 2 within these six frames.
      frames(6);
      assertEquals(2, GameApp.scene.hunt.phase);
      return GameApp.scene;
   }

   /**
    * The time runs out and the result box's OK returns to the menu.
    */
   static void endHunt() {
      // Time is left at 60 so that the three frames below use it up and reach phase 3.
      GameScreen.timeRemaining = 60;
      frames(3);
      assertEquals(3, GameApp.scene.hunt.phase);
      assertTrue(Screen.currentScreen instanceof MessageBox);
      press(SOFT_LEFT);
      frames(2);
      assertSame(GameApp.menu, Screen.currentScreen);
   }

   /**
    * Steps frames, at most 40, until no slide runs and the screen takes input (state 1).
    */
   static void idle() {
      for (int i = 0; i < 40 && (Screen.sliding || Screen.state != 1); i++)
         frames(1);
   }
}
