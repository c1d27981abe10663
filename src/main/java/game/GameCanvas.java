/*
 * Drives a MIDP game by reading application properties into Config and Items at construction and
 * then running a frame loop on the current Scene. Each paint queues run() through
 * display.callSerially, and run() updates the scene and asks for a repaint, so painting and
 * updating keep each other going. Key and pointer events become bit flags in heldKeys, which
 * scenes read through isKeyDown, consumeKey and clearKeys. The paused flag is shared by pause,
 * showNotify, hideNotify and keyPressed. The display field must be assigned before the first
 * paint, or paint's callSerially throws inside its catch and no next frame is queued.
 */
package game;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener
{

    public static Graphics graphics;
    public static boolean fastMode = false;
    private static MainMIDlet midlet;
    public Display display;
    private static Scene currentScene;
    private static int currentSceneId;
    private long lastTime;
    /**
     * Milliseconds between the starts of two consecutive active frames; starts at 1 from the
     * static block.
     */
    public static int frameDelta;
    /**
     * Running total of frameDelta, summed only for frames where a scene was updated.
     */
    public static int elapsed;
    private static boolean paused;
    private static boolean exiting;
    /**
     * Set by run after an update and cleared by paint once drawn, so paint only redraws the scene
     * when a new frame has been computed.
     */
    private boolean needsRepaint;
    /**
     * Guards run against running twice at once, since both the game thread and callSerially from
     * paint can invoke it.
     */
    private boolean inFrame;
    public static GameCanvas instance;
    private Thread gameThread;
    public static int lastChar;
    public static boolean keyRepeat;
    /**
     * Bit flags of keys currently down; only the low 20 bits survive clearKeys and consumeKey.
     */
    public static int heldKeys;
    /**
     * Keys released during a frame; they are removed from heldKeys only after the update, so a
     * press and release between two frames is still seen once.
     */
    private static int releasedKeys;
    /**
     * Keys whose flags fall in 0xe0 (32, 64, 128); they are merged into heldKeys at the start of
     * the next frame rather than mid-frame.
     */
    private static int pendingKeys;

    static
    {
        frameDelta = 1;
        elapsed = 0;
        keyRepeat = false;
    }

    public GameCanvas(MainMIDlet midlet)
    {
        gameThread = null;
        setFullScreenMode(true);
        GameCanvas.midlet = midlet;
        currentScene = null;
        instance = this;
        // Config.init runs first so the property values below override its defaults.
        Config.init();
        try
        {
            if (GameCanvas.midlet.getAppProperty("MIDlet-Version") != null)
            {
                Config.version = GameCanvas.midlet.getAppProperty("MIDlet-Version");
            }
            else
            {
                Config.version = "1.0.0";
            }
            if (GameCanvas.midlet.getAppProperty("default-lang") != null)
            {
                // A non-numeric value throws here and the catch resets language, European and
                // online flags to defaults, while version and server keep whatever was already
                // set.
                Items.language = (byte)Integer.parseInt(GameCanvas.midlet.getAppProperty("default-lang"));
            }
            else
            {
                Items.language = -1;
            }
            Config.europeanVersion = false;
            if (GameCanvas.midlet.getAppProperty("European-Version") != null)
            {
                // Only the value 1 enables this; any other integer disables it.
                Config.europeanVersion = (byte)Integer.parseInt(GameCanvas.midlet.getAppProperty("European-Version")) == 1;
            }
            Config.onlineScores = true;
            if (GameCanvas.midlet.getAppProperty("Online-Scores") != null)
            {
                Config.onlineScores = (byte)Integer.parseInt(GameCanvas.midlet.getAppProperty("Online-Scores")) == 1;
            }
            Config.server = GameCanvas.midlet.getAppProperty("Score-Server");
        }
        catch (Throwable throwable)
        {
            Config.europeanVersion = false;
            Config.onlineScores = true;
            Items.language = -1;
        }
        // Screen metrics must exist before the first scene is built by changeScene(1).
        sizeChanged(getWidth(), getHeight());
        changeScene(1);
    }

    public static InputStream openResource(String name)
    {
        // Resolves the name against this class, so it works only once the constructor has set
        // instance.
        return instance.getClass().getResourceAsStream(name);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
    }

    /**
     * Derives layout metrics by shifts, e.g. 240x320 gives centerX 120, quarterX 60, eighthX 30;
     * layoutWidth always ends up 176.
     */
    protected final void sizeChanged(int w, int h)
    {
        Screen.width = w;
        Screen.height = h;
        Screen.centerX = Screen.width >> 1;
        Screen.centerY = Screen.height >> 1;
        Screen.quarterX = Screen.width >> 2;
        Screen.quarterY = Screen.height >> 2;
        Screen.eighthX = Screen.width >> 3;
        Screen.eighthY = Screen.height >> 3;
        Screen.layoutWidth = Screen.width;
        Screen.layoutWidth = 176;
        Screen.layout();
    }

    /**
     * The first call starts the game thread, which runs one frame; later calls queue a frame
     * through callSerially. Resetting lastTime keeps the time spent hidden out of the next
     * frameDelta, and clearing 224 drops soft-key flags 32, 64 and 128.
     */
    protected final void showNotify()
    {
        if (!paused)
        {
            heldKeys = 0;
            if (gameThread == null)
            {
                gameThread = new Thread(this);
                gameThread.start();
            }
            else
            {
                display.callSerially(this);
            }
            lastTime = System.currentTimeMillis();
            if (currentScene != null)
            {
                clearKeys(224);
                currentScene.onResume();
            }
            needsRepaint = false;
            System.gc();
        }
    }

    /**
     * pause calls back into hideNotify; the inner call sees paused already true and only clears
     * heldKeys, so the recursion stops there.
     */
    protected final void hideNotify()
    {
        if (!paused)
        {
            pause();
            repaint();
            serviceRepaints();
        }
        heldKeys = 0;
    }

    public final void pause()
    {
        if (currentScene != null)
        {
            currentScene.onPause();
        }
        paused = true;
        SoundManager.stopAllSounds();
        hideNotify();
    }

    public final void run()
    {
        synchronized (this)
        {
            // If a frame is already in progress, only a repaint is requested; that paint queues
            // another run.
            if (inFrame)
            {
                repaint();
                return;
            }
            inFrame = true;
        }
        try
        {
            if (!exiting && !paused)
            {
                long now;
                frameDelta = (int)((now = System.currentTimeMillis()) - lastTime);
                lastTime = now;
                needsRepaint = true;
                heldKeys |= pendingKeys;
                pendingKeys = 0;
                if (!paused && currentScene != null)
                {
                    // With frameDelta measured before sleeping, short frames are padded toward
                    // about 20 ms, e.g. a delta of 5 sleeps 15 ms; slower frames still sleep 3 ms
                    // to give other threads time.
                    if (frameDelta < 17)
                    {
                        Thread.sleep(20 - frameDelta);
                    }
                    else
                    {
                        Thread.sleep(3L);
                    }
                    elapsed += frameDelta;
                    try
                    {
                        int next;
                        // update returns the id of the scene that should run next; returning the
                        // current id keeps the scene. Exceptions and OutOfMemoryError from update
                        // are swallowed so the loop continues.
                        if ((next = currentScene.update(frameDelta)) != currentSceneId)
                        {
                            changeScene(next);
                        }
                    }
                    catch (Exception exception) { }
                    catch (OutOfMemoryError outofmemoryerror) { }
                }
                SoundManager.resumeMusic();
                // Released keys are cleared only after update has had one chance to see them.
                clearKeys(releasedKeys);
                releasedKeys = 0;
                Config.update();
                repaint();
                Thread.yield();
                needsRepaint = true;
            }
            else
            if (paused)
            {
                Thread.yield();
                repaint();
                needsRepaint = true;
            }
        }
        catch (Exception exception1)
        {
        }
        finally
        {
            synchronized (this)
            {
                inFrame = false;
            }
        }
    }

    /**
     * callSerially comes first so the next frame is queued even if drawing fails. While paused a
     * fixed message is drawn; otherwise nothing is drawn unless a new frame is ready.
     */
    public final synchronized void paint(Graphics graphics1)
    {
        graphics = graphics1;
        try
        {
            display.callSerially(this);
            if (paused)
            {
                Painter.clear(1);
                FontManager.setFont(0);
                FontManager.drawTextById(90, Screen.centerX, Screen.centerY, 5);
            } else
            if (needsRepaint)
            {
                if (currentScene == null)
                {
                    Painter.clear(0);
                    FontManager.drawTextById(19, Screen.centerX, Screen.centerY, 5);
                } else
                {
                    try
                    {
                        currentScene.paint(graphics1);
                        FontManager.setFont(1);
                    }
                    catch (RuntimeException runtimeexception)
                    {
                    }
                }
                // Soft-key flags are dropped after every drawn frame, so they stay set for a
                // single frame.
                clearKeys(224);
                needsRepaint = false;
            }
        }
        catch (Exception exception)
        {
        }
    }

    /**
     * The old scene is deactivated and dropped before the collector runs, so its memory can be
     * reclaimed before the next scene is created. A null from Config.createScene ends the program:
     * sounds are released, exiting stops further frames, and the MIDlet is destroyed.
     * currentSceneId is what run compares update results against.
     */
    private void changeScene(int id)
    {
        if (currentScene != null)
        {
            currentScene.deactivate();
            currentScene = null;
            System.gc();
        }
        if ((currentScene = Config.createScene(id)) != null)
        {
            currentScene.activate();
        }
        else
        {
            if (currentScene != null)
            {
                currentScene.deactivate();
            }
            SoundManager.releaseSounds();
            instance = null;
            exiting = true;
            midlet.destroyApp(false);
        }
        lastTime = (int)System.currentTimeMillis();
        currentSceneId = id;
        needsRepaint = false;
    }

    /**
     * Only taps in the bottom eighth count, e.g. with height 320 y must exceed 280; the left half
     * acts as key -6 and the right half as -7.
     */
    public final void pointerPressed(int x, int y)
    {
        if (y > (getHeight() * 7) >> 3)
        {
            if (x < getWidth() >> 1)
            {
                keyPressed(-6);
            } else
            {
                keyPressed(-7);
            }
        }
    }

    public final void pointerReleased(int x, int y)
    {
        if (y > (getHeight() * 7) >> 3)
        {
            if (x < getWidth() >> 1)
            {
                keyReleased(-6);
            } else
            {
                keyReleased(-7);
            }
        }
    }

    protected final void keyPressed(int keyCode)
    {
        // Since KEY_NUM5 is non-zero, any non-zero key resumes from pause, and that key is not
        // recorded as a press.
        if (paused && (keyCode == KEY_NUM5 || keyCode != 0))
        {
            paused = false;
            showNotify();
            return;
        }
        if (paused)
        {
            return;
        }
        lastChar = 0;
        // lastChar keeps letters and codes whose absolute value is 8 or 127 (ASCII backspace and
        // delete); other keys leave it 0.
        if (keyCode >= 'A' && keyCode <= 'Z' || keyCode >= 'a' && keyCode <= 'z' || Math.abs(keyCode) == 8 || Math.abs(keyCode) == 127)
        {
            lastChar = keyCode;
        }
        // A code that translates to 0 adds nothing to either set.
        if (((keyCode = translateKey(keyCode)) & 0xe0) == 0)
        {
            heldKeys |= keyCode;
            return;
        } else
        {
            pendingKeys |= keyCode;
            return;
        }
    }

    /**
     * A release is recorded only if one of the key's flags is currently held; the flags are
     * actually removed at the end of the next frame.
     */
    protected final void keyReleased(int keyCode)
    {
        if (paused)
        {
            return;
        }
        lastChar = 0;
        if (isKeyDown(keyCode = translateKey(keyCode)))
        {
            releasedKeys |= keyCode;
        }
    }

    // Maps a key code (letters act as their keypad digit) to the game's key bitmask.
    private int translateKey(int keyCode)
    {
        int keys = 0;
        switch (keyCode)
        {
        case 'B':
        case 'b':
            keyCode = KEY_NUM8;
            break;

        case 'N':
        case 'n':
            keyCode = KEY_NUM9;
            break;

        case 'R':
        case 'r':
            keyCode = KEY_NUM1;
            break;

        case 'T':
        case 't':
            keyCode = KEY_NUM2;
            break;

        case 'Y':
        case 'y':
            keyCode = KEY_NUM3;
            break;

        case 'F':
        case 'f':
            keyCode = KEY_NUM4;
            break;

        case 'G':
        case 'g':
            keyCode = KEY_NUM5;
            break;

        case 'H':
        case 'h':
            keyCode = KEY_NUM6;
            break;

        case 'V':
        case 'v':
            keyCode = KEY_NUM7;
            break;

        case 'M':
        case 'm':
            keyCode = KEY_NUM0;
            break;
        }
        // Star, pound, 5 and 0 are checked first; several digits share bits with negative codes,
        // e.g. 8208 is 8192|16, the same 16 that -5 sets.
        switch (keyCode)
        {
        case KEY_STAR:
            keys = 0x40000;
            break;

        case KEY_POUND:
            keys = 0x80000;
            break;

        case KEY_NUM5:
            keys = 8208;
            break;

        case KEY_NUM0:
            keys = 256;
            break;
        }
        if (keys == 0)
        {
            // Combined values carry a digit's own bit plus one from the codes -1 to -4: 1025 is
            // 1024|1, 65540 is 65536|4, 4104 is 4096|8, 16386 is 16384|2.
            switch (keyCode)
            {
            case -1:
                keys = 1;
                break;

            case -2:
                keys = 4;
                break;

            case -3:
                keys = 8;
                break;

            case -4:
                keys = 2;
                break;

            case KEY_NUM1:
                keys = 512;
                break;

            case KEY_NUM2:
                keys = 1025;
                break;

            case KEY_NUM3:
                keys = 2048;
                break;

            case KEY_NUM4:
                keys = 4104;
                break;

            case KEY_NUM6:
                keys = 16386;
                break;

            case KEY_NUM7:
                keys = 32768;
                break;

            case KEY_NUM8:
                keys = 65540;
                break;

            case KEY_NUM9:
                keys = 131072;
                break;
            }
            // This switch overrides the result only for the codes it lists.
            switch (keyCode)
            {
            case -20:
                keys = 64;
                break;

            case -7:
                keys = 128;
                break;

            case -6:
                keys = 32;
                break;

            case -5:
                keys = 16;
                break;

            case KEY_STAR:
                keys = 0x40000;
                break;

            case KEY_POUND:
                keys = 0x80000;
                break;

            case KEY_NUM5:
                keys = 8208;
                break;

            case KEY_NUM0:
                keys = 256;
                break;
            }
        }
        // Codes still unmapped fall back to the device's game action; UP and DOWN reuse the flags
        // of keypad 2 and 8, and unknown actions yield 0.
        if (keys == 0)
        {
            int j;
            switch (j = keyCode)
            {
            default:
                switch (getGameAction(j))
                {
                case UP:
                    j = 1025;
                    break;

                case DOWN:
                    j = 65540;
                    break;

                case RIGHT:
                    j = 2;
                    break;

                case LEFT:
                    j = 8;
                    break;

                case FIRE:
                    j = 8208;
                    break;

                case 3:
                case 4:
                case 7:
                default:
                    j = 0;
                    break;
                }
                break;

            case KEY_NUM4:
                j = 4104;
                break;

            case KEY_NUM6:
                j = 16386;
                break;
            }
            keys = j;
        }
        return keys;
    }

    /**
     * True when any flag in the mask is held, not necessarily all of them.
     */
    public static final boolean isKeyDown(int keys)
    {
        if ((heldKeys & keys) != 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * XOR with 0xfffff builds the 20-bit complement of the mask, e.g. 224 gives 0xfff1f, and the
     * AND also drops any held bits above bit 19.
     */
    public static final void clearKeys(int keys)
    {
        heldKeys &= 0xfffff ^ keys;
    }

    /**
     * Reports whether any flag in the mask was held, then clears them all, so a second call in the
     * same frame returns false.
     */
    public static final boolean consumeKey(int keys)
    {
        boolean down = (heldKeys & keys) != 0;
        heldKeys &= 0xfffff ^ keys;
        return down;
    }

}
