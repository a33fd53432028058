/*
 * Fixed English texts kept in two static arrays and read by index, so an entry's position is its
 * key; ListScreen.setText wraps a text at spaces and starts a new line at each '\n'.
 */
package velrivel;

/**
 * Texts of the list screens: messages[1] exit question, [2] about, [3] help for keys, [4] help
 * for touch; labels[0] the enable-sound question.
 */
final class Strings {

    /**
     * Index 0 is empty, so the texts in use start at 1; inserting or moving an entry shifts every
     * later index.
     */
    static final String[] messages = {
        "",
        "Do you want to exit the game?",
        "Velrivel 1.0\nGuide the Hopper through four rooms of ten levels each. Your progress and best times are saved on the phone.",
        "Reach the exit before the clock runs long.\nLeft/Right: walk\nUp: jump\nDown on a block: hold it, then move it with the arrows\nLeft soft key: restart level\nRight soft key: back to the levels\nAvoid spikes, walkers, birds, guns, lasers, chakras and volcanoes. Touch a lever to open its doors; fans lift you up.",
        "Reach the exit before the clock runs long.\nSwipe left/right: walk\nSwipe up: jump\nSwipe down on a block: hold it\nTap the corner buttons to restart or go back.\nAvoid spikes, walkers, birds, guns, lasers, chakras and volcanoes."
    };

    static final String[] labels = {
        "Do you want to enable sound?"
    };
}
