/*
 * Stores per-frame rectangles for one or more images in a flat short array and draws those frames
 * with MIDP drawRegion. Each frame takes stride slots: source x, y, width and height, and with
 * flag 2 also a pivot and a draw size, which getWidth and getHeight then report. init must run
 * before setFrame. names, images and imageIndex tie each frame to an image. Drawing reads the view
 * and screen size from GameCanvas; the static clipDirty flag, set elsewhere after the clip
 * changes, makes the next draw reset the clip first.
 */
package com.dorbeno.j2me.lib.gfx;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
	/**
	 * When set, drawFrame skips its on-screen test.
	 */
	public static boolean forceDraw = false;
	
	byte flags; //bit 2: frames also store a pivot and a draw size (stride 8)
	/**
	 * Frame f occupies data[f*stride] through data[f*stride + stride - 1].
	 */
	public short[] data;
	public byte stride;
	public int frameCount;

	/**
	 * Image file names, indexed like images.
	 */
	public Vector names = new Vector();
	
	/**
	 * Loaded images, one per name.
	 */
	public Image[] images;
	
	/**
	 * Image index per frame; null when the sheet has a single image.
	 */
	public byte[] imageIndex;

	/**
	 * Sizes data for frameCount frames and leaves names untouched. With imageCount 1, imageIndex
	 * is not created here and frames use images[0].
	 */
	public final void init(byte flags, int frameCount, int imageCount)
	{
		this.flags = flags;
		this.frameCount = frameCount;
		this.stride = (byte)(((this.flags & 2) != 0) ? 8 : 4);
		this.data = new short[this.frameCount * this.stride];
		if (imageCount > 1) this.imageIndex = new byte[frameCount];
		this.images = new Image[imageCount];
	}

	/**
	 * Returns the draw width (slot 6) with flag 2, otherwise the source width, or -1 when the slot
	 * lies past the data. With 3 frames at stride 4, frame 3 checks 14 >= 12 and gets -1.
	 */
	public final short getWidth(int frame)
	{
		if ((this.flags & 2) != 0)
		{
			if (frame * stride + 6 >= this.data.length) return -1;
			return this.data[(frame * stride) + 6];
		}
	
		if (frame * stride + 2 >= this.data.length) return -1;
		return this.data[(frame * stride) + 2];
	}

	public final short getHeight(int frame)
	{
		if ((this.flags & 2) != 0)
		{
			if (frame * stride + 7 >= this.data.length) return -1;
			return this.data[(frame * stride) + 7];
		}
	
		if (frame * stride + 3 >= this.data.length) return -1;
		return this.data[(frame * stride) + 3];
	}

	/**
	 * These accessors do no range check, so a frame past the data throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final short getSrcX(int frame) { return (this.data[frame * stride + 0]); }
	public final short getSrcY(int frame) { return (this.data[frame * stride + 1]); }
	public final short getSrcWidth(int frame) { return (this.data[frame * stride + 2]); }
	public final short getSrcHeight(int frame) { return (this.data[frame * stride + 3]); }

	/**
	 * Pivot slots exist only with flag 2; otherwise the pivot is 0.
	 */
	private short getPivotX(int frame)
	{
		return ((this.flags & 2) != 0) ? this.data[frame * stride + 4] : 0;
	}

	private short getPivotY(int frame)
	{
		return ((this.flags & 2) != 0) ? this.data[frame * stride + 5] : 0;
	}

	/**
	 * Without flag 2, only slots 0-3 are written, and centerX, centerY, w2 and h2 are ignored.
	 */
	public final void setFrame(int frame, int srcX, int srcY, int w, int h, int centerX, int centerY, int w2, int h2)
	{
		if ((this.flags & 2) != 0)
		{
			// w/h are the draw size (slots 6-7), w2/h2 the source size (slots 2-3)
			this.data[frame * stride + 0] = (short)srcX;
			this.data[frame * stride + 1] = (short)srcY;
			this.data[frame * stride + 4] = (short)centerX;
			this.data[frame * stride + 5] = (short)centerY;
			this.data[frame * stride + 2] = (short)w2;
			this.data[frame * stride + 3] = (short)h2;
			this.data[frame * stride + 6] = (short)w;
			this.data[frame * stride + 7] = (short)h;
		}
		else
		{
			this.data[frame * stride + 0] = (short)srcX;
			this.data[frame * stride + 1] = (short)srcY;
			this.data[frame * stride + 2] = (short)w;
			this.data[frame * stride + 3] = (short)h;
		}
	}

	/**
	 * Names stay unique: a duplicate returns its existing index, and a new name's index is its
	 * position, matching its slot in images.
	 */
	public final int getOrAddName(String n)
	{
		int index;
		if ((index = indexOfName(n)) == -1)
		{
			index = this.names.size();
			this.names.addElement(n);
		}
		return index;
	}

	public final int indexOfName(String n)
	{
		for (int i = 0; i < this.names.size(); i++)
		{
			if (((String)this.names.elementAt(i)).equals(n)) return i;
		}
		return -1;
	}

	/**
	 * With several images, the frame's byte in imageIndex picks the slot, which must lie within
	 * images.
	 */
	public final Image getImage(int frame)
	{
		if (this.imageIndex == null) return this.images[0];
		return this.images[this.imageIndex[frame]];
	}

	/**
	* Builds a one-frame sheet from a single image file.
	*/
	public static final SpriteSheet load(String name)
	{
		// Names are kept without the leading '/', which is added back for loadImage. The single
		// frame takes the image's full size, or all zeros when loading failed; images[0] then
		// stays null and draws return early.
		SpriteSheet sheet = new SpriteSheet();
		if (name.startsWith("/")) name = name.substring(1, name.length());
		sheet.names = new Vector();
		sheet.getOrAddName(name);
		sheet.init((byte)0, 1, 1);
		sheet.images[0] = SpriteBank.loadImage("/" + name);
		if (sheet.images[0] != null) sheet.setFrame(0, 0, 0, sheet.images[0].getWidth(), sheet.images[0].getHeight(), 0, 0, 0, 0);
		else sheet.setFrame(0, 0, 0, 0, 0, 0, 0, 0, 0);
		return sheet;
	}

	public final void loadImages()
	{
		for (int i = 0; i < this.names.size(); i++)
		{
			String path = (String)this.names.elementAt(i);
			// Only empty slots are loaded, and a failed load leaves the slot null.
			if (this.images[i] == null) this.images[i] = SpriteBank.loadImage("/" + path);
		}
	}

	/**
	* Draws the frame clipped to the current view.
	*/
	public final void draw(Graphics gfx, int frame, int x, int y)
	{
		// With flag 2 the pivot shifts the top-left, and the frame is then cut to GameCanvas.view
		// through the shared tmpClip array.
		if ((this.flags & 2) != 0)
		{
			x += getPivotX(frame);
			y += getPivotY(frame);
		}
		tmpClip[0] = GameCanvas.view.x;
		tmpClip[1] = GameCanvas.view.y;
		tmpClip[2] = GameCanvas.view.width;
		tmpClip[3] = GameCanvas.view.height;
		drawFrameClipped(gfx, frame, x, y, tmpClip);
	}
	public final void drawFrame(Graphics gfx, int frame, int x, int y, int transform)
	{
		// Any exception, such as one from a frame past the data, ends the draw with nothing drawn.
		try
		{
			if (getImage(frame) == null) return;
			
			// Unless forceDraw is set, a frame is drawn only if its source box overlaps, on both
			// axes, the span from the view origin out to one screen size.
			if (forceDraw || (x + this.getSrcWidth(frame) > GameCanvas.view.x && (x - GameCanvas.view.x) < GameCanvas.screenWidth) &&
				(y + this.getSrcHeight(frame) > GameCanvas.view.y && (y - GameCanvas.view.y) < GameCanvas.screenHeight))
			{
				// clipDirty is set after the clip was narrowed elsewhere, as ColorMath.fillRect
				// does. The clip is then widened to twice the screen size once and the flag
				// cleared.
				if (clipDirty)
				{
					gfx.setClip(0, 0, GameCanvas.screenWidth * 2, GameCanvas.screenHeight * 2); //limit clip range
					clipDirty = false;
				}
			
				// The region ends at the smaller of the frame's right edge and the image width, so
				// it stops at the image edge: an image 64 wide with srcX 48 and width 32 gives
				// clipW 64 and a 16-pixel region.
				int clipW = (getSrcX(frame) + this.getSrcWidth(frame) < getImage(frame).getWidth()) ? (getSrcX(frame) + this.getSrcWidth(frame)) : (getImage(frame).getWidth());
				int clipH = (getSrcY(frame) + this.getSrcHeight(frame) < getImage(frame).getHeight()) ? (getSrcY(frame) + this.getSrcHeight(frame)) : (getImage(frame).getHeight());
				
				// x, y name the top-left corner.
				gfx.drawRegion(getImage(frame), this.getSrcX(frame), this.getSrcY(frame), clipW - getSrcX(frame), clipH - getSrcY(frame), transform, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		catch (Exception e) { }
	}

	public static boolean clipDirty = false;
	/**
	 * Static scratch arrays shared by every sheet, so draw calls must not overlap.
	 */
	private static int[] tmpClip = new int[4]; //XYWH
	private static int[] tmpRect = new int[4]; //XYWH

	/**
	* Draws the frame cut to the given x, y, width, height rectangle.
	*/
	public final void drawFrameClipped(Graphics gfx, int frame, int x, int y, int[] clip)
	{
		try
		{
			if (getImage(frame) == null) return;
			
			// tmpRect becomes the intersection of the frame box and the clip: the start is the
			// larger corner, the end the smaller, and width and height are end minus start. With x
			// at -5, a clip from 0 to 100 and a 20-wide frame, the start is 0, the width 15, and
			// the source moves right by 5.
			tmpRect[0] = (x > clip[0]) ? x : clip[0];
			tmpRect[1] = (y > clip[1]) ? y : clip[1];
			int clipW = ((getSrcX(frame) + this.getSrcWidth(frame) < getImage(frame).getWidth()) ? (getSrcX(frame) + this.getSrcWidth(frame)) : (getImage(frame).getWidth())) - getSrcX(frame);
			int clipH = ((getSrcY(frame) + this.getSrcHeight(frame) < getImage(frame).getHeight()) ? (getSrcY(frame) + this.getSrcHeight(frame)) : (getImage(frame).getHeight())) - getSrcY(frame);
			tmpRect[2] = ((x + clipW) < (clip[0] + clip[2])) ? (x + clipW) : (clip[0] + clip[2]);
			tmpRect[3] = ((y + clipH) < (clip[1] + clip[3])) ? (y + clipH) : (clip[1] + clip[3]);
			tmpRect[2] = tmpRect[2] - tmpRect[0];
			tmpRect[3] = tmpRect[3] - tmpRect[1];
			
			// An empty intersection returns before the clip reset, so clipDirty stays set.
			if (tmpRect[2] <= 0 || tmpRect[3] <= 0) return;
			
			if (clipDirty)
			{
				gfx.setClip(0, 0, GameCanvas.screenWidth * 2, GameCanvas.screenHeight * 2); //limit clip range
				clipDirty = false;
			}
			
			// No transform is applied, and the source origin shifts by the amount cut off the left
			// and top.
			gfx.drawRegion(getImage(frame), getSrcX(frame) + (tmpRect[0] - x), getSrcY(frame) + (tmpRect[1] - y), tmpRect[2], tmpRect[3], 0, tmpRect[0], tmpRect[1], Graphics.TOP | Graphics.LEFT);
		}
		catch (Exception e) { }
	}
}
