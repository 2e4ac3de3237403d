package com.syverel.engine;

/**
 * The level generator's cursors and markers. The warp zones and the second finish stay far left of
 * the world, where each new level puts them back, until world 1 level 2 places them.
 */
public class LevelData {
	int worldOffset;
	int worldNextCube;
	int worldNextLedge;
	int worldNextObstacle;
	int worldCurrentFloor;
	int worldNextMonster;
	int worldNextBlob;
	int worldFinish;
	boolean finishAdded;
	int worldNextSecret;
	int nextPowerup;
	int warpZone2 = -1000;
	int warpZone3 = -1000;
	int warpZone4 = -1000;
	int secondFinish = -1000;

	public void copyData(LevelData other) {
		worldOffset = other.worldOffset;
		worldNextCube = other.worldNextCube;
		worldNextLedge = other.worldNextLedge;
		worldNextObstacle = other.worldNextObstacle;
		worldCurrentFloor = other.worldCurrentFloor;
		worldNextMonster = other.worldNextMonster;
		worldNextBlob = other.worldNextBlob;
		worldFinish = other.worldFinish;
		finishAdded = other.finishAdded;
		worldNextSecret = other.worldNextSecret;
		nextPowerup = other.nextPowerup;
		warpZone2 = other.warpZone2;
		warpZone3 = other.warpZone3;
		warpZone4 = other.warpZone4;
		secondFinish = other.secondFinish;
	}
}
