/*
 * Rebuilds a Tag from a Parcel, reading the fields in the order Tag.writeToParcel writes them.
 */
package pl.com.evviria.carassistant.engine.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

final class TagCreator implements Parcelable.Creator<Tag> {
    @Override
    public Tag createFromParcel(final Parcel source) {
        final Tag tag = new Tag();
        final float[] acceleration = new float[3];
        source.readFloatArray(acceleration);
        tag.setAcceleration(acceleration);
        tag.setAccAccuracy(source.readInt());
        tag.setLocation((Location) source.readParcelable(Location.class.getClassLoader()));
        // The flag comes back as the Boolean Tag wrote and is unboxed here.
        tag.setTag((Boolean) source.readSerializable());
        tag.setTime(source.readLong());
        // readValue gives null when null was written, keeping videoNumber optional.
        tag.setVideoNumber((Integer) source.readValue(Integer.class.getClassLoader()));
        return tag;
    }

    @Override
    public Tag[] newArray(final int size) {
        return new Tag[size];
    }
}
