/*
 * A SurfaceView that runs a paced drawing loop on its own thread and turns key, touch, trackball
 * and gesture input into public fields and static flags for that loop to read. surfaceCreated
 * builds and starts the loop thread plus one of two input helper threads, chosen by SDK level.
 * surfaceDestroyed stops and joins those threads, then drops them. Each frame the loop locks the
 * canvas, records its size and calls SplashLoop, GameLoop or LogicLoop according to GameState;
 * those hooks and init are empty in this class. Input reaches the helper threads only through
 * listeners set in the constructor, and the helpers' own run loops just sleep.
 */
package com.galsaria.game;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.syverel.engine.Startup;

import java.util.Random;

public class ArcadeCanvas extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Runs one frame per pass until isRunning is cleared, then sleeps so that each pass takes
	 * about 50 ms in total.
	 */
	class MainThread extends Thread {
		/**
		 * Volatile so that a write from surfaceDestroyed on another thread is seen here; the flag
		 * is checked once per pass, so the current frame still finishes after it is cleared.
		 */
		public volatile boolean isRunning = false;

		public MainThread(SurfaceHolder surfaceHolder) {
			// Writes the outer class's field, so each newly built MainThread replaces the holder
			// that the view uses.
			mSurfaceHolder = surfaceHolder;
		}

		@Override
		public void run() {
			loopPause = System.currentTimeMillis();

			while (isRunning) {
				loopStart = System.currentTimeMillis();
				// Cycles 1, 2, ..., 1000, then 1001 is reset to 0, so the count wraps after 1001
				// frames.
				worldTicks++;
				if (worldTicks > 1000) {
					worldTicks = 0;
				}

				// Cleared so the finally block posts only a canvas that was locked in this pass.
				theCanvas = null;
				// lock the canvas
				try {
					theCanvas = mSurfaceHolder.lockCanvas(null);
					// lockCanvas gives null while the surface is not valid (not yet created or being
					// destroyed); that frame is skipped.
					if (theCanvas != null) {
						// The size is taken from the locked canvas on every frame, so it follows
						// surface resizes even though surfaceChanged does nothing.
						ArcadeCanvas.displayW = theCanvas.getWidth();
						ArcadeCanvas.displayH = theCanvas.getHeight();

						// allowing only 1 thread to access the canvas for critical
						// actions
						synchronized (mSurfaceHolder) {
							// INMENU, INLOADER and any unknown value all fall through to
							// LogicLoop.
							switch (GameState) {
								case INSPLASH:
									SplashLoop();
									// splashAlpha starts at 1 and rises by 16 per frame (1, 17,
									// ..., 241, 257), so init first runs on the 16th splash frame,
									// about 0.8 s in at 50 ms per frame. It runs again on every
									// later splash frame unless GameState changes.
									splashAlpha = splashAlpha+16;
									if (splashAlpha > 255) {
										ArcadeCanvas.this.init();
									}
									break;
								case INGAME:
									GameLoop();
									break;
								default:
									LogicLoop();
									break;
							}

						}
					}
				} finally {
					// we must unlock the canvas in a finally clause of the
					// try/catch
					if (theCanvas != null) {
						// Posting in finally releases the canvas even when a loop hook throws; the
						// exception still ends the thread.
						mSurfaceHolder.unlockCanvasAndPost(theCanvas);
					}
				}

				// framerate...
				loopEnd = System.currentTimeMillis();

				// secondPassed becomes true once more than 1000 ms pass after loopPause; this
				// class never sets it back to false.
				if (loopEnd - loopPause > 1000) {
					secondPassed = true;

					loopPause = loopEnd;

				}

				// 50 = 20fps
				int fpsSleep = 2;

				// Example: a 12 ms frame sleeps 38 ms. A frame of 50 ms or more sleeps only 2 ms,
				// so the rate drops below 20 frames per second and nothing catches up.
				if (loopEnd - loopStart < 50) {
					fpsSleep = 50 - (int) (loopEnd - loopStart);
				}

				// now sleep just enough so we run the loop n times(frames)
				// per second
				try {
					// Interrupts are swallowed, so only isRunning stops the loop.
					sleep(fpsSleep);
				} catch (InterruptedException e) {
				}
			}
		}

	}

	/**
	 * Input handler used below Android 2.0. Its run loop only sleeps; its methods run on whichever
	 * thread the view listeners call them from.
	 */
	class TouchThread extends Thread {
		public volatile boolean isRunning = false;

		public TouchThread() {
		}

		@Override
		public void run() {
			while (isRunning) {
				try {
					// framerate poll for touch event...
					sleep(32);
				} catch (InterruptedException e) {
				}
			}
		}

		/**
		 * Key down sets a flag and key up clears it, so the flags show live held state. Back sets
		 * backPressed only while backLocked is false, and releasing back clears both flags. Menu
		 * sets paused, and nothing here clears it. Home calls quit. Keys with no mapping,
		 * including a menu release, return false.
		 */
		boolean onKeyEvent(int keyCode, KeyEvent msg) {
			if (msg.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (backLocked == false) {
						backPressed = true;
					}
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					paused = true;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_HOME) {
					quit();
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					actionButton1 = true;
					return true;
				}

				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_A) {
					leftPressed = true;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_D) {
					rightPressed = true;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_W) {
					upPressed = true;
					return true;
				}
			}
			if (msg.getAction() == KeyEvent.ACTION_UP) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					backPressed = false;
					backLocked = false;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					actionButton1 = false;
					actionButton1Locked = false;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_A) {
					leftPressed = false;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_D) {
					rightPressed = false;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_W) {
					upPressed = false;
					return true;
				}
			}

			return false;
		}

		/**
		 * Single touch: coordinates go to touchX/touchY and slot 0, with -1 meaning no touch after
		 * release. Every call, even for an unhandled action, sleeps 100 ms on the caller's thread
		 * before returning true.
		 */
		boolean onTouchEvent(MotionEvent event) {
			if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
				touchX = event.getX();
				touchY = event.getY();
				mTouchX[0] = (int) touchX;
				mTouchY[0] = (int) touchY;
				touched = true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				touched = false;
				touchReleased = true;

				touchX = -1;
				touchY = -1;

				mTouchX[0] = (int) touchX;
				mTouchY[0] = (int) touchY;
			}

			try {
				// framerate poll for touch event...
				sleep(100);
			} catch (InterruptedException e) {
			}

			return true;
		}
	}

	/**
	 * Input handler used from Android 2.0 on. Its run loop only sleeps, and its key mapping
	 * matches TouchThread's key for key.
	 */
	class MultiTouchThread extends Thread {
		public volatile boolean isRunning = false;

		public MultiTouchThread() {
		}

		@Override
		public void run() {
			while (isRunning) {
				try {
					// framerate poll for touch event...
					sleep(32);
				} catch (InterruptedException e) {
				}
			}
		}

		boolean onKeyEvent(int keyCode, KeyEvent msg) {
			if (msg.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (backLocked == false) {
						backPressed = true;
					}
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					paused = true;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_HOME) {
					quit();
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					actionButton1 = true;
					return true;
				}

				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_A) {
					leftPressed = true;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_D) {
					rightPressed = true;
					return true;

				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_W) {
					upPressed = true;
					return true;
				}

			}
			if (msg.getAction() == KeyEvent.ACTION_UP) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					backPressed = false;
					backLocked = false;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					actionButton1 = false;
					actionButton1Locked = false;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_A) {
					leftPressed = false;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_D) {
					rightPressed = false;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_W) {
					upPressed = false;
					return true;
				}
			}
			return false;
		}

		/**
		 * getAction() is compared whole, so secondary-pointer down/up events match no branch; they
		 * return false and leave every slot at -1 until the next move.
		 */
		boolean onTouchEvent(MotionEvent event) {

			// Cleared before each event so that a finger which has lifted leaves its slot at -1.
			for (int i = 0; i < mTouchX.length; i++) {
				mTouchX[i] = -1;
				mTouchY[i] = -1;
			}

			if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
				// touchX/touchY follow pointer index 0, whatever its id.
				touchX = event.getX(0);
				touchY = event.getY(0);

				for (int i = 0; i < event.getPointerCount(); i++) {
					// Slots are indexed by pointer id, not by position in the event, so a finger
					// keeps its slot while other fingers come and go. Ids past the last slot are
					// not tracked.
					if (event.getPointerId(i) < mTouchX.length) {
						mTouchX[event.getPointerId(i)] = (int) event.getX(i);
						mTouchY[event.getPointerId(i)] = (int) event.getY(i);
					}
				}

				// Unlike TouchThread, no sleep happens here.
				touched = true;
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				touched = false;
				touchReleased = true;

				touchX = -1;
				touchY = -1;

				for (int i = 0; i < mTouchX.length; i++) {
					mTouchX[i] = -1;
					mTouchY[i] = -1;
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Set by MainThread's constructor; the loop locks and posts through it and also uses it as its
	 * monitor.
	 */
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Static and non-null only while a frame is being drawn, so the loop hooks draw on it.
	 */
	public static Canvas theCanvas = null;

	public MainThread gameThread;
	public MultiTouchThread multiTouchThread;
	public TouchThread touchThread;
	public Resources res = this.getResources();

	/**
	 * Held true from key down to key up by the key handlers.
	 */
	public boolean upPressed;
	public boolean leftPressed;
	public boolean rightPressed;
	public boolean actionButton1;
	public boolean actionButton2;
	public boolean actionButton3;
	public boolean actionButton4;

	/**
	 * Set by onTrackballEvent, with at most one direction true per event.
	 */
	public boolean trackUp;
	public boolean trackDown;
	public boolean trackLeft;
	public boolean trackRight;

	public boolean actionButton1Locked;
	public boolean actionButton2Locked;
	public boolean actionButton3Locked;
	public boolean actionButton4Locked;

	/**
	 * While true, back presses do not set backPressed; releasing back clears it.
	 */
	public boolean backLocked;
	public boolean backPressed;
	public boolean paused;
	/**
	 * Static frame counter advanced by MainThread and shared by every instance; setWorldTicks
	 * changes the count the loop continues from.
	 */
	public static int worldTicks;

	public static final int getWorldTicks() {
		return worldTicks;
	}

	public static final void setWorldTicks(int newtick) {
		worldTicks = newtick;
	}

	private long loopStart;
	/**
	 * Start of the current one-second window used for secondPassed.
	 */
	public long loopPause;
	public boolean secondPassed;
	private long loopEnd;

	// touched or not
	public static boolean touched;
	public static boolean touchReleased;
	public static boolean touchScrolled;
	public static boolean touchFlinged;
	// position
	public static float touchX;
	public static float touchY;
	public static float touchDistanceX;
	public static float touchDistanceY;

	/**
	 * Four slots indexed by pointer id, with -1 meaning empty. TouchThread uses only slot 0.
	 */
	public static int[] mTouchX = new int[4];
	public static int[] mTouchY = new int[4];
	public static int[] mTouchID = new int[4];

	public static int touchID;
	/**
	 * Returns every touch field to the no-touch state: -1 coordinates and ids, touched false,
	 * touchReleased true, and zeroed gesture flags and distances.
	 */
	public static final void resetTouch() {
		touchX=-1.0f;
		touchY=-1.0f;
		touched=false;
		touchReleased=true;
		touchID=-1;
		
		for (int i = mTouchX.length-1; i >= 0; i--) {
			mTouchX[i] = -1;
			mTouchY[i] = -1;
			mTouchID[i] = -1;
		}
		
		touchScrolled=false;
		touchFlinged=false;
		touchDistanceX=0.0f;
		touchDistanceY=0.0f;
		
	}
	
	public static boolean hasMultiTouch;
	public static Paint myPaint;
	public static int displayW;
	public static int displayH;

	/**
	 * Null until setParentActivity is called. getAssets and quit dereference it, and quit runs on
	 * a Home key press.
	 */
	private Startup myActivity;
	public static Random randomGenerator;

	/**
	 * Returns 0 to range-1. Random.nextInt throws IllegalArgumentException when range is zero or
	 * negative.
	 */
	public static final int getRandom(int range) {
		return randomGenerator.nextInt(range);
	}

	public GestureDetector gestureDetector;

	/**
	 * Static, so each new instance's constructor resets it to 1.
	 */
	private static int splashAlpha;
	public static final int getSplashAlpha() {
		return splashAlpha;
	}
	
	
	public int GameState;
	public static final int INSPLASH = 0;
	public static final int INMENU = 1;
	public static final int INGAME = 2;
	public static final int INLOADER = 3;

	public ArcadeCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);

		// adding the callback (this) to the surface holder to intercept events
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		backLocked = false;
		backPressed = false;

		myPaint = new Paint();
		splashAlpha = 1;

		// Starting in INSPLASH makes the first frames run SplashLoop and the fade count.
		GameState = INSPLASH;

		randomGenerator = new Random();

		// forward touch events to whichever touch thread is active
		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (touchThread != null) {
					return touchThread.onTouchEvent(event);
				}
				if (multiTouchThread != null) {
					return multiTouchThread.onTouchEvent(event);
				}

				return false;
			}
		});

		// set keylistener
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (touchThread != null) {
					return touchThread.onKeyEvent(keyCode, event);
				}

				if (multiTouchThread != null) {
					return multiTouchThread.onKeyEvent(keyCode, event);
				}

				return false;
			}
		});

		// A scroll stores the negated distance, so positive values follow finger movement. A fling
		// stores velocity in pixels per second in the same fields, so their unit depends on which
		// flag is set.
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				touchScrolled = true;
				touchDistanceX = -distanceX;
				touchDistanceY = -distanceY;
				return true;
			}

			@Override
			public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				touchFlinged = true;
				touchDistanceX = velocityX;
				touchDistanceY = velocityY;
				return true;

			}

		});

		// Puts the static touch state into the no-touch state when the view is built.
		resetTouch();
		
		// Focus lets key events reach the OnKeyListener.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public MainThread getThread() {
		return gameThread;
	}


	/**
	 * Keeps only the dominant axis, and ties go to Y. Example: (0.3, -0.5) zeroes X and sets
	 * trackUp. Every trackball event overwrites actionButton1, including a value the center key
	 * set. The method returns whether any direction was set.
	 */
	public boolean onTrackballEvent(MotionEvent event) {

		float difX = event.getX();
		float difY = event.getY();

		actionButton1 = false;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			actionButton1 = true;
		}

		if (Math.abs(difX) > Math.abs(difY)) {
			difY = 0;
		} else {
			difX = 0;
		}

		trackRight = false;
		trackLeft = false;
		trackUp = false;
		trackDown = false; 
		
		boolean moved = false;
		if (difX > 0.0) {
			trackRight = true;
			moved = true;
		} else if (difX < 0.0) {
			trackLeft = true;
			moved = true;
		} else if (difY > 0.0) {
			trackDown = true;
			moved = true;
		} else if (difY < 0.0) {
			trackUp = true;
			moved = true;
		}

		return moved;
	}

	public Bundle saveState(Bundle map) {
		return map;
	}

	public void restoreState(Bundle icicle) {

	}

	/**
	 * Intentionally empty; the loop reads the canvas size on every frame instead.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 */
	public void surfaceCreated(SurfaceHolder holder) {

		/**
		 * check for multi touch first, this is only available since Android 2.0
		 */
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		// Build.VERSION.SDK is a string, hence the parse; ECLAIR is API level 5.
		if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
			hasMultiTouch = false;
		} else {
			hasMultiTouch = true;
		}

		/**
		 * create the gamethread
		 */
		gameThread = new MainThread(holder);

		/**
		 * also create our touch poller thread, depending on multitouch
		 */

		if (hasMultiTouch) {
			multiTouchThread = new MultiTouchThread();
		} else {
			touchThread = new TouchThread();
		}

		/**
		 * we can start the gamethread
		 */
		gameThread.isRunning = true;
		if (!gameThread.isAlive()) {
			gameThread.start();
		}

		/**
		 * we can start the touch event thread
		 */

		if (hasMultiTouch) {
			multiTouchThread.isRunning = true;
			if (!multiTouchThread.isAlive()) {
				multiTouchThread.start();
			}
		} else {
			touchThread.isRunning = true;
			if (!touchThread.isAlive()) {
				touchThread.start();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clears every run flag first so the threads wind down together, then joins them, retrying
		// after interrupts. Once the game thread is joined, no canvas lock happens after this
		// callback returns. The wait is at most about one frame plus one sleep.
		boolean retry = true;

		if (touchThread != null) {
			touchThread.isRunning = false;
		}

		if (multiTouchThread != null) {
			multiTouchThread.isRunning = false;
		}
		gameThread.isRunning = false;

		while (retry) {
			try {
				if (touchThread != null) {
					touchThread.join();
				}
				if (multiTouchThread != null) {
					multiTouchThread.join();
				}
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}

		retry = true;
		while (retry) {
			try {
				gameThread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}

		// Nulling the helpers makes the listeners return false until the surface is created again.
		multiTouchThread = null;
		touchThread = null;
		gameThread = null;
	}

	
	
	
	// setters
	public void setParentActivity(Activity parentActivity) {
		// Throws ClassCastException unless the activity is a Startup.
		this.myActivity = (Startup) parentActivity;
	}

	// getters
	public Activity getParentActivity() {
		return myActivity;
	}

	public AssetManager getAssets() {
		return myActivity.getAssets();
	}

	public void init() {

	}

	/**
	 * Like SplashLoop, GameLoop and init, it is called on the game thread while the holder's
	 * monitor is held and theCanvas is locked.
	 */
	public void LogicLoop() {

	}

	public void SplashLoop() {

	}

	public void GameLoop() {

	}

	public void quit() {
		// Sets RESULT_OK before finish so the result is in place when the activity closes.
		myActivity.setResult(Activity.RESULT_OK);
		myActivity.finish();
	}

}
