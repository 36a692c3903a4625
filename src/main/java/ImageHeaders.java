/*
 * Draws text in up to three bitmap fonts whose glyph pieces are cut from
 * GfxResources.images[fontIndex]. loadFont must run for a font before any other call uses it: it
 * checks a tag, then copies each character code into a lookup table and each glyph record into
 * glyphData. The measuring methods and drawText all find characters with the same binary search.
 * Each found glyph advances by x advance + 1 + x offset, and spaces and underscores advance by 2.
 * wrapText turns a string into line start indices for a given area width.
 */
import javax.microedition.lcdui.Graphics;

// Bitmap font loading, measuring and drawing with character lookup
public final class ImageHeaders
{
	// Font data per font type (3 fonts)
	private static final int[] lineHeights = new int[3];
	/**
	 * In each part's six bytes: atlas x and y, unsigned width and height, then signed x and y
	 * offsets, where the y offset places the part's bottom edge relative to the baseline.
	 */
	private static byte[][][] glyphData = new byte[3][][]; // [fontIndex][glyphIndex] = {count, xOff, xAdv, 6 bytes per part}
	/**
	 * Must be ascending because findGlyph bisects it, and loadFont stores codes in file order.
	 */
	private static char[][] glyphChars = new char[3][]; // Sorted array for binary search
	
	// Load font from byte array
	public static final boolean loadFont(byte[] data, int fontIndex)
	{
		// Font data carries the "fONT" tag at offset 37
		if (!(('f' == data[0x25]) && ('O' == data[0x26]) && ('N' == data[0x27]) && ('T' == data[0x28])))
		{
			return false;
		}
		// Read character count (2 bytes at offset 41)
		int offset = 0x29;
		// Codes, counts and heights are 16-bit little endian values.
		char charCount = makeChar(data[offset], data[offset + 1]);
		glyphChars[fontIndex] = new char[charCount];
		glyphData[fontIndex] = new byte[charCount][];
		offset += 2;
		// Read line height (2 bytes)
		lineHeights[fontIndex] = makeChar(data[offset], data[offset + 1]);
		offset += 2;
		// Read character data
		for (int i = 0; i < charCount; i++)
		{
			// Read character key (2 bytes)
			char key = makeChar(data[offset], data[offset + 1]);
			glyphChars[fontIndex][i] = key;
			offset += 2;
			// Glyph record: part count, x offset, x advance, then 6 bytes per part
			int partCount = data[offset];
			// Example: a glyph with 2 parts takes 3 + 12 = 15 bytes after its 2-byte key, so the
			// next key starts 17 bytes further on.
			int size = 3 + (partCount * 6);
			glyphData[fontIndex][i] = new byte[size];
			System.arraycopy(data, offset, glyphData[fontIndex][i], 0, size);
			// Pass the first four bytes of each part through unsigned()
			for (int j = 0; j < partCount; j++)
			{
				for (int n = 1; n <= 4; n++)
				{
					// Counting back from the record's end, j selects the part j-th from last and n
					// = 1..4 its first four bytes; for a 15-byte record, j = 0 touches indices 9
					// to 12 and j = 1 touches indices 3 to 6.
					glyphData[fontIndex][i][glyphData[fontIndex][i].length - j * 6 - 2 - n]
							= (byte) unsigned(glyphData[fontIndex][i][glyphData[fontIndex][i].length - j * 6 - 2 - n]);
				}
			}
			offset += size;
		}
		return true;
		
	}
	
	// Binary search for character, -1 if not found
	private static final int findGlyph(char chr, int fontIndex)
	{
		int lowest = 0;
		int highest = glyphChars[fontIndex].length - 1;
		int currObj = (lowest + highest) / 2;
		char currObjS;
		
		// Example: with keys {A, C, E}, a search for 'C' hits index 1 at once. For 'D', 'C' < 'D'
		// moves lowest to 2 and the middle becomes 2; 'E' still differs and lowest equals highest,
		// so it returns -1.
		while ((currObjS = glyphChars[fontIndex][currObj]) != chr)
		{
			if (lowest < highest)
			{
				if (currObjS < chr)
					lowest = currObj + 1; // Search upper half
				else if (currObjS > chr)
				{
					highest = currObj - 1; // Search lower half
				}
				currObj = (lowest + highest) / 2;
			}
			else
				return -1; // Character not found
			
		}
		return currObj;
	}
	
