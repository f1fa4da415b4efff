/*
 * Binder interface of the remote social service. SocialServiceProxy implements it by marshalling
 * each call into a numbered transaction. SocialServiceStub implements the receiving side by
 * dispatching those numbers back to these methods. Both sides must agree on each method's code and
 * argument order.
 */
package norrolio.gameconsole.services;

import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;

public interface SocialServiceAidl extends IInterface {
    void setFloat(final String key, float value) throws RemoteException;

    void setCode(int code) throws RemoteException;

    void track(String key) throws RemoteException;

    void untrack(String key) throws RemoteException;

    ParcelableFloatResult getFloatResult(String key) throws RemoteException;

    int getStatus(int index) throws RemoteException;

    boolean hasFlag(String key) throws RemoteException;

    boolean isEnabled(String key) throws RemoteException;

    boolean isEnabledCode(int code) throws RemoteException;

    void recordPair(int first, int second) throws RemoteException;

    int getCount() throws RemoteException;

    void reset() throws RemoteException;

    String resolveIntent(Intent intent) throws RemoteException;
}
