package game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The language: its index (-1 while none is chosen) and the loading of its
 * text table, "/langN.txt", one text a line in UTF-8, "\n" standing for a line break.
 */
public final class Items {
	/**
	 * -1 until a language is chosen.
	 */
	public static byte language = -1;

	/** Loads the text table of a language; with none chosen, the first language's texts are shown. */
	public static void apply(int lang) {
		// The index is set even if loading fails; Strings.table then keeps its earlier table.
		language = (byte) lang;
		try {
			InputStream in = GameCanvas.openResource("/lang" + (lang < 0 ? 0 : lang) + ".txt");
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			for (int c = in.read(); c >= 0; c = in.read()) {
				data.write(c);
			}
			in.close();
			String text = new String(data.toByteArray(), "UTF-8");
			// One entry per '\n' plus one, so a trailing line break adds an empty last text:
			// "a\nb\n" gives 3.
			int lines = 1;
			for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
				lines++;
			}
			String[] table = new String[lines];
			int start = 0;
			for (int id = 0; id < lines; id++) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				StringBuffer line = new StringBuffer(text.substring(start, end));
				// Deleting the 'n' shortens the line, and the bound is read again on each pass.
				for (int i = 0; i < line.length() - 1; i++) {
					if (line.charAt(i) == '\\' && line.charAt(i + 1) == 'n') {
						line.deleteCharAt(i + 1);
						line.setCharAt(i, '\n');
					}
				}
				table[id] = line.toString();
				start = end + 1;
			}
			Strings.table = table;
		} catch (IOException e) {
		}
	}

	/** The language that a language-name item (42-47) stands for. */
	public static int languageOf(int itemCode) {
		// Items 42-47 give languages 0-5.
		return itemCode - 42;
	}
}
