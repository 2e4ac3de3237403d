package com.syverel.engine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved profile, kept in the SharedPreferences named by the id. A new install has sound
 * effects on and the first control scheme (tilt).
 */
public class PlayerProfile {
	int personalBest;
	boolean useSFX = true;
	int controlScheme;
	boolean useRightHanded;
	int ringsCollected;

	public void loadSettings(Context context, String id) {
		SharedPreferences settings = context.getSharedPreferences(id, Context.MODE_PRIVATE);
		personalBest = settings.getInt("personalBest", 0);
		useSFX = settings.getBoolean("useSFX", true);
		controlScheme = settings.getInt("controlScheme", 0);
		useRightHanded = settings.getBoolean("useRightHanded", false);
		ringsCollected = settings.getInt("ringsCollected", 0);
	}

	public void saveSettings(Context context, String id) {
		context.getSharedPreferences(id, Context.MODE_PRIVATE).edit()
				.putInt("personalBest", personalBest)
				.putBoolean("useSFX", useSFX)
				.putInt("controlScheme", controlScheme)
				.putBoolean("useRightHanded", useRightHanded)
				.putInt("ringsCollected", ringsCollected)
				.commit();
	}
}
