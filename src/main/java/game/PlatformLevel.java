/*
 * Runs a one-touch volleyball round: the player jumps with a pulsing power meter and strikes the
 * ball over a net, while a computer opponent chases and returns it. Positions and speeds are fixed
 * point with 10 fractional bits, and pixel constants are scaled from a 240x320 reference screen.
 * The constructor places the player, opponent, ball and camera. initLayout then binds sprites
 * before play starts. updatePlay advances meter, player, opponent and ball each tick, resolves
 * hits, net and ground contacts and ends the round through loseRound or a win; paintOverlay draws
 * that state and arms slow motion when the ball nears the player's hand.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * The player uses the inherited fixedX/fixedY and playerAnim fields; the opponent and ball keep
 * their own state here.
 */
public final class PlatformLevel extends ScrollLayer {

  /**
   * Scaled once per class load, so startX is a single random value shared by every level built
   * afterwards.
   */
  private static final int startX;
  private static final int opponentSpeed;
  private static final int gapLimit;
  private static final int headHeight;
  private static final int ballSize;
  private static final int maxSpeedX;
  private static final int lookAhead;
  private static final int triggerRange;
  public int[][] sheetTable = { {3, 0}, {1, 0}, {1, 1}, {1, 2}, {2, 0},
      { 0, 0}, {8, 0}, {11, 0}
  };
  /**
   * Ball, net, ground and opponent coordinates below are all fixed point (pixels << 10).
   */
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
  private int cameraMode;
  private int opponentCooldown;
  private int hitTimer;
  private int touches = 0;
  private int opponentTouches = 0;
  private int winnerPose;
  private int loserPose;
  private int spriteWidth;
  private int spriteHeight;
  private boolean active;
  private boolean started;
  /**
   * Kick strengths in 10-bit fixed point: 6144 is 6.0, multiplied by a cosine or sine and shifted
   * back down.
   */
  private int opponentPower = 6144;
  private int power = 6144;
  private Sprite opponentSprite;
  /**
   * Ball rotation wraps in [0, 40960]; shifted right by 11 it gives 20 sprite frames.
   */
  private int angle;
  private int spin;
  private static int slowMotionLength;
  private boolean pulsing = true;
  private boolean pulseRising = true;
  /**
   * Meter level runs from 0 up to 102400 and back while pulsing; it drives both the bar and the
   * jump strength.
   */
  private int pulseLevel = 0;
  private int pulseRate;
  private boolean firstFrame;

  static {
    startX = MathUtil.random(200, 230) * Screen.width / 240;
    opponentSpeed = 512 * Screen.width / 240;
    gapLimit = 3200 * Screen.width / 240;
    headHeight = 85 * Screen.height / 320 << 10;
    ballSize = 25600 * Screen.height / 320;
    maxSpeedX = 15000 * Screen.width / 240;
    lookAhead = 15000 * Screen.width / 240;
    triggerRange = 57 * Screen.width / 240;
    slowMotionLength = 7000;
  }

  public PlatformLevel() {
    pulseRate = MathUtil.random(2500, 3500);
    levelType = 1;
    fieldTiles = new int[] { 0, 0, 0, 0, 0, 0};
    baseTiles = new int[] { 1, 1, 1, 6, 7, 8};
    indoor = false;
    started = false;
    // Ground sits half the HUD height above the screen bottom; netTopY is where the ball's top
    // edge meets the net.
    groundY = Screen.height - (Screen.hudHeight >> 1) << 10;
    netTopY = (Screen.netY << 10) - ballSize;
    fixedX = startX << 10;
    fixedY = groundY;
    playerAnim = 0;
    opponentAnim = 0;
    // Six tiles of 64 pixels put the net at mid-field: 6*64/2 = 192 pixels, stored as 196608.
    netX = fieldTiles.length << 6 >> 1 << 10;
    opponentY = fixedY;
    // The opponent starts between a half and three quarters of netX past the net, and the ball
    // starts lookAhead to its left, above the screen at twice its size.
    opponentX = netX + MathUtil.random(netX >> 1, netX - (netX >> 2));
    ballX = opponentX - lookAhead;
    ballY = -ballSize << 1;
    setCameraX((ballX + fixedX >> 11) - (Screen.centerX + (Screen.hudWidth >> 1)), 128);
    cameraMode = 0;
    winnerPose = MathUtil.random(5, 7);
    loserPose = MathUtil.random(8, 10);
    titleText = 72;
    updateHelpText();
    ScrollLayer.colorLow = 0x00ff00;
    ScrollLayer.colorMid = 0xffff00;
    ScrollLayer.colorHigh = 0xff0000;
    characters = new int[] { 4, 5};
    characterLabel = "CVOL";
  }

