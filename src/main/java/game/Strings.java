package game;

/** The text of the language in use, by id. */
public final class Strings {
	static String[] table = new String[0];

	public static String get(int id) {
		return id >= 0 && id < table.length ? table[id] : "";
	}
}
