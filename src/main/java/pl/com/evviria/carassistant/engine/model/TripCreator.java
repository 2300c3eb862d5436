/*
 * Rebuilds a Trip from a Parcel by reading fields in the order Trip.writeToParcel writes them and
 * passing each through the normal setters.
 */
package pl.com.evviria.carassistant.engine.model;

import android.location.Address;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

final class TripCreator implements Parcelable.Creator<Trip> {
    @Override
    public Trip createFromParcel(final Parcel parcel) {
        // The id is read first because the constructor needs it, and a zero id makes the
        // constructor throw.
        final Trip trip = new Trip(parcel.readLong());
        trip.setApplicationVersion(parcel.readFloat());
        trip.setDistance(parcel.readDouble());
        trip.setDuration(parcel.readLong());
        trip.setHasVideo((Boolean) parcel.readSerializable());
        trip.setHasTags((Boolean) parcel.readSerializable());
        trip.setKeep((Boolean) parcel.readSerializable());
        trip.setLocationDesc(parcel.readString());
        trip.setMaxSpeed(parcel.readFloat());
        trip.setNotes(parcel.readString());
        trip.setQuality((TripRating) parcel.readSerializable());
        // Status is held back because the setters below mark the trip DIRTY; the written status is
        // applied only at the end.
        final TripStatus tripStatus = (TripStatus) parcel.readSerializable();
        // Size is read right after status to match the write order, and setting it leaves the
        // status untouched.
        trip.setSize(parcel.readLong());
        trip.setStartLocation((Location) parcel.readParcelable(Location.class.getClassLoader()));
        trip.setTargetLocation((Location) parcel.readParcelable(Location.class.getClassLoader()));
        trip.setStartAddress((Address) parcel.readParcelable(Address.class.getClassLoader()));
        trip.setTargetAddress((Address) parcel.readParcelable(Address.class.getClassLoader()));
        // The video array is present only if hasVideo was written as true, mirroring the writer.
        if (trip.hasVideo()) {
            final Parcelable[] videoParts = parcel.readParcelableArray(VideoPart.class.getClassLoader());
            final List<VideoPart> list = new ArrayList<VideoPart>(videoParts.length);
            for (final Parcelable videoPart : videoParts) {
                list.add((VideoPart) videoPart);
            }
            trip.setVideos(list);
        }
        trip.setStatus(tripStatus);
        return trip;
    }

    @Override
    public Trip[] newArray(final int size) {
        return new Trip[size];
    }
}
