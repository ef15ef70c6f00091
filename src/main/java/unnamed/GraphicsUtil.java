/*
 * Gathers static helpers for the game: text drawing with outlines, wrapping and a scrolling
 * marquee; digit strips and ARGB rectangles; tests on short-array rects holding two corners;
 * length-prefixed array streams and packed big-endian integers; and fixed-point trigonometry with
 * 256 angle units per turn, plus random rolls. drawWrappedText saves and restores the Graphics
 * clip through the shared clip fields, while drawDigits and drawScrollingText end by setting the
 * clip to 0,0,240,320. The scroll fields carry the marquee position from one drawScrollingText
 * call to the next, so it only moves when called repeatedly with the same text.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public final class GraphicsUtil {
	/**
	 * Clip saved by saveClip and put back by restoreClip; only one clip is held, so a nested save
	 * overwrites the outer one.
	 */
	private static int clipWidth;
	private static int clipY;
	private static int clipX;
	private static int clipHeight;

	/**
	 * Shared RNG used by the random helpers.
	 */
	public static final Random random = new Random();

	/**
	 * Marquee state for drawScrollingText: how many pixels the text is shifted left, and the text
	 * that shift belongs to.
	 */
	private static int scrollOffset = 0;
	private static String scrollText = "";

	// Tangent lookup table for atanLookup (fixed-point x4096, angles 0..32 of 256)
	private static final short[] ARCTAN_LOOKUP = { 0, 100, 201, 302, 403, 505, 607, 710, 814, 919, 1025, 1133, 1242, 1353, 1465,
			1580, 1696, 1815, 1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533, 3712, 3899, 4095 };

	// Sine lookup table for sinMul (fixed-point x4096, angles 0..64 of 256)
	private static final short[] SIN_LOOKUP = { 0, 100, 200, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1284, 1379,
			1474, 1567, 1659, 1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675, 2750, 2824, 2896,
			2966, 3034, 3101, 3166, 3229, 3289, 3348, 3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856,
			3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084, 4091, 4094, 4096 };

	// Cosine lookup table for cosMul (fixed-point x4096, angles 0..64 of 256)
	private static final short[] COS_LOOKUP = { 4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919,
			3889, 3856, 3821, 3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348, 3289, 3229, 3166, 3101, 3034,
			2966, 2896, 2824, 2750, 2675, 2598, 2519, 2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567,
			1474, 1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301, 200, 100, 0 };

	private GraphicsUtil() {
	}

	// ================= Static methods =================

	public static final int drawWrappedText( final Graphics graphics, String text, final int yOffset, final int x, final int y, final int width, final int height, final int align, final int color,
			final int shadowColor ) {
		// Walks the text once, summing char widths; a line is emitted at '&', when the width
		// passes the box, or at the last char. Each emitted line is drawn under a clip of the box
		// and moves lineY down one font height plus a pixel, so the result is the height used: two
		// lines in a 12-pixel font return 26.
		int lineWidth = 0;
		int lineStart = 0;
		String line = null;
		int lineX = x;
		int lineY = y;
		int lastBottom = y;
		for ( int i = 0; i < text.length(); i++ ) {
			lineWidth += graphics.getFont().charWidth( text.charAt( i ) );
			// '&' forces a break and is not drawn; a trailing '&' ends the text without an empty
			// last line.
			if ( text.charAt( i ) == '&' ) {
				line = text.substring( lineStart, i );
				lineWidth = 0;
				lineStart = i + 1;
			} else if ( lineWidth > width && i > lineStart ) {
				// Step back so the character that overflowed is read again as the first one of the
				// next line. A character wider than the box stands alone on its line.
				line = text.substring( lineStart, --i + 1 );
				lineWidth = 0;
				lineStart = i + 1;
			} else if ( i == text.length() - 1 ) {
				line = text.substring( lineStart, i + 1 );
				lineWidth = 0;
			}

			if ( line != null ) {
				saveClip( graphics );
				graphics.setClip( x, y, width, height );

				// Anchors are the Graphics constants: 17 is TOP|HCENTER, drawn from the box
				// centre, and 20 is TOP|LEFT, drawn from x. Any other align draws nothing yet
				// still advances lineY.
				switch ( align ) {
				case 17:
					lineX = x + ( width >> 1 );
					// fall through: centred lines are drawn like top-left ones
				case 20:
					// A negative shadowColor skips the four one-pixel offset copies.
					if ( shadowColor >= 0 ) {
						graphics.setColor( shadowColor );
						graphics.drawString( line, lineX + 1, lineY + yOffset, align );
						graphics.drawString( line, lineX - 1, lineY + yOffset, align );
						graphics.drawString( line, lineX, lineY + 1 + yOffset, align );
						graphics.drawString( line, lineX, lineY - 1 + yOffset, align );
					}
					graphics.setColor( color );
					graphics.drawString( line, lineX, lineY + yOffset, align );
					break;
				default:
					break;
				}

				lineY += 1 + graphics.getFont().getHeight();
				restoreClip( graphics );
				lastBottom = lineY;
				line = null;
			}
		}

		return lastBottom - y;
	}

	public static final void saveClip( final Graphics graphics ) {
		clipX = graphics.getClipX();
		clipY = graphics.getClipY();
		clipWidth = graphics.getClipWidth();
		clipHeight = graphics.getClipHeight();

	}

	/**
	 * x2 and y2 act as width and height: the polygon spans x1..x1+x2 and y1..y1+y2. DirectGraphics
	 * takes an ARGB colour, so the top byte sets transparency.
	 */
	public static final void fillRect( final Graphics g, final int x1, final int y1, final int x2, final int y2, final int color ) {
		final int[] x = { x1, x1 + x2, x1 + x2, x1 };
		final int[] y = { y1, y1, y1 + y2, y1 + y2 };

		DirectUtils.getDirectGraphics( g ).fillPolygon( x, 0, y, 0, 4, color );
	}

	/**
	 * Draws digits right to left, each cell charWidth plus one pixel left of the previous,
	 * starting 2 pixels inside the right edge of destination, whose third entry is a width.
	 * digitPages is a strip of glyphs, '0' to '9' then '-' at index 10; clipping to one cell and
	 * shifting the strip left by digitValue cells shows only that glyph. With charWidth 8, "12"
	 * puts '2' at startX-9 and '1' at startX-18.
	 */
	public static final void drawDigits( final Graphics graphics, final Image digitPages, final String digits, final short[] destination, final int charWidth, final int charHeight, final int yOffset ) {
		final int ADJUST = 2;
		final int startX = destination[ 0 ] + destination[ 2 ] - ADJUST;
		final int startY = destination[ 1 ] + ADJUST + yOffset;
		int digitValue;
		for ( int i = ( digits.length() - 1 ); i >= 0; i-- ) {
			switch ( digits.charAt( i ) ) {
			case '-':
				digitValue = 10;
				break;
			default:
				digitValue = digits.charAt( i ) - '0';
				break;
			}

			final int position = ( digits.length() - i );
			final int digitX = startX - ( position * ( charWidth + 1 ) );

			graphics.setClip( digitX, startY, charWidth, charHeight );

			graphics.drawImage( digitPages, digitX - ( digitValue * charWidth ), startY, 20 );
		}

		// The clip is reset to the whole 240 by 320 area, not to what it was before the call.
		graphics.setClip( 0, 0, 240, 320 );

	}

	/**
	 * Draws one clipped line and, while it is wider than width by fontTitle's measure, moves it 3
	 * pixels left per call; once the shift passes the text width it jumps to -width, so the text
	 * re-enters from the right edge.
	 */
	public static final void drawScrollingText( final Graphics graphics, final String text, final int x, final int y, final int width, final int height ) {
		if ( ( text == null ) || ( text == "" ) ) {
			return;
		}

		// A new text restarts the marquee at offset 0.
		if ( !scrollText.equals( text ) ) {
			scrollOffset = 0;
			scrollText = text;
		}

		graphics.setClip( x, y, width - 3, height );

		drawShadowedText( graphics, text, x - scrollOffset, y, 20, 16711680, 16777215 );

		if ( width < TextStyle.fontTitle.stringWidth( text ) ) {
			scrollOffset += 3;
		} else {
			scrollOffset = 0;
		}

		if ( scrollOffset > TextStyle.fontTitle.stringWidth( text ) ) {
			scrollOffset = -width;
		}
		graphics.setClip( 0, 0, 240, 320 );
	}

	public static final void drawOutlinedText( final Graphics graphics, final String text, final int x, final int y, final int anchor, final int textColor, final int outlineColor ) {
		int oldColor = graphics.getColor();
		int drawY = y;
		// 65 is BASELINE|HCENTER; only that anchor is moved down by TextStyle.textOffset.
		if ( anchor == 65 ) {
			drawY += TextStyle.textOffset;
		}
		graphics.setColor( outlineColor );
		graphics.drawString( text, x - 1, drawY, anchor );
		graphics.drawString( text, x + 1, drawY, anchor );
		graphics.drawString( text, x, drawY - 1, anchor );
		graphics.drawString( text, x, drawY + 1, anchor );

		graphics.setColor( textColor );
		graphics.drawString( text, x, drawY, anchor );
		// The caller's colour is put back here, unlike the other text helpers, which leave their
		// last colour set.
		graphics.setColor( oldColor );

	}

	/**
	 * Fixed 220 by 106 box at 10,106. The text is centred from 20 pixels below its top. Each label
	 * sits with its bottom at y 197: the left one is anchored BOTTOM|LEFT at x 30 and the right
	 * one BOTTOM|RIGHT at x 210. A null label is not drawn.
	 */
	public static final void drawDialog( final Graphics g, final String dlgText, final String cmdLabelLeft, final String cmdLabelRight, final int textColor, final int textOutlineColor ) {
		final int x = 10;
		final int y = 106;
		final int w = 220;
		final int h = 106;

		fillRect( g, x, y, w, h, -801112000 );

		drawWrappedText( g, dlgText, 0, x, y + 20, w, h + 50, 17, textColor, textOutlineColor );

		if ( cmdLabelLeft != null ) {
			drawShadowedText( g, cmdLabelLeft, 30, 197, 36, textColor, textOutlineColor );
		}

		if ( cmdLabelRight != null ) {
			drawShadowedText( g, cmdLabelRight, 210, 197, 40, textColor, textOutlineColor );
		}
	}

	/**
	 * Moves both corners of an {x1, y1, x2, y2} rect in place; a null rect is ignored, and sums
	 * wrap at the short range.
	 */
	public static final void offsetRect( final short[] rect, final int x, final int y ) {
		if ( rect != null ) {
			rect[ 0 ] += x;
			rect[ 1 ] += y;
			rect[ 2 ] += x;
			rect[ 3 ] += y;
		}
	}

	/**
	 * Format read back by readShortArray: a short length, then each element; a length above 32767
	 * comes back negative.
	 */
	public static final void writeShortArray( final short[] array, final DataOutputStream output ) throws IOException {
		final int l = array.length;

		output.writeShort( l );

		for ( int i = 0; i < l; i++ ) {
			output.writeShort( array[ i ] );
		}
	}

	/**
	 * Format read by readIntArrays: a short count, then for each array a short length and its
	 * ints, so rows may differ in length.
	 */
	public static final void writeIntArrays( final int[][] arrays, final DataOutputStream os ) throws IOException {
		final int arraySize = arrays.length;

		os.writeShort( arraySize );

		for ( int strip = 0; strip < arraySize; strip++ ) {
			os.writeShort( arrays[ strip ].length );

			for ( int data = 0; data < arrays[ strip ].length; data++ ) {
				os.writeInt( arrays[ strip ][ data ] );
			}
		}
	}

	/**
	 * Point test against an {x1, y1, x2, y2} rect with the left and top edges inside and the right
	 * and bottom ones outside: for {0,0,10,10}, (0,0) is inside and (10,5) is not. A rect with a
	 * negative or zero width or height contains no point.
	 */
	public static final boolean contains( final int x, final int y, final short[] rect ) {
		boolean inside = false;

		final int width = rect[ 2 ] - rect[ 0 ];
		final int height = rect[ 3 ] - rect[ 1 ];
		if ( ( width | height ) >= 0 ) {
			final short ax = rect[ 0 ];
			final short ay = rect[ 1 ];
			if ( x >= ax && y >= ay ) {
				final int bx2 = width + ax;
				final int by2 = height + ay;
				if ( ( bx2 < ax || bx2 > x ) && ( by2 < ay || by2 > y ) ) {
					inside = true;
				}
			}
		}

		return inside;
	}

	/**
	 * Both corners must match, so {0,0,0,5}, with zero width but height 5, is not empty.
	 */
	public static final boolean isEmptyRect( final short[] rect ) {
		return ( rect[ 0 ] == rect[ 2 ] ) && ( rect[ 1 ] == rect[ 3 ] );
	}

	/**
	 * Edges are inclusive, so rects that only touch, such as {0,0,5,5} and {5,0,9,5}, count as
	 * intersecting; a null rect never intersects.
	 */
	public static final boolean rectsIntersect( final short[] a, final short[] b ) {
		boolean r = true;

		if ( ( a == null ) || ( b == null ) ) {
			r = false;
		} else if ( ( a[ 0 ] <= b[ 2 ] ) && ( b[ 0 ] <= a[ 2 ] ) && ( a[ 1 ] <= b[ 3 ] )
				&& ( b[ 1 ] <= a[ 3 ] ) ) {
			r = true;
		} else {
			r = false;
		}

		return r;
	}

	/**
	 * Breaks before any char that would push the line past maxWidth and at each '&', which is
	 * dropped. "a&b" gives {"a", "b"}, "a&" gives {"a"}, and an empty string gives null rather
	 * than an empty array.
	 */
	public static final String[] wrapText( final String str, final Font font, final int maxWidth ) {
		Vector lines = new Vector( 10, 5 );

		StringBuffer buffer = new StringBuffer();
		int i = 0;
		char c = 0;
		final int l = str.length();

		for ( ; i < l; i++ ) {
			c = str.charAt( i );
			if ( c == '&' ) {
				lines.addElement( buffer.toString() );
				buffer.delete( 0, buffer.length() );
			} else {
				// The whole buffer is measured again at each char, so a char wider than maxWidth
				// on an empty line first adds an empty line.
				if ( ( font.stringWidth( buffer.toString() ) + font.charWidth( c ) ) > maxWidth ) {
					lines.addElement( buffer.toString() );
					buffer.delete( 0, buffer.length() );
				}
				buffer.append( c );
			}
		}

		if ( i == l && buffer.length() > 0 ) {
			lines.addElement( buffer.toString() );
		}

		final int ls = lines.size();
		String[] ret = null;

		if ( ls > 0 ) {
			ret = new String[ ls ];
			for ( i = 0; i < ls; i++ ) {
				ret[ i ] = (String) lines.elementAt( i );
			}
		}
		return ret;
	}

	public static final void restoreClip( final Graphics graphics ) {
		graphics.setClip( clipX, clipY, clipWidth, clipHeight );
	}

	/**
	 * An x of -1 centres the text on the 240-pixel width using fontTitle's measure; a negative sc
	 * skips the shadow copies, and c stays as the current colour.
	 */
	public static final void drawShadowedText( final Graphics g, final String text, int x, final int y, final int anchor, final int c, final int sc ) {
		if ( x == -1 ) {
			x = ( 240 - TextStyle.fontTitle.stringWidth( text ) ) / 2;
		}

		if ( sc >= 0 ) {
			g.setColor( sc );
			g.drawString( text, x + 1, y, anchor );
			g.drawString( text, x - 1, y, anchor );
			g.drawString( text, x, y + 1, anchor );
			g.drawString( text, x, y - 1, anchor );
		}

		g.setColor( c );
		g.drawString( text, x, y, anchor );
	}

	/**
	 * Reads the format writeShortArray writes; a negative stored length makes the array allocation
	 * throw.
	 */
	public static final short[] readShortArray( final DataInputStream input ) throws IOException {
		final short l = input.readShort();
		final short[] array = new short[ l ];

		for ( int i = 0; i < l; i++ ) {
			array[ i ] = input.readShort();
		}

		return array;
	}

	public static final int[][] readIntArrays( final DataInputStream is ) throws IOException {
		final int arraysSize = is.readShort();
		final int[][] loadedArray = new int[ arraysSize ][];

		for ( int array = 0; array < arraysSize; array++ ) {
			loadedArray[ array ] = new int[ is.readShort() ];

			for ( int data = 0; data < loadedArray[ array ].length; data++ ) {
				loadedArray[ array ][ data ] = is.readInt();
			}
		}

		return loadedArray;
	}

	/**
	 * Reads currentByte bytes big-endian from offset, so the byte at offset is the most
	 * significant. One or two bytes are sign-extended: {0xFF, 0x10} with 2 gives 0xFF10 as a
	 * short, -240. Three bytes are not sign-extended, and four fill the int.
	 */
	public static final int readPackedInt( final byte[] data, int offset, final int currentByte ) {
		int toReturn = 0;
		for ( int i = ( currentByte - 1 ); i >= 0; i-- ) {
			final int shift = ( ( currentByte - i - 1 ) << 3 );
			toReturn |= ( ( data[ ( offset + i ) ] & 0xFF ) << shift );
		}

		switch ( currentByte ) {
		case 1:
			toReturn = ( byte ) toReturn;
			break;
		case 2:
			toReturn = ( short ) toReturn;
			break;
		}

		return toReturn;
	}

	/**
	 * Returns true with a chance of roughly probabilityBelow out of betweenModAmount.
	 * Always true when probabilityBelow reaches betweenModAmount, never when it is not positive.
	 */
	public static final boolean chance( final int probabilityBelow, final int betweenModAmount ) {
		boolean cond = false;
		if ( probabilityBelow > 0 ) {
			if ( probabilityBelow >= betweenModAmount ) {
				cond = true;
			} else if ( ( ( Math.abs( random.nextInt() ) % betweenModAmount ) <= probabilityBelow ) ) {
				cond = true;
			}
		}

		return cond;
	}

	/**
	 * Convenience wrapper around chance for percentages.
	 */
	public static final boolean rollPercent( final int percent ) {
		return chance( percent, 100 );
	}

	/**
	 * Returns a pseudo-random int from 0..bound-1, or 0 when bound is 0.
	 * Reuses the shared random instance.
	 */
	public static final int randomBelow( final int bound ) {
		return bound == 0 ? 0 : Math.abs( random.nextInt() ) % bound;
	}

	/**
	 * Angle of the vector (x, y) in 256 units per turn, with 0 along +x and 64 along +y. Dividing
	 * the smaller component by the larger, scaled by 4096, keeps the table ratio within 0..4096
	 * and gives an octant angle 0..32, which is then mirrored by quadrant: (1,1) gives
	 * atanLookup(4096) = 32, (-1,1) gives 96 and (1,-1) gives 224. (0,0) returns 0.
	 */
	public static final int atan2Angle( final int x, final int y ) {
		int r;
		if ( x == 0 && y == 0 ) {
			r = 0;
		} else {
			int absx = x < 0 ? -x : x;
			int absy = y < 0 ? -y : y;
			if ( absx >= absy ) {
				r = atanLookup( ( absy << 12 ) / absx );
			} else {
				r = 64 - atanLookup( ( absx << 12 ) / absy );
			}
			if ( x >= 0 ) {
				if ( y < 0 ) {
					r = 256 - r;
				}
			} else {
				if ( y >= 0 ) {
					r = 128 - r;
				} else {
					r += 128;
				}
			}
		}

		return r;
	}

	/**
	 * Returns cos(angle) * a for fixed-point trig, with 256 angle units to a full turn.
	 */
	public static final int cosMul( final int a, final int angle ) {
		// angle must be 0 to 256, folded here into the table's 0 to 64. cos is negative for 65 to
		// 191, so cosMul(100, 128) is -100.
		int absAngle = angle >= 128 ? 256 - angle : angle;
		if ( absAngle > 64 ) {
			absAngle = 128 - absAngle;
		}

		// The product is scaled back by 4096: cosMul(100, 32) is 2896 * 100 >> 12 = 70.
		final int r = ( COS_LOOKUP[ absAngle ] * a ) >> 12;
		return ( ( angle > 64 ) && ( angle < 192 ) ) ? -r : r;
	}

	/**
	 * Returns sin(angle) * a for fixed-point trig, with 256 angle units to a full turn.
	 */
	public static final int sinMul( final int a, final int angle ) {
		// Folds the angle into the table's 0..64 as cosMul does; sin is negative above 128, so
		// sinMul(100, 192) is -100 and sinMul(100, 64) is 100.
		int absAngle = angle >= 128 ? 256 - angle : angle;
		if ( absAngle > 64 ) {
			absAngle = 128 - absAngle;
		}

		final int r = ( SIN_LOOKUP[ absAngle ] * a ) >> 12;
		return ( angle > 128 ) ? -r : r;

	}

	/**
	 * Loads an image and returns null when it fails.
	 * Callers should check for null to handle missing assets.
	 */
	public static final Image loadImage( final String filename ) {
		Image r = null;
		try {
			// Resources are looked up as /bin/<name>.png; any exception, not only a missing file,
			// yields null.
			r = Image.createImage( "/bin/" + filename + ".png" );
		} catch ( final Exception e ) {
		}

		return r;
	}

	/**
	 * Returns an integer square root.
	 * Returns 0 for non-positive inputs.
	 */
	public static final int isqrt( final int a ) {
		int r = 0;
		if ( a > 0 ) {
			int a2 = a;
			r = a2;
			// Newton iteration from a itself, stopping once the estimate stops shrinking and
			// keeping the last one: isqrt(10) goes 10, 5, 3, 3 and returns 3; isqrt(8) goes 8, 4,
			// 3, 2, 3 and returns 2.
			do {
				a2 = r;
				r = ( ( a / a2 ) + a2 ) >> 1;
			} while ( r < a2 && r > 0 );
			r = a2;
		}
		return r;
	}

	/**
	 * Binary search over ARCTAN_LOOKUP for the index 0..32 whose value is nearest k, probing with
	 * steps 8, 4, 2 and 1; a tie goes to the lower index. For k 4096 it ends with lo 31 and hi 32
	 * and returns 32.
	 */
	private static final int atanLookup( final int k ) {
		int lo = 0;
		int hi = 32;
		int z = 16;
		int step = z;
		while ( step > 0 ) {
			step >>= 1;
			if ( ARCTAN_LOOKUP[ z ] > k ) {
				hi = z;
				z -= step;
			} else {
				lo = z;
				z += step;
			}
		}
		return ( ARCTAN_LOOKUP[ hi ] - k ) >= ( k - ARCTAN_LOOKUP[ lo ] ) ? lo : hi;
	}
}
