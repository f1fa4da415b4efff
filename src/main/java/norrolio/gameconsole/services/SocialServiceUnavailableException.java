/*
 * Checked exception with a caller-supplied message, declared only by SocialServiceApi.getFloat.
 */
package norrolio.gameconsole.services;

public final class SocialServiceUnavailableException extends Exception {
    public SocialServiceUnavailableException(final String msg) {
        super(msg);
    }
}
