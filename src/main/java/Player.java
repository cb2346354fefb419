/*
 * Runs the man (kind 1) and the woman (kind 2) as two state machines that share static animations
 * and read and write each other's state, position and facing through GameScreen's static fields.
 * update() applies a state's movement, calls GameScreen.updateSprite(this) and uses setFrame to
 * pick the animation sequence for that state. draw() renders at camera-relative coordinates, ticks
 * the animation and, when a one-shot sequence is done, moves to the follow-up state, retargets the
 * camera or calls restartGame. Man states above 25 play heartAnimation, which shows both
 * characters, so the woman is not drawn then. loadAnimations must run before spawn, update, draw
 * or setFrame, since they use the static animations without null checks.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Player sprite for both the man and the woman. Each of them is driven by a
 * state machine: act() applies the movement of the current state and draw()
 * plays its animation and moves on to the next state.
 */
public final class Player extends Sprite {
    // images

    /**
     * Man animation.
     */
    public static Animation manAnimation;
    
    /**
     * Woman animation.
     */
    public static Animation womanAnimation;
    
    /**
     * Animation of the man and the woman together.
     */
    public static Animation heartAnimation;
    
    /**
     * Shared by every Player and set only by the first constructor call; later parents are
     * ignored. draw() uses it to call restartGame when an ending sequence finishes.
     */
    private static GameScreen game;
    
    /**
     * Only the first Player built supplies the parent; a later Player with a different GameScreen
     * still reports to the first one.
     */
    public Player(GameScreen parent) {        
        // store a reference to the parent
        if (game == null) {
            game = parent;
        }
    }
    
    /**
     * Acts on GameScreen.playerMale whichever sprite calls it: if the man is in a combined state
     * above 25, he is forced into end state 24 (facing -1) or 25 (facing 1). draw() calls it each
     * frame while an end sequence (24, 25, 76, 77) is still playing.
     */
    public final void adjustState() {

        // put the man into the end state (24 or 25) that matches his direction
        if (GameScreen.playerMale.state > 25) {
            // A facing other than -1 or 1 leaves the man's state unchanged.
            switch(GameScreen.playerMale.facing) {
                case -1:
                    GameScreen.playerMale.state = 24;
                    break;
                case 1:
                   GameScreen.playerMale.state = 25;
                   break;
                default: break;
            }  
        }
    }
    
    // places the man (1) or the woman (2) and sets the state they start in
    public final void spawn(int spriteType, int startX, int startY, byte direction) {
        // The base spawn runs first, so the facing and state chosen below override whatever it
        // sets.
        super.spawn(spriteType, startX, startY, direction);
        
        // Kind 1 starts facing left in standing state 0; kind 2 starts facing right in state 51,
        // which in update() also locks the camera into mode 1. Other kinds get only the base
        // spawn.
        switch(spriteType) {
            case 1:
                facing = -1;

                state = 0;
                manAnimation.play(0);
                manAnimation.play(1);
                break;
            case 2:
                facing = 1;

                state = 51;
                manAnimation.play(1);
                break;
            default: break;
        }
    }
    
