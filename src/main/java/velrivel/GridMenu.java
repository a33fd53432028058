/*
 * Lays out and pages a grid of numbered level cells sized to the screen, draws them with locks and
 * a blinking or focused selection frame, and moves the selection with keys. init must run first:
 * it loads the cell images and works out how many rows and columns fit. update then derives the
 * page size, page count and current page range from selectedItem, and steps any page slide. paint
 * and handleKey read those results, and each arrow key calls update again. The fire key frees the
 * menu images, prepares the level screen and starts the chosen level, while the right soft key
 * returns to the end screen.
 */
package velrivel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pages a grid of numbered level cells. A cell is unlocked when its 0-based index is at most
 * game.progress.levelsFinished[game.endScreen.menu.selectedIndex]. Both paint and the fire key use
 * this same test.
 */
public final class GridMenu {

    GameCanvas game;
    private Image levelImage;
    private Image lockImage;
    private Image selectionImage;
    int gridLeft;
    /**
     * Blink counter, advanced once per paint call and wrapped from 7 back to 0.
     */
    private int animFrame;
    int gridTop;
    private int cellX;
    private int cellY;
    int dotGap;
    int dotSize;
    int bottomMargin;
    /**
     * Rows and columns that fit the screen, computed once by init; update copies them into
     * rowsPerPage and colsPerPage.
     */
    int rowsFit;
    int colsFit;
    int pressX;
    int pressY;
    /**
     * Horizontal slide in pixels applied to every cell during a page animation; 0 when idle.
     */
    int scrollOffset;
    int dragDY;
    /**
     * Slide phase stepped by update: -1 idle, 0 and 2 slide towards the next or previous page, 1
     * and 3 ease scrollOffset back to 0 from below or from above.
     */
    int scrollState;
    int pageCount;
    int pageNo;
    /**
     * Usually rowsFit, but on a short last page update lowers it to the rows that page uses.
     */
    private int rowsPerPage;
    int colsPerPage;
    int itemsPerPage;
    int selectedItem;
    /**
     * Item range of the current page, pageStart inclusive and pageEnd exclusive.
     */
    int pageStart;
    int pageEnd;
    int cellW;
    int cellH;
    int gapX;
    int gapY;
    int stateCode; // 11 while updating, 12 once update() has finished
    private int totalItems;
    /**
     * In touch mode the selection frame is drawn only while this is true.
     */
    boolean focused;

    GridMenu(GameCanvas game) {
        focused = false;
        this.game = game;
    }

    public final void init() {
        // Each image is loaded only while its field is null, so images kept from an earlier call
        // are reused and those dropped by releaseImages are loaded again. One exception stops the
        // remaining loads, but the layout values below are still set.
        try {
            if (levelImage == null) {
                levelImage = Image.createImage("/lvl_1.png");
            }
            if (lockImage == null) {
                lockImage = Image.createImage("/lvl_lock.png");
            }
            if (selectionImage == null) {
                selectionImage = Image.createImage("/lvl_selection.png");
            }
        } catch (Exception ex) {
            System.out.println("Grid Menu error in loadImage " + ex);
        }
        animFrame = 0;
        cellX = 0;
        cellY = 0;
        pressX = 0;
        pressY = 0;
        scrollOffset = 0;
        dragDY = 0;
        scrollState = -1;
        selectedItem = 0;
        pageNo = 1;
        selectedItem = 0;
        totalItems = 10;
        gridLeft = 14;
        gridTop = 47;
        dotGap = 3;
        dotSize = 5;
        cellW = 25;
        cellH = 32;
        // The gaps start as a fraction of the cell size, 6 and 6 for a 25 by 32 cell, and must be
        // set before countRows and countColumns widen them.
        gapX = cellW / 4;
        gapY = cellH / 5;
        bottomMargin = 15;
        // Both counts read game.screenWidth and game.screenHeight, which must already hold the
        // screen size when init runs.
        rowsFit = countRows();
        colsFit = countColumns();
        stateCode = 11;
    }

    // Counts the columns that fit on screen and spreads the leftover width over the gaps.
    private int countColumns() {
        int col;
        int space;
        boolean loop;
        loop = true;
        col = 1;
        space = cellW;

        // Example on a 240 pixel wide screen: 212 pixels are free, the first cell takes 25 and
        // each further column 31, so columns stop at 7 with 211 used; the 1 spare pixel divided by
        // 7 adds nothing to gapX.
        while (loop) {
            if (space + cellW + gapX <= game.screenWidth - 2 * gridLeft) {
                space += cellW + gapX;
                col++;
            } else {
                loop = false;
            }
        }
        gapX += (game.screenWidth - 2 * gridLeft - space) / col;
        return col;
    }

