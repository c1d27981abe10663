/*
 * Starts minigame 3 in mode 0, waits for screenX to pass 480 and presses UP, then nudges power to
 * 50 and fires once playerVelY is positive and screenY exceeds 70; it asserts a win, then a loss
 * in a round played with no keys.
 */
package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Basketball's jump shot (minigame 6) by keys: jump, set the power, shoot while falling; then a run-up with no jump. */
public class RaceLevelTest {
	@Test
	public void aShotAtTheRightPowerScoresAndARunUpWithNoJumpIsLost() throws Exception {
		Emulator.toMainMenu();
		Emulator.playMinigame(3, 0);
		Emulator.await("the take-off mark", () -> Emulator.intField("screenX") > 480);
		Emulator.press(Emulator.UP);
		while (Emulator.state() == 2 && Emulator.intField("playState") < 3) {
			// Power is fixed point with 10 fractional bits, so shifting right by 10 gives whole
			// units; RIGHT raises it and LEFT lowers it.
			int power = Emulator.intField("power") >> 10;
			if (power != 50) {
				Emulator.press(power < 50 ? Emulator.RIGHT : Emulator.LEFT);
			} else if (Emulator.intField("playerVelY") > 0 && Emulator.intField("screenY") > 70) {
				Emulator.press(Emulator.FIRE);
			}
		}
		Emulator.await("the end of the round", () -> Emulator.state() == 7);
		assertTrue((Boolean) Emulator.field("won"));
		// No key is pressed this round, so the test only waits for its end.
		Emulator.nextRound();
		Emulator.await("the end of the next round", () -> Emulator.state() == 7);
		assertFalse((Boolean) Emulator.field("won"));
	}
}
