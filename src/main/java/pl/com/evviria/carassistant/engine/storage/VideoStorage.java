/*
 * Decides where the app keeps its data on the device and maps trips, video parts and tag images to
 * paths beneath that root. initialize supplies a fallback root and, optionally, a user-chosen
 * root. Otherwise the first getRootDir call probes storage locations and caches its choice, and
 * getTripsDir caches <root>/Trips on top of it. Per-trip paths are <root>/Trips/<tripId>/..., and
 * a trip directory is created whenever any path inside it is requested. The single shared instance
 * holds these cached directories for every caller.
 */
package pl.com.evviria.carassistant.engine.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.splunk.mint.Mint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.VideoPart;
import pl.com.evviria.carassistant.util.AppUtils;
import pl.com.evviria.carassistant.util.Logger;

public final class VideoStorage {
    private static VideoStorage instance;
    private File tripsDir;
    private File rootDir;
    private File externalFilesDir;

    private VideoStorage() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so the
     * cached directories are shared across the app.
     */
    public static VideoStorage getInstance() {
        return instance == null ? instance = new VideoStorage() : instance;
    }

    /**
     * Must run before the first getRootDir call to have any effect. externalFilesDir is the
     * last-resort root and stays null below API 19; with no external storage it is the app's
     * internal files dir. A saved custom path is used only if it is a writable directory right
     * now; otherwise the root is auto-detected later.
     */
    public final void initialize(Context context) {
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            // getExternalFilesDir returns null when shared storage is unavailable, which is why
            // internal storage is the fallback below.
            externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                externalFilesDir = context.getFilesDir();
            }
        }
        String storagePath = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "setting_storage_path", null);
        if (storagePath != null) {
            File customStorageDir = new File(storagePath);
            if (isWritableDir(customStorageDir)) {
                this.rootDir = customStorageDir;
            }
        }
    }

    public final synchronized File getTripDir(Trip trip) {
        return getOrCreateDir(String.valueOf(trip.getTripId()));
    }

    public final synchronized File getOrCreateDir(String name) {
        File dir = new File(getTripsDir(), name);
        // The mkdirs result is ignored. It is false both when the directory already exists and
        // when creation fails, and the path is returned either way.
        dir.mkdirs();
        return dir;
    }

    public final synchronized File getTagFile(Trip trip, Tag tag) {
        // Named by the tag time, so a time of 1500 gives 1500.tag.png. VideoThumbs.createTagImages
        // writes the same name, and %d needs an integral time value.
        return new File(getTripDir(trip), String.format("%d.tag.png", tag.getTime()));
    }

    /**
     * Part names follow <tripId>-<index>.mp4. With no previous part, trip 7 gets 7-0.mp4 and index
     * 0 from the field default. After a part with index 2 it gets 7-3.mp4 and index 3.
     */
    public final synchronized VideoPart createNextPart(Trip trip, VideoPart previous) {
        if (previous == null) {
            return new VideoPart(String.format("%s-%s.mp4", String.valueOf(trip.getTripId()), 0));
        } else {
            VideoPart nextPart = new VideoPart(String.format("%s-%s.mp4", String.valueOf(trip.getTripId()),
                    previous.getIndex() + 1));
            nextPart.setIndex(previous.getIndex() + 1);
            return nextPart;
        }
    }

    public final synchronized File getPartFile(Trip trip, VideoPart part) {
        return new File(getTripDir(trip), part.getFileName());
    }

    public final long getTotalSize() {
        return computeSize(getTripsDir());
    }

    public final synchronized boolean deleteTrip(Trip trip) {
        if (trip == null) {
            throw new IllegalArgumentException();
        } else {
            // getTripDir creates the directory if it is absent, so a trip with nothing stored
            // still has a directory to remove. The result says whether that top directory itself
            // was deleted.
            return deleteRecursive(getTripDir(trip));
        }
    }

    public final long getTripSize(Trip trip) {
        return computeSize(getTripDir(trip));
    }

    public final synchronized File getTripsDir() {
        // Computed once, so a root that changes later, for example through a later initialize
        // call, does not change the Trips directory.
        if (tripsDir == null) {
            tripsDir = new File(getRootDir(), "Trips");
            if (!tripsDir.exists()) {
                tripsDir.mkdirs();
            }
            Mint.addExtraData("applicationTripsDir", tripsDir.getAbsolutePath());
        }
        return tripsDir;
    }

    public final synchronized File getRootDir() {
        if (this.rootDir == null) {
            // pick the first writable storage location, falling back to the app's external files dir
            File rootDirCandidate = null;
            File origAppDir = new File("/mnt/extSdCard");
            if (isWritableDir(origAppDir)) {
                rootDirCandidate = origAppDir;
            } else {
                origAppDir = new File("/mnt/sdcard/external_sd");
                if (isWritableDir(origAppDir)) {
                    rootDirCandidate = origAppDir;
                } else {
                    origAppDir = new File("/storage/sdcard1");
                    if (isWritableDir(origAppDir)) {
                        rootDirCandidate = origAppDir;
                    } else {
                        origAppDir = new File("/mnt/sdcard-ext");
                        if (isWritableDir(origAppDir)) {
                            rootDirCandidate = origAppDir;
                        } else {
                            File potentialExt = null;
                            // Primary external storage counts only when it is mounted, exists and
                            // is writable. Unlike the fixed paths, it is not checked for being a
                            // readable directory.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                potentialExt = Environment.getExternalStorageDirectory();
                            }
                            if (potentialExt != null && potentialExt.exists() && potentialExt.canWrite()) {
                                rootDirCandidate = potentialExt;
                            } else {
                                origAppDir = new File("/storage/extSdCard");
                                if (isWritableDir(origAppDir)) {
                                    rootDirCandidate = origAppDir;
                                }
                            }
                        }
                    }
                }
            }
            if (rootDirCandidate == null) {
                // Reached when no probed location qualified, so the app files directory set by
                // initialize becomes the candidate.
                rootDirCandidate = externalFilesDir;
            }

            // The pre-KitKat data folder. On KitKat and later it is only checked as a source to
            // migrate data from.
            origAppDir = new File(rootDirCandidate, "CarAssistant");
            if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
                // An identity check is enough here because the fallback above assigns this very
                // object. A probed volume gets the app path on it, for example
                // /storage/sdcard1/Android/data/pl.com.evviria.carassistant/files.
                if (rootDirCandidate != externalFilesDir) {
                    this.rootDir = new File(new File(new File(new File(rootDirCandidate, "Android"),
                            "data"), "pl.com.evviria.carassistant"), "files");
                } else {
                    this.rootDir = externalFilesDir;
                }
                if (!this.rootDir.exists()) {
                    this.rootDir.mkdirs();
                }
                // Existing data in the legacy CarAssistant folder is moved by renaming it onto the
                // new root. A failed rename is logged and the new root is used anyway.
                if (origAppDir.exists()) {
                    if (!origAppDir.renameTo(this.rootDir)) {
                        Logger.logError("DRIVE_ASSISTANT", "Unable to migrate app directory.",
                                new Exception());
                    } else {
                        Mint.logEvent("Migrated app to new API directory");
                    }
                }
            } else {
                this.rootDir = origAppDir;
                if (!this.rootDir.exists()) {
                    this.rootDir.mkdirs();
                }
            }
            Log.i("DRIVE_ASSISTANT", "App data dir is " + this.rootDir.getAbsolutePath());
            Mint.addExtraData("applicationRootDir", this.rootDir.getAbsolutePath());
        }
        return this.rootDir;
    }

    public static boolean isWritableDir(File dir) {
        // All four checks must pass, so a missing path, a plain file or a read-only mount is
        // rejected.
        return dir.exists() && dir.isDirectory() && dir.canRead() && dir.canWrite();
    }

    private static long computeSize(File dir) {
        long totalSize = 0;
        if (dir.exists()) {
            File[] subFiles = dir.listFiles();
            for (int i = 0; i < subFiles.length; i++) {
                if (subFiles[i].isDirectory()) {
                    totalSize += computeSize(subFiles[i]);
                } else {
                    totalSize += subFiles[i].length();
                }
            }
        }
        return totalSize;
    }

    /**
     * Removes children depth-first before the item itself, because File.delete fails on a
     * non-empty directory. Child delete results are ignored. The return value comes only from the
     * final delete, which is false for a missing path or when any child remains.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            File[] subFiles = fileOrDirectory.listFiles();
            if (subFiles != null) {
                for (int i = 0; i < subFiles.length; i++) {
                    if (subFiles[i].isDirectory()) {
                        deleteRecursive(subFiles[i]);
                    } else {
                        subFiles[i].delete();
                    }
                }
            }
        }
        return fileOrDirectory.delete();
    }

    public final List<File> listVideos(Trip trip) {
        // Arrays.asList returns a fixed-size list backed by the array. File.listFiles guarantees
        // no order, so callers that need one must sort.
        return Arrays.asList(getTripDir(trip).listFiles(new Mp4Filter(this)));
    }

    public static void copyFile(File file, File newFile) throws IOException {
        if (newFile.exists()) {
            newFile.delete();
        }

        // try-with-resources closes out and then in, even when a read or a write throws. Any
        // existing target was removed just before.
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(newFile)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 at end of file.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }
}
