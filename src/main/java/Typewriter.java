import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Typewriter is responsible for taking a string and typewriting it line by 
 * line. Allowing the user to fast forward if needed.
 */
public final class Typewriter {
    /**
     * Line in the string.
     */
    private String[] lines = null;
    
    /**
     * The original text.
     */
    public String text;
    
    /**
     * If all the text was rendered.
     */
    public boolean finished = false;
    
    /**
     * Number of lines that fit in the box.
     */
    private int linesPerPage = 0;
    
    /**
     * Fast forward mode.
     */
    private boolean fastForward = false;
    
    /**
     * Current line.
     */
    private int lineIndex = 0;
    
    /**
     * Current character in the current line.
     */
    private int charIndex = 0;
    
    /**
     * Font used to wrap and draw the text.
     */
    private Font font = Font.getDefaultFont();
    
    /**
     * Main constructor.
     */
    public Typewriter(int w, int h) {        
        this.maxWidth = w;
        // Field initialisers run before the constructor body, so lineHeight is already 18 here.
        // For example, h = 100 gives 5 lines per page, and any h below 18 gives 0.
        this.linesPerPage = h / lineHeight;
    }
    
    /**
     * The distance to the next line.
     */
    private int lineHeight = 18;

    /**
     * Color of the text.
     */
    private int color = 0x00ffffff;
    
    /**
     * The width of the box that the text will wrap in.
     */
    private int maxWidth;
    
    /**
     * The x location to start rendering the text.
     */
    private int x;
    
    /**
     * The y location to start rendering the text.
     */
    private int y;
    
    /**
     * Fast forwards through the text. Used when the user is pressed a 
     * button during the text crawl.
     */
    public final void speedUp() {
        fastForward = true;
    }
    
    /**
     * Performs one typewriter effect.
     */
    public final void advance() {
        // don't type if you're done
        if (finished) {
            return;
        }
        
        // Fast forward adds 10 characters for a single call, then drops back to 1.
        int count = 1;
        if (fastForward) {
            count = 10;
            
            // reset it back to one character
            fastForward = false;
        }

        // increment line and zero character pointers if at the end the line
        if (lineIndex < lines.length - 1 && charIndex == lines[lineIndex].length() - 1) {
            lineIndex++;
            charIndex = 0;
        }
        
        // advance the pointer
        charIndex += count;

        // don't go to far
        if (charIndex >= lines[lineIndex].length()) {
            // Clamping keeps substring(0, charIndex + 1) inside the line.
            charIndex = lines[lineIndex].length() - 1;
        }

        // when the end of the text is reached then don't loop, mark as done
        if (lineIndex == lines.length - 1 && charIndex == lines[lineIndex].length() - 1) {
            finished = true;
        }
    }
    

    /**
     * Draws the text typed so far.
     * @param gc Graphics context.
     */
    public final void paint(Graphics gc) {
        gc.setFont(font);
        
        // save the current color
        int tempColor = gc.getColor();
        
        // set the default color
        gc.setColor(color);
        
        // determine where on the text space to scroll
        // this makes the text scroll up as if it was written on a page
        int startLineIndex = Math.max(0, (lineIndex + 1) - (linesPerPage));
        
        for (int i = startLineIndex; i < lineIndex; ++i) {
            // draw the previous lines
            gc.drawString(lines[i], x, y + (i - startLineIndex) * this.lineHeight, 0);
        }

        // Before the first advance, nothing of the current line is drawn.
        if (charIndex > 0 || finished) {
            // draw the typed part of the current line
            gc.drawString(lines[lineIndex].substring(0, charIndex + 1), x, 
                    y + (lineIndex - startLineIndex) * this.lineHeight, 0);
        }
        
        // give gc back as you found it
        gc.setColor(tempColor);
    }
    
    public final void setPosition(final int newX, final int newY) {
        this.x = newX;
        this.y = newY;
    }
    
    public final void clearText() {
        this.text = null;
    }
    
    /**
     * Sets which text to render.
     */
    public final void setText(String text) {
        this.text = text;
        
        // Lines are broken to fit maxWidth, preferring the listed punctuation and spaces.
        Vector wrapped = TextUtil.wrapText(text, font, this.maxWidth, " ,.?!");
        lines = new String[wrapped.size()];
        
        for (int i = 0; i < wrapped.size(); i++) {
            lines[i] = (String)wrapped.elementAt(i);
        }
        
        // New text always starts typing from the beginning.
        this.rewind();
    }
    
    public final void rewind() {
        lineIndex = 0;
        charIndex = 0;
        finished = false;
    }
}
