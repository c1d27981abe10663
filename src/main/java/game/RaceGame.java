package game;

import javax.microedition.lcdui.Graphics;

public final class RaceGame extends ScrollLayer {
	private int state;
	private int lane = 1;
	private int speedX;
	private int maxSpeed = 330 * Screen.layoutWidth / 240;
	private int pushSpeed = 70 * Screen.layoutWidth / 240;
	private int rivalX;
	private int rivalY;
	private int rivalLane = 0;
	private int rivalSpeed = (210 + MathUtil.random(0, 40)) * Screen.layoutWidth / 240;
	private int rivalTick;
	private int stumble;
	private int finishX;
	private int[] obstacleX = new int[8];
	private int[] obstacleLane = new int[8];
	public int[][] animTable = {{0, 0}, {1, 0}, {1, 1}, {1, 2}, {2, 0}, {6, 0}, {11, 0}, {12, 0}};
	private static final int[] boards = {1, 1, 1, 6, 7, 8, 1, 0, 0, 3, 4, 5};

	public RaceGame() {
		this.levelType = 9;
		this.colTiles = new int[36];
		this.colOffsets = new int[36];
		for (int col = 0; col < this.colTiles.length; ++col) {
			this.colTiles[col] = col % 4 == 3 ? 2 : 0;
			this.colOffsets[col] = boards[col % boards.length];
		}

		// one puck every three columns or so, in a random lane
		for (int i = 0; i < this.obstacleX.length; ++i) {
			this.obstacleX[i] = (6 + i * 3 + MathUtil.random(0, 2) << 6) + 32;
			this.obstacleLane[i] = MathUtil.random(0, 3);
		}

		this.rowOffset = this.colTiles.length << 6;
		this.finishX = this.rowOffset - (Screen.width >> 1);
		this.setFixedPos(64 << 10, laneY(this.lane) << 10);
		this.rivalX = 64 << 10;
		this.rivalY = laneY(this.rivalLane) << 10;
		this.setEasing(0, 1024);
		this.wrapTiles = true;
		ScrollLayer.colorLow = 16711680;
		ScrollLayer.colorMid = 16776960;
		ScrollLayer.colorHigh = 65280;
		super.hudVisible = true;
		super.sceneTag = 65;
		this.onEnter();
		super.showRails = true;
		super.emptyInts = new int[]{1};
		super.label = "CHOK";
	}

	public final void onEnter() {
		super.stageNo = ScrollLayer.accelerated ? 106 : 118;
	}

	public final void initLayout() {
		super.backLayer = GameScreen.sequencer.sheets[6][0];
		super.frontLayer = GameScreen.sprites[0];
		super.slotIdx = 2000;
		super.initLayout();
		this.configureBar(1, Screen.centerX - 50 * Screen.scale / 240, FontManager.fontLineHeight[1] >> 1, 100, 0, 10);
	}

	private static int laneY(int lane) {
		return Screen.height - 50 + lane * 21;
	}

	public final void onTickA(int dt) {
		if (this.state == 0) {
			if (ScrollLayer.accelerated) {
				int tilt = Tuning.tilt[1] / 10;
				this.lane = tilt < -17 ? 0 : tilt > 17 ? 2 : 1;
			} else if (GameCanvas.consumeKey(1) && this.lane > 0) {
				--this.lane;
			} else if (GameCanvas.consumeKey(4) && this.lane < 2) {
				++this.lane;
			}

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
				if (this.obstacleLane[i] == this.lane && Math.abs(this.tileX - this.obstacleX[i]) < 12) {
					this.obstacleX[i] = -64;
					this.speedX /= 3;
					this.stumble = 500;
					this.setPose(3);
				}

				// the rival changes lane before a puck
				int ahead = this.obstacleX[i] - (this.rivalX >> 10);
				if (this.obstacleLane[i] == this.rivalLane && ahead > 0 && ahead < 64) {
					this.rivalLane = this.rivalLane != 1 ? 1 : MathUtil.random(0, 2) << 1;
				}
			}

			// running into the rival from behind
			int gap = (this.rivalX >> 10) - this.tileX;
			if (this.lane == this.rivalLane && gap > 0 && gap < 24 && this.speedX > this.rivalSpeed >> 1) {
				this.speedX = this.rivalSpeed >> 1;
			}

			this.rivalX += this.rivalSpeed * dt;
			super.stepBar(dt, this.speedX * 100 / this.maxSpeed, true);
		} else {
			this.rivalX += this.rivalSpeed * dt;
			this.rivalSpeed -= this.rivalSpeed * dt >> 9;
		}

		this.speedX -= this.speedX * dt >> (this.state == 0 ? 11 : 9);
		this.fixedX += this.speedX * dt;
		this.fixedY += (laneY(this.lane) << 10) - this.fixedY >> 2;
		this.rivalY += (laneY(this.rivalLane) << 10) - this.rivalY >> 2;
		this.syncTile();
		this.phaseB += dt;
		this.rivalTick += dt;
		this.setEasing(this.tileX - Screen.originX, 1024);
		if (this.state == 0 && (this.tileX >= this.finishX || this.rivalX >> 10 >= this.finishX)) {
			this.state = 1;
			super.hudVisible = false;
			if (this.tileX >= this.rivalX >> 10) {
				this.setPose(MathUtil.random(6, 10));
				super.setAnimation(ScrollLayer.stateC, 16777215);
				super.paused = true;
			} else {
				this.setPose(MathUtil.random(10, 14));
				super.setAnimation(ScrollLayer.stateD, 16777215);
				super.paused = false;
			}

			GameScreen.setState(7);
		}
	}

	public final void paintOverlay(Graphics graphics) {
		graphics.setColor(16711680);
		graphics.fillRect(this.finishX - 1, Screen.height - 62, 3, 62);
		for (int i = 0; i < this.obstacleX.length; ++i) {
			this.backLayer.draw(this.obstacleX[i], laneY(this.obstacleLane[i]), 8);
		}

		ScrollLayer.drawBar(graphics, 9154530, this.tileX, this.tileY, 32, 0, 1, 1);
		ScrollLayer.drawBar(graphics, 9154530, this.rivalX >> 10, this.rivalY >> 10, 32, 0, 1, 1);
		if (this.rivalY <= this.fixedY) {
			this.paintRival();
		}

		super.frontLayer.flipped[super.scrollStep] = false;
		super.phaseA = super.frontLayer.frameAt(super.scrollStep, super.phaseB);
		super.frontLayer.drawFrame(this.tileX, this.tileY, super.scrollStep, super.phaseA);
		if (this.rivalY > this.fixedY) {
			this.paintRival();
		}
	}

	private void paintRival() {
		super.frontLayer.flipped[4] = false;
		super.frontLayer.drawFrame(this.rivalX >> 10, this.rivalY >> 10, 4, super.frontLayer.frameAt(4, this.rivalTick));
	}

	private void setPose(int pose) {
		if (this.scrollStep != pose) {
			this.scrollStep = pose;
			this.phaseB = 0;
		}
	}
}
