package com.dorbeno.j2me.lib.sys;

/**
 * Conversions between text and 16.16 fixed point, and the fixed-point helpers built on them.
 */
public final class NumberText
{

	/**
	 * Decimal text to 16.16 fixed point, for example "0.25" gives 16384. Digits past the point are
	 * truncated, not rounded.
	 */
	public static final int parse( String text )
	{
		text = text.trim();
		boolean negative = text.startsWith( "-" );
		if ( negative )
			text = text.substring( 1 );

		int point = text.indexOf( '.' );
		String whole = point == -1 ? text : text.substring( 0, point );
		String fraction = point == -1 ? "" : text.substring( point + 1 );

		// The whole part is shifted in long: "3" gives 196608.
		long value = whole.length() == 0 ? 0 : (long) Integer.parseInt( whole ) << 16;
		long scale = 1;
		long digits = 0;
		// At most nine fraction digits are read, so digits stays below 10^9 and digits << 16 fits
		// a long.
		for ( int i = 0; i < fraction.length() && i < 9; ++i )
		{
			digits = digits * 10 + ( fraction.charAt( i ) - '0' );
			scale *= 10;
		}// for
		// Truncating: "0.1" gives 65536 / 10 = 6553.
		value += ( digits << 16 ) / scale;

		// The sign is applied last, so "-0.5" gives -32768.
		return (int) ( negative ? -value : value );
	}// parse()

	/**
	 * Sine of an angle where a full turn is 2^24, in 16.16; adding 2^22 gives the cosine.
	 */
	public static final int sin( int angle )
	{
		// Masking to 24 bits maps any angle, negative ones included, into one turn.
		return (int) ( Math.sin( ( angle & 0xFFFFFF ) * ( 2 * Math.PI / 0x1000000 ) ) * 65536 );
	}// sin()

	/**
	 * Eases progress f, 0 to 2^22 (a quarter turn), out to 0..1.0 along the sine.
	 */
	public static final int ease( int f )
	{
		return sin( f );
	}// ease()

	/**
	 * a + (b - a) * t with t in 16.16.
	 */
	public static final int lerp( int t, int a, int b )
	{
		// The long keeps (b - a) * t from overflowing; t = 32768 gives the midpoint.
		return a + (int) ( ( (long) ( b - a ) * t ) >> 16 );
	}// lerp()

	/**
	 * The value as binary digits, most significant first, zero-padded to the given count.
	 */
	public static final String format( int value, int digits )
	{
		StringBuffer text = new StringBuffer( digits );
		// format(5, 4) gives "0101"; bits at or above digits are dropped.
		for ( int i = digits - 1; i >= 0; --i )
			text.append( ( ( value >>> i ) & 1 ) != 0 ? '1' : '0' );
		return text.toString();
	}// format()

}// class NumberText
