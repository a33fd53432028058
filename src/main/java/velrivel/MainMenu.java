/*
 * Keeps a four-entry main menu whose last label toggles sound, hands the labels to a LevelPosition
 * that paints them and tracks the selection, and turns key codes into game state changes.
 * buildItems must run before paint or handleCommand, because menu stays null until then. On key -5
 * or -6, handleCommand acts on the selected index by setting game.state and filling listScreen; -7
 * jumps straight to the exit screen.
 */
package velrivel;

import javax.microedition.lcdui.Graphics;

final class MainMenu {
    LevelPosition menu;
    private int itemCount;
    GameCanvas game;
    String[] items;
    boolean active = false;

    public MainMenu(GameCanvas game) {
        this.game = game;
    }

    /**
     * Item 3 names the action a press will take, so it reads "Sound Off" while midlet.soundOn is
     * true and "Sound On" otherwise.
     */
    public final void buildItems() {
        this.itemCount = 4;
        this.items = new String[this.itemCount];
        this.items[0] = "Play";
        this.items[1] = "Help";
        this.items[2] = "About";

        if(game.midlet.soundOn){
            items[3] = "Sound Off";
        } else {
            items[3] = "Sound On";
        }

        // Each call replaces menu with a new LevelPosition built from the current labels.
        this.menu = new LevelPosition(this.game, this.itemCount, this.items);
    }

    public final void paint(Graphics g) {
        this.menu.paintItems(g, 1);
    }

    /**
     * handleKey runs before the switch, so any change it makes to selectedIndex is what the branch
     * below acts on.
     */
    public final void handleCommand(int id) {
        this.menu.handleKey(id, 1);
        switch (id) {
            case -5:
            case -6:
                switch(this.menu.selectedIndex) {
                    case 0:
                        // Play shows endScreen before moving to state 16.
                        this.game.endScreen.show();
                        this.game.state = 16;
                        break;
                    case 1:
                        this.game.state = 5;
                        this.game.listScreen.clear();
                        this.game.listScreen.title = "HELP";
                        // Touch devices get help message 4, others message 3.
                        if(!this.game.touchEnabled)
                            this.game.listScreen.setText(Strings.messages[3]);
                        else
                            this.game.listScreen.setText(Strings.messages[4]);
                        break;
                    case 2:
                        this.game.state = 6;
                        this.game.listScreen.clear();
                        this.game.listScreen.title = "About Us";
                        this.game.listScreen.setText(Strings.messages[2]);
                        break;

                    case 3:
                        // Turning sound on sets the flag before sound_play(2); turning it off
                        // stops playback before clearing the flag. Only the label in items changes
                        // here, not menu itself.
                        if(!this.game.midlet.soundOn){
                            this.items[3] = "Sound Off";
                            this.game.midlet.soundOn = true;
                            this.game.midlet.sound_play(2);
                        } else {
                            this.items[3] = "Sound On";
                            this.game.midlet.sound_stop();
                            this.game.midlet.soundOn = false;
                        }
                        break;
                    case 4:
                        this.game.state = 4;
                        this.game.listScreen.clear();
                        this.game.listScreen.title = "Exit App";
                        this.game.listScreen.setText(Strings.messages[1]);
                        break;
                }
                break;
            // -7 fills listScreen exactly as case 4 does.
            case -7:
                this.game.state = 4;
                this.game.listScreen.clear();
                this.game.listScreen.title = "Exit App";
                this.game.listScreen.setText(Strings.messages[1]);
                break;
        }
    }
}
