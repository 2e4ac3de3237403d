/*
 * Drives a Player frame by frame against cubes laid on myCanvas, whose map is cleared and refilled
 * with a floor before each test. Each test sets the player's input flags or state fields, steps it
 * with run or update, and checks its position, ground and state flags. The shared canvas and its
 * cube list are static state, so floor must run first to rebuild them. last reads back the cube
 * most recently added.
 */
package com.syverel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the hero and the level's cubes play by, on a map laid with the game's own cubeAdd: a
 * floor of blocks along the line 256 from x 0 to 640.
 */
public class PlayerTest extends GameCase {
	/**
	 * From the asserts, a small player standing on cubes at this line has y 16 above it and a big
	 * one 24 above it.
	 */
	static final int FLOOR = 256;
	Player player = new Player();

	@Before
	public void floor() {
		myCanvas.destroyMap();
		// Twenty blocks, at x 0, 32, … 608, since 640 / 32 = 20.
		for (int x = 0; x < 640; x += 32) {
			myCanvas.cubeAdd(x, FLOOR, Cube.BLOCK);
		}
	}

	Cube last() {
		// cubeCount - 1 is the index of the newest cube, so this is only valid right after a
		// cubeAdd.
		return myCanvas.cubeList[myCanvas.cubeCount - 1];
	}

	void run(int frames) {
		for (int i = 0; i < frames; i++) {
			// The argument is the camera's x; 0 keeps the whole floor in play, while
			// itCannotWalkLeftOfTheCamera passes 80.
			player.update(0);
		}
	}

	@Test
	public void solidCubesBlockFromTheSidesAndEveryCubeIsLandedOn() {
		myCanvas.cubeAdd(200, FLOOR - 32, Cube.BLOCK);
		myCanvas.cubeAdd(120, FLOOR - 16, Cube.DECORATION);
		player.init(40, FLOOR);
		player.rightPressed = true;
		run(60);
		// The block at x 200 stops the player at 184, 16 to its left, while the decoration at 120
		// is walked through.
		assertEquals(200 - 16, player.x);
		assertEquals(FLOOR - 16, player.y);
		assertTrue(player.onGround);

		player.rightPressed = false;
		player.init(205, FLOOR - 100);
		run(30);
		assertEquals(FLOOR - 32 - 16, player.y);
		// saveY keeps the top of the cube last landed on, here the raised block's FLOOR - 32.
		assertEquals(FLOOR - 32, player.saveY);
	}

	@Test
	public void jumpsUpThroughALedgeOntoItAndDropsThroughOnAShake() {
		myCanvas.cubeAdd(96, FLOOR - 64, Cube.LEDGE);
		player.init(100, FLOOR);
		player.upPressed = true;
		// Up held for just two frames starts the jump, which then rises past the ledge at FLOOR -
		// 64 from below.
		run(2);
		player.upPressed = false;
		run(40);
		assertEquals(FLOOR - 64 - 16, player.y);
		assertTrue(player.onGround);

		// Down held on the ledge lets the player fall through it back to the floor.
		player.downPressed = true;
		run(40);
		assertEquals(FLOOR - 16, player.y);
	}

	@Test
	public void headBumpKnocksAWalkerStandingOnTheCubeAndWearsOff() {
		myCanvas.cubeAdd(96, FLOOR - 96, Cube.BLOCK);
		Cube block = last();
		myCanvas.cubeList[myCanvas.cubeCount] = block;
		Monster walker = new Monster();
		walker.init(Monster.WALKER, 104, FLOOR - 96, 3, 0);
		walker.aiState = 1;
		player.init(100, FLOOR);
		player.upPressed = true;
		// Stops at the first frame the block reports bumped, trying at most 12 frames.
		for (int i = 0; i < 12 && !block.bumped; i++) {
			player.update(0);
		}
		assertTrue(block.bumped);
		// The head meets the block's underside: FLOOR - 96 + 32 = FLOOR - 64.
		assertEquals(FLOOR - 96 + 32, player.y);

		walker.update(0, player, myCanvas.cubeList);
		// The walker on the bumped block goes from aiState 1 to 2.
		assertEquals(2, walker.aiState);
		for (int i = 0; i < 5; i++) {
			// Five of the block's own updates are enough for the bump to end.
			block.update(0, player);
		}
		assertFalse(block.bumped);
	}

