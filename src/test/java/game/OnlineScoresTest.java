package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Registering with the score server stand-in and submitting a score ranks it; with the server stopped the failure shows. */
public class OnlineScoresTest {
	@Test
	public void registersSubmitsAndSeesItRankedThenFailsWithoutTheServer() throws Exception {
		Process server = new ProcessBuilder("java", "stubs/ScoreServer.java", "8765").inheritIO().start();
		try {
			Emulator.toMainMenu();
			Emulator.choose(2);
			Emulator.await("the records", () -> Emulator.node() == 37);
			Emulator.choose(1);
			Emulator.await("the online scores", () -> Emulator.node() == 11);
			Emulator.choose(2);
			Emulator.await("the registration code", () -> Emulator.node() == 38);
			String code = (String) Emulator.get("Config", "lastScore");
			assertEquals(6, code.length());
			Emulator.press(Emulator.RIGHT_SOFT);
			Emulator.await("the online scores", () -> Emulator.node() == 11);
			((int[]) Emulator.get("Config", "levelCounts"))[0] = 50;
			Emulator.choose(3);
			Emulator.await("the confirmation", () -> Emulator.node() == 39);
			assertNotEquals("-1", Emulator.get("Config", "bestScore"));
			Emulator.press(Emulator.RIGHT_SOFT);
			Emulator.await("the online scores", () -> Emulator.node() == 11);
			Emulator.choose(4);
			Emulator.await("the ranking of minigame 0", () -> Emulator.node() == 49);
			assertEquals("PLAYER", ((String[]) Emulator.get("MenuText", "labels"))[0]);
			assertEquals(50, ((int[]) Emulator.get("MenuText", "prices"))[0]);
		} finally {
			server.destroy();
			server.waitFor();
		}
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.await("volleyball's online rankings", () -> Emulator.node() == 44);
		Emulator.choose(0);
		Emulator.await("the failure message", () -> Emulator.node() == 42);
	}
}
