/*
 * Checks that the booted MIDlet reaches a six-item main menu that is laid out and ready for input,
 * with glyphs loaded and English strings picked from the locale.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.*;

import com.dorbeno.j2me.lib.gui.control.ControlGroup;
import com.dorbeno.j2me.lib.gui.layout.ListLayout;
import com.dorbeno.j2me.lib.gui.layout.Screen;
import com.dorbeno.j2me.lib.util.LocalizedStrings;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
   @BeforeClass
   public static void boot() throws Exception {
      Phone.boot();
   }

   @Test
   public void bootingShowsTheMainMenu() {
      GameApp app = Phone.menu();
      assertTrue(Screen.currentScreen instanceof ListLayout);
      ListLayout menu = (ListLayout) Screen.currentScreen;
      assertEquals(6, menu.items.size());
      assertEquals(1, Screen.state);
      assertNotNull(Screen.defaultTextStyle.glyphs);
      assertEquals("Timed hunt", LocalizedStrings.getString(0));
      // The items must have a positive width and be stacked top to bottom, each strictly below the
      // one before.
      int lastY = -1;
      for (int i = 0; i < menu.items.size(); i++) {
         ControlGroup item = (ControlGroup) menu.items.elementAt(i);
         assertTrue(item.bounds.width > 0);
         assertTrue(item.bounds.y > lastY);
         lastY = item.bounds.y;
      }
      assertSame(app, Screen.instance);
   }
}
