package com.dorbeno.j2me.lib.gui.layout;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.gfx.GameCanvas;
import com.dorbeno.j2me.lib.gfx.Rect;
import com.dorbeno.j2me.lib.gfx.SpriteBank;
import com.dorbeno.j2me.lib.gfx.SpriteSheet;
import com.dorbeno.j2me.lib.gui.BitmapFont;
import com.dorbeno.j2me.lib.gui.Transition;
import com.dorbeno.j2me.lib.gui.control.Control;
import com.dorbeno.j2me.lib.gui.control.ControlGroup;
import com.dorbeno.j2me.lib.gui.control.ScreenHost;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.util.LocalizedStrings;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base canvas that owns a stack of layouts, a global transition state (0 idle, 1 accepting input,
 * 2 and 3 mid-push and mid-pop), the running transitions and the pending timers. Only one instance
 * is expected, since the constructor overwrites the static instance.
 */
abstract public class Screen extends GameCanvas implements ScreenHost 
{

	/**
	 * The Screen instance, assigned by the constructor.
	 */
	static public Screen instance;

	/**
	 * Stack of layouts presented to the user. pushScreen() adds to this stack.
	 * popCurrentScreen() removes from this stack.
	 */
	protected Vector screenStack;

	/**
	 * The topmost layout in the screen stack. This is the one currently being
	 * updated and drawn.
	 */
	static public Layout currentScreen, pendingScreen;

	/**
	 * The background image for the current screen.
	 */
	public Image background = null;

	/**
	 * The background color for the current screen.
	 */
	public int backgroundColor = 0xFFFFFFFF;

	/**
	 * Navigation flags of the current screen. Bit 1 lets the right soft key
	 * go back to the previous screen.
	 */
	public int navFlags = 0;

	/**
	 * Margin between content rectangles and various text.
	 */
	static public int margin = 8 * 2;

	/**
	 * Actions handled when the user accepts or cancels a message.
	 * 
	 * @see #handleAction(int)
	 */
	static public int okAction = 1, cancelAction = 2;

	/**
	 * Text styles.
	 */
	static public BitmapFont defaultTextStyle, messageTextStyle, labelStyle;

	/**
	 * Icons drawn beside soft key labels.
	 */
	static public SpriteSheet symbolFont;

	/**
	 * Current transition state.
	 */
	static public int state = 0;

	/**
	 * This is a global static message box.
	 */
	static public MessageBox messageBox = new MessageBox();

	/**
	 * A list of currently running transitions.
	 * 
	 * @see #state
	 */
	private static Vector transitions = new Vector();

	/**
	 * Pending timers, each an int[] of {action, remaining time}.
	 * 
	 * @see #state
	 */
	private static Vector timers = new Vector();

	/**
	 * Control groups passed to onKey() for the left and right soft keys.
	 */
	static public ControlGroup softKeyLeft = new ControlGroup( true ), softKeyRight = new ControlGroup( true );

	/**
	 * The direction that the current ControlGroup is moving.
	 */
	static public int slideDirection = 0, savedSlideDirection = 0;

	/**
	 * A snapshot image used as the basis for a slide transition.
	 */
	static public Image screenshot = null;

	/**
	 * The control group animated by startSlide().
	 */
	static public ControlGroup slideGroup = new ControlGroup( false );

	/**
	 * The full screen rectangle.
	 */
	static public Rect screenRect = new Rect( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );

	/**
	 * Animation positions, in pixels, of the top-left of this screen element.
	 * (Positive values are offsets to the right and/or down).
	 */
	static public int slideOffsetX = 0, slideOffsetY = 0;

	/**
	 * The sliding flag is used to temporarily cease input during a display
	 * transition.
	 */
	static public boolean sliding = false;

	/**
	 * The last background image we loaded.
	 */
	private String currentBackgroundName = "";

	/**
	 * Passed to goBack() when the message box is dismissed.
	 */
	private boolean animateMessage = false;