  /**
   * Must run before any paint or update, since those dereference the sprites bound here; the
   * measured frame-0 height later places the power bar.
   */
  public final void initLayout() {
    fieldSprite = GameScreen.sequencer.sheets[8][0];
    playerSprite = GameScreen.sprites[0];
    opponentSprite = GameScreen.sprites[1];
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

  /**
   * Draws shadows, opponent, net and ball, then the player; it also sets slowMotion, which the
   * next updatePlay consumes.
   */
  public final void paintOverlay(Graphics g) {
    ScrollLayer.drawShadow(g, 0xf1bc52, ballX >> 10, groundY >> 10, fieldSprite.widths[2], 0,
        groundY >> 10, ballY >> 10);
    ScrollLayer.drawShadow(g, 0xf1bc52, fixedX >> 10, groundY >> 10,
        fieldSprite.widths[2], (groundY >> 10) - fieldSprite.widths[2], groundY >> 10, fixedY >> 10);
    ScrollLayer.drawShadow(g, 0xf1bc52, opponentX >> 10, groundY >> 10,
        fieldSprite.widths[2], (groundY >> 10) - fieldSprite.widths[2], groundY >> 10, opponentY >> 10);
    opponentSprite.drawFrame(opponentX >> 10, opponentY >> 10, opponentAnim, opponentSprite.frameAt(opponentAnim, opponentAnimTime));
    g.setClip(-g.getTranslateX(), -g.getTranslateY(), Screen.width, Screen.height);
    // A ball whose centre is past the net and below its top is drawn before the net so the net
    // covers it; otherwise the net goes first.
    if (ballX + (ballSize >> 1) >= netX && ballY + (ballSize >> 1) >= netTopY) {
      fieldSprite.drawFrame(ballX >> 10, ballY >> 10, 0, (angle >> 11) % 20);
      fieldSprite.draw(netX >> 10, groundY >> 10, 1);
    } else {
      fieldSprite.draw(netX >> 10, groundY >> 10, 1);
      fieldSprite.drawFrame(ballX >> 10, ballY >> 10, 0, (angle >> 11) % 20);
    }
    playerFrame = playerSprite.frameAt(playerAnim, playerAnimTime);
    playerSprite.drawFrame(fixedX >> 10, fixedY >> 10, playerAnim, playerFrame, 2);
    // Hand point is 53 scaled pixels above the player's feet and 30000 fixed units ahead; the same
    // point is used for the reaching hit test in updatePlay.
    int handY = fixedY - (53 * Screen.width / 240 << 10);
    int ballDist = distance(ballX, ballY, fixedX + 30000 * Screen.width / 240, handY);
    int hintRange = 100 * Screen.width / 240;
    if (active && ballDist < hintRange && fixedY < groundY) {
      slowMotion = slowMotionLength;
      showKeyHint(8192, 2000, fixedX >> 10, fixedY - headHeight - 50000 >> 10, false);
    } else {
      hideKeyHint();
    }
  }

  /**
   * While the ball is above the top edge after play starts, an animated marker at row 0 shows its
   * horizontal position.
   */
  public final void renderOverlay() {
    if (ballY < 0 && started) {
      MainMenuScreen.spriteSheet.drawFrame(ballX >> 10, 0, 0,
          MainMenuScreen.spriteSheet.frameAt(0, (int) (System.currentTimeMillis() & 0xffffffL)));
    }
  }

  /**
   * Player movement uses the real dt; slow motion shrinks dt only for the opponent, ball and bar
   * that follow.
   */
  public final void updatePlay(int dt) {
    started = true;
    if (firstFrame) {
      hudVisible = true;
      firstFrame = false;
    }
    // pulseRate grows by 20 each tick, so the meter sweeps faster the longer the player waits.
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
    // Frames 2 and 3 of pose 11 are the reach that lets the player hit from the hand point with a
    // wider range.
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
      headY = fixedY - headHeight;
    }
    if (fixedY > groundY) {
      fixedY = groundY;
      fallSpeed = 0;
    }
    if (active) {
      int ballDist;
      if (reaching) {
        ballDist = distance(ballX, ballY, fixedX + 30000 * Screen.width / 240, headY);
      } else {
        ballDist = distance(ballX, ballY, fixedX, headY);
      }
      if (ballDist < 0) {
        ballDist = -ballDist;
      }
      // Within twice the hit range while the opponent is airborne the player switches to pose 3.
      if (ballDist < reach << 1 && opponentY < groundY) {
        setPose(3);
      }
      // At most three player touches count; each hit sends the ball at the current power along
      // kickAngle.
      if ((ballDist < reach || ballDist < reach && !reaching && ballY < headY) && touches < 3) {
        SoundManager.playMusic(5, false);
        touches++;
        int kickAngle;
        if (reaching) {
          kickAngle = 300;
          setCrowd(ScrollLayer.crowdCheer, 2000);
        } else {
          // fixed-point radians (pi = 3217) to degrees
          kickAngle = -MathUtil.atan2(opponentY - fixedY, opponentX - fixedX) * 180 / 3217;
        }
        slowMotion = 0;
        cameraMode = 2;
        ballVelX = MathUtil.cos(kickAngle) * power >> 10;
        // Negated because screen y grows downward, so a positive sine sends the ball up.
        ballVelY = -(MathUtil.sin(kickAngle) * power) >> 10;
        spin = -MathUtil.random(0, ballVelX >> 1);
      }
      // Key 16 starts the spike only mid-jump (pose 2, off the ground).
      if (GameCanvas.consumeKey(16) && playerAnim == 2 && fixedY != groundY) {
        setPose(11);
      }
      // The first key-1 press freezes the meter and jumps. Example: pulseLevel 51200 gives 50, so
      // fallSpeed = -6000*50/100 - 600 = -3600.
      if (pulsing && GameCanvas.consumeKey(1)) {
        pulsing = false;
        fallSpeed = -6000 * (pulseLevel >> 10) / 100 - 600;
        setPose(2);
      } else if (fixedY == groundY && fallSpeed == 0 && (playerAnim == 0 || playerAnim == 1)) {
        setPose(4);
      }
    }
    // After the round the player walks at 512 units a tick toward three quarters of netX, then
    // takes the winner or loser pose picked in the constructor.
    if (!active && fixedY == groundY) {
      int targetX = (netX >> 1) + (netX >> 2);
      if (Math.abs(fixedX - targetX) > gapLimit << 1) {
        if (fixedX > targetX) {
          if (fallSpeed == 0) {
            setPose(1);
          }
          fixedX -= 512;
        }
        if (fixedX < targetX) {
          if (fallSpeed == 0) {
            setPose(0);
          }
          fixedX += 512;
        }
      } else {
        if (won) {
          setPose(winnerPose);
        } else {
          setPose(loserPose);
        }
      }
    }
    // Player gravity adds dt*60/16 each tick, but position moves by velocity*dt/32, half the rate
    // used for ball and opponent.
    fallSpeed += dt * 60 >> 4;
    int physDy = fallSpeed * Screen.height / 320;
    fixedY += physDy * dt >> 5;
    setFixedPos(fixedX, fixedY);
    // Slow motion eases out. Example with dt 16 right after arming: elapsed 0 is raised to 16,
    // slowMotion becomes 6984, slowFactor 16*16/7000 = 0 is lifted to the floor 16*318>>10 = 4, so
    // the world advances 4 instead of 16.
    if (slowMotion > 0) {
      int elapsed = (slowMotionLength - slowMotion) >> 7;
      if (elapsed < dt) {
        elapsed = dt;
      }
      slowMotion -= elapsed;
      int slowFactor = dt * (slowMotionLength - slowMotion) / slowMotionLength;
      if (slowFactor < (dt * 318 >> 10)) {
        slowFactor = dt * 318 >> 10;
      }
      dt = slowFactor;
    }
    opponentCooldown -= dt;
    if (opponentCooldown < 0) {
      opponentCooldown = 0;
    }
    opponentAnimTime += dt;
    // The opponent may only jump while left of 1.5 times netX.
    int limitX = netX + (netX >> 1);
    int opponentHeadY = opponentY - headHeight;
    if (active) {
      int ballDist = distance(ballX, ballY, opponentX, opponentHeadY);
      if (ballDist < 0) {
        ballDist = -ballDist;
      }
      if (ballDist < triggerRange << 1 && ballY < opponentHeadY && opponentY < groundY) {
        setOpponentPose(3);
      }
      // The 300 ms cooldown stops one contact from counting on consecutive ticks. The opponent's
      // first touch arcs the ball back toward the net at 0.75 power with slow motion; any later
      // touch ends the round as a loss.
      if (ballDist < triggerRange && ballY < opponentHeadY && opponentCooldown == 0) {
        opponentCooldown = 300;
        if (opponentTouches > 0) {
          loseRound();
          int arcAngle = MathUtil.atan2(ballY - opponentHeadY, ballX - opponentX) * 180 / 3217;
          ballVelX = MathUtil.cos(arcAngle) * (opponentPower * 768 >> 10) >> 10;
          ballVelY = MathUtil.sin(arcAngle) * (opponentPower * 768 >> 10) >> 10;
        } else {
          slowMotion = slowMotionLength;
          // Aim height is picked at random from 24576 down to twice the ball size plus 12288 above
          // the net top.
          int relaunchY = netTopY - (ballSize << 1) - 12288;
          relaunchY = MathUtil.random(24576, relaunchY);
          int relaunchAngle = MathUtil.atan2(relaunchY - ballY, netX - ballX) * 180 / 3217;
          ballVelX = MathUtil.cos(relaunchAngle) * (opponentPower * 768 >> 10) >> 10;
          ballVelY = MathUtil.sin(relaunchAngle) * (opponentPower * 768 >> 10) >> 10;
          hudVisible = true;
        }
        opponentTouches++;
        spin = -MathUtil.random(0, ballVelX >> 1);
      }
      // Jump chance applies only within 100 pixels of the ball, while on the ground and before
      // limitX.
      if (ballDist < 100 && opponentX < limitX && opponentY == groundY && MathUtil.random(1, 100) < 75) {
        setOpponentPose(2);
        opponentVelY = -6000;
      }
    }
    if (opponentY > groundY) {
      opponentY = groundY;
      opponentVelY = 0;
    }
    if (active) {
      // Before its first touch, with the ball on its side, the opponent trails lookAhead right of
      // the ball, moving only when more than four steps away, and is kept clear of the net;
      // otherwise it walks right.
      if (ballX > netX && opponentTouches == 0) {
        if (Math.abs(opponentX - (ballX + lookAhead)) > opponentSpeed << 2) {
          if (opponentX > ballX + lookAhead) {
            if (opponentVelY == 0) {
              setOpponentPose(1);
            }
            opponentX -= opponentSpeed * dt >> 4;
          }
          if (opponentX < ballX + lookAhead) {
            if (opponentVelY == 0) {
              setOpponentPose(0);
            }
            opponentX += opponentSpeed * dt >> 4;
          }
        }
        if (opponentX < netX + maxSpeedX + (spriteWidth << 1)) {
          opponentX = netX + maxSpeedX + (spriteWidth << 1);
        }
      } else {
        if (opponentVelY == 0) {
          setOpponentPose(0);
        }
        opponentX += opponentSpeed * dt >> 4;
      }
    }
    // After the round the opponent walks to 1.25 times netX and takes the pose opposite to the
    // player's.
    if (!active && opponentY == groundY) {
      int midX = netX + (netX >> 2);
      if (Math.abs(opponentX - midX) > opponentSpeed << 2) {
        if (opponentX > midX) {
          if (opponentVelY == 0) {
            setOpponentPose(1);
          }
          opponentX -= opponentSpeed * dt >> 4;
        }
        if (opponentX < midX) {
          if (opponentVelY == 0) {
            setOpponentPose(0);
          }
          opponentX += opponentSpeed * dt >> 4;
        }
      } else {
        if (won) {
          setOpponentPose(loserPose);
        } else {
          setOpponentPose(winnerPose);
        }
      }
    }
    int opponentDy = opponentVelY * Screen.height / 320;
    opponentY += opponentDy * dt >> 4;
    opponentVelY += dt * 60 >> 4;
    ballVelY += dt * 60 >> 4;
    int dx = ballVelX * Screen.width / 240;
    int dy = ballVelY * Screen.height / 320;
    ballX += dx * dt >> 4;
    ballY += dy * dt >> 4;
    int dAngle = spin * Screen.width / 240;
    angle += dAngle * dt >> 4;
    // Wraps the rotation into one cycle of 20 frames either way.
    if (angle > 40960) {
      angle -= 40960;
    }
    if (angle < 0) {
      angle += 40960;
    }
    // Right wall of the field in fixed point; the ball reflects off it and off x = 0.
    int endX = fieldTiles.length << 6 << 10;
    // Once the round is over, horizontal speed and spin decay by 1000/1024 each tick so the ball
    // settles.
    if (!active) {
      ballVelX = ballVelX * 1000 >> 10;
      spin = spin * 1000 >> 10;
    }
    if (ballVelX > maxSpeedX) {
      ballVelX = maxSpeedX;
    }
    if (ballVelX < -maxSpeedX) {
      ballVelX = -maxSpeedX;
    }
    // Net zone spans maxSpeedX either side of netX.
    if (ballX > netX - maxSpeedX && ballX < netX + maxSpeedX) {
      // A falling ball in the band just above the net top bounces up at 1000/1024 speed, and one
      // still moving right ends the round as a loss.
      if (ballY > netTopY - (ballSize >> 1) && ballY < netTopY && ballVelY > 0) {
        ballVelY = -(ballVelY * 1000) >> 10;
        spin = -(spin * 1000) >> 10;
        if (ballVelX > 0) {
          loseRound();
        }
      }
      // Below the net top the ball is pushed to the side it came from and reflected; after the
      // round this happens only above 97 pixels.
      if (ballY > netTopY) {
        if (!active) {
          if (ballY < 97 << 10) {
            if (ballVelX > 0) {
              ballX = netX - maxSpeedX;
            } else if (ballVelX < 0) {
              ballX = netX + maxSpeedX;
            }
            ballVelX = -ballVelX;
            spin = -spin;
          }
        } else {
          if (ballVelX > 0) {
            ballX = netX - maxSpeedX;
          } else if (ballVelX < 0) {
            ballX = netX + maxSpeedX;
          }
          ballVelX = -ballVelX;
          spin = -spin;
        }
      }
    }
    if (ballX < 0) {
      ballX = 0;
      ballVelX = -ballVelX;
      spin = -spin;
    }
    if (ballX > endX) {
      ballX = endX;
      ballVelX = -ballVelX;
      spin = -spin;
    }
    // Touching the ground moves the camera to the net; during play it is a win only past the net
    // while spiking, and every other landing loses.
    if (ballY + ballSize > groundY) {
      cameraMode = 1;
      if (active) {
        boolean spiking = playerAnim == 11 && playerFrame >= 2;
        if (ballX > netX && spiking) {
          hudVisible = false;
          won = true;
          active = false;
          setCrowd(ScrollLayer.crowdWon, 0xffffff);
          GameScreen.setState(7);
        } else {
          loseRound();
        }
      }
      // Each bounce halves the upward speed and puts the ball back on the ground line.
      if (ballVelY > 0) {
        ballVelY = -ballVelY >> 1;
      } else {
        ballVelY = 0;
      }
      // Spin against the direction of travel is reset to half the horizontal speed so the ball
      // rolls forward.
      if (ballVelX > 0 && spin < 0 || ballVelX < 0 && spin > 0) {
        spin = ballVelX >> 1;
      }
      spin = spin * 1000 >> 10;
      ballY = groundY - ballSize;
    }
    barX = 12;
    barY = (groundY >> 10) - spriteHeight;
    // Bar shows the meter as a percentage: 51200 gives 50.
    int meterPercent = pulseLevel * 100 / 102400;
    stepBar(dt, meterPercent, false);
    // Mode 0 centres between ball and player, 1 on the net after a landing, 2 on the ball after a
    // player kick.
    switch (cameraMode) {
      case 0:
        setCameraX((ballX + fixedX >> 11) - Screen.centerX, 128);
        break;
      case 1:
        setCameraX((netX >> 10) - Screen.centerX, 64);
        break;
      case 2:
        setCameraX((ballX >> 10) - Screen.centerX, 128);
        break;
    }
  }

  /**
   * Ends play as a loss; the active flag stops all further hit and score checks.
   */
  private void loseRound() {
    setCrowd(ScrollLayer.crowdLost, 0xffffff);
    hudVisible = false;
    won = false;
    active = false;
    GameScreen.setState(7);
  }

  public final void updateHelpText() {
    helpText = ScrollLayer.accelerated ? 112 : 123;
  }

  /**
   * Restarts the animation clock only when the pose actually changes, so repeated calls keep the
   * current frame running.
   */
  private void setPose(int pose) {
    if (playerAnim != pose) {
      playerAnim = pose;
      playerAnimTime = 0;
    }
  }

  private void setOpponentPose(int pose) {
    if (opponentAnim != pose) {
      opponentAnim = pose;
      opponentAnimTime = 0;
    }
  }

  /**
   * Converts fixed-point points to whole pixels first, so results compare against pixel ranges
   * such as triggerRange.
   */
  private static int distance(int x1, int y1, int x2, int y2) {
    return MathUtil.distance(x1 >> 10, y1 >> 10, x2 >> 10, y2 >> 10);
  }
}
