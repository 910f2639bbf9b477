package com.dorbeno.j2me.lib.gui.control;

import com.dorbeno.j2me.lib.gui.layout.Layout;

/**
 * Receives the soft keys and activated groups of a layout, and shows other layouts.
 */
public interface ScreenHost
{

	public void onKey( Layout source, ControlGroup group );

	/**
	 * With immediate set, the new layout is current as soon as the call returns.
	 */
	public void pushScreen( Layout newScreen, boolean immediate );

}// interface ScreenHost
