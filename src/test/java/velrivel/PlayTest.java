package velrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A level played from the grid with the keys: walk and jump, lose, win, and saved progress. */
public class PlayTest {

    private GameCanvas canvas;

    /** From a fresh start, opens room 1's grid, moves the selection with the key and fires. */
    private LevelScreen startLevel(int moveKey, int moves, int counter) throws Exception {
        // Each start wipes the store. counter sets how many of room 1's levels are finished, so
        // level counter + 1 is open.
        canvas = Phone.toMenu();
        canvas.progress.levelsFinished[0] = counter;
        // Fire from the main menu opens the rooms with room 1 selected, and fire again opens its
        // grid.
        Phone.key(-5);
        Phone.key(-5);
        for (int i = 0; i < moves; i++) {
            Phone.key(moveKey);
        }
        Phone.key(-5);
        assertEquals(7, canvas.state);
        return canvas.gameScreen;
    }

    private Sprite spriteOfType(final int type) throws Exception {
        // Runs on the event thread and returns the last sprite of the type, or null.
        final Sprite[] found = new Sprite[1];
        Phone.run(new Runnable() {
            public void run() {
                for (int i = 0; i < canvas.gameScreen.blocks.size(); i++) {
                    Sprite s = (Sprite) canvas.gameScreen.blocks.elementAt(i);
                    if (s.type == type) {
                        found[0] = s;
                    }
                }
            }
        });
        return found[0];
    }

    private void placeHopper(final int x, final int y) throws Exception {
        Phone.run(new Runnable() { public void run() { canvas.gameScreen.player.placeAt(x, y); } });
    }

    private void waitForScreen(final int screenState) throws Exception {
        Phone.waitFor("screen state " + screenState, new Phone.Check() {
            public boolean ok() { return canvas.gameScreen.screenState == screenState; }
        });
    }

    @Test
    public void walkAndJumpMoveTheHopperAndTheClockRuns() throws Exception {
        final LevelScreen level = startLevel(-4, 0, 0);
        final Hopper hopper = level.player;
        // The Hopper starts at the top of its start tile and drops onto the floor below it.
        Phone.waitFor("the Hopper on the floor", new Phone.Check() {
            // state 0 is standing.
            public boolean ok() { return hopper.state == 0; }
        });
        final int startX = hopper.posX;
        final int groundY = hopper.posY;
        Phone.press(-4);
        Phone.waitFor("a walk to the right", new Phone.Check() {
            // One tile is 14 pixels.
            public boolean ok() { return hopper.posX >= startX + 14; }
        });
        Phone.release(-4);
        // Walking on the floor does not change the height.
        assertEquals(groundY, hopper.posY);
        Phone.press(-1);
        Phone.release(-1);
        Phone.waitFor("the jump's top", new Phone.Check() {
            // A jump rises at least one tile.
            public boolean ok() { return hopper.posY <= groundY - 14; }
        });
        Phone.waitFor("the landing", new Phone.Check() {
            public boolean ok() { return hopper.posY == groundY && hopper.state == 0; }
        });
        Phone.waitFor("the clock", new Phone.Check() {
            // The clock counts in whole steps from 0.
            public boolean ok() { return level.levelTime >= 1; }
        });
    }

    @Test
    public void aSpikeEndsTheAttemptAndTheTryAgainBoardRetriesOrLeaves() throws Exception {
        // counter 1 opens level 2, and one right press selects it.
        final LevelScreen level = startLevel(-4, 1, 1);
        assertEquals(2, level.levelNumber);
        Sprite spike = spriteOfType(56);
        // Half a tile above the spike. The loss (13) shows before the board (9).
        placeHopper(spike.posX, spike.posY - 7);
        waitForScreen(13);
        waitForScreen(9);
        // Retry is selected first; fire starts the level again at its start.
        assertEquals(1, level.selectedButton);
        Phone.key(-5);
        assertEquals(7, level.screenState);
        assertEquals(level.player.startX, level.player.posX);
        // Falling below the map ends the attempt too; menu then leads to the main menu.
        placeHopper(level.player.posX, level.mapRows * level.tileHeight + 14);
        waitForScreen(9);
        // Right moves from retry (1) to menu (0).
        Phone.key(-4);
        assertEquals(0, level.selectedButton);
        Phone.key(-5);
        assertEquals(3, canvas.state);
    }

