/*
 * Checked exception with a caller-supplied message, declared by every SocialServiceApi method.
 */
package norrolio.gameconsole.services;

public final class SocialServiceException extends Exception {
    public SocialServiceException(final String msg) {
        super(msg);
    }
}
