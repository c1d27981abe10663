/*
 * Runs one ball-over-a-net match between a player and a computer opponent, with every position and
 * speed in fixed point. updatePlay advances the opponent, then the player, then the ball, and
 * finally the camera, once per frame. It decides the round through winRound or loseRound, and
 * either one clears active. While active is false, both figures walk to rest spots and hold an end
 * pose. paintOverlay and renderOverlay draw from the state that updatePlay leaves. The constructor
 * sets the geometry, and initLayout must run before the first update because it fetches the
 * sprites and spriteWidth.
 */
package game;

import javax.microedition.lcdui.Graphics;

// Positions and speeds are fixed-point values with 10 fractional bits.
public final class RunnerScene extends ScrollLayer {

    public int[][] sheetTable = new int[][] { { 3, 0 }, { 1, 0 }, { 1, 1 }, { 1, 2 }, { 2, 0 }, { 0, 0 }, { 8, 0 }, { 11, 0 } };
    /**
     * Each scaled constant is tuned for a 240-wide (or 320-high) layout. At layoutWidth 240,
     * startX is 50 pixels and opponentSpeed is 2048, which is 2 pixels of movement per 16 ticks.
     */
    private static final int startX = 50 * Screen.layoutWidth / 240;
    private static final int opponentSpeed = 2048 * Screen.layoutWidth / 240;
    private static final int walkSpeed = 3200 * Screen.layoutWidth / 240;
    /**
     * The shift binds after the arithmetic, so at width 240 this is (85) << 10 = 87040, the head's
     * height above the feet in fixed point.
     */
    private static final int headHeight = 85 * Screen.layoutWidth / 240 << 10;
    private static final int ballSize = 25600 * Screen.layoutHeight / 320;
    private static final int edgeMargin = 15000 * Screen.layoutWidth / 240;
    private static final int wallMargin = 15000 * Screen.layoutWidth / 240;
    private static final int floorLimit = 44800 * Screen.layoutWidth / 240;
    /**
     * This value is in whole pixels, not fixed point, because distance() compares pixel
     * coordinates. At width 240 it is 49, so a header needs the ball within 49 pixels of the head.
     */
    private static final int hitRadius = 25 * Screen.layoutWidth / 240 + 24;
    private int ballX;
    private int ballY;
    private int ballVelY;
    private int ballVelX;
    private int netX;
    private int netTopY;
    private int groundY;
    private int opponentX;
    private int opponentY;
    private int opponentVelY;
    private int fallSpeed;
    private int opponentAnim;
    private int opponentAnimTime;
    private int winnerPose;
    private int loserPose;
    private int spriteWidth;
    private boolean active;
    private boolean started;
    private Sprite opponentSprite;
    /**
     * Each counts down to 0 from 300 after a touch, so a single contact cannot register again on
     * the next frames.
     */
    private int opponentCooldown;
    private int hitCooldown;
    /**
     * These count consecutive touches per side. Each touch resets the other side's count, and a
     * fourth straight touch ends the round.
     */
    private int opponentTouches;
    private int touches;
    private int opponentPowerX;
    private int opponentPowerY;
    private int powerX;
    private int powerY;
    private int spinAngle;
    private int spinSpeed;

    public RunnerScene() {
        this.opponentPowerX = 6144;
        this.opponentPowerY = 6144;
        this.powerX = 6144;
        this.powerY = 6144;
        this.levelType = 0;
        this.fieldTiles = new int[] { 0, 0, 0, 0, 0, 0 };
        this.baseTiles = new int[] { 3, 4, 5, 0, 0, 0 };
        this.indoor = false;
        this.started = false;
        // The shift applies after the subtraction, so this is (height - barHeight/2) << 10.
        this.groundY = Screen.height - (Screen.barHeight >> 1) << 10;
        this.netTopY = (Screen.horizonY << 10) - ballSize;
        this.fixedX = startX << 10;
        this.fixedY = this.groundY;
        this.playerAnim = 0;
        this.opponentAnim = 0;
        this.ballX = this.fixedX;
        // The ball starts two ball sizes above the top edge and falls in, which is what
        // renderOverlay's off-screen marker shows.
        this.ballY = -ballSize << 1;
        // Six tiles << 6 gives a 384-pixel field, so the net sits at 192 pixels and the opponent
        // starts at 192 + 96 = 288.
        this.netX = this.fieldTiles.length << 6 >> 1 << 10;
        this.opponentY = this.fixedY;
        this.opponentX = this.netX + (this.netX >> 1);
        // The end poses are drawn once per scene. The winner uses winnerPose and the loser uses
        // loserPose, whichever figure that is.
        this.winnerPose = MathUtil.random(5, 7);
        this.loserPose = MathUtil.random(8, 10);
        this.titleText = 54;
        this.updateHelpText();
        this.characters = new int[] { 4, 5 };
        this.characterLabel = "CVOL";
    }

