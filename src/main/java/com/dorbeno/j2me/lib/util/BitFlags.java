package com.dorbeno.j2me.lib.util;

import com.dorbeno.j2me.lib.sys.NumberText;

import java.io.DataInputStream;
import java.io.IOException;

/*
 * BitFlags.java
 *
 * This class manages a sequence of bits whose states and number can be changed.
 *
 */
public final class BitFlags
{
    private int size = 0;
    private int[] bits = null;


    public BitFlags( int size )
    {
        setSize( size );
    }


    public final String toString()
    {
        String str = "";
        if ( bits != null )
        {
            // Highest word first, so the text reads most significant bit leftmost.
            for ( int i = bits.length-1; i >= 0; --i )
                str += NumberText.format( bits[i], 32 ) + " ";
        }
        return str;
    }


    public final void setSize( int size )
    {
        if ( this.size != size )
        {
            this.size = size;

            int arraySize = 0;
            if ( size > 0 )
                arraySize = (((size-1)>>5)+1);
            else
                bits = null;

            if ( arraySize > 0 )
            {
                int[] newBits = new int[arraySize];
                // Copies the smaller of the old and new lengths, so growing keeps all old bits and
                // shrinking keeps the low words.
                int numToCopy =
                    ( arraySize < ( bits!=null ? bits.length : 0 ) ) ?
                    arraySize : ( bits!=null ? bits.length : 0 );
                for ( int i = 0; i < numToCopy; ++i ) newBits[i] = bits[i];
                bits = newBits;
            }
        }
    }


    public final boolean isBitSet( int idx )
    {
        // idx>>5 picks the word and idx&31 the bit within it; idx is not checked against size.
        return ( ( bits[idx>>5] & ( 1 << ( idx & 31 ) ) ) != 0 );
    }


    public final void readFrom( DataInputStream input )
        throws IOException
    {
        // The stream holds the bit count, then one int per 32-bit word; a count of 0 or less has
        // no words.
        setSize( input.readInt() );
        if ( bits != null )
            for ( int i = 0; i < bits.length; ++i )
                bits[i] = input.readInt();
    }
}
