package game;

import javax.microedition.lcdui.Graphics;

public class ScrollLayer
{
    public static boolean accelerated = false;
    public int levelType;
    public int speed;
	public int fixedX;
	public int fixedY;
	public int tileX;
	public int tileY;
	public int scrollStep;
	public int phaseA;
	public int phaseB;
	public int phaseC;
	public int cellW;
	public int cellH;
	public int heightA;
	public int heightB;
	public int offsetQ;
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
	public int sheetOffset;
	public int rowOffset;
	private int animFrom;
	private int animTick;
	private int animLen;
    public boolean wrapTiles = false;
    public boolean showRails = false;
    public int[] colTiles;
    public int[] colOffsets;
    private int[][] bandTable;
    public Sprite backLayer, frontLayer;
    static
    {
        int[] colors = {
            16766333, 12227596, 16743549, 12197388, 15694590, 12192953
        };
    }
    private static final int TICK_RATE = 3000;
    private static final int TILE_SIZE = 64;
    private Sprite skyTile, cloudTile, groundTile, treeTile, bushTile, blockTiles[];
    public int[] emptyInts = new int[0];
    public String label = "";
    public int sceneTag;
    public int stageNo;
    public boolean paused;
    private int hudA;
    private int hudB;
    private int hudC;
    public static int lineHeight;
    boolean hudVisible, menuVisible;
    private int halfW, halfH, tileSize;
    protected int tileHeight;
    public int barX, barY;
    public static int colorLow, colorMid, colorHigh;
    int offsetAccum, barValue, barTarget;
    boolean barDone, barFlag;
    private int skyH, railH;
    public static int stateA = 0, stateD = 3, stateB = 2, stateC = 1;
    private int groundY, railY;
    protected int slotCount;
    int slotIdx;
    private int barSteps = 6;
    private int barMode;
    boolean hideHud = false;
    private int slotW;
    private int slotX;
    private int slotY;
    private int slotPos[] = new int[10];
    private int slotKind;
    private int flashTicks;
    private int flashKey;
    private int flashX, flashY;
    private boolean flashFixed;
    private int magic = 1337;

    public void initLayout()
    {
        if (bandTable == null)
            bandTable = new int[3][colTiles.length + 1];
        int d = 0, e = 3, f = 6;
        for (int i = 0; i < colTiles.length + 1; i++)
        {
            bandTable[0][i] = d << 2;
            bandTable[1][i] = e << 2;
            bandTable[2][i] = f << 2;
            if (++d == 9) d = 0;
            if (++e == 9) e = 0;
            if (++f == 9) f = 0;
        }
        setAnimation(stateB, TICK_RATE);
        treeTile = GameScreen.sequencer.sheets[11][0];
        cloudTile = GameScreen.sequencer.sheets[3][0];
        blockTiles = GameScreen.sequencer.sheets[1];
        groundTile = GameScreen.sequencer.sheets[2][0];
        skyTile = GameScreen.sequencer.sheets[0][0];
        bushTile = GameScreen.sequencer.sheets[12][0];
        skyH = skyTile.heights[0];
        railH = blockTiles[0].heights[0];
        railY = Screen.height - backLayer.heights[0] - railH + 1;
        groundY = railY - skyH - (skyH >> 1);
        tileSize = MainMenuScreen.spriteSheet.widths[11];
        tileHeight = MainMenuScreen.spriteSheet.heights[11];
        halfW = (MainMenuScreen.spriteSheet.widths[11] / 2);
        halfH = (MainMenuScreen.spriteSheet.heights[11] / 2);
        lineHeight = MainMenuScreen.spriteSheet.heights[11] << 1;
        if (colorLow == 0) colorLow = 0xFF00;
        if (colorMid == 0) colorMid = 0xFFFF00;
        if (colorHigh == 0) colorHigh = 0xFF0000;
        hudB = Screen.height - backLayer.heights[0];
        hudA = Screen.height - backLayer.heights[0];
        hudC = hudA - railH - (skyH >> 4);
        int[] bounds = frontLayer.boundsOf(1, 0);
        heightA = bounds[3] - bounds[1];
        heightB = bounds[2] - bounds[0];
        if (GameScreen.current.levelType == 7)
            slotKind = 69;
        else
            slotKind = 68;
        slotW = MainMenuScreen.spriteSheet.widths[slotKind];
        slotX = ((Screen.centerX + ((slotW + 1) *
            (slotCount / 2)) - slotW / 2) << 10);
        slotY = Screen.height - MainMenuScreen.spriteSheet.heights[slotKind] / 4;
        for (int i = 0; i < 10; i++)
            slotPos[i] = ((Screen.width + slotW) << 10);
    }

