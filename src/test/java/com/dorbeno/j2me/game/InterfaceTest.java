/*
 * Tests of the game's menu, message box, screen slides, saved language, list focus, timers and
 * text flow, run on the single Screen.instance that Phone.boot() sets up once for the class. Most
 * tests drive the screen with Phone presses, taps and frames, then check the static state in
 * Screen, GameApp, GameScreen and HuntSession. Because that state is shared, nearly every test
 * begins with Phone.menu(), and several end with it, so the next test finds the menu showing
 * again.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.*;

import com.dorbeno.j2me.lib.gfx.GameCanvas;
import com.dorbeno.j2me.lib.gfx.Rect;
import com.dorbeno.j2me.lib.gui.control.ControlGroup;
import com.dorbeno.j2me.lib.gui.image.TextLabel;
import com.dorbeno.j2me.lib.gui.layout.Flow;
import com.dorbeno.j2me.lib.gui.layout.ListLayout;
import com.dorbeno.j2me.lib.gui.layout.MessageBox;
import com.dorbeno.j2me.lib.gui.layout.Screen;
import com.dorbeno.j2me.lib.gui.layout.TableLayout;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.util.LocalizedStrings;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class InterfaceTest {
   /**
    * The colour of the focus bar. pixel() strips alpha, so this is compared as plain RGB.
    */
   static final int FOCUS_BAR = 0x80A040;

   @BeforeClass
   public static void boot() throws Exception {
      // Runs before any test, because Screen.instance, the menu and the string tables all come
      // from the boot.
      Phone.boot();
   }

   /**
    * Asks the canvas which key code its device maps to the game action, so a press reaches
    * maskOf() as that action and not as a fixed code.
    */
   static int key(int gameAction) {
      return ((Canvas) Screen.instance).getKeyCode(gameAction);
   }

   /**
    * The cast holds only while every menu item is a ControlGroup.
    */
   static ControlGroup item(int i) {
      return (ControlGroup) GameApp.menu.items.elementAt(i);
   }

   /**
    * Assumes the group's child is a TextLabel, as it is for the menu items.
    */
   static String text(ControlGroup group) {
      return ((TextLabel) group.child).text;
   }

   /**
    * The colour at x, y of a frame painted now.
    */
   static int pixel(int x, int y) {
      // Paints into a new image, so the result shows the state at the call and not the last frame
      // shown; for example, it includes a focus change made since the last frame.
      Image frame = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
      Screen.instance.paintScreen(frame.getGraphics());
      int rgb[] = new int[1];
      frame.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xFFFFFF;
   }

   static void tapItem(int i) {
      // Taps 2 pixels inside the item's left edge at half its height; for example, an item at y
      // 100 that is 20 high is tapped at y 110.
      Phone.tap(item(i).bounds.x + 2, item(i).bounds.y + item(i).bounds.height / 2);
   }

   @Test
   public void theMenuFocusWrapsIsMarkedAndSelectOrASecondTapStartsTheHunt() {
      GameApp app = Phone.menu();
      GameApp.menu.focusIndex = 0;
      // From item 0, up wraps to the last of the six items, 5; down then goes 5, 0, 1.
      Phone.press(key(Canvas.UP));
      assertEquals(5, GameApp.menu.focusIndex);
      Phone.press(key(Canvas.DOWN));
      Phone.press(key(Canvas.DOWN));
      assertEquals(1, GameApp.menu.focusIndex);
      // Column 1 at the item's top row shows the bar only on the focused item.
      assertEquals(FOCUS_BAR, pixel(1, item(1).bounds.y));
      assertEquals(app.backgroundColor, pixel(1, item(0).bounds.y));

      Phone.press(key(Canvas.UP));
      // Set to 2 first, so the later check for 0 proves that starting the hunt reset it.
      GameScreen.sceneType = 2;
      Phone.press(Phone.SOFT_LEFT);
      assertSame(GameApp.scene, Screen.currentScreen);
      assertEquals(0, GameScreen.sceneType);

      Phone.menu();
      GameScreen.sceneType = 2;
      // A tap on an item that has no focus only moves the focus; the second tap on item 0 starts
      // the hunt.
      tapItem(3);
      assertEquals(3, GameApp.menu.focusIndex);
      tapItem(0);
      assertEquals(0, GameApp.menu.focusIndex);
      assertSame(GameApp.menu, Screen.currentScreen);
      tapItem(0);
      assertSame(GameApp.scene, Screen.currentScreen);
      assertEquals(0, GameScreen.sceneType);
      assertEquals(0, HuntSession.mode);
      Phone.menu();
   }

   @Test
   public void okPopsTheMessageBoxAndSendsItsActionWhileCancelMinusOneIsIgnored() {
      GameApp app = Phone.menu();
      // An empty text shows string 79, the whole message joined from its word labels.
      app.showMessage("", GameApp.ACTION_MENU, -1, true);
      Phone.frames(1);
      MessageBox box = Screen.messageBox;
      assertSame(box, Screen.currentScreen);
      String shown = "";
      for (int i = 0; i < box.content.children.size(); i++)
         shown += ((TextLabel) box.content.children.elementAt(i)).text;
      assertEquals(LocalizedStrings.getString(79), shown);

      // The cancel action is -1, so cancel leaves the box up.
      Phone.press(Phone.SOFT_RIGHT);
      assertSame(box, Screen.currentScreen);

      Phone.press(Phone.SOFT_LEFT);
      assertSame(GameApp.menu, Screen.currentScreen);
      assertNull(Screen.messageBox);
      // The pop alone leaves state 1; ACTION_MENU set the menu as root, which restarts from 0.
      assertEquals(0, Screen.state);
      Phone.frames(1);
      assertEquals(1, Screen.state);

      // A message shown without animation goes at once on OK, and input goes on.
      app.showMessage("", 0, -1, false);
      Phone.frames(1);
      Phone.press(Phone.SOFT_LEFT);
      assertSame(GameApp.menu, Screen.currentScreen);
      assertEquals(1, Screen.state);
   }

   @Test
   public void popUntilStopsAtEitherLayoutOrOnAnEmptyStack() {
      GameApp app = Phone.menu();
      ListLayout list = new ListLayout();
      list.addItem(new ControlGroup(true));
      app.pushScreen(list, true);
      assertSame(list, Screen.currentScreen);
      // The fresh ListLayout is not on the stack, so the pop stops at the menu.
      app.popUntil(new ListLayout(), GameApp.menu);
      assertSame(GameApp.menu, Screen.currentScreen);
      // Neither layout is on the stack; the pop empties it without failing, and Phone.menu()
      // rebuilds the menu.
      app.popUntil(list, new ListLayout());
      Phone.menu();
   }

   @Test
   public void highScoresSlideInAndBackSlidesThemOut() {
      GameApp app = Phone.menu();
      // Item 4 opens the high scores.
      GameApp.menu.focusIndex = 4;
      Phone.press(Phone.SOFT_LEFT);
      // The slide begins in state 2 while the menu stays current; the table takes over on the next
      // frame.
      assertEquals(2, Screen.state);
      assertSame(GameApp.menu, Screen.currentScreen);

      Phone.frames(1);
      assertTrue(Screen.currentScreen instanceof TableLayout);
      assertEquals(2, Screen.state);
      assertTrue(Screen.sliding);
      int x = Screen.slideGroup.bounds.x;
      Phone.frames(2);
      assertTrue(Screen.sliding);
      // slideGroup moves left each frame.
      assertTrue(Screen.slideGroup.bounds.x < x);
      // The menu's screenshot, with its focus bar, is drawn where slideGroup is.
      assertEquals(FOCUS_BAR, pixel(Screen.slideGroup.bounds.x + GameCanvas.screenWidth - 2, item(4).bounds.y));

      Phone.frames(10);
      assertFalse(Screen.sliding);
      assertEquals(1, Screen.state);
      assertTrue(Screen.currentScreen instanceof TableLayout);
      // Bit 0 of navFlags is set once the table has settled.
      assertEquals(1, app.navFlags & 1);

      // Back sets state 3 at once, but the table stays current for one more frame before the menu
      // slides back in.
      Phone.press(Phone.SOFT_RIGHT);
      assertEquals(3, Screen.state);
      assertTrue(Screen.currentScreen instanceof TableLayout);
      Phone.frames(1);
      assertSame(GameApp.menu, Screen.currentScreen);
      assertEquals(3, Screen.state);
      assertTrue(Screen.sliding);
      Phone.frames(12);
      assertFalse(Screen.sliding);
      assertEquals(1, Screen.state);
   }

   @Test
   public void theChosenLanguageIsSavedAndReadAtTheNextStart() throws Exception {
      Phone.menu();
      assertEquals("Timed hunt", text(item(0)));
      // Item 5 toggles the language, English to German here and back again below.
      GameApp.menu.focusIndex = 5;
      Phone.press(Phone.SOFT_LEFT);
      assertEquals("Zeitjagd", text(item(0)));

      // The restart reads the saved choice, so the menu opens in German.
      Phone.restart();
      assertSame(GameApp.menu, Screen.currentScreen);
      assertEquals("Zeitjagd", text(item(0)));

      GameApp.menu.focusIndex = 5;
      Phone.press(Phone.SOFT_LEFT);
      assertEquals("Timed hunt", text(item(0)));
      RecordStore store = RecordStore.openRecordStore(GameApp.LANGUAGE_STORE, false);
      byte saved[] = store.getRecord(1);
      store.closeRecordStore();
      // Record 1 holds the index big-endian in its first two bytes; 0 after switching back.
      assertEquals(0, (saved[0] << 8) | saved[1]);

      // A phone that names no locale gets the first language.
      System.clearProperty("microedition.locale");
      try {
         // -1 has loadResource choose by locale again instead of keeping the current language.
         LocalizedStrings.languageIndex = -1;
         LocalizedStrings.loadResource("/lang.bin");
      } finally {
         // Puts the locale back even if the load throws, because later tests expect English.
         System.setProperty("microedition.locale", "en");
      }
      assertEquals("Timed hunt", LocalizedStrings.getString(0));
   }

   @Test
   public void backOnTheMenuEndsTheMidlet() throws Exception {
      Phone.menu();
      // Back on the menu leaves no screen and no MIDlet context; the restart brings the menu back
      // for later tests.
      Phone.press(Phone.SOFT_RIGHT);
      assertNull(Screen.currentScreen);
      assertNull(MIDletBridge.getMIDletContext(Application.midlet));
      Phone.restart();
      assertSame(GameApp.menu, Screen.currentScreen);
   }

   @Test
   public void flowWrapsAtNewlinesAndTheWidthAndCentresEachRow() {
      Flow flow = new Flow();
      flow.bounds.width = 100;
      // Flag 1 centres each row, as the check below shows.
      flow.layoutFlags = 1;
      flow.addText(Screen.messageTextStyle, "Hi\none two three four five six seven eight nine ten");
      flow.layoutChildren();

      // Children with the same y form one row; start and end bound each row.
      int start = 0, rows = 0, lastWidth = 0;
      while (start < flow.children.size()) {
         int end = start, width = 0;
         while (end < flow.children.size() && child(flow, end).y == child(flow, start).y)
            width += child(flow, end++).width;
         // For example, a row 60 wide starts at (100 - 60) / 2 = 20.
         assertEquals((100 - width) / 2, child(flow, start).x);
         // The newline after "Hi" leaves it alone on the first row.
         if (rows == 0)
            assertEquals(1, end - start);
         if (end - start > 1)
            assertTrue(width <= 100);
         // Only from the third row on: the second row starts after the newline, while each later
         // row starts because the next word did not fit.
         if (rows > 1)
            assertTrue(lastWidth + child(flow, start).width > 100);
         lastWidth = width;
         start = end;
         rows++;
      }
      assertTrue(rows >= 3);
   }

   static Rect child(Flow flow, int i) {
      return ((TextLabel) flow.children.elementAt(i)).bounds;
   }

   @Test
   public void scrollingStopsAtTheEnds() {
      String words = "";
      // A newline after every second word gives 60 lines, more than the box shows.
      for (int i = 0; i < 120; i++)
         words += "word" + i + (i % 2 == 1 ? "\n" : " ");
      // A long message scrolls down with the down key held, and back up with a pointer drag.
      Phone.menu().showMessage(words, GameApp.ACTION_MENU, -1, false);
      Phone.frames(1);
      MessageBox box = Screen.messageBox;
      // Holding down over three frames scrolls the text up, so scrollY goes below 0.
      Phone.display().keyPressed(key(Canvas.DOWN));
      Phone.settle();
      Phone.frames(3);
      Phone.display().keyReleased(key(Canvas.DOWN));
      assertTrue(box.content.scrollY < 0);
      Phone.display().pointerPressed(100, 100);
      Phone.settle();
      Phone.frames(1);
      // A 200 pixel drag down scrolls back past the top and stops at 0.
      Phone.display().pointerDragged(100, 300);
      Phone.settle();
      Phone.frames(1);
      Phone.display().pointerReleased(100, 300);
      assertEquals(0, box.content.scrollY);
      Phone.press(Phone.SOFT_LEFT);
      Phone.menu();

      box = new MessageBox();
      box.content.layoutFlags = 3;
      box.content.addText(Screen.messageTextStyle, words);
      box.layoutChildren();
      // The distance the text can scroll: its laid-out height less the visible height.
      int overflow = box.content.contentRect.height - box.content.bounds.height;
      assertTrue(overflow > 0);
      box.paint(Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics());
      assertTrue(box.scrollBar.visible);

      // At the top, a drag down has nowhere to go.
      box.handleDrag(0, 40);
      assertEquals(0, box.content.scrollY);
      assertEquals(0, box.scrollBar.position);
      box.handleDrag(0, -10);
      // The bar's position is the negated scrollY, as scroll() sets it.
      assertEquals(-10, box.content.scrollY);
      assertEquals(10, box.scrollBar.position);
      // A drag past the end stops at -overflow.
      box.handleDrag(0, -overflow - 50);
      assertEquals(-overflow, box.content.scrollY);
      assertEquals(overflow, box.scrollBar.position);
      // setPosition() limits the position to 0 through overflow.
      box.scrollBar.setPosition(overflow + 50);
      assertEquals(overflow, box.scrollBar.position);
      box.scrollBar.setPosition(-5);
      assertEquals(0, box.scrollBar.position);

      // A text that fits stays where it is.
      box = new MessageBox();
      box.content.layoutFlags = 3;
      box.content.addText(Screen.messageTextStyle, "Short");
      box.layoutChildren();
      box.handleDrag(0, 5);
      assertEquals(0, box.content.scrollY);
      box.handleDrag(0, -5);
      assertEquals(0, box.content.scrollY);
   }

   @Test(timeout = 10000)
   public void focusSkipsHiddenItemsBothWays() {
      ListLayout list = new ListLayout();
      for (int i = 0; i < 4; i++) {
         ControlGroup group = new ControlGroup(true);
         // Items 1 and 3 are laid out, and focus skips them: next goes 0 to 2, then wraps to 0,
         // and previous wraps back to 2.
         group.laidOut = i % 2 == 1;
         list.addItem(group);
      }
      list.focusNext();
      assertEquals(2, list.focusIndex);
      list.focusNext();
      assertEquals(0, list.focusIndex);
      list.focusPrevious();
      assertEquals(2, list.focusIndex);

      // An empty list has nothing to focus.
      list = new ListLayout();
      // With no items, entering the list and moving focus leave the index at 0.
      list.onEnter();
      list.focusNext();
      list.focusPrevious();
      assertEquals(0, list.focusIndex);
   }

   @Test
   public void timersFireAfterTheirTimeAndClearingKeepsActionsFromTwo() {
      GameApp app = Phone.menu();
      // State 0 queues action 1, which would take input again on the next frame.
      app.setState(0);
      Screen.sliding = true;
      // Timers count frame time in 16.16: a frame of 50 ms is 3276.
      Screen.addTimer(2, 5000);
      // Drops the queued action 1 but keeps the action 2 timer, which has not yet run out.
      Screen.clearFinishedTimers();
      Phone.frames(1);
      // Action 1 was dropped; action 2 has 1724 left.
      assertEquals(0, Screen.state);
      assertTrue(Screen.sliding);
      // 1724 less the next 3276 runs out, so action 2 fires and ends the slide.
      Phone.frames(1);
      assertFalse(Screen.sliding);
      Phone.menu();
   }

   @Test
   public void menuItemsAreSpacedBy20OrTheEvenShareOfTheFreeHeight() {
      ListLayout list = new ListLayout();
      for (int i = 0; i < 3; i++) {
         ControlGroup group = new ControlGroup(true);
         group.child = new TextLabel(Screen.defaultTextStyle, "Item " + i);
         list.addItem(group);
      }
      list.bounds.y = 10;
      list.bounds.height = 300;
      list.onEnter();
      // Item height after onEnter has laid the items out.
      int h = ((ControlGroup) list.items.elementAt(0)).bounds.height;
      for (int pass = 0; pass < 5; pass++) {
         // Repeated passes must give the same gaps; 300 pixels leave more than 20 a gap, so the
         // gap stays 20.
         list.layoutChildren();
         assertGaps(list, 20);
      }
      // 31 free pixels over four gaps give 31 / 4 = 7, truncated.
      list.bounds.height = (short) (3 * h + 4 * 7 + 3);
      for (int pass = 0; pass < 5; pass++) {
         list.layoutChildren();
         assertGaps(list, 7);
      }
   }

   static void assertGaps(ListLayout list, int gap) {
      // Each item must start gap pixels below the end of the one before it; the first starts gap
      // pixels below the list's top.
      int end = list.bounds.y;
      for (int i = 0; i < list.items.size(); i++) {
         ControlGroup group = (ControlGroup) list.items.elementAt(i);
         assertEquals(end + gap, group.bounds.y);
         end = group.bounds.y + group.bounds.height;
      }
   }
}
