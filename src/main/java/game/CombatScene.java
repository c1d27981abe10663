/*
 * A basketball mini-game on a scrolling court. Balls are launched from the right edge and fly
 * left. The player walks or tilts to reach one, grabs it, and throws it along an arc into the
 * basket at the last field tile. updatePlay moves a ball through states stored in its Tween: grab
 * (2), windup (3), held in the hand (4), thrown (1), dropping after a score (0), and free flight
 * (5). Seven baskets win the round. Letting an active ball slip far enough to the left loses it.
 * paintOverlay reads the pose that updatePlay set and draws the balls and the player in the
 * matching layer order.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class CombatScene extends ScrollLayer {

    /**
     * Fixed pool of eight balls; slots are reused by index, and the parallel per-ball arrays below
     * are indexed the same way.
     */
    private Tween[] balls = new Tween[8];
    /**
     * Ball most recently launched; only this one is parked when it overshoots levelWidth.
     */
    private Tween currentBall;
    public final int[][] sheetTable = {
            {7, 0}, {12, 0}, {1, 0}, {1, 1}, {1, 2}, {2, 0}, {0, 0}, {11, 0}
    };
    /**
     * Horizontal gap kept between the player and the camera's left edge; it is still 0 at the
     * first camera snap in initLayout.
     */
    private int cameraOffset;
    private long elapsedTime;
    private int cooldown;
    private int ballIndex;
    private int baskets;
    private int ballSize;
    private int groundY;
    private int playerSpriteWidth;
    private int spawnTimer;
    private int nextPose;
    private boolean grabbing;
    /**
     * Time spent in the basket-roll animation; stays 0 until the ball first reaches its target.
     */
    private int[] basketTime;
    private int[] speeds;
    private int[] basketAnim;
    /**
     * Distance recorded on the first thrown frame; 0 means "not yet measured" and is reset at each
     * launch.
     */
    private int[] throwDist;
    /**
     * Vertical lift drawn above the ball's path, also subtracted when painting.
     */
    private int[] arcHeight;

    public CombatScene() {
        this.spawnTimer = 0;
        this.grabbing = false;
        this.basketTime = new int[8];
        this.speeds = new int[8];
        this.basketAnim = new int[8];
        this.throwDist = new int[8];
        this.arcHeight = new int[8];

        this.levelType = 7;
        this.titleText = 26;
        this.fieldTiles = new int[]{0, 0, 0, 1, 0, 2, 3};
        this.baseTiles = new int[]{0, 0, 1, 1, 3, 4, 5};
        this.indoor = true;
        updateHelpText();
        // Seven tiles of 64 pixels give a 448-pixel-wide level; the basket sits at 64*(7-1) = 384.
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
        // Shift binds looser than minus, so this is (height - half the field height) in 10-bit
        // fixed point, the same scale as fixedY.
        this.groundY = Screen.height - this.fieldSprite.heights[0] / 2 << 10;
        this.ballSize = this.fieldSprite.widths[5];
        this.playerSpriteWidth = this.playerSprite.widths[2];
        for (int i = 0; i < this.balls.length; i++) {
            this.balls[i] = new Tween();
            // Balls may not drop below the ground line, which is converted back to pixels here.
            this.balls[i].setLimits(-100, -100, 16777215, this.groundY >> 10);
            this.balls[i].setBounds(0, 0, this.ballSize, this.ballSize);
            this.balls[i].setPos(this.levelWidth, 0);
            this.balls[i].active = false;
        }
        this.ballIndex = 0;
        this.currentBall = this.balls[this.ballIndex];
        setScreenPos(this.levelWidth - Screen.width, this.groundY >> 10);
        // Snaps the camera at rate 1024 before cameraOffset becomes 30, so this first placement
        // uses offset 0.
        setCameraX(this.screenX - this.cameraOffset, 1024);
        this.cameraOffset = 30;
        setPose(17, 0);
        this.hintTime = 3000;
        this.showSlots = true;
        super.initLayout();
    }

    public final void updatePlay(int dt) {
        if (this.slowMotion > 0) {
            // Slow motion drains faster as it nears its end: at slowMotion 3000 the drain is
            // 1000>>7 = 7, raised to dt.
            int t = 4000 - this.slowMotion >> 7;
            if (t < dt) t = dt;
            this.slowMotion -= t;
            // dt shrinks in proportion to the remaining slow motion, but never below dt/8.
            // Example: dt 40, slowMotion 2960 gives 40*1040/4000 = 10, and the floor is 5, so dt
            // becomes 10.
            t = dt * (4000 - this.slowMotion) / 4000;
            if (t < dt >> 3) t = dt >> 3;
            dt = t;
        }
        if (this.cooldown > 0) this.cooldown -= dt;
        this.elapsedTime += dt;
        if (this.playState != 1) {
            // Lateral movement
            final int[] tilt = accelerated ? Tuning.tilt : null;
            // Steering is allowed while airborne, or on the ground when not holding a ball and not
            // in the throw pose 14; otherwise the player is locked in place.
            if ((this.fixedY == this.groundY && !this.grabbing && this.playerAnim != 14) || this.fixedY != this.groundY) {
                if (GameCanvas.isKeyDown(8) || (accelerated && tilt[0] / 10 > 30)) {
                    // Move left
                    if (this.fixedY == this.groundY) setPose(12, 0);
                    // Scales with screen width. At layoutWidth 240 and dt 32 the move is
                    // 3500*32>>4 = 7000 fixed units, about 6.8 pixels; half that while airborne.
                    final int step = 3500 * Screen.layoutWidth / 240;
                    this.setFixedPos(this.fixedX - ((this.fixedY == this.groundY ? step : step / 2) * dt >> 4), this.fixedY);
                } else if (GameCanvas.isKeyDown(2) || (accelerated && tilt[0] / 10 < -30)) {
                    // Move right
                    if (this.fixedY == this.groundY) setPose(13, 0);
                    final int step = 3500 * Screen.layoutWidth / 240;
                    this.setFixedPos(this.fixedX + ((this.fixedY == this.groundY ? step : step / 2) * dt >> 4), this.fixedY);
                } else if (this.playerAnim != 14) {
                    // Idle
                    setPose(17, 0);
                }
            } else if (this.playerAnim != 14) {
                if (this.fixedY == this.groundY && !this.grabbing) {
                    setPose(17, 0);
                } else if (this.fixedY == this.groundY && this.grabbing) {
                    setPose(16, 0);
                }
            }
            // Jump
            if (GameCanvas.consumeKey(1) && this.fixedY == this.groundY && !this.grabbing) {
                setPose(17, 0);
                // Upward speed; the gravity step further down slows it each frame until fixedY is
                // clamped back to groundY.
                this.playerVelY = -4500;
            }
            // Keeps the player between one sprite width from the left and 128 pixels from the
            // right end of the level.
            if (this.screenX < this.playerSpriteWidth) {
                setScreenPos(this.playerSpriteWidth, this.screenY);
            } else if (this.screenX > this.levelWidth - 128) {
                setScreenPos(this.levelWidth - 128, this.screenY);
            }
        }
        for (int i = 0; i < this.balls.length; ++i) {
            switch (this.balls[i].state) {
                case 0:
                case 5:
                    this.balls[i].update(dt);
                    break;
                case 1:
                    final Tween ball = this.balls[i];
                    // Target is the field sprite's anchor offset by the basket tile's x position.
                    final int[] anchor = this.fieldSprite.anchor(1, 0, 5, 0);
                    int targetX = 64 * (this.fieldTiles.length - 1) + anchor[0];
                    int targetY = anchor[1];
                    int dist = MathUtil.distance(ball.screenX, ball.screenY, targetX, targetY);
                    int amplitude = 24 + (this.throwDist[i] >> 2);
                    // Short throws (up to 108 pixels, including the very first frame while
                    // throwDist is still 0) aim at a point shifted 30 right and 24 down and get a
                    // higher arc.
                    if (this.throwDist[i] <= 108) {
                        targetX += 30;
                        targetY += 24;
                        dist = MathUtil.distance(ball.screenX, ball.screenY, targetX, targetY);
                        amplitude = 48 + (this.throwDist[i] >> 2);
                    }
                    // First thrown frame: record the distance and pick speed, faster for long
                    // throws.
                    if (this.throwDist[i] == 0) {
                        this.throwDist[i] = dist;
                        if (dist > 108) {
                            this.speeds[i] = 2112;
                        } else {
                            this.speeds[i] = 1408;
                        }
                    }
                    if (dist > 2 && this.basketTime[i] == 0) {
                        // Steers straight at the target each frame, so the path stays on course
                        // even when dt varies.
                        final int angle = MathUtil.atan2(targetY - ball.screenY, targetX - ball.screenX) * 180 / 3217;
                        ball.setFixedPos(ball.fixedX + ((MathUtil.cos(angle) * this.speeds[i] >> 10) * dt >> 4), ball.fixedY + ((MathUtil.sin(angle) * this.speeds[i] >> 10) * dt >> 4));
                        if (ball.screenX > targetX) {
                            this.arcHeight[i] = 0;
                            ball.setPos(targetX, targetY + this.arcHeight[i]);
                        }
                        // dist falls from throwDist to 0, so the sine argument falls from 180 to
                        // 0. The lift is zero at both ends and largest halfway. Example: throwDist
                        // 120 and amplitude 54 peak at dist 60.
                        this.arcHeight[i] = MathUtil.sin(dist * 180 / this.throwDist[i]) * amplitude >> 10;
                        // Spin grows with the lift, and the accumulated ticks pick the rotation
                        // frame in paintBall.
                        ball.spin = this.arcHeight[i] << 2;
                        ball.ticks += ball.spin;
                        // Picked anew each flying frame; the last pick decides which roll
                        // animation plays on arrival.
                        this.basketAnim[i] = MathUtil.random(4, 11);
                        break;
                    }
                    if (this.basketTime[i] == 0) {
                        this.arcHeight[i] = 0;
                        ball.setPos(targetX, targetY + this.arcHeight[i]);
                    }
                    // Only long throws play the roll animation, with the ball pinned to that
                    // animation's anchor; short throws score at once.
                    if (this.basketTime[i] < this.fieldSprite.animLength[this.basketAnim[i]] && this.throwDist[i] > 108) {
                        this.basketTime[i] += dt;
                        final int[] framePos = this.fieldSprite.anchor(this.basketAnim[i], this.fieldSprite.frameAt(this.basketAnim[i], this.basketTime[i]), 1, 0);
                        ball.setPos(framePos[0] + 64 * (this.fieldTiles.length - 1), framePos[1]);
                        break;
                    }
                    // Scored: the ball falls back under normal physics in state 0 and cannot be
                    // grabbed again, since it was made inactive on grab.
                    ++this.baskets;
                    ball.state = 0;
                    ball.velX = 512;
                    ball.velY = 5000;
                    ball.damping = 512;
                    break;
                case 2:
                    // Halves the gap each frame toward a point 50 pixels (51200 fixed) above the
                    // player.
                    this.balls[i].setFixedPos(this.balls[i].fixedX + (this.fixedX - this.balls[i].fixedX >> 1), this.balls[i].fixedY + (this.fixedY - 51200 - this.balls[i].fixedY >> 1));
                    if (MathUtil.distance(this.screenX, this.screenY - 50, this.balls[i].screenX, this.balls[i].screenY) < 2) {
                        this.balls[i].state = 3;
                    }
                    break;
                case 3:
                    // One-frame transition that starts the throw pose and queues the idle pose 17
                    // after it.
                    this.balls[i].state = 4;
                    setPose(14, 17);
                    break;
                case 4:
                    // Ball rides the hand anchor of the current throw frame and is released into
                    // flight once the frame passes 8.
                    final int[] hand = this.playerSprite.anchor(this.playerAnim, this.playerFrame, 0, 0);
                    final int grabX = this.fixedX + (hand[0] << 10);
                    final int grabY = this.fixedY + (hand[1] << 10);
                    this.balls[i].setFixedPos(this.balls[i].fixedX + (grabX - this.balls[i].fixedX >> 1), this.balls[i].fixedY + (grabY - this.balls[i].fixedY >> 1));
                    if (this.playerFrame > 8) {
                        this.grabbing = false;
                        this.balls[i].state = 1;
                    }
                    break;
                default:
                    break;
            }
            // Losing condition: an active, ungrabbed ball drifting more than four ball widths left
            // of the player ends the round once.
            if (this.playState != 1 && this.balls[i].screenX < this.screenX - (this.ballSize << 2) && this.balls[i].active) {
                this.endRound(false);
                this.playState = 1;
            }
        }
        // Gravity in fixed units; vertical travel is scaled by layoutHeight/320 so jump height
        // follows screen size.
        this.playerVelY += dt * 105 >> 4;
        setFixedPos(this.fixedX, this.fixedY + (this.playerVelY * Screen.layoutHeight / 320 * dt >> 4));
        if (this.fixedY > this.groundY) {
            setFixedPos(this.fixedX, this.groundY);
        }
        switch (this.playState) {
            case 0: {
                int inReach;
                // Grab needs a ball within one sprite width, the grab key, and free hands outside
                // the throw pose. Deactivating the ball excludes it from later reach tests and
                // from the loss check.
                if ((inReach = this.findBallInReach(this.playerSpriteWidth)) != -1 && GameCanvas.consumeKey(16) && !this.grabbing && this.playerAnim != 14) {
                    this.grabbing = true;
                    this.balls[inReach].active = false;
                    this.balls[inReach].state = 2;
                }
                // The hint is shown at twice the grab range so it appears before the ball is
                // catchable.
                final int nearby = this.findBallInReach(this.playerSpriteWidth << 1);
                if (nearby != -1) {
                    showKeyHint(16, 10000, this.screenX, this.screenY, true);
                } else {
                    showKeyHint(16, 10000, this.screenX, this.screenY, false);
                    hideKeyHint();
                }
                // A launched ball that flies back past the right edge is reset and parked as a
                // free ball at levelWidth.
                if (this.currentBall.screenX > this.levelWidth && this.currentBall.state != 5) {
                    this.currentBall.reset();
                    this.currentBall.setPos(this.levelWidth, this.currentBall.screenY);
                    this.currentBall.active = false;
                    this.currentBall.state = 5;
                }
                // Launch the next ball when the spawn timer runs out
                this.spawnTimer -= dt;
                // spawnTimer starts at 0, so the first launch happens on the first play frame,
                // then every 3.2 to 4 seconds.
                if (this.spawnTimer < 0) {
                    this.spawnTimer = MathUtil.random(3200, 4000);
                    // Pre-increment means launches use slots 1 to 7 while slot 0 stays parked from
                    // initLayout; seven launches match the seven baskets needed.
                    if (++this.ballIndex < this.balls.length) {
                        this.currentBall = this.balls[this.ballIndex];
                        // Clears the per-ball throw bookkeeping so the thrown-state code
                        // re-measures the distance and picks a new speed.
                        this.arcHeight[this.ballIndex] = (this.throwDist[this.ballIndex] = (this.basketAnim[this.ballIndex] = (this.speeds[this.ballIndex] = (this.basketTime[this.ballIndex] = 0))));
                        this.currentBall.velX = -MathUtil.random(1500, 3300);
                        this.currentBall.gravity = 200;
                        this.currentBall.setPos(this.levelWidth + MathUtil.random(0, Screen.spawnMargin), MathUtil.random(0, Screen.height - Screen.bottomMargin));
                        // Balls starting in the upper half get a gentler upward kick than those
                        // starting low.
                        if (this.currentBall.screenY < Screen.centerY) {
                            this.currentBall.velY = -MathUtil.random(3500, 4000);
                        } else {
                            this.currentBall.velY = -MathUtil.random(5000, 6000);
                        }
                        this.currentBall.damping = 1024;
                        this.currentBall.active = true;
                        this.currentBall.landed = false;
                        this.currentBall.state = 5;
                    }
                }
                if (this.baskets >= 7) {
                    endRound(true);
                    this.playState = 1;
                }
                setCameraX(this.screenX - this.cameraOffset, 128);
                break;
            }
            case 1: {
                // After a win the camera keeps following the player; after a loss it pans so the
                // escaped balls stay in view.
                if (this.won) {
                    setCameraX(this.screenX - this.cameraOffset, 128);
                    break;
                }
                setCameraX(this.screenX - (Screen.width - Screen.spawnMargin), 64);
                break;
            }
        }
        for (int i = 0; i < this.balls.length; ++i) {
            if (this.balls[i].state != 1) {
                // Outside the thrown state, spin follows horizontal speed; thrown balls keep the
                // arc-driven spin set above.
                this.balls[i].spin = this.balls[i].velX >> 3;
            }
        }
        this.playerAnimTime += dt;
        this.barValue = this.baskets;
    }

    private int findBallInReach(final int range) {
        // Reach is measured from the center of animation 12 frame 0's box, whatever pose is
        // playing, so the grab area does not change with animation.
        final int[] frameBox = this.playerSprite.boundsOf(12, 0);
        final int boxX = this.screenX + frameBox[0];
        final int boxY = this.screenY + frameBox[1];
        final int centerX = boxX + (frameBox[2] - frameBox[0] >> 1);
        final int centerY = boxY + (frameBox[3] - frameBox[1] >> 1);
        for (int i = 0; i < this.balls.length; ++i) {
            // Returns the first matching slot in index order, not the nearest ball.
            if (this.balls[i].active && MathUtil.distance(centerX, centerY, this.balls[i].screenX, this.balls[i].screenY) < range) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Balls still in the one-frame windup are frozen and turned into free balls so nothing stays
     * attached to the player.
     */
    private void endRound(final boolean roundWon) {
        this.won = roundWon;
        GameScreen.setState(7);
        this.playState = 1;
        this.grabbing = false;
        for (int i = 0; i < this.balls.length; ++i) {
            if (this.balls[i].state == 3) {
                this.balls[i].velX = 0;
                this.balls[i].velY = 0;
                this.balls[i].state = 5;
            }
        }
        if (roundWon) {
            // Celebration poses start at 5 and defeat poses at 9, each with a random offset.
            setCrowd(ScrollLayer.crowdWon, 16777215);
            setPose(5 + MathUtil.random(0, 4), 0);
        } else {
            setCrowd(ScrollLayer.crowdLost, 16777215);
            setPose(9 + MathUtil.random(0, 3), 0);
        }
    }

    public final void paintOverlay(final Graphics graphics) {
        this.playerFrame = this.playerSprite.frameAt(this.playerAnim, this.playerAnimTime);
        // When the current animation reaches its last frame, the queued follow-up pose (if any)
        // starts from frame 0.
        if (this.playerFrame >= this.playerSprite.frameCounts[this.playerAnim] - 1 && this.nextPose != 0) {
            setPose(this.nextPose, 0);
            this.playerFrame = 0;
        }
        for (int i = 0; i < this.balls.length; ++i) {
            if (this.balls[i].state == 5) {
                this.paintBall(graphics, i);
            }
        }
        // Layer order: free balls, then field frame 0, then the player and the other balls, then
        // field frame 2 drawn over everything. During the throw pose, held balls go behind the
        // player.
        this.fieldSprite.drawFrame(64 * (this.fieldTiles.length - 1), 0, 0, 0);
        if (this.playerAnim == 14) {
            for (int j = 0; j < this.balls.length; ++j) {
                if (this.balls[j].state != 5) {
                    this.paintBall(graphics, j);
                }
            }
            this.paintPlayer(graphics);
        } else {
            this.paintPlayer(graphics);
            for (int k = 0; k < this.balls.length; ++k) {
                if (this.balls[k].state != 5) {
                    this.paintBall(graphics, k);
                }
            }
        }
        this.fieldSprite.drawFrame(64 * (this.fieldTiles.length - 1), 0, 2, 0);
    }

    private void paintPlayer(final Graphics graphics) {
        // Shadow sits on the ground line and is sized from the player's height above it.
        drawShadow(graphics, 13417335, this.screenX, this.groundY >> 10, this.playerSpriteWidth >> 1, (this.groundY >> 10) - 64, this.groundY >> 10, this.screenY);
        this.playerSprite.drawFrame(this.screenX, this.screenY, this.playerAnim, this.playerFrame, 0);
    }

    private void paintBall(final Graphics graphics, final int index) {
        drawShadow(graphics, 13417335, this.balls[index].screenX + (this.ballSize >> 1), this.groundY >> 10, this.ballSize, (this.groundY >> 10) - 64, this.groundY >> 10, this.balls[index].screenY);
        // Accumulated ticks select one of 20 rotation frames; the arc lift raises the drawn ball
        // above its tracked position.
        this.fieldSprite.drawFrame(this.balls[index].screenX, this.balls[index].screenY - this.arcHeight[index], 3, Math.abs(this.balls[index].ticks >> 11) % 20);
    }

    private void setPose(final int pose, final int nextPose) {
        // Re-requesting the current pose is ignored so the animation time is not restarted by the
        // per-frame setPose calls in updatePlay.
        if (this.playerAnim == pose) {
            return;
        }
        this.nextPose = nextPose;
        this.playerAnim = pose;
        this.playerAnimTime = 0;
    }
}
