package game;

/**
 * Stand-in for the accelerometer (a device): the tilt readings, x then y.
 * Nothing reads a sensor here, so they stay at rest.
 */
public final class Tuning {
	public static int[] tilt = new int[2];
}
