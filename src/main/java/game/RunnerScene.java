package game;

import javax.microedition.lcdui.Graphics;

// Positions and speeds are fixed-point values with 10 fractional bits.
public final class RunnerScene extends ScrollLayer {

    public int[][] sheetTable = new int[][] { { 3, 0 }, { 1, 0 }, { 1, 1 }, { 1, 2 }, { 2, 0 }, { 0, 0 }, { 8, 0 }, { 11, 0 } };
    private static final int baseGap = 50 * Screen.layoutWidth / 240;
    private static final int moveSpeed = 2048 * Screen.layoutWidth / 240;
    private static final int slideSpeed = 3200 * Screen.layoutWidth / 240;
    private static final int groundOffset = 85 * Screen.layoutWidth / 240 << 10;
    private static final int bodyHeight = 25600 * Screen.layoutHeight / 320;
    private static final int edgeMargin = 15000 * Screen.layoutWidth / 240;
    private static final int wallMargin = 15000 * Screen.layoutWidth / 240;
    private static final int floorLimit = 44800 * Screen.layoutWidth / 240;
    private static final int hitRadius = 25 * Screen.layoutWidth / 240 + 24;
    private int heroX;
    private int heroY;
    private int velY2;
    private int velX2;
    private int rightBound;
    private int lowerLimit;
    private int groundY4;
    private int cameraX;
    private int cameraY;
    private int jumpVelocity;
    private int slideVelocity;
    private int stance;
    private int stanceTicks;
    private int idlePose;
    private int alertPose;
    private int heroWidth;
    private boolean onGround;
    private boolean started;
    private Sprite farLayer;
    private int jumpCooldown;
    private int slideCooldown;
    private int airTicks;
    private int slideTicks;
    private int scaleX;
    private int scaleY;
    private int slideScaleX;
    private int slideScaleY;
    private int spinAngle;
    private int spinSpeed;

    public RunnerScene() {
        this.scaleX = 6144;
        this.scaleY = 6144;
        this.slideScaleX = 6144;
        this.slideScaleY = 6144;
        this.levelType = 0;
        this.fieldTiles = new int[] { 0, 0, 0, 0, 0, 0 };
        this.baseTiles = new int[] { 3, 4, 5, 0, 0, 0 };
        this.indoor = false;
        this.started = false;
        this.groundY4 = Screen.height - (Screen.barHeight >> 1) << 10;
        this.lowerLimit = (Screen.horizonY << 10) - bodyHeight;
        this.fixedX = baseGap << 10;
        this.fixedY = this.groundY4;
        this.playerAnim = 0;
        this.stance = 0;
        this.heroX = this.fixedX;
        this.heroY = -bodyHeight << 1;
        this.rightBound = this.fieldTiles.length << 6 >> 1 << 10;
        this.cameraY = this.fixedY;
        this.cameraX = this.rightBound + (this.rightBound >> 1);
        this.idlePose = MathUtil.random(5, 7);
        this.alertPose = MathUtil.random(8, 10);
        this.titleText = 54;
        this.updateHelpText();
        this.characters = new int[] { 4, 5 };
        this.characterLabel = "CVOL";
    }

    public final void initLayout() {
        this.fieldSprite = GameScreen.sequencer.sheets[8][0];
        this.playerSprite = GameScreen.sprites[0];
        this.farLayer = GameScreen.sprites[1];
        int[] bounds = this.playerSprite.boundsOf(0, 0);
        this.heroWidth = bounds[3] - bounds[0];
        this.onGround = true;
        this.won = false;
        this.hintTime = 2000;
        super.initLayout();
    }

