package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Soccer keepy-uppy (BounceLevel, minigame 2) played by keys: ten headers win, letting the ball drop loses. */
public class BounceLevelTest {
	@Test
	public void tenHeadersWinAndADroppedBallLoses() throws Exception {
		Emulator.toMainMenu();
		Emulator.playMinigame(1, 0);
		// Two minutes at most; state 7 is the round's end.
		long end = System.currentTimeMillis() + 120000;
		int held = 0;
		while (Emulator.state() != 7 && System.currentTimeMillis() < end) {
			// keep under the ball's middle (it is 28 px wide) and jump to head it as it falls past y = 60
			int ball = Emulator.intField("ballX") + (14 << 10), me = Emulator.intField("playerX");
			int key = me < ball - 3000 ? Emulator.RIGHT : me > ball + 3000 ? Emulator.LEFT : 0;
			if (key != held) {
				if (held != 0) {
					Emulator.key(held, false);
				}
				if (key != 0) {
					Emulator.key(key, true);
				}
				held = key;
			}
			// Jumps only from the ground (playerY 0), while the ball is falling below y 60.
			if (Emulator.intField("ballVelY") > 0 && Emulator.intField("ballY") > 60 << 10 && Emulator.intField("playerY") == 0) {
				Emulator.press(Emulator.UP);
			}
			Thread.sleep(20);
		}
		if (held != 0) {
			Emulator.key(held, false);
		}
		assertEquals(7, Emulator.state());
		assertTrue((Boolean) Emulator.field("won"));
		assertEquals(10, Emulator.intField("barValue"));
		Emulator.nextRound();
		assertEquals(1, Emulator.getInt("GameScreen", "rounds"));
		// No keys this round, so the ball drops.
		Emulator.await("the ball to drop", () -> Emulator.state() == 7);
		assertFalse((Boolean) Emulator.field("won"));
		// The message ignores keys for about a second, as in nextRound.
		Thread.sleep(1100);
		Emulator.press(Emulator.FIRE);
		assertEquals(2, Emulator.getInt("GameScreen", "lives"));
	}
}
