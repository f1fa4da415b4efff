/*
 * Client-side binder proxy that turns each SocialServiceAidl call into a transaction on the remote
 * IBinder. Every method first obtains a data and a reply parcel and writes the interface token. It
 * then writes the arguments and calls transact with a fixed code and flags 0, which makes the call
 * synchronous. readException comes before any result is read, rethrowing an exception the remote
 * side wrote into the reply. Both parcels are recycled in finally even when transact throws. Codes
 * and argument order must match SocialServiceStub.onTransact.
 */
package norrolio.gameconsole.services;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class SocialServiceProxy implements SocialServiceAidl {
    /**
     * Binder of the remote service; asBinder hands it back unchanged.
     */
    private IBinder remote;

    public final IBinder asBinder() {
        return this.remote;
    }

    public final int getCount() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            // The token must equal the descriptor the stub enforces, or the remote side rejects
            // the call with a SecurityException.
            data.writeInterfaceToken("norrolio.gameconsole.services.IGameSocialServiceAndroid");
            // Code 10 is dispatched by the stub to getCount, which writes one int after the
            // no-exception marker.
            this.remote.transact(10, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    public final void setCode(final int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("norrolio.gameconsole.services.IGameSocialServiceAndroid");
            data.writeInt(code);
            // Code 8 maps to setCode; no result is read, but readException still surfaces remote
            // failures.
            this.remote.transact(8, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    public final boolean hasFlag(final String flagName) throws RemoteException {
        boolean val = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("norrolio.gameconsole.services.IGameSocialServiceAndroid");
            data.writeString(flagName);
            this.remote.transact(2, data, reply, 0);
            reply.readException();
            // Booleans travel as ints: the stub writes 1 for true and 0 for false, and any nonzero
            // value reads as true here.
            if (reply.readInt() != 0) val = true;

            return val;
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    public final boolean isEnabledCode(final int code) throws RemoteException {
        boolean ret = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("norrolio.gameconsole.services.IGameSocialServiceAndroid");
            data.writeInt(code);
            // Code 9 maps to isEnabledCode and uses the same int-in, int-out layout.
            this.remote.transact(9, data, reply, 0);
            reply.readException();
            if (reply.readInt() != 0) ret = true;
            return ret;
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    public final boolean isEnabled(final String flagName) throws RemoteException {
        boolean ret = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("norrolio.gameconsole.services.IGameSocialServiceAndroid");
            data.writeString(flagName);
            // Code 3 maps to isEnabled and shares hasFlag's string-in, int-out layout.
            this.remote.transact(3, data, reply, 0);
            reply.readException();
            if (reply.readInt() != 0) ret = true;

            return ret;
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    public final void untrack(final String trackId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("norrolio.gameconsole.services.IGameSocialServiceAndroid");
            data.writeString(trackId);
            // Code 6 maps to untrack.
            this.remote.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    public final ParcelableFloatResult getFloatResult(final String flagName) throws RemoteException {
        ParcelableFloatResult result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("norrolio.gameconsole.services.IGameSocialServiceAndroid");
            data.writeString(flagName);
            this.remote.transact(11, data, reply, 0);
            reply.readException();
            // A leading int tells whether a result follows. 0 means the remote returned null and
            // nothing more is read; any other value means the CREATOR reads a float and then an
            // int.
            if (reply.readInt() != 0) {
                result = (ParcelableFloatResult) ParcelableFloatResult.CREATOR.createFromParcel(reply);
            }
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final String resolveIntent(final Intent intent) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("norrolio.gameconsole.services.IGameSocialServiceAndroid");
            // The request uses the same presence marker: 1 followed by the flattened intent, or 0
            // alone for null, which the stub reads before calling resolveIntent.
            if (intent != null) {
                data.writeInt(1);
                intent.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.remote.transact(13, data, reply, 0);
            reply.readException();
            // Gives back whatever string the remote resolveIntent returned, including null.
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    public final void reset()
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("norrolio.gameconsole.services.IGameSocialServiceAndroid");
            // Code 7 maps to reset and sends only the token.
            this.remote.transact(7, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final void track(final String key)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("norrolio.gameconsole.services.IGameSocialServiceAndroid");
            data.writeString(key);
            // Code 1 maps to track.
            this.remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final void setFloat(final String key, final float value)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("norrolio.gameconsole.services.IGameSocialServiceAndroid");
            data.writeString(key);
            // The key is written before the value, and the stub reads them in the same order for
            // code 12.
            data.writeFloat(value);
            this.remote.transact(12, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final void recordPair(final int first, final int second)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("norrolio.gameconsole.services.IGameSocialServiceAndroid");
            // The stub reads these ints by position, so swapping the writes would swap the
            // arguments of recordPair.
            data.writeInt(first);
            data.writeInt(second);
            this.remote.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final int getStatus(final int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("norrolio.gameconsole.services.IGameSocialServiceAndroid");
            data.writeInt(code);
            // Code 5 maps to getStatus, which replies with one int.
            this.remote.transact(5, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Built by SocialServiceStub.asInterface when the binder has no local interface, i.e. lives in
     * another process.
     */
    SocialServiceProxy(final IBinder remote) {
        this.remote = remote;
    }
}
