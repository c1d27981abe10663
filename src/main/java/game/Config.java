package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The settings, profiles and scores (kept in the record store through
 * SaveData), the JAD's properties, the scenes, and the requests to the
 * online score server.
 */
public final class Config {
	/**
	 * flags holds up to 64 on/off values, bit n set by setFlag(n, ...), and is saved as one long.
	 */
	public static String version;
	public static boolean europeanVersion, onlineScores;
	/** the score server's address, from the JAD */
	public static String server;
	public static boolean soundOn = true, vibrateOn;
	/** the control method: 21 keypad, 22 motion, 23 the third */
	public static byte controlMethod = 21;
	/** the saved language */
	public static int savedLanguage = -1;
	public static String playerName;
	public static String[] names;
	/** the best score of each minigame, then of the random and the all-games mode */
	public static int[] bestScores;
	/** the registered player's id, "-1" before registering */
	public static String playerId = "-1";
	/** the registration code, "-1" before asking for one */
	public static String registrationCode = "-1";
	public static int firstGame, lastGame, rankingSection;
	public static boolean afterGame, hasPlayer, newRecord, saveNeeded, aroundPlayer, inputBlocked;
	public static final String[] sheetNames = { "SKY", "BLCK", "GRND", "CLOU", null, "SOCC", "HOCK", "BASK", "VOLL", "FOOT", null, "CROW", "HALL" };
	public static final String[] soundFiles = { "/snd0.wav", "/snd1.wav", "/snd2.wav", "/snd3.wav", "/snd4.wav", "/snd5.wav", "/snd6.wav" };
	private static long flags;
	/** score pages: 0-11 local, 12-23 online top rows, 24-35 online rows around the player */
	private static String[][] pageNames;
	private static int[][] pageScores, pageRanks;

	/**
	 * Must run before loadDefaults or loadSaved, which index these arrays.
	 */
	public static void init() {
		names = new String[4];
		bestScores = new int[12];
		pageNames = new String[36][5];
		pageScores = new int[36][5];
		pageRanks = new int[36][5];
		loadDefaults();
	}

	public static Scene createScene(int id) {
		switch (id) {
		case 1:
			return new TitleScreen();
		case 2:
			return new MainMenuScreen();
		case 3:
			return new GameScreen();
		}
		return null;
	}

	public static void loadDefaults() {
		soundOn = true;
		vibrateOn = false;
		controlMethod = 21;
		savedLanguage = Items.language;
		flags = 0;
		playerName = null;
		playerId = registrationCode = "-1";
		for (int i = 0; i < 4; i++) {
			names[i] = "";
		}
		// All 36 pages are cleared, but only 12 best scores exist, so p % 12 clears each of them
		// three times.
		for (int p = 0; p < 36; p++) {
			bestScores[p % 12] = 0;
			for (int r = 0; r < 5; r++) {
				pageNames[p][r] = "";
				pageScores[p][r] = 0;
				pageRanks[p][r] = 0;
			}
		}
	}

