/*
 * Stand-in for the console app's bound service playscape.norrolio.gameconsole.com/
 * norrolio.gameconsole.services.impl.SocialService. It extends the project's own SocialServiceStub, so the
 * app's calls arrive as binder transactions, and keeps the tracked names and floats it is
 * given, answering from them. As the real service lives in another process, it offers no local interface:
 * SocialServiceStub.asInterface hands the app a SocialServiceProxy that transacts with it.
 */
package norrolio.gameconsole.services.impl;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import norrolio.gameconsole.services.ParcelableFloatResult;
import norrolio.gameconsole.services.SocialServiceStub;

public final class SocialService extends SocialServiceStub {
    /** Names passed to track and not yet untracked; isEnabled answers from them. */
    public final Set<String> tracked = ConcurrentHashMap.newKeySet();
    public final Map<String, Float> floats = new ConcurrentHashMap<>();

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void setFloat(String key, float value) {
        floats.put(key, value);
    }

    @Override
    public void setCode(int code) {
    }

    @Override
    public void track(String key) {
        if (key != null) {
            tracked.add(key);
        }
    }

    @Override
    public void untrack(String key) {
        if (key != null) {
            tracked.remove(key);
        }
    }

    /** Status 1 with the value when the key is known, else status 0. */
    @Override
    public ParcelableFloatResult getFloatResult(String key) {
        Float value = key == null ? null : floats.get(key);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeFloat(value == null ? 0f : value);
            parcel.writeInt(value == null ? 0 : 1);
            parcel.setDataPosition(0);
            return new ParcelableFloatResult(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public int getStatus(int index) {
        return 0;
    }

    @Override
    public boolean hasFlag(String key) {
        return false;
    }

    @Override
    public boolean isEnabled(String key) {
        return key != null && tracked.contains(key);
    }

    @Override
    public boolean isEnabledCode(int code) {
        return false;
    }

    @Override
    public void recordPair(int first, int second) {
    }

    @Override
    public int getCount() {
        return tracked.size();
    }

    /** Ends the game's session: tracked names are dropped; floats stay. */
    @Override
    public void reset() {
        tracked.clear();
    }

    /** The package named in the launch intent (BUNDLED_PACKAGE_NAME_KEY), or null. */
    @Override
    public String resolveIntent(Intent intent) {
        return intent == null ? null
                : intent.getStringExtra("norrolio.gameconsole.services.SocialServiceFactory.BUNDLED_PACKAGE_NAME_KEY");
    }
}
