/*
 * Binding listener created by SocialServiceUtils.bind. On connect it wraps the binder with
 * SocialServiceStub.asInterface, passes that to SocialServiceClient.create, and gives the result
 * to the callback; on disconnect it only forwards the notice.
 */
package norrolio.gameconsole.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SocialServiceConnection implements ServiceConnection {
    private SocialServiceCallback callback;

    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        SocialServiceApi api = SocialServiceClient.create(SocialServiceStub.asInterface(service));
        this.callback.onConnected(api);
    }

    public final void onServiceDisconnected(final ComponentName name) {
        this.callback.onDisconnected();
    }

    SocialServiceConnection(final SocialServiceCallback callback) {
        this.callback = callback;
    }
}
