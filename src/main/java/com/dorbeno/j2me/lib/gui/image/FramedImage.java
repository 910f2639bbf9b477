/*
 * Draws a sprite frame with a black drop shadow and a white one-pixel border, with or without a
 * clip rectangle. The paint method passes the current screen clip through the array shared with
 * ImageControl.
 */
package com.dorbeno.j2me.lib.gui.image;

import com.dorbeno.j2me.lib.gfx.GameCanvas;
import com.dorbeno.j2me.lib.gfx.SpriteSheet;

import javax.microedition.lcdui.Graphics;

public final class FramedImage extends ImageControl {

	public FramedImage(SpriteSheet image, int frame) {
		super(image, frame);
	} // FramedImage.Init

	public static final void drawFramed(Graphics g, SpriteSheet image, int frame, int x, int y, int[] clipRect) {
		if (clipRect == null) {
			if (SpriteSheet.clipDirty) {
				g.setClip (0, 0, GameCanvas.screenWidth * 2, GameCanvas.screenHeight * 2);
				SpriteSheet.clipDirty = false; 
			}
			g.setColor (0x000000);
			// The shadow starts two pixels in and reaches past the border on the right and bottom,
			// so it shows only there.
			g.fillRect (x + 2, y + 2, image.getWidth (frame) + 2, image.getHeight (frame) + 2);
			image.draw (g, frame, x+1, y+1);
			// Checked again after the frame is drawn, in case that draw changed the clip before
			// the border goes on.
			if (SpriteSheet.clipDirty) {
				g.setClip (0, 0, GameCanvas.screenWidth * 2, GameCanvas.screenHeight * 2);
				SpriteSheet.clipDirty = false; 
			}
			g.setColor (0xFFFFFF);
			g.drawRect (x, y, image.getWidth (frame) + 1, image.getHeight (frame) + 1);
		} else {
			g.setClip (clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
			SpriteSheet.clipDirty = true;
			g.setColor (0x000000);
			g.fillRect (x + 2, y + 2, image.getWidth (frame) + 2, image.getHeight (frame) + 2);
			image.drawFrameClipped (g, frame, x + 1, y + 1, clipRect);
			// Re-applied because the clipped frame draw may leave a different clip in place.
			g.setClip (clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
			SpriteSheet.clipDirty = true;
			g.setColor (0xFFFFFF);
			g.drawRect (x, y, image.getWidth (frame) + 1, image.getHeight (frame) + 1);
		}
	}

	public final void paint (Graphics g) {
		clipRect[0] = GameCanvas.screenClip.x;
                clipRect[1] = GameCanvas.screenClip.y;
                clipRect[2] = GameCanvas.screenClip.width;
                clipRect[3] = GameCanvas.screenClip.height;
		drawFramed (g, image, frame, bounds.x, bounds.y, clipRect);
	} // FramedImage.Paint

} // class FramedImage
