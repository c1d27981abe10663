package game;

import javax.microedition.lcdui.Graphics;

public final class BounceLevel extends ScrollLayer {
    public int[][] sheetTable = {
        {5, 0}, {3, 0}, {1, 0}, {1, 1}, {1, 2}, {2, 0}, {0, 0}, {11, 0}
    };

    private int bounceCount;
    private int velocityY;
    private int animFrame;
    private int playerX;
    private int playerY;
    private int jumpSpeed;
    private int[] posX = new int[1];
    private int[] posY = new int[1];
    private int[] velX = new int[1];
    private int[] velY = new int[1];
    private int[] bounceTimer = new int[1];
    private int[] hitTimer = new int[1];
    private boolean onGround;
    private int targetBounces;
    private int bounces;
    private int levelWidth;
    private int bounceSpeed;
    private int scrollTimer;
    private int spriteBase;
    private int frameAccum;
    private int groundLine;
    private static int maxHeight;

    public BounceLevel() {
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
        this.bounceSpeed = 0;
        this.frameAccum = 0;
        this.spriteBase = MathUtil.random(0, 3);
        this.fieldSprite = GameScreen.sequencer.sheets[5][0];
        this.playerSprite = GameScreen.sprites[0];
        this.onGround = true;
        this.levelWidth = this.fieldTiles.length << 6;
        this.playerX = this.levelWidth << 10 >> 1;
        for (int i = 0; i < 1; ++i) {
            this.posX[i] = this.playerX + (MathUtil.random(-Screen.spreadX, Screen.spreadX) - this.fieldSprite.widths[2] / 2 << 10);
            this.posY[i] = 0;
            this.bounceTimer[i] = 0;
            this.hitTimer[i] = 0;
        }
        this.bounces = 0;
        this.targetBounces = 10;
        ScrollLayer.colorLow = 255;
        ScrollLayer.colorMid = 255;
        ScrollLayer.colorHigh = 128;
        this.updatePlay(0);
        this.slowMotion = 0;
        this.hudVisible = true;
        this.hintTime = 2000;
        this.showSlots = true;
        super.initLayout();
    }

    @Override
    public final void paintOverlay(Graphics graphics) {
        ScrollLayer.drawShadow(graphics, 5031235, this.playerX >> 10, this.groundLine, this.fieldSprite.widths[2], this.groundLine - 64, this.groundLine, (this.playerY >> 10) + this.groundLine);
        ScrollLayer.drawShadow(graphics, 5031235, (this.posX[0] >> 10) + (this.fieldSprite.widths[2] >> 1), this.groundLine, this.fieldSprite.widths[2], -this.fieldSprite.heights[2], this.groundLine, this.posY[0] >> 10);
        this.playerSprite.drawFrame(this.playerX >> 10, (this.playerY >> 10) + this.groundLine, this.animFrame, this.playerSprite.frameAt(this.animFrame, this.velocityY));
    }

    @Override
    public final void renderOverlay() {
        for (int i = 0; i < 1; ++i) {
            this.fieldSprite.drawFrame(this.posX[i] >> 10, this.posY[i] >> 10, 0, this.scrollTimer / 1000);
            if (this.posY[i] < 0) {
                MainMenuScreen.spriteSheet.drawFrame((this.posX[i] >> 10) + this.fieldSprite.widths[2] / 2, 0, 0, MainMenuScreen.spriteSheet.frameAt(0, (int) (System.currentTimeMillis() & 0xFFFFFFL)));
            }
        }
    }

