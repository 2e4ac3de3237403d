package com.galsaria.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Does the host's part for tests: runs the game's frames on the test thread, each as MainThread
 * runs one on a 480x320 surface (Robolectric's default graphics draw no pixels) (a second passes every 20 frames; the splash's fade-in is skipped),
 * and hands input to the view and its activity as Android does.
 */
public class Host {
	final ArcadeCanvas view;
	int frames;

	public Host(ArcadeCanvas view) {
		this.view = view;
		// as surfaceCreated finds on this SDK
		ArcadeCanvas.hasMultiTouch = true;
		view.multiTouchThread = view.new MultiTouchThread();
	}

	/** A 480x320 canvas that keeps no pixels. */
	public static Canvas screen() {
		return new Canvas() {
			@Override
			public int getWidth() {
				return 480;
			}

			@Override
			public int getHeight() {
				return 320;
			}
		};
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			ArcadeCanvas.setWorldTicks(ArcadeCanvas.getWorldTicks() + 1);
			if (++frames % 20 == 0) {
				view.secondPassed = true;
			}
			ArcadeCanvas.theCanvas = screen();
			ArcadeCanvas.displayW = 480;
			ArcadeCanvas.displayH = 320;
			if (view.GameState == ArcadeCanvas.INSPLASH) {
				view.SplashLoop();
				view.init();
			} else if (view.GameState == ArcadeCanvas.INGAME) {
				view.GameLoop();
			} else {
				view.LogicLoop();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs frames until the state is reached, at most limit of them; returns whether it was. */
	public boolean until(int state, int limit) {
		for (int i = 0; i < limit && view.GameState != state; i++) {
			frames(1);
		}
		return view.GameState == state;
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A tap held for two frames. */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	public void key(int code, boolean down) {
		Activity activity = view.getParentActivity();
		activity.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
	}
}
