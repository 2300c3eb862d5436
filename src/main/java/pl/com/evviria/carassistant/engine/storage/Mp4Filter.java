/*
 * Accepts files whose names end with "mp4", matched case-sensitively, and is used by
 * VideoStorage.listVideos.
 */
package pl.com.evviria.carassistant.engine.storage;

import java.io.File;
import java.io.FileFilter;

final class Mp4Filter implements FileFilter {
    final VideoStorage storage;

    Mp4Filter(VideoStorage storage) {
        this.storage =storage;
    }

    @Override
    public final boolean accept(File pathname) {
        return pathname.getName().endsWith("mp4");
    }
}
