/*
 * Loads sprite sheets described by a binary index resource, keeps them by id, and loads their PNG
 * images on demand. Each constructed bank joins a static list, so loadImage can return an image
 * any bank already holds (via findImage and findLoadedImage) instead of creating a new one.
 * readIndex fills each SpriteSheet with frame rectangles and image names. Images load while
 * reading when requested, or later through loadFrameImage, loadImageCached or loadAllImages.
 */
package com.dorbeno.j2me.lib.gfx;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SpriteBank
{
	/**
	 * Sheets keyed by the id string from the index; a repeated id replaces the earlier sheet.
	 */
	private Hashtable sheets = new Hashtable();

	// Last image loaded through loadImageCached
	private static Image lastImage = null;
	private static String lastName;
	
	/**
	 * Every bank constructed, searched in order by findImage.
	 */
	private static Vector banks = new Vector();
	/**
	 * Reset to empty by each constructor and then extended by readIndex, so it holds only the most
	 * recently built bank's characters.
	 */
	public static String text;
	/**
	 * Index header flags: value 1 adds a character code per frame, value 2 becomes each sheet's
	 * pivot flag, and value 4 adds the section of image-less sheets.
	 */
	public byte formatFlags;
	
	/**
	 * Reads the index file path + ".idx"; when load is set the frame images
	 * are loaded right away.
	 */
	public SpriteBank(String path, boolean load)
	{
		SpriteBank.text = "";
		
		InputStream stream;
		
		// A missing index leaves the bank empty, but it is still registered in banks.
		if ((stream = this.getClass().getResourceAsStream(path + ".idx")) != null)
		{
			this.readIndex(path, stream, load);
		}
		
		SpriteBank.banks.addElement(this);
		Application.collectGarbage();
	}

	private void readIndex(String path, InputStream stream, boolean load)
	{
		DataInputStream in = new DataInputStream(stream);
		Application.keepAlive();

		// path must have a '.' after its first character; for "/gfx/hero.bank" nameBase is
		// "gfx/hero", so image 3 becomes "gfx/hero_03.png" and image 12 "gfx/hero_12.png".
		String nameBase = path.substring(1, path.indexOf("."));

		// An IOException stops parsing without notice; sheets already stored stay in the table,
		// partly filled if the error came mid-sheet.
		try
		{
			// Header: a short that is read and discarded, the format flags, the image count, then
			// the frame total over all sheets.
			in.readShort();
			this.formatFlags = in.readByte();
			short imgCt = in.readShort();

			// The counter runs over frames, not over sheets
			int frameTotal = in.readShort();
			int fc = 0;
			int f = 0;
			while (f < frameTotal)
			{
				fc = in.readShort();
				String id = in.readUTF();
				SpriteSheet sheet = new SpriteSheet();
				sheets.put(id, sheet);
				// Every sheet gets imgCt image slots, plus a per-frame image index when imgCt is
				// above 1.
				sheet.init(this.formatFlags, fc, imgCt);
				for (int k = 0; k < fc; k++)
				{
					byte frameFlags = in.readByte();
					byte img = in.readByte();

					short ch = -1;
					String imgId;
					if (img > 9) imgId = nameBase + "_" + img + ".png"; else imgId = nameBase + "_0" + img + ".png";
	
					sheet.getOrAddName(imgId);
					// The stored index is the name's position in this sheet's own names list,
					// which is also its slot in images, not the image number from the file.
					if (sheet.imageIndex != null) sheet.imageIndex[k] = (byte)sheet.indexOfName(imgId);
					short srcX = 0, srcY = 0, width, height;
					// Frame flag 4 stores width and height as single bytes followed by three
					// skipped shorts, with srcX and srcY left 0; otherwise four shorts follow.
					if ((frameFlags & 4) != 0)
					{
						width = in.readByte();
						height = in.readByte();
						for (int i = 0; i < 3; i++) in.readShort();
					}
					else
					{
						srcX = in.readShort();
						srcY = in.readShort();
						width = in.readShort();
						height = in.readShort();
					}
					short pivotX = 0, pivotY = 0, srcWidth = 0, srcHeight = 0;
					// Frame flags 1 and 2 each add one pivot coordinate and one source size;
					// absent values stay 0.
					if ((frameFlags & 1) != 0)
					{
						pivotX = in.readShort();
						srcWidth = in.readShort();
					}
					if ((frameFlags & 2) != 0)
					{
						pivotY = in.readShort();
						srcHeight = in.readShort();
					}
					if ((this.formatFlags & 1) != 0) ch = in.readShort();
					
					// With sheet flag 2, width and height become the draw size and srcWidth,
					// srcHeight the source size, as SpriteSheet.setFrame stores them.
					sheet.setFrame(k, srcX, srcY, width, height, pivotX, pivotY, srcWidth, srcHeight);
					if (load) SpriteBank.loadFrameImage(sheet, k);
					
					if ((this.formatFlags & 1) != 0)
					{
						text += (char)ch;
					}
					f++;
				}
			}
			
			// Optional section of sheets without images
			if ((this.formatFlags & 4) != 0)
			{
				// cc counts frames, not sheets. Each sheet here has flag 0, one empty image slot
				// and no names.
				short cc = in.readShort();
				int c = 0;
				while (c < cc)
				{
					short ffc = in.readShort();
					String id = in.readUTF();
					SpriteSheet sheet = new SpriteSheet();
					sheets.put(id, sheet);
					sheet.init((byte)0, ffc, 1);
					for (int i = 0; i < ffc; i++)
					{
						// Java evaluates arguments left to right, so the four shorts are read as
						// srcX, srcY, width and height.
						sheet.setFrame(i, in.readShort(), in.readShort(), in.readShort(), in.readShort(), 0, 0, 0, 0);
						c++;
					}
				}
			}
		}
		catch (IOException err) { }
		finally
		{
			try { in.close(); } catch (IOException err) { }
		}

		Application.keepAlive();
	}

	/**
	 * path includes the leading '/'. An image any bank already holds is returned shared; otherwise
	 * garbage is collected before creating it, and an IOException gives null.
	 */
	public static final Image loadImage(String path)
	{
		Image img;
		if ((img = SpriteBank.findImage(path)) != null)
		{
			return img;
		}
		Application.collectGarbage();
		Application.keepAlive();
		try
		{
			Image newImg = Image.createImage(path);
			Application.keepAlive();
			
			return newImg;
		}
		catch (IOException err)
		{
		}
		return null;
	}

	/**
	 * Returns the sheet stored under the given name, or null.
	 * 
	 * @param name
	 * 	Sheet name as given in the index file.
	 */
	public final SpriteSheet getSheet(String name)
	{
		return (SpriteSheet)sheets.get(name);
	}

	/**
	 * Loads an image in a way that utilizes a simple last-hit cache.
	 * 
	 * @param path
	 * 	Image path without the leading "/".
	 */
	public static final Image loadImageCached(String path)
	{
		// A single-entry cache keyed by the path without '/'. lastName is read only when lastImage
		// is set, and a failed load leaves lastImage null, so the next call retries.
		if (lastImage == null || lastName.compareTo(path) != 0)
		{
			lastImage = null;
			lastImage = SpriteBank.loadImage("/" + path);
			lastName = path;
		}
		return lastImage;
	}

	/**
	 * Loads the image used by one frame if it is not loaded yet.
	 */
	public static final void loadFrameImage(SpriteSheet sheet, int frame)
	{
		// Sheets without imageIndex use slot 0, and the frame's image is loaded only while its
		// slot is empty.
		byte img = (sheet.imageIndex != null) ? sheet.imageIndex[frame] : 0;
		if (sheet.images[img] == null)
		{
			String name = (String)sheet.names.elementAt(img);
			sheet.images[img] = SpriteBank.loadImageCached(name);
		}
	}

	public final void unload()
	{
		Enumeration enumeratedValues = this.sheets.elements();
		while (enumeratedValues.hasMoreElements())
		{
			enumeratedValues.nextElement();
		}
		Application.collectGarbage();
	}

	/**
	 * Loads all the images from the index.
	 */
	public final void loadAllImages()
	{
		// Each sheet loads its missing names through loadImage, bypassing the last-hit cache but
		// still reusing images found in any bank.
		Enumeration elements = this.sheets.elements();
		while (elements.hasMoreElements())
		{
			SpriteSheet sheet = (SpriteSheet)elements.nextElement();
			sheet.loadImages();
		}
	}

	// Finds an image that is already loaded in any sprite bank.
	public static final Image findImage(String path)
	{
		SpriteBank bank;
		Image found;
		for (int i = 0; i < banks.size(); i++)
		{
			bank = (SpriteBank)banks.elementAt(i);
			if ((found = bank.findLoadedImage(path)) != null)
			{
				return found;
			}
		}
		return null;
	}

	public final Image findLoadedImage(String path)
	{
		Enumeration enu = sheets.elements();
		SpriteSheet sheet;
		String s;
		while (enu.hasMoreElements())
		{
			sheet = (SpriteSheet)enu.nextElement();
			for (int j = 0; j < sheet.names.size(); j++)
			{
				s = (String)sheet.names.elementAt(j);
				// path must carry the leading '/' because names are stored without it; only slots
				// already loaded can match.
				if (sheet.images[j] != null && path.equals("/" + s))
				{
					return sheet.images[j];
				}
			}
		}
		return null;
	}
}
