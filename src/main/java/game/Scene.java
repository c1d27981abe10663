package game;

import javax.microedition.lcdui.Graphics;

/** A screen that GameCanvas runs: the title, the menu tree or the game session. */
public interface Scene {
	/**
	 * Config.createScene makes scene 1 the title, 2 the menu and 3 the game; any other id gives
	 * null.
	 */
	void activate();

	void deactivate();

	void onPause();

	void onResume();

	/** Returns the id of the scene to run next (its own id to stay). */
	int update(int delta);

	void paint(Graphics graphics);
}
