package com.dorbeno.j2me.lib.gfx;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas with the screen size, the logical clip and the keys as bit masks. Keys
 * arrive as events and are latched once a frame, so wasKeyPressed() holds for the whole frame
 * after the press.
 */
abstract public class GameCanvas extends javax.microedition.lcdui.game.GameCanvas
{

	/**
	 * The full-screen canvas size, read from a probe canvas so it is known before any layout
	 * class is loaded.
	 */
	static public int screenWidth, screenHeight;

	/**
	 * Full-screen mode is set on the probe first so the sizes cover the whole display.
	 */
	static
	{
		Canvas probe = new Canvas()
		{
			protected void paint( Graphics g )
			{
			}
		};
		probe.setFullScreenMode( true );
		screenWidth = probe.getWidth();
		screenHeight = probe.getHeight();
	}

	/**
	 * The clip rectangle that controls draw within; the full screen at rest.
	 */
	static public Rect screenClip = new Rect( 0, 0, screenWidth, screenHeight );

	/**
	 * The rectangle sprites are drawn in.
	 */
	static public Rect view = new Rect( 0, 0, screenWidth, screenHeight );

	/**
	 * True while the canvas is hidden.
	 */
	static public boolean suspended = false;

	/**
	 * The pointer this frame and a frame before.
	 */
	static public int pointerX, pointerY, lastPointerX, lastPointerY;

	/**
	 * The event callbacks and latchKeys change these under the class lock; newPresses and
	 * newReleases gather events until the next latch.
	 */
	static private int keysDown, keysPressed, keysReleased, newPresses, newReleases, eventX, eventY;

	/**
	 * Starts true so the first frame clears the screen to black.
	 */
	static private boolean invalid = true;

	static private Vector clipStack = new Vector();

	protected GameCanvas( boolean suppressKeyEvents )
	{
		super( suppressKeyEvents );
		setFullScreenMode( true );
	}// GameCanvas()

	/**
	 * Draws the whole screen.
	 */
	abstract public void paintScreen( Graphics g );

	/**
	 * Paints one frame into the off-screen buffer and shows it.
	 */
	public final void drawFrame()
	{
		Graphics g = getGraphics();
		// Resets any clip left by the last frame; clipDirty false tells painters the clip is the
		// full screen.
		g.setClip( 0, 0, screenWidth, screenHeight );
		SpriteSheet.clipDirty = false;
		if ( invalid )
		{
			invalid = false;
			g.setColor( 0 );
			g.fillRect( 0, 0, screenWidth, screenHeight );
		}// if
		paintScreen( g );
		flushGraphics();
	}// drawFrame()

	/**
	 * Has the whole screen cleared and drawn again on the next frame.
	 */
	static public void invalidate()
	{
		invalid = true;
	}// invalidate()

	/**
	 * Scales a length from a 240-wide design, truncating: on a 176-wide screen 100 becomes 73.
	 */
	static public int scaleX( int v )
	{
		return v * screenWidth / 240;
	}// scaleX()

	/**
	 * Scales from a 320-high design: on a 220-high screen 100 becomes 68.
	 */
	static public int scaleY( int v )
	{
		return v * screenHeight / 320;
	}// scaleY()

	/**
	 * Saves the clip and narrows it to its overlap with rect.
	 */
	static public void pushClip( Rect rect )
	{
		Rect c = screenClip;
		// A copy is saved because screenClip itself is narrowed in place and popClip restores it.
		clipStack.addElement( new Rect( c.x, c.y, c.width, c.height ) );
		int x0 = c.x > rect.x ? c.x : rect.x;
		int y0 = c.y > rect.y ? c.y : rect.y;
		int x1 = c.x + c.width < rect.x + rect.width ? c.x + c.width : rect.x + rect.width;
		int y1 = c.y + c.height < rect.y + rect.height ? c.y + c.height : rect.y + rect.height;
		c.x = (short) x0;
		c.y = (short) y0;
		// Rectangles that do not overlap give a width or height of 0, never a negative one.
		c.width = (short) ( x1 > x0 ? x1 - x0 : 0 );
		c.height = (short) ( y1 > y0 ? y1 - y0 : 0 );
	}// pushClip()

