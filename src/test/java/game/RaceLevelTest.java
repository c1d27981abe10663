package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Basketball's jump shot (minigame 6) by keys: jump, set the power, shoot while falling; then a run-up with no jump. */
public class RaceLevelTest {
	static int f(String name) throws Exception {
		return ((Number) Emulator.field(name)).intValue();
	}

	@Test
	public void aShotAtTheRightPowerScoresAndARunUpWithNoJumpIsLost() throws Exception {
		Emulator.toMainMenu();
		Emulator.playMinigame(3, 0);
		Emulator.await("the take-off mark", () -> f("tileX") > 480);
		Emulator.press(Emulator.UP);
		while (Emulator.getInt("GameScreen", "state") == 2 && f("speed") < 3) {
			int power = f("power") >> 10;
			if (power != 50) {
				Emulator.press(power < 50 ? Emulator.RIGHT : Emulator.LEFT);
			} else if (f("cellW") > 0 && f("tileY") > 70) {
				Emulator.press(Emulator.FIRE);
			}
		}
		Emulator.await("the end of the round", () -> Emulator.getInt("GameScreen", "state") == 7);
		assertTrue((Boolean) Emulator.field("paused"));
		Emulator.nextRound();
		Emulator.await("the end of the next round", () -> Emulator.getInt("GameScreen", "state") == 7);
		assertFalse((Boolean) Emulator.field("paused"));
	}
}
