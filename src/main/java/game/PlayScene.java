package game;

import javax.microedition.lcdui.Graphics;

public final class PlayScene extends ScrollLayer {

	private int spawnTimer, spawnInterval, spawnIndex, progressPercent, groundY8;
	private boolean followCamera;
	private int hitWidth, hitHeight, frameIndex;
	private Sprite spriteSheet;
	private int startX, startY, markerX, markerFrame, animTick3;
	private Tween[] projectiles;
	private int[] spriteIds, frameTicks, lifeTimers;
	private final int slowSpeed = 2048 * Screen.layoutWidth / 240, fastSpeed = 4096 * Screen.layoutWidth / 240;
	public final int[][] sheetTable = {{9, 0}, {3, 0}, {1, 0}, {1, 1}, {1, 2}, {2, 0}, {0, 0}, {11, 0}};

	public PlayScene() {
		levelType = 5;
		fieldTiles = new int[]{0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 2, 29};
		baseTiles = new int[]{0, 0, 0, 6, 7, 8, 1, 1, 1, 0, 0, 0, 0, 0, 0, 3, 4, 5, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 3, 4, 5, 2, 2, 2, 0, 0, 0, 0, 0, 0, 3, 4, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 4, 5, 0, 0, 0, 1, 1, 1, 6, 7, 8, 1, 2, 0, 1, 2, 1, 1};
		titleText = 68;
		characterLabel = "CAFO";
		indoor = false;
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
		spriteSheet = GameScreen.sprites[1];

		groundY8 = (Screen.height - fieldSprite.heights[0] / 2) << 10;

		progressPercent = 0;
		this.projectiles = new Tween[4];
		this.spriteIds = new int[4];
		this.frameTicks = new int[4];
		this.lifeTimers = new int[4];

		fixedX = 512 << 10;
		fixedY = groundY8;
		syncScreenPos();

		playerVelX = 0;
		playerVelY = 0;
		playerAnimTime = 0;
		playerAnim = 0;
		int[] bounds = playerSprite.boundsOf(0, 0);
		hitWidth = (bounds[2] - bounds[0] * 3) >> 2;
		hitHeight = bounds[3] - bounds[1];
		startX = Screen.leftInset;
		startY = groundY8 >> 10;
		markerX = 14;
		animTick3 = 0;
		tween.width = fieldSprite.widths[18];
		tween.height = fieldSprite.heights[18];
		setCameraMode(0);
		tween.setLimits(-100, -100, 16777215, groundY8 >> 10);
		tween.setBounds(-tween.width / 2, -tween.height / 2, tween.width / 2, tween.height / 2);
		tween.fixedX = startX << 10;
		tween.fixedY = startY << 10;
		tween.ticks = 0;
		tween.syncPosition();
		tween.gravity = 100;
		tween.damping = 850;
		tween.active = true;
		followCamera = true;
		frameIndex = 3;
		setCameraX(startX - Screen.rightInset, 1024);
		hudVisible = true;
		spawnTimer = 0;
		spawnInterval = MathUtil.random(4000, 5500);
		hintTime = 5000;
		super.initLayout();
	}

	private void setCameraMode(int mode) {
		this.tween.state = mode;
	}

	private void setState(int state) {
		switch (state) {
			case 0:
				frameIndex = 3;
				tween.ticks = 0;
				break;
		}
		playState = state;
	}

