/*
 * Persists five level counters, four room flags and a 5 by 10 table of best times in a single
 * record of the "aqua" record store. The record is a fixed sequence written by serialize and read
 * back by deserialize in the same order: 5 ints, 4 booleans, then 50 ints row by row, 224 bytes in
 * all. The constructor loads that record or creates a zeroed one, and save writes the current
 * values back.
 */
package velrivel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

final class SaveData {

    int[] levelsFinished;
    private int cursor;
    boolean[] roomsFinished;
    private int rows;
    private int cols;
    int[][] bestTimes;
    private boolean isNewRecord;

    /**
     * An empty store gets a zeroed record written; otherwise record 1 is read, and the store is
     * closed again even when that read fails. Exceptions are swallowed, and any field not read
     * keeps its zero default.
     */
    SaveData() {
        levelsFinished = new int[5];
        roomsFinished = new boolean[4];
        rows = 5;
        cols = 10;
        bestTimes = new int[rows][cols];

        try {
            RecordStore store = RecordStore.openRecordStore("aqua", true);
            if (store.getNumRecords() <= 0) {
                store.closeRecordStore();
                clearData();
                saveRecord(true);
                return;
            } else {
                try {
                    // MIDP record IDs start at 1, so record 1 is the first record saveRecord
                    // added.
                    deserialize(store.getRecord(1));
                } catch (Exception ex) {
                }
                store.closeRecordStore();
                return;
            }
        } catch (Exception ex) {
        }
    }

    private byte[] serialize() {
        byte[] dataBytes = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // cursor is a field reused as the loop counter here and in clearData.
            for (cursor = 0; cursor < levelsFinished.length; cursor++) {
                dos.writeInt(levelsFinished[cursor]);
            }
            for (cursor = 0; cursor < roomsFinished.length; cursor++) {
                dos.writeBoolean(roomsFinished[cursor]);
            }
            for (cursor = 0; cursor < rows; cursor++)
            {
                for (int i = 0; i < cols; i++) {
                    dos.writeInt(bestTimes[cursor][i]);
                }
            }
            // dataBytes is set only after every value is written, so a failed write returns null.
            dataBytes = baos.toByteArray();
        } catch (Exception ex) {
        } finally {
            try {
                dos.close();
            } catch (Exception ex) {
            }
            try {
                baos.close();
            } catch (Exception ex) {
            }
        }
        return dataBytes;
    }

    private void deserialize(byte[] buf) {
        DataInputStream in = null;

        try {
            in = new DataInputStream(new ByteArrayInputStream(buf));

            // Reads in exactly the order serialize writes. A short record stops at the first
            // failed read, and later fields keep the values they had.
            for (int i = 0; i < levelsFinished.length; i++) {
                levelsFinished[i] = in.readInt();
            }

            for (int j = 0; j < roomsFinished.length; j++) {
                roomsFinished[j] = in.readBoolean();
            }

            for (int k = 0; k < rows; k++) {
                for (int l = 0; l < cols; l++) {
                    bestTimes[k][l] = in.readInt();
                }
            }
        } catch (Exception ex) {
        } finally {
            try {
                in.close();
            } catch (Exception ex) {
            }
        }
    }

    public final void save() {
        saveRecord(true);
    }

    /** Writes the data to record 1, adding that record if the store is still empty. */
    public final void saveRecord(boolean isNew) {
        try {
            RecordStore store = RecordStore.openRecordStore("aqua", true);

            // An empty store gets the data as a new record, which becomes record 1; otherwise
            // record 1 is overwritten, so the store holds one record.
            if (store.getNumRecords() <= 0) {
                isNewRecord = true;
            } else {
                isNewRecord = false;
            }
            byte[] dataBytes = serialize();
            try {
                if (isNewRecord) {
                    store.addRecord(dataBytes, 0, dataBytes.length);
                } else {
                    store.setRecord(1, dataBytes, 0, dataBytes.length);
                }
            } catch (RecordStoreNotFoundException ex) {
            } catch (Exception ex) {
            }
            store.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    private void clearData() {
        // Zeroes every counter, flag and time; the constructor writes this state as the first
        // record of an empty store.
        for (cursor = 0; cursor < levelsFinished.length; cursor++) {
            levelsFinished[cursor] = 0;
        }

        for (int i = 0; i < roomsFinished.length; i++) {
            roomsFinished[i] = false;
        }

        for (cursor = 0; cursor < rows; cursor++) {
            for (int j = 0; j < cols; j++) {
                bestTimes[cursor][j] = 0;
            }
        }
    }
}
