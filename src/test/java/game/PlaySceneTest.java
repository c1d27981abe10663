package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Run to the end zone (american football, minigame 5) by keys: after the pass the runner jumps with UP
 * over every tackler that comes at him along the ground and wins with the catch in the end zone; the
 * next round he holds LEFT, stays at the back of the view and is tackled (along the ground: one that leaps misses him).
 */
public class PlaySceneTest {
	static int get(Object body, String name) throws Exception {
		// getField finds only public fields, so each tackler's screenX and screenY must be public
		// ints.
		return body.getClass().getField(name).getInt(body);
	}

	/** Plays until the round ends: jumps when a moving tackler is near at ground height (dodge), or holds LEFT. */
	static void run(boolean dodge) throws Exception {
		long end = System.currentTimeMillis() + 150000;
		boolean jumping = false;
		while (Emulator.state() != 7) {
			assertTrue("the round goes on too long", System.currentTimeMillis() < end);
			// Runner x in px is the view's screenX plus the fixed-point offset >> 10: screenX 100
			// with offset 20480 gives 120.
			int x = (Integer) Emulator.field("screenX") + ((Integer) Emulator.field("playerOffsetX") >> 10);
			int ground = (Integer) Emulator.field("groundY") >> 10;
			Object[] tacklers = (Object[]) Emulator.field("tacklers");
			int[] wait = (int[]) Emulator.field("tacklerWaits");
			boolean near = false;
			for (int i = 0; tacklers != null && i < tacklers.length; i++) {
				// A tackler whose wait is still above 0 has not started moving and is ignored.
				if (tacklers[i] != null && wait[i] <= 0) {
					int y = get(tacklers[i], "screenY");
					near |= Math.abs(get(tacklers[i], "screenX") - x) < 40 && y > ground - 40 && y < ground + 16;
				}
			}
			// Keys matter only in playState 2, after the pass.
			if ((Integer) Emulator.field("playState") == 2) {
				// Releasing UP once no tackler is near lets the next jump begin as a fresh press.
				if (jumping && !(dodge && near)) {
					Emulator.key(Emulator.UP, false);
				}
				// a held key is pressed again as the keypad repeats it
				if (dodge && near || !dodge) {
					Emulator.key(dodge ? Emulator.UP : Emulator.LEFT, true);
				}
				jumping = dodge && near;
			}
			Thread.sleep(10);
		}
		Emulator.key(Emulator.UP, false);
		Emulator.key(Emulator.LEFT, false);
	}

	@Test
	public void jumpingTheTacklersWinsAndATackleLoses() throws Exception {
		Emulator.toMainMenu();
		Emulator.playMinigame(2, 1);
		run(true);
		assertTrue("won", (Boolean) Emulator.field("won"));
		// The catch in the end zone leaves playState 5; a tackle leaves 3.
		assertEquals(5, Emulator.field("playState"));
		Emulator.nextRound();
		run(false);
		if ((Boolean) Emulator.field("won")) {
			// every tackler that came leapt over the runner (kinds 1 and 2 do, and the kinds are random): the next round
			Emulator.nextRound();
			run(false);
		}
		assertFalse("lost", (Boolean) Emulator.field("won"));
		assertEquals(3, Emulator.field("playState"));
		Thread.sleep(1100);
		Emulator.press(Emulator.FIRE);
		assertEquals(2, Emulator.getInt("GameScreen", "lives"));
	}
}
