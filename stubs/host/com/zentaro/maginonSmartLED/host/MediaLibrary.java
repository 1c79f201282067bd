package com.zentaro.maginonSmartLED.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for the phone's media library: a media-store provider that lists a few songs, and
 * MediaPlayer media info (length) for each of their files, on Robolectric's shadows. It scans a
 * file into a content Uri, as the phone does for an app's file:// camera output, and serves it.
 */
public class MediaLibrary extends ContentProvider {
    /** Title, artist, album and file of each song, in the order the store lists them. */
    public static final String[][] SONGS = {
            {"Morning Light", "The Bulbs", "Daybreak", "/sdcard/Music/morning_light.mp3"},
            {"Blue Hour", "The Bulbs", "Daybreak", "/sdcard/Music/blue_hour.mp3"},
            {"Night Drive", "Lumen", "Roads", "/sdcard/Music/night_drive.mp3"},
    };
    public static final int LENGTH_MS = 180000;

    /** Registers the provider for the media store's authority and media info for every song. */
    public static void serve() {
        org.robolectric.Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
        for (String[] song : SONGS) {
            DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(song[3]));
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 0));
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPathSegments().contains("audio")) {
            return null;
        }
        // Selection, its arguments and the sort order are ignored, and every song is listed in
        // SONGS order. The phone's media store filters and sorts by them.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < SONGS.length; i++) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                String column = projection[c];
                if (MediaStore.Audio.Media._ID.equals(column)) {
                    row[c] = i + 1L;
                } else if (MediaStore.Audio.Media.TITLE.equals(column)) {
                    row[c] = SONGS[i][0];
                } else if (MediaStore.Audio.Media.ARTIST.equals(column)) {
                    row[c] = SONGS[i][1];
                } else if (MediaStore.Audio.Media.ALBUM.equals(column)) {
                    row[c] = SONGS[i][2];
                } else if (MediaStore.Audio.Media.DATA.equals(column)) {
                    row[c] = SONGS[i][3];
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** Files the store has scanned; the content Uri of each ends in its position plus one. */
    private final List<File> scanned = new ArrayList<File>();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!MediaStore.SCAN_FILE_CALL.equals(method)) {
            return null;
        }
        File file = new File(arg);
        if (!scanned.contains(file)) {
            scanned.add(file);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), scanned.indexOf(file) + 1));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(scanned.get((int) ContentUris.parseId(uri) - 1),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The phone's media store accepts inserts, deletes and updates, but this stub throws on
        // all three.
        throw new UnsupportedOperationException("read-only media library");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media library");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media library");
    }
}
