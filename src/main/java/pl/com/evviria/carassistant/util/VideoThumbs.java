/*
 * Produces preview images for a trip from its recorded video parts and stores them as PNGs in the
 * trip directory obtained from VideoStorage. createThumbnail writes thumb.png, the path
 * getThumbFile returns. createTagImages writes <tagTime>.tag.png, the name VideoStorage.getTagFile
 * builds and getTagImageUrl checks, and that URL stays null until the file exists.
 */
package pl.com.evviria.carassistant.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.List;

import pl.com.evviria.carassistant.engine.TripLogReader;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.VideoPart;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;

public final class VideoThumbs {

    public static String getTagImageUrl(Trip trip, Tag tag) {
        File file = VideoStorage.getInstance().getTagFile(trip, tag);
        return file.exists() ? "file://" + file.getAbsolutePath() : null;
    }

    public static File getThumbFile(Trip trip) {
        return new File(VideoStorage.getInstance().getTripDir(trip), "thumb.png");
    }

    public static Bitmap createThumbnail(Trip trip) {
        Bitmap thumb = null;
        // for all videos check if we can get thumb image
        for (VideoPart part : trip.getVideos()) {
            File file = new File(VideoStorage.getInstance().getTripDir(trip), part.getFileName());
            thumb = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
                    MediaStore.Video.Thumbnails.MICRO_KIND);
            if (thumb != null) {
                break;
            }
        }
        // If no part produced a thumbnail, nothing is saved and null is returned, so any earlier
        // thumb.png is left as it was.
        if (thumb != null) {
            File thumbFile = new File(VideoStorage.getInstance().getTripDir(trip), "thumb.png");
            AppUtils.saveBitmap(thumbFile, thumb);
        }
        return thumb;
    }

    /**
     * One retriever is reused for every tag and released once at the end, also when a part cannot
     * be read. Tags whose part is not found are logged and skipped.
     */
    public static void createTagImages(Context context, Trip trip) {
        if (trip.hasTags()) {
            // read tags
            List<Tag> tags = new TripLogReader(trip, context).readAllTagged();

            // get video parts
            List<VideoPart> videoParts = trip.getVideos();

            // create frame retriever
            MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();

            try {
                for (Tag tag : tags) {
                    // find appropriate video
                    VideoPart videoPart = null;
                    for (VideoPart checkedPart : videoParts) {
                        // A tag's video number is matched against part indexes as assigned by
                        // VideoStorage.createNextPart, and the first matching part is used.
                        if (checkedPart.getIndex() == tag.getVideoNumber()) {
                            videoPart = checkedPart;
                            break;
                        }
                    }
                    if (videoPart != null) {
                        String file = VideoStorage.getInstance().getPartFile(trip, videoPart)
                                .getAbsolutePath();

                        // get frame from video
                        Log.d("DRIVE_ASSISTANT", "Creating tag image in " + file);
                        // The data source is set again for every tag, even when consecutive tags
                        // fall in the same part.
                        mediaRetriever.setDataSource(file);

                        // This is the offset into the part in milliseconds, scaled by 1000 because
                        // getFrameAtTime takes microseconds. A part stamped 1,000,000 with a tag
                        // at 1,012,500 gives 12,500 ms, or 12,500,000 µs. CLOSEST_SYNC returns the
                        // nearest sync frame, not the exact instant.
                        long timeInVideo = tag.getTime() - videoPart.getTimestamp();
                        Bitmap frame = mediaRetriever.getFrameAtTime(timeInVideo * 1000,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                        // save bitmap to file
                        File tagFile = new File(VideoStorage.getInstance().getTripDir(trip),
                                tag.getTime() + ".tag.png");
                        // getFrameAtTime can return null. In that case saveBitmap throws a
                        // RuntimeException, which ends the loop for the remaining tags.
                        AppUtils.saveBitmap(tagFile, frame);
                    } else {
                        Log.w("DRIVE_ASSISTANT", "Unable to get video part for tag " + tag);
                    }
                }
            } finally {
                try {
                    // Release failures are only logged, so they cannot replace an exception thrown
                    // from the loop.
                    mediaRetriever.release();
                } catch (java.io.IOException e) {
                    Log.w("DRIVE_ASSISTANT", "Unable to release the frame retriever.", e);
                }
            }
        }
    }
}
