package velrivel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps progress in record 1 of the record store "aqua". It holds 5 ints, 4 booleans, then the 5
 * by 10 grid row by row: 20 + 4 + 200 = 224 bytes.
 */
final class SaveData {

    int[] counters;
    private int cursor;
    boolean[] flags;
    private int rows;
    private int cols;
    int[][] grid;
    private boolean isNewRecord;

    /**
     * An empty store gets a zeroed record written; otherwise record 1 is read, and the store is
     * closed again even when that read fails. Exceptions are swallowed, and any field not read
     * keeps its zero default.
     */
    SaveData() {
        counters = new int[5];
        flags = new boolean[4];
        rows = 5;
        cols = 10;
        grid = new int[rows][cols];

        try {
            RecordStore store = RecordStore.openRecordStore("aqua", true);
            int count = store.getNumRecords();
            if (count <= 0) {
                store.closeRecordStore();
                clearData();
                saveRecord(true);
                return;
            } else {
                try {
                    deserialize(store.getRecord(1));
                } catch (Exception ex) {
                }
                store.closeRecordStore();
                return;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The write order must match deserialize. Returns null if writing fails, and saveRecord then
     * writes nothing.
     */
    private byte[] serialize() {
        byte[] dataBytes = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            for (cursor = 0; cursor < counters.length; cursor++) {
                dos.writeInt(counters[cursor]);
            }
            for (cursor = 0; cursor < flags.length; cursor++) {
                dos.writeBoolean(flags[cursor]);
            }
            for (cursor = 0; cursor < rows; cursor++)
            {
                for (int i = 0; i < cols; i++) {
                    dos.writeInt(grid[cursor][i]);
                }
            }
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

    /**
     * Reads in the order serialize writes. A short or bad record stops at the failing read, and
     * the fields after it keep their previous values.
     */
    private void deserialize(byte[] buf) {
        DataInputStream in = null;

        try {
            in = new DataInputStream(new ByteArrayInputStream(buf));

            for (int i = 0; i < counters.length; i++) {
                counters[i] = in.readInt();
            }

            for (int j = 0; j < flags.length; j++) {
                flags[j] = in.readBoolean();
            }

            for (int k = 0; k < rows; k++) {
                for (int l = 0; l < cols; l++) {
                    grid[k][l] = in.readInt();
                }
            }
        } catch (Exception exception) {
        } finally {
            try {
                in.close();
            } catch (Exception exception1) {
            }
        }
    }

    public final void save() {
        saveRecord(true);
    }

    /** Writes the data to record 1, adding that record if the store is still empty. */
    public final void saveRecord(boolean isNew) {
        try {
            // In a store that has never held a record, the first record added gets ID 1. That is
            // the ID setRecord and the constructor use.
            RecordStore store = RecordStore.openRecordStore("aqua", true);

            int count = store.getNumRecords();
            if (count <= 0) {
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

    /**
     * Zeroes everything; the constructor calls it before writing the first record.
     */
    private void clearData() {
        for (cursor = 0; cursor < counters.length; cursor++) {
            counters[cursor] = 0;
        }

        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }

        for (cursor = 0; cursor < rows; cursor++) {
            for (int j = 0; j < cols; j++) {
                grid[cursor][j] = 0;
            }
        }
    }
}
