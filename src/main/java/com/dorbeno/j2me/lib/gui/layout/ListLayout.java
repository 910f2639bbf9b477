package com.dorbeno.j2me.lib.gui.layout;

import java.util.Vector;

import com.dorbeno.j2me.lib.gfx.Rect;
import com.dorbeno.j2me.lib.gui.control.ControlGroup;

import javax.microedition.lcdui.Graphics;

/**
 * Layout that stacks items vertically, paints them and tracks focus.
 * Moves focus between items on key presses and activates the
 * focused item when fire is pressed.
 */
public final class ListLayout extends Layout
{
	public Vector					items;			// vector of ControlGroups
	public int						focusIndex		= 0;	// index of selected item
	public int						alignment		= Graphics.HCENTER;

	public ListLayout()
	{
		this.items = new Vector();
	}

	/**
	 * Sets this layout as the item's parent; the same group added twice appears twice in the list.
	 */
	public final void addItem(ControlGroup item)
	{
		this.items.addElement(item);
		item.parent = this;
	}

	public final void focusPrevious()
	{
		ControlGroup group;
		// Gives up after two passes over the list so the loop ends even if no item can take focus;
		// an empty list has nothing to focus.
		if (items.isEmpty())
			return;
		int tries = 2 * items.size();

		do
		{
			focusIndex--;
			// wrap the index into the range of the item list
			while (focusIndex < 0)
				focusIndex += items.size();
			while (focusIndex > items.size() - 1)
				focusIndex -= items.size();
			group = (ControlGroup) items.elementAt(this.focusIndex);
		}
		while (--tries > 0 && (!group.autoLayout || group.laidOut));

	}

	public final void focusNext()
	{
		ControlGroup group;
		if (items.isEmpty())
			return;
		int tries = 2 * items.size();
		do
		{
			focusIndex++;
			// wrap the index into the range of the item list
			while (focusIndex < 0)
				focusIndex += items.size();
			while (focusIndex > items.size() - 1)
				focusIndex -= items.size();
			group = (ControlGroup) items.elementAt(this.focusIndex);
		}
		while (--tries > 0 && (!group.autoLayout || group.laidOut));
	}

	/**
	 * Update focus for specified mouse coordinates.
	 * @param x Pointer x.
	 * @param y Pointer y.
	 */
	public final void handlePointer(int x, int y)
	{
		for (int c = 0; c < items.size(); c++)
		{
			ControlGroup group = (ControlGroup)items.elementAt(c);
			// The hit band reaches 10 pixels above and below the group, so a tap in the gap
			// between items still selects one.
			int ty = group.bounds.y - 10;
			int th = group.bounds.height + 20;
			if (group.autoLayout && !group.laidOut)
				if (ty < y && ty + th > y)
					if (focusIndex == c)
						activateFocused();
					else
						focusIndex = c;
		}
	}

	private void activateFocused()
	{
		ControlGroup group = (ControlGroup) items.elementAt(focusIndex);
		group.performLayout();
	}

	public final void onEnter()
	{
		ControlGroup group;
		if (items.isEmpty())
			return;
		// Steps back once so the loop below first tests the current index and keeps focus there if
		// that item is eligible.
		focusIndex--;
		int tries = 2 * items.size();
		do
		{
			focusIndex++;
			// wrap the index into the range of the item list
			while (focusIndex < 0)
				focusIndex += items.size();
			while (focusIndex > items.size() - 1)
				focusIndex -= items.size();
			group = (ControlGroup) items.elementAt(this.focusIndex);
		}
		while (--tries > 0 && (!group.autoLayout || group.laidOut));

		for (int c = 0; c < this.items.size(); c++)
		{
			group = (ControlGroup) items.elementAt(c);
			group.update();
		}

		layoutChildren();
	}

	public final void onLeave()
	{
	}

	public final void layoutChildren()
	{
		int totalItemHeight = 0;
		int numItems = 0;
		int finalSpacing = 0;
		int maxItemWidth = 0;

		int ti = this.items.size();
		int spacing;

		for (int c = 0; c < ti; c++)
		{
			ControlGroup group = (ControlGroup)this.items.elementAt(c);
			if (!group.laidOut)
			{
				totalItemHeight += group.bounds.height;
				if (group.bounds.width > maxItemWidth)
					maxItemWidth = group.bounds.width;
				numItems += 1;
			}
		}

		// Gap between items: 20, unless the even share of the free height is smaller, in which case
		// the even share is used. For example, height 200, items 140 and 2 items gives a share of
		// 20.
		spacing = 20 < ((this.bounds.height - totalItemHeight) / (numItems + 1)) ? 20 : (this.bounds.height - totalItemHeight)
				/ (numItems + 1);

		finalSpacing = spacing;

		for (int c = 0; c < ti; c++)
		{
			ControlGroup group = (ControlGroup)this.items.elementAt(c);
			if (!group.laidOut)
			{
				Rect r = group.bounds;
				if ((this.alignment & Graphics.HCENTER) != 0)
					r.x = (short) (this.bounds.x + ((this.bounds.width - r.width) / 2));
				else if ((this.alignment & Graphics.RIGHT) != 0)
					r.x = (short) (this.bounds.x + ((this.bounds.width - r.width)));
				else
					r.x = (short) (this.bounds.x + ((this.bounds.width - maxItemWidth) / 2));

				r.y = (short) (this.bounds.y + finalSpacing);
				// Each item starts one gap below the end of the previous item, and the first item
				// is one gap below the top.
				finalSpacing += r.height + spacing;
			}

		}

	}

	public final void paint(Graphics g)
	{
		int size = this.items.size();
		for (int c = 0; c < size; c++)
		{
			ControlGroup group = (ControlGroup)this.items.elementAt(c);
			if (!group.laidOut)
				group.paint(g);
		}
	}

	public final void tick()
	{
		// Only one key is handled per tick: up wins over down, and down wins over fire.
		if (Layout.wasKeyPressed(1))
		{
			focusPrevious();
			return;
		}
		if (Layout.wasKeyPressed(8))
		{
			focusNext();
			return;
		}
		if (Layout.wasKeyPressed(32768))
			activateFocused();
	}
}
