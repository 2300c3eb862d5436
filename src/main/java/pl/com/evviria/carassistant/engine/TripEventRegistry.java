/*
 * Keeps trips and their video parts in the SQLite "trips" and "trip_videos" tables, in step with
 * the trip folders held by VideoStorage. Every save goes through saveTripWithCallback. It finishes
 * thumbnails and size, writes the trip row and, for saved trips, the video rows, then runs a
 * callback in the same transaction. Only after that does it notify the static listener list.
 * updateTripStats rebuilds a trip from its video rows and trip log, then saves it. A static
 * instance counter triggers the corrupted-trip cleanup when an instance opens with no other open,
 * and close gives back the counter slot and the database helper.
 */
package pl.com.evviria.carassistant.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.roboguice.shaded.goole.common.base.Function;

import pl.com.evviria.carassistant.engine.db.CursorReader;
import pl.com.evviria.carassistant.engine.db.TripsDatabaseHelper;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripMetrics;
import pl.com.evviria.carassistant.engine.model.TripStatistics;
import pl.com.evviria.carassistant.engine.model.TripStatus;
import pl.com.evviria.carassistant.engine.model.VideoPart;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;
import pl.com.evviria.carassistant.util.Logger;
import pl.com.evviria.carassistant.util.StringUtils;
import pl.com.evviria.carassistant.util.AppUtils;
import pl.com.evviria.carassistant.util.Strings;
import pl.com.evviria.carassistant.util.VideoThumbs;

/**
 * Trips manager class, manages trips content.
 */
public final class TripEventRegistry {
    /**
     * ORDER BY 1 sorts on the first result column, which for SELECT * is the table's first column,
     * in descending order.
     */
    private static final String SELECT_ALL_TRIPS_QUERY = "SELECT * FROM trips ORDER BY 1 DESC";
    /**
     * All three placeholders get the same %text% pattern from getSearchCursor, so a
     * case-insensitive match in either address or the notes selects the row.
     */
    private static final String SEARCH_TRIPS_QUERY = "SELECT * FROM trips WHERE start_address LIKE ? COLLATE NOCASE OR end_address LIKE ? COLLATE NOCASE " +
            " OR notes LIKE ? COLLATE NOCASE ORDER BY 1 DESC";
    /**
     * Status literals come from the enum's toString, the same form saveTripWithCallback writes,
     * and rows with keep set to 1 are left out.
     */
    private static final String SAVED_VIDEO_TRIPS_QUERY = "SELECT * FROM trips WHERE status='" + TripStatus.SAVED + "' AND has_video=1 AND keep!= 1 ORDER BY 1 DESC";
    /**
     * A trip still marked RECORDING when this runs was not finished by any open instance, so it is
     * marked CORRUPTED.
     */
    private static final String CLEANUP_TRIPS_QUERY = "UPDATE trips SET status='" + TripStatus.CORRUPTED + "' WHERE status='" + TripStatus.RECORDING + "'";

    /**
     * Package-private because VideoDeleteFunction reads trip folders and sizes through it.
     */
    VideoStorage tripFiles;
    private TripsDatabaseHelper databaseHelper;
    private String searchText;
    /**
     * The constructor raises this count and close lowers it, so the cleanup runs whenever the
     * count goes from zero to one.
     */
    private static int instanceCount = 0;
    /**
     * Shared by all instances and notified after each save and delete call.
     */
    private static List<TickListener> listeners = new ArrayList<>();
    private boolean closeRequested;
    private boolean closed;
    private boolean closing;

    public TripEventRegistry(Context context) {
        instanceCount++;
        tripFiles = VideoStorage.getInstance();
        databaseHelper = new TripsDatabaseHelper(context);
        // This is true only when no other instance is open, for example on first construction or
        // after all earlier ones were closed.
        if (instanceCount == 1) {
            // cleanup corrupted trips during initial loading.
            Log.i("DRIVE_ASSISTANT", "Performing trips cleanup.");
            databaseHelper.getWritableDatabase().execSQL(CLEANUP_TRIPS_QUERY);
        }
        Log.i("DRIVE_ASSISTANT", "Opened TripsManager instance: " + hashCode() + " from context: " + context);
    }

    /**
     * A TripSessionProvider context hands back its shared manager, and any other context gets a
     * new instance that counts toward instanceCount until closed.
     */
    public static TripEventRegistry getInstance(Context context) {
        if (context instanceof TripSessionProvider) {
            return ((TripSessionProvider) context).getTripSessionManager();
        } else {
            return new TripEventRegistry(context);
        }
    }

