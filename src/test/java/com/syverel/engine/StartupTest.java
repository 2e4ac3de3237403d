/*
 * Exercises the Startup activity built by GameCase through its controller, activity, view and
 * host. The tests cover the game thread moving from splash to menu on a surface, the orientation
 * listener being added and then removed on pause, the two dialogs shown at start, and loading
 * after a process restart. They also check that string resource ids run in order, as code indexing
 * them by offset from the first needs.
 */
package com.syverel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.galsaria.game.ArcadeCanvas;
import com.galsaria.game.Host;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;

/** The activity: the view joined to it, its sensor, its state, the licence check and the start. */
public class StartupTest extends GameCase {
	@Test
	public void startsFromTheSplashToTheMenuOnTheGamesOwnThread() throws Exception {
		controller.recreate();
		myCanvas fresh = controller.get().view;
		// the surface is not valid yet for the first frame
		int[] locks = { 0 };
		// lockCanvas returns null on its first call and Host.screen() afterwards; every other
		// holder call returns null.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> method.getName().equals("lockCanvas") && locks[0]++ > 0 ? Host.screen() : null);
		fresh.GameState = ArcadeCanvas.INSPLASH;
		fresh.surfaceCreated(holder);
		// Polls up to 600 times 50 ms, about 30 seconds, for the thread to reach the menu.
		for (int i = 0; i < 600 && fresh.GameState != ArcadeCanvas.INMENU; i++) {
			Thread.sleep(50);
		}
		// Called before the assertion, so the surface is released whether or not the menu was
		// reached.
		fresh.surfaceDestroyed(holder);
		assertEquals(ArcadeCanvas.INMENU, fresh.GameState);
		assertNotNull(myCanvas.imgLogo);
		assertNotNull(myCanvas.myFont);
	}

	@Test
	public void joinsTheViewToItselfAndToTheOrientationSensor() {
		assertSame(activity, view.getParentActivity());
		assertTrue(view.hasFocus());
		assertEquals("1.0", view.myVersion);
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).hasListener(view));
		controller.pause();
		// Pausing must unregister the view from the sensor.
		assertFalse(shadowOf(sensors).hasListener(view));
	}

	@Test
	public void refusedLicenceMarksTheRunAndShowsItsDialog() {
		assertTrue(view.isIllegal);
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// The "What's new" dialog is shown first and the licence error second.
		assertEquals("What's new", shadowOf((AlertDialog) dialogs.get(0)).getTitle());
		assertEquals("License error", shadowOf((AlertDialog) dialogs.get(1)).getTitle());
		assertEquals(activity.getString(R.string.licinfo), shadowOf((AlertDialog) dialogs.get(1)).getMessage());
	}

	@Test
	public void recreatedFromItsStateInANewProcessItShowsTheMenuAndPlays() {
		// a new process holds none of the loaded bitmaps
		myCanvas.imgLogo = null;
		myCanvas.sprites = null;
		controller.recreate();
		activity = controller.get();
		view = activity.view;
		// The Host is rebuilt around the recreated view.
		host = new Host(view);
		assertTrue(host.until(ArcadeCanvas.INMENU, 10));
		assertNotNull(myCanvas.imgLogo);
		host.frames(20);
		play();
		host.frames(20);
		// Entering play must load the sprites again after they were dropped.
		assertNotNull(myCanvas.sprites[0]);
		assertNotNull(myCanvas.sprites[4]);
	}

	@Test
	public void stepStringsHaveConsecutiveIds() {
		for (int i = 0; i < 4; i++) {
			// ctrl01 to ctrl04 and tut1 to tut10 must have consecutive ids, so that the first id
			// plus i names the (i + 1)th string.
			assertEquals(activity.getResources().getIdentifier("ctrl0" + (i + 1), "string", activity.getPackageName()), R.string.ctrl01 + i);
		}
		for (int i = 0; i < 10; i++) {
			assertEquals(activity.getResources().getIdentifier("tut" + (i + 1), "string", activity.getPackageName()), R.string.tut1 + i);
		}
	}
}
