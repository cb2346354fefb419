/*
 * Runs a two-character platform puzzle game on a fixed 240x320 canvas as a state machine keyed by
 * the static state byte. Each frame, update reads the last key and either changes state or sets a
 * player's move code. render calls updateState, which advances timers, loads a level and runs the
 * level-1 tutorial. paint calls renderState, and its renderGame also moves the camera, runs the
 * separation countdown and checks the exit. The static helpers from isFalling to tryStepSideways
 * share the tile grids mapData and bondData, the prop list spriteList, the two static players and
 * the camera fields, and updateSprite combines them into per-frame movement and hazard rules.
 * Level data is read only in PROGRESSBAR, which must finish before BEGIN, and clearLevelData drops
 * it so the next PROGRESSBAR reads the next level afresh.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements StoryText, whose lines array supplies the text that renderCredits draws when the last
 * level is cleared.
 */
public final class GameScreen extends GameCanvas implements StoryText {
  /**
   * Current level, 1-based. Level select keeps it between 1 and maxLevel, and it picks the
   * mapData, mapBond and mapCode files that PROGRESSBAR reads.
   */
  private byte level = 1;
  /**
   * Highest unlocked level. It rises by one only when the level being cleared equals it, and never
   * past 10, because the raise sits under the maxLevel < 10 check.
   */
  public static byte maxLevel = 1;
  public Consort midlet;
  private int screenWidth;
  private int screenHeight;
  /**
   * Highlighted main-menu entry, used directly as an index into menuItems. It wraps between
   * menuMinOption and menuMaxOption.
   */
  private byte menuOption = 1;
  /**
   * Lowest selectable entry. At 1 the first (continue) entry cannot be reached; resetGame lowers
   * it to 0 and restartGame puts it back to 1.
   */
  private byte menuMinOption = 1;
  private byte menuMaxOption = 5;
  private Image titleImage;
  private Image pressImage;
  /**
   * Each entry is {label, highlight flag}. The flag is the literal "true" or "false", written by
   * updateState in MAINMENU and tested with == in the menu renderers, which matches because
   * identical literals are one interned String.
   */
  public String[][] menuItems = { { "继续游戏", "false" }, { "开始游戏", "false" }, { "更多游戏", "false" }, { "游戏帮助", "false" }, { "游戏说明", "false" }, { "退出游戏", "false" } };
  /**
   * Horizontal centre of the menu labels. TITMENU slides it from -40 to 48 in steps of 8, which
   * takes eleven frames.
   */
  private int menuX = -40;
  /**
   * Top of the first label. Rows are 26 px apart, so the sixth label sits at y 280.
   */
  private int menuY = 150;
  /**
   * Y at which the help or about text starts. 46 is both the bottom of the title band and the top
   * of the clip, and scrolling moves it in 20 px steps.
   */
  private int helpScroll = 46;
  public Animation leftArrowAnim;
  public Animation rightArrowAnim;
  /**
   * Set by a level change in update and cleared by updateState once that arrow's animation has
   * played to its end.
   */
  private boolean leftArrowPlaying = false;
  private boolean rightArrowPlaying = false;
  /**
   * Key code read at the start of each update. It is static so updateSprite can test it; the hand
   * and help actions there are ignored when it equals -100.
   */
  public static int keyAction;
  /**
   * Current screen state, one of the byte constants below. It is -1 until the constructor's first
   * setState.
   */
  public static byte state = -1;
  private static final byte INITED       = 0;
  private static final byte LOGOS        = 1;
  private static final byte LOADINGIMAGE = 2;
  private static final byte TITMENU      = 3;
  private static final byte MAINMENU     = 4;
  private static final byte CONTINUE     = 5;
  private static final byte MOREGAME     = 6;
  private static final byte CUSTOMER     = 7;
  private static final byte HELP         = 8;
  private static final byte ABOUT        = 9;
  private static final byte ASSISTANCE   = 10;
  private static final byte PROGRESSBAR  = 11;
  private static final byte BEGIN        = 12;
  private static final byte PLAYERSELECT = 13;
  private static final byte ENDGAME      = 14;
  private static final byte LEVEL_SELECT = 15;
  private static final byte CREDITS      = 16;
  private static final byte CHEAT_MENU   = 20;
  private static final byte SUB_MENU      = 18;
  private static final byte NEW_CHEAT_MENU   = 21;
  static final byte PAUSE        = 24;
  /**
   * Highlighted row, 0 or 1, in NEW_CHEAT_MENU.
   */
  public int optionIndex;
  /**
   * Frames of invulnerability left. It counts down once per BEGIN paint and is shown divided by 10
   * as seconds. While it is above zero, hazard tiles and hazard props kill neither player and the
   * separation animation does not end the level.
   */
  public static int invincibleTicks = 0;
  /**
   * Set when a level is started from level select. The separation countdown in renderGame only
   * runs while it is true.
   */
  public boolean levelActive;
  private static final byte EXITGAME = 22;
  private Image loImage;
  private Image gImage;
  /**
   * Time of the last real state change made through setState. Direct assignments to state leave it
   * untouched, so elapsedMillis then still counts from the earlier change.
   */
  private long stateStartTime;
  public SplashCanvas backdrop;
  public Image bgImage;
  /**
   * Pixel position of the exit tile (map code 0x13), found while reading the map. A 16x32
   * rectangle at this point is the goal that renderGame tests.
   */
  private int[] exitPos = new int[2];
  /**
   * Tile graphics grid indexed [row][column], one byte per 16 px tile. Value 1 is left undrawn,
   * and 0x40 or 0x49 kill a player whose top-left pixel lies in them.
   */
  private static byte[][] mapData;
  /**
   * Collision flags per tile, with the same layout as mapData. isSolidTile tests one bit of each
   * byte, chosen by the caller.
   */
  private static byte[][] bondData;
  /**
   * Spawn table: each row holds a kind in column 0, a tile row in column 1 and a tile column in
   * column 2.
   */
  private byte[][] codeData;
  private Image tileImage;
  /**
   * Bottom dialog box, used for the level-1 intro and control hints.
   */
  private Typewriter dialogA;
  /**
   * Top dialog box, used for the level-1 exchanges between the two characters.
   */
  private Typewriter dialogB;
  /**
   * Level-3 hint box, created lazily in renderGame and dropped once its text has finished.
   */
  private Typewriter dialogC;
  private boolean dialogAActive = false; // 对话框A是否激活
  private boolean dialogBActive = false; // 对话框B是否激活
  /**
   * Becomes true once the level-3 hint has run to its end, so the hint shows only once per
   * GameScreen.
   */
  private boolean machineHinted;
  /**
   * Frame counter for the level-1 dialogs, kept in 0..99. The typewriters advance on every value
   * divisible by 3.
   */
  private int tick;
  /**
   * One flag per level-1 tutorial step, cleared when that step's last message finishes.
   * PROGRESSBAR sets all seven again each time level 1 loads.
   */
  private boolean[] tutorialPending = { true, true, true, true, true, true, true };
  /**
   * Width in pixels of the loading bar. PROGRESSBAR moves to BEGIN once it reaches screenWidth,
   * which is 240.
   */
  private int loadProgress;
  /**
   * Both players are static and created once. Later levels reuse them and only respawn them at the
   * spawn table's positions.
   */
  public static Player playerMale;
  public static Player playerFemale;
  /**
   * Pool of props sized from the spawn table. Null means the next PROGRESSBAR pass rebuilds it.
   */
  private Prop[] sprites;
  /**
   * Linked list of the props in play. Every collision helper walks it from start through next.
   */
  private static NodeList spriteList;
  /**
   * Top-left corner of the view in map pixels. renderGame sets it each frame and clamps it to the
   * map.
   */
  public static int cameraX;
  public static int cameraY;
  public static int viewWidth = 240;
  public static int viewHeight = 320;
  public static int mapPixelW;
  public static int mapPixelH;

  /**
   * Camera mode: 0 pans toward targetX/targetY, 1 follows the male player and 2 follows the female
   * player. Movement keys are read only in mode 1, and the players are not updated in mode 0.
   */
  public static byte cameraMode = 1;  
  /**
   * Mode noted before a pan. When the pan ends, renderGame switches to 2 if this is 1, and to 1
   * otherwise.
   */
  public static byte cameraModeNext = cameraMode;
  public static int targetX;
  public static int targetY;
  /**
   * Frames left before the female player is lost while the pair is apart. 100 means the countdown
   * is idle, and renderGame shows the value divided by 10.
   */
  public int deathCountdown = 100;
  /**
   * Phase of the loss animation: 0 plays the first clip, 1 or 2 plays the second clip for a left
   * or right facing, and -1 means it has finished.
   */
  private byte deathAnimState = 0;
  /**
   * Credits fade value, raised by 5 per paint up to 250.
   */
  private int endTimer;
  private Animation guiAnim;
  private static final byte EXIT_MOREGAME = 23;


 
  /**
   * Sets the fixed 240x320 size, loads the splash, title and arrow resources, and then enters
   * LOGOS. A failed image load only prints a trace and leaves that image null.
   */
  public GameScreen(Consort midlet) {
    this.backdrop = new SplashCanvas();
    setFullScreenMode(true);
    this.midlet = midlet;
    this.screenWidth = 240;
    this.screenHeight = 320;
    new ImageCache();
    initBackdrop();
    loadTitleImages();
    loadArrowAnim();
    try {
       loImage = Image.createImage("/image/lo.png");
       gImage = Image.createImage("/image/G.png");
   } catch (Exception e) {
       e.printStackTrace();
   }
    // setState also stamps stateStartTime, which LOGOS times its 1.5 s against.
    setState(LOGOS);
  }

