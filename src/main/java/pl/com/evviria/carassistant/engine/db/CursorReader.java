/*
 * Maps rows of the trips and trip_logs tables, read by column position, onto Trip and Tag objects,
 * and reads one named column as a requested boxed type. Nullable coordinate, distance and address
 * columns are applied only when present, so otherwise the model keeps its defaults.
 */
package pl.com.evviria.carassistant.engine.db;

import android.database.Cursor;
import android.location.Address;
import android.location.Location;

import java.util.Date;
import java.util.Locale;

import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripStatus;

public abstract class CursorReader {
    public static Trip toTrip(final Cursor cursor) {
        final Trip trip = new Trip(cursor.getLong(0));
        trip.setApplicationVersion(cursor.getFloat(1));
        trip.setStart(new Date(cursor.getLong(2)));
        // Column 3 holds the end time, so duration is end minus start: a start of 1000 and an end
        // of 61000 give 60000 ms.
        trip.setDuration(cursor.getLong(3) - trip.getStart().getTime());
        if (!cursor.isNull(4) && !cursor.isNull(5)) {
            final Location startLocation = new Location("GPS");
            startLocation.setLongitude(cursor.getDouble(4));
            startLocation.setLatitude(cursor.getDouble(5));
            trip.setStartLocation(startLocation);
        }
        if (!cursor.isNull(6) && !cursor.isNull(7)) {
            final Location targetLocation = new Location("GPS");
            targetLocation.setLongitude(cursor.getDouble(6));
            targetLocation.setLatitude(cursor.getDouble(7));
            trip.setTargetLocation(targetLocation);
        }
        if (!cursor.isNull(8)) {
            trip.setDistance(cursor.getDouble(8));
        }
        trip.setNotes(cursor.getString(10));
        trip.setKeep(cursor.getInt(12) == 1);
        trip.setSize(cursor.getLong(13));
        if (!cursor.isNull(14)) {
            // Addresses are read as line;locality;country. With fewer than three parts the index
            // access throws, and CursorProcessor then logs the row and skips it.
            final String[] startAddress = cursor.getString(14).split(";");
            final Address start = new Address(Locale.getDefault());
            start.setAddressLine(0, startAddress[0]);
            start.setLocality(startAddress[1]);
            start.setCountryName(startAddress[2]);
            trip.setStartAddress(start);
        }
        if (!cursor.isNull(15)) {
            final String[] targetAddress = cursor.getString(15).split(";");
            final Address target = new Address(Locale.getDefault());
            target.setAddressLine(0, targetAddress[0]);
            target.setLocality(targetAddress[1]);
            target.setCountryName(targetAddress[2]);
            trip.setTargetAddress(target);
        }
        trip.setHasVideo(cursor.getInt(16) == 1);
        trip.setHasTags(cursor.getInt(17) == 1);
        trip.setMaxSpeed(cursor.getFloat(18));
        // Status is set last because the setters above can switch the trip to DIRTY, and this
        // restores the stored value. An unknown name makes valueOf throw.
        trip.setStatus(TripStatus.valueOf(cursor.getString(9)));
        return trip;
    }

    public static Tag toTag(final Cursor cursor) {
        final Tag tag = new Tag();
        tag.setTime(cursor.getLong(0));
        // Speed and location accuracy are kept only inside a Location, so they are dropped when
        // longitude or latitude is null.
        if (!cursor.isNull(2) && !cursor.isNull(3)) {
            final Location location = new Location("GPS");
            location.setSpeed(cursor.getFloat(1));
            location.setLongitude(cursor.getDouble(2));
            location.setLatitude(cursor.getDouble(3));
            tag.setLocation(location);
        }
        tag.setAcceleration(new float[]{cursor.getFloat(4), cursor.getFloat(5), cursor.getFloat(6)});
        // A null video_number stays null rather than becoming 0.
        tag.setVideoNumber(!cursor.isNull(7) ? cursor.getInt(7) : null);
        if (!cursor.isNull(2) && !cursor.isNull(3)) {
            tag.getLocation().setAccuracy(cursor.getFloat(8));
        }
        tag.setAccAccuracy(cursor.getInt(9));
        tag.setTag(cursor.getInt(10) == 1);
        return tag;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getColumnValue(final String columnName, final Cursor c, final Class<T> returnTypeValue) {
        final int columnIndex = c.getColumnIndex(columnName);
        return returnTypeValue.equals(Integer.class)
                ? (T) Integer.valueOf(c.getInt(columnIndex))
                : returnTypeValue.equals(Double.class)
                ? (T) Double.valueOf(c.getDouble(columnIndex))
                : returnTypeValue.equals(String.class)
                ? (T) c.getString(columnIndex)
                : returnTypeValue.equals(Long.class)
                ? (T) Long.valueOf(c.getLong(columnIndex))
                : returnTypeValue.isEnum()
                ? (T) Enum.valueOf((Class<? extends Enum>) returnTypeValue, c.getString(columnIndex))
                : null;
    }
}
