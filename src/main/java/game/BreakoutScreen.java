package game;

import javax.microedition.lcdui.Graphics;

public final class BreakoutScreen extends ScrollLayer {
	private static int SLOW_MOTION_TIME = 4000;
	private boolean isPaused = false;
	
	
	/**
	 * Sets up the playfield layout and the counters of this mode.
	 */
	public BreakoutScreen() {
		levelType = 3;
		fieldTiles = new int[]{0, 0, 0, 0, 0, 4};
		baseTiles = new int[]{0, 3, 4, 5, 0, 0};
		
		titleText = 36;
		updateHelpText();
		
		indoor = false;
		// Each field tile is 64 px wide, so six tiles give a level 384 px wide.
		levelWidth = fieldTiles.length << 6;
		overBarTime = -1;
		underBar = false;
		reachedGoal = false;
		characters = new int[]{3};
		characterLabel = "CSOC";
	}

	/**
	*   Picks the help text for the current input mode.
	*/
	public final void updateHelpText() {
		helpText = ScrollLayer.accelerated?107:121;
	}
	
	
	/**
	 *  Performs runtime initialization for the current mode instance.
	 */
	public final void initLayout() {
		slotCount = 10;
		
		fieldSprite = GameScreen.sequencer.sheets[5][0];
		playerSprite = GameScreen.sprites[0];
		ScrollLayer.colorLow = 255;
		ScrollLayer.colorMid = 255;
		ScrollLayer.colorHigh = 128;
		
		hudVisible = true;
		// Fixed point with 10 fraction bits, half the field sprite's height above the screen
		// bottom.
		groundY = (Screen.height - fieldSprite.heights[0] / 2) << 10;
		ballSize = fieldSprite.widths[2];
		halfBallSize = ballSize >> 1;
		quarterBallSize = ballSize >> 2;
		
		// Create the pool of balls, all parked off-screen.
		for (int idx = 0; idx < balls.length; idx++) {
			balls[idx] = new Tween();
			balls[idx].fixedX = (-ballSize) << 10;
			balls[idx].fixedY = (-ballSize) << 10;
			
			balls[idx].setLimits(-100, -100, 0xFFFFFF, groundY >> 10);
			balls[idx].setBounds(0, 0, ballSize, ballSize);
			balls[idx].active = true;
		}
		
		ballIndex = 0;
		shot = balls[ballIndex];
		
		crossbar[0] = levelWidth - fieldSprite.widths[24];
		crossbar[1] = (groundY >> 10) + (-fieldSprite.heights[24]);
		crossbar[2] = ballSize << 1;
		crossbar[3] = ballSize / 6;
		hitBar = false;
		
		fixedX = Screen.width << 10;
		fixedY = groundY;
		playerAnim = 12;
		setCameraX(levelWidth, 1024);
		scrollOffset = Screen.centerX + Screen.marginX;
		hintTime = 3000;
		showSlots = true;
		super.initLayout();
	}
	
	
	/**
	 * Changes the current state of the game logic loop.
	 *
	 * @param state The new state to transition into.
	 */
	private void setState(int state) {
		switch (state) {
			case 1:
				shootBall();
				break;
			
			case 2:
				shot.damping = 850;
				break;
			
			case 3:
				slowMotion = SLOW_MOTION_TIME;
				break;
		}
		playState = state;
	}
	
	
	/**
	*   Updates gameplay and transition state for the current frame.
	*   @param dt The elapsed time since the previous frame.
	*/
	public final void updatePlay(int dt) {
		int animDt;
		if (slowMotion > 0) {
			// The step taken off slowMotion grows as it runs down, (4000 - slowMotion) >> 7 but at
			// least dt, while animDt is dt scaled by the share already used, floored at dt/8. With
			// dt = 50 at the start, slowMotion drops to 3950 and animDt = 50*50/4000 = 0, which is
			// raised to 6.
			animDt = SLOW_MOTION_TIME - slowMotion >> 7;
			if (animDt < dt) animDt = dt;
			slowMotion -= animDt;
			animDt = dt * (SLOW_MOTION_TIME - slowMotion) / SLOW_MOTION_TIME;
			if (animDt < dt >> 3) animDt = dt >> 3;
		} else {
			animDt = dt;
		}
		
		if (overBarTime > 0) {
			overBarTime -= animDt;
		}
		
		elapsedTime += animDt;
		if (fixedY == groundY && playerAnim < 17) {
			playerAnim = 12;
		}
		
		if (playState != 0 && playState != 3) {
			if (ScrollLayer.accelerated) {
				// Scales the tilt reading by layout width against a 240 base.
				Tuning.tilt[0] = Tuning.tilt[0] * Screen.layoutWidth / 240;
			}
			
			// Integer division means a tilt of 60 or more moves one way and -60 or less moves the
			// other. Anything between counts as level.
			if (!GameCanvas.isKeyDown(8) && (!ScrollLayer.accelerated || Tuning.tilt[0] / 10 <= 5)) {
				if (GameCanvas.isKeyDown(2) || ScrollLayer.accelerated && Tuning.tilt[0] / 10 < -5) {
					if (fixedY == groundY) {
						playerAnim = 14;
					}
					if (ScrollLayer.accelerated) {
						fixedX += (fixedY == groundY ? -Tuning.tilt[0] * 15 : -Tuning.tilt[0] * 15 / 2) * animDt >> 4;
					} else {
						fixedX += (fixedY == groundY ? 2566 : 1283) * animDt >> 4;
					}
				}
			} else {
				if (fixedY == groundY) {
					playerAnim = 13;
				}
				if (ScrollLayer.accelerated) {
					fixedX -= (fixedY == groundY ? Tuning.tilt[0] * 15 : Tuning.tilt[0] * 15 / 2) * animDt >> 4;
				} else {
					fixedX -= (fixedY == groundY ? 2566 : 1283) * animDt >> 4;
				}
			}
			
			// consumeKey runs before the ground test, so a press made in the air is used up rather
			// than kept for landing.
			if (GameCanvas.consumeKey(1) && fixedY == groundY) {
				playerAnim = 15;
				playerAnimTime = 0;
				playerVelY = -2062;
			}
			
			// Keeps the player two sprite widths from either end of the level.
			if (fixedX < playerSprite.widths[2] << 10 << 1) {
				fixedX = playerSprite.widths[2] << 10 << 1;
			} else if (fixedX > levelWidth - (playerSprite.widths[2] << 1) << 10) {
				fixedX = levelWidth - (playerSprite.widths[2] << 1) << 10;
			}
		}
		
		// Velocity and position are in 1/1024 pixel units, and gravity adds animDt*116/16 each
		// frame.
		playerVelY += (animDt * 58 << 1) >> 4;
		fixedY += (playerVelY * animDt << 1) >> 4;
		// fixedY == groundY is the on-ground test elsewhere, so the clamp has to land exactly on
		// groundY.
		if (fixedY > groundY) {
			fixedY = groundY;
		}
		
		for (int k = 0; k < balls.length; k++) {
			balls[k].update(animDt);
			// Deflected balls that leave on the left are reset here. The current shot is handled
			// by the state code instead.
			if (!balls[k].active && balls[k].screenX < -ballSize && balls[k] != shot) {
				parkBall(balls[k]);
			}
		}
		
		switch (playState) {
			case 0:
				// The first 1000 ms keep the opening camera position before it follows the player.
				if (elapsedTime > 1000L) {
					setCameraX((fixedX >> 10) - scrollOffset, 100);
					if (atRest) {
						setState(1);
					}
				}
				break;
			case 1:
				int playerX = fixedX >> 10;
				int[] box = playerSprite.boundsOf(13, 0);
				int left = playerX + box[0];
				int top = (fixedY >> 10) + box[1];
				int right = left + box[2] - box[0];
				int bottom = top + box[3] - box[1];
				
				for (int l = 0; l < balls.length; l++) {
					// Only the inner half of the ball counts, inset a quarter of ballSize on each
					// side. The crossbar test uses the same inset.
					if (balls[l].active && right >= balls[l].screenX + quarterBallSize
							&& left <= balls[l].screenX + quarterBallSize + halfBallSize
							&& top <= balls[l].screenY + quarterBallSize + halfBallSize
							&& bottom >= balls[l].screenY + quarterBallSize) {
						balls[l].active = false;
						// A falling ball caught in the upper third of the player is sent back
						// upward.
						if (balls[l].velY > 0 && balls[l].screenY < top + (bottom - top) / 3) {
							balls[l].velY = -balls[l].velY;
						}
						
						// The ball's centre is still left of the player, so it is blocked.
						// Otherwise it has got past and flies on toward the goal.
						if (balls[l].screenX + halfBallSize < fixedX >> 10) {
							saves++;
							balls[l].velX = -balls[l].velX;
							if (saves >= 10) {
								endRound(true);
							} else {
								shootBall();
							}
						} else {
							setState(2);
						}
					}
				}
				
				if (shot.screenX > (fixedX >> 10) + ballSize) {
					setState(2);
				}
				
				setCameraX((fixedX >> 10) - scrollOffset, 100);
				break;
			
			case 2:
				if (!hitBar && crossbar[0] + crossbar[2] >= shot.screenX + quarterBallSize
						&& crossbar[0] <= shot.screenX + quarterBallSize + halfBallSize
						&& crossbar[1] <= shot.screenY + quarterBallSize + halfBallSize
						&& crossbar[1] + crossbar[3] >= shot.screenY + quarterBallSize) {
					// Undo this frame's vertical move before reversing, so the ball does not stay
					// inside the bar and bounce again.
					shot.fixedY -= shot.velY * animDt >> 4;
					// The ball's inner box spans the bar's whole height, so it struck the side and
					// also reverses horizontally.
					if (shot.screenY + quarterBallSize < crossbar[1]
							&& shot.screenY + quarterBallSize + halfBallSize > crossbar[1]
							+ crossbar[3]) {
						shot.fixedX -= shot.velX * animDt >> 4;
						shot.velX = -shot.velX;
					}
					
					shot.velY = -shot.velY;
					shot.active = false;
					hitBar = true;
				}
				
				// A deflected ball that drifts back past the camera's left edge counts as a save.
				if (!shot.active && shot.screenX < (fixedX >> 10) - scrollOffset - ballSize) {
					saves++;
					parkBall(shot);
					if (saves >= 10) {
						endRound(true);
					} else {
						setState(1);
					}
					
					// Shows the over-bar text for 1000 ms, but not on the save that ends the
					// round.
					if (!underBar && saves < 10) {
						overBarTime = 1000;
					}
				}
				
				// Decided once per shot: at or below the bar's top is a goal, above it is a save.
				if (shot.screenX >= crossbar[0] && !reachedGoal) {
					underBar = shot.screenY + quarterBallSize >= crossbar[1];
					reachedGoal = true;
					if (!underBar) {
						saves++;
					}
					if (!underBar && saves < 10) {
						overBarTime = 1000;
					}
				}
				
				if (shot.screenX >= levelWidth) {
					parkBall(shot);
					if (underBar) {
						endRound(false);
					} else if (saves >= 10) {
						endRound(true);
					} else {
						setState(1);
					}
				}
				
				setCameraX(shot.screenX - Screen.centerX, 100);
				break;
			
			case 3:
				setCameraX((fixedX >> 10) - Screen.centerX, 100);
				if (shot.screenX < -ballSize || shot.screenX > levelWidth) {
					parkBall(shot);
				}
				
				if (fixedY == groundY && playerAnim < 17) {
					if (won) {
						playerAnim = 17 + MathUtil.random(0, 3);
					} else {
						playerAnim = 20 + MathUtil.random(0, 3);
					}
					playerAnimTime = 0;
				}
				break;
		}
		
		// ticks moves against velX, so reversing velX on a save reverses the ball's frame
		// animation.
		for (int m = 0; m < balls.length; m++) {
			balls[m].ticks -= balls[m].velX * animDt;
		}
		
		playerAnimTime += animDt;
		barValue = saves;
		setFixedPos(fixedX, fixedY);
	}
	
	
	/**
	*   Resets a ball and parks it just off-screen.
	* @param ball The ball to park.
	*/
	private void parkBall(Tween ball) {
		ball.reset();
		ball.setPos(-ballSize, -ballSize);
	}
	
	
	/**
	 * Advances to the next ball in the pool and launches it from the left side of the screen.
	 */
	private void shootBall() {
		ballIndex++;
		if (ballIndex >= balls.length) {
			ballIndex = 0;
		}
		shot = balls[ballIndex];
		shot.velX = MathUtil.random(3000, 5000);
		shot.gravity = 300;
		// Launched 20 ball widths off the left edge at a random height. That range is halved on
		// screens where rangeY is 64 or less.
		shot.setPos(-ballSize * 20, MathUtil.random(0, Screen.rangeY <= 64 ? Screen.rangeY / 2 : Screen.rangeY));
		shot.velY = (shot.fixedY >> 10) > (Screen.rangeX <= 32 ? Screen.rangeX / 2 : Screen.rangeX)
				? MathUtil.random(4500, 6000) : 0;
		shot.damping = 1024;
		shot.active = true;
		underBar = false;
		reachedGoal = false;
		hitBar = false;
	}
	
	
	/**
	 * Ends the round and starts the matching end animation.
	 *
	 * @param roundWon selects which of the two end animations is shown.
	 */
	private void endRound(boolean roundWon) {
		won = roundWon;
		GameScreen.setState(7);
		setState(3);
		if (roundWon) {
			setCrowd(ScrollLayer.crowdWon, 0xFFFFFF);
		} else {
			setCrowd(ScrollLayer.crowdLost, 0xFFFFFF);
		}
	}
	
	
	 /**
	*   Draws an overlay for the currently active mode.
	*
	*   @param graphics Graphics context used for rendering.
	*/
	public final void paintOverlay(Graphics graphics) {
		// Frame 24 is drawn before the player and balls and frame 25 after, so balls pass between
		// the two layers.
		fieldSprite.draw(crossbar[0], groundY >> 10, 24);
		ScrollLayer.drawShadow(graphics, 5031235, fixedX >> 10, groundY >> 10, playerWidth >> 1, (groundY >> 10) - 64, groundY >> 10, fixedY >> 10);
		playerSprite.drawFrame(fixedX >> 10, fixedY >> 10, playerAnim, playerSprite.frameAt(playerAnim, playerAnimTime));
		for (int i = 0; i < balls.length; i++) {
			ScrollLayer.drawShadow(graphics, 5031235, balls[i].screenX + (ballSize >> 1), groundY >> 10, ballSize, (groundY >> 10) - 64, groundY >> 10, balls[i].screenY);
			// Subtracting from 999999999 keeps the frame time positive whichever way ticks drifts.
			fieldSprite.drawFrame(balls[i].screenX, balls[i].screenY, 0, fieldSprite.frameAt(0, 999999999 - (balls[i].ticks >> 10)));
		}
		fieldSprite.draw(crossbar[0], groundY >> 10, 25);
		if (overBarTime > 0) {
			GameScreen.setTextMode(0);
			FontManager.drawTextById(3, camX + Screen.centerX, Screen.rangeY, 5);
		}
	}
	
