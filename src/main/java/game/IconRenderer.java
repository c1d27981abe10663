/*
 * Draws up to two 14-by-13 cells of one shared image in the bottom-left and bottom-right corners
 * of the screen. loadImage must run first, since it creates the icon pair at -1 so nothing shows;
 * a negative index hides its corner.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconRenderer {

	private static Image image;
	private static int[] icons;

	public static void loadImage(String path) {
		if (icons == null) {
			icons = new int[2];
			icons[0] = icons[1] = -1;
		}
		if (image == null) {
			image = Painter.loadImage(path, 0);
		}
	}

	public final static void setIcons(int left, int right) {
		icons[0] = left;
		icons[1] = right;
	}

	public final static void paint(Graphics graphics) {
		paintPair(graphics, icons[0], icons[1]);
	}

	public final static void paintPair(Graphics graphics, int left, int right) {
		if (left >= 0) {
			paintIcon(graphics, left, 2, Screen.height - 13 - 2);
		}
		if (right >= 0) {
			paintIcon(graphics, right, Screen.width - 14 - 2, Screen.height - 13 - 2);
		}
	}

	private static void paintIcon(Graphics graphics, int state, int x, int y) {
		graphics.setClip(x, y, 14, 13);
		// Bit 0 of state picks the column and the higher bits pick the row: state 3 shifts the
		// image 14 left and 13 up, so the clip shows that cell.
		graphics.drawImage(image, x - 14 * (state & 1), y - 13 * (state >> 1), 0);
	}

}
