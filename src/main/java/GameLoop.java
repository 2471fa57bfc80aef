/*
 * Runs a top-down driving game on its own thread. run() repeats a fixed-length frame: it calls
 * update() unless the game is paused or a quit question is open, then asks the canvas to refresh,
 * which leads to paint() drawing the map, the car and the HUD. onKey and onKeyReleased only set
 * flags and speed, and update() applies them by moving a cursor rectangle while scrolling
 * MIDlet.map. Queries on map layers by number decide road, ramps, obstacles, walls, the finish and
 * power-ups. The state field drives the flow: start screen, countdown, running play (-1), then
 * time-up, won, over or save screens.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLoop extends WorkerThread{

	//============================================================
	//thread implementation:
	//============================================================
	
	private RacerCanvas board;
	/**
	 * Target frame length in milliseconds; run() sleeps off whatever part of it the frame did not
	 * use, and update() also uses it as the interval between move steps.
	 */
	private long frameDelay;
	private long frameStart;
	private long frameTime;
	
	//game elements
	public Rect screenRect;
	/**
	 * Always the same size as screenRect, so the centering arithmetic below gives left and top of
	 * 0.
	 */
	public Rect playRect;
	/**
	 * Band inside which the cursor moves freely; once the cursor reaches a band edge, moveCursor
	 * scrolls the map instead.
	 */
	public Rect trackRect;
	/**
	 * Screen position of the map's top-left corner, usually zero or negative; getCursorRect
	 * subtracts it to turn cursor screen coordinates into map coordinates.
	 */
	private int scrollX;
	private int scrollY;
	/**
	 * The player's car in screen coordinates, 22 by 24 pixels.
	 */
	public Rect cursor;
	
	/**
	 * state holds one of the STATE_ values or -1 while the game is running; NO_ACTIVE marks
	 * pendingAnim as having no countdown frame.
	 */
	public static final int 
		KIND_NONE = 0,
		KIND_COIN = 1,
		KIND_ENEMY = 2,
		KIND_BOMB = 3,
		KIND_HEART = 4,
		KIND_STAR = 5,
		KIND_SHIELD = 6,
		NO_ACTIVE = -1,
		STATE_START = 0,
		STATE_TIME_UP = 1,
		STATE_WON = 2,
		STATE_OVER = 3,
		STATE_SAVE = 4;
	/**
	 * pendingAnim is the image id of the countdown frame on screen, which is also passed to
	 * playTone; kickStrength is the sideways pixels per move step, with the sign giving the
	 * direction.
	 */
	private int
		pendingAnim, kickStrength;
	
	//game state
	public int 
		speed, level, lives, score, roundScore, energy;
	/**
	 * All three count tenths of a second, since timeLeft drops by one on each tick of more than
	 * 100 ms.
	 */
	private int 
		totalTime, targetTime, timeLeft;
		private int state;
	private boolean
			lightsOn, hit; 
	/**
	 * started stays true from a reset until the countdown's GO frame, and only then can up/down
	 * pick a level; finished hides and disables power-ups after a retry.
	 */
	public boolean 
		started, quitAsked, finished;
	private boolean 
		moveUp, moveDown, //accelerating actively
		turning, invincible;
	
	//timing
	private long timeTick = 0; 	//time unit counter
	private long pauseStart = 0;
	private long jumpStepStart = 0;
	private long jumpStepDuration = 0;
	/**
	 * Counts 0 to 7 while invincible after a ramp; drawCursor turns it into the jump's rise and
	 * fall.
	 */
	private int jumpStep = -1; //step of the jump after a ramp
	/**
	 * -1 while no explosion plays; otherwise the explosion frame, stepped about every 100 ms.
	 */
	private int deathStep = -1;
	private long moveTime = 0; 		//move interval counter
	private long collisionTime = 0; 		//collision check interval counter
	private long	decisionTime = 0; //auto decision interval counter
	private long animTime = 0;
	
	/**
	 * Uses the whole canvas height as the play area.
	 */
	public GameLoop(RacerCanvas canvas, long delay) {
		this(canvas, delay, canvas.getHeight());
	}
	/**
	 * Worked layout for a 128-pixel-wide canvas: the track is 88 wide starting at x 20, and the
	 * cursor starts at 20 + (88 - 22) / 2 = 53, centred on the track.
	 */
	public GameLoop(RacerCanvas canvas, long delay, int height) {
		
		this.board = canvas;
		//============================================================
		//initialize sprites:
		//============================================================
		screenRect = new Rect(); 
		screenRect.left = screenRect.top = 0;
		screenRect.width = canvas.getWidth();
		screenRect.height = height;
		this.frameDelay = delay;
		playRect = new Rect();
		playRect.width = screenRect.width;
		playRect.height = screenRect.height;
		playRect.left = (screenRect.width - playRect.width) / 2;
		playRect.top = (screenRect.height - playRect.height) / 2;
		 
		trackRect = new Rect();
		trackRect.width = playRect.width - 40;
		trackRect.height = 24;
		trackRect.left = playRect.left + 20;
		// Short screens keep only a 2-pixel gap below the track instead of 10.
		if(screenRect.height > 70)
			trackRect.top = playRect.getBottom() - trackRect.height - 10;
		else
			trackRect.top = playRect.getBottom() - trackRect.height - 2;
		
		cursor = new Rect();
		cursor.width =22;
		cursor.height = 24;
		
		cursor.left = trackRect.left + 
				(trackRect.width - cursor.width) / 2;
		cursor.top = trackRect.top;
		lightsOn = false;
		// Must come last, because startLevel reads playRect, trackRect and cursor.
		resetGame();
	}
	private void showResult() {
		// The loop in run() exits after its current pass, and the final score goes to the MIDlet.
		this.stop();
		MIDlet.instance.showScore(this.score);
	}
	public void resetGame() {
		quitAsked = finished = false;
		// startLevel adds one, so play resumes at the level after the highest saved one; the cap
		// of 16 keeps that start at index 17, the last of the 18 levels.
		level=Math.min(board.settings.level, 16); 
		lives = 2;
		energy = 100; 
		score = 0;
		startLevel();
		started = true;
	}
	private void retryLevel() {
		// Lowering level before startLevel adds one back reloads the same map; finished keeps
		// power-ups hidden on the retry.
		finished = true;
		level--;
		startLevel();
	}
	private void startLevel() {
		hit = false;
		roundScore = 0;
		pendingAnim = NO_ACTIVE;
		// level is a zero-based index into levelTimes and the map file name, so the first map
		// loaded is "0.2d".
		level++;
		moveUp = moveDown = turning = false;
		// Past the last level no map is loaded and the game ends in STATE_WON.
		if(level < levelCount) {
			kickStrength = 0;
			//============================================================
			//initialize max values:
			//============================================================
			speed = 0;
			
			//============================================================
			//initialize sprites:
			//============================================================
			MIDlet.map = new SpriteMap(MIDlet.imageBank,level + ".2d");
			
			// Centers the map horizontally in the play area.
			scrollX = playRect.getCenterX() - 
					MIDlet.map.mapWidth / 2;
			// Aligns the map's bottom with the play area's bottom; for a 500-pixel map and bottom
			// 128, scrollY is -372.
			scrollY = -(MIDlet.map.mapHeight - playRect.getBottom());

			//============================================================
			//initialize level:
			//============================================================
			totalTime = levelTimes[level];
			targetTime = levelTargetTimes[level];
			cursor.left = trackRect.left + 
					(trackRect.width - cursor.width) / 2;
			cursor.top = trackRect.top;
			timeLeft = totalTime ;

			state = STATE_START;
			
		} else {
			state = STATE_WON;
		}
	}
	
	/**
	 * Positive dx moves right, and negative dy moves forward (up). The cursor moves inside
	 * trackRect first, then the map scrolls, and at a map edge the car stops with speed 0.
	 */
	private void moveCursor(int dx, int dy) {
		//move cursor in view
		if(dx > 0) {
			if(cursor.getRight() < trackRect.getRight()) {
				cursor.left += dx;
			} else { //scroll track
				// -scrollX + trackRight is the map x under the track's right edge; scrolling goes
				// on only while that is still inside the map.
				if(-scrollX + trackRect.getRight() < MIDlet.map.mapWidth) {
					// If this scroll would pull the map's right edge left of the play area, the
					// map is pinned to that edge and the cursor moves instead, clamped to the
					// screen.
					if((scrollX - dx + MIDlet.map.mapWidth) < 
							playRect.getRight()) {
						//stop at right border
						scrollX = playRect.getRight() - MIDlet.map.mapWidth;
						cursor.left += dx;
						//let cursor touch border once
						if(cursor.getRight() > playRect.getRight()) {
							cursor.left = playRect.getRight() - cursor.width;
							//hit side:
							speed = 0;
						}
					} else {
						//scroll:
						scrollX -= dx;
					}
				} else {
					//hit side:
					speed = 0;
				}
			}
		}
		if(dx < 0) {
			if(cursor.left > trackRect.left) {
				cursor.left += dx;
			} else { //scroll track
				if(scrollX < trackRect.left) {
					// Scrolling past 0 would show space left of the map, so the map is pinned at 0
					// and the cursor moves, stopping at x 0.
					if((scrollX - dx) > 0) {
						//stop at left border
						scrollX = 0;
						cursor.left += dx;
						//set back to minimum
						if(cursor.left < 0) {
							cursor.left = 0;
							speed = 0;
						}
					} else {
						//scroll:
						scrollX -= dx;
					}
				} else {
					//hit side:
					speed = 0;
				}
			}
		}
		
		if(dy > 0) {
			if(cursor.getBottom() < trackRect.getBottom()) {
				cursor.top += dy;
			} else { //scroll track
				//up to bottom border
				if((-scrollY + trackRect.getBottom()) < 
						MIDlet.map.mapHeight) {
					scrollY -= dy;
				} else {
					//hit:
					speed = 0;
				}
			}
		}
		if(dy < 0) {
			if(cursor.top > trackRect.top) {
				cursor.top += dy;
			} else { //scroll track
				//up to reach top
				if(scrollY < trackRect.top) {
					scrollY -= dy;
				} else {
					//hit:
					speed = 0;
				}
			}
		}
	}
	
	//============================================================
	//canvas:
	//============================================================
	
	void damage(int amount) {
		// Any damage marks the round, which cancels the 100-point finish bonus in checkCollisions.
		hit = true;
		energy -= amount;
		board.vibrate();
		// Emptied energy starts the explosion and costs a life. With lives left, energy refills;
		// otherwise lives and energy both become 0, which update reads as game over once the
		// explosion ends. For example, lives 0 and energy 10 hit by 20 gives lives -1, then both
		// 0.
		if(energy <= 0) {
			board.playExplosion();
			deathStep=0;
			lives--;
			if(lives >= 0)
				energy = 100;
			else
				lives = energy = 0;
		}		
	}
	public void run() {
		while (!stopped) {
			// The game step and the repaint happen while holding this object's monitor.
			synchronized (this) { //critical section!
				frameStart = System.currentTimeMillis();
				if(!paused && !quitAsked) {
					update();
				}
				board.refresh();
				frameTime = (System.currentTimeMillis() - frameStart);
			}
			// With a 50 ms delay and a 20 ms frame, the loop sleeps 30 ms; a frame that overruns
			// starts the next one at once.
			if (frameTime < frameDelay) { // time left
				try {
					Thread.sleep(frameDelay - frameTime);
					// sleep across rest of frame
				} catch (InterruptedException ie) {/* do nothing on interruption */
				}
			}
		}
		// Cleared on exit; paint() checks board for null and then draws nothing.
		thread = null;
		board = null;
	}
	public void onKey(int keyCode, int gameAction) {
		// While the quit question is open, any key closes it, and only the star key ends the game
		// with the results screen.
		if(quitAsked) {
			this.quitAsked = false;
			if(keyCode == Canvas.KEY_STAR) {
				showResult();
			}
			return;
		}
		if(state == STATE_START && started) {
			//===========================================================
			//select the level with up/down before starting
			//============================================================
			if(gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
				// Up steps to the next level while the current one is at or below the saved level,
				// otherwise it wraps to level 0. For example, saved 3 and current 4 wraps to 0.
				if(level <= board.settings.level && level < levelCount - 1)
					startLevel(); //unlock next level only
				else {
					level = -1;
					startLevel();
				}
			}
			if(gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
				if(level > 0) {
					// Subtracting two before startLevel adds one steps back a level; from level 0
					// it wraps to the highest level that resetGame would start at.
					level = level - 2;
					startLevel();		
				} else {
					level = Math.min(board.settings.level, 16);
					startLevel();
				}
			}
		} 
		if(keyCode == Canvas.KEY_NUM0) {
			lightsOn = !lightsOn;
		}
		// The countdown, the explosion and pause swallow every key except the light toggle and
		// level selection above.
		if(pendingAnim != NO_ACTIVE || deathStep != -1 || paused) {
			return;
		}
		if(gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			// START begins the countdown, TIME_UP reloads the level, and both then fall through to
			// running state. WON and OVER show results. SAVE stores progress and loads the next
			// level, leaving its start screen up.
			switch(state) {
			case STATE_START:
				// The first image and tone of the countdown chain 3, 2, 1, go stepped in update().
				pendingAnim = Resources.IMAGE_COUNTDOWN_3;
				pauseStart = System.currentTimeMillis();
				break;
			case STATE_TIME_UP:
				//retry
				retryLevel();
				break;
			case STATE_WON:
			case STATE_OVER:
				showResult();
				return;
			case STATE_SAVE:
				if(level > board.settings.level) {
					board.settings.level = level;
					board.settings.save();
				}
				finished = false;
				startLevel();
				return;
			}
			state = -1;
			//game is running from now on
		}
		//wait with actions until state is resumed normally following start anim
		if(state != -1) {
			return;	
		}
		// Driving keys act only in running state (-1), which is set just above.
		if(gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
			moveDown = false;
			moveUp = true;
			// Each press adds 1 up to 12; DOWN below takes 2 per press.
			speed = speed < 12 ? speed + 1 : 12;
		}
		if(gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
			moveDown = true;
			moveUp = false;
			speed = speed > -4 ? speed - 2 : -4;
		}
		if(gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
				// A turn from standstill starts the car at speed 2; a first turn press at speed
				// above 2 loses 1 speed, never going below 1.
				if(speed == 0) {
					moveUp = true;
					speed = 2;
				} else if(speed > 2 && !turning){
					speed = Math.max(1, speed - 1);
				}					
				kickStrength = 3;
				turning = true;
		}
		if(gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
			if(speed == 0) {
				moveUp = true;
				speed = 2;
			} else if(speed > 2 && !turning) {
				speed = Math.max(1, speed - 1);
			}					
			kickStrength = -3;
			turning = true;
		}
	}
	public void onKeyReleased(int keyCode, int gameAction) {
		if(pendingAnim != NO_ACTIVE || deathStep != -1 || state != -1 || paused) {
			return;
		}
		if(gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
			moveUp = false;
		}
		if(gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
			moveDown = false;
		}
		// Releasing any key ends a turn.
		turning = false;
	}
	public void paint(Graphics g){
		if(board == null) {
			return;
		}
		drawWorld(g);
		drawHud(g);
	}
	
	private void update() {
		// Nothing moves on the start, time-up, won, over and save screens.
		if(state != -1) //not running?
			return;
		//===========================================================
		//animations
		//============================================================
		if(pendingAnim != NO_ACTIVE) {
			//wait until pause has expired and loop
			if(System.currentTimeMillis() - pauseStart  > 1000) {
				board.playTone(pendingAnim);
				switch(pendingAnim) {
				case Resources.IMAGE_COUNTDOWN_3: 
					pendingAnim = Resources.IMAGE_COUNTDOWN_2; break;
				case Resources.IMAGE_COUNTDOWN_2:
					pendingAnim = Resources.IMAGE_COUNTDOWN_1;
					break;
				case Resources.IMAGE_COUNTDOWN_1:
					pendingAnim = Resources.IMAGE_COUNTDOWN_GO;
					break;
				case Resources.IMAGE_COUNTDOWN_GO: 
					pendingAnim = NO_ACTIVE;
					started = false;
				}
				pauseStart = System.currentTimeMillis();
			}
			return;
		} else if (deathStep != -1) {
			if(System.currentTimeMillis() - animTime > 100) {
				// Steps 0 to 8 make nine explosion frames; stepping past 8 gives -1, which ends
				// the game or reloads the level.
				deathStep=deathStep > 7 ? -1 : deathStep + 1;
				if(deathStep == -1) {
					//============================================================
					//reset level:
					//============================================================
					if(lives <= 0 && energy <= 0) {
						this.state = STATE_OVER;
					} else {
						retryLevel();
					}
				}
				animTime = System.currentTimeMillis();
			}
			return;
		}
		// timeLeft counts in tenths of a second; reaching zero switches state to STATE_TIME_UP and
		// stops play.
		if(System.currentTimeMillis() - timeTick > 100) {
			if(timeLeft > 0) {
				timeLeft--;
			} else {
				//time is up
				state = STATE_TIME_UP;
			}
			timeTick = System.currentTimeMillis();
		}
		
		Rect bounds;
		//============================================================
		//move the player
		//============================================================  	
		if(System.currentTimeMillis() - moveTime > frameDelay) { 
			moveCursor(turning ? 
					kickStrength : 0, 
					-speed);
			bounds = getCursorRect();
			// hitsWall already charged 2 * |speed| damage. The step is undone by repeating it with
			// both offsets reversed, and the car stops.
			if(!invincible && hitsWall(bounds)) {
				//hit, roll back
				moveCursor(turning ? 
						-kickStrength : 0, speed);
				bounds = getCursorRect();				
				moveUp = moveDown = false;
				//heavy hit with high speed
				if(speed > 7 || (energy < 25 && speed > 4)) {
					damage(100);					
				}
				speed = kickStrength = 0;
			} else	if(!invincible && hitsRamp(bounds)) {
				//recovery: jump up a bit
				if(speed > 0) {
					// After a layer 2 contact speed rises by at least 3 and 7 jump steps of 120
					// ms pass with no collisions.
					speed = Math.max(3, speed + 3);
					// jumpStepStart of 0 makes the first step count on this same update.
					jumpStepStart = jumpStep = 0;
					jumpStepDuration = 120;
					invincible = true;
				} else {
					speed = 0;
				}
			} else if(!invincible && 
					System.currentTimeMillis() - decisionTime > 100) {
				boolean onRoad = isOnRoad(bounds);
				//============================================================
				//accelerate & brake:
				//============================================================
				if(moveUp) {
					if(onRoad)
						speed = speed < 12 ? speed + 1 : 12;
					else //min is 3:
						speed = speed < 3 ? speed + 1 : speed;
				} else if(!moveDown) {
					if(onRoad) {
						if(!turning)
							speed = speed > 1 && speed < 8 ? speed + 1 : speed;
					} else { //free running: reduce
						speed = speed > 3 ? speed - 1 : speed;
					}
				} else if(moveDown) {
					if(onRoad) 
						speed = speed > -3 ? speed - 1 : -3;
					else
						speed = speed < -1 ? speed + 1 : speed;				
				}
				decisionTime = System.currentTimeMillis();
			}
			// Power-ups are collected on every move step, even during a jump.
			applyPowerups(bounds);
			moveTime = System.currentTimeMillis();
		} else {
			bounds = getCursorRect();
		}
		// Invincibility ends after the seventh jump step, taking back 3 speed but never below 0.
		if(invincible && 
				System.currentTimeMillis() - jumpStepStart > jumpStepDuration) {
			jumpStep++;
			// After the seventh step the jump ends and gives back 3 speed, never going below 0.
			invincible = jumpStep < 7;
			if(!invincible ) {
				speed = Math.max(0, speed - 3);
			}
			jumpStepStart = System.currentTimeMillis();
		}
		// Collisions are skipped during a jump.
		if(System.currentTimeMillis() - collisionTime > 100 && !invincible) {
			//check for collisions
			checkCollisions(bounds);

			collisionTime = System.currentTimeMillis();
		}
	}
	/**
	 * Returns the cursor in map coordinates, narrowed by 4 pixels on each side; a cursor at left
	 * 53 and width 22 with scrollX -100 gives left 157 and width 14.
	 */
	public Rect getCursorRect() {
		Rect bounds = new Rect(cursor);
		//transpose for absolute location of cursor on track
		bounds.left += -scrollX; 
		bounds.top += -scrollY;
		//shrink a bit
		bounds.left += 4;
		bounds.width -= 8;			
		return bounds;
	}
	private void checkCollisions(Rect bounds) {
		//check for finish
		Vector hit = MIDlet.map.spritesAt(1, bounds);
		if(hit.size() > 0) {
			for(Enumeration e = hit.elements(); e.hasMoreElements(); ) {
				SpriteMap.SpriteEntry entry = (SpriteMap.SpriteEntry)e.nextElement();
				if(entry.layer == 255) {
					//reached the finish: bonus without damage
					//and for time left below the target
					roundScore =0;
					if(!this.hit)
						roundScore += 100;
					// Elapsed time is totalTime - timeLeft. For total 180, target 130 and timeLeft
					// 80, 100 has elapsed and 30 is under target, giving a bonus of 900 / 10 = 90,
					// plus 100 if the car was never damaged.
					if(totalTime - timeLeft < targetTime) {
						int timeUnderTarget = targetTime -
							(totalTime - timeLeft); 
						roundScore += (timeUnderTarget * timeUnderTarget) / 10;
					}					
					score += roundScore;
					state = STATE_SAVE;
				}
			}
		} else {
			//slow down
			speed = speed > 0 ? speed - 1 : speed;
		} 
		//check for obstacle
		hit = MIDlet.map.spritesAt(3, bounds);
		if(hit.size() > 0) {
			for(Enumeration e = hit.elements(); e.hasMoreElements(); ) {
				SpriteMap.SpriteEntry entry = (SpriteMap.SpriteEntry)e.nextElement();
				//slow down by collision:
				speed = hit.size() > 0 && speed > 1 ? speed - 1 : speed;
				if(Math.abs(speed) > 1)
					damage(Math.abs(speed)/2);
			}
		}
	}
	private boolean isOnRoad(Rect bounds) {
		Vector hit = MIDlet.map.spritesAt(1, bounds);
		return hit.size() > 0;
	}
	private boolean hitsWall(Rect bounds) {
		Vector hit = MIDlet.map.spritesAt(4, bounds);
		if(hit.size() > 0) {
			// Only the first wall entry counts: it deals damage once and returns.
			for(Enumeration e = hit.elements(); e.hasMoreElements(); ) {
				SpriteMap.SpriteEntry entry = (SpriteMap.SpriteEntry)e.nextElement();
				damage(2 * Math.abs(speed));
				return true;
			}
		}
		return false;
	}
	private boolean hitsRamp(Rect bounds) {
		Vector hit = MIDlet.map.spritesAt(2, bounds);
		return hit.size() > 0;
	}
	/**
	 * Collects each visible layer 5 entry once per map load by hiding it. Image 2 adds a life up
	 * to 3, image 3 adds 3 speed up to 12, image 4 adds 20 energy up to 100, and image 5 takes 3
	 * speed down to -2.
	 */
	private boolean applyPowerups(Rect bounds) {
		if(finished)
			return false;
		Vector hit = MIDlet.map.spritesAt(5, bounds);
		if(hit.size() > 0) {
			for(Enumeration e = hit.elements(); e.hasMoreElements(); ) {
				SpriteMap.SpriteEntry entry = (SpriteMap.SpriteEntry)e.nextElement();
				if(entry.visible) { //still there?
					switch(entry.imageId) {
					case 2: {
						lives = Math.min(lives+1, 3);
						break;
					}
					case 3: {
						speed = speed < 12 ? 
								Math.min(12, speed + 3) : 12;
						break;
					}
					case 4:
						energy = Math.min(energy + 20, 100);
						break;
					case 5: {
						speed = speed > -2 ? 
								Math.max(-2, speed - 3) : -2;
						break;
					}
					}
					entry.visible = false;
					board.playPowerup(entry.imageId);
				}
			}
		}
		return false;		
	}

	//============================================================
	//level definitions
	//============================================================
	private static final int levelCount = 18;
	/**
	 * Indexed by level and counted in tenths of a second; levelTargetTimes holds the matching
	 * bonus thresholds, each smaller than its time here.
	 */
	public int[] levelTimes = {
			180,
			190,
			200,
			220,
			200,
			180,
			190,
			190,
			270,
			270,
			240,
			270,
			250,
			240,
			230,
			230,
			170,
			150	};
	public int[] levelTargetTimes = {
			130,
			140,
			160,
			180,
			160,
			150,
			160,
			160,
			240,
			240,
			210,
			240,
			220,
			210,
			200,
			200,
			140,
			120	
	};
	
	//============================================================
	//drawing
	//===========================================================
	private void drawWorld(Graphics g) {
		//ground:
		MIDlet.map.drawSprite(g, 0, scrollX, scrollY, playRect);
		// Layers are painted back to front; the car goes between layers 4 and 6, so layer 6 covers
		// it.
		MIDlet.map.drawSprite(g, 1, scrollX, scrollY, playRect);
		MIDlet.map.drawSprite(g, 2, scrollX, scrollY, playRect);
		MIDlet.map.drawSprite(g, 3, scrollX, scrollY, playRect);
		MIDlet.map.drawSprite(g, 4, scrollX, scrollY, playRect);
		drawCursor(g);
		MIDlet.map.drawSprite(g, 6, scrollX, scrollY, playRect);
		if(!finished)
			MIDlet.map.drawSprite(g, 5, scrollX, scrollY, playRect);	
	}
	private void drawCursor(Graphics g) {
		int levitate = 0;
		// deathStep -1 also passes this check, so the car is hidden only from the fourth explosion
		// frame on.
		if(deathStep < 3) {//hide the player once the explosion has progressed
			if(invincible) {
				int animStep = 0; 
				// Steps 0 to 3 rise and steps 4 to 6 fall back (6 - jumpStep gives 2, 1, 0).
				if(jumpStep > 3) {
					animStep = 6 - jumpStep; 							
				} else
					animStep = jumpStep;
				Rect rect = new Rect(cursor);
				rect.left++;
				rect.width -= 2;
				// The jump shadow drops 7 pixels per step while the car rises 2, and the clip
				// picks one 20-pixel frame from the jump image strip.
				rect.top += animStep * 7;
				//clip:
				g.setClip(rect.left, rect.top, rect.width, rect.height);
				g.drawImage(MIDlet.imageBank.getImage(Resources.IMAGE_JUMP),
							rect.left-(animStep * 20), rect.top, Graphics.TOP | Graphics.LEFT);
				g.setClip(playRect.left, playRect.top, playRect.width, playRect.height);
				levitate = animStep * 2;
			}
			board.drawCar(g, cursor.left, cursor.top - levitate, 
					turning ? (kickStrength > 0 ? 2 : 0) : 1);
			if(lightsOn) {
				//draw clipped
				g.setClip(cursor.left, cursor.top - 17 - levitate, cursor.width, 17);
				g.drawImage(MIDlet.imageBank.getImage(Resources.IMAGE_LIGHTS),cursor.left - (turning ? 
						(kickStrength > 0 ? 2*cursor.width : 0) : cursor.width), 
						cursor.top - 17 - levitate, Graphics.TOP | Graphics.LEFT);
				g.setClip(playRect.left, playRect.top, playRect.width, playRect.height);
			}
		}
		if(deathStep != -1) {
			// The explosion strip is cut into 29-pixel frames, and deathStep selects the frame
			// shown through the clip.
			Rect rect = new Rect(cursor, 29, 25);
			g.setClip(rect.left, rect.top, rect.width, rect.height);
			g.drawImage(MIDlet.imageBank.getImage(Resources.IMAGE_EXPLOSION), 
							rect.left-(deathStep * rect.width), rect.top, Graphics.TOP | Graphics.LEFT);
			g.setClip(playRect.left, playRect.top, playRect.width, playRect.height);
		}
	}
	private void drawHud(Graphics g) {
		int pos = 0;
		//display current speed:
		StringBuffer sb = new StringBuffer(3);
		// Speed is shown as |speed| * 20, padded to three digits, so speed 3 shows "060".
		int shownSpeed = Math.abs(this.speed * 20);
		if(shownSpeed < 100) {
			sb.insert(pos++, '0');
		}
		if(shownSpeed < 10) {
			sb.insert(pos++, '0');
		} 
		sb.insert(pos, shownSpeed);
		board.drawDigits(g, playRect.left + 4, playRect.getBottom() - 10, sb.toString());
		//game params:
		board.drawHud(g);
		//draw energy
		g.setColor(0,0,0); g.fillRect(playRect.getRight() - 20, playRect.top + 2, 16, 5);
		//size of running bar depends on energy
		//clip:
		g.setClip(playRect.getRight() - 19, playRect.top + 3, energy / 7, 3);
		g.drawImage(MIDlet.imageBank.getImage(Resources.IMAGE_ENERGY_BAR), playRect.getRight() - 19, playRect.top + 3, 
				Graphics.TOP | Graphics.LEFT);
		g.setClip(playRect.left, playRect.top, playRect.getRight(), playRect.getBottom());
		//time remaining: 6 chars
		String valueString = formatTime(timeLeft);
		board.drawDigits(g, playRect.getRight() - 26, playRect.getBottom() - 9, valueString);
		if(pendingAnim != NO_ACTIVE) {
			Image animImage;  
			animImage = MIDlet.imageBank.getImage(pendingAnim);
			g.drawImage(animImage, playRect.left + ((playRect.width - animImage.getWidth()) / 2), 
					playRect.top + ((playRect.height - animImage.getHeight()) / 2), Graphics.TOP|Graphics.LEFT);
		}
		// During normal running only the HUD is drawn; the message panel appears for quit, pause
		// or any non-running state.
		if(!paused && !quitAsked && state == -1)
			return;
		String topString = null;
		String midString = null;
		String bottomString = null;
		if(quitAsked) {
			topString = MIDlet.instance.resources.getString(Resources.QUIT_QUESTION);				
		} else 
		if(paused) {
			topString = MIDlet.instance.resources.getString(Resources.PAUSE);
			midString = MIDlet.instance.resources.getString(Resources.LEVEL) + ": " + (level+1);
			bottomString = MIDlet.instance.resources.getString(Resources.POINTS) + ": " + score;
		} else if (state != -1) {
				drawLives(g);
				valueString = formatTime(targetTime);
				
				switch(state) {
				case STATE_START:
					topString = MIDlet.instance.resources.getString(Resources.LEVEL) + " " + (level+1);
					midString = MIDlet.instance.resources.getString(Resources.TIME) + 
						": " + formatTime(timeLeft);
					bottomString = MIDlet.instance.resources.getString(Resources.BONUS) + ": " +
						valueString;
					break;
				case STATE_TIME_UP:
					topString =
						MIDlet.instance.resources.getString(Resources.RETRY);
					midString = MIDlet.instance.resources.getString(Resources.TIME) + 
					": " + formatTime(timeLeft);
					bottomString = MIDlet.instance.resources.getString(Resources.BONUS) + ": " +
						valueString.toString();
					break;
				case STATE_WON:
					topString =
						MIDlet.instance.resources.getString(Resources.YOU_WIN);
					midString = MIDlet.instance.resources.getString(Resources.POINTS) 
						+ ": " + score;
					break;
				case STATE_OVER:
					topString =
						MIDlet.instance.resources.getString(Resources.GAME_OVER);	
					midString = MIDlet.instance.resources.getString(Resources.POINTS) 
						+ ": " + score;
					break;
				case STATE_SAVE:
					topString =  //finished
						MIDlet.instance.resources.getString(Resources.SUMMARY);
					midString = MIDlet.instance.resources.getString(Resources.POINTS) + ": " + roundScore;
					bottomString = MIDlet.instance.resources.getString(Resources.TOTAL) + ": " + score;
					break;
				}
			}
			int totalHeight = 0;
			if(topString != null) {
				totalHeight +=  MIDlet.mediumFont.getHeight()+2;
			}
			if(midString != null) {
				totalHeight +=  MIDlet.smallFont.getHeight()+2;
			}
			int bottomHeight = 0;
			if(bottomString != null) {
				bottomHeight +=  MIDlet.smallFont.getHeight();
			}
			// The message lines are stacked and centred vertically as one block.
			int top = (this.screenRect.height - (totalHeight + bottomHeight))/2;
			int left;
			if(topString != null) {
				//draw title centered
				left = (screenRect.width - MIDlet.mediumFont.stringWidth(topString))/2;
				g.setFont(MIDlet.mediumFont);
				MIDlet.instance.drawShadowString(g, left, top, topString);
				top += MIDlet.mediumFont.getHeight() + 2;
			}
			if(midString != null) {
				left = (screenRect.width - MIDlet.smallFont.stringWidth(midString))/2;
				g.setFont(MIDlet.smallFont);
				MIDlet.instance.drawShadowString(g, left, top, midString);				
				top += MIDlet.smallFont.getHeight() + 2;
			} 
			if(bottomString != null) {
				left = (screenRect.width - MIDlet.smallFont.stringWidth(bottomString))/2;
				g.setFont(MIDlet.smallFont);
				MIDlet.instance.drawShadowString(g, left, top, bottomString);
			}
			
			//frame the message
			g.setColor(255, 255, 255);
			g.drawRect(screenRect.left, screenRect.top, 
					screenRect.width - 1, 
					screenRect.height - 1);
			
			// The quit question adds a bottom bar with the yes label at the left and no at the
			// right.
			if(quitAsked) {
				//user requested pause: draw key info.
				//draw the message box
				g.setColor(0, 0, 0);
				g.fillRect(screenRect.left, screenRect.getBottom() - 
						MIDlet.smallFont.getHeight() - 4, //bottom:
						screenRect.width - 1, 
						screenRect.height - 1);
				g.setColor(255, 255, 255);
				g.drawRect(screenRect.left, screenRect.getBottom() - 
						MIDlet.smallFont.getHeight() - 5, //bottom:
						screenRect.width - 1, 
						screenRect.height - 1);
				top = screenRect.getBottom() -
				MIDlet.smallFont.getHeight() - 1;
				g.setFont(MIDlet.smallFont);
				g.drawString(MIDlet.instance.resources.getString(Resources.YES), 
					screenRect.left+2, top,
					Graphics.LEFT | Graphics.TOP);
				String keyInfo = MIDlet.instance.resources.getString(Resources.NO);
				g.drawString(keyInfo, 
					screenRect.getRight() - MIDlet.smallFont.stringWidth(keyInfo)-2, top,
					Graphics.LEFT | Graphics.TOP);
			}
	}
	public void drawLives(Graphics g) {
		// Draws one icon per remaining life, left to right with 2-pixel gaps.
		for(int i=0; i<lives; i++) {
			g.drawImage(MIDlet.imageBank.getImage(2),playRect.left + 2 +
					(2 + MIDlet.imageBank.getImage(2).getWidth()) * i, 
					playRect.top + 2, 
					Graphics.TOP | Graphics.LEFT);
		}		
	}
	/**
	 * Turns tenths of a second into "0:SS.d": 185 gives "0:18.5" and 47 gives "0:04.7". A tenths
	 * digit above 5 shows a space instead of the colon, so the colon blinks as time runs.
	 */
	public String formatTime(int remaining) {
		int sec = remaining / 10;
		int dec=remaining % 10;
		int pos = 0;
		StringBuffer track = new StringBuffer(7);
		track.insert(pos++, '0');
		track.insert(pos++, (dec > 5 ? ' ' : ':'));
	
		if(sec < 10)
			track.insert(pos++, '0');
		track.insert(pos, sec);
		track.insert(4, '.');
		track.insert(5, dec);
		String valueString = track.toString();
		return valueString;
	}
}