	// Calculate text width in pixels
	public static final int stringWidth(String text, int fontIndex)
	{
		int width = 0;
		char c;
		int ci = 0;
		
		while (ci < text.length())
		{
			c = text.charAt(ci);
			// Handle spaces and underscores
			if ((c == ' ') || (c == '_'))
			{
				// Spaces and underscores are never looked up and always count 2 pixels, matching
				// what drawText skips over.
				width += 2;
				ci++;
				continue;
			}
			int n = findGlyph(c, fontIndex);
			if (n == -1)
			{
				// Character not found - add default width, '|' adds none
				width += ((c == '|') ? 0 : 5);
			}
			else
			{
				// Add x advance + 1 + x offset
				width += glyphData[fontIndex][n][2] + 1 + glyphData[fontIndex][n][1];
			}
			ci++;
			
		}
		return width;
	}
	
	// Calculate width of the first count chars in pixels
	// +2 for spaces/underscores, +5 for unknown characters
	public static final int charsWidth(char[] chars, int count, int fontIndex)
	{
		// Same rules as stringWidth, but over a buffer prefix, which lets wrapText measure its
		// partial line.
		int width = 0;
		int ci = 0;
		
		while (ci < count)
		{
			if ((chars[ci] == ' ') || (chars[ci] == '_'))
			{
				width += 2;
				ci++;
				continue;
			}
			int n = findGlyph(chars[ci], fontIndex);
			if (n == -1)
			{
				width += ((chars[ci] == '|') ? 0 : 5);
			}
			else
			{
				width += glyphData[fontIndex][n][2] + 1 + glyphData[fontIndex][n][1];
			}
			ci++;
			
		}
		return width;
		
	}
	
	// Get line height for font
	public static final int getHeight(int fontIndex)
	{
		return lineHeights[fontIndex];
	}
	
	// Get maximum line width
	public static final int maxLineWidth(String text, int fontIndex)
	{
		int width = 0;
		int maxWidth = 0;
		String singleLine;
		int lineIndex = 0;
		
		// splitField returning null ends the loop, so a text that yields no fields gives 0.
		while (null != (singleLine = TextResources.splitField(text, lineIndex)))
		{
			width = stringWidth(singleLine, fontIndex);
			if (maxWidth < width)
			{
				maxWidth = width;
			}
			lineIndex++;
		}
		return maxWidth;
	}
	
