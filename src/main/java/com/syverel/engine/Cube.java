package com.syverel.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One piece of the level. Every non-fake cube can be landed on from above; only solid ones stop
 * the player and monsters from below and from the sides. The tile sheet holds one 64 px cell per
 * type, in type order, each tile at the top left of its cell.
 */
public class Cube {
	public static final int BLOCK = 1;
	public static final int GAP = 2;
	public static final int LEDGE = 3;
	public static final int PLATFORM = 4;
	public static final int FINISH = 5;
	public static final int CATCHER = 6;
	public static final int SECRET = 8;
	public static final int DECORATION = 12;

	/**
	 * A slot counts as deleted until init runs on it.
	 */
	boolean deleted = true;
	boolean died;
	boolean fake;
	boolean solid;
	boolean bumped;
	boolean hidden;
	int x, y;
	int w, h;
	int myType;
	int bumpDelay;

	static Rect src = new Rect();
	static Rect dest = new Rect();

	public void init(int aX, int aY, int aType) {
		deleted = false;
		died = false;
		bumped = false;
		bumpDelay = 0;
		myType = aType;
		x = aX;
		y = aY;
		w = 32;
		h = 32;
		solid = false;
		fake = false;
		hidden = false;

		switch (myType) {
			case BLOCK:
			case FINISH:
				solid = true;
				break;
			case GAP:
				// Covers a 64 px gap in the floor, which is walked over like the floor: part 0
				// opens every level and lays the tutorial's and the credits' plain floor.
				w = 64;
				solid = true;
				break;
			case LEDGE:
				w = 64;
				h = 16;
				break;
			case PLATFORM:
				w = 16;
				h = 16;
				break;
			case CATCHER:
				w = 48;
				h = 16;
				break;
			case SECRET:
				// The secret block and the sky row: platforms, so the row can be reached from
				// below, hidden until the player stands on them.
				hidden = true;
				break;
			default:
				if (myType >= DECORATION) {
					// Floor decorations stand on the line they are given.
					h = 16;
					y -= h;
				}
				// Decorations and the warp signs beside their holes are only shown.
				fake = true;
				break;
		}
	}

	public void update(int worldOffset, Player myPlayer) {
		// Kept 256 px past the camera, so the ground behind a respawn point is still there.
		if (x + w < worldOffset - 256) {
			died = true;
		}
		// A bump from below shows for a few frames.
		if (bumped && ++bumpDelay > 4) {
			bumped = false;
			bumpDelay = 0;
		}
	}

	public void Paint(int worldOffset, Bitmap bitmap, Canvas canvas, Paint paint) {
		if (hidden) {
			return;
		}
		int top = bumped ? y - 4 : y;
		src.set((myType - 1) * 64, 0, (myType - 1) * 64 + w, h);
		dest.set(x - worldOffset, top, x - worldOffset + w, top + h);
		canvas.drawBitmap(bitmap, src, dest, paint);
	}
}
