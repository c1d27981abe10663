/*
 * Runs a level where the player walks along the ground and jumps so their top edge knocks one
 * falling ball back upward; each counted contact adds a bounce, and reaching targetBounces wins.
 * Positions and speeds are fixed point with 10 fractional bits, so pixels are values shifted right
 * by 10. updatePlay moves the player, ball, spin and camera from elapsed milliseconds, and
 * paintOverlay and renderOverlay draw from that state. A win or loss clears playing, after which
 * input is ignored and an end pose is shown once the player is grounded.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class BounceLevel extends ScrollLayer {
    public int[][] sheetTable = {
        {5, 0}, {3, 0}, {1, 0}, {1, 1}, {1, 2}, {2, 0}, {0, 0}, {11, 0}
    };

    private int headerTime;
    private int poseTime;
    private int pose;
    private int playerX;
    private int playerY;
    private int jumpSpeed;
    /**
     * Ball state sits in one-element arrays; the loops run once, while updatePlay reads index 0
     * directly.
     */
    private int[] ballX = new int[1];
    private int[] ballY = new int[1];
    private int[] ballVelX = new int[1];
    private int[] ballVelY = new int[1];
    /**
     * Milliseconds before another top-edge contact can count; set to 500 on a hit and reduced by
     * dt each tick.
     */
    private int[] headCooldown = new int[1];
    private int[] bumpCooldown = new int[1];
    private boolean playing;
    private int targetBounces;
    private int bounces;
    private int levelWidth;
    private int spinSpeed;
    /**
     * spinPhase / 1000 is the ball's frame index, and spinPhase wraps within 0..19000.
     */
    private int spinPhase;
    private int endPoseVariant;
    /**
     * Real milliseconds not yet used up by the fixed 32 ms friction steps.
     */
    private int frameAccum;
    /**
     * Screen y of the ground; playerY is an offset from it, zero when standing and negative in the
     * air.
     */
    private int groundLine;
    private static int slowMotionTime;

    public BounceLevel() {
        // With Screen.height 320 and footerHeight 40 this gives 320 - 2 - 20 = 298.
        this.groundLine = Screen.height - 2 - (Screen.footerHeight >> 1);
        this.levelType = 2;
        this.fieldTiles = new int[]{3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4};
        this.baseTiles = new int[]{1, 1, 1, 3, 4, 5, 2, 2, 2, 6, 7, 8};
        this.titleText = 27;
        this.updateHelpText();
        this.indoor = false;
        this.characters = new int[]{3};
        this.characterLabel = "CSOC";
    }

    @Override
    public final void updateHelpText() {
        this.helpText = ScrollLayer.accelerated ? 111 : 120;
    }

    @Override
    public final void initLayout() {
        this.slotCount = 10;
        this.spinSpeed = 0;
        this.frameAccum = 0;
        this.endPoseVariant = MathUtil.random(0, 3);
        this.fieldSprite = GameScreen.sequencer.sheets[5][0];
        this.playerSprite = GameScreen.sprites[0];
        this.playing = true;
        // Twelve field tiles at 64 px each give a 768 px level.
        this.levelWidth = this.fieldTiles.length << 6;
        // Starts the player at mid-level: 768 << 10 >> 1 is 393216, or 384 px.
        this.playerX = this.levelWidth << 10 >> 1;
        for (int i = 0; i < 1; ++i) {
            // The shift applies to the whole difference, so a random offset of 10 with a 20 px
            // ball puts the ball 0 px from playerX.
            this.ballX[i] = this.playerX + (MathUtil.random(-Screen.spreadX, Screen.spreadX) - this.fieldSprite.widths[2] / 2 << 10);
            this.ballY[i] = 0;
            this.headCooldown[i] = 0;
            this.bumpCooldown[i] = 0;
        }
        this.bounces = 0;
        this.targetBounces = 10;
        ScrollLayer.colorLow = 255;
        ScrollLayer.colorMid = 255;
        ScrollLayer.colorHigh = 128;
        // With dt 0 nothing moves, but pose, camera and fixed position are set before the first
        // frame; slowMotion is zeroed afterwards so no leftover slow motion survives a restart.
        this.updatePlay(0);
        this.slowMotion = 0;
        this.hudVisible = true;
        this.hintTime = 2000;
        this.showSlots = true;
        super.initLayout();
    }

    @Override
    public final void paintOverlay(Graphics graphics) {
        // Shadows are drawn first so the player sprite lands over them.
        ScrollLayer.drawShadow(graphics, 5031235, this.playerX >> 10, this.groundLine, this.fieldSprite.widths[2], this.groundLine - 64, this.groundLine, (this.playerY >> 10) + this.groundLine);
        ScrollLayer.drawShadow(graphics, 5031235, (this.ballX[0] >> 10) + (this.fieldSprite.widths[2] >> 1), this.groundLine, this.fieldSprite.widths[2], -this.fieldSprite.heights[2], this.groundLine, this.ballY[0] >> 10);
        this.playerSprite.drawFrame(this.playerX >> 10, (this.playerY >> 10) + this.groundLine, this.pose, this.playerSprite.frameAt(this.pose, this.poseTime));
    }

    @Override
    public final void renderOverlay() {
        for (int i = 0; i < 1; ++i) {
            this.fieldSprite.drawFrame(this.ballX[i] >> 10, this.ballY[i] >> 10, 0, this.spinPhase / 1000);
            // While the ball is above the screen top, a marker animated by the wall clock is drawn
            // at the top edge over the ball's centre.
            if (this.ballY[i] < 0) {
                MainMenuScreen.spriteSheet.drawFrame((this.ballX[i] >> 10) + this.fieldSprite.widths[2] / 2, 0, 0, MainMenuScreen.spriteSheet.frameAt(0, (int) (System.currentTimeMillis() & 0xFFFFFFL)));
            }
        }
    }

    @Override
    public final void updatePlay(int dt) {
        // frameAccum takes the unscaled dt, so friction steps follow real time even in slow
        // motion.
        this.frameAccum += dt;
        if (this.slowMotion > 0) {
            int decay;
            // Decay grows as slow motion runs out but is at least 12. Right after a win
            // (slowMotion 6000, dt 40): decay 12, scaled dt 40*12/6000 = 0, raised to the floor of
            // 10.
            if ((decay = (BounceLevel.slowMotionTime - this.slowMotion) >> 7) < 12) {
                decay = 12;
            }
            this.slowMotion -= decay;
            final int origDt = dt;
            if ((dt = dt * (BounceLevel.slowMotionTime - this.slowMotion) / BounceLevel.slowMotionTime) < origDt >> 2) {
                dt = origDt >> 2;
            }
        }
        final int ballW = this.fieldSprite.widths[2];
        final int ballH = this.fieldSprite.heights[2];
        final int playerW = this.playerSprite.widths[1];
        final int[] bounds;
        final int playerH = (bounds = this.playerSprite.boundsOf(0, 0))[3] - bounds[1];
        // A jump starts only while standing and playing.
        if (this.playing && GameCanvas.consumeKey(1) && this.playerY == 0) {
            this.jumpSpeed = -2062;
        }
        // Player gravity is dt*61*2/16, so dt 16 adds 122. jumpSpeed is not reset on landing and
        // keeps growing while standing, which keeps the jumpSpeed >= 0 test true on the ground.
        this.jumpSpeed += dt * 61 << 1 >> 4;
        this.playerY += (this.jumpSpeed * dt << 1 >> 4);
        if (this.playerY > 0) {
            this.playerY = 0;
        }
        int groundPose = 1;
        if (ScrollLayer.accelerated) {
            // Tilt steering reads from a sensor array that is never set here
            if (Tuning.tilt[0] / 10 > 5 && this.playing) {
                // The tilt value must reach 60 in magnitude; a positive value moves left, and
                // speed halves in the air.
                this.playerX -= (((this.playerY == 0) ? (Tuning.tilt[0] * 6) : (Tuning.tilt[0] * 6 / 2)) * dt >> 4);
            }
            else if (Tuning.tilt[0] / 10 < -5 && this.playing) {
                this.playerX += (((this.playerY == 0) ? (-Tuning.tilt[0] * 6) : (-Tuning.tilt[0] * 6 / 2)) * dt >> 4);
            }
            else {
                groundPose = 0;
            }
        }
        else if (this.playing && GameCanvas.isKeyDown(8)) {
            // 2786 per dt >> 4 on the ground, half that airborne; dt 16 moves 2786 units, about
            // 2.7 px.
            this.playerX -= (((this.playerY == 0) ? 2786 : 1393) * dt >> 4);
        }
        else if (this.playing && GameCanvas.isKeyDown(2)) {
            this.playerX += (((this.playerY == 0) ? 2786 : 1393) * dt >> 4);
        }
        else {
            groundPose = 0;
        }
        // headerTime holds pose 2 for 350 ms after a contact while airborne, then pose 3.
        this.headerTime -= dt;
        if (this.playerY == 0) {
            this.pose = groundPose;
        }
        else if (this.headerTime < 0) {
            this.pose = 3;
        }
        else {
            this.pose = 2;
        }
        this.poseTime += dt;
        // Keeps playerX between playerW and levelWidth pixels.
        if (this.playerX < playerW << 10) {
            this.playerX = playerW << 10;
        }
        else if (this.playerX > this.levelWidth << 10) {
            this.playerX = this.levelWidth << 10;
        }
        int frictionSteps = 0;
        this.headCooldown[0] -= dt;
        this.bumpCooldown[0] -= dt;
        // The ball falls at half the player's gravity.
        this.ballVelY[0] += dt * 61 >> 4;
        // Friction is applied in fixed 32 ms steps
        while (this.frameAccum >= 32) {
            this.frameAccum -= 32;
            // Friction pauses in the first half of slow motion; frictionSteps also damps the spin
            // further down.
            if (this.slowMotion < BounceLevel.slowMotionTime >> 1) {
                ++frictionSteps;
                this.ballVelX[0] = this.ballVelX[0] * 995 / 1024;
            }
        }
        this.ballX[0] += (this.ballVelX[0] * dt >> 4);
        this.ballY[0] += (this.ballVelY[0] * dt >> 4);
        // relX is the ball centre's pixel offset from playerX; relY is the ball top shifted by
        // half the footer.
        int relX = this.ballX[0] + (ballW / 2 << 10) - this.playerX >> 10;
        int relY = (this.ballY[0] >> 10) + (Screen.footerHeight >> 1);
        final int headY = Screen.height - playerH + (this.playerY >> 10);
        // A contact needs horizontal overlap within one ball width, the ball spanning the player's
        // top edge, an airborne player and an expired cooldown.
        if (Math.abs(relX) < ballW && relY < headY && relY + ballH > headY && this.playing && this.playerY < 0 && this.headCooldown[0] < 0) {
            this.setCrowd(ScrollLayer.crowdCheer, 1000);
            this.headCooldown[0] = 500;
            this.headerTime = 350;
            final int bounceRange = ballW * 35 / 100;
            // Near-centre hits are pushed outward: with ballW 20, bounceRange is 7 and relX 2
            // becomes 3..7, so the ball always gets a sideways push.
            if (Math.abs(relX) < bounceRange) {
                if (relX < 0) {
                    relX = -MathUtil.random(bounceRange / 2, bounceRange);
                }
                else {
                    relX = MathUtil.random(bounceRange / 2, bounceRange);
                }
            }
            relX = (relX << 2) / 5;
            this.spinSpeed = relX * 1500 / ballW;
            this.ballVelX[0] = this.ballVelX[0] * 70 / 100;
            this.ballVelX[0] += relX * 5843 / ballW;
            // Harder sideways hits rise less. With vx 0, relX 8 (6 after the 4/5 scale), ballW 20:
            // vx = 1752, vy = -(5843 - 1168) = -4675, then 1051 and -3740.
            this.ballVelY[0] = -(5843 - Math.abs(this.ballVelX[0] << 1) / 3);
            this.ballVelX[0] = this.ballVelX[0] * 60 / 100;
            this.ballVelY[0] = this.ballVelY[0] * 80 / 100;
            // Reaching targetBounces wins and starts slow motion at full length.
            if (++this.bounces >= this.targetBounces) {
                this.setCrowd(ScrollLayer.crowdWon, 16777215);
                this.won = true;
                this.playing = false;
                this.slowMotion = BounceLevel.slowMotionTime;
                this.poseTime = 0;
                GameScreen.setState(7);
            }
            else {
                SoundManager.playMusic(5, false);
            }
        }
        // A falling or standing player under a low ball bumps it: sideways speed doubles, vertical
        // speed reverses at one third, then 1500 ms cooldown.
        if (this.jumpSpeed >= 0 && this.playing && this.bumpCooldown[0] < 0 && Math.abs(relX) < ballW && relY < headY && relY + ballH > headY && this.ballY[0] >> 10 > Screen.height - playerH - ballH - (Screen.footerHeight >> 1) && this.playing) {
            this.ballVelX[0] = this.ballVelX[0] << 1;
            this.ballVelY[0] = -this.ballVelY[0] / 3;
            this.bumpCooldown[0] = 1500;
        }
        // The ball dropping below two ball heights above the screen bottom loses.
        if (this.ballY[0] >> 10 > Screen.height - ballH - ballH && this.playing) {
            this.won = false;
            this.playing = false;
            this.poseTime = 0;
            this.setCrowd(ScrollLayer.crowdLost, 16777215);
            GameScreen.setState(7);
        }
        // The ball rests on the ground line and rebounds with 75 % of its vertical speed.
        if (this.ballY[0] > this.groundLine - ballH << 10) {
            this.ballY[0] = this.groundLine - ballH << 10;
            this.ballVelY[0] = -this.ballVelY[0] * 75 / 100;
        }
        for (int k = 0; k < frictionSteps; ++k) {
            this.spinSpeed = this.spinSpeed * 1011 / 1024;
        }
        this.spinPhase += (this.spinSpeed * dt >> 4);
        // A single wrap keeps spinPhase in range only while one tick changes it by less than
        // 19000.
        if (this.spinPhase > 19000) {
            this.spinPhase -= 19000;
        }
        else if (this.spinPhase < 0) {
            this.spinPhase += 19000;
        }
        this.barValue = this.bounces;
        // The camera aims at the midpoint of ball and player, then is clamped so the player stays
        // fully on screen.
        this.setCameraX(((this.ballX[0] + this.playerX) / 2 >> 10) - Screen.centerX, 1024);
        if (this.camX < (this.playerX >> 10) - Screen.width + playerW / 2) {
            this.camX = (this.playerX >> 10) - Screen.width + playerW / 2;
        }
        else if (this.camX > (this.playerX >> 10) - playerW / 2) {
            this.camX = (this.playerX >> 10) - playerW / 2;
        }
        if (!this.playing && this.playerY == 0) {
            if (this.won) {
                // End poses are 4 (won) or 8 (lost) plus the random variant.
                this.pose = 4;
            }
            else {
                this.pose = 8;
            }
            this.pose += this.endPoseVariant;
        }
        this.setFixedPos(this.playerX, this.playerY + (this.groundLine << 10));
    }

    static {
        BounceLevel.slowMotionTime = 6000;
    }
}