    @Override
    public final void updatePlay(int dt) {
        this.frameAccum += dt;
        if (this.slowMotion > 0) {
            int decay;
            if ((decay = (BounceLevel.maxHeight - this.slowMotion) >> 7) < 12) {
                decay = 12;
            }
            this.slowMotion -= decay;
            final int origDt = dt;
            if ((dt = dt * (BounceLevel.maxHeight - this.slowMotion) / BounceLevel.maxHeight) < origDt >> 2) {
                dt = origDt >> 2;
            }
        }
        final int spriteW = this.fieldSprite.widths[2];
        final int spriteH = this.fieldSprite.heights[2];
        final int groundH = this.playerSprite.widths[1];
        final int[] bounds;
        final int frontH = (bounds = this.playerSprite.boundsOf(0, 0))[3] - bounds[1];
        if (this.onGround && GameCanvas.consumeKey(1) && this.playerY == 0) {
            this.jumpSpeed = -2062;
        }
        this.jumpSpeed += dt * 61 << 1 >> 4;
        this.playerY += (this.jumpSpeed * dt << 1 >> 4);
        if (this.playerY > 0) {
            this.playerY = 0;
        }
        int inputDir = 1;
        if (ScrollLayer.accelerated) {
            // Tilt steering reads from a sensor array that is never set here
            if (Tuning.tilt[0] / 10 > 5 && this.onGround) {
                this.playerX -= (((this.playerY == 0) ? (Tuning.tilt[0] * 6) : (Tuning.tilt[0] * 6 / 2)) * dt >> 4);
            }
            else if (Tuning.tilt[0] / 10 < -5 && this.onGround) {
                this.playerX += (((this.playerY == 0) ? (-Tuning.tilt[0] * 6) : (-Tuning.tilt[0] * 6 / 2)) * dt >> 4);
            }
            else {
                inputDir = 0;
            }
        }
        else if (this.onGround && GameCanvas.isKeyDown(8)) {
            this.playerX -= (((this.playerY == 0) ? 2786 : 1393) * dt >> 4);
        }
        else if (this.onGround && GameCanvas.isKeyDown(2)) {
            this.playerX += (((this.playerY == 0) ? 2786 : 1393) * dt >> 4);
        }
        else {
            inputDir = 0;
        }
        this.bounceCount -= dt;
        if (this.playerY == 0) {
            this.animFrame = inputDir;
        }
        else if (this.bounceCount < 0) {
            this.animFrame = 3;
        }
        else {
            this.animFrame = 2;
        }
        this.velocityY += dt;
        if (this.playerX < groundH << 10) {
            this.playerX = groundH << 10;
        }
        else if (this.playerX > this.levelWidth << 10) {
            this.playerX = this.levelWidth << 10;
        }
        int unusedCount = 0;
        int slowSteps = 0;
        this.bounceTimer[0] -= dt;
        this.hitTimer[0] -= dt;
        this.velY[0] += dt * 61 >> 4;
        // Friction is applied in fixed 32 ms steps
        while (this.frameAccum >= 32) {
            this.frameAccum -= 32;
            if (this.slowMotion < BounceLevel.maxHeight >> 1) {
                ++slowSteps;
                this.velX[0] = this.velX[0] * 995 / 1024;
            }
        }
        this.posX[0] += (this.velX[0] * dt >> 4);
        this.posY[0] += (this.velY[0] * dt >> 4);
        int relX = this.posX[0] + (spriteW / 2 << 10) - this.playerX >> 10;
        int relY = (this.posY[0] >> 10) + (Screen.footerHeight >> 1);
        final int groundY = Screen.height - frontH + (this.playerY >> 10);
        if (Math.abs(relX) < spriteW && relY < groundY && relY + spriteH > groundY && this.onGround && this.playerY < 0 && this.bounceTimer[0] < 0) {
            this.setCrowd(ScrollLayer.crowdCheer, 1000);
            this.bounceTimer[0] = 500;
            this.bounceCount = 350;
            final int bounceRange = spriteW * 35 / 100;
            if (Math.abs(relX) < bounceRange) {
                if (relX < 0) {
                    relX = -MathUtil.random(bounceRange / 2, bounceRange);
                }
                else {
                    relX = MathUtil.random(bounceRange / 2, bounceRange);
                }
            }
            relX = (relX << 2) / 5;
            this.bounceSpeed = relX * 1500 / spriteW;
            this.velX[0] = this.velX[0] * 70 / 100;
            this.velX[0] += relX * 5843 / spriteW;
            this.velY[0] = -(5843 - Math.abs(this.velX[0] << 1) / 3);
            this.velX[0] = this.velX[0] * 60 / 100;
            this.velY[0] = this.velY[0] * 80 / 100;
            if (++this.bounces >= this.targetBounces) {
                this.setCrowd(ScrollLayer.crowdWon, 16777215);
                this.won = true;
                this.onGround = false;
                this.slowMotion = BounceLevel.maxHeight;
                this.velocityY = 0;
                GameScreen.setState(7);
            }
            else {
                SoundManager.playMusic(5, false);
            }
        }
        if (this.jumpSpeed >= 0 && this.onGround && this.hitTimer[0] < 0 && Math.abs(relX) < spriteW && relY < groundY && relY + spriteH > groundY && this.posY[0] >> 10 > Screen.height - frontH - spriteH - (Screen.footerHeight >> 1) && this.onGround) {
            this.velX[0] = this.velX[0] << 1;
            this.velY[0] = -this.velY[0] / 3;
            this.hitTimer[0] = 1500;
        }
        if (this.posY[0] >> 10 > Screen.height - spriteH - spriteH && this.onGround) {
            this.won = false;
            this.onGround = false;
            this.velocityY = 0;
            this.setCrowd(ScrollLayer.crowdLost, 16777215);
            GameScreen.setState(7);
        }
        if (this.posY[0] > this.groundLine - spriteH << 10) {
            this.posY[0] = this.groundLine - spriteH << 10;
            this.velY[0] = -this.velY[0] * 75 / 100;
        }
        final int startX = 0 + this.posX[0];
        for (int k = 0; k < slowSteps; ++k) {
            this.bounceSpeed = this.bounceSpeed * 1011 / 1024;
        }
        this.scrollTimer += (this.bounceSpeed * dt >> 4);
        if (this.scrollTimer > 19000) {
            this.scrollTimer -= 19000;
        }
        else if (this.scrollTimer < 0) {
            this.scrollTimer += 19000;
        }
        this.barValue = this.bounces;
        this.setCameraX(((startX + this.playerX) / 2 >> 10) - Screen.centerX, 1024);
        if (this.camX < (this.playerX >> 10) - Screen.width + groundH / 2) {
            this.camX = (this.playerX >> 10) - Screen.width + groundH / 2;
        }
        else if (this.camX > (this.playerX >> 10) - groundH / 2) {
            this.camX = (this.playerX >> 10) - groundH / 2;
        }
        if (!this.onGround && this.playerY == 0) {
            if (this.won) {
                this.animFrame = 4;
            }
            else {
                this.animFrame = 8;
            }
            this.animFrame += this.spriteBase;
        }
        this.setFixedPos(this.playerX, this.playerY + (this.groundLine << 10));
    }

    static {
        BounceLevel.maxHeight = 6000;
    }
}
