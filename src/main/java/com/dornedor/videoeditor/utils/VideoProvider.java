/*
 * Serves files by name over content URIs when videos are shared. getUri builds a URI from a path's
 * file name, and openFile maps the URI's last segment back to a file under Constant.DESTINATION on
 * external storage, opened read only. The other ContentProvider operations return null or 0.
 */
package com.dornedor.videoeditor.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends the files of the vEditor folder, read only, to the apps that a video is shared with.
 */
public class VideoProvider extends ContentProvider {

    public static Uri getUri(String path) {
        return Uri.parse("content://com.dornedor.videoeditor.videos/" + Uri.encode(new File(path).getName()));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // getLastPathSegment decodes the name again, so clip%20one.mp4 resolves to the file clip
        // one.mp4.
        File file = new File(Environment.getExternalStorageDirectory(), Constant.DESTINATION + "/" + uri.getLastPathSegment());
        // The requested mode is not used and the file always opens read only; a missing file
        // throws FileNotFoundException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports video/mp4, whatever file it names.
        return "video/mp4";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
