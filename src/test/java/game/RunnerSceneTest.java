package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Volleyball rally (RunnerScene, minigame 0) played by keys: bumping the ball over the net wins, walking away from it loses. */
public class RunnerSceneTest {
	/** Frame lengths, in ms, that the game's frames take (more under load): a bump is planned to work at each of them. */
	static final int[] FRAMES = { 5, 10, 15, 20, 25, 30 };
	/**
	 * rally() fills these before any use; all except width and height are read from the level, and
	 * key() also sets powerX and powerY.
	 */
	static int width, height, headHeight, hitRadius, ballSize, edge, netX, netTopY, groundY, walk, powerX, powerY;

	/**
	 * The ball's flight from s {x, y, velX, velY, and the player's fixedY and fallSpeed} in frames of dt ms, as
	 * RunnerScene.updatePlay moves it: the bump at the head of a player at px (none when px is -1; jumping now if jump),
	 * then gravity, the flight scaled to the screen, the net and the walls. Returns the x where the ball comes down;
	 * times[0] is the time of the bump (-1 without one), times[1] the landing's.
	 */
	static int fly(int[] s, int px, boolean jump, int dt, int[] times) throws Exception {
		// Positions are fixed point (>> 10 gives px). A jump starts with a fall speed of -3120,
		// which is upward. The wall is 384 px.
		int x = s[0], y = s[1], vx = s[2], vy = s[3], py = s[4], fall = jump ? -3120 : s[5], wall = 384 << 10, t = 0;
		times[0] = -1;
		// The simulation stops after 4000 ms, or once the ball's bottom reaches the ground.
		for (; t < 4000 && y + ballSize <= groundY; t += dt) {
			int headY = py - headHeight, dx = (x >> 10) - (px >> 10), dy = (y >> 10) - (headY >> 10);
			if (times[0] < 0 && px >= 0 && y < headY && dx * dx + dy * dy < hitRadius * hitRadius) {
				times[0] = t;
				// Converts the fixed-point angle to degrees with 3217 as half a turn: 1608 gives
				// 1608 * 180 / 3217 = 89 (integer division).
				int angle = (Integer) Emulator.call("MathUtil", "atan2", x - px, y - headY) * 180 / 3217;
				vx = (Integer) Emulator.call("MathUtil", "sin", angle) * powerX >> 10;
				vy = (Integer) Emulator.call("MathUtil", "cos", angle) * powerY >> 10;
			}
			// Gravity is given per 16 ms: a 16 ms frame adds 104, a 20 ms frame adds 20 * 104 >> 4
			// = 130.
			fall += dt * 104 >> 4;
			py = Math.min(groundY, py + ((fall * height / 320) * dt >> 4));
			vy += dt * 104 >> 4;
			// Speeds are scaled from a 240 x 320 layout to the screen, then by dt / 16 ms.
			x += (vx * width / 240) * dt >> 4;
			y += (vy * height / 320) * dt >> 4;
			vx = Math.max(-edge, Math.min(edge, vx));
			if (x > netX - edge && x < netX + edge) {
				// A ball falling onto the top of the net bounces back up at 1000/1024 of its
				// speed: vy 2048 becomes -2000.
				if (y > netTopY - (ballSize >> 1) && y < netTopY && vy > 0) {
					vy = -(vy * 1000) >> 10;
				}
				// Below the top of the net, the ball is pushed back to the side it came from and
				// turned round.
				if (y > netTopY) {
					x = vx > 0 ? netX - edge : vx < 0 ? netX + edge : x;
					vx = -vx;
				}
			}
			if (x < 0 || x > wall) {
				x = x < 0 ? 0 : wall;
				vx = -vx;
			}
		}
		times[1] = t;
		return x;
	}

	/**
	 * How often, of the frame lengths, a bump by a player at px (jumping now if jump) sends the ball down beyond the net,
	 * shifted up by 16 bits; when it never does, the least time the bumped ball stays in the air; -1 when the ball passes
	 * him by. reach[0] tells if a player at me walks there before the bump.
	 */
	static int score(int[] ball, int px, boolean jump, int me, boolean[] reach) throws Exception {
		// air starts below 1 << 16, so any count of kicks over the net outranks any time in the
		// air.
		int over = 0, air = 65535;
		int[] times = new int[2];
		reach[0] = true;
		for (int dt : FRAMES) {
			int landing = fly(ball, px, jump, dt, times);
			// A bump that misses at any frame length counts as no bump at all.
			if (times[0] < 0) {
				return -1;
			}
			// The walk time in ms, (|px - me| * 16 / walk), must end at least 40 ms before the
			// bump at every frame length.
			reach[0] &= Math.abs(px - me) * 16 / walk < times[0] - 40;
			over += landing > netX ? 1 : 0;
			air = Math.min(air, times[1] - times[0]);
		}
		// For example, over the net at 3 frame lengths gives 3 << 16 = 196608.
		return over > 0 ? over << 16 : air;
	}

