/*
 * Checks the four control schemes, plus the trackball and the Home key, by sending input the way a
 * device does. scheme stores the choice in the profile before Play is tapped, so the level starts
 * with it. Each test then sends sensor readings, touches, multi-finger moves, keys or trackball
 * presses. After a few frames it reads the player's pressed flags, position or ground state.
 */
package com.syverel.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

/** The control schemes in play, the trackball, and the keys that leave a game. */
public class ControlsTest extends GameCase {
	void sense(float azimuth, float pitch) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
				.setValues(new float[] { azimuth, pitch, 0 }).setTimestamp(System.nanoTime()).build());
	}

	void scheme(int scheme) {
		// The scheme must be set before play, and five frames then run before the test's own
		// input.
		view.activePlayer.controlScheme = scheme;
		play();
		host.frames(5);
	}

	/** Moves one finger for each x, y pair, with ids 0, 1, 2... */
	void move(int... xy) {
		// Each pair of values is one finger, so move(20, 252, 440, 250) sends two fingers with ids
		// 0 and 1.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// One ACTION_MOVE carries every finger at once, as a real multi-finger move does.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void tiltWalksAndAShakeDrops() throws Exception {
		scheme(0);
		Player player = myCanvas.myPlayer;
		int startX = player.x;
		// Pitch -5 must carry the player more than 60 px right in 20 frames, and pitch 10 must
		// press left.
		sense(0, -5);
		host.frames(20);
		assertTrue(player.x > startX + 60);
		sense(0, 10);
		host.frames(20);
		assertTrue(player.leftPressed);

		// Sleeping 60 ms spaces this reading from the last one. Azimuth then jumps from 0 to 360,
		// which the test expects to press down.
		Thread.sleep(60);
		sense(360, 10);
		host.frames(1);
		assertTrue(player.downPressed);
	}

	@Test
	public void joystickSteersAndTheTrackballJumps() {
		scheme(1);
		Player player = myCanvas.myPlayer;
		// In scheme 1, a touch at 20, 252 near the lower left steers left.
		host.touch(MotionEvent.ACTION_DOWN, 20, 252);
		host.frames(1);
		assertTrue(player.leftPressed);
		host.touch(MotionEvent.ACTION_UP, 20, 252);

		long now = SystemClock.uptimeMillis();
		// In scheme 1, a trackball press jumps: upPressed is set and the player is off the ground
		// after one frame.
		view.dispatchTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		host.frames(1);
		assertTrue(player.upPressed);
		assertFalse(player.onGround);
	}

	@Test
	public void keysWalkAndJump() {
		scheme(2);
		Player player = myCanvas.myPlayer;
		host.key(KeyEvent.KEYCODE_D, true);
		host.key(KeyEvent.KEYCODE_W, true);
		host.frames(1);
		assertTrue(player.rightPressed);
		assertTrue(player.upPressed);
		assertFalse(player.onGround);
	}

	@Test
	public void joystickAndJumpButtonTakeTwoFingers() {
		scheme(3);
		Player player = myCanvas.myPlayer;
		move(20, 252, 440, 250);
		host.frames(1);
		assertTrue(player.leftPressed);
		assertTrue(player.upPressed);

		// five fingers: the fifth id has no slot
		move(20, 252, 20, 252, 20, 252, 20, 252, 20, 252);
		host.frames(1);
		assertTrue(player.leftPressed);
	}

	@Test
	public void homeQuitsTheGame() {
		play();
		// key sends the press, runs one frame, then sends the release.
		key(KeyEvent.KEYCODE_HOME);
		assertTrue(activity.isFinishing());
	}
}
