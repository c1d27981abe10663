package game;

import javax.microedition.rms.RecordStore;

/** The saved game: one record in the record store, kept here as bytes that Config reads and writes. */
public final class SaveData {
	public static byte[] data;
	/** set when what is shown should be written back */
	static boolean dirty;

	/** Reads the record into data (true if there was one), or writes data to it. */
	public static boolean transfer(boolean read) {
		try {
			RecordStore store = RecordStore.openRecordStore("sports", true);
			try {
				if (read) {
					data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
					return data != null;
				} else if (store.getNumRecords() > 0) {
					store.setRecord(1, data, 0, data.length);
				} else {
					store.addRecord(data, 0, data.length);
				}
				return true;
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static void setDirty(boolean value) {
		dirty = value;
	}
}
