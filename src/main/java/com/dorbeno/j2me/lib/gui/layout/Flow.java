package com.dorbeno.j2me.lib.gui.layout;

import com.dorbeno.j2me.lib.gfx.GameCanvas;
import com.dorbeno.j2me.lib.gfx.Rect;
import com.dorbeno.j2me.lib.gui.BitmapFont;
import com.dorbeno.j2me.lib.gui.control.Control;
import com.dorbeno.j2me.lib.gui.image.TextLabel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lays children out left to right in rows, wraps at the bounds width, then applies the alignment
 * flags. Child positions are relative to the flow's bounds.
 */
public final class Flow extends Layout
{

	/**
	 * The child objects.
	 */
	public Vector children;

	/**
	 * Indices (as Integer) of the children that start a new row.
	 */
	public Vector rowStarts = new Vector();

	/**
	 * Flags modifying child positioning.
	 */
	public int layoutFlags = 0;

	/**
	 * Fixed row height in pixels, or -1 to use the tallest child of each row.
	 */
	public int rowHeight = -1;

	/**
	 * Set when the text added last ended with a newline.
	 */
	boolean pendingLineBreak = false;

	/**
	 * Bounds of the laid-out contents.
	 */
	public Rect contentRect = new Rect( 0, 0, 0, 0 );

	/**
	 * The x offset of the top-left corner of the contents relative to the
	 * top-left of our bounding rectangle. When scrolling horizontally, this
	 * will be a negative value.
	 */
	public int scrollX = 0;
	public int scrollY = 0;

	/**
	 * True once the children have been laid out.
	 */
	public boolean  laidOut = true;

	/**
	 * Vertical scroll offset in 16.16 fixed point.
	 */
	public int scrollOffset = 0;

	/**
	 * Bounds of the child being painted, saved while clipRect stands in.
	 */
	Rect currentChild;

	/**
	 * Clipped on-screen bounds of the child being painted.
	 */
	Rect clipRect = new Rect( 0, 0, 0, 0 );

	//***************************************************************************
	//***************************************************************************
	//                                 Startup Code
	//***************************************************************************
	//***************************************************************************

	/**
	 * Constructor.
	 */
	public Flow(  )
	{
		children = new Vector();
	}

	/**
	 * Adds a child to the flow.
	 */
	public final void addChild( Control child )
	{
		children.addElement( child );
	}// addChild()

	/**
	 * Clear our bounding rectangle and all children.
	 */
	public final void clear()
	{
		pendingLineBreak = false;
		children.removeAllElements();
		rowStarts.removeAllElements();
		contentRect.height = 0;
		// Painting is suppressed until the next layoutChildren() sets laidOut again.
		laidOut = false;
	}// clear()

	//***************************************************************************
	//***************************************************************************
	//                              Layout Support
	//***************************************************************************
	//***************************************************************************

	/**
	 * Lays out the children when the flow becomes the current screen.
	 */
	public final void onEnter()
	{
		layoutChildren();
	}// onEnter()

	/**
	 * Clears the flow when it stops being the current screen.
	 */
	public final void onLeave()
	{
		// The flow's contents are discarded on leave, so the owner must add them again before the
		// flow is shown again.
		clear();
	}// onLeave()

	/**
	 * Marks the child at the given index as the start of a new row.
	 */
	public final void addRowBreak( int index )
	{
		// The value is a child index at the time of the call, for example children.size() before
		// the next add.
		rowStarts.addElement( new Integer( index ) );
	}// addRowBreak()

	/**
	 * Returns true if the child at the given index starts a new row.
	 */
	public final boolean isRowBreak( int index )
	{
		for ( int k = 0; k < rowStarts.size(); ++k )
		{
			Integer i = (Integer) rowStarts.elementAt( k );
			if ( i.intValue() == index )
				return true;
		}// for

		return false;
	}// isRowBreak()

