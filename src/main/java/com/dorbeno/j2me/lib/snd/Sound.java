package com.dorbeno.j2me.lib.snd;

import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sounds on two channels through the host's MMAPI. Sound n is the resource /sound_n.wav. A host
 * without audio out plays nothing and reports nothing playing.
 */
public final class Sound
{

	static private Player[] players = new Player[2];

	/**
	 * -1 marks a channel with no sound.
	 */
	static private int[] sounds = { -1, -1 };

	static private int[] priorities = new int[2];

	/**
	 * Starts a sound on a channel unless a sound of higher priority is playing there. Volume is
	 * 0 to 100.
	 */
	static public void play( int channel, int sound, boolean loop, int priority, int volume )
	{
		// An equal priority replaces the playing sound; only a higher one keeps its channel.
		if ( isPlaying( channel ) && priorities[channel] > priority )
			return;
		// The old player is closed first, so a channel has at most one open player.
		stop( channel );

		try
		{
			Player p = Manager.createPlayer( Application.instance.getClass().getResourceAsStream( "/sound_" + sound + ".wav" ), "audio/x-wav" );
			p.realize();
			VolumeControl volumeControl = (VolumeControl) p.getControl( "VolumeControl" );
			// Where the host has no volume control, the sound plays at its own level.
			if ( volumeControl != null )
				volumeControl.setLevel( volume );
			// A loop count of -1 repeats until stopped.
			if ( loop )
				p.setLoopCount( -1 );
			players[channel] = p;
			sounds[channel] = sound;
			priorities[channel] = priority;
			p.start();
		}
		catch ( Exception e )
		{
			// Any failure, missing audio out included, leaves the channel empty.
			stop( channel );
		}
	}// play()

	static public void stop( int channel )
	{
		if ( players[channel] != null )
			players[channel].close();
		players[channel] = null;
		sounds[channel] = -1;
	}// stop()

	/**
	 * The id of a sound now playing, else -1.
	 */
	static public int getPlaying()
	{
		for ( int c = 0; c < players.length; ++c )
			if ( isPlaying( c ) )
				return sounds[c];
		return -1;
	}// getPlaying()

	static private boolean isPlaying( int channel )
	{
		// A finished or stopped sound counts as not playing, so any priority may then replace it.
		return players[channel] != null && players[channel].getState() == Player.STARTED;
	}// isPlaying()

}// class Sound
