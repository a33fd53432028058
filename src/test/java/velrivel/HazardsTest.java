package velrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Walkers, chakras, guns, lasers and volcanoes end an attempt; levers and fans act. */
public class HazardsTest {

    /**
     * JUnit makes a new instance for each test. The first open of each test therefore starts from
     * a fresh store.
     */
    private GameCanvas canvas;

    /** Opens the level from the main menu, the level grid or a level, as a player would. */
    private LevelScreen open(int room, int level) throws Exception {
        if (canvas == null) {
            canvas = Phone.toMenu();
            // Every level of every room is unlocked by writing the progress directly.
            for (int i = 0; i < 4; i++) {
                canvas.progress.levelsFinished[i] = 9;
                canvas.progress.roomsFinished[i] = true;
            }
        }
        // Back from a level leads to its grid, and Back from the grid leads to the rooms. From the
        // main menu, fire leads there.
        if (canvas.state == 7) {
            Phone.key(-7);
        }
        if (canvas.state == 8) {
            Phone.key(-7);
        }
        if (canvas.state == 3) {
            Phone.key(-5);
        }
        // In the 2x2 grid, index / 2 is the row and index % 2 the column. The room screen keeps
        // its selection. One down or one right press relies on the keys wrapping within the grid.
        LevelPosition rooms = canvas.endScreen.menu;
        if (rooms.selectedIndex / 2 != room / 2) {
            Phone.key(-2);
        }
        if (rooms.selectedIndex % 2 != room % 2) {
            Phone.key(-4);
        }
        Phone.key(-5);
        // level counts from 1, selectedItem from 0. The loop relies on right wrapping past level
        // 10.
        while (canvas.levelGridScreen.selectedItem != level - 1) {
            Phone.key(-4);
        }
        Phone.key(-5);
        assertEquals(7, canvas.state);
        return canvas.gameScreen;
    }

    /**
     * Returns the first sprite of the type and fails the test when there is none.
     */
    private Sprite sprite(int type) {
        for (int i = 0; i < canvas.gameScreen.blocks.size(); i++) {
            Sprite s = (Sprite) canvas.gameScreen.blocks.elementAt(i);
            if (s.type == type) {
                return s;
            }
        }
        throw new AssertionError("no sprite of type " + type);
    }

    /** The last cell, {row, column}, of the live map that holds the code, or null. */
    private static int[] cellOf(LevelScreen level, int code) {
        // found is overwritten on every match, so the last one in row order wins.
        int[] found = null;
        for (int row = 0; row < level.mapRows; row++) {
            for (int col = 0; col < level.mapColumns; col++) {
                if (level.tileMap[row][col] == code) {
                    found = new int[] {row, col};
                }
            }
        }
        return found;
    }

    private void place(final int x, final int y) throws Exception {
        // Moving the Hopper on the event thread keeps the move between frames.
        Phone.run(new Runnable() { public void run() { canvas.gameScreen.player.placeAt(x, y); } });
    }

    private void placeOn(int type) throws Exception {
        Sprite s = sprite(type);
        place(s.posX, s.posY);
    }

    private void expectLoss(String what) throws Exception {
        Phone.waitFor(what + " ending the attempt", new Phone.Check() {
            // 13 is the loss and 9 the try-again board that follows it. Accepting either passes
            // even when the board shows before the first poll.
            public boolean ok() { return canvas.gameScreen.screenState == 13 || canvas.gameScreen.screenState == 9; }
        });
    }

    @Test
    public void touchingEnemiesOrBeingHitEndsTheAttempt() throws Exception {
        open(1, 9);
        placeOn(70);
        expectLoss("a walker");
        open(1, 9);
        placeOn(86);
        expectLoss("a chakra");
        // A gun shooting down hits the Hopper standing on the floor three tiles below it.
        open(3, 9);
        Sprite gun = sprite(80);
        // Tiles are 14 pixels, so 42 is three tiles.
        place(gun.posX, gun.posY + 42);
        expectLoss("a bullet");
        // The volcano's shot rises into the Hopper above it.
        open(2, 4);
        Sprite volcano = sprite(87);
        // 28 pixels is two tiles above the volcano.
        place(volcano.posX, volcano.posY - 28);
        expectLoss("a volcano's shot");
        // The laser beam runs between its two ends while it is on.
        int[] laser = cellOf(open(2, 1), 91);
        assertNotNull(laser);
        // Two tiles right of the last end cell in its row, which the beam must cross.
        place((laser[1] + 2) * 14, laser[0] * 14);
        expectLoss("a laser");
    }

    @Test
    public void aChakraBreaksTheBlocksInItsWay() throws Exception {
        final LevelScreen level = open(2, 3);
        final Sprite chakra = sprite(90);
        // Its tunnel runs from column 3 to 11 of row 10; it starts at column 7 going left.
        Phone.run(new Runnable() {
            public void run() {
                // Blocks (65) on both sides of its start at column 7. The chakra must turn back to
                // reach the second one.
                level.tileMap[10][4] = 65;
                level.tileMap[10][10] = 65;
            }
        });
        Phone.waitFor("the chakra breaking both blocks", new Phone.Check() {
            public boolean ok() { return level.tileMap[10][4] == 0 && level.tileMap[10][10] == 0; }
        });
        Phone.waitFor("the chakra passing the right one", new Phone.Check() {
            // Past 140 pixels is past column 10, where the right block stood.
            public boolean ok() { return chakra.posX > 10 * 14; }
        });
        // The other kind rises from row 10 of its shaft in column 8 up to the floor in row 7.
        final LevelScreen shaft = open(1, 9);
        Phone.run(new Runnable() { public void run() { shaft.tileMap[8][8] = 65; } });
        Phone.waitFor("the rising chakra breaking the block", new Phone.Check() {
            public boolean ok() { return shaft.tileMap[8][8] == 0; }
        });
    }

    @Test
    public void aLeverOpensItsDoorsAndAFanLiftsTheHopper() throws Exception {
        final LevelScreen level = open(1, 3);
        int[] door = cellOf(level, 73);
        assertNotNull(door);
        placeOn(101);
        Phone.waitFor("the doors turning into blocks", new Phone.Check() {
            public boolean ok() { return cellOf(level, 73) == null; }
        });
        // The door cell now holds a block.
        assertEquals(65, level.tileMap[door[0]][door[1]]);
        int[] fan = cellOf(open(1, 6), 93);
        assertNotNull(fan);
        // Two tiles above the fan. A lift counts once the Hopper is more than half a tile (7
        // pixels) higher.
        final int startY = (fan[0] - 2) * 14;
        place(fan[1] * 14, startY);
        Phone.waitFor("the air lifting the Hopper", new Phone.Check() {
            public boolean ok() { return level.player.posY < startY - 7; }
        });
    }
}