	/**
	 * Our default landscape positioning algorithm. Side effects: updates the
	 * contentRect and sets the children's positions.
	 */
	public final void layoutChildren()
	{

		// Force all children to update themselves
		laidOut = false;
		// Every layout pass resets scrolling to the top.
		scrollX = scrollY = 0;
		scrollOffset = 0;

		int itSize = children.size();

		for ( int i = 0; i < itSize; ++i )
		{
			Control c = (Control) children.elementAt( i );
			c.update();
		}// for

		// Maintain the vertical offset, y delta is rowHeight;
		int ox = 0, oy = 0;

		// Child count for the current row
		int kCount = 0;

		// A vector containing pixel offsets of each row
		Vector hOffsets = new Vector();

		// A vector containing contained element counts of each row
		Vector eCount = new Vector();

		// The widest row.
		int contentWidth = 0;

		// Flag 0x80 wraps against the full screen width first, then shrinks to the widest row
		// afterwards.
		if ( ( layoutFlags & 0x80 ) != 0 )
			bounds.width = (short) GameCanvas.screenWidth;

		// For each child
		short rowHeight = 0;

		/**
		 * Update positioning metrics.
		 */
		for ( int i = 0; i < itSize; ++i )
		{
			Control child = (Control) children.elementAt( i );
			Rect cRect = child.bounds;

			// Create a line-break?
			if ( ( kCount > 0 && ox + cRect.width > bounds.width ) || isRowBreak( i ) )
			{
				// A fixed row height, when set, overrides the measured tallest child.
				oy += ( this.rowHeight == -1 ) ? rowHeight : this.rowHeight;

				// There was at least one element on this row;
				// assign the max width and number count
				contentWidth = ( contentWidth > ox ) ? contentWidth : ox;
				hOffsets.addElement( new Integer( ox ) );
				eCount.addElement( new Integer( kCount ) );

				// Reset offset and counter
				ox = 0;
				kCount = 0;
				rowHeight = 0;

			}// if

			// Finish increasing the row height
			rowHeight = ( rowHeight > cRect.height ) ? rowHeight : cRect.height;

			// Set relative offsets on this child.
			cRect.x = (short) ox;
			cRect.y = (short) oy;

			// Append horizontally.
			ox += cRect.width;
			++kCount;

		}// for

		// Finish increasing the row height
		int contentHeight = oy + ( ( this.rowHeight == -1 ) ? rowHeight : this.rowHeight );

		// There was at least one element on this row;
		// assign the max width and number count
		contentWidth = ( contentWidth > ox ) ? contentWidth : ox;

		hOffsets.addElement( new Integer( ox ) );
		eCount.addElement( new Integer( kCount ) );

		/**
		 * Flag 0x80 shrinks the width to the widest row.
		 */
		if ( ( layoutFlags & 0x80 ) != 0 )
			bounds.width = (short) contentWidth;

		// Shift each child over to represent alignment. Iterate while keeping
		// a pointer to the horizontal offsets. This iteration must mirror
		// exactly the algorithm used above.
		if ( layoutFlags != 0 )
		{
			// j counts rows. A new row is detected by a change in y or a row break, mirroring the
			// first pass. If the first child starts a row break, j advances past row 0.
			int j = 0;

			// Current element and total numbers
			int iEl = 0, jCount = hOffsets.size();

			// Maximum and Current element counts
			int iTot = ( (Integer) eCount.elementAt( 0 ) ).intValue();

			// Right hand position and last row
			int iX = ( (Integer) hOffsets.elementAt( 0 ) ).intValue();
			short iY = 0;

			// Each row's downward shift
			rowHeight = 0;

			for ( int i = 0; i < itSize; ++i )
			{
				Control child = (Control) children.elementAt( i );
				Rect cRect = child.bounds;

				// Check for last row
				if ( iY != cRect.y || isRowBreak( i ) )
				{
					iY = cRect.y;
					iEl = 0;
					++j;

					// Get the right-most extent.
					iX = ( (Integer) hOffsets.elementAt( j ) ).intValue();

					// Get the number in the row
					iTot = ( (Integer) eCount.elementAt( j ) ).intValue();

					rowHeight = 0;

				}// if

				// Tallest child of the row so far
				rowHeight = ( rowHeight > cRect.height ) ? rowHeight : cRect.height;

				// Center
				if ( ( layoutFlags & 1 ) != 0 )
				{
					// For example, a row 60 wide inside bounds 100 wide moves each child right by
					// 20.
					cRect.x = (short) ( cRect.x + ( bounds.width - iX ) / 2 );
				}// if
				 // Spaced
				else if ( ( layoutFlags & 4 ) != 0 )
				{
					// This test is always true inside the bit-4 branch, so the padded else branch
					// below cannot be reached.
					if ( ( layoutFlags & 0x14 ) != 0 )
					{
						if ( iTot > 1 )
							cRect.x = (short) ( cRect.x + ( bounds.width - iX ) * iEl / ( iTot - 1 ) );
						else
							cRect.x = (short) ( cRect.x + ( bounds.width - iX ) / 2 );
					}// if

					// Pad both the left and right
					else
					{
						cRect.x = (short) ( cRect.x + ( ( bounds.width - iX ) * ( iEl + 1 ) / ( iTot + 2 ) ) );
					}// else

				}// else if
				 // Right-Justified
				else if ( ( layoutFlags & 0x200 ) != 0 )
				{
					cRect.x = (short) ( cRect.x + ( bounds.width - iX ) );
				}// else if

				// Process vertical-alignment flags
				if ( ( layoutFlags & 2 ) != 0 )
				{
					int tmp;

					// Content is centered vertically only when there is spare room, so content
					// taller than the bounds stays top-aligned.
					if ( ( tmp = ( bounds.height - contentHeight ) / 2 ) > 0 )
						cRect.y = (short) ( cRect.y + tmp );

				}// if
				 // Spaced
				else if ( ( layoutFlags & 8 ) != 0 )
				{
					if ( ( layoutFlags & 0x28 ) != 0 )
					{
						// Same as above: the 0x28 test always passes whenever bit 8 is set.
						if ( jCount > 1 )
							cRect.y += ( bounds.height - contentHeight ) * j / ( jCount - 1 );
					}// if
					else
					{
						cRect.y = (short) ( cRect.y + ( ( bounds.height - contentHeight ) / 2 ) );
					}// else
				}// else if

				// Shorter children are centered within the row height, either the fixed one or the
				// row's tallest so far.
				if ( this.rowHeight != -1 && this.rowHeight > cRect.height )
					cRect.y += ( this.rowHeight - cRect.height ) >> 1;

				if ( this.rowHeight == -1 && rowHeight > cRect.height )
					cRect.y += ( rowHeight - cRect.height ) >> 1;

				++iEl;
			}

		}// if

		contentRect.x = 0;
		// This is negative when the content is taller than the bounds, and is clamped to 0 just
		// below.
		contentRect.y = (short) ( ( layoutFlags & 2 ) != 0 ? ( bounds.height - contentHeight ) / 2 : 0 );

		if ( 0 > contentRect.y )
			contentRect.y = 0;

		contentRect.width = bounds.width;
		contentRect.height = (short) contentHeight;

		// Flag 0x100 fits the height to the contents.
		if ( ( layoutFlags & 0x100 ) != 0 )
			bounds.height = contentRect.height;

		// In case we are about to scroll
		laidOut = true;

	}// layoutChildren()

