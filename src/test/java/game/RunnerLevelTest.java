package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Hockey's slap shot (minigame 8) by keys: up/down in step with the weave, fire in the zone scores; no shot is lost. */
public class RunnerLevelTest {
	@Test
	public void strokesInStepThenAShotInTheZoneScoreAndNoShotIsLost() throws Exception {
		Emulator.toMainMenu();
		Emulator.playMinigame(4, 0);
		// State 1 is play with the puck, as awaited; the loop ends when it leaves that state or
		// playState moves past 0.
		Emulator.await("the puck", () -> Emulator.intField("state") == 1);
		while (Emulator.intField("playState") == 0 && Emulator.intField("state") == 1) {
			// one stroke per half of the weave, the key the hint shows; fire once the power bar is in its zone
			if (Emulator.intField("barOnTarget") == 1) {
				Emulator.press(Emulator.FIRE);
			} else if (Emulator.intField("stroked") == 0 && Emulator.intField("lastSlope") != 0) {
				Emulator.press(Emulator.intField("lastSlope") < 0 ? Emulator.UP : Emulator.DOWN);
			}
			Thread.sleep(20);
		}
		Emulator.await("the end of the round", () -> Emulator.state() == 7);
		assertTrue((Boolean) Emulator.field("won"));
		Emulator.nextRound();
		// No keys in the next round, so no shot is made and the round is lost.
		Emulator.await("the end of the next round", () -> Emulator.state() == 7);
		assertFalse((Boolean) Emulator.field("won"));
	}
}