	/**
	 * The key to hold next: UP to jump when a bump in the air from here sends the ball over the net more often than any
	 * from the ground; else towards the place that the player reaches before the ball does (or, if none, any place), in
	 * the middle of the widest run of the best scores; towards the middle of the court when the ball goes over unbumped.
	 */
	static int key(int me) throws Exception {
		int[] ball = { Emulator.intField("ballX"), Emulator.intField("ballY"), Emulator.intField("ballVelX"), Emulator.intField("ballVelY"), Emulator.intField("fixedY"), Emulator.intField("fallSpeed") };
		int target = me, run = 0, over = 0;
		for (int dt : FRAMES) {
			over += fly(ball, -1, false, dt, new int[2]) > netX ? 1 : 0;
		}
		// When the ball crosses the net unbumped at every frame length, the player goes to the
		// middle of his side (netX / 2).
		if (over == FRAMES.length) {
			target = netX >> 1;
		} else {
			powerX = Emulator.intField("powerX");
			powerY = Emulator.intField("powerY");
			// Places are tried every 2 px (2048) from left to right: with left 10240 and right
			// 92160, n = 81920 / 2048 + 1 = 41.
			int left = Emulator.intField("spriteWidth"), right = netX - edge - (left << 1), n = (right - left >> 11) + 1;
			int[] scores = new int[n];
			boolean[] reached = new boolean[n], reach = new boolean[1];
			boolean any = false;
			for (int i = 0; i < n; i++) {
				scores[i] = score(ball, left + (i << 11), false, me, reach);
				reached[i] = reach[0];
				any |= reach[0] && scores[i] >= 0;
			}
			int best = -1;
			for (int i = 0; i < n; i++) {
				// When no reachable place bumps the ball, every place is weighed.
				if (!any || reached[i]) {
					best = Math.max(best, scores[i]);
				}
			}
			// Jumps only when no place on the ground gets the ball over at every frame length, the
			// player is standing on the ground, and a jump gets it over more often.
			if (best < FRAMES.length << 16 && ball[4] == groundY && score(ball, me, true, me, reach) >> 16 > best >> 16) {
				return Emulator.UP;
			}
			for (int i = 0, j; i < n; i = Math.max(j, i + 1)) {
				// j runs to the end of the stretch of places that share the best score.
				for (j = i; j < n && scores[j] == best && best >= 0 && (!any || reached[j]); j++) {
				}
				// The middle of places i to j - 1 in 2 px steps: ((i + j - 1) / 2) * 2048 = (i + j
				// - 1) << 10.
				int mid = left + (i + j - 1 << 10);
				if (me >= left + (i + 1 << 11) && me <= left + (j - 2 << 11)) {
					return 0; // well inside a run of the best: stay
				}
				// The widest stretch wins; between stretches of equal width, the one nearer the
				// player wins.
				if (j - i > run || j - i == run && run > 0 && Math.abs(mid - me) < Math.abs(target - me)) {
					target = mid;
					run = j - i;
				}
			}
		}
		// Within 2 px (2048) of the target, no key is held.
		return me < target - 2048 ? Emulator.RIGHT : me > target + 2048 ? Emulator.LEFT : 0;
	}

	static void hold(int key, int held) throws Exception {
		// A key is changed only when it differs from the one held, and the old key is released
		// before the new one is pressed.
		if (key != held && held != 0) {
			Emulator.key(held, false);
		}
		if (key != held && key != 0) {
			Emulator.key(key, true);
		}
	}

	/** Plays a rally to its end, standing (or jumping) where the bump sends the ball over the net. */
	static void rally() throws Exception {
		// The rally gives up after 180 s, leaving state 7 unmet for the caller's asserts.
		long end = System.currentTimeMillis() + 180000;
		width = Emulator.getInt("Screen", "layoutWidth");
		height = Emulator.getInt("Screen", "layoutHeight");
		headHeight = Emulator.intField("headHeight");
		hitRadius = Emulator.intField("hitRadius");
		ballSize = Emulator.intField("ballSize");
		edge = Emulator.intField("edgeMargin");
		netX = Emulator.intField("netX");
		netTopY = Emulator.intField("netTopY");
		groundY = Emulator.intField("groundY");
		walk = Emulator.intField("walkSpeed");
		int held = 0;
		while (Emulator.state() != 7 && System.currentTimeMillis() < end) {
			int key = key(Emulator.intField("fixedX"));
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
		if (!(Boolean) Emulator.field("won")) {
			// a return that no bump sent back (one that drops off the top of the net, say) costs a life: the rally is played again
			Emulator.nextRound();
			rally();
		}
		assertEquals(7, Emulator.state());
		assertTrue("the rally is won", (Boolean) Emulator.field("won"));
		int lives = Emulator.getInt("GameScreen", "lives");
		Emulator.nextRound();
		assertEquals(1, Emulator.getInt("GameScreen", "rounds"));
		// Holding RIGHT walks away from the serve, so it lands on the player's side.
		Emulator.key(Emulator.RIGHT, true);
		Emulator.await("the serve to land", () -> Emulator.state() == 7);
		Emulator.key(Emulator.RIGHT, false);
		assertFalse((Boolean) Emulator.field("won"));
		assertTrue("the ball came down on the player's side", Emulator.intField("ballX") < Emulator.intField("netX"));
		Thread.sleep(1100);
		Emulator.press(Emulator.FIRE);
		assertEquals(lives - 1, Emulator.getInt("GameScreen", "lives"));
	}
}
