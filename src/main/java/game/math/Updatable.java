/*
 * Declares one callback that advances an object by a time delta.
 */
package game.math;

public interface Updatable
{
    void update(long delta);
}
