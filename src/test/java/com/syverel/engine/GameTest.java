/*
 * Plays whole games through Host's frame loop, starting from the menu GameCase leaves. Each test
 * taps Play and then moves or places the player by hand, for example y 400 below the screen to die
 * or a warp zone's x plus 40. It then runs frames and reads the level counters, player fields,
 * game state, and the recorded scores and achievements.
 */
package com.syverel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galsaria.game.ArcadeCanvas;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Score;

import android.view.KeyEvent;

/** Playing: a level, its finish, deaths and game over, the pause menu, warps and the unlicensed ending. */
public class GameTest extends GameCase {
	@Test
	public void playRunsWorldOneLevelOne() {
		play();
		Player player = myCanvas.myPlayer;
		assertEquals(1, myCanvas.world);
		assertEquals(1, myCanvas.level);
		assertEquals(3, player.lives);
		int startX = player.x;
		// Holding right for 40 frames must move the player over 150 px. The generator must also
		// have laid cubes at least one screen width (480) past the camera.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
		host.frames(40);
		assertTrue(player.x > startX + 150);
		assertTrue(myCanvas.myLevel.worldNextCube >= myCanvas.myLevel.worldOffset + 480);
		assertTrue(player.time < 250);
		// timeboard holds the last three digits of the time, so a time of 247 gives 2, 4, 7 and
		// its last slot equals time % 10.
		assertEquals(player.time % 10, player.timeboard[2]);
	}

	@Test
	public void finishPaysTheTimeBonusAndStartsTheNextLevel() {
		play();
		Player player = myCanvas.myPlayer;
		// before is the score plus the time at the start. The finish must bring the score at least
		// that high.
		int before = player.score + player.time;
		finishLevel();
		assertEquals(2, myCanvas.level);
		assertEquals(ArcadeCanvas.INGAME, view.GameState);
		assertFalse(player.finished);
		assertTrue(player.score >= before);
		// The last of scoreboard's eight slots is the ones digit.
		assertEquals(player.score % 10, player.scoreboard[7]);
	}

	@Test
	public void deathsCostLivesAndGameOverSubmitsTheScore() {
		play();
		Player player = myCanvas.myPlayer;
		player.addScore(500);
		for (int life = 3; life > 0; life--) {
			// y 400 is below the 320 px screen, so one frame costs a life. The following 60 frames
			// let diedCounter run down from 40 before the next death.
			player.y = 400;
			host.frames(1);
			assertEquals(life - 1, player.lives);
			host.frames(60);
		}
		assertEquals(ArcadeCanvas.INMENU, view.GameState);
		// The third death ends the game and returns to the menu. The 500 points go out as a
		// submitted score and become the personal best.
		assertTrue(Score.submitted.contains("491833:500"));
		assertEquals(500, view.activePlayer.personalBest);
	}

	@Test
	public void respawnIsOnTheLastFirmGround() {
		play();
		Player player = myCanvas.myPlayer;
		host.frames(5);
		int saveX = player.saveX;
		// After five frames on the starting floor, saveX holds where the player last stood on a
		// solid cube, and the respawn puts it back there.
		player.die();
		host.frames(60);
		assertFalse(player.Died);
		assertEquals(saveX, player.x);
		assertEquals(2, player.lives);
	}

	@Test
	public void pauseMenuResumesExitsAndRestarts() {
		play();
		key(MENU);
		host.frames(30);
		assertEquals(myCanvas.INPAUSE, view.GameState);
		// In the pause menu, a tap at y 100 resumes, y 245 restarts with the score back at 0, and
		// y 172 exits to the main menu.
		host.tap(240, 100);
		assertTrue(host.until(ArcadeCanvas.INGAME, 100));

		myCanvas.myPlayer.addScore(100);
		key(MENU);
		host.frames(30);
		host.tap(240, 245);
		assertTrue(host.until(ArcadeCanvas.INGAME, 100));
		assertEquals(0, myCanvas.myPlayer.score);

		key(MENU);
		host.frames(30);
		host.tap(240, 172);
		assertTrue(host.until(ArcadeCanvas.INMENU, 100));
	}

	@Test
	public void warpZonesInWorldOneLevelTwoLeadToWorldTwo() {
		play();
		finishLevel();
		assertEquals(2, myCanvas.level);
		toFinish();
		Player player = myCanvas.myPlayer;
		// Putting the player at warpZone2 + 40, y 300 drops it into the warp zone's hole. Within
		// ten frames this must lead to world 2 level 1 and record the warp and its achievement.
		player.x = myCanvas.myLevel.warpZone2 + 40;
		player.y = 300;
		host.frames(10);
		assertEquals(2, myCanvas.world);
		assertEquals(1, myCanvas.level);
		assertTrue(myCanvas.usedWarp);
		assertTrue(Achievement.unlocked.contains("587872"));
	}

	@Test
	public void levelsAfterWorldOneLevelTwoHaveNoWarpZoneOrSecondFinish() {
		play();
		finishLevel();
		toFinish();
		// The level 2 warp zone's x is kept. At level 3 that spot is only a hole: the player dies
		// there and the world stays 1, and secondFinish is still -1000.
		int warpZone = myCanvas.myLevel.warpZone2;
		finishLevel();
		assertEquals(3, myCanvas.level);
		toFinish();
		assertEquals(-1000, myCanvas.myLevel.secondFinish);
		Player player = myCanvas.myPlayer;
		player.x = warpZone + 40;
		player.y = 330;
		host.frames(1);
		assertEquals(1, myCanvas.world);
		assertTrue(player.Died);
	}

	@Test
	public void fullCubeAndMonsterListsTakeNoMore() {
		play();
		for (int i = 0; i < 600; i++) {
			// 600 cubes and 200 monsters overflow lists that hold 512 and 128. The extra adds are
			// dropped and the next frame still runs in game.
			myCanvas.cubeAdd(600 + i * 32, 0, Cube.BLOCK);
		}
		for (int i = 0; i < 200; i++) {
			myCanvas.monsterAdd(Monster.COIN, 600 + i * 32, 32, 2, 0);
		}
		assertEquals(512, myCanvas.cubeCount);
		assertEquals(128, myCanvas.monsterCount);
		host.frames(1);
		assertEquals(ArcadeCanvas.INGAME, view.GameState);
	}

	@Test
	public void unlicensedRunEndsInTheCreditsAfterWorldOne() {
		assertTrue(view.isIllegal);
		play();
		// With level set to 3, this finish ends world 1. For an unlicensed run that leads to the
		// ending and then, within 1500 frames, back to the menu.
		myCanvas.level = 3;
		finishLevel();
		assertEquals(myCanvas.INENDING, view.GameState);
		assertTrue(host.until(ArcadeCanvas.INMENU, 1500));
	}

	@Test
	public void cloudRunnerIsUnlockedOnceAtTheTop() {
		play();
		// y 5 puts the player at the top two frames in a row, and the achievement must be recorded
		// only once.
		myCanvas.myPlayer.y = 5;
		host.frames(1);
		myCanvas.myPlayer.y = 5;
		host.frames(1);
		assertEquals(1, Achievement.unlocked.stream().filter("587862"::equals).count());
	}
}
