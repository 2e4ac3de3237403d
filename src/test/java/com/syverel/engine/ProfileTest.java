/*
 * Checks the PlayerProfile defaults on a new install, that profile fields survive the activity
 * being torn down and a fresh Startup being built, and how WordWrap lays text into a box. wrap
 * draws onto a Robolectric canvas and reads its text history back as "text@y|" entries, so each
 * assertion spells out every drawn line with its baseline.
 */
package com.syverel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import com.galsaria.utils.WordWrap;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;

/** The saved profile across starts, and the tutorial's text box. */
public class ProfileTest extends GameCase {
	@Test
	public void aNewInstallHasSoundOnAndTiltControls() {
		assertTrue(view.activePlayer.useSFX);
		assertEquals(0, view.activePlayer.controlScheme);
	}

	@Test
	public void theProfileComesBackOnANewStart() {
		view.activePlayer.personalBest = 1234;
		view.activePlayer.useSFX = false;
		view.activePlayer.controlScheme = 2;
		view.activePlayer.ringsCollected = 260;
		// The activity goes through pause, saveInstanceState, stop and destroy in that order
		// before a new one is built, and the new one must read the values back.
		controller.pause().saveInstanceState(new Bundle()).stop().destroy();

		PlayerProfile loaded = Robolectric.buildActivity(Startup.class).setup().get().view.activePlayer;
		assertEquals(1234, loaded.personalBest);
		assertFalse(loaded.useSFX);
		assertEquals(2, loaded.controlScheme);
		assertEquals(260, loaded.ringsCollected);
	}

	/** Lines drawn by a WordWrap of width 10 and height 30 at y 20, with Robolectric's paint, whose text is one unit a character. */
	String wrap(String text) {
		Canvas canvas = new Canvas();
		Paint paint = new Paint();
		paint.setTextSize(10);
		WordWrap wrap = new WordWrap();
		// The arguments are x 5, y 20, width 10, height 30.
		wrap.init(5, 20, 10, 30);
		wrap.paint(null, new StringBuffer(text), canvas, paint);
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			lines.append(shadow.getDrawnTextEvent(i).text).append('@').append((int) shadow.getDrawnTextEvent(i).y).append('|');
		}
		return lines.toString();
	}

	@Test
	public void wordWrapBreaksBetweenWordsInsideTheBox() {
		// "aaa bbb" is 7 characters and fits in 10; adding " cccc" would make 12, so "cccc" moves
		// to the next line at y 30.
		assertEquals("aaa bbb@20|cccc@30|", wrap("aaa bbb cccc"));
		// A word wider than the box is cut after 10 characters.
		assertEquals("abcdefghij@20|klm@30|", wrap("abcdefghijklm"));
		// Lines sit 10 apart, and only four fit in height 30 from y 20 (20, 30, 40, 50), so "u v"
		// is never drawn.
		assertEquals("a b c d e@20|f g h i j@30|k l m n o@40|p q r s t@50|", wrap("a b c d e f g h i j k l m n o p q r s t u v"));
		assertEquals("", wrap(""));
	}
}
