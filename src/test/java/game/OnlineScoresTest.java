/*
 * Checks online scores end to end against a local score server process on port 8765. The test
 * registers first, reading a six-character code and then a player id, and backs out to the main
 * menu. It then plays the field goal through to quit, so the local records and the submit question
 * appear. The best score submitted must head the ranking. After the server is stopped, opening a
 * ranking must land on the failure message, again on each of five retries.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Registering with the score server stand-in, then a game: its score is submitted and ranked; with the server stopped the failure shows. */
public class OnlineScoresTest {
	@Test
	public void registersSubmitsAndSeesItRankedThenFailsWithoutTheServer() throws Exception {
		// java runs ScoreServer.java straight from source; inheritIO puts the server's output in
		// the test's log.
		Process server = new ProcessBuilder("java", "stubs/ScoreServer.java", "8765").inheritIO().start();
		try {
			Emulator.toMainMenu();
			Emulator.choose(2);
			Emulator.await("the records", () -> Emulator.node() == 37);
			Emulator.choose(1);
			Emulator.await("the online scores", () -> Emulator.node() == 11);
			Emulator.choose(2);
			Emulator.await("the registration code", () -> Emulator.node() == 38);
			String code = (String) Emulator.get("Config", "registrationCode");
			assertEquals(6, code.length());
			Emulator.press(Emulator.RIGHT_SOFT);
			Emulator.await("the online scores", () -> Emulator.node() == 11);
			Emulator.choose(3);
			Emulator.await("the confirmation", () -> Emulator.node() == 39);
			// Registration counts as done once the player id is no longer the string "-1".
			assertNotEquals("-1", Emulator.get("Config", "playerId"));
			Emulator.press(Emulator.RIGHT_SOFT);
			Emulator.await("the online scores", () -> Emulator.node() == 11);
			Emulator.press(Emulator.RIGHT_SOFT);
			Emulator.press(Emulator.RIGHT_SOFT);
			Emulator.await("the main menu", () -> Emulator.node() == 0);

			Emulator.playMinigame(2, 0); // field goal: one kick won, then three lost
			for (int kick = 0; kick < 4; kick++) {
				Emulator.await("the next kick", () -> Emulator.state() == 2 && Emulator.getInt("GameScreen", "transition") == 0);
				// Only the first kick passes 35 as the second argument, and the other three pass
				// 10.
				RaceSceneTest.kick(70, kick == 0 ? 35 : 10);
				Thread.sleep(1100);
				Emulator.press(Emulator.FIRE);
			}
			for (int i = 0; i < 5 && Emulator.state() == 5; i++) {
				Emulator.press(Emulator.FIRE); // the tally: one key counts it up, the next goes on
			}
			Emulator.await("the retry prompt", () -> Emulator.state() == 8);
			Emulator.press(Emulator.FIRE); // quit
			Emulator.await("the field goal's records", () -> Emulator.node() == 27);
			// Slot 4 of bestScores holds the field goal; the same value must show in the local row
			// and later in the online ranking.
			int score = ((int[]) Emulator.get("Config", "bestScores"))[4];
			assertEquals("J", ((String[]) Emulator.get("MenuText", "rowNames"))[0]); // the local record
			assertEquals(score, ((int[]) Emulator.get("MenuText", "rowScores"))[0]);
			Emulator.press(Emulator.FIRE);
			Emulator.await("the submit question", () -> Emulator.node() == 40);
			Emulator.choose(0);
			Emulator.await("the ranking of the field goal", () -> Emulator.node() == 53);
			assertEquals(score, ((int[]) Emulator.get("MenuText", "rowScores"))[0]);
			assertNotEquals(0, score);
		} finally {
			// The failure steps after this block need the server gone, so waitFor blocks until the
			// process has exited.
			server.destroy();
			server.waitFor();
		}
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.await("football's online rankings", () -> Emulator.node() == 46);
		Emulator.choose(0);
		Emulator.await("the failure message", () -> Emulator.node() == 42);
		for (int i = 0; i < 5; i++) { // a failure comes back at once, and the waiting node must not cover it
			Emulator.press(Emulator.RIGHT_SOFT);
			Emulator.await("the online scores", () -> Emulator.node() == 11);
			// Each pass goes from the online scores to the rankings and into one ranking, which
			// must fail again.
			Emulator.choose(0);
			Emulator.await("the online rankings", () -> Emulator.node() == 12);
			Emulator.choose(1);
			Emulator.await("the failure message", () -> Emulator.node() == 42);
		}
	}
}