    // Counts the rows that fit on screen and spreads the leftover height over the gaps.
    private int countRows() {
        int row;
        int space;
        boolean loop;
        loop = true;
        row = 1;
        space = cellH + gapY;
        // Unlike columns, the first row already counts its gap. Example on a 320 pixel high
        // screen: 258 pixels are free and each row takes 38, so rows stop at 6 with 228 used, and
        // 30 / 6 adds 5 to gapY, making it 11.
        while (loop) {
            if (space + cellH + gapY <= game.screenHeight - (gridTop + bottomMargin)) {
                space += cellH + gapY;
                row++;
            } else {
                loop = false;
            }
        }
        gapY += (game.screenHeight - (gridTop + bottomMargin) - space) / row;
        System.out.println(" row " + space + "  " + (game.screenHeight - (gridTop + bottomMargin)));
        return row;
    }

    private void releaseImages() {
        levelImage = null;
        lockImage = null;
        selectionImage = null;
        // The null fields let init load the images again later; System.gc only asks the runtime to
        // reclaim them.
        System.gc();
    }

    /**
     * Draws items first to end - 1, with end capped at totalItems, starting at the top-left cell
     * whatever first is. pageShift shifts the whole grid by that many screen widths, and
     * scrollOffset slides it during a page animation.
     */
    final void paint(Graphics g, int first, int end, int pageShift) {
        if (animFrame > 6) {
            animFrame = 0;
        }
        // col and row restart at 0 on each call, so item first lands in the top-left cell.
        // Wrapping needs colsPerPage, which update sets.
        int col = 0, row = 0;
        if (end > totalItems) {
            end = totalItems;
        }

        for (int l = first; l < end; l++) {
            // Example: col 2 with gapX 6 and cellW 25 gives 14 + 12 + 50 = 76 pixels before
            // scrollOffset and pageShift move it.
            cellX = gridLeft + col * gapX + col * cellW - scrollOffset
                    + pageShift * game.screenWidth;
            cellY = gridTop + row * gapY + row * cellH;
            g.setColor(200, 100, 100);

            if (levelImage != null) {
                // Images are centred on the cell.
                g.drawImage(levelImage, cellX + cellW / 2, cellY
                        + cellH / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            String s = String.valueOf(l + 1);

            // An unlocked cell shows its 1-based number, drawn centred with last argument 5 and
            // then redrawn one pixel up and left with last argument 3. A locked cell shows the
            // lock image instead.
            if (l <= game.progress.levelsFinished[game.endScreen.menu.selectedIndex]) {
                GameUtils.drawText(
                        g,
                        s,
                        cellX + cellW / 2,
                        cellY + cellH / 2,
                        Graphics.HCENTER | Graphics.VCENTER, GameUtils.fontSize, 5);

                GameUtils.drawText(
                        g,
                        s,
                        (cellX + cellW / 2) - 1,
                        (cellY + cellH / 2) - 1,
                        Graphics.HCENTER | Graphics.VCENTER, GameUtils.fontSize, 3);
                GameUtils.drawText(
                        g,
                        s,
                        (cellX + cellW / 2) - 1,
                        (cellY + cellH / 2) - 1,
                        Graphics.HCENTER | Graphics.VCENTER, GameUtils.fontSize, 3);
                GameUtils.drawText(
                        g,
                        s,
                        (cellX + cellW / 2) - 1,
                        (cellY + cellH / 2) - 1,
                        Graphics.HCENTER | Graphics.VCENTER, GameUtils.fontSize, 3);
            } else {
                if (lockImage != null) {
                    g.drawImage(lockImage, cellX + cellW / 2, cellY
                            + cellH / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            if (l == selectedItem && selectionImage != null) {
                // With keys, the frame shows on frames 0 to 2 of each 7-frame cycle, so it blinks.
                // With touch, it stays visible while focused.
                if (!game.touchEnabled) {
                    if (animFrame < 3) {
                        g.drawImage(selectionImage, cellX + cellW / 2, cellY
                                + cellH / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else {
                    if (focused) {
                        g.drawImage(selectionImage, cellX + cellW / 2, cellY
                                + cellH / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
            col++;
            if (col >= colsPerPage) {
                col = 0;
                row++;
            }
        }
        animFrame++;
    }

    final void update() {
        stateCode = 11;
        colsPerPage = colsFit;
        rowsPerPage = rowsFit;
        // Example with 3 columns and 2 rows: 6 items per page, and 10 items give 10 / 6 = 1
        // remainder 4, so 2 pages.
        itemsPerPage = colsPerPage * rowsPerPage;

        if (totalItems % itemsPerPage == 0) {
            pageCount = totalItems / itemsPerPage;
        } else {
            pageCount = totalItems / itemsPerPage + 1;
        }

        // With a single page, the page size is cut to totalItems, so the page range ends at the
        // last item.
        if (itemsPerPage > totalItems) {
            itemsPerPage = totalItems;
        }

        // pageNo always follows selectedItem here: item 7 with 6 items per page gives 7 / 6 + 1 =
        // 2. A negative selection is clamped to 0 first.
        if (selectedItem < itemsPerPage) {
            if (selectedItem < 0) {
                selectedItem = 0;
            }
            pageNo = 1;
        } else {
            if (selectedItem == itemsPerPage) {
                pageNo = 2;
            } else {
                if (selectedItem > itemsPerPage) {
                    pageNo = selectedItem / itemsPerPage + 1;
                }
            }
        }
        if (pageNo == pageCount) {
            // Example: page 2 of 2 with 6 items per page spans 6 to 12, capped at 10 items to give
            // 6 to 10.
            pageStart = itemsPerPage * (pageCount - 1);
            pageEnd = pageStart + itemsPerPage;
            if (pageEnd > totalItems) {
                pageEnd = totalItems;
            }
            // On a short last page, rowsPerPage shrinks to the rows actually used, rounded up, and
            // the up and down keys rely on this. Example: items 6 to 9 with 3 columns are 4 items,
            // 4 / 3 is 1 remainder 1, so 2 rows. A single page counts too, although itemsPerPage
            // was already cut to totalItems, so the test is against the full grid.
            if (pageEnd - pageStart < colsPerPage * rowsPerPage) {
                rowsPerPage = (pageEnd - pageStart) / colsPerPage;
                if ((pageEnd - pageStart) % colsPerPage != 0) {
                    rowsPerPage = (pageEnd - pageStart) / colsPerPage + 1;
                }
            }
        } else {
            pageStart = (pageNo - 1) * itemsPerPage;
            pageEnd = pageStart + itemsPerPage;
        }
        // Each update moves a slide one step. Page changes move half a cell width, 12 pixels, and
        // easing back to 0 moves a third, 8 pixels. On a 240 pixel screen, a forward slide ends
        // after 21 steps, at 252.
        if (scrollState == 0) {

            scrollOffset += cellW / 2;
            if (game.screenWidth - scrollOffset < 0) {
                scrollOffset = 0;

                dragDY = 0;
                // scrollState is reset to -1 before the nested update, so that call recomputes the
                // new page's range without stepping the slide again.
                scrollState = -1;
                if (pageNo < pageCount) {
                    pageNo++;
                    selectedItem += itemsPerPage;
                    update();

                    // The selection keeps its cell on the next page but is pulled onto a short
                    // page: item 4 plus 6 gives 10, clamped to 9 when the page ends at 10.
                    if (selectedItem >= pageEnd) {
                        selectedItem = pageEnd - 1;
                    }
                }
            }

        } else {
            if (scrollState == 2) {
                scrollOffset -= cellW / 2;
                if (game.screenWidth + scrollOffset < 0) {
                    scrollOffset = 0;
                    dragDY = 0;
                    scrollState = -1;
                    if (pageNo > 1) {
                        pageNo--;
                        // Moving back lands on the same cell of the previous page, which is never
                        // the short last page, so no clamp follows.
                        selectedItem -= itemsPerPage;
                        update();
                    }
                }
            } else {
                if (scrollState == 3) {
                    scrollOffset -= cellW / 3;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                        dragDY = 0;
                        scrollState = -1;
                    }
                } else {
                    if (scrollState == 1) {
                        scrollOffset += cellW / 3;
                        if (scrollOffset > 0) {
                            scrollOffset = 0;
                            dragDY = 0;
                            scrollState = -1;
                        }
                    }
                }
            }
        }

        stateCode = 12;
    }

    final void handleKey(int key) {
        switch (key) {
            case -4: // right
                // Right wraps from the last item to item 0, and at the end of a page it moves to
                // the first item of the next page. update then derives pageNo from selectedItem.
                if (selectedItem + 1 >= totalItems) {
                    selectedItem = 0;
                    pageNo = 1;
                } else if (selectedItem == pageEnd - 1) {
                    if (pageNo < pageCount) {
                        pageNo++;
                    }
                    selectedItem = pageEnd;
                } else {
                    selectedItem++;
                }
                update();
                break;

            case -3: // left
                // Left wraps from item 0 to the last item, and at the start of a page it steps
                // back onto the previous page's last item.
                if (selectedItem == 0) {
                    pageNo = pageCount;
                    selectedItem = totalItems - 1;

                } else if (selectedItem == pageStart) {
                    selectedItem--;
                    if (pageNo > 1) {
                        pageNo--;
                    }
                } else {
                    selectedItem--;
                }
                update();
                break;
            case -2: // down
                // Down keeps the column. Past the page end it climbs rowsPerPage - 1 rows, the
                // rows the page uses, clamped to pageStart. Example with 3 columns and 2 rows on
                // page 0 to 5: item 4 goes to 1.
                if (selectedItem + colsPerPage <= pageEnd - 1) {
                    selectedItem += colsPerPage;
                } else {
                    selectedItem -= colsPerPage * (rowsPerPage - 1);
                    if (selectedItem <= pageStart) {
                        selectedItem = pageStart;
                    }
                }
                update();
                break;
            case -1: // up
                // Up keeps the column. Above the first row it wraps down rowsPerPage - 1 rows, and
                // past pageEnd it drops back to pageEnd - colsPerPage. Example on page 6 to 10
                // with 3 columns and 2 rows: item 8 goes to 11, then to 10 - 3 = 7.
                if (selectedItem - colsPerPage >= pageStart) {
                    selectedItem -= colsPerPage;
                } else {
                    selectedItem += colsPerPage * (rowsPerPage - 1);
                    if (selectedItem >= pageEnd) {
                        selectedItem = pageEnd - colsPerPage;
                    }
                }
                update();
                break;

            case -7: // right soft key
                // The images are released after the state switch, so init loads them again when
                // the grid is shown next.
                game.endScreen.show();
                game.state = 16;
                releaseImages();
                break;

            case -6: // left soft key
            case -5: // fire

                // This is the same unlock test as paint, so only cells drawn without a lock start
                // a level.
                if (selectedItem <= game.progress.levelsFinished[game.endScreen.menu.selectedIndex]) {
                    // The menu images are dropped, and a collection requested, before the level
                    // images are loaded.
                    releaseImages();
                    game.menuBgImage = null;
                    game.buttonSelectImage = null;
                    game.buttonUnselectImage = null;
                    game.nameImage = null;
                    System.gc();

                    game.state = 7;

                    LevelScreen gameScreen = game.gameScreen;
                    int levelNumber = selectedItem + 1;
                    gameScreen.levelNumber = levelNumber;
                    // Levels 1 to 5 each get a fresh map set object; higher level numbers create
                    // none here.
                    switch (levelNumber) {
                        case 1:
                        case 2:
                            gameScreen.mapSetOneRef = new LevelData();
                            break;

                        case 3:
                            gameScreen.mapSetTwoRef = new BoardLayouts();
                            break;

                        case 4:
                            gameScreen.mapSetThreeRef = new LevelMaps();
                            break;

                        case 5:
                            gameScreen.mapSetFourRef = new LevelLayouts();
                            break;
                    }
                    // Fresh vectors drop any objects left over from a previous level.
                    gameScreen.sprites = new Vector<>();
                    gameScreen.effects = new Vector<>();
                    gameScreen.blocks = new Vector<>();
                    gameScreen.fallingItems = new Vector<>();
                    gameScreen.airBeams = new Vector<>();

                    gameScreen.levelIndex = 1;
                    // Each image has its own try block, so a missing file skips only that image,
                    // and images already loaded are kept.
                    try {
                        if (gameScreen.mapTileImage == null) {
                            gameScreen.mapTileImage = Image.createImage("/maptile.png");
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        if (gameScreen.playerImage == null) {
                            gameScreen.playerImage = Image.createImage("/walk.png");
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        if (gameScreen.eyesImage == null) {
                            gameScreen.eyesImage = Image.createImage("/eyes.png");
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        if (gameScreen.bulletImage == null) {
                            gameScreen.bulletImage = Image.createImage("/ball.png");
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        if (gameScreen.exitImage == null) {
                            gameScreen.exitImage = Image.createImage("/end.png");
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        if (gameScreen.exitAnimImage == null) {
                            gameScreen.exitAnimImage = Image.createImage("/end_cha.png");
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        if (gameScreen.buttonBackground == null) {
                            gameScreen.buttonBackground = Image.createImage("/lvl_1.png");
                        }
                    } catch (Exception ex) {
                    }
                    // initLevel runs last, after the level number, map set, vectors and images are
                    // in place.
                    gameScreen.initLevel(levelNumber);

                }
                break;
        }
    }

}
