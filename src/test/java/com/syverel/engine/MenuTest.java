/*
 * Taps main menu regions in screen pixels and checks where each leads. The regions are tutorial at
 * 370, 96, extra page at 370, 150, dashboard at 370, 200, and the icon row at y 294. The checks
 * cover game state, menu mode, started activities, the dashboard count, the menu sound, and what a
 * profile loaded from "JUMPY" holds.
 */
package com.syverel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import com.galsaria.game.ArcadeCanvas;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.ui.Dashboard;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/** The main menu's buttons and icons: the tutorial, the extra page, the dashboard, controls, sound, links. */
public class MenuTest extends GameCase {
	@Test
	public void tutorialTeachesItsStepsAndEndsInTheMenu() {
		host.tap(370, 96);
		assertTrue(host.until(ArcadeCanvas.INGAME, 200));
		assertTrue(myCanvas.inTutorial);
		// Each tutorial step's text is a string resource. A tap at 200, 200 moves from the first
		// step to the second while staying on level 1.
		assertEquals(activity.getString(R.string.tut1), myCanvas.myTutorial.toString());
		host.tap(200, 200);
		assertEquals(1, myCanvas.level);
		assertEquals(activity.getString(R.string.tut2), myCanvas.myTutorial.toString());

		// walks right, jumps every 30 frames and shakes while standing on the ledge
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
		// The loop stops as soon as the state leaves INGAME, at most 3000 frames. The test then
		// needs the menu and the tutorial achievement.
		for (int f = 0; f < 3000 && view.GameState == ArcadeCanvas.INGAME; f++) {
			if (f % 30 == 0) {
				host.touch(MotionEvent.ACTION_DOWN, 300, 100);
			} else if (f % 30 == 3) {
				host.touch(MotionEvent.ACTION_UP, 300, 100);
			}
			myCanvas.shaking = myCanvas.level == 5 && myCanvas.myPlayer.onGround;
			host.frames(1);
		}
		assertEquals(ArcadeCanvas.INMENU, view.GameState);
		assertTrue(Achievement.unlocked.contains("584522"));
	}

	@Test
	public void extraPageOpensLinksRunsTheCreditsAndGoesBack() {
		host.tap(370, 150);
		host.frames(30);
		// MenuMode 1 is the extra page. There, the same two upper buttons start web links, and
		// Back returns to mode 0.
		assertEquals(1, myCanvas.MenuMode);
		host.tap(370, 96);
		assertEquals("http://studio.example/jumpy", shadowOf(activity).getNextStartedActivity().getDataString());
		host.tap(370, 150);
		assertEquals("market://search?q=pub:ExampleStudio", shadowOf(activity).getNextStartedActivity().getDataString());

		key(KeyEvent.KEYCODE_BACK);
		host.frames(30);
		assertEquals(0, myCanvas.MenuMode);

		host.tap(370, 150);
		host.frames(30);
		// On the extra page, the top button runs the credits (INENDING), which return to the menu
		// in mode 0.
		host.tap(370, 40);
		assertEquals(myCanvas.INENDING, view.GameState);
		assertTrue(host.until(ArcadeCanvas.INMENU, 1500));
		assertEquals(0, myCanvas.MenuMode);
	}

	@Test
	public void fourthButtonOpensTheDashboard() {
		int opened = Dashboard.opened;
		host.tap(370, 200);
		assertEquals(opened + 1, Dashboard.opened);
	}

	@Test
	public void controlsScreenStepsThroughTheSchemesAndKeepsTheChoice() {
		host.tap(290, 294);
		assertEquals(myCanvas.INCONTROLS, view.GameState);
		for (int i = 0; i < 4; i++) {
			// Four right-arrow taps must leave scheme 3, so the count stops at the last scheme.
			// One left tap then gives 2.
			host.tap(420, 280);
		}
		assertEquals(3, view.activePlayer.controlScheme);
		host.tap(40, 280);
		assertEquals(2, view.activePlayer.controlScheme);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(ArcadeCanvas.INMENU, view.GameState);

		PlayerProfile saved = new PlayerProfile();
		// After Back, a new profile loaded from the same preferences must read scheme 2.
		saved.loadSettings(activity, "JUMPY");
		assertEquals(2, saved.controlScheme);
	}

	@Test
	public void soundIconSwitchesEffectsOffAndTheProfileKeepsIt() {
		host.tap(370, 294);
		assertFalse(view.activePlayer.useSFX);
		// With effects off, the menu sound is not played. Pausing and saving the instance state
		// must store the setting, and switching back on plays the sound.
		assertFalse(shadowOf(myCanvas.mySoundEffects).wasResourcePlayed(R.raw.fxmenu));
		controller.pause().saveInstanceState(new Bundle());

		PlayerProfile saved = new PlayerProfile();
		saved.loadSettings(activity, "JUMPY");
		assertFalse(saved.useSFX);

		host.tap(370, 294);
		assertTrue(shadowOf(myCanvas.mySoundEffects).wasResourcePlayed(R.raw.fxmenu));
	}

	@Test
	public void linkIconOpensTheStudiosPage() {
		host.tap(450, 294);
		assertEquals("http://twitter.com/examplestudio", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
