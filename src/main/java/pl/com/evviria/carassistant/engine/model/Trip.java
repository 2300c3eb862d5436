/*
 * Holds one trip's summary: times, start and target locations and addresses, distance, rating and
 * video parts. Its status tracks whether it differs from stored data. Most setters pass the old
 * and new value to markDirtyIfChanged, which switches the status to DIRTY on a real change, except
 * while the trip is recording, corrupted or being deleted; setStatus, setVideos and setSize never
 * do. Equality, hashing and ordering all rest on tripId alone. Trips travel between components as
 * Parcelables, written here and read back by TripCreator in the same field order.
 */
package pl.com.evviria.carassistant.engine.model;

import android.location.Address;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.evviria.carassistant.flags.AppFlags;

public class Trip implements Parcelable, Comparable<Trip> {
    private long tripId;
    private List<VideoPart> videos = new ArrayList<>();
    private long duration;
    private Location startLocation;
    private Location targetLocation;
    private double distance;
    private TripRating quality;
    private String locationDesc;
    private Date start;
    private String notes;
    private boolean keep;
    private float applicationVersion;
    private Address startAddress;
    private Address targetAddress;
    private boolean hasVideo;
    private boolean hasTags;
    private TripStatus status;
    private float maxSpeed;
    /**
     * Size is set from the database and written to the parcel, but it never marks the trip dirty.
     */
    private transient long size;

    /**
     * Android rebuilds Trips from a Parcel through this public static CREATOR.
     */
    public static final Parcelable.Creator<Trip> CREATOR = new TripCreator();

    /**
     * A zero id is rejected. The id also serves as the start time in epoch milliseconds until
     * setStart changes it, and a new trip begins as NEW.
     */
    public Trip(long tripId) {
        if (tripId == 0) {
            throw new IllegalArgumentException();
        }
        this.tripId = tripId;
        this.start = new Date(tripId);
        this.status = TripStatus.NEW;
        // Uses the same AppFlags.appVersion value that sets the database schema versions.
        this.applicationVersion = AppFlags.appVersion;
    }

    public final long getTripId() {
        return tripId;
    }

    public final boolean isKeep() {
        return keep;
    }

    public final void setKeep(boolean keep) {
        // The boolean is boxed for the comparison, so only a real change of value marks the trip
        // dirty.
        markDirtyIfChanged(this.keep, keep);
        this.keep = keep;
    }

    public final void setHasVideo(boolean hasVideo) {
        markDirtyIfChanged(this.hasVideo, hasVideo);
        this.hasVideo = hasVideo;
    }

    public final void setHasTags(boolean hasTags) {
        markDirtyIfChanged(this.hasTags, hasTags);
        this.hasTags = hasTags;
    }

    public final Location getStartLocation() {
        return startLocation;
    }

    public final void setStartLocation(Location startLocation) {
        markDirtyIfChanged(this.startLocation, startLocation);
        this.startLocation = startLocation;
    }

    public final Location getTargetLocation() {
        return targetLocation;
    }

    public final void setTargetLocation(Location targetLocation) {
        markDirtyIfChanged(this.targetLocation, targetLocation);
        this.targetLocation = targetLocation;
    }

    public final List<VideoPart> getVideos() {
        return videos;
    }

    /**
     * Replacing the list does not mark the trip dirty, and the list is stored and returned as
     * given, so callers share it.
     */
    public final void setVideos(List<VideoPart> videos) {
        this.videos = videos;
    }

    public final Date getStart() {
        return start;
    }

    public final void setStart(Date start) {
        markDirtyIfChanged(this.start, start);
        this.start = start;
    }

    public final void setLocationDesc(String locationDesc) {
        markDirtyIfChanged(this.locationDesc, locationDesc);
        this.locationDesc = locationDesc;
    }

    public final long getDuration() {
        return duration;
    }

    public final void setDuration(long duration) {
        markDirtyIfChanged(this.duration, duration);
        this.duration = duration;
    }

    public final boolean hasTags() {
        return hasTags;
    }

    public final boolean hasVideo() {
        return hasVideo;
    }

    public final TripStatus getStatus() {
        return status;
    }

    /**
     * Sets the status directly, with no dirty check; readers call this last to undo the DIRTY
     * state their setters cause.
     */
    public final void setStatus(TripStatus status) {
        this.status = status;
    }

    public final double getDistance() {
        return distance;
    }

    public final void setDistance(double distance) {
        markDirtyIfChanged(this.distance, distance);
        this.distance = distance;
    }

    public final String getNotes() {
        return notes;
    }

