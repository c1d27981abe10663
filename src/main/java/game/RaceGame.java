/*
 * A side-scrolling race across three lanes against one computer rival. The player gains speed by
 * repeated key presses, changes lane by keys or by tilt, and stumbles on pucks set in the lanes.
 * Positions are kept in 1/1024 pixel (fixedX, rivalX), and each frame a speed times dt is added to
 * them. updatePlay runs the race while state is 0; when either runner passes finishX it picks the
 * winner and sets state 1, and from then on it only lets both coast to a stop. paintOverlay draws
 * the finish line, the pucks, the shadows and both runners in depth order.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class RaceGame extends ScrollLayer {
	/**
	 * 0 while racing, 1 once a runner has reached the finish.
	 */
	private int state;
	private int lane = 1;
	private int speedX;
	/**
	 * Speeds scale with layoutWidth; at 240 the cap is 330 and each push adds 70, so five pushes
	 * from rest reach the cap.
	 */
	private int maxSpeed = 330 * Screen.layoutWidth / 240;
	private int pushSpeed = 70 * Screen.layoutWidth / 240;
	private int rivalX;
	private int rivalY;
	private int rivalLane = 0;
	/**
	 * The rival's pace, 210 to 249 at layoutWidth 240, stays below the player's cap, so hard
	 * pushing can beat it.
	 */
	private int rivalSpeed = (210 + MathUtil.random(0, 40)) * Screen.layoutWidth / 240;
	private int rivalTick;
	private int stumble;
	private int finishX;
	private int[] obstacleX = new int[8];
	private int[] obstacleLane = new int[8];
	public int[][] sheetTable = {{0, 0}, {1, 0}, {1, 1}, {1, 2}, {2, 0}, {6, 0}, {11, 0}, {12, 0}};
	private static final int[] boards = {1, 1, 1, 6, 7, 8, 1, 0, 0, 3, 4, 5};

	public RaceGame() {
		this.levelType = 9;
		this.fieldTiles = new int[36];
		this.baseTiles = new int[36];
		for (int col = 0; col < this.fieldTiles.length; ++col) {
			this.fieldTiles[col] = col % 4 == 3 ? 2 : 0;
			this.baseTiles[col] = boards[col % boards.length];
		}

		// one puck every three columns or so, in a random lane
		for (int i = 0; i < this.obstacleX.length; ++i) {
			// '+' binds before '<<', so this is the centre of a 64-pixel column: i 0 with a random
			// 1 gives (7 << 6) + 32 = 480.
			this.obstacleX[i] = (6 + i * 3 + MathUtil.random(0, 2) << 6) + 32;
			this.obstacleLane[i] = MathUtil.random(0, 3);
		}

		this.levelWidth = this.fieldTiles.length << 6;
		// Half a screen before the level's end, so the camera still has ground to show past the
		// line.
		this.finishX = this.levelWidth - (Screen.width >> 1);
		this.setFixedPos(64 << 10, laneY(this.lane) << 10);
		this.rivalX = 64 << 10;
		this.rivalY = laneY(this.rivalLane) << 10;
		this.setCameraX(0, 1024);
		this.indoor = true;
		ScrollLayer.colorLow = 16711680;
		ScrollLayer.colorMid = 16776960;
		ScrollLayer.colorHigh = 65280;
		super.hudVisible = true;
		super.titleText = 65;
		this.updateHelpText();
		super.showRails = true;
		super.characters = new int[]{1};
		super.characterLabel = "CHOK";
	}

	public final void updateHelpText() {
		super.helpText = ScrollLayer.accelerated ? 106 : 118;
	}

	public final void initLayout() {
		super.fieldSprite = GameScreen.sequencer.sheets[6][0];
		super.playerSprite = GameScreen.sprites[0];
		super.hintTime = 2000;
		super.initLayout();
		this.configureBar(1, Screen.centerX - 50 * Screen.layoutWidth / 240, FontManager.fontLineHeight[1] >> 1, 100, 0, 10);
	}

	private static int laneY(int lane) {
		// Lanes lie 21 pixels apart near the bottom: height - 50, height - 29 and height - 8.
		return Screen.height - 50 + lane * 21;
	}

	public final void updatePlay(int dt) {
		if (this.state == 0) {
			if (ScrollLayer.accelerated) {
				// tilt / 10 below -17 picks lane 0 and above 17 picks lane 2; anything between
				// gives the middle lane.
				int tilt = Tuning.tilt[1] / 10;
				this.lane = tilt < -17 ? 0 : tilt > 17 ? 2 : 1;
			} else if (GameCanvas.consumeKey(1) && this.lane > 0) {
				--this.lane;
			} else if (GameCanvas.consumeKey(4) && this.lane < 2) {
				++this.lane;
			}

			// The non-short-circuit '|' consumes both keys in the same frame, so a press of the
			// second key is not left over to count on the next frame.
			if ((GameCanvas.consumeKey(16) | GameCanvas.consumeKey(2)) && this.stumble <= 0) {
				this.speedX += this.pushSpeed;
				if (this.speedX > this.maxSpeed) {
					this.speedX = this.maxSpeed;
				}
			}

			if (this.stumble > 0) {
				this.stumble -= dt;
				if (this.stumble <= 0) {
					this.setPose(0);
				}
			}

			// a puck in the player's lane: knocked away, the player stumbles
			for (int i = 0; i < this.obstacleX.length; ++i) {
				if (this.obstacleLane[i] == this.lane && Math.abs(this.screenX - this.obstacleX[i]) < 12) {
					// Moved off the field, so the same puck cannot hit again.
					this.obstacleX[i] = -64;
					this.speedX /= 3;
					this.stumble = 500;
					this.setPose(3);
				}

				// the rival changes lane before a puck
				int ahead = this.obstacleX[i] - (this.rivalX >> 10);
				if (this.obstacleLane[i] == this.rivalLane && ahead > 0 && ahead < 64) {
					// From an outer lane the rival goes to the middle; from the middle, random(0,
					// 2) << 1 sends it to lane 0 or 2.
					this.rivalLane = this.rivalLane != 1 ? 1 : MathUtil.random(0, 2) << 1;
				}
			}

			// running into the rival from behind
			int gap = (this.rivalX >> 10) - this.screenX;
			// Catching the rival from behind within 24 pixels holds the player to half the rival's
			// speed.
			if (this.lane == this.rivalLane && gap > 0 && gap < 24 && this.speedX > this.rivalSpeed >> 1) {
				this.speedX = this.rivalSpeed >> 1;
			}

			this.rivalX += this.rivalSpeed * dt;
			super.stepBar(dt, this.speedX * 100 / this.maxSpeed, true);
		} else {
			this.rivalX += this.rivalSpeed * dt;
			// Coasting after the finish: (speed * dt) >> 9 takes 1/16 off per 32 ms frame.
			this.rivalSpeed -= this.rivalSpeed * dt >> 9;
		}

		// Friction: at dt 32, 1/64 of the speed is lost per frame while racing and 1/16 after the
		// finish.
		this.speedX -= this.speedX * dt >> (this.state == 0 ? 11 : 9);
		this.fixedX += this.speedX * dt;
		// Moves a quarter of the remaining distance to the lane each frame; this easing is not
		// scaled by dt.
		this.fixedY += (laneY(this.lane) << 10) - this.fixedY >> 2;
		this.rivalY += (laneY(this.rivalLane) << 10) - this.rivalY >> 2;
		this.syncScreenPos();
		this.playerAnimTime += dt;
		this.rivalTick += dt;
		this.setCameraX(this.screenX - Screen.originX, 1024);
		if (this.state == 0 && (this.screenX >= this.finishX || this.rivalX >> 10 >= this.finishX)) {
			this.state = 1;
			super.hudVisible = false;
			// A tie goes to the player; winning poses are 6 to 9 and losing ones 10 to 13.
			if (this.screenX >= this.rivalX >> 10) {
				this.setPose(MathUtil.random(6, 10));
				super.setCrowd(ScrollLayer.crowdWon, 16777215);
				super.won = true;
			} else {
				this.setPose(MathUtil.random(10, 14));
				super.setCrowd(ScrollLayer.crowdLost, 16777215);
				super.won = false;
			}

			GameScreen.setState(7);
		}
	}

	public final void paintOverlay(Graphics graphics) {
		graphics.setColor(16711680);
		graphics.fillRect(this.finishX - 1, Screen.height - 62, 3, 62);
		for (int i = 0; i < this.obstacleX.length; ++i) {
			this.fieldSprite.draw(this.obstacleX[i], laneY(this.obstacleLane[i]), 8);
		}

		ScrollLayer.drawShadow(graphics, 9154530, this.screenX, this.screenY, 32, 0, 1, 1);
		ScrollLayer.drawShadow(graphics, 9154530, this.rivalX >> 10, this.rivalY >> 10, 32, 0, 1, 1);
		// The runner higher on screen is drawn first, so the lower, nearer one overlaps it.
		if (this.rivalY <= this.fixedY) {
			this.paintRival();
		}

		super.playerSprite.flipped[super.playerAnim] = false;
		super.playerFrame = super.playerSprite.frameAt(super.playerAnim, super.playerAnimTime);
		super.playerSprite.drawFrame(this.screenX, this.screenY, super.playerAnim, super.playerFrame);
		if (this.rivalY > this.fixedY) {
			this.paintRival();
		}
	}

	private void paintRival() {
		super.playerSprite.flipped[4] = false;
		super.playerSprite.drawFrame(this.rivalX >> 10, this.rivalY >> 10, 4, super.playerSprite.frameAt(4, this.rivalTick));
	}

	private void setPose(int pose) {
		// Restarts the clock only on a new pose, so a pose set again keeps playing from where it
		// was.
		if (this.playerAnim != pose) {
			this.playerAnim = pose;
			this.playerAnimTime = 0;
		}
	}
}
