package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Soccer keepy-uppy (BounceLevel, minigame 2) played by keys: ten headers win, letting the ball drop loses. */
public class BounceLevelTest {
	static int f(String name) throws Exception {
		Object value = Emulator.field(name);
		return value instanceof int[] ? ((int[]) value)[0] : ((Number) value).intValue();
	}

	static int state() throws Exception {
		return Emulator.getInt("GameScreen", "state");
	}

	@Test
	public void tenHeadersWinAndADroppedBallLoses() throws Exception {
		Emulator.toMainMenu();
		Emulator.playMinigame(1, 0);
		long end = System.currentTimeMillis() + 120000;
		int held = 0;
		while (state() != 7 && System.currentTimeMillis() < end) {
			// keep under the ball's middle (it is 28 px wide) and jump to head it as it falls past y = 60
			int ball = f("posX") + (14 << 10), me = f("playerX");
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
			if (f("velY") > 0 && f("posY") > 60 << 10 && f("playerY") == 0) {
				Emulator.press(Emulator.UP);
			}
			Thread.sleep(20);
		}
		if (held != 0) {
			Emulator.key(held, false);
		}
		assertEquals(7, state());
		assertTrue((Boolean) Emulator.field("paused"));
		assertEquals(10, f("barValue"));
		Emulator.nextRound();
		assertEquals(1, Emulator.getInt("GameScreen", "rounds"));
		Emulator.await("the ball to drop", () -> state() == 7);
		assertFalse((Boolean) Emulator.field("paused"));
		Thread.sleep(1100);
		Emulator.press(Emulator.FIRE);
		assertEquals(2, Emulator.getInt("GameScreen", "lives"));
	}
}
