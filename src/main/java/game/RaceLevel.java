/*
 * Runs a jump-and-shoot mini game: the player runs to a take-off mark, leaps along a sine arc
 * while a power bar is tuned, and releases the ball toward a hoop made of three obstacle boxes.
 * updatePlay advances in 15 ms steps, moves the player and the ball, dispatches on playState, and
 * then tests the player and the ball against the boxes. Positions are pixels shifted left by 10
 * bits. The constructor reads marks from fieldTiles, initLayout fills the boxes, and endRound
 * records only the first outcome.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class RaceLevel extends ScrollLayer {

	private static int groundY;
	private static int takeOffX;
	private static int hoopX;
	private static int originX;
	private static int jumpSpan;
	private static int rimCenterX;

	public int[][] sheetTable = new int[][] { { 7, 0 }, { 12, 0 }, { 0, 0 },
			{ 1, 0 }, { 1, 1 }, { 1, 2 }, { 2, 0 }, { 11, 0 } };

	/**
	 * Each box is x, y, width, height in pixels; the ball scores between box 0 and box 1.
	 */
	private int[][] obstacles;
	private int launchOffset;
	/**
	 * Bar value in fixed point; power >> 10 goes to stepBar each step.
	 */
	private int power;
	/**
	 * Last arc height from updateJumpArc, used to find the next vertical velocity.
	 */
	private int lastY;

	/**
	 * Milliseconds not yet spent on a whole 15 ms step.
	 */
	private int tickAccum;

	public RaceLevel() {

		obstacles = new int[3][4];

		levelType = 6;
		fieldTiles = (new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 11, 0, 0, 0, 0, 0, 0, 0,
				0, 2, 23, 0 });

		baseTiles = new int[] { 1, 1, 1, 6, 7, 8, 0, 0, 0, 1, 1, 1, 0, 0, 0,
				3, 4, 5, 1, 0 };

		// Tiles are 64 px wide. A value of 20 or more marks the hoop and 10 or more the take-off,
		// and the marker is subtracted to leave the tile id. Index 8 holds 11, so takeOffX =
		// 8*64+20 = 532; index 18 holds 23, so hoopX = 18*64-20 = 1132.
		for (int col = 0; col < fieldTiles.length; col++) {
			if (fieldTiles[col] >= 20) {
				fieldTiles[col] -= 20;
				hoopX = (col << 6) - 20;
			}
			if (fieldTiles[col] >= 10) {
				fieldTiles[col] -= 10;
				takeOffX = (col << 6) + 20;
			}
		}

		// The shift binds after the sums, so with the tiles above jumpSpan = (1132-532+32) << 10 =
		// 647168.
		jumpSpan = hoopX - takeOffX + 32 << 10;
		originX = hoopX;

		groundY = Screen.height - 29;
		lastY = groundY;

		setState(0);
		levelWidth = (fieldTiles.length << 6);
		setCameraX(-128, 1024);
		indoor = true;
		// -131072 is -128 << 10, so the player and the ball start 128 px left of the origin, on
		// the ground.
		fixedX = -131072;
		fixedY = groundY << 10;

		syncScreenPos();
		playerVelX = 225280;
		playerVelY = 0;
		playerAnimTime = 0;
		playerAnim = 0;

		setBallState(1);
		tween.fixedX = -131072;
		tween.fixedY = groundY << 10;
		tween.syncPosition();

		tween.velX = 0;
		tween.velY = 0;

		launchOffset = MathUtil.random(1, 9);
		power = 50 << 10;
		launchOffset -= 5;

		configureBar(0, Screen.centerX - 36, Screen.height - (meterHeight << 1), 50, 50, 10);

		hudVisible = false;
		titleText = 31;

		updateHelpText();
		characters = new int[] { 2 };

		characterLabel = "CBAS";

	}

	public final void updateHelpText() {
		helpText = accelerated ? 104 : 113;
	}

	public final void initLayout() {
		// Must run before updatePlay. Box i takes anchor point i of anim 1 and the size of frame i
		// + 8; the ball takes the size of frame 5.
		fieldSprite = GameScreen.sequencer.sheets[7][0];
		playerSprite = GameScreen.sprites[0];
		for (int i = 0; i < obstacles.length; i++) {
			obstacles[i][0] = originX + fieldSprite.anchorX[1][0][i];
			obstacles[i][1] = fieldSprite.anchorY[1][0][i];
			obstacles[i][2] = fieldSprite.widths[i + 8];
			obstacles[i][3] = fieldSprite.heights[i + 8];
		}

		// Equals (box 0 right edge + box 1 left edge) / 2, the middle of the gap between them;
		// aimBall and the scored ball both steer toward it.
		rimCenterX = obstacles[0][0] + ((obstacles[1][0] - obstacles[0][0]) + obstacles[0][2])
				/ 2;
		tween.width = fieldSprite.widths[5];
		tween.height = fieldSprite.heights[5];

		hintTime = 2000;
		super.initLayout();
	}

	private void setState(int newState) {
		switch (newState) {
			case 1:
				// Take-off keeps the running speed and adds an upward speed of -105600.
				playerVelX = (1024 * 220);
				playerVelY = -105600;
				playerAnim = 1;
				playerAnimTime = 0;
				break;
			case 2:
				playerVelX = 225280;
				break;
			case 3:
				playerAnimTime = 0;
				playerAnim = 3;
				barDone = true;
				// Starts slow motion, which updatePlay runs down from 4000.
				slowMotion = 4000;
				break;
			case 4:
				barDone = true;
				// Hitting a box while carrying the ball throws it with the player's velocity and
				// marks the shot as off target.
				if (tween.state == 1) {
					tween.velY = playerVelY;
					tween.velX = playerVelX;
					barOnTarget = false;
					setBallState(3);
				}
				break;
			case 5:
				screenY = Screen.height - 29;
				fixedY = screenY << 10;

				playerVelY = 0;
				playerVelX = 0;
				playerAnim = 4;
				playerAnimTime = 0;
				// setState(6) only stores 6, and the assignment at the end then overwrites it, so
				// the final state is 5.
				setState(6);
				break;

		}

		this.playState = newState;
	}

	/**
	 * Ball states as used here: 1 carried, 2 falling with no horizontal speed, 3 thrown and
	 * steered by aimBall, 4 resting; 0 is set when a carried ball hits a box.
	 */
	private void setBallState(int ballState) {
		switch (ballState) {
			case 2:
				tween.velX = 0;
				break;
			case 3:
				tween.velX = playerVelX;
				tween.velY = playerVelY;
				aimBall();
				break;
			case 4:
				tween.velY = 0;
				break;
		}
		tween.state = ballState;
	}

	public final void updatePlay(int elapsed) {
		tickAccum += elapsed;
		// Runs whole 15 ms steps only; time left over waits in tickAccum for the next call.
		while (tickAccum >= 15) {
			tickAccum -= 15;

			int step = 15;
			// slow motion while slowMotion counts down
			if (this.slowMotion > 0) {
				int decay;
				// The shift binds after the subtraction. At slowMotion 4000, decay 0 is raised to
				// 15 and step 15*15/4000 = 0 is raised to 1; at 2000, decay is 15 and step is
				// 15*2015/4000 = 7. The step grows back toward 15 as slowMotion falls.
				if ((decay = 4000 - this.slowMotion >> 7) < 15) {
					decay = 15;
				}
				this.slowMotion -= decay;
				int scaled;
				if ((scaled = 15 * (4000 - this.slowMotion) / 4000) < 1) {
					scaled = 1;
				}
				step = scaled;
			}

			// vel >> 10 is the change in fixed position per ms: the running speed 225280 gives
			// 220*15 = 3300, about 3.2 px per step.
			this.fixedX += (this.playerVelX >> 10) * step;
			this.fixedY += (this.playerVelY >> 10) * step;

			this.syncScreenPos();
			this.tween.fixedX += (this.tween.velX >> 10) * step;
			this.tween.fixedY += (this.tween.velY >> 10) * step;
			this.tween.syncPosition();
			if (this.tween.state == 1) {
				// A carried ball is pinned to the player's anchor point each step, overriding its
				// own motion.
				int[] anchor = this.playerSprite.anchor(this.playerAnim, this.playerFrame, 0, 0);
				this.tween.setPos(this.screenX + anchor[0], this.screenY + anchor[1]);
			}

			switch (playState) {
				case 0:
					// Within 64 px before take-off the hint shows, and key 1 jumps and moves the
					// take-off mark to the current x so the arc starts there.
					if (this.screenX >= takeOffX - 64) {
						this.showKeyHint(1024, 1000, this.screenX, this.screenY
								- this.playerHeight - 15, false);
						if (GameCanvas.consumeKey(1)) {
							this.hideKeyHint();
							this.hudVisible = true;
							takeOffX = this.screenX;
							jumpSpan = hoopX - takeOffX + 32 << 10;
							this.launchOffset = MathUtil.random(2, 8);
							// A roll of 5 becomes 6, so power here is never 50; a roll of 3 gives
							// 30 << 10 = 30720.
							if (this.launchOffset == 5)
								this.launchOffset = 6;
							this.power = (this.launchOffset * 10 << 10);
							this.launchOffset -= 5;
							setState(1);
						}
					}
					// Passing 64 px beyond the mark without jumping loses the round and drops the
					// ball forward.
					if (this.screenX >= takeOffX + 64) {
						this.endRound(false);
						setState(6);

						this.playerAnimTime = 0;
						this.playerAnim = MathUtil.random(9, 12);
						setBallState(2);
						this.tween.velX = this.playerVelX;
						this.tween.velY = 112640;
						this.playerVelX = 0;
					}
					break;
				case 1:
				case 2:
					this.updateJumpArc();
					// With acceleration on, power drifts by the tilt reading while strictly
					// between 10 and 90; otherwise keys 2 and 8 move it by 10 (10240 in fixed
					// point).
					if (accelerated) {
						if (this.power >> 10 < 90
								&& this.power >> 10 > 10) {
							this.power -= Tuning.tilt[0];
						}
					} else if (GameCanvas.consumeKey(2)
							&& this.power >> 10 < 90) {
						this.power += 10240;
					} else if (GameCanvas.consumeKey(8)
							&& this.power >> 10 > 10) {
						this.power -= 10240;
					}

					if (this.playerAnim == 1
							&& this.playerSprite.animLength[1] <= this.playerAnimTime) {
						this.playerAnimTime = 0;
						this.playerAnim = 2;
					}

					// State 1 becomes 2 once the player starts falling; only state 2 can shoot
					// with key 16, and only above y -96.
					if (playState == 1) {
						if (this.playerVelY > 0)
							setState(2);
					} else if (GameCanvas.consumeKey(16)
							&& this.playerVelY > 0
							&& this.screenY > -96) {
						this.hideKeyHint();
						setState(3);
					}
					break;
				case 3:
					this.updateJumpArc();
					// The ball leaves the hand once the shooting animation reaches frame 2.
					if (this.tween.state == 1) {
						if (this.playerFrame >= 2)
							setBallState(3);
					}
					break;

				case 4:
					// Subtracting -2816 adds gravity once per step, not scaled by step.
					this.playerVelY -= -2816;
					break;
				case 5:
					// When the landing animation ends, the round is scored by barOnTarget and a
					// win or loss animation is picked; endRound ignores repeats.
					if (this.playerAnim == 4
							&& this.playerAnimTime > this.playerSprite.animLength[4]) {
						this.endRound(this.barOnTarget);
						if (this.won) {
							this.playerAnim = MathUtil.random(5, 9);
						} else {
							this.playerAnim = MathUtil.random(9, 12);
						}
						this.playerAnimTime = 0;
					}
					break;
			}

			// Any state after the run-up that falls below the ground line lands.
			if (playState > 0 && this.screenY > Screen.height - 29) {
				setState(5);
			}

			if (playState != 4 && playState != 5) {
				// The player box comes from frame 0 of anim 2; the first box hit undoes this
				// step's move.
				int[] bounds = this.playerSprite.boundsOf(2, 0);
				int left = this.screenX + bounds[0];
				int top = this.screenY + bounds[1];
				int right = left + (bounds[2] - bounds[0]);
				int bottom = top + (bounds[3] - bounds[1]);
				for (int index = 0; index < this.obstacles.length; index++) {
					int obstacleBottom = this.obstacles[index][1]
							+ this.obstacles[index][3];
					int obstacleRight = this.obstacles[index][0]
							+ this.obstacles[index][2];
					if (right >= this.obstacles[index][0] && left <= obstacleRight
							&& top <= obstacleBottom
							&& bottom >= this.obstacles[index][1]) {
						setState(4);
						this.fixedX -= (this.playerVelX >> 10) * step;
						this.fixedY -= (this.playerVelY >> 10) * step;

						this.syncScreenPos();
						// Horizontal speed reverses at 40/105: 225280 becomes -85820.
						this.playerVelX = -(this.playerVelX * 40) / 105;

						// Vertical speed is reversed and halved unless the hit is box 0 and the
						// player is not past its right edge.
						if (index != 0
								|| this.screenX > this.obstacles[index][0]
										+ this.obstacles[index][2]) {
							this.playerVelY = -(this.playerVelY * 50) / 100;
						}
						break;
					}
				}
			}

			// do/while(false) lets break end the ball handling early.
			do {
				if (this.tween.state != 4) {
					if (this.tween.state == 3) {
						this.aimBall();
					}

					if (this.tween.state == 2) {
						this.tween.velY -= -2816;

						if (this.won) {
							// A scored ball closes a tenth of its distance to rimCenterX each
							// step.
							this.tween.screenX -= (this.tween.screenX - rimCenterX) / 10;
							this.tween.fixedX = this.tween.screenX << 10;
							this.tween.velX = 0;
						}
					}

					if (this.tween.state != 1
							&& this.tween.screenY > Screen.height - 29) {
						// A ball slower than 20 vertically comes to rest; a faster one undoes the
						// step and bounces up at 40%.
						if (Math.abs(this.tween.velY >> 10) < 20) {
							this.setBallState(4);
							break;
						}
						this.tween.fixedX -= (this.tween.velX >> 10) * step;
						this.tween.fixedY -= (this.tween.velY >> 10) * step;
						this.tween.syncPosition();

						this.tween.velY = -this.tween.velY * 40 / 100;
					}

					// A falling ball skips scoring and box tests.
					if (this.tween.state == 2) {
						break;
					}
					if (GameScreen.state != 7) {
						// The ball box is half the sprite size, centred on the ball; inside the
						// gap and below the top of box 0 scores.
						int ballLeft = this.tween.screenX - this.fieldSprite.widths[5]
								/ 4;
						int ballTop = this.tween.screenY - this.fieldSprite.heights[5]
								/ 4;
						int ballRight = ballLeft + this.tween.width / 2;
						int ballBottom = ballTop + this.tween.height / 2;

						if (ballLeft > this.obstacles[0][0]
								&& ballRight < this.obstacles[1][0]
								&& ballTop > this.obstacles[0][1]) {
							this.endRound(true);
						}

						for (int obstacle = 0; obstacle < this.obstacles.length; obstacle++) {

							// A thrown on-target ball passes box 0 so it can reach the gap.
							if ((!this.barOnTarget
									|| this.tween.state != 3
									|| obstacle != 0)
									&& ballRight >= this.obstacles[obstacle][0]
									&& ballLeft <= this.obstacles[obstacle][0]
											+ this.obstacles[obstacle][2]
									&& ballTop <= this.obstacles[obstacle][1]
											+ this.obstacles[obstacle][3]
									&& ballBottom >= this.obstacles[obstacle][1]) {
								this.tween.fixedX -= (this.tween.velX >> 10) * step;
								this.tween.fixedY -= (this.tween.velY >> 10) * step;
								this.tween.syncPosition();

								// A carried ball that hits a box is knocked off with the player's
								// reversed speed; any box but box 2 also loses the round.
								if (this.tween.state == 1) {
									this.setBallState(0);
									if (obstacle != 2) {
										this.tween.velY = -this.playerVelY * 90 / 105;
										this.endRound(false);
									}
									this.tween.velX = -this.playerVelX * 90 / 105;

								} else if (this.tween.state == 3) {
									this.tween.velX = -(this.tween.velX * 90) / 105;
									if (!this.barOnTarget) {
										this.tween.velY = -(this.tween.velY * 60) / 105;
									}
								} else {
									this.tween.velX = -(this.tween.velX * 90) / 105;
									this.tween.velY = -(this.tween.velY * 60) / 105;
								}

								// An off-target ball loses on its first box hit.
								if (!this.barOnTarget) {
									this.endRound(false);
								}

								break;
							}
						}
					}
				}
			} while (false);

			this.stepBar(step, this.power >> 10, true);
			if (this.barOnTarget && playState == 2 && this.playerVelY > 0 && this.screenY > -96) {
				this.showKeyHint(8192, 1000, this.camX + Screen.centerX,
						this.camY + Screen.centerY, false);
			}

			// The camera follows the player upward and keeps tracking until camY is back at 0.
			if (this.screenY - this.playerHeight < this.camY || this.camY != 0) {
				this.setCameraY(this.screenY - this.playerHeight, 1024);
			}

			if (this.fixedX > 0
					&& this.screenX + Screen.lookAhead < (fieldTiles.length << 6) - 32) {
				this.setCameraX(this.screenX - Screen.lookBehind, 1024);
			}

			this.playerAnimTime += step;
			this.playerFrame = this.playerSprite.frameAt(this.playerAnim, this.playerAnimTime);
		}
	}

	/**
	 * Sets the horizontal speed so that the ball, at its current vertical speed, reaches the aim x
	 * when it reaches the aim y: velX = dx * velY / dy. On target it aims at rimCenterX at the top
	 * of box 0. Otherwise it aims at the right edge of box 0 when barValue is below barTarget, or
	 * at the left edge of box 1. It is called every step in state 3, so the aim is refreshed.
	 */
	private void aimBall() {
		barDone = true;
		if (barOnTarget) {
			int dx = (rimCenterX) - tween.screenX;
			int dy;
			if ((dy = (obstacles[0][1]) - tween.screenY) != 0)
				tween.velX = dx * tween.velY / dy;
		} else {
			int dxFirst = (obstacles[0][0] + obstacles[0][2]) - tween.screenX;
			int dxSecond = (obstacles[1][0]) - tween.screenX;
			int dyFirst = (obstacles[0][1]) - tween.screenY;
			int dySecond = (obstacles[1][1]) - tween.screenY;
			if (dyFirst != 0 && dySecond != 0)
				if (barValue < barTarget)
					tween.velX = dxFirst * tween.velY / dyFirst;
				else
					tween.velX = dxSecond * tween.velY / dySecond;
		}
	}

	/**
	 * Maps the distance past take-off to 0..180 across jumpSpan, so halfway gives 90. The target y
	 * is groundY minus (2 * Screen.height * sin) >> 10, and playerVelY is set from the change in
	 * height so the next moves follow the arc.
	 */
	private void updateJumpArc() {
		int angle = (fixedX - (takeOffX << 10)) * 180 / jumpSpan;
		int lift = (Screen.height << 1)
				* MathUtil.sin(angle) >> 10;
		int targetY = (groundY) - lift;
		if (lastY != targetY) {
			playerVelY = 3520 * (targetY - lastY) * 7;
			lastY = targetY;
		}
	}

	/**
	 * Only the first call counts; once GameScreen.state is 7, later calls return at once.
	 */
	private void endRound(boolean roundWon) {
		if (GameScreen.state == 7)
			return;
		won = roundWon;
		GameScreen.setState(7);
		if (roundWon) {
			setBallState(2);
			super.setCrowd(crowdWon, 16777215);
		} else {
			super.setCrowd(crowdLost, 16777215);
			hudVisible = false;
		}
	}

	/**
	 * Draw order: field frame 0, the ball and player shadows, the player, the ball, then field
	 * frame 2 over them.
	 */
	public final void paintOverlay(Graphics graphics) {
		fieldSprite.drawFrame(originX, 0, 0, 0);
		drawShadow(graphics, 13417335, (tween.screenX),
				groundY + (tween.height >> 1) + (tween.height >> 3),
				tween.width, groundY - (tween.width << 1),
				groundY, (tween.screenY));
		drawShadow(graphics, 13417335, screenX, groundY, tween.width,
				groundY - (tween.width << 1), groundY, screenY);
		playerSprite.drawFrame(screenX, screenY, playerAnim, playerFrame);
		fieldSprite.draw((tween.screenX), (tween.screenY), 5);
		fieldSprite.drawFrame(originX, 0, 2, 0);
	}

	public final void drawHud(Graphics graphics) {
		drawMeterMarker(graphics, 2, Screen.centerX - 36, Screen.height - (meterHeight << 1), 100, 100,
				16711680, 65280, 16711680, -1);
		Sprite sheet = (MainMenuScreen.spriteSheet);
		if (!barOnTarget) {
			// Off target, an animated arrow is drawn at barX when barValue >> 10 exceeds
			// barTarget, otherwise at barX + 73.
			if (barValue >> 10 > barTarget) {
				sheet.drawFrame(barX, barY, 11, sheet
						.frameAt(11, GameCanvas.elapsed));
			} else {
				sheet.drawFrame(barX + 73, barY, 10, sheet
						.frameAt(10, GameCanvas.elapsed));
			}
		}
		if (barOnTarget)
			sheet.draw(barX + 36, barY, 65);
		else
			sheet.draw(barX + 36, barY, 63);
		// The marker x scales barValue by Screen.width / 240 before dropping the fixed-point bits.
		sheet.draw(barX
				+ (barValue * Screen.width / 240 >> 10) + 2, barY
				+ sheet.heights[24] / 3, 24);
	}
}
