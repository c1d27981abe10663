package game;

/**
 * A moving body: a position in fixed point (<<10) and in pixels, a velocity
 * in fixed point per 16 ms, gravity and a bounce on the floor of its limits.
 * RaceLevel and RunnerLevel keep their own velocity scale and never call update.
 */
public final class Tween {
	public int fixedX, fixedY;
	public int screenX, screenY;
	public int velX, velY;
	public int gravity;
	/** bounce factor on the floor, in 1/1024 */
	public int damping;
	/** added to ticks per 16 ms */
	public int spin;
	public int ticks;
	public int state;
	public boolean active;
	public boolean landed;
	public int width, height;
	/** the floor, in pixels; none until setLimits */
	private int maxY = Integer.MAX_VALUE;
	private int bottom;

	/** The world rectangle, in pixels; bodies bounce on its floor. */
	public void setLimits(int minX, int minY, int maxX, int maxY) {
		this.maxY = maxY;
	}

	/** The collision box, in pixels relative to the position. */
	public void setBounds(int left, int top, int right, int bottom) {
		this.bottom = bottom;
	}

	public void setPos(int x, int y) {
		screenX = x;
		screenY = y;
		fixedX = x << 10;
		fixedY = y << 10;
	}

	public void setFixedPos(int x, int y) {
		fixedX = x;
		fixedY = y;
		syncPosition();
	}

	public void syncPosition() {
		screenX = fixedX >> 10;
		screenY = fixedY >> 10;
	}

	public void update(int dt) {
		velY += gravity * dt >> 4;
		fixedX += velX * dt >> 4;
		fixedY += velY * dt >> 4;
		if (velY > 0 && maxY != Integer.MAX_VALUE && (fixedY >> 10) + bottom > maxY) {
			fixedY = (maxY - bottom) << 10;
			velY = -(velY * damping) >> 10;
			landed = true;
		}
		ticks += spin * dt >> 4;
		syncPosition();
	}

	/** Stops the body where it is. */
	public void reset() {
		velX = velY = 0;
		spin = 0;
		landed = false;
	}
}
