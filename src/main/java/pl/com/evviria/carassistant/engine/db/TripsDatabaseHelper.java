/*
 * Opens the shared trips.db in the storage root and defines two tables: trips, with one row per
 * trip, and trip_videos, whose video parts link to a trip through trip_id. The trips columns are
 * in the order toTrip reads by index, 0 through 18. Upgrades compare the old version against fixed
 * thresholds.
 */
package pl.com.evviria.carassistant.engine.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

import pl.com.evviria.carassistant.engine.storage.VideoStorage;
import pl.com.evviria.carassistant.flags.AppFlags;

public final class TripsDatabaseHelper extends SQLiteOpenHelper {

    public TripsDatabaseHelper(final Context context) {
        // The schema version is AppFlags.appVersion times 10000, truncated to int, the same
        // formula the per-trip log database uses.
        super(context, new File(VideoStorage.getInstance().getRootDir(), "trips.db").getAbsolutePath(), null, (int) (10000 * AppFlags.appVersion));
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        try {
            db.execSQL("create table trips (_id long primary key," +
                    "applicationVersion real not null, " +
                    "start_date date not null, " +
                    "end_date date not null, " +
                    "start_longitude real null, " +
                    "start_latitude real null, " +
                    "end_longitude real null, " +
                    "end_latitude real null, " +
                    "distance real null, " +
                    "status string not null, " +
                    "notes string null, " +
                    "quality integer null, " +
                    "keep bool not null default false, " +
                    "size real null, " +
                    "start_address string null, " +
                    "end_address string null, " +
                    "has_video bool not null default true," +
                    "has_tags bool not null default false," +
                    "max_speed real null);");
            db.execSQL("create table trip_videos (_id long primary key," +
                    "trip_id long not null, " +
                    "name string not null, " +
                    "number integer not null, " +
                    "begins long not null, " +
                    "ends long not null);");
            db.execSQL("CREATE INDEX trip_videos_trip_id_idx ON trip_videos(trip_id);");
        } catch (SQLiteException e) {
            // An existing-table failure is only logged; unlike the per-trip helper, no upgrade is
            // run from here.
            Log.i("DRIVE_ASSISTANT", "tables existed");
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // The steps add up: from 10600 both blocks run, from 10610 only the second, from 10620
        // neither. The NOCASE indexes serve case-insensitive lookups on addresses and notes.
        if (oldVersion < 10610) {
            db.execSQL("CREATE INDEX trip_start_address_idx ON trips(start_address COLLATE NOCASE)");
            db.execSQL("CREATE INDEX trip_end_address_idx ON trips(end_address COLLATE NOCASE)");
            db.execSQL("CREATE INDEX trip_notes_idx ON trips(notes COLLATE NOCASE)");
        }
        if (oldVersion < 10620) {
            // Clears has_video on every trip that has no row in trip_videos.
            db.execSQL("UPDATE trips SET has_video = 0 WHERE NOT EXISTS (SELECT 1 FROM trip_videos WHERE trip_id = trips._id )");
        }
    }
}
