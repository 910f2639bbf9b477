/*
 * Shows one sprite frame sized to that frame, optionally over a horizontally scrolling strip drawn
 * from a second frame. The constructor and setImage both refresh the size through update, and
 * paint refills the static clip array, which FramedImage also uses, from the screen clip on every
 * call.
 */
package com.dorbeno.j2me.lib.gui.image;

import com.dorbeno.j2me.lib.gfx.GameCanvas;
import com.dorbeno.j2me.lib.gfx.SpriteSheet;
import com.dorbeno.j2me.lib.gui.control.Control;
import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;

public class ImageControl extends Control {
	public int frame = 0;
	/**
	 * A value of -1 disables the scrolling background.
	 */
	public int scrollFrame = -1;
	public SpriteSheet image;
	/**
	 * Carried between paints, so the strip keeps moving from where it was.
	 */
	private int scrollOffset = 0;
	
                protected static int[] clipRect = new int[4];

	public ImageControl(SpriteSheet image, int frame) {
		this.image = image;
		this.frame = frame;
		this.update();
	} // ImageControl.Init

	public final void setImage(SpriteSheet image, int frame) {
		this.image = image;
		this.frame = frame;
		this.update();
	} // ImageControl.SetImage

	public final void update() {
		if (this.image != null) {
			this.bounds.width = image.getWidth (frame);
			this.bounds.height = image.getHeight (frame);
		}
	} // ImageControl.Update

	public void paint(Graphics g) {
		// A control with no image draws nothing.
		if (image == null)
			return;
                    clipRect[0] = GameCanvas.screenClip.x;
                    clipRect[1] = GameCanvas.screenClip.y;
                    clipRect[2] = GameCanvas.screenClip.width;
                    clipRect[3] = GameCanvas.screenClip.height;
                    if(scrollFrame != -1) {
                        short scrollWidth = image.getWidth(scrollFrame);

                        // scrollOffset is 16.16 fixed point, wrapped to the width of the scrolling frame
                        scrollOffset += (Application.deltaFixed * 80);
                        // Wraps the offset into 0..scrollWidth<<16; e.g. width 64 gives a limit of
                        // 4194304, and 4194400 becomes 95, which is under one pixel.
                        while(scrollOffset < 0)
                            scrollOffset += (scrollWidth < 0 ? -(-scrollWidth << 16) : scrollWidth << 16) + 1;
                        while(scrollOffset > (scrollWidth < 0 ? -(-scrollWidth << 16) : scrollWidth << 16))
                            scrollOffset -= (scrollWidth < 0 ? -(-scrollWidth << 16) : scrollWidth << 16) + 1;

                        // Two copies one frame width apart so the scrolling strip wraps seamlessly
                        image.drawFrameClipped(g, scrollFrame, bounds.x+(scrollOffset < 0 ? -(-scrollOffset >> 16) : scrollOffset >> 16), bounds.y, clipRect);
                        // The second copy sits one width to the left and fills the gap the first
                        // copy leaves as it moves.
                        image.drawFrameClipped(g, scrollFrame, bounds.x+(scrollOffset < 0 ? -(-scrollOffset >> 16) : scrollOffset >> 16)-scrollWidth, bounds.y, clipRect);

                    }
                    // The main frame is drawn on top of the strip.
                    image.drawFrameClipped(g, frame, bounds.x, bounds.y, clipRect);

	} // ImageControl.Paint

}
