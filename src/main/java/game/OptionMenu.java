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
	private int menuX;
	private int menuY;
	public boolean dirty;
	private boolean savedAccel;
	private int timer;
	private static boolean showingHelp = false;
	private int slideDir;
	private int pendingMode;
	private int slide = 1000;

	public OptionMenu()
	{
		selected = 0;
		timer = 500;
		onTickB( 0 );
	}

	private void onTickB(int newMode)
	{
		int titleNo = 0;
		int[] items = null;
		switch (newMode)
		{
			case 0:
				titleNo = 40;
				items = new int[]{30, 66, 37, 33
				};
				Audio.playSfx(5, 4);
				break;

			case 1:
				titleNo = 66;
				items = new int[1];
				items[0] = Options.soundOn ? 79 : 78;
				Audio.playSfx(5, 4);
				break;

			case 2:
				items = null;
				titleNo = 16;
				break;

			case 3:
				titleNo = 33;
				items = new int[]{101, 85
				};
				Audio.playSfx(5, 4);
				break;

			case 4:
				GameState.setMode(2);
				return;
		}
		mode = newMode;
		savedAccel = ScrollLayer.accelerated;
		titleId = titleNo;
		options = items;
		selected = 0;
		dirty = true;
		String title = Strings.text(titleNo);
		GameState.selectFont(0);
		TextRenderer.measure(title);
		int height = TextRenderer.metrics[0];
		if (items == null)
		{
			menuW = Screen.width - Screen.sideMargin;
			menuH = height + Screen.centerY + (Renderer.spriteSheet.heights[1] << 1);
			GameState.selectFont(1);
			Renderer.drawCentered(Strings.text(GameState.scene.stageNo),
				Screen.centerY - (menuH >> 1) + height + Renderer.spriteSheet.heights[1],
				Screen.centerY);
		}
		else
		{
			GameState.selectFont(1);
			for (int i = 0; i < items.length; i++)
			{
				TextRenderer.measure(Strings.text(items[i]));
				height += TextRenderer.metrics[1] + 1;
			}
			menuW = Screen.width - Screen.sideMargin;
			menuH = height + (Renderer.spriteSheet.heights[1] << 1);
		}
		menuX = Screen.centerY - (menuH >> 1);
		menuY = Screen.centerX;
	}

	public final int onTickA(int delta)
	{
		timer += delta;
		if (options == null)
		{
			if (Renderer.backPressed())
				setOffset(0, 1);
			if (Renderer.backFlag)
			{
				Renderer.backFlag = false;
				dirty = true;
			}
			return 0;
		}
		if (Input.isPressed(16) || Input.isPressed(32))
		{
			switch (options[selected])
			{
				case 30:
					setOffset(4, 0);
					break;

				case 37:
					setOffset(2, 0);
					break;

				case 33:
					setOffset(3, 0);
					break;

				case 66:
					setOffset(1, 0);
					break;

				case 21:
					// fall through
				case 22:
				case 23:
					Options.accelMode = (byte)((Options.accelMode - 21 + 1) % 3 + 21);
					options[selected] = Options.accelMode;
					if (options[selected] != 23)
						ScrollLayer.accelerated = Options.accelMode == 22;
					else
						ScrollLayer.accelerated = savedAccel;
					Options.save(true);
					new StringBuffer().append("use_accel: ").append(ScrollLayer.accelerated).toString();
					GameState.scene.onEnter();
					break;

				case 81:
					// fall through
				case 82:
					Options.vibrate = !Options.vibrate;
					options[selected] = Options.vibrate ? 82 : 81;
					Options.save(true);
					if (Options.vibrate) {}
					break;

				case 78:
					// fall through
				case 79:
					Options.soundOn = !Options.soundOn;
					options[selected] = Options.soundOn ? 79 : 78;
					Options.save(true);
					break;

				case 101:
					showingHelp = true;
					GameState.mode = 0;
					GameState.scene.paused = false;
					GameState.setScene(2);
					GameState.restart();
					break;

				case 85:
					setOffset(0, 1);
					break;

				default:
					break;
			}
		}
		else if (Input.isPressed(128))
		{
			if (mode == 0)
				setOffset(4, 0);
			else
				setOffset(0, 1);
		}
		else if (Input.isPressed(4))
		{
			selected = ++selected % options.length;
		}
		else if (Input.isPressed(1))
		{
			selected = (selected == 0 ? options.length - 1 : selected - 1);
		}
		return 0;
	}

	private void setOffset(int pending, int dir)
	{
		slideDir = dir;
		pendingMode = pending;
		timer = 0;
	}

	public final void paintOverlay(Graphics g)
	{
		if (showingHelp)
		{
			showingHelp = false;
			Renderer.clearScreen();
			GameState.selectFont(1);
			int width = TextRenderer.measure(Strings.text(88)) + 24;
			int height = TextRenderer.textHeight + 12;
			Painter.drawPanel(Screen.centerX - ( width >> 1 ), Screen.centerY - ( height >> 1 ) - ( Renderer.spriteSheet.heights[45] >> 1 ),
				width, height, Renderer.spriteSheet, 1, 0xFF7918, 0xFF9C3B );
			TextRenderer.drawTextById( 88, Screen.centerX,
				Screen.centerY - ( Renderer.spriteSheet.heights[45] >> 1 ), 21 );
			return;
		}
		if (timer <= 500 && slide < 1000 && slide > -1000)
		{
			GameState.scene.render(g);
			if (slideDir == 0)
				slide -= 10 + timer;
			else if (slideDir == 1)
				slide += 10 + timer;
			if (slide < -300)
			{
				slide = 1000;
				onTickB(pendingMode);
			}
			else if (slide > 300)
			{
				slide = -1000;
				onTickB(pendingMode);
			}
		}
		if (timer > 500 && timer < 3000)
		{
			GameState.scene.render(g);
			slide = slide * 800 >> 10;
			if (slide < 2 && slide > -2)
				slide = 0;
		}
		g.translate(slide, 0);
		Painter.flush();
		Painter.drawPanel(Screen.centerX - (menuW >> 1), Screen.centerY - (menuH >> 1),
			menuW, menuH, Renderer.spriteSheet, 1, 0xFF7918, 0xFF9C3B );
		int textY = menuX + Renderer.spriteSheet.heights[1];
		GameState.selectFont(0);
		TextRenderer.drawTextById(titleId, menuY, textY, 1);
		GameState.selectFont(1);
		String title = Strings.text(titleId);
		if (options == null)
		{
			Renderer.drawStrip(g, 4);
			g.translate(-slide, 0);
			return;
		}
		textY += TextRenderer.metrics[0];
		int arrowGap = TextRenderer.measure(Strings.text(options[selected])) + (Renderer.spriteSheet.widths[1] >> 1);
		Painter.flush();
		int selY = textY + (selected * (TextRenderer.textHeight + 1));
		int arrowX = (arrowGap >> 1) + (TextRenderer.charSpacing << 1) + (MathUtil.sin(Input.tick) >> 8);
		Renderer.spriteSheet.draw(menuY - arrowX, selY + (TextRenderer.metrics[1] >> 1), 21 + (GameState.scene.levelType >> 1));
		Renderer.spriteSheet.draw(menuY + arrowX, selY + (TextRenderer.metrics[1] >> 1), 21 + (GameState.scene.levelType >> 1));
		for (int i = 0; i < options.length; i++)
		{
			TextRenderer.drawTextById(options[i], menuY, textY, 1);
			textY += TextRenderer.textHeight + 1;
		}
		g.translate(-slide, 0);
		Audio.drawOverlay(g);
	}
}