	//***************************************************************************
	//***************************************************************************
	//                      Content Support and Painting Code
	//***************************************************************************
	//***************************************************************************

	/**
	 * Splits the text into words and adds a TextLabel for each. A newline
	 * starts a new row.
	 */
	public final void addText( BitmapFont style, String text )
	{
		laidOut = false;

		int a = 0, b = 0;

		while ( b < text.length() )
		{

			// Always create a line break before adding another flow text label.
			if ( pendingLineBreak )
			{
				addRowBreak( children.size() );
				pendingLineBreak = false;
			}// if

			a = b;
			// b becomes one past the next space, or 0 if there is none.
			b = text.indexOf( ' ', a ) + 1;
			int c = text.indexOf( '\n', a ) + 1;

			if ( b > 0 && ( b < c || c == 0 ) )
			{
				// Punctuation right after a space is kept with the preceding word, which stops it
				// from starting a new line on its own.
				if ( text.indexOf( ':', b - 1 ) == b )
					++b;
				else if ( text.indexOf( '?', b - 1 ) == b )
					++b;
				else if ( text.indexOf( "!!", b - 1 ) == b )
					b += 2;
				else if ( text.indexOf( '!', b - 1 ) == b )
					++b;

			} // if
			else if ( c > 0 )
			{
				b = c;
				// The row break is deferred until another word follows, so a trailing newline adds
				// no empty row.
				pendingLineBreak = true;

			}// if
			else
			{
				b = text.length();
			}// else

			String subText = text.substring( a, b );

			TextLabel tl = new TextLabel( style, subText );
			addChild( tl );

		}// while

	}// addText()