	@Override
	public final void paintOverlay(Graphics graphics) {
		if (playState < 2) {
			markerFrame = spriteSheet.frameAt(markerX, animTick3);
		}
		int frameNo;
		if (tween.state == 0) {
			frameNo = spriteSheet.frameAt(markerX, animTick3);
		} else if (playState == 5) {
			frameNo = playerSprite.frameAt(playerAnim, playerAnimTime);
		} else if (playState <= 2) {
			frameNo = 13;
		} else {
			frameNo = fieldSprite.frameCounts[frameIndex];
			frameNo -= 4;
		}
		if (followCamera && frameNo < fieldSprite.frameCounts[frameIndex]) {
			fieldSprite.drawFrame(tween.screenX, tween.screenY, frameIndex, frameNo);
		}
		playerFrame = playerSprite.frameAt(playerAnim, playerAnimTime);
		int[] bounds = playerSprite.anchor(playerAnim, playerFrame, 0, 0);
		ScrollLayer.drawShadow(graphics, 5031235, screenX + (playerOffsetX >> 10) + bounds[0], groundY8 >> 10, hitWidth >> 1, (groundY8 >> 10) - 64, groundY8 >> 10, screenY + (groundY8 >> 10));
		for (int idx = 0; idx < projectiles.length; idx++) {
			if (projectiles[idx] != null) {
				int[] spriteBounds = spriteSheet.anchor(spriteIds[idx], spriteSheet.frameAt(spriteIds[idx], frameTicks[idx]), 0, projectiles[idx].velX < 0 ? 2 : 0);
				ScrollLayer.drawShadow(graphics, 5031235, projectiles[idx].screenX + spriteBounds[0], groundY8 >> 10, hitWidth >> 1, (groundY8 >> 10) - 64, groundY8 >> 10, projectiles[idx].screenY + (groundY8 >> 10));
				spriteSheet.drawFrame(projectiles[idx].screenX, projectiles[idx].screenY, spriteIds[idx], spriteSheet.frameAt(spriteIds[idx], frameTicks[idx]), projectiles[idx].velX < 0 ? 2 : 0);
			}
		}
		playerSprite.drawFrame(screenX + (playerOffsetX >> 10), screenY, playerAnim, playerFrame);
		if (playState <= 2) {
			int[] markerBounds = playerSprite.anchor(markerX, markerFrame, 0, 0);
			ScrollLayer.drawShadow(graphics, 5031235, startX + markerBounds[0], groundY8 >> 10, hitWidth >> 1, (groundY8 >> 10) - 64, groundY8 >> 10, startY + (groundY8 >> 10));
			playerSprite.drawFrame(startX, startY, markerX, markerFrame, 0);
		}
	}

