package game;

import javax.microedition.lcdui.Graphics;

public final class RunnerLevel extends ScrollLayer {
	private int edgeMargin;
	private int phaseTimer;
	private int state;
	private int scrollSpeed = 3500;
	private int trackOffset = 184320 - scrollSpeed;
	private int spriteOffset;
	private int baseOffset;
	private int xFixed;
	private int yFixed;
	private int xPixel;
	private int stage;
	private int frame;
	private int animTick2;
	private int velocityX;
	private boolean collided = false;
	private int lastSlope;
	private int soundPrev;
	private int phase;
	public int[][] spawnTable = {{0, 0}, {1, 0}, {1, 1}, {1, 2}, {2, 0}, {6, 0}, {11, 0}, {12, 0}};
	private static int startMarker;
	private static int checkpointMarker;
	private static int targetX3;
	private static int goalX;
	private static int finishX;
	private static int timeLimit = 3000;

	public RunnerLevel() {
		this.levelType = 8;
		this.colTiles = new int[]{0, 0, 0, 0, 1, 0, 0, 2, 0, 0, 0, 2, 0, 0, 2, 0, 0, 2, 0, 0, 0, 2, 0, 0, 2, 0, 0, 2, 0, 0, 0, 2, 0,
				0, 2, 0, 0, 2, 3, 4, 26, 0, 12, 0, 5, 0, 0, 2, 0, 0};
		this.colOffsets = new int[]{1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 1, 1, 1, 6, 7, 8, 1, 1, 1, 0, 0, 0, 3, 4, 5, 0, 0, 0, 1, 1, 1, 6, 7,
				8, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0};

		// markers are encoded in the tile values: +20 checkpoint, +10 start, 5 target, 1 goal, 6 finish
		for (int col = 0; col < this.colTiles.length; ++col) {
			if (this.colTiles[col] >= 20) {
				this.colTiles[col] -= 20;
				checkpointMarker = col << 6;
			}

			if (this.colTiles[col] >= 10) {
				this.colTiles[col] -= 10;
				startMarker = col << 6;
			}

			if (this.colTiles[col] == 5) {
				targetX3 = (col << 6) + 32;
			} else if (this.colTiles[col] == 1) {
				goalX = (col << 6) + 32;
			} else if (this.colTiles[col] == 6) {
				finishX = (col << 6) + 32;
				this.colTiles[col] = 0;
			}
		}

		this.setState(0);
		this.fixedX = -131072;
		this.fixedY = Screen.height - 29 << 10;
		this.phaseC = 225280;
		this.cellW = 0;
		this.cellH = 1;
		this.syncTile();
		this.xFixed = startMarker << 10;
		this.yFixed = Screen.height - 29 << 10;
		this.stage = 4;
		this.phase = 0;
		this.xPixel = this.xFixed >> 10;
		this.rowOffset = this.colTiles.length << 6;
		this.setEasing(-128, 1024);
		this.wrapTiles = true;
		this.edgeMargin = 58;
		super.tween.fixedX = goalX << 10;
		super.tween.fixedY = Screen.height - 29 << 10;
		super.tween.velX = 0;
		super.tween.velY = 0;
		super.tween.syncPosition();
		configureBar(1, Screen.centerX - 36, Screen.height - ScrollLayer.lineHeight - ScrollLayer.lineHeight / 6,
				100 - 100 / (ScrollLayer.accelerated ? 6 : 4), 0, 10);
		ScrollLayer.colorLow = 16711680;
		ScrollLayer.colorMid = 16776960;
		ScrollLayer.colorHigh = 65280;
		super.hudVisible = false;
		super.sheetOffset = 0;
		super.sceneTag = 74;
		this.onEnter();
		super.showRails = true;
		super.emptyInts = new int[]{1};
		super.label = "CHOK";
	}

	public final void onEnter() {
		super.stageNo = ScrollLayer.accelerated ? 108 : 117;
	}

	public final void initLayout() {
		super.backLayer = GameScreen.sequencer.sheets[6][0];
		super.frontLayer = GameScreen.sprites[0];
		this.baseOffset = super.frontLayer.anchorX[super.scrollStep][0][4];
		super.slotIdx = 2000;
		super.initLayout();
	}

	private void setState(int newState) {
		switch (newState) {
		case 0:
			this.setPose(0);
			break;
		case 1:
			super.tween.velX = super.phaseC;
			this.setPose(1);
			super.sheetOffset = timeLimit;
			break;
		case 2:
			super.tween.velX = super.phaseC * 120 / 100;
			if (!super.barFlag) {
				super.paused = false;
			}

			super.barDone = true;
			if (MathUtil.random(0, 2) != 0 && super.paused) {
				this.state = 5;
				break;
			}

			this.state = 2;
			super.cellW = -35200;
			break;
		case 3:
			super.barDone = true;
			this.state = 6;
			this.phase = 3;
			break;
		case 4:
			if (super.paused) {
				super.setAnimation(ScrollLayer.stateC, 16777215);
			} else {
				super.setAnimation(ScrollLayer.stateD, 16777215);
			}

			GameScreen.setState(7);
			break;
		default:
			break;
		}

		super.speed = newState;
	}

