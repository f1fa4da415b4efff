/*
 * Caller-facing form of the social service, handed to SocialServiceCallback.onConnected. It
 * mirrors part of SocialServiceAidl, with getFloat in place of getFloatResult, and reports
 * failures as its own checked exceptions instead of RemoteException.
 */
package norrolio.gameconsole.services;

import android.content.Intent;

public interface SocialServiceApi {
    void setFloat(final String key, float value) throws SocialServiceException;

    void track(String key) throws SocialServiceException;

    void untrack(String key) throws SocialServiceException;

    float getFloat(String key) throws SocialServiceException, SocialServiceUnavailableException;

    boolean hasFlag(String key) throws SocialServiceException;

    boolean isEnabled(String key) throws SocialServiceException;

    void reset() throws SocialServiceException;

    String resolveIntent(Intent intent) throws SocialServiceException;
}
