package game;

import javax.microedition.lcdui.Graphics;

public final class BreakoutScreen extends ScrollLayer {
	private static int MAX_TIMER = 4000;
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
		levelWidth = fieldTiles.length << 6;
		pauseTimer = -1;
		lastMissed = false;
		paddleChecked = false;
		characters = new int[]{3};
		characterLabel = "CSOC";
	}

	/**
	*   Picks the stage number for the current input mode.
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
		groundY3 = (Screen.height - fieldSprite.heights[0] / 2) << 10;
		ballSize = fieldSprite.widths[2];
		halfBallSize = ballSize >> 1;
		quarterBallSize = ballSize >> 2;
		
		// Create the pool of sprites, all parked off-screen.
		for (int idx = 0; idx < sprites.length; idx++) {
			sprites[idx] = new Tween();
			sprites[idx].fixedX = (-ballSize) << 10;
			sprites[idx].fixedY = (-ballSize) << 10;
			
			sprites[idx].setLimits(-100, -100, 0xFFFFFF, groundY3 >> 10);
			sprites[idx].setBounds(0, 0, ballSize, ballSize);
			sprites[idx].active = true;
		}
		
		spriteIndex = 0;
		currentSprite = sprites[spriteIndex];
		
		paddleBounds[0] = levelWidth - fieldSprite.widths[24];
		paddleBounds[1] = (groundY3 >> 10) + (-fieldSprite.heights[24]);
		paddleBounds[2] = ballSize << 1;
		paddleBounds[3] = ballSize / 6;
		hitThisRound = false;
		
		fixedX = Screen.width << 10;
		fixedY = groundY3;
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
				drawColumns();
				break;
			
			case 2:
				currentSprite.damping = 850;
				break;
			
			case 3:
				slowMotion = MAX_TIMER;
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
			animDt = MAX_TIMER - slowMotion >> 7;
			if (animDt < dt) animDt = dt;
			slowMotion -= animDt;
			animDt = dt * (MAX_TIMER - slowMotion) / MAX_TIMER;
			if (animDt < dt >> 3) animDt = dt >> 3;
		} else {
			animDt = dt;
		}
		
		if (pauseTimer > 0) {
			pauseTimer -= animDt;
		}
		
		elapsedTime += animDt;
		if (fixedY == groundY3 && playerAnim < 17) {
			playerAnim = 12;
		}
		
		if (playState != 0 && playState != 3) {
			int accel = animDt;
			int[] accelVal = null;
			if (ScrollLayer.accelerated) {
				(accelVal = Tuning.tilt)[0] = accelVal[0] * Screen.layoutWidth / 240;
			}
			
			if (!GameCanvas.isKeyDown(8) && (!ScrollLayer.accelerated || accelVal[0] / 10 <= 5)) {
				if (GameCanvas.isKeyDown(2) || ScrollLayer.accelerated && accelVal[0] / 10 < -5) {
					if (fixedY == groundY3) {
						playerAnim = 14;
					}
					if (ScrollLayer.accelerated) {
						fixedX += (fixedY == groundY3 ? -accelVal[0] * 15 : -accelVal[0] * 15 / 2) * accel >> 4;
					} else {
						fixedX += (fixedY == groundY3 ? 2566 : 1283) * accel >> 4;
					}
				}
			} else {
				if (fixedY == groundY3) {
					playerAnim = 13;
				}
				if (ScrollLayer.accelerated) {
					fixedX -= (fixedY == groundY3 ? accelVal[0] * 15 : accelVal[0] * 15 / 2) * accel >> 4;
				} else {
					fixedX -= (fixedY == groundY3 ? 2566 : 1283) * accel >> 4;
				}
			}
			
			if (GameCanvas.consumeKey(1) && fixedY == groundY3) {
				playerAnim = 15;
				playerAnimTime = 0;
				playerVelY = -2062;
			}
			
			if (fixedX < playerSprite.widths[2] << 10 << 1) {
				fixedX = playerSprite.widths[2] << 10 << 1;
			} else if (fixedX > levelWidth - (playerSprite.widths[2] << 1) << 10) {
				fixedX = levelWidth - (playerSprite.widths[2] << 1) << 10;
			}
		}
		
		playerVelY += (animDt * 58 << 1) >> 4;
		fixedY += (playerVelY * animDt << 1) >> 4;
		if (fixedY > groundY3) {
			fixedY = groundY3;
		}
		
		for (int k = 0; k < sprites.length; k++) {
			sprites[k].update(animDt);
			if (!sprites[k].active && sprites[k].screenX < -ballSize && sprites[k] != currentSprite) {
				recycleSprite(sprites[k]);
			}
		}
		
		switch (playState) {
			case 0:
				if (elapsedTime > 1000L) {
					setCameraX((fixedX >> 10) - scrollOffset, 100);
					if (atRest) {
						setState(1);
					}
				}
				break;
			case 1:
				int scrollX = fixedX >> 10;
				int[] phase = playerSprite.boundsOf(13, 0);
				int phase2 = scrollX + phase[0];
				int phase3 = (fixedY >> 10) + phase[1];
				int phase4 = phase2 + phase[2] - phase[0];
				int phase5 = phase3 + phase[3] - phase[1];
				
				for (int l = 0; l < sprites.length; l++) {
					if (sprites[l].active && phase4 >= sprites[l].screenX + quarterBallSize
							&& phase2 <= sprites[l].screenX + quarterBallSize + halfBallSize
							&& phase3 <= sprites[l].screenY + quarterBallSize + halfBallSize
							&& phase5 >= sprites[l].screenY + quarterBallSize) {
						sprites[l].active = false;
						if (sprites[l].velY > 0 && sprites[l].screenY < phase3 + (phase5 - phase3) / 3) {
							sprites[l].velY = -sprites[l].velY;
						}
						
						if (sprites[l].screenX + halfBallSize < fixedX >> 10) {
							missCount++;
							sprites[l].velX = -sprites[l].velX;
							if (missCount >= 10) {
								endRound(true);
							} else {
								drawColumns();
							}
						} else {
							setState(2);
						}
					}
				}
				
				if (currentSprite.screenX > (fixedX >> 10) + ballSize) {
					setState(2);
				}
				
				setCameraX((fixedX >> 10) - scrollOffset, 100);
				break;
			
			case 2:
				if (!hitThisRound && paddleBounds[0] + paddleBounds[2] >= currentSprite.screenX + quarterBallSize
						&& paddleBounds[0] <= currentSprite.screenX + quarterBallSize + halfBallSize
						&& paddleBounds[1] <= currentSprite.screenY + quarterBallSize + halfBallSize
						&& paddleBounds[1] + paddleBounds[3] >= currentSprite.screenY + quarterBallSize) {
					currentSprite.fixedY -= currentSprite.velY * animDt >> 4;
					if (currentSprite.screenY + quarterBallSize < paddleBounds[1]
							&& currentSprite.screenY + quarterBallSize + halfBallSize > paddleBounds[1]
							+ paddleBounds[3]) {
						currentSprite.fixedX -= currentSprite.velX * animDt >> 4;
						currentSprite.velX = -currentSprite.velX;
					}
					
					currentSprite.velY = -currentSprite.velY;
					currentSprite.active = false;
					hitThisRound = true;
				}
				
				if (!currentSprite.active && currentSprite.screenX < (fixedX >> 10) - scrollOffset - ballSize) {
					missCount++;
					recycleSprite(currentSprite);
					if (missCount >= 10) {
						endRound(true);
					} else {
						setState(1);
					}
					
					if (!lastMissed && missCount < 10) {
						pauseTimer = 1000;
					}
				}
				
				if (currentSprite.screenX >= paddleBounds[0] && !paddleChecked) {
					lastMissed = currentSprite.screenY + quarterBallSize >= paddleBounds[1];
					paddleChecked = true;
					if (!lastMissed) {
						missCount++;
					}
					if (!lastMissed && missCount < 10) {
						pauseTimer = 1000;
					}
				}
				
				if (currentSprite.screenX >= levelWidth) {
					recycleSprite(currentSprite);
					if (lastMissed) {
						endRound(false);
					} else if (missCount >= 10) {
						endRound(true);
					} else {
						setState(1);
					}
				}
				
				setCameraX(currentSprite.screenX - Screen.centerX, 100);
				break;
			
			case 3:
				setCameraX((fixedX >> 10) - Screen.centerX, 100);
				if (currentSprite.screenX < -ballSize || currentSprite.screenX > levelWidth) {
					recycleSprite(currentSprite);
				}
				
				if (fixedY == groundY3 && playerAnim < 17) {
					if (won) {
						playerAnim = 17 + MathUtil.random(0, 3);
					} else {
						playerAnim = 20 + MathUtil.random(0, 3);
					}
					playerAnimTime = 0;
				}
				break;
		}
		
		for (int m = 0; m < sprites.length; m++) {
			sprites[m].ticks -= sprites[m].velX * animDt;
		}
		
		playerAnimTime += animDt;
		barValue = missCount;
		setFixedPos(fixedX, fixedY);
	}
	
	
	/**
	*   Resets a sprite and parks it just off-screen.
	* @param sprite The sprite to recycle.
	*/
	private void recycleSprite(Tween sprite) {
		sprite.reset();
		sprite.setPos(-ballSize, -ballSize);
	}
	
	
	/**
	 * Advances to the next sprite in the pool and launches it from the left side of the screen.
	 */
	private void drawColumns() {
		spriteIndex++;
		if (spriteIndex >= sprites.length) {
			spriteIndex = 0;
		}
		currentSprite = sprites[spriteIndex];
		currentSprite.velX = MathUtil.random(3000, 5000);
		currentSprite.gravity = 300;
		currentSprite.setPos(-ballSize * 20, MathUtil.random(0, Screen.rangeY <= 64 ? Screen.rangeY / 2 : Screen.rangeY));
		currentSprite.velY = (currentSprite.fixedY >> 10) > (Screen.rangeX <= 32 ? Screen.rangeX / 2 : Screen.rangeX)
				? MathUtil.random(4500, 6000) : 0;
		currentSprite.damping = 1024;
		currentSprite.active = true;
		lastMissed = false;
		paddleChecked = false;
		hitThisRound = false;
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
		fieldSprite.draw(paddleBounds[0], groundY3 >> 10, 24);
		ScrollLayer.drawShadow(graphics, 5031235, fixedX >> 10, groundY3 >> 10, playerWidth >> 1, (groundY3 >> 10) - 64, groundY3 >> 10, fixedY >> 10);
		playerSprite.drawFrame(fixedX >> 10, fixedY >> 10, playerAnim, playerSprite.frameAt(playerAnim, playerAnimTime));
		for (int i = 0; i < sprites.length; i++) {
			ScrollLayer.drawShadow(graphics, 5031235, sprites[i].screenX + (ballSize >> 1), groundY3 >> 10, ballSize, (groundY3 >> 10) - 64, groundY3 >> 10, sprites[i].screenY);
			fieldSprite.drawFrame(sprites[i].screenX, sprites[i].screenY, 0, fieldSprite.frameAt(0, 999999999 - (sprites[i].ticks >> 10)));
		}
		fieldSprite.draw(paddleBounds[0], groundY3 >> 10, 25);
		if (pauseTimer > 0) {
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
	private int pauseTimer;
	/**
	*   Index of the active sprite in the pool.
	*/
	private int spriteIndex;
	/**
	*   The sprite currently in play.
	*/
	private Tween currentSprite;
	/**
	*   Pool of sprites used in the stage.
	*/
	private Tween[] sprites = new Tween[10];
	/**
	*   Edge length of each sprite.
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
	*   Collision rectangle used to detect when the active sprite meets the paddle.
	*/
	private int[] paddleBounds = new int[4];
	
	public final int[][] sheetTable = new int[][]{{5, 0}, {3, 0}, {1, 0}, {1, 1}, {1, 2}, {2, 0}, {0, 0}, {11, 0}};
	/**
	*   Indicates whether the current sprite has already bounced off the paddle.
	*/
	private boolean hitThisRound;
	/**
	*   Whether the current sprite was at or below the paddle's top when it reached the paddle.
	*/
	private boolean lastMissed;
	/**
	*   Indicates whether paddle-hit logic has already been resolved for the current sprite.
	*/
	private boolean paddleChecked;
	
	
	/**
	*   Ground line in fixed point.
	*/
	private int groundY3;
	
	/**
	*   Round counter; reaching 10 ends the round.
	*/
	private int missCount;
}
