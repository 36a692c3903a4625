/*
 * Draws a rectangular text panel: an optional background fill, outline or image, an optional
 * highlight band with stripes, then a window of wrapped text lines. Background, highlight and text
 * areas are stored relative to the top-left corner of `bounds`. `paint` shifts each area into
 * screen coordinates, draws it and shifts it back, inside a clip that it saves and restores.
 * `setText` stores the text and calls `layout`, which wraps it into line offsets and picks the
 * visible window `firstLine`..`lastLine`. `scroll` then moves that window one line at a time on
 * keys 13 and 12.
 */
import javax.microedition.lcdui.Graphics;

public class TextBox 
{
  /** Creates with the given area and sets some on-defaults. */
  public TextBox( Rect area )
  {
    // The area is copied, so later changes to the caller's `Rect` do not move the box.
    bounds = new Rect( area );
    
    visible = false;
    active = false;
    
    enabled = true;
    // -1 means no image; `paint` skips `drawImage` for that value.
    backgroundImage = -1;
    highlightImage = -1;
    
    // The text is still null here, so `paint` draws no lines until `setText` has built the line
    // offsets.
    firstLine = 0;
    lastLine = 0;
    
    scrollable = false;
    highlightVisible = false;
  }
  
  /** Reset with the given area. */
  public final void reset( Rect area )
  {
    // Alignment, bordered, backgroundVisible, the scroll window and the line offsets are left as
    // they were.
    bounds = new Rect( area );
    visible = false;
    active = false;
    backgroundImage = -1;
    highlightImage = -1;

    // With `text` null, `paint` skips text drawing; `lineOffsets` and the scroll window keep their
    // old values until the next `setText`.
    text = null;
    textArea = null;
    font = 0;
    backgroundColor = 0;
    backgroundArea = null;
    highlightColor = 0;
    highlightArea = null;
    
    enabled = true;
  }

  /** Draws the text box. */
  public void paint( Graphics g, Rect area )
  {
    // Save the clip
    Rect saveClip = new Rect( g );
    
    // Apply that clip
    bounds.applyClip( g );

    // The background is drawn only while backgroundVisible is set. Scrolling back up to the first
    // line clears it.
    if( null != backgroundArea && backgroundVisible )
    {
      // Stored areas are relative to `bounds`; this shift and the matching one below must stay
      // paired, or the stored area drifts on every paint.
      backgroundArea.translate( bounds.left, bounds.top );
      
      // 0xff00ff is treated as no colour, so the fill or outline is skipped; the factory methods
      // use it to show only an image or only text.
      if( 0xff00ff != backgroundColor )
      {
        g.setColor( backgroundColor );
       
        if ( bordered )
        	// Outline only
        	g.drawRect(backgroundArea.left, backgroundArea.top,backgroundArea.getWidth(), backgroundArea.getHeight());
        else
        	g.fillRect( backgroundArea.left, backgroundArea.top,
                	backgroundArea.getWidth(), backgroundArea.getHeight() );
      }
    
      if ( -1 != backgroundImage )
        g.drawImage( GfxResources.images[ backgroundImage ], 
                   backgroundArea.left, backgroundArea.top, Graphics.LEFT | Graphics.TOP );
    
      backgroundArea.translate( -bounds.left, -bounds.top );
    }

    if( null != highlightArea && highlightVisible )
    {
      // The highlight area uses the same relative-then-absolute shift as the background area.
      highlightArea.translate( bounds.left, bounds.top );
      
      if( 0xff00ff != highlightColor )
      {
        g.setColor( highlightColor );
        g.fillRect( highlightArea.left, highlightArea.top,
                    highlightArea.getWidth(), highlightArea.getHeight() );
        
        // Stripe the highlight with vertical lines from the center outwards
        if ( bordered )
        {
          g.setColor(0xffffff);
          
          // Stripes are centred on the middle of `bounds`, not of the highlight area.
          int center = ( bounds.right + bounds.left ) / 2;
          
          // Lines are drawn in pairs 7 px apart, out to half the highlight width. For a width of
          // 60, i takes the values 0, 7, 14, 21 and 28, which gives 5 pairs; at i = 0 both lines
          // fall on the centre.
          for ( int i = 0; i <= highlightArea.getWidth() / 2; i += 7)
          {
        	// Keep the line off the right screen edge
        	if ( center + i == 127 )
            {
              	g.drawLine( center + i - 1, highlightArea.top, center + i - 1, highlightArea.bottom - 1 );
            } 
            else 
            {
              	g.drawLine( center + i, highlightArea.top, center + i, highlightArea.bottom - 1 );	
            }
            
          	g.drawLine( center - i, highlightArea.top, center - i, highlightArea.bottom - 1 );
          }
        }
      }
      
      if ( -1 != highlightImage )
        g.drawImage( GfxResources.images[ highlightImage ],
                     highlightArea.left, highlightArea.top, Graphics.LEFT | Graphics.TOP );

      highlightArea.translate( -bounds.left, -bounds.top );      
    }
    
    // Both the text and its area are needed, because the area is only created by `layout`.
    if( null != text && null != textArea )
    {
      textArea.translate( bounds.left, bounds.top );

      // Draw all the lines of text
      String line = null;
      int i, linePos = 0;
      for ( i = firstLine; i <= lastLine; ++i)
      {
        // Line i spans `lineOffsets[i]` up to `lineOffsets[i+1]`, and a leading '|' is dropped
        // from the drawn text. If the line starts with '|' and the two offsets are equal, an empty
        // string is drawn. This needs `lastLine + 1` to be a valid index, which `layout`
        // guarantees.
        line = ( '|' == text.charAt( lineOffsets[i] ) )?
               ( ( lineOffsets[i] == lineOffsets[i + 1] )?
                  "" : text.substring( lineOffsets[i] + 1, lineOffsets[i + 1] ) ) :
                   text.substring( lineOffsets[i], lineOffsets[i + 1]);
            
        // Horizontal alignment
        if ( 1 == alignment )
          linePos = ( textArea.getWidth() - ImageHeaders.stringWidth( line, font ) ) / 2;
        else if ( 2 == alignment )
          linePos = textArea.getWidth() - ImageHeaders.stringWidth( line, font );
        else linePos = 0;

        // Alignment 1 centres the line and 2 right-aligns it; any other value left-aligns. The
        // first visible line always sits at the top of the text area whatever the scroll position.
        ImageHeaders.drawText( line, textArea.left + linePos, textArea.top + ( i - firstLine ) * ImageHeaders.getHeight( font ), g, font);
      }
      textArea.translate( -bounds.left, -bounds.top );

    }
    
    // Restore the clip
    saveClip.applyClip( g );
  }

