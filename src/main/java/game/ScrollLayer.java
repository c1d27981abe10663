/*
 * Base class for a horizontally scrolling level. It holds tile rows (fieldTiles, baseTiles),
 * player position in both pixels and 10-bit fixed point, an easing camera, a three-row animated
 * crowd, a HUD meter or slot row, and an on-screen key hint. initLayout needs fieldTiles,
 * baseTiles, fieldSprite and playerSprite set and the GameScreen.sequencer sheets loaded, because
 * it sizes the crowd table and reads sprite metrics from them. Each frame, updateCamera moves
 * camX/camY toward their targets. render then clamps the camera and draws background, field and
 * crowd in world coordinates, calling the paintOverlay and renderOverlay hooks there. The HUD and
 * key hint are drawn in screen coordinates. Subclasses fill in the empty hooks.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class ScrollLayer
{
    /**
     * Static and shared with the options menu, which sets it from the control method. When set,
     * render draws indicator sprite 70 at the top centre.
     */
    public static boolean accelerated = false;
    public int levelType;
    public int playState;
	/**
	 * Player position in fixed point with 10 fractional bits. screenX/screenY hold the same
	 * position in whole pixels.
	 */
	public int fixedX;
	public int fixedY;
	public int screenX;
	public int screenY;
	public int playerAnim;
	public int playerFrame;
	public int playerAnimTime;
	public int playerVelX;
	public int playerVelY;
	public int facing;
	public int playerHeight;
	public int playerWidth;
	public int playerOffsetX;
	public int camX;
	public int camY;
	private int velX;
	private int velY;
	private int targetX;
	private int targetY;
	private int easeX;
	private int easeY;
	private int accumulator;
	public boolean atRest;
	public Tween tween = new Tween();
	public int slowMotion;
	public int levelWidth;
	private int crowdAnim;
	private int crowdTime;
	private int crowdLength;
    public boolean indoor = false;
    public boolean showRails = false;
    public int[] fieldTiles;
    public int[] baseTiles;
    private int[][] crowdRows;
    public Sprite fieldSprite, playerSprite;
    /**
     * Duration of the cheer that initLayout starts. advanceCrowd compares crowdTime against it.
     */
    private static final int OPENING_CHEER = 3000;
    /**
     * Tile width in pixels. render also uses shifts by 6, which match 64.
     */
    private static final int TILE_SIZE = 64;
    private Sprite skyTile, cloudTile, groundTile, crowdTile, hallTile, blockTiles[];
    public int[] characters = new int[0];
    public String characterLabel = "";
    public int titleText;
    public int helpText;
    public boolean won;
    private int blockY;
    private int floorY;
    private int crowdY;
    public static int meterHeight;
    boolean hudVisible, showShoot;
    private int halfW, halfH, meterCapWidth;
    protected int meterCapHeight;
    public int barX, barY;
    public static int colorLow, colorMid, colorHigh;
    int barTime, barValue, barTarget;
    boolean barDone, barOnTarget;
    private int skyH, railH;
    /**
     * Frame offsets added to each crowd column's base frame to pick the animation set.
     */
    public static int crowdIdle = 0, crowdLost = 3, crowdCheer = 2, crowdWon = 1;
    private int groundY, railY;
    protected int slotCount;
    int hintTime;
    /**
     * Tolerance window for bar mode 0, in percent.
     */
    private int barSteps = 6;
    private int barMode;
    boolean showSlots = false;
    private int slotW;
    private int slotX;
    private int slotY;
    /**
     * Current x of each slot icon in fixed point (<<10). Each icon slides toward its resting place
     * in drawSlots.
     */
    private int slotPos[] = new int[10];
    private int slotFrame;
    private int hintTicks;
    private int hintKey;
    private int hintX, hintY;
    private boolean hintOnPlayer;
    /**
     * Multiplier that offsets each crowd column's animation time, so neighbouring columns do not
     * animate in step.
     */
    private int crowdScatter = 1337;

    public void initLayout()
    {
        if (crowdRows == null)
            crowdRows = new int[3][fieldTiles.length + 1];
        int d = 0, e = 3, f = 6;
        for (int i = 0; i < fieldTiles.length + 1; i++)
        {
            // Rows start at base frames 0, 3 and 6 and each cycles through 0..8, scaled by 4.
            // Column 0 of row 1 gets 12 and column 6 of row 1 wraps to 0.
            crowdRows[0][i] = d << 2;
            crowdRows[1][i] = e << 2;
            crowdRows[2][i] = f << 2;
            if (++d == 9) d = 0;
            if (++e == 9) e = 0;
            if (++f == 9) f = 0;
        }
        setCrowd(crowdCheer, OPENING_CHEER);
        crowdTile = GameScreen.sequencer.sheets[11][0];
        cloudTile = GameScreen.sequencer.sheets[3][0];
        blockTiles = GameScreen.sequencer.sheets[1];
        groundTile = GameScreen.sequencer.sheets[2][0];
        skyTile = GameScreen.sequencer.sheets[0][0];
        hallTile = GameScreen.sequencer.sheets[12][0];
        skyH = skyTile.heights[0];
        railH = blockTiles[0].heights[0];
        // The rail strip sits just above the field sprite, and the sky/ground band sits one and a
        // half sky heights above the rail.
        railY = Screen.height - fieldSprite.heights[0] - railH + 1;
        groundY = railY - skyH - (skyH >> 1);
        meterCapWidth = MainMenuScreen.spriteSheet.widths[11];
        meterCapHeight = MainMenuScreen.spriteSheet.heights[11];
        halfW = (MainMenuScreen.spriteSheet.widths[11] / 2);
        halfH = (MainMenuScreen.spriteSheet.heights[11] / 2);
        meterHeight = MainMenuScreen.spriteSheet.heights[11] << 1;
        if (colorLow == 0) colorLow = 0xFF00;
        if (colorMid == 0) colorMid = 0xFFFF00;
        if (colorHigh == 0) colorHigh = 0xFF0000;
        floorY = Screen.height - fieldSprite.heights[0];
        blockY = Screen.height - fieldSprite.heights[0];
        crowdY = blockY - railH - (skyH >> 4);
        int[] bounds = playerSprite.boundsOf(1, 0);
        playerHeight = bounds[3] - bounds[1];
        playerWidth = bounds[2] - bounds[0];
        if (GameScreen.current.levelType == 7)
            slotFrame = 69;
        else
            slotFrame = 68;
        slotW = MainMenuScreen.spriteSheet.widths[slotFrame];
        // X of the rightmost slot, in fixed point. drawSlots steps left from here by slotW+1
        // pixels per slot, which centres slotCount slots on the screen.
        slotX = ((Screen.centerX + ((slotW + 1) *
            (slotCount / 2)) - slotW / 2) << 10);
        slotY = Screen.height - MainMenuScreen.spriteSheet.heights[slotFrame] / 4;
        for (int i = 0; i < 10; i++)
            slotPos[i] = ((Screen.width + slotW) << 10);
    }

    public final void showKeyHint(int key, int ticks, int x, int y, boolean onPlayer)
    {
        hintX = (x - camX);
        hintY = (y - camY);
        hintOnPlayer = onPlayer;
        // A repeat call for the same still-visible key keeps its running timer, so the animation
        // does not restart. The position is always updated.
        if (hintKey != key || hintTicks <= 0)
        {
            hintKey = key;
            hintTicks = ticks;
        }
    }

    public final void moveKeyHint(int x, int y)
    {
        hintX = x - camX;
        hintY = y - camY;
    }

    public final void hideKeyHint()
    {
        // Hints attached to the player are not cleared here. They expire only when their ticks run
        // out.
        if (!hintOnPlayer)
            hintTicks = 0;
    }

    public final void setCameraX(int target, int ease)
    {
        // An ease of 1024 means snap at once. Otherwise updateCamera approaches the target using
        // easeX.
        if (ease == 1024)
        {
            accumulator = 0;
            camX = target;
            targetX = target;
            atRest = true;
            return;
        }
        targetX = target;
        easeX = ease;
        velX = 0;
    }

    /**
     * The ease argument is ignored: the vertical camera always snaps to y.
     */
    public final void setCameraY(int y, int ease)
    {
        accumulator = 0;
        camY = y;
        targetY = y;
        atRest = true;
    }

    public final void setCrowd(int anim, int len)
    {
        if (crowdAnim != anim)
        {
            crowdTime = 0;
            crowdAnim = anim;
        }
        crowdLength = len;
    }

    public void updatePlay(int delta) {}
    public void updateReady(int delta) {}
    public void paintOverlay(Graphics g) {}
    public void updateHelpText() {}

    public final void updateCamera(int delta)
    {
        // An ease up to 1024 gives proportional motion: distance times ease/1024, for example 100
        // px at 256 gives 25. A larger ease accelerates: the accumulator grows by 1024 and is
        // scaled by ease/1024 each call, speed is accumulator>>12, and an overshoot snaps to the
        // target. The accumulator is shared by both axes.
        if (easeX <= 1024)
            velX = ((targetX - camX) * easeX) >> 10;
        else
        {
            accumulator += 1024;
            accumulator = (accumulator * easeX) >> 10;
            if (camX + velX < targetX)
                velX = accumulator >> 12;
            else
                velX = -accumulator >> 12;
            if ((velX < 0 && camX + velX < targetX) ||
                (velX > 0 && camX + velX > targetX))
            {
                velX = 0;
                camX = targetX;
                accumulator = 0;
            }
        }
        if (easeY <= 1024)
            velY = ((targetY - camY) * easeY) >> 10;
        else
        {
            accumulator += 1024;
            accumulator = (accumulator * easeY) >> 10;
            if (targetY < camY + velY)
                velY = -accumulator >> 12;
            else
                velY = accumulator >> 12;
            if ((velY < 0 && camY + velY < targetY) ||
                (velY > 0 && camY + velY > targetY))
            {
                velY = 0;
                camY = targetY;
                accumulator = 0;
            }
        }
        // Scales by delta/16, so a 16 ms frame keeps the computed speed. Values above 15 are
        // clamped to 15.
        velX = (velX * delta) >> 4;
        velY = (velY * delta) >> 4;
        if (velX > 15)
            velX = 15;
        if (velY > 15)
            velY = 15;
        if (velX == 0 && velY == 0)
            atRest = true;
        else
            atRest = false;
        camX += velX;
        camY += velY;
    }

    public static void drawShadow(Graphics g, int color, int x, int y, int span,
        int min, int max, int value)
    {
        // The ellipse width grows linearly from half the span at min to the full span at max. Its
        // height is 2/5 of its width.
        int filled = span * (value - min) / (max - min);
        int h = (filled + ((span - filled) >> 1));
        g.setColor(color);
        g.fillArc(x - (h >> 1), y - (h >> 2), h, h * 2 / 5, 0, 360);
    }

    public final void render(Graphics g)
    {
        // The camera is kept within the strip of 64-pixel tiles horizontally and never goes below
        // 0 vertically.
        int maxCamX = (fieldTiles.length << 6) - Screen.width;
        if (camX < 0)
            camX = 0;
        if (camX > maxCamX)
            camX = maxCamX;
        if (camY > 0)
            camY = 0;
        g.setClip(0, 0, Screen.width, Screen.height);
        g.translate(-camX, -camY);
        // Drawing starts at the tile boundary left of the camera. The tile index wraps by modulo
        // over fieldTiles.
        int startX = ((camX / TILE_SIZE) << 6);
        int limitX = camX + Screen.width;
        int x = startX, i = (camX / TILE_SIZE) % fieldTiles.length;
        for (; x < limitX; i++, x += TILE_SIZE)
        {
            if (indoor && hallTile != null)
            {
                // Indoors, hall tiles are stacked upward from groundY, with more rows the higher
                // the camera moves. Every third column adds frame 2 near the top.
                for (int j = 0; j < (-camY / hallTile.heights[0]) + 2; j++)
                    hallTile.draw(x, groundY - (j + 1) * hallTile.heights[0], 0);
                if (i % 3 == 0)
                    hallTile.draw(x, -Screen.bottomY, 2);
            }
            else if (!indoor && cloudTile != null)
                cloudTile.draw(x, 0, 0);
            if (skyTile != null)
                skyTile.drawFrame(x, railY, 0, 0);
            fieldSprite.draw(x, floorY, fieldTiles[i]);
            // Base values below 3 pick a block sheet. Higher values pick ground frame value-2.
            if (baseTiles[i] < 3)
                blockTiles[baseTiles[i]].draw(x, blockY, 0);
            else
                groundTile.draw(x, blockY, baseTiles[i] - 2);
        }
        int endX = (camX + Screen.width) + 32;
        // Three crowd rows, 30 px apart, with columns every 80 px. Odd rows are shifted 40 px, and
        // each column's frame time is offset by crowdScatter.
        for (int j = 0; j < 3; j++)
        {
            int xR = camX / 80;
            int start = ((xR) * 80);
            if (camX < (start - 64))
                continue;
            int xI = (camX / 80);
            for (; start < endX; start += 80)
            {
                xI++;
                crowdTile.drawFrame(start + 40 * (j & 1),
                    crowdY + j * 30 - 60,
                    crowdRows[j][xI] + crowdAnim,
                    crowdTile.frameAt(crowdRows[j][xI] + crowdAnim,
                        crowdTime + (start + j) * crowdScatter));
            }
        }
        if (showRails)
        {
            // Rails repeat at the width of field frame 5's bounds, starting at the multiple of
            // that width left of the camera.
            int rects[] = fieldSprite.boundsOf(5, 0);
            int step = rects[2] - rects[0];
            x = (camX / step) * step;
            int y = (Screen.height - fieldSprite.heights[0] - railH);
			for (; x < (camX + Screen.width); x += step)
				fieldSprite.drawFrame(x, y, 5, 0);
		}
        paintOverlay(g);
        g.translate(camX, camY);
        GameScreen.setTextMode(0);
        // The rounds counter is hidden only in state 1.
        if (GameScreen.state != 1)
            FontManager.drawTextAligned(GameScreen.rounds + "/" +
                GameScreen.maxRounds, Screen.width - FontManager.fontAdvance[0],
                FontManager.fontLineHeight[ 1 ], 6); //HUD TEXT
        Painter.resetClip();
        x = FontManager.fontAdvance[0];
        // Three life icons: frame 19 for lives still held, 20 for lost ones, each followed by a
        // 4-pixel gap.
        for (int k = 1; k <= 3; k++)
        {
            MainMenuScreen.spriteSheet.draw(x, FontManager.fontLineHeight[1], 19 + (k <=
                GameScreen.lives ? 0 : 1));
            x += MainMenuScreen.spriteSheet.widths[19 + (k <= GameScreen.lives ? 0 : 1)] + 4;
        }
        // The slot row takes priority over the meter HUD.
        if (showSlots)
            drawSlots();
        else
        if (hudVisible)
            drawHud(g);
        g.setClip(0, 0, Screen.width, Screen.height);
        if (hintTicks > 0)
        {
            // The hint counts down by frame time. The key code picks its sprite frame, and
            // unlisted keys use frame 3.
            hintTicks -= GameCanvas.frameDelta;
            int frame = 3;
			switch (hintKey)
			{
				case 1:
				case 1024:
					frame = 5;
					break;

                case 2:
                case 16384:
                    frame = 6;
                    break;

                case 4:
                case 65536:
                    frame = 7;
                    break;

                case 8:
                case 4096:
                    frame = 8;
                    break;

                case 16:
                case 8192:
                    frame = 4;
                    break;

                default:
                    break;
            }
            if (hintTicks < 0)
                hintTicks = 0;
            if (hintOnPlayer)
            {
                // A player hint floats a quarter of the player's height above the sprite's top,
                // following the current level's player position each frame.
                MainMenuScreen.spriteSheet.drawFrame(
                    (GameScreen.current.screenX - camX) +
                    (GameScreen.current.playerOffsetX >> 10),
                    (GameScreen.current.screenY - playerHeight - (playerHeight >> 2)) -
                    camY, frame,
                    MainMenuScreen.spriteSheet.frameAt(frame, hintTicks));
            }
            else
            {
                // Other hints use the position stored by showKeyHint or moveKeyHint, already made
                // relative to the camera at that time.
                MainMenuScreen.spriteSheet.drawFrame(hintX, hintY, frame,
                    MainMenuScreen.spriteSheet.frameAt(frame, hintTicks));
            }
        }
        // renderOverlay runs in world coordinates like paintOverlay, then the origin is restored
        // for the indicator.
        g.translate(-camX, -camY);
        renderOverlay();
        g.translate(camX, camY);
        if (accelerated)
            MainMenuScreen.spriteSheet.draw(Screen.centerX, 0, 70);
    }

    public final void advanceCrowd()
    {
        crowdTime += GameCanvas.frameDelta;
        // When the current animation runs past its length, the crowd returns to idle with a very
        // long length, so it stays idle.
        if (crowdTime > crowdLength)
            setCrowd(crowdIdle, 0xFFFFFF);
    }
    public void renderOverlay() {}

    public final void configureBar(int mode, int x, int y, int target,
        int initialPct, int steps)
    {
        barMode = mode;
        barX = x;
        barY = y;
        // Modes 4 and up count from the other end, so target 30 is stored as 70.
        barTarget = mode >= 4 ? 100 - target : target;
        barDone = false;
        // barValue is a percentage in fixed point (<<10).
        barValue = (initialPct << 10);
        barSteps = steps;
    }

    public final void stepBar(int delta, int pct, boolean raw)
    {
        if (barDone)
            return;
        if (pct > 100)
            pct = 100;
        int newVal = pct << 10;
        // Smoothed input moves a tenth of the gap per call and snaps once the gap is below
        // 20×frameDelta. From 50% to 0 at frameDelta 16, the step is 5120 and the snap threshold
        // is 320.
        if (raw)
        {
            int v1 = (20 * GameCanvas.frameDelta);
            if (Math.abs(barValue - newVal) < v1)
                barValue = newVal;
            else
                barValue -= ((barValue - newVal) / 10);
        }
        else
            barValue = newVal;
        switch (barMode)
		{
			case 0:
			{
				int level = barValue >> 10;
				// Mode 0 is on target when the level lies within barSteps-1 of the target. With
				// steps 6 and target 40, that is 35..45.
				barOnTarget = ((level) + barSteps - 1 >= barTarget) && ((level) + 1 <= barTarget + barSteps);
				break;
			}

            case 1:
            case 5:
                barOnTarget = barValue >= barTarget << 10;
                break;

            case 2:
            case 4:
                // For mode 4 the stored target was already mirrored, so this compares against the
                // original target.
                barOnTarget = barValue >= (100 << 10) - (barTarget << 10);
                break;

            default:
                break;
        }
        barTime += delta;
    }

    public final void drawMeter(Graphics g, int mode, int x, int y, int endA,
        int endB, int color1, int color2, int color3)
    {
        // Lengths are given for a 240-pixel design width and scaled to the layout. At layoutWidth
        // 480, endA 50 becomes 100.
        int len = endA * Screen.layoutWidth / 240;
        int end = endB * Screen.layoutWidth / 240;
        boolean flowReverseVer = mode >= 4;
        g.setClip(0, 0, Screen.width, Screen.height);
        int clipX = 0, clipY = 0, clipW = 0, clipH = 0;
        // The fill has two gradients: color1 to color2 over gradW, then color2 to color3 over the
        // remaining 73-gradW.
        int gradW = (levelType == 6 ? 50 * Screen.layoutWidth / 240 : 70 * Screen.layoutWidth / 240);
        // The clip exposes only the filled part. Modes 1 and 5 grow from the left or top, mode 2
        // grows leftward from the far end, and mode 4 grows upward from the far end. Other modes
        // leave a zero-size clip, so no fill shows.
        switch (mode)
        {
            default:
                break;

            case 1:
            case 5:
                clipX = x + halfW;
                clipY = y + halfH;
                if (flowReverseVer)
                {
                    clipW = meterHeight - meterCapHeight;
                    clipH = len;
                }
                else
                {
                    clipW = len;
                    clipH = meterHeight - meterCapHeight;
                }
                break;

            case 2:
                clipW = len;
                clipH = meterHeight - meterCapHeight;
                clipX = x + halfW - clipW + end;
                clipY = y + halfH;
                break;

            case 4:
                clipW = meterHeight - meterCapHeight;
                clipH = len;
                clipX = x + halfW;
                clipY = y + halfH - clipH + end;
                break;
        }
        g.setClip(clipX, clipY, clipW, clipH);
        if (flowReverseVer)
        {
            Painter.drawGradientPanel(flowReverseVer, x + halfW, y + halfH,
                clipW, gradW, color1, color2, 1);
            Painter.drawGradientPanel(flowReverseVer, x + halfW,
                y + halfH + gradW, clipW, 73 - gradW, color2, color3, 1);
        }
        else
        {
            Painter.drawGradientPanel(flowReverseVer, x + halfW, y + halfH,
                gradW, clipH, color1, color2, 1);
            Painter.drawGradientPanel(flowReverseVer, x + halfW + gradW,
                y + halfH, 73 - gradW, clipH, color2, color3, 1);
        }
        Painter.resetClip();
        // The frame is drawn over the fill, vertical for modes 4 and up, covering the full length
        // plus its cap.
        if (flowReverseVer)
            Painter.drawPanel(x, y, meterHeight, end + meterCapWidth, MainMenuScreen.spriteSheet,
                11, -1, -1);
        else
            Painter.drawPanel(x, y, end + meterCapWidth, meterHeight, MainMenuScreen.spriteSheet,
                11, -1, -1);
    }

    public final void drawMeterMarker(Graphics g, int mode, int x, int y,
        int endA, int endB, int color1, int color2, int color3, int marker)
    {
        drawMeter(g, mode, x, y, endA, endB, color1, color2, color3);
        // The target marker is drawn only on level type 8. For modes 2 and 4 its position is
        // mirrored like the fill.
        if (GameScreen.current.levelType != 8)
            return;
        int len = (mode == 4 || mode == 2 ? 100 - marker : marker);
        len = len * Screen.layoutWidth / 240;
        g.setColor(0);
        g.fillRect(x + halfW + len, y + halfH, 2, (meterHeight - meterCapHeight));
    }

    private void drawSlots()
    {
        int x = slotX;
        for (int i = slotCount - 1; i >= 0; i--)
        {
            // Here barValue is compared as a plain count of filled slots. Empty slots draw frame
            // 12.
            if (i + 1 > barValue)
                MainMenuScreen.spriteSheet.drawFrame(x >> 10, slotY, 12, 0);
            else
            {
                // The newest filled slot also draws the empty frame behind its icon while the icon
                // slides in.
                if (i + 2 > barValue)
                    MainMenuScreen.spriteSheet.drawFrame(x >> 10, slotY, 12, 0);
                // Each icon closes an eighth of its gap per call, at most 3072 (3 pixels).
                int v1 = ((slotPos[i] - x) >> 3);
                if (v1 > 3072)
                    v1 = 3072;
                slotPos[i] -= v1;
                MainMenuScreen.spriteSheet.draw(slotPos[i] >> 10, slotY, slotFrame);
            }
            x -= (slotW + 1) << 10;
        }
    }

    public void drawHud(Graphics g)
    {
        // The fill is the integer percentage against a full length of 100, with barTarget as the
        // marker.
        drawMeterMarker(g, barMode, barX, barY, barValue >> 10, 100, colorLow,
            colorMid, colorHigh, barTarget);
    }

    protected final void setFixedPos(int x, int y)
    {
        fixedX = x;
        fixedY = y;
        // Pixels are the fixed-point values shifted right by 10, so fractions are dropped.
        screenX = x >> 10;
        screenY = y >> 10;
    }

    protected final void setScreenPos(int x, int y)
    {
        screenX = x;
        screenY = y;
        fixedX = x << 10;
        fixedY = y << 10;
    }

    protected final void syncScreenPos()
    {
        screenX = (fixedX >> 10);
        screenY = (fixedY >> 10);
    }
}
