/*
 * Drives the game's list menus and its high score table. Builders fill items from the text
 * resources, update moves a wrapping selection and confirms it after a short countdown, and paint
 * draws the visible rows as bubbles beside a marker. The static wireframe flag is the redraw
 * request: builders and key handling set it, and paint clears it and draws nothing while it is
 * false. Scores live in items and values as parallel arrays ordered from highest, stored in a
 * record store per table and, through submitScores, sent to a web service whose reply replaces the
 * table.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Menu {
   /**
    * Hex digits used by urlEncode.
    */
   private static char[] digitUpper = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
   public int state;
   public int height;
   /**
    * Width of the widest item in the big font, set by every builder and used to right-align and
    * size the bubbles.
    */
   static int maxItemWidth;
   public int selected;
   public boolean confirmed;
   public boolean active;
   // counts down after a selection key; the selection is confirmed when it reaches zero
   static int keyHold = -1;
   /**
    * Player number; 1 picks the player1 label, and any other value picks player2, with the number
    * substituted into the text.
    */
   static int player = 1;
   /**
    * Source rows for buildListMenu, which copies the first count of them, so it must hold at least
    * that many.
    */
   static String[] wrappedItems;
   public String[] items;
   public int[] values;
   public static TextResources strings;
   static Image imgIndent;
   /**
    * Redraw request: paint in state 1 draws only while this is true, and clears it.
    */
   static boolean wireframe = false;

   static {
      char[] digitLower = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
   }

   private static int getMaxItemWidth(String[] texts) {
      int widest = 0;

      for(int i = 0; i < texts.length; ++i) {
         int width;
         if((width = Crossword.fontBig.stringWidth(texts[i])) > widest) {
            widest = width;
         }
      }

      return widest;
   }

   /**
    * Example: with both skipSound and wapMode set there are eight items, with continue first and
    * exit last at index 7; with neither set there are six. Row height is one and a half font
    * heights, e.g. 18 for a 12-pixel font.
    */
   public final void buildMainMenu() {
      int count = 6;
      int index = 0;
      if(Crossword.skipSound) {
         ++count;
      }

      if(Crossword.wapMode) {
         ++count;
      }

      this.items = new String[count];
      if(Crossword.skipSound) {
         this.items[index++] = strings.get("continue");
      }

      this.items[index++] = strings.get("start");
      this.items[index++] = strings.get("highscores");
      this.items[index++] = strings.get("options");
      this.items[index++] = strings.get("about");
      this.items[index++] = strings.get("help");
      if(Crossword.wapMode) {
         this.items[index++] = strings.get("moregames");
      }

      this.items[index] = strings.get("exit");
      maxItemWidth = getMaxItemWidth(this.items);
      this.selected = 0;
      this.confirmed = false;
      this.height = Crossword.fontBig.getHeight() + (Crossword.fontBig.getHeight() >> 1);
      wireframe = true;
      Platform.repaint();
      if(Crossword.sfxCyclic) {
         Crossword.soundPlayer.play(0, -1);
      }

   }

   /**
    * Five fixed rows; the row height set by an earlier builder is kept.
    */
   public final void buildPlayerMenu() {
      this.selected = 0;
      this.items = new String[5];
      this.items[0] = Crossword.formatPlaceholder(strings.get(player == 1?"player1":"player2"), player);
      this.items[1] = Crossword.levelNames[Crossword.selectedLevel];
      this.items[2] = strings.get("entername");
      this.items[3] = SoundPlayer.enabled?strings.get("soundon"):strings.get("soundoff");
      this.items[4] = strings.get("back");
      maxItemWidth = getMaxItemWidth(this.items);
      wireframe = true;
      Platform.repaint();
   }

   /**
    * Adds a back row after the copied rows, so items has count + 1 entries; the for header resets
    * selected to 0.
    */
   final void buildListMenu(int count) {
      int index = 0;
      this.items = new String[count + 1];

      for(this.selected = 0; index < count; ++index) {
         this.items[index] = wrappedItems[index];
      }

      this.items[index] = strings.get("back");
      maxItemWidth = getMaxItemWidth(this.items);
      wireframe = true;
      Platform.repaint();
   }

   /**
    * The arrays are kept, not copied, so insertScore edits the caller's arrays in place.
    */
   public final void setEntries(String[] names, int[] scores) {
      this.items = names;
      this.values = scores;
   }

   /**
    * Inserts before the first strictly lower score, shifts the rest down, drops the last entry,
    * then saves table 1. Example: values 50, 30, 10 with 30 inserted become 50, 30, 30. A score
    * not above any entry changes and saves nothing.
    */
   public final void insertScore(String name, int score) {
      for(int i = 0; i < this.items.length; ++i) {
         if(this.values[i] < score) {
            System.arraycopy(this.items, i, this.items, i + 1, this.items.length - i - 1);
            System.arraycopy(this.values, i, this.values, i + 1, this.values.length - i - 1);
            this.items[i] = name;
            this.values[i] = score;
            this.saveScores(1);
            return;
         }
      }

   }

   public final void paint() {
      switch(this.state) {
      // The first paint only moves to state 1, without drawing.
      case 0:
         this.state = 1;
         return;
      case 1:
         if(!wireframe) {
            return;
         }

         wireframe = false;
         // Anchor 3 combines Graphics.HCENTER and VCENTER, so the background is centred on the
         // screen.
         Screen.graphics.drawImage(Crossword.imgScreen, Screen.width >> 1, Screen.height >> 1, 3);
         if(this.items != null) {
            int left = Screen.width - Crossword.margin - maxItemWidth;
            // Vertical space between the text area and the confirm sprite at the bottom.
            int available = Screen.height - Crossword.textBottom - Crossword.sprites[17].height;
            boolean fits;
            // When not all rows fit, as many as fit are shown, centred on the selection. Example:
            // 10 items of height 18 in 100 pixels give 5 rows starting 5 pixels down, and with
            // selected 0 they show items 8, 9, 0, 1, 2.
            int visible = (fits = this.items.length * this.height < available)?this.items.length:available / this.height;
            int y = Crossword.textBottom + (available - visible * this.height >> 1);
            int index = fits?0:this.selected - (visible >> 1);

            for(int row = 0; row < visible; ++row) {
               int item = index;
               // One wrap in each direction is enough: index runs from about selected minus half
               // the rows to selected plus half, and here there are fewer rows than items.
               if(index < 0) {
                  item = index + this.items.length;
               }

               if(item >= this.items.length) {
                  item -= this.items.length;
               }

               if(item == this.selected) {
                  Crossword.sprites[2].drawFrame(Screen.graphics, left - Crossword.wheelGapX, y + (imgIndent.getHeight() >> 1), 0);
               }

               Crossword.drawBubble(this.items[item], left + (maxItemWidth >> 1), y, maxItemWidth);
               ++index;
               y += this.height;
            }
         }

         // Frame 1 shows while a confirmation countdown is running, frame 0 otherwise.
         Crossword.sprites[17].drawOnScreen(Screen.width - Crossword.sprites[17].width, Screen.height - Crossword.sprites[17].height, keyHold != -1?1:0);
         ImageFrame.graphics.clipRect(0, 0, Screen.width, Screen.height);
         Crossword.fontBig.drawText(Screen.graphics, strings.get("ok"), Screen.width, Screen.height, 40);
         break;
      default:
         break;
      }
   }

   /**
    * Only states 1 and 2 react to keys, and up, down and fire are checked in that order, one per
    * call. confirmed is cleared first, so it stays true for one call only.
    */
   public final void update() {
      this.confirmed = false;
      if(Platform.keyUp) {
         switch(this.state) {
         case 1:
         case 2:
            if(--this.selected < 0) {
               this.selected = this.items.length - 1;
            }

            wireframe = true;
            break;
         default:
            break;
         }
      } else if(Platform.keyDown) {
         switch(this.state) {
         case 1:
         case 2:
            wireframe = true;
            ++this.selected;
            if(this.selected == this.items.length) {
               this.selected = 0;
            }
            break;
         default:
            break;
         }
      } else if(Platform.keyFire || Platform.keyAction) {
         switch(this.state) {
         case 1:
         case 2:
            keyHold = Crossword.scrollDelay;
            wireframe = true;
            break;
         default:
            break;
         }
      }

      // Example: scrollDelay 3, set on a fire press, drops to 2 in that same call, and confirmed
      // turns true two calls later; moving the selection in between confirms the newly selected
      // item.
      if(keyHold != -1 && --keyHold == 0) {
         wireframe = true;
         this.confirmed = true;
         keyHold = -1;
      }

      Platform.repaint();
   }

   /**
    * Record 1 of store hs<table>, e.g. hs1, holds a count byte, then a UTF name and an int score
    * per entry. An empty store sets both arrays to null; errors are swallowed.
    */
   public final void loadScores(int table) {
      try {
         RecordStore store;
         if((store = RecordStore.openRecordStore("hs".concat(String.valueOf(String.valueOf(table))), true)).getNumRecords() != 0) {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            int count = input.read();
            this.items = new String[count];
            this.values = new int[count];

            for(int i = 0; i < count; ++i) {
               this.items[i] = input.readUTF();
               this.values[i] = input.readInt();
            }

            input.close();
         } else {
            this.items = null;
            this.values = null;
         }

         store.closeRecordStore();
         System.gc();
      } catch (Exception e) {
         ;
      }
   }

   /**
    * Writes the layout that loadScores reads. The count goes out as one byte, so only up to 255
    * entries round-trip. Record 1 is replaced, or added as the first record of a new store.
    */
   public final void saveScores(int table) {
      try {
         RecordStore store = RecordStore.openRecordStore("hs".concat(String.valueOf(String.valueOf(table))), true);
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream output;
         (output = new DataOutputStream(buffer)).write(this.items.length);

         for(int i = 0; i < this.items.length; ++i) {
            output.writeUTF(this.items[i]);
            output.writeInt(this.values[i]);
         }

         byte[] data = buffer.toByteArray();
         if(store.getNumRecords() != 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
         output.close();
      } catch (Exception e) {
         ;
      }
   }

   /**
    * Every byte is percent-encoded, letters included, using the bytes writeUTF produces: Ab gives
    * %41%62 and é gives %C3%A9.
    */
   private static String urlEncode(String text) {
      StringBuffer result = new StringBuffer();
      byte[] bytes = null;

      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(buffer);
         output.writeUTF(text);
         bytes = buffer.toByteArray();
         output.close();
      } catch (Exception e) {
         ;
      }

      // the first two bytes hold the length written by writeUTF
      for(int i = 2; i < bytes.length; ++i) {
         result.append("%").append(digitUpper[(bytes[i] & 240) >> 4]).append(digitUpper[bytes[i] & 15]);
      }

      return result.toString();
   }

   public final boolean submitScores() {
      // get returns its key when no text is mapped, so the literal key serves as the address
      // unless the resources override it.
      String url = strings.get("http://herocraft.com/servlet/submit_scores?id=100&table=scores&cnt=15");
      String[] sentNames = new String[Crossword.maxPlayers];
      boolean duplicate = false;
      int index = -1;
      int sentCount = 0;

      while(true) {
         ++index;
         // Stops at maxPlayers or at the first score of 0 or less; values must hold maxPlayers
         // entries unless such a score comes first.
         if(index >= Crossword.maxPlayers || this.values[index] <= 0) {
            break;
         }

         for(int i = 0; i < sentCount; ++i) {
            if(sentNames[i] != null && this.items[index].equals(sentNames[i])) {
               duplicate = true;
               break;
            }
         }

         // A name already sent is skipped, so each name is sent once, with its first and
         // highest-listed score.
         if(duplicate) {
            duplicate = false;
            continue;
         }

         sentNames[sentCount] = this.items[index];
         // Parameters are numbered by sentCount, not index: names Ann 50, Bob 40, Ann 30 give
         // &n0=%41%6E%6E&s0=50&n1=%42%6F%62&s1=40.
         url = String.valueOf(String.valueOf(url)).concat(String.valueOf(String.valueOf(String.valueOf((new StringBuffer("&n")).append(sentCount).append("=").append(urlEncode(this.items[index])).append("&s").append(sentCount).append("=").append(this.values[index])))));
         ++sentCount;
      }

      // Encoded names contain no raw spaces, so this only changes spaces in the base address.
      url = url.replace(' ', '_');
      HttpConnection connection = null;
      InputStream input = null;
      DataInputStream data = null;
      boolean success = false;

      try {
         Display.getDisplay(Platform.midlet).setCurrent(null);
         // Mode 3 is Connector.READ_WRITE, and true asks for timeout exceptions.
         connection = (HttpConnection)Connector.open(url, 3, true);
         Display.getDisplay(Platform.midlet).setCurrent(Platform.canvas);
         connection.setRequestMethod("POST");
         connection.setRequestProperty("Content-Type", "text/xml");
         connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
         connection.setRequestProperty("Accept-Language", "en");
         connection.setRequestProperty("Accept-Charset", "utf-8; q=0.8");
         connection.setRequestProperty("Accept", "*/*");
         connection.setRequestProperty("Connection", "close");
         input = connection.openInputStream();
         // Only a 200 reply replaces the table; any other code leaves it as it was and returns
         // false.
         if(connection.getResponseCode() == 200) {
            data = new DataInputStream(input);
            success = true;

            // All maxPlayers slots are first cleared to score 0 so that insertScore can place each
            // reply line; reply scores of 0 or below are therefore not inserted.
            for(int i = 0; i < Crossword.maxPlayers; ++i) {
               this.items[i] = strings.get("empty");
               this.values[i] = 0;
            }

            String separator = "-*-";
            String line;

            // Each reply line has the form name-*-score, so Ann_Lee-*-120 becomes Ann Lee with
            // 120. Lines without the separator or with a bad number are skipped.
            for(int i = 0; i < Crossword.maxPlayers && (line = TextResources.readLine(data, false)) != null; ++i) {
               int position;
               if((position = line.indexOf(separator)) > -1) {
                  try {
                     int score = Integer.parseInt(line.substring(position + separator.length(), line.length()), 10);
                     this.insertScore(line.substring(0, position).replace('_', ' '), score);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         }
      } catch (Exception e) {
         // the canvas comes back when the connection could not be opened either
         Display.getDisplay(Platform.midlet).setCurrent(Platform.canvas);
      } finally {
         // Each close has its own try, so a stream that was never opened and is still null does
         // not stop the others.
         try {
            data.close();
         } catch (Exception e) {
            ;
         }

         try {
            input.close();
         } catch (Exception e) {
            ;
         }

         try {
            connection.close();
         } catch (Exception e) {
            ;
         }
      }

      Platform.sleep(1L);
      // Table 1 is saved whether or not the submission succeeded.
      this.saveScores(1);
      return success;
   }
}
