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

	private int[][] obstacles;
	private int launchOffset;
	private int power;
	private int lastY;

	private int tickAccum;

	public RaceLevel() {

		obstacles = new int[3][4];

		levelType = 6;
		fieldTiles = (new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 11, 0, 0, 0, 0, 0, 0, 0,
				0, 2, 23, 0 });

		baseTiles = new int[] { 1, 1, 1, 6, 7, 8, 0, 0, 0, 1, 1, 1, 0, 0, 0,
				3, 4, 5, 1, 0 };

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

		jumpSpan = hoopX - takeOffX + 32 << 10;
		originX = hoopX;

		groundY = Screen.height - 29;
		lastY = groundY;

		setState(0);
		levelWidth = (fieldTiles.length << 6);
		setCameraX(-128, 1024);
		indoor = true;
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
		fieldSprite = GameScreen.sequencer.sheets[7][0];
		playerSprite = GameScreen.sprites[0];
		for (int i = 0; i < obstacles.length; i++) {
			obstacles[i][0] = originX + fieldSprite.anchorX[1][0][i];
			obstacles[i][1] = fieldSprite.anchorY[1][0][i];
			obstacles[i][2] = fieldSprite.widths[i + 8];
			obstacles[i][3] = fieldSprite.heights[i + 8];
		}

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
				slowMotion = 4000;
				break;
			case 4:
				barDone = true;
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
				setState(6);
				break;

		}

		this.playState = newState;
	}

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
		while (tickAccum >= 15) {
			tickAccum -= 15;

			int step = 15;
			RaceLevel level = this;
			// slow motion while slowMotion counts down
			if (level.slowMotion > 0) {
				int decay;
				if ((decay = 4000 - level.slowMotion >> 7) < 15) {
					decay = 15;
				}
				level.slowMotion -= decay;
				int scaled;
				if ((scaled = 15 * (4000 - level.slowMotion) / 4000) < 1) {
					scaled = 1;
				}
				step = scaled;
			}

			level.fixedX += (level.playerVelX >> 10) * step;
			level.fixedY += (level.playerVelY >> 10) * step;

			level.syncScreenPos();
			level.tween.fixedX += (level.tween.velX >> 10) * step;
			level.tween.fixedY += (level.tween.velY >> 10) * step;
			level.tween.syncPosition();
			if (level.tween.state == 1) {
				int[] anchor = level.playerSprite.anchor(level.playerAnim, level.playerFrame, 0, 0);
				level.tween.setPos(level.screenX + anchor[0], level.screenY + anchor[1]);
			}

			switch (playState) {
				case 0:
					if (level.screenX >= takeOffX - 64) {
						level.showKeyHint(1024, 1000, level.screenX, level.screenY
								- level.playerHeight - 15, false);
						if (GameCanvas.consumeKey(1)) {
							level.hideKeyHint();
							RaceLevel launch;
							(launch = level).hudVisible = true;
							takeOffX = launch.screenX;
							jumpSpan = hoopX - takeOffX + 32 << 10;
							launch.launchOffset = MathUtil.random(2, 8);
							if (launch.launchOffset == 5)
								launch.launchOffset = 6;
							launch.power = (launch.launchOffset * 10 << 10);
							launch.launchOffset -= 5;
							setState(1);
						}
					}
					if (level.screenX >= takeOffX + 64) {
						level.endRound(false);
						setState(6);

						level.playerAnimTime = 0;
						level.playerAnim = MathUtil.random(9, 12);
						setBallState(2);
						level.tween.velX = level.playerVelX;
						level.tween.velY = 112640;
						level.playerVelX = 0;
					}
					break;
				case 1:
				case 2:
					level.updateJumpArc();
					if (accelerated) {
						if (level.power >> 10 < 90
								&& level.power >> 10 > 10) {
							level.power -= Tuning.tilt[0];
						}
					} else if (GameCanvas.consumeKey(2)
							&& level.power >> 10 < 90) {
						level.power += 10240;
					} else if (GameCanvas.consumeKey(8)
							&& level.power >> 10 > 10) {
						level.power -= 10240;
					}

					if (level.playerAnim == 1
							&& level.playerSprite.animLength[1] <= level.playerAnimTime) {
						level.playerAnimTime = 0;
						level.playerAnim = 2;
					}

					if (playState == 1) {
						if (level.playerVelY > 0)
							setState(2);
					} else if (GameCanvas.consumeKey(16)
							&& level.playerVelY > 0
							&& level.screenY > -96) {
						level.hideKeyHint();
						setState(3);
					}
					break;
				case 3:
					level.updateJumpArc();
					if (level.tween.state == 1) {
						if (level.playerFrame >= 2)
							setBallState(3);
					}
					break;

				case 4:
					level.playerVelY -= -2816;
					break;
				case 5:
					if (level.playerAnim == 4
							&& level.playerAnimTime > level.playerSprite.animLength[4]) {
						level.endRound(level.barOnTarget);
						if (level.won) {
							level.playerAnim = MathUtil.random(5, 9);
						} else {
							level.playerAnim = MathUtil.random(9, 12);
						}
						level.playerAnimTime = 0;
					}
					break;
			}

			int bodyStep = step;
			RaceLevel body = this;
			if (playState > 0 && body.screenY > Screen.height - 29) {
				setState(5);
			}

			if (playState != 4 && playState != 5) {
				int[] bounds = body.playerSprite.boundsOf(2, 0);
				int left = body.screenX + bounds[0];
				int top = body.screenY + bounds[1];
				int right = left + (bounds[2] - bounds[0]);
				int bottom = top + (bounds[3] - bounds[1]);
				for (int index = 0; index < body.obstacles.length; index++) {
					int obstacleBottom = body.obstacles[index][1]
							+ body.obstacles[index][3];
					int obstacleRight = body.obstacles[index][0]
							+ body.obstacles[index][2];
					if (right >= body.obstacles[index][0] && left <= obstacleRight
							&& top <= obstacleBottom
							&& bottom >= body.obstacles[index][1]) {
						setState(4);
						body.fixedX -= (body.playerVelX >> 10) * bodyStep;
						body.fixedY -= (body.playerVelY >> 10) * bodyStep;

						body.syncScreenPos();
						body.playerVelX = -(body.playerVelX * 40) / 105;

						if (index != 0
								|| body.screenX > body.obstacles[index][0]
										+ body.obstacles[index][2]) {
							body.playerVelY = -(body.playerVelY * 50) / 100;
						}
						break;
					}
				}
			}

			int ballStep = step;
			RaceLevel ball = this;

			do {
				if (ball.tween.state != 4) {
					if (ball.tween.state == 3) {
						ball.aimBall();
					}

					if (ball.tween.state == 2) {
						ball.tween.velY -= -2816;

						if (ball.won) {
							ball.tween.screenX -= (ball.tween.screenX - rimCenterX) / 10;
							ball.tween.fixedX = ball.tween.screenX << 10;
							ball.tween.velX = 0;
						}
					}

					int checkStep = ballStep;
					RaceLevel ballCheck;
					if ((ballCheck = ball).tween.state != 1
							&& ballCheck.tween.screenY > Screen.height - 29) {
						if (Math.abs(ballCheck.tween.velY >> 10) < 20) {
							ballCheck.setBallState(4);
							break;
						}
						ballCheck.tween.fixedX -= (ballCheck.tween.velX >> 10) * checkStep;
						ballCheck.tween.fixedY -= (ballCheck.tween.velY >> 10) * checkStep;
						ballCheck.tween.syncPosition();

						ballCheck.tween.velY = -ballCheck.tween.velY * 40 / 100;
					}

					if (ballCheck.tween.state == 2) {
						break;
					}
					if (GameScreen.state != 7) {
						int ballLeft = ballCheck.tween.screenX - ballCheck.fieldSprite.widths[5]
								/ 4;
						int ballTop = ballCheck.tween.screenY - ballCheck.fieldSprite.heights[5]
								/ 4;
						int ballRight = ballLeft + ballCheck.tween.width / 2;
						int ballBottom = ballTop + ballCheck.tween.height / 2;

						if (ballLeft > ballCheck.obstacles[0][0]
								&& ballRight < ballCheck.obstacles[1][0]
								&& ballTop > ballCheck.obstacles[0][1]) {
							ballCheck.endRound(true);
						}

						for (int obstacle = 0; obstacle < ballCheck.obstacles.length; obstacle++) {

							if ((!ballCheck.barOnTarget
									|| ballCheck.tween.state != 3
									|| obstacle != 0)
									&& ballRight >= ballCheck.obstacles[obstacle][0]
									&& ballLeft <= ballCheck.obstacles[obstacle][0]
											+ ballCheck.obstacles[obstacle][2]
									&& ballTop <= ballCheck.obstacles[obstacle][1]
											+ ballCheck.obstacles[obstacle][3]
									&& ballBottom >= ballCheck.obstacles[obstacle][1]) {
								ballCheck.tween.fixedX -= (ballCheck.tween.velX >> 10) * checkStep;
								ballCheck.tween.fixedY -= (ballCheck.tween.velY >> 10) * checkStep;
								ballCheck.tween.syncPosition();

								if (ballCheck.tween.state == 1) {
									ballCheck.setBallState(0);
									if (obstacle != 2) {
										ballCheck.tween.velY = -ballCheck.playerVelY * 90 / 105;
										ballCheck.endRound(false);
									}
									ballCheck.tween.velX = -ballCheck.playerVelX * 90 / 105;

								} else if (ballCheck.tween.state == 3) {
									ballCheck.tween.velX = -(ballCheck.tween.velX * 90) / 105;
									if (!ballCheck.barOnTarget) {
										ballCheck.tween.velY = -(ballCheck.tween.velY * 60) / 105;
									}
								} else {
									ballCheck.tween.velX = -(ballCheck.tween.velX * 90) / 105;
									ballCheck.tween.velY = -(ballCheck.tween.velY * 60) / 105;
								}

								if (!ballCheck.barOnTarget) {
									ballCheck.endRound(false);
								}

								break;
							}
						}
					}
				}
			} while (false);

			ball = this;
			ball.stepBar(step, ball.power >> 10, true);
			if (ball.barOnTarget && playState == 2 && ball.playerVelY > 0 && ball.screenY > -96) {
				ball.showKeyHint(8192, 1000, ball.camX + Screen.centerX,
						ball.camY + Screen.centerY, false);
			}

			if (ball.screenY - ball.playerHeight < ball.camY || ball.camY != 0) {
				ball.setCameraY(ball.screenY - ball.playerHeight, 1024);
			}

			if (ball.fixedX > 0
					&& ball.screenX + Screen.lookAhead < (fieldTiles.length << 6) - 32) {
				ball.setCameraX(ball.screenX - Screen.lookBehind, 1024);
			}

			ball.playerAnimTime += step;
			ball.playerFrame = ball.playerSprite.frameAt(ball.playerAnim, ball.playerAnimTime);
		}
	}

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

	private void updateJumpArc() {
		int offset;
		int angle = (offset = fixedX - (takeOffX << 10)) * 180 / jumpSpan;
		int lift = (Screen.height << 1)
				* MathUtil.sin(angle) >> 10;
		int targetY = (groundY) - lift;
		if (lastY != targetY) {
			playerVelY = 3520 * (targetY - lastY) * 7;
			lastY = targetY;
		}
	}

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
		sheet.draw(barX
				+ (barValue * Screen.width / 240 >> 10) + 2, barY
				+ sheet.heights[24] / 3, 24);
	}
}
