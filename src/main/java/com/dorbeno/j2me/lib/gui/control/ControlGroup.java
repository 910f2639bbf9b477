/*
 * Wraps a single child control, takes on its size on each update and paints it inside the group's
 * own rectangle. While painting, the child's bounds are swapped for a translated, clipped copy and
 * restored afterwards.
 */
package com.dorbeno.j2me.lib.gui.control;

import com.dorbeno.j2me.lib.gfx.Rect;
import com.dorbeno.j2me.lib.gui.layout.Layout;

import javax.microedition.lcdui.Graphics;

public final class ControlGroup extends Control {

	public int offsetX = 0, offsetY = 0;
	public Layout parent;
	public Control child;
	public boolean laidOut = false;
	public boolean autoLayout = false;
	public Layout layout = null;
	Rect savedBounds;
	Rect childBounds = new Rect (0, 0, 0, 0);

	public ControlGroup(boolean autoLayout) {
		this.autoLayout = autoLayout;
	}

	public ControlGroup(Layout layout ) {
		this.layout = layout;
		this.autoLayout = true;
	}
	public final void update() {
		if (child != null) {
			child.update();
			bounds.width = child.bounds.width;
			bounds.height = child.bounds.height;
		}
	}

	public final void paint(Graphics g) {
		if (child != null) {
			savedBounds = child.bounds;
			childBounds.x = (short) (bounds.x + child.bounds.x);
			childBounds.y = (short) (bounds.y + child.bounds.y);
			// The right edge is the nearer of the child's and the group's; e.g. group x 10 width
			// 100 and child x 20 width 200 give x 30 and width 110 - 30 = 80.
			childBounds.width = (short) ((childBounds.x + child.bounds.width < bounds.x + bounds.width ? childBounds.x + child.bounds.width : bounds.x + bounds.width) - childBounds.x);
			childBounds.height = (short) ((childBounds.y + child.bounds.height < bounds.y + bounds.height ? childBounds.y + child.bounds.height : bounds.y + bounds.height) - childBounds.y);
			// The scroll offset shifts the already clipped rectangle, not the clip itself.
			childBounds.x += offsetX;
			childBounds.y += offsetY;
			child.bounds = childBounds;
			child.paint (g);
			child.bounds = savedBounds;
		}
	} // ControlGroup.Paint

	public final void performLayout () {
		if (autoLayout) {
			// Requires parent to be set whenever autoLayout is on.
			this.parent.owner.onKey (parent, this);
			if (layout != null) this.parent.owner.pushScreen (layout, true);
		} // if
	} // ControlGroup.PerformLayout

}
