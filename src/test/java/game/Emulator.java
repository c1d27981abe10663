package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;


import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Runs the MIDlet from target/classes in MicroEmulator with no window, once per
 * test JVM, and plays keys into it as a player would. The game's classes live in
 * the emulator's MIDlet class loader, so they are reached by name.
 */
final class Emulator {
	/**
	 * Key codes as the emulator delivers them; letters are sent as their character codes.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	private static ClassLoader loader;

	interface Condition {
		boolean met() throws Exception;
	}

	static void start() {
		// The record store lives in memory, so it lasts only as long as this JVM and is shared by
		// relaunch.
		Headless.main(new String[] { "--rms", "memory", "--appclasspath", "target/classes", "game.MainMIDlet", "--propertiesjad", "game.jad" });
		// Keys are dropped until GameCanvas.instance exists.
		await("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null && get("GameCanvas", "instance") != null);
	}

	/** Once the game has ended, starts it again from the emulator's launcher, with the same record store. */
	static void relaunch() throws Exception {
		await("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		Launcher launcher = (Launcher) MIDletBridge.getCurrentMIDlet();
		Field common = Launcher.class.getDeclaredField("common");
		common.setAccessible(true);
		// The relaunched MIDlet has its own class loader; the old one would read the ended game's
		// statics.
		loader = null;
		((CommonInterface) common.get(launcher)).initMIDlet(true);
		await("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != launcher && get("GameCanvas", "instance") != null);
	}

	/** Starts the game and goes as a first-time player to the main menu's items (sound off). */
	static void toMainMenu() throws Exception {
		start();
		// TitleScreen's screen 3 asks about sound; DOWN then FIRE answers it with sound off.
		await("the sound question", () -> getInt("TitleScreen", "screen") == 3);
		press(DOWN);
		press(FIRE);
		await("the menu", () -> menuAt(63));
		press(FIRE);
		await("the main menu's items", () -> node() == 0);
	}

	/** Whether the menu is at node and a frame has run it since it loaded: a key let go during the loading frame is lost. */
	static boolean menuAt(int node) throws Exception {
		Object menu = get("GameCanvas", "currentScene");
		if (menu == null || !"MainMenuScreen".equals(menu.getClass().getSimpleName()) || node() != node) {
			return false;
		}
		Field f = menu.getClass().getDeclaredField("elapsedTime");
		f.setAccessible(true);
		// elapsedTime above 0 means a frame has run since the menu loaded.
		return f.getInt(menu) > 0;
	}

	static int node() throws Exception {
		return getInt("DialogTree", "currentNode");
	}

	/** Moves the cursor to item edge of the current node and enters it. */
	static void choose(int edge) throws Exception {
		// Only DOWN is pressed, so an item is reached by moving down and gives up after nine
		// presses.
		for (int i = 0; getInt("DialogTree", "currentEdge") != edge; i++) {
			if (i > 8) {
				throw new AssertionError("item " + edge + " of node " + node() + " cannot be reached");
			}
			press(DOWN);
		}
		press(FIRE);
	}

	static Class type(String name) throws ClassNotFoundException {
		if (loader == null) {
			loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		}
		// The same class loaded through the test's own loader would be a separate class with its
		// own statics.
		return loader.loadClass("game." + name);
	}

	static Object get(String type, String name) throws Exception {
		Field f = type(type).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static int getInt(String type, String name) throws Exception {
		return ((Number) get(type, name)).intValue();
	}

	static void set(String type, String name, Object value) throws Exception {
		Field f = type(type).getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Calls a static method of the game that takes ints and booleans. */
	static Object call(String type, String name, Object... args) throws Exception {
		for (Method m : type(type).getDeclaredMethods()) {
			// Matches by name and argument count only, so the first overload with that count is
			// called.
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static String scene() throws Exception {
		Object scene = get("GameCanvas", "currentScene");
		return scene == null ? null : scene.getClass().getSimpleName();
	}

	static void press(int key) throws Exception {
		key(key, true);
		// Each hold lasts 150 ms so that a frame sees the key both down and up.
		Thread.sleep(150);
		key(key, false);
		Thread.sleep(150);
	}

	/** Holds a key down (down true) or lets it go, as the phone's keypad does. */
	static void key(int key, boolean down) throws Exception {
		Object canvas = get("GameCanvas", "instance");
		if (canvas == null) {
			// Keys sent after the game has ended are dropped without error.
			return; // the game has ended
		}
		Method m = canvas.getClass().getDeclaredMethod(down ? "keyPressed" : "keyReleased", int.class);
		m.setAccessible(true);
		m.invoke(canvas, key);
	}

	/** From the main menu's play item, names a new player J in the first slot and goes on to the game modes. */
	static void newPlayer() throws Exception {
		choose(0);
		await("the player slots", () -> node() == 2);
		press(FIRE);
		await("name entry", () -> node() == 36);
		press('J');
		press(LEFT_SOFT);
		await("the game modes", () -> node() == 1);
	}

	/** Goes from the main menu with a new player to item minigame (0 or 1) of sport (0-4) and plays past its intro. */
	static void playMinigame(int sport, int minigame) throws Exception {
		newPlayer();
		choose(0);
		await("the sports", () -> node() == 4);
		choose(sport);
		await("the sport's minigames", () -> node() == 5 + sport);
		choose(minigame);
		await("the game", () -> "GameScreen".equals(scene()));
		await("the intro", () -> state() == 3);
		press(RIGHT_SOFT);
		await("play", () -> state() == 2);
	}

	/** After a round's end, goes on as soon as the message takes keys, and waits for the next round's play. */
	static void nextRound() throws Exception {
		// The round's message ignores keys for about a second.
		Thread.sleep(1100);
		press(FIRE);
		await("the next round", () -> state() == 2 && getInt("GameScreen", "transition") == 0);
	}

	static int state() throws Exception {
		return getInt("GameScreen", "state");
	}

	/** An int field of the minigame being played; a flag reads 1 or 0, an array its first element. */
	static int intField(String name) throws Exception {
		Object value = field(name);
		// A flag reads as 1 or 0 and an int array as its first element.
		return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value instanceof int[] ? ((int[]) value)[0] : ((Number) value).intValue();
	}

	/** A field of the minigame being played (GameScreen.current), declared in its class or in ScrollLayer. */
	static Object field(String name) throws Exception {
		Object game = get("GameScreen", "current");
		// getDeclaredField sees only the one class, so superclasses are searched in turn.
		for (Class c = game.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(game);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	static void await(String what, Condition condition) {
		// Polls every 50 ms for up to 30 s.
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!condition.met()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				Thread.sleep(50);
			}
		} catch (AssertionError e) {
			// Assertion errors pass through unchanged; other exceptions are wrapped as unchecked.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
