import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil
{
	//text
	public static final Font smallFont, defaultFont, largeFont;
	/**
	 * Written by drawWrappedText; holds the height of the most recently drawn block.
	 */
	public static int lastTextHeight;

	private static final Random random = new Random();

    static
    {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

	// returns random value, lower <= value <= upper
	public final static int randomInt(int lower, int upper)
	{
		// The span is upper - lower + 1, so for 1 and 6 the remainder falls in 0..5 and the result
		// in 1..6.
		return (Math.abs( random.nextInt() ) % (upper - lower + 1)) + lower;
	}
	
	// draws string into specified area, word wrapping
	public final static void drawWrappedText(String text, Font font, int x, int y, int width, Graphics g) {
		g.setFont(font);
		String breakChars = " ,.?!";
		Vector substrings = wrapText(text, font, width, breakChars);
		// The height assumes a fixed 20 pixel line whatever the font; for three lines it is 60.
		lastTextHeight = 20 * substrings.size();

		for(int i = 0; i < substrings.size(); i++) {
			g.drawString( (String)substrings.elementAt(i), x, y+i*20, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Returns the lines in order. If an exception occurs, the lines found so far are returned.
	 */
	public final static Vector wrapText(String str, Font font, int width, String breakChars)
	{
		Vector tokens = new Vector(); 
		// search for end of line; if found, check stringwidth, and break line if switchable

		boolean found = false;
		int endIndex = 1;
		int lineLength = 0;
		int last = 1;
        
        try
        {
            while (!str.equals(""))
            {
                // A newline ends the line only when the text before it fits the width; a line that
                // is too wide is set to -1 so that it gets width-based wrapping. A newline at
                // index 0 gives 0, so an empty line is added and the newline is then dropped.
                if ( (lineLength = str.indexOf("\n")) > 0 )
                    if ( font.stringWidth(str.substring(0, lineLength)) > width )
                        lineLength = -1;


                found = false;
                if (lineLength == -1) {
                    // If the remaining text is shorter than the previous line's length, the rest
                    // is taken as one line without being measured.
                    if (last > str.length()) {
                        last = str.length();
                        endIndex = last;
                    }
                    else {
                        // The previous line's length is the first guess; sign sets whether the
                        // search grows or shrinks it.
                        endIndex = last;
                        int sign = 1;

                        if (font.stringWidth(str.substring(0, endIndex)) > width)
                            sign = -1;

                        if (endIndex < str.length()) {

                            //searching for the index of the last character in the substring so that the width of the substring is no greater than the width passed as a parameter
                            while (font.stringWidth(str.substring(0, endIndex)) > width || font.stringWidth(str.substring(0, endIndex+1)) <= width)
                            {
                                // Stops when the prefix fits and one more character would not, or
                                // when the whole string is reached.
                                endIndex += sign;

                                if (endIndex == str.length())
                                    break;
                            }
                        }
                    }

                    //substring ends in the middle of a word
                    if (!breakChars.equals(""))
                    {
                        int lastIndex = endIndex;
                        if (endIndex < str.length()) {
                            int i = endIndex;
                            do
                            {
                                // Scans back for a break character and cuts just after it: for
                                // "Hello, world" with a first cut of 9 ("Hello, wo"), the space at
                                // index 6 gives the line "Hello, " and leaves "world".
                                if (breakChars.indexOf( (str.substring(i-1, i)) ) != -1)
                                {
                                    endIndex = i;
                                    found = true;
                                    break;
                                }
                            } while (--i != 0);
                        }

                        // A word with no break character before the cut is split at the width
                        // limit.
                        if (!found)
                            endIndex = lastIndex;

                    }
                }
                else
                {
                    endIndex = lineLength;
                }

                    // Kept as the first guess for the next line.
                    last = endIndex;
                    tokens.addElement(str.substring(0, endIndex));

                if (endIndex == str.length())
                    str = "";
                else
                {
                    str = str.substring(endIndex);

                    // A newline that ended this line is dropped, so the next line does not start
                    // with it.
                    if (str.substring(0,1).equals("\n"))
                        str = str.substring(1);
                }
            }
            }
            catch (Exception e)
            {
                System.out.println("getSubsection:"+e);
            }
            
            return tokens;

        }

	// draws horizontally centered text with a one pixel outline, white when whiteOutline is "true", grey otherwise
	public final static void drawOutlinedText(Graphics g, Font font, String text, int x, int y, String whiteOutline)
	{
		// The string compare makes a null argument fall through to the grey outline.
		if ("true".equals(whiteOutline)) {
			g.setFont(font);
			g.setColor(0xffffff);
			g.drawString(text, x + 1, y, Graphics.HCENTER | Graphics.TOP);
			g.drawString(text, x, y + 1, Graphics.HCENTER | Graphics.TOP);
			g.drawString(text, x - 1, y, Graphics.HCENTER | Graphics.TOP);
			g.drawString(text, x, y - 1, Graphics.HCENTER | Graphics.TOP);
			g.setColor(0x000000);
			g.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
			return;
		}
		g.setFont(font);
		// Grey outline colour; the four one-pixel offsets and the final black pass match the white
		// branch.
		g.setColor(88, 84, 83);
		g.drawString(text, x + 1, y, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text, x, y + 1, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text, x - 1, y, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text, x, y - 1, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0x000000);
		g.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
	}

	// draws horizontally centered text with a one pixel light orange outline
	public final static void drawHighlightedText(Graphics g, Font font, String text, int x, int y)
	{
		g.setFont(font);
		g.setColor(0xffcc66);
		g.drawString(text, x + 1, y, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text, x, y + 1, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text, x - 1, y, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text, x, y - 1, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0x000000);
		g.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
	}
}
