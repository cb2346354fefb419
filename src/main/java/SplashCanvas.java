/*
 * Shows a splash screen and then a short logo animation on a 240x320 canvas, and afterwards
 * switches the display to another screen. paint chooses one of four views from the static flags
 * splashShowing, inputEnabled and sceneVisible; a soft key press in keyPressed clears
 * inputEnabled, which moves painting to drawFrame. drawFrame draws the row of frameTable at
 * frameIndex. Each call of run paints the current row, holds it, and advances frameIndex. It then
 * hands the display to nextDisplayable and drops the images. loadImages must run before animation
 * frames are painted, because drawFrame reads the images it fills.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SplashCanvas extends Canvas implements Runnable {
	public MIDlet midlet;

	/**
	 * Zero means no frame has been timed yet, so run only records the clock on its first pass.
	 */
	public long lastFrameTime = 0;

	public static boolean sceneVisible = true;
	
	//rendering
	public int screenWidth;
	public int screenHeight;	
	// common soft key codes
	public int leftSoftKey = -6;
    public int rightSoftKey = -7;

	// splash screen state
	public static boolean splashShowing = true, inputEnabled = true; 	
	
	public static Image logoImage, footerImage;
	/**
	 * frameIndex selects the frameTable row; run advances it and drawFrame reads it, so both share
	 * this static value.
	 */
	public static int frameDelay, frameIndex;
	
	public static Image logoPartA,logoPartB,bgImage;										

    public static Image logoFrames[];
	
    /**
     * Cleared by stopWorker; volatile so a change made on one thread is seen by others.
     */
    private volatile Thread worker;

    public Displayable nextDisplayable;
	
    public static int[] columnX ;
	public static int[] logoTypes;
	public static int[] offsets;
	/**
	 * Each row holds a pair (type, value) for each of three logo columns at indices 0-1, 2-3 and
	 * 4-5, then a hold time in milliseconds at index 6.
	 */
	public static int[][] frameTable;
	

	
	public static int offsetX;
	public static int offsetY;
	
	/**
	 * Either soft key does the same thing, and only the first press counts, because inputEnabled
	 * is cleared straight away.
	 */
	public final void keyPressed(int keyCode) {
		if (inputEnabled) {
			if (keyCode == leftSoftKey) {
				sceneVisible = true;
				inputEnabled = false;
			}else if (keyCode == rightSoftKey) {
				sceneVisible = true;
				inputEnabled = false;
			}
		}
	}
	
	public final void keyReleased(int keyCode) {
	}
	
	/**
	 * The clip is fixed at 240x320, while the fills in the first two views use screenWidth and
	 * screenHeight.
	 */
	public final void paint(final Graphics g) {
		g.setClip(0, 0, 240, 320);
		// start up
		if (splashShowing) {
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		else {
			// waiting for a soft key press
			if (inputEnabled) {
				// draw splash screen
				g.setColor(0x000000);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(footerImage, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);		
			}
			// logo animation
				else if (sceneVisible) {			
					
					
					drawFrame(g);
				}
				else {
					// clear screen to black
					g.setColor(0x000000);
					g.fillRect(0, 0, 240, 320);
				}

		}
	}
	/**
	 * Synchronized so two threads cannot interleave their checks and clears of the worker
	 * reference.
	 */
	public final synchronized void stopWorker() {
		if (worker != null) {
			worker = null;
		}
	}
	/**
	 * Renders and holds one frame per call, then always runs the hand-off in finally, whether the
	 * pass succeeds or throws.
	 */
	public final void run() {
		try {
			repaint();
			// Blocks until paint has finished, so the sleep below holds a frame that is already on
			// screen.
			serviceRepaints();
			// The current row's index 6 sets the hold; row 0 holds for 500 ms and the last row for
			// 1000 ms.
			Thread.sleep(frameTable[frameIndex][6]);
			frameIndex++;
			if (lastFrameTime == 0)
				lastFrameTime = System.currentTimeMillis();
			else {
				// Waits only for the rest of frameDelay since the last frame; with frameDelay at 0
				// the elapsed time is never smaller, so no extra wait happens.
				long time = System.currentTimeMillis() - lastFrameTime;
				if (time < frameDelay)
					Thread.sleep(frameDelay - time);
				lastFrameTime = System.currentTimeMillis();
			}
			
			System.out.println("index====="+frameIndex);
			System.out.println("logoInfo.length===="+frameTable.length);
			if(frameIndex>=frameTable.length)
			{
				frameIndex=34;
			}
		} catch (Exception exception) {
			// any failure ends the splash; the cleanup below still runs
		}
		finally {
			stopWorker();
			// Without a next screen the canvas stays current and its images are kept.
			if (nextDisplayable != null) {	
				Display.getDisplay(midlet).setCurrent(nextDisplayable);
				releaseImages();
			}
		}
	}
	
	static {
		
		// logo screen
		frameDelay = 0;
		
	
		
		// Column centres before offsetX is added: 35, 88 and 140.
		columnX = new int[] {23+12, 76+12, 128+12};					

		offsets = new int[]{16,14,5,1,-3,-2,2};
		// logoTypes[0..2] are 18, 15 and -2; in type-5 cells they select a logo piece and do not
		// act as offsets.
		logoTypes = new int[]{16+2,15,-2,0};
		// The rows copy frameDelay's value when the table is built, so frameDelay is set to 0
		// first, and later changes to it do not alter the stored hold times.
		frameTable=new int[][]{
				


				
				 {2,offsets[6], 0, offsets[6] , 1,offsets[6],500},
				 {2,offsets[2], 0, offsets[2] , 1,offsets[2],frameDelay},
				 {2,offsets[1], 0, offsets[1] , 1,offsets[1],frameDelay},
				 {2,offsets[0], 0, offsets[0] , 1,offsets[0],frameDelay,2},
				 
				 {-1,logoTypes[0],-1,logoTypes[0] , -1, logoTypes[0],frameDelay},
				 {-1, logoTypes[0], 5,logoTypes[0] , -1, logoTypes[0],frameDelay},
				 {-1, logoTypes[0], 5,logoTypes[1] , -1, logoTypes[0],frameDelay},
				 {-1, logoTypes[0], 5,logoTypes[2] , -1, logoTypes[0],frameDelay},
				 {-1, logoTypes[0], 5,logoTypes[3] , -1, logoTypes[0],frameDelay},
				 {-1, logoTypes[0], 5,logoTypes[0] , -1, logoTypes[0],frameDelay},
				 {-1, logoTypes[0], 5,logoTypes[1] , 5, logoTypes[0],frameDelay,1},
				 {-1, logoTypes[0], 5,logoTypes[2] , 5, logoTypes[1],frameDelay},
				 
				 {5, logoTypes[0], 5,logoTypes[3] , 5, logoTypes[2],frameDelay},
				 {5, logoTypes[1], 5,logoTypes[0] , 5, logoTypes[3],frameDelay},
				 {5, logoTypes[2], 5,logoTypes[1] , 5, logoTypes[0],frameDelay},
				 {5, logoTypes[3], 5,logoTypes[2] , 5, logoTypes[1],frameDelay},
				 {5, logoTypes[0], 5,logoTypes[3] , 5, logoTypes[2],frameDelay},
				 {5, logoTypes[1], 5,logoTypes[0] , 5, logoTypes[3],frameDelay},
				 
				 {5, logoTypes[2], 2,offsets[0] , 5, logoTypes[0],frameDelay},
				 {5, logoTypes[3], 2,offsets[1] , 5, logoTypes[1],frameDelay},
				 {5, logoTypes[0], 2,offsets[2] , 5, logoTypes[2],frameDelay},
				 {5, logoTypes[1], 2,offsets[3] , 5, logoTypes[3],frameDelay},
				 {5, logoTypes[2], 2,offsets[4] , 5, logoTypes[0],frameDelay},
				 {5,logoTypes[3], 2, offsets[5] , 5, logoTypes[1],frameDelay},
				 
				 {3, offsets[0] , 2, offsets[6], 5, logoTypes[2],frameDelay},
				 {3, offsets[1] , 2, offsets[6], 5, logoTypes[3],frameDelay},
				 {3, offsets[2] , 2, offsets[6], 5, logoTypes[0],frameDelay},
				 {3, offsets[3] , 2, offsets[6], 5, logoTypes[1],frameDelay},
				 {3, offsets[4] , 2, offsets[6], 5, logoTypes[2],frameDelay},
				 {3, offsets[5] , 2, offsets[6], 5, logoTypes[3],frameDelay},
				 
				 {4, offsets[0] , 2, offsets[6], 3, offsets[6],frameDelay},
				 {4, offsets[1]  , 2, offsets[6], 3, offsets[6],frameDelay},
				 {4, offsets[2]  , 2, offsets[6], 3, offsets[6],frameDelay},
				 {4, offsets[6], 2, offsets[6], 3, offsets[6],1000}
				
		};
		// offsetX = 35 and offsetY = 50 shift every drawn logo piece.
		offsetX = 24 + 11;
		offsetY = 17 + 33;
		
	}
	public final static void loadImages() {
		try {
			bgImage = Image.createImage("/Log/bg.png");
			// Six frames, logo0 to logo5, because type codes 0 to 5 are used directly as indices
			// into this array.
			logoFrames = new Image[6];
			for (int i = 0; i < logoFrames.length; i++)
			{
				logoFrames[i] =  Image.createImage("/Log/logo"+i+".png");
			}
			logoPartA=Image.createImage("/Log/logo51.png");
			logoPartB=Image.createImage("/Log/logo52.png");
			
		} catch (Exception e) {
			// If a load fails, the images after it stay null.
			System.out.println("there is a error when init");
		}
	}
	
	/**
	 * Drops the static image references so the images can be reclaimed once the canvas is left.
	 */
	public final void releaseImages() {
		
		logoImage = null;
		footerImage = null;
		bgImage = null;
		logoFrames = null;
		logoPartA = null;
		logoPartB = null;

	}
	public final static void drawFrame(Graphics g) {
		// progress marker reported in the error log
		int step=0;
		// The step value printed on failure shows how far the last column got: 0 before any
		// column, 2 after the skip check, 3 after choosing x, 4 inside the type-5 branch.
		try {

			g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
			g.setColor(0xffffff);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(bgImage,0, 0, Graphics.TOP|Graphics.LEFT);
			for (int i = 0; i < 3; i++) {
				// Type -1 leaves that column empty for this frame.
				if (frameTable[frameIndex][0 + i * 2] == -1)
					continue;
				step = 2;
				int x = columnX[i];
				// Types 3 and 4 draw in the first or third column's position, whatever column the
				// pair belongs to.
				if (frameTable[frameIndex][0 + i * 2] == 3)
					x = columnX[0];
				else if (frameTable[frameIndex][0 + i * 2] == 4)
					x = columnX[2];
				step = 3;
				// For type 5 the value picks a piece: 18 draws logoPartA, 15 draws logoFrames[5]
				// centred, -2 draws logoPartB, and 0 draws nothing.
				if (frameTable[frameIndex][0 + i * 2] == 5) {
					step = 4;
					// Columns 1 and 2 shift the two logo parts one pixel left; column 0 does not
					// move them.
					int offset2[] = {0, -1, -1};

					if (frameTable[frameIndex][1 + i * 2] == logoTypes[0]) {
						g.drawImage(logoPartA, x + offset2[i] + offsetX, 62 + 11 + offsetY, Graphics.HCENTER | Graphics.TOP);
					} else if (frameTable[frameIndex][1 + i * 2] == logoTypes[1]) {
						g.drawImage(logoFrames[frameTable[frameIndex][0 + i * 2]], x + offsetX, 89 + 11 + offsetY, Graphics.HCENTER
								| Graphics.VCENTER);

					} else if (frameTable[frameIndex][1 + i * 2] == logoTypes[2]) {
						g.drawImage(logoPartB, x + offset2[i] + offsetX, 61 + 11 + offsetY, Graphics.HCENTER | Graphics.TOP);
					}
				} else {
				// For other types the value is a vertical offset; for row 0, column 0 (type 2,
				// value 2) this draws logoFrames[2] centred at x = 35 + 35 = 70 and y = 2 + 100 +
				// 50 = 152.
				g.drawImage(logoFrames[frameTable[frameIndex][0 + i * 2]], x + offsetX, frameTable[frameIndex][1 + i * 2] + 89 + 11 + offsetY,
						Graphics.HCENTER | Graphics.VCENTER);
				}

			}
		} catch (Exception e) {
			System.out.println("drawLogo is bug" + e + "bug====" + step);
		}
	}

}