	public final void onTickA(int dt) {
		if (super.sheetOffset > 0) {
			int drain = timeLimit - super.sheetOffset >> 7;
			if (drain < dt) {
				drain = dt;
			}

			super.sheetOffset -= drain;
			int scaled = dt * (timeLimit - super.sheetOffset) / timeLimit;
			if (scaled < dt >> 3) {
				scaled = dt >> 3;
			}

			dt = scaled;
		}

		int[] tilt = null;
		if (ScrollLayer.accelerated) {
			tilt = Tuning.tilt;
		}

		this.fixedX += (this.phaseC >> 10) * dt;
		this.fixedY += (this.cellW >> 10) * dt;
		this.phaseB += dt;
		switch (this.state) {
		case 0:
			if (this.tileX > goalX - 30) {
				this.cellW = 35200;
				this.state = 1;
				if (ScrollLayer.accelerated) {
					this.soundPrev = tilt[1];
				}

				super.hudVisible = true;
			}

			this.spriteOffset = super.frontLayer.anchor(super.scrollStep, super.phaseA, 4, 0)[0] - this.baseOffset;
			break;
		case 1: {
			if (ScrollLayer.accelerated) {
				tilt[1] -= this.soundPrev;
			}

			this.phaseTimer -= dt;
			if (this.phaseTimer <= 0) {
				this.phaseC -= 1024;
				this.phaseTimer = 300;
			}

			boolean steering = false;
			boolean withSlope = false;
			this.trackOffset += this.scrollSpeed * dt >> 4;
			int wave = MathUtil.sin(this.trackOffset >> 10) * 22;
			int slope = wave - MathUtil.sin(this.trackOffset - this.scrollSpeed >> 10) * 22;
			if (this.lastSlope < 0 && slope >= 0 || this.lastSlope > 0 && slope <= 0) {
				this.collided = false;
			}

			this.lastSlope = slope;
			if (!ScrollLayer.accelerated) {
				if (GameCanvas.consumeKey(1) && this.tileX > 0) {
					steering = true;
					withSlope = slope <= 0;
				} else if (GameCanvas.consumeKey(4) && this.tileX <= this.rowOffset) {
					steering = true;
					withSlope = slope >= 0;
				}
			}

			if (this.speed == 1) {
				this.scrollSpeed >>= 1;
			}

			this.fixedY = (Screen.height - 29 << 10) + wave;
			if (!ScrollLayer.accelerated) {
				if (steering) {
					if (withSlope && !this.collided) {
						if (97 * (this.phaseC >> 10) / 366 - 16 < 100) {
							this.phaseC += 48810;
							this.scrollSpeed = this.scrollSpeed * 135 >> 7;
							this.setAnimation(ScrollLayer.stateB, 1000);
							this.collided = true;
						}
					} else if (97 * (this.phaseC >> 10) / 366 - 16 > 0 && this.scrollSpeed > 2100) {
						this.phaseC -= 7509;
						this.scrollSpeed = this.scrollSpeed * 125 >> 7;
						this.setAnimation(0, 16777215);
						this.collided = true;
					}
				}
			} else if (tilt[1] / 10 < -17) {
				if (this.tileX > 0) {
					this.phaseC += 2252;
					this.scrollSpeed = this.scrollSpeed * 1009 / 1000;
				} else {
					this.phaseC -= 4505;
					this.scrollSpeed = this.scrollSpeed * 995 / 1000;
				}
			} else if (tilt[1] / 10 > 17) {
				if (this.tileX <= this.rowOffset) {
					this.phaseC += 2252;
					this.scrollSpeed = this.scrollSpeed * 1009 / 1000;
				} else {
					this.phaseC -= 4505;
					this.scrollSpeed = this.scrollSpeed * 995 / 1000;
				}
			}

			this.spriteOffset = super.frontLayer.anchor(super.scrollStep, super.phaseA, 4, 0)[0] - this.baseOffset;
			if (!this.collided) {
				if (super.barFlag) {
					this.setTarget(8192, 1000, this.tileX + (this.heightA >> 1), Screen.height - 29, false);
					break;
				}

				if (slope > 0) {
					this.setTarget(65536, 1000, this.tileX + (this.heightA >> 1), Screen.height - 29 - 10 + 10, false);
					break;
				}

				this.setTarget(1024, 1000, this.tileX + (this.heightA >> 1), Screen.height - 29 - 10 - 10, false);
				break;
			}

			this.clearPending();
			break;
		}
		case 2:
			if (this.tileY < Screen.height - 58) {
				this.cellW = 0;
				this.fixedY = Screen.height - 58 << 10;
			} else if (this.tileY > Screen.height) {
				this.cellW = 0;
				this.fixedY = Screen.height << 10;
			}

			this.syncTile();
			if (this.tileX > this.rowOffset) {
				this.state = 3;
			}
			break;
		case 3: {
			this.syncTile();
			this.cellW = 348480;
			int[] frameBox = this.backLayer.boundsOf(3, 0);
			if (this.tileY > Screen.height + (frameBox[3] >> 1)) {
				this.fixedY = Screen.height + (frameBox[3] >> 1) << 10;
			}

			this.cellH = this.tileX < targetX3 ? 1 : 3;
			int distance;
			if ((distance = Math.abs(this.tileX - targetX3)) < 64) {
				this.setPose(2);
			}

			this.tileX -= (this.tileX - targetX3) / 10;
			this.fixedX = this.tileX << 10;
			this.phaseC = 0;
			if (this.scrollStep == 2) {
				if (this.phaseC == 0 && super.frontLayer.animLength[super.scrollStep] < super.phaseB) {
					if (super.paused) {
						this.setPose(MathUtil.random(6, 10));
					} else {
						this.setPose(MathUtil.random(10, 14));
					}

					this.state = 4;
					this.phaseC = 0;
					this.cellW = 0;
				}
			} else if (this.cellH == 3) {
				this.phaseC = -22528 * (distance < 192 ? 10 : 15);
			} else {
				this.phaseC = 22528 * (distance < 192 ? 10 : 15);
			}

			this.syncTile();
			break;
		}
		case 5:
			if (this.tileY < Screen.height - 58) {
				this.fixedY = Screen.height - 58 << 10;
			} else if (this.tileY > Screen.height) {
				this.fixedY = Screen.height << 10;
			}

			this.syncTile();
			this.phaseC = this.phaseC * 90 / 105;
			if (this.phaseB > 3000) {
				this.state = 3;
				this.setPose(0);
			}
			break;
		case 6:
			super.tween.fixedX = this.fixedX + 30720;
			super.tween.fixedY = this.fixedY;
			super.tween.syncPosition();
			if (this.cellW < 0 && this.tileY < Screen.height - this.edgeMargin || this.cellW > 0 && this.tileY > Screen.height - (58 - this.edgeMargin)) {
				this.cellW = -this.cellW;
			}
			break;
		case 7:
			this.phaseC = this.phaseC * 80 / 105;
			break;
		default:
			break;
		}

		this.syncTile();
		if (this.xPixel > targetX3) {
			this.velocityX = 0;
		}

		this.xFixed += (this.velocityX >> 10) * dt;
		this.xPixel = this.xFixed >> 10;
		switch (this.phase) {
		case 0:
			if (this.tileX > checkpointMarker && this.velocityX == 0 && this.xPixel < targetX3 || this.speed == 2) {
				this.velocityX = this.phaseC * 10 / 11;
				this.phase = 1;
			}
			break;
		case 1:
		case 3:
			this.velocityX = this.velocityX * 100 / 105;
			if (this.velocityX < 10560) {
				this.velocityX = 10560;
			}

			if (this.xPixel > targetX3 - 32) {
				this.velocityX = 0;
				this.xFixed = targetX3 - 32 << 10;
				this.xPixel = this.xFixed >> 10;
				this.phase = 2;
			}
			break;
		case 4:
			this.velocityX = this.velocityX * 80 / 105;
			break;
		default:
			break;
		}

		this.animTick2 += dt;
		super.tween.fixedX += (super.tween.velX >> 10) * dt;
		super.tween.fixedY += (super.tween.velY >> 10) * dt;
		if (super.tween.fixedY >> 10 < Screen.height - 58) {
			super.tween.fixedY = Screen.height - 58 << 10;
		} else if (super.tween.fixedY >> 10 > Screen.height) {
			super.tween.fixedY = Screen.height << 10;
		}

		super.tween.syncPosition();
		switch (this.speed) {
		case 0:
			if (this.state == 1) {
				int[] anchor = super.frontLayer.anchor(super.scrollStep, super.phaseA, 0, 0);
				super.tween.fixedX = this.tileX + anchor[0] << 10;
				super.tween.fixedY = this.tileY + anchor[1] << 10;
				super.tween.syncPosition();
			}

			if (this.fixedX > 0) {
				this.setEasing(this.tileX - Screen.originX, 1024);
			}

			if (this.tileX > finishX) {
				this.setState(3);
			}

			if (GameCanvas.isKeyDown(16) && this.state == 1) {
				this.setState(1);
			}
			break;
		case 1:
			this.cellW = this.cellW * 80 / 100;
			super.tween.velX = this.phaseC;
			if (this.fixedX > 0) {
				this.setEasing(this.tileX - Screen.originX, 1024);
			}

			if (this.tileX > finishX) {
				this.setState(3);
			}

			if (this.phaseA >= 3) {
				this.setState(2);
			}
			break;
		case 2: {
			if (super.tween.screenX > targetX3 - Screen.viewTop) {
				this.setEasing(targetX3 - Screen.centerX, 128);
			} else if (Math.abs(super.camX - (super.tween.screenX - Screen.originX)) > dt << 1) {
				this.setEasing(super.tween.screenX - Screen.originX, 1300);
			} else {
				this.setEasing(super.tween.screenX - Screen.originX, 1024);
			}

			int landingX = targetX3 + 16 + (super.tween.screenY - Screen.height + 58 >> 1);
			if (super.barFlag) {
				if (super.tween.screenX > landingX) {
					if (super.tween.screenY > Screen.height + this.backLayer.anchorY[4][0][2] && super.tween.screenY < Screen.height + this.backLayer.anchorY[4][0][2] + this.backLayer.heights[17]) {
						super.paused = true;
						super.tween.fixedX = landingX << 10;
						super.tween.syncPosition();
						super.tween.velX = 0;
						super.tween.velY = 0;
					} else {
						super.paused = false;
					}

					this.setState(4);
				}
				break;
			}

			if (super.tween.screenY > Screen.height + this.backLayer.anchorY[4][0][2] && super.tween.screenY < Screen.height + this.backLayer.anchorY[4][0][2] + this.backLayer.heights[17]) {
				if (super.tween.screenX > this.xPixel) {
					super.tween.velX = -super.tween.velX;
					super.tween.velY = -super.tween.velY;
					this.setState(4);
				}
				break;
			}

			if (super.tween.screenX > landingX) {
				this.setState(4);
			}
			break;
		}
		case 3:
			if (this.fixedX > 0) {
				this.setEasing(this.tileX - Screen.originX, 1024);
			}

			if (this.xPixel - this.tileX < 64) {
				super.tween.velX = -this.phaseC;
				super.tween.velY = this.cellW;
				this.phaseC = -225280;
				this.cellW = 0;
				this.setPose(3);
				this.setAnimation(ScrollLayer.stateD, 16777215);
				this.state = 7;
				this.velocityX = 105600;
				this.animTick2 = 0;
				this.stage = 5;
				this.phase = 4;
				super.paused = false;
				this.setState(4);
			}
			break;
		default:
			break;
		}

		super.stepBar(dt, 97 * (this.phaseC >> 10) / 366 - 16, true);
		if (super.barFlag && !super.barDone) {
			super.menuVisible = true;
			return;
		}

		super.menuVisible = false;
	}

