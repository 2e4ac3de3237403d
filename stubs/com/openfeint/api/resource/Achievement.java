// Stand-in for OpenFeint's Achievement: the game network can't be had here. It keeps in memory the
// achievements unlocked and logs each unlock.
package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.List;

import android.util.Log;

public class Achievement {
	public abstract static class UnlockCB {
	}

	public static final List<String> unlocked = new ArrayList<String>();

	public String resourceID;

	public Achievement(String resourceID) {
		this.resourceID = resourceID;
	}

	public void unlock(UnlockCB cb) {
		unlocked.add(resourceID);
		Log.i("OpenFeint", "achievement unlocked: " + resourceID);
	}
}
