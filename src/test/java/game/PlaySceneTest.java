package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Run to the end zone (american football, minigame 5) by keys: after the pass the runner jumps with UP
 * over every tackler that comes at him along the ground and wins with the catch in the end zone; the
 * next round he holds LEFT, stays at the back of the view and is tackled.
 */
public class PlaySceneTest {
	static int get(Object body, String name) throws Exception {
		return body.getClass().getField(name).getInt(body);
	}

	/**
	 * Plays until the round ends. Dodging, it jumps when a moving tackler is near at ground height and, once in the
	 * air, runs at it (RIGHT at one that is slower than the runner, LEFT at one that catches up) to pass over it
	 * quickly; with no tackler about it walks back to its place in the view, as the last stretch pulls it back there
	 * with the keys off. Not dodging, it holds LEFT.
	 */
	static void run(boolean dodge) throws Exception {
		long end = System.currentTimeMillis() + 150000;
		int held = 0;
		while (Emulator.getInt("GameScreen", "state") != 7) {
			assertTrue("the round goes on too long", System.currentTimeMillis() < end);
			int base = (Integer) Emulator.field("tileX"), off = (Integer) Emulator.field("offsetQ") >> 10;
			int ground = (Integer) Emulator.field("groundY8") >> 10;
			Object[] tacklers = (Object[]) Emulator.field("projectiles");
			int[] wait = (int[]) Emulator.field("lifeTimers");
			int want = dodge ? 0 : Emulator.LEFT;
			boolean clear = true;
			for (int i = 0; dodge && tacklers != null && i < tacklers.length; i++) {
				int y = tacklers[i] == null ? 0 : get(tacklers[i], "screenY");
				if (tacklers[i] != null && wait[i] <= 0 && y > ground - 40 && y < ground + 16) {
					int rel = get(tacklers[i], "screenX") - base;
					clear &= rel < Math.min(0, off) - 40 || rel > Math.max(0, off) + 40;
					if (Math.abs(rel - off) < 40) {
						boolean up = (Integer) Emulator.field("tileY") < ground - 16;
						want = !up ? Emulator.UP : get(tacklers[i], "velX") > 1760 ? Emulator.LEFT : Emulator.RIGHT;
					}
				}
			}
			if (want == 0 && clear && Math.abs(off) > 4) {
				want = off > 0 ? Emulator.LEFT : Emulator.RIGHT;
			}
			if ((Integer) Emulator.field("speed") == 2) {
				if (held != 0 && held != want) {
					Emulator.key(held, false);
				}
				// a held key is pressed again as the keypad repeats it
				if (want != 0) {
					Emulator.key(want, true);
				}
				held = want;
			}
			Thread.sleep(10);
		}
		if (held != 0) {
			Emulator.key(held, false);
		}
	}

	@Test
	public void jumpingTheTacklersWinsAndATackleLoses() throws Exception {
		Emulator.toMainMenu();
		Emulator.playMinigame(2, 1);
		run(true);
		assertTrue("won", (Boolean) Emulator.field("paused"));
		assertEquals(5, Emulator.field("speed"));
		Thread.sleep(1100);
		Emulator.press(Emulator.FIRE);
		Emulator.await("the next round", () -> Emulator.getInt("GameScreen", "state") == 2 && !(Boolean) Emulator.field("paused"));
		run(false);
		assertFalse("lost", (Boolean) Emulator.field("paused"));
		assertEquals(3, Emulator.field("speed"));
		Thread.sleep(1100);
		Emulator.press(Emulator.FIRE);
		assertEquals(2, Emulator.getInt("GameScreen", "lives"));
	}
}
