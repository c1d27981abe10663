/*
 * Hosts the game on a MIDP device: the constructor builds the GameCanvas and calls resumeRequest,
 * ignoring any startup throwable. startApp shows the canvas on the Display, pauseApp pauses it
 * before notifyPaused, and destroyApp drops it.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMIDlet extends MIDlet {
   private GameCanvas game;

    public MainMIDlet() {
       try {
           game = new GameCanvas(this);
           resumeRequest();
       } catch (NullPointerException e) {
       	// startup failures are ignored
       } catch (Throwable t) {
       	// startup failures are ignored
       }
    }
    public final void pauseApp() {
        game.pause();
        notifyPaused();
    }
    public final void startApp() {
    	game.display = Display.getDisplay(this);
        game.display.setCurrent(game);
    }
    public final void destroyApp(boolean unconditional) {
        game = null;
        notifyDestroyed();
    }
}
