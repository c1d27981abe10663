package game;

import javax.microedition.lcdui.Graphics;

public final class RaceScene extends ScrollLayer {

	// Height of the front layer's first frame
	private int trackHeight;
	// Half the width of the front layer's first frame
	private int halfWidth;
	// Launch strength chosen with the first gauge (0 until fired)
	private int burstCharge;
	// Launch angle chosen with the second gauge (0 until fired)
	private int cooldown;
	// Whether the pot sprite is drawn
	private boolean visible;
	// Whether the pot is drawn in front of the front layer
	private boolean crashed;
	// Whether the pot has come to rest after bouncing off
	private boolean grounded;
	// Camera X remembered when the scene enters its final state
	private int targetX5 = 0;
	// Countdown in ticks used by the landing states
	private int phaseTimer;
	// X of the target sprite
	private int endX;
	// Y of the target sprite
	private int baseY;
	// X past which the run-up ends
	private int startX;
	// X up to which the first gauge may be fired
	private int checkpointX;
	// Ground line Y
	private int groundY7;
	// Two gauges of 7 ints each: value, direction, speed, active flag, visible flag, fill colour, shade colour
	private int[] entityData;

	public RaceScene() {
		levelType = 4;
		fieldTiles = new int[] { 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1,
				0, 0, 1, 0, 0, 2 };
		baseTiles = new int[] { 0, 0, 0, 3, 4, 5, 0, 0, 0, 1, 1, 1, 0, 0, 0, 3, 4, 5, 0, 0, 0, 2, 2, 2, 0, 0, 0, 0, 0, 0, 3, 4, 5,
				1, 1, 1, 6, 7, 8 };
		titleText = 34;
		updateHelpText();
		indoor = false;
		levelWidth = fieldTiles.length << 6;
		characters = new int[] { 2, 3 };
		characterLabel = "CAFO";
	}

	// Starts a gauge at a random value and direction
	private void initEntity(int bubbleSlot) {
		entityData[bubbleSlot * 7] = MathUtil.random(10, 90) << 10;
		entityData[bubbleSlot * 7 + 1] = MathUtil.random(0, 2) == 0 ? -1 : 1;
		entityData[bubbleSlot * 7 + 4] = 1;
		entityData[bubbleSlot * 7 + 3] = 1;
		entityData[bubbleSlot * 7 + 2] = 80 * 1024;
		entityData[bubbleSlot * 7 + 5] = 0xF6003C;
		entityData[bubbleSlot * 7 + 6] = 0x9F0026;
	}

	// Sets the pot's pose; pose 6 launches it with the chosen angle and strength
	private void setPhase(int poseIndex) {
		switch (poseIndex) {
		case 6:
			tween.velX = MathUtil.cos(cooldown) * burstCharge >> 10;
			tween.velY = MathUtil.sin(cooldown) * burstCharge >> 10;
			tween.gravity = 100;
			SoundManager.playMusic(5, false);
			break;
		}
		tween.state = poseIndex;
	}

	private void changeState(int stageIndex) {
		switch (stageIndex) {
		case 2:
			initEntity(1);
			break;
		case 3:
			setStage(2);
			break;
		case 6:
			drawColumns();
			break;
		case 7:
			targetX5 = camX;
			break;
		}
		playState = stageIndex;
	}

	public final int[][] sheetTable = { { 9, 0 }, { 3, 0 }, { 1, 0 }, { 1, 1 }, { 1, 2 }, { 2, 0 }, { 0, 0 }, { 11, 0 } };

	public final void updateHelpText() {
		helpText = accelerated ? 105 : 115;
	}

