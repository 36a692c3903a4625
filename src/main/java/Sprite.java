/*
 * Builds animation frames out of image cells and draws them. read parses the frame table and
 * records each part's position and cell slot, looking the cells up in Crossword.playerWheelSlots,
 * which therefore has to be filled first. drawFrame draws every part of one frame through
 * ImageFrame.draw and recomputes minX, minY, width and height, so those fields describe the last
 * frame drawn, or frame 0 right after read.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Sprite {
   public int[][] frames;
   public int minX;
   public int minY;
   public byte height;
   public byte width;
   public int frame = 0;

   /**
    * Stream layout: an unsigned frame count and two ignored bytes, then per frame an unsigned part
    * count, and per part a signed x and y followed by unsigned part and slot words.
    */
   public final void read(DataInputStream stream) throws IOException {
      this.frames = new int[stream.readUnsignedByte()][];
      stream.readByte();
      stream.readByte();
      this.minY = Integer.MAX_VALUE;
      this.minX = Integer.MAX_VALUE;
      // Width and height are bytes starting at -128 that track the furthest right and bottom
      // edges; minX and minY are subtracted at the end, so an edge beyond 127 wraps.
      this.width = this.height = Byte.MIN_VALUE;

      for(int f = 0; f < this.frames.length; ++f) {
         int size = stream.readUnsignedByte() << 1;
         this.frames[f] = new int[size];

         for(int p = 0; p < size; p += 2) {
            short x = stream.readShort();
            short y = stream.readShort();
            int part = stream.readUnsignedShort();
            int slot = stream.readUnsignedShort();
            // each part is packed as (x, y) and (part, image slot)
            this.frames[f][p] = (x & '\uffff') << 16 | y & '\uffff';
            this.frames[f][p + 1] = part << 16 | slot;
            ImageFrame piece = Crossword.playerWheelSlots[slot];
            if(f == 0) {
               if(x < this.minX) {
                  this.minX = x;
               }

               if(y < this.minY) {
                  this.minY = y;
               }

               if(x + piece.width > this.width) {
                  this.width = (byte)(x + piece.width);
               }

               if(y + piece.height > this.height) {
                  this.height = (byte)(y + piece.height);
               }
            }
         }
      }

      // Example: parts at x -4 with width 10 and at x 6 with width 8 reach 14 at most, so width
      // becomes 14 - (-4) = 18.
      this.width -= this.minX;
      this.height -= this.minY;
   }

   public final void drawOnScreen(int x, int y, int frameIndex) {
      this.drawFrame(Screen.graphics, x, y, frameIndex);
   }

   public final void drawCurrent(Graphics g, int x, int y) {
      this.drawFrame(g, x, y, this.frame);
   }

   public final void drawFrame(Graphics g, int left, int top, int frameIndex) {
      int[] parts;
      // The index wraps by the frame count, so a growing counter cycles: 7 with 3 frames draws
      // frame 1.
      int length = (parts = this.frames[frameIndex % this.frames.length]).length;
      this.minY = Integer.MAX_VALUE;
      this.minX = Integer.MAX_VALUE;
      this.width = this.height = Byte.MIN_VALUE;

      for(int p = 0; p < length; p += 2) {
         // Casting back to short restores the sign: x -3 is stored as 0xFFFD in the high half and
         // comes back as -3.
         short x = (short)(parts[p] >> 16);
         short y = (short)(parts[p] & '\uffff');
         short slot = (short)(parts[p + 1] & '\uffff');
         ImageFrame piece;
         (piece = Crossword.playerWheelSlots[slot]).draw(g, left + x, top + y);
         if(x < this.minX) {
            this.minX = x;
         }

         if(y < this.minY) {
            this.minY = y;
         }

         if(x + piece.width > this.width) {
            this.width = (byte)(x + piece.width);
         }

         if(y + piece.height > this.height) {
            this.height = (byte)(y + piece.height);
         }
      }

      this.width -= this.minX;
      this.height -= this.minY;
   }
}