    /**
     * A detached fragment gives a null activity, which fails the instanceof check, so the
     * new-instance branch runs.
     */
    public static <T extends Fragment> TripEventRegistry getInstance(T fragment) {
        return getInstance(fragment.getActivity());
    }

    /**
     * Writes the trip, then its video rows, then runs postSaveEvent, all in one transaction, and
     * returns the callback's result. Listeners are told only after the transaction has ended.
     */
    private Boolean saveTripWithCallback(Context context, Trip trip, Function<SQLiteDatabase, Boolean> postSaveEvent) {
        // FINISHED trips get their thumbnail and tag images built here, before the next block
        // turns their status into SAVED.
        if (trip.getStatus() == TripStatus.FINISHED) {
            if (trip.hasVideo()) {
                VideoThumbs.createThumbnail(trip);
                VideoThumbs.createTagImages(context, trip);
            }

            trip.setSize(tripFiles.getTripSize(trip));
        }
        // Every status except RECORDING and CORRUPTED becomes SAVED, for example FINISHED becomes
        // SAVED, so a FINISHED trip has its size measured twice.
        if (trip.getStatus() != TripStatus.RECORDING && trip.getStatus() != TripStatus.CORRUPTED) {
            trip.setSize(tripFiles.getTripSize(trip));
            trip.setStatus(TripStatus.SAVED);
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Boolean event;
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("_id", trip.getTripId());
            values.put("start_date", trip.getStart().getTime());
            // end_date is derived as start time plus duration, for example start 1000 and duration
            // 500 give 1500, so both must use the same unit.
            values.put("end_date", trip.getStart().getTime() + trip.getDuration());
            values.put("notes", trip.getNotes());
            // SQLite stores Boolean values as 1 or 0, which is what SAVED_VIDEO_TRIPS_QUERY
            // compares has_video and keep against.
            values.put("keep", trip.isKeep());
            values.put("has_video", trip.hasVideo());
            values.put("has_tags", trip.hasTags());
            values.put("size", trip.getSize());
            values.put("status", trip.getStatus().toString());
            values.put("applicationVersion", trip.getApplicationVersion());
            values.put("distance", trip.getDistance());
            values.put("max_speed", trip.getMaxSpeed());
            // Null locations leave their columns out, and because REPLACE deletes the old row
            // before inserting, those columns lose any earlier value.
            if (trip.getStartLocation() != null) {
                values.put("start_latitude", trip.getStartLocation().getLatitude());
                values.put("start_longitude", trip.getStartLocation().getLongitude());
            }
            if (trip.getTargetLocation() != null) {
                values.put("end_latitude", trip.getTargetLocation().getLatitude());
                values.put("end_longitude", trip.getTargetLocation().getLongitude());
            }
            if (trip.getStartAddress() != null) {
                // Stored as "line;locality;country", and a null part becomes the text "null"
                // through string concatenation.
                values.put("start_address", trip.getStartAddress().getAddressLine(0) + ";" +
                        trip.getStartAddress().getLocality() + ";" + trip.getStartAddress().getCountryName());
            }
            if (trip.getTargetAddress() != null) {
                values.put("end_address", trip.getTargetAddress().getAddressLine(0) + ";" +
                        trip.getTargetAddress().getLocality() + ";" + trip.getTargetAddress().getCountryName());
            }
            // A row with the same _id is replaced rather than raising a conflict error.
            db.insertWithOnConflict("trips", null, values, SQLiteDatabase.CONFLICT_REPLACE);

            // The status was already changed to SAVED above for all other states, so only saved
            // trips write video rows.
            if (trip.getStatus() != TripStatus.RECORDING && trip.getStatus() != TripStatus.CORRUPTED) {
                for (VideoPart video : trip.getVideos()) {
                    ContentValues videoValues = new ContentValues();
                    // The timestamp is both the row key and the begins value that
                    // VideoDeleteFunction deletes by, so two parts with one timestamp replace each
                    // other.
                    videoValues.put("_id", video.getTimestamp());
                    videoValues.put("name", video.getFileName());
                    videoValues.put("number", video.getIndex());
                    videoValues.put("begins", video.getTimestamp());
                    videoValues.put("ends", video.getStartTime());
                    videoValues.put("trip_id", trip.getTripId());

                    db.insertWithOnConflict("trip_videos", null, videoValues, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }

            // invoke save event on the database.
            event = postSaveEvent.apply(db);
            // Marked successful only after the callback returns, so if the callback throws, the
            // trip row and video rows roll back with it.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // CORRUPTED trips are reported as SAVED, because only RECORDING maps to RECORDING_UPDATED.
        for (TickListener listener : listeners) {
            listener.onTick(trip.getStatus() == TripStatus.RECORDING ? TripActionType.RECORDING_UPDATED : TripActionType.SAVED);
        }
        return event;
    }

    public final void saveTrip(Context context, Trip trip) {
        // a plain save has nothing more to do inside the transaction
        saveTripWithCallback(context, trip, new Function<SQLiteDatabase, Boolean>() {
            @Override
            public Boolean apply(SQLiteDatabase database) {
                return true;
            }
        });
    }

    /**
     * Files are removed before rows, and a trip whose folder cannot be deleted is skipped so its
     * rows stay. SQLiteOpenHelper returns the same open database each time, so the deletes below
     * join this transaction.
     */
    public final void deleteTrips(List<Trip> trips) {
        SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        List<Trip> deletedTrips = new ArrayList<>(trips.size());
        try {
            for (Trip trip : trips) {
                boolean success = tripFiles.deleteTrip(trip);
                if (!success) {
                    Log.e("DRIVE_ASSISTANT", "Unable to delete trip content directory " + trip);
                    continue;
                }
                Log.d("DRIVE_ASSISTANT", "Deleted trip content " + trip);
                // trip_videos rows are removed only when exactly one trips row was deleted.
                if (databaseHelper.getWritableDatabase().delete("trips", "_id=?", Strings.toStringArray(trip.getTripId())) != 1) {
                    Log.e("DRIVE_ASSISTANT", "Problem with deleting trip from DB. Trip : " + trip);
                } else {
                    databaseHelper.getWritableDatabase().delete("trip_videos", "trip_id=?", Strings.toStringArray(trip.getTripId()));
                }
                deletedTrips.add(trip);
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
        // DELETED is sent once per call, even when the list was empty or every deletion failed.
        for (TickListener event : listeners) {
            event.onTick(TripActionType.DELETED);
        }
    }

    /**
     * An empty selection returns false without saving, and otherwise the result of
     * VideoDeleteFunction decides the return value.
     */
    public final boolean deleteTripVideos(Context context, Collection<VideoPart> selected, Trip trip) {
        return !selected.isEmpty() && saveTripWithCallback(context, trip, VideoDeleteFunction.create(this, selected, trip));
    }

    public final Trip getTrip(long tripId) {
        // _id identifies at most one trip, so only the first row is read and the cursor is always
        // closed.
        Cursor cursor = databaseHelper.getReadableDatabase().rawQuery("SELECT * FROM trips WHERE _id=? ORDER BY 1 DESC", new String[]{String.valueOf(tripId)});
        try {
            if (cursor.moveToNext()) {
                Logger.logCursor(cursor);
                return CursorReader.toTrip(cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * When searchText is null, every trip is listed. Otherwise, for example, "krak" becomes
     * "%krak%" in all three placeholders, and any % or _ typed by the user acts as a wildcard. The
     * caller owns the returned cursor.
     */
    public final Cursor getSearchCursor() {
        return databaseHelper.getReadableDatabase().rawQuery(
                searchText == null ? SELECT_ALL_TRIPS_QUERY : SEARCH_TRIPS_QUERY,
                searchText == null ? new String[]{} : new String[]{"%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%"}
        );
    }

    public final Cursor getSavedVideoTripsCursor() {
        return databaseHelper.getReadableDatabase().rawQuery(SAVED_VIDEO_TRIPS_QUERY, new String[]{});
    }

    /**
     * A blank text resets the search to null, so getSearchCursor lists all trips again.
     */
    public final void setSearchText(String searchText) {
        if (StringUtils.isBlank(searchText)) {
            this.searchText = null;
        } else {
            this.searchText = searchText;
        }
    }

    /**
     * Uses the current search cursor, so an active search text limits which trips are
     * recalculated.
     */
    public final void recalculateTrips(Context context) {
        TripRecalculator recalculator = new TripRecalculator(this, getSearchCursor(), context);
        recalculator.processRows();
    }

    /**
     * Rebuilds the video list, thumbnail, locations, tags, distance and quality from stored data,
     * resolves addresses, then saves. The finally block sets distance and quality and saves even
     * when a step throws, and the exception is still raised after the save.
     */
    public final void updateTripStats(Context context, Trip trip) {
        Log.d("DRIVE_ASSISTANT", "Calculation trip distance.");
        Geocoder geocoder = new Geocoder(context);
        TripLogReader reader = null;

        TripMetrics tripDistance = new TripMetrics();
        TripStatistics tripStatistics = new TripStatistics();

        try {
            SparseArray<VideoPart> videos = getTripVideos(trip.getTripId());
            // hasVideo follows the trip_videos rows, not the files on disk.
            trip.setHasVideo(videos.size() > 0);
            trip.setVideos(AppUtils.toList(videos));

            if (trip.hasVideo() && !VideoThumbs.getThumbFile(trip).exists()) {
                VideoThumbs.createThumbnail(trip);
            }

            reader = new TripLogReader(trip, context);
            // The updater fills start and target locations, hasTags and both accumulators, so the
            // tag check and geocoding must come after it.
            TripStatsUpdater updater = new TripStatsUpdater(this, reader.queryAll(), trip, tripDistance, tripStatistics);
            updater.processRows();

            if (trip.hasTags()) {
                VideoThumbs.createTagImages(context, trip);
            }

            resolveAddresses(geocoder, trip);
        } finally {

            trip.setDistance(tripDistance.getTotalDistance());

            trip.setQuality(tripStatistics.classify());
            if (reader != null) {
                // The log reader's database is closed here directly, and only when the reader was
                // created.
                reader.database.close();
            }
            saveTrip(context, trip);
        }
    }

    /**
     * Geocoding needs both locations, each lookup asks for one result, and an IOException is
     * logged while the addresses already on the trip stay as they were.
     */
    public static void resolveAddresses(Geocoder geocoder, Trip trip) {
        if (trip.getStartLocation() == null || trip.getTargetLocation() == null) {
            Log.w("DRIVE_ASSISTANT", "Unable to fetch trip location - location unavailable.");
        } else {
            try {
                List<Address> startAdresses = geocoder.getFromLocation(trip.getStartLocation().getLatitude(), trip.getStartLocation().getLongitude(), 1);
                List<Address> targetAdresses = geocoder.getFromLocation(trip.getTargetLocation().getLatitude(), trip.getTargetLocation().getLongitude(), 1);
                // An empty or null result keeps the address already on the trip.
                if (startAdresses != null && !startAdresses.isEmpty()) {
                    trip.setStartAddress(startAdresses.get(0));
                }
                if (targetAdresses != null && !targetAdresses.isEmpty()) {
                    trip.setTargetAddress(targetAdresses.get(0));
                }
            } catch (IOException e) {
                Log.e("DRIVE_ASSISTANT", "Geocode error occurred.", e);
            }
        }
    }

    /**
     * Keyed by part index, with rows read in no set order. SparseArray.append falls back to put
     * when keys do not increase, so parts still end up sorted by index, and a repeated index keeps
     * the last row read.
     */
    public final SparseArray<VideoPart> getTripVideos(long tripId) {
        SparseArray<VideoPart> videos = new SparseArray<>();
        Cursor videosCursor = databaseHelper.getReadableDatabase().rawQuery("SELECT * FROM trip_videos where trip_id=?", Strings.toStringArray(tripId));
        TripVideoCursorReader videoReader = new TripVideoCursorReader(this, videosCursor, videos);
        videoReader.processRows();
        return videos;
    }

    /**
     * Only unfinished parts are checked, and true means their file exists. A missing file marks
     * the part finished and the trip dirty. Finished parts return false without touching the disk.
     */
    public final boolean verifyVideoFile(Trip trip,VideoPart video) {
        boolean exists = false;
        if (!video.isFinished()) {
            File videoFile = new File(tripFiles.getTripDir(trip), video.getFileName());
            if (!videoFile.exists()) {
                video.markFinished();
                trip.markDirty();
            } else {
                exists = true;
            }
        }
        return exists;
    }

    /**
     * Listeners are static, so they stay registered across instances until removed, and removal
     * matches by equals.
     */
    public static void addListener(TickListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(TickListener listener) {
        listeners.remove(listener);
    }

    /**
     * The closed flag makes repeat calls do nothing, so instanceCount drops once per instance.
     * Once the helper is nulled, the database methods cannot be used on this instance.
     */
    public final void close() {
        if (!closed && !closing) {
            instanceCount--;
            Log.i("DRIVE_ASSISTANT", "Closing TripsManager instance: " + hashCode() + " (instances left: " + instanceCount + ")");
            databaseHelper.close();
            databaseHelper = null;
            closed = true;
        }
        if (closing) {
            closeRequested = true;
        }
    }

    /**
     * An instance that is garbage-collected unclosed still lowers instanceCount, though only when
     * the collector finalizes it.
     */
    @Override
    protected final void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
