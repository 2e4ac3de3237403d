package com.syverel.engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import com.galsaria.game.ArcadeCanvas;
import com.galsaria.game.Host;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Score;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;

/**
 * Starts Startup as the launcher does, on a device with an orientation sensor, and runs the game to
 * its main menu, at rest, with a seeded level generator.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
	ActivityController<Startup> controller;
	Startup activity;
	myCanvas view;
	Host host;

	@Before
	public void toMenu() {
		Achievement.unlocked.clear();
		Score.submitted.clear();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		controller = Robolectric.buildActivity(Startup.class).setup();
		activity = controller.get();
		view = activity.view;
		ArcadeCanvas.randomGenerator.setSeed(7);
		host = new Host(view);
		assertTrue(host.until(ArcadeCanvas.INMENU, 200));
		host.frames(20);
	}

	/** Taps Play and runs to the first frame of world 1 level 1. */
	void play() {
		host.tap(370, 40);
		assertTrue(host.until(ArcadeCanvas.INGAME, 200));
	}

	/** Carries the player high over the level, clear of its blocks and monsters, until its finish is laid. */
	void toFinish() {
		while (!myCanvas.myLevel.finishAdded) {
			myCanvas.myPlayer.x += 32;
			myCanvas.myPlayer.y = 100;
			myCanvas.myPlayer.ySpeed = 0;
			host.frames(1);
		}
	}

	/** Puts the player above the level's finish and runs until the next level is under way. */
	void finishLevel() {
		toFinish();
		myCanvas.myPlayer.x = myCanvas.myLevel.worldFinish + 64;
		myCanvas.myPlayer.y = 0;
		for (int i = 0; i < 400 && !myCanvas.myPlayer.finished; i++) {
			host.frames(1);
		}
		assertTrue(myCanvas.myPlayer.finished);
		host.frames(300);
	}

	void key(int code) {
		host.key(code, true);
		host.frames(1);
		host.key(code, false);
	}

	static final int MENU = KeyEvent.KEYCODE_MENU;
}
