/*
 * Colour helpers for MIDP Graphics: setting opaque colours, filling a rectangle, blending packed
 * RGB values channel by channel, and building a dimmed, greyish copy of an image region. fillRect
 * narrows the clip and sets SpriteSheet.clipDirty, so the next sprite draw widens the clip again.
 * toGrayscale uses blendColor to mix part of the original colour back into each grey pixel.
 */
package com.dorbeno.j2me.lib.gfx;

import com.dorbeno.j2me.lib.sys.NumberText;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ColorMath
{
	private static int lastColor = -1;
	public static final int weightR = NumberText.parse("0.30") / 3;
	public static final int weightG = NumberText.parse("0.59") / 3;
	public static final int weightB = NumberText.parse("0.11") / 3;
	
	public static final void setColor(Graphics gfx, int rgb)
	{
		// Sets the top byte to 0xFF and records the colour in lastColor before passing it on.
		lastColor = 0xFF000000 | rgb;
		gfx.setColor(lastColor);
	}
	
	public static final void fillRect(Graphics gfx, int rgb, int x, int y, int width, int height)
	{
			// The clip stays narrowed to this rectangle until a SpriteSheet draw sees clipDirty
			// and resets it.
			gfx.setClip(x, y, width, height);
			SpriteSheet.clipDirty = true;
			gfx.setColor(rgb);
			gfx.fillRect(x, y, width, height);
	}
	
	// Moves each channel of c1 toward c2 by the 16.16 fixed-point fraction val.
	public static final int blendColor(int val, int c1, int c2)
	{
		// Both branches give the signed difference c2 - c1 for the channel. Shifted left 16, it is
		// scaled by val, truncated toward zero, added back to c1 and masked to 8 bits. With val
		// 0x8000, red 0 in c1 and 200 in c2 give 100.
		int c = (c2 >> 16) & 0xFF;
		if (c >= ((c1 >> 16) & 0xFF))
		{
			c = c - ((c1 >> 16) & 0xFF);
		}
		else
		{
			c = 0 - ((c1 >> 16) & 0xFF) + c;
		}
		c = c << 16;
		int m = (((c ^ val) & 0x08000000) != 0) ? -(int)(((long)-c * val) >> 16) : (int)(((long)c * val) >> 16);
		int cR = (((m < 0) ? -(-m >> 16) : (m >> 16)) + ((c1 >> 16) & 0xFF)) & 0xFF;
		
		c = (c2 >> 8) & 0xFF;
		if (c >= ((c1 >> 8) & 0xFF))
		{
			c = c - ((c1 >> 8) & 0xFF);
		}
		else
		{
			c = 0 - ((c1 >> 8) & 0xFF) + c;
		}
		c = c << 16;
		m = (((c ^ val) & 0x08000000) != 0) ? -(int)(((long)-c * val) >> 16) : (int)(((long)c * val) >> 16);
		int cG = (((m < 0) ? -(-m >> 16) : (m >> 16)) + ((c1 >> 8) & 0xFF)) & 0xFF;
		
		c = c2 & 0xFF;
		if (c >= (c1 & 0xFF))
		{
			c = c - (c1 & 0xFF);
		}
		else
		{
			c = 0 - (c1 & 0xFF) + c;
		}
		c = c << 16;
		m = (((c ^ val) & 0x08000000) != 0) ? -(int)(((long)-c * val) >> 16) : (int)(((long)c * val) >> 16);
		int cB = (((m < 0) ? -(-m >> 16) : (m >> 16)) + (c1 & 0xFF)) & 0xFF;
		
		return (cR << 16) | (cG << 8) | cB;
	}
	
	// Returns a dimmed, mostly grey copy of the given image region, or null on failure.
	public static final Image toGrayscale(Image image, int x, int y, int w, int h)
	{
		try
		{
			int[] buf = new int[w * h];
			image.getRGB(buf, 0, w, x, y, w, h);
			for (int i = 0; i < buf.length; i++)
			{
				int c = buf[i];
				// The weighted sum of the three channels is shifted down 16 bits, and the single
				// grey value is copied into all three channels.
				int R = (((c >> 16) & 0xFF) * weightR + ((c >> 8) & 0xFF) * weightG + (c & 0xFF) * weightB) >> 16;
				c = (R & 0xFF) << 16 | (R & 0xFF) << 8 | R & 0xFF;
				// A val of 0x4000 moves the grey a quarter of the way back toward the original
				// pixel, so some colour remains.
				c = ColorMath.blendColor(0x4000, c, buf[i]);
				// Dim the colors a little..
				R = (c >> 16) & 0xFF; R = (R - (R >> 2)) & 0xFF;
				// Each channel becomes v - v/4, three quarters of itself, so 200 drops to 150; the
				// original alpha is lost when the pixel is repacked.
				int G = (c >> 8) & 0xFF; G = (G - (G >> 2)) & 0xFF;
				int B = c & 0xFF; B = (B - (B >> 2)) & 0xFF;
				buf[i] = (R << 16) | (G << 8) | B;
			}
			// processAlpha false makes the copy fully opaque. Any exception, such as getRGB
			// rejecting a region outside the image, gives null.
			return Image.createRGBImage(buf, w, h, false);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