	/**
	 * Specifically, draws the flow/paragraph layout to the screen.
	 */
	public final void paint( Graphics g )
	{

		// For Data-driven Paragraphs
		if ( !laidOut )
			return;

		/**
		 * A centered flow near the left edge is centered on the screen.
		 */
		if ( ( layoutFlags & 1 ) != 0 && bounds.x < 4 
		)
			bounds.x = (short) ( ( GameCanvas.screenWidth >> 1 ) - ( bounds.width >> 1 ) );

		// The clip is pushed here and popped after the loop, so the pushes and pops must stay
		// balanced.
		GameCanvas.pushClip( bounds );

		for ( int i = 0; i < children.size(); ++i )
		{
			Control child = (Control) children.elementAt( i );

			// Paint only children that overlap the visible area.
			if ( child.bounds.x + child.bounds.width + scrollX > 0 
				&& child.bounds.x + scrollX < 0 + bounds.width 
				&& child.bounds.y + child.bounds.height + scrollY > 0 
				&& child.bounds.y + scrollY < 0 + bounds.height )
			{
				if ( laidOut == false )
					break;

				// Set absolute position but relative size on this child.
				currentChild = child.bounds;
				clipRect.x = (short) ( bounds.x + child.bounds.x + scrollX );
				clipRect.y = (short) ( bounds.y + child.bounds.y + scrollY );

				// Constrain the width/height to our rectangle.
				clipRect.width = (short) ( ( clipRect.x + child.bounds.width < bounds.x + bounds.width ? clipRect.x + child.bounds.width : bounds.x + bounds.width ) - clipRect.x );

				clipRect.height = (short) ( ( clipRect.y + child.bounds.height < bounds.y + bounds.height ? clipRect.y + child.bounds.height : bounds.y + bounds.height ) - clipRect.y );

				// Paint the control
				child.bounds = clipRect;
				child.paint( g );
				child.bounds = currentChild;

			}// if

		}// for

		// Restore clip
		GameCanvas.popClip();

	}// paint()

	/**
	 * Does nothing; the flow has no per-tick work.
	 */
	public final void tick()
	{
	}// tick()

	/**
	 * Scrolls vertically by py (16.16 fixed point), clamped to the contents.
	 * Returns false if a nonzero scroll did not move.
	 */
	public final boolean scrollBy( int py )
	{
		int oldOffset = scrollOffset;

		// The children's y already hold the centring, so the top limit is 0.
		int ly = 0;
		// ry is the most negative allowed offset, the overflow height. It is 0 when the content
		// fits.
		int ry = -( 0 > contentRect.height - bounds.height ? 0 : contentRect.height - bounds.height );

		// The offset is clamped to [ry, ly] in 16.16 fixed point. For example, an overflow of 50
		// gives a lower limit of -50<<16.
		scrollOffset = ( scrollOffset + py < ( ry < 0 ? -( -ry << 16 ) : ry << 16 ) ) ? ( ry < 0 ? -( -ry << 16 ) : ry << 16 ) : ( scrollOffset + py > ( ly < 0 ? -( -ly << 16 ) : ly << 16 ) ) ? ( ly < 0 ? -( -ly << 16 ) : ly << 16 ) : scrollOffset + py;

		// This converts to whole pixels, rounding toward zero, to keep the sign symmetric.
		scrollY = scrollOffset < 0 ? -( -scrollOffset >> 16 ) : scrollOffset >> 16;

		if ( oldOffset == scrollOffset && py != 0 )
			return false;

		return true;
	}

}// class Flow
