package com.dorbeno.j2me.example;

import static org.junit.Assert.*;

import com.dorbeno.j2me.lib.gfx.ColorMath;
import com.dorbeno.j2me.lib.gfx.Rect;
import com.dorbeno.j2me.lib.gui.control.Control;
import com.dorbeno.j2me.lib.gui.image.ImageControl;
import com.dorbeno.j2me.lib.gui.layout.TableLayout;
import com.dorbeno.j2me.lib.util.BitFlags;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the engine example's calls.
 */
public class EngineExampleTest {
   /**
    * Controls and images need the phone; Phone.boot() boots it once a JVM, whichever class runs first.
    */
   @BeforeClass
   public static void boot() throws Exception {
      // Reflection with setAccessible reaches boot from outside Phone's package.
      Method boot = Class.forName("com.dorbeno.j2me.game.Phone").getDeclaredMethod("boot");
      boot.setAccessible(true);
      boot.invoke(null);
   }

   @Test
   public void blendKeepsEndPointsAndTruncatesTowardTheFirstColour() {
      // t is 16.16: 0 gives the first colour and 0x10000 the second, and the alpha byte is dropped
      // from the result.
      assertEquals(0x102030, ColorMath.blendColor(0, 0xFF102030, 0xF0E0D0));
      assertEquals(0xF0E0D0, ColorMath.blendColor(0x10000, 0x102030, 0xF0E0D0));
      assertEquals(0x102030, ColorMath.blendColor(0x10000, 0xF0E0D0, 0x102030));
      // Half of 255 is 127.5, cut toward the first colour either way.
      assertEquals(0x7F7F7F, ColorMath.blendColor(0x8000, 0x000000, 0xFFFFFF));
      assertEquals(0x808080, ColorMath.blendColor(0x8000, 0xFFFFFF, 0x000000));
      // Each channel on its own: red 255 to 0 gives 128, blue 0 to 255 gives 127.
      assertEquals(0x80007F, ColorMath.blendColor(0x8000, 0xFF0000, 0x0000FF));
   }

   @Test
   public void greyscaleIsAThirdOfTheLumaWithAQuarterOfTheColourDimmed() {
      // The third pixel is the same orange with alpha 0.
      Image image = Image.createRGBImage(new int[] { 0xFFFFFFFF, 0xFFFF8000, 0x00FF8000 }, 3, 1, true);
      int[] grey = new int[2];
      // Converts the region from x 1, y 0, 2 wide and 1 high: the opaque and the transparent
      // orange.
      ColorMath.toGrayscale(image, 1, 0, 2, 1).getRGB(grey, 0, 2, 0, 0, 2, 1);
      // Orange: luma 50, a quarter back toward it (101, 69, 38), less a quarter; opaque even
      // where the source was transparent.
      assertEquals(0xFF4C341D, grey[0]);
      assertEquals(0xFF4C341D, grey[1]);
      // White: luma 84, a quarter back toward 255 is 126, less a quarter 95.
      ColorMath.toGrayscale(image, 0, 0, 1, 1).getRGB(grey, 0, 1, 0, 0, 1, 1);
      assertEquals(0xFF5F5F5F, grey[0]);
   }

   @Test
   public void bitFlagsCountFromTheLowBitAndKeepTheirBitsWhenResized() throws Exception {
      BitFlags bits = new BitFlags(0);
      // 40 bits: word 0 has bits 0 and 2, word 1 has bit 32.
      bits.readFrom(new DataInputStream(new ByteArrayInputStream(new byte[] { 0, 0, 0, 40, 0, 0, 0, 5, 0, 0, 0, 1 })));
      assertTrue(bits.isBitSet(0) && !bits.isBitSet(1) && bits.isBitSet(2) && bits.isBitSet(32));
      String word0 = "00000000000000000000000000000101 ", word1 = "00000000000000000000000000000001 ";
      String none = "00000000000000000000000000000000 ";
      // The highest word is written first.
      assertEquals(word1 + word0, bits.toString());
      // Growing to 65 bits adds a third, zero word; shrinking to 32 bits keeps word 0 only.
      bits.setSize(65);
      assertEquals(none + word1 + word0, bits.toString());
      assertTrue(bits.isBitSet(32) && !bits.isBitSet(64));
      bits.setSize(32);
      assertEquals(word0, bits.toString());
      // A count of 0 has no words.
      bits.readFrom(new DataInputStream(new ByteArrayInputStream(new byte[] { 0, 0, 0, 0 })));
      assertEquals("", bits.toString());
   }

   @Test
   public void anImageControlWithNoImageDrawsNothing() {
      Image frame = Image.createImage(4, 4);
      new ImageControl(null, 0).paint(frame.getGraphics());
      int rgb[] = new int[1];
      frame.getRGB(rgb, 0, 1, 0, 0, 1, 1);
      // A new mutable image is white, so white here means nothing was drawn.
      assertEquals(0xFFFFFF, rgb[0] & 0xFFFFFF);
   }

   @Test
   public void tableRowsShareTheFreeHeightByWeightAfterFixedRows() {
      TableLayout table = new TableLayout(3);
      // A height of 110 leaves 100 for rows 1 and 2 after the 10-pixel fixed row.
      table.bounds = new Rect(0, 0, 90, 110);
      Control fixed = box(20, 10), rest = box(5, 5), one = box(1, 1), two = box(1, 1), centred = box(20, 10);
      table.defineRow(0, 2, -1);
      table.setCell(0, 0, fixed, -1, 0);
      table.setCell(0, 1, rest, 1, 0);
      table.defineRow(1, 2, 1);
      table.setCell(1, 0, one, 1, 0);
      table.setCell(1, 1, two, 2, 0);
      table.defineRow(2, 1, 2);
      // Row 1 gets 100 / 3 = 33 and the last row the remaining 67. Centred: (90 - 20) / 2 = 35
      // across and 43 + (67 - 10) / 2 = 71 down.
      table.setCell(2, 0, centred, 1, 3);
      table.layoutChildren();
      // The fixed row is as tall as its tallest cell; rows 1 and 2 share the other 100 as 1:2.
      // A cell of weight -1 keeps its width, the others share the rest by weight.
      assertBounds(fixed, 0, 0, 20, 10);
      assertBounds(rest, 20, 0, 70, 10);
      // Row 1 has no fixed cell, so one and two share all 90 as 1:2: 30 and 60.
      assertBounds(one, 0, 10, 30, 33);
      assertBounds(two, 30, 10, 60, 33);
      // Flags 3 centre the control in its 90 by 67 cell at 43, keeping its size.
      assertBounds(centred, 35, 71, 20, 10);

      // With fixed rows only, the table shrinks to their height.
      TableLayout fixedOnly = new TableLayout(2);
      fixedOnly.defineRow(0, 1, -1);
      fixedOnly.setCell(0, 0, box(5, 10), 1, 0);
      fixedOnly.defineRow(1, 1, -1);
      fixedOnly.setCell(1, 0, box(5, 15), 1, 0);
      fixedOnly.layoutChildren();
      assertEquals(25, fixedOnly.bounds.height);
   }

   static Control box(int width, int height) {
      // A bare control of the given size, placed at 0, 0.
      Control c = new Control();
      c.bounds = new Rect(0, 0, width, height);
      return c;
   }

   static void assertBounds(Control c, int x, int y, int width, int height) {
      // Compared as one array so a failure shows all four values.
      assertArrayEquals(new int[] { x, y, width, height }, new int[] { c.bounds.x, c.bounds.y, c.bounds.width, c.bounds.height });
   }
}
