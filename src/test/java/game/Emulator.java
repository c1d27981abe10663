package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet from target/classes in MicroEmulator with no window, once per
 * test JVM, and plays keys into it as a player would. The game's classes live in
 * the emulator's MIDlet class loader, so they are reached by name.
 */
final class Emulator {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	private static ClassLoader loader;

	interface Condition {
		boolean met() throws Exception;
	}

	static void start() {
		Headless.main(new String[] { "--rms", "memory", "--appclasspath", "target/classes", "game.MainMIDlet", "--propertiesjad", "game.jad" });
		await("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null && get("GameCanvas", "instance") != null);
	}

	/** Starts the game and goes as a first-time player to the main menu's items (sound off). */
	static void toMainMenu() throws Exception {
		start();
		await("the sound question", () -> getInt("TitleScreen", "screen") == 3);
		press(DOWN);
		press(FIRE);
		await("the menu", () -> "MainMenuScreen".equals(scene()) && getInt("DialogTree", "currentNode") == 63);
		press(FIRE);
		await("the main menu's items", () -> node() == 0);
	}

	static int node() throws Exception {
		return getInt("DialogTree", "currentNode");
	}

	/** Moves the cursor to item edge of the current node and enters it. */
	static void choose(int edge) throws Exception {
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
		Object canvas = get("GameCanvas", "instance");
		Method pressed = canvas.getClass().getDeclaredMethod("keyPressed", int.class);
		Method released = canvas.getClass().getDeclaredMethod("keyReleased", int.class);
		pressed.setAccessible(true);
		released.setAccessible(true);
		pressed.invoke(canvas, key);
		Thread.sleep(150);
		released.invoke(canvas, key);
		Thread.sleep(150);
	}

	static void await(String what, Condition condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!condition.met()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				Thread.sleep(50);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
