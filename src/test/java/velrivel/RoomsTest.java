package velrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Play leads to the rooms, an open room to its ten levels, and a level starts from the grid. */
public class RoomsTest {

    @Test
    public void onAFreshStoreOnlyRoomOneOpensAndItsFirstLevelStarts() throws Exception {
        final GameCanvas canvas = Phone.toMenu();
        // Fire on the main menu opens the rooms (16).
        Phone.key(-5);
        assertEquals(16, canvas.state);
        // Rooms 2-4 are locked: select does nothing on them.
        int[] moves = {-4, -2, -3};
        for (int i = 0; i < moves.length; i++) {
            Phone.key(moves[i]);
            assertTrue(canvas.endScreen.menu.selectedIndex != 0);
            Phone.key(-5);
            assertEquals(16, canvas.state);
        }
        // Up from index 2 returns to 0.
        Phone.key(-1);
        assertEquals(0, canvas.endScreen.menu.selectedIndex);
        Phone.key(-5);
        assertEquals(8, canvas.state);
        // The grid shows its first page once stateCode reaches 12.
        Phone.waitFor("the grid's first page", new Phone.Check() {
            public boolean ok() { return canvas.levelGridScreen.stateCode == 12; }
        });
        // Level 2 is locked: fire on it keeps the grid.
        Phone.key(-4);
        assertEquals(1, canvas.levelGridScreen.selectedItem);
        Phone.key(-5);
        assertEquals(8, canvas.state);
        // Back returns to the rooms and Back again to the menu; the way in again reaches level 1.
        Phone.key(-7);
        assertEquals(16, canvas.state);
        Phone.key(-7);
        assertEquals(3, canvas.state);
        // Entering again through the rooms puts the grid back on level 1.
        Phone.key(-5);
        Phone.key(-5);
        assertEquals(8, canvas.state);
        assertEquals(0, canvas.levelGridScreen.selectedItem);
        Phone.key(-5);
        assertEquals(7, canvas.state);
        LevelScreen level = canvas.gameScreen;
        assertEquals(1, level.levelNumber);
        byte[][] map = LevelData.getLevelMap(1);
        for (int row = 0; row < map.length; row++) {
            for (int col = 0; col < map[row].length; col++) {
                // Only codes below 55 are compared. Higher codes need not stay in the live map.
                if (map[row][col] < 55) {
                    assertEquals(map[row][col], level.tileMap[row][col]);
                }
            }
        }
    }
}
