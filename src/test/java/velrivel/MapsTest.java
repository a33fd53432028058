/*
 * Walks through the menus by key presses into each of the forty levels and checks the live level
 * screen against its room's map array. mapOf picks the data class by room index. checkLevel
 * compares the map's size and the positions of start tile 68 and exit tile 67 with the screen. All
 * rooms and levels are marked finished first, so every grid entry starts.
 */
package velrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Every level of every room starts from the grid with its own map, start and exit. */
public class MapsTest {

    /**
     * Room indexes 0 to 2 each have their own source. Any other value falls to the default branch,
     * so room 3 and anything larger read LevelLayouts.
     */
    static byte[][] mapOf(int room, int level) {
        switch (room) {
            case 0:
                return LevelData.getLevelMap(level);
            case 1:
                return BoardLayouts.getLayout(level);
            case 2:
                return LevelMaps.loadLevelMap(level);
            default:
                return LevelLayouts.getLayout(level);
        }
    }

    @Test
    public void eachLevelStartsAtItsStartTileWithItsExitInPlace() throws Exception {
        GameCanvas canvas = Phone.toMenu();
        for (int room = 0; room < 4; room++) {
            canvas.progress.levelsFinished[room] = 9;
            canvas.progress.roomsFinished[room] = true;
        }
        // The room screen keeps its selection: 0, then right to 1, down and left to 2, right to 3.
        int[][] roomKeys = {{}, {-4}, {-2, -3}, {-4}};
        for (int room = 0; room < 4; room++) {
            Phone.key(-5);
            for (int i = 0; i < roomKeys[room].length; i++) {
                Phone.key(roomKeys[room][i]);
            }
            Phone.key(-5);
            assertEquals(8, canvas.state);
            for (int level = 1; level <= 10; level++) {
                // The grid keeps its selection after Back from a level, so one right key moves
                // from level n to n+1; level 1 needs none.
                if (level > 1) {
                    Phone.key(-4);
                }
                Phone.key(-5);
                String where = "room " + (room + 1) + " level " + level;
                assertEquals(where, 7, canvas.state);
                checkLevel(canvas.gameScreen, mapOf(room, level), where);
                Phone.key(-7);
            }
            Phone.key(-7);
            Phone.key(-7);
            assertEquals(3, canvas.state);
        }
        // The fourth source returns null past level ten.
        assertNull(mapOf(3, 11));
    }

    private static void checkLevel(LevelScreen screen, byte[][] map, String where) {
        assertNotNull(where, map);
        assertEquals(where, map.length, screen.mapRows);
        assertEquals(where, map[0].length, screen.mapColumns);
        Sprite exit = null;
        for (int i = 0; i < screen.blocks.size(); i++) {
            Sprite s = (Sprite) screen.blocks.elementAt(i);
            if (s.type == 67) {
                exit = s;
            }
        }
        assertNotNull(where, exit);
        for (int row = 0; row < map.length; row++) {
            assertEquals(where, map[0].length, map[row].length);
            for (int col = 0; col < map[row].length; col++) {
                if (map[row][col] == 68) {
                    // Tiles are 14 pixels square, so a start tile at row 3, column 5 puts the
                    // Hopper's start at x 70, y 42.
                    assertEquals(where, col * 14, screen.player.startX);
                    assertEquals(where, row * 14, screen.player.startY);
                } else if (map[row][col] == 67) {
                    assertEquals(where, col * 14, exit.posX);
                    assertEquals(where, row * 14, exit.posY);
                }
            }
        }
    }
}
