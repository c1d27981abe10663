/*
 * Runs one side-scrolling level: the player weaves along a baseline to build speed into a power
 * bar, then shoots the object held in super.tween past a goalie and into a goal. The constructor
 * reads marker positions out of the tile row into static pixel coordinates. Each frame, updatePlay
 * advances three linked state machines: state drives the player's motion, playState (changed only
 * through setState) drives the shot and camera, and goalieState drives the goalie. Positions are
 * fixed point with 10 fraction bits, and each is moved by velocity >> 10 times dt. paintOverlay
 * then draws shadows, sprites, goal and shoot prompt in an order that depends on state.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class RunnerLevel extends ScrollLayer {
	/**
	 * Sets how far above Screen.height the state 6 bounce turns back. The constructor sets it to
	 * 58, so the bounce spans Screen.height - 58 to Screen.height.
	 */
	private int edgeMargin;
	/**
	 * Counts down to the next 1024 speed loss during the weave. It starts at 0, so the first loss
	 * comes on the first weave frame.
	 */
	private int frictionTimer;
	/**
	 * Player motion state in updatePlay: 0 runs until the weave starts, 1 weaves, 2 and 5 follow
	 * the shot, 3 returns to the goal, 6 bounces vertically, 7 slows after a knock-back.
	 */
	private int state;
	/**
	 * Sets how fast weaveAngle advances. A timed stroke scales it by 135/128 and a mistimed one by
	 * 125/128. Once playState is 1, it is halved every frame.
	 */
	private int weaveSpeed = 3500;
	private int weaveAngle = 184320 - weaveSpeed;
	private int spriteOffset;
	private int baseOffset;
	private int goalieX;
	private int goalieY;
	private int goalieScreenX;
	private int goalieAnim;
	private int goalieFrame;
	private int goalieAnimTime;
	private int goalieVelX;
	/**
	 * Set once a stroke has counted in the current half-wave and cleared when the slope changes
	 * sign, so each half-wave can give at most one speed boost.
	 */
	private boolean stroked = false;
	private int lastSlope;
	/**
	 * Tilt reading taken when the weave starts. Each weave frame subtracts it from tilt[1] in
	 * place, in the shared Tuning.tilt array.
	 */
	private int tiltZero;
	private int goalieState;
	public int[][] sheetTable = {{0, 0}, {1, 0}, {1, 1}, {1, 2}, {2, 0}, {6, 0}, {11, 0}, {12, 0}};
	/**
	 * The constructor's marker scan fills these static positions, so all instances share them and
	 * each new construction overwrites them.
	 */
	private static int goalieStartX;
	private static int checkpointMarker;
	private static int goalX;
	private static int puckX;
	private static int finishX;
	/**
	 * Length of the slow motion that setState(1) starts; updatePlay scales dt by the part of it
	 * already used up.
	 */
	private static int slowMotionTime = 3000;

	public RunnerLevel() {
		this.levelType = 8;
		this.fieldTiles = new int[]{0, 0, 0, 0, 1, 0, 0, 2, 0, 0, 0, 2, 0, 0, 2, 0, 0, 2, 0, 0, 0, 2, 0, 0, 2, 0, 0, 2, 0, 0, 0, 2, 0,
				0, 2, 0, 0, 2, 3, 4, 26, 0, 12, 0, 5, 0, 0, 2, 0, 0};
		this.baseTiles = new int[]{1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 1, 1, 1, 6, 7, 8, 1, 1, 1, 0, 0, 0, 3, 4, 5, 0, 0, 0, 1, 1, 1, 6, 7,
				8, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0};

		// markers are encoded in the tile values: +20 checkpoint, +10 goalie start, 5 goal, 1 puck, 6 finish
		for (int col = 0; col < this.fieldTiles.length; ++col) {
			// The checks run one after another on the same value. For example, 26 at column 40
			// sets checkpointMarker to 2560, then as 6 sets finishX to 2592. Likewise 12 at column
			// 42 gives goalieStartX 2688, 5 at column 44 gives goalX 2848, and 1 at column 4 gives
			// puckX 288.
			if (this.fieldTiles[col] >= 20) {
				this.fieldTiles[col] -= 20;
				checkpointMarker = col << 6;
			}

			if (this.fieldTiles[col] >= 10) {
				this.fieldTiles[col] -= 10;
				goalieStartX = col << 6;
			}

			if (this.fieldTiles[col] == 5) {
				goalX = (col << 6) + 32;
			} else if (this.fieldTiles[col] == 1) {
				puckX = (col << 6) + 32;
			} else if (this.fieldTiles[col] == 6) {
				finishX = (col << 6) + 32;
				// Only the finish marker is cleared; the goal and puck values stay in fieldTiles.
				this.fieldTiles[col] = 0;
			}
		}

		this.setState(0);
		// The player starts 128 px left of the level (-131072 >> 10), 29 px above the bottom,
		// moving right at 225280.
		this.fixedX = -131072;
		this.fixedY = Screen.height - 29 << 10;
		this.playerVelX = 225280;
		this.playerVelY = 0;
		this.facing = 1;
		this.syncScreenPos();
		this.goalieX = goalieStartX << 10;
		this.goalieY = Screen.height - 29 << 10;
		this.goalieAnim = 4;
		this.goalieState = 0;
		this.goalieScreenX = this.goalieX >> 10;
		// Each column is 64 px wide, so the 50-entry row gives a 3200 px level.
		this.levelWidth = this.fieldTiles.length << 6;
		this.setCameraX(-128, 1024);
		this.indoor = true;
		this.edgeMargin = 58;
		super.tween.fixedX = puckX << 10;
		super.tween.fixedY = Screen.height - 29 << 10;
		super.tween.velX = 0;
		super.tween.velY = 0;
		super.tween.syncPosition();
		// The fourth argument is 100 - 16 = 84 in accelerated mode and 100 - 25 = 75 otherwise.
		configureBar(1, Screen.centerX - 36, Screen.height - ScrollLayer.meterHeight - ScrollLayer.meterHeight / 6,
				100 - 100 / (ScrollLayer.accelerated ? 6 : 4), 0, 10);
		ScrollLayer.colorLow = 16711680;
		ScrollLayer.colorMid = 16776960;
		ScrollLayer.colorHigh = 65280;
		super.hudVisible = false;
		super.slowMotion = 0;
		super.titleText = 74;
		this.updateHelpText();
		super.showRails = true;
		super.characters = new int[]{1};
		super.characterLabel = "CHOK";
	}

	public final void updateHelpText() {
		super.helpText = ScrollLayer.accelerated ? 108 : 117;
	}

	public final void initLayout() {
		super.fieldSprite = GameScreen.sequencer.sheets[6][0];
		super.playerSprite = GameScreen.sprites[0];
		this.baseOffset = super.playerSprite.anchorX[super.playerAnim][0][4];
		super.hintTime = 2000;
		super.initLayout();
	}

	/**
	 * Runs the entry actions for a new playState, then stores it. Cases 2 and 3 also change the
	 * motion state, and case 4 sets the crowd and moves GameScreen to state 7.
	 */
	private void setState(int newState) {
		switch (newState) {
		case 0:
			this.setPose(0);
			break;
		case 1:
			super.tween.velX = super.playerVelX;
			this.setPose(1);
			super.slowMotion = slowMotionTime;
			break;
		case 2:
			// The shot leaves at 120% of player speed. A shot taken with the bar off target is
			// already lost at this point. A winning shot goes to state 5 unless MathUtil.random(0,
			// 2) returns 0; otherwise the player rises in state 2.
			super.tween.velX = super.playerVelX * 120 / 100;
			if (!super.barOnTarget) {
				super.won = false;
			}

			super.barDone = true;
			if (MathUtil.random(0, 2) != 0 && super.won) {
				this.state = 5;
				break;
			}

			this.state = 2;
			super.playerVelY = -35200;
			break;
		case 3:
			super.barDone = true;
			// Reaching the finish without a shot closes the bar and puts the goalie in state 3,
			// which runs the same code as state 1.
			this.state = 6;
			this.goalieState = 3;
			break;
		case 4:
			if (super.won) {
				super.setCrowd(ScrollLayer.crowdWon, 16777215);
			} else {
				super.setCrowd(ScrollLayer.crowdLost, 16777215);
			}

			GameScreen.setState(7);
			break;
		default:
			break;
		}

		super.playState = newState;
	}

	public final void updatePlay(int dt) {
		if (super.slowMotion > 0) {
			// Drain grows as slow motion runs. Right after setState(1) with dt 40, drain is 0 and
			// is raised to 40, slowMotion falls to 2960, and dt becomes 40*40/3000 = 0, raised to
			// the floor of 5. Later, at slowMotion 1000, drain is 15 and is raised to 40, giving
			// dt = 40*2040/3000 = 27.
			int drain = slowMotionTime - super.slowMotion >> 7;
			if (drain < dt) {
				drain = dt;
			}

			super.slowMotion -= drain;
			int scaled = dt * (slowMotionTime - super.slowMotion) / slowMotionTime;
			if (scaled < dt >> 3) {
				scaled = dt >> 3;
			}

			dt = scaled;
		}

		int[] tilt = null;
		if (ScrollLayer.accelerated) {
			tilt = Tuning.tilt;
		}

		// At the starting 225280, each unit of dt moves fixedX by 220, about 0.21 px.
		this.fixedX += (this.playerVelX >> 10) * dt;
		this.fixedY += (this.playerVelY >> 10) * dt;
		this.playerAnimTime += dt;
		switch (this.state) {
		case 0:
			// The weave starts 30 px before puckX.
			if (this.screenX > puckX - 30) {
				this.playerVelY = 35200;
				this.state = 1;
				if (ScrollLayer.accelerated) {
					this.tiltZero = tilt[1];
				}

				super.hudVisible = true;
			}

			this.spriteOffset = super.playerSprite.anchor(super.playerAnim, super.playerFrame, 4, 0)[0] - this.baseOffset;
			break;
		case 1: {
			if (ScrollLayer.accelerated) {
				tilt[1] -= this.tiltZero;
			}

			// Every 300 units of dt the player loses 1024 of speed.
			this.frictionTimer -= dt;
			if (this.frictionTimer <= 0) {
				this.playerVelX -= 1024;
				this.frictionTimer = 300;
			}

			boolean steering = false;
			boolean withSlope = false;
			this.weaveAngle += this.weaveSpeed * dt >> 4;
			int wave = MathUtil.sin(this.weaveAngle >> 10) * 22;
			// Both samples are one weaveSpeed of angle apart. The sign of slope therefore shows
			// which half of the wave the player is in.
			int slope = wave - MathUtil.sin(this.weaveAngle - this.weaveSpeed >> 10) * 22;
			if (this.lastSlope < 0 && slope >= 0 || this.lastSlope > 0 && slope <= 0) {
				this.stroked = false;
			}

			this.lastSlope = slope;
			if (!ScrollLayer.accelerated) {
				// Key 4 is only consumed when the key 1 branch is not taken. Each key counts as
				// timed only on its own slope sign, and only inside the level bounds.
				if (GameCanvas.consumeKey(1) && this.screenX > 0) {
					steering = true;
					withSlope = slope <= 0;
				} else if (GameCanvas.consumeKey(4) && this.screenX <= this.levelWidth) {
					steering = true;
					withSlope = slope >= 0;
				}
			}

			if (this.playState == 1) {
				this.weaveSpeed >>= 1;
			}

			// During the weave, the wave sets the height directly and replaces the vertical
			// velocity step.
			this.fixedY = (Screen.height - 29 << 10) + wave;
			if (!ScrollLayer.accelerated) {
				if (steering) {
					if (withSlope && !this.stroked) {
						// This is the bar value passed to stepBar. At 225280 it is 97*220/366-16 =
						// 42, and one boost to 274090 raises it to 54. A boost is given only while
						// the value is under 100.
						if (97 * (this.playerVelX >> 10) / 366 - 16 < 100) {
							this.playerVelX += 48810;
							this.weaveSpeed = this.weaveSpeed * 135 >> 7;
							this.setCrowd(ScrollLayer.crowdCheer, 1000);
							this.stroked = true;
						}
					} else if (97 * (this.playerVelX >> 10) / 366 - 16 > 0 && this.weaveSpeed > 2100) {
						this.playerVelX -= 7509;
						this.weaveSpeed = this.weaveSpeed * 125 >> 7;
						this.setCrowd(ScrollLayer.crowdIdle, 16777215);
						this.stroked = true;
					}
				}
			} else if (tilt[1] / 10 < -17) {
				if (this.screenX > 0) {
					this.playerVelX += 2252;
					this.weaveSpeed = this.weaveSpeed * 1009 / 1000;
				} else {
					this.playerVelX -= 4505;
					this.weaveSpeed = this.weaveSpeed * 995 / 1000;
				}
			} else if (tilt[1] / 10 > 17) {
				if (this.screenX <= this.levelWidth) {
					this.playerVelX += 2252;
					this.weaveSpeed = this.weaveSpeed * 1009 / 1000;
				} else {
					this.playerVelX -= 4505;
					this.weaveSpeed = this.weaveSpeed * 995 / 1000;
				}
			}

			this.spriteOffset = super.playerSprite.anchor(super.playerAnim, super.playerFrame, 4, 0)[0] - this.baseOffset;
			// While no stroke has counted in this half-wave, one hint is shown: the on-target
			// hint, or else one of two hints, 20 px apart in height, chosen by the slope sign.
			if (!this.stroked) {
				if (super.barOnTarget) {
					this.showKeyHint(8192, 1000, this.screenX + (this.playerHeight >> 1), Screen.height - 29, false);
					break;
				}

				if (slope > 0) {
					this.showKeyHint(65536, 1000, this.screenX + (this.playerHeight >> 1), Screen.height - 29 - 10 + 10, false);
					break;
				}

				this.showKeyHint(1024, 1000, this.screenX + (this.playerHeight >> 1), Screen.height - 29 - 10 - 10, false);
				break;
			}

			this.hideKeyHint();
			break;
		}
		case 2:
			if (this.screenY < Screen.height - 58) {
				this.playerVelY = 0;
				this.fixedY = Screen.height - 58 << 10;
			} else if (this.screenY > Screen.height) {
				this.playerVelY = 0;
				this.fixedY = Screen.height << 10;
			}

			this.syncScreenPos();
			// Passing the right end of the level sends the player back toward the goal.
			if (this.screenX > this.levelWidth) {
				this.state = 3;
			}
			break;
		case 3: {
			this.syncScreenPos();
			this.playerVelY = 348480;
			int[] frameBox = this.fieldSprite.boundsOf(3, 0);
			// Downward movement stops at Screen.height plus half of frameBox[3].
			if (this.screenY > Screen.height + (frameBox[3] >> 1)) {
				this.fixedY = Screen.height + (frameBox[3] >> 1) << 10;
			}

			this.facing = this.screenX < goalX ? 1 : 3;
			int distance;
			if ((distance = Math.abs(this.screenX - goalX)) < 64) {
				this.setPose(2);
			}

			// The player closes a tenth of the gap to goalX each frame: from 3000 with goalX 2848,
			// the step is 15, to 2985.
			this.screenX -= (this.screenX - goalX) / 10;
			this.fixedX = this.screenX << 10;
			this.playerVelX = 0;
			if (this.playerAnim == 2) {
				if (this.playerVelX == 0 && super.playerSprite.animLength[super.playerAnim] < super.playerAnimTime) {
					if (super.won) {
						this.setPose(MathUtil.random(6, 10));
					} else {
						this.setPose(MathUtil.random(10, 14));
					}

					this.state = 4;
					this.playerVelX = 0;
					this.playerVelY = 0;
				}
			} else if (this.facing == 3) {
				// The speed toward the goal is 15 times 22528 from 192 px away, and 10 times
				// closer in.
				this.playerVelX = -22528 * (distance < 192 ? 10 : 15);
			} else {
				this.playerVelX = 22528 * (distance < 192 ? 10 : 15);
			}

			this.syncScreenPos();
			break;
		}
		case 5:
			if (this.screenY < Screen.height - 58) {
				this.fixedY = Screen.height - 58 << 10;
			} else if (this.screenY > Screen.height) {
				this.fixedY = Screen.height << 10;
			}

			this.syncScreenPos();
			// Each frame keeps 90/105 of the horizontal speed. After 3000 of animation time the
			// player returns to the goal.
			this.playerVelX = this.playerVelX * 90 / 105;
			if (this.playerAnimTime > 3000) {
				this.state = 3;
				this.setPose(0);
			}
			break;
		case 6:
			super.tween.fixedX = this.fixedX + 30720;
			super.tween.fixedY = this.fixedY;
			super.tween.syncPosition();
			// Vertical speed flips when moving up above Screen.height - edgeMargin or moving down
			// below Screen.height - (58 - edgeMargin).
			if (this.playerVelY < 0 && this.screenY < Screen.height - this.edgeMargin || this.playerVelY > 0 && this.screenY > Screen.height - (58 - this.edgeMargin)) {
				this.playerVelY = -this.playerVelY;
			}
			break;
		case 7:
			this.playerVelX = this.playerVelX * 80 / 105;
			break;
		default:
			break;
		}

		this.syncScreenPos();
		if (this.goalieScreenX > goalX) {
			this.goalieVelX = 0;
		}

		this.goalieX += (this.goalieVelX >> 10) * dt;
		this.goalieScreenX = this.goalieX >> 10;
		switch (this.goalieState) {
		case 0:
			// The goalie sets off once the player passes the checkpoint, or as soon as a shot is
			// taken, at 10/11 of the player's speed.
			if (this.screenX > checkpointMarker && this.goalieVelX == 0 && this.goalieScreenX < goalX || this.playState == 2) {
				this.goalieVelX = this.playerVelX * 10 / 11;
				this.goalieState = 1;
			}
			break;
		case 1:
		case 3:
			// Each frame keeps 100/105 of the goalie's speed, with a floor of 10560, until the
			// goalie stops 32 px before goalX.
			this.goalieVelX = this.goalieVelX * 100 / 105;
			if (this.goalieVelX < 10560) {
				this.goalieVelX = 10560;
			}

			if (this.goalieScreenX > goalX - 32) {
				this.goalieVelX = 0;
				this.goalieX = goalX - 32 << 10;
				this.goalieScreenX = this.goalieX >> 10;
				this.goalieState = 2;
			}
			break;
		case 4:
			this.goalieVelX = this.goalieVelX * 80 / 105;
			break;
		default:
			break;
		}

		this.goalieAnimTime += dt;
		super.tween.fixedX += (super.tween.velX >> 10) * dt;
		super.tween.fixedY += (super.tween.velY >> 10) * dt;
		// The tween's height is kept between Screen.height - 58 and Screen.height.
		if (super.tween.fixedY >> 10 < Screen.height - 58) {
			super.tween.fixedY = Screen.height - 58 << 10;
		} else if (super.tween.fixedY >> 10 > Screen.height) {
			super.tween.fixedY = Screen.height << 10;
		}

		super.tween.syncPosition();
		switch (this.playState) {
		case 0:
			if (this.state == 1) {
				// Until the shot, the tween rides on the player sprite's anchor 0.
				int[] anchor = super.playerSprite.anchor(super.playerAnim, super.playerFrame, 0, 0);
				super.tween.fixedX = this.screenX + anchor[0] << 10;
				super.tween.fixedY = this.screenY + anchor[1] << 10;
				super.tween.syncPosition();
			}

			if (this.fixedX > 0) {
				this.setCameraX(this.screenX - Screen.originX, 1024);
			}

			if (this.screenX > finishX) {
				this.setState(3);
			}

			if (GameCanvas.isKeyDown(16) && this.state == 1) {
				this.setState(1);
			}
			break;
		case 1:
			this.playerVelY = this.playerVelY * 80 / 100;
			super.tween.velX = this.playerVelX;
			if (this.fixedX > 0) {
				this.setCameraX(this.screenX - Screen.originX, 1024);
			}

			if (this.screenX > finishX) {
				this.setState(3);
			}

			// The shot is released when the pose animation reaches frame 3.
			if (this.playerFrame >= 3) {
				this.setState(2);
			}
			break;
		case 2: {
			// Near the goal the camera pans to centre goalX at rate 128. If it lags more than 2*dt
			// behind the tween it catches up at rate 1300; otherwise it follows at 1024.
			if (super.tween.screenX > goalX - Screen.viewTop) {
				this.setCameraX(goalX - Screen.centerX, 128);
			} else if (Math.abs(super.camX - (super.tween.screenX - Screen.originX)) > dt << 1) {
				this.setCameraX(super.tween.screenX - Screen.originX, 1300);
			} else {
				this.setCameraX(super.tween.screenX - Screen.originX, 1024);
			}

			// The landing line moves right as the tween drops: 2864 at Screen.height - 58 and 2893
			// at Screen.height.
			int landingX = goalX + 16 + (super.tween.screenY - Screen.height + 58 >> 1);
			if (super.barOnTarget) {
				if (super.tween.screenX > landingX) {
					if (super.tween.screenY > Screen.height + this.fieldSprite.anchorY[4][0][2] && super.tween.screenY < Screen.height + this.fieldSprite.anchorY[4][0][2] + this.fieldSprite.heights[17]) {
						super.won = true;
						super.tween.fixedX = landingX << 10;
						super.tween.syncPosition();
						super.tween.velX = 0;
						super.tween.velY = 0;
					} else {
						super.won = false;
					}

					this.setState(4);
				}
				break;
			}

			// An off-target shot that is inside the goal band bounces back once it passes the
			// goalie.
			if (super.tween.screenY > Screen.height + this.fieldSprite.anchorY[4][0][2] && super.tween.screenY < Screen.height + this.fieldSprite.anchorY[4][0][2] + this.fieldSprite.heights[17]) {
				if (super.tween.screenX > this.goalieScreenX) {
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
				this.setCameraX(this.screenX - Screen.originX, 1024);
			}

			// Meeting the goalie within 64 px knocks the player back, sends the goalie moving and
			// ends the round as lost.
			if (this.goalieScreenX - this.screenX < 64) {
				super.tween.velX = -this.playerVelX;
				super.tween.velY = this.playerVelY;
				this.playerVelX = -225280;
				this.playerVelY = 0;
				this.setPose(3);
				this.setCrowd(ScrollLayer.crowdLost, 16777215);
				this.state = 7;
				this.goalieVelX = 105600;
				this.goalieAnimTime = 0;
				this.goalieAnim = 5;
				this.goalieState = 4;
				super.won = false;
				this.setState(4);
			}
			break;
		default:
			break;
		}

		// The shoot prompt shows only while the bar is on target and not yet closed.
		super.stepBar(dt, 97 * (this.playerVelX >> 10) / 366 - 16, true);
		if (super.barOnTarget && !super.barDone) {
			super.showShoot = true;
			return;
		}

		super.showShoot = false;
	}

	/**
	 * Draw order: in state 2 the player is drawn behind the goalie, and the tween is behind the
	 * goal except in states 0 and 1.
	 */
	public final void paintOverlay(Graphics graphics) {
		ScrollLayer.drawShadow(graphics, 9154530, this.screenX + this.spriteOffset, this.screenY, 32, 0, 1, 1);
		ScrollLayer.drawShadow(graphics, 9154530, this.goalieScreenX, this.goalieY >> 10, 32, 0, 1, 1);
		super.playerSprite.flipped[super.playerAnim] = this.facing == 3;
		if (this.state == 2) {
			super.playerFrame = super.playerSprite.frameAt(super.playerAnim, super.playerAnimTime);
			super.playerSprite.drawFrame(this.screenX, this.screenY, super.playerAnim, super.playerFrame);
		}

		this.goalieFrame = this.playerSprite.frameAt(this.goalieAnim, this.goalieAnimTime);
		this.playerSprite.drawFrame(this.goalieScreenX, this.goalieY >> 10, this.goalieAnim, this.goalieFrame);
		if (this.state != 1 && this.state != 0) {
			this.fieldSprite.draw(super.tween.screenX, super.tween.screenY, 8);
		}

		this.fieldSprite.drawFrame(goalX, Screen.height, 3, 0);
		this.fieldSprite.drawFrame(goalX, Screen.height, 2, 0);
		if (this.state != 2) {
			super.playerFrame = super.playerSprite.frameAt(super.playerAnim, super.playerAnimTime);
			super.playerSprite.drawFrame(this.screenX, this.screenY, super.playerAnim, super.playerFrame);
		}

		if (this.state == 1 || this.state == 0) {
			this.fieldSprite.draw(super.tween.screenX, super.tween.screenY, 8);
		}

		// The prompt is visible while the low 9 bits of barTime are 401 to 511, which is 111 of
		// every 512.
		if (super.showShoot && (super.barTime & 0x1ff) > 400) {
			GameScreen.setTextMode(0);
			FontManager.drawTextById(97, super.camX + Screen.centerX, Screen.baseY, 1);
		}

	}

	/**
	 * Resets the animation time only when the pose changes, so repeat calls don't restart it.
	 */
	private void setPose(int pose) {
		if (this.playerAnim != pose) {
			this.playerAnim = pose;
			this.playerAnimTime = 0;
		}

	}
}
