/*
 * A labelled list entry that cycles through a set of distinct string options and shows the label,
 * a colon and the current option. Key presses and activation move the selection forward or back,
 * wrapping at either end. The base ListItem handling then notifies the listener, so the listener
 * sees the option already changed.
 */
package app.highscores;

import platforms.render.FontRenderer;

import java.util.Vector;

public final class CycleItem extends ListItem {
    private Vector options = new Vector();
    private int selectedIndex;

    public CycleItem(String str, FontRenderer font) {
        super(str, true, font, null);
    }

    private String getSelectedOption() {
        // Null when there are no options, so getDisplayText then shows only the label and colon.
        return options.size() > 0 ? (String) options.elementAt(selectedIndex) : null;
    }

    private void selectPrevious() {
        setSelectedIndex(getSelectedIndex() - 1);
    }

    private void selectNext() {
        setSelectedIndex(getSelectedIndex() + 1);
    }

    @Override
    public final void handleEvent(int keymask) {
        // Bits 256 or 32 advance and bit 4 steps back. The base call still runs afterwards, so the
        // listener is told about the key.
        if ((keymask & 256) != 0 || (keymask & 32) != 0) {
            selectNext();
        } else if ((keymask & 4) != 0) {
            selectPrevious();
        }
        super.handleEvent(keymask);
    }

    @Override
    protected final String getDisplayText() {
        String selected = getSelectedOption();
        String base = getText() + ": ";
        if (selected != null) {
            return base + selected;
        }
        return base;
    }

    @Override
    public final void activate() {
        selectNext();
        super.activate();
    }

    public final void addOption(String str) {
        // Duplicates are ignored.
        if (!options.contains(str)) {
            options.addElement(str);
        }
    }

    // Negative indices count back from the end; the result wraps around the option count
    public final void setSelectedIndex(int index) {
        if (options.size() > 0) {
            if (index < 0) {
                index = options.size() - Math.abs(index);
            }
            selectedIndex = index;
            // With three options, -1 becomes 2 and 3 becomes 0.
            selectedIndex %= options.size();
            return;
        }
        selectedIndex = 0;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }
}
