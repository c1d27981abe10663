package game;

import javax.microedition.lcdui.Graphics;

public final class PlatformLevel extends ScrollLayer {

  private static final int baseWidth;
  private static final int stepSpeed;
  private static final int gapLimit;
  private static final int heightOffset;
  private static final int cellSize;
  private static final int maxSpeedX;
  private static final int lookAhead;
  private static final int triggerRange;
  public int[][] sheetTable = { {3, 0}, {1, 0}, {1, 1}, {1, 2}, {2, 0},
      { 0, 0}, {8, 0}, {11, 0}
  };
  private int posX;
  private int posY;
  private int velY3;
  private int velX3;
  private int goalX;
  private int floorY;
  private int groundY5;
  private int chaseX;
  private int chaseY;
  private int chaseVelY;
  private int fallSpeed;
  private int animState;
  private int animTimer;
  private int mode;
  private int cooldown;
  private int hitTimer;
  private int retryCount = 0;
  private int jumpCount = 0;
  private int idleActionA;
  private int idleActionB;
  private int spriteWidth;
  private int spriteHeight;
  private boolean active;
  private boolean started;
  private int jumpPower = 6144;
  private int bounceScale = 6144;
  private Sprite ambient;
  private int angle;
  private int spin;
  private static int boostDuration;
  private boolean pulsing = true;
  private boolean pulseRising = true;
  private int pulseLevel = 0;
  private int pulseRate;
  private boolean firstFrame;

  static {
    baseWidth = MathUtil.random(200, 230) * Screen.width / 240;
    stepSpeed = 512 * Screen.width / 240;
    gapLimit = 3200 * Screen.width / 240;
    heightOffset = 85 * Screen.height / 320 << 10;
    cellSize = 25600 * Screen.height / 320;
    maxSpeedX = 15000 * Screen.width / 240;
    lookAhead = 15000 * Screen.width / 240;
    triggerRange = 57 * Screen.width / 240;
    boostDuration = 7000;
  }

  public PlatformLevel() {
    pulseRate = MathUtil.random(2500, 3500);
    levelType = 1;
    fieldTiles = new int[] { 0, 0, 0, 0, 0, 0};
    baseTiles = new int[] { 1, 1, 1, 6, 7, 8};
    indoor = false;
    started = false;
    groundY5 = Screen.height - (Screen.hudHeight >> 1) << 10;
    floorY = (Screen.netY << 10) - cellSize;
    fixedX = baseWidth << 10;
    fixedY = groundY5;
    playerAnim = 0;
    animState = 0;
    goalX = fieldTiles.length << 6 >> 1 << 10;
    chaseY = fixedY;
    chaseX = goalX + MathUtil.random(goalX >> 1, goalX - (goalX >> 2));
    posX = chaseX - lookAhead;
    posY = -cellSize << 1;
    setCameraX((posX + fixedX >> 11) - (Screen.centerX + (Screen.hudWidth >> 1)), 128);
    mode = 0;
    idleActionA = MathUtil.random(5, 7);
    idleActionB = MathUtil.random(8, 10);
    titleText = 72;
    updateHelpText();
    ScrollLayer.colorLow = 0x00ff00;
    ScrollLayer.colorMid = 0xffff00;
    ScrollLayer.colorHigh = 0xff0000;
    characters = new int[] { 4, 5};
    characterLabel = "CVOL";
  }

  public final void initLayout() {
    fieldSprite = GameScreen.sequencer.sheets[8][0];
    playerSprite = GameScreen.sprites[0];
    ambient = GameScreen.sprites[1];
    int bounds[] = playerSprite.boundsOf(0, 0);
    spriteWidth = bounds[2] - bounds[0];
    spriteHeight = bounds[3] - bounds[1];
    active = true;
    hudVisible = false;
    configureBar(4, 10, 210, 0, 0, 0);
    hintTime = 2000;
    firstFrame = true;
    super.initLayout();
  }

