/*
 * Runs the activity with a SurfaceHolder built from a proxy, so every frame the game draws lands
 * in one 480x320 bitmap. It then reads the input file line by line and turns each command into
 * touch, key or sensor events sent as a device would. pause keeps the main looper running between
 * commands, so posted work happens in real time. After each command, report prints any new dialogs
 * and started activities. recreate rebuilds the activity and gives the new view the same holder.
 */
package com.syverel.engine;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Starts the game as a device would, on a 480x320 surface, and feeds it a user's input from the
 * file named by -Dplay.input, a command a line: "tap X Y [MS]", "key NAME [down|up]" (NAME as in
 * KeyEvent.KEYCODE_NAME), "tilt PITCH", "shake", "wait MS", "shot NAME" (target/frames/NAME.png),
 * "recreate" (the activity, from its saved state). Dialogs, started activities and the game's log
 * are printed. Native graphics draw the frames, on Arm and x86 alike.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	final Bitmap frame = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
	/**
	 * Only lockCanvas returns a canvas. hashCode and equals need real answers, because a null
	 * return for a primitive result throws. Every other call does nothing and returns null.
	 */
	final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
			new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> switch (method.getName()) {
				// Every lock wraps the same bitmap, so the last drawing stays there for shot.
				case "lockCanvas" -> new Canvas(frame);
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				default -> null;
			});
	ActivityController<Startup> controller;
	myCanvas view;
	SensorManager sensors;
	Sensor orientation;
	float pitch;
	/**
	 * Counts the dialogs already printed, so report prints each dialog only once.
	 */
	int dialogsShown;

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		start(Robolectric.buildActivity(Startup.class).setup());
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play.input")))) {
			String[] w = line.trim().split("\\s+");
			switch (w[0]) {
				case "tap" -> {
					touch(ACTION_DOWN, w);
					// A tap holds the finger for 100 ms unless a fourth word gives the time, so
					// "tap 240 100 500" holds it for half a second.
					pause(w.length > 3 ? Integer.parseInt(w[3]) : 100);
					touch(ACTION_UP, w);
				}
				case "key" -> {
					// The key name is looked up by reflection, so "key MENU" reads
					// KeyEvent.KEYCODE_MENU. An unknown name throws and ends the run.
					int code = KeyEvent.class.getField("KEYCODE_" + w[1]).getInt(null);
					// With no third word, down and up are sent 100 ms apart. "down" or "up" sends
					// only that half.
					if (w.length < 3 || w[2].equals("down")) {
						controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
					}
					if (w.length < 3) {
						pause(100);
					}
					if (w.length < 3 || w[2].equals("up")) {
						controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
					}
				}
				case "tilt" -> {
					// The pitch is kept, so the readings a later shake sends carry the same tilt.
					pitch = Float.parseFloat(w[1]);
					sense(0);
				}
				case "shake" -> {
					// Eight readings 60 ms apart: i % 2 * 90 gives 90 for odd i and 0 for even i,
					// so azimuth swings 90, 0, 90 and so on. The final 0 reading ends it.
					for (int i = 1; i <= 8; i++) {
						pause(60);
						sense(i % 2 * 90);
					}
					pause(60);
					sense(0);
				}
				case "wait" -> pause(Integer.parseInt(w[1]));
				case "shot" -> shot(w[1]);
				case "recreate" -> {
					// The old view's surface is destroyed first, then start hands the holder to
					// the recreated activity's view.
					view.surfaceDestroyed(holder);
					start(controller.recreate());
				}
				default -> {
				}
			}
			report();
		}
		view.surfaceDestroyed(holder);
		report();
		// Tells whether the script left the activity finishing, for example after Home.
		System.out.println(controller.get().isFinishing() ? "activity finished" : "activity running");
	}

	void start(ActivityController<Startup> started) {
		controller = started;
		view = (myCanvas) controller.get().findViewById(R.id.game);
		view.surfaceCreated(holder);
		// Lets the main looper run for 100 ms so work the view posts on creation happens before
		// the first command.
		pause(100);
	}

	void touch(int action, String[] w) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(w[1]), Float.parseFloat(w[2]), 0));
	}

	void sense(float azimuth) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
				.setValues(new float[] { azimuth, pitch, 0 }).setTimestamp(System.nanoTime()).build());
	}

	void pause(int ms) {
		// Runs queued main-looper tasks every 10 ms until the time has passed. The do-while runs
		// them at least once, even for 0 ms.
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		} while (System.currentTimeMillis() < end);
	}

	void shot(String name) throws Exception {
		Bitmap copy;
		// The PNG is written from a copy made while holding the holder's monitor, so any drawing
		// that holds the same monitor waits for the copy.
		synchronized (holder) {
			copy = frame.copy(Bitmap.Config.ARGB_8888, false);
		}
		File file = new File("target/frames/" + name + ".png");
		// mkdirs creates target/frames on the first shot.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			copy.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("frame: " + file);
	}

	void report() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsShown < dialogs.size(); dialogsShown++) {
			AlertDialog dialog = (AlertDialog) dialogs.get(dialogsShown);
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
		Intent started;
		// getNextStartedActivity removes each intent it returns, so every queued start is printed
		// once and the loop ends on null.
		while ((started = shadowOf(controller.get()).getNextStartedActivity()) != null) {
			System.out.println("activity started: " + started.getData());
		}
	}
}
