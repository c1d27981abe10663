package game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** One sound: an MMAPI player made from a resource. */
public final class SoundPlayer {
	public Player player;
	public boolean stopped = true;

	/** Makes the player of file ("/name.mid"); no player when it cannot be made. */
	public void load(String file) {
		try {
			InputStream in = GameCanvas.openResource(file);
			player = Manager.createPlayer(in, file.endsWith(".wav") ? "audio/x-wav" : "audio/midi");
			player.prefetch();
		} catch (Exception e) {
			player = null;
		}
	}

	public void stop() {
		stopped = true;
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
		}
	}
}
