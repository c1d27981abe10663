package game;

/**
 * The name being typed: letters come typed on a keyboard, or from the keypad
 * by multi-tap (a key pressed again within a second turns the last letter
 * into the next one on that key).
 */
public final class TileData {
	private static final String[] KEYS = { " ", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
	private StringBuffer text = new StringBuffer();
	private int lastKey = -1;
	private int tap;
	private long lastTime;

	public TileData(String text) {
		setText(text);
	}

	public void setText(String value) {
		text.setLength(0);
		text.append(value);
		lastKey = -1;
	}

	public String getText() {
		return text.toString();
	}

	/** Ends the multi-tap of the last key once a second has passed. */
	public void tick(long now) {
		if (lastKey >= 0 && now - lastTime > 1000) {
			lastKey = -1;
		}
	}

	public void backspace() {
		if (text.length() > 0) {
			text.setLength(text.length() - 1);
		}
		lastKey = -1;
	}

	/** Adds the letter of a keypad key (1 << 8 is key 0 ... 1 << 17 key 9), or with 0 the key typed (GameCanvas.lastChar). */
	public void addChar(int key, int maxLength) {
		if (key == 0) {
			lastKey = -1;
			if (text.length() < maxLength) {
				text.append((char) GameCanvas.lastChar);
			}
			return;
		}
		int digit = 0;
		while ((key >> 8 + digit) > 1) {
			digit++;
		}
		String letters = KEYS[digit];
		if (letters.length() == 0) {
			return;
		}
		long now = System.currentTimeMillis();
		if (digit == lastKey && text.length() > 0) {
			tap = (tap + 1) % letters.length();
			text.setCharAt(text.length() - 1, letters.charAt(tap));
		} else if (text.length() < maxLength) {
			tap = 0;
			text.append(letters.charAt(0));
		} else {
			return;
		}
		lastKey = digit;
		lastTime = now;
	}
}
