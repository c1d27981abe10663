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
	private final int slowSpeed = 2048 * Screen.scaleX / 240, fastSpeed = 4096 * Screen.scaleX / 240;
	public final int[][] slotTable = {{9, 0}, {3, 0}, {1, 0}, {1, 1}, {1, 2}, {2, 0}, {0, 0}, {11, 0}};

	public PlayScene() {
		levelType = 5;
		colTiles = new int[]{0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 2, 29};
		colOffsets = new int[]{0, 0, 0, 6, 7, 8, 1, 1, 1, 0, 0, 0, 0, 0, 0, 3, 4, 5, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 3, 4, 5, 2, 2, 2, 0, 0, 0, 0, 0, 0, 3, 4, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 4, 5, 0, 0, 0, 1, 1, 1, 6, 7, 8, 1, 2, 0, 1, 2, 1, 1};
		sceneTag = 68;
		label = "CAFO";
		wrapTiles = false;
		rowOffset = colTiles.length << 6;
		onEnter();
		emptyInts = new int[]{2, 3};
	}

	@Override
	public final void onEnter() {
		stageNo = ScrollLayer.accelerated ? 110 : 116;
	}

	@Override
	public final void initLayout() {

		backLayer = GameScreen.sequencer.sheets[9][0];
		frontLayer = GameScreen.sprites[0];
		spriteSheet = GameScreen.sprites[1];

		groundY8 = (Screen.height - backLayer.heights[0] / 2) << 10;

		progressPercent = 0;
		this.projectiles = new Tween[4];
		this.spriteIds = new int[4];
		this.frameTicks = new int[4];
		this.lifeTimers = new int[4];

		fixedX = 512 << 10;
		fixedY = groundY8;
		syncTile();

		phaseC = 0;
		cellW = 0;
		phaseB = 0;
		scrollStep = 0;
		int[] bounds = frontLayer.boundsOf(0, 0);
		hitWidth = (bounds[2] - bounds[0] * 3) >> 2;
		hitHeight = bounds[3] - bounds[1];
		startX = Screen.leftInset;
		startY = groundY8 >> 10;
		markerX = 14;
		animTick3 = 0;
		tween.width = backLayer.widths[18];
		tween.height = backLayer.heights[18];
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
		setEasing(startX - Screen.rightInset, 1024);
		hudVisible = true;
		spawnTimer = 0;
		spawnInterval = MathUtil.random(4000, 5500);
		slotIdx = 5000;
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
		speed = state;
	}

	@Override
	public final void paintOverlay(Graphics graphics) {
		if (speed < 2) {
			markerFrame = spriteSheet.frameAt(markerX, animTick3);
		}
		int frameNo;
		if (tween.state == 0) {
			frameNo = spriteSheet.frameAt(markerX, animTick3);
		} else if (speed == 5) {
			frameNo = frontLayer.frameAt(scrollStep, phaseB);
		} else if (speed <= 2) {
			frameNo = 13;
		} else {
			frameNo = backLayer.frameCounts[frameIndex];
			frameNo -= 4;
		}
		if (followCamera && frameNo < backLayer.frameCounts[frameIndex]) {
			backLayer.drawFrame(tween.screenX, tween.screenY, frameIndex, frameNo);
		}
		phaseA = frontLayer.frameAt(scrollStep, phaseB);
		int[] bounds = frontLayer.anchor(scrollStep, phaseA, 0, 0);
		ScrollLayer.drawBar(graphics, 5031235, tileX + (offsetQ >> 10) + bounds[0], groundY8 >> 10, hitWidth >> 1, (groundY8 >> 10) - 64, groundY8 >> 10, tileY + (groundY8 >> 10));
		for (int idx = 0; idx < projectiles.length; idx++) {
			if (projectiles[idx] != null) {
				int[] spriteBounds = spriteSheet.anchor(spriteIds[idx], spriteSheet.frameAt(spriteIds[idx], frameTicks[idx]), 0, projectiles[idx].velX < 0 ? 2 : 0);
				ScrollLayer.drawBar(graphics, 5031235, projectiles[idx].screenX + spriteBounds[0], groundY8 >> 10, hitWidth >> 1, (groundY8 >> 10) - 64, groundY8 >> 10, projectiles[idx].screenY + (groundY8 >> 10));
				spriteSheet.drawFrame(projectiles[idx].screenX, projectiles[idx].screenY, spriteIds[idx], spriteSheet.frameAt(spriteIds[idx], frameTicks[idx]), projectiles[idx].velX < 0 ? 2 : 0);
			}
		}
		frontLayer.drawFrame(tileX + (offsetQ >> 10), tileY, scrollStep, phaseA);
		if (speed <= 2) {
			int[] markerBounds = frontLayer.anchor(markerX, markerFrame, 0, 0);
			ScrollLayer.drawBar(graphics, 5031235, startX + markerBounds[0], groundY8 >> 10, hitWidth >> 1, (groundY8 >> 10) - 64, groundY8 >> 10, startY + (groundY8 >> 10));
			frontLayer.drawFrame(startX, startY, markerX, markerFrame, 0);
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
	public final void onTickA(int dt) {
		if (sheetOffset > 0) {
			if (dt == 1) {
				dt = 4;
			}
			int shake;
			if ((shake = ((sheetOffset >> 1) + 250) * dt / 1000) < (dt >> 1)) {
				shake = dt >> 1;
			}
			dt = shake;
			sheetOffset -= dt;
		}
		setOffset(tileX + (offsetQ >> 10), tileY + 6);
		int pxX = phaseC * Screen.scaleX / 240;
		int pxY = cellW * Screen.scaleY / 320;
		setFixedPos(fixedX + ((pxX * dt) >> 4), fixedY + ((pxY * dt) >> 4));
		tween.setFixedPos(tween.fixedX + ((tween.velX * dt) >> 4), tween.fixedY + ((tween.velY * dt) >> 4));
		boolean moveLeft, moveRight;
		switch (speed) {
			case 0:
				setEasing(startX - Screen.rightInset, 1024);
				animTick3 += dt;
				if (markerFrame >= 17) {
					followCamera = true;
					int[] bounds = backLayer.anchor(frameIndex, 17, 0, 0);
					tween.screenX = startX + bounds[0];
					tween.screenY = startY + bounds[1];
					tween.screenX += tween.width >> 1;
					tween.fixedX = tween.screenX << 10;
					tween.fixedY = tween.screenY << 10;
					tween.velX = (MathUtil.sin(28) * 4800 >> 10);
					tween.velY = -(MathUtil.cos(28) * 4800) >> 10;
					tween.syncPosition();
					frameIndex = 0;
					phaseC = 2400;
					setCameraMode(2);
					setState(1);
				}
				break;
			case 1:
				animTick3 += dt;
				if (camX < tileX - ((tileX - startX) >> 1)) {
					setEasing(tileX - Screen.leftInset, 1060);
				} else if (camX + 6 < tileX - Screen.leftInset) {
					setEasing(tileX - Screen.rightInset, 256);
				} else {
					setState(2);
				}
				break;
			case 2:
				if (tileX < (colTiles.length - 5) << 6) {
					if (tileX < (colTiles.length - 4) << 6) {
						if (ScrollLayer.accelerated) {
							if (Tuning.tilt[0] > 800) {
								Tuning.tilt[0] = 800;
							} else if (Tuning.tilt[0] < -800) {
								Tuning.tilt[0] = -800;
							}
						}
						if (GameCanvas.isKeyDown(4) && scrollStep != 15 && scrollStep != 4 && fixedY == groundY8) {
							setPlayerState(4);
						}
						if (GameCanvas.isKeyDown(1) && fixedY == groundY8 && scrollStep != 4) {
							setPlayerState(5);
							cellW = -8500;
						}
						moveLeft = (GameCanvas.isKeyDown(2) && !ScrollLayer.accelerated) || (ScrollLayer.accelerated ? Tuning.tilt[0] / 10 < -6 : false);
						moveRight = (GameCanvas.isKeyDown(8) && !ScrollLayer.accelerated) || (ScrollLayer.accelerated ? Tuning.tilt[0] / 10 > 6 : false);
						if (moveLeft) {
							if (scrollStep != 15 && scrollStep != 4) {
								setPlayerState(1);
							}
							if (((tileX + (offsetQ >> 10)) - camX) < Screen.width) {
								if (ScrollLayer.accelerated) {
									offsetQ -= (Tuning.tilt[0] * slowSpeed) >> 8;
								} else {
									offsetQ += slowSpeed;
								}
							}
						} else if (moveRight) {
							if (scrollStep != 15 && scrollStep != 4) {
								setPlayerState(17);
							}
							if (((tileX + (offsetQ >> 10)) - camX) > 0) {
								if (ScrollLayer.accelerated) {
									offsetQ -= (Tuning.tilt[0] * fastSpeed) >> 8;
								} else {
									offsetQ -= fastSpeed;
								}
							}
						} else if (fixedY == groundY8 && scrollStep != 4 && scrollStep != 15) {
							setPlayerState(0);
						}
						if (scrollStep != 4 || phaseB < frontLayer.animLength[scrollStep]) {
							if (scrollStep != 15 || phaseB < 1200) {
							} else {
								setPlayerState(0);
							}
						} else {
							setPlayerState(15);
						}
					} else {
						if (scrollStep != 1 && scrollStep != 17 || phaseB < 1200) {
							if (scrollStep != 5) {
							} else {
								setPlayerState(0);
							}
						} else {
							phaseC = 2400;
							setPlayerState(0);
						}
					}
				} else {
					offsetQ -= offsetQ * 93 >> 10;
					new StringBuffer().append("player_off_x: ").append(offsetQ).toString();
					setPlayerState(1);
				}
				setEasing(tileX - Screen.leftInset, 1024);
				animTick3 += dt;
				if (tileX < (colTiles.length - 14) << 6 && spawnTimer > spawnInterval) {
					Tween sprite = new Tween();
					int[] bounds = frontLayer.boundsOf(6, 0);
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
				if (tween.screenX + tween.height > tileX) {
					followCamera = false;
				}
				if (tileX > (colTiles.length - 1) << 6 && fixedY == groundY8) {
					setState(4);
					setPlayerState(11);
					phaseC = 1200;
				}
				updateProjectiles(dt);
				break;
			case 3:
				setEasing((tileX + (offsetQ >> 10)) - Screen.leftInset, 64);
				if (phaseB > (frontLayer.animLength[scrollStep] >> 1)) {
					phaseC = 0;
				} else {
					phaseC -= ((phaseC - ((phaseC * 480) >> 10)) * dt) >> 10;
				}
				if (fixedY < groundY8) {
					cellW += dt * 250 >> 4;
				}
				if (fixedY > groundY8) {
					setFixedPos(fixedX, groundY8);
					cellW = 0;
				}
				updateProjectiles(dt);
				break;
			case 4:
				if (camX < rowOffset - Screen.width) {
					setEasing(rowOffset - Screen.leftInset, 1060);
				} else {
					setEasing(rowOffset - Screen.width, 1024);
				}
				if (tileX > rowOffset - 64 - 32) {
					phaseC = 0;
					offsetQ = 0;
				}
				if (!followCamera && phaseC == 0) {
					followCamera = true;
					tween.fixedX = (camX - Screen.width) << 10;
					tween.fixedY = -(tween.height << 11);
					tween.syncPosition();
					tween.velY = (tileY - (hitHeight >> 1)) - tween.screenY << 4;
					tween.velX = (tileX - (hitWidth >> 1)) - tween.screenX << 4;
				}
				if (followCamera && frameIndex == 0 && tileX - tween.screenX < hitWidth) {
					setPlayerState(MathUtil.random(0, 2) + 12);
					frameIndex = 1 + scrollStep - 12;
					tween.setPos(tileX, tileY);
					tween.velY = 0;
					tween.velX = 0;
					tween.ticks = 0;
					phaseC = 0;
					paused = true;
					setAnimation(ScrollLayer.stateC, 16777215);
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
		progressPercent = ((tileX - 512) * 100) / (rowOffset - 512);
		stepBar(dt, progressPercent, true);
		if (fixedY < groundY8) {
			cellW += dt * 250 >> 4;
		}
		if (fixedY > groundY8) {
			setFixedPos(fixedX, groundY8);
			cellW = 0;
		}
		phaseB += dt;
	}

	private void updateProjectiles(int dt) {
		for (int idx = 0; idx < projectiles.length; idx++) {
			if (projectiles[idx] != null) {
				int[] markerBounds;
				int[] spriteBounds;
				if (lifeTimers[idx] > 0) {
					lifeTimers[idx] -= dt;
					int pxX = phaseC * Screen.scaleX / 240;
					projectiles[idx].setPos(projectiles[idx].screenX + (((pxX * dt) >> 4) >> 10), projectiles[idx].screenY);
					if (lifeTimers[idx] > 0) {
						continue;
					}
					if (projectiles[idx].state == 1 || projectiles[idx].state == 2) {
						sheetOffset = 1000;
						if (projectiles[idx].state == 2) {
							setTarget(4, 2000, tileX, tileY + 12, false);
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
					switch (speed) {
						case 2:
							markerBounds = frontLayer.boundsOf(scrollStep, phaseA);
							markerBounds[0] >>= 1;
							markerBounds[1] >>= 1;
							markerBounds[2] >>= 1;
							markerBounds[3] >>= 1;
							playerX1 = tileX + (offsetQ >> 10) + markerBounds[0];
							playerY1 = tileY + markerBounds[1] - (hitHeight >> 2);
							playerX2 = tileX + (offsetQ >> 10) + markerBounds[2];
							playerY2 = tileY + markerBounds[3] - (hitHeight >> 2);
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
								sheetOffset = 1000;
								phaseC = projectiles[idx].velX;
								cellW = projectiles[idx].velY;
								projectiles[idx].velX = projectiles[idx].velX < 0 ? -1 : 1;
								if (projectiles[idx].velY < 0) {
									projectiles[idx].velY = -projectiles[idx].velY;
								}
								scrollStep = projectiles[idx].state <= 1 ? 10 : 9;
								phaseB = 0;
								spriteIds[idx] = 8;
								frameTicks[idx] = 0;
								paused = false;
								setAnimation(ScrollLayer.stateD, 16777215);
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
		if (scrollStep != playerState) {
			scrollStep = playerState;
			phaseB = 0;
			phaseA = 0;
		}
	}

}
