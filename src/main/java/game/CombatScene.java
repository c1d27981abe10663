package game;

import javax.microedition.lcdui.Graphics;

public final class CombatScene extends ScrollLayer {

    private Tween[] sprites = new Tween[8];
    private Tween currentSprite;
    public final int[][] sheetTable = {
            {7, 0}, {12, 0}, {1, 0}, {1, 1}, {1, 2}, {2, 0}, {0, 0}, {11, 0}
    };
    private int cameraOffset;
    private long elapsedTime;
    private int cooldown;
    private int spriteIndex;
    private int killCount;
    private int spriteSize;
    private int groundY6;
    private int targetX4;
    private int spawnTimer;
    private int pendingState;
    private boolean grabbing;
    private int[] progress;
    private int[] speeds;
    private int[] frameIndex;
    private int[] angles;
    private int[] offsets;

    public CombatScene() {
        this.spawnTimer = 0;
        this.grabbing = false;
        this.progress = new int[8];
        this.speeds = new int[8];
        this.frameIndex = new int[8];
        this.angles = new int[8];
        this.offsets = new int[8];

        this.levelType = 7;
        this.titleText = 26;
        this.fieldTiles = new int[]{0, 0, 0, 1, 0, 2, 3};
        this.baseTiles = new int[]{0, 0, 1, 1, 3, 4, 5};
        this.indoor = true;
        updateHelpText();
        this.levelWidth = (this.fieldTiles.length << 6);
        this.cooldown = -1;
        this.characters = new int[]{3};
        this.characterLabel = "CBAS";
    }

    public final void updateHelpText() {
        this.helpText = ScrollLayer.accelerated ? 103 : 114;
    }

    public final void initLayout() {
        this.slotCount = 7;
        this.fieldSprite = GameScreen.sequencer.sheets[7][0];
        this.playerSprite = GameScreen.sprites[0];
        ScrollLayer.colorLow = 255;
        ScrollLayer.colorMid = 255;
        ScrollLayer.colorHigh = 128;
        this.hudVisible = true;
        this.groundY6 = Screen.height - this.fieldSprite.heights[0] / 2 << 10;
        this.spriteSize = this.fieldSprite.widths[5];
        this.targetX4 = this.playerSprite.widths[2];
        for (int i = 0; i < this.sprites.length; i++) {
            this.sprites[i] = new Tween();
            this.sprites[i].setLimits(-100, -100, 16777215, this.groundY6 >> 10);
            this.sprites[i].setBounds(0, 0, this.spriteSize, this.spriteSize);
            this.sprites[i].setPos(this.levelWidth, 0);
            this.sprites[i].active = false;
        }
        this.spriteIndex = 0;
        this.currentSprite = this.sprites[this.spriteIndex];
        setScreenPos(this.levelWidth - Screen.width, this.groundY6 >> 10);
        setCameraX(this.screenX - this.cameraOffset, 1024);
        this.cameraOffset = 30;
        setState(17, 0);
        this.hintTime = 3000;
        this.showSlots = true;
        super.initLayout();
    }