    /**
     * Loads the shared animations once.
     */
    public static final void loadAnimations() {
        // Everything is built in one try, so an exception in any load or addImage is printed and
        // stops the remaining animations from being built.
        try {
            // manAnimation doubles as the loaded flag, so repeated calls (for example, one per
            // level) do no work after the first successful start.
            if (manAnimation != null) {
                return;
            }
            
            manAnimation = new Animation("/ani/man.bin");
            ImageCache.load("man1");
            ImageCache.load("man2");
            manAnimation.addImage(ImageCache.get("man1"));
            manAnimation.addImage(ImageCache.get("man2"));
            
            
            // ImageCache.load must run before ImageCache.get for the same name; each animation
            // adds images in a fixed order.
            womanAnimation = new Animation("/ani/woman.bin");
            ImageCache.load("woman");
            womanAnimation.addImage(ImageCache.get("woman"));


            // The combined animation reuses the cached "man1" and "woman" images, so those must
            // already be loaded above; only "heart" is new here.
            heartAnimation = new Animation("/ani/coo.bin");
            ImageCache.load("heart");
            heartAnimation.addImage(ImageCache.get("man1"));
            heartAnimation.addImage(ImageCache.get("woman"));
            heartAnimation.addImage(ImageCache.get("heart"));   

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // moves the sprite and picks the animation for the current state
    public final void update() {
        
        // Kinds other than 1 and 2 do nothing here; states not listed in a switch keep the current
        // sequence and position.
        switch (kind) {

            // man
            case 1:
                // Called before the state switch, so the state handled below is whatever
                // updateSprite leaves.
                GameScreen.updateSprite(this);
                // update based on state
                switch(state) {
                    case 0:
                        setFrame(0);
                        break;
                    case 1:
                        setFrame(1);
                        break;
                    case 2: 
                        // Walks left 8 pixels per update while x is positive; once x reaches 0 or
                        // less the man falls back to standing-left state 0. State is set before
                        // setFrame so setFrame picks from manAnimation.
                        if (x > 0) {
                            x = x - 8;                          
                            setFrame(2);
                        } else {
                            state = 0;
                            setFrame(0);
                        }
                        break;
                    // Walks right while x < mapPixelW - 16. With a map 320 wide: x 296 becomes
                    // 304, then 304 is not below 304, so the state drops to standing-right 1.
                    case 3:
                        // keep inside the map
                        if (x < GameScreen.mapPixelW - 16) {
                            x = x + 8;                            
                            setFrame(3);                            
                        } else {
                            state = 1;
                            setFrame(1);                            
                        }
                        break;
                    case 4:                   
                        setFrame(4);                                                   
                        break;
                    case 5:                   
                        setFrame(5);                                                   
                        break;
                    case 6: 
                        setFrame(6);                                                                         
                        break;
                    case 7: 
                        setFrame(7);                                                                         
                        break;
                    // From state 8 on, state and sequence numbers differ: 8–11 play sequences
                    // 18–21, and states 16–21 play 10–15.
                    case 8:                   
                        setFrame(18);                                                   
                        break;
                    case 9:                   
                        setFrame(19);                                                   
                        break;
                    case 10:                   
                        setFrame(20);                                                   
                        break;    
                    case 11:                   
                        setFrame(21);                                                   
                        break;   
                    // States 12 and 13 move the man 8 pixels down per update with no bound here;
                    // something else must change the state to stop it.
                    case 12:                   
                        y += 8;
                        setFrame(8);                                                   
                        break;
                    case 13:                   
                        setFrame(9);   
                        y += 8;                                                  
                        break;     
                    case 16:                   
                        setFrame(10);                                                   
                        break;    
                    case 17:                   
                        setFrame(11);                                                   
                        break;                                                                                                                                                                       
                    case 18:                   
                        setFrame(12);                                                   
                        break;
                    case 19:                   
                        setFrame(13);                                                   
                        break;
                    // Moves left 4 pixels per update with no check against 0, unlike state 21,
                    // which stops at mapPixelW - 32.
                    case 20:          
                        x -= 4;
                        setFrame(14);                                                   
                        break;
                    case 21:
                        if (x < GameScreen.mapPixelW - 32) {
                            x+=4;
                        }
                        setFrame(15);                                                   
                        break;
                    // The end states clear move so the man stops while draw() plays the sequence
                    // through to restartGame.
                    case 24:
                        setFrame(16);                                                   
                        move = 0;
                        break;
                    case 25:
                        setFrame(17);                                                   
                        move = 0;
                        break;  
                    // In combined states 28 and 29, the woman's x is pinned 16 pixels right or
                    // left of the man each update. Since state is above 25, setFrame selects from
                    // heartAnimation.
                    case 28:
                        GameScreen.playerFemale.x = x + 16;
                        setFrame(0);
                        break;  
                    case 29:
                        GameScreen.playerFemale.x = x - 16;
                        setFrame(1);
                        break;     
                    // Holds until the combined sequence is done, then splits the pair: the man
                    // returns to standing state 0, shifted 16 right, the woman goes to state 51,
                    // and heartAnimation is reset for next use.
                    case 30:
                        setFrame(2);   
                        if (heartAnimation.isDone() ) {
                            state = 0;
                            x += 16;
                            GameScreen.playerFemale.state = 51;
                            heartAnimation.reset();
                        } else {
                            heartAnimation.tick();
                        }                                                
                        break;   
                    // Mirror of state 30 to the right-facing side: the man shifts 24 left into
                    // state 1, and the woman shifts 16 left into state 50.
                    case 31:
                        setFrame(3);
                        if (heartAnimation.isDone() ) {
                            state = 1;
                            x -= 24;
                            GameScreen.playerFemale.state = 50;
                            GameScreen.playerFemale.x -= 16;
                            heartAnimation.reset();
                        } else {
                            heartAnimation.tick();
                        }
                        break;  
                    // Walks the pair left 8 pixels per update, with the woman kept 16 pixels to
                    // the man's right; at x <= 0 it switches to state 28, and because state is set
                    // first, setFrame(0) plays from heartAnimation.
                    case 32:
                        if (x > 0) {
                            x = x - 8; 
                            GameScreen.playerFemale.x = x + 16;
                            setFrame(4);
                            heartAnimation.tick();  
                        } else {
                            state = 28;
                            setFrame(0);
                            heartAnimation.play(1);
                        }
                        break;              
                     // Walks the pair right, with the woman 16 pixels to the man's left; at the
                     // map edge x stops changing but the state stays 33.
                     case 33:
                        // keep inside the map
                        if (x < GameScreen.mapPixelW - 16) {
                            x = x + 8;
                            GameScreen.playerFemale.x = x - 16;
                        } 
                        setFrame(5);
                        heartAnimation.tick();  
                        break;  
                     // When the combined sequence ends, both characters drop 64 pixels and split
                     // as in state 30.
                     case 34:
                        setFrame(6);
                        if (heartAnimation.isDone()) {
                            state = 0;
                            x += 16;
                            y += 64;
                            GameScreen.playerFemale.state = 51;
                            GameScreen.playerFemale.y += 64;                            
                            heartAnimation.reset();                             
                        } else {
                            heartAnimation.tick();
                        }
                        break;  

                     case 35:
                        setFrame(7);
                        if (heartAnimation.isDone()) {
                            state = 1;
                            x -= 32;
                            y += 64;
                            GameScreen.playerFemale.state = 50;
                            GameScreen.playerFemale.x -= 16;
                            GameScreen.playerFemale.y += 64;                            
                            heartAnimation.reset();                            
                        } else {
                            heartAnimation.tick();
                        }  
                        break;                  
                }
                break;
            
              // woman
              case 2:
                GameScreen.updateSprite(this);                  
                // update based on state     
                switch(state) {
                    case 50: 
                        setFrame(0);
                        break;
                    // Standing right in state 51 forces the camera into mode 1, writing both
                    // fields only when the current mode differs.
                    case 51: 
                        setFrame(1);
                        if (GameScreen.cameraMode != 1) {
                            GameScreen.cameraMode = 1;
                            GameScreen.cameraModeNext = 1;
                        }
                        break;
                    // Walks left 8 per update until she is within 16 pixels right of the man or x
                    // reaches 0. For example, with the man at 100 she stops once x is 116 or less,
                    // then stands in state 50 with camera mode 1.
                    case 52: 
                        setDirection(-1, -1);
                        if (x > GameScreen.playerMale.x + 16 && x > 0) {
                            x -=  8;
                            
                        } else {
                            state = 50;
                            GameScreen.cameraMode = 1;
                            GameScreen.cameraModeNext = 1;
                           
                        }
                        setFrame(2);
                        break;
                    // Walks right toward the man until x is no longer below man.x - 16 or reaches
                    // mapPixelW - 32, then stands in state 51.
                    case 53:
                        setDirection(1, 1);
                        if (x < GameScreen.playerMale.x - 16 && x < GameScreen.mapPixelW - 32) {
                            x += 8;
                           
                        } else {
                            state = 51;
                            GameScreen.cameraMode = 1;
                            GameScreen.cameraModeNext = 1;
                        }
                        setFrame(3);
                        break;
                    case 54:
                        setFrame(4);
                        break;  
                    case 55:
                        setFrame(5);
                        break; 
                    case 56:
                        setFrame(6);
                        break;   
                    case 57:
                        setFrame(7);
                        break;                            
                    case 58:
                       setFrame(8);
                        break; 
                    case 59:
                       setFrame(9);
                        break; 
                    case 60:
                       setFrame(20);
                        break; 
                    case 61:
                       setFrame(21);
                        break; 

                    case 62:
                        setFrame(11);
                        break;    
                    case 63:
                        setFrame(10);
                        break;   
                    case 64:
                        setFrame(23);
                        break;    
                    case 65:
                        setFrame(22);
                        break; 
                    case 66:                                         
                        setFrame(11);
                        break;    
                    case 67:                                         
                        setFrame(10);
                        break;                                                             
                    case 68:   
                        setFrame(12);
                        break;
                    case 69:
                        setFrame(13);
                        break;                                                  
                    // States 70 and 71, reached from 68 and 69 in draw(), move her 8 pixels down
                    // per update until something else changes her state.
                    case 70:                    
                        y+=8;
                        setFrame(14);
                        break;
                    case 71:
                        y+=8;
                        setFrame(15);
                        break;  
                    case 76:
                        setFrame(18);
                        break;
                    case 77:
                        setFrame(19);
                        break;                                                                                                                                                                               
                }
                break;
        }      
    }
    
    /**
     * Draws the sprite and advances its animation and state.
     */
    public final void draw(Graphics g) { 
               
        // Draws first and then advances: looping states only tick, while one-shot states wait for
        // isDone() before switching state, so a transition takes effect on the next update.
        switch (kind) {
        
            // man
            case 1:
                // states above 25 are drawn with the combined animation
                if (state <= 25) {
                    // World coordinates become screen coordinates by subtracting the camera
                    // offset. In combined states, heartAnimation renders both characters from the
                    // man's position.
                    manAnimation.draw(g, x - GameScreen.cameraX, y - GameScreen.cameraY);                         
                } else {
                    heartAnimation.draw(g, x - GameScreen.cameraX, y - GameScreen.cameraY); 
                }
                
                // update based on state. 设置游戏状态，并画出状态的图形
                switch(state) {
                    // Looping states (standing, walking, states 20 and 21) tick forever and never
                    // finish here.
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 20:
                    case 21:
                        manAnimation.tick();                                     
                        break;
                    // One-shot actions facing left: when done, return to standing-left 0 and shift
                    // x 16 pixels left, presumably to undo offset drawing in those sequences.
                    case 4:
                    case 6:
                    case 8:
                    case 10:
                        if (manAnimation.isDone()) {
                            state = 0;
                            x = x - 16;
                        } else { 
                            manAnimation.tick();                                     
                        }
                        break;
                    // Right-facing counterparts return to standing-right 1 with no position shift.
                    case 5:
                    case 7:
                    case 9:
                    case 11:
                        if (manAnimation.isDone()) {
                            state = 1;
                        } else { 
                            manAnimation.tick();                                     
                        }
                        break;
                   // When sequence 18 finishes, the man stands facing left, the camera goes to
                   // mode 0 and is aimed at the woman, and she is sent walking right (state 53)
                   // toward him.
                   case 18:
                        if (manAnimation.isDone()) {
                           facing = -1;
                            GameScreen.cameraMode = 0;                    
                            state = 0;
                            manAnimation.play(0);
                            // Her listed states are one-shot actions that must finish first; only
                            // outside them is she redirected.
                            if (GameScreen.playerFemale.state != 56 &&
                                GameScreen.playerFemale.state != 57 &&
                                GameScreen.playerFemale.state != 58 &&
                                GameScreen.playerFemale.state != 59 &&
                                GameScreen.playerFemale.state != 60 &&
                                GameScreen.playerFemale.state != 61 &&
                                GameScreen.playerFemale.state != 64 &&
                                GameScreen.playerFemale.state != 65 &&
                                GameScreen.playerFemale.state != 66 &&
                                GameScreen.playerFemale.state != 67 ) {
                                GameScreen.playerFemale.facing = 1;
                                GameScreen.playerFemale.state = 53;
                            }

                        // set the camera to center on the character
                        GameScreen.targetX = GameScreen.playerFemale.getCenterX() - (GameScreen.viewWidth >> 1);
                        // Target centers the view on her center point. For example, a center x of
                        // 50 with viewWidth 176 gives 50 - 88 = -38, which the clamp below turns
                        // into 0.
                        GameScreen.targetY = GameScreen.playerFemale.getCenterY() - (GameScreen.viewHeight >> 1);

                        // clamp the camera to the boundaries of the map
                        if (GameScreen.targetX < 0) {
                            GameScreen.targetX = 0;
                        }

                        if (GameScreen.targetY < 0) {
                            GameScreen.targetY = 0;
                        }

                        // The right and bottom clamps run after the left and top ones, so on a map
                        // smaller than the view the target ends negative rather than at 0.
                        if (GameScreen.targetX + GameScreen.viewWidth > GameScreen.mapPixelW) {
                            GameScreen.targetX = GameScreen.mapPixelW - GameScreen.viewWidth;
                        }

                        if (GameScreen.targetY + GameScreen.viewHeight > GameScreen.mapPixelH) {
                            GameScreen.targetY = GameScreen.mapPixelH - GameScreen.viewHeight;
                        }                      
                    } else {
                        manAnimation.tick();                                     
                    }
                    break;
                // Mirror of state 18: the man ends facing right in state 1, and the woman is sent
                // walking left (state 52) unless she is mid-action.
                case 19:
                     if (manAnimation.isDone()) {
                        facing = 1;
                        GameScreen.cameraMode = 0;                        
                        state = 1;
                        manAnimation.play(1);
                        if (GameScreen.playerFemale.state != 56 &&
                            GameScreen.playerFemale.state != 57 &&
                            GameScreen.playerFemale.state != 58 &&
                            GameScreen.playerFemale.state != 59 &&
                            GameScreen.playerFemale.state != 60 &&
                            GameScreen.playerFemale.state != 61 &&
                            GameScreen.playerFemale.state != 64 &&
                            GameScreen.playerFemale.state != 65 &&
                            GameScreen.playerFemale.state != 66 &&
                            GameScreen.playerFemale.state != 67 ) {
                            GameScreen.playerFemale.facing = -1;
                            GameScreen.playerFemale.state = 52;
                        }

                         // set the camera to center on the character
                        GameScreen.targetX = GameScreen.playerFemale.getCenterX() - (GameScreen.viewWidth >> 1);
                        GameScreen.targetY = GameScreen.playerFemale.getCenterY() - (GameScreen.viewHeight >> 1);

                        // clamp the camera to the boundaries of the map
                        if (GameScreen.targetX < 0) {
                            GameScreen.targetX = 0;
                        }

                        if (GameScreen.targetY < 0) {
                            GameScreen.targetY = 0;
                        }

                        if (GameScreen.targetX + GameScreen.viewWidth > GameScreen.mapPixelW) {
                            GameScreen.targetX = GameScreen.mapPixelW - GameScreen.viewWidth;
                        }

                        if (GameScreen.targetY + GameScreen.viewHeight > GameScreen.mapPixelH) {
                            GameScreen.targetY = GameScreen.mapPixelH - GameScreen.viewHeight;
                        }
                    } else {
                        manAnimation.tick();                                     
                    }
                    break;  
                    // End states wait for the sequence to finish and then restart the game; while
                    // playing they keep calling adjustState so a combined man state is folded back
                    // into 24 or 25.
                    case 24:
                        if (manAnimation.isDone()) {
                            game.restartGame();          
                        } else {
                            adjustState();
                            manAnimation.tick();
                        }
                        break;
                    case 25:
                        if (manAnimation.isDone()) {
                            game.restartGame();                    
                        } else {
                            adjustState();
                            manAnimation.tick();
                        }
                        break;                                                                                                                                                                                                                        
                    // Combined standing states tick heartAnimation only until it is done, so the
                    // last frame stays shown.
                    case 28:
                    case 29:
                        if (!heartAnimation.isDone() ) {
                             heartAnimation.tick();
                        }
                        break;    
                }
                break;
            
              // woman
              case 2:
                  // While the man is in a combined state, heartAnimation already shows her, so
                  // drawing womanAnimation too would show her twice. She still ticks and changes
                  // state below.
                  if (GameScreen.playerMale.state <= 25) {
                    womanAnimation.draw(g, x - GameScreen.cameraX, y - GameScreen.cameraY);                           
                  }
                  // update based on state              
                switch(state) {
                    // Standing and walking states loop; their movement and stop conditions live in
                    // update().
                    case 50:
                    case 51:
                    case 52:
                    case 53:                    
                        womanAnimation.tick();                                     
                        break;
                    // After this left-facing one-shot she shifts 16 left and resumes walking left
                    // (52); the right-facing version below resumes walking right (53).
                    case 54:                   
                        if (womanAnimation.isDone()) {
                            x = x - 16;
                            state = 52;
                        } else {
                            womanAnimation.tick();                                     
                        }
                        break;  
                    case 55:                   
                        if (womanAnimation.isDone()) {
                            state = 53;
                        } else {
                            womanAnimation.tick();                                     
                        }
                        break;                        
                    // These actions end without a state change; she keeps the finished sequence
                    // until update() or another sprite moves her on. If the camera was in mode 2,
                    // it returns to mode 0, aimed at the man.
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                    case 61:
                    case 66:
                    case 67:                    
                        if (womanAnimation.isDone()) {
                            // Same centering and clamping as the man's states 18 and 19, but with
                            // the man as target.
                            if (GameScreen.cameraMode == 2) {
                                GameScreen.cameraMode = 0;
                                // set the camera to center on the character
                                GameScreen.targetX = GameScreen.playerMale.getCenterX() - (GameScreen.viewWidth / 2);
                                GameScreen.targetY = GameScreen.playerMale.getCenterY() - (GameScreen.viewHeight  / 2);

                                // clamp the camera to the boundaries of the map
                                if (GameScreen.targetX < 0) {
                                    GameScreen.targetX = 0;
                                }

                                if (GameScreen.targetY < 0) {
                                    GameScreen.targetY = 0;
                                }

                                if (GameScreen.targetX + GameScreen.viewWidth > GameScreen.mapPixelW) {
                                    GameScreen.targetX = GameScreen.mapPixelW - GameScreen.viewWidth;
                                }

                                if (GameScreen.targetY + GameScreen.viewHeight > GameScreen.mapPixelH) {
                                    GameScreen.targetY = GameScreen.mapPixelH - GameScreen.viewHeight;
                                }        
                            }                             
                        } else {
                            womanAnimation.tick();    
                        }
                        break;            
                    // After these actions she drops 32 pixels (48 for 64 and 65) and resumes
                    // walking; the left-facing states also shift x 16 left.
                    case 62:
                        if (womanAnimation.isDone()) {
                            x -= 16;
                            y += 32;
                            state = 52;                            
                        } else {
                            womanAnimation.tick();    
                        }
                        break; 
                    case 63:
                        if (womanAnimation.isDone()) {
                            state = 53;
                            y += 32;
                        } else {
                            womanAnimation.tick();    
                        }
                        break; 
                    case 64:
                        if (womanAnimation.isDone()) {
                            x -= 16;
                            y += 48;
                            state = 52;                            
                        } else {
                            womanAnimation.tick();    
                        }
                         break;  
                    case 65:
                        if (womanAnimation.isDone()) {
                            state = 53;
                            y += 48;
                        } else {
                            womanAnimation.tick();    
                        }
                        break;                                  
                    // Moving up 8 pixels as this ends offsets the first 8-pixel fall of state 70
                    // or 71 in update().
                    case 68:
                        if (womanAnimation.isDone()) {
                            state = 70;
                            x-=16;
                            y-=8;
                        } else {
                            womanAnimation.tick();
                        }
                        break;
                    case 69:
                        if (womanAnimation.isDone()) {
                            state = 71;
                            y-=8;
                        } else {
                            womanAnimation.tick();
                        }
                        break; 
                   // Her end sequences also restart the game when done, and call adjustState like
                   // the man's.
                   case 76:
                        if (womanAnimation.isDone()) {
                            game.restartGame();          
                        } else {
                           adjustState();
                            womanAnimation.tick();
                        }
                        break;
                    case 77:
                        if (womanAnimation.isDone()) {
                            game.restartGame();          
                        } else {
                            adjustState();
                            womanAnimation.tick();
                        }
                        break;                                                                                                                                                                                                                  
                }
                break;
        }
    }
    
    /**
     * Fixed collision size of 15 by 32 pixels, used for center points and camera targeting.
     */
    public final int getWidth() {
        return 15;
    }
    
    public final int getHeight() {
        return 32;
    }
    
    /**
     * Integer half-width: x + (15 >> 1) = x + 7.
     */
    public final int getCenterX() {
        return this.x + (getWidth() >> 1);
    }
    
    /**
     * Half the height above y, plus one: with y = 100 this gives 100 + 1 - 16 = 85.
     */
    public final int getCenterY() {
        return this.y + 1 - (getHeight() >> 1);
    }    
    
    /**
     * Sets the movement direction.
     */
    public final void setDirection(int newMove, int newFacing) {
        this.move = newMove;
        this.facing = newFacing;
    }
    
    /**
     * Sets the animation sequence. Won't restart the sequence if it's already playing.
     */
    public final void setFrame(int frame) {
        // play() runs only when the requested sequence differs from animIndex, so update() can
        // call this every frame without restarting the current sequence.
        switch(kind) {
            case 1:
                // The man's choice of animation depends on state at call time, so a new state must
                // be assigned before setFrame or the sequence starts on the wrong animation.
                if (this.state <= 25) {
                    if (manAnimation.animIndex != frame) {
                        manAnimation.play(frame);
                    }
                } else {
                    if (heartAnimation.animIndex != frame) {
                        heartAnimation.play(frame);
                    }                    
                }
                break;
            case 2:
                if (womanAnimation.animIndex != frame) {
                    womanAnimation.play(frame);
                }
                break;
        }
    }
}