    public final void initLayout() {
        this.fieldSprite = GameScreen.sequencer.sheets[8][0];
        this.playerSprite = GameScreen.sprites[0];
        this.opponentSprite = GameScreen.sprites[1];
        int[] bounds = this.playerSprite.boundsOf(0, 0);
        // Sprite width in pixels, taken as the difference between entries 3 and 0 of the frame-0
        // bounds.
        this.spriteWidth = bounds[3] - bounds[0];
        this.active = true;
        this.won = false;
        this.hintTime = 2000;
        // The superclass runs last, after the sprites and flags it may read are set.
        super.initLayout();
    }

    public final void updatePlay(int ticks) {
        this.started = true;
        this.opponentCooldown -= ticks;
        if (this.opponentCooldown < 0) {
            this.opponentCooldown = 0;
        }
        this.opponentAnimTime += ticks;
        // World width in fixed point: 384 << 10 for six tiles.
        int worldW = this.fieldTiles.length << 6 << 10;
        int midX = this.netX + (this.netX >> 1);
        int headY = this.opponentY - headHeight;
        if (this.active) {
            // Uses the pixel distance from the ball to the opponent's head. A negative result is
            // folded to positive.
            int ballDist = distance(this.ballX, this.ballY, this.opponentX, headY);
            if (ballDist < 0) {
                ballDist = -ballDist;
            }
            // Switches to the reaching pose while airborne within twice the hit radius.
            if (ballDist < hitRadius << 1 && this.ballY < headY && this.opponentY < this.groundY) {
                this.setOpponentPose(3);
            }
            if (ballDist < hitRadius && this.ballY < headY && this.opponentCooldown == 0) {
                SoundManager.playMusic(5, false);
                this.opponentTouches++;
                this.touches = 0;
                this.opponentCooldown = 300;
                // The atan2 of the ball's offset from the head, scaled by 180/3217, picks the
                // angle for sin and cos. A ball beside the head gets a mostly sideways push, and a
                // ball above it gets a mostly vertical one.
                int hitAngle = MathUtil.atan2(this.ballX - this.opponentX, this.ballY - headY) * 180 / 3217;
                this.ballVelX = (MathUtil.sin(hitAngle) * this.opponentPowerX) >> 10;
                this.ballVelY = (MathUtil.cos(hitAngle) * this.opponentPowerY) >> 10;
                // When the ball is within half a sprite width of the opponent horizontally, half a
                // sprite width is added in the direction of travel. A zero velocity is pushed
                // toward larger x.
                if (Math.abs(this.ballX - this.opponentX) >> 10 < this.spriteWidth >> 1) {
                    this.ballVelX += this.ballVelX >= 0 ? this.spriteWidth >> 1 : -(this.spriteWidth >> 1);
                }
                this.spinSpeed = -MathUtil.random(0, this.ballVelX >> 1);
            }
            if (this.opponentTouches > 3) {
                this.winRound();
            }
            // A jump is tried each frame the ball is within 100 pixels and the opponent is
            // grounded and nearer the net than midX. It happens when MathUtil.random(1, 100)
            // returns below 75.
            if (ballDist < 100 && this.opponentX < midX && this.opponentY == this.groundY && MathUtil.random(1, 100) < 75) {
                this.setOpponentPose(2);
                this.opponentVelY = -3120;
            }
        }
        if (this.active) {
            // While the ball is on its side, the opponent chases a point wallMargin beyond the
            // ball. It stays still inside a dead zone of opponentSpeed << 2 (8 pixels at width
            // 240) and never passes worldW - floorLimit.
            if (this.ballX > this.netX) {
                if (Math.abs(this.opponentX - (this.ballX + wallMargin)) > opponentSpeed << 2) {
                    if (this.opponentX > this.ballX + wallMargin) {
                        if (this.opponentVelY == 0) {
                            this.setOpponentPose(1);
                        }
                        this.opponentX -= opponentSpeed * ticks >> 4;
                    }
                    if (this.opponentX < this.ballX + wallMargin && this.opponentX < worldW - floorLimit) {
                        if (this.opponentVelY == 0) {
                            this.setOpponentPose(0);
                        }
                        this.opponentX += opponentSpeed * ticks >> 4;
                    }
                }
                // Keeps the opponent at least edgeMargin plus two sprite widths clear of the net.
                if (this.opponentX < this.netX + edgeMargin + (this.spriteWidth << 1)) {
                    this.opponentX = this.netX + edgeMargin + (this.spriteWidth << 1);
                }
            } else if (Math.abs(this.opponentX - midX) > opponentSpeed << 2) {
                if (this.opponentX > midX) {
                    if (this.opponentVelY == 0) {
                        this.setOpponentPose(1);
                    }
                    this.opponentX -= opponentSpeed * ticks >> 4;
                }
                if (this.opponentX < midX) {
                    if (this.opponentVelY == 0) {
                        this.setOpponentPose(0);
                    }
                    this.opponentX += opponentSpeed * ticks >> 4;
                }
            }
        }
        if (!this.active) {
            // After the round the opponent walks to a quarter of netX past the net. Once within
            // the dead zone, it takes loserPose if the player won.
            int restX = this.netX + (this.netX >> 2);
            if (Math.abs(this.opponentX - restX) > opponentSpeed << 2) {
                if (this.opponentX > restX) {
                    if (this.opponentVelY == 0) {
                        this.setOpponentPose(1);
                    }
                    this.opponentX -= opponentSpeed * ticks >> 4;
                }
                if (this.opponentX < restX) {
                    if (this.opponentVelY == 0) {
                        this.setOpponentPose(0);
                    }
                    this.opponentX += opponentSpeed * ticks >> 4;
                }
            } else {
                if (this.won) {
                    this.setOpponentPose(this.loserPose);
                } else {
                    this.setOpponentPose(this.winnerPose);
                }
            }
        }
        // The opponent moves by its current speed first and gains gravity afterward, at 104 per 16
        // ticks. Landing below groundY snaps it back and zeroes the speed.
        int opponentDy = this.opponentVelY * Screen.layoutHeight / 320;
        this.opponentY += opponentDy * ticks >> 4;
        this.opponentVelY += (ticks * 104) >> 4;
        if (this.opponentY > this.groundY) {
            this.opponentY = this.groundY;
            this.opponentVelY = 0;
        }
        this.hitCooldown -= ticks;
        if (this.hitCooldown < 0) {
            this.hitCooldown = 0;
        }
        this.playerAnimTime += ticks;
        headY = this.fixedY - headHeight;
        if (this.active) {
            int ballDist = distance(this.ballX, this.ballY, this.fixedX, headY);
            if (ballDist < 0) {
                ballDist = -ballDist;
            }
            if (ballDist < hitRadius << 1 && this.ballY < headY && this.fixedY < this.groundY) {
                this.setPose(3);
            }
            if (ballDist < hitRadius && this.ballY < headY && this.hitCooldown == 0) {
                SoundManager.playMusic(5, false);
                this.touches++;
                this.opponentTouches = 0;
                this.hitCooldown = 300;
                int hitAngle = MathUtil.atan2(this.ballX - this.fixedX, this.ballY - headY) * 180 / 3217;
                this.ballVelX = (MathUtil.sin(hitAngle) * this.powerX) >> 10;
                this.ballVelY = (MathUtil.cos(hitAngle) * this.powerY) >> 10;
                this.spinSpeed = -MathUtil.random(0, this.ballVelX >> 1);
            }
            if (this.touches > 3) {
                this.loseRound();
            }
            // With tilt control, the raw reading is clamped to ±400 and then rescaled in place in
            // the shared Tuning array.
            if (accelerated) {
                if (Tuning.tilt[0] > 400) {
                    Tuning.tilt[0] = 400;
                } else if (Tuning.tilt[0] < -400) {
                    Tuning.tilt[0] = -400;
                }
                Tuning.tilt[0] = Tuning.tilt[0] * Screen.layoutWidth / 240;
            }
            // Key 1 jumps only from the ground. Key 8 or a tilt with tilt/10 above 6 (70 or more)
            // moves toward smaller x. Key 2 or tilt/10 below -6 moves toward larger x. The first
            // matching branch wins.
            if (GameCanvas.isKeyDown(1) && this.fixedY == this.groundY) {
                this.fallSpeed = -3120;
                this.setPose(2);
            } else if ((GameCanvas.isKeyDown(8) && !accelerated) || (accelerated && Tuning.tilt[0] / 10 > 6)) {
                if (this.fixedY == this.groundY) {
                    this.setPose(1);
                }
                if (accelerated) {
                    // Tilt speed is tilt << 3. For example, a reading of 100 moves 800 fixed units
                    // per 16 ticks.
                    this.fixedX -= (Tuning.tilt[0] << 3) * ticks >> 4;
                } else {
                    this.fixedX -= walkSpeed * ticks >> 4;
                }
                if (this.fixedX < this.spriteWidth) {
                    this.fixedX = this.spriteWidth;
                }
            } else if ((GameCanvas.isKeyDown(2) && !accelerated) || (accelerated && Tuning.tilt[0] / 10 < -6)) {
                if (this.fixedY == this.groundY) {
                    this.setPose(0);
                }
                if (accelerated) {
                    this.fixedX += (-Tuning.tilt[0] << 3) * ticks >> 4;
                } else {
                    this.fixedX += walkSpeed * ticks >> 4;
                }
                // The player may not come closer to the net than edgeMargin plus two sprite
                // widths, which mirrors the opponent's limit.
                if (this.fixedX > this.netX - edgeMargin - (this.spriteWidth << 1)) {
                    this.fixedX = this.netX - edgeMargin - (this.spriteWidth << 1);
                }
            } else if (this.fixedY == this.groundY && this.fallSpeed == 0 && (this.playerAnim == 0 || this.playerAnim == 1)) {
                this.setPose(4);
            }
        }
        if (!this.active) {
            // After the round the player walks to three quarters of netX, which is 144 pixels for
            // a 192-pixel net. It stops within walkSpeed << 1.
            int restX = (this.netX >> 1) + (this.netX >> 2);
            if (Math.abs(this.fixedX - restX) > walkSpeed << 1) {
                if (this.fixedX > restX) {
                    if (this.fallSpeed == 0) {
                        this.setPose(1);
                    }
                    this.fixedX -= walkSpeed * ticks >> 4;
                }
                if (this.fixedX < restX) {
                    if (this.fallSpeed == 0) {
                        this.setPose(0);
                    }
                    this.fixedX += walkSpeed * ticks >> 4;
                }
            } else {
                if (this.won) {
                    this.setPose(this.winnerPose);
                } else {
                    this.setPose(this.loserPose);
                }
            }
        }
        // Unlike the opponent, the player gains gravity before moving.
        this.fallSpeed += (ticks * 104) >> 4;
        int playerDy = this.fallSpeed * Screen.layoutHeight / 320;
        this.fixedY += playerDy * ticks >> 4;
        if (this.fixedY > this.groundY) {
            this.fixedY = this.groundY;
            this.fallSpeed = 0;
        }
        this.setFixedPos(this.fixedX, this.fixedY);
        this.ballVelY += (ticks * 104) >> 4;
        // Ball velocities are scaled to the layout on every frame, but the stored velocities stay
        // in 240x320 units.
        int ballDx = this.ballVelX * Screen.layoutWidth / 240;
        int ballDy = this.ballVelY * Screen.layoutHeight / 320;
        this.ballX += (ballDx * ticks) >> 4;
        this.ballY += (ballDy * ticks) >> 4;
        if (this.spinSpeed > 1024) {
            this.spinSpeed = 1024;
        }
        if (this.spinSpeed < -1024) {
            this.spinSpeed = -1024;
        }
        int dTheta = this.spinSpeed * Screen.layoutWidth / 240;
        this.spinAngle += (dTheta * ticks) >> 4;
        // The spin angle wraps into 0..40960. Since 40960 >> 11 is 20, paintOverlay's frame index
        // (spinAngle >> 11) % 20 stays in 0..19.
        if (this.spinAngle > 40960) {
            this.spinAngle -= 40960;
        }
        if (this.spinAngle < 0) {
            this.spinAngle += 40960;
        }
        worldW = this.fieldTiles.length << 6 << 10;
        if (!this.active) {
            // Once play stops, horizontal speed and spin decay by 1000/1024 each frame.
            this.ballVelX = (this.ballVelX * 1000) >> 10;
            this.spinSpeed = (this.spinSpeed * 1000) >> 10;
        }
        // edgeMargin doubles here as the horizontal speed cap.
        if (this.ballVelX > edgeMargin) {
            this.ballVelX = edgeMargin;
        }
        if (this.ballVelX < -edgeMargin) {
            this.ballVelX = -edgeMargin;
        }
        // Only a rightward crossing above the net top counts. It cheers and compounds both hit
        // powers. For example, opponentPowerX goes from 6144 to 6144*130>>7 = 6240, and powerX
        // goes from 6144 to 6336.
        if (this.ballX <= this.netX && this.ballX + this.ballVelX > this.netX && this.ballVelX > 0 && this.ballY < this.netTopY) {
            this.setCrowd(ScrollLayer.crowdCheer, 2000);
            this.opponentPowerX = (this.opponentPowerX * 130) >> 7;
            this.powerX = (this.powerX * 132) >> 7;
        }
        if (this.ballX > this.netX - edgeMargin && this.ballX < this.netX + edgeMargin) {
            // A ball falling onto the top half-ball band of the net bounces up with 1000/1024 of
            // its speed.
            if (this.ballY > this.netTopY - (ballSize >> 1) && this.ballY < this.netTopY && this.ballVelY > 0) {
                this.ballVelY = -(this.ballVelY * 1000) >> 10;
                this.spinSpeed = -(this.spinSpeed * 1000) >> 10;
            }
            // Below the net top the ball is put back on the side it came from, and its horizontal
            // motion and spin are reversed. After play stops, this only happens while ballY is
            // under 99328.
            if (this.ballY > this.netTopY) {
                if (!this.active) {
                    if (this.ballY < 99328) {
                        if (this.ballVelX > 0) {
                            this.ballX = this.netX - edgeMargin;
                        } else if (this.ballVelX < 0) {
                            this.ballX = this.netX + edgeMargin;
                        }
                        this.ballVelX = -this.ballVelX;
                        this.spinSpeed = -this.spinSpeed;
                    }
                } else {
                    if (this.ballVelX > 0) {
                        this.ballX = this.netX - edgeMargin;
                    } else if (this.ballVelX < 0) {
                        this.ballX = this.netX + edgeMargin;
                    }
                    this.ballVelX = -this.ballVelX;
                    this.spinSpeed = -this.spinSpeed;
                }
            }
        }
        // The field edges at 0 and worldW reflect the ball and its spin.
        if (this.ballX < 0) {
            this.ballX = 0;
            this.ballVelX = -this.ballVelX;
            this.spinSpeed = -this.spinSpeed;
        }
        if (this.ballX > worldW) {
            this.ballX = worldW;
            this.ballVelX = -this.ballVelX;
            this.spinSpeed = -this.spinSpeed;
        }
        // A ground touch during play decides the round by the side it lands on: right of the net
        // is a win for the player. The ball then rebounds at half speed.
        if (this.ballY + ballSize > this.groundY) {
            if (this.active) {
                if (this.ballX > this.netX) {
                    this.winRound();
                } else {
                    this.loseRound();
                }
            }
            if (this.ballVelY > 0) {
                this.ballVelY = -this.ballVelY >> 1;
            } else {
                this.ballVelY = 0;
            }
            // When spin opposes travel on landing, it is reset to half the horizontal speed so the
            // ball rolls the way it moves.
            if ((this.ballVelX > 0 && this.spinSpeed < 0) || (this.ballVelX < 0 && this.spinSpeed > 0)) {
                this.spinSpeed = this.ballVelX >> 1;
            }
            this.spinSpeed = (this.spinSpeed * 1000) >> 10;
            this.ballY = this.groundY - ballSize;
        }
        // The camera follows the ball during play and centres on the net after the round.
        if (active) {
            setCameraX((ballX >> 10) - Screen.centerX, 128);
        } else {
            setCameraX((netX >> 10) - Screen.centerX, 128);
        }
    }

