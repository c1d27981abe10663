/*
 * Navigates a menu tree held in three static integer tables: nodes holds per-node flag words, a
 * default edge and a packed parent link; items holds per-edge flag words; and targets maps each
 * edge to a child node. update asks readAction for an action and passes it to move, which backs
 * up, enters a child or steps the selection. select and recursive move calls skip flagged items
 * and pass through nodes that offer no real choice. load must fill the tables before any move.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class DialogTree implements Scene {

	private static boolean looping = true;
	public static int currentNode;
	public static int currentEdge;
	public static int nextScene;

	private static int nodeCount;

	public static int[][] items;
	public static int[][] nodes;
	public static int[][] targets;

	public int lastAction;

	public int enter() {
		return 0;
	}

	protected int readAction() {
		return 0;
	}

	protected boolean canEnter(int node, int edge, int value) {
		return true;
	}

	protected boolean canGoBack(int fromNode, int toNode) {
		return true;
	}

	public void tick(long elapsed) {
	}

	public void onLeave() {
	}

	public final void activate() {
		nextScene = 2;
		enter();
	}

	public final void deactivate() {
		onLeave();
	}

	public final int update(int elapsed) {
		lastAction = readAction();
		if (lastAction != 0)
			move(lastAction, currentNode, currentEdge);
		tick(elapsed);
		return nextScene;
	}

	private static int countEnabled(int node) {
		int count = 0;
		// A node whose items row is null counts as zero; items with bit 30 set are not counted.
		for (int edge = 0; items[node] != null
				&& edge < items[node].length; edge++) {
			if ((items[node][edge] & 0x40000000) == 0)
				count++;
		}
		return count;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void paint(Graphics graphics) {
	}

	public final void move(int action, int node, int edge) {
		switch (action) {
		case 1: {
			int parent = nodes[node][5] & 0xffff;
			// The parent link packs the node in the low 16 bits and the edge above them: node 7,
			// edge 3 is stored as 196615.
			int parentEdge = nodes[node][5] >> 16;
			// The parent is shown only if it has bit 0 set or more than one counted item, and
			// lacks bit 1; otherwise backing up continues to its own parent.
			if (((nodes[parent][4] & 0x1) != 0 || countEnabled(parent) > 1)
					&& (nodes[parent][4] & 0x2) == 0) {
				if (canGoBack(currentNode, parent)) {
					currentNode = parent;
					currentEdge = parentEdge;
				}
			} else
				move(1, parent, parentEdge);
		}
			break;
		case 2:
			if ((items[node][edge] & 0x80000000) == 0
					&& canEnter(node, edge, items[node][edge])) {
				if (targets[node][edge] < 0
						|| targets[node][edge] >= nodeCount)
					return;
				currentNode = targets[node][edge];
				// Targets 38 to 40 and 49 to 60 all open node 41 instead.
				if (currentNode >= 38 && currentNode <= 40
						|| currentNode >= 49 && currentNode <= 60)
					currentNode = 41;
				currentEdge = nodes[currentNode][2];
				if (currentNode == 0)
					nodes[0][5] = 61;
				else
					nodes[currentNode][5] = node | edge << 16;
				int target = targets[node][edge];
				// A target with exactly one counted item and no bit 0, or with bit 1 set, is
				// passed through by entering its current edge at once.
				if ((nodes[target][4] & 0x1) == 0
						&& countEnabled(target) == 1
						|| (nodes[target][4] & 0x2) != 0)
					move(2, currentNode, currentEdge);
			}
			break;
		case 3:
			// looping is never changed here, so stepping past either end wraps around.
			if (edge == items[currentNode].length - 1) {
				if (looping)
					edge = 0;
				else
					return;
			} else
				edge = edge + 1;
			select(3, edge);
			break;
		case 4:
			if (edge == 0) {
				if (looping)
					edge = items[currentNode].length - 1;
				else
					return;
			} else
				edge = edge - 1;
			select(4, edge);
			break;
		}
	}

	private final void select(int action, int edge) {
		// Items with bit 30 or bit 31 set are skipped by stepping again in the same direction.
		if ((items[currentNode][edge] & 0x40000000) == 0
				&& (items[currentNode][edge] & 0x80000000) == 0)
			currentEdge = edge;
		else
			move(action, currentNode, edge);
	}

	public static void load(String path) {
		try {
			InputStream inputstream;
			nodes = Screen.readTable(inputstream = GameCanvas.openResource(path));
			items = Screen.readTable(inputstream);
			targets = Screen.readTable(inputstream);
			inputstream.close();
			// An IOException is caught and ignored, so nodeCount keeps its earlier value.
			nodeCount = items.length;
		} catch (IOException ioexception) {
		}
	}

	public static int parentOf(int node) {
		return nodes[node][5] & 0xffff;
	}

	public static void releaseData() {
		Screen.releaseTable(items);
		Screen.releaseTable(nodes);
		Screen.releaseTable(targets);
		items = null;
		nodes = null;
		targets = null;
	}

}
