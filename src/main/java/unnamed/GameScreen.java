/*
 * A full-screen MIDP canvas that runs a lane shooter as a state machine keyed on the static state
 * field. Its states are title and level selection, level intro, playing, full-screen ad, and the
 * game-over, level-up, life-over and game-complete screens. Each paint call draws the current
 * state; while playing it also moves the bullet, enemies and background and advances the countdown
 * and spawn counters, so game speed follows how often paint runs. Key and pointer handlers change
 * state and fire bullets. Leaving play goes through the ad state, with nextAction recording what
 * onAdFinished must do once the ad ends or is skipped.
 */
package unnamed;

import com.dortavex.RevangeOfKing.EmptyPlaceholder;
import com.dortavex.RevangeOfKing.GameTexts;
import com.dortavex.RevangeOfKing.LevelSelector;
import com.dortavex.RevangeOfKing.MainCanvas;
import com.dortavex.RevangeOfKing.RevangeOfKing;
import com.dortavex.RevangeOfKing.TextScroller;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements CommandListener,smapps.AdListener{

   /**
    * State codes 0 to 7 that paint and the input handlers compare against the shared static state.
    */
   private int stateStart = 0;
   private int statePlaying = 1;
   private int stateGameOver = 2;
   private int stateAd = 3;
   private int stateLevelUp = 4;
   private int stateGameComplete = 5;
   private int stateLifeOver = 6;
   private int stateLevelIntro = 7;
   
   private boolean showTitle = true;
   
   private TextScroller menu;
   private Font font;
   /**
    * Public and static, so other classes can read or set the screen's state directly.
    */
   public static int state=0;
   private java.util.Timer gameTimer;
   private Image[] backgrounds = new Image[3];
   private Image backButton;
   private int screenWidth,screenHeight;
   private smapps.AdManager adManager;
   private RevangeOfKing midlet;
   private static int topBarHeight;
   private static int bottomBarHeight;
   public static GameScreen instance;
   private Image gameOverImage;

   private Image lifeOverImage;
   private Image levelUpImage;
   private Image gameCompleteImage;
   /**
    * Work onAdFinished does after an ad: 1 returns to the main canvas, 3 shows game over, 4 levels
    * up. It is reset to -1 once handled.
    */
   private int nextAction;
   
   
   private PlayerSprite player;
   private Enemy[] enemies;
   private Enemy enemyTemplate;
   private Bullet bullet;
   private HitEffect hitEffect;
   private boolean showHitEffect;
   /**
    * Countdown shown in the HUD; it drops by one every ten paint calls while playing and restarts
    * at 60.
    */
   private int timeLeft = 60;
   private int maxEnemies = 10;

   private int timeTicks;
   /**
    * spawnTicks counts paint calls since the last spawn; spawnInterval is overwritten every
    * playing frame from the level table in paint.
    */
   private int spawnTicks, spawnInterval = 5;

   private int score;
   private int currentLevel = 1;
   /**
    * Read when the object is created; the constructor adds 10% of the height to it twice to build
    * the two lane rows.
    */
   private int laneY = getHeight() / 2;
   private int laneYs[];

   private Command backCommand;

   /**
    * X offsets of two copies of the background drawn side by side, so the scroll tiles without a
    * gap.
    */
   private int backgroundX;
   private int backgroundX2;
   private int laneCount = 1;

   private Image scorePanel;
   private int fireX;
   private int fireY;
   private int hitEffectTicks;

   /**
    * Set after a level-up ad; refresh counts levelUpTicks to ten and then moves to the level
    * intro.
    */
   private boolean levelUpPending;
   private int levelUpTicks;
   private LevelSelector levelMenu;
   private int menuRows = 6;
   private int menuSpacing = 150;
   private int savedLevel = 1;

   private int maxLevel = 10;
   
   

   /**
    * setFullScreenMode is called before width and height are read, so every layout size uses the
    * full-screen area. The ad bar heights come from the ad manager and shrink the menu viewport.
    * For example, a 320-pixel-high screen with bars of 40 and 30 gives a menu height of 320 - 70 -
    * 10 = 240.
    */
   public GameScreen(final RevangeOfKing midlet) {
      
	   
	   setFullScreenMode(true);
	      instance = this;
	   screenWidth = getWidth();
	   screenHeight = getHeight();
	      this.midlet = midlet;
		     menu = new TextScroller();
		      adManager = smapps.AdManager.getInstance(this.midlet, screenWidth, screenHeight, this,this,RevangeOfKing.isRFWP);

		      topBarHeight = adManager.getTopHeight();
		      bottomBarHeight = adManager.getBottomHeight();
		      int menuTop = topBarHeight + 6;
		      int menuWidth = GameUtils.percentOf(screenWidth, 96);
		      int menuHeight = screenHeight - (topBarHeight + bottomBarHeight) - 10;

		      menu.setViewport(menuWidth, menuHeight);
		      menu.setOrigin(GameUtils.percentOf(screenWidth, 2), menuTop);
		      menu.setText(GameTexts.description);
		      
		      showTitle = true;
		      String[] allLevels = new String[] {
		            "/res/level/level_1.txt",
		            "/res/level/level_2.txt",
		            "/res/level/level_3.txt",
		            "/res/level/level_4.txt",
		            "/res/level/level_5.txt",
		            "/res/level/level_6.txt",
		            "/res/level/level_7.txt",
		            "/res/level/level_8.txt",
		            "/res/level/level_9.txt",
		            "/res/level/level_10.txt"
		        };
		      new EmptyPlaceholder();
	   backgrounds = new Image[3];
	   
	   
	   
	   // Only this device gets a soft Back command; on every other device a back image is drawn
	   // bottom-right and hit-tested in pointerPressed.
	   if(RevangeOfKing.isNokiaAsha501()){
	         backCommand = new Command("BACK", Command.BACK, 1);
	         addCommand(backCommand);
	            setCommandListener(this);
	        }
	   
		   	   try {
		           
		           // Each result banner is scaled to 60% of the screen width and 20% of its
		           // height; for example, a 240x320 screen gives 144x64.
		           gameOverImage = Image.createImage("/res/game/gameover.png");
		           gameOverImage = GameUtils.resizeImage(gameOverImage, screenWidth*60/100, screenHeight*20/100);
		           
		           lifeOverImage = Image.createImage("/res/game/lifeOver.png");
		           lifeOverImage = GameUtils.resizeImage(lifeOverImage, screenWidth*60/100, screenHeight*20/100);
		           levelUpImage = Image.createImage("/res/game/levelUp.png");
		           levelUpImage = GameUtils.resizeImage(levelUpImage, screenWidth*60/100, screenHeight*20/100);
		           gameCompleteImage = Image.createImage("/res/game/gamecomp.png");
		           gameCompleteImage = GameUtils.resizeImage(gameCompleteImage, screenWidth*60/100, screenHeight*20/100);

		           backButton = Image.createImage("/res/menu/back.png");             
		           backButton = GameUtils.resizeImage(backButton, screenWidth*20/100, screenHeight*12/100);
		             
		             scorePanel=Image.createImage("/res/game/score_panel.png");
		             scorePanel = GameUtils.resizeImage(scorePanel, screenWidth, screenHeight*9/100);
		             
		           font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		           // Starts the timer early; later calls from paint do nothing because the timer
		           // already exists.
		           startTimer();

		           //load Background Image
		           try {
		               backgrounds[0] = Image.createImage("/res/game/background1.png");
		               backgrounds[0] = GameUtils.resizeImage(backgrounds[0], backgrounds[0].getWidth(), screenHeight);
		           } catch (IOException e) {
		               e.printStackTrace();
		           }
				// The second background copy starts exactly one image width to the right of the
				// first.
				backgroundX2=backgrounds[0].getWidth();
				levelMenu = new LevelSelector(screenWidth, screenHeight, menuRows, menuSpacing, maxLevel);
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		   enemies = new Enemy[maxEnemies];
		   enemyTemplate = new Enemy(screenWidth, screenHeight);
		   
		   // Small screens use fixed lane rows 130 and 150. Otherwise the compound += gives two
		   // rows 10% of the height apart; for example, with laneY 200 and height 400 they are 240
		   // and 280.
		   if(screenWidth<240&&screenHeight<320){
			   laneYs = new int[]{130,150};
		   }
		   else{
			   laneYs = new int[]{laneY += getHeight()*10/100,laneY += getHeight()*10/100};
		   }
		   // Places one enemy before the first frame.
		   spawnEnemy();
		   }
   /**
    * Called on every repaint. Besides drawing, while playing it updates positions, timers, level
    * settings and collisions, so this method also carries the game logic.
    */
   protected final void paint(Graphics g) {
      System.out.println("current level==="+currentLevel);
      // Set to 2 on every frame. commandAction acts on Back only while it is 2, and onAdFinished
      // hands control to the main canvas when it is 1.
      RevangeOfKing.midlet.fulladSkipAction = 2;
      // On the start screen the title text shows first; after the first input, showTitle is false
      // and the level selector is drawn instead.
      if (state == stateStart) {
         startTimer();
         currentLevel = 1;
          if (showTitle) {
             g.drawImage(MainCanvas.backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER |  Graphics.VCENTER);
             g.setColor(0x3C0F01);
             g.fillRect(0, 0, screenWidth, screenHeight);
             g.setColor(0xFFFFFF);
             menu.draw(g);
             g.setClip(0, 0, screenWidth, screenHeight);
             g.drawString("Press any key / touch", screenWidth / 2, screenHeight - adManager.getBottomHeight() - 5, Graphics.HCENTER | Graphics.BOTTOM);
          }
          else {
                    g.setColor(0xFFFFFF);
                    levelMenu.paintLevels(g);
                }
      }
      else if(state==statePlaying){
         startTimer();
         g.setColor(0xFFFFFF);
         g.fillRect(0, 0, screenWidth, screenHeight);

          drawBackground(g);
          drawEnemies(g);
          
         // The bullet cycles through 15 animation frames and moves right by dx and up by dy, since
         // dy is subtracted. It is dropped once it rises above a quarter of the screen height,
         // which also allows the next shot.
         if(bullet != null){
                bullet.sprite.setPosition(bullet.x, bullet.y);
                bullet.sprite.paint(g);
                
                bullet.sprite.setFrame(bullet.frame);
                bullet.frame++;
                if(bullet.frame == 15){
                   bullet.frame = 0;
                }
                
                bullet.x += bullet.dx;
                bullet.y -= bullet.dy;
                
                if(bullet.y <  screenHeight / 4 ){
                   bullet = null;
                }
            }
            
          // HUD: the score panel sits just under the top ad bar, with the time on the left third
          // and the score near the right edge.
          g.drawImage(scorePanel, screenWidth/2, adManager.getTopHeight(), Graphics.TOP|Graphics.HCENTER);
          g.drawString(""+timeLeft, scorePanel.getWidth()/3, adManager.getTopHeight()+ scorePanel.getHeight()/2 - font.getHeight()/2, Graphics.TOP|Graphics.LEFT);
          g.drawString(""+score, screenWidth - scorePanel.getWidth()/4, adManager.getTopHeight() + scorePanel.getHeight()/2 - font.getHeight()/2 , Graphics.TOP|Graphics.LEFT);
          if(player != null){
                // The sprite is anchored at its bottom centre at posX, posY and loops through
                // three frames.
                player.sprite.setPosition(player.posX - player.sprite.getWidth()/2, player.posY - player.sprite.getHeight());
                player.sprite.setFrame(player.frame);
                player.sprite.paint(g);
                player.frame++;
                if(player.frame == 3){
                   player.frame = 0;
                }
            }
            
          // spawn enemies
         spawnTicks++;
         // Spawn period in frames depends on the enemy width and the level's spawn interval; e.g.
         // a width of 70 with interval 7 gives a spawn every 15 ticks. A counter already past a new
         // level's shorter period spawns at once.
         if(spawnTicks>=enemyTemplate.width/spawnInterval+5) {
            spawnEnemy();
            spawnTicks=0;
         }     
         // Ten paint calls make one countdown unit, so 60 units take 600 playing frames.
         timeTicks++;
         if(timeTicks == 10){
            timeLeft--;
            timeTicks = 0;
         }
         // When time runs out, the ad is shown first and nextAction 3 turns into game over once it
         // finishes.
         if(timeLeft == 0 ){
            nextAction = 3;
            state = stateAd;
            timeLeft = 60;
         }
         
         // The hit effect shows for five paint calls, cycling frames 0 to 3, then hides until the
         // next hit.
         if(showHitEffect){
            hitEffectTicks++;

            if(hitEffect != null){
                hitEffect.sprite.setPosition(hitEffect.x - hitEffect.sprite.getWidth()/2, hitEffect.y - hitEffect.sprite.getHeight());
                hitEffect.sprite.setFrame(hitEffect.frame);
                hitEffect.frame++;
                if(hitEffect.frame == 4){
                   hitEffect.frame = 0;
                }
                hitEffect.sprite.paint(g);
            }
            if(hitEffectTicks == 5){
               showHitEffect = false;
               hitEffectTicks = 0;
            }
         }   
         // The score moves in steps of 10 from 0, so reaching 100 lands exactly on this value. It
         // then stays 100 until onAdFinished resets it, which keeps the level-up request stable.
         if(score == 100) {
            nextAction = 4;
            state=stateAd;
         }
         
         // The per-level difficulty table is re-applied every frame and used by spawnEnemy for new
         // enemies; a higher spawnInterval also shortens the spawn period in the check above.
         // Levels outside 1 to 10 keep the last values.
         if(currentLevel == 1) {
            laneCount = 1;
            spawnInterval = 7;
         }else if(currentLevel == 2) {
            laneCount = 1;
            spawnInterval = 9;
         }else if(currentLevel == 3) {
            laneCount = 2;
            spawnInterval = 9;
         }else if(currentLevel == 4) {
            laneCount = 2;
             spawnInterval = 11;
         }else if(currentLevel == 5) {
            laneCount = 3;
            spawnInterval = 11;
         }else if(currentLevel == 6) {
            laneCount = 3;
            spawnInterval = 13;
         }else if(currentLevel == 7) {
            laneCount = 4;
            spawnInterval = 13;
         }else if(currentLevel == 8) {
            laneCount = 4;
            spawnInterval = 15;
         }else if(currentLevel == 9) {
            laneCount = 5;
            spawnInterval = 15;
         }else if(currentLevel == 10) {
            laneCount = 5;
            spawnInterval = 17;
         }
         
         // Runs after drawing, so a hit removes the enemy and bullet from the next frame onward.
         checkBulletCollisions();

      }
      
      else if(state==stateLevelIntro){
         // Needs currentLevel to be at least 1, because it indexes levelMessages with currentLevel
         // - 1.
         g.drawImage(backgrounds[1],screenWidth/2,screenHeight/2,  Graphics.HCENTER |  Graphics.VCENTER);
         g.drawImage(MainCanvas.backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         adManager.setShowFullAd(false);
     	adManager.drawAds(g, 0, 0);
        if(!RevangeOfKing.isNokiaAsha501()){
         g.drawImage(backButton, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }
        menu.setText(GameTexts.levelMessages[currentLevel-1]);
        g.setColor(0xF6FF00);
        menu.draw(g);
         
      }
      else if(state==stateAd){
              // If no full ad can be drawn, onAdFinished runs at once with the ad manager's
              // action, so the pending nextAction still takes effect without an ad.
              adManager.setShowFullAd(true);
          boolean adShown=adManager.drawFullAd(g);
          if(!adShown){
              onAdFinished(smapps.AdManager.adAction);
          }
      }
      else if(state==stateGameOver){
         g.drawImage(backgrounds[1],screenWidth/2,screenHeight/2,  Graphics.HCENTER |  Graphics.VCENTER);
         g.drawImage(MainCanvas.backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         g.drawImage(gameOverImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
      }
      else if(state==stateLevelUp){
         g.drawImage(backgrounds[1],screenWidth/2,screenHeight/2,  Graphics.HCENTER |  Graphics.VCENTER);
         g.drawImage(MainCanvas.backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         g.drawImage(levelUpImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
      }else if(state==stateGameComplete){
         g.drawImage(backgrounds[1],screenWidth/2,screenHeight/2,  Graphics.HCENTER |  Graphics.VCENTER);
         g.drawImage(MainCanvas.backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         g.drawImage(gameCompleteImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
      } else if(state==stateLifeOver){
         g.drawImage(MainCanvas.backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         g.drawImage(lifeOverImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
      }
      // Shared overlay for every non-ad state: the ad bars, plus the back image on devices without
      // the Back command.
      if(state!=stateAd){
     	adManager.drawAds(g, 0, 0);
	    adManager.setShowFullAd(false);
	      if(!RevangeOfKing.isNokiaAsha501()){
	       g.drawImage(backButton, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
	      }
      }
      
   }
    /**
     * Loads the level 2 and 3 backgrounds, then places the player bottom-centre, just above the
     * bottom ad bar.
     */
    public void spawnPlayer() {
        loadBackground();
         player = new PlayerSprite(screenWidth/2, screenHeight - adManager.getBottomHeight(), screenWidth, screenHeight);
    }
   /**
    * Only one bullet exists at a time. It starts at the bottom centre and is aimed by fireX and
    * fireY, which hold the last tapped point, so a key press reuses the previous tap target.
    */
   private void fireBullet() {
	   if(bullet == null){
           bullet = new Bullet(screenWidth/2, screenHeight - adManager.getBottomHeight(), fireX, fireY);
	   }
  }
  /**
   * Fills the first free slot among the maxEnemies entries. When all slots are occupied, nothing
   * spawns this time. The lane comes from the two-entry laneYs array.
   */
  private void spawnEnemy() {
	  for(int i=0;i<maxEnemies;i++){
		  if(enemies[i] == null){
			  enemies[i] = new Enemy(0, laneYs[GameUtils.randomInt(0, 2)],  GameUtils.randomInt(0,laneCount), spawnInterval, screenWidth, screenHeight);
			  break;
		  }
	  }
  }
  
  /**
   * Each enemy moves by its speed before drawing. Its slot is freed once it has passed the right
   * edge by more than its width, which lets spawnEnemy reuse it.
   */
  private void drawEnemies(Graphics g) {
	  for(int i = 0; i< maxEnemies; i++){
 		 if(enemies[i] != null){
 			 enemies[i].x += enemies[i].speed;
 			enemies[i].sprites[enemies[i].shipType].setPosition(enemies[i].x, enemies[i].y);
 			enemies[i].sprites[enemies[i].shipType].paint(g);
 			 if(enemies[i].x > screenWidth + enemies[i].width){
 				enemies[i] = null;
 			 }
 		 }
	  }
 }
  /**
   * Loads the images for later levels. On an IOException the trace is printed and any image
   * already in the slot stays.
   */
  public void loadBackground(){
	try {
		backgrounds[1] = Image.createImage("/res/game/background2.png");
		backgrounds[1] = GameUtils.resizeImage(backgrounds[1], backgrounds[1].getWidth(), screenHeight);
		backgrounds[2] = Image.createImage("/res/game/background3.png");
		backgrounds[2] = GameUtils.resizeImage(backgrounds[2], backgrounds[2].getWidth(), screenHeight);
	}catch(IOException ex){
		ex.printStackTrace();
	}
	  }
   /**
    * Levels 1 to 3 scroll their own background 5 pixels per frame; higher levels scroll
    * backgrounds[2] 8 pixels per frame, with the wrap tested against backgrounds[0]'s width. For
    * example, with width 480 at 8 pixels, backgroundX reaches -480 after 60 frames, then resets to
    * 0 with the second copy at 480. The offsets are shared across levels.
    */
   private void drawBackground(Graphics g){
	   if(currentLevel>3){
			if(backgroundX<=-(backgrounds[0].getWidth())){
				backgroundX = 0;
				backgroundX2 = backgrounds[0].getWidth();
			}
			g.drawImage(backgrounds[2], backgroundX, 0, Graphics.LEFT|Graphics.TOP);
			g.drawImage(backgrounds[2], backgroundX2, 0, Graphics.LEFT|Graphics.TOP);
			backgroundX -=8;
			backgroundX2-=8;
	   }
		for(int i=0;i<3;i++){
			if(currentLevel==i+1){
				if(backgroundX<=-(backgrounds[i].getWidth())){
					backgroundX = 0;
					backgroundX2 = backgrounds[i].getWidth();
				}
				g.drawImage(backgrounds[i], backgroundX, 0, Graphics.LEFT|Graphics.TOP);
				g.drawImage(backgrounds[i], backgroundX2, 0, Graphics.LEFT|Graphics.TOP);
				backgroundX -=5;
				backgroundX2-=5;
			}
			
		}
		
   }
   /**
    * Uses pixel-level collision between the enemy's current ship sprite and the bullet. The first
    * hit clears the bullet, so the bullet != null test stops any further hits in the same pass.
    */
   private void checkBulletCollisions(){
	   for(int i=0;i<maxEnemies;i++){
		   if(enemies[i] != null && bullet != null){
			   if((enemies[i].sprites[enemies[i].shipType]).collidesWith(bullet.sprite, true)){
				   hitEffect = new HitEffect(enemies[i].x + enemies[i].width/2, enemies[i].y + enemies[i].hitOffset);
				   // Hitting an enemy of ship type 1 or 3 costs 10 points, but the score never drops
				   // below zero; any other type earns 10.
				   if(enemies[i].shipType != 1 && enemies[i].shipType != 3){
					   score += 10; 
				   }else{
					   if(score > 0){
						   score -= 10;
					   }
				   }
				   bullet = null;
				   enemies[i] = null;
				   showHitEffect = true;

			   }
			
			   
		   }
	   }
   }
  /**
   * Negative key codes are handled here: -1 and -2 move ad focus to the top or bottom bar, -5
   * fires, and -7 acts as Back. Any other key clears ad focus. The intro check comes first, so the
   * key that ends the intro is then handled as a playing key, and a -5 press both starts play and
   * fires.
   */
  protected final void keyPressed(int keyCode)
  {
      if(keyCode==-1) adManager.setAdFocus(true,false);
      else if(keyCode==-2) adManager.setAdFocus(false,true);
      else if(keyCode==-5) {}
      else adManager.setAdFocus(false,false);
      
      if (state==stateLevelIntro) {
                 state = statePlaying;
             }
         if (state == stateStart) {
             if (showTitle) {
              showTitle = false;
             } else {
                levelMenu.handleKey(keyCode);
                 
                 currentLevel = levelMenu.selectedLevel + 1;
                     
             }
         }
         if(state==statePlaying){
            if(keyCode == -5){
               fireBullet();
            }
         }
      
      // Back from play resets the round, then overrides resetGame's playing state with the ad
      // state, so nextAction 1 returns to the main canvas after the ad. From game over or game
      // complete it resets and goes to the start screen.
      if(keyCode==-7)
      {
            adManager.setAdFocus(false,false);
            if(state==statePlaying){
               resetGame();
               state = stateAd;
               nextAction = 1;
            }else if(state==stateGameOver || state==stateGameComplete){
               resetGame();
               state = stateStart;
               
            }
            else if(state==stateStart)
            {
               state = stateStart;
               RevangeOfKing.midlet.callMainCanvas();
            }
      }
      // The ad manager receives every key after the game has handled it.
      adManager.keyPressed(keyCode);
      
      repaint();
  }
 /**
  * Touch mirrors keyPressed. The back image's bottom-right area maps to keyPressed(-7), and the
  * early returns skip the ad manager and the repaint here, since keyPressed does both.
  */
 protected final void pointerPressed(int x, int y) {
	
	    if (state == stateLevelIntro) {
            state = statePlaying;
        }
		  if (state == stateStart) {
			   if(!RevangeOfKing.isNokiaAsha501() && (y > screenHeight - backButton.getHeight() && y < screenHeight) && (x > screenWidth - backButton.getWidth() && x < screenWidth))
	            {
	                  keyPressed(-7);
	                  return;
	            }
		       if (showTitle) {
		           showTitle = false;
		       } else {
		      	levelMenu.handlePointer(x, y);
		              
		              currentLevel = levelMenu.selectedLevel + 1;
		      }
		  }
		  if(state == stateGameOver || state == stateGameComplete){
		       // On these screens only the x range is tested, so a tap anywhere in the right-hand
		       // column as wide as the back image counts as Back.
		       if((x > screenWidth - backButton.getWidth() && x < screenWidth)){
		    	   keyPressed(-7);
                   return;   
		         }
		   }
		  if(state == statePlaying)
	      {
	            // Taps in the top or bottom ad bar move focus there, except in the column above
	            // the back image; taps elsewhere clear focus.
	            if(y>0&&y<adManager.getTopHeight())
	            {
	               if(x>0&&x<screenWidth-backButton.getWidth())
	                  adManager.setAdFocus(true,false);
	            }
	            else if(y>screenHeight-adManager.getBottomHeight()&&y<screenHeight)
	            {
	               if(x>0&&x<screenWidth-backButton.getWidth())
	                  adManager.setAdFocus(false,true);
	            }
	            else
	            {
	                  adManager.setAdFocus(false,false);
	            }
	            if(y > screenHeight - backButton.getHeight() && y < screenHeight && x > screenWidth - backButton.getWidth() && x < screenWidth)
	            {
	                  keyPressed(-7);
	                  return;
	            }
	            
	            fireX = x;
	            fireY = y;
			   // Taps lower than the screen height minus the player sprite's height only set the
			   // aim point and do not fire.
			   if(y > 0 && y < screenHeight - player.spriteHeight ){
		      					      		
			      	fireBullet();
			      }
	         }
			   adManager.pointerPressed(x,y);
			   
		  
      
      repaint();
  }
  
  
  /**
   * Creates and schedules the timer only once, at 0 ms delay and every 100 ms after that, so
   * calling it on every frame is cheap.
   */
  private void startTimer() {
        if (gameTimer == null) {
            gameTimer = new java.util.Timer();
            gameTimer.schedule(new GameTimerTask(this), 0, (1000 / 10));
        }
    }    

    /**
     * While a level-up is pending, the tenth call switches to the level intro and clears the flag.
     */
    public final void refresh(){
    		if(levelUpPending){
           levelUpTicks++;
           if(levelUpTicks==10) {
          levelUpTicks=0;
          levelUpPending=false;
          state = stateLevelIntro;
           }
       	 }
     }
     /**
      * Clears all enemies, spawns one, and restarts time and score. Callers may overwrite the
      * playing state it sets.
      */
     private void resetGame(){
       	  
       	  for(int i = 0; i< maxEnemies; i++){
    		  if(enemies[i] != null){
    			  enemies[i] = null;
    		  }
         }
         spawnEnemy();
         
         timeLeft = 60;
         state = statePlaying;
         score = 0;
      }


   /**
    * When fulladSkipAction is 1, the call goes to the main canvas and nextAction is left unchanged
    * for this screen.
    */
   public final void onAdFinished(int action)
   {
	   if(RevangeOfKing.midlet.fulladSkipAction == 1){
    		
    		MainCanvas.instance.onAdFinished(action);
    		return;
      }
      if(nextAction == 1){
       state = stateStart;
       RevangeOfKing.midlet.callMainCanvas();
      }
      else if(nextAction == 2){
       // no action
      }else  if(nextAction == 3){
         state = stateGameOver;
      }else if(nextAction == 4){
         state = stateLevelUp;
         levelUpPending=true;
         score = 0;
         timeLeft = 60;
         for(int i = 0; i< maxEnemies; i++){
    		  if(enemies[i] != null){
    			  enemies[i] = null;
    		  }
         }
         
         
          // Unlocks the next level only when playing the newest unlocked level. For example, with
          // 3 unlocked, finishing level 3 saves 4, while finishing level 1 just moves to level 2.
          // Finishing level 10 takes the else branch, goes to 11 and shows game complete; clearing
          // levelUpPending there stops refresh from switching to the intro.
          savedLevel = LevelSelector.loadUnlockedCount();
          if(savedLevel < maxLevel && currentLevel==savedLevel) {
         savedLevel++;
         currentLevel++;
         LevelSelector.saveUnlockedCount(currentLevel);
            loadBackground();
          } else {
            currentLevel++;
            if(currentLevel > maxLevel) {
                state = stateGameComplete;
                levelUpPending = false;
         
            } else {
                loadBackground();
            }
         }

      }
      // Cleared so that a later call without a new request changes no state.
      nextAction = -1;
      repaint();
   }
   
   public final void repaintScreen()
   {
      repaint();
   }
	   /**
	    * The Back command is forwarded as a -7 key, but only while fulladSkipAction is 2, as paint
	    * sets it.
	    */
	   public final void commandAction(Command c, Displayable d){
		      if(RevangeOfKing.midlet.fulladSkipAction == 2){
				    keyPressed(-7);
		   }
	 }
}