	/**
	 * If true, the screen below the next pushed screen is removed.
	 */
	private boolean pendingPop = false;

	static private Rect textRect = new Rect(0, 0, 0, 0);

	/**
	 * Constructor.
	 */
	public Screen()
	{

		super( false );
		// Static helpers such as updateTimers() call back through this reference, so it must be
		// set before any timer can fire.
		instance = this;

		screenStack = new Vector();

		// The screenshot buffer is sized once to the full screen, and startSlide() paints into it
		// on every slide.
		screenshot = Image.createImage( GameCanvas.screenWidth, GameCanvas.screenHeight );

	}// Screen()

	//===========================================================================
	//                             Abstract Methods
	//===========================================================================
	/**
	 * Called with the soft key control group that was pressed while source
	 * is the current screen.
	 * 
	 * @param source
	 *            the current screen.
	 * @param group
	 *            the soft key control group.
	 */
	public abstract void onKey( Layout source, ControlGroup group );

	/**
	 * Called before a Layout is shown.
	 * 
	 * @param screen
	 *            The layout that is about to be displayed
	 */
	public abstract void activate( Layout screen );

	/**
	 * An abstract method invoked when a Screen's screen stack empties.
	 */
	public abstract void onEmpty();

	//===========================================================================
	//                                 Methods
	//===========================================================================	
	/**
	 * Attempts to load an image into the screen buffer.
	 */
	final public void setBackground( String filename )
	{

		// Don't load the same image twice
		if ( background != null && filename.equals( currentBackgroundName ) )
			return;

		// The name is recorded before loading, so a failed load leaves background null and the
		// next call with the same name retries it.
		currentBackgroundName = filename;
		background = SpriteBank.loadImage( filename );

		if ( background != null )
			GameCanvas.invalidate();

	}// setBackground()

	/**
	 * Empty the current screen stack and push the given layout in its place.
	 */
	final public void setRootScreen( Layout node )
	{
		// The old stack is dropped without calling onLeave() on its layouts. Only the current
		// screen gets onLeave(), later in pushPending().
		screenStack.setSize( 0 );

		clearTransitions();
		// Timers for actions 2 and above survive, so a pending slide-end timer (action 2) still
		// fires and resets the slide state.
		clearFinishedTimers();

		pushScreen( node, false );
		setState( 0 );
	}// setRootScreen()

	/**
	 * Pops from the screen stack until a or b is on top, then makes that one
	 * the current screen.
	 */
	final public void popUntil( Layout a, Layout b )
	{
		// This throws if the stack is empty, so callers must have at least one screen pushed.
		Layout top = (Layout) screenStack.elementAt( screenStack.size() - 1 );
		// Bounds the loop to at most size passes. If neither a nor b is in the stack the loop
		// stops once the stack is empty and does not spin forever.
		int safetyCount = screenStack.size() + 1;

		while ( a != top && b != top && --safetyCount > 0 )
		{
			// The top is re-read at the start of each pass because the previous pass removed the
			// old top.
			top = (Layout) screenStack.elementAt( screenStack.size() - 1 );

			if ( a == top || b == top )
			{
				if ( a == top )
				{
					currentScreen = a;
				}// if
				else if ( b == top )
				{
					currentScreen = b;
				}// else if
				break;
			}// if

			top.onLeave();
			screenStack.removeElementAt( screenStack.size() - 1 );
		}// while

		// If the loop ran out without finding a or b, currentScreen keeps its previous value,
		// which may already have been popped.
		navFlags = 0;
		if ( currentScreen.owner == null )
			currentScreen.owner = this;

		// The game layout is never passed to activate(), matching pushPending(), but it still gets
		// onEnter().
		if ( currentScreen != GameApp.gameLayout )
			activate( currentScreen );

		currentScreen.onEnter();

		// Keys are cleared so the press that triggered the pop is not seen again by the newly
		// shown screen.
		GameCanvas.clearKeys();

	}// popUntil()