    public final void setTarget(int key, int ticks, int x, int y, boolean f)
    {
        flashX = (x - camX);
        flashY = (y - camY);
        flashFixed = f;
        if (flashKey != key || flashTicks <= 0)
        {
            flashKey = key;
            flashTicks = ticks;
        }
    }

    public final void setOffset(int x, int y)
    {
        flashX = x - camX;
        flashY = y - camY;
    }

    public final void clearPending()
    {
        if (!flashFixed)
            flashTicks = 0;
    }

    public final void setEasing(int target, int ease)
    {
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

    public final void setTargetY(int y, int ease)
    {
        accumulator = 0;
        camY = y;
        targetY = y;
        atRest = true;
    }

    public final void setAnimation(int anim, int len)
    {
        if (animFrom != anim)
        {
            animTick = 0;
            animFrom = anim;
        }
        animLen = len;
    }

    public void onTickA(int delta) {}
    public void onTickB(int delta) {}
    public void paintOverlay(Graphics g) {}
    public void onEnter() {}

    public final void update(int delta)
    {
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

    public static void drawBar(Graphics g, int color, int x, int y, int span,
        int min, int max, int value)
    {
        int filled = span * (value - min) / (max - min);
        int h = (filled + ((span - filled) >> 1));
        g.setColor(color);
        g.fillArc(x - (h >> 1), y - (h >> 2), h, h * 2 / 5, 0, 360);
    }

    public final void render(Graphics g)
    {
        int maxCamX = (colTiles.length << 6) - Screen.width;
        if (camX < 0)
            camX = 0;
        if (camX > maxCamX)
            camX = maxCamX;
        if (camY > 0)
            camY = 0;
        g.setClip(0, 0, Screen.width, Screen.height);
        g.translate(-camX, -camY);
        int startX = ((camX / TILE_SIZE) << 6);
        int limitX = camX + Screen.width;
        int x = startX, i = (camX / TILE_SIZE) % colTiles.length;
        for (; x < limitX; i++, x += TILE_SIZE)
        {
            if (wrapTiles && bushTile != null)
            {
                for (int j = 0; j < (-camY / bushTile.heights[0]) + 2; j++)
                    bushTile.draw(x, groundY - (j + 1) * bushTile.heights[0], 0);
                if (i % 3 == 0)
                    bushTile.draw(x, -Screen.bottomY, 2);
            }
            else if (!wrapTiles && cloudTile != null)
                cloudTile.draw(x, 0, 0);
            if (skyTile != null)
                skyTile.drawFrame(x, railY, 0, 0);
            backLayer.draw(x, hudB, colTiles[i]);
            if (colOffsets[i] < 3)
                blockTiles[colOffsets[i]].draw(x, hudA, 0);
            else
                groundTile.draw(x, hudA, colOffsets[i] - 2);
        }
        int endX = (camX + Screen.width) + 32;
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
                treeTile.drawFrame(start + 40 * (j & 1),
                    hudC + j * 30 - 60,
                    bandTable[j][xI] + animFrom,
                    treeTile.frameAt(bandTable[j][xI] + animFrom,
                        animTick + (start + j) * magic));
            }
        }
        if (showRails)
        {
            int rects[] = backLayer.boundsOf(5, 0);
            int step = rects[2] - rects[0];
            x = (camX / step) * step;
            int y = (Screen.height - backLayer.heights[0] - railH);
			for (; x < (camX + Screen.width); x += step)
				backLayer.drawFrame(x, y, 5, 0);
		}
        paintOverlay(g);
        g.translate(camX, camY);
        GameScreen.setTextMode(0);
        if (GameScreen.state != 1)
            FontManager.drawTextAligned(GameScreen.rounds + "/" +
                GameScreen.maxRounds, Screen.width - FontManager.fontAdvance[0],
                FontManager.fontLineHeight[ 1 ], 6); //HUD TEXT
        Painter.resetClip();
        x = FontManager.fontAdvance[0];
        for (int k = 1; k <= 3; k++)
        {
            MainMenuScreen.spriteSheet.draw(x, FontManager.fontLineHeight[1], 19 + (k <=
                GameScreen.lives ? 0 : 1));
            x += MainMenuScreen.spriteSheet.widths[19 + (k <= GameScreen.lives ? 0 : 1)] + 4;
        }
        if (hideHud)
            drawColumns();
        else
        if (hudVisible)
            drawHud(g);
        g.setClip(0, 0, Screen.width, Screen.height);
        if (flashTicks > 0)
        {
            flashTicks -= GameCanvas.frameDelta;
            int frame = 3;
			switch (flashKey)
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
            if (flashTicks < 0)
                flashTicks = 0;
            if (flashFixed)
            {
                MainMenuScreen.spriteSheet.drawFrame(
                    (GameScreen.current.tileX - camX) +
                    (GameScreen.current.offsetQ >> 10),
                    (GameScreen.current.tileY - heightA - (heightA >> 2)) -
                    camY, frame,
                    MainMenuScreen.spriteSheet.frameAt(frame, flashTicks));
            }
            else
            {
                MainMenuScreen.spriteSheet.drawFrame(flashX, flashY, frame,
                    MainMenuScreen.spriteSheet.frameAt(frame, flashTicks));
            }
        }
        g.translate(-camX, -camY);
        renderOverlay();
        g.translate(camX, camY);
        if (accelerated)
            MainMenuScreen.spriteSheet.draw(Screen.centerX, 0, 70);
    }

