package me.talnebex.drumsandpercussions;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's audio library (MediaStore) for tests, registered for authority "media" with
 * {@code Robolectric.setupContentProvider(FakeMediaStore.class, "media")}: it lists the rows a test
 * gives it, keeps what the app inserts and lists each insert as a new row, and opens a cache file
 * for the app to record into.
 */
public class FakeMediaStore extends ContentProvider {
    /** The id of the first inserted row; each later insert gets the next id. */
    static final long FIRST_INSERTED_ID = 31;

    /** The rows listed: _id, title, artist. */
    final List<Object[]> rows = new ArrayList<>();
    /** The values of each insert, in order. */
    final List<ContentValues> inserted = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST});
        // Rows come back in the order they were added. Projection, selection, arguments and sort
        // order are all ignored.
        for (Object[] row : rows) cursor.addRow(row);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids follow the insert count: the first insert gets 31, the second 32. Rows a test adds
        // itself don't shift them.
        long id = FIRST_INSERTED_ID + inserted.size();
        inserted.add(values);
        // The inserted row is listed at once, so a new recording shows up in the next query. Its
        // artist is always "<unknown>".
        rows.add(new Object[] {id, values.getAsString(MediaStore.Audio.Media.TITLE), "<unknown>"});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file is named after the uri's last segment, so each inserted row has its own cache
        // file: a uri ending in /31 opens 31.aac.
        File file = new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".aac");
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "audio/aac";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
