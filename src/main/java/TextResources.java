/*
 * Loads text resources in two forms. The static side streams numbered texts from /texts.txt, one
 * line per readNext call between open and close, into a shared table read by getText and
 * splitField. An instance loads a whole key table at construction, either from name.txt as
 * key=value lines or, when that is missing, from the resource name itself as writeUTF strings, and
 * answers get, getInt and getBoolean with fallbacks. readLine and readChar do the line reading and
 * UTF-8 decoding for both sides and for other callers.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class TextResources {
   public Hashtable table = new Hashtable();

   /** The game's texts by id, read from /texts.txt one line "id=text" per readNext. */
   private static Hashtable texts = new Hashtable();
   private static DataInputStream textStream;
   /**
    * True from a successful open until the stream runs out or close is called.
    */
   private static boolean moreTexts;

   public static final void open() throws IOException {
      InputStream stream = "/texts.txt".getClass().getResourceAsStream("/texts.txt");
      moreTexts = stream != null;
      if(moreTexts) {
         textStream = new DataInputStream(stream);
      }
   }

   public static final boolean hasNext() {
      return moreTexts;
   }

   /**
    * Returns true for every line read, even one without '=', which is skipped; a non-numeric id
    * throws NumberFormatException. Example: 12=Hello maps 12 to Hello, and a later line with the
    * same id replaces it.
    */
   public static final boolean readNext() throws IOException {
      String line;
      if(!moreTexts || (line = readLine(textStream, false)) == null) {
         moreTexts = false;
         return false;
      }

      int position = line.indexOf('=');
      if(position > -1) {
         texts.put(new Integer(Integer.parseInt(line.substring(0, position))), line.substring(position + 1));
      }

      return true;
   }

   public static final void close() throws IOException {
      moreTexts = false;
      if(textStream != null) {
         textStream.close();
         textStream = null;
      }
   }

   public static final String getText(int id) {
      String text = (String)texts.get(new Integer(id));
      return text == null?"":text;
   }

   /**
    * Example: text a|b|c gives b for field 1 and null for field 3, and a missing id gives an empty
    * string for field 0.
    */
   public static final String getText(int id, int field) {
      return splitField(getText(id), field);
   }

   /** Field n of a text split at '|', or null past the last field. */
   public static final String splitField(String text, int field) {
      String[] fields = split(text, '|');
      return field < fields.length?fields[field]:null;
   }

   /**
    * Binary records look like key: value, with the value starting two characters after the colon,
    * so level: 3 gives key level and value 3. In binary mode the end of the data arrives as an
    * EOFException from readUTF, which ends the loop.
    */
   public TextResources(String name) throws IOException {
      boolean binary = false;

      InputStream stream;
      if((stream = name.getClass().getResourceAsStream(name.concat(".txt"))) == null) {
         binary = true;
         stream = name.getClass().getResourceAsStream(name);
      }

      DataInputStream input = new DataInputStream(stream);

      try {
         String line;
         while((line = readLine(input, binary)) != null) {
            int position;
            if((position = line.indexOf(binary?':':'=')) > -1) {
               String key = line.substring(0, position);
               String value = line.substring(position + (binary?2:1), line.length());
               this.table.put(key, value);
            }
         }
      } catch (EOFException e) {
         ;
      }

      input.close();
      System.gc();
   }

   /**
    * Decodes one UTF-8 character of one to three bytes. Example: C3 A9 gives (3 << 6) | 0x29 =
    * 0xE9, é. Only a missing first byte raises EOFException.
    */
   private static char readChar(DataInputStream stream) throws IOException {
      int read = stream.read();
      if(read == -1) {
         throw new EOFException();
      }

      int value;
      if((value = read & 255) >= 128) {
         if(value < 224) {
            value = (value & 31) << 6;
            value |= stream.read() & 63;
         } else {
            value = (value & 15) << 12;
            value |= (stream.read() & 63) << 6;
            value |= stream.read() & 63;
         }
      }

      return (char)value;
   }

   public static final String readLine(DataInputStream stream, boolean binary) throws IOException {
      if(binary) {
         return stream.readUTF();
      } else {
         StringBuffer buffer = new StringBuffer();
         boolean ended = false;

         try {
            char c;
            // Lines must end in CR LF: the byte after CR is consumed unread, and a bare LF stays
            // in the line. A last line without CR is still returned.
            while((c = readChar(stream)) != '\r') {
               buffer.append(c);
            }

            stream.readByte();
         } catch (Exception e) {
            ended = true;
         }

         // Only the end of the stream gives null; an empty line is an empty string.
         return ended && buffer.length() == 0?null:buffer.toString();
      }
   }

   public final String get(String key) {
      String value;
      // A missing key comes back as the key itself, so it shows up as visible text.
      return (value = (String)this.table.get(key)) == null?key:value;
   }

   public final int getInt(String key, int fallback) {
      String value;
      if((value = (String)this.table.get(key)) == null) {
         return fallback;
      }

      int result;
      try {
         result = Integer.parseInt(value);
      } catch (Exception e) {
         result = fallback;
      }

      return result;
   }

   public final boolean getBoolean(String key, boolean fallback) {
      String value;
      if((value = (String)this.table.get(key)) == null) {
         return fallback;
      }

      boolean result;
      try {
         // Only a value parsing to 1 is true; 0 or 2 give false, and text such as yes gives the
         // fallback.
         result = Integer.parseInt(value) == 1;
      } catch (Exception e) {
         result = fallback;
      }

      return result;
   }

   /**
    * Fills the parts from the end with lastIndexOf. Example: a||b gives a, an empty part and b; an
    * empty text gives one empty part, and a trailing separator gives a trailing empty part.
    */
   public static final String[] split(String text, char separator) {
      int count = 1;

      for(int i = 0; i < text.length(); ++i) {
         if(text.charAt(i) == separator) {
            ++count;
         }
      }

      String[] parts = new String[count];

      while(--count > 0) {
         parts[count] = text.substring(text.lastIndexOf(separator) + 1);
         text = text.substring(0, text.lastIndexOf(separator));
      }

      parts[0] = text;
      return parts;
   }
}
