/*
 * Parcelable carrier of a float and an int, returned by the getFloatResult binder call. The parcel
 * layout is the float followed by the int. The Parcel constructor and writeToParcel must keep that
 * order, because SocialServiceProxy rebuilds the object from a reply through CREATOR.
 */
package norrolio.gameconsole.services;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableFloatResult implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelableFloatResultCreator();
    private FloatResultPair value;

    public final int getIntValue() {
        // The casts rely on the pair always being built with a Float first and an Integer second,
        // as the constructor does.
        return ((Integer) this.value.getSecond()).intValue();
    }

    public final float getFloatValue() {
        return ((Float) this.value.getFirst()).floatValue();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public ParcelableFloatResult(final Parcel parcel) {
        this.value = null;
        float val = parcel.readFloat();
        int number = parcel.readInt();
        this.value = new FloatResultPair(Float.valueOf(val), Integer.valueOf(number));
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeFloat(((Float) this.value.getFirst()).floatValue());
        dest.writeInt(((Integer) this.value.getSecond()).intValue());
    }

}
