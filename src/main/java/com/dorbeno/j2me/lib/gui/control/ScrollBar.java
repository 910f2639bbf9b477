/*
 * Draws a scroll indicator whose thumb length and position are proportions of max. setPosition
 * clamps the position, and paint pins the bar to the right screen edge, hides it when there is
 * nothing to scroll, and otherwise draws the border, background, outline and thumb.
 */
package com.dorbeno.j2me.lib.gui.control;

import com.dorbeno.j2me.lib.gfx.GameCanvas;
import com.dorbeno.j2me.lib.gfx.SpriteSheet;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar extends Control {

	private int orientation;

	public int max = GameCanvas.screenHeight;
	public int position = 0;
	public int thumbSize = GameCanvas.screenHeight;
	public int borderColor = 0xFFAFAFAF;
	public int backColor = 0xFFAFAFAF;
	public int barColor = 0xFFFFFFFF;
	public int borderWidth = 1;
	public boolean visible = true;

	public ScrollBar(int orientation) {
		this.orientation = orientation;
	}

	public final void setPosition(int newPosition) {
		// Clamps to 0..max - thumbSize; e.g. max 300 and thumbSize 100 turn 250 into 200.
		position = newPosition < 0 ? 0 : newPosition > max - thumbSize ? max - thumbSize : newPosition;
	}


	public final void paint(Graphics g) {
		// Sits one sixty-fourth of the screen width in from the right edge, e.g. 240 - 3 = 237.
		bounds.x = (short) (GameCanvas.screenWidth - (GameCanvas.screenWidth >> 6));
		// This check also keeps max from being zero in the divisions below.
		if (max < thumbSize || max <= 0) { visible = false; return; }
		g.setClip (bounds.x, bounds.y, bounds.width, bounds.height);
		// Marks the clip as changed so that other drawing code resets it before drawing.
		SpriteSheet.clipDirty = true;
        g.setColor (this.borderColor);
        for (int i=0; i<borderWidth ; i++) g.drawRect (this.bounds.x + i, this.bounds.y + i, this.bounds.width - 1 - i * 2, this.bounds.height - 1 - i * 2);
        g.setColor (this.backColor);
        g.fillRect (this.bounds.x + borderWidth, this.bounds.y + borderWidth, this.bounds.width - (borderWidth * 2), this.bounds.height - (borderWidth * 2));
        g.setColor(0x222222);
        g.drawRect(this.bounds.x - 1 + borderWidth, this.bounds.y + borderWidth, this.bounds.width + 2 - (borderWidth * 2), this.bounds.height - (borderWidth * 2));
		if (orientation == 1) { // horizontal
	        g.setColor (this.barColor);
	        // Thumb offset and length scale the inner size by position / max and thumbSize / max;
	        // e.g. inner 98, max 200, position 50 and thumbSize 100 give offset 24 and length 49.
	        g.fillRect (this.bounds.x + borderWidth + ((this.bounds.width - (borderWidth * 2)) * position / max), this.bounds.y + borderWidth, (this.bounds.width - (borderWidth * 2)) * thumbSize / max, this.bounds.height - (borderWidth * 2));			
			g.setColor(0x222222);
		} else { // vertical
	        g.setColor (this.barColor);
	        g.fillRect (this.bounds.x + borderWidth, this.bounds.y + borderWidth + ((this.bounds.height - (borderWidth * 2)) * position / max), this.bounds.width - (borderWidth * 2), (this.bounds.height - (borderWidth * 2)) * thumbSize / max);
	        g.setColor(0x222222);
	        // Dark one-pixel lines mark the thumb's top and bottom edges.
	        g.fillRect (this.bounds.x + borderWidth, this.bounds.y + borderWidth + ((this.bounds.height - (borderWidth * 2)) * position / max), this.bounds.width - (borderWidth * 2), 1);
	        g.fillRect (this.bounds.x + borderWidth, this.bounds.y + borderWidth + ((this.bounds.height - (borderWidth * 2)) * position / max) + (this.bounds.height - (borderWidth * 2)) * thumbSize / max, this.bounds.width - (borderWidth * 2), 1);
		}
        visible = true;
	} // ScrollBar.Paint

}