  /**
   * Loads the splash animation images. Failures are printed and ignored.
   */
  private void initBackdrop() {
    try {
      SplashCanvas.loadImages();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Loads the title and press images. update drops pressImage when leaving the title and
   * titleImage when resuming play, so resetGame and restartGame call this again before the menu is
   * shown.
   */
  private void loadTitleImages() {
    try {
      titleImage = Image.createImage("/image/title.png");
      pressImage = Image.createImage("/image/press.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds one arrow animation with the arrow2 image and copies it for the other side. The copy is
   * set to play clip 1, while the original keeps its starting clip.
   */
  private void loadArrowAnim() {
    try {
      ImageCache.load("arrow2");
      leftArrowAnim = new Animation("/ani/arrow.bin");
      leftArrowAnim.addImage(ImageCache.get("arrow2"));
      rightArrowAnim = leftArrowAnim.copy();
      rightArrowAnim.play(1);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Stamps the start time only on a real change, so calling this every frame with the same state
   * does not restart the timers that elapsedMillis measures.
   */
  private void setState(byte state) {
    if (GameScreen.state != state) {
      GameScreen.state = state;
      stateStartTime = System.currentTimeMillis();
    }
  }

  /**
   * Milliseconds since the last setState change. LOGOS, TITMENU and CREDITS use it.
   */
  private long elapsedMillis() {
    return System.currentTimeMillis() - stateStartTime;
  }

  /**
   * Per-frame logic step. Drawing happens separately in paint.
   */
  public final void render() {
    updateState();
  }

  /**
   * Consumes input for one frame. It takes the last key and clears the key history, so the same
   * press is not seen again next frame, then acts on the key for the current state. Codes come in
   * pairs (2/10, 8/11, 4/12, 6/13, 5/14), so two keys give each action.
   */
  public final void update() {
    keyAction = keyState.lastKey();
    keyState.clearHistory();
    switch (state) {
      case INITED: {
        break;
      }

      case LOADINGIMAGE: {
        switch (keyAction) {
          case 5: {
            // A press of 5 leaves the title screen. The press prompt is no longer drawn after
            // this, so its image is released.
            setState(TITMENU);
            pressImage = null;
            System.gc();
            break;
          }
          default: {
            break;
          }
        }
        break;
      }

      case MAINMENU: {
        switch (keyAction) {
          case 2:
          case 10: {
            // Moving up from the lowest allowed entry wraps to the last one: with menuMinOption 1,
            // option 1 becomes 5.
            if (menuOption > menuMinOption) {
              menuOption--;
            } else {
              menuOption = menuMaxOption;
            }
            break;
          }
          
          case 8:
          case 11: {
            if (menuOption < menuMaxOption) {
              menuOption++;
            } else {
              menuOption = menuMinOption;
            }
            System.out.println("menuOption====" + menuOption);
            break;
          }
          
          // Selection. The option number is the menuItems index of the chosen label.
          case 5:
          case 14: {
            switch (menuOption) {
              case 1: {
                // Loads the saved progress before level select, and clears any level data so
                // PROGRESSBAR reads the chosen level afresh.
                GameData.loadGame();
                state = LEVEL_SELECT;
                clearLevelData();
                break;
              }
              case 5: {
                // Progress is saved before the exit confirmation is shown.
                GameData.saveGame();
                state = EXITGAME;
                break;
              }
              case 3: {
                // Scroll resets to the top position, 46.
                helpScroll = 46;
                state = HELP;
                break;
              }
              case 4: {
                helpScroll = 46;
                state = ABOUT;
                break;
              }
              case 2: {
                try {
                  // A missing connection is swallowed, leaving the menu where it was.
                  midlet.platformRequest("http://portal.example/go/more");
                  System.out.println("GameScreen.keyCycle()");
                } catch (ConnectionNotFoundException ex) {
                }
                break;
              }
              // Entry 0 is reachable only after resetGame lowers menuMinOption to 0. Since
              // resetGame keeps the level data, this resumes the level that was running.
              case 0: {
                state = BEGIN;
                titleImage = null;
                break;
              }
            }
            break;
          }
        }
        break;
      }

      case LEVEL_SELECT: {
        switch (keyAction) {
          case 4:
          case 12:
            // Level stays within 1..maxLevel, and each change starts the matching arrow animation.
            if (level > 1) {
              level--;
              leftArrowPlaying = true;
            }
            break;
          case 6:
          case 13:
              System.out.println("clearLevelNum======" + maxLevel);
              if (level < maxLevel) {
                level++;
                rightArrowPlaying = true;
              }
            break;
          case 5:
          case 14:
            // Starting a level arms the separation countdown and cancels any remaining
            // invulnerability.
            levelActive = true;
            invincibleTicks = 0;
            setState(PROGRESSBAR);
            break;
        }
        break;
      }

      case CONTINUE: {
        break;
      }

      case MOREGAME: {
        break;
      }

      case CUSTOMER: {
        break;
      }

      case HELP: {
        switch (keyAction) {
          case 8:
          case 11: {
            // Scrolling down stops once helpScroll is at or below screenHeight minus
            // TextUtil.lastTextHeight. For example, with a 400 px text the limit is -80, so the
            // text moves 46, 26, ..., -74 and stops at -94 after seven steps.
            if (helpScroll > screenHeight - TextUtil.lastTextHeight) {
              helpScroll -= 20;
            }
            break;
          }

          case 2:
          case 10: {
            // Scrolling up moves in 20 px steps from 46, so it always lands back exactly on 46.
            if (helpScroll < 46) {
              helpScroll += 20;
            }
            break;
          }

          case 5:
          case 14: {
            state = MAINMENU;
            break;
          }
        }
        break;
      }

      // Same scrolling rules as HELP, sharing helpScroll.
      case ABOUT: {
        switch (keyAction) {
          case 8:
          case 11: {
            if (helpScroll > screenHeight - TextUtil.lastTextHeight) {
              helpScroll -= 20;
            }
            break;
          }

          case 2:
          case 10: {
            if (helpScroll < 46) {
              helpScroll += 20;
            }
            break;
          }

          case 5:
          case 14: {
            state = MAINMENU;
            break;
          }
        }
        break;
      }

      case PROGRESSBAR: {
        break;
      }

      case BEGIN: {
        // On level 1, 5 or 14 speeds up whichever tutorial dialog is showing.
        if (level == 1) {
        if (dialogAActive && (keyState.isPressed(5) || keyState.isPressed(14))) {
        dialogA.speedUp();
        }
        if (dialogBActive && (keyState.isPressed(5) || keyState.isPressed(14))) {
        dialogB.speedUp();
        }
        }
        // Key 15 returns to the main menu with the continue entry enabled, but not while a dialog
        // is open.
        if (keyAction == 15 && !dialogAActive && !dialogBActive) {
        resetGame();
        }
        // The else-if chain below binds to the inner if. Every movement key is therefore read only
        // while the camera follows the male player and he is not in state 24 or 25, the states
        // updateSprite gives him when he is killed.
        if (cameraMode == 1 && 
        playerMale.state != 24 && 
        playerMale.state != 25) 
        if (keyAction == 1 && 
        playerFemale.state != 76 && 
        playerFemale.state != 77 && 
        deathCountdown > 0)
        playerMale.move = 8; 
        else if (keyState.isPressed(2) || keyState.isPressed(10)) {
        // On level 1, the up keys set move -2 only once the male player is past x 320, and on any
        // level not while he is in state 12 or 13, the states updateSprite gives him while
        // falling.
        if (level == 1 && playerMale.x > 320) {
        if (playerMale.state == 12 || playerMale.state == 13) {
        } else {
          playerMale.move = -2;
        } 
      } else if (level > 1 && playerMale.state != 12 && playerMale.state != 13) {
      playerMale.move = -2;
      } 
      } else if (keyState.isPressed(8) || keyState.isPressed(11)) {
      playerMale.move = 2;
      } else if (keyState.isPressed(4) || keyState.isPressed(12)) {
      // Turning is blocked while a dialog shows.
      if (!dialogAActive && !dialogBActive)
      playerMale.setDirection(-1, -1); 
      } else if (keyState.isPressed(6) || keyState.isPressed(13)) {
      if (!dialogAActive && !dialogBActive)
      playerMale.setDirection(1, 1); 
      } else if (keyState.isPressed(5) || keyState.isPressed(14)) {
      // 5 or 14 sets the action move, which updateSprite uses to push a box, take or release the
      // hand, or start helping the female player.
      playerMale.move = 5;
      } else 
      switch (cameraMode) {
      case 1:
      playerMale.move = 0;
      break;
      case 2:
      playerFemale.move = 0;
      break;
      } 
        
      break;
      }

      case CHEAT_MENU: {
        switch (keyAction) {
          case 16: {
            // Key 16 leaves this menu according to GameCanvas.stage. Stage 0 also resets the
            // tutorial flags and drops both dialogs before going to the main menu.
            if (GameCanvas.stage == 0) {
              for (int i = 0; i < tutorialPending.length; i++) {
                tutorialPending[i] = true;
              }
              dialogA = null;
              dialogB = null;
              dialogAActive = false;
              dialogBActive = false;
              state = MAINMENU;
            } else if (GameCanvas.stage == 1) {
              state = LEVEL_SELECT;
            } else if (GameCanvas.stage >= 2) {
              state = BEGIN;
            }
            break;
          }

          default: {
            break;
          }
        }
        break;
      }

      case SUB_MENU: {
        break;
      }

      case NEW_CHEAT_MENU: {
        switch (keyAction) {
          // optionIndex is clamped to 0..1, the two rows drawn for this state.
          case 10: {
            optionIndex--;
            if (optionIndex < 0) {
              optionIndex = 0;
            }
            break;
          }

          case 11: {
            optionIndex++;
            if (optionIndex > 1) {
              optionIndex = 1;
            }
            break;
          }

          case 14: {
            break;
          }
          
          case 16: {
             state = BEGIN;             
              break;
          }
        }
        break;
      }

      case EXITGAME: {
        switch (keyAction) {
          // 15 goes on to the second exit screen, and 16 cancels back to the menu.
          case 15: {
            state = EXIT_MOREGAME;
            break;
          }
          case 16: {
            state = MAINMENU;
            break;
          }
        }
        break;
      }

      case EXIT_MOREGAME: {
        switch (keyAction) {
          case 15: {
            // 15 first makes the platform request, then saves slot 1 and closes the MIDlet. 16
            // saves and closes without the request.
            try {
              midlet.platformRequest("http://portal.example/go/more");
              System.out.println("GameScreen.keyCycle()");
            } catch (ConnectionNotFoundException ex) {
            }
            GameCanvas.gameData.saveSlot(1, 0);
            try {
              midlet.notifyDestroyed();
            } catch (Exception e) {
              e.printStackTrace();
            }
            break;
          }
          case 16: {
            GameCanvas.gameData.saveSlot(1, 0);
            try {
              midlet.notifyDestroyed();
            } catch (Exception e) {
              e.printStackTrace();
            }
            break;
          }
        }
        break;
      }

      case PAUSE: {
        switch (keyAction) {
          case 15: {
            // 15 resumes the state kept in savedState.
            state = savedState;
            break;
          }
        }
        break;
      }
    }
  }

  /**
   * Returns to the main menu without clearing level data, and enables entry 0 so the running level
   * can be resumed.
   */
  public final void resetGame() {
    loadTitleImages();
    loadArrowAnim();
    state = MAINMENU;
    // the "continue" entry becomes selectable
    menuMinOption = 0;
    menuOption = 0;
  }

  /**
   * Waits one second, reloads the menu images, clears every highlight flag, and returns to the
   * menu with entry 0 hidden again. Any exception, including an interrupt during the sleep, skips
   * the remaining steps.
   */
  public final void restartGame() {
    try {
      Thread.sleep(1000L);
      loadTitleImages();
      loadArrowAnim();
      for (int i = 0; i < menuItems.length; i++) {
        menuItems[i][1] = "false";
      }
      state = MAINMENU;
      menuMinOption = 1;
      menuOption = 1;
    } catch (Exception e) {
      e.getMessage();
    }
  }

  /**
   * Per-frame logic for each state, called from render. Most states only advance timers here;
   * PROGRESSBAR loads the level, and BEGIN updates the sprites and runs the level-1 tutorial.
   */
  private void updateState() {
    switch (state) {
      case INITED: {
        // The splash runs until SplashCanvas.frameIndex reaches 34. Its images are then released
        // and a collection is requested before the title shows.
        if (SplashCanvas.frameIndex == 34) {
          backdrop.releaseImages();
          setState(LOADINGIMAGE);
          System.gc();
        }
        break;
      }

      case LOGOS: {
        // The logo screen stays for 1.5 s from the constructor's setState(LOGOS).
        if (elapsedMillis() > 1500L) {
          setState(INITED);
        }
        break;
      }

      case LOADINGIMAGE: {
        break;
      }

      case TITMENU: {
        // Slides the menu in by 8 px per frame, and switches to MAINMENU after one second whether
        // or not the slide has finished.
        if (menuX < 48) {
          menuX += 8;
        }
        if (elapsedMillis() > 1000L) {
          setState(MAINMENU);
        }
        break;
      }

      case MAINMENU: {
        
        // Only indices from menuMinOption upward are rewritten, so with menuMinOption 1 entry 0
        // keeps whatever flag it last had.
        for (int i = menuMinOption; i <= menuMaxOption; i++) {
            if (i == menuOption) {
                menuItems[i][1] = "true";
            } else {
                menuItems[i][1] = "false";
            }
        }

        break;
      }

      case SUB_MENU: {
        break;
      }
      
      // Each resource group is guarded by a null check, so it is read once per level and later
      // frames in this state skip it. Each group adds 5 to loadProgress and forces an immediate
      // repaint, so the bar moves while loading.
      case PROGRESSBAR: {

        if (mapData ==null) {
            try {
            // Map file layout: a width byte, a height byte, then height rows of width bytes each.
            // readByte is signed, so each dimension must be at most 127.
            InputStream inputStream = getClass().getResourceAsStream("/level/mapData" + level + ".bin");
            DataInputStream dis = new DataInputStream(inputStream);
            
            int mapWidth = dis.readByte();
            int mapHeight = dis.readByte();
            mapData = new byte[mapHeight][mapWidth];

            for (int i = 0; i < mapHeight; i++) {
                for (int j = 0; j < mapWidth; j++) {
                mapData[i][j] = dis.readByte();
                // Tile code 0x13 marks the exit. If several appear, the last one read wins.
                if (mapData[i][j] == 0x13) {
                    exitPos[0] = j * 16; 
                    exitPos[1] = i * 16; 
                }
                    
    } 
}
            inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Map size in pixels from 16 px tiles; for example, a 60x20 map gives 960x320.
            mapPixelW = mapData[0].length * 16; 
            mapPixelH = mapData.length * 16;
            loadProgress += 5; 
            this.repaint(); 
            this.serviceRepaints(); 
        }
        
         if (bondData ==null) {
            try {
            
            // Collision grid, with the same header layout as the map.
            InputStream inputStream = getClass().getResourceAsStream("/level/mapBond" + level + ".bin");
            DataInputStream dis = new DataInputStream(inputStream);
            
            int mapWidth = dis.readByte();
            int mapHeight = dis.readByte();
            bondData = new byte[mapHeight][mapWidth];

            for (int i = 0; i < mapHeight; i++) {
                for (int j = 0; j < mapWidth; j++) {
                  bondData[i][j] = dis.readByte();
                  
                   }
    } 
            inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            loadProgress += 5; 
            this.repaint(); 
            this.serviceRepaints(); 
        }
            
        if (codeData == null) {
            try {
            
            // Spawn table, with the same header layout. Its width must be at least 3, because
            // columns 0..2 are read below.
            InputStream inputStream = getClass().getResourceAsStream("/level/mapCode" + level + ".bin");
            DataInputStream dis = new DataInputStream(inputStream);
            
            int mapWidth = dis.readByte();
            int mapHeight = dis.readByte();
            codeData = new byte[mapHeight][mapWidth];

            for (int i = 0; i < mapHeight; i++) {
                for (int j = 0; j < mapWidth; j++) {
                  codeData[i][j] = dis.readByte();                 
                   }
    } 
            inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            loadProgress += 5;
            this.repaint(); 
            this.serviceRepaints(); 
        }
         
        // The tile sheet is kept across levels, because clearLevelData does not null it. arrow3 is
        // only loaded into the cache here.
        if (tileImage == null) {
            ImageCache.load("map");
            tileImage = ImageCache.get("map");            
            ImageCache.load("arrow3");
            ImageCache.get("arrow3");             
            loadProgress += 5; 
            this.repaint(); 
            this.serviceRepaints(); 
        }
          
        // The players and their GUI animation are created once. Later levels skip this block,
        // because the players are static and never nulled.
        if (playerMale == null || playerFemale == null) {     
        try {           
          guiAnim = new Animation("/ani/gui.bin");
          ImageCache.load("circle");        
          ImageCache.load("gui");
          guiAnim.addImage(ImageCache.get("gui"));
          guiAnim.addImage(ImageCache.get("circle"));
        } catch (Exception e) {
          e.printStackTrace();
        }
        Player.loadAnimations();
        playerMale = new Player(this);
        playerFemale = new Player(this);
        loadProgress += 5; // 进度增加
        this.repaint(); // 重新绘制
        this.serviceRepaints(); // 处理
      }
        

        // The pool gets one Prop per table row minus two. That count fits when the table has
        // exactly one row for each player.
        if (sprites == null) {
          Prop.loadImages();
          sprites = new Prop[codeData.length - 2];
          for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new Prop();
          }
          spriteList = new NodeList(sprites);
          loadProgress += 5;
          
          for (int row = 0; row < codeData.length; row++) {
            // Table coordinates are tile units: column 2 gives x and column 1 gives y, each times
            // 16. For example, tile column 5 and row 10 become (80, 160).
            int spriteX = codeData[row][2] * 16; 
            int spriteY = codeData[row][1] * 16; 
            switch (codeData[row][0]) {
              case 1: {
                // Players are placed 31 px below the tile's top edge, unlike props, which use the
                // tile position as is.
                playerMale.spawn(1, spriteX, spriteY + 31, (byte)0);
                break;
              }

              case 2: {
                playerFemale.spawn(2, spriteX, spriteY + 31, (byte)0);
                break;
              }

              case 3: {
                Prop box = takeHeadSprite();
                box.spawn(3, spriteX, spriteY, (byte)0);
                break;
              }

              case 4: {
                Prop button = takeHeadSprite();
                button.spawn(4, spriteX, spriteY, (byte)0);
                break;
              }
              
              case 9: {
                Prop bridge = takeHeadSprite();
                bridge.spawn(9, spriteX, spriteY, (byte)0);
                break;
              }

              case 6: {
                Prop stone = takeHeadSprite();
                // Stones ignore their table row and start above the map, at minus a value from
                // TextUtil.randomInt(0, 500).
                stone.spawn(6, spriteX, -TextUtil.randomInt(0, 500), (byte)0);
                break;
              }

              case 7: {
                Prop needle = takeHeadSprite();
                needle.spawn(7, spriteX, spriteY, (byte)0);
                break;
              }

              case 8: {
                Prop spike = takeHeadSprite();
                spike.spawn(8, spriteX, spriteY, (byte)0);
                break;
              }

              case 11: {
                Prop spike = takeHeadSprite();
                spike.spawn(11, spriteX, spriteY, (byte)0);
                break;
              }

              case 10: {
                Prop fire = takeHeadSprite();
                // Fire ignores its table column and starts left of the map, at minus a value from
                // TextUtil.randomInt(0, 200).
                fire.spawn(10, -TextUtil.randomInt(0, 200), spriteY, (byte)0);
                break;
              }

              case 12: {
                Prop button = takeHeadSprite();
                button.spawn(12, spriteX, spriteY, (byte)0);
                break;
              }

              case 13: {
                Prop button = takeHeadSprite();
                button.spawn(13, spriteX, spriteY, (byte)0);
                break;
              }

              case 14: {
                Prop switchTrigger = takeHeadSprite();
                switchTrigger.spawn(14, spriteX, spriteY, (byte)0);
                break;
              }

              case 15: {
                Prop spike = takeHeadSprite();
                spike.spawn(15, spriteX, spriteY, (byte)0);
                break;
              }

              case 16: {
                Prop barrier = takeHeadSprite();
                barrier.spawn(16, spriteX, spriteY, (byte)0);
                break;
              }

              case 17: {
                Prop spike = takeHeadSprite();
                spike.spawn(17, spriteX, spriteY, (byte)0);
                break;
              }
            }
          }
          this.repaint(); 
          this.serviceRepaints();
        }
        
        // Level 1 resets all seven tutorial flags and creates the two dialogs once, each 230x45: A
        // at y 275 and B at y 5.
        switch (level) {
          case 1: {
            for (int i = 0; i < tutorialPending.length; i++) {
                tutorialPending[i] = true;
            }

            if (dialogA == null) {
                dialogA = new Typewriter(screenWidth - 10, 45);
                dialogA.setPosition(5, screenHeight - 45);
                dialogA.setText("在灾难和人祸交织的末日来临之时，曾经仁慈的神终于带着雷霆震怒向贪婪的人们要回过往赐予的一切。如今，试炼降临在每个人的身上。只有心中还保存着爱和希望的种子的人才有可能免于惩罚，被允许踏上通向诺亚方舟之路。   ");
            }

            if (dialogB == null) {
                dialogB = new Typewriter(screenWidth - 10, 45);
                dialogB.setPosition(5, 5);
                dialogB.setText("夏妮：我实在跑不动了，你自己快离开这里吧!    \n洛特：不！让我拉着你，我们一定要离开这地方!我不能扔下你!  \n");
            }
            break;
        }
          
        }
          

        // The bar fills partly from the load steps above and partly from renderProgressBar adding
        // 5 per paint. At 240 the arrow1 and arrow2 cache entries are unloaded and play starts.
        if (loadProgress >= screenWidth) {          
          ImageCache.unload("arrow1");
          ImageCache.unload("arrow2");
          System.gc();
            setState(BEGIN);
        }
        break;
      }

      // The players update only when the camera is not panning and no dialog is open. The props
      // update every frame regardless.
      case BEGIN: {
        if (cameraMode != 0 && !dialogAActive && !dialogBActive) {
          playerMale.update();
          playerFemale.update();
        }
        for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
          sprite.update();
        }

        // Level-1 tutorial. Each pending step waits for a position or animation condition, shows
        // its messages in order, and clears its flag after the last one finishes. The text checks
        // compare a dialog's text with the same literal given to setText, which tells which
        // message is current.
        if (level == 1) {
          switch (level) {
            case 1: {
              if (this.tutorialPending[0]) {
              // Step 0 opens the intro once both players stand at their start positions, the
              // female at x 0 and the male at x 16.
              if(playerFemale.x == 0 && playerMale.x == 16 && 
              this.dialogA.text == "在灾难和人祸交织的末日来临之时，曾经仁慈的神终于带着雷霆震怒向贪婪的人们要回过往赐予的一切。如今，试炼降临在每个人的身上。只有心中还保存着爱和希望的种子的人才有可能免于惩罚，被允许踏上通向诺亚方舟之路。   ")
              dialogAActive = true; 
              
              // The intro leads to the two-line exchange in the top box, which in turn leads to
              // the hand-holding hint in the bottom box.
              if (dialogAActive && dialogA.finished && 
              dialogA.text == "在灾难和人祸交织的末日来临之时，曾经仁慈的神终于带着雷霆震怒向贪婪的人们要回过往赐予的一切。如今，试炼降临在每个人的身上。只有心中还保存着爱和希望的种子的人才有可能免于惩罚，被允许踏上通向诺亚方舟之路。   ") {
              dialogAActive = false;
              dialogA.clearText();                 
              dialogBActive = true;
              } 
              if (dialogBActive && dialogB.finished && 
              dialogB.text == "夏妮：我实在跑不动了，你自己快离开这里吧!    \n洛特：不！让我拉着你，我们一定要离开这地方!我不能扔下你!  \n") {
              dialogBActive = false;
              dialogB.clearText();                  
              dialogAActive = true;
              dialogA.setText("走到夏妮旁边，按\"5\"键可以牵起夏妮的手，然后按\"4\"键或\"6\"键可以牵她的手一起跑。          "); 
              }
              if (dialogAActive && dialogA.finished && 
              dialogA.text == "走到夏妮旁边，按\"5\"键可以牵起夏妮的手，然后按\"4\"键或\"6\"键可以牵她的手一起跑。          ") {
              dialogAActive = false;
              dialogA.clearText();
              this.tutorialPending[0] = false; 
              } 
              } 
              if (this.tutorialPending[1]) {
              // Step 1 triggers at x 240 while the male is in state 33, once the top box has been
              // cleared. It puts him in state 29 with the heart clip on frame 1, and the open
              // dialog then pauses both players.
              if (this.playerMale.x == 240 && 
              this.dialogB.text == null && 
              this.playerMale.state == 33) {                  
              this.playerMale.state = 29;
              Player.heartAnimation.play(1);
              Player.heartAnimation.setFrame(1);
              dialogBActive = true; 
              this.dialogB.setText("洛特：我去把前面的箱子挪开。     \n"); 
              } 
              if (this.dialogBActive && 
              this.dialogB.finished && 
              this.dialogB.text == "洛特：我去把前面的箱子挪开。     \n") {
              this.dialogBActive = false;
              this.dialogAActive = true;
              this.dialogA.setText("牵手状态下不能执行攀爬、推重物等特殊动作，按\"5\"键可以把放开夏妮的手。    "); 
              } 
              if (this.dialogAActive && 
              this.dialogA.finished && 
              this.dialogA.text == "牵手状态下不能执行攀爬、推重物等特殊动作，按\"5\"键可以把放开夏妮的手。    ") {                 
              this.dialogAActive = false;
              this.dialogA.clearText();                 
              this.tutorialPending[1] = false; 
              } 
              } 
              if (this.tutorialPending[2]) {
              // Step 2, at x 288, lets go of the hand if it is held, placing the female 16 px
              // behind him. Its text is not cleared on completion, because step 3 checks for it.
              if (this.playerMale.x == 288 && this.dialogA.text == null) {
              if (this.playerMale.state == 3) {
              this.playerMale.state = 1;
              Player.manAnimation.play(1); 
              } 
              if (this.playerMale.state == 33) {
              this.playerMale.state = 1;
              Player.manAnimation.play(1);
              this.playerFemale.state = 51;
              Player.womanAnimation.play(1);
              this.playerFemale.x = this.playerMale.x - 16; 
              } 
              dialogAActive = true;  
              this.dialogA.setText("男主角靠近箱子的时候按\"5\"键可以推动箱子。     "); 
              } 
              if (this.dialogA.finished && this.dialogA.text == "男主角靠近箱子的时候按\"5\"键可以推动箱子。     ") {
              dialogAActive = false;
              this.tutorialPending[2] = false; 
              } 
              } 
              if (this.tutorialPending[3]) {
              // Step 3, at x 448, fires only while the step-2 message is still the bottom box's
              // text.
              if (this.playerMale.x == 448 && this.dialogA.text == "男主角靠近箱子的时候按\"5\"键可以推动箱子。     ") {
              if (this.playerMale.state == 3) {
              this.playerMale.state = 1;
              Player.manAnimation.play(1); 
              } 
              if (this.playerMale.state == 33) {
              this.playerMale.state = 29;
              Player.heartAnimation.play(1);
              Player.heartAnimation.setFrame(1); 
              } 
              dialogAActive = true; 
              this.dialogA.setText("按\"2\"键可以直接越过的障碍。   ");
              } 
              if (this.dialogAActive && this.dialogA.finished && this.dialogA.text == "按\"2\"键可以直接越过的障碍。   ") {
              dialogAActive = false;
              this.tutorialPending[3] = false; 
              } 
              } 
              if (this.tutorialPending[4]) {
              // Steps 4 to 6 wait for a given x and a finished animation clip (male clip 5, then
              // female clips 7 and 10). The != text check stops the message from restarting on
              // every frame while it plays.
              if (this.playerMale.x == 464 && 
              Player.manAnimation.animIndex == 5 && 
              Player.manAnimation.isDone() && 
              this.dialogA.text != "按\"1\"键可以召唤夏妮过来。   ") {
              this.playerMale.state = 1;
              Player.manAnimation.play(1);
              dialogAActive = true;
              this.dialogA.setText("按\"1\"键可以召唤夏妮过来。   "); 
              } 
              if (this.dialogAActive && 
              this.dialogA.finished && 
              this.dialogA.text == "按\"1\"键可以召唤夏妮过来。   ") {
              dialogAActive = false;
              this.tutorialPending[4] = false; 
              } 
              } 
              if (this.tutorialPending[5]) {
              if (this.playerFemale.x == 496 && 
              Player.womanAnimation.animIndex == 7 && 
              Player.womanAnimation.isDone() && 
              this.dialogB.text != "夏妮：太高了。我爬不上去   \n洛特：我来拉你。   \n") {
              this.dialogBActive = true;
              this.dialogB.setText("夏妮：太高了。我爬不上去   \n洛特：我来拉你。   \n"); 
              } 
              if (this.dialogBActive && this.dialogB.finished && 
              this.dialogB.text == "夏妮：太高了。我爬不上去   \n洛特：我来拉你。   \n") {
              this.dialogBActive = false;
              this.dialogAActive = true;
              this.dialogA.setText("你可以帮助夏妮越过障碍。靠近夏妮,然后按\"5\"键可以拉夏妮上来。    "); 
              } 
              if (this.dialogAActive && this.dialogA.finished && 
              this.dialogA.text == "你可以帮助夏妮越过障碍。靠近夏妮,然后按\"5\"键可以拉夏妮上来。    ") {
              this.dialogAActive = false;
              this.tutorialPending[5] = false; 
              } 
              } 
              if (this.tutorialPending[6]) {
              if (this.playerFemale.x == 800 && 
              Player.womanAnimation.animIndex == 10 && 
              Player.womanAnimation.isDone() && 
              this.dialogB.text != "夏妮：太高了。我下不去...\n洛特：不要怕，有我接着你。    \n") {
              this.dialogBActive = true;
              this.dialogB.setText("夏妮：太高了。我下不去...\n洛特：不要怕，有我接着你。    \n"); 
              } 
              if (this.dialogBActive && 
              this.dialogB.finished && 
              this.dialogB.text == "夏妮：太高了。我下不去...\n洛特：不要怕，有我接着你。    \n") {
              this.dialogBActive = false;
              this.dialogAActive = true;
              this.dialogA.setText("走到夏妮的下方，按\"5\"键可以接住从高处跳下的夏妮。    "); 
              } 
              if (this.dialogAActive && this.dialogA.finished && 
              this.dialogA.text == "走到夏妮的下方，按\"5\"键可以接住从高处跳下的夏妮。    ") {
              this.dialogAActive = false;
              // The last step clears both boxes.
              this.dialogB.clearText();
              this.dialogA.clearText();
              this.tutorialPending[6] = false;
              } 
              }
              break; 
            }
          }
          
          // tick resets to 0 on reaching 100, so it runs 0..99. Both 99 and the following 0 are
          // multiples of 3, so at each wrap the dialogs advance on two frames in a row.
          tick++;
          if (tick %100 == 0)
          tick = 0; 
          if (dialogAActive && tick %3 == 0) {
              dialogA.advance();
          }
          if (dialogBActive && tick %3 == 0) {
              dialogB.advance();
          }
        }
        break;
      }

      case LEVEL_SELECT: {
        // Each arrow plays to its end once and is then rewound for the next level change.
        if (leftArrowPlaying) {
          if (leftArrowAnim.isDone()) {
            leftArrowPlaying = false;
            leftArrowAnim.reset();
          } else {
            leftArrowAnim.tick();
          }
        }
        if (rightArrowPlaying) {
          if (rightArrowAnim.isDone()) {
            rightArrowPlaying = false;
            rightArrowAnim.reset();
          } else {
            rightArrowAnim.tick();
          }
        }
        break;
      }

      case CREDITS: {
        // The credits stay for 5 s after setState(CREDITS), then return to the menu.
        if (elapsedMillis() > 5000) {
          setState(MAINMENU);
        }
        break;
      }
    }
  }

  /**
   * Draws through renderState. Logic runs separately in render.
   */
  public final void paint(Graphics g) {
    renderState(g);
  }

  /**
   * Draws one frame of play and also does frame logic tied to drawing: it moves the camera, shows
   * dialogs, runs the separation countdown and checks the exit.
   */
  private void renderGame(Graphics g) {
    mapPixelW = mapData[0].length * 16;
    mapPixelH = mapData.length * 16;
    switch (cameraMode) {
      case 0: {
        // Mode 0 pans by up to 8 px per axis per frame and snaps when closer than that. For
        // example, from 100 toward 120 it goes 108, 116, then 120.
        if (cameraX > targetX) {
          if (cameraX >= targetX + 8) {
            cameraX -= 8;
          } else {
            cameraX = targetX;
          }
        } else if (cameraX <= targetX - 8) {
          cameraX += 8;
        } else {
          cameraX = targetX;
        }
        if (cameraY > targetY) {
          if (cameraY >= targetY + 8) {
            cameraY -= 8;
          } else {
            cameraY = targetY;
          }
        } else if (cameraY <= targetY - 8) {
          cameraY += 8;
        } else {
          cameraY = targetY;
        }
        // Once both axes arrive, following switches player: cameraModeNext 1 gives mode 2, and any
        // other value gives 1.
        if (cameraX == targetX && cameraY == targetY) {
          cameraMode = (cameraModeNext == 1) ? (byte)2 : (byte)1;
          cameraModeNext = cameraMode;
        }
        break;
      }

      case 1: {
        // Centres the view on the male player; for example, a centre x of 300 gives cameraX 180.
        cameraX = playerMale.getCenterX() - (viewWidth >> 1);
        cameraY = playerMale.getCenterY() - (viewHeight >> 1);
        break;
      }

      case 2: {
        cameraX = playerFemale.getCenterX() - (viewWidth >> 1);
        cameraY = playerFemale.getCenterY() - (viewHeight >> 1);
        break;
      }
    }
    
    // Clamps the view inside the map, left and top first, then right and bottom.
    if (cameraX < 0) {
      cameraX = 0;
    }
    if (cameraY < 0) {
      cameraY = 0;
    }
    if (cameraX + viewWidth > mapPixelW) {
      cameraX = mapPixelW - viewWidth;
    }
    if (cameraY + viewHeight > mapPixelH) {
      cameraY = mapPixelH - viewHeight;
    }
    
    
    // Visible tile range. >> binds more loosely than +, so right is ((cameraX + 240) >> 4) + 1.
    // With cameraX 100 that covers tiles 6 to 21, with the right bound exclusive, before the cap
    // at the map width.
    int left = cameraX >> 4;
    
    int top = cameraY >> 4;
    
    int right = (cameraX + viewWidth >> 4) + 1;
    
    int bottom = (cameraY + viewHeight >> 4) + 1;
    
    if (left < 0) {
      left = 0;
    }
    if (top < 0) {
      top = 0;
    }
    if (right > mapPixelW >> 4) {
      right = mapPixelW >> 4;
    }
    if (bottom > mapPixelH >> 4) {
      bottom = mapPixelH >> 4;
    }
    try {
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      
      for (int tileY = top; tileY < bottom; tileY++) {
        for (int tileX = left; tileX < right; tileX++) {
          // Tile value 1 is not drawn. Any other value v draws column v-1 of the horizontal tile
          // strip through a 16x16 clip; for example, v 3 draws the strip shifted 32 px left.
          if (mapData[tileY][tileX] != 1) {
            int screenTileX = tileX * 16 - cameraX;
            int screenTileY = tileY * 16 - cameraY;
            g.setClip(screenTileX, screenTileY, 16, 16);
            g.drawImage(tileImage, screenTileX - (mapData[tileY][tileX] - 1) * 16, screenTileY, Graphics.TOP | Graphics.LEFT);
          }
        }
      }
      g.setClip(0, 0, screenWidth, screenHeight);
      
      // Props are drawn only when they overlap the view, and then both players are drawn over
      // them.
      for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
        if (sprite.overlapsView(cameraX, cameraY, viewWidth, viewHeight)) {
          sprite.draw(g);
        }
      }
      g.setClip(0, 0, screenWidth, screenHeight);
      playerMale.draw(g);
      playerFemale.draw(g);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    g.setClip(0, 0, screenWidth, screenHeight);
    
    // Level 3 shows a one-time hint while the male player's x is in 864..880. It is drawn in a
    // bottom box and advanced one step per painted frame until finished.
    if (level == 3) {
        if (playerMale.x >= 864 && playerMale.x <= 880) {
            if (!machineHinted) {  
                if (dialogC == null) {
                    dialogC = new Typewriter(screenWidth - 10, 45);
                    dialogC.setPosition(5, screenHeight - 45);
                    dialogC.setText("踩上按钮才能消除机关。      ");
                }                  
               
                g.setColor(0x000000);
                g.fillRoundRect(0, screenHeight - 50 , screenWidth - 2 , 48 , 5, 5);
                g.setColor(0xffffff);
                g.drawRoundRect(0, screenHeight - 50 , screenWidth - 2, 48, 5, 5);                  
                dialogC.paint(g);
                    
                if (dialogC.finished) {
                    machineHinted = true;
                    dialogC = null;
                } else {
                    dialogC.advance();
                }
            }        
        }
    }

    
    // Tutorial dialogs are drawn only on level 1: A in a bottom box and B in a top box, each
    // 238x48 with rounded corners.
    if (level < 2) {
        if (dialogAActive) {
            g.setColor(0x000000); 
            g.fillRoundRect(0, screenHeight - 50 , screenWidth - 2 , 48 , 5, 5); 
            g.setColor(0xffffff); 
            g.drawRoundRect(0, screenHeight - 50 , screenWidth - 2, 48, 5, 5); 
            dialogA.paint(g); 
        }
        if (dialogBActive) {
            g.setColor(0x000000); 
            g.fillRoundRect(0, 0, screenWidth - 2, 48, 5, 5); 
            g.setColor(0xffffff); 
            g.drawRoundRect(0, 0, screenWidth - 2, 48, 5, 5); 
            dialogB.paint(g); 
        }
    } 
        
    // The countdown runs while the players are at least a screen width apart, or once it has
    // started, as long as the male is in a state below 28 and a level is active. It drops by one
    // per frame, so its 100 frames show 10 down to 0.
    if ((Math.abs(playerMale.x - playerFemale.x) >= viewWidth || deathCountdown < 100) && playerMale.state < 28 && levelActive) {
      if (deathCountdown > 0) {
        deathCountdown--;
      } else {
        // At zero, the loss animation plays 16 px beside the female player on her facing side:
        // clip 0, then clip 1 when she faces left or clip 2 when she faces right. When that ends
        // and no invulnerability remains, she is put in state 76 or 77, and the phase becomes -1
        // so the animation does not restart.
        g.setClip(0, 0, viewWidth, viewHeight);
        switch (playerFemale.facing) {
          case -1: {
            switch (deathAnimState) {
              case 0: {
                if (guiAnim.animIndex != 0) {
                  guiAnim.play(0);
                }
                guiAnim.draw(g, playerFemale.x - cameraX - 16, playerFemale.y - cameraY);
                if (guiAnim.isDone()) {
                  deathAnimState = 1;
                  guiAnim.play(1);
                } else {
                  guiAnim.tick();
                }
                break;
              }
              case 1: {
                guiAnim.draw(g, playerFemale.x - cameraX - 16, playerFemale.y - cameraY);
                if (guiAnim.isDone()) {
                  if (invincibleTicks == 0) {
                    deathAnimState = -1;
                    playerFemale.state = 76;
                  }
                } else {
                  guiAnim.tick();
                }
                break;
              }
            }
            break;
          }
          case 1: {
            switch (deathAnimState) {
              case 0: {
                if (guiAnim.animIndex != 0) {
                  guiAnim.play(0);
                }
                guiAnim.draw(g, playerFemale.x - cameraX + 16, playerFemale.y - cameraY);
                if (guiAnim.isDone()) {
                  deathAnimState = 2;
                  guiAnim.play(2);
                } else {
                  guiAnim.tick();
                }
                break;
              }
              case 2: {
                guiAnim.draw(g, playerFemale.x - cameraX + 16, playerFemale.y - cameraY);
                if (guiAnim.isDone()) {
                  if (invincibleTicks == 0) {
                    deathAnimState = -1;
                    playerFemale.state = 77;
                  }
                } else {
                  guiAnim.tick();
                }
                break;
              }
            }
        
            break;
          }
        }
      }
      g.setClip(0, 0, viewWidth, viewHeight);
      TextUtil.drawHighlightedText(g, TextUtil.smallFont, "死亡倒计时:" + deathCountdown / 10, 120, 0);
    }
    
    // Coming back within 16 px of the female player horizontally resets the countdown and the
    // animation phase.
    if (deathCountdown != 100 && playerMale.x >= playerFemale.x - 16 && playerMale.x <= playerFemale.x + 16) {
      deathCountdown = 100;
      deathAnimState = 0;
    }
    
    // A male in states 28..35 reaching the exit finishes the level. Otherwise both players must
    // each overlap the exit rectangle.
    if (playerMale.state >= 28 && playerMale.state <= 35 &&
      playerMale.overlapsRect(exitPos[0], exitPos[1], 16, 32)) { 
        // Below 10 unlocked levels, clearing the highest one unlocks the next, and the level
        // always advances; for example, level 3 with maxLevel 3 gives maxLevel 4 and level 4. With
        // all 10 unlocked, level 10 leads to the credits, and any other level returns to level
        // select without advancing.
        if (maxLevel < 10) {
            if(level == maxLevel){
            maxLevel++;
            }
            level++;              
            removeAllSprites();
            setState(LEVEL_SELECT);
        }
        
        else {
          
            if(level == 10){
              removeAllSprites();
              endTimer = 0;
              setState(CREDITS);
            }
            
            else {            
            removeAllSprites();
            setState(LEVEL_SELECT);
            }
        }
        
      // Level data is dropped so the next PROGRESSBAR reloads it. Returning here skips the second
      // exit check for this frame.
      clearLevelData();
      return;
    }
      
    if (playerMale.overlapsRect(exitPos[0], exitPos[1], 16, 32)
      && playerFemale.overlapsRect(exitPos[0], exitPos[1], 16, 32)) {
        
        if (maxLevel < 10) {
            if(level == maxLevel){
            maxLevel++;
            }
            level++;              
            removeAllSprites();
            setState(LEVEL_SELECT);
        }
        
        else {
          
            if(level == 10){
              removeAllSprites();
              endTimer = 0;
              setState(CREDITS);
            }
            else {              
            removeAllSprites();
            setState(LEVEL_SELECT);
            }
        }
        
            clearLevelData();
    }
  }

  /**
   * Drops the per-level grids, sprite pool and dialogs so PROGRESSBAR reloads them and restarts
   * the bar. The players and the tile sheet are kept and reused.
   */
  public final void clearLevelData() {
    loadProgress = 0;
    mapData = null;
    codeData = null;
    bondData = null;
    sprites = null;
    dialogA = null;
    dialogB = null;
  }
  
  /**
   * Draws the screen for the current state. States with empty cases draw nothing.
   */
  public final void renderState(Graphics g) {    
    switch (state) {
      case INITED: {
        renderBackdrop(g);
        break;
      }

      case LOGOS: {
        renderSplash(g);
        break;
      }

      case LOADINGIMAGE: {
        renderTitle(g);
        break;
      }

      case TITMENU: {
        renderTitleMenu(g);
        break;
      }

      case MAINMENU: {
        renderMainMenu(g);
        break;
      }

      case CONTINUE: {
        break;
      }

      case MOREGAME: {
        break;
      }

      case PROGRESSBAR: {
        renderProgressBar(g);
        break;
      }

      case CUSTOMER: {
        break;
      }

      case HELP: {
        renderHelp(g);
        break;
      }

      case ABOUT: {
        renderAbout(g);
        break;
      }

      case ASSISTANCE: {
        break;
      }

      case BEGIN: {
        renderGame(g);
        // Invulnerability counts down here, once per painted frame, and is shown in seconds as
        // ticks / 10.
        if (invincibleTicks > 0) {
          invincibleTicks--;
          g.setColor(0xeeeeee);
          g.drawString("无敌状态还剩：" + Integer.toString(invincibleTicks / 10) + "秒", 120, 20, Graphics.HCENTER | Graphics.TOP);
        }
        break;
      }

      case PLAYERSELECT: {
        break;
      }

      case ENDGAME: {
        break;
      }

      case LEVEL_SELECT: {
          renderLevelSelect(g);
          break;
      }


      case CREDITS: {
        renderCredits(g);
        break;
      }

      case SUB_MENU: {
        renderLoadingImage(g);
        break;

      }

      case NEW_CHEAT_MENU: {
        // Two-row option box at the bottom right; the selected row is light and the other grey.
        g.setColor(0x000000);
        g.fillRect(90, 270, 150, 50);
        String[] options = { "无敌模式", "取消死亡倒计时" };
        for (int i = 0; i < options.length; i++) {
          if (i == optionIndex) {
            g.setColor(0xeeeeee);
          } else {
            g.setColor(0x666666);
          }
          g.drawString(options[i], 165, 270 + i * 25, Graphics.HCENTER | Graphics.TOP);
        }
        break;
      }

      
      case EXITGAME: {
          
          renderExitConfirm(g);
        break;

      }

      case EXIT_MOREGAME: {
      renderMoreGames(g);   
        break;
      }

      case PAUSE: {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.drawString("游戏暂停", 120, 60, Graphics.HCENTER | Graphics.TOP);
        g.drawString("继续游戏", 40, 290, Graphics.HCENTER | Graphics.TOP);
        break;
      }

    }
  }

  /**
   * Runs one step of the splash sequence and draws its current frame. updateState watches
   * SplashCanvas.frameIndex to end it.
   */
  private void renderBackdrop(Graphics g) {
    backdrop.run();
    SplashCanvas.drawFrame(g);
  }

  /**
   * Text screen for the second exit step, with a choice label in each bottom corner.
   */
  private void renderMoreGames(Graphics g) {
      
    g.setClip(0, 0,  screenWidth, screenHeight);
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(0xffffff);
    
    g.drawString("更多精彩游戏", screenWidth / 2 , 120, Graphics.HCENTER | Graphics.BOTTOM);
    g.drawString("尽在游戏频道", screenWidth / 2 , 140, Graphics.HCENTER | Graphics.BOTTOM);
    g.drawString("wap.portal.example", screenWidth / 2 , 160, Graphics.HCENTER | Graphics.BOTTOM);    
    g.drawString("确定", 20, screenHeight - 30, 0);
    g.drawString("退出", screenWidth - 40, screenHeight - 30, 0);
  }

  /**
   * Exit confirmation text, with a choice label in each bottom corner.
   */
  private void renderExitConfirm(Graphics g) {
    g.setClip(0, 0,  screenWidth, screenHeight);
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(0xffffff);    
    g.drawString("确定退出游戏", screenWidth / 2 , 120, Graphics.HCENTER | Graphics.BOTTOM);
    g.drawString("是", 20, screenHeight - 30, 0);
    g.drawString("否", screenWidth - 40, screenHeight - 30, 0);
  }

  /**
   * Draws the two logo images centred at x 120, the second 50 px below the first one's bottom
   * edge.
   */
  private void renderSplash(Graphics g) {
    g.setClip(0, 0,  screenWidth, screenHeight);
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.drawImage(loImage, 120, 30, Graphics.HCENTER | Graphics.TOP);
    g.drawImage(gImage, 120, 80 + loImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
}
  
  /**
   * Centres bgImage on a white screen. bgImage must be set before SUB_MENU is shown.
   */
  private void renderLoadingImage(Graphics g) {
    g.setClip(0, 0,  screenWidth, screenHeight);
    g.setColor(0xffffff);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.drawImage(bgImage, (screenWidth - bgImage.getWidth()) / 2, (screenHeight - bgImage.getHeight()) / 2, 0);
}

  private void renderTitle(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.drawImage(titleImage, screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
    g.drawImage(pressImage, screenWidth / 2, screenHeight - 30, Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Same drawing as renderMainMenu, but without resetting the clip. menuX is still sliding here.
   */
  private void renderTitleMenu(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);    
    for (int i = 0; i < this.menuItems.length; i++) {
        if (this.menuItems[i][1] == "true") { 
            g.setColor(0xffffff);
        } else {
            g.setColor(88, 84, 83);
        }        
        g.setFont(TextUtil.defaultFont);
        g.drawString(this.menuItems[i][0], this.menuX, this.menuY + (i * 26), Graphics.HCENTER | Graphics.TOP);
    }    
  }

  private void renderMainMenu(Graphics g) {
      
    g.setClip(0, 0,  screenWidth, screenHeight);
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);    
    for (int i = 0; i < this.menuItems.length; i++) {
        if (this.menuItems[i][1] == "true") { 
            g.setColor(0xffffff);
        } else {
            g.setColor(88, 84, 83);
        }        
        g.setFont(TextUtil.defaultFont);
        g.drawString(this.menuItems[i][0], this.menuX, this.menuY + (i * 26), Graphics.HCENTER | Graphics.TOP);
    }    
  }

    /**
     * The clip starts at y 46, so text scrolled upward disappears under the title band. The
     * wrapped text begins at helpScroll.
     */
    private void renderHelp(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(0xffffff);
    g.setFont(TextUtil.smallFont);
    g.drawString("帮助", screenWidth / 2, 15, Graphics.HCENTER | Graphics.TOP);
    g.setClip(0, 46, screenWidth, screenHeight - 46);
    String helpText = "[游戏故事背景]：\n" + "在灾难和人祸交织的末日来临之时，曾经仁慈的神终于带着雷霆震怒向贪婪的人们要回过往赐予的一切。如今，试炼降临在每个人的身上。只有心中还保存着爱和希望的种子的人才有可能免于惩罚，被允许踏上通向诺亚方舟之路。\n[使用规则]：\n这是一款极富挑战的迷宫逃生游戏。洛特必须带着夏妮越过各种机关，到达终点才能取得胜利。途中，柔弱的夏妮需要强壮的洛特一路的帮助。如果洛特离开夏妮时间过长，则夏妮随时会受到危险而发生不测。因此在闯关时，尽量考虑到女主角的停顿点才能有效地通关。\n[操作方法]：\n游戏中\n数字键4：控制主角向左移动。\n数字键6：控制主角向右移动。\n数字键2：控制主角向上攀爬。\n数字键1：召唤女主角接近。\n数字键5：拉住/松开女主角的手。\n左软键：返回主界面菜单。\n菜单中\n数字键5：返回主菜单";
    TextUtil.drawWrappedText(helpText, TextUtil.smallFont, 0, helpScroll, screenWidth, g);
  }

  private void renderAbout(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(0xffffff);
    g.setFont(TextUtil.smallFont);
    g.drawString("关于", screenWidth / 2, 15, Graphics.HCENTER | Graphics.TOP);
    g.setClip(0, 46, screenWidth, screenHeight - 46);
    String aboutText = 
    "开发商：\n示例软件开发有限公司\n代理商\n示例发行科技有限公司\n客服电话：\n0000-00000000\nsupport@studio.example\nwww.studio.example\nwap.studio.example\n";
    TextUtil.drawWrappedText(aboutText, TextUtil.smallFont, 0, helpScroll, screenWidth, g);
  }

  /**
   * Each paint adds 5 until the width reaches 240, so the 1 px bar at y 275 fills within 48 paints
   * even without the load steps.
   */
  private void renderProgressBar(Graphics g){
    if (loadProgress < screenWidth)
        loadProgress += 5;
    g.setColor(0xff0000);
    g.fillRect(0, screenHeight - 45, loadProgress, 1);
  }

  /**
   * The arrows sit on either side of the centre, with the level number over 10 between them.
   */
  private void renderLevelSelect(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);

    leftArrowAnim.draw(g, screenWidth / 2  - 40, screenHeight / 2 + 30);
    rightArrowAnim.draw(g, screenWidth / 2 + 27, screenHeight / 2 + 30);
    
    TextUtil.drawOutlinedText(g, TextUtil.largeFont, 
    level + "/10", 
    screenWidth / 2,
    screenHeight / 2 + 30 + (6 - TextUtil.largeFont.getHeight() / 2), "true");
    TextUtil.drawOutlinedText(g, TextUtil.largeFont, "选 择 关 卡", screenWidth / 2, screenHeight - 35, "true");
  }

  /**
   * The lines fade from white toward near black: endTimer 0 draws 255, after 10 paints the grey
   * value is 205, and from 50 paints on it stays at 5.
   */
  private void renderCredits(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);
    if (endTimer < 250) {
      endTimer += 5;
    }
    g.setColor(255 - endTimer, 255 - endTimer, 255 - endTimer);
    g.setFont(TextUtil.defaultFont);
    for (int i = 0; i < StoryText.lines.length; i++) {
      g.drawString(StoryText.lines[i], screenWidth / 2, 40 + i * 18, Graphics.HCENTER | Graphics.TOP);
    }
  }

  /**
   * Takes a node from spriteList and casts it to Prop. The pool was filled only with Prop objects,
   * so the cast holds.
   */
  public static final Prop takeHeadSprite() {
    return (Prop) spriteList.acquire();
  }

  public static final void releaseSprite(Sprite sprite) {
    spriteList.release(sprite);
  }

  /**
   * Reads next before releasing each node, because release may relink it.
   */
  public final void removeAllSprites() {
    for (Sprite node = spriteList.start, next; node != null; node = next) {
      next = node.next;
      releaseSprite(node);
    }
  }

  /**
   * Decides whether nothing supports the sprite: it returns false when a tile with bit 0 set, or a
   * supporting prop, lies just under it, and true otherwise. For the female in states 70 or 71,
   * and for kind-3 props, a landing also changes their state.
   */
  public static final boolean isFalling(Sprite s) {
    switch (s.kind) {
      case 1:
      case 2: {
        switch (s.state) {
          case 0:
          case 1:
          case 28:
          case 29:
          case 32:
          case 33:
          case 50:
          case 51:
          case 52:
          case 53:
          case 12:
          case 13: {
                
            // Probes at x, x+5, x+10 and x+15, 8 px below y, against the floor bit and against
            // props of kinds 3, 4, 9, 12, 13 and 14.
            for (int i = s.x; i < s.x + 16; i += 5) {
              if (isSolidTile(i, s.y + 8, 0)) {
                return false;
              }
              for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
                
                switch (sprite.kind) {
                  case 3:
                  case 4:
                  case 9:
                  case 12:
                  case 13:
                  case 14: {
                    if (sprite.contains(i, s.y + 8)) {
                      return false;
                    }
                    break;
                  }
                }
              }              
            }
            
            return true;
          }

          case 2:
          case 3: {
            // States 2 and 3 probe at x, x+8 and x+16 instead.
            for (int i = s.x; i <= s.x + 16; i += 8) {
              if (isSolidTile(i, s.y + 8, 0)) {
                return false;
              }
              for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
                switch (sprite.kind) {
                  case 3:
                  case 4:
                  case 9:
                  case 12:
                  case 13:
                  case 14: {
                    if (sprite.contains(i, s.y + 8)) {
                      return false;
                    }
                    break;
                  }
                }
              }
            }
            return true;
          }

          // These player states never count as falling.
          case 16:
          case 17:
          case 18:
          case 19:
          case 20:
          case 21:
          case 24:
          case 25:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
          case 10:
          case 11:
          case 30:
          case 31:
          case 34:
          case 35:
          case 74:
          case 75:
          {
            return false;
          }
          
          case 68:                
          case 69:
          case 54:
          case 55:
          case 56:
          case 57:
          case 58:
          case 59:
          case 60:
          case 61:
          case 62:
          case 63:
          case 64:
          case 65:
          case 66:
          case 67: 
          case 76: 
          case 77: {
                    return false;
            
          }                  
            
          // States 70 and 71 land on a floor tile or a kind-3 prop, switching to 52 when facing
          // left or 53 when facing right.
          case 70:
          case 71: {
            for (int i = s.x; i < s.x + 16; i += 5) {
              if (isSolidTile(i, s.y + 8, 0)) {
                switch (s.facing) {
                  case -1: {
                    s.state = 52;
                    break;
                  }
                  case 1: {
                    s.state = 53;
                    break;
                  }
                }
                return false;
              }
              for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
                switch (sprite.kind) {
                  case 3: {
                    if (sprite.contains(i + 1, s.y + 8)) {
                      switch (s.facing) {
                        case -1: {
                          s.state = 52;
                          break;
                        }
                        case 1: {
                          s.state = 53;
                          break;
                        }
                      }
                      return false;
                    }
                    break;
                  }
                }
              }
            }
            return true;
          }
        }
        break;
      }
      // Kind-3 props probe 22 px below y. Resting on another support prop snaps a prop in state 3
      // to 16 px above it and sets state 0. If nothing is found, the method ends with true.
      case 3: {
        for (int i = s.x; i <= s.x + 15; i += 5) {
          if (isSolidTile(i, s.y + 16 + 6, 0)) {
            return false;
          }
          for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
            switch (sprite.kind) {
              case 3:
              case 4:
              case 12:
              case 13:
              case 14: {
                if (sprite.overlaps(s) && sprite != s) {
                  if (s.state == 3) {
                    s.y = sprite.y - 16;
                  }
                  s.state = 0;
                  return false;
                }
                break;
              }
            }
          }
        }
        break;
      }
    }
    return true;
  }
  
  /**
   * For moving states, checks the column just left of the sprite over its height (y down to y-30
   * every 5 px) against tile bit 3, and a kind-3 prop at (x-1, y-8). Hitting a prop also snaps the
   * sprite to the prop's right edge. The listed blocked states return false, and any other state
   * returns true without probing.
   */
  public static final boolean canMoveLeft(Sprite s) {
    switch (s.state) {
      case 0:
      case 1:
      case 28:
      case 29:
      case 32:
      case 2:
      case 52: {
        for (int i = s.y; i >= s.y - 31; i -= 5) {
          if (isSolidTile(s.x - 1, i, 3)) {
            return false;
          }
        }
        for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
          switch (sprite.kind) {
            case 3: {
              if (sprite.contains(s.x - 1, s.y - 8)) {
                s.x = sprite.x + 16;
                return false;
              }
              break;
            }
          }
        }
        break;
      }

      case 8:
      case 4:
      case 5:
      case 6:
      case 7:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 16:
      case 17:      
      case 30:
      case 31:
      case 34:
      case 35: {
        return false;
      }
    }
    return true;
  }

  /**
   * Mirror of canMoveLeft: it probes column x+16 against bit 1 and snaps the sprite to 16 px left
   * of a blocking prop.
   */
  public static final boolean canMoveRight(Sprite s) {
    switch (s.state) {
      case 0:
      case 1:
      case 3:
      case 28:
      case 29:
      case 33:
      case 53: {
        for (int i = s.y; i >= s.y - 31; i -= 5) {
          if (isSolidTile(s.x + 16, i, 1)) {
            return false;
          }
        }
        for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
          switch (sprite.kind) {
            case 3: {
              if (sprite.contains(s.x + 16, s.y - 8)) {
                s.x = sprite.x - 16;
                return false;
              }
              break;
            }
          }
        }
        break;
      }

      case 8:
      case 4:
      case 5:
      case 6:
      case 7:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 16:
      case 17:
      case 30:
      case 31:
      case 34:
      case 35: {
        return false;
      }
    }
      return true;
  }

  /**
   * Pushes a kind-3 prop in the facing direction if it can move. The prop must not be in state 3,
   * no other sprite may sit just beyond it, no wall bit may be set there, and the female player
   * must not stand in its path. On success the pusher is placed against the prop, and the prop
   * gets state 1 when pushed left or 2 when pushed right.
   */
  public static final boolean tryPushBox(Sprite s) {
    switch (s.facing) {
      case -1: {
        for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
          switch (sprite.kind) {
            case 3: {
              if (sprite.contains(s.x - 8, s.y - 8)) {
                if (sprite.state == 3) {
                  sprite.state = 3;
                  return false;
                }
                for (Sprite other = spriteList.start; other != null; other = other.next) {
                  if (sprite != other && other.contains(sprite.x - 1, sprite.y)) {
                    return false;
                  } 
                }
                if (isSolidTile(sprite.x - 1, sprite.y + 8, 3)) {
                  return false;
                }
                // Refuses when the moved prop would reach the female player standing left of the
                // male.
                if (sprite.x - 1 <= playerFemale.x + 16 && playerFemale.x < playerMale.x) {
                  return false;
                }
                s.x = sprite.x + 16;
                sprite.state = 1;
                return true;
              }
              break;
            }
          }
        }
        break;
      }

      case 1: {
        for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
          switch (sprite.kind) {
            case 3: {
              if (sprite.contains(s.x + 24, s.y - 8)) {
                if (sprite.state == 3) {
                  sprite.state = 3;
                  return false;
                }
                for (Sprite other = spriteList.start; other != null; other = other.next) {
                  // On the right side, a prop already touching another sprite is snapped flush
                  // against it and stopped.
                  if (sprite != other && other.contains(sprite.x + 16, sprite.y)) {
                    sprite.x = other.x - 16;
                    sprite.state = 0;
                    return false;
                  }
                }
                if (isSolidTile(sprite.x + 24, sprite.y + 8, 1)) {
                  return false;
                }
                if (sprite.x + 16 >= playerFemale.x && playerFemale.x > playerMale.x) {
                  return false;
                }
                s.x = sprite.x - 16;
                sprite.state = 2;
                return true;
              }
              break;
            }
          }
        }
        break;
      }
    }
    // Also false when facing is neither -1 nor 1, or when no prop is in reach.
    return false;
  }

