/*
 * Draws one frame of a main sprite sheet, and optionally the same frame of an overlay sheet,
 * centred on a point, and reports the main frame's box relative to that point. setSheet keeps
 * frameCount in step with the sheet. draw sends unmirrored frames to SpriteSheet.draw, which adds
 * the frame pivot and clips to the view, and sends mirrored frames to drawFrame with the mirror
 * transform.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.gfx.SpriteSheet;

import javax.microedition.lcdui.Graphics;

final class SpriteLayer
{
	public SpriteSheet sheet;
	public SpriteSheet overlaySheet;
	public int frameCount;

	public SpriteLayer() { }
	public SpriteLayer(SpriteSheet sheet) { setSheet(sheet); }

	/**
	 * A null sheet clears the sheet and sets frameCount to 1; overlaySheet is left unchanged.
	 */
	public final void setSheet(SpriteSheet sheet)
	{
		if (sheet != null)
		{
			this.sheet = sheet;
			this.frameCount = sheet.frameCount;
		}
		else
		{
			this.sheet = null;
			this.frameCount = 1;
		}
	}

	public final void draw(Graphics gfx, int frame, Anchor offset, int x, int y, boolean overlay, boolean mirrored)
	{
		if (this.sheet != null)
		{
			// Centring uses the draw size, so a frame 20 wide with offset.x 0 starts at x - 10;
			// getWidth returns -1 past the data, which shifts the start by 0.
			int drawX = x + (offset.x - (this.sheet.getWidth(frame) >> 1));
			int drawY = y + (offset.y - (this.sheet.getHeight(frame) >> 1));
		
			// Mirrored frames go through drawFrame, which treats drawX, drawY as the top-left
			// without adding the pivot, and culls against the screen instead of clipping to the
			// view.
			if (mirrored) this.sheet.drawFrame(gfx, frame, drawX, drawY, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
			else this.sheet.draw(gfx, frame, drawX, drawY);
		}
	
		// The overlay is drawn second, so it lands on top. It uses the same frame index but its
		// own size for centring, and it needs both a set overlaySheet and overlay true.
		if (this.overlaySheet != null && overlay)
		{
			int drawX = x + (offset.x - (this.overlaySheet.getWidth(frame) >> 1));
			int drawY = y + (offset.y - (this.overlaySheet.getHeight(frame) >> 1));
		
			if (mirrored) this.overlaySheet.drawFrame(gfx, frame, drawX, drawY, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
			else this.overlaySheet.draw(gfx, frame, drawX, drawY);
		}
	}

	/**
	 * Needs a set sheet and at least four slots in outXYWH; a 20x10 frame with offset 0,0 gives
	 * -10, -5, 20, 10.
	 */
	public final void computeBounds(Anchor offset, int frame, int[] outXYWH)
	{
		outXYWH[0] =  (offset.x - (this.sheet.getWidth(frame) >> 1));
		outXYWH[1] =  (offset.y - (this.sheet.getHeight(frame) >> 1));
		outXYWH[2] = this.sheet.getWidth(frame);
		outXYWH[3] = this.sheet.getHeight(frame);
	}
}
