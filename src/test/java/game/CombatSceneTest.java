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

	@Test
	public void sevenCatchesWinAndABallLetByLoses() throws Exception {
		Emulator.toMainMenu();
		Emulator.playMinigame(3, 1);
		int held = 0;
		for (long end = System.currentTimeMillis() + 120000; Emulator.getInt("GameScreen", "state") == 2 && System.currentTimeMillis() < end;) {
			// walk under the ball in play and catch it (key fire) once it is near the catch box
			int x = ((Number) Emulator.field("tileX")).intValue(), y = ((Number) Emulator.field("tileY")).intValue() - 24, want = 0;
			for (Object ball : (Object[]) Emulator.field("sprites")) {
				if (g(ball, "active") == 1) {
					int bx = g(ball, "screenX") + 6, by = g(ball, "screenY") + 6;
					if (Math.abs(bx - x) < 30 && Math.abs(by - y) < 30) {
						Emulator.press(Emulator.FIRE);
					}
					want = bx > x + 8 ? Emulator.RIGHT : bx < x - 8 ? Emulator.LEFT : 0;
				}
			}
			if (want != held) {
				if (held != 0) Emulator.key(held, false);
				if (want != 0) Emulator.key(want, true);
				held = want;
			}
			Thread.sleep(30);
		}
		if (held != 0) Emulator.key(held, false);
		Emulator.await("the end of the round", () -> Emulator.getInt("GameScreen", "state") == 7);
		assertTrue((Boolean) Emulator.field("paused"));
		Thread.sleep(1100);
		Emulator.press(Emulator.FIRE);
		Emulator.await("the next round", () -> Emulator.getInt("GameScreen", "state") == 2);
		Emulator.await("the end of the next round", () -> Emulator.getInt("GameScreen", "state") == 7);
		assertFalse((Boolean) Emulator.field("paused"));
	}
}
