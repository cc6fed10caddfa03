/*
 * Carries the outcome of an identification, a transaction id and a waiting time in milliseconds.
 * It is Parcelable, so it can travel between Android components in a Bundle or Intent.
 * writeToParcel() and the private Parcel constructor must write and read the fields in the same
 * order: int, String, long.
 */
package de.dallavex.identityvideo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class IdentificationResult implements Parcelable {
    private boolean result;
    private String transactionId;
    private long waitingTimeMillis;

    public IdentificationResult(boolean result, String transactionId, long waitingTimeMillis) {
        this.result = result;
        this.transactionId = transactionId;
        this.waitingTimeMillis = waitingTimeMillis;
    }

    private IdentificationResult(Parcel in) {
        // The boolean travels as an int, where 1 means true and any other value means false.
        result = (in.readInt() == 1);
        transactionId = in.readString();
        waitingTimeMillis = in.readLong();
    }

    public boolean isSuccessful() {
        return result;
    }

    /**
     * Android looks up this static field by name to rebuild instances when unparceling.
     */
    public static final Parcelable.Creator<IdentificationResult> CREATOR =
            new Parcelable.Creator<IdentificationResult>() {

                @Override
                public IdentificationResult[] newArray(int size) {
                    return new IdentificationResult[size];
                }

                @Override
                public IdentificationResult createFromParcel(Parcel source) {
                    return new IdentificationResult(source);
                }
            };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the read order in the Parcel constructor, or the fields would be
        // read back into the wrong places.
        dest.writeInt(result ? 1 : 0);
        dest.writeString(transactionId);
        dest.writeLong(waitingTimeMillis);
    }
}