    @Test
    public void blockModeCarriedPastTheMapsEdgeLeavesTheLevelRunning() throws Exception {
        final LevelScreen level = startLevel(-4, 2, 2);
        assertEquals(3, level.levelNumber);
        // Where walking left from the start passes: on the block at row 6, column 8, off the grid.
        placeHopper(119, 6 * 14 - level.player.spriteHeight);
        Phone.waitFor("the Hopper standing", new Phone.Check() {
            public boolean ok() { return level.player.state == 0; }
        });
        // Down and right together: block mode slides the Hopper out over the right edge.
        Phone.run(new Runnable() { public void run() { canvas.keyPressed(-2); canvas.keyPressed(-4); } });
        waitForScreen(9);
    }

    @Test
    public void reachingTheExitSavesProgressAndBestTimeAndOffersTheNextLevel() throws Exception {
        final LevelScreen level = startLevel(-4, 0, 0);
        Phone.waitFor("the clock", new Phone.Check() {
            public boolean ok() { return level.levelTime >= 1; }
        });
        Sprite exit = spriteOfType(67);
        placeHopper(exit.posX, exit.posY);
        // 17 shows before the winning board, 10.
        waitForScreen(17);
        waitForScreen(10);
        // Level 1 of room 1 is now counted as finished.
        assertEquals(1, canvas.progress.levelsFinished[0]);
        // Read at [1][0] for level 1 of room 1.
        int best = canvas.progress.bestTimes[1][0];
        // At least 1 because the clock was seen to tick, and at most the time now shown.
        assertTrue(best >= 1 && best <= level.levelTime);
        // Next is selected; right soft key instead goes back to the grid, where level 2 is open.
        assertEquals(2, level.selectedButton);
        Phone.key(-7);
        assertEquals(8, canvas.state);
        Phone.key(-4);
        Phone.key(-5);
        assertEquals(7, canvas.state);
        assertEquals(2, level.levelNumber);

        // The record store keeps it all when the MIDlet starts again.
        GameCanvas again = Phone.start(false);
        assertEquals(1, again.progress.levelsFinished[0]);
        assertEquals(best, again.progress.bestTimes[1][0]);
    }

    @Test
    public void finishingLevelTenOpensTheNextRoomAndItsBoardHasNoNext() throws Exception {
        // With counter 9, level 10 is open. Left from level 1 wraps to it.
        final LevelScreen level = startLevel(-3, 1, 9);
        assertEquals(10, level.levelNumber);
        Sprite exit = spriteOfType(67);
        placeHopper(exit.posX, exit.posY);
        waitForScreen(10);
        // The room flag is read after a short pause rather than polled.
        Thread.sleep(300);
        assertTrue(canvas.progress.roomsFinished[0]);
        // Two buttons: right from retry wraps to menu; the left soft key there opens the grid on
        // level 10, and Back leads to the rooms, where room 2 now opens.
        assertEquals(1, level.selectedButton);
        Phone.key(-4);
        assertEquals(0, level.selectedButton);
        // The left soft key leads to the grid with level 10 (index 9) selected.
        Phone.key(-6);
        assertEquals(8, canvas.state);
        assertEquals(9, canvas.levelGridScreen.selectedItem);
        // Back to the rooms, right to room 2, then fire. Reaching the grid proves room 2 is open.
        Phone.key(-7);
        Phone.key(-4);
        Phone.key(-5);
        assertEquals(8, canvas.state);
        assertEquals(1, canvas.endScreen.menu.selectedIndex);
    }
}
