/*
 * Runs a kicking minigame on a scrolling field. A kicker runs at a resting ball, the player stops
 * a bouncing strength gauge and then an angle gauge, and the ball flies under gravity toward a
 * goal at the far end. initLayout sets up the ball, kicker and gauges, and updatePlay then moves
 * them each tick and steps playState from run-up (0) through angle choice (2), kick (3) and flight
 * (4) to the outcome states 5 to 7; setState runs each state's entry actions. paintOverlay and
 * drawHud draw from the same fields. Positions use fixed point with 10 fractional bits, and a
 * shared slowMotion counter stretches time at key moments.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class RaceScene extends ScrollLayer {

	// Height of the kicker sprite's first frame
	private int kickerHeight;
	// Half the width of the kicker sprite's first frame
	private int kickerHalfWidth;
	// Launch strength chosen with the first gauge (0 until fired)
	private int kickPower;
	// Launch angle chosen with the second gauge (0 until fired)
	private int kickAngle;
	// Whether the ball sprite is drawn
	private boolean ballVisible;
	// Whether the ball is drawn in front of the front layer
	private boolean ballInFront;
	// Whether the ball has come to rest after bouncing off
	private boolean grounded;
	// Camera X remembered when the scene enters its final state
	private int panFromX = 0;
	// Countdown in ticks used by the landing states
	private int phaseTimer;
	// X of the goal sprite
	private int goalX;
	// Y of the goal sprite
	private int goalY;
	// X past which the run-up ends
	private int kickX;
	// X up to which the first gauge may be fired
	private int powerLimitX;
	// Ground line Y
	private int groundY;
	// Two gauges of 7 ints each: value, direction, speed, active flag, visible flag, fill colour, shade colour
	private int[] gauges;

	public RaceScene() {
		levelType = 4;
		fieldTiles = new int[] { 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1,
				0, 0, 1, 0, 0, 2 };
		baseTiles = new int[] { 0, 0, 0, 3, 4, 5, 0, 0, 0, 1, 1, 1, 0, 0, 0, 3, 4, 5, 0, 0, 0, 2, 2, 2, 0, 0, 0, 0, 0, 0, 3, 4, 5,
				1, 1, 1, 6, 7, 8 };
		titleText = 34;
		updateHelpText();
		indoor = false;
		// Each field tile is 64 pixels wide, so the 39 tiles give a level 2496 pixels long; goalX
		// uses the same value, which puts the goal at the far end.
		levelWidth = fieldTiles.length << 6;
		characters = new int[] { 2, 3 };
		characterLabel = "CAFO";
	}

	// Starts a gauge at a random value and direction
	private void startGauge(int gauge) {
		// Values are scaled by 1024, so 0..100 becomes 0..102400, the bounds stepGauge reflects
		// at.
		gauges[gauge * 7] = MathUtil.random(10, 90) << 10;
		gauges[gauge * 7 + 1] = MathUtil.random(0, 2) == 0 ? -1 : 1;
		gauges[gauge * 7 + 4] = 1;
		gauges[gauge * 7 + 3] = 1;
		// updatePlay raises this speed each tick while the gauge runs, so the longer the player
		// waits, the faster it moves.
		gauges[gauge * 7 + 2] = 80 * 1024;
		gauges[gauge * 7 + 5] = 0xF6003C;
		gauges[gauge * 7 + 6] = 0x9F0026;
	}

	// Sets the ball's state; state 6 launches it with the chosen angle and strength
	private void setBallState(int state) {
		switch (state) {
		case 6:
			// Splits kickPower by the angle's cosine and sine; the >>10 drops 10 bits of scale
			// from the product.
			tween.velX = MathUtil.cos(kickAngle) * kickPower >> 10;
			tween.velY = MathUtil.sin(kickAngle) * kickPower >> 10;
			tween.gravity = 100;
			SoundManager.playMusic(5, false);
			break;
		}
		tween.state = state;
	}

	private void setState(int state) {
		switch (state) {
		case 2:
			startGauge(1);
			break;
		case 3:
			setPose(2);
			break;
		case 6:
			loseRound();
			break;
		case 7:
			// Saved so that state 7 can pan the camera back from here to the kicker in stages.
			panFromX = camX;
			break;
		}
		playState = state;
	}

	public final int[][] sheetTable = { { 9, 0 }, { 3, 0 }, { 1, 0 }, { 1, 1 }, { 1, 2 }, { 2, 0 }, { 0, 0 }, { 11, 0 } };

	public final void updateHelpText() {
		helpText = accelerated ? 105 : 115;
	}

	public final void initLayout() {
		fieldSprite = GameScreen.sequencer.sheets[9][0];
		playerSprite = GameScreen.sprites[0];
		groundY = Screen.height - (fieldSprite.heights[0] >> 1);
		setCameraX(0, 1024);
		tween.width = fieldSprite.widths[18];
		tween.height = fieldSprite.heights[18];
		setBallState(2);
		tween.setLimits(-100, -100, 0xFFFFFF, groundY);
		tween.setBounds(-tween.width / 2, -tween.height / 2, tween.width / 2, tween.height / 2);
		// The shift applies to the whole sum, giving (groundY - width/2) in fixed point, so the
		// ball rests on the ground line.
		tween.fixedX = 832 << 10;
		tween.fixedY = -(tween.width >> 1) + groundY << 10;
		tween.ticks = 0;
		tween.syncPosition();
		tween.damping = 850;
		tween.active = true;
		fixedX = -65536;
		fixedY = groundY << 10;
		syncScreenPos();
		playerVelX = 4500;
		playerVelY = 0;
		playerAnimTime = 0;
		playerAnim = 0;
		int[] bounds = playerSprite.boundsOf(0, 0);
		kickerHeight = bounds[3] - bounds[1];
		kickerHalfWidth = (bounds[2] - bounds[0]) >> 1;
		kickPower = 0;
		kickAngle = 0;
		ballVisible = true;
		phaseTimer = 0;
		ballInFront = false;
		gauges = new int[14];
		hudVisible = true;
		grounded = false;
		// Both run-up lines are measured back from the ball. With a ball height of 16 at x 832,
		// powerLimitX is 832 - 112 = 720 and kickX is 832 - 24 = 808, so the strength window
		// closes before the kick point.
		powerLimitX = tween.screenX - (64 + tween.height + 32);
		kickX = tween.screenX - tween.height - (tween.height >> 1);
		goalX = fieldTiles.length << 6;
		goalY = Screen.height - 29;
		int[] bounds1 = playerSprite.boundsOf(0, 0);
		kickerHeight = bounds1[3] - bounds1[1];
		hintTime = 2000;

		super.initLayout();
	}

	public final void paintOverlay(Graphics g) {
		int kickerFrame = playerSprite.frameAt(playerAnim, playerAnimTime);
		int shadowX = screenX + playerSprite.anchorX[playerAnim][kickerFrame][0];
		drawShadow(g, 0x4CC543, tween.screenX, groundY, tween.height, 116, groundY, tween.screenY);

		drawShadow(g, 0x4CC543, shadowX, groundY, kickerHalfWidth, groundY - 58, groundY, groundY);

		// The goal is drawn as frame 4 behind the kicker and frame 5 on top of it, at the same
		// spot; ballInFront decides whether the ball is drawn under or over frame 5.
		fieldSprite.drawFrame(goalX, goalY, 4, 0);
		if (ballVisible && !ballInFront) {
			fieldSprite.drawFrame(tween.screenX, tween.screenY, 0, fieldSprite.frameAt(0, tween.ticks));
		}

		playerSprite.drawFrame(screenX, screenY, playerAnim, kickerFrame, 0);
		fieldSprite.drawFrame(fieldTiles.length << 6, Screen.height - 29, 5, 0);
		if (ballVisible && ballInFront) {
			fieldSprite.drawFrame(tween.screenX, tween.screenY, 0, fieldSprite.frameAt(0, tween.ticks));
		}
	}

	public final void updatePlay(int dt) {
		int origDt = dt;
		// While slowed down, time runs slower and recovers gradually
		if (slowMotion > 0) {
			// The counter drops each tick by the larger of origDt and (4000 - slowMotion)/128, and
			// dt is scaled by (4000 - slowMotion)/4000 with a floor of one eighth. Example: at
			// 4000 with origDt 16, the scaled dt is 0, which is raised to 2.
			int recoverStep = 4000 - slowMotion >> 7;
			int step = recoverStep >= origDt ? recoverStep : origDt;
			slowMotion -= step;
			dt = ((4000 - slowMotion) * origDt) / 4000;
			if (dt < origDt >> 3)
				dt = origDt >> 3;
		}
		fixedX += playerVelX * (dt) >> 4; fixedY += playerVelY * (dt) >> 4;
		syncScreenPos();
		tween.fixedX += tween.velX * (dt) >> 4;
		tween.fixedY += tween.velY * (dt) >> 4;
		tween.syncPosition();
		// Spin frames advance with horizontal distance, so the ball stops turning when velX is 0.
		tween.ticks += (Math.abs(tween.velX) * (dt) >> 4) >> 8;
		tween.update(dt);
		switch (playState) {
		case 0:
			// The visible flag is 0 from initLayout, so gauge 0 is started on the first tick only.
			if (gauges[0 * 7 + 4] == 0) {
				startGauge(0);
			}
			if (kickPower == 0)
				gauges[0 * 7 + 2] += dt * 700 >> 4;
			// Reaching powerLimitX without a shot freezes the gauge, but the round is lost only
			// once the kicker also passes kickX.
			if (kickPower != 0 || screenX >= powerLimitX) {
				if (kickPower == 0) {
					// Ran past the line without firing
					if ((playerVelX > 0) && screenX > (kickX)) {
						playerVelX = 0;
						won = false;
						setPose(3);
						setCrowd(ScrollLayer.crowdLost, 0xFFFFFF);
						GameScreen.setState(7);
						ballInFront = true;
					}
					break;
				} else {
					setState(2);
				}
				break;
			}
			stepGauge(0, origDt);
			if (kickPower == 0 && GameCanvas.consumeKey(16)) {
				// Example: value 72 gives 72*1024*2000/87040 = 1694, so kickPower is 11094; value
				// 50 gives 1176 - 1000 + 9400 = 9576.
				int power = gauges[0 * 7 + 0] * 2000 / (85 * 1024);
				if (gauges[0 * 7 + 0] < 60 * 1024)
					power -= 1000;
				kickPower = power + 9400;
			}
			break;

		case 2:
			if (slowMotion == 0 && screenX > powerLimitX)
				slowMotion = 4000;
			gauges[1 * 7 + 2] += dt * 700 >> 4;
			// The angle can be chosen only before kickX and only once; crossing kickX kicks even
			// if kickAngle is still 0.
			if (screenX < kickX) {
				if (kickAngle == 0) {
					stepGauge(1, origDt);
					if (GameCanvas.consumeKey(16)) {
						// Maps 0..100 to 0..80, adds 6 and clamps the result to 10..80. Example:
						// value 50 gives 46; value 2 gives 1 + 6 = 7, which is raised to 10.
						int angle = gauges[1 * 7 + 0] * 80 / (100 * 1024);
						angle = angle + 6;
						if (angle < 10)
							angle = 10;
						if (angle > 80)
							angle = 80;
						kickAngle = angle;
					}
				}
			} else {
				setState(3);
			}
			break;

		case 3:
			playerVelX = 0;
			// Waits until two thirds of the kick pose has played, then hides the HUD and launches
			// the ball.
			if (playerAnimTime > playerSprite.animLength[playerAnim] * 2 / 3) {
				hudVisible = false;
				setBallState(6);
				setState(4);
			}
			break;

		case 4:
			// Follow the ball in flight
			setCameraX(tween.screenX - Screen.focusX, 1024);
			// The ball's Y picks the outcome: above the screen top it misses over, above anchor 1
			// it scores, between anchors 1 and 2 it rebounds, and anything lower loses.
			if (tween.screenX + (tween.width >> 2) > goalX + fieldSprite.anchorX[4][0][0] - tween.height)
			{
				slowMotion = 4000;
				if (tween.screenY < -(tween.width >> 1)) {
					setState(6);
				} else if (tween.screenY < goalY + fieldSprite.anchorY[4][0][1]) {
					// Landed in the goal
					setCrowd(ScrollLayer.crowdWon, 0xFFFFFF);
					won = true;

					slowMotion = 4000;
					GameScreen.setState(7);
					setState(5);
					phaseTimer = 15 * 60;
				} else if (tween.screenY < goalY + fieldSprite.anchorY[4][0][2]) {
					// Hit the crossbar: bounce off
					int range = fieldSprite.anchorY[4][0][2] - fieldSprite.anchorY[4][0][1];
					// bounceUpY lies one third of the band below anchor 1. Example: with anchors
					// 10 and 40 it is goalY + 20. Above it velY flips; below it keeps its sign.
					// Both cases halve velY and send velX back at one eighth.
					int bounceUpY = goalY + fieldSprite.anchorY[4][0][2] - (range << 1) / 3;
					if (tween.screenY < bounceUpY) {
						tween.velX = -(tween.velX >> 3);
						tween.velY = -(tween.velY >> 1);
					} else {
						tween.velX = -(tween.velX >> 3);
						tween.velY = (tween.velY >> 1);
					}
					setState(6);
					slowMotion = 4000;
				} else {
					loseRound();
					setState(7);
				}
			}
			// Runs on every flight tick, apart from the goal test: a ball near the ground past x
			// 1024 ends the round as lost.
			if (tween.screenX + (tween.width >> 2) > 1024 && tween.screenY > groundY - tween.width) {
				loseRound();
				setState(6);
				ballInFront = true;
			}
			break;

		case 5:
			// Stops the ball from going below anchor 1 by reflecting velY, so it bounces inside
			// the goal until phaseTimer runs out.
			if (tween.screenY > goalY + fieldSprite.anchorY[4][0][1]) {
				tween.screenY = goalY + fieldSprite.anchorY[4][0][1];
				tween.fixedY = tween.screenY << 10;
				tween.velY = -tween.velY;
			}
			if (phaseTimer < 0) {
				tween.velX = tween.velY = 0;
				ballVisible = false;
				screenX = camX - Screen.width;
				fixedX = screenX << 10;
				setPose(18 + MathUtil.random(0, 2));
				setState(7);
			}

			phaseTimer -= dt;

			break;

		case 6:
			// phaseTimer is still 0 from initLayout when flight ends, so the first touchdown sets
			// grounded and starts the countdown.
			if (phaseTimer == 0 && tween.screenY > groundY - (tween.width >> 1) - (tween.width >> 2)) {
				grounded = true;
				phaseTimer = 15 * 60;
			}
			if ((grounded && phaseTimer < 0) || (tween.screenX - Screen.width > camX)) {
				setState(7);
			}
			if (phaseTimer > 0)
				phaseTimer -= dt;
			break;

		case 7: {
			// Pans back in stages: while the camera is past the midpoint between the kicker and
			// panFromX it targets the kicker with 1030, then screenX - focusX with 1030, and once
			// there it passes 1024.
			if (camX > screenX + ((panFromX - screenX) >> 1))
			{
				setCameraX(screenX, 1030);
				break;
			}
			if (camX > screenX - Screen.focusX)
			{
				setCameraX(screenX - Screen.focusX, 1030);
				break;
			}
			setCameraX(screenX - Screen.focusX, 1024);
			break;
		}
		}
		if (playState < 4) {
			// Before launch the camera rises to keep the top of the kicker in view, and keeps
			// adjusting while camY is not 0 so that it settles back.
			if (screenY - kickerHeight < camY || camY != 0) {
				setCameraY(screenY - kickerHeight, 1024);
			}
			// Follows the kicker once it has entered the level, and stops 32 pixels before the
			// view would reach the level end.
			if (fixedX > 0 && screenX + Screen.width < (fieldTiles.length << 6) - 32) {
				setCameraX(screenX - Screen.leadX, 1024);
			}
		}
		playerAnimTime += dt;
	}

	// Jumps the kicker to just left of the camera and plays the miss sequence
	private void loseRound() {
		// Placed one screen width left of the camera, so the pan in state 7 brings it back into
		// view.
		screenX = -Screen.width + camX;
		fixedX = screenX << 10;
		setPose(20 + MathUtil.random(0, 2));
		won = false;
		slowMotion = 4000;
		setCrowd(ScrollLayer.crowdLost, 0xFFFFFF);
		GameScreen.setState(7);
	}

	// Moves a gauge back and forth between 0 and 100 and colours it by the first gauge's value
	private void stepGauge(int gauge, int realDur) {
		int base = gauge * 7;
		if (gauges[base + 3] == 0) {
			return;
		}
		if (gauges[base + 1] > 0) {
			// Passing 100 reflects the overshoot. Example: 102000 + 16*80 = 103280 becomes 102400
			// - 880 = 101520, and the direction turns to -1.
			gauges[base + 0] += realDur * (gauges[base + 2] >> 10);
			if (gauges[base + 0] > 100 * 1024) {
				gauges[base + 0] = 100 * 1024 - (gauges[base + 0] - 100 * 1024);
				gauges[base + 1] = -1;
			}
		} else if (gauges[base + 1] < 0) {
			gauges[base + 0] -= realDur * (gauges[base + 2] >> 10);
			if (gauges[base + 0] < 0) {
				gauges[base + 0] = -gauges[base + 0];
				gauges[base + 1] = 1;
			}
		}

		// The thresholds 60 and 85 match the power penalty and the markers drawn in drawHud.
		if (gauges[0] > 85 * 1024) {
			gauges[base + 5] = 0xFF0000;
			gauges[base + 6] = 0x800000;
		} else if (gauges[0] > 60 * 1024) {
			gauges[base + 5] = 32768;
			gauges[base + 6] = 16384;
		} else {
			gauges[base + 5] = 0xFFFF00;
			gauges[base + 6] = 0x808000;
		}
	}

	private void setPose(int pose) {
		playerAnim = pose;
		playerFrame = 0;
		playerAnimTime = 0;
	}

	// Draws the strength gauge and the angle dial
	public final void drawHud(Graphics g) {
		int gaugeWidth = 100 * Screen.layoutWidth / 240;
		int greenFrom = 60 * Screen.layoutWidth / 240;
		// The shift applies to the whole difference, which centres the gauge, the dial and a
		// 14-pixel gap.
		int hudX = Screen.width - gaugeWidth - 14 - MainMenuScreen.spriteSheet.widths[27] >> 1;
		int greenTo = 85 * Screen.layoutWidth / 240;

		if ((gauges[0 * 7 + 4] & 1) != 0) {
			int mx = MainMenuScreen.spriteSheet.widths[27] + hudX;
			int my = Screen.height - (Screen.margin >> 1);
			drawMeter(g, 1, mx, my, gauges[0 * 7 + 0] >> 10, 100, gauges[0 * 7 + 6], gauges[0 * 7 + 5], 0xFF0000);
			g.setColor(0x1880F8);
			// The markers sit at 60 and 85, scaled from a 240-wide layout: 120 and 170 when
			// layoutWidth is 480.
			g.drawRect(mx + greenTo, my, 1, meterHeight - 1);
			g.drawRect(mx + greenFrom, my, 1, meterHeight - 1);
			MainMenuScreen.spriteSheet.draw(mx - MainMenuScreen.spriteSheet.widths[26] + greenTo, my - MainMenuScreen.spriteSheet.heights[26], 26);
		}

		if ((gauges[1 * 7 + 4] & 1) != 0) {
			// Maps the gauge to a 0..90 angle and one of needle sprites 38 to 41, drawn on a
			// circle whose radius is the dial sprite's width, around the bottom-left corner.
			int dialStep = (gauges[1 * 7 + 0] >> 10) * 3 / 100;
			int angle = (gauges[1 * 7 + 0] >> 10) * 9 / 10;
			int angleX = MathUtil.cos(angle) * MainMenuScreen.spriteSheet.widths[27] >> 10;
			int angleY = MathUtil.sin(angle) * MainMenuScreen.spriteSheet.widths[27] >> 10;
			MainMenuScreen.spriteSheet.draw(0, Screen.height, 27);
			MainMenuScreen.spriteSheet.draw(angleX, Screen.height - angleY, dialStep + 38);
		}
	}

}
