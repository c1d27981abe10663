/*
 * Keeps a table of seven SoundPlayer slots, filled on demand and indexed by sound id, and tracks
 * which one is playing. initSounds must run first, because isLoaded and loadSound index the table
 * without a null check. playMusic stops the current sound, loads the new one and marks it pending;
 * it starts only when resumeMusic calls playSound.
 */
package game;

import javax.microedition.media.control.VolumeControl;

public final class SoundManager {
	private static SoundPlayer[] sounds;
	private static int soundCount;
	private static int pendingSound = -1;
	private static int currentSound = -1;
	private static boolean pendingLoop = false;

	public static boolean isLoaded(int index) {
		return sounds[index] != null;
	}

	public static void initSounds(int index) {
		soundCount = 7;
		sounds = new SoundPlayer[7];
	}

	public static void playMusic(int id, boolean loop) {
		if (Config.soundOn) {
			if (currentSound >= 0) {
				stopSound(currentSound);
			}

			loadSound(id, 0, 0);
			pendingSound = id;
			pendingLoop = loop;
		}
	}

	/**
	 * Sets volume 33 where a VolumeControl exists and loop count -1 for endless looping. Failures
	 * are swallowed, and currentSound is set even if start failed.
	 */
	private static boolean playSound(int id, boolean loop) {
		if (id >= 0 && id < soundCount && Config.soundOn && sounds[id] != null) {
			SoundPlayer sound = sounds[id];

			if (sound.player != null) {
				try {
					try {
						VolumeControl volume;
						if ((volume = (VolumeControl) sound.player.getControl("VolumeControl")) != null) {
							volume.setLevel(33);
						}
					} catch (Throwable ignored) {
					}

					if (loop) {
						sound.player.setLoopCount(-1);
					}

					sound.stopped = false;
					sound.player.start();
				} catch (Exception ignored) {
				}
			}

			currentSound = id;
		}

		return true;
	}

	public static void stopSound(int id) {
		if (id == currentSound) {
			currentSound = -1;
		}

		if (id >= 0 && id < soundCount && sounds != null && sounds[id] != null) {
			sounds[id].stop();
		}

	}

	public static void stopAllSounds() {
		currentSound = -1;

		for (int id = 0; id < soundCount; ++id) {
			stopSound(id);
		}

	}

	public static void resumeMusic() {
		if (pendingSound >= 0) {
			playSound(pendingSound, pendingLoop);
			pendingSound = -1;
		}

	}

	/**
	 * Returns 0 after creating and loading the slot, or 1 if the slot was already filled, so a
	 * loaded sound is not reloaded.
	 */
	public static int loadSound(int index, int unusedA, int unusedB) {
		String file = Config.soundFiles[index];
		if (sounds[index] == null) {
			sounds[index] = new SoundPlayer();
			sounds[index].load(file);
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Closes and nulls every player, so the next loadSound for that id builds a fresh SoundPlayer.
	 */
	public static int releaseSounds() {
		for (int id = 0; id < soundCount; ++id) {
			if (id == currentSound) {
				currentSound = -1;
			}

			if (sounds[id] != null) {
				stopSound(id);
				SoundPlayer sound = sounds[id];
				sound.stop();
				if (sound.player != null) {
					sound.player.close();
					sound.player = null;
				}

				sounds[id] = null;
			}
		}

		return 0;
	}
}
