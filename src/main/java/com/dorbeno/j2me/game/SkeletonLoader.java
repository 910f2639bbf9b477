/*
 * Builds skeleton data from two resources: readBinary fills the clip list and per-key arrays from
 * a binary stream, and parseSkeleton reads a text file into a bone tree plus a list of root bones.
 * The text starts with a bone count line, then lines of name:depth for roots or parent:child:depth
 * for children, with // comments removed. Callers read the package-visible arrays after the calls;
 * SkeletonAnimation.load runs readBinary, then parseSkeleton on the name it read.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

final class SkeletonLoader {
   String name;
   SkeletonClip clips[];
   byte boneDepths[];
   short boneImages[];
   short xOffsets[];
   short yOffsets[];

   SkeletonBone bones[];
   int rootBones[];

   /**
    * Holds the text file's lines between readLines and the end of parseSkeleton, which empties it.
    */
   private Vector lines = new Vector();
   private int rootCount = 0;
   private boolean isRoot[];
   private int boneCount;

   public final void readBinary(String file) {
      InputStream is = Application.midlet.getClass().getResourceAsStream("/" + file);
      DataInputStream stream = new DataInputStream(is);
      try {
         // Stream order: magic, name, clip count; per clip name, key count, boneCounts, keyStarts,
         // events, duration, playFlags; then a count of depth, image, x and y offset records. An
         // IOException leaves arrays partly filled.
         String magic = stream.readUTF();
         name = stream.readUTF();
         // A signed byte, so at most 127 clips; a negative count throws
         // NegativeArraySizeException.
         byte n = stream.readByte();
         clips = null;
         clips = new SkeletonClip[n];
         for (int i = 0; i < clips.length; i++) {
            SkeletonClip clip = new SkeletonClip() {
            };
            clips[i] = clip;
            clip.name = stream.readUTF();
            // Key count; boneCounts, keyStarts and events each get one entry per key.
            short s = stream.readShort();
            clip.keyStarts = new short[s];
            clip.boneCounts = new byte[s];
            clip.events = new byte[s];
            for (int j = 0; j < clip.boneCounts.length; j++)
               clip.boneCounts[j] = stream.readByte();
            for (int j = 0; j < clip.keyStarts.length; j++)
               clip.keyStarts[j] = stream.readShort();
            for (int j = 0; j < clip.events.length; j++)
               clip.events[j] = stream.readByte();
            clip.duration = stream.readByte();
            clip.playFlags = stream.readByte();
         }
         // Records for all clips together; each key's keyStart points at its first record,
         // followed by boneCount consecutive ones.
         short count = stream.readShort();
         boneDepths = new byte[count];
         boneImages = new short[count];
         xOffsets = new short[count];
         yOffsets = new short[count];
         for (int bone = 0; bone < count; bone++) {
            boneDepths[bone] = stream.readByte();
            boneImages[bone] = stream.readShort();
            xOffsets[bone] = stream.readShort();
            yOffsets[bone] = stream.readShort();
         }
      } catch (IOException e) {
      } finally {
         try {
            stream.close();
         } catch (IOException e) {
         }
      }
   }

   /**
    * The first non-empty line sizes bones and isRoot; a count of 0 is skipped, so the next number
    * is read as the count. Each later line adds bones in file order, and a line that throws is
    * printed and skipped. Roots go into rootBones in file order.
    */
   public final void parseSkeleton(String text) {
      readLines(text);

      boolean waitingCount = true;

      boneCount = 0;
      for (int i = 0; i < lines.size(); i++) {
         try {
            String line = stripComment((String) lines.elementAt(i));
            if (line.length() == 0)
               continue;
            if (waitingCount) {
               // This local shadows the field, so the field boneCount stays 0 here and counts
               // bones as parseLine adds them.
               int boneCount = Integer.parseInt(line);
               if (boneCount == 0)
                  continue;
               bones = new SkeletonBone[boneCount];
               isRoot = new boolean[boneCount];
               waitingCount = false;
               continue;
            }
            parseLine(line);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      rootBones = new int[rootCount];
      int rootIndex = 0;
      for (int i = 0; i < boneCount; i++)
         if (isRoot[i])
            rootBones[rootIndex++] = i;
      lines.removeAllElements();
   }

   /**
    * Two fields make a root; three attach the child to the first free child slot of each earlier
    * bone named parent, so a parent must come before its children. With a full children array the
    * child stays unlinked but still counted. Other field counts add nothing.
    */
   private void parseLine(String line) {
      String[] parts;
      if (null == (parts = splitOn(line, ":")))
         return;
      if (parts.length == 2) {
         String name = parts[0].trim();
         int depth = Integer.parseInt(parts[1].trim());

         bones[boneCount] = new SkeletonBone(name, depth);

         isRoot[boneCount] = true;

         boneCount++;
         rootCount++;
      } else if (parts.length == 3) {
         String parent = parts[0].trim();
         String child = parts[1].trim();
         int depth = Integer.parseInt(parts[2].trim());

         bones[boneCount] = new SkeletonBone(child, depth);
         for (int i = 0; i < boneCount; i++) {
            if (bones[i].name.equals(parent)) {
               for (int k = 0; k < bones[i].children.length; k++)
                  if (bones[i].children[k] == null) {
                     bones[i].children[k] = bones[boneCount];
                     bones[boneCount].parent = bones[i];
                     break;
                  }
            }
         }
         boneCount++;
      }
   }

   /**
    * Cuts at the first // and trims what remains; a line starting with // becomes empty, and lines
    * without // come back unchanged.
    */
   private String stripComment(String line) {
      String value = line;
      int idx = 0;
      if ((idx = value.indexOf("//")) != -1) {
         if (idx == 0)
            value = "";
         else
            value = value.substring(0, idx).trim();
      }
      return value;
   }

   /**
    * Counts delimiters first to size the array, then copies the pieces, so a:b:c gives three parts
    * and a trailing delimiter gives an empty last part. Any exception returns null.
    */
   private String[] splitOn(String str, String delim) {
      try {
         int count = 0, pos;
         for (pos = str.indexOf(delim, 0); pos != -1; pos = str.indexOf(delim, pos + delim.length()))
            count++;

         String[] parts = new String[count + 1];

         int start = 0;
         pos = str.indexOf(delim, start);
         int parsePos = 0;
         while (pos != -1) {
            parts[parsePos] = str.substring(start, pos);

            start = pos + delim.length();
            pos = str.indexOf(delim, start);
            parsePos++;
         }
         parts[parsePos] = str.substring(start, str.length());
         return parts;
      } catch (Exception ex) {
         return null;
      }
   }

   /**
    * Bytes are decoded with the platform default charset, then split on newline with each line
    * trimmed, which also drops a carriage return. Text after the last newline is not added.
    */
   private void readLines(String file) {
      byte[] input = Application.readResource("/" + file);

      String content = new String(input);
      try {
         int start = 0;
         int pos = 0;
         pos = content.indexOf("\n", start);
         while (pos != -1) {
            int len = pos - start;
            String toAdd = new String(content.toCharArray(), start, len);
            lines.addElement(toAdd.trim());
            start += len + 1;
            pos = content.indexOf("\n", start);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
