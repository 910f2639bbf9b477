package com.dorbeno.j2me.lib.gfx;

/**
 * A rectangle in screen pixels.
 */
public final class Rect
{

	public short x, y, width, height;

	public Rect( int x, int y, int width, int height )
	{
		// Each value is cast to short, so one outside -32768 to 32767 wraps.
		this.x = (short) x;
		this.y = (short) y;
		this.width = (short) width;
		this.height = (short) height;
	}// Rect()

}// class Rect