    public final void setNotes(String notes) {
        markDirtyIfChanged(this.notes, notes);
        this.notes = notes;
    }

    public final TripRating getQuality() {
        return quality;
    }

    public final void setQuality(TripRating quality) {
        markDirtyIfChanged(this.quality, quality);
        this.quality = quality;
    }

    public final long getSize() {
        return size;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final float getApplicationVersion() {
        return applicationVersion;
    }

    public final void setApplicationVersion(float applicationVersion) {
        markDirtyIfChanged(this.applicationVersion, applicationVersion);
        this.applicationVersion = applicationVersion;
    }

    public final Address getStartAddress() {
        return startAddress;
    }

    public final void setStartAddress(Address startAddress) {
        markDirtyIfChanged(this.startAddress, startAddress);
        this.startAddress = startAddress;
    }

    public final Address getTargetAddress() {
        return targetAddress;
    }

    public final void setTargetAddress(Address targetAddress) {
        markDirtyIfChanged(this.targetAddress, targetAddress);
        this.targetAddress = targetAddress;
    }

    public final float getMaxSpeed() {
        return maxSpeed;
    }

    public final void setMaxSpeed(float maxSpeed) {
        markDirtyIfChanged(this.maxSpeed, maxSpeed);
        this.maxSpeed = maxSpeed;
    }

    public final boolean hasAddresses() {
        return this.targetAddress != null && this.startAddress != null;
    }

    @Override
    public String toString() {
        // The end is derived as start plus duration.
        return "Trip{" +
                "id=" + tripId +
                ", applicationVersion=" + applicationVersion +
                ", start=" + start +
                ", end=" + new Date(start.getTime() + duration) +
                ", locationDesc='" + locationDesc + '\'' +
                ", duration=" + duration +
                ", startLocation=" + startLocation +
                ", targetLocation=" + targetLocation +
                ", distance=" + distance +
                ", status=" + status +
                ", notes='" + notes + '\'' +
                ", quality=" + quality +
                ", keep=" + keep +
                ", size=" + size +
                ", videos=" + videos +
                '}';
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XOR of its halves: id 5 gives 31 + 5 = 36. This stays
        // consistent with equals, which uses only tripId.
        result = prime * result + ((int) (tripId ^ (tripId >>> 32)));
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The class check is exact, so an instance of a subclass never equals a Trip, even with
        // the same id.
        if (!Trip.class.equals(obj.getClass())) {
            return false;
        }
        final Trip other = (Trip) obj;
        if (tripId != other.tripId) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(final Trip another) {
        // The arguments are swapped, so sorting puts larger ids first: ids 1 and 2 sort as 2, 1.
        return Long.compare(another.tripId, tripId);
    }

    private void markDirtyIfChanged(final Object current, final Object newValue) {
        // The reference check first covers the both-null and same-object cases. equals then
        // compares boxed values, so two Longs of 60000 count as unchanged. A null new value over a
        // non-null one counts as a change, as does any change while the trip is NEW, FINISHED,
        // SAVED or DIRTY.
        if (this.status != TripStatus.RECORDING
                && this.status != TripStatus.CORRUPTED
                && this.status != TripStatus.DELETING
                && current != newValue
                && (newValue == null || !newValue.equals(current))) {
            this.status = TripStatus.DIRTY;
        }
    }

    /**
     * Forces DIRTY whatever the current status, RECORDING included.
     */
    public final void markDirty() {
        this.status = TripStatus.DIRTY;
    }

    public final boolean isDirty() {
        return this.status == TripStatus.DIRTY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // TripCreator reads these fields in exactly this order, so a new field must go at the same
        // position in both.
        dest.writeLong(tripId);
        dest.writeFloat(applicationVersion);
        dest.writeDouble(distance);
        dest.writeLong(duration);
        dest.writeSerializable(hasVideo);
        dest.writeSerializable(hasTags);
        dest.writeSerializable(keep);
        dest.writeString(locationDesc);
        dest.writeFloat(maxSpeed);
        dest.writeString(notes);
        dest.writeSerializable(quality);
        dest.writeSerializable(status);
        dest.writeLong(size);
        dest.writeParcelable(startLocation, 0);
        dest.writeParcelable(targetLocation, 0);
        dest.writeParcelable(startAddress, 0);
        dest.writeParcelable(targetAddress, 0);
        // Videos are written only when hasVideo is true, and TripCreator reads the array under the
        // same condition. The flag must therefore be written before them, as it is.
        if (hasVideo) {
            dest.writeParcelableArray(videos.toArray(new VideoPart[videos.size()]), 0);
        }
    }
}