  /** Scroll text box */
  public void scroll()
  {
  	// The box does nothing unless `layout` found more lines than fit. Key 13 is tested before 12,
  	// so if both are pressed only down-scrolling happens; neither key is cleared here.
  	if ( !scrollable || !enabled ) return;
  	
  	// Key 13 scrolls down, key 12 scrolls up
  	if ( KeyInput.wasPressed( 13 ) )
  	{
  	  // The index of the final line is `lineOffsets.length - 2`, so scrolling stops once
  	  // `lastLine` reaches it.
  	  if ( lastLine < lineOffsets.length - 2 )
      {
  	    // Under the guard above, `length - 1 - lastLine` is at least 2, so the step is one line.
  	    int offset = ( lineOffsets.length - 1 - lastLine > 1 ) ? 1 : lineOffsets.length - 1 - lastLine;
  		lastLine += offset;
  		firstLine += offset;
  		backgroundVisible = true;
  		// The highlight hides once the final line is shown. For example, with 6 lines (length 7)
  		// and 3 visible, it hides when `lastLine` reaches 5.
  		highlightVisible = ( lastLine != lineOffsets.length - 2 ); 
  	  }
  	} 
  	else if ( KeyInput.wasPressed( 12 ) )
  	{
      if ( firstLine > 0 )
      {
        // `firstLine` is at least 1 here, so both branches give a step of one line.
        int offset = ( firstLine > 1 ) ? 1 : firstLine;
        lastLine -= offset;
        firstLine -= offset;
        // At the top, backgroundVisible is cleared and the background stops being redrawn.
        backgroundVisible = firstLine != 0;
        // Moving up always leaves lines below the window, so the highlight is shown again.
        highlightVisible = true;
      }
  	}
  }  
  
  /**
   * This is ignored while the box is disabled or invisible, so `visible` has to be set before
   * activating.
   */
  public void setActive (boolean activate)
  { 
	  if ( !enabled ) return;
	  
	  if( true == visible ) 
	  {
		  active = activate;
		  
	  }
  }

  public final boolean isActive()
  {
    if( true == visible && true == active ) return true;
    return false;
  }

  /**
   * `text` must have been set, because `new String(null)` throws a `NullPointerException`.
   */
  public final String getText()
  {
    return new String(text);
  }
  
  public final void setText( String text, Rect area, int font, boolean shrink )
  {
    // Both the text and the font are stored before `layout` runs, because `layout` wraps using the
    // stored font.
    this.text = new String(text);
    this.font = font;
    
    layout( area, font, shrink );
  }
  
