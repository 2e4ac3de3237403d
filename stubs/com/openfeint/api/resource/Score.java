// Stand-in for OpenFeint's Score: the game network can't be had here. It keeps in memory each
// score submitted, as "board:score", and logs it.
package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.List;

import android.util.Log;

public class Score {
	public abstract static class SubmitToCB {
	}

	public static final List<String> submitted = new ArrayList<String>();

	public long score;

	public Score(long score) {
		this.score = score;
	}

	public void submitTo(Leaderboard leaderboard, SubmitToCB cb) {
		submitted.add(leaderboard.resourceID + ":" + score);
		Log.i("OpenFeint", "score " + score + " submitted to leaderboard " + leaderboard.resourceID);
	}
}
