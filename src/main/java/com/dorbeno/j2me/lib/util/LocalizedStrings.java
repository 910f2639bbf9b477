/*
 * Loads a localized string table from a resource stream: two short counts, then a locale key and
 * value per language, then every language's strings in file order, of which only the current
 * language's are kept as UTF-encoded byte arrays. loadResource must run before getString or
 * getCurrentLocaleKey, and setLanguage reloads from the stored path. The language index can be
 * saved and restored with writeLanguageIndex and readLanguageIndex, and a restored index survives
 * the next load if it is in range.
 */
package com.dorbeno.j2me.lib.util;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LocalizedStrings
{
	public static int languageIndex = -1; // index of the current language
	public static int stringCount = 0;
	public static int languageCount = 0;
	public static String[] localeKeys; // each locale key corresponds to a value
	public static String[] localeValues;
	public static byte[][] strings;
	public static String resourcePath;

	public static final String getCurrentLocaleKey()
	{
		return localeKeys[languageIndex];
	}

	public final static void loadResource(String pathToResource)
	{
		resourcePath = pathToResource;
		InputStream is = Application.instance.getClass().getResourceAsStream(pathToResource);
		DataInputStream dis = new DataInputStream(is);

		try
		{
			languageCount = dis.readShort();
			stringCount = dis.readShort();

			localeKeys = null;
			localeValues = null;
			strings = null;

			// The old arrays are released first so the collector can reclaim their memory before
			// the new ones are allocated.
			Application.collectGarbage();

			localeKeys = new String[languageCount];
			localeValues = new String[languageCount];
			strings = new byte[stringCount][];

			for (int i = 0; i < localeKeys.length; i++)
			{
				localeKeys[i] = dis.readUTF();
				localeValues[i] = dis.readUTF();
			}

			int detectedLanguageIndex = detectLanguage();

			// An index set earlier by setLanguage or readLanguageIndex is kept; detection applies
			// only when none is set or the file has no such language.
			if (languageIndex == -1 || languageIndex >= languageCount) languageIndex = detectedLanguageIndex;

			// strings of the languages before the current one are read and skipped
			for (int j = 0; j <= languageIndex; j++)
			{
				// Every string of the earlier languages must still be read, since readUTF is the
				// only way to move past it; languages after the current one are never read.
				for (int i = 0; i < stringCount; i++)
				{
					String s = dis.readUTF();

					if (j == languageIndex)
					{
						ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(byteStream);

						dos.writeUTF(s);
						// Kept in writeUTF form, a two-byte length then the encoded text, so
						// getString can decode it with readUTF.
						strings[i] = byteStream.toByteArray();
					}
				}
			}
		}
		catch (IOException e)
		{
		}
		finally
		{
			try
			{
				dis.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	public final static int detectLanguage()
	{
		String localeStr = System.getProperty("microedition.locale");

		for (int i = 0; i < languageCount; i++)
		{
			// Keys are matched as prefixes in file order, so a locale "en-US" picks the first key
			// "en"; a null property or no match falls back to index 0.
			if (localeStr != null && localeStr.startsWith(localeKeys[i])) return i;
		}

		return 0;
	}

	public final static void setLanguage(int i)
	{
		languageIndex = i;
		loadResource(resourcePath);
	}

	public final static int getLanguageIndex()
	{
		return languageIndex;
	}

	public final static void readLanguageIndex(DataInputStream dis) throws IOException
	{
		try
		{
			languageIndex = dis.readShort();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final static void writeLanguageIndex(DataOutputStream dos)
	{
		try
		{
			dos.writeShort(languageIndex);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final static String getString(int index)
	{
		// An out-of-range index gives a marker string, and a decoding failure, including an
		// unloaded entry, returns the exception's text rather than throwing.
		if (index < 0 || index >= stringCount) return "XX LANGUAGE ERROR XX";

		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(strings[index]);
			DataInputStream dis = new DataInputStream(bais);

			return dis.readUTF();
		}
		catch (Exception e)
		{
			return e.toString();
		}
	}
}
