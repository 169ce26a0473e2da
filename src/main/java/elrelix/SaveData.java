/*
 * Holds the persistent settings, three high scores and fifteen one-byte slots, and moves them to
 * and from a SaveStore as one record. save serializes the fields in a fixed order with
 * DataOutputStream. load reads the same order back. When the stored record marks an empty store,
 * load instead resets the fields to defaults and writes them out. The stream objects are fields
 * that each call replaces.
 */
package elrelix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SaveData {

	public int soundMode;
	public int startLevel;
	public int[] scores;
	public byte[] slots;
	public SaveStore store;
	public MainCanvas game;
	/**
	 * Holds the last record written or read: 5 ints of 4 bytes plus 15 bytes, 35 bytes in all.
	 */
	public byte[] data;

	public ByteArrayInputStream inputStream;
	public DataInputStream dataIn;
	public ByteArrayOutputStream outputBuffer;
	public DataOutputStream dataOut;

	/**
	 * These defaults differ from the ones load writes for an empty store: soundMode 0 and
	 * startLevel 1 here, against 1 and 0 there.
	 */
	public SaveData(MainCanvas game, String RMSKey) {
		this.game = game;
		store = new SaveStore(RMSKey);
		slots = new byte[15];
		scores = new int[3];

		// Defaults
		soundMode = 0;
		startLevel = 1;

		slots[0] = '-';
		slots[1] = '-';
		slots[2] = '-';
		slots[3] = '-';
		slots[4] = '-';
		slots[5] = '-';
		slots[6] = '-';
		slots[7] = '-';
		slots[8] = '-';
		slots[9] = '-';
		slots[10] = '-';
		slots[11] = '-';
		slots[12] = '-';
		slots[13] = '-';
		slots[14] = '-';

		scores[0] = scores[1] = scores[2] = 0;

	}

	public void save() {
		try {
			outputBuffer = null;
			dataOut = null;
			outputBuffer = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(outputBuffer);
			
			// The field order here is the record format, and load must read exactly the same
			// sequence of ints and then bytes.
			dataOut.writeInt(soundMode);
			dataOut.writeInt(startLevel);
			dataOut.writeInt(scores[0]);
			dataOut.writeInt(scores[1]);
			dataOut.writeInt(scores[2]);
			dataOut.writeByte(slots[0]);
			dataOut.writeByte(slots[1]);
			dataOut.writeByte(slots[2]);
			dataOut.writeByte(slots[3]);
			dataOut.writeByte(slots[4]);
			dataOut.writeByte(slots[5]);
			dataOut.writeByte(slots[6]);
			dataOut.writeByte(slots[7]);
			dataOut.writeByte(slots[8]);
			dataOut.writeByte(slots[9]);
			dataOut.writeByte(slots[10]);
			dataOut.writeByte(slots[11]);
			dataOut.writeByte(slots[12]);
			dataOut.writeByte(slots[13]);
			dataOut.writeByte(slots[14]);
			
			
			data = outputBuffer.toByteArray();
			store.save(data);
		} catch (Exception e) {
			// Failures are only logged, and the caller is not told.
			System.out.println("Error in writing values in rms " + e.toString());
		}

	}

	/**
	 * Reloads from storage first, which overwrites any unsaved values in memory. It returns true
	 * when the current HUD score beats at least one of the three stored scores; for example,
	 * stored scores 500, 300 and 100 with a score of 200 give true.
	 */
	public boolean hasNewRecord() {
		boolean newRecord = false;
		load();
		if (game.gameScene.hud.score > scores[0])
			newRecord = true;
		if (game.gameScene.hud.score > scores[1])
			newRecord = true;
		if (game.gameScene.hud.score > scores[2])
			newRecord = true;
		
		return newRecord;
	}

	public void load() {
		data = store.load();
		// A single byte or a leading -1 means nothing has been saved yet
		if (data.length == 1 || data[0] == -1) {

			// Defaults for an empty store, written back so that the next load finds a full record.
			soundMode = 1;
			startLevel = 0;
			scores[0] = 0;
			scores[1] = 0;
			scores[2] = 0;

			slots[0] = '-';
			slots[1] = '-';
			slots[2] = '-';
			slots[3] = '-';
			slots[4] = '-';
			slots[5] = '-';
			slots[6] = '-';
			slots[7] = '-';
			slots[8] = '-';
			slots[9] = '-';
			slots[10] = '-';
			slots[11] = '-';
			slots[12] = '-';
			slots[13] = '-';
			slots[14] = '-';

			try {
				outputBuffer = null;
				dataOut = null;
				outputBuffer = new ByteArrayOutputStream();
				dataOut = new DataOutputStream(outputBuffer);
				
				dataOut.writeInt(soundMode);
				dataOut.writeInt(startLevel);
				dataOut.writeInt(scores[0]);
				dataOut.writeInt(scores[1]);
				dataOut.writeInt(scores[2]);
				dataOut.writeByte(slots[0]);
				dataOut.writeByte(slots[1]);
				dataOut.writeByte(slots[2]);
				dataOut.writeByte(slots[3]);
				dataOut.writeByte(slots[4]);
				dataOut.writeByte(slots[5]);
				dataOut.writeByte(slots[6]);
				dataOut.writeByte(slots[7]);
				dataOut.writeByte(slots[8]);
				dataOut.writeByte(slots[9]);
				dataOut.writeByte(slots[10]);
				dataOut.writeByte(slots[11]);
				dataOut.writeByte(slots[12]);
				dataOut.writeByte(slots[13]);
				dataOut.writeByte(slots[14]);

				data = outputBuffer.toByteArray();
				store.save(data);
			} catch (Exception e) {
			}
		} else {
			try {
				inputStream = null;
				dataIn = null;
				inputStream = new ByteArrayInputStream(data);
				dataIn = new DataInputStream(inputStream);
				

				// Reads must stay in the order save writes. If the record is short, the fields
				// read before the failure keep their new values and the rest keep their old ones.
				soundMode = dataIn.readInt();
				startLevel = dataIn.readInt();
				scores[0] = dataIn.readInt();
				scores[1] = dataIn.readInt();
				scores[2] = dataIn.readInt();
				slots[0] = dataIn.readByte();
				slots[1] = dataIn.readByte();
				slots[2] = dataIn.readByte();
				slots[3] = dataIn.readByte();
				slots[4] = dataIn.readByte();
				slots[5] = dataIn.readByte();
				slots[6] = dataIn.readByte();
				slots[7] = dataIn.readByte();
				slots[8] = dataIn.readByte();
				slots[9] = dataIn.readByte();
				slots[10] = dataIn.readByte();
				slots[11] = dataIn.readByte();
				slots[12] = dataIn.readByte();
				slots[13] = dataIn.readByte();
				slots[14] = dataIn.readByte();

			} catch (Exception e) {
				System.out.println("Error in rms read " + e.toString());
			}
		}
	}
}
