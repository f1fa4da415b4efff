/*
 * Shows a three-entry high-score table, stores it in the file storage record "HighscoresRecord",
 * and reads a default player name from "LastNameRecord". The constructor loads the records, or
 * resets them to blank names and "0000" scores, then sets backLabel and menuLabel as the corner
 * labels, registers itself as listener and lays out the list. addScore inserts a score that beats
 * an entry, shifting lower entries down and padding all scores to one width, then saves. When
 * idle, onTick scrolls the list up and down if it is taller than the space below the title; while
 * a slot is being edited, keys change a three-letter name and onTick blinks a caret. menuLabel
 * opens a confirmation ItemRow whose resetLabel clears and saves the table.
 */
package app.highscores;

import app.math.Animation;
import app.math.Handler;
import game.GameLoop;
import game.GameMain;
import platforms.Android.FileStorage;
import platforms.Android.GraphicsContext;
import platforms.render.FontRenderer;
import platforms.render.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class HighscoresScreen extends DualLabelWidget implements Handler {
    private static final String DEFAULT_TITLE = ResourceManager.strings[88];
    /**
     * Built by startEditing from a resource string and the slot's score; draw shows it instead of
     * DEFAULT_TITLE while newHighscore is set.
     */
    private String editTitle;
    /**
     * The character under charCursor in the edited name; changeChar steps it and writes it back.
     */
    private char currentChar;
    private long blinkMillis;
    private final int pressDelay;
    private final int scoreUnit;
    /**
     * State codes for scrollState; the switch in onTick uses the same numbers as literals.
     */
    private final int stateWaitTop;
    private final int stateScrollDown;
    private final int stateScrollUp;
    private final int stateWaitBottom;
    /**
     * Milliseconds spent in the current scroll state; leftover time carries into the next state.
     */
    private int stateMillis;
    /**
     * listTop is the y of the first row before scrolling, maxScroll the overflow still to reveal
     * (0 when all rows fit), and scroll the current offset in 0..maxScroll.
     */
    private int listTop;
    private int maxScroll;
    private int scroll;
    private int scrollState;
    /**
     * Copied into a slot when editing starts: "AAA" until the constructor replaces it with
     * loadLastName.
     */
    private String savedName;
    /**
     * Layout in pixels: each row is one text line tall, margin is one thirtieth of the height, and
     * the rank column starts one tenth of the width in.
     */
    private final int rowHeight;
    private final int numberColWidth;
    private final int numberColLeft;
    private final int margin;
    /**
     * Parallel arrays with index 0 the highest score; scores are digit strings compared through
     * Integer.parseInt.
     */
    private String[] names;
    private String[] scores;
    private boolean[] hasReachedGoal;
    /**
     * -1 when no name is being edited, otherwise the slot index; charCursor is likewise -1 or
     * 0..2.
     */
    private int editingSlot;
    private int charCursor;
    private boolean caretVisible;
    private Animation backLabel;
    private Animation menuLabel;
    private Animation resetLabel;
    private Animation cancelLabel;
    private ItemRow menu;
    private boolean newHighscore;

    /**
     * Reads until length bytes are in buffer or the stream ends, and returns the count. A short
     * count means the stream ran out. Once the buffer is full, the next read asks for zero bytes
     * and the loop ends on total >= length.
     */
    private static int readFully(InputStream in, byte[] buffer, int length) throws IOException {
        int total = 0;
        while (true) {
            int read = in.read(buffer, total, length - total);
            if (read == -1 || total >= length) {
                break;
            }
            total += read;
        }
        return total;
    }

    /**
     * Left-pads with '0' up to length, so padLeft("42", 4) gives "0042"; longer strings come back
     * unchanged.
     */
    private static String padLeft(String value, int length) {
        if (value.length() < length) {
            int padding = length - value.length();
            int count = 0;
            while (true) {
                if (count >= padding) {
                    break;
                }
                value = "0" + value;
                ++count;
            }
        }

        return value;
    }

    /**
     * index must lie inside value, or the array store throws.
     */
    private static String replaceCharAt(String value, int index, char c) {
        char[] chars = value.toCharArray();
        chars[index] = c;
        return new String(chars);
    }

    /**
     * Built once, on first use of menuLabel: a full-zone ItemRow with one prompt item, cancelLabel
     * on the left and resetLabel on the right, both reported back to this screen's handle.
     */
    private void createMenu() {
        this.menu = new ItemRow(0, 0, GameLoop.zoneWidth, GameLoop.zoneHeight, 2, 1, 6, GameMain.instance, FontRenderer.instances[0]);
        this.menu.addItem(new ListItem(ResourceManager.strings[94], FontRenderer.instances[0]));
        this.menu.setLeftLabel(this.cancelLabel);
        this.menu.setRightLabel(this.resetLabel);
        this.menu.setListener(this);
    }

    /**
     * Draws the 1-based rank at numberColLeft and the text aligned on half the width.
     */
    private void drawRow(int row, int y, String text) {
        this.renderer.drawString(Integer.toString(row + 1) + ".", this.getLeft() + this.numberColLeft, y);
        this.renderer.drawAligned(text, this.getWidth() / 2, y, 1);
    }

    /**
     * Each of the three slots is written in order as one length byte, the name bytes, one length
     * byte, the score bytes and a flag byte of 1 or 0. Name "AAA" with score "0120" and the flag
     * set gives 3,'A','A','A',4,'0','1','2','0',1. Write errors are swallowed, so the in-memory
     * table stays as it is.
     */
    private static void saveRecords(String[] names, String[] scores, boolean[] flags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        for (int index = 0; index < 3; ++index) {
            byte[] bytes = names[index].getBytes();
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
            bytes = scores[index].getBytes();
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
            bytes = new byte[]{(byte) (flags[index] ? 1 : 0)};
            out.write(bytes, 0, bytes.length);
        }

        byte[] data = out.toByteArray();

        try {
            FileStorage.writeFile("HighscoresRecord", data);
        } catch (Exception e) {
        }

    }

    /**
     * If three rows do not fit, the list starts at listStartY and maxScroll is the overflow, e.g.
     * 3*20 - 50 = 10 px. Otherwise the block is centred in the space and maxScroll keeps its
     * earlier value.
     */
    private void computeScroll() {
        if (this.availableHeight() < this.rowHeight * 3) {
            this.maxScroll = this.rowHeight * 3 - this.availableHeight();
            this.listTop = this.listStartY();
        } else {
            this.listTop = this.listStartY() + (this.availableHeight() - this.rowHeight * 3) / 2;
        }

    }

    /**
     * Parsing stops and resets everything on any failure, so a truncated record (the
     * RuntimeException below) does not leave earlier slots already overwritten.
     */
    private static void loadRecords(String[] names, String[] scores, boolean[] flags) {
        byte[] data = FileStorage.readFile("HighscoresRecord");
        if (data != null) {
            ByteArrayInputStream in = new ByteArrayInputStream(data);

            for (int index = 0; index < 3; ++index) {
                try {
                    // At end of stream read() returns -1, so this array allocation throws
                    // NegativeArraySizeException, caught below with the other failures.
                    byte[] bytes = new byte[in.read()];
                    if (readFully(in, bytes, bytes.length) != bytes.length) {
                        throw new RuntimeException(ResourceManager.strings[137]);
                    }

                    names[index] = new String(bytes);
                    bytes = new byte[in.read()];
                    if (readFully(in, bytes, bytes.length) != bytes.length) {
                        throw new RuntimeException(ResourceManager.strings[137]);
                    }

                    scores[index] = new String(bytes);
                    bytes = new byte[1];
                    if (readFully(in, bytes, 1) != 1) {
                        throw new RuntimeException(ResourceManager.strings[137]);
                    }

                    // Any flag byte other than 1 reads as false.
                    flags[index] = bytes[0] == 1;
                } catch (Exception e) {
                    resetRecords(names, scores, flags);
                    return;
                }
            }
        } else {
            // No stored record: start from the blank table.
            resetRecords(names, scores, flags);
        }

    }

    /**
     * Rows start one margin plus one text line below the top, leaving room for the title drawn at
     * top + margin.
     */
    private int listStartY() {
        return super.getY() + this.margin + this.renderer.getLineHeight();
    }

    /**
     * Clears only the arrays; the caller must save to make it persistent, as handle does for
     * resetLabel.
     */
    private static void resetRecords(String[] names, String[] scores, boolean[] flags) {
        names[2] = "";
        names[1] = "";
        names[0] = "";
        scores[2] = "0000";
        scores[1] = "0000";
        scores[0] = "0000";

        for (int index = 0; index < 3; ++index) {
            flags[index] = false;
        }

    }

    /**
     * Wraps among the three positions: -1 from 0 goes to 2, and +1 from 2 goes to 0. The edited
     * name needs at least three chars, because charAt reads the new position.
     */
    private void moveCursor(int delta) {
        this.charCursor += delta;
        if (this.charCursor < 0) {
            this.charCursor = 2;
        } else if (this.charCursor > 2) {
            this.charCursor = 0;
        }

        this.currentChar = this.names[this.editingSlot].charAt(this.charCursor);
    }

    /**
     * Puts savedName into the slot and sets the cursor to its first char with the caret hidden.
     * scroll goes back to 0, so the list shows from the top afterwards. savedName must be
     * non-empty, because its first char is read.
     */
    private void startEditing(int slot) {
        this.editTitle = ResourceManager.strings[89] + " - " + this.scores[slot];
        this.names[slot] = this.savedName;
        this.editingSlot = slot;
        this.charCursor = 0;
        this.blinkMillis = 0L;
        this.caretVisible = false;
        this.currentChar = this.savedName.charAt(0);
        this.scroll = 0;
    }

    /**
     * Cycles through space and A..Z. From space, a negative step gives 'Z' and a positive one
     * gives 'A'; stepping past 'Z' or below 'A' gives a space. So repeated +1 steps run space, A,
     * B, ..., Z, space.
     */
    private void changeChar(int delta) {
        boolean wasSpace = this.currentChar == ' ';
        this.currentChar = (char) (this.currentChar + delta);
        if (wasSpace) {
            if (this.currentChar < ' ') {
                this.currentChar = 'Z';
            } else {
                this.currentChar = 'A';
            }
        }

        // Anything outside A..Z becomes a space
        if (this.currentChar < 'A') {
            this.currentChar = ' ';
        } else if (this.currentChar > 'Z') {
            this.currentChar = ' ';
        }

        this.names[this.editingSlot] = replaceCharAt(this.names[this.editingSlot], this.charCursor, this.currentChar);
    }

    /**
     * Content height minus the title band, e.g. 300 - (10 + 20) = 270 with margin 10 and line
     * height 20.
     */
    private int availableHeight() {
        return this.getContentHeight() - (this.listStartY() - this.getY());
    }

    /**
     * Moves to the next letter, or saves and ends editing after the third.
     */
    private void nextPosition() {
        if (this.charCursor < 2) {
            this.moveCursor(1);
        } else {
            this.finishEditing();
        }

    }

    /**
     * Saves all three slots, then sets the -1 markers that isEditing checks.
     */
    private void finishEditing() {
        saveRecords(this.names, this.scores, this.hasReachedGoal);
        this.charCursor = -1;
        this.editingSlot = -1;
    }

    private boolean isEditing() {
        return this.editingSlot != -1;
    }

    /**
     * Falls back to "AAA" when nothing is stored; stored bytes are used as they are.
     */
    private static String loadLastName() {
        byte[] data = FileStorage.readFile("LastNameRecord");
        return data == null ? "AAA" : new String(data);
    }

    /**
     * Acts only while editing. Bits 2 and 64 step the letter down and up, and bits 4 and 32 move
     * the cursor back and forward; the first matching bit wins. Bit 256 is checked separately and
     * advances or finishes.
     */
    @Override
    protected final void onKeyFlags(int keys) {
        if (this.isEditing()) {
            if ((keys & 2) != 0) {
                this.changeChar(-1);
            } else if ((keys & 64) != 0) {
                this.changeChar(1);
            } else if ((keys & 4) != 0) {
                this.moveCursor(-1);
            } else if ((keys & 32) != 0) {
                this.moveCursor(1);
            }

            if ((keys & 256) != 0) {
                this.nextPosition();
            }
        }

    }

    @Override
    protected final void onPointer(int x, int y, boolean released) {
        if (!this.isEditing()) {
        }

    }

    /**
     * While editing, the caret stays hidden for just over 1000 ms and shows for just over 200 ms.
     * Otherwise the list pauses 1500 ms at the top, moves 1 px per 100 ms down to maxScroll,
     * pauses 1500 ms, and moves back up. Each state change calls onTick(0), so leftover time is
     * used in the next state within the same tick.
     */
    @Override
    public final void onTick(long elapsed) {
        if (this.isEditing()) {
            this.blinkMillis += elapsed;
            if (!this.caretVisible && this.blinkMillis > 1000L || this.caretVisible && this.blinkMillis > 200L) {
                this.caretVisible = !this.caretVisible;
                this.blinkMillis = 0L;
            }
        } else {
            this.stateMillis = (int) (this.stateMillis + elapsed);
            int step;
            // 0: pause at top, 1: scroll down, 3: pause at bottom, 2: scroll back up
            switch (this.scrollState) {
                case 0 :
                    if (this.stateMillis >= 1500) {
                        this.scrollState = this.stateScrollDown;
                        this.stateMillis -= 1500;
                        this.onTick(0L);
                    }
                    break;
                case 1 :
                    // Whole 100 ms units become pixels and the remainder stays: 250 ms scrolls 2
                    // px and keeps 50.
                    step = this.stateMillis / 100;
                    this.scroll += step;
                    this.stateMillis %= 100;
                    if (this.scroll >= this.maxScroll) {
                        this.scrollState = this.stateWaitBottom;
                        // Overshoot goes back into time: scroll 12 with maxScroll 10 adds 200 ms
                        // to the bottom pause. With maxScroll 0 the list never moves and the
                        // states only alternate their pauses.
                        this.stateMillis += (this.scroll - this.maxScroll) * 100;
                        this.scroll = this.maxScroll;
                        this.onTick(0L);
                    }
                    break;
                case 2 :
                    step = this.stateMillis / 100;
                    this.scroll -= step;
                    this.stateMillis %= 100;
                    if (this.scroll <= 0) {
                        this.scrollState = this.stateWaitTop;
                        // Undershoot below 0 likewise becomes extra time in the top pause.
                        this.stateMillis += -this.scroll * 100;
                        this.scroll = 0;
                        this.onTick(0L);
                    }
                    break;
                case 3 :
                    if (this.stateMillis >= 1500) {
                        this.scrollState = this.stateScrollUp;
                        this.stateMillis -= 1500;
                        this.onTick(0L);
                    }
            }
        }

    }

    /**
     * Labels are ignored while editing. backLabel leaves the screen and clears newHighscore, so
     * the default title returns. resetLabel, from the pushed menu, clears and saves the table and
     * then pops the menu; cancelLabel only pops it.
     */
    @Override
    public final void handle(Animation label) {
        if (!this.isEditing()) {
            if (label == this.backLabel) {
                this.getNavigator().popScreen();
                this.newHighscore = false;
            } else if (label == this.menuLabel) {
                if (this.menu == null) {
                    this.createMenu();
                }

                this.getNavigator().pushScreen(this.menu);
            } else if (label == this.resetLabel) {
                resetRecords(this.names, this.scores, this.hasReachedGoal);
                saveRecords(this.names, this.scores, this.hasReachedGoal);
                this.getNavigator().popScreen();
            } else if (label == this.cancelLabel) {
                this.getNavigator().popScreen();
            }
        }

    }

    /**
     * Normal mode draws the base labels, the title and the rows, with the rows clipped to the list
     * area and the caller's clip restored. Editing mode draws only the title and the name with its
     * cursor mark, centred.
     */
    @Override
    public final void draw(GraphicsContext graphics) {
        if (this.isEnabled()) {
            if (!this.isEditing()) {
                super.draw(graphics);
                this.renderer.drawAligned(this.newHighscore ? this.editTitle : DEFAULT_TITLE, this.getLeft() + this.getWidth() / 2, this.getY() + this.margin, 17);
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                graphics.clipRect(this.getLeft(), this.listStartY(), this.getWidth(), this.availableHeight());
                // Rows move up as scroll grows.
                int rowY = this.listTop - this.scroll;

                for (int row = 0; row < 3; ++row) {
                    this.drawRow(row, rowY, this.scores[row]);
                    rowY += this.rowHeight;
                    // Stops once the next row would start below the list area; the clip hides any
                    // partial row.
                    if (rowY > this.listStartY() + this.availableHeight()) {
                        break;
                    }
                }

                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            } else {
                String name = this.names[this.editingSlot];
                int blockHeight = this.renderer.getLineHeight() * 2 + this.margin;
                int titleY = this.getTop() + (this.getHeight() - blockHeight) / 2;
                this.renderer.drawWrapped(this.editTitle, this.getLeft(), titleY, this.getWidth(), 1, true);
                // The text before the cursor plus '_' is drawn at the name's x, so the underscore
                // falls at the cursor's letter.
                String caret = this.charCursor > 0 ? name.substring(0, this.charCursor) + "_" : "_";
                int nameX = this.getLeft() + (this.getWidth() - this.renderer.measureString(name)) / 2;
                int nameY = this.margin + this.renderer.getLineHeight() * 2 + titleY;
                this.renderer.drawString(caret, nameX, nameY);
                this.renderer.drawString(name, nameX, nameY);
            }
        }

    }

    /**
     * Finds the first slot the new score strictly beats, so a tie does not enter. With 0500, 0300,
     * 0100 and a score of 400, slot 1 is chosen: 0300 moves to slot 2, 0100 drops off, and 400 is
     * stored as 0400. Entries are copied from the bottom up, so none is overwritten before it is
     * copied. The slot then gets savedName and the table is saved at once.
     */
    public final void addScore(int score) {
        String scoreText = Integer.toString(score);
        int slot = -1;

        int index;
        for (index = 0; index < 3; ++index) {
            if (score > Integer.parseInt(this.scores[index])) {
                slot = index;
                break;
            }
        }

        if (slot != -1) {
            this.newHighscore = true;

            for (index = 2; index > slot; --index) {
                if (index > 0) {
                    this.names[index] = this.names[index - 1];
                    this.scores[index] = this.scores[index - 1];
                    this.hasReachedGoal[index] = this.hasReachedGoal[index - 1];
                }
            }

            // All scores are padded to the longer of the top score and the new one, so the digit
            // columns match.
            int width = Math.max(this.scores[0].length(), scoreText.length());
            this.scores[slot] = padLeft(scoreText, width);
            // The entry's flag is taken from GameMain.instance.quitConfirmed at the time of the
            // score.
            this.hasReachedGoal[slot] = GameMain.instance.quitConfirmed;

            for (int row = 0; row < 3; ++row) {
                this.scores[row] = padLeft(this.scores[row], width);
            }

            this.startEditing(slot);
            this.finishEditing();
        }

        this.computeScroll();
    }

    /**
     * Flags 6 set bit 4, so the widget is clickable, and leave bit 1 clear, so it is not visible.
     * The layout values depend on the renderer passed to the super call.
     */
    public HighscoresScreen(int width, int height, GameLoop navigator, FontRenderer renderer) {
        super(0, 0, width, height, 6, navigator, renderer);
        this.pressDelay = 1500;
        this.scoreUnit = 100;
        this.stateWaitTop = 0;
        this.stateScrollDown = 1;
        this.stateScrollUp = 2;
        this.stateWaitBottom = 3;
        this.stateMillis = 0;
        this.listTop = 0;
        this.maxScroll = 0;
        this.scroll = 0;
        this.scrollState = 0;
        this.savedName = "AAA";
        this.rowHeight = this.renderer.getLineHeight();
        this.numberColWidth = this.renderer.measureString("99.");
        this.numberColLeft = this.getWidth() / 10;
        this.margin = this.getHeight() / 30;
        this.names = new String[3];
        this.scores = new String[3];
        this.hasReachedGoal = new boolean[3];
        this.editingSlot = -1;
        this.charCursor = -1;
        this.caretVisible = false;
        this.backLabel = new Animation(ResourceManager.strings[74], 2);
        this.menuLabel = new Animation(ResourceManager.strings[76], 8);
        this.resetLabel = new Animation(ResourceManager.strings[105], 7);
        this.cancelLabel = new Animation(ResourceManager.strings[106], 2);
        this.menu = null;
        this.newHighscore = false;
        // Records load before computeScroll and any draw, so all three entries are filled.
        loadRecords(this.names, this.scores, this.hasReachedGoal);
        this.savedName = loadLastName();
        this.setLeftLabel(this.backLabel);
        this.setRightLabel(this.menuLabel);
        this.setListener(this);
        this.computeScroll();
    }
}
