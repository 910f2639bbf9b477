package com.dorbeno.j2me.lib.gui.layout;

import com.dorbeno.j2me.lib.gfx.GameCanvas;
import com.dorbeno.j2me.lib.gui.control.Control;
import com.dorbeno.j2me.lib.gui.control.ScreenHost;

import javax.microedition.lcdui.Graphics;

/**
 * A single UI screen. Its owner receives soft key events, and Screen assigns itself as owner if
 * none is set when the layout is shown.
 */
public class Layout extends Control
{

	/**
	 * The host that receives soft key events for this layout.
	 */
	public ScreenHost owner;

	/**
	 * A Layout represents a single UI screen. Place many controls within, using
	 * the layout manager of your choice to set geometry and hierarchy.
	 */
	public Layout() { }

	/**
	 * The string argument is ignored, so this behaves exactly like the no-argument constructor.
	 */
	public Layout( String s ) { }

	/**
	 * This is the standard update loop for a Layout. Lays out its controls.
	 */
	public final void update()
	{
		// update() is final, so subclasses change layout behavior by overriding layoutChildren()
		// instead.
		layoutChildren();
	}// update()

	/**
	 * Called when the layout becomes the current screen.
	 */
	public void onEnter()
	{
	}// onEnter()

	/**
	 * Called when the layout stops being the current screen.
	 */
	public void onLeave()
	{
	}// onLeave()

	//===========================================================================
	//                          Position/Layout Routines
	//===========================================================================
	/**
	 * Sets the bounding rectangles of the child controls.
	 */
	public void layoutChildren()
	{
	}// layoutChildren()

	//===========================================================================
	//                               Paint Methods
	//===========================================================================
	/**
	 * Default paint method.
	 */
	public void paint( Graphics g )
	{
	}// paint()

	//===========================================================================
	//                             Animation Methods
	//===========================================================================
	public void tick()
	{
	}// tick()

	/**
	 * These static wrappers let layout code query input without referencing GameCanvas directly.
	 */
	public final static boolean isKeyDown( int mask )
	{
		return GameCanvas.isKeyDown( mask );
	}

	public final static boolean wasKeyPressed( int mask )
	{
		return GameCanvas.wasKeyPressed( mask );
	}

	public final static boolean wasKeyReleased( int mask )
	{
		return GameCanvas.wasKeyReleased( mask );
	}

}// class Layout