	public final void paintOverlay(Graphics graphics) {
		ScrollLayer.drawBar(graphics, 9154530, this.tileX + this.spriteOffset, this.tileY, 32, 0, 1, 1);
		ScrollLayer.drawBar(graphics, 9154530, this.xPixel, this.yFixed >> 10, 32, 0, 1, 1);
		super.frontLayer.flipped[super.scrollStep] = this.cellH == 3;
		if (this.state == 2) {
			super.phaseA = super.frontLayer.frameAt(super.scrollStep, super.phaseB);
			super.frontLayer.drawFrame(this.tileX, this.tileY, super.scrollStep, super.phaseA);
		}

		this.frame = this.frontLayer.frameAt(this.stage, this.animTick2);
		this.frontLayer.drawFrame(this.xPixel, this.yFixed >> 10, this.stage, this.frame);
		if (this.state != 1 && this.state != 0) {
			this.backLayer.draw(super.tween.screenX, super.tween.screenY, 8);
		}

		this.backLayer.drawFrame(targetX3, Screen.height, 3, 0);
		this.backLayer.drawFrame(targetX3, Screen.height, 2, 0);
		if (this.state != 2) {
			super.phaseA = super.frontLayer.frameAt(super.scrollStep, super.phaseB);
			super.frontLayer.drawFrame(this.tileX, this.tileY, super.scrollStep, super.phaseA);
		}

		if (this.state == 1 || this.state == 0) {
			this.backLayer.draw(super.tween.screenX, super.tween.screenY, 8);
		}

		if (super.menuVisible && (super.offsetAccum & 0x1ff) > 400) {
			GameScreen.setTextMode(0);
			FontManager.drawTextById(97, super.camX + Screen.centerX, Screen.baseY, 1);
		}

	}

	private void setPose(int pose) {
		if (this.scrollStep != pose) {
			this.scrollStep = pose;
			this.phaseB = 0;
		}

	}
}
