/*
 * Rebuilds ParcelableFloatResult objects from a Parcel through its Parcel constructor and makes
 * arrays of them.
 */
package norrolio.gameconsole.services;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of ParcelableFloatResult.
 */
final class ParcelableFloatResultCreator implements Parcelable.Creator {
    public final Object createFromParcel(final Parcel source) {
        return new ParcelableFloatResult(source);
    }

    public final Object[] newArray(final int size) {
        // A ParcelableFloatResult array, so callers can cast it; slots start null.
        return new ParcelableFloatResult[size];
    }
}
