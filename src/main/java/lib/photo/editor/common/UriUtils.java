package lib.photo.editor.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Uri helpers. */
public class UriUtils {
    /**
     * The file path behind a file or media Uri: the path of a file Uri, else the media store's
     * data column. Null when the provider gives no path.
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri carries its path itself, so no query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // A null cursor is allowed: try-with-resources skips closing a null resource.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex gives -1 for a missing column, which also yields null.
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return column < 0 ? null : cursor.getString(column);
            }
        } catch (RuntimeException e) {
            // A provider without the data column refuses the query.
        }
        return null;
    }
}
