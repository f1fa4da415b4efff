/*
 * Callback that a ListItem invokes with itself and the key mask that triggered it.
 */
package app.highscores;

public interface ItemListener {
    void onItemEvent(ListItem listItem, int keymask);
}