	@Override
	public final void drawHud(Graphics graphics) {
		for (int idx = 0; idx < projectiles.length; idx++) {
			if (projectiles[idx] != null && lifeTimers[idx] > 0) {
				if (projectiles[idx].screenX - camX < 0) {
					if (projectiles[idx].state == 1) {
						MainMenuScreen.spriteSheet.drawFrame(24, Screen.topMargin, 2, MainMenuScreen.spriteSheet.frameAt(2, GameCanvas.elapsed));
					} else {
						MainMenuScreen.spriteSheet.drawFrame(24, Screen.height - Screen.topMargin, 2, MainMenuScreen.spriteSheet.frameAt(2, GameCanvas.elapsed));
					}
				} else if (projectiles[idx].screenX - camX > Screen.width) {
					if (projectiles[idx].state == 3) {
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
		if (slowMotion > 0) {
			if (dt == 1) {
				dt = 4;
			}
			int shake;
			if ((shake = ((slowMotion >> 1) + 250) * dt / 1000) < (dt >> 1)) {
				shake = dt >> 1;
			}
			dt = shake;
			slowMotion -= dt;
		}
		moveKeyHint(screenX + (playerOffsetX >> 10), screenY + 6);
		int pxX = playerVelX * Screen.layoutWidth / 240;
		int pxY = playerVelY * Screen.layoutHeight / 320;
		setFixedPos(fixedX + ((pxX * dt) >> 4), fixedY + ((pxY * dt) >> 4));
		tween.setFixedPos(tween.fixedX + ((tween.velX * dt) >> 4), tween.fixedY + ((tween.velY * dt) >> 4));
		boolean moveLeft, moveRight;
		switch (playState) {
			case 0:
				setCameraX(startX - Screen.rightInset, 1024);
				animTick3 += dt;
				if (markerFrame >= 17) {
					followCamera = true;
					int[] bounds = fieldSprite.anchor(frameIndex, 17, 0, 0);
					tween.screenX = startX + bounds[0];
					tween.screenY = startY + bounds[1];
					tween.screenX += tween.width >> 1;
					tween.fixedX = tween.screenX << 10;
					tween.fixedY = tween.screenY << 10;
					tween.velX = (MathUtil.sin(28) * 4800 >> 10);
					tween.velY = -(MathUtil.cos(28) * 4800) >> 10;
					tween.syncPosition();
					frameIndex = 0;
					playerVelX = 2400;
					setCameraMode(2);
					setState(1);
				}
				break;
			case 1:
				animTick3 += dt;
				if (camX < screenX - ((screenX - startX) >> 1)) {
					setCameraX(screenX - Screen.leftInset, 1060);
				} else if (camX + 6 < screenX - Screen.leftInset) {
					setCameraX(screenX - Screen.rightInset, 256);
				} else {
					setState(2);
				}
				break;
			case 2:
				if (screenX < (fieldTiles.length - 5) << 6) {
					if (screenX < (fieldTiles.length - 4) << 6) {
						if (ScrollLayer.accelerated) {
							if (Tuning.tilt[0] > 800) {
								Tuning.tilt[0] = 800;
							} else if (Tuning.tilt[0] < -800) {
								Tuning.tilt[0] = -800;
							}
						}
						if (GameCanvas.isKeyDown(4) && playerAnim != 15 && playerAnim != 4 && fixedY == groundY8) {
							setPlayerState(4);
						}
						if (GameCanvas.isKeyDown(1) && fixedY == groundY8 && playerAnim != 4) {
							setPlayerState(5);
							playerVelY = -8500;
						}
						moveLeft = (GameCanvas.isKeyDown(2) && !ScrollLayer.accelerated) || (ScrollLayer.accelerated ? Tuning.tilt[0] / 10 < -6 : false);
						moveRight = (GameCanvas.isKeyDown(8) && !ScrollLayer.accelerated) || (ScrollLayer.accelerated ? Tuning.tilt[0] / 10 > 6 : false);
						if (moveLeft) {
							if (playerAnim != 15 && playerAnim != 4) {
								setPlayerState(1);
							}
							if (((screenX + (playerOffsetX >> 10)) - camX) < Screen.width) {
								if (ScrollLayer.accelerated) {
									playerOffsetX -= (Tuning.tilt[0] * slowSpeed) >> 8;
								} else {
									playerOffsetX += slowSpeed;
								}
							}
						} else if (moveRight) {
							if (playerAnim != 15 && playerAnim != 4) {
								setPlayerState(17);
							}
							if (((screenX + (playerOffsetX >> 10)) - camX) > 0) {
								if (ScrollLayer.accelerated) {
									playerOffsetX -= (Tuning.tilt[0] * fastSpeed) >> 8;
								} else {
									playerOffsetX -= fastSpeed;
								}
							}
						} else if (fixedY == groundY8 && playerAnim != 4 && playerAnim != 15) {
							setPlayerState(0);
						}
						if (playerAnim != 4 || playerAnimTime < playerSprite.animLength[playerAnim]) {
							if (playerAnim != 15 || playerAnimTime < 1200) {
							} else {
								setPlayerState(0);
							}
						} else {
							setPlayerState(15);
						}
					} else {
						if (playerAnim != 1 && playerAnim != 17 || playerAnimTime < 1200) {
							if (playerAnim != 5) {
							} else {
								setPlayerState(0);
							}
						} else {
							playerVelX = 2400;
							setPlayerState(0);
						}
					}
				} else {
					playerOffsetX -= playerOffsetX * 93 >> 10;
					new StringBuffer().append("player_off_x: ").append(playerOffsetX).toString();
					setPlayerState(1);
				}
				setCameraX(screenX - Screen.leftInset, 1024);
				animTick3 += dt;
				if (screenX < (fieldTiles.length - 14) << 6 && spawnTimer > spawnInterval) {
					Tween sprite = new Tween();
					int[] bounds = playerSprite.boundsOf(6, 0);
					sprite.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
					sprite.width = (bounds[2] - bounds[0]);
					sprite.height = (bounds[3] - bounds[1]);
					int kind;
					switch (kind = MathUtil.random(0, 4)) {
						case 0:
							sprite.fixedX = (camX - Screen.leftInset) << 10;
							sprite.fixedY = groundY8;
							sprite.velX = 3750;
							sprite.velY = -1050;
							sprite.gravity = 32;
							break;
						case 1:
							sprite.fixedX = (camX - Screen.leftInset) << 10;
							sprite.fixedY = groundY8 - (sprite.height << 9);
							sprite.velX = 5000;
							sprite.velY = -5600;
							sprite.gravity = 100;
							break;
						case 2:
							sprite.fixedX = ((camX + Screen.width + Screen.leftInset + Screen.rightInset) << 10);
							sprite.fixedY = groundY8 - (sprite.height << 7) + 12288;
							sprite.velX = -(MathUtil.cos(50) * 3500) >> 11;
							sprite.velY = -(MathUtil.sin(50) * 3500) >> 10;
							sprite.gravity = 28;
							break;
						case 3:
							sprite.fixedX = (camX + Screen.width + Screen.leftInset) << 10;
							sprite.fixedY = groundY8;
							sprite.velX = -700;
							sprite.velY = 0;
							sprite.gravity = 0;
							break;
					}
					sprite.state = kind;
					sprite.syncPosition();
					sprite.damping = 150;
					sprite.active = true;
					projectiles[spawnIndex] = sprite;
					lifeTimers[spawnIndex] = 1500;
					spriteIds[spawnIndex] = 6;
					frameTicks[spawnIndex] = 0;
					spawnIndex++;
					if (spawnIndex == projectiles.length) {
						spawnIndex = 0;
					}
					spawnTimer = 0;
					spawnInterval = MathUtil.random(4000, 5500);
				} else {
					spawnTimer += dt;
				}
				if (tween.screenX + tween.height > screenX) {
					followCamera = false;
				}
				if (screenX > (fieldTiles.length - 1) << 6 && fixedY == groundY8) {
					setState(4);
					setPlayerState(11);
					playerVelX = 1200;
				}
				updateProjectiles(dt);
				break;
			case 3:
				setCameraX((screenX + (playerOffsetX >> 10)) - Screen.leftInset, 64);
				if (playerAnimTime > (playerSprite.animLength[playerAnim] >> 1)) {
					playerVelX = 0;
				} else {
					playerVelX -= ((playerVelX - ((playerVelX * 480) >> 10)) * dt) >> 10;
				}
				if (fixedY < groundY8) {
					playerVelY += dt * 250 >> 4;
				}
				if (fixedY > groundY8) {
					setFixedPos(fixedX, groundY8);
					playerVelY = 0;
				}
				updateProjectiles(dt);
				break;
			case 4:
				if (camX < levelWidth - Screen.width) {
					setCameraX(levelWidth - Screen.leftInset, 1060);
				} else {
					setCameraX(levelWidth - Screen.width, 1024);
				}
				if (screenX > levelWidth - 64 - 32) {
					playerVelX = 0;
					playerOffsetX = 0;
				}
				if (!followCamera && playerVelX == 0) {
					followCamera = true;
					tween.fixedX = (camX - Screen.width) << 10;
					tween.fixedY = -(tween.height << 11);
					tween.syncPosition();
					tween.velY = (screenY - (hitHeight >> 1)) - tween.screenY << 4;
					tween.velX = (screenX - (hitWidth >> 1)) - tween.screenX << 4;
				}
				if (followCamera && frameIndex == 0 && screenX - tween.screenX < hitWidth) {
					setPlayerState(MathUtil.random(0, 2) + 12);
					frameIndex = 1 + playerAnim - 12;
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
		if (!(tween.state == 0 || tween.state == 5)) {
			tween.ticks += Math.abs(tween.velX) * dt >> 11;
		} else {
			tween.ticks += dt;
		}
		progressPercent = ((screenX - 512) * 100) / (levelWidth - 512);
		stepBar(dt, progressPercent, true);
		if (fixedY < groundY8) {
			playerVelY += dt * 250 >> 4;
		}
		if (fixedY > groundY8) {
			setFixedPos(fixedX, groundY8);
			playerVelY = 0;
		}
		playerAnimTime += dt;
	}

	private void updateProjectiles(int dt) {
		for (int idx = 0; idx < projectiles.length; idx++) {
			if (projectiles[idx] != null) {
				int[] markerBounds;
				int[] spriteBounds;
				if (lifeTimers[idx] > 0) {
					lifeTimers[idx] -= dt;
					int pxX = playerVelX * Screen.layoutWidth / 240;
					projectiles[idx].setPos(projectiles[idx].screenX + (((pxX * dt) >> 4) >> 10), projectiles[idx].screenY);
					if (lifeTimers[idx] > 0) {
						continue;
					}
					if (projectiles[idx].state == 1 || projectiles[idx].state == 2) {
						slowMotion = 1000;
						if (projectiles[idx].state == 2) {
							showKeyHint(4, 2000, screenX, screenY + 12, false);
						}
					}
				}
				projectiles[idx].update(dt);
				frameTicks[idx] += dt;
				if (projectiles[idx].state == 1 && projectiles[idx].screenY > (groundY8 >> 10) - (projectiles[idx].height >> 3) && spriteIds[idx] != 17 && spriteIds[idx] != 8) {
					spriteIds[idx] = 17;
					frameTicks[idx] = 0;
					projectiles[idx].velX = 1200;
				}
				if (projectiles[idx].screenX >= camX - Screen.width && projectiles[idx].screenX <= camX + Screen.width + Screen.width) {
					int playerX1, playerY1, playerX2, playerY2;
					switch (playState) {
						case 2:
							markerBounds = playerSprite.boundsOf(playerAnim, playerFrame);
							markerBounds[0] >>= 1;
							markerBounds[1] >>= 1;
							markerBounds[2] >>= 1;
							markerBounds[3] >>= 1;
							playerX1 = screenX + (playerOffsetX >> 10) + markerBounds[0];
							playerY1 = screenY + markerBounds[1] - (hitHeight >> 2);
							playerX2 = screenX + (playerOffsetX >> 10) + markerBounds[2];
							playerY2 = screenY + markerBounds[3] - (hitHeight >> 2);
							spriteBounds = spriteSheet.boundsOf(spriteIds[idx], spriteSheet.frameAt(spriteIds[idx], frameTicks[idx]));
							spriteBounds[0] >>= 1;
							spriteBounds[1] >>= 1;
							spriteBounds[2] >>= 1;
							spriteBounds[3] >>= 1;
							int projX1 = projectiles[idx].screenX + spriteBounds[0];
							int projY1 = projectiles[idx].screenY + spriteBounds[1];
							int projX2 = projectiles[idx].screenX + spriteBounds[2];
							int projY2 = projectiles[idx].screenY + spriteBounds[3];
							// overlap of the halved player and projectile boxes
							if (!(playerX1 > projX2 || playerX2 < projX1 || playerY1 > projY2 || playerY2 < projY1)) {
								slowMotion = 1000;
								playerVelX = projectiles[idx].velX;
								playerVelY = projectiles[idx].velY;
								projectiles[idx].velX = projectiles[idx].velX < 0 ? -1 : 1;
								if (projectiles[idx].velY < 0) {
									projectiles[idx].velY = -projectiles[idx].velY;
								}
								playerAnim = projectiles[idx].state <= 1 ? 10 : 9;
								playerAnimTime = 0;
								spriteIds[idx] = 8;
								frameTicks[idx] = 0;
								won = false;
								setCrowd(ScrollLayer.crowdLost, 16777215);
								GameScreen.setState(7);
								setState(3);
							}
							break;
						case 3:
							if (projectiles[idx].screenY > (groundY8 >> 10) - (projectiles[idx].height >> 3)) {
								projectiles[idx].velY = 0;
							}
					}
				} else {
					projectiles[idx] = null;
				}
			}
		}
	}

	private void setPlayerState(int playerState) {
		if (playerAnim != playerState) {
			playerAnim = playerState;
			playerAnimTime = 0;
			playerFrame = 0;
		}
	}

}