  public final void paintOverlay(Graphics g) {
    ScrollLayer.drawShadow(g, 0xf1bc52, posX >> 10, groundY5 >> 10, fieldSprite.widths[2], 0,
        groundY5 >> 10, posY >> 10);
    ScrollLayer.drawShadow(g, 0xf1bc52, fixedX >> 10, groundY5 >> 10,
        fieldSprite.widths[2], (groundY5 >> 10) - fieldSprite.widths[2], groundY5 >> 10, fixedY >> 10);
    ScrollLayer.drawShadow(g, 0xf1bc52, chaseX >> 10, groundY5 >> 10,
        fieldSprite.widths[2], (groundY5 >> 10) - fieldSprite.widths[2], groundY5 >> 10, chaseY >> 10);
    ambient.drawFrame(chaseX >> 10, chaseY >> 10, animState, ambient.frameAt(animState, animTimer));
    g.setClip(-g.getTranslateX(), -g.getTranslateY(), Screen.width, Screen.height);
    if (posX + (cellSize >> 1) >= goalX && posY + (cellSize >> 1) >= floorY) {
      fieldSprite.drawFrame(posX >> 10, posY >> 10, 0, (angle >> 11) % 20);
      fieldSprite.draw(goalX >> 10, groundY5 >> 10, 1);
    } else {
      fieldSprite.draw(goalX >> 10, groundY5 >> 10, 1);
      fieldSprite.drawFrame(posX >> 10, posY >> 10, 0, (angle >> 11) % 20);
    }
    playerFrame = playerSprite.frameAt(playerAnim, playerAnimTime);
    playerSprite.drawFrame(fixedX >> 10, fixedY >> 10, playerAnim, playerFrame, 2);
    int wy = fixedY - (53 * Screen.width / 240 << 10);
    int enemyDist = distance(posX, posY, fixedX + 30000 * Screen.width / 240, wy);
    int deploy = 100 * Screen.width / 240;
    if (active && enemyDist < deploy && fixedY < groundY5) {
      slowMotion = boostDuration;
      showKeyHint(8192, 2000, fixedX >> 10, fixedY - heightOffset - 50000 >> 10, false);
    } else {
      hideKeyHint();
    }
  }

  public final void renderOverlay() {
    if (posY < 0 && started) {
      MainMenuScreen.spriteSheet.drawFrame(posX >> 10, 0, 0,
          MainMenuScreen.spriteSheet.frameAt(0, (int) (System.currentTimeMillis() & 0xffffffL)));
    }
  }

