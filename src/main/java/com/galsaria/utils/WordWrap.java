package com.galsaria.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws text in a box, broken between words so that no line is wider than the box. The first line
 * sits on y, each next one a text size lower, and none below y+h. A word wider than the box is
 * broken where it fills the line.
 */
public class WordWrap {
	int x, y, w, h;

	public void init(int aX, int aY, int aW, int aH) {
		x = aX;
		y = aY;
		w = aW;
		h = aH;
	}

	public void paint(Bitmap bitmap, StringBuffer text, Canvas canvas, Paint paint) {
		String rest = text.toString().trim();
		int lineY = y;
		while (rest.length() > 0 && lineY <= y + h) {
			// the longest start of the rest that fits the box, at least one character
			int end = rest.length();
			while (end > 1 && paint.measureText(rest, 0, end) > w) {
				end--;
			}
			// a line that ends inside a word goes back to the last space before it
			if (end < rest.length() && rest.charAt(end) != ' ') {
				int space = rest.lastIndexOf(' ', end);
				if (space > 0) {
					end = space;
				}
			}
			canvas.drawText(rest.substring(0, end), x, lineY, paint);
			rest = rest.substring(end).trim();
			lineY += (int) paint.getTextSize();
		}
	}
}
