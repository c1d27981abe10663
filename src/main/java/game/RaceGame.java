package game;

public final class RaceGame extends ScrollLayer {
	public int[][] animTable = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 1, 2 }, { 2, 0 }, { 6, 0 }, { 11, 0 }, { 12, 0 } };
}
