package com.dorbeno.j2me.lib.gui;

import com.dorbeno.j2me.lib.gfx.Rect;
import com.dorbeno.j2me.lib.gfx.SpriteBank;
import com.dorbeno.j2me.lib.gfx.SpriteSheet;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font whose glyphs are frames of a sprite sheet, indexed through a table keyed by
 * character code.
 */
public final class BitmapFont {

	private String charset;						// Characterset to use
	public SpriteSheet glyphs;    				// Sprite frames containing the font glyphs

	private short[] charIndex;						// Conversion table from character codes to sprite frames
	private short maxChar = 0;						// Local value for largest ASCII code in the current font
	private short minChar = 255;					// Local value for smallest ASCII code in the current font
	private int maxHeight = 0;						// Maximum height of the font
	public boolean upperCaseOnly;					// Set when the character set holds no lowercase letters

	public int letterSpacing = 1;					// Spacing in pixels between each letter
	public int spaceWidth = 4;						// Width in pixels of a space character
	public int maxGlyphWidth = 0;					// Largest Width of a glyph in the font
	public int topPad = 0;
	public int bottomPad = 0;
	public int leftPad = 0;
	public int rightPad = 0;

	public String name;								// Current name

	private static int[] clipRect = new int[4];		// Scratch clip rectangle passed to the sprite drawing

	public static final String normalize(String instring) {
		if (instring != null && instring.length() != 0) return instring;
		return instring;
	} // normalize


	/**
	 * Takes its character set from the static SpriteBank.text, so that must be set before this
	 * runs; a null bank or missing sheet leaves the font without glyphs.
	 */
	public BitmapFont (SpriteBank spriteBank, String name) {
		if (spriteBank == null) return;
		charset = SpriteBank.text;
		SpriteBank.text = null;					// Grab the current character set and make sure that the SB will not keep it
		// Get the sprites that make up the font, using the character set that will be turned into glyphs
		this.name = name;
		glyphs = spriteBank.getSheet (this.name);
		if (glyphs == null) return;
		// Calculate the real max glyph width at this point (to avoid having to re-calculate it every time we need it)
		for (short x = 0; x < glyphs.frameCount; x++) maxGlyphWidth = glyphs.getWidth (x) > maxGlyphWidth ? glyphs.getWidth (x) : maxGlyphWidth;
		// Find the largest and smallest characters in the string
		for (short x = 0; x < charset.length(); x++) {
			if (charset.charAt (x) > maxChar) maxChar = (short) charset.charAt (x);
			if (charset.charAt (x) < minChar) minChar = (short) charset.charAt (x);
		} // for
		// Create and init the lookup table, check for lowercase characters while we here
		charIndex = new short[maxChar - minChar + 1];
		for (short x = 0; x < maxChar - minChar + 1; x++) charIndex[x] = -1;
		upperCaseOnly = true;
		for (short x = 0; x < charset.length() ; x++) {
			// A character's frame number is its position in the charset; a duplicate character
			// keeps the later position.
			charIndex[charset.charAt (x) - minChar] = x;
			maxHeight = glyphs.getHeight (x) > maxHeight ? glyphs.getHeight (x) : maxHeight;
			char currentChar = charset.charAt (x);
			// One lowercase letter in the charset is enough to clear upperCaseOnly.
			if(upperCaseOnly && (currentChar >= 'a' && currentChar <= 'z')) upperCaseOnly = false;
		} // for
	} // BitmapFont

	/**
	 * Shares the lookup table and sprite sheet with the source font; spacing fields keep their
	 * defaults.
	 */
	public BitmapFont (BitmapFont font) {
		// Copy a font
		charset = font.charset;
		glyphs = font.glyphs;
		maxGlyphWidth = font.maxGlyphWidth;
		maxChar = font.maxChar;
		minChar = font.minChar;
		charIndex = font.charIndex;
		maxHeight = font.maxHeight;
		name = font.name;
		upperCaseOnly = font.upperCaseOnly;
		topPad = font.topPad;
		bottomPad = font.bottomPad;
		leftPad = font.leftPad;
		rightPad = font.rightPad;
	} // BitmapFont.Copy

	public final short getHeight() {
		// Height includes the top and bottom padding added around every glyph.
		return (short) (maxHeight + topPad + bottomPad);
	} // BitmapFont.GetHeight