	// Calculate line breaks for text wrapping
	// Returns the character indices where each line starts, followed by the text length
	public static final int[] wrapText(String text, Rect area, int fontIndex)
	{
		// ln holds the current line and word holds the current word; both are fixed 100-char
		// buffers.
		char[] ln = new char[100];
		char[] word = new char[100];
		int curLen = 0, lastSpPos = -1, wordLength = 0, lineCount = 0;
		int len;
		if (0 == (len = text.length()))
		{
			int[] emptyResult = new int[1];
			emptyResult[0] = 0;
			return emptyResult;
		}
		int[] splitPoint = new int[text.length()];
		// The first line always starts at index 0.
		splitPoint[0] = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			ln[curLen++] = c;
			word[wordLength++] = c;
			if (c == '|')
			{
				// Forced line break; a space before it is no break point for the new line
				wordLength = curLen = 0;
				lastSpPos = -1;
				lineCount++;
				// A line forced by '|' is recorded as starting at the '|' itself, e.g. "ab|cd"
				// yields {0, 2, 5}.
				splitPoint[lineCount] = i;
			}
			else
			{
				if (c == ' ')
				{
					// Reset word length for new word
					wordLength = 0;
					// The last space on the line is remembered so an overflow can break just after
					// it.
					lastSpPos = i;
				}
				// The whole current line is measured again after every character and compared with
				// the area's width.
				if (area.getWidth() < charsWidth(ln, curLen, fontIndex))
				{
					// With no space on this line no break is made, so a word wider than the area
					// stays on one overflowing line.
					if (lastSpPos >= 0)
					{
						lineCount++;
						splitPoint[lineCount] = lastSpPos + 1;
						// Move word to new line
						System.arraycopy(word, 0, ln, 0, wordLength);
						curLen = wordLength;
						lastSpPos = -1;
					}
				}
			}
		}
		// The result holds each line start plus the text length as an end marker, so lineCount+1
		// lines give lineCount+2 entries.
		int[] result = new int[lineCount + 2];
		System.arraycopy(splitPoint, 0, result, 0, lineCount + 1);
		result[lineCount + 1] = text.length();
		return result;
	}
	
	// Draw a single character, returns its width
	private static final int drawGlyph(char chr, int x, int y, Graphics g, int fontIndex)
	{
		// The caller's clip is saved because each glyph part narrows the clip to its own
		// rectangle.
		Rect save = new Rect(0, 0, 0, 0);
		save.left = g.getClipX();
		save.top = g.getClipY();
		save.bottom = save.top + g.getClipHeight();
		save.right = save.left + g.getClipWidth();
		int charIx = findGlyph(chr, fontIndex);
		if (0 > charIx)
		{
			// '|' draws nothing and, as the measuring methods count it, takes no width
			if (chr == '|')
			{
				return 0;
			}
			// Character not found - draw placeholder
			g.setColor(0xFF00); // Green
			// Uses the same 5-pixel width the measuring methods count for unknown characters.
			g.fillRect(x, y, 5, getHeight(fontIndex));
			return 5;
		}
		// Adjust X for x offset
		x -= glyphData[fontIndex][charIx][1];
		// curOfs steps by 6 per part from the record start, and the part's fields are read at
		// curOfs + 3 through curOfs + 8.
		int curOfs = 0;
		for (int i = 0; i < glyphData[fontIndex][charIx][0]; i++)
		{
			// Baseline at 9, font 2 is aligned to its own line height
			int baseline = 9 + ((fontIndex == 2) ? (getHeight(2) - 9) : 0);
			// The clip is the part's box on screen: left at x plus its x offset, bottom at the
			// baseline plus its y offset. The baseline is y + 9, or y plus the line height for
			// font 2, e.g. height 12 puts it at y + 12.
			g.setClip(x + glyphData[fontIndex][charIx][curOfs + 7],
					y + baseline + glyphData[fontIndex][charIx][curOfs + 8] - unsigned(glyphData[fontIndex][charIx][curOfs + 6]),
					unsigned(glyphData[fontIndex][charIx][curOfs + 5]),
					unsigned(glyphData[fontIndex][charIx][curOfs + 6]));
			// The whole atlas image is drawn shifted back by the part's atlas position, so only
			// that piece falls inside the clip; atlas x 20 with x offset 1 puts the image's left
			// edge at x - 19.
			int x2 = x + glyphData[fontIndex][charIx][curOfs + 7] - unsigned(glyphData[fontIndex][charIx][curOfs + 3]);
			int y2 = y + baseline + glyphData[fontIndex][charIx][curOfs + 8] - unsigned(glyphData[fontIndex][charIx][curOfs + 6]) - unsigned(glyphData[fontIndex][charIx][curOfs + 4]);
			g.drawImage(GfxResources.images[fontIndex], x2, y2, Graphics.TOP | Graphics.LEFT);
			
			curOfs += 6;
		}
		// Restores the caller's clip, which every part changed.
		g.setClip(save.left, save.top, save.getWidth(), save.getHeight());
		return glyphData[fontIndex][charIx][2] + 1 + glyphData[fontIndex][charIx][1];
	}
	
	// Draw text string
	public static final void drawText(String text, int x, int y, Graphics g, int fontIndex)
	{
		int i = 0;
		char chr;
		int chrNum;
		for (chrNum = 0; chrNum < text.length(); chrNum++)
		{
			chr = text.charAt(chrNum);
			if ((chr == ' ') || (chr == '_'))
			{
				// Spaces and underscores only move the pen 2 pixels and draw nothing.
				i += 2;
				continue;
			}
			
			i += drawGlyph(chr, x + i, y, g, fontIndex);
		}
		
	}
	
	// Convert signed byte to unsigned int
	private static final int unsigned(int x)
	{
		if (x < 0)
		{
			// -1 becomes 255, so sizes and positions stored in bytes read as 0..255.
			x += 256;
		}
		return x;
	}
	
	// Combine two bytes into char (low byte first)
	private static final char makeChar(int b1, int b2)
	{
		if (b1 < 0)
			b1 += 256;
		if (b2 < 0)
			b2 += 256;
		// Example: bytes 0x34 then 0x12 give 0x1234, and a negative byte such as -1 is first
		// turned into 255.
		return (char) (b1 + (b2 << 8));
	}
	
}
