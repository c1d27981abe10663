/*
 * Runs a session of minigames as a numbered state machine: setState prepares the scores, panels
 * and prompts for each state, update advances the current state and then any screen transition,
 * and paint draws the scene, the text panels and the transition overlay. startTransition only
 * records the next game and a transition kind. The transition code in update later calls
 * loadMinigame, which builds the scene for that position of order and enters state 0, where
 * sprites are loaded or reused. After loading, play passes through an optional help panel, a ready
 * countdown, play and a result message, and ends a set or the last life in a score tally and a
 * retry prompt. Most state is static and shared between these methods, so call order matters: for
 * example, paint eases the panel size and update waits on it in state 4.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Scene {
    /** current sub-state */
    public static int state = 0;

    /** current minigame scene */
    public static ScrollLayer current = null;

    /** current play mode */
    public static int mode = 0;

    /** remaining lives */
    public static int lives;

    /** lives when the current set of rounds started */
    private static int totalLives;

    /** rounds won in the current set */
    public static int rounds = 0;

    /** rounds per set */
    public static int maxRounds = 0;

    /** minigame queue indices */
    private static int nextGame = 0;
    /**
     * Position in order of the minigame now being played; nextMinigame sets it, loadMinigame sets
     * it outside mode 1, and a retry after a round reloads that same position.
     */
    private static int gameIndex = 0;

    /** cumulative score */
    private static int score = 0;

    /** bonus score calculated at round end */
    private static int bonusPoints = 0;
    /**
     * Second tally amount: 100 when the set ends with no life lost since totalLives was recorded
     * and mode is not 1, otherwise 0; it is counted into score after bonusPoints.
     */
    private static int extraPoints = 0;

    /** played-games bitmask (tracks which minigame types have been seen) */
    private int doneMask = 0;

    /** time elapsed in the current state */
    public static int timer = 0;

    /** time accumulator for the score tally */
    private static int tallyTime = 0;

    /** value returned by update */
    private static int nextScene;

    /** time elapsed in the current transition */
    private static int transitionTime = 0;

    /** transition kind (0=none,1=slide,2=panels,3=fade,4=cut) */
    private static int transition = 0;

    /** whether the transition has already loaded the next minigame */
    private static boolean started = false;

    /** current minigame order (shuffled when mode is 1) */
    private static int[] order;

    /** which minigames are enabled */
    public static final boolean[] enabledGames = new boolean[]{true, true, true, true, true, true, true, true, true, true};

    /** sequence played while loading */
    public static Sequencer sequencer = Sequencer.create(Config.sheetNames, new String[0], 16);

    /** loaded character sprites */
    public static Sprite[] sprites;

    /** cached sprite-type codes for reuse optimization */
    private static int[] spriteTypes = new int[0];

    /** popup menu reference */
    private static OptionMenu popup;

    /** whether the minigame's sprites have been loaded */
    private static boolean loaded = false;

    /** sprite-type string for cache comparison */
    private static String loadedKey = "";

    /** set while a transition is loading a minigame */
    private static boolean busy = false;

    /** whether the panel transition is closing again */
    private static boolean reverse = false;

    /** animated panel width */
    private static int shownWidth = 0;

    /** animated panel height */
    private static int shownHeight = 0;

    /** target panel width */
    private static int panelWidth = 0;

    /** target panel height */
    private static int panelHeight = 0;

    /** text area width inside the panel */
    private static int textAreaWidth = 0;

    /** text area height inside the panel */
    private static int textAreaHeight = 0;

    /** selected option in yes/no prompts */
    private static boolean yesSelected;

    /** max slide distance for transitions */
    private final int maxDistance = (128 * Screen.width) / 240;

    /** step size (pixels between slide strips) */
    private final int stepSize = (16 * Screen.width) / 240;

    /** gap size (width of each slide strip) */
    private final int gapSize = (16 * Screen.width) / 240;

    /** reset when loading starts */
    private static int introTimer = 0;

    /** message variant for the round result */
    private static int variant = 0;

    /** panel rects for the panel transition (4 panels) */
    private static int[][] panels = new int[4][4];

    /** panel transition speed in x-direction */
    private static int stepX = 0;

    /** panel transition speed in y-direction */
    private static int stepY = 0;

    /** fixed-point x-position accumulator */
    private static int posX = 0;

    /** fixed-point y-position accumulator */
    private static int posY = 0;

    /** panel transition clip x */
    private static int clipX = 0;

    /** panel transition clip y */
    private static int clipY = 0;
    /**
     * Starts a fresh session with three lives and maxRounds of 3 per set, or 1 in mode 1. Outside
     * mode 1 order is reset to the identity, so position and minigame type match. The first game
     * arrives through the fade transition (kind 3), which loads it on the next update. State 99
     * has no case in update or paint, so until then only the transition code runs.
     */
    public GameScreen() {
      lives = 3;
      totalLives = 3;
      rounds = 0;
      score = 0;
      doneMask = 0;
      yesSelected = true;
      maxRounds = mode != 1 ? 3 : 1;

      if (mode != 1) {
         resetOrder();
      }

      startTransition(Config.firstGame, 3);
      setState(99);
   }
    /**
     * Allocates order once, with the length of enabledGames, and refills it with 0, 1, 2 and so
     * on, so that position i plays minigame type i.
     */
    private static void resetOrder() {
        if (order == null) {
            order = new int[enabledGames.length];
        }

        for (int idx = 0; idx < order.length; idx++) {
            order[idx] = idx;
        }

    }

    /**
     * Steps forward from position from, wrapping after 10, until the minigame stored at that
     * position of order is enabled, then records and returns the position; passing -1 starts the
     * search at position 0. In mode 1 every wrap to position 0 rebuilds order and shuffles it by
     * swapping each slot with one picked by MathUtil.random, so each pass plays the games in a new
     * order. At least one entry of enabledGames must be true, or the loop does not end.
     */
    public static int nextMinigame(int from) {
        int next = from;

        do {
            next = (next + 1) % 10;
            if (mode == 1 && next == 0) {
                resetOrder();

                for (int idx = 0; idx < order.length; idx++) {
                    int swap = MathUtil.random(0, order.length);
                    int tmp = order[swap];
                    order[swap] = order[idx];
                    order[idx] = tmp;
                }
            }
        } while (!enabledGames[order[next]]);

        gameIndex = next;
        return next;
    }

    /**
     * For kind 2 the screen is split into four quadrants indexed (col << 1) + row, so 0 is top
     * left and 3 bottom right. posX and posY carry 10 fraction bits; stepY is 100 and stepX keeps
     * the quadrant's aspect, e.g. on 240 by 320 halfWidth 120 and halfHeight 160 give stepX 75, so
     * a 100 ms step moves clipX by about 7 pixels. nextGame and the zeroed transitionTime are read
     * later by update, which does the loading.
     */
    private static void startTransition(int level, int kind) {
        transition = kind;
        if (kind == 2) {
            int halfWidth = Screen.width / 2;
            int halfHeight = Screen.height / 2;

            for (int col = 0; col < 2; col++) {
                for (int row = 0; row < 2; row++) {
                    panels[(col << 1) + row][0] = col * halfWidth;
                    panels[(col << 1) + row][1] = row * halfHeight;
                    panels[(col << 1) + row][2] = halfWidth;
                    panels[(col << 1) + row][3] = halfHeight;
                }
            }

            stepY = 100;
            stepX = (stepY * halfWidth) / halfHeight;
            posX = 0;
            posY = 0;
            clipX = posX >> 10;
            clipY = posY >> 10;
            reverse = false;
        }

        nextGame = level;
        transitionTime = 0;
    }

    /**
     * The old scene is dropped and garbage collected before the new one is built, so its memory
     * can be reclaimed first. index is a position in order, and the type stored there picks the
     * scene, whose sheetTable becomes the sequencer's loading sequence. In mode 1 gameIndex stays
     * as nextMinigame set it. Ends in state 0, where update loads the scene's sprites.
     */
    private static void loadMinigame(int index) {
        current = null;
        System.gc();
        if (mode != 1) {
            gameIndex = index;
        }

        switch (order[index]) {
        	case 0:
            current = new RunnerScene();
            sequencer.setSequence(((RunnerScene) current).sheetTable);
            break;
        	case 1:
            current = new PlatformLevel();
            sequencer.setSequence(((PlatformLevel) current).sheetTable);
            break;
        case 2:
            current = new BounceLevel();
            sequencer.setSequence(((BounceLevel) current).sheetTable);
            break;
        case 3:
            current = new BreakoutScreen();
            sequencer.setSequence(((BreakoutScreen) current).sheetTable);
            break;
        case 4:
            current = new RaceScene();
            sequencer.setSequence(((RaceScene) current).sheetTable);
            break;
        case 5:
            current = new PlayScene();
            sequencer.setSequence(((PlayScene) current).sheetTable);
            break;
        case 6:
            current = new RaceLevel();
            sequencer.setSequence(((RaceLevel) current).sheetTable);
            break;
        case 7:
            current = new CombatScene();
            sequencer.setSequence(((CombatScene) current).sheetTable);
            break;
        case 8:
            current = new RunnerLevel();
            sequencer.setSequence(((RunnerLevel) current).sheetTable);
            break;
        case 9:
            current = new RaceGame();
            sequencer.setSequence(((RaceGame) current).sheetTable);
        }
        setState(0);
    }

    /**
     * Every change first drops the popup and clears pending keys, so a press that ended one state
     * is not read by the next. Each case then sets up its data before state is stored. States 3, 5
     * and 7 compute a target panel size and a text area one and a half frame sprites smaller in
     * each direction, and reset shownWidth and shownHeight to 0 so paint grows the panel from
     * nothing.
     */
    public static void setState(int newState) {
        popup = null;
        GameCanvas.clearKeys(1048575);
        switch(newState) {
        case 5:
            // 10 points per round won in the set, e.g. 3 rounds give 30, plus 100 when no life was
            // lost; update moves these into score one point at a time.
            bonusPoints = rounds * 10;
            if (mode != 1 && totalLives == lives) {
                extraPoints = 100;
            } else {
                extraPoints = 0;
            }

            tallyTime = 0;
            panelWidth = Screen.width - Screen.sideMargin;
            // Height for two frame-sprite heights, six font 1 lines and one font 0 line, which
            // holds the score rows paint draws.
            panelHeight = (MainMenuScreen.spriteSheet.heights[1] << 1) + FontManager.fontLineHeight[1] * 6;
            panelHeight += FontManager.fontLineHeight[0];
            textAreaWidth = panelWidth - MainMenuScreen.spriteSheet.widths[1] - MainMenuScreen.spriteSheet.widths[1] / 2;
            textAreaHeight = panelHeight - MainMenuScreen.spriteSheet.heights[1] - MainMenuScreen.spriteSheet.heights[1] / 2;
            shownWidth = shownHeight = 0;
            break;
        case 7:
            timer = 0;
            // variant picks which result message paint shows; a loss in levelType 3 draws it from
            // a smaller range.
            if (current.levelType == 3 && !current.won) {
                variant = MathUtil.random(0, 3);
            } else {
                variant = MathUtil.random(0, 4);
            }

            SoundManager.playMusic(current.won ? 2 : 3, false);
        // State 7 falls through here after its own setup, so it leaves with the same panel size
        // and cleared text as state 3.
        case 3:
            shownWidth = shownHeight = 0;
            panelWidth = Screen.width - Screen.sideMargin;
            panelHeight = Screen.centerY + Screen.barOffset;
            textAreaWidth = panelWidth - MainMenuScreen.spriteSheet.widths[1] - MainMenuScreen.spriteSheet.widths[1] / 2;
            textAreaHeight = panelHeight - MainMenuScreen.spriteSheet.heights[1] - MainMenuScreen.spriteSheet.heights[1] / 2;
            shownWidth = shownHeight = 0;
            FontManager.clearText();
            break;
        case 1:
            popup = new OptionMenu();
            break;
        case 2:
            current.showKeyHint(-1, current.hintTime, 0, 0, true);
            break;
        case 9:
            yesSelected = true;
            // Before the prompt, accelerated defaults to whether the control method is 22; the
            // answer taken in update replaces it.
            ScrollLayer.accelerated = Config.controlMethod == 22;
            // Prompt panel: one font 0 line plus four and a half font 1 lines, with the text area
            // inset as for the other panels.
            panelHeight = FontManager.fontLineHeight[0] + (FontManager.fontLineHeight[1] << 2) + FontManager.fontLineHeight[1] / 2;
            panelWidth = Screen.width - Screen.sideMargin;
            textAreaHeight = panelHeight - MainMenuScreen.spriteSheet.heights[1] - MainMenuScreen.spriteSheet.heights[1] / 2;
            textAreaWidth = panelWidth - MainMenuScreen.spriteSheet.widths[1] - MainMenuScreen.spriteSheet.widths[1] / 2;
            break;
        case 8:
            // The retry prompt starts on the second option. Its width is kept from state 5, the
            // only state in this class that enters state 8.
            yesSelected = false;
            panelHeight = FontManager.fontLineHeight[0] + (FontManager.fontLineHeight[1] << 2) + FontManager.fontLineHeight[1] / 2;
            textAreaHeight = panelHeight - MainMenuScreen.spriteSheet.heights[1] - MainMenuScreen.spriteSheet.heights[1] / 2;
            break;
        case 6:
            timer = 0;
            break;
        case 0:
            // Clearing loaded makes the next update in state 0 load the sprites for the new scene.
            introTimer = 0;
            loaded = false;
        }
        state = newState;
    }

    /**
     * Advances the current state by delta ms, then the active transition. It returns nextScene,
     * which is 3 unless endSession set it to 2 during this call. timer is shared with paint, which
     * times messages from it; setState resets it only for states 6 and 7.
     */
    public final int update(int delta) {
        timer += delta;
        nextScene = 3;

        switch(state) {
        case 0:
            // Sprite loading runs once per scene, guarded by loaded, and runs synchronously. The
            // repaint and serviceRepaints after each slot let the loading screen be drawn between
            // slow image loads.
            if (!loaded) {
                loaded = true;
                sequencer.start();
                int count = current.characters.length;
                // reuse sprites whose character id is unchanged
                if (sprites != null && current.characters.length == spriteTypes.length) {
                    // Slots whose character id is unchanged keep their data. With the same
                    // characterLabel the sprite itself is kept (continue); with a new label the
                    // image is saved here and wrapped in a new sprite below. Every other slot is
                    // cleared before System.gc, so its memory can be reclaimed before new images
                    // load.
                    Image[] images = new Image[sprites.length];

                    int slot;
                    for (slot = 0; slot < count; slot++) {
                        if (current.characters[slot] == spriteTypes[slot]) {
                            if (loadedKey.compareTo(current.characterLabel) != 0) {
                                images[slot] = sprites[slot].getImage();
                            } else {
                                continue;
                            }
                        }

                        sprites[slot] = null;
                    }

                    System.gc();

                    for (slot = 0; slot < count; slot++) {
                        if (current.characters[slot] == spriteTypes[slot]) {
                            if (loadedKey.compareTo(current.characterLabel) != 0) {
                                sprites[slot] = Painter.createSprite(current.characterLabel, images[slot], current.characters[slot]);
                            }
                        } else {
                            // A changed id loads a fresh image and records the id in spriteTypes
                            // for the next comparison.
                            sprites[slot] = Painter.createSprite(current.characterLabel, Painter.loadImage("CHAR", current.characters[slot]), current.characters[slot]);
                            spriteTypes[slot] = current.characters[slot];
                        }
                        GameCanvas.instance.repaint();
                        GameCanvas.instance.serviceRepaints();
                    }
                } else {
                    // No reusable set, either none exists or the slot count changed: fresh arrays
                    // are allocated and every slot is loaded.
                    sprites = new Sprite[count];
                    spriteTypes = new int[count];
                    System.gc();

                    for (int slot = 0; slot < count; slot++) {
                        sprites[slot] = Painter.createSprite(current.characterLabel, Painter.loadImage("CHAR", current.characters[slot]), current.characters[slot]);
                        spriteTypes[slot] = current.characters[slot];
                        GameCanvas.instance.repaint();
                        GameCanvas.instance.serviceRepaints();
                    }
                }

                // A copy of the label is kept for the reuse test on the next load.
                loadedKey = new String(current.characterLabel);
                System.gc();
            }

            // When sequencer.advance returns 100, busy is cleared so a waiting transition may
            // continue. The first load of a levelType since doneMask was cleared sets its bit and
            // shows the help panel (state 3). Later loads go straight to the ready countdown
            // (state 6); e.g. levelType 4 uses bit 16.
            if (sequencer.advance(delta) == 100) {
                busy = false;
                boolean firstTime = (doneMask & 1 << current.levelType) == 0;

                if (firstTime) {
                    doneMask |= 1 << current.levelType;
                    setState(3);
                } else {
                    setState(6);
                }

                current.initLayout();
                break;
            }
            // Returning here skips the transition block, so transitionTime does not advance while
            // the scene loads.
            return 3;
        case 1:
            // While the popup is open only the popup is updated, and the scene is frozen.
            popup.update(delta);
            break;
        case 2:
            if (current != null) {
                current.advanceCrowd();
                current.updatePlay(delta);
                current.updateCamera(delta);
            }

            // Key 128 pauses into the popup, as onPause does during play.
            if (GameCanvas.consumeKey(128)) {
                setState(1);
            }
            break;
        case 3:
            // Keys 16 and 32 turn the help text page, and the panel closes (state 4) once
            // advancePage returns true; key 128 closes it at once. consumeKey(32) is not called
            // when key 16 was consumed.
            if (!GameCanvas.consumeKey(16) && !GameCanvas.consumeKey(32)) {
                if (GameCanvas.consumeKey(128)) {
                    setState(4);
                }
            } else if (FontManager.advancePage()) {
                setState(4);
            }
            break;
        case 4:
            // Waits for paint, which takes a quarter off shownWidth each frame in state 4, so this
            // state relies on paint being called. E.g. with shownWidth 200 and frame-sprite width
            // 16 the test is shownWidth - 8 <= 10; 200 shrinks to 150, 113, 85, 64, 48, 36, 27,
            // 21, 16, so the countdown starts after nine frames.
            if (shownWidth - (MainMenuScreen.spriteSheet.widths[1] - MainMenuScreen.spriteSheet.widths[1] / 2) <= 10) {
                setState(6);
            }
            break;
        case 5:
            // The first point needs more than 1010 ms. tallyTime then drops back to 1000, so
            // afterwards at most one point moves per update, and only once more than 10 ms have
            // gathered; at 50 ms frames, 30 bonus points take 30 frames. bonusPoints is drained
            // before extraPoints.
            tallyTime += delta;
            if (tallyTime > 1010) {
                if (bonusPoints > 0) {
                    score++;
                    bonusPoints--;
                } else if (extraPoints > 0) {
                    score++;
                    extraPoints--;
                }

                tallyTime = 1000;
            }

            // Holding any key while points remain adds them all at once. Clearing the keys stops
            // the same press from also confirming below.
            if (GameCanvas.isKeyDown(1048575) && transition == 0 && (bonusPoints != 0 || extraPoints != 0)) {
                score += bonusPoints;
                score += extraPoints;
                bonusPoints = 0;
                extraPoints = 0;
                GameCanvas.clearKeys(1048575);
            }

            // After the tally, with no transition running, a key press leads on: a lost set goes
            // to the retry prompt, and a won set starts a game with a random transition kind. Mode
            // 0 replays the same position. Other modes move to the next enabled game, and in mode
            // 2 a wrap to position 0 raises maxRounds and resets rounds.
            if (GameCanvas.consumeKey(1048575) && transition == 0 && bonusPoints == 0 && extraPoints == 0) {
                if (!current.won) {
                    setState(8);
                } else {
                    SoundManager.playMusic(6, false);
                    int next = gameIndex;
                    if (mode != 0) {
                        next = nextMinigame(gameIndex);
                        if (mode == 2 && next == 0) {
                            maxRounds++;
                            rounds = 0;
                        }
                    }

                    startTransition(next, MathUtil.random(1, 3));
                }

                GameCanvas.clearKeys(1048575);
            }
            break;
        case 6:
            // The countdown runs for about 3 s from setState(6), with the scene in its ready
            // update; play (state 2) starts with music 4.
            if (timer >= 2999) {
                SoundManager.playMusic(4, false);
                setState(2);
            }

            current.advanceCrowd();
            current.updateReady(delta);
            current.updateCamera(delta);
            break;
        case 7:
            // Input is read only with no transition running and more than 1000 ms after the result
            // appeared, when paint starts blinking the prompt. A win counts a round, then either
            // ends the set in the tally or reloads the same position. A loss costs a life, then
            // either ends in the tally at 0 lives or retries the same position.
            if (transition == 0) {
                if (timer > 1000 && GameCanvas.consumeKey(1048575)) {
                    if (current.won) {
                        rounds++;
                        if (rounds >= maxRounds) {
                            setState(5);
                        } else {
                            startTransition(gameIndex, MathUtil.random(1, 3));
                        }
                    } else {
                        lives--;
                        if (lives == 0) {
                            setState(5);
                        } else {
                            startTransition(gameIndex, MathUtil.random(1, 3));
                        }
                    }
                }

                if (current != null) {
                    current.advanceCrowd();
                    current.updatePlay(delta);
                    current.updateCamera(delta);
                }
            }
            break;
        case 8:
            // Keys 1 and 4 toggle the selection, and key 16 confirms it once no transition runs.
            if (GameCanvas.consumeKey(1) || GameCanvas.consumeKey(4)) {
                yesSelected = !yesSelected;
            } else if (GameCanvas.consumeKey(16) && transition == 0) {
                // The first option restarts with fresh lives, score and rounds. Mode 1 calls
                // nextMinigame(-1), which reshuffles at position 0; mode 2 restarts at position 0.
                // Mode 0 replays the same game, since its levelType equals its position while
                // order is the identity. doneMask is kept, so help panels are not shown again. The
                // other option ends the session: endSession must run before reset, because it
                // reads current.levelType and reset clears current.
                if (yesSelected) {
                    lives = 3;
                    totalLives = 3;
                    rounds = 0;
                    score = 0;
                    maxRounds = mode != 1 ? 3 : 1;
                    int level;
                    if (mode == 1) {
                        level = nextMinigame(-1);
                    } else if (mode == 2) {
                        level = 0;
                    } else {
                        level = current.levelType;
                    }

                    startTransition(level, MathUtil.random(1, 3));
                } else {
                    Config.saveNeeded = true;
                    endSession(2);
                    reset();
                }
            }
            break;
        case 9:
            // Keys 1 and 4 toggle the choice. Key 16 stores it in ScrollLayer.accelerated and has
            // the scene update its help text. Mode 1 then goes to the ready countdown, and other
            // modes to the help panel.
            if (!GameCanvas.consumeKey(1) && !GameCanvas.consumeKey(4)) {
                if (GameCanvas.consumeKey(16)) {
                    ScrollLayer.accelerated = yesSelected;
                    current.updateHelpText();
                    if (mode == 1) {
                        setState(6);
                    } else {
                        setState(3);
                    }
                }
            } else {
                yesSelected = !yesSelected;
            }
        }

        // Slide: delta is capped at 100 ms so one slow frame cannot jump the animation, and time
        // stops while busy. The next game loads at 2000 ms, halfway, and the slide ends at 4000
        // ms.
        if (transition == 1) {
            int step = delta;
            if (!busy) {
                if (delta > 100) {
                    step = 100;
                }

                transitionTime += step;
                if (transitionTime > 2000 && !started) {
                    startNextMinigame();
                }

                if (transitionTime > 4000) {
                    started = false;
                    transition = 0;
                    transitionTime = 0;
                }
            }
        } else if (transition == 2) {
            int step = delta;
            if (!busy) {
                if (delta > 100) {
                    step = 100;
                }

                if (!reverse) {
                    if (clipX < panels[0][2] / 2) {
                        posX += stepX * step;
                        posY += stepY * step;
                    }
                } else {
                    posX -= stepX * step;
                    posY -= stepY * step;
                }

                clipX = posX >> 10;
                clipY = posY >> 10;
                if (clipX >= panels[0][2] / 2 && !reverse && !started) {
                    startNextMinigame();
                    reverse = true;
                }

                if (clipX <= 0 && reverse) {
                    started = false;
                    transition = 0;
                    transitionTime = 0;
                }
            }
        } else if (transition == 3) {
            int step = delta;
            if (!busy) {
                if (delta > 100) {
                    step = 100;
                }

                transitionTime += step;
                if (!started) {
                    sequencer.stop();
                    loadMinigame(nextGame);
                    started = true;
                    busy = true;
                }

                if (transitionTime > 2000) {
                    started = false;
                    transition = 0;
                    transitionTime = 0;
                }
            }
        } else if (transition == 4) {
            if (!started && transitionTime > 1000) {
                startNextMinigame();
                started = false;
                transition = 0;
                transitionTime = 0;
            }

            transitionTime += delta;
        }

        return nextScene;
    }

    /**
     * The loading sequence is set to a fixed table and advanced by 0 ms. Sprites are released and
     * nulled, so the next load in state 0 takes the fresh-allocation path.
     */
    public static void reset() {
        current = null;
        sequencer.stop();
        sequencer.setSequence(new int[][]{{0, 0}, {11, 0}});
        sequencer.advance(0);
        Screen.releaseSprites(sprites);
        sprites = null;
        System.gc();
    }

    /**
     * nextScene 2 is what the running update returns. score goes to a table chosen by mode: the
     * minigame's levelType in mode 0, 10 in mode 1 and 11 otherwise; a new record sets saveNeeded.
     * current must be non-null here.
     */
    public static void endSession(int code) {
        nextScene = 2;
        int level;
        if (mode == 0) {
            level = current.levelType;
        } else if (mode == 1) {
            level = 10;
        } else {
            level = 11;
        }

        Config.newRecord = Config.submitScore(level, Config.playerName, score);
        Config.lastGame = current.levelType;
        if (Config.newRecord) {
            Config.saveNeeded = true;
        }

    }

    /**
     * Draws the current state first, with the scene beneath it, and then the transition overlay on
     * top of that.
     */
    public final void paint(Graphics g) {
        switch(state) {
        case 0:
            if (current == null) {
                paintLoading(g);
            }
            break;
        case 1:
            // The scene under the popup is rendered only when the popup is dirty, as onResume sets
            // it, and frameDelta is zeroed for that render; otherwise only the overlay is drawn.
            if (popup.dirty && current != null) {
                GameCanvas.frameDelta = 0;
                popup.dirty = false;
                current.render(g);
            }

            popup.paintOverlay(g);
            break;
        case 2:
            Painter.resetClip();
            if (current != null) {
                current.render(g);
            }
            IconRenderer.paintPair(g, -1, 7);
            break;
        case 3:
        case 4:
        case 5:
        case 8:
        case 9:
            Painter.resetClip();
            if (current != null) {
                current.render(g);
            }

            Painter.resetClip();
            // The panel size animates here, once per paint. State 4 takes a quarter off each
            // frame; other states close half the remaining gap, e.g. from 0 toward 200: 100, 150,
            // 175, 187, 193, and because of the shift the size settles 1 pixel short. Text appears
            // once the width is within 24 pixels, the fourth frame in that example.
            if (state == 4) {
                shownWidth -= shownWidth >> 2;
                shownHeight -= shownHeight >> 2;
            } else {
                shownWidth += panelWidth - shownWidth >> 1;
                shownHeight += panelHeight - shownHeight >> 1;
            }

            // In state 9 the height is also scaled by 5/4 each frame, so it settles near 5/3 of
            // panelHeight rather than at it. E.g. with panelHeight 60, a height of 100 eases to
            // 80, and 80 times 5/4 is 100 again.
            if (state == 9) {
                shownHeight = shownHeight * 5 / 4;
            }

            Painter.drawPanel(Screen.centerX - (shownWidth >> 1), Screen.centerY - (shownHeight >> 1), shownWidth, shownHeight, MainMenuScreen.spriteSheet, 1, 16742680, 16751675);
            if (panelWidth - shownWidth <= 24) {
                int textHeight = textAreaHeight;
                int textY = Screen.centerY - (textAreaHeight >> 1);
                if (state == 9) {
                    textHeight = shownHeight - MainMenuScreen.spriteSheet.heights[1] - MainMenuScreen.spriteSheet.heights[1] / 2;
                    textY = Screen.centerY - (textHeight >> 1);
                }

                setTextMode(0);
                if (state == 3) {
                    FontManager.drawTextById(current.titleText, Screen.centerX, textY, 1);
                    textY += FontManager.fontLineHeight[0] + (FontManager.fontLineHeight[1] / 3);
                    textHeight -= FontManager.fontLineHeight[0] + (FontManager.fontLineHeight[1] / 3);
                    setTextMode(1);
                    FontManager.drawText(Strings.get(current.helpText), Screen.centerX - (textAreaWidth >> 1), textY, textAreaWidth, textHeight, 1);
                    IconRenderer.paintPair(g, 0, 1);
                    break;
                }

                // Each score row draws a label, a separator and a value placed at centerX plus
                // seven font 1 advances. The second row appears under the same condition that set
                // extraPoints.
                if (state == 5) {
                    FontManager.drawTextById(lives > 0 ? 100 : 10, Screen.centerX, textY, 1);
                    textY += FontManager.fontLineHeight[0] + FontManager.fontLineHeight[1];
                    setTextMode(1);
                    FontManager.drawTextAligned(Strings.get(94) + ": ", Screen.centerX, textY, 2);
                    FontManager.drawTextAligned(" + ", Screen.centerX, textY, 0);
                    FontManager.drawTextAligned(String.valueOf(bonusPoints), Screen.centerX + FontManager.fontAdvance[1] * 7, textY, 2);
                    textY += FontManager.fontLineHeight[1];
                    if (mode != 1 && totalLives == lives) {
                        FontManager.drawTextAligned(Strings.get(2) + ": ", Screen.centerX, textY, 2);
                        FontManager.drawTextAligned(" + ", Screen.centerX, textY, 0);
                        FontManager.drawTextAligned(String.valueOf(extraPoints), Screen.centerX + FontManager.fontAdvance[1] * 7, textY, 2);
                    }

                    textY += FontManager.fontLineHeight[1] + (FontManager.fontLineHeight[1] >> 1);
                    FontManager.drawTextAligned("-", Screen.centerX, textY, 1);
                    textY += FontManager.fontLineHeight[1] + (FontManager.fontLineHeight[1] >> 1);
                    FontManager.drawTextAligned(Strings.get(98) + ": ", Screen.centerX, textY, 2);
                    FontManager.drawTextAligned("  ", Screen.centerX, textY, 0);
                    FontManager.drawTextAligned(String.valueOf(score), Screen.centerX + FontManager.fontAdvance[1] * 7, textY, 2);
                    // (elapsed & 511) < 256 holds for the first 256 ms of every 512 ms, so the
                    // prompt blinks.
                    if ((GameCanvas.elapsed & 511) < 256) {
                        FontManager.drawTextById(90, Screen.centerX, Screen.height - FontManager.activeLineHeight - FontManager.activeLineHeight, 1);
                    }
                    break;
                }

                // States 8 and 9 show a wrapped message over two stacked options, with a marker
                // sprite on each side of the selected one. When the first option is selected textY
                // moves up one line so the markers sit on it. Their distance wobbles with
                // sin(elapsed) >> 8, and the marker frame depends on levelType / 2.
                if (state == 9) {
                    FontManager.setFont(1);
                    FontManager.drawTextWrapped(Strings.get(91), Screen.centerX - (shownWidth - 8 >> 1), textY, shownWidth - 8, FontManager.activeLineHeight * 6, 0, 1);
                    textY += FontManager.activeLineHeight << 2;
                } else {
                    FontManager.drawTextWrapped(Strings.get(93), Screen.centerX - (shownWidth - 8 >> 1), textY, shownWidth - 8, FontManager.activeLineHeight << 2, 0, 1);
                }

                textY += FontManager.fontLineHeight[0] + FontManager.fontLineHeight[1] / 2;
                setTextMode(1);
                FontManager.drawTextAligned(Strings.get(101), Screen.centerX, textY, 1);
                textY += FontManager.fontLineHeight[1];
                FontManager.drawTextAligned(Strings.get(85), Screen.centerX, textY, 1);
                int optionWidth;
                if (yesSelected) {
                    optionWidth = FontManager.stringWidth(Strings.get(101)) + (MainMenuScreen.spriteSheet.widths[1] >> 1);
                    textY -= FontManager.fontLineHeight[1];
                } else {
                    optionWidth = FontManager.stringWidth(Strings.get(85)) + (MainMenuScreen.spriteSheet.widths[1] >> 1);
                }

                Painter.resetClip();
                int markerOffset = (optionWidth >> 1) + FontManager.activeLineHeight + (MathUtil.sin(GameCanvas.elapsed) >> 8);
                MainMenuScreen.spriteSheet.draw(Screen.centerX - markerOffset, textY + (FontManager.fontLineHeight[1] >> 1), 21 + current.levelType / 2);
                MainMenuScreen.spriteSheet.draw(Screen.centerX + markerOffset, textY + (FontManager.fontLineHeight[1] >> 1), 21 + current.levelType / 2);
            }
            break;
        case 6:
            Painter.resetClip();
            if (current != null) {
                current.render(g);
            }

            setTextMode(0);
            // The first message shows while timer is non-zero and up to 1500 ms, then the effect
            // text until update starts play at 2999 ms.
            if (timer > 1500) {
                FontManager.setEffectMode(0);
                FontManager.drawTextEffect(Strings.get(15), Screen.centerX, Screen.centerY, 1, 5000, 2000);
            } else if (timer != 0) {
                FontManager.drawTextById(92, Screen.centerX, Screen.centerY, 1);
            }
            break;
        case 7:
            Painter.resetClip();
            if (current != null) {
                current.render(g);
            }

            setTextMode(0);
            // Won and lost results use different text ids offset by variant. The prompt below
            // blinks only after 1000 ms, when update starts accepting input.
            if (current.won) {
                FontManager.setEffectMode(0);
                FontManager.drawTextEffect(Strings.get(11 + variant), Screen.centerX, Screen.centerY, 1, 4048, 4000);
            } else {
                FontManager.drawTextById(6 + variant, Screen.centerX, Screen.centerY, 1);
            }

            setTextMode(1);
            if (timer > 1000 && (GameCanvas.elapsed & 511) < 256) {
                FontManager.drawTextById(90, Screen.centerX, Screen.height - (FontManager.fontLineHeight[1] << 1), 1);
            }
            break;
        default:
            break;
        }

        // Kind 4 repaints the plain background over the whole screen each frame until the cut.
        switch(transition) {
        case 1:
            paintSlide(g);
            return;
        case 2:
            paintPanels(g);
			break;
        case 3:
            paintFade(g);
			break;
        case 4:
            Painter.resetClip();
            paintBackground();
        }
    }
    /**
     * Before 2000 ms the cover grows from the left with its right edge at (transitionTime >> 1) -
     * 128, and narrowing strips ahead of it give a ragged edge. After 2000 ms it starts at
     * (transitionTime - 2000) >> 1 and runs to the right side, with strips behind the edge, so it
     * slides off. On a 240-pixel screen there are eight strips at offsets 1, 17 ... 113, with
     * widths 15 down to 8.
     */
    private void paintSlide(Graphics g) {
        int stripWidth;
        if (transitionTime < 2000) {
            g.setClip(0, 0, (transitionTime >> 1) - 128, Screen.height);
            paintBackground();
            stripWidth = this.gapSize;

            for (int offset = 1; offset < this.maxDistance; offset += this.stepSize) {
                g.setClip((transitionTime >> 1) - 128 + offset - (--stripWidth >> 1), 0, stripWidth, Screen.height);
                paintBackground();
            }
        } else {
            g.setClip(transitionTime - 2000 >> 1, 0, Screen.width, Screen.height);
            paintBackground();
            stripWidth = this.stepSize;

            for (int offset = 1; offset < this.maxDistance; offset += this.stepSize) {
                g.setClip((transitionTime - 2000 >> 1) - offset + (--stripWidth >> 1), 0, stripWidth, Screen.height);
                paintBackground();
            }
        }

    }

    /**
     * Covers the screen with the loading view from transitionTime >> 1 to the right side, with
     * narrowing strips just left of that edge, so it wipes away to the right; e.g. at 400 ms the
     * cover starts at x 200.
     */
    private void paintFade(Graphics g) {
        Painter.resetClip();
        g.setClip(transitionTime >> 1, 0, Screen.width, Screen.height);
        paintLoading(g);
        int stripWidth = this.gapSize;

        for (int offset = 1; offset < this.maxDistance; offset += this.stepSize) {
            g.setClip((transitionTime >> 1) - offset + (--stripWidth >> 1), 0, stripWidth, Screen.height);
            paintLoading(g);
        }

    }

    /**
     * For each quadrant, the background is painted into bands clipX wide along the left and right
     * sides and clipY tall along the top and bottom. The cover grows inward from each quadrant's
     * edges and recedes as update lowers clipX and clipY.
     */
    private static void paintPanels(Graphics g) {
        for (int idx = 0; idx < 4; idx++) {
            int[] rect = panels[idx];
            g.setClip(rect[0], rect[1], clipX, rect[0] + rect[3]);
            paintBackground();
            g.setClip(rect[0] + rect[2] - clipX, rect[1], clipX, rect[0] + rect[3]);
            paintBackground();
            g.setClip(rect[0], rect[1], rect[0] + rect[2], clipY);
            paintBackground();
            g.setClip(rect[0], rect[1] + rect[3] - clipY, rect[0] + rect[2], clipY);
            paintBackground();
        }

    }

    /**
     * Closes a finished set outside mode 1 before loading: once rounds has reached maxRounds, mode
     * 0 lengthens the next set by one, totalLives records the lives for the next bonus test, and
     * rounds restarts. Mode 1 restarts rounds for every game. busy then holds the transition until
     * state 0 finishes loading.
     */
    private static void startNextMinigame() {
        if (current != null) {
            if (mode != 1 && rounds == maxRounds) {
                if (mode == 0) {
                    maxRounds++;
                }

                totalLives = lives;
                rounds = 0;
            }

            if (mode == 1) {
                rounds = 0;
            }
        }

        sequencer.stop();
        loadMinigame(nextGame);
        started = true;
        busy = true;
    }

    /**
     * Draws the background, then a framed box as wide as text 88 plus 12 pixels on each side and 6
     * above and below. The box is raised above centre by half the height of sprite frame 45, and
     * the animated bar goes below it.
     */
    private static void paintLoading(Graphics g) {
        MainMenuScreen.drawBackground();
        setTextMode(1);
        int boxWidth = FontManager.stringWidth(Strings.get(88)) + 24;
        int boxHeight = FontManager.activeLineHeight + 12;
        Painter.drawPanel(Screen.centerX - (boxWidth >> 1), Screen.centerY - (boxHeight >> 1) - (MainMenuScreen.spriteSheet.heights[45] >> 1), boxWidth, boxHeight, MainMenuScreen.spriteSheet, 1, 16742680, 16751675);
        FontManager.drawTextById(88, Screen.centerX, Screen.centerY - (MainMenuScreen.spriteSheet.heights[45] >> 1), 21);
        paintLoadingBar();
    }

    /**
     * The bar's sprite frame is picked from GameCanvas.elapsed, so it animates on each paint.
     */
    public static void paintLoadingBar() {
        int barY = Screen.centerY + Screen.barOffset;
        MainMenuScreen.spriteSheet.drawFrame(Screen.centerX, barY, 9, MainMenuScreen.spriteSheet.frameAt(9, GameCanvas.elapsed), 1);
    }

    /**
     * Background for the transition overlays: the menu background, the animated bar and title
     * frame 0 at the centre.
     */
    private static void paintBackground() {
        MainMenuScreen.drawBackground();
        paintLoadingBar();
        MainMenuScreen.titleSprites.drawFrame(Screen.centerX, Screen.centerY, 2, 0, 1);
    }

    /**
     * Mode 0 selects font 0 with colour -1, and any other value selects that font with colour 0;
     * titles use 0 and body text 1.
     */
    public static void setTextMode(int textMode) {
        if (textMode == 0) {
            FontManager.setColor(-1);
        } else {
            FontManager.setColor(0);
        }

        FontManager.setFont(textMode);
    }

    /**
     * Resetting timer restarts timed waits such as the ready countdown and the result delay; a
     * pause during play opens the popup.
     */
    public final void onPause() {
        timer = 0;
        if (state == 2) {
            setState(1);
        }

    }

    /**
     * Keys pressed while paused are dropped, and the popup is marked dirty so paint redraws the
     * scene beneath it.
     */
    public final void onResume() {
        GameCanvas.clearKeys(1048575);
        if (popup != null) {
            popup.dirty = true;
        }

    }

    public final void deactivate() {}

    /**
     * Clearing doneMask makes each minigame type show its help panel again. Sound ids 2 to 6 are
     * loaded, which cover the music update and setState play.
     */
    public final void activate() {
        doneMask = 0;
        popup = null;
        SoundManager.loadSound(6, 0, 0);
        SoundManager.loadSound(5, 0, 0);
        SoundManager.loadSound(3, 0, 0);
        SoundManager.loadSound(2, 0, 0);
        SoundManager.loadSound(4, 0, 0);
    }
}
