// Stand-in for the UC game SDK (a sign-in and billing service that can't be had here).
package cn.uc.gamesdk.open;

public class GameParamInfo {
	private int gameId;

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setOrientation(UCOrientation orientation) {
		// The stand-in shows no screen, so the orientation changes nothing.
	}
}
