package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: flat frames cut from one image, and animations made of
 * frames with a time and an offset each. Its data, "/LABEL.spr", holds three
 * tables (Screen.readTable): the frames {x, y, w, h, originX, originY}, the
 * animations {frame, ms, dx, dy, ...} and the points {anim, frame, x0, y0, x1, y1, ...}.
 * It draws on GameCanvas.graphics.
 */
public final class Sprite {
	public int[] widths, heights;
	public int[] frameCounts, animLength;
	public int[][][] anchorX, anchorY;
	public boolean[] flipped;
	private int[][] frames, anims;
	private Image image;

	public Sprite(String label, Image image) {
		this.image = image;
		try {
			InputStream in = GameCanvas.openResource("/" + label + ".spr");
			frames = Screen.readTable(in);
			anims = Screen.readTable(in);
			int[][] points = Screen.readTable(in);
			in.close();
			widths = new int[frames.length];
			heights = new int[frames.length];
			for (int i = 0; i < frames.length; i++) {
				widths[i] = frames[i][2];
				heights[i] = frames[i][3];
			}
			frameCounts = new int[anims.length];
			animLength = new int[anims.length];
			anchorX = new int[anims.length][][];
			anchorY = new int[anims.length][][];
			flipped = new boolean[anims.length];
			for (int a = 0; a < anims.length; a++) {
				frameCounts[a] = anims[a].length >> 2;
				for (int f = 0; f < frameCounts[a]; f++) {
					animLength[a] += anims[a][(f << 2) + 1];
				}
				anchorX[a] = new int[frameCounts[a]][0];
				anchorY[a] = new int[frameCounts[a]][0];
			}
			for (int p = 0; p < points.length; p++) {
				int[] row = points[p];
				int count = (row.length - 2) >> 1;
				anchorX[row[0]][row[1]] = new int[count];
				anchorY[row[0]][row[1]] = new int[count];
				for (int k = 0; k < count; k++) {
					anchorX[row[0]][row[1]][k] = row[2 + (k << 1)];
					anchorY[row[0]][row[1]][k] = row[3 + (k << 1)];
				}
			}
		} catch (IOException e) {
		}
	}

	public Image getImage() {
		return image;
	}

	/** Draws flat frame id with its origin at (x, y). */
	public void draw(int x, int y, int id) {
		int[] r = frames[id];
		blit(r, x - r[4], y - r[5], 0);
	}

	public void drawFrame(int x, int y, int anim, int frame) {
		drawFrame(x, y, anim, frame, 0);
	}

	/** Draws frame of anim at (x, y); transform 2 mirrors it, 1 turns it upside down. */
	public void drawFrame(int x, int y, int anim, int frame, int transform) {
		int i = frame << 2;
		int[] r = frames[anims[anim][i]];
		if (flipped[anim]) {
			transform ^= 2;
		}
		int dx = anims[anim][i + 2] - r[4];
		int dy = anims[anim][i + 3] - r[5];
		blit(r, (transform & 2) != 0 ? x - dx - r[2] : x + dx, (transform & 1) != 0 ? y - dy - r[3] : y + dy, transform);
	}

	private void blit(int[] r, int x, int y, int transform) {
		if (image != null && r[2] > 0 && r[3] > 0) {
			GameCanvas.graphics.drawRegion(image, r[0], r[1], r[2], r[3], transform, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** The frame of anim shown at ms, looping. */
	public int frameAt(int anim, int ms) {
		if (animLength[anim] <= 0) {
			return 0;
		}
		ms %= animLength[anim];
		if (ms < 0) {
			ms += animLength[anim];
		}
		int f = 0;
		while ((ms -= anims[anim][(f << 2) + 1]) >= 0) {
			f++;
		}
		return f;
	}

	/** The box {x1, y1, x2, y2} of a frame of anim, relative to its draw point. */
	public int[] boundsOf(int anim, int frame) {
		int i = frame << 2;
		int[] r = frames[anims[anim][i]];
		int x = anims[anim][i + 2] - r[4];
		int y = anims[anim][i + 3] - r[5];
		return new int[] { x, y, x + r[2], y + r[3] };
	}

	/** Point number point of a frame of anim, {x, y} from its draw point. */
	public int[] anchor(int anim, int frame, int point, int transform) {
		int x = anchorX[anim][frame][point];
		return new int[] { ((transform & 2) != 0) != flipped[anim] ? -x : x, anchorY[anim][frame][point] };
	}
}