	public final void initLayout() {
		fieldSprite = GameScreen.sequencer.sheets[9][0];
		playerSprite = GameScreen.sprites[0];
		groundY7 = Screen.height - (fieldSprite.heights[0] >> 1);
		setCameraX(0, 1024);
		RaceScene self = this;
		tween.width = self.fieldSprite.widths[18];
		self.tween.height = self.fieldSprite.heights[18];
		self.setPhase(2);
		self.tween.setLimits(-100, -100, 0xFFFFFF, self.groundY7);
		self.tween.setBounds(-self.tween.width / 2, -self.tween.height / 2, self.tween.width / 2, self.tween.height / 2);
		self.tween.fixedX = 832 << 10;
		self.tween.fixedY = -(self.tween.width >> 1) + self.groundY7 << 10;
		self.tween.ticks = 0;
		self.tween.syncPosition();
		self.tween.damping = 850;
		self.tween.active = true;
		RaceScene self2 = this;
		fixedX = -65536;
		self2.fixedY = self2.groundY7 << 10;
		self2.syncScreenPos();
		self2.playerVelX = 4500;
		self2.playerVelY = 0;
		self2.playerAnimTime = 0;
		self2.playerAnim = 0;
		int[] bounds = self2.playerSprite.boundsOf(0, 0);
		self2.trackHeight = bounds[3] - bounds[1];
		self2.halfWidth = (bounds[2] - bounds[0]) >> 1;
		burstCharge = 0;
		cooldown = 0;
		visible = true;
		phaseTimer = 0;
		crashed = false;
		entityData = new int[14];
		hudVisible = true;
		grounded = false;
		checkpointX = tween.screenX - (64 + tween.height + 32);
		startX = tween.screenX - tween.height - (tween.height >> 1);
		endX = fieldTiles.length << 6;
		baseY = Screen.height - 29;
		int[] bounds1 = playerSprite.boundsOf(0, 0);
		trackHeight = bounds1[3] - bounds1[1];
		hintTime = 2000;

		super.initLayout();
	}

	public final void paintOverlay(Graphics g) {
		int potIdx = playerSprite.frameAt(playerAnim, playerAnimTime);
		int potInwardEdge = screenX + playerSprite.anchorX[playerAnim][potIdx][0];
		drawShadow(g, 0x4CC543, tween.screenX, groundY7, tween.height, 116, groundY7, tween.screenY);

		drawShadow(g, 0x4CC543, potInwardEdge, groundY7, halfWidth, groundY7 - 58, groundY7, groundY7);

		fieldSprite.drawFrame(endX, baseY, 4, 0);
		if (visible && !crashed) {
			fieldSprite.drawFrame(tween.screenX, tween.screenY, 0, fieldSprite.frameAt(0, tween.ticks));
		}

		playerSprite.drawFrame(screenX, screenY, playerAnim, potIdx, 0);
		fieldSprite.drawFrame(fieldTiles.length << 6, Screen.height - 29, 5, 0);
		if (visible && crashed) {
			fieldSprite.drawFrame(tween.screenX, tween.screenY, 0, fieldSprite.frameAt(0, tween.ticks));
		}
	}