    public final void updatePlay(int ticks) {
        this.started = true;
        this.jumpCooldown -= ticks;
        if (this.jumpCooldown < 0) {
            this.jumpCooldown = 0;
        }
        this.stanceTicks += ticks;
        int worldW = this.fieldTiles.length << 6 << 10;
        int midX = this.rightBound + (this.rightBound >> 1);
        int groundTop = this.cameraY - groundOffset;
        if (this.onGround) {
            int angle = distance(this.heroX, this.heroY, this.cameraX, groundTop);
            if (angle < 0) {
                angle = -angle;
            }
            if (angle < hitRadius << 1 && this.heroY < groundTop && this.cameraY < this.groundY4) {
                this.setStance(3);
            }
            if (angle < hitRadius && this.heroY < groundTop && this.jumpCooldown == 0) {
                SoundManager.playMusic(5, false);
                this.airTicks++;
                this.slideTicks = 0;
                this.jumpCooldown = 300;
                int dy = MathUtil.atan2(this.heroX - this.cameraX, this.heroY - groundTop) * 180 / 3217;
                this.velX2 = (MathUtil.sin(dy) * this.scaleX) >> 10;
                this.velY2 = (MathUtil.cos(dy) * this.scaleY) >> 10;
                if (Math.abs(this.heroX - this.cameraX) >> 10 < this.heroWidth >> 1) {
                    this.velX2 += this.velX2 >= 0 ? this.heroWidth >> 1 : -(this.heroWidth >> 1);
                }
                this.spinSpeed = -MathUtil.random(0, this.velX2 >> 1);
            }
            if (this.airTicks > 3) {
                this.drawColumns();
            }
            if (angle < 100 && this.cameraX < midX && this.cameraY == this.groundY4 && MathUtil.random(1, 100) < 75) {
                this.setStance(2);
                this.jumpVelocity = -3120;
            }
        }
        if (this.onGround) {
            if (this.heroX > this.rightBound) {
                if (Math.abs(this.cameraX - (this.heroX + wallMargin)) > moveSpeed << 2) {
                    if (this.cameraX > this.heroX + wallMargin) {
                        if (this.jumpVelocity == 0) {
                            this.setStance(1);
                        }
                        this.cameraX -= moveSpeed * ticks >> 4;
                    }
                    if (this.cameraX < this.heroX + wallMargin && this.cameraX < worldW - floorLimit) {
                        if (this.jumpVelocity == 0) {
                            this.setStance(0);
                        }
                        this.cameraX += moveSpeed * ticks >> 4;
                    }
                }
                if (this.cameraX < this.rightBound + edgeMargin + (this.heroWidth << 1)) {
                    this.cameraX = this.rightBound + edgeMargin + (this.heroWidth << 1);
                }
            } else if (Math.abs(this.cameraX - midX) > moveSpeed << 2) {
                if (this.cameraX > midX) {
                    if (this.jumpVelocity == 0) {
                        this.setStance(1);
                    }
                    this.cameraX -= moveSpeed * ticks >> 4;
                }
                if (this.cameraX < midX) {
                    if (this.jumpVelocity == 0) {
                        this.setStance(0);
                    }
                    this.cameraX += moveSpeed * ticks >> 4;
                }
            }
        }
        if (!this.onGround) {
            int angle = this.rightBound + (this.rightBound >> 2);
            if (Math.abs(this.cameraX - angle) > moveSpeed << 2) {
                if (this.cameraX > angle) {
                    if (this.jumpVelocity == 0) {
                        this.setStance(1);
                    }
                    this.cameraX -= moveSpeed * ticks >> 4;
                }
                if (this.cameraX < angle) {
                    if (this.jumpVelocity == 0) {
                        this.setStance(0);
                    }
                    this.cameraX += moveSpeed * ticks >> 4;
                }
            } else {
                if (this.won) {
                    this.setStance(this.alertPose);
                } else {
                    this.setStance(this.idlePose);
                }
            }
        }
        int dy = this.jumpVelocity * Screen.layoutHeight / 320;
        this.cameraY += dy * ticks >> 4;
        this.jumpVelocity += (ticks * 104) >> 4;
        if (this.cameraY > this.groundY4) {
            this.cameraY = this.groundY4;
            this.jumpVelocity = 0;
        }
        this.slideCooldown -= ticks;
        if (this.slideCooldown < 0) {
            this.slideCooldown = 0;
        }
        this.playerAnimTime += ticks;
        groundTop = this.fixedY - groundOffset;
        if (this.onGround) {
            int angle = distance(this.heroX, this.heroY, this.fixedX, groundTop);
            if (angle < 0) {
                angle = -angle;
            }
            if (angle < hitRadius << 1 && this.heroY < groundTop && this.fixedY < this.groundY4) {
                this.setPose(3);
            }
            if (angle < hitRadius && this.heroY < groundTop && this.slideCooldown == 0) {
                SoundManager.playMusic(5, false);
                this.slideTicks++;
                this.airTicks = 0;
                this.slideCooldown = 300;
                int dx = MathUtil.atan2(this.heroX - this.fixedX, this.heroY - groundTop) * 180 / 3217;
                this.velX2 = (MathUtil.sin(dx) * this.slideScaleX) >> 10;
                this.velY2 = (MathUtil.cos(dx) * this.slideScaleY) >> 10;
                this.spinSpeed = -MathUtil.random(0, this.velX2 >> 1);
            }
            if (this.slideTicks > 3) {
                this.setFacingRight();
            }
            if (accelerated) {
                if (Tuning.tilt[0] > 400) {
                    Tuning.tilt[0] = 400;
                } else if (Tuning.tilt[0] < -400) {
                    Tuning.tilt[0] = -400;
                }
                Tuning.tilt[0] = Tuning.tilt[0] * Screen.layoutWidth / 240;
            }
            if (GameCanvas.isKeyDown(1) && this.fixedY == this.groundY4) {
                this.slideVelocity = -3120;
                this.setPose(2);
            } else if ((GameCanvas.isKeyDown(8) && !accelerated) || (accelerated && Tuning.tilt[0] / 10 > 6)) {
                if (this.fixedY == this.groundY4) {
                    this.setPose(1);
                }
                if (accelerated) {
                    this.fixedX -= (Tuning.tilt[0] << 3) * ticks >> 4;
                } else {
                    this.fixedX -= slideSpeed * ticks >> 4;
                }
                if (this.fixedX < this.heroWidth) {
                    this.fixedX = this.heroWidth;
                }
            } else if ((GameCanvas.isKeyDown(2) && !accelerated) || (accelerated && Tuning.tilt[0] / 10 < -6)) {
                if (this.fixedY == this.groundY4) {
                    this.setPose(0);
                }
                if (accelerated) {
                    this.fixedX += (-Tuning.tilt[0] << 3) * ticks >> 4;
                } else {
                    this.fixedX += slideSpeed * ticks >> 4;
                }
                if (this.fixedX > this.rightBound - edgeMargin - (this.heroWidth << 1)) {
                    this.fixedX = this.rightBound - edgeMargin - (this.heroWidth << 1);
                }
            } else if (this.fixedY == this.groundY4 && this.slideVelocity == 0 && (this.playerAnim == 0 || this.playerAnim == 1)) {
                this.setPose(4);
            }
        }
        if (!this.onGround) {
            int angle = (this.rightBound >> 1) + (this.rightBound >> 2);
            if (Math.abs(this.fixedX - angle) > slideSpeed << 1) {
                if (this.fixedX > angle) {
                    if (this.slideVelocity == 0) {
                        this.setPose(1);
                    }
                    this.fixedX -= slideSpeed * ticks >> 4;
                }
                if (this.fixedX < angle) {
                    if (this.slideVelocity == 0) {
                        this.setPose(0);
                    }
                    this.fixedX += slideSpeed * ticks >> 4;
                }
            } else {
                if (this.won) {
                    this.setPose(this.idlePose);
                } else {
                    this.setPose(this.alertPose);
                }
            }
        }
        this.slideVelocity += (ticks * 104) >> 4;
        int dy2 = this.slideVelocity * Screen.layoutHeight / 320;
        this.fixedY += dy2 * ticks >> 4;
        if (this.fixedY > this.groundY4) {
            this.fixedY = this.groundY4;
            this.slideVelocity = 0;
        }
        this.setFixedPos(this.fixedX, this.fixedY);
        this.velY2 += (ticks * 104) >> 4;
        int dx = this.velX2 * Screen.layoutWidth / 240;
        int heroDy = this.velY2 * Screen.layoutHeight / 320;
        this.heroX += (dx * ticks) >> 4;
        this.heroY += (heroDy * ticks) >> 4;
        if (this.spinSpeed > 1024) {
            this.spinSpeed = 1024;
        }
        if (this.spinSpeed < -1024) {
            this.spinSpeed = -1024;
        }
        int dTheta = this.spinSpeed * Screen.layoutWidth / 240;
        this.spinAngle += (dTheta * ticks) >> 4;
        if (this.spinAngle > 40960) {
            this.spinAngle -= 40960;
        }
        if (this.spinAngle < 0) {
            this.spinAngle += 40960;
        }
        worldW = this.fieldTiles.length << 6 << 10;
        if (!this.onGround) {
            this.velX2 = (this.velX2 * 1000) >> 10;
            this.spinSpeed = (this.spinSpeed * 1000) >> 10;
        }
        if (this.velX2 > edgeMargin) {
            this.velX2 = edgeMargin;
        }
        if (this.velX2 < -edgeMargin) {
            this.velX2 = -edgeMargin;
        }
        if (this.heroX <= this.rightBound && this.heroX + this.velX2 > this.rightBound && this.velX2 > 0 && this.heroY < this.lowerLimit) {
            this.setCrowd(ScrollLayer.crowdCheer, 2000);
            this.scaleX = (this.scaleX * 130) >> 7;
            this.slideScaleX = (this.slideScaleX * 132) >> 7;
        }
        if (this.heroX > this.rightBound - edgeMargin && this.heroX < this.rightBound + edgeMargin) {
            if (this.heroY > this.lowerLimit - (bodyHeight >> 1) && this.heroY < this.lowerLimit && this.velY2 > 0) {
                this.velY2 = -(this.velY2 * 1000) >> 10;
                this.spinSpeed = -(this.spinSpeed * 1000) >> 10;
            }
            if (this.heroY > this.lowerLimit) {
                if (!this.onGround) {
                    if (this.heroY < 99328) {
                        if (this.velX2 > 0) {
                            this.heroX = this.rightBound - edgeMargin;
                        } else if (this.velX2 < 0) {
                            this.heroX = this.rightBound + edgeMargin;
                        }
                        this.velX2 = -this.velX2;
                        this.spinSpeed = -this.spinSpeed;
                    }
                } else {
                    if (this.velX2 > 0) {
                        this.heroX = this.rightBound - edgeMargin;
                    } else if (this.velX2 < 0) {
                        this.heroX = this.rightBound + edgeMargin;
                    }
                    this.velX2 = -this.velX2;
                    this.spinSpeed = -this.spinSpeed;
                }
            }
        }
        if (this.heroX < 0) {
            this.heroX = 0;
            this.velX2 = -this.velX2;
            this.spinSpeed = -this.spinSpeed;
        }
        if (this.heroX > worldW) {
            this.heroX = worldW;
            this.velX2 = -this.velX2;
            this.spinSpeed = -this.spinSpeed;
        }
        if (this.heroY + bodyHeight > this.groundY4) {
            if (this.onGround) {
                if (this.heroX > this.rightBound) {
                    this.drawColumns();
                } else {
                    this.setFacingRight();
                }
            }
            if (this.velY2 > 0) {
                this.velY2 = -this.velY2 >> 1;
            } else {
                this.velY2 = 0;
            }
            if ((this.velX2 > 0 && this.spinSpeed < 0) || (this.velX2 < 0 && this.spinSpeed > 0)) {
                this.spinSpeed = this.velX2 >> 1;
            }
            this.spinSpeed = (this.spinSpeed * 1000) >> 10;
            this.heroY = this.groundY4 - bodyHeight;
        }
        if (onGround) {
            setCameraX((heroX >> 10) - Screen.centerX, 128);
        } else {
            setCameraX((rightBound >> 10) - Screen.centerX, 128);
        }
    }

