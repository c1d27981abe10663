package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Volleyball spike (PlatformLevel, minigame 1) played by keys: a jump on a full meter and a spike at the net win, no jump loses. */
public class PlatformLevelTest {
	@Test
	public void aSpikeWinsAndTheNextRoundLeftAloneIsLost() throws Exception {
		Emulator.toMainMenu();
		Emulator.playMinigame(0, 1);
		boolean jumped = false, spiked = false;
		// The loop ends after 60 s even without a round end; the assert below then fails.
		long end = System.currentTimeMillis() + 60000;
		while (Emulator.state() != 7 && System.currentTimeMillis() < end) {
			// once the opponent has set the ball towards the net, jump with the meter rising past 80%
			if (!jumped && Emulator.intField("opponentTouches") > 0 && Emulator.intField("ballX") < 250 << 10 && Emulator.intField("pulseLevel") > 80000 && (Boolean) Emulator.field("pulseRising")) {
				Emulator.key(Emulator.UP, true);
				jumped = true;
			}
			// and spike when the ball is 55 px from the hitting hand (21 px in front of the feet, 39 up)
			if (jumped && !spiked && Emulator.intField("fixedY") < Emulator.intField("groundY") && Math.hypot((Emulator.intField("ballX") - Emulator.intField("fixedX")) / 1024.0 - 21.5, (Emulator.intField("ballY") - Emulator.intField("fixedY")) / 1024.0 + 39) < 55) {
				Emulator.key(Emulator.FIRE, true);
				spiked = true;
			}
			Thread.sleep(20);
		}
		// Both keys are released whether or not they were pressed, so nothing stays held into the
		// next round.
		Emulator.key(Emulator.UP, false);
		Emulator.key(Emulator.FIRE, false);
		assertEquals(7, Emulator.state());
		assertTrue("the spiked ball came down on the far side", (Boolean) Emulator.field("won"));
		// The next round is played with no keys, so the set ball lands and a life goes: 3 become
		// 2.
		Emulator.nextRound();
		assertEquals(1, Emulator.getInt("GameScreen", "rounds"));
		Emulator.await("the set ball to land", () -> Emulator.state() == 7);
		assertFalse((Boolean) Emulator.field("won"));
		Thread.sleep(1100);
		Emulator.press(Emulator.FIRE);
		assertEquals(2, Emulator.getInt("GameScreen", "lives"));
	}
}
