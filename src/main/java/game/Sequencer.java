package game;

/**
 * Loads the sheets of a minigame's {group, index} table, one each step, into
 * sheets[group][index]; sheets no longer listed are let go.
 */
public final class Sequencer {
	public Sprite[][] sheets;
	private String[] names;
	private int[][] pairs = new int[0][];
	private int step;

	/** names[group] names the frame data and images of each group ("/NAMEindex.png"). */
	public static Sequencer create(String[] names, String[] unused, int groups) {
		Sequencer sequencer = new Sequencer();
		sequencer.names = names;
		sequencer.sheets = new Sprite[groups][3];
		return sequencer;
	}

	public void setSequence(int[][] pairs) {
		for (int g = 0; g < sheets.length; g++) {
			for (int i = 0; i < sheets[g].length; i++) {
				boolean listed = false;
				for (int p = 0; p < pairs.length; p++) {
					listed |= pairs[p][0] == g && pairs[p][1] == i;
				}
				if (!listed) {
					sheets[g][i] = null;
				}
			}
		}
		this.pairs = pairs;
		step = 0;
	}

	public void start() {
		step = 0;
	}

	public void stop() {
		step = pairs.length;
	}

	/** Loads the next sheet; returns how much of the table is loaded, in percent. */
	public int advance(int delta) {
		if (step < pairs.length) {
			int g = pairs[step][0];
			int i = pairs[step][1];
			if (sheets[g][i] == null) {
				sheets[g][i] = Painter.createSprite(names[g], Painter.loadImage(names[g], i), i);
			}
			step++;
		}
		return pairs.length == 0 ? 100 : step * 100 / pairs.length;
	}
}