	/**
	 * Restores the clip of the matching pushClip; pushes and pops must pair, as lastElement throws
	 * on an empty stack.
	 */
	static public void popClip()
	{
		Rect saved = (Rect) clipStack.lastElement();
		clipStack.removeElementAt( clipStack.size() - 1 );
		screenClip.x = saved.x;
		screenClip.y = saved.y;
		screenClip.width = saved.width;
		screenClip.height = saved.height;
	}// popClip()

	//===========================================================================
	//                                   Keys
	//===========================================================================
	/**
	 * Up 1, left 2, right 4, down 8, weapon change 16 (star), select 32768 (left soft key and
	 * fire), back 65536 (right soft key); 0 for other keys.
	 */
	private int maskOf( int keyCode )
	{
		// These codes are checked before getGameAction so they keep their masks whatever game
		// action the phone gives them.
		if ( keyCode == -6 )
			return 32768;
		if ( keyCode == -7 )
			return 65536;
		if ( keyCode == KEY_STAR )
			return 16;
		// getGameAction throws IllegalArgumentException for a code that is not a key; such codes
		// fall through to 0.
		try
		{
			switch ( getGameAction( keyCode ) )
			{
				case UP:
					return 1;
				case LEFT:
					return 2;
				case RIGHT:
					return 4;
				case DOWN:
					return 8;
				case FIRE:
					return 32768;
			}// switch
		}
		catch ( IllegalArgumentException e )
		{
		}
		return 0;
	}// maskOf()

	protected void keyPressed( int keyCode )
	{
		// A mask of 0 changes nothing.
		press( maskOf( keyCode ) );
	}// keyPressed()

	protected void keyReleased( int keyCode )
	{
		release( maskOf( keyCode ) );
	}// keyReleased()

	protected void pointerPressed( int x, int y )
	{
		movePointer( x, y );
		// The position is stored before the press so the latch sees both together; the pointer
		// uses bit 2048.
		press( 2048 );
	}// pointerPressed()

	protected void pointerDragged( int x, int y )
	{
		movePointer( x, y );
	}// pointerDragged()

	protected void pointerReleased( int x, int y )
	{
		movePointer( x, y );
		release( 2048 );
	}// pointerReleased()

	protected void showNotify()
	{
		suspended = false;
		// Coming back into view clears and repaints the whole screen on the next frame.
		invalidate();
	}// showNotify()

	protected void hideNotify()
	{
		suspended = true;
	}// hideNotify()

	static private synchronized void movePointer( int x, int y )
	{
		eventX = x;
		eventY = y;
	}// movePointer()

	static private synchronized void press( int mask )
	{
		keysDown |= mask;
		newPresses |= mask;
	}// press()

	static private synchronized void release( int mask )
	{
		keysDown &= ~mask;
		newReleases |= mask;
	}// release()

	/**
	 * Takes the keys and pointer moves since the last frame as this frame's.
	 */
	static public synchronized void latchKeys()
	{
		// A press and its release in one frame both show in this frame, though keysDown may
		// already be clear.
		keysPressed = newPresses;
		keysReleased = newReleases;
		newPresses = newReleases = 0;
		// A new press starts a drag where it lands, not where the pointer last was.
		lastPointerX = ( keysPressed & 2048 ) != 0 ? eventX : pointerX;
		lastPointerY = ( keysPressed & 2048 ) != 0 ? eventY : pointerY;
		pointerX = eventX;
		pointerY = eventY;
	}// latchKeys()

	static public synchronized void clearKeys()
	{
		// Also drops events not yet latched, so a press made before this call is never seen.
		keysDown = keysPressed = keysReleased = newPresses = newReleases = 0;
	}// clearKeys()

	static public boolean isKeyDown( int mask )
	{
		// keysDown follows the events at once, not the once-a-frame latch; true if any bit of the
		// mask is down.
		return ( keysDown & mask ) != 0;
	}// isKeyDown()

	static public boolean wasKeyPressed( int mask )
	{
		return ( keysPressed & mask ) != 0;
	}// wasKeyPressed()

	static public boolean wasKeyReleased( int mask )
	{
		return ( keysReleased & mask ) != 0;
	}// wasKeyReleased()

}// class GameCanvas
