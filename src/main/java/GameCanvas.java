import javax.microedition.lcdui.Canvas;

/**
 * GameCanvas - Basic game loop for games. This game loop consists of update() 
 * which is responsible for setting up the logic and render() which does 
 * all the drawing. This contains a thread of it's own and performs the
 * update/render loop.
 */
public abstract class GameCanvas extends Canvas implements Runnable {

    /**
     * Indicates if the game is paused or not.
     */
    public boolean paused = false;
	public static int stage;
	public static GameData gameData = new GameData();

	// 画布被隐藏前的游戏状态
	public byte savedState;
    
    /**
     * Responsible for keeping track of the direction keys.
     */
    public KeyState keyState = new KeyState();
    
    /**
     * Start time of a frame.
     */
    private long frameStart;
    
    /**
     * Time in milliseconds that the frame took to complete.
     */
    private long frameTime;
    
    /**
     * Window for the number of frames. Resets every second.
     */
    private long fpsWindowStart;
    
    /**
     * Count of frames in a window of time.
     */
    private int frameCount;
    
    /**
     * Constructor
     */
    public GameCanvas() {
        // start the thread
        (new Thread(this)).start();
    }
    
	// 主循环
    public final void run() {
        // The loop never exits, so this thread runs for the life of the canvas. While paused it
        // still sleeps and calls repaint, but update and render are skipped.
        while (true) 
        {
            // start the frame
            frameStart = System.currentTimeMillis();
            
			// 没有暂停的话工作
            if (!paused) {
                // update the scene
                update();
                
                // render the scene
                render();
            }
            
            // increment frame count for this second
            if (System.currentTimeMillis() - fpsWindowStart > 1000) {
                // current second is done with, start the next second
                fpsWindowStart = System.currentTimeMillis();
                
                // set this second's frame count to zero
                frameCount = 0;
            } else {
                // increase the fps for this second
                ++frameCount;
            }
            
            // calculate frame time
            frameTime = System.currentTimeMillis() - frameStart;
            
            // if the time taken was less than our optimal frame rate then sleep 
            // for the remaining time
            if (frameTime < 83) {
                try {
                    // 83 ms per frame gives about 12 frames a second. For example, a 30 ms frame
                    // sleeps for 53 ms. A frame that takes 83 ms or more skips the sleep and
                    // repaints at once.
                    Thread.sleep(83 - frameTime);
                } 
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            
            // repaint the screen
            repaint();
        }
    }

	// 游戏更新
    public abstract void update();
    
	// 游戏显示
    public abstract void render();
    
	// 键盘按下
	public final void keyPressed(int key) {
        // Key events only record the change here; the game reads keyState during update.
        keyState.press(key);
    }
    
	// 键盘松开
    public final void keyReleased(int key) {
        keyState.release(key);
    }
    
	// 游戏被暂停
    public final void hideNotify() {
        // The current state must be saved before it is overwritten with PAUSE, or there is nothing
        // to restore when the canvas is shown again.
        savedState = GameScreen.state;
		GameScreen.state = GameScreen.PAUSE;
        System.out.println("gameState===" + GameScreen.state);
        System.out.println("hideNotify");
    }    
}
