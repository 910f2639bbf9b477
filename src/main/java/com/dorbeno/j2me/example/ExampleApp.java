package com.dorbeno.j2me.example;

import com.dorbeno.j2me.lib.gui.layout.Screen;
import com.dorbeno.j2me.lib.sys.Application;

/**
 * The engine example, MIDlet-2 of the suite: Application's frame loop and keys on ExampleScreen.
 */
public class ExampleApp extends Application
{

	/**
	 * Each call builds a fresh ExampleScreen, which holds this MIDlet's whole interface.
	 */
	protected Screen createScreen()
	{
		return new ExampleScreen();
	}// createScreen()

}// class ExampleApp
