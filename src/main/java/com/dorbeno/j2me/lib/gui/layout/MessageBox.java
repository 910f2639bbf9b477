package com.dorbeno.j2me.lib.gui.layout;

import com.dorbeno.j2me.lib.gfx.GameCanvas;
import com.dorbeno.j2me.lib.gfx.SpriteSheet;
import com.dorbeno.j2me.lib.gui.control.ScrollBar;
import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;

/**
 * A box of wrapped text with a scroll bar. The text scrolls with up and down or a pointer drag;
 * Screen.tick() handles its OK and cancel keys.
 */
public final class MessageBox extends Layout
{

	/**
	 * The text, one TextLabel a word.
	 */
	public Flow content = new Flow();

	public ScrollBar scrollBar = new ScrollBar( 0 );

	/**
	 * Pixels a second that the up and down keys scroll.
	 */
	static public int scrollSpeed = 160;

	public int boxColor = 0x203020, borderColor = 0xFFFFFF;

	/**
	 * Places the text inside the bounds by Screen.margin, lays it out and sizes the scroll bar to
	 * it.
	 */
	public final void layoutChildren()
	{
		content.bounds.x = (short) ( bounds.x + Screen.margin );
		content.bounds.y = (short) ( bounds.y + Screen.margin );
		content.bounds.width = (short) ( bounds.width - 2 * Screen.margin );
		content.bounds.height = (short) ( bounds.height - 2 * Screen.margin );
		content.layoutChildren();

		scrollBar.bounds.y = content.bounds.y;
		// A sixty-fourth of the screen width: 3 pixels on a 240-wide screen.
		scrollBar.bounds.width = (short) ( GameCanvas.screenWidth >> 6 );
		scrollBar.bounds.height = content.bounds.height;
		// The bar spans the whole text with a thumb of one view, so its position runs from 0 to
		// the overflow.
		scrollBar.max = content.contentRect.height;
		scrollBar.thumbSize = content.bounds.height;
		scrollBar.setPosition( 0 );
	}// layoutChildren()

	/**
	 * Scrolls the text by dy pixels, as a pointer dragged by dx, dy moves it.
	 */
	public final void handleDrag( int dx, int dy )
	{
		// scroll takes 16.16 pixels: a drag of 10 becomes 655360.
		scroll( dy << 16 );
	}// handleDrag()

	private void scroll( int py )
	{
		content.scrollBy( py );
		// scrollY is 0 at the top and negative further down, so the bar position is its negation.
		scrollBar.setPosition( -content.scrollY );
	}// scroll()

	public final void tick()
	{
		// 16.16 pixels this frame: 160 times a 50 ms frame (3276) is 524160, just under 8 pixels.
		int step = scrollSpeed * Application.frameTime;
		// Up scrolls back toward the top, down toward the end.
		if ( isKeyDown( 1 ) )
			scroll( step );
		if ( isKeyDown( 8 ) )
			scroll( -step );
	}// tick()

	public final void paint( Graphics g )
	{
		// A sprite may have narrowed the clip; the box is filled only after it is reset.
		if ( SpriteSheet.clipDirty )
		{
			g.setClip( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
			SpriteSheet.clipDirty = false;
		}// if
		g.setColor( boxColor );
		g.fillRect( bounds.x, bounds.y, bounds.width, bounds.height );
		g.setColor( borderColor );
		// drawRect covers width + 1 pixels, so one is taken off to stay inside the bounds.
		g.drawRect( bounds.x, bounds.y, bounds.width - 1, bounds.height - 1 );

		content.paint( g );
		scrollBar.paint( g );
	}// paint()

}// class MessageBox