    public final void paintOverlay(Graphics g) {
        // The fieldSprite width entry 2 sizes all three ground shadows. Each shadow gets the
        // object's height so it can vary with distance from the ground.
        int tile = this.fieldSprite.widths[2];
        drawShadow(g, 15842386, this.ballX >> 10, this.groundY >> 10, tile, 0, this.groundY >> 10, this.ballY >> 10);
        drawShadow(g, 15842386, this.fixedX >> 10, this.groundY >> 10, tile, (this.groundY >> 10) - tile, this.groundY >> 10, this.fixedY >> 10);
        drawShadow(g, 15842386, this.opponentX >> 10, this.groundY >> 10, tile, (this.groundY >> 10) - tile, this.groundY >> 10, this.opponentY >> 10);
        this.opponentSprite.drawFrame(this.opponentX >> 10, this.opponentY >> 10, this.opponentAnim, this.opponentSprite.frameAt(this.opponentAnim, this.opponentAnimTime));
        // Resets the clip to the whole screen in untranslated coordinates before drawing the ball
        // and the net.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), Screen.width, Screen.height);
        // When the ball is past the net and below its top, it is drawn before the net so the net
        // covers it. Otherwise the net is drawn first.
        if (this.ballX + (ballSize >> 1) >= this.netX && this.ballY + (ballSize >> 1) >= this.netTopY) {
            this.fieldSprite.drawFrame(this.ballX >> 10, this.ballY >> 10, 0, (this.spinAngle >> 11) % 20);
            this.fieldSprite.draw(this.netX >> 10, this.groundY >> 10, 1);
        } else {
            this.fieldSprite.draw(this.netX >> 10, this.groundY >> 10, 1);
            this.fieldSprite.drawFrame(this.ballX >> 10, this.ballY >> 10, 0, (this.spinAngle >> 11) % 20);
        }
        this.playerSprite.drawFrame(this.fixedX >> 10, this.fixedY >> 10, this.playerAnim, this.playerSprite.frameAt(this.playerAnim, this.playerAnimTime), 2);
    }

