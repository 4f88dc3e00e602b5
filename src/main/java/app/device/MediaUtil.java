package app.device;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import java.io.File;

/**
 * Registers saved pictures and videos with the media store.
 */
public final class MediaUtil {
    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** The given time, or now when it is 0 or less. */
    public static long getTimestamp(long time) {
        return time > 0 ? time : System.currentTimeMillis();
    }

    public static ContentValues createContentValues(String path, long time) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, time / 1000);
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        return values;
    }

    public static void insertVideo(Context context, String path, long duration) {
        if (!fileExists(path)) {
            return;
        }
        long time = getTimestamp(0L);
        ContentValues values = createContentValues(path, time);
        values.put("datetaken", time);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put("duration", duration);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
