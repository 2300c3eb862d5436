/*
 * One logged sample: its time, an optional location carrying speed and accuracy, three
 * acceleration values, an optional video part number and a tag flag. It is passed between Android
 * components as a Parcelable.
 */
package pl.com.evviria.carassistant.engine.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class Tag implements Parcelable {
    private long time;
    private Location location;
    private float[] acceleration;
    private Integer videoNumber;
    private boolean tag;
    private int accAccuracy;

    /**
     * Android builds Tags from a Parcel through this public static CREATOR.
     */
    public static final Parcelable.Creator<Tag> CREATOR = new TagCreator();

    public final boolean isTag() {
        return this.tag;
    }

    public final void setTag(final boolean tag) {
        this.tag = tag;
    }

    public final long getTime() {
        return time;
    }

    public final void setTime(final long time) {
        this.time = time;
    }

    public final Location getLocation() {
        return location;
    }

    public final void setLocation(final Location location) {
        this.location = location;
    }

    public final float[] getAcceleration() {
        return this.acceleration;
    }

    public final void setAcceleration(final float[] acceleration) {
        this.acceleration = acceleration;
    }

    public final int getAccAccuracy() {
        return this.accAccuracy;
    }

    public final void setAccAccuracy(final int accAccuracy) {
        this.accAccuracy = accAccuracy;
    }

    public final Integer getVideoNumber() {
        return videoNumber;
    }

    public final void setVideoNumber(final Integer videoNumber) {
        this.videoNumber = videoNumber;
    }

    @Override
    public final String toString() {
        return "Tag [time=" + new Date(time) + ", videoNumber=" + videoNumber + "]";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // TagCreator reads the fields in exactly this order, so both must change together.
        // Acceleration must hold three values because the reader fills a fixed three-element
        // array.
        dest.writeFloatArray(acceleration);
        dest.writeInt(accAccuracy);
        dest.writeParcelable(location, 0);
        // The flag is boxed and written as a Serializable Boolean, which matches the cast on read.
        dest.writeSerializable(tag);
        dest.writeLong(time);
        // writeValue records null, so a Tag without a video number survives the round trip.
        dest.writeValue(videoNumber);
    }
}