	/**
	 * Removes the second to last element from the screen stack if it's there.
	 */
	final public void removeBelowTop()
	{
		// This only removes an entry from the stack and does not call onLeave() on the removed
		// layout.
		if ( screenStack.size() > 1 )
			screenStack.removeElementAt( screenStack.size() - 2 );

	}// removeBelowTop()

	/**
	 * Pushes a screen onto the display stack.
	 */
	final public void pushScreen( Layout newScreen, boolean immediate )
	{
		// Both branches below push immediately, so the immediate flag currently makes no
		// difference.
		pendingScreen = newScreen;

		if ( immediate )
		{
			setState( 1 );
			pushPending();
		}// if
		else
		{
			setState( 1 );
			pushPending();
		}// else
	}// pushScreen()

	/**
	 * Go back to the previous screen in the stack, if there is one.
	 */
	final public void goBack( boolean trans )
	{

		if ( trans )
		{
			// State 3 defers the pop. handleAction(1) later performs it in state 3, optionally
			// with a reverse slide.
			setState( 3 );
		}
		else
		{
			setState( 1 );
			popCurrentScreen();
		}

	}// goBack()

	/**
	 * Removes the top-most screen from the stack and activates the next. If
	 * there is nothing left in the screen stack, the return value will be
	 * false. A true return value means that the desired screen was popped and
	 * activated.
	 * 
	 * @return true if there is a screen to be drawn; otherwise false.
	 */
	private boolean popCurrentScreen()
	{
		// Cleared first so a back key press cannot also reach the screen underneath.
		GameCanvas.clearKeys();

		// Remove the current screen
		if ( currentScreen != null )
		{
			currentScreen.onLeave();
			// This assumes currentScreen is the top of the stack. The top entry is removed without
			// checking which layout it is.
			screenStack.removeElementAt( screenStack.size() - 1 );

			// Grab the previous screen
			if ( screenStack.size() > 0 )
			{
				currentScreen = (Layout) screenStack.elementAt( screenStack.size() - 1 );
				// As in pushPending(), activate() sets bit 1 again if the screen wants it.
				navFlags = 0;
				activate( currentScreen );
				currentScreen.onEnter();
			} // if

			// Assign null to the current screen if the stack is empty
			else
			{
				currentScreen = null;
			} // else

		}// if

		// onEmpty() also runs when currentScreen was already null on entry, not only when this pop
		// emptied the stack.
		if ( currentScreen == null )
			onEmpty();

		// Determine whether to draw the resulting screen
		if ( currentScreen != null )
			return true;

		return false;
	}// popCurrentScreen()

	/**
	 * Makes the pending screen the current one and pushes it onto the stack.
	 */
	private void pushPending()
	{
		if ( pendingScreen == null )
			return;

		// The outgoing screen gets onLeave() before being replaced, and it stays on the stack
		// underneath.
		if ( currentScreen != null )
			currentScreen.onLeave();

		currentScreen = pendingScreen;
		screenStack.addElement( pendingScreen );

		if ( currentScreen.owner == null )
			currentScreen.owner = this;

		// The nav flags are reset for every new screen, so activate() or onEnter() has to set bit
		// 1 again if back navigation is wanted.
		navFlags = 0;

		if ( pendingScreen != GameApp.gameLayout )
			activate( pendingScreen );

		// Keys are cleared before onEnter(), so input read during onEnter() starts fresh.
		GameCanvas.clearKeys();
		currentScreen.onEnter();

		// The removal happens after the push, so the screen that was below the new top is the one
		// dropped.
		if ( pendingPop )
		{
			removeBelowTop();
			pendingPop = false;
		}// if
	}// pushPending()

