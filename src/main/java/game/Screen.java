package game;

import java.io.IOException;
import java.io.InputStream;

/**
 * The screen layout, under the names its users give each value, and the
 * reader of the game's int tables (the menu tree, the sheets' frame data).
 */
public final class Screen {
	public static int width;
	public static int height;
	public static int centerX;
	public static int centerY, bottomY;
	public static int quarterX, quarterY, eighthX, eighthY;
	/** widths and heights that speeds and sizes are scaled from (x/240, x/320) */
	public static int layoutWidth;
	public static int layoutHeight;
	public static int footerHeight, barHeight, hudHeight, horizonY, netY;
	public static int sideMargin, textInset, topPad, barOffset;
	public static int leftInset, rightInset, focusX, leadX, lookAhead, lookBehind, originX, hudWidth, viewTop;
	public static int topMargin, lowerY, margin, marginX, rangeX, rangeY, baseY, spreadX, spawnMargin, bottomMargin;

	/** Sets the values derived from width and height, which GameCanvas.sizeChanged has just set. */
	public static void layout() {
		// Also reads quarterX, quarterY, eighthX, eighthY and centerY, which must be set first.
		lookAhead = width;
		bottomY = horizonY = netY = centerY;
		layoutHeight = height;
		footerHeight = barHeight = hudHeight = 48;
		sideMargin = eighthX;
		textInset = sideMargin << 1;
		topPad = barOffset = eighthY;
		leftInset = focusX = leadX = lookBehind = originX = viewTop = spawnMargin = marginX = quarterX;
		rightInset = eighthX >> 1;
		hudWidth = spreadX = eighthX;
		// eighthY << 1 is a quarter of the height.
		topMargin = lowerY = baseY = rangeX = rangeY = eighthY << 1;
		margin = eighthY;
		bottomMargin = centerY;
	}

	/**
	 * Reads one table of ints: the number of rows, then each row as its length
	 * and its values. Anything but digits and '-' separates numbers; '#' starts a
	 * comment that runs to the end of the line.
	 */
	public static int[][] readTable(InputStream in) throws IOException {
		// A negative count throws NegativeArraySizeException.
		int[][] table = new int[readInt(in)][];
		for (int r = 0; r < table.length; r++) {
			table[r] = new int[readInt(in)];
			for (int i = 0; i < table[r].length; i++) {
				table[r][i] = readInt(in);
			}
		}
		return table;
	}

	private static int readInt(InputStream in) throws IOException {
		int c = in.read();
		// End of input before a number throws, so a short table fails rather than filling with
		// zeros.
		while (c != '-' && (c < '0' || c > '9')) {
			if (c < 0) {
				throw new IOException();
			}
			if (c == '#') {
				while (c >= 0 && c != '\n') {
					c = in.read();
				}
			} else {
				c = in.read();
			}
		}
		// The character that ends a number is consumed, so a '#' right after digits is not taken
		// as a comment start and digits after it are read. A lone '-' gives 0.
		boolean negative = c == '-';
		int value = 0;
		if (negative) {
			c = in.read();
		}
		while (c >= '0' && c <= '9') {
			// Nothing checks for overflow; more than 10 digits wraps around.
			value = value * 10 + c - '0';
			c = in.read();
		}
		return negative ? -value : value;
	}

	/**
	 * Either argument may be null.
	 */
	public static void releaseTable(int[][] table) {
		for (int r = 0; table != null && r < table.length; r++) {
			table[r] = null;
		}
	}

	public static void releaseSprites(Sprite[] sprites) {
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			sprites[i] = null;
		}
	}
}
