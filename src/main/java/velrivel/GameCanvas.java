/*
 * Runs a full-screen game on a MIDP Canvas, where one integer, state, decides which screen is
 * drawn, which object receives key and pointer input, and what each periodic update does. The
 * splash, main menu, list, level grid, level play and room menu objects are built once in the
 * constructor, each given this canvas. run() re-queues itself through Display.callSerially, allows
 * at most one update per 50 ms, advances the active screen, and in state 7 runs the whole level
 * simulation before asking for repaint(). paint() then draws what the update left, and frameReady
 * keeps the player hidden until an update has finished.
 */
package velrivel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so run() can be passed to Display.callSerially; as CommandListener it only
 * receives the Back command, which is added only when touchEnabled is true at construction.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener
{
    /**
     * Owning MIDlet, used for sound_play and sound_stop and to reach the Display that schedules
     * run().
     */
    public Zombie_clash midlet;
    /**
     * Started at most once, on the first showNotify; its single run() call queues the next tick
     * with callSerially, so later ticks run on the display's event thread.
     */
    private Thread thread;
    /**
     * True after showNotify and false after hideNotify; when false and not paused, run() waits on
     * this object's monitor instead of updating.
     */
    private boolean running;
    /**
     * Set by hideNotify so run() returns at once, before the frame timing check.
     */
    boolean paused;
    /**
     * currentTime and lastFrameTime come from System.currentTimeMillis; run() updates only when
     * their difference reaches frameInterval.
     */
    private long currentTime;
    private long lastFrameTime;
    /**
     * Minimum milliseconds between updates, set to 50 in the constructor, which allows at most 20
     * updates per second.
     */
    private long frameInterval;
    /**
     * Set by drags (list scrolling, menu sliding, grid swiping) so the following pointerReleased
     * fires neither a soft button nor a tap selection; every pointerPressed clears it.
     */
    boolean pointerBlocked;
    /**
     * Gates every pointer handler, the Back command, and whether the left soft button is drawn on
     * menus and the grid; the constructor sets it to false.
     */
    boolean touchEnabled;
    private Command backCommand;
    private Image selectionNormalImage;
    private Image levelImage;
    private Image levelSelectionImage;
    private Image resetNormalImage;
    private Image resetClickImage;
    Image roomSelectImage;
    private Image selectionClickImage;
    private Image backNormalImage;
    private Image backClickImage;
    Image menuBgImage;
    private Image levelRoomImage;
    Image buttonSelectImage;
    Image buttonUnselectImage;
    Image nameImage;
    Image roomLockImage;
    Image iceStoneImage;
    Image brickZoneImage;
    Image factoryImage;
    Image jungleImage;
    private int topOffset;
    /**
     * Top y of the title image drawn by drawBackground.
     */
    private int nameY;
    /**
     * Horizontal distance of the soft-button centres from the side edges; twice it is the width of
     * their touch zones and three times it is the zone height.
     */
    int buttonMargin;
    /**
     * Vertical distance of the soft-button centres above the bottom of the logical screen.
     */
    private int buttonMarginY;
    /**
     * Held state of the left and right soft keys: drawButtons draws the highlighted art while set,
     * and keyReleased and pointerReleased clear both.
     */
    private boolean selectPressed;
    private boolean backPressed;
    /**
     * Selects the active screen: 0 and 2 splash, 1 and 4 to 6 listScreen, 3 selectScreen, 7
     * gameScreen, 8 levelGridScreen, 16 endScreen; paint, run and all input handlers switch on it.
     */
    int state;
    /**
     * Logical size, clamped to at most 128x160 in the constructor; layout uses these rather than
     * getWidth and getHeight.
     */
    int screenWidth;
    int screenHeight;
    /**
     * screenHeight minus 160, so 0 once the height is clamped and negative on shorter displays.
     */
    int heightOffset;
    /**
     * Shared random source; the level update draws debris speeds from it.
     */
    BoundedRandom random;
    private SplashScreen splashScreen;
    MainMenu selectScreen;
    ListScreen listScreen;
    GridMenu levelGridScreen;
    LevelScreen gameScreen;
    /**
     * Save data; the room menu reads roomsFinished to decide which room icons get a lock.
     */
    SaveData progress;
    EndScreen endScreen;

    /**
     * Called when the canvas becomes visible: clears paused, sets running, starts the update loop
     * on first use, and wakes a run() that is waiting on this monitor.
     */
    public final void showNotify()
    {
        if (paused) {
            paused = false;
        }
        running = true;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
        synchronized (this) {
            // Releases a run() that is blocked in wait(0) because running was false.
            notify();
        }
    }

    /**
     * Called when the canvas is hidden; paused makes every run() return before any work, and the
     * midlet stops its sound.
     */
    public final void hideNotify()
    {
        paused = true;
        running = false;
        midlet.sound_stop();
    }

    /**
     * Sets the logical size and layout constants, creates the shared helpers and every screen
     * object with this canvas, and loads images; the loop itself does not start until showNotify.
     */
    public GameCanvas(final Zombie_clash midlet)
    {
        running = false;
        pointerBlocked = false;
        touchEnabled = false;
        selectPressed = false;
        backPressed = false;
        // Full-screen mode is set before getWidth and getHeight are read, since the size MIDP
        // reports may change with it.
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        // Clamping keeps all layout within 128x160: a 240x320 display yields 128x160, and paint
        // fills the surplus with a dark colour.
        if (this.screenWidth > 128) {
            this.screenWidth = 128;
        }
        if (this.screenHeight > 160) {
            this.screenHeight = 160;
        }
        // Example: a height of 128 stays below the clamp, so heightOffset becomes -32; any height
        // of 160 or more gives 0.
        this.heightOffset = this.screenHeight - 160;
        this.topOffset = 0;
        this.nameY = 5;
        this.buttonMargin = 15;
        this.buttonMarginY = 15;
        GameUtils.gap = 10;

        // Updates are spaced at least 50 ms apart, and both timestamps start at the current time
        // so the first update waits a full interval.
        this.frameInterval = 50L;
        this.lastFrameTime = System.currentTimeMillis();
        this.currentTime = this.lastFrameTime;
        // Whatever the pointer queries report, touchEnabled is set false just below, so the Back
        // command is not added and every pointer handler returns at once.
        if (this.hasPointerEvents()) {
            this.hasPointerMotionEvents();
        }
        this.touchEnabled = false;
        this.state = 0;

        if (this.touchEnabled) {
            this.backCommand = new Command("Back", Command.BACK, 1);
            this.addCommand(this.backCommand);
            this.setCommandListener(this);
        }
        // Random, GameUtils and SaveData are set up before any screen object is constructed with
        // this canvas.
        this.random = new BoundedRandom(this);
        GameUtils.init();
        this.progress = new SaveData();
        this.splashScreen = new SplashScreen(this);

        // Each splash image loads only while its field is null; a failed load is ignored and
        // leaves the field null, which paint checks before drawing the logo or splash.
        try {
            if (splashScreen.logoImage == null) {
                splashScreen.logoImage = Image.createImage("/logo.png");
            }
        }
        catch (Exception ex) {}
        try {
            if (splashScreen.splashImage == null) {
                splashScreen.splashImage = Image.createImage("/splash.jpg");
            }
        }
        catch (Exception ex) {}
        try {
            if (splashScreen.nameImage == null) {
                splashScreen.nameImage = Image.createImage("/name.png");
            }
        }
        catch (Exception ex) {}
        // All screen objects receive this canvas; loadImages() runs after them, so its images are
        // still null while the screens are constructed.
        this.selectScreen = new MainMenu(this);
        this.listScreen = new ListScreen(this);
        this.levelGridScreen = new GridMenu(this);
        this.gameScreen = new LevelScreen(this);
        this.endScreen = new EndScreen(this);
        this.loadImages();
    }

    /**
     * Routes the Back command into the right soft-key path, keyReleased(-7), which clears the
     * pressed flags and dispatches to the current screen.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.backCommand) {
            this.keyReleased(-7);
        }
    }

    /**
     * Loads the shared menu and button images. Each block checks its field for null first, so a
     * repeated call only retries images that are still null; every exception is caught per block,
     * leaving that field null. Where one block loads two images, the check looks only at the first
     * field, so after the first has loaded the second is not tried again.
     */
    public final void loadImages()
    {
        try {
            if (this.levelImage == null) {
                this.levelImage = Image.createImage("/lvl_1.png");
                this.levelSelectionImage = Image.createImage("/lvl_selection.png");
            }
        }
        catch (Exception ex) {}
        try {
            if (this.resetNormalImage == null) {
                this.resetNormalImage = Image.createImage("/btn_reset_nor.png");
                this.resetClickImage = Image.createImage("/btn_reset_click.png");
            }
        }
        catch (Exception ex) {}
        try {
            if (this.selectionNormalImage == null) {
                this.selectionNormalImage = Image.createImage("/btn_selction_nor.png");
            }
        }
        catch (Exception ex) {}
        try {
            if (this.selectionClickImage == null) {
                this.selectionClickImage = Image.createImage("/btn_selction_click.png");
            }
        }
        catch (Exception ex) {}
        // These blocks print the stack trace when a load fails; the others fail silently.
        try {
            if (this.roomLockImage == null) {
                this.roomLockImage = Image.createImage("/roomlock.png");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (this.iceStoneImage == null) {
                this.iceStoneImage = Image.createImage("/iceystone.png");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (this.jungleImage == null) {
                this.jungleImage = Image.createImage("/jungle.png");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (this.roomSelectImage == null) {
                this.roomSelectImage = Image.createImage("/room_sel.png");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (this.factoryImage == null) {
                this.factoryImage = Image.createImage("/factory.png");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (this.brickZoneImage == null) {
                this.brickZoneImage = Image.createImage("/brickzone.png");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (this.backNormalImage == null) {
                this.backNormalImage = Image.createImage("/btn_back_nor.png");
            }
        }
        catch (Exception ex) {}
        try {
            if (this.backClickImage == null) {
                this.backClickImage = Image.createImage("/btn_back_click.png");
            }
        }
        catch (Exception ex) {}
        try {
            if (this.buttonSelectImage == null) {
                this.buttonSelectImage = Image.createImage("/button_select.png");
            }
        }
        catch (Exception ex) {}
        try {
            if (this.buttonUnselectImage == null) {
                this.buttonUnselectImage = Image.createImage("/button_unselect.png");
            }
        }
        catch (Exception ex) {}
        try {
            if (this.menuBgImage == null) {
                // levelRoomImage is the background drawBackground uses in state 8, in place of
                // menuBgImage.
                this.menuBgImage = Image.createImage("/menu_bg.jpg");
                this.levelRoomImage = Image.createImage("/levelroom.jpg");
            }
        }
        catch (Exception ex) {}
        try {
            if (this.nameImage == null) {
                this.nameImage = Image.createImage("/name.png");
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Draws nothing at all, not even the title, while menuBgImage is null. Otherwise the chosen
     * background is centred on the logical screen, and the title image is drawn at x 0, y nameY.
     */
    private void drawBackground(final Graphics graphics) {
        if (this.menuBgImage != null) {
            if (this.state == 8) {
                graphics.drawImage(this.levelRoomImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            else {
                graphics.drawImage(this.menuBgImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (this.nameImage != null) {
                graphics.drawImage(this.nameImage, 0, this.nameY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws the left (selection or reset) and right (Back) soft-button art. s and s2 are compared
     * with ==, which matches because callers pass the literals "Select" and "Back" and Java
     * interns literals; null or any other string skips that button. On 128x160 the left button is
     * centred at (15, 145) and the right at (113, 145).
     */
    private void drawButtons(final Graphics graphics, final String s, final String s2)
    {
        try {
            if (s == "Select") {
                // While the key is held, the highlight frame is drawn over the base button and the
                // label sits a few pixels up and to the left of the centre.
                if (this.selectPressed) {
                    graphics.drawImage(this.levelImage, this.buttonMargin, this.screenHeight - this.buttonMarginY, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(this.levelSelectionImage, this.buttonMargin, this.screenHeight - this.buttonMarginY, Graphics.HCENTER | Graphics.VCENTER);
                    // In level play (state 7) the left button shows the reset label instead of the
                    // selection label.
                    if (this.state == 7) {
                        graphics.drawImage(this.resetClickImage, this.buttonMargin - 3, this.screenHeight - this.buttonMarginY - 3, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    else {
                        graphics.drawImage(this.selectionClickImage, this.buttonMargin - 6, this.screenHeight - this.buttonMarginY - 3, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                else {
                    graphics.drawImage(this.levelImage, this.buttonMargin, this.screenHeight - this.buttonMarginY, Graphics.HCENTER | Graphics.VCENTER);
                    if (this.state == 7) {
                        graphics.drawImage(this.resetNormalImage, this.buttonMargin - 3, this.screenHeight - this.buttonMarginY - 3, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    else {
                        graphics.drawImage(this.selectionNormalImage, this.buttonMargin - 6, this.screenHeight - this.buttonMarginY - 3, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
        }
        catch (Exception ex) {}
        // A null image makes drawImage throw NullPointerException; each button's catch lets the
        // other button and the rest of paint continue.
        try {
            if (s2 == "Back") {
                if (this.backPressed) {
                    graphics.drawImage(this.levelImage, this.screenWidth - this.buttonMargin, this.screenHeight - this.buttonMarginY, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(this.levelSelectionImage, this.screenWidth - this.buttonMargin, this.screenHeight - this.buttonMarginY, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(this.backClickImage, this.screenWidth - this.buttonMargin - 3, this.screenHeight - this.buttonMarginY - 3, Graphics.HCENTER | Graphics.VCENTER);
                }
                else {
                    graphics.drawImage(this.levelImage, this.screenWidth - this.buttonMargin, this.screenHeight - this.buttonMarginY, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(this.backNormalImage, this.screenWidth - this.buttonMargin - 3, this.screenHeight - this.buttonMarginY - 3, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Draws the screen for the current state. The whole physical canvas is filled near-black first
     * and then the logical area white, so on displays larger than 128x160 the surplus stays dark.
     * Each state then draws its background, soft buttons and content; a state with no case shows
     * only the white area.
     */
    public final void paint(final Graphics graphics)
    {
        graphics.setColor(2, 2, 2);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        switch (this.state) {
            // The inner switch reads splashScreen.game.state: 0 covers the background with white
            // and centres the logo, 2 centres the splash image over the background.
            case 0:
            case 2: {
                this.drawBackground(graphics);
                switch (splashScreen.game.state) {
                    case 0: {
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, splashScreen.game.screenWidth, splashScreen.game.screenHeight);
                        if (splashScreen.logoImage != null) {
                            graphics.drawImage(splashScreen.logoImage, splashScreen.game.screenWidth / 2, splashScreen.game.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        break;
                    }
                    case 2: {
                        if (splashScreen.splashImage != null) {
                            graphics.drawImage(splashScreen.splashImage, splashScreen.game.screenWidth / 2, splashScreen.game.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        break;
                    }
                }
                return;
            }
            // listScreen paints after the buttons, so it draws over them wherever they overlap.
            case 1:
            case 4: {
                this.drawBackground(graphics);
                this.drawButtons(graphics, "Select", "Back");
                this.listScreen.paint(graphics);
                break;
            }
            // Level grid: the left button is drawn only without touch, and the grid and page dots
            // appear only while stateCode is 12.
            case 8: {
                this.drawBackground(graphics);
                if (!this.touchEnabled) {
                    this.drawButtons(graphics, "Select", "Back");
                }
                else {
                    this.drawButtons(graphics, null, "Back");
                }
                if (levelGridScreen.stateCode == 12) {
                    try {
                        // A page drag also draws the neighbouring page, at offset -1 or 1, while
                        // scrollOffset points toward it and that page exists.
                        for (int page = 1; page <= levelGridScreen.pageCount; ++page) {
                            if (levelGridScreen.scrollOffset < 0 && levelGridScreen.pageNo != 1 && page == levelGridScreen.pageNo - 1) {
                                // The previous page covers the rowsFit * colsPerPage items ending
                                // at pageStart; the last paint argument places a page left (-1),
                                // centred (0) or right (1).
                                levelGridScreen.paint(graphics, levelGridScreen.pageStart - levelGridScreen.rowsFit * levelGridScreen.colsPerPage, levelGridScreen.pageStart, -1);
                            }
                            if (page == levelGridScreen.pageNo) {
                                levelGridScreen.paint(graphics, levelGridScreen.pageStart, levelGridScreen.pageEnd, 0);
                            }
                            if (levelGridScreen.scrollOffset > 0 && levelGridScreen.pageNo != levelGridScreen.pageCount && page == levelGridScreen.pageNo + 1) {
                                // The next page is the current item range shifted forward by
                                // itemsPerPage.
                                levelGridScreen.paint(graphics, levelGridScreen.pageStart + levelGridScreen.itemsPerPage, levelGridScreen.pageEnd + levelGridScreen.itemsPerPage, 1);
                            }
                            // page indicator dots sit below the grid, or at the bottom margin if that is lower
                            int dotsY;
                            // Example: with screenHeight 160, bottomMargin 20 and dotSize 6 the
                            // bottom position is 134; with gridTop 30, cellH 20, gapY 4 and
                            // rowsFit 4 the grid ends at 126, so the dots are drawn at 134.
                            if (levelGridScreen.game.screenHeight - levelGridScreen.bottomMargin - levelGridScreen.dotSize > levelGridScreen.gridTop + (levelGridScreen.cellH + levelGridScreen.gapY) * levelGridScreen.rowsFit) {
                                dotsY = levelGridScreen.game.screenHeight - levelGridScreen.bottomMargin - levelGridScreen.dotSize;
                            }
                            else {
                                dotsY = levelGridScreen.gridTop + (levelGridScreen.cellH + levelGridScreen.gapY) * levelGridScreen.rowsFit;
                            }
                            // No dots are drawn for a single page. The row is centred: with
                            // screenWidth 128, 3 pages, dotGap 4 and dotSize 6 the row is 30 wide
                            // and starts at x 49, giving dots at 49, 59 and 69. The current page's
                            // dot is near-black and the others red.
                            for (int dot = 0; dot < levelGridScreen.pageCount && levelGridScreen.pageCount != 1; ++dot) {
                                if (dot + 1 == levelGridScreen.pageNo) {
                                    graphics.setColor(1, 1, 1);
                                }
                                else {
                                    graphics.setColor(255, 2, 25);
                                }
                                // Corner arcs of dotSize/2 on a dotSize square make each dot a
                                // circle.
                                graphics.fillRoundRect(dot * (levelGridScreen.dotGap + levelGridScreen.dotSize) + (levelGridScreen.game.screenWidth - levelGridScreen.pageCount * (levelGridScreen.dotGap + levelGridScreen.dotSize)) / 2, dotsY, levelGridScreen.dotSize, levelGridScreen.dotSize, levelGridScreen.dotSize / 2, levelGridScreen.dotSize / 2);
                            }
                        }
                    }
                    catch (Exception ex) {}
                }
                return;
            }
            // Main menu: same background and soft-button rules as the grid, then the menu items on
            // top.
            case 3: {
                this.drawBackground(graphics);
                if (!this.touchEnabled) {
                    this.drawButtons(graphics, "Select", "Back");
                }
                else {
                    this.drawButtons(graphics, null, "Back");
                }
                this.selectScreen.paint(graphics);
                return;
            }
            // These list states offer only Back.
            case 5:
            case 6: {
                this.drawBackground(graphics);
                this.drawButtons(graphics, null, "Back");
                this.listScreen.paint(graphics);
                return;
            }
            // Level play. All level layers sit inside one try, so an exception stops the remaining
            // layers but the soft buttons below still draw while screenState is 7. Order:
            // background, blocks, tiles, air beams, lasers, player, effects, falling items, then
            // the overlay for screenState.
            case 7: {
                try {
                    // The room chosen in endScreen's menu (selectedIndex 0 to 3) picks one of four
                    // backgrounds. It is drawn at scrollX / 2, so it moves half as fast as the
                    // tiles: scrollX -40 shifts it 20 px left.
                    switch (gameScreen.game.endScreen.menu.selectedIndex + 1) {
                        case 1: {
                            graphics.drawImage(gameScreen.bg1Image, gameScreen.scrollX / 2, 0, 0);
                            break;
                        }
                        case 2: {
                            graphics.drawImage(gameScreen.bg2Image, gameScreen.scrollX / 2, 0, 0);
                            break;
                        }
                        case 3: {
                            graphics.drawImage(gameScreen.bg3Image, gameScreen.scrollX / 2, 0, 0);
                            break;
                        }
                        case 4: {
                            graphics.drawImage(gameScreen.bg4Image, gameScreen.scrollX / 2, 0, 0);
                            break;
                        }
                    }
                    // Blocks paint from the last element to the first, the same back-to-front
                    // order run() uses when scanning them.
                    for (int size = gameScreen.blocks.size(); size > 0; size--) {
                        ((Sprite)gameScreen.blocks.elementAt(size - 1)).paint(graphics);
                    }
                    // visibleColumns is kept on gameScreen because run() reads it when a carrying
                    // block scrolls the view.
                    gameScreen.visibleColumns = gameScreen.game.screenWidth / gameScreen.tileWidth + 2;
                    // q * d + r with q = n / d and r = n % d equals n, so offset is |scrollX|.
                    // With scrollX -40 and tileWidth 16, firstVisibleColumn is 2 and column 2 is
                    // drawn at 32 - 40 = -8.
                    final int offset = Math.abs(gameScreen.scrollX) / gameScreen.tileWidth * gameScreen.tileWidth + Math.abs(gameScreen.scrollX) % gameScreen.tileWidth;
                    gameScreen.firstVisibleColumn = Math.abs(gameScreen.scrollX) / gameScreen.tileWidth;
                    // If the visible columns run past the map's last column, the index exception
                    // ends the tile loop and is swallowed, leaving the tiles drawn so far.
                    try {
                        // Only the visible columns are drawn, visibleColumns of them starting at
                        // firstVisibleColumn. visibleColumns is the screen width in tiles plus 2,
                        // to cover partly visible tiles at both edges.
                        for (int column = gameScreen.firstVisibleColumn; column < gameScreen.firstVisibleColumn + gameScreen.visibleColumns; ++column) {
                            for (int row = 0; row < gameScreen.mapRows; ++row) {
                                // A non-zero tile value v picks cell (v-1) % 6 across and (v-1) /
                                // 6 down in a six-column sheet: v 8 gives column 1, row 1, so the
                                // source is (tileWidth, tileHeight). Value 0 is empty and skipped.
                                if (gameScreen.tileMap[row][column] != 0) {
                                    gameScreen.game.drawClippedImage(graphics, gameScreen.mapTileImage, gameScreen.tileWidth, gameScreen.tileHeight, column * gameScreen.tileWidth - offset, row * gameScreen.tileHeight + gameScreen.scrollY, (gameScreen.tileMap[row][column] - 1) % 6 * gameScreen.tileWidth, (gameScreen.tileMap[row][column] - 1) / 6 * gameScreen.tileHeight);
                                }
                            }
                        }
                    }
                    catch (Exception ex) {}
                    // run() rebuilds the air beam sprites each update, so this draws the beams
                    // found by the last update.
                    for (int size = gameScreen.airBeams.size(); size > 0; size--) {
                        ((Sprite)gameScreen.airBeams.elementAt(size - 1)).paint(graphics);
                    }
                    // Beams are drawn only in the half of the laser cycle where lasersOn is true;
                    // run() uses the same flag for its hit test.
                    if (gameScreen.lasersOn) {
                        if (gameScreen.tileMap != null) {
                            for (int column = 0; column < gameScreen.mapColumns; ++column) {
                                for (int row = 0; row < gameScreen.mapRows; ++row) {
                                    switch (gameScreen.tileMap[row][column]) {
                                        case 91: {
                                            // laser beam runs from tile 91 up to the next tile 92 in the row
                                            for (int beam = column; beam < gameScreen.mapColumns && gameScreen.tileMap[row][beam + 1] != 92; ++beam) {
                                                // beamPieces counts drawn beam pieces, not frames.
                                                // It switches the beam image every 20 pieces and
                                                // resets after 41.
                                                if (gameScreen.beamPieces < 20) {
                                                    // Each beam piece is drawn one column right of the
                                                    // current index, offset by scrollX and scrollY like
                                                    // the map tiles.
                                                    graphics.drawImage(gameScreen.lagerImage1, (beam + 1) * gameScreen.tileWidth + gameScreen.scrollX, row * gameScreen.tileHeight + gameScreen.scrollY, 0);
                                                    ++gameScreen.beamPieces;
                                                }
                                                else if (gameScreen.beamPieces < 40) {
                                                    graphics.drawImage(gameScreen.lagerImage2, (beam + 1) * gameScreen.tileWidth + gameScreen.scrollX, row * gameScreen.tileHeight + gameScreen.scrollY, 0);
                                                    ++gameScreen.beamPieces;
                                                }
                                                else {
                                                    graphics.drawImage(gameScreen.lagerImage1, (beam + 1) * gameScreen.tileWidth + gameScreen.scrollX, row * gameScreen.tileHeight + gameScreen.scrollY, 0);
                                                    gameScreen.beamPieces = 0;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // frameReady is cleared at the start of a level update and set near its end;
                    // the player is drawn only while screenState is 7.
                    if (gameScreen.frameReady && gameScreen.screenState == 7) {
                        final Hopper player = gameScreen.player;
                        if (player.arena.playerImage != null) {
                            // gravityState 15 chooses special sprites by player.frameCount; any
                            // other value draws the normal player sheet and the eyes.
                            if (player.arena.gravityState == 15) {
                                switch (player.frameCount) {
                                    // The shared block.frame cycles 0, 1, 2, stepping when
                                    // block.tick is a multiple of 3. The source x is frame / 2 *
                                    // frameWidth, so frames 0 and 1 show cell 0 and frame 2 shows
                                    // cell 1. The cell size comes from moveDownImage split into
                                    // three columns.
                                    case 5: {
                                        final int height = player.arena.moveDownImage.getHeight();
                                        final int frameWidth = player.arena.moveDownImage.getWidth() / 3;
                                        if (player.arena.block.tick % 3 == 0) {
                                            if (player.arena.block.frame >= 2) {
                                                player.arena.block.frame = 0;
                                            }
                                            else {
                                                ++player.arena.block.frame;
                                            }
                                        }
                                        player.game.drawClippedImage(graphics, player.arena.moveRightImage, frameWidth, height, player.posX + player.arena.scrollX, player.posY + player.arena.scrollY - player.baseY, player.arena.block.frame / 2 * frameWidth, 0);
                                        break;
                                    }
                                    case 6: {
                                        final int height = player.arena.moveDownImage.getHeight();
                                        final int frameWidth = player.arena.moveDownImage.getWidth() / 3;
                                        if (player.arena.block.tick % 3 == 0) {
                                            if (player.arena.block.frame >= 2) {
                                                player.arena.block.frame = 0;
                                            }
                                            else {
                                                ++player.arena.block.frame;
                                            }
                                        }
                                        player.game.drawClippedImage(graphics, player.arena.moveDownImage, frameWidth, height, player.posX + player.arena.scrollX, player.posY + player.arena.scrollY - player.baseY, player.arena.block.frame / 2 * frameWidth, 0);
                                        break;
                                    }
                                    // The melt images are drawn 3 px above posY and without
                                    // subtracting baseY.
                                    case 7: {
                                        graphics.drawImage(player.arena.meltFullImage, player.posX + player.arena.scrollX, player.posY + player.arena.scrollY - 3, 0);
                                        break;
                                    }
                                    case 8: {
                                        graphics.drawImage(player.arena.meltCrackImage, player.posX + player.arena.scrollX, player.posY + player.arena.scrollY - 3, 0);
                                        break;
                                    }
                                }
                            }
                            else {
                                // Normal sheet: the cell at column frameX and row frameY, each
                                // spriteWidth by spriteHeight.
                                player.game.drawClippedImage(graphics, player.arena.playerImage, player.spriteWidth, player.spriteHeight, player.posX + player.arena.scrollX, player.posY + player.arena.scrollY, player.frameX * player.spriteWidth, player.frameY * player.spriteHeight);
                                // The eyes animate on their own: block.frame cycles 0 to 2 on
                                // every 4th animTick and selects one of three columns, while
                                // frameY picks one of two rows; they sit 4 px right of and 2 px
                                // below the player's corner.
                                if (player.animTick % 4 == 0) {
                                    if (player.arena.block.frame >= 2) {
                                        player.arena.block.frame = 0;
                                    }
                                    else {
                                        ++player.arena.block.frame;
                                    }
                                }
                                player.game.drawClippedImage(graphics, player.arena.eyesImage, player.arena.eyesImage.getWidth() / 3, player.arena.eyesImage.getHeight() / 2, player.posX + 4 + player.arena.scrollX, player.posY + 2 + player.arena.scrollY, player.arena.block.frame * player.arena.eyesImage.getWidth() / 3, player.frameY * player.arena.eyesImage.getHeight() / 2);
                            }
                        }
                    }
                    // Effects and then falling items paint back to front, over the player.
                    for (int size = gameScreen.effects.size(); size > 0; size--) {
                        ((Sprite)gameScreen.effects.elementAt(size - 1)).paint(graphics);
                    }
                    for (int size = gameScreen.fallingItems.size(); size > 0; size--) {
                        ((Sprite)gameScreen.fallingItems.elementAt(size - 1)).paint(graphics);
                    }
                    // Overlay per screenState: 13 shows the time and the hit image over the
                    // player, 9 the try-again board, 17 the exit animation, 10 the end board, 7
                    // the running time.
                    switch (gameScreen.screenState) {
                        case 13: {
                            GameUtils.drawText(graphics, "TIME: " + LevelScreen.formatTime(gameScreen.levelTime), gameScreen.clockX - 1, gameScreen.clockY - 1, Graphics.TOP | Graphics.LEFT, GameUtils.gap, 3);
                            graphics.drawImage(gameScreen.hitImage, gameScreen.player.posX + gameScreen.scrollX, gameScreen.player.posY + gameScreen.scrollY, 0);
                            break;
                        }
                        case 9: {
                            gameScreen.paintTryAgain(graphics);
                            break;
                        }
                        case 17: {
                            // exitAnimImage is a strip of six frames. On each paint where
                            // timerTicks is even, stateTimer steps through 0 to 5 and then wraps,
                            // adding 1 to frameCount; once frameCount passes 1 the screen switches
                            // to 10 and frameCount is reset. Because this runs in paint, its speed
                            // follows how often paint is called.
                            final int width = gameScreen.exitAnimImage.getWidth() / 6;
                            final int height = gameScreen.exitAnimImage.getHeight();
                            if (gameScreen.timerTicks % 2 == 0) {
                                if (gameScreen.stateTimer >= 5) {
                                    gameScreen.stateTimer = 0;
                                    ++gameScreen.frameCount;
                                }
                                else {
                                    ++gameScreen.stateTimer;
                                }
                            }
                            gameScreen.game.drawClippedImage(graphics, gameScreen.exitAnimImage, width, height, gameScreen.player.posX + gameScreen.scrollX, gameScreen.player.posY + gameScreen.scrollY - gameScreen.player.baseY, gameScreen.stateTimer * width, 0);
                            if (gameScreen.frameCount > 1) {
                                gameScreen.screenState = 10;
                                gameScreen.frameCount = 0;
                            }
                            break;
                        }
                        case 10: {
                            gameScreen.paintEnd(graphics);
                            break;
                        }
                        case 7: {
                            GameUtils.drawText(graphics, "TIME: " + LevelScreen.formatTime(gameScreen.levelTime), gameScreen.clockX - 1, gameScreen.clockY - 1, Graphics.TOP | Graphics.LEFT, GameUtils.gap, 3);
                            break;
                        }
                    }
                }
                catch (Exception ex) {}
                // Soft buttons appear only during live play; the boards and exit animation draw
                // none here.
                if (this.gameScreen.screenState == 7) {
                    this.drawButtons(graphics, "Select", "Back");
                    return;
                }
                return;
            }
            case 16: {
                this.drawBackground(graphics);
                endScreen.menu.paintItems(graphics, 2);
                // The lock size bottom-aligns each lock with its icon: the lock's top is at the
                // icon's baseline plus iconWidth minus lockHeight.
                final int lockWidth = endScreen.game.roomLockImage.getWidth();
                final int lockHeight = endScreen.game.roomLockImage.getHeight();
                // Lock icons sit over rooms 1..3. Room k is locked while roomsFinished[k-1] is
                // false.
                // Room 0 is never marked.
                for (int room = 0; room < 4; ++room) {
                    switch (room) {
                        case 0: {
                            if (!endScreen.game.progress.roomsFinished[0]) {}
                            break;
                        }
                        case 1: {
                            if (!endScreen.game.progress.roomsFinished[0]) {
                                graphics.drawImage(endScreen.game.roomLockImage, endScreen.centerX + 3 * endScreen.menu.iconWidth / 2 - lockWidth / 2, endScreen.baseY + endScreen.menu.iconWidth - lockHeight, 0);
                            }
                            break;
                        }
                        // Room 2 is centred on centerX and placed (spacing << 2) / 2 = 2 * spacing
                        // lower than the first row, plus 3 px; spacing 10 moves it 20 px down.
                        case 2: {
                            if (!endScreen.game.progress.roomsFinished[1]) {
                                graphics.drawImage(endScreen.game.roomLockImage, endScreen.centerX - lockWidth / 2, 3 + endScreen.baseY + (endScreen.spacing << 2) / 2 + endScreen.menu.iconWidth - lockHeight, 0);
                            }
                            break;
                        }
                        case 3: {
                            if (!endScreen.game.progress.roomsFinished[2]) {
                                graphics.drawImage(endScreen.game.roomLockImage, endScreen.centerX + 3 * endScreen.menu.iconWidth / 2 - lockWidth / 2, 3 + endScreen.baseY + endScreen.menu.iconWidth - lockHeight + (endScreen.spacing << 2) / 2, 0);
                            }
                            break;
                        }
                    }
                }
                if (!this.touchEnabled) {
                    this.drawButtons(graphics, "Select", "Back");
                    return;
                }
                this.drawButtons(graphics, null, "Back");
                return;
            }
        }
    }

    /**
     * Key-down: translates the device code through KeyMapper when one exists for this canvas,
     * marks the left soft-button art pressed for -5 and -6 and the right for -7, and forwards the
     * press to gameScreen only in state 7; the other screens act on release.
     */
    public final void keyPressed(int keyCode)
    {
        final KeyMapper mapper;
        if ((mapper = KeyMapper.forCanvas(this)) != null) {
            keyCode = mapper.map(keyCode);
        }
        switch (keyCode) {
            case -5: {
                this.selectPressed = true;
                break;
            }
            case -6: {
                this.selectPressed = true;
                break;
            }
            case -7: {
                this.backPressed = true;
                break;
            }
        }
        switch (this.state) {
            case 7: {
                // In play the fire key (-5) is a game action, so it does not show the left button
                // as pressed; -6 still does.
                if (keyCode == -5) {
                    this.selectPressed = false;
                }
                this.gameScreen.handleKeyPress(keyCode);
                break;
            }
        }
    }

    /**
     * Key-up: both pressed flags are cleared first, so the button art returns to normal, then the
     * mapped code goes to the screen for the current state. States 0 and 2 ignore keys.
     */
    public final void keyReleased(int keyCode)
    {
        final KeyMapper mapper;
        if ((mapper = KeyMapper.forCanvas(this)) != null) {
            keyCode = mapper.map(keyCode);
        }
        this.selectPressed = false;
        this.backPressed = false;
        switch (this.state) {
            case 1:
            case 4:
            case 5:
            case 6: {
                this.listScreen.handleKey(keyCode);
                return;
            }
            case 3: {
                this.selectScreen.handleCommand(keyCode);
                return;
            }
            case 8: {
                this.levelGridScreen.handleKey(keyCode);
                return;
            }
            case 7: {
                this.gameScreen.handleKeyRelease(keyCode);
                return;
            }
            case 16: {
                this.endScreen.handleCommand(keyCode);
                break;
            }
        }
    }

    /**
     * Touch-down; returns at once without touchEnabled. A touch in a soft-button zone becomes
     * keyPressed(-6) or keyPressed(-7), and the point is then still passed to the current screen's
     * handling below.
     */
    public final void pointerPressed(final int x, final int y)
    {
        if (!this.touchEnabled) {
            return;
        }
        // Each touch starts unblocked, so both zone checks see false; drags may set the flag again
        // before release.
        this.pointerBlocked = false;
        // soft buttons in the bottom corners
        if (!this.pointerBlocked && x >= 0 && x <= this.buttonMargin << 1 && y >= this.screenHeight - this.buttonMargin * 3 && y <= this.screenHeight) {
            // The left zone spans x 0 to 2*buttonMargin and y from screenHeight - 3*buttonMargin
            // to the bottom, which is x 0..30, y 115..160 on 128x160, and acts only in states 1, 4
            // and 7. The right zone, x 98..128 there, acts in every state.
            if (this.state == 4 || this.state == 1 || this.state == 7) {
                this.keyPressed(-6);
            }
        }
        else if (!this.pointerBlocked && x >= this.screenWidth - (this.buttonMargin << 1) && x <= this.screenWidth && y >= this.screenHeight - this.buttonMargin * 3 && y <= this.screenHeight) {
            this.keyPressed(-7);
        }
        switch (this.state) {
            case 0:
            case 2: {
                return;
            }
            case 1:
            case 4:
            case 5:
            case 6: {
                // Only touches in the list band, from 2*gap above top down to 2*gap above the
                // bottom (140 on a 160-high screen with gap 10), set the anchor pointerDragged
                // measures from.
                if (y >= listScreen.top - 2 * GameUtils.gap && y <= listScreen.game.screenHeight - 2 * GameUtils.gap) {
                    listScreen.anchorY = y;
                }
                break;
            }
            case 3: {
                final int indexAt;
                // hitTest returns -1 on a miss; the main menu passes 1 as its last argument and
                // the room menu 2.
                if ((indexAt = selectScreen.menu.hitTest(x, y, 1)) != -1) {
                    selectScreen.active = true;
                    selectScreen.menu.setSelectedIndex(indexAt);
                }
                return;
            }
            // Stores the touch start for swipe detection and assumes a tap (-5) until
            // pointerDragged turns it into a direction; keyboardOnly is cleared here and set true
            // only by the board-button hits.
            case 7: {
                gameScreen.touchX = x;
                gameScreen.touchY = y;
                gameScreen.keyboardOnly = false;
                gameScreen.pendingKey = -5;
                switch (gameScreen.screenState) {
                    case 7: {
                        break;
                    }
                    // Try-again board: two buttons on the row at winButtonY, hit boxes widened 4
                    // px. With b = buttonHalfWidth, the left spans w/2 - 1.5b - 4 to w/2 - b/2 + 4
                    // and the right mirrors it; for w 128 and b 10 that is x 45..63 and 65..83, y
                    // winButtonY - 4 to winButtonY + 14. A hit selects the button and sends fire.
                    case 9: {
                        if (y >= gameScreen.winButtonY - 4 && y <= gameScreen.winButtonY + gameScreen.buttonHalfWidth + 4) {
                            if (x >= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth * 3 / 2 - 4 && x <= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth / 2 + 4) {
                                gameScreen.selectedButton = 0;
                                gameScreen.keyboardOnly = true;
                                gameScreen.handleKeyPress(-5);
                                break;
                            }
                            if (x >= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth / 2 - 4 && x <= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth * 3 / 2 + 4) {
                                gameScreen.selectedButton = 1;
                                gameScreen.keyboardOnly = true;
                                gameScreen.handleKeyPress(-5);
                                break;
                            }
                        }
                        break;
                    }
                    // End board: three buttons while levelNumber is below 10, otherwise the
                    // two-button layout. The three spans are w/2-2b-4..w/2-b+4,
                    // w/2-b/2-4..w/2+b/2+4 and w/2+b-4..w/2+2b+4; for 128 and b 10 that is 40..58,
                    // 55..73 and 70..88. Where spans overlap, the left one is tested first and
                    // wins.
                    case 10: {
                        if (y >= gameScreen.winButtonY - 4 && y <= gameScreen.winButtonY + gameScreen.buttonHalfWidth + 4) {
                            if (gameScreen.levelNumber < 10) {
                                if (x >= gameScreen.game.screenWidth / 2 - (gameScreen.buttonHalfWidth << 1) - 4 && x <= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth + 4) {
                                    gameScreen.selectedButton = 0;
                                    gameScreen.keyboardOnly = true;
                                    gameScreen.handleKeyPress(-5);
                                    break;
                                }
                                if (x >= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth / 2 - 4 && x <= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth / 2 + 4) {
                                    gameScreen.selectedButton = 1;
                                    gameScreen.keyboardOnly = true;
                                    gameScreen.handleKeyPress(-5);
                                    break;
                                }
                                if (x >= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth - 4 && x <= gameScreen.game.screenWidth / 2 + (gameScreen.buttonHalfWidth << 1) + 4) {
                                    gameScreen.selectedButton = 2;
                                    gameScreen.keyboardOnly = true;
                                    gameScreen.handleKeyPress(-5);
                                    break;
                                }
                                break;
                            }
                            if (x >= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth * 3 / 2 - 4 && x <= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth / 2 + 4) {
                                gameScreen.selectedButton = 0;
                                gameScreen.keyboardOnly = true;
                                gameScreen.handleKeyPress(-5);
                                break;
                            }
                            if (x >= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth / 2 - 4 && x <= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth * 3 / 2 + 4) {
                                gameScreen.selectedButton = 1;
                                gameScreen.keyboardOnly = true;
                                gameScreen.handleKeyPress(-5);
                            }
                        }
                        break;
                    }
                }
                return;
            }
            case 8: {
                // Touches are ignored while scrollState is 0 to 3, the values pointerReleased sets
                // after a swipe; any other value lets a press select a cell.
                if (levelGridScreen.scrollState != 0 && levelGridScreen.scrollState != 1 && levelGridScreen.scrollState != 2 && levelGridScreen.scrollState != 3) {
                    int index = -1;
                    // The hit area is the grid widened by cellW/3 on the left, right and top,
                    // reaching down to screenHeight - bottomMargin.
                    if (x >= levelGridScreen.gridLeft - levelGridScreen.cellW / 3 && x <= levelGridScreen.gridLeft + levelGridScreen.colsFit * levelGridScreen.cellW + levelGridScreen.gapX * (levelGridScreen.colsFit - 1) + levelGridScreen.cellW / 3 && y >= levelGridScreen.gridTop - levelGridScreen.cellW / 3 && y <= levelGridScreen.game.screenHeight - levelGridScreen.bottomMargin) {
                        // pressX and pressY are the origin for the drag offsets; scrollOffset and
                        // dragDY restart at 0 for this gesture.
                        levelGridScreen.pressX = x;
                        levelGridScreen.pressY = y;
                        levelGridScreen.scrollOffset = 0;
                        levelGridScreen.dragDY = 0;
                        // Turns the touch point into a cell index. With gridTop 30, cellH 20,
                        // gapY 4 and y = 60, row = 30/24 = 1. Indices at or past pageEnd are
                        // ignored.
                        final int row = (y - levelGridScreen.gridTop) / (levelGridScreen.gapY + levelGridScreen.cellH);
                        // Integer division truncates toward zero, so a touch in the cellW/3 margin
                        // left of the grid still maps to column 0, and one just above gridTop to
                        // row 0.
                        final int column = (x - levelGridScreen.gridLeft) / (levelGridScreen.gapX + levelGridScreen.cellW);
                        if ((index = levelGridScreen.pageStart + column + row * levelGridScreen.colsFit) >= levelGridScreen.pageEnd) {
                            index = -1;
                        }
                        if (index != -1) {
                            levelGridScreen.selectedItem = index;
                            levelGridScreen.focused = true;
                        }
                    }
                }
                return;
            }
            case 16: {
                final int indexAt;
                if ((indexAt = endScreen.menu.hitTest(x, y, 2)) != -1) {
                    endScreen.menu.setSelectedIndex(indexAt);
                }
                return;
            }
        }
    }

    /**
     * Touch-move: list screens step once per gap pixels dragged, menus follow the finger, level
     * play turns the first long swipe of a touch into a direction key, and the level grid tracks a
     * horizontal page drag.
     */
    public final void pointerDragged(final int x, final int y)
    {
        if (!this.touchEnabled) {
            return;
        }
        switch (this.state) {
            case 0:
            case 2: {
                return;
            }
            case 1:
            case 4:
            case 5:
            case 6: {
                if (y >= listScreen.top - 2 * GameUtils.gap && y <= listScreen.game.screenHeight - 2 * GameUtils.gap) {
                    listScreen.dragY = y;
                    // A move of more than gap (10) px from the anchor sends -1 for a downward drag
                    // and -2 for an upward one, re-anchoring each time so a long drag steps
                    // repeatedly; pointerBlocked stops the release acting as a tap.
                    if (Math.abs(listScreen.dragY - listScreen.anchorY) > GameUtils.gap) {
                        if (listScreen.dragY > listScreen.anchorY) {
                            listScreen.anchorY = listScreen.dragY;
                            listScreen.game.pointerBlocked = true;
                            listScreen.handleKey(-1);
                            return;
                        }
                        if (listScreen.dragY < listScreen.anchorY) {
                            listScreen.anchorY = listScreen.dragY;
                            listScreen.game.pointerBlocked = true;
                            listScreen.handleKey(-2);
                        }
                    }
                }
                return;
            }
            case 3: {
                final int indexAt;
                // Sliding onto a different item selects it and blocks the release, so the slide
                // does not also activate the item.
                if ((indexAt = selectScreen.menu.hitTest(x, y, 1)) != -1 && indexAt != selectScreen.menu.selectedIndex) {
                    selectScreen.game.pointerBlocked = true;
                    selectScreen.active = true;
                    selectScreen.menu.setSelectedIndex(indexAt);
                }
                return;
            }
            case 16: {
                final int indexAt;
                if ((indexAt = endScreen.menu.hitTest(x, y, 2)) != -1 && indexAt != endScreen.menu.selectedIndex) {
                    endScreen.game.pointerBlocked = true;
                    endScreen.menu.setSelectedIndex(indexAt);
                }
                break;
            }
            case 7: {
                // Any movement clears the level's button-press flags and keyboardOnly.
                gameScreen.menuPressed = false;
                gameScreen.resetPressed = false;
                gameScreen.nextPressed = false;
                gameScreen.keyboardOnly = false;
                // Only the first swipe of a touch counts: once pendingKey is no longer -5 this
                // branch is skipped until the next pointerPressed. Touches within 3*buttonMargin
                // (45 px) of the bottom are left to the soft buttons.
                if (gameScreen.pendingKey == -5 && y < gameScreen.game.screenHeight - gameScreen.game.buttonMargin * 3) {
                    switch (gameScreen.screenState) {
                        case 7: {
                            // a swipe longer than 25 pixels acts as a direction key
                            if (Math.abs(gameScreen.touchX - x) > Math.abs(gameScreen.touchY - y)) {
                                // Horizontal wins when |dx| is larger than |dy|. Pressing at (60,
                                // 80) and moving to (90, 85) gives dx 30 against dy 5 and 30
                                // exceeds 25; since 60 <= 90, -4 goes to player.onKeyDown.
                                if (Math.abs(gameScreen.touchX - x) > 25) {
                                    if (gameScreen.touchX <= x) {
                                        gameScreen.pendingKey = -4;
                                        gameScreen.player.onKeyDown(gameScreen.pendingKey);
                                    }
                                    else {
                                        gameScreen.pendingKey = -3;
                                        gameScreen.player.onKeyDown(gameScreen.pendingKey);
                                    }
                                    gameScreen.touchX = x;
                                }
                                break;
                            }
                            // A downward swipe sends -2 through gameScreen.handleKeyPress, while
                            // the upward code -1 and both horizontal codes go straight to
                            // player.onKeyDown.
                            if (Math.abs(gameScreen.touchY - y) > 25) {
                                if (gameScreen.touchY <= y) {
                                    gameScreen.pendingKey = -2;
                                    gameScreen.handleKeyPress(gameScreen.pendingKey);
                                }
                                else {
                                    gameScreen.pendingKey = -1;
                                    gameScreen.player.onKeyDown(gameScreen.pendingKey);
                                }
                                gameScreen.touchY = y;
                            }
                            break;
                        }
                        // Dragging onto a try-again or end button triggers it the same way as a
                        // press, with the same hit boxes.
                        case 9: {
                            if (y >= gameScreen.winButtonY - 4 && y <= gameScreen.winButtonY + gameScreen.buttonHalfWidth + 4) {
                                if (x >= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth * 3 / 2 - 4 && x <= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth / 2 + 4) {
                                    gameScreen.selectedButton = 0;
                                    gameScreen.keyboardOnly = true;
                                    gameScreen.handleKeyPress(-5);
                                    break;
                                }
                                if (x >= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth / 2 - 4 && x <= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth * 3 / 2 + 4) {
                                    gameScreen.selectedButton = 1;
                                    gameScreen.keyboardOnly = true;
                                    gameScreen.handleKeyPress(-5);
                                    break;
                                }
                            }
                            break;
                        }
                        case 10: {
                            if (y >= gameScreen.winButtonY - 4 && y <= gameScreen.winButtonY + gameScreen.buttonHalfWidth + 4) {
                                if (gameScreen.levelNumber < 10) {
                                    if (x >= gameScreen.game.screenWidth / 2 - (gameScreen.buttonHalfWidth << 1) - 4 && x <= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth + 4) {
                                        gameScreen.selectedButton = 0;
                                        gameScreen.keyboardOnly = true;
                                        gameScreen.handleKeyPress(-5);
                                        break;
                                    }
                                    if (x >= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth / 2 - 4 && x <= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth / 2 + 4) {
                                        gameScreen.selectedButton = 1;
                                        gameScreen.keyboardOnly = true;
                                        gameScreen.handleKeyPress(-5);
                                        break;
                                    }
                                    if (x >= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth - 4 && x <= gameScreen.game.screenWidth / 2 + (gameScreen.buttonHalfWidth << 1) + 4) {
                                        gameScreen.selectedButton = 2;
                                        gameScreen.keyboardOnly = true;
                                        gameScreen.handleKeyPress(-5);
                                        break;
                                    }
                                    break;
                                }
                                if (x >= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth * 3 / 2 - 4 && x <= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth / 2 + 4) {
                                    gameScreen.selectedButton = 0;
                                    gameScreen.keyboardOnly = true;
                                    gameScreen.handleKeyPress(-5);
                                    break;
                                }
                                if (x >= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth / 2 - 4 && x <= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth * 3 / 2 + 4) {
                                    gameScreen.selectedButton = 1;
                                    gameScreen.keyboardOnly = true;
                                    gameScreen.handleKeyPress(-5);
                                }
                            }
                            break;
                        }
                    }
                }
                return;
            }
            case 8: {
                if (levelGridScreen.scrollState != 0 && levelGridScreen.scrollState != 1 && levelGridScreen.scrollState != 2 && levelGridScreen.scrollState != 3) {
                    int index = -1;
                    if (x >= levelGridScreen.gridLeft - levelGridScreen.cellW / 3 && x <= levelGridScreen.gridLeft + levelGridScreen.colsFit * levelGridScreen.cellW + levelGridScreen.gapX * (levelGridScreen.colsFit - 1) + levelGridScreen.cellW / 3 && y >= levelGridScreen.gridTop - levelGridScreen.cellW / 3 && y <= levelGridScreen.game.screenHeight - levelGridScreen.bottomMargin) {
                        // With one page the drag only moves the selection to the cell under the
                        // finger.
                        if (levelGridScreen.pageCount == 1) {
                            final int row = (y - levelGridScreen.gridTop) / (levelGridScreen.gapY + levelGridScreen.cellH);
                            final int column = (x - levelGridScreen.gridLeft) / (levelGridScreen.gapX + levelGridScreen.cellW);
                            if ((index = levelGridScreen.pageStart + column + row * levelGridScreen.colsFit) >= levelGridScreen.pageEnd) {
                                index = -1;
                            }
                            if (index != -1) {
                                levelGridScreen.selectedItem = index;
                                levelGridScreen.focused = true;
                            }
                        }
                        else {
                            final int row = (y - levelGridScreen.gridTop) / (levelGridScreen.gapY + levelGridScreen.cellH);
                            // On multi-page grids the current drag offset is added to x before the
                            // column is worked out.
                            final int column = (x - levelGridScreen.gridLeft + levelGridScreen.scrollOffset) / (levelGridScreen.gapX + levelGridScreen.cellW);
                            if ((index = levelGridScreen.pageStart + column + row * levelGridScreen.colsFit) >= levelGridScreen.pageEnd) {
                                index = -1;
                            }
                            if (index != -1) {
                                levelGridScreen.selectedItem = index;
                                levelGridScreen.focused = true;
                            }
                            // scrollOffset is positive when the finger has moved left of the press
                            // point and negative when it moved right: pressing at x 100 and
                            // dragging to 70 gives 30.
                            levelGridScreen.scrollOffset = levelGridScreen.pressX - x;
                            levelGridScreen.dragDY = levelGridScreen.pressY - y;
                            // A vertical move of more than two thirds of a cell height (13 px for
                            // cellH 20) sets pointerBlocked, so the release will not select.
                            if (Math.abs(levelGridScreen.dragDY) > (levelGridScreen.cellH << 1) / 3) {
                                levelGridScreen.game.pointerBlocked = true;
                            }
                            // A negative offset sets scrollState 4 and a positive one 5. On the
                            // first page an offset below -screenHeight/3 (-53 on 160 high) is
                            // replaced by -screenWidth/3 (-42 on 128 wide); on the last page one
                            // above screenWidth/3 is held at 42.
                            if (levelGridScreen.scrollOffset < 0) {
                                levelGridScreen.scrollState = 4;
                                if (levelGridScreen.pageNo == 1 && levelGridScreen.scrollOffset < -levelGridScreen.game.screenHeight / 3) {
                                    levelGridScreen.scrollOffset = -levelGridScreen.game.screenWidth / 3;
                                }
                            }
                            else if (levelGridScreen.scrollOffset > 0) {
                                levelGridScreen.scrollState = 5;
                                if (levelGridScreen.pageNo == levelGridScreen.pageCount && levelGridScreen.scrollOffset > levelGridScreen.game.screenWidth / 3) {
                                    levelGridScreen.scrollOffset = levelGridScreen.game.screenWidth / 3;
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Touch-up: a soft-button zone fires keyReleased(-6 or -7) unless a drag set pointerBlocked,
     * and handled records this so the menus and the grid do not also treat the release as a tap.
     * The current screen then completes its gesture.
     */
    public final void pointerReleased(final int x, final int y)
    {
        if (!this.touchEnabled) {
            return;
        }
        boolean handled;
        // Uses the same zones as pointerPressed, but here the result decides handled as well as
        // firing the key.
        if (!this.pointerBlocked && x >= 0 && x <= this.buttonMargin << 1 && y >= this.screenHeight - this.buttonMargin * 3 && y <= this.screenHeight) {
            if (this.state == 4 || this.state == 1 || this.state == 7) {
                this.keyReleased(-6);
                handled = true;
            }
            else {
                handled = false;
            }
        }
        else if (!this.pointerBlocked && x >= this.screenWidth - (this.buttonMargin << 1) && x <= this.screenWidth && y >= this.screenHeight - this.buttonMargin * 3 && y <= this.screenHeight) {
            this.keyReleased(-7);
            handled = true;
        }
        else {
            handled = false;
        }
        this.selectPressed = false;
        this.backPressed = false;
        switch (this.state) {
            case 0:
            case 2: {
                return;
            }
            case 7: {
                gameScreen.menuPressed = false;
                gameScreen.resetPressed = false;
                gameScreen.nextPressed = false;
                gameScreen.keyboardOnly = false;
                switch (gameScreen.screenState) {
                    case 7: {
                        // A touch with no swipe (pendingKey still -5) is a tap and sends fire to
                        // handleKeyPress; after a swipe the matching key-up code goes to the
                        // player.
                        if (gameScreen.pendingKey == -5) {
                            gameScreen.handleKeyPress(gameScreen.pendingKey);
                            break;
                        }
                        gameScreen.player.onKeyUp(gameScreen.pendingKey);
                        break;
                    }
                    case 10: {
                        // Releases over a board button set selectedButton from the same hit boxes
                        // as the press and send -5 to handleKeyRelease.
                        if (y >= gameScreen.winButtonY - 4 && y <= gameScreen.winButtonY + gameScreen.buttonHalfWidth + 4) {
                            if (gameScreen.levelNumber < 10) {
                                if (x >= gameScreen.game.screenWidth / 2 - (gameScreen.buttonHalfWidth << 1) - 4 && x <= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth + 4) {
                                    gameScreen.selectedButton = 0;
                                    gameScreen.handleKeyRelease(-5);
                                    break;
                                }
                                if (x >= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth / 2 - 4 && x <= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth / 2 + 4) {
                                    gameScreen.selectedButton = 1;
                                    gameScreen.handleKeyRelease(-5);
                                    break;
                                }
                                if (x >= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth - 4 && x <= gameScreen.game.screenWidth / 2 + (gameScreen.buttonHalfWidth << 1) + 4) {
                                    gameScreen.selectedButton = 2;
                                    gameScreen.handleKeyRelease(-5);
                                }
                                break;
                            }
                            if (x >= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth * 3 / 2 - 4 && x <= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth / 2 + 4) {
                                gameScreen.selectedButton = 0;
                                gameScreen.handleKeyRelease(-5);
                                break;
                            }
                            if (x >= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth / 2 - 4 && x <= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth * 3 / 2 + 4) {
                                gameScreen.selectedButton = 1;
                                gameScreen.handleKeyRelease(-5);
                            }
                        }
                        break;
                    }
                    case 9: {
                        if (y >= gameScreen.winButtonY - 4 && y <= gameScreen.winButtonY + gameScreen.buttonHalfWidth + 4) {
                            if (x >= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth * 3 / 2 - 4 && x <= gameScreen.game.screenWidth / 2 - gameScreen.buttonHalfWidth / 2 + 4) {
                                gameScreen.selectedButton = 0;
                                gameScreen.handleKeyRelease(-5);
                                break;
                            }
                            if (x >= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth / 2 - 4 && x <= gameScreen.game.screenWidth / 2 + gameScreen.buttonHalfWidth * 3 / 2 + 4) {
                                gameScreen.selectedButton = 1;
                                gameScreen.handleKeyRelease(-5);
                            }
                        }
                        break;
                    }
                }
                // -11111 matches no key code, so drags before the next press never count as a
                // first swipe.
                gameScreen.pendingKey = -11111;
                return;
            }
            case 3: {
                // A menu item activates on release only when no soft button took the release and
                // no slide set pointerBlocked.
                if (!handled) {
                    selectScreen.active = false;
                    final int indexAt;
                    if ((indexAt = selectScreen.menu.hitTest(x, y, 1)) != -1 && !selectScreen.game.pointerBlocked) {
                        selectScreen.menu.setSelectedIndex(indexAt);
                        selectScreen.handleCommand(-5);
                    }
                }
                break;
            }
            case 16: {
                if (!handled) {
                    final int indexAt;
                    if ((indexAt = endScreen.menu.hitTest(x, y, 2)) != -1 && !endScreen.game.pointerBlocked) {
                        endScreen.menu.setSelectedIndex(indexAt);
                        endScreen.handleCommand(-5);
                    }
                    return;
                }
                break;
            }
            case 8: {
                if (!handled) {
                    // Releasing always ends the cell highlight.
                    levelGridScreen.focused = false;
                    if (levelGridScreen.scrollState != 0 && levelGridScreen.scrollState != 1 && levelGridScreen.scrollState != 2 && levelGridScreen.scrollState != 3) {
                        int index = -1;
                        if (x >= levelGridScreen.gridLeft - levelGridScreen.cellW / 3 && x <= levelGridScreen.gridLeft + levelGridScreen.colsFit * levelGridScreen.cellW + levelGridScreen.gapX * (levelGridScreen.colsFit - 1) + levelGridScreen.cellW / 3 && y >= levelGridScreen.gridTop - levelGridScreen.cellW / 3 && y <= levelGridScreen.game.screenHeight - levelGridScreen.bottomMargin) {
                            // A release counts as a tap only while the horizontal drag stayed
                            // under half a cell, 12 px for cellW 24.
                            if (Math.abs(levelGridScreen.scrollOffset) < levelGridScreen.cellW / 2) {
                                final int row = (y - levelGridScreen.gridTop) / (levelGridScreen.gapY + levelGridScreen.cellH);
                                final int column = (x - levelGridScreen.gridLeft) / (levelGridScreen.gapX + levelGridScreen.cellW);
                                if ((index = levelGridScreen.pageStart + column + row * levelGridScreen.colsFit) >= levelGridScreen.pageEnd) {
                                    index = -1;
                                }
                                if (index != -1) {
                                    levelGridScreen.selectedItem = index;
                                    levelGridScreen.handleKey(-5);
                                }
                            }
                        }
                        else if (Math.abs(levelGridScreen.scrollOffset) >= levelGridScreen.cellW / 2 || Math.abs(levelGridScreen.dragDY) >= levelGridScreen.cellH / 2) {
                            // A release outside the grid after a drag of half a cell or more in
                            // either direction sets pointerBlocked.
                            levelGridScreen.game.pointerBlocked = true;
                        }
                        // a drag of at least one cell width turns the page
                        if (Math.abs(levelGridScreen.scrollOffset) >= levelGridScreen.cellW) {
                            // A drag of at least cellW sets scrollState 0 when a later page exists
                            // and 1 when not for a positive offset, or 2 when an earlier page
                            // exists and 3 when not for a negative one; shorter drags set 3 for
                            // positive and 1 for negative. For cellW 24 on page 1 of 3, dragging
                            // 30 px left gives offset 30 and scrollState 0.
                            if (levelGridScreen.scrollOffset >= levelGridScreen.cellW) {
                                if (levelGridScreen.pageNo < levelGridScreen.pageCount) {
                                    levelGridScreen.scrollState = 0;
                                }
                                else {
                                    levelGridScreen.scrollState = 1;
                                }
                            }
                            else if (levelGridScreen.scrollOffset <= -levelGridScreen.cellW) {
                                if (levelGridScreen.pageNo > 1) {
                                    levelGridScreen.scrollState = 2;
                                }
                                else {
                                    levelGridScreen.scrollState = 3;
                                }
                            }
                        }
                        else if (levelGridScreen.scrollOffset > 0) {
                            levelGridScreen.scrollState = 3;
                        }
                        else if (levelGridScreen.scrollOffset < 0) {
                            levelGridScreen.scrollState = 1;
                        }
                    }
                    return;
                }
                break;
            }
        }
    }

    /**
     * One tick of the loop. It first queues itself again with callSerially, so the loop continues
     * on the display's event thread whatever happens below. Paused ticks and ticks less than
     * frameInterval after the last update return at once; otherwise the current state's screen
     * advances and repaint() is requested. With running false and not paused, the tick waits on
     * this object's monitor until showNotify calls notify().
     */
    public final void run()
    {
        // Queuing happens before any early return; a return placed ahead of it would stop all
        // later updates.
        this.midlet.getDisplay().callSerially(this);
        if (this.paused) {
            return;
        }
        this.currentTime = System.currentTimeMillis();
        // Throttle: with frameInterval 50, a tick 30 ms after the last update does nothing and the
        // first tick 50 ms or more after it updates.
        if (this.currentTime - this.lastFrameTime < this.frameInterval) {
            return;
        }
        this.lastFrameTime = this.currentTime;
        if (this.running) {
            switch (this.state) {
                case 0:
                case 2: {
                    switch (splashScreen.game.state) {
                        // Logo phase: once ticks passes duration, the counter resets and the game
                        // goes to state 1, the list titled "Enable Sound" with Strings.labels[0]
                        // as its text.
                        case 0: {
                            ++splashScreen.ticks;
                            if (splashScreen.ticks > splashScreen.duration) {
                                splashScreen.ticks = 0;
                                splashScreen.game.state = 1;
                                splashScreen.game.listScreen.clear();
                                splashScreen.game.listScreen.title = "Enable Sound";
                                splashScreen.game.listScreen.setText(Strings.labels[0]);
                            }
                            break;
                        }
                        // Splash phase: sound 2 is requested every tick. When ticks passes
                        // duration the main menu items are built, state becomes 3, the splash
                        // images are released and System.gc() is asked to reclaim them.
                        case 2: {
                            splashScreen.game.midlet.sound_play(2);
                            ++splashScreen.ticks;
                            if (splashScreen.ticks > splashScreen.duration) {
                                splashScreen.ticks = 0;
                                splashScreen.game.selectScreen.buildItems();
                                splashScreen.game.state = 3;
                                splashScreen.logoImage = null;
                                splashScreen.splashImage = null;
                                splashScreen.nameImage = null;
                                splashScreen.shadowImage = null;
                                System.gc();
                            }
                            break;
                        }
                    }
                    break;
                }
                case 4:
                case 5:
                case 6: {
                    // The inner switch repeats the state test through listScreen.game.state before
                    // requesting sound 2.
                    switch (listScreen.game.state) {
                        case 4:
                        case 5:
                        case 6: {
                            listScreen.game.midlet.sound_play(2);
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    selectScreen.game.midlet.sound_play(2);
                    break;
                }
                case 16: {
                    endScreen.game.midlet.sound_play(2);
                    break;
                }
                // The grid runs its own update every tick before sound 2 is requested.
                case 8: {
                    levelGridScreen.update();
                    levelGridScreen.game.midlet.sound_play(2);
                    break;
                }
                // Level update, in order: timers and the laser cycle, the block scan with
                // collisions and block-versus-bullet hits, laser hits, bullets hitting the player,
                // effects, camera, player state, the fall-out check, air beams, board states,
                // falling items and turret fire.
                case 7: {
                    // Keeps blinkTicks in 0..6. It is incremented once per frame at the end of
                    // this case, so it cycles 0,1,...,6,0.
                    if (gameScreen.blinkTicks > 6) {
                        gameScreen.blinkTicks = 0;
                    }
                    // timerTicks counts updates spaced at least 50 ms apart, so 20 of them take at
                    // least one second; levelTime is therefore roughly seconds and advances only
                    // while screenState is 7.
                    ++gameScreen.timerTicks;
                    if (gameScreen.screenState == 7) {
                        gameScreen.levelTime = gameScreen.timerTicks / 20;
                    }
                    ++gameScreen.jumpCooldown;
                    ++gameScreen.laserTicks;
                    // laserTicks toggles lasersOn in a 100-update cycle. Updates 51..100 set it
                    // false, and the 101st sets it true and restarts the count. Laser tiles are
                    // drawn and hit-tested only while lasersOn.
                    if (gameScreen.laserTicks > 100) {
                        gameScreen.lasersOn = true;
                        gameScreen.laserTicks = 0;
                    }
                    else if (gameScreen.laserTicks > 50) {
                        gameScreen.lasersOn = false;
                    }
                    // frameReady stays false until the update completes, hiding the player in any
                    // paint meanwhile.
                    gameScreen.frameReady = false;
                    int size = gameScreen.blocks.size();
                    // The four force flags are cleared before the block scan, which sets them
                    // again from this update's platform contacts.
                    gameScreen.player.forceUp = false;
                    gameScreen.player.forceLeft = false;
                    gameScreen.player.forceRight = false;
                    gameScreen.player.forceDown = false;
                    // Blocks are scanned from the last index down, so removing the current element
                    // never shifts an element still to be visited.
                    while (size > 0) {
                        size--;
                        final Sprite sprite = (Sprite)gameScreen.blocks.elementAt(size);
                        if (sprite != null) {
                            sprite.update();
                            // The player's box is narrowed 2 px on each side and the block's box
                            // is moved 1 px down and shortened 1 px at the bottom before the
                            // overlap test.
                            if (sprite.active && rectsOverlap(gameScreen.player.posX + 2, gameScreen.player.posY, gameScreen.player.posX + gameScreen.player.spriteWidth - 2, gameScreen.player.posY + gameScreen.player.spriteHeight, sprite.posX, sprite.posY + 1, sprite.posX + sprite.frameWidth - 1, sprite.posY + 1 + sprite.frameHeight - 2)) {
                                switch (sprite.type) {
                                    // Types 55 and 56 act only while screenState is 7. With
                                    // gravityState 15, side contact pushes the player a tile clear
                                    // of the block (result 2 to its right, 4 to its left) and any
                                    // other result calls advanceState(); in other gravity states
                                    // any overlap calls advanceState().
                                    case 55:
                                    case 56: {
                                        if (gameScreen.screenState == 7) {
                                            if (gameScreen.gravityState == 15) {
                                                // collisionSide returns 1..4 for the side of contact
                                                // and -1 for none. Its last argument is the vertical
                                                // tolerance, here the block's speed plus the
                                                // player's scrollSpeedY plus 1.
                                                switch (gameScreen.game.collisionSide(gameScreen.player.posX + 2, gameScreen.player.posY, gameScreen.player.spriteWidth - 2, gameScreen.player.spriteHeight, sprite.posX, sprite.posY, sprite.frameWidth, sprite.frameHeight, sprite.speed + gameScreen.scrollSpeedY + 1)) {
                                                    case 1: {
                                                        gameScreen.advanceState();
                                                        break;
                                                    }
                                                    case 2: {
                                                        gameScreen.player.setPosX(sprite.posX + gameScreen.tileWidth);
                                                        break;
                                                    }
                                                    case 4: {
                                                        gameScreen.player.setPosX(sprite.posX - gameScreen.tileWidth);
                                                        break;
                                                    }
                                                    default: {
                                                        gameScreen.advanceState();
                                                        break;
                                                    }
                                                }
                                                break;
                                            }
                                            gameScreen.advanceState();
                                        }
                                        break;
                                    }
                                    case 58:
                                    case 59:
                                    case 60:
                                    case 61:
                                    case 62: {
                                        // Platform types 58 to 62 test the player's full box
                                        // against the block shrunk 1 px on every side.
                                        switch (gameScreen.game.collisionSide(gameScreen.player.posX, gameScreen.player.posY, gameScreen.player.spriteWidth, gameScreen.player.spriteHeight, sprite.posX + 1, sprite.posY + 1, sprite.frameWidth - 2, sprite.frameHeight - 2, sprite.speed + gameScreen.scrollSpeedY + 1)) {
                                            case 1: {
                                                // standing on the platform
                                                switch (sprite.type) {
                                                    // Type 58 puts the player's feet at the block's top
                                                    // plus 1 unless isBlocked(-1).
                                                    case 58: {
                                                        if (!gameScreen.player.isBlocked(-1)) {
                                                            gameScreen.player.posY = sprite.posY + 1 - gameScreen.player.spriteHeight;
                                                        }
                                                        break;
                                                    }
                                                    // Types 59 and 61 set the block's timer to 1 and add
                                                    // the block's speed to the standing position, unless
                                                    // isBlocked(-2).
                                                    case 59:
                                                    case 61: {
                                                        sprite.timer = 1;
                                                        if (!gameScreen.player.isBlocked(-2)) {
                                                            gameScreen.player.posY = sprite.posY + 1 - gameScreen.player.spriteHeight + sprite.speed;
                                                        }
                                                        break;
                                                    }
                                                    // Type 60 adds its speed to the standing position
                                                    // only in state -2, uses the plain top in state -1,
                                                    // and leaves the player alone in other states.
                                                    case 60: {
                                                        switch (sprite.state) {
                                                            case -2: {
                                                                gameScreen.player.posY = sprite.posY + 1 - gameScreen.player.spriteHeight + sprite.speed;
                                                                break;
                                                            }
                                                            case -1: {
                                                                gameScreen.player.posY = sprite.posY + 1 - gameScreen.player.spriteHeight;
                                                                break;
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    // Type 62 always snaps the player onto its top, then
                                                    // carries them stepSize per update: state -4 to the
                                                    // right until 3 columns before the map end, -3 to
                                                    // the left while posX is beyond one tile; past those
                                                    // limits the player's state is set to 0 or 1.
                                                    case 62: {
                                                        gameScreen.player.setPosY(sprite.posY + 1 - gameScreen.player.spriteHeight);
                                                        switch (sprite.state) {
                                                            case -4: {
                                                                if (!gameScreen.player.isBlocked(-4)) {
                                                                    if (gameScreen.player.posX / gameScreen.tileWidth < gameScreen.mapColumns - 3) {
                                                                        gameScreen.player.setPosX(gameScreen.player.posX + sprite.stepSize);
                                                                    }
                                                                    else {
                                                                        gameScreen.player.state = 0;
                                                                    }
                                                                    // Scrolls the view along with the carried player
                                                                    // only while the visible columns, (|scrollX| /
                                                                    // tileWidth) plus visibleColumns, still lie
                                                                    // inside the map width.
                                                                    if (Math.abs(gameScreen.scrollX) / gameScreen.tileWidth + gameScreen.visibleColumns < gameScreen.mapColumns) {
                                                                        gameScreen.scrollX -= sprite.stepSize;
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                            case -3: {
                                                                if (!gameScreen.player.isBlocked(-3)) {
                                                                    if (gameScreen.player.posX > gameScreen.tileWidth) {
                                                                        gameScreen.player.setPosX(gameScreen.player.posX - sprite.stepSize);
                                                                    }
                                                                    else {
                                                                        gameScreen.player.state = 1;
                                                                    }
                                                                    // Scrolls only while scrollX is negative, so the view
                                                                    // never scrolls past the left edge.
                                                                    if (gameScreen.scrollX < 0) {
                                                                        gameScreen.scrollX += sprite.stepSize;
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }
                                                // Recording prevY together with forceDown marks the
                                                // player as supported for this frame.
                                                gameScreen.player.prevY = gameScreen.player.posY;
                                                gameScreen.player.forceDown = true;
                                                break;
                                            }
                                            // Side contacts undo this frame's horizontal step by
                                            // moving both prevX and posX back by scrollSpeedX, so the next
                                            // frame does not reapply it.
                                            case 2: {
                                                gameScreen.player.prevX += gameScreen.scrollSpeedX;
                                                gameScreen.player.posX += gameScreen.scrollSpeedX;
                                                gameScreen.player.forceLeft = true;
                                                break;
                                            }
                                            case 3: {
                                                // Touching a platform from below sets forceUp and
                                                // moves the player and prevY by scrollSpeedY unless
                                                // isBlocked(-2).
                                                gameScreen.player.forceUp = true;
                                                if (!gameScreen.player.isBlocked(-2)) {
                                                    gameScreen.player.posY += gameScreen.scrollSpeedY;
                                                    gameScreen.player.prevY += gameScreen.scrollSpeedY;
                                                }
                                                break;
                                            }
                                            case 4: {
                                                gameScreen.player.prevX -= gameScreen.scrollSpeedX;
                                                gameScreen.player.posX -= gameScreen.scrollSpeedX;
                                                gameScreen.player.forceRight = true;
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    // Type 67 acts only with gravityState 14 during play: the
                                    // result is recorded, the player snapped onto it, and
                                    // screenState 17 starts the exit animation that paint plays.
                                    case 67: {
                                        if (gameScreen.gravityState == 14 && gameScreen.screenState == 7) {
                                            gameScreen.recordResult();
                                            gameScreen.player.setPosX(sprite.posX);
                                            gameScreen.player.setPosY(sprite.posY);
                                            gameScreen.screenState = 17;
                                        }
                                        break;
                                    }
                                    // Types 69 to 72: with gravityState 14 any overlap during play
                                    // calls advanceState(). Otherwise the contact side decides:
                                    // when the player stands on top the block is hidden; a side
                                    // push moves 69 a tile and sets its state; 70 and 71 move only
                                    // when collides() finds nothing that way and are hidden
                                    // otherwise; 72 reacts only to contact from below, taking
                                    // state -1.
                                    case 69:
                                    case 70:
                                    case 71:
                                    case 72: {
                                        if (gameScreen.screenState == 7) {
                                            if (gameScreen.gravityState == 14) {
                                                gameScreen.advanceState();
                                                break;
                                            }
                                            switch (gameScreen.game.collisionSide(gameScreen.player.posX + 2, gameScreen.player.posY, gameScreen.player.spriteWidth - 2, gameScreen.player.spriteHeight, sprite.posX + 1, sprite.posY + 1, sprite.frameWidth - 2, sprite.frameHeight - 2, sprite.speed + gameScreen.scrollSpeedY + 1)) {
                                                case 1: {
                                                    sprite.hidden = true;
                                                    break;
                                                }
                                                case 2: {
                                                    switch (sprite.type) {
                                                        case 69: {
                                                            sprite.posX -= gameScreen.tileWidth;
                                                            sprite.state = -3;
                                                            break;
                                                        }
                                                        case 70:
                                                        case 71: {
                                                            if (!sprite.collides(-3, true)) {
                                                                sprite.posX -= gameScreen.tileWidth;
                                                            }
                                                            else {
                                                                sprite.hidden = true;
                                                            }
                                                            sprite.state = -3;
                                                            break;
                                                        }
                                                    }
                                                    break;
                                                }
                                                case 3: {
                                                    switch (sprite.type) {
                                                        case 72: {
                                                            sprite.state = -1;
                                                            break;
                                                        }
                                                    }
                                                    break;
                                                }
                                                case 4: {
                                                    switch (sprite.type) {
                                                        case 69: {
                                                            sprite.posX += gameScreen.tileWidth;
                                                            sprite.state = -4;
                                                            break;
                                                        }
                                                        case 70:
                                                        case 71: {
                                                            if (!sprite.collides(-4, true)) {
                                                                sprite.posX += gameScreen.tileWidth;
                                                            }
                                                            else {
                                                                sprite.hidden = true;
                                                            }
                                                            sprite.state = -4;
                                                            break;
                                                        }
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    // Types 86 and 90 call advanceState() on any overlap, whatever
                                    // screenState is.
                                    case 86:
                                    case 90: {
                                        gameScreen.advanceState();
                                        break;
                                    }
                                    // Switches 95, 96, 97 and 101: while the player overlaps one
                                    // with gravityState 14, every tile of value 75, 81, 88 or 73
                                    // respectively in the whole map becomes 65 and the switch
                                    // takes state -2. The map is rescanned on each update the
                                    // overlap lasts.
                                    case 95: {
                                        for (int column = 0; column < gameScreen.mapColumns; ++column) {
                                            for (int row = 0; row < gameScreen.mapRows; ++row) {
                                                switch (gameScreen.tileMap[row][column]) {
                                                    case 75: {
                                                        if (gameScreen.gravityState == 14) {
                                                            gameScreen.tileMap[row][column] = 65;
                                                            sprite.state = -2;
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 96: {
                                        for (int column = 0; column < gameScreen.mapColumns; ++column) {
                                            for (int row = 0; row < gameScreen.mapRows; ++row) {
                                                switch (gameScreen.tileMap[row][column]) {
                                                    case 81: {
                                                        if (gameScreen.gravityState == 14) {
                                                            gameScreen.tileMap[row][column] = 65;
                                                            sprite.state = -2;
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 97: {
                                        for (int column = 0; column < gameScreen.mapColumns; ++column) {
                                            for (int row = 0; row < gameScreen.mapRows; ++row) {
                                                switch (gameScreen.tileMap[row][column]) {
                                                    case 88: {
                                                        if (gameScreen.gravityState == 14) {
                                                            gameScreen.tileMap[row][column] = 65;
                                                            sprite.state = -2;
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 101: {
                                        for (int column = 0; column < gameScreen.mapColumns; ++column) {
                                            for (int row = 0; row < gameScreen.mapRows; ++row) {
                                                switch (gameScreen.tileMap[row][column]) {
                                                    case 73: {
                                                        if (gameScreen.gravityState == 14) {
                                                            gameScreen.tileMap[row][column] = 65;
                                                            sprite.state = -2;
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // Types 53, 54, 69 to 72 and 100 are destroyed by falling items: each
                        // overlapping item is deactivated, a debris sprite is launched from the
                        // block's tile with tileWidth/2 plus two nextBoundedInt(0, tileWidth/4)
                        // draws as its speed argument, added to effects, and the block is hidden.
                        if (sprite != null) {
                            switch (sprite.type) {
                                case 53:
                                case 54:
                                case 69:
                                case 70:
                                case 71:
                                case 72:
                                case 100: {
                                    if (sprite.active) {
                                        int itemIndex = gameScreen.fallingItems.size();
                                        while (itemIndex > 0) {
                                            itemIndex--;
                                            final Sprite item = (Sprite)gameScreen.fallingItems.elementAt(itemIndex);
                                            if (rectsOverlap(item.posX, item.posY, item.posX + item.frameWidth, item.posY + item.frameHeight, sprite.posX + 1, sprite.posY + 1, sprite.posX + 1 + sprite.frameWidth - 2, sprite.posY + 1 + sprite.frameHeight - 2)) {
                                                item.active = false;
                                                final Sprite debris = new Sprite(gameScreen.game);
                                                debris.launch(sprite.type, 0, sprite.posX / gameScreen.tileWidth, sprite.posY / gameScreen.tileHeight, gameScreen.tileWidth / 2 + gameScreen.game.random.nextBoundedInt(0, gameScreen.tileWidth / 4) + gameScreen.game.random.nextBoundedInt(0, gameScreen.tileWidth / 4), 90, sprite.state);
                                                debris.startX = sprite.posX;
                                                debris.startY = sprite.posY;
                                                gameScreen.effects.addElement(debris);
                                                sprite.hidden = true;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        // Hidden blocks are removed at the end of their own iteration; the
                        // descending index keeps the remaining indices valid.
                        if (sprite != null && sprite.hidden) {
                            gameScreen.blocks.removeElementAt(size);
                        }
                    }
                    // Laser hits test only the top half of the player's box against each beam
                    // tile, and each overlapping tile calls advanceState(), so one update can call
                    // it several times.
                    if (gameScreen.lasersOn && gameScreen.tileMap != null) {
                        for (int column = 0; column < gameScreen.mapColumns; ++column) {
                            for (int row = 0; row < gameScreen.mapRows; ++row) {
                                switch (gameScreen.tileMap[row][column]) {
                                    case 91: {
                                        for (int beam = column; beam < gameScreen.mapColumns && gameScreen.tileMap[row][beam + 1] != 92; ++beam) {
                                            if (rectsOverlap(gameScreen.player.posX, gameScreen.player.posY, gameScreen.player.posX + gameScreen.player.spriteWidth, gameScreen.player.posY + gameScreen.player.spriteHeight / 2, (beam + 1) * gameScreen.tileWidth, row * gameScreen.tileHeight, (beam + 1) * gameScreen.tileWidth + gameScreen.tileWidth, row * gameScreen.tileHeight + gameScreen.tileHeight)) {
                                                gameScreen.advanceState();
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Falling items touching the player's box inset by 1 px are deactivated; they
                    // call advanceState() only with gravityState 14.
                    int hitIndex = gameScreen.fallingItems.size();
                    while (hitIndex > 0) {
                        hitIndex--;
                        final Sprite hitItem = (Sprite)gameScreen.fallingItems.elementAt(hitIndex);
                        if (rectsOverlap(hitItem.posX, hitItem.posY, hitItem.posX + hitItem.frameWidth, hitItem.posY + hitItem.frameHeight, gameScreen.player.posX + 1, gameScreen.player.posY + 1, gameScreen.player.posX + 1 + gameScreen.player.spriteWidth - 2, gameScreen.player.posY + 1 + gameScreen.player.spriteHeight - 2)) {
                            if (gameScreen.gravityState == 14) {
                                gameScreen.advanceState();
                            }
                            hitItem.active = false;
                        }
                    }
                    // Effects advance back to front; the first inactive one found is removed and
                    // the scan stops, so at most one is removed per update and the effects at
                    // lower indices skip advance() that update.
                    int effectIndex = gameScreen.effects.size();
                    while (effectIndex > 0) {
                        effectIndex--;
                        final Sprite effect = (Sprite)gameScreen.effects.elementAt(effectIndex);
                        if (!effect.active) {
                            gameScreen.effects.removeElementAt(effectIndex);
                            break;
                        }
                        effect.advance();
                    }
                    final Hopper player = gameScreen.player;
                    ++player.animTick;
                    // scroll the camera to keep the player in view
                    if (!player.facingRight) {
                        // Facing left, the camera moves (-3) while the player's x minus
                        // cameraMargin is within 5 tiles of the view's left edge, |scrollX|;
                        // facing right, it moves (-4) while that value is past the left edge.
                        if (player.posX - player.cameraMargin < Math.abs(player.arena.scrollX) + 5 * player.arena.tileWidth) {
                            player.arena.moveCamera(-3);
                        }
                    }
                    else if (player.posX - player.cameraMargin > Math.abs(player.arena.scrollX)) {
                        player.arena.moveCamera(-4);
                    }
                    // The player's centre in screen space picks a vertical scroll: the upper third
                    // sets scrollUp, the middle third clears both flags, the lower third sets
                    // scrollDown; on 160 high the bands split at 53 and 106. Below the screen the
                    // flags keep their last values.
                    if (player.posY + player.spriteHeight / 2 + player.arena.scrollY < player.game.screenHeight / 3) {
                        player.scrollUp = true;
                        player.scrollDown = false;
                    }
                    else if (player.posY + player.spriteHeight / 2 + player.arena.scrollY < (player.game.screenHeight << 1) / 3) {
                        player.scrollUp = false;
                        player.scrollDown = false;
                    }
                    else if (player.posY + player.spriteHeight / 2 + player.arena.scrollY < player.game.screenHeight) {
                        player.scrollUp = false;
                        player.scrollDown = true;
                    }
                    // A vertical scroll lasts until the shared scrollTick reaches scrollDelay, or
                    // ends early once scrollY reaches maxScrollY.
                    if (player.scrollUp) {
                        if (player.scrollTick < player.scrollDelay) {
                            ++player.scrollTick;
                        }
                        else {
                            player.scrollTick = 0;
                            player.scrollUp = false;
                        }
                        if (player.arena.scrollY < player.arena.maxScrollY) {
                            player.arena.moveCamera(-1);
                        }
                        else {
                            player.scrollUp = false;
                        }
                    }
                    if (player.scrollDown) {
                        if (player.scrollTick < player.scrollDelay) {
                            ++player.scrollTick;
                        }
                        else {
                            player.scrollTick = 0;
                            player.scrollDown = false;
                        }
                        // Stops scrolling down once the map bottom would rise above the screen
                        // bottom. With screenHeight 160, 20 rows of 16 px and scrollSpeedY 0, the limit is
                        // scrollY > -160.
                        if (player.arena.scrollY > player.game.screenHeight - player.arena.mapRows * player.arena.tileHeight + player.arena.scrollSpeedY) {
                            player.arena.moveCamera(-2);
                        }
                        else {
                            player.scrollDown = false;
                        }
                    }
                    // Player animation and movement by player.state: 0 and 1 toggle frameX between
                    // 0 and 1 every animDelay updates on row 0 or 1, then update and re-set the
                    // position; 2 to 5 hold frame 2; 6 and 7 step sideways by scrollSpeedX each
                    // update; 8 to 15 set a fixed frame and call advanceState().
                    switch (player.state) {
                        case 0: {
                            if (player.animTick % player.animDelay == 0) {
                                if (player.frameX == 1) {
                                    player.frameX = 0;
                                }
                                else {
                                    player.frameX = 1;
                                }
                                player.frameY = 0;
                            }
                            player.update();
                            player.setPosX(player.posX);
                            player.setPosY(player.posY);
                            break;
                        }
                        case 1: {
                            if (player.animTick % player.animDelay == 0) {
                                if (player.frameX == 1) {
                                    player.frameX = 0;
                                }
                                else {
                                    player.frameX = 1;
                                }
                                player.frameY = 1;
                            }
                            player.update();
                            player.setPosX(player.posX);
                            player.setPosY(player.posY);
                            break;
                        }
                        case 2:
                        case 4: {
                            player.frameX = 2;
                            player.frameY = 0;
                            player.update();
                            break;
                        }
                        case 3:
                        case 5: {
                            player.frameX = 2;
                            player.frameY = 1;
                            player.update();
                            break;
                        }
                        case 6: {
                            // frameX alternates between 2 and 3 while this state lasts.
                            if (player.frameX < 2) {
                                player.frameX = 2;
                            }
                            if (player.frameX >= 3) {
                                player.frameX = 2;
                            }
                            else {
                                ++player.frameX;
                            }
                            player.frameY = 0;
                            // When isBlocked(-2) is false the state changes to 4, but the sideways
                            // step below still runs in this update; if isBlocked(-4) is true the
                            // move ends with resetJump() and state 0.
                            if (!player.isBlocked(-2)) {
                                player.state = 4;
                            }
                            if (!player.isBlocked(-4)) {
                                // The step stops at the map's right end, where resetJump() and
                                // state 0 end the move; the camera moves right either way.
                                if (player.posX / player.arena.tileWidth < player.arena.mapColumns) {
                                    player.setPosX(player.posX + player.arena.scrollSpeedX);
                                }
                                else {
                                    player.resetJump();
                                    player.state = 0;
                                }
                                player.arena.moveCamera(-4);
                                break;
                            }
                            player.resetJump();
                            player.state = 0;
                            break;
                        }
                        case 7: {
                            if (player.frameX < 2) {
                                player.frameX = 2;
                            }
                            if (player.frameX >= 3) {
                                player.frameX = 2;
                            }
                            else {
                                ++player.frameX;
                            }
                            player.frameY = 1;
                            if (!player.isBlocked(-2)) {
                                player.state = 5;
                            }
                            if (!player.isBlocked(-3)) {
                                if (player.posX > player.arena.tileWidth) {
                                    player.setPosX(player.posX - player.arena.scrollSpeedX);
                                }
                                else {
                                    player.resetJump();
                                    player.state = 1;
                                }
                                player.arena.moveCamera(-3);
                                break;
                            }
                            player.resetJump();
                            player.state = 1;
                            break;
                        }
                        case 8: {
                            player.frameX = 2;
                            player.frameY = 0;
                            player.advanceState();
                            break;
                        }
                        case 9: {
                            player.frameX = 3;
                            player.frameY = 0;
                            player.advanceState();
                            break;
                        }
                        case 10: {
                            player.frameX = 2;
                            player.frameY = 1;
                            player.advanceState();
                            break;
                        }
                        case 11: {
                            player.frameX = 3;
                            player.frameY = 1;
                            player.advanceState();
                            break;
                        }
                        case 12: {
                            player.frameX = 0;
                            player.frameY = 0;
                            player.advanceState();
                            break;
                        }
                        case 13: {
                            player.frameX = 0;
                            player.frameY = 0;
                            player.advanceState();
                            break;
                        }
                        case 14: {
                            player.frameX = 0;
                            player.frameY = 1;
                            player.advanceState();
                            break;
                        }
                        case 15: {
                            player.frameX = 0;
                            player.frameY = 1;
                            player.advanceState();
                            break;
                        }
                        // prevX and prevY keep the position from before this update's change, and
                        // airTicks grows by 0.5 per update.
                        case 16: {
                            player.frameX = 0;
                            player.frameY = 0;
                            player.prevX = player.posX;
                            player.prevY = player.posY;
                            player.airTicks += 0.5F;
                            player.posY = (int)(0.0F - 0.0F * player.airTicks + 0.0F * player.airTicks * player.airTicks);
                            player.posX = (int)(0.0F + 0.0F * player.airTicks);
                            break;
                        }
                    }
                    // Falling below the map bottom, mapRows * tileHeight (320 for 20 rows of 16
                    // px), calls arena.advanceState() on every update the player stays there.
                    if (player.posY > player.arena.mapRows * player.arena.tileHeight) {
                        player.arena.advanceState();
                    }
                    // Air beams are rebuilt every update: the old sprites are dropped and each
                    // tile 93 gets a type-99 piece in every empty cell straight above it, up to
                    // the first non-zero tile or the map top.
                    if (gameScreen.tileMap != null) {
                        if (gameScreen.airBeams.size() > 0) {
                            gameScreen.airBeams.removeAllElements();
                        }
                        for (int column = 0; column < gameScreen.mapColumns; ++column) {
                            for (int row = 0; row < gameScreen.mapRows; ++row) {
                                switch (gameScreen.tileMap[row][column]) {
                                    case 93: {
                                        // column of beam pieces above tile 93 up to the first solid tile
                                        for (int beamRow = row; beamRow > 0 && gameScreen.tileMap[beamRow - 1][column] == 0; beamRow--) {
                                            final Sprite beam = new Sprite(gameScreen.game);
                                            beam.place(99, column, beamRow - 1);
                                            gameScreen.airBeams.addElement(beam);
                                            // With gravityState 14 each beam piece the player
                                            // overlaps lifts them 4 px unless isBlocked(-1), so
                                            // overlapping two pieces raises them 8 px in one
                                            // update. States 0 and 4 become 0 and every other
                                            // state becomes 1.
                                            if (rectsOverlap(gameScreen.player.posX + 1, gameScreen.player.posY, gameScreen.player.posX + gameScreen.player.spriteWidth - 1, gameScreen.player.posY + gameScreen.player.spriteHeight, column * gameScreen.tileWidth, (beamRow - 1) * gameScreen.tileHeight, column * gameScreen.tileWidth + gameScreen.tileWidth, (beamRow - 1) * gameScreen.tileHeight + gameScreen.tileHeight) && gameScreen.gravityState == 14) {
                                                if (!gameScreen.player.isBlocked(-1)) {
                                                    gameScreen.player.posY = gameScreen.player.posY - 4;
                                                }
                                                if (gameScreen.player.state != 0 && gameScreen.player.state != 4) {
                                                    gameScreen.player.state = 1;
                                                }
                                                else {
                                                    gameScreen.player.state = 0;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // On the try-again (9) and end (10) boards the screenState itself is passed as
                    // the sound number each update; exceptions are ignored.
                    switch (gameScreen.screenState) {
                        case 9:
                        case 10: {
                            try {
                                gameScreen.game.midlet.sound_play(gameScreen.screenState);
                            }
                            catch (Exception ex) {}
                            break;
                        }
                        // After a hit (13) the board waits until gameOverTimer passes 10, the 11th
                        // update, then loads any missing board images, takes buttonHalfWidth from
                        // half the selection image's width, and switches to screenState 9. Without
                        // touch the second button is preselected.
                        case 13: {
                            ++gameScreen.gameOverTimer;
                            if (gameScreen.gameOverTimer > 10) {
                                gameScreen.gameOverTimer = 0;
                                if (!gameScreen.game.touchEnabled) {
                                    gameScreen.selectedButton = 1;
                                }
                                try {
                                    if (gameScreen.boardImage == null) {
                                        gameScreen.boardImage = Image.createImage("/board.png");
                                    }
                                }
                                catch (Exception ex) {}
                                try {
                                    if (gameScreen.levelCompleteImage == null) {
                                        gameScreen.levelCompleteImage = Image.createImage("/gameover.png");
                                    }
                                }
                                catch (Exception ex) {}
                                try {
                                    if (gameScreen.menuClickImage == null) {
                                        gameScreen.menuClickImage = Image.createImage("/btn_menu_click.png");
                                    }
                                }
                                catch (Exception ex) {}
                                try {
                                    if (gameScreen.menuNormalImage == null) {
                                        gameScreen.menuNormalImage = Image.createImage("/btn_menu_nor.png");
                                    }
                                }
                                catch (Exception ex) {}
                                try {
                                    if (gameScreen.resetClickImage == null) {
                                        gameScreen.resetClickImage = Image.createImage("/btn_reset_click.png");
                                    }
                                }
                                catch (Exception ex) {}
                                try {
                                    if (gameScreen.resetNormalImage == null) {
                                        gameScreen.resetNormalImage = Image.createImage("/btn_reset_nor.png");
                                    }
                                }
                                catch (Exception ex) {}
                                try {
                                    if (gameScreen.levelSelectionImage == null) {
                                        gameScreen.levelSelectionImage = Image.createImage("/lvl_selection.png");
                                        // buttonHalfWidth sizes every board-button hit box used by
                                        // the pointer handlers.
                                        gameScreen.buttonHalfWidth = gameScreen.levelSelectionImage.getWidth() / 2;
                                    }
                                }
                                catch (Exception ex) {}
                                try {
                                    if (gameScreen.pixelImage == null) {
                                        gameScreen.pixelImage = Image.createImage("/pixel.png");
                                    }
                                }
                                catch (Exception ex) {}
                                gameScreen.screenState = 9;
                            }
                            break;
                        }
                    }
                    // Falling items update and advance back to front; as with effects, the first
                    // inactive item found is removed and the scan stops for this update.
                    int itemIndex = gameScreen.fallingItems.size();
                    while (itemIndex > 0) {
                        itemIndex--;
                        final Sprite item = (Sprite)gameScreen.fallingItems.elementAt(itemIndex);
                        if (!item.active) {
                            gameScreen.fallingItems.removeElementAt(itemIndex);
                            break;
                        }
                        item.update();
                        item.advance();
                    }
                    // From here on paint draws the player again.
                    gameScreen.frameReady = true;
                    // fireTimer counts updates and fires on the update where it exceeds 35, then
                    // restarts at 0; starting from 0, turrets fire every 37 updates, at least 1.85
                    // s apart at 50 ms.
                    if (gameScreen.fireTimer > 35) {
                        gameScreen.turretsFiring = true;
                        int turretIndex = gameScreen.blocks.size();
                        if (gameScreen.turretsFiring) {
                            while (turretIndex > 0) {
                                turretIndex--;
                                // Each bullet is type 94 and starts on the side of the turret it
                                // leaves, with a state naming that direction: 77 left (-3), 78
                                // right (-4), 79 up (-1), 80 down (-2), the same codes the swipe
                                // handler produces for those directions.
                                final Sprite turret = (Sprite)gameScreen.blocks.elementAt(turretIndex);
                                final Sprite bullet = new Sprite(gameScreen.game);
                                switch (turret.type) {
                                    case 77: {
                                        bullet.place(94, 0, 0);
                                        bullet.posX = turret.posX - gameScreen.tileWidth / 2;
                                        bullet.posY = turret.posY + gameScreen.tileHeight / 2 - gameScreen.bulletImage.getHeight() / 2;
                                        bullet.state = -3;
                                        bullet.kind = 77;
                                        gameScreen.fallingItems.addElement(bullet);
                                        continue;
                                    }
                                    case 78: {
                                        bullet.place(94, 0, 0);
                                        bullet.posX = turret.posX + turret.frameWidth;
                                        bullet.posY = turret.posY + gameScreen.tileHeight / 2 - gameScreen.bulletImage.getHeight() / 2;
                                        bullet.state = -4;
                                        bullet.kind = 78;
                                        gameScreen.fallingItems.addElement(bullet);
                                        continue;
                                    }
                                    case 79: {
                                        bullet.place(94, 0, 0);
                                        bullet.posX = turret.posX + turret.frameWidth / 2 - gameScreen.bulletImage.getWidth() / 2;
                                        bullet.posY = turret.posY - gameScreen.tileHeight / 2;
                                        bullet.state = -1;
                                        bullet.kind = 79;
                                        gameScreen.fallingItems.addElement(bullet);
                                        continue;
                                    }
                                    case 80: {
                                        bullet.place(94, 0, 0);
                                        bullet.posX = turret.posX + turret.frameWidth / 2 - gameScreen.bulletImage.getWidth() / 2;
                                        bullet.posY = turret.posY + gameScreen.tileHeight;
                                        bullet.state = -2;
                                        bullet.kind = 80;
                                        gameScreen.fallingItems.addElement(bullet);
                                        continue;
                                    }
                                    // Type 87 calls launch from the turret's top centre with 20.0F
                                    // and 90 as its fifth and sixth arguments.
                                    case 87: {
                                        bullet.place(94, 0, 0);
                                        bullet.posX = turret.posX + turret.frameWidth / 2 - gameScreen.bulletImage.getWidth() / 2;
                                        bullet.posY = turret.posY - gameScreen.tileHeight / 2;
                                        bullet.kind = 87;
                                        bullet.launch(94, 0, turret.posX + turret.frameWidth / 2 - gameScreen.bulletImage.getWidth() / 2, turret.posY, 20.0F, 90, -1);
                                        gameScreen.fallingItems.addElement(bullet);
                                        continue;
                                    }
                                    default: {
                                        continue;
                                    }
                                }
                            }
                        }
                        gameScreen.fireTimer = 0;
                    }
                    else {
                        ++gameScreen.fireTimer;
                    }
                    ++gameScreen.blinkTicks;
                    break;
                }
            }
            // repaint() only queues a paint; paint() later draws what this update left.
            this.repaint();
            return;
        }
        // Reached only when running is false and paused is not set; blocks on this monitor until
        // showNotify calls notify().
        try {
            synchronized (this) {
                this.wait(0L);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Draws one width by height cell of a sprite sheet: the clip is set to the target rectangle
     * and the whole sheet drawn shifted by (-srcX, -srcY), so only the cell at (srcX, srcY) shows.
     * Cell (16, 0) of a 16x16 sheet drawn at (40, 50) places the sheet at (24, 50), clipped to x
     * 40..56. The clip is then reset to the full canvas, not to any earlier clip.
     */
    public final void drawClippedImage(final Graphics graphics, final Image image, final int width, final int height, final int x, final int y, final int srcX, final int srcY)
    {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 0);
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
    }

    /**
     * Boxes are given by corners (x1, y1, x2, y2) with inclusive edges, so boxes that only touch
     * count as overlapping: (0,0,10,10) and (10,0,20,10) return true. Callers test a single point
     * by passing equal corners.
     */
    public static boolean rectsOverlap(final int ax1, final int ay1, final int ax2, final int ay2, final int bx1, final int by1, final int bx2, final int by2) {
        return by1 <= ay2 && ay1 <= by2 && bx1 <= ax2 && ax1 <= bx2;
    }

    /**
     * Returns the side from which box 1 touches box 2: 1 when box 1 rests on top of box 2, 3 when
     * it touches box 2's underside, 4 when it is against box 2's left side, 2 against its right
     * side, and -1 otherwise. tolerance is the depth in pixels that still counts as an edge
     * contact.
     */
    public final int collisionSide(final int x1, final int y1, final int width1, final int height1, final int x2, final int y2, final int width2, final int height2, final int tolerance)
    {
        // Worked case: player (40, 84, 12x16) against a platform (32, 100, 32x16) with tolerance
        // 3. The player is narrower, so it is a; its top-left (40, 84) is above the platform, but
        // its bottom-left (40, 100) lies on the platform's top edge while (40, 97) does not, so
        // the result is 1.
        int side = -1;
        int ax;
        int ay;
        int aw;
        int ah;
        int bx;
        int by;
        int bw;
        int bh;
        // the narrower box is tested corner by corner against the wider one
        if (width1 > width2) {
            ax = x2;
            ay = y2;
            aw = width2;
            ah = height2;
            bx = x1;
            by = y1;
            bw = width1;
            bh = height1;
        }
        else {
            ax = x1;
            ay = y1;
            aw = width1;
            ah = height1;
            bx = x2;
            by = y2;
            bw = width2;
            bh = height2;
        }
        // A corner inside b whose point moved tolerance px deeper falls outside b is within
        // tolerance of an edge: a top corner like that means a is just below b, a bottom corner
        // means a sits on b. The result is flipped when the boxes were swapped, so it always
        // describes box 1.
        if (rectsOverlap(ax, ay, ax, ay, bx, by, bx + bw, by + bh) && !rectsOverlap(ax, ay + tolerance, ax, ay + tolerance, bx, by, bx + bw, by + bh)) {
            side = width1 > width2 ? 1 : 3;
        }
        else if (rectsOverlap(ax, ay + ah, ax, ay + ah, bx, by, bx + bw, by + bh) && !rectsOverlap(ax, ay + ah - tolerance, ax, ay + ah - tolerance, bx, by, bx + bw, by + bh)) {
            side = width1 > width2 ? 3 : 1;
        }
        else if (rectsOverlap(ax + aw, ay, ax + aw, ay, bx, by, bx + bw, by + bh) && !rectsOverlap(ax + aw, ay + tolerance, ax + aw, ay + tolerance, bx, by, bx + bw, by + bh)) {
            side = width1 > width2 ? 1 : 3;
        }
        else if (rectsOverlap(ax + aw, ay + ah, ax + aw, ay + ah, bx, by, bx + bw, by + bh) && !rectsOverlap(ax + aw, ay + ah - tolerance, ax + aw, ay + ah - tolerance, bx, by, bx + bw, by + bh)) {
            side = width1 > width2 ? 3 : 1;
        }
        else if (ax < bx && ax + aw > bx) {
            if (rectsOverlap(ax + aw, ay + ah, ax + aw, ay + ah, bx, by, bx + bw, by + bh) && !rectsOverlap(ax + aw, ay + ah - tolerance, ax + aw, ay + ah - tolerance, bx, by, bx + bw, by + bh)) {
                side = width1 > width2 ? 3 : 1;
            }
            else if (rectsOverlap(ax + aw, ay, ax + aw, ay, bx, by, bx + bw, by + bh) && !rectsOverlap(ax + aw, ay + tolerance, ax + aw, ay + tolerance, bx, by, bx + bw, by + bh)) {
                side = width1 > width2 ? 1 : 3;
            }
            else {
                side = width1 > width2 ? 2 : 4;
            }
        }
        else if (ax < bx + bw && ax + aw > bx + bw) {
            // Mirror case for a straddling b's right edge, retrying the left-hand corners before
            // deciding on a side contact.
            if (rectsOverlap(ax, ay + ah, ax, ay + ah, bx, by, bx + bw, by + bh) && !rectsOverlap(ax, ay + ah - tolerance, ax, ay + ah - tolerance, bx, by, bx + bw, by + bh)) {
                side = width1 > width2 ? 3 : 1;
            }
            else if (rectsOverlap(ax, ay, ax, ay, bx, by, bx + bw, by + bh) && !rectsOverlap(ax, ay + tolerance, ax, ay + tolerance, bx, by, bx + bw, by + bh)) {
                side = width1 > width2 ? 1 : 3;
            }
            else {
                side = width1 > width2 ? 4 : 2;
            }
        }
        return side;
    }
}
