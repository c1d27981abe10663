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
		colTiles = new int[]{0, 0, 0, 0, 0, 4};
		colOffsets = new int[]{0, 3, 4, 5, 0, 0};
		
		sceneTag = 36;
		onEnter();
		
		wrapTiles = false;
		rowOffset = colTiles.length << 6;
		pauseTimer = -1;
		lastMissed = false;
		paddleChecked = false;
		emptyInts = new int[]{3};
		label = "CSOC";
	}

	/**
	*   Picks the stage number for the current input mode.
	*/
	public final void onEnter() {
		stageNo = ScrollLayer.accelerated?107:121;
	}
	
	
	/**
	 *  Performs runtime initialization for the current mode instance.
	 */
	public final void initLayout() {
		slotCount = 10;
		
		backLayer = GameScreen.sequencer.sheets[5][0];
		frontLayer = GameScreen.sprites[0];
		ScrollLayer.colorLow = 255;
		ScrollLayer.colorMid = 255;
		ScrollLayer.colorHigh = 128;
		
		hudVisible = true;
		groundY3 = (Screen.screenHeight - backLayer.heights[0] / 2) << 10;
		ballSize = backLayer.widths[2];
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
		
		paddleBounds[0] = rowOffset - backLayer.widths[24];
		paddleBounds[1] = (groundY3 >> 10) + (-backLayer.heights[24]);
		paddleBounds[2] = ballSize << 1;
		paddleBounds[3] = ballSize / 6;
		hitThisRound = false;
		
		fixedX = Screen.screenWidth << 10;
		fixedY = groundY3;
		scrollStep = 12;
		setEasing(rowOffset, 1024);
		scrollOffset = Screen.centerX + Screen.marginX;
		slotIdx = 3000;
		hideHud = true;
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
				sheetOffset = MAX_TIMER;
				break;
		}
		speed = state;
	}
	
	
	/**
	*   Updates gameplay and transition state for the current frame.
	*   @param dt The elapsed time since the previous frame.
	*/
	public final void onTickA(int dt) {
		int animDt;
		if (sheetOffset > 0) {
			animDt = MAX_TIMER - sheetOffset >> 7;
			if (animDt < dt) animDt = dt;
			sheetOffset -= animDt;
			animDt = dt * (MAX_TIMER - sheetOffset) / MAX_TIMER;
			if (animDt < dt >> 3) animDt = dt >> 3;
		} else {
			animDt = dt;
		}
		
		if (pauseTimer > 0) {
			pauseTimer -= animDt;
		}
		
		elapsedTime += animDt;
		if (fixedY == groundY3 && scrollStep < 17) {
			scrollStep = 12;
		}
		
		if (speed != 0 && speed != 3) {
			int accel = animDt;
			int[] accelVal = null;
			if (ScrollLayer.accelerated) {
				(accelVal = Tuning.tilt)[0] = accelVal[0] * Screen.scale / 240;
			}
			
			if (!GameCanvas.isKeyDown(8) && (!ScrollLayer.accelerated || accelVal[0] / 10 <= 5)) {
				if (GameCanvas.isKeyDown(2) || ScrollLayer.accelerated && accelVal[0] / 10 < -5) {
					if (fixedY == groundY3) {
						scrollStep = 14;
					}
					if (ScrollLayer.accelerated) {
						fixedX += (fixedY == groundY3 ? -accelVal[0] * 15 : -accelVal[0] * 15 / 2) * accel >> 4;
					} else {
						fixedX += (fixedY == groundY3 ? 2566 : 1283) * accel >> 4;
					}
				}
			} else {
				if (fixedY == groundY3) {
					scrollStep = 13;
				}
				if (ScrollLayer.accelerated) {
					fixedX -= (fixedY == groundY3 ? accelVal[0] * 15 : accelVal[0] * 15 / 2) * accel >> 4;
				} else {
					fixedX -= (fixedY == groundY3 ? 2566 : 1283) * accel >> 4;
				}
			}
			
			if (GameCanvas.consumeKey(1) && fixedY == groundY3) {
				scrollStep = 15;
				phaseB = 0;
				cellW = -2062;
			}
			
			if (fixedX < frontLayer.widths[2] << 10 << 1) {
				fixedX = frontLayer.widths[2] << 10 << 1;
			} else if (fixedX > rowOffset - (frontLayer.widths[2] << 1) << 10) {
				fixedX = rowOffset - (frontLayer.widths[2] << 1) << 10;
			}
		}
		
		cellW += (animDt * 58 << 1) >> 4;
		fixedY += (cellW * animDt << 1) >> 4;
		if (fixedY > groundY3) {
			fixedY = groundY3;
		}
		
		for (int k = 0; k < sprites.length; k++) {
			sprites[k].update(animDt);
			if (!sprites[k].active && sprites[k].screenX < -ballSize && sprites[k] != currentSprite) {
				recycleSprite(sprites[k]);
			}
		}
		
		switch (speed) {
			case 0:
				if (elapsedTime > 1000L) {
					setEasing((fixedX >> 10) - scrollOffset, 100);
					if (atRest) {
						setState(1);
					}
				}
				break;
			case 1:
				int scrollX = fixedX >> 10;
				int[] phase = frontLayer.boundsOf(13, 0);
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
				
				setEasing((fixedX >> 10) - scrollOffset, 100);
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
				
				if (currentSprite.screenX >= rowOffset) {
					recycleSprite(currentSprite);
					if (lastMissed) {
						endRound(false);
					} else if (missCount >= 10) {
						endRound(true);
					} else {
						setState(1);
					}
				}
				
				setEasing(currentSprite.screenX - Screen.centerX, 100);
				break;
			
			case 3:
				setEasing((fixedX >> 10) - Screen.centerX, 100);
				if (currentSprite.screenX < -ballSize || currentSprite.screenX > rowOffset) {
					recycleSprite(currentSprite);
				}
				
				if (fixedY == groundY3 && scrollStep < 17) {
					if (paused) {
						scrollStep = 17 + MathUtil.random(0, 3);
					} else {
						scrollStep = 20 + MathUtil.random(0, 3);
					}
					phaseB = 0;
				}
				break;
		}
		
		for (int m = 0; m < sprites.length; m++) {
			sprites[m].ticks -= sprites[m].velX * animDt;
		}
		
		phaseB += animDt;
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
	 * @param won selects which of the two end animations is shown.
	 */
	private void endRound(boolean won) {
		paused = won;
		GameScreen.setState(7);
		setState(3);
		if (won) {
			setAnimation(ScrollLayer.stateC, 0xFFFFFF);
		} else {
			setAnimation(ScrollLayer.stateD, 0xFFFFFF);
		}
	}
	
	
	 /**
	*   Draws an overlay for the currently active mode.
	*
	*   @param graphics Graphics context used for rendering.
	*/
	public final void paintOverlay(Graphics graphics) {
		backLayer.draw(paddleBounds[0], groundY3 >> 10, 24);
		ScrollLayer.drawBar(graphics, 5031235, fixedX >> 10, groundY3 >> 10, heightB >> 1, (groundY3 >> 10) - 64, groundY3 >> 10, fixedY >> 10);
		frontLayer.drawFrame(fixedX >> 10, fixedY >> 10, scrollStep, frontLayer.frameAt(scrollStep, phaseB));
		for (int i = 0; i < sprites.length; i++) {
			ScrollLayer.drawBar(graphics, 5031235, sprites[i].screenX + (ballSize >> 1), groundY3 >> 10, ballSize, (groundY3 >> 10) - 64, groundY3 >> 10, sprites[i].screenY);
			backLayer.drawFrame(sprites[i].screenX, sprites[i].screenY, 0, backLayer.frameAt(0, 999999999 - (sprites[i].ticks >> 10)));
		}
		backLayer.draw(paddleBounds[0], groundY3 >> 10, 25);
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
	
	public final int[][] frameTable = new int[][]{{5, 0}, {3, 0}, {1, 0}, {1, 1}, {1, 2}, {2, 0}, {0, 0}, {11, 0}};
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
