package com.dorbeno.j2me.example;

import com.dorbeno.j2me.lib.gfx.ColorMath;
import com.dorbeno.j2me.lib.gfx.GameCanvas;
import com.dorbeno.j2me.lib.gfx.SpriteBank;
import com.dorbeno.j2me.lib.gfx.SpriteSheet;
import com.dorbeno.j2me.lib.gui.BitmapFont;
import com.dorbeno.j2me.lib.gui.control.Control;
import com.dorbeno.j2me.lib.gui.control.ControlGroup;
import com.dorbeno.j2me.lib.gui.image.FramedImage;
import com.dorbeno.j2me.lib.gui.image.ImageControl;
import com.dorbeno.j2me.lib.gui.image.TextLabel;
import com.dorbeno.j2me.lib.gui.layout.Layout;
import com.dorbeno.j2me.lib.gui.layout.Screen;
import com.dorbeno.j2me.lib.gui.layout.TableLayout;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.util.BitFlags;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One table: an image on a scrolling strip, a framed image, its greyed copy, a blended colour
 * swatch and a bit set read from bytes. The right soft key ends the MIDlet.
 */
public final class ExampleScreen extends Screen
{

	public ExampleScreen()
	{
		backgroundColor = 0x203040;
		BitmapFont font = new BitmapFont( new SpriteBank( "/font.is", true ), "font" );
		SpriteSheet target = new SpriteBank( "/hud.is", true ).getSheet( "target" );

		// Frame 1 of the brush stands in front of frame 0 scrolling past.
		ImageControl strip = new ImageControl( new SpriteBank( "/animals.is", true ).getSheet( "brush" ), 1 );
		strip.scrollFrame = 0;

		// A one-frame sheet holding the greyed copy of the target.
		int w = target.getWidth( 0 ), h = target.getHeight( 0 );
		SpriteSheet grey = new SpriteSheet();
		grey.init( (byte) 0, 1, 1 );
		// The grey copy is cut from frame 0's w by h rectangle within the target's image, so the
		// new image is exactly w by h.
		grey.images[0] = ColorMath.toGrayscale( target.getImage( 0 ), target.getSrcX( 0 ), target.getSrcY( 0 ), w, h );
		// Frame 0 spans the whole new image from its origin, matching the grey copy's size.
		grey.setFrame( 0, 0, 0, w, h, 0, 0, 0, 0 );

		// Halfway from red to blue.
		final int blend = ColorMath.blendColor( 0x8000, 0xFF0000, 0x0000FF );
		// blend is final so the anonymous control can capture it. paint fills only the bounds the
		// table gives the cell.
		Control swatch = new Control()
		{
			public void paint( Graphics g )
			{
				ColorMath.fillRect( g, blend, bounds.x, bounds.y, bounds.width, bounds.height );
			}// paint()
		};

		// A bit count, then one int a word: bits 0, 2 and 7 of 16.
		BitFlags bits = new BitFlags( 0 );
		// A failed read is ignored. The labels then show whatever bits holds.
		try
		{
			// The first int is 16, so one int follows. 0x85 is binary 10000101, which sets bits 0,
			// 2 and 7.
			bits.readFrom( new DataInputStream( new ByteArrayInputStream( new byte[] { 0, 0, 0, 16, 0, 0, 0, (byte) 0x85 } ) ) );
		}
		catch ( IOException e )
		{
		}

		// Texts in fixed rows (weight -1); the picture rows share the rest 2:1, the swatch takes
		// two thirds of its row and fills it (flags 0), everything else is centred (flags 3).
		TableLayout table = new TableLayout( 5 );
		// The table stops one margin short of the bottom of the screen.
		table.bounds.height = (short) ( GameCanvas.screenHeight - margin );
		int[] rowWeights = { -1, 2, 1, -1, -1 };
		for ( int row = 0; row < 5; row++ )
			table.defineRow( row, row == 1 || row == 2 ? 2 : 1, rowWeights[row] );
		table.setCell( 0, 0, new TextLabel( font, "Engine example" ), 1, 3 );
		table.setCell( 1, 0, strip, 1, 3 );
		table.setCell( 1, 1, new FramedImage( target, 0 ), 1, 3 );
		table.setCell( 2, 0, new ImageControl( grey, 0 ), 1, 3 );
		table.setCell( 2, 1, swatch, 2, 0 );
		table.setCell( 3, 0, new TextLabel( font, bits.toString() ), 1, 3 );
		// With the bytes above this reads "bit 2 set: true".
		table.setCell( 4, 0, new TextLabel( font, "bit 2 set: " + bits.isBitSet( 2 ) ), 1, 3 );

		setRootScreen( table );
		// Soft keys are forwarded from state 1 on.
		handleAction( 1 );
	}// ExampleScreen()

	/**
	 * Only the right soft key acts; every other group is ignored.
	 */
	public void onKey( Layout source, ControlGroup group )
	{
		if ( group == softKeyRight )
			Application.quit();
	}// onKey()

	/**
	 * The table set in the constructor is the only layout, so there is nothing to set up.
	 */
	public void activate( Layout screen )
	{
	}// activate()

	/**
	 * With no layout left, the MIDlet ends.
	 */
	public void onEmpty()
	{
		Application.quit();
	}// onEmpty()

	public void paintScreen( Graphics g )
	{
		// The background is filled first on every frame, so the table's controls draw over it.
		ColorMath.setColor( g, backgroundColor );
		g.fillRect( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
		super.paintScreen( g );
	}// paintScreen()

}// class ExampleScreen
