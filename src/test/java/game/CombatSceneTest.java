package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Basketball's catch and throw (minigame 7) by keys: all seven balls caught wins; a ball let by loses the next round. */
public class CombatSceneTest {
	static int g(Object o, String name) throws Exception {
		Object v = o.getClass().getField(name).get(o);
		return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
	}

	/** Where the ball next touches the floor (its centre at y 185) that the player, at 0.15 px/ms, reaches in time. */
	static int landing(Object ball, int x) throws Exception {
		// +6 is the ball's centre. Gravity is 200/262144 px per ms², and velocities divided by
		// 16384 are px per ms.
		double bx = g(ball, "screenX") + 6, by = g(ball, "screenY") + 6, g = 200 / 262144.0;
		double vx = g(ball, "velX") / 16384.0, vy = g(ball, "velY") / 16384.0;
		// Solves by + vy·t + g·t²/2 = 185 for t.
		double t = (-vy + Math.sqrt(vy * vy + 2 * g * Math.max(0, 185 - by))) / g, land = bx + vx * t;
		// While the player, at 0.15 px/ms, cannot get to the landing in time, adds one more bounce
		// of 2·impact/g ms, losing no speed, but stops once the landing is at x 40 or less.
		for (double impact = vy + g * t; land > 40 && Math.abs(land - x) > 0.15 * t; t += 2 * impact / g) {
			land += vx * 2 * impact / g;
		}
		return (int) land;
	}

	@Test
	public void sevenCatchesWinAndABallLetByLoses() throws Exception {
		Emulator.toMainMenu();
		Emulator.playMinigame(3, 1);
		int held = 0;
		for (long end = System.currentTimeMillis() + 120000; Emulator.state() == 2 && System.currentTimeMillis() < end;) {
			// walk to where the ball in play comes down, and catch it (key fire) once it is near the catch box
			int x = ((Number) Emulator.field("screenX")).intValue(), y = ((Number) Emulator.field("screenY")).intValue() - 24, want = 0;
			for (Object ball : (Object[]) Emulator.field("balls")) {
				if (g(ball, "active") == 1) {
					int bx = g(ball, "screenX") + 6, by = g(ball, "screenY") + 6, to = landing(ball, x);
					// Within 32 px of the catch box the test taps fire for 40 ms.
					if ((bx - x) * (bx - x) + (by - y) * (by - y) < 32 * 32) {
						Emulator.key(Emulator.FIRE, true);
						Thread.sleep(40);
						Emulator.key(Emulator.FIRE, false);
					}
					want = to > x + 4 ? Emulator.RIGHT : to < x - 4 ? Emulator.LEFT : 0;
				}
			}
			if (want != held) {
				if (held != 0) Emulator.key(held, false);
				if (want != 0) Emulator.key(want, true);
				held = want;
			}
			Thread.sleep(20);
		}
		if (held != 0) Emulator.key(held, false);
		Emulator.await("the end of the round", () -> Emulator.state() == 7);
		assertTrue((Boolean) Emulator.field("won"));
		Emulator.nextRound();
		// No keys this round, so a ball gets by.
		Emulator.await("the end of the next round", () -> Emulator.state() == 7);
		assertFalse((Boolean) Emulator.field("won"));
	}
}