	/** Reads what SaveData.transfer(true) found. */
	public static void loadSaved() {
		// The read order must match save() field for field. Only pages 0-11 are stored; online
		// pages and all ranks are rebuilt from the server.
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(SaveData.data));
			soundOn = in.readBoolean();
			vibrateOn = in.readBoolean();
			controlMethod = in.readByte();
			// Written with writeByte, so -1 (no language) reads back as -1.
			savedLanguage = in.readByte();
			flags = in.readLong();
			playerName = in.readUTF();
			if (playerName.length() == 0) {
				playerName = null;
			}
			for (int i = 0; i < 4; i++) {
				names[i] = in.readUTF();
			}
			for (int p = 0; p < 12; p++) {
				bestScores[p] = in.readInt();
				for (int r = 0; r < 5; r++) {
					pageNames[p][r] = in.readUTF();
					pageScores[p][r] = in.readInt();
				}
			}
			playerId = in.readUTF();
			registrationCode = in.readUTF();
		} catch (IOException e) {
			// A short or garbled record throws, EOFException included, and every value goes back
			// to its default, including those already read.
			loadDefaults();
		}
	}

	/** Puts everything into SaveData's bytes, and writes them to the store if write. */
	public static void save(boolean write) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(soundOn);
			out.writeBoolean(vibrateOn);
			out.writeByte(controlMethod);
			// The current language is stored, not savedLanguage.
			out.writeByte(Items.language);
			out.writeLong(flags);
			// writeUTF cannot take null, so no name is stored as ""; loadSaved turns "" back into
			// null.
			out.writeUTF(playerName == null ? "" : playerName);
			for (int i = 0; i < 4; i++) {
				out.writeUTF(names[i]);
			}
			for (int p = 0; p < 12; p++) {
				out.writeInt(bestScores[p]);
				for (int r = 0; r < 5; r++) {
					out.writeUTF(pageNames[p][r]);
					out.writeInt(pageScores[p][r]);
				}
			}
			out.writeUTF(playerId);
			out.writeUTF(registrationCode);
			SaveData.data = bytes.toByteArray();
		} catch (IOException e) {
		}
		if (write) {
			SaveData.transfer(false);
		}
	}

	public static void setFlag(int flag, boolean value) {
		if (value) {
			flags |= 1L << flag;
		} else {
			flags &= ~(1L << flag);
		}
		// Only SaveData.data is refreshed here; the store is written when update() next writes it.
		save(false);
	}

	/** Writes the store when something asked for it; runs every frame. */
	public static void update() {
		if (saveNeeded || SaveData.dirty) {
			saveNeeded = false;
			SaveData.dirty = false;
			save(true);
		}
	}

	/** Brings the store up to date before the menu shows it. */
	public static void load() {
		update();
	}

	/**
	 * Keeps the score of a finished game on its page (level 0-9 a minigame, 10
	 * the random mode, 11 all games) when a player is chosen; the menu then
	 * opens on that page. Returns whether it beats the page's best.
	 */
	public static boolean submitScore(int level, String player, int score) {
		afterGame = true;
		hasPlayer = player != null;
		setPage(level);
		// A score equal to the fifth row's does not enter, and level must be 0-11.
		if (!hasPlayer || score <= pageScores[level][4]) {
			return false;
		}
		int r = 4;
		// Moves rows down until a higher or equal score is above, so a tie goes below the earlier
		// score. Example: 50 40 30 20 10 and 35 stops at r = 2; 30 and 20 move down and 10 drops
		// off.
		for (; r > 0 && score > pageScores[level][r - 1]; r--) {
			pageNames[level][r] = pageNames[level][r - 1];
			pageScores[level][r] = pageScores[level][r - 1];
		}
		pageNames[level][r] = player;
		pageScores[level][r] = score;
		// bestScores is kept apart from the page rows, so entering the page need not be a new
		// best.
		if (score > bestScores[level]) {
			bestScores[level] = score;
			return true;
		}
		return false;
	}

	/** Shows a score page in MenuText. */
	public static void setPage(int page) {
		// The page's arrays are shared, not copied, so later changes such as readRanking's show at
		// once.
		MenuText.rowNames = pageNames[page];
		MenuText.rowScores = pageScores[page];
		MenuText.rowRanks = pageRanks[page];
	}

	/**
	 * Sends a request to the score server on its own thread: 100 asks for a
	 * registration code, 101 confirms it, 200 submits value as the score of a
	 * section, 302 fetches a section's ranking. When it is answered, the menu is
	 * shown node (or 42 when the request failed).
	 */
	public static void sendRequest(final MainMenuScreen menu, final int node, final int request, final int section, final int value) {
		// Input stays blocked until the worker thread clears it, just before the reply is queued.
		inputBlocked = true;
		new Thread() {
			public void run() {
				int result = node;
				try {
					String answer = send(request, section, value);
					if (request == 100) {
						registrationCode = answer.trim();
					} else if (request == 101) {
						playerId = answer.trim();
						registrationCode = "-1";
					} else {
						// Requests 200 and 302 both get a ranking back. A malformed row throws,
						// and the catch below turns that into node 42.
						readRanking(answer, section);
					}
					save(true);
				} catch (Exception e) {
					result = 42;
				}
				inputBlocked = false;
				final int reply = result;
				// on the event thread, after the frame that moved the menu to its waiting node 41
				GameCanvas.instance.display.callSerially(new Runnable() {
					public void run() {
						menu.showReply(reply);
					}
				});
			}
		}.start();
	}

	private static String send(int request, int section, int value) throws IOException {
		// Only spaces are encoded; every other character goes into the URL as it is.
		String name = playerName == null ? "" : playerName.replace(' ', '+');
		HttpConnection http = (HttpConnection) Connector.open(server + "?r=" + request + "&id=" + playerId
				+ "&code=" + registrationCode + "&name=" + name + "&s=" + section + "&v=" + value);
		try {
			if (http.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException();
			}
			InputStream in = http.openInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (int c = in.read(); c >= 0; c = in.read()) {
					body.write(c);
				}
				return new String(body.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			http.close();
		}
	}

	/** Rows "rank name score", the top first, then after a line "-" those around the player. */
	private static void readRanking(String answer, int section) {
		// section must be 0-11: top rows fill page 12 + section, rows after "-" fill page 24 +
		// section.
		int page = 12 + section;
		int row = 0;
		// Both pages are emptied first, so rows from an earlier answer cannot remain.
		for (int p = 12 + section; p < 36; p += 12) {
			for (int r = 0; r < 5; r++) {
				pageNames[p][r] = "";
				pageScores[p][r] = 0;
				pageRanks[p][r] = 0;
			}
		}
		int start = 0;
		while (start < answer.length()) {
			int end = answer.indexOf('\n', start);
			if (end < 0) {
				end = answer.length();
			}
			String line = answer.substring(start, end).trim();
			start = end + 1;
			if (line.equals("-")) {
				page = 24 + section;
				row = 0;
			} else if (line.length() > 0 && row < 5) {
				int a = line.indexOf(' ');
				int b = line.lastIndexOf(' ');
				pageRanks[page][row] = Integer.parseInt(line.substring(0, a));
				// The name lies between the first and the last space, so it may contain spaces.
				pageNames[page][row] = line.substring(a + 1, b);
				pageScores[page][row] = Integer.parseInt(line.substring(b + 1));
				row++;
			}
		}
		rankingSection = section;
		aroundPlayer = false;
		setPage(12 + section);
	}
}
