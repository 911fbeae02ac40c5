/*
 * Runs a shooting game on a full-screen canvas. A background thread started by startThread loops
 * in run: it moves the crosshair while a key is held, advances a seconds counter, schedules the
 * bird, window, cars and flashing target, then calls repaint and serviceRepaints so paint draws
 * the frame. keyPressed fires shots, hit-tests the bird and target, takes a life when the window
 * is open or the police car is visible, and advances or repeats levels through startLevel. lives,
 * totalPoints and level are static, so they outlive the canvas, and endGame hands control back to
 * the midlet through MIDP7210.state.
 */
package Evradex.sony;

import java.util.Random;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable {

  String basePath = "/Evradex/sony";

  MIDP7210 midlet;
  /**
   * Caches the screen size and loads every image, sprite and font. Load exceptions are swallowed,
   * and the sizes derived below read crosshairImage, splatImage, birdImage and pointImage, so
   * those loads must succeed.
   */
  public GameCanvas(MIDP7210 midp) {
    midlet=midp;
    screenHeight=getHeight();
    screenWidth=getWidth();

    try {
			grandmaImage = Image.createImage(basePath + "/images/babcia.png");
			lifeImage = Image.createImage(basePath +"/images/life.png");
			okImage = Image.createImage(basePath + "/images/ok.png");
			splatImage = Image.createImage(basePath + "/images/kleks.png");
			pointImage = Image.createImage(basePath + "/images/point.png");
			pointImage2 = Image.createImage(basePath + "/images/point2.png");
			crosshairImage = Image.createImage(basePath + "/images/celownik.png");
			policeCarImage = Image.createImage(basePath + "/images/policecar.png");
			carImage = Image.createImage(basePath + "/images/auto.png");
      birdImage = Image.createImage(basePath + "/images/ptak.png");
      bird2Image = Image.createImage(basePath + "/images/ptak2.png");
      endImage = Image.createImage(basePath + "/images/koniec.png");
      bird2Sprite = new FrameAnimation(Image.createImage(basePath + "/images/ptak2.png"), 3);
      handSprite = new FrameAnimation(Image.createImage(basePath + "/images/reka.png"), 5);
      windowSprite = new FrameAnimation(Image.createImage(basePath + "/images/okno.png"), 2);
      alphabetFont = new Fonts.Font(Image.createImage(basePath + "/images/alfabet.png"), 42, 0);
      numberFont = new Fonts.Font(Image.createImage(basePath + "/images/mynum.png"), 14, 0);
		} catch (Exception e) {}
		crosshairHalfHeight=crosshairImage.getHeight()/2;
		splatHalfHeight=splatImage.getHeight()/2;
		birdWidth=birdImage.getWidth();
		// One bird frame for hit tests is a third of the image height, matching the three frames
		// given to birdSprite.
		birdHeight=birdImage.getHeight()/3;
		minPointY=30;
		// The top edge of a target spawns between rows 30 and 114 minus its height; for example, a
		// 14-pixel target gets rows 30 to 100.
		maxPointY=114-pointImage.getHeight();
		birdSprite=new FrameAnimation(birdImage, 3);
  }
  /**
   * Runs each time the canvas becomes visible, so coming back to it starts a fresh game: three
   * lives, zero points, and startLevel(true) takes level from 0 to 1.
   */
  protected final void showNotify() {
    vibraOn=SettingsForm.vibraOn;
    soundOn=SettingsForm.soundOn;
		gameOver=false;
    running=true;
    lives=3;
    totalPoints = 0;
    level = 0;
		windowOpen = false;
		policeCarVisible = false;
		carVisible = false;
		pointVisible = false;
    caught = false;
    seconds=0;
    pointStartSecond=0;
    windowSecond=0;
		startLevel(true);
  }
  public static int screenHeight=0;
  public static int screenWidth=0;

  public static boolean vibraOn=true;
  public static boolean soundOn=true;
  /**
   * Static so HighscoreForm can read the final totalPoints after play.
   */
  static int lives = 3;
  static int totalPoints = 0;
  /**
   * During play level runs from 1 to 7; 8 is the final congratulations screen, and reaching 9 ends
   * the game.
   */
  static int level = 0;

	int crosshairX=0;
  int crosshairY=0;
	int crosshairHalfHeight = 0;
  /**
   * Device key codes for game actions; run and keyPressed compare the raw pressed key against
   * these as well as the number keys.
   */
  private int actionUp = getKeyCode(UP);
  private int actionDown = getKeyCode(DOWN);
  private int actionLeft = getKeyCode(LEFT);
  private int actionRight = getKeyCode(RIGHT);
  private int actionFire = getKeyCode(FIRE);
  private int actionD = getKeyCode(GAME_D);
  private int actionC = getKeyCode(GAME_C);
  private int actionB = getKeyCode(GAME_B);
  private int actionA = getKeyCode(GAME_A);

  int splatCount = 0;
	/**
	 * Positions of drawn splats; clearSplats sets unused slots to -10, which places them off
	 * screen.
	 */
	int splatX[]  = new int[10];
	int splatY[]  = new int[10];
	int splatHalfHeight = 0;
  boolean windowOpen = false;
  boolean policeCarVisible = false;
  boolean policeCarFlag = false;
	boolean windowShown = false;
	boolean carVisible = false;
  /**
   * Shared by both cars; run spawns one only when neither is visible, so they never move it at the
   * same time.
   */
  int carX = getWidth();
  int birdX = 40;
  int birdY = 15;
	int birdWidth = 0;
   int birdHeight = 0;
	boolean bonusShown = false;
	boolean pointVisible = false;
	boolean extraLifeShown = false;
	boolean extraLifeAwarded = false;
	/**
	 * Counts down once per painted frame while the message shows; from 40 the message stays for
	 * about 72 frames.
	 */
	int extraLifeTimer = 40;
   /**
    * levelTarget is the number of targets in a level, targetsShown counts spawns, levelScore
    * counts hits, and requiredScore is the number of hits needed to advance.
    */
   int levelTarget=0;
   int targetsShown = 0;
   int levelScore = 0;
   int requiredScore = 0;
	int pointX = 0;
	int pointY = 0;
	int minPointY;
	int maxPointY;
	boolean birdMovingDown=true;

	private boolean gameOver = false;
  private boolean running = true;
  private boolean levelOver = false;

  int imageAnchor = Graphics.TOP|Graphics.LEFT;
  Image crosshairImage, grandmaImage, lifeImage, okImage, splatImage, pointImage, pointImage2, policeCarImage, carImage, birdImage, bird2Image, endImage;
  FrameAnimation handSprite, windowSprite, birdSprite, bird2Sprite;
  Fonts.Font alphabetFont, numberFont;

  Image girlImages[] = new Image[7];
  boolean birdFlyingRight=false;
  boolean birdFlyingLeft=false;

	boolean pointFlashOn=true;
  short flashTicks = 0;
  long frameStart;
  long frameEnd;
  int tickMillis = 0;
  int pressedKey = 0;
  /**
   * Set on key release so that none of run's movement checks match.
   */
  final int noKey = -10;
	int handFiring = 0;
  boolean caught = false;
  int caughtTimer = 100;
  int seconds = 0;
  int pointStartSecond = 0;
  int windowSecond = 0;

  Random random;
  int extraCounter = 0;
  int pointTimer = 0;
  int lastHitSecond = 0;
   int secondsSinceHit = 0;
  boolean extraFlag = false;


  public final void paint(Graphics g) {
    // The caught screen lasts while caughtTimer is positive; going down 3 per frame from 100, that
    // is 34 frames, after which the else branch clears caught.
    if (caught && caughtTimer > 0) {
      g.drawImage(endImage, 0, 0, imageAnchor);
			g.setColor(0xffffff);
			g.fillRect(0, 2, screenWidth, 22);
      alphabetFont.drawText(g, 0,  7, "grandma, you have");
      alphabetFont.drawText(g, 0, 15, "been catched!");
      caughtTimer -= 3;
    } else {
      caughtTimer = 100;
      caught = false;
    }

    if (running && !caught) {
      if(level<8) {
      // Levels 1 to 7 map to indices 0 to 6, and startLevel loads only the current level's image.
      g.drawImage(girlImages[level - 1], 0, 0, imageAnchor);

			if(windowOpen)
        windowSprite.draw(g, 20, 0, 0);
			else
        windowSprite.draw(g, 20, 0, 1);
      g.setClip( 0, 0, screenWidth, screenHeight );
      // The target alternates between its two images every 12 painted frames, because flashTicks
      // counts 0 to 11 before the test succeeds.
      if (pointFlashOn) {
        if (pointVisible) g.drawImage(pointImage, pointX, pointY, imageAnchor);
        if (flashTicks++ > 10) {
          pointFlashOn = false;
          flashTicks = 0;
        }
      } else {
        if (pointVisible) g.drawImage(pointImage2, pointX, pointY, imageAnchor);
        if (flashTicks++ > 10) {
          pointFlashOn = true;
          flashTicks = 0;
        }
      }
      for (int splatNr = 0; splatNr < splatCount; splatNr++) {
				g.drawImage(splatImage, splatX[splatNr], splatY[splatNr], imageAnchor);
      }
      if(birdFlyingRight) {
        bird2Sprite.nextFrame();
        // A shot bird falls 4 pixels per frame and is dropped once it passes below the screen.
        if(bonusShown) {
          bird2Sprite.draw(g, ++birdX, (birdY+=4), 2);
          if(birdY>screenHeight) {
            bonusShown=false;
						birdFlyingRight=false;
          }
        } else {
					// An unhit bird bobs between rows 20 and 55 as it crosses.
					if(birdMovingDown) {
						birdY++;
						if(birdY>55) birdMovingDown=false;
					} else {
						birdY--;
						if(birdY<20)  birdMovingDown=true;
					}
          bird2Sprite.draw(g, ++birdX, birdY, bird2Sprite.currentFrame);
        }
        g.setClip( 0, 0, screenWidth, screenHeight );
				if(birdX>screenWidth) birdFlyingRight=false;
      }
      if(birdFlyingLeft) {
        birdSprite.nextFrame();
				if(bonusShown) {
					birdSprite.draw(g, --birdX, (birdY+=4), 0);
					if(birdY > screenHeight) {
						bonusShown=false;
						birdFlyingLeft=false;
					}
				}
				else {
					birdSprite.draw(g, --birdX, birdY, birdSprite.currentFrame);
				}
        g.setClip( 0, 0, screenWidth, screenHeight);
        if (birdX < -10) birdFlyingLeft=false;
      }
			if(bonusShown) g.drawString("BONUS!", screenWidth/2, screenHeight/2, Graphics.HCENTER|Graphics.TOP);
			if(extraLifeShown) {
				g.drawString("EXTRA LIFE!", screenWidth/2, screenHeight/2+12, Graphics.HCENTER|Graphics.TOP);
				if(extraLifeTimer--<-30) extraLifeShown=false;
			}

			g.drawImage(crosshairImage, crosshairX, crosshairY, imageAnchor);
      // The police car moves 6 pixels per frame and the plain car 3; run resets carX once the car
      // has left the screen.
      if (policeCarVisible) g.drawImage(policeCarImage, (carX-=6), screenHeight-policeCarImage.getHeight(), imageAnchor);
      if (carVisible) g.drawImage(carImage, (carX-=3), screenHeight-carImage.getHeight(), imageAnchor);

			// The hand frame follows the crosshair in 20-pixel bands; for example, x=45 gives
			// frame 2. Frame 4 shows while fire is held.
			if(crosshairX<20 & handFiring==0)
        handSprite.draw(g, 80, screenHeight-handSprite.frameHeight, 0);
			else if(crosshairX>=20 && crosshairX <40 & handFiring ==0)
        handSprite.draw(g, 80, screenHeight-handSprite.frameHeight, 1);
			else if(crosshairX>=40 && crosshairX <60 & handFiring ==0)
        handSprite.draw(g, 80, screenHeight-handSprite.frameHeight, 2);
			else if(crosshairX>=60 & handFiring==0)
        handSprite.draw(g, 80, screenHeight-handSprite.frameHeight, 3);
			else if(handFiring == 1) {
				handSprite.draw(g, 80, screenHeight-handSprite.frameHeight, 4);
			}
      g.setClip( 0, 0, screenWidth, screenHeight );
      g.drawImage(lifeImage, screenWidth - 14, 1, imageAnchor);
      numberFont.drawNumber(g, screenWidth - 5, 2, ""+lives);
      // The level ends when more targets have spawned than levelTarget; with a target of 20, the
      // 21st spawn ends it.
      if (levelTarget < targetsShown) {
        levelOver = true;
         caught = false;
        running = false;
        repaint();
      }
	  }
	  if(level==8) {
      g.setColor(200);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.drawImage(grandmaImage, screenWidth-grandmaImage.getWidth(),screenHeight-grandmaImage.getHeight(), imageAnchor);
      g.drawImage(okImage, (screenWidth/2-okImage.getWidth()/2), screenHeight-okImage.getHeight(), imageAnchor);
			alphabetFont.drawText(g, 0,  5, "grandma, you");
			alphabetFont.drawText(g, 0, 15, "are the best.");
			alphabetFont.drawText(g, 0, 25, "you destroyed all");
			alphabetFont.drawText(g, 0, 35, "bilboards");
			alphabetFont.drawText(g, 0, 45, "in the town!");
    }
    } else {
    if (gameOver) {
			g.drawImage(endImage, 0, 0, imageAnchor);
    } else if (levelOver) {
      g.setColor(200);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.drawImage(okImage, (screenWidth/2-okImage.getWidth()/2), screenHeight-okImage.getHeight(), imageAnchor);
      // Pass or fail decides the wording here, and keyPressed uses the same test to replay or
      // advance.
      if (levelScore >= requiredScore) {
        alphabetFont.drawText(g, 0,  0, "grandma,");
        alphabetFont.drawText(g, 0, 10, "  you are good!");
      } else {
        alphabetFont.drawText(g, 0,  0, "grandma, you are");
        alphabetFont.drawText(g, 0, 10, "not good enough!");
      }
      alphabetFont.drawText(g, 5, screenHeight/2-20, "level");
      numberFont.drawNumber(g, screenWidth/2+15, screenHeight/2-21, String.valueOf(level));
      alphabetFont.drawText(g, 5, screenHeight/2-6, "required");
			numberFont.drawNumber(g, screenWidth/2+15, screenHeight/2-7, ""+requiredScore+"/"+levelTarget);
      alphabetFont.drawText(g, 5, screenHeight/2+8, "your score");
			numberFont.drawNumber(g, screenWidth/2+15, screenHeight/2+7, ""+levelScore+"/"+levelTarget);
      alphabetFont.drawText(g, 5, screenHeight/2+22, "points");
			numberFont.drawNumber(g, screenWidth/2+15, screenHeight/2+21, ""+totalPoints);
    }
    }
  }

  protected final void keyPressed(int keyCode) {
    pressedKey = keyCode;
     // On the level-8 screen, key codes -7 or -5 finish the game through endGame.
     if((keyCode == -7 || keyCode == -5) && level == 8) {
      running = false;
      endGame();
    }
		// The pound key stops the game loop and reopens the midlet with state 5.
		if(keyCode==KEY_POUND) {
			stopThread();
			MIDP7210.state = 5;
			midlet.startApp();
		}
    // After a level, a score below requiredScore replays the same level with startLevel(false);
    // otherwise the level advances.
    if (levelOver || level >= 8) {
      if (keyCode == -7 || keyCode == KEY_POUND || keyCode == -5) {
        if (levelScore < requiredScore) {
          levelOver = false;
          running = true;
          startLevel(false);
        } else {
          levelOver = false;
          running = true;
          startLevel(true);
        }
      }
    } else
     if (caught) {
      // Any key other than -1 dismisses the caught screen before its timer runs out.
      if (keyCode != -1 ) {
	    caughtTimer = 100;
	    caught = false;
      }
    } else
    if (keyCode == actionFire || pressedKey == KEY_NUM5) {
      // firing a shot
			if(soundOn) AlertType.INFO.playSound(Display.getDisplay(midlet));
			handFiring = 1;
 	    // Centres the splat on the aim point, which is the crosshair origin plus half its height
 	    // on both axes.
 	    splatX[splatCount] = crosshairX+crosshairHalfHeight-splatHalfHeight;
 	    splatY[splatCount] = crosshairY+crosshairHalfHeight-splatHalfHeight;
			splatCount++;
			// The counter wraps when it reaches 9, so slots 0 to 8 are written in turn and the
			// oldest splat is overwritten first.
			if (splatCount >= splatX.length-1) {
				splatCount = 0;
			}
      // Shooting while the window is open or the police car passes costs a life; the third loss
      // sets gameOver and calls endGame. The return skips the hit tests.
      if (windowOpen || policeCarVisible) {
 	    caught = true;
	    caughtTimer = 100;
 	    lives--;
 	    if (lives == 0) {
	      gameOver = true;
	      endGame();
	    }
	    return;
      }
			// A bird hit is worth 15 points; while the bird falls, bonusShown stops it being hit
			// again.
			if(!bonusShown) {
				// The aim point adds half the crosshair height on both axes, so it is the centre
				// only for a square crosshair.
				if (crosshairX+crosshairHalfHeight > birdX &&
				    crosshairX+crosshairHalfHeight < birdX+birdWidth &&
				    crosshairY+crosshairHalfHeight > birdY &&
				    crosshairY+crosshairHalfHeight < birdY+birdHeight) {
					// hit
					bonusShown=true;
					totalPoints+=15;
					// A total of 500 points awards one extra life per game, guarded by
					// extraLifeAwarded.
					if(totalPoints>=500 && !extraLifeAwarded) {
						lives++;
						extraLifeShown=true;
						extraLifeAwarded=true;
					}
					return;
				}
			}
			// A target hit adds one to levelScore and 5 points. Moving pointX to -100 keeps the
			// same spot from scoring twice. Setting pointTimer to 7 and lastHitSecond to one
			// second back sends run into its hide branch, which restarts the spawn cycle on its
			// next pass.
			if (pointVisible) {
				if (crosshairX+crosshairHalfHeight > pointX &&
				    crosshairX+crosshairHalfHeight < pointX+pointImage.getWidth() &&
				    crosshairY+crosshairHalfHeight > pointY &&
				    crosshairY+crosshairHalfHeight < pointY+pointImage.getHeight()) {
					// hit
					pointVisible = false;
					pointX = -100;
					levelScore++;
					totalPoints+=5;
					lastHitSecond = seconds-1;
					pointTimer = 7;
					if(totalPoints>=500 && !extraLifeAwarded) {
						lives++;
						extraLifeShown=true;
						extraLifeAwarded=true;
					}
					return;
				}
			}
		}
  }
  protected final void keyRepeated(int keyCode) {}

  protected final void keyReleased(int keyCode) {
    pressedKey = noKey;
		handFiring = 0;
  }

  public final void run() {
    Thread currentThread = Thread.currentThread();
    // The loop ends once stopThread clears thread, after the current frame finishes.
    while (thread == currentThread) {
	// Held keys move the crosshair 4 pixels each frame, roughly every 60 ms plus paint time.
	if (pressedKey == actionUp || pressedKey == KEY_NUM2) {
	    moveUp();
	}
	if (pressedKey == actionDown || pressedKey == KEY_NUM8) {
	    moveDown();
	}
	if (pressedKey == actionLeft || pressedKey == KEY_NUM4) {
	    moveLeft();
	}
 	if (pressedKey == actionRight || pressedKey == KEY_NUM6) {
	    moveRight();
	}
	if (pressedKey == actionA) {
 	    moveDownLeft();
	}
	if (pressedKey == actionB) {
 	    moveDownRight();
 	}
	if (pressedKey == KEY_NUM1) {
 	    moveUpLeft();
	}
	if (pressedKey == KEY_NUM3) {
 	    moveUpRight();
	}
      frameStart = System.currentTimeMillis();
      repaint();
      serviceRepaints();
      try { // pause between frames
	  		Thread.sleep(60);
      } catch (Exception e) { }
      frameEnd = System.currentTimeMillis();

      // Once more than 1000 ms have gathered, tickMillis resets to 0 rather than subtracting, so
      // the leftover milliseconds are dropped and seconds advances by one.
      tickMillis += frameEnd - frameStart;
      if (tickMillis > 1000) {
	  		tickMillis = 0;
	  		seconds++;
      }
      // The modulo test holds on every frame of such a second, including second 0, so the flying
      // flags keep it to one bird. Its direction comes from the sign of a random byte.
      if (seconds%17 == 0){
				if (!birdFlyingLeft && !birdFlyingRight) {
 		  		random = new Random();
		  		if (((byte)random.nextInt()) < 0) {
		    		birdFlyingRight = true;
		    		birdX=-10;
		    		birdY=15;
						birdFlyingLeft=false;
		  		} else {
			    	birdFlyingLeft=true;
			    	birdX=screenWidth+10;
			    	birdY=15;
						birdFlyingRight=false;
					}
	    	}
      }
			// The window opens every 20 seconds; the test below closes it once more than one
			// second has passed, so it shows for two counted seconds.
			if(seconds%20==0) {
				windowSecond = seconds;
				windowOpen = true;
				windowShown = true;
      }
			// Every 26 seconds, one car is started if none is on screen: the police car or the
			// plain car with even odds.
			if((seconds%26==0)) {
				if(!policeCarVisible && !carVisible) {
 		  		random = new Random();
		  		if(((byte)random.nextInt())<0) {
			    	policeCarFlag=true;
			    	policeCarVisible = true;
					} else
						carVisible=true;
				}
      }
			// tickMillis is 0 only right after a rollover, so the target logic runs about once per
			// second.
			if(tickMillis == 0) {
				// pointTimer is the number of seconds since the cycle began; the target spawns
				// when it reaches 1. Once it reaches 4, later passes take the else branch.
				if(pointTimer<4) {
					pointTimer = seconds - pointStartSecond;
					if(pointTimer==1 & !pointVisible & !caught & !levelOver) {
						spawnPoint();
						pointVisible=true;
					}
					if(pointTimer==6) lastHitSecond=seconds;
				}
				else {
						secondsSinceHit=seconds-lastHitSecond;
						// hide the point and restart its timer
						if(secondsSinceHit >= 2 || secondsSinceHit <= -1) {
							pointStartSecond=seconds;
							pointTimer=0;
							pointVisible=false;
						}
				}
			}
			if(seconds - windowSecond > 1)windowOpen=false;
			// Both cars are cleared once carX is 20 pixels short of a full police-car width past
			// the left edge, and carX returns to the right edge.
			if(carX<(0-policeCarImage.getWidth())+20) {
				policeCarVisible=false;
				carVisible=false;
				carX=getWidth();
			}
    }
  }

  /**
   * Each step is 4 pixels, taken only while the crosshair is still inside that edge, so it can
   * overshoot an edge by up to 3 pixels.
   */
  private final void moveUp() {
    if (crosshairY > 0) crosshairY -= 4;
  }
  private final void moveDown() {
    if (crosshairY + crosshairImage.getHeight() < screenHeight) crosshairY += 4;
  }
  private final void moveLeft() {
    if (crosshairX > 0) crosshairX -= 4;
  }
  private final void moveRight() {
    if (crosshairX + crosshairImage.getWidth() < screenWidth) crosshairX += 4;
  }
  /**
   * Diagonal steps move only when both axes have room; otherwise the crosshair stays still.
   */
  private final void moveUpLeft() {
    if (crosshairY > 0)
       if(crosshairX > 0) {
				crosshairY-=4;
				crosshairX-=4;
			}
  }
  private final void moveUpRight() {
    if (crosshairY > 0)
       if(crosshairX + crosshairImage.getWidth() < screenWidth) {
			crosshairY-=4;
			crosshairX+=4;
		}
  }
  private final void moveDownLeft() {
    if (crosshairY + crosshairImage.getHeight() < screenHeight)
       if(crosshairX > 0) {
				crosshairY+=4;
				crosshairX-=4;
			}
  }
  private final void moveDownRight() {
    if (crosshairY + crosshairImage.getHeight() < screenHeight)
       if(crosshairX + crosshairImage.getWidth() < screenWidth) {
				crosshairY+=4;
				crosshairX+=4;
			}
  }
  /**
   * Clearing thread does not interrupt the loop; run notices on its next identity check.
   */
  public final void stopThread() {
    try {
      if (thread != null) {
        thread = null;
      }
    } catch (Exception e) { }
  }

  public final void startThread() {
    if (thread == null) {
      thread = new Thread(this);
      thread.start();
    }
  }

  /**
   * Shows the final frame, then blocks the calling thread for 1.4 s. After that it resets the
   * flags and stops the loop. The midlet gets state 1 when the score at HighscoreStore.lastIndex
   * is at least totalPoints, and state 8 otherwise. Both paths call startApp before closing the
   * store.
   */
  public final void endGame() {
    running=false;
    repaint();
    serviceRepaints();
    repaint();
    try {
      Thread.sleep(1400);
    } catch (Exception e) { }
    gameOver=false;
    running=true;
    stopThread();
    HighscoreStore store = new HighscoreStore();
    store.loadScores();
    if(store.recordCount <= HighscoreStore.maxRecords) {
      if(HighscoreStore.scores[HighscoreStore.lastIndex] >= totalPoints){
	MIDP7210.state=1;
	midlet.startApp();
	store.closeStore();
      } else {
	MIDP7210.state=8;
	midlet.startApp();
	store.closeStore();
      }
    }
  }

  Thread thread;
	/**
	 * With addLevel false, the level is replayed. Levels 1 to 7 set a target of 16+4n and a
	 * required score of 8+4n; for example, level 3 gives 28 and 20. Level 8 needs no setup, and
	 * level 9 ends the game.
	 */
	private void startLevel(boolean addLevel) {
      if (addLevel) level++;
      clearSplats();
      // Drops earlier backgrounds so that only the current level's image stays loaded.
      girlImages[0] = null;
      girlImages[1] = null;
      girlImages[2] = null;
      girlImages[3] = null;
      girlImages[4] = null;
      girlImages[5] = null;
      seconds = 0;
      pointStartSecond = 0;
      windowSecond = 0;
      targetsShown=0;
      levelScore=0;
      if (level == 1) {
				try {
					girlImages[0] = Image.createImage(basePath + "/images/girl1.png");
				} catch (Exception e) {}
	  		levelTarget = 20;
	  		requiredScore = 12;
      }
      if (level == 2) {
				try {
					girlImages[1] = Image.createImage(basePath + "/images/girl2.png");
				} catch (Exception e) {}
	  		levelTarget = 24;
	  		requiredScore = 16;
      }
      if (level == 3) {
				try {
					girlImages[2] = Image.createImage(basePath +  "/images/girl3.png");
				} catch (Exception e) {}
	  		levelTarget = 28;
	  		requiredScore = 20;
      }
      if (level == 4) {
				try {
					girlImages[3] = Image.createImage(basePath + "/images/girl4.png");
				} catch (Exception e) {}
	  		levelTarget = 32;
	  		requiredScore = 24;
      }
      if (level == 5) {
				try {
					girlImages[4] = Image.createImage(basePath + "/images/girl5.png");
				} catch (Exception e) {}
	  		levelTarget = 36;
	  		requiredScore = 28;
      }
      if (level == 6) {
				try {
					girlImages[5] = Image.createImage(basePath + "/images/girl6.png");
				} catch (Exception e) {}
	  		levelTarget = 40;
	  		requiredScore = 32;
      }
      if (level == 7) {
				try {
					girlImages[6] = Image.createImage(basePath + "/images/girl7.png");
				} catch (Exception e) {}
	  		levelTarget = 44;
	  		requiredScore = 36;
      }
	  if (level == 9) {
	      running = false;
	      endGame();
	  }
	}
	private final void clearSplats() {
		splatCount = 0;
		for (int splatNr = 0; splatNr < splatX.length; splatNr++) {
			splatX[splatNr] = -10;
			splatY[splatNr] = -10;
		}
	}
	/**
	 * Takes the low byte of a random int and negates it if negative. -128 stays negative as a
	 * byte, so those draws repeat. Both coordinates therefore fall in 0 to 127 and are redrawn
	 * until the target fits the allowed area; each spawn counts toward targetsShown.
	 */
	private void spawnPoint() {
		byte x, y;
		Random r = new Random();
		do {
			x = (byte)r.nextInt();
			if (x < 0) x = (byte) (0 - x);
		}
		while (
			(x < 0) ||
			(x > screenWidth - pointImage.getWidth()) 
		);
		do {
			y = (byte)r.nextInt();
			if (y < 0) y = (byte) (0 - y);
		}
		while(
			(y < minPointY) ||
			(y > maxPointY)
		);
		targetsShown++;
		pointX = x;
		pointY = y;
	}
}
