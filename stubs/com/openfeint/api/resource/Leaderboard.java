// Stand-in for OpenFeint's Leaderboard: the game network can't be had here. It only names a board.
package com.openfeint.api.resource;

public class Leaderboard {
	public String resourceID;

	public Leaderboard(String resourceID) {
		this.resourceID = resourceID;
	}
}
