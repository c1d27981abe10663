/*
 * Runs one side-scrolling level as a state machine in playState: 0 plays the passer's throw until
 * frame 17 launches the ball tween, 1 pans the camera over to the player, 2 is the controlled run
 * with randomly spawned tacklers, 3 follows a collision and a loss, 4 brings the ball back at the
 * end of the field, and a catch there sets a win and state 5. fixedX, fixedY, groundY and
 * playerOffsetX are fixed point with 10 fraction bits, so shifting right by 10 gives pixels.
 * initLayout must run before updatePlay, paintOverlay or drawHud, because it builds the tackler
 * arrays and sets the ground line. updatePlay moves everything each tick, while paintOverlay
 * refreshes passerFrame, which the throw in state 0 waits on.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class PlayScene extends ScrollLayer {

	/**
	 * spawnTimer counts ms in state 2 until it passes spawnInterval; spawnIndex is the next slot
	 * of a four-slot ring, so a fifth spawn overwrites slot 0.
	 */
	private int spawnTimer, spawnInterval, spawnIndex, progressPercent, groundY;
	private boolean ballVisible;
	/**
	 * hitWidth and hitHeight come from frame 0 of the player's animation 0; ballAnim is the
	 * animation index in fieldSprite used to draw the ball.
	 */
	private int hitWidth, hitHeight, ballAnim;
	private Sprite tacklerSprite;
	private int passerX, passerY, passerAnim, passerFrame, passerTime;
	/**
	 * One Tween per slot, with anim, time and wait kept in the parallel arrays by the same index;
	 * a null slot is free.
	 */
	private Tween[] tacklers;
	private int[] tacklerAnims, tacklerTimes, tacklerWaits;
	/**
	 * Scaled from a 240-pixel-wide layout: at layoutWidth 480, slowSpeed is 4096 and fastSpeed
	 * 8192 fixed-point units per tick.
	 */
	private final int slowSpeed = 2048 * Screen.layoutWidth / 240, fastSpeed = 4096 * Screen.layoutWidth / 240;
	public final int[][] sheetTable = {{9, 0}, {3, 0}, {1, 0}, {1, 1}, {1, 2}, {2, 0}, {0, 0}, {11, 0}};

	public PlayScene() {
		levelType = 5;
		fieldTiles = new int[]{0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 2, 29};
		baseTiles = new int[]{0, 0, 0, 6, 7, 8, 1, 1, 1, 0, 0, 0, 0, 0, 0, 3, 4, 5, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 3, 4, 5, 2, 2, 2, 0, 0, 0, 0, 0, 0, 3, 4, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 4, 5, 0, 0, 0, 1, 1, 1, 6, 7, 8, 1, 2, 0, 1, 2, 1, 1};
		titleText = 68;
		characterLabel = "CAFO";
		indoor = false;
		// Each field tile is 64 pixels wide, so levelWidth is the tile count times 64.
		levelWidth = fieldTiles.length << 6;
		updateHelpText();
		characters = new int[]{2, 3};
	}

	@Override
	public final void updateHelpText() {
		helpText = ScrollLayer.accelerated ? 110 : 116;
	}

	@Override
	public final void initLayout() {

		fieldSprite = GameScreen.sequencer.sheets[9][0];
		playerSprite = GameScreen.sprites[0];
		tacklerSprite = GameScreen.sprites[1];

		// Half the height of the field sheet's frame 0 above the bottom of the screen, in fixed
		// point.
		groundY = (Screen.height - fieldSprite.heights[0] / 2) << 10;

		progressPercent = 0;
		this.tacklers = new Tween[4];
		this.tacklerAnims = new int[4];
		this.tacklerTimes = new int[4];
		this.tacklerWaits = new int[4];

		// The player starts 512 pixels into the level, which is also the zero point of
		// progressPercent.
		fixedX = 512 << 10;
		fixedY = groundY;
		syncScreenPos();

		playerVelX = 0;
		playerVelY = 0;
		playerAnimTime = 0;
		playerAnim = 0;
		int[] bounds = playerSprite.boundsOf(0, 0);
		// Computes (right - 3 * left) / 4 of the box: for bounds -10 and 10 that is (10 + 30) >> 2
		// = 10.
		hitWidth = (bounds[2] - bounds[0] * 3) >> 2;
		hitHeight = bounds[3] - bounds[1];
		passerX = Screen.leftInset;
		passerY = groundY >> 10;
		passerAnim = 14;
		passerTime = 0;
		tween.width = fieldSprite.widths[18];
		tween.height = fieldSprite.heights[18];
		setBallState(0);
		tween.setLimits(-100, -100, 16777215, groundY >> 10);
		// Centres the ball's box on its position.
		tween.setBounds(-tween.width / 2, -tween.height / 2, tween.width / 2, tween.height / 2);
		tween.fixedX = passerX << 10;
		tween.fixedY = passerY << 10;
		tween.ticks = 0;
		tween.syncPosition();
		tween.gravity = 100;
		tween.damping = 850;
		tween.active = true;
		ballVisible = true;
		ballAnim = 3;
		setCameraX(passerX - Screen.rightInset, 1024);
		hudVisible = true;
		spawnTimer = 0;
		// The first tackler can only come after 4000 to 5500 ms of state 2, since spawnTimer
		// counts nowhere else.
		spawnInterval = MathUtil.random(4000, 5500);
		hintTime = 5000;
		super.initLayout();
	}

	private void setBallState(int state) {
		this.tween.state = state;
	}

	/**
	 * Only state 0 resets the ball animation and tick count; any other state is just stored.
	 */
	private void setState(int state) {
		switch (state) {
			case 0:
				ballAnim = 3;
				tween.ticks = 0;
				break;
		}
		playState = state;
	}

	@Override
	public final void paintOverlay(Graphics graphics) {
		// updatePlay state 0 only launches the ball once passerFrame reaches 17, and passerFrame
		// is refreshed only here, so a paint must see that frame first.
		if (playState < 2) {
			passerFrame = tacklerSprite.frameAt(passerAnim, passerTime);
		}
		int ballFrame;
		// The ball frame follows the passer before the throw, uses the fixed frame 13 up to state
		// 2, and otherwise shows the fourth frame from the end; the check below skips drawing if
		// that frame is out of range.
		if (tween.state == 0) {
			ballFrame = tacklerSprite.frameAt(passerAnim, passerTime);
		} else if (playState == 5) {
			ballFrame = playerSprite.frameAt(playerAnim, playerAnimTime);
		} else if (playState <= 2) {
			ballFrame = 13;
		} else {
			ballFrame = fieldSprite.frameCounts[ballAnim];
			ballFrame -= 4;
		}
		if (ballVisible && ballFrame < fieldSprite.frameCounts[ballAnim]) {
			fieldSprite.drawFrame(tween.screenX, tween.screenY, ballAnim, ballFrame);
		}
		playerFrame = playerSprite.frameAt(playerAnim, playerAnimTime);
		int[] bounds = playerSprite.anchor(playerAnim, playerFrame, 0, 0);
		// The shadow passes the ground line, not the player's height, so it stays on the ground
		// during a jump.
		ScrollLayer.drawShadow(graphics, 5031235, screenX + (playerOffsetX >> 10) + bounds[0], groundY >> 10, hitWidth >> 1, (groundY >> 10) - 64, groundY >> 10, screenY + (groundY >> 10));
		for (int idx = 0; idx < tacklers.length; idx++) {
			if (tacklers[idx] != null) {
				// Flag 2 is passed when a tackler moves left and 0 otherwise, for both its anchor
				// and its drawing.
				int[] tacklerBounds = tacklerSprite.anchor(tacklerAnims[idx], tacklerSprite.frameAt(tacklerAnims[idx], tacklerTimes[idx]), 0, tacklers[idx].velX < 0 ? 2 : 0);
				ScrollLayer.drawShadow(graphics, 5031235, tacklers[idx].screenX + tacklerBounds[0], groundY >> 10, hitWidth >> 1, (groundY >> 10) - 64, groundY >> 10, tacklers[idx].screenY + (groundY >> 10));
				tacklerSprite.drawFrame(tacklers[idx].screenX, tacklers[idx].screenY, tacklerAnims[idx], tacklerSprite.frameAt(tacklerAnims[idx], tacklerTimes[idx]), tacklers[idx].velX < 0 ? 2 : 0);
			}
		}
		playerSprite.drawFrame(screenX + (playerOffsetX >> 10), screenY, playerAnim, playerFrame);
		// The passer stays drawn through the run in state 2, with its frame frozen once playState
		// reaches 2.
		if (playState <= 2) {
			int[] passerBounds = playerSprite.anchor(passerAnim, passerFrame, 0, 0);
			ScrollLayer.drawShadow(graphics, 5031235, passerX + passerBounds[0], groundY >> 10, hitWidth >> 1, (groundY >> 10) - 64, groundY >> 10, passerY + (groundY >> 10));
			playerSprite.drawFrame(passerX, passerY, passerAnim, passerFrame, 0);
		}
	}

	@Override
	public final void drawHud(Graphics graphics) {
		// Edge arrows mark only tacklers still in their spawn wait: off the left edge, kind 1 gets
		// a top arrow and others a bottom one; off the right edge, kind 3 gets a bottom arrow and
		// others one at lowerY.
		for (int idx = 0; idx < tacklers.length; idx++) {
			if (tacklers[idx] != null && tacklerWaits[idx] > 0) {
				if (tacklers[idx].screenX - camX < 0) {
					if (tacklers[idx].state == 1) {
						MainMenuScreen.spriteSheet.drawFrame(24, Screen.topMargin, 2, MainMenuScreen.spriteSheet.frameAt(2, GameCanvas.elapsed));
					} else {
						MainMenuScreen.spriteSheet.drawFrame(24, Screen.height - Screen.topMargin, 2, MainMenuScreen.spriteSheet.frameAt(2, GameCanvas.elapsed));
					}
				} else if (tacklers[idx].screenX - camX > Screen.width) {
					if (tacklers[idx].state == 3) {
						MainMenuScreen.spriteSheet.drawFrame(Screen.width - 24, Screen.height - Screen.topMargin, 1, MainMenuScreen.spriteSheet.frameAt(1, GameCanvas.elapsed));
					} else {
						MainMenuScreen.spriteSheet.drawFrame(Screen.width - 24, Screen.lowerY, 1, MainMenuScreen.spriteSheet.frameAt(1, GameCanvas.elapsed));
					}
				}
			}
		}
	}

	@Override
	public final void updatePlay(int dt) {
		// Slows time by (slowMotion / 2 + 250) / 1000 but never below half: with slowMotion 1000
		// and dt 40 that is 750 * 40 / 1000 = 30, leaving slowMotion at 970. A dt of 1 is raised
		// to 4 first, since 750 * 1 / 1000 would give 0 and slowMotion would never run down.
		if (slowMotion > 0) {
			if (dt == 1) {
				dt = 4;
			}
			int slowDt;
			if ((slowDt = ((slowMotion >> 1) + 250) * dt / 1000) < (dt >> 1)) {
				slowDt = dt >> 1;
			}
			dt = slowDt;
			slowMotion -= dt;
		}
		moveKeyHint(screenX + (playerOffsetX >> 10), screenY + 6);
		// Velocities are set for a 240 by 320 layout; each step adds vel * dt / 16 fixed units, so
		// velX 2400 over dt 16 moves 2400 units, about 2.3 pixels.
		int scaledVelX = playerVelX * Screen.layoutWidth / 240;
		int scaledVelY = playerVelY * Screen.layoutHeight / 320;
		setFixedPos(fixedX + ((scaledVelX * dt) >> 4), fixedY + ((scaledVelY * dt) >> 4));
		tween.setFixedPos(tween.fixedX + ((tween.velX * dt) >> 4), tween.fixedY + ((tween.velY * dt) >> 4));
		boolean moveLeft, moveRight;
		switch (playState) {
			case 0:
				setCameraX(passerX - Screen.rightInset, 1024);
				passerTime += dt;
				// At passer frame 17 the ball is placed at that frame's anchor shifted right by
				// half its width, given speed 4800 along angle 28 of MathUtil, and the player
				// starts running at 2400.
				if (passerFrame >= 17) {
					ballVisible = true;
					int[] bounds = fieldSprite.anchor(ballAnim, 17, 0, 0);
					tween.screenX = passerX + bounds[0];
					tween.screenY = passerY + bounds[1];
					tween.screenX += tween.width >> 1;
					tween.fixedX = tween.screenX << 10;
					tween.fixedY = tween.screenY << 10;
					tween.velX = (MathUtil.sin(28) * 4800 >> 10);
					tween.velY = -(MathUtil.cos(28) * 4800) >> 10;
					tween.syncPosition();
					ballAnim = 0;
					playerVelX = 2400;
					setBallState(2);
					setState(1);
				}
				break;
			case 1:
				passerTime += dt;
				// The camera first pans with 1060 while left of the midpoint between passer and
				// player, then with 256 until within 6 pixels of its target, and then control
				// passes to state 2.
				if (camX < screenX - ((screenX - passerX) >> 1)) {
					setCameraX(screenX - Screen.leftInset, 1060);
				} else if (camX + 6 < screenX - Screen.leftInset) {
					setCameraX(screenX - Screen.rightInset, 256);
				} else {
					setState(2);
				}
				break;
			case 2:
				// Player control lasts until five tiles before the end of the field.
				if (screenX < (fieldTiles.length - 5) << 6) {
					if (screenX < (fieldTiles.length - 4) << 6) {
						if (ScrollLayer.accelerated) {
							// With the accelerometer on, tilt is clamped to plus or minus 800
							// before it is used as a speed factor.
							if (Tuning.tilt[0] > 800) {
								Tuning.tilt[0] = 800;
							} else if (Tuning.tilt[0] < -800) {
								Tuning.tilt[0] = -800;
							}
						}
						// Pose 4 starts only on the ground and not while pose 4 or 15 runs; a jump
						// sets velY -8500 and is refused during pose 4.
						if (GameCanvas.isKeyDown(4) && playerAnim != 15 && playerAnim != 4 && fixedY == groundY) {
							setPose(4);
						}
						if (GameCanvas.isKeyDown(1) && fixedY == groundY && playerAnim != 4) {
							setPose(5);
							playerVelY = -8500;
						}
						// Tilt is divided by 10 with truncation, so -69 gives -6 and does not
						// count, while -70 gives -7 and does.
						moveLeft = (GameCanvas.isKeyDown(2) && !ScrollLayer.accelerated) || (ScrollLayer.accelerated ? Tuning.tilt[0] / 10 < -6 : false);
						moveRight = (GameCanvas.isKeyDown(8) && !ScrollLayer.accelerated) || (ScrollLayer.accelerated ? Tuning.tilt[0] / 10 > 6 : false);
						if (moveLeft) {
							if (playerAnim != 15 && playerAnim != 4) {
								setPose(1);
							}
							// With moveLeft the offset grows until the drawn x reaches the right
							// edge; under tilt it adds -tilt * slowSpeed / 256, so tilt -800 at
							// slowSpeed 2048 adds 6400.
							if (((screenX + (playerOffsetX >> 10)) - camX) < Screen.width) {
								if (ScrollLayer.accelerated) {
									playerOffsetX -= (Tuning.tilt[0] * slowSpeed) >> 8;
								} else {
									playerOffsetX += slowSpeed;
								}
							}
						} else if (moveRight) {
							if (playerAnim != 15 && playerAnim != 4) {
								setPose(17);
							}
							// With moveRight the offset shrinks by fastSpeed, or by tilt *
							// fastSpeed / 256, until the drawn x reaches 0.
							if (((screenX + (playerOffsetX >> 10)) - camX) > 0) {
								if (ScrollLayer.accelerated) {
									playerOffsetX -= (Tuning.tilt[0] * fastSpeed) >> 8;
								} else {
									playerOffsetX -= fastSpeed;
								}
							}
						} else if (fixedY == groundY && playerAnim != 4 && playerAnim != 15) {
							setPose(0);
						}
						// Pose 4 becomes pose 15 when its animation ends, and pose 15 returns to
						// pose 0 after 1200 ms.
						if (playerAnim != 4 || playerAnimTime < playerSprite.animLength[playerAnim]) {
							if (playerAnim != 15 || playerAnimTime < 1200) {
							} else {
								setPose(0);
							}
						} else {
							setPose(15);
						}
					} else {
						if (playerAnim != 1 && playerAnim != 17 || playerAnimTime < 1200) {
							if (playerAnim != 5) {
							} else {
								setPose(0);
							}
						} else {
							playerVelX = 2400;
							setPose(0);
						}
					}
				} else {
					// Past that point the offset decays by 93/1024 each tick: 10240 loses 930 and
					// becomes 9310.
					playerOffsetX -= playerOffsetX * 93 >> 10;
					setPose(1);
				}
				setCameraX(screenX - Screen.leftInset, 1024);
				passerTime += dt;
				// Tacklers spawn only before the last 14 tiles; kinds 0 and 1 start left of the
				// camera and move right, kinds 2 and 3 start right of the screen and move left.
				if (screenX < (fieldTiles.length - 14) << 6 && spawnTimer > spawnInterval) {
					Tween tackler = new Tween();
					int[] bounds = playerSprite.boundsOf(6, 0);
					tackler.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
					tackler.width = (bounds[2] - bounds[0]);
					tackler.height = (bounds[3] - bounds[1]);
					int kind;
					switch (kind = MathUtil.random(0, 4)) {
						case 0:
							tackler.fixedX = (camX - Screen.leftInset) << 10;
							tackler.fixedY = groundY;
							tackler.velX = 3750;
							tackler.velY = -1050;
							tackler.gravity = 32;
							break;
						case 1:
							tackler.fixedX = (camX - Screen.leftInset) << 10;
							// Raised by half the tackler's height in pixels, since height << 9 is
							// (height / 2) << 10.
							tackler.fixedY = groundY - (tackler.height << 9);
							tackler.velX = 5000;
							tackler.velY = -5600;
							tackler.gravity = 100;
							break;
						case 2:
							tackler.fixedX = ((camX + Screen.width + Screen.leftInset + Screen.rightInset) << 10);
							// height << 7 is (height / 8) << 10, so this starts an eighth of the
							// height above the ground, then 12288 lowers it by 12 pixels.
							tackler.fixedY = groundY - (tackler.height << 7) + 12288;
							tackler.velX = -(MathUtil.cos(50) * 3500) >> 11;
							tackler.velY = -(MathUtil.sin(50) * 3500) >> 10;
							tackler.gravity = 28;
							break;
						case 3:
							tackler.fixedX = (camX + Screen.width + Screen.leftInset) << 10;
							tackler.fixedY = groundY;
							tackler.velX = -700;
							tackler.velY = 0;
							tackler.gravity = 0;
							break;
					}
					// The kind is kept in state, which later chooses the HUD arrow, slow motion,
					// the landing run and the hit pose.
					tackler.state = kind;
					tackler.syncPosition();
					tackler.damping = 150;
					tackler.active = true;
					tacklers[spawnIndex] = tackler;
					// For 1500 ms the tackler is only carried along with the player's scroll,
					// before its own motion starts.
					tacklerWaits[spawnIndex] = 1500;
					tacklerAnims[spawnIndex] = 6;
					tacklerTimes[spawnIndex] = 0;
					spawnIndex++;
					if (spawnIndex == tacklers.length) {
						spawnIndex = 0;
					}
					spawnTimer = 0;
					spawnInterval = MathUtil.random(4000, 5500);
				} else {
					spawnTimer += dt;
				}
				// The ball is hidden once its x plus its height passes the player's x.
				if (tween.screenX + tween.height > screenX) {
					ballVisible = false;
				}
				// Past the last tile and on the ground, the run ends and the player slows to 1200
				// for the catch.
				if (screenX > (fieldTiles.length - 1) << 6 && fixedY == groundY) {
					setState(4);
					setPose(11);
					playerVelX = 1200;
				}
				updateTacklers(dt);
				break;
			case 3:
				// After a hit, velX loses about 53% of itself per 1024 ms of dt: 5000 at dt 20
				// drops by (5000 - 2343) * 20 >> 10 = 51; past half of the fall animation it
				// stops.
				setCameraX((screenX + (playerOffsetX >> 10)) - Screen.leftInset, 64);
				if (playerAnimTime > (playerSprite.animLength[playerAnim] >> 1)) {
					playerVelX = 0;
				} else {
					playerVelX -= ((playerVelX - ((playerVelX * 480) >> 10)) * dt) >> 10;
				}
				if (fixedY < groundY) {
					playerVelY += dt * 250 >> 4;
				}
				if (fixedY > groundY) {
					setFixedPos(fixedX, groundY);
					playerVelY = 0;
				}
				updateTacklers(dt);
				break;
			case 4:
				if (camX < levelWidth - Screen.width) {
					setCameraX(levelWidth - Screen.leftInset, 1060);
				} else {
					setCameraX(levelWidth - Screen.width, 1024);
				}
				// The player stops 96 pixels before the end of the level.
				if (screenX > levelWidth - 64 - 32) {
					playerVelX = 0;
					playerOffsetX = 0;
				}
				// The ball returns from above and left of the screen aimed at the player; velocity
				// is the pixel distance shifted left by 4, so each tick covers distance * dt /
				// 1024 pixels and arrives in about 1024 ms of dt.
				if (!ballVisible && playerVelX == 0) {
					ballVisible = true;
					tween.fixedX = (camX - Screen.width) << 10;
					tween.fixedY = -(tween.height << 11);
					tween.syncPosition();
					tween.velY = (screenY - (hitHeight >> 1)) - tween.screenY << 4;
					tween.velX = (screenX - (hitWidth >> 1)) - tween.screenX << 4;
				}
				// A catch needs the ball's animation 0 and a horizontal gap under hitWidth; the
				// ball animation is tied to the chosen pose, pose 12 giving 1.
				if (ballVisible && ballAnim == 0 && screenX - tween.screenX < hitWidth) {
					setPose(MathUtil.random(0, 2) + 12);
					ballAnim = 1 + playerAnim - 12;
					tween.setPos(screenX, screenY);
					tween.velY = 0;
					tween.velX = 0;
					tween.ticks = 0;
					playerVelX = 0;
					won = true;
					setCrowd(ScrollLayer.crowdWon, 16777215);
					GameScreen.setState(7);
					setState(5);
				}
				break;
		}
		// In flight the ball's ticks advance by |velX| * dt / 2048, so velX 4800 at dt 16 adds 37;
		// otherwise by plain dt.
		if (!(tween.state == 0 || tween.state == 5)) {
			tween.ticks += Math.abs(tween.velX) * dt >> 11;
		} else {
			tween.ticks += dt;
		}
		// (screenX - 512) * 100 / (levelWidth - 512), so 0 at the start and 100 at levelWidth.
		progressPercent = ((screenX - 512) * 100) / (levelWidth - 512);
		stepBar(dt, progressPercent, true);
		// Gravity adds 250 * dt / 16 to velY in the air, and landing clamps to groundY and clears
		// velY.
		if (fixedY < groundY) {
			playerVelY += dt * 250 >> 4;
		}
		if (fixedY > groundY) {
			setFixedPos(fixedX, groundY);
			playerVelY = 0;
		}
		playerAnimTime += dt;
	}

	/**
	 * Handles every live slot: wait, physics, the landing run, culling and the hit test against
	 * the player.
	 */
	private void updateTacklers(int dt) {
		for (int idx = 0; idx < tacklers.length; idx++) {
			if (tacklers[idx] != null) {
				int[] playerBounds;
				int[] tacklerBounds;
				if (tacklerWaits[idx] > 0) {
					tacklerWaits[idx] -= dt;
					int scaledVelX = playerVelX * Screen.layoutWidth / 240;
					// While waiting, the tackler moves by the player's scroll step in pixels and
					// skips its own update.
					tacklers[idx].setPos(tacklers[idx].screenX + (((scaledVelX * dt) >> 4) >> 10), tacklers[idx].screenY);
					if (tacklerWaits[idx] > 0) {
						continue;
					}
					// When the wait ends, kinds 1 and 2 start 1000 ms of slow motion and kind 2
					// also shows hint 4, the key that starts pose 4.
					if (tacklers[idx].state == 1 || tacklers[idx].state == 2) {
						slowMotion = 1000;
						if (tacklers[idx].state == 2) {
							showKeyHint(4, 2000, screenX, screenY + 12, false);
						}
					}
				}
				tacklers[idx].update(dt);
				tacklerTimes[idx] += dt;
				// A kind 1 tackler that lands switches to animation 17 and runs at 1200, unless
				// already running or hit.
				if (tacklers[idx].state == 1 && tacklers[idx].screenY > (groundY >> 10) - (tacklers[idx].height >> 3) && tacklerAnims[idx] != 17 && tacklerAnims[idx] != 8) {
					tacklerAnims[idx] = 17;
					tacklerTimes[idx] = 0;
					tacklers[idx].velX = 1200;
				}
				// A tackler is kept from one screen width left of the camera to two widths right;
				// outside that its slot is freed.
				if (tacklers[idx].screenX >= camX - Screen.width && tacklers[idx].screenX <= camX + Screen.width + Screen.width) {
					int playerX1, playerY1, playerX2, playerY2;
					switch (playState) {
						case 2:
							playerBounds = playerSprite.boundsOf(playerAnim, playerFrame);
							// Both boxes are halved to tighten the hit, and the player's box is
							// raised by a quarter of hitHeight.
							playerBounds[0] >>= 1;
							playerBounds[1] >>= 1;
							playerBounds[2] >>= 1;
							playerBounds[3] >>= 1;
							playerX1 = screenX + (playerOffsetX >> 10) + playerBounds[0];
							playerY1 = screenY + playerBounds[1] - (hitHeight >> 2);
							playerX2 = screenX + (playerOffsetX >> 10) + playerBounds[2];
							playerY2 = screenY + playerBounds[3] - (hitHeight >> 2);
							tacklerBounds = tacklerSprite.boundsOf(tacklerAnims[idx], tacklerSprite.frameAt(tacklerAnims[idx], tacklerTimes[idx]));
							tacklerBounds[0] >>= 1;
							tacklerBounds[1] >>= 1;
							tacklerBounds[2] >>= 1;
							tacklerBounds[3] >>= 1;
							int tacklerX1 = tacklers[idx].screenX + tacklerBounds[0];
							int tacklerY1 = tacklers[idx].screenY + tacklerBounds[1];
							int tacklerX2 = tacklers[idx].screenX + tacklerBounds[2];
							int tacklerY2 = tacklers[idx].screenY + tacklerBounds[3];
							// overlap of the halved player and tackler boxes
							if (!(playerX1 > tacklerX2 || playerX2 < tacklerX1 || playerY1 > tacklerY2 || playerY2 < tacklerY1)) {
								slowMotion = 1000;
								// The player takes the tackler's velocity, while the tackler keeps
								// only its direction and any upward speed is turned downward.
								playerVelX = tacklers[idx].velX;
								playerVelY = tacklers[idx].velY;
								tacklers[idx].velX = tacklers[idx].velX < 0 ? -1 : 1;
								if (tacklers[idx].velY < 0) {
									tacklers[idx].velY = -tacklers[idx].velY;
								}
								// Kinds 0 and 1 knock the player into animation 10, others into 9.
								playerAnim = tacklers[idx].state <= 1 ? 10 : 9;
								playerAnimTime = 0;
								tacklerAnims[idx] = 8;
								tacklerTimes[idx] = 0;
								won = false;
								setCrowd(ScrollLayer.crowdLost, 16777215);
								GameScreen.setState(7);
								setState(3);
							}
							break;
						case 3:
							// In state 3 a tackler near the ground loses its vertical speed.
							if (tacklers[idx].screenY > (groundY >> 10) - (tacklers[idx].height >> 3)) {
								tacklers[idx].velY = 0;
							}
					}
				} else {
					tacklers[idx] = null;
				}
			}
		}
	}

	private void setPose(int pose) {
		// Time and frame reset only on a real change, so calling this every tick does not restart
		// the animation.
		if (playerAnim != pose) {
			playerAnim = pose;
			playerAnimTime = 0;
			playerFrame = 0;
		}
	}

}
