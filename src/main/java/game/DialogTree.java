package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class DialogTree implements Scene {

	private static boolean looping = true;
	public static int currentNode;
	public static int currentEdge;
	public static int status;

	private static int nodeCount;

	public static int[][] children;
	public static int[][] nodeData;
	public static int[][] nodeFlags;

	public int lastKind;

	public int getKind() {
		return 0;
	}

	protected int getIndex() {
		return 0;
	}

	protected boolean canEnter(int node, int edge, int value) {
		return true;
	}

	protected boolean canSelect(int fromNode, int toNode) {
		return true;
	}

	public void tick(long elapsed) {
	}

	public void onLeave() {
	}

	public final void activate() {
		status = 2;
		getKind();
	}

	public final void deactivate() {
		onLeave();
	}

	public final int update(int elapsed) {
		lastKind = getIndex();
		if (lastKind != 0)
			move(lastKind, currentNode, currentEdge);
		tick(elapsed);
		return status;
	}

	private static int countEnabled(int node) {
		int count = 0;
		for (int edge = 0; children[node] != null
				&& edge < children[node].length; edge++) {
			if ((children[node][edge] & 0x40000000) == 0)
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
			int parent = nodeData[node][5] & 0xffff;
			int parentEdge = nodeData[node][5] >> 16;
			if (((nodeData[parent][4] & 0x1) != 0 || countEnabled(parent) > 1)
					&& (nodeData[parent][4] & 0x2) == 0) {
				if (canSelect(currentNode, parent)) {
					currentNode = parent;
					currentEdge = parentEdge;
				}
			} else
				move(1, parent, parentEdge);
		}
			break;
		case 2:
			if ((children[node][edge] & 0x80000000) == 0
					&& canEnter(node, edge, children[node][edge])) {
				if (nodeFlags[node][edge] < 0
						|| nodeFlags[node][edge] >= nodeCount)
					return;
				currentNode = nodeFlags[node][edge];
				if (currentNode >= 38 && currentNode <= 40
						|| currentNode >= 49 && currentNode <= 60)
					currentNode = 41;
				currentEdge = nodeData[currentNode][2];
				if (currentNode == 0)
					nodeData[0][5] = 61;
				else
					nodeData[currentNode][5] = node | edge << 16;
				int target = nodeFlags[node][edge];
				if ((nodeData[target][4] & 0x1) == 0
						&& countEnabled(target) == 1
						|| (nodeData[target][4] & 0x2) != 0)
					move(2, currentNode, currentEdge);
			}
			break;
		case 3:
			if (edge == children[currentNode].length - 1) {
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
					edge = (char) (children[currentNode].length - 1);
				else
					return;
			} else
				edge = edge - 1;
			select(4, edge);
			break;
		}
	}

	private final void select(int action, int edge) {
		if ((children[currentNode][edge] & 0x40000000) == 0
				&& (children[currentNode][edge] & 0x80000000) == 0)
			currentEdge = edge;
		else
			move(action, currentNode, edge);
	}

	public static void load(String path) {
		try {
			InputStream inputstream;
			nodeData = Screen.readTable(inputstream = GameCanvas.openResource(path));
			children = Screen.readTable(inputstream);
			nodeFlags = Screen.readTable(inputstream);
			inputstream.close();
			nodeCount = children.length;
		} catch (IOException ioexception) {
		}
	}

	public static int targetOf(int node) {
		return nodeData[node][5] & 0xffff;
	}

	public static void releaseData() {
		Screen.releaseTable(children);
		Screen.releaseTable(nodeData);
		Screen.releaseTable(nodeFlags);
		children = null;
		nodeData = null;
		nodeFlags = null;
	}

}
