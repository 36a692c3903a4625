import javax.microedition.lcdui.Graphics;

/**
 * Edges are stored directly and width is right - left, so right and bottom lie one past the last
 * covered pixel. A rect with right == left is empty.
 */
public final class Rect 
{
  // Data members
  public int top;
  public int left;
  public int bottom;
  public int right;

  /** Creates with the given values. */
  public Rect( int l, int t, int r, int b )
  {
    // Arguments come in as left, top, right, bottom, which is not the field order.
    top    = t;
    left   = l;
    bottom = b;
    right  = r;
  }
  
  public Rect( Rect src )
  {
    top    = src.top;
    left   = src.left;
    bottom = src.bottom;
    right  = src.right;
  }

  /** Inits with the graphics clipping area. */
  public Rect( Graphics g )
  {
    left  = g.getClipX();
    right = left + g.getClipWidth();
    top   = g.getClipY();
    bottom = top + g.getClipHeight();
  }

  /** Inits with the size of one of our images. */
  public Rect( int img )
  {
    left   = 0;
    top    = 0;
    right  = GfxResources.images[img].getWidth();
    bottom = GfxResources.images[img].getHeight();
  }

  /** Inits with the size of a string. */
  public Rect( String str, int font )
  {
    left   = 0;
    top    = 0;
    // Two pixels are added to each size: a string 30 wide in a font 8 high gives a 32 x 10 rect.
    right  = 2 + ImageHeaders.stringWidth( str, font );
    bottom = 2  + ImageHeaders.getHeight( font );
  }  
    
  public final void set( Rect src )
  {
    top    = src.top;
    left   = src.left;
    bottom = src.bottom;
    right  = src.right;
  }
  
  /** Moves the rect by the indicated amount. */
  public final void translate( int x, int y )
  {
    if( 0 != x ) { left += x; right += x; }
    if( 0 != y ) { bottom += y; top += y; }
  }

  /** Moves the rect to the indicated position. */
  public final void setPosition( int x, int y )
  {
    // Size is kept: left 10, right 40 moved to x = 5 gives right 35.
    right += x - left; bottom += y - top;
    left = x; top = y;
  }
  
  /** Resizes the rectangle. */
  public final void expand( int x, int y )
  {
    bottom += y;
    right += x;
  }
  
  /** Sets the size of the rectangle. */
  public final void setSize( int width, int height )
  {
    // A negative width or height leaves that dimension as it was.
    if ( width >= 0 )  right = left + width;
    if ( height >= 0 ) bottom = top + height;
  }

  /** Gets the width of the rect. */
  public final int getWidth()
  {
    return right - left;
  }
  
  /** Gets the height of the rect. */
  public final int getHeight()
  {
    return bottom - top;
  }
  
  /** Performs an intersection. */
  public final boolean intersect( Rect r )
  {
    if ( top < r.top )  { top = r.top; }
    if ( left < r.left )  {left = r.left; }
    if ( bottom > r.bottom ) { bottom = r.bottom; }
    if ( right > r.right )   { right = r.right; }
    // An inverted result is collapsed to zero size, so width and height never go negative.
    if ( top > bottom ) { bottom = top; }
    if ( left > right ) { right = left; }
    // Rects that only touch count as no overlap, since that leaves zero width or height.
    if ( getWidth() * getHeight() == 0 ) return false;
    return true;
  }

  /** Returns true when we intersect. Will not modify the rect. */
  public final boolean intersects( Rect r )
  {
    // Clamping happens on the copy, so this rect is not changed.
    Rect copy = new Rect( this );
    return( copy.intersect( r ) );
  }
  
  /** Sets the rect to the current clipping area. */
  public final void setFromClip( Graphics g )
  {
    left  = g.getClipX();
    right = left + g.getClipWidth();
    top   = g.getClipY();
    bottom = top + g.getClipHeight();
  }
  
  /** Sets the graphics clipping area to this rect. */
  public final void applyClip( Graphics g )
  {
    // Reset to the full 128x160 area first
    g.setClip(0,0,128,160);
    // clipRect only narrows the current clip, which is why the clip is reset first.
    g.clipRect( left, top, getWidth(), getHeight() );
    
  }

  /** Centers the rectangle horizontally within the indicated container. 
   * NOTE can be slightly inaccurate.
   */
  public final void centerHorizontally( Rect container, boolean relativeZero )
  {
    int wc = container.right - container.left;
    int w = right - left;
    
    // Integer division drops the remainder, so the rect may sit one pixel left of true center: a
    // container 101 wide and a rect 40 wide give an offset of 30. With relativeZero the offset
    // counts from 0 instead of container.left. A rect wider than the container gets a negative
    // offset.
    left = ( ( relativeZero ) ? 0 : container.left ) + ( wc - w ) / 2;
    right = left + w;
  }

  /** Centers the rectangle vertically within the indicated container. 
   * NOTE can be slightly inaccurate.
   */
  public final void centerVertically( Rect container, boolean relativeZero )
  {
    int hc = container.bottom - container.top;
    int h = bottom - top;
    
    top = ( ( relativeZero ) ? 0 : container.top ) + ( hc - h ) / 2;
    bottom = top + h;
  }    
  
  /** Centers the rectangle within the indicated container. 
   * NOTE can be slightly inaccurate.
   */
  public final void center( Rect container, boolean relativeZero )
  {
    centerHorizontally( container, relativeZero );
    centerVertically( container, relativeZero );
  }

  /** Left-aligns the rectangle. The rectangle is kept at the same level though. */
  public final void alignLeft( Rect container )
  {
    // Width is kept and only the horizontal edges move.
    int w = right - left;
    left = container.left;
    right = left + w;
  }
  
  /** Right-aligns the rectangle. The rectangle is kept at the same level though. */
  public final void alignRight( Rect container )
  {
    int w = right - left;
    right = container.right;
    left = right - w;
  }

  /** Top-aligns the rectangle. The rectangle is kept at the same pos. */
  public final void alignTop( Rect container )
  {
    int h = bottom - top;
    top = container.top;
    bottom = top + h;
  }
  
  /** Bottom-aligns the rectangle. The rectangle is kept at the same pos. */
  public final void alignBottom( Rect container )
  {
    int h = bottom - top;
    bottom = container.bottom;
    top = bottom - h;
  }  
}
