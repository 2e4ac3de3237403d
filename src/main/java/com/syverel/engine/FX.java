package com.syverel.engine;

/**
 * A short effect drawn from fx.png (sprites[4]): 8x8 sparkles on row 0, 16x8 score and extra life
 * popups on row 8, 16x8 combo counts (2 to 9) on row 16. Each fades out, and popups rise.
 */
public class FX {
	public static final int SPARKLE = 2;
	public static final int SCORE = 3;
	public static final int LIFE = 4;
	public static final int COMBO = 5;

	/**
	 * A slot counts as deleted until init runs on it.
	 */
	boolean deleted = true;
	boolean died;
	int rotation;
	int x, y;
	int w, h;
	int alpha;
	int animFrame;
	int aOffset;
	int spriteSet = 4;
	int myType;
	int fade;

	public void init(int aX, int aY, int aType, int aSubType) {
		deleted = false;
		died = false;
		x = aX;
		y = aY;
		myType = aType;
		alpha = 255;
		w = 16;
		h = 8;
		aOffset = 8;
		fade = 12;

		switch (myType) {
			case SPARKLE:
				w = 8;
				animFrame = 0;
				aOffset = 0;
				fade = 32;
				break;
			case SCORE:
				// subType 0 a coin's 10, 1 a stomp's 15, 2 a speeder's 20
				animFrame = aSubType * 16;
				break;
			case LIFE:
				animFrame = 48;
				fade = 8;
				break;
			case COMBO:
				animFrame = (Math.min(aSubType, 9) - 2) * 16;
				aOffset = 16;
				break;
		}
	}

	public void update() {
		if (myType != SPARKLE) {
			y--;
		}
		alpha -= fade;
		if (alpha <= 0) {
			alpha = 0;
			died = true;
		}
	}
}