	public final short lookupGlyph (char c) {
		// Codes above 255 are replaced with 205 before lookup.
		if (c < 0 || c > 255) c = (char) 205;
		int index = c - minChar;
		// Out-of-range codes give -1, the same as a character with no glyph.
		return (short)(index >= 0 && index <= (maxChar - minChar) ? charIndex[index] : -1);
	} // BitmapFont.LookupGlyph

	public final short mapChar (char c) {
		if (c < 0 || c > 255) c = (char) 205;
		return lookupGlyph (c);
	} // mapChar

	/**
	 * A space adds spaceWidth, unknown characters add nothing but still get letterSpacing; no
	 * spacing after the last character.
	 */
	public final short measure (String text) {
		int totalWidth = 0;
		if (upperCaseOnly) text = normalize (text);
		int len = text.length();
		for (int i = 0 ; i < len ; i++) {
			short index;
			char c;
			if ((c = text.charAt (i)) == ' ') totalWidth += spaceWidth;
			else {
				if ((index = mapChar (c)) != -1) totalWidth += glyphs.getWidth (index) + leftPad + rightPad;
			} // if..else
			if (i < len - 1) totalWidth += letterSpacing;
		} // for
		return (short) totalWidth;
	} // BitmapFont.Measure

	public final short measureFixed (String text, int font_spacing) {
		if (upperCaseOnly) text = normalize (text);
		if (font_spacing == 0) return measure (text);
		// Every character, space included, takes font_spacing; e.g. 3 chars at 8 with spacing 1
		// give 8*3 + 1*2 = 26. Padding is not counted here.
		return (short) (font_spacing * (text.length()) + (letterSpacing * (text.length() - 1)));
	} // BitmapFont.MeasureFixed

	public final void drawString (Graphics g, String text, int x, int y, Rect clip_rect) {
		if (upperCaseOnly) text = normalize (text);
		short i;
		char c;
		clipRect[0] = clip_rect.x;
		clipRect[1] = clip_rect.y;
		clipRect[2] = clip_rect.width;
		clipRect[3] = clip_rect.height;
		int len = text.length();
		int xpos = x;
		char lastChar = 0;
		for (int q = 0; q < len; q++) {
			if ((c = text.charAt (q)) == ' ') { 
				xpos += spaceWidth;
			}
			else {
				if (c < 0 || c > 255) c = (char) 205;
				// Character 205 followed by '?' draws nothing for the '?', and the pair resets so
				// a later '?' draws again.
				if (lastChar == 205 && c == '?') {
					i = -1;
					lastChar = 0;
				} else {
				lastChar = c;
				i = mapChar (c);
				}					
				if (i != - 1) {				
					glyphs.drawFrameClipped (g, i, xpos + leftPad, y + topPad, clipRect);
					xpos += glyphs.getWidth (i) + leftPad + rightPad;
				} // if				
			} // if..else
			// Spacing is added after every character, including the last one.
			xpos += letterSpacing;
		} // for
	} // BitmapFont.DrawString

	public final void drawStringFixed (Graphics g, String text, int x, int y, Rect clip_rect, int font_spacing) {
		if (upperCaseOnly) text = normalize (text);
		if (font_spacing == 0) {
			drawString (g, text, x, y, clip_rect);
			return;
		} // if
		short i;
		char c;
		clipRect[0] = clip_rect.x;
		clipRect[1] = clip_rect.y;
		clipRect[2] = clip_rect.width;
		clipRect[3] = clip_rect.height;
		int len = text.length(), xoffset, xpos = x;
		char lastChar = 0;
		for (int q = 0; q < len; q++) {
			c = text.charAt (q);		
			if (c == ' ') {
				xpos += font_spacing;
			}
			else {
				if (c < 0 || c > 255) c = (char) 205;
				if (lastChar == 205 && c == '?') {
					i = -1;
					lastChar = 0;
				} else {
					lastChar = c;
					i = mapChar (c);
				}					
				if (i != - 1) {				
					// Centres a narrower glyph in its cell; e.g. cell 8, glyph 5 gives offset 1.
					xoffset = (font_spacing > glyphs.getWidth (i) ? (font_spacing - glyphs.getWidth (i)) >> 1 : 0);
					glyphs.drawFrameClipped (g, i, xpos + leftPad + xoffset, y + topPad, clipRect);
					// Unknown glyphs do not advance, unlike spaces which advance by font_spacing.
					xpos += font_spacing + leftPad + rightPad;
				} // if
			}
			xpos += letterSpacing;
		} // for
	} // BitmapFont.DrawStringFixed

} // class BitmapFont
