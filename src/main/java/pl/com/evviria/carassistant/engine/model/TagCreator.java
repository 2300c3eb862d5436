package pl.com.evviria.carassistant.engine.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

final class TagCreator implements Parcelable.Creator {
    @Override
    public Tag createFromParcel(final Parcel source) {
        final Tag tripLogData = new Tag();
        // The length must match the written array, or readFloatArray fails.
        final float[] acceleration = new float[3];
        source.readFloatArray(acceleration);
        tripLogData.setAcceleration(acceleration);
        tripLogData.setAccAccuracy(source.readInt());
        tripLogData.setLocation((Location) source.readParcelable(Location.class.getClassLoader()));
        // The writer boxes a primitive, so this is never null.
        tripLogData.setTag((Boolean) source.readSerializable());
        tripLogData.setTime(source.readLong());
        // Returns null when a null videoNumber was written.
        tripLogData.setVideoNumber((Integer) source.readValue(Integer.class.getClassLoader()));
        return tripLogData;
    }

    @Override
    public Object[] newArray(final int size) {
        return new Tag[size];
    }
}
