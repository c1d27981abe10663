package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Loads images and sheets, and draws panels, gradients and plain fills on GameCanvas.graphics. */
public final class Painter {

	/** Nothing to prepare: images are read when first asked for. */
	public static void init() {
	}

	/** Nothing to prepare: sheets are read when first asked for. */
	public static void initLate() {
	}

	/** Reads image number index of name, "/NAMEindex.png"; null when there is none. */
	public static Image loadImage(String name, int index) {
		try {
			return Image.createImage("/" + name + index + ".png");
		} catch (IOException e) {
			return null;
		}
	}

	public static Sprite loadSprite(String name) {
		return createSprite(name, loadImage(name, 0), 0);
	}

	/** A sheet with the frame data of label cut from image (id is the image's number). */
	public static Sprite createSprite(String label, Image image, int id) {
		return new Sprite(label, image);
	}

	public static void resetClip() {
		GameCanvas.graphics.setClip(0, 0, Screen.width, Screen.height);
	}

	public static void clear(int rgb) {
		resetClip();
		GameCanvas.graphics.setColor(rgb);
		GameCanvas.graphics.fillRect(0, 0, Screen.width, Screen.height);
	}

	/**
	 * A panel: filled with outer, its inside with inner (-1 for no fill), and
	 * frame of sheet drawn at each corner as the border.
	 */
	public static void drawPanel(int x, int y, int w, int h, Sprite sheet, int frame, int outer, int inner) {
		Graphics g = GameCanvas.graphics;
		int fw = sheet.widths[frame];
		int fh = sheet.heights[frame];
		if (outer != -1) {
			g.setColor(outer);
			g.fillRect(x, y, w, h);
		}
		if (inner != -1) {
			g.setColor(inner);
			g.fillRect(x + (fw >> 1), y + (fh >> 1), w - fw, h - fh);
		}
		sheet.draw(x, y, frame);
		sheet.draw(x + w - fw, y, frame);
		sheet.draw(x, y + h - fh, frame);
		sheet.draw(x + w - fw, y + h - fh, frame);
	}

	/** Fills the box with a gradient from one colour to the other, down if vertical else across, in bands of step pixels. */
	public static void drawGradientPanel(boolean vertical, int x, int y, int w, int h, int from, int to, int step) {
		Graphics g = GameCanvas.graphics;
		int length = vertical ? h : w;
		for (int i = 0; i < length; i += step) {
			int color = 0;
			for (int shift = 0; shift < 24; shift += 8) {
				int a = from >> shift & 255;
				color |= a + ((to >> shift & 255) - a) * i / length << shift;
			}
			g.setColor(color);
			if (vertical) {
				g.fillRect(x, y + i, w, step);
			} else {
				g.fillRect(x + i, y, step, h);
			}
		}
	}
}