  /**
   * Looks up one collision bit of the tile under pixel (px, py). x at or left of 0, and anything
   * past the right or bottom edge, counts as solid, while y at or above 0 counts as open. For
   * example, flags 9 (binary 1001) make a tile solid for bits 0 and 3 but not for bit 1.
   */
  public static final boolean isSolidTile(int px, int py, int facingOffset) {
    if (px <= 0) {
      return true;
    }
    if (py <= 0) {
      return false;
    }
    if (px >= bondData[0].length << 4 || py >= bondData.length << 4) {
      return true;
    }
    // Pixels map to tiles by >> 4; for example, (40, 100) reads bondData[6][2].
    int collisionFlags = bondData[py >> 4][px >> 4];
    if ((collisionFlags & 1 << facingOffset) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Applies one frame of rules to a sprite. For players, hazards, pressure props and the move code
   * chosen in update decide the next state; for kind-3 props only falling is handled, and other
   * kinds are left alone.
   */
  public static final void updateSprite(Sprite s) {
    if (s.isPlayer()) {
      // Clamped to 0 so the tile lookups below never take a negative index.
      if (s.x <= 0) {
        s.x = 0;
      }
      if (s.y <= 0) {
        s.y = 0;
      }
      // A player whose top-left pixel is in map tile 0x40 or 0x49 dies unless invulnerable: the
      // male enters state 24 (left) or 25 (right), and the female enters 76 or 77.
      if ((mapData[s.y >> 4][s.x >> 4] == 0x40 || mapData[s.y >> 4][s.x >> 4] == 0x49) && invincibleTicks == 0) {
        switch (s.kind) {
          case 1: {
            switch (s.facing) {
              case 1: {
                s.state = 25;
                return;
              }

              case -1: {
                s.state = 24;
                return;
              }
            }
            break;
          }

          case 2: {
            switch (s.facing) {
              case -1: {
                s.state = 76;
                return;
              }

              case 1: {
                s.state = 77;
                return;
              }
            }
            break;
          }
        }
      }
      // Enabled props touching the player: kinds 12, 4 and 9 switch to state 1, and 12 also sets
      // every kind-15 prop, and 4 every kind-7 prop, to state 1. Kinds 13 and 14 remove every
      // kind-11 or kind-16 prop from play.
      for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
        switch (sprite.kind) {
          case 12: {
            if (sprite.enabled && sprite.overlaps(s)) {
              sprite.state = 1;
              for (Sprite needle = spriteList.start; needle != null; needle = needle.next) {
                switch (needle.kind) {
                  case 15: {
                    needle.state = 1;
                    break;
                  }
                }
              }
            }
            break;
          }
          case 13: {
            if (sprite.enabled && sprite.overlaps(s)) {
              sprite.state = 1;
              // next is read before release, as in removeAllSprites.
              for (Sprite spike = spriteList.start; spike != null;) {
                Sprite next = spike.next;
                if (spike.kind == 11) {
                  releaseSprite(spike);
                }
                spike = next;
              }
            }
            break;
          }

          case 14: {
            if (sprite.enabled && sprite.overlaps(s)) {
              sprite.state = 1;
              for (Sprite barrier = spriteList.start; barrier != null;) {
                Sprite next = barrier.next;
                if (barrier.kind == 16) {
                  releaseSprite(barrier);
                }
                barrier = next;
              }
            }
            break;
          }

          case 9: {
            if (sprite.overlaps(s) && sprite.enabled) {
              sprite.state = 1;
            }
            break;
          }
          case 4: {
            if (sprite.enabled && sprite.overlaps(s)) {
              sprite.state = 1;
              for (Sprite needle = spriteList.start; needle != null; needle = needle.next) {
                switch (needle.kind) {
                  case 7: {
                    needle.state = 1;
                    break;
                  }
                }
              }
            }
            break;
          }
          // Hazard kinds kill on overlap unless the player is invulnerable. The female is spared
          // while in states 56..67.
          case 15:
          case 16:
          case 17:
          case 11:
          case 6:
          case 7:
          case 8: {
            if (invincibleTicks > 0) {
              break;
            }
            switch (s.kind) {
              case 1: {
                if (sprite.overlaps(s) && sprite.enabled) {
                  switch (s.facing) {
                    case 1: {
                      s.state = 25;
                      return;
                    }

                    case -1: {
                      s.state = 24;
                      return;
                    }
                  }
                }
                break;
              }

              case 2: {
                if (sprite.overlaps(s) && sprite.enabled
                  && (s.state < 56 || s.state > 67)) {
                  switch (s.facing) {
                    case -1: {
                      s.state = 76;
                      return;
                    }

                    case 1: {
                      s.state = 77;
                      return;
                    }
                  }
                }
              }
            }
            break;
          }

          // Kind 10 also spares the male in states 4..11 and 34..35.
          case 10: {
            if (invincibleTicks > 0) {
              break;
            }
            switch (s.kind) {
              case 1: {
                if (sprite.overlaps(s) && sprite.enabled
                  && (s.state < 4 || s.state > 11)
                  && (s.state < 34 || s.state > 35)) {
                  switch (s.facing) {
                    case 1: {
                      s.state = 25;
                      return;
                    }

                    case -1: {
                      s.state = 24;
                      return;
                    }
                  }
                }
                break;
              }

              case 2: {
                if (sprite.overlaps(s) && sprite.enabled
                  && (s.state < 56 || s.state > 67)) {
                  switch (s.facing) {
                    case 1: {
                      s.state = 77;
                      return;
                    }

                    case -1: {
                      s.state = 76;
                      return;
                    }
                  }
                }
              }
            }
            break;
          }
        }
      }
      switch (s.kind) {
        case 1: {
          // A falling male stops moving. If he was holding hands (28 or 32 facing left, 29 or 33
          // facing right), the female is put down on his far side: on his right when he faces
          // left, on his left when he faces right. He then enters fall state 12 or 13.
          if (isFalling(s)) {
            s.move = 0;
            
            switch (s.facing) {
              case -1: {
                if (s.state == 28 || s.state == 32) {
                  playerFemale.state = 50;
                  playerFemale.x = playerMale.x + 16;
                }
                s.state = 12;
                return;
              }
              case 1: {
                if (s.state == 29 || s.state == 33) {
                  playerFemale.state = 51;
                  playerFemale.x = playerMale.x - 16;
                }
                s.state = 13;
                return;
              }
              
            }
            return;
          }
          switch (s.move) {
            case -2: {
              // Climb: findGroundStep gives the ledge height, which maps to a climb state per
              // facing, left/right: 16 gives 4/5, 32 gives 6/7, 48 gives 8/9 and 64 gives 10/11. A
              // result of 0 leaves the state unchanged.
              switch (findGroundStep(s)) {
                case 16: {
                  switch (s.facing) {
                    case 1: {
                      s.state = 5;
                      break;
                    }
                    case -1: {
                      s.state = 4;
                      break;
                    }
                  }
                  return;
                }

                case 64: {
                  switch (s.facing) {
                    case 1: {
                      s.state = 11;
                      break;
                    }
                    case -1: {
                      s.state = 10;
                      return;
                    }
                  }
                  return;
                }

                case 32: {
                  switch (s.facing) {
                    case 1: {
                      s.state = 7;
                      break;
                    }
                    case -1: {
                      s.state = 6;
                      return;
                    }
                  }
                  return;
                }

                case 48: {
                  switch (s.facing) {
                    case 1: {
                      s.state = 9;
                      break;
                    }
                    case -1: {
                      s.state = 8;
                      return;
                    }
                  }
                }

              }
              return;
            }

            // Action key facing left: a successful push enters state 20, first putting the female
            // down if holding. Otherwise the landing states play out: 12 goes to 16, 16 goes to 0
            // when the man clip ends, and 20 goes to 0. The later checks can then take the hand,
            // let it go, or start helping the female.
            case 5: {
              switch (s.facing) {
                case -1: {
                  if (tryPushBox(s)) {
                    if (s.state == 28) {
                      playerFemale.state = 50;
                      playerFemale.x = playerMale.x + 16;
                    }
                    s.state = 20;
                  } else {
                    switch (s.state) {
                      case 12: {
                        s.state = 16;
                        break;
                      }
                      case 16: {
                          if (Player.manAnimation.isDone()) {
                              s.state = 0;
                            } else {
                            Player.manAnimation.tick();
                          }
                          break;
                        }
                      case 20: {
                        s.state = 0;
                        break;
                      }
                    }
                  }
                  
                  // Taking the hand needs the male idle in state 0 and the female in 50 or 51,
                  // within 16 px and at the same y. The male steps 16 px left when there is no
                  // room on his right or a drop lies beside him.
                  if (playerMale.state == 0 && keyAction != -100
                    && (playerFemale.state == 50 || playerFemale.state == 51)
                    && playerMale.x >= playerFemale.x - 16
                    && playerMale.x <= playerFemale.x + 16 
                    && playerMale.y == playerFemale.y) {                    
                    if (!tryStepSideways(s, 1)) {
                      s.x -= 16;
                    } else if (measureGap(s, 1) != 0) {
                      s.x -= 16;
                    }
                    if (playerFemale.state == 51) {
                      if (playerMale.x > playerFemale.x) {
                        s.state = 29;
                      } else {
                        s.state = 28;
                      }
                    } else {
                      s.state = 28;
                    }
                  }
                  // Letting go: once the heart clip has finished, another action in state 28 puts
                  // the female down 16 px to his right at his height.
                  if (s.state == 28 && Player.heartAnimation.isDone() && keyAction != -100) {
                    Player.heartAnimation.reset();
                    s.state = 0;
                    playerFemale.state = 50;
                    playerFemale.x = playerMale.x + 16;
                    playerFemale.y = playerMale.y;
                  }
                  // Female states 57, 59, 61 and 66, with the male 8 px left to 16 px right of
                  // her, start state 30. States 67 and 60, with him 0 to 32 px right of her, start
                  // 34. Either way the male snaps to her position.
                  if ((playerFemale.state == 57 || playerFemale.state == 59
                    || playerFemale.state == 61 || playerFemale.state == 66)
                    && keyAction != -100 && playerMale.x >= playerFemale.x - 8
                    && playerMale.x <= playerFemale.x + 16 
                    && playerMale.y == playerFemale.y) {
                    s.state = 30;
                    playerMale.x = playerFemale.x;
                    playerMale.y = playerFemale.y;
                  }
                  if ((playerFemale.state == 67 || playerFemale.state == 60)
                    && keyAction != -100 && playerMale.x >= playerFemale.x
                    && playerMale.x <= playerFemale.x + 32) {
                    s.state = 34;
                    playerMale.x = playerFemale.x;
                    playerMale.y = playerFemale.y;
                  }
                  break;
                }
                // Facing right mirrors the left case, using states 21, 13 to 17 to 1, 29, 31 and
                // 35.
                case 1: {
                  if (tryPushBox(s)) {
                    if (s.state == 29) {
                      playerFemale.state = 51;
                      playerFemale.x = playerMale.x - 16;
                    }
                    s.state = 21;
                  } else {
                    switch (s.state) {
                      case 13: {
                        s.state = 17;
                        break;
                      }
                      case 17: {
                          if (Player.manAnimation.isDone()) {
                            s.state = 1;
                          } else {
                            Player.manAnimation.tick();
                          }
                          break;
                        }
                      case 21: {
                        s.state = 1;
                        break;
                      }
                    }
                  }
                  if (playerMale.state == 1 && keyAction != -100
                    && (playerFemale.state == 50 || playerFemale.state == 51)
                    && playerMale.x >= playerFemale.x - 16
                    && playerMale.x <= playerFemale.x + 16 
                    && playerMale.y == playerFemale.y) {
                    if (!tryStepSideways(s, -1)) {
                      s.x += 16;
                    } else if (measureGap(s, -1) != 0) {
                      s.x += 16;
                    }
                    if (playerFemale.state == 50 && playerMale.x < playerFemale.x) {
                      s.state = 28;
                    } else {
                      s.state = 29;
                    }
                  }
                  if (s.state == 29 && Player.heartAnimation.isDone() && keyAction != -100) {
                    Player.heartAnimation.reset();
                    s.state = 1;
                    playerFemale.state = 51;
                    playerFemale.x = playerMale.x - 16;
                    playerFemale.y = playerMale.y;
                  } 
                  if ((playerFemale.state == 56 || playerFemale.state == 58
                    || playerFemale.state == 60 || playerFemale.state == 67)
                    && keyAction != -100 && playerMale.x >= playerFemale.x - 32
                    && playerMale.x <= playerFemale.x - 8
                    && playerMale.y == playerFemale.y) {
                    s.state = 31;
                    playerMale.x = playerFemale.x;
                    playerMale.y = playerFemale.y;
                  }
                  if ((playerFemale.state == 66 || playerFemale.state == 61)
                    && keyAction != -100 && playerMale.x >= playerFemale.x - 32
                    && playerMale.x <= playerFemale.x) {
                    s.state = 35;
                    playerMale.x = playerFemale.x;
                    playerMale.y = playerFemale.y;
                  }
                  break;
                }
              }
              return;
            }

            // Moving left while holding hands enters 32, first stepping 16 px left when there is
            // no room on the right; moving alone enters 2. When blocked, states 4, 6, 8, 10, 30,
            // 31, 34 and 35 are kept, holding states fall back to 28 with the heart clip, and
            // anything else goes to idle 0.
            case -1: {
              if (canMoveLeft(s)) {
                if (s.state == 28 || s.state == 29 || s.state == 32
                  || s.state == 33) {
                  if (!tryStepSideways(s, 1))
                    playerMale.x -= 16;
                  s.state = 32;
                } else {
                  s.state = 2;
                }
              } else if (playerMale.state == 4 || playerMale.state == 6
                || playerMale.state == 8 || playerMale.state == 10
                || playerMale.state == 34 || playerMale.state == 35
                || playerMale.state == 30 || playerMale.state == 31) {
                return;
              } else if (s.state == 28 || s.state == 29 || s.state == 32) {
                s.state = 28;
                Player.heartAnimation.play(0);
                Player.heartAnimation.setFrame(1);
                break;
              } else {
                s.state = 0;
              }
              return;
            }
            // No move finishes transitional states. Landings 16 and 17 tick the man clip until it
            // ends. Walking states 2 and 3 become idle states 0 and 1, falls 12 and 13 become
            // landings 16 and 17, pushes 20 and 21 end, and holding walks 32 and 33 become holding
            // idles 28 and 29.
            case 0: {
              switch (s.state) {
                case 16:
                  if (Player.manAnimation.isDone()) {
                    s.state = 0;
                  } else {
                    Player.manAnimation.tick();
                  }
                  return;
                case 17: {
                  if (Player.manAnimation.isDone()) {
                    s.state = 1;
                  } else {
                    Player.manAnimation.tick();
                  }
                  return;
                }
                case 2: {
                  s.state = 0;
                  break;
                }
                case 3: {
                  s.state = 1;
                  break;
                }
                case 12: {
                  s.state = 16;
                  return;
                }
                case 13: {
                  s.state = 17;
                  return;
                }
                case 20: {
                  s.state = 0;
                  return;
                }
                case 21: {
                  s.state = 1;
                  return;
                }
                case 32: {
                  s.state = 28;
                  Player.heartAnimation.play(0);
                  Player.heartAnimation.setFrame(1);
                  return;
                }
                case 33: {
                  s.state = 29;
                  Player.heartAnimation.play(1);
                  Player.heartAnimation.setFrame(1);
                  return;
                }
              }
              return;
            }
            
            // Mirror of the left move, using states 33 and 3, bit 1 and a step to the right.
            case 1: {
              if (canMoveRight(s)) {
                if (s.state == 28 || s.state == 29 || s.state == 32
                  || s.state == 33) {
                  if (!tryStepSideways(s, -1))
                    playerMale.x += 16;
                  s.state = 33;
                } else {
                  s.state = 3;
                }
              } else if (playerMale.state == 5 || playerMale.state == 7
                || playerMale.state == 9 || playerMale.state == 11
                || playerMale.state == 34 || playerMale.state == 35
                || playerMale.state == 30 || playerMale.state == 31) {
                return;
              } else if (s.state == 28 || s.state == 29 || s.state == 33) {
                s.state = 29;
                Player.heartAnimation.play(1);
                Player.heartAnimation.setFrame(1);
                break;
              } else {
                s.state = 1;
              }
              return;
            }

            // Call: unless holding hands (28 or 29), the male enters 18 when he is at least 16 px
            // right of the female, or 19 when at least 32 px left of her. Closer than that,
            // nothing changes.
            case 8: {
              if (s.state == 28 || s.state == 29) {
                break;
              }
              if (s.x >= playerFemale.x + 16) {
                s.state = 18;
                break;
              }
              if (s.x <= playerFemale.x - 32) {
                s.state = 19;
                break;
              }
              return;
            }
          }
          return;
        }
            
        case 2: {
          // A falling female enters 70 or 71, depending on her facing.
          if (isFalling(s)) {
            switch (s.facing) {
              case -1: {
                s.state = 70;
                return;
              }
              case 1: {
                s.state = 71;
                return;
              }
              
            }
            return;
          }
          // While walking (52 or 53), chooseStep picks the next step. Facing left, heights 16..64
          // climb through 54, 56, 58 and 60, drops -16, -32, -48 and -64 go to 68, 62, 64 and 66,
          // and 0 keeps walking.
          if (s.state == 52 || s.state == 53) {
            switch (s.facing) {
              case -1: {
                switch (chooseStep(s)) {
                  case 16:
                    s.state = 54;
                    return;
                  case 32:
                    s.state = 56;
                    return;
                  case 48:
                    s.state = 58;
                    return;
                  case 64:
                    s.state = 60;
                    return;
                    
                    case -16:
                    s.state = 68;
                    return;
                    case -32:
                    s.state = 62;
                    return;
                    case -48:
                    s.state = 64;
                    return;
                    case -64:
                    s.state = 66;
                    return;
                  case 0: {
                    s.state = 52;
                    return;
                  }
                }
                return;
              }
              case 1: {
                switch (chooseStep(s)) {
                  case 16: {
                    s.state = 55;
                    return;
                  }

                  case 32: {
                    s.state = 57;
                    return;
                  }

                  case 48: {
                    s.state = 59;
                    return;
                  }

                  case 64: {
                    s.state = 61;
                    return;
                  }

                  
                  // Facing right, drops first move her one tile right, then -16 gives 69, -32
                  // gives 63, -48 gives 65 and -64 gives 67. A value matching no case, such as -80
                  // from findLedgeDist, leaves the state unchanged.
                  case -16: {
                    s.x += 16;
                    s.state = 69;
                    return;
                  }

                  case -48: {
                    s.x += 16;
                    s.state = 65;
                    return;
                  }

                  case -32: {
                    s.x += 16;
                    s.state = 63;
                    return;
                  }

                  case -64: {
                    s.x += 16;
                    s.state = 67;
                    return;
                  }

                  // Level ground facing right keeps her walking only while canMoveRight allows;
                  // otherwise she stops in 51.
                  case 0: {
                    if (canMoveRight(s)) {
                      s.state = 53;
                    } else {
                      s.state = 51;
                    }
                    return;
                  }
                }
                return;
              }
            }
          }
          return;
        }
      }
      return;
    }
    // Kind-3 props are in state 3 while falling and 0 otherwise.
    switch (s.kind) {
      case 3: {
        if (isFalling(s)) {
          s.state = 3;
          return;
        }
        s.state = 0;
        break;
      }
      
    }
  }

  /**
   * Picks the female's next step height. When she can move on, she climbs if the male is higher on
   * screen (smaller y) and otherwise measures the drop ahead; when she is blocked, she measures a
   * climb. A facing other than ±1 returns 1000. canMoveLeft and canMoveRight may snap x as a side
   * effect.
   */
  public static final int chooseStep(Sprite s) {
    switch (s.facing) {
      case -1: {
        if (canMoveLeft(s)) {
          if (playerMale.y < playerFemale.y) {
            return findGroundStep(s);
          }
          return findLedgeDist(s);
        }
        return findGroundStep(s);
      }
        case 1: {
              if (canMoveRight(s)) {
          if (playerMale.y < playerFemale.y) {
            return findGroundStep(s);
          }
          return findLedgeDist(s);
                }
                return findGroundStep(s);
            }
        }
    return 1000;
  }
  
  /**
   * Returns the height, 16..64, of the nearest wall or kind-3 prop beside the sprite that it can
   * climb, or 0. Rows are probed top-down at y-63, y-47, y-31 and y-15, so the first solid row
   * gives the height. For example, with y 159 and a wall whose top row is at 128, it returns 32
   * and sets y to 127. On success x and y are snapped onto the ledge.
   */
  public static final byte findGroundStep(Sprite s) {
    // Holding states 28 and 29 and states 4..11 always give 0.
    if (s.state == 28 || s.state == 29 || (s.state >= 4 && s.state <= 11))
      return 0;
    byte groundStep = 64;
    switch (s.facing) {
      case -1: {
        for (int i = s.y + 1 - 64; i < s.y + 1; i += 16) {
          if (isSolidTile(s.x - 1, i, 3) && isSolidTile(s.x - 1, i, 0)) {
            // Facing left, a wall is taken only when the sprite is at least 16 px inside the
            // view's left edge; otherwise that row is skipped.
            if (s.x >= cameraX + 16) {
              s.y = i - 1;
              // x snaps to the right edge of the probed tile; for example, x 48 probes column 47
              // in tile 2 and stays 48.
              s.x = ((s.x - 1 >> 4) << 4) + 16;
              return groundStep;
            }
          }

        for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
          switch (sprite.kind) {
            case 3: {
              if (sprite.contains(s.x - 1, i)) {
                if (groundStep != 0) {
                  s.x = sprite.x + 16;
                  s.y = i - 1;
                }
                return groundStep;
              }
              break;
              }
            }
          }
          groundStep -= 16;
        
        }
        break;
      }
      case 1: {
        groundStep = 64;
        for (int i = s.y + 1 - 64; i < s.y + 1; i += 16) {
          if (isSolidTile(s.x + 16, i, 1) && isSolidTile(s.x + 16, i, 0)) {
            // Facing right, the sprite must be more than 32 px from the view's right edge. x snaps
            // to the start of the probed tile; for example, 40 becomes 48.
            if (s.x < cameraX + viewWidth - 32) {
              s.x = s.x + 16 >> 4 << 4;
              s.y = i - 1;
              return groundStep;
            }
          }

        for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
          switch (sprite.kind) {
            case 3: {
              if (sprite.contains(s.x + 16, i)) {
                if (groundStep != 0) {
                  s.x = sprite.x;
                  s.y = i - 1;
                }
                return groundStep;
              }
              break;
              }
            }
          }
          groundStep -= 16;
        
        }
        break;
      }
    }
    return 0;
  }
  
   /**
    * Measures the drop ahead as 0 or a negative multiple of 16. It probes y+1, y+17 and so on to
    * y+65 in the column just beyond the sprite, and returns minus the depth of the first floor
    * tile or kind 3 or 9 prop. For example, a floor two rows down gives -32, and no support in
    * range gives -80. Tile probes at or below mapPixelH are skipped.
    */
   public static final int findLedgeDist(Sprite s) {
    byte ledgeDist = 0;
    switch (s.facing) {
      case 1: {
        for (int i = s.y + 1; i <= s.y + 1 + 64; i += 16) {
          if (i < mapPixelH && isSolidTile(s.x + 16, i, 0)) {
            return ledgeDist;
          }
          for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
                    switch (sprite.kind) {
            case 9:
            case 3: {
                        if (sprite.contains(s.x + 16, i)) {
                return ledgeDist;
              }
              break;
            }
          }
          }
          ledgeDist -= 16;
        }
        break;
      }
      case -1: {
        for (int i = s.y + 1; i <= s.y + 1 + 64; i += 16) {
          if (i < mapPixelH && isSolidTile(s.x - 1, i, 0)) {
            return ledgeDist;
          }
          for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
                    switch (sprite.kind) {
            case 9:
            case 3: {
                        if (sprite.contains(s.x - 1, i)) {
                return ledgeDist;
              }
              break;
            }
          }
        }
          ledgeDist -= 16;
      }
      }
    }
    return ledgeDist;
  }
  
  /**
   * Like findLedgeDist, but probing columns x+24 or x-8 and only kind-3 props. 0 means ground
   * right beside the sprite, and updateSprite uses a nonzero result to shift the male away before
   * taking the hand.
   */
  public static final int measureGap(Sprite s, int direction) {
    int gap = 0;
    switch (direction) {
      case 1: {
        for (int i = s.y + 1; i <= s.y + 1 + 64; i += 16) {
          if (i < mapPixelH && isSolidTile(s.x + 24, i, 0)) {
            return gap;
          }
          for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
                    switch (sprite.kind) {
            case 3: {
                        if (sprite.contains(s.x + 24, i)) {
                return gap;
              }
              break;
            }
          }
          }
          gap -= 16;
        }
        break;
      }
      case -1: {
        for (int i = s.y + 1; i <= s.y + 1 + 64; i += 16) {
          if (i < mapPixelH && isSolidTile(s.x - 8, i, 0)) {
            return gap;
          }
          for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
                    switch (sprite.kind) {
            case 3: {
                        if (sprite.contains(s.x - 8, i)) {
                return gap;
              }
              break;
            }
          }
          }
          gap -= 16;
        }
        break;
      }
    }
    return gap;
  }
  
  /**
   * Checks for room one tile over: column x+30 against bit 1, or x-16 against bit 3, over the
   * sprite's height, plus a kind-3 prop, which snaps x next to it. True means the space is free,
   * and a direction other than ±1 also gives true.
   */
  public static final boolean tryStepSideways(Sprite s, int direction) {
      switch (direction) {
        case 1: {
          for (int i = s.y; i >= s.y - 31; i -= 5) {
            if (isSolidTile(s.x + 30, i, 1)) {
              return false;
            }
          }
          for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
                    switch (sprite.kind) {
            case 3: {
                        if (sprite.contains(s.x + 30, s.y - 8)) {
                s.x = sprite.x - 16;
                return false;
              }
              break;
            }
          }
          }
          break;
        }
        case -1: {
          for (int i = s.y; i >= s.y - 31; i -= 5) {
            if (isSolidTile(s.x - 16, i, 3)) {
              return false;
            }
          }
          for (Sprite sprite = spriteList.start; sprite != null; sprite = sprite.next) {
                    switch (sprite.kind) {
            case 3: {
                        if (sprite.contains(s.x - 16, s.y - 8)) {
                s.x = sprite.x + 16;
                return false;
              }
              break;
            }
          }
          }
          break;
        }
      }
      
      return true;
  }
}
