/*
 * Holds one recorded video segment of a trip: its file name, sequence index, creation timestamp,
 * start time and a finished flag. It crosses Android component boundaries as a Parcelable that
 * VideoPartCreator rebuilds, so the write order here and the read order there must stay in step.
 * Parts sort by timestamp.
 */
package pl.com.evviria.carassistant.engine.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoPart implements Parcelable, Comparable<VideoPart> {
    public static final Parcelable.Creator<VideoPart> CREATOR = new VideoPartCreator();
    int index;
    String fileName;
    long timestamp;
    boolean finished;
    long startTime;

    public VideoPart(String fileName) {
        this.fileName = fileName;
        // New parts are stamped with the current wall-clock time in milliseconds, and the index
        // stays 0 until setIndex is called.
        this.timestamp = System.currentTimeMillis();
    }

    public VideoPart(long timestamp) {
        this.timestamp = timestamp;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void markFinished() {
        this.finished = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeLong(this.timestamp);
        // Written as a Serializable Boolean rather than as a byte, and createFromParcel casts it
        // back, so both sides must change together.
        dest.writeSerializable(this.finished);
        dest.writeLong(this.startTime);
        dest.writeInt(this.index);
    }

    @Override
    public int compareTo(VideoPart other) {
        // Sorts parts oldest first. Equal timestamps compare as 0 whatever the index or name.
        return Long.compare(this.timestamp, other.timestamp);
    }
}
