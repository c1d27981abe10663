package game;

import java.util.Random;

/** Integer maths: degrees in, values scaled by 1024 out; angles out in radians scaled by 1024 (pi = 3217). */
public final class MathUtil {
	private static Random rng = new Random();
	private static int[] sines;

	public static void init() {
		sines = new int[91];
		for (int d = 0; d <= 90; d++) {
			sines[d] = (int) (Math.sin(Math.toRadians(d)) * 1024 + 0.5);
		}
	}

	/** A random int from min up to, not including, max; min when the range is empty. */
	public static int random(int min, int max) {
		if (max <= min) {
			return min;
		}
		return min + rng.nextInt(max - min);
	}

	public static int sin(int deg) {
		if (sines == null) {
			init();
		}
		deg %= 360;
		if (deg < 0) {
			deg += 360;
		}
		if (deg <= 90) {
			return sines[deg];
		} else if (deg <= 180) {
			return sines[180 - deg];
		} else if (deg <= 270) {
			return -sines[deg - 180];
		}
		return -sines[360 - deg];
	}

	public static int cos(int deg) {
		return sin(deg + 90);
	}

	/** The angle of the point (x, y), as java.lang.Math.atan2(y, x) (CLDC has no atan2). */
	public static int atan2(int y, int x) {
		if (x == 0 && y == 0) {
			return 0;
		}
		double ax = Math.abs((double) x);
		double ay = Math.abs((double) y);
		double a = ax >= ay ? atan(ay / ax) : Math.PI / 2 - atan(ax / ay);
		if (x < 0) {
			a = Math.PI - a;
		}
		return (int) ((y < 0 ? -a : a) * 1024);
	}

	/** atan(z) for z in [0, 1], within 0.005 radians. */
	private static double atan(double z) {
		return z * (Math.PI / 4) + 0.273 * z * (1 - z);
	}

	public static int distance(int x1, int y1, int x2, int y2) {
		long dx = x2 - x1;
		long dy = y2 - y1;
		return (int) Math.sqrt(dx * dx + dy * dy);
	}
}
