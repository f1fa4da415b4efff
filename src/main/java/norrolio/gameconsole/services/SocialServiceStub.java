/*
 * Server-side base for the social service. A concrete subclass implements the SocialServiceAidl
 * methods, while onTransact decodes each incoming code into one of those calls and encodes the
 * result. Each handled code checks the interface token and reads arguments in the order
 * SocialServiceProxy wrote them. It then calls the method, writes the no-exception marker and then
 * any result. asInterface is the client entry point: it returns the local object within one
 * process, or a SocialServiceProxy otherwise.
 */
package norrolio.gameconsole.services;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class SocialServiceStub extends Binder implements SocialServiceAidl {
    /**
     * Returns true for codes this class recognises; unknown codes go to Binder.onTransact, whose
     * result is returned unchanged.
     */
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        boolean handled = true;
        int flagValue;
        int status;
        switch (code) {
            case 1:
                // enforceInterface throws SecurityException if the caller's token differs, before
                // any argument is read.
                data.enforceInterface("norrolio.gameconsole.services.IGameSocialServiceAndroid");
                this.track(data.readString());
                // Void calls reply with only the marker, which the proxy consumes through
                // readException.
                reply.writeNoException();
                handled = true;
                break;
            case 2:
                data.enforceInterface("norrolio.gameconsole.services.IGameSocialServiceAndroid");
                boolean hasFlag = this.hasFlag(data.readString());
                reply.writeNoException();
                // The reply carries the boolean as an int, 1 or 0, which the proxy turns back into
                // a boolean.
                flagValue = 0;
                if (hasFlag) {
                    flagValue = 1;
                }

                reply.writeInt(flagValue);
                handled = true;
                break;
            case 3:
                data.enforceInterface("norrolio.gameconsole.services.IGameSocialServiceAndroid");
                boolean enabled = this.isEnabled(data.readString());
                reply.writeNoException();
                flagValue = 0;
                if (enabled) {
                    flagValue = 1;
                }

                reply.writeInt(flagValue);
                handled = true;
                break;
            case 4:
                data.enforceInterface("norrolio.gameconsole.services.IGameSocialServiceAndroid");
                // Java evaluates arguments left to right, so the first readInt fills the first
                // parameter, matching the proxy's write order.
                this.recordPair(data.readInt(), data.readInt());
                reply.writeNoException();
                handled = true;
                break;
            case 5:
                data.enforceInterface("norrolio.gameconsole.services.IGameSocialServiceAndroid");
                status = this.getStatus(data.readInt());
                reply.writeNoException();
                reply.writeInt(status);
                handled = true;
                break;
            case 6:
                data.enforceInterface("norrolio.gameconsole.services.IGameSocialServiceAndroid");
                this.untrack(data.readString());
                reply.writeNoException();
                handled = true;
                break;
            case 7:
                data.enforceInterface("norrolio.gameconsole.services.IGameSocialServiceAndroid");
                this.reset();
                reply.writeNoException();
                handled = true;
                break;
            case 8:
                data.enforceInterface("norrolio.gameconsole.services.IGameSocialServiceAndroid");
                this.setCode(data.readInt());
                reply.writeNoException();
                handled = true;
                break;
            case 9:
                data.enforceInterface("norrolio.gameconsole.services.IGameSocialServiceAndroid");
                boolean codeEnabled = this.isEnabledCode(data.readInt());
                reply.writeNoException();
                flagValue = 0;
                if (codeEnabled) {
                    flagValue = 1;
                }

                reply.writeInt(flagValue);
                handled = true;
                break;
            case 10:
                data.enforceInterface("norrolio.gameconsole.services.IGameSocialServiceAndroid");
                int count = this.getCount();
                reply.writeNoException();
                reply.writeInt(count);
                handled = true;
                break;
            case 11:
                data.enforceInterface("norrolio.gameconsole.services.IGameSocialServiceAndroid");
                ParcelableFloatResult floatResult = this.getFloatResult(data.readString());
                reply.writeNoException();
                // A 1 or 0 marker precedes the parcelable so that a null result can be sent; the
                // proxy reads this marker before using the CREATOR.
                if (floatResult != null) {
                    reply.writeInt(1);
                    // The flag marks the object as a return value; ParcelableFloatResult ignores
                    // flags and writes the float then the int.
                    floatResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }

                handled = true;
                break;
            case 12:
                data.enforceInterface("norrolio.gameconsole.services.IGameSocialServiceAndroid");
                this.setFloat(data.readString(), data.readFloat());
                reply.writeNoException();
                handled = true;
                break;
            case 13:
                data.enforceInterface("norrolio.gameconsole.services.IGameSocialServiceAndroid");
                String resolved;
                // The proxy's marker decides whether an Intent follows; 0 makes the stub pass null
                // to resolveIntent.
                if (data.readInt() != 0) {
                    Intent intent = Intent.CREATOR.createFromParcel(data);
                    resolved = this.resolveIntent(intent);
                    reply.writeNoException();
                } else {
                    resolved = this.resolveIntent(null);
                    reply.writeNoException();
                }

                // This case leaves handled at its initial true, so it is still reported as
                // handled.
                reply.writeString(resolved);
                break;
            // Answers a query for the binder's interface with the same descriptor used as the call
            // token.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("norrolio.gameconsole.services.IGameSocialServiceAndroid");
                handled = true;
                break;
            default:
                handled = super.onTransact(code, data, reply, flags);
        }

        return handled;
    }

    public static SocialServiceAidl asInterface(final IBinder service) {
        if (service == null) {
            // A null binder yields null rather than a proxy.
            return null;
        }
        IInterface local = service.queryLocalInterface("norrolio.gameconsole.services.IGameSocialServiceAndroid");
        // queryLocalInterface finds the object attached in the constructor when the binder is in
        // this process, so calls skip marshalling; otherwise each call goes through a new
        // SocialServiceProxy.
        return (local != null && local instanceof SocialServiceAidl) ? (SocialServiceAidl) local : new SocialServiceProxy(service);
    }

    public SocialServiceStub() {
        // Registers this object under the descriptor so that queryLocalInterface can return it
        // within the same process.
        attachInterface(this, "norrolio.gameconsole.services.IGameSocialServiceAndroid");
    }
}