    public final void paintOverlay(Graphics g) {
        int tile = this.fieldSprite.widths[2];
        drawShadow(g, 15842386, this.heroX >> 10, this.groundY4 >> 10, tile, 0, this.groundY4 >> 10, this.heroY >> 10);
        drawShadow(g, 15842386, this.fixedX >> 10, this.groundY4 >> 10, tile, (this.groundY4 >> 10) - tile, this.groundY4 >> 10, this.fixedY >> 10);
        drawShadow(g, 15842386, this.cameraX >> 10, this.groundY4 >> 10, tile, (this.groundY4 >> 10) - tile, this.groundY4 >> 10, this.cameraY >> 10);
        this.farLayer.drawFrame(this.cameraX >> 10, this.cameraY >> 10, this.stance, this.farLayer.frameAt(this.stance, this.stanceTicks));
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), Screen.width, Screen.height);
        if (this.heroX + (bodyHeight >> 1) >= this.rightBound && this.heroY + (bodyHeight >> 1) >= this.lowerLimit) {
            this.fieldSprite.drawFrame(this.heroX >> 10, this.heroY >> 10, 0, (this.spinAngle >> 11) % 20);
            this.fieldSprite.draw(this.rightBound >> 10, this.groundY4 >> 10, 1);
        } else {
            this.fieldSprite.draw(this.rightBound >> 10, this.groundY4 >> 10, 1);
            this.fieldSprite.drawFrame(this.heroX >> 10, this.heroY >> 10, 0, (this.spinAngle >> 11) % 20);
        }
        this.playerSprite.drawFrame(this.fixedX >> 10, this.fixedY >> 10, this.playerAnim, this.playerSprite.frameAt(this.playerAnim, this.playerAnimTime), 2);
    }

    public final void renderOverlay() {
        if (this.heroY < 0 && this.started) {
            MainMenuScreen.spriteSheet.drawFrame(this.heroX >> 10, 0, 0, MainMenuScreen.spriteSheet.frameAt(0, (int) (System.currentTimeMillis() & 16777215)));
        }
    }

    private void drawColumns() {
        this.setCrowd(ScrollLayer.crowdWon, 16777215);
        this.won = true;
        this.onGround = false;
        GameScreen.setState(7);
    }

    private void setFacingRight() {
        this.setCrowd(ScrollLayer.crowdLost, 16777215);
        this.won = false;
        this.onGround = false;
        GameScreen.setState(7);
    }

    private void setPose(int pose) {
        if (this.playerAnim != pose) {
            this.playerAnim = pose;
            this.playerAnimTime = 0;
        }
    }

    private void setStance(int stance) {
        if (this.stance != stance) {
            this.stance = stance;
            this.stanceTicks = 0;
        }
    }

    private static int distance(int x1, int y1, int x2, int y2) {
        return MathUtil.distance(x1 >> 10, y1 >> 10, x2 >> 10, y2 >> 10);
    }

    public final void updateHelpText() {
        this.helpText = ScrollLayer.accelerated ? 109 : 122;
    }
}
