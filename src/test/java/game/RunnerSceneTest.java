package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Volleyball rally (RunnerScene, minigame 0) played by keys: bumping the ball over the net wins, walking away from it loses. */
public class RunnerSceneTest {
	/** The ball's x when, falling, its top is down to y (fixed point): the game's own steps of 16 ms, the side walls bouncing it. */
	static int landing(int y) throws Exception {
		int x = Emulator.intField("ballX"), by = Emulator.intField("ballY"), vx = Emulator.intField("ballVelX"), vy = Emulator.intField("ballVelY"), wall = 384 << 10;
		int w = Emulator.getInt("Screen", "layoutWidth"), h = Emulator.getInt("Screen", "layoutHeight");
		for (int i = 0; i < 400 && (vy <= 0 || by < y); i++) {
			vy += 104;
			x += vx * w / 240;
			by += vy * h / 320;
			if (x < 0 || x > wall) {
				x = x < 0 ? -x : 2 * wall - x;
				vx = -vx;
			}
		}
		return x;
	}

	static void hold(int key, int held) throws Exception {
		if (key != held && held != 0) {
			Emulator.key(held, false);
		}
		if (key != held && key != 0) {
			Emulator.key(key, true);
		}
	}

	/** Plays a rally to its end, standing where the bump sends the ball over the net. */
	static void rally() throws Exception {
		long end = System.currentTimeMillis() + 180000;
		int held = 0;
		while (Emulator.state() != 7 && System.currentTimeMillis() < end) {
			// stand 28 px left of where the ball comes down to the head, so the bump sends it over the net
			int x = landing(Emulator.intField("fixedY") - (98 << 10)), me = Emulator.intField("fixedX"), key = 0;
			if (x < Emulator.intField("netX")) {
				x -= 28 << 10;
				key = me < x - 2048 ? Emulator.RIGHT : me > x + 2048 ? Emulator.LEFT : 0;
			}
			hold(key, held);
			held = key;
			Thread.sleep(20);
		}
		hold(0, held);
	}

	@Test
	public void aRallyIsWonByKeysAndTheNextRoundLost() throws Exception {
		Emulator.toMainMenu();
		Emulator.playMinigame(0, 0);
		rally();
		assertEquals(7, Emulator.state());
		assertTrue("the rally is won", (Boolean) Emulator.field("won"));
		Emulator.nextRound();
		assertEquals(1, Emulator.getInt("GameScreen", "rounds"));
		Emulator.key(Emulator.RIGHT, true);
		Emulator.await("the serve to land", () -> Emulator.state() == 7);
		Emulator.key(Emulator.RIGHT, false);
		assertFalse((Boolean) Emulator.field("won"));
		assertTrue("the ball came down on the player's side", Emulator.intField("ballX") < Emulator.intField("netX"));
		Thread.sleep(1100);
		Emulator.press(Emulator.FIRE);
		assertEquals(2, Emulator.getInt("GameScreen", "lives"));
	}
}
