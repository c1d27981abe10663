package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A single game of Rally from the menu: loading, the intro, ready/go, play, and a lost round costs a life. */
public class GameSessionTest {
	@Test
	public void aRoundLeftAloneIsLostAndCostsALife() throws Exception {
		Emulator.toMainMenu();
		Emulator.choose(0);
		Emulator.await("the player slots", () -> Emulator.node() == 2);
		Emulator.press(Emulator.FIRE);
		Emulator.await("name entry", () -> Emulator.node() == 36);
		Emulator.press('J');
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.await("the game modes", () -> Emulator.node() == 1);
		Emulator.choose(0);
		Emulator.await("the sports", () -> Emulator.node() == 4);
		Emulator.choose(0);
		Emulator.await("volleyball", () -> Emulator.node() == 5);
		Emulator.choose(0);
		Emulator.await("the game", () -> "GameScreen".equals(Emulator.scene()));
		assertEquals(0, Emulator.getInt("GameScreen", "mode"));
		Emulator.await("the intro", () -> Emulator.getInt("GameScreen", "state") == 3);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.await("play", () -> Emulator.getInt("GameScreen", "state") == 2);
		Emulator.await("the end of the round", () -> Emulator.getInt("GameScreen", "state") == 7);
		assertFalse((Boolean) Emulator.type("ScrollLayer").getField("paused").get(Emulator.get("GameScreen", "current")));
		Thread.sleep(1100);
		Emulator.press(Emulator.FIRE);
		assertEquals(2, Emulator.getInt("GameScreen", "lives"));
	}
}