	/**
	 * Shows the message box with the given text and soft key actions.
	 */
	final public void showMessage( String text, int yesAction, int noAction, boolean animate )
	{

		// An empty message is replaced by a localized default string.
		if ( "".equals( text ) )
			text = LocalizedStrings.getString( 79 );

		okAction = yesAction;
		cancelAction = noAction;

		// Use the global static message box.
		animateMessage = animate;

		// The old box is released and garbage collected before a new one is allocated, to reduce
		// peak memory on small heaps.
		messageBox = null;
		Application.collectGarbage();
		messageBox = new MessageBox();
		messageBox.content.layoutFlags = 3;
		messageBox.bounds.y = 0;
		// The box spans the screen height minus one margin. For example, with a 320-pixel screen
		// and a margin of 16 the height is 304.
		messageBox.bounds.height = (short) ( GameCanvas.screenHeight - Screen.margin );
		messageBox.content.addText( Screen.messageTextStyle, text );
		messageBox.layoutChildren();

		pushScreen( messageBox, !animate );

	}// showMessage()

	/**
	 * Handles an action from a timer or a message box.
	 */
	public void handleAction( int action )
	{
		switch ( action )
		{
			case 1:
				// Action 1 advances the transition state machine: 0 becomes 1, 2 completes a
				// pending push, and 3 completes a pending pop.
				switch ( state )
				{
					case 0:
						setState( 1 );
						break;

					case 2:
						if ( slideDirection != 0 )
						{
							// The direction is remembered so that a later pop in state 3 can slide
							// back the opposite way.
							savedSlideDirection = slideDirection;
							startSlide();
							instance.pushPending();
						}// if
						else
						{
							savedSlideDirection = 0;
							instance.pushPending();
							setState( 0 );
						}// else
						break;

					case 3:
						// The pop slides the reverse of the saved direction.
						if ( savedSlideDirection != 0 )
						{
							if ( ( savedSlideDirection & 1 ) != 0 )
								slideDirection = 2;

							if ( ( savedSlideDirection & 2 ) != 0 )
								slideDirection = 1;

							if ( ( savedSlideDirection & 4 ) != 0 )
								slideDirection = 8;

							if ( ( savedSlideDirection & 8 ) != 0 )
								slideDirection = 4;

							startSlide();
							// The screenshot is taken before popping, so it shows the outgoing
							// screen while the slide runs.
							instance.popCurrentScreen();
						}// if
						else
						{
							instance.popCurrentScreen();
							setState( 0 );
						}// else
						break;
				}// switch

				break;

			case 2: {
				// Action 2 is the slide-end timer scheduled by startSlide(). It re-enables input
				// and returns to state 0.
				slideDirection = 0;
				sliding = false;
				setState( 0 );
				break;
			}

			default: {
				break;
			}

		}// switch

	}// handleAction()

	/**
	 * Captures a snapshot of the current display and starts sliding it out
	 * in slideDirection.
	 */
	final public void startSlide()
	{

		// Copy the current display onto our offscreen buffer
		paintScreen( screenshot.getGraphics() );

		// Handle animations
		slideGroup.bounds.x = 0;
		slideGroup.bounds.y = 0;
		// The snapshot group slides for 500 ms, and the matching timer below ends the slide after
		// the same duration (timers count frame time, 0.5 in 16.16).
		slideComponent( slideGroup, slideDirection, 0, 500 );
		addTimer( 2, 32768 );

		// Mask 0xc means a vertical slide (bits 4 and 8). Otherwise the slide is horizontal, using
		// bits 1 and 2.
		if ( ( slideDirection & 0xc ) != 0 )
		{
			slideOffsetX = 0;

			if ( ( slideDirection & 4 ) != 0 )
				slideOffsetY = screenRect.height;
			else
				slideOffsetY = -screenRect.height;
		}// if
		else
		{
			slideOffsetY = 0;

			if ( ( slideDirection & 1 ) != 0 )
				slideOffsetX = screenRect.width;
			else
				slideOffsetX = -screenRect.width;
		}// else

		// While sliding is set, tick() skips all input handling until action 2 clears it.
		sliding = true;

	}// startSlide()

