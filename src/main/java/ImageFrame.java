/*
 * Pulls one named picture out of a packed resource archive, turns it into a drawable Image, and
 * describes a rectangular cell of such an Image that can be drawn at any screen point.
 * loadImageFromArchive reads the archive's name list, then the shared bytes and a size table,
 * skips the bodies before the wanted entry, and wraps the result into PNG bytes for
 * Image.createImage. An ImageFrame keeps an Image together with a cell offset and size. draw clips
 * to the cell and shifts the whole image so that only that cell shows.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFrame {
   public Image image;
   public int offsetY;
   public int offsetX;
   public int height;
   public int width;
   public static Graphics graphics = null;

   /**
    * Archive layout read here: a short entry count, that many UTF names, a short length with the
    * shared bytes, then width, height and checksum per entry, then one length-prefixed body per
    * entry. Returns null when the name is absent, the archive is missing, or any read fails.
    */
   static Image loadImageFromArchive(String archive, String name) {
      DataInputStream input = null;
      try {
         byte[] header = null;
         int found = -1;
         String[] names = new String[(input = new DataInputStream(archive.getClass().getResourceAsStream(archive))).readShort()];

         for(int i = 0; i < names.length; ++i) {
            names[i] = input.readUTF();
            // A repeated name keeps its last match, since the loop never stops early.
            if(names[i].equals(name)) {
               found = i;
            }
         }

         if(found != -1) {
            header = new byte[input.readShort()];
            input.readFully(header);
            short[] widths = new short[names.length];
            short[] heights = new short[names.length];
            int[] checksums = new int[names.length];

            for(int i = 0; i < names.length; ++i) {
               widths[i] = input.readShort();
               heights[i] = input.readShort();
               checksums[i] = input.readInt();
            }

            // skip the data of the entries before the wanted one
            for(int i = 0; i < found; ++i) {
               short size;
               // Example: a 2500-byte body is read as 1024 twice, leaving 452 for the final read;
               // exactly 1024 skips the loop and is read whole.
               if((size = input.readShort()) > 1024) {
                  byte[] skip = new byte[1024];

                  for(; size > 1024; size = (short)(size - 1024)) {
                     input.readFully(skip);
                  }
               }

               if(size > 0) {
                  input.readFully(new byte[size]);
               }
            }

            byte[] body = new byte[input.readShort()];
            input.readFully(body);
            input.close();
            // rebuild a PNG file: signature, IHDR chunk, shared data, image data and IEND chunk
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(buffer)).writeInt(-1991225785);
            output.writeInt(218765834);
            output.writeInt(13);
            output.writeInt(1229472850);
            output.writeInt(widths[found]);
            output.writeInt(heights[found]);
            output.writeInt(134414336);
            output.writeByte(0);
            // The checksum is written as stored, not computed, so it has to belong to the width
            // and height written above.
            output.writeInt(checksums[found]);
            output.write(header);
            output.write(body);
            output.writeInt(0);
            output.writeInt(1229278788);
            output.writeInt(-1371381630);
            output.close();
            byte[] png = buffer.toByteArray();
            buffer.close();
            return Image.createImage(png, 0, png.length);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // also when the name is missing or a read fails
         try {
            input.close();
         } catch (Exception e) {
            ;
         }
      }

      return null;
   }

   public ImageFrame(int offsetX, int offsetY, int width, int height, Image image) {
      this.image = image;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.width = width;
      this.height = height;
   }

   /**
    * Example: offsetX 32, width 16 and x 100 put the image at 68, and the clip from 100 to 116
    * shows columns 32 to 47 of the sheet. Anchor 0 means top-left, and the clip stays set after
    * the call.
    */
   public final void draw(Graphics g, int x, int y) {
      g.setClip(x, y, this.width, this.height);
      g.drawImage(this.image, x - this.offsetX, y - this.offsetY, 0);
   }
}
