/*
 * Runs the title scene: setup work is spread one stage per update, a language, sound or control
 * menu is shown, and two logo images are held while setup finishes. While screen is 1, update runs
 * stages 0 to 9 and then picks a menu. Menu screens move the cursor and act on the chosen code. On
 * screens 5 and 6 each update adds elapsed time and runs another stage. Screen 6 switches to 5
 * after 3500 ms, and 2 is returned once stage passes 17.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title screen controller: cycles intro stages (save data check, menu setup),
 * handles the main-menu cursor, and stages the final title graphic.
 */
public final class TitleScreen implements Scene {
	private static Image image;
	/**
	 * Milliseconds counted on the logo screens; reset after each 3500 ms check.
	 */
	private static long idleTicks;
	/** Initialization sub-step counter. */
	private static int stage;
	/** Current display state (1 loading, 2-4 menus, 5/6 title graphics). */
	private static int screen;
	/** Displayed menu item codes. */
	private static int[] menuItems;
	/** Selected menu entry. */
	private static int cursor;
	/** Whether a saved game was found. */
	private boolean saveFound;

	/** Executes the next setup sub-step. */
	private void advanceStage() {
		// Stage 0 and stages 9, 10 and 15 have no work, but each call still advances the counter.
		if (stage == 1) {
			saveFound = SaveData.transfer(true);
			// With save data, the loaded settings are written back and 36 flags are cleared before
			// transferring again.
			if (saveFound) {
				Config.loadSaved();
				Config.save(false);
				for (int s = 0; s < 36; s++)
					Config.setFlag(s, false);
				SaveData.transfer(false);
			} else
				Config.loadDefaults();
		} else if (stage == 2) {
			Painter.init();
		} else if (stage == 3) {
			Items.apply(Config.savedLanguage);
		} else if (stage == 4) {
			FontManager.initFonts();
		} else if (stage == 5) {
			FontManager.loadFont(1);
		} else if (stage == 6) {
			// nothing to do at this stage
		} else if (stage == 7) {
			SoundManager.initSounds(7);
		} else if (stage == 8) {
			SoundManager.loadSound(0, 0, 0);
			try {
				Config.vibrateOn = false;
			} catch (Throwable mute) {
				Config.vibrateOn = false;
			}
			Config.controlMethod = 21;
		} else if (stage == 11) {
			FontManager.loadFont(0);
		} else if (stage == 12) {
			// nothing to do at this stage
		} else if (stage == 13) {
			SoundManager.loadSound(1, 0, 0);
		} else if (stage == 14) {
			Painter.initLate();
		} else if (stage == 16) {
			MathUtil.init();
		} else if (stage == 17) {
			IconRenderer.loadImage("CMND");
		}
		// Keeps counting past 17 with no further work.
		stage++;
	}

	/** {@inheritDoc} */
	public final void activate() {
		setScreen(1);
	}

	/** {@inheritDoc} Ignored. */
	public final void onPause() {
	}

	/** {@inheritDoc} Ignored. */
	public final void onResume() {
	}

	/**
	 * Switches the display state, building its menu item list or loading its
	 * image.
	 * 
	 * @param screenId display state
	 */
	private static void setScreen(int screenId) {
		switch (screenId) {
		case 2:
			menuItems = new int[] { 42, 43, 46, 44, 45, 47 };
			break;
		case 3:
			menuItems = new int[] { 79, 78 };
			break;
		case 4:
			menuItems = new int[] { 22, 21, 23 };
			break;
		case 5:
			image = Painter.loadImage("LOGO", 0);
			SoundManager.playMusic(0, false);
			break;
		case 6:
			image = Painter.loadImage("LOGB", 0);
			break;
		}
		screen = screenId;
		// Collects after every switch so the previous list or image can be freed.
		System.gc();
	}

	/** {@inheritDoc} */
	public final int update(int delta) {
		if (screen == 1) {
			if (stage < 10) {
				advanceStage();
			} else if (!saveFound) {
				setScreen(3);
			} else {
				IconRenderer.loadImage("CMND");
				setScreen(Items.language >= 0 ? 3 : 2);
			}
		} else if (screen == 2 || screen == 3 || screen == 4) {
			// Manejar inputs
			if (GameCanvas.consumeKey(1)) {
				cursor--;
			} else if (GameCanvas.consumeKey(4)) {
				cursor++;
			} else if (GameCanvas.consumeKey(32)
					|| GameCanvas.consumeKey(16)) {
				// Sound choices set soundOn (79 means on) and show the logo; language choices
				// apply and save, then show the sound menu; control choices store the code and
				// show the logo.
				switch (menuItems[cursor]) {
				case 78:
				case 79:
					Config.soundOn = menuItems[cursor] == 79;
					setScreen(6);
					break;
				case 42:
				case 43:
				case 44:
				case 45:
				case 46:
				case 47:
					Items.apply(Items.languageOf(menuItems[cursor]));
					Config.save(true);
					setScreen(3);
					break;
				case 21:
				case 22:
				case 23:
					Config.controlMethod = (byte) menuItems[cursor];
					setScreen(6);
					break;
				}
				// Reset so that a newly built list starts at its first entry.
				cursor = 0;
			}
			// Wraps around: up from 0 gives the last entry, and down past the end gives 0.
			if (cursor < 0) {
				cursor = menuItems.length - 1;
			} else {
				cursor %= menuItems.length;
			}
		} else if (idleTicks >= 3500L) {
			// Screen 5 ends the scene only once stage is past 17; otherwise the timer resets and
			// waits another 3500 ms.
			if (screen == 6) {
				setScreen(5);
			} else if (stage > 17) {
				Config.save(true);
				SoundManager.stopSound(0);
				return 2;
			}
			idleTicks = 0L;
		} else {
			// The remaining setup stages run while a logo is shown.
			idleTicks += delta;
			advanceStage();
		}
		return 1;
	}

	/** {@inheritDoc} */
	public final void paint(Graphics graphics) {
		if (screen == 2 || screen == 3 || screen == 4) {
			Painter.clear(0);
			// Centres the list vertically: 3 items of height 20 start 30 px above centerY.
			int y = Screen.centerY - (FontManager.activeLineHeight * menuItems.length >> 1);
			for (int i = 0; i < menuItems.length; i++) {
				String item = new StringBuffer().append(i == cursor ? "< " : "")
						.append(Strings.get(menuItems[i])).append(i == cursor ? " >" : "").toString();
				FontManager.drawTextAligned(item, Screen.centerX, y, 1);
				y += FontManager.activeLineHeight;
			}
			IconRenderer.paintPair(graphics, 5, -1);
		} else if (screen != 1) {
			// Screen 6 draws on white and screen 5 on black; screen 1 draws nothing.
			Painter.clear((screen == 6) ? 16777215 : 0);
			graphics.drawImage(image, Screen.centerX - (image.getWidth() >> 1), Screen.centerY - (image.getHeight() >> 1), 0);
		}
	}

	/** {@inheritDoc} */
	public final void deactivate() {
		// Both fields are static, so they are cleared here to release them between uses.
		menuItems = null;
		image = null;
		System.gc();
	}
}