  public final void updatePlay(int dt) {
    started = true;
    if (firstFrame) {
      hudVisible = true;
      firstFrame = false;
    }
    if (pulsing) {
      pulseRate += 20;
      if (pulseRising) {
        pulseLevel += pulseRate * dt >> 4;
        if (pulseLevel >= 102400) {
          pulseRising = false;
        }
      } else {
        pulseLevel -= pulseRate * dt >> 4;
        if (pulseLevel <= 0) {
          pulseRising = true;
        }
      }
    }
    boolean reaching = playerAnim == 11 && playerFrame >= 2 && playerFrame < 4;
    hitTimer -= dt;
    if (hitTimer < 0) {
      hitTimer = 0;
    }
    playerAnimTime += dt;
    int reach;
    int headY;
    if (reaching) {
      reach = 50 * Screen.width / 240;
      headY = fixedY - (53 * Screen.width / 240 << 10);
    } else {
      reach = triggerRange;
      headY = fixedY - heightOffset;
    }
    if (fixedY > groundY5) {
      fixedY = groundY5;
      fallSpeed = 0;
    }
    if (active) {
      int ballDist;
      if (reaching) {
        ballDist = distance(posX, posY, fixedX + 30000 * Screen.width / 240, headY);
      } else {
        ballDist = distance(posX, posY, fixedX, headY);
      }
      if (ballDist < 0) {
        ballDist = -ballDist;
      }
      if (ballDist < reach << 1 && chaseY < groundY5) {
        setState(3);
      }
      if ((ballDist < reach || ballDist < reach && !reaching && posY < headY) && retryCount < 3) {
        SoundManager.playMusic(5, false);
        retryCount++;
        int kickAngle;
        if (reaching) {
          kickAngle = 300;
          setCrowd(ScrollLayer.crowdCheer, 2000);
        } else {
          // fixed-point radians (pi = 3217) to degrees
          kickAngle = -MathUtil.atan2(chaseY - fixedY, chaseX - fixedX) * 180 / 3217;
        }
        slowMotion = 0;
        mode = 2;
        velX3 = MathUtil.cos(kickAngle) * bounceScale >> 10;
        velY3 = -(MathUtil.sin(kickAngle) * bounceScale) >> 10;
        spin = -MathUtil.random(0, velX3 >> 1);
      }
      if (GameCanvas.consumeKey(16) && playerAnim == 2 && fixedY != groundY5) {
        setState(11);
      }
      if (pulsing && GameCanvas.consumeKey(1)) {
        pulsing = false;
        fallSpeed = -6000 * (pulseLevel >> 10) / 100 - 600;
        setState(2);
      } else if (fixedY == groundY5 && fallSpeed == 0 && (playerAnim == 0 || playerAnim == 1)) {
        setState(4);
      }
    }
    if (!active && fixedY == groundY5) {
      int targetX = (goalX >> 1) + (goalX >> 2);
      if (Math.abs(fixedX - targetX) > gapLimit << 1) {
        if (fixedX > targetX) {
          if (fallSpeed == 0) {
            setState(1);
          }
          fixedX -= 512;
        }
        if (fixedX < targetX) {
          if (fallSpeed == 0) {
            setState(0);
          }
          fixedX += 512;
        }
      } else {
        if (won) {
          setState(idleActionA);
        } else {
          setState(idleActionB);
        }
      }
    }
    fallSpeed += dt * 60 >> 4;
    int physDy = fallSpeed * Screen.height / 320;
    fixedY += physDy * dt >> 5;
    setFixedPos(fixedX, fixedY);
    if (slowMotion > 0) {
      int elapsed = (boostDuration - slowMotion) >> 7;
      if (elapsed < dt) {
        elapsed = dt;
      }
      slowMotion -= elapsed;
      int slowFactor = dt * (boostDuration - slowMotion) / boostDuration;
      if (slowFactor < (dt * 318 >> 10)) {
        slowFactor = dt * 318 >> 10;
      }
      dt = slowFactor;
    }
    cooldown -= dt;
    if (cooldown < 0) {
      cooldown = 0;
    }
    animTimer += dt;
    int limitX = goalX + (goalX >> 1);
    int targetY = chaseY - heightOffset;
    if (active) {
      int distToChaser = distance(posX, posY, chaseX, targetY);
      if (distToChaser < 0) {
        distToChaser = -distToChaser;
      }
      if (distToChaser < triggerRange << 1 && posY < targetY && chaseY < groundY5) {
        setAnimation(3);
      }
      if (distToChaser < triggerRange && posY < targetY && cooldown == 0) {
        cooldown = 300;
        if (jumpCount > 0) {
          drawColumns();
          int arcAngle = MathUtil.atan2(posY - targetY, posX - chaseX) * 180 / 3217;
          velX3 = MathUtil.cos(arcAngle) * (jumpPower * 768 >> 10) >> 10;
          velY3 = MathUtil.sin(arcAngle) * (jumpPower * 768 >> 10) >> 10;
        } else {
          slowMotion = boostDuration;
          int relaunchY = floorY - (cellSize << 1) - 12288;
          relaunchY = MathUtil.random(24576, relaunchY);
          int relaunchAngle = MathUtil.atan2(relaunchY - posY, goalX - posX) * 180 / 3217;
          velX3 = MathUtil.cos(relaunchAngle) * (jumpPower * 768 >> 10) >> 10;
          velY3 = MathUtil.sin(relaunchAngle) * (jumpPower * 768 >> 10) >> 10;
          hudVisible = true;
        }
        jumpCount++;
        spin = -MathUtil.random(0, velX3 >> 1);
      }
      if (distToChaser < 100 && chaseX < limitX && chaseY == groundY5 && MathUtil.random(1, 100) < 75) {
        setAnimation(2);
        chaseVelY = -6000;
      }
    }
    if (chaseY > groundY5) {
      chaseY = groundY5;
      chaseVelY = 0;
    }
    if (active) {
      if (posX > goalX && jumpCount == 0) {
        if (Math.abs(chaseX - (posX + lookAhead)) > stepSpeed << 2) {
          if (chaseX > posX + lookAhead) {
            if (chaseVelY == 0) {
              setAnimation(1);
            }
            chaseX -= stepSpeed * dt >> 4;
          }
          if (chaseX < posX + lookAhead) {
            if (chaseVelY == 0) {
              setAnimation(0);
            }
            chaseX += stepSpeed * dt >> 4;
          }
        }
        if (chaseX < goalX + maxSpeedX + (spriteWidth << 1)) {
          chaseX = goalX + maxSpeedX + (spriteWidth << 1);
        }
      } else {
        if (chaseVelY == 0) {
          setAnimation(0);
        }
        chaseX += stepSpeed * dt >> 4;
      }
    }
    if (!active && chaseY == groundY5) {
      int midX = goalX + (goalX >> 2);
      if (Math.abs(chaseX - midX) > stepSpeed << 2) {
        if (chaseX > midX) {
          if (chaseVelY == 0) {
            setAnimation(1);
          }
          chaseX -= stepSpeed * dt >> 4;
        }
        if (chaseX < midX) {
          if (chaseVelY == 0) {
            setAnimation(0);
          }
          chaseX += stepSpeed * dt >> 4;
        }
      } else {
        if (won) {
          setAnimation(idleActionB);
        } else {
          setAnimation(idleActionA);
        }
      }
    }
    int chaseDeltaY = chaseVelY * Screen.height / 320;
    chaseY += chaseDeltaY * dt >> 4;
    chaseVelY += dt * 60 >> 4;
    velY3 += dt * 60 >> 4;
    int dx = velX3 * Screen.width / 240;
    int dy = velY3 * Screen.height / 320;
    posX += dx * dt >> 4;
    posY += dy * dt >> 4;
    int dAngle = spin * Screen.width / 240;
    angle += dAngle * dt >> 4;
    if (angle > 40960) {
      angle -= 40960;
    }
    if (angle < 0) {
      angle += 40960;
    }
    int endX = fieldTiles.length << 6 << 10;
    if (!active) {
      velX3 = velX3 * 1000 >> 10;
      spin = spin * 1000 >> 10;
    }
    if (velX3 > maxSpeedX) {
      velX3 = maxSpeedX;
    }
    if (velX3 < -maxSpeedX) {
      velX3 = -maxSpeedX;
    }
    if (posX > goalX - maxSpeedX && posX < goalX + maxSpeedX) {
      if (posY > floorY - (cellSize >> 1) && posY < floorY && velY3 > 0) {
        velY3 = -(velY3 * 1000) >> 10;
        spin = -(spin * 1000) >> 10;
        if (velX3 > 0) {
          drawColumns();
        }
      }
      if (posY > floorY) {
        if (!active) {
          if (posY < 97 << 10) {
            if (velX3 > 0) {
              posX = goalX - maxSpeedX;
            } else if (velX3 < 0) {
              posX = goalX + maxSpeedX;
            }
            velX3 = -velX3;
            spin = -spin;
          }
        } else {
          if (velX3 > 0) {
            posX = goalX - maxSpeedX;
          } else if (velX3 < 0) {
            posX = goalX + maxSpeedX;
          }
          velX3 = -velX3;
          spin = -spin;
        }
      }
    }
    if (posX < 0) {
      posX = 0;
      velX3 = -velX3;
      spin = -spin;
    }
    if (posX > endX) {
      posX = endX;
      velX3 = -velX3;
      spin = -spin;
    }
    if (posY + cellSize > groundY5) {
      mode = 1;
      if (active) {
        boolean atCol = playerAnim == 11 && playerFrame >= 2;
        if (posX > goalX && atCol) {
          hudVisible = false;
          won = true;
          active = false;
          setCrowd(ScrollLayer.crowdWon, 0xffffff);
          GameScreen.setState(7);
        } else {
          drawColumns();
        }
      }
      if (velY3 > 0) {
        velY3 = -velY3 >> 1;
      } else {
        velY3 = 0;
      }
      if (velX3 > 0 && spin < 0 || velX3 < 0 && spin > 0) {
        spin = velX3 >> 1;
      }
      spin = spin * 1000 >> 10;
      posY = groundY5 - cellSize;
    }
    barX = 12;
    barY = (groundY5 >> 10) - spriteHeight;
    int duration = pulseLevel * 100 / 102400;
    stepBar(dt, duration, false);
    switch (mode) {
      case 0:
        setCameraX((posX + fixedX >> 11) - Screen.centerX, 128);
        break;
      case 1:
        setCameraX((goalX >> 10) - Screen.centerX, 64);
        break;
      case 2:
        setCameraX((posX >> 10) - Screen.centerX, 128);
        break;
    }
  }

  private void drawColumns() {
    setCrowd(ScrollLayer.crowdLost, 0xffffff);
    hudVisible = false;
    won = false;
    active = false;
    GameScreen.setState(7);
  }

  public final void updateHelpText() {
    helpText = ScrollLayer.accelerated ? 112 : 123;
  }

  private void setState(int i) {
    if (playerAnim != i) {
      playerAnim = i;
      playerAnimTime = 0;
    }
  }

  private void setAnimation(int state) {
    if (animState != state) {
      animState = state;
      animTimer = 0;
    }
  }

  private static int distance(int a, int b, int c, int d) {
    return MathUtil.distance(a >> 10, b >> 10, c >> 10, d >> 10);
  }
}
