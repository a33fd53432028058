/*
 * Keeps a selection over a fixed number of items and draws it either as a vertical list of
 * labelled buttons or as a two by two grid of icons, with the type argument 1 meaning the list.
 * For the list, updateWindow keeps a window of at most visibleCount items, firstVisible to
 * lastVisible, around selectedIndex after each key. paintItems draws only that window, plus a
 * scrollbar when the items overflow it. Touch input goes through hitTest, whose list result is a
 * row of the window that setSelectedIndex turns back into an item index.
 */
package velrivel;

import javax.microedition.lcdui.Graphics;

public final class LevelPosition {

    private GameCanvas game;
    private int centerX;
    private int listTop;
    private int iconX;
    private int iconY;
    public int iconWidth;
    private int iconHeight;
    private int hitWidth;
    private int rowHeight;
    private int itemHeight;
    public int selectedIndex;
    /**
     * Window of drawn list items, firstVisible inclusive and lastVisible exclusive; visibleCount
     * is its size.
     */
    private int firstVisible;
    private int lastVisible;
    private int visibleCount;
    private int itemCount;
    private int loopIndex;
    /**
     * Scrollbar rectangle, placed a quarter of the screen width in from the right edge: 180 on a
     * 240 pixel screen.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    private int labelAnchor;

    public LevelPosition(GameCanvas game, int itemCount, String[] labels) {
        this.game = game;
        this.itemCount = itemCount;
        game.roomLockImage.getWidth();
        game.roomLockImage.getHeight();
        centerX = game.screenWidth / 2;
        listTop = 48;
        itemHeight = 22;
        panelWidth = 10;
        visibleCount = 4;
        hitWidth = 86;
        rowHeight = 16;
        iconX = 27;
        iconY = 48 + game.heightOffset / 2;
        iconWidth = game.iceStoneImage.getWidth();
        iconHeight = game.iceStoneImage.getHeight();
        labelAnchor = Graphics.HCENTER | Graphics.TOP;
        loopIndex = 0;
        selectedIndex = 0;

        // With fewer items than rows, the window covers them all, and updateWindow then keeps it
        // starting at 0.
        if (itemCount < visibleCount) {
            visibleCount = itemCount;
        }

        panelX = game.screenWidth - centerX / 2;
        panelY = listTop;

        // The track spans the list height, rounded down to a multiple of itemCount so that each
        // item gets a whole-pixel thumb: 3 * 22 + 16 = 82 with 5 items becomes 80, a 16 pixel
        // thumb. itemCount must be above zero for this division.
        panelHeight = (visibleCount - 1) * itemHeight + rowHeight;
        panelHeight = panelHeight / itemCount * itemCount;
        // selectedIndex is 0 here, so this sets the window to 0 through visibleCount.
        updateWindow();
    }

    private void updateWindow() {
        // Moves the window at most one step, matching single-step key moves. Example with 6 items
        // and 4 visible: window 0 to 4, selecting 4 gives 1 to 5, then 5 gives 2 to 6, and
        // selecting 1 from 2 to 6 gives 1 to 5.
        if (visibleCount != itemCount && selectedIndex != 0) {
            if (selectedIndex == itemCount - 1) {
                // Reaching the last item, including by wrapping up from item 0, shows the final
                // window.
                firstVisible = itemCount - visibleCount;
                lastVisible = itemCount;
            } else if (selectedIndex == lastVisible) {

                lastVisible = selectedIndex + 1;
                firstVisible = lastVisible - visibleCount;

            } else if (selectedIndex == firstVisible - 1) {

                firstVisible = selectedIndex;
                lastVisible = firstVisible + visibleCount;

            } else if (lastVisible < itemCount) {

                lastVisible = firstVisible + visibleCount;

            } else {
                lastVisible = itemCount;
                firstVisible = lastVisible - visibleCount;

            }
        } else {
            // Index 0, or a list that fits entirely, puts the window back at the start, which also
            // covers wrapping down from the last item.
            firstVisible = 0;
            lastVisible = visibleCount;
        }
    }

    public final void paintItems(Graphics g, int type) {
        int verticalPos;
        if (type == 1) {
            // Rows are placed by their position in the window, loopIndex - firstVisible, every
            // itemHeight pixels.
            for (loopIndex = firstVisible; loopIndex < lastVisible; loopIndex++) {
                if (loopIndex == selectedIndex) {
                    // The selected row uses the highlight image, except in touch mode, where it is
                    // highlighted only while game.selectScreen.active is true.
                    if (!game.touchEnabled) {
                        g.drawImage(
                                game.buttonSelectImage,
                                centerX,
                                listTop
                                        + (loopIndex - firstVisible)
                                        * itemHeight, labelAnchor);
                    } else if (game.selectScreen.active) {
                        g.drawImage(
                                game.buttonSelectImage,
                                centerX,
                                listTop
                                        + (loopIndex - firstVisible)
                                        * itemHeight, labelAnchor);
                    } else {
                        g.drawImage(
                                game.buttonUnselectImage,
                                centerX,
                                listTop
                                        + (loopIndex - firstVisible)
                                        * itemHeight, labelAnchor);
                    }
                } else {
                    g.drawImage(game.buttonUnselectImage, centerX,
                            listTop
                            + (loopIndex - firstVisible) * itemHeight, labelAnchor);
                }

                // The label is centred in the rowHeight button, (16 - fontSize) / 2 pixels below
                // the row top.
                verticalPos = listTop + (rowHeight - GameUtils.fontSize) / 2
                        + (loopIndex - firstVisible) * itemHeight;

                // Labels come from game.selectScreen.items, indexed by absolute item index.
                GameUtils.drawText(
                        g,
                        game.selectScreen.items[loopIndex],
                        centerX,
                        verticalPos,
                        labelAnchor, GameUtils.fontSize, 3);

                GameUtils.drawText(
                        g,
                        game.selectScreen.items[loopIndex],
                        centerX,
                        verticalPos,
                        labelAnchor, GameUtils.fontSize, 3);

                GameUtils.drawText(
                        g,
                        game.selectScreen.items[loopIndex],
                        centerX,
                        verticalPos,
                        labelAnchor, GameUtils.fontSize, 3);

                GameUtils.drawText(
                        g,
                        game.selectScreen.items[loopIndex],
                        centerX,
                        verticalPos,
                        labelAnchor, GameUtils.fontSize, 3);
            }

            if (itemCount > visibleCount) {
                paintScrollbar(g);
            }
        } else {
            // The icon layout is fixed: items 0 and 1 sit on the top row and 2 and 3 below. The
            // right column starts 1.5 icon widths from iconX, and the lower row starts 3 + 44
            // pixels below iconY with itemHeight 22. Indexes above 3 get no icon.
            for (loopIndex = firstVisible; loopIndex < lastVisible; loopIndex++) {
                switch (loopIndex) {
                    case 0:
                        g.drawImage(game.iceStoneImage, iconX, iconY, 0);
                        break;
                    case 1:
                        g.drawImage(game.brickZoneImage, iconX + (3 * iconWidth) / 2, iconY,
                                0);
                        break;
                    case 2:
                        g.drawImage(game.factoryImage, iconX, iconY + 3
                                + (itemHeight << 2) / 2, 0);
                        break;
                    case 3:
                        g.drawImage(game.jungleImage, iconX + (3 * iconWidth) / 2, iconY + 3
                                + (itemHeight << 2) / 2, 0);
                        break;
                }
                // The selection frame is drawn over the icon's spot; any index other than 0, 1 or
                // 2 uses the bottom-right spot.
                if (loopIndex == selectedIndex) {
                    if (loopIndex == 0) {
                        g.drawImage(game.roomSelectImage, iconX, iconY, 0);
                    } else if (loopIndex == 1) {
                        g.drawImage(game.roomSelectImage, iconX + (3 * iconWidth) / 2, iconY,
                                0);
                    } else if (loopIndex == 2) {
                        g.drawImage(game.roomSelectImage, iconX, iconY + 3
                                + (itemHeight << 2) / 2, 0);
                    } else {
                        g.drawImage(game.roomSelectImage, iconX + (3 * iconWidth) / 2, iconY + 3
                                + (itemHeight << 2) / 2, 0);
                    }
                }
            }
            if (itemCount > visibleCount) {
                paintScrollbar(g);
            }
        }
    }

    private void paintScrollbar(Graphics g) {
        // The thumb marks selectedIndex among all items, not within the window: with an 80 pixel
        // track and 5 items, item 3 gets a 16 pixel thumb starting 48 pixels down.
        g.setColor(0, 0, 0);
        g.fillRect(panelX, panelY, panelWidth, panelHeight);
        g.setColor(255, 255, 255);
        g.drawRect(panelX, panelY, panelWidth, panelHeight);
        g.fillRect(panelX, panelY + panelHeight / itemCount * selectedIndex,
                panelWidth, panelHeight / itemCount);
    }

    public final void handleKey(int key, int type) {

        // In the list, up and down step one item and wrap around both ends; updateWindow then
        // moves the window after the selection.
        if (type == 1) {
            switch (key) {
                case -1: // up
                    if (selectedIndex == 0) {
                        selectedIndex = itemCount - 1;
                    } else {
                        selectedIndex--;
                    }
                    updateWindow();
                    break;
                case -2: // down
                    if (selectedIndex == itemCount - 1) {
                        selectedIndex = 0;
                    } else {
                        selectedIndex++;
                    }
                    updateWindow();
                    break;
            }
        } else {
            // In the icon grid, left and right both swap columns within a row, 0 with 1 or 2 with
            // 3, and up and down both swap rows, 0 with 2 or 1 with 3. Other indexes stay where
            // they are.
            switch (key) {
                case -4: // right
                    if (selectedIndex == 0) {
                        selectedIndex = 1;
                    } else if (selectedIndex == 1) {
                        selectedIndex = 0;
                    } else if (selectedIndex == 3) {
                        selectedIndex = 2;
                    } else if (selectedIndex == 2) {
                        selectedIndex = 3;
                    }
                    updateWindow();
                    break;

                case -3: // left
                    if (selectedIndex == 0) {
                        selectedIndex = 1;
                    } else if (selectedIndex == 1) {
                        selectedIndex = 0;
                    } else if (selectedIndex == 3) {
                        selectedIndex = 2;
                    } else if (selectedIndex == 2) {
                        selectedIndex = 3;
                    }
                    updateWindow();
                    break;

                case -1: // up
                    if (selectedIndex == 0) {
                        selectedIndex = 2;
                    } else if (selectedIndex == 1) {
                        selectedIndex = 3;
                    } else if (selectedIndex == 2) {
                        selectedIndex = 0;
                    } else if (selectedIndex == 3) {
                        selectedIndex = 1;
                    }
                    updateWindow();
                    break;
                case -2: // down
                    if (selectedIndex == 0) {
                        selectedIndex = 2;
                    } else if (selectedIndex == 1) {
                        selectedIndex = 3;
                    } else if (selectedIndex == 2) {
                        selectedIndex = 0;
                    } else if (selectedIndex == 3) {
                        selectedIndex = 1;
                    }
                    updateWindow();
                    break;

            }
        }
    }

    public final int hitTest(int x, int y, int type) {
        if (type == 1) {
            // The list box is hitWidth wide, centred on centerX, and as tall as the rows in the
            // window.
            if (x >= centerX - hitWidth / 2
                    && x <= centerX + hitWidth / 2
                    && y >= listTop
                    && y <= listTop + (lastVisible - firstVisible)
                    * itemHeight) {
                // The row is measured from itemHeight / 5 pixels above listTop. With listTop 48
                // and itemHeight 22, y 70 gives |44 - 70| / 22 = 1, and y 136, the lower edge for
                // 4 rows, gives 4, which setSelectedIndex rejects.
                return Math.abs(listTop - itemHeight / 5 - y) / itemHeight;
            }
        } else {
            // Each icon box is one icon in size; the lower pair's boxes start (itemHeight << 2) /
            // 2 pixels below iconY, which is 44 with itemHeight 22.
            if (x >= iconX && x <= iconX + iconWidth && y >= iconY
                    && y <= iconY + iconHeight) {
                return 0;
            } else if (x >= iconX + (3 * iconWidth) / 2
                    && x <= iconX + (3 * iconWidth) / 2 + iconWidth && y >= iconY
                    && y <= iconY + iconHeight) {
                return 1;
            } else if (x >= iconX && x <= iconX + iconWidth && y >= iconY
                    + (itemHeight << 2) / 2
                    && y <= iconY + (itemHeight << 2) / 2 + iconHeight) {
                return 2;
            } else if (x >= iconX + (3 * iconWidth) / 2
                    && x <= iconX + (3 * iconWidth) / 2 + iconWidth && y >= iconY
                    + (itemHeight << 2) / 2
                    && y <= iconY + iconHeight + (itemHeight << 2) / 2) {
                return 3;
            }
        }
        return -1;
    }

    /**
     * Takes a row of the window, as hitTest returns it, and stores its item, firstVisible +
     * offset, only when the row is below visibleCount.
     */
    public final void setSelectedIndex(int offset) {
        if (offset < visibleCount) {
            selectedIndex = firstVisible + offset;
        }
    }
}
