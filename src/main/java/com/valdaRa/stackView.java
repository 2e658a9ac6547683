package com.valdaRa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class stackView extends SurfaceView implements SurfaceHolder.Callback {

	public GameThread thread;
	private Context mContext;
	public final int DIALOG = 1337;

	public stackView(Context context) {
		super(context);

		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		thread = new GameThread(holder, context, new Handler() {
			@Override
			public void handleMessage(Message m) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("This is as far as the demo goes!\n" + "Do you have what it takes to get to the top?\n" + "Try it now on the market for only 99 cents!").setCancelable(false)
						.setPositiveButton("Take Me There!", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								Intent go = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pixenigma.StackUp"));
								mContext.startActivity(go);
								((StackUp) mContext).finish();
							}
						}).setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								((StackUp) mContext).finish();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Losing focus makes run() sleep. Regaining it interrupts that sleep so drawing resumes at
		// once.
		thread.running = hasWindowFocus;
		if (hasWindowFocus)
			thread.interrupt();
	}

	public boolean touch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			if (thread.gameState == 0) {
				thread.pressed = true;
			} else if (thread.gameState == 2) {
				thread.gameState = 3;
			} else if (thread.gameState == 3) {
				// go ahead, restart
				thread.restartGame();
			}
		}
		return true;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		thread.setSurfaceSize(width, height);
	}

	/*
	 * Callback invoked when the Surface has been created and is ready to be used.
	 */
	public void surfaceCreated(SurfaceHolder holder) {

		// start the thread here so that we don't busy-wait in run()
		// waiting for the surface to be created
		thread.running = true;
		// A Thread can only be started once. When the surface is recreated, only the running flag
		// is set again.
		if (!thread.initiated) {
			thread.start();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	class GameThread extends Thread {

		// canvas to be drawn on
		private Canvas c = null;
		private long wait;
		private int FPS = 30;
		private int frameDurationMs = 1000 / FPS;

		/** Handle to the surface manager object we interact with */
		private SurfaceHolder mSurfaceHolder;
		private Handler mHandler;

		/** whether the loop should update and draw the game */
		public boolean running;
		/** the width of the canvas we draw on */
		public int mCanvasWidth;
		/** the height of the canvas we draw on */
		public int mCanvasHeight;
		public boolean initiated = false;
		public boolean exit = false;

		private Paint grid, white, text, light, gFill, glow, glow2;

		private boolean blocks[][];
		Bitmap block;
		// frame rate
		private long lastTime;
		private int bWidth = 7;
		private int bHeight = 15;

		private int xPos = bWidth - 1;
		private int yPos = 0;
		public int[] speed = { 15, 9, 9, 8, 5, 7, 6, 100000, 1000000, 100, 100, 100, 100, 100, 100 };
		public int[] speedFPS = { 45, 45, 45, 45, 30, 45, 45, 40, 40, 45, 30, 40, 30, 40, 25 };
		private int elapsed = 0;
		private int blockWidth = 3;
		private int dir = -1;
		private boolean pressed = false;
		private boolean won = true;
		private boolean played = true;
		private boolean av = false;
		private int sizeDecrease = 3;
		private int sizeDecrease2 = 7;

		private int gameState = 0;

		private int gridSpace;
		private int gridSize, gWid, gs2;

		private int xOff, yOff;

		private String textString;

		private int aquaIntensity = 0;
		private int aquaMax = 50;
		private boolean aquaInc = true;

		public GameThread(SurfaceHolder surfaceHolder, Context context, Handler handler) {

			// get handles to some important objects
			mSurfaceHolder = surfaceHolder;
			mHandler = handler;
			mContext = context;

		}

		@Override
		public void run() {
			while (!exit) {// infinite loop repeats while the app is running

				// slow the framerate down
				while (System.currentTimeMillis() < wait) {
				} // do nothing. I use this syntax because I don't want to sleep for x ms since some time elapsed already
					// during the execution of the loop below
				lastTime = System.currentTimeMillis();
				wait = lastTime + frameDurationMs;

				// if we are running(the user hasn't switched to another app)
				if (running) {
					// update the graphics
					try {
						// get the surface canvas
						c = mSurfaceHolder.lockCanvas(null);
						// Locking on the holder keeps setSurfaceSize from changing sizes and
						// paints while a frame is updated and drawn.
						synchronized (mSurfaceHolder) {
							// update game
							updateGame();
							// draw on the canvas; an invalid surface gives no canvas
							if (c != null)
								Draw(c);
						}
					} finally {

						// remove the lock when we finish
						if (c != null) {
							// The canvas is released in finally so the surface is never left
							// locked if drawing throws.
							mSurfaceHolder.unlockCanvasAndPost(c);
							c = null;
						}
					}

				} else { // the app is in the background, so put the thread to sleep for a long time
					try {
						// The sleep is effectively unbounded. Only the interrupt from
						// onWindowFocusChanged wakes the thread.
						Thread.sleep(999999999);
					} catch (InterruptedException ie) {
					}
				}
			}

		}

		/* Callback invoked when the surface dimensions change. */
		public void setSurfaceSize(int width, int height) {
			// synchronized to make sure these all change atomically
			synchronized (mSurfaceHolder) {
				// Sizes are recomputed when the width or the height differs from the stored values.
				if (mCanvasWidth != width || mCanvasHeight != height) {
					mCanvasWidth = width;
					mCanvasHeight = height;

					// Paints and the block array are created once, on the first size. Later size
					// changes only recompute the layout.
					if (!initiated) {
						initiated = true;

						grid = new Paint();
						grid.setARGB(255, 0, 0, 100);
						white = new Paint();
						white.setARGB(255, 255, 255, 255);
						gFill = new Paint();
						gFill.setARGB(255, 0, 0, 50);

						glow2 = new Paint();
						glow2.setARGB(100, 20, 150, 255);

						light = new Paint();
						light.setARGB(255, 0, 0, 255);
						text = new Paint();
						text.setARGB(255, 160, 255, 160);
						text.setTextSize(mCanvasWidth / 18);
						text.setAntiAlias(true);

						text.setTypeface(Typeface.createFromAsset(stackView.this.getContext().getAssets(), "font.ttf"));
						blocks = new boolean[bWidth][bHeight];
					}

					gridSize = (int) (mCanvasHeight * .7 / bHeight);// size of the blocks

					gridSpace = (int) (mCanvasHeight * .007);// spacing around the blocks
					gWid = gridSize / 20;// width of the grid lines at the edge of the blocks
					gs2 = gridSpace / 3;// width of the grid lines space on the inside of the player and landed blocks
					// Centers the grid horizontally. The vertical offset is halved again, so the
					// grid sits above center and leaves room below.
					xOff = (mCanvasWidth - bWidth * (gridSpace + gridSize) - gridSpace) / 2;// block x
																		// offset
					yOff = (int) ((mCanvasHeight - bHeight * (gridSpace + gridSize) - gridSpace) / 2 * .5);// block y
																												// offset
					createBlock();
				}
			}

		}

		private void createBlock() {
			block = Bitmap.createBitmap(gridSize + gWid * 2, gridSize + gWid * 2, Bitmap.Config.ARGB_8888);
			glow = new Paint();
			glow.setARGB(90, 0, 255, 0);
			glow.setAntiAlias(true);

			Canvas canvas = new Canvas(block);
			RectF r = new RectF();
			// Draws nested round rects inward from -gWid. Each ring gets more opaque and bluer
			// with depth, with alpha capped at 255, to give the glow.
			for (int k = -gWid; k < gridSize / 2; k += 1) {
				if (k > 0) {
					int b = k * 700 / gridSize;
					glow.setARGB((b + 90 > 255 ? 255 : b + 90), 0, 255, b / 2);
				}
				r.set(gWid + k, gWid + k, gridSize - k, gridSize - k);
				canvas.drawRoundRect(r, gridSpace, gridSpace, glow);
			}
		}

		/**
		 * updateGame() this method updates the current values and status of various flags, and moves the objects in the
		 * current level the requisite amount according to the amount of time passed
		 */
		private void updateGame() {
			// The thread starts in surfaceCreated; the paints and the grid come with the first size.
			if (!initiated)
				return;
			if (gameState == 0) {// game running
				if (pressed) {
					// accept the block
					int bWTemp = blockWidth;
					// The count is copied first because blockWidth shrinks inside this loop, and
					// every original cell must still be checked.
					for (int i = 0; i < bWTemp; i++) {
						// Cells hanging past either edge of the grid are dropped, so a piece
						// straddling a wall loses those cells.
						if (xPos + i < 0 || xPos + i >= bWidth) {
							blockWidth--;
						} else {
							// Row index counts from the bottom: row bHeight - yPos - 1 is the
							// current level, and row bHeight - yPos is the level below it. A cell
							// lands only when it is on the floor (yPos 0) or directly above a
							// landed cell; otherwise it falls away and the piece narrows.
							if (yPos == 0 || blocks[xPos + i][bHeight - yPos]) {
								blocks[xPos + i][bHeight - yPos - 1] = true;
							} else {
								blockWidth--;
							}
						}
					}
					// The next piece starts at a random column from 1 to bWidth - 2 (1 to 5 for a
					// width of 7), moving left or right at random.
					xPos = (int) (Math.random() * (bWidth - 2)) + 1;// 1 - 5
					dir = ((int) (Math.random() * 2) * 2 - 1);
					yPos++;
					pressed = false;
					// A width of zero means every cell missed, so the game starts over.
					if (blockWidth == 0) {
						restartGame();
					} else if (yPos == 7) {
						mHandler.sendEmptyMessage(0);
					}
				}

				if (yPos < 15) {
					if (yPos == sizeDecrease && blockWidth == 3) {
						blockWidth = 2;
					}

					if (yPos == sizeDecrease2 && blockWidth == 2) {
						blockWidth = 1;
					}

					elapsed++;
					// speed[yPos] is the number of frames per one-column step, so larger values
					// are slower. It is indexed by level, so yPos must stay below speed.length
					// (15), which the check above keeps.
					if (elapsed >= speed[yPos]) {
						xPos += dir;
						elapsed = 0;
						// The piece turns back once only its right-most cell is left inside the
						// left wall (xPos == 1 - blockWidth), or once its left cell reaches the
						// last column. This lets a piece slide partly off the grid.
						if (xPos == -blockWidth + 1 || xPos == bWidth - 1) {
							dir *= -1;
						}
					}

					// The frame rate also changes per level; for example, 45 fps gives frames of
					// 1000 / 45 = 22 ms.
					FPS = speedFPS[yPos];
					frameDurationMs = 1000 / FPS;
				}
			}

			// Rises by 4 per frame past aquaMax, then falls by 1 per frame down to 0. The result
			// is a triangle pulse used for the green tint of the grid and fill.
			if (aquaInc) {
				aquaIntensity += 4;
				if (aquaIntensity > aquaMax) {
					aquaInc = false;
				}
			} else {
				aquaIntensity -= 1;
				if (aquaIntensity < 0) {
					aquaIntensity = 0;
					aquaInc = true;
				}
			}
			grid.setARGB(255, 0, aquaIntensity * 4 / 3 + 90, 0);
			gFill.setARGB(255, 0, aquaIntensity + 20, 0);

		}

		/**
		 * Draw() This method draws everything. It takes in a Canvas argument and draws on that Canvas
		 * 
		 * @param canvas
		 */
		private void Draw(Canvas canvas) {
			canvas.drawARGB(255, 0, 0, 0);
			if (initiated) {
				// draw the map
				for (int i = 0; i < bWidth; i++) {
					for (int j = 0; j < bHeight; j++) {
						int rx = (gridSize + gridSpace) * i + xOff;
						int ry = (gridSize + gridSpace) * j + yOff;
						canvas.drawRect(rx, ry, rx + gridSize, ry + gridSize, grid);
						canvas.drawRect(gWid + rx, gWid + ry, rx + gridSize - gWid, ry + gridSize - gWid, gFill);
						if (blocks[i][j]) {
							canvas.drawBitmap(block, rx - gWid, ry - gWid, null);
						}
					}
				}

				// ry starts just below the grid for text placement. It is reassigned per drawn
				// cell below.
				int ry = (gridSize + gridSpace) * bHeight + yOff + (int) (text.getTextSize() * .8);
				if (yPos != 15) {
					for (int i = 0; i < blockWidth; i++) {
						int rx = (xPos + i) * (gridSize + gridSpace) + xOff;
						if (xPos + i >= 0 && xPos + i < bWidth) {
							ry = (bHeight - yPos - 1) * (gridSize + gridSpace) + yOff;
							canvas.drawBitmap(block, rx - gWid, ry - gWid, null);
						}
					}
				}
				// draw won screen
				if (gameState == 2) {
					canvas.drawRect(gridSize, (mCanvasHeight - gridSize * 5) / 2, mCanvasWidth - gridSize, (mCanvasHeight + gridSize * 5) / 2, grid);
					canvas.drawRect(gridSize + gridSpace, (mCanvasHeight - gridSize * 5) / 2 + gridSpace, mCanvasWidth - gridSize - gridSpace, (mCanvasHeight + gridSize * 5) / 2 - gridSpace,
							gFill);
					// The text size is scaled up temporarily for the banner and restored
					// afterward, so other text keeps the size set from the canvas width.
					int temp = (int) text.getTextSize();
					text.setTextSize(text.getTextSize() * 3.0f / 2.0f);
					textString = "Congratulations,";
					canvas.drawText(textString, (mCanvasWidth - text.measureText(textString)) / 2f, (mCanvasHeight - (int) (text.getTextSize() * .75)) / 2, text);
					textString = "You Won!";
					canvas.drawText(textString, (mCanvasWidth - text.measureText(textString)) / 2f, (mCanvasHeight + (int) (text.getTextSize() * 1.25)) / 2, text);
					text.setTextSize(temp);
					ry += (int) (text.getTextSize() * 1);
				}
			}
		}

		private void restartGame() {
			gameState = 0;
			xPos = bWidth - 1;
			blockWidth = 3;
			dir = -1;
			yPos = 0;
			// FPS still holds the last level's value here. It is reset to speedFPS[0] on the next
			// updateGame.
			frameDurationMs = 1000 / FPS;
			for (int i = 0; i < bWidth; i++) {
				for (int j = 0; j < bHeight; j++) {
					blocks[i][j] = false;
				}
			}
		}

		public void keyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_SPACE && thread.gameState == 0) {
				thread.pressed = true;
			}
		}
	}

}