	//===========================================================================
	//                               Paint Routines
	//===========================================================================
	/**
	 * Draws a soft key label with its icon at the left (flags == 0) or right
	 * edge of the screen. kpos scrolls the text in 16.16 fixed point.
	 */
	final public void drawLabel( Graphics g, int flags, String text, int pos, int kmax, int kpos, int icon )
	{

		// The label and icon are each centered vertically within the soft-key height kmax.
		int yadj = ( kmax - labelStyle.getHeight() ) / 2;
		int iadj = ( kmax - symbolFont.getHeight( icon ) ) / 2;

		// The position is clamped so the label never extends past the bottom of the screen.
		int y = ( pos + yadj < ( GameCanvas.screenHeight - labelStyle.getHeight() ) ) ? pos + yadj : GameCanvas.screenHeight - labelStyle.getHeight();
		int iconY = ( pos + iadj < ( GameCanvas.screenHeight - symbolFont.getHeight( icon ) ) ) ? pos + iadj : GameCanvas.screenHeight - symbolFont.getHeight( icon );

		// The icon column width comes from icon 4's width plus 4 scaled pixels, whatever icon is
		// actually drawn.
		int lr = symbolFont.getWidth( 4 ) + GameCanvas.scaleX( 4 );

		textRect.width = labelStyle.measure( text );
		textRect.height = labelStyle.getHeight();
		textRect.y = (short) y;

		/**
		 * Left-aligned text and icon.
		 */
		if ( flags == 0 )
		{
			// This takes the fixed-point fraction of the text width. The sign is handled
			// separately so negatives round toward zero. For example, a width of 40 with kpos
			// 0x8000 gives 20.
			int epos = ( textRect.width * kpos < 0 ) ? -( -( textRect.width * kpos ) >> 16 ) : ( textRect.width * kpos ) >> 16;
			textRect.x = (short) lr;
			labelStyle.drawString( g, text, lr - epos, y, textRect );

			short sw = symbolFont.getWidth( icon );
			// The icon is centered within the left icon column.
			symbolFont.draw( g, icon, ( lr - sw ) / 2, iconY );
		}

		/**
		 * Right-aligned label.
		 */
		else
		{
			// On the right side the text ends just before the icon column.
			textRect.x = (short) ( GameCanvas.screenWidth - textRect.width - lr );
			int epos = ( textRect.width * kpos < 0 ) ? -( -( textRect.width * kpos ) >> 16 ) : ( textRect.width * kpos ) >> 16;

			labelStyle.drawString( g, text, GameCanvas.screenWidth - textRect.width - lr + epos, y, textRect );

			short sw = symbolFont.getWidth( icon );
			symbolFont.draw( g, icon, GameCanvas.screenWidth - lr + ( lr - sw ) / 2, iconY );
		}

	}// drawLabel()

