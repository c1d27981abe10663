/*
 * An overlay menu shown over the running level, drawn as a framed panel that slides sideways
 * between sub-panels. openPanel builds one of four panels from a mode number: 0 is the main list,
 * 1 the sound toggle, 2 a scrolling help message and 3 the quit confirmation. Mode 4 instead calls
 * GameScreen.setState(2) and returns. update handles keys, either changing a Config setting in
 * place or calling slideTo, which only records the next mode and a direction. paintOverlay
 * animates the slide offset and itself calls openPanel once the panel is off to one side, so the
 * panel switch happens during painting. The static quitting flag makes the next paint show a
 * single message box instead of the panel.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class OptionMenu
{
	private int titleId;
	private int[] options;
	private int selected;
	private int mode;
	private int menuW;
	private int menuH;
	private int menuTop;
	private int menuCenterX;
	public boolean dirty;
	private boolean savedAccel;
	private int timer;
	private static boolean quitting = false;
	private int slideDir;
	private int pendingMode;
	/**
	 * Horizontal panel offset in pixels. Starting at 1000 puts the first panel off to the right,
	 * and the ease-in at paint time brings it to 0.
	 */
	private int slide = 1000;

	public OptionMenu()
	{
		selected = 0;
		timer = 500;
		openPanel( 0 );
	}

	private void openPanel(int newMode)
	{
		int titleNo = 0;
		int[] items = null;
		switch (newMode)
		{
			case 0:
				titleNo = 40;
				items = new int[]{30, 66, 37, 33
				};
				SoundManager.playMusic(5, false);
				break;

			case 1:
				titleNo = 66;
				items = new int[1];
				// The sound entry's text id depends on the current setting: 79 when sound is on,
				// 78 when off. update swaps between the two.
				items[0] = Config.soundOn ? 79 : 78;
				SoundManager.playMusic(5, false);
				break;

			case 2:
				items = null;
				titleNo = 16;
				break;

			case 3:
				titleNo = 33;
				items = new int[]{101, 85
				};
				SoundManager.playMusic(5, false);
				break;

			case 4:
				GameScreen.setState(2);
				return;
		}
		mode = newMode;
		savedAccel = ScrollLayer.accelerated;
		titleId = titleNo;
		options = items;
		selected = 0;
		dirty = true;
		GameScreen.setTextMode(0);
		// Height starts with one title line in font 0. Each branch then adds its body plus the top
		// and bottom border heights of sprite 1.
		int height = FontManager.fontLineHeight[0];
		if (items == null)
		{
			menuW = Screen.width - Screen.sideMargin;
			// The help panel reserves Screen.centerY pixels for the scrolling message, which
			// starts just below the title.
			menuH = height + Screen.centerY + (MainMenuScreen.spriteSheet.heights[1] << 1);
			GameScreen.setTextMode(1);
			MainMenuScreen.startMessage(Strings.get(GameScreen.current.helpText),
				Screen.centerY - (menuH >> 1) + height + MainMenuScreen.spriteSheet.heights[1],
				Screen.centerY);
		}
		else
		{
			GameScreen.setTextMode(1);
			for (int i = 0; i < items.length; i++)
			{
				// Each option adds one font-1 line plus a 1-pixel gap, the same step paintOverlay
				// uses between option rows.
				height += FontManager.fontLineHeight[1] + 1;
			}
			menuW = Screen.width - Screen.sideMargin;
			menuH = height + (MainMenuScreen.spriteSheet.heights[1] << 1);
		}
		menuTop = Screen.centerY - (menuH >> 1);
		menuCenterX = Screen.centerX;
	}

	public final int update(int delta)
	{
		timer += delta;
		if (options == null)
		{
			if (MainMenuScreen.updateMessageScroll())
				slideTo(0, 1);
			if (MainMenuScreen.messageWasPaused)
			{
				MainMenuScreen.messageWasPaused = false;
				dirty = true;
			}
			return 0;
		}
		// Either confirm key activates the highlighted entry. The switch keys on its text id, not
		// its index.
		if (GameCanvas.consumeKey(16) || GameCanvas.consumeKey(32))
		{
			switch (options[selected])
			{
				case 30:
					slideTo(4, 0);
					break;

				case 37:
					slideTo(2, 0);
					break;

				case 33:
					slideTo(3, 0);
					break;

				case 66:
					slideTo(1, 0);
					break;

				case 21:
					// fall through
				case 22:
				case 23:
					// Cycles 21 to 22 to 23 and back to 21. For example, 23 gives (23-21+1)%3+21 =
					// 21.
					Config.controlMethod = (byte)((Config.controlMethod - 21 + 1) % 3 + 21);
					options[selected] = Config.controlMethod;
					// Method 22 turns acceleration on and 21 turns it off. Method 23 restores the
					// value captured when the panel opened.
					if (options[selected] != 23)
						ScrollLayer.accelerated = Config.controlMethod == 22;
					else
						ScrollLayer.accelerated = savedAccel;
					Config.save(true);
					GameScreen.current.updateHelpText();
					break;

				case 81:
					// fall through
				case 82:
					Config.vibrateOn = !Config.vibrateOn;
					options[selected] = Config.vibrateOn ? 82 : 81;
					Config.save(true);
					break;

				case 78:
					// fall through
				case 79:
					Config.soundOn = !Config.soundOn;
					options[selected] = Config.soundOn ? 79 : 78;
					Config.save(true);
					break;

				case 101:
					// quitting is static, so it outlives this call. The next paintOverlay consumes
					// it and draws the quit message.
					quitting = true;
					GameScreen.lives = 0;
					GameScreen.current.won = false;
					GameScreen.endSession(2);
					GameScreen.reset();
					break;

				case 85:
					slideTo(0, 1);
					break;

				default:
					break;
			}
		}
		else if (GameCanvas.consumeKey(128))
		{
			// Back from the main list goes to mode 4 and leaves the menu. From any sub-panel it
			// slides back to the main list in direction 1.
			if (mode == 0)
				slideTo(4, 0);
			else
				slideTo(0, 1);
		}
		else if (GameCanvas.consumeKey(4))
		{
			// Moves down and wraps: with 4 options, index 3 goes to 0.
			selected = ++selected % options.length;
		}
		else if (GameCanvas.consumeKey(1))
		{
			selected = (selected == 0 ? options.length - 1 : selected - 1);
		}
		return 0;
	}

	/**
	 * The mode does not change here. Resetting timer to 0 lets the outbound branch in paintOverlay
	 * run, and that branch opens pendingMode.
	 */
	private void slideTo(int pending, int dir)
	{
		slideDir = dir;
		pendingMode = pending;
		timer = 0;
	}

	public final void paintOverlay(Graphics g)
	{
		if (quitting)
		{
			quitting = false;
			MainMenuScreen.drawBackground();
			GameScreen.setTextMode(1);
			int width = FontManager.stringWidth(Strings.get(88)) + 24;
			int height = FontManager.activeLineHeight + 12;
			Painter.drawPanel(Screen.centerX - ( width >> 1 ), Screen.centerY - ( height >> 1 ) - ( MainMenuScreen.spriteSheet.heights[45] >> 1 ),
				width, height, MainMenuScreen.spriteSheet, 1, 0xFF7918, 0xFF9C3B );
			FontManager.drawTextById( 88, Screen.centerX,
				Screen.centerY - ( MainMenuScreen.spriteSheet.heights[45] >> 1 ), 21 );
			return;
		}
		// Outbound phase: the offset moves by 10+timer each paint, so it speeds up. Past -300
		// (direction 0) the new panel opens at +1000. Past +300 (direction 1) it opens at -1000,
		// so it enters from the opposite side.
		if (timer <= 500 && slide < 1000 && slide > -1000)
		{
			GameScreen.current.render(g);
			if (slideDir == 0)
				slide -= 10 + timer;
			else if (slideDir == 1)
				slide += 10 + timer;
			if (slide < -300)
			{
				slide = 1000;
				openPanel(pendingMode);
			}
			else if (slide > 300)
			{
				slide = -1000;
				openPanel(pendingMode);
			}
		}
		if (timer > 500 && timer < 3000)
		{
			GameScreen.current.render(g);
			// Inbound ease: each paint keeps 800/1024 of the offset, for example 1000, 781, 610
			// and so on. It snaps to 0 within one pixel.
			slide = slide * 800 >> 10;
			if (slide < 2 && slide > -2)
				slide = 0;
		}
		// Shifting the whole graphics origin moves the frame, title, arrows and options together.
		// Each return path undoes it with translate(-slide, 0).
		g.translate(slide, 0);
		Painter.resetClip();
		Painter.drawPanel(Screen.centerX - (menuW >> 1), Screen.centerY - (menuH >> 1),
			menuW, menuH, MainMenuScreen.spriteSheet, 1, 0xFF7918, 0xFF9C3B );
		int textY = menuTop + MainMenuScreen.spriteSheet.heights[1];
		GameScreen.setTextMode(0);
		FontManager.drawTextById(titleId, menuCenterX, textY, 1);
		GameScreen.setTextMode(1);
		if (options == null)
		{
			MainMenuScreen.drawMessage(g, 4);
			g.translate(-slide, 0);
			return;
		}
		textY += FontManager.fontLineHeight[0];
		// The arrows sit just outside the selected label. Their half-distance from centre is half
		// the label width plus a sprite margin, plus two character advances, plus a small sine
		// wobble over elapsed time.
		int arrowGap = FontManager.stringWidth(Strings.get(options[selected])) + (MainMenuScreen.spriteSheet.widths[1] >> 1);
		Painter.resetClip();
		int selY = textY + (selected * (FontManager.activeLineHeight + 1));
		int arrowX = (arrowGap >> 1) + (FontManager.activeAdvance << 1) + (MathUtil.sin(GameCanvas.elapsed) >> 8);
		// The arrow sprite frame is 21 plus half the level type.
		MainMenuScreen.spriteSheet.draw(menuCenterX - arrowX, selY + (FontManager.fontLineHeight[1] >> 1), 21 + (GameScreen.current.levelType >> 1));
		MainMenuScreen.spriteSheet.draw(menuCenterX + arrowX, selY + (FontManager.fontLineHeight[1] >> 1), 21 + (GameScreen.current.levelType >> 1));
		for (int i = 0; i < options.length; i++)
		{
			FontManager.drawTextById(options[i], menuCenterX, textY, 1);
			textY += FontManager.activeLineHeight + 1;
		}
		g.translate(-slide, 0);
		IconRenderer.paint(g);
	}
}
