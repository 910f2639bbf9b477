/*
 * Holds a string and draws it with a bitmap font, sizing its bounds to the measured text whenever
 * the text changes or update runs.
 */
package com.dorbeno.j2me.lib.gui.image;

import com.dorbeno.j2me.lib.gfx.GameCanvas;
import com.dorbeno.j2me.lib.gfx.SpriteSheet;
import com.dorbeno.j2me.lib.gui.BitmapFont;
import com.dorbeno.j2me.lib.gui.control.Control;

import javax.microedition.lcdui.Graphics;

/**
 * TextLabels are strings drawn using BitmapFonts.
 * */

public final class TextLabel extends Control {

	private BitmapFont font;
	public String text;
	/**
	 * Passed to the font as a fixed per-character cell width; 0 means proportional spacing.
	 */
	public int align = 0;
	public boolean visible = true;

	public TextLabel(BitmapFont font, String text) {
		this.font = font;
		setText(text);
	} // TextLabel.Init

	public final void update() {
		if (font != null) {
			bounds.width = font.measureFixed (text, align);
			bounds.height = font.getHeight();
		}
	} // TextLabel.Update

	public final void setText (String newText) {
		// Requires a font, unlike update, which skips sizing when the font is null.
		text = (font.upperCaseOnly ? BitmapFont.normalize (newText) : newText);
		update();
	} // TextLabel.SetText

	public final void paint (Graphics g) {
		if (!visible) return;
		// Resets a clip left dirty by other drawing before the text is drawn.
		if (SpriteSheet.clipDirty) {
			g.setClip (0, 0, GameCanvas.screenWidth * 2, GameCanvas.screenHeight * 2);
			SpriteSheet.clipDirty = false;
		}
		font.drawStringFixed (g, text, bounds.x, bounds.y, GameCanvas.screenClip, align);
	} // TextLabel.Paint

} // class TextLabel
