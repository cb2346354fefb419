/**
 * KeyState Manages and keeps track of which keys have 
 * been pressed, released, and tells you which key was most
 * recently pressed.
 */
public final class KeyState {
    /**
     * Bitmask representing which keys are being pressed.
     */
    private int pressedMask = 0;
    
    /**
     * The history of key presses.
     */
    private int[] history;
    
    /**
     * Stores the number of entries in the current history.
     */
    private int historyCount = 0;
    
    /**
     * Stores the current index into the history.
     */
    private int historyIndex = 0;
    
    /**
     * Longest gap between two presses that keeps the history.
     * Time in milliseconds.
     */
    private long holdTime = 100;
    
    /**
     * Tracks when a key was pressed.
     */
    private long lastTime;
    
    public KeyState() {
        this(4);
    }
    
    /**
     * Constructor.
     * @param historyLength Length of history to keep track of.
     */
    public KeyState(final int historyLength) {
        int length = historyLength;
        if (length < 4) {
            length = 4;
        }
        
        this.history = new int[length];
    }
    
    public final void press(final int keyCode) {
        // get the key code mapped to an index
        int key = this.toKeyIndex(keyCode);
        
        // if a valid key (-100 marks an unknown key)...
        if (key > -100) {
            this.pressedMask |= 0x01 << key;
            
            // a slow press starts a new history
            if (System.currentTimeMillis() - this.lastTime > this.holdTime) {
                this.clearHistory();
            }
        }
        
        // add key press to history
        this.history[(this.historyIndex + 1) % this.history.length] = key;
        
        // increment the save position and make it wrap
        ++historyIndex;
        historyIndex = historyIndex % history.length;
        
        // increment the number of keys in the history
        ++historyCount;
        
        // clamp the history count
        if (historyCount > history.length) {
            historyCount = history.length;
        }
        
        // set the last time the key was pressed
        lastTime = System.currentTimeMillis();
    }
    public final void release(final int keyCode) {
        int key = toKeyIndex(keyCode);
        if (key > -100) {
            this.pressedMask = this.pressedMask & ~(0x01 << key);
        }
    }
    
    /**
     * Tells if the key with the given key index is held down.
     */
    public final boolean isPressed(final int keyCode) {
        if ((this.pressedMask & (0x01 << keyCode)) != 0) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns the index of the last key pressed, or -100 if there is none.
     */
    public final int lastKey() {
        if (this.historyCount > 0) {
            return this.history[this.historyIndex];
        }
        
        return -100;
    }
    
    public final void clearHistory() {
        this.historyCount = 0;
    }
    
    private int toKeyIndex(final int keyCode) {
        switch(keyCode) {
            // number keys
            case 48:
                return 0;
            case 49:
                return 1;
            case 50:
                return 2;
            case 51:
                return 3;
            case 52:
                return 4;
            case 53:
                return 5;
            case 54:
                return 6;
            case 55:
                return 7;
            case 56:
                return 8;
            case 57:
                return 9;
                
            case 1:
            case -1:
                return 10;
            case 2:
            case -2:
                return 11;
            case 3:
            case -3:
                return 12;
            case 4:
            case -4:
                return 13;
            case 5:
            case -5:
                return 14;
            case 6:
            case -6:
                return 15;
            case 7:
            case -7:
                return 16;
            // pound and star
            case 35:
                return 17;
            case 42:
                return 18;
            case 9:
                return 19;
            case 10:
                return 20;
            case 11:
                return 21;
            case 12:
                return 22;
               
            default: 
                return -100;
        }  
    }
}
