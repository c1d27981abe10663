package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Hockey's slap shot (minigame 8) by keys: up/down in step with the weave, fire in the zone scores; no shot is lost. */
public class RunnerLevelTest {
	static int f(String name) throws Exception {
		Object v = Emulator.field(name);
		return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
	}

	@Test
	public void strokesInStepThenAShotInTheZoneScoreAndNoShotIsLost() throws Exception {
		Emulator.toMainMenu();
		Emulator.playMinigame(4, 0);
		Emulator.await("the puck", () -> f("state") == 1);
		while (f("speed") == 0 && f("state") == 1) {
			// one stroke per half of the weave, the key the hint shows; fire once the power bar is in its zone
			if (f("barFlag") == 1) {
				Emulator.press(Emulator.FIRE);
			} else if (f("collided") == 0 && f("lastSlope") != 0) {
				Emulator.press(f("lastSlope") < 0 ? Emulator.UP : Emulator.DOWN);
			}
			Thread.sleep(20);
		}
		Emulator.await("the end of the round", () -> Emulator.getInt("GameScreen", "state") == 7);
		assertTrue((Boolean) Emulator.field("paused"));
		Emulator.nextRound();
		Emulator.await("the end of the next round", () -> Emulator.getInt("GameScreen", "state") == 7);
		assertFalse((Boolean) Emulator.field("paused"));
	}
}
