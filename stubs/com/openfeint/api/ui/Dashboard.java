// Stand-in for OpenFeint's Dashboard: the game network can't be had here. It counts and logs each
// opening.
package com.openfeint.api.ui;

import android.util.Log;

public class Dashboard {
	public static int opened;

	public static void open() {
		opened++;
		Log.i("OpenFeint", "dashboard opened");
	}
}
