/*
 * Rebuilds a VideoPart from a Parcel, reading its fields in exactly the order
 * VideoPart.writeToParcel writes them.
 */
package pl.com.evviria.carassistant.engine.model;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoPartCreator implements Parcelable.Creator<VideoPart> {

    @Override
    public final VideoPart createFromParcel(Parcel source) {
        // The parcelled timestamp on the next line overwrites the constructor's current-time
        // stamp.
        VideoPart part = new VideoPart(source.readString());
        part.timestamp = source.readLong();
        part.finished = (Boolean) source.readSerializable();
        part.startTime = source.readLong();
        part.index = source.readInt();
        return part;
    }

    @Override
    public final VideoPart[] newArray(int size) {
        return new VideoPart[size];
    }
}