	@Test
	public void gapCoversAreWalkedOverAndDecorationsAndWarpSignsLetThrough() {
		myCanvas.destroyMap();
		myCanvas.cubeAdd(0, FLOOR, Cube.GAP);
		// A type 9 cube at x 64, beyond the gap cover, does not hold the player up.
		myCanvas.cubeAdd(64, FLOOR, 9);
		player.init(20, FLOOR);
		player.rightPressed = true;
		run(8);
		assertEquals(FLOOR - 16, player.y);
		run(20);
		// Past the covers there is nothing solid, so the player drops below the floor line.
		assertTrue(player.y > FLOOR);
	}

	@Test
	public void secretBlocksShowOnceStoodOn() {
		myCanvas.cubeAdd(96, FLOOR - 64, Cube.SECRET);
		Cube secret = last();
		assertTrue(secret.hidden);
		player.init(100, FLOOR - 100);
		run(20);
		assertEquals(FLOOR - 64 - 16, player.y);
		assertFalse(secret.hidden);
	}

	@Test
	public void aPlayerThatGrowsWhileRunningStaysOnTheFloor() {
		player.init(100, FLOOR);
		player.rightPressed = true;
		run(10);
		int x = player.x;
		// Growing mid-run must keep it moving and lift y from FLOOR - 16 to FLOOR - 24 rather than
		// sink it into the floor.
		player.isBig = true;
		run(1);
		assertTrue(player.x > x);
		assertEquals(FLOOR - 24, player.y);
	}

	@Test
	public void scrolledOffCubesDie() {
		Cube first = myCanvas.cubeList[0];
		// A camera at 200 leaves the cube at x 0 alive; one at 300 marks it died.
		first.update(200, player);
		assertFalse(first.died);
		first.update(300, player);
		assertTrue(first.died);
	}

	@Test
	public void aBigPlayerShrinksASmallOneDiesOnceAndAFinishedOneIsNotHurt() {
		player.init(40, FLOOR);
		player.isBig = true;
		player.die();
		assertFalse(player.isBig);
		assertTrue(player.playShrink);
		// A hit straight after shrinking does nothing; after 40 frames the next one kills.
		player.die();
		assertFalse(player.Died);

		run(40);
		player.die();
		assertTrue(player.Died);
		assertEquals(Player.START_LIVES - 1, player.lives);
		// A second die on a dead player takes no further life.
		player.die();
		assertEquals(Player.START_LIVES - 1, player.lives);
		run(100);
		assertEquals(1, player.diedCounter);
		assertTrue(player.y > 320);

		player.init(40, FLOOR);
		// Once finishing, die neither kills nor costs a life.
		player.initFinish();
		player.die();
		assertFalse(player.Died);
		assertEquals(Player.START_LIVES - 1, player.lives);
	}

	@Test
	public void finishCountsDownToOneAndHolds() {
		player.init(40, FLOOR);
		player.initFinish();
		run(10);
		// Called again after 10 frames, the countdown is still above 1; 100 more frames bring it
		// to 1, where it stays.
		player.initFinish();
		assertTrue(player.finishCountDown > 1);
		run(100);
		assertEquals(1, player.finishCountDown);
	}

	@Test
	public void comboLastsThroughAStompBounceAndEndsOnLanding() {
		player.init(40, FLOOR - 64);
		player.comboCount = 2;
		// A negative ySpeed moves the player up, so the first frames are airborne and the combo
		// holds until it lands.
		player.ySpeed = -6;
		run(4);
		assertEquals(2, player.comboCount);
		run(30);
		assertTrue(player.onGround);
		assertTrue(player.playLanding);
		assertEquals(0, player.comboCount);
	}

	@Test
	public void itCannotWalkLeftOfTheCamera() {
		player.init(100, FLOOR);
		player.leftPressed = true;
		for (int i = 0; i < 30; i++) {
			// With the camera at 80, walking left stops at x 80.
			player.update(80);
		}
		assertEquals(80, player.x);
	}
}