  public final void layout( Rect area, int font, boolean shrink )
  {
    if( null == area )
    {
      // With no area given, the text area is the box inset by 2 px on each side. For example,
      // bounds of 100x40 give a text area from (2,2) to (98,38), which is 96x36.
      textArea = new Rect( 0, 0, bounds.getWidth(), bounds.getHeight() );
      textArea.translate( 2, 2 );
      textArea.expand(-4, -4);
    }
    else
    {
      textArea = new Rect( area );
    }
    
    lineOffsets = ImageHeaders.wrapText( text, textArea, this.font );
    
    // Index of the last line that fits
    int i = ( textArea.getHeight() / ImageHeaders.getHeight( font ) - 1 );
    // This clamps to 0 when the area is shorter than one line, so at least one line is still
    // drawn.
    if ( i < 0 ) i = 0;
  
    firstLine = 0;
    // The window is capped at the final line index when the text has fewer lines than fit.
    lastLine = ( i < lineOffsets.length - 2 ) ? i : lineOffsets.length - 2;
  
    // Set scroll using arrows if necessary
    scrollable = ( lastLine < lineOffsets.length - 2 );
    // Scrollable text forces the highlight on; otherwise the earlier setting is kept.
    highlightVisible = ( scrollable ) ?  true : highlightVisible;  
    
    // Shrink rect if too few lines
  	if ( !scrollable )
  	{
  		// The height is the line count times the line height plus 3. For example, 2 lines of 12 px
  		// give 27; this is applied only when `shrink` is set.
  		int height = ( lastLine - firstLine + 1 ) * ImageHeaders.getHeight( font ) + 3;
  		if ( shrink )
  			textArea.bottom = textArea.top + height;
  	}
  }
  
  public final void setBackground( Rect area, int color, int imageId )
  {
    if( null == area )
    {
      // A null area covers the whole box, relative to its own top-left corner.
      backgroundArea = new Rect( 0, 0, bounds.getWidth(), bounds.getHeight() );
    }
    else
    {
      backgroundArea = new Rect( area );
    }
    
    backgroundColor = color;
    backgroundImage = imageId;
  }
  
  public final void setHighlight( Rect area, int color, int imageId, boolean scroll )
  {
    if( null == area )
    {
      highlightArea = new Rect( 0, 0, bounds.getWidth(), bounds.getHeight() );
    }
    else
    {
      highlightArea = new Rect( area );
    }
    
    highlightColor = color;
    highlightImage = imageId;
    // The `scroll` flag only sets the starting visibility; `layout` and `scroll` change it
    // afterwards.
    highlightVisible = scroll;
  }

  /** Use this method to quickly create an image-based textbox. */
  public static final TextBox fromImage( int imgId )
  {
    // The box is exactly the size of the image, and the background colour 0xff00ff means only the
    // image is drawn.
    TextBox tb = new TextBox( new Rect( 0, 0, GfxResources.images[imgId].getWidth(),
                                        GfxResources.images[imgId].getHeight() ) );
    tb.setBackground( null, 0xff00ff, imgId );
    return tb;
  }
  
  /** Use this method to quickly create a text-based textbox. */
  public static final TextBox fromString( String str )
  {
    String copy = new String( str );
    
    // The box is the text size plus 5 px. With a null area, `setText` insets the text by 2 px on
    // each side; for example, a text width of 50 gives a 55 px box and a 51 px text area.
    int w = 5 + ImageHeaders.stringWidth( str, 0 );
    int h = 5 + ImageHeaders.getHeight( 0 );
    
    TextBox tb = new TextBox( new Rect( 0, 0, w, h ) );
    
    tb.setBackground( null, 0xff00ff, -1 );
    tb.setText( copy, null, 0, false );
    
    return tb;
  }
  
  /** Use this method to quickly create a text-based textbox. */
  public static final TextBox fromStringWithFont( String str, int font )
  {
    String copy = new String( str );
    
    // This is the same sizing as `fromString`, but measured and drawn with the given font.
    int w = 5 + ImageHeaders.stringWidth( str, font );
    int h = 5 + ImageHeaders.getHeight( font );
    
    TextBox tb = new TextBox( new Rect( 0, 0, w, h ) );
    
    tb.setBackground( null, 0xff00ff, -1 );
    tb.setText( copy, null, font, false );
    
    return tb;
  }
  
  // Data members
  public Rect bounds;
  
  public String text;
  /**
   * This holds one more entry than there are lines; line i runs from entry i to entry i+1.
   */
  private int[] lineOffsets;
  /**
   * `firstLine` and `lastLine` are inclusive indices of the visible window.
   */
  public int firstLine;
  public int lastLine;
  
  public Rect textArea;
  
  private int font;
  
  public int alignment;
  
  public int backgroundColor;
  public int backgroundImage;
  public Rect backgroundArea;
  /**
   * This starts true and is not touched by `reset`; scrolling back to the first line sets it to
   * false.
   */
  public boolean backgroundVisible = true;
  
  public int highlightColor;
  public int highlightImage;
  public Rect highlightArea;
  public boolean highlightVisible;
  public boolean scrollable;
  
  public boolean visible;
  public boolean active;
  public boolean enabled;
  /**
   * This switches the background to an outline and adds the white stripes to the highlight.
   */
  public boolean bordered;
}
