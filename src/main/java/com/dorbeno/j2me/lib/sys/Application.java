package com.dorbeno.j2me.lib.sys;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.gfx.GameCanvas;
import com.dorbeno.j2me.lib.gui.layout.Screen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. Its first start creates the Screen, shows it and runs the frame loop on a thread of
 * its own: about 20 frames a second, each ticking the Screen and drawing it.
 */
public class Application extends MIDlet implements Runnable
{

	/**
	 * This MIDlet, under the two names its callers use.
	 */
	static public Application instance, midlet;

	/**
	 * The time of the last frame: deltaMs in milliseconds, the others the same time in 16.16
	 * seconds (50 ms is 3276).
	 */
	static public int deltaMs, frameTime, deltaTime, deltaFixed;

	/**
	 * True from pauseApp() until startApp().
	 */
	static public boolean paused = false;

	/**
	 * The frame loop runs while this is set; destroyApp() clears it.
	 */
	static public volatile boolean running = false;

	static public Thread frameThread;

	static private final int FRAME_MS = 50;

	private Screen screen;

	public Application()
	{
		// Both names always refer to this same object.
		instance = midlet = this;
	}// Application()

	/**
	 * The Screen this MIDlet shows.
	 */
	protected Screen createScreen()
	{
		return new GameApp();
	}// createScreen()

	protected void startApp()
	{
		paused = false;
		// After a pause, startApp finds the Screen and loop already running and creates nothing.
		if ( screen != null )
			return;

		screen = createScreen();
		Display.getDisplay( this ).setCurrent( screen );
		running = true;
		frameThread = new Thread( this );
		frameThread.start();
	}// startApp()

	protected void pauseApp()
	{
		paused = true;
	}// pauseApp()

	protected void destroyApp( boolean unconditional )
	{
		running = false;
	}// destroyApp()

	/**
	 * Ends the MIDlet.
	 */
	static public void quit()
	{
		// The loop is stopped before notifyDestroyed tells the platform the MIDlet is done.
		midlet.destroyApp( true );
		midlet.notifyDestroyed();
	}// quit()

	public void run()
	{
		long last = System.currentTimeMillis();
		while ( running )
		{
			long now = System.currentTimeMillis();
			// The first frame measures from just before the loop, so its time is about 0.
			frame( (int) ( now - last ) );
			last = now;

			// Only the rest of the 50 ms is slept; after a slow frame the next runs at once and
			// its longer time goes into the frame times.
			long rest = FRAME_MS - ( System.currentTimeMillis() - now );
			if ( rest > 0 )
			{
				try
				{
					Thread.sleep( rest );
				}
				catch ( InterruptedException e )
				{
				}
			}// if
		}// while
	}// run()

	/**
	 * One frame of ms milliseconds: sets the frame times, latches the keys, ticks the Screen and
	 * draws it.
	 */
	static public void frame( int ms )
	{
		deltaMs = ms;
		// Truncated 16.16 seconds: 50 ms gives 3276 (3276.8). The long keeps ms << 16 from
		// overflowing at 32768 ms and up.
		frameTime = deltaTime = deltaFixed = (int) ( ( (long) ms << 16 ) / 1000 );
		GameCanvas.latchKeys();
		Screen.instance.tick();
		// Ticks go on while the canvas is hidden; only drawing stops.
		if ( !GameCanvas.suspended )
			Screen.instance.drawFrame();
	}// frame()

	static public void collectGarbage()
	{
		System.gc();
	}// collectGarbage()

	/**
	 * Lets other threads run during a long load.
	 */
	static public void keepAlive()
	{
		Thread.yield();
	}// keepAlive()

	static public void clearKeys()
	{
		GameCanvas.clearKeys();
	}// clearKeys()

	/**
	 * The whole resource as bytes.
	 */
	static public byte[] readResource( String path )
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			InputStream in = instance.getClass().getResourceAsStream( path );
			byte[] buffer = new byte[1024];
			int n;
			// Copies 1024 bytes at a time until the stream ends.
			while ( ( n = in.read( buffer ) ) > 0 )
				out.write( buffer, 0, n );
			in.close();
		}
		catch ( IOException e )
		{
		}
		return out.toByteArray();
	}// readResource()

}// class Application
