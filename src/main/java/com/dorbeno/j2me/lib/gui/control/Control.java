/*
 * Base for drawable items: bounds default to the full screen, and update and paint do nothing
 * until overridden.
 */
package com.dorbeno.j2me.lib.gui.control;

import com.dorbeno.j2me.lib.gfx.GameCanvas;
import com.dorbeno.j2me.lib.gfx.Rect;

import javax.microedition.lcdui.Graphics;

public class Control {

	public Rect bounds = new Rect (0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

	public void update() {
	} // Control.Update

	public void paint(Graphics g) {
	} // Control.Paint

}
