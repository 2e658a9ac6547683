/*
 * Runs a lane-dodging driving game on a SurfaceView: the player's car holds a lane while oncoming
 * cars scroll down, a tap on either half of the screen asks for a lane change, and each car passed
 * adds a point and raises the speed. An inner thread runs a fixed-rate loop that locks the canvas
 * and then updates and draws while holding the surface holder's lock. Surface callbacks start the
 * thread and size the layout, and touches and the menu key only set flags that the next frame
 * consumes. A collision slides in a game-over menu and ranks the score against ten saved entries,
 * stored in a private file as name/score fields separated by "/". Draw paints only the background
 * until the first sizing has built the bitmaps and set the initiated flag.
 */
package com.valdaRa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Connects the surface lifecycle, window focus and touch input to the game thread, and shows or
 * hides the activity's buy button when that thread asks for it.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Public so the activity can reach it; touch also reads the thread's layout fields directly to
	 * hit-test the play-again button.
	 */
	public GameThread thread;
	/**
	 * Set by the GameThread constructor, not here, and cast to GameActivity wherever the buy
	 * button is touched.
	 */
	private Context mContext;
	
	public GameThread getThread() {
		return thread;
	}
	
	public GameView(Context context) {
		super(context);
		
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		
		// A no-argument Handler delivers messages on the thread that built this view, so the game
		// thread never changes the button widget itself; it only posts an empty message.
		thread = new GameThread(holder, context, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The message carries no data, so visibility follows whatever buyNow holds when
				// the message is handled.
				if(thread.buyNow)
					((GameActivity)mContext).buyFullNOW.setVisibility(VISIBLE);
				else
					((GameActivity)mContext).buyFullNOW.setVisibility(INVISIBLE);
				
			}
		});
		// No surface size is known yet, so widths are zero here; setSurfaceSize resets again with
		// real sizes. Filling the car pool now keeps updateOncoming and Draw from reading null
		// slots.
		thread.resetGame();
		thread.initializeOncoming();
	}
	
	
	/**
	 * running follows focus. Gaining focus interrupts the thread out of its long sleep in run.
	 * Losing focus marks the game paused, so the player comes back to the pause overlay.
	 */
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		thread.running = hasWindowFocus;
		if(hasWindowFocus)
			thread.interrupt();
		else {
			thread.gamePaused = true;
		}
	}
	
	/**
	 * Owns all game state. Its public fields are read and written by the outer view's touch and
	 * focus handlers.
	 */
	class GameThread extends Thread {
		GoogleAnalyticsTracker tracker;
		/**
		 * The previous frame's pause state, compared in run to catch the moments when pausing
		 * starts and ends.
		 */
		public boolean oldPaused = false;
		/**
		 * run keeps looping until this becomes true.
		 */
		public boolean exit = false;
		/**
		 * When false, run parks the thread in a long sleep until it is interrupted.
		 */
		public boolean running;
		public boolean gamePaused = false;
		/**
		 * Set by keyDown and consumed under the holder lock in run, so each press toggles the
		 * pause exactly once.
		 */
		public boolean pausedPressed = false;
		/**
		 * Absolute time in milliseconds before which the next frame may not begin.
		 */
		private long wait;
		/**
		 * Running sum of car.speed over every updated frame. It drives the scroll offsets of the
		 * grass, the road and the lane lines.
		 */
		private double elapsed = 0;
		private int FPS = 30;
		/**
		 * Integer division: 1000/30 gives 33 ms, so the loop aims at about 30.3 frames per second.
		 */
		private int frameDurationMs = 1000/FPS;
		private long lastTime;
		/**
		 * Pending lane change: -1 for the left half of the screen, 1 for the right, 0 for none. It
		 * stays set until the car accepts the turn.
		 */
		private int buffer = 0;
		private SurfaceHolder mSurfaceHolder;
		private Handler mHandler;
		/**
		 * The road takes half the canvas width and is centred, leaving a quarter for grass on each
		 * side.
		 */
		private double roadWidthRatio = .5;
		public int canSpawn = 0;

		
		Car car;
		private Canvas c = null;
		public int mCanvasWidth;
		public int mCanvasHeight;
		/**
		 * Raised on collision and cleared by play-again. The handler reads it to choose the buy
		 * button's visibility.
		 */
		public boolean buyNow = false;
		
		
		/**
		 * frames counts calls to updateGame. gameStart is pushed forward by the length of each
		 * pause, so avFPS counts only time spent unpaused.
		 */
		public long frames = 0;
		public long gameStart = 0;
		public int avFPS = 0;
		public long pauseStart = 0;
		

		private String filename = "data";
		/**
		 * Ten ranked slots with index 0 the highest. They stay in descending order because
		 * postScore only inserts at nrank, the first slot that holds a lower score.
		 */
		int[] scores = new int[10];
		String[] names = new String[10];
		
		/**
		 * The name that postScore stores for a ranked score.
		 */
		public String name = "Name";

		
		/**
		 * Three translucent paints that drawButton layers as nested rectangles behind menu labels.
		 */
		Paint button1 = new Paint();
		Paint button2 = new Paint();
		Paint button3 = new Paint();
		Paint white = new Paint();
		Paint black = new Paint();
		private int lanes = 4;
		private Paint yellow = new Paint();
		
		
		
		
		/**
		 * frameRate is measured over ten frame intervals. frameI counts frames within the current
		 * window.
		 */
		private double frameRate = 0;
		private double frameI = 0;
		/**
		 * 0 while driving; 1 while the game-over menu slides in; 2 when it rests and shows the
		 * post button; 3 when it shows high scores and play again.
		 */
		public int gameState = 0;
		/**
		 * Number of oncoming cars passed while driving; this is the score.
		 */
		public int passed = 0;
		
		PseudoRandom random = new PseudoRandom((int)(Math.random()*100000));
		
		/**
		 * Fixed pool of reusable cars. A slot is live only while its active flag is set, and
		 * spawning takes the first inactive slot.
		 */
		Oncoming oncomingCars[] = new Oncoming[40];
		
		
		/**
		 * solve is the lane the spawner keeps free, and solve2 is the lane it drifts toward. No
		 * car spawns in either lane, which keeps a path open.
		 */
		private int solve = lanes / 2;
		private int solve2 = solve;
		private int l1 = -1;
		private int l2 = -1;
		/**
		 * nextMove and spawnCar are distance counters, fed by car.speed, for drifting solve2 and
		 * for spawn timing.
		 */
		private int nextMove;
		private int spawnCar;
		private int temp;
		private int minY;
		
		/**
		 * Set by figureOutSolution: whether solve may step into the neighbouring lane without
		 * meeting a car near the spawn point.
		 */
		private boolean canMoveLeft;
		private boolean canMoveRight;
		/**
		 * Extra spacing gap, set to one car height by resetGame.
		 */
		private int space;
		/**
		 * Shared loop counters used by Draw, updateOncoming, figureOutSolution, checkForCollision
		 * and postScore. A loop over i must not call one of these methods in its body, because
		 * that call would overwrite the counter.
		 */
		private int i;
		private int j;
		private int laneSpawn;
		private int height;
		
		
		/**
		 * Tolerances that shrink the player's hit box at its top and bottom, so near misses do not
		 * count as collisions.
		 */
		private int topTol = 80;
		private int bottomTol = 100;
		
		public Bitmap post; 
		private Bitmap carB;
		/**
		 * Ten oncoming-car images, indexed by Oncoming.type.
		 */
		private Bitmap oncomingB[] = new Bitmap[10]; 
		/**
		 * Five tilt frames for each turn direction, built by rotating the player car image.
		 */
		private Bitmap carLeft[] = new Bitmap[5];
		private Bitmap carRight[] = new Bitmap[5];
		private Bitmap road;
		private Bitmap grassL;
		private Bitmap grassR;
		/**
		 * Digit images 0 to 9. Draw uses them to compose numbers.
		 */
		private Bitmap tnum[] = new Bitmap[10];
		private Bitmap menu;
		public Bitmap highScores;
		private Bitmap rank;
		private Bitmap playAgain;
		private Bitmap score;
		private Bitmap speed;
		private Bitmap no;
		private Bitmap paused;
		
		private Matrix carRotate = new Matrix();
		
		/**
		 * Public because touch reads startDrawY to rebuild the play-again hit box. It relies on
		 * the value left by the last Draw, which in state 3 resets it to menuEdge + menuShade +
		 * menuPadding.
		 */
		public int startDrawX;
		public int startDrawY;
		private int menuPadding;
		private int menuShade;
		private int menuEdge;
		/**
		 * Vertical offset of the menu. It starts one menu height plus padding above its resting
		 * place and rises to 0.
		 */
		private int menuY; //y coord of menu;
		public int textHeight;
		/**
		 * -1 when the score makes no slot, otherwise the slot index 0 to 9 it would take.
		 */
		private int nrank;
		public int sc;
		public int barHeight;
		
		
		/**
		 * Set once by the first real sizing. It gates Draw and keeps surfaceCreated from starting
		 * the thread twice.
		 */
		private boolean initiated = false;
		
		private long lastMS;
		
		
		/**
		 * Dash length and gap of the lane lines, in pixels.
		 */
		private int lineH;
		private int lineS;
		private int roadWidth;
		private int roadX;
		/**
		 * Scroll remainder of the current tile, recomputed for grass and for road.
		 */
		private int roadRem;
		private int laneWidth;
		private int halfLaneWidth;
		/**
		 * Pixels per game unit: road width divided by 750. It converts car.y and Oncoming.y into
		 * screen coordinates.
		 */
		private double scale;
		/**
		 * Offset that places a car at the player's game y on the player's screen position yS.
		 */
		private int moveUp;
		
		private double tilt;
		
		/**
		 * Also fills the outer view's mContext, which the handler and touch cast to GameActivity.
		 */
		public GameThread(SurfaceHolder surfaceholder, Context context, Handler handler) {
			mSurfaceHolder = surfaceholder;
			mHandler = handler;
			
			mContext = context;
		}

		

		/**
		 * Fixed-step loop: busy-wait until the deadline, set the next deadline, then update and
		 * draw one frame under the holder lock while running; otherwise sleep until interrupted.
		 */
		public void run() {
			while(!exit) {
				
				// Spins rather than sleeps until the frame deadline.
				while(System.currentTimeMillis() < wait) {}
				
				lastTime = System.currentTimeMillis();
				// The next deadline counts from the start of this frame, so the update and draw
				// time falls inside the 33 ms budget.
				wait = lastTime + frameDurationMs;
				if(running) {
					try {
						// lockCanvas can return null when the surface is not valid; the update
						// still runs, and only drawing is skipped.
						c = mSurfaceHolder.lockCanvas(null);

						// touch takes the same lock for play-again, so a reset never lands between
						// updating and drawing.
						synchronized (mSurfaceHolder) {
							if(pausedPressed) {
								gamePaused = !gamePaused;
								pausedPressed = false;
							}
							// Menus cannot be paused; any state other than driving forces the
							// pause off.
							if(gameState != 0)
								gamePaused = false;
							if(!gamePaused)
							updateGame();
							// An invalid surface gives no canvas.
							if(c != null)
								Draw(c);
						}
					} finally {
						// Posting in finally releases the canvas even if updating or drawing
						// throws.
						if(c != null) {
							mSurfaceHolder.unlockCanvasAndPost(c);
							c = null;
						}
					}
					
					// Worked example: a pause that starts at 10,000 ms and ends at 15,000 ms moves
					// gameStart forward by 5,000 ms.
					if(oldPaused != gamePaused && gamePaused == true)
						pauseStart = System.currentTimeMillis();
					if(gamePaused == false && oldPaused != gamePaused)
						gameStart += (System.currentTimeMillis() - pauseStart);
					
					oldPaused = gamePaused;
					
					// lastMS is stamped at the end of frame 0, and when frameI reaches 11 ten
					// intervals have passed; 330 ms gives 10/330*1000, about 30.3.
					if(frameI == 0)
						lastMS = System.currentTimeMillis();
					
					frameI++;
					
					if(frameI == 11) {
						frameRate = 10/(double)(System.currentTimeMillis()-lastMS)*1000;
						frameI = 0;
					}
				}
				else {
					try {
						// Acts as an indefinite park; onWindowFocusChanged interrupts it, and the
						// loop then checks running again.
						sleep(999999999);
					} catch (InterruptedException e) {
						
					}
				}
			}
		}

		/**
		 * Rebuilds the layout and all bitmaps only when both width and height differ from the old
		 * values, as on the first call from 0x0 or on a rotation. A change in only one of them
		 * updates the stored size and nothing else.
		 */
		public void setSurfaceSize(int width, int height) {
			synchronized (mSurfaceHolder) {
				int h = mCanvasHeight;
				int w = mCanvasWidth;
				mCanvasWidth = width;
				mCanvasHeight = height;
				if(w != width && h != height) {
					// resetGame must come first, because the bitmap builders read the laneWidth,
					// roadWidth and road position it computes.
					resetGame();
					generateCarBitmaps();
					generateMenuBitmaps();
					generateTextBitmaps();
					gameStart = System.currentTimeMillis();
					// The car pool and the saved scores are loaded once; later resizes keep them.
					if(!initiated) {
						initiated = true;
						initializeOncoming();
						loadHighScores();
					}
				}
			}
		}
		
		/**
		 * Starts a new round: builds the car and a fresh random source, and recomputes the road
		 * geometry from the current canvas size. For example, a 480-pixel width gives roadWidth
		 * 240, roadX 120, laneWidth 60 and halfLaneWidth 30.
		 */
		private void resetGame() {
			car = new Car(mCanvasWidth, roadX);
			
			random = new PseudoRandom((int)(Math.random()*100000));
			solve = random.next(lanes);
			solve2 = solve;
			// Car is constructed before the geometry is computed so that car.height is available
			// for space; car.initialize then receives the new road values.
			space = car.height;
			spawnCar = 0;
			nextMove = 0;
			roadWidth = (int)(mCanvasWidth * roadWidthRatio);
			roadX = (int)(mCanvasWidth * ((1-roadWidthRatio)/2));
			laneWidth = roadWidth/lanes;
			halfLaneWidth = roadWidth/(lanes*2);
			car.initialize(roadWidth, roadX, (int)(mCanvasHeight*.6), lanes);
			// With roadWidth 240, dashes are 12 pixels long with 30-pixel gaps.
			lineH = roadWidth/20;
			lineS = roadWidth/8;
			yellow.setARGB(255, 255, 255, 0);
			// Example: a width of 480 gives 240/750 = 0.32 pixels per game unit.
			scale = mCanvasWidth * roadWidthRatio / 750.0;
			// An oncoming car whose game y equals car.y then draws exactly at the player's screen
			// y.
			moveUp = (int)(car.y * scale) - car.yS;
			
			gameState = 0;
			passed = 0;
			buffer = 0;
			gameStart = System.currentTimeMillis();
			frames = 0;
		}
		
		/**
		 * Replaces every slot with a fresh Oncoming, dropping any cars still on the road.
		 */
		private void initializeOncoming() {
			
			for(int i = 0; i < oncomingCars.length; i++)
				oncomingCars[i] = new Oncoming(1);
			
		}
		
		/**
		 * Scales each car image to one lane width while keeping its aspect ratio. For example, a
		 * 100x200 source at laneWidth 60 becomes 60x120.
		 */
		private void generateCarBitmaps() {
			
			Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.car1);
			carB = Bitmap.createScaledBitmap(temp, laneWidth, laneWidth*temp.getHeight()/temp.getWidth(), true);
			
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.car2);
			oncomingB[0] = Bitmap.createScaledBitmap(temp, laneWidth, laneWidth*temp.getHeight()/temp.getWidth(), true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.car3);
			oncomingB[1] = Bitmap.createScaledBitmap(temp, laneWidth, laneWidth*temp.getHeight()/temp.getWidth(), true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.car4);
			oncomingB[2] = Bitmap.createScaledBitmap(temp, laneWidth, laneWidth*temp.getHeight()/temp.getWidth(), true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.car5);
			oncomingB[3] = Bitmap.createScaledBitmap(temp, laneWidth, laneWidth*temp.getHeight()/temp.getWidth(), true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.car6);
			oncomingB[4] = Bitmap.createScaledBitmap(temp, laneWidth, laneWidth*temp.getHeight()/temp.getWidth(), true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.car7);
			oncomingB[5] = Bitmap.createScaledBitmap(temp, laneWidth, laneWidth*temp.getHeight()/temp.getWidth(), true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.car8);
			oncomingB[6] = Bitmap.createScaledBitmap(temp, laneWidth, laneWidth*temp.getHeight()/temp.getWidth(), true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.car9);
			oncomingB[7] = Bitmap.createScaledBitmap(temp, laneWidth, laneWidth*temp.getHeight()/temp.getWidth(), true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.car10);
			oncomingB[8] = Bitmap.createScaledBitmap(temp, laneWidth, laneWidth*temp.getHeight()/temp.getWidth(), true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.car11);
			oncomingB[9] = Bitmap.createScaledBitmap(temp, laneWidth, laneWidth*temp.getHeight()/temp.getWidth(), true);
			
			
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.road);
			road = Bitmap.createScaledBitmap(temp, roadWidth, roadWidth * temp.getHeight() / temp.getWidth(), true);
			temp.recycle();
			
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.grass);
			double grassScale;
			// Grass is scaled to the road's width; grassR is the same image turned 180 degrees.
			grassScale = (double)roadWidth / temp.getWidth();
			grassL = Bitmap.createScaledBitmap(temp, (int)(temp.getWidth() * grassScale), (int)(temp.getHeight() * grassScale), true);
			carRotate.setRotate(180);
			grassR = Bitmap.createBitmap(grassL, 0, 0, grassL.getWidth(), grassL.getHeight(), carRotate, false);

			temp.recycle();
			
			// Integer angles (i+1)*20/5 give 4, 8, 12, 16 and 20 degrees, positive for the left
			// frames and negative for the right. Rotation enlarges each frame's bounding box.
			for(int i = 0; i < carLeft.length; i++) {
				carRotate.setRotate((i+1)*20/carLeft.length);
				carLeft[i] = Bitmap.createBitmap(carB, 0, 0, carB.getWidth(), carB.getHeight(), carRotate, false);
				carRotate.setRotate(-(i+1)*20/carLeft.length);
				carRight[i] = Bitmap.createBitmap(carB, 0, 0, carB.getWidth(), carB.getHeight(), carRotate, false);
			}
		
			

		}
		
		
		/**
		 * Builds the framed game-over panel into one bitmap per size: a road-texture fill with
		 * rotated copies of the corner, side and shade images around its border. For example,
		 * 480x800 gives padding 144, edge 43, shade 32 and a 480x512 panel.
		 */
		private void generateMenuBitmaps() {
			Bitmap cornerB = BitmapFactory.decodeResource(getResources(), R.drawable.menucorner);
			Bitmap sideB = BitmapFactory.decodeResource(getResources(), R.drawable.menuside);
			Bitmap shadeB = BitmapFactory.decodeResource(getResources(), R.drawable.menushade);
			Bitmap fillB = BitmapFactory.decodeResource(getResources(), R.drawable.road);
			menuPadding = (int)(mCanvasWidth * .3);
			menuEdge = (int)(mCanvasWidth * 1.0/11.0);
			menuShade = (int)(mCanvasWidth * 1.0/15.0);
			
			int menuWidth = mCanvasWidth;
			// The panel leaves menuPadding above and below it.
			int menuHeight = mCanvasHeight - (2 *menuPadding);
			
			Bitmap[] edges = new Bitmap[8];
			Bitmap[] shade = new Bitmap[4];
			Matrix temp = new Matrix();
			
			menu = Bitmap.createScaledBitmap(fillB, menuWidth, menuHeight, true);
			
			edges[0] = Bitmap.createScaledBitmap(cornerB, menuEdge, menuEdge, true);
			edges[1] = Bitmap.createScaledBitmap(sideB, menuWidth, menuEdge, true);
			shade[0] = Bitmap.createScaledBitmap(shadeB, menuWidth, menuShade, true);
			
			// Each side image is scaled to the length of its edge before rotating, so after
			// rotation the vertical sides span the panel's height.
			temp.setRotate(90);
			edges[2] = Bitmap.createBitmap(edges[0], 0,0, menuEdge, menuEdge, temp, false);
			edges[3] = Bitmap.createScaledBitmap(sideB, menuHeight, menuEdge, true);
			edges[3] = Bitmap.createBitmap(edges[3], 0, 0, menuHeight, menuEdge, temp, false);
			
			shade[1] = Bitmap.createScaledBitmap(shadeB, menuHeight, menuShade, true);
			shade[1] = Bitmap.createBitmap(shade[1], 0, 0, menuHeight, menuShade, temp, false);
			
			temp.setRotate(180);
			edges[4] = Bitmap.createBitmap(edges[0], 0,0, menuEdge, menuEdge, temp, false);
			edges[5] = Bitmap.createScaledBitmap(sideB, menuWidth, menuEdge, true);
			edges[5] = Bitmap.createBitmap(edges[5], 0, 0, menuWidth, menuEdge, temp, false);
			
			shade[2] = Bitmap.createScaledBitmap(shadeB, menuWidth, menuShade, true);
			shade[2] = Bitmap.createBitmap(shade[2], 0, 0, menuWidth, menuShade, temp, false);
			
			temp.setRotate(270);
			edges[6] = Bitmap.createBitmap(edges[0], 0,0, menuEdge, menuEdge, temp, false);
			edges[7] = Bitmap.createScaledBitmap(sideB, menuHeight, menuEdge, true);
			edges[7] = Bitmap.createBitmap(edges[7], 0, 0, menuHeight, menuEdge, temp, false);

			shade[3] = Bitmap.createScaledBitmap(shadeB, menuHeight, menuShade, true);
			shade[3] = Bitmap.createBitmap(shade[3], 0, 0, menuHeight, menuShade, temp, false);
			
			//Draw the shading first, then the edges and corners on top of it.
			Canvas menuC = new Canvas(menu);
			menuC.drawBitmap(shade[0], 0,menuEdge,null);
			menuC.drawBitmap(shade[1], menuWidth - menuEdge - menuShade ,0, null);
			menuC.drawBitmap(shade[2], 0 ,menuHeight - menuEdge - menuShade, null);
			menuC.drawBitmap(shade[3], menuEdge, 0,null);
			menuC.drawBitmap(edges[1], 0, 0, null);
			menuC.drawBitmap(edges[3], menuWidth - menuEdge, 0, null);
			menuC.drawBitmap(edges[5], 0, menuHeight - menuEdge, null);
			menuC.drawBitmap(edges[7], 0, 0, null);
			menuC.drawBitmap(edges[0], 0, 0, null);
			menuC.drawBitmap(edges[2], menuWidth - menuEdge, 0, null);
			menuC.drawBitmap(edges[4], menuWidth - menuEdge, menuHeight - menuEdge, null);
			menuC.drawBitmap(edges[6], 0, menuHeight - menuEdge, null);
			
			// These paints are set here, so drawButton and the black bar depend on this method
			// having run.
			button1.setARGB(128, 20, 20, 20);
			button2.setARGB(128, 0, 86, 149);
			button3.setARGB(100, 0, 0, 0);
			white.setARGB(255, 255, 255, 255);
			black.setARGB(255, 0, 0, 0);

		}
		
		
		/**
		 * Sizes every text label with one scale that makes the high scores label span 75% of the
		 * canvas width. All labels share its height, textHeight, and digits are textHeight-square.
		 * A 400x50 label on a 480 width gives scale 0.9 and textHeight 45.
		 */
		private void generateTextBitmaps() {
			Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.thigh_scores);
			double scale;
			scale = (mCanvasWidth * .75) / temp.getWidth();
			textHeight = (int)(temp.getHeight() * scale);
			
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.t0);
			tnum[0] = Bitmap.createScaledBitmap(temp, textHeight, textHeight, true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.t1);
			tnum[1] = Bitmap.createScaledBitmap(temp, textHeight, textHeight, true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.t2);
			tnum[2] = Bitmap.createScaledBitmap(temp, textHeight, textHeight, true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.t3);
			tnum[3] = Bitmap.createScaledBitmap(temp, textHeight, textHeight, true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.t4);
			tnum[4] = Bitmap.createScaledBitmap(temp, textHeight, textHeight, true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.t5);
			tnum[5] = Bitmap.createScaledBitmap(temp, textHeight, textHeight, true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.t6);
			tnum[6] = Bitmap.createScaledBitmap(temp, textHeight, textHeight, true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.t7);
			tnum[7] = Bitmap.createScaledBitmap(temp, textHeight, textHeight, true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.t8);
			tnum[8] = Bitmap.createScaledBitmap(temp, textHeight, textHeight, true);
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.t9);
			tnum[9] = Bitmap.createScaledBitmap(temp, textHeight, textHeight, true);
			
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.thigh_scores);
			highScores = Bitmap.createScaledBitmap(temp, (int)(temp.getWidth()*scale), textHeight, true);
			
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.tplay_again);
			playAgain = Bitmap.createScaledBitmap(temp, (int)(temp.getWidth()*scale), textHeight, true);

			temp = BitmapFactory.decodeResource(getResources(), R.drawable.tpost);
			post = Bitmap.createScaledBitmap(temp, (int)(temp.getWidth()*scale), textHeight, true);
			
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.trank);
			rank = Bitmap.createScaledBitmap(temp, (int)(temp.getWidth()*scale), textHeight, true);
			
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.tscore);
			score = Bitmap.createScaledBitmap(temp, (int)(temp.getWidth()*scale), textHeight, true);

			temp = BitmapFactory.decodeResource(getResources(), R.drawable.tspeed);
			speed = Bitmap.createScaledBitmap(temp, (int)(temp.getWidth()*scale), textHeight, true);

			temp = BitmapFactory.decodeResource(getResources(), R.drawable.tno);
			no = Bitmap.createScaledBitmap(temp, (int)(temp.getWidth()*scale), textHeight, true);
			
			temp = BitmapFactory.decodeResource(getResources(), R.drawable.tpaused);
			paused = Bitmap.createScaledBitmap(temp, (int)(temp.getWidth()*scale), textHeight, true);

			
		}

		
		/**
		 * Each byte is read as one char before being decoded. The loop expects twenty
		 * "/"-separated fields, a name then a score for each of the ten slots. split drops the
		 * empty field after the trailing "/".
		 */
		public void loadHighScores() {   //Loads the saved scores, or writes an empty score file if there is none.
			boolean noSave = false;
			
			try {
				String save = "";
				FileInputStream fis = mContext.openFileInput(filename);
				while(true) {
					int c = fis.read();
					if(c == -1)
						break;
					else
						save += (char)c;
				}
				fis.close();
				// Each char holds one byte; saveHighScores writes UTF-8.
				save = new String(save.getBytes("ISO-8859-1"), "UTF-8");
				
				String[] fields = save.split("/");
				
				int i = 0;
				
				
				while(i < scores.length * 2) {
					// i is incremented inside the index, so the name goes into slot i/2 before the
					// increment and the score into the same slot after it. For example, i=0 reads
					// names[0]=fields[0], then scores[0]=fields[1].
					names[i/2] = fields[i++];
					scores[i/2] = Integer.parseInt(fields[i++]);
				}
				
			} catch(FileNotFoundException e) {
				// Only a missing file causes defaults to be written. Other read errors leave the
				// arrays as they were.
				noSave = true;
				
				
				
			} catch(IOException e) {
				
			}

			
			if(noSave) {
				for(int i = 0; i < scores.length; i++) {
					scores[i] = 0;
					names[i] = "";
				}
				// Writing the zeroed table means the next load finds a file.
				saveHighScores();

			}
			
		}
		
		/**
		 * Writes "name/score/" for all ten slots in rank order. openFileOutput without append
		 * replaces the old file. Write errors are ignored.
		 */
		private void saveHighScores() {
			String save = "";
			
			for(int i = 0; i < scores.length; i++)
				save += names[i]+"/"+scores[i]+"/";
			
			try {
				FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
				fos.write(save.getBytes("UTF-8"));
				fos.close();
			} catch(FileNotFoundException e) {
				
			} catch(IOException e) {
				
			}
			
		}
		
		
		
		/**
		 * Paints one frame from back to front: background, grass, road, lane lines, player car,
		 * oncoming cars, then the menu or the live score, the bottom bar and the pause overlay.
		 */
		private void Draw(Canvas c) {
			c.drawARGB(255, 0, 150, 0);
			
			if(!initiated)
				return;
			//draw grass
			roadRem = (int)(elapsed * 2 * scale) % grassL.getHeight();
			i = -grassL.getHeight()+roadRem;
			while(i < mCanvasHeight) {
				// Each grass strip overlaps the road edge by a twentieth of its width.
				c.drawBitmap(grassL, roadX - grassL.getWidth() + grassL.getWidth()/20, i, null);
				c.drawBitmap(grassR, roadX + roadWidth - grassL.getWidth()/20, i, null);
				i +=grassL.getHeight();
			}
			
			//draw_Road
			roadRem = (int)(elapsed * 2 * scale) % road.getHeight();
			i = -road.getHeight()+roadRem;
			while(i < mCanvasHeight) {
				c.drawBitmap(road, roadX, i, null);
				i +=road.getHeight();
			}
			
			//Draw lines in dependence to speed.
			i = (int)(elapsed * 2 * scale) % (lineH+lineS) - lineH - lineS;
			
			
			// Below speed 38 the lines are dashed. Above 30 a faint solid line is added, with
			// alpha 80, then 102 above 34 and 128 above 38. At exactly 38 only the solid line
			// shows.
			if(car.speed < 38) {
				while(i < mCanvasHeight) {
					for(j = 1; j < lanes; j++)
						c.drawLine(roadX + laneWidth * j, i, roadX + laneWidth * j, i+lineH, yellow);
					
					i +=lineH + lineS;
				}
			}
			
			if(car.speed > 38)
				yellow.setAlpha(128);
			else if(car.speed > 34)
				yellow.setAlpha(255 * 2/5);
			else if(car.speed > 30)
				yellow.setAlpha(80);
			
			if(car.speed > 30)
			for(i = 1; i < lanes; i++)
				c.drawLine(roadX + laneWidth * i, 0, roadX + laneWidth * i, mCanvasHeight, yellow);
			// yellow is shared across frames, so its full alpha must be restored for the next
			// frame's dashes.
			yellow.setAlpha(255);
			
			//Draw CarS

			if (car.turning == 0)
				c.drawBitmap(carB, car.x - halfLaneWidth, car.yS, null);
			
			// Maps the car angle to a tilt frame. Angles past pi/2 are folded back and pi/2 itself
			// takes the last frame, so indices stay within the five frames.
			tilt = car.angle * (carLeft.length * 2) / Math.PI;
			
			if(tilt > carLeft.length)
				tilt = (carLeft.length * 2) - tilt;
			// Example: an angle of pi/4 gives tilt 2.5 and frame 2; 3pi/4 gives 7.5, folded to
			// 2.5; pi/2 gives 5, clamped to 4.
			tilt = Math.min(tilt, carLeft.length - 1);
			
			//Draw car turning left
			if (car.turning == 1)
				c.drawBitmap(carLeft[(int)tilt], car.x - halfLaneWidth, car.yS, null);
			
			if(car.turning == -1)
				c.drawBitmap(carRight[(int)tilt], car.x - halfLaneWidth - carRight[(int)tilt].getWidth() + carB.getWidth(), car.yS, null);
			
			//Draw oncomingCars if they're active	
			for (i = 0; i < oncomingCars.length; i++) {
				if(!oncomingCars[i].active) 
					continue;
				
				// x comes from the lane; y is the game position scaled to pixels and shifted by
				// moveUp.
				c.drawBitmap(oncomingB[oncomingCars[i].type], roadX + (oncomingCars[i].lane*laneWidth), (int)(oncomingCars[i].y * scale)-moveUp, null);
			}
			
			
			//Draw menu if a state other than level in progress.
			if(gameState != 0) {
				c.drawBitmap(menu, 0, menuPadding + menuY, null);
				
				startDrawX = menuEdge + (int)(menuShade*.8);
				startDrawY = menuEdge + menuPadding + (int)(menuShade*.8);
				
				c.drawBitmap(score, startDrawX, startDrawY + menuY, null);
				
				// Digits are drawn least significant first, from the right, each 0.8 textHeight
				// further left. For a score of 47, the 7 takes slot i=1 and the 4 takes slot i=2.
				sc = passed;
				i = 1;
				if(sc == 0) 
					c.drawBitmap(tnum[0], mCanvasWidth - startDrawX - (int)(textHeight*i*.8+textHeight*.2), startDrawY + menuY, null);
					
				while(sc > 0) {
					c.drawBitmap(tnum[sc-(sc/10)*10], mCanvasWidth - startDrawX - (int)(textHeight*i*.8+textHeight*.2), startDrawY + menuY, null);
					sc/=10;
					i++;
				}
				
				int drawWidth;
				// Unranked shows the no and rank labels. Slots 0 to 8 show one digit, nrank+1.
				// Slot 9 needs two digit images to show 10.
				if(nrank == -1) {
					drawWidth = (no.getWidth() + rank.getWidth() + (int)(textHeight*.4));
					c.drawBitmap(no, (menu.getWidth() - drawWidth)/2, textHeight * 3 + startDrawY + menuY, null);
					c.drawBitmap(rank, (menu.getWidth() - drawWidth)/2 + no.getWidth() + (int)(textHeight*.4), textHeight * 3 + startDrawY + menuY, null);
				}
				else if(nrank < 9) {
					drawWidth = rank.getWidth() + (int)(textHeight * 1.7);
					c.drawBitmap(rank, (menu.getWidth() - drawWidth)/2, textHeight * 3 + startDrawY + menuY, null);
					c.drawBitmap(tnum[(nrank+1)], (menu.getWidth() - drawWidth)/2 + rank.getWidth() + (int)(textHeight * .7), textHeight * 3 + startDrawY + menuY, null);
				}
				else if(nrank == 9) {
					drawWidth = rank.getWidth() + (int)(textHeight * 2.5);
					c.drawBitmap(rank, (menu.getWidth() - drawWidth)/2, textHeight * 3 + startDrawY + menuY, null);
					c.drawBitmap(tnum[1], (menu.getWidth() - drawWidth)/2 + rank.getWidth() + (int)(textHeight * .7), textHeight * 3 + startDrawY + menuY, null);
					c.drawBitmap(tnum[0], (menu.getWidth() - drawWidth)/2 + rank.getWidth() + (int)(textHeight * 1.5), textHeight * 3 + startDrawY + menuY, null);
				}
					
				//Draw post if they were high enough ranked.
				if(gameState != 3 && nrank != -1) {
					drawButton(c, (mCanvasWidth - post.getWidth()) / 2, textHeight * 6 + startDrawY + menuY, post.getWidth(), post.getHeight());
					c.drawBitmap(post, (mCanvasWidth - post.getWidth()) / 2, textHeight * 6 + startDrawY + menuY, null);
				}
				
				//Draw highscores and playagain
				if(gameState == 3 || nrank == -1) {
					// touch reuses this value of startDrawY for its play-again hit box.
					startDrawY = menuEdge + menuShade + menuPadding;
					drawButton(c, (mCanvasWidth - highScores.getWidth()) / 2, mCanvasHeight - startDrawY - highScores.getHeight() + menuY, highScores.getWidth(), highScores.getHeight());
					drawButton(c, (mCanvasWidth - playAgain.getWidth()) / 2, mCanvasHeight - startDrawY - highScores.getHeight() - playAgain.getHeight() - (int)(textHeight * .7) + menuY, playAgain.getWidth(), playAgain.getHeight());
					c.drawBitmap(highScores, (mCanvasWidth - highScores.getWidth()) / 2, mCanvasHeight - startDrawY - highScores.getHeight() + menuY, null);
					c.drawBitmap(playAgain, (mCanvasWidth - playAgain.getWidth()) / 2, mCanvasHeight - startDrawY - highScores.getHeight() - playAgain.getHeight() - (int)(textHeight * .7) + menuY, null);

				}
				
			}
			//if in level, just draw the score.
			else if(gameState == 0) {
				// While driving, the score is drawn at the top right with the same right-to-left
				// digit layout.
				int sc = passed;
				i = 1;
				if(sc == 0) 
					c.drawBitmap(tnum[0], mCanvasWidth - (int)(textHeight*i*.8+textHeight*.2), (int)(textHeight * .2), null);
					
				while(sc > 0) {
					c.drawBitmap(tnum[sc-(sc/10)*10], mCanvasWidth - (int)(textHeight*i*.8+textHeight*.2), (int)(textHeight * .2), null);
					sc/=10;
					i++;
				}
			}
			
			// A black bar 15% of the width tall covers the bottom of the screen.
			barHeight = (int)(.15*mCanvasWidth);
			c.drawRect(0,mCanvasHeight - barHeight, mCanvasWidth, mCanvasHeight, black);
			
			
			if(gamePaused && gameState == 0) {
				c.drawARGB(175, 0, 0, 0);
				c.drawBitmap(paused, (mCanvasWidth - paused.getWidth())/2, (mCanvasHeight - paused.getHeight())/2, null);
			}
			
			
		}
		
		/**
		 * Three nested rectangles with margins of 0.35, 0.25 and 0.1 textHeight are drawn from
		 * outermost to innermost, so the translucent layers stack toward the label.
		 */
		private void drawButton(Canvas c, int x, int y, int width, int height) {
			int b1, b2, b3;
			b1 = (int)(textHeight * .35); b2 = (int)(textHeight * .25); b3 = (int)(textHeight * .1);
			c.drawRect(x - b1, y - b1, x + width + b1, y + height + b1, button1);
			c.drawRect(x - b2, y - b2, x + width + b2, y + height + b2, button2);
			c.drawRect(x - b3, y - b3, x + width + b3, y + height + b3, button3);
			
		}
		
		/**
		 * Advances one step. A buffered turn is retried each frame until the car accepts it.
		 * Distance and traffic keep moving in every state, so the road scrolls behind the menu.
		 */
		private void updateGame() {
			if(buffer == -1)
				if(car.turnLeft())
					buffer = 0;
			if(buffer == 1)
				if(car.turnRight())
					buffer = 0;
			
			frames++;
			
			elapsed += car.speed;
			updateOncoming();
			
			//If play mode 
			if(gameState == 0) {
				car.update();
				
				// On collision: signal the buy button, park the menu off-screen, find the rank,
				// compute the average FPS, enter state 1 and report to analytics.
				if(checkForCollision()) {		
					buyNow = true;
					mHandler.sendMessage(new Message());
					// Draw places the panel at menuPadding + menuY, so this puts its bottom edge
					// exactly at the top of the screen.
					menuY = -menu.getHeight() - menuPadding;
					nrank = -1;
					// Picks the first slot with a strictly lower score. With scores 50, 40, 30, a
					// score of 40 ranks in slot 2, so ties go below the existing entry.
					for(i = 0; i < scores.length; i++) {
						if(passed > scores[i]) {
							nrank = i;
							break;
						}
					}
					
					// Milliseconds are cut to whole seconds before dividing. For example, 900
					// frames over 31,500 ms gives 900/31 = 29.
					avFPS = (int)(frames/((System.currentTimeMillis() - gameStart)/1000));
					
					gameState = 1; //Enter into game-over mode;
					
					//initialize googleanalytics;
					tracker = GoogleAnalyticsTracker.getInstance();
					
					tracker.start("UA-XXXXXXXX-X", mContext);

					tracker.dispatch();
					
					tracker.stop();
					
					tracker.trackEvent("Game Completed", "Score", String.valueOf(passed), passed);
					
					//frame rate
					if(avFPS != 0) {
						tracker.trackEvent("Frame Rate", "Frame Rate", String.valueOf(avFPS), avFPS);
						
						//Track individual frame rates.
						if(avFPS < 25)
							tracker.trackEvent("Frame Rate <25", "Frame Rate <25", "Frame Rate <25", avFPS);
						else if(avFPS < 28)
							tracker.trackEvent("Frame Rate <28", "Frame Rate <28", "Frame Rate <28", avFPS);
						else
							tracker.trackEvent("Frame Rate >=28", "Frame Rate >=28", "Frame Rate >=28", avFPS);
					}
					
					tracker.dispatch();
					
					tracker.stop();
				}
			}
			
			else if(gameState == 1) {
				//gameState 0 is characterized by driving.
				
				//game state 1 slides the game-over menu in.
				//game state 2 shows the post button for a ranked score.
				//game state 3 shows the high scores and play again buttons.
				
				car.yS += car.speed * 2 * scale;
				// In state 1 the player's car and the menu both move down by twice the speed,
				// scaled to pixels.
				menuY += car.speed * 2 * scale;
				
				//Menu has reached its resting place.
				if(menuY > 0) {
					menuY = 0;
					// Ranked scores wait in state 2 for the post button; unranked scores go
					// straight to state 3.
					gameState = 2;
					
					if(nrank == -1)
						gameState = 3;
					
				}
				
				
				
			}
		}
		
		/**
		 * Inserts the current score at nrank and shifts each lower entry down one slot, dropping
		 * the last. With nrank 2, slot 9 takes 8 and so on down to slot 3 taking 2, then slot 2
		 * gets the new entry, which is saved. It does nothing when the score is unranked.
		 */
		public void postScore() {
				
			//Start shifting cells;
			i = scores.length-1;
			if(nrank != -1) {
				for(; i > nrank; i--) {
					names[i] = names[i-1];
					scores[i] = scores[i - 1];
				}
			}
				
			if(nrank != -1) {
					//Save score and name in number nrank. The file separates fields with "/", so the name keeps none.
					names[nrank] = name.replace("/", "");
					scores[nrank] = passed;

					saveHighScores();
				}
		
		}
		
		
		/**
		 * Moves live cars down by the car's speed, scores each one that crosses the player's y
		 * while driving, retires cars past Oncoming.end, steers the free lane, then maybe spawns a
		 * car.
		 */
		private void updateOncoming() {
			if(oncomingCars[0] == null)
				return;
			
			boolean infront;
			for (i = 0; i < oncomingCars.length; i++) {
				
				// infront is taken before the move, so a pass counts only on the frame in which
				// the car crosses car.y.
				if (oncomingCars[i].y < car.y)
					infront = true;
				else
					infront = false;
				
				if (oncomingCars[i].active)
					oncomingCars[i].y += car.speed;
				
				if (oncomingCars[i].y >= car.y && infront == true && gameState == 0) {
					// The speed gain shrinks as speed rises: at speed 10 it adds 22/22 = 1.
					car.speed += 22/(car.speed+12);
					passed++;
				}
				if (oncomingCars[i].y > Oncoming.end)
					oncomingCars[i].active = false;
				
			}
			
			// Must run before solve moves, since it sets canMoveLeft and canMoveRight for the
			// current solve.
			figureOutSolution();
			
			//generate a random movement;
			
			nextMove += car.speed;
			
			// Every 300 distance units, and only after solve has caught up with solve2,
			// random.next(3) chooses to stay (0), drift left (1) or drift right (2). Lanes past
			// the road edges are refused.
			if(nextMove > 300 && solve == solve2) {
				temp = random.next(3); //stand still is default.
			
				if(temp == 1 && solve2 > 0)
					solve2--;
				if(temp == 2 && solve2 < lanes-1)
					solve2++;
				
				nextMove = 0;
			}
			
			//if solve needs to be moved.
			if(solve < solve2)
				if(canMoveRight)
					solve++;
			
			if(solve > solve2)
				if(canMoveLeft)
					solve--;
			
			laneSpawn = random.next(lanes);
			spawnCar += car.speed;
			
			// spawnCar cycles through five car heights. A spawn is possible only while it is above
			// car.height + space, two car heights.
			if(spawnCar > car.height * 5) //reset every 5 car heights.
				spawnCar = 0;
			
			if(spawnCar > car.height + space) {
				if(laneSpawn != solve && laneSpawn != solve2) {
					// The bound 280/speed shrinks as speed grows; at speed 28 it is 10.
					if(random.next((int)(280/car.speed)) == 0) {
						// Finds the live car in the chosen lane with the smallest y, the one
						// nearest the spawn point. A new car enters only once that car is more
						// than a car height past Oncoming.start, so the two do not overlap.
						minY = Oncoming.end;
						
						for(i = 0; i < oncomingCars.length; i++) {
							if(oncomingCars[i].active) 
								if(oncomingCars[i].lane == laneSpawn)
									if(minY > oncomingCars[i].y)
										minY = oncomingCars[i].y;
						}
						
						if(minY > car.height + Oncoming.start) {
							// Takes the first free slot; when all 40 are live, no car spawns.
							for(i = 0; i < oncomingCars.length; i++) {
								if(oncomingCars[i].active)
									continue;
								else {
									oncomingCars[i].active = true;
									oncomingCars[i].y = Oncoming.start;
									oncomingCars[i].lane = laneSpawn;
									oncomingCars[i].type = random.next(oncomingB.length);
									
									l2 = l1;
									l1 = laneSpawn;
									break;
								}
							}
						}
						
					}
				}
			}
			
			
			
			
		}
		
		/**
		 * For each lane beside solve, finds the live car nearest the spawn point and allows a move
		 * only if that car is beyond Oncoming.start + 2*car.height + space. With car.height 100
		 * and space 100, that is 400 units past start. Edge lanes look only inward and set the
		 * outward move to false.
		 */
		private void figureOutSolution() {
			//check to see if it's on the edge.
			if(solve == 0) {
				canMoveLeft = false;
				minY = Oncoming.end;
				for(i = 0; i < oncomingCars.length; i++) {
					if(oncomingCars[i].active) 
						if(oncomingCars[i].lane == 1)
							if(oncomingCars[i].y < minY)
								minY = oncomingCars[i].y;
				}
				if(minY > (car.height*2 + Oncoming.start) +space)
					canMoveRight = true;
				else
					canMoveRight = false;
					
				return;
			}
			
			if(solve == lanes-1) {
				canMoveRight = false;
				minY = Oncoming.end;
				for(i = 0; i < oncomingCars.length; i++) {
					if(oncomingCars[i].active) 
						if(oncomingCars[i].lane == lanes-2)
							if(oncomingCars[i].y < minY)
								minY = oncomingCars[i].y;
				}
				if(minY > (car.height*2 + Oncoming.start) + space)
					canMoveLeft = true;
				else
					canMoveLeft = false;
				
				return;
			}
			
			
				minY = Oncoming.end;
				for(i = 0; i < oncomingCars.length; i++) {
					if(oncomingCars[i].active) 
						if(oncomingCars[i].lane == solve - 1)
							if(oncomingCars[i].y < minY)
								minY = oncomingCars[i].y;
				}
				if(minY > (car.height*2 + Oncoming.start)+space)
					canMoveLeft = true;
				else 
					canMoveLeft = false;
				
				minY = Oncoming.end;
				for(i = 0; i < oncomingCars.length; i++) {
					if(oncomingCars[i].active) 
						if(oncomingCars[i].lane == solve + 1)
							if(oncomingCars[i].y < minY)
								minY = oncomingCars[i].y;
				}
				if(minY > (car.height*2 + Oncoming.start)+space)
					canMoveRight = true;
				else
					canMoveRight = false;
			
			
			
			
		}

		/**
		 * Checks the player's lane plus the neighbour toward which it is turning: lane+1 while
		 * turning is 1, lane-1 while it is -1. Once laneChange falls to minus half a lane or below
		 * during a turn, the player's own lane is no longer checked.
		 */
		private boolean checkForCollision() {
			for (i = 0; i < lanes; i++) {
				
				if (i == car.lane && (car.laneChange > -laneWidth * .5 || car.turning == 0) || (i == car.lane - 1 && car.turning == -1) || (i == car.lane + 1 && car.turning == 1)) { 

					// Collision is checking the dimensions in a rectangle.

					for (j = 0; j < oncomingCars.length; j++) {
						if (!(oncomingCars[j].lane == i)) continue;

						if (!oncomingCars[j].active) continue;

						// The two skips compare the oncoming span [y, y+height] with the player's
						// span trimmed by topTol and bottomTol. With car.y 1000 and height 200, a
						// hit needs 880 < y < 1100.
						if (oncomingCars[j].y + car.height <= car.y + topTol)continue;

						if (oncomingCars[j].y >= car.y + car.height - bottomTol) continue;
						
						return true;
	
					}
				}
			}
			return false;
		}

		/**
		 * Only sets a flag; run toggles the pause on the next frame, under the lock.
		 */
		public void keyDown(int keyCode, KeyEvent msg) {
			if(keyCode == KeyEvent.KEYCODE_MENU)
				pausedPressed = true;
		}
		
	}
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		thread.setSurfaceSize(width, height);
	}
	
	
	/**
	 * Starting a Thread twice throws, so the thread is started only while the first sizing has not
	 * yet happened.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		thread.running = true;
		if(!thread.initiated)
		thread.start();
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	/**
	 * Ignored while paused. A press on the left half of the screen buffers a left change and the
	 * right half a right change, in menu states too, before the play-again check.
	 */
	public boolean touch(MotionEvent event) {
		if(!thread.gamePaused){
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(event.getX() < thread.mCanvasWidth / 2)
				thread.buffer = -1;
			else
				thread.buffer = 1;
			
		}
		
		if(event.getAction() == MotionEvent.ACTION_DOWN && thread.gameState == 3) {
			int x, y, x2, y2;
			// Rebuilds the play-again rectangle from the same formulas Draw uses. y2 adds the high
			// scores label's height, which equals the play-again label's height because both are
			// textHeight tall.
			x = (thread.mCanvasWidth - thread.playAgain.getWidth()) / 2;
			x2 = (x + thread.playAgain.getWidth());
			y = thread.mCanvasHeight - thread.startDrawY - thread.highScores.getHeight() - thread.playAgain.getHeight() - (int)(thread.textHeight * .7) + thread.menuY;
			y2 = (y + thread.highScores.getHeight());
			
			if(event.getX() > x && event.getX() < x2)
				if(event.getY() > y && event.getY() < y2) {
					// The game thread updates and draws under the holder's lock.
					synchronized (getHolder()) {
						thread.resetGame();
						thread.initializeOncoming();
						thread.buyNow = false;
					}
					((GameActivity)mContext).buyFullNOW.setVisibility(INVISIBLE);
				}
			
		}
		}
		// Always reports the event as consumed.
		return true;
	}

}
