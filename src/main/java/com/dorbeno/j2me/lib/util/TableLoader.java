package com.dorbeno.j2me.lib.util;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads named rows of shorts: a short row count, then per row a UTF name, a short value count and
 * that many shorts.
 */
public final class TableLoader
{

	/**
	 * Returns the row names in file order and appends each row's values to rows as a short[].
	 */
	public static final String[] load( String path, Vector rows )
	{
		DataInputStream in = new DataInputStream( Application.instance.getClass().getResourceAsStream( path ) );
		String[] names = new String[0];
		try
		{
			// On a read error the rest of names stays null and rows holds only the rows read in
			// full.
			names = new String[in.readShort()];
			for ( int i = 0; i < names.length; ++i )
			{
				names[i] = in.readUTF();
				short[] values = new short[in.readShort()];
				for ( int j = 0; j < values.length; ++j )
					values[j] = in.readShort();
				// Rows are appended, so a name's index matches getShorts only when rows started
				// empty.
				rows.addElement( values );
			}// for
			in.close();
		}
		catch ( IOException e )
		{
		}
		return names;
	}// load()

	public static final short[] getShorts( Vector rows, int i )
	{
		return (short[]) rows.elementAt( i );
	}// getShorts()

}// class TableLoader
