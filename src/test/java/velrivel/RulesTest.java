/*
 * Drives the game through Phone, which sends key codes and waits on the canvas, then checks the
 * state left in the canvas, its menu and grid screens, and SaveData. Every test but the time test
 * starts from the main menu, state 3.
 */
package velrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the screens rest on: menu and grid moves, paging, times, and the saved record. */
public class RulesTest {

    @Test
    public void menuWrapsIgnoresOtherKeysAndSoundTogglesItsLabel() throws Exception {
        GameCanvas canvas = Phone.toMenu();
        LevelPosition menu = canvas.selectScreen.menu;
        // Up from the first of four items wraps to the last, index 3, and down from there wraps
        // back to 0.
        Phone.key(-1);
        assertEquals(3, menu.selectedIndex);
        Phone.key(-2);
        assertEquals(0, menu.selectedIndex);
        Phone.key(-1);
        // Codes the menu does not handle, Integer.MIN_VALUE among them, leave both the state and
        // the selection as they were.
        Phone.key(12345);
        Phone.key(Integer.MIN_VALUE);
        assertEquals(3, canvas.state);
        assertEquals(3, menu.selectedIndex);
        // Select on item 3 flips the sound flag and relabels the item to offer the opposite
        // setting.
        Phone.key(-5);
        assertTrue(canvas.midlet.soundOn);
        assertEquals("Sound Off", canvas.selectScreen.items[3]);
        Phone.key(-5);
        assertFalse(canvas.midlet.soundOn);
        assertEquals("Sound On", canvas.selectScreen.items[3]);
    }

    @Test
    public void theGridPagesSixLevelsAtATimeAndWraps() throws Exception {
        final GameCanvas canvas = Phone.toMenu();
        // Nine finished levels give the grid ten cells, 0 to 9, so at 3 columns by 2 rows there is
        // a full page of six and a second page of four.
        canvas.progress.levelsFinished[0] = 9;
        Phone.key(-5);
        Phone.key(-5);
        GridMenu grid = canvas.levelGridScreen;
        Phone.waitFor("the grid's first page", new Phone.Check() {
            public boolean ok() { return canvas.levelGridScreen.stateCode == 12; }
        });
        assertEquals(3, grid.colsFit);
        assertEquals(2, grid.rowsFit);
        assertEquals(2, grid.pageCount);
        // Down from the second row climbs back to the first; right from a page's last cell turns
        // the page.
        Phone.key(-2);
        assertEquals(3, grid.selectedItem);
        Phone.key(-2);
        assertEquals(0, grid.selectedItem);
        // Six steps right from cell 0 pass cell 5, the first page's last, onto cell 6 of page 2,
        // whose range runs from 6 up to but not including 10.
        for (int i = 0; i < 6; i++) {
            Phone.key(-4);
        }
        assertEquals(6, grid.selectedItem);
        assertEquals(2, grid.pageNo);
        assertEquals(6, grid.pageStart);
        assertEquals(10, grid.pageEnd);
        // Up on the short last page drops to its last row; left from its first cell goes back.
        Phone.key(-1);
        assertEquals(9, grid.selectedItem);
        // Right from cell 9, the last cell of the last page, wraps to cell 0 on page 1.
        Phone.key(-4);
        assertEquals(0, grid.selectedItem);
        assertEquals(1, grid.pageNo);
        Phone.key(-3);
        assertEquals(9, grid.selectedItem);
        assertEquals(2, grid.pageNo);
    }

    @Test
    public void onANarrowPhoneDownOnTheShortLastPageKeepsTheColumn() throws Exception {
        final GameCanvas canvas = Phone.toMenu();
        canvas.progress.levelsFinished[0] = 9;
        // 96 pixels across fit 2 columns by 2 rows: pages of 4, 4 and 2 levels, the last one row.
        Phone.run(new Runnable() { public void run() { canvas.screenWidth = 96; } });
        Phone.key(-5);
        Phone.key(-5);
        GridMenu grid = canvas.levelGridScreen;
        Phone.waitFor("the grid's first page", new Phone.Check() {
            public boolean ok() { return canvas.levelGridScreen.stateCode == 12; }
        });
        assertEquals(2, grid.colsFit);
        Phone.key(-3);
        assertEquals(9, grid.selectedItem);
        Phone.key(-2);
        assertEquals(9, grid.selectedItem);
        Phone.key(-1);
        assertEquals(9, grid.selectedItem);
    }

    @Test
    public void timesShowAsMinutesAndSeconds() {
        // Seconds split into whole minutes and the rest, each padded to two digits: 754 gives 12
        // and 34.
        assertEquals("00:05", LevelScreen.formatTime(5));
        assertEquals("01:15", LevelScreen.formatTime(75));
        assertEquals("10:09", LevelScreen.formatTime(609));
        assertEquals("12:34", LevelScreen.formatTime(754));
    }

    @Test
    public void aShortRecordKeepsWhatItHoldsAndZerosTheRest() throws Exception {
        Phone.toMenu();
        // Phone.toMenu runs first so that record 1 exists for setRecord to overwrite.
        RecordStore store = RecordStore.openRecordStore("aqua", true);
        byte[] shortRecord = new byte[22];
        shortRecord[3] = 4;
        shortRecord[7] = 2;
        shortRecord[20] = 1;
        store.setRecord(1, shortRecord, 0, shortRecord.length);
        store.closeRecordStore();
        // Byte 3 comes back as levelsFinished[0], byte 7 as levelsFinished[1] and byte 20 as
        // roomsFinished[0], while bestTimes[1][0] reads as zero.
        SaveData data = new SaveData();
        assertEquals(4, data.levelsFinished[0]);
        assertEquals(2, data.levelsFinished[1]);
        assertTrue(data.roomsFinished[0]);
        assertFalse(data.roomsFinished[1]);
        assertEquals(0, data.bestTimes[1][0]);
    }
}
