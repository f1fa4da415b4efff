/*
 * Defines objects that are advanced by calling update with no arguments.
 */
package platforms.render;

public interface Updatable {
    public abstract void update();
}