    public final void renderOverlay() {
        // While the started ball is above the screen, a marker is drawn at its x on the top edge.
        // It is animated from the wall clock masked to 24 bits.
        if (this.ballY < 0 && this.started) {
            MainMenuScreen.spriteSheet.drawFrame(this.ballX >> 10, 0, 0, MainMenuScreen.spriteSheet.frameAt(0, (int) (System.currentTimeMillis() & 16777215)));
        }
    }

    /**
     * Sets active false, so later checks in the same updatePlay call cannot also end the round.
     */
    private void winRound() {
        this.setCrowd(ScrollLayer.crowdWon, 16777215);
        this.won = true;
        this.active = false;
        GameScreen.setState(7);
    }

    private void loseRound() {
        this.setCrowd(ScrollLayer.crowdLost, 16777215);
        this.won = false;
        this.active = false;
        GameScreen.setState(7);
    }

    /**
     * Restarting the animation clock only on a change lets a held pose keep animating.
     */
    private void setPose(int pose) {
        if (this.playerAnim != pose) {
            this.playerAnim = pose;
            this.playerAnimTime = 0;
        }
    }

    private void setOpponentPose(int pose) {
        if (this.opponentAnim != pose) {
            this.opponentAnim = pose;
            this.opponentAnimTime = 0;
        }
    }

    private static int distance(int x1, int y1, int x2, int y2) {
        // Drops the 10 fraction bits first, so the result is in pixels.
        return MathUtil.distance(x1 >> 10, y1 >> 10, x2 >> 10, y2 >> 10);
    }

    public final void updateHelpText() {
        // Chooses the help text id according to whether tilt control is on.
        this.helpText = ScrollLayer.accelerated ? 109 : 122;
    }
}
