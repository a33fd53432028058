package velrivel;

/**
 * The room screen, state 16: the four rooms as LevelPosition's 2x2 icon grid. Room k (1..3) is
 * open once progress.roomsFinished[k-1] is set, that is once level 10 of room k-1 is finished.
 */
final class EndScreen {

    GameCanvas game;
    LevelPosition menu;
    int centerX;
    int baseY;
    int spacing;

    EndScreen(GameCanvas game) {
        this.game = game;
    }

    /**
     * The list is made on the first call, once the room images are loaded, and keeps its
     * selection afterwards. centerX, baseY and spacing follow LevelPosition's grid: icons at x 27,
     * y 48, rows 22 * 2 + 3 pixels apart.
     */
    public final void show() {
        if (menu == null) {
            menu = new LevelPosition(game, 4, null);
        }
        centerX = 27 + menu.iconWidth / 2;
        baseY = 48 + game.heightOffset / 2;
        spacing = 22;
    }

    /**
     * show() must have run first, because menu stays null until then.
     */
    public final void handleCommand(int key) {
        menu.handleKey(key, 2);
        switch (key) {
            case -5:
            case -6:
                // Room 0 is always open. Room k reads the flag at k - 1, so fire on a locked room
                // leaves the state at 16.
                if (menu.selectedIndex == 0 || game.progress.roomsFinished[menu.selectedIndex - 1]) {
                    // The grid is set up before state 8 shows it.
                    game.levelGridScreen.init();
                    game.state = 8;
                }
                break;
            case -7:
                game.state = 3;
                break;
        }
    }
}
