/*
 * Opens the per-trip sample log database and defines its trip_logs table, whose columns are in the
 * order toTag reads by index.
 */
package pl.com.evviria.carassistant.engine.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;
import pl.com.evviria.carassistant.flags.AppFlags;

public final class TripDatabaseHelper extends SQLiteOpenHelper {

    public TripDatabaseHelper(Trip trip, final Context context) {
        // Each trip has its own log database in its directory. The schema version is
        // AppFlags.appVersion times 10000, truncated to int.
        super(context, new File(VideoStorage.getInstance().getTripDir(trip), "trip_log.db").getAbsolutePath(), null, (int) (10000 * AppFlags.appVersion));
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        try {
            // _id holds the sample time that toTag reads as Tag time.
            db.execSQL("create table trip_logs (_id long primary key," +
                    "speed real null, " +
                    "longitude real null, " +
                    "latitude real null, " +
                    "acc_x real null, " +
                    "acc_y real null, " +
                    "acc_z real null, " +
                    "video_number integer null," +
                    "loc_accuracy real null, " +
                    "acc_accuracy integer null," +
                    "tag bool not null default false);");
            // The index is created in the same try block, so a failure here also takes the
            // existing-table path.
            db.execSQL("CREATE INDEX trip_logs_id_idx ON trip_logs(_id);");
        } catch (SQLiteException e) {
            Log.i("DRIVE_ASSISTANT", "tables existed");
            // A failed create is taken to mean the table already exists, so onUpgrade runs from
            // version 0 to add the tag column.
            onUpgrade(db, 0, (int) (10000 * AppFlags.appVersion));
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only versions below 9800 get the tag column added; from 9800 upward, upgrades change
        // nothing here.
        if (oldVersion < 9800) {
            db.execSQL("ALTER TABLE trip_logs ADD tag bool not null default false;");
        }
    }
}
