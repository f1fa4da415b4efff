/*
 * Single-method callback that receives an Animation to act on.
 */
package app.math;

public interface Handler {
    void handle(Animation animation);
}
