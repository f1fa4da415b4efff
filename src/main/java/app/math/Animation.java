/*
 * Holds a text string together with a level that defaults to 2, and only the text can be read
 * back.
 */
package app.math;

public final class Animation
{
    private String text;
    private int level;

    public Animation(String text)
    {
        this(text, 2);
    }

    public Animation(String text, int level)
    {
        this.text = text;
        this.level = level;
    }

    public final String getText()
    {
        return this.text;
    }
}
