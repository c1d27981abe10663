/*
 * Runs the title and main menu scene: a field of drifting bubbles behind a sliding panel that
 * shows the current menu node, a name-entry field, a score or ranking table, or a scrolling
 * message. It works on DialogTree's tables (nodes, items, targets) and cursor (currentNode,
 * currentEdge): enter builds the menu and bubble layout, readAction turns key presses into action
 * codes, and canEnter and canGoBack first start a slide and return false. tick then calls move
 * with the recorded action once the panel has left the screen, and a call made while transitioning
 * is true carries out the change. After the loading panel settles, the bubbles are pushed off
 * screen and nextScene is set. Message text and its scroll state live in static fields shared by
 * startMessage, updateMessageScroll and drawMessage.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends DialogTree {
    public static Sprite spriteSheet;
    public static Sprite titleSprites;
    private static Sprite bubbleSheet;
    /**
     * Panel geometry is set by layoutItems and the message cases of canEnter; profileSlot is the
     * profile row picked on node 2; elapsedTime accumulates tick deltas, selects title animation
     * frames and is forced to 1000 or 4000 to switch paint's slide easing on or off.
     */
    private int panelWidth, panelHeight, panelTop, profileSlot, elapsedTime;
    /**
     * Horizontal panel offset in pixels, applied with g.translate in paint; starting at 1000 keeps
     * the panel off screen until the first slide.
     */
    private int textY, slideX = 1000;

    /**
     * Bubble coordinates are fixed point with 1024 units per pixel, so every step below is shifted
     * right by 10 before use as a pixel.
     */
    public final void tick(long delta) {
        elapsedTime += (int)delta;
        int dt = (int)delta;

        if (leaving) {
            // Push every bubble away from the centre until all of them have left the screen
            int targetX = Screen.centerX << 10;
            // The focus point is the screen centre at bottomY; each bubble is pushed directly away
            // from it.
            int targetY = Screen.bottomY << 10;
            // Speed grows by bubbleSpeedDelta every tick, so the exit accelerates; bubbleSpeed is
            // static and enter resets it for the next visit.
            bubbleSpeed += bubbleSpeedDelta;
            int allOffscreen = 1;
            for (int i = 0; i < 32; i++) {
                int remainX = Math.abs(bubbleX[i] - targetX);
                int remainY = Math.abs(bubbleY[i] - targetY);
                int stepX = bubbleSpeed;
                int stepY = bubbleSpeed;
                // The longer axis moves at full speed and the shorter one in proportion, keeping
                // the motion along the line from the focus point, e.g. remainX 1000, remainY 4000,
                // speed 1920 gives stepX 480 and stepY 1920.
                if (remainX < remainY) {
                    stepX = bubbleSpeed * remainX / remainY;
                } else {
                    stepY = bubbleSpeed * remainY / remainX;
                }
                // Subtracting when the bubble is left of or above the focus, and adding otherwise,
                // moves it away from the focus on both axes.
                if (bubbleX[i] < targetX) {
                    bubbleX[i] -= stepX;
                } else {
                    bubbleX[i] += stepX;
                }
                if (bubbleY[i] < targetY) {
                    bubbleY[i] -= stepY;
                } else {
                    bubbleY[i] += stepY;
                }
                // A bubble still counts as visible while its sprite overlaps the screen; the
                // bottom test allows one and a half bubble heights below the lower edge.
                if ((bubbleX[i] >> 10) + bubbleSheet.widths[1] > 0 && (bubbleX[i] >> 10) - bubbleSheet.widths[1] < Screen.width && bubbleY[i] >> 10 > 0 && (bubbleY[i] >> 10) - (bubbleSheet.heights[1] * 3) / 2 < Screen.height) {
                    allOffscreen = 0;
                }
            }
            // The scene change waits until no slot passed the visibility test during this tick.
            if (allOffscreen != 0) {
                nextScene = 3;
            }
        } else {
            for (int i = 0; i < 32; i++) {
                if (bubbleFrame[i] != -1) {
                    if (bubbleDirection[i]) {
                        // Bubbles in forward rows move right and down, the others left and up; the
                        // sine term keyed on the pixel x adds a wobble that repeats as the bubble
                        // crosses the screen.
                        bubbleY[i] += (bubbleSpeedY * dt) >> 4;
                        bubbleY[i] += MathUtil.sin(bubbleX[i] >> 10) >> 4;
                        bubbleX[i] += (bubbleSpeedX * dt) >> 4;
                    } else {
                        bubbleY[i] -= (bubbleSpeedY * dt) >> 4;
                        bubbleY[i] -= MathUtil.sin(bubbleX[i] >> 10) >> 4;
                        bubbleX[i] -= (bubbleSpeedX * dt) >> 4;
                    }
                    // A bubble leaving one side re-enters one bubble width beyond the opposite
                    // side at its stored start y, so the vertical drift never builds up across
                    // passes.
                    if (bubbleX[i] > Screen.width << 10) {
                        bubbleX[i] = -(bubbleSheet.widths[1] << 10);
                        bubbleY[i] = bubbleStartY[i];
                    }
                    if (bubbleX[i] < -(bubbleSheet.widths[1] << 10)) {
                        bubbleX[i] = Screen.width << 10;
                        bubbleY[i] = bubbleStartY[i];
                    }
                }
            }
        }

        if (startingGame) {
            // Growth factor is 1600/1024 per tick: starting from 4 the offset goes 6, 9, 14, 21,
            // lifting the title by bottomY minus this value in paint.
            titleOffset = (titleOffset * 1600) >> 10;
        }

        if (transitioning) {
            // Pinning elapsedTime at 4000 keeps paint's easing window (500 to 3000) closed while
            // the panel slides out.
            elapsedTime = 4000;
            // Same 1600/1024 growth: canEnter starts at -4 so the panel accelerates left (-6, -9,
            // -14), canGoBack starts at 4 so it moves right.
            slideX = (slideX * 1600) >> 10;
            if (slideX < -Screen.width || slideX > Screen.width) {
                // Once the panel is fully off screen the recorded action is replayed through move;
                // clearing transitioning afterwards lets canEnter and canGoBack take their second
                // path.
                lastAction = transitionType;
                move(lastAction, currentNode, currentEdge);
                transitioning = false;
                if (startingGame) {
                    loadingShown = true;
                }
                // The cursor sprite advances one frame per completed slide and cycles through
                // frames 21 to 25.
                cursorFrame++;
                if (cursorFrame > 25) {
                    cursorFrame = 21;
                }
            }
        }

        // After a forward or back action, the panel is placed on the side opposite to where it
        // left (a slide out past -width re-enters from +width), and elapsedTime 1000 reopens the
        // easing window in paint.
        if (lastAction != 0 && !transitioning) {
            if (lastAction == 2) {
                elapsedTime = 1000;
                if (slideX < 0) {
                    slideX = Screen.width;
                } else {
                    slideX = -Screen.width;
                }
            } else if (lastAction == 1) {
                elapsedTime = 1000;
                if (slideX < 0) {
                    slideX = Screen.width;
                } else {
                    slideX = -Screen.width;
                }
            }
        }
    }

    /**
     * Slots whose frame is -1 are unused and skipped; positions are converted from fixed point to
     * pixels for drawing.
     */
    private void drawBubbles() {
        for (int i = 0; i < 32; i++) {
            if (bubbleFrame[i] != -1) {
                bubbleSheet.drawFrame(bubbleX[i] >> 10, bubbleY[i] >> 10, 0, bubbleFrame[i]);
            }
        }
    }
    /**
     * Scale of half a pixel in fixed point per 240 pixels of screen width: width 240 gives 512, so
     * bubbleSpeed starts at 1920, the exit speed grows by 51, horizontal drift is 512 and vertical
     * drift (153*512)>>10 = 76.
     */
    private static final int baseScale = (512 * Screen.width) / 240;
    private static int bubbleSpeed = baseScale * 15 >> 2;
    private static final int bubbleSpeedDelta = baseScale / 10;
    /**
     * Vertical gap between bubble rows, 15 pixels on a 320-pixel-high screen and proportional
     * otherwise.
     */
    private static final int rowGap = (15 * Screen.height) / 320;
    private static final int bubbleSpeedX = baseScale;
    private static final int bubbleSpeedY = (153 * baseScale) >> 10;
    /**
     * Thirty-two bubble slots in fixed point; bubbleStartY is the y restored on wrap-around,
     * bubbleFrame -1 marks an unused slot, and bubbleDirection true means the slot drifts right
     * and down.
     */
    private int[] bubbleX = new int[32], bubbleY = new int[32], bubbleStartY = new int[32], bubbleFrame = new int[32];
    private boolean[] bubbleDirection = new boolean[32];
    /**
     * Packed RGB colours used by drawBackground for the centre band and the two gradient strips.
     */
    private static int colorLight = 16777215, colorMid = 8239354, colorDark = 6615657;
    private int selectedSection = 0;
    private int cursorFrame = 21;
    /**
     * needsLayout forces layoutItems before the next panel draw; loadingShown switches the panel
     * to the loading box; leaving starts the bubble exit in tick.
     */
    private boolean needsLayout = false, transitioning = false, loadingShown = false, leaving = false;
    /**
     * Action replayed by tick when a slide finishes: 2 for a forward move from canEnter, 1 for a
     * back move from canGoBack.
     */
    private int transitionType = 0;
    private int titleOffset = 0;
    private boolean startingGame = false;
    private static int scrollPos; // message scroll position, fixed point (<< 10)
    private static int scrollLimit; // full message height, fixed point (<< 10)
    /**
     * Top and height of the message text area, used as the clip rectangle in drawMessage.
     */
    private static int messageY;
    private static int messageHeight;
    private static String messageText;
    private static boolean messagePaused;
    /**
     * Set whenever the message pause is toggled and never cleared in this class.
     */
    public static boolean messageWasPaused = false;

    /**
     * Title and bubble sprites are static and loaded once; the menu file, start node, bubble
     * layout and regional changes are set up only while nodes is null. The setting items and
     * disabled-game flags are refreshed on every entry. Always returns 0.
     */
    public final int enter() {
        loadingShown = false;
        startingGame = false;
        leaving = false;
        bubbleSpeed = (15 * baseScale) / 4;
        if (titleSprites == null) {
            titleSprites = Painter.loadSprite("TITS");
        }
        if (bubbleSheet == null) {
            bubbleSheet = Painter.loadSprite("TITL");
        }
        if (nodes == null) {
            load("/main.mnu");
            SoundManager.playMusic(1, true);
            // Start node after a game: 15 when no player is set, the single-game result node 23
            // plus lastGame in mode 0, or 33 plus mode minus 1 otherwise; on a fresh start the
            // title node 63 is shown.
            if (Config.afterGame) {
                if (!Config.hasPlayer) {
                    currentNode = 15;
                } else if (GameScreen.mode == 0) {
                    currentNode = 23 + Config.lastGame;
                } else {
                    currentNode = 33 + GameScreen.mode - 1;
                }
            } else {
                currentNode = 63;
                elapsedTime = 0;
            }
            currentEdge = 0;
            boolean forward = false;
            int total = 0;
            int frame = 0;
            int spacingX = Screen.width >> 2;
            // All slots are first marked unused, so any slot the row loop does not fill is never
            // drawn or moved.
            int k = 32;
            while (--k >= 0) {
                bubbleFrame[k] = -1;
            }
            // Rows of bubbles alternate direction; each row is staggered diagonally
            for (int i = -bubbleSheet.heights[1]; i < Screen.height; i += bubbleSheet.heights[1] + rowGap) {
                // Rows alternate direction, starting with a forward row at one bubble height above
                // the screen.
                forward = !forward;
                int offset = 0;
                int rowY = i;
                // Columns are a quarter of the width apart, starting one bubble width off the left
                // edge, e.g. width 240 and bubble width 30 give columns at -30, 30, 90 and 150;
                // total is incremented first, so slot 0 is left unused.
                for (int col = -bubbleSheet.widths[1]; col < Screen.width - spacingX; col += spacingX) {
                    total++;
                    // Each column adds 153 times a quarter of the height to y, which staggers the
                    // row diagonally: height 320 gives 12240 units, about 12 pixels per column.
                    offset += 153 * (Screen.height >> 2);
                    bubbleX[total] = col << 10;
                    // Shifting down and back up drops the fractional part, so each bubble starts
                    // on a whole pixel.
                    bubbleY[total] = ((((i << 10) + offset) >> 10) << 10);
                    // Frames run 1 to 12 and then 0, so neighbouring bubbles use different frames.
                    if (++frame == 13) {
                        frame = 0;
                    }
                    if (forward) {
                        bubbleStartY[total] = rowY << 10;
                    } else {
                        // steps counts the column positions across the row; backward rows restart
                        // that many stagger steps higher, plus one bubble height, since they climb
                        // as they move left.
                        int steps = (Screen.width - spacingX + bubbleSheet.widths[1]) / spacingX;
                        int diff = 153 * (Screen.height >> 2) * steps;
                        bubbleStartY[total] = (rowY << 10) - diff + (bubbleSheet.heights[1] << 10);
                    }
                    bubbleFrame[total] = frame;
                    bubbleDirection[total] = forward;
                }
            }
            Config.load();
            // In this mode every item in node 4 and node 17 shifts to the next string id, and the
            // title ids of nodes 5 to 9 and 18 to 22 are replaced.
            if (Config.europeanVersion) {
                for (int i = 0; i < items[4].length; i++) {
                    items[4][i]++;
                }
                nodes[6][0] = 76;
                nodes[5][0] = 84;
                nodes[7][0] = 25;
                nodes[8][0] = 29;
                nodes[9][0] = 39;
                for (int i = 0; i < items[17].length; i++) {
                    items[17][i]++;
                }
                nodes[18][0] = 84;
                nodes[19][0] = 76;
                nodes[20][0] = 25;
                nodes[21][0] = 29;
                nodes[22][0] = 39;
            }
        }
        if (spriteSheet == null) {
            spriteSheet = Painter.loadSprite("IGMN");
        }
        ScrollLayer.meterHeight = spriteSheet.heights[11] << 1;
        needsLayout = true;
        // Items of node 10 mirror the settings: 79 or 78 for sound on or off, 82 or 81 for
        // vibration. Bit 0x40000000 marks an item hidden; layoutItems and drawItems skip it.
        items[10][0] = Config.soundOn ? 79 : 78;
        items[10][1] = Config.vibrateOn ? 82 : 81;
        items[10][2] = Config.controlMethod;
        items[10][1] |= 0x40000000;
        Config.controlMethod = 21;
        items[10][2] |= 0x40000000;
        // Without online scores, entry 2 of the root node leads to node 16.
        if (!Config.onlineScores) {
            targets[0][2] = 16;
        }
        boolean[] enabled = GameScreen.enabledGames;
        // enabledGames holds two flags per game: node 4 hides game i only when both flags 2i and
        // 2i+1 are off, while nodes 5 to 9 hide each of their two entries on its own flag.
        for (int i = 0; i < 5; i++) {
            if (!enabled[i << 1] && !enabled[(i << 1) + 1]) {
                items[4][i] |= 0x40000000;
            }
        }
        for (int i = 5; i < 10; i++) {
            for (int s = 0; s < 2; s++) {
                if (!enabled[((i - 5) << 1) + s]) {
                    items[i][s] |= 0x40000000;
                }
            }
        }
        // Node 2 gets four fresh entries whose labels and targets setDefaultCommands fills.
        items[2] = new int[4];
        targets[2] = new int[4];
        setDefaultCommands();
        return 0;
    }

    /**
     * Returns 1 for back, 2 for select, 3 and 4 for key bits 4 and 1, and 0 when nothing happens
     * or a slide is running; some nodes change currentNode directly instead.
     */
    public final int readAction() {
        if (transitioning) {
            return 0;
        }
        int k;
        if (currentNode == 63) {
            // Any key in the low twenty bits leaves the title screen for the root node.
            if (GameCanvas.consumeKey(1048575)) {
                currentNode = 0;
                elapsedTime = 0;
                currentEdge = 0;
            }
        } else if (currentNode == 2) {
            // On the profile list the cursor row is the slot being worked on; the icon pair
            // depends on whether the slot holds a name.
            profileSlot = currentEdge;
            if (Config.names[currentEdge].length() > 0) {
                IconRenderer.setIcons(2, 4);
            } else {
                IconRenderer.setIcons(-1, 4);
            }
            if (GameCanvas.consumeKey(1)) {
                return 4;
            }
            if (GameCanvas.consumeKey(4)) {
                return 3;
            }
            if (GameCanvas.consumeKey(128)) {
                return 1;
            }
            // Key 32 on a filled slot routes this edge to node 35 before selecting it.
            if (GameCanvas.consumeKey(32) && Config.names[currentEdge].length() > 0) {
                targets[currentNode][currentEdge] = 35;
                return 2;
            } else if (GameCanvas.consumeKey(16)) {
                if (Config.names[currentEdge].length() == 0) {
                    targets[currentNode][currentEdge] = 36;
                    if (MenuText.entry == null) {
                        MenuText.entry = new TileData("");
                    } else {
                        MenuText.entry.setText("");
                    }
                    GameCanvas.clearKeys(1048575);
                } else {
                    targets[currentNode][currentEdge] = 1;
                    Config.playerName = Config.names[currentEdge];
                    nodes[2][4] |= 2;
                    if (parentOf(currentNode) == 10) {
                        return 1;
                    }
                }
                return 2;
            }
        } else if (currentNode == 36) {
            // Name entry consumes input itself and returns 0 except on back; character keys are
            // read from lastChar or from key bits 8 to 17.
            if (GameCanvas.consumeKey(128)) {
                return 1;
            }
            MenuText.entry.tick(System.currentTimeMillis());
            if (GameCanvas.lastChar != 0) {
                // Codes 8 and 127, of either sign, delete one character; any other character goes
                // through addChar with key 0.
                if (Math.abs(GameCanvas.lastChar) == 8) {
                    MenuText.entry.backspace();
                } else if (Math.abs(GameCanvas.lastChar) == 127) {
                    MenuText.entry.backspace();
                } else {
                    MenuText.entry.addChar(0, 7);
                }
                GameCanvas.lastChar = 0;
                GameCanvas.heldKeys = 0;
            } else {
                for (int shift = 8; shift <= 17; shift++) {
                    k = 1 << shift;
                    if (GameCanvas.consumeKey(k)) {
                        // Key bit 12 also clears bit 8, so the same press is not taken as a
                        // backspace by the check below.
                        if (k == 4096) {
                            GameCanvas.clearKeys(8);
                        }
                        MenuText.entry.addChar(k, 7);
                    }
                }
                if (GameCanvas.consumeKey(8)) {
                    MenuText.entry.backspace();
                }
            }
            // A non-empty name is saved into the chosen slot and the menu jumps without a slide to
            // node 0 or node 1, depending on the parent of node 2.
            if (GameCanvas.consumeKey(32) && MenuText.entry.getText().length() > 0) {
                Config.playerName = MenuText.entry.getText();
                Config.names[profileSlot] = Config.playerName;
                needsLayout = true;
                Config.save(true);
                if (parentOf(2) == 10) {
                    currentNode = 0;
                } else {
                    currentNode = 1;
                }
            }
            return 0;
        } else if (currentNode == 15) {
            // Key bits 4 and 5 leave the note node for the result node chosen as in enter.
            if (GameCanvas.consumeKey(48)) {
                needsLayout = true;
                if (GameScreen.mode == 0) {
                    currentNode = 23 + Config.lastGame;
                } else {
                    currentNode = 33 + GameScreen.mode - 1;
                }
            }
        } else if ((currentNode >= 23 && currentNode <= 34) || (currentNode >= 49 && currentNode <= 60)) {
            if (Config.afterGame) {
                if (GameCanvas.consumeKey(48)) {
                    selectedSection = currentNode - 23;
                    Config.afterGame = false;
                    if (Config.playerId.compareTo("-1") != 0 && Config.bestScores[selectedSection] > 0) {
                        currentNode = 40;
                    } else {
                        currentNode = 0;
                    }
                    needsLayout = true;
                }
            } else {
                if (currentNode >= 49 && currentNode <= 60 && GameCanvas.consumeKey(48)) {
                    // Toggles the ranking page between the top list and the list around the
                    // player: rankingSection 3 selects page 27 when aroundPlayer is true and 15
                    // when false.
                    Config.aroundPlayer = !Config.aroundPlayer;
                    Config.setPage(Config.rankingSection + 12 * (1 + (Config.aroundPlayer ? 1 : 0)));
                }
                if (GameCanvas.consumeKey(128)) {
                    return 1;
                }
            }
        } else if (currentNode == 13 || currentNode == 14 || currentNode == 38 || currentNode == 39 || currentNode == 42) {
            // Message nodes only scroll; back is returned when the reader cancels or the text has
            // scrolled past its end.
            boolean done = updateMessageScroll();
            if (done) {
                return 1;
            }
        } else if (!startingGame) {
            if (GameCanvas.consumeKey(128)) {
                return 1;
            }
            if (GameCanvas.consumeKey(48)) {
                setDefaultCommands();
                return 2;
            }
            if (GameCanvas.consumeKey(1)) {
                return 4;
            }
            if (GameCanvas.consumeKey(4)) {
                return 3;
            }
        }
        return 0;
    }

    /**
     * On the first call it starts a leftward slide and returns false; a target above 62 leaves the
     * menu for a game, so the title also starts to rise. On the call made while transitioning is
     * true it applies the selected item's toggle and the target's side effects, and returns true.
     */
    protected final boolean canEnter(int node, int edge, int itemId) {
        int target;
        if (Config.inputBlocked) {
            return false;
        }
        if (!transitioning) {
            transitionType = 2;
            transitioning = true;
            slideX = -4;
            target = 0;
            if (edge < targets[node].length) {
                target = targets[node][edge];
            }
            if (target > 62) {
                startingGame = true;
                titleOffset = 4;
            }
            return false;
        }
        switch (itemId) {
            case 21:
            case 22:
            case 23:
                // Cycles the control method through 21, 22 and 23: (23 - 21 + 1) % 3 + 21 gives
                // back 21.
                Config.controlMethod = (byte)((Config.controlMethod - 21 + 1) % 3 + 21);
                items[currentNode][currentEdge] = Config.controlMethod;
                Config.save(true);
                break;
            case 78:
            case 79:
                Config.soundOn = !Config.soundOn;
                items[currentNode][currentEdge] = Config.soundOn ? 79 : 78;
                if (Config.soundOn) {
                    SoundManager.playMusic(1, true);
                } else {
                    SoundManager.stopSound(1);
                }
                Config.save(true);
                break;
            case 81:
            case 82:
                Config.vibrateOn = !Config.vibrateOn;
                items[currentNode][currentEdge] = Config.vibrateOn ? 82 : 81;
                Config.save(true);
                break;
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
                // Language items apply the language, save it and then move back one level.
                Items.apply(Items.languageOf(itemId));
                Config.save(true);
                move(1, currentNode, currentEdge);
                break;
        }

        target = 0;
        if (edge < targets[node].length) {
            target = targets[node][edge];
        }
        switch (target) {
            case 10:
                break;
            case 13:
            case 14:
            {
                // Target 13 builds its text from string 0, the version and string 102; target 14
                // uses string 119. The panel reaches bottomY and the text area is inset by one
                // border frame height at the top and bottom.
                String msg = target == 13 ? Strings.get(0) + " " + Config.version + Strings.get(102) : Strings.get(119);
                panelWidth = Screen.width - Screen.sideMargin;
                panelHeight = Screen.bottomY;
                panelTop = Screen.bottomY - spriteSheet.widths[1] - 15;
                GameScreen.setTextMode(1);
                startMessage(msg, panelTop + spriteSheet.heights[1], panelHeight - (spriteSheet.heights[1] << 1));
                break;
            }
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            {
                // Targets 23 to 32 load score pages 0 to 9; 33 and 34 load pages 10 and 11.
                SaveData.setDirty(true);
                Config.setPage(target - 23);
                break;
            }
            case 33:
                Config.setPage(10);
                break;
            case 34:
                Config.setPage(11);
                break;
            case 64:
            {
                nextScene = 0;
                break;
            }
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
                // Targets 68 to 77 start single game 0 to 9 in mode 0; 66 starts mode 2 from game
                // 0; 67 starts mode 1 from the game that nextMinigame returns for -1.
                Config.firstGame = target - 68;
                GameScreen.mode = 0;
                break;
            case 66:
                GameScreen.mode = 2;
                Config.firstGame = 0;
                break;
            case 67:
                GameScreen.mode = 1;
                Config.firstGame = GameScreen.nextMinigame(-1);
                break;
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            {
                // Ranking targets 49 to 60 request code 302 for section target minus 49; the reply
                // comes back through showReply.
                Config.sendRequest(this, target, 302, target - 49, -1);
                break;
            }
            case 11:
                updateAccountItems();
                break;
            case 38:
            {
                Config.sendRequest(this, target, 100, 0, -1);
                break;
            }
            case 39:
            {
                Config.sendRequest(this, target, 101, 0, -1);
                break;
            }
            case 40:
            {
                // From the account node the first section with a positive best score is submitted,
                // or section 0 when none is positive; from a result node, the section the player
                // just finished.
                if (node == 11) {
                    int bestSection = 0;
                    for (int k = 0; k < 12; k++) {
                        if (Config.bestScores[k] > 0) {
                            bestSection = k;
                            break;
                        }
                    }
                    Config.sendRequest(this, 49 + bestSection, 200, bestSection, Config.bestScores[bestSection]);
                } else {
                    Config.sendRequest(this, 49 + selectedSection, 200, selectedSection, Config.bestScores[selectedSection]);
                }
                break;
            }
        }
        // Node 35 acts on the chosen profile slot; item 101 empties the slot and, when it held the
        // current player, also clears the player and bit 2 of nodes[2][4]. Either way the menu
        // moves back.
        if (currentNode == 35) {
            if (items[currentNode][currentEdge] == 101) {
                if (Config.playerName != null && Config.playerName.equals(Config.names[profileSlot])) {
                    nodes[2][4] &= ~2;
                    Config.playerName = null;
                }
                Config.names[profileSlot] = "";
                Config.save(true);
            }
            move(1, currentNode, currentEdge);
        }
        needsLayout = true;
        return true;
    }

    /**
     * Refreshes the account items, then shows the reply for a node: nodes 38, 39 and 42 become
     * scrolling messages, any other node is shown as a menu.
     */
    public final void showReply(int node) {
        updateAccountItems();
        switch (node) {
            case 38:
            {
                needsLayout = true;
                String msg = Config.registrationCode;
                // Codes of four or more characters are split in two with a space, the first half
                // getting the extra character: "ABCDE" becomes "ABC DE".
                if (msg.length() >= 4) {
                    msg = Config.registrationCode.substring(0, (msg.length() + 1) / 2) + " " + Config.registrationCode.substring((msg.length() + 1) / 2);
                }
                msg = Strings.get(126) + msg;
                startMessage(msg, panelTop + spriteSheet.heights[1], Screen.bottomY - (spriteSheet.heights[1] << 1));
                currentNode = node;
                return;
            }
            case 39:
            {
                needsLayout = true;
                startMessage(Strings.get(124), panelTop + spriteSheet.heights[1], Screen.bottomY - (spriteSheet.heights[1] << 1));
                currentNode = node;
                return;
            }
            case 42:
            {
                needsLayout = true;
                startMessage(Strings.get(125), panelTop + spriteSheet.heights[1], Screen.bottomY - (spriteSheet.heights[1] << 1));
                currentNode = node;
                return;
            }
            default:
                currentNode = node;
                needsLayout = true;
                return;
        }
    }

    /**
     * Without a player, root entry 0 leads to the profile list and each profile slot leads back to
     * node 1; with a player, root entry 0 leads to node 1 and each slot to node 62. Label 5 is
     * shown for slots without a name.
     */
    private static void setDefaultCommands() {
        targets[0][0] = Config.playerName == null ? 2 : 1;
        for (int i = 0; i < 4; i++) {
            items[2][i] = 5;
            targets[2][i] = Config.playerName == null ? 1 : 62;
        }
    }

    /**
     * Every account item after the first is hidden, then shown by state: registered players get
     * items 1 and 5, plus 4 if any best score is positive; others get item 2 when the registration
     * code is "-1", else item 3.
     */
    private static void updateAccountItems() {
        for (int i = 1; i < items[11].length; i++) {
            items[11][i] |= 0x40000000;
        }
        if (Config.playerId.compareTo("-1") != 0) {
            items[11][1] &= ~0x40000000;
            items[11][5] &= ~0x40000000;
            for (int i = 0; i < 12; i++) {
                if (Config.bestScores[i] > 0) {
                    items[11][4] &= ~0x40000000;
                    break;
                }
            }
        } else {
            int idx = Config.registrationCode.compareTo("-1") == 0 ? 2 : 3;
            items[11][idx] &= ~0x40000000;
        }
        nodes[11][2] = 0;
    }

    /**
     * Mirror of canEnter: moves to nodes up to 62 first start a rightward slide and return false.
     * Leaving a message node drops its text, and returning to node 37 refreshes the account items.
     */
    protected final boolean canGoBack(int fromNode, int toNode) {
        if (toNode <= 62 && !transitioning) {
            transitioning = true;
            slideX = 4;
            transitionType = 1;
            return false;
        }
        needsLayout = true;
        if (fromNode == 13 || fromNode == 14 || fromNode == 38 || fromNode == 39 || fromNode == 42) {
            messageText = null;
        }
        if (toNode == 37) {
            updateAccountItems();
        }
        return true;
    }

    public final void onPause() {
        SoundManager.stopSound(1);
    }

    public final void onResume() {
        // The menu track is reloaded when needed, but it only plays while sound is on.
        if (!SoundManager.isLoaded(1)) {
            SoundManager.loadSound(1, 0, 0);
        }
        if (Config.soundOn) {
            SoundManager.playMusic(1, true);
        }
    }

    /**
     * Sounds are stopped only when sound is on; the menu data is released, so the next enter
     * reloads it.
     */
    public final void onLeave() {
        if (Config.soundOn) {
            SoundManager.stopAllSounds();
        }
        releaseData();
        System.gc();
    }

    public static void drawBackground() {
        // The middle band is filled with the light colour; strips of topPad plus 24 pixels at the
        // top and bottom carry gradients.
        int pad = Screen.topPad + 24;
        GameCanvas.graphics.setColor(colorLight);
        GameCanvas.graphics.fillRect(0, pad, Screen.width, Screen.height - (pad << 1));
        Painter.drawGradientPanel(true, 0, 0, Screen.width, pad, colorDark, colorLight, 1);
        Painter.drawGradientPanel(true, 0, Screen.height - pad, Screen.width, pad, colorLight, colorMid, 1);
    }

    /**
     * Background, bubbles and title are drawn first on every node; the panel is then drawn shifted
     * by slideX.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        drawBackground();
        drawBubbles();
        titleSprites.drawFrame(Screen.centerX, Screen.bottomY - titleOffset, 1, titleSprites.frameAt(1, elapsedTime));
        if (currentNode == 63) {
            Painter.resetClip();
            drawBackground();
            drawBubbles();
            titleSprites.drawFrame(Screen.centerX, Screen.bottomY, 0, titleSprites.frameAt(0, elapsedTime));
            // The prompt blinks, shown while the low eight bits of the elapsed counter exceed 128.
            if ((GameCanvas.elapsed & 255) > 128) {
                GameScreen.setTextMode(1);
                FontManager.drawTextAligned(Strings.get(90), Screen.centerX, Screen.height - (FontManager.activeLineHeight << 1), 1);
            }
            return;
        }
        if (currentNode == 13 || currentNode == 14 || currentNode == 38 || currentNode == 39 || currentNode == 42) {
            if (needsLayout) {
                layoutItems();
            }
            GameCanvas.graphics.clipRect(0, 0, Screen.width, Screen.height);
            Painter.drawPanel(Screen.centerX - (panelWidth >> 1), panelTop, Screen.width - Screen.sideMargin, panelHeight, spriteSheet, 1, 16742680, 16751675);
            drawMessage(g, 4);
            return;
        }
        String title = null;
        // Title string id is column 0 of the node; id 94 also shows the best score of the selected
        // section.
        if (nodes[currentNode][0] != 0) {
            if (nodes[currentNode][0] == 94) {
                title = Strings.get(nodes[currentNode][0]) + ": " + Config.bestScores[selectedSection];
            } else {
                title = Strings.get(nodes[currentNode][0]);
            }
        }
        if (needsLayout) {
            layoutItems();
        }
        // While elapsedTime is in the window, slideX eases toward 0 by 800/1024 per frame (240,
        // 187, 146...). The arithmetic shift floors, so positive values reach 0 but negative
        // values stop at -4 (-3200 >> 10 is -4), which the -5 bound catches.
        if (elapsedTime > 500 && elapsedTime < 3000) {
            slideX = (slideX * 800) >> 10;
            if (slideX < 2 && slideX > -5) {
                slideX = 0;
                // When the loading panel has settled, tick starts blowing the bubbles away.
                if (loadingShown) {
                    leaving = true;
                }
            }
        }
        g.translate(slideX, 0);
        if (!loadingShown) {
            GameCanvas.graphics.clipRect(0, 0, Screen.width, Screen.height);
            Painter.drawPanel(Screen.centerX - (panelWidth >> 1), panelTop, panelWidth, panelHeight, spriteSheet, 1, 16742680, 16751675);
            if (title != null) {
                GameScreen.setTextMode(0);
                FontManager.drawTextAligned(title, Screen.centerX, textY, 1);
            }
            if (currentNode == 15) {
                FontManager.drawTextWrapped(Strings.get(99), Screen.centerX - (panelWidth >> 1) + 20, panelTop, panelWidth - 40, panelHeight, 0, 5);
                IconRenderer.paintPair(g, 5, -1);
            } else if (nodes[currentNode][3] == 1) {
                drawScores(g);
            } else if (nodes[currentNode][3] == 2) {
                drawRanking(g);
            } else if (currentNode == 36) {
                GameScreen.setTextMode(1);
                FontManager.drawTextAligned(MenuText.entry.getText() + "_", Screen.centerX, textY + FontManager.fontLineHeight[0], 1);
                FontManager.drawTextById(18, Screen.centerX, textY + FontManager.fontLineHeight[0] + FontManager.fontLineHeight[1], 1);
                IconRenderer.paintPair(g, 5, 4);
            } else {
                drawItems(g);
            }
        } else {
            // The loading box is 24 pixels wider than string 88; the loading bar appears only once
            // the slide has stopped.
            int width = 24 + FontManager.stringWidth(Strings.get(88));
            int height = 12 + FontManager.activeLineHeight;
            Painter.drawPanel(Screen.centerX - (width >> 1), Screen.bottomY - (height >> 1) - (spriteSheet.heights[45] >> 1), width, height, spriteSheet, 1, 16742680, 16751675);
            FontManager.drawTextById(88, Screen.centerX, Screen.bottomY - (spriteSheet.heights[45] >> 1), 5);
            if (slideX == 0) {
                GameScreen.paintLoadingBar();
            }
        }
        g.translate(-slideX, 0);
    }

    /**
     * Panel height is one title line plus one line for each of the first six visible items, plus
     * extra lines for name entry, the note node and the tables, plus a border frame height at the
     * top and bottom. Message nodes take the full height down to bottomY.
     */
    private void layoutItems() {
        int y = FontManager.fontLineHeight[0];
        GameScreen.setTextMode(1);
        for (int i = 0; i < items[currentNode].length && i < 6; i++) {
            if ((items[currentNode][i] & 0x40000000) == 0) {
                y += FontManager.fontLineHeight[1];
            }
        }
        if (currentNode == 36) {
            y += FontManager.fontLineHeight[1] << 1;
        }
        if (currentNode == 15) {
            y += FontManager.fontLineHeight[1] * 3;
        }
        if (nodes[currentNode][3] == 1 || nodes[currentNode][3] == 2) {
            y += FontManager.fontLineHeight[1] * 5;
        }
        panelWidth = Screen.width - Screen.sideMargin;
        if (currentNode == 14 || currentNode == 13 || currentNode == 38 || currentNode == 39 || currentNode == 42) {
            panelHeight = Screen.bottomY;
        } else {
            panelHeight = y + (spriteSheet.heights[1] << 1);
        }
        panelTop = Screen.bottomY - spriteSheet.widths[1] - 15;
        // Puts the first text line halfway between the top border frame and a line height below
        // the panel top.
        textY = panelTop + ((spriteSheet.heights[1] + FontManager.fontLineHeight[1]) >> 1);
        needsLayout = false;
    }

    private void drawScores(Graphics g) {
        int y = textY + FontManager.fontLineHeight[0];
        GameScreen.setTextMode(1);
        Painter.resetClip();
        // Names start one character advance in from the margin and scores are right aligned; the
        // row arrays come from MenuText.
        for (int i = 0; i < MenuText.rowNames.length; i++) {
            FontManager.drawTextAligned(MenuText.rowNames[i], Screen.sideMargin + FontManager.activeAdvance, y, 0);
            FontManager.drawTextAligned(String.valueOf(MenuText.rowScores[i]), Screen.width - Screen.sideMargin, y, 2);
            y += FontManager.activeLineHeight;
        }
        IconRenderer.paintPair(g, Config.afterGame ? 5 : -1, Config.afterGame ? -1 : 4);
    }

    private void drawRanking(Graphics g) {
        int y = textY + FontManager.fontLineHeight[0];
        GameScreen.setTextMode(1);
        Painter.resetClip();
        for (int i = 0; i < MenuText.rowNames.length; i++) {
            // Rows with a rank of zero or less are drawn without a rank number.
            if (MenuText.rowRanks[i] > 0) {
                FontManager.drawTextAligned(MenuText.rowRanks[i] + ".", Screen.sideMargin, y, 0);
            }
            FontManager.drawTextAligned(MenuText.rowNames[i], Screen.centerX, y, 1);
            FontManager.drawTextAligned(String.valueOf(MenuText.rowScores[i]), Screen.width - Screen.sideMargin, y, 2);
            y += FontManager.activeLineHeight;
        }
        IconRenderer.paintPair(g, Config.afterGame ? 5 : 6, 4);
    }

    /**
     * Hidden items are skipped. Labels come from string ids in the low 16 bits, except on the
     * profile list, where filled slots show their name. The selected row is flanked by two cursor
     * sprites that bob with a sine of the elapsed counter.
     */
    private void drawItems(Graphics g) {
        GameScreen.setTextMode(0);
        int y = textY + FontManager.activeLineHeight;
        GameScreen.setTextMode(1);
        for (int i = 0; i < items[currentNode].length; i++) {
            if ((items[currentNode][i] & 0x40000000) == 0) {
                String label;
                if (currentNode == 2 && Config.names[i].length() > 0) {
                    label = Config.names[i];
                } else {
                    label = Strings.get(items[currentNode][i] & 65535);
                }
                int labelWidth = FontManager.stringWidth(label) + (spriteSheet.widths[1] >> 1);
                if (currentEdge == i) {
                    Painter.resetClip();
                    int gap = (labelWidth >> 1) + (spriteSheet.widths[cursorFrame] >> 1) + FontManager.activeAdvance + (MathUtil.sin(GameCanvas.elapsed) >> 8);
                    spriteSheet.draw(Screen.centerX - gap, y + (FontManager.fontLineHeight[1] >> 1), cursorFrame);
                    spriteSheet.draw(Screen.centerX + gap, y + (FontManager.fontLineHeight[1] >> 1), cursorFrame);
                }
                int w = labelWidth - (spriteSheet.widths[1] >> 1);
                FontManager.drawTextAligned(label, Screen.centerX, y, 1);
                Painter.resetClip();
                GameCanvas.graphics.setColor(15950849);
                // Items with the top bit set also get a filled highlight bar as wide as the label.
                if ((items[currentNode][i] & Integer.MIN_VALUE) != 0) {
                    GameCanvas.graphics.fillRect(Screen.centerX - w / 2, y, w, FontManager.activeLineHeight);
                }
                y += FontManager.activeLineHeight;
            }
        }
        // Command icons are drawn only once the panel has stopped sliding.
        if (slideX == 0) {
            if (currentNode == 2) {
                IconRenderer.paint(g);
            } else {
                IconRenderer.paintPair(g, 5, 4);
            }
        }
    }

    public static void startMessage(String text, int y, int height) {
        messageText = text;
        messagePaused = false;
        // Starting scroll at minus the area height makes the text enter from the bottom of the
        // area; scrollLimit is the full wrapped height, e.g. 10 lines of 12 pixels give 120 << 10.
        scrollPos = -(height << 10);
        messageY = y;
        messageHeight = height;
        int lines = FontManager.wrapText(messageText, Screen.width - Screen.textInset);
        scrollLimit = (lines * FontManager.activeLineHeight) << 10;
    }

    /**
     * Returns true when back is pressed or the text has scrolled past its end. Scrolling runs at
     * frameDelta << 4 units per frame, four times faster while key bit 20 is held, and stops while
     * paused.
     */
    public static boolean updateMessageScroll() {
        if (GameCanvas.consumeKey(128)) {
            return true;
        }
        if (GameCanvas.isKeyDown(20)) {
            scrollPos += GameCanvas.frameDelta << 6;
        }
        if (GameCanvas.isKeyDown(32)) {
            messagePaused = !messagePaused;
            messageWasPaused = true;
        }
        if (!messagePaused) {
            scrollPos += GameCanvas.frameDelta << 4;
        }
        // Node 38 never finishes by itself: the scroll is held where the last three lines stay
        // visible.
        if (currentNode == 38) {
            if (scrollPos > scrollLimit - (3 * FontManager.activeLineHeight << 10)) {
                scrollPos = scrollLimit - (3 * FontManager.activeLineHeight << 10);
            }
            return false;
        }
        if (scrollPos > scrollLimit) {
            // Keys are cleared on finishing so a held key does not act on the next node.
            GameCanvas.clearKeys(1048575);
            return true;
        }
        return false;
    }

    public static void drawMessage(Graphics g, int mode) {
        GameScreen.setTextMode(1);
        g.setClip(Screen.sideMargin, messageY, Screen.width - Screen.textInset, messageHeight);
        // The text is clipped to the message area and drawn starting from the scroll position in
        // whole pixels.
        FontManager.drawTextWrapped(messageText, Screen.sideMargin, messageY, Screen.width - Screen.textInset, messageHeight, scrollPos >> 10, 17);
        IconRenderer.paintPair(g, messagePaused ? 0 : 3, 4);
    }
}