	public final void updatePlay(int dt) {
		int origDt = dt;
		// While slowed down, time runs slower and recovers gradually
		if (slowMotion > 0) {
			int tDec = 4000 - slowMotion >> 7;
			int stDec = tDec >= origDt ? tDec : origDt;
			slowMotion -= stDec;
			dt = ((4000 - slowMotion) * origDt) / 4000;
			if (dt < origDt >> 3)
				dt = origDt >> 3;
		}
		fixedX += playerVelX * (dt) >> 4; fixedY += playerVelY * (dt) >> 4;
		syncScreenPos();
		tween.fixedX += tween.velX * (dt) >> 4;
		tween.fixedY += tween.velY * (dt) >> 4;
		tween.syncPosition();
		tween.ticks += (Math.abs(tween.velX) * (dt) >> 4) >> 8;
		tween.update(dt);
		switch (playState) {
		case 0:
			if (entityData[0 * 7 + 4] == 0) {
				initEntity(0);
			}
			if (burstCharge == 0)
				entityData[0 * 7 + 2] += dt * 700 >> 4;
			if (burstCharge != 0 || screenX >= checkpointX) {
				if (burstCharge == 0) {
					RaceScene self = this;
					// Ran past the line without firing
					if ((self.playerVelX > 0) && self.screenX > (self.startX)) {
						self.playerVelX = 0;
						self.won = false;
						self.setStage(3);
						self.setCrowd(ScrollLayer.crowdLost, 0xFFFFFF);
						GameScreen.setState(7);
						self.crashed = true;
					}
					break;
				} else {
					changeState(2);
				}
				break;
			}
			stepEntity(0, origDt);
			if (burstCharge == 0 && GameCanvas.consumeKey(16)) {
				RaceScene self = this;
				int wait = entityData[0 * 7 + 0] * 2000 / (85 * 1024);
				if (self.entityData[0 * 7 + 0] < 60 * 1024)
					wait -= 1000;
				burstCharge = wait + 9400;
			}
			break;

		case 2:
			if (slowMotion == 0 && screenX > checkpointX)
				slowMotion = 4000;
			entityData[1 * 7 + 2] += dt * 700 >> 4;
			if (screenX < startX) {
				if (cooldown == 0) {
					stepEntity(1, origDt);
					if (GameCanvas.consumeKey(16)) {
						int pspeed = entityData[1 * 7 + 0] * 80 / (100 * 1024);
						pspeed = pspeed + 6;
						if (pspeed < 10)
							pspeed = 10;
						if (pspeed > 80)
							pspeed = 80;
						cooldown = pspeed;
					}
				}
			} else {
				changeState(3);
			}
			break;

		case 3:
			playerVelX = 0;
			if (playerAnimTime > playerSprite.animLength[playerAnim] * 2 / 3) {
				hudVisible = false;
				setPhase(6);
				changeState(4);
			}
			break;

		case 4:
			// Follow the pot in flight
			setCameraX(tween.screenX - Screen.focusX, 1024);
			if (tween.screenX + (tween.width >> 2) > endX + fieldSprite.anchorX[4][0][0] - tween.height)
			{
				slowMotion = 4000;
				if (tween.screenY < -(tween.width >> 1)) {
					changeState(6);
				} else if (tween.screenY < baseY + fieldSprite.anchorY[4][0][1]) {
					// Landed in the target
					setCrowd(ScrollLayer.crowdWon, 0xFFFFFF);
					won = true;

					slowMotion = 4000;
					GameScreen.setState(7);
					changeState(5);
					phaseTimer = 15 * 60;
				} else if (tween.screenY < baseY + fieldSprite.anchorY[4][0][2]) {
					// Hit the rim: bounce off
					int range = fieldSprite.anchorY[4][0][2] - fieldSprite.anchorY[4][0][1];
					int myth = baseY + fieldSprite.anchorY[4][0][2] - (range << 1) / 3;
					if (tween.screenY < myth) {
						tween.velX = -(tween.velX >> 3);
						tween.velY = -(tween.velY >> 1);
					} else {
						tween.velX = -(tween.velX >> 3);
						tween.velY = (tween.velY >> 1);
					}
					changeState(6);
					slowMotion = 4000;
				} else {
					drawColumns();
					changeState(7);
				}
			}
			if (tween.screenX + (tween.width >> 2) > 1024 && tween.screenY > groundY7 - tween.width) {
				drawColumns();
				changeState(6);
				crashed = true;
			}
			break;

		case 5:
			if (tween.screenY > baseY + fieldSprite.anchorY[4][0][1]) {
				tween.screenY = baseY + fieldSprite.anchorY[4][0][1];
				tween.fixedY = tween.screenY << 10;
				tween.velY = -tween.velY;
			}
			if (phaseTimer < 0) {
				tween.velX = tween.velY = 0;
				visible = false;
				screenX = camX - Screen.width;
				fixedX = screenX << 10;
				setStage(18 + MathUtil.random(0, 2));
				changeState(7);
			}

			phaseTimer -= dt;

			break;

		case 6:
			if (phaseTimer == 0 && tween.screenY > groundY7 - (tween.width >> 1) - (tween.width >> 2)) {
				grounded = true;
				phaseTimer = 15 * 60;
			}
			if ((grounded && phaseTimer < 0) || (tween.screenX - Screen.width > camX)) {
				changeState(7);
			}
			if (phaseTimer > 0)
				phaseTimer -= dt;
			break;

		case 7: {
			if (camX > screenX + ((targetX5 - screenX) >> 1))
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
			if (screenY - trackHeight < camY || camY != 0) {
				setCameraY(screenY - trackHeight, 1024);
			}
			if (fixedX > 0 && screenX + Screen.width < (fieldTiles.length << 6) - 32) {
				setCameraX(screenX - Screen.leadX, 1024);
			}
		}
		playerAnimTime += dt;
	}

	// Jumps the runner to just left of the camera and plays the miss sequence
	private void drawColumns() {
		screenX = -Screen.width + camX;
		fixedX = screenX << 10;
		setStage(20 + MathUtil.random(0, 2));
		won = false;
		slowMotion = 4000;
		setCrowd(ScrollLayer.crowdLost, 0xFFFFFF);
		GameScreen.setState(7);
	}

	// Moves a gauge back and forth between 0 and 100 and colours it by the first gauge's value
	private void stepEntity(int i, int realDur) {
		int base = i * 7;
		if (entityData[base + 3] == 0) {
			return;
		}
		if (entityData[base + 1] > 0) {
			entityData[base + 0] += realDur * (entityData[base + 2] >> 10);
			if (entityData[base + 0] > 100 * 1024) {
				entityData[base + 0] = 100 * 1024 - (entityData[base + 0] - 100 * 1024);
				entityData[base + 1] = -1;
			}
		} else if (entityData[base + 1] < 0) {
			entityData[base + 0] -= realDur * (entityData[base + 2] >> 10);
			if (entityData[base + 0] < 0) {
				entityData[base + 0] = -entityData[base + 0];
				entityData[base + 1] = 1;
			}
		}

		if (entityData[0] > 85 * 1024) {
			entityData[base + 5] = 0xFF0000;
			entityData[base + 6] = 0x800000;
		} else if (entityData[0] > 60 * 1024) {
			entityData[base + 5] = 32768;
			entityData[base + 6] = 16384;
		} else {
			entityData[base + 5] = 0xFFFF00;
			entityData[base + 6] = 0x808000;
		}
	}

	private void setStage(int i) {
		playerAnim = i;
		playerFrame = 0;
		playerAnimTime = 0;
	}

	// Draws the strength gauge and the angle dial
	public final void drawHud(Graphics g) {
		int visorTotal = 100 * Screen.layoutWidth / 240;
		int visorHalf = 60 * Screen.layoutWidth / 240;
		int launch = Screen.width - visorTotal - 14 - MainMenuScreen.spriteSheet.widths[27] >> 1;
		int launchDiff = 85 * Screen.layoutWidth / 240;

		if ((entityData[0 * 7 + 4] & 1) != 0) {
			int mx = MainMenuScreen.spriteSheet.widths[27] + launch;
			int my = Screen.height - (Screen.margin >> 1);
			drawMeter(g, 1, mx, my, entityData[0 * 7 + 0] >> 10, 100, entityData[0 * 7 + 6], entityData[0 * 7 + 5], 0xFF0000);
			g.setColor(0x1880F8);
			g.drawRect(mx + launchDiff, my, 1, meterHeight - 1);
			g.drawRect(mx + visorHalf, my, 1, meterHeight - 1);
			MainMenuScreen.spriteSheet.draw(mx - MainMenuScreen.spriteSheet.widths[26] + launchDiff, my - MainMenuScreen.spriteSheet.heights[26], 26);
		}

		if ((entityData[1 * 7 + 4] & 1) != 0) {
			int jetPower = (entityData[1 * 7 + 0] >> 10) * 3 / 100;
			int vertAngle = (entityData[1 * 7 + 0] >> 10) * 9 / 10;
			int angleX = MathUtil.cos(vertAngle) * MainMenuScreen.spriteSheet.widths[27] >> 10;
			int angleY = MathUtil.sin(vertAngle) * MainMenuScreen.spriteSheet.widths[27] >> 10;
			MainMenuScreen.spriteSheet.draw(0, Screen.height, 27);
			MainMenuScreen.spriteSheet.draw(angleX, Screen.height - angleY, jetPower + 38);
		}
	}

}