	/**
	 * Draw the screen.
	 */
	public void paintScreen( Graphics g )
	{

		// The background color is filled only when there is no screen, because a layout paints its
		// own background.
		if ( currentScreen == null )
		{
			g.setColor( backgroundColor );
			g.fillRect( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
		}

		// Draw the current GUI element, or the background image
		if ( currentScreen != null )
			currentScreen.paint( g );
		else if ( background != null )
			g.drawImage( background, ( GameCanvas.screenWidth - background.getWidth() ) / 2, ( GameCanvas.screenHeight - background.getHeight() ) / 2, Graphics.TOP | Graphics.LEFT );

	}// paintScreen()

	//===========================================================================
	//                              Update Routines
	//===========================================================================
	/**
	 * Updates timers, transitions, soft key input and the current screen.
	 */
	public void tick()
	{

		// While suspended, timers do not advance, so their remaining time is preserved.
		if ( GameCanvas.suspended )
			return;

		updateTimers();
		updateTransitions();

		// Timers and transitions still run while sliding or paused, but input and screen ticks are
		// skipped.
		if ( sliding || Application.paused )
			return;

		/**
		 * Intercept keys if message box is up.
		 */
		if ( currentScreen == messageBox )
		{
			// Input reaches the message box only in state 1, so key presses during a transition
			// are dropped.
			if ( state == 1 )
			{
				// Key mask 32768 is the left soft key, which is tied to okAction.
				if ( GameCanvas.wasKeyPressed( 32768 ) )
				{
					// The pop happens before the action runs, so the action sees the underlying
					// screen as current.
					goBack( animateMessage );
					handleAction( okAction );
					// Clearing the reference makes a following showMessage() allocate a fresh box.
					messageBox = null;
					return;
				}// if

				// A cancelAction of -1 disables the right soft key for this message.
				if ( GameCanvas.wasKeyPressed( 65536 ) && cancelAction != -1 )
				{
					goBack( animateMessage );
					handleAction( cancelAction );
					messageBox = null;
					return;
				}// if

				// The box still scrolls, with up and down in its tick and with a pointer drag.
				if ( GameCanvas.isKeyDown( 2048 ) )
					messageBox.handleDrag( GameCanvas.pointerX - GameCanvas.lastPointerX, GameCanvas.pointerY - GameCanvas.lastPointerY );
				messageBox.tick();
			}// if

			return;
		}// if

		// Soft key and pointer input are forwarded only in state 1, once transitions have settled.
		if ( state == 1 )
		{

			// Back out of the current submenu
			if ( ( navFlags & 1 ) != 0 && GameCanvas.wasKeyPressed( 65536 ) )
			{
				goBack( true );
				return;
			}// if

			/**
			 * Forward soft key presses to the owner of the current screen.
			 */
			if ( GameCanvas.wasKeyPressed( 32768 ) )
				currentScreen.owner.onKey( currentScreen, softKeyLeft );

			// If navFlags bit 1 were set and the key pressed, the method would already have
			// returned above, so this branch handles only other cases.
			if ( GameCanvas.wasKeyPressed( 65536 ) )
				currentScreen.owner.onKey( currentScreen, softKeyRight );

			/*
			 * A pointer drag goes to a message box, a pointer press to a list.
			 */
			if ( GameCanvas.isKeyDown( 2048 ) )
			{
				if ( currentScreen instanceof MessageBox )
				{
					MessageBox mb = (MessageBox) currentScreen;
					mb.handleDrag( GameCanvas.pointerX - GameCanvas.lastPointerX, GameCanvas.pointerY - GameCanvas.lastPointerY );
				}// if
			}// if

			if ( GameCanvas.wasKeyPressed( 2048 ) )
			{
				if ( currentScreen instanceof ListLayout )
				{
					ListLayout ll = (ListLayout) currentScreen;
					ll.handlePointer( GameCanvas.pointerX, GameCanvas.pointerY );
				}// if
			}// if

		}// if

		// Pass CPU time to the current screen
		if ( currentScreen != null )
			currentScreen.tick();

	}// tick()

	//===========================================================================
	//                              Animation Routines
	//===========================================================================
	/**
	 * Slides a control off the screen in the given directions, or back in
	 * from there when bit 0x10 is set.
	 */
	static public final void slideComponent( Control c, int dir, int keyDelay, int maxTime )
	{
		int px = 0, py = 0;

		// Find the new screen location (left/right)
		if ( ( dir & 1 ) != 0 )
		{
			// The slide distance moves the control fully past the left edge plus a 64-pixel scaled
			// gap.
			px = -( c.bounds.x + c.bounds.width + GameCanvas.scaleX( 64 ) );
		}// if

		if ( ( dir & 2 ) != 0 )
		{
			px = GameCanvas.screenWidth - c.bounds.x + GameCanvas.scaleX( 64 );
		}// if

		// Up/down
		if ( ( dir & 4 ) != 0 )
		{
			py = -( c.bounds.y + c.bounds.height + GameCanvas.scaleY( 64 ) );
		}// if

		if ( ( dir & 8 ) != 0 )
		{
			// scaleX is used here for a vertical distance, unlike the upward case, which uses
			// scaleY.
			py = GameCanvas.screenHeight - c.bounds.y + GameCanvas.scaleX( 64 );
		}// if

		// Start off screen and slide back into place.
		if ( ( dir & 0x10 ) != 0 )
		{
			// With bit 0x10 the control starts displaced, and the offset is negated so it animates
			// back to its original place.
			c.bounds.x += px;
			c.bounds.y += py;

			px = -px;
			py = -py;
		}// if

		// Push a new animation for drawing the group.
		Transition t = new Transition( keyDelay, maxTime, c, 0, px, py );
		addTransition( t );
	}// slideComponent()

	//===========================================================================
	//                                Utility Methods
	//===========================================================================
	/**
	 * Change the global state of this game.
	 */
	final public void setState( int s )
	{

		// Re-entering state 2 is always processed even if it is already the current state. Other
		// states are ignored when unchanged.
		if ( s != state || s == 2 )
			changeState( s );

	}// setState()

	/**
	 * The default state handler for transition state changing.
	 */
	protected int changeState( int s )
	{

		// Cleanup happens only when leaving idle for a push (2) or pop (3).
		if ( Screen.state == 0 && ( s == 2 || s == 3 ) )
		{
			/**
			 * Leaving state 0 for state 2 or 3 clears the running transitions
			 * and the state timers.
			 */
			clearTransitions();
			clearFinishedTimers();

		}// if

		/**
		 * Entering the new state.
		 */
		Screen.state = s;

		return 0;

	}// changeState()

	/**
	 * Schedules a Transition.
	 */
	static public final void addTransition( Transition t )
	{

		transitions.addElement( t );

	}// addTransition()

	/**
	 * Clear all transitions.
	 */
	static public final void clearTransitions()
	{

		transitions.removeAllElements();

	}// clearTransitions()

	/**
	 * Remove only one transition.
	 */
	static public final void removeTransition( Transition t )
	{

		transitions.removeElement( t );

	}// removeTransition()

	/**
	 * Advances every running transition.
	 */
	static public final void updateTransitions()
	{

		// The size is re-read on each pass, so a transition added during update() is also updated
		// in this same pass.
		for ( int i = 0; i < transitions.size(); ++i )
		{
			Transition t = (Transition) transitions.elementAt( i );
			t.update();
		}// for

	}// updateTransitions()

	//===========================================================================
	//                               Timer Support
	//===========================================================================
	/**
	 * Decrement and fire any timer events.
	 */
	static public final void updateTimers()
	{

		for ( int i = 0; i < timers.size(); ++i )
		{
			int[] tObj = (int[]) timers.elementAt( i );

			// Time is deducted in application frame time units, and a timer fires on the first
			// frame its remaining value reaches zero or below.
			tObj[1] -= Application.frameTime;

			// Post a notice of the time event and delete the rec.
			if ( tObj[1] <= 0 )
			{
				// A handler may add timers. They are appended after i and can be processed in this
				// same pass.
				instance.handleAction( tObj[0] );
				timers.removeElementAt( i );
				// The index steps back after removal so the element that shifted into slot i is
				// not skipped.
				--i;
			}// if

		}// for

	}// updateTimers()

	static public final void addTimer( int id, int ticks )
	{
		int[] t = new int[]
		{ id, ticks };
		timers.addElement( t );
	}// addTimer()

	/**
	 * Removes the timers for actions below 2.
	 */
	static public final void clearFinishedTimers()
	{
		for ( int i = 0; i < timers.size(); ++i )
		{
			int[] t = (int[]) timers.elementAt( i );
			// Only action ids below 2 are dropped, so the slide-end timer (id 2) and any higher
			// ids are kept.
			if ( t[0] < 2 )
			{
				timers.removeElementAt( i );
				--i;
			}
		}// for
	}// clearFinishedTimers()

}// class Screen
