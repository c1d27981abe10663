package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Field goal (american football, minigame 4) by keys: FIRE stops the power gauge in the green, FIRE
 * again sets the angle. A kick at about 34 degrees goes between the crossbar and the top of the
 * screen and wins; the next round a flat kick at 14 degrees rolls along the ground and loses.
 */
public class RaceSceneTest {
	/** Fires when the power gauge reads power (of 100) and then when the angle gauge reads angle (of 100). */
	static void kick(int power, int angle) throws Exception {
		// Step 0 is the power gauge and step 1 the angle gauge; the gauges are polled every 5 ms.
		for (int step = 0; step < 2 && Emulator.state() == 2; Thread.sleep(5)) {
			int[] gauges = (int[]) Emulator.field("gauges");
			int at = (gauges[step * 7] >> 10) + 2 * gauges[step * 7 + 1];
			// Each gauge takes FIRE only in its own playState (0 for power, 2 for angle), and the
			// reading must be within 2 of the aim.
			if ((Integer) Emulator.field("playState") == step * 2 && Math.abs(at - (step == 0 ? power : angle)) <= 2) {
				Emulator.key(Emulator.FIRE, true);
				// The key is held 60 ms so the press and the release are seen as two events.
				Thread.sleep(60);
				Emulator.key(Emulator.FIRE, false);
				step++;
			}
		}
		Emulator.await("the end of the kick", () -> Emulator.state() == 7);
	}

	@Test
	public void aKickBetweenTheBarAndTheTopWinsAndAFlatKickLoses() throws Exception {
		Emulator.toMainMenu();
		Emulator.playMinigame(2, 0);
		kick(70, 35);
		// The angle gauge's reading of 35 has to give a kick of 34 degrees, give or take 3.
		assertEquals(34, (Integer) Emulator.field("kickAngle"), 3);
		assertTrue("won", (Boolean) Emulator.field("won"));
		Emulator.nextRound();
		kick(70, 10);
		assertFalse("lost", (Boolean) Emulator.field("won"));
		Thread.sleep(1100);
		Emulator.press(Emulator.FIRE);
		assertEquals(2, Emulator.getInt("GameScreen", "lives"));
	}
}