    public final void advanceAnim()
    {
        animTick += GameCanvas.frameDelta;
        if (animTick > animLen)
            setAnimation(stateA, 0xFFFFFF);
    }
    public void renderOverlay() {}

    public final void configureBar(int mode, int x, int y, int target,
        int initialPct, int steps)
    {
        barMode = mode;
        barX = x;
        barY = y;
        barTarget = mode >= 4 ? 100 - target : target;
        barDone = false;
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
				barFlag = ((level) + barSteps - 1 >= barTarget) && ((level) + 1 <= barTarget + barSteps);
				break;
			}

            case 1:
            case 5:
                barFlag = barValue >= barTarget << 10;
                break;

            case 2:
            case 4:
                barFlag = barValue >= (100 << 10) - (barTarget << 10);
                break;

            default:
                break;
        }
        offsetAccum += delta;
    }

    public final void drawMeter(Graphics g, int mode, int x, int y, int endA,
        int endB, int color1, int color2, int color3)
    {
        int len = endA * Screen.scale / 240;
        int end = endB * Screen.scale / 240;
        boolean flowReverseVer = mode >= 4;
        g.setClip(0, 0, Screen.width, Screen.height);
        int clipX = 0, clipY = 0, clipW = 0, clipH = 0;
        int gradW = (levelType == 6 ? 50 * Screen.scale / 240 : 70 * Screen.scale / 240);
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
                    clipW = lineHeight - tileHeight;
                    clipH = len;
                }
                else
                {
                    clipW = len;
                    clipH = lineHeight - tileHeight;
                }
                break;

            case 2:
                clipW = len;
                clipH = lineHeight - tileHeight;
                clipX = x + halfW - clipW + end;
                clipY = y + halfH;
                break;

            case 4:
                clipW = lineHeight - tileHeight;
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
        if (flowReverseVer)
            Painter.drawPanel(x, y, lineHeight, end + tileSize, MainMenuScreen.spriteSheet,
                11, -1, -1);
        else
            Painter.drawPanel(x, y, end + tileSize, lineHeight, MainMenuScreen.spriteSheet,
                11, -1, -1);
    }

    public final void drawMeterMarker(Graphics g, int mode, int x, int y,
        int endA, int endB, int color1, int color2, int color3, int marker)
    {
        drawMeter(g, mode, x, y, endA, endB, color1, color2, color3);
        if (GameScreen.current.levelType != 8)
            return;
        int len = (mode == 4 || mode == 2 ? 100 - marker : marker);
        len = len * Screen.scale / 240;
        g.setColor(0);
        g.fillRect(x + halfW + len, y + halfH, 2, (lineHeight - tileHeight));
    }

    private void drawColumns()
    {
        int x = slotX;
        for (int i = slotCount - 1; i >= 0; i--)
        {
            if (i + 1 > barValue)
                MainMenuScreen.spriteSheet.drawFrame(x >> 10, slotY, 12, 0);
            else
            {
                if (i + 2 > barValue)
                    MainMenuScreen.spriteSheet.drawFrame(x >> 10, slotY, 12, 0);
                int v1 = ((slotPos[i] - x) >> 3);
                if (v1 > 3072)
                    v1 = 3072;
                slotPos[i] -= v1;
                MainMenuScreen.spriteSheet.draw(slotPos[i] >> 10, slotY, slotKind);
            }
            x -= (slotW + 1) << 10;
        }
    }

    public void drawHud(Graphics g)
    {
        drawMeterMarker(g, barMode, barX, barY, barValue >> 10, 100, colorLow,
            colorMid, colorHigh, barTarget);
    }

    protected final void setFixedPos(int x, int y)
    {
        fixedX = x;
        fixedY = y;
        tileX = x >> 10;
        tileY = y >> 10;
    }

    protected final void setTilePos(int x, int y)
    {
        tileX = x;
        tileY = y;
        fixedX = x << 10;
        fixedY = y << 10;
    }

    protected final void syncTile()
    {
        tileX = (fixedX >> 10);
        tileY = (fixedY >> 10);
    }
}
