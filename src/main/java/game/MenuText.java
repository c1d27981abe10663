package game;

/** What the menu shows besides its tree: the name being typed, and the rows of a score page. */
public final class MenuText {
	public static TileData entry;
	/**
	 * Empty until Config.setPage gives them a page's arrays.
	 */
	public static String[] rowNames = new String[0];
	public static int[] rowScores = new int[0];
	/** ranks, shown when above 0 */
	public static int[] rowRanks = new int[0];
}
