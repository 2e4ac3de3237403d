package com.syverel.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The hero. x, y is the top left of its 16x16 box; a big player's 32x32 box starts 8 px up and
 * left of it, as Monster reads it. jumpy.png holds the 16 px frames on row 0 and the 32 px frames
 * from y 16: standing, running, jumping, dead.
 */
public class Player {
	public static final int START_LIVES = 3;
	public static final int MAX_SPEED = 6;
	public static final int JUMP_SPEED = -14;
	public static final int MAX_FALL = 12;

	int x, y;
	int xSpeed, ySpeed;
	boolean isBig;
	boolean Died;
	boolean hasDied;
	boolean finished;
	boolean onGround;
	boolean isFlying;
	boolean leftPressed, rightPressed, upPressed, downPressed;
	boolean playLanding, playDied, playShrink;
	int score;
	int lives = START_LIVES;
	int rings;
	int time;
	int comboCount;
	int finishCountDown;
	int diedCounter;
	int saveX, saveY;
	int[] scoreboard = new int[8];
	int[] timeboard = new int[3];
	// frames after a shrink in which it can't be hurt
	int hurtDelay;

	static Rect src = new Rect();
	static Rect dest = new Rect();

	/**
	 * Stands the player on the line y at x. Score, lives and rings carry over.
	 */
	public void init(int aX, int aY) {
		x = aX;
		y = aY - size() + (isBig ? 8 : 0);
		saveX = aX;
		saveY = aY;
		xSpeed = 0;
		ySpeed = 0;
		Died = false;
		finished = false;
		finishCountDown = 0;
		diedCounter = 0;
		hurtDelay = 0;
	}

	public void gameReset() {
		score = 0;
		lives = START_LIVES;
		rings = 0;
		hasDied = false;
		addScore(0);
	}

	public void setTime(int t) {
		time = t;
		toDigits(time, timeboard);
	}

	public void addScore(int n) {
		score += n;
		toDigits(score, scoreboard);
	}

	private static void toDigits(int value, int[] board) {
		for (int iDX = board.length - 1; iDX >= 0; iDX -= 1) {
			board[iDX] = value % 10;
			value /= 10;
		}
	}

	/**
	 * A big player only shrinks; a small one dies once, and update counts diedCounter down to 1,
	 * where GameLoop respawns it or ends the game. A finished player is not hurt.
	 */
	public void die() {
		if (Died || finished || hurtDelay > 0) {
			return;
		}
		if (isBig) {
			isBig = false;
			playShrink = true;
			hurtDelay = 40;
			return;
		}
		Died = true;
		hasDied = true;
		playDied = true;
		lives--;
		comboCount = 0;
		diedCounter = 40;
		xSpeed = 0;
		ySpeed = -10;
	}

	/**
	 * Starts the finish once; update counts finishCountDown down to 1 and holds it there.
	 */
	public void initFinish() {
		if (!finished) {
			finished = true;
			finishCountDown = 40;
		}
	}

	private int size() {
		return isBig ? 32 : 16;
	}

	public void update(int worldOffset) {
		if (finishCountDown > 1) {
			finishCountDown--;
		}
		if (diedCounter > 1) {
			diedCounter--;
		}
		if (hurtDelay > 0) {
			hurtDelay--;
		}

		// gravity
		if (ySpeed < MAX_FALL) {
			ySpeed++;
		}

		if (Died) {
			// falls off the screen, through everything
			y += ySpeed;
			return;
		}

		if (rightPressed) {
			if (xSpeed < MAX_SPEED) {
				xSpeed++;
			}
		} else if (leftPressed) {
			if (xSpeed > -MAX_SPEED) {
				xSpeed--;
			}
		} else if (xSpeed > 0) {
			xSpeed--;
		} else if (xSpeed < 0) {
			xSpeed++;
		}

		if (upPressed && onGround) {
			ySpeed = JUMP_SPEED;
		}

		int size = size();
		int offset = isBig ? 8 : 0;
		Cube[] cubes = myCanvas.cubeList;

		x += xSpeed;
		if (x < worldOffset) {
			x = worldOffset;
			xSpeed = 0;
		}
		// solid cubes stop it from the sides, where they overlap it by more than 8 px in height (a
		// player that has just grown stands 8 px into the floor)
		for (int iDX = 0; iDX < myCanvas.cubeCount; iDX++) {
			Cube c = cubes[iDX];
			if (c.deleted || c.fake || !c.solid) {
				continue;
			}
			int bx = x - offset;
			int by = y - offset;
			if (bx + size > c.x && bx < c.x + c.w && by + size - 8 > c.y && by + 8 < c.y + c.h) {
				if (xSpeed > 0) {
					x = c.x - size + offset;
				} else if (xSpeed < 0) {
					x = c.x + c.w + offset;
				}
				xSpeed = 0;
			}
		}

		y += ySpeed;
		onGround = false;
		for (int iDX = 0; iDX < myCanvas.cubeCount; iDX++) {
			Cube c = cubes[iDX];
			if (c.deleted || c.fake) {
				continue;
			}
			int bx = x - offset;
			int by = y - offset;
			if (bx + size <= c.x || bx >= c.x + c.w) {
				continue;
			}
			if (ySpeed >= 0 && by + size >= c.y && by + size < c.y + 16 && (c.solid || !downPressed)) {
				// lands on the cube: feet within its top 16 px while not rising
				y = c.y - size + offset;
				ySpeed = 0;
				onGround = true;
				c.hidden = false;
				if (c.solid) {
					saveX = x;
					saveY = c.y;
				}
			} else if (c.solid && ySpeed < 0 && by < c.y + c.h && by > c.y + c.h - 16) {
				// bumps its head on the cube, which knocks what stands on it
				y = c.y + c.h + offset;
				ySpeed = 0;
				c.bumped = true;
			}
		}

		if (onGround && isFlying) {
			playLanding = true;
			comboCount = 0;
		}
		isFlying = !onGround;
	}

	public void Paint(int worldOffset, Bitmap bitmap, Canvas canvas, Paint paint) {
		int frame;
		if (Died) {
			frame = 3;
		} else if (!onGround) {
			frame = 2;
		} else if (xSpeed != 0) {
			frame = 1;
		} else {
			frame = 0;
		}
		int size = size();
		int offset = isBig ? 8 : 0;
		src.set(frame * size, isBig ? 16 : 0, frame * size + size, isBig ? 48 : 16);
		dest.set(x - offset - worldOffset, y - offset, x - offset - worldOffset + size, y - offset + size);
		canvas.drawBitmap(bitmap, src, dest, paint);
	}
}