	/**
	*   Horizontal offset of the camera target from the player.
	*/
	private int scrollOffset;
	/**
	*   Cumulative elapsed time used by the mode.
	*/
	private long elapsedTime;
	/**
	*   Remaining time for which the hint text is drawn.
	*/
	private int overBarTime;
	/**
	*   Index of the active ball in the pool.
	*/
	private int ballIndex;
	/**
	*   The ball currently in play.
	*/
	private Tween shot;
	/**
	*   Pool of balls used in the stage.
	*/
	private Tween[] balls = new Tween[10];
	/**
	*   Edge length of each ball.
	*/
	private int ballSize;
	/**
	*   Half of ballSize.
	*/
	private int halfBallSize;
	/**
	*   Quarter of ballSize.
	*/
	private int quarterBallSize;
	/**
	*   Collision rectangle used to detect when the active ball meets the crossbar.
	*/
	private int[] crossbar = new int[4];
	
	public final int[][] sheetTable = new int[][]{{5, 0}, {3, 0}, {1, 0}, {1, 1}, {1, 2}, {2, 0}, {0, 0}, {11, 0}};
	/**
	*   Indicates whether the current ball has already bounced off the crossbar.
	*/
	private boolean hitBar;
	/**
	*   Whether the current ball was at or below the crossbar's top when it reached the goal.
	*/
	private boolean underBar;
	/**
	*   Indicates whether the goal-line check has already been resolved for the current ball.
	*/
	private boolean reachedGoal;
	
	
	/**
	*   Ground line in fixed point.
	*/
	private int groundY;
	
	/**
	*   Save counter; reaching 10 ends the round.
	*/
	private int saves;
}
