package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Block the shots (soccer, minigame 3) by keys: the keeper walks to where each shot comes in low
 * and wins by saving 10; in the next round it stands where a shot flies over it into the goal.
 */
public class BreakoutScreenTest {
	static int get(Object body, String name) throws Exception {
		// getField sees only public fields.
		Field f = body.getClass().getField(name);
		return f.getInt(body);
	}

	static int keeper() throws Exception {
		return (Integer) Emulator.field("fixedX") >> 10;
	}

	/**
	 * Follows the shot {fixedX, fixedY, velX, velY, gravity, damping} frame by frame as Tween.update and BreakoutScreen
	 * move it in 20 ms frames: 1 if a keeper standing at kx (its save box 28 x 56 above the ground line) saves it in front or it goes
	 * over the bar, -1 if it goes in untouched, 0 if it is too close to call.
	 */
	static int outcome(int[] s, int kx, int ground, int bar) {
		int dt = 20;
		// Velocities are in 1024ths of a px per 16 ms, so a 20 ms frame moves v·20/16. After 1000
		// frames the result is 0.
		int x = s[0], y = s[1], vx = s[2], vy = s[3], d = s[5];
		for (int i = 0; i < 1000; i++) {
			vy += s[4] * dt >> 4;
			x += vx * dt >> 4;
			y += vy * dt >> 4;
			// Bounces when the ball's bottom, 28 px below its top, passes the ground; vy flips and
			// is scaled by damping/1024.
			if ((y >> 10) + 28 > ground && vy > 0) {
				y = ground - 28 << 10;
				vy = -(vy * d) >> 10;
			}
			int bx = x >> 10, by = y >> 10;
			// Once the ball is past the keeper its damping becomes 850.
			if (bx > kx + 28) {
				d = 850;
			}
			// Touching the keeper's box is a clear save only if the ball's centre is more than 4
			// px in front of the keeper and low enough; otherwise the result is 0.
			if (kx + 17 >= bx + 7 && kx - 17 <= bx + 21 && by + 21 >= ground - 59) {
				return bx + 14 < kx - 4 && by + 21 >= ground - 52 ? 1 : 0;
			}
			// Near the crossbar at x 340 the result cannot be called.
			if (bx + 21 >= 340 && by + 21 >= bar - 3 && by + 7 <= bar + 7) {
				return 0;
			}
			// At the goal line, 344 or past the keeper: 6 px over the bar counts as a save, 10 px
			// under it as a goal.
			if (bx >= Math.max(344, kx + 29)) {
				return by + 7 < bar - 6 ? 1 : by + 7 > bar + 10 ? -1 : 0;
			}
		}
		return 0;
	}

	/** Walks the keeper to the middle of the stretch nearest to it where the shot ends as wanted, until the round ends. */
	static void play(int wanted) throws Exception {
		long end = System.currentTimeMillis() + 120000;
		int target = keeper();
		boolean left = false, right = false;
		while (Emulator.state() != 7) {
			assertTrue("the round goes on too long", System.currentTimeMillis() < end);
			Object ball = Emulator.field("shot");
			int[] s = { get(ball, "fixedX"), get(ball, "fixedY"), get(ball, "velX"), get(ball, "velY"), get(ball, "gravity"), get(ball, "damping") };
			int ground = (Integer) Emulator.field("groundY") >> 10, bar = ((int[]) Emulator.field("crossbar"))[1];
			int k = keeper(), best = 999, next = k;
			// Targets are only chosen while playState is 1; otherwise the last target is kept.
			if ((Integer) Emulator.field("playState") == 1) {
				// kx = 337 is never a match, so it closes the last run.
				for (int run = 0, kx = 48; kx <= 337; kx++) {
					// the keeper walks 2.5 px per 16 ms, the shot velX/1024 px
					if (kx < 337 && outcome(s, kx, ground, bar) == wanted && Math.abs(kx - k) * s[2] / 2560 < kx - 40 - (s[0] >> 10)) {
						run++;
						continue;
					}
					// A stretch must be at least 15 px; the keeper aims at its middle, nearest
					// first.
					if (run >= 15 && Math.abs(kx - 1 - run / 2 - k) < best) {
						next = kx - 1 - run / 2;
						best = Math.abs(next - k);
					}
					// A target already inside a stretch, 4 px from either end, is kept, and best =
					// -1 stops later stretches from replacing it.
					if (target >= kx - run + 4 && target < kx - 4) {
						best = -1;
						next = target;
					}
					run = 0;
				}
				target = next;
			}
			// a held key is pressed again as the keypad repeats it; a key let go is only let go once
			boolean l = target - k < -5, r = target - k > 5;
			if (left && !l || right && !r) {
				Emulator.key(left ? Emulator.LEFT : Emulator.RIGHT, false);
			}
			if (l || r) {
				Emulator.key(l ? Emulator.LEFT : Emulator.RIGHT, true);
			}
			left = l;
			right = r;
			Thread.sleep(15);
		}
		Emulator.key(Emulator.LEFT, false);
		Emulator.key(Emulator.RIGHT, false);
	}

	@Test
	public void tenSavesWinAndAGoalLoses() throws Exception {
		Emulator.toMainMenu();
		Emulator.playMinigame(1, 1);
		play(1);
		assertTrue("won", (Boolean) Emulator.field("won"));
		assertEquals(10, Emulator.field("saves"));
		Emulator.nextRound();
		play(-1);
		assertTrue("lost", !(Boolean) Emulator.field("won"));
		Thread.sleep(1100);
		Emulator.press(Emulator.FIRE);
		assertEquals(2, Emulator.getInt("GameScreen", "lives"));
	}
}