    public final void updatePlay(int dt) {
        if (this.slowMotion > 0) {
            int t = 4000 - this.slowMotion >> 7;
            if (t < dt) t = dt;
            this.slowMotion -= t;
            t = dt * (4000 - this.slowMotion) / 4000;
            if (t < dt >> 3) t = dt >> 3;
            dt = t;
        }
        if (this.cooldown > 0) this.cooldown -= dt;
        this.elapsedTime += dt;
        if (this.playState != 1) {
            // Lateral movement
            final int stepDt = dt;
            final int[] tilt = accelerated ? Tuning.tilt : null;
            if ((this.fixedY == this.groundY6 && !this.grabbing && this.playerAnim != 14) || this.fixedY != this.groundY6) {
                if (GameCanvas.isKeyDown(8) || (accelerated && tilt[0] / 10 > 30)) {
                    // Move left
                    if (this.fixedY == this.groundY6) setState(12, 0);
                    final int step = 3500 * Screen.layoutWidth / 240;
                    this.setFixedPos(this.fixedX - ((this.fixedY == this.groundY6 ? step : step / 2) * stepDt >> 4), this.fixedY);
                } else if (GameCanvas.isKeyDown(2) || (accelerated && tilt[0] / 10 < -30)) {
                    // Move right
                    if (this.fixedY == this.groundY6) setState(13, 0);
                    final int step = 3500 * Screen.layoutWidth / 240;
                    this.setFixedPos(this.fixedX + ((this.fixedY == this.groundY6 ? step : step / 2) * stepDt >> 4), this.fixedY);
                } else if (this.playerAnim != 14) {
                    // Idle
                    setState(17, 0);
                }
            } else if (this.playerAnim != 14) {
                if (this.fixedY == this.groundY6 && !this.grabbing) {
                    setState(17, 0);
                } else if (this.fixedY == this.groundY6 && this.grabbing) {
                    setState(16, 0);
                }
            }
            // Jump
            if (GameCanvas.consumeKey(1) && this.fixedY == this.groundY6 && !this.grabbing) {
                setState(17, 0);
                this.playerVelY = -4500;
            }
            if (this.screenX < this.targetX4) {
                setScreenPos(this.targetX4, this.screenY);
            } else if (this.screenX > this.levelWidth - 128) {
                setScreenPos(this.levelWidth - 128, this.screenY);
            }
        }
        final int dt2 = dt;
        for (int i = 0; i < this.sprites.length; ++i) {
            switch (this.sprites[i].state) {
                case 0:
                case 5:
                    this.sprites[i].update(dt2);
                    break;
                case 1:
                    final int frameDt = dt2;
                    final int index = i;
                    final Tween sprite = this.sprites[index];
                    final int[] anchor = this.fieldSprite.anchor(1, 0, 5, 0);
                    int targetX = 64 * (this.fieldTiles.length - 1) + anchor[0];
                    int targetY = anchor[1];
                    int dist = MathUtil.distance(sprite.screenX, sprite.screenY, targetX, targetY);
                    int amplitude = 24 + (this.angles[index] >> 2);
                    if (this.angles[index] <= 108) {
                        targetX += 30;
                        targetY += 24;
                        dist = MathUtil.distance(sprite.screenX, sprite.screenY, targetX, targetY);
                        amplitude = 48 + (this.angles[index] >> 2);
                    }
                    if (this.angles[index] == 0) {
                        this.angles[index] = dist;
                        if (dist > 108) {
                            this.speeds[index] = 2112;
                        } else {
                            this.speeds[index] = 1408;
                        }
                    }
                    if (dist > 2 && this.progress[index] == 0) {
                        final int angle = MathUtil.atan2(targetY - sprite.screenY, targetX - sprite.screenX) * 180 / 3217;
                        sprite.setFixedPos(sprite.fixedX + ((MathUtil.cos(angle) * this.speeds[index] >> 10) * frameDt >> 4), sprite.fixedY + ((MathUtil.sin(angle) * this.speeds[index] >> 10) * frameDt >> 4));
                        if (sprite.screenX > targetX) {
                            this.offsets[index] = 0;
                            sprite.setPos(targetX, targetY + this.offsets[index]);
                        }
                        this.offsets[index] = MathUtil.sin(dist * 180 / this.angles[index]) * amplitude >> 10;
                        sprite.spin = this.offsets[index] << 2;
                        sprite.ticks += sprite.spin;
                        this.frameIndex[index] = MathUtil.random(4, 11);
                        break;
                    }
                    if (this.progress[index] == 0) {
                        this.offsets[index] = 0;
                        sprite.setPos(targetX, targetY + this.offsets[index]);
                    }
                    if (this.progress[index] < this.fieldSprite.animLength[this.frameIndex[index]] && this.angles[index] > 108) {
                        this.progress[index] += frameDt;
                        final int[] framePos = this.fieldSprite.anchor(this.frameIndex[index], this.fieldSprite.frameAt(this.frameIndex[index], this.progress[index]), 1, 0);
                        sprite.setPos(framePos[0] + 64 * (this.fieldTiles.length - 1), framePos[1]);
                        break;
                    }
                    ++this.killCount;
                    sprite.state = 0;
                    sprite.velX = 512;
                    sprite.velY = 5000;
                    sprite.damping = 512;
                    break;
                case 2:
                    this.sprites[i].setFixedPos(this.sprites[i].fixedX + (this.fixedX - this.sprites[i].fixedX >> 1), this.sprites[i].fixedY + (this.fixedY - 51200 - this.sprites[i].fixedY >> 1));
                    if (MathUtil.distance(this.screenX, this.screenY - 50, this.sprites[i].screenX, this.sprites[i].screenY) < 2) {
                        this.sprites[i].state = 3;
                    }
                    break;
                case 3:
                    this.sprites[i].state = 4;
                    setState(14, 17);
                    break;
                case 4:
                    final int[] frameOffset = this.playerSprite.anchor(this.playerAnim, this.playerFrame, 0, 0);
                    final int grabX = this.fixedX + (frameOffset[0] << 10);
                    final int grabY = this.fixedY + (frameOffset[1] << 10);
                    this.sprites[i].setFixedPos(this.sprites[i].fixedX + (grabX - this.sprites[i].fixedX >> 1), this.sprites[i].fixedY + (grabY - this.sprites[i].fixedY >> 1));
                    if (this.playerFrame > 8) {
                        this.grabbing = false;
                        this.sprites[i].state = 1;
                    }
                    break;
                default:
                    break;
            }
            if (this.playState != 1 && this.sprites[i].screenX < this.screenX - (this.spriteSize << 2) && this.sprites[i].active) {
                this.setPhase(false);
                this.playState = 1;
            }
        }
        this.playerVelY += dt2 * 105 >> 4;
        setFixedPos(this.fixedX, this.fixedY + (this.playerVelY * Screen.layoutHeight / 320 * dt2 >> 4));
        if (this.fixedY > this.groundY6) {
            setFixedPos(this.fixedX, this.groundY6);
        }
        switch (this.playState) {
            case 0: {
                int nearestSprite;
                if ((nearestSprite = this.findNearestSprite(this.targetX4)) != -1 && GameCanvas.consumeKey(16) && !this.grabbing && this.playerAnim != 14) {
                    this.grabbing = true;
                    this.sprites[nearestSprite].active = false;
                    this.sprites[nearestSprite].state = 2;
                }
                final int nearestSprite2 = this.findNearestSprite(this.targetX4 << 1);
                if (nearestSprite2 != -1) {
                    showKeyHint(16, 10000, this.screenX, this.screenY, true);
                } else {
                    showKeyHint(16, 10000, this.screenX, this.screenY, false);
                    hideKeyHint();
                }
                if (this.currentSprite.screenX > this.levelWidth && this.currentSprite.state != 5) {
                    this.currentSprite.reset();
                    this.currentSprite.setPos(this.levelWidth, this.currentSprite.screenY);
                    this.currentSprite.active = false;
                    this.currentSprite.state = 5;
                }
                // Launch the next sprite when the spawn timer runs out
                this.spawnTimer -= dt2;
                if (this.spawnTimer < 0) {
                    this.spawnTimer = MathUtil.random(3200, 4000);
                    if (++this.spriteIndex < this.sprites.length) {
                        this.currentSprite = this.sprites[this.spriteIndex];
                        this.offsets[this.spriteIndex] = (this.angles[this.spriteIndex] = (this.frameIndex[this.spriteIndex] = (this.speeds[this.spriteIndex] = (this.progress[this.spriteIndex] = 0))));
                        this.currentSprite.velX = -MathUtil.random(1500, 3300);
                        this.currentSprite.gravity = 200;
                        this.currentSprite.setPos(this.levelWidth + MathUtil.random(0, Screen.spawnMargin), MathUtil.random(0, Screen.height - Screen.bottomMargin));
                        if (this.currentSprite.screenY < Screen.centerY) {
                            this.currentSprite.velY = -MathUtil.random(3500, 4000);
                        } else {
                            this.currentSprite.velY = -MathUtil.random(5000, 6000);
                        }
                        this.currentSprite.damping = 1024;
                        this.currentSprite.active = true;
                        this.currentSprite.landed = false;
                        this.currentSprite.state = 5;
                    }
                }
                if (this.killCount >= 7) {
                    setPhase(true);
                    this.playState = 1;
                }
                setCameraX(this.screenX - this.cameraOffset, 128);
                break;
            }
            case 1: {
                if (this.won) {
                    setCameraX(this.screenX - this.cameraOffset, 128);
                    break;
                }
                setCameraX(this.screenX - (Screen.width - Screen.spawnMargin), 64);
                break;
            }
        }
        for (int i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i].state != 1) {
                this.sprites[i].spin = this.sprites[i].velX >> 3;
            }
        }
        this.playerAnimTime += dt2;
        this.barValue = this.killCount;
    }

    private int findNearestSprite(final int range) {
        final int[] frameBox = this.playerSprite.boundsOf(12, 0);
        final int boxX = this.screenX + frameBox[0];
        final int boxY = this.screenY + frameBox[1];
        final int centerX = boxX + (frameBox[2] - frameBox[0] >> 1);
        final int centerY = boxY + (frameBox[3] - frameBox[1] >> 1);
        for (int i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i].active && MathUtil.distance(centerX, centerY, this.sprites[i].screenX, this.sprites[i].screenY) < range) {
                return i;
            }
        }
        return -1;
    }

    private void setPhase(final boolean roundWon) {
        this.won = roundWon;
        GameScreen.setState(7);
        this.playState = 1;
        this.grabbing = false;
        for (int i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i].state == 3) {
                this.sprites[i].velX = 0;
                this.sprites[i].velY = 0;
                this.sprites[i].state = 5;
            }
        }
        if (roundWon) {
            setCrowd(ScrollLayer.crowdWon, 16777215);
            setState(5 + MathUtil.random(0, 4), 0);
        } else {
            setCrowd(ScrollLayer.crowdLost, 16777215);
            setState(9 + MathUtil.random(0, 3), 0);
        }
    }

    public final void paintOverlay(final Graphics graphics) {
        this.playerFrame = this.playerSprite.frameAt(this.playerAnim, this.playerAnimTime);
        if (this.playerFrame >= this.playerSprite.frameCounts[this.playerAnim] - 1 && this.pendingState != 0) {
            setState(this.pendingState, 0);
            this.playerFrame = 0;
        }
        for (int i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i].state == 5) {
                this.paintSprite(graphics, i);
            }
        }
        this.fieldSprite.drawFrame(64 * (this.fieldTiles.length - 1), 0, 0, 0);
        if (this.playerAnim == 14) {
            for (int j = 0; j < this.sprites.length; ++j) {
                if (this.sprites[j].state != 5) {
                    this.paintSprite(graphics, j);
                }
            }
            this.paintHud(graphics);
        } else {
            this.paintHud(graphics);
            for (int k = 0; k < this.sprites.length; ++k) {
                if (this.sprites[k].state != 5) {
                    this.paintSprite(graphics, k);
                }
            }
        }
        this.fieldSprite.drawFrame(64 * (this.fieldTiles.length - 1), 0, 2, 0);
    }

    private void paintHud(final Graphics graphics) {
        drawShadow(graphics, 13417335, this.screenX, this.groundY6 >> 10, this.targetX4 >> 1, (this.groundY6 >> 10) - 64, this.groundY6 >> 10, this.screenY);
        this.playerSprite.drawFrame(this.screenX, this.screenY, this.playerAnim, this.playerFrame, 0);
    }

    private void paintSprite(final Graphics graphics, final int index) {
        drawShadow(graphics, 13417335, this.sprites[index].screenX + (this.spriteSize >> 1), this.groundY6 >> 10, this.spriteSize, (this.groundY6 >> 10) - 64, this.groundY6 >> 10, this.sprites[index].screenY);
        this.fieldSprite.drawFrame(this.sprites[index].screenX, this.sprites[index].screenY - this.offsets[index], 3, Math.abs(this.sprites[index].ticks >> 11) % 20);
    }

    private void setState(final int scrollStep, final int pendingState) {
        if (this.playerAnim == scrollStep) {
            return;
        }
        this.pendingState = pendingState;
        this.playerAnim = scrollStep;
        this.playerAnimTime = 0;
    }
}
