package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Hockey's skating race (minigame 9) by keys: pushing and dodging the pucks beats the rival; standing still loses. */
public class RaceGameTest {
	/** Whether lane is clear of pucks and of the rival just ahead of x. */
	static boolean clear(int lane, int x) throws Exception {
		int[] puckX = (int[]) Emulator.field("obstacleX"), puckLane = (int[]) Emulator.field("obstacleLane");
		for (int i = 0; i < puckX.length; i++) {
			// A puck blocks the lane when it is from 14 px behind x to under 70 px ahead of it.
			if (puckLane[i] == lane && puckX[i] - x > -14 && puckX[i] - x < 70) {
				return false;
			}
		}
		// rivalX is fixed point (>> 10 gives px). The rival blocks only when in the same lane and
		// 0 to 40 px ahead.
		int gap = (Emulator.intField("rivalX") >> 10) - x;
		return lane != Emulator.intField("rivalLane") || gap < 0 || gap > 40;
	}

	@Test
	public void pushingPastThePucksWinsAndStandingStillLoses() throws Exception {
		Emulator.toMainMenu();
		Emulator.playMinigame(4, 1);
		while (Emulator.state() == 2) {
			int x = Emulator.intField("screenX"), lane = Emulator.intField("lane");
			if (clear(lane, x)) {
				Emulator.press(Emulator.FIRE);
			} else {
				// Goes UP when that lane is free, or when already in lane 2; otherwise goes DOWN.
				Emulator.press(lane > 0 && (lane == 2 || clear(lane - 1, x)) ? Emulator.UP : Emulator.DOWN);
			}
		}
		Emulator.await("the end of the race", () -> Emulator.state() == 7);
		assertTrue((Boolean) Emulator.field("won"));
		Emulator.nextRound();
		// No keys this round, so the rival wins the race.
		Emulator.await("the end of the next race", () -> Emulator.state() == 7);
		assertFalse((Boolean) Emulator.field("won"));
	}
}
