/*
 * Draws in-game text with bitmap fonts made of up to two glyph strip images, each paired with a
 * .dat file of glyph characters and widths. load must run first: it fills per-page arrays of
 * characters, widths, cumulative x offsets and spacing. drawString and getStringWidth then
 * uppercase the text and look up each character in the pages in order. Each glyph is drawn by
 * clipping to its cell and painting the whole strip shifted left by the glyph's offset.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/* this class is a customized font mechanism for showing the in-game messages */
public final class Font {

    /**
     * Index i holds page i's strip image; the other per-page arrays share this index.
     */
    private Image[] glyphImages;//images of characters for showing the messages
    /**
     * Prefix sums of the widths, so entry g is the x position of glyph g inside the strip; for
     * widths 5 and 3 the entries are 0, 5, 8.
     */
    private int[][] glyphOffsets;
    private byte[][] glyphWidths;
    /**
     * Concatenation of the page's glyph strings, so indexOf gives the glyph index only when each
     * stored string is a single character.
     */
    private String[] glyphChars;
    private int[] spacing;
    /**
     * Counts pages whose .dat file was read to the end; the drawing and measuring loops only
     * search pages below this count.
     */
    private int pageCount = 0;// number of images loaded

    /**
     * When set, each glyph's cell is intersected with the caller's clip instead of replacing it.
     */
    static boolean useClipRect = false;

    //loading this font
    //path: the images and .dat files must be named like-: font0.png or font1.png
    //the path should specify everything except the trailing "0.png" or "0.dat"
    public final void load(MIDlet midlet, String path) {
        // Arrays are rebuilt on every call, so reloading discards the previous font.
        pageCount = 0;
        glyphChars = new String[2];
        glyphImages = new Image[2];
        glyphOffsets = new int[2][];
        glyphWidths = new byte[2][];
        spacing = new int[2];
        for (int i = 0; i < glyphImages.length; i++) {
            try {
                glyphImages[i] = Image.createImage(path+i+".png");
                StringBuffer sb = new StringBuffer();
                DataInputStream dis = new DataInputStream(midlet.getClass().
                        getResourceAsStream(path + i + ".dat"));
                try {
                    byte num = dis.readByte();
                    spacing[i] = dis.readByte();
                    // One spare slot so the offset loop can write entry glyph + 1 for the last
                    // glyph.
                    glyphOffsets[i] = new int[num + 1];
                    glyphWidths[i] = new byte[num + 1];
                    for (int glyph = 0; glyph < num; glyph++) {
                        sb.append(dis.readUTF());
                        glyphWidths[i][glyph] = dis.readByte();
                        glyphOffsets[i][glyph + 1] = glyphOffsets[i][glyph] + glyphWidths[i][glyph];
                    }
                    dis.close();
                    // Reached only if the whole .dat file was read, so a truncated file leaves
                    // this page uncounted.
                    pageCount++;
                } catch (Exception e) {
                }
                // Set even after a read failure, keeping the characters read so far.
                glyphChars[i] = sb.toString();

            } catch (Exception e) {
            }
        }
    }

    public final void drawString(Graphics graphics, String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        if (glyphImages == null) {
            return;
        }
        // The caller's clip is saved here because each glyph replaces or narrows it.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            x -= getStringWidth(text) >> 1;
        }
        if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            x -= getStringWidth(text);
        }
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            y -= getCharHeight() >> 1;
        }
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= getCharHeight();
        }
        if ((anchor & Graphics.BASELINE) == Graphics.BASELINE) {
            // Baseline is treated like bottom: the text's top edge sits one character height above
            // y.
            y -= getCharHeight();
        }
        int drawX = x;
        // Text is uppercased, so the font only needs capital glyphs.
        char[] va =(text.toUpperCase()).toCharArray();
        for (int i = 0; i < va.length; i++) {
            if (va[i] != ' ') {
                for (int j = 0; j < pageCount; j++) {
                    int indexOf ;
                    if((indexOf=glyphChars[j].indexOf(va[i]))!= -1){
                        if (useClipRect) {
                            graphics.clipRect(drawX, y, glyphWidths[j][indexOf], glyphImages[j].getHeight());
                        } else {
                            graphics.setClip(drawX, y, glyphWidths[j][indexOf], glyphImages[j].getHeight());
                        }
                        // Shifting the strip left by the glyph's offset lines that glyph up with
                        // the clip cell at drawX.
                        graphics.drawImage(glyphImages[j], drawX - glyphOffsets[j][indexOf], y, Graphics.LEFT | Graphics.TOP);
                        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        // Characters found in no page are neither drawn nor advanced past.
                        drawX += glyphWidths[j][indexOf] + spacing[j];
                        break;
                    }
                }
            } else {
                // A space advances by the width of the first glyph of page 0 plus that page's
                // spacing.
                drawX += glyphWidths[0][0] + spacing[0];
            }
        }
    }

    public final int getCharHeight() {
        // Height of page 0's strip; fails if load has not produced that image.
        return glyphImages[0].getHeight();
    }

    /**
     * Mirrors the advance rules of drawString, including the spacing after the last character, so
     * centring and right alignment match what gets drawn.
     */
    public final int getStringWidth(String text) {
        int width = 0;
        String textUpper = text.toUpperCase();
        char[] va =textUpper.toCharArray();
        for (int i = 0; i < va.length; i++) {
            if (va[i] != ' ') {
                for (int j = 0; j < pageCount; j++) {
                    int indexOf ;
                    if((indexOf=glyphChars[j].indexOf(va[i]))!= -1){
                        width += glyphWidths[j][indexOf] + spacing[j];
                        break;
                    }

                }
            } else {
                width += glyphWidths[0][0] + spacing[0];
            }
        }

        return width;
    }
}
