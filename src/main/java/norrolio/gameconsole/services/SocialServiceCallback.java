/*
 * Receives the SocialServiceApi once the service connection is established, and a notice when that
 * connection is lost.
 */
package norrolio.gameconsole.services;

public interface SocialServiceCallback {
    void onConnected(SocialServiceApi api);

    void onDisconnected();
}
